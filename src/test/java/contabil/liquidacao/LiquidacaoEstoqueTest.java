/*
 * Tests the stock-entry liquidation screen and the patrimony dialog. Before each test, a fixture
 * is built: material 4001, warehouse 4001, requisition 4001, purchase order 4901, an EMO empenho
 * 4005 of 1,000.00 and a stock entry 4001 worth 400.00 for that order. The tests reach the
 * screen's private buttons and fields through Telas.atributo and read the dialog texts captured by
 * Dialogos. They then query the sub-empenho, the liquidation, the journal, the movement flag and
 * the open database attachments.
 */
package contabil.liquidacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class LiquidacaoEstoqueTest {

    /**
     * Connection helper set again in preparar before each test.
     */
    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        // Movement items are removed before their movements, and the requisition delete matches
        // every exercise of ID 4001. The entry 4001 holds 10 boxes totalling 400.00 against an
        // empenho of 1,000.00, so it fits within the empenho and needs a sub-empenho.
        Banco.executar("DELETE FROM ESTOQUE_MOVIMENTO_ITEM WHERE ID_MOVIMENTO IN (4001, 4002, 4003)",
                "DELETE FROM ESTOQUE_MOVIMENTO WHERE ID_MOVIMENTO IN (4001, 4002, 4003)",
                "DELETE FROM RCMS WHERE ID_RCMS = 4001",
                "DELETE FROM ESTOQUE WHERE ID_ESTOQUE = 4001",
                "DELETE FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = '4001'",
                "INSERT INTO ESTOQUE_MATERIAL (ID_MATERIAL, NOME, UNIDADE) VALUES ('4001', 'DETERGENTE', 'CX')",
                "INSERT INTO ESTOQUE (ID_ESTOQUE, ID_ORGAO, NOME) VALUES (4001, '020000', 'ALMOXARIFADO DE TESTE')",
                "INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, PRAZO, ID_FICHA) VALUES (4001, 2026, '020000', 0, 4001)",
                "INSERT INTO COMPRA (ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO, ID_FORNECEDOR, ID_RCMS, TIPO_COMPRA)"
                + " VALUES (4901, 2026, '020000', '2026-03-05', 4001, 4002, 4001, 4001, 'O')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, VENCIMENTO, ID_FICHA, ID_SUBELEMENTO,"
                + " ID_FORNECEDOR, ID_COMPRA, VALOR, VL_ORIGINAL, HISTORICO, TIPO_EMPENHO, IMPRESSO) VALUES (4005, 4905, 0, 'EMO', 2026, '020000', '2026-03-05',"
                + " '2026-04-05', 4001, 4002, 4001, 4901, 1000, 1000, 'MATERIAL DE LIMPEZA', 'O', 'N')",
                "INSERT INTO ESTOQUE_MOVIMENTO (ID_MOVIMENTO, ID_ESTOQUE, ID_ORGAO, DATA, DOCUMENTO, ID_FORNECEDOR, ID_COMPRA, ID_EXERCICIOOF, ENTRADA, DATA_DOC)"
                + " VALUES (4001, 4001, '020000', '2026-03-22', 'NF 10', 4001, 4901, 2026, 'S', '2026-03-21')",
                "INSERT INTO ESTOQUE_MOVIMENTO_ITEM (ID_MOVIMENTO, ID_MATERIAL, QUANTIDADE, VL_TOTAL) VALUES (4001, '4001', 10, 400)");
    }

    /**
     * A entrada de estoque da OF é liquidada: como é parte do empenho, gera o sub-empenho (SEO) e a
     * sua liquidação, escriturada (LEO), e marca a entrada como liquidada, sem deixar conexão aberta.
     * A entrada da OF 4903 de 2025 passa do saldo do resto 4907 (1.000,00, dos quais 800,00 já
     * liquidados no sub-empenho SER) e não é liquidada.
     */
    @Test
    public void liquidacaoDaEntradaDeEstoque() throws Exception {
        // Adds a 2025 remainder for order 4903: EMR 4007 of 1,000.00, and sub-empenho SER 4008 of
        // 800.00 already liquidated. The new entry 4003 is worth 400.00, but only 1,000 − 800 =
        // 200.00 is left, so this entry is expected to be refused.
        Banco.executar("INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, PRAZO, ID_FICHA) VALUES (4001, 2025, '020000', 0, 4001)",
                "INSERT INTO COMPRA (ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO, ID_FORNECEDOR, ID_RCMS, TIPO_COMPRA)"
                + " VALUES (4903, 2025, '020000', '2025-06-05', 4001, 4002, 4001, 4001, 'O')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, VENCIMENTO, ID_FICHA, ID_SUBELEMENTO,"
                + " ID_FORNECEDOR, ID_COMPRA, VALOR, VL_ORIGINAL, HISTORICO, TIPO_EMPENHO, IMPRESSO) VALUES (4007, 4907, 0, 'EMR', 2025, '020000', '2025-06-05',"
                + " '2025-07-05', 4001, 4002, 4001, 4903, 1000, 1000, 'MATERIAL DE LIMPEZA', 'O', 'N')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, VENCIMENTO, ID_FICHA, ID_SUBELEMENTO,"
                + " ID_FORNECEDOR, ID_COMPRA, VALOR, VL_ORIGINAL, HISTORICO, TIPO_EMPENHO, IMPRESSO) VALUES (4008, 4907, 1, 'SER', 2025, '020000', '2026-03-10',"
                + " '2026-04-10', 4001, 4002, 4001, 4903, 800, 800, 'MATERIAL DE LIMPEZA', 'O', 'N')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (4901, 4008, '2026-03-10', 800, 'N')",
                "INSERT INTO ESTOQUE_MOVIMENTO (ID_MOVIMENTO, ID_ESTOQUE, ID_ORGAO, DATA, DOCUMENTO, ID_FORNECEDOR, ID_COMPRA, ID_EXERCICIOOF, ENTRADA, DATA_DOC)"
                + " VALUES (4003, 4001, '020000', '2026-03-22', 'NF 12', 4001, 4903, 2025, 'S', '2026-03-21')",
                "INSERT INTO ESTOQUE_MOVIMENTO_ITEM (ID_MOVIMENTO, ID_MATERIAL, QUANTIDADE, VL_TOTAL) VALUES (4003, '4001', 10, 400)");
        // Records the highest Firebird attachment ID before the screen opens. Attachments created
        // later can then be counted at the end of the test.
        int ultima = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT MAX(MON$ATTACHMENT_ID) FROM MON$ATTACHMENTS");
        LiquidacaoEstoque tela = new LiquidacaoEstoque(acesso, null);
        // The button stored in btnCancelar1 acts as the search. Clicked before a warehouse is
        // chosen, it must only show the warehouse prompt.
        JButton btnBuscar = Telas.atributo(tela, "btnCancelar1");
        btnBuscar.doClick();
        assertTrue(Dialogos.mensagens().toString().contains("Selecione o Almoxarifado!"));
        // Warehouse, liquidation date and due date must be filled before the second search, or the
        // entries are not loaded.
        Util.selecionarItemCombo("4001", (JComboBox) Telas.atributo(tela, "txtEstoque"));
        ((JTextComponent) Telas.atributo(tela, "txtData")).setText("22/03/2026");
        ((JTextComponent) Telas.atributo(tela, "txtVenctoVista")).setText("22/04/2026");
        // The search now loads the entries of warehouse 4001, and btnIncluir liquidates them.
        btnBuscar.doClick();
        ((JButton) Telas.atributo(tela, "btnIncluir")).doClick();
        // The sub-empenho created for order 4901 is located by type SEO. Its liquidation is then
        // found through the sub-empenho's registry ID.
        int sub = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SEO' AND ID_COMPRA = 4901");
        int liq = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + sub);
        // The liquidated value is the entry's 400.00, not the empenho's 1,000.00.
        assertEquals(400.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + liq), 0.001);
        // The stock movement is flagged as liquidated, so it will not be offered again.
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT LIQUIDACAO FROM ESTOQUE_MOVIMENTO WHERE ID_MOVIMENTO = 4001"));
        assertEquals(400.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'LEO' AND ID_LANCTO = " + liq), 0.001);
        assertTrue(Dialogos.mensagens().toString().contains("Liquidação concluída!"));
        assertTrue(Dialogos.mensagens().toString().contains("Não há saldo para sub-empenhar. Empenho: 4907"));
        // No user attachment (system flag 0) opened after the recorded ID may remain, meaning the
        // screen closed every connection it opened.
        assertEquals(0, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM MON$ATTACHMENTS WHERE MON$SYSTEM_FLAG = 0 AND MON$ATTACHMENT_ID > " + ultima));
    }

    /**
     * Segunda entrada (OF 4902) sem documento, ou de contrato vencido que o usuário não quer
     * liquidar: a corrida para nela, mas a liquidação já gravada da OF 4901 fica escriturada (LEO)
     * e a da segunda, com o seu sub-empenho, não é gravada.
     */
    @Test
    public void paradaNaSegundaEntradaEscrituraAPrimeira() throws Exception {
        // Contract 40012026 ended on 01/03/2026, before the liquidation date of 22/03/2026.
        // Empenho 4006 for order 4902 is tied to that contract, and its entry 4002 (5 boxes,
        // 200.00) starts with an empty document.
        Banco.executar("DELETE FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = '40012026'",
                "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, DT_TERMINO) VALUES ('40012026', '020000', '2026-03-01')",
                "INSERT INTO COMPRA (ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO, ID_FORNECEDOR, ID_RCMS, TIPO_COMPRA)"
                + " VALUES (4902, 2026, '020000', '2026-03-05', 4001, 4002, 4001, 4001, 'O')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_EXERCICIO, ID_ORGAO, DATA, VENCIMENTO, ID_FICHA, ID_SUBELEMENTO,"
                + " ID_FORNECEDOR, ID_COMPRA, VALOR, VL_ORIGINAL, HISTORICO, TIPO_EMPENHO, IMPRESSO, ID_CONTRATO) VALUES (4006, 4906, 0, 'EMO', 2026, '020000', '2026-03-05',"
                + " '2026-04-05', 4001, 4002, 4001, 4902, 1000, 1000, 'MATERIAL DE LIMPEZA', 'O', 'N', '40012026')",
                "INSERT INTO ESTOQUE_MOVIMENTO (ID_MOVIMENTO, ID_ESTOQUE, ID_ORGAO, DATA, DOCUMENTO, ID_FORNECEDOR, ID_COMPRA, ID_EXERCICIOOF, ENTRADA, DATA_DOC)"
                + " VALUES (4002, 4001, '020000', '2026-03-22', '', 4001, 4902, 2026, 'S', '2026-03-21')",
                "INSERT INTO ESTOQUE_MOVIMENTO_ITEM (ID_MOVIMENTO, ID_MATERIAL, QUANTIDADE, VL_TOTAL) VALUES (4002, '4001', 5, 200)");
        // First pass: the second entry has no document. Second pass: it has "NF 11", so the run
        // reaches the expired-contract question instead.
        for (String documento : new String[]{"", "NF 11"}) {
            // Resets both movements to not liquidated and removes the LEO journal rows,
            // liquidations and SEO sub-empenhos left by the previous pass, so both passes start
            // from the same state.
            Banco.executar("UPDATE ESTOQUE_MOVIMENTO SET LIQUIDACAO = 'N', DOCUMENTO = '" + documento + "' WHERE ID_MOVIMENTO = 4002",
                    "UPDATE ESTOQUE_MOVIMENTO SET LIQUIDACAO = 'N' WHERE ID_MOVIMENTO = 4001",
                    "DELETE FROM CONTABIL_DIARIO WHERE TIPO = 'LEO' AND ID_CREDORA BETWEEN 4000 AND 4999",
                    "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO IN (" + DadosDespesa.EMPENHOS + ")",
                    "DELETE FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SEO' AND ID_COMPRA IN (4901, 4902)");
            // The dialog capture is restarted on each pass before the answers are queued. The
            // answers are consumed in the order the screen asks its questions.
            Dialogos.iniciar();
            Dialogos.responder(0); // liquidar as entradas: Sim
            Dialogos.responder(1); // contrato vencido: Não
            LiquidacaoEstoque tela = new LiquidacaoEstoque(acesso, null);
            Util.selecionarItemCombo("4001", (JComboBox) Telas.atributo(tela, "txtEstoque"));
            ((JTextComponent) Telas.atributo(tela, "txtData")).setText("22/03/2026");
            ((JTextComponent) Telas.atributo(tela, "txtVenctoVista")).setText("22/04/2026");
            ((JButton) Telas.atributo(tela, "btnCancelar1")).doClick();
            ((JButton) Telas.atributo(tela, "btnIncluir")).doClick();
            // In both passes, the first entry (order 4901) is still liquidated and journaled at
            // 400.00 before the run stops.
            int sub = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SEO' AND ID_COMPRA = 4901");
            int liq = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + sub);
            assertEquals(documento, 400.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                    "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'LEO' AND ID_LANCTO = " + liq), 0.001);
            // The document value is the failure text, which tells the two passes apart. The
            // stopped entry must leave no sub-empenho for order 4902.
            assertEquals(documento, 0, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SEO' AND ID_COMPRA = 4902"));
        }
        // Checked once after the loop: the expired-contract question must have been shown.
        assertTrue(Dialogos.mensagens().toString().contains("Vencido"));
    }

    /** O patrimônio pedido na liquidação de material permanente fica para a liquidação; vazio não passa. */
    @Test
    public void patrimonio() throws Exception {
        // id_patrimonio is static and shared, so it is cleared first to make sure the value
        // checked later comes from this dialog.
        LiquidacaoEstoque.id_patrimonio = "";
        DlgPatrimonio dlg = new DlgPatrimonio(acesso, "4905");
        dlg.confirmar();
        assertTrue(Dialogos.mensagens().toString().contains("Digite o número do patrimônio!"));
        // The surrounding spaces are trimmed, so " 12345 " is stored as "12345".
        dlg.txtPatrimonio.setText(" 12345 ");
        dlg.confirmar();
        assertEquals("12345", LiquidacaoEstoque.id_patrimonio);
    }
}
