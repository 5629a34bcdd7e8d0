package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

import relatorio.balancete.mcasp.RptDemonsRestosPagarAnexoXII_2_MCASP;

/**
 * Anexo 12.2 (execução dos restos a pagar processados) of the checked órgãos. Without a chosen
 * month it covers the whole exercise (through December).
 */
public class RptDemonsRestosPagarAnexoXII_2 extends RptDemonsRestosPagarAnexoXII_2_MCASP {

    public RptDemonsRestosPagarAnexoXII_2(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes < 1 ? 12 : mes, orgao);
    }
}
