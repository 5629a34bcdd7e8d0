package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Demonstração da despesa: per categoria econômica, grupo and natureza of the fichas, the despesa
 * autorizada (orçada plus créditos), empenhada, liquidada and paga in the exercise, and the saldo
 * (autorizada minus empenhada).
 */
public class RptDemonstracaoDespesa extends RptDemonstrativo {

    public RptDemonstracaoDespesa(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_demonstracao_despesa.jasper";
    }

    protected String getTitulo() {
        return "DEMONSTRAÇÃO DA DESPESA";
    }

    protected List getRelatorio() {
        Map<Integer, Object[]> arvore = getArvore("CONTABIL_DESPESA");
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double autorizada = valor(f[12]) + valor(f[13]);
            somar(linhas, getNivel(arvore, f[0], 0), getNivel(arvore, f[0], 1), getNivel(arvore, f[0], 99),
                    autorizada, valor(f[14]), valor(f[15]), valor(f[16]), autorizada - valor(f[14]));
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
