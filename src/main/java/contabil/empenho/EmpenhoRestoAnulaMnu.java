/*
 * A side menu panel for the leftover-payables annulment screen. Two menu labels replace the main
 * panel, through principal.sobreporPanel, with the screen for leftover-payable empenhos or the one
 * for sub-empenhos, each handed principal.callback. A print link opens DlgEmissaoSubRestoAnula.
 * imprimirEmpenho opens DlgEmissaoEmpenhoAnulado with the organ, exercise, user login, footer and
 * administrator flag from Global. initComponents builds a GroupLayout with the menu labels on top,
 * an "Opções" header and the print link below it.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;

import comum.modelo.FrmPrincipal;

import contabil.Global;

public class EmpenhoRestoAnulaMnu extends javax.swing.JPanel {
    private Acesso acesso;
    /**
     * The callback from EmpenhoRestoAnula that reloads its grid.
     */
    private Callback preenchergrid;
    private FrmPrincipal principal;
    /** Creates new form EmpenhoRestoAnulaMnu */
    public EmpenhoRestoAnulaMnu(Acesso acesso, Callback preenchergrid, FrmPrincipal principal) {
        // The components are built before the fields are assigned; the click handlers read acesso
        // and principal only when clicked, after the constructor has finished.
        initComponents();
        this.acesso = acesso;
        this.preenchergrid = preenchergrid;
        this.principal = principal;
    }
    
    public void imprimirEmpenho(){
         // Every value except the last two literal arguments is read from Global when the method
         // runs, so it follows the organ and exercise current at that moment.
         DlgEmissaoEmpenhoAnulado dlg = new DlgEmissaoEmpenhoAnulado(acesso, Global.Orgao.id, Global.exercicio, 
         Global.Usuario.login, Global.getRodape(), Global.administrador, "","EOA");
        dlg.setVisible(true);
    }
    
    private void cadastroSubEmpenho(){
        // The new screen receives principal's callback, not preenchergrid, so closing it does not
        // reload this annulment grid.
        SubEmpenhoResto pan = new SubEmpenhoResto(acesso, principal.callback ,principal);
        principal.sobreporPanel(pan, "SUB-EMPENHO ORÇAMENTÁRIO");
    }
    
    private void cadastroEmpenhoResto(){
        // Replaces the current panel with the empenho screen under the given title, in the same
        // way as cadastroSubEmpenho.
        EmpenhoResto pan = new EmpenhoResto(acesso, principal.callback ,principal);
        principal.sobreporPanel(pan, "EMPENHOS DE RESTOS A PAGAR");
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel9 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        labImprimir2 = new componente.EddyLinkLabel();
        eddyMenuLabel1 = new componente.EddyMenuLabel();
        eddyMenuLabel2 = new componente.EddyMenuLabel();

        // A white background, which the print link also sets so the two blend.
        setBackground(new java.awt.Color(255, 255, 255));
        setFont(new java.awt.Font("SansSerif", 0, 11));
        jLabel6.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel6.setText("Opções");

        // The header panel holds only the "Opções" label, with a trailing gap of 188 that can
        // stretch.
        org.jdesktop.layout.GroupLayout jPanel9Layout = new org.jdesktop.layout.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
                jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel6)
                .addContainerGap(188, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
                jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        labImprimir2.setBackground(new java.awt.Color(255, 255, 255));
        // The icon is loaded from the classpath, so /img/imprimir_16.png must be packaged with the
        // classes.
        labImprimir2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_16.png")));
        labImprimir2.setText("Imprimir Anulação Sub-empenho");
        labImprimir2.setFont(new java.awt.Font("SansSerif", 0, 11));
        labImprimir2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labImprimir2MouseClicked(evt);
            }
        });

        eddyMenuLabel1.setBorder(null);
        eddyMenuLabel1.setText("Empenhos de Restos a Pagar");
        eddyMenuLabel1.setFont(new java.awt.Font("SansSerif", 0, 11));
        eddyMenuLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyMenuLabel1MouseClicked(evt);
            }
        });

        eddyMenuLabel2.setBorder(null);
        eddyMenuLabel2.setText("Sub-Empenho de Restos a Pagar");
        eddyMenuLabel2.setFont(new java.awt.Font("SansSerif", 0, 11));
        eddyMenuLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyMenuLabel2MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The header spans the full width, the print link is indented 12 px with a preferred width
        // of 208, and both menu labels stretch between container gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel9, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(12, 12, 12)
                .add(labImprimir2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE))
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(eddyMenuLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(eddyMenuLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Top to bottom: the two 23 px menu labels with no gap between them, an 18 px gap, the
        // header, an unrelated-style gap, the print link and 76 px of space below.
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(eddyMenuLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(eddyMenuLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(labImprimir2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(76, 76, 76))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void labImprimir2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labImprimir2MouseClicked
        //gera documento de anulacao
       DlgEmissaoSubRestoAnula  dlg = new DlgEmissaoSubRestoAnula (acesso,0);
        dlg.setVisible(true);
    }//GEN-LAST:event_labImprimir2MouseClicked

    private void eddyMenuLabel1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyMenuLabel1MouseClicked
        // Opens the leftover-payable empenho screen in place of the current panel.
        cadastroEmpenhoResto();
}//GEN-LAST:event_eddyMenuLabel1MouseClicked

    private void eddyMenuLabel2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyMenuLabel2MouseClicked
        // Opens the sub-empenho screen in place of the current panel.
        cadastroSubEmpenho();
    }//GEN-LAST:event_eddyMenuLabel2MouseClicked
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private componente.EddyMenuLabel eddyMenuLabel1;
    private componente.EddyMenuLabel eddyMenuLabel2;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel9;
    private componente.EddyLinkLabel labImprimir2;
    // End of variables declaration//GEN-END:variables
    
}
