package syriria.ppl.xml.ldo;

/**
 * Sumário da LDO: quantidade de programas priorizados.
 */
public class SumarioLDO_ {

    private int QuantidadeProgramas;

    public void setQuantidadeProgramas(int quantidade) {
        QuantidadeProgramas = quantidade;
    }
}
