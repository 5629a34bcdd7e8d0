package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 10 - comparativo da receita orçada com a arrecadada: per natureza de receita of the fichas,
 * under its categoria econômica, the orçada, the arrecadada (REO/ROA) and the difference para mais
 * or para menos.
 */
public class RptAnexoX extends RptDemonstrativo {

    public RptAnexoX(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoX.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 10 - COMPARATIVO DA RECEITA ORÇADA COM A ARRECADADA";
    }

    protected List getRelatorio() {
        Map<Integer, Object[]> arvore = getArvore("CONTABIL_RECEITA");
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasReceita()) {
            double orcada = valor(f[1]);
            double arrecadada = valor(f[2]);
            double dif = arrecadada - orcada;
            somar(linhas, getNivel(arvore, f[0], 0), null, getNivel(arvore, f[0], 99), orcada, arrecadada, Math.max(dif, 0), Math.max(-dif, 0));
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
