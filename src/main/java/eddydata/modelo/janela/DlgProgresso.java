/*
 * A dialog with a message label above a progress bar. The dialog is modeless, so whoever opens it
 * keeps running its own work and pushes values in through setProgress. That method paints
 * synchronously, so the bar moves even while that work keeps the event thread from handling
 * ordinary repaint requests.
 */
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Janela de progresso não modal: quem a abre continua trabalhando e vai chamando setProgress,
 * que redesenha a barra na hora.
 */
public class DlgProgresso extends JDialog {

    private final JProgressBar barra = new JProgressBar();
    private final JLabel label = new JLabel(" ");

    public DlgProgresso(Window owner) {
        // Range 0 to 100, so progress values work directly as percentages.
        this(owner, 0, 100);
    }

    public DlgProgresso(Window owner, int minimo, int maximo) {
        super(owner, ModalityType.MODELESS);
        setTitle("Aguarde...");
        barra.setMinimum(minimo);
        barra.setMaximum(maximo);
        // The painted text is the percentage of the value within minimum..maximum; for example,
        // value 30 in 0..120 shows 25%.
        barra.setStringPainted(true);
        JPanel painel = new JPanel(new BorderLayout(5, 5));
        painel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        painel.add(label, BorderLayout.NORTH);
        painel.add(barra, BorderLayout.CENTER);
        setContentPane(painel);
        setSize(420, 110);
        setLocationRelativeTo(owner);
    }

    public JLabel getLabel() {
        return label;
    }

    public void setMinProgress(int minimo) {
        barra.setMinimum(minimo);
    }

    public void setMaxProgress(int maximo) {
        barra.setMaximum(maximo);
    }

    public int getMaxProgress() {
        return barra.getMaximum();
    }

    public int getProgress() {
        return barra.getValue();
    }

    public void setProgress(int valor) {
        // JProgressBar clamps out-of-range values. With a maximum of 10, setProgress(15) stores 10
        // and shows 100%.
        barra.setValue(valor);
        // The forced paint is skipped while the dialog is hidden. The label is painted as well, so
        // a text change made before this call shows up now.
        if (isShowing()) {
            barra.paintImmediately(0, 0, barra.getWidth(), barra.getHeight());
            label.paintImmediately(0, 0, label.getWidth(), label.getHeight());
        }
    }

    public void setIndeterminado(boolean indeterminado) {
        barra.setIndeterminate(indeterminado);
        // An indeterminate bar has no meaningful percentage, so its text is hidden. Turning
        // indeterminate mode off restores the text.
        barra.setStringPainted(!indeterminado);
    }
}
