/*
 * Provides a Swing dialog whose F3 to F12 keys, and the optional buttons built by montar, all go
 * through evento to one empty overridable hook per key. The key bindings are installed on the root
 * pane with HotkeyPanel.instalarTeclas under WHEN_IN_FOCUSED_WINDOW, so they fire wherever focus
 * is inside the dialog. Subclasses override the eventoFn hooks they need and call montar to lay
 * out the title, the body and the button bar.
 */
package componente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Diálogo cujas teclas F3 a F12 chamam os ganchos eventoF3 ... eventoF12 (vazios aqui).
 */
public class HotkeyDialog extends JDialog {

    public HotkeyDialog() {
        super();
        instalarTeclas();
    }

    public HotkeyDialog(Window owner, boolean modal) {
        // false gives a modeless dialog; true uses the default modality type.
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        instalarTeclas();
    }

    private void instalarTeclas() {
        // Every constructor must run this, or the F keys do nothing in the dialog.
        HotkeyPanel.instalarTeclas(getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW, new HotkeyPanel.Teclas() {
            public void tecla(int f) {
                evento(f);
            }
        });
    }

    private void evento(int f) {
        // Any number outside 3 to 11 falls to eventoF12; the key bindings only send 3 to 12.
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

    /**
     * Monta o diálogo: o título (se houver) ao norte, o corpo ao centro e, ao sul, um botão por texto
     * "Fn - ..." que faz o mesmo que a tecla Fn; por fim ajusta o tamanho.
     */
    protected void montar(String titulo, JComponent corpo, String... botoes) {
        JPanel barra = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (String texto : botoes) {
            // Each text must be one leading character, the key number, then a space: "F5 - Salvar"
            // gives substring "5" and f = 5. A text with no space, or with no number in that spot,
            // throws.
            final int f = Integer.parseInt(texto.substring(1, texto.indexOf(' ')));
            JButton botao = new JButton(texto);
            botao.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The button and the key share evento, so overriding eventoFn covers both.
                    evento(f);
                }
            });
            barra.add(botao);
        }
        if (titulo != null) {
            // The two leading spaces keep the title off the left edge.
            getContentPane().add(new JLabel("  " + titulo), BorderLayout.NORTH);
        }
        getContentPane().add(corpo, BorderLayout.CENTER);
        getContentPane().add(barra, BorderLayout.SOUTH);
        // pack sizes the dialog to the current preferred sizes, so the body should already be
        // filled when montar runs.
        pack();
    }

    /** Centraliza o diálogo na tela. */
    public void centralizar() {
        setLocationRelativeTo(null);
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
