/*
 * Side panel of the liquidation form. It has three read-only balance fields, which the form fills
 * through public fields, and a link that prints the liquidation note. The form supplies the record
 * through Callback; only the first element, the id, is used here, and an id of zero or less means
 * the record is not saved yet. fechar detaches the panel from whatever container holds it.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import contabil.empenho.DlgEmissaoEmpenho;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import relatorio.RptEmissaoEmpenho;

/**
 * Saldos do empenho no formulário de liquidação (empenhado, liquidado e saldo) e o link que
 * imprime a liquidação gravada; o callback dá {id_liquidacao, exercício, data, vencimento, órgão}.
 */
public class LiquidacaoCadMnu extends JPanel {

    /**
     * Called when the link is clicked, so the id reflects the record at print time, not when the
     * panel was built.
     */
    public abstract static class Callback {

        public abstract String[] acao();
    }

    /**
     * Public so the form can write the empenhado, liquidated and balance amounts; campo makes each
     * field read-only and right-aligned.
     */
    public JTextField txtVlEmp = campo();
    public JTextField txtVlLiquidacao = campo();
    public JTextField txtSaldo = campo();
    private final Acesso acesso;
    private final Callback callback;

    public LiquidacaoCadMnu(Acesso acesso, boolean insercao, int id_liquidacao, Callback callback) {
        super(new GridLayout(0, 1));
        this.acesso = acesso;
        this.callback = callback;
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Saldos");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new JLabel("Empenhado"));
        add(txtVlEmp);
        add(new JLabel("Liquidado"));
        add(txtVlLiquidacao);
        add(new JLabel("Saldo"));
        add(txtSaldo);
        EddyLinkLabel labImprimir = new EddyLinkLabel();
        labImprimir.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_16.png")));
        labImprimir.setText("Imprimir Liquidação");
        labImprimir.setFont(new Font("Dialog", 0, 11));
        labImprimir.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                imprimir();
            }
        });
        add(labImprimir);
    }

    private static JTextField campo() {
        JTextField c = new JTextField(12);
        c.setEditable(false);
        c.setHorizontalAlignment(JTextField.RIGHT);
        return c;
    }

    /** Nota da liquidação gravada; antes de gravar não há o que imprimir. */
    private void imprimir() {
        String[] liquidacao = callback.acao();
        // extrairInteiro turns the string id into a number; an unsaved record gives zero or less
        // and stops here.
        if (Util.extrairInteiro(liquidacao[0]) <= 0) {
            Util.mensagemAlerta("Salve a liquidação antes de imprimi-la.");
            return;
        }
        new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, true, DlgEmissaoEmpenho.sql_emissao_liquidacao
                + "where ID_LIQUIDACAO = " + Util.extrairInteiro(liquidacao[0]), "NOTA DE LIQUIDAÇÃO", "", "").exibirRelatorio();
    }

    public void fechar() {
        // No parent means nothing to detach; otherwise revalidate and repaint make the container
        // lay out and draw again without this panel.
        if (getParent() != null) {
            java.awt.Container pai = getParent();
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
    }
}
