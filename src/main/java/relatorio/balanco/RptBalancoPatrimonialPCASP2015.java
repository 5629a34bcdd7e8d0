package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

/**
 * Balanço patrimonial of the 2015 plan: the statement of RptBalancoPatrimonialPCASP plus the quadro
 * das contas de compensação (class 8: atos potenciais ativos 81x and passivos).
 */
public class RptBalancoPatrimonialPCASP2015 extends RptBalancoPatrimonialPCASP {

    public RptBalancoPatrimonialPCASP2015(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getClasses() {
        return "128";
    }
}
