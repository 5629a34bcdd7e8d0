/*
 * Holds the due date of an empenho's obligations. The date is stored as text through the inherited
 * data and read back as a Date through its other overload. The account text uses code 30 and the
 * inherited empenho number.
 */
package syriria.contascorrentes.xml;

import java.util.Date;

/**
 * Vencimento das obrigações de um empenho.
 */
public class VencimentoEmpenho_ extends ContaCorrenteEmpenho_ {

    private String DataVencimento;

    public Date getDataVencimento() {
        return data(DataVencimento);
    }

    public void setDataVencimento(Date dataVencimento) {
        DataVencimento = data(dataVencimento);
    }

    /**
     * The due date is left out of the text, so only the empenho number tells records apart.
     */
    @Override
    public String getContaCorrente() {
        return texto(30, getNumeroEmpenho());
    }
}
