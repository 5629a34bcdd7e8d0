/*
 * Checks empenho reports against DadosDespesa fixtures: the empenho note and its printed flag, the
 * liquidation listing, empenhos by unit and the annulled-restos note. preparar adds empenho 4002
 * (number 4902, 1000) and a partial 750 liquidation. Each test opens a dialog, sets private
 * controls through Telas.atributo, triggers the report and searches the text Telas.relatorioAberto
 * returns.
 */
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

    /**
     * Switches the dialog to selection by number, with de and ate as the first and last empenho.
     */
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
        // The range 4902 to 4902 selects only the empenho from preparar.
        porNumero(dlg, "4902", "4902");
        dlg.visualizar();
        String texto = Telas.relatorioAberto();
        assertTrue(texto, texto.contains("NOTA DE EMPENHO") && texto.contains("POSTO DE TESTE LTDA") && texto.contains("1.000,00"));

        // After all EMO empenhos are marked printed, the not-printed option must leave 4902 out.
        DlgEmissaoEmpenho.marcarImpresso(acesso, "EMO");
        dlg = new DlgEmissaoEmpenho(acesso, "EMO");
        ((JRadioButton) Telas.atributo(dlg, "rdNaoImpresso")).setSelected(true);
        dlg.visualizar();
        texto = Telas.relatorioAberto();
        assertFalse(texto, texto.contains("4902"));
    }

    /** A listagem de liquidações orçamentárias lista a liquidação do período, sob o seu subelemento. */
    @Test
    public void listagemDeLiquidacoes() throws Exception {
        DlgListaLiquidacao dlg = new DlgListaLiquidacao(acesso, 1);
        ((JTextField) Telas.atributo(dlg, "txtData1")).setText("01/03/2026");
        ((JTextField) Telas.atributo(dlg, "txtData2")).setText("31/03/2026");
        java.lang.reflect.Method m = dlg.getClass().getDeclaredMethod("visualizar");
        m.setAccessible(true);
        m.invoke(dlg);
        String texto = Telas.relatorioAberto();
        // This listing prints "750.00" with a decimal point, while the note prints "1.000,00".
        assertTrue(texto, texto.contains("LISTAGEM DE LIQUIDAÇÕES") && texto.contains("POSTO DE") && texto.contains("4902") && texto.contains("750.00"));
        // The second read must be null, so the listing opened no further report.
        assertNull(Telas.relatorioAberto());
    }

    /** A listagem por unidade executora traz o empenho sob a unidade, com o saldo empenhado. */
    @Test
    public void empenhosPorUnidade() throws Exception {
        DlgEmpenhoUnidade dlg = new DlgEmpenhoUnidade(acesso, "EMPENHOS POR UNIDADE", "EMO", "");
        ((javax.swing.JRadioButton) Telas.atributo(dlg, "rdDivididaUnidade")).setSelected(true);
        ((javax.swing.JButton) Telas.atributo(dlg, "btnVisualizar")).doClick();
        String texto = Telas.relatorioAberto();
        assertTrue(texto, texto.contains("SECRETARIA DE TESTE") && texto.contains("4902") && texto.contains("1.000,00"));
    }

    /** A anulação de restos por variação sai na nota de anulação de restos, com o valor anulado. */
    @Test
    public void anulacaoDeRestosPorVariacao() throws Exception {
        // Adds plan account 4007 and a VAR event that debits 4007 and credits 4003. It then
        // records a −300 variation on the 2025 empenho 4001.
        DadosDespesa.resto();
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, ID_EXERCICIO, NIVEL, NOME) VALUES (4007, '632910100', 2026, 6, 'RP CANCELADOS')",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_FICHA, NOME, ATIVO) VALUES (4010, 'VAR', 2026, 4050, 'CANCELAMENTO DE RP', 'S')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (4010, 'VAR', 1, 4007, 4003)",
                "INSERT INTO CONTABIL_VARIACAO (ID_VARIACAO, ID_ORGAO, ID_EXERCICIO, DATA, ID_FICHA, ID_EMPENHO, ANO, VALOR, HISTORICO)"
                + " VALUES (4001, '020000', 2026, '2026-03-05', 4050, 4001, 2025, -300, 'CANCELAMENTO PARCIAL')",
                // A unidade pai tem o mesmo código em outro órgão; a nota traz a anulação uma vez só.
                "DELETE FROM CONTABIL_UNIDADE WHERE ID_UNIDADE = '024000'",
                "UPDATE CONTABIL_UNIDADE SET ID_PARENTE = '024000' WHERE ID_UNIDADE = '024001' AND ID_EXERCICIO = 2025",
                "INSERT INTO CONTABIL_UNIDADE (ID_UNIDADE, ID_EXERCICIO, ID_ORGAO, NOME, TIPO_UNIDADE) VALUES ('024000', 2025, '020000', 'SECRETARIA', 'U')",
                "INSERT INTO CONTABIL_UNIDADE (ID_UNIDADE, ID_EXERCICIO, ID_ORGAO, NOME, TIPO_UNIDADE) VALUES ('024000', 2025, '010000', 'CÂMARA', 'U')");
        // The parent unit 024000 exists in two organs in 2025. Joining on the code alone would
        // print the 300 twice, which is why "600,00" must be absent.
        DlgEmissaoEmpenhoRestoAnulado dlg = new DlgEmissaoEmpenhoRestoAnulado(acesso, "020000", 2026, "ADMIN", "", true, "", "EOA");
        porNumero(dlg, "4001", "4001");
        ((JRadioButton) Telas.atributo(dlg, "rdOrdemData")).setSelected(true);
        dlg.visualizar();
        String texto = Telas.relatorioAberto();
        assertTrue(texto, texto.contains("CANCELAMENTO") && texto.contains("300,00") && !texto.contains("600,00"));
    }
}
