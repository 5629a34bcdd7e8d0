/*
 * Drives the CNAB240 payment-order export dialog end to end against the DadosPagamento fixture.
 * The OP range is typed into the dialog's fields, the folder the chooser will return is set, and
 * eventoF7 writes the file. Each test then reads the single file back, checks fixed 240-position
 * fields by zero-based substring offsets, and queries the database for the exported flag.
 */
package contabil.pagamento.febraban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;

import contabil.pagamento.DadosPagamento;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.Test;

public class DlgFebrabanOPTest {

    /** Remessa CNAB240 da OP 5001: um lote por forma (outro banco, mesmo banco), OP marcada exportada. */
    @Test
    public void exportaOrdemEmArquivoCnab240() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        File pasta = Files.createTempDirectory("febraban").toFile();
        DlgFebrabanOP dlg = new DlgFebrabanOP(null, acesso);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5001");
        // The folder is set before eventoF7 because the chooser is consulted while the export
        // runs.
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        assertTrue(arquivos[0].getName().endsWith("_OP-5001-5001_BANCO_DO_BRASIL.txt"));
        List<String> l = Files.readAllLines(arquivos[0].toPath());
        // Ten records: 1 file header, 2 lots of 4 (lot header, segments A and B, lot trailer) and
        // 1 file trailer, so 1 + 4 + 4 + 1.
        assertEquals(10, l.size());
        for (String linha : l) {
            assertEquals(240, linha.length());
        }
        // header: banco, CNPJ, convênio, agência/conta pagadora, remessa (1)
        assertEquals("00100000", l.get(0).substring(0, 8));
        assertEquals("12345678000190CONV123             0123450000000567890", l.get(0).substring(18, 71));
        assertEquals("1", l.get(0).substring(142, 143));
        // lote 1: crédito em outro banco (forma 03), câmara 700, seu número órgão+ano+empenho, 950,00
        assertEquals("00100011C9803045", l.get(1).substring(0, 16));
        assertEquals("0010001300001A00070023700456 0000000987654", l.get(2).substring(0, 42));
        assertEquals("05202600000000005001", l.get(2).substring(73, 93));
        // 950,00 is written in cents over 15 digits, so 95000 is left-padded with zeros.
        assertEquals("000000000095000", l.get(2).substring(119, 134));
        assertEquals("0010001300002B   211222333000144", l.get(3).substring(0, 32));
        assertEquals("20032026", l.get(3).substring(127, 135));
        // The lot trailer holds a record count of 4 (header, A, B, trailer), then a lot total of
        // 95000, the value of its single segment A.
        assertEquals("00100015         000004000000000000095000", l.get(4).substring(0, 41));
        // lote 2: mesmo banco (forma 01), agência com DV
        assertEquals("00100021C9801045", l.get(5).substring(0, 16));
        // a numeração dos segmentos recomeça em cada lote
        assertEquals("0010002300001A", l.get(6).substring(0, 14));
        assertEquals("0010002300002B", l.get(7).substring(0, 14));
        assertEquals("0000000010123450000000111111 ", l.get(6).substring(14, 43));
        // The file trailer holds 2 lots and 10 records, which matches the line count asserted
        // above.
        assertEquals("00199999         000002000010", l.get(9).substring(0, 29));
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT EXPORTADO_FEBRABAN FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000'"));
    }

    /** Com o período marcado, só as OPs da faixa com data no período vão ao arquivo e são marcadas. */
    @Test
    public void periodoLimitaAsOrdensExportadas() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        // OP 5002 is dated 10 April, outside the March period set below, but inside the 5001–5002
        // range.
        acesso.executarSQLbd("INSERT INTO CONTABIL_ORDEM_PAGTO (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, DATA, ID_CONTA, ID_RECURSO, OPERADOR, BAIXADO)"
                + " VALUES (5002, 2026, '050000', '2026-04-10', 5001, '0550000', 'ADMIN', 'N')");
        acesso.executarSQLbd("INSERT INTO CONTABIL_ORDEM_ITEM (ID_ORDEM, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, TIPO_DESPESA, VL_RETENCAO, VALOR, ID_RECURSO)"
                + " VALUES (5002, 2026, '050000', 5002, 'EMO', 0, 100, '0550000')");
        File pasta = Files.createTempDirectory("febraban").toFile();
        DlgFebrabanOP dlg = new DlgFebrabanOP(null, acesso);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5002");
        DadosPagamento.<JCheckBox>campo(dlg, "ckData").setSelected(true);
        DadosPagamento.<EddyFormattedTextField>campo(dlg, "txtData1").setText("01/03/2026");
        DadosPagamento.<EddyFormattedTextField>campo(dlg, "txtData2").setText("31/03/2026");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        // The name lists only 5001, the ordem left after the period filter, so the fixture's OP
        // 5001 lies inside March.
        assertTrue(arquivos[0].getName().endsWith("_OP-5001-5001_BANCO_DO_BRASIL.txt"));
        // 5002 stays unmarked, so the flag is set only on ordens that reached the file.
        assertEquals(null, acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT EXPORTADO_FEBRABAN FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5002 AND ID_ORGAO = '050000'"));
    }
}
