/*
 * Side panel of three read-only value fields under a "Valores" title strip. The payment screens
 * write directly into its public text fields and add it to a menu container. fechar takes the
 * panel out of that container again. esconderConta hides the account balance row, and the
 * package-private liquidado label lets screens in this package rename that caption.
 */
package contabil.pagamento;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

/**
 * Painel lateral dos cadastros de pagamento e de anulação: saldo disponível da conta bancária,
 * valor liquidado e valor já pago do empenho selecionado. Os cadastros escrevem nos campos.
 */
public class PagtoOrcamentarioCadMnu extends javax.swing.JPanel {

    /**
     * Public so that the owning payment screen can write formatted values into the fields
     * directly.
     */
    public JTextField txtConta;
    public JTextField txtLiquidado;
    public JTextField txtPagto;
    private JLabel labConta;
    /**
     * Package-private so PagtoExtraCad can relabel it as the committed value.
     */
    JLabel labLiquidado;

    public PagtoOrcamentarioCadMnu() {
        initComponents();
    }

    /** A anulação não mostra o saldo da conta. */
    public void esconderConta() {
        labConta.setVisible(false);
        txtConta.setVisible(false);
    }

    /** Tira o painel do menu em que o cadastro o colocou. */
    public void fechar() {
        Container pai = getParent();
        // If the panel was never added to a container, closing does nothing. Otherwise the former
        // parent is laid out and repainted so no empty gap remains.
        if (pai != null) {
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
    }

    /**
     * Fields are read-only and not focusable, so tabbing skips them, and they show bold
     * right-aligned values.
     */
    private JTextField campo() {
        JTextField t = new JTextField();
        t.setEditable(false);
        t.setFocusable(false);
        t.setHorizontalAlignment(JTextField.RIGHT);
        t.setFont(new java.awt.Font("Dialog", 1, 11));
        return t;
    }

    private void initComponents() {
        javax.swing.JPanel pnlOpcoes = new javax.swing.JPanel();
        JLabel lblOpcoes = new JLabel("Valores");
        labConta = new JLabel("Saldo da conta");
        labLiquidado = new JLabel("Valor liquidado");
        JLabel labPagto = new JLabel("Valor pago");
        txtConta = campo();
        txtLiquidado = campo();
        txtPagto = campo();

        setBackground(new java.awt.Color(255, 255, 255));
        pnlOpcoes.setBackground(new java.awt.Color(230, 225, 216));
        lblOpcoes.setFont(new java.awt.Font("Dialog", 1, 11));
        pnlOpcoes.add(lblOpcoes);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlOpcoes, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(labConta).add(txtConta, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                                .add(labLiquidado).add(txtLiquidado, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                                .add(labPagto).add(txtPagto, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE))
                        .addContainerGap()));
        // Vertically: a 25-pixel title strip, then three caption-and-field pairs with 22-pixel
        // fields separated by 8-pixel gaps.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(pnlOpcoes, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .add(8).add(labConta).add(txtConta, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .add(8).add(labLiquidado).add(txtLiquidado, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .add(8).add(labPagto).add(txtPagto, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));
    }
}
