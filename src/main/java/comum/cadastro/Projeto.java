package comum.cadastro;

/**
 * Projeto/atividade da ficha de despesa.
 */
public class Projeto {

    /** Máscara do código do projeto/atividade. */
    public static final String mascara = "#.###";
}
