/*
 * Modal dialog in which the user shortens a payment document that does not fit its field. It opens
 * with the given text, and OK stores the edited text only when, after whitespace is normalized, it
 * has 1 to 60 characters, then closes. Since the dialog is modal, the caller reads getDocumento
 * once it is no longer shown. If the window was closed without a valid OK, the caller gets the
 * original text back.
 */
package contabil.cheque;

import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Documento do pagamento de um lote de cheques: a lista dos números passa do tamanho do campo e
 * o usuário a resume (por exemplo "CH 1001 A 1040").
 */
public class DlgDocumentoLote extends JDialog {

    /** Tamanho do documento do pagamento (CONTABIL_PAGAMENTO.DOCUMENTO). */
    private static final int TAMANHO = 60;
    private final JTextArea txtDocumento = new JTextArea(4, 40);
    private String documento;

    public DlgDocumentoLote(Dialog owner, String documento) {
        super(owner, "Documento do pagamento", true);
        this.documento = documento;
        txtDocumento.setText(documento);
        txtDocumento.setLineWrap(true);
        JLabel rotulo = new JLabel("Os números dos cheques passam de " + TAMANHO + " caracteres; resuma o documento:");
        rotulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btnOk);
        getContentPane().add(rotulo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(txtDocumento), BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void confirmar() {
        // Trims and turns every run of spaces or line breaks into one space, so " CH 1001\n  A
        // 1040 " becomes "CH 1001 A 1040" and the length check measures the text as it will be
        // stored.
        String texto = txtDocumento.getText().trim().replaceAll("\\s+", " ");
        // An empty or too long text keeps the dialog open with a warning; exactly 60 characters is
        // accepted.
        if (texto.length() == 0 || texto.length() > TAMANHO) {
            Util.mensagemAlerta("O documento deve ter de 1 a " + TAMANHO + " caracteres!");
            return;
        }
        documento = texto;
        dispose();
    }

    public String getDocumento() {
        return documento;
    }
}
