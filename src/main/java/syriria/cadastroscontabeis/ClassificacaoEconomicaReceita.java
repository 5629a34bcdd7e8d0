package syriria.cadastroscontabeis;

/**
 * Item de conta corrente identificado pela classificação econômica da receita.
 */
public interface ClassificacaoEconomicaReceita {

    String getClassificacaoEconomicaReceita();
}
