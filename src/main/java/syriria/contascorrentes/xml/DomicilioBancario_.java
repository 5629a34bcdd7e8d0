/*
 * Validates and stores a bank domicile, rejecting bad input with checked exceptions from each
 * setter. The key passed to texto joins the bank code with agency and account, each hyphenated to
 * its check digit.
 */
package syriria.contascorrentes.xml;

import componente.Util;
import syriria.cadastroscontabeis.DomicilioBancario;

/**
 * Domicílio bancário das disponibilidades: banco (código de compensação), agência e conta com
 * os dígitos verificadores.
 */
public class DomicilioBancario_ extends ContaCorrenteEntidade_ implements DomicilioBancario {

    private String Banco;
    private String Agencia;
    private String DVAgencia;
    private String ContaCorrente;
    private String DVContaCorrente;

    /** Código do banco, gravado com três dígitos. */
    public void setBanco(String banco) throws BancoInvalidoException {
        // The nine-digit limit keeps Integer.valueOf within int range; anything else, including
        // null or letters, becomes null and is handed to the validator.
        Integer codigo = banco != null && banco.trim().matches("\\d{1,9}") ? Integer.valueOf(banco.trim()) : null;
        if (!syriria.validar.Banco.isBancoValido(codigo)) {
            throw new BancoInvalidoException("Código de banco inválido: " + banco);
        }
        // Only reached after the validator accepts the code.
        Banco = Util.Texto.strZero(codigo, 3);
    }

    /** Agência: só dígitos, até cinco. */
    public void setAgencia(String agencia) throws ContaInvalidaException {
        Agencia = numero(agencia, 5, "Agência");
    }

    /** Conta: só dígitos, até doze. */
    public void setContaCorrente(String conta) throws ContaInvalidaException {
        ContaCorrente = numero(conta, 12, "Conta");
    }

    /** Dígito da agência: vazio ou um caractere. */
    public void setDVAgencia(String dv) throws ContaInvalidaException {
        DVAgencia = digito(dv, false, "Dígito da agência");
    }

    /** Dígito da conta: um ou dois caracteres. */
    public void setDVContaCorrente(String dv) throws ContaInvalidaException {
        DVContaCorrente = digito(dv, true, "Dígito da conta");
    }

    private static String numero(String s, int max, String campo) throws ContaInvalidaException {
        // Null becomes empty, which fails the pattern, so a missing agency or account throws;
        // leading zeros survive because the value stays a string, so " 01234 " is stored as
        // "01234".
        String n = s == null ? "" : s.trim();
        if (!n.matches("\\d{1," + max + "}")) {
            throw new ContaInvalidaException(campo + " inválida: " + s);
        }
        return n;
    }

    private static String digito(String s, boolean obrigatorio, String campo) throws ContaInvalidaException {
        String d = s == null ? "" : s.trim();
        // Optional digits accept an empty string or one letter or digit; required ones need one or
        // two, so "" is fine for the agency but throws for the account.
        if (!d.matches(obrigatorio ? "[0-9A-Za-z]{1,2}" : "[0-9A-Za-z]?")) {
            throw new ContaInvalidaException(campo + " inválido: " + s);
        }
        return d;
    }

    @Override
    public String getBanco() {
        return Banco;
    }

    @Override
    public String getAgencia() {
        return Agencia;
    }

    @Override
    public String getDVAgencia() {
        return DVAgencia;
    }

    @Override
    public String getNumeroContaCorrente() {
        return ContaCorrente;
    }

    @Override
    public String getDVContaCorrente() {
        return DVContaCorrente;
    }

    /** Tipo, banco, agência-dígito e conta-dígito. */
    @Override
    public String getContaCorrente() {
        // An empty agency digit yields "1234-"; an agency and digit never set appear as
        // "null-null".
        return texto(31, Banco, Agencia + "-" + DVAgencia, ContaCorrente + "-" + DVContaCorrente);
    }

    /**
     * Checked, so callers of setBanco must handle a rejected code.
     */
    public static class BancoInvalidoException extends Exception {

        public BancoInvalidoException(String msg) {
            super(msg);
        }
    }

    public static class ContaInvalidaException extends Exception {

        public ContaInvalidaException(String msg) {
            super(msg);
        }
    }
}
