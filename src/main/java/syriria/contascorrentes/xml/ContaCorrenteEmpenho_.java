package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.HistoricoEmpenho;

/**
 * Item de conta corrente de um empenho da entidade orçamentária.
 */
public abstract class ContaCorrenteEmpenho_ extends ContaCorrenteOrcamentaria_ implements HistoricoEmpenho {

    private NumeroEmpenho_ NumeroEmpenho = new NumeroEmpenho_();

    @Override
    public NumeroEmpenho_ getNumeroEmpenho() {
        return NumeroEmpenho;
    }
}
