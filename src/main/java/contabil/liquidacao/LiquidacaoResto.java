/*
 * Lists liquidations of empenhos of type EMR or SER from earlier exercises and lets the user add,
 * edit and remove them. Grid rows come from getGridSql, filtered by condicoesSqlGrid, and are then
 * coloured row by row from database checks. Adding and editing put a LiquidacaoCad form in place
 * of the grid, and its callback brings the grid back. Removal is refused when the liquidation has
 * payments or annulments. antesRemover reads the row and sets fields that aposRemover later uses
 * to delete a linked SER empenho.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LiquidacaoResto extends ModeloAbstratoBusca{
    private Callback callback;
    private Acesso acesso;

    /**
     * Column 1 is padded to four digits and column 2 to three, so empenho 7 shows as "0007" and
     * numero 5 as "005". A numero of 0 shows as "-".
     */
    private void instalarFiltro() {
        super.addExternalFilter(0, new EddyTableModel.ExternalFilter() {
            @Override
            public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
                switch (col) {
                    case 1:
                        return Util.formatar("0000", Util.extrairInteiro(val));
                    case 2:
                        if (Util.extrairStr(val).equals("0"))
                            return "-";
                        return Util.formatar("000", Util.extrairInteiro(val));
                    default:
                        return val;
                }
            }
        });

        // Payment is checked first, so a row that has both a payment and an annulment turns green,
        // not red. Each row can cost up to three database lookups, and rows matching neither check
        // keep their default colour.
        super.setCalcularGrid(new ModeloAbstratoBusca.CalcularGrid() {
            @Override
            public void calcular(EddyTableModel eddyModel, List chaves) {
                for (int i = 0; i < eddyModel.getRowCount(); i++) {
                    // The key list runs parallel to the rows, and c[0] is ID_LIQUIDACAO, the only
                    // primary key column.
                    String[] c = (String[]) chaves.get(i);
                    int id_liquidacao = Integer.parseInt(c[0]);

                    if (Funcao.possuiPagamentoLiquidacao(getTransacao(), id_liquidacao)) {
                        eddyModel.getRow(i).setRowForeground(new Color(0, 170, 0));
                        // The row must be fired as updated, or the new colour does not show until
                        // some later repaint.
                        eddyModel.fireTableRowsUpdated(i, i);
                    } else if (Funcao.possuiAnulacaoLiquidacao(getTransacao(), id_liquidacao) || verificaAnulacaoLiquidacaoSRA(getTransacao(), id_liquidacao)) {
                        eddyModel.getRow(i).setRowForeground(Color.RED);
                        eddyModel.fireTableRowsUpdated(i, i);
                    }
                }
            }
        });
    }
    
    /**
     * Verifica se o empenho da liquidação possui liquidação
     * de despesa SRA anulada
     */
    private boolean verificaAnulacaoLiquidacaoSRA(Connection transacao, int id_liquidacao){
        int id_empenho = 0;
        int numero = 0;
        int saida =0;
        String sql = "select id_empenho, numero from CONTABIL_EMPENHO e\n" +
        "    inner join CONTABIL_LIQUIDACAO a on e.id_regempenho = a.id_regempenho and a.id_liquidacao = "+id_liquidacao;
            Statement stDados = null;
            Statement st = null;
            try {
                stDados = transacao.createStatement();
                ResultSet rsDados = stDados.executeQuery(sql);
                if (rsDados.next()) {
                    id_empenho = rsDados.getInt("id_empenho");
                    numero = rsDados.getInt("numero");
                }

                String sql_buscaDados = "select COUNT(a.ID_LIQUIDACAO) from\n" +
                        "CONTABIL_LIQUIDACAO A\n" +
                        "inner join contabil_empenho E2 on e2.id_regempenho = a.id_regempenho\n" +
                        "where E2.TIPO_DESPESA = 'SRA' and  A.ANULACAO = 'S' and E2.id_empenho = " + id_empenho + " and e2.numero = "+numero;
                st = transacao.createStatement();
                ResultSet rs = st.executeQuery(sql_buscaDados);
                // COUNT always returns exactly one row, so next() is not checked.
                rs.next();
                saida = rs.getInt(1);
                rs.getStatement().close();
                if(saida!=0){
                    return true;
                } else {
                    return false;
                }
            } catch (SQLException ex) {
                // The SQLException is rethrown unchecked, so a failure escapes from the grid
                // colouring callback.
                throw new RuntimeException(ex);
            } finally {
                // Both statements are closed even when a query throws, and closing a statement
                // also closes its result sets.
                fechar(stDados);
                fechar(st);
            }
    }

    /**
     * Accepts null and ignores a failure on close, so cleanup in a finally block cannot replace an
     * exception already in flight.
     */
    private static void fechar(Statement st) {
        if (st == null)
            return;
        try {
            st.close();
        } catch (SQLException ex) {
        }
    }

    public LiquidacaoResto(Acesso acesso, Callback callback, FrmPrincipal principal) {
        super(acesso, "LIQUIDAÇÕES DE RESTOS A PAGAR");
        this.acesso = acesso;
        this.callback = callback;
        super.setExibirItensParcialmente(true);
        // The submenu gets the selected ID_LIQUIDACAO as an int, or -1 when nothing is selected.
        addSubmenu(new LiquidacaoMnu(acesso, 2, new LiquidacaoMnu.Callback() {
            @Override
            public int acao() {
                String[] c = getChaveSelecao();
                if (c != null)
                    return Integer.parseInt(c[0]);
                return -1;
            }
        }, principal));
        
        // The formatting and colouring hooks are installed before preencherGrid fills the grid for
        // the first time.
        instalarFiltro();
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // Keeps only non-annulment liquidations of EMR or SER empenhos of the current órgão. The
        // empenho must belong to an exercise before the current one, and the liquidation must be
        // dated in the current exercise year or earlier.
        return "(E.TIPO_DESPESA = 'EMR' OR E.TIPO_DESPESA = 'SER') AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND L.ANULACAO = 'N' AND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio + " AND E.ID_EXERCICIO < " + Global.exercicio;
    }

    @Override
    protected void inserir() {
        // A null key opens the form for a new record. Its callback removes the form, shows the
        // grid and menu again and refreshes the grid.
        final LiquidacaoCad cad = new LiquidacaoCad(acesso, null, "EMR");
        cad.setCallback(new Callback() {

            @Override
            public void acao() {
                remove(cad);
                exibirGrid(true);
                exibirMenuPadrao(true);
                atualizarGrid();
            }
        });

        exibirMenuPadrao(false);
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    /**
     * Sums payments matched by empenho register, not by this liquidation alone, and any nonzero
     * total counts as paid. It reads chave[0], so a row must be selected.
     */
    private boolean isPago() {
        String[] chave = getChaveSelecao();
        String sql = "select sum(p.VALOR) from CONTABIL_PAGAMENTO p\n"
                   + "inner join CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                   + "where l.ID_LIQUIDACAO = " + chave[0];
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]) != 0;
    }
    
    @Override
    protected void alterar() {

        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {

            final LiquidacaoCad cad = new LiquidacaoCad(acesso, chave, "EMR");
            cad.setCallback(new Callback() {

                @Override
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    exibirMenuPadrao(true);
                    atualizarGrid();
                }
            });

            // When the liquidation is paid, the form opens read-only for everyone but the two
            // logins named here.
            if (isPago()
            && !Global.Usuario.login.equals("SUPERVISOR")
            && !Global.Usuario.login.equals("EDDYDATA")) {
                cad.setSomenteLeitura("Essa liquidação possui pagamento.");
            }

            exibirMenuPadrao(false);
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_LIQUIDACAO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Data", "Empenho", "Numero", "Conta", "Fornecedor", "Valor", "Retenções", "Saldo", "Id."};
    }

    @Override
    protected String getGridSql() {
        String sql_anulacao = "(select coalesce(sum(A.VALOR), 0.00) from CONTABIL_LIQUIDACAO A where A.ID_REGEMPENHO = L.ID_REGEMPENHO and A.ANULACAO = 'S')";
        String sql_retencao = "(select coalesce(sum(R.VALOR), 0.00) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = L.ID_REGEMPENHO)";
        String sql_anulacaoSRA = "( select coalesce(sum(A.VALOR), 0.00) from\n" +
                "CONTABIL_LIQUIDACAO A\n" +
                "inner join contabil_empenho E2 on E2.id_empenho = E.id_empenho and e2.numero = e.numero and e2.id_regempenho = a.id_regempenho\n" +
                "where E2.TIPO_DESPESA = 'SRA' and  A.ANULACAO = 'S'\n" +
                ")";

        // The Conta subquery returns PR.ID_PLANO, the contrapartida_resto account, for EMR and
        // SER, and P1.ID_PLANO otherwise. It yields a value only when d.NIVEL is 6, and its own
        // alias e hides the outer one.
        return "select l.DATA, e.ID_EMPENHO, e.NUMERO,\n" +
                "(select\n" +
                "case \n" +
                "when e.TIPO_DESPESA = 'EMR' then pr.ID_PLANO\n" +
                "when e.TIPO_DESPESA = 'SER' then PR.ID_PLANO \n" +
                "else P1.ID_PLANO end from CONTABIL_EMPENHO e where e.ID_REGEMPENHO = l.ID_REGEMPENHO and d.NIVEL = 6),"
                + "f.NOME, l.VALOR + " + sql_anulacao + " + " + sql_anulacaoSRA + " AS VALOR, " + sql_retencao + " as VL_RETENCAO, "
                + "L.VALOR + " + sql_anulacao + " - " + sql_retencao + " + " + sql_anulacaoSRA + " AS SALDO, l.ID_LIQUIDACAO "
                + "\nfrom CONTABIL_LIQUIDACAO l"
                + "\nleft join CONTABIL_EMPENHO e ON e.ID_REGEMPENHO = l.ID_REGEMPENHO"
                + "\nleft join FORNECEDOR f ON f.ID_FORNECEDOR = e.ID_FORNECEDOR and f.ID_ORGAO = e.ID_ORGAO"
                + "\nleft join CONTABIL_FICHA_DESPESA fd ON fd.ID_FICHA = e.ID_FICHA AND fd.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nleft join CONTABIL_DESPESA D ON D.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "inner join contabil_despesa d_ ON d_.id_regdespesa = e.id_subelemento\n"             
                + "inner join contabil_despesa d1 ON D1.id_despesa = D_.id_despesa AND D1.id_exercicio = " + Global.exercicio + "\n"
                + "inner join contabil_plano_conta P1 ON P1.id_regplano = D1.id_contrapartida \n"
                + "inner join contabil_plano_conta PR ON PR.id_regplano = D1.id_contrapartida_resto";
        
        
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{150, 150, 100, 100, 350, 170, 170, 170};
    }

    @Override
    protected String[] getFiltrarNomes() {
        // Filter names, fields and types are parallel arrays of ten, so index i in each describes
        // the same filter and all three must change together.
        return new String[]{"Data", "Empenho", "Numero", "Conta", "Despesa", "Fornecedor", "Valor", "Id.", "Recurso", "Operador"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"L.DATA", "E.ID_EMPENHO", "E.NUMERO", "PR.ID_PLANO", "D.ID_DESPESA", "F.NOME", "L.VALOR", "L.ID_LIQUIDACAO", "FD.ID_APLICACAO", "L.OPERADOR"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.NUMERIC, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
    }

    @Override
    protected String[] getOrdenarNomes() {
        // Sort names reuse the filter names, so getOrdenarCampos must keep the same ten positions.
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The default first sort puts the newest date first, then empenho and numero, also
        // descending.
        return new String[]{"L.DATA DESC, E.ID_EMPENHO DESC, E.NUMERO DESC", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "PR.ID_PLANO", "D.ID_DESPESA", "F.NOME", "L.VALOR", "L.ID_LIQUIDACAO", "FD.ID_APLICACAO", "L.OPERADOR"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_LIQUIDACAO"};
    }

    /**
     * Shows a warning and returns true when the liquidation has a payment.
     */
    private boolean isPago(String[] chave) {
        boolean saida = Funcao.possuiPagamentoLiquidacao(getTransacao(), Integer.parseInt(chave[0]));
        if (saida) {
            JOptionPane.showMessageDialog(this,
                    "Essa liquidação possui pagamentos.",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Shows a warning and returns true when the liquidation has an annulment.
     */
    private boolean isAnulada(String[] chave) {
        boolean saida = Funcao.possuiAnulacaoLiquidacao(getTransacao(), Integer.parseInt(chave[0]));
        if (saida) {
            JOptionPane.showMessageDialog(this,
                    "Essa liquidação possui anulação.",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    @Override
    protected boolean remover(String[] chave) {
        // Short-circuit order checks payment first, so the user sees at most one warning.
        return !isPago(chave) && !isAnulada(chave);
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
    /**
     * These fields carry state from antesRemover to aposRemover for the row being removed.
     */
    double vl_anterior = 0;
    String id_ficha_anterior;
    String data_anterior;
    int id_regempenho;
    boolean subempenho;

    @Override
    protected void antesRemover(String[] chave) {
        String sql = "SELECT L.VALOR, E.ID_FICHA, L.DATA, L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + chave[0];

        // get(0) requires that the liquidation exists and joins to an empenho.
        Object lin = acesso.getMatrizPura(sql).get(0);
        vl_anterior = Util.extrairDouble(((Object[]) lin)[0]);
        id_ficha_anterior = ((Object[]) lin)[1].toString();
        data_anterior = Util.parseSqlToBrDate(((Object[]) lin)[2]);
        id_regempenho = Util.extrairInteiro(((Object[]) lin)[3]);

        Object[] c = (Object[]) lin;
        // AND binds before OR, so this deletes retentions of this regempenho that have no
        // liquidation, plus every retention tied to this liquidation.
        sql = "DELETE FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = " + c[3] + " AND ID_LIQUIDACAO IS NULL OR "
                + "ID_LIQUIDACAO = " + chave[0];
        // A failure only shows an error and does not stop the removal.
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao remover retençåes.", acesso.getUltimaMensagem());
        }
        // The type must be read here, before the liquidation row is deleted, because the join in
        // isSubempenho would then find nothing.
        subempenho = isSubempenho(chave[0]);
    }

    private boolean isSubempenho(String id_liquidacao) {
        String sql = "SELECT E.TIPO_DESPESA FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + id_liquidacao;
        Vector v = acesso.getMatrizPura(sql);
        // Only empenhos of type SER count as sub-empenhos.
        return Util.extrairStr(((Object[]) v.get(0))[0]).equals("SER");
    }

    @Override
    protected void aposRemover(String[] chave) {
        // Deletes the empenho register captured by antesRemover. On failure the user is told to
        // remove it by hand.
        if (subempenho) {
            String sql = "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_regempenho;
            if (!acesso.executarSQL(sql)) {
                Util.erro("Falha ao remover sub-empenho relacionado! Remova-o manualmente.", "");
            }
        }
    }
}
