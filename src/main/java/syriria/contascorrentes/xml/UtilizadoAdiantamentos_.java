/*
 * Records an advance that has been used and accounted for under an empenho. The creditor exists
 * from construction and is filled through getCredor, and the accounting date is kept as text from
 * the inherited data. The account text joins code 29, the empenho number and the creditor.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Adiantamento utilizado (prestação de contas).
 */
public class UtilizadoAdiantamentos_ extends ContaCorrenteEmpenho_ implements CredorFornecedorDevedor {

    private Credor_ Credor = new Credor_();
    private String DataPrestacaoContas;

    public Credor_ getCredor() {
        return Credor;
    }

    /**
     * Delegates to the embedded creditor, so it is current with whatever was set there.
     */
    @Override
    public String getIdFornedor() {
        return Credor.getId();
    }

    public void setDataPrestacaoContas(Date dataPrestacaoContas) {
        DataPrestacaoContas = data(dataPrestacaoContas);
    }

    @Override
    public String getContaCorrente() {
        return texto(29, getNumeroEmpenho(), Credor);
    }
}
