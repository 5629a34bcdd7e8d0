package contabil.pagamento;

import componente.Acesso;

import java.awt.Dialog;

/**
 * Exibe suboperações dos itens do Pagamento de Restos a Pagar: o menu da anulação orçamentária,
 * com a nota de anulação de restos (EMR).
 */
public class PagtoRestoAnulaMnu extends PagtoOrcamentarioAnulaMnu
{
    public PagtoRestoAnulaMnu(Dialog dlg, Acesso acesso, PagtoRestoAnula pagto)
    {
        super(dlg, acesso, pagto, "ANULAÇÃO DE PAGAMENTO DE RESTOS A PAGAR", "EMR");
    }
}
