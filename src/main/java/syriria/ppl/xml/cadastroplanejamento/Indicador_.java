/*
 * Holds one indicator of a program as plain fields. The code setter takes a primitive int that is
 * boxed on assignment, so getCodigoIndicador returns null only until the setter first runs.
 */
package syriria.ppl.xml.cadastroplanejamento;

/**
 * Indicador de um programa no cadastro unificado.
 */
public class Indicador_ {

    private Integer CodigoIndicador;
    private String NomeIndicador;
    private String UnidadeMedida;

    public Integer getCodigoIndicador() {
        return CodigoIndicador;
    }

    public void setCodigoIndicador(int codigo) {
        CodigoIndicador = codigo;
    }

    public String getNomeIndicador() {
        return NomeIndicador;
    }

    public void setNomeIndicador(String nome) {
        NomeIndicador = nome;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        UnidadeMedida = unidadeMedida;
    }
}
