/*
 * Describes the settlement of an agreement with a creditor. The agreement number and the creditor
 * are created with the object and handed out through getters, so callers fill them in place. The
 * settlement date is kept as the text the inherited data gives, and the account text joins code
 * 24, the agreement and the creditor.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.ConvenioInicial;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Quitação de convênio.
 */
public class QuitacaoConvenios_ extends ContaCorrenteEntidade_ implements ConvenioInicial, CredorFornecedorDevedor {

    /**
     * Created eagerly and never replaced, so getNumeroConvenio never returns null and texto always
     * gets an object.
     */
    private NumeroAno_ NumeroConvenio = new NumeroAno_();
    private Credor_ Credor = new Credor_();
    private String DataQuitacao;

    @Override
    public NumeroAno_ getNumeroConvenio() {
        return NumeroConvenio;
    }

    public Credor_ getCredor() {
        return Credor;
    }

    /**
     * Reads the id from the embedded creditor, so it reflects whatever was set on getCredor().
     */
    @Override
    public String getIdFornedor() {
        return Credor.getId();
    }

    public void setDataQuitacao(Date dataQuitacao) {
        DataQuitacao = data(dataQuitacao);
    }

    @Override
    public String getContaCorrente() {
        return texto(24, NumeroConvenio, Credor);
    }
}
