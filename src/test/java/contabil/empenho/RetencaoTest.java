/*
 * Checks withholdings (retenções) on an empenho of 1.000,00, which preparar inserts together with
 * a liquidation of the same value, both with id 4003. One test adds withholdings through
 * DlgRetencaoEmpenho. The other seeds a cancelled liquidation with copied negative withholdings
 * and edits them in DlgAnulaRetencao.
 */
package contabil.empenho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;

public class RetencaoTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        Banco.executar("INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO,"
                + " ID_FORNECEDOR, VALOR, HISTORICO, IMPRESSO) VALUES (4003, 4903, 0, 'EMO', 2026, '020000', '2026-03-10', 4001, 4002, 4001, 1000, 'SERVIÇO', 'N')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VALOR, IMPRESSO) VALUES (4003, 4003, 'N', '2026-03-11', 1000, 'N')");
    }

    /** Retenções do empenho: a ficha extra precisa existir e a soma não passa do empenho; com liquidação ficam ligadas a ela. */
    @Test
    public void retencoesDoEmpenho() throws Exception {
        DlgRetencaoEmpenho dlg = new DlgRetencaoEmpenho(acesso, 4003, "1.000,00", true);
        dlg.txtFicha.setText("9999");
        dlg.txtValor.setText("100,00");
        // 9999 is not an existing extra ficha, so the first include is refused.
        assertFalse(dlg.incluir());
        dlg.txtFicha.setText("4001");
        dlg.txtVencimento.setText("10/04/2026");
        // 100,00 on ficha 4001 is accepted and linked to liquidation 4003.
        assertTrue(dlg.incluir());
        dlg.txtFicha.setText("4001");
        dlg.txtValor.setText("950,00");
        // Another 950,00 would bring the withholdings to 1.050,00, over the 1.000,00 empenho.
        assertFalse(dlg.incluir());
        assertTrue(Dialogos.mensagens().toString().contains("Ficha extra inexistente!"));
        assertTrue(Dialogos.mensagens().toString().contains("ultrapassa o valor do empenho"));
        // Only the accepted 100 is stored, as type E and tied to the liquidation.
        assertEquals(100.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = 4003 AND ID_LIQUIDACAO = 4003 AND TIPO_FICHA = 'E'"), 0.001);
        dlg.dispose();
    }

    /** Na anulação as retenções copiadas negativas recebem o valor anulado; zero as tira e a soma é limitada ao retido. */
    @Test
    public void anulacaoDasRetencoes() throws Exception {
        // Liquidation 4004 cancels 500 of empenho 4003 and carries copies of two withholdings,
        // -110 and -40, 150 in all.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VALOR, IMPRESSO) VALUES (4004, 4003, 'S', '2026-03-20', -500, 'N')",
                "INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, VALOR, ID_LIQUIDACAO)"
                + " VALUES (4001, 4003, 2026, '020000', 4001, 'E', -110, 4004)",
                "INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, VALOR, ID_LIQUIDACAO)"
                + " VALUES (4002, 4003, 2026, '020000', 4001, 'E', -40, 4004)");
        // The dialog gets the cancelled liquidation, its value and the 150 retained, which caps
        // the new total.
        DlgAnulaRetencao dlg = new DlgAnulaRetencao(acesso, 4004, -500, 150);
        dlg.mdlRetencao.setValueAt("200,00", 0, 2);
        // 200,00 in row 0 alone already exceeds the 150 retained.
        assertFalse(dlg.salvar());
        dlg.mdlRetencao.setValueAt("55,00", 0, 2);
        dlg.mdlRetencao.setValueAt("0,00", 1, 2);
        // 55,00 and 0,00 total 55. The zero row is dropped and the other is stored as -55, so
        // exactly one row remains.
        assertTrue(dlg.salvar());
        assertEquals(-55.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_RETENCAO WHERE ID_LIQUIDACAO = 4004"), 0.001);
        assertEquals(1, acesso.nItens("CONTABIL_RETENCAO", "ID_LIQUIDACAO = 4004"));
        dlg.dispose();
    }
}
