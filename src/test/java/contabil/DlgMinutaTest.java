/*
 * Checks the decree draft printed by DlgMinuta. It seeds one decree with two credit rows: +2500 on
 * ficha 7001 and −2500 on ficha 7002. It then picks that decree in the dialog's combo and calls
 * the private ok method through reflection. Finally it inspects the report text.
 */
package contabil;

import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;


import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;
import teste.Relatorios;

public class DlgMinutaTest {

    /**
     * Looks the field up on the class passed in rather than on o.getClass(), so it finds a private
     * field declared on DlgMinuta.
     */
    private static Object campo(Class<?> classe, Object o, String nome) throws Exception {
        Field f = classe.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The draft of a decree lists the supplemented and the annulled fichas with their values. */
    @Test
    public void minutaDoDecreto() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // COALESCE fills ASSINATURA3 only when it is null, so an existing value for exercise 2026
        // is kept. The credits are deleted before the decree they belong to, which lets the test
        // be rerun over leftovers from an earlier run.
        Banco.executar("UPDATE EXERCICIO SET ASSINATURA3 = COALESCE(ASSINATURA3, 'JOÃO DA SILVA') WHERE ID_EXERCICIO = 2026",
                "DELETE FROM CONTABIL_CREDITO WHERE ID_DECRETO = '70052026'", "DELETE FROM CONTABIL_DECRETO WHERE ID_DECRETO = '70052026'",
                "INSERT INTO CONTABIL_DECRETO (ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, DATA)"
                + " VALUES ('70052026', 2026, '020000', 1, 1, '70012026', '2026-03-10')",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, ID_FICHA, DATA, VALOR)"
                + " VALUES (7005, '70052026', 2026, '020000', 1, 1, '70012026', 7001, '2026-03-10', 2500)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, ID_FICHA, DATA, VALOR)"
                + " VALUES (7006, '70052026', 2026, '020000', 1, 1, '70012026', 7002, '2026-03-10', -2500)");
        DlgMinuta dlg = new DlgMinuta(acesso);
        // The label "7005/2026" is the one this test expects the combo to show for the decree
        // inserted as ID_DECRETO '70052026'.
        Combo.selecionar((JComboBox) campo(DlgMinuta.class, dlg, "txtDecreto"), "7005/2026");
        // ok is private and takes a Boolean wrapper, so it is looked up with Boolean.class and
        // called with Boolean.TRUE.
        Method ok = DlgMinuta.class.getDeclaredMethod("ok", Boolean.class);
        ok.setAccessible(true);
        ok.invoke(dlg, Boolean.TRUE);
        String texto = Relatorios.texto();
        assertTrue(texto, texto.contains("Nº 7005, DE"));
        // The ficha values are matched in the Brazilian format (2.500,00), while the total below
        // is matched as 2,500.00.
        assertTrue(texto, texto.contains("33903000") && texto.contains("33903900") && texto.contains("2.500,00"));
        // The total is the credits the decree opens, not the annulments added to them.
        assertTrue(texto, texto.matches("(?s).*Total\\s+2,500\\.00.*"));
        // O texto do decreto é HTML: sai formatado, sem as marcas.
        assertTrue(texto, texto.contains("Revogam-se") && !texto.contains("&nbsp") && !texto.contains("<br"));
    }
}
