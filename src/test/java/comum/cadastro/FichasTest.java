/*
 * Drives the expense and revenue ficha forms through their Swing components against the test
 * database. Before each test, preparar opens the connection, starts capturing dialogs, loads the
 * base data, clears fichas 7001 to 7003 and any credit on 7002, and recreates source 07. Each test
 * fills the form that inserir added, clicks save, and then checks the stored rows, the refusal
 * messages or the window's label text.
 */
package comum.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;

public class FichasTest {

    /**
     * Shared by all tests and set again before each one.
     */
    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Source 07 is inserted so the tests can check that the application combos do not offer it
        // as an option.
        Banco.executar("DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 7003", "DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_FICHA IN (7001, 7002)",
                "DELETE FROM CONTABIL_CREDITO WHERE ID_FICHA = 7002", "DELETE FROM CONTABIL_RECURSO WHERE ID_RECURSO = '07'",
                "INSERT INTO CONTABIL_RECURSO (ID_RECURSO, NOME, NIVEL) VALUES ('07', 'FONTE SETE', 0)");
    }

    /**
     * Returns the first column of the first row as an int; here it always wraps a COUNT query.
     */
    private int contar(String sql) {
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
    }

    /** The expense form saves the ficha with the subfunction of the chosen programme and an application code, never a source; a repeated number is refused. */
    @Test
    public void fichaDeDespesaGravadaPeloFormulario() throws Exception {
        FichaDespesa tela = new FichaDespesa(acesso, null, "020000", 2026, "", true, "ADMIN", (byte) 3);
        tela.inserir();
        // The test expects inserir to add the form as the window's last child component, so it
        // takes that component by index.
        FichaDespesa.Cadastro cad = (FichaDespesa.Cadastro) tela.getComponent(tela.getComponentCount() - 1);
        cad.txtFicha.setText("7003");
        Combo.selecionar(cad.txtDespesa, "3.3.90.39");
        Combo.selecionar(cad.txtUnidade, "027001");
        Combo.selecionar(cad.txtPrograma, "301.7001");
        // An index of -1 means the source 07 entry is not among the application options.
        assertEquals(-1, Combo.indice(cad.txtAplicacao, "07 FONTE SETE"));
        Combo.selecionar(cad.txtAplicacao, "07110000");
        cad.txtOrcada.setText("4.500,00");
        cad.btnSalvar.doClick();
        // The count checks that the typed 4.500,00 was stored as 4500 and that the choices made in
        // the combos were saved as their register keys.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 7003 AND ID_REGDESPESA = 7005"
                + " AND ID_REGFUNCAO = 7002 AND ID_UNIDADE = '027001' AND VL_ORCADA = 4500 AND ID_APLICACAO = '07110000'"));

        tela.inserir();
        cad = (FichaDespesa.Cadastro) tela.getComponent(tela.getComponentCount() - 1);
        // preparar does not remove expense ficha 7001, so saving that number again must be refused
        // with the duplicate message.
        cad.txtFicha.setText("7001");
        cad.btnSalvar.doClick();
        assertTrue(Dialogos.mensagens().contains("Já existe uma ficha com esse número!"));
    }

    /** A ficha number typed with a thousands dot is saved as that number. */
    @Test
    public void numeroDaFichaComPontoDeMilhar() throws Exception {
        // Clears ficha 7 beforehand. The assertion then expects the typed "7.003" to be read as
        // 7003, with the dot treated as a thousands separator.
        Banco.executar("DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 7");
        FichaDespesa tela = new FichaDespesa(acesso, null, "020000", 2026, "", true, "ADMIN", (byte) 3);
        tela.inserir();
        FichaDespesa.Cadastro cad = (FichaDespesa.Cadastro) tela.getComponent(tela.getComponentCount() - 1);
        cad.txtFicha.setText("7.003");
        Combo.selecionar(cad.txtDespesa, "3.3.90.39");
        Combo.selecionar(cad.txtUnidade, "027001");
        Combo.selecionar(cad.txtPrograma, "301.7001");
        cad.btnSalvar.doClick();
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 7003 AND ID_ORGAO = '020000' AND ID_EXERCICIO = 2026"));
    }

    /** A ficha with an additional credit can't be removed; one without can. */
    @Test
    public void fichaComCreditoNaoSeRemove() throws Exception {
        FichaDespesa tela = new FichaDespesa(acesso, null, "020000", 2026, "", true, "ADMIN", (byte) 3);
        // preparar deleted every credit on 7002, so removing it succeeds. The key array holds the
        // ficha, the quoted orgão and the year.
        assertTrue(tela.remover(new String[]{"7002", "'020000'", "2026"}));
        // With a credit now pointing at 7002, remover must return false.
        Banco.executar("INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_FICHA, ID_EXERCICIO, ID_ORGAO, VALOR) VALUES (7001, 7002, 2026, '020000', 10)");
        assertFalse(tela.remover(new String[]{"7002", "'020000'", "2026"}));
        // Removes the credit again, so the row does not outlive the test.
        Banco.executar("DELETE FROM CONTABIL_CREDITO WHERE ID_CREDITO = 7001");
    }

    /** The revenue form saves the forecast; the budget menu shows the forecast total. */
    @Test
    public void fichaDeReceitaComMenuDoOrcamento() throws Exception {
        FichaReceita tela = new FichaReceita(null, acesso, "020000", 2026, "", true, (byte) 3, "ADMIN");
        // Shows the menu first, so its forecast label exists when the end of the test looks for
        // it.
        tela.exibirMenuOrcamento();
        // Saves fichas 7001 and 7002 with different revenue codes, each forecast at 1.000,50.
        for (int ficha = 7001; ficha <= 7002; ficha++) {
            tela.inserir();
            FichaReceita.Cadastro cad = (FichaReceita.Cadastro) tela.getComponent(tela.getComponentCount() - 1);
            cad.txtFicha.setText(String.valueOf(ficha));
            Combo.selecionar(cad.txtReceita, ficha == 7001 ? "11125001" : "11125300");
            assertEquals(-1, Combo.indice(cad.txtAplicacao, "07 FONTE SETE"));
            cad.txtOrcada.setText("1.000,50");
            cad.btnSalvar.doClick();
        }
        // Both rows must hold 1000.5, be active and carry the same COMP_CADASTRO value.
        assertEquals(2, contar("SELECT COUNT(*) FROM CONTABIL_FICHA_RECEITA WHERE ID_FICHA IN (7001, 7002) AND VL_ORCADA = 1000.5 AND IS_ATIVO = 'S'"
                + " AND COMP_CADASTRO = 202603"));
        // The expected text is built from the table's sum for this orgão and year, formatted the
        // same way Util shows Brazilian numbers.
        double total = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VL_ORCADA) FROM CONTABIL_FICHA_RECEITA WHERE ID_EXERCICIO = 2026 AND ID_ORGAO = '020000'");
        // Uses textos to search every label in the window, however deeply it is nested.
        assertTrue(textos(tela).contains("Previsto: " + componente.Util.parseSqlToBrFloat(total)));
    }

    /**
     * Walks the component tree depth first and collects each JLabel's text, one per line. A JLabel
     * is itself a Container, so its children are visited too.
     */
    static String textos(java.awt.Container c) {
        StringBuilder sb = new StringBuilder();
        for (java.awt.Component x : c.getComponents()) {
            if (x instanceof javax.swing.JLabel) {
                sb.append(((javax.swing.JLabel) x).getText()).append('\n');
            }
            if (x instanceof java.awt.Container) {
                sb.append(textos((java.awt.Container) x));
            }
        }
        return sb.toString();
    }
}
