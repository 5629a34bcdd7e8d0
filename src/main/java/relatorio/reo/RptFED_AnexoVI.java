package relatorio.reo;

import componente.Acesso;

import java.awt.Dialog;

/**
 * RREO modelo federal, Anexo VI: Demonstrativo do Resultado Nominal. É o mesmo demonstrativo de
 * RptREOResultadoNominal (dívida consolidada, deduções, dívida fiscal líquida e a meta da LDO),
 * com o mesmo leiaute; tipo 0 é o único modelo que o diálogo pede.
 */
public class RptFED_AnexoVI extends RptREOResultadoNominal {

    public RptFED_AnexoVI(Dialog dlg, Acesso a, boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao, int tipo) {
        super(dlg, a, visualizar, bim, bim1, bim2, bimestre, condicao);
    }
}
