/*
 * Holds a daily revenue entry: revenue classification, fonte, application code and the day, all
 * passed to texto after the fixed leading value 3. The day is kept as text and turned back into a
 * Date on read.
 */
package syriria.contascorrentes.xml;

import java.util.Date;
import syriria.cadastroscontabeis.ClassificacaoEconomicaReceita;
import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Arrecadação diária da receita orçamentária.
 */
public class ArrecadacaoDiaria_ extends ContaCorrenteEntidade_ implements ClassificacaoEconomicaReceita, CodigoAplicacao {

    private String ClassificacaoEconomicaReceita;
    private String FonteRecursos;
    private String CodigoAplicacao;
    private String MesDia;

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

    public Date getMesDia() {
        // Converts the stored text back through the String overload of data, the counterpart of
        // the conversion done in setMesDia.
        return data(MesDia);
    }

    public void setMesDia(Date mesDia) {
        MesDia = data(mesDia);
    }

    @Override
    public String getContaCorrente() {
        // Fields never set are passed as null.
        return texto(3, ClassificacaoEconomicaReceita, FonteRecursos, CodigoAplicacao, MesDia);
    }
}
