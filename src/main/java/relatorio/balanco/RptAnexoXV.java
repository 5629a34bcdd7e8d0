package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

/** Anexo 15 (demonstração das variações patrimoniais, Lei 4.320) for the whole exercise, through December. */
public class RptAnexoXV extends RptAnexoXV4320 {

    public RptAnexoXV(Acesso acesso, Boolean visualizar, String orgao, Dialog dlg) {
        super(acesso, visualizar, 12, orgao, dlg);
    }
}
