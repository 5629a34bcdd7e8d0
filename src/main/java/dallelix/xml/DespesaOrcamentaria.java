/*
 * Builds budget-execution rows per expense classification code for five measures: committed,
 * liquidated and paid amounts, plus unprocessed and processed payables. Each row is tied to one of
 * the contexts C0005 to C0009. getDespesaOrcamentaria makes two passes over the current-account
 * list. The first sums annulments and liquidations per commitment key (commitment number followed
 * by organ); the second matches commitments and paid allocations to each code by prefix and
 * applies those sums. preencherLista turns each per-code map into rows, ordenar sorts them by
 * code, and totals for codes 3000000000 and 4000000000 are appended last.
 */
package dallelix.xml;

import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.xml.AnulacaoEmpenho_;
import syriria.contascorrentes.xml.DotacaoUtilizada_;
import syriria.contascorrentes.xml.EmissaoEmpenho_;
import syriria.contascorrentes.xml.LiquidacaoEmpenho_;

import componente.Acesso;
import componente.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DespesaOrcamentaria extends EstruturaContext {

    private Acesso acesso;
    /**
     * Input balances; only entries whose final balance is greater than zero are read, in both
     * passes.
     */
    private List<ContaCorrente> contasCorrentes;
    /**
     * Output rows, filled by preencherLista and the total lines, and returned by
     * getDespesaOrcamentaria.
     */
    private List<DallelixCor> dallelixCors;
    /**
     * One context per measure, added in the same order as the rows that reference them, numbered 5
     * to 9.
     */
    private List<Context> contexts;

    public DespesaOrcamentaria(Acesso ac, List<ContaCorrente> cc) {
        acesso = ac;
        contasCorrentes = cc;
        dallelixCors = new ArrayList<DallelixCor>();
        contexts = new ArrayList<Context>();
    }

    /**
     * Each call appends to the same dallelixCors and contexts lists, so calling it twice on one
     * instance duplicates every row and context. The totals read the keys "3000000000" and
     * "4000000000", so both must be among the keys returned by getDespesas.
     */
    public List<DallelixCor> getDespesaOrcamentaria() {
        // Maps each classification code to its level, the number of leading characters compared
        // when matching. Every key and every entry's classification must be at least that long,
        // since substring(0, nivel) is taken on both.
        Map<String, Integer> despesas = getDespesas();
        Map<String, Double> despesaEmpenhada = new HashMap<String, Double>();
        Map<String, Double> despesaLiquidada = new HashMap<String, Double>();
        Map<String, Double> despesaPaga = new HashMap<String, Double>();
        Map<String, Double> restosNaoProcessados = new HashMap<String, Double>();
        Map<String, Double> restosProcessados = new HashMap<String, Double>();
        Map<String, Double> empenhosAnulados = new HashMap<String, Double>();
        Map<String, Double> empenhosLiquidados = new HashMap<String, Double>();

        // Seeding every code with zero lets later reads unbox without a null check and gives codes
        // with no movement a zero row. The two commitment maps are not seeded because they are
        // keyed by commitment, not by code.
        for (Map.Entry entry : despesas.entrySet()) {
            despesaEmpenhada.put(entry.getKey().toString(), 0.0);
            despesaLiquidada.put(entry.getKey().toString(), 0.0);
            despesaPaga.put(entry.getKey().toString(), 0.0);
            restosNaoProcessados.put(entry.getKey().toString(), 0.0);
            restosProcessados.put(entry.getKey().toString(), 0.0);
        }

        // First pass sums only annulments on accounts starting 5229109 and liquidations on
        // accounts starting 6229103. This lets the second pass look them up whatever the list
        // order. Example: annulments of 50 and 30 on commitment 12 of organ 2 give key "122"
        // holding 80.
        for (ContaCorrente contaCorrente : contasCorrentes) {
            if (contaCorrente.getMovimentoContabil().getSaldoFinalDbl() > 0) {
                String conta = contaCorrente.getCodigoContabil().getContaContabil();
                double valor = contaCorrente.getMovimentoContabil().getSaldoFinalDbl();

                if (contaCorrente instanceof AnulacaoEmpenho_) {
                    AnulacaoEmpenho_ ae = (AnulacaoEmpenho_) contaCorrente;
                    if (conta.startsWith("5229109")) {
                        String chave = ae.getNumeroEmpenho() + "" + ae.getEntidadeOrcamentaria().getOrgao();
                        if (empenhosAnulados.get(chave) != null) {
                            double valor_antigo = empenhosAnulados.get(chave);
                            empenhosAnulados.put(chave, valor_antigo + valor);
                        } else {
                            empenhosAnulados.put(chave, valor);
                        }
                    }
                } else if (contaCorrente instanceof LiquidacaoEmpenho_) {
                    LiquidacaoEmpenho_ le = (LiquidacaoEmpenho_) contaCorrente;
                    if (conta.startsWith("6229103")) {
                        String chave = le.getNumeroEmpenho() + "" + le.getEntidadeOrcamentaria().getOrgao();
                        if (empenhosLiquidados.get(chave) != null) {
                            double valor_antigo = empenhosLiquidados.get(chave);
                            empenhosLiquidados.put(chave, valor_antigo + valor);
                        } else {
                            empenhosLiquidados.put(chave, valor);
                        }
                    }
                }
            }
        }

        // Second pass: each balance is tested against every code, so one commitment adds to every
        // code whose leading characters, up to that code's level, equal those of its
        // classification.
        for (ContaCorrente contaCorrente : contasCorrentes) {
            if (contaCorrente.getMovimentoContabil().getSaldoFinalDbl() > 0) {
                String conta = contaCorrente.getCodigoContabil().getContaContabil();
                double valor = contaCorrente.getMovimentoContabil().getSaldoFinalDbl();

                for (Map.Entry entry : despesas.entrySet()) {
                    int nivel = Util.extrairInteiro(entry.getValue());
                    String despesa = entry.getKey().toString();
                    // Reset for each code and balance; an entry is either a commitment or an
                    // allocation, so either the committed/liquidated pair or valorPago is set in
                    // one step, never both.
                    double valorEmpenhado = 0;
                    double valorLiquidado = 0;
                    double valorPago = 0;

                    //Despesas Empenhadas
                    if (contaCorrente instanceof EmissaoEmpenho_) {
                        EmissaoEmpenho_ ee = (EmissaoEmpenho_) contaCorrente;
                        String classificacaoDespesa = ee.getClassificacaoDespesa().substring(0, nivel);

                        if (classificacaoDespesa.equals(despesa.substring(0, nivel)) && conta.startsWith("5229101")) {
                            double valor_antigo = Util.extrairDouble(despesaEmpenhada.get(despesa));
                            String chave = ee.getNumeroEmpenho() + "" + ee.getEntidadeOrcamentaria().getOrgao();
                            // Net committed is the balance minus all annulments summed for this
                            // commitment: 1000 committed with 100 annulled adds 900.
                            if (empenhosAnulados.get(chave) != null) { //deve-se anular o empenho
                                double valor_anulado = empenhosAnulados.get(chave);
                                despesaEmpenhada.put(despesa, valor_antigo + (valor - valor_anulado));
                                valorEmpenhado = valor - valor_anulado;
                            } else {
                                despesaEmpenhada.put(despesa, valor_antigo + valor);
                                valorEmpenhado = valor;
                            }
                            //despesas liquidadas
                            if (empenhosLiquidados.get(chave) != null) {
                                double valor_antigo_liq = Util.extrairDouble(despesaLiquidada.get(despesa));
                                valorLiquidado = empenhosLiquidados.get(chave);
                                despesaLiquidada.put(despesa, valor_antigo_liq + valorLiquidado);
                            }
                        }
                    }

                    //Despesas Pagas
                    if (contaCorrente instanceof DotacaoUtilizada_) {
                        DotacaoUtilizada_ du = (DotacaoUtilizada_) contaCorrente;
                        String classificacaoDespesa = du.getClassificacaoDespesa().substring(0, nivel);

                        // Paid amounts come only from allocation entries on accounts starting
                        // 6221304, matched to the code by the same prefix rule.
                        if (classificacaoDespesa.equals(despesa.substring(0, nivel)) && conta.startsWith("6221304")) {
                            double valor_antigo = despesaPaga.get(despesa);
                            despesaPaga.put(despesa, valor_antigo + valor);

                            valorPago = valor;
                        }
                    }
                    //NAO PROCESSADOS
                    if (valorEmpenhado != 0 || valorLiquidado != 0) {
                        double valor_antigo = Util.extrairDouble(restosNaoProcessados.get(despesa));
                        restosNaoProcessados.put(despesa, valor_antigo + (valorEmpenhado - valorLiquidado));
                    }

                    //PROCESSADOS
                    if (valorLiquidado != 0 || valorPago != 0) {
                        double valor_antigo = Util.extrairDouble(restosProcessados.get(despesa));
                        restosProcessados.put(despesa, valor_antigo + (valorLiquidado - valorPago));
                    }

                }
            }
        }
        //DESPESAS EMPENHADAS

        preencherLista(new LinkedList(despesaEmpenhada.entrySet()), "C0005");
        // The number passed matches the C0005 id given to the rows above, and likewise 6 to 9 for
        // the following measures.
        contexts.add(criarContext("dallelix-dim:ExecucaoDaDespesaAxis", "dallelix-dim:DespesasEmpenhadasMember", 5));

        //DESPESAS LIQUIDADAS

        preencherLista(new LinkedList(despesaLiquidada.entrySet()), "C0006");
        contexts.add(criarContext("dallelix-dim:ExecucaoDaDespesaAxis", "dallelix-dim:DespesasLiquidadasMember", 6));

        //DESPESAS PAGAS
        preencherLista(new LinkedList(despesaPaga.entrySet()), "C0007");
        contexts.add(criarContext("dallelix-dim:ExecucaoDaDespesaAxis", "dallelix-dim:DespesasPagasMember", 7));

        //NAO PROCESSADOS
        preencherLista(new LinkedList(restosNaoProcessados.entrySet()), "C0008");
        contexts.add(criarContext("dallelix-dim:ExecucaoDaDespesaAxis", "dallelix-dim:RestosAPagarNaoProcessadosMember", 8));

        //PROCESSADOS
        preencherLista(new LinkedList(restosProcessados.entrySet()), "C0009");
        contexts.add(criarContext("dallelix-dim:ExecucaoDaDespesaAxis", "dallelix-dim:RestosAPagarProcessadosMember", 9));

        //Totalizadores  
        ordenar(dallelixCors);
        // Each total is the sum of these two codes alone; no other code enters it.
        double totalEmpenhada = despesaEmpenhada.get("3000000000") + despesaEmpenhada.get("4000000000");
        double totalLiquidada = despesaLiquidada.get("3000000000") + despesaLiquidada.get("4000000000");
        double totalPaga = despesaPaga.get("3000000000") + despesaPaga.get("4000000000");
        double totalNaoProcessados = restosNaoProcessados.get("3000000000") + restosNaoProcessados.get("4000000000");
        double totalProcessados = restosProcessados.get("3000000000") + restosProcessados.get("4000000000");

        // Each total row uses the same context id as its measure's rows.
        dallelixCors.add(new DallelixCor("TotalDespesas", Util.parseDoubleToXML(totalEmpenhada), "C0005"));
        dallelixCors.add(new DallelixCor("TotalDespesas", Util.parseDoubleToXML(totalLiquidada), "C0006"));
        dallelixCors.add(new DallelixCor("TotalDespesas", Util.parseDoubleToXML(totalPaga), "C0007"));
        dallelixCors.add(new DallelixCor("TotalDespesas", Util.parseDoubleToXML(totalNaoProcessados), "C0008"));
        dallelixCors.add(new DallelixCor("TotalDespesas", Util.parseDoubleToXML(totalProcessados), "C0009"));

        return dallelixCors;
    }

    /**
     * Compares domains from the third character on, skipping the two-letter DO or DI prefix, so
     * rows are ordered by masked code whichever prefix they carry.
     */
    private void ordenar(List<DallelixCor> values) {
        Collections.sort(values, new Comparator<DallelixCor>() {
            @Override
            public int compare(DallelixCor o1, DallelixCor o2) {
                return o1.getDomain().substring(2).compareTo(o2.getDomain().substring(2));
            }

        });
    }

    /**
     * Each entry's key is a classification code and its value the summed amount; one row per entry
     * is added with the given context id.
     */
    private void preencherLista(List lista, String context) {
        Iterator it = lista.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String conta = entry.getKey().toString();
            // The mask has ten digit slots, one per digit of a ten-digit code such as 3000000000.
            String domain = "DO" + Util.mascarar("#.#.##.##.##.##", conta);
            // Codes starting with a listed prefix get DI instead of DO; every listed prefix has 91
            // in its third and fourth digits.
            if (conta.startsWith("3191000000") || conta.startsWith("3191040000")
                    || conta.startsWith("3191130000") || conta.startsWith("3191130300")
                    || conta.startsWith("3191139900") || conta.startsWith("3191910000")
                    || conta.startsWith("3191920000") || conta.startsWith("3191940000")
                    || conta.startsWith("3191960000") || conta.startsWith("3191990000")
                    || conta.startsWith("3391000000") || conta.startsWith("4491000000")
                    || conta.startsWith("4591000000")) {
                domain = "DI" + Util.mascarar("#.#.##.##.##.##", conta);
            }
            // Zero amounts are formatted too, so seeded codes with no movement still yield a row.
            String value = Util.parseDoubleToXML(Util.extrairDouble(entry.getValue()));
            dallelixCors.add(new DallelixCor(domain, value, context));
        }
    }

    /**
     * Filled only by getDespesaOrcamentaria; empty before that call.
     */
    public List<Context> getContexts() {
        return contexts;
    }
}
