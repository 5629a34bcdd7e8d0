/*
 * Holds revenue still to be collected. Its classification, funding source and application code are
 * kept as given, returned as-is to satisfy the implemented interfaces, and passed with code 26 to
 * the inherited texto to form the account text. It has the same fields as the monthly forecast,
 * but no month.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.ClassificacaoEconomicaReceita;
import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Receita a arrecadar.
 */
public class ReceitaArrecadar_ extends ContaCorrenteEntidade_ implements ClassificacaoEconomicaReceita, CodigoAplicacao {

    /**
     * Kept as the text received; no validation happens here.
     */
    private String ClassificacaoEconomicaReceita;
    private String FonteRecursos;
    private String CodigoAplicacao;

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

    /**
     * The argument order sets the order of the parts in the account text.
     */
    @Override
    public String getContaCorrente() {
        return texto(26, ClassificacaoEconomicaReceita, FonteRecursos, CodigoAplicacao);
    }
}
