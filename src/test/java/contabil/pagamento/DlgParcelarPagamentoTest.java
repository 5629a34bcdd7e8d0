/*
 * Drives the installment dialog for empenho 5002 through a refused and an accepted split. It then
 * checks in the database that the saved installments became liquidated SEO sub-empenhos and that
 * the empenho's own liquidation nets to zero.
 */
package contabil.pagamento;

import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import componente.Acesso;

import org.junit.Test;

import teste.Dialogos;

public class DlgParcelarPagamentoTest {

    /** 500,00 em duas parcelas: dois sub-empenhos SEO liquidados e a liquidação do empenho anulada. */
    @Test
    public void parcelaSaldoEmSubempenhos() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        DlgParcelarPagamento dlg = new DlgParcelarPagamento(acesso, 5002);
        dlg.txtParcelas.setText("3");
        // A blank first due date with three installments is refused, and only the message is
        // recorded.
        dlg.txtVencimento.setText("");
        dlg.gerarParcelas();
        assertEquals("[Informe duas ou mais parcelas e o vencimento da primeira!]", Dialogos.mensagens().toString());
        dlg.txtVencimento.setText("20/03/2026");
        dlg.gerarParcelas();
        // 500,00 / 3 gives 166,66 per row, and the 0,02 left over lands on the last row: 166,66 +
        // 166,66 + 166,68 = 500,00. Due dates step one month from the first.
        assertEquals("166,68", dlg.parcelas.getValueAt(2, 1));
        assertEquals("20/05/2026", dlg.parcelas.getValueAt(2, 0));
        dlg.parcelas.setValueAt("100,00", 0, 1);
        // With the first row at 100,00 the rows sum to 433,34 instead of 500,00, and salvar
        // returns false.
        assertFalse(dlg.salvar());
        dlg.parcelas.setValueAt("166,66", 0, 1);
        dlg.salvar();
        assertEquals("3 500.0", valor("SELECT COUNT(*), SUM(VALOR) FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = 5002 AND TIPO_DESPESA = 'SEO' AND ID_ORGAO = '050000'"));
        assertEquals("500.0", valor("SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + " WHERE E.ID_EMPENHO = 5002 AND E.TIPO_DESPESA = 'SEO' AND E.ID_ORGAO = '050000'"));
        assertEquals("0.0", valor("SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 5002"));
        // NUMERO follows row order from 1, so the second installment carries the 20/04/2026 due
        // date.
        assertEquals("2 166.66 2026-04-20", valor("SELECT NUMERO, VALOR, VENCIMENTO FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = 5002 AND TIPO_DESPESA = 'SEO' AND NUMERO = 2"));
    }
}
