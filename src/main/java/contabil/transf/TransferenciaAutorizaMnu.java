/*
 * A side panel of shortcut links for transfer authorizations, with a heading and three clickable
 * labels that each open a dialog. The print link asks the Callback given at construction for the
 * current transfer id and passes it as text to the authorization report dialog. The two
 * file-export links open dialogs owned by the panel's top-level window, each sharing the same
 * Acesso. The layout is built first and the fields are set afterwards; this is fine because the
 * click handlers read those fields only when a click happens.
 */
package contabil.transf;

import componente.Acesso;
import componente.EddyLinkLabel;

import contabil.pagamento.obn601.bb.DlgObn601OpBb;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.tesouraria.DlgAutorizacaoTransfere;

public class TransferenciaAutorizaMnu extends JPanel 
{
    
    private Acesso acesso;
    private int tipo;
    private JLabel jLabel6;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private EddyLinkLabel labCotacao1;
    private EddyLinkLabel labCotacao3;
    private EddyLinkLabel labCotacao5;
    private Callback callback;
    
    public TransferenciaAutorizaMnu(Acesso aAcesso, int aTipo, Callback aCallback) 
    {
        initComponents();
        acesso = aAcesso;
        tipo = aTipo;
        callback = aCallback;
    }
    
    /**
     * Builds two background strips, the "Atalhos" heading and three link labels stacked
     * vertically, and routes each label's mouse click to its own handler method.
     */
    private void initComponents() 
    {//GEN-BEGIN:initComponents
        jPanel8 = new JPanel();
        jPanel9 = new JPanel();
        jLabel6 = new JLabel();
        labCotacao1 = new EddyLinkLabel();
        labCotacao3 = new EddyLinkLabel();
        labCotacao5 = new EddyLinkLabel();

        // jPanel8 holds no children and serves as a coloured block at the bottom; its horizontal
        // group has a minimum of 0 and a preferred width of 38, and it can stretch to
        // Short.MAX_VALUE.
        jPanel8.setBackground(new Color(230, 225, 216));
        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 38, Short.MAX_VALUE)
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jPanel9.setBackground(new Color(230, 225, 216));
        jLabel6.setFont(new Font("Dialog", 1, 11));
        jLabel6.setText("Atalhos");
        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        // The trailing container gap of preferred 137 after the heading lets the strip widen, and
        // the label can grow vertically from a preferred height of 25.
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel6)
                .addContainerGap(137, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel6, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        labCotacao1.setIcon(new ImageIcon(getClass().getResource("/img/listagem_16.png")));
        labCotacao1.setText("Imprimir Transfer\u00eancia");
        labCotacao1.setFont(new Font("Dialog", 0, 9));
        labCotacao1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                labCotacao1MouseClicked(evt);
            }
        });

        labCotacao3.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png")));
        labCotacao3.setText("Arquivo OP - FEBRABAN");
        labCotacao3.setFont(new Font("Dialog", 0, 9));
        labCotacao3.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                labCotacao3MouseClicked(evt);
            }
        });

        labCotacao5.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png")));
        labCotacao5.setText("Arquivo OBN 601 (BB)");
        labCotacao5.setFont(new Font("Dialog", 0, 9));
        labCotacao5.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                labCotacao5MouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, jPanel8 starts after a fixed 141 px gap, jPanel9 spans the full width, the
        // print link stretches from a preferred 159 px between container gaps, and the two export
        // links keep their preferred width, aligned left.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(141, 141, 141)
                .add(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(labCotacao1, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labCotacao3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labCotacao5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the heading comes first, then the three links separated by related gaps,
        // then a stretchable gap of at least 42 px, then jPanel8, and finally a fixed 55 px at the
        // bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labCotacao5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 42, Short.MAX_VALUE)
                .add(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(55, 55, 55))
        );
    }//GEN-END:initComponents
    
    /**
     * Whatever int the callback returns, including a negative one, is converted with
     * String.valueOf (for example 57 becomes "57") and passed to the report dialog; callback must
     * not be null when this runs.
     */
    private void labCotacao1MouseClicked(MouseEvent evt) 
    {//GEN-FIRST:event_labCotacao1MouseClicked
        int id_transf = callback.acao();
        DlgAutorizacaoTransfere dlg = new DlgAutorizacaoTransfere(acesso, String.valueOf(id_transf));
        dlg.setVisible(true);        
    }//GEN-LAST:event_labCotacao1MouseClicked

    private void labCotacao3MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labCotacao3MouseClicked
        // The cast needs the top-level ancestor to be a Window; if the panel has no ancestor,
        // getTopLevelAncestor returns null and the dialog gets a null owner.
        DlgFebrabanTransferenciaAut dlg = new DlgFebrabanTransferenciaAut((Window) getTopLevelAncestor(), acesso);
        dlg.setVisible(true);
    }//GEN-LAST:event_labCotacao3MouseClicked

    private void labCotacao5MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labCotacao5MouseClicked
        // The title and the number caption are set before setVisible so that they are already in
        // place when the dialog appears.
        DlgObn601OpBb dlg = new DlgObn601OpBb((Window) getTopLevelAncestor(), acesso, 3);
        dlg.setLabTitulo("Autoriza\u00e7\u00e3o de transfer\u00eancias - OBN601(BB)");
        dlg.setLbNumero("Aut. Tranf. n\u00b0:");
        dlg.setVisible(true);
    }//GEN-LAST:event_labCotacao5MouseClicked
    
    /**
     * Lets the hosting screen supply the id of the transfer to print without this panel knowing
     * how that selection is made.
     */
    public static abstract class Callback 
    {
        public abstract int acao();
    }
    
}
