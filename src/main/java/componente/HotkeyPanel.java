/*
 * Provides a panel whose F3 to F12 keys each call one empty overridable hook while focus is on the
 * panel or inside it. The static instalarTeclas and the Teclas callback are shared with
 * HotkeyDialog, which binds the same keys on its root pane. Here evento maps the key number to the
 * matching eventoFn.
 */
package componente;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Painel cujas teclas F3 a F12 chamam os ganchos eventoF3 ... eventoF12 (vazios aqui), enquanto o
 * foco estiver dentro dele.
 */
public class HotkeyPanel extends JPanel {

    public HotkeyPanel() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys fire only while the focused component
        // is this panel or one of its descendants.
        instalarTeclas(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new Teclas() {
            public void tecla(int f) {
                evento(f);
            }
        });
    }

    /** Recebe o número da tecla de função pressionada (3 a 12). */
    interface Teclas {

        void tecla(int f);
    }

    /** Liga F3 a F12 do componente ao alvo. */
    static void instalarTeclas(JComponent c, int condicao, final Teclas alvo) {
        for (int f = 3; f <= 12; f++) {
            // A final copy per iteration gives each action its own key number.
            final int tecla = f;
            // VK_F1 to VK_F12 are consecutive key codes, so VK_F1 + f - 1 is the code of Ff (f = 3
            // gives VK_F3). The name hotkeyFf links the input map entry to the action stored next.
            c.getInputMap(condicao).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + f - 1, 0), "hotkeyF" + f);
            c.getActionMap().put("hotkeyF" + f, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    alvo.tecla(tecla);
                }
            });
        }
    }

    private void evento(int f) {
        // Numbers other than 3 to 11 reach eventoF12.
        switch (f) {
            case 3: eventoF3(); break;
            case 4: eventoF4(); break;
            case 5: eventoF5(); break;
            case 6: eventoF6(); break;
            case 7: eventoF7(); break;
            case 8: eventoF8(); break;
            case 9: eventoF9(); break;
            case 10: eventoF10(); break;
            case 11: eventoF11(); break;
            default: eventoF12();
        }
    }

    protected void eventoF3() {
    }

    protected void eventoF4() {
    }

    protected void eventoF5() {
    }

    protected void eventoF6() {
    }

    protected void eventoF7() {
    }

    protected void eventoF8() {
    }

    protected void eventoF9() {
    }

    protected void eventoF10() {
    }

    protected void eventoF11() {
    }

    protected void eventoF12() {
    }
}
