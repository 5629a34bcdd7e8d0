/*
 * Tests the dialog that exports the annual accounts declaration as an XBRL file. Before each test,
 * organ 020000 gets a known IBGE code. Organ 011100 is seeded for 2016 with two functions, three
 * plan accounts, two opening diary entries and an explanatory note, and Global is pointed at that
 * organ and year. A compressed XStream document of December current-account balances is then
 * stored in CONTABIL_TRIBUNAL_ARQUIVO. The tests set the dialog's private fields by reflection,
 * invoke its private exportar, and poll threadExportar until it becomes null before reading the
 * output and the messages captured by Dialogos. After each test the saved IBGE code is written
 * back.
 */
package dallelix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import contabil.Global;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import javax.swing.JTextField;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import syriria.FrmBalancetesExportados;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.DotacaoUtilizada_;
import syriria.contascorrentes.xml.EmissaoEmpenho_;
import syriria.contascorrentes.xml.LiquidacaoEmpenho_;
import syriria.contascorrentes.xml.PagamentoEmpenho_;
import syriria.contascorrentes.xml.PrevisaoReceitaOrcamentaria_;
import syriria.ppl.xml.MovimentoContabil_;
import teste.Banco;
import teste.Dialogos;

/**
 * Declaração de contas anuais: balanço patrimonial do diário e execução orçamentária e restos a
 * pagar a partir do balancete de contas correntes de dezembro guardado.
 */
public class DlgDallelixTest {

    private Acesso acesso;
    /**
     * Original IBGE code of organ 020000, read before it is overwritten. A null value is restored
     * as SQL null.
     */
    private String ibge;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        ibge = acesso.getPrimeiroValorStr(acesso.novaTransacao(), "select ID_IBGE from CONTABIL_ORGAO where ID_ORGAO = '020000'");
        Banco.executar("update CONTABIL_ORGAO set ID_IBGE = '3506003' where ID_ORGAO = '020000'",
                "delete from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = '011100'",
                "delete from CONTABIL_DIARIO where ID_DIARIO between 11100 and 11199",
                "delete from CONTABIL_PLANO_CONTA where ID_REGPLANO between 11100 and 11199",
                "delete from CONTABIL_NOTA_EXPLICATIVA where ID_ORGAO = '011100'",
                "delete from CONTABIL_FUNCAO where ID_REGFUNCAO in (11101, 11102)",
                "insert into CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME) values (11101, '01', 'LEGISLATIVA')",
                "insert into CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, ID_PARENTE, NOME) values (11102, '031', 11101, 'ACAO LEGISLATIVA')",
                "delete from CONTABIL_ORGAO where ID_ORGAO = '011100'",
                "insert into CONTABIL_ORGAO (ID_ORGAO, NOME, ID_TRIBUNAL, ID_SIAFI) values ('011100', 'CAMARA 11', 11001, '6291')",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11101, '111110200', 'D', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11102, '213110100', 'C', 2016, 6)",
                "insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA, ID_EXERCICIO, NIVEL) values (11103, '241100000', 'C', 2016, 6)",
                "insert into CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, MES, ID_DEVEDORA, ID_CREDORA, VALOR, TIPO) values (11101, 2016, '011100', 3, 11101, 11102, 1000, 'ABE')",
                "insert into CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, MES, ID_DEVEDORA, ID_CREDORA, VALOR, TIPO) values (11102, 2016, '011100', 3, 11102, 11103, 20000, 'ABE')",
                "insert into CONTABIL_NOTA_EXPLICATIVA (ID_ORGAO, ID_EXERCICIO, ID_NOTA, TEXTO) values ('011100', 2016, 1, 'Saldos conferidos com os extratos.')");
        // Global organ and exercise are shared static fields; they point at the seeded organ and
        // year and are not reset after the test.
        Global.Orgao.id = "011100";
        Global.exercicio = 2016;
        guardarContasCorrentesDeDezembro();
    }

    @After
    public void restaurar() throws Exception {
        Banco.executar("update CONTABIL_ORGAO set ID_IBGE = " + (ibge == null ? "null" : "'" + ibge + "'") + " where ID_ORGAO = '020000'");
    }

    /**
     * Sets the account and fixes the movement with the given balance in the fourth position and
     * zero in the others. It returns the same object with its own type so the caller can set
     * type-specific fields.
     */
    private static <T extends ContaCorrente> T item(T cc, String conta, double saldo) {
        cc.setContaContabil(conta);
        MovimentoContabil_.fixarMovimentoContabil(cc.getMovimentoContabil(), 0, 0, 0, saldo, false);
        return cc;
    }

    private void guardarContasCorrentesDeDezembro() throws Exception {
        // All six balances go into one detail for 2016 with type "A".
        DetalheMovimentoMensal_ det = new DetalheMovimentoMensal_(2016, "A");
        PrevisaoReceitaOrcamentaria_ previsao = item(new PrevisaoReceitaOrcamentaria_(), "521110000", 5000);
        previsao.setClassificacaoEconomicaReceita("11120200");
        PrevisaoReceitaOrcamentaria_ realizada = item(new PrevisaoReceitaOrcamentaria_(), "621200000", 4200);
        realizada.setClassificacaoEconomicaReceita("11120200");
        // Commitment 5/2016 of 3000 uses function 01 and subfunction 031, which match the two
        // seeded function rows; the output is expected to carry the SB01031Member dimension.
        EmissaoEmpenho_ empenho = item(new EmissaoEmpenho_(), "522910100", 3000);
        empenho.setClassificacaoDespesa("31901100");
        empenho.setFuncao("01");
        empenho.setSubFuncao("031");
        empenho.getNumeroEmpenho().setNumero(5);
        empenho.getNumeroEmpenho().setAno(2016);
        // Liquidation of 2000 refers to the same commitment number and year as the one above.
        LiquidacaoEmpenho_ liquidacao = item(new LiquidacaoEmpenho_(), "622910300", 2000);
        liquidacao.getNumeroEmpenho().setNumero(5);
        liquidacao.getNumeroEmpenho().setAno(2016);
        // Paid dotation of 1500 for the same function and subfunction.
        DotacaoUtilizada_ paga = item(new DotacaoUtilizada_(), "622130400", 1500);
        paga.setFuncao("01");
        paga.setSubFuncao("031");
        // The classification is written straight into the private ClassificacaoDespesa field
        // through reflection.
        Field f = DotacaoUtilizada_.class.getDeclaredField("ClassificacaoDespesa");
        f.setAccessible(true);
        f.set(paga, "31901100");
        // Payment of 100 on commitment 3/2015, an earlier year; the test expects it as
        // TotalRestosAPagar.
        PagamentoEmpenho_ resto = item(new PagamentoEmpenho_(), "631400000", 100);
        resto.getNumeroEmpenho().setNumero(3);
        resto.getNumeroEmpenho().setAno(2015);
        for (ContaCorrente cc : new ContaCorrente[]{previsao, realizada, empenho, liquidacao, paga, resto}) {
            det.getContasCorrentes().add(cc);
        }
        // The XStream is configured by prepararXStream with the same type and year as the detail
        // before it serialises it.
        XStream x = new XStream();
        ExportarContasCorrentes.prepararXStream(x, "A", 2016);
        // The row is stored for organ 011100, exercise 2016 and month 12 under the export's own
        // description constant. COMPACTADO is 'S' because the bytes pass through compactar.
        PreparedStatement ps = acesso.novaTransacao().prepareStatement("insert into CONTABIL_TRIBUNAL_ARQUIVO (HORARIO, DESCRICAO, DOCUMENTO, ID_ORGAO, "
                + "ID_EXERCICIO, MES_REFERENCIA, COMPACTADO) values (current_timestamp, ?, ?, '011100', 2016, 12, 'S')");
        ps.setString(1, ExportarContasCorrentes.DESCRICAO_ARQUIVO);
        ps.setBytes(2, FrmBalancetesExportados.compactar(x.toXML(det).getBytes()));
        ps.executeUpdate();
        // The insert runs on a new transaction, so it is committed and the connection closed
        // before the dialog reads the table.
        ps.getConnection().commit();
        ps.getConnection().close();
    }

    @Test
    public void declaracaoDeContasAnuais() throws Exception {
        File pasta = Files.createTempDirectory("dca").toFile();
        final DlgDallelix dlg = new DlgDallelix(null, acesso);
        Field caminho = DlgDallelix.class.getDeclaredField("txtCaminho");
        caminho.setAccessible(true);
        ((JTextField) caminho.get(dlg)).setText(pasta.getPath());
        Field item = DlgDallelix.class.getDeclaredField("txtItem");
        item.setAccessible(true);
        ((javax.swing.JComboBox) item.get(dlg)).setSelectedIndex(0);
        Method exportar = DlgDallelix.class.getDeclaredMethod("exportar");
        exportar.setAccessible(true);
        exportar.invoke(dlg);
        Field thread = DlgDallelix.class.getDeclaredField("threadExportar");
        thread.setAccessible(true);
        // Waits at most 300 × 100 ms = 30 seconds, and stops early once the export thread field is
        // cleared.
        for (int i = 0; i < 300 && thread.get(dlg) != null; i++) {
            Thread.sleep(100);
        }
        // The output file name is built from the exercise, 2016, inside the chosen folder.
        String xml = new String(Files.readAllBytes(new File(pasta, "DCA2016.xml").toPath()), "UTF-8");
        // The identifier carries the IBGE code set on organ 020000, not a code of the seeded organ
        // 011100.
        assertTrue(xml, xml.contains("<xbrli:identifier scheme=\"http://www.ibge.gov.br\">3506003</xbrli:identifier>"));
        // 1000.00 matches diary 11101, which debits account 111110200. The next two values match
        // the 20000 of diary 11102, which credits account 241100000.
        assertTrue(xml, xml.contains("<dallelix-cor:P1.0.0.0.0.00.00 contextRef=\"C0001\" unitRef=\"BRL\" decimals=\"2\">1000.00</dallelix-cor:P1.0.0.0.0.00.00>"));
        assertTrue(xml, xml.contains("<dallelix-cor:P2.4.1.0.0.00.00 contextRef=\"C0001\" unitRef=\"BRL\" decimals=\"2\">20000.00</dallelix-cor:P2.4.1.0.0.00.00>"));
        assertTrue(xml, xml.contains("<dallelix-cor:P2.4.1.1.0.00.00 contextRef=\"C0001\" unitRef=\"BRL\" decimals=\"2\">20000.00</dallelix-cor:P2.4.1.1.0.00.00>"));
        assertTrue(xml, xml.contains("<dallelix-cor:RO1.1.1.2.00.00 contextRef=\"C0003\" unitRef=\"BRL\" decimals=\"2\">5000.00</dallelix-cor:RO1.1.1.2.00.00>"));
        assertTrue(xml, xml.contains("<dallelix-cor:TotalReceitas contextRef=\"C0004\" unitRef=\"BRL\" decimals=\"2\">4200.00</dallelix-cor:TotalReceitas>"));
        assertTrue(xml, xml.contains("<dallelix-cor:DO3.1.00.00.00.00 contextRef=\"C0005\" unitRef=\"BRL\" decimals=\"2\">3000.00</dallelix-cor:DO3.1.00.00.00.00>"));
        assertTrue(xml, xml.contains("<dallelix-cor:DO3.1.00.00.00.00 contextRef=\"C0008\" unitRef=\"BRL\" decimals=\"2\">1000.00</dallelix-cor:DO3.1.00.00.00.00>"));
        assertTrue(xml, xml.contains("<dallelix-cor:TotalRestosAPagar contextRef=\"C0010\" unitRef=\"BRL\" decimals=\"2\">100.00</dallelix-cor:TotalRestosAPagar>"));
        assertTrue(xml, xml.contains(">Saldos conferidos com os extratos.</dallelix-cor:NotasExplicativas>"));
        assertTrue(xml, xml.contains("<xbrldi:explicitMember dimension=\"dallelix-dim:FuncaoAxis\">dallelix-dim:SB01031Member</xbrldi:explicitMember>"));
        // Both a completion message and the print question are expected, and no captured message
        // may start with "Falha".
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Exportação Concluída!"));
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Deseja imprimir o relatório?"));
        for (String m : Dialogos.mensagens()) {
            assertTrue(m, !m.startsWith("Falha"));
        }
    }

    /** Sem item escolhido, ou com o código IBGE vazio, a exportação avisa em vez de quebrar. */
    @Test
    public void semItemOuSemCodigoIBGEAvisa() throws Exception {
        File pasta = Files.createTempDirectory("dca").toFile();
        DlgDallelix dlg = new DlgDallelix(null, acesso);
        Field caminho = DlgDallelix.class.getDeclaredField("txtCaminho");
        caminho.setAccessible(true);
        ((JTextField) caminho.get(dlg)).setText(pasta.getPath());
        Method exportar = DlgDallelix.class.getDeclaredMethod("exportar");
        exportar.setAccessible(true);
        Field thread = DlgDallelix.class.getDeclaredField("threadExportar");
        thread.setAccessible(true);
        // No item is selected yet, so this first call is expected to end with the selection
        // warning.
        exportar.invoke(dlg);
        for (int i = 0; i < 300 && thread.get(dlg) != null; i++) {
            Thread.sleep(100);
        }
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Selecione o item para exportação!"));

        // Clears the IBGE code directly; the @After method writes the saved value back.
        acesso.executarSQL("update CONTABIL_ORGAO set ID_IBGE = null where ID_ORGAO = '020000'");
        Field item = DlgDallelix.class.getDeclaredField("txtItem");
        item.setAccessible(true);
        ((javax.swing.JComboBox) item.get(dlg)).setSelectedIndex(0);
        exportar.invoke(dlg);
        for (int i = 0; i < 300 && thread.get(dlg) != null; i++) {
            Thread.sleep(100);
        }
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Preencha o código do DALLELIX da prefeitura!"));
        // Neither refused export may leave any file in the folder.
        assertEquals(0, pasta.listFiles().length);
    }
}
