package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

import relatorio.balancete.mcasp.RptBalancoVariacaoMCASP;

/**
 * Demonstração das variações patrimoniais (PCASP) of the exercise: the lines of
 * RptBalancoVariacaoMCASP with the figures of the exercise and of the previous one (the MES 0 rows
 * of CONTABIL_RAZAO), as RptBalancoVariacaoDetalhadoPCASP takes them.
 */
public class RptBalancoVariacaoPCASP extends RptBalancoVariacaoMCASP {

    public RptBalancoVariacaoPCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_variacao_pcasp.jasper";
    }

    protected double[] getValores(Object[] razao) {
        return new double[]{valor(razao[4]), valor(razao[3])};
    }
}
