/*
 * Checks the treasury reports and the cash recalculation on top of the DadosTesouraria fixture.
 * Each test rebuilds the fixture and seeds extra movements, receipts or cash days. It then drives
 * a dialog by setting its private fields and calling its private action method through reflection.
 * The outcome is read either from the database or from the report the dialog opened, exported to
 * text. Month index 5 selects June in these dialogs, which the report's JUNHO/2026 reference
 * confirms.
 */
package contabil;

import static contabil.DadosTesouraria.campo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.CampoValor;

import java.lang.reflect.Method;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Test;

import teste.Dialogos;

public class CaixaRelatoriosTest {

    /**
     * Inserts a bank movement of type MCX for órgão 020000 and exercise 2026, with ID_REGBANCO
     * taken from the GEN_MOVIMENTO_BANCO generator. The date must be in yyyy-MM-dd form because it
     * is spliced into the SQL as a literal. The value goes through Java's double-to-string
     * conversion, so 1000 is written as 1000.0. The rows land on fixture accounts, so the next
     * criar call removes them.
     */
    private static void movimento(String data, int conta, String especie, double valor) throws Exception {
        DadosTesouraria.executar("INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_CONTA, ESPECIE, VALOR, TRANSF_ANTERIOR)"
                + " VALUES (GEN_ID(GEN_MOVIMENTO_BANCO, 1), 2026, '020000', '" + data + "', 'MCX', " + conta + ", '" + especie + "', " + valor + ", 'N')");
    }

    /**
     * Looks the method up on the runtime class only, by its exact parameter types. An inherited
     * method, or a boolean/Boolean mismatch, therefore ends in NoSuchMethodException.
     * setAccessible opens private methods. Any exception the method throws comes back wrapped in
     * InvocationTargetException.
     */
    private static void invocar(Object alvo, String metodo, Class<?>[] tipos, Object... args) throws Exception {
        Method m = alvo.getClass().getDeclaredMethod(metodo, tipos);
        m.setAccessible(true);
        m.invoke(alvo, args);
    }

    /** The bank bulletin of June gives each account's previous balance, inflows, outflows and balance; grouped by type it totals per type. */
    @Test
    public void boletimDeBancos() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // The May deposit of 1000 becomes account 6001's previous balance for June. June then adds
        // 250 in and takes 400 out.
        movimento("2026-05-20", 6001, "D", 1000);
        movimento("2026-06-10", 6001, "D", 250);
        movimento("2026-06-11", 6001, "R", 400);
        movimento("2026-06-12", 6002, "D", 80);
        DlgBoletimBanco dlg = new DlgBoletimBanco(a, "SP");
        ((JComboBox) campo(dlg, "comboMes")).setSelectedIndex(5);
        // ok is looked up with the boxed Boolean parameter type, to match its declaration. The
        // test only needs the report viewer the call opens.
        invocar(dlg, "ok", new Class<?>[]{Boolean.class}, Boolean.TRUE);
        // Runs of whitespace are collapsed, so the aligned columns of a row read as single-spaced
        // values.
        String pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida()).replaceAll("\\s+", " ");
        // Account 6001: previous 1.000,00, in 250,00, out 400,00, balance 1000 + 250 - 400 =
        // 850,00. Account 6002 has no May balance and only the 80 deposit.
        assertTrue(pdf, pdf.contains("BOLETIM DE BANCOS CONTÁBIL") && pdf.contains("REFERÊNCIA: JUNHO/2026")
                && pdf.contains("1.000,00 250,00 400,00 850,00") && pdf.contains("0,00 80,00 0,00 80,00"));

        // A fresh dialog for the grouped run, with the type check box and the movement radio
        // button set before ok.
        dlg = new DlgBoletimBanco(a, "SP");
        ((JComboBox) campo(dlg, "comboMes")).setSelectedIndex(5);
        ((JCheckBox) campo(dlg, "chkTipo")).setSelected(true);
        ((JRadioButton) campo(dlg, "rdMovimento")).setSelected(true);
        invocar(dlg, "ok", new Class<?>[]{Boolean.class}, Boolean.TRUE);
        pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida()).replaceAll("\\s+", " ");
        // The grouped output must still name both accounts and add the per-type subtotal line.
        assertTrue(pdf, pdf.contains("CONTA MOVIMENTO") && pdf.contains("CONTA VINCULADA") && pdf.contains("Total tipo"));
    }

    /** Recalculating June brings a receipt typed after the caixa opened into it and renumbers the days in date order. */
    @Test
    public void recalculoDoCaixa() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Two June cash days are opened in date order and get consecutive ids.
        Global.cadastrarCaixa(a, "05/06/2026");
        Global.cadastrarCaixa(a, "22/06/2026");
        // Moving the earlier day's id to 90 takes the pair out of date order. The receipt of 330
        // on the later day is typed after that day was opened.
        DadosTesouraria.executar("UPDATE CONTABIL_CAIXA SET ID_CAIXA = 90 WHERE DATA = '2026-06-05' AND ID_ORGAO = '020000'",
                "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO)"
                + " VALUES ('REO', 6103, 2026, '020000', 6001, 6001, '2026-06-22', 330, 'RECEITA')");
        DlgRecalcularCaixa dlg = new DlgRecalcularCaixa(a);
        ((JComboBox) campo(dlg, "txtMes")).setSelectedIndex(5);
        ((JRadioButton) campo(dlg, "rdoMes")).setSelected(true);
        ((JCheckBox) campo(dlg, "chkiRenumerar")).setSelected(true);
        // eventoF6 takes no parameters, hence the empty type array.
        invocar(dlg, "eventoF6", new Class<?>[0]);
        // VL_RECEITA of the later day must now include the 330 receipt typed after it was opened.
        assertEquals(330, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT VL_RECEITA FROM CONTABIL_CAIXA WHERE DATA = '2026-06-22' AND ID_ORGAO = '020000'"), 0.001);
        // The later id minus the earlier id is 1 only when the renumbering put the two June days
        // back in consecutive date order.
        assertEquals(1, a.getPrimeiroValorInt(a.getEddyConexao(), "SELECT MAX(CASE WHEN DATA = '2026-06-22' THEN ID_CAIXA END)"
                + " - MAX(CASE WHEN DATA = '2026-06-05' THEN ID_CAIXA END) FROM CONTABIL_CAIXA WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026").intValue());
    }

    /** Under inSystem, rebuilding June's cash turns the retention of a paid empenho numbered 16001 into a receipt of guide 9000016001. */
    @Test
    public void recalculoComRetencaoDeEmpenhoDeCincoDigitos() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        Global.cadastrarCaixa(a, "10/06/2026");
        // Empenho 6001 gets the five-digit number 16001. Bank account 6001 is tied to cash account
        // 6003 through ID_CAIXA. A payment of 900 for that empenho is made from account 6001 on
        // the opened day.
        DadosTesouraria.executar("UPDATE CONTABIL_EMPENHO SET ID_EMPENHO = 16001 WHERE ID_REGEMPENHO = 6001",
                "UPDATE CONTABIL_CONTA SET ID_CAIXA = 6003 WHERE ID_CONTA = 6001 AND ID_ORGAO = '020000'",
                "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_ORGAO, ID_EXERCICIO, ID_REGEMPENHO, ID_CONTA, DATA, VALOR, ANULACAO, DOCUMENTO)"
                + " VALUES (6001, '020000', 2026, 6001, 6001, '2026-06-10', 900, 'N', '1')");
        // Global.parceiro is static and shared by every test. The current value is saved here and
        // restored in finally, even when the dialog throws.
        componente.Parceiro parceiro = Global.parceiro;
        Global.parceiro = new componente.Parceiro(componente.Parceiro.Parceiria.inSystem);
        try {
            DlgRecalcularCaixa dlg = new DlgRecalcularCaixa(a);
            ((JComboBox) campo(dlg, "txtMes")).setSelectedIndex(5);
            ((JRadioButton) campo(dlg, "rdoMes")).setSelected(true);
            ((JCheckBox) campo(dlg, "chkReceita")).setSelected(true);
            invocar(dlg, "eventoF6", new Class<?>[0]);
        } finally {
            Global.parceiro = parceiro;
        }
        // The message list is passed as the failure text, so an unexpected outcome shows what the
        // dialog reported.
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Lançamentos no caixa refeitos com sucesso!"));
        // Exactly one receipt: the empenho's 100 retention, posted on cash account 6003 under
        // guide 9000016001.
        assertEquals(1, a.nItens("CONTABIL_LANCTO_RECEITA", "ID_CONTA = 6003 AND NUM_GUIA = '9000016001' AND VALOR = 100"));
    }

    /** Renumbering June carries on from the last caixa of May: the first day of June gets the next number. */
    @Test
    public void renumeracaoContinuaDoMesAnterior() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // This May day is the previous month's last caixa, which June's numbering must continue
        // from.
        Global.cadastrarCaixa(a, "29/05/2026");
        Global.cadastrarCaixa(a, "05/06/2026");
        // Setting the June day's id to 90 breaks the sequence, so only the renumbering can bring
        // it back to May's id plus one.
        DadosTesouraria.executar("UPDATE CONTABIL_CAIXA SET ID_CAIXA = 90 WHERE DATA = '2026-06-05' AND ID_ORGAO = '020000'");
        try {
            DlgRecalcularCaixa dlg = new DlgRecalcularCaixa(a);
            ((JComboBox) campo(dlg, "txtMes")).setSelectedIndex(5);
            ((JCheckBox) campo(dlg, "chkiRenumerar")).setSelected(true);
            invocar(dlg, "eventoF6", new Class<?>[0]);
            // A difference of 1 means the June day took the id right after the May day.
            assertEquals(1, a.getPrimeiroValorInt(a.getEddyConexao(), "SELECT MAX(CASE WHEN DATA = '2026-06-05' THEN ID_CAIXA END)"
                    + " - MAX(CASE WHEN DATA = '2026-05-29' THEN ID_CAIXA END) FROM CONTABIL_CAIXA WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026").intValue());
        } finally {
            // limpar deletes only June caixa rows, so without this the May day would stay in the
            // database for later tests.
            DadosTesouraria.executar("DELETE FROM CONTABIL_CAIXA WHERE DATA = '2026-05-29' AND ID_ORGAO = '020000'");
        }
    }

    /** The cash bulletin of a day and the cash term list the day's figures and each bank account's balance. */
    @Test
    public void boletimETermoDeCaixa() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // A 640 deposit on account 6001 on the day the cash is opened. Both reports must show this
        // figure.
        movimento("2026-06-05", 6001, "D", 640);
        Global.cadastrarCaixa(a, "05/06/2026");
        DlgPesquisarCaixa dlg = new DlgPesquisarCaixa(a);
        JComboBox datas = (JComboBox) campo(dlg, "txtData");
        // Selects the item whose text equals the day. If none matches, the selection stays where
        // the dialog left it.
        for (int i = 0; i < datas.getItemCount(); i++) {
            if ("05/06/2026".equals(datas.getItemAt(i).toString())) {
                datas.setSelectedIndex(i);
            }
        }
        // exibirBoletim opens the report in a viewer, which impressaoExibida then reads and
        // closes.
        invocar(dlg, "exibirBoletim", new Class<?>[0]);
        String pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        assertTrue(pdf, pdf.contains("BOLETIM DE CAIXA") && pdf.contains("05/06/2026") && pdf.contains("640,00"));

        // preencher returns the filled report directly, so no viewer window is involved for the
        // term.
        pdf = DadosTesouraria.texto(new DlgTermoCaixa(a).preencher("05/06/2026"));
        // The term names each bank account as id - name, for example 6001 - CONTA MOVIMENTO.
        assertTrue(pdf, pdf.contains("TERMO DE CAIXA") && pdf.contains("6001 - CONTA MOVIMENTO") && pdf.contains("640,00"));
    }

    /** The monthly cash sums June's days, the cash diary lists the day's revenue, and the bank reconciliation cover shows the account. */
    @Test
    public void caixaMensalDiarioEConciliacao() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // A receipt of 150 and a deposit of 150 on account 6001 on the same day. These feed the
        // monthly cash, the diary and the reconciliation.
        DadosTesouraria.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO)"
                + " VALUES ('REO', 6104, 2026, '020000', 6001, 6001, '2026-06-05', 150, 'RECEITA')");
        movimento("2026-06-05", 6001, "D", 150);
        Global.cadastrarCaixa(a, "05/06/2026");
        DlgConciliacaoCaixa mensal = new DlgConciliacaoCaixa(a);
        ((JComboBox) campo(mensal, "txtMes")).setSelectedIndex(5);
        invocar(mensal, "eventoF6", new Class<?>[0]);
        String pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        // The pattern accepts 150 with either a dot or a comma before the cents, and (?s) lets the
        // dot wildcard cross line breaks.
        assertTrue(pdf, pdf.matches("(?s).*150[.,]00.*") && pdf.contains("JUNHO"));

        DlgDiarioCaixa diario = new DlgDiarioCaixa(a);
        // Both ends of the period are the same day, so only that day's revenue is listed.
        DadosTesouraria.texto(diario, "txtData1", "05/06/2026");
        DadosTesouraria.texto(diario, "txtData2", "05/06/2026");
        invocar(diario, "eventoF6", new Class<?>[0]);
        pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        assertTrue(pdf, pdf.contains("05/06/2026") && pdf.matches("(?s).*150[.,]00.*"));

        // The órgão and exercise passed in are the fixture's 020000 and 2026.
        comum.DlgConciliacaoBanco conciliacao = new comum.DlgConciliacaoBanco(a, null, "020000", 2026, "PREFEITURA", "", "Administrador");
        ((JCheckBox) campo(conciliacao, "ckConta")).setSelected(true);
        DadosTesouraria.selecionar(conciliacao, "txtConta", "6001");
        ((JCheckBox) campo(conciliacao, "ckMes")).setSelected(true);
        ((JComboBox) campo(conciliacao, "txtMes")).setSelectedIndex(5);
        // ok is declared on DlgImprimirConciliacao, not on DlgConciliacaoBanco's own class, so
        // invocar, which asks the runtime class only, would not find it. The declaring class is
        // used instead, with a primitive boolean parameter.
        Method ok = DlgImprimirConciliacao.class.getDeclaredMethod("ok", boolean.class);
        ok.setAccessible(true);
        ok.invoke(conciliacao, true);
        pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        // 1111-1 is the number of fixture account 6001, so finding it shows the selected account
        // is on the report.
        assertTrue(pdf, pdf.contains("1111-1") && pdf.matches("(?s).*150[.,]00.*"));
    }
}
