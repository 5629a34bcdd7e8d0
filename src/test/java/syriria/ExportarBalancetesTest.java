/*
 * Runs the monthly exports of accounting accounts and current accounts for órgão 011000 through
 * DlgExportarSyriria. It checks the files and their deserialised balances, the log, the rows
 * recorded in CONTABIL_TRIBUNAL_ARQUIVO and the accumulation of balances across months. preparar
 * rebuilds a fixed ledger before each test: four plan accounts, two banks (one with code '0') with
 * one bank account each, January and February bank entries, and two budget-forecast entries. Tests
 * export into a temporary folder and read files back with ler; some follow a log row's Solucao to
 * correct data.
 */
package syriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import contabil.Global;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import syriria.contascontabeis.ExportarContasContabeis;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascontabeis.xml.MovimentoMensal_;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.Solucao;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.DomicilioBancario_;
import syriria.contascorrentes.xml.PrevisaoReceitaOrcamentaria_;
import teste.Banco;
import teste.Dialogos;

/**
 * Balancetes mensais de contas contábeis e de contas correntes, pela janela de exportação.
 */
public class ExportarBalancetesTest {

    private Acesso acesso;
    /**
     * New temporary folder per test; every export in the test writes its files here.
     */
    private File pasta;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        // Deletes by ID range 11000–11099 and by órgão, dependents first, then rebuilds. Bank
        // account 11001 gets 1000 in January and +250, −100 in February; account 11002, whose bank
        // has code '0', gets 40. Plan accounts 11003/11004 get forecasts of 5000 in January and
        // 300 in February, with receita 11120200 on 11005 and 99999999 on 11006.
        Banco.executar("delete from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = '011000'",
                "delete from CONTABIL_DIARIO where ID_DIARIO between 11000 and 11099",
                "delete from CONTABIL_EMPENHO where ID_REGEMPENHO between 11000 and 11099",
                "delete from CONTABIL_CONTA where ID_ORGAO = '011000'",
                "delete from CONTABIL_BANCO where ID_BANCO between 11000 and 11099",
                "delete from CONTABIL_PLANO_CONTA where ID_REGPLANO between 11000 and 11099",
                "delete from CONTABIL_ORGAO where ID_ORGAO = '011000'",
                "insert into CONTABIL_ORGAO (ID_ORGAO, NOME, ID_TRIBUNAL, ID_SIAFI) values ('011000', 'CAMARA 11', 11001, '6291')",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11001, '111110200', 'D', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11002, '452120000', 'C', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11003, '521110000', 'D', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11004, '621100000', 'C', 2016, 6)",
                "insert into CONTABIL_BANCO (ID_BANCO, NOME, COD_BANCO) values (11001, 'BANCO 11', '1')",
                "insert into CONTABIL_BANCO (ID_BANCO, NOME, COD_BANCO) values (11002, 'BANCO SEM CODIGO', '0')",
                "insert into CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA, CAIXA, ATIVO) "
                + "values (11001, '011000', 11001, '1234', '5', '12345', '6', 'N', 'S')",
                "insert into CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA, CAIXA, ATIVO) "
                + "values (11002, '011000', 11002, '1', '', '2', '3', 'N', 'S')",
                lancto(11001, 1, 11001, 11002, 1000, 11001, "REO"),
                lancto(11002, 2, 11001, 11002, 250, 11001, "REO"),
                lancto(11003, 2, 11002, 11001, 100, 11001, "PEO"),
                lancto(11004, 2, 11001, 11002, 40, 11002, "REO"),
                lancto(11005, 1, 11003, 11004, 5000, 0, "PRE"), lancto(11006, 2, 11003, 11004, 300, 0, "PRE"),
                "update CONTABIL_DIARIO set ID_RECEITA = '11120200', ID_RECURSO = '01', ID_APLICACAO = '1100000' where ID_DIARIO = 11005",
                "update CONTABIL_DIARIO set ID_RECEITA = '99999999', ID_RECURSO = '01', ID_APLICACAO = '1100000' where ID_DIARIO = 11006");
        Global.Orgao.id = "011000";
        Global.exercicio = 2016;
        pasta = Files.createTempDirectory("p11").toFile();
    }

    /**
     * Builds a 2016 diary insert where id fills ID_DIARIO and ID_LANCTO and conta links the entry
     * to a bank account of órgão 011000, or 0 for none. The date is the 10th, written as "2016-0"
     * + mes, so mes must be 1 to 9.
     */
    private static String lancto(int id, int mes, int devedora, int credora, double valor, int conta, String tipo) {
        return "insert into CONTABIL_DIARIO (ID_DIARIO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, MES, DATA, ID_DEVEDORA, ID_CREDORA, VALOR, ID_CONTA, "
                + "ID_ORGAO_CONTA, TIPO) values (" + id + ", " + id + ", 2016, '011000', " + mes + ", '2016-0" + mes + "-10', " + devedora + ", "
                + credora + ", " + valor + ", " + conta + ", '011000', '" + tipo + "')";
    }

    private static Object ler(File arquivo, boolean contabil) throws Exception {
        XStream x = new XStream();
        // Default security plus a wildcard permitting every syriria type lets XStream build the
        // xml classes from the file.
        XStream.setupDefaultSecurity(x);
        x.allowTypesByWildcard(new String[]{"syriria.**"});
        // Accounting and current-account files need different mappings, chosen by the flag.
        if (contabil) {
            ExportarContasContabeis.prepararXStream(x, null, 0);
        } else {
            ExportarContasCorrentes.prepararXStream(x, null, 0);
        }
        return x.fromXML(arquivo);
    }

    @Test
    public void contasContabeisDoMesComSaldoAnterior() throws Exception {
        new DlgExportarSyriria(null, acesso, new ExportarContasContabeis(acesso)).executar(2, pasta.getPath(), false);
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        // The name starts with the órgão's ID_SIAFI 6291 and ID_TRIBUNAL 11001 from preparar,
        // followed by year, month and a 12-digit number.
        assertTrue(arquivos[0].getName().matches("6291_11001_ano2016_mes02_contascontabeis_\\d{12}\\.xml"));
        BalanceteContabilGeral_ bal = (BalanceteContabilGeral_) ler(arquivos[0], true);
        assertEquals("BALANCETE-ISOLADO-CONTA-CONTABIL", bal.getDescritor().TipoDocumento);
        assertEquals(2, bal.getDescritor().getMesExercicio().intValue());
        // One movement for each of plan accounts 11001–11004; the clone must keep all four and the
        // same schema location.
        assertEquals(4, bal.getMovimentoContabil().size());
        BalanceteContabilGeral_ clone = bal.clonar();
        assertEquals(4, clone.getMovimentoContabil().size());
        assertEquals(bal.xsi_schemaLocation.toString(), clone.xsi_schemaLocation.toString());
        MovimentoMensal_ caixa = bal.getMovimentoContabil().get(0);
        assertEquals("111110200", caixa.getCodigoContabil().getContaContabil());
        assertEquals(11001, caixa.getCodigoContabil().getEntidadeCtb());
        assertEquals("1000.00", caixa.getMovimentoContabil().getSaldoInicial());
        // Caixa 111110200 opens with January's 1000; February debits 250 + 40 = 290 and credits
        // 100, so it ends at 1000 + 290 − 100 = 1190 debit.
        assertEquals(290, caixa.getMovimentoContabil().getMovimentoDebitoDbl(), 0.001);
        assertEquals(100, caixa.getMovimentoContabil().getMovimentoCreditoDbl(), 0.001);
        assertEquals("1190.00 D", caixa.getMovimentoContabil().getSaldoFinal() + " " + caixa.getMovimentoContabil().getNatFinal());
        MovimentoMensal_ receita = bal.getMovimentoContabil().get(1);
        // Plan account 11002 takes the other side of the same entries: 1000 + 290 − 100 = 1190
        // credit.
        assertEquals("1190.00 C", receita.getMovimentoContabil().getSaldoFinal() + " " + receita.getMovimentoContabil().getNatFinal());
        // The export records one CONTABIL_TRIBUNAL_ARQUIVO row with its description and reference
        // month.
        assertEquals(1, acesso.nItens("CONTABIL_TRIBUNAL_ARQUIVO", "ID_ORGAO = '011000' and DESCRICAO = 'SYRIRIA - CONTA CONTABIL ISOL' and MES_REFERENCIA = 2"));
        FrmBalancetesExportados guardados = new FrmBalancetesExportados(acesso, null);
        // armazenar(0, true) on the first row must leave exactly one row of the órgão marked
        // ARMAZENADO = 'S'.
        guardados.armazenar(0, true);
        assertEquals(1, acesso.nItens("CONTABIL_TRIBUNAL_ARQUIVO", "ID_ORGAO = '011000' and ARMAZENADO = 'S'"));
        File copia = new File(pasta, "copia.txt");
        // salvar writes the first row's document to the given path, and its text must begin with
        // the XML root element.
        guardados.salvar(0, copia.getPath());
        assertTrue(new String(Files.readAllBytes(copia.toPath())).startsWith("<BalanceteContabilGeral xmlns="));
    }

    @Test
    public void contasCorrentesDomicilioBancarioEBancoInvalido() throws Exception {
        DlgExportarSyriria dlg = new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso));
        dlg.executar(2, pasta.getPath(), false);
        DetalheMovimentoMensal_ det = (DetalheMovimentoMensal_) ler(pasta.listFiles()[0], false);
        assertEquals("BALANCETE-ISOLADO-CONTA-CORRENTE", det.getDescritor().TipoDocumento);
        // Two current accounts are expected: bank account 11001's domicílio bancário and the
        // revenue forecast. The test accepts either order and picks the index by type.
        assertEquals(2, det.getContasCorrentes().size());
        ContaCorrente cc = det.getContasCorrentes().get(det.getContasCorrentes().get(0) instanceof DomicilioBancario_ ? 0 : 1);
        assertTrue(cc instanceof DomicilioBancario_);
        assertEquals("31 001 1234-5 12345-6", cc.getContaCorrente());
        assertEquals("1000.00", cc.getMovimentoContabil().getSaldoInicial());
        // 1000 + 250 − 100 = 1150 for bank account 11001; the 40 of account 11002 is not part of
        // it.
        assertEquals("1150.00", cc.getMovimentoContabil().getSaldoFinal());
        ContaCorrente previsao = det.getContasCorrentes().get(det.getContasCorrentes().indexOf(cc) == 0 ? 1 : 0);
        assertTrue(previsao instanceof PrevisaoReceitaOrcamentaria_);
        assertEquals("521110000 11001 23 11120200 01  1", previsao.getIdCorrente());
        // Only January's 5000 counts; entry 11006, with receita 99999999, is logged as invalid
        // instead of adding its 300.
        assertEquals("5000.00 D", previsao.getMovimentoContabil().getSaldoFinal() + " " + previsao.getMovimentoContabil().getNatFinal());
        Solucao bancoInvalido = null;
        boolean receitaInvalida = false;
        // Column 2 holds the message and column 1 the Solucao. The loop keeps the last "Banco com
        // problema" row and notes whether entry 11006 was reported.
        for (int r = 0; r < dlg.getLog().getRowCount(); r++) {
            if (String.valueOf(dlg.getLog().getValueAt(r, 2)).startsWith("Banco com problema")) {
                bancoInvalido = (Solucao) dlg.getLog().getValueAt(r, 1);
            }
            receitaInvalida |= String.valueOf(dlg.getLog().getValueAt(r, 2)).startsWith("Receita inválida. id:11006");
        }
        assertTrue(receitaInvalida);
        corrigirBanco(bancoInvalido);
        // The code typed into the correction grid must now be in CONTABIL_BANCO, read through a
        // new transaction.
        assertEquals("237", acesso.getPrimeiroValorStr(acesso.novaTransacao(), "select COD_BANCO from CONTABIL_BANCO where ID_BANCO = 11002"));
        // Exactly one CONTABIL_TRIBUNAL_ARQUIVO row must exist for the current-account export.
        Vector<Object[]> doc = acesso.getVector("select COMPACTADO, MES_REFERENCIA from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = '011000' "
                + "and DESCRICAO = 'SYRIRIA - CONTA CORRENTE ISOL'");
        assertEquals(1, doc.size());
    }

    /** Alteração de dotação de mês anterior com classificação inválida: vai ao log e o balancete sai. */
    @Test
    public void contasCorrentesValidaAlteracaoDeDotacaoDeMesAnterior() throws Exception {
        // Adds a January 'SUP' entry of 70 that debits new plan account 11005; the February export
        // must log the classification message and still write one file.
        acesso.executarSQLbd("insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11005, '522120100', 'D', 2016, 6)");
        acesso.executarSQLbd(lancto(11008, 1, 11005, 11002, 70, 0, "SUP"));
        assertTrue(exportaComLinhaNoLog(1, "Classificação da despesa inválida"));
    }

    /** Vencimento de empenho cuja conta credora não tem natureza: a exportação acusa a falha. */
    @Test
    public void contasCorrentesVencimentoSemNaturezaNoCreditoFalha() throws Exception {
        // Plan account 11007 has no NATUREZA. An empenho with a due date gets a February 'EMO'
        // entry of 80 crediting it, so the export must write no file and log a failure.
        acesso.executarSQLbd("insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11006, '631300000', 'D', 2016, 6)");
        acesso.executarSQLbd("insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, ID_EXERCICIO, NIVEL) values (11007, '632100000', 2016, 6)");
        acesso.executarSQLbd("insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, TIPO_EMPENHO, VENCIMENTO) "
                + "values (11001, 4, 2016, '011000', 'O', '2016-02-20')");
        acesso.executarSQLbd(lancto(11009, 2, 11006, 11007, 80, 0, "EMO"));
        acesso.executarSQLbd("update CONTABIL_DIARIO set ID_REGEMPENHO = 11001 where ID_DIARIO = 11009");
        assertTrue(exportaComLinhaNoLog(0, "Falha ao exportar"));
    }

    /** Exports February's current accounts; checks how many files were written and says whether a log line starts with the text. */
    private boolean exportaComLinhaNoLog(int arquivos, String inicio) throws Exception {
        // Unlike the EmissaoEmpenhoTest helper, this one takes the expected file count and matches
        // log messages by prefix.
        DlgExportarSyriria dlg = new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso));
        dlg.executar(2, pasta.getPath(), false);
        assertEquals(arquivos, pasta.listFiles().length);
        boolean achou = false;
        for (int r = 0; r < dlg.getLog().getRowCount(); r++) {
            achou |= String.valueOf(dlg.getLog().getValueAt(r, 2)).startsWith(inicio);
        }
        return achou;
    }

    /** Corrige o código do banco na grade que a solução abre e salva. */
    private static void corrigirBanco(Solucao solucao) throws Exception {
        // Runs the log row's correction, then polls every 100 ms, for about 10 seconds, for the
        // dialog titled "Bancos com código inválido"; the test fails if it never shows.
        solucao.getAction().actionPerformed(null);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing() && "Bancos com código inválido".equals(((javax.swing.JDialog) w).getTitle())) {
                    final javax.swing.JDialog d = (javax.swing.JDialog) w;
                    // Table and button are used on the event thread. The grid is the view of the
                    // scroll pane that is the content pane's first component, and the button is
                    // the first one in the panel that is its second.
                    javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            javax.swing.JTable t = (javax.swing.JTable) ((javax.swing.JScrollPane) d.getContentPane().getComponent(0)).getViewport().getView();
                            // Row 0 must be the bank inserted with code '0'; column 2 gets the new
                            // code before the button is clicked.
                            assertEquals("BANCO SEM CODIGO", t.getValueAt(0, 1));
                            t.setValueAt("237", 0, 2);
                            ((javax.swing.JButton) ((javax.swing.JPanel) d.getContentPane().getComponent(1)).getComponent(0)).doClick();
                        }
                    });
                    return;
                }
            }
        }
        org.junit.Assert.fail("A correção dos bancos não abriu.");
    }

    /**
     * Writes both the accounting and the current-account files of one month into destino.
     */
    private void exportarMes(File destino, int mes) {
        new DlgExportarSyriria(null, acesso, new ExportarContasContabeis(acesso)).executar(mes, destino.getPath(), false);
        new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso)).executar(mes, destino.getPath(), false);
    }

    @Test
    public void acumulaBalancetesEAcusaSaldoInicialDiferente() throws Exception {
        // January's files are copied into mes1 before February's are added to pasta.
        exportarMes(pasta, 1);
        File mes1 = Files.createTempDirectory("p11").toFile();
        for (File f : pasta.listFiles()) {
            Files.copy(f.toPath(), new File(mes1, f.getName()).toPath());
        }
        exportarMes(pasta, 2);
        // With January and February in pasta, acumular reports 4 accounting and 2 current accounts
        // and writes cont_02_acum.xml there, whose first account ends at 1190 as in February's own
        // file.
        String resumo = syriria.acerto.AcumularBalancetes.acumular(pasta.getPath(), 6291, 2);
        assertEquals("Balancetes acumulados até o mês 2: 4 conta(s) contábil(eis) e 2 conta(s) corrente(s).", resumo);
        BalanceteContabilGeral_ acumulado = (BalanceteContabilGeral_) ler(new File(pasta, "cont_02_acum.xml"), true);
        assertEquals("1190.00", acumulado.getMovimentoContabil().get(0).getMovimentoContabil().getSaldoFinal());

        // A 7 debit added to January makes a new February export open at 1007, while the January
        // files in mes1 still end at 1000.
        Banco.executar(lancto(11007, 1, 11001, 11002, 7, 11001, "REO"));
        Global.Orgao.id = "011000";
        Global.exercicio = 2016;
        exportarMes(mes1, 2);
        // acumular must throw IllegalArgumentException naming the account whose opening balance
        // breaks the chain.
        try {
            syriria.acerto.AcumularBalancetes.acumular(mes1.getPath(), 6291, 2);
            org.junit.Assert.fail();
        } catch (IllegalArgumentException ex) {
            assertEquals("A conta contábil '11001 111110200' do mês 2 possui saldo inicial diferente do saldo final do mês anterior.", ex.getMessage());
        }

        // Mês 1 sem movimento: os arquivos do mês saem sem contas e sem itens de conta corrente.
        Banco.executar("update CONTABIL_DIARIO set MES = 2, DATA = '2016-02-10' where ID_DIARIO between 11001 and 11099 and MES = 1");
        Global.Orgao.id = "011000";
        Global.exercicio = 2016;
        // With every January entry (11001, 11005, 11007) moved to February, January exports
        // without movement and the summary must still count 4 and 2.
        File quieto = Files.createTempDirectory("p11").toFile();
        exportarMes(quieto, 1);
        exportarMes(quieto, 2);
        assertEquals("Balancetes acumulados até o mês 2: 4 conta(s) contábil(eis) e 2 conta(s) corrente(s).",
                syriria.acerto.AcumularBalancetes.acumular(quieto.getPath(), 6291, 2));
    }
}
