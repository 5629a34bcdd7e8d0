package syriria.ppl.xml;

/**
 * Operação do item no cadastro unificado (a inclusão de um indicador no quadrimestre).
 */
public class Operacao {

    public enum Tipo {
        INCLUSAO
    }

    private final Tipo TipoOperacao;

    public Operacao(Tipo tipo) {
        TipoOperacao = tipo;
    }
}
