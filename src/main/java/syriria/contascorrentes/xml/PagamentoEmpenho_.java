/*
 * Records the payment of an empenho: the payment date is stored as the text the inherited data
 * gives on set, and the account text joins code 21 with the inherited empenho number.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Pagamento de empenho.
 */
public class PagamentoEmpenho_ extends ContaCorrenteEmpenho_ {

    private String DataPagamento;

    public void setDataPagamento(Date dataPagamento) {
        DataPagamento = data(dataPagamento);
    }

    @Override
    public String getContaCorrente() {
        return texto(21, getNumeroEmpenho());
    }
}
