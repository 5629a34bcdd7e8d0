/*
 * Keys an obligation or right by the credor alone, created up front so callers fill it through
 * getCredor; getIdFornedor gives its identification or null.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.CredorFornecedorDevedor;

/**
 * Obrigação ou direito com um credor, fornecedor ou devedor.
 */
public class CredorFornecedor_ extends ContaCorrenteEntidade_ implements CredorFornecedorDevedor {

    private Credor_ Credor = new Credor_();

    public Credor_ getCredor() {
        return Credor;
    }

    @Override
    public String getIdFornedor() {
        return Credor.getId();
    }

    @Override
    public String getContaCorrente() {
        return texto(7, Credor);
    }
}
