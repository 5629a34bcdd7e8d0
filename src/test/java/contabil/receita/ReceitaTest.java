/*
 * Tests the treasury revenue screens against the DadosTesouraria fixture: budget revenue, its
 * annulment, extra-budget revenue and restitution. Forms are filled through the static texto and
 * selecionar helpers and saved with salvarRegistro or aplicar. The effects are then read back as
 * text from the receipt, bank movement, journal, ledger and cash tables. Dialogos.iniciar runs
 * before each scenario so that Dialogos.mensagens can be searched for the refusal messages the
 * forms show. List screens are driven by selecting a grid row and calling their labels' mouse
 * listeners directly.
 */
package contabil.receita;

import static contabil.DadosTesouraria.campo;
import static contabil.DadosTesouraria.selecionar;
import static contabil.DadosTesouraria.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import componente.Acesso;
import componente.EddyConnection;

import contabil.DadosTesouraria;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import teste.Dialogos;

public class ReceitaTest {

    /**
     * Flattens a query result to text: the columns of a row are joined by one space and each row
     * ends with ';', so one row (6001, 6001, 500.0) gives "6001 6001 500.0;". No rows give an
     * empty string, and numbers appear as Java prints them, so a double shows as 500.0.
     */
    private static String linha(Acesso a, String sql) {
        StringBuilder sb = new StringBuilder();
        for (Object[] l : a.getVector(sql)) {
            for (int i = 0; i < l.length; i++) {
                sb.append(i == 0 ? "" : " ").append(l[i]);
            }
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Saves a budget revenue dated 8 June 2026 on ficha 6001 and account 6001, with the value
     * given in the form's decimal-comma format.
     */
    private static void receita(Acesso a, String valor) throws Exception {
        LanctoReceitaCad cad = new LanctoReceitaCad(a, null);
        texto(cad, "txtData", "08/06/2026");
        selecionar(cad, "txtReceita", "6001");
        selecionar(cad, "txtConta", "6001");
        texto(cad, "txtValor", valor);
        cad.salvarRegistro(false);
    }

    /**
     * Calls every mouse listener of the component with a synthetic single click, so the handler
     * runs at once on the calling thread. An exception it throws reaches the caller, which
     * remocaoComFalhaNoEstorno relies on.
     */
    private static void clicar(javax.swing.JComponent link) {
        for (MouseListener l : link.getMouseListeners()) {
            l.mouseClicked(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
    }

    /** A budget revenue entry writes the receipt, the bank deposit and the REO event in journal and ledger. */
    @Test
    public void receitaOrcamentaria() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        receita(a, "500,00");
        assertEquals("6001 6001 500.0;", linha(a, "SELECT ID_FICHA, ID_CONTA, VALOR FROM CONTABIL_LANCTO_RECEITA WHERE TIPO = 'REO' AND ID_CONTA = 6001"));
        assertEquals("D 500.0 REO;", linha(a, "SELECT ESPECIE, VALOR, TIPO FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 6001"));
        // The deposit credits 6012 and debits 6011 in month 6, and the ledger shows the same 500
        // as a credit.
        assertEquals("6012 6011 500.0 6;", linha(a, "SELECT ID_CREDORA, ID_DEVEDORA, VALOR, MES FROM CONTABIL_DIARIO WHERE ID_CREDORA = 6012"));
        assertEquals("0.0 500.0;", linha(a, "SELECT VL_DEBITO, VL_CREDITO FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 6012 AND MES = 6"));
        assertEquals(1, a.nItens("CONTABIL_CAIXA", "DATA = '2026-06-08' AND ID_ORGAO = '020000'"));
        LanctoReceita tela = new LanctoReceita(a, null);
        assertEquals(1, ((JTable) campo(tela, "tblListagem")).getRowCount());

        LanctoReceitaCad semFicha = new LanctoReceitaCad(a, null);
        texto(semFicha, "txtData", "08/06/2026");
        selecionar(semFicha, "txtConta", "6001");
        // With no ficha selected the save is refused, and the row count for account 6001 stays at
        // the 1 saved above.
        semFicha.salvarRegistro(false);
        assertTrue(Dialogos.mensagens().contains("É necessário selecionar uma ficha de receita!"));
        assertEquals(1, a.nItens("CONTABIL_LANCTO_RECEITA", "ID_CONTA = 6001"));
    }

    /** Without the REO event of the revenue's account the entry is refused: no receipt, no bank deposit. */
    @Test
    public void receitaSemEventoNaoGrava() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Deactivating event 6001 leaves the revenue with no REO event to post.
        a.executarSQLbd("UPDATE CONTABIL_EVENTO SET ATIVO = 'N' WHERE ID_EVENTO = 6001");
        receita(a, "500,00");
        assertEquals(0, a.nItens("CONTABIL_LANCTO_RECEITA", "ID_CONTA = 6001"));
        assertEquals(0, a.nItens("CONTABIL_MOVIMENTO_BANCO", "ID_CONTA = 6001"));
    }

    /** An annulment is stored negative, withdraws from the bank, reverses the REO event and is printed and removed from its list. */
    @Test
    public void anulacaoDeReceita() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        receita(a, "500,00");
        LanctoReceitaAnulaCad cad = new LanctoReceitaAnulaCad(a, null);
        texto(cad, "txtData", "09/06/2026");
        selecionar(cad, "txtFicha", "6001");
        selecionar(cad, "txtConta", "6001");
        // 1.000,00 exceeds the 500,00 received on the ficha, so this save is refused with the
        // amount in the message.
        texto(cad, "txtValor", "1.000,00");
        cad.salvarRegistro(false);
        assertTrue(Dialogos.mensagens().contains("O valor excede o arrecadado na ficha (500,00)!"));
        texto(cad, "txtValor", "200,00");
        cad.salvarRegistro(false);
        // The 200 annulment is stored as -200, withdrawn (R) from the bank, and posted with debit
        // and credit swapped relative to the receipt.
        assertEquals("-200.0;", linha(a, "SELECT VALOR FROM CONTABIL_LANCTO_RECEITA WHERE TIPO = 'ROA' AND ID_CONTA = 6001"));
        assertEquals("R 200.0 ROA;", linha(a, "SELECT ESPECIE, VALOR, TIPO FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 6001 AND TIPO = 'ROA'"));
        assertEquals("6011 6012 200.0;", linha(a, "SELECT ID_CREDORA, ID_DEVEDORA, VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'ROA' AND ID_CREDORA = 6011"));
        assertEquals("200.0;", linha(a, "SELECT VL_ANULA_RECEITA FROM CONTABIL_CAIXA WHERE DATA = '2026-06-09' AND ID_ORGAO = '020000'"));

        LanctoReceitaAnula tela = new LanctoReceitaAnula(a, null);
        JTable grade = (JTable) campo(tela, "tblListagem");
        grade.setRowSelectionInterval(0, 0);
        // Index 1 of the selected key is the launch id used by the report and by the delete
        // checks.
        final int id = Integer.parseInt(tela.getChaveSelecao()[1]);
        LanctoReceitaAnulamnu mnu = new LanctoReceitaAnulamnu(a, new LanctoReceitaAnulamnu.Callback() {
            public int acao() {
                return id;
            }
        }, "020000", 2026);
        String pdf = DadosTesouraria.texto(mnu.preencher(id));
        assertTrue(pdf, pdf.contains("ANULAÇÃO DE RECEITA ORÇAMENTÁRIA") && pdf.contains("200,00") && pdf.contains("IPTU PRINCIPAL"));

        // Deleting the annulment must remove its receipt, bank and journal rows.
        clicar(tela.lblExcluir);
        assertEquals(0, a.nItens("CONTABIL_LANCTO_RECEITA", "TIPO = 'ROA' AND ID_LANCTO = " + id));
        assertEquals(0, a.nItens("CONTABIL_MOVIMENTO_BANCO", "TIPO = 'ROA' AND ID_LANCTO = " + id));
        assertEquals(0, a.nItens("CONTABIL_DIARIO", "TIPO = 'ROA' AND ID_LANCTO = " + id));
    }

    /** A removal whose reversal fails midway (another user holds the bank movement) leaves journal and ledger as they were. */
    @Test
    public void remocaoComFalhaNoEstorno() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        receita(a, "500,00");
        LanctoReceita tela = new LanctoReceita(a, null);
        ((JTable) campo(tela, "tblListagem")).setRowSelectionInterval(0, 0);
        // A second transaction updates the revenue's bank movement and does not commit yet, so the
        // removal below meets a row still held by it.
        final EddyConnection outra = a.novaTransacao();
        outra.createStatement().executeUpdate("UPDATE CONTABIL_MOVIMENTO_BANCO SET VALOR = VALOR WHERE ID_CONTA = 6001");
        // The other transaction commits and closes after three seconds, which frees the row and
        // the connection once the conflict has occurred.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    outra.commit();
                    outra.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        try {
            clicar(tela.lblExcluir);
            fail("o estorno deveria falhar no movimento bancário");
        } catch (RuntimeException e) {
            // conflito com a alteração da outra transação
        }
        // Journal and ledger still hold the original 500, so the reversal that had already started
        // was undone.
        assertEquals("6012 6011 500.0 6;", linha(a, "SELECT ID_CREDORA, ID_DEVEDORA, VALOR, MES FROM CONTABIL_DIARIO WHERE ID_CREDORA = 6012"));
        assertEquals("0.0 500.0;", linha(a, "SELECT VL_DEBITO, VL_CREDITO FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 6012 AND MES = 6"));
    }

    /** Moving an annulment to another month moves its bank movement to that month's competence too. */
    @Test
    public void anulacaoMovidaDeMes() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        receita(a, "500,00");
        LanctoReceitaAnulaCad cad = new LanctoReceitaAnulaCad(a, null);
        texto(cad, "txtData", "09/06/2026");
        selecionar(cad, "txtFicha", "6001");
        selecionar(cad, "txtConta", "6001");
        texto(cad, "txtValor", "200,00");
        cad.salvarRegistro(false);
        LanctoReceitaAnula tela = new LanctoReceitaAnula(a, null);
        ((JTable) campo(tela, "tblListagem")).setRowSelectionInterval(0, 0);
        // Reopens the selected annulment by its key to move it to 9 July.
        cad = new LanctoReceitaAnulaCad(a, tela.getChaveSelecao());
        texto(cad, "txtData", "09/07/2026");
        cad.salvarRegistro(false);
        String movimento = linha(a, "SELECT DATA, COMPETENCIA FROM CONTABIL_MOVIMENTO_BANCO WHERE TIPO = 'ROA' AND ID_CONTA = 6001");
        // The July cash row is removed before the assertion, so this cleanup runs even when the
        // check fails.
        DadosTesouraria.executar("DELETE FROM CONTABIL_CAIXA WHERE ID_ORGAO = '020000' AND DATA = '2026-07-09'");
        // The bank movement follows the new date: competence 202607 is the year and month of 9
        // July 2026.
        assertEquals("2026-07-09 202607;", movimento);
    }

    /** An extra-budget revenue records the extra ficha and posts the REE event of the ficha's account. */
    @Test
    public void receitaExtra() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        LanctoReceitaExtra tela = new LanctoReceitaExtra(a, null);
        clicar(tela.lblIncluir);
        // The include label opens an annulment form, found by its class, and that form records the
        // extra revenue.
        LanctoReceitaAnulaCad cad = DadosTesouraria.procurar(tela, LanctoReceitaAnulaCad.class);
        texto(cad, "txtData", "10/06/2026");
        selecionar(cad, "txtFicha", "6001");
        selecionar(cad, "txtConta", "6002");
        texto(cad, "txtValor", "80,00");
        texto(cad, "txtFornecedor", "6001");
        cad.salvarRegistro(false);
        assertEquals("6001 E 80.0 6001;", linha(a, "SELECT ID_EXTRA, TIPO_FICHA, VALOR, ID_FORNECEDOR FROM CONTABIL_LANCTO_RECEITA WHERE TIPO = 'REE' AND ID_CONTA = 6002"));
        // REE posts 80 with 6013 as credit and 6001 as debit.
        assertEquals("6013 6001 80.0;", linha(a, "SELECT ID_CREDORA, ID_DEVEDORA, VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'REE' AND ID_CREDORA = 6013"));
        assertEquals("80.0;", linha(a, "SELECT VL_RECEITA_EXTRA FROM CONTABIL_CAIXA WHERE DATA = '2026-06-10' AND ID_ORGAO = '020000'"));
        assertEquals(1, ((JTable) campo(tela, "tblListagem")).getRowCount());
    }

    /** A restitution is saved with its items; its write-off posts one annulment of the total, once. */
    @Test
    public void restituicaoDeReceita() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        receita(a, "500,00");
        RestituicaoReceita tela = new RestituicaoReceita(a, null);
        RestituicaoReceita.Cadastro cad = new RestituicaoReceita.Cadastro(a, null);
        texto(cad, "txtData", "11/06/2026");
        selecionar(cad, "txtConta", "6001");
        selecionar(cad, "txtFicha", "6001");
        // With no items the form refuses to save.
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().contains("Inclua ao menos um item!"));
        DefaultTableModel itens = (DefaultTableModel) campo(cad, "itens");
        // Item rows hold a code, a document, a value and a cheque flag; the second row leaves the
        // first column empty.
        itens.addRow(new Object[]{"6001", "CH 10", "30,00", Boolean.TRUE});
        itens.addRow(new Object[]{"", "DOC 2", "20,00", Boolean.FALSE});
        assertTrue(cad.aplicar());
        tela.preencherGrid();
        ((JTable) campo(tela, "tblListagem")).setRowSelectionInterval(0, 0);
        int id = Integer.parseInt(tela.getChaveSelecao()[0]);
        // Items are numbered 1 and 2 in entry order, and the cheque flag is stored as S or N.
        assertEquals("1 30.0 S;2 20.0 N;", linha(a, "SELECT ID_ITEM, VALOR, IS_CHEQUE FROM CONTABIL_RESTITUICAO_ITEM WHERE ID_RESTITUICAO = " + id
                + " AND ID_ORGAO = '020000' ORDER BY ID_ITEM"));

        // The first write-off succeeds and the second returns false, so a restitution is written
        // off only once.
        assertTrue(RestituicaoReceitaMnu.baixarSelecao(id, false, a, null));
        assertFalse(RestituicaoReceitaMnu.baixarSelecao(id, false, a, null));
        // The write-off is one annulment of -50 (the items' 30 + 20) on ficha 6001, withdrawn from
        // the bank.
        assertEquals("-50.0 6001 R;", linha(a, "SELECT L.VALOR, L.ID_FICHA, M.ESPECIE FROM CONTABIL_RESTITUICAO R"
                + " INNER JOIN CONTABIL_LANCTO_RECEITA L ON L.TIPO = 'ROA' AND L.ID_LANCTO = R.ID_LANCTO"
                + " INNER JOIN CONTABIL_MOVIMENTO_BANCO M ON M.TIPO = 'ROA' AND M.ID_LANCTO = L.ID_LANCTO WHERE R.ID_RESTITUICAO = " + id + " AND R.ID_ORGAO = '020000'"));
        // Deleting a restitution that has already been written off is refused with a message.
        clicar(tela.lblExcluir);
        assertTrue(Dialogos.mensagens().contains("A restituição já foi baixada!"));
    }
}
