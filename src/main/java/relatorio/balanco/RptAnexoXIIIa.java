package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

/** Anexo 13 "a": the 112/212 accounts list of RptAnexoXIII_A, for the checked órgãos. */
public class RptAnexoXIIIa extends RptAnexoXIII_A {

    public RptAnexoXIIIa(Acesso acesso, Boolean visualizar, String orgao, Dialog dlg) {
        super(dlg, acesso, visualizar, orgao);
    }
}
