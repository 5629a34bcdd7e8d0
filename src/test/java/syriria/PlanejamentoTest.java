/*
 * Tests the planning exports over a fixture PPA (id 11001) for órgão 011000. preparar rebuilds the
 * fixture rows and points Global at that órgão and exercise 2014. Each test then runs
 * DlgExportarSyriria with an export variant into a fresh temporary folder and checks the XML files
 * through peca, which finds a file by the name pattern the exporter is expected to produce. The
 * tests share the database, so each relies on preparar deleting and re-inserting the same keys
 * first.
 */
package syriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import contabil.Global;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import teste.Banco;
import teste.Dialogos;

/**
 * Peças de planejamento: LDO, PPA e cadastro unificado sobre um PPA 2014-2017 de dois programas.
 */
public class PlanejamentoTest {

    /**
     * Shared connection from Banco; the export dialogs and the row count check both use it.
     */
    private Acesso acesso;
    /**
     * Fresh temporary folder per test, so the file counts and name lookups only see this test's
     * output.
     */
    private File pasta;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        // Starts the dialog watcher and clears its messages, so the second test's message check
        // only sees this test's dialogs.
        Dialogos.iniciar();
        Conferencia.confirmarTodas();
        // Deletes the fixture's rows by key and then re-inserts them, so leftovers from an earlier
        // or failed run never duplicate keys or change the expected totals.
        Banco.executar("delete from CONTABIL_TRIBUNAL_ARQUIVO where ID_ORGAO = '011000'",
                "delete from PPA where ID_PPA = 11001", "delete from PPA_DEMONSTRATIVO where ID_PPA = 11001",
                "delete from PPA_PROGRAMA where ID_PPA = 11001", "delete from PPA_META where ID_PPA = 11001",
                "delete from PPA_ACAO where ID_PPA = 11001", "delete from PPA_PROJETO where ID_PPA = 11001",
                "delete from PPA_INDICADOR where ID_PPA = 11001", "delete from PPA_UNIDADE where ID_PPA = 11001",
                "delete from CONTABIL_FUNCAO where ID_REGFUNCAO in (11000, 11001)",
                "delete from CONTABIL_DECRETO where ID_ORGAO = '011000'", "delete from CONTABIL_LEI where ID_LEI = '00112013'",
                "delete from CONTABIL_ORGAO where ID_ORGAO = '011000'",
                "insert into CONTABIL_ORGAO (ID_ORGAO, NOME, ID_TRIBUNAL, ID_SIAFI) values ('011000', 'CAMARA 11', 11001, '6291')",
                "insert into PPA (ID_PPA, ANO1, ANO2, ANO3, ANO4, NUMERO_LEGISLACAO, TIPO_LEGISLACAO, DATA_PUBLICACAO, DATA_VIGENCIA) "
                + "values (11001, 2014, 2015, 2016, 2017, '123/2013', '1', '2013-11-10', '2014-01-01')",
                "insert into PPA_DEMONSTRATIVO (ID_PPA, EXERCICIO, TIPO, DESCRICAO, VALOR1) values (11001, 2014, 'D01', 'DESPESA TOTAL', 12500000)",
                "insert into PPA_DEMONSTRATIVO (ID_PPA, EXERCICIO, TIPO, DESCRICAO, VALOR1) values (11001, 2014, 'D01', 'RECEITA TOTAL', 12600000)",
                "insert into CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME) values (11000, '04', 'ADMINISTRACAO')",
                "insert into CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, ID_PARENTE, NOME) values (11001, '122', 11000, 'ADMINISTRACAO GERAL')",
                "insert into PPA_PROGRAMA (ID_PPA, ID_PROGRAMA, ID_REGFUNCAO, NOME, CLASSIFICACAO, PRIORIZADO) values (11001, '1101', 11001, 'Gestao Legislativa', '1', 'S')",
                "insert into PPA_PROGRAMA (ID_PPA, ID_PROGRAMA, ID_REGFUNCAO, NOME, CLASSIFICACAO, PRIORIZADO) values (11001, '1102', 11001, 'Apoio', '1', 'N')",
                "insert into PPA_UNIDADE (ID_PPA, ID_UNIDADE, ID_ORGAO, ID_TRIBUNAL) values (11001, '11.01', '011000', 111)",
                "insert into PPA_UNIDADE (ID_PPA, ID_UNIDADE, ID_PARENTE, ID_ORGAO, ID_TRIBUNAL) values (11001, '11.01.01', '11.01', '011000', 1111)",
                "insert into PPA_META (ID_PPA, ID_META, ID_PROGRAMA, ID_REGFUNCAO, ID_UNIDADE, JUSTIFICA, OBJETIVO) "
                + "values (11001, '11001', '1101', 11001, '11.01.01', 'Manter o legislativo', 'Legislar')",
                "insert into PPA_PROJETO (ID_PPA, ID_PROJETO, ID_ORGAO, NOME) values (11001, '2.001', '011000', 'Manutencao da camara')",
                "insert into PPA_ACAO (ID_PPA, ID_ACAO, ID_META, ID_PROJETO, ID_ORGAO, ID_UNIDADE, ID_INDICADOR_PAI, META_ANO1, META_ANO2, META_ANO3, META_ANO4) "
                + "values (11001, '11001', '11001', '2.001', '011000', '11.01.01', '11001', 1000, 1100, 0, 0)",
                "insert into PPA_INDICADOR (ID_PPA, ID_INDICADOR, ID_PROJETO, ID_ORGAO, NOME, UND_MEDIDA, META_ANO1, META_ANO2, PREV_ANO1, PREV_ANO2, QUADRIMESTRE) "
                + "values (11001, '11001', '2.001', '011000', 'Sessoes realizadas', 'UN', '10', '12', '10', '12', 0)",
                "insert into CONTABIL_LEI (ID_LEI, ID_ORGAO, ID_EXERCICIO, DATA, DT_PUBLICACAO, DT_VIGENCIA) values ('00112013', '011000', 2014, '2013-12-01', '2013-12-02', '2014-01-01')",
                "insert into CONTABIL_DECRETO (ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, DATA) "
                + "values ('1', 2014, '011000', 1, 1, '00112013', '2014-02-10')");
        // Global.Orgao.id and Global.exercicio must match the fixture, since the expected file
        // name contains ano2014.
        Global.Orgao.id = "011000";
        Global.exercicio = 2014;
        pasta = Files.createTempDirectory("p11").toFile();
    }

    private static String ler(File f) throws Exception {
        // ISO-8859-1 maps every byte to one character, so decoding never fails. The "Legislação"
        // assertion therefore only passes if the accented letters were written as single Latin-1
        // bytes.
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    /** O arquivo da peça ("ldo", "ppa", "loa" ou "cadastroplanejamento") gerado na pasta. */
    private String peca(String nome) throws Exception {
        for (File f : pasta.listFiles()) {
            // The pattern takes 6291 from the órgão's ID_SIAFI, 11001 from its ID_TRIBUNAL and
            // 2014 from the exercise. It then expects a one-digit month, the piece name, twelve
            // digits and a word suffix.
            if (f.getName().matches("6291_11001_ano2014_mes0\\d_" + nome + "_\\d{12}_\\w+\\.xml")) {
                return ler(f);
            }
        }
        // A missing piece fails with the folder listing, which shows what the exporter wrote
        // instead.
        throw new AssertionError(nome + " não gerado: " + java.util.Arrays.toString(pasta.list()));
    }

    @Test
    public void pecasIniciaisECadastroUnificado() throws Exception {
        new DlgExportarSyriria(null, acesso, new ExportarPecasPlanejamentoInicialGeral(acesso)).executar(1, pasta.getPath(), false);
        // The general initial export is expected to write exactly the four pieces ldo, ppa, loa
        // and cadastroplanejamento.
        assertEquals(4, pasta.list().length);
        String xml = peca("ldo");
        assertTrue(xml, xml.contains("<gen:TipoDocumento>PLAN-LDO-INICIAL</gen:TipoDocumento>"));
        assertTrue(xml, xml.contains("<Legislacao Tipo=\"1\">"));
        assertTrue(xml, xml.contains("<MetasDespesasAnuais>12500000.00</MetasDespesasAnuais>"));
        // (?s) lets .* cross line breaks. Only program 1101 has PRIORIZADO 'S', so the list must
        // hold 1101 alone and not 1102.
        assertTrue(xml, xml.matches("(?s).*<ListaProgramasPriorizados>\\s*<CodigoPrograma>1101</CodigoPrograma>\\s*</ListaProgramasPriorizados>.*"));
        assertTrue(xml, xml.indexOf("<MetasFiscais>") < xml.indexOf("<ListaProgramasPriorizados>"));
        xml = peca("ppa");
        // The fixture's only action has META_ANO1 1000 and META_ANO2 1100, which add up to the
        // asserted 2100.00.
        assertTrue(xml, xml.contains("<CustoAnualPrograma>2100.00</CustoAnualPrograma>"));
        xml = peca("loa");
        assertTrue(xml, xml.contains("<gen:TipoDocumento>PLAN-LOA-INICIAL</gen:TipoDocumento>"));
        // Only program 1101 has a meta and an action, so one program is counted. 1000.00 is that
        // action's META_ANO1 for 2014.
        assertTrue(xml, xml.matches("(?s).*<SumarioLOA>\\s*<QuantidadeProgramas>1</QuantidadeProgramas>\\s*"
                + "<DespesaTotalProgramas>1000.00</DespesaTotalProgramas>\\s*<DespesaTotalAcoes>1000.00</DespesaTotalAcoes>.*"));
        assertTrue(xml, xml.contains("<ProgramaContinuadoAnual>"));
        // 10.00 is the indicator's META_ANO1 '10'.
        assertTrue(xml, xml.contains("<IndiceFuturo>10.00</IndiceFuturo>"));
        // Action code 2001 is project '2.001' without the dot.
        assertTrue(xml, xml.matches("(?s).*<AcaoDoProgramaLOA>\\s*<CodigoAcao>2001</CodigoAcao>.*<QuantidadeMetaFisica>10.00</QuantidadeMetaFisica>"
                + "\\s*<ValorCustoFinanceiro>1000.00</ValorCustoFinanceiro>.*"));
        xml = peca("cadastroplanejamento");
        assertTrue(xml, xml.contains("<gen:CicloOrcamento>3</gen:CicloOrcamento>"));
        // The law id '00112013' is expected as number 0011 over year 2013.
        assertTrue(xml, xml.contains("<aux:Numero>0011/2013</aux:Numero>"));
        assertTrue(xml, xml.contains("<aux:DataPublicacao>2013-12-02</aux:DataPublicacao>"));
        assertTrue(xml, xml.contains("<aux:DataVigencia>2014-01-01</aux:DataVigencia>"));
        assertTrue(xml, xml.contains("<Descricao>Legislação</Descricao>"));
        assertTrue(xml, xml.contains("<NumeroPrograma>1101</NumeroPrograma>"));
        assertTrue(xml, xml.contains("<gen:NumeroAcao>2001</gen:NumeroAcao>"));
        assertTrue(xml, xml.contains("<MetaAcao>Sessoes realizadas - ID: 11001</MetaAcao>"));
        assertEquals(1, acesso.nItens("CONTABIL_TRIBUNAL_ARQUIVO", "ID_ORGAO = '011000' and DESCRICAO = 'CADASTROS PLANEJAMENTO'"));

        // After the first export is stored, the folder is emptied and the export is run again.
        // This time the cadastro must no longer carry laws, programs or actions.
        new FrmBalancetesExportados(acesso, null).armazenar(0, true);
        for (File f : pasta.listFiles()) {
            f.delete();
        }
        new DlgExportarSyriria(null, acesso, new ExportarPecasPlanejamentoInicialGeral(acesso)).executar(1, pasta.getPath(), false);
        xml = peca("cadastroplanejamento");
        assertTrue(xml, !xml.contains("<LeisDecretos>") && !xml.contains("<Programa>") && !xml.contains("<Acao>"));
    }

    @Test
    public void pecasAtualizadasSoNosQuadrimestres() throws Exception {
        // Month 5 is refused with a message and must leave the folder empty. Month 4 is accepted.
        new DlgExportarSyriria(null, acesso, new ExportarPecasPlanejamentoAtualizadoGeral(acesso, false)).executar(5, pasta.getPath(), false);
        assertEquals(0, pasta.list().length);
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("O mês deve ser 4, 8 ou 12!"));
        new DlgExportarSyriria(null, acesso, new ExportarPecasPlanejamentoAtualizadoGeral(acesso, false)).executar(4, pasta.getPath(), false);
        String xml = peca("loa");
        assertTrue(xml, xml.contains("<gen:TipoDocumento>PLAN-LOA-ATUALIZADA</gen:TipoDocumento>"));
        assertTrue(xml, xml.contains("<gen:MesExercicio>4</gen:MesExercicio>"));
        // The Anexo 18 table is expected after the continued-program block.
        assertTrue(xml, xml.indexOf("<QuadroAnexo18>") > xml.indexOf("</ProgramaContinuadoAnual>"));
        for (File f : pasta.listFiles()) {
            f.delete();
        }
        // With the true flag and month 8, every piece must hold only the negative declaration and
        // no legislation.
        new DlgExportarSyriria(null, acesso, new ExportarPecasPlanejamentoAtualizadoGeral(acesso, true)).executar(8, pasta.getPath(), false);
        for (String peca : new String[]{"ldo", "ppa", "loa"}) {
            xml = peca(peca);
            assertTrue(xml, xml.contains("<DeclaracaoNegativa>Nenhum dado a declarar</DeclaracaoNegativa>") && !xml.contains("<Legislacao"));
        }
    }
}
