/*
 * Builds the side menu for the extra-budgetary commitment screen as a one-column grid of link
 * labels. Two links switch the main frame to the sub-commitment screen or the annulment screen.
 * The option links open the emission dialog or the listing for code "EME", or mark "EME"
 * commitments as printed and then reload the commitment screen's grid. The constructor's arguments
 * are captured by the link actions and used only when a link is clicked.
 */
package contabil.empenho;

import componente.Acesso;
import componente.EddyLinkLabel;

import comum.modelo.FrmPrincipal;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Menu lateral dos empenhos extra-orçamentários: emitir e listar os empenhos, marcá-los como impressos e ir
 * aos sub-empenhos e às anulações extra-orçamentárias.
 */
public class EmpenhoExtraMnu extends JPanel {

    public EmpenhoExtraMnu(final Acesso acesso, final EmpenhoExtra empenho, final FrmPrincipal principal) {
        // Zero rows means the grid gets one row per added component, in a single column, with 4
        // pixels between rows.
        super(new GridLayout(0, 1, 0, 4));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new EddyLinkLabel("Sub-empenhos Extra-Orçamentários", null, new Runnable() {
            public void run() {
                // Unlike the annulment screen, SubEmpenhoExtra gets only the access and the main
                // frame's callback, not the frame itself.
                principal.sobreporPanel(new SubEmpenhoExtra(acesso, principal.callback), "Sub-empenho Extra-Orçamentário");
            }
        }));
        add(new EddyLinkLabel("Anulações Extra-Orçamentárias", null, new Runnable() {
            public void run() {
                // Each click builds a new annulment panel, which gets the main frame so its own
                // menu can switch back here.
                principal.sobreporPanel(new EmpenhoExtraAnula(acesso, principal.callback, principal),
                        "Anulação de Empenho/Sub-empenho Extra-Orçamentário");
            }
        }));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new EddyLinkLabel("Emitir Empenhos", "imprimir_16", new Runnable() {
            public void run() {
                // The dialog works on code "EME", the same TIPO_DESPESA that EmpenhoExtraCad
                // writes.
                new DlgEmissaoEmpenho(acesso, "EME").setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Listagem", "listagem_16", new Runnable() {
            public void run() {
                // The listing is opened for "EME" with 0 as its last argument.
                new DlgListaEmpenho(acesso, "EME", 0).setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Atualizar para impresso", "registrar_16", new Runnable() {
            public void run() {
                // Only "EME" is marked here, and the grid is refilled afterwards so it reads the
                // rows again after the update.
                DlgEmissaoEmpenho.marcarImpresso(acesso, "EME");
                empenho.preencherGrid();
            }
        }));
    }
}
