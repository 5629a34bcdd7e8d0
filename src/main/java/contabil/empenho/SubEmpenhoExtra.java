/*
 * Lists the current organ's 'SEE' rows of CONTABIL_EMPENHO for the current exercise and competence
 * month in a searchable grid. It hosts SubEmpenhoExtraCad forms to create or edit those rows. The
 * inherited search model builds the grid from getGridSql plus condicoesSqlGrid and reads the
 * column, filter, ordering and key hooks below. Insert and edit hide the grid and default menu
 * while the form is open, and the form's callback restores both and reloads the grid. Removal is
 * refused for a closed month, a paid record or an annulled one, and antesRemover deletes the
 * record's retentions unless the month is closed.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.awt.Container;

import javax.swing.JOptionPane;

public class SubEmpenhoExtra extends ModeloAbstratoBusca {

    private final Callback callback;
    private final Acesso acesso;
    private final SubEmpenhoExtraMnu menu;
    private Container containerMenu;

    public SubEmpenhoExtra(Acesso acesso, Callback callback) {
        super(acesso, "SUB-EMPENHO EXTRA ORÇAMENTARIA");
        this.acesso = acesso;
        this.callback = callback;
        this.setExibirItensParcialmente(true);

        menu = new SubEmpenhoExtraMnu(acesso, this);
        super.addSubmenu(menu);

        preencherGrid();
    }

    /**
     * A null container leaves the submenu unattached and hidden.
     */
    public void setMenuContainer(Container container) {
        this.containerMenu = container;
        if (container != null) {
            containerMenu.add(menu);
            this.menu.setVisible(true);
        }
    }

    @Override
    protected String condicoesSqlGrid() {
        // Rows are limited by month number only; the exercise limits the year. With competence
        // month 3, only rows dated in March of the current exercise appear.
        return "E.TIPO_DESPESA = 'SEE' AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio
            + " AND EXTRACT(MONTH FROM E.DATA) = " + Global.Competencia.mes + " ";
    }

    @Override
    protected void inserir() {
        // A null key opens the form for a new record. The callback undoes the display swap below
        // and refreshes the grid so the new row appears.
        SubEmpenhoExtraCad cad = new SubEmpenhoExtraCad(acesso, null);
        cad.setCallback(new Callback() {

            public void acao() {
                remove(cad);
                exibirGrid(true);
                exibirMenuPadrao(true);
                preencherGrid();
            }
        });
        // The form uses this view's menu area. The default menu and grid are hidden before the
        // form is added, so only the form is shown.
        cad.setMenuContainer(this.getMenu());
        exibirMenuPadrao(false);
        exibirGrid(false);
        this.add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void alterar() {
        String[] chave = this.getChaveSelecao();
        // Editing needs a selected row; without one, only a warning is shown.
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            SubEmpenhoExtraCad cad = new SubEmpenhoExtraCad(acesso, chave);
            cad.setCallback(new Callback() {

                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    exibirMenuPadrao(true);
                    preencherGrid();
                }
            });
            cad.setMenuContainer(this.getMenu());
            exibirMenuPadrao(false);
            exibirGrid(false);
            this.add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }

    /**
     * Counts the 'SEA' rows that share ID_EMPENHO, NUMERO, organ and exercise with the selected
     * 'SEE' row. Any non-zero count shows a warning and reports the record as annulled.
     */
    private boolean isAnulado(String[] chave) {
        String sql = "SELECT COUNT(*) FROM CONTABIL_EMPENHO A\n" +
                     "LEFT JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'SEE'\n" +
                     "WHERE E.ID_REGEMPENHO = " + chave[0] + " AND A.TIPO_DESPESA = 'SEA'";
        boolean anulado = Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]) != 0;
        if (anulado)
            JOptionPane.showMessageDialog(this, "Este parcelamento possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
        return anulado;
    }

    protected String getTabela() {
        return "CONTABIL_EMPENHO";
    }

    protected String[] getGridColunas() {
        return new String[]{"Data", "Despesa N°", "Parcela", "Ficha", "Fornecedor", "Valor", "Impresso"};
    }

    @Override
    protected String getGridSql() {
        // The query returns eight columns but there are only seven headers. The trailing
        // ID_REGEMPENHO is the column that getChavePrimaria names as the key.
        return "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_EXTRA, F.NOME, E.VALOR, case E.IMPRESSO when 'S' then 'SIM' else 'NÃO' end, E.ID_REGEMPENHO FROM CONTABIL_EMPENHO E\n" +
               "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
               "INNER JOIN CONTABIL_FICHA_EXTRA FD ON FD.ID_EXTRA = E.ID_EXTRA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.TIPO_FICHA = 'E' \n";
    }

    protected String[] getGridColunasExtras() {
        return null;
    }

    protected int[] getGridColunasTamanho() {
        // One width per header, in header order; the wide 500 goes to the supplier name.
        return new int[]{120, 150, 100, 60, 500, 100, 50};
    }

    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    protected String[] getFiltrarCampos() {
        return new String[]{"E.DATA", "E.ID_EMPENHO", "E.NUMERO", "E.ID_EXTRA", "F.NOME", "E.VALOR", "E.IMPRESSO"};
    }

    protected int[] getFiltrarTipo() {
        return new int[]{91, 4, 4, 4, 12, 2, 12};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        // Date sorts newest first, and "Despesa N°" sorts by ID_EMPENHO and then NUMERO.
        return new String[]{
                    "E.DATA DESC", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "E.ID_EXTRA", "F.NOME", "E.VALOR", "E.IMPRESSO"
                };
    }

    protected String[] getChavePrimaria() {
        return new String[]{"ID_REGEMPENHO"};
    }

    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Sums CONTABIL_PAGAMENTO.VALOR for the currently selected row; any non-zero total counts as
     * paid.
     */
    private boolean isPago() {
        String[] chave = getChaveSelecao();
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "WHERE P.ID_REGEMPENHO = " + chave[0];
        System.out.println(acesso.getMatrizPura(sql).get(0)[0]);
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]) != 0.0;
    }

    @Override
    protected void antesRemover(String[] chave) {
        // In a closed month the retentions are kept, and remover refuses the deletion for the same
        // reason.
        if (mesEncerrado()) {
            return;
        }
        // remover retenção
        String sql = "delete from CONTABIL_RETENCAO where ID_REGEMPENHO = " + chave[0];
        acesso.executarSQLDireto(sql);
    }

    @Override
    protected boolean remover(String[] chave) {
        // Closed month is checked first, then payment. Returning false, for a closed month or for
        // paid or annulled records, blocks the removal.
        if (mesEncerrado()) {
            return false;
        }
        if (isPago()) {
            JOptionPane.showMessageDialog(null, "Sub-Empenho está pago!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Annulment is checked last, and isAnulado shows its own warning.
        return !isAnulado(chave);
    }

    /**
     * The callback is optional, so closing without one does nothing extra.
     */
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }

}
