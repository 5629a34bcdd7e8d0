/*
 * Checks the text of the payment reports: the general and per-recurso listings over two inserted
 * payments, the list of liquidated empenhos not yet in an order, and the note of a selected
 * annulment. Each test builds the dialog, triggers eventoF7 or the print method, and reads the
 * generated text through DadosPagamento.textoRelatorio.
 */
package contabil.pagamento;

import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyFormattedTextField;

import javax.swing.JRadioButton;

import org.junit.Test;

public class RelatoriosPagtoTest {

    /**
     * Adds two unannulled payments on account 5001 and recurso 0550000. Payment 5001 is 1000
     * gross, 950 net and 50 withheld; payment 5002 is 500 with no withholding. The listing totals
     * expected below are the gross values: 1000 + 500 = 1.500,00.
     */
    private static Acesso pagos() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        for (String sql : new String[]{
            "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, ID_CONTA, VALOR, VL_LIQUIDO, VL_RETENCAO, ANULACAO, ID_RECURSO, DOCUMENTO, HISTORICO)"
            + " VALUES (5001, 5001, '050000', 2026, '2026-03-10', 5001, 1000, 950, 50, 'N', '0550000', 'CH 1', 'PAGTO')",
            "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, ID_CONTA, VALOR, VL_LIQUIDO, VL_RETENCAO, ANULACAO, ID_RECURSO, DOCUMENTO, HISTORICO)"
            + " VALUES (5002, 5002, '050000', 2026, '2026-03-10', 5001, 500, 500, 0, 'N', '0550000', 'CH 2', 'PAGTO')"}) {
            acesso.executarSQLbd(sql);
        }
        return acesso;
    }

    /** Listagem de pagamentos orçamentários: credores, empenhos e total. */
    @Test
    public void listagemDePagamentos() throws Exception {
        Acesso acesso = pagos();
        // The type lists reach the dialog already quoted and comma-separated.
        new DlgImprimirPagto(acesso, "PAGAMENTOS ORÇAMENTÁRIOS", "'EMO', 'SEO'", "'EOA', 'SOA'").eventoF7();
        String texto = DadosPagamento.textoRelatorio();
        assertTrue(texto, texto.contains("LISTAGEM GERAL DE PAGAMENTOS ORÇAMENTARIOS"));
        assertTrue(texto, texto.contains("FORNECEDOR UM") && texto.contains("JOSE DA SILVA") && texto.contains("5001"));
        // The pattern accepts either "." or "," as separators, so the 1.500,00 total matches in
        // both number formats.
        assertTrue(texto, texto.matches("(?s).*1[.,]500[.,]00.*"));
    }

    /** Listagem por recurso: grupo do recurso com seu total. */
    @Test
    public void listagemPorRecurso() throws Exception {
        Acesso acesso = pagos();
        new DlgImprimirPagtoRecurso(acesso, "PAGAMENTOS ORÇAMENTÁRIOS", "'EMO', 'SEO'", "'EOA', 'SOA'").eventoF7();
        String texto = DadosPagamento.textoRelatorio();
        assertTrue(texto, texto.contains("POR RECURSO") && texto.contains("0550000 - TESOURO P5"));
        assertTrue(texto, texto.matches("(?s).*1[.,]500[.,]00.*"));
    }

    /**
     * Empenhos liquidados vencidos até a data, fora de OP e sem pagamento: o resto 5004; com a
     * segunda opção, o mesmo resto, já em cheque e ainda sem pagamento algum.
     */
    @Test
    public void pagamentosARelacionar() throws Exception {
        // Uses only the prepared data, without the payments inserted by pagos.
        Acesso acesso = DadosPagamento.preparar();
        DlgPagtoRelacionado dlg = new DlgPagtoRelacionado(acesso);
        DadosPagamento.<EddyFormattedTextField>campo(dlg, "txtVenc1").setText("31/03/2026");
        dlg.eventoF7();
        String texto = DadosPagamento.textoRelatorio();
        assertTrue(texto, texto.contains("Empenhos não baixados em ordem de pagamento") && texto.contains("JOSE DA SILVA"));
        // By 31/03/2026 the report must show resto 5004 for 300,00, and FORNECEDOR UM must not
        // appear.
        assertTrue(texto, texto.matches("(?s).*300[.,]00.*") && !texto.contains("FORNECEDOR UM"));

        // A cheque for the whole 300 of 5004, with still no payment, puts the resto in the case
        // the ckRelacionadoOP option reports.
        acesso.executarSQLbd("INSERT INTO CONTABIL_CHEQUE (ID_CHEQUE, ID_CONTA, ID_ORGAO, ID_REGEMPENHO, NUMERO, DATA, VALOR, VL_RETENCAO)"
                + " VALUES (5001, 5001, '050000', 5004, '5004', '2026-03-10', 300, 0)");
        dlg = new DlgPagtoRelacionado(acesso);
        DadosPagamento.<EddyFormattedTextField>campo(dlg, "txtVenc1").setText("31/03/2026");
        DadosPagamento.<JRadioButton>campo(dlg, "ckRelacionadoOP").setSelected(true);
        dlg.eventoF7();
        texto = DadosPagamento.textoRelatorio();
        // texto != null comes first, so a missing report fails the assertion instead of throwing
        // on contains.
        assertTrue(texto, texto != null && texto.contains("Empenhos não relacionados em OP e relacionando em cheque") && texto.contains("JOSE DA SILVA"));
    }

    /** Nota da anulação selecionada na lista de anulações. */
    @Test
    public void notaDeAnulacao() throws Exception {
        Acesso acesso = pagos();
        // A partial annulment of 200 on empenho 5002, stored negative with ANULACAO 'S'.
        acesso.executarSQLbd("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, ID_CONTA, VALOR, VL_LIQUIDO, VL_RETENCAO, ANULACAO)"
                + " VALUES (5003, 5002, '050000', 2026, '2026-03-11', 5001, -200, -200, 0, 'S')");
        PagtoOrcamentarioAnula lista = new PagtoOrcamentarioAnula(acesso, null);
        DadosPagamento.<javax.swing.JTable>campo(lista, "tblListagem").setRowSelectionInterval(0, 0);
        // imprimirAnulacao prints the row selected in the list, so the selection above must come
        // first.
        new PagtoOrcamentarioAnulaMnu(null, acesso, lista).imprimirAnulacao();
        String texto = DadosPagamento.textoRelatorio();
        assertTrue(texto, texto.contains("ANULAÇÃO DE PAGAMENTO ORÇAMENTÁRIO") && texto.contains("EMO 5002"));
        assertTrue(texto, texto.contains("JOSE DA SILVA") && texto.matches("(?s).*-200[.,]00.*") && texto.contains("33903955"));
    }
}
