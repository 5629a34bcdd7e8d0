package syriria.contascorrentes.xml;

import syriria.contascorrentes.ContaCorrente;
import syriria.ppl.xml.Entidade_;

/**
 * Item de conta corrente de uma entidade orçamentária (órgão, unidade orçamentária e executora).
 */
public abstract class ContaCorrenteOrcamentaria_ extends ContaCorrente {

    private Entidade_ EntidadeOrcamentaria = new Entidade_();

    public Entidade_ getEntidadeOrcamentaria() {
        return EntidadeOrcamentaria;
    }

    @Override
    public int getCodTribunalOrgao() {
        return EntidadeOrcamentaria.getOrgao();
    }

    @Override
    protected String getIdEntidade() {
        return EntidadeOrcamentaria.getId();
    }
}
