/*
 * Ties an advance to its empenho and credor; the key uses both, while the payment date and
 * application period are stored only as fields.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Concessão de adiantamento (suprimento de fundos) a um credor.
 */
public class ConcessaoAdiantamentos_ extends ContaCorrenteEmpenho_ implements CredorFornecedorDevedor {

    /**
     * Created up front so getCredor never returns null; callers fill in the identification through
     * its setters.
     */
    private Credor_ Credor = new Credor_();
    private String DataPagamento;
    private Integer PeriodoAplicacao;

    public Credor_ getCredor() {
        return Credor;
    }

    @Override
    public String getIdFornedor() {
        // Null when no identification has been set on the credor.
        return Credor.getId();
    }

    public void setDataPagamento(Date dataPagamento) {
        DataPagamento = data(dataPagamento);
    }

    public void setPeriodoAplicacao(int periodoAplicacao) {
        PeriodoAplicacao = periodoAplicacao;
    }

    @Override
    public String getContaCorrente() {
        return texto(5, getNumeroEmpenho(), Credor);
    }
}
