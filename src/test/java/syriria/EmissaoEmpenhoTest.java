/*
 * Exports February 2016 current-account balances for órgão 011300 and checks how emitted empenhos,
 * convênios and spending allotments reach either the XML or the log. preparar recreates the órgão
 * with two plan accounts and two suppliers, one with a CPF that must be accepted and one with a
 * CPF that must not. It also adds empenhos 7 and 8 with one February entry each; the helpers
 * empenho and lancto build those insert statements. Each test adds rows, runs DlgExportarSyriria
 * for month 2 into a temporary folder, then reads the file back with XStream or scans the log. One
 * test follows a log row's Solucao through the supplier screens to fix the CPF in the database.
 */
package syriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import comum.cadastro.fornecedor.Fornecedor;
import comum.cadastro.fornecedor.FornecedorCad;
import contabil.Global;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import org.junit.Before;
import org.junit.Test;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.Solucao;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.EmissaoEmpenho_;
import teste.Banco;
import teste.Dialogos;
import teste.Telas;

/**
 * Empenhos emitidos no balancete de contas correntes: o credor válido entra, o de CPF inválido
 * vai ao log com a correção que lista os fornecedores com problema.
 */
public class EmissaoEmpenhoTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        // Dependent rows are deleted before the plan accounts and the órgão they refer to, then
        // everything is inserted again; supplier 11301 keeps CPF 12345678909 and 11302 differs
        // only in the last digit.
        Banco.executar("delete from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = '011300'", "delete from CONTABIL_DIARIO where ID_ORGAO = '011300'",
                "delete from CONTABIL_EMPENHO where ID_ORGAO = '011300'", "delete from FORNECEDOR where ID_ORGAO = '011300'",
                "delete from CONTABIL_PLANO_CONTA where ID_REGPLANO in (11301, 11302)", "delete from CONTABIL_ORGAO where ID_ORGAO = '011300'",
                "insert into CONTABIL_ORGAO (ID_ORGAO, NOME, ID_TRIBUNAL, ID_SIAFI) values ('011300', 'FUNDO 11', 11301, '6291')",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11301, '522920101', 'D', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11302, '622110000', 'C', 2016, 6)",
                "insert into FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ, ID_TIPO) values (11301, '011300', 'MARIA CPF CERTO', '12345678909', 2)",
                "insert into FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ, ID_TIPO) values (11302, '011300', 'JOAO CPF ERRADO', '12345678900', 2)",
                empenho(11301, 7), empenho(11302, 8), lancto(11301, 11301, 11301, 500), lancto(11302, 11302, 11302, 300));
        // The export reads these globals, so every test starts with órgão 011300 and exercício
        // 2016.
        Global.Orgao.id = "011300";
        Global.exercicio = 2016;
    }

    /**
     * Builds an empenho insert with ID_REGEMPENHO id and the given number in 2016, modalidade 5
     * and type 'O'; the number shows in the file as "number/2016", for example 7/2016.
     */
    private static String empenho(int id, int numero) {
        return "insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_MODALIDADE, TIPO_EMPENHO) values ("
                + id + ", " + numero + ", 2016, '011300', 5, 'O')";
    }

    /**
     * Builds a February 2016 'EMO' diary insert that debits plan account 11301 and credits 11302.
     * id serves as both ID_DIARIO and ID_LANCTO, while empenho and fornecedor fill ID_REGEMPENHO
     * and ID_FORNECEDOR.
     */
    private static String lancto(int id, int empenho, int fornecedor, double valor) {
        return "insert into CONTABIL_DIARIO (ID_DIARIO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, MES, DATA, ID_DEVEDORA, ID_CREDORA, VALOR, ID_DESPESA, "
                + "ID_APLICACAO, ID_RECURSO, ID_REGEMPENHO, ID_FORNECEDOR, TIPO) values (" + id + ", " + id + ", 2016, '011300', 2, '2016-02-03', "
                + "11301, 11302, " + valor + ", '33900801', '1100000', '01', " + empenho + ", " + fornecedor + ", 'EMO')";
    }

    @Test
    public void credorInvalidoVaiAoLogComACorrecao() throws Exception {
        // Each run writes into its own new temporary folder, so listFiles()[0] is this export's
        // file.
        File pasta = Files.createTempDirectory("p11").toFile();
        DlgExportarSyriria dlg = new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso));
        dlg.executar(2, pasta.getPath(), false);
        XStream x = new XStream();
        // The exporter's prepararXStream configures XStream so the file deserialises into the xml
        // classes.
        ExportarContasCorrentes.prepararXStream(x, null, 0);
        DetalheMovimentoMensal_ det = (DetalheMovimentoMensal_) x.fromXML(pasta.listFiles()[0]);
        EmissaoEmpenho_ e = null;
        int empenhos = 0;
        // Only empenho 7, whose supplier has the accepted CPF, is expected; empenho 8 of supplier
        // 11302 stays out of the file.
        for (Object cc : det.getContasCorrentes()) {
            if (cc instanceof EmissaoEmpenho_) {
                e = (EmissaoEmpenho_) cc;
                empenhos++;
            }
        }
        assertEquals(1, empenhos);
        assertEquals("12345678909", e.getIdFornedor());
        assertEquals("7/2016", e.getNumeroEmpenho().toString());
        // The single 500 entry of empenho 7 is its whole final balance.
        assertEquals("500.00", e.getMovimentoContabil().getSaldoFinal());
        Solucao solucao = null;
        // Column 1 of the matching log row holds the Solucao and column 3 names the supplier. If
        // no row matches, solucao stays null and the call below throws, failing the test.
        for (int r = 0; r < dlg.getLog().getRowCount(); r++) {
            if (String.valueOf(dlg.getLog().getValueAt(r, 2)).contains("problema com a identificação do fornecedor")) {
                solucao = (Solucao) dlg.getLog().getValueAt(r, 1);
                assertEquals("Fornecedor cód.: 11302", dlg.getLog().getValueAt(r, 3));
            }
        }
        // After the action runs, the loop polls the open windows every 100 ms, for about 10
        // seconds, for the one titled "Emissão empenho"; if none appears, the fail at the end is
        // reached.
        solucao.getAction().actionPerformed(null);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Emissão empenho".equals(((JDialog) w).getTitle())) {
                    // The dialog's content pane is a tab pane with a single tab listing the
                    // suppliers with cadastro problems.
                    JTabbedPane abas = (JTabbedPane) ((JDialog) w).getContentPane();
                    assertEquals(1, abas.getTabCount());
                    assertEquals("Inconsistências no cadastro", abas.getTitleAt(0));
                    // Alterar opens the supplier's form, where the wrong CPF is corrected.
                    Fornecedor lista = (Fornecedor) abas.getComponentAt(0);
                    // With supplier 11302 selected, Alterar must show and Incluir must not.
                    assertTrue(Telas.selecionar(lista, 0, 11302));
                    assertTrue(lista.lblAlterar.isShowing() && !lista.lblIncluir.isShowing());
                    Telas.clicar(lista.lblAlterar);
                    FornecedorCad cad = Telas.achar(lista, FornecedorCad.class);
                    assertTrue(cad.lblAlterar.isVisible());
                    // The form's own Alterar is clicked before the CPF_CNPJ field is changed, and
                    // aplicar must report success.
                    Telas.clicar(cad.lblAlterar);
                    Telas.campo(cad, "CPF_CNPJ").setText("12345678909");
                    assertTrue(cad.aplicar());
                    // The corrected CPF is read back from FORNECEDOR to confirm that aplicar saved
                    // it.
                    assertEquals("12345678909", acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                            "select CPF_CNPJ from FORNECEDOR where ID_FORNECEDOR = 11302 and ID_ORGAO = '011300'"));
                    // Disposing the dialog and returning ends the polling before the fail below.
                    w.dispose();
                    return;
                }
            }
        }
        org.junit.Assert.fail("A lista de fornecedores com problema não abriu.");
    }

    @Test
    public void convenioSemDataDeConcessaoVaiAoLog() throws Exception {
        // Adds plan account 11303 and a convênio holding only id, órgão, year and value. It then
        // adds empenho 9 linked to that convênio and an 800 entry whose debit is moved to 11303,
        // so the export meets a convênio with no concession date.
        Banco.executar("delete from CONTABIL_CONVENIO where ID_ORGAO = '011300'", "delete from CONTABIL_PLANO_CONTA where ID_REGPLANO = 11303",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11303, '894610100', 'D', 2016, 6)",
                "insert into CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, ID_EXERCICIO, VALOR) values ('00012016', '011300', 2016, 800)",
                empenho(11303, 9), "update CONTABIL_EMPENHO set ID_CONVENIO = '00012016' where ID_REGEMPENHO = 11303",
                lancto(11303, 11303, 11301, 800), "update CONTABIL_DIARIO set ID_DEVEDORA = 11303 where ID_DIARIO = 11303");
        assertTrue(exportaComLinhaNoLog("Convênio sem data de concessão."));
    }

    /** Exports February 2016 of órgão 011300; the file is written, and says whether the log has the message. */
    private boolean exportaComLinhaNoLog(String mensagem) throws Exception {
        Global.Orgao.id = "011300";
        Global.exercicio = 2016;
        File pasta = Files.createTempDirectory("p11").toFile();
        DlgExportarSyriria dlg = new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso));
        // Exactly one file must be written even when the log gets the message. Every row is
        // scanned with an exact match on column 2, and the |= keeps the scan going after a hit.
        dlg.executar(2, pasta.getPath(), false);
        assertEquals(1, pasta.listFiles().length);
        boolean achou = false;
        for (int r = 0; r < dlg.getLog().getRowCount(); r++) {
            achou |= mensagem.equals(dlg.getLog().getValueAt(r, 2));
        }
        return achou;
    }

    /** A used-allotment row whose ficha has no programme goes to the log; the export still writes the file. */
    @Test
    public void dotacaoUtilizadaSemProgramaVaiAoLog() throws Exception {
        // Builds função 04 with its child 122 and a ficha using 122 with projeto 2001. A 90 entry
        // is then taken off any empenho and placed on that ficha and plan account 11304, so the
        // row is read through the ficha.
        Banco.executar("delete from CONTABIL_FICHA_DESPESA where ID_ORGAO = '011300'", "delete from CONTABIL_FUNCAO where ID_REGFUNCAO in (11301, 11302)",
                "delete from CONTABIL_PLANO_CONTA where ID_REGPLANO = 11304",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11304, '622130100', 'C', 2016, 6)",
                "insert into CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME) values (11301, '04', 'ADMINISTRACAO')",
                "insert into CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, ID_PARENTE, NOME) values (11302, '122', 11301, 'ADMINISTRACAO GERAL')",
                "insert into CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGFUNCAO, ID_PROJETO) values (11301, '011300', 2016, 11302, '2001')",
                lancto(11304, 11301, 11301, 90), "update CONTABIL_DIARIO set ID_DEVEDORA = 11304, ID_REGEMPENHO = null, ID_FICHA = 11301 where ID_DIARIO = 11304");
        assertTrue(exportaComLinhaNoLog("Código do programa inválido."));
    }

    @Test
    public void modalidade10NoCreditoEntra() throws Exception {
        // Empenho 9 has modalidade 10 and a licitação number. Its 200 entry reverses the lancto
        // helper's direction, debiting 11302 and crediting 11301, so the amount falls on the
        // credit side.
        acesso.executarSQLbd("insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_MODALIDADE, TIPO_EMPENHO, ID_LICITACAO) "
                + "values (11303, 9, 2016, '011300', 10, 'O', '12/2016')");
        acesso.executarSQLbd("insert into CONTABIL_DIARIO (ID_DIARIO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, MES, DATA, ID_DEVEDORA, ID_CREDORA, VALOR, ID_DESPESA, "
                + "ID_APLICACAO, ID_RECURSO, ID_REGEMPENHO, ID_FORNECEDOR, TIPO) values (11303, 11303, 2016, '011300', 2, '2016-02-03', "
                + "11302, 11301, 200, '33900801', '1100000', '01', 11303, 11301, 'EMO')");
        File pasta = Files.createTempDirectory("p11").toFile();
        new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso)).executar(2, pasta.getPath(), false);
        XStream x = new XStream();
        ExportarContasCorrentes.prepararXStream(x, null, 0);
        DetalheMovimentoMensal_ det = (DetalheMovimentoMensal_) x.fromXML(pasta.listFiles()[0]);
        double credito = 0;
        for (Object cc : det.getContasCorrentes()) {
            // Only empenho 9/2016 is taken; its credit movement must be the 200 of its single
            // entry.
            if (cc instanceof EmissaoEmpenho_ && "9/2016".equals(((EmissaoEmpenho_) cc).getNumeroEmpenho().toString())) {
                credito = ((EmissaoEmpenho_) cc).getMovimentoContabil().getMovimentoCreditoDbl();
            }
        }
        assertEquals(200, credito, 0.001);
    }
}
