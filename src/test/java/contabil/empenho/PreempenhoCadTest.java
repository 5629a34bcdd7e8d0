/*
 * Tests the OF (pre-empenho) path: with Global.preempenho on, inserting from the empenho list
 * yields a PreempenhoCad, and its saved items become a purchase and an EMO empenho. With
 * Global.liquidarPagto on, the same save also produces a liquidation, a payment, a bank movement
 * and their postings. The test follows these through accounts 4002 to 4005.
 */
package contabil.empenho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class PreempenhoCadTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        // With preempenho true, tela.inserir yields a PreempenhoCad, whereas
        // EmpenhoOrcamentarioTest, with it false, gets an EmpenhoOrcamentarioCad.
        Global.preempenho = true;
        Global.imprimirRetencao = false;
        Global.imprimirEmpenhoAoSalvar = false;
        Global.liquidarPagto = true;
    }

    /**
     * O pré-empenho (a OF) gravado pela tela de empenhos cria o empenho EMO no valor dos itens, e
     * com liquidação e pagamento automáticos também a liquidação, o pagamento e suas escriturações.
     */
    @Test
    public void ofGeraEmpenhoLiquidacaoEPagamento() throws Exception {
        EmpenhoOrcamentario tela = new EmpenhoOrcamentario(acesso, null, null);
        tela.inserir();
        PreempenhoCad cad = Telas.achar(tela, PreempenhoCad.class);
        Telas.campo(cad, "DATA").setText("12/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("12/04/2026");
        Telas.campo(cad, "ID_FICHA").setText("4001");
        Telas.campo(cad, "ID_FORNECEDOR").setText("4001");
        // Sem itens a OF é recusada.
        assertFalse(cad.salvarRegistro());
        assertTrue(Dialogos.mensagens().toString().contains("Inclua os itens da OF!"));
        // Items are added straight to the grid's DefaultTableModel as description, unit, quantity
        // and unit-price text.
        JTable itens = Telas.achar(cad, JTable.class);
        javax.swing.table.DefaultTableModel m = (javax.swing.table.DefaultTableModel) itens.getModel();
        m.addRow(new Object[]{"GASOLINA", "L", "100", "6,50"});
        m.addRow(new Object[]{"DIESEL", "L", "50", "6,00"});
        // 100 × 6,50 = 650,00 plus 50 × 6,00 = 300,00 gives the 950,00 expected on every later
        // row.
        assertTrue(cad.salvarRegistro());

        // The purchase id comes from the form itself; the EMO empenho is then found through its
        // ID_COMPRA.
        int id_compra = cad.getId_compra();
        assertEquals(2, acesso.nItens("COMPRA_ITEM", "ID_COMPRA = " + id_compra + " AND ID_EXERCICIO = 2026 AND ID_ORGAO = '020000'"));
        String emp = "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EMO' AND ID_COMPRA = " + id_compra + " AND ID_FICHA = 4001";
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), emp);
        assertEquals(950.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id), 0.001);
        assertEquals(950.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id), 0.001);
        assertEquals(950.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id), 0.001);
        // A single bank movement of type PGO on account 4001 records the automatic payment.
        assertEquals(1, acesso.nItens("CONTABIL_MOVIMENTO_BANCO", "ID_CONTA = 4001 AND TIPO = 'PGO' AND ESPECIE = 'R'"));
        // Empenho, liquidação e pagamento passam pelas contas 4002 → 4003 → 4004 → 4005.
        assertEquals(950.0, DadosDespesa.razao(4002)[0], 0.001);
        assertEquals(950.0, DadosDespesa.razao(4003)[0], 0.001);
        assertEquals(950.0, DadosDespesa.razao(4004)[1], 0.001);
        assertEquals(950.0, DadosDespesa.razao(4005)[1], 0.001);
    }
}
