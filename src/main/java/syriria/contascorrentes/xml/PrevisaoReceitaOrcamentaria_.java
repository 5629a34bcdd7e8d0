/*
 * Holds one month's forecast of budget revenue. The classification, funding source and application
 * code come in as ready text and are returned unchanged by the getters that the two implemented
 * interfaces require. getContaCorrente passes code 23 and those three values plus the month to
 * texto, in that order.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.ClassificacaoEconomicaReceita;
import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Previsão mensal da receita orçamentária.
 */
public class PrevisaoReceitaOrcamentaria_ extends ContaCorrenteEntidade_ implements ClassificacaoEconomicaReceita, CodigoAplicacao {

    private String ClassificacaoEconomicaReceita;
    private String FonteRecursos;
    private String CodigoAplicacao;
    /**
     * Boxed, so the month is null until setMes is called and texto then receives null in that
     * slot.
     */
    private Integer Mes;

    /**
     * Returns the text exactly as it was set, with no check or formatting.
     */
    @Override
    public String getClassificacaoEconomicaReceita() {
        return ClassificacaoEconomicaReceita;
    }

    public void setClassificacaoEconomicaReceita(String classificacaoEconomicaReceita) {
        ClassificacaoEconomicaReceita = classificacaoEconomicaReceita;
    }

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

    /**
     * The argument order sets the order of the parts in the account text.
     */
    @Override
    public String getContaCorrente() {
        return texto(23, ClassificacaoEconomicaReceita, FonteRecursos, CodigoAplicacao, Mes);
    }
}
