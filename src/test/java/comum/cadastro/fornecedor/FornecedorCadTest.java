/*
 * Drives the supplier registration screen for supplier 5001 of órgão 050000. It adds one row
 * straight into the table model behind the other-accounts tab, saves with the F6 event, and reads
 * both tables back through SQL.
 */
package comum.cadastro.fornecedor;

import static contabil.pagamento.DadosPagamento.valor;
import static org.junit.Assert.assertEquals;

import componente.Acesso;

import contabil.pagamento.DadosPagamento;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class FornecedorCadTest {

    /** A conta incluída na aba "Outras contas" é gravada e o cadastro fica com competência e operador. */
    @Test
    public void gravaOutrasContasDoFornecedor() throws Exception {
        Acesso acesso = DadosPagamento.preparar();
        FornecedorCad cad = new FornecedorCad(acesso, new String[]{"5001", "050000"}, "050000", 202603, "ADMIN");
        // Tab index 7 must stay the other-accounts tab. If the tabs are reordered, this check
        // fails before anything is saved.
        assertEquals("Outras contas", cad.getJTabbedPane().getTitleAt(7));
        DefaultTableModel contas = DadosPagamento.campo(cad, "contas");
        // The row's values follow the table's column order: bank, branch, account, resource and
        // active flag.
        contas.addRow(new Object[]{"104", "0099-1", "12345-6", "0550000", "S"});
        cad.eventoF6();
        // The expected text lists the selected columns in the SELECT's order, one value per
        // column, separated by spaces.
        assertEquals("104 0099-1 12345-6 0550000 S", valor("SELECT BANCO, AGENCIA, CONTA, ID_RECURSO, ATIVO FROM FORNECEDOR_CONTA WHERE ID_FORNECEDOR = 5001 AND ID_ORGAO = '050000'"));
        // COMP_CADASTRO and OPERADOR must equal the 202603 and ADMIN passed to the constructor, so
        // the save takes them from the screen's arguments.
        assertEquals("202603 ADMIN FORNECEDOR UM LTDA", valor("SELECT COMP_CADASTRO, OPERADOR, NOME FROM FORNECEDOR WHERE ID_FORNECEDOR = 5001 AND ID_ORGAO = '050000'"));
    }
}
