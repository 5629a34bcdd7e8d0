/*
 * Collects an account range, a period, process, contract and convênio filters, and three options.
 * It turns them into two SQL fragments and hands them, with the flags, to RptRazao. The where
 * fragment limits plan accounts and the exercise. The having fragment limits the date, contract
 * and convênio. The process text is passed separately with its own flag.
 */
package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.Util;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import relatorio.RptRazao;

/**
 * Razão das contas de nível 6 cujo código começa entre a conta inicial e a final (vazias: todas),
 * com as partidas do diário no período; filtros opcionais de processo, contrato e convênio.
 */
public class DlgRazao extends DlgFiltroRelatorio {

    private final JTextField txtConta1;
    private final JTextField txtConta2;
    private final EddyFormattedTextField txtData1;
    private final EddyFormattedTextField txtData2;
    private final JTextField txtProcesso;
    private final JTextField txtContrato;
    private final JTextField txtConvenio;
    private final JCheckBox chkAnalitico;
    private final JCheckBox chkNaoAgrupar;
    private final JCheckBox chkHistoricoVariacao;

    public DlgRazao(Frame parent, Acesso acesso) {
        super(parent, acesso, "Razonete individual de Contas");
        txtConta1 = texto("Conta inicial:", "");
        txtConta2 = texto("Conta final:", "");
        txtData1 = data("Data inicial:", "01/01/" + Global.exercicio);
        txtData2 = data("Data final:", ultimoDia());
        txtProcesso = texto("Processo:", "");
        txtContrato = texto("Contrato:", "");
        txtConvenio = texto("Convênio:", "");
        chkAnalitico = opcao("Analítico");
        // Analítico starts checked; the other two options start unchecked.
        chkAnalitico.setSelected(true);
        chkNaoAgrupar = opcao("Não agrupar por conta");
        chkHistoricoVariacao = opcao("Histórico da variação patrimonial");
        montar();
    }

    protected void imprimir(boolean visualizar) {
        // An invalid period stops here, before any SQL is built.
        if (!periodoValido(txtData1, txtData2)) {
            return;
        }
        String conta1 = txtConta1.getText().trim();
        // A blank final account repeats the initial one, so a single code selects just that
        // prefix.
        String conta2 = txtConta2.getText().trim().length() == 0 ? conta1 : txtConta2.getText().trim();
        String where = " AND N6.ID_EXERCICIO = " + Global.exercicio;
        // With no initial account there is no range at all, even if a final one was typed.
        if (conta1.length() > 0) {
            // Both codes are compared on the same leading length, the longer of the two. With
            // conta1 "11" and conta2 "1122", the first 4 characters of ID_PLANO are compared
            // between '11' and '1122'.
            int n = Math.max(conta1.length(), conta2.length());
            where += " AND SUBSTRING(N6.ID_PLANO FROM 1 FOR " + n + ") BETWEEN " + Util.quotarStr(conta1) + " AND " + Util.quotarStr(conta2);
        }
        // The date bounds come from the dialog's period and are converted for the connection's
        // SGBD.
        String having = " AND N6.ID_EXERCICIO = " + Global.exercicio + " AND N6.DATA BETWEEN "
                + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
        String contrato = txtContrato.getText().trim();
        String convenio = txtConvenio.getText().trim();
        if (contrato.length() > 0) {
            having += " AND N6.ID_CONTRATO = " + Util.quotarStr(contrato);
        }
        if (convenio.length() > 0) {
            having += " AND N6.ID_CONVENIO = " + Util.quotarStr(convenio);
        }
        String processo = txtProcesso.getText().trim();
        // The last argument is true only when a process was typed, alongside the trimmed process
        // text itself.
        RptRazao rpt = new RptRazao(acesso, visualizar, where, having, processo,
                "RAZÃO - PERÍODO: " + txtData1.getText() + " A " + txtData2.getText(), chkAnalitico.isSelected(), this,
                chkNaoAgrupar.isSelected(), processo.length() > 0);
        rpt.setContratoDigitado(contrato.length() > 0);
        rpt.setConvenioDigitado(convenio.length() > 0);
        rpt.setHistoricoVariacao(chkHistoricoVariacao.isSelected());
        // The account name is set only when grouping is off and an initial account exists, and it
        // is passed with the length of its code.
        if (chkNaoAgrupar.isSelected() && conta1.length() > 0) {
            rpt.setNomeConta(conta1.length(), conta1);
        }
        rpt.exibirRelatorio();
    }
}
