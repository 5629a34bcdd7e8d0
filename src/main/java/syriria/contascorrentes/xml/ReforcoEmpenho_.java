/*
 * Records a top-up of an empenho: the issue date of the top-up goes to text through the inherited
 * data on set, and the account text uses code 27 with the inherited empenho number.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Reforço de empenho.
 */
public class ReforcoEmpenho_ extends ContaCorrenteEmpenho_ {

    /**
     * The date is stored but does not enter the account text.
     */
    private String DataEmissaoReforco;

    public void setDataEmissaoReforco(Date dataEmissaoReforco) {
        DataEmissaoReforco = data(dataEmissaoReforco);
    }

    @Override
    public String getContaCorrente() {
        return texto(27, getNumeroEmpenho());
    }
}
