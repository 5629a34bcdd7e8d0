package componente;

import java.awt.Cursor;

import javax.swing.JLabel;

/** Rótulo de item de menu lateral, clicável (a ação vem do MouseListener de quem o usa). */
public class EddyMenuLabel extends JLabel {

    public EddyMenuLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
