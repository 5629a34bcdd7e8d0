/*
 * Lists the anulações of extra-budget empenhos and subempenhos, which are 'EEA' or 'SEA' rows, for
 * the current órgão, exercício and competência month, and opens EmpenhoExtraAnulaCad for insert or
 * edit. Each anulação is joined to its parent 'EME' or 'SEE' row by empenho, number, órgão and
 * exercício to show the ficha, despesa and fornecedor, with the value shown with its sign flipped.
 * Before a removal, antesRemover records whether the row is a subempenho and, for an empenho
 * anulação, the value, ficha, date and parent id. remover then checks the closed month and deletes
 * the row's retenções.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import javax.swing.JOptionPane;

/**
 * Busca e manutenção de anulações de empenhos e subempenhos extra-orçamentários.
 */
public class EmpenhoExtraAnula extends ModeloAbstratoBusca {

    private final Callback callback;
    private final Acesso acesso;

    public EmpenhoExtraAnula(Acesso acesso, Callback callback, FrmPrincipal principal) {
        super(acesso, "ANULAÇÃO DE EMPENHO E SUB EXTRA-ORÇAMENTÁRIO");
        this.acesso = acesso;
        this.callback = callback;
        EmpenhoExtraAnulaMnu mnu = new EmpenhoExtraAnulaMnu(acesso, this, principal);
        super.addSubmenu(mnu);
        mnu.setVisible(true);
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // Same scope as the grid: both anulação types, with dates in the competência month of the
        // logged órgão and exercício.
        return "(A.TIPO_DESPESA = 'EEA' OR A.TIPO_DESPESA = 'SEA') AND A.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND A.ID_EXERCICIO = " + Global.exercicio + " AND EXTRACT(MONTH FROM A.DATA) = " + Global.Competencia.mes;
    }
    /**
     * These four fields hold the anulação being removed: value, parent ficha (ID_EXTRA), date in
     * Brazilian format and parent ID_REGEMPENHO. antesRemover sets them.
     */
    double vl_anterior = 0;
    String id_ficha_anterior;
    String data_anterior;
    /**
     * Set by antesRemover on every call, including subempenho rows.
     */
    private boolean subempenho;
    private int id_regempenho;

    private boolean isSubempenho(String id_regempenho) {
        // Reads row 0 of the result, so the id must exist in CONTABIL_EMPENHO.
        String sql = "SELECT TIPO_DESPESA FROM CONTABIL_EMPENHO\n"
                + "WHERE ID_REGEMPENHO = " + id_regempenho;
        // A row counts as a subempenho only when its TIPO_DESPESA equals 'SEA' exactly.
        return Util.extrairStr(acesso.getMatrizPura(sql).get(0)[0]).equals("SEA");
    }

    @Override
    protected void antesRemover(String[] chave) {
        // The assignment stores the flag and tests it at the same time. For a subempenho the
        // method returns early, and the four previous-value fields keep whatever an earlier call
        // left in them.
        if (subempenho = isSubempenho(chave[0])) {
            return;
        }
        // The LEFT JOIN finds the parent 'EME' or 'SEE' row. Column 1 is read with toString, so
        // the parent must exist and have an ID_EXTRA.
        String sql = "SELECT A.VALOR, E.ID_EXTRA, A.DATA, E.ID_REGEMPENHO FROM CONTABIL_EMPENHO A\n"
                + "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND A.ID_EXERCICIO = E.ID_EXERCICIO AND E.ID_ORGAO = A.ID_ORGAO AND (E.TIPO_DESPESA = 'EME' OR E.TIPO_DESPESA = 'SEE')"
                + "WHERE A.ID_REGEMPENHO = " + chave[0];
        Object lin = acesso.getMatrizPura(sql).get(0);

        vl_anterior = Util.extrairDouble(((Object[]) lin)[0]);
        id_ficha_anterior = ((Object[]) lin)[1].toString();
        data_anterior = Util.parseSqlToBrDate(((Object[]) lin)[2]);
        id_regempenho = Util.extrairInteiro(((Object[]) lin)[3]);
    }

    private boolean mesEncerrado() {
        // Validações
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void inserir() {
        if (mesEncerrado()) {
            return;
        }
        // A null key opens an empty form for a new anulação.
        final EmpenhoExtraAnulaCad cad = new EmpenhoExtraAnulaCad(acesso, null);
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                // Restores the grid with the two-argument exibirGrid and reloads it; unlike
                // EmpenhoExtra, the default menu is not restored here.
                remove(cad);
                exibirGrid(true, true);
                preencherGrid();
            }
        });
        this.exibirGrid(false);
        this.add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void alterar() {
        if (mesEncerrado()) {
            return;
        }
        final String[] chave = this.getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final EmpenhoExtraAnulaCad cad = new EmpenhoExtraAnulaCad(acesso, chave);
            cad.setCallback(new Callback() {
                @Override
                public void acao() {
                    remove(cad);
                    exibirGrid(true, true);
                    preencherGrid();
                }
            });
            this.exibirGrid(false);
            this.add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_EMPENHO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Data", "Empenho", "Ficha", "Despesa", "Fornecedor", "Valor", "Id."};
    }

    @Override
    protected String getGridSql() {
        // Anulação values are flipped by VALOR * -1 for display, and getSql flips searches by
        // value to match.
        return "SELECT A.DATA, A.ID_EMPENHO, E.ID_EXTRA, FD.NOME, F.NOME, (A.VALOR * -1) AS VALOR, A.ID_REGEMPENHO FROM CONTABIL_EMPENHO A\n"
                + "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.NUMERO = A.NUMERO AND (E.TIPO_DESPESA = 'EME' OR E.TIPO_DESPESA = 'SEE')\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FD ON FD.ID_EXTRA = E.ID_EXTRA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.TIPO_FICHA = E.TIPO_FICHA\n";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // Widths follow the seven grid columns in order.
        return new int[]{120, 100, 100, 100, 350, 150, 80};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Ficha filters on FD.ID_EXTRA and Despesa on FD.NOME, both from the joined ficha table.
        return new String[]{"A.DATA", "A.ID_EMPENHO", "FD.ID_EXTRA", "FD.NOME", "F.NOME", "A.VALOR", "A.ID_REGEMPENHO"};
    }

    @Override
    protected String getSql() {
        String gridSql = getGridSql();

        switch (this.txtFiltrar.getSelectedIndex()) {
            // Index 5 is Valor in getFiltrarNomes. Typing 150 there searches A.VALOR = -150.0,
            // which matches the row shown as 150.
            case 5:
                // O valor é exibido invertido na grade, então a busca também inverte o sinal
                double valor = Util.parseBrStrToDouble(this.txtBuscar.getText()) * -1D;
                // The WHERE clause repeats the conditions of condicoesSqlGrid and adds the value
                // test.
                String sql = gridSql
                        + "\nWHERE (A.TIPO_DESPESA = 'EEA' OR A.TIPO_DESPESA = 'SEA') "
                        + "\nAND A.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + "\nAND A.ID_EXERCICIO = " + Global.exercicio
                        + "\nAND EXTRACT(MONTH FROM A.DATA) = " + Global.Competencia.mes
                        + "\nAND A.VALOR = " + valor;

                return sql;
            default:
                // Every other filter goes through the superclass's standard query building.
                return super.getSql();
        }
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{java.sql.Types.DATE, java.sql.Types.INTEGER, java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.NUMERIC, java.sql.Types.INTEGER};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The Data entry sorts by date and then by empenho number.
        return new String[]{"A.DATA, A.ID_EMPENHO", "A.ID_EMPENHO", "A.ID_FICHA", "FD.NOME", "F.NOME", "A.VALOR", "A.ID_REGEMPENHO"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_REGEMPENHO"};
    }

    /**
     * Checks the closed month first, then deletes the retenções of this id. When that delete
     * fails, the error is shown and false is returned.
     */
    @Override
    protected boolean remover(String[] chave) {
        if (mesEncerrado()) {
            return false;
        }

        // chave[0] is placed in the SQL without quotes, as the numeric ID_REGEMPENHO.
        String sql = "DELETE FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = " + chave[0];
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao remover retençåes.", acesso.getUltimaMensagem());
            return false;
        }

        return true;
    }

    @Override
    protected void aoFechar() {
        // Runs the optional callback so the screen that opened this one can react when it is
        // closed.
        if (callback != null) {
            callback.acao();
        }
    }
}
