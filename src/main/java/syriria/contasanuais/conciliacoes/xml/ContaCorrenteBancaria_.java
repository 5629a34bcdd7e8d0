/*
 * Holds one reconciled bank account as XML text fields, normalised on the way in. Every setter
 * passes its input through texto, so a stored value is never null and carries no surrounding
 * spaces. The bank code is also widened to three characters when it is short and numeric.
 */
package syriria.contasanuais.conciliacoes.xml;

import syriria.cadastroscontabeis.DomicilioBancario;

/**
 * Conta bancária conciliada: banco (três dígitos), agência e conta com os dígitos. O código da
 * conta no sistema não vai ao arquivo.
 */
public class ContaCorrenteBancaria_ implements DomicilioBancario {

    private String Banco;
    private String Agencia;
    private String DVAgencia;
    private String ContaCorrente;
    private String DVContaCorrente;
    /**
     * Transient, so XStream leaves it out of the file; only a setter is shown.
     */
    private transient int codigo;

    /**
     * Null becomes the empty string and anything else is trimmed. A field stays null only until
     * its setter is first called.
     */
    private static String texto(String s) {
        return s == null ? "" : s.trim();
    }

    public void setBanco(String banco) {
        String b = texto(banco);
        // After trimming, a one- or two-digit code such as "33" goes through strZero with width 3.
        // Three or more digits, or any non-numeric text, is stored as trimmed.
        Banco = b.matches("\\d{1,2}") ? componente.Util.Texto.strZero(b, 3) : b;
    }

    public void setAgencia(String agencia) {
        Agencia = texto(agencia);
    }

    public void setDVAgencia(String dv) {
        DVAgencia = texto(dv);
    }

    public void setContaCorrente(String conta) {
        ContaCorrente = texto(conta);
    }

    public void setDVContaCorrente(String dv) {
        DVContaCorrente = texto(dv);
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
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

    /**
     * The interface's account-number getter maps to the ContaCorrente field.
     */
    @Override
    public String getNumeroContaCorrente() {
        return ContaCorrente;
    }

    @Override
    public String getDVContaCorrente() {
        return DVContaCorrente;
    }
}
