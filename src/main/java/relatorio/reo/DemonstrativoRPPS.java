/*
 * Shows the six bimester values of each CONTABIL_DEMONSTRATIVO_RPPS row for the exercise chosen in
 * a combo and the current Global.Orgao. It also lets an administrator edit those values in place
 * or rebuild the exercise's standard set of rows. The constructor builds the widgets, puts a
 * seven-column EddyTableModel in place of the table created in initComponents, fills the exercise
 * combo and loads the grid; after that, every combo change reloads it. Editing is a small state
 * machine held in statusGrid: alterar snapshots the selected row and enters ALTERACAO, salvar
 * writes an UPDATE or INSERT, and cancelar restores or drops the row, with both returning to
 * NAVEGACAO. Grid rows and the chaveValor vector share row indexes, and every write or delete
 * finds its ID_RPPS through that shared index.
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
import org.jdesktop.layout.LayoutStyle;

/**
 * Function-key actions arrive through the protected eventoF methods, whose numbers match the F-key
 * captions set on the buttons in initComponents.
 */
public class DemonstrativoRPPS extends HotkeyPanel {

    /**
     * Base query with no filter; preencherGrid appends the exercise and órgão WHERE clause and the
     * ORDER BY. The first seven selected columns fill the seven grid columns in order, and ID_RPPS
     * is the key column named in chave.
     */
    private String sql_receita = "SELECT E.NOME, E.VL_BIM1, E.VL_BIM2, E.VL_BIM3, E.VL_BIM4, E.VL_BIM5, E.VL_BIM6, E.ID_RPPS\n" +
                                 "FROM CONTABIL_DEMONSTRATIVO_RPPS E";

    /**
     * Key column list passed to ModeloAbstratoBusca.preencherGrid; its length also sizes the key
     * array salvar builds for a new row, so with its single name idx[0] is the ID_RPPS.
     */
    private String chave[] = {"ID_RPPS"};

    private EddyTableModel eddyModel;

    private JTable tblPrincipal;

    /**
     * Per-row keys indexed like the grid rows; each entry is read as a String array whose first
     * element is that row's ID_RPPS. Any row added to or removed from eddyModel needs the matching
     * add or remove here, otherwise later saves and deletes address the wrong record.
     */
    private Vector chaveValor = new Vector();

    /**
     * Editor component for the description column, column 0.
     */
    private final JTextField txtDescricao = new JTextField();

    /**
     * Editors for bimester columns 1 to 6, in the same order; alterar writes the current cell text
     * into them before editing starts.
     */
    private final EddyNumericField edtBim1 = new EddyNumericField();

    private final EddyNumericField edtBim2 = new EddyNumericField();

    private final EddyNumericField edtBim3 = new EddyNumericField();

    private final EddyNumericField edtBim4 = new EddyNumericField();

    private final EddyNumericField edtBim5 = new EddyNumericField();

    private final EddyNumericField edtBim6 = new EddyNumericField();

    /**
     * Model index of the row being inserted, changed or removed, and -1 until the first such
     * action. salvar and cancelar act on this index, not on whatever row is selected when they
     * run.
     */
    private int posicaoEdicao = -1;

    /**
     * Current edit mode; only alterarStatusGrid assigns it, and it switches the buttons in the
     * same call so they always reflect it.
     */
    private StatusGrid statusGrid;

    /**
     * Copy of the row's cell data taken by alterar, which cancelar uses to put the values back
     * when an ALTERACAO is abandoned.
     */
    private EddyTableModel.Row linhaAntiga;

    private double val_anterior;

    /**
     * Database access object used for every query, key generation and write in this panel.
     */
    private Acesso acesso;

    /**
     * Main window; may be null, in which case fechar only removes the panel.
     */
    private FrmPrincipal principal;

    /**
     * INSERCAO marks a new row being typed, ALTERACAO an existing row being changed, NAVEGACAO the
     * state with no open edit.
     */
    enum StatusGrid {
        INSERCAO,
        ALTERACAO,
        NAVEGACAO
    }

    /**
     * Stays false while the constructor fills the exercise combo, so the combo's action events do
     * not reload the grid once per added item; it is set to true just before the first explicit
     * load.
     */
    private boolean mudando_valor = false;

    private double vlOrcada = 0.0;

    /**
     * Order matters here. iniciarTabela must create eddyModel before preencherCombos runs, because
     * adding the first item to an empty JComboBox selects it and fires an action event. With
     * mudando_valor still false, that event is ignored, and the single preencherGrid call below
     * loads the newest exercise instead.
     */
    public DemonstrativoRPPS(FrmPrincipal principal, Acesso acesso) {
        this.acesso = acesso;
        this.principal = principal;
        initComponents();


        iniciarTabela();
        preencherCombos();
        mudando_valor = true;
        preencherGrid();

        // Non-administrators get a read-only grid: the edit buttons are hidden here, and the
        // button handlers and F-key hooks check the same flag again.
        if (!contabil.Global.administrador) {
            btnAlterar.setVisible(false);
            btnCancelar.setVisible(false);
            btnSalvar.setVisible(false);
        }
    }

    /**
     * Reloads the grid from the database for the selected exercise and the current órgão. It
     * clears every row first, so any unsaved value in the model is replaced by what is stored.
     */
    private void preencherGrid() {
        eddyModel.clearRows();

        String id_exercicio;

        // With no exercise selected, the literal NULL goes into the SQL; in SQL, ID_EXERCICIO =
        // NULL is never true, so the grid comes back empty.
        if (comboExercicio.getSelectedIndex() != -1) {
            id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();
        } else {
            id_exercicio = "NULL";
        }

        String sql = "";

        sql = sql_receita + " WHERE E.ID_EXERCICIO = " + id_exercicio + 
                            "  AND E.ID_ORGAO = " + Util.quotarStr(contabil.Global.Orgao.id) +
                            " ORDER BY E.ID_RPPS";

        // A fresh vector is filled together with the rows, so the key list is rebuilt with the
        // grid and stays index-aligned with it.
        chaveValor = new Vector();

        // The shared helper receives the model, the query, the key column names and the key
        // vector, and fills the rows and the keys in one pass.
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);

        // Must follow every load: salvar later reads these cells back with parseBrStrToDouble, so
        // they have to be in the Brazilian display format.
        aposPreencherGrid();
    }

    // Converte os valores bimestrais vindos do banco para o formato brasileiro
    private void aposPreencherGrid() {
        // Only columns 1 to 6 are converted, and column 0 keeps the NOME text as loaded. Each cell
        // is read from the model's raw data and written back through setValueAt, row by row.
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 1).getData()), i, 1);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 2).getData()), i, 2);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 3).getData()), i, 3);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 4).getData()), i, 4);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 5).getData()), i, 5);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 6).getData()), i, 6);
        }
    }

    /**
     * Sets the edit mode and switches the buttons. In INSERCAO and ALTERACAO only Salvar and
     * Cancelar are usable; in NAVEGACAO only Alterar is. The F4, F7 and F8 hooks test these
     * enabled flags, so the keyboard obeys the same state.
     */
    private void alterarStatusGrid(StatusGrid statusGrid_) {
        statusGrid = statusGrid_;

        switch (statusGrid) {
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
     * Builds the grid actually shown. The JTable created here becomes the viewport view of
     * scrlReceita in place of tblMain, and its seven columns line up with NOME and VL_BIM1 to
     * VL_BIM6 of sql_receita.
     */
    private void iniciarTabela() {
        // Starting in NAVEGACAO matches the buttons initComponents left enabled: Alterar on,
        // Salvar and Cancelar off.
        alterarStatusGrid(StatusGrid.NAVEGACAO);

        tblPrincipal = new JTable();
        tblPrincipal.setFont(new Font("Dialog", 1, 11));
        scrlReceita.setViewportView(tblPrincipal);

        // With auto-resize off, the preferred widths below are kept as set. They total 450 + 6 ×
        // 100 = 1050 pixels, wider than the scroll pane's 622-pixel preferred width, so a
        // horizontal scrollbar appears instead of squeezed columns.
        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        eddyModel = new EddyTableModel();

        // Column order defines the model indexes used everywhere else: 0 is the description and 1
        // to 6 are the bimesters.
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Descricao");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("1º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("2º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("3º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("4º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("5º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("6º Bim");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        eddyModel.addColumn(c);

        tblPrincipal.setModel(eddyModel);

        // One width per column, indexed by column number in the loop below; adding a model column
        // without adding a width here throws ArrayIndexOutOfBoundsException.
        int[] tamanhoColunas = {450, 100, 100, 100, 100, 100, 100};

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // Each column gets its own DefaultCellEditor around a dedicated field, which by default
        // starts editing on a double click. Because the editor wraps the field itself, text that
        // alterar sets on edtBim1 to edtBim6 is what the editor shows.
        tblPrincipal.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(txtDescricao));
        tblPrincipal.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtBim1));
        tblPrincipal.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtBim2));
        tblPrincipal.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtBim3));
        tblPrincipal.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtBim4));
        tblPrincipal.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtBim5));
        tblPrincipal.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtBim6));

        // The description editor uses the same bold font as the table.
        txtDescricao.setFont(new Font("Dialog", Font.BOLD, 11));

        // Must run last, because it casts the editors installed just above to DefaultCellEditor.
        instalarListenersEditores();
    }

    /**
     * Registers a CellEditorListener on the editors of columns 0, 1 and 2. Their callbacks have
     * empty bodies, so stopping or cancelling an edit triggers nothing extra here, and columns 3
     * to 6 get no listener.
     */
    private void instalarListenersEditores() {
        DefaultCellEditor ed0 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(0)
                                                                .getCellEditor();
        ed0.addCellEditorListener(new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                }

                public void editingCanceled(ChangeEvent e) {
                }
            });

        DefaultCellEditor ed1 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(1)
                                                                .getCellEditor();
        ed1.addCellEditorListener(new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                }

                public void editingCanceled(ChangeEvent e) {
                }
            });

        DefaultCellEditor ed2 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(2)
                                                                .getCellEditor();

        ed2.addCellEditorListener(new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                }

                public void editingCanceled(ChangeEvent e) {
                }
            });
    }
    
    /**
     * Closes the screen by removing this panel from its container, which must exist, and then asks
     * the main window, when one was given, to show its default content.
     */
    private void fechar() {
        getParent().remove(this);

        if (principal != null) {
            principal.exibirCorpoPadrao();
        }
    }

    /**
     * Lists every exercise, newest first. Each CampoValor uses the same ID_EXERCICIO text for
     * display and for id. Since the first item added to an empty combo becomes the selection, the
     * most recent exercise is the one loaded at start.
     */
    private void preencherExercicio() {
        String sql = "SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO DESC";

        Vector matriz = acesso.getMatrizPura(sql);

        try {
            for (int i = 0; i < matriz.size(); i++) {
                // Each row is an Object array whose first element is the ID_EXERCICIO column.
                Object[] obj = (Object[]) matriz.get(i);

                String mostrar = obj[0].toString();
                String id = obj[0].toString();
                comboExercicio.addItem(new CampoValor(mostrar, id));
            }
        } catch (Exception e) {
            // A failure while reading rows is only printed; items already added stay in the combo.
            System.out.println("Falha ao obter exercicio. " + e);
        }
    }    
    
    /**
     * F3 and F5 have no action on this screen.
     */
    protected void eventoF3() {
    }

    /**
     * F4 starts an alteration only for an administrator, and only in NAVEGACAO, the one state in
     * which Alterar is enabled.
     */
    protected void eventoF4() {
        if (contabil.Global.administrador && btnAlterar.isEnabled()) {
            alterar();
        }
    }

    protected void eventoF5() {
    }

    /**
     * F7 saves only for an administrator and only while an insert or alteration is open.
     */
    protected void eventoF7() {
        if (contabil.Global.administrador && btnSalvar.isEnabled()) {
            salvar();
        }
    }

    /**
     * F8 checks only the button state; Cancelar is enabled only during INSERCAO or ALTERACAO.
     */
    protected void eventoF8() {
        if (btnCancelar.isEnabled()) {
            cancelar();
        }
    }

    /**
     * F12 closes whenever Fechar is enabled; nothing in this class disables it.
     */
    protected void eventoF12() {
        if (btnFechar.isEnabled()) {
            fechar();
        }
    }

    private void preencherCombos() {
        preencherExercicio();
    }

    private void cancelar() {
        // Calling editCellAt with -1 indexes ends any cell edit in progress before returning
        // false. This keeps an open editor from writing its value into the row after the row has
        // been restored or removed.
        tblPrincipal.editCellAt(-1, -1);

        // Any mode other than ALTERACAO is treated as an abandoned insert, and the row added at
        // posicaoEdicao is dropped. No key was added to chaveValor for that row, because only
        // salvar adds one.
        if (statusGrid != StatusGrid.ALTERACAO) {
            eddyModel.removeRow(posicaoEdicao);
        } else {
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);

            // Copies the snapshot taken by alterar back into the live row, cell by cell.
            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }

            // First repaints the whole table for the restored data, then repaints the single row
            // again after its editable flag and colour are reset.
            eddyModel.fireTableDataChanged();

            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }

        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Writes the edited row at posicaoEdicao to the database, normalises its displayed values,
     * locks the row and returns to NAVEGACAO.
     */
    private void salvar() {
        try {
            // getCellEditor returns null when no cell is being edited, and the try swallows the
            // resulting NullPointerException. When an edit is open, stopping it commits the typed
            // value to the model before the values are read below.
            tblPrincipal.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        // Without an exercise the method returns before touching the model or the database,
        // leaving the edit open so the user can pick one and save again.
        if (comboExercicio.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um Exercicio.", "Atenção",
                                          JOptionPane.WARNING_MESSAGE);

            return;
        }

        String sql = null;
        String id_ano = Util.extrairStr(((CampoValor) comboExercicio.getSelectedItem()).getId());
        String nome = Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 1));

        // Each bimester cell is parsed from its Brazilian text into a double. These doubles are
        // concatenated into the SQL in Java's default rendering.
        double vl_bim1 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 1)));
        double vl_bim2 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 2)));
        double vl_bim3 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 3)));
        double vl_bim4 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 4)));
        double vl_bim5 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 5)));
        double vl_bim6 = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6)));

        // Rewrites the six cells through parseSqlToBrFloat, so the row shows the same format that
        // aposPreencherGrid produces after a load.
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim1), posicaoEdicao, 1);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim2), posicaoEdicao, 2);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim3), posicaoEdicao, 3);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim4), posicaoEdicao, 4);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim5), posicaoEdicao, 5);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_bim6), posicaoEdicao, 6);

        // INSERCAO: a new ID_RPPS comes from acesso.gerarChave and is stored in chaveValor at
        // posicaoEdicao, the same index inserir used for the new row.
        if (statusGrid == StatusGrid.INSERCAO) {
            int id_rpps = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");

            sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_ORGAO, NOME, VL_BIM1, VL_BIM2, VL_BIM3, VL_BIM4, VL_BIM5, VL_BIM6) " +
                  "VALUES (" + id_rpps + ", " + 
                              id_ano + ", " + 
                              Util.quotarStr(contabil.Global.Orgao.id) + ", " + 
                              Util.quotarStr(nome) + ", " + 
                              vl_bim1 + ", " + vl_bim2 + ", " + vl_bim3 + ", " +
                              vl_bim4 + ", " + vl_bim5 + ", " + vl_bim6 + ")";
            
            System.out.println("SQL para inserir receita: " + sql);

            String idx[] = new String[chave.length];
            idx[0] = id_rpps + "";

            // Inserting at the row's index keeps both lists aligned. For example, with keys k0 to
            // k4 and the new row opened at index 2, the vector becomes k0, k1, new, k2, k3, k4.
            chaveValor.add(posicaoEdicao, idx);
        } else if (statusGrid == StatusGrid.ALTERACAO) {
            String idx[] = (String[]) chaveValor.get(posicaoEdicao);
            String where = " WHERE ID_RPPS = " + idx[0];

            sql = "UPDATE CONTABIL_DEMONSTRATIVO_RPPS SET " +
                    "VL_BIM1 = " + vl_bim1 + ", " +
                    "VL_BIM2 = " + vl_bim2 + ", " +
                    "VL_BIM3 = " + vl_bim3 + ", " +
                    "VL_BIM4 = " + vl_bim4 + ", " +
                    "VL_BIM5 = " + vl_bim5 + ", " +
                    "VL_BIM6 = " + vl_bim6 + where;

            chaveValor.set(posicaoEdicao, idx);

            System.out.println("SQL para alterar anexo V: " + sql);
        }

        // If the statement fails, the error is shown, but the code below still locks the row and
        // returns to NAVEGACAO, so the grid keeps the typed values until the next reload.
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao salvar Anexo V.", acesso.getUltimaMensagem());
        }

        // Locks the row again and clears its insert or alteration colour.
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);

        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Opens a blank row for a new record. An edit already open is cancelled first, so only one row
     * is in edit mode at a time.
     */
    private void inserir() {
        if (statusGrid != StatusGrid.NAVEGACAO) {
            cancelar();
        }

        // The new row goes at the selected index, pushing the selected row down. With nothing
        // selected, it goes at the end: with 5 rows, posicaoEdicao becomes 5 and the row is
        // appended.
        posicaoEdicao = tblPrincipal.getSelectedRow();

        EddyTableModel.Row row;

        if (posicaoEdicao == -1) {
            posicaoEdicao = eddyModel.getRowCount();
            row = eddyModel.addRow();
        } else {
            row = eddyModel.addRow(posicaoEdicao);
        }

        // Notifies the table of the new row before selecting it, so setRowSelectionInterval
        // receives an index the table already knows.
        eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
        // The insert colour marks the one editable row until salvar or cancelar resets it.
        row.setRowEditable(true);
        row.setRowForeground(CorTabela.CorInsercao);

        tblPrincipal.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        tblPrincipal.setEditingRow(posicaoEdicao);

        alterarStatusGrid(StatusGrid.INSERCAO);
        tblPrincipal.requestFocus();
    }

    /**
     * Starts changing the selected row. It keeps a copy of the row's cell data in linhaAntiga for
     * cancelar, fills the bimester editors with the current texts, and marks the row editable in
     * the alteration colour before entering ALTERACAO. With no selection it only shows a warning.
     */
    private void alterar() {
        if (tblPrincipal.getSelectedRow() != -1) {
            posicaoEdicao = tblPrincipal.getSelectedRow();

            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            // The snapshot is a separate Row with the same cell count, filled cell by cell from
            // the live row's data.
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());

            for (int i = 0; i < row.getCellCount(); i++) {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }

            String idx[] = (String[]) chaveValor.get(posicaoEdicao);
            // Preloads each editor field with the displayed text of its column, so an edit starts
            // from the current value.
            edtBim1.setText(eddyModel.getValueAt(posicaoEdicao, 1).toString());
            edtBim2.setText(eddyModel.getValueAt(posicaoEdicao, 2).toString());
            edtBim3.setText(eddyModel.getValueAt(posicaoEdicao, 3).toString());
            edtBim4.setText(eddyModel.getValueAt(posicaoEdicao, 4).toString());
            edtBim5.setText(eddyModel.getValueAt(posicaoEdicao, 5).toString());
            edtBim6.setText(eddyModel.getValueAt(posicaoEdicao, 6).toString());

            // Only the row at posicaoEdicao becomes editable, and its colour distinguishes an
            // alteration from an insert.
            row.setRowEditable(true);
            row.setRowForeground(CorTabela.CorAlteracao);
            tblPrincipal.setEditingRow(posicaoEdicao);

            alterarStatusGrid(StatusGrid.ALTERACAO);
            tblPrincipal.requestFocus();
        } else {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção",
                                          JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Deletes the selected record after confirmation. The options array puts Sim at index 0, and
     * showOptionDialog returns the chosen index, so only Sim equals YES_OPTION (0); closing the
     * dialog returns CLOSED_OPTION and aborts as well.
     */
    private void remover() {

            String objetos[] = {"Sim", "Não"};

            if ((JOptionPane.showOptionDialog(this,
                                                "Deseja remover o item selecionado?",
                                                "Confirmação",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE, null, objetos,
                                                objetos[0])) != JOptionPane.YES_OPTION) {
                return;
            }

            // A row must be selected; with none, getSelectedRow gives -1 and chaveValor.get
            // throws.
            posicaoEdicao = tblPrincipal.getSelectedRow();

            String idx[] = (String[]) chaveValor.get(posicaoEdicao);

            // The key read from chaveValor at the same index as the grid row identifies the record
            // to delete.
            String sql = "DELETE FROM CONTABIL_DEMONSTRATIVO_RPPS WHERE ID_RPPS = " + idx[0];
            System.out.println("SQL para remover receita: " + sql);

            // The key leaves chaveValor only when the DELETE succeeded.
            if (acesso.executarSQL(sql)) {
                chaveValor.remove(posicaoEdicao);
            } else {
                Util.erro("Falha ao remover receita.", acesso.getUltimaMensagem());
            }

            // Ends any open cell edit before the row is taken out of the model.
            tblPrincipal.editCellAt(-1, -1);
            eddyModel.removeRow(posicaoEdicao);
    }

    // Recria as linhas padrao do anexo para o exercicio selecionado, apagando as existentes
    private void incluirAnexo() {    
        // Returns silently when no exercise is selected.
        if(comboExercicio.getSelectedIndex() == -1) return;
        
        String id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();
        int chave;
        
        // Looks for rows already stored for this exercise and órgão. If any exist, all of them are
        // deleted, but only after the user confirms; declining leaves the table untouched.
        String sql = "SELECT ID_RPPS FROM CONTABIL_DEMONSTRATIVO_RPPS WHERE ID_EXERCICIO = " + id_exercicio +
                     " AND ID_ORGAO = " + Util.quotarStr(contabil.Global.Orgao.id);

        Vector matriz = acesso.getMatrizPura(sql);

        if (matriz.size() > 0) {
            String objetos[] = {"Sim", "Não"};

            if ((JOptionPane.showOptionDialog(this,
                                                "Existe receitas e despesas já cadastradas para este exercício, se voce continuar todas as receitas serão excluídas.\nDeseja Continuar ?",
                                                "Confirmação",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE, null, objetos,
                                                objetos[0])) != JOptionPane.YES_OPTION) {
                return;
            }


            sql = "DELETE FROM CONTABIL_DEMONSTRATIVO_RPPS " +
                  "WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(contabil.Global.Orgao.id);

            // Runs through executarSQLbd, as do all the inserts below.
            acesso.executarSQLbd(sql);
        }

        
        // Each standard row gets its own key from gerarChave immediately before its INSERT. The
        // grid sorts by ID_RPPS, so the rows appear in the order the keys are handed out.
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        // Names with three leading spaces are shown indented under the unindented row before them,
        // because the description column displays NOME as stored. The ID column receives a quoted
        // text literal for each row.
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Pessoal Civil', '-1')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Contribuição de Servidor Ativo Civil', '12102907')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Contribuição de Servidor Inativo Civil', '12102909')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Contribuição de Pensionista Civil', '12102911')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Pessoal Militar', '-2')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Contribuição de Militar Ativo', '12102908')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Contribuição de Militar Inativo', '12102910')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Contribuição de Pensionista Militar', '12102912')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Outras Contribuições Previdenciárias', '12103099')";
        
        acesso.executarSQLbd(sql);      
    
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Receita Patrimonial', '13')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Receitas Imobiliárias', '131')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Receitas de Valores Mobiliários', '132')";
        
        acesso.executarSQLbd(sql);      
  
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Outras Receitas Patrimoniais', '139')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Receita de Serviços', '16')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Outras Receitas Correntes', '-3')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Compensação Previdenciária do RGPS para o RPPS', '12104600')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Outras Receitas Correntes', '19')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'RECEITAS DE CAPITAL', '-4')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Alienação de Bens', '22')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Outras Receitas de Capital', '25')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'RECEITAS PREVIDÊNCIARIAS - RPPS (INTRA-ORÇAMENTARIAS) (II)', '7')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'REPASSES PREVIDENCIARIOS PARA COBERTURA DE DÉFICIT ATURIAL -RPPS (III)', '512170401')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'REPASSES PREVIDENCIARIOS PARA COBERTURA DE DÉFICIT FINANCEIRO -RPPS (IV)', '512170499')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'OUTROS APORTES AO RPPS (V)', '512170499')";
        
        acesso.executarSQLbd(sql);      

    
        // From here the rows inserted carry the expense names, starting with Despesas Correntes
        // and Despesas de Capital.
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Despesas Correntes', '3')";
        
        acesso.executarSQLbd(sql);      
    
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Despesas de Capital', '4')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Pessoal Civil', '-8')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Aposentadorias', '1')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Pensões', '2')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Outros Benefícios Previdenciários', '5')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Pessoal Militar', '-9')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Reformas', '6')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Pensões', '7')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Outros Benefícios Previdenciários', '8')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Outras Despesas Previdenciárias', '-10')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Compensação Previdenciária de Aposentadorias entre o RPPS e o RGPS', '9')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'   Compensação Previdenciária de Pensões entre o RPPS e o RGPS', '10')";
        
        acesso.executarSQLbd(sql);      

        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'DESPESAS PREVIDENCIÁRIAS \u0096 RPPS (INTRA-ORÇAMENTÁRIAS) (VIII)', '11')";
        
        acesso.executarSQLbd(sql);      

        // Reloads the grid before the last three rows are inserted; only the final reload at the
        // end shows all of them.
        preencherGrid();
       
        // Caixa, Banco Conta Movimento and Investimentos are appended after the reload, each with
        // its own key.
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
              "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
              "'Caixa', '111110000')";
        
        acesso.executarSQLbd(sql);      
        
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
        "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
        "'Banco Conta Movimento', '111120000')";
  
        acesso.executarSQLbd(sql);      
  
        chave = acesso.gerarChave("CONTABIL_DEMONSTRATIVO_RPPS", "ID_RPPS", "");
        sql = "INSERT INTO CONTABIL_DEMONSTRATIVO_RPPS (ID_RPPS, ID_EXERCICIO, ID_ORGAO, NOME, ID)\n" +
        "VALUES (" + chave + ", " + id_exercicio + "," + Util.quotarStr(contabil.Global.Orgao.id) + ", " +
        "'Investimentos', '111130000')";
  
        acesso.executarSQLbd(sql);      

        // Final reload, so the grid, and chaveValor with it, reflect every row inserted above.
        preencherGrid();
    }

    private void exibirPrevisao() {}

    /**
     * Builds the static layout on white backgrounds: a title bar in NORTH, the exercise combo
     * above the scroll pane in CENTER, and the button bar in SOUTH. Salvar and Cancelar start
     * disabled, which matches the NAVEGACAO state that iniciarTabela sets afterwards. The tblMain
     * table placed in the scroll pane here is later replaced by iniciarTabela.
     */
    private void initComponents()

    {
        pnlTopo1 = new JPanel();
        jLabel9 = new JLabel();
        jSeparator7 = new JSeparator();
        pnlCentro = new JPanel();
        comboExercicio = new JComboBox<>();
        jLabel6 = new JLabel();
        scrlReceita = new JScrollPane();
        tblMain = new JTable();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnFechar = new JButton();
        btnCancelar = new JButton();
        btnSalvar = new JButton();
        btnAlterar = new JButton();
        btnIncluir = new JButton();

        setLayout(new BorderLayout());

        pnlTopo1.setBackground(new Color(255, 255, 255));
        pnlTopo1.setPreferredSize(new Dimension(100, 23));
        jLabel9.setFont(new Font("Dialog", 1, 11));
        jLabel9.setForeground(new Color(0, 102, 51));
        jLabel9.setText("Demonstrativo RPPS");
        jSeparator7.setBackground(new Color(238, 238, 238));
        jSeparator7.setForeground(new Color(0, 102, 0));
        // The title bar stretches the separator across the full width and places the label above
        // it with a flexible gap.
        GroupLayout pnlTopo1Layout = new GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jSeparator7, GroupLayout.DEFAULT_SIZE, 646,
                Short.MAX_VALUE)
                                                        .add(pnlTopo1Layout.createSequentialGroup()
                                                                           .addContainerGap()
                                                                           .add(jLabel9).addContainerGap(519,
                Short.MAX_VALUE))
                                                        );
        pnlTopo1Layout.setVerticalGroup(pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
                                                      .add(GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                                                                                               .add(jLabel9).addPreferredGap(LayoutStyle.RELATED,
                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                               .add(jSeparator7,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)));

        add(pnlTopo1, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));
        comboExercicio.setFont(new Font("Dialog", 1, 11));
        comboExercicio.setForeground(new Color(255, 0, 0));
        comboExercicio.setName("ID_PORTARIA");
        // Once mudando_valor is true, each selection change reloads the grid through
        // comboExercicioActionPerformed.
        comboExercicio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    comboExercicioActionPerformed(evt);
                }
            });

        jLabel6.setFont(new Font("Dialog", 0, 11));
        jLabel6.setText("Exercício:");
        scrlReceita.setFont(new Font("Dialog", 0, 11));
        tblMain.setFont(new Font("Dialog", 0, 11));
        tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrlReceita.setViewportView(tblMain);

        // The combo and its label share a baseline row above the scroll pane; only the scroll pane
        // grows when the panel is resized.
        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                                                          .add(pnlCentroLayout.createSequentialGroup()
                                                                              .addContainerGap()
                                                                              .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                                                                                                  .add(scrlReceita,
                    GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
                                                                                                  .add(pnlCentroLayout.createSequentialGroup()
                                                                                                                      .add(jLabel6)
                                                                                                                      .addPreferredGap(LayoutStyle.RELATED)
                                                                                                                      .add(comboExercicio,
                    GroupLayout.PREFERRED_SIZE, 92,
                    GroupLayout.PREFERRED_SIZE)))
                                                                              .addContainerGap())
                                                          );
        pnlCentroLayout.setVerticalGroup(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(pnlCentroLayout.createSequentialGroup()
                                                                            .addContainerGap()
                                                                            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                                                .add(jLabel6)
                                                                                                .add(comboExercicio,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE))
                                                                            .addPreferredGap(LayoutStyle.RELATED)
                                                                            .add(scrlReceita,
                    GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                                                                            .addContainerGap()));

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));
        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));
        btnFechar.setBackground(new Color(204, 204, 204));
        btnFechar.setFont(new Font("Dialog", 0, 11));
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new Dimension(90, 25));
        btnFechar.setMinimumSize(new Dimension(90, 25));
        btnFechar.setPreferredSize(new Dimension(110, 25));
        btnFechar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnFecharActionPerformed(evt);
                }
            });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('m');
        btnCancelar.setText("F8 - Cancelar");
        btnCancelar.setEnabled(false);
        btnCancelar.setMaximumSize(new Dimension(90, 25));
        btnCancelar.setMinimumSize(new Dimension(90, 25));
        btnCancelar.setPreferredSize(new Dimension(110, 25));
        btnCancelar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnCancelarActionPerformed(evt);
                }
            });

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('m');
        btnSalvar.setText("F7 - Salvar");
        btnSalvar.setEnabled(false);
        btnSalvar.setMaximumSize(new Dimension(90, 25));
        btnSalvar.setMinimumSize(new Dimension(90, 25));
        btnSalvar.setPreferredSize(new Dimension(110, 25));
        btnSalvar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnSalvarActionPerformed(evt);
                }
            });

        btnAlterar.setBackground(new Color(204, 204, 204));
        btnAlterar.setFont(new Font("Dialog", 0, 11));
        btnAlterar.setMnemonic('A');
        btnAlterar.setText("F4 - Alterar");
        btnAlterar.setMaximumSize(new Dimension(90, 25));
        btnAlterar.setMinimumSize(new Dimension(90, 25));
        btnAlterar.setPreferredSize(new Dimension(110, 25));
        btnAlterar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnAlterarActionPerformed(evt);
                }
            });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('A');
        btnIncluir.setText("Incluir Anexo V");
        btnIncluir.setMaximumSize(new Dimension(90, 25));
        btnIncluir.setMinimumSize(new Dimension(90, 25));
        btnIncluir.setPreferredSize(new Dimension(110, 25));
        btnIncluir.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnIncluirActionPerformed(evt);
                }
            });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        // Alterar, Salvar, Cancelar and Incluir sit side by side on the left, and the stretchable
        // gap of at least 54 pixels pushes Fechar to the right edge.
        pnlBaixoLayout.setHorizontalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 646,
                Short.MAX_VALUE)
                                                        .add(GroupLayout.TRAILING,
                pnlBaixoLayout.createSequentialGroup().addContainerGap()
                              .add(btnAlterar, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                              .add(btnSalvar, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                              .add(btnCancelar, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                              .add(btnIncluir, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.RELATED, 54, Short.MAX_VALUE).add(btnFechar,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // All five buttons are fixed at 25 pixels high and aligned on one baseline under the
        // 2-pixel separator.
        pnlBaixoLayout.setVerticalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                                                      .add(pnlBaixoLayout.createSequentialGroup()
                                                                         .add(jSeparator5,
                GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                                                                         .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                                            .add(btnFechar,
                GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                                                                            .add(btnAlterar,
                GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                                                                            .add(btnSalvar,
                GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                                                                            .add(btnCancelar,
                GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                                                                            .add(btnIncluir,
                GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                                                         .addContainerGap(GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)));

        add(pnlBaixo, BorderLayout.SOUTH);

    }

    /**
     * Rebuilds the standard rows for the selected exercise; incluirAnexo asks for confirmation
     * before deleting rows that already exist.
     */
    private void btnIncluirActionPerformed(ActionEvent evt)
{
        incluirAnexo();
    }

    /**
     * Ignores events fired while the constructor fills the combo, and any event with no selected
     * item; otherwise it reloads the grid for the chosen exercise.
     */
    private void comboExercicioActionPerformed(ActionEvent evt)
{

        if (mudando_valor && (comboExercicio.getSelectedItem() != null)) {
            preencherGrid();
        }
    }

    /**
     * These handlers repeat the administrator check already applied when the constructor hides the
     * buttons.
     */
    private void btnAlterarActionPerformed(ActionEvent evt)
{

        if (contabil.Global.administrador) {
            alterar();
        }
    }

    private void btnSalvarActionPerformed(ActionEvent evt)
{

        if (contabil.Global.administrador) {
            salvar();
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt)
{

        if (contabil.Global.administrador) {
            cancelar();
        }
    }

    /**
     * Fechar closes the panel for any user, with no state check.
     */
    private void btnFecharActionPerformed(ActionEvent evt)
{
        fechar();
    }
    /**
     * Button and widget fields assigned in initComponents.
     */
    private JButton btnAlterar;

    private JButton btnCancelar;

    private JButton btnFechar;

    private JButton btnIncluir;

    private JButton btnSalvar;

    /**
     * Holds CampoValor items whose id is an ID_EXERCICIO; it is declared with a raw type, so
     * callers cast the selected item.
     */
    private JComboBox comboExercicio;

    private JLabel jLabel6;

    private JLabel jLabel9;

    private JSeparator jSeparator5;

    private JSeparator jSeparator7;

    private JPanel pnlBaixo;

    private JPanel pnlCentro;

    private JPanel pnlTopo1;

    /**
     * Its viewport shows tblPrincipal after iniciarTabela runs.
     */
    private JScrollPane scrlReceita;

    /**
     * Created and shown by initComponents, then displaced from the scroll pane by tblPrincipal in
     * iniciarTabela.
     */
    private JTable tblMain;

}
