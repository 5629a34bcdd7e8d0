/*
 * Monthly disbursement schedule keyed by fonte, application code, expense group and month, passed
 * to texto in that order after the leading value 8.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Cronograma mensal de desembolso por grupo de despesa.
 */
public class CronogramaDesembolsoMensal_ extends ContaCorrenteEntidade_ implements CodigoAplicacao {

    private String FonteRecursos;
    private String CodigoAplicacao;
    private String GrupoDespesa;
    /**
     * Stays null until setMes is called, since the field is an Integer; the int parameter is boxed
     * on assignment.
     */
    private Integer Mes;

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

    public void setGrupoDespesa(String grupoDespesa) {
        GrupoDespesa = grupoDespesa;
    }

    public void setMes(int mes) {
        Mes = mes;
    }

    @Override
    public String getContaCorrente() {
        return texto(8, FonteRecursos, CodigoAplicacao, GrupoDespesa, Mes);
    }
}
