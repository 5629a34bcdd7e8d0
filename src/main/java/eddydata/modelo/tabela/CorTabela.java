package eddydata.modelo.tabela;

import java.awt.Color;

/** Cores das linhas de grade em edição. */
public class CorTabela {

    /** Linha nova, ainda não gravada. */
    public static final Color CorInsercao = new Color(0, 0, 204);
    /** Linha existente em alteração. */
    public static final Color CorAlteracao = new Color(204, 102, 0);
}
