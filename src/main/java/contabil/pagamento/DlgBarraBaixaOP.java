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
 * Leitura do código de barras de uma ordem de pagamento na baixa: o leitor digita o número da
 * ordem e tecla Enter; o número vai para a baixa (setIdOrdem) e o callback faz a baixa. F5 ou
 * fechar a janela desiste e chama o callback de cancelamento.
 */
public class DlgBarraBaixaOP extends HotkeyDialog {

    private final BaixaOP baixa;
    private Callback callback;
    private final Callback cancelar;
    private final JTextField txtCodigo = new JTextField(20);

    public DlgBarraBaixaOP(Acesso acesso, BaixaOP baixa, int posicao, Callback callback, Callback cancelar) {
        super(Global.principal, true);
        this.baixa = baixa;
        this.callback = callback;
        this.cancelar = cancelar;
        setTitle("Código de barras - Ordem de Pagamento");
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                eventoF5();
            }
        });
        JPanel pnl = new JPanel(new BorderLayout(5, 5));
        pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnl.add(new JLabel("Passe o leitor no código de barras da OP (F5 - Cancelar):"), BorderLayout.NORTH);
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

    /** O número da ordem são os dígitos lidos; código sem dígitos é recusado. */
    private void ler() {
        String digitos = txtCodigo.getText().replaceAll("[^0-9]", "");
        if (digitos.length() == 0 || digitos.length() > 9) {
            Util.mensagemAlerta("Código de barras inválido!");
            txtCodigo.setText("");
            return;
        }
        baixa.setIdOrdem(Integer.parseInt(digitos));
        if (callback != null) {
            callback.acao();
        }
    }

    @Override
    protected void eventoF5() {
        dispose();
        if (cancelar != null) {
            cancelar.acao();
        }
    }
}
