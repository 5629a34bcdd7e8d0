/*
 * Modal read-only viewer that loads a text resource from the classpath when it is built and shows
 * it in a wrapped, scrollable area titled with the running version. Each new dialog reads the
 * resource again.
 */
package contabil;

import componente.HotkeyDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Notas da versão (/notas_versao.txt). F5 fecha. */
public class DlgNotaVersao extends HotkeyDialog {

    final JTextArea txtNotas = new JTextArea();

    public DlgNotaVersao(Frame owner) {
        super(owner, true);
        setTitle("Notas da versão " + Global.versao.getVersao());
        txtNotas.setEditable(false);
        txtNotas.setLineWrap(true);
        txtNotas.setWrapStyleWord(true);
        // The text is set before the caret is reset, so the view opens at the top rather than
        // where setText leaves the caret.
        txtNotas.setText(lerNotas());
        txtNotas.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(txtNotas);
        // Fixes the scroll area's preferred size so pack() gives the same window size whatever the
        // length of the notes.
        scroll.setPreferredSize(new Dimension(520, 360));
        JButton btnFechar = new JButton("Fechar (F5)");
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnFechar);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Copies the resource into memory in 4096-byte chunks and decodes it as UTF-8. A missing
     * resource yields an empty string and a read failure yields the exception message, so the
     * dialog opens either way.
     */
    private static String lerNotas() {
        InputStream in = DlgNotaVersao.class.getResourceAsStream("/notas_versao.txt");
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Override
    protected void eventoF5() {
        dispose();
    }
}
