/*
 * Keys used allocation by the expense code and a validated eight-digit classification; unlike
 * EmissaoEmpenho_, the setter rejects codes missing from the tribunal table.
 */
package syriria.contascorrentes.xml;

/**
 * Dotação utilizada: empenhada, liquidada e paga.
 */
public class DotacaoUtilizada_ extends ContaCorrenteDespesa_ {

    private String ClassificacaoDespesa;

    public String getClassificacaoDespesa() {
        return ClassificacaoDespesa;
    }

    public void setClassificacaoDespesa(String id_despesa, int id_exercicio, String subver) throws ClassificacaoEconomicaDespesaInvalida {
        // A rejected code throws before the assignment, leaving the old value.
        ClassificacaoDespesa = classificar(id_despesa, id_exercicio, subver);
    }

    @Override
    public String getContaCorrente() {
        return texto(13, getCodigoDespesa(), ClassificacaoDespesa);
    }
}
