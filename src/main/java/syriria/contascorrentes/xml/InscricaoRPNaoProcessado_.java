/*
 * Records the inscription date of unprocessed restos a pagar; the key is the inherited empenho
 * number, without the date.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Inscrição de restos a pagar não processados.
 */
public class InscricaoRPNaoProcessado_ extends ContaCorrenteEmpenho_ {

    private String DataInscricao;

    public void setDataInscricao(Date dataInscricao) {
        DataInscricao = data(dataInscricao);
    }

    @Override
    public String getContaCorrente() {
        return texto(17, getNumeroEmpenho());
    }
}
