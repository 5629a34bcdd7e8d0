/*
 * Exercises Acesso against the test database from teste.Banco. One test reads a query row by row,
 * a result vector, a generated key and two Firebird generator values. The other checks that a
 * failed statement is reported without throwing, and that a rolled-back insert leaves no row.
 */
package componente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import teste.Banco;

public class AcessoTest {

    @Test
    public void consultasChavesEGeradores() throws Exception {
        Acesso acesso = Banco.acesso();
        // The column lookup by the lowercase "nome" is expected to match the NOME column.
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_ORGAO, NOME, ID_TRIBUNAL FROM CONTABIL_ORGAO WHERE ID_ORGAO = '020000'");
        assertEquals(1, q.getRowCount());
        assertTrue(q.next());
        assertEquals("PREFEITURA MUNICIPAL", q.getString("nome"));
        assertEquals(9001, q.getDouble(3), 0);
        assertFalse(q.next());
        Vector<Object[]> v = acesso.getVector("SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = 2026");
        assertEquals(2026, v.get(0)[0]);
        int chave = acesso.gerarChave("USUARIO", "ID_USUARIO", "LOGIN = 'ADMIN'");
        assertEquals(2, chave);
        int g = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_DIARIO");
        // Two consecutive calls must differ by exactly one, so each call advances the generator.
        assertEquals(g + 1, Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_DIARIO"));
    }

    @Test
    public void falhaDeInstrucaoETransacaoDesfeita() throws Exception {
        Acesso acesso = Banco.acesso();
        // A failed statement is reported by returning false, with the text kept in
        // getUltimaMensagem.
        assertFalse(acesso.executarSQL("UPDATE TABELA_QUE_NAO_EXISTE SET X = 1"));
        assertNotNull(acesso.getUltimaMensagem());
        EddyConnection t = acesso.novaTransacao();
        acesso.executarUpdate(t, "INSERT INTO USUARIO_PERFIL (ID_PERFIL, NOME) VALUES (99, 'TEMPORARIO')");
        // Rolled back before close, so the temporary profile 99 never reaches the table.
        t.rollback();
        t.close();
        assertEquals(0, acesso.nItens("USUARIO_PERFIL", "ID_PERFIL = 99"));
        // The test expects nItens to keep working after the shared connection has been closed.
        acesso.getEddyConexao().close();
        assertEquals(1, acesso.nItens("USUARIO_PERFIL", "ID_PERFIL = 1"));
    }
}
