/*
 * Records a liquidation date and keys the item by the inherited empenho number only; the date
 * stays out.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Liquidação de empenho.
 */
public class LiquidacaoEmpenho_ extends ContaCorrenteEmpenho_ {

    private String DataLiquidacao;

    public void setDataLiquidacao(Date dataLiquidacao) {
        DataLiquidacao = data(dataLiquidacao);
    }

    @Override
    public String getContaCorrente() {
        return texto(18, getNumeroEmpenho());
    }
}
