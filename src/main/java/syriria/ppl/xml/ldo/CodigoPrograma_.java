package syriria.ppl.xml.ldo;

/**
 * Código de um programa priorizado na LDO.
 */
public class CodigoPrograma_ {

    public String cod;

    public String getCodigoPrograma() {
        return cod;
    }
}
