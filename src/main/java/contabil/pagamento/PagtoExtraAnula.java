/*
 * Lists annulments of extra-budget payments for the current orgão, exercise and competence month,
 * and opens PagtoExtraAnulaCad to add or edit one. Annulments are CONTABIL_PAGAMENTO rows flagged
 * ANULACAO = 'S'. The base search screen takes its grid, filters and sort orders from the
 * overridden getters, aligned by position. Insert, edit and remove are refused when the accounting
 * month is closed; before removal, antesRemover reverses the annulment's accounting entry. The
 * constructor's callback runs when the screen closes.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Tela para busca de anulações de pagamentos extra-orçamentários por exercício e orgão
 */
public class PagtoExtraAnula extends ModeloAbstratoBusca {

    /**
     * Caller's callback; it may be null and is run only from aoFechar.
     */
    private final Callback   callback;
    private final Acesso     acesso;
    /**
     * Entry built by the latest antesRemover call; each call replaces it.
     */
    private Contabilizacao.LanctoEscriturar lancto;

    public PagtoExtraAnula(Acesso acesso, Callback callback) {
        super(acesso, "ANULAÇÃO DE PAGAMENTO EXTRA-ORÇAMENTARIO");
        this.acesso   = acesso;
        this.callback = callback;
        super.addExternalFilter(new PagtoOrcamentarioExternalFilter());
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // Keeps only annulment rows of the selected orgão and exercise, dated in the competence
        // month and tied to an EME or SEE empenho. A row without an empenho fails the TIPO_DESPESA
        // test and is dropped.
        return "P.ANULACAO = 'S' AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " " +
               "AND EXTRACT(MONTH FROM P.DATA) = " + Global.Competencia.mes + " AND (E.TIPO_DESPESA = 'EME' OR E.TIPO_DESPESA = 'SEE')";
    }

    /**
     * Shows a warning with no parent window and returns true when the month is closed.
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    @Override
    protected void inserir() {
        if (mesEncerrado()) {
            return;
        }
        // A null key opens an empty form. Only the grid is hidden here, and the default menu stays
        // shown; the callback removes the form, shows the grid again and reloads it.
        final PagtoExtraAnulaCad cad = new PagtoExtraAnulaCad(acesso, null);
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        cad.setMenuContainer(getMenu());
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void alterar() {
        if (mesEncerrado()) {
            return;
        }
        // Null when no row is selected; otherwise chave[0] is the ID_PAGTO.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final PagtoExtraAnulaCad cad = new PagtoExtraAnulaCad(acesso, chave);
            cad.setCallback(new Callback() {
                @Override
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    preencherGrid();
                }
            });
            cad.setMenuContainer(getMenu());
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_PAGAMENTO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[] { "Id.", "Data", "Empenho", "N°", "Ficha", "Conta N°", "Documento", "Fornecedor", "Valor" };
    }

    @Override
    protected String getGridSql() {
        // Shows each annulment's stored value with no extra subquery; the supplier and account
        // joins keep rows with nulls when those are missing.
        return "SELECT P.ID_PAGTO, P.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_EXTRA, C.NUMERO, P.DOCUMENTO, F.NOME, P.VALOR FROM CONTABIL_PAGAMENTO P\n" +
               "LEFT JOIN CONTABIL_EMPENHO E ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
               "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
               "LEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[] { 80, 110, 100, 85, 90, 120, 100, 400, 150 };
    }

    @Override
    protected String[] getFiltrarNomes() {
        // Reuses the grid labels, so filter names match the nine fields of getFiltrarCampos one to
        // one.
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[] { "P.ID_PAGTO", "P.DATA", "E.ID_EMPENHO", "E.NUMERO", "E.ID_FICHA", "C.NUMERO", "P.DOCUMENTO", "F.NOME", "P.VALOR" };
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[] { 4, 91, 4, 4, 4, 12, 12, 12, 2 };
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[] { "Sequência de lançamento", "Data", "Empenho", "N°", "Ficha", "Conta N°", "Documento", "Fornecedor", "Valor" };
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Unlike the payment screen, every order here is ascending.
        return new String[] { "P.ID_PAGTO", "P.DATA", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "E.ID_FICHA", "C.NUMERO", "P.DOCUMENTO", "F.NOME", "P.VALOR" };
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[] { "ID_PAGTO" };
    }

    /**
     * Formats grid cells: empenho ids are padded to four digits, and numbers to three digits, with
     * "0" shown as "-".
     */
    private class PagtoOrcamentarioExternalFilter extends EddyTableModel.ExternalFilter {

        @Override
        public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
            switch (col) {
                case 2:
                    return Util.formatar("0000", Util.extrairInteiro(val));
                case 3:
                    if (val.equals("0")) {
                        return "-";
                    }
                    return Util.formatar("000", Util.extrairInteiro(val));
                default:
                    return val;
            }
        }
    }

    /**
     * Returns true when any annulment row shares the selected row's empenho.
     */
    private boolean isAnulado(String[] chave) {
        String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_PAGAMENTO PA\n" +
                     "INNER JOIN CONTABIL_PAGAMENTO P ON PA.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                     "WHERE P.ID_PAGTO = " + chave[0] + " AND PA.ANULACAO = 'S'";
        return Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]) != 0;
    }

    @Override
    protected boolean remover(String[] chave) {
        if (mesEncerrado()) {
            return false;
        }
        return true;
    }

    @Override
    protected void antesRemover(String[] chave) {
        // The inner joins require the empenho and its matching extra ficha row, and get(0) expects
        // the query to yield at least one row.
        String sql = "SELECT P.DATA, E.ID_EXTRA, P.VL_LIQUIDO, P.ID_CONTA, FH.ID_REGPLANO FROM CONTABIL_PAGAMENTO P\n" +
                     "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                     "INNER JOIN CONTABIL_FICHA_EXTRA FH ON E.ID_EXTRA = FH.ID_EXTRA AND E.TIPO_FICHA = FH.TIPO_FICHA AND E.ID_EXERCICIO = FH.ID_EXERCICIO AND E.ID_ORGAO = FH.ID_ORGAO\n" +
                     "WHERE ID_PAGTO = " + chave[0];
        lancto = new Contabilizacao.LanctoEscriturar();
        Vector v = acesso.getMatrizPura(sql);
        Object lin[] = (Object []) v.get(0);
        lancto.data          = Util.parseSqlToBrDate(lin[0]);
        lancto.id_ficha      = Util.extrairInteiro(lin[1]);
        lancto.valor         = Util.extrairDouble(lin[2]);
        // Type PEA marks the annulment, while evento keeps the PGE payment code it refers to.
        lancto.tipo_evento   = "PEA";
        lancto.evento        = "PGE";
        // The key must be numeric, since parseInt throws otherwise.
        lancto.id_lancto     = Integer.parseInt(chave[0]);
        lancto.id_orgao      = Global.Orgao.id;
        lancto.id_exercicio  = Global.exercicio;
        lancto.id_conta      = Util.extrairInteiro(lin[3]);
        lancto.id_regplano   = Util.extrairInteiro(lin[4]);
        try {
            // Uses the overload taking acesso, with no transaction or database type.
            Contabilizacao.escriturarPagto_remover(acesso, lancto);
        } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException ex) {
            // A missing bank movement shows an alert. Any other accounting failure shows its own
            // message and stops the removal.
            Util.mensagemAlerta("Movimento bancário não encontrado!");
        } catch (Contabilizacao.ContabilizacaoException ex) {
            Util.mensagemErro(ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
}
