/*
 * Tests the text-file exports of the "Arquivos texto" menu and the compensated-items bank
 * reconciliation report against a seeded 2120 database. Before each test, the SQL script is run,
 * the session globals are set, the menu form is built and a temporary output folder is created;
 * after each test, leftover export dialogs are disposed and the folder is emptied. Most tests go
 * through exportar, which clicks a menu item by component name, fills the dialog's fields in order
 * and triggers F6, then read the written files back with linhas. The DIRF test drives its dialog
 * through private fields set by reflection. Global and Dialogos are static state shared by every
 * test, and dados resets them each time.
 */
package txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.Propriedades;

import contabil.Global;
import contabil.menuprincipal.menu.FrmPrincipal_Relatorio2;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import relatorio.RptConciliacaoBancoCompensado;
import relatorio.RptConciliacaoBancoCompensado.TipoConciliacao;

import teste.Banco;
import teste.Dialogos;
import teste.Relatorios;

/**
 * The text files of the "Arquivos texto" menu on the data of src/test/resources/teste/arquivostexto2120.sql
 * (exercise 2120, organ 120000, January), and the reconciliation by compensated items.
 */
public class ArquivosTextoTest {

    /**
     * Session handle from Banco.acesso(). It is replaced each time sessao runs and passed to the
     * menu, the DIRF dialog and the report.
     */
    private Acesso acesso;
    /**
     * Menu form whose items open the export dialogs; exportar looks items up under
     * getMnuRelatorio().
     */
    private FrmPrincipal_Relatorio2 menu;
    /**
     * Temporary folder that every export writes into. Tests assert on its file count, so limpar
     * empties it after each test.
     */
    private File pasta;

    @Before
    public void dados() throws Exception {
        // Full-line "--" comments are removed first (multiline mode anchors ^ and $ at each line),
        // so a semicolon inside a comment cannot end a statement.
        String script = new String(Files.readAllBytes(new File("src/test/resources/teste/arquivostexto2120.sql").toPath()), "UTF-8")
                .replaceAll("(?m)^--.*$", "");
        // A statement ends only where a semicolon is followed by optional whitespace and a
        // newline. Fragments that are blank after trimming, such as those left by removed
        // comments, are skipped.
        for (String sql : script.split(";\\s*\\n")) {
            if (sql.trim().length() > 0) {
                Banco.executar(sql.trim());
            }
        }
        // Sessao must run before the menu is built, because the form takes the Acesso in its
        // constructor.
        sessao();
        // The form is built without a main frame, and getFrmPrincipal is overridden so the form
        // also returns null for it.
        menu = new FrmPrincipal_Relatorio2(acesso, null) {
            public comum.modelo.FrmPrincipal getFrmPrincipal() {
                return null;
            }
        };
        // A fresh folder per test, so file names and the file count checked by the tests come only
        // from that test's export.
        pasta = Files.createTempDirectory("txt").toFile();
        // Starts the message capture read back through Dialogos.mensagens(), whose first entry the
        // tests check after an export.
        Dialogos.iniciar();
    }

    /** The session of the 2120 data (Banco.acesso() leaves the seeded admin's). */
    private void sessao() throws Exception {
        // Tests that change rows call sessao again after the change, so the following export gets
        // a new Acesso and the 2120 globals restored.
        acesso = Banco.acesso();
        // Exercise, competence (January 2120) and organ are static fields, so they must be set
        // here before any dialog or report reads them.
        Global.exercicio = 2120;
        Global.Competencia.ano = 2120;
        Global.Competencia.mes = 1;
        Global.Orgao.id = "120000";
        Global.Orgao.nome = "PREFEITURA DE DOZE PINHEIROS";
        Global.entidade = Global.Orgao.nome;
    }

    @After
    public void limpar() {
        // Disposes export dialogs left by the test. A disposed window no longer reports isShowing,
        // so exportar in the next test cannot pick it up.
        for (Window w : Window.getWindows()) {
            if (w instanceof DlgArquivoTexto || w instanceof txt.dirf.DlgDirf) {
                w.dispose();
            }
        }
        // Only entries directly inside the folder are deleted, then the folder itself.
        for (File f : pasta.listFiles()) {
            f.delete();
        }
        pasta.delete();
    }

    /**
     * Depth-first search over the menu tree by component name (getName), not by label text.
     * Returns the first match, or null when no element below m has that name.
     */
    private static JMenuItem item(MenuElement m, String nome) {
        for (MenuElement e : m.getSubElements()) {
            if (e instanceof JMenuItem && nome.equals(((JMenuItem) e).getName())) {
                return (JMenuItem) e;
            }
            // Recurses into every sub-element, including items that did not match, so a match
            // nested inside a submenu is found.
            JMenuItem i = item(e, nome);
            if (i != null) {
                return i;
            }
        }
        return null;
    }

    /** Clicks the menu item, types the values into the dialog's first fields and exports (F6). */
    private DlgArquivoTexto exportar(String nome, String... valores) {
        // The named item must exist, or item returns null and the click fails.
        item(menu.getMnuRelatorio(), nome).doClick();
        DlgArquivoTexto dlg = null;
        // Takes the last showing DlgArquivoTexto in the window list as the dialog the click
        // opened. Dialogs from earlier clicks must already be disposed, as
        // creditosQueNaoSeAnulamImpedemOsArquivos does between exports.
        for (Window w : Window.getWindows()) {
            if (w instanceof DlgArquivoTexto && w.isShowing()) {
                dlg = (DlgArquivoTexto) w;
            }
        }
        // Value i goes into dlg.campos.get(i), so the position of each argument selects the field.
        // For example, manad passes 26 entries with only indexes 0, 2, 3 and 18 set.
        for (int i = 0; i < valores.length; i++) {
            // A null entry leaves that field with whatever the dialog put there.
            if (valores[i] != null) {
                dlg.campos.get(i).setText(valores[i]);
            }
        }
        // Runs the export synchronously, so the files and the log can be read as soon as this
        // returns.
        dlg.eventoF6();
        return dlg;
    }

    private List<String> linhas(String nome) throws Exception {
        // Reads a written file from the output folder line by line, decoding with the platform
        // default charset.
        return Files.readAllLines(new File(pasta, nome).toPath(), java.nio.charset.Charset.defaultCharset());
    }

    @Test
    public void para() throws Exception {
        // The three values go into the first three fields: output folder, then "1", then "1234".
        // Every file name checked below starts with 1234012120.
        DlgArquivoTexto dlg = exportar("TXT_PARA", pasta.getPath(), "1", "1234");
        assertEquals("00000021201201000120010000001000000001.500,001000000", linhas("1234012120Retencao.txt").get(0));
        assertEquals("000000000000123456000000046.275,00000000", linhas("1234012120SaldoMensal.txt").get(0));
        List<String> conciliacao = linhas("1234012120ConciliacaoBancaria.txt");
        // Exactly three reconciliation records; the third is the 8.500,00 item that the log below
        // also reports.
        assertEquals(3, conciliacao.size());
        assertTrue(conciliacao.get(0).startsWith("000000000000123456000000101BANCO DOZE MOVIMENTO"));
        assertTrue(conciliacao.get(1).startsWith("000000000000123456000000112CHEQUE EM TRANSITO"));
        assertTrue(conciliacao.get(2).startsWith("000000000000123456000000125CHEQUE EM TRANSITO"));
        assertTrue(conciliacao.get(2).endsWith("25012120850001           000000008.500,00000000"));
        assertTrue(linhas("1234012120CancelamentoRestos.txt").get(0).contains("310121200000000000000,01CANCELAMENTO"));
        assertTrue(linhas("1234012120Ordenador.txt").get(0).startsWith("0600000001 12012012094 "));
        // Each supplier record pads its name to 80 columns. The 27- and 16-character names plus 53
        // and 64 spaces both give 80.
        assertEquals(Arrays.asList("00000012121212000106DOZE SERVICOS TECNICOS LTDA" + espacos(53) + "1000000",
                "00000000012012012094JOAO DOZE PINTOR" + espacos(64) + "2000000"), linhas("1234012120Fornecedores.txt"));
        assertFalse(dlg.txtLog.getText(), dlg.txtLog.getText().contains("CPF/CNPJ invalido"));
        assertTrue(dlg.txtLog.getText().contains("Conta 000000123456 Saída não considerada pelo banco 8.500,00"));
        // The PARA export writes 35 files in total into the folder.
        assertEquals(35, pasta.list().length);
    }

    @Test
    public void paraRetencaoComDoisPagamentosNoMes() throws Exception {
        // A second January payment of 500 on empenho 12001 (document 560).
        Banco.executar("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_ORGAO, ID_EXERCICIO, ID_REGEMPENHO, ID_CONTA, DATA, VALOR, ANULACAO, DOCUMENTO, HISTORICO, ID_ORIGEM)"
                + " VALUES (12006, '120000', 2120, 12001, 12001, '2120-01-27', 500, 'N', '560', 'SEGUNDO PAGAMENTO', '1')");
        sessao();
        exportar("TXT_PARA", pasta.getPath(), "1", "1234");
        // The record matches the one in para exactly, so the extra payment does not add a second
        // retention of 1.500,00.
        assertEquals("00000021201201000120010000001000000001.500,001000000", linhas("1234012120Retencao.txt").get(0));
    }

    /** A file that fails after the payments (no parameter row for the bank sequence) is reported, not announced as written. */
    @Test
    public void paraComFalhaNumArquivoAvisa() throws Exception {
        // Removing the organ's parameter rows makes one of the later files fail during the export.
        Banco.executar("DELETE FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = '120000'");
        sessao();
        exportar("TXT_PARA", pasta.getPath(), "1", "1234");
        // The message list is passed as the assertion text, so a failure shows every captured
        // message.
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().get(0).startsWith("Falha ao exportar."));
    }

    private static String espacos(int n) {
        // Pads the empty string to width n, giving n spaces; for example, espacos(53) returns 53
        // spaces.
        return String.format("%" + n + "s", "");
    }

    @Test
    public void creditosQueNaoSeAnulamImpedemOsArquivos() throws Exception {
        // Adds a credit of 400 on 19 January; the log then reports a credited total of 1.400,00.
        Banco.executar("INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_FICHA, ID_DECRETO, DATA, VALOR, ID_TIPOCRED)"
                + " VALUES (12003, '120000', 2120, 12002, '120001', '2120-01-19', 400, 1)");
        sessao();
        DlgArquivoTexto dlg = exportar("TXT_PARA", pasta.getPath(), "1", "1234");
        assertTrue(dlg.txtLog.getText(), dlg.txtLog.getText().contains("Erro >> Creditado: 1.400,00"));
        // No file is written when the credits do not balance.
        assertEquals(0, pasta.list().length);
        dlg.dispose();
        // The first dialog was disposed just above, so exportar finds the SAGRES dialog rather
        // than the old one.
        dlg = exportar("TXT_SAGRES", pasta.getPath(), "1", "1234");
        assertTrue(dlg.txtLog.getText().contains("verifique os créditos adicionais"));
        assertEquals(0, pasta.list().length);
    }

    @Test
    public void sagres() throws Exception {
        DlgArquivoTexto dlg = exportar("TXT_SAGRES", pasta.getPath(), "1", "1234");
        assertEquals("0000000001200106212005012120000000", linhas("1234012120ObraInicio.txt").get(0));
        assertEquals("000000212012010001200200000010000000000275,002000000", linhas("1234012120Retencao.txt").get(1));
        assertTrue(linhas("1234012120UnidadeOrcamentaria.txt").get(0).startsWith("00000012010GABINETE DO PREFEITO"));
        assertTrue(linhas("1234012120CancelamentoRestos.txt").get(0).contains("0000000000000,01CANCELAMENTO"));
        assertEquals(Arrays.asList("000000000000202001212012DUODECIMO DE JANEIRO" + espacos(130) + "000000"),
                linhas("1234012120DiarioFinanceiro.txt").subList(0, 1));
        assertEquals("000000000000200000001111201002000000004.500,00000000", linhas("1234012120LancamentoContabil.txt").get(1));
        assertFalse(dlg.txtLog.getText().contains("CPF/CNPJ invalido"));
        // On success, the first captured message names the output folder.
        assertEquals("Arquivos gravados em " + pasta.getPath(), Dialogos.mensagens().get(0));
    }

    @Test
    public void sagresRetencaoComDoisPagamentosNoMes() throws Exception {
        Banco.executar("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_ORGAO, ID_EXERCICIO, ID_REGEMPENHO, ID_CONTA, DATA, VALOR, ANULACAO, DOCUMENTO, HISTORICO, ID_ORIGEM)"
                + " VALUES (12006, '120000', 2120, 12001, 12001, '2120-01-27', 500, 'N', '560', 'SEGUNDO PAGAMENTO', '1')");
        sessao();
        exportar("TXT_SAGRES", pasta.getPath(), "1", "1234");
        // Empenho 12001 is paid twice in January; its IRRF of 1.500,00 counts once.
        assertEquals("00000021201201000120010000001000000001.500,001000000", linhas("1234012120Retencao.txt").get(0));
    }

    @Test
    public void manad() throws Exception {
        // Sized to cover every field index that is set (up to 18); the null entries leave the
        // other fields as the dialog fills them.
        String[] valores = new String[26];
        valores[0] = pasta.getPath();
        valores[2] = "61";
        valores[3] = "ANA CONTADORA";
        valores[18] = "TEREZA TECNICA";
        exportar("TXT_MANAD", valores);
        // The file name is built from a number that also appears in the first record, plus the
        // year.
        List<String> l = linhas("manad_12000000000170_2120.txt");
        assertEquals("0000|PREFEITURA DE DOZE PINHEIROS|12000000000170||||PA||1501204|||0|01012120|31122120|003|61|2", l.get(0));
        assertTrue(l.contains("L100|12001|012|20012120|10000,00|D|PRIMEIRA MEDICAO"));
        // No law (L300) in the data: the 9900 count, L990 and the totals must still match the lines.
        int bloco9900 = 0;
        int blocoL = 0;
        for (String s : l) {
            bloco9900 += s.startsWith("9900|") ? 1 : 0;
            blocoL += s.startsWith("L") ? 1 : 0;
            assertFalse(s.startsWith("L300"));
        }
        // The 9900 count includes the 9900|9900 line itself, since it also starts with "9900|".
        assertTrue(l.contains("9900|9900|" + bloco9900));
        assertTrue(l.contains("L990|" + blocoL));
        // The last record holds the total line count of the file, including itself.
        assertEquals("9999|" + l.size(), l.get(l.size() - 1));
    }

    @Test
    public void ordemCronologica() throws Exception {
        File arquivo = new File(pasta, "cronologico.txt");
        // Fields in order: start date, end date, "1", then the full path of the output file.
        exportar("TXT_CRONOLOGICO", "01/01/2120", "28/02/2120", "1", arquivo.getPath());
        List<String> l = linhas("cronologico.txt");
        // One record for the organ, two group headers and two empenho records.
        assertEquals(5, l.size());
        assertEquals("10032400000PREFEITURA DE DOZE PINHEIROS", l.get(0).trim());
        assertEquals("212120NÃO VINCULADO3000", l.get(1).trim());
        assertEquals("212120VINCULADO    512000000-CONVENIO DOZE", l.get(3).trim());
        // Two payments of empenho 12001: the date written is the last one.
        assertTrue(l.get(2), l.get(2).contains("0000012001" + "10/01/2120" + "      10000,00" + "30/01/2120" + "10/02/2120" + "SIM"));
    }

    @Test
    public void ordemCronologicaDuasLiquidacoes() throws Exception {
        // A second liquidation of 3000 for empenho 12001, due 15 February.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VENCIMENTO, VALOR, ANULACAO, HISTORICO)"
                + " VALUES (12004, 12001, '2120-02-01', '2120-02-15', 3000, 'N', 'SEGUNDA MEDICAO')");
        sessao();
        File arquivo = new File(pasta, "cronologico.txt");
        exportar("TXT_CRONOLOGICO", "01/01/2120", "28/02/2120", "1", arquivo.getPath());
        // Read as one string so each contains check can cover a value and a date that sit side by
        // side.
        String texto = new String(Files.readAllBytes(arquivo.toPath()), java.nio.charset.Charset.defaultCharset());
        // Amounts are right-aligned in 14 characters: 6 spaces plus "10000,00", and 7 spaces plus
        // "3000,00". Each is followed by its own due date.
        assertTrue(texto, texto.contains("      10000,00" + "30/01/2120"));
        assertTrue(texto, texto.contains("       3000,00" + "15/02/2120"));
    }

    @Test
    public void dirf() throws Exception {
        File ini = new File(pasta, "acesso.ini");
        // The dialog writes to a copy of acesso.ini from the working directory, which must exist
        // there.
        Files.copy(new File("acesso.ini").toPath(), ini.toPath());
        txt.dirf.DlgDirf dlg = new txt.dirf.DlgDirf(acesso, null);
        Propriedades prop = new Propriedades(ini.getPath());
        prop.carregar();
        // Replaces the dialog's private prop field, so anything it saves goes to the copied ini.
        // The lines that follow fill private fields by name in the same way.
        campo(dlg, "prop", prop);
        ((JTextField) campo(dlg, "txtCaminho", null)).setText(pasta.getPath());
        ((JTextField) campo(dlg, "txtTecnico", null)).setText("TEREZA TECNICA");
        ((JTextField) campo(dlg, "txtCPF1", null)).setText("12012012094");
        ((JTextField) campo(dlg, "txtCPFPrefeito", null)).setText("12312312387");
        ((javax.swing.JComboBox) campo(dlg, "comboMes", null)).setSelectedIndex(0);
        ((javax.swing.JRadioButton) campo(dlg, "rdMensal", null)).setSelected(true);
        ((javax.swing.JButton) campo(dlg, "btnExportar", null)).doClick();
        List<String> l = linhas("DIRF2120.txt");
        // The first year in the header is the year the test runs in, so it is read from the
        // calendar instead of fixed.
        assertEquals("DIRF|" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "|2120|N||L35QJS2|", l.get(0));
        assertEquals("DECPJ|12000000000170|PREFEITURA DE DOZE PINHEIROS|2|12312312387|N|N|N|N|N|N|N|N||", l.get(2));
        // Builds eleven "|0000000000000" amounts that follow the first amount in each RT record.
        String zeros = "";
        for (int i = 0; i < 11; i++) {
            zeros += "|0000000000000";
        }
        // Amounts are written in cents without separators; for example, 0000000250000 is 2.500,00
        // and 0000000027500 is 275,00.
        assertEquals(Arrays.asList("IDREC|0588|", "BPFDEC|12012012094|JOAO DOZE PINTOR||", "RTRT|0000000250000" + zeros + "||",
                "RTPO|0000000027500" + zeros + "||", "RTIRF|0000000000000" + zeros + "||", "IDREC|1708|",
                "BPJDEC|12121212000106|DOZE SERVICOS TECNICOS LTDA|"), l.subList(3, 10));
        assertEquals("FIMDirf|", l.get(l.size() - 1));
        // Reloading from disk shows that the technician's name was saved to the ini by the export.
        prop = new Propriedades(ini.getPath());
        prop.carregar();
        assertEquals("TEREZA TECNICA", prop.getProperty("tecnico"));
        assertEquals("Pagamentos exportados com sucesso!", Dialogos.mensagens().get(0));
        // Empenho 12001 is paid in January and February; its IRRF of 1.500,00 counts once.
        ((javax.swing.JComboBox) campo(dlg, "comboMes", null)).setSelectedIndex(1);
        ((javax.swing.JButton) campo(dlg, "btnExportar", null)).doClick();
        l = linhas("DIRF2120.txt");
        // The second export overwrites DIRF2120.txt. Two lines below the supplier record,
        // 0000000150000 is 1.500,00 in cents.
        int i = l.indexOf("BPJDEC|12121212000106|DOZE SERVICOS TECNICOS LTDA|");
        assertTrue(l.get(i + 2), l.get(i + 2).startsWith("RTIRF|0000000150000|0000000000000|"));
    }

    private static Object campo(Object o, String nome, Object valor) throws Exception {
        // Looks only at fields declared on the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        // A null value means read only, so this helper cannot set a field to null.
        if (valor != null) {
            f.set(o, valor);
        }
        // Returns the field's current value, which is the new value when one was set.
        return f.get(o);
    }

    @Test
    public void conciliacaoPorItensCompensados() throws Exception {
        // January report (month 1) for account 12001 of organ 120000 in 2120.
        RptConciliacaoBancoCompensado rpt = new RptConciliacaoBancoCompensado(null, acesso, true, null, null, null, true, null, null, 1, 12001,
                "120000", 2120, Global.entidade, Global.getRodape(), "Administrador");
        List<TipoConciliacao> tipos = new ArrayList<TipoConciliacao>();
        for (RptConciliacaoBancoCompensado.Tabela t : rpt.getRelatorio()) {
            tipos.add(t.getTipo());
        }
        // One opening balance row, three normal items, one inflow the accounts did not record and
        // one outflow the bank did not take.
        assertEquals(Arrays.asList(TipoConciliacao.SaldoConformeExtratoBancario, TipoConciliacao.Normal, TipoConciliacao.Normal,
                TipoConciliacao.Normal, TipoConciliacao.EntradaNaoConsideradaPelaContabilidade, TipoConciliacao.SaidaNaoConsideradaPeloBanco), tipos);
        rpt.exibirRelatorio();
        // The rendered report uses comma thousands and dot decimals, for example 54,810.50, unlike
        // the "1.500,00" style of the text files.
        String texto = Relatorios.texto();
        for (String s : new String[]{"12001 - 12.345-6 BANCO DOZE MOVIMENTO", "Saldo conforme extrato bancário", "54,810.50", "46,275.00",
            "CHEQUE Nº 850001", "8,500.00", "RENDIMENTO NAO CONTABILIZADO", "35.50"}) {
            assertTrue("falta " + s + " em\n" + texto, texto.contains(s));
        }
        // The balance carried into month 2 is 46275, the same 46.275,00 that the PARA export
        // writes as the monthly balance.
        assertEquals(46275, RptConciliacaoBancoCompensado.getSaldoAnterior(acesso, 12001, 2, null, null, true), 0.001);
        // Report for month 3, when the account has no movement.
        List<RptConciliacaoBancoCompensado.Tabela> marco = new RptConciliacaoBancoCompensado(null, acesso, false, null, null, null, true,
                null, null, 3, 12001, "120000", 2120, null, null, null).getRelatorio();
        // With no movement, the second row is SemMovimentacao and the first still carries the
        // balance, 46610.5.
        assertEquals(TipoConciliacao.SemMovimentacao, marco.get(1).getTipo());
        assertEquals(46610.5, marco.get(0).getSaldo(), 0.001);
    }
}
