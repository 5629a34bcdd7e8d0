package syriria.ppl.xml.loa;

import componente.Util;

/**
 * Sumário da LOA: quantidade de programas e despesa total dos programas e das ações.
 */
public class SumarioLOA_ {

    private int QuantidadeProgramas;
    private String DespesaTotalProgramas;
    private String DespesaTotalAcoes;

    public void setQuantidadeProgramas(int quantidade) {
        QuantidadeProgramas = quantidade;
    }

    public void setDespesaTotalProgramas(double v) {
        DespesaTotalProgramas = Util.parseDoubleToXML(v);
    }

    public void setDespesaTotalAcoes(double v) {
        DespesaTotalAcoes = Util.parseDoubleToXML(v);
    }
}
