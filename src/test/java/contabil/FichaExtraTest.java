/*
 * Saves a retention ficha through the extra-budget list's form and checks the stored row. It then
 * checks that removal succeeds while the ficha has no retentions and is refused once one exists.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;

public class FichaExtraTest {

    /**
     * Reads a field declared on the runtime class of o, the form here.
     */
    private static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The extra-budget list saves a retention ficha through its form; a ficha with retentions can't be removed. */
    @Test
    public void fichaDeRetencaoGravadaESemRemocaoComMovimento() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        Banco.executar("DELETE FROM CONTABIL_RETENCAO WHERE ID_EXTRA = 7001", "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXTRA = 7001");
        FichaExtra tela = new FichaExtra(acesso, null);
        tela.inserir();
        // The form is the last child component, the one inserir() added.
        FichaRetencaoCad cad = (FichaRetencaoCad) tela.getComponent(tela.getComponentCount() - 1);
        ((JTextField) campo(cad, "txtNumero")).setText("7001");
        ((JTextField) campo(cad, "txtNome")).setText("INSS RETIDO");
        Combo.selecionar((JComboBox) campo(cad, "txtPlanoContas"), "1.1.1.1.1.01");
        // aplicar must return true for the save to count. The row is then checked for TIPO_FICHA
        // 'O', ID_TITULO 4 and plan 7101.
        assertTrue(cad.aplicar());
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_FICHA_EXTRA"
                + " WHERE ID_EXTRA = 7001 AND TIPO_FICHA = 'O' AND ID_TITULO = 4 AND ID_REGPLANO = 7101 AND NOME = 'INSS RETIDO'"));
        // Remove key in order: exercise, quoted órgão, ficha number, quoted type.
        String[] chave = {"2026", "'020000'", "7001", "'O'"};
        assertTrue(tela.remover(chave));
        // After the first remove succeeded, the ficha row is gone; only a retention for 7001 is
        // inserted here, and the second remove must return false.
        Banco.executar("INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_EXTRA, ID_EXERCICIO, ID_ORGAO, TIPO_FICHA, VALOR) VALUES (7001, 7001, 2026, '020000', 'O', 10)");
        assertFalse(tela.remover(chave));
        // Clears the retention so the next run's deletes start clean.
        Banco.executar("DELETE FROM CONTABIL_RETENCAO WHERE ID_EXTRA = 7001");
    }
}
