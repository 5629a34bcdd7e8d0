package contabil;

/**
 * Plano de contas (CONTABIL_PLANO_CONTA).
 */
public class PlanoConta {

    /** Máscara do código da conta (ID_PLANO). */
    public static final String mascara = "#.#.#.#.#.##.##";
}
