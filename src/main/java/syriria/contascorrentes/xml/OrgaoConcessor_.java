/*
 * Holds the number of the organ that grants a transfer and builds its current-account text by
 * passing code 19 and that number to the inherited texto.
 */
package syriria.contascorrentes.xml;

/**
 * Órgão que concede transferência financeira.
 */
public class OrgaoConcessor_ extends ContaCorrenteEntidade_ {

    /**
     * Boxed, so it stays null until setOrgao runs and texto then receives null.
     */
    private Integer Orgao;

    public void setOrgao(int orgao) {
        Orgao = orgao;
    }

    @Override
    public String getContaCorrente() {
        return texto(19, Orgao);
    }
}
