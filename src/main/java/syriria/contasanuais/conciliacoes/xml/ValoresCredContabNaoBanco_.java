package syriria.contasanuais.conciliacoes.xml;

/**
 * Crédito na contabilidade ainda não registrado pelo banco.
 */
public class ValoresCredContabNaoBanco_ extends EventoAjuste_ {

    @Override
    public int getOrdem() {
        return 0;
    }
}
