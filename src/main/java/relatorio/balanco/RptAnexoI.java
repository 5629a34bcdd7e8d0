package relatorio.balanco;

import componente.Acesso;

import contabil.Global;

import java.awt.Dialog;

import relatorio.balancete.orcamentario.RptBalanceteAnexoI;

/**
 * Anexo 1 of the balanço: receita and despesa by categoria econômica for the whole exercise. It is
 * the period report RptBalanceteAnexoI taken from 1 January to 31 December.
 */
public class RptAnexoI extends RptBalanceteAnexoI {

    public RptAnexoI(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(dlg, acesso, condicao, visualizar, "01/01/" + Global.exercicio, "31/12/" + Global.exercicio);
    }
}
