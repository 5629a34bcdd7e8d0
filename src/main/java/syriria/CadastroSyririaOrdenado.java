package syriria;

/**
 * Item de conteúdo da LDO e da LOA; a ordem dá a posição no arquivo (menor primeiro).
 */
public interface CadastroSyririaOrdenado {

    int getOrdem();
}
