/*
 * Tests the regular liquidation screen. It saves a liquidation with its journal entry and removes
 * it from the list, liquidates an empenho that has a pre-liquidation, and searches liquidations.
 * Before each test, the expense fixture is built and the static Global flags for printing, paying
 * on liquidation, the stock check and note issuing are turned off. The empenho helper inserts EMO
 * 4002 directly, and the liquidation form is then filled field by field through Telas.
 */
package contabil.liquidacao;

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

public class LiquidacaoTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        Global.imprimirRetencao = false;
        Global.imprimirEmpenhoAoSalvar = false;
        Global.liquidarPagto = false;
        Global.checarEstoque = false;
        Global.emissaoNota = false;
        Global.emp_extra = true;
    }

    /** Empenho EMO de 1.000,00 (10/03/2026) gravado direto, como o formulário do empenho grava. */
    static String empenho(Acesso acesso) throws Exception {
        Banco.executar("INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, VENCIMENTO, ID_FICHA,"
                + " ID_SUBELEMENTO, ID_FORNECEDOR, VALOR, VL_ORIGINAL, HISTORICO, TIPO_EMPENHO, IMPRESSO) VALUES (4002, 4002, 0, 'EMO', 2026, '020000',"
                + " '2026-03-10', '2026-04-10', 4001, 4002, 4001, 1000, 1000, 'PNEUS', 'O', 'N')");
        // The returned empenho number is typed into txtNumero; the registry ID is also 4002.
        return "4002";
    }

    /** A liquidação gravada pela tela é escriturada (LEO); a remoção na lista desfaz. Sem documento é recusada. */
    @Test
    public void liquidacaoEscrituradaERemovida() throws Exception {
        String numero = empenho(acesso);
        Liquidacao tela = new Liquidacao(acesso, null, null);
        // inserir opens the liquidation form, which Telas.achar then finds among the screen's
        // windows.
        tela.inserir();
        LiquidacaoCad cad = Telas.achar(tela, LiquidacaoCad.class);
        ((JTextComponent) Telas.atributo(cad, "txtAno")).setText("2026");
        ((JTextComponent) Telas.atributo(cad, "txtSubempenho")).setText("0");
        JTextComponent txtNumero = Telas.atributo(cad, "txtNumero");
        txtNumero.setText(numero);
        // Leaving the number field loads empenho 4002 of 2026, sub-empenho 0, into the form.
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("18/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("18/04/2026");
        Telas.campo(cad, "HISTORICO").setText("ENTREGA DOS PNEUS");
        // With every field filled except the document, aplicar must return false and ask for a
        // document.
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().toString().contains("É necessário digitar um documento para a liquidação!"));
        Telas.campo(cad, "DOCUMENTO").setText("NF 991");
        ((javax.swing.JButton) Telas.atributo(cad, "btnSalvarFechar")).doClick();
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 4002");
        assertEquals(1000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + id), 0.001);
        // The liquidation of 1,000.00 must be journaled as LEO, debiting account 4003 and
        // crediting account 4004.
        assertEquals(1000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'LEO' AND ID_LANCTO = " + id + " AND ID_DEVEDORA = 4003 AND ID_CREDORA = 4004"), 0.001);

        // The grid is reloaded so the new liquidation can be selected in column 10.
        tela.preencherGrid();
        assertTrue(Telas.selecionar(tela, 10, id));
        // Liquidação de dia anterior só o supervisor remove.
        Global.Usuario.login = "SUPERVISOR";
        Telas.clicar(tela.lblExcluir);
        // Switches back to ADMIN after the removal so later tests run as the regular user.
        Global.Usuario.login = "ADMIN";
        assertEquals(0, acesso.nItens("CONTABIL_LIQUIDACAO", "ID_LIQUIDACAO = " + id));
        assertEquals(0, acesso.nItens("CONTABIL_DIARIO", "TIPO = 'LEO' AND ID_LANCTO = " + id));
        // After the removal, the ledger figure at index 1 for account 4004 returns to zero.
        assertEquals(0.0, DadosDespesa.razao(4004)[1], 0.001);
    }

    /**
     * Empenho 4002 pré-liquidado: por 400,00 de um saldo de 1.000,00 a tela pede o sub-empenho e não
     * o aceita; pelo saldo todo ele é liquidado e a pré-liquidação fica liquidada ('L').
     */
    @Test
    public void preLiquidacao() throws Exception {
        String numero = empenho(acesso);
        // Pre-liquidation 4001 for empenho 4002 starts at 400.00; the loop then raises it to the
        // full 1,000.00.
        Banco.executar("DELETE FROM CONTABIL_PRELIQUIDACAO WHERE ID_PRELIQUIDACAO = 4001",
                "INSERT INTO CONTABIL_PRELIQUIDACAO (ID_PRELIQUIDACAO, ID_REGEMPENHO, ANULACAO, VALOR, IMPRESSO) VALUES (4001, 4002, 'N', 400, 'N')");
        LiquidacaoCad cad = null;
        // Pass one (400.00, part of the balance) must ask for a sub-empenho. Pass two (1,000.00,
        // the whole balance) must not. The form from the last pass is kept for saving.
        for (double valor : new double[]{400, 1000}) {
            acesso.executarSQL("UPDATE CONTABIL_PRELIQUIDACAO SET VALOR = " + valor + " WHERE ID_PRELIQUIDACAO = 4001");
            Dialogos.iniciar();
            Liquidacao tela = new Liquidacao(acesso, null, null);
            tela.inserir();
            cad = Telas.achar(tela, LiquidacaoCad.class);
            ((JTextComponent) Telas.atributo(cad, "txtAno")).setText("2026");
            ((JTextComponent) Telas.atributo(cad, "txtSubempenho")).setText("0");
            JTextComponent txtNumero = Telas.atributo(cad, "txtNumero");
            txtNumero.setText(numero);
            Telas.sair(txtNumero);
            assertEquals("pré-liquidação de " + valor, valor == 400, Dialogos.mensagens().toString().contains("é necessário fazer sub-empenho"));
        }
        Telas.campo(cad, "DATA").setText("18/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("18/04/2026");
        Telas.campo(cad, "HISTORICO").setText("ENTREGA DOS PNEUS");
        Telas.campo(cad, "DOCUMENTO").setText("NF 992");
        ((javax.swing.JButton) Telas.atributo(cad, "btnSalvarFechar")).doClick();
        assertEquals(1000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 4002"), 0.001);
        // Liquidating the full balance marks the pre-liquidation with 'L'.
        assertEquals("L", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT IMPRESSO FROM CONTABIL_PRELIQUIDACAO WHERE ID_PRELIQUIDACAO = 4001"));
    }

    /** A pesquisa de liquidações (conferência do SYRIRIA) pelo número do empenho lista a liquidação com o valor. */
    @Test
    public void pesquisaDeLiquidacoes() throws Exception {
        empenho(acesso);
        // Liquidation 4005 of 750.00 is for empenho 4002. Sub-empenho 4003 of 300.00 has
        // liquidation 4006 of 250.00.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VALOR, IMPRESSO) VALUES (4005, 4002, 'N', '2026-03-18', 750, 'N')",
                // Sub-empenho 1 do mesmo empenho, com a sua liquidação: cada linha mostra o liquidado do seu registro.
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, VENCIMENTO, ID_FICHA,"
                + " ID_SUBELEMENTO, ID_FORNECEDOR, VALOR, VL_ORIGINAL, HISTORICO, TIPO_EMPENHO, IMPRESSO) VALUES (4003, 4002, 1, 'SEO', 2026, '020000',"
                + " '2026-03-11', '2026-04-10', 4001, 4002, 4001, 300, 300, 'PNEUS', 'O', 'N')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VALOR, IMPRESSO) VALUES (4006, 4003, 'N', '2026-03-19', 250, 'N')");
        // Filter option 0 is chosen and "4002" is searched; the button kept in btnFechar1 runs the
        // search.
        PesquisarLiquidacaoSyriria tela = new PesquisarLiquidacaoSyriria(null, acesso);
        ((javax.swing.JComboBox) Telas.atributo(tela, "txtFiltrar")).setSelectedIndex(0);
        ((javax.swing.JTextField) Telas.atributo(tela, "txtBusca")).setText("4002");
        ((javax.swing.JButton) Telas.atributo(tela, "btnFechar1")).doClick();
        javax.swing.JTable t = Telas.achar(tela, javax.swing.JTable.class);
        // Every cell is joined with '|', one line per row, so a failed check shows the whole grid.
        StringBuilder linhas = new StringBuilder();
        for (int i = 0; i < t.getRowCount(); i++) {
            for (int c = 0; c < t.getColumnCount(); c++) {
                linhas.append(t.getValueAt(i, c)).append('|');
            }
            linhas.append('\n');
        }
        // Both liquidations must be listed with their formatted values, in two rows.
        assertTrue(linhas.toString(), linhas.toString().contains("4002") && linhas.toString().contains("750,00") && linhas.toString().contains("250,00"));
        assertEquals(2, t.getRowCount());
    }
}
