/*
 * Exercises the inconsistency screen and the bank reconciliation import on the DadosTesouraria
 * data. The first two tests insert receipts whose bank side is missing or different, press
 * Verificar, tick rows in the screen's table, then press Corrigir and Fechar and read the bank
 * movement and ledger tables. The third writes a reconciliation XML file and calls the dialog's
 * private importar twice through reflection. In the table, column 0 is the row's tick box, column
 * 2 the entry id and column 3 the problem description.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.Callback;

import contabil.consolidacao.DlgImportarAudesp;

import eddydata.modelo.tabela.EddyTableModel;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import javax.swing.JButton;

import org.junit.Test;

import teste.Dialogos;

public class InconsistenciasTest {

    /** A receipt without bank movement is listed, re-posted on the selected row and committed on closing. */
    @Test
    public void receitaSemMovimentoCorrigida() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // Receipt 6101 of 70 is inserted without any CONTABIL_MOVIMENTO_BANCO row, which is the
        // problem the screen must list.
        DadosTesouraria.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_FICHA, DATA, VALOR, HISTORICO)"
                + " VALUES ('REO', 6101, 2026, '020000', 6001, 6001, '2026-06-15', 70, 'RECEITA DO DIA')");
        // A one-element array lets the anonymous callback record that it ran, since the callback
        // can't assign a local variable.
        final boolean[] fechou = {false};
        Inconsistencias tela = new Inconsistencias(a, new Callback() {
            public void acao() {
                fechou[0] = true;
            }
        });
        ((JButton) DadosTesouraria.campo(tela, "btnVerificar")).doClick();
        EddyTableModel tabela = (EddyTableModel) DadosTesouraria.campo(tela, "tabela");
        int linha = -1;
        // The loop keeps the last row matching both the entry id and the trimmed description; -1
        // means no such row was listed.
        for (int i = 0; i < tabela.getRowCount(); i++) {
            if ("6101".equals(tabela.getValueAt(i, 2).toString()) && "Sem movimento bancário".equals(tabela.getValueAt(i, 3).toString().trim())) {
                linha = i;
            }
        }
        assertTrue(linha >= 0);
        tabela.setValueAt(true, linha, 0);
        ((JButton) DadosTesouraria.campo(tela, "btnCorrigir")).doClick();
        ((JButton) DadosTesouraria.campo(tela, "btnFechar")).doClick();
        assertTrue(fechou[0]);
        // The corrected receipt gets a deposit of the full 70 and the matching ledger credit on
        // account 6012.
        assertEquals(70, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT VALOR FROM CONTABIL_MOVIMENTO_BANCO WHERE TIPO = 'REO' AND ID_LANCTO = 6101 AND ESPECIE = 'D'"), 0.001);
        assertEquals(70, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'REO' AND ID_LANCTO = 6101 AND ID_CREDORA = 6012"), 0.001);
    }

    /** A receipt that can't be posted again (its extra ficha is gone) keeps its bank movement after the correction. */
    @Test
    public void receitaSemFichaMantemMovimento() throws Exception {
        Acesso a = DadosTesouraria.criar();
        Dialogos.iniciar();
        // The REE receipt of 70 points at extra ficha 6999 and already has a bank deposit of only
        // 50. The mismatch gets it listed even though it can't be posted again.
        DadosTesouraria.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_EXERCICIO, ID_ORGAO, ID_CONTA, ID_EXTRA, DATA, VALOR, HISTORICO)"
                + " VALUES ('REE', 6102, 2026, '020000', 6001, 6999, '2026-06-15', 70, 'RECEITA EXTRA')",
                "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR, DATA, ID_ORGAO, ID_EXERCICIO, TRANSF_ANTERIOR)"
                + " VALUES (6102, 'REE', 6102, 6001, 'D', 50, '2026-06-15', '020000', 2026, 'N')");
        // A null callback is accepted here; the closing click below still runs.
        Inconsistencias tela = new Inconsistencias(a, null);
        ((JButton) DadosTesouraria.campo(tela, "btnVerificar")).doClick();
        EddyTableModel tabela = (EddyTableModel) DadosTesouraria.campo(tela, "tabela");
        for (int i = 0; i < tabela.getRowCount(); i++) {
            // Ticks the rows of entry 6102 and unticks every other row, so only that receipt goes
            // through the correction.
            tabela.setValueAt("6102".equals(tabela.getValueAt(i, 2).toString()), i, 0);
        }
        ((JButton) DadosTesouraria.campo(tela, "btnCorrigir")).doClick();
        ((JButton) DadosTesouraria.campo(tela, "btnFechar")).doClick();
        // The 50 deposit is still present, so the failed re-posting left the existing movement in
        // place.
        assertEquals(50, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT VALOR FROM CONTABIL_MOVIMENTO_BANCO WHERE TIPO = 'REE' AND ID_LANCTO = 6102"), 0.001);
    }

    /** The Audesp reconciliation file brings the statement balance and the bank-only entries, once. */
    @Test
    public void importacaoDoAudesp() throws Exception {
        Acesso a = DadosTesouraria.criar();
        File f = File.createTempFile("conciliacoes", ".xml");
        FileWriter w = new FileWriter(f);
        // Holds one reconciliation for month 6 of 2026: bank 1, account 1111 with check digit 1
        // and a statement balance of 1234.56. It also carries a bank credit of 10.5 not yet booked
        // and a booked debit of 99.0 that is not in the bank.
        w.write("<cb:ConciliacoesBancarias xmlns:cb=\"http://www.tce.sp.gov.br/audesp/xml/conciliacoesbancarias\""
                + " xmlns:gen=\"http://www.tce.sp.gov.br/audesp/xml/generico\"><cb:Descritor><gen:AnoExercicio>2026</gen:AnoExercicio>"
                + "<gen:MesExercicio>6</gen:MesExercicio></cb:Descritor><cb:Conciliacao><cb:ContaCorrenteBancaria><gen:Banco>1</gen:Banco>"
                + "<gen:ContaCorrente>1111</gen:ContaCorrente><gen:DVContaCorrente>1</gen:DVContaCorrente></cb:ContaCorrenteBancaria>"
                + "<cb:SaldoContabil>1200.0</cb:SaldoContabil><cb:SaldoBanco>1234.56</cb:SaldoBanco>"
                + "<cb:ValoresCredBancoNaoContab><cb:Historico>TARIFA ESTORNADA</cb:Historico><cb:Data>2026-06-20</cb:Data><cb:Valor>10.5</cb:Valor></cb:ValoresCredBancoNaoContab>"
                + "<cb:ValoresDebContabNaoBanco><cb:Historico>CHEQUE 10</cb:Historico><cb:Data>2026-06-21</cb:Data><cb:Valor>99.0</cb:Valor></cb:ValoresDebContabNaoBanco>"
                + "</cb:Conciliacao></cb:ConciliacoesBancarias>");
        w.close();
        DlgImportarAudesp dlg = new DlgImportarAudesp(a);
        Method importar = DlgImportarAudesp.class.getDeclaredMethod("importar", File.class);
        importar.setAccessible(true);
        // importar returns the number of reconciliations brought in. The second call over the same
        // file returns 0, so nothing is written twice.
        assertEquals(1, importar.invoke(dlg, f));
        assertEquals(0, importar.invoke(dlg, f));
        f.delete();
        // The CAST to NUMERIC(12,2) prints the stored 10.5 as "10.50". The row is looked up under
        // account 6001, the account the file's bank data resolves to in this data.
        assertEquals("2|10.50|TARIFA ESTORNADA", a.getPrimeiroValorStr(a.getEddyConexao(),
                "SELECT TIPO_AJUSTE || '|' || CAST(VALOR AS NUMERIC(12,2)) || '|' || HISTORICO FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE WHERE ID_CONTA = 6001"));
        // Month 6 in the descriptor selects the JUNHO column, which receives the SaldoBanco value.
        assertEquals(1234.56, a.getPrimeiroValorDbl(a.getEddyConexao(), "SELECT JUNHO FROM CONTABIL_CONCIL_AJUSTE_EXTRATO WHERE ID_CONTA = 6001"), 0.001);
    }
}
