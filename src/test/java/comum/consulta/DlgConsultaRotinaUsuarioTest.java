/*
 * Seeds one login with an empenho and a liquidação, both under id 3002. It then runs the
 * user-activity query dialog for that login and checks the grid rows for one month that holds both
 * records and one that holds neither.
 */
package comum.consulta;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import teste.Banco;

/** Audit of the records of user OPERADOR3 (empenho and liquidação 3002). */
public class DlgConsultaRotinaUsuarioTest {

    /** The user's empenho and liquidação of the exercise are listed by date; another month shows none. */
    @Test
    public void listaOQueOUsuarioRegistrou() throws Exception {
        // The deletes run before the inserts, and the liquidação goes before the empenho it
        // references through ID_REGEMPENHO. This lets reruns start from the same rows without
        // colliding on the fixed ids.
        Banco.executar("DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO = 3002", "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = 3002",
                "DELETE FROM USUARIO WHERE ID_USUARIO = 3002",
                "INSERT INTO USUARIO (ID_USUARIO, LOGIN, NOME, ID_PERFIL, ATIVO) VALUES (3002, 'OPERADOR3', 'Operador', 1, 'S')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, TIPO_DESPESA, DATA, VALOR, OPERADOR, ID_ORGAO, ID_EXERCICIO)"
                + " VALUES (3002, 3002, 0, 'EMO', '2026-04-02', 150, 'OPERADOR3', '030000', 2026)",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, OPERADOR) VALUES (3002, 3002, '2026-04-05', 100, 'OPERADOR3')");
        DlgConsultaRotinaUsuario dlg = new DlgConsultaRotinaUsuario(null, Banco.acesso(), "CONTABIL", 2026);
        dlg.txtUsuario.setSelectedItem("OPERADOR3");
        // Index 4 is the month the asserts expect to hold both April records. Index 3, used below,
        // is one that holds neither.
        dlg.txtMes.setSelectedIndex(4);
        dlg.consultar();
        // Exactly two rows: the empenho and its liquidação, both registered under the OPERADOR3
        // login.
        assertEquals(2, dlg.modelo.getRowCount());
        assertEquals("EMPENHO EMO", dlg.modelo.getValueAt(0, 2));
        // The document column joins the empenho number and its NUMERO with a slash, here 3002 and
        // 0.
        assertEquals("3002/0", dlg.modelo.getValueAt(0, 3));
        assertEquals("LIQUIDAÇÃO", dlg.modelo.getValueAt(1, 2));
        // The liquidação comes second, after the earlier-dated empenho, and its date is shown as
        // dd/MM/yyyy.
        assertEquals("05/04/2026", dlg.modelo.getValueAt(1, 0));
        dlg.txtMes.setSelectedIndex(3);
        dlg.consultar();
        // Switching the month and querying again must empty the grid, not leave the earlier rows
        // in place.
        assertEquals(0, dlg.modelo.getRowCount());
        dlg.dispose();
    }
}
