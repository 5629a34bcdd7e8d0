package syriria.cadastroscontabeis;

/**
 * Domicílio bancário: banco, agência e conta com os dígitos verificadores.
 */
public interface DomicilioBancario {

    String getBanco();

    String getAgencia();

    String getDVAgencia();

    String getNumeroContaCorrente();

    String getDVContaCorrente();
}
