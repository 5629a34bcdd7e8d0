/*
 * Keys a convênio concession by agreement number and credor, both created eagerly and filled in by
 * callers through the getters; the concession date is stored but left out of the key.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.ConvenioInicial;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Concessão de recursos por convênio.
 */
public class ConcessaoConvenios_ extends ContaCorrenteEntidade_ implements ConvenioInicial, CredorFornecedorDevedor {

    private NumeroAno_ NumeroConvenio = new NumeroAno_();
    private Credor_ Credor = new Credor_();
    private String DataConcessao;

    @Override
    public NumeroAno_ getNumeroConvenio() {
        return NumeroConvenio;
    }

    public Credor_ getCredor() {
        return Credor;
    }

    @Override
    public String getIdFornedor() {
        // Null until one of the credor's identification setters is called.
        return Credor.getId();
    }

    public void setDataConcessao(Date dataConcessao) {
        DataConcessao = data(dataConcessao);
    }

    @Override
    public String getContaCorrente() {
        return texto(6, NumeroConvenio, Credor);
    }
}
