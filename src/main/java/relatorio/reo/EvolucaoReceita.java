/*
 * Shows the twelve monthly values stored in CONTABIL_EVOLUCAO_RECEITA for the ID_EXERCICIO picked
 * in a combo and the ID_ORGAO in Global.Orgao, each row labelled from its linked CONTABIL_RECEITA
 * row. Administrators can change one row at a time and write it back. The table model eddyModel
 * and the vector chaveValor are filled together by preencherGrid and read by the same index, so a
 * grid row's index is also the index of its ID_EVOLUCAO key. Editing is a small state machine.
 * alterar records the row in posicaoEdicao, keeps a copy in linhaAntiga and enters ALTERACAO. Then
 * salvar issues the SQL or cancelar restores the copy, and both return to NAVEGACAO. The "Incluir
 * Anexo III" button replaces the year's rows with one row per parent revenue found in that year's
 * revenue records and reloads the grid.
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
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel driven both by its buttons and by the F-key hooks inherited from HotkeyPanel. The alter
 * and save paths check Global.administrador whether they are reached by key or by button, so both
 * entry points behave alike.
 */
public class EvolucaoReceita
        extends HotkeyPanel
{

    /**
     * Main window, used only by fechar to bring back its default body once this panel has been
     * removed. It may be null, in which case that step is skipped.
     */
    private FrmPrincipal principal;
    /**
     * Base query without a WHERE clause; preencherGrid appends the year and organ filters and
     * ORDER BY 1. The first column joins the first 8 characters of ID_RECEITA, " - " and NOME, so
     * an ID_RECEITA of ten characters shows only its first eight. Because of the INNER JOIN,
     * evolution rows whose ID_REGRECEITA has no match in CONTABIL_RECEITA are not listed. The
     * selected order, label then January to December then ID_EVOLUCAO, must match the model
     * columns built in iniciarTabela.
     */
    private String grid_sql = "SELECT SUBSTRING( R.ID_RECEITA FROM 1 FOR 8 ) ||' - '|| R.NOME AS DESPESA, E.VL_JAN, E.VL_FEV, E.VL_MAR, E.VL_ABR, E.VL_MAI, E.VL_JUN, E.VL_JUL, E.VL_AGO, E.VL_SET, E.VL_OUT, E.VL_NOV, E.VL_DEZ, E.ID_EVOLUCAO"
            + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
            + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = E.ID_REGRECEITA";
    /**
     * Name of the key column handed to ModeloAbstratoBusca.preencherGrid together with chaveValor.
     * salvar builds String arrays of this same length for newly inserted rows, with ID_EVOLUCAO at
     * index 0.
     */
    private String[] chave =
    {
        "ID_EVOLUCAO"
    };
    /**
     * Thirteen columns: the label at index 0 and January to December at indexes 1 to 12. Every
     * month index used in aposPreencherGrid, salvar and alterar assumes this order.
     */
    private EddyTableModel eddyModel;
    /**
     * The table that is actually displayed. iniciarTabela creates it and puts it into scrlPlano in
     * place of tblMain.
     */
    private JTable tblPrincipal;
    /**
     * One String[] per grid row, holding that row's ID_EVOLUCAO, in the same order as the rows. It
     * is replaced on every reload, grows in salvar for inserted rows and shrinks in remover.
     * salvar and remover look keys up by row index, so any change to the rows must be mirrored
     * here.
     */
    private Vector chaveValor = new Vector();
    /**
     * Editors for the thirteen columns, each wrapped in a DefaultCellEditor by iniciarTabela.
     * salvar reads the edited values back through eddyModel, not directly from these fields.
     */
    private final JTextField edtNome = new JTextField();
    private final EddyNumericField edtJan = new EddyNumericField();
    private final EddyNumericField edtFev = new EddyNumericField();
    private final EddyNumericField edtMar = new EddyNumericField();
    private final EddyNumericField edtAbr = new EddyNumericField();
    private final EddyNumericField edtMai = new EddyNumericField();
    private final EddyNumericField edtJun = new EddyNumericField();
    private final EddyNumericField edtJul = new EddyNumericField();
    private final EddyNumericField edtAgo = new EddyNumericField();
    private final EddyNumericField edtSet = new EddyNumericField();
    private final EddyNumericField edtOut = new EddyNumericField();
    private final EddyNumericField edtNov = new EddyNumericField();
    private final EddyNumericField edtDez = new EddyNumericField();
    /**
     * Model index of the row being edited, or of the last row chosen for editing or removal; it is
     * -1 until the first edit. salvar and cancelar use it without reading the selection again, so
     * it must still point at the same row when they run.
     */
    private int posicaoEdicao = -1;

    /**
     * INSERCAO marks a new row, ALTERACAO an existing row being changed, and NAVEGACAO the state
     * when no row is being edited. alterarStatusGrid turns each state into a set of enabled
     * buttons.
     */
    enum StatusGrid
    {

        INSERCAO, ALTERACAO, NAVEGACAO
    }
    private StatusGrid statusGrid;
    /**
     * Snapshot of the row's cell data, taken by alterar. Only cancelar reads it, in ALTERACAO, to
     * put the old values back.
     */
    private EddyTableModel.Row linhaAntiga;
    private double val_anterior;
    private Acesso acesso;
    /**
     * Stays false while the constructor fills the combo, so the selection events fired during that
     * fill do not reload the grid. It is set to true once the combo is filled; after that, a year
     * change or the include button reloads the grid.
     */
    private boolean mudando_valor = false;
    private double vlOrcada = 0.0;

    @Override
    protected void eventoF3()
    {
    }

    /**
     * F4 acts like the Alterar button, but it also requires the button to be enabled, which
     * alterarStatusGrid allows only in NAVEGACAO.
     */
    @Override
    protected void eventoF4()
    {
        if (Global.administrador && btnAlterar.isEnabled())
        {
            alterar();
        }
    }

    @Override
    protected void eventoF5()
    {
    }

    /**
     * F7 saves only for administrators, and only while btnSalvar is enabled, which happens just
     * during INSERCAO or ALTERACAO.
     */
    @Override
    protected void eventoF7()
    {
        if (Global.administrador && btnSalvar.isEnabled())
        {
            salvar();
        }
    }

    /**
     * F8 has no administrator check of its own. btnCancelar is enabled only in an edit state, and
     * alterar, which enters that state, is itself guarded by Global.administrador.
     */
    @Override
    protected void eventoF8()
    {
        if (btnCancelar.isEnabled())
        {
            cancelar();
        }
    }

    /**
     * F12 follows the Fechar button's enabled state, so the key and the button always agree.
     */
    @Override
    protected void eventoF12()
    {
        if (btnFechar.isEnabled())
        {
            fechar();
        }
    }

    /**
     * The call order matters. initComponents creates the buttons and the scroll pane that
     * iniciarTabela and alterarStatusGrid use. The combo must be filled before preencherGrid reads
     * its selection.
     */
    public EvolucaoReceita(FrmPrincipal principal, Acesso a)
    {
        acesso = a;
        this.principal = principal;
        initComponents();
        iniciarTabela();
        preencherCombos();
        // Set only after preencherCombos. Adding the first year makes JComboBox select it and
        // notify its ActionListener, and this ordering keeps that event from reloading a
        // half-built panel. The explicit preencherGrid below then does the first load.
        mudando_valor = true;
        // iniciar preenchimento da grid
        preencherGrid();

        // Non-administrators get a read-only view: the Alterar, Cancelar and Salvar buttons are
        // hidden, while Fechar and the include button stay visible.
        if (!Global.administrador)
        {
            btnAlterar.setVisible(false);
            btnCancelar.setVisible(false);
            btnSalvar.setVisible(false);
        }

    }

    /**
     * Reloads rows and keys from the database for the current year selection and Global.Orgao,
     * then hands off to aposPreencherGrid to reformat the month columns. Any pending edit state is
     * left to the callers, which force NAVEGACAO before calling.
     */
    private void preencherGrid()
    {
        eddyModel.clearRows();
        String id_exercicio;
        // With no selection, id_exercicio becomes the text NULL. The filter then reads
        // "E.ID_EXERCICIO = NULL", which SQL never evaluates as true, so the grid comes back empty
        // instead of listing every year.
        if (comboExercicio.getSelectedIndex() != -1)
        {
            id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();
        } else
        {
            id_exercicio = "NULL";
        }

        // The year id is concatenated unquoted, as a numeric literal, while the organ id is quoted
        // by Util.quotarStr. With ID_EXERCICIO 5 selected, the query ends in "WHERE E.ID_EXERCICIO
        // = 5 AND E.ID_ORGAO = <quoted organ id> ORDER BY 1", which sorts the rows by their label
        // text.
        String sql = grid_sql + " WHERE E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " ORDER BY 1";
        // A fresh Vector keeps keys from the previous load from mixing with the new rows. It is
        // filled alongside eddyModel and must keep the same row order.
        chaveValor = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);
        aposPreencherGrid();
    }


    /**
     * Rewrites columns 1 to 12 of every row from the database's numeric text into the Brazilian
     * display form. salvar later parses these cells with parseBrStrToDouble and expects that form.
     * Column 0, the label, is left as loaded.
     */
    private void aposPreencherGrid()
    {
        // colocar o valor em formato brasileiro
        for (int i = 0; i < eddyModel.getRowCount(); i++)
        {
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 1).getData()), i, 1);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 2).getData()), i, 2);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 3).getData()), i, 3);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 4).getData()), i, 4);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 5).getData()), i, 5);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 6).getData()), i, 6);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 7).getData()), i, 7);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 8).getData()), i, 8);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 9).getData()), i, 9);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 10).getData()), i, 10);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 11).getData()), i, 11);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, 12).getData()), i, 12);
        }
        //atualizar
        eddyModel.fireTableDataChanged();
    }

    /**
     * The chosen state is stored first because salvar and cancelar branch on statusGrid. INSERCAO
     * and ALTERACAO leave the same buttons active, only Salvar and Cancelar, while NAVEGACAO
     * enables only Alterar.
     */
    private void alterarStatusGrid(StatusGrid statusGrid)
    {
        this.statusGrid = statusGrid;
        switch (statusGrid)
        {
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
    } // alterarStatusGrid

    /**
     * Builds tblPrincipal and its thirteen-column model in code, because initComponents only
     * creates tblMain. It must run after initComponents, since it uses scrlPlano and, through
     * alterarStatusGrid, the buttons.
     */
    private void iniciarTabela()
    {
        // The grid starts in NAVEGACAO, so only Alterar is enabled until an edit begins.
        alterarStatusGrid(StatusGrid.NAVEGACAO);

        tblPrincipal = new JTable();
        tblPrincipal.setFont(new java.awt.Font("Dialog", 1, 11));
        // setViewportView replaces tblMain as the scroll pane's view, so tblPrincipal is the table
        // the user sees and clicks.
        scrlPlano.setViewportView(tblPrincipal);
        // With auto-resize off, the preferred widths set below are kept. The total of 300 + 12 ×
        // 100 = 1500 pixels scrolls horizontally when it is wider than the view.
        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        eddyModel = new EddyTableModel();

        // The label column is VARCHAR and left-aligned, and the twelve month columns that follow
        // are NUMERIC and right-aligned. The order in which columns are added fixes the indexes 0
        // to 12 used throughout the class.
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Receitas");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Janeiro");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Fevereiro");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Março");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Abril");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Maio");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Junho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Julho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Agosto");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Setembro");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Outubro");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Novembro");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Dezembro");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblPrincipal.setModel(eddyModel);

        // One width per model column, label first. The loop below indexes this array by column
        // number, so its length must stay equal to the column count of 13.
        int[] tamanhoColunas =
        {
            300, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100
        };

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++)
        {
            // Each column gets its own EddyTableCellRenderer before its width is set.
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // colocar editor personalizado de célula
        tblPrincipal.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtNome));
        // Each month column gets a DefaultCellEditor around its own EddyNumericField: column 1
        // uses edtJan, and so on through column 12, which uses edtDez.
        tblPrincipal.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtJan));
        tblPrincipal.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtFev));
        tblPrincipal.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtMar));
        tblPrincipal.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtAbr));
        tblPrincipal.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtMai));
        tblPrincipal.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtJun));
        tblPrincipal.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(edtJul));
        tblPrincipal.getColumnModel().getColumn(8).setCellEditor(new DefaultCellEditor(edtAgo));
        tblPrincipal.getColumnModel().getColumn(9).setCellEditor(new DefaultCellEditor(edtSet));
        tblPrincipal.getColumnModel().getColumn(10).setCellEditor(new DefaultCellEditor(edtOut));
        tblPrincipal.getColumnModel().getColumn(11).setCellEditor(new DefaultCellEditor(edtNov));
        tblPrincipal.getColumnModel().getColumn(12).setCellEditor(new DefaultCellEditor(edtDez));

        // Uses the same bold 11-point Dialog font as the table, so text in the label editor
        // matches the rendered cells.
        edtNome.setFont(new java.awt.Font("Dialog", 1, 11));

        // instalar um listener
        instalarListenersEditores();

    }

    /**
     * Attaches CellEditorListeners to the editors of columns 0, 1 and 2. The casts to
     * DefaultCellEditor hold because iniciarTabela installs those editors immediately before this
     * call. Run earlier, getCellEditor would return null for these columns.
     */
    private void instalarListenersEditores()
    {
        // Nome
        DefaultCellEditor ed0 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(0).getCellEditor();
        ed0.addCellEditorListener(
                new CellEditorListener()
        {
            public void editingStopped(ChangeEvent e)
            {
            }

            public void editingCanceled(ChangeEvent e)
            {
            }
        }
        );

        // Janeiro
        DefaultCellEditor ed1 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(1).getCellEditor();
        ed1.addCellEditorListener(
                new CellEditorListener()
        {
            public void editingStopped(ChangeEvent e)
            {
            }

            public void editingCanceled(ChangeEvent e)
            {
            }
        }
        );

        // Fevereiro
        DefaultCellEditor ed2 = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(2).getCellEditor();

        ed2.addCellEditorListener(
                new CellEditorListener()
        {
            public void editingStopped(ChangeEvent e)
            {
            }

            public void editingCanceled(ChangeEvent e)
            {
            }
        }
        );
    }

    /**
     * Detaches the panel from its container first, then asks principal to show its default body. A
     * null principal only skips that second step.
     */
    private void fechar()
    {
        getParent().remove(this);
        if (principal != null)
        {
            principal.exibirCorpoPadrao();
        }
    }

    /**
     * Loads every ID_EXERCICIO with the highest id first. Each CampoValor shows and carries the
     * same value. Because JComboBox selects the first item added to an empty list, the highest
     * ID_EXERCICIO ends up selected.
     */
    private void preencherExercicio()
    {
        String sql = "SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO DESC";
        Vector matriz = acesso.getMatrizPura(sql);
        try
        {
            for (int i = 0; i < matriz.size(); i++)
            {
                Object[] obj = (Object[]) matriz.get(i);
                String mostrar = obj[0].toString();
                String id = obj[0].toString();
                comboExercicio.addItem(new CampoValor(mostrar, id));
            }
        } catch (Exception e)
        {
            // A failure is only printed to the console; any items added before it stay in the
            // combo.
            System.out.println("Falha ao obter exercicio. " + e);
        }
    }

    /**
     * Undoes the current edit. In INSERCAO it drops the unsaved row; in ALTERACAO it writes
     * linhaAntiga's cells back and clears the edit colour. Either way the grid returns to
     * NAVEGACAO.
     */
    private void cancelar()
    {

        // editCellAt first stops any active cell editor and then rejects the negative position.
        // The open editor is therefore closed before its row is removed or restored.
        tblPrincipal.editCellAt(-1, -1);

        // Any state other than ALTERACAO is handled as an insertion. Reaching here through F8 or
        // the button needs btnCancelar enabled, which rules out NAVEGACAO.
        if (statusGrid != StatusGrid.ALTERACAO)
        {
            // remover linha
            eddyModel.removeRow(posicaoEdicao);

        } else
        {
            // linhaAntiga was built by alterar with the same cell count as this row, so each cell
            // index lines up with its saved value.
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            // restaurar linha original
            for (int i = 0; i < linhaAntiga.getCellCount(); i++)
            {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }
            // atualizar
            eddyModel.fireTableDataChanged();

            // desfazer edição
            row.setRowEditable(false);
            // A null foreground returns the row to the renderer's default colour, removing the
            // CorAlteracao highlight set by alterar. The fireTableRowsUpdated call then repaints
            // just this row.
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }

        // The state change re-enables Alterar and disables Salvar and Cancelar.
        alterarStatusGrid(StatusGrid.NAVEGACAO);

    }

    /**
     * Only the year combo is filled here; preencherExercicio does the work.
     */
    private void preencherCombos()
    {
        preencherExercicio();
    }

    /**
     * Writes the row at posicaoEdicao to CONTABIL_EVOLUCAO_RECEITA, inserting it in INSERCAO or
     * updating it by ID_EVOLUCAO in ALTERACAO, and then leaves edit mode. It relies on
     * posicaoEdicao and statusGrid as left by the call that started the edit.
     */
    private void salvar()
    {
        try
        {
            // Commits any value still being typed in a cell editor into the model before the cells
            // are read. getCellEditor returns null when no cell is being edited, and the empty
            // catch absorbs the resulting exception.
            tblPrincipal.getCellEditor().stopCellEditing();
        } catch (Exception e)
        {
        }

        // A selected year is required even for an update, whose SQL does not use it. After the
        // warning, the row stays in edit mode so the user can pick a year and save again.
        if (comboExercicio.getSelectedIndex() == -1)
        {
            JOptionPane.showMessageDialog(this, "Selecione um Exercicio.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        String sql = null;

        // id_ano is used only in the INSERT branch below.
        String id_ano = Util.extrairStr(((CampoValor) comboExercicio.getSelectedItem()).getId());

        // Each month is read back from the model as text in the Brazilian display form and parsed
        // into a double, so the typed values and the loaded values go through the same parsing.
        double vl_jan = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 1)));
        double vl_fev = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 2)));
        double vl_mar = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 3)));
        double vl_abr = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 4)));
        double vl_mai = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 5)));
        double vl_jun = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 6)));
        double vl_jul = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 7)));
        double vl_ago = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 8)));
        double vl_set = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 9)));
        double vl_out = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 10)));
        double vl_nov = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 11)));
        double vl_dez = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, 12)));

        // atualizar grid
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_jan), posicaoEdicao, 1);
        // Writing the parsed numbers back in display form normalises whatever was typed, so the
        // grid shows the same numbers that go into the SQL.
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_fev), posicaoEdicao, 2);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_mar), posicaoEdicao, 3);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_abr), posicaoEdicao, 4);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_mai), posicaoEdicao, 5);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_jun), posicaoEdicao, 6);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_jul), posicaoEdicao, 7);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_ago), posicaoEdicao, 8);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_set), posicaoEdicao, 9);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_out), posicaoEdicao, 10);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_nov), posicaoEdicao, 11);
        eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_dez), posicaoEdicao, 12);

        // Only INSERCAO creates a record; ALTERACAO updates the existing one identified by
        // chaveValor.
        if (statusGrid == StatusGrid.INSERCAO)
        {
            // Takes a new ID_EVOLUCAO from gerarChave; the same number is used in the INSERT and
            // in the key entry added below.
            int id_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
            // The doubles are concatenated with Java's default formatting, which uses a dot as the
            // decimal separator. For example, vl_jan of 1500.5 appears as 1500.5 in the statement,
            // whatever the grid shows.
            sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, VL_JAN, VL_FEV, VL_MAR, VL_ABR, VL_MAI, VL_JUN, VL_JUL, VL_AGO, VL_SET, VL_OUT, VL_NOV, VL_DEZ)"
                    + " VALUES (" + id_evolucao
                    + ", " + id_ano
                    + ", " + Util.quotarStr(Global.Orgao.id)
                    + ", " + vl_jan
                    + ", " + vl_fev
                    + ", " + vl_mar
                    + ", " + vl_abr
                    + ", " + vl_mai
                    + ", " + vl_jun
                    + ", " + vl_jul
                    + ", " + vl_ago
                    + ", " + vl_set
                    + ", " + vl_out
                    + ", " + vl_nov
                    + ", " + vl_dez + ")";
            // Atualizar a Variavel Chave Valor
            System.out.println("SQL para inserir receita: " + sql);
            // The key is added at posicaoEdicao rather than appended, because the new row may sit
            // in the middle of the grid. For a row inserted at index 2 of 5, the new key takes
            // index 2 and the old keys at 2 to 4 move to 3 to 5, just as their rows did.
            String[] idx = new String[chave.length];
            idx[0] = id_evolucao + "";
            chaveValor.add(posicaoEdicao, idx);

        } else if (statusGrid == StatusGrid.ALTERACAO)
        {
            // Obter a chave do registro (ID_EVOLUCAO)
            String[] idx = (String[]) chaveValor.get(posicaoEdicao);
            // The key comes from the same index as the row, which relies on chaveValor matching
            // the grid order.
            String where = " WHERE ID_EVOLUCAO = " + idx[0];

            // The UPDATE changes only the twelve month columns; the year, organ and ID_REGRECEITA
            // of the record stay as they are.
            sql = "UPDATE CONTABIL_EVOLUCAO_RECEITA SET VL_JAN = " + vl_jan
                    + ", VL_FEV = " + vl_fev
                    + ", VL_MAR = " + vl_mar
                    + ", VL_ABR = " + vl_abr
                    + ", VL_MAI = " + vl_mai
                    + ", VL_JUN = " + vl_jun
                    + ", VL_JUL = " + vl_jul
                    + ", VL_AGO = " + vl_ago
                    + ", VL_SET = " + vl_set
                    + ", VL_OUT = " + vl_out
                    + ", VL_NOV = " + vl_nov
                    + ", VL_DEZ = " + vl_dez
                    + where;

            // Atualizar o Vetor Valor Chave nesta linha
            chaveValor.set(posicaoEdicao, idx);
            System.out.println("SQL para alterar receita: " + sql);
        }

        // salvar no banco
        if (!acesso.executarSQL(sql))
        {
            // The error shows the database's last message. The steps below still run, so the row
            // leaves edit mode whether or not the statement succeeded.
            Util.erro("Falha ao salvar previsão.", acesso.getUltimaMensagem());
        }

        // desfazer edição
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        // Makes the row read-only again and clears its highlight colour. The fireTableRowsUpdated
        // call then repaints just that row.
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);

        // Returning to NAVEGACAO re-enables Alterar for the next edit.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    private void exibirPrevisao()
    {
    }

    /**
     * Starts a new blank row. Any edit in progress is cancelled first, then the row goes at the
     * selected position or, with no selection, at the end.
     */
    private void inserir()
    {

        // se tiver editando, agir como se fosse cancelar edição
        if (statusGrid != StatusGrid.NAVEGACAO)
        {
            cancelar();
        }

        // criar nova linha
        posicaoEdicao = tblPrincipal.getSelectedRow();
        EddyTableModel.Row row;
        // With 5 rows and none selected, posicaoEdicao becomes 5 and the row is appended. With row
        // 2 selected, the blank row takes index 2 and the former rows 2 to 4 move to 3 to 5.
        if (posicaoEdicao == -1)
        {
            posicaoEdicao = eddyModel.getRowCount();
            row = eddyModel.addRow();
        } else
        {
            row = eddyModel.addRow(posicaoEdicao);
        }

        // The table is told about the new row before it is selected below, so the selection index
        // is valid.
        eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);

        // habilitar edição e mudar cor da linha
        row.setRowEditable(true);
        // CorInsercao marks the row as unsaved until salvar or cancelar resets the foreground to
        // null.
        row.setRowForeground(CorTabela.CorInsercao);

        // selecionar e entrar modo edição
        tblPrincipal.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        // setEditingRow only records which row is being edited; no cell editor opens until a cell
        // is clicked or typed into.
        tblPrincipal.setEditingRow(posicaoEdicao);

        // mudar status
        alterarStatusGrid(StatusGrid.INSERCAO);
        edtNome.requestFocus();

        tblPrincipal.requestFocus();

    } //inserir

    /**
     * Puts the selected row into ALTERACAO. With no selection, it shows a warning and leaves the
     * state unchanged.
     */
    private void alterar()
    {

        if (tblPrincipal.getSelectedRow() != -1)
        {

            // usar a posição da seleção
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao = tblPrincipal.getSelectedRow());

            // fazer uma cópia da linha antiga
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());
            // Each cell's data is taken into a separate Row object, which cancelar later writes
            // back cell by cell.
            for (int i = 0; i < row.getCellCount(); i++)
            {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }

            // popular os componentes
            String[] idx = (String[]) chaveValor.get(posicaoEdicao);
            // Copies the displayed text of each month cell into its editor field, from column 1
            // into edtJan through column 12 into edtDez.
            edtJan.setText(eddyModel.getValueAt(posicaoEdicao, 1).toString());
            edtFev.setText(eddyModel.getValueAt(posicaoEdicao, 2).toString());
            edtMar.setText(eddyModel.getValueAt(posicaoEdicao, 3).toString());
            edtAbr.setText(eddyModel.getValueAt(posicaoEdicao, 4).toString());
            edtMai.setText(eddyModel.getValueAt(posicaoEdicao, 5).toString());
            edtJun.setText(eddyModel.getValueAt(posicaoEdicao, 6).toString());
            edtJul.setText(eddyModel.getValueAt(posicaoEdicao, 7).toString());
            edtAgo.setText(eddyModel.getValueAt(posicaoEdicao, 8).toString());
            edtSet.setText(eddyModel.getValueAt(posicaoEdicao, 9).toString());
            edtOut.setText(eddyModel.getValueAt(posicaoEdicao, 10).toString());
            edtNov.setText(eddyModel.getValueAt(posicaoEdicao, 11).toString());
            edtDez.setText(eddyModel.getValueAt(posicaoEdicao, 12).toString());
            // habilitar edição e mudar cor da linha
            row.setRowEditable(true);
            // CorAlteracao highlights the row while it is being changed; salvar or cancelar clears
            // it back to null.
            row.setRowForeground(CorTabela.CorAlteracao);

            // entrar modo edição
            tblPrincipal.setEditingRow(posicaoEdicao);

            // mudar status
            alterarStatusGrid(StatusGrid.ALTERACAO);

            tblPrincipal.requestFocus();

        } else
        {
            // Nothing else changes here: posicaoEdicao and statusGrid keep their previous values.
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }

    } //alterar

    /**
     * Asks for confirmation, deletes the selected row's ID_EVOLUCAO from the database, and then
     * removes the row from the grid.
     */
    private void remover()
    {
        String[] opcoes =
        {
            "Sim", "Não"
        };
        // Option 0, "Sim", maps to YES_OPTION and is the default button. Closing the dialog
        // returns CLOSED_OPTION, so nothing is deleted.
        int resp = JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
        if (resp == JOptionPane.YES_OPTION)
        {
            // Obter a chave do registro (ID_EVOLUCAO da grid)
            String[] idx = (String[]) chaveValor.get(posicaoEdicao = tblPrincipal.getSelectedRow());
            // The key comes from chaveValor at the selected row's index, and posicaoEdicao is set
            // to that index at the same time.
            String sql = "DELETE FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EVOLUCAO = " + idx[0];
            System.out.println("SQL para remover receita: " + sql);
            // On success, the key is removed at the same index as the row removed below, keeping
            // the two lists aligned.
            if (acesso.executarSQL(sql))
            {
                chaveValor.remove(posicaoEdicao);
            } else
            {
                Util.erro("Falha ao remover receita.", acesso.getUltimaMensagem());
            }
            // Closes any open cell editor before its row disappears from the model.
            tblPrincipal.editCellAt(-1, -1);
            eddyModel.removeRow(posicaoEdicao);
        }
    }//remover

    /**
     * Replaces the year's evolution rows with a fixed list of twenty-two named lines, each with
     * its own new ID_EVOLUCAO, and then reloads the grid.
     */
    private void incluirReceitas()
    {
        // With no year selected, the method returns without touching the database.
        if (comboExercicio.getSelectedIndex() == -1)
        {
            return;
        }

        String id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();
        String sql = "SELECT ID_EVOLUCAO FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getMatrizPura(sql);
        // If the year and organ already have rows, they must be confirmed away first. Any answer
        // other than Sim returns before anything is deleted.
        if (matriz.size() > 0)
        {
            String[] opcoes =
            {
                "Sim", "Não"
            };
            int resp = JOptionPane.showOptionDialog(
                    this,
                    "Existe receitas já cadastradas para este exercício, se voce continuar todas as receitas serão excluídas.\nDeseja Continuar ?",
                    "Confirmação",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    opcoes[0]);
            if (resp != JOptionPane.YES_OPTION)
            {
                return;
            }
            // Deletes all rows for this year and organ before the fixed list is inserted, so
            // running this again does not duplicate them.
            sql = "DELETE FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            acesso.executarSQLbd(sql);
        }

        // Inserir a lista fixa de receitas
        int chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'RECEITAS CORRENTES (I)', '1')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Receita Tributária', '11')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      IPTU', '111202')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      ISS', '111305')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      ITBI', '111208')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Outras Receitas Tributárias', '0')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Receita de Contribuições', '12')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Receita Patrimonial', '13')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Receita Agropecuária', '14')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Receita Industrial', '15')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Receita Serviços', '16')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Transferências Correntes', '17')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Cota Parte do FPM', '17210102')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Cota Parte do ICMS', '17220101')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Cota Parte do IPVA', '17220102')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Cota Parte do ITR', '17220105')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Transferência do FUNDEB', '17240100')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Transferência da LC 87/1996', '17213600')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Transferência da LC 61/1989', '17220104')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'      Outras Transferências Correntes', '99')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'   Outras Receitas Correntes', '19')";
        acesso.executarSQLbd(sql);

        chave_evolucao = acesso.gerarChave("CONTABIL_EVOLUCAO_RECEITA", "ID_EVOLUCAO", "");
        sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, NOME, ID)"
                + "\nVALUES (" + chave_evolucao + ", " + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + ", "
                + "'DEDUÇÕES (II)', '9')";
        acesso.executarSQLbd(sql);

        // The reload replaces rows and keys with what the database now holds for this year.
        preencherGrid();

    }

    /**
     * Seeds the year with one row per parent revenue. It first runs the same confirm-and-delete
     * step as incluirReceitas. It then inserts one row per parent holding only the key, year,
     * organ and ID_REGRECEITA; the month columns are left out of the INSERT.
     */
    private void incluirReceitas1()
    {
        if (comboExercicio.getSelectedIndex() == -1)
        {
            return;
        }

        String id_exercicio = ((CampoValor) comboExercicio.getSelectedItem()).getId();
        String sql = "SELECT ID_EVOLUCAO FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getMatrizPura(sql);
        if (matriz.size() > 0)
        {
            String[] opcoes =
            {
                "Sim", "Não"
            };
            int resp = JOptionPane.showOptionDialog(
                    this,
                    "Existe receitas já cadastradas para este exercício, se voce continuar todas as receitas serão excluídas.\nDeseja Continuar ?",
                    "Confirmação",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    opcoes[0]);
            if (resp != JOptionPane.YES_OPTION)
            {
                return;
            }
            sql = "DELETE FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            acesso.executarSQLbd(sql);
        }

        // Inserir uma evolução para cada receita pai das fichas de receita do exercício
        sql = "SELECT DISTINCT S.ID_REGRECEITA"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_RECEITA D ON FH.ID_REGRECEITA = D.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON D.ID_PARENTE = S.ID_REGRECEITA"
                + "\nWHERE FH.ID_EXERCICIO = " + id_exercicio
                + "\nAND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n order by 1";
        // The query walks from each revenue record of the year and organ (FH) to its revenue D and
        // then to D's parent S, and DISTINCT keeps one row per parent. For example, records
        // pointing at D1 and D2, both children of S1, plus D3 under S2, yield S1 and S2, so two
        // rows are inserted.
        Vector<Object[]> vct = acesso.getVector(sql);
        for (Object[] evl : vct)
        {
            // no SQL Server a chave é gerada pelo banco
            int key = 0;
            // Outside SQL Server, the key is drawn from the generator before the insert. On SQL
            // Server, key stays 0 and is not used.
            if (!acesso.getSgbd().equals("sqlserver"))
            {
                key = Acesso.generator(acesso.getEddyConexao(), "GEN_CONTABIL_EVOLUCAO_RECEITA");
            }

            // The column list and the value list are built with the same getSgbd test, so
            // ID_EVOLUCAO and its value are either both present or both absent. ID_REGRECEITA is
            // quoted as text, while the year stays unquoted.
            sql = "INSERT INTO CONTABIL_EVOLUCAO_RECEITA ("
                    + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_EVOLUCAO, ")
                    + "ID_EXERCICIO, ID_ORGAO, ID_REGRECEITA)"
                    + "\nVALUES ("
                    + (acesso.getSgbd().equals("sqlserver") ? "" : key + ", ")
                    + id_exercicio + "," + Util.quotarStr(Global.Orgao.id) + "," + Util.quotarStr(evl[0]) + ")";
            acesso.executarSQLbd(sql);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        pnlTopo1 = new JPanel();
        jLabel9 = new JLabel();
        jSeparator7 = new JSeparator();
        pnlCentro = new JPanel();
        // The combo's ActionListener below runs comboExercicioActionPerformed on every selection
        // change, including the automatic selection made while the combo is being filled.
        comboExercicio = new JComboBox<>();
        scrlPlano = new JScrollPane();
        tblMain = new JTable();
        jLabel6 = new JLabel();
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

        jLabel9.setFont(new Font("Dialog", 1, 11)); // NOI18N
        jLabel9.setForeground(new Color(0, 102, 51));
        jLabel9.setText("Evolução da Receita nos Últimos 12 Meses");

        jSeparator7.setBackground(new Color(238, 238, 238));
        jSeparator7.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopo1Layout = new GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator7, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
                .add(pnlTopo1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel9)
                        .addContainerGap(518, Short.MAX_VALUE))
        );
        pnlTopo1Layout.setVerticalGroup(pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                        .add(jLabel9)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo1, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        comboExercicio.setFont(new Font("Dialog", 1, 11)); // NOI18N
        comboExercicio.setForeground(new Color(255, 0, 0));
        comboExercicio.setName("ID_PORTARIA"); // NOI18N
        comboExercicio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                comboExercicioActionPerformed(evt);
            }
        });

        scrlPlano.setFont(new Font("Dialog", 0, 11)); // NOI18N

        tblMain.setFont(new Font("Dialog", 0, 11)); // NOI18N
        tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // tblMain is placed in the scroll pane here, but iniciarTabela later replaces it with
        // tblPrincipal.
        scrlPlano.setViewportView(tblMain);

        jLabel6.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jLabel6.setText("Exercício:");

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(scrlPlano, GroupLayout.DEFAULT_SIZE, 746, Short.MAX_VALUE)
                                .add(pnlCentroLayout.createSequentialGroup()
                                        .add(jLabel6)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(comboExercicio, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel6)
                                .add(comboExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(scrlPlano, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                        .addContainerGap())
        );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnFechar.setBackground(new Color(204, 204, 204));
        btnFechar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new Dimension(90, 25));
        btnFechar.setMinimumSize(new Dimension(90, 25));
        btnFechar.setPreferredSize(new Dimension(110, 25));
        btnFechar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('m');
        btnCancelar.setText("F8 - Cancelar");
        // Cancelar starts disabled, matching the NAVEGACAO state that iniciarTabela sets.
        btnCancelar.setEnabled(false);
        btnCancelar.setMaximumSize(new Dimension(90, 25));
        btnCancelar.setMinimumSize(new Dimension(90, 25));
        btnCancelar.setPreferredSize(new Dimension(110, 25));
        btnCancelar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnSalvar.setMnemonic('m');
        btnSalvar.setText("F7 - Salvar");
        // Salvar starts disabled as well, for the same reason.
        btnSalvar.setEnabled(false);
        btnSalvar.setMaximumSize(new Dimension(90, 25));
        btnSalvar.setMinimumSize(new Dimension(90, 25));
        btnSalvar.setPreferredSize(new Dimension(110, 25));
        btnSalvar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnSalvarActionPerformed(evt);
            }
        });

        btnAlterar.setBackground(new Color(204, 204, 204));
        btnAlterar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnAlterar.setMnemonic('A');
        btnAlterar.setText("F4 - Alterar");
        btnAlterar.setMaximumSize(new Dimension(90, 25));
        btnAlterar.setMinimumSize(new Dimension(90, 25));
        btnAlterar.setPreferredSize(new Dimension(110, 25));
        btnAlterar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnAlterarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnIncluir.setMnemonic('A');
        btnIncluir.setText("Incluir Anexo III");
        btnIncluir.setMaximumSize(new Dimension(90, 25));
        btnIncluir.setMinimumSize(new Dimension(90, 25));
        btnIncluir.setPreferredSize(new Dimension(110, 25));
        // The "Incluir Anexo III" button leads through btnIncluirActionPerformed to
        // incluirReceitas1.
        btnIncluir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btnIncluirActionPerformed(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
                .add(pnlBaixoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(btnAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnIncluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 178, Short.MAX_VALUE)
                        .add(btnFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                        .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnAlterar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnSalvar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnIncluir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Seeds the rows for the year and then reloads the grid. The reload is skipped while
     * mudando_valor is false or while no year is selected.
     */
    private void btnIncluirActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnIncluirActionPerformed
    {//GEN-HEADEREND:event_btnIncluirActionPerformed
        incluirReceitas1();
        if (mudando_valor && comboExercicio.getSelectedItem() != null)
        {
            // Closes any cell editor and forces NAVEGACAO before the reload. The reload clears the
            // rows, so posicaoEdicao and linhaAntiga would otherwise refer to rows that are no
            // longer there.
            tblPrincipal.editCellAt(-1, -1);
            alterarStatusGrid(StatusGrid.NAVEGACAO);
            preencherGrid();
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void comboExercicioActionPerformed(ActionEvent evt)//GEN-FIRST:event_comboExercicioActionPerformed
    {//GEN-HEADEREND:event_comboExercicioActionPerformed
        // Switching the year discards any edit in progress without saving it, then loads the rows
        // for the new year.
        if (mudando_valor && comboExercicio.getSelectedItem() != null)
        {
            tblPrincipal.editCellAt(-1, -1);
            alterarStatusGrid(StatusGrid.NAVEGACAO);
            preencherGrid();
        }
    }//GEN-LAST:event_comboExercicioActionPerformed

    private void btnAlterarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnAlterarActionPerformed
    {//GEN-HEADEREND:event_btnAlterarActionPerformed
        // The administrator check repeats the one on F4, so the button and the key behave the
        // same.
        if (Global.administrador)
        {
            alterar();
        }
    }//GEN-LAST:event_btnAlterarActionPerformed

    private void btnSalvarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnSalvarActionPerformed
    {//GEN-HEADEREND:event_btnSalvarActionPerformed
        // Saves only for administrators, matching the check on F7.
        if (Global.administrador)
        {
            salvar();
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {//GEN-HEADEREND:event_btnCancelarActionPerformed
        // Cancels only for administrators; F8 depends instead on the button being enabled.
        if (Global.administrador)
        {
            cancelar();
        }
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnFecharActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnFecharActionPerformed
    {//GEN-HEADEREND:event_btnFecharActionPerformed
        // Closing has no state check; any unsaved edit is discarded along with the panel.
        fechar();
    }//GEN-LAST:event_btnFecharActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAlterar;
    private JButton btnCancelar;
    private JButton btnFechar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    /**
     * Holds CampoValor items whose shown text and id are both the ID_EXERCICIO value; getId
     * supplies the number used in the SQL filters.
     */
    private JComboBox comboExercicio;
    private JLabel jLabel6;
    private JLabel jLabel9;
    private JSeparator jSeparator5;
    private JSeparator jSeparator7;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo1;
    private JScrollPane scrlPlano;
    /**
     * Created and configured by initComponents, but replaced in the scroll pane by tblPrincipal,
     * which holds the model and editors.
     */
    private JTable tblMain;
    // End of variables declaration//GEN-END:variables
}
