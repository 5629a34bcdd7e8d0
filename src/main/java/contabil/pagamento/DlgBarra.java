package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Leitura do código de barras de um empenho na ordem de pagamento. O código tem 14 dígitos: a
 * espécie (0 orçamentário, 1 extra, 2 resto, a posição no combo da OP), o exercício (4), o número
 * do empenho (6) e o sub-empenho (3); eles vão para a linha em edição da OP e o callback busca e
 * grava o item. F5 ou fechar a janela desiste.
 */
public class DlgBarra extends HotkeyDialog {

    private final OrdemPagtoCad cad;
    private Callback callback;
    private final JTextField txtCodigo = new JTextField(20);

    public DlgBarra(Acesso acesso, OrdemPagtoCad cad, int posicaoEdicao, Callback callback) {
        super(Global.principal, true);
        this.cad = cad;
        this.callback = callback;
        setTitle("Código de barras - Empenho");
        JPanel pnl = new JPanel(new BorderLayout(5, 5));
        pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnl.add(new JLabel("Passe o leitor no código de barras do empenho (F5 - Cancelar):"), BorderLayout.NORTH);
        pnl.add(txtCodigo, BorderLayout.CENTER);
        setContentPane(pnl);
        txtCodigo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ler();
            }
        });
        pack();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void ler() {
        String d = txtCodigo.getText().replaceAll("[^0-9]", "");
        if (d.length() != 14 || d.charAt(0) > '2') {
            Util.mensagemAlerta("Código de barras inválido!");
            txtCodigo.setText("");
            return;
        }
        cad.setTipoEmpenho(d.charAt(0) - '0');
        cad.setIdExercicio(Integer.parseInt(d.substring(1, 5)));
        cad.setIdEmpenho(Integer.parseInt(d.substring(5, 11)));
        cad.setIdSubEmpenho(Integer.parseInt(d.substring(11, 14)));
        if (callback != null) {
            callback.acao();
        }
    }

    @Override
    protected void eventoF5() {
        dispose();
    }
}
