/*
 * Lists annulment liquidations, rows with ANULACAO = 'S', of EMR or SER empenhos from earlier
 * exercises, dated within the current exercise year. Adding and editing put a LiquidacaoAnulaCad
 * form in place of the grid, and its callback refills the grid. Editing and removal are blocked
 * when the liquidation's month is closed in accounting. getMesLiquidacao reads that month on a
 * separate transaction. Before removal, retentions tied to the liquidation are deleted.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.JOptionPane;

public class LiquidacaoRestoAnula extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;

    public LiquidacaoRestoAnula(Acesso acesso, Callback callback) {
        super(acesso, "Liquidação\\Processamento");
        this.acesso = acesso;
        this.callback = callback;
        
        // The submenu gets the selected ID_LIQUIDACAO as an int, or -1 when nothing is selected.
        addSubmenu(new LiquidacaoAnulaMnu(acesso, 2, new LiquidacaoAnulaMnu.Callback() {
            @Override
            public int acao() {               
                String[] c = getChaveSelecao();
                if (c != null) 
                    return Integer.parseInt(c[0]);
                return -1;
            }
        }));
        
        // Only column 2, numero, is changed: 0 shows as "-" and other values pass through as they
        // are.
        super.addExternalFilter(new EddyTableModel.ExternalFilter(){
            @Override
            public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
                if(col == 2){
                    if(Util.extrairStr(val).equals("0"))
                        return "-";
                    return val;
                }
                return val;
            };
        
        });
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // Unlike the liquidation list, the date must fall in the current exercise year itself, not
        // in any earlier year.
        return "(E.TIPO_DESPESA = 'EMR' OR E.TIPO_DESPESA = 'SER') AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                "\nAND E.ID_EXERCICIO < " + Global.exercicio + " AND L.ANULACAO = 'S'" +
                "\nAND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio ;
    }

    @Override
    protected void inserir() {
        LiquidacaoRestoAnula self = this;
        final LiquidacaoAnulaCad cad = new LiquidacaoAnulaCad(acesso, null, "EMR");
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                // The callback restores the grid and refills it. The default menu is not toggled
                // on this screen.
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

    /**
     * Sums payments on the selected liquidation's empenho register, and any nonzero total counts
     * as paid.
     */
    private boolean isPago() {
        String[] chave = getChaveSelecao();
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE L.ID_LIQUIDACAO = " + chave[0];
        return Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]) != 0;
    }

    @Override
    protected void alterar() {

        String[]chave = getChaveSelecao();
       
            if (chave == null) {
      JOptionPane.showMessageDialog(this, 
                                        "Selecione um item!",
                                        "Atenção",
                                        JOptionPane.WARNING_MESSAGE);
    }else if( Funcao.mesEncerradoContabil(acesso, 
                                                Global.Orgao.id, 
                                                Global.exercicio, 
                                                getMesLiquidacao(chave[0]))){
            JOptionPane.showMessageDialog(null, 
                "Mês do lançamento encerrado!",
                "Atenção",
                JOptionPane.WARNING_MESSAGE);
            
        }else{
            
        LiquidacaoRestoAnula self = this;
        final LiquidacaoAnulaCad cad = new LiquidacaoAnulaCad(acesso, chave, "EMR");
        cad.setCallback(new Callback() {

            @Override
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
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_LIQUIDACAO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Data", "Empenho", "Numero", "Fornecedor", "Valor"};
    }

    @Override
    protected String getGridSql() {
        // Six columns are selected for five headers, and ID_LIQUIDACAO comes last as the primary
        // key. The inner joins drop rows without a supplier, expense card or despesa.
        return "SELECT L.DATA, E.ID_EMPENHO, E.NUMERO, F.NOME, L.VALOR, L.ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{100, 100, 90, 450, 170};
    }

    @Override
    protected String[] getFiltrarNomes() {
        // Filter names reuse the grid headers, so getFiltrarCampos and getFiltrarTipo must keep
        // the same five positions.
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"L.DATA", "E.ID_EMPENHO", "E.NUMERO", "F.NOME", "L.VALOR"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.NUMERIC};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The first sort option orders by date, then empenho and numero, all ascending.
        return new String[]{"L.DATA, E.ID_EMPENHO, E.NUMERO", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "F.NOME", "L.VALOR"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_LIQUIDACAO"};
    }

    @Override
    protected boolean remover(String[] chave) {
        // A null key skips the month check and allows removal.
        if(chave != null){
            if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, getMesLiquidacao(chave[0]))) {
                JOptionPane.showMessageDialog(null, "Mês do lançamento encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return true;
    }
    private double vl = 0.00;
    private double vl_retencao = 0;

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
    double vl_anterior = 0;
    String id_ficha_anterior;
    String data_anterior;
    int id_regempenho;
    boolean subempenho;

    @Override
    protected void antesRemover(String[] chave) {
        // Deletes only retentions tied to this liquidation. A failure shows an error but does not
        // stop the removal.
        String sql = "DELETE FROM CONTABIL_RETENCAO WHERE ID_LIQUIDACAO = " + chave[0];
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao remover sub-empenho relacionado! Remova-o manualmente.", acesso.getUltimaMensagem());
        }
    }

    @Override
    protected void aposRemover(String[] chave) {
    }
    /**
     * Runs on a new transaction from acesso and turns DATA into a month with Util.getMes. It
     * returns 0 when the row is missing or the query fails.
     */
    private int getMesLiquidacao(String chave) {
        String sql = "SELECT DATA \n"
                + "from CONTABIL_LIQUIDACAO L\n"
                + "where L.ID_LIQUIDACAO = " + chave;

        ResultSet rs = null;
        try {
            rs = acesso.novaTransacao().createEddyStatement().executeQuery(sql);
            if (!rs.next()) {
                return 0;
            } else {
                return Util.getMes(rs.getDate(1));
            }
        } catch (SQLException ex) {
            return 0;
        } finally {
            // The result set, its statement and the connection opened by novaTransacao are all
            // closed here, and close errors are ignored.
            if (rs != null) {
                try {
                    Statement st = rs.getStatement();
                    Connection con = st != null ? st.getConnection() : null;
                    rs.close();
                    if (st != null) {
                        st.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (SQLException ex) {
                }
            }
        }
    }
}
