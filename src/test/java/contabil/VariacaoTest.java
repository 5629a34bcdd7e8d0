/*
 * Exercises the variation screen against a test database. Each test seeds rows through Banco,
 * drives Variacao and its VariacaoCad form by reflection on private fields and methods, and checks
 * the stored rows with SQL through the shared Acesso. preparar runs before every test. It clears
 * the rows with ids 7071 and 7001 and inserts event 7071, so no test relies on what another left
 * behind. Form values use Brazilian formats, with comma decimals and dd/MM/yyyy dates.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import comum.cadastro.CalcularValorItensAplicacao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;

public class VariacaoTest {

    /**
     * Connection holder used both by the screens and by each verification query; preparar sets it
     * again before every test.
     */
    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // The deletes run before the insert, so event 7071's fixed key meets no row left by an
        // earlier run.
        Banco.executar("DELETE FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7071 OR ID_EMPENHO = 7001",
                "DELETE FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = 7001 AND ID_EXERCICIO = 2025",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 7071",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO, REQUER_FORNECEDOR, REQUER_REFERENCIA, REQUER_REFERENCIA2)"
                + " VALUES (7071, 'VAR', 7071, 2026, 7102, 'DEPRECIAÇÃO', 'S', 'N', 'N', 'N')");
    }

    /**
     * Reads a field by reflection, private ones included; getDeclaredField only searches the
     * runtime class itself, so the named field must be declared there and not on a superclass.
     */
    private static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The variation list opens the form, which saves the variation of the chosen event; an empty value is refused. */
    @Test
    public void variacaoGravadaPeloFormulario() throws Exception {
        // The screen is built with null as its second argument.
        Variacao tela = new Variacao(acesso, null);
        // Two valid values and one empty one: 1.200,00 + 350,50 = 1550,50 is the sum asserted at
        // the end, so the empty pass must store nothing and give the nonzero-value message.
        for (String valor : new String[]{"1.200,00", "350,50", ""}) {
            tela.inserir();
            // The form opened by inserir is taken as the screen's last child component.
            VariacaoCad cad = (VariacaoCad) tela.getComponent(tela.getComponentCount() - 1);
            ((JTextField) campo(cad, "txtData")).setText("05/03/2026");
            Combo.selecionar((JComboBox) campo(cad, "txtEspecie"), "7071");
            // Selecting through the combo fires no focus event, so the focus-lost handler is
            // called directly; it gets a null event, so it must not dereference its argument.
            Method m = VariacaoCad.class.getDeclaredMethod("txtEspecieFocusLost", java.awt.event.FocusEvent.class);
            m.setAccessible(true);
            m.invoke(cad, new Object[]{null});
            ((JTextField) campo(cad, "txtValor")).setText(valor);
            ((JTextComponent) campo(cad, "txtHistorico")).setText("DEPRECIAÇÃO " + valor);
            // aplicar saves, and fechar closes the form before the next pass opens a fresh one.
            cad.aplicar();
            cad.fechar();
        }
        assertTrue(Dialogos.mensagens().contains("É necessário digitar um valor diferente de zero!"));
        // A form with a blank date must be refused: aplicar returns false and the invalid-date
        // message appears.
        tela.inserir();
        VariacaoCad vazio = (VariacaoCad) tela.getComponent(tela.getComponentCount() - 1);
        ((JTextField) campo(vazio, "txtData")).setText("");
        assertEquals(false, vazio.aplicar());
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Data digitada inválida!"));
        vazio.fechar();
        // 1200.00 + 350.50 = 1550.5 for event 7071 on 05/03/2026; the 0.001 delta absorbs
        // floating-point error in the sum.
        assertEquals(1550.5, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7071 AND ID_EXERCICIO = 2026 AND ID_ORGAO = '020000' AND DATA = '2026-03-05'"), 0.001);
    }

    /** The annulment of a resto gets the origin's classification, and removing the variation removes it. */
    @Test
    public void anulacaoDeRestoClassificadaERemovidaComAVariacao() throws Exception {
        // Seeds an 'EMR' origin of 2025 that carries ficha, fornecedor and aplicacao, an 'ERA' row
        // 7002 for the same empenho without them, and a 2026 variation 7001 of 300 on that
        // empenho.
        Banco.executar("INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, NUMERO, VALOR, ID_FICHA, ID_FORNECEDOR, ID_APLICACAO)"
                + " VALUES (7001, 7001, 2025, '020000', 'EMR', 0, 900, 7001, 7001, '07110000')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, NUMERO, VALOR) VALUES (7002, 7001, 2025, '020000', 'ERA', 0, 300)",
                "INSERT INTO CONTABIL_VARIACAO (ID_VARIACAO, ID_EMPENHO, ANO, ID_ORGAO, ID_EXERCICIO, VALOR, DATA) VALUES (7001, 7001, 2025, '020000', 2026, 300, '2026-03-05')");
        // After this call, the count below expects row 7002 to have taken the origin's ficha 7001,
        // fornecedor 7001 and aplicacao 07110000.
        new CalcularValorItensAplicacao().calculaSaldoCodigoAplicacao(7071, 7001, acesso, "020000", 2026, 2025);
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = 7002"
                + " AND ID_FICHA = 7001 AND ID_FORNECEDOR = 7001 AND ID_APLICACAO = '07110000'"));
        Variacao tela = new Variacao(acesso, null);
        // remover must accept id 7001; antesRemover then runs for the same id, and the deletion is
        // checked only after the screen's transaction is committed.
        assertTrue(tela.remover(new String[]{"7001"}));
        tela.antesRemover(new String[]{"7001"});
        tela.getTransacao().commit();
        assertEquals(0, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = 7002"));
    }

    /** The first variation of an annulment event on an earlier year's empenho writes the 'ERA' annulment with the origin's classification. */
    @Test
    public void anulacaoDeRestoPeloFormulario() throws Exception {
        // Event 7073 requires an empenho and has a debit/credit item; the 2025 origin empenho, its
        // ficha 7001 and unit 027001 are recreated so the form can find them.
        Banco.executar("DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO = 7073", "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 7073",
                "DELETE FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7073",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO, REQUER_EMPENHO, REQUER_FORNECEDOR,"
                + " REQUER_REFERENCIA, REQUER_REFERENCIA2) VALUES (7073, 'VAR', 7073, 2026, 7103, 'CANCELAMENTO DE RESTOS', 'S', 'S', 'N', 'N', 'N')",
                "INSERT INTO CONTABIL_EVENTO_ITEM (ID_ITEM, ID_EVENTO, TIPO_EVENTO, ID_DEBITO, ID_CREDITO) VALUES (7073, 7073, 'VAR', 7104, 7103)",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, NUMERO, VALOR, ID_FICHA, ID_FORNECEDOR, ID_APLICACAO)"
                + " VALUES (7001, 7001, 2025, '020000', 'EMR', 0, 900, 7001, 7001, '07110000')",
                "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 7001 AND ID_EXERCICIO = 2025", "DELETE FROM CONTABIL_UNIDADE WHERE ID_UNIDADE = '027001' AND ID_EXERCICIO = 2025",
                "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_UNIDADE, ID_REGDESPESA) VALUES (7001, '020000', 2025, '027001', 7004)",
                "INSERT INTO CONTABIL_UNIDADE (ID_EXERCICIO, ID_ORGAO, ID_UNIDADE, NOME) VALUES (2025, '020000', '027001', 'FUNDO MUNICIPAL DE SAÚDE')");
        Variacao tela = new Variacao(acesso, null);
        tela.inserir();
        VariacaoCad cad = (VariacaoCad) tela.getComponent(tela.getComponentCount() - 1);
        ((JTextField) campo(cad, "txtData")).setText("06/03/2026");
        Combo.selecionar((JComboBox) campo(cad, "txtEspecie"), "7073");
        Method m = VariacaoCad.class.getDeclaredMethod("txtEspecieFocusLost", java.awt.event.FocusEvent.class);
        m.setAccessible(true);
        m.invoke(cad, new Object[]{null});
        ((JTextField) campo(cad, "txtNumero")).setText("7001");
        ((JTextField) campo(cad, "txtAno")).setText("2025");
        ((JTextField) campo(cad, "txtValor")).setText("300,00");
        ((JTextComponent) campo(cad, "txtHistorico")).setText("CANCELAMENTO DE RESTO");
        // The failure text joins the dialog messages with the form's last error, so a refused save
        // shows why.
        assertTrue(Dialogos.mensagens() + " " + cad.getUltimaMsgErro(), cad.aplicar());
        // Exactly one 'ERA' row for empenho 7001 of 2025 must carry the origin's ficha 7001 and
        // aplicacao 07110000.
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = 7001"
                + " AND ID_EXERCICIO = 2025 AND TIPO_DESPESA = 'ERA' AND ID_FICHA = 7001 AND ID_APLICACAO = '07110000'"));
    }
}
