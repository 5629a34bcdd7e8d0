package contabil;

import componente.Acesso;
import componente.Callback;

/**
 * Fichas de variação patrimonial: os eventos contábeis de tipo 'VAR', na grade de eventos.
 */
public class FichaVariacao extends EventoContabil {

    public FichaVariacao(Acesso acesso, Callback callback) {
        super(acesso, callback, true, "Variacao Patrimonial");
    }
}
