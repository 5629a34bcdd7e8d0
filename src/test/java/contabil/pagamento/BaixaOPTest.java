/*
 * Pays order 5001 through the BaixaOP screen, driving its fields and buttons as a user does. It
 * then checks the payments, bank movements, journal entries and order status left in the database.
 * Data comes from DadosPagamento.preparar, plus an extra-budget item and a same-numbered order of
 * 2025.
 */
package contabil.pagamento;

import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;

import componente.Acesso;
import componente.EddyNumericField;

import javax.swing.JButton;

import org.junit.Test;

public class BaixaOPTest {

    /**
     * Runs through the given Acesso rather than Banco.executar, so the login into órgão 050000
     * stays in place.
     */
    private static void executar(Acesso acesso, String... sqls) {
        for (String sql : sqls) {
            acesso.executarSQLbd(sql);
        }
    }

    /**
     * Baixa da OP 5001 (dois empenhos orçamentários e um extra): um pagamento por item com o
     * movimento bancário líquido e as partidas do evento (PGO pela despesa, PGE pela ficha extra);
     * só a OP do exercício e órgão atuais fica baixada.
     */
    @Test
    public void baixaOrdemPagaOsItens() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        // The 2025 order with the same number must stay unpaid, showing the save touches only the
        // current exercise.
        executar(acesso, "INSERT INTO CONTABIL_ORDEM_ITEM (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, TIPO_DESPESA, VL_RETENCAO, VALOR, ID_RECURSO)"
                + " VALUES (5001, 2026, '050000', 5003, 'EME', 50, 50, '0550000')",
                "INSERT INTO CONTABIL_ORDEM_PAGTO (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, DATA, ID_CONTA, BAIXADO) VALUES (5001, 2025, '050000', '2025-03-10', 5001, 'N')");
        BaixaOP baixa = new BaixaOP(null, acesso);
        DadosPagamento.<JButton>campo(baixa, "btnIncluir").doClick();
        EddyNumericField numero = DadosPagamento.campo(baixa, "txtNumero");
        numero.setText("5001");
        // Leaving the number field fires its focus listeners, so the screen reacts to the typed
        // order before Salvar is pressed.
        DadosPagamento.sair(numero);
        DadosPagamento.<JButton>campo(baixa, "btnSalvar").doClick();
        assertEquals("3", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000' AND DOCUMENTO = 'OP 5001'"));
        // For empenho 5001 the net is 1000 - 50 = 950.
        assertEquals("1000.0 950.0 50.0", valor("SELECT VALOR, VL_LIQUIDO, VL_RETENCAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5001"));
        // Bank movements sum the net amounts, 950 + 500 + 50 = 1500. The PGO check below sums the
        // gross budget items instead, 1000 + 500.
        assertEquals("1500.0", valor("SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND ESPECIE = 'R'"));
        assertEquals("1500.0", valor("SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO' AND ID_DEVEDORA = 5201"));
        assertEquals("50.0", valor("SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGE' AND ID_DEVEDORA = 5301"));
        assertEquals("S", valor("SELECT BAIXADO FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000' AND ID_EXERCICIO = 2026"));
        assertEquals("N", valor("SELECT BAIXADO FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000' AND ID_EXERCICIO = 2025"));
    }
}
