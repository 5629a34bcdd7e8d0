/*
 * Tests carried-over (resto) empenhos from 2025: SER sub-empenhos with automatic liquidation, SRA
 * cancellations of them, editing a cancellation, and splitting a sub-empenho into new SER parcels.
 * The helper sub fills a sub-empenho form for empenho 4001 of 2025; only the value varies.
 * parcelamentoDaAnulacao runs anulacaoDeSubEmpenhoDeResto as its setup, so changing that test also
 * changes the state the parcel test starts from.
 */
package contabil.empenho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.Global;

import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.DadosDespesa;
import teste.Dialogos;
import teste.Telas;

public class RestosTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        acesso = Banco.acesso();
        DadosDespesa.criar();
        // Adds the resto data on top of the common expense data; the tests then use empenho 4001
        // of 2025.
        DadosDespesa.resto();
        Dialogos.iniciar();
        Global.emp_extra = true;
        Global.numSubResto = false;
    }

    /**
     * Year and number are set first, and the number field is left the way a user would tab out,
     * before date, due date, value and document are filled.
     */
    private SubEmpenhoRestoCad sub(SubEmpenhoResto tela, String valor) {
        tela.inserir();
        SubEmpenhoRestoCad cad = Telas.achar(tela, SubEmpenhoRestoCad.class);
        Telas.campo(cad, "ID_EXERCICIO").setText("2025");
        JTextComponent txtNumero = Telas.campo(cad, "ID_EMPENHO");
        txtNumero.setText("4001");
        Telas.sair(txtNumero);
        Telas.campo(cad, "DATA").setText("16/03/2026");
        Telas.campo(cad, "VENCIMENTO").setText("16/04/2026");
        Telas.campo(cad, "VALOR").setText(valor);
        Telas.campo(cad, "DOCUMENTO").setText("NF 77");
        return cad;
    }

    /** Sub-empenho de resto (SER) com liquidação automática; acima do disponível é recusado. */
    @Test
    public void subEmpenhoDeResto() throws Exception {
        SubEmpenhoResto tela = new SubEmpenhoResto(acesso, null, null);
        SubEmpenhoRestoCad cad = sub(tela, "500,00");
        assertTrue(cad.aplicar());
        // The form is closed so that the next sub call gets a fresh form from the same list.
        cad.fechar();
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SER' AND ID_EMPENHO = 4001");
        // The automatic liquidation carries the full sub-empenho value of 500.
        assertEquals(500.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id), 0.001);
        SubEmpenhoRestoCad demais = sub(tela, "1.600,00");
        // 1.600,00 on top of the 500,00 already sub-empenhed goes past what the resto has
        // available, so it is refused.
        assertFalse(demais.aplicar());
        assertTrue(Dialogos.mensagens().toString().contains("Saldo insuficiente para sub-empenhar!"));
        demais.fechar();
        tela.preencherGrid();
        // The refilled grid must contain the new SER row.
        assertTrue(Telas.selecionar(tela, 9, id));
    }

    /** Anulação de sub-empenho de resto (SRA) negativa, com a liquidação espelhada; some na remoção. */
    @Test
    public void anulacaoDeSubEmpenhoDeResto() throws Exception {
        SubEmpenhoResto subs = new SubEmpenhoResto(acesso, null, null);
        SubEmpenhoRestoCad sub = sub(subs, "500,00");
        assertTrue(sub.aplicar());
        sub.fechar();
        EmpenhoRestoAnula tela = new EmpenhoRestoAnula(acesso, null, null);
        tela.inserir();
        EmpenhoRestoAnulaCad cad = Telas.achar(tela, EmpenhoRestoAnulaCad.class);
        JTextComponent txtAno = Telas.campo(cad, "ID_EXERCICIO");
        txtAno.setText("2025");
        Telas.sair(txtAno);
        JTextComponent txtNumero = Telas.campo(cad, "ID_EMPENHO");
        txtNumero.setText("4001");
        Telas.sair(txtNumero);
        JTextComponent txtSub = Telas.campo(cad, "NUMERO");
        txtSub.setText("1");
        Telas.sair(txtSub);
        Telas.campo(cad, "DATA").setText("25/03/2026");
        JTextComponent txtVl = Telas.atributo(cad, "txtVl");
        txtVl.setText("0,00");
        // A value of zero is refused; the full 500,00 of sub-empenho 1 is then accepted.
        assertFalse(cad.aplicar());
        txtVl.setText("500,00");
        assertTrue(cad.aplicar());
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SRA' AND ID_EMPENHO = 4001");
        // Typed as a positive 500,00, the cancellation is stored as -500.
        assertEquals(-500.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id), 0.001);
        tela.preencherGrid();
        assertTrue(Telas.selecionar(tela, 7, id));
        Telas.clicar(tela.lblExcluir);
        // Removing it from the list leaves no row with that id.
        assertEquals(0, acesso.nItens("CONTABIL_EMPENHO", "ID_REGEMPENHO = " + id));
    }

    /** A anulação parcial editada dentro do saldo é regravada. */
    @Test
    public void edicaoDaAnulacaoParcial() throws Exception {
        SubEmpenhoRestoCad sub = sub(new SubEmpenhoResto(acesso, null, null), "500,00");
        assertTrue(sub.aplicar());
        sub.fechar();
        EmpenhoRestoAnulaCad cad = new EmpenhoRestoAnulaCad(acesso, null);
        JTextComponent txtAno = Telas.campo(cad, "ID_EXERCICIO");
        txtAno.setText("2025");
        Telas.sair(txtAno);
        JTextComponent txtNumero = Telas.campo(cad, "ID_EMPENHO");
        txtNumero.setText("4001");
        Telas.sair(txtNumero);
        JTextComponent txtSub = Telas.campo(cad, "NUMERO");
        txtSub.setText("1");
        Telas.sair(txtSub);
        Telas.campo(cad, "DATA").setText("25/03/2026");
        ((JTextComponent) Telas.atributo(cad, "txtVl")).setText("200,00");
        assertTrue(cad.aplicar());
        int id = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'SRA' AND ID_EMPENHO = 4001");
        // Passing the SRA id as the key opens the existing cancellation for editing.
        EmpenhoRestoAnulaCad edicao = new EmpenhoRestoAnulaCad(acesso, new String[]{String.valueOf(id)});
        ((JTextComponent) Telas.atributo(edicao, "txtVl")).setText("250,00");
        assertTrue(edicao.aplicar());
        // The same id now holds -250, so the edit rewrote that row; 250 still fits within the 500
        // sub-empenho.
        assertEquals(-250.0, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = " + id), 0.001);
    }

    /** A anulação do sub-empenho reparcelada em novos sub-empenhos SER, confirmados ao salvar. */
    @Test
    public void parcelamentoDaAnulacao() throws Exception {
        // Runs the whole cancellation test first, which leaves the 500,00 SER sub-empenho in
        // place; its SRA cancellation is removed at the end of that test.
        anulacaoDeSubEmpenhoDeResto();
        // The latest SER row for empenho 4001 is the 500,00 sub-empenho just made, and the new
        // parcels must point to it through ID_REGEMPENHO_ANULA.
        int id_sra = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT MAX(ID_REGEMPENHO) FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = 4001 AND TIPO_DESPESA = 'SER'");
        // A one-element array lets the anonymous callback record that it ran, because a local it
        // captures cannot be reassigned.
        final boolean[] fechou = {false};
        // The panel receives the sub-empenho id, the 500 to split and the date; acao is expected
        // to have run once btnSalvar succeeds.
        ParcelarSubempenhoPanel painel = new ParcelarSubempenhoPanel(new componente.Callback() {
            public void acao() {
                fechou[0] = true;
            }
        }, acesso, id_sra, 500, componente.Util.parseBrStrToDate("25/03/2026"));
        eddydata.modelo.tabela.EddyTableModel.Row linha = Telas.atributo(painel, "linhaEdicao");
        eddydata.modelo.tabela.ModeloTeclas teclas = Telas.atributo(painel, "modeloTeclas");
        linha.setCellData(0, "26/03/2026");
        linha.setCellData(1, "600,00");
        teclas.invocarSalvar();
        // 600,00 exceeds the 500 to split, so saving that row shows the no-balance message.
        assertTrue(Dialogos.mensagens().toString().contains("Não há saldo disponível para o parcelamento!"));
        linha.setCellData(1, "300,00");
        teclas.invocarSalvar();
        // After inserting, linhaEdicao is read again for the second parcel: 300 + 200 = 500, the
        // whole amount.
        teclas.invocarInserir();
        linha = Telas.atributo(painel, "linhaEdicao");
        linha.setCellData(0, "27/03/2026");
        linha.setCellData(1, "200,00");
        teclas.invocarSalvar();
        javax.swing.JTable tabela = Telas.achar(painel, javax.swing.JTable.class);
        tabela.setRowSelectionInterval(0, 0);
        ((javax.swing.JButton) Telas.atributo(painel, "btnSalvar")).doClick();
        assertTrue(fechou[0]);
        // Both parcels, 300 and 200, must be saved as SER rows pointing back to the split
        // sub-empenho.
        assertTrue(acesso.nItens("CONTABIL_EMPENHO", "ID_EMPENHO = 4001 AND TIPO_DESPESA = 'SER' AND VALOR IN (300, 200) AND ID_REGEMPENHO_ANULA = " + id_sra) == 2);
    }
}
