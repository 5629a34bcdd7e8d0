package relatorio.balancete.mcasp;

import componente.Acesso;

import relatorio.balanco.RptBalancoPatrimonial_A_PCASP;

/** Anexo 14 A (ativo e passivo financeiro) through the chosen month, opened without an owner dialog. */
public class RptBalancoPatrimonial_A_MCASP extends RptBalancoPatrimonial_A_PCASP {

    public RptBalancoPatrimonial_A_MCASP(Acesso acesso, Boolean visualizar, int mes, String orgao) {
        super(acesso, visualizar, mes, orgao, null);
    }
}
