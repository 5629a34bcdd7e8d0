/*
 * Exports the annual precatórios map and the concession-contracts file for órgão 011000 through
 * DlgExportarSyriria, then checks both the written XML and the dialog's log. Before each test,
 * preparar clears the órgão's precatórios, contracts and suppliers, recreates the órgão and makes
 * a temporary file. Each test inserts its own rows and calls exportar, which sets the global órgão
 * and exercício and writes into that one file. The test then matches text in the file and in
 * log().
 */
package syriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import contabil.Global;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import syriria.contasanuais.contratosconcessao.ExportarContratosConcessao;
import syriria.contasanuais.precatorios.ExportarPrecatorios;
import teste.Banco;
import teste.Dialogos;

/**
 * Contas anuais: mapa de precatórios e contratos de concessão do exercício anterior.
 */
public class ContasAnuaisTest {

    private Acesso acesso;
    private File arquivo;
    /**
     * Kept from the last exportar call so log() can read its table.
     */
    private DlgExportarSyriria dlg;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        Conferencia.confirmarTodas();
        // Rows that reference órgão 011000 are deleted before the órgão itself, which is then
        // inserted again, so each test starts from the same data.
        Banco.executar("delete from CONTABIL_PRECATORIO where ID_ORGAO = '011000'", "delete from CONTABIL_CONTRATO where ID_ORGAO = '011000'",
                "delete from FORNECEDOR where ID_ORGAO = '011000'", "delete from CONTABIL_ORGAO where ID_ORGAO = '011000'",
                "insert into CONTABIL_ORGAO (ID_ORGAO, NOME, ID_TRIBUNAL, ID_SIAFI) values ('011000', 'CAMARA 11', 11001, '6291')");
        // A new temporary file per test receives the export.
        arquivo = File.createTempFile("p11", ".xml");
    }

    private String exportar(ExportarSyririaAbstrato e, int exercicio) throws Exception {
        // The export reads the órgão and exercício from these global fields, so they are set
        // before the dialog is built.
        Global.Orgao.id = "011000";
        Global.exercicio = exercicio;
        dlg = new DlgExportarSyriria(null, acesso, e);
        dlg.executar(1, arquivo.getPath(), false);
        // Decoded as ISO-8859-1, so accented text such as "Mapa de Precatórios" compares as
        // written in the assertions.
        return new String(Files.readAllBytes(arquivo.toPath()), "ISO-8859-1");
    }

    private String log() {
        StringBuilder s = new StringBuilder();
        // Column 2 holds the message and column 3 the item it refers to; each row becomes "message
        // | item", so one assertion can match both.
        for (int r = 0; r < dlg.getLog().getRowCount(); r++) {
            s.append(dlg.getLog().getValueAt(r, 2)).append(" | ").append(dlg.getLog().getValueAt(r, 3)).append('\n');
        }
        return s.toString();
    }

    /**
     * Builds a precatório insert for exercício 2015 with fixed dates and beneficiary; only the
     * opening, update, paid and current values vary. The doubles are concatenated through
     * Double.toString, so 1000 is written as 1000.0.
     */
    private static String precatorio(String num, double anterior, double atualizacao, double pago, double atual) {
        return "insert into CONTABIL_PRECATORIO (ID_ORGAO, ID_EXERCICIO, NUM_ACAO, NUM_PRECATORIO, TIPO_PRECATORIO, DT_APRESENTACAO, DT_AJUIZAMENTO, "
                + "BENEFICIARIO, VL_ORIGINAL, VL_ATUAL_ANT, VL_VENCIDO, VL_ATUALIZACAO, VL_CANCELADO, VL_PAGO, VL_ATUAL_EXERC) values ('011000', 2015, "
                + "'A-" + num + "', '" + num + "', 1, '2014-06-30', '2013-03-15', 'JOSE DA SILVA', 1000, " + anterior + ", 0, " + atualizacao + ", 0, "
                + pago + ", " + atual + ")";
    }

    @Test
    public void mapaDePrecatoriosRejeitaValorAtualIncoerente() throws Exception {
        // The figures of 110001 add up (1000 + 50.5 − 200 = 850.5), so it is exported; those of
        // 110002 give 1000 against 999, so it must appear only in the log.
        Banco.executar(precatorio("110001", 1000, 50.5, 200, 850.5), precatorio("110002", 1000, 0, 0, 999));
        // Exercício 2016 exports reference year 2015, the year the precatórios were inserted for.
        String xml = exportar(new ExportarPrecatorios(acesso), 2016);
        assertTrue(xml, xml.contains("<gen:AnoReferencia>2015</gen:AnoReferencia>"));
        assertTrue(xml, xml.contains("<gen:TipoDocumento>Mapa de Precatórios</gen:TipoDocumento>"));
        assertTrue(xml, xml.contains("<prec:NumPrecatorio>110001</prec:NumPrecatorio>"));
        // 850.5 is written with two decimals.
        assertTrue(xml, xml.contains("<prec:ValorAtualExerc>850.50</prec:ValorAtualExerc>"));
        assertTrue(xml, xml.contains("<prec:DataApresentacao>2014-06-30</prec:DataApresentacao>"));
        assertFalse(xml, xml.contains("110002"));
        assertTrue(log(), log().contains("não está de acordo com os outros valores informados. | Núm. prec.: 110002"));
    }

    @Test
    public void mapaDePrecatoriosAceitaValorAtualDeMilhoes() throws Exception {
        // 1234567.89 + 0.2 = 1234568.09, a consistent row in the millions that must not be
        // rejected.
        Banco.executar(precatorio("110003", 1234567.89, 0.2, 0, 1234568.09));
        String xml = exportar(new ExportarPrecatorios(acesso), 2016);
        assertTrue(xml, xml.contains("<gen:AnoExercicio>2016</gen:AnoExercicio>"));
        // The log is passed as the failure message, so a rejection shows its reason.
        assertTrue(log(), xml.contains("<prec:NumPrecatorio>110003</prec:NumPrecatorio>"));
    }

    @Test
    public void contratosDeConcessaoComCnpjValido() throws Exception {
        // Supplier 11001 carries the CNPJ expected to be accepted and 11002 one that differs only
        // in the last digit; contract 00132010 points at 11002 and has no object.
        Banco.executar("insert into FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ, ID_TIPO) values (11001, '011000', 'VIACAO BOA VIAGEM', '11222333000181', 1)",
                "insert into FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ, ID_TIPO) values (11002, '011000', 'CNPJ ERRADO', '11222333000182', 1)",
                "insert into CONTABIL_CONTRATO (ID_ORGAO, ID_CONTRATO, TIPO, ID_FORNECEDOR, DT_INICIO, DT_TERMINO, OBJETO, VALOR) "
                + "values ('011000', '00122010', '0', 11001, '2010-02-01', '2015-01-31', 'Transporte coletivo', 150000)",
                "insert into CONTABIL_CONTRATO (ID_ORGAO, ID_CONTRATO, TIPO, ID_FORNECEDOR, DT_INICIO, DT_TERMINO, OBJETO, VALOR) "
                + "values ('011000', '00132010', '1', 11002, '2010-03-01', '2012-01-31', null, 1000)");
        // Exercício 2012 reports reference year 2011.
        String xml = exportar(new ExportarContratosConcessao(acesso), 2012);
        assertTrue(xml, xml.contains("<gen:AnoReferencia>2011</gen:AnoReferencia>"));
        assertTrue(xml, xml.contains("<cont:NumContrato>00122010</cont:NumContrato>"));
        // TIPO '0' in the table is expected as TipoContrato 11 in the file.
        assertTrue(xml, xml.contains("<cont:TipoContrato>11</cont:TipoContrato>"));
        assertTrue(xml, xml.contains("<cont:CNPJContratado>11222333000181</cont:CNPJContratado>"));
        assertTrue(xml, xml.contains("<cont:Valor>150000.00</cont:Valor>"));
        assertFalse(xml, xml.contains("00132010"));
        // The rejected contract is named in the log as 0013/2010, its stored id 00132010 split
        // into number and year.
        assertTrue(log(), log().contains("CNPJ do Contratado inválido. Contrato ignorado. | Contrato: 0013/2010"));
    }
}
