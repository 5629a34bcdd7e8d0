package contabil.empenho;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.liquidacao.DlgListaLiquidacao;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class EmissaoEmpenhoTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        Banco.executar("INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO,"
                + " ID_FORNECEDOR, VALOR, HISTORICO, IMPRESSO, OPERADOR) VALUES (4002, 4902, 0, 'EMO', 2026, '020000', '2026-03-10', 4001, 4002, 4001, 1000,"
                + " 'PNEUS', 'N', 'ADMIN')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VALOR, HISTORICO, IMPRESSO, OPERADOR)"
                + " VALUES (4002, 4002, 'N', '2026-03-18', 750, 'ENTREGA PARCIAL DOS PNEUS', 'N', 'ADMIN')");
    }

    private static void porNumero(Object dlg, String de, String ate) throws Exception {
        ((JRadioButton) Telas.atributo(dlg, "rdNumero")).setSelected(true);
        ((JTextField) Telas.atributo(dlg, "txtEmpenho1")).setText(de);
        ((JTextField) Telas.atributo(dlg, "txtEmpenho2")).setText(ate);
    }

    /**
     * A emissão de empenhos mostra a nota do empenho do número pedido; depois de "Atualizar para
     * impresso" a emissão dos não impressos não o traz mais.
     */
    @Test
    public void notaDeEmpenhoEImpressos() throws Exception {
        DlgEmissaoEmpenho dlg = new DlgEmissaoEmpenho(acesso, "EMO");
        porNumero(dlg, "4902", "4902");
        dlg.visualizar();
        String texto = Telas.relatorioAberto();
        assertTrue(texto, texto.contains("NOTA DE EMPENHO") && texto.contains("POSTO DE TESTE LTDA") && texto.contains("1.000,00"));

        DlgEmissaoEmpenho.marcarImpresso(acesso, "EMO");
        dlg = new DlgEmissaoEmpenho(acesso, "EMO");
        ((JRadioButton) Telas.atributo(dlg, "rdNaoImpresso")).setSelected(true);
        dlg.visualizar();
        texto = Telas.relatorioAberto();
        assertFalse(texto, texto.contains("4902"));
    }

    /** A listagem de liquidações orçamentárias lista a liquidação do período. */
    @Test
    public void listagemDeLiquidacoes() throws Exception {
        DlgListaLiquidacao dlg = new DlgListaLiquidacao(acesso, 1);
        ((JTextField) Telas.atributo(dlg, "txtData1")).setText("01/03/2026");
        ((JTextField) Telas.atributo(dlg, "txtData2")).setText("31/03/2026");
        java.lang.reflect.Method m = dlg.getClass().getDeclaredMethod("visualizar");
        m.setAccessible(true);
        m.invoke(dlg);
        String texto = Telas.relatorioAberto();
        assertTrue(texto, texto.contains("LISTAGEM DE LIQUIDAÇÕES") && texto.contains("ENTREGA PARCIAL") && texto.contains("750,00"));
        assertNull(Telas.relatorioAberto());
    }
}
