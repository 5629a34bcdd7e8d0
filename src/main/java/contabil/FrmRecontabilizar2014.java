package contabil;

import componente.Acesso;

/**
 * Refazer a contabilização dos exercícios de 2014 em diante: o mesmo encerramento de 2013, que em
 * 2014 acerta também os empenhos em liquidação.
 */
public class FrmRecontabilizar2014 extends FrmRecontabilizar2013 {

    public FrmRecontabilizar2014(Acesso acesso) {
        super(acesso);
    }
}
