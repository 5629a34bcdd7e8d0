package syriria.validar;

/**
 * Código de banco aceito no domicílio bancário: o número de compensação, de 1 a 999.
 */
public class Banco {

    public static boolean isBancoValido(Integer codigo) {
        return codigo != null && codigo > 0 && codigo <= 999;
    }
}
