/*
 * Keys issued-empenho control by the inherited empenho number alone.
 */
package syriria.contascorrentes.xml;

/**
 * Controle dos empenhos emitidos.
 */
public class EmpenhoEmitido_ extends ContaCorrenteEmpenho_ {


    @Override
    public String getContaCorrente() {
        return texto(15, getNumeroEmpenho());
    }
}
