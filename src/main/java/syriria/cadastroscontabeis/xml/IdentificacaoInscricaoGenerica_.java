package syriria.cadastroscontabeis.xml;

/**
 * Inscrição de um credor de outro tipo do cadastro: o tipo e o número como estão.
 */
public class IdentificacaoInscricaoGenerica_ {

    private final int Tipo;
    private final String Numero;

    public IdentificacaoInscricaoGenerica_(int tipo, String numero) {
        Tipo = tipo;
        Numero = numero;
    }

    @Override
    public String toString() {
        return Tipo + ":" + Numero;
    }
}
