/*
 * Side menu for the extra-orçamentário parcels (type "SEE"), with links that open the emission
 * dialog and that mark emitted parcels as printed.
 */
package contabil.empenho;

import componente.Acesso;
import componente.EddyLinkLabel;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Menu lateral dos sub-empenhos extra-orçamentários (parcelas): emitir as parcelas e marcá-las
 * como impressas.
 */
public class SubEmpenhoExtraMnu extends JPanel {

    /**
     * acesso and subempenho are final because the link actions use them.
     */
    public SubEmpenhoExtraMnu(final Acesso acesso, final SubEmpenhoExtra subempenho) {
        super(new GridLayout(0, 1, 0, 4));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new EddyLinkLabel("Emitir Parcelas", "imprimir_16", new Runnable() {
            public void run() {
                new DlgEmissaoEmpenho(acesso, "SEE").setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Atualizar para impresso", "registrar_16", new Runnable() {
            public void run() {
                DlgEmissaoEmpenho.marcarImpresso(acesso, "SEE");
                // Refills the parcel grid so it shows the result of marcarImpresso.
                subempenho.preencherGrid();
            }
        }));
    }
}
