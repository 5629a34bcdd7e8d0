package syriria.contasanuais.conciliacoes.xml;

/**
 * Crédito do banco ainda não contabilizado.
 */
public class ValoresCredBancoNaoContab_ extends EventoAjuste_ {

    @Override
    public int getOrdem() {
        return 2;
    }
}
