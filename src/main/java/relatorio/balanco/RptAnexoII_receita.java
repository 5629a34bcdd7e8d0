package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 2 - receita segundo as categorias econômicas: the receita arrecadada (REO/ROA) of the
 * exercise per natureza de receita of the fichas, under its categoria econômica and its origem.
 */
public class RptAnexoII_receita extends RptDemonstrativo {

    public RptAnexoII_receita(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoII_receita.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 2 - RECEITA SEGUNDO AS CATEGORIAS ECONÔMICAS";
    }

    protected List getRelatorio() {
        Map<Integer, Object[]> arvore = getArvore("CONTABIL_RECEITA");
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasReceita()) {
            double arrecadada = valor(f[2]);
            if (arrecadada != 0) {
                somar(linhas, getNivel(arvore, f[0], 0), getNivel(arvore, f[0], 1), getNivel(arvore, f[0], 99), arrecadada);
            }
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
