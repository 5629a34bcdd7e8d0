package comum.cadastro;

/**
 * Classificação da despesa (CONTABIL_DESPESA).
 */
public class Despesa {

    /** Máscara do código da despesa (ID_DESPESA). */
    public static final String mascara = "#.#.##.##.##";
}
