/*
 * Issued empenho: inherits the program fields and entity from the expense base, and adds its own
 * empenho number and credor because it does not extend ContaCorrenteEmpenho_. The key uses the
 * expense code, classification, number and credor; licitação, regime, type and issue date are
 * stored only as fields.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.CredorFornecedorDevedor;
import syriria.cadastroscontabeis.HistoricoEmpenho;

/**
 * Empenho emitido: a dotação, o credor e a licitação.
 */
public class EmissaoEmpenho_ extends ContaCorrenteDespesa_ implements HistoricoEmpenho, CredorFornecedorDevedor {

    /**
     * Created eagerly, like Credor, so getNumeroEmpenho and getCredor never return null.
     */
    private NumeroEmpenho_ NumeroEmpenho = new NumeroEmpenho_();
    private Credor_ Credor = new Credor_();
    private String ClassificacaoDespesa;
    private DespesaComLicitacao_ CodigoComLicitacao;
    private String DespesaSemLicitacao;
    private String RegimeDespesa;
    private String TipoEmpenho;
    private String DataEmissao;

    @Override
    public NumeroEmpenho_ getNumeroEmpenho() {
        return NumeroEmpenho;
    }

    public Credor_ getCredor() {
        return Credor;
    }

    @Override
    public String getIdFornedor() {
        return Credor.getId();
    }

    public String getClassificacaoDespesa() {
        return ClassificacaoDespesa;
    }

    public void setClassificacaoDespesa(String id_despesa) {
        // Only strips dots and cuts to eight characters; no table check runs here, so this setter
        // cannot throw.
        ClassificacaoDespesa = oitoDigitos(id_despesa);
    }

    public void setCodigoComLicitacao(DespesaComLicitacao_ codigoComLicitacao) {
        CodigoComLicitacao = codigoComLicitacao;
    }

    public void setDespesaSemLicitacao(String despesaSemLicitacao) {
        DespesaSemLicitacao = despesaSemLicitacao;
    }

    public void setRegimeDespesa(String regimeDespesa) {
        RegimeDespesa = regimeDespesa;
    }

    public void setTipoEmpenho(String tipoEmpenho) {
        TipoEmpenho = tipoEmpenho;
    }

    public void setDataEmissao(Date dataEmissao) {
        DataEmissao = data(dataEmissao);
    }

    @Override
    public String getContaCorrente() {
        return texto(14, getCodigoDespesa(), ClassificacaoDespesa, NumeroEmpenho, Credor);
    }
}
