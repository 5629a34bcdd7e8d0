/*
 * Tests for the dialogs that carry an earlier exercise into the current one, run from 2027 into
 * 2028. Each test seeds rows through Banco.executar, sets Global.exercicio to the target year, and
 * builds the dialog. It then uses reflection to reach private fields and to invoke button handlers
 * with a null event, and asserts row counts with contar. Dialogs that load their lists on a worker
 * thread are awaited by polling, with aguardar for the grid and escolherArquivo for the file
 * choosers those threads open. preparar and restaurar bracket every test, and the tests share
 * Global.exercicio and the órgão '020000' rows, so the restore step matters for later tests.
 */
package contabil.abertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import com.thoughtworks.xstream.XStream;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.contascontabeis.ExportarContasContabeis;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascontabeis.xml.MovimentoMensal_;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.CredorFornecedor_;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.VencimentoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import teste.Banco;
import teste.Dialogos;

/** The carries from the earlier exercise, run from 2027 into 2028 so no other test's rows are replaced. */
public class ExercicioAnteriorTest {

    /**
     * Connection helper shared by every dialog the tests build and by contar; a new one is taken
     * before each test.
     */
    private Acesso acesso;

    /**
     * Runs before each test. The DELETE over the 7160–7169 range also clears the plan accounts
     * that single tests insert (7165–7169), so those tests can insert them without a prior delete.
     */
    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        // Dialogos is started before any dialog is built; razaoDosArquivos reads
        // Dialogos.mensagens() as its failure text.
        Dialogos.iniciar();
        // Each plan code is seeded in both years, 7161/7162 for 218810100 and 7163/7164 for
        // 191110000. The asserts expect a 2027 row to arrive on the 2028 account with the same
        // ID_PLANO. The UPDATE OR INSERT rows keep the exercises and supplier 7001 idempotent
        // across runs.
        Banco.executar("UPDATE OR INSERT INTO EXERCICIO (ID_EXERCICIO) VALUES (2027) MATCHING (ID_EXERCICIO)",
                "UPDATE OR INSERT INTO EXERCICIO (ID_EXERCICIO) VALUES (2028) MATCHING (ID_EXERCICIO)",
                "UPDATE OR INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME) VALUES (7001, '020000', 'SERVIDORES MUNICIPAIS') MATCHING (ID_FORNECEDOR, ID_ORGAO)",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO BETWEEN 7160 AND 7169",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7161, '218810100', 'CONSIGNAÇÕES', 6, 2027, 'C')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7162, '218810100', 'CONSIGNAÇÕES', 6, 2028, 'C')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7163, '191110000', 'PREVISÃO', 6, 2027, 'D')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7164, '191110000', 'PREVISÃO', 6, 2028, 'D')");
    }

    /**
     * Global.exercicio is static and shared by every test, so it is put back to 2026 after each
     * one. ID_SIAFI and ID_TRIBUNAL are cleared because the file-based tests set them on órgão
     * '020000'.
     */
    @After
    public void restaurar() throws Exception {
        Global.exercicio = 2026;
        Banco.executar("UPDATE CONTABIL_ORGAO SET ID_SIAFI = NULL, ID_TRIBUNAL = NULL WHERE ID_ORGAO = '020000'");
    }

    /**
     * Selects exercise 2027 in the dialog's private txtExercicio combo, then calls the named
     * private handler with a null ActionEvent, so handlers used this way must not read their
     * event.
     */
    private static void escolher(Object tela, String metodo) throws Exception {
        Field f = tela.getClass().getDeclaredField("txtExercicio");
        f.setAccessible(true);
        JComboBox combo = (JComboBox) f.get(tela);
        // Items are compared through String.valueOf, so the match works whether the combo holds
        // Integers or Strings. The loop does not break, so a repeated 2027 ends on its last copy,
        // and a missing one leaves the selection unchanged.
        for (int i = 0; i < combo.getItemCount(); i++) {
            if ("2027".equals(String.valueOf(combo.getItemAt(i)))) {
                combo.setSelectedIndex(i);
            }
        }
        // The handler is looked up on the dialog's own class with an ActionEvent parameter; an
        // inherited handler or another signature would throw NoSuchMethodException.
        Method m = tela.getClass().getDeclaredMethod(metodo, ActionEvent.class);
        m.setAccessible(true);
        m.invoke(tela, new Object[]{null});
    }

    /**
     * Returns the first column of the first row as an int; every caller passes a SELECT COUNT(*)
     * so the result is the number of matching rows.
     */
    private int contar(String sql) {
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
    }

    /**
     * Extra fichas come over with their balance and the current year's account; a title-1 ficha's
     * cancellation counts once, however many items its event has.
     */
    @Test
    public void fichasExtras() throws Exception {
        // Ficha 7001 (title 4) carries 100 unchanged. Ficha 7004 (title 1) starts at 100 with a
        // variation of -30 whose event 7004 has two items, so the expected opening is 100 - 30 =
        // 70. Counting the cancellation once per item would give 40. Event, items and variation
        // are deleted first so reruns start clean.
        Banco.executar("DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO IN (2027, 2028)",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME, ID_REGPLANO, VL_ANTERIOR, ID_TITULO)"
                + " VALUES (2027, '020000', 7001, 'E', 'CONSIGNAÇÃO INSS', 7161, 100, 4)",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME, ID_REGPLANO, VL_ANTERIOR, ID_TITULO)"
                + " VALUES (2027, '020000', 7004, 'E', 'RESTOS A PAGAR', 7161, 100, 1)",
                "DELETE FROM CONTABIL_VARIACAO WHERE ID_VARIACAO = 7004", "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO = 7004",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 7004",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7169, '632910100', 'RESTOS CANCELADOS', 6, 2027)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, NOME) VALUES (7004, 'VAR', 7004, 2027, 'CANCELAMENTO DE RESTOS')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_DEBITO) VALUES (7004, 'VAR', 1, 7169)",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_ITEM, ID_CREDITO) VALUES (7004, 'VAR', 2, 7169)",
                "INSERT INTO CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_EXTRA, TIPO_FICHA, VALOR)"
                + " VALUES (7004, 2027, '020000', '2027-08-01', 7004, 7004, 'E', -30)");
        // The import reads 2027 from the combo and writes into the exercise held here.
        Global.exercicio = 2028;
        escolher(new DlgImportarFichasExtrasExercicioAnterior(acesso, null), "jButton1ActionPerformed");
        // The 2028 copy must point at 7162, the 2028 account with the same ID_PLANO as the 2027
        // account 7161, and keep both name and balance.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO = 2028 AND ID_EXTRA = 7001 AND TIPO_FICHA = 'E'"
                + " AND ID_REGPLANO = 7162 AND VL_ANTERIOR = 100 AND NOME = 'CONSIGNAÇÃO INSS'"));
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO = 2028 AND ID_EXTRA = 7004 AND VL_ANTERIOR = 70"));
        // The event fixtures are removed after the test because preparar does not clear them.
        Banco.executar("DELETE FROM CONTABIL_VARIACAO WHERE ID_VARIACAO = 7004", "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO = 7004",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 7004");
    }

    /** The balance of the revenue-forecast account (1911) opens the year on the current year's account. */
    @Test
    public void previsaoDaReceita() throws Exception {
        // Openings of 2028 are wiped first so the single expected row is the only one. Journal
        // entry 7001 debits 7163 with 500 in 2027.
        Banco.executar("DELETE FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028", "DELETE FROM CONTABIL_DIARIO WHERE ID_DIARIO = 7001",
                "INSERT INTO CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, TIPO, ID_DEVEDORA, ID_CREDORA, VALOR, MES, ID_RECEITA, ID_APLICACAO)"
                + " VALUES (7001, 2027, '020000', 'REO', 7163, 7161, 500, 5, '11125001', '07110000')");
        Global.exercicio = 2028;
        escolher(new DlgImportarPrevisaoAnterior(acesso, null), "jButton1ActionPerformed");
        // The 500 debited to 7163 in 2027 must open on its 2028 twin 7164 as a debit of kind
        // 'ABE'.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028 AND ID_REGPLANO = 7164 AND ESPECIE = 'D'"
                + " AND VALOR = 500 AND TIPO_ABERTURA = 'ABE'"));
        Banco.executar("DELETE FROM CONTABIL_DIARIO WHERE ID_DIARIO = 7001");
    }

    /**
     * Reads a private field of the dialog by name; the field must be declared on the dialog's own
     * class, not inherited.
     */
    private static Object campo(Object tela, String nome) throws Exception {
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }

    /** Waits for the grid that a worker thread fills. */
    private static void aguardar(Object tela, int linhas) throws Exception {
        // The grid is the dialog's private mdlPrincipal model, which the loader thread fills.
        eddydata.modelo.tabela.EddyTableModel grade = (eddydata.modelo.tabela.EddyTableModel) campo(tela, "mdlPrincipal");
        // Polls at most 100 times at 100 ms, about ten seconds, and does not fail on timeout; a
        // slow load shows up as a failed assert later.
        for (int i = 0; i < 100 && grade.getRowCount() < linhas; i++) {
            Thread.sleep(100);
        }
        // After the rows appear, the extra 300 ms gives the worker time to finish what follows the
        // fill, such as re-enabling the exercise combo in restosAPagar.
        Thread.sleep(300);
    }

    /** Unpaid extra empenhos of the earlier year are re-issued as EME with their balance. */
    @Test
    public void empenhosExtras() throws Exception {
        // One EME empenho of 400 on extra ficha 7002, supplier 7001, with no payment, so its whole
        // 400 is open.
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2027, 2028) AND ID_EXTRA = 7002",
                "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO = 2027 AND ID_EXTRA = 7002",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2027, '020000', 7002, 'E', 'CAUÇÕES')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7011, 7011, 0, 2027, '020000', 'EME', 7002, 'E', 7001, 400, '2027-06-01')");
        Global.exercicio = 2028;
        DlgImportarEmpenhoExtraAnterior tela = new DlgImportarEmpenhoExtraAnterior(acesso, null);
        // Here the loader is started by the combo's own action handler, not by a button.
        tela.setModal(false); // the loader shows the screen when it ends; modeless, that does not hold the test
        escolher(tela, "txtExercicioActionPerformed");
        aguardar(tela, 1);
        // Importar is invoked directly once the grid has its row, with a null event like the other
        // handlers.
        Method importar = DlgImportarEmpenhoExtraAnterior.class.getDeclaredMethod("btnImportarActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        // The carried empenho keeps type EME, ficha, supplier and the full 400 because nothing was
        // paid.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO = 2028 AND TIPO_DESPESA = 'EME' AND ID_EXTRA = 7002"
                + " AND VALOR = 400 AND ID_FORNECEDOR = 7001"));
        tela.dispose();
    }

    /** Choosing another year while the first one's list is still loading lists the second year's empenhos alone. */
    @Test
    public void empenhosExtrasDeOutroExercicio() throws Exception {
        // 500 EME empenhos of 10 each are generated for 2027 so its list takes long enough to load
        // that choosing 2026 lands while that load is still running. 2026 gets the single empenho
        // 7031.
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2026, 2027, 2028) AND ID_EXTRA = 7002",
                "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO IN (2026, 2027) AND ID_EXTRA = 7002",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2027, '020000', 7002, 'E', 'CAUÇÕES')",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2026, '020000', 7002, 'E', 'CAUÇÕES')",
                "EXECUTE BLOCK AS DECLARE I INTEGER = 0; BEGIN WHILE (I < 500) DO BEGIN\n"
                + "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (71000 + :I, 71000 + :I, 0, 2027, '020000', 'EME', 7002, 'E', 7001, 10, '2027-06-01'); I = I + 1; END END",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7031, 7031, 0, 2026, '020000', 'EME', 7002, 'E', 7001, 80, '2026-06-01')");
        Global.exercicio = 2028;
        DlgImportarEmpenhoExtraAnterior tela = new DlgImportarEmpenhoExtraAnterior(acesso, null);
        tela.setModal(false);
        JComboBox combo = (JComboBox) campo(tela, "txtExercicio");
        // Setting the selected index fires the combo's listeners, so 2027 starts a load and 2026
        // is chosen right after, with no wait in between.
        for (String ano : new String[]{"2027", "2026"}) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (ano.equals(String.valueOf(combo.getItemAt(i)))) {
                    combo.setSelectedIndex(i);
                }
            }
        }
        // Waits up to 300 × 100 ms for the dialog's threadExportar field to be cleared, taken here
        // as the sign that loading has ended.
        for (int i = 0; i < 300 && campo(tela, "threadExportar") != null; i++) {
            Thread.sleep(100);
        }
        eddydata.modelo.tabela.EddyTableModel grade = (eddydata.modelo.tabela.EddyTableModel) campo(tela, "mdlPrincipal");
        // Only 2026's empenhos are listed: 7031 and none of 2027's (71000 to 71499).
        java.util.List<Integer> empenhos = new java.util.ArrayList<>();
        // Column 0 of the grid is read as the empenho number and parsed as an Integer; a
        // non-numeric cell would throw NumberFormatException.
        for (int i = 0; i < grade.getRowCount(); i++) {
            empenhos.add(Integer.valueOf(String.valueOf(grade.getValueAt(i, 0))));
        }
        // The list itself is the failure message, so a mix of years shows which numbers leaked in.
        assertTrue(empenhos.toString(), empenhos.contains(7031) && empenhos.stream().noneMatch(e -> e >= 71000 && e < 71500));
        tela.dispose();
        // The 500 generated rows are deleted after the test as well, because other tests only
        // delete the 2027/2028 rows of extra 7002.
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2026, 2027) AND ID_EXTRA = 7002");
    }

    /** A sub-empenho comes over with what its payments left open; a paid-off one stays behind. */
    @Test
    public void subempenhosExtras() throws Exception {
        // Empenho 7011 (400) has two SEE sub-empenhos. Number 1 is 300 with 100 paid, leaving 200
        // open. Number 2 is 50 with 50 paid, leaving 0 open. Payments 7012/7013 are deleted first
        // so reruns do not stack them.
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2027, 2028) AND ID_EXTRA = 7002",
                "DELETE FROM CONTABIL_PAGAMENTO WHERE ID_PAGTO IN (7012, 7013)",
                "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO = 2027 AND ID_EXTRA = 7002",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2027, '020000', 7002, 'E', 'CAUÇÕES')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7011, 7011, 0, 2027, '020000', 'EME', 7002, 'E', 7001, 400, '2027-06-01')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7012, 7011, 1, 2027, '020000', 'SEE', 7002, 'E', 7001, 300, '2027-06-01')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7013, 7011, 2, 2027, '020000', 'SEE', 7002, 'E', 7001, 50, '2027-06-01')",
                "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, VALOR, DATA) VALUES (7012, 7012, 2027, '020000', 100, '2027-07-01')",
                "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, VALOR, DATA) VALUES (7013, 7013, 2027, '020000', 50, '2027-07-01')");
        Global.exercicio = 2028;
        DlgImportarEmpenhoExtraAnterior tela = new DlgImportarEmpenhoExtraAnterior(acesso, null);
        tela.setModal(false);
        escolher(tela, "txtExercicioActionPerformed");
        aguardar(tela, 1);
        Method importar = DlgImportarEmpenhoExtraAnterior.class.getDeclaredMethod("btnImportarActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        String see = "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO = 2028 AND TIPO_DESPESA = 'SEE' AND ID_EXTRA = 7002 AND NUMERO = ";
        // Both VALOR and VL_ORIGINAL of the carried sub-empenho must be the open 300 - 100 = 200,
        // not the original 300.
        assertEquals(1, contar(see + "1 AND VALOR = 200 AND VL_ORIGINAL = 200"));
        // The sub-empenho with nothing left open (50 - 50 = 0) must not be created in 2028.
        assertEquals(0, contar(see + "2"));
        tela.dispose();
    }

    /** Unpaid budget empenhos of the earlier year become restos (EMR) of the current one. */
    @Test
    public void restosAPagar() throws Exception {
        // Budget empenho 7021 of 800 on ficha 7001 with no payments. Plan account 7165 and extra
        // ficha 7003 are seeded in 2028 for the import to use.
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2027, 2028) AND ID_EMPENHO = 7021",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = 7165",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7165, '213110101', 'FORNECEDORES', 6, 2028)",
                "UPDATE OR INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2028, '020000', 7003, 'E', 'CAUÇÕES')"
                + " MATCHING (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA)",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7021, 7021, 0, 2027, '020000', 'EMO', 7001, 7001, 800, '2027-07-01')");
        Global.exercicio = 2028;
        DlgImportarRestosExercicioAnterior tela = new DlgImportarRestosExercicioAnterior(acesso, null);
        tela.setModal(false); // the loader shows the screen when it ends; modeless, that does not hold the test
        escolher(tela, "txtExercicioActionPerformed");
        // No other exercise can be chosen while the list loads, and it can again once it is loaded.
        JComboBox exercicios = (JComboBox) campo(tela, "txtExercicio");
        // Checked straight after the load starts, so this relies on the loader still running at
        // that moment.
        assertFalse(exercicios.isEnabled());
        aguardar(tela, 1);
        assertTrue(exercicios.isEnabled());
        // Uses the dialog's private no-argument importar method rather than a button handler.
        Method importar = DlgImportarRestosExercicioAnterior.class.getDeclaredMethod("importar");
        importar.setAccessible(true);
        importar.invoke(tela);
        // The check counts a single EMR row for empenho 7021 in exercise 2027 carrying the full
        // 800.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO = 2027 AND TIPO_DESPESA = 'EMR' AND ID_EMPENHO = 7021"
                + " AND VALOR = 800"));
        tela.dispose();
    }

    /** The month's depreciation per account becomes a variation on the depreciation ficha. */
    @Test
    public void depreciacaoDoPatrimonio() throws Exception {
        // Tombamento T7001 of group G7001, whose ID_SYRIRIA is 123810100, has a depreciation row
        // of 100 dated at the end of the third month. Event 7078 (ficha 7078) is active and points
        // at 7166.
        Banco.executar("DELETE FROM CONTABIL_VARIACAO WHERE ID_EXERCICIO = 2028 AND ID_FICHA = 7078",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 7078", "DELETE FROM PATRIMONIO_TOMBAMENTO WHERE ID_TOMBAMENTO = 'T7001'",
                "DELETE FROM PATRIMONIO_DEPRECIACAO WHERE ID_TOMBAMENTO = 'T7001'", "DELETE FROM PATRIMONIO_GRUPO_SYRIRIA WHERE ID_GRUPO_SYRIRIA = 'G7001'",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO IN (7166, 7167)",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7166, '523280200', 'DEPRECIAÇÃO', 6, 2028)",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7167, '123810100', 'DEPRECIAÇÃO ACUMULADA', 6, 2028)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO) VALUES (7078, 'VAR', 7078, 2028, 7166, 'DEPRECIAÇÃO', 'S')",
                "INSERT INTO PATRIMONIO_GRUPO_SYRIRIA (ID_GRUPO_SYRIRIA, ID_SYRIRIA) VALUES ('G7001', '123810100')",
                "INSERT INTO PATRIMONIO_TOMBAMENTO (ID_TOMBAMENTO, ID_GRUPO_SYRIRIA, ID_ORGAO, VALOR) VALUES ('T7001', 'G7001', '020000', 12000)",
                "INSERT INTO PATRIMONIO_DEPRECIACAO (ID_TOMBAMENTO, DATA, VALOR_NOVO_DEPRECIADO) VALUES ('T7001', '2028-03-31', 100)");
        // DlgImportarPatrimonio takes no exercise from a combo; month and date are set on its
        // private fields below.
        Global.exercicio = 2028;
        DlgImportarPatrimonio tela = new DlgImportarPatrimonio(acesso, null);
        ((JComboBox) campo(tela, "txtMes")).setSelectedIndex(2);
        ((javax.swing.JTextField) campo(tela, "txtData")).setText("31/03/2028");
        // The month combo's index 2 and the typed date (day/month/year) both pick the month of the
        // depreciation row.
        Method importar = DlgImportarPatrimonio.class.getDeclaredMethod("jButton1ActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        // The variation must land on 7167, the 2028 account whose ID_PLANO equals the group's
        // ID_SYRIRIA, and not on the event's own 7166, with the 100 of that month.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_VARIACAO WHERE ID_EXERCICIO = 2028 AND ID_FICHA = 7078 AND ID_REGPLANO = 7167"
                + " AND VALOR = 100 AND DATA = '2028-03-31'"));
        tela.dispose();
    }

    /** Bank-account balances of the earlier year open the current one as 'TRS' deposits. */
    @Test
    public void saldosDasContas() throws Exception {
        // AND binds tighter than OR, so this deletes every movement of account 7051 plus any 2028
        // carried-over movement of any account. Bank 7051 then gets a deposit 'D' of 1500 and a
        // withdrawal 'R' of 400 in 2027.
        Banco.executar("DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_CONTA = 7051 OR ID_EXERCICIO = 2028 AND TRANSF_ANTERIOR = 'S'",
                "DELETE FROM CONTABIL_CONTA WHERE ID_CONTA = 7051", "DELETE FROM CONTABIL_BANCO WHERE ID_BANCO = 7051",
                "INSERT INTO CONTABIL_BANCO (ID_BANCO, NOME) VALUES (7051, 'BANCO DO MUNICÍPIO')",
                "INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, ID_BANCO, NUMERO) VALUES (7051, '020000', 7051, '7051-0')",
                "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_CONTA, ESPECIE, VALOR)"
                + " VALUES (7051, 2027, '020000', '2027-05-02', 'REO', 7051, 'D', 1500)",
                "INSERT INTO CONTABIL_MOVIMENTO_BANCO (ID_REGBANCO, ID_EXERCICIO, ID_ORGAO, DATA, TIPO, ID_CONTA, ESPECIE, VALOR)"
                + " VALUES (7052, 2027, '020000', '2027-06-03', 'PGO', 7051, 'R', 400)");
        Global.exercicio = 2028;
        DlgImportarSaldosContasExercicioAnterior tela = new DlgImportarSaldosContasExercicioAnterior(acesso, null);
        // The first import runs through escolher, which also selects 2027; the second call below
        // reuses that selection.
        escolher(tela, "jButton1ActionPerformed");
        // A second press of Importar on the same selection carries nothing again.
        Method importar = DlgImportarSaldosContasExercicioAnterior.class.getDeclaredMethod("jButton1ActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        // Balance 1500 - 400 = 1100 opens 2028 as one TRS deposit marked TRANSF_ANTERIOR, dated
        // the first day of the year. A count of 1 after two imports means the repeat added
        // nothing.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_MOVIMENTO_BANCO WHERE ID_EXERCICIO = 2028 AND ID_CONTA = 7051 AND ESPECIE = 'D'"
                + " AND VALOR = 1100 AND TIPO = 'TRS' AND TRANSF_ANTERIOR = 'S' AND DATA = '2028-01-01'"));
    }

    /** Writes the balance the way the audit exporters do. */
    private static File xml(Object balancete, boolean contabil) throws Exception {
        // XStream is set up by the exporter's own prepararXStream so the file has the aliases the
        // import dialogs expect to read back.
        XStream x = new XStream();
        if (contabil) {
            ExportarContasContabeis.prepararXStream(x, "A", 2027);
        } else {
            ExportarContasCorrentes.prepararXStream(x, "A", 2027);
        }
        // A temp file; each test deletes it at the end, but an assertion failure earlier leaves it
        // behind.
        File f = File.createTempFile("balancete", ".xml");
        FileOutputStream out = new FileOutputStream(f);
        // The XML string is written as UTF-8 bytes so accented names round-trip.
        out.write(x.toXML(balancete).getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Descriptor of a current-account file. Municipio 7090 and Entidade 7091 equal the ID_SIAFI
     * and ID_TRIBUNAL that the file tests write into órgão '020000'. MesExercicio 14 matches the
     * MES_REFERENCIA 14 used for the stored tribunal file in acertoDeInversao.
     */
    private static DetalheMovimentoMensal_ contasCorrentes() {
        DetalheMovimentoMensal_ b = new DetalheMovimentoMensal_(2027, "A");
        b.getDescritor().Municipio = 7090;
        b.getDescritor().Entidade = 7091;
        b.getDescritor().MesExercicio = 14;
        return b;
    }

    /** The current-account file with a credit of 250 to supplier 07000000000564 on each account. */
    private static DetalheMovimentoMensal_ credoresDe250(String... contas) throws Exception {
        // One CredorFornecedor_ entry per account passed in, all for the same supplier and entity
        // 7091, so a caller controls which accounts the file names.
        DetalheMovimentoMensal_ correntes = contasCorrentes();
        for (String conta : contas) {
            CredorFornecedor_ credor = new CredorFornecedor_();
            credor.setContaContabil(conta);
            credor.setEntidade(7091);
            credor.getCredor().setCNPJ(new CNPJ_("07000000000564"));
            // Entry values of 0, 0, 250, 0 with true, the same 250 the razão test expects as a
            // credit opening.
            MovimentoContabil_.fixarMovimentoContabil(credor.getMovimentoContabil(), 0, 0, 250, 0, true);
            correntes.getContasCorrentes().add(credor);
        }
        return correntes;
    }

    /** Picks the file in the next open-file window (the screens ask for it from a worker thread). */
    private static void escolherArquivo(final File f) throws Exception {
        // A one-element array so the anonymous Runnable can set a flag the outer loop reads.
        final boolean[] feito = {false};
        // Up to 100 tries 100 ms apart. Each try searches on the event thread via invokeAndWait,
        // because the chooser is opened from a worker thread and may not exist yet.
        for (int i = 0; i < 100 && !feito[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    for (Window w : Window.getWindows()) {
                        // Only visible dialogs are searched, and only components placed directly
                        // in their content pane, so a chooser nested deeper would not be found.
                        if (w instanceof JDialog && w.isVisible()) {
                            for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                                // The flag check makes one call approve one chooser only;
                                // razaoDosArquivos calls this twice so the second call waits for
                                // the second chooser.
                                if (c instanceof JFileChooser && !feito[0]) {
                                    ((JFileChooser) c).setSelectedFile(f);
                                    ((JFileChooser) c).approveSelection();
                                    feito[0] = true;
                                }
                            }
                        }
                    }
                }
            });
        }
        // Fails the test if no chooser appeared within the polling time.
        assertTrue("janela de arquivo", feito[0]);
    }

    /** The opening comes from the closing audit files: one current-account entry (a supplier) and one plain account balance. */
    @Test
    public void razaoDosArquivos() throws Exception {
        // The supplier's CPF_CNPJ is the same string that credoresDe250 writes into the file,
        // which is how entry 7005 is expected on the opening. Plan account 7168 in 2028 receives
        // the plain balance.
        Banco.executar("UPDATE CONTABIL_ORGAO SET ID_SIAFI = 7090, ID_TRIBUNAL = 7091 WHERE ID_ORGAO = '020000'",
                "DELETE FROM FORNECEDOR WHERE ID_FORNECEDOR = 7005",
                "INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ) VALUES (7005, '020000', 'PAPELARIA CENTRAL', '07000000000564')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7168, '113110107', 'CRÉDITOS A RECEBER', 6, 2028, 'D')",
                // 218810200 leads through the old-plan table to last year's account, which the import skips.
                "DELETE FROM CONTABIL_PLANO_CONTA_ANTERIOR WHERE ID_REGPLANO_ITEM = 7061",
                "INSERT INTO CONTABIL_PLANO_CONTA_ANTERIOR (ID_REGPLANO_ITEM, ID_EXERCICIO, ID_PLANO, ID_REGPLANO) VALUES (7061, 2028, '218810200', 7161)",
                "DELETE FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028",
                "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR) VALUES (7003, 'ABE', 'D', 2028, '020000', 7164, 500)");
        // The file names 218810200, which the old-plan table sends to the 2027 account 7161 and is
        // skipped, and 218810100, which should arrive on 2028's 7162.
        DetalheMovimentoMensal_ correntes = credoresDe250("218810200", "218810100");
        BalanceteContabilGeral_ contabil = new BalanceteContabilGeral_();
        contabil.getDescritor().Municipio = 7090;
        contabil.getDescritor().Entidade = 7091;
        MovimentoMensal_ conta = new MovimentoMensal_();
        conta.getCodigoContabil().setContaContabil("113110107");
        conta.getCodigoContabil().setEntidadeCtb(7091);
        // Entry values of 0, 0, 0, 400 with false for account 113110107; the assert expects it as
        // a debit of 400 on 7168.
        MovimentoContabil_.fixarMovimentoContabil(conta.getMovimentoContabil(), 0, 0, 0, 400, false);
        contabil.setMovimentoContabil(new java.util.ArrayList<MovimentoMensal_>(java.util.Arrays.asList(conta)));
        File f1 = xml(correntes, false), f2 = xml(contabil, true);
        Global.exercicio = 2028;
        DlgImportarRazaoAnterior tela = new DlgImportarRazaoAnterior(acesso, null);
        ((JCheckBox) campo(tela, "ckBasearSaldoAnterior")).setSelected(true);
        ((JComboBox) campo(tela, "txtExercicio")).setSelectedItem(2027);
        // Selecting the exercise starts the loader, which asks for the current-account file and
        // then the general-balance file in that order.
        escolherArquivo(f1);
        escolherArquivo(f2);
        // Three grid rows are awaited: two current-account entries and one account balance.
        aguardar(tela, 3);
        Method importar = DlgImportarRazaoAnterior.class.getDeclaredMethod("btImportarActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        // A database failure during the inserts leaves the opening that was there.
        acesso.executarSQLbd("CREATE TRIGGER TESTE_FALHA FOR CONTABIL_ABERTURA BEFORE INSERT AS BEGIN NEW.VALOR = 1 / 0; END");
        try {
            importar.invoke(tela, new Object[]{null});
        } finally {
            acesso.executarSQLbd("DROP TRIGGER TESTE_FALHA");
        }
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028 AND ID_ABERTURA = 7003"));
        // Second run with the trigger gone; the same selection and loaded grid are reused.
        importar.invoke(tela, new Object[]{null});
        // The 250 credit on 218810100 opens on 7162 as a credit, tied to supplier 7005 through the
        // CNPJ. The dialog messages are the failure text.
        assertEquals(Dialogos.mensagens().toString(), 1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028 AND ID_REGPLANO = 7162 AND ESPECIE = 'C'"
                + " AND VALOR = 250 AND ID_FORNECEDOR = 7005 AND TIPO_ABERTURA = 'ABE'"));
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028 AND ID_REGPLANO = 7168 AND ESPECIE = 'D' AND VALOR = 400"));
        tela.dispose();
        f1.delete();
        f2.delete();
    }

    /** A current-account file naming an account missing from the plan is dropped whole: Importar then brings none of its entries. */
    @Test
    public void contaDoArquivoNaoEncontrada() throws Exception {
        Banco.executar("UPDATE CONTABIL_ORGAO SET ID_SIAFI = 7090, ID_TRIBUNAL = 7091 WHERE ID_ORGAO = '020000'",
                "DELETE FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028");
        // The second account, 999990000, has no plan entry, so the whole file is to be rejected,
        // including the valid 218810100 entry.
        DetalheMovimentoMensal_ correntes = credoresDe250("218810100", "999990000");
        File f = xml(correntes, false);
        Global.exercicio = 2028;
        DlgImportarRazaoAnterior tela = new DlgImportarRazaoAnterior(acesso, null);
        ((JCheckBox) campo(tela, "ckBasearSaldoAnterior")).setSelected(true);
        ((JComboBox) campo(tela, "txtExercicio")).setSelectedItem(2027);
        escolherArquivo(f);
        javax.swing.JButton botao = (javax.swing.JButton) campo(tela, "btImportar");
        // Waits up to about ten seconds for btImportar to be enabled, used here as the sign the
        // file was processed.
        for (int i = 0; i < 100 && !botao.isEnabled(); i++) {
            Thread.sleep(100);
        }
        Method importar = DlgImportarRazaoAnterior.class.getDeclaredMethod("btImportarActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        // With the file dropped, no 2028 opening may exist at all; the earlier DELETE ensures any
        // row would come from this import.
        assertEquals(0, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028"));
        tela.dispose();
        f.delete();
    }

    /** An empenho's due date inverted between the two sides of 632100000 is corrected by one variation on each ficha. */
    @Test
    public void acertoDeInversao() throws Exception {
        // Opening 7004 holds empenho 15 of 2025 as a 300 credit on 7162. The old tribunal-file row
        // with reference 14 is removed so the one stored later is the only one.
        Banco.executar("UPDATE CONTABIL_ORGAO SET ID_TRIBUNAL = 7091 WHERE ID_ORGAO = '020000'",
                "UPDATE OR INSERT INTO CONTABIL_PARAMETRO (ID_EXERCICIO, ID_ORGAO) VALUES (2028, '020000') MATCHING (ID_EXERCICIO, ID_ORGAO)",
                "DELETE FROM CONTABIL_VARIACAO WHERE ID_EXERCICIO = 2028 AND ID_FICHA IN (7081, 7082)",
                "DELETE FROM CONTABIL_TRIBUNAL_ARQUIVO WHERE ID_ORGAO = '020000' AND MES_REFERENCIA = 14",
                "DELETE FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028 AND ID_EMPENHO = 15",
                "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR, ID_EMPENHO, ANO)"
                + " VALUES (7004, 'ABE', 'C', 2028, '020000', 7162, 300, 15, 2025)");
        DetalheMovimentoMensal_ correntes = contasCorrentes();
        // Two entries on 632100000 for the same empenho, 300 each with different due dates. The
        // first passes 300 in the second amount position and the second passes it in the first, so
        // the sides are swapped between them.
        for (int lado = 0; lado < 2; lado++) {
            VencimentoEmpenho_ v = new VencimentoEmpenho_();
            v.setContaContabil("632100000");
            v.getEntidadeOrcamentaria().setOrgao(7091);
            v.getNumeroEmpenho().setNumero(15);
            v.getNumeroEmpenho().setAno(2025);
            v.setDataVencimento(java.sql.Date.valueOf(lado == 0 ? "2027-03-10" : "2027-04-10"));
            MovimentoContabil_.fixarMovimentoContabil(v.getMovimentoContabil(), lado * 300, (1 - lado) * 300, 0, 0, lado == 1);
            correntes.getContasCorrentes().add(v);
        }
        File f = xml(correntes, false);
        Global.exercicio = 2028;
        DlgImportarRazaoXML tela = new DlgImportarRazaoXML(acesso, null);
        ((JComboBox) campo(tela, "txtExercicio")).setSelectedItem(2027);
        escolherArquivo(f);
        // Two grid rows, one per side, before the correction fields are filled.
        aguardar(tela, 2);
        ((javax.swing.JTextField) campo(tela, "txtData1")).setText("02/01/2028");
        ((javax.swing.JTextField) campo(tela, "txtFichaD")).setText("7081");
        ((javax.swing.JTextField) campo(tela, "txtFichaC")).setText("7082");
        Method acertar = DlgImportarRazaoXML.class.getDeclaredMethod("btImportarActionPerformed", ActionEvent.class);
        acertar.setAccessible(true);
        // Running the correction must create one 300 variation per ficha, on the typed date, each
        // keeping the due date of its own side.
        acertar.invoke(tela, new Object[]{null});
        String filtro = " AND ID_EXERCICIO = 2028 AND ID_EMPENHO = 15 AND ANO = 2025 AND VALOR = 300 AND DATA = '2028-01-02'";
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7081 AND VENCIMENTO = '2027-03-10'" + filtro));
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7082 AND VENCIMENTO = '2027-04-10'" + filtro));
        // The 532700000 correction dates the 2028 opening of that empenho from 2027's closing current-account file.
        java.sql.PreparedStatement ps = acesso.novaTransacao().prepareStatement("INSERT INTO CONTABIL_TRIBUNAL_ARQUIVO (HORARIO, DESCRICAO, DOCUMENTO, ID_ORGAO,"
                + " ID_EXERCICIO, MES_REFERENCIA, COMPACTADO) VALUES (CURRENT_TIMESTAMP, ?, ?, '020000', 2027, 14, 'N')");
        ps.setString(1, ExportarContasCorrentes.DESCRICAO_ARQUIVO);
        ps.setBytes(2, java.nio.file.Files.readAllBytes(f.toPath()));
        ps.executeUpdate();
        ps.getConnection().commit();
        ps.getConnection().close();
        ((JComboBox) campo(tela, "cbConta")).setSelectedIndex(4);
        acertar.invoke(tela, new Object[]{null});
        // IN accepts either due date of the file, so the check does not depend on which of the two
        // sides the dialog picks.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_ABERTURA = 7004 AND ID_EXERCICIO = 2028"
                + " AND DATA_PAGTO IN ('2027-03-10', '2027-04-10')"));
        tela.dispose();
        f.delete();
    }
}
