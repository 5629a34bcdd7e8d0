/*
 * Exports OP 5001 through the generic OBN601 dialog and reads the file back. It checks for a
 * header, two detail records starting with 2 and a trailer starting with 9, then fields at fixed
 * offsets and the OP's exported flag.
 */
package contabil.pagamento.obn601;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyNumericField;

import contabil.pagamento.DadosPagamento;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DlgOBN601OPTest {

    /** OBN601 genérico da OP 5001: operação 11, RE pelo empenho, trailer com a soma; OP marcada. */
    @Test
    public void exportaOrdemEmArquivoObn601() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        File pasta = Files.createTempDirectory("obn").toFile();
        DlgOBN601OP dlg = new DlgOBN601OP(null, acesso);
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(dlg, "txtOPFim").setText("5001");
        DadosPagamento.escolherPasta(pasta);
        dlg.eventoF7();
        File[] arquivos = pasta.listFiles();
        assertEquals(1, arquivos.length);
        assertTrue(arquivos[0].getName().endsWith("_OP-5001_BANCO_DO_BRASIL.txt"));
        List<String> l = Files.readAllLines(arquivos[0].toPath());
        assertEquals(4, l.size());
        assertTrue(l.get(1).startsWith("2") && l.get(2).startsWith("2") && l.get(3).startsWith("9"));
        // The test does not fix the order of the two details, so the record for FORNECEDOR UM is
        // picked by its content.
        String detalhe = l.get(1).contains("FORNECEDOR UM") ? l.get(1) : l.get(2);
        assertEquals("11", detalhe.substring(51, 53));
        assertEquals("00000005001", detalhe.substring(262, 273));
        assertEquals("#5001 B001  A1234 C56789-0", detalhe.substring(276, 302));
        // The trailer total of 145000 cents is 950,00 plus 500,00, the two empenhos of OP 5001.
        assertEquals("00000000000145000", l.get(3).substring(35, 52));
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT EXPORTADO_FEBRABAN FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000'"));
    }
}
