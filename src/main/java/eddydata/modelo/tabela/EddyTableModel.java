package eddydata.modelo.tabela;

import java.awt.Color;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Modelo de grade: colunas (título, alinhamento, tipo SQL) e linhas de células, cada uma com seu
 * dado, cores e se pode ser editada.
 */
public class EddyTableModel extends AbstractTableModel {

    private final List<Column> colunas = new ArrayList<Column>();
    private final List<Row> linhas = new ArrayList<Row>();

    /** Descrição de uma coluna. */
    public static class Column {

        private String column = "";
        private int align = SwingConstants.LEFT;
        private int dataType = Types.VARCHAR;

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public int getAlign() {
            return align;
        }

        /** SwingConstants.LEFT, CENTER ou RIGHT. */
        public void setAlign(int align) {
            this.align = align;
        }

        public int getDataType() {
            return dataType;
        }

        /** Tipo java.sql.Types dos dados da coluna. */
        public void setDataType(int dataType) {
            this.dataType = dataType;
        }
    }

    /** Uma célula: o dado, as cores (nulas = as da linha) e se pode ser editada. */
    public static class Cell {

        private Object data;
        private boolean editable;
        private Color foreground;
        private Color background;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public Color getForeground() {
            return foreground;
        }

        public void setForeground(Color foreground) {
            this.foreground = foreground;
        }

        public Color getBackground() {
            return background;
        }

        public void setBackground(Color background) {
            this.background = background;
        }
    }

    /** Uma linha de células; as cores da linha valem para as células sem cor própria. */
    public static class Row {

        private final List<Cell> celulas = new ArrayList<Cell>();
        private Color rowForeground;
        private Color rowBackground;

        public Row(int celulas) {
            for (int i = 0; i < celulas; i++) {
                this.celulas.add(new Cell());
            }
        }

        public Cell getCell(int i) {
            while (celulas.size() <= i) {
                celulas.add(new Cell());
            }
            return celulas.get(i);
        }

        public int getCellCount() {
            return celulas.size();
        }

        public void setCellData(int i, Object dado) {
            getCell(i).setData(dado);
        }

        public void setRowEditable(boolean editavel) {
            for (Cell c : celulas) {
                c.setEditable(editavel);
            }
        }

        public Color getRowForeground() {
            return rowForeground;
        }

        public void setRowForeground(Color cor) {
            rowForeground = cor;
        }

        public Color getRowBackground() {
            return rowBackground;
        }

        public void setRowBackground(Color cor) {
            Color anterior = rowBackground;
            rowBackground = cor;
            for (Cell c : celulas) {
                if (c.getBackground() == null || c.getBackground() == anterior) {
                    c.setBackground(cor);
                }
            }
        }
    }

    /** Transforma o valor de uma célula ao preencher a grade (por exemplo "S" em true). */
    public abstract static class ExternalFilter {

        public abstract Object filter(EddyTableModel mdl, Object valor, int linha, int coluna);
    }

    public void addColumn(Column coluna) {
        colunas.add(coluna);
        fireTableStructureChanged();
    }

    public Column getColumn(int i) {
        return colunas.get(i);
    }

    @Override
    public int getColumnCount() {
        return colunas.size();
    }

    @Override
    public String getColumnName(int i) {
        return colunas.get(i).getColumn();
    }

    @Override
    public int getRowCount() {
        return linhas.size();
    }

    public boolean isEmpty() {
        return linhas.isEmpty();
    }

    public Row getRow(int i) {
        return linhas.get(i);
    }

    public int getRowIndex(Row linha) {
        return linhas.indexOf(linha);
    }

    public Cell getCellAt(int linha, int coluna) {
        return linhas.get(linha).getCell(coluna);
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        return getCellAt(linha, coluna).getData();
    }

    @Override
    public void setValueAt(Object valor, int linha, int coluna) {
        getCellAt(linha, coluna).setData(valor);
        fireTableCellUpdated(linha, coluna);
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        return getCellAt(linha, coluna).isEditable();
    }

    /** Acrescenta uma linha vazia no fim e a devolve. */
    public Row addRow() {
        return addRow(true);
    }

    /** Acrescenta uma linha vazia no fim; avisar = notificar a grade. */
    public Row addRow(boolean avisar) {
        Row r = new Row(colunas.size());
        linhas.add(r);
        if (avisar) {
            fireTableRowsInserted(linhas.size() - 1, linhas.size() - 1);
        }
        return r;
    }

    /** Insere uma linha vazia na posição dada e a devolve. */
    public Row addRow(int posicao) {
        Row r = new Row(colunas.size());
        linhas.add(posicao, r);
        fireTableRowsInserted(posicao, posicao);
        return r;
    }

    public void removeRow(int i) {
        linhas.remove(i);
        fireTableRowsDeleted(i, i);
    }

    public void removeRow(Row linha) {
        int i = getRowIndex(linha);
        if (i >= 0) {
            removeRow(i);
        }
    }

    public void clearRows() {
        clearRows(true);
    }

    /** Remove todas as linhas; avisar = notificar a grade. */
    public void clearRows(boolean avisar) {
        linhas.clear();
        if (avisar) {
            fireTableDataChanged();
        }
    }
}
