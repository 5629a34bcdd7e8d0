package syriria.cadastroscontabeis.xml;

/**
 * Identificação especial de um credor sem CPF ou CNPJ (tipo 3 do cadastro): não pode ser vazia.
 */
public class IdentificacaoEspecial_ {

    private final String numero;

    public IdentificacaoEspecial_(String id) throws IdentificacaoEspecialInvalidaException {
        if (id == null || id.trim().length() == 0) {
            throw new IdentificacaoEspecialInvalidaException("Identificação especial em branco.");
        }
        numero = id.trim();
    }

    @Override
    public String toString() {
        return numero;
    }

    public static class IdentificacaoEspecialInvalidaException extends Exception {

        public IdentificacaoEspecialInvalidaException(String msg) {
            super(msg);
        }
    }
}
