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
}
