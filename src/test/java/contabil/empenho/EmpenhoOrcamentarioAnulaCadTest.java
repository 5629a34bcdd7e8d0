/*
 * Tests cancelling (anulação) a budget empenho through its cancellation form, and cancelling an OF
 * through DlgAnulaOF, against the test database. Each empenho test records an empenho with the
 * static empenho helper and looks up its ID_EMPENHO number. It types that number into
 * EmpenhoOrcamentarioAnulaCad, then checks the rows written to CONTABIL_EMPENHO, CONTABIL_DIARIO
 * or CONTABIL_LIQUIDACAO. preparar rebuilds the expense data, starts the captured dialogs and
 * clears four Global options so every test starts from the same settings.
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

public class EmpenhoOrcamentarioAnulaCadTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
        // The Global flags are static, so each test sets them again instead of depending on the
        // order in which tests run.
        Global.imprimirRetencao = false;
        Global.imprimirEmpenhoAoSalvar = false;
        Global.liquidarPagto = false;
        Global.anularOF = false;
    }

    /** Empenho de 1.000,00 gravado pelo formulário do empenho. */
    static int empenho(Acesso acesso, String valor) {
        // Shared with SubEmpenhoOrcamentarioTest; the value is typed in Brazilian format, e.g.
        // "1.000,00".
        EmpenhoOrcamentarioCad cad = new EmpenhoOrcamentarioCad(acesso, null);
        cad.txtData.setText("10/03/2026");
        cad.txtFicha.setText("4001");
        cad.txtFornecedor.setText("4001");
        cad.txtValor.setText(valor);
        assertTrue(cad.gravar());
        // The first key value is the ID_REGEMPENHO of the new row, as the following queries use
        // it; the ID_EMPENHO number is a different column and is read separately.
        return Integer.parseInt(cad.getChaveValor()[0]);
    }

    /** A anulação do empenho grava o EOA negativo e estorna a escrituração do empenho. */
    @Test
    public void anulacaoEstornaEscrituracao() throws Exception {
        int id = empenho(acesso, "1.000,00");
        // The cancellation form is driven by the ID_EMPENHO number, not by the record id, so the
        // number is looked up here.
        String numero = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT ID_EMPENHO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id);
        EmpenhoOrcamentarioAnulaCad cad = new EmpenhoOrcamentarioAnulaCad(acesso, null);
        JTextComponent txtNumero = Telas.atributo(cad, "txtNumero");
        JTextComponent txtValor = Telas.atributo(cad, "txtValor");
        txtNumero.setText(numero);
        // The number field is left before date and value are set, the way a user would tab out of
        // it.
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("15/03/2026");
        // Values are typed negative; against an empenho of 1.000,00, -5.000,00 exceeds the balance
        // and must be refused with the saldo message.
        txtValor.setText("-5.000,00");
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().toString().contains("não pode ser maior que o saldo"));
        txtValor.setText("-200,00");
        // -200,00 fits inside the 1.000,00 balance and is saved.
        assertTrue(cad.aplicar());

        assertEquals(-200.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EOA' AND ID_FICHA = 4001"), 0.001);
        // The EOA posting reverses the EMO posting checked in EmpenhoOrcamentarioTest: debit 4003,
        // credit 4002, for a positive 200.
        assertEquals(200.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'EOA' AND ID_LANCTO = " + id + " AND ID_DEVEDORA = 4003 AND ID_CREDORA = 4002"), 0.001);
        // In these tests index 1 of razao lines up with the credit side of the postings asserted,
        // so account 4002 shows the 200 credited back.
        assertEquals(200.0, DadosDespesa.razao(4002)[1], 0.001);
    }

    /** Editar a anulação de um empenho liquidado regrava também a anulação da liquidação. */
    @Test
    public void edicaoAtualizaAnulacaoDaLiquidacao() throws Exception {
        int id = empenho(acesso, "1.000,00");
        // A non-cancelled liquidation of 200 is inserted directly, so the empenho is liquidated
        // before its cancellation is made.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VALOR)"
                + " VALUES (GEN_ID(GEN_LIQUIDACAO, 1), " + id + ", 'N', '2026-03-12', 200)");
        String numero = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT ID_EMPENHO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id);
        EmpenhoOrcamentarioAnulaCad cad = new EmpenhoOrcamentarioAnulaCad(acesso, null);
        JTextComponent txtNumero = Telas.atributo(cad, "txtNumero");
        txtNumero.setText(numero);
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("15/03/2026");
        ((JTextComponent) Telas.atributo(cad, "txtValor")).setText("-200,00");
        assertTrue(cad.aplicar());
        // The key of the saved cancellation is kept so that it can be reopened for editing.
        String anulacao = cad.getChaveValor()[0];

        // Passing the key opens the saved cancellation. Changing -200,00 to -150,00 must also
        // rewrite the liquidation cancellation, so the ANULACAO = 'S' sum becomes -150 instead of
        // staying at -200 or adding both.
        EmpenhoOrcamentarioAnulaCad edicao = new EmpenhoOrcamentarioAnulaCad(acesso, new String[]{anulacao});
        ((JTextComponent) Telas.atributo(edicao, "txtValor")).setText("-150,00");
        assertTrue(edicao.aplicar());
        assertEquals(-150.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ANULACAO = 'S' AND ID_REGEMPENHO = " + id), 0.001);
    }

    /** A anulação da OF grava os itens negativos que somam o valor anulado; total diferente é recusado. */
    @Test
    public void anulacaoDaOF() throws Exception {
        // Purchase 4902 gets two items, CADEIRA 2 × 50 = 100 and MESA 1 × 50 = 50, so the OF
        // totals 150. RCMS items for 4902 are deleted first, so the later RCMS count starts from
        // zero.
        Banco.executar("DELETE FROM RCMS_ITEM WHERE ID_RCMS = 4902", "DELETE FROM RCMS_FORNECE_ITEM WHERE ID_RCMS = 4902",
                "INSERT INTO COMPRA (ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO, ID_FORNECEDOR, TIPO_COMPRA, ID_RCMS)"
                + " VALUES (4902, 2026, '020000', '2026-03-05', 4001, 4002, 4001, 'O', 4902)",
                "INSERT INTO COMPRA_ITEM (ID_ITEMCOMPRA, ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DESCRICAO, UNIDADE, QUANTIDADE, VL_UNITARIO, VALOR)"
                + " VALUES (4001, 4902, 2026, '020000', 'CADEIRA', 'UN', 2, 50, 100)",
                "INSERT INTO COMPRA_ITEM (ID_ITEMCOMPRA, ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DESCRICAO, UNIDADE, QUANTIDADE, VL_UNITARIO, VALOR)"
                + " VALUES (4002, 4902, 2026, '020000', 'MESA', 'UN', 1, 50, 50)");
        // The last argument is the value cancelled on the empenho; -100,00 does not match the 150
        // of the OF items, so btnImprimir is refused with the difference message.
        DlgAnulaOF recusada = new DlgAnulaOF(acesso, 4902, 0, -100.0);
        ((javax.swing.JButton) Telas.atributo(recusada, "btnImprimir")).doClick();
        assertTrue(Dialogos.mensagens().toString().contains("O total anulado esta diferente do total anulado no empenho!"));
        // The refused dialog is disposed before a second one is opened on the same purchase.
        recusada.dispose();
        DlgAnulaOF dlg = new DlgAnulaOF(acesso, 4902, 0, -150.0);
        ((javax.swing.JButton) Telas.atributo(dlg, "btnImprimir")).doClick();
        // With -150 the two items are written as negative rows, -100 and -50, which add up to the
        // cancelled value.
        assertEquals(-150.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM COMPRA_ITEM WHERE ID_COMPRA = 4902 AND ID_ORGAO = '020000' AND VALOR < 0"), 0.001);
        assertEquals(2, acesso.nItens("COMPRA_ITEM", "ID_COMPRA = 4902 AND ID_ORGAO = '020000' AND VALOR < 0"));
        // A RCMS da OF recebe os itens anulados com as quantidades negativas, -1 inclusive.
        assertEquals(1, acesso.nItens("RCMS_ITEM", "ID_RCMS = 4902 AND DESCRICAO = 'MESA' AND QUANTIDADE = -1"));
        // Reduzidos em 10%, os itens gravados (-100 e -50) somam -135 e são atualizados, não duplicados.
        dlg = new DlgAnulaOF(acesso, 4902, 0, -135.0);
        ((javax.swing.JCheckBox) Telas.atributo(dlg, "chkPercentual")).doClick();
        ((JTextComponent) Telas.atributo(dlg, "txtPercentual")).setText("10");
        ((javax.swing.JButton) Telas.atributo(dlg, "btnExecutar")).doClick();
        ((javax.swing.JButton) Telas.atributo(dlg, "btnImprimir")).doClick();
        // After the percentage pass the same two negative rows hold -90 and -45: -100 and -50 each
        // cut by 10%.
        assertEquals(-135.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM COMPRA_ITEM WHERE ID_COMPRA = 4902 AND ID_ORGAO = '020000' AND VALOR < 0"), 0.001);
        assertEquals(2, acesso.nItens("COMPRA_ITEM", "ID_COMPRA = 4902 AND ID_ORGAO = '020000' AND VALOR < 0"));
    }
}
