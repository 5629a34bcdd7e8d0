package relatorio.reo;

import componente.Acesso;

import java.awt.Dialog;

/**
 * RREO modelo federal, Anexo X: o demonstrativo das receitas e despesas com manutenção e
 * desenvolvimento do ensino de RptREO_AnexoX, até o fim do bimestre (bim2), para os órgãos
 * marcados no diálogo (condicao).
 */
public class RptFED_AnexoX extends RptREO_AnexoX {

    public RptFED_AnexoX(Dialog dlg, Acesso acesso, boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao) {
        super(dlg, acesso, visualizar, bimestre, bim2, lista(condicao));
    }
}
