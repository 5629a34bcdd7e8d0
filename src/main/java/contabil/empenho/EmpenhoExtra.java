/*
 * Lists the extra-budget empenhos of the current órgão, exercício and competência month, which are
 * CONTABIL_EMPENHO rows with TIPO_DESPESA 'EME', and opens EmpenhoExtraCad for insert or edit in
 * place of the grid. The grid query works out value, retenções and saldo for each row. A calcular
 * hook installed before the first fill colours a row red when an anulação exists and green when a
 * subempenho exists. Insert, edit and remove all stop when the competência month is closed. Remove
 * also refuses while any of six dependent tables still references the row's ID_REGEMPENHO, and
 * closing the screen runs the optional callback.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Busca e manutenção de empenhos extra-orçamentários do mês de competência.
 */
public class EmpenhoExtra extends ModeloAbstratoBusca {

    /**
     * Optional; aoFechar runs it only when it is not null.
     */
    private final Callback callback;
    /**
     * Kept alongside the superclass so the count queries, removal checks and the Cad screens all
     * use the same access object.
     */
    private final Acesso acesso;

    public EmpenhoExtra(Acesso acesso, Callback callback, FrmPrincipal principal) {
        super(acesso, "EMPENHOS EXTRA-ORÇAMENTÁRIOS");
        this.acesso = acesso;
        this.callback = callback;
        super.setExibirItensParcialmente(true);
        // Se não for Supervisor, então eu removo as opções de excluir
        if (!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("ADMIN") && !Global.Usuario.login.equals("EDDYDATA")) {
            super.lblExcluir.setVisible(false);
        }
        // The menu receives this screen so its actions can work on the current selection.
        JPanel mnu = new EmpenhoExtraMnu(acesso, this, principal);
        super.addSubmenu(mnu);
        mnu.setVisible(true);

        // Installed before preencherGrid so the colouring hook is already in place when the grid
        // is first filled.
        instalarFiltroGrid();
        preencherGrid();
    }

    private void instalarFiltroGrid() {
        setCalcularGrid(new ModeloAbstratoBusca.CalcularGrid() {
            @Override
            public void calcular(EddyTableModel eddyModel, List chaves) {
                // Notifies the table once for the whole model; each recoloured row is then
                // refreshed on its own with fireTableRowsUpdated.
                eddyModel.fireTableDataChanged();
                for (int i = 0; i < eddyModel.getRowCount(); i++) {
                    // The list of keys follows row order, and key 0 is ID_REGEMPENHO, the only
                    // primary key column, so it parses as an int.
                    int id_regempenho = Integer.parseInt(((String[]) chaves.get(i))[0]);
                    // Red takes priority: a row is checked for a subempenho only when it has no
                    // anulação, so a row with both stays red.
                    if (possuiAnulacaoDespesa(id_regempenho, "EME")) {
                        eddyModel.getRow(i).setRowForeground(Color.RED);
                        eddyModel.fireTableRowsUpdated(i, i);
                    } else if (Funcao.possuiSubempenho(getTransacao(), id_regempenho, "EME")) {
                        eddyModel.getRow(i).setRowForeground(new Color(0, 170, 0));
                        eddyModel.fireTableRowsUpdated(i, i);
                    }
                }
            }
        });
    }

    /**
     * Finds the 'EME' row by id, then counts rows sharing its ID_EMPENHO, NUMERO, órgão and
     * exercício whose type is the anulação type that Funcao maps from tipo_despesa. The join
     * always requires 'EME' on the parent, whatever tipo_despesa is passed.
     */
    public boolean possuiAnulacaoDespesa(int id_regempenho, String tipo_despesa) {
        String sql = "SELECT COUNT(*) FROM CONTABIL_EMPENHO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'EME'\n"
                + "WHERE E.ID_REGEMPENHO = " + id_regempenho + " AND A.TIPO_DESPESA = " + Util.quotarStr(Funcao.getTipoDespesaAnula(tipo_despesa));
        Vector v = new Vector();
        acesso.getMatrizPura(sql, v);
        // COUNT(*) always yields exactly one row, so reading row 0, column 0 is sound; any
        // non-zero count means true.
        return Util.extrairInteiro(((Object[]) v.get(0))[0]) != 0;
    }

    @Override
    protected String condicoesSqlGrid() {
        // Limits the grid to 'EME' rows of the logged órgão and exercício whose date falls in the
        // competência month. The year is not matched here, only the month number.
        return "E.TIPO_DESPESA = 'EME' AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio + " AND EXTRACT(MONTH FROM E.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected void antesRemover(String[] chave) {
    }

    @Override
    protected void aposRemover(String[] chave) {
    }

    @Override
    protected void inserir() {
        if (mesEncerrado()) {
            return;
        }
        // A null key opens the form empty for a new record; alterar passes the selected key
        // instead.
        final EmpenhoExtraCad cad = new EmpenhoExtraCad(acesso, null);
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                // On return the form is removed, the grid and default menu come back, and the grid
                // is reloaded so the new row and its colour appear.
                remove(cad);
                exibirGrid(true);
                exibirMenuPadrao(true);
                preencherGrid();
            }
        });
        // The grid is hidden before the form is added, so the form takes its place in this panel.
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
        // Null when no row is selected, which produces the warning instead of the form.
        final String[] chave = this.getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final EmpenhoExtraCad cad = new EmpenhoExtraCad(acesso, chave);
            cad.setCallback(new Callback() {
                @Override
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    exibirMenuPadrao(true);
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
        return new String[]{"Data", "Empenho", "Fornecedor", "Valor", "Retenções", "Saldo", "Id.", "Empenho Origem"};
    }

    @Override
    protected String getGridSql() {
        // Adds up the 'EEA' anulações linked to the empenho by ID_EMPENHO, NUMERO, órgão and
        // exercício; coalesce gives 0.00 when there are none.
        String sql_anulacao = "(select coalesce(sum(A.VALOR), 0.00) from CONTABIL_EMPENHO A where A.ID_EMPENHO = E.ID_EMPENHO and A.NUMERO = E.NUMERO and A.ID_ORGAO = E.ID_ORGAO and A.ID_EXERCICIO = E.ID_EXERCICIO and A.TIPO_DESPESA = 'EEA')";
        String sql_retencao = "(select coalesce(sum(R.VALOR), 0.00) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO)";

        // Valor = E.VALOR + anulações, and Saldo = Valor − retenções. With E.VALOR 1000, anulações
        // summing to −200 and retenções of 50, Valor shows 800 and Saldo shows 750.
        return "select e.DATA, e.ID_EMPENHO, f.NOME, E.VALOR + " + sql_anulacao + " AS VALOR, " + sql_retencao + " AS RETENCOES, E.VALOR + " + sql_anulacao + " - " + sql_retencao + " as SALDO, "
                + "\ne.ID_REGEMPENHO, e2.ID_EMPENHO || '-' || f2.NOME AS EMPENHO_ORIGEM "
                + "\nfrom CONTABIL_EMPENHO e"
                + "\nLEFT JOIN FORNECEDOR f ON f.ID_FORNECEDOR = e.ID_FORNECEDOR AND f.ID_ORGAO = e.ID_ORGAO"
                + "\nLEFT JOIN CONTABIL_EMPENHO e2 ON E2.ID_REGEMPENHO = E.ID_ORIGEM_EXTRA"
                + "\nLEFT JOIN FORNECEDOR F2 ON f2.ID_FORNECEDOR = E2.ID_FORNECEDOR AND F2.ID_ORGAO = E2.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_FICHA_EXTRA fd ON fd.ID_EXTRA = E.ID_EXTRA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO AND FD.TIPO_FICHA = E.TIPO_FICHA";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // Widths follow the order of the eight columns in getGridColunas.
        return new int[]{150, 150, 350, 170, 170, 170, 80, 350};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Data", "Empenho", "Fornecedor", "Valor", "Id.", "Empenho Origem"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Matched by index to getFiltrarNomes; Empenho Origem filters on E2.ID_EMPENHO, the origin
        // empenho's number.
        return new String[]{"E.DATA", "E.ID_EMPENHO", "F.NOME", "E.VALOR", "E.ID_REGEMPENHO", "E2.ID_EMPENHO"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{java.sql.Types.DATE, java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.NUMERIC, java.sql.Types.INTEGER};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Same order as the filter fields, except that Data sorts newest first.
        return new String[]{"E.DATA DESC", "E.ID_EMPENHO", "F.NOME", "E.VALOR", "E.ID_REGEMPENHO", "E2.ID_EMPENHO"};
    }

    @Override
    protected String[] getChavePrimaria() {
        // ID_REGEMPENHO is the single key column, so chave[0] is the id used in every query here.
        return new String[]{"ID_REGEMPENHO"};
    }

    @Override
    protected boolean remover(String[] chave) {
        //verificar se tem relacionamento
        String sql = "select count(1) from CONTABIL_ADIANTAMENTO where ID_REGEMPENHO = '" + chave[0] + "'";
        // The tables are checked in a fixed order, and the first one holding a reference stops the
        // removal with its own alert, so the user sees one reason at a time.
        if (acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            Util.mensagemAlerta("Há itens cadastrados em Adiantamento, remova-os antes!");
            return false;
        }

        sql = "select count(1) from CONTABIL_LIQUIDACAO where ID_REGEMPENHO = '" + chave[0] + "'";
        if (acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            Util.mensagemAlerta("Há itens cadastrados em Liquidação, remova-os antes!");
            return false;
        }

        sql = "select count(1) from CONTABIL_ORDEM_ITEM where ID_REGEMPENHO = '" + chave[0] + "'";
        if (acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            Util.mensagemAlerta("Há itens cadastrados em Ordem de Pagamento, remova-os antes!");
            return false;
        }

        sql = "select count(1) from CONTABIL_PAGAMENTO where ID_REGEMPENHO = '" + chave[0] + "'";
        if (acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            Util.mensagemAlerta("Há itens cadastrados em Pagamento, remova-os antes!");
            return false;
        }

        sql = "select count(1) from CONTABIL_RETENCAO where ID_REGEMPENHO = '" + chave[0] + "'";
        if (acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            Util.mensagemAlerta("Há itens cadastrados em Retenção, remova-os antes!");
            return false;
        }

        sql = "select count(1) from CONTABIL_TRANSF_RECURSO_ITEM where ID_REGEMPENHO = '" + chave[0] + "'";
        if (acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql) != 0) {
            Util.mensagemAlerta("Há itens cadastrados em Transferência de Recurso, remova-os antes!");
            return false;
        }

        // The closed-month check runs only after all six reference checks have passed.
        if (mesEncerrado()) {
            return false;
        }

        // Reached only when no dependent rows exist and the month is open.
        return true;
    }

    /**
     * Opens its own transaction and closes it in finally on every path. If the check throws, the
     * error is reported and true is returned, so the caller stops as if the month were closed.
     */
    private boolean mesEncerrado() {
        try {
            EddyConnection c = acesso.novaTransacao();
            try {
                if (Funcao.mesEncerradoContabil(c, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
                    // Shown with a null parent, so the dialog is not tied to this panel.
                    JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
                    return true;
                } else {
                    return false;
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar encerramento mensal.", ex);
            return true;
        }
    }

    @Override
    protected void aoFechar() {
        // Lets the screen that opened this one react when it is closed.
        if (callback != null) {
            callback.acao();
        }
    }
}
