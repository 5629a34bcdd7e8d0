/*
 * Builds a FEBRABAN remittance file for payment order 5001 and rewrites it into a return file.
 * Loading and then clearing that file settles nothing. Loading and processing it records the
 * payments, bank movements and journal entries, and marks the order as paid.
 */
package contabil.pagamento.febraban;

import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;

import componente.Acesso;
import componente.EddyNumericField;

import contabil.pagamento.DadosPagamento;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class DlgBaixaFebrabanTest {

    /**
     * Overwrites text at a 1-based position, keeping the line length: trocar("ABCDEF", 3, "xy")
     * gives "AB" + "xy" + "EF" = "ABxyEF".
     */
    private static String trocar(String linha, int posicao, String texto) {
        return linha.substring(0, posicao - 1) + texto + linha.substring(posicao - 1 + texto.length());
    }

    /**
     * Retorno da remessa da OP 5001 (header com código 2, pagamento em 10/03/2026, ocorrência 00):
     * um pagamento por empenho, movimento bancário, partidas PGO e OP baixada. O arquivo
     * carregado e limpo (Limpar) não é baixado.
     */
    @Test
    public void baixaOrdemPeloRetornoDaRemessa() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        File pasta = Files.createTempDirectory("febraban").toFile();
        DlgFebrabanOP remessa = new DlgFebrabanOP(null, acesso);
        DadosPagamento.<EddyNumericField>campo(remessa, "txtOPIni").setText("5001");
        DadosPagamento.<EddyNumericField>campo(remessa, "txtOPFim").setText("5001");
        DadosPagamento.escolherPasta(pasta);
        remessa.eventoF7();
        List<String> retorno = new ArrayList<String>();
        // The temporary folder is new, so the single file in it is the remittance just written.
        for (String l : Files.readAllLines(pasta.listFiles()[0].toPath())) {
            // Index 7 holds the record type in the 240-column layout: 0 is the file header and 3 a
            // detail, with index 13 "A" marking segment A.
            if (l.charAt(7) == '0') {
                l = trocar(l, 143, "2");
            } else if (l.charAt(7) == '3' && l.charAt(13) == 'A') {
                // In segment A the date 10032026 goes in at 155, the 15-column amount at 120-134
                // is copied to 163, and occurrence 00 goes in at 231.
                l = trocar(trocar(trocar(l, 155, "10032026"), 163, l.substring(119, 134)), 231, "00");
            }
            retorno.add(l);
        }
        File arquivo = File.createTempFile("retorno", ".txt");
        Files.write(arquivo.toPath(), retorno);
        DlgBaixaFebraban limpo = new DlgBaixaFebraban(null, acesso);
        DadosPagamento.escolherPasta(arquivo);
        DadosPagamento.clicar(limpo.lblInserir);
        DadosPagamento.<JButton>campo(limpo, "btnLimpar").doClick();
        // After Limpar the loaded file is discarded, so eventoF7 records no payment dated
        // 10/03/2026.
        limpo.eventoF7();
        assertEquals("0", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000' AND DATA = '2026-03-10'"));
        DlgBaixaFebraban dlg = new DlgBaixaFebraban(null, acesso);
        DadosPagamento.escolherPasta(arquivo);
        DadosPagamento.clicar(dlg.lblInserir);
        dlg.eventoF7();
        // One payment per empenho of the order: 5001 and 5002.
        assertEquals("2", valor("SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000' AND DATA = '2026-03-10'"));
        assertEquals("1000.0 950.0 50.0", valor("SELECT VALOR, VL_LIQUIDO, VL_RETENCAO FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = 5001"));
        // Bank movements total the net amounts, 950 + 500 = 1450, while the journal takes the
        // gross amounts, 1000 + 500 = 1500.
        assertEquals("1450.0", valor("SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO' AND ESPECIE = 'R'"));
        assertEquals("1500.0", valor("SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO'"));
        assertEquals("S", valor("SELECT BAIXADO FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000'"));
    }
}
