package componente;

/**
 * Ação devolvida a quem abriu uma tela, executada quando ela termina.
 */
public interface Callback {

    void acao();
}
