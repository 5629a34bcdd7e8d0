/*
 * Describes a financial transfer to the pension scheme by funding source, application code and
 * budget classification: function, subfunction, program and action. All six values are strings
 * kept as given; only the first two have getters, for the CodigoAplicacao interface.
 * getContaCorrente passes code 28 and the six values to texto.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Transferência financeira ao regime de previdência.
 */
public class TransferenciaPrevidenciaria_ extends ContaCorrenteEntidade_ implements CodigoAplicacao {

    private String FonteRecursos;
    private String CodigoAplicacao;
    /**
     * Funcao through Acao have setters only; they are read solely when getContaCorrente builds the
     * text.
     */
    private String Funcao;
    private String SubFuncao;
    private String Programa;
    private String Acao;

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

    public void setFuncao(String funcao) {
        Funcao = funcao;
    }

    public void setSubFuncao(String subFuncao) {
        SubFuncao = subFuncao;
    }

    public void setPrograma(String programa) {
        Programa = programa;
    }

    public void setAcao(String acao) {
        Acao = acao;
    }

    /**
     * The six values are passed in a fixed order; any value never set goes to texto as null.
     */
    @Override
    public String getContaCorrente() {
        return texto(28, FonteRecursos, CodigoAplicacao, Funcao, SubFuncao, Programa, Acao);
    }
}
