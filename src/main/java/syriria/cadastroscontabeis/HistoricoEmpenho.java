package syriria.cadastroscontabeis;

import syriria.contascorrentes.xml.NumeroEmpenho_;

/**
 * Item de conta corrente identificado por um empenho.
 */
public interface HistoricoEmpenho {

    NumeroEmpenho_ getNumeroEmpenho();
}
