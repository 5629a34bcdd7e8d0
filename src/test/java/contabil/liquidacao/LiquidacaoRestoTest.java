/*
 * Tests the liquidation and annulment of remainder empenhos. Before each test, the expense and
 * remainder fixtures are built, and static Global flags turn off the stock check and note issuing
 * and turn on emp_extra. liquidarResto drives the remainder list into the liquidation form.
 * parcelar starts a background thread that fills the split dialog once it appears during an
 * annulment save.
 */
package contabil.liquidacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;
import contabil.empenho.DlgParcelarSubempenho;
import contabil.empenho.EmpenhoResto;
import contabil.empenho.ParcelarSubempenhoPanel;

import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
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
        // These Global flags are static and outlive a single test, so they are set again here
        // before every test.
        Global.checarEstoque = false;
        Global.emissaoNota = false;
        Global.emp_extra = true;
    }

    /** "Liquidar" na lista de restos abre a liquidação do EMR selecionado; ela aparece nas liquidações de restos. */
    private int liquidarResto() throws Exception {
        EmpenhoResto restos = new EmpenhoResto(acesso, null, null);
        // Selects the row whose column 10 holds 4001. Clicking lblAlterar on it opens the
        // liquidation form for that remainder.
        assertTrue(Telas.selecionar(restos, 10, 4001));
        Telas.clicar(restos.lblAlterar);
        LiquidacaoCad cad = Telas.achar(restos, LiquidacaoCad.class);
        Telas.campo(cad, "DATA").setText("19/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("19/04/2026");
        Telas.campo(cad, "DOCUMENTO").setText("NF 500");
        Telas.campo(cad, "HISTORICO").setText("ENTREGA DE 2025");
        ((JButton) Telas.atributo(cad, "btnSalvarFechar")).doClick();
        // Assumes a single liquidation for registry 4001 and returns its ID.
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_LIQUIDACAO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 4001");
    }

    @Test
    public void liquidacaoDeResto() throws Exception {
        // The liquidation made from the remainder list must carry 2,000.00 and no LEO journal
        // rows.
        int id = liquidarResto();
        assertEquals(2000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = " + id), 0.001);
        // Restos não são escriturados na liquidação.
        assertEquals(0, acesso.nItens("CONTABIL_DIARIO", "TIPO = 'LEO' AND ID_LANCTO = " + id));
        LiquidacaoResto tela = new LiquidacaoResto(acesso, null, null);
        // The new liquidation must also appear in the remainder liquidation list, in column 8.
        assertTrue(Telas.selecionar(tela, 8, id));
    }

    /** Parcela a anulação na próxima janela "Parcelar subempenho": cada {data, valor} salvo como uma linha, depois Salvar. */
    private static void parcelar(final String[]... parcelas) {
        // The split dialog appears during the save click that follows the parcelar call, so it is
        // filled from this separate thread. The thread polls every 300 ms and moves onto the event
        // thread with invokeAndWait.
        Thread t = new Thread() {
            public void run() {
                // A one-element array gives the anonymous classes a flag they can change. It makes
                // sure only the first showing split dialog is filled, and it ends the polling
                // loop.
                final boolean[] feito = {false};
                while (!feito[0]) {
                    try {
                        Thread.sleep(300);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof DlgParcelarSubempenho && w.isShowing() && !feito[0]) {
                                        feito[0] = true;
                                        try {
                                            ParcelarSubempenhoPanel painel = Telas.atributo(w, "pnlParcelar");
                                            ModeloTeclas teclas = Telas.atributo(painel, "modeloTeclas");
                                            // The first parcel goes into the row already in edit.
                                            // Each later parcel first inserts a new row, and every
                                            // parcel is committed with invocarSalvar.
                                            for (int i = 0; i < parcelas.length; i++) {
                                                if (i > 0) {
                                                    teclas.invocarInserir();
                                                }
                                                EddyTableModel.Row linha = Telas.atributo(painel, "linhaEdicao");
                                                // Column 0 takes the date and column 1 the amount,
                                                // in Brazilian format, for example "1.200,00".
                                                linha.setCellData(0, parcelas[i][0]);
                                                linha.setCellData(1, parcelas[i][1]);
                                                teclas.invocarSalvar();
                                            }
                                            // The first row is selected before the dialog's Save
                                            // is clicked.
                                            Telas.achar(painel, JTable.class).setRowSelectionInterval(0, 0);
                                            ((JButton) Telas.atributo(painel, "btnSalvar")).doClick();
                                        } catch (Exception e) {
                                            // If filling fails, the dialog is disposed so the
                                            // pending save click can return. The test then fails
                                            // on its assertions.
                                            w.dispose();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If the sleep or invokeAndWait fails, the thread ends. The daemon flag
                        // keeps a dialog that never appears from holding the JVM open.
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * A anulação da liquidação de resto grava o liquidado não pago negativo (ANULACAO 'S'); sem empenho é recusada.
     * A liquidação veio de 2025, então ao salvar a anulação é parcelada em sub-empenhos, cada um com sua liquidação.
     */
    @Test
    public void anulacaoDaLiquidacaoDeResto() throws Exception {
        // Liquidation 4001 of 2,000.00 dated 2025 is the one being annulled.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VENCIMENTO, DOCUMENTO, HISTORICO, VALOR)"
                + " VALUES (4001, 4001, 'N', '2025-12-19', '2026-01-19', 'NF 500', 'ENTREGA DE 2025', 2000)");
        LiquidacaoRestoAnula tela = new LiquidacaoRestoAnula(acesso, null);
        tela.inserir();
        LiquidacaoAnulaCad cad = Telas.achar(tela, LiquidacaoAnulaCad.class);
        // Without an empenho number, aplicar returns false and reports the missing number.
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().toString().contains("É necessário informar o n"));
        ((JTextComponent) Telas.atributo(cad, "txtAno")).setText("2025");
        JTextComponent txtNumero = Telas.atributo(cad, "txtNumero");
        txtNumero.setText("4001");
        // Leaving the number field loads the empenho 4001 of 2025 into the form.
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("28/03/2026");
        // The parcels 1,200.00 + 800.00 = 2,000.00 cover the whole annulment. The filler must be
        // started before the Save click that opens the dialog.
        parcelar(new String[]{"28/03/2026", "1.200,00"}, new String[]{"30/03/2026", "800,00"});
        ((JButton) Telas.atributo(cad, "btnSalvar")).doClick();
        assertEquals(-2000.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = 4001 AND ANULACAO = 'S'"), 0.001);
        // Each parcel becomes a SER sub-empenho linked back to registry 4001, with a liquidation
        // of the same value.
        assertEquals(2, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EMPENHO E"
                + " WHERE E.TIPO_DESPESA = 'SER' AND E.ID_REGEMPENHO_ANULA = 4001 AND E.VALOR IN (1200, 800)"
                + " AND EXISTS (SELECT 1 FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND L.VALOR = E.VALOR)"));
    }

    /** Editing an annulment keeps its own due date, even when another liquidation of the empenho falls due later. */
    @Test
    public void edicaoDaAnulacaoMantemVencimento() throws Exception {
        // The two liquidations fall due on 19/01 and 20/02/2026. The annulment 4003 of −200.00 is
        // due on 19/01/2026.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VENCIMENTO, DOCUMENTO, HISTORICO, VALOR)"
                + " VALUES (4001, 4001, 'N', '2025-12-19', '2026-01-19', 'NF 500', 'ENTREGA DE 2025', 1500)",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VENCIMENTO, DOCUMENTO, HISTORICO, VALOR)"
                + " VALUES (4002, 4001, 'N', '2025-12-20', '2026-02-20', 'NF 501', 'ENTREGA DE 2025', 500)",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, VENCIMENTO, DOCUMENTO, HISTORICO, VALOR)"
                + " VALUES (4003, 4001, 'S', '2026-03-28', '2026-01-19', 'NF 500', 'ANULAÇÃO', -200)");
        LiquidacaoRestoAnula tela = new LiquidacaoRestoAnula(acesso, null);
        // Selects the row with 4001 in column 1 and opens it for editing through lblAlterar.
        assertTrue(Telas.selecionar(tela, 1, 4001));
        Telas.clicar(tela.lblAlterar);
        LiquidacaoAnulaCad cad = Telas.achar(tela, LiquidacaoAnulaCad.class);
        Telas.campo(cad, "HISTORICO").setText("ANULAÇÃO PARCIAL");
        assertTrue(cad.aplicar());
        // The due date stays at 2026-01-19 and does not move to the later 2026-02-20 of
        // liquidation 4002.
        assertEquals("2026-01-19", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT VENCIMENTO FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = 4003"));
    }
}
