package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 4 in its summary form: per órgão, the repasses it granted and received in the exercise and
 * the difference (recebido minus concedido), from the same transfers as RptAnexoIV_repasse.
 */
public class RptAnexoIV_repasse2 extends RptAnexoIV_repasse {

    public RptAnexoIV_repasse2(Dialog dlg, Acesso acesso, Boolean visualizar) {
        super(dlg, acesso, visualizar);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoIV_repasse2.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 4 - RESUMO DOS REPASSES POR ÓRGÃO";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] t : getRepasses()) {
            double v = valor(t[7]);
            somar(linhas, null, null, rotulo(t[0], t[1]), v, 0, -v);
            somar(linhas, null, null, rotulo(t[2], t[3]), 0, v, v);
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
