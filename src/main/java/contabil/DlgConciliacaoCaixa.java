/*
 * Modal dialog that picks a month and, on F6, runs RptConciliacaoCaixa over a query summing the
 * cash columns of CONTABIL_CAIXA. The query covers the working organ and exercise for that month.
 * The SQL is rebuilt on every key press from the current selection. F12 closes.
 */
package contabil;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import relatorio.tesouraria.RptConciliacaoCaixa;

/**
 * Caixa mensal: a conciliação do caixa do mês escolhido (totais dos dias de caixa do mês e os
 * saldos de caixa e bancos).
 */
public class DlgConciliacaoCaixa extends HotkeyDialog {

    private final Acesso acesso;
    private final JComboBox txtMes = new JComboBox();

    public DlgConciliacaoCaixa(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Caixa mensal");
        for (byte m = 1; m <= 12; m++) {
            txtMes.addItem(Util.getNomeMes(m));
        }
        // Math.max keeps the index at 0 (January) when the working month is 0, instead of the
        // invalid index -1.
        txtMes.setSelectedIndex(Math.max(0, Global.Competencia.mes - 1));
        JPanel corpo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        corpo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        corpo.add(new JLabel("Mês:"));
        corpo.add(txtMes);
        montar("CONCILIAÇÃO MENSAL DO CAIXA", corpo, "F6 - Imprimir", "F12 - Fechar");
        centralizar();
    }

    /** Soma dos dias de caixa do mês (o caixa de abertura, número 0, fica de fora). */
    String getSql() {
        // The month number is the combo index + 1, compared with EXTRACT(MONTH ...), and
        // ID_EXERCICIO pins the year. Aggregates return one row. For a month with no cash days the
        // sums are NULL rather than zero.
        return "SELECT SUM(C.VL_RECEITA) AS VL_RECEITA, SUM(C.VL_RECEITA_EXTRA) AS VL_RECEITA_EXTRA, SUM(C.VL_DEPOSITO) AS VL_DEPOSITO,\n"
                + "SUM(C.VL_RETIRADA) AS VL_RETIRADA, SUM(C.VL_ANULA_RECEITA) AS VL_ANULA_RECEITA, SUM(C.VL_ANULA_PAGTO) AS VL_ANULA_PAGTO,\n"
                + "SUM(C.VL_PAGTO_EXTRA) AS VL_PAGTO_EXTRA, SUM(C.VL_PAGTO) AS VL_PAGTO, SUM(C.VL_INTER_ATIVA) AS VL_INTER_ATIVA,\n"
                + "SUM(C.VL_INTER_PASSIVA) AS VL_INTER_PASSIVA FROM CONTABIL_CAIXA C\n"
                + "WHERE C.ID_CAIXA > 0 AND C.ID_EXERCICIO = " + Global.exercicio + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND EXTRACT(MONTH FROM C.DATA) = " + (txtMes.getSelectedIndex() + 1);
    }

    @Override
    protected void eventoF6() {
        // The month goes to the report twice: as the "MÊS DE ..." caption and as its number.
        new RptConciliacaoCaixa(acesso, true, getSql(), "MÊS DE " + txtMes.getSelectedItem(), txtMes.getSelectedIndex() + 1).exibirRelatorio();
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
