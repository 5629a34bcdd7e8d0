/*
 * Wraps a credor's CNPJ and keeps only a value that passed Util.cgcValido, stored without its
 * mask.
 */
package syriria.cadastroscontabeis.xml;

import componente.Util;

/**
 * CNPJ de um credor (14 dígitos, com dígitos verificadores válidos).
 */
public class CNPJ_ {

    private final String numero;

    public CNPJ_(String cnpj) throws CNPJInvalidoException {
        // Checks for null before calling Util.cgcValido, and validates before the mask is removed.
        if (cnpj == null || !Util.cgcValido(cnpj)) {
            throw new CNPJInvalidoException("CNPJ inválido: " + cnpj);
        }
        // Removes '.', '-', '/' and spaces, so toString gives the bare digits.
        numero = Util.desmascarar(".-/ ", cnpj);
    }

    @Override
    public String toString() {
        return numero;
    }

    public static class CNPJInvalidoException extends Exception {

        public CNPJInvalidoException(String msg) {
            super(msg);
        }
    }
}
