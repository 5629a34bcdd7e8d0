/*
 * Wraps a credor's CPF and keeps only a value that passed Util.cpfValido, stored without its mask.
 */
package syriria.cadastroscontabeis.xml;

import componente.Util;

/**
 * CPF de um credor (11 dígitos, com dígitos verificadores válidos).
 */
public class CPF_ {

    private final String numero;

    public CPF_(String cpf) throws CPFInvalidoException {
        // A null CPF is rejected with the checked exception before Util.cpfValido is called.
        if (cpf == null || !Util.cpfValido(cpf)) {
            throw new CPFInvalidoException("CPF inválido: " + cpf);
        }
        // Removes '.', '-', '/' and spaces, so toString gives the bare digits.
        numero = Util.desmascarar(".-/ ", cpf);
    }

    @Override
    public String toString() {
        return numero;
    }

    public static class CPFInvalidoException extends Exception {

        public CPFInvalidoException(String msg) {
            super(msg);
        }
    }
}
