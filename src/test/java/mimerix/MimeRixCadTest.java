/*
 * Checks that the screen linking an old chart-of-accounts code to a current account accepts a code
 * once and refuses it the second time with a message. It then checks that, in edit mode, pressing
 * Incluir unlocks the old-code field. Private widgets are reached through reflection.
 */
package mimerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;

public class MimeRixCadTest {

    /**
     * getDeclaredField looks only at the object's own class, so the named widget must be declared
     * in MimeRixCad itself and not inherited.
     */
    private static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /** An old-plan code is linked to a current account once; the same code again is refused. */
    @Test
    public void contaAnteriorLigadaAoPlanoAtual() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Starts with no link for code 711110100, so the first aplicar is the one that inserts.
        Banco.executar("DELETE FROM CONTABIL_PLANO_CONTA_ANTERIOR WHERE ID_PLANO = '711110100'");
        // Two passes with the same code: pass 0 must save (true), pass 1 must be refused (false).
        for (int vez = 0; vez < 2; vez++) {
            MimeRixCad cad = new MimeRixCad(acesso, null);
            ((JTextField) campo(cad, "txtIdPlano")).setText("711110100");
            Combo.selecionar((JComboBox) campo(cad, "combodRegPlano"), "111110100");
            assertEquals(vez == 0, cad.aplicar());
        }
        assertTrue(Dialogos.mensagens().contains("Plano de contas anterior já utilizado!"));
        // Exactly one row must exist for this code, account 7101 and exercise 2026 after both
        // passes.
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM CONTABIL_PLANO_CONTA_ANTERIOR WHERE ID_PLANO = '711110100' AND ID_REGPLANO = 7101 AND ID_EXERCICIO = 2026"));

        // depois de alterar, Incluir deixa digitar o plano anterior do próximo registro
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT ID_REGPLANO_ITEM FROM CONTABIL_PLANO_CONTA_ANTERIOR WHERE ID_PLANO = '711110100'");
        // Passing the stored item id opens the screen on that existing record instead of a blank
        // one.
        MimeRixCad altera = new MimeRixCad(acesso, new String[]{String.valueOf(id)});
        ((JButton) campo(altera, "btnIncluir")).doClick();
        assertTrue(((JTextField) campo(altera, "txtIdPlano")).isEnabled());
    }
}
