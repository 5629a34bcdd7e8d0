/*
 * Covers budget payments through the lists: paying empenho 5002 and resto 5004, refusing or
 * accepting an adiantamento depending on its end date, and annulling a payment. It also checks
 * that deleting from a list undoes the bank movement and journal entries. pagar drives each
 * payment inclusion the same way, from the list's Incluir label to the form's Salvar button. Tests
 * that alter adiantamento rows or the static Global.adiantamento flag restore them in finally
 * blocks.
 */
package contabil.pagamento;

import static contabil.pagamento.DadosPagamento.campo;
import static contabil.pagamento.DadosPagamento.sair;
import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import contabil.Global;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import teste.Dialogos;

public class PagtoOrcamentarioTest {

    /** Incluir na lista abre o cadastro; o empenho 5002 é pago pelo saldo liquidado (500,00), PGO. */
    static void pagar(Acesso acesso, eddydata.modelo.abstrato.ModeloAbstratoBusca lista, String ano, String empenho) throws Exception {
        DadosPagamento.clicar(lista.lblIncluir);
        PagtoDespesaCad cad = DadosPagamento.formulario(lista, PagtoDespesaCad.class);
        if (ano != null) {
            DadosPagamento.<EddyNumericField>campo(cad, "txtAno").setText(ano);
        }
        EddyNumericField numero = campo(cad, "txtNumero");
        numero.setText(empenho);
        sair(numero);
        DadosPagamento.<EddyFormattedTextField>campo(cad, "txtData").setText("10/03/2026");
        Util.selecionarItemCombo("5001", DadosPagamento.<JComboBox>campo(cad, "txtConta"));
        DadosPagamento.<JButton>campo(cad, "btnSalvar").doClick();
    }

    /**
     * Pays 5002 in full as PGO, then deletes it from the list and checks that the bank movement is
     * gone and the ledger debit of 5201 is back to zero.
     */
    @Test
    public void pagaEmpenhoOrcamentario() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        PagtoOrcamentario lista = new PagtoOrcamentario(acesso, null);
        pagar(acesso, lista, null, "5002");
        // No recurso is chosen in pagar, yet 0550000 is stored, so the form supplies it.
        assertEquals("500.0 500.0 N 5001 0550000", valor("SELECT VALOR, VL_LIQUIDO, ANULACAO, ID_CONTA, ID_RECURSO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5002"));
        assertEquals("R 500.0", valor("SELECT ESPECIE, VALOR FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO'"));
        // The journal debits 5201 and credits 5111 for the 500,00, on ficha 5001.
        assertEquals("5201 5111 500.0 5001", valor("SELECT ID_DEVEDORA, ID_CREDORA, VALOR, ID_FICHA FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO'"));
        // excluir na lista desfaz movimento e partidas
        DadosPagamento.<JTable>campo(lista, "tblListagem").setRowSelectionInterval(0, 0);
        DadosPagamento.clicar(lista.lblExcluir);
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000'"));
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO'"));
        // The razão row of 5201 stays, but its debit returns to 0.0.
        assertEquals("0.0", valor("SELECT VL_DEBITO FROM CONTABIL_RAZAO WHERE ID_ORGAO = '050000' AND ID_REGPLANO = 5201"));
    }

    /** Empenho de adiantamento com o processo encerrado antes da data do pagamento não é pago. */
    @Test
    public void recusaAdiantamentoEncerrado() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        acesso.executarSQLbd("DELETE FROM CONTABIL_ADIANTAMENTO WHERE ID_REGEMPENHO = 5002");
        // Marks 5002 as an adiantamento whose process ended on 01/03/2026, before the 10/03/2026
        // payment date.
        acesso.executarSQLbd("UPDATE CONTABIL_EMPENHO SET ADIANTAMENTO = 'S' WHERE ID_REGEMPENHO = 5002");
        acesso.executarSQLbd("INSERT INTO CONTABIL_ADIANTAMENTO (ID_ADIANTAMENTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DT_TERMINO) VALUES (5001, 5002, '050000', 2026, '2026-03-01')");
        boolean adiantamento = Global.adiantamento;
        // Turns on Global.adiantamento for this payment; the previous value and the inserted row
        // are restored in finally even if pagar throws.
        Global.adiantamento = true;
        try {
            pagar(acesso, new PagtoOrcamentario(acesso, null), null, "5002");
        } finally {
            Global.adiantamento = adiantamento;
            acesso.executarSQLbd("DELETE FROM CONTABIL_ADIANTAMENTO WHERE ID_REGEMPENHO = 5002");
        }
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5002"));
        assertTrue(Dialogos.mensagens().toString().contains("já se encontra encerrado"));
    }

    /** Empenho de adiantamento com o processo aberto (sem data de término) é pago. */
    @Test
    public void pagaAdiantamentoAberto() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        acesso.executarSQLbd("DELETE FROM CONTABIL_ADIANTAMENTO WHERE ID_REGEMPENHO = 5002");
        acesso.executarSQLbd("UPDATE CONTABIL_EMPENHO SET ADIANTAMENTO = 'S' WHERE ID_REGEMPENHO = 5002");
        // Same setup but without DT_TERMINO, so the process is still open and the 500,00 payment
        // goes through.
        acesso.executarSQLbd("INSERT INTO CONTABIL_ADIANTAMENTO (ID_ADIANTAMENTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO) VALUES (5001, 5002, '050000', 2026)");
        boolean adiantamento = Global.adiantamento;
        Global.adiantamento = true;
        try {
            pagar(acesso, new PagtoOrcamentario(acesso, null), null, "5002");
        } finally {
            Global.adiantamento = adiantamento;
            acesso.executarSQLbd("DELETE FROM CONTABIL_ADIANTAMENTO WHERE ID_REGEMPENHO = 5002");
        }
        assertEquals("500.0 N", valor("SELECT VALOR, ANULACAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5002"));
    }

    /** Resto a pagar 5004 (2025) pago pelo cadastro da lista de restos: evento PGR. */
    @Test
    public void pagaRestoAPagar() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        PagtoResto lista = new PagtoResto(acesso, null);
        // Restos need the year typed: 2025 for empenho 5004.
        pagar(acesso, lista, "2025", "5004");
        assertEquals("300.0 N", valor("SELECT VALOR, ANULACAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5004"));
        // Restos post PGR, debiting 5202 instead of the 5201 used by PGO.
        assertEquals("5202 5111 300.0", valor("SELECT ID_DEVEDORA, ID_CREDORA, VALOR FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGR'"));
        // excluir na lista desfaz movimento e partidas
        DadosPagamento.<JTable>campo(lista, "tblListagem").setRowSelectionInterval(0, 0);
        DadosPagamento.clicar(lista.lblExcluir);
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5004"));
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGR'"));
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGR'"));
    }

    /**
     * Anulação do pagamento do empenho 5002: valor negativo, depósito na conta e estorno POA pela
     * conta da despesa da própria anulação (não do último pagamento gravado).
     */
    @Test
    public void anulaPagamentoOrcamentario() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        pagar(acesso, new PagtoOrcamentario(acesso, null), null, "5002");
        // pagamento de outro empenho com chave maior que a que o gerador dará à anulação
        acesso.executarSQLbd("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR, ANULACAO) VALUES (5999, 5003, '050000', 2026, '2026-03-10', 1, 'N')");
        PagtoOrcamentarioAnula lista = new PagtoOrcamentarioAnula(acesso, null);
        DadosPagamento.clicar(lista.lblIncluir);
        PagtoOrcamentarioAnulaCad cad = DadosPagamento.formulario(lista, PagtoOrcamentarioAnulaCad.class);
        EddyNumericField numero = campo(cad, "txtNumero");
        numero.setText("5002");
        sair(numero);
        DadosPagamento.<EddyFormattedTextField>campo(cad, "txtData").setText("10/03/2026");
        // No account is chosen here; the form supplies the amount, giving -500,00 and a D deposit.
        DadosPagamento.<JButton>campo(cad, "btnSalvar").doClick();
        assertEquals("-500.0 S", valor("SELECT VALOR, ANULACAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5002 AND ANULACAO = 'S'"));
        assertEquals("D 500.0", valor("SELECT ESPECIE, VALOR FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'POA'"));
        assertEquals("5111 5201 500.0", valor("SELECT ID_DEVEDORA, ID_CREDORA, VALOR FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'POA'"));

        // alterar a anulação refaz o estorno ainda pela ficha do empenho
        String id = valor("SELECT ID_PAGTO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5002 AND ANULACAO = 'S'");
        // Passing the existing ID_PAGTO opens the annulment for editing. Saving it again rebuilds
        // the POA entry, which must still debit 5111, credit 5201 and carry ficha 5001.
        PagtoOrcamentarioAnulaCad altera = new PagtoOrcamentarioAnulaCad(acesso, new String[]{id});
        DadosPagamento.<JButton>campo(altera, "btnSalvar").doClick();
        assertEquals("5111 5201 500.0 5001", valor("SELECT ID_DEVEDORA, ID_CREDORA, VALOR, ID_FICHA FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'POA'"));
    }
}
