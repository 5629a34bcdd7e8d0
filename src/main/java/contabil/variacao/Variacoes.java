package contabil.variacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Raiz ("Variacoes") do arquivo XML de variações patrimoniais.
 */
public class Variacoes {

    private List<Variacao> variacoes;

    public List<Variacao> getVariacoes() {
        return variacoes == null ? new ArrayList<Variacao>() : variacoes;
    }
}
