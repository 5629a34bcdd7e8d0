/*
 * Records a budget empenho through the list screen's insert form, then removes it from the list.
 * It checks the EMO row, its diary posting (debit 4002, credit 4003) and the ledger balances
 * before and after. With Global.preempenho false, tela.inserir yields an EmpenhoOrcamentarioCad;
 * novo fills it and leaves gravar to the test.
 */
package contabil.empenho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class EmpenhoOrcamentarioTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        Global.preempenho = false;
        Global.imprimirRetencao = false;
        Global.imprimirEmpenhoAoSalvar = false;
        Global.liquidarPagto = false;
    }

    /**
     * Each call opens a fresh insert form from the same list screen and fills a complete empenho;
     * only the value varies.
     */
    private EmpenhoOrcamentarioCad novo(EmpenhoOrcamentario tela, String valor) {
        tela.inserir();
        EmpenhoOrcamentarioCad cad = Telas.achar(tela, EmpenhoOrcamentarioCad.class);
        cad.txtData.setText("10/03/2026");
        cad.txtVencimento.setText("10/04/2026");
        cad.txtFicha.setText("4001");
        cad.txtFornecedor.setText("4001");
        cad.txtValor.setText(valor);
        cad.txtHistorico.setText("COMBUSTÍVEL PARA A FROTA");
        return cad;
    }

    /** O empenho gravado pela tela é escriturado (EMO) e a remoção na lista desfaz a escrituração. */
    @Test
    public void empenhoEscrituradoERemovido() throws Exception {
        EmpenhoOrcamentario tela = new EmpenhoOrcamentario(acesso, null, null);
        assertTrue(novo(tela, "1.500,00").gravar());
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_FICHA = 4001 AND TIPO_DESPESA = 'EMO'");
        assertEquals(1500.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id), 0.001);
        assertEquals(1500.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'EMO' AND ID_LANCTO = " + id + " AND ID_DEVEDORA = 4002 AND ID_CREDORA = 4003"), 0.001);
        assertEquals(1500.0, DadosDespesa.razao(4002)[0], 0.001);
        assertEquals(1500.0, DadosDespesa.razao(4003)[1], 0.001);

        // Um segundo empenho além da dotação (10.000,00) é recusado.
        assertFalse(novo(tela, "9.000,00").gravar());
        // 1.500,00 already committed plus 9.000,00 makes 10.500,00, above the 10.000,00 allotment,
        // so the save fails with the no-balance message.
        assertTrue(Dialogos.mensagens().toString().contains("Não há saldo na ficha"));

        // The grid is refilled so the saved row can be found and selected before lblExcluir is
        // clicked.
        tela.preencherGrid();
        assertTrue(Telas.selecionar(tela, 10, id));
        Telas.clicar(tela.lblExcluir);
        // Deleting from the list removes both the empenho and its EMO diary rows, which brings the
        // 4002 debit back to zero.
        assertEquals(0, acesso.nItens("CONTABIL_EMPENHO", "ID_REGEMPENHO = " + id));
        assertEquals(0, acesso.nItens("CONTABIL_DIARIO", "TIPO = 'EMO' AND ID_LANCTO = " + id));
        assertEquals(0.0, DadosDespesa.razao(4002)[0], 0.001);
    }
}
