/*
 * Drives the receipt import screen end to end against the test database. Each test writes
 * fixed-width B records to a temporary file, runs the import through the screen's button and
 * checks the receipts, bank movements, ledger entries and caixa totals it leaves. registro builds
 * one record. importar feeds the lines to a fresh ImportarReceita, waits for its background work
 * and returns the screen's log text. Every record carries account 699, so the assertions filter on
 * that account to see only what the import wrote.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Test;

import teste.Dialogos;

public class ImportarReceitaTest {

    /** B record: day/month/year, ficha (4), account (3), value (16 + 2 cents), type, supplier (5). */
    private static String registro(String data, String ficha, String valor, String centavos, String tipo, String fornecedor) {
        // The field widths add up to 44 characters: 5 + 8 + 4 + 3 + 16 + 2 + 1 + 5. A shorter
        // argument shortens the line, and the fields after it shift or end early. For example,
        // "0000000000000150" with "25" reads as 150.25.
        return "B0000" + data + ficha + "699" + valor + centavos + tipo + fornecedor;
    }

    private static String importar(Acesso a, String... linhas) throws Exception {
        File f = File.createTempFile("receita", ".txt");
        FileWriter w = new FileWriter(f);
        for (String l : linhas) {
            w.write(l + "\n");
        }
        w.close();
        ImportarReceita tela = new ImportarReceita(null, a);
        // The file is placed straight into the private arquivo field through reflection, so the
        // import runs without a file being chosen on the screen.
        java.lang.reflect.Field arquivo = ImportarReceita.class.getDeclaredField("arquivo");
        arquivo.setAccessible(true);
        arquivo.set(tela, f);
        ((JButton) DadosTesouraria.campo(tela, "btnImportar")).doClick();
        // Polls every 100 ms, at most 100 times (about 10 seconds), while threadExportar is still
        // set. Past that limit it reads the log anyway, so a slow import shows up as a failed log
        // assertion rather than a hang.
        for (int i = 0; i < 100 && DadosTesouraria.campo(tela, "threadExportar") != null; i++) {
            Thread.sleep(100);
        }
        f.delete();
        return ((JTextArea) DadosTesouraria.campo(tela, "txtArq")).getText();
    }

    /** A bank file's records become receipts of the caixa's guide, posted and summed into the caixa; the reversal undoes them. */
    @Test
    public void importacaoEEstorno() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        Global.cadastrarCaixa(a, "12/06/2026");
        // The caixa's id is read back because the imported receipts store it as their NUM_GUIA.
        int caixa = a.getPrimeiroValorInt(a.getEddyConexao(), "SELECT ID_CAIXA FROM CONTABIL_CAIXA WHERE DATA = '2026-06-12' AND ID_ORGAO = '020000'");
        String log = importar(a, registro("12062026", "6001", "0000000000000150", "25", "O", "00000"),
                registro("12062026", "6001", "0000000000000100", "00", "O", "6001"));
        assertTrue(log, log.contains("Importação efetuada com sucesso!"));
        // Both lines count here, including the 43-character one.
        assertEquals(2, a.nItens("CONTABIL_LANCTO_RECEITA", "TIPO = 'REO' AND ID_CONTA = 699 AND NUM_GUIA = '" + caixa + "'"));
        // The second line ends inside the supplier field, which still names supplier 6001.
        assertEquals(1, a.nItens("CONTABIL_LANCTO_RECEITA", "ID_CONTA = 699 AND ID_FORNECEDOR = 6001"));
        // The sum 150.25 + 100.00 = 250.25 must appear three times: as deposits (ESPECIE 'D') in
        // the bank movement, as ledger credits on account 6012 and as the caixa's VL_RECEITA.
        assertEquals(250.25, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 699 AND ESPECIE = 'D'"), 0.001);
        assertEquals(250.25, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'REO' AND ID_CREDORA = 6012"), 0.001);
        assertEquals(250.25, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT VL_RECEITA FROM CONTABIL_CAIXA WHERE DATA = '2026-06-12' AND ID_ORGAO = '020000'"), 0.001);

        // estornar returns 2, one per imported receipt, and the checks after it expect every
        // table, including the caixa total, back to zero.
        assertEquals(2, new DlgEstornarReceita(a).estornar("12/06/2026"));
        assertEquals(0, a.nItens("CONTABIL_LANCTO_RECEITA", "ID_CONTA = 699"));
        assertEquals(0, a.nItens("CONTABIL_MOVIMENTO_BANCO", "ID_CONTA = 699"));
        assertEquals(0, a.nItens("CONTABIL_DIARIO", "TIPO = 'REO' AND ID_CREDORA = 6012"));
        assertEquals(0, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT VL_RECEITA FROM CONTABIL_CAIXA WHERE DATA = '2026-06-12' AND ID_ORGAO = '020000'"), 0.001);
    }

    /** A reducing record (type X) is stored negated and posted like the others: a withdrawal and the reversed entries. */
    @Test
    public void registroRedutorEscriturado() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        Global.cadastrarCaixa(a, "12/06/2026");
        String log = importar(a, registro("12062026", "6001", "0000000000000040", "00", "X", "00000"));
        assertTrue(log, log.contains("Importação efetuada com sucesso!"));
        // The receipt row keeps the sign (-40). The bank movement and the ledger hold a positive
        // 40 on the opposite side: ESPECIE 'R' instead of 'D', and a debit instead of a credit on
        // 6012.
        assertEquals(-40, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA WHERE TIPO = 'REO' AND ID_CONTA = 699"), 0.001);
        assertEquals(40, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 699 AND ESPECIE = 'R'"), 0.001);
        assertEquals(40, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE TIPO = 'REO' AND ID_DEVEDORA = 6012"), 0.001);
    }

    /** An unknown supplier or a day without caixa is logged and the whole file is rolled back. */
    @Test
    public void arquivoComProblemas() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        Global.cadastrarCaixa(a, "12/06/2026");
        // Only the first record is valid. The second names supplier 06999, and the third falls on
        // a day for which the test opened no caixa.
        String log = importar(a, registro("12062026", "6001", "0000000000000150", "25", "O", "00000"),
                registro("12062026", "6001", "0000000000000010", "00", "O", "06999"),
                registro("13062026", "6001", "0000000000000010", "00", "O", "00000"));
        // One pass must report both problems, so the import keeps checking records after the first
        // bad one.
        assertTrue(log, log.contains("-> Fornecedor não cadastrado -> 06999") && log.contains("-> Caixa não foi aberto 13/06/2026")
                && log.contains("Importação efetuada com problemas!"));
        assertEquals(0, a.nItens("CONTABIL_LANCTO_RECEITA", "ID_CONTA = 699"));
        // The good record's bank movement and ledger entries go back with it.
        assertEquals(0, a.nItens("CONTABIL_MOVIMENTO_BANCO", "ID_CONTA = 699"));
        assertEquals(0, a.nItens("CONTABIL_DIARIO", "TIPO = 'REO' AND ID_CREDORA = 6012"));
    }

    /** A line cut short after a good record rolls the file back and leaves no transaction open. */
    @Test
    public void linhaCurta() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        Global.cadastrarCaixa(a, "12/06/2026");
        // MON$TRANSACTIONS lists the open transactions. Excluding the connection that runs this
        // query means a transaction left open by the import raises the count.
        String abertas = "SELECT COUNT(*) FROM MON$TRANSACTIONS WHERE MON$ATTACHMENT_ID <> CURRENT_CONNECTION";
        Object antes = a.getPrimeiroValorInt(a.getEddyConexao(), abertas);
        // The second line stops after 19 characters, inside the account field. Only the count of
        // open transactions is compared here; the log is not checked.
        importar(a, registro("12062026", "6001", "0000000000000150", "25", "O", "00000"), "B000012062026600169");
        assertEquals(antes, a.getPrimeiroValorInt(a.getEddyConexao(), abertas));
    }
}
