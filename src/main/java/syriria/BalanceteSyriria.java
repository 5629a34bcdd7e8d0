package syriria;

import syriria.ppl.xml.Descritor_;

/**
 * Raiz de um arquivo de balancete mensal (contas contábeis ou contas correntes).
 */
public interface BalanceteSyriria {

    Descritor_ getDescritor();
}
