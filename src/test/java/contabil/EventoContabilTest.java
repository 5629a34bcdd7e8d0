/*
 * Drives the accounting-event form through its private fields and methods by reflection. One test
 * builds a variation event on a new form: it adds an item, is refused twice, and then saves. It
 * counts rows in CONTABIL_EVENTO and CONTABIL_EVENTO_ITEM to show what was committed at each step.
 * The other test selects a type in the event combo, stores an event with that type's value, and
 * reopens it by key to see the same type selected.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import eddydata.modelo.tabela.EddyTableModel;
import eddydata.sql.Valor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import teste.Banco;
import teste.Combo;
import teste.DadosCadastro;
import teste.Dialogos;
import teste.Telas;

public class EventoContabilTest {

    /**
     * Uses the runtime class of o, so it only finds fields declared on that exact class, not on
     * its superclasses.
     */
    private static Object campo(Object o, String nome) throws Exception {
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new variation event gets its first debit/credit item before the header is saved. */
    @Test
    public void eventoNovoComPartida() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Items are deleted first, through a subquery on their events, so no item is left pointing
        // at a removed event. Ficha 0 is cleared too because the refused save is checked by
        // counting rows with ID_FICHA = 0.
        Banco.executar("DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_EVENTO IN (SELECT ID_EVENTO FROM CONTABIL_EVENTO WHERE ID_FICHA IN (0, 7072))",
                "DELETE FROM CONTABIL_EVENTO WHERE ID_FICHA IN (0, 7072)");
        FichaVariacao tela = new FichaVariacao(acesso, null);
        tela.inserir();
        // The event form is taken as the last child component, the one inserir() is expected to
        // have just added to the list screen.
        EventoContabilCad cad = (EventoContabilCad) tela.getComponent(tela.getComponentCount() - 1);
        // Leaving the account-code field empty finds no account.
        Telas.sair((JTextField) campo(cad, "txtCodigo"));
        assertEquals("", ((JTextField) campo(cad, "txtConta")).getText());
        ((JTextField) campo(cad, "txtCodigo")).setText("361110100");
        ((JTextField) campo(cad, "txtConta")).setText("DEPRECIAÇÃO DE MÓVEIS");
        ((JTextField) campo(cad, "txtFicha")).setText("7072");
        Method inserirItem = EventoContabilCad.class.getDeclaredMethod("inserirItem");
        inserirItem.setAccessible(true);
        // The item row must exist before the cells below are set, since setValueAt writes to row 0
        // of eddyModel.
        inserirItem.invoke(cad);
        EddyTableModel itens = (EddyTableModel) campo(cad, "eddyModel");
        Method salvarItem = EventoContabilCad.class.getDeclaredMethod("salvarItem");
        salvarItem.setAccessible(true);
        // The debit cell left empty in its masked editor holds the blank mask: the item is refused.
        itens.setValueAt("111110100", 0, 2);
        ((JTable) campo(cad, "tblItem")).editCellAt(0, 0);
        salvarItem.invoke(cad);
        assertTrue(Dialogos.mensagens().contains("É necessário digitar um plano de contas de débito!"));
        // With column 0 now holding 361110100, the second salvarItem call has both accounts and is
        // expected to pass.
        itens.setValueAt("361110100", 0, 0);
        salvarItem.invoke(cad);
        // Saving with the ficha cleared is refused before anything is committed.
        ((JTextField) campo(cad, "txtFicha")).setText("");
        cad.salvarRegistro(false);
        assertTrue(Dialogos.mensagens().contains("Digite uma ficha!"));
        // A count of 0 shows the refused save wrote no header row.
        assertEquals(0, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EVENTO WHERE ID_FICHA = 0 AND TIPO_EVENTO = 'VAR' AND ID_REGPLANO = 7102"));
        ((JTextField) campo(cad, "txtFicha")).setText("7072");
        cad.salvarRegistro(false);
        // The join requires the header and its item to be saved together, with debit 7102 and
        // credit 7101 and ficha 7072 from txtFicha. A count of exactly 1 also rules out a
        // duplicated item.
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EVENTO E"
                + " INNER JOIN CONTABIL_EVENTO_ITEM I ON I.ID_EVENTO = E.ID_EVENTO AND I.TIPO_EVENTO = E.TIPO_EVENTO"
                + " WHERE E.ID_FICHA = 7072 AND E.TIPO_EVENTO = 'VAR' AND E.ID_REGPLANO = 7102 AND E.ID_EXERCICIO = 2026 AND I.ID_DEBITO = 7102 AND I.ID_CREDITO = 7101"));
    }

    /** The excess-revenue annulment type stays chosen, and comes back on reload, apart from the archived-agreement type. */
    @Test
    public void tipoAnulacaoDeExcessoDeArrecadacao() throws Exception {
        Acesso acesso = Banco.acesso();
        DadosCadastro.base();
        // A new form (no key, false) is built only to read the type combo it fills.
        JComboBox tipos = (JComboBox) campo(new EventoContabilCad(acesso, null, false), "txtEvento");
        Combo.selecionar(tipos, "EXCESSO DE ARRECADAÇÃO - ANULAÇÃO");
        assertTrue(tipos.getSelectedItem().toString().startsWith("EXCESSO"));
        // The stored value of the chosen item is read back and reused in the INSERT, so the test
        // does not depend on which code the combo maps to that label.
        String tipo = ((Valor) tipos.getSelectedItem()).getValor().toString();
        Banco.executar("DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO = 7074", "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO)"
                + " VALUES (7074, '" + tipo + "', 2026, 7102, 'ANULAÇÃO POR EXCESSO', 'S')");
        // The key is passed as SQL-ready text, with the type wrapped in quotes. Reopening event
        // 7074 must select the same type again.
        tipos = (JComboBox) campo(new EventoContabilCad(acesso, new String[]{"7074", "'" + tipo + "'"}, false), "txtEvento");
        assertTrue(tipos.getSelectedItem().toString().startsWith("EXCESSO"));
    }
}
