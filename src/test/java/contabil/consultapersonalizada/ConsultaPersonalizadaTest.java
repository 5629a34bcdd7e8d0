/*
 * Checks custom queries end to end. A query saved on the form, with :ORGAO and :EXERCICIO, is
 * stored under its menu and reloaded from the list. FrmExibirConsultaPersonalizada then runs it by
 * id, with the organ and exercise passed to its constructor.
 */
package contabil.consultapersonalizada;

import static org.junit.Assert.assertEquals;

import componente.Acesso;

import javax.swing.JList;

import org.junit.Test;

import teste.Banco;
import teste.Dialogos;
import teste.Telas;

/** Saved queries of application TESTE3 (menu 3001). */
public class ConsultaPersonalizadaTest {

    /**
     * A SELECT with :ORGAO and :EXERCICIO is saved under its menu and, run by its id, shows the
     * rows of the session's organ and exercise; a SELECT the database refuses is not saved.
     */
    @Test
    public void salvaEExecutaConsultaComParametros() throws Exception {
        Acesso a = Banco.acesso();
        Dialogos.iniciar();
        // Old TESTE3 queries and menu 3001 are removed first, so exactly one query remains to
        // check at the end.
        Banco.executar("DELETE FROM CONSULTA_PERSONALIZADA WHERE ID_APLICATIVO = 'TESTE3'", "DELETE FROM CONSULTA_MENU WHERE ID_CONSULTA_MENU = 3001",
                "INSERT INTO CONSULTA_MENU (ID_CONSULTA_MENU, NOME) VALUES (3001, 'CONSULTAS DE TESTE')");
        FrmConsultaPersonalizada frm = new FrmConsultaPersonalizada(null, a, 2026, "TESTE3", "ADMIN", 3, "rodapé", "020000");
        frm.txtNome.setText("Órgão e exercício");
        frm.txtSql.setText("SELECT NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO = :ORGAO AND :EXERCICIO = 2026");
        // The menu item is found by its label; the loop runs to the end, so the last match wins.
        for (int i = 0; i < frm.txtMenu.getItemCount(); i++) {
            if (frm.txtMenu.getItemAt(i).toString().equals("CONSULTAS DE TESTE")) {
                frm.txtMenu.setSelectedIndex(i);
            }
        }
        assertEquals(true, frm.salvar());
        int id = a.getPrimeiroValorInt(a.getEddyConexao(), "SELECT ID_CONSULTA FROM CONSULTA_PERSONALIZADA WHERE ID_APLICATIVO = 'TESTE3'");
        assertEquals(3001, (int) a.getPrimeiroValorInt(a.getEddyConexao(), "SELECT ID_CONSULTA_MENU FROM CONSULTA_PERSONALIZADA WHERE ID_CONSULTA = " + id));

        frm.carregarNovo();
        frm.txtNome.setText("Errada");
        // "SELEC" is refused by the database, so salvar returns false and nothing is stored. The
        // count of 1 below confirms it.
        frm.txtSql.setText("SELEC NOME FROM CONTABIL_ORGAO");
        assertEquals(false, frm.salvar());
        // The saved query, clicked in the list, comes back to the form with its menu.
        ((JList) Telas.atributo(frm, "lstConsultas")).setSelectedIndex(0);
        assertEquals("Órgão e exercício", frm.txtNome.getText());
        assertEquals("CONSULTAS DE TESTE", frm.txtMenu.getSelectedItem().toString());
        assertEquals("SELECT NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO = :ORGAO AND :EXERCICIO = 2026", frm.txtSql.getText());
        frm.dispose();
        assertEquals(1, a.nItens("CONSULTA_PERSONALIZADA", "ID_APLICATIVO = 'TESTE3'"));

        // With organ 020000 and exercise 2026 bound, the query returns the organ's one row.
        FrmExibirConsultaPersonalizada exibir = new FrmExibirConsultaPersonalizada(null, a, id, 2026, "TESTE3", "ADMIN", 3, "rodapé", "020000");
        assertEquals(1, exibir.tblResultado.getRowCount());
        assertEquals("PREFEITURA MUNICIPAL", exibir.tblResultado.getValueAt(0, 0));
        exibir.dispose();
        // Exercise 2025 makes ":EXERCICIO = 2026" false, so no rows come back.
        exibir = new FrmExibirConsultaPersonalizada(null, a, id, 2025, "TESTE3", "ADMIN", 3, "rodapé", "020000");
        assertEquals(0, exibir.tblResultado.getRowCount());
        exibir.dispose();
    }
}
