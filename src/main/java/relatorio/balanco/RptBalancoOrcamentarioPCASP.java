package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

import relatorio.balancete.mcasp.RptBalancoOrcamentarioMCASP;

/** Balanço orçamentário (PCASP) of the exercise: the statement of RptBalancoOrcamentarioMCASP at the balanço. */
public class RptBalancoOrcamentarioPCASP extends RptBalancoOrcamentarioMCASP {

    public RptBalancoOrcamentarioPCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }
}
