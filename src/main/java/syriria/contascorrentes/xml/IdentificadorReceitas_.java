/*
 * Identifies a revenue by its economic classification, stored as given without checks and passed
 * to texto as the whole key after the leading value 16.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.ClassificacaoEconomicaReceita;

/**
 * Identificação da receita pela classificação econômica.
 */
public class IdentificadorReceitas_ extends ContaCorrenteEntidade_ implements ClassificacaoEconomicaReceita {

    private String ClassificacaoEconomicaReceita;

    @Override
    public String getClassificacaoEconomicaReceita() {
        return ClassificacaoEconomicaReceita;
    }

    public void setClassificacaoEconomicaReceita(String classificacaoEconomicaReceita) {
        ClassificacaoEconomicaReceita = classificacaoEconomicaReceita;
    }

    @Override
    public String getContaCorrente() {
        // Null when the classification was never set.
        return texto(16, ClassificacaoEconomicaReceita);
    }
}
