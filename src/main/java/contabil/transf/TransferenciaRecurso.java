/*
 * Backs the resource-transfer search screen: the base ModeloAbstratoBusca calls the overridden
 * hooks below to build the grid query, filters, sort order and row key. The rows shown are limited
 * to the organ, exercise and competence month held in Global. The constructor wires in a shortcut
 * menu, a grid pass that paints some rows blue, and a filter that turns S/N flags into booleans,
 * and then fills the grid. inserir and alterar swap the grid for a TransferenciaRecursoCad form,
 * and a callback restores the grid when the form finishes. Deletion checks for a closed month and
 * asks for confirmation on settled transfers; antesRemover deletes the item rows first.
 */
package contabil.transf;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.util.List;

import javax.swing.JOptionPane;

public class TransferenciaRecurso extends ModeloAbstratoBusca {        
    private Callback callback;
    private Acesso acesso;

        /**
         * Asks Funcao whether the Global competence month is closed for the current organ and
         * exercise. If it is, the user gets a warning and the method returns true, so inserir,
         * alterar and remover stop before changing anything.
         */
        private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(getTransacao(), Global.Orgao.id,
                Global.exercicio, Global.Competencia.mes)) {
                JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The submenu, grid calculator and external filter are registered before preencherGrid, so the
     * first fill already uses them.
     */
    public TransferenciaRecurso(Acesso acesso, Callback callback) {
        super(acesso, "Transferência de Recursos");        
        super.setExibirItensParcialmente(true);
        this.acesso = acesso;
        this.callback = callback;
        // The menu gets a callback that parses the first key part of the selected row
        // (ID_TRANSFERE, the first entry of getChavePrimaria) as an int. It returns -1 when
        // nothing is selected, and the menu treats -1 as a request to do nothing.
        super.addSubmenu(new TransferenciaRecursoMnu(acesso, 1,
                new TransferenciaRecursoMnu.Callback() {
                    public int acao() {
                        String[] c = getChaveSelecao();
                        if (c != null) {
                            return Integer.parseInt(c[0]);
                        } else {
                            return -1;
                        }
                    }
                }));
            // The chaves list is indexed in step with the grid rows, so chaves.get(i) is the key
            // of row i. Each row costs one Funcao call.
            super.setCalcularGrid(new ModeloAbstratoBusca.CalcularGrid(){

                @Override
                public void calcular(EddyTableModel eddyModel, List chaves) {
                    for (int i = 0; i < eddyModel.getRowCount(); i++) {
                        String[] c = (String[]) chaves.get(i);
                        int id_transfere = Integer.parseInt(c[0]);
                        if (Funcao.possuiTransferenciaBaixada(getTransacao(),id_transfere,
                                Global.Orgao.id,
                                Global.exercicio)) {
                            eddyModel.getRow(i).setRowForeground(Color.BLUE);
                            // Notifies the table so the new foreground colour is repainted for
                            // that single row.
                            eddyModel.fireTableRowsUpdated(i, i);
                        }
                    }
                }
            });       
     /* Converte o valor "S" das colunas 5 a 7 em booleano. */
        super.addExternalFilter(new EddyTableModel.ExternalFilter(){

            @Override
            public Object filter(EddyTableModel eddyModel, Object obj, int row, int col) {

                // Columns 5 to 7 are Baixado, Exp. FEBRABAN and Exp. OBN 601(BB) in
                // getGridColunas. A null there becomes false, and every other column passes
                // through unchanged.
                switch (col) {
                    case 5:
                        return obj != null && obj.equals("S");
                    case 6:
                        return obj != null && obj.equals("S");
                    case 7:
                        return obj != null && obj.equals("S");
                }
                return obj;
            }
        });
        preencherGrid();                
    }
    
    @Override
    protected String condicoesSqlGrid() {
        // Produces, for example, O.ID_ORGAO = '<organ>' AND O.ID_EXERCICIO = 2 AND EXTRACT(MONTH
        // FROM O.DATA) = 3 for exercise 2 and month 3. getSql appends the same clause, so supplier
        // and empenho searches stay inside the current period.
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
        // Inside the anonymous Callback, this would mean the callback itself, so the outer screen
        // is captured in order to reach pnlMenuPrincipal.
        final TransferenciaRecurso self = this;
        // A null key opens the form empty, for a new record.
        final TransferenciaRecursoCad cad = new TransferenciaRecursoCad(acesso, null);
        cad.setCallback(new Callback() {

            public void acao() {
                remove(cad);
                exibirGrid(true);
                // Refilling after the form closes makes a newly saved transfer appear in the grid.
                preencherGrid();
                self.pnlMenuPrincipal.setVisible(true);
            }
        });
        // The grid and main menu are hidden while the form is added in their place; the callback
        // reverses both steps.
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
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final TransferenciaRecurso self = this;
            final TransferenciaRecursoCad cad = new TransferenciaRecursoCad(acesso, chave);
            cad.setCallback(new Callback() {

                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    self.pnlMenuPrincipal.setVisible(true);
                    preencherGrid();   
                }
            });
            // isBaixado looks up the current selection again. A transfer whose BAIXADO flag is S
            // still opens, but only in read-only mode, with the given message.
            if (isBaixado()) {
                cad.setSomenteLeitura("A transferencia selecionada já foi baixada!");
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
        return "CONTABIL_TRANSF_RECURSO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Nº", "Data", "O.P.", "Conta Origem", "Total","Baixado","Exp. FEBRABAN","Exp. OBN 601(BB)"};
    }

    @Override
    protected String getGridSql() {
        // Total is a correlated subquery that sums the item values of the same transfer, organ and
        // exercise; SQL SUM over no rows gives NULL. After the eight displayed columns the query
        // returns O.ID_EXERCICIO and O.ID_ORGAO, which together with ID_TRANSFERE match
        // getChavePrimaria.
        return "SELECT O.ID_TRANSFERE, O.DATA, O.ID_ORDEM, B.NOME||' '||C.NOME||' - '||COALESCE(C.NUMERO, ''),\n"
                + "(SELECT SUM(IO.VALOR) FROM CONTABIL_TRANSF_RECURSO_ITEM IO\n"
                + "WHERE IO.ID_TRANSFERE = O.ID_TRANSFERE AND IO.ID_ORGAO = O.ID_ORGAO AND IO.ID_EXERCICIO = O.ID_EXERCICIO), O.BAIXADO, O.EXPORTADO_FEBRABAN, O.EXPORTADO_OBN601,"
                + "O.ID_EXERCICIO, O.ID_ORGAO\n"
                + "FROM CONTABIL_TRANSF_RECURSO O\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = O.ID_CONTA_ORIGEM AND C.ID_ORGAO = O.ID_ORIGEM\n"
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // There is one width per grid column, in the same order as getGridColunas.
        return new int[]{95, 110, 90, 850,150,80,80,80};
    }

    @Override
    protected String[] getFiltrarNomes() {
        // Entries 4 and 5 have no matching grid column: getSql handles those two indexes itself,
        // and the FORNECEDOR and EMPENHO entries in getFiltrarCampos are only placeholders.
        return new String[]{"Nº", "Data", "O.P.", "Conta Origem", "Fornecedor","Nº empenho"};
    }

    @Override
    protected String getSql() {        
        String gridSql = getGridSql();
        String sql = "";
        // For a supplier search, the text is trimmed, upper-cased and given a trailing %, so "
        // silva" matches names starting with SILVA. For an empenho search, the number is taken
        // from the text with Util.extrairInteiro. Both keep only transfers that have a matching
        // item.
        switch (super.txtFiltrar.getSelectedIndex()) {
            case 4://FORNECEDOR
                sql = gridSql + "\nWHERE O.ID_TRANSFERE in\n"+
                "(select distinct I.ID_TRANSFERE from CONTABIL_TRANSF_RECURSO_ITEM I\n"+
                "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "+
                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "+
                "where I.ID_TRANSFERE = O.ID_TRANSFERE and I.ID_EXERCICIO = O.ID_EXERCICIO and I.ID_ORGAO = O.ID_ORGAO\n"+
                "and upper(F.NOME) like " +Util.quotarStr(super.txtBuscar.getText().trim().toUpperCase()+"%")+") and "+condicoesSqlGrid()+"\n";
               break;
            case 5: //Nº Empenho
                sql = gridSql + "\nWHERE O.ID_TRANSFERE in\n"+
                "(select distinct I.ID_TRANSFERE from CONTABIL_TRANSF_RECURSO_ITEM I\n"+
                "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "+
                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "+
                "where I.ID_TRANSFERE = O.ID_TRANSFERE and I.ID_EXERCICIO = O.ID_EXERCICIO and I.ID_ORGAO = O.ID_ORGAO\n"+
                "and E.ID_EMPENHO = " + Util.extrairInteiro(super.txtBuscar.getText())+") and "+condicoesSqlGrid()+"\n";
                break;
            default:
                // Every other filter index uses the base class query building.
                sql = super.getSql();
        }
        
        return sql;
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"O.ID_TRANSFERE", "O.DATA", "O.ID_ORDEM", "C.ID_CONTA","FORNECEDOR","EMPENHO"};
    }

    @Override
    protected void iniciarGrid() {
        super.iniciarGrid();
        // Columns 5 to 7 hold booleans after the external filter, so the Boolean renderer shows
        // them as checkboxes.
        tblListagem.getColumnModel().getColumn(5).setCellRenderer(
                tblListagem.getDefaultRenderer(Boolean.class));
        tblListagem.getColumnModel().getColumn(6).setCellRenderer(
                tblListagem.getDefaultRenderer(Boolean.class));
        tblListagem.getColumnModel().getColumn(7).setCellRenderer(
                tblListagem.getDefaultRenderer(Boolean.class));
    }

    @Override
    protected int[] getFiltrarTipo() {
        // There is one type per filter entry, in the order of getFiltrarNomes.
        return new int[]{4, 91, 4, 4, 12, 4};
    }

    @Override
    protected String[] getOrdenarNomes() {
         return new String[]{"Nº", "Data", "O.P.", "Conta Origem"};
    }

    @Override
    protected String[] getOrdenarCampos() {
         // Sorting by number uses DESC, so the highest transfer numbers come first.
         return new String[]{"O.ID_TRANSFERE DESC", "O.DATA", "O.ID_ORDEM", "C.ID_CONTA"};
    }

    @Override
    protected String[] getChavePrimaria() {
         return new String[]{"ID_TRANSFERE","ID_EXERCICIO","ID_ORGAO"};
    }

    /**
     * The method expects a selected row; the key parts are used in getChavePrimaria order. It
     * reads only the first row returned and reports true only when BAIXADO is S.
     */
    private boolean isBaixado() {
        String[] chave = getChaveSelecao();              
        String sql = "SELECT BAIXADO FROM CONTABIL_TRANSF_RECURSO\n" +
                     "WHERE ID_TRANSFERE = " + chave[0] + " AND ID_EXERCICIO = " + chave[1] + " AND ID_ORGAO = " + chave[2];
        List m = acesso.getMatrizPura(sql);
        Object[] c = (Object[]) m.get(0);
        if ((Util.extrairStr(c[0]).equals("S"))) {
            return true;
        }
        return false;
    }

    /**
     * Returning false cancels the deletion. A closed month always cancels it, a settled transfer
     * needs the user's confirmation, and any other transfer proceeds.
     */
    @Override
    protected boolean remover(String[] chave) {
         if (mesEncerrado()) {
             return false;
         }
         if (isBaixado()) {
            if (Util.confirmado("Essa transferencia foi baixada!\n Deseja realmente excluir?")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The screen's closing is passed on to the caller's callback, when one was given.
     */
    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
    
     @Override
    protected void antesRemover(String[] chave) {
        // Deletes the item rows of the transfer being removed, matched on all three key parts. A
        // failure is shown with the last message from acesso.
        String sql = "DELETE FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_TRANSFERE = " + chave[0] +
                     " AND ID_EXERCICIO = " + chave[1] + " AND ID_ORGAO = " + chave[2];
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao remover itens da transferencia ", acesso.getUltimaMensagem());
        }
    } 
}
