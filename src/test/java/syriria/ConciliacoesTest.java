/*
 * Exports the monthly bank-reconciliation XML for a test órgão 011200 and checks both its content
 * and the divergence query that compares it with the exported contas-correntes file. Before each
 * test, preparar rebuilds that órgão: it deletes its rows, then inserts a bank, three accounts,
 * movements, an adjustment, statement balances, plan accounts and one diary entry. It also points
 * Global at the órgão and exercise 2016 and creates an empty temporary folder. Every export writes
 * into that folder.
 */
package syriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import contabil.Global;
import contabil.consulta.ConsultaDivergenciaConciliacaoSyriria;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.Before;
import org.junit.Test;
import syriria.contasanuais.conciliacoes.ExportarConciliacoes;
import syriria.contascorrentes.ExportarContasCorrentes;
import teste.Banco;
import teste.Dialogos;

/**
 * Conciliações bancárias do mês e a consulta da divergência entre a conciliação e o balancete
 * de contas correntes.
 */
public class ConciliacoesTest {

    private Acesso acesso;
    private File pasta;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        Conferencia.confirmarTodas();
        // Dependent rows are deleted before the bank, plan, accounts and órgão they point to, so
        // the inserts that follow start from no leftovers of an earlier run.
        Banco.executar("delete from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = '011200'",
                "delete from CONTABIL_MOVIMENTO_BANCO where ID_ORGAO = '011200'", "delete from CONTABIL_SYRIRIA_CONCIL_AJUSTE where ID_ORGAO = '011200'",
                "delete from CONTABIL_CONCIL_AJUSTE_EXTRATO where ID_ORGAO = '011200'", "delete from CONTABIL_DIARIO where ID_ORGAO = '011200'",
                "delete from CONTABIL_CONTA where ID_ORGAO = '011200'", "delete from CONTABIL_BANCO where ID_BANCO = 11201",
                "delete from CONTABIL_PLANO_CONTA where ID_REGPLANO in (11201, 11202)", "delete from CONTABIL_ORGAO where ID_ORGAO = '011200'",
                "insert into CONTABIL_ORGAO (ID_ORGAO, NOME, ID_TRIBUNAL, ID_SIAFI) values ('011200', 'AUTARQUIA 11', 11201, '6291')",
                "insert into CONTABIL_BANCO (ID_BANCO, NOME, COD_BANCO) values (11201, 'BANCO 11', '1')",
                conta(11201, "1234", "5", "12345", "6"), conta(11202, "1234", "5", "22222", "2"), conta(11203, "1234", "5", "33333", "3"),
                movimento(11201, 11201, "D", 1000, "2016-01-10"), movimento(11202, 11201, "R", 200, "2016-02-05"),
                movimento(11203, 11203, "D", 300, "2016-01-15"),
                "insert into CONTABIL_SYRIRIA_CONCIL_AJUSTE (ID_CONCILIACAO, ID_CONTA, ID_ORGAO, ID_EXERCICIO, TIPO_AJUSTE, VALOR, DATA, HISTORICO) "
                + "values (11201, 11201, '011200', 2016, 0, 50, '2016-02-20', 'DEPOSITO NAO CREDITADO PELO BANCO')",
                "insert into CONTABIL_CONCIL_AJUSTE_EXTRATO (ID_CONTA, ID_ORGAO, ID_EXERCICIO, FEVEREIRO) values (11201, '011200', 2016, 750)",
                "insert into CONTABIL_CONCIL_AJUSTE_EXTRATO (ID_CONTA, ID_ORGAO, ID_EXERCICIO, FEVEREIRO) values (11203, '011200', 2016, 999)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11201, '111110200', 'D', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11202, '452120000', 'C', 2016, 6)",
                "insert into CONTABIL_DIARIO (ID_DIARIO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, MES, DATA, ID_DEVEDORA, ID_CREDORA, VALOR, ID_CONTA, "
                + "ID_ORGAO_CONTA, TIPO) values (11201, 11201, 2016, '011200', 1, '2016-01-10', 11201, 11202, 780, 11201, '011200', 'REO')");
        // The exporters get no órgão or year as arguments, so these globals select the data they
        // read.
        Global.Orgao.id = "011200";
        Global.exercicio = 2016;
        // Each test gets a new folder, so the files of one test never show up in another's
        // listFiles.
        pasta = Files.createTempDirectory("p11").toFile();
    }

    /**
     * Builds an active, non-caixa account of bank 11201 for the órgão; all three accounts use
     * agency 1234-5.
     */
    private static String conta(int id, String agencia, String dvAgencia, String numero, String dv) {
        return "insert into CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA, CAIXA, ATIVO) values ("
                + id + ", '011200', 11201, '" + agencia + "', '" + dvAgencia + "', '" + numero + "', '" + dv + "', 'N', 'S')";
    }

    /**
     * Builds a bank movement of exercise 2016 for the órgão; the especie and date are stored as
     * given.
     */
    private static String movimento(int id, int conta, String especie, double valor, String data) {
        return "insert into CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_CONTA, ID_ORGAO, ID_EXERCICIO, ESPECIE, VALOR, DATA) values (" + id + ", "
                + conta + ", '011200', 2016, '" + especie + "', " + valor + ", '" + data + "')";
    }

    @Test
    public void conciliacoesEDivergenciaComAContaCorrente() throws Exception {
        // This is the month 2 export. The folder was empty, so the only file listed is the
        // reconciliation.
        new DlgExportarSyriria(null, acesso, new ExportarConciliacoes(acesso, false)).executar(2, pasta.getPath(), false);
        File conciliacao = pasta.listFiles()[0];
        // The name must be conciliacao_ followed by a four-digit group and five two-digit groups.
        assertTrue(conciliacao.getName(), conciliacao.getName().matches("conciliacao_\\d{4}(_\\d\\d){5}\\.xml"));
        String xml = new String(Files.readAllBytes(conciliacao.toPath()), "ISO-8859-1");
        assertTrue(xml, xml.contains("<gen:TipoDocumento>Conciliações Bancárias Mensais</gen:TipoDocumento>"));
        assertTrue(xml, xml.contains("<gen:MesExercicio>2</gen:MesExercicio>"));
        // Splitting on the tag gives one piece more than the number of tags, so this asserts a
        // single account block.
        assertEquals(xml, 1, xml.split("<cb:Conciliacao>").length - 1);
        // The bank code '1' from the fixture is written zero-padded as 001.
        assertTrue(xml, xml.matches("(?s).*<gen:Banco>001</gen:Banco>\\s*<gen:Agencia>1234</gen:Agencia>\\s*<gen:DVAgencia>5</gen:DVAgencia>"
                + "\\s*<gen:ContaCorrente>12345</gen:ContaCorrente>.*"));
        // SaldoBanco is the February statement of 750. SaldoContabil 800 is the January D of 1.000
        // minus the February R of 200 on account 11201. The 50 difference is the adjustment
        // checked next.
        assertTrue(xml, xml.contains("<cb:SaldoBanco>750.00</cb:SaldoBanco>") && xml.contains("<cb:SaldoContabil>800.00</cb:SaldoContabil>"));
        assertTrue(xml, xml.matches("(?s).*<cb:ValoresCredContabNaoBanco>\\s*<cb:Historico>DEPOSITO NAO CREDITADO PELO BANCO</cb:Historico>"
                + "\\s*<cb:Data>2016-02-20</cb:Data>\\s*<cb:Valor>50.00</cb:Valor>.*"));

        // The contas-correntes file goes into the same folder. The loop finds it by name because
        // listFiles gives no fixed order.
        new DlgExportarSyriria(null, acesso, new ExportarContasCorrentes(acesso)).executar(2, pasta.getPath(), false);
        File correntes = null;
        for (File f : pasta.listFiles()) {
            correntes = f.getName().contains("contascorrentes") ? f : correntes;
        }
        ConsultaDivergenciaConciliacaoSyriria consulta = new ConsultaDivergenciaConciliacaoSyriria(acesso, "Divergência");
        campo(consulta, "txtCaminhoCorrente", JTextField.class).setText(correntes.getPath());
        campo(consulta, "txtCaminhoConciliacao", JTextField.class).setText(conciliacao.getPath());
        // verificar is private, so the test calls it through reflection.
        Method verificar = ConsultaDivergenciaConciliacaoSyriria.class.getDeclaredMethod("verificar");
        verificar.setAccessible(true);
        verificar.invoke(consulta);
        JTable tabela = campo(consulta, "jTable1", JTable.class);
        // The table is filled later, so the loop polls up to 100 times at 100 ms, about 10 s,
        // before the checks run.
        for (int i = 0; i < 100 && tabela.getModel().getRowCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, tabela.getModel().getRowCount());
        assertEquals("111110200", tabela.getModel().getValueAt(0, 0));
        // The account label joins bank 001, agency 1234-5 and account 12345-6, with a leading
        // space.
        assertEquals(" 001 1234-5 12345-6", tabela.getModel().getValueAt(0, 1));
        // The row compares 800 from the reconciliation with 780 from the diary entry on plan
        // account 111110200, a difference of 20.
        assertEquals(800.0, (Double) tabela.getModel().getValueAt(0, 3), 0.001);
        assertEquals(780.0, (Double) tabela.getModel().getValueAt(0, 4), 0.001);
        assertEquals(20.0, (Double) tabela.getModel().getValueAt(0, 5), 0.001);
    }

    @Test
    public void semContaParaEnviarGeraDeclaracaoNegativa() throws Exception {
        // With the February statement changed to 1, no account is sent, and the export writes a
        // negative declaration instead of any Conciliacao block.
        acesso.executarSQL("update CONTABIL_CONCIL_AJUSTE_EXTRATO set FEVEREIRO = 1 where ID_CONTA = 11201 and ID_ORGAO = '011200'");
        new DlgExportarSyriria(null, acesso, new ExportarConciliacoes(acesso, false)).executar(2, pasta.getPath(), false);
        String xml = new String(Files.readAllBytes(pasta.listFiles()[0].toPath()), "ISO-8859-1");
        assertFalse(xml, xml.contains("<cb:Conciliacao>"));
        assertTrue(xml, xml.contains("<cb:DeclaracaoNegativa>Nenhum dado a declarar</cb:DeclaracaoNegativa>"));
    }

    /**
     * Reads a private field through reflection and casts it to the requested type;
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    private static <T> T campo(Object o, String nome, Class<T> tipo) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return tipo.cast(f.get(o));
    }
}
