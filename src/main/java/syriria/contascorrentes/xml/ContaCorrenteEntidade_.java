package syriria.contascorrentes.xml;

import syriria.contascorrentes.ContaCorrente;

/**
 * Item de conta corrente de uma entidade (código do tribunal do órgão).
 */
public abstract class ContaCorrenteEntidade_ extends ContaCorrente {

    private Integer Entidade;

    public void setEntidade(int entidade) {
        Entidade = entidade;
    }

    @Override
    public int getCodTribunalOrgao() {
        return Entidade == null ? 0 : Entidade;
    }

    @Override
    protected String getIdEntidade() {
        return String.valueOf(Entidade);
    }
}
