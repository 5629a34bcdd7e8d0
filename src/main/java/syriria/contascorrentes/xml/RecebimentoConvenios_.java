/*
 * Describes money received under an agreement. The agreement number and creditor exist from
 * construction and are filled through their getters. The receipt date goes through the inherited
 * data on set and comes back through its other overload on get, and the account text joins code
 * 25, the agreement and the creditor.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.ConvenioInicial;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Recebimento de recursos de convênio.
 */
public class RecebimentoConvenios_ extends ContaCorrenteEntidade_ implements ConvenioInicial, CredorFornecedorDevedor {

    /**
     * Created eagerly and never replaced, so callers edit this instance directly.
     */
    private NumeroAno_ NumeroConvenio = new NumeroAno_();
    private Credor_ Credor = new Credor_();
    private String DataRecebimento;

    @Override
    public NumeroAno_ getNumeroConvenio() {
        return NumeroConvenio;
    }

    public Credor_ getCredor() {
        return Credor;
    }

    @Override
    public String getIdFornedor() {
        return Credor.getId();
    }

    /**
     * Rebuilds a Date from the stored text each call instead of keeping the Date that was given.
     */
    public Date getDataRecebimento() {
        return data(DataRecebimento);
    }

    public void setDataRecebimento(Date dataRecebimento) {
        DataRecebimento = data(dataRecebimento);
    }

    /**
     * The date is not part of the account text, so two receipts of the same agreement and creditor
     * yield the same text.
     */
    @Override
    public String getContaCorrente() {
        return texto(25, NumeroConvenio, Credor);
    }
}
