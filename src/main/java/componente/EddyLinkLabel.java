package componente;

import java.awt.Cursor;

import javax.swing.JLabel;

/** Rótulo clicável no estilo de um link (a ação vem do MouseListener de quem o usa). */
public class EddyLinkLabel extends JLabel {

    public EddyLinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
