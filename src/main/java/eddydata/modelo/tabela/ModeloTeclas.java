package eddydata.modelo.tabela;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * Teclado de uma grade editável. Navegando: Insert insere, F2 altera e Delete remove a linha.
 * Inserindo ou alterando: Enter salva e Esc cancela. Cada ação devolve o novo estado da grade;
 * as demais teclas vão para personalizado.
 */
public abstract class ModeloTeclas {

    private StatusTabela statusTabela = StatusTabela.NAVEGACAO;

    public abstract StatusTabela inserir();

    public abstract StatusTabela alterar();

    public abstract StatusTabela remover();

    public abstract StatusTabela salvar();

    public abstract StatusTabela cancelar();

    /** Outras teclas; por padrão mantém o estado. */
    public StatusTabela personalizado(KeyEvent e) {
        return getStatusTabela();
    }

    public StatusTabela getStatusTabela() {
        return statusTabela;
    }

    public void setStatusTabela(StatusTabela statusTabela) {
        this.statusTabela = statusTabela;
    }

    public void invocarInserir() {
        setStatusTabela(inserir());
    }

    public void invocarAlterar() {
        setStatusTabela(alterar());
    }

    public void invocarRemover() {
        setStatusTabela(remover());
    }

    public void invocarSalvar() {
        setStatusTabela(salvar());
    }

    public void invocarCancelar() {
        setStatusTabela(cancelar());
    }

    /** Liga o teclado à grade e aos editores das suas células. */
    public void instalar(final JTable tabela) {
        final KeyAdapter teclado = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                boolean navegando = getStatusTabela() == StatusTabela.NAVEGACAO;
                int tecla = e.getKeyCode();
                if (navegando && tecla == KeyEvent.VK_INSERT) {
                    e.consume();
                    invocarInserir();
                } else if (navegando && tecla == KeyEvent.VK_F2) {
                    e.consume();
                    invocarAlterar();
                } else if (navegando && tecla == KeyEvent.VK_DELETE) {
                    e.consume();
                    invocarRemover();
                } else if (!navegando && tecla == KeyEvent.VK_ENTER) {
                    e.consume();
                    if (tabela.isEditing()) {
                        tabela.getCellEditor().stopCellEditing();
                    }
                    invocarSalvar();
                } else if (!navegando && tecla == KeyEvent.VK_ESCAPE) {
                    e.consume();
                    if (tabela.isEditing()) {
                        tabela.getCellEditor().cancelCellEditing();
                    }
                    invocarCancelar();
                } else {
                    setStatusTabela(personalizado(e));
                }
            }
        };
        tabela.addKeyListener(teclado);
        // Com o foco no editor de uma célula as teclas chegam a ele, não à grade.
        tabela.addPropertyChangeListener("tableCellEditor", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Component editor = tabela.getEditorComponent();
                if (editor != null && !java.util.Arrays.asList(editor.getKeyListeners()).contains(teclado)) {
                    editor.addKeyListener(teclado);
                }
            }
        });
    }
}
