/*
 * Dates and fractional numbers are turned into text through Util before the default label renderer
 * draws them. For cells of an EddyTableModel, the renderer then applies the column's alignment
 * and, on unselected rows, picks colours in this order: cell, then row, then table.
 */
package eddydata.modelo.tabela;

import componente.Util;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Desenha as células de um EddyTableModel com o alinhamento da coluna e as cores da célula ou da
 * linha; datas saem como dd/MM/yyyy e valores decimais como 1.234,56.
 */
public class EddyTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable tabela, Object valor, boolean selecionado, boolean foco,
            int linha, int coluna) {
        // Other types pass through unchanged. A BigDecimal with scale 0 counts as whole, so 10 is
        // shown as-is while 10.50 is formatted.
        Object texto = valor;
        if (valor instanceof Date) {
            texto = Util.parseSqlToBrDate(valor);
        } else if (valor instanceof Double || valor instanceof Float
                || (valor instanceof BigDecimal && ((BigDecimal) valor).scale() > 0)) {
            texto = Util.parseSqlToBrFloat(valor);
        }
        // Must run first: super sets the text and the selection colours, and the code below
        // overrides those colours.
        super.getTableCellRendererComponent(tabela, texto, selecionado, foco, linha, coluna);
        if (tabela.getModel() instanceof EddyTableModel) {
            EddyTableModel modelo = (EddyTableModel) tabela.getModel();
            // The view's column and row indices are converted to model indices. Without this,
            // reordered columns or a sorted table would read alignment and colours from the wrong
            // cell.
            int c = tabela.convertColumnIndexToModel(coluna);
            int l = tabela.convertRowIndexToModel(linha);
            setHorizontalAlignment(modelo.getColumn(c).getAlign());
            // Selected cells keep the selection colours set by super.
            if (!selecionado && l < modelo.getRowCount()) {
                EddyTableModel.Row row = modelo.getRow(l);
                EddyTableModel.Cell cell = row.getCell(c);
                // Example: a cell with no foreground in a row coloured CorInsercao is drawn in
                // CorInsercao.
                Color frente = cell.getForeground() != null ? cell.getForeground() : row.getRowForeground();
                Color fundo = cell.getBackground() != null ? cell.getBackground() : row.getRowBackground();
                // Falling back to the table's colours is required because one renderer instance
                // draws every cell. Otherwise the previous cell's colours would carry over.
                setForeground(frente != null ? frente : tabela.getForeground());
                setBackground(fundo != null ? fundo : tabela.getBackground());
            }
        }
        return this;
    }
}
