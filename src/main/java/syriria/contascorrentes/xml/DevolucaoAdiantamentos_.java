/*
 * Keys an advance return by empenho number and credor; the return date is stored but not part of
 * the key.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Devolução de adiantamento.
 */
public class DevolucaoAdiantamentos_ extends ContaCorrenteEmpenho_ implements CredorFornecedorDevedor {

    /**
     * Never null; callers set the identification on it through getCredor.
     */
    private Credor_ Credor = new Credor_();
    private String DataDevolucao;

    public Credor_ getCredor() {
        return Credor;
    }

    @Override
    public String getIdFornedor() {
        return Credor.getId();
    }

    public void setDataDevolucao(Date dataDevolucao) {
        DataDevolucao = data(dataDevolucao);
    }

    @Override
    public String getContaCorrente() {
        return texto(10, getNumeroEmpenho(), Credor);
    }
}
