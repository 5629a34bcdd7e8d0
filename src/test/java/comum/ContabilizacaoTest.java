/*
 * Checks that posting a revenue entry writes one journal row and updates both sides of the ledger.
 * The test seeds an event with a single debit and credit item. It then runs processarDiario and
 * two processarRazao calls in one transaction, commits, and reads the rows back through the plain
 * connection.
 */
package comum;

import static org.junit.Assert.assertEquals;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;

import org.junit.Test;

import teste.Banco;

public class ContabilizacaoTest {

    /** A revenue entry posts its event's items to the journal and both sides of the ledger. */
    @Test
    public void receitaLancadaNoDiarioENoRazao() throws Exception {
        Acesso acesso = Banco.acesso();
        // Deletes before inserting, so reruns start from the same rows.
        Banco.executar("DELETE FROM CONTABIL_DIARIO WHERE ID_LANCTO = 9001",
                "DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO IN (9101, 9102)",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 9001",
                "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO = 9001",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO) VALUES (9001, 'REO', 2026, 9100, 'RECEITA', 'S')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (9001, 'REO', 1, 9101, 9102)");
        Contabilizacao.LanctoEscriturar l = new Contabilizacao.LanctoEscriturar();
        l.id_orgao = "020000";
        l.id_exercicio = 2026;
        l.tipo_evento = "REO";
        l.evento = "REO";
        l.id_lancto = 9001;
        l.id_regplano = 9100;
        l.data = "05/03/2026";
        l.valor = 150.25;
        l.mes = 3;
        EddyConnection t = acesso.novaTransacao();
        // Credit account 9102 is passed before debit 9101. The assertions below expect ID_CREDORA
        // to be 9102 and ID_DEVEDORA to be 9101.
        Contabilizacao.processarDiario(t, l.id_orgao, 2026, 9001, "REO", 9102, 9101, l.valor, l.data, l, 3, acesso.getSgbd());
        // The boolean picks the side of the ledger. true posts 9102 as a credit and false posts
        // 9101 as a debit, matching the VL_CREDITO and VL_DEBITO checks.
        Contabilizacao.processarRazao(t, l.id_orgao, 3, 2026, 9102, true, l.valor);
        Contabilizacao.processarRazao(t, l.id_orgao, 3, 2026, 9101, false, l.valor);
        // Commits before the checks, because they query through acesso rather than through t.
        t.commit();
        t.close();
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_CREDORA, ID_DEVEDORA, VALOR, MES FROM CONTABIL_DIARIO WHERE ID_LANCTO = 9001");
        q.next();
        assertEquals(9102, q.getInt(1));
        assertEquals(9101, q.getInt(2));
        assertEquals(150.25, q.getDouble(3), 0.001);
        assertEquals(150.25, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT VL_CREDITO FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 9102 AND MES = 3"), 0.001);
        assertEquals(150.25, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT VL_DEBITO FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 9101 AND MES = 3"), 0.001);
    }
}
