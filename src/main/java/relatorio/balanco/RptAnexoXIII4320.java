package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

/**
 * Anexo 13 (balanço financeiro, Lei 4.320) for the exercises before 2013, the plan RptAnexoXIII
 * computes.
 */
public class RptAnexoXIII4320 extends RptAnexoXIII {

    public RptAnexoXIII4320(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }
}
