/*
 * Creates a payment order through the list and its form, feeding the empenho by barcode from a
 * watcher thread. It then checks the stored order and item and the text of the printed order. The
 * test thread fills the header fields and clicks the barcode checkbox, while lerCodigo, started
 * just before, answers the barcode dialogs on the Swing event thread.
 */
package contabil.pagamento;

import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.Util;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class OrdemPagtoTest {

    /** Lê o código de barras na próxima janela DlgBarra e depois fecha a seguinte. */
    private static void lerCodigo(final String codigo) {
        // Polls every 300 ms on the event thread until it has acted twice. The first showing
        // DlgBarra gets the code typed into its second content-pane component and an action event.
        // The next DlgBarra found showing on a later poll, possibly the same window if still open,
        // is closed with eventoF5.
        Thread t = new Thread() {
            public void run() {
                // A one-element array, so the counter can change inside the anonymous Runnable.
                final int[] vezes = {0};
                while (vezes[0] < 2) {
                    try {
                        Thread.sleep(300);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof DlgBarra && w.isShowing()) {
                                        if (vezes[0]++ == 0) {
                                            JTextField f = (JTextField) ((JPanel) ((JDialog) w).getContentPane()).getComponent(1);
                                            f.setText(codigo);
                                            f.postActionEvent();
                                        } else {
                                            ((DlgBarra) w).eventoF5();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, including an interrupt, ends the watcher quietly; the
                        // assertions then show whether the order was created.
                        return;
                    }
                }
            }
        };
        // Daemon, so a watcher still waiting for a dialog that never appears does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Nova OP pela lista: cabeçalho (data, conta, recurso) e o empenho 5002 lido pelo código de
     * barras viram a ordem e seu item (bruto e líquido pela liquidação); a OP impressa lista o credor.
     */
    @Test
    public void incluiOrdemPeloCodigoDeBarrasEImprime() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        // Clearing the items and orders of órgão 050000 makes the new order number 1, which the
        // later asserts and the printed "OP Nº 001" depend on.
        acesso.executarSQLbd("DELETE FROM CONTABIL_ORDEM_ITEM WHERE ID_ORGAO = '050000'");
        acesso.executarSQLbd("DELETE FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORGAO = '050000'");
        OrdemPagto lista = new OrdemPagto(acesso, null);
        DadosPagamento.clicar(lista.lblIncluir);
        OrdemPagtoCad cad = DadosPagamento.formulario(lista, OrdemPagtoCad.class);
        DadosPagamento.<EddyFormattedTextField>campo(cad, "txtData").setText("10/03/2026");
        Util.selecionarItemCombo("5001", DadosPagamento.<JComboBox>campo(cad, "txtConta"));
        Util.selecionarItemCombo("0550000", DadosPagamento.<JComboBox>campo(cad, "txtRecurso"));
        // Started before the click so the watcher is already polling when the barcode dialog
        // opens.
        lerCodigo("02026005002000");
        DadosPagamento.<JCheckBox>campo(cad, "chkBarra").doClick();
        assertEquals("1 2026-03-10 5001 0550000", valor("SELECT ID_ORDEM, DATA, ID_CONTA, ID_RECURSO FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORGAO = '050000'"));
        assertEquals("1 5002 500.0 500.0", valor("SELECT ID_ORDEM, ID_REGEMPENHO, VL_RETENCAO, VALOR FROM CONTABIL_ORDEM_ITEM WHERE ID_ORGAO = '050000'"));
        // Printing is triggered from the form after the barcode step has stored the order and its
        // item.
        DadosPagamento.clicar(DadosPagamento.<java.awt.Component>campo(cad, "labImprimir5"));
        String texto = DadosPagamento.textoRelatorio();
        assertTrue(texto, texto.contains("ORDEM DE PAGAMENTO") && texto.contains("OP Nº 001 DE 10/03/2026"));
        assertTrue(texto, texto.contains("EMO 5002 - 2026") && texto.contains("JOSE DA SILVA") && texto.matches("(?s).*500[.,]00.*"));
    }
}
