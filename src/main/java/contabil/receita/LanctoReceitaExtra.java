/*
 * Search grid of extra-budgetary receipts: rows of TIPO 'REE' for the current organ, exercicio and
 * competence month, joined to the extra ficha name and the account. Insert and edit hide the grid
 * and show a LanctoReceitaAnulaCad built with 'REE'; its callback removes the form, shows the grid
 * and refills it. Removal is refused in a closed month. Otherwise antesRemover loads the row into
 * lancto, and aposRemover reverses its posting and recalculates that day's caixa.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.Types;
import java.util.Vector;

/**
 * Receitas extra-orçamentárias (CONTABIL_LANCTO_RECEITA com TIPO 'REE') do órgão, exercício e
 * mês de competência. Remover desfaz a escrituração do lançamento.
 */
public class LanctoReceitaExtra extends ModeloAbstratoBusca {

    private final Callback callback;
    private final Acesso acesso;
    /** Preenchido por antesRemover e usado por aposRemover; nulo pula o estorno. */
    private Contabilizacao.LanctoEscriturar lancto;

    public LanctoReceitaExtra(Acesso acesso, Callback callback) {
        super(acesso, "RECEITAS EXTRA-ORÇAMENTÁRIAS");
        this.acesso = acesso;
        this.callback = callback;
        setExibirItensParcialmente(true);
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // Only the competence month is listed, so the check in mesEncerrado on that month covers
        // every row shown.
        return "L.TIPO = 'REE' AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND L.ID_EXERCICIO = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM L.DATA) = " + Global.Competencia.mes;
    }

    private void cadastro(String[] chave) {
        if (mesEncerrado()) {
            return;
        }
        // cad is final so the callback can remove this exact panel; that callback is what brings
        // the grid back after the form closes.
        final LanctoReceitaAnulaCad cad = new LanctoReceitaAnulaCad(acesso, chave, "REE");
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void inserir() {
        cadastro(null);
    }

    @Override
    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(chave);
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_LANCTO_RECEITA";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Id.", "Data", "Ficha", "Descrição", "Conta No.", "Valor"};
    }

    @Override
    protected String getGridSql() {
        // The INNER JOIN hides rows whose account has no match, while the LEFT JOIN keeps rows
        // without an extra ficha, showing a null name.
        return "SELECT L.ID_LANCTO, L.DATA, L.ID_EXTRA, FE.NOME, C.NOME || ' ' || COALESCE(C.NUMERO, ''), L.VALOR, L.TIPO\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = L.ID_EXTRA AND FE.ID_EXERCICIO = L.ID_EXERCICIO AND FE.ID_ORGAO = L.ID_ORGAO"
                + " AND FE.TIPO_FICHA = 'E'\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = L.ID_CONTA AND C.ID_ORGAO = L.ID_ORGAO";
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{80, 100, 80, 350, 350, 100};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Same order as getGridColunas, so each filter name pairs with its column expression here
        // and its type below.
        return new String[]{"L.ID_LANCTO", "L.DATA", "L.ID_EXTRA", "FE.NOME", "C.NOME", "L.VALOR"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.INTEGER, Types.DATE, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.NUMERIC};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Id and date sort newest first.
        return new String[]{"L.ID_LANCTO DESC", "L.DATA DESC", "L.ID_EXTRA", "FE.NOME", "C.NOME", "L.VALOR"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"TIPO", "ID_LANCTO"};
    }

    @Override
    protected boolean remover(String[] chave) {
        // Returns false in a closed month, after mesEncerrado has shown the alert.
        return !mesEncerrado();
    }

    @Override
    protected void antesRemover(String[] chave) {
        // chave[0] is spliced as given, so it must already be a quoted literal; lancto is reset to
        // null when no row is found so that a stale lancto from an earlier removal is not
        // reversed.
        Vector v = acesso.getMatrizPura("SELECT L.DATA, L.ID_EXTRA, L.VALOR, L.ID_CONTA, FE.ID_REGPLANO FROM CONTABIL_LANCTO_RECEITA L\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = L.ID_EXTRA AND FE.ID_EXERCICIO = L.ID_EXERCICIO AND FE.ID_ORGAO = L.ID_ORGAO"
                + " AND FE.TIPO_FICHA = 'E'\nWHERE L.TIPO = " + chave[0] + " AND L.ID_LANCTO = " + chave[1]);
        if (v.isEmpty()) {
            lancto = null;
            return;
        }
        Object[] l = (Object[]) v.get(0);
        lancto = new Contabilizacao.LanctoEscriturar();
        // Only the fields the reversal uses are filled; the value is taken as stored, positive for
        // REE.
        lancto.data = Util.parseSqlToBrDate(l[0]);
        lancto.valor = Util.extrairDouble(l[2]);
        lancto.tipo_evento = "REE";
        lancto.evento = "REE";
        lancto.id_lancto = Integer.parseInt(chave[1]);
        lancto.id_conta = Util.extrairInteiro(l[3]);
        lancto.id_regplano = Util.extrairInteiro(l[4]);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
    }

    @Override
    protected void aposRemover(String[] chave) {
        // Reverses the posting, then recalculates the caixa for the removed row's date.
        if (lancto != null) {
            Contabilizacao.escriturarReceita_remover(acesso, lancto);
            Contabilizacao.atualizarCaixa(acesso, lancto.data, "REE", Global.Orgao.id, Global.exercicio);
        }
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }

    private boolean mesEncerrado() {
        // Checks the competence month in the grid's transaction and shows the alert itself, so
        // callers only need to return.
        if (Funcao.mesEncerradoContabil(getTransacao(), Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            Util.mensagemAlerta("Mês encerrado!");
            return true;
        }
        return false;
    }
}
