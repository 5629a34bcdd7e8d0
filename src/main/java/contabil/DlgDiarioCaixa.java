/*
 * Modal dialog with a period, defaulting to the working month, and a "Modelo 2" checkbox. F6
 * validates both dates and builds a fragment from them. That fragment goes to RptDiarioCaixa2 when
 * the box is checked, otherwise to RptDiarioCaixa. F12 closes.
 */
package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import relatorio.tesouraria.RptDiarioCaixa;
import relatorio.tesouraria.RptDiarioCaixa2;

/**
 * Diário de caixa: os boletins diários dos caixas do período (pelo modelo 1 ou pelo modelo 2).
 */
public class DlgDiarioCaixa extends HotkeyDialog {

    private final Acesso acesso;
    private final EddyFormattedTextField txtData1 = data();
    private final EddyFormattedTextField txtData2 = data();
    private final JCheckBox chkModelo2 = new JCheckBox("Modelo 2");

    public DlgDiarioCaixa(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Diário de caixa");
        // Clamps a working month below 1 to January, so the default period is never built for
        // month 0.
        int mes = Math.max(1, (int) Global.Competencia.mes);
        // strZero pads to two digits, e.g. 3 becomes "03", which the ##/##/#### mask needs.
        txtData1.setText("01/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
        txtData2.setText(Funcao.getUltimoDiaMes(Global.exercicio, mes) + "/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Período de"));
        corpo.add(txtData1);
        corpo.add(new JLabel("a"));
        corpo.add(txtData2);
        corpo.add(chkModelo2);
        montar("DIÁRIO DE CAIXA", corpo, "F6 - Imprimir", "F12 - Fechar");
        centralizar();
    }

    /**
     * Static because the field initializers call it before the constructor body runs.
     */
    private static EddyFormattedTextField data() {
        EddyFormattedTextField t = new EddyFormattedTextField();
        t.setMask("##/##/####");
        t.setColumns(10);
        return t;
    }

    @Override
    protected void eventoF6() {
        // Both dates are checked before conversion, so parseSqlDate below only sees text that
        // Util.isDate accepted.
        if (!Util.isDate(txtData1.getText(), acesso.getSgbd()) || !Util.isDate(txtData2.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Digite um período válido!");
            return;
        }
        // The fragment holds just the two converted dates joined by "and", with no column name or
        // BETWEEN.
        String where = Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
        String data = txtData1.getText() + " a " + txtData2.getText();
        if (chkModelo2.isSelected()) {
            new RptDiarioCaixa2(this, acesso, where, true, data).exibirRelatorio();
        } else {
            new RptDiarioCaixa(this, acesso, where, true, data).exibirRelatorio();
        }
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
