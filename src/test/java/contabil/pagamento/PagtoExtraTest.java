/*
 * Exercises extra-budget payments of empenho 5003 and their annulments. The tests cover recording
 * with the bank movement and journal entries, refusal of out-of-range values or a missing account,
 * and deletion from the lists, including when the bank movement is already gone. Each test starts
 * from DadosPagamento.preparar, fills the forms through preencher and reads the tables back
 * through valor.
 */
package contabil.pagamento;

import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import teste.Dialogos;

public class PagtoExtraTest {

    /**
     * Fills the form for empenho 5003 dated 10/03/2026 on account 5001, committing the number
     * through sair before the other fields are set. With valor null no amount is typed and the
     * form's own amount is kept, which in pagaEAnulaEmpenhoExtra is the full 50,00.
     */
    private static void preencher(PagtoExtraCad cad, String valor) throws Exception {
        EddyNumericField numero = DadosPagamento.campo(cad, "txtNumero");
        numero.setText("5003");
        DadosPagamento.sair(numero);
        DadosPagamento.<EddyFormattedTextField>campo(cad, "txtData").setText("10/03/2026");
        Util.selecionarItemCombo("5001", DadosPagamento.<JComboBox>campo(cad, "txtConta"));
        if (valor != null) {
            DadosPagamento.<EddyNumericField>campo(cad, "txtValor").setText(valor);
        }
    }

    /** Pagamento do empenho extra 5003 (PGE pela ficha extra) e sua anulação (PEA, estorno e depósito). */
    @Test
    public void pagaEAnulaEmpenhoExtra() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        PagtoExtraCad cad = new PagtoExtraCad(acesso, null);
        preencher(cad, null);
        // eventoF6 saves the form as it stands; with no amount typed, the payment recorded is
        // 50,00, gross equal to net.
        cad.eventoF6();
        assertEquals("50.0 50.0 N", valor("SELECT VALOR, VL_LIQUIDO, ANULACAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5003"));
        // The payment leaves the account as espécie R and its journal entry debits 5301 against
        // 5111. The annulment below mirrors both: espécie D, and 5111 debited against 5301.
        assertEquals("R 50.0", valor("SELECT ESPECIE, VALOR FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGE'"));
        assertEquals("5301 5111 50.0", valor("SELECT ID_DEVEDORA, ID_CREDORA, VALOR FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGE'"));

        PagtoExtraAnulaCad anula = new PagtoExtraAnulaCad(acesso, null);
        preencher(anula, null);
        anula.eventoF6();
        assertEquals("-50.0 S", valor("SELECT VALOR, ANULACAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5003 AND ANULACAO = 'S'"));
        assertEquals("D 50.0", valor("SELECT ESPECIE, VALOR FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PEA'"));
        assertEquals("5111 5301 50.0", valor("SELECT ID_DEVEDORA, ID_CREDORA, VALOR FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PEA'"));
        // After the payment and its annulment in March, the debits and credits of 5301 for that
        // month cancel out.
        assertEquals("0.0", valor("SELECT VL_DEBITO - VL_CREDITO FROM CONTABIL_RAZAO WHERE ID_ORGAO = '050000' AND ID_REGPLANO = 5301 AND MES = 3"));
    }

    /** Valor acima do saldo do empenho, anulação acima do pago e conta sem seleção são recusados. */
    @Test
    public void recusaValoresForaDoSaldo() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        PagtoExtraCad cad = new PagtoExtraCad(acesso, null);
        preencher(cad, "60,00");
        // 60,00 exceeds the 50,00 still to pay on 5003.
        assertEquals(false, cad.aplicar());
        PagtoExtraAnulaCad anula = new PagtoExtraAnulaCad(acesso, null);
        preencher(anula, "-10,00");
        // Nothing has been paid yet, so annulling 10,00 exceeds the paid 0,00.
        assertEquals(false, anula.aplicar());
        PagtoExtraCad semConta = new PagtoExtraCad(acesso, null);
        preencher(semConta, null);
        // Index -1 leaves no account selected while the other fields stay valid.
        DadosPagamento.<JComboBox>campo(semConta, "txtConta").setSelectedIndex(-1);
        assertEquals(false, semConta.aplicar());
        // None of the three refused attempts wrote a row, and each refusal left its own message in
        // Dialogos.
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000'"));
        String msgs = Dialogos.mensagens().toString();
        assertTrue(msgs.contains("até o saldo a pagar do empenho (50,00)"));
        assertTrue(msgs.contains("até o valor pago do empenho (0,00)"));
        assertTrue(msgs.contains("selecionar uma conta bancária"));
    }

    /** Excluir na lista desfaz o movimento e as partidas; pagamento com anulação não sai. */
    @Test
    public void excluirPagamentoDesfazContabilizacao() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        PagtoExtraCad cad = new PagtoExtraCad(acesso, null);
        preencher(cad, "30,00");
        cad.eventoF6();
        PagtoExtraAnulaCad anula = new PagtoExtraAnulaCad(acesso, null);
        preencher(anula, "-30,00");
        anula.eventoF6();
        PagtoExtra lista = new PagtoExtra(acesso, null);
        DadosPagamento.<JTable>campo(lista, "tblListagem").setRowSelectionInterval(0, 0);
        // The payment still has an annulment, so this first delete leaves it in place.
        DadosPagamento.clicar(lista.lblExcluir);
        assertEquals("1", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5003 AND ANULACAO = 'N'"));
        PagtoExtraAnula listaAnula = new PagtoExtraAnula(acesso, null);
        DadosPagamento.<JTable>campo(listaAnula, "tblListagem").setRowSelectionInterval(0, 0);
        // Only after the annulment is removed from its own list does the payment delete go
        // through, taking the PGE and PEA movements and every journal entry of the órgão with it.
        DadosPagamento.clicar(listaAnula.lblExcluir);
        DadosPagamento.<JTable>campo(lista, "tblListagem").setRowSelectionInterval(0, 0);
        DadosPagamento.clicar(lista.lblExcluir);
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5003"));
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO IN ('PGE', 'PEA')"));
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000'"));
    }

    /** Pagamento cujo movimento bancário já não existe ainda sai da lista, com as suas partidas. */
    @Test
    public void excluirPagamentoSemMovimentoBancario() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        PagtoExtraCad cad = new PagtoExtraCad(acesso, null);
        preencher(cad, "30,00");
        cad.eventoF6();
        // Removes the PGE bank movement directly in the database, so the delete below runs with no
        // movement to undo.
        acesso.executarSQLbd("DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGE'");
        PagtoExtra lista = new PagtoExtra(acesso, null);
        DadosPagamento.<JTable>campo(lista, "tblListagem").setRowSelectionInterval(0, 0);
        DadosPagamento.clicar(lista.lblExcluir);
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5003"));
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000'"));
    }
}
