package relatorio.reo;

import componente.Acesso;

import java.awt.Dialog;

/**
 * RGF por semestre (Rondônia): o demonstrativo da gestão fiscal de RptPessoalGestao1 (despesa com
 * pessoal sobre a RCL informada, dívida, garantias e operações de crédito), com referência no fim
 * do semestre (bim2) e o semestre no título.
 */
public class RptAnexoIDemonsGestaoPessoal extends RptPessoalGestao1 {

    public RptAnexoIDemonsGestaoPessoal(Dialog dlg, Acesso acesso, boolean visualizar, String mes, String condicao, String ref,
            double vl_rcl, int semestre, int bim1, int bim2) {
        super(acesso, visualizar, bim2, condicao, semestre + "º SEMESTRE", "between " + bim1 + " and " + bim2, vl_rcl);
    }
}
