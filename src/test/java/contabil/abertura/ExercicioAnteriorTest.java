package contabil.abertura;

import static org.junit.Assert.assertEquals;

import componente.Acesso;

import contabil.Global;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.Dialogos;

/** The carries from the earlier exercise, run from 2027 into 2028 so no other test's rows are replaced. */
public class ExercicioAnteriorTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        Banco.executar("UPDATE OR INSERT INTO EXERCICIO (ID_EXERCICIO) VALUES (2027) MATCHING (ID_EXERCICIO)",
                "UPDATE OR INSERT INTO EXERCICIO (ID_EXERCICIO) VALUES (2028) MATCHING (ID_EXERCICIO)",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO BETWEEN 7160 AND 7169",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7161, '218810100', 'CONSIGNAÇÕES', 6, 2027, 'C')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7162, '218810100', 'CONSIGNAÇÕES', 6, 2028, 'C')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7163, '191110000', 'PREVISÃO', 6, 2027, 'D')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO, NATUREZA) VALUES (7164, '191110000', 'PREVISÃO', 6, 2028, 'D')");
    }

    @After
    public void restaurar() {
        Global.exercicio = 2026;
    }

    private static void escolher(Object tela, String metodo) throws Exception {
        Field f = tela.getClass().getDeclaredField("txtExercicio");
        f.setAccessible(true);
        JComboBox combo = (JComboBox) f.get(tela);
        for (int i = 0; i < combo.getItemCount(); i++) {
            if ("2027".equals(String.valueOf(combo.getItemAt(i)))) {
                combo.setSelectedIndex(i);
            }
        }
        Method m = tela.getClass().getDeclaredMethod(metodo, ActionEvent.class);
        m.setAccessible(true);
        m.invoke(tela, new Object[]{null});
    }

    private int contar(String sql) {
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
    }

    /** Extra fichas come over with their balance and the current year's account. */
    @Test
    public void fichasExtras() throws Exception {
        Banco.executar("DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO IN (2027, 2028)",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME, ID_REGPLANO, VL_ANTERIOR, ID_TITULO)"
                + " VALUES (2027, '020000', 7001, 'E', 'CONSIGNAÇÃO INSS', 7161, 100, 4)");
        Global.exercicio = 2028;
        escolher(new DlgImportarFichasExtrasExercicioAnterior(acesso, null), "jButton1ActionPerformed");
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO = 2028 AND ID_EXTRA = 7001 AND TIPO_FICHA = 'E'"
                + " AND ID_REGPLANO = 7162 AND VL_ANTERIOR = 100 AND NOME = 'CONSIGNAÇÃO INSS'"));
    }

    /** The balance of the revenue-forecast account (1911) opens the year on the current year's account. */
    @Test
    public void previsaoDaReceita() throws Exception {
        Banco.executar("DELETE FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028", "DELETE FROM CONTABIL_DIARIO WHERE ID_DIARIO = 7001",
                "INSERT INTO CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, TIPO, ID_DEVEDORA, ID_CREDORA, VALOR, MES, ID_RECEITA, ID_APLICACAO)"
                + " VALUES (7001, 2027, '020000', 'REO', 7163, 7161, 500, 5, '11125001', '07110000')");
        Global.exercicio = 2028;
        escolher(new DlgImportarPrevisaoAnterior(acesso, null), "jButton1ActionPerformed");
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_EXERCICIO = 2028 AND ID_REGPLANO = 7164 AND ESPECIE = 'D'"
                + " AND VALOR = 500 AND TIPO_ABERTURA = 'ABE'"));
        Banco.executar("DELETE FROM CONTABIL_DIARIO WHERE ID_DIARIO = 7001");
    }

    private static Object campo(Object tela, String nome) throws Exception {
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }

    /** Waits for the grid that a worker thread fills. */
    private static void aguardar(Object tela, int linhas) throws Exception {
        eddydata.modelo.tabela.EddyTableModel grade = (eddydata.modelo.tabela.EddyTableModel) campo(tela, "mdlPrincipal");
        for (int i = 0; i < 100 && grade.getRowCount() < linhas; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    /** Unpaid extra empenhos of the earlier year are re-issued as EME with their balance. */
    @Test
    public void empenhosExtras() throws Exception {
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2027, 2028) AND ID_EXTRA = 7002",
                "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXERCICIO = 2027 AND ID_EXTRA = 7002",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2027, '020000', 7002, 'E', 'CAUÇÕES')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7011, 7011, 0, 2027, '020000', 'EME', 7002, 'E', 7001, 400, '2027-06-01')");
        Global.exercicio = 2028;
        DlgImportarEmpenhoExtraAnterior tela = new DlgImportarEmpenhoExtraAnterior(acesso, null);
        escolher(tela, "txtExercicioActionPerformed");
        aguardar(tela, 1);
        Method importar = DlgImportarEmpenhoExtraAnterior.class.getDeclaredMethod("btnImportarActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO = 2028 AND TIPO_DESPESA = 'EME' AND ID_EXTRA = 7002"
                + " AND VALOR = 400 AND ID_FORNECEDOR = 7001"));
        tela.dispose();
    }

    /** Unpaid budget empenhos of the earlier year become restos (EMR) of the current one. */
    @Test
    public void restosAPagar() throws Exception {
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO IN (2027, 2028) AND ID_EMPENHO = 7021",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = 7165",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (7165, '213110101', 'FORNECEDORES', 6, 2028)",
                "UPDATE OR INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME) VALUES (2028, '020000', 7003, 'E', 'CAUÇÕES')"
                + " MATCHING (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA)",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, ID_FICHA, ID_FORNECEDOR, VALOR, DATA)"
                + " VALUES (7021, 7021, 0, 2027, '020000', 'EMO', 7001, 7001, 800, '2027-07-01')");
        Global.exercicio = 2028;
        DlgImportarRestosExercicioAnterior tela = new DlgImportarRestosExercicioAnterior(acesso, null);
        escolher(tela, "txtExercicioActionPerformed");
        aguardar(tela, 1);
        Method importar = DlgImportarRestosExercicioAnterior.class.getDeclaredMethod("importar");
        importar.setAccessible(true);
        importar.invoke(tela);
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EXERCICIO = 2027 AND TIPO_DESPESA = 'EMR' AND ID_EMPENHO = 7021"
                + " AND VALOR = 800"));
        tela.dispose();
    }

    /** The month's depreciation per account becomes a variation on the depreciation ficha. */
    @Test
    public void depreciacaoDoPatrimonio() throws Exception {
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
        Global.exercicio = 2028;
        DlgImportarPatrimonio tela = new DlgImportarPatrimonio(acesso, null);
        ((JComboBox) campo(tela, "txtMes")).setSelectedIndex(2);
        ((javax.swing.JTextField) campo(tela, "txtData")).setText("31/03/2028");
        Method importar = DlgImportarPatrimonio.class.getDeclaredMethod("jButton1ActionPerformed", ActionEvent.class);
        importar.setAccessible(true);
        importar.invoke(tela, new Object[]{null});
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_VARIACAO WHERE ID_EXERCICIO = 2028 AND ID_FICHA = 7078 AND ID_REGPLANO = 7167"
                + " AND VALOR = 100 AND DATA = '2028-03-31'"));
        tela.dispose();
    }
}
