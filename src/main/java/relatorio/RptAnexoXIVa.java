package relatorio;

import componente.Acesso;

import java.awt.Dialog;

import relatorio.balanco.RptBalancoPatrimonial_A_PCASP;

/** Anexo 14 A (ativo e passivo financeiro) through the given month, as DlgAnexo's "14A" asks for December. */
public class RptAnexoXIVa extends RptBalancoPatrimonial_A_PCASP {

    public RptAnexoXIVa(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }
}
