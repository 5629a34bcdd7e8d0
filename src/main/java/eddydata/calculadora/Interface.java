/*
 * Calculator dialog for the four operations, with a comma as the decimal mark. Each button passes
 * its label to tecla. For digits and the comma, tecla edits the display. For an operator, it folds
 * the shown number into acumulado using the pending operacao, then stores the new operator.
 * novoNumero tells the next digit whether to start a fresh number.
 */
package eddydata.calculadora;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Calculadora das quatro operações (vírgula decimal), sem janela dona. */
public class Interface extends JDialog {

    final JTextField txtVisor = new JTextField("0");
    private BigDecimal acumulado = BigDecimal.ZERO;
    /**
     * Pending operator. "=" means none, so the next operator key just loads the shown value.
     */
    private String operacao = "=";
    private boolean novoNumero = true;

    public Interface() {
        setTitle("Calculadora");
        txtVisor.setEditable(false);
        txtVisor.setHorizontalAlignment(SwingConstants.RIGHT);
        txtVisor.setFont(new Font("SansSerif", Font.BOLD, 18));
        JPanel pnlTeclas = new JPanel(new GridLayout(5, 4, 3, 3));
        for (String t : new String[]{"7", "8", "9", "/", "4", "5", "6", "*", "1", "2", "3", "-", "0", ",", "=", "+", "C"}) {
            final JButton b = new JButton(t);
            b.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    tecla(b.getText());
                }
            });
            pnlTeclas.add(b);
        }
        getContentPane().add(txtVisor, BorderLayout.NORTH);
        getContentPane().add(pnlTeclas, BorderLayout.CENTER);
        pack();
    }

    /** Um dígito, a vírgula, uma operação, "=" ou "C". */
    void tecla(String t) {
        if (t.equals("C")) {
            acumulado = BigDecimal.ZERO;
            operacao = "=";
            novoNumero = true;
            txtVisor.setText("0");
        } else if (Character.isDigit(t.charAt(0)) || t.equals(",")) {
            // For example, display "0" with key "5" gives "5", and with "," gives "0,". A second
            // comma in one number is ignored.
            String visor = novoNumero ? "0" : txtVisor.getText();
            if (!t.equals(",") || !visor.contains(",")) {
                txtVisor.setText(visor.equals("0") && !t.equals(",") ? t : visor + t);
            }
            novoNumero = false;
        } else {
            BigDecimal valor = new BigDecimal(txtVisor.getText().replace(',', '.'));
            // Pressing two operators in a row only swaps the pending one. Trace 7 + 3 =: "+" loads
            // 7, then "=" adds 3 and shows "10".
            if (!novoNumero || operacao.equals("=")) {
                if (operacao.equals("+")) {
                    acumulado = acumulado.add(valor);
                } else if (operacao.equals("-")) {
                    acumulado = acumulado.subtract(valor);
                } else if (operacao.equals("*")) {
                    acumulado = acumulado.multiply(valor);
                } else if (operacao.equals("/")) {
                    // Ten decimals, rounded half up: 1 / 3 shows 0,3333333333. Dividing by zero
                    // gives 0.
                    acumulado = valor.signum() == 0 ? BigDecimal.ZERO : acumulado.divide(valor, 10, RoundingMode.HALF_UP);
                } else {
                    acumulado = valor;
                }
            }
            operacao = t;
            novoNumero = true;
            // For example, 10 / 4 = 2.5000000000 is shown as "2,5".
            txtVisor.setText(acumulado.stripTrailingZeros().toPlainString().replace('.', ','));
        }
    }
}
