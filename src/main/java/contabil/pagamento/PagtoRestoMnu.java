package contabil.pagamento;

import componente.Acesso;

import contabil.Global;

/**
 * Atalhos ao lado da lista de pagamentos de restos a pagar: anulações e listagens de restos.
 */
public class PagtoRestoMnu extends PagtoOrcamentarioMnu {

    public PagtoRestoMnu(Acesso acesso, PagtoResto pagto) {
        super(acesso, "PAGAMENTOS DE RESTOS A PAGAR", "'EMR', 'SER'", "'ERA', 'SRA'");
    }

    @Override
    protected void abrirAnulacao() {
        Global.principal.exibirPanel(new PagtoRestoAnula(acesso, Global.principal.callback), "Anulação de Pagamento de Restos a Pagar");
    }
}
