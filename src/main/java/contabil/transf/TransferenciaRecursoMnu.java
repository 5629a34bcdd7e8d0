/*
 * Shortcut side panel for the transfer screen, with four link labels under an "Atalhos" header.
 * Printing the selected transfer asks the Callback for the selected number; -1 means nothing is
 * selected and stops the action. The handler then builds a report query scoped to the Global organ
 * and exercise and passes it to RptTransfereRecurso. The other links open, independently of any
 * selection, a transfer listing dialog, the FEBRABAN file dialog and the OBN 601 dialog. All of
 * them receive the panel's acesso.
 */
package contabil.transf;

import componente.Acesso;
import componente.Util;

import contabil.Global;
import contabil.pagamento.obn601.bb.DlgObn601OpBb;

import java.awt.Window;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptTransfereRecurso;

public class TransferenciaRecursoMnu extends javax.swing.JPanel {
    private Acesso acesso;
    private int tipo;
    private Callback callback;

    /**
     * The callback is implemented by the owning screen, which returns the selected transfer number
     * or -1.
     */
    public abstract static class Callback {

        public abstract int acao();
    }

    /**
     * initComponents builds the labels first; the stored fields are read only later, inside the
     * click handlers.
     */
    public TransferenciaRecursoMnu(Acesso acesso, int tipo, Callback callback) {
        initComponents();        
        this.acesso = acesso;
        this.tipo = tipo;
        this.callback = callback;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel8 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        labCotacao1 = new componente.EddyLinkLabel();
        labCotacao2 = new componente.EddyLinkLabel();
        labCotacao3 = new componente.EddyLinkLabel();
        labCotacao5 = new componente.EddyLinkLabel();

        // jPanel8 is an empty coloured filler. The layout places it at the bottom, after a fixed
        // 141-pixel left gap.
        jPanel8.setBackground(new java.awt.Color(230, 225, 216));

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 34, Short.MAX_VALUE)
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jPanel9.setBackground(new java.awt.Color(230, 225, 216));

        // Font style 1 is bold; the link labels below use style 0, plain, at size 9.
        jLabel6.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel6.setText("Atalhos");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel6)
                .addContainerGap(133, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel6, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        labCotacao1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_16.png"))); // NOI18N
        labCotacao1.setText("Imp. Transf. Selecionada");
        labCotacao1.setFont(new java.awt.Font("Dialog", 0, 9)); // NOI18N
        // Each link label forwards its click to the matching handler method further down.
        labCotacao1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labCotacao1MouseClicked(evt);
            }
        });

        labCotacao2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/listagem_16.png"))); // NOI18N
        labCotacao2.setText("Imprimir Transferências");
        labCotacao2.setFont(new java.awt.Font("Dialog", 0, 9)); // NOI18N
        labCotacao2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labCotacao2MouseClicked(evt);
            }
        });

        labCotacao3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        labCotacao3.setText("Arquivo FEBRABAN");
        labCotacao3.setFont(new java.awt.Font("Dialog", 0, 9)); // NOI18N
        labCotacao3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labCotacao3MouseClicked(evt);
            }
        });

        labCotacao5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        labCotacao5.setText("Arquivo - OBN 601(BB)");
        labCotacao5.setFont(new java.awt.Font("Dialog", 0, 9)); // NOI18N
        labCotacao5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labCotacao5MouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, the header panel spans the full width and the four links are stacked
        // left-aligned between container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(141, 141, 141)
                .add(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labCotacao1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labCotacao2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labCotacao3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labCotacao5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the order is header, then links 1, 2, 3 and 5, then a gap of at least 75
        // pixels that grows to push the filler panel to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 75, Short.MAX_VALUE)
                .add(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>                        

    private void labCotacao2MouseClicked(java.awt.event.MouseEvent evt) {                                         
        // The listing dialog gets only acesso, so it does not depend on the grid selection.
        DlgTransferenciaRecurso dlg = new DlgTransferenciaRecurso(acesso);
        dlg.setVisible(true);
    }                                        

    private void labCotacao1MouseClicked(java.awt.event.MouseEvent evt) {                                         
        // The owning screen's callback returns -1 when no row is selected, and the handler then
        // returns without building a report.
        int id_transf = callback.acao();
        if (id_transf == -1) {
            return;
        }               
        // The subquery sums item values for the transfer as VALOR. Its trailing comma lets it sit
        // between the AGENCIA column and T.ID_TRANSFERE in the select list.
        String sql_total =  "(select sum(IO.VALOR) from CONTABIL_TRANSF_RECURSO_ITEM IO\n"+
                            "where IO.ID_TRANSFERE = T.ID_TRANSFERE AND IO.ID_ORGAO = T.ID_ORGAO AND IO.ID_EXERCICIO = T.ID_EXERCICIO) as VALOR, ";        
        // Origin account O joins its CNPJ record CCO and bank B1, and destination account D joins
        // CCD and B2; the account joins use the organs in ID_ORIGEM and ID_DESTINO. Destination
        // columns carry the suffix 1. All joins are inner, so a missing bank, CNPJ or organ row
        // gives an empty report.
        String sql = "select T.DATA, B1.NOME AS BANCO, CCO.NOME AS CREDOR, " +
                        "O.NUMERO AS CONTA, CCO.CNPJ, O.DIGITO_CONTA AS DIGITO_CONTA, O.AGENCIA, " +
                        sql_total +
                        " T.ID_TRANSFERE,\n" +
                        "B2.NOME AS BANCO1, D.NUMERO AS CONTA1, CCD.NOME AS CREDOR1, CCD.CNPJ AS CNPJ1, D.DIGITO_CONTA AS DIGITO_CONTA1, D.AGENCIA AS AGENCIA1,\n" +
                        "O.ID_CONTA AS ID_CONTA_ORIGEM, D.ID_CONTA AS ID_CONTA_DESTINO\n" +
                        "FROM CONTABIL_TRANSF_RECURSO T\n"+
                        "INNER JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"+
                        "INNER JOIN CONTABIL_CONTA_CNPJ CCO ON CCO.ID_CONTA_CNPJ = O.ID_CONTA_CNPJ AND CCO.ID_ORGAO = O.ID_ORGAO\n"+
                        "INNER JOIN CONTABIL_ORGAO OG ON OG.ID_ORGAO = T.ID_ORIGEM\n"+
                        "INNER JOIN CONTABIL_BANCO B1 ON B1.ID_BANCO = O.ID_BANCO\n"+
                        "INNER JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n"+
                        "INNER JOIN CONTABIL_CONTA_CNPJ CCD ON CCD.ID_CONTA_CNPJ = D.ID_CONTA_CNPJ AND CCD.ID_ORGAO = D.ID_ORGAO\n"+
                        "INNER JOIN CONTABIL_ORGAO OD ON OD.ID_ORGAO = T.ID_DESTINO\n"+
                        "INNER JOIN CONTABIL_BANCO B2 ON B2.ID_BANCO = D.ID_BANCO\n"+
                        "WHERE ID_TRANSFERE = " + id_transf +
                        " AND T.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND T.ID_EXERCICIO = " + Global.exercicio;
        
        // The finished query is passed to the report, and exibirRelatorio displays it.
        RptTransfereRecurso rpt = new RptTransfereRecurso(acesso,
                true, sql, "");
        rpt.exibirRelatorio();
    }                                        

    private void labCotacao3MouseClicked(java.awt.event.MouseEvent evt) {                                         
        // The dialog owner is this panel's top-level window, so the dialog opens over the screen
        // that holds the menu.
        DlgFebrabanTransferenciaRec dlg = new DlgFebrabanTransferenciaRec((Window) this.getTopLevelAncestor(), acesso);
        dlg.setVisible(true);
    }                                        

    private void labCotacao5MouseClicked(java.awt.event.MouseEvent evt) {                                         
        // Reuses the OBN 601 dialog from the payment package with mode 2. The title and number
        // label are replaced so the dialog reads as a transfer export.
        DlgObn601OpBb dlg = new DlgObn601OpBb((Window) this.getTopLevelAncestor(), acesso, 2);
        dlg.setLabTitulo("Transferência de recursos - OBN601(BB)");
        dlg.setLbNumero("Tranf. n°:");
        dlg.setVisible(true);
    }                                        
    // Variables declaration - do not modify                     
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private componente.EddyLinkLabel labCotacao1;
    private componente.EddyLinkLabel labCotacao2;
    private componente.EddyLinkLabel labCotacao3;
    private componente.EddyLinkLabel labCotacao5;
    // End of variables declaration                   
}
