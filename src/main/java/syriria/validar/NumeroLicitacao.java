/*
 * Checks a bid number typed on the commitment and returns it trimmed, or throws a checked
 * exception carrying the rejected value.
 */
package syriria.validar;

/**
 * Número de licitação informado no empenho: até 20 letras, dígitos, "/", "-" ou ".".
 */
public class NumeroLicitacao {

    public static String validar(String numero) throws NumeroLicitacaoInvalido {
        // Trims before matching, so " 12/2026 " passes and comes back as "12/2026". Blank input
        // fails the 1 to 20 length rule, and null is refused before trim is called.
        if (numero == null || !numero.trim().matches("[A-Za-z0-9/.\\-]{1,20}")) {
            throw new NumeroLicitacaoInvalido("Número de licitação inválido: " + numero);
        }
        return numero.trim();
    }

    public static class NumeroLicitacaoInvalido extends Exception {

        public NumeroLicitacaoInvalido(String msg) {
            super(msg);
        }
    }
}
