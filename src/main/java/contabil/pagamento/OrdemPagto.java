/*
 * Lists the payment orders of the current organ, fiscal year and competence month in a searchable
 * grid, and opens a registration panel to insert or edit one. The grid query joins each order to
 * its bank account and bank and sums its items. An external filter turns the S/N flags into
 * booleans, which iniciarGrid renders as checkboxes, and a grid calculator paints red the rows
 * whose order has a transfer. Insert, edit and removal first check that the month is open; editing
 * an order already exported to a bank file is limited by login or profile, and a settled order
 * opens read-only or cannot be removed.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.sql.Types;
import java.util.List;

import javax.swing.JOptionPane;

public class OrdemPagto extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;
    
    /**
     * Asks Funcao whether the accounting month of the global competence is closed, and warns the
     * user if so; every caller returns at once on true, so nothing is inserted, edited or removed
     * in a closed month.
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(getTransacao(), Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Reads the name of the profile with the given id and returns true only when a row exists and
     * its name is exactly TESOUREIRO. A missing profile returns false, which makes alterar refuse
     * the edit of an exported order.
     */
    private boolean getPerfil(int id) {
        String sql = ""
                + "SELECT NOME FROM USUARIO_PERFIL\n"
                + "WHERE ID_PERFIL = " + id;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            if (qry.getString(1).equals("TESOUREIRO")) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The submenu, the boolean filter and the row colouring are registered before preencherGrid,
     * so they are already in place for the first fill.
     */
    public OrdemPagto(Acesso acesso, Callback callback) {
        super(acesso, "ORDENS DE PAGAMENTO");
        super.setExibirItensParcialmente(true);
        this.acesso = acesso;
        this.callback = callback;

        // The submenu learns the selected order through getOrdemSelecionada, which parses the
        // first key part (ID_ORDEM) and returns -1 when nothing is selected.
        addSubmenu(new OrdemPagtoMnu(acesso, new OrdemPagtoMnu.Callback() {
            @Override
            public int getOrdemSelecionada() {
                String[] c = getChaveSelecao();
                if (c != null) {
                    return Integer.parseInt(c[0]);
                }
                return -1;
            }

            @Override
            public void acao() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }, Global.Orgao.id, Global.exercicio));

        // Columns 4 to 6 hold the BAIXADO, EXPORTADO_FEBRABAN and EXPORTADO_OBN601 flags, and each
        // becomes true only for "S", so null or "N" shows unchecked; every other column passes
        // through unchanged.
        super.addExternalFilter(new EddyTableModel.ExternalFilter() {
            @Override
            public Object filter(EddyTableModel eddyModel, Object obj, int row, int col) {
                switch (col) {
                    case 4: //BAIXA
                        return obj != null && obj.equals("S") ? true : false;
                    case 5: //EXPORTADO FEBRABAN
                        return obj != null && obj.equals("S") ? true : false;
                    case 6: //EXPORTADO OBN601
                        return obj != null && obj.equals("S") ? true : false;
                }
                return obj;
            }
        });

        // Runs one transfer query per grid row, pairing row i with key entry i, so the key list
        // must follow row order. Each matching row is painted red, and its update is fired so the
        // table repaints it.
        super.setCalcularGrid(new ModeloAbstratoBusca.CalcularGrid() {
            public void calcular(EddyTableModel eddyModel, List chaves) {
                for (int i = 0; i < eddyModel.getRowCount(); i++) {
                    String[] c = (String[]) chaves.get(i);
                    int id_ordem = Integer.parseInt(c[0]);
                    if (Funcao.possuiTransferenciaOP(getTransacao(), id_ordem, Global.Orgao.id, Global.exercicio)) {
                        eddyModel.getRow(i).setRowForeground(Color.RED);
                        eddyModel.fireTableRowsUpdated(i, i);
                    }
                }
            }
        });

        preencherGrid();
    }

    @Override
    protected void iniciarGrid() {
        super.iniciarGrid();
        // The Boolean renderer on the three flag columns shows the values produced by the external
        // filter as checkboxes.
        tblListagem.getColumnModel().getColumn(4).setCellRenderer(tblListagem.getDefaultRenderer(Boolean.class));
        tblListagem.getColumnModel().getColumn(5).setCellRenderer(tblListagem.getDefaultRenderer(Boolean.class));
        tblListagem.getColumnModel().getColumn(6).setCellRenderer(tblListagem.getDefaultRenderer(Boolean.class));
    }

    @Override
    protected String condicoesSqlGrid() {
        // Limits the grid to the global organ (quoted as text), the fiscal year and orders dated
        // in the competence month; the supplier and commitment branches of getSql append the same
        // conditions.
        return "O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND O.ID_EXERCICIO = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM O.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String getOrderGroupBy() {
        return null;
    }

    @Override
    protected void inserir() {
        if (mesEncerrado()) {
            return;
        }
        final OrdemPagto self = this;
        final OrdemPagtoCad cad = new OrdemPagtoCad(acesso, null);
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                OrdemPagto.this.remove(cad);
                OrdemPagto.this.exibirGrid(true);
                OrdemPagto.this.preencherGrid();
                self.pnlMenuPrincipal.setVisible(true);
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
        super.pnlMenuPrincipal.setVisible(false);
    }

    @Override
    protected void alterar() {
        if (mesEncerrado()) {
            return;
        }
        String[] chave = getChaveSelecao();

        if (chave != null && isExportadoFebraban(Integer.parseInt(chave[0]))) {
            Util.mensagemAlerta("A OP selecionada foi exportada para o banco (arquivo de remessa) - FEBRABAN!");
            if (!Global.Usuario.login.equalsIgnoreCase("supervisor") && !Global.Usuario.login.equalsIgnoreCase("EDDYDATA")) {
                if (!getPerfil(Global.Usuario.perfil)) {
                    return;
                }
            }
        }
        if (chave != null && isExportadoObn(Integer.parseInt(chave[0]))) {
            Util.mensagemAlerta("A OP selecionada foi exportada para o banco (arquivo de remessa) - OBN601!");
            if (!Global.Usuario.login.equalsIgnoreCase("supervisor") && !Global.Usuario.login.equalsIgnoreCase("EDDYDATA")) {
                if (!getPerfil(Global.Usuario.perfil)) {
                    return;
                }
            }
        }
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final OrdemPagto self = this;
            final OrdemPagtoCad cad = new OrdemPagtoCad(acesso, chave);
            cad.setCallback(new Callback() {
                @Override
                public void acao() {
                    OrdemPagto.this.remove(cad);
                    OrdemPagto.this.exibirGrid(true);
                    self.pnlMenuPrincipal.setVisible(true);
                    OrdemPagto.this.preencherGrid();
                }
            });
            // A settled order still opens, but read-only with this message; the BAIXADO flag is
            // read again from the table, not from the grid cell.
            if (isBaixado()) {
                cad.setSomenteLeitura("A ordem de pagamento selecionada já foi baixada!");
            }
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
            super.pnlMenuPrincipal.setVisible(false);
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_ORDEM_PAGTO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Nº", "Data", "Conta Bancária", "Total", "Baixado", "Exp. FEBRABAN", "Exp. OBN 601(BB)"};
    }

    @Override
    protected String getGridSql() {
        return "SELECT O.ID_ORDEM, O.DATA, B.NOME||' '||C.NOME||' - '||COALESCE(C.NUMERO, ''),\n"
                + "(SELECT SUM(IO.VALOR) FROM CONTABIL_ORDEM_ITEM IO\n"
                + "WHERE IO.ID_ORDEM = O.ID_ORDEM AND IO.ID_ORGAO = O.ID_ORGAO AND IO.ID_EXERCICIO = O.ID_EXERCICIO), O.BAIXADO, O.EXPORTADO_FEBRABAN, O.EXPORTADO_OBN601, O.ID_EXERCICIO, O.ID_ORGAO\n"
                + "FROM CONTABIL_ORDEM_PAGTO O\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = O.ID_CONTA AND C.ID_ORGAO = O.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{95, 110, 850, 150, 80, 80};
    }

    @Override
    protected String[] getFiltrarNomes() {
        // These names line up by index with getFiltrarCampos and getFiltrarTipo. Entries 3 and 4
        // (supplier, commitment) are not columns of the grid query, and getSql builds their
        // conditions itself.
        return new String[]{"Nº", "DATA", "CONTA BANCÁRIA", "FORNECEDOR", "Nº EMPENHO"};
    }

    @Override
    protected String getSql() {
        String gridSql = getGridSql();
        String sql;

        switch (super.txtFiltrar.getSelectedIndex()) {
            case 3: //Fornecedor
                sql = gridSql
                        + "\nWHERE O.ID_ORDEM in\n"
                        + "(select distinct I.ID_ORDEM from CONTABIL_ORDEM_ITEM I\n"
                        + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
                        + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                        + "where I.ID_ORDEM = O.ID_ORDEM and I.ID_EXERCICIO = O.ID_EXERCICIO and I.ID_ORGAO = O.ID_ORGAO\n"
                        + "and upper(F.NOME) like " + (Util.quotarStr(super.txtBuscar.getText().trim().toUpperCase() + "%"))
                        + ") and " + condicoesSqlGrid()
                        + "\n";
                break;

            case 4: //Empenho
                sql = gridSql
                        + "\nWHERE O.ID_ORDEM in\n"
                        + "(select distinct I.ID_ORDEM from CONTABIL_ORDEM_ITEM I\n"
                        + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
                        + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                        + "where I.ID_ORDEM = O.ID_ORDEM and I.ID_EXERCICIO = O.ID_EXERCICIO and I.ID_ORGAO = O.ID_ORGAO\n"
                        + "and upper(E.ID_EMPENHO) = " + Util.extrairInteiro(super.txtBuscar.getText())
                        + ") and " + condicoesSqlGrid()
                        + "\n";
                break;

            default:
                sql = super.getSql();
        }
        return sql;
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"O.ID_ORDEM", "O.DATA", "C.ID_CONTA", "FORNECEDOR", "EMPENHO"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.INTEGER, Types.DATE, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[]{"Nº", "DATA", "CONTA BANCÁRIA"};
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Order number sorts descending, so the highest numbers come first, while date and account
        // sort ascending.
        return new String[]{"O.ID_ORDEM DESC", "O.DATA", "C.ID_CONTA"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_ORDEM", "ID_EXERCICIO", "ID_ORGAO"};
    }

    /**
     * Takes all three key parts from the current selection and reads the first value of the first
     * row returned; only "S" counts as settled.
     */
    private boolean isBaixado() {
        String[] chave = getChaveSelecao();

        String sql = ""
                + "SELECT BAIXADO FROM CONTABIL_ORDEM_PAGTO\n"
                + "WHERE ID_ORDEM = " + chave[0] + " AND ID_EXERCICIO = " + chave[1] + " AND ID_ORGAO = " + chave[2];

        return (Util.extrairStr(acesso.getMatrizPura(sql).get(0)[0]).equals("S"));
    }

    @Override
    protected boolean remover(String[] chave) {
        if (mesEncerrado()) {
            return false;
        }
        if (isBaixado()) {
            JOptionPane.showMessageDialog(this, "Essa ordem de pagamento foi baixada!", "Atençã", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }

    @Override
    protected void antesRemover(String[] chave) {
        String sql = "DELETE FROM CONTABIL_ORDEM_ITEM WHERE ID_ORDEM = " + chave[0] + " AND ID_EXERCICIO = " + chave[1] + " AND ID_ORGAO = " + chave[2];
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao remover itens da Ordem de Pagamento", acesso.getUltimaMensagem());
        }
    }

    /**
     * Valida se a ordem de pagamento foi exportada para o Banco através da
     * FEBRABAN (arquivo de remessa)
     *
     * @param id_ordem
     */
    private boolean isExportadoFebraban(int id_ordem) {

        // Filters by the global organ and year rather than the selected key's, which match because
        // the grid is already limited to them; only "S" counts as exported.
        String sql = "select EXPORTADO_FEBRABAN from CONTABIL_ORDEM_PAGTO "
                + "WHERE ID_ORDEM = " + id_ordem + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "and ID_EXERCICIO = " + Global.exercicio;
        return Util.extrairStr(acesso.getPrimeiroValorStr(getTransacao(), sql)).equals("S");
    }

    /**
     * Valida se a ordem de pagamento foi exportada para o Banco através do
     * layout OBN601 (arquivo de remessa)
     *
     * @param id_ordem
     */
    private boolean isExportadoObn(int id_ordem) {

        // Same lookup as isExportadoFebraban, reading the OBN601 flag instead.
        String sql = "select EXPORTADO_OBN601 from CONTABIL_ORDEM_PAGTO "
                + "WHERE ID_ORDEM = " + id_ordem + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "and ID_EXERCICIO = " + Global.exercicio;
        return Util.extrairStr(acesso.getPrimeiroValorStr(getTransacao(), sql)).equals("S");
    }
}
