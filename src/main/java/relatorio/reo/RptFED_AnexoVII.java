package relatorio.reo;

import componente.Acesso;
import componente.Util;

import java.awt.Dialog;

/**
 * RREO modelo federal, Anexo VII: Demonstrativo do Resultado Primário. As receitas e despesas
 * primárias, a meta da LDO e o superávit são os de RptREO_AnexoV_2010, com o mesmo leiaute
 * (publicação quando setPublica(true)). tipo 0 vem do modelo federal, 1 do REO com publicação.
 */
public class RptFED_AnexoVII extends RptREO_AnexoV_2010 {

    public RptFED_AnexoVII(Dialog dlg, Acesso a, boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao, int tipo) {
        super(dlg, a, visualizar, bim, bim1, bim2, bimestre, condicao);
    }

    /** A meta da LDO vem do diálogo como texto no formato brasileiro, ex.: "1.500,00". */
    public void setVlLDO(String vlLDO) {
        setVlLDO(Util.parseBrStrToDouble(vlLDO));
    }
}
