package syriria.contasanuais.conciliacoes.xml;

/**
 * Débito na contabilidade ainda não registrado pelo banco (cheques em trânsito).
 */
public class ValoresDebContabNaoBanco_ extends EventoAjuste_ {

    @Override
    public int getOrdem() {
        return 1;
    }
}
