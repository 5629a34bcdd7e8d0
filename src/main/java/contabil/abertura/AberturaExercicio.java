/*
 * Maintains the opening balances of one exercise for the current organ. A grid lists the
 * CONTABIL_ABERTURA rows of type 'ABE' for the chosen exercise, with the debit and credit totals
 * below it, and an administrator can insert, edit or remove rows. Loading runs on a background
 * thread that fills eddyModel and the key vector chaveValor together, so that row i of the grid
 * and element i of chaveValor describe the same entry. Editing is a small state machine held in
 * statusGrid: inserir or alterar opens one row at posicaoEdicao, and salvar or cancelar closes it
 * and returns to navigation. Saving or removing also brings month 0 of CONTABIL_RAZAO in line for
 * the accounts involved, and entries whose account has a current-account element are shown grey
 * and get a detail dialog.
 */
package contabil.abertura;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;
import contabil.PlanoConta;

import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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

public class AberturaExercicio extends HotkeyPanel
{

    /**
     * Grid model with five columns: masked account code, description, species text, value as
     * Brazilian-formatted text, and the entry id. iniciarTabela creates it, so it is null until
     * then, and txtExercicioActionPerformed checks for that.
     */
    private EddyTableModel eddyModel;
    /**
     * Keys of the grid rows, one String[] per row at the same index: [0] is ID_ABERTURA as text
     * and [1] is the already quoted literal 'ABE'. Both are pasted straight into WHERE clauses.
     * preencherGrid replaces the whole vector from its worker thread, and volatile makes the new
     * reference visible to the event thread, which reads it in alterar, remover, salvar and
     * lblAlterarMouseClicked.
     */
    private volatile Vector<String[]> chaveValor = new Vector();
    /**
     * Editor components shared by every row, one per editable column. Their selection reflects the
     * row being edited, so salvar reads the account and the species straight from the two combos.
     */
    private final EddyFormattedTextField edtPlano = new EddyFormattedTextField();
    private final JComboBox comboPlano = new JComboBox();
    private final JComboBox comboEspecie = new JComboBox();
    private final EddyNumericField edtValor = new EddyNumericField();
    /**
     * Model index of the row being inserted or edited, or of the row being removed in remover; -1
     * until the first action.
     */
    private int posicaoEdicao = -1;
    private StatusGrid statusGrid;
    /**
     * Copy of the row's cell data taken by alterar, which cancelar writes back when an edit is
     * abandoned.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * btFiltrarActionPerformed sets this to stop a loading loop early, and preencherGrid clears it
     * before its loop starts.
     */
    private boolean cancelado;
    private Acesso acesso;
    private FrmPrincipal principal;
    /**
     * ID_REGPLANO of the entry as stored when alterar started. salvar uses it to clear and post
     * again that account's month 0 rows in CONTABIL_RAZAO.
     */
    private int id_regplanoanterior;
    private JButton btFiltrar;
    private JButton btnAlterar;
    private JButton btnCancelar;
    private JButton btnExcluir;
    protected JButton btnFechar;
    private JButton btnInserir;
    private JButton btnSalvar;
    private JComboBox comboFiltro;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JSeparator jSeparator5;
    public EddyLinkLabel labAjuda1;
    public EddyLinkLabel lblAlterar;
    public JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JScrollPane scrlPlano;
    private JTable tblPrincipal;
    private JComboBox txtExercicio;
    private JTextField txtFiltro;
    private EddyNumericField txtTotalCredito;
    private EddyNumericField txtTotalDebito;

    /**
     * The function-key shortcuts repeat the button actions but also check the button's enabled
     * state. alterarStatusGrid keeps that state matched to the current mode, so F3 does nothing
     * while a row is already open.
     */
    @Override
    protected void eventoF3()
    {
        if (btnInserir.isEnabled() && Global.administrador)
        {
            inserir();
        }
    }

    @Override
    protected void eventoF4()
    {
        if (btnAlterar.isEnabled() && Global.administrador)
        {
            alterar();
        }
    }

    @Override
    protected void eventoF5()
    {
        if (btnExcluir.isEnabled() && Global.administrador)
        {
            remover();
        }
    }

    @Override
    protected void eventoF7()
    {
        if (btnSalvar.isEnabled() && Global.administrador)
        {
            salvar();
        }
    }

    @Override
    protected void eventoF8()
    {
        if (btnCancelar.isEnabled() && Global.administrador)
        {
            cancelar();
        }
    }

    /**
     * Closing needs no administrator rights, unlike the other shortcuts.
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
     * INSERCAO while a new row is open, ALTERACAO while an existing row is open, NAVEGACAO
     * otherwise. alterarStatusGrid stores the mode and sets the buttons, and salvar and cancelar
     * branch on it.
     */
    enum StatusGrid
    {

        INSERCAO, ALTERACAO, NAVEGACAO
    }

    /**
     * acessoSistema is the database access used by every query here. principal may be null; when
     * it is present, it is told to show its default body when the screen closes.
     */
    public AberturaExercicio(FrmPrincipal principal, Acesso acessoSistema)
    {
        acesso = acessoSistema;
        this.principal = principal;
        initComponents();

        // Order matters. The exercise combo must be filled before an exercise is selected.
        // iniciarTabela creates eddyModel, which preencherGrid uses. The combos are filled before
        // the grid is loaded: selecting the exercise fires the combo's listener, which loads it.
        preencherExercicio();
        iniciarTabela();
        preencherCombos();

        // Selecting the current exercise fires txtExercicioActionPerformed, which starts the
        // background load and computes the totals.
        Util.selecionarItemCombo(String.valueOf(Global.exercicio), txtExercicio);

        // The totals are computed again here, on the event thread, for the same exercise; the
        // value 0 adds nothing to them.
        calcularTotal(String.valueOf(Global.exercicio), 0d);

        // The current-account link is enabled only while month 1 of Global.exercicio is not closed
        // for the organ. inserir, alterar and remover make the same test.
        lblAlterar.setEnabled(!Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, 1));
    }

    /**
     * Opens a modal dialog of 600 by 250 with CadastroCorrenteCad for entry id_abertura, but only
     * when ContasCorrentes has an element for the unmasked account code id_plano. Otherwise it
     * returns without showing anything.
     */
    public void detalheContaCorrente(int id_abertura, String id_plano)
    {
        Elemento e = ContasCorrentes.getElementoCorrente(id_plano);
        if (e != null)
        {
            final JDialog dlg = new JDialog();

            // The panel calls this callback to close its own dialog. Because the dialog is modal,
            // setVisible below blocks until then.
            Callback callbackFechar = new Callback()
            {
                @Override
                public void acao()
                {
                    dlg.dispose();
                }
            };

            dlg.setModal(true);
            dlg.setTitle("Abertura de exercício");
            dlg.setSize(600, 250);
            Dimension dimension = dlg.getToolkit().getScreenSize();
            // Centres the dialog on the screen: for a 1920 by 1080 screen, x = (1920 - 600) / 2 =
            // 660 and y = (1080 - 250) / 2 = 415.
            int x = (int) (dimension.getWidth() - dlg.getSize().getWidth()) / 2;
            int y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) / 2;
            dlg.setLocation(x, y);
            CadastroCorrenteCad pnl = new CadastroCorrenteCad(acesso, id_abertura, e);
            pnl.setCallback(callbackFechar);
            dlg.setContentPane(pnl);

            dlg.setVisible(true);
        }
    }

    /**
     * Returns the body of the WHERE clause for the grid query, without the WHERE keyword and with
     * ORDER BY already appended. It must therefore be the last part of a query whose tables are
     * aliased A for CONTABIL_ABERTURA and P for CONTABIL_PLANO_CONTA. Each piece starts with a
     * newline, which keeps the conditions apart when they are joined.
     */
    protected String getCondicaoSql(int id_exercicio)
    {
        String result = ""
                + "\nA.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND A.ID_EXERCICIO = " + id_exercicio
                + "\nAND A.TIPO_ABERTURA = 'ABE' " //Tipo da abertura
                ;
        // The filter text adds one more condition, chosen by the index of comboFiltro (Conta,
        // Valor, Id). Blank text adds none and lists every opening entry of the exercise.
        if (!txtFiltro.getText().trim().isEmpty())
        {
            switch (comboFiltro.getSelectedIndex())
            {
                case 0:
                    // Substring match on P.ID_PLANO as stored: the text 1120 gives the pattern
                    // %1120%, which Util.quotarStr quotes.
                    result += "\nAND P.ID_PLANO LIKE " + Util.quotarStr("%" + txtFiltro.getText() + "%");
                    break;
                case 1:
                    // The text is read as a Brazilian-format number and compared with the stored
                    // value for exact equality.
                    result += "\nAND A.VALOR = " + Util.parseBrStrToDouble(txtFiltro.getText());
                    break;
                case 2:
                    // only a numeric id goes into the query
                    try
                    {
                        result += "\nAND A.id_abertura = " + Integer.parseInt(txtFiltro.getText().trim());
                    }
                    catch (NumberFormatException e)
                    {
                        // Non-numeric text such as 12a adds a condition that no row meets, so the
                        // grid comes up empty instead of the query failing.
                        result += "\nAND 1 = 0";
                    }
                    break;
            }
        }
        result += "\nORDER BY P.ID_PLANO";

        return result;
    }

    /**
     * Reloads the grid for the exercise chosen in txtExercicio on a new thread, so the screen is
     * not held while the queries run. It clears the model, sets the two totals, and then appends
     * one row per matching entry, firing an insert event for each. Each call starts its own
     * thread.
     */
    private void preencherGrid()
    {
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                // A fresh vector is filled in the same order as rows are added, which keeps the
                // index alignment with the table. A run whose vector has been replaced by a newer
                // run stops adding rows.
                final Vector<String[]> chaves = new Vector<String[]>();
                chaveValor = chaves;
                // Clearing happens before any query, so the grid stays empty while the new rows
                // arrive.
                eddyModel.clearRows();
                String sql;

                String idExercicio;
                // With no exercise selected, id 0 is used in every query below.
                if (txtExercicio.getSelectedIndex() != -1)
                {
                    idExercicio = ((CampoValor) txtExercicio.getSelectedItem()).getId();
                }
                else
                {
                    idExercicio = "0";
                }

                /**
                 * CALCULAR TOTAL DE DÉBITO
                 */
                sql = "SELECT SUM(VALOR) FROM CONTABIL_ABERTURA "
                        + " WHERE ID_EXERCICIO = " + idExercicio
                        + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + " AND ESPECIE = 'D'";
                ArrayList resultado = new ArrayList();
                // A SUM without GROUP BY yields one row even when nothing matches, holding NULL in
                // that case, and its first cell is read as the total.
                acesso.getMatrizPura(sql, resultado);
                if (resultado.size() > 0)
                {
                    txtTotalDebito.setValue(Util.extrairDouble(((Object[]) resultado.get(0))[0]));
                }
                else
                {
                    txtTotalDebito.setValue(0L);
                }

                /**
                 * CALCULAR TOTAL DE CRÉDITO
                 */
                sql = "SELECT SUM(VALOR) FROM CONTABIL_ABERTURA "
                        + " WHERE ID_EXERCICIO = " + idExercicio
                        + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + " AND ESPECIE = 'C'";
                acesso.getMatrizPura(sql, resultado);
                if (resultado.size() > 0)
                {
                    txtTotalCredito.setValue(Util.extrairDouble(((Object[]) resultado.get(0))[0]));
                }
                else
                {
                    txtTotalCredito.setValue(0L);
                }

                // Joins each entry to its plan account to get the account code and name. The
                // filter and the order come from getCondicaoSql, which takes the exercise id as a
                // number.
                sql = "SELECT P.ID_PLANO, A.ID_REGPLANO, A.ESPECIE, A.VALOR, A.ID_ABERTURA, A.TIPO_ABERTURA, \n"
                        + "A.ID_ORGAO, A.ID_EXERCICIO, P.NOME \n"
                        + "FROM CONTABIL_ABERTURA A \n"
                        + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = A.ID_REGPLANO\n"
                        + "WHERE " + getCondicaoSql(new Integer(idExercicio));

                EddyTableModel.Row row;

                String id_plano;
                String val;

                EddyDataSource.Query qry = acesso.newQuery(sql);
                // Cleared before the loop, so only a request made while this run is looping stops
                // it.
                cancelado = false;

                while (qry.next() && !cancelado && chaveValor == chaves)
                {
                    id_plano = qry.getString(1);
                    row = eddyModel.addRow();

                    // A grey background marks entries whose account has a current-account element.
                    // The legend jLabel3 explains the colour, and lblAlterarMouseClicked relies on
                    // it.
                    if (ContasCorrentes.getElementoCorrente(id_plano) != null)
                    {
                        row.setRowBackground(Color.LIGHT_GRAY);
                    }

                    // Column 0 holds the code formatted with PlanoConta.mascara, and column 1
                    // holds the formatted code, a dash and the account name.
                    row.setCellData(0, Util.mascarar(PlanoConta.mascara, id_plano));
                    val = Util.mascarar(PlanoConta.mascara, id_plano) + " - " + qry.getString("NOME");
                    Util.selecionarItemCombo(Util.extrairStr(row.getCell(1).getData()), comboPlano);
                    row.setCellData(1, val);
                    // The stored species letters are shown as words, D as DÉBITO and C as CRÉDITO;
                    // any other value is shown as stored.
                    val = qry.getString("ESPECIE");
                    if (val.equals("D"))
                    {
                        val = "DÉBITO";
                    }
                    else if (val.equals("C"))
                    {
                        val = "CRÉDITO";
                    }
                    row.setCellData(2, val);
                    // The value is kept as Brazilian-formatted text, which salvar parses back with
                    // Util.parseBrStrToDouble.
                    row.setCellData(3, Util.parseSqlToBrFloat(qry.getDouble("VALOR")));
                    row.setCellData(4, qry.getInt("ID_ABERTURA"));

                    // addRow has already appended the row, so its index is the last one.
                    int idx = eddyModel.getRowCount() - 1;
                    eddyModel.fireTableRowsInserted(idx, idx);

                    // The key is added right after its row, so the two collections grow together
                    // and share indexes.
                    chaves.add(new String[]
                            {
                                qry.getString("ID_ABERTURA"), "'ABE'"
                            });
                }
            }
        };
        t.start();
    }

    /**
     * Stores the new mode and sets the buttons. While a row is open, for insertion or for an edit
     * alike, only Salvar and Cancelar are enabled. In navigation those two are disabled and
     * Inserir, Alterar and Excluir are enabled. The eventoF handlers read these enabled states, so
     * the shortcuts follow the same rules.
     */
    private void alterarStatusGrid(StatusGrid statusGrid)
    {
        this.statusGrid = statusGrid;
        switch (statusGrid)
        {
            case INSERCAO:
                btnAlterar.setEnabled(false);
                btnInserir.setEnabled(false);
                btnSalvar.setEnabled(true);
                btnExcluir.setEnabled(false);
                btnCancelar.setEnabled(true);
                break;
            case ALTERACAO:
                btnAlterar.setEnabled(false);
                btnInserir.setEnabled(false);
                btnSalvar.setEnabled(true);
                btnExcluir.setEnabled(false);
                btnCancelar.setEnabled(true);
                break;
            case NAVEGACAO:
                btnAlterar.setEnabled(true);
                btnInserir.setEnabled(true);
                btnSalvar.setEnabled(false);
                btnExcluir.setEnabled(true);
                btnCancelar.setEnabled(false);
                break;
        }
    }

    /**
     * Puts a new table in the scroll pane in place of the one from initComponents, builds the
     * five-column model, and installs one editor for each of the first four columns. Column 4, the
     * id, gets no editor; inserir and alterar make it read-only for each row.
     */
    private void iniciarTabela()
    {
        // Setting navigation first gives the buttons their browsing state and gives statusGrid a
        // non-null value before any listener reads it.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        tblPrincipal = new JTable();
        tblPrincipal.setFont(new Font("Dialog", Font.BOLD, 11));
        scrlPlano.setViewportView(tblPrincipal);

        eddyModel = new EddyTableModel();

        // Mask for typing the account code in column 0, in groups of 3, 2, 2 and 2 digits.
        edtPlano.setMask("###.##.##.##");

        edtPlano.setFont(tblPrincipal.getFont());
        edtValor.setFont(tblPrincipal.getFont());

        comboEspecie.setFont(tblPrincipal.getFont());
        comboPlano.setFont(tblPrincipal.getFont());
        // The open list shows up to thirty of the accounts loaded by preencherPlano.
        comboPlano.setMaximumRowCount(30);

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Conta");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Especie");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Id.");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);


        tblPrincipal.setModel(eddyModel);

        // Preferred widths in pixels, in the order the columns were added. The loop below indexes
        // this array by column, so it needs one entry per model column.
        int[] tamanhoColunas = new int[]
        {
            100, 350, 120, 150, 100
        };

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++)
        {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // Each editor wraps one shared field or combo. Committing an edit leaves the chosen item
        // selected in that component, where salvar reads it.
        tblPrincipal.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtPlano));
        tblPrincipal.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboPlano));
        tblPrincipal.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(comboEspecie));
        tblPrincipal.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtValor));

        instalarListenersEditores();
    }

    /**
     * Keeps the code cell and the description cell of the edited row consistent. Finishing an edit
     * in either column looks up the matching account and writes the other column. Both listeners
     * write to the row at posicaoEdicao, so that must be the row being edited.
     */
    private void instalarListenersEditores()
    {
        final DefaultCellEditor editorPlano = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(0).getCellEditor();
        editorPlano.addCellEditorListener(new CellEditorListener()
        {
            @Override
            public void editingStopped(ChangeEvent e)
            {
                // The typed code is looked up in comboPlano. If an item is selected afterwards,
                // its text (masked code plus name) replaces the description cell.
                String val = editorPlano.getCellEditorValue().toString();

                Util.buscarItemCombo(val, comboPlano);
                val = "";
                if (comboPlano.getSelectedItem() != null)
                {
                    val = comboPlano.getSelectedItem().toString();
                    if (val == null)
                    {
                        val = "";
                    }

                    eddyModel.getRow(posicaoEdicao).getCell(1).setData(val);
                    eddyModel.fireTableCellUpdated(posicaoEdicao, 1);
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e)
            {
            }
        });

        final DefaultCellEditor editorConta = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(1).getCellEditor();
        editorConta.addCellEditorListener(new CellEditorListener()
        {
            @Override
            public void editingStopped(ChangeEvent e)
            {
                // Acts only while a row is open; in navigation the grid is left untouched.
                if (statusGrid != StatusGrid.NAVEGACAO)
                {
                    if (comboPlano.getSelectedItem() == null)
                    {
                        // With no account chosen, the code cell is emptied so that it does not
                        // keep a code that no longer matches.
                        eddyModel.getRow(posicaoEdicao).setCellData(0, null);
                    }
                    else
                    {
                        CampoValor cv = (CampoValor) comboPlano.getSelectedItem();
                        // The combo item's id is ID_REGPLANO, so the plan code is fetched from
                        // CONTABIL_PLANO_CONTA and masked into column 0. The first result row is
                        // read, which assumes the account exists.
                        String sql = "SELECT ID_PLANO FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = " + cv.getId();
                        ArrayList tb = new ArrayList();
                        acesso.getMatrizPura(sql, tb);

                        eddyModel.getRow(posicaoEdicao).setCellData(0, Util.mascarar(PlanoConta.mascara, Util.extrairStr(((Object[]) tb.get(0))[0])));
                        eddyModel.fireTableCellUpdated(posicaoEdicao, 0);
                    }
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e)
            {
            }
        });

        final DefaultCellEditor editorEspecie = (DefaultCellEditor) tblPrincipal.getColumnModel().getColumn(2).getCellEditor();
        editorEspecie.addCellEditorListener(new CellEditorListener()
        {
            @Override
            public void editingStopped(ChangeEvent e)
            {

            }

            @Override
            public void editingCanceled(ChangeEvent e)
            {
            }
        });
    }

    /**
     * Removes this panel from its container, so getParent must not be null, and then lets
     * principal, when present, show its default content.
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
     * Fills txtExercicio with every exercise id in ascending order, each shown and keyed by the
     * same number. A failure is printed and leaves the items added before it.
     */
    private void preencherExercicio()
    {
        String sql = "SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO";
        ArrayList matriz = new ArrayList();
        acesso.getMatrizPura(sql, matriz);

        try
        {
            for (int i = 0; i < matriz.size(); i++)
            {
                Object[] obj = (Object[]) matriz.get(i);
                String mostrar = obj[0].toString();
                String id = obj[0].toString();
                txtExercicio.addItem(new CampoValor(mostrar, id));
            }
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter exercicio. " + e);
        }
    }


    /**
     * Loads the level-6 accounts of the plan into comboPlano, each shown as masked code plus name
     * and keyed by ID_REGPLANO. Exercises before 2013 read the 2012 plan: for Global.exercicio
     * 2010 the query asks for 2012, and for 2015 it asks for 2015.
     */
    private void preencherPlano()
    {
        String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA "
                + "WHERE ID_EXERCICIO = " + (Global.exercicio < 2013 ? 2012 : Global.exercicio) + " and NIVEL = 6 ORDER BY ID_PLANO";
        ArrayList matriz = new ArrayList();
        acesso.getMatrizPura(sql, matriz);

        try
        {
            for (int i = 0; i < matriz.size(); i++)
            {
                Object[] obj = (Object[]) matriz.get(i);
                String mostrar = Util.mascarar(PlanoConta.mascara, obj[0].toString()) + " - " + obj[1].toString();
                String id = obj[2].toString();
                comboPlano.addItem(new CampoValor(mostrar, id));
            }
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter exercicio. " + e);
        }
    }

    /**
     * Each label is keyed by the letter stored in ESPECIE, so getId gives D or C to salvar.
     */
    private void preencherEspecie()
    {
        comboEspecie.addItem(new CampoValor("DÉBITO", "D"));
        comboEspecie.addItem(new CampoValor("CRÉDITO", "C"));
    }

    /**
     * Shows the debit and the credit sums of the organ's opening entries for idExercicio, each
     * increased by valor. Every caller passes 0, so the fields show the stored sums. It runs on
     * the calling thread, unlike the totals set by preencherGrid.
     */
    private void calcularTotal(String idExercicio, double valor)
    {
        double total = 0d;
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_ABERTURA "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ESPECIE = 'D'"
                + " AND ID_EXERCICIO = " + idExercicio;
        ArrayList resultado = new ArrayList();
        acesso.getMatrizPura(sql, resultado);
        total = Util.extrairDouble(((Object[]) resultado.get(0))[0]) + valor;
        txtTotalDebito.setValue(total);

        sql = "SELECT SUM(VALOR) FROM CONTABIL_ABERTURA "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ESPECIE = 'C'"
                + " AND ID_EXERCICIO = " + idExercicio;
        acesso.getMatrizPura(sql, resultado);
        total = Util.extrairDouble(((Object[]) resultado.get(0))[0]) + valor;
        txtTotalCredito.setValue(total);
    }

    /**
     * Abandons the open row. An inserted row was never saved and has no key in chaveValor, so it
     * is simply removed from the model. An edited row gets back the data copied into linhaAntiga
     * and loses its editable state and its edit colour. In both cases the screen returns to
     * navigation.
     */
    private void cancelar()
    {
        // Asking to edit the cell at -1, -1 makes the table stop any active editor before the row
        // is removed or restored.
        tblPrincipal.editCellAt(-1, -1);

        if (statusGrid != StatusGrid.ALTERACAO)
        {
            eddyModel.removeRow(posicaoEdicao);
        }
        else
        {
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
            for (int i = 0; i < linhaAntiga.getCellCount(); i++)
            {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }

            // Every cell is restored before the change events fire, so the table never repaints a
            // mix of old and edited values.
            eddyModel.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }

        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Species go in first and accounts second; both combos must be filled before the grid loads
     * and the editors are used.
     */
    private void preencherCombos()
    {
        preencherEspecie();
        preencherPlano();
    }

    /**
     * Writes the open row to CONTABIL_ABERTURA, inserting with a new key or updating the key held
     * in chaveValor. It then posts month 0 of CONTABIL_RAZAO again for the accounts involved,
     * refreshes the totals, closes the row and returns to navigation. Account and species come
     * from the shared editor combos; the value comes from column 3 of the model.
     */
    private void salvar()
    {
        try
        {
            // Commits a cell still being edited, so the model and the combos hold what was typed.
            // When no editor is active, getCellEditor returns null and the resulting exception is
            // ignored.
            tblPrincipal.getCellEditor().stopCellEditing();
        }
        catch (Exception e)
        {
        }

        // Each check returns with the row still open, so the user can complete it and save again.
        if (comboEspecie.getSelectedIndex() == -1)
        {
            JOptionPane.showMessageDialog(this, "Selecione um Espécie.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (comboPlano.getSelectedIndex() == -1)
        {
            JOptionPane.showMessageDialog(this, "Selecione uma conta.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (edtValor.getText().equals("") || eddyModel.getValueAt(posicaoEdicao, 3) == null)
        {
            JOptionPane.showMessageDialog(this, "Digite o valor.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        String sql = null;

        String id_regplano = ((CampoValor) comboPlano.getSelectedItem()).getId();

        String especie = ((CampoValor) comboEspecie.getSelectedItem()).getId();
        // The entry and its ledger belong to the exercise chosen on the screen, the one its grid shows.
        int id_exercicio = Integer.parseInt(((CampoValor) txtExercicio.getSelectedItem()).getId());
        // The value is parsed from the model's text and written back formatted, so the cell shows
        // the same kind of text that preencherGrid produces.
        double valor = Util.parseBrStrToDouble(eddyModel.getValueAt(posicaoEdicao, 3).toString());
        eddyModel.setValueAt(Util.parseSqlToBrFloat(valor), posicaoEdicao, 3);

        // escrituração;
        // abertura
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        // The posting record carries the ABE event, a first-of-January date in Global.exercicio,
        // the chosen account and the organ. Its id and amount are set in each branch below.
        lancto.tipo_evento = "ABE";
        lancto.evento = "ABE";
        lancto.data = "01/01/" + Global.exercicio;
        lancto.id_regplano = Integer.parseInt(id_regplano);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;

        int id_abertura = -1;

        if (this.statusGrid == StatusGrid.INSERCAO)
        {
            // gerarChave produces the new key over ID_ABERTURA, restricted to rows of type ABE.
            id_abertura = acesso.gerarChave("CONTABIL_ABERTURA", "ID_ABERTURA", "TIPO_ABERTURA = 'ABE'");
            sql = "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR) "
                    + "VALUES " + "(" + id_abertura + ", " + Util.quotarStr("ABE") + ", " + Util.quotarStr(especie) + ", " + id_exercicio
                    + ", " + Util.quotarStr(Global.Orgao.id) + ", " + id_regplano + ", " + valor + ")";
            System.out.println("SQL para inserir conta de abertura: " + sql);

            // Inserting the key at posicaoEdicao keeps chaveValor aligned with a row that inserir
            // placed in the middle of the grid.
            String[] idx = new String[2];
            idx[0] = id_abertura + "";
            idx[1] = "'ABE'";
            chaveValor.add(posicaoEdicao, idx);

            lancto.id_lancto = id_abertura;
            lancto.valor = valor;

            String sql_ = "select ID_PLANO from CONTABIL_PLANO_CONTA where ID_REGPLANO = " + id_regplano;
            EddyDataSource.Query qry = acesso.newQuery(sql_);

            // Column 4 shows the generated id at once, without reloading the grid.
            eddyModel.getRow(posicaoEdicao).setCellData(4, id_abertura);

            // If the account has a current-account element, the new row turns grey, as the rows
            // loaded by preencherGrid do.
            if (qry.next() && ContasCorrentes.getElementoCorrente(qry.getString(1)) != null)
            {
                eddyModel.getRow(posicaoEdicao).setRowBackground(Color.LIGHT_GRAY);
                eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            }
        }
        else if (this.statusGrid == StatusGrid.ALTERACAO)
        {
            // The key of the edited row locates the stored entry.
            String[] idx = chaveValor.get(posicaoEdicao);
            String where = " WHERE TIPO_ABERTURA = " + idx[1]
                    + " AND ID_ABERTURA = " + idx[0];

            sql = "SELECT VALOR FROM CONTABIL_ABERTURA" + where;
            // The stored value is read before the update: changing 200 to 300 gives lancto.valor =
            // 300 - 200 = 100.
            double vl_anterior = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

            lancto.id_lancto = Integer.parseInt(idx[0]);
            lancto.valor = valor;
            lancto.valor -= vl_anterior;

            sql = "UPDATE CONTABIL_ABERTURA SET "
                    + " ID_REGPLANO = " + id_regplano + ", "
                    + "ESPECIE = " + Util.quotarStr(especie) + ","
                    + " VALOR = " + valor + where;
            System.out.println("SQL para alterar conta: " + sql);


            // Removes the month 0 postings of the account the entry had when alterar began. If the
            // edit moved the entry to another account, that old account is rebuilt below without
            // it.
            String sql2 = "delete from CONTABIL_RAZAO where "
                    + "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " and ID_EXERCICIO = " + id_exercicio
                    + " and MES = 0 and "
                    + "ID_REGPLANO = " + id_regplanoanterior;

            if (!acesso.executarSQLDireto(sql2))
            {
                Util.erro("Falha ao remover razão anterior.", acesso.getUltimaMensagem());
            }

        }

        // Runs the INSERT or the UPDATE. On failure the message is shown and the method carries
        // on.
        if (!acesso.executarSQL(sql))
        {
            Util.erro("Falha ao salvar previsão.", acesso.getUltimaMensagem());
        }

        // After an insert or an edit, month 0 of the entry's account (and after an edit of its old
        // account, whose rows were removed above) is posted again from their opening entries.
        if (this.statusGrid == StatusGrid.INSERCAO || this.statusGrid == StatusGrid.ALTERACAO)
        {
            try
            {
                // Month 0 of the entry's current account is cleared, then rebuilt as the debit and
                // credit sums of all its opening entries in the exercise. After an edit that moved
                // an entry from account 10 to account 20, the rows of 10 were deleted above and
                // those of 20 here, and the INSERT sums both through IN (10, 20). After an insert
                // the list is IN (20, 20), which is a single account.
                Funcao.executar(acesso.getEddyConexao(), "DELETE FROM CONTABIL_RAZAO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES = 0 AND ID_REGPLANO = ?",
                        Global.Orgao.id, id_exercicio, lancto.id_regplano);
                Funcao.executar(acesso.getEddyConexao(), "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO)\n"
                        + "SELECT ID_ORGAO, ID_EXERCICIO, 0, ID_REGPLANO, SUM(CASE WHEN ESPECIE = 'D' THEN VALOR ELSE 0 END),"
                        + " SUM(CASE WHEN ESPECIE = 'C' THEN VALOR ELSE 0 END)\n"
                        + "FROM CONTABIL_ABERTURA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_REGPLANO IN (?, ?)\n"
                        + "GROUP BY ID_ORGAO, ID_EXERCICIO, ID_REGPLANO",
                        Global.Orgao.id, id_exercicio, this.statusGrid == StatusGrid.ALTERACAO ? id_regplanoanterior : lancto.id_regplano, lancto.id_regplano);
            }
            catch (SQLException e)
            {
                Util.erro("Falha ao refazer o razão da abertura.", e);
            }
        }

        // The totals are read again from the table for the chosen exercise.
        calcularTotal(((CampoValor) txtExercicio.getSelectedItem()).getId(), 0d);

        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);

        // A newly inserted entry opens its current-account dialog at once; detalheContaCorrente
        // shows nothing when the account has no element.
        if (this.statusGrid == StatusGrid.INSERCAO)
        {

            sql = "select ID_PLANO from CONTABIL_PLANO_CONTA where ID_REGPLANO = " + id_regplano;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            detalheContaCorrente(id_abertura, qry.getString(1));
        }

        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Opens a new editable row at the selected index, or at the end when nothing is selected,
     * unless month 1 of Global.exercicio is closed. The row gets a key only in salvar.
     */
    private void inserir()
    {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, 1))
        {
            Util.mensagemAlerta("Mês encerrado!");
            return;
        }

        // A row that is already open is abandoned first, so two rows are never open together.
        if (statusGrid != StatusGrid.NAVEGACAO)
        {
            cancelar();
        }

        posicaoEdicao = tblPrincipal.getSelectedRow();

        EddyTableModel.Row row;

        if (posicaoEdicao == -1)
        {
            posicaoEdicao = eddyModel.getRowCount();
            row = eddyModel.addRow();
        }
        else
        {
            row = eddyModel.addRow(posicaoEdicao);
        }
        eddyModel.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);

        row.setRowEditable(true);
        // The id cell stays read-only; its value comes from gerarChave in salvar.
        row.getCell(4).setEditable(false);
        row.setRowForeground(CorTabela.CorInsercao);
        // Clearing both combos makes salvar reject the row until an account and a species are
        // chosen.
        comboEspecie.setSelectedIndex(-1);
        comboPlano.setSelectedIndex(-1);
        tblPrincipal.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        tblPrincipal.setEditingRow(posicaoEdicao);

        alterarStatusGrid(StatusGrid.INSERCAO);
        comboEspecie.requestFocus();
        tblPrincipal.requestFocus();

    }

    /**
     * Opens the selected row for editing. It copies the cells into linhaAntiga for cancelar, reads
     * the stored species and account so that the editor combos start on them, and keeps that
     * account in id_regplanoanterior for salvar.
     */
    private void alterar()
    {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, 1))
        {
            Util.mensagemAlerta("Mês encerrado!");
            return;
        }
        if (tblPrincipal.getSelectedRow() != -1)
        {
            posicaoEdicao = tblPrincipal.getSelectedRow();
            EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);

            linhaAntiga = new EddyTableModel.Row(row.getCellCount());
            for (int i = 0; i < row.getCellCount(); i++)
            {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }

            // The row's key from chaveValor finds the stored entry. The first result row is read,
            // which assumes the entry still exists.
            String[] idx = chaveValor.get(posicaoEdicao);
            String sql = "select ESPECIE, ID_REGPLANO from CONTABIL_ABERTURA where ID_ABERTURA = " + idx[0] + " and TIPO_ABERTURA = " + idx[1];
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();

            Util.selecionarItemCombo(qry.getString(1), comboEspecie);
            Util.selecionarItemCombo(qry.getString(2), comboPlano);
            id_regplanoanterior = qry.getInt(2);

            // The value editor starts with the cell's formatted text.
            edtValor.setText(eddyModel.getValueAt(posicaoEdicao, 3).toString());
            row.setRowEditable(true);
            row.getCell(4).setEditable(false);
            row.setRowForeground(CorTabela.CorAlteracao);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            tblPrincipal.setEditingRow(posicaoEdicao);

            alterarStatusGrid(StatusGrid.ALTERACAO);
            tblPrincipal.requestFocus();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Deletes the selected entry after confirmation. It then takes the entry's amount back out of
     * month 0 of its account in CONTABIL_RAZAO and drops the grid row and its key.
     */
    private void remover()
    {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, 1))
        {
            Util.mensagemAlerta("Mês encerrado!");
            return;
        }
        if (tblPrincipal.getSelectedRow() == -1)
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String[] opcoes =
        {
            "Sim", "Não"
        };
        int op = JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
        if (op == JOptionPane.YES_OPTION)
        {
            // posicaoEdicao is set to the selected row here, so the later removals from chaveValor
            // and from the model use the same index.
            String[] idx = chaveValor.get(posicaoEdicao = tblPrincipal.getSelectedRow());
            // Value, account and species are read before the DELETE because the reversing posting
            // needs them afterwards.
            String sql = "SELECT VALOR, ID_REGPLANO, ESPECIE FROM CONTABIL_ABERTURA WHERE ID_ABERTURA = " + idx[0]
                    + " AND TIPO_ABERTURA = " + idx[1];
            ArrayList resultado = new ArrayList();
            acesso.getMatrizPura(sql, resultado);
            Object[] valores = (Object[]) resultado.get(0);
            double vl = Util.extrairDouble(valores[0]);
            int idPlano = Util.extrairInteiro(valores[1]);
            // The first letter of ESPECIE, D or C, decides the side of the reversal.
            char especie = Util.extrairStr(valores[2]).charAt(0);

            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.tipo_evento = "ABE";
            lancto.evento = "ABE";
            lancto.data = "01/01/" + Global.exercicio;
            lancto.id_lancto = Integer.parseInt(idx[0]);
            lancto.id_regplano = idPlano;
            lancto.valor = vl;

            sql = "DELETE FROM CONTABIL_ABERTURA WHERE ID_ABERTURA = " + idx[0] + " AND TIPO_ABERTURA = " + idx[1];
            System.out.println("SQL para remover Conta: " + sql);

            // The key leaves chaveValor only when the delete succeeds. On failure the method stops
            // and the grid is left unchanged.
            if (acesso.executarSQL(sql))
            {
                chaveValor.remove(posicaoEdicao);
            }
            else
            {
                Util.erro("Falha ao remover conta.", acesso.getUltimaMensagem());
                return;
            }

            // The reversing entry takes the removed amount back out of month 0 of its account.
            try
            {
                // Month 0 is called with the entry's side and a negated amount: removing a credit
                // of 500 passes true and -500, and removing a debit of 500 passes false and -500.
                Contabilizacao.processarRazao(acesso.getEddyConexao(), Global.Orgao.id, 0, Integer.parseInt(((CampoValor) txtExercicio.getSelectedItem()).getId()), lancto.id_regplano, especie == 'C', -lancto.valor);
            }
            catch (SQLException e)
            {
                Util.erro("Falha ao refazer o razão da abertura.", e);
            }

            // Stops any active edit before the row goes, then removes the row from the model and
            // refreshes the totals.
            tblPrincipal.editCellAt(-1, -1);
            eddyModel.removeRow(posicaoEdicao);
            eddyModel.fireTableRowsDeleted(posicaoEdicao, posicaoEdicao);
            calcularTotal(((CampoValor) txtExercicio.getSelectedItem()).getId(), 0d);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents()
    {

        // Builds and lays out the form: the centre panel with the exercise selector, the filter
        // controls, the grid and the totals, and the bottom bar of action buttons. iniciarTabela
        // later replaces the table created here.
        pnlCentro = new JPanel();
        txtExercicio = new JComboBox();
        scrlPlano = new JScrollPane();
        tblPrincipal = new JTable();
        jLabel6 = new JLabel();
        txtTotalDebito = new EddyNumericField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        txtTotalCredito = new EddyNumericField();
        lblAlterar = new EddyLinkLabel();
        jLabel3 = new JLabel();
        jLabel7 = new JLabel();
        comboFiltro = new JComboBox();
        txtFiltro = new JTextField();
        btFiltrar = new JButton();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnFechar = new JButton();
        btnCancelar = new JButton();
        btnSalvar = new JButton();
        btnExcluir = new JButton();
        btnAlterar = new JButton();
        btnInserir = new JButton();
        labAjuda1 = new EddyLinkLabel();

        setLayout(new BorderLayout());

        pnlCentro.setBackground(new Color(255, 255, 255));

        txtExercicio.setFont(new Font("Dialog", 1, 11));
        txtExercicio.setForeground(new Color(0, 0, 255));
        txtExercicio.setName("ID_PORTARIA"); // NOI18N
        // Changing the exercise reloads the grid and the totals through
        // txtExercicioActionPerformed.
        txtExercicio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                txtExercicioActionPerformed(evt);
            }
        });

        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrlPlano.setViewportView(tblPrincipal);

        jLabel6.setFont(new Font("Dialog", 1, 11));
        jLabel6.setForeground(new Color(0, 0, 255));
        jLabel6.setText("Selecione o exercício:");

        // The totals are for display only: they cannot be edited and are not reached by Tab.
        txtTotalDebito.setEditable(false);
        txtTotalDebito.setForeground(new Color(0, 0, 255));
        txtTotalDebito.setFocusable(false);
        txtTotalDebito.setFont(new Font("Dialog", 1, 11));
        txtTotalDebito.setName("");

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Débito:");

        jLabel2.setFont(new Font("Dialog", 1, 11));
        jLabel2.setText("Crédito:");

        txtTotalCredito.setEditable(false);
        txtTotalCredito.setForeground(new Color(0, 0, 255));
        txtTotalCredito.setFocusable(false);
        txtTotalCredito.setFont(new Font("Dialog", 1, 11));
        txtTotalCredito.setName("");

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterar.setText("Alterar conta corrente");
        lblAlterar.setToolTipText("Alterar");
        lblAlterar.setFont(new Font("Dialog", 1, 11));
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        // Clicking the link opens the current-account dialog for the selected row.
        lblAlterar.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                lblAlterarMouseClicked(evt);
            }
        });

        // Legend for the grey rows marked by preencherGrid and salvar.
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/img/leg_8.png"))); // NOI18N
        jLabel3.setText("Aberturas com conta corrente");

        jLabel7.setFont(new Font("Dialog", 0, 11));
        jLabel7.setText("Filtrar por:");

        comboFiltro.setFont(new Font("Dialog", 0, 11));
        // Item order matters: getCondicaoSql chooses the condition by index, 0 for Conta, 1 for
        // Valor and 2 for Id.
        comboFiltro.setModel(new DefaultComboBoxModel(new String[]
        {
            "Conta", "Valor", "Id"
        }));
        comboFiltro.setName("ID_PORTARIA"); // NOI18N

        txtFiltro.setFont(new Font("Dialog", 0, 11));

        btFiltrar.setFont(new Font("Dialog", 0, 11));
        btFiltrar.setText("Filtrar");
        // Applying the filter reloads the grid through btFiltrarActionPerformed.
        btFiltrar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btFiltrarActionPerformed(evt);
            }
        });

        // The grid takes all spare width and height, the totals sit right-aligned below it, and
        // the exercise and filter controls share the top row.
        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
                pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, scrlPlano, GroupLayout.DEFAULT_SIZE, 958, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 618, Short.MAX_VALUE)
                .add(jLabel2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtTotalCredito, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                .add(GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtTotalDebito, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                .add(pnlCentroLayout.createSequentialGroup()
                .add(jLabel6)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtExercicio, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jLabel7)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(comboFiltro, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFiltro, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(btFiltrar)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel3)))
                .addContainerGap())
                );
        pnlCentroLayout.setVerticalGroup(
                pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel6)
                .add(txtExercicio, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .add(jLabel7)
                .add(comboFiltro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(txtFiltro, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .add(btFiltrar, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .add(jLabel3))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(scrlPlano, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtTotalDebito, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel1))
                .add(3, 3, 3)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtTotalCredito, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel2)
                .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
                );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 153, 153));

        btnFechar.setBackground(new Color(204, 204, 204));
        btnFechar.setFont(new Font("Dialog", 0, 11));
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new Dimension(90, 25));
        btnFechar.setMinimumSize(new Dimension(90, 25));
        btnFechar.setPreferredSize(new Dimension(110, 25));
        // Each button delegates to a handler further down. Every handler except Fechar also
        // requires Global.administrador.
        btnFechar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('m');
        btnCancelar.setText("F8 - Cancelar");
        // Cancelar and Salvar start disabled; alterarStatusGrid enables them when a row is opened.
        btnCancelar.setEnabled(false);
        btnCancelar.setMaximumSize(new Dimension(90, 25));
        btnCancelar.setMinimumSize(new Dimension(90, 25));
        btnCancelar.setPreferredSize(new Dimension(110, 25));
        btnCancelar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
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
        btnSalvar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnSalvarActionPerformed(evt);
            }
        });

        btnExcluir.setBackground(new Color(204, 204, 204));
        btnExcluir.setFont(new Font("Dialog", 0, 11));
        btnExcluir.setMnemonic('E');
        btnExcluir.setText("F5 - Excluir");
        btnExcluir.setMaximumSize(new Dimension(90, 25));
        btnExcluir.setMinimumSize(new Dimension(90, 25));
        btnExcluir.setPreferredSize(new Dimension(110, 25));
        btnExcluir.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnExcluirActionPerformed(evt);
            }
        });

        btnAlterar.setBackground(new Color(204, 204, 204));
        btnAlterar.setFont(new Font("Dialog", 0, 11));
        btnAlterar.setMnemonic('A');
        btnAlterar.setText("F4 - Alterar");
        btnAlterar.setMaximumSize(new Dimension(90, 25));
        btnAlterar.setMinimumSize(new Dimension(90, 25));
        btnAlterar.setPreferredSize(new Dimension(110, 25));
        btnAlterar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnAlterarActionPerformed(evt);
            }
        });

        btnInserir.setBackground(new Color(204, 204, 204));
        btnInserir.setFont(new Font("Dialog", 0, 11));
        btnInserir.setMnemonic('I');
        btnInserir.setText("F3 - Inserir");
        btnInserir.setMaximumSize(new Dimension(90, 25));
        btnInserir.setMinimumSize(new Dimension(90, 25));
        btnInserir.setPreferredSize(new Dimension(110, 25));
        btnInserir.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnInserirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                labAjuda1MouseClicked(evt);
            }
        });

        // Bottom bar: the action buttons from the left, a stretching gap, then Fechar and the help
        // link at the right.
        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator5)
                .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 216, Short.MAX_VALUE)
                .add(btnFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                );
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(btnInserir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(btnAlterar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(btnExcluir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(btnSalvar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>                        

    /**
     * Opens the current-account dialog for the selected row when the grey marker shows that its
     * account has an element. The code cell is unmasked back to ID_PLANO, and the entry id is
     * taken from chaveValor at the same index.
     */
    private void lblAlterarMouseClicked(MouseEvent evt)
    {//GEN-FIRST:event_lblAlterarMouseClicked
        int idx = tblPrincipal.getSelectedRow();
        if (idx != -1)
        {
            EddyTableModel.Row r = eddyModel.getRow(idx);
            // Any background other than the grey marker means the account has no current-account
            // element.
            if (r.getCell(0).getBackground() != Color.LIGHT_GRAY)
            {
                Util.mensagemAlerta("A abertura selecionada não possui conta corrente!");
            }
            else
            {
                String id_plano = Util.desmascarar(PlanoConta.mascara, Util.extrairStr(r.getCell(0).getData()));
                int id_abertura = Integer.parseInt(chaveValor.get(idx)[0]);
                detalheContaCorrente(id_abertura, id_plano);
            }
        }
        else
        {
            Util.mensagemAlerta("Selecione um item!");
        }
    }//GEN-LAST:event_lblAlterarMouseClicked

    private void txtExercicioActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_txtExercicioActionPerformed
        // Filling the combo selects its first item before iniciarTabela has made the grid's
        // model; the grid is loaded when the constructor selects the exercise.
        if (txtExercicio.getSelectedItem() != null && eddyModel != null)
        {
            preencherGrid();
            calcularTotal(((CampoValor) txtExercicio.getSelectedItem()).getId(), 0d);
        }
    }//GEN-LAST:event_txtExercicioActionPerformed

    /**
     * The button handlers check only Global.administrador. The button's own enabled state, set by
     * alterarStatusGrid, keeps Swing from firing them in the wrong mode.
     */
    private void btnInserirActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnInserirActionPerformed
        if (Global.administrador)
        {
            inserir();
        }
    }//GEN-LAST:event_btnInserirActionPerformed

    private void btnAlterarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnAlterarActionPerformed
        if (Global.administrador)
        {
            alterar();
        }
    }//GEN-LAST:event_btnAlterarActionPerformed

    private void btnExcluirActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnExcluirActionPerformed
        if (Global.administrador)
        {
            remover();
        }
    }//GEN-LAST:event_btnExcluirActionPerformed

    private void btnSalvarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnSalvarActionPerformed
        if (Global.administrador)
        {
            salvar();
        }
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnCancelarActionPerformed
        if (Global.administrador)
        {
            cancelar();
        }
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnFecharActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnFecharActionPerformed
        fechar();
    }//GEN-LAST:event_btnFecharActionPerformed

    private void labAjuda1MouseClicked(MouseEvent evt)
    {//GEN-FIRST:event_labAjuda1MouseClicked
        // Opens the help page for this screen through Util.abrirURL.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Abertura de Exercício");
    }//GEN-LAST:event_labAjuda1MouseClicked

    /**
     * Reloads the grid with the filter applied. A load that is still running stops adding rows,
     * either through cancelado or because its key vector has been replaced.
     */
    private void btFiltrarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btFiltrarActionPerformed
        if (txtExercicio.getSelectedItem() != null)
        {
            cancelado = true;
            preencherGrid();
            calcularTotal(((CampoValor) txtExercicio.getSelectedItem()).getId(), 0d);
        }
    }//GEN-LAST:event_btFiltrarActionPerformed
}
