/*
 * Builds an OBN601 return file by hand and feeds it to the write-off dialog for OP 5001. A first
 * dialog loads the file, clears it with Limpar and runs F7, which must post nothing. A second
 * dialog loads the file again and runs F7, and the test then checks payments, bank withdrawals,
 * journal, ledger and the OP's BAIXADO flag.
 */
package contabil.pagamento.obn601.bb;

import static org.junit.Assert.assertEquals;

import componente.Acesso;

import contabil.pagamento.DadosPagamento;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.Test;

public class DlgBaixaObnTest {

    /**
     * Builds one 350-character record filled with spaces from alternating arguments: a 1-based
     * position, then the text copied there. For example ("342", "01") writes 01 at indexes 341 and
     * 342. An odd argument count, or text running past position 350, throws an index exception.
     */
    private static String registro(String... campos) {
        char[] l = new char[350];
        Arrays.fill(l, ' ');
        for (int i = 0; i < campos.length; i += 2) {
            int p = Integer.parseInt(campos[i]) - 1;
            campos[i + 1].getChars(0, campos[i + 1].length(), l, p);
        }
        return new String(l);
    }

    /** Retorno OBN601 com as duas OBs da OP 5001 pagas (código 01): pagamentos, banco, diário e OP baixada;
     * o retorno carregado e limpo (Limpar) não é baixado. */
    @Test
    public void baixaOrdemPeloRetorno() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        // Gives each item an OB number of empenho + 100000, so empenho 5001 becomes 105001 and
        // matches the return code OB260105001 (OB26 followed by 105001 padded to seven digits).
        acesso.executarSQLbd("UPDATE CONTABIL_ORDEM_ITEM SET ID_OB_OBN = ID_REGEMPENHO + 100000 WHERE ID_ORGAO = '050000'");
        File retorno = File.createTempFile("retorno", ".txt");
        Files.write(retorno.toPath(), Arrays.asList(
                registro("1", "00000000000000000000000000000000000", "73", "00"),
                registro("1", "2", "29", "OB260105001", "40", "10032026", "64", "00000000000095000", "342", "01"),
                registro("1", "2", "29", "OB260105002", "40", "10032026", "64", "00000000000050000", "342", "01"),
                registro("1", "99999999999999999999999999999999999")));
        DlgBaixaObn limpo = new DlgBaixaObn(null, acesso);
        DadosPagamento.escolherPasta(retorno);
        // Loads the return file through the insert label; Limpar then empties what was loaded.
        DadosPagamento.clicar(limpo.lblInserir);
        DadosPagamento.<JButton>campo(limpo, "btnLimpar").doClick();
        // F7 after Limpar must write no payment dated 10 March.
        limpo.eventoF7();
        assertEquals(0, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000' AND DATA = '2026-03-10'"));
        DlgBaixaObn dlg = new DlgBaixaObn(null, acesso);
        DadosPagamento.escolherPasta(retorno);
        for (MouseListener m : dlg.lblInserir.getMouseListeners()) {
            m.mouseClicked(new MouseEvent(dlg.lblInserir, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
        dlg.eventoF7();
        assertEquals(2, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '050000' AND DATA = '2026-03-10' AND DOCUMENTO = 'OP 5001'"));
        // 1450 is 950,00 plus 500,00, the values of the two detail records.
        assertEquals(1450, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO' AND ESPECIE = 'R'"), 0.001);
        assertEquals(1500, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '050000' AND TIPO = 'PGO' AND ID_DEVEDORA = 5201 AND ID_CREDORA = 5111"), 0.001);
        assertEquals(1500, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT VL_DEBITO FROM CONTABIL_RAZAO WHERE ID_ORGAO = '050000' AND ID_REGPLANO = 5201 AND MES = 3"), 0.001);
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(),
                "SELECT BAIXADO FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = 5001 AND ID_ORGAO = '050000'"));
    }
}
