package syriria;

/**
 * Marca os itens das listas de conteúdo das peças de planejamento e do cadastro unificado.
 */
public interface CadastroSyriria {
}
