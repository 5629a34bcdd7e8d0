package componente;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** Rótulo clicável no estilo de um link (a ação vem do MouseListener de quem o usa). */
public class EddyLinkLabel extends JLabel {

    public EddyLinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /** Link dos menus laterais: o texto, o ícone /img/ICONE.png (se houver), fonte Dialog 11 e a ação do clique. */
    public EddyLinkLabel(String texto, String icone, final Runnable acao) {
        this();
        if (icone != null) {
            setIcon(new ImageIcon(EddyLinkLabel.class.getResource("/img/" + icone + ".png")));
        }
        setText(texto);
        setFont(new Font("Dialog", Font.PLAIN, 11));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                acao.run();
            }
        });
    }
}
