/*
 * Opens the expense-export screen and clicks its Filtrar button. It then reads the grid row for
 * ficha 7001 and checks the columns filled from seeded credits, a commitment, two reservations and
 * two agreements. achar walks the Swing component tree to find the button and the grid without
 * touching private fields. The seeded rows are deleted before seeding and again after the
 * assertions.
 */
package contabil;

import static org.junit.Assert.assertEquals;

import componente.Acesso;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

import teste.Banco;
import teste.DadosCadastro;
import teste.Dialogos;

public class ExportarDespesaTest {

    /**
     * Depth-first search that returns the first match. With texto null, any instance of tipo
     * matches. Otherwise only a JButton whose text equals texto matches, because && binds tighter
     * than ||.
     */
    static Component achar(Container c, Class<?> tipo, String texto) {
        for (Component x : c.getComponents()) {
            if (tipo.isInstance(x) && (texto == null || x instanceof JButton && texto.equals(((JButton) x).getText()))) {
                return x;
            }
            // A match is tried before descending, so a matching container wins over anything
            // inside it.
            if (x instanceof Container) {
                Component y = achar((Container) x, tipo, texto);
                if (y != null) {
                    return y;
                }
            }
        }
        // Null means no component in the whole subtree matched.
        return null;
    }

    /** Filtering the period lists each ficha with its budget, supplements, annulments and commitments. */
    @Test
    public void execucaoDaDespesaPorFicha() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Each table is cleared before insertion so reruns start from the same rows. The 700
        // credit and the −200 credit are separate rows that later appear in separate columns.
        Banco.executar("DELETE FROM CONTABIL_CREDITO WHERE ID_FICHA = 7001", "DELETE FROM CONTABIL_EMPENHO WHERE ID_FICHA = 7001",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_FICHA, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, DATA, VALOR) VALUES (7001, 7001, 2026, '020000', 1, '2026-03-10', 700)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_FICHA, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, DATA, VALOR) VALUES (7002, 7001, 2026, '020000', 1, '2026-03-11', -200)",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, TIPO_DESPESA, NUMERO, ID_FICHA, VALOR, DATA)"
                + " VALUES (7003, 7003, 2026, '020000', 'EMO', 0, 7001, 1234.5, '2026-03-12')",
                // Two tipo 1 reservations of 300 each: one cancelled, the other adjudicated.
                "DELETE FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA IN (7001, 7002)", "DELETE FROM CONTABIL_RESERVA2 WHERE ID_RESERVA IN (7001, 7002)",
                "INSERT INTO CONTABIL_RESERVA2 (ID_RESERVA, ID_EXERCICIO, ID_ORGAO, TIPO, DT_CANCELAMENTO) VALUES (7001, 2026, '020000', 1, '2026-03-20')",
                "INSERT INTO CONTABIL_RESERVA2 (ID_RESERVA, ID_EXERCICIO, ID_ORGAO, TIPO, DT_ADJUDICA) VALUES (7002, 2026, '020000', 1, '2026-03-21')",
                "INSERT INTO CONTABIL_RESERVA2_ITEM (ID_RESERVA_ITEM, ID_RESERVA, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR) VALUES (7001, 7001, 2026, '020000', 7001, '2026-03-10', 300)",
                "INSERT INTO CONTABIL_RESERVA2_ITEM (ID_RESERVA_ITEM, ID_RESERVA, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR) VALUES (7002, 7002, 2026, '020000', 7001, '2026-03-10', 300)",
                // Convenio 7001 granted (tipo 'C') and 7002 received (tipo 'F'), both on ficha 7001.
                "DELETE FROM CONTABIL_CONVENIO_FICHA WHERE ID_CONVENIO IN ('7001', '7002')", "DELETE FROM CONTABIL_CONVENIO WHERE ID_CONVENIO IN ('7001', '7002')",
                "INSERT INTO CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, TIPO_FORNECEDOR) VALUES ('7001', '020000', 'C')",
                "INSERT INTO CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, TIPO_FORNECEDOR) VALUES ('7002', '020000', 'F')",
                "INSERT INTO CONTABIL_CONVENIO_FICHA (ID_CONVENIO, ID_EXERCICIO, ID_FICHA, ID_ORGAO) VALUES ('7001', 2026, 7001, '020000')",
                "INSERT INTO CONTABIL_CONVENIO_FICHA (ID_CONVENIO, ID_EXERCICIO, ID_FICHA, ID_ORGAO) VALUES ('7002', 2026, 7001, '020000')");
        // The screen is built with a null parent and used without being shown.
        ExportarDespesa tela = new ExportarDespesa(null, acesso);
        ((JButton) achar(tela, JButton.class, "Filtrar")).doClick();
        // The first JScrollPane found, in depth-first order, is taken to hold the result grid.
        JTable grade = (JTable) ((JScrollPane) achar(tela, JScrollPane.class, null)).getViewport().getView();
        int linha = 0;
        // Scans from the top until column 0 reads 7001, relying on the filter having listed that
        // ficha.
        while (!"7001".equals(String.valueOf(grade.getValueAt(linha, 0)))) {
            linha++;
        }
        // Cells hold formatted text: 1234.5 is expected as "1.234,50" and −200 as "-200,00".
        assertEquals("10.000,00", grade.getValueAt(linha, 12));
        assertEquals("700,00", grade.getValueAt(linha, 13));
        assertEquals("-200,00", grade.getValueAt(linha, 16));
        assertEquals("1.234,50", grade.getValueAt(linha, 18));
        // Column 33 reads 0,00 even though two reservations of 300 were seeded for this ficha.
        assertEquals("0,00", grade.getValueAt(linha, 33));
        // Agreement 7001 (tipo 'C') lands in column 22, headed "Convênio Concedido", and 7002
        // (tipo 'F') lands in column 23.
        assertEquals("Convênio Concedido", grade.getColumnName(22));
        assertEquals("7001", grade.getValueAt(linha, 22));
        assertEquals("7002", grade.getValueAt(linha, 23));
        // This cleanup runs only when every assertion passes; otherwise the deletes at the start
        // of the next run remove the leftovers.
        Banco.executar("DELETE FROM CONTABIL_CREDITO WHERE ID_FICHA = 7001", "DELETE FROM CONTABIL_EMPENHO WHERE ID_FICHA = 7001",
                "DELETE FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA IN (7001, 7002)", "DELETE FROM CONTABIL_RESERVA2 WHERE ID_RESERVA IN (7001, 7002)",
                "DELETE FROM CONTABIL_CONVENIO_FICHA WHERE ID_CONVENIO IN ('7001', '7002')", "DELETE FROM CONTABIL_CONVENIO WHERE ID_CONVENIO IN ('7001', '7002')");
    }
}
