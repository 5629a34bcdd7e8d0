/*
 * Shows the entries of the given list model in a scrolling list inside a dialog, with a
 * right-aligned Fechar button below it. The constructor builds and sizes everything, so the caller
 * only needs to call setVisible.
 */
package eddydata.modelo.janela;

import componente.EddyListModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/** Janela que mostra uma lista de textos, com um botão para fechar. */
public class DlgLista extends JDialog {

    /** renderer nulo usa o desenho padrão da lista. */
    public DlgLista(Window owner, boolean modal, EddyListModel modelo, ListCellRenderer renderer, String titulo) {
        // When modal is true, the dialog uses Swing's default modality type, which is
        // application-modal. Then setVisible(true) blocks the caller until Fechar disposes the
        // dialog; when modal is false, setVisible returns at once.
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        setTitle(titulo);
        JList lista = new JList(modelo);
        if (renderer != null) {
            lista.setCellRenderer(renderer);
        }
        JButton fechar = new JButton("Fechar");
        fechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(fechar);
        getContentPane().add(new JScrollPane(lista), BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        setSize(450, 350);
        // Centres the dialog on its owner, or on the screen when the owner is null.
        setLocationRelativeTo(owner);
    }
}
