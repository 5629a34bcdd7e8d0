/*
 * Exercises the BB OBN601 dialog in the three modes chosen by the constructor's last argument: 1
 * exports payment orders, 2 resource transfers and 3 transfer authorizations, as the file names in
 * each test show. Every export takes a range from txtOPIni and txtOPFim and gets its folder from
 * DadosPagamento.escolherPasta during eventoF7. It writes a file of 350-character records and sets
 * EXPORTADO_OBN601 on what it wrote. The tests also pin the OB numbers stored back on items, the
 * skipping of records already exported with their numbers kept, and that choosing no folder leaves
 * the database unchanged.
 */
package contabil.pagamento.obn601.bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyNumericField;

import contabil.pagamento.DadosPagamento;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DlgObn601OpBbTest {

    /** OBN601 do BB da OP 5001: um detalhe por empenho com o código da OB gravado no item. */
    @Test
    public void exportaOrdemEmArquivoObn601() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        File pasta = Files.createTempDirectory("obn").toFile();
        DlgObn601OpBb dlg = new DlgObn601OpBb(null, acesso, 1);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5001");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        assertTrue(arquivos[0].getName().endsWith("_OP-5001_BANCO_DO_BRASIL.txt"));
        List<String> l = Files.readAllLines(arquivos[0].toPath());
        // The file has a header, one detail per empenho (two for OP 5001) and a trailer.
        assertEquals(4, l.size());
        for (String linha : l) {
            assertEquals(350, linha.length());
        }
        assertEquals("00000000000000000000000000000000000", l.get(0).substring(0, 35));
        // The OB number is read back after the export because the dialog assigns it and stores it
        // on the item.
        int ob = acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT ID_OB_OBN FROM CONTABIL_ORDEM_ITEM WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000' AND ID_REGEMPENHO = 5001");
        String detalhe = l.get(1).startsWith("2") && l.get(1).contains("FORNECEDOR UM") ? l.get(1) : l.get(2);
        // The OB code is OB26 followed by the stored number padded to seven digits, so 12 would
        // give OB260000012.
        assertEquals("OB26" + String.format("%07d", ob), detalhe.substring(28, 39));
        assertEquals("10032026", detalhe.substring(39, 47));
        assertEquals("11", detalhe.substring(51, 53));
        // 950,00 is written in cents over 17 digits.
        assertEquals("00000000000095000", detalhe.substring(63, 80));
        assertEquals("237", detalhe.substring(80, 83));
        // The trailer total field is 17 digits; dropping its first two leaves 15 digits, which
        // must equal 1450,00 in cents.
        assertEquals("000000000145000", l.get(3).substring(35, 52).substring(2));
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT EXPORTADO_OBN601 FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000'"));
    }

    /** Autorização de transferência com filtro de conta: arquivo gravado e autorização marcada. */
    @Test
    public void exportaAutorizacaoFiltradaPorConta() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        // Account 5002, at agency 0777 digit 1 and number 4444 digit 2, is the destination the
        // detail check below expects.
        acesso.executarSQLbd("INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, NOME, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA, ATIVO, TIPO_CONTA, ID_CONTA_CNPJ)"
                + " VALUES (5002, '050000', 5002, 'FUNDO', '0777', '1', '4444', '2', 'S', 'V', 5001)");
        acesso.executarSQLbd("INSERT INTO CONTABIL_TRANSF_AUTORIZA (ID_TRANSFAUT, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO, VALOR)"
                + " VALUES (5001, 2026, '050000', '2026-03-10', '050000', 5001, '050000', 5002, 2000)");
        File pasta = Files.createTempDirectory("obn").toFile();
        DlgObn601OpBb dlg = new DlgObn601OpBb(null, acesso, 3);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5001");
        // With the account filter on, txtConta is set to 5001, the authorization's origin account.
        DadosPagamento.<javax.swing.JCheckBox>campo(dlg, "ckConta").setSelected(true);
        componente.Util.selecionarItemCombo("5001", DadosPagamento.<javax.swing.JComboBox>campo(dlg, "txtConta"));
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        assertTrue(arquivos[0].getName().contains("_AUT_TRANF-5001_"));
        String detalhe = Files.readAllLines(arquivos[0].toPath()).get(1);
        // The field is the value 2000,00 as 17-digit cents, then a three-digit bank code, agency
        // 0777 with digit 1, and account 4444 padded to ten digits with digit 2.
        assertEquals("000000000002000002370777100000044442", detalhe.substring(63, 99));
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT EXPORTADO_OBN601 FROM CONTABIL_TRANSF_AUTORIZA WHERE ID_TRANSFAUT = 5001"));
    }

    /** Transferência de recursos: um detalhe por aplicação, número da OB gravado no item. */
    @Test
    public void exportaTransferenciaDeRecurso() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        // Creates resource transfer 5001 from account 5001 to the new account 5002, with one item
        // of 950 on empenho 5001.
        for (String sql : new String[]{"INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, NOME, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA, ATIVO, TIPO_CONTA, ID_CONTA_CNPJ)"
            + " VALUES (5002, '050000', 5002, 'FUNDO', '0777', '1', '4444', '2', 'S', 'V', 5001)",
            "INSERT INTO CONTABIL_TRANSF_RECURSO (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO)"
            + " VALUES (5001, 2026, '050000', '2026-03-10', '050000', 5001, '050000', 5002)",
            "INSERT INTO CONTABIL_TRANSF_RECURSO_ITEM (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, VALOR) VALUES (5001, 2026, '050000', 5001, 950)"}) {
            acesso.executarSQLbd(sql);
        }
        File pasta = Files.createTempDirectory("obn").toFile();
        DlgObn601OpBb dlg = new DlgObn601OpBb(null, acesso, 2);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5001");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        assertTrue(arquivos[0].getName().contains("_TRANF-5001_"));
        // NUMERO holds the OB number that the export gave the item.
        int ob = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT NUMERO FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_TRANSFERE = 5001");
        String detalhe = Files.readAllLines(arquivos[0].toPath()).get(1);
        assertEquals("OB26" + String.format("%07d", ob), detalhe.substring(28, 39));
        assertEquals("000000000000950002370777100000044442", detalhe.substring(63, 99));
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT EXPORTADO_OBN601 FROM CONTABIL_TRANSF_RECURSO WHERE ID_TRANSFERE = 5001"));
        // já exportada: a remessa seguinte, numa faixa que a inclui, leva só a nova e não troca o número da OB
        acesso.executarSQLbd("INSERT INTO CONTABIL_TRANSF_RECURSO (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, DATA, ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO)"
                + " VALUES (5002, 2026, '050000', '2026-03-11', '050000', 5001, '050000', 5002)");
        acesso.executarSQLbd("INSERT INTO CONTABIL_TRANSF_RECURSO_ITEM (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, VALOR) VALUES (5002, 2026, '050000', 5001, 50)");
        File pasta2 = Files.createTempDirectory("obn").toFile();
        // A new dialog runs over 5001–5002 after 5002 is added, while 5001 is already exported.
        DlgObn601OpBb dlg2 = new DlgObn601OpBb(null, acesso, 2);
        DadosPagamento.<EddyNumericField>campo(dlg2, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg2, "txtOPFim").setText("5002");
        DadosPagamento.escolherPasta(pasta2);
        dlg2.eventoF7();
        arquivos = pasta2.listFiles();
        assertEquals(1, arquivos.length);
        // Only 5002 names the file, so 5001 was not sent again.
        assertTrue(arquivos[0].getName().contains("_TRANF-5002_"));
        // The first transfer keeps the OB number it received in the first export.
        assertEquals(ob, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT NUMERO FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_TRANSFERE = 5001"));
    }

    /** Cancelar a escolha da pasta não grava arquivo nem marca a OP nem guarda números de OB. */
    @Test
    public void cancelarPastaNaoMarcaExportada() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        DlgObn601OpBb dlg = new DlgObn601OpBb(null, acesso, 1);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5001");
        // No folder is chosen, as when the chooser is cancelled; the flag must stay unset and no
        // item may get an OB number.
        DadosPagamento.escolherPasta(null);
        dlg.eventoF7();
        assertEquals(null, acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT EXPORTADO_OBN601 FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000'"));
        assertEquals(0, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM CONTABIL_ORDEM_ITEM WHERE ID_ORGAO = '050000' AND ID_OB_OBN IS NOT NULL"));
    }
}
