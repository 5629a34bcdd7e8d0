/*
 * Exercises the treasury cheque flow on fixture data from DadosTesouraria.criar: issuing cheques
 * for empenhos, printing copies, registering cheques as payments, manual reconciliation and the
 * open-cheque report. emitir fills and saves a Cheque.Emissao form. registrar runs the modal
 * filter and registration dialogs on helper threads, because they block whoever shows them.
 * naoRegistrados counts the cheques the filter condition still offers. Assertions compare values
 * concatenated in SQL, or rows flattened by linhas, with the text of the last displayed PDF. Each
 * test rebuilds the data with criar and resets the recorded dialogs with Dialogos.iniciar before
 * doing anything else.
 */
package contabil.cheque;

import static contabil.DadosTesouraria.campo;
import static contabil.DadosTesouraria.selecionar;
import static contabil.DadosTesouraria.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.DadosTesouraria;
import contabil.DlgImprimirChequeAberto;

import java.awt.Window;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import teste.Dialogos;

public class ChequeTest {

    /**
     * Returns the first column of the first row as text. The tests concatenate several columns in
     * SQL, so one call checks several values at once.
     */
    private static String valor(Acesso a, String sql) {
        return a.getPrimeiroValorStr(a.getEddyConexao(), sql);
    }

    /**
     * Selects account 6001, then adds one row per empenho id and one row per cheque (number,
     * value, retention, as formatted text) to the form's tables. The save must return true,
     * otherwise the test fails right here.
     */
    private static void emitir(Acesso a, String data, String[] empenhos, Object[][] cheques) throws Exception {
        Cheque.Emissao e = new Cheque.Emissao(a);
        selecionar(e, "txtConta", "6001");
        texto(e, "txtData", data);
        texto(e, "txtHistorico", "PAGAMENTO TESTE");
        for (String emp : empenhos) {
            ((DefaultTableModel) campo(e, "empenhos")).addRow(new Object[]{emp});
        }
        for (Object[] ch : cheques) {
            ((DefaultTableModel) campo(e, "cheques")).addRow(ch);
        }
        assertTrue(e.salvar());
    }

    /** Waits for the (modal) filter dialog to show up. */
    private static DlgFiltroCheque filtro() throws Exception {
        // Checks every 100 ms, up to 100 times (about 10 s), among all windows for a
        // DlgFiltroCheque that is showing. A filter that is hidden or disposed is ignored, so the
        // second call finds the filter shown again after registering.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof DlgFiltroCheque && w.isShowing()) {
                    return (DlgFiltroCheque) w;
                }
            }
        }
        throw new AssertionError("Filtro não exibido.");
    }

    /** Opens the registration (its filter dialog is modal, and shows again after registering), filters and registers every listed cheque. */
    private static void registrar(final Acesso a, final boolean varios) throws Exception {
        // The one-element array lets the anonymous thread hand the created dialog back to the test
        // thread.
        final DlgRegistrarCheque[] dlg = new DlgRegistrarCheque[1];
        // The dialog is built on its own thread, because building it shows the modal filter, and
        // the filter must be filled from here while it waits.
        Thread t = new Thread() {
            @Override
            public void run() {
                dlg[0] = new DlgRegistrarCheque(a, varios);
            }
        };
        t.start();
        DlgFiltroCheque filtro = filtro();
        texto(filtro, "txtData1", "01/06/2026");
        selecionar(filtro, "txtConta", "6001");
        Method f6 = DlgFiltroCheque.class.getDeclaredMethod("eventoF6");
        f6.setAccessible(true);
        // eventoF6 is the filter's private action, run after the date and account are set; join
        // then waits at most 10 s for the construction to finish.
        f6.invoke(filtro);
        t.join(10000);
        // Registration also runs on a thread, because the filter shows again afterwards and would
        // block the test.
        t = new Thread() {
            @Override
            public void run() {
                try {
                    Method registrar = DlgRegistrarCheque.class.getDeclaredMethod("registrarSelecao");
                    registrar.setAccessible(true);
                    registrar.invoke(dlg[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        // Disposing the filter that reappears lets registrarSelecao return. The registration
        // dialog is disposed only after that.
        filtro().dispose();
        t.join(10000);
        dlg[0].dispose();
    }

    /** The copies of the filtered cheques are listed and marked as printed. */
    @Test
    public void copiasDeCheques() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // A single cheque, 5001, for 250,00 with no retention.
        emitir(a, "19/06/2026", new String[]{"6001"}, new Object[][]{{"5001", "250,00", "0"}});
        // A new filter dialog with its default fields supplies the condition that selects the
        // cheques to copy.
        new Cheque(a, null).imprimirCopias(new DlgFiltroCheque(a, null).getCondicao());
        String pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        // The report prints the value with a decimal point, as "250.00", though it was typed as
        // "250,00".
        assertTrue(pdf, pdf.contains("LISTAGEM DE CHEQUES") && pdf.contains("BANCO TESTE") && pdf.contains("5001") && pdf.contains("250.00"));
        assertEquals("S", valor(a, "SELECT COPIA_IMPRESSA FROM CONTABIL_CHEQUE WHERE NUMERO = '5001' AND ID_CONTA = 6001"));
    }

    /** A cheque paying an empenho (net of its retention) is registered as its payment, posted, and then no longer offered. */
    @Test
    public void chequeRegistradoComoPagamento() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // An issue with an account but no empenho or cheque rows must be refused with this
        // message.
        Cheque.Emissao vazia = new Cheque.Emissao(a);
        selecionar(vazia, "txtConta", "6001");
        assertFalse(vazia.salvar());
        assertTrue(Dialogos.mensagens().contains("Inclua os empenhos e os cheques!"));
        emitir(a, "19/06/2026", new String[]{"6001"}, new Object[][]{{"1001", "1.000,00", "100,00"}});
        // The cheque takes the supplier, flag N (one empenho only), resource and value of its
        // empenho.
        assertEquals("6001 N 0106001 1000", valor(a, "SELECT ID_FORNECEDOR || ' ' || VARIOS_POR_EMPENHO || ' ' || ID_RECURSO || ' ' || CAST(VALOR AS INTEGER)"
                + " FROM CONTABIL_CHEQUE WHERE NUMERO = '1001' AND ID_CONTA = 6001"));
        Cheque tela = new Cheque(a, null);
        assertEquals(1, ((JTable) campo(tela, "tblListagem")).getRowCount());

        registrar(a, false);
        assertTrue(Dialogos.mensagens().contains("Cheques registrados!"));
        // The payment's value is the cheque's 1000. Its net is 1000 − 100 retention = 900, and
        // DOCUMENTO holds the cheque number.
        assertEquals("1000 900 100 1001", valor(a, "SELECT CAST(VALOR AS INTEGER) || ' ' || CAST(VL_LIQUIDO AS INTEGER) || ' ' || CAST(VL_RETENCAO AS INTEGER)"
                + " || ' ' || DOCUMENTO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 6001"));
        String pagto = valor(a, "SELECT ID_PAGTO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 6001");
        // The bank movement carries only the net 900, with species R.
        assertEquals("R 900", valor(a, "SELECT ESPECIE || ' ' || CAST(VALOR AS INTEGER) FROM CONTABIL_MOVIMENTO_BANCO WHERE TIPO = 'PGO' AND ID_LANCTO = " + pagto));
        // The ledger entry carries the full 1000, crediting 6001 and debiting 6014.
        assertEquals("6001 6014 1000", valor(a, "SELECT ID_CREDORA || ' ' || ID_DEVEDORA || ' ' || CAST(VALOR AS INTEGER) FROM CONTABIL_DIARIO"
                + " WHERE TIPO = 'PGO' AND ID_LANCTO = " + pagto));
        assertEquals("1000", valor(a, "SELECT CAST(VL_PAGTO AS INTEGER) FROM CONTABIL_CAIXA WHERE DATA = '2026-06-19' AND ID_ORGAO = '020000'"));

        // Once registered, the cheque is no longer offered, and remover refuses to delete it
        // because it backs a payment.
        assertEquals(0, naoRegistrados(a, false));
        assertFalse(tela.remover(new String[]{valor(a, "SELECT ID_CHEQUE FROM CONTABIL_CHEQUE WHERE NUMERO = '1001'")}));
        // A later cheque whose number is part of "1001" is not taken as registered.
        emitir(a, "19/06/2026", new String[]{"6001"}, new Object[][]{{"100", "100,00", "0"}});
        // "100" is a substring of "1001", so the match has to be on the whole number for this new
        // cheque to count as unregistered.
        assertEquals(1, naoRegistrados(a, false));
        // A cheque that is not registered can still be removed.
        assertTrue(tela.remover(new String[]{valor(a, "SELECT ID_CHEQUE FROM CONTABIL_CHEQUE WHERE NUMERO = '100' AND ID_CONTA = 6001")}));
    }

    /** Cheques the filter offers as not yet registered (simple cheques or those of groups). */
    private static int naoRegistrados(Acesso a, boolean varios) {
        // The dialog is built only for its condition; variosPorEmpenho chooses between group
        // cheques and simple ones.
        DlgFiltroCheque filtro = new DlgFiltroCheque(a, null);
        filtro.variosPorEmpenho = varios;
        // These joins supply the aliases C, E, F and CONTA that the filter condition refers to,
        // and nItens counts the rows that match.
        return a.nItens("CONTABIL_CHEQUE C INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = C.ID_REGEMPENHO"
                + " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
                + " LEFT JOIN CONTABIL_CONTA CONTA ON CONTA.ID_CONTA = C.ID_CONTA AND CONTA.ID_ORGAO = C.ID_ORGAO", filtro.getCondicao());
    }

    /** After an annulled liquidation only the retention of the new liquidation counts, so the cheque paying the net amount is registered. */
    @Test
    public void chequeAposLiquidacaoAnulada() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Liquidation 6003 annuls −1000 and 6004 liquidates 1000 again, with a 100 retention tied
        // to 6004. The payment must show net 900 and retention 100, not a figure that also counts
        // the annulled liquidation.
        DadosTesouraria.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (6003, 6001, '2026-06-04', -1000, 'S')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (6004, 6001, '2026-06-05', 1000, 'N')",
                "INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_LIQUIDACAO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, VALOR)"
                + " VALUES (6002, 6001, 6004, 2026, '020000', 6001, 'E', 100)");
        emitir(a, "19/06/2026", new String[]{"6001"}, new Object[][]{{"1001", "1.000,00", "100,00"}});
        registrar(a, false);
        assertEquals("1000 900 100", valor(a, "SELECT CAST(VALOR AS INTEGER) || ' ' || CAST(VL_LIQUIDO AS INTEGER) || ' ' || CAST(VL_RETENCAO AS INTEGER)"
                + " FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 6001"));
    }

    /** Cheques of several empenhos form a group; registration pays each empenho; the retention of the group's cheques goes to the resource account. */
    @Test
    public void grupoDeEmpenhos() throws Exception {
        final Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Three cheques totalling 1.500,00 cover two empenhos.
        emitir(a, "20/06/2026", new String[]{"6001", "6002"}, new Object[][]{{"2001", "1.000,00", "100,00"}, {"2002", "300,00", "0"}, {"2003", "200,00", "0"}});
        // Every row stored for this group is flagged VARIOS_POR_EMPENHO = 'S'. The expected total
        // is 5 for three cheques over two empenhos.
        assertEquals("5", valor(a, "SELECT COUNT(*) FROM CONTABIL_CHEQUE WHERE ID_CONTA = 6001 AND VARIOS_POR_EMPENHO = 'S'"));
        registrar(a, true);
        // 6001 is paid 1000 and 6002 is paid 500, which together equal the 1500 of the cheques.
        // Each payment's DOCUMENTO lists all three cheque numbers.
        assertEquals("6001 1000 2001, 2002, 2003;6002 500 2001, 2002, 2003;", linhas(a, "SELECT ID_REGEMPENHO, CAST(VALOR AS INTEGER), DOCUMENTO FROM CONTABIL_PAGAMENTO"
                + " WHERE ID_REGEMPENHO IN (6001, 6002) ORDER BY ID_REGEMPENHO"));
        // A lot document summarized as a range still marks the cheques inside it as registered.
        DadosTesouraria.executar("UPDATE CONTABIL_PAGAMENTO SET DOCUMENTO = 'CH 2001 A 2003' WHERE ID_REGEMPENHO IN (6001, 6002)");
        // Cheque 2002 lies inside the range "2001 A 2003", so no group cheque is still offered,
        // and the next line cannot remove it.
        assertEquals(0, naoRegistrados(a, true));
        assertFalse(new Cheque(a, null).remover(new String[]{valor(a, "SELECT ID_CHEQUE FROM CONTABIL_CHEQUE WHERE NUMERO = '2002' AND ID_CONTA = 6001")}));

        final DlgChequeTransfere transfere = new DlgChequeTransfere(a, "Teste");
        texto(transfere, "txtNumero1", "2001");
        texto(transfere, "txtNumero2", "2002");
        selecionar(transfere, "txtConta", "6001");
        // fazerTransfAutomatica runs on its own thread. For up to 10 s while that thread lives,
        // any showing "Transferência de Recursos" dialog is disposed so the transfer can finish.
        Thread t = new Thread() {
            @Override
            public void run() {
                transfere.fazerTransfAutomatica();
            }
        };
        t.start();
        for (int i = 0; i < 100 && t.isAlive(); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Transferência de Recursos".equals(((JDialog) w).getTitle())) {
                    w.dispose();
                }
            }
        }
        t.join(1000);
        // One transfer from account 6002 carries the 100 retention of empenho 6001.
        assertEquals("6002 6001 100;", linhas(a, "SELECT T.ID_CONTA_ORIGEM, I.ID_REGEMPENHO, CAST(I.VL_RETENCAO AS INTEGER) FROM CONTABIL_TRANSF_RECURSO T"
                + " INNER JOIN CONTABIL_TRANSF_RECURSO_ITEM I ON I.ID_TRANSFERE = T.ID_TRANSFERE AND I.ID_EXERCICIO = T.ID_EXERCICIO AND I.ID_ORGAO = T.ID_ORGAO"
                + " WHERE T.ID_CONTA_ORIGEM = 6002 ORDER BY I.ID_REGEMPENHO"));
    }

    /**
     * Puts a space between the columns of a row and ends each row with ";", so "6001 1000 X;" is
     * one row. An empty result gives "".
     */
    private static String linhas(Acesso a, String sql) {
        StringBuilder sb = new StringBuilder();
        for (Object[] l : a.getVector(sql)) {
            for (int i = 0; i < l.length; i++) {
                sb.append(i == 0 ? "" : " ").append(l[i]);
            }
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Manual reconciliation clears a cheque at the statement date, adds an adjustment and the
     * statement balance, which the closing check shows; the open-cheque report then omits it.
     */
    @Test
    public void conciliacaoManualEChequesEmAberto() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // 3001 carries a 100 retention; 3002 is 50,00 with none.
        emitir(a, "19/06/2026", new String[]{"6001"}, new Object[][]{{"3001", "1.000,00", "100,00"}, {"3002", "50,00", "0"}});
        ConciliacaoManual tela = new ConciliacaoManual(a, null);
        selecionar(tela, "txtConta", "6001");
        DefaultTableModel itens = (DefaultTableModel) campo(tela, "itens");
        assertEquals(2, itens.getRowCount());
        // Row order isn't assumed: column 0 is ticked on whichever row's column 3 mentions 3001.
        itens.setValueAt(Boolean.TRUE, itens.getValueAt(0, 3).toString().contains("3001") ? 0 : 1, 0);
        // The ticked cheque is cleared at 25/06/2026, which is stored as its DT_REGULARIZACAO.
        tela.compensar("25/06/2026");
        assertEquals("2026-06-25", valor(a, "SELECT DT_REGULARIZACAO FROM CONTABIL_CHEQUE WHERE NUMERO = '3001' AND ID_CONTA = 6001"));
        tela.incluirAjuste(3, "26/06/2026", "TARIFA BANCARIA", 5);
        // The statement balance goes into the JUNHO column, because the statement month is June.
        tela.gravarExtrato(845);
        assertEquals(3, itens.getRowCount());
        assertEquals("845", valor(a, "SELECT CAST(JUNHO AS INTEGER) FROM CONTABIL_CONCIL_AJUSTE_EXTRATO WHERE ID_CONTA = 6001"));
        // Queues answer 1 for the dialog that imprimirConferencia asks.
        Dialogos.responder(1);
        tela.imprimirConferencia();
        String conferencia = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        assertTrue(conferencia, conferencia.contains("REFERÊNCIA - 06/2026") && conferencia.contains("CONTA MOVIMENTO") && conferencia.contains("845.00"));

        // Cancelled only in February of the next year, so still open at the end of June.
        emitir(a, "19/06/2026", new String[]{"6002"}, new Object[][]{{"3003", "500,00", "0"}});
        // The cancellation date falls after the report month, so the cheque still counts as open
        // at the end of June.
        DadosTesouraria.executar("UPDATE CONTABIL_CHEQUE SET DATA_CANCELAMENTO = '2027-02-10' WHERE NUMERO = '3003' AND ID_CONTA = 6001");
        DlgImprimirChequeAberto dlg = new DlgImprimirChequeAberto(a);
        selecionar(dlg, "txtConta", "6001");
        ((javax.swing.JComboBox) campo(dlg, "txtMes")).setSelectedIndex(6);
        Method ok = DlgImprimirChequeAberto.class.getDeclaredMethod("ok", boolean.class);
        ok.setAccessible(true);
        ok.invoke(dlg, true);
        String pdf = DadosTesouraria.texto(DadosTesouraria.impressaoExibida());
        // 3001 was cleared, so it is absent; 3002 was never cleared and 3003 was cancelled later,
        // so both appear.
        assertTrue(pdf, pdf.contains("3002") && pdf.contains("3003") && !pdf.contains("3001") && pdf.contains("CHEQUES EM ABERTO"));
    }
}
