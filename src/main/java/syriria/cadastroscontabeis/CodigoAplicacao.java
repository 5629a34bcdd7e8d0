package syriria.cadastroscontabeis;

/**
 * Item de conta corrente identificado pela fonte de recursos e pelo código de aplicação.
 */
public interface CodigoAplicacao {

    String getFonteRecursos();

    String getCodigoAplicacao();
}
