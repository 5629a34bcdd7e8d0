package syriria.contascorrentes;

import java.awt.event.ActionListener;

/**
 * Título de um item do log de exportação acompanhado da ação que corrige o problema relatado
 * (a janela do log oferece um botão que a executa).
 */
public class Solucao {

    private final String descricao;
    private ActionListener action;

    public Solucao(String descricao, ActionListener action) {
        this.descricao = descricao;
        this.action = action;
    }

    public ActionListener getAction() {
        return action;
    }

    public void setAction(ActionListener action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
