package contabil;

/**
 * Gravidade de um item do log de exportação e validação.
 */
public enum TipoItemLog {
    Normal, Atencao, Critico
}
