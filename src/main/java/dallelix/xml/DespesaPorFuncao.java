/*
 * Builds expense rows per function and subfunction for five measures: committed, liquidated and
 * paid amounts, plus unprocessed and processed payables, with two group totals at the end.
 * getDespesaPorSubfuncao seeds zero amounts for each function/subfunction key and sums annulments
 * and liquidations per commitment. It then books each commitment and paid allocation under its
 * function key and under its subfunction key or a DemaisSubfuncoes key. Entries whose
 * classification has 91 in its third and fourth digits skip the maps and feed the intra totals
 * instead. Each add method creates a context and a row with the same number from contContext,
 * which starts at 14 and rises by one per row.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DespesaPorFuncao extends EstruturaContext {

    private Acesso acesso;
    /**
     * Next context number, shared by all measures; each add method uses it for both the context
     * and the row id (14 gives C0014) and then increments it.
     */
    private int contContext = 14;
    private List<ContaCorrente> contasCorrentes;
    private List<DallelixCor> dallelixCors;
    private List<Context> contexts;
    /**
     * Keyed by function or function-plus-subfunction code, as returned by getSubfuncoes; seeded
     * with zero for each such key.
     */
    private Map<String, Double> despesaEmpenhada;
    private Map<String, Double> despesaLiquidada;
    private Map<String, Double> despesaPaga;
    /**
     * Keyed by commitment number followed by organ; summed over every matching annulment or
     * liquidation entry.
     */
    private Map<String, Double> empenhosAnulados;
    private Map<String, Double> empenhosLiquidados;
    /**
     * Intra totals are kept apart from the maps and added only on calls whose key has two
     * characters.
     */
    private double totalIntraEmpenhado;
    private double totalIntraLiquidado;
    private double totalIntraPago;

    public DespesaPorFuncao(Acesso ac, List<ContaCorrente> cc) {
        despesaEmpenhada = new HashMap<String, Double>();
        despesaLiquidada = new HashMap<String, Double>();
        despesaPaga = new HashMap<String, Double>();
        empenhosAnulados = new HashMap<String, Double>();
        empenhosLiquidados = new HashMap<String, Double>();
        this.totalIntraEmpenhado = 0;
        this.totalIntraLiquidado = 0;
        this.totalIntraPago = 0;
        acesso = ac;
        contasCorrentes = cc;
        dallelixCors = new ArrayList<DallelixCor>();
        contexts = new ArrayList<Context>();

    }

    /**
     * All working state lives in fields, so a second call on the same instance sums annulments,
     * liquidations and intra totals again, appends rows again and continues numbering where the
     * first call stopped.
     */
    public List<DallelixCor> getDespesaPorSubfuncao() {
        Map<String, String> subfuncoes = getSubfuncoes();
        // Seeding lets the helpers and the output loop unbox map values directly. Any key a helper
        // writes to must be among these, because despesaLiquidada and despesaPaga are read there
        // without a null check.
        for (Map.Entry entry : subfuncoes.entrySet()) {
            despesaEmpenhada.put(entry.getKey().toString(), 0.0);
            despesaLiquidada.put(entry.getKey().toString(), 0.0);
            despesaPaga.put(entry.getKey().toString(), 0.0);
        }

        // First pass sums annulments on accounts starting 5229109 and liquidations on accounts
        // starting 6229103 per commitment, so the booking pass finds them whatever the list order.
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

        getDespesas();

        // Each commitment or allocation is booked twice. First under its function code when that
        // code is a key. Then under function plus subfunction, or under DemaisSubfuncoes followed
        // by the function when that is not a key. Example: function 10 with subfunction 301 goes
        // to 10 and 10301 when both are keys.
        for (ContaCorrente contaCorrente : contasCorrentes) {
            if (contaCorrente.getMovimentoContabil().getSaldoFinalDbl() > 0) {

                String conta = contaCorrente.getCodigoContabil().getContaContabil();
                double valor = contaCorrente.getMovimentoContabil().getSaldoFinalDbl();

                //Despesas Empenhadas
                if (contaCorrente instanceof EmissaoEmpenho_) {
                    EmissaoEmpenho_ ee = (EmissaoEmpenho_) contaCorrente;
                    String funcao = ee.getFuncao();
                    String subfuncao = funcao + ee.getSubFuncao();

                    if (subfuncoes.get(funcao) != null) {
                        emissaoEmpenho(ee, conta, funcao, valor);
                    }

                    if (subfuncoes.get(subfuncao) != null) {
                        emissaoEmpenho(ee, conta, subfuncao, valor);
                    } else {
                        emissaoEmpenho(ee, conta, "DemaisSubfuncoes" + funcao, valor);
                    }

                    //Despesas Pagas
                } else if (contaCorrente instanceof DotacaoUtilizada_) {
                    DotacaoUtilizada_ du = (DotacaoUtilizada_) contaCorrente;
                    String funcao = du.getFuncao();
                    String subfuncao = funcao + du.getSubFuncao();

                    if (subfuncoes.get(funcao) != null) {
                        dotacaoUtilizada(du, conta, funcao, valor);
                    }
                    if (subfuncoes.get(subfuncao) != null) {
                        dotacaoUtilizada(du, conta, subfuncao, valor);
                    } else {
                        dotacaoUtilizada(du, conta, "DemaisSubfuncoes" + funcao, valor);
                    }
                }
            }
        }
        // Only keys whose description starts with FU enter these totals.
        double totalEmpenhado = 0.0;
        double totalLiquidado = 0.0;
        double totalPago = 0.0;
        //gera os valores de cada funcao/subfuncao
        for (Map.Entry entry : subfuncoes.entrySet()) {
            String chave = entry.getKey().toString();
            String descricao = entry.getValue().toString();
            addDespesaEmpenhada(Util.parseDoubleToXML(despesaEmpenhada.get(chave)), descricao);
            addDespesaLiquidada(Util.parseDoubleToXML(despesaLiquidada.get(chave)), descricao);
            addDespesaPaga(Util.parseDoubleToXML(despesaPaga.get(chave)), descricao);
            double naoProcessado = despesaEmpenhada.get(chave) - despesaLiquidada.get(chave);
            double processado = despesaLiquidada.get(chave) - despesaPaga.get(chave);
            addRestosNaoProcessados(Util.parseDoubleToXML(naoProcessado), descricao);
            addRestosProcessados(Util.parseDoubleToXML(processado), descricao);

            if (descricao.startsWith("FU")) {
                totalEmpenhado += despesaEmpenhada.get(chave);
                totalLiquidado += despesaLiquidada.get(chave);
                totalPago += despesaPaga.get(chave);
            }
        }
        // Ten more rows follow all keys: five for the FU totals, then five for the intra totals.
        // With three keys the contexts run C0014 to C0038.
        addDespesaEmpenhada(Util.parseDoubleToXML(totalEmpenhado), "DespesasExcetoIntraOrcamentarias");
        addDespesaLiquidada(Util.parseDoubleToXML(totalLiquidado), "DespesasExcetoIntraOrcamentarias");
        addDespesaPaga(Util.parseDoubleToXML(totalPago), "DespesasExcetoIntraOrcamentarias");
        addRestosNaoProcessados(Util.parseDoubleToXML(totalEmpenhado - totalLiquidado), "DespesasExcetoIntraOrcamentarias");
        addRestosProcessados(Util.parseDoubleToXML(totalLiquidado - totalPago), "DespesasExcetoIntraOrcamentarias");

        addDespesaEmpenhada(Util.parseDoubleToXML(totalIntraEmpenhado), "DespesasIntraOrcamentarias");
        addDespesaLiquidada(Util.parseDoubleToXML(totalIntraLiquidado), "DespesasIntraOrcamentarias");
        addDespesaPaga(Util.parseDoubleToXML(totalIntraPago), "DespesasIntraOrcamentarias");
        addRestosNaoProcessados(Util.parseDoubleToXML(totalIntraEmpenhado - totalIntraLiquidado), "DespesasIntraOrcamentarias");
        addRestosProcessados(Util.parseDoubleToXML(totalIntraLiquidado - totalIntraPago), "DespesasIntraOrcamentarias");
        return dallelixCors;
    }

    /**
     * Books one commitment under chave, counting only accounts starting 5229101. Net committed is
     * the balance minus all annulments for the commitment; its liquidations are added in full.
     */
    private void emissaoEmpenho(EmissaoEmpenho_ ee, String conta, String chave, double valor) {
        String chave_empenho = ee.getNumeroEmpenho() + "" + ee.getEntidadeOrcamentaria().getOrgao();
        if (conta.startsWith("5229101")) {
            if (!ee.getClassificacaoDespesa().substring(2, 4).equals("91")) { //diferente de intra orcamentaria
                double valor_antigo = Util.extrairDouble(despesaEmpenhada.get(chave));
                if (empenhosAnulados.get(chave_empenho) != null) { //deve-se anular o empenho
                    double valor_anulado = empenhosAnulados.get(chave_empenho);
                    despesaEmpenhada.put(chave, valor_antigo + (valor - valor_anulado));
                } else {
                    despesaEmpenhada.put(chave, valor_antigo + valor);
                }
                //despesas liquidadas
                if (empenhosLiquidados.get(chave_empenho) != null) {
                    // Unboxed without a null check, so chave must be a seeded key.
                    double valor_antigo_liq = despesaLiquidada.get(chave);
                    double valorLiquidado = empenhosLiquidados.get(chave_empenho);
                    despesaLiquidada.put(chave, valor_antigo_liq + valorLiquidado);
                }
            } else { //intra - orcamentaria
                if (empenhosAnulados.get(chave_empenho) != null) {
                    double valor_anulado = empenhosAnulados.get(chave_empenho);
                    // Intra amounts never reach the maps. They are added only on the call with a
                    // two-character key, so an entry booked under both a function and a
                    // subfunction key is counted once when its function code has two characters.
                    if (chave.length() == 2) {
                        totalIntraEmpenhado += (valor - valor_anulado);
                    }
                } else {
                    if (chave.length() == 2) {
                        totalIntraEmpenhado += valor;
                    }
                }
                //despesas liquidadas
                if (empenhosLiquidados.get(chave_empenho) != null) {
                    if (chave.length() == 2) {
                        totalIntraLiquidado += empenhosLiquidados.get(chave_empenho);
                    }
                }
            }
        }
    }

    /**
     * Books one paid allocation under chave for accounts starting 6221304; intra entries go only
     * to totalIntraPago, on the two-character key call.
     */
    private void dotacaoUtilizada(DotacaoUtilizada_ du, String conta, String chave, double valor) {
        if (conta.startsWith("6221304")) {
            if (!du.getClassificacaoDespesa().substring(2, 4).equals("91")) { //diferente de intra orcamentaria
                // Unboxed directly, so chave, including any DemaisSubfuncoes key, must be seeded.
                double valor_antigo = despesaPaga.get(chave);
                despesaPaga.put(chave, valor_antigo + valor);
            } else {
                if (chave.length() == 2) {
                    totalIntraPago += valor;
                }
            }
        }
    }

    /**
     * Every add method follows this order: context with the current number, then the row with C
     * plus that number zero-padded to four digits, then the increment. Moving the increment
     * earlier would break the pairing between context and row.
     */
    private void addDespesaEmpenhada(String value, String funcao) {
        criarContextSubfuncao("dallelix-dim:DespesasEmpenhadasMember", "dallelix-dim:ExecucaoDaDespesaAxis", funcao);
        dallelixCors.add(new DallelixCor("TotalDespesas", value, "C" + Util.Texto.strZero(contContext, 4)));
        contContext++;
    }

    private void addDespesaLiquidada(String value, String funcao) {
        criarContextSubfuncao("dallelix-dim:DespesasLiquidadasMember", "dallelix-dim:ExecucaoDaDespesaAxis", funcao);
        dallelixCors.add(new DallelixCor("TotalDespesas", value, "C" + Util.Texto.strZero(contContext, 4)));
        contContext++;
    }

    private void addDespesaPaga(String value, String funcao) {
        criarContextSubfuncao("dallelix-dim:DespesasPagasMember", "dallelix-dim:ExecucaoDaDespesaAxis", funcao);
        dallelixCors.add(new DallelixCor("TotalDespesas", value, "C" + Util.Texto.strZero(contContext, 4)));
        contContext++;
    }

    private void addRestosNaoProcessados(String value, String funcao) {
        criarContextSubfuncao("dallelix-dim:RestosAPagarNaoProcessadosMember", "dallelix-dim:ExecucaoDaDespesaAxis", funcao);
        dallelixCors.add(new DallelixCor("TotalDespesas", value, "C" + Util.Texto.strZero(contContext, 4)));
        contContext++;
    }

    private void addRestosProcessados(String value, String funcao) {
        criarContextSubfuncao("dallelix-dim:RestosAPagarProcessadosMember", "dallelix-dim:ExecucaoDaDespesaAxis", funcao);
        dallelixCors.add(new DallelixCor("TotalDespesas", value, "C" + Util.Texto.strZero(contContext, 4)));
        contContext++;
    }

    /**
     * The segment always holds the execution-axis member. A non-null funcao adds a FuncaoAxis
     * member "dallelix-dim:" + funcao + "Member". Callers pass the member first and the axis
     * second. This method does not advance contContext; the callers do.
     */
    public void criarContextSubfuncao(String value, String dimensionValue, String funcao) {
        Entity entity = getEntity();
        List<FieldValue> segments = new ArrayList<FieldValue>();
        segments.add(new FieldValue("dimension", dimensionValue, value));

        if (funcao != null) {
            dimensionValue = "dallelix-dim:FuncaoAxis";
            value = "dallelix-dim:" + funcao + "Member";
            segments.add(new FieldValue("dimension", dimensionValue, value));
        }
        entity.setSegment(segments);
        // The context gets the current contContext, which the calling add method increments only
        // after adding its row, so contexts and rows stay numbered in step.
        contexts.add(getContext(entity, false, contContext));
    }

    /**
     * Returns the next unused number; after one getDespesaPorSubfuncao call it is 14 plus the
     * number of rows added.
     */
    public int getContContext() {
        return contContext;
    }

    /**
     * Filled by the add methods, one context per row, in row order.
     */
    public List<Context> getContexts() {
        return contexts;
    }
}
