/*
 * Tests extra empenhos (EME), their instalments (SEE) and annulments (EEA) through the list
 * screens and their forms. empenhoExtra records an 800,00 empenho on extra ficha 4001 and returns
 * its number. The instalment and annulment tests use that number, and their value checks rest on
 * that balance.
 */
package contabil.empenho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class EmpenhoExtraTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        Dialogos.iniciar();
    }

    /**
     * Returns the first column of the first row as a double.
     */
    private double valor(String sql) {
        return acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql);
    }

    /** Empenho extra de 800,00 pela tela; o credor vem da ficha extra. */
    private String empenhoExtra(EmpenhoExtra tela) {
        tela.inserir();
        EmpenhoExtraCad cad = Telas.achar(tela, EmpenhoExtraCad.class);
        cad.txtData.setText("05/03/2026");
        cad.txtFicha.setText("4001");
        // Leaving the ficha field runs its lookup, which fills the creditor from extra ficha 4001.
        Telas.sair(cad.txtFicha);
        cad.txtValor.setText("800,00");
        assertTrue(cad.gravar());
        return acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT ID_EMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME' AND ID_EXTRA = 4001");
    }

    /** Empenho extra gravado pela tela, com o credor da ficha extra; sem ficha é recusado. */
    @Test
    public void empenhoExtra() throws Exception {
        EmpenhoExtra tela = new EmpenhoExtra(acesso, null, null);
        tela.inserir();
        EmpenhoExtraCad vazio = Telas.achar(tela, EmpenhoExtraCad.class);
        vazio.txtData.setText("05/03/2026");
        vazio.txtValor.setText("10,00");
        // Without a ficha, the save is refused with "Ficha extra inexistente!".
        assertFalse(vazio.gravar());
        assertTrue(Dialogos.mensagens().toString().contains("Ficha extra inexistente!"));
        vazio.fechar();
        empenhoExtra(tela);
        assertEquals(800.0, valor("SELECT VALOR FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME' AND ID_EXTRA = 4001"), 0.001);
        // The supplier 4001 comes from the extra ficha, and TIPO_FICHA is stored as E.
        assertEquals(4001, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_FORNECEDOR FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME' AND ID_EXTRA = 4001"));
        assertEquals("E", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT TIPO_FICHA FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME' AND ID_EXTRA = 4001"));
    }

    /** Parcelas (SEE) até o saldo do empenho extra; a que passa do saldo é recusada. */
    @Test
    public void parcelasDoEmpenhoExtra() throws Exception {
        String numero = empenhoExtra(new EmpenhoExtra(acesso, null, null));
        SubEmpenhoExtra tela = new SubEmpenhoExtra(acesso, null);
        // 300 leaves 500. 600 exceeds that and is refused. 500 takes the balance to exactly zero
        // and is accepted.
        for (String v : new String[]{"300,00", "600,00", "500,00"}) {
            tela.inserir();
            SubEmpenhoExtraCad cad = Telas.achar(tela, SubEmpenhoExtraCad.class);
            cad.txtNumero.setText(numero);
            Telas.sair(cad.txtNumero);
            cad.txtData.setText("20/03/2026");
            cad.txtValor.setText(v);
            if (v.equals("600,00")) {
                assertFalse(cad.aplicar());
                cad.fechar();
            } else {
                assertTrue(cad.aplicar());
                cad.fechar();
            }
        }
        // The message quotes the balance left at the refusal: 800 − 300 = 500,00.
        assertTrue(Dialogos.mensagens().toString().contains("Valor maior que o saldo do empenho: 500,00"));
        assertEquals(2, acesso.nItens("CONTABIL_EMPENHO", "TIPO_DESPESA = 'SEE' AND ID_EXTRA = 4001"));
        // Only the two accepted instalments are stored, numbered up to 2.
        assertEquals(2, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT MAX(NUMERO) FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SEE' AND ID_EXTRA = 4001"));
        // Filtro pelo nome do fornecedor (texto) na lista de parcelas.
        ((javax.swing.JComboBox) Telas.atributo(tela, "txtFiltrar")).setSelectedIndex(4);
        ((javax.swing.JTextField) Telas.atributo(tela, "txtBuscar")).setText("POSTO DE TESTE");
        tela.preencherGrid();
        assertEquals(2, Telas.achar(tela, javax.swing.JTable.class).getRowCount());
    }

    /** Anulação do empenho extra (EEA) gravada negativa, limitada ao saldo não parcelado. */
    @Test
    public void anulacaoDoEmpenhoExtra() throws Exception {
        String numero = empenhoExtra(new EmpenhoExtra(acesso, null, null));
        EmpenhoExtraAnula tela = new EmpenhoExtraAnula(acesso, null, null);
        tela.inserir();
        EmpenhoExtraAnulaCad cad = Telas.achar(tela, EmpenhoExtraAnulaCad.class);
        cad.txtNumero.setText(numero);
        Telas.sair(cad.txtNumero);
        cad.txtData.setText("25/03/2026");
        cad.txtValor.setText("900,00");
        // 900 exceeds the 800 balance and is refused. The same form then accepts 150, stored as
        // −150.
        assertFalse(cad.aplicar());
        cad.txtValor.setText("150,00");
        assertTrue(cad.aplicar());
        assertEquals(-150.0, valor("SELECT VALOR FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EEA' AND ID_EXTRA = 4001"), 0.001);
        tela.preencherGrid();
        // The grid shows the annulment in column 5 as a positive "150,00".
        assertTrue(Telas.selecionar(tela, 5, "150,00"));
    }
}
