package contabil.liquidacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;
import contabil.empenho.EmpenhoResto;

import javax.swing.JButton;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class LiquidacaoRestoTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        DadosDespesa.resto();
        Dialogos.iniciar();
        Global.checarEstoque = false;
        Global.emissaoNota = false;
        Global.emp_extra = true;
    }

    /** "Liquidar" na lista de restos abre a liquidação do EMR selecionado; ela aparece nas liquidações de restos. */
    private int liquidarResto() throws Exception {
        EmpenhoResto restos = new EmpenhoResto(acesso, null, null);
        assertTrue(Telas.selecionar(restos, 10, 4001));
        Telas.clicar(restos.lblAlterar);
        LiquidacaoCad cad = Telas.achar(restos, LiquidacaoCad.class);
        Telas.campo(cad, "DATA").setText("19/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("19/04/2026");
        Telas.campo(cad, "DOCUMENTO").setText("NF 500");
        Telas.campo(cad, "HISTORICO").setText("ENTREGA DE 2025");
        ((JButton) Telas.atributo(cad, "btnSalvarFechar")).doClick();
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 4001");
    }

    @Test
    public void liquidacaoDeResto() throws Exception {
        int id = liquidarResto();
        assertEquals(2000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + id), 0.001);
        // Restos não são escriturados na liquidação.
        assertEquals(0, acesso.nItens("CONTABIL_DIARIO", "TIPO = 'LEO' AND ID_LANCTO = " + id));
        LiquidacaoResto tela = new LiquidacaoResto(acesso, null, null);
        assertTrue(Telas.selecionar(tela, 8, id));
    }

    /** A anulação da liquidação de resto grava o liquidado não pago negativo (ANULACAO 'S'); sem empenho é recusada. */
    @Test
    public void anulacaoDaLiquidacaoDeResto() throws Exception {
        liquidarResto();
        LiquidacaoRestoAnula tela = new LiquidacaoRestoAnula(acesso, null);
        tela.inserir();
        LiquidacaoAnulaCad cad = Telas.achar(tela, LiquidacaoAnulaCad.class);
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().toString().contains("É necessário informar o n"));
        ((JTextComponent) Telas.atributo(cad, "txtAno")).setText("2025");
        JTextComponent txtNumero = Telas.atributo(cad, "txtNumero");
        txtNumero.setText("4001");
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("28/03/2026");
        assertTrue(cad.aplicar());
        assertEquals(-2000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 4001 AND ANULACAO = 'S'"), 0.001);
    }
}
