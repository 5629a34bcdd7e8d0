/*
 * Holds the number of the organ that receives a transfer and builds its current-account text by
 * passing code 20 and that number to the inherited texto.
 */
package syriria.contascorrentes.xml;

/**
 * Órgão que recebe transferência financeira.
 */
public class OrgaoRecebedor_ extends ContaCorrenteEntidade_ {

    /**
     * Boxed, so it stays null until setOrgao runs and texto then receives null.
     */
    private Integer Orgao;

    public void setOrgao(int orgao) {
        Orgao = orgao;
    }

    @Override
    public String getContaCorrente() {
        return texto(20, Orgao);
    }
}
