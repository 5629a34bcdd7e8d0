package contabil;

import componente.Acesso;

/**
 * Contabilização dos ajustes: lança só as receitas, empenhos, anulações, liquidações, pagamentos
 * e transferências dos meses que ainda não têm partidas no diário (os que a tela não conseguiu
 * contabilizar), sem apagar as demais, e refaz o razão dos meses.
 */
public class FrmRecontabilizarAjuste extends FrmRecontabilizar {

    public FrmRecontabilizarAjuste(Acesso acesso) {
        super(acesso);
        chkEncerramento.setVisible(false);
    }

    @Override
    protected boolean apenasPendentes() {
        return true;
    }
}
