/*
 * Tests sub-empenhos of a budget empenho. An empenho of 1.000,00 is recorded with the helper from
 * EmpenhoOrcamentarioAnulaCadTest, then sub-empenhos are entered through the
 * SubEmpenhoOrcamentario list. Saving one is expected to create a liquidation of the same value
 * with its LEO posting (debit 4003, credit 4004). Removing it from the list undoes both.
 */
package contabil.empenho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class SubEmpenhoOrcamentarioTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        Global.imprimirRetencao = false;
        Global.imprimirEmpenhoAoSalvar = false;
        Global.liquidarPagto = false;
        Global.emp_extra = true;
    }

    /**
     * The empenho number is typed and its field left before the others; the emission date sits in
     * the separate txtEmissao component rather than in a named field.
     */
    private SubEmpenhoOrcamentarioCad sub(SubEmpenhoOrcamentario tela, String numero, String valor) throws Exception {
        tela.inserir();
        SubEmpenhoOrcamentarioCad cad = Telas.achar(tela, SubEmpenhoOrcamentarioCad.class);
        JTextComponent txtNumero = Telas.campo(cad, "ID_EMPENHO");
        txtNumero.setText(numero);
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("20/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("20/04/2026");
        ((JTextComponent) Telas.atributo(cad, "txtEmissao")).setText("20/03/2026");
        Telas.campo(cad, "VALOR").setText(valor);
        Telas.campo(cad, "DOCUMENTO").setText("NF 123");
        Telas.campo(cad, "HISTORICO").setText("PRIMEIRA ENTREGA");
        return cad;
    }

    /**
     * O sub-empenho cria a liquidação automática, escriturada (LEO); a remoção na lista tira a
     * liquidação e desfaz a escrituração. Sub-empenho acima do saldo é recusado.
     */
    @Test
    public void subEmpenhoComLiquidacaoAutomatica() throws Exception {
        // The helper returns ID_REGEMPENHO, while the screen works with the ID_EMPENHO number read
        // next.
        int id_emo = EmpenhoOrcamentarioAnulaCadTest.empenho(acesso, "1.000,00");
        String numero = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT ID_EMPENHO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id_emo);
        SubEmpenhoOrcamentario tela = new SubEmpenhoOrcamentario(acesso, null, false, null);
        SubEmpenhoOrcamentarioCad cad = sub(tela, numero, "400,00");
        assertTrue(cad.aplicar());
        cad.fechar();
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SEO' AND ID_FICHA = 4001");
        // The liquidation id is needed because the LEO diary rows are keyed by the liquidation,
        // not by the sub-empenho.
        int id_liq = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id);
        assertEquals(400.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + id_liq), 0.001);
        assertEquals(400.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'LEO' AND ID_LANCTO = " + id_liq + " AND ID_DEVEDORA = 4003 AND ID_CREDORA = 4004"), 0.001);

        SubEmpenhoOrcamentarioCad demais = sub(tela, numero, "700,00");
        // 400,00 already sub-empenhed plus 700,00 makes 1.100,00, above the 1.000,00 empenho.
        assertFalse(demais.aplicar());
        assertTrue(Dialogos.mensagens().toString().contains("Saldo insuficiente para sub-empenhar!"));
        demais.fechar();

        tela.preencherGrid();
        assertTrue(Telas.selecionar(tela, 8, id));
        Telas.clicar(tela.lblExcluir);
        // Deleting the sub-empenho removes its liquidation and its LEO rows, bringing the 4004
        // credit back to zero.
        assertEquals(0, acesso.nItens("CONTABIL_LIQUIDACAO", "ID_REGEMPENHO = " + id));
        assertEquals(0, acesso.nItens("CONTABIL_DIARIO", "TIPO = 'LEO' AND ID_LANCTO = " + id_liq));
        assertEquals(0.0, DadosDespesa.razao(4004)[1], 0.001);
    }
}
