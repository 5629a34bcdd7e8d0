/*
 * Records when restos a pagar were cancelled; the key passed to texto is the inherited empenho
 * number, without the date.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Cancelamento de restos a pagar.
 */
public class CancelamentoRP_ extends ContaCorrenteEmpenho_ {

    private String DataCancelamento;

    public void setDataCancelamento(Date dataCancelamento) {
        DataCancelamento = data(dataCancelamento);
    }

    @Override
    public String getContaCorrente() {
        return texto(4, getNumeroEmpenho());
    }
}
