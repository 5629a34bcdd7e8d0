/*
 * Modal review grid over a list owned by the caller. A parallel list of check marks, all starting
 * true, sits beside the items; the anonymous table model reads column 0 from the marks and the
 * other columns from valor. Subclasses supply valor and can open data columns for editing through
 * editavel and alterar. confirmar removes the unchecked items from the very list passed in, so the
 * caller sees the filtered list once the modal dialog returns.
 */
package syriria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Conferência dos itens de uma exportação antes de gravar: uma grade com a marca "Enviar" na
 * primeira coluna e os dados do item nas demais. Ao confirmar, os itens desmarcados saem da
 * lista recebida (que é a que a exportação grava).
 */
public abstract class DlgConferencia<T> extends JDialog {

    private final List<T> itens;
    /**
     * Index r of marcas belongs to index r of itens. The two keep the same size only while the
     * list is not changed from outside during display.
     */
    private final List<Boolean> marcas = new ArrayList<Boolean>();
    private final String[] colunas;
    private final JTable tabela;

    protected DlgConferencia(Frame owner, String titulo, List<T> itens, String... colunas) {
        super(owner, titulo, true);
        this.itens = itens;
        this.colunas = colunas;
        for (int i = 0; i < itens.size(); i++) {
            marcas.add(Boolean.TRUE);
        }
        tabela = new JTable(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return DlgConferencia.this.itens.size();
            }

            @Override
            public int getColumnCount() {
                // One extra leading column holds the Enviar check box, so grid column c shows
                // colunas[c - 1].
                return DlgConferencia.this.colunas.length + 1;
            }

            @Override
            public String getColumnName(int c) {
                return c == 0 ? "Enviar" : DlgConferencia.this.colunas[c - 1];
            }

            @Override
            public Class<?> getColumnClass(int c) {
                // Declaring Boolean for column 0 makes JTable draw and edit it as a check box.
                return c == 0 ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                return c == 0 || editavel(c);
            }

            @Override
            public Object getValueAt(int r, int c) {
                return c == 0 ? (Object) marcado(r) : valor(DlgConferencia.this.itens.get(r), c);
            }

            @Override
            public void setValueAt(Object v, int r, int c) {
                if (c == 0) {
                    marcar(r, (Boolean) v);
                } else {
                    alterar(DlgConferencia.this.itens.get(r), c, v);
                }
            }
        });
        tabela.setFont(new Font("SansSerif", Font.PLAIN, 11));
        JButton confirmar = new JButton("Confirmar");
        confirmar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(confirmar);
        getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        setSize(800, 400);
        setLocationRelativeTo(owner);
    }

    /** Valor da coluna c (1 em diante) do item. */
    protected abstract Object valor(T item, int c);

    /**
     * By default no data column is editable and alterar ignores the value; a subclass overrides
     * both to allow edits.
     */
    protected boolean editavel(int c) {
        return false;
    }

    protected void alterar(T item, int c, Object v) {
    }

    protected boolean marcado(int r) {
        return marcas.get(r);
    }

    protected void marcar(int r, boolean marca) {
        marcas.set(r, marca);
    }

    protected T item(int r) {
        return itens.get(r);
    }

    /** Tira da lista os itens desmarcados e fecha. */
    public void confirmar() {
        if (tabela.isEditing()) {
            // Stopping the editor commits a check box still being edited, so its last click
            // counts.
            tabela.getCellEditor().stopCellEditing();
        }
        // Walks backwards so removals don't shift rows not yet visited. For example, marks true,
        // false, false remove index 2 and then index 1, keeping only the first item.
        for (int r = itens.size() - 1; r >= 0; r--) {
            if (!marcado(r)) {
                itens.remove(r);
                marcas.remove(r);
            }
        }
        dispose();
    }
}
