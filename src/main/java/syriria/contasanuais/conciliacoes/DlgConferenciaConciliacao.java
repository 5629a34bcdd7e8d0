/*
 * Shows each bank reconciliation in the DlgConferencia review grid: columns for the account data
 * and the three balances, plus a mark tied to the item's exportar flag. Changing the mark changes
 * whether that reconciliation is sent.
 */
package syriria.contasanuais.conciliacoes;

import componente.Util;
import java.awt.Frame;
import java.util.List;
import syriria.DlgConferencia;
import syriria.contasanuais.conciliacoes.xml.Conciliacao_;

/**
 * Conferência das conciliações antes de gravar: cada conta com os saldos contábil, do banco e
 * do extrato; a marca "Enviar" é a de exportar da conciliação.
 */
public class DlgConferenciaConciliacao extends DlgConferencia<Conciliacao_> {

    public DlgConferenciaConciliacao(Frame owner, List<Conciliacao_> conciliacoes) {
        super(owner, "Conferência das conciliações bancárias", conciliacoes, "Banco", "Agência", "Conta", "Saldo contábil", "Saldo banco",
                "Saldo extrato", "Situação");
    }

    @Override
    protected Object valor(Conciliacao_ c, int coluna) {
        // Indices 1 to 6 give bank, agency, account and the three balances. Every other index
        // gives the situation text, which stays empty unless isSaldoInconsistente is true.
        switch (coluna) {
            case 1: return c.getDomicilioBancario().getBanco();
            // Agency and account are shown with their check digit after a dash, so agency "1234"
            // with DV "5" shows as "1234-5".
            case 2: return c.getDomicilioBancario().getAgencia() + "-" + c.getDomicilioBancario().getDVAgencia();
            case 3: return c.getDomicilioBancario().getNumeroContaCorrente() + "-" + c.getDomicilioBancario().getDVContaCorrente();
            case 4: return Util.parseSqlToBrFloat(c.getSaldoContabil());
            case 5: return Util.parseSqlToBrFloat(c.getSaldoBanco());
            case 6: return Util.parseSqlToBrFloat(c.getSaldoExtrato());
            default: return c.isSaldoInconsistente() ? "Saldo do banco difere do extrato" : "";
        }
    }

    @Override
    protected boolean marcado(int r) {
        // The mark reads the item's exportar flag directly, so the grid and the list passed to the
        // constructor never disagree.
        return item(r).isExportar();
    }

    @Override
    protected void marcar(int r, boolean marca) {
        // Writes straight to the Conciliacao_ item in the list, so the change is visible to
        // whatever keeps using that list.
        item(r).setExportar(marca);
    }
}
