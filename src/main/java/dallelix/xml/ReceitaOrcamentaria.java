/*
 * Builds the budget-revenue facts from the December current-account items, one pass per column:
 * initial forecast and realized revenue. Each pass keeps only revenue-classification items whose
 * ledger account starts with the column's prefix. It adds each item's final balance to every
 * prefix level of its code, then emits one fact per code in ascending order plus a total, and adds
 * one context per column. getContexts stays empty until getReceitaOrcamentaria has run.
 */
package dallelix.xml;

import componente.Acesso;
import componente.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import syriria.cadastroscontabeis.ClassificacaoEconomicaReceita;
import syriria.contascorrentes.ContaCorrente;

/**
 * Receitas orçamentárias: previsão inicial (contas 5211, contexto C0003) e receita realizada
 * (contas 6212, contexto C0004) por categoria, origem, espécie e rubrica (conceito "RO" e o
 * código), com o total.
 */
public class ReceitaOrcamentaria extends EstruturaContext {

    private final List<ContaCorrente> contasCorrentes;
    private final List<Context> contexts = new ArrayList<Context>();

    public ReceitaOrcamentaria(Acesso acesso, List<ContaCorrente> contasCorrentes) {
        this.contasCorrentes = contasCorrentes;
    }

    public List<DallelixCor> getReceitaOrcamentaria() {
        List<DallelixCor> fatos = new ArrayList<DallelixCor>();
        // Each row holds the account prefix, the context id and the dimension member; the context
        // number is the id without its "C", so "C0004" gives 4.
        String[][] colunas = {{"5211", "C0003", "dallelix-dim:PrevisaoInicialMember"}, {"6212", "C0004", "dallelix-dim:ReceitasRealizadasMember"}};
        for (String[] coluna : colunas) {
            Map<String, Double> receitas = new TreeMap<String, Double>();
            // Each matching item enters the total once, while the per-code facts count the same
            // item at up to four levels.
            double total = 0;
            for (ContaCorrente cc : contasCorrentes) {
                if (cc instanceof ClassificacaoEconomicaReceita && cc.getContaContabil().startsWith(coluna[0])) {
                    String codigo = ((ClassificacaoEconomicaReceita) cc).getClassificacaoEconomicaReceita();
                    double valor = cc.getMovimentoContabil().getSaldoFinalDbl();
                    total += valor;
                    // Example: code "11125001" adds its value under "10000000", "11000000",
                    // "11100000" and "11120000". A null code adds only to the total, and a code
                    // shorter than four characters stops at its own length.
                    for (int nivel = 1; codigo != null && nivel <= 4 && nivel <= codigo.length(); nivel++) {
                        somar(receitas, (codigo.substring(0, nivel) + "00000000").substring(0, 8), valor);
                    }
                }
            }
            for (Map.Entry<String, Double> r : receitas.entrySet()) {
                fatos.add(new DallelixCor("RO" + Util.mascarar("#.#.#.#.##.##", r.getKey()), Util.parseDoubleToXML(r.getValue()), coluna[1]));
            }
            fatos.add(new DallelixCor("TotalReceitas", Util.parseDoubleToXML(total), coluna[1]));
            // Each call adds two more contexts to the list, one per column.
            contexts.add(criarContext("dallelix-dim:ExecucaoDaReceitaAxis", coluna[2], Integer.parseInt(coluna[1].substring(1))));
        }
        return fatos;
    }

    public List<Context> getContexts() {
        return contexts;
    }
}
