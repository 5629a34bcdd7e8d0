package syriria.contasanuais.conciliacoes.xml;

/**
 * Débito do banco ainda não contabilizado.
 */
public class ValoresDebBancoNaoContab_ extends EventoAjuste_ {

    @Override
    public int getOrdem() {
        return 3;
    }
}
