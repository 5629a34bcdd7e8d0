package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

import relatorio.balancete.mcasp.RptBalancoPatrimonialMCASP;

/** Balanço patrimonial (PCASP, 2013 and 2014) of the exercise: the statement of RptBalancoPatrimonialMCASP at the balanço. */
public class RptBalancoPatrimonialPCASP extends RptBalancoPatrimonialMCASP {

    public RptBalancoPatrimonialPCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }
}
