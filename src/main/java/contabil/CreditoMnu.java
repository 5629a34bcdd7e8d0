/*
 * Builds a white side panel with a bold "Opções" heading and one link that opens a modal
 * law-registration dialog. When that LeiCad reports a new record, the number it passes is
 * forwarded to the CreditoCad given through setCreditoCad, if there is one. Until that setter is
 * called, a new law is selected nowhere. LeiCad's plain callback disposes of the dialog, which
 * ends the modal wait.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Menu lateral dos créditos adicionais: "Cadastrar lei" abre o LeiCad; a lei nova fica
 * selecionada no decreto aberto, quando há um.
 */
public class CreditoMnu extends JPanel {

    private final Acesso acesso;
    /**
     * May stay null. The callback in cadastrarLei checks it when it fires rather than when the
     * dialog opens, so the menu also works with no credit form open.
     */
    private CreditoCad creditoCad;

    public CreditoMnu(Acesso acesso) {
        this.acesso = acesso;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        EddyLinkLabel labLei = new EddyLinkLabel();
        labLei.setText("Cadastrar lei");
        labLei.setFont(new Font("SansSerif", Font.PLAIN, 11));
        labLei.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                cadastrarLei();
            }
        });
        add(labLei);
    }

    public void setCreditoCad(CreditoCad creditoCad) {
        this.creditoCad = creditoCad;
    }

    void cadastrarLei() {
        // The owner is the window that holds this panel. Because the dialog is modal, setVisible
        // at the end blocks until dlg.dispose() runs.
        final JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(this), "Cadastro de Leis");
        dlg.setModal(true);
        LeiCad cad = new LeiCad(acesso, null, new String[]{"ID_LEI", "ID_EXERCICIO", "ID_ORGAO"});
        cad.setCallbackNovoRegistro(new LeiCad.Callback() {
            public void acao(String numero) {
                if (creditoCad != null) {
                    creditoCad.selecionarLei(numero);
                }
            }
        });
        // Disposing here is what returns control from the setVisible call below.
        cad.setCallback(new Callback() {
            public void acao() {
                dlg.dispose();
            }
        });
        dlg.setContentPane(cad);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }
}
