/*
 * Abstract Swing panel for maintaining per-period values of prior-year REO statements for
 * Global.Orgao. Subclasses supply three things: the grid SELECT (sqlGrade), the update of one row
 * (gravar) and the seeding of an exercise's rows (inserirLinhas). The panel handles the rest: the
 * exercise combo, loading the grid, editing one row at a time through Alterar, Salvar and
 * Cancelar, and Incluir, which after confirmation deletes the exercise's rows and seeds them
 * again. State shared across calls: alterar sets posicaoEdicao and linhaAntiga, which salvar and
 * cancelar then read. preencherGrid fills chaveValor with one key entry per grid row, in row
 * order, and salvar picks the entry at posicaoEdicao.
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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Tela dos valores de um demonstrativo do REO de exercícios anteriores (EvolucaoDespesa,
 * ResultadoNominal): por exercício e para o Global.Orgao, uma grade com a descrição e uma coluna por
 * período, que o administrador altera linha a linha; "Incluir" refaz as linhas do exercício.
 */
abstract class ModeloReoAnterior extends HotkeyPanel {

    private FrmPrincipal principal;
    protected Acesso acesso;
    /**
     * tabela is concatenated into the COUNT and DELETE of incluir; the three messages are shown by
     * incluir and salvar.
     */
    private final String tabela, mensagemExistentes, erroSalvar, erroIncluir;
    /**
     * Number of value columns; they occupy model columns 1 to valores, after the description in
     * column 0.
     */
    private final int valores;
    /**
     * Single key column name given to ModeloAbstratoBusca.preencherGrid. salvar reads each
     * chaveValor entry as a String[] whose first element is that key's value.
     */
    private String[] chave;
    private Vector chaveValor = new Vector();
    private EddyTableModel eddyModel;
    private JTable tblPrincipal;
    /**
     * Copy of the row's cell data taken by alterar, restored by cancelar.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * Index of the row under edit; stays -1 until alterar first runs.
     */
    private int posicaoEdicao = -1;
    /**
     * Stays false while preencherExercicio fills the combo, so the combo's listener does not
     * reload the grid on each added item. The constructor then loads the grid once itself.
     */
    private boolean mudando_valor = false;

    /**
     * Protected so subclass gravar can read the selected exercise.
     */
    protected JComboBox comboExercicio = new JComboBox();
    private JScrollPane scrlPlano = new JScrollPane();
    private JButton btnAlterar = new JButton("F4 - Alterar");
    private JButton btnSalvar = new JButton("F7 - Salvar");
    private JButton btnCancelar = new JButton("F8 - Cancelar");
    private JButton btnIncluir;
    private JButton btnFechar = new JButton("F12 - Fechar");

    /**
     * @param tabela tabela das linhas, por ID_EXERCICIO e ID_ORGAO; colunaChave identifica a linha
     * @param titulosValores títulos das colunas de valores, na ordem das colunas que sqlGrade lê
     */
    ModeloReoAnterior(FrmPrincipal principal, Acesso a, String titulo, String tabela, String colunaChave,
            String textoIncluir, int larguraBotao, String colunaDescricao, int larguraDescricao, String[] titulosValores,
            int larguraValor, String mensagemExistentes, String erroSalvar, String erroIncluir) {
        acesso = a;
        this.principal = principal;
        this.tabela = tabela;
        this.chave = new String[]{colunaChave};
        this.valores = titulosValores.length;
        this.mensagemExistentes = mensagemExistentes;
        this.erroSalvar = erroSalvar;
        this.erroIncluir = erroIncluir;
        // Must exist before initComponents, which styles and adds all five buttons in a loop.
        btnIncluir = new JButton(textoIncluir);
        initComponents(titulo, larguraBotao);
        // The table and model have to be built before preencherGrid uses them.
        iniciarTabela(colunaDescricao, larguraDescricao, titulosValores, larguraValor);
        preencherExercicio();
        mudando_valor = true;
        preencherGrid();
        // Non-administrators keep only Incluir and Fechar visible.
        if (!Global.administrador) {
            btnAlterar.setVisible(false);
            btnCancelar.setVisible(false);
            btnSalvar.setVisible(false);
        }
    }

    /** SELECT da grade: a descrição, os valores e por último a colunaChave, para o exercício dado (ou NULL). */
    protected abstract String sqlGrade(String id_exercicio);

    /** Grava os valores da linha de chave dada; falso quando não grava e a linha segue em edição. */
    protected abstract boolean gravar(double[] valores, String chave) throws Exception;

    /** Insere as linhas novas do exercício, com valores zerados. */
    protected abstract void inserirLinhas(int id_exercicio) throws Exception;

    /**
     * Also needs the button enabled, so F4 does nothing while a row is in edit.
     */
    @Override
    protected void eventoF4() {
        if (Global.administrador && btnAlterar.isEnabled()) {
            alterar();
        }
    }

    @Override
    protected void eventoF7() {
        if (Global.administrador && btnSalvar.isEnabled()) {
            salvar();
        }
    }

    /**
     * Cancelar is enabled only during an edit, so F8 acts only then.
     */
    @Override
    protected void eventoF8() {
        if (btnCancelar.isEnabled()) {
            cancelar();
        }
    }

    @Override
    protected void eventoF12() {
        fechar();
    }

    /**
     * Rebuilds the grid for the selected exercise and leaves edit mode.
     */
    private void preencherGrid() {
        // editCellAt first stops any running cell editor, then returns false for the invalid cell,
        // so no edit is left on rows about to be cleared.
        tblPrincipal.editCellAt(-1, -1);
        alterarStatus(false);
        eddyModel.clearRows();
        // With no exercise selected, "NULL" goes into the SQL; ID_EXERCICIO = NULL matches no row,
        // so the grid comes out empty.
        String id_exercicio = comboExercicio.getSelectedIndex() != -1
                ? ((CampoValor) comboExercicio.getSelectedItem()).getId() : "NULL";
        // A fresh vector keeps keys aligned with the newly loaded rows.
        chaveValor = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sqlGrade(id_exercicio), chave, chaveValor);
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            for (int v = 1; v <= valores; v++) {
                // Value cells come in as SQL-format data and are reformatted with
                // Util.parseSqlToBrFloat for display; salvar parses them back with
                // Util.parseBrStrToDouble.
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, v).getData()), i, v);
            }
        }
        eddyModel.fireTableDataChanged();
    }

    /**
     * Alterar is enabled only outside an edit; Salvar and Cancelar only inside one.
     */
    private void alterarStatus(boolean edicao) {
        btnAlterar.setEnabled(!edicao);
        btnSalvar.setEnabled(edicao);
        btnCancelar.setEnabled(edicao);
    }

    private void iniciarTabela(String colunaDescricao, int larguraDescricao, String[] titulosValores, int larguraValor) {
        alterarStatus(false);
        tblPrincipal = new JTable();
        tblPrincipal.setFont(new Font("Dialog", 1, 11));
        // Widths are not auto-resized, so the scroll pane scrolls horizontally when the period
        // columns are wide.
        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrlPlano.setViewportView(tblPrincipal);
        eddyModel = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn(colunaDescricao);
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        for (String titulo : titulosValores) {
            c = new EddyTableModel.Column();
            c.setColumn(titulo);
            c.setAlign(SwingConstants.RIGHT);
            c.setDataType(Types.NUMERIC);
            eddyModel.addColumn(c);
        }
        tblPrincipal.setModel(eddyModel);
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(i == 0 ? larguraDescricao : larguraValor);
            // Only value columns get the numeric editor; column 0 holds the description.
            if (i > 0) {
                tblPrincipal.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new EddyNumericField()));
            }
        }
    }

    private void fechar() {
        // Removes this panel from its container; the main frame's default body is restored only
        // when a principal was given.
        getParent().remove(this);
        if (principal != null) {
            principal.exibirCorpoPadrao();
        }
    }

    private void preencherExercicio() {
        // Newest exercise first, so the first item added becomes the initial selection.
        Vector matriz = acesso.getMatrizPura("SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO DESC");
        for (int i = 0; i < matriz.size(); i++) {
            String id = ((Object[]) matriz.get(i))[0].toString();
            comboExercicio.addItem(new CampoValor(id, id));
        }
    }

    private void alterar() {
        if (tblPrincipal.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Remembers the row index for salvar and cancelar, then snapshots its data cell by cell.
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao = tblPrincipal.getSelectedRow());
        linhaAntiga = new EddyTableModel.Row(row.getCellCount());
        for (int i = 0; i < row.getCellCount(); i++) {
            linhaAntiga.setCellData(i, row.getCell(i).getData());
        }
        row.setRowEditable(true);
        // The description stays read-only; only the period values can be typed.
        row.getCell(0).setEditable(false);
        row.setRowForeground(CorTabela.CorAlteracao);
        tblPrincipal.setEditingRow(posicaoEdicao);
        alterarStatus(true);
        tblPrincipal.requestFocus();
    }

    private void cancelar() {
        tblPrincipal.editCellAt(-1, -1);
        // Relies on alterar having set posicaoEdicao and linhaAntiga, which holds because Cancelar
        // is enabled only after alterar.
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            row.setCellData(i, linhaAntiga.getCell(i).getData());
        }
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableDataChanged();
        alterarStatus(false);
    }

    /** Grava os valores da linha em edição. */
    private void salvar() {
        // Commits a value still being typed, so the model holds it before the row is read.
        if (tblPrincipal.getCellEditor() != null) {
            tblPrincipal.getCellEditor().stopCellEditing();
        }
        double[] linha = new double[valores];
        for (int v = 1; v <= valores; v++) {
            linha[v - 1] = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, v)));
        }
        try {
            // The key is found by row index in chaveValor. When gravar returns false the row stays
            // in edit.
            if (!gravar(linha, ((String[]) chaveValor.get(posicaoEdicao))[0])) {
                return;
            }
        } catch (Exception e) {
            // On failure the error is shown and the row stays in edit with the typed values.
            Util.erro(erroSalvar, e);
            return;
        }
        // Writes back the saved numbers in display format, so the grid shows exactly what was
        // stored.
        for (int v = 1; v <= valores; v++) {
            eddyModel.setValueAt(Util.parseSqlToBrFloat(linha[v - 1]), posicaoEdicao, v);
        }
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatus(false);
    }

    /** Refaz as linhas do exercício e órgão, perguntando antes de apagar as que já existem. */
    private void incluir() {
        // Without a selected exercise nothing happens, and the grid is not reloaded.
        if (comboExercicio.getSelectedIndex() == -1) {
            return;
        }
        int id_exercicio = Integer.parseInt(((CampoValor) comboExercicio.getSelectedItem()).getId());
        PreparedStatement ps = null;
        try {
            ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT COUNT(*) FROM " + tabela + " WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?");
            ps.setInt(1, id_exercicio);
            ps.setString(2, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            // COUNT(*) always yields one row, so next() is not checked.
            rs.next();
            int existentes = rs.getInt(1);
            // Closed before ps is reused, so finally only has to close the last statement; a
            // second close on a closed JDBC statement has no effect.
            ps.close();
            if (existentes > 0) {
                String[] opcoes = {"Sim", "Não"};
                int resp = JOptionPane.showOptionDialog(this, mensagemExistentes,
                        "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
                // Choosing "Não" or closing the dialog returns before any delete; finally still
                // runs, but the grid is not reloaded.
                if (resp != JOptionPane.YES_OPTION) {
                    return;
                }
                ps = acesso.getEddyConexao().prepareStatement(
                        "DELETE FROM " + tabela + " WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?");
                ps.setInt(1, id_exercicio);
                ps.setString(2, Global.Orgao.id);
                ps.executeUpdate();
                ps.close();
            }
            // Seeds zeroed rows for the exercise, whether or not old ones were deleted.
            inserirLinhas(id_exercicio);
        } catch (Exception e) {
            Util.erro(erroIncluir, e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex) {
                }
            }
        }
        // Reloads the grid after seeding, and also after an error was reported.
        preencherGrid();
    }

    private void initComponents(String titulo, int larguraBotao) {
        setLayout(new BorderLayout());
        JPanel pnlTopo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTopo.setBackground(Color.WHITE);
        JLabel lblTitulo = new JLabel(titulo);
        lblTitulo.setFont(new Font("Dialog", 1, 11));
        lblTitulo.setForeground(new Color(0, 102, 51));
        pnlTopo.add(lblTitulo);
        JLabel lblExercicio = new JLabel("Exercício:");
        lblExercicio.setFont(new Font("Dialog", 0, 11));
        pnlTopo.add(lblExercicio);
        comboExercicio.setFont(new Font("Dialog", 1, 11));
        comboExercicio.setForeground(new Color(255, 0, 0));
        comboExercicio.setPreferredSize(new Dimension(92, 22));
        comboExercicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Reloads the grid on each selection change once the constructor has set
                // mudando_valor.
                if (mudando_valor && comboExercicio.getSelectedItem() != null) {
                    preencherGrid();
                }
            }
        });
        pnlTopo.add(comboExercicio);
        add(pnlTopo, BorderLayout.NORTH);
        add(scrlPlano, BorderLayout.CENTER);

        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBaixo.setBackground(Color.WHITE);
        // All five buttons share one look, with the width given by the subclass.
        for (JButton b : new JButton[]{btnAlterar, btnSalvar, btnCancelar, btnIncluir, btnFechar}) {
            b.setBackground(new Color(204, 204, 204));
            b.setFont(new Font("Dialog", 0, 11));
            b.setPreferredSize(new Dimension(larguraBotao, 25));
            pnlBaixo.add(b);
        }
        btnAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Global.administrador) {
                    alterar();
                }
            }
        });
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Global.administrador) {
                    salvar();
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Global.administrador) {
                    cancelar();
                }
            }
        });
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                incluir();
            }
        });
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fechar();
            }
        });
        add(pnlBaixo, BorderLayout.SOUTH);
    }
}
