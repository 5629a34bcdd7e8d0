/*
 * Tests the credit decree screens (the Credito list, its CreditoCad editor and the LeiCad law
 * screen) and the spreadsheet export of credits. Before each test, law 70012026 is recreated, and
 * the decrees, credits and February closing row left by earlier runs are removed, so every test
 * starts from that law alone. Results are read back by summing CONTABIL_CREDITO values: a
 * supplement counts positive and an annulment negative.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import componente.Acesso;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;
import teste.Telas;

public class CreditoTest {

    /**
     * Set anew by preparar before each test and used by the soma helper.
     */
    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Credits are deleted before decrees, and decrees before laws. Law 7003 is removed too, so
        // the LeiCad save in the first test can insert it again.
        Banco.executar("DELETE FROM CONTABIL_CREDITO WHERE ID_LEI = '70012026'", "DELETE FROM CONTABIL_DECRETO WHERE ID_LEI = '70012026'",
                "DELETE FROM CONTABIL_LEI WHERE ID_LEI IN ('70012026', '7003')", "DELETE FROM CONTABIL_ENCERRAMENTO WHERE ID_EXERCICIO = 2026 AND MES = 2",
                "INSERT INTO CONTABIL_LEI (ID_LEI, ID_EXERCICIO, ID_ORGAO, DATA) VALUES ('70012026', 2026, '020000', '2026-03-01')");
    }

    /**
     * The editor opened by inserir is taken as the screen's last child component. The decree id
     * equals the law's id, and the law, type and additional-credit combos are picked by item text.
     */
    private CreditoCad novoDecreto(Credito tela, String data) {
        tela.inserir();
        CreditoCad cad = (CreditoCad) tela.getComponent(tela.getComponentCount() - 1);
        cad.txtDecreto.setText("70012026");
        cad.txtData.setText(data);
        Combo.selecionar(cad.txtLei, "7001/2026");
        Combo.selecionar(cad.txtTipo, "1 ");
        Combo.selecionar(cad.txtAdicional, "1 ");
        return cad;
    }

    /**
     * Sums VALOR over the test law's credits that match the given condition. The condition is
     * spliced in after AND, so it must be a complete SQL predicate. When no row matches, SUM gives
     * NULL, which the asserts below read as 0.
     */
    private double soma(String where) {
        return acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_CREDITO WHERE ID_LEI = '70012026' AND " + where);
    }

    /** A decree supplements one ficha and annuls another; editing it re-keys its items; the grid sums both sides. */
    @Test
    public void decretoComSuplementacaoEAnulacao() throws Exception {
        // A law typed with its number only ("7003" in the ####/#### field) is stored as 7003.
        LeiCad lei = new LeiCad(acesso, null, new String[]{"ID_LEI", "ID_EXERCICIO", "ID_ORGAO"});
        Telas.campo(lei, "ID_LEI").setText("7003");
        for (String data : new String[]{"DT_PUBLICACAO", "DATA", "DT_VIGENCIA"}) {
            Telas.campo(lei, data).setText("01/03/2026");
        }
        assertTrue(lei.aplicar());
        // The query asks for the exact id 7003, so a stored value padded or joined with the year
        // would not be found.
        assertEquals("7003", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT ID_LEI FROM CONTABIL_LEI WHERE ID_LEI = '7003'"));
        Credito tela = new Credito(acesso, null);
        CreditoCad cad = novoDecreto(tela, "10/03/2026");
        cad.txtFicha.setText("7001");
        cad.txtValor.setText("1.500,00");
        // First item: ficha 7001 with the default operation, stored as +1500.
        cad.adicionarItem();
        cad.txtFicha.setText("7002");
        // Operation index 1 makes the second item an annulment, stored as -1500.
        cad.txtOperacao.setSelectedIndex(1);
        cad.txtValor.setText("1.500,00");
        cad.adicionarItem();
        cad.txtFicha.setText("7999");
        cad.txtValor.setText("5,00");
        cad.adicionarItem();
        // Ficha 7999 doesn't exist, so adicionarItem refuses it with a message and only two items
        // remain, as the edit below counts.
        assertTrue(Dialogos.mensagens().contains("Ficha de despesa não encontrada!"));
        cad.btnSalvarFechar.doClick();
        // The credit carries the decree id and the date typed into the editor.
        assertEquals(1500, soma("ID_FICHA = 7001 AND ID_DECRETO = '70012026' AND DATA = '2026-03-10'"), 0.001);
        assertEquals(-1500, soma("ID_FICHA = 7002 AND ID_DECRETO = '70012026'"), 0.001);

        tela.preencherGrid();
        // The grid is reached by position: child 1 of the screen, then child 1 of that panel, a
        // scroll pane whose view is the table. Changing the layout breaks this path.
        javax.swing.JTable grade = (javax.swing.JTable) ((javax.swing.JScrollPane) ((java.awt.Container) tela.getComponent(1)).getComponent(1)).getViewport().getView();
        int linha = -1;
        // The last row with decree 70012026 in column 1 wins. linha stays -1 if there is none, and
        // the reads below then fail.
        for (int i = 0; i < grade.getRowCount(); i++) {
            if ("70012026".equals(grade.getValueAt(i, 1))) {
                linha = i;
            }
        }
        // Column 4 holds the decree's supplemented total and column 5 its annulled total.
        assertEquals(1500.0, ((Number) grade.getValueAt(linha, 4)).doubleValue(), 0.001);
        assertEquals(-1500.0, ((Number) grade.getValueAt(linha, 5)).doubleValue(), 0.001);

        grade.setRowSelectionInterval(linha, linha);
        tela.alterar();
        // Selecting the row before alterar opens that decree's editor, again as the screen's last
        // child component.
        cad = (CreditoCad) tela.getComponent(tela.getComponentCount() - 1);
        // Two items confirm the refused ficha 7999 was never kept.
        assertEquals(2, cad.itens.getRowCount());
        // Retyping the decree as type 2 must move every credit to that type when it is saved.
        Combo.selecionar(cad.txtTipo, "2 ");
        cad.btnSalvarFechar.doClick();
        // No credit keeps type 1. Type 2 nets to 1500 - 1500 = 0, and its positive side alone is
        // 1500.
        assertEquals(0, soma("ID_TIPOCRED = 1"), 0.001);
        assertEquals(0, soma("ID_TIPOCRED = 2"), 0.001);
        assertEquals(1500, soma("ID_TIPOCRED = 2 AND VALOR > 0"), 0.001);
    }

    /** A decree with items can't be removed, and one dated in a closed month isn't saved. */
    @Test
    public void decretoComItensOuMesEncerrado() throws Exception {
        Credito tela = new Credito(acesso, null);
        CreditoCad cad = novoDecreto(tela, "10/03/2026");
        cad.txtFicha.setText("7001");
        cad.txtValor.setText("100,00");
        cad.adicionarItem();
        cad.btnSalvarFechar.doClick();
        // String values carry their own SQL quotes and numbers don't. The last value repeats the
        // decree id.
        String[] chave = {"'70012026'", "2026", "'020000'", "1", "1", "'70012026'"};
        try {
            // antesRemover must throw while credits exist; fail() catches the case where it
            // returns normally.
            tela.antesRemover(chave);
            fail();
        } catch (RuntimeException e) {
            assertTrue(Dialogos.mensagens().contains("Remova todos os créditos e anulações vinculadas a esse decreto."));
        }

        // Month 2 of 2026 is closed for órgão 020000, so a decree dated in February must be
        // refused.
        Banco.executar("INSERT INTO CONTABIL_ENCERRAMENTO (ID_ORGAO, ID_EXERCICIO, MES) VALUES ('020000', 2026, 2)");
        cad = novoDecreto(tela, "10/02/2026");
        // A new decree id, so the existing decree 70012026 can't be what stops the save.
        cad.txtDecreto.setText("70022026");
        assertFalse(cad.aplicar());
        assertTrue(Dialogos.mensagens().contains("O mês do decreto está encerrado!"));
        // The closing row is removed here as well as in preparar, so later tests don't see
        // February closed.
        Banco.executar("DELETE FROM CONTABIL_ENCERRAMENTO WHERE ID_EXERCICIO = 2026 AND MES = 2");
    }

    /** The credits export writes one row per ficha and decree with the credit and annulment values. */
    @Test
    public void exportarCreditosParaPlanilha() throws Exception {
        // Seeds the decree and two type-2 credits directly, without the screen: 800 supplemented
        // on ficha 7001 and 800 annulled on ficha 7002.
        Banco.executar("INSERT INTO CONTABIL_DECRETO (ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, DATA)"
                + " VALUES ('70012026', 2026, '020000', 2, 1, '70012026', '2026-03-10')",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, ID_FICHA, DATA, VALOR)"
                + " VALUES (7001, '70012026', 2026, '020000', 2, 1, '70012026', 7001, '2026-03-10', 800)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, ID_FICHA, DATA, VALOR)"
                + " VALUES (7002, '70012026', 2026, '020000', 2, 1, '70012026', 7002, '2026-03-10', -800)");
        File arquivo = File.createTempFile("creditos", ".xls");
        new ExportarCredito(acesso, null).exportar(arquivo.getPath());
        // Only the first sheet of the exported workbook is read, using Apache POI's HSSF classes
        // for the .xls format.
        HSSFSheet planilha = new HSSFWorkbook(new FileInputStream(arquivo)).getSheetAt(0);
        int achadas = 0;
        // Row 0 is skipped as the header. getLastRowNum is the last index, not a count, hence the
        // <= bound.
        for (int r = 1; r <= planilha.getLastRowNum(); r++) {
            // Column 11 holds the decree and column 0 the ficha, both as text. Column 9 is the
            // credit, 10 the annulment and 14 the type name.
            if ("70012026".equals(planilha.getRow(r).getCell(11).getStringCellValue())) {
                int ficha = Integer.parseInt(planilha.getRow(r).getCell(0).getStringCellValue());
                // Each row carries only its own side: ficha 7001 has 800 credit and 0 annulment,
                // ficha 7002 has 0 and -800.
                assertEquals(ficha == 7001 ? 800 : 0, planilha.getRow(r).getCell(9).getNumericCellValue(), 0.001);
                assertEquals(ficha == 7002 ? -800 : 0, planilha.getRow(r).getCell(10).getNumericCellValue(), 0.001);
                // Type 2 is exported as the name Suplementar; trim drops any padding around it.
                assertEquals("Suplementar", planilha.getRow(r).getCell(14).getStringCellValue().trim());
                achadas++;
            }
        }
        // Exactly two rows, one per ficha of the decree.
        assertEquals(2, achadas);
        arquivo.delete();
    }
}
