package syriria.cadastroscontabeis;

/**
 * Item de conta corrente identificado por um credor, fornecedor ou devedor.
 */
public interface CredorFornecedorDevedor {

    /** CPF, CNPJ ou outra identificação do credor, como está no cadastro de fornecedores. */
    String getIdFornedor();
}
