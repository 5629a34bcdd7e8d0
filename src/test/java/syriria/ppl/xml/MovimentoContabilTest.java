/*
 * Checks how MovimentoContabil_ fills and adds up an account's balances and their natures (debit
 * or credit). The helper saldo formats the initial and final balances with their natures, so each
 * case is compared as a single string. fixarMovimentoContabil fills the values and reports whether
 * there was any movement. acumular adds one movement into another.
 */
package syriria.ppl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Saldo e natureza do movimento de uma conta, que todos os itens dos balancetes usam.
 */
public class MovimentoContabilTest {

    private static String saldo(MovimentoContabil_ m) {
        return m.getSaldoInicial() + " " + m.getNatInicial() + " | " + m.getSaldoFinal() + " " + m.getNatFinal();
    }

    @Test
    public void semValorNaoHaMovimentoESaldoZeroTomaANaturezaDaConta() {
        // All-zero values produce no movement, so false is returned.
        assertFalse(MovimentoContabil_.fixarMovimentoContabil(new MovimentoContabil_(), 0, 0, 0, 0, true));
        MovimentoContabil_ m = new MovimentoContabil_();
        assertTrue(MovimentoContabil_.fixarMovimentoContabil(m, 100, 0, 0, 100, true));
        assertEquals("100.00 C | 0.00 C", saldo(m));
    }

    @Test
    public void acumularSomaSaldoEMovimentoETrocaANaturezaQuandoOSaldoVira() {
        MovimentoContabil_ destino = new MovimentoContabil_();
        MovimentoContabil_.fixarMovimentoContabil(destino, 0, 300, 0, 50, false);
        MovimentoContabil_ origem = new MovimentoContabil_();
        MovimentoContabil_.fixarMovimentoContabil(origem, 400, 0, 120, 0, false);
        MovimentoContabil_.acumular(destino, origem);
        // The asserted initial 100.00 C is origem's 400 less destino's 300. The debit movement 50
        // comes only from destino and the credit movement 120 only from origem.
        assertEquals("100.00 C | 170.00 C", saldo(destino));
        assertEquals(50, destino.getMovimentoDebitoDbl(), 0.001);
        assertEquals(120, destino.getMovimentoCreditoDbl(), 0.001);
    }
}
