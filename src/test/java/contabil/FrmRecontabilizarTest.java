/*
 * Exercises reposting of journal and ledger entries. A shared seed for órgão 030000 holds revenue,
 * commitment, liquidation and payment rows, plus deliberately wrong journal, ledger and bank rows.
 * The full redo must rebuild these from the events, while the adjustment only posts what is
 * missing. A failing closing must leave the seeded state untouched. A separate test checks the
 * closing of remainders for órgão 033000 inside a transaction that is rolled back.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import componente.Acesso;

import org.junit.Test;

import teste.Banco;

/** Redo of the postings of órgão 030000 (ids 3000-3999). */
public class FrmRecontabilizarTest {

    /**
     * Returns the first column of the first row as a double; every check in this file goes through
     * it or the same call.
     */
    private static double valor(Acesso a, String sql) {
        return a.getPrimeiroValorDbl(a.getEddyConexao(), sql);
    }

    /**
     * Events REO, PGO, EMO and LEO; in March a revenue of 100 and its annulment of 20, a commitment
     * of 60, its annulment of 10, a liquidation of 50 and a payment of 60; stale REO and EMO entries,
     * the REO's bank movement, and a VAR entry.
     */
    private static Acesso dados() throws Exception {
        Acesso a = Banco.acesso();
        // Rows are deleted by órgão or by id before insertion, so each test starts from the same
        // state. The wrong rows are REO at 999 (its revenue is 100) and EMO at 50 (its commitment
        // is 60), with matching 999 values in the ledger and bank movement. A VAR row is added
        // that no seeded event produces.
        Banco.executar("DELETE FROM CONTABIL_DIARIO WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_RAZAO WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_PAGAMENTO WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO IN (3001, 3003)",
                "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = 3001",
                "DELETE FROM CONTABIL_DESPESA WHERE ID_REGDESPESA = 3001",
                "DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_ORGAO = '030000'",
                "DELETE FROM CONTABIL_RECEITA WHERE ID_REGRECEITA = 3001",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO BETWEEN 3001 AND 3004",
                "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO BETWEEN 3001 AND 3004",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME) VALUES (3001, 'REO', 2026, 3010, 'RECEITA')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (3001, 'REO', 1, 3001, 3002)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME) VALUES (3002, 'PGO', 2026, 3020, 'PAGAMENTO')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (3002, 'PGO', 1, 3003, 3001)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME) VALUES (3003, 'EMO', 2026, 3020, 'EMPENHO')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (3003, 'EMO', 1, 3006, 3007)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME) VALUES (3004, 'LEO', 2026, 3020, 'LIQUIDACAO')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO, ID_CREDITO) VALUES (3004, 'LEO', 1, 3008, 3009)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_RECEITA, ID_REGPLANO, ID_EXERCICIO) VALUES (3001, '11120000', 3010, 2026)",
                "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGRECEITA, ID_APLICACAO) VALUES (3001, '030000', 2026, 3001, '0110000')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, ID_REGPLANO, ID_EXERCICIO) VALUES (3001, '33903900', 3020, 2026)",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_SUBELEMENTO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, VALOR, DATA)"
                + " VALUES (3001, 3001, 0, 'EMO', 3001, 1, '030000', 2026, 60, '2026-03-02')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_SUBELEMENTO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, VALOR, DATA)"
                + " VALUES (3003, 3001, 0, 'EOA', 3001, 1, '030000', 2026, -10, '2026-03-03')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, VALOR, DATA) VALUES (3001, 3001, 'N', 50, '2026-03-04')",
                "INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, DATA, VALOR, ID_CONTA, ID_FICHA, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3001, 'REO', '2026-03-05', 100, 3001, 3001, '030000', 2026)",
                "INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, DATA, VALOR, ID_CONTA, ID_FICHA, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3002, 'ROA', '2026-03-10', -20, 3001, 3001, '030000', 2026)",
                "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, DATA, VALOR, VL_RETENCAO, ID_CONTA, ANULACAO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3001, '2026-03-15', 60, 0, 3001, 'N', 3001, '030000', 2026)",
                "INSERT INTO CONTABIL_DIARIO (ID_DIARIO, TIPO, ID_LANCTO, ID_CREDORA, ID_DEVEDORA, VALOR, DATA, MES, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3001, 'REO', 3001, 3002, 3001, 999, '2026-03-05', 3, '030000', 2026)",
                "INSERT INTO CONTABIL_DIARIO (ID_DIARIO, TIPO, ID_LANCTO, ID_CREDORA, ID_DEVEDORA, VALOR, DATA, MES, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3002, 'EMO', 3001, 3007, 3006, 50, '2026-03-02', 3, '030000', 2026)",
                "INSERT INTO CONTABIL_DIARIO (ID_DIARIO, TIPO, ID_LANCTO, ID_CREDORA, ID_DEVEDORA, VALOR, DATA, MES, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3003, 'VAR', 3001, 3005, 3004, 50, '2026-03-02', 3, '030000', 2026)",
                "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO) VALUES ('030000', 2026, 3, 3001, 999, 0)",
                "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR, DATA, ID_ORGAO, ID_EXERCICIO, TRANSF_ANTERIOR)"
                + " VALUES (3001, 'REO', 3001, 3001, 'D', 999, '2026-03-05', '030000', 2026, 'N')");
        // Global.Orgao.id is static and shared by all tests; another test sets it to 033000, so
        // each test sets it before running.
        Global.Orgao.id = "030000";
        return a;
    }

    /**
     * A revenue, its annulment, a commitment, its annulment, a liquidation and a payment are posted
     * again by their events, stale journal entries and bank movement are replaced, an entry of
     * another kind stays, and the ledger of the month is the sum of the journal.
     */
    @Test
    public void refazContabilizacaoDosLancamentos() throws Exception {
        Acesso a = dados();
        // The third argument is false; with true, as in the failing test, the call reaches the
        // closing.
        new FrmRecontabilizar2014(a).recontabilizar(1, 12, false);

        // Seven rows: one each for REO, ROA, PGO, EMO, EOA and LEO, plus the kept VAR row.
        assertEquals(7, valor(a, "SELECT COUNT(*) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '030000'"), 0);
        // 100 replaces the stale 999, so the old REO row did not survive.
        assertEquals(100, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'REO' AND ID_LANCTO = 3001 AND ID_CREDORA = 3002 AND ID_DEVEDORA = 3001"), 0.001);
        assertEquals(20, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'ROA' AND ID_LANCTO = 3002 AND ID_CREDORA = 3001 AND ID_DEVEDORA = 3002"), 0.001);
        assertEquals(60, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'PGO' AND ID_LANCTO = 3001 AND ID_CREDORA = 3001 AND ID_DEVEDORA = 3003"), 0.001);
        assertEquals(60, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'EMO' AND ID_LANCTO = 3001 AND ID_CREDORA = 3007 AND ID_DEVEDORA = 3006"), 0.001);
        assertEquals(10, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'EOA' AND ID_LANCTO = 3001 AND ID_CREDORA = 3006 AND ID_DEVEDORA = 3007"), 0.001);
        assertEquals(50, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'LEO' AND ID_LANCTO = 3001 AND ID_CREDORA = 3009 AND ID_DEVEDORA = 3008"), 0.001);
        String razao = "SELECT %s FROM CONTABIL_RAZAO WHERE ID_ORGAO = '030000' AND MES = 3 AND ID_REGPLANO = %d";
        assertEquals(100, valor(a, String.format(razao, "VL_DEBITO", 3001)), 0.001);
        // Account 3001 is credited by ROA (20) and PGO (60): 20 + 60 = 80. It is debited only by
        // REO (100).
        assertEquals(80, valor(a, String.format(razao, "VL_CREDITO", 3001)), 0.001);
        // Account 3002: credited 100 by REO and debited 20 by ROA, so 100 − 20 = 80.
        assertEquals(80, valor(a, String.format(razao, "VL_CREDITO - VL_DEBITO", 3002)), 0.001);
        // The 50 comes only from the VAR row kept in the journal, proving the ledger is rebuilt
        // from every journal row of the month.
        assertEquals(50, valor(a, String.format(razao, "VL_DEBITO", 3004)), 0.001);
        // Account 3006: debited 60 by EMO and credited 10 by EOA, so 60 − 10 = 50.
        assertEquals(50, valor(a, String.format(razao, "VL_DEBITO - VL_CREDITO", 3006)), 0.001);
        // Three bank rows replace the seeded one: deposits count positive and the rest negative,
        // so 100 − 20 − 60 = 20.
        assertEquals(3, valor(a, "SELECT COUNT(*) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '030000'"), 0);
        assertEquals(100 - 20 - 60, valor(a, "SELECT SUM(CASE WHEN ESPECIE = 'D' THEN VALOR ELSE -VALOR END) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_ORGAO = '030000'"), 0.001);
    }

    /**
     * The adjustment posts only the entries still without journal rows of their own type and keeps
     * the others (the commitment's, not its annulment's); the chart of collected revenue shows the
     * month's revenue net of its annulment.
     */
    @Test
    public void ajustaSoOsPendentes() throws Exception {
        Acesso a = dados();
        new FrmRecontabilizarAjuste(a).recontabilizar(1, 12, false);
        // REO and EMO already had journal rows of their own type, so their wrong values, 999 and
        // 50, are kept. ROA, PGO, EOA and LEO get new rows.
        assertEquals(999, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'REO' AND ID_LANCTO = 3001"), 0.001);
        assertEquals(20, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'ROA' AND ID_LANCTO = 3002"), 0.001);
        assertEquals(60, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'PGO' AND ID_LANCTO = 3001"), 0.001);
        assertEquals(50, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'EMO' AND ID_LANCTO = 3001"), 0.001);
        assertEquals(2, valor(a, "SELECT COUNT(*) FROM CONTABIL_DIARIO WHERE TIPO IN ('EOA', 'LEO') AND ID_LANCTO = 3001"), 0);
        // The ledger keeps the seeded 999 debit, since the adjustment did not repost REO.
        assertEquals(999, valor(a, "SELECT VL_DEBITO FROM CONTABIL_RAZAO WHERE ID_ORGAO = '030000' AND MES = 3 AND ID_REGPLANO = 3001"), 0.001);
        // Index 2 is the third month. Its value is 100 from REO minus 20 from ROA, so 80.
        assertEquals(80, GraficoArrecada.arrecadacaoMensal(a.getEddyConexao())[2], 0.001);
    }

    /**
     * Closing of the remainders of órgão 033000: an EMR of 500 with a pending pre-liquidation of 100
     * and one of 1 annulled by its annulment of -1. The annulled one nets to zero, so 400 stays to be
     * liquidated and the pending 100 goes in liquidation.
     */
    @Test
    public void encerramentoDosRestosComPreLiquidacao() throws Exception {
        Acesso a = Banco.acesso();
        // Set before the inserts because the closing reads the órgão from this shared static.
        Global.Orgao.id = "033000";
        // Every insert and the closing run on this one transaction; the rollback in finally
        // discards them all, so no 033000 row persists.
        componente.EddyConnection c = a.novaTransacao();
        try {
            String[] contas = {"791200000", "891220100", "531700000", "631100000", "891220500", "631200000", "532200000", "531200000", "631990000"};
            for (int i = 0; i < contas.length; i++) {
                // Plan ids are 3301 + i, so contas[1] gets id 3302 and contas[4] gets id 3305.
                // Those are the credit accounts checked below.
                comum.Funcao.executar(c, "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, ID_EXERCICIO, NIVEL) VALUES (?, ?, 2026, 6)", 3301 + i, contas[i]);
            }
            for (String sql : new String[]{"INSERT INTO CONTABIL_ORGAO (ID_ORGAO, NOME) VALUES ('033000', 'AUTARQUIA TESTE')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, ID_EXERCICIO, NIVEL) VALUES (3301, '33903900', 2026, 6)",
                "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGDESPESA, ID_APLICACAO) VALUES (3301, '033000', 2026, 3301, '0110000')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, ID_SUBELEMENTO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, VALOR, DATA)"
                + " VALUES (3301, 3301, 0, 'EMR', 3301, 3301, '033000', 2026, 500, '2026-01-02')",
                "INSERT INTO CONTABIL_PRELIQUIDACAO (ID_PRELIQUIDACAO, ID_REGEMPENHO, ANULACAO, VALOR) VALUES (3301, 3301, 'N', 100)",
                "INSERT INTO CONTABIL_PRELIQUIDACAO (ID_PRELIQUIDACAO, ID_REGEMPENHO, ANULACAO, VALOR) VALUES (3302, 3301, 'N', 1)",
                "INSERT INTO CONTABIL_PRELIQUIDACAO (ID_PRELIQUIDACAO, ID_REGEMPENHO, ANULACAO, ID_ANULACAO, VALOR) VALUES (3303, 3301, 'S', 3302, -1)"}) {
                comum.Funcao.executar(c, sql);
            }
            // Runs on c, so it sees the uncommitted rows inserted above.
            ContabilizacaoEncerramento2013.contabilizarMesTreze(c);
            String credito = "SELECT SUM(VALOR) FROM CONTABIL_DIARIO WHERE ID_ORGAO = '033000' AND TIPO = 'E13' AND ID_CREDORA = ";
            // 500 committed, minus the pending 100, minus the annulled pair (1 + (−1) = 0), leaves
            // 400.
            assertEquals(400, a.getPrimeiroValorDbl(c, credito + 3302), 0.001);
            assertEquals(100, a.getPrimeiroValorDbl(c, credito + 3305), 0.001);
        } finally {
            c.rollback();
            c.close();
        }
    }

    /** A closing that can't be posted (no plan of accounts for it) undoes the whole redo. */
    @Test
    public void falhaNoEncerramentoNaoAlteraNada() throws Exception {
        Acesso a = dados();
        try {
            new FrmRecontabilizar2014(a).recontabilizar(1, 12, true);
            fail();
        } catch (RuntimeException e) {
            // Only a RuntimeException is caught; any other exception type still fails the test.
            assertTrue(e.getMessage().startsWith("Plano de contas nao encontrado"));
        }
        // The stale 999 REO row is still there and no PGO row exists, so the reposting done before
        // the closing was not kept.
        assertEquals(999, valor(a, "SELECT VALOR FROM CONTABIL_DIARIO WHERE TIPO = 'REO' AND ID_LANCTO = 3001"), 0.001);
        assertEquals(0, valor(a, "SELECT COUNT(*) FROM CONTABIL_DIARIO WHERE TIPO = 'PGO' AND ID_ORGAO = '030000'"), 0);
    }
}
