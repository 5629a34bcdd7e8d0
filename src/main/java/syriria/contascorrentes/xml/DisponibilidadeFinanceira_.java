/*
 * Financial availability keyed by fonte and application code only, passed to texto after the
 * leading value 11; both are plain strings stored as given, with no check.
 */
package syriria.contascorrentes.xml;

import syriria.cadastroscontabeis.CodigoAplicacao;

/**
 * Disponibilidade financeira por fonte de recursos e aplicação.
 */
public class DisponibilidadeFinanceira_ extends ContaCorrenteEntidade_ implements CodigoAplicacao {

    private String FonteRecursos;
    private String CodigoAplicacao;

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

    @Override
    public String getContaCorrente() {
        // An unset field is passed as null.
        return texto(11, FonteRecursos, CodigoAplicacao);
    }
}
