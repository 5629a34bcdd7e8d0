package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 11 - comparativo da despesa autorizada com a realizada: per unidade orçamentária and
 * natureza of the fichas, the orçada, the créditos adicionais, the autorizada (their sum), the
 * realizada (empenhada) and the difference.
 */
public class RptAnexoXI extends RptDemonstrativo {

    public RptAnexoXI(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoXI.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 11 - COMPARATIVO DA DESPESA AUTORIZADA COM A REALIZADA";
    }

    protected List getRelatorio() {
        Map<Integer, Object[]> arvore = getArvore("CONTABIL_DESPESA");
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double orcada = valor(f[12]);
            double creditos = valor(f[13]);
            double realizada = valor(f[14]);
            somar(linhas, rotulo(f[1], f[2]), null, getNivel(arvore, f[0], 99), orcada, creditos, orcada + creditos, realizada, orcada + creditos - realizada);
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
