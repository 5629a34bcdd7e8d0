package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

import relatorio.balancete.mcasp.RptDemonsRestosPagarAnexoXII_1_MCASP;

/**
 * Anexo 12.1 (execução dos restos a pagar não processados) of the checked órgãos. Without a chosen
 * month it covers the whole exercise (through December).
 */
public class RptDemonsRestosPagarAnexoXII_1 extends RptDemonsRestosPagarAnexoXII_1_MCASP {

    public RptDemonsRestosPagarAnexoXII_1(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes < 1 ? 12 : mes, orgao);
    }
}
