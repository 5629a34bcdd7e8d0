/*
 * Records an annulment date and keys the item by the inherited empenho number alone; the date does
 * not enter the key.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Anulação de empenho.
 */
public class AnulacaoEmpenho_ extends ContaCorrenteEmpenho_ {

    private String DataEmissaoAnulacao;

    public void setDataEmissaoAnulacao(Date dataEmissaoAnulacao) {
        DataEmissaoAnulacao = data(dataEmissaoAnulacao);
    }

    @Override
    public String getContaCorrente() {
        return texto(2, getNumeroEmpenho());
    }
}
