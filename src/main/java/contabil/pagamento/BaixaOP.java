/*
 * Drives the screen that settles ("baixa") a payment order. The user types an order number, and
 * buscarOP loads the order's account, resource and date, fills the item grid and shows the account
 * balance. The "Baixar OP" button then runs efetuarBaixa, which checks the date, the settled flag,
 * the cash day and the balance up to that date. It re-reads the order items from the database and,
 * for each item whose empenho is not yet paid, inserts a CONTABIL_PAGAMENTO row, posts it through
 * Contabilizacao and updates any advance record, and finally flags the order as settled. The ids
 * id_ordem and id_conta are the state shared between loading and settling, so buscarOP or
 * setIdOrdem must run before efetuarBaixa. With the barcode box ticked, barra chains a dialog, a
 * load and a settlement in a loop.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Parceiro;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTitledPanel;

/**
 * Panel shown inside the main frame; it handles one payment order at a time, held in the id fields
 * below, and talks to the database only through acesso.
 */
@SuppressWarnings("unchecked")
public class BaixaOP extends HotkeyPanel {

    /**
     * Database access used for every query, insert, update and accounting posting on this screen.
     */
    private Acesso acesso;
    /**
     * Host frame asked to show its default body on close; may be null, which fechar checks.
     */
    private FrmPrincipal principal;
    private boolean _novoRegistro;
    private boolean mudando_valor = false;
    private boolean iniciando = true;
    /**
     * Order being settled; zero until buscarOP or setIdOrdem sets it, and read by calcularTotal,
     * preencherGridItem, efetuarBaixa and barra's callback.
     */
    private int id_ordem;
    /**
     * Bank account of the loaded order, used for the balance checks, the payment rows, the advance
     * update and the resource check on focus loss.
     */
    private int id_conta;
    private String id_recurso;
    private boolean somenteLeitura = false;
    /**
     * Handed unchanged to the barcode dialog created in barra.
     */
    private Callback callback;

    /**
     * Cria o formulário de baixa de ordens de pagamento
     */
    public BaixaOP(FrmPrincipal principal, Acesso acesso) {
        // initComponents must run before iniciarTabela, because iniciarTabela places the grid
        // inside scrlItem, which initComponents creates.
        this.acesso = acesso;
        this.principal = principal;
        initComponents();
        iniciarTabela();
    }

    /**
     * Resets the form for a new order: clears the fields in pnlCorpo, the total and the grid, and
     * enables saving; id_ordem and id_conta are not reset here and keep their values until the
     * next successful buscarOP.
     */
    private void novoRegistro() {
        btnSalvar.setEnabled(true);
        Util.limparCampos(pnlCorpo);
        txtData.setEditable(true);
        txtData.setFocusable(true);
        // txtNumero starts non-focusable, so it must be made focusable before requestFocus or the
        // focus request has no effect.
        txtNumero.setFocusable(true);
        txtNumero.requestFocus();
        txtTotal.setText("");
        eddyModel.clearRows();
    }

    /**
     * Verifica se o mês está encerrado
     *
     * @return
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            Util.mensagemAlerta("Mês encerrado!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Valida a data do evento
     *
     * @return
     */
    private boolean isDataValida() {
        Date data;
        try {
            // Any parsing exception counts as an invalid date, including a blank or partly filled
            // mask.
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (mesEncerrado()) {
            return false;
        }

        // The month check comes after mesEncerrado, so a closed month is reported even when the
        // typed month would also be wrong.
        if (Util.getMes(data) != Global.Competencia.mes) {
            JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.getAno(data) != Global.Competencia.ano) {
            JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Obtém o saldo da conta
     *
     * @param id_conta
     * @return
     */
    private double getSaldoConta(int id_conta) {
        // obtendo os depositos
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE "
                + "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND "
                + "ID_EXERCICIO = " + Global.exercicio + " AND ESPECIE = 'D' AND ID_CONTA = " + id_conta;
        // A SUM query always returns exactly one row, so reading row 0 column 0 is always
        // possible.
        double vl_deposito = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

        // obtendo as retiradas
        sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE "
                + "ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND "
                + "ID_EXERCICIO = " + Global.exercicio + " AND ESPECIE = 'R' AND ID_CONTA = " + id_conta;
        double vl_retirada = Util.extrairDouble(acesso.getMatrizPura(sql).get(0)[0]);

        // efetuarBaixa does not use this value; it checks getContaDisponivel, which stops at the
        // typed date.
        return vl_deposito - vl_retirada;
    }

    /**
     * Fecha o formulário principal
     */
    public void fechar() {
        getParent().remove(this);
        if (principal != null) {
            principal.exibirCorpoPadrao();
        }
    }

    /**
     * Calcula o total do grid
     */
    public void calcularTotal() {
        String sql = "SELECT SUM(I.VALOR)"
                + "FROM CONTABIL_ORDEM_ITEM I INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO "
                + "WHERE I.ID_ORDEM = " + id_ordem + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND I.ID_EXERCICIO = " + Global.exercicio;
        Vector v = acesso.getMatrizPura(sql);
        // SUM returns one row, which is null when the order has no items, and that value is handed
        // to Util.extrairDouble.
        txtTotal.setValue(Util.extrairDouble(((Object[]) v.get(0))[0]));
    }
    //<editor-fold defaultstate="collapsed" desc="ITENS">
    // ITENS
    private String grid_sql = "SELECT E.TIPO_DESPESA, E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, F.NOME,\n"
            + "IO.VL_RETENCAO, IO.VALOR, IO.ID_REGEMPENHO, IO.ID_EXERCICIO, IO.ID_ORGAO, IO.ID_ORDEM, IO.ID_RECURSO\n"
            + "FROM CONTABIL_ORDEM_ITEM IO\n"
            + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = IO.ID_REGEMPENHO\n"
            + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
            + "WHERE IO.ID_EXERCICIO = " + Global.exercicio + " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    // array com coluna de referencia para execução dos updates - filtro de campo chave primaria
    private String chaveItem[] = {
        "ID_REGEMPENHO",
        "ID_ORGAO",
        "ID_EXERCICIO",
        "ID_ORDEM"};
    /**
     * Grid model; cleared on a new record and before each order load, and refilled by
     * preencherGridItem.
     */
    private EddyTableModel eddyModel;
    private JTable tblItem;
    /**
     * A fresh Vector is given to each preencherGrid call together with chaveItem.
     */
    private Vector chaveValorItem = new Vector();
    // os editores são utilizados nas execucção dos GRIDS
    private final JComboBox comboTipo = new JComboBox();
    private final EddyFormattedTextField edtExercicio = new EddyFormattedTextField();
    private final EddyFormattedTextField edtEmpenho = new EddyFormattedTextField();
    private final EddyFormattedTextField edtNumero = new EddyFormattedTextField();
    private final JTextField edtFornecedor = new JTextField();
    private final EddyNumericField edtRetencao = new EddyNumericField();
    private final EddyNumericField edtValor = new EddyNumericField();
    /**
     * Stays at -1 in this class and is passed as is to the barcode dialog.
     */
    private int posicaoEdicao = -1;

    /**
     * Grid states for insertion, change and navigation.
     */
    static enum StatusGrid {
        INSERCAO, ALTERACAO, NAVEGACAO
    };
    private StatusGrid statusGrid;
    private EddyTableModel.Row linhaAntiga;

    /**
     * Builds the read-only item grid: seven columns with their alignment and SQL types, a renderer
     * and preferred width for each, and one cell editor per column.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        tblItem.setFont(new Font("Dialog", Font.PLAIN, 11));
        scrlItem.setViewportView(tblItem);
        eddyModel = new EddyTableModel();
        // fontes dos editores do grid
        comboTipo.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtExercicio.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtEmpenho.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtNumero.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtFornecedor.setFont(new Font("Dialog", Font.BOLD, 11));
        edtRetencao.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtValor.setFont(new Font("Dialog", Font.PLAIN, 11));
        // configura colunas do Grid
        EddyTableModel.Column c;
        // COL 0
        c = new EddyTableModel.Column();
        c.setColumn("Especie");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // COL 1
        c = new EddyTableModel.Column();
        c.setColumn("Exercicio");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // COL 2
        c = new EddyTableModel.Column();
        c.setColumn("Empenho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // COL 3
        c = new EddyTableModel.Column();
        c.setColumn("Num.");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // COL 4
        c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // COL 5
        c = new EddyTableModel.Column();
        c.setColumn("Valor Empenho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        // COL 6
        c = new EddyTableModel.Column();
        c.setColumn("Valor Liquido");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        // One width per column; the loop below runs over the column count, so a new column needs a
        // width here or the index overruns this array.
        int tamanhoColunas[] = {140, 70, 70, 65, 500, 120, 120};

        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        // Focus does not select the whole text of the two amount editors.
        edtRetencao.setSelectAllOnFocus(false);
        edtValor.setSelectAllOnFocus(false);
        // instalando editores no grid
        tblItem.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(comboTipo));
        tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtExercicio));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtEmpenho));
        tblItem.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtNumero));
        tblItem.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtFornecedor));
        tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtRetencao));
        tblItem.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtValor));

        instalarListenersEditores();

        preencherCombosItem();
        edtRetencao.setDecimalFormat("#,##0.00");
        edtValor.setDecimalFormat("#,##0.00");
    }

    /**
     * Registers cell-editor and key listeners on the grid editors and the table; all their bodies
     * are empty, so editing or pressing keys in the grid triggers no extra action from this class.
     */
    private void instalarListenersEditores() {
        // combo
        DefaultCellEditor ed0 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(0).getCellEditor();
        ed0.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        DefaultCellEditor ed1 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(1).getCellEditor();
        ed1.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        DefaultCellEditor ed2 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(2).getCellEditor();
        ed2.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        DefaultCellEditor ed3 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(3).getCellEditor();
        ed3.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        DefaultCellEditor ed4 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(3).getCellEditor();
        ed4.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        DefaultCellEditor ed5 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(4).getCellEditor();
        ed5.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        DefaultCellEditor ed6 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(5).getCellEditor();
        ed6.addCellEditorListener(new CellEditorListener() {

            public void editingStopped(ChangeEvent e) {
            }

            public void editingCanceled(ChangeEvent e) {
                // não implementado
            }
        });
        edtEmpenho.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        tblItem.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
    }

    private void preencherCombosItem() {
    }

    /**
     * Obtém o recurso do pagamento conforme o saldo do recurso e do superávit
     *
     * @param id_recurso_empenho
     * @param id_ficha
     * @param tp
     * @return
     */
    private String getSaldoRecurso(String id_recurso_empenho, int id_ficha, String tp) {
        // Also the result for inSystem partners and when a RuntimeException occurs, so the
        // empenho's own resource is the fallback.
        String out = id_recurso_empenho;
        try {
            if (Global.getParceiro().getParceiria() != Parceiro.Parceiria.inSystem) {
                String id_recurso_pagto = id_recurso_empenho;
                double vl_saldo_recurso = 0;
                double vl_saldo_superavit = 0;
                // Remains-to-pay types (EMR, SER) ask saldoRecurso with last argument 0 and all
                // others with 1; the surplus query is the same in both branches.
                if (tp.equals("EMR") || tp.equals("SER")) {
                    // Each balance call opens its own transaction through acesso.novaTransacao();
                    // id_recurso_empenho must have at least one character for substring(1).
                    vl_saldo_recurso = Funcao.saldoRecurso(acesso.novaTransacao(), "9" + id_recurso_empenho.substring(1), Global.exercicio, Global.Orgao.id, 0);
                    vl_saldo_superavit = Funcao.saldoSuperavit(acesso.novaTransacao(), id_ficha, Global.exercicio, Global.Orgao.id);
                } else {
                    vl_saldo_recurso = Funcao.saldoRecurso(acesso.novaTransacao(), "9" + id_recurso_empenho.substring(1), Global.exercicio, Global.Orgao.id, 1);
                    vl_saldo_superavit = Funcao.saldoSuperavit(acesso.novaTransacao(), id_ficha, Global.exercicio, Global.Orgao.id);
                }
                // Positive means the two balances together exceed zero; 100 and -100 sum to 0 and
                // keep the original code.
                if (vl_saldo_recurso + vl_saldo_superavit > 0 && !id_recurso_empenho.substring(0, 1).equals("9")) {
                    id_recurso_pagto = "9" + id_recurso_empenho.substring(1);
                } else {
                    id_recurso_pagto = id_recurso_empenho;
                }
                out = id_recurso_pagto;
            }
        } catch (RuntimeException e) {
            Util.erro("Falha ao obter saldo do recurso.", e);
        }
        return out;
    }

    /**
     * Faz um zoom na ordem de pagamento, parâmetro passado ID da ordem
     *
     * @param id
     */
    private void buscarOP(String id) {
        String sql = "";
        // The grid is emptied before the query, so a failed or empty lookup leaves no items from
        // the previous order on screen.
        eddyModel.clearRows();
        sql = "SELECT O.ID_ORDEM, C.ID_CONTA, C.NOME, C.NUMERO, R.ID_RECURSO, R.NOME AS RECURSO, O.DATA, O.BAIXADO"
                + " FROM CONTABIL_ORDEM_PAGTO O "
                + " INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = O.ID_CONTA AND C.ID_ORGAO = O.ID_ORGAO"
                + " INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = O.ID_RECURSO"
                + " WHERE O.ID_ORDEM = " + id
                + " AND O.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND O.ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            // An already settled order is refused here, and the form is reset so the user can type
            // another number.
            if (qry.getString("BAIXADO").equals("S")) {
                JOptionPane.showMessageDialog(null, "Ordem de pagamento já está baixada!", "Atenção", JOptionPane.WARNING_MESSAGE);
                novoRegistro();
                return;
            }
            // These ids must be set before preencherGridItem, which reads id_ordem, and before a
            // later efetuarBaixa, which reads both.
            id_ordem = qry.getInt("ID_ORDEM");
            id_conta = qry.getInt("ID_CONTA");
            id_recurso = qry.getString("ID_RECURSO");
            txtConta.setText(qry.getString("ID_CONTA") + " - " + qry.getString("NOME") + " " + qry.getString("NUMERO"));

            // The combo is refilled with the order's resource and its "9" variant, then the
            // order's own resource is selected.
            preencherRecurso(qry.getString("ID_RECURSO"));
            Util.selecionarItemCombo(qry.getString("ID_RECURSO"), txtRecurso);
            txtData.setText(Util.parseSqlToBrDate(qry.getString("DATA")));
            preencherGridItem();
            // The displayed balance covers the whole exercise; the settling check uses the balance
            // up to the typed date instead.
            txtSaldo.setValue(getSaldoConta(qry.getInt("ID_CONTA")));
        }
    }

    /**
     * Appends the order filter, repeats the exercise and organ filter and orders by ID_REGEMPENHO,
     * then fills the model and formats it for display.
     */
    public void preencherGridItem() {
        String sql = null;
        sql = grid_sql + " AND IO.ID_ORDEM = " + id_ordem + " AND IO.ID_EXERCICIO = " + Global.exercicio
                + " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)  +  " ORDER BY IO.ID_REGEMPENHO";
        // New key vector for each fill, so keys from a previous order are not mixed in.
        chaveValorItem = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chaveItem, chaveValorItem);
        aposPreencherGrid();
    }

    /**
     * Turns raw rows into display text: type codes become labels, empenho and number get leading
     * zeros, amounts become Brazilian decimal text, and the total is refreshed.
     */
    private void aposPreencherGrid() {
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            // EMO/SEO map to ORÇAMENTARIO, EME/SEE to DESPESA EXTRA, EMR/SER to RESTO A PAGAR, and
            // any other code shows "?".
            if (Util.extrairStr(eddyModel.getRow(i).getCell(0).getData()).equals("EMO") || Util.extrairStr(eddyModel.getRow(i).getCell(0).getData()).equals("SEO")) {
                eddyModel.setValueAt("ORÇAMENTARIO", i, 0);
            } else if (Util.extrairStr(eddyModel.getRow(i).getCell(0).getData()).equals("EME") || Util.extrairStr(eddyModel.getRow(i).getCell(0).getData()).equals("SEE")) {
                eddyModel.setValueAt("DESPESA EXTRA", i, 0);
            } else if (Util.extrairStr(eddyModel.getRow(i).getCell(0).getData()).equals("EMR") || Util.extrairStr(eddyModel.getRow(i).getCell(0).getData()).equals("SER")) {
                eddyModel.setValueAt("RESTO A PAGAR", i, 0);
            } else {
                eddyModel.setValueAt("?", i, 0);
            }
        }
        // The total is read from the database, so it can run before the formatting loop below
        // changes the cells.
        calcularTotal();

        // After this loop the cells hold strings, not numbers; efetuarBaixa therefore re-reads
        // items from the database instead of the grid.
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            Object oldValue = eddyModel.getCellAt(i, 2).getData();
            // Empenho padded to four digits and number to three, so 27 shows as "0027" and 5 as
            // "005".
            eddyModel.setValueAt(Util.formatar("0000", Util.extrairInteiro(oldValue)), i, 2);

            oldValue = eddyModel.getCellAt(i, 3).getData();
            eddyModel.setValueAt(Util.formatar("000", Util.extrairInteiro(oldValue)), i, 3);

            oldValue = eddyModel.getCellAt(i, 5).getData();
            eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 5);

            oldValue = eddyModel.getCellAt(i, 6).getData();
            eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 6);
        }
        // One notification after all cells change, so the table repaints once.
        eddyModel.fireTableDataChanged();
    }

    /**
     * Finds the plan record for an empenho's expense; the result is -1 when the query returns no
     * row.
     */
    private int getId_regplano(int id_regempenho) {
        // getSubelemento runs in both branches even though only the pre-2013 query uses its
        // result.
        String id_subelemento = getSubelemento(id_regempenho);
        String sql = "";
        // Before exercise 2013 the plan id is '3' plus the first eight characters of the
        // subelement's ID_DESPESA at level 6 in exercise 2012, so "ABCDEFGHIJ" is looked up as
        // "3ABCDEFGH"; from 2013 on the plan id comes straight from the expense linked to the
        // empenho.
        if (Global.exercicio < 2013) {
            sql = "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n"
                    + "WHERE p.ID_EXERCICIO = 2012 and P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
        } else {
            sql = "select d.ID_REGPLANO from CONTABIL_EMPENHO e\n"
                    + "\n"
                    + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "\n"
                    + "where e.ID_REGEMPENHO = " + id_regempenho;
        }
        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            int id_regplano;
            if (qry.next()) {
                id_regplano = qry.getInt(1);
            } else {
                id_regplano = -1;
            }
            return id_regplano;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /*
     * Obtém o id_despesa do empenho
     */
    private String getSubelemento(int id_regempenho) {
        String sql = "SELECT D.ID_DESPESA FROM CONTABIL_DESPESA D\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_SUBELEMENTO = D.ID_REGDESPESA\n"
                + "WHERE E.ID_REGEMPENHO = " + id_regempenho;
        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            String out;
            if (qry.next()) {
                out = qry.getString(1);
            } else {
                out = "0";
            }
            return out;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Fills the resource combo with at most two rows, the given code and the same code with its
     * first character replaced by "9", keeping only rows with NIVEL of at least 1; a code that
     * already starts with "9" yields one row.
     */
    private void preencherRecurso(String id_recurso) {
        String sql = "SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO WHERE NIVEL >= 1 AND "
                + "ID_RECURSO IN (" + Util.quotarStr(id_recurso) + ","
                + Util.quotarStr("9" + id_recurso.substring(1, id_recurso.length())) + ")"
                + "ORDER BY ID_RECURSO";
        Vector matriz = acesso.getVector(sql);
        txtRecurso.removeAllItems();
        for (int i = 0; i < matriz.size(); i++) {
            Object[] lin = (Object[]) matriz.get(i);
            // Each item shows "id - name" and keeps the bare id as its value, which
            // txtRecursoFocusLost reads through CampoValor.getId.
            txtRecurso.addItem(new CampoValor(Util.extrairStr(lin[0]) + " - " + Util.extrairStr(lin[1]), Util.extrairStr(lin[0])));
        }

    }

    /**
     * Verifica se a ordem já foi baixada
     *
     * @param id_ordem
     * @param ano
     * @return
     */
    private boolean ordemBaixada(int id_ordem, int ano) {
        String sql = "SELECT BAIXADO FROM CONTABIL_ORDEM_PAGTO WHERE ID_ORDEM = " + id_ordem + " AND ID_EXERCICIO = " + ano
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] lin = (Object[]) matriz.get(0);
            return Util.extrairStr(lin[0]).equals("S") ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Verifica se existe caixa aberto na data determinada
     *
     * @param data
     * @return
     */
    private boolean existeCaixa(String data) {
        String sql = "SELECT DATA FROM CONTABIL_CAIXA WHERE DATA = " + Util.parseSqlDate(data, Global.gAcesso.getSgbd())
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        return matriz.size() > 0 ? true : false;
    }

    /**
     * Enter ('\n') moves focus to the component after the current focus owner; the panel must sit
     * in a Window and something must hold focus.
     */
    private void proximoFoco(char tecla) {
        if (tecla == '\n') {
            Component c = ((Window) this.getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Counts the advance records tied to the empenho; any count above zero means an advance
     * exists.
     */
    private boolean isAdiantamento(Integer id_regempenho) {
        String sql = "select count(ID_ADIANTAMENTO) from CONTABIL_ADIANTAMENTO where ID_REGEMPENHO = " + id_regempenho;
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]) > 0.0;
    }

    /**
     * Available balance on the typed date: deposits minus withdrawals of the given organ dated on
     * or before that date, so with 500 deposited and 120 withdrawn by then the result is 380, and
     * later movements are ignored.
     */
    private double getContaDisponivel(int id_conta, String id_orgao) {
        // obtendo e valor do saldo em date data
        String data = Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd());
        // obtendo os depositos
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE "
                + "ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND "
                + "ID_EXERCICIO = " + Global.exercicio + " AND ESPECIE = 'D' AND ID_CONTA = " + id_conta
                + " AND DATA <= " + data;
        double vl_deposito = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);

        // obtendo as retiradas
        sql = "SELECT SUM(VALOR) FROM CONTABIL_MOVIMENTO_BANCO WHERE "
                + "ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND "
                + "ID_EXERCICIO = " + Global.exercicio + " AND ESPECIE = 'R' AND ID_CONTA = " + id_conta
                + " AND DATA <= " + data;
        double vl_retirada = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);
        // The difference goes through Brazilian decimal text and back, so the compared value has
        // only the precision of that text form.
        return Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_deposito - vl_retirada));
    }

    /**
     * Efetua a baixa
     */
    private void efetuarBaixa() {
        // The year comes from the typed date; isDataValida then forces it to equal the competence
        // year, and it filters the settled check, the item query and the final update.
        int ano_op = Util.getAno(Util.extrairDate(txtData.getText(), acesso.getSgbd()));
        // validando campo data
        if (!isDataValida()) {
            return;
        }
        // verificando se ordem já foi baixada
        if (ordemBaixada(id_ordem, ano_op)) {
            Util.mensagemAlerta("Ordem de Pagamento já está baixada!");
            return;
        }
        // verificando se exite caixa na data
        if (!existeCaixa(txtData.getText())) {
            Util.mensagemAlerta("Não exite caixa aberto nesta data!");
            return;
        }

        // conferindo saldo
        if (getContaDisponivel(id_conta, Global.Orgao.id) < Util.parseBrStrToDouble(txtTotal.getText())) {
            JOptionPane.showMessageDialog(this, "Não há saldo na conta para efetuar baixa da OP!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // atualizar como baixada a ordem de pagamento e adicionar novo registro
        // na tabela de pagamento
        String sql = grid_sql + " AND IO.ID_ORDEM = " + id_ordem + " AND IO.ID_EXERCICIO = " + ano_op
                + " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY IO.ID_REGEMPENHO";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        pbProgresso.setVisible(true);
        boolean falha = false;

        while (qry.next()) {
            String id_fonterecurso = qry.getString("ID_RECURSO");
            EddyDataSource.Query qry_emp;
            // Budget (EMO, SEO) and remains (EMR, SER) items join the expense record to get the
            // advance flag, and every other type is treated as extra-budget and left-joins the
            // extra record to get TRANSFERE and ID_REGPLANO.
            if (qry.getString("TIPO_DESPESA").equals("EMO") || qry.getString("TIPO_DESPESA").equals("SEO") || qry.getString("TIPO_DESPESA").equals("EMR") || qry.getString("TIPO_DESPESA").equals("SER")) {
                sql = "SELECT E.ID_EMPENHO, F.NOME, E.ID_FICHA, E.ID_EXTRA, FH.ID_APLICACAO, E.ADIANTAMENTO FROM CONTABIL_EMPENHO E "
                        + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                        + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                        + "WHERE ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO");
                qry_emp = acesso.newQuery(sql);
                qry_emp.next();
                // An empenho flagged as an advance but missing from the advance table only raises
                // a warning, and processing of this item continues.
                if (qry_emp.getString("ADIANTAMENTO").equals("S") && (!isAdiantamento(qry.getInt("ID_REGEMPENHO")))) {
                    JOptionPane.showMessageDialog(null, "O empenho " + qry_emp.getString("ID_EMPENHO")
                            + " está marcado como adiantamento e não consta no cadastro de adiantamentos!\n "
                            + "Clique em OK para continuar.", "Atenção", JOptionPane.WARNING_MESSAGE);
                }
            } else {
                // despesa extra-orçamentária
                sql = "SELECT E.ID_EMPENHO, F.NOME, E.ID_FICHA, E.ID_EXTRA, fe.TRANSFERE, fe.ID_REGPLANO \n"
                        + "FROM CONTABIL_EMPENHO E \n"
                        + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO \n"
                        + "left JOIN CONTABIL_FICHA_EXTRA fe on fe.ID_EXTRA = e.ID_EXTRA AND fe.ID_ORGAO = e.ID_ORGAO and fe.ID_EXERCICIO = e.ID_EXERCICIO and fe.TIPO_FICHA = e.TIPO_FICHA\n"
                        + "WHERE E.ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO");
                qry_emp = acesso.newQuery(sql);
                qry_emp.next();
            }

            // Items a serem gravados na tabela CONTABIL_PAGAMENTO do campos da tabela CONTABIL_ORDEM_ITEM
            // Os dados foram obtidos através da consulta de itens
            // os demais dados são obtidos através da consulta de emprenho acima
            int id_pagto = 0;
            // Outside SQL Server the payment id is drawn from the GEN_PAGAMENTO generator before
            // the insert; on SQL Server it stays 0 until the auto-increment value comes back from
            // the insert.
            if (!acesso.getSgbd().equals("sqlserver")) {
                id_pagto = acesso.generator(acesso.getEddyConexao(), "GEN_PAGAMENTO");
            }
            // Difference of the item's two amounts; with VL_RETENCAO 1000 and VALOR 900 it is 100,
            // and the insert stores 1000 as VALOR, 900 as VL_LIQUIDO and 100 as VL_RETENCAO.
            double vl_retencao = qry.getDouble("VL_RETENCAO") - qry.getDouble("VALOR");

            // verificando e valor do pagto não foi já informado
            if (!isPago(qry.getInt("ID_REGEMPENHO"))) {
                // DOCUMENTO is "OP " plus the order id padded to three digits, so order 7 gives
                // "OP 007"; HISTORICO joins the empenho id and supplier name, and COMP_CADASTRO
                // takes the current competence value.
                sql = "INSERT INTO CONTABIL_PAGAMENTO ("
                        + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_PAGTO, ") // SQL SERVER
                        + "ANULACAO, ID_REGEMPENHO, ID_EXERCICIO,\n"
                        + " ID_ORGAO, DATA, ID_CONTA, DOCUMENTO, HISTORICO, VALOR, VL_LIQUIDO, VL_RETENCAO,\n"
                        + " ID_RECURSO, COMP_CADASTRO)\n"
                        + " VALUES ("
                        + (acesso.getSgbd().equals("sqlserver") ? "" : id_pagto + ", ") //SQL SERVER
                        + "'N', " + qry.getString("ID_REGEMPENHO") + ", "
                        + Global.exercicio + ", " + Util.quotarStr(qry.getString("ID_ORGAO"))
                        + ", " + Util.quotarStr(Util.brToJavaDate(txtData.getText())) + ", "
                        + id_conta + ", " + Util.quotarStr("OP " + Util.formatar("000", id_ordem)) +", "
                        + Util.quotarStr("PAGTO EMP." +qry_emp.getString("ID_EMPENHO")
                        + " " + qry_emp.getString("NOME")) + ", " + qry.getDouble("VL_RETENCAO")
                        + ", " + qry.getDouble("VALOR") + ", " + vl_retencao + ", "
                        + Util.quotarStr(id_fonterecurso) + ", " + Global.Competencia.getValue() + ")";

                if (acesso.isSqlServer()) {
                    try {
                        id_pagto = acesso.createEddyStatement().executeInsertGetValueAutoIncrement(sql);
                    } catch (SQLException ex) {
                        Util.erro("Falha ao efetuar baixa do empenho No. " + qry_emp.getString("ID_EMPENHO"), acesso.getUltimaMensagem());
                        falha = true;
                        // Breaking leaves the items already paid in place and the order unflagged;
                        // a later retry skips those items through isPago.
                        break;
                    }
                } else if (!acesso.executarSQLDireto(sql)) {
                    Util.erro("Falha ao efetuar baixa do empenho No. " + qry_emp.getString("ID_EMPENHO"), acesso.getUltimaMensagem());
                    falha = true;
                    break;
                }

                // movimento bancário e contabilização
                try {
                    Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
                    lancto.data = txtData.getText();
                    lancto.id_exercicio = Global.exercicio;
                    // The posting carries the payment id, which links it to the row just inserted.
                    lancto.id_lancto = id_pagto;
                    lancto.id_orgao = Global.Orgao.id;
                    // Event, record and plan are chosen by type: PGO and PGR use the empenho's
                    // expense record and plan, PGE uses the extra record, its plan and TRANSFERE
                    // as tag; a code outside these six leaves them unassigned here.
                    if (qry.getString("TIPO_DESPESA").equals("EMO") || qry.getString("TIPO_DESPESA").equals("SEO")) {
                        lancto.tipo_evento = "PGO";
                        lancto.evento = "PGO";
                        lancto.id_ficha = qry_emp.getInt("ID_FICHA");
                        lancto.id_regplano = getId_regplano(qry.getInt("ID_REGEMPENHO"));
                    } else if (qry.getString("TIPO_DESPESA").equals("EMR") || qry.getString("TIPO_DESPESA").equals("SER")) {
                        lancto.tipo_evento = "PGR";
                        lancto.evento = "PGR";
                        lancto.id_ficha = qry_emp.getInt("ID_FICHA");
                        lancto.id_regplano = getId_regplano(qry.getInt("ID_REGEMPENHO"));
                    } else if (qry.getString("TIPO_DESPESA").equals("EME") || qry.getString("TIPO_DESPESA").equals("SEE")) {
                        lancto.tipo_evento = "PGE";
                        lancto.evento = "PGE";
                        lancto.id_ficha = qry_emp.getInt("ID_EXTRA");
                        lancto.id_regplano = qry_emp.getInt("ID_REGPLANO");
                        lancto.tag = qry_emp.getString("TRANSFERE");
                    }
                    // The posted value is the item's VL_RETENCAO, the same amount stored as VALOR
                    // in the payment row.
                    lancto.valor = qry.getDouble("VL_RETENCAO");
                    lancto.documento = "OP " + Util.formatar("000", id_ordem);
                    lancto.historico = "PAGTO EMP." + qry_emp.getString("ID_EMPENHO") + " " + qry_emp.getString("NOME");
                    lancto.historico_banco = "PAGTO EMP." + qry_emp.getString("ID_EMPENHO") + " " + qry_emp.getString("NOME");
                    lancto.id_conta = id_conta;
                    lancto.vl_retencao = vl_retencao;
                    Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());
                    // The advance is updated only after the posting call returns without an
                    // exception.
                    atualizarAdiantamento(qry.getInt("ID_REGEMPENHO"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e.getMessage());
                    falha = true;
                    break;
                }
            }
        }
        // On any failure the order stays unflagged and the form keeps its data.
        if (falha) {
            pbProgresso.setVisible(false);
            return;
        }

        // Runs once after all items succeed, including items skipped because they were already paid.
        sql = "UPDATE CONTABIL_ORDEM_PAGTO SET BAIXADO = 'S' WHERE ID_ORDEM = " + id_ordem + " AND ID_EXERCICIO = " + ano_op
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        if (!acesso.executarSQLDireto(sql)) {
            Util.erro("Falha ao atualizar ordem de pagamento como baixada ", acesso.getUltimaMensagem());
            pbProgresso.setVisible(false);
            return;
        }
        pbProgresso.setVisible(false);

        Util.mensagemInformacao("Baixa efetuada com sucesso!");
        // Success clears the form for the next order.
        novoRegistro();
    }

    /**
     * Only stores the id; nothing is loaded until buscarOP runs, as barra's callback does with
     * this field.
     */
    public void setIdOrdem(int id_ordem) {
        this.id_ordem = id_ordem;
    }

    /**
     * Adds quant days through GregorianCalendar, which rolls into the next month or year, so day
     * 20 plus 30 lands in the following month.
     */
    private Date somarData(Date dt, int quant) {
        GregorianCalendar dt_pagto = new GregorianCalendar();
        dt_pagto.setTime(dt);
        dt_pagto.add(GregorianCalendar.DAY_OF_MONTH, quant);
        return dt_pagto.getTime();
    }

    /**
     * For an empenho with an advance record in this organ and exercise, it writes the release
     * date, due date and final date, the account and agency numbers with their check digits, and
     * the bank's FEBRABAN code; only the first matching record is changed.
     */
    private void atualizarAdiantamento(int id_regempenho) {
        String sql = "select A.ID_ADIANTAMENTO, A.ID_ORGAO, A.ID_REGEMPENHO FROM CONTABIL_ADIANTAMENTO A\n"
                + " WHERE A.ID_REGEMPENHO = " + id_regempenho
                + " AND A.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id)
                + "\n AND A.ID_EXERCICIO=" + Global.exercicio;
        Vector v = acesso.getMatrizPura(sql);
        if (v.size() > 0) {
            // The due date is the payment date plus 30 days and the final date another 30, so the
            // final date is 60 days after payment.
            Date dtVcto = somarData(Util.parseBrStrToDate(txtData.getText()), 30);
            Date dtFinal = somarData(dtVcto, 30);
            Object[] l = (Object[]) v.get(0);
            // Concatenation uses CONCAT on SQL Server and the || operator elsewhere.
            sql = "UPDATE CONTABIL_ADIANTAMENTO SET DT_LIBERACAO="
                    + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd())
                    + ", CONTA_NUMERO=(SELECT " + (acesso.isSqlServer() ? "CONCAT(NUMERO, '-', DIGITO_CONTA)" : "NUMERO || '-' || DIGITO_CONTA") + " FROM CONTABIL_CONTA WHERE ID_CONTA=" + id_conta
                    + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + ", AGENCIA=(SELECT " + (acesso.isSqlServer() ? "CONCAT(AGENCIA, '-', DIGITO_AGENCIA)" : "AGENCIA || '-' || DIGITO_AGENCIA") + " FROM CONTABIL_CONTA WHERE ID_CONTA=" + id_conta
                    + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + ", DT_VENCIMENTO=" + Util.parseSqlDate(dtVcto, Global.gAcesso.getSgbd())
                    + ", DT_FINAL=" + Util.parseSqlDate(dtFinal, Global.gAcesso.getSgbd())
                    + ", FEBRABAN=(SELECT CB.FEBRABAN FROM CONTABIL_BANCO CB INNER JOIN CONTABIL_CONTA CC ON CC.ID_BANCO=CB.ID_BANCO WHERE "
                    + "CC.ID_CONTA=" + id_conta + " AND CC.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + " WHERE ID_ADIANTAMENTO = " + l[0] + " AND ID_ORGAO = " + Util.quotarStr(l[1])
                    + " AND ID_EXERCICIO = " + Global.exercicio;
            // A failed update only shows an error; it does not throw, so efetuarBaixa goes on as
            // if it had succeeded.
            if (!acesso.executarSQL(sql)) {
                Util.erro("Falha ao salvar dados no adiantamento", "Falha");
            }
        }
    }

    /**
     * Obtém o valor liquidado
     *
     * @param id_regempenho
     * @return
     */
    private double getVlLiquidado(int id_regempenho) {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho;
        double vl_liq = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);
        String trunc = Util.parseSqlToBrFloat(vl_liq);
        vl_liq = Util.parseBrStrToDouble(trunc);
        return vl_liq;
    }

    /**
     * Verifica se o empenho já foi pago
     *
     * @param id_regempenho
     * @return
     */
    private boolean isPago(int id_regempenho) {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;
        Vector v = acesso.getVector(sql);
        // valor que foi pago
        double vl_pago = Util.extrairDouble(((Object[]) v.get(0))[0]);
        // With split payments enabled for SP organs, an empenho counts as paid only when payments
        // reach the liquidated value: 1000 liquidated and 600 paid leaves 400, so it is not paid,
        // while 1000 paid leaves 0 and counts as paid.
        if (Global.parcelarPagto && Global.Orgao.uf.equals("SP")) {
            // valo do liquidação
            double vl_processado = getVlLiquidado(id_regempenho);
            // verificando se o valor do pagto é maior que liquidado
            return (vl_processado - vl_pago) <= 0;
        } else {
            // Otherwise any positive payment sum marks the empenho as paid, so a partial earlier
            // payment blocks a new one.
            return Util.extrairDouble(((Object[]) v.get(0))[0]) > 0;
        }
    }

    /**
     * Barcode mode runs only while the box is ticked: it opens the barcode dialog, and the
     * callback passed to the constructor unticks the box when the dialog invokes it.
     */
    private void barra() {
        if (chkBarra.isSelected()) {
            final DlgBarraBaixaOP dlg = new DlgBarraBaixaOP(acesso, this, posicaoEdicao, callback, new Callback() {
                public void acao() {
                    chkBarra.setSelected(false);
                }
            });
            // On a read, the callback resets the form, loads id_ordem, closes the dialog, settles
            // the order, resets again and calls barra to open a new dialog, so the loop continues
            // until the box is unticked; id_ordem must already hold the wanted order when acao
            // runs.
            dlg.setCallback(new Callback() {
                public void acao() {
                    _novoRegistro = true;
                    novoRegistro();
                    buscarOP(Util.extrairStr(id_ordem));
                    dlg.dispose();
                    efetuarBaixa();
                    _novoRegistro = true;
                    novoRegistro();
                    barra();
                }
            });
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        pnlMain = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtNumero = new EddyNumericField();
        jLabel16 = new JLabel();
        txtData = new EddyFormattedTextField();
        labConta = new JLabel();
        jSeparator6 = new JSeparator();
        labRecurso = new JLabel();
        jLabel5 = new JLabel();
        jXTitledPanel1 = new JXTitledPanel();
        txtSaldo = new EddyNumericField();
        jLabel1 = new JLabel();
        txtConta = new JTextField();
        chkBarra = new JCheckBox();
        txtRecurso = new JComboBox<>();
        pnlCentro = new JPanel();
        pnlGrid = new JPanel();
        scrlItem = new JScrollPane();
        jLabel31 = new JLabel();
        txtTotal = new EddyNumericField();
        pbProgresso = new JProgressBar();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        labAjuda1 = new EddyLinkLabel();

        // The focus handler has an empty body.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlMain.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setPreferredSize(new Dimension(100, 130));
        pnlCorpo.setRequestFocusEnabled(false);

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("Ordem N°:");

        // txtNumero accepts integers only and starts non-focusable; novoRegistro makes it
        // focusable.
        txtNumero.setDecimalFormat("");
        txtNumero.setFocusable(false);
        txtNumero.setFont(new Font("Dialog", 0, 11));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName(""); // NOI18N
        // Leaving the number field loads the order, so each focus loss with text reloads it.
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtNumeroFocusLost(evt);
            }
        });
        txtNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtNumeroKeyPressed(evt);
            }
        });

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data Baixa:");

        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 1, 11));
        // Date mask day/month/year; the parse helpers used by isDataValida, existeCaixa and
        // getContaDisponivel read this text.
        txtData.setMask("##/##/####");
        txtData.setName("DATA"); // NOI18N
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
        });

        labConta.setFont(new Font("Dialog", 1, 11));
        labConta.setForeground(new Color(0, 153, 0));
        labConta.setText("Conta Nº:");

        labRecurso.setFont(new Font("Dialog", 0, 11));
        labRecurso.setText("Recurso:");

        jLabel5.setIcon(new ImageIcon(getClass().getResource("/img/calendario_24.png"))); // NOI18N

        jXTitledPanel1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        jXTitledPanel1.setTitle("Saldo da Conta");

        // The balance field is display-only and filled by buscarOP.
        txtSaldo.setEditable(false);
        txtSaldo.setFocusable(false);
        txtSaldo.setFont(new Font("Dialog", 1, 11));
        txtSaldo.setName("VALOR"); // NOI18N

        jLabel1.setFont(new Font("Dialog", 0, 11));
        jLabel1.setText("Saldo Atual");

        GroupLayout jXTitledPanel1Layout = new GroupLayout(jXTitledPanel1.getContentContainer());
        jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
        jXTitledPanel1Layout.setHorizontalGroup(
            jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jXTitledPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtSaldo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jXTitledPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(0, 82, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jXTitledPanel1Layout.setVerticalGroup(
            jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jXTitledPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        txtConta.setFont(new Font("Dialog", 0, 11));
        txtConta.setFocusable(false);
        txtConta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtContaKeyPressed(evt);
            }
        });

        chkBarra.setBackground(new Color(255, 255, 255));
        chkBarra.setFont(new Font("Dialog", 0, 10));
        chkBarra.setText("Usar código de barras");
        chkBarra.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // barra runs on a mouse click and reads the box's selection state there.
        chkBarra.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                chkBarraMouseClicked(evt);
            }
        });

        txtRecurso.setBackground(new Color(254, 254, 254));
        txtRecurso.setFont(new Font("Dialog", 0, 11));
        txtRecurso.setName("ID_RECURSO"); // NOI18N
        // Leaving the resource combo compares the choice with the account's resource.
        txtRecurso.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtRecursoFocusLost(evt);
            }
        });
        txtRecurso.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRecursoKeyPressed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel15)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabel16)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtData, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel5)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(chkBarra, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                    .add(jSeparator6)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(labConta)
                            .add(labRecurso))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtRecurso, 0, 514, Short.MAX_VALUE)
                            .add(txtConta))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jXTitledPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel15)
                                .add(jLabel16)
                                .add(txtData, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel5)
                                .add(txtNumero, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                            .add(chkBarra))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jSeparator6, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(labConta)
                            .add(txtConta, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(labRecurso)
                            .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)))
                    .add(jXTitledPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        pnlMain.add(pnlCorpo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlGrid.setBackground(new Color(255, 255, 255));
        pnlGrid.setFont(new Font("Dialog", 1, 11));

        scrlItem.setBackground(new Color(250, 250, 250));

        jLabel31.setFont(new Font("Dialog", 1, 11));
        jLabel31.setForeground(new Color(0, 0, 204));
        jLabel31.setText("Total:");

        // The total is display-only; its text is parsed by efetuarBaixa for the balance check.
        txtTotal.setEditable(false);
        txtTotal.setBackground(new Color(250, 250, 250));
        txtTotal.setForeground(new Color(0, 0, 204));
        txtTotal.setFocusable(false);
        txtTotal.setFont(new Font("Dialog", 1, 11));
        txtTotal.setName(""); // NOI18N

        // The progress bar is indeterminate and hidden until efetuarBaixa shows it during the item
        // loop.
        pbProgresso.setIndeterminate(true);
        pbProgresso.setVisible(false);

        GroupLayout pnlGridLayout = new GroupLayout(pnlGrid);
        pnlGrid.setLayout(pnlGridLayout);
        pnlGridLayout.setHorizontalGroup(
            pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlGridLayout.createSequentialGroup()
                        .add(pbProgresso, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel31)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtTotal, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE))
                    .add(scrlItem, GroupLayout.DEFAULT_SIZE, 732, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlGridLayout.setVerticalGroup(
            pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(scrlItem, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                .add(12, 12, 12)
                .add(pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pbProgresso, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .add(pnlGridLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtTotal, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel31)))
                .addContainerGap())
        );

        pnlCentro.add(pnlGrid, BorderLayout.CENTER);

        pnlMain.add(pnlCentro, BorderLayout.CENTER);

        add(pnlMain, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 12));
        btnSalvar.setMnemonic('B');
        btnSalvar.setText("Baixar OP");
        // Settling is disabled until novoRegistro enables it through "Nova baixa".
        btnSalvar.setEnabled(false);
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Fechar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 12));
        // Buttons carry mnemonics B, C and O for keyboard use.
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Nova baixa");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 752, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 397, Short.MAX_VALUE)
                .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir)
                    .add(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter moves focus to the next field.
     */
    private void txtRecursoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtRecursoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtRecursoKeyPressed

    /**
     * Warns when the chosen resource differs from the account's ID_RECURSO; the choice is kept,
     * nothing is blocked, and a RuntimeException is only printed.
     */
    private void txtRecursoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtRecursoFocusLost
        // No selection means nothing to compare, as after removeAllItems on an empty result.
        if (txtRecurso.getSelectedItem() == null) {
            return;
        }
        try {
            String sql = "SELECT R.ID_RECURSO FROM CONTABIL_CONTA R WHERE R.ID_CONTA = " + id_conta + " AND R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next()) {
                String id_fonterecurso = ((CampoValor) txtRecurso.getSelectedItem()).getId();
                if (!id_fonterecurso.equals(qry.getString(1))) {
                    Util.mensagemAlerta("O código do recurso selecionado é diferente do recurso ficha de despesa! Recurso da conta: " + qry.getString(1));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }//GEN-LAST:event_txtRecursoFocusLost

    private void chkBarraMouseClicked(MouseEvent evt) {//GEN-FIRST:event_chkBarraMouseClicked
        barra();
    }//GEN-LAST:event_chkBarraMouseClicked

    private void txtContaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtContaKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtContaKeyPressed

    private void txtDataKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDataKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDataKeyPressed

    private void txtNumeroKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtNumeroKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtNumeroKeyPressed

    /**
     * Empty text skips the lookup, so tabbing through a blank number does nothing.
     */
    private void txtNumeroFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtNumeroFocusLost
        if (txtNumero.getText().length() > 0) {
            buscarOP(txtNumero.getText());
        }
    }//GEN-LAST:event_txtNumeroFocusLost

    /**
     * Starts a fresh settlement and enables the "Baixar OP" button.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        // nova baixa
        _novoRegistro = true;
        novoRegistro();
    }//GEN-LAST:event_btnIncluirActionPerformed

    /**
     * Closes this screen and returns to the host's default body.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * All checks and writes happen in efetuarBaixa.
     */
    private void btnSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        efetuarBaixa();
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
    }//GEN-LAST:event_formFocusGained

    /**
     * Opens this screen's help page through Util.abrirURL.
     */
    private void labAjuda1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        Util.abrirURL("http://help.example/helpwiki/index.php/Contabilidade/Baixas de Ordens de Pagamento");
    }//GEN-LAST:event_labAjuda1MouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JCheckBox chkBarra;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel31;
    private JLabel jLabel5;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JXTitledPanel jXTitledPanel1;
    public EddyLinkLabel labAjuda1;
    private JLabel labConta;
    private JLabel labRecurso;
    private JProgressBar pbProgresso;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JPanel pnlGrid;
    private JPanel pnlMain;
    private JScrollPane scrlItem;
    private JTextField txtConta;
    /**
     * Payment date text, read by every date check and written into the payment, posting and
     * advance rows.
     */
    private EddyFormattedTextField txtData;
    private EddyNumericField txtNumero;
    /**
     * Holds CampoValor items filled by preencherRecurso.
     */
    private JComboBox txtRecurso;
    public EddyNumericField txtSaldo;
    /**
     * Shows the order total from calcularTotal and is the amount checked against the available
     * balance.
     */
    private EddyNumericField txtTotal;
    // End of variables declaration//GEN-END:variables
}
