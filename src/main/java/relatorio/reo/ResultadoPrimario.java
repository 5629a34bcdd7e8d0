/*
 * Shows and edits, for the year picked in the combo and the current organ (Global.Orgao.id), the
 * rows of CONTABIL_RESULTADO_PRIMARIO: a description plus six bimester values, kept in an
 * EddyTableModel behind a JTable. The constructor builds the widgets, defines the grid columns,
 * loads the years, and then loads the grid; each later change of year reloads it through
 * preencherGrid. Editing is a small state machine on statusGrid. alterar takes a snapshot of a row
 * and enters ALTERACAO, salvar writes the row at posicaoEdicao with an INSERT or an UPDATE, and
 * cancelar restores the snapshot or drops the pending row, returning to NAVEGACAO. The vector
 * chaveValor holds each row's ID_PRIMARIO by grid index, and incluirAnexo replaces the year's rows
 * with a fixed template.
 */
package relatorio.reo;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Util;

import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;

/**
 * Buttons and F-key shortcuts call the same private actions, and the shortcuts check the buttons'
 * enabled state, so alterarStatusGrid governs both at once. Every database statement runs through
 * the Acesso instance handed to the constructor.
 */
public class ResultadoPrimario extends HotkeyPanel {
    // PESQUISA
    private String sql_receita =
            "SELECT E.NOME, E.VL_BIM1, E.VL_BIM2, E.VL_BIM3, E.VL_BIM4, E.VL_BIM5, E.VL_BIM6, E.ID_PRIMARIO\n" +
            "FROM CONTABIL_RESULTADO_PRIMARIO E";
    /** Array de strings que define a Chave primária desta tabela */
    private String[] chave = {"ID_PRIMARIO"};
    /**
     * Model behind tblPrincipal, with column 0 holding the description and columns 1 to 6 the
     * bimesters. Its row indexes must stay aligned with chaveValor, because salvar and remover
     * look up keys by the same index.
     */
    private EddyTableModel eddyModel;
    /**
     * Created in iniciarTabela and made the viewport view of scrlReceita, so it takes the place of
     * the tblMain that initComponents put there first.
     */
    private JTable tblPrincipal;
    /**
     * One String[] per grid row holding that row's key values, in the order given by chave.
     * ModeloAbstratoBusca.preencherGrid fills it alongside the model. salvar inserts into it at
     * posicaoEdicao, and remover deletes from it, to mirror row inserts and removals.
     */
    private Vector chaveValor = new Vector();

    // Editores das células
    private final JTextField txtDescricao = new JTextField();
    /**
     * Numeric cell editors for the six bimester columns, installed by iniciarTabela. alterar
     * pre-fills their text with the current cell values before the row becomes editable.
     */
    private final EddyNumericField edtBim1 = new EddyNumericField();
    private final EddyNumericField edtBim2 = new EddyNumericField();
    private final EddyNumericField edtBim3 = new EddyNumericField();
    private final EddyNumericField edtBim4 = new EddyNumericField();
    private final EddyNumericField edtBim5 = new EddyNumericField();
    private final EddyNumericField edtBim6 = new EddyNumericField();

    /**
     * Model index of the row being inserted or altered, and -1 until inserir, alterar or remover
     * sets it. salvar and cancelar expect it to point at an existing row.
     */
    private int posicaoEdicao = -1;
    /**
     * Changed only through alterarStatusGrid, so the button states always match it.
     */
    private StatusGrid statusGrid;
    /**
     * Detached copy of the cell data of the row being altered, taken by alterar. In ALTERACAO mode
     * cancelar copies it back cell by cell.
     */
    private EddyTableModel.Row linhaAntiga;
    private double val_anterior;
    /**
     * INSERCAO means a new row not yet written, ALTERACAO means an existing row open for editing,
     * and NAVEGACAO means browsing with no row open.
     */
    enum StatusGrid { INSERCAO, ALTERACAO, NAVEGACAO }
    /**
     * Database access used for queries, key generation and statements.
     */
    private Acesso acesso;
    /**
     * Main frame. fechar asks it to show its default body and skips that when it is null.
     */
    private FrmPrincipal principal;

    /**
     * Gate for the year combo's listener. It stays false while preencherExercicio adds items, so
     * the automatic selection of the first item does not reload the grid. The constructor then
     * sets it and loads the grid once itself.
     */
    private boolean mudando_valor = false;
    private double vlOrcada = 0;

    // Shortcuts
    @Override
    protected void eventoF3() {
    }
    /**
     * F4 works like btnAlterar. It acts only in NAVEGACAO, where Alterar is enabled, and only for
     * administrators.
     */
    @Override
    protected void eventoF4() {
        if (btnAlterar.isEnabled() && Global.administrador)
            alterar();
    }
    @Override
    protected void eventoF5() {
    }
    /**
     * F7 saves only while Salvar is enabled, which alterarStatusGrid allows in INSERCAO and
     * ALTERACAO alone.
     */
    @Override
    protected void eventoF7() {
        if (btnSalvar.isEnabled() && Global.administrador)
            salvar();
    }
    /**
     * F8 cancels only while Cancelar is enabled, that is, only after alterarStatusGrid has entered
     * an edit mode.
     */
    @Override
    protected void eventoF8() {
        if (btnCancelar.isEnabled())
            cancelar();
    }
    /**
     * F12 closes the panel. btnFechar is never disabled in this code, so the check always passes
     * here.
     */
    @Override
    protected void eventoF12() {
        if (btnFechar.isEnabled())
            fechar();
    }

    /**
     * The order matters. initComponents creates the buttons and combo; iniciarTabela needs those
     * buttons and creates eddyModel, which preencherGrid uses. preencherCombos then fills the
     * combo while mudando_valor is false. The years arrive newest first, and the combo selects the
     * first item added, so the initial grid shows the most recent year.
     */
    public ResultadoPrimario(FrmPrincipal principal, Acesso a) {
        acesso = a;
        this.principal = principal;
        initComponents();
        iniciarTabela();
        preencherCombos();
        mudando_valor = true;
        // Ao carregar a busca: lista todas as receitas
        preencherGrid();
        // Non-administrators keep read-only browsing. Alterar, Cancelar and Salvar are hidden,
        // while Incluir and Fechar stay visible.
        if (!Global.administrador) {
            btnAlterar.setVisible(false);
            btnCancelar.setVisible(false);
            btnSalvar.setVisible(false);
        }
    }

    /**
     * Rebuilds the grid for the selected year and organ. Calling editCellAt(-1, -1) first stops
     * any active editor, so a pending value is not written into a row that is about to be cleared.
     * Setting NAVEGACAO drops any half-finished insert or edit together with the old rows.
     */
    private void preencherGrid() {
        tblPrincipal.editCellAt(-1, -1);
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        eddyModel.clearRows();
        String id_exercicio;
        // With no year selected, the literal NULL goes into the WHERE clause. In SQL "= NULL"
        // matches nothing, so the grid comes back empty instead of failing.
        if (comboExercicio.getSelectedIndex() != -1)
            id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();
        else id_exercicio = "NULL";
        String sql = "";
        // Rows are filtered by year and organ, with the organ quoted through Util.quotarStr, and
        // ordered by ID_PRIMARIO. Grid order therefore follows key order.
        sql = sql_receita + " WHERE E.ID_EXERCICIO = "+id_exercicio+"  AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" ORDER BY E.ID_PRIMARIO";
        // A fresh vector, so keys of the previously shown year cannot stay aligned with the new
        // rows.
        chaveValor = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);
        // The model holds raw database text at this point and must be reformatted before the user
        // sees or edits it.
        aposPreencherGrid();
    }

    /**
     * Rewrites every bimester cell, columns 1 to 6, from the database's numeric text into the
     * Brazilian display form given by Util.parseSqlToBrFloat. The description column is left as
     * loaded. salvar later parses these cells back with Util.parseBrStrToDouble, so both steps
     * must agree on the format.
     */
    private void aposPreencherGrid() {
        for (int i=0; i<eddyModel.getRowCount(); i++) {
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 1).getData()), i, 1);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 2).getData()), i, 2);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 3).getData()), i, 3);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 4).getData()), i, 4);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 5).getData()), i, 5);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 6).getData()), i, 6);
        }
    }

    /**
     * Both edit modes enable Salvar and Cancelar and disable Alterar, so a second edit cannot
     * start before the current one is saved or cancelled. NAVEGACAO does the reverse. Because the
     * F4, F7 and F8 handlers test isEnabled, this also gates the shortcuts.
     */
    private void alterarStatusGrid(StatusGrid statusGrid) {
        this.statusGrid = statusGrid;
        switch(statusGrid) {
            case INSERCAO:
                btnAlterar.setEnabled(false);
                btnSalvar.setEnabled(true);
                btnCancelar.setEnabled(true);
                break;
            case ALTERACAO:
                btnAlterar.setEnabled(false);
                btnSalvar.setEnabled(true);
                btnCancelar.setEnabled(true);
                break;
            case NAVEGACAO:
                btnAlterar.setEnabled(true);
                btnSalvar.setEnabled(false);
                btnCancelar.setEnabled(false);
                break;
        }
    }

    /**
     * Must run after initComponents, since alterarStatusGrid touches the buttons and scrlReceita
     * must already exist to receive the new table.
     */
    private void iniciarTabela() {
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        tblPrincipal = new JTable();
        tblPrincipal.setFont(new Font("Dialog", Font.BOLD, 11));
        scrlReceita.setViewportView(tblPrincipal);

        // Algoritmo de ajuste de colunas
        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        eddyModel = new EddyTableModel();

        // Columns are added in the same order as the SELECT list (NOME, VL_BIM1 to VL_BIM6).
        // ModeloAbstratoBusca.preencherGrid receives only the model and the SQL, so reordering
        // either side alone shifts data into the wrong columns.
        EddyTableModel.Column c = new EddyTableModel.Column ();
        c.setColumn("Descricao");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column ();
        c.setColumn("1º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column ();
        c.setColumn("2º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column ();
        c.setColumn("3º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column ();
        c.setColumn("4º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column ();
        c.setColumn("5º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column ();
        c.setColumn("6º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblPrincipal.setModel(eddyModel);

        // Preferred widths by column index. The array needs at least as many entries as the model
        // has columns (7), or the loop below indexes past its end.
        int[] tamanhoColunas = {450, 100, 100, 100, 100, 100, 100};

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            // Each column gets its own renderer instance, alongside its preferred width.
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // Column 0 is edited with a plain text field and columns 1 to 6 with the numeric fields,
        // each wrapped in a DefaultCellEditor. instalarListenersEditores relies on these editors
        // being DefaultCellEditor instances.
        tblPrincipal.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(txtDescricao));
        tblPrincipal.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtBim1));
        tblPrincipal.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtBim2));
        tblPrincipal.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtBim3));
        tblPrincipal.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtBim4));
        tblPrincipal.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtBim5));
        tblPrincipal.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtBim6));

        // Matches the table's own bold Dialog 11 font, so text does not change look when a
        // description cell enters editing.
        txtDescricao.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));

        // Instalar os listeners no Stop Editing
        instalarListenersEditores();
    }

    /**
     * Reads back the editors of columns 0 to 2 and casts them to DefaultCellEditor. That cast
     * holds only while iniciarTabela installs DefaultCellEditor on those columns before this runs.
     * The listeners react to stop and cancel events on those three columns.
     */
    private void instalarListenersEditores () {
        DefaultCellEditor ed0 = (DefaultCellEditor) tblPrincipal.
                getColumnModel().getColumn(0).getCellEditor();
        ed0.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
            }
            @Override
            public void editingCanceled(ChangeEvent e) { }
        });

        DefaultCellEditor ed1 = (DefaultCellEditor) tblPrincipal.
                getColumnModel().getColumn(1).getCellEditor();
        ed1.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {

            }
            @Override
            public void editingCanceled(ChangeEvent e) { }
        });

        DefaultCellEditor ed2 = (DefaultCellEditor) tblPrincipal.
                getColumnModel().getColumn(2).getCellEditor();
        ed2.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {

            }
            @Override
            public void editingCanceled(ChangeEvent e) { }
        });
    }

    /**
     * Removes the panel from its container, so the panel must be attached when this runs
     * (getParent() would otherwise return null). Afterwards the main frame, when given, restores
     * its default content.
     */
    private void fechar() {
        getParent().remove(this);
        if (principal != null)
            principal.exibirCorpoPadrao();
    }

    /**
     * Fills the year combo from EXERCICIO, newest first. Each item uses the year id both as its
     * label and as the value that getId returns to preencherGrid, salvar and incluirAnexo. An
     * exception inside the loop, for example a null id, is printed, and the years not yet added
     * are skipped.
     */
    private void preencherExercicio() {
        String sql = "SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO DESC";
        Vector matriz = acesso.getMatrizPura(sql);
        try {
            for (int i=0; i < matriz.size(); i++) {
                Object[] obj = (Object[]) matriz.get(i);
                String mostrar = obj[0].toString();
                String id = obj[0].toString();

                comboExercicio.addItem(new CampoValor(mostrar, id));
            }
        } catch (Exception e) {
            System.out.println("Falha ao obter exercicio. "+e);
        }
    }

    /**
     * Stops the active editor first, so its value does not land on a row that is about to be
     * removed or restored. Outside ALTERACAO the row at posicaoEdicao is removed from the model;
     * in normal use that is the unsaved INSERCAO row. chaveValor is left alone in that case, since
     * salvar adds a key only when an insert is saved.
     */
    private void cancelar() {
        tblPrincipal.editCellAt(-1, -1);
        if (statusGrid != ResultadoPrimario.StatusGrid.ALTERACAO) {
            eddyModel.removeRow(posicaoEdicao);
        } else {
            // Restores the altered row from the linhaAntiga snapshot cell by cell. It then locks
            // the row again and clears its highlight colour, so the grid shows the values as they
            // were before alterar.
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            for (int i=0; i<linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }

            eddyModel.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(ResultadoPrimario.StatusGrid.NAVEGACAO);
    }

    private void preencherCombos() {
        preencherExercicio();
    }

    /**
     * stopCellEditing commits the value being typed into the model before the row is read. When no
     * cell is being edited, getCellEditor returns null; the resulting exception is caught and
     * ignored, so saving goes ahead with the model as it is.
     */
    private void salvar() {
        try {
            tblPrincipal.getCellEditor().stopCellEditing();
        } catch (Exception ex) {}

        // A year is required, because both the INSERT and the key lookup depend on it. Without one
        // the method returns, leaving the edit mode unchanged.
        if (comboExercicio.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um Exercicio.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        String sql = null;

        // Reads the row at posicaoEdicao. Bimester cells hold Brazilian-formatted text and are
        // parsed to double. The doubles are then written back in display form, so the grid shows
        // normalised values even if the user typed a different format.
        String id_ano = Util.extrairStr(((CampoValor) comboExercicio.getSelectedItem()).getId());
        String nome = Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 0));
        double vl_bim1 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 1)));
        double vl_bim2 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 2)));
        double vl_bim3 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 3)));
        double vl_bim4 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 4)));
        double vl_bim5 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 5)));
        double vl_bim6 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6)));

        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim1), posicaoEdicao, 1);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim2), posicaoEdicao, 2);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim3), posicaoEdicao, 3);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim4), posicaoEdicao, 4);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim5), posicaoEdicao, 5);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim6), posicaoEdicao, 6);

        // For a new row, a key is generated and the INSERT stores the year, the organ, the
        // description and all six values. The doubles are concatenated with Java's Double text,
        // for example 1500.75 becomes "1500.75" and 0 becomes "0.0".
        if (statusGrid == ResultadoPrimario.StatusGrid.INSERCAO) {
            int ID_PRIMARIO = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");

            sql = "INSERT INTO CONTABIL_RESULTADO_PRIMARIO " +
                    "(ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, VL_BIM1, VL_BIM2, VL_BIM3, VL_BIM4, VL_BIM5, VL_BIM6) " +
                    "VALUES ("+ID_PRIMARIO+", "+id_ano+", "+Util.quotarStr(Global.Orgao.id)+", " +
                    Util.quotarStr(nome)+", " +vl_bim1+", "+vl_bim2+", "+vl_bim3+", "+vl_bim4+", "+vl_bim5+", "+vl_bim6+")";

            System.out.println("SQL para inserir receita: "+sql);

            // The key array is sized from chave, which has one entry (ID_PRIMARIO), so only idx[0]
            // is needed.
            String[] idx = new String[chave.length];
            idx[0] = ID_PRIMARIO+"";

            // Inserting at posicaoEdicao shifts later keys down by one, matching the row that
            // inserir placed at that index. Without this, every key after the new row would point
            // at the wrong record.
            chaveValor.add(posicaoEdicao, idx);
        } else if (statusGrid == ResultadoPrimario.StatusGrid.ALTERACAO) {
            String[] idx = (String[]) chaveValor.get(posicaoEdicao);
            String where = " WHERE ID_PRIMARIO = "+idx[0];

            sql = "UPDATE CONTABIL_RESULTADO_PRIMARIO SET " +
                    "VL_BIM1 = "+vl_bim1+", VL_BIM2 = "+vl_bim2+", VL_BIM3 = "+vl_bim3+", VL_BIM4 = "+
                    vl_bim4+", VL_BIM5 = "+vl_bim5+", VL_BIM6 = "+vl_bim6+where;
            chaveValor.set(posicaoEdicao, idx);
            System.out.println("SQL para alterar anexo V: "+sql);
        }

        // On failure the error dialog shows the database's last message. The steps below still
        // lock the row and return to NAVEGACAO, and in INSERCAO the key added above stays in
        // chaveValor.
        if (!acesso.executarSQL(sql))
            Util.erro("Falha ao salvar Anexo V." , acesso.getUltimaMensagem());

        // Ends editing for the row: it stops being editable, loses its highlight colour, and is
        // repainted through fireTableRowsUpdated.
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(ResultadoPrimario.StatusGrid.NAVEGACAO);
    }
    /**
     * Opens a new editable row. Any edit already open is cancelled first, so at most one pending
     * row exists. The row goes in at the selected index, or is appended when nothing is selected;
     * for example, with 5 rows and no selection posicaoEdicao becomes 5. salvar later inserts the
     * matching key at that same index.
     */
    private void inserir() {
        if (statusGrid != ResultadoPrimario.StatusGrid.NAVEGACAO)
            cancelar();
        posicaoEdicao = tblPrincipal.getSelectedRow();
        EddyTableModel.Row row;
        if (posicaoEdicao == -1) {
            posicaoEdicao = eddyModel.getRowCount();
            row = eddyModel.addRow();
        } else {
            row = eddyModel.addRow(posicaoEdicao);
        }

        eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
        row.setRowEditable(true);
        row.setRowForeground(CorTabela.CorInsercao);

        tblPrincipal.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        tblPrincipal.setEditingRow(posicaoEdicao);
        alterarStatusGrid(ResultadoPrimario.StatusGrid.INSERCAO);
        tblPrincipal.requestFocus();
    }

    /**
     * Opens the selected row for editing. It first copies each cell's data into linhaAntiga, so
     * cancelar can undo the change, and then pre-fills the numeric editors with the current cell
     * text. The row is marked editable and coloured with CorAlteracao, and the status moves to
     * ALTERACAO. Each of the six cells must be non-null for toString to succeed.
     */
    private void alterar() {
        if (tblPrincipal.getSelectedRow() != -1) {
            posicaoEdicao = tblPrincipal.getSelectedRow();
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());
            for (int i=0; i<row.getCellCount(); i++) {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }
            String[] idx = (String[]) chaveValor.get(posicaoEdicao);
            edtBim1.setText(eddyModel.getValueAt(posicaoEdicao, 1).toString());
            edtBim2.setText(eddyModel.getValueAt(posicaoEdicao, 2).toString());
            edtBim3.setText(eddyModel.getValueAt(posicaoEdicao, 3).toString());
            edtBim4.setText(eddyModel.getValueAt(posicaoEdicao, 4).toString());
            edtBim5.setText(eddyModel.getValueAt(posicaoEdicao, 5).toString());
            edtBim6.setText(eddyModel.getValueAt(posicaoEdicao, 6).toString());

            row.setRowEditable(true);
            row.setRowForeground(CorTabela.CorAlteracao);
            tblPrincipal.setEditingRow(posicaoEdicao);
            alterarStatusGrid(ResultadoPrimario.StatusGrid.ALTERACAO);
            tblPrincipal.requestFocus();
        } else
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Asks first; the "Sim" option sits at index 0, which equals YES_OPTION. The DELETE uses the
     * key of the selected row, so a row must be selected. The key leaves chaveValor only when the
     * statement succeeds, while the grid row is removed in either case.
     */
    private void remover() {
        // Perguntar ao usuário antes de excluir o item
        String[] opcoes = {"Sim", "Não"};
        int selecionado = JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?",
                "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                opcoes, opcoes[0]);

        if (selecionado == JOptionPane.YES_OPTION) {
            posicaoEdicao = tblPrincipal.getSelectedRow();
            String[] idx = (String[]) chaveValor.get(posicaoEdicao);
            String sql = "DELETE FROM CONTABIL_RESULTADO_PRIMARIO WHERE ID_PRIMARIO = " + idx[0];
            System.out.println("SQL para remover receita: " + sql);
            if (acesso.executarSQL(sql))
                chaveValor.remove(posicaoEdicao);
            else
                Util.erro("Falha ao remover receita." , acesso.getUltimaMensagem());
            // Stops any active editor before the row is removed, so a pending value is not applied
            // to the row that shifts into its place.
            tblPrincipal.editCellAt(-1, -1);
            eddyModel.removeRow(posicaoEdicao);
        }
    }

    /**
     * Replaces the selected year's rows for the current organ with a fixed template. With no year
     * selected it returns silently. If rows already exist, the user must confirm, and then all of
     * them are deleted before the template rows are inserted. Each inserted row gets only a key,
     * the year, the organ, NOME and the text code ID; the bimester values are not set by these
     * inserts.
     */
    private void incluirAnexo() {
        if (comboExercicio.getSelectedIndex() == -1) return;
        String id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();

        String sql = "SELECT ID_PRIMARIO FROM CONTABIL_RESULTADO_PRIMARIO " +
                    "WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getMatrizPura(sql);

        // The delete runs only when the year already has rows and the user answers "Sim". Any
        // other answer leaves the table untouched and inserts nothing.
        if (matriz.size()>0) {
            // Perguntar ao usuário antes de excluir o item
            String[] opcoes = {"Sim", "Não"};
            int selecionado = JOptionPane.showOptionDialog(this,
                    "Existe receitas e despesas já cadastradas para este exercício, se voce continuar "
                            + "todas as receitas serão excluídas.\nDeseja Continuar ?",
                    "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                    opcoes, opcoes[0]);

            if (selecionado != JOptionPane.YES_OPTION)
                return;

            // Remover todas as linhas de receita que estiverem cadastradas
            sql =
                    "DELETE FROM CONTABIL_RESULTADO_PRIMARIO " +
                    "WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);

            // The result of the delete is not checked, and the template inserts below run either
            // way.
            acesso.executarSQLbd(sql);
        }

        // This local int chave hides the String[] field of the same name for the rest of the
        // method. Each template row asks gerarChave for its own key just before its INSERT.
        int chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'RECEITAS FISCAIS CORRENTES (I)', '1')";
        // Each INSERT runs right after its key is generated, so each call to gerarChave is made
        // after the previous row was inserted. The results of these inserts are not checked.
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '    Receita Tributária', '11')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   IPTU', '111202')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   ISS', '111305')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   ITBI', '111208')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   IRRF', '111204')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Outras Receitas Tributárias', '112')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Contribuição de Pensionista Militar', '12102912')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'Receita de Contribuição', '12')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Receita Previdenciária', '121')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Outras Contribuições', '122')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'Receita Patrimonial Líquida', '-1')";
        // Some rows share the same ID code, for example '-1' here and further below. Nothing in
        // this method requires the code to be unique.
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Receita Patrimonial', '13')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   (-) Aplicações Financeiras', '1325')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'Transferências Correntes', '17')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   FPM', '17210102')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   ICMS', '17220101')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Outras Transferências Correntes', '-2')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'Demais Receitas Correntes', '19')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Dívida Ativa', '193')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Diversas Receitas Correntes', '199')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        // Leading spaces in NOME are stored as part of the text and appear as-is in the
        // description column, so they show as indentation in the grid.
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'RECEITAS DE CAPITAL (II)', '2')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Operações de Crédito (III)', '21')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Amortização de Empréstimos (IV)', '23')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Alienação de Bens  (V)', '22')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Transferências de Capital', '24')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'Outras Receitas de Capital', '25')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        // Expense rows continue the same pattern. Only NOME and the ID code change from one INSERT
        // to the next.
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'DESPESAS CORRENTES (VIII)', '3')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Pessoal e Encargos Sociais', '31')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Juros e Encargos da Dívida', '32')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'DESPESAS DE CAPITAL (XI)', '4')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Investimentos', '44')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Inversões Financeiras', '45')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '      Concessão de Empréstimos (XII)', '66')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '      Aquisição de Título de Capital já Integralizado (XIII)', '-1')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '      Demais Inversões Financeiras', '-1')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'Amortização da Dívida (XIV)', '46')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'RESERVA DE CONTINGÊNCIA (XVI)', '9')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'SALDOS DE EXERCÍCIOS ANTERIORES', '-1')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", 'SALDOS DE EXERCÍCIOS ANTERIORES', '-1')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Superavit financeiro do exercicio anterior', '77')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", '   Creditos Adicionais reabertos no exercicio', '88')";
        acesso.executarSQLbd(sql);
        chave = acesso.gerarChave("CONTABIL_RESULTADO_PRIMARIO", "ID_PRIMARIO", "");
        // The long description is split over two string literals, which join into a single NOME
        // value.
        sql =
            "INSERT INTO CONTABIL_RESULTADO_PRIMARIO (ID_PRIMARIO, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
            "VALUES ("+chave+", "+ id_exercicio +","+Util.quotarStr(Global.Orgao.id)+", " +
                "'META DE RESULTADO NOMINAL FIXADA NO ANEXO DE METAS FISCAIS DA LDO P/ O EXERCÍCIO', '99')";
        acesso.executarSQLbd(sql);

        // Reloads the grid from the database, so the new rows appear ordered by ID_PRIMARIO, with
        // their keys in chaveValor and their values formatted by aposPreencherGrid.
        preencherGrid();
    }

    private void exibirPrevisao() {
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Generated form code: a central panel with the year combo and the scroll pane, and a
        // bottom panel with the action buttons.
        pnlCentro = new javax.swing.JPanel();
        // Holds CampoValor items added by preencherExercicio. Its action listener reloads the grid
        // whenever mudando_valor allows it.
        comboExercicio = new javax.swing.JComboBox<>();
        jLabel6 = new javax.swing.JLabel();
        scrlReceita = new javax.swing.JScrollPane();
        // Placeholder table; iniciarTabela replaces it as the scroll pane's view with
        // tblPrincipal.
        tblMain = new javax.swing.JTable();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnFechar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnSalvar = new javax.swing.JButton();
        btnAlterar = new javax.swing.JButton();
        btnIncluir = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        pnlCentro.setBackground(new java.awt.Color(255, 255, 255));

        comboExercicio.setBackground(new java.awt.Color(255, 255, 255));
        comboExercicio.setFont(new java.awt.Font("Dialog", 1, 11));
        comboExercicio.setForeground(new java.awt.Color(255, 0, 0));
        comboExercicio.setName("ID_PORTARIA"); // NOI18N
        // Fires on every selection change, including the automatic one when the first item is
        // added. comboExercicioActionPerformed filters those calls with mudando_valor.
        comboExercicio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboExercicioActionPerformed(evt);
            }
        });

        jLabel6.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel6.setText("Exercício:");

        scrlReceita.setFont(new java.awt.Font("Dialog", 0, 11));

        tblMain.setFont(new java.awt.Font("Dialog", 0, 11));
        tblMain.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        scrlReceita.setViewportView(tblMain);

        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        // The scroll pane takes the panel's full width and height (maximum Short.MAX_VALUE), while
        // the label and the 92-pixel combo keep their preferred sizes above it.
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(scrlReceita, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(comboExercicio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 92, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(comboExercicio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlReceita, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The central panel fills the BorderLayout centre, and the button bar below is added to
        // SOUTH.
        add(pnlCentro, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 0));

        btnFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnFechar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnFechar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnFechar.setPreferredSize(new java.awt.Dimension(110, 25));
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('m');
        btnCancelar.setText("F8 - Cancelar");
        // Cancelar starts disabled to match NAVEGACAO. After construction, alterarStatusGrid
        // controls it.
        btnCancelar.setEnabled(false);
        btnCancelar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnCancelar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnCancelar.setPreferredSize(new java.awt.Dimension(110, 25));
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('m');
        btnSalvar.setText("F7 - Salvar");
        // Salvar starts disabled for the same reason and is enabled only by an edit mode.
        btnSalvar.setEnabled(false);
        btnSalvar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnSalvar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnSalvar.setPreferredSize(new java.awt.Dimension(110, 25));
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnAlterar.setBackground(new java.awt.Color(204, 204, 204));
        btnAlterar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnAlterar.setMnemonic('A');
        btnAlterar.setText("F4 - Alterar");
        btnAlterar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnAlterar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnAlterar.setPreferredSize(new java.awt.Dimension(110, 25));
        btnAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new java.awt.Color(204, 204, 204));
        btnIncluir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('A');
        btnIncluir.setText("Incluir Anexo VII");
        btnIncluir.setMaximumSize(new java.awt.Dimension(90, 25));
        btnIncluir.setMinimumSize(new java.awt.Dimension(90, 25));
        btnIncluir.setPreferredSize(new java.awt.Dimension(110, 25));
        btnIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        // Alterar, Salvar, Cancelar and Incluir sit to the left, and a stretchable gap pushes
        // Fechar to the right edge.
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 646, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnIncluir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 132, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnFechar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All buttons share one 25-pixel-high baseline row below a 2-pixel separator.
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnFechar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnIncluir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, java.awt.BorderLayout.SOUTH);
    }//GEN-END:initComponents

    /**
     * Runs the template load for the selected year; incluirAnexo asks for confirmation before it
     * deletes anything.
     */
    private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        incluirAnexo();
    }//GEN-LAST:event_btnIncluirActionPerformed

    /**
     * Ignores events until the constructor sets mudando_valor, and ignores selections that become
     * null. Every real change of year rebuilds the grid and abandons any open edit.
     */
    private void comboExercicioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comboExercicioActionPerformed
        if (mudando_valor)
            if (comboExercicio.getSelectedItem() != null)
                preencherGrid();
    }//GEN-LAST:event_comboExercicioActionPerformed

    /**
     * The button path repeats the administrator test of the F4 handler.
     */
    private void btnAlterarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAlterarActionPerformed
        if (Global.administrador)
            alterar();
    }//GEN-LAST:event_btnAlterarActionPerformed

    /**
     * The save button path applies the same administrator test as F7.
     */
    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        if (Global.administrador)
            salvar();
    }//GEN-LAST:event_btnSalvarActionPerformed

    /**
     * Unlike F8, the button path also requires an administrator before it cancels.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        if (Global.administrador)
            cancelar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Closing needs no state check, so Fechar works in every mode.
     */
    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        fechar();
    }//GEN-LAST:event_btnFecharActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAlterar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnFechar;
    private javax.swing.JButton btnIncluir;
    private javax.swing.JButton btnSalvar;
    /**
     * Raw JComboBox whose items are CampoValor. Every reader casts the selected item and uses
     * getId as the year id in SQL.
     */
    private javax.swing.JComboBox comboExercicio;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCentro;
    private javax.swing.JScrollPane scrlReceita;
    /**
     * Generated table that only holds the scroll pane's view until iniciarTabela replaces it.
     */
    private javax.swing.JTable tblMain;
    // End of variables declaration//GEN-END:variables

}
