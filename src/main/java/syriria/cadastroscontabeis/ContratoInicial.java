package syriria.cadastroscontabeis;

import syriria.contascorrentes.xml.NumeroAno_;

/**
 * Item de conta corrente identificado por um contrato.
 */
public interface ContratoInicial {

    NumeroAno_ getNumeroContrato();
}
