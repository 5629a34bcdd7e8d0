/*
 * Runs over the receita fichas, then the despesa fichas. Each ficha adds into a line under its
 * first-level tree node, while running totals are kept for the final resultado line. Lines come
 * back in TreeMap key order.
 */
package relatorio.balanco;

import componente.Acesso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 12 - balanço orçamentário (Lei 4.320), for the exercises before 2013: the receita prevista
 * and executada (arrecadada) per categoria econômica, the despesa fixada (orçada plus créditos) and
 * executada (empenhada) per categoria econômica, the differences and the superávit or déficit.
 */
public class RptAnexoXII extends RptDemonstrativo {

    public RptAnexoXII(Acesso acesso, Boolean visualizar, String condicao) {
        super(acesso, visualizar, -1, condicao, null);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoXII.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 12 - BALANÇO ORÇAMENTÁRIO";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        double previsao = 0, arrecadada = 0, fixada = 0, empenhada = 0;
        Map<Integer, Object[]> receitas = getArvore("CONTABIL_RECEITA");
        for (Object[] f : getFichasReceita()) {
            previsao += valor(f[1]);
            arrecadada += valor(f[2]);
            // The third column is arrecadada minus previsão, positive when collection beat the
            // forecast.
            somar(linhas, "1 - RECEITAS", null, getNivel(receitas, f[0], 0), valor(f[1]), valor(f[2]), valor(f[2]) - valor(f[1]));
        }
        Map<Integer, Object[]> despesas = getArvore("CONTABIL_DESPESA");
        for (Object[] f : getFichasDespesa()) {
            double autorizada = valor(f[12]) + valor(f[13]);
            fixada += autorizada;
            empenhada += valor(f[14]);
            // The third column is autorizada minus empenhada, the unused balance.
            somar(linhas, "2 - DESPESAS", null, getNivel(despesas, f[0], 0), autorizada, valor(f[14]), autorizada - valor(f[14]));
        }
        double resultado = arrecadada - empenhada;
        // Example: previsão 100, arrecadada 95, fixada 110 and empenhada 90 give resultado 5
        // (SUPERÁVIT), a planned -10 and a difference of 15; a resultado of exactly 0 shows as
        // SUPERÁVIT.
        somar(linhas, "3 - RESULTADO", null, resultado >= 0 ? "SUPERÁVIT" : "DÉFICIT", previsao - fixada, resultado, resultado - (previsao - fixada));
        return new ArrayList<Linha>(linhas.values());
    }
}
