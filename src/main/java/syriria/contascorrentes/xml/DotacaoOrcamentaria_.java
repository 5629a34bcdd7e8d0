/*
 * Keys an initial allocation by the expense code and the eight-digit economic classification,
 * which must pass the tribunal table check when set.
 */
package syriria.contascorrentes.xml;

/**
 * Dotação orçamentária inicial e suas reduções.
 */
public class DotacaoOrcamentaria_ extends ContaCorrenteDespesa_ {

    private String ClassificacaoEconomicaDespesa;

    public void setClassificacaoEconomicaDespesa(String id_despesa, int id_exercicio, String subver) throws ClassificacaoEconomicaDespesaInvalida {
        ClassificacaoEconomicaDespesa = classificar(id_despesa, id_exercicio, subver);
    }

    @Override
    public String getContaCorrente() {
        // A classification never set is passed as null.
        return texto(12, getCodigoDespesa(), ClassificacaoEconomicaDespesa);
    }
}
