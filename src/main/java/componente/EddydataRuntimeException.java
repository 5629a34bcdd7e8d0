package componente;

/**
 * Falha não verificada do acesso a dados e das conversões de Util.
 */
public class EddydataRuntimeException extends RuntimeException {

    public EddydataRuntimeException(String mensagem) {
        super(mensagem);
    }

    public EddydataRuntimeException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
