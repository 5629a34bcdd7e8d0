/*
 * Builds the conta corrente key for a budget allocation changed by an act: the expense code from
 * the superclass, the validated eight-digit classification and the act's number, in that order.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.ppl.xml.LegislacaoMunicipal_;

/**
 * Alteração da dotação orçamentária por crédito adicional: a dotação e o ato que a alterou.
 */
public class AlteracaoDotacaoOrcamentaria_ extends ContaCorrenteDespesa_ {

    private String ClassificacaoEconomicaDespesa;
    private LegislacaoMunicipal_ Ato;
    private String DataPublicacaoAto;

    public void setClassificacaoEconomicaDespesa(String id_despesa, int id_exercicio, String subver) throws ClassificacaoEconomicaDespesaInvalida {
        // classificar throws before the assignment, so a rejected classification leaves the
        // previous value in place.
        ClassificacaoEconomicaDespesa = classificar(id_despesa, id_exercicio, subver);
    }

    public void setAto(LegislacaoMunicipal_ ato) {
        Ato = ato;
    }

    public void setDataPublicacaoAto(Date dataPublicacaoAto) {
        DataPublicacaoAto = data(dataPublicacaoAto);
    }

    @Override
    public String getContaCorrente() {
        // With no act set, null goes in place of the act number.
        return texto(1, getCodigoDespesa(), ClassificacaoEconomicaDespesa, Ato == null ? null : Ato.Numero);
    }
}
