/*
 * Asks for a patrimony number and hands it back through the static field
 * LiquidacaoEstoque.id_patrimonio, which the caller reads once the dialog is gone. The OK button
 * and Enter in the text field both go through confirmar; Cancel stores an empty string and closes.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Pede, na liquidação do estoque, o número do patrimônio do bem do empenho e o deixa em
 * LiquidacaoEstoque.id_patrimonio (vazio se cancelado).
 */
public class DlgPatrimonio extends HotkeyDialog {

    final JTextField txtPatrimonio = new JTextField(12);

    public DlgPatrimonio(Acesso acesso, String id_empenho) {
        setTitle("Patrimônio");
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
        getContentPane().add(new JLabel("Empenho " + Util.extrairStr(id_empenho) + " - Nº do patrimônio:"));
        getContentPane().add(txtPatrimonio);
        JButton btnOk = new JButton("OK");
        JButton btnCancelar = new JButton("Cancelar");
        getContentPane().add(btnOk);
        getContentPane().add(btnCancelar);
        ActionListener ok = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        };
        btnOk.addActionListener(ok);
        // Enter in the field does the same as OK.
        txtPatrimonio.addActionListener(ok);
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The empty string marks a cancellation for whoever reads the shared field.
                LiquidacaoEstoque.id_patrimonio = "";
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    /** Guarda o número digitado; sem número avisa e continua aberto. */
    void confirmar() {
        if (txtPatrimonio.getText().trim().length() == 0) {
            Util.mensagemAlerta("Digite o número do patrimônio!");
            return;
        }
        // Stored trimmed, the same value the blank check tested.
        LiquidacaoEstoque.id_patrimonio = txtPatrimonio.getText().trim();
        dispose();
    }
}
