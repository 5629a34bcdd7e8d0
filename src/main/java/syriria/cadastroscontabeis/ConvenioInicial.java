package syriria.cadastroscontabeis;

import syriria.contascorrentes.xml.NumeroAno_;

/**
 * Item de conta corrente identificado por um convênio.
 */
public interface ConvenioInicial {

    NumeroAno_ getNumeroConvenio();
}
