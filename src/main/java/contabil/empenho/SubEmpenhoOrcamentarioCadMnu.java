/*
 * Read-only panel of four balances for the sub-empenho form. The owning form writes the public
 * fields, can hide the liquidated pair with setLiquidadoVisivel, and detaches the panel with
 * fechar.
 */
package contabil.empenho;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Saldos do empenho no formulário de sub-empenho: empenhado, sub-empenhado, liquidado (que os
 * restos escondem) e disponível.
 */
public class SubEmpenhoOrcamentarioCadMnu extends JPanel {

    /**
     * Public so the owning form can write the amounts; campo makes each field read-only and
     * right-aligned.
     */
    public JTextField txtEmpenhada = campo();
    public JTextField txtSubEmpenho = campo();
    public JTextField txtLiquidado = campo();
    public JTextField txtDisponivel = campo();
    private final JLabel labLiquidado = new JLabel("Liquidado");

    public SubEmpenhoOrcamentarioCadMnu() {
        // One column with as many rows as there are components, so the add order below is the
        // order on screen.
        super(new GridLayout(0, 1));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Saldos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new JLabel("Empenhado"));
        add(txtEmpenhada);
        add(new JLabel("Sub-empenhado"));
        add(txtSubEmpenho);
        add(labLiquidado);
        add(txtLiquidado);
        add(new JLabel("Disponível"));
        add(txtDisponivel);
    }

    private static JTextField campo() {
        JTextField c = new JTextField(12);
        c.setEditable(false);
        c.setHorizontalAlignment(JTextField.RIGHT);
        return c;
    }

    /**
     * Hides or shows the label and its field together, so a caption is never left without its
     * value.
     */
    public void setLiquidadoVisivel(boolean visivel) {
        labLiquidado.setVisible(visivel);
        txtLiquidado.setVisible(visivel);
    }

    /** Tira o painel de onde foi posto. */
    public void fechar() {
        // With no parent there is nothing to detach; otherwise revalidate and repaint make the
        // former container lay out and draw again without this panel.
        if (getParent() != null) {
            java.awt.Container pai = getParent();
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
    }
}
