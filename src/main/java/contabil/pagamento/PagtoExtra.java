/*
 * Lists the current orgão's extra-budget payments for the open exercise and competence month, and
 * opens PagtoExtraCad to add or edit one. The base search screen builds its grid, filters and sort
 * options from the overridden getters, whose nine-entry arrays line up by position. Insert, edit
 * and remove first refuse when the accounting month is closed. Removal is also refused once any
 * annulment exists on the same empenho, and antesRemover then reverses the payment's accounting
 * entry. The constructor's callback runs when the screen closes.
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
 * Tela para busca de pagamentos extra-orçamentários por exercício e orgão
 */
public class PagtoExtra extends ModeloAbstratoBusca {

    /**
     * Caller's callback; it may be null and is run only from aoFechar.
     */
    private final Callback   callback;
    private final Acesso     acesso;
    /**
     * Entry built by the latest antesRemover call; each call replaces it with a new one.
     */
    private Contabilizacao.LanctoEscriturar lancto;

    public PagtoExtra(Acesso acesso, Callback callback) {
        super(acesso, "PAGAMENTO EXTRA-ORÇAMENTARIO");
        this.acesso   = acesso;
        this.callback = callback;
        // Registered before the first preencherGrid call, so the formatter is already in place
        // when the grid is first filled.
        super.addExternalFilter(new PagtoOrcamentarioExternalFilter());
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // Appended to getGridSql and relies on its aliases P and E. It keeps rows of the selected
        // orgão and exercise whose date falls in the competence month (mes 3 keeps only March
        // dates), with an EME or SEE empenho, and not flagged as annulment. A payment with no
        // empenho has a null TIPO_DESPESA and is dropped despite the left join.
        return "P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio + " " +
               "AND EXTRACT(MONTH FROM P.DATA) = " + Global.Competencia.mes + " " +
               "AND (E.TIPO_DESPESA = 'EME' OR E.TIPO_DESPESA = 'SEE') AND P.ANULACAO = 'N' ";
    }

    /**
     * Shows a warning with no parent window and returns true when the month is closed; every
     * editing action calls this first.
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
        // A null key opens an empty form; the callback removes the form, restores the grid and
        // default menu hidden below, and reloads the grid so the new row appears.
        final PagtoExtraCad cad = new PagtoExtraCad(acesso, null);
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                remove(cad);
                exibirGrid(true);
                exibirMenuPadrao(true);
                preencherGrid();
            }
        });
        cad.setMenuContainer(getMenu());
        exibirMenuPadrao(false);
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
        // Null when no row is selected; otherwise it holds the getChavePrimaria values, so
        // chave[0] is the ID_PAGTO.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final PagtoExtraCad cad = new PagtoExtraCad(acesso, chave);
            cad.setCallback(new Callback() {
                @Override
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    exibirMenuPadrao(true);
                    preencherGrid();
                }
            });
            cad.setMenuContainer(getMenu());
            exibirMenuPadrao(false);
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
        return new String[] { "Id.", "Data", "Empenho", "N°", "Ficha", "Conta N°", "Documento", "Fornecedor", "Valor bruto" };
    }

    @Override
    protected String getGridSql() {
        String sql_anulado = "(SELECT coalesce(SUM(A.VL_LIQUIDO), 0.00) FROM CONTABIL_PAGAMENTO A\n" +
                             "WHERE P.ID_REGEMPENHO = A.ID_REGEMPENHO AND A.ANULACAO = 'S')";
        // The supplier and account left joins keep a payment whose supplier or account row is
        // missing, showing nulls there. Both are matched within the same orgão.
        return "SELECT P.ID_PAGTO, P.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_EXTRA, C.NUMERO, P.DOCUMENTO, F.NOME, P.VALOR /*+ " + sql_anulado + "*/ FROM CONTABIL_PAGAMENTO P\n" +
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
        // One width per grid column, in getGridColunas order; the wide eighth entry is the
        // supplier name.
        return new int[] { 80, 110, 100, 85, 90, 120, 100, 400, 150 };
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[] { "Id.", "Data", "Empenho", "N°", "Ficha", "Conta N°", "Documento", "Razão Social", "Valor" };
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Paired by position with getFiltrarNomes and with the type codes in getFiltrarTipo, so
        // all three arrays must change together.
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
        // The first two orders are descending, so they put the latest payments first. The
        // "Empenho" choice sorts by empenho id, then by number.
        return new String[] { "P.ID_PAGTO desc", "P.DATA desc ", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "E.ID_FICHA", "C.NUMERO", "P.DOCUMENTO", "F.NOME", "P.VALOR" };
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[] { "ID_PAGTO" };
    }

    /**
     * Display formatter for grid cells: the empenho id column is padded to four digits (37 becomes
     * "0037"). The number column shows "-" for "0" and is otherwise padded to three digits (5
     * becomes "005"). Other columns pass through unchanged.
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
     * Counts annulment rows that share the selected payment's empenho. Any annulment on that
     * empenho counts, not only one tied to this payment.
     */
    private boolean isAnulado(String[] chave) {
        String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_PAGAMENTO PA\n" +
                     "INNER JOIN CONTABIL_PAGAMENTO P ON PA.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                     "WHERE P.ID_PAGTO = " + chave[0] + " AND PA.ANULACAO = 'S'";
        // COUNT(*) without GROUP BY yields exactly one row, so the first cell holds the count; any
        // value above zero means annulled.
        return Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]) != 0;
    }

    @Override
    protected boolean remover(String[] chave) {
        if (mesEncerrado()) {
            return false;
        } else if (isAnulado(chave)) {
            JOptionPane.showMessageDialog(this, "O pagamento selecionado possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void antesRemover(String[] chave) {
        // The inner joins need the empenho and a CONTABIL_FICHA_EXTRA row matching its ficha,
        // type, exercise and orgão; the selected key must yield at least one row, since get(0)
        // reads it.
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
        // The payment event code serves as both type and event.
        lancto.tipo_evento   = "PGE";
        lancto.evento        = lancto.tipo_evento;
        // The key must be numeric here, since parseInt throws otherwise.
        lancto.id_lancto     = Integer.parseInt(chave[0]);
        lancto.id_conta      = Util.extrairInteiro(lin[3]);
        lancto.id_regplano   = Util.extrairInteiro(lin[4]);
        lancto.id_orgao      = Global.Orgao.id;
        lancto.id_exercicio  = Global.exercicio;
        try {
            // Reverses the entry within the transaction from getTransacao, passing the global
            // connection's database type.
            Contabilizacao.escriturarPagto_remover(getTransacao(), lancto, Global.gAcesso.getSgbd());
        } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException ex) {
            ex.printStackTrace();
        } catch (Contabilizacao.ContabilizacaoException ex) {
            ex.printStackTrace();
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
