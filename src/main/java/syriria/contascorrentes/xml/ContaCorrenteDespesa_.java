/*
 * Shared base for expense items: holds the six program fields, joins them into the expense code
 * that subclasses put first in their keys, and provides the classification check they call from
 * their setters.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.CodigoAplicacao;
import syriria.validar.ClassificacaoDespesaExecutiva;

/**
 * Item de conta corrente da execução da despesa: entidade orçamentária, fonte de recursos,
 * código de aplicação, função, subfunção, programa e ação.
 */
public abstract class ContaCorrenteDespesa_ extends ContaCorrenteOrcamentaria_ implements CodigoAplicacao {

    private String FonteRecursos;
    private String CodigoAplicacao;
    private String Funcao;
    private String SubFuncao;
    private String Programa;
    private String Acao;

    /** Os oito dígitos da classificação, quando constam da tabela do tribunal. */
    protected static String classificar(String id_despesa, int id_exercicio, String subver) throws ClassificacaoEconomicaDespesaInvalida {
        // The tribunal table check runs before any formatting, so an invalid code throws and
        // nothing is returned to the caller.
        if (!ClassificacaoDespesaExecutiva.isDespesaValida(id_despesa, id_exercicio, subver)) {
            throw new ClassificacaoEconomicaDespesaInvalida("Classificação da despesa inválida: " + id_despesa);
        }
        return oitoDigitos(id_despesa);
    }

    protected static String oitoDigitos(String id_despesa) {
        // Dots are stripped first, so "3.3.90.30.00.01" becomes "3390300001".
        String s = id_despesa == null ? null : id_despesa.replace(".", "");
        // Null and strings of eight characters or fewer pass through unchanged; longer ones keep
        // the first eight, so "3390300001" becomes "33903000".
        return s == null || s.length() <= 8 ? s : s.substring(0, 8);
    }

    protected String getCodigoDespesa() {
        // Six fields joined by single spaces in a fixed order; an unset field appears as the text
        // "null", since string concatenation renders null that way.
        return FonteRecursos + " " + CodigoAplicacao + " " + Funcao + " " + SubFuncao + " " + Programa + " " + Acao;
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

    public String getFuncao() {
        return Funcao;
    }

    public void setFuncao(String funcao) {
        Funcao = funcao;
    }

    public String getSubFuncao() {
        return SubFuncao;
    }

    public void setSubFuncao(String subFuncao) {
        SubFuncao = subFuncao;
    }

    public String getPrograma() {
        return Programa;
    }

    public void setPrograma(String programa) {
        Programa = programa;
    }

    public String getAcao() {
        return Acao;
    }

    public void setAcao(String acao) {
        Acao = acao;
    }

    /**
     * Checked exception, so every setter that calls classificar must declare or handle it.
     */
    public static class ClassificacaoEconomicaDespesaInvalida extends Exception {

        public ClassificacaoEconomicaDespesaInvalida(String msg) {
            super(msg);
        }
    }
}
