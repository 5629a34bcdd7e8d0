/*
 * Monthly schedule of financial transfers, keyed by fonte, application code, month, and the
 * granting and receiving organ codes, in that order after the leading value 9.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Cronograma mensal das transferências financeiras entre órgãos.
 */
public class CronogramaTransferenciasFinanceiras_ extends ContaCorrenteEntidade_ implements CodigoAplicacao {

    private String FonteRecursos;
    private String CodigoAplicacao;
    private Integer Mes;
    /**
     * Both organ codes stay null until their setters run; the int arguments are boxed on
     * assignment, so a caller can never pass null in.
     */
    private Integer OrgaoConcessor;
    private Integer OrgaoRecebedor;

    @Override
    public String getFonteRecursos() {
        return FonteRecursos;
    }

    public void setFonteRecursos(String fonteRecursos) {
        FonteRecursos = fonteRecursos;
    }

    @Override
    public String getCodigoAplicacao() {
        return CodigoAplicacao;
    }

    public void setCodigoAplicacao(String codigoAplicacao) {
        CodigoAplicacao = codigoAplicacao;
    }

    public void setMes(int mes) {
        Mes = mes;
    }

    public void setOrgaoConcessor(int orgaoConcessor) {
        OrgaoConcessor = orgaoConcessor;
    }

    public void setOrgaoRecebedor(int orgaoRecebedor) {
        OrgaoRecebedor = orgaoRecebedor;
    }

    @Override
    public String getContaCorrente() {
        return texto(9, FonteRecursos, CodigoAplicacao, Mes, OrgaoConcessor, OrgaoRecebedor);
    }
}
