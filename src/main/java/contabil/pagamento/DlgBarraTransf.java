package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyDialog;
import componente.Util;

import contabil.transf.TransferenciaBancariaCad;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Lê o código de barras da autorização de transferência impressa (os dígitos são o número da
 * autorização), passa o número ao formulário da transferência e chama o callback, que copia a
 * autorização para o formulário.
 */
public class DlgBarraTransf extends HotkeyDialog {

    private final TransferenciaBancariaCad cad;
    private Callback callback;
    private final JTextField txtBarra = new JTextField(25);

    public DlgBarraTransf(Acesso acesso, TransferenciaBancariaCad cad, Callback callback) {
        super(null, true);
        this.cad = cad;
        this.callback = callback;
        setTitle("Código de barras");
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Autorização:"));
        corpo.add(txtBarra);
        txtBarra.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ler();
            }
        });
        montar(null, corpo, "F12 - Fechar");
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** O código lido (Enter do leitor) vira o número da autorização. */
    private void ler() {
        String digitos = txtBarra.getText().replaceAll("\\D", "");
        if (digitos.length() == 0) {
            Util.mensagemAlerta("Código de barras inválido!");
            return;
        }
        cad.setIdAutoriza(Integer.parseInt(digitos.length() > 9 ? digitos.substring(digitos.length() - 9) : digitos));
        if (callback != null) {
            callback.acao();
        }
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
