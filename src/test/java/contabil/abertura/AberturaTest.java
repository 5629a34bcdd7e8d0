/*
 * Exercises the exercise-opening screens against a test database. AberturaExercicio takes typed
 * opening entries and keeps the month 0 ledger in CONTABIL_RAZAO, and CadastroCorrenteCad fills
 * current-account columns. Abertura2013 imports last year's balances through old-plan links, and
 * DlgAbertura2015 carries bank accounts forward. preparar clears the 7000–7199 id ranges before
 * every test. Tests reach private fields and methods through campo and chamar and check results
 * with SQL through the shared Acesso. The screen fills its grid off the calling thread, so tests
 * wait with Thread.sleep before reading it.
 */
package contabil.abertura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;

public class AberturaTest {

    /**
     * Connection holder shared by the screens and the checks; preparar sets it again before every
     * test.
     */
    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // The ranges cover the plan, ledger, link, opening and bank rows the tests insert. Account
        // 7102's month 0 ledger lies outside them, so the tests that post to it clear it
        // themselves.
        Banco.executar("DELETE FROM CONTABIL_CONTA_PLANO WHERE ID_CONTA = 7152",
                "DELETE FROM CONTABIL_CONTA WHERE ID_CONTA = 7152",
                "DELETE FROM CONTABIL_ABERTURA WHERE ID_REGPLANO BETWEEN 7100 AND 7199 OR ID_ABERTURA = 7001",
                "DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO BETWEEN 7150 AND 7199",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO BETWEEN 7150 AND 7199",
                "DELETE FROM CONTABIL_PLANO_CONTA_ANTERIOR WHERE ID_REGPLANO_ITEM BETWEEN 7000 AND 7999");
    }

    /**
     * Reads a field declared on the runtime class itself, private ones included; inherited fields
     * are not found.
     */
    private static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Calls a no-argument method declared on the runtime class; any exception it throws arrives
     * wrapped in InvocationTargetException.
     */
    private static void chamar(Object o, String nome) throws Exception {
        Method m = o.getClass().getDeclaredMethod(nome);
        m.setAccessible(true);
        m.invoke(o);
    }

    /**
     * Returns the first column of the first row as an int, which suits COUNT queries.
     */
    private int contar(String sql) {
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
    }

    /**
     * An opening entry typed in the grid is saved with its kind, account and value, beside an entry
     * already stored, which the grid shows once; that entry's account has a current account, so the
     * link "Alterar conta corrente" opens its detail.
     */
    @Test
    public void lancamentoDeAbertura() throws Exception {
        // Clears 7102's month 0 ledger so the later sums count only this test's posts. Creates
        // exercise 2027 only if it is missing, and stores entry 7001 on account 7101 for the grid
        // to show.
        Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 7102 AND MES = 0",
                "UPDATE OR INSERT INTO EXERCICIO (ID_EXERCICIO) VALUES (2027) MATCHING (ID_EXERCICIO)",
                "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR)"
                + " VALUES (7001, 'ABE', 'D', 2026, '020000', 7101, 100)");
        // Opening the screen fills the grid with no failure in the filling thread.
        final StringBuilder falhas = new StringBuilder();
        // Collects exceptions from any thread that dies uncaught while the screen loads; the
        // handler is reset to null right after the wait, so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                falhas.append(e);
            }
        });
        AberturaExercicio tela = new AberturaExercicio(null, acesso);
        // Fixed wait for the grid-filling thread to finish before the failures are checked and the
        // grid is read.
        Thread.sleep(1500);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("", falhas.toString());
        chamar(tela, "inserir");
        Combo.selecionar((JComboBox) campo(tela, "comboEspecie"), "DÉBITO");
        Combo.selecionar((JComboBox) campo(tela, "comboPlano"), "3.6.1.1.1.01");
        EddyTableModel grade = (EddyTableModel) campo(tela, "eddyModel");
        int linha = (Integer) campo(tela, "posicaoEdicao");
        // The value goes into column 3 of the edited grid row as well as into edtValor before
        // salvar runs.
        grade.getRow(linha).setCellData(3, "2.500,00");
        ((JTextField) campo(tela, "edtValor")).setText("2.500,00");
        chamar(tela, "salvar");
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_REGPLANO = 7102 AND ESPECIE = 'D' AND VALOR = 2500"
                + " AND TIPO_ABERTURA = 'ABE' AND ID_EXERCICIO = 2026"));
        // The new entry is posted to its account's month 0 ledger.
        assertEquals(2500, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VL_DEBITO - VL_CREDITO) FROM CONTABIL_RAZAO"
                + " WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND MES = 0 AND ID_REGPLANO = 7102"), 0.001);
        // Os totais da tela são os do banco, que já têm o lançamento gravado.
        String soma = "SELECT COALESCE(SUM(VALOR), 0) FROM CONTABIL_ABERTURA WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND ESPECIE = ";
        // Each screen total must equal the database sum for its kind, which already includes the
        // 2500 just saved.
        assertEquals(acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), soma + "'D'"), ((EddyNumericField) campo(tela, "txtTotalDebito")).getDoubleValue(), 0.001);
        assertEquals(acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), soma + "'C'"), ((EddyNumericField) campo(tela, "txtTotalCredito")).getDoubleValue(), 0.001);
        // The grid row count must match the 'ABE' openings whose account exists in the plan, so
        // stored entry 7001 appears only once.
        assertEquals(contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA A INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = A.ID_REGPLANO"
                + " WHERE A.ID_ORGAO = '020000' AND A.ID_EXERCICIO = 2026 AND A.TIPO_ABERTURA = 'ABE'"), grade.getRowCount());
        // Selects the row whose column 4 holds id 7001; String.valueOf turns a null cell into
        // "null" instead of throwing.
        for (int i = 0; i < grade.getRowCount(); i++) {
            if ("7001".equals(String.valueOf(grade.getRow(i).getCell(4).getData()))) {
                ((JTable) campo(tela, "tblPrincipal")).setRowSelectionInterval(i, i);
            }
        }
        // One-element array, so the anonymous thread can set a flag the test reads after join.
        final boolean[] detalhe = {false};
        // The click may block on a modal dialog, so this thread closes it: up to 50 polls 100 ms
        // apart (about 5 s) look on the event thread for a showing dialog whose content pane is a
        // CadastroCorrenteCad.
        Thread fechar = new Thread() {
            public void run() {
                for (int i = 0; i < 50 && !detalhe[0]; i++) {
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane() instanceof CadastroCorrenteCad) {
                                        detalhe[0] = true;
                                        w.dispose();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An interrupt or an invocation failure ends the polling; the assertion on
                        // detalhe then reports the missing dialog.
                        return;
                    }
                }
            }
        };
        // As a daemon, the poller cannot keep the JVM running.
        fechar.setDaemon(true);
        fechar.start();
        teste.Telas.clicar(tela.lblAlterar);
        fechar.join();
        assertTrue(Dialogos.mensagens().toString(), detalhe[0]);
        // With 2027 chosen, a new entry is stored and posted under 2027, the exercise its grid shows.
        Combo.selecionar((JComboBox) campo(tela, "txtExercicio"), "2027");
        // Gives the grid time to reload for exercise 2027 before a new entry is inserted.
        Thread.sleep(1000);
        chamar(tela, "inserir");
        Combo.selecionar((JComboBox) campo(tela, "comboEspecie"), "DÉBITO");
        Combo.selecionar((JComboBox) campo(tela, "comboPlano"), "3.6.1.1.1.01");
        // Reloading may have changed the row being edited, so posicaoEdicao is read again.
        linha = (Integer) campo(tela, "posicaoEdicao");
        grade.getRow(linha).setCellData(3, "700,00");
        ((JTextField) campo(tela, "edtValor")).setText("700,00");
        chamar(tela, "salvar");
        // The 700 entry must be stored under 2027, the exercise the grid now shows, and posted to
        // 2027's month 0 ledger.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_REGPLANO = 7102 AND VALOR = 700 AND ID_EXERCICIO = 2027"));
        assertEquals(700, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VL_DEBITO - VL_CREDITO) FROM CONTABIL_RAZAO"
                + " WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2027 AND MES = 0 AND ID_REGPLANO = 7102"), 0.001);
        // Editing it to 800 and then removing it move 2027's ledger only; 2026's keeps its 2500.
        chamar(tela, "alterar");
        grade.getRow(linha).setCellData(3, "800,00");
        ((JTextField) campo(tela, "edtValor")).setText("800,00");
        chamar(tela, "salvar");
        // The exercise is appended to this prefix, so the same query checks 2027 and 2026.
        String razao = "SELECT SUM(VL_DEBITO - VL_CREDITO) FROM CONTABIL_RAZAO WHERE ID_ORGAO = '020000' AND MES = 0 AND ID_REGPLANO = 7102 AND ID_EXERCICIO = ";
        assertEquals(800, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), razao + "2027"), 0.001);
        chamar(tela, "remover");
        // Removal brings 2027's ledger to 0 while 2026 keeps the 2500 posted earlier.
        assertEquals(0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), razao + "2027"), 0.001);
        assertEquals(2500, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), razao + "2026"), 0.001);
    }

    /** Openings of 100 and 50 on account 7102 (month 0 ledger 150), on the screen with the entry id selected. */
    private AberturaExercicio telaComDuasAberturas(String id) throws Exception {
        // The ledger row of 150 equals the two openings, 100 + 50, so edits and removals can be
        // checked against a consistent start.
        Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 7102 AND MES = 0",
                "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR)"
                + " VALUES (7001, 'ABE', 'D', 2026, '020000', 7102, 100)",
                "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR)"
                + " VALUES (7002, 'ABE', 'D', 2026, '020000', 7102, 50)",
                "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO) VALUES ('020000', 2026, 0, 7102, 150, 0)");
        AberturaExercicio tela = new AberturaExercicio(null, acesso);
        Thread.sleep(1500);
        EddyTableModel grade = (EddyTableModel) campo(tela, "eddyModel");
        // Selects the grid row whose column 4 holds the requested entry id.
        for (int i = 0; i < grade.getRowCount(); i++) {
            if (id.equals(String.valueOf(grade.getRow(i).getCell(4).getData()))) {
                ((JTable) campo(tela, "tblPrincipal")).setRowSelectionInterval(i, i);
            }
        }
        return tela;
    }

    /** Editing an opening entry leaves its account's month 0 ledger with the openings as they now stand. */
    @Test
    public void alteracaoDaAbertura() throws Exception {
        // Entry 7001 holds 100; editing it to 250 leaves 250 + 50 = 300 in the ledger.
        AberturaExercicio tela = telaComDuasAberturas("7001");
        EddyTableModel grade = (EddyTableModel) campo(tela, "eddyModel");
        chamar(tela, "alterar");
        grade.getRow((Integer) campo(tela, "posicaoEdicao")).setCellData(3, "250,00");
        ((JTextField) campo(tela, "edtValor")).setText("250,00");
        chamar(tela, "salvar");
        assertEquals(300, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VL_DEBITO - VL_CREDITO) FROM CONTABIL_RAZAO"
                + " WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND MES = 0 AND ID_REGPLANO = 7102"), 0.001);
        // Clears 7102's month 0 ledger, which preparar's ranges do not cover.
        Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 7102 AND MES = 0");
    }

    /** Removing an opening entry takes its amount out of the account's month 0 ledger. */
    @Test
    public void remocaoDaAbertura() throws Exception {
        // Entry 7002 holds 50; removing it leaves 150 − 50 = 100.
        AberturaExercicio tela = telaComDuasAberturas("7002");
        chamar(tela, "remover");
        assertEquals(100, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VL_DEBITO - VL_CREDITO) FROM CONTABIL_RAZAO"
                + " WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND MES = 0 AND ID_REGPLANO = 7102"), 0.001);
        // The debit total on the screen no longer counts the removed entry.
        assertEquals(acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT COALESCE(SUM(VALOR), 0) FROM CONTABIL_ABERTURA"
                + " WHERE ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND ESPECIE = 'D'"), ((EddyNumericField) campo(tela, "txtTotalDebito")).getDoubleValue(), 0.001);
        // Same cleanup as after the edit test, since this ledger lies outside preparar's ranges.
        Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 7102 AND MES = 0");
    }

    /** The current-account form writes only the columns the account's element asks for. */
    @Test
    public void contaCorrenteDaAbertura() throws Exception {
        // The entry already has fornecedor 7001, so the check below also shows that this column is
        // kept.
        Banco.executar("INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR, ID_FORNECEDOR)"
                + " VALUES (7001, 'ABE', 'D', 2026, '020000', 7101, 100, 7001)");
        // The element is looked up for plan code 111110100, and it decides which fields the form
        // shows.
        CadastroCorrenteCad cad = new CadastroCorrenteCad(acesso, 7001, ContasCorrentes.getElementoCorrente("111110100"));
        // Every text field in the form's first container gets 07110000; the check expects it in
        // ID_RECURSO and ID_APLICACAO.
        for (Component c : ((Container) cad.getComponent(0)).getComponents()) {
            if (c instanceof JTextField) {
                ((JTextField) c).setText("07110000");
            }
        }
        cad.btnSalvar.doClick();
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_ABERTURA = 7001 AND ID_RECURSO = '07110000'"
                + " AND ID_APLICACAO = '07110000' AND ID_FORNECEDOR = 7001"));
    }

    /**
     * The 2013 opening carries last year's balances through the old-plan links; an unlinked account blocks it.
     * The model-database opening's bank-account step carries a 2025 account to the account its plan code's link names.
     */
    @Test
    public void aberturaPeloPlanoAnterior() throws Exception {
        // Account 7151 ends 2025 with 900 − 150 = 750 debit and 7152 with 320.4 credit; at first
        // only code 711100000 has a 2026 link, to 7101.
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7151, '711100000', 'CAIXA ANTIGO', 6, 2025)",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7152, '721100000', 'FORNECEDORES ANTIGO', 6, 2025)",
                "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO) VALUES ('020000', 2025, 5, 7151, 900, 150)",
                "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO) VALUES ('020000', 2025, 6, 7152, 0, 320.4)",
                "INSERT INTO CONTABIL_PLANO_CONTA_ANTERIOR (ID_REGPLANO_ITEM, ID_EXERCICIO, ID_PLANO, ID_REGPLANO) VALUES (7001, 2026, '711100000', 7101)");
        Abertura2013 tela = new Abertura2013(acesso);
        // With 7152's code unlinked, the import is refused with the message checked below.
        tela.importar();
        assertTrue(Dialogos.mensagens().contains("Há contas do plano anterior sem correspondência no plano atual. Cadastre-as antes de importar."));
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA_ANTERIOR (ID_REGPLANO_ITEM, ID_EXERCICIO, ID_PLANO, ID_REGPLANO) VALUES (7002, 2026, '721100000', 7105)");
        // The table is reloaded after linking 721100000 to 7105, and the answer 0 is preset for
        // the import's question.
        tela.preencherTabela();
        Dialogos.responder(0);
        tela.importar();
        // 900 debit − 150 credit gives a 750 debit opening on 7101; 7152's credit-only 320.4
        // becomes a credit opening on 7105.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_REGPLANO = 7101 AND ESPECIE = 'D' AND VALOR = 750 AND ID_EXERCICIO = 2026"));
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_REGPLANO = 7105 AND ESPECIE = 'C' AND VALOR = 320.4 AND ID_EXERCICIO = 2026"));
        tela.dispose();
        // Bank account 7152 is tied in 2025 to plan 7151, whose code 711100000 links to 7101 for
        // 2026.
        Banco.executar("INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, NOME, ATIVO) VALUES (7152, '020000', 'BANCO ANTIGO', 'S')",
                "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO) VALUES (7152, 7152, 2025, '020000', 7151)");
        DlgAbertura2015 dlg = new DlgAbertura2015(null, acesso);
        // atualizarContasBancarias is called directly, so the dialog's private transaction is set
        // by hand and committed after the call.
        Field transacao = DlgAbertura2015.class.getDeclaredField("transacao");
        transacao.setAccessible(true);
        transacao.set(dlg, acesso.novaTransacao());
        chamar(dlg, "atualizarContasBancarias");
        ((EddyConnection) transacao.get(dlg)).commit();
        // The step must add a 2026 row tying account 7152 to 7101.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_CONTA_PLANO WHERE ID_CONTA = 7152 AND ID_EXERCICIO = 2026 AND ID_REGPLANO = 7101"));
        dlg.dispose();
    }
}
