package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

/** Anexo 14 (balanço patrimonial, Lei 4.320 plan) with the contas de compensação: model 1 of RptAnexoXIV4320. */
public class RptAnexoXIV extends RptAnexoXIV4320 {

    public RptAnexoXIV(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, 1, dlg);
    }
}
