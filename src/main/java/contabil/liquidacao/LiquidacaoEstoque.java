/*
 * Lists the stock entries (ESTOQUE_MOVIMENTO rows with ENTRADA 'S') of one almoxarifado on one
 * entry date that are not yet marked liquidated, and liquidates the ticked ones against the
 * original empenho of their O.F. The constructor builds the grid and the stock combo, and the
 * Filtrar button reloads the grid through preencherTabela. The Liquidar button runs liquidar,
 * which checks each ticked row's saldo, vencimento, document and contract, may insert a
 * sub-empenho, inserts a CONTABIL_LIQUIDACAO row and marks the movement, committing row by row on
 * one transaction. The grid model and lstIdPrazo are filled together and read by the same row
 * index, so liquidar depends on the last preencherTabela call. After the loop, the collected
 * liquidation ids go to Global.alterarLiquidacao and the grid is reloaded, while the bottom links
 * open listings and printouts or mark the operator's work as printed.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyStatement;
import componente.HotkeyPanel;
import componente.Util;

import comum.Funcao;

import contabil.Global;
import contabil.empenho.DlgEmissaoSubOrcamentario;
import contabil.empenho.DlgEmissaoSubResto;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Font;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A HotkeyPanel that the caller places in a container; fechar removes it again and then notifies
 * the callback.
 */
public class LiquidacaoEstoque extends HotkeyPanel {

    /**
     * Database access used for the grid, stock and lookup queries and to open the liquidation
     * transaction; it is set by the constructor only after initComponents has run.
     */
    private Acesso acesso;
    /**
     * Grid model with ten columns: 0 tick, 1 entry date, 2 document, 3 supplier, 4 O.F., 5 O.F.
     * exercise, 6 prazo, 7 total as text, 8 movement id, 9 document date. Column 8 is removed from
     * the view only, so code that reads the model by index still finds the movement id there.
     */
    private EddyTableModel eddyModel;
    private ArrayList chaveOF = new ArrayList();
    /**
     * Run by fechar after the panel has been removed; when it is null nothing is called.
     */
    private Callback callback;
    /**
     * Progress dialog of the current liquidar run, created anew on each run and disposed at its
     * end.
     */
    private DlgProgresso progress;
    /**
     * Prazo id of each grid row, kept at the same index as that row in eddyModel; null when the
     * RCMS row had no ID_PRAZO, which calcularVencimento treats as à vista. preencherTabela clears
     * and refills it together with the model, so the two must never be changed apart.
     */
    private ArrayList<Integer> lstIdPrazo = new ArrayList<Integer>();
    /**
     * Static, so every instance of this panel shares it. liquidar clears it before the patrimônio
     * check and writes whatever it holds at insert time into ID_PATRIMONIO.
     */
    public static String id_patrimonio = "";

    /**
     * Detaches the panel from its parent first and then runs the callback; each step is skipped
     * when its target is null.
     */
    protected void fechar() {

        if (getParent() != null) {

            getParent().remove(this);

        }

        if (callback != null) {

            callback.acao();

        }

    }

    /**
     * Checkbox editor of grid column 0, through which the user unticks the rows that liquidar
     * should skip.
     */
    private final javax.swing.JCheckBox chkLiquida = new javax.swing.JCheckBox();
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCancelar1;
    private javax.swing.JButton btnIncluir;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator5;
    public componente.EddyLinkLabel labAjuda1;
    private componente.EddyLinkLabel labCotacao;
    private componente.EddyLinkLabel labImprimir;
    private componente.EddyLinkLabel labListagem;
    private componente.EddyLinkLabel labListagem1;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JScrollPane scrlPrincipal;
    private javax.swing.JTable tblPrincipal;
    /**
     * Entry date typed as dd/mm/yyyy; it filters the grid and getHistorico, becomes the DATA of
     * subs and liquidations, and is the base of prazo-based vencimentos.
     */
    private componente.EddyFormattedTextField txtData;
    /**
     * Stock combo: item 0 is a blank entry and the rest are CampoValor items whose id is the
     * ID_ESTOQUE text.
     */
    public javax.swing.JComboBox txtEstoque;
    /**
     * Vencimento for rows with no prazo, an à vista prazo, or an interval text that
     * calcularVencimento does not handle; txtDataKeyReleased fills it from the entry date.
     */
    private componente.EddyFormattedTextField txtVenctoVista;

    /**
     * initComponents must run first, because iniciarTabelaPrincipal sets its model on
     * tblPrincipal. preencherEstoque runs before preencherTabela so the combo already holds its
     * blank first item, which Swing selects when it is added; with that item and an empty date,
     * this first preencherTabela leaves the grid empty.
     */
    public LiquidacaoEstoque(Acesso acesso, Callback callback) {
        initComponents();
        this.acesso = acesso;
        this.callback = callback;
        iniciarTabelaPrincipal();
        preencherEstoque();
        preencherTabela();
    }

    /**
     * Builds the ten-column model, sets it on the table and applies renderers, widths and the
     * checkbox editor.
     */
    private void iniciarTabelaPrincipal() {
        eddyModel = new EddyTableModel();
        // The same Column variable is reassigned for each column; the index comments above each
        // block are the model indexes that preencherTabela and liquidar read and write.
        EddyTableModel.Column c = new EddyTableModel.Column();

        // 0
        c.setColumn("Liquidou");
        c.setAlign(JLabel.CENTER);
        c.setDataType(Types.BOOLEAN);
        eddyModel.addColumn(c);

        // 1
        c = new EddyTableModel.Column();
        c.setColumn("Data");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.DATE);
        eddyModel.addColumn(c);

        // 2
        c = new EddyTableModel.Column();
        c.setColumn("Documento");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        // 3
        c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // 4
        c = new EddyTableModel.Column();
        c.setColumn("O.F.");
        c.setAlign(JLabel.CENTER);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // 5
        c = new EddyTableModel.Column();
        c.setColumn("Ano");
        c.setAlign(JLabel.CENTER);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // 6
        c = new EddyTableModel.Column();
        c.setColumn("Prazo");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // 7
        c = new EddyTableModel.Column();
        c.setColumn("Valor total");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        // 8
        c = new EddyTableModel.Column();
        c.setColumn("");
        c.setAlign(JLabel.CENTER);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // 9
        c = new EddyTableModel.Column();
        c.setColumn("Data Documento");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.DATE);
        eddyModel.addColumn(c);

        tblPrincipal.setModel(eddyModel);
        tblPrincipal.setFont(new Font("Dialog", 0, 11));
        // One width per model column, indexed the same way; column 8 gets 0 and is then removed
        // from the view below.
        int[] tamanhoColunas = {50, 75, 80, 380, 75, 60, 75, 100, 0, 50};

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {

            // Column 0 holds Boolean values, so it uses the table's Boolean renderer (a checkbox)
            // while every other column uses EddyTableCellRenderer.
            if (i == 0) {
                tblPrincipal.getColumnModel().getColumn(i)
                        .setCellRenderer(tblPrincipal.getDefaultRenderer(Boolean.class));
            } else {
                tblPrincipal.getColumnModel().getColumn(i)
                        .setCellRenderer(new EddyTableCellRenderer());
            }

            tblPrincipal.getColumnModel().getColumn(i)
                    .setPreferredWidth(tamanhoColunas[i]);
        }

        tblPrincipal.getColumnModel().getColumn(0)
                .setCellEditor(new javax.swing.DefaultCellEditor(chkLiquida));
        // removeColumn changes only the view's column model, so the movement id stays in eddyModel
        // at index 8. It runs after the width loop, which relies on view and model indexes still
        // matching one to one.
        tblPrincipal.removeColumn(tblPrincipal.getColumnModel().getColumn(8));

        // The model has no rows yet at this point, so this changes nothing; preencherTabela marks
        // column 0 editable for each row it adds.
        aposPreencherGrid();

    }

    /**
     * Marks column 0 of every current row editable so its tick can be changed by the user.
     */
    private void aposPreencherGrid() {
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            eddyModel.getCellAt(i, 0).setEditable(true);
        }
    }

    /**
     * Loads the stocks of the current órgão into txtEstoque, after a blank first entry.
     */
    private void preencherEstoque() {
        String sql = "SELECT ID_ESTOQUE, NOME FROM ESTOQUE WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector vct = acesso.getVector(sql);

        // Blank entry at index 0: btnCancelar1ActionPerformed refuses to filter while it is
        // selected, and its zero-length id makes preencherTabela return early.
        txtEstoque.addItem(new CampoValor(null, ""));

        for (int i = 0; i < vct.size(); i++) {
            Object[] lin = (Object[]) vct.get(i);
            // The label is the id formatted with the pattern 000, a dash and the stock name; the
            // id kept is the plain ID_ESTOQUE text, which preencherTabela puts straight into its
            // SQL.
            CampoValor cv = new CampoValor(Util.formatar("000", Util.extrairInteiro(lin[0])) + " - " + Util.extrairStr(lin[1]),
                    Util.extrairStr(lin[0]));
            txtEstoque.addItem(cv);
        }
    }

    /**
     * Reloads the grid for the selected stock and the typed entry date. Both are required: with
     * the blank stock or a date with no digits the grid is left cleared and no query runs.
     */
    private void preencherTabela() {
        // The model and lstIdPrazo are cleared together so their row indexes stay aligned.
        chaveOF.clear();
        eddyModel.clearRows(false);
        lstIdPrazo.clear();

        String id_estoque = ((CampoValor) txtEstoque.getSelectedItem()).getId();

        // desmascarar strips the slashes, so a date field holding no digits counts as empty.
        if (id_estoque.length() == 0 || Util.desmascarar("/", txtData.getText()).length() == 0) {
            return;
        }

        // One row per stock movement: item totals are summed, and COALESCE turns a movement
        // without items into 0.00 through the left join. The inner joins to COMPRA and RCMS leave
        // out entries whose O.F. or RCMS is not found for that exercise and órgão. Positions in
        // each result row follow the select list: 0 DATA, 1 DOCUMENTO, 2 supplier name, 3
        // ID_COMPRA, 4 PRAZO, 5 sum, 6 ID_MOVIMENTO, 7 LIQUIDACAO, 8 ID_EXERCICIOOF, 9 ID_PRAZO,
        // 10 DATA_DOC.
        String sql = "select E.DATA, E.DOCUMENTO, F.NOME, E.ID_COMPRA, R.PRAZO, "
                + "\nsum(COALESCE(EI.VL_TOTAL, 0.00)), E.ID_MOVIMENTO, E.LIQUIDACAO, E.ID_EXERCICIOOF, R.ID_PRAZO, E.DATA_DOC"
                + "\nfrom ESTOQUE_MOVIMENTO E "
                + "\nleft join ESTOQUE_MOVIMENTO_ITEM EI on E.ID_MOVIMENTO = EI.ID_MOVIMENTO "
                + "\nleft join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and F.ID_ORGAO = E.ID_ORGAO "
                + "\ninner join COMPRA C on C.ID_COMPRA = E.ID_COMPRA and C.ID_EXERCICIO = E.ID_EXERCICIOOF and C.ID_ORGAO = E.ID_ORGAO"
                + "\ninner join RCMS R on R.ID_RCMS = C.ID_RCMS and R.ID_EXERCICIO = C.ID_EXERCICIO and C.ID_ORGAO = R.ID_ORGAO"
                + "\nwhere E.ID_ESTOQUE = " + id_estoque
                + " and E.DATA = " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd())
                + "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "and E.ENTRADA = 'S' and (E.LIQUIDACAO is null or E.LIQUIDACAO = 'N') "
                + "\ngroup by E.DATA, E.DOCUMENTO, F.NOME, E.ID_COMPRA, E.ID_MOVIMENTO, E.LIQUIDACAO, R.PRAZO, E.ID_EXERCICIOOF, R.ID_PRAZO,  E.DATA_DOC"
                + "\norder by F.NOME, E.ID_COMPRA, E.ID_EXERCICIOOF";
        System.out.println(sql);
        Vector vct = acesso.getVector(sql);

        for (int i = 0; i < vct.size(); i++) {
            Object[] lin = (Object[]) vct.get(i);

            // Rows are added in query order, so model row i and lstIdPrazo index i always describe
            // the same movement.
            eddyModel.addRow();
            String liquidou = Util.extrairStr(lin[7]);
            // Every loaded row starts ticked; the user unticks the ones to leave out.
            eddyModel.setValueAt(true, i, 0);
            eddyModel.getCellAt(i, 0).setEditable(true);
            eddyModel.setValueAt(Util.parseSqlToBrDate(lin[0]), i, 1);
            eddyModel.setValueAt(lin[1], i, 2);
            eddyModel.setValueAt(lin[2], i, 3);
            eddyModel.setValueAt(lin[3], i, 4);
            // The O.F. exercise goes to column 5, where liquidar reads it to choose between the
            // current-exercise and restos empenho types.
            eddyModel.setValueAt(lin[8], i, 5);
            eddyModel.setValueAt(lin[4], i, 6);
            // The total is stored as the text parseSqlToBrFloat returns; liquidar casts it back to
            // String and parses it with parseBrStrToDouble.
            eddyModel.setValueAt(Util.parseSqlToBrFloat(lin[5]), i, 7);
            // Hidden column 8: the movement id that gravarComoLiquidado marks once the row's
            // liquidation is written.
            eddyModel.setValueAt(lin[6], i, 8);
            // A null ID_PRAZO is kept as null instead of being extracted, so calcularVencimento
            // can tell a missing prazo apart and use the à vista date.
            lstIdPrazo.add(lin[9] == null ? null : Util.extrairInteiro(lin[9]));
            eddyModel.setValueAt(Util.parseSqlToBrDate(lin[10]), i, 9);
            if (liquidou.equals("S")) {
                eddyModel.getRow(i).setRowForeground(Color.GRAY);
            }

        }

        // Notifies the table once, after all rows are in, instead of once per row.
        eddyModel.fireTableDataChanged();
    }

    /**
     * Each ticked row is committed on its own at the end of its iteration. If a later row throws,
     * only that row's work is rolled back, and the rows before it stay liquidated. The early
     * exits (missing document, contract declined) leave the loop before that row's commit, which
     * the close in finally rolls back; the rows committed before them are still escriturated.
     */
    private void liquidar() {
        // Opened inside the try below; the catch and the finally both act on it.
        EddyConnection c = null;
        // Liquidações gravadas, com o tipo do empenho, para a escrituração depois de confirmadas.
        java.util.List<Object[]> liquidadas = new ArrayList<Object[]>();
        // The dialog has no owner and is painted at once with update, before the long loop starts.
        progress = new DlgProgresso(null);

        progress.getLabel().setText("Processando Liquidação...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());

        // Subquery added to the empenho's VALOR: the summed VALOR of rows with the same
        // ID_EMPENHO, NUMERO, órgão and exercise typed EOA for an EMO empenho or ERA for an EMR
        // one, or 0 when there are none. The result, column 5 of the select, is the amount the
        // saldo checks below start from.
        String sql_anulacao = "coalesce((select sum(E_.VALOR) from CONTABIL_EMPENHO E_ where E_.ID_EMPENHO = E.ID_EMPENHO "
                + "and E_.NUMERO = E.NUMERO and E_.ID_ORGAO = E.ID_ORGAO and E_.ID_EXERCICIO = E.ID_EXERCICIO "
                + "and (E_.TIPO_DESPESA = 'EOA' and E.TIPO_DESPESA = 'EMO' or E_.TIPO_DESPESA = 'ERA' and E.TIPO_DESPESA = 'EMR')), 0)";

        // Reads the empenho with its despesa; column 1 is ID_REGEMPENHO, 3 the despesa's
        // ID_DESPESA, 4 ID_EMPENHO and 5 the adjusted VALOR. The where clause is appended per row.
        String sql_select = "select E.ID_REGEMPENHO, E.HISTORICO, D.ID_DESPESA, E.ID_EMPENHO, E.VALOR + " + sql_anulacao + " as VALOR, "
                + "E.TIPO_DESPESA, E.NUMERO, E.ID_EXERCICIO, E.ID_ORGAO, E.ID_MODALIDADE, E.ID_SUBELEMENTO, E.ID_FICHA, "
                + "E.ID_COMPRA, E.ID_FORNECEDOR, E.ID_META, E.ID_CONTRATO, E.ID_LICITACAO, E.ID_PROCESSO, E.TIPO_EMPENHO, "
                + "E.VENCIMENTO, E.VL_ORIGINAL, E.ID_CONVENIO, E.OPERADOR, E.IMPRESSO, E.ADIANTAMENTO, E.REFORCO, E.DATA"
                + "\nfrom CONTABIL_EMPENHO E "
                + "\ninner join CONTABIL_DESPESA D on D.ID_REGDESPESA = E.ID_SUBELEMENTO";

        String sql_insert = "";

        // On SQL Server ID_LIQUIDACAO is left out of the insert; on the other databases it is the
        // fourteenth parameter, set from the GEN_LIQUIDACAO generator when acesso reports
        // Firebird.
        if (acesso.isSqlServer()) {

            sql_insert = "insert into CONTABIL_LIQUIDACAO ( ID_REGEMPENHO, ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, ID_APLICACAO, DT_EMISSAO)\n"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        } else {

            sql_insert = "insert into CONTABIL_LIQUIDACAO ( ID_REGEMPENHO, ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO, OPERADOR, IMPRESSO, ID_PATRIMONIO, INCORPORAR, ID_APLICACAO, DT_EMISSAO ,ID_LIQUIDACAO)\n"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        }

        // Sub-empenho insert with 28 parameters, plus ID_REGEMPENHO as the 29th outside SQL
        // Server; on SQL Server the key is read back after the insert instead.
        String sql_insert_sub = "insert into CONTABIL_EMPENHO (ID_EMPENHO, TIPO_DESPESA, NUMERO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + "ID_MODALIDADE, ID_SUBELEMENTO, ID_FICHA, ID_COMPRA, ID_FORNECEDOR, ID_META, ID_CONTRATO, HISTORICO, "
                + "ID_LICITACAO, ID_PROCESSO, TIPO_EMPENHO, VENCIMENTO, VALOR, VL_ORIGINAL, ID_CONVENIO, OPERADOR, IMPRESSO, ADIANTAMENTO, REFORCO"
                + ", DOCUMENTO, ID_EXTRA, TIPO_FICHA" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ID_REGEMPENHO ") + ")"
                + "\nvalues (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";

        try {
            c = acesso.novaTransacao();
            // One progress step per grid row, ticked or not.
            progress.setMaxProgress(eddyModel.getRowCount());

            for (int i = 0; i < eddyModel.getRowCount(); i++) {
                progress.setVisible(true);
                progress.setProgress(i);

                // Column 0 is read back as text and parsed, so only a value whose text is true, in
                // any letter case, counts as ticked.
                String idx = Util.extrairStr(eddyModel.getValueAt(i, 0));
                boolean liquidar = Boolean.parseBoolean(idx);

                if (liquidar) {
                    int ano_of = Util.extrairInteiro(eddyModel.getValueAt(i, 5));
                    String tipo_despesa, tipo_sub;

                    // The O.F.'s exercise picks the empenho kind: an exercise earlier than
                    // Global.exercicio looks for a restos empenho (EMR, sub type SER), the current
                    // one for an ordinary empenho (EMO, sub type SEO). The types keep their quotes
                    // because they are pasted into SQL.
                    if (ano_of < Global.exercicio) {
                        tipo_despesa = "'EMR'";
                        tipo_sub = "'SER'";
                    } else {
                        tipo_despesa = "'EMO'";
                        tipo_sub = "'SEO'";
                    }

                    // Document date of the entry, from column 9; it becomes DT_EMISSAO of the
                    // liquidation.
                    Date dataNota = new Date(Util.parseBrStrToDate(eddyModel.getValueAt(i, 9).toString()).getTime());

                    // Movement id from the hidden column, kept for gravarComoLiquidado at the end
                    // of the row.
                    int id_movimento = Util.extrairInteiro(eddyModel.getValueAt(i, 8));

                    // Looks for the O.F.'s original empenho: NUMERO 0, the chosen type, the O.F.
                    // as ID_COMPRA, the órgão and the O.F.'s exercise. Only the first row found is
                    // used.
                    ResultSet rs = c.createEddyStatement().executeQuery(sql_select
                            + " where E.NUMERO = 0 and E.TIPO_DESPESA = " + tipo_despesa
                            + " and E.ID_COMPRA = " + Util.extrairStr(eddyModel.getValueAt(i, 4))
                            + " and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                            + " and E.ID_EXERCICIO = " + ano_of);
                    if (rs.next()) {

                        // Entry total from column 7; the String cast holds because preencherTabela
                        // stores formatted text there.
                        double valor_entrada = Util.parseBrStrToDouble((String) eddyModel.getValueAt(i, 7));
                        int id_emp = rs.getInt(4);
                        int id_regempenho = rs.getInt(1);
                        // Liquidated amount over every row of the empenho with the types of its
                        // family (see getLiquidada); vl_saldo is what is left of the adjusted
                        // VALOR. For example, a VALOR of 1000.00 with 600.00 already liquidated
                        // leaves a saldo of 400.00.
                        double vl_liquidacao = getLiquidada(id_emp, ano_of);
                        double vl_saldo = rs.getDouble(5) - vl_liquidacao;

                        //se nao houver saldo para liquidar...
                        if (Util.truncarValor(vl_saldo, 2) <= new Double("0")) {
                            // Each alert is shown with the progress dialog hidden and then brought
                            // back. continue skips this row's commit, but nothing has been written
                            // for the row at this point.
                            progress.setVisible(false);
                            Util.mensagemAlerta("Não há saldo para liquidação. Empenho: " + rs.getString(4)
                                    + " O.F.: " + Util.extrairStr(eddyModel.getValueAt(i, 4)));
                            progress.setVisible(true);
                            continue;
                        }

                        // DATA of the sub and the liquidation is the filter's entry date, which
                        // every listed movement shares through the grid query.
                        Date data = new Date(Util.parseBrStrToDate(txtData.getText()).getTime());
                        // Reads lstIdPrazo at the grid index, so the list must match the current
                        // rows; the prazo lookup runs on the transaction.
                        Date vencto = calcularVencimento(lstIdPrazo.get(i), c);

                        //se vencimento para o item for menor do que a data do empenho...
                        if (vencto.getTime() < rs.getDate("DATA").getTime()) {
                            // For example, an empenho dated the 20th and a computed vencimento on
                            // the 16th stop here, and the row is skipped before anything is
                            // written.
                            progress.setVisible(false);
                            Util.mensagemAlerta("Vencimento está menor do que a data do empenho: " + rs.getString(4)
                                    + " O.F.: " + Util.extrairStr(eddyModel.getValueAt(i, 4)));
                            progress.setVisible(true);
                            continue;
                        }

                        // getHistorico combines this stock id and the typed entry date with the
                        // row's supplier and document.
                        String id_estoque = ((CampoValor) txtEstoque.getSelectedItem()).getId();

                        // A missing document number stops the whole run, not just this row, and
                        // nothing is written for this row before the break.
                        if (Util.extrairStr(eddyModel.getValueAt(i, 2)).trim().isEmpty()) {
                            Util.mensagemAlerta("Não foi informado o número de documento para a liquidação do empenho,\n"
                                    + "favor solicitar o preenchimento pelo responsável no sistema de almoxarifado.\n"
                                    + "Empenho: " + rs.getString(4)
                                    + " O.F.: " + Util.extrairStr(eddyModel.getValueAt(i, 4)));
                            break;
                        }

                        // Built from the items of every entry of this supplier and document on the
                        // entry date, so two movements sharing both get the same text.
                        String historico = getHistorico(id_estoque, rs.getInt("ID_FORNECEDOR"), Util.extrairStr(eddyModel.getValueAt(i, 2)));

                        // An empty item history falls back to the empenho's own HISTORICO.
                        if (historico.length() == 0) {
                            historico = rs.getString("HISTORICO");
                        }

                        //se não houver valor saldo para o sub-empenho
                        if (Util.truncarValor(valor_entrada + 0.005, 2) > Util.truncarValor(vl_saldo + 0.005, 2)) {
                            // The entry is compared with the saldo after adding 0.005 to both
                            // sides and passing them through truncarValor to two places. For
                            // example, an entry of 400.00 over a saldo of 350.00 stops here, and
                            // nothing is written for the row.
                            progress.setVisible(false);
                            Util.mensagemAlerta("Não há saldo para sub-empenhar. Empenho: " + rs.getString(4)
                                    + " O.F.: " + Util.extrairStr(eddyModel.getValueAt(i, 4))
                                    + "\nValor Entrada:" + Util.parseSqlToBrFloat(valor_entrada)
                                    + " Saldo: " + Util.parseSqlToBrFloat(vl_saldo));
                            progress.setVisible(true);
                            continue;
                        }

                        // A sub-empenho is inserted when the entry is below the empenho's adjusted
                        // VALOR, or equals it while a numbered row already exists this exercise.
                        // For example, 400.00 out of 1000.00 creates a sub; 1000.00 out of 1000.00
                        // with no sub liquidates the original empenho directly, keeping
                        // id_regempenho from column 1.
                        if ((Util.truncarValor(valor_entrada, 2) < Util.truncarValor(rs.getDouble(5), 2))
                                || (Util.truncarValor(valor_entrada, 2) == Util.truncarValor(rs.getDouble(5), 2) && existeSub(rs.getInt("ID_EMPENHO"), ano_of, c))) {
                            // Prepared on the transaction, so the sub is committed or rolled back
                            // together with the rest of the row.
                            PreparedStatement ps_sub = c.prepareStatement(sql_insert_sub);

                            ps_sub.setInt(1, rs.getInt("ID_EMPENHO"));

                            // Restos subs are typed SER with ID_EXTRA 1 and TIPO_FICHA E;
                            // current-exercise subs are typed SEO with both left null.
                            if (ano_of < Global.exercicio) {

                                ps_sub.setString(2, "SER");
                                ps_sub.setInt(27, 1);
                                ps_sub.setString(28, "E");

                            } else {

                                ps_sub.setString(2, "SEO");
                                ps_sub.setObject(27, null);
                                ps_sub.setString(28, null);

                            }
                            // nEmpenho gives the sub's NUMERO within the filter it builds for
                            // tipo_sub, which still carries its quotes; it queries through acesso,
                            // not through this transaction.
                            int numero = nEmpenho(rs.getInt("ID_EMPENHO"), tipo_sub, rs.getInt("ID_EXERCICIO"));
                            ps_sub.setInt(3, numero);

                            System.out.println(rs.getInt("ID_EMPENHO") + " " + numero + historico + "\n");

                            ps_sub.setInt(4, rs.getInt("ID_EXERCICIO"));
                            ps_sub.setString(5, rs.getString("ID_ORGAO"));
                            // The other fields are copied from the original empenho, while DATA,
                            // HISTORICO, VENCIMENTO, VALOR, OPERADOR, IMPRESSO and DOCUMENTO come
                            // from this row's processing.
                            ps_sub.setDate(6, data);
                            ps_sub.setString(7, rs.getString("ID_MODALIDADE"));
                            ps_sub.setInt(8, rs.getInt("ID_SUBELEMENTO"));

                            ps_sub.setInt(9, rs.getInt("ID_FICHA"));
                            ps_sub.setInt(10, rs.getInt("ID_COMPRA"));
                            ps_sub.setInt(11, rs.getInt("ID_FORNECEDOR"));
                            ps_sub.setString(12, rs.getString("ID_META"));
                            ps_sub.setString(13, rs.getString("ID_CONTRATO"));
                            ps_sub.setString(14, historico);
                            ps_sub.setString(15, rs.getString("ID_LICITACAO"));
                            ps_sub.setString(16, rs.getString("ID_PROCESSO"));
                            ps_sub.setString(17, rs.getString("TIPO_EMPENHO"));
                            ps_sub.setDate(18, vencto);
                            // VALOR and VL_ORIGINAL both take the entry total.
                            ps_sub.setDouble(19, valor_entrada);
                            ps_sub.setDouble(20, valor_entrada);
                            ps_sub.setString(21, rs.getString("ID_CONVENIO"));
                            // OPERADOR is the logged user and IMPRESSO starts at N, which
                            // labCotacaoMouseClicked can later set to S.
                            ps_sub.setString(22, Global.Usuario.login);
                            ps_sub.setString(23, "N");
                            ps_sub.setString(24, rs.getString("ADIANTAMENTO"));
                            ps_sub.setString(25, rs.getString("REFORCO"));
                            ps_sub.setString(26, Util.extrairStr(eddyModel.getValueAt(i, 2)));

                            // Outside SQL Server the new ID_REGEMPENHO is drawn from
                            // GEN_ID_REGEMPENHO before the insert and passed as parameter 29; on
                            // SQL Server it is read back after the insert from empenho, exercise,
                            // órgão, type and number. Either way id_regempenho then names the new
                            // sub, so the liquidation below is recorded against the sub.
                            if (!acesso.getSgbd().equals("sqlserver")) {

                                id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");

                                ps_sub.setInt(29, id_regempenho);

                            }
                            ps_sub.executeUpdate();

                            if (acesso.getSgbd().equals("sqlserver")) {

                                id_regempenho = Funcao.obterChaveEmpenho(acesso.getEddyConexao(), rs.getInt("ID_EMPENHO"), rs.getInt("ID_EXERCICIO"),
                                        Global.Orgao.id, tipo_sub, numero);
                            }

                            System.out.println("Gerou sub-empenho: " + rs.getInt("ID_EMPENHO") + " OF " + rs.getInt("ID_COMPRA"));
                        }

                        // Looks for liquidations recorded directly on the original empenho, by its
                        // ID_REGEMPENHO from column 1; any positive sum sends the row to the alert
                        // branch.
                        if (!possuiLiquidacao(rs.getInt(1), c)) {
                            // Cleared before the dialog so an id left from a previous row is not
                            // stored for this one when the despesa is not patrimonial.
                            id_patrimonio = "";
                            // For a patrimonial despesa a modal DlgPatrimonio is shown for the
                            // empenho before the liquidation is written; the progress dialog stays
                            // hidden until the next row shows it again.
                            if (isPatrimonio(c, rs.getInt("ID_SUBELEMENTO"), rs.getInt("ID_EXERCICIO"))) {
                                progress.setVisible(false);
                                DlgPatrimonio dlg = new DlgPatrimonio(acesso, rs.getString("ID_EMPENHO"));
                                dlg.setModal(true);
                                dlg.setVisible(true);
                            }
                            // A true result means the user declined to go on with an expired
                            // contract, so the whole run stops here without committing this row.
                            // The contract is read from the original empenho (column 1), whose
                            // ID_CONTRATO the sub copies: the check runs on another connection,
                            // which does not see the sub inserted above.
                            if (verificaDataContrato(rs.getInt(1), Util.extrairDate(eddyModel.getValueAt(i, 9)))) {
                                break;
                            }

                            // Liquidation insert on the transaction; parameter 12 is set only
                            // after the aplicação account is chosen below, and 14 only on
                            // Firebird.
                            PreparedStatement ps = c.prepareStatement(sql_insert);

                            ps.setInt(1, id_regempenho);
                            ps.setString(2, "N"); // ANULACAO
                            ps.setDate(3, data);
                            ps.setString(4, Util.extrairStr(eddyModel.getValueAt(i, 2))); // documento
                            ps.setString(5, historico);
                            ps.setDouble(6, valor_entrada); // valor entrada
                            ps.setDate(7, vencto); // VENCIMENTO
                            ps.setString(8, Global.Usuario.login);
                            // IMPRESSO and INCORPORAR both start at N.
                            ps.setString(9, "N");
                            ps.setString(10, id_patrimonio);
                            ps.setString(11, "N");
                            ps.setDate(13, dataNota);

                            // Only a Firebird-generated id is collected for escrituração, tagged
                            // EMR for restos and EMO otherwise; on other databases nothing is
                            // added to liquidadas.
                            if (acesso.isFirebird()) {
                                int id_liquidacao = acesso.generator(c, "GEN_LIQUIDACAO");
                                System.out.println(id_liquidacao + "  " + historico + "\n");
                                ps.setInt(14, id_liquidacao);
                                liquidadas.add(new Object[]{id_liquidacao, ano_of < Global.exercicio ? "EMR" : "EMO"});
                            }

                            // Restos liquidations use a fixed account looked up by code for the
                            // current exercise, with a different code before the cutoff year.
                            // Current-exercise ones derive the account from the despesa in rs
                            // column 3 through sugerirAplicacao or sugerirAplicacao2013, and a 0
                            // returned by either is written as is.
                            int id_aplicacao;

                            if (ano_of < Global.exercicio) {
                                if (Global.exercicio < 2013) {
                                    id_aplicacao = Funcao.getIdPlanoConta(c, "212160203", Global.exercicio);

                                } else {
                                    id_aplicacao = Funcao.getIdPlanoConta(c, "218919903", Global.exercicio);
                                }

                            } else {
                                if (Global.exercicio < 2013) {
                                    id_aplicacao = sugerirAplicacao(rs.getString(3), c);
                                } else {
                                    id_aplicacao = sugerirAplicacao2013(c, rs.getString(3));
                                }
                            }

                            ps.setInt(12, id_aplicacao);

                            // gravarComoLiquidado runs only after the insert succeeds; a failed
                            // insert throws, and the catch rolls back the row.
                            ps.executeUpdate();

                            gravarComoLiquidado(id_movimento, c);
                        } else {
                            // Reported only; the movement keeps its unmarked state, so it is
                            // listed again after the reload.
                            progress.setVisible(false);
                            Util.mensagemAlerta("Empenho já está liquidado " + rs.getString(4) + " O.F. " + Util.extrairStr(eddyModel.getValueAt(i, 4)));
                            progress.setVisible(true);
                        }
                    } else {
                        // No original empenho for this O.F. and exercise: the row is reported,
                        // nothing is written for it, and it stays in the grid.
                        progress.setVisible(false);
                        Util.mensagemAlerta("Não foi encontrado empenho para a O.F. " + Util.extrairStr(eddyModel.getValueAt(i, 4)));
                        progress.setVisible(true);
                    }

                    // Commits this row's sub, liquidation and movement mark together, before the
                    // next row starts.
                    c.commit();
                }
            }

            // Disposed before escrituração and the final message, so neither appears behind the
            // progress dialog.
            progress.dispose();
            // Runs after the loop, once every written row is committed, and each call goes through
            // acesso outside the transaction. An exception skips this, so rows committed before
            // the failure are not passed to alterarLiquidacao.
            for (Object[] l : liquidadas) {
                Global.alterarLiquidacao(acesso, (Integer) l[0], (String) l[1]);
            }

            // Also shown when every ticked row was skipped with an alert.
            Util.mensagemInformacao("Liquidação concluída!");
        } catch (Exception ex) {
            try {

                // Undoes only the uncommitted work of the row that failed; earlier rows were
                // already committed.
                c.rollback();

            } catch (SQLException ex1) {
                ex1.printStackTrace();
            }
            // The error is reported, and the method then goes on to close the connection and
            // reload the grid.
            Util.erro("Falha ao liquidar.", ex);
        } finally {
            progress.dispose();
            try {

                c.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        // recarrega a tabela depois de processar a liquidacao
        preencherTabela();
    }

    /**
     * This returns the contrapartida account (ID_REGPLANO) of the despesa for the current
     * exercise, or 0 when there is none. It runs on the connection passed in, which liquidar gives
     * as its liquidation transaction.
     */
    private int sugerirAplicacao2013(EddyConnection transacao, String id_subelemento) {
        System.out.println(id_subelemento.substring(0, 6));
        // Stays 0 when the despesa has no contrapartida in the exercise.
        int id_contrapartida = 0;
        // The inner join to CONTABIL_PLANO_CONTA drops a contrapartida that has no plan account,
        // which also leaves the result at 0.
        String sql = "SELECT p.ID_REGPLANO FROM CONTABIL_DESPESA D\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = d.ID_CONTRAPARTIDA\n"
                + "WHERE d.ID_EXERCICIO = " + Global.exercicio + " and D.ID_DESPESA = " + Util.quotarStr(id_subelemento);

        ResultSet qry = null;
        try {
            try {
                // Runs on the given connection, so it also sees the caller's uncommitted writes.
                qry = transacao.createEddyStatement().executeQuery(sql);
                if (qry.next()) {
                    id_contrapartida = qry.getInt(1);
                }
            } catch (Exception e) {
                // Any SQL error becomes a RuntimeException, which liquidar's catch handles like
                // any other failure.
                throw new RuntimeException(e);
            }
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return id_contrapartida;
    }

    /**
     * This builds the liquidation history from the items of the entries matching stock, entry
     * date, órgão, supplier and document, as "qty unit name" joined by ';'. Decimal points in the
     * quantity become commas, so 2.5 KG of ARROZ reads "2,5 KG ARROZ". It uses the shared
     * connection, outside the caller's transaction.
     */
    public String getHistorico(String id_estoque, int id_fornecedor, String documento) {
        StringBuilder historico = new StringBuilder();
        try {
            // Uses the shared connection of acesso and closes the statement after reading.
            EddyStatement stmt = acesso.getEddyConexao().createEddyStatement();
            String sql = "select es.NOME as DESCRICAO, ei.QUANTIDADE, es.UNIDADE\n"
                    + "from ESTOQUE_MOVIMENTO E \n"
                    + "left join ESTOQUE_MOVIMENTO_ITEM EI on E.ID_MOVIMENTO = EI.ID_MOVIMENTO \n"
                    + "left join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and F.ID_ORGAO = E.ID_ORGAO \n"
                    + "left join ESTOQUE_MATERIAL es on es.ID_MATERIAL = ei.ID_MATERIAL\n"
                    + "where E.ID_ESTOQUE = " + id_estoque
                    + " and E.DATA = " + Util.parseSqlDate(txtData.getText(), Global.gAcesso.getSgbd())
                    + "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand E.ID_FORNECEDOR = " + id_fornecedor
                    + "\nand E.DOCUMENTO = " + Util.quotarStr(documento)
                    + "\nand E.ENTRADA = 'S'";

            ResultSet qry = stmt.executeQuery(sql);

            while (qry.next()) {
                historico.append(qry.getString(2).replaceAll("\\.", ",")).append(" ").append(qry.getString(3))
                        .append(" ").append(qry.getString(1).trim()).append(";");
            }

            // remove o ultimo separador
            if (historico.length() > 0) {
                // Drops the trailing semicolon, so three items read a;b;c.
                historico.delete(historico.length() - 1, historico.length());
            }
            // A text longer than 900 characters is cut to 900 and given a continuation note, so
            // the result can exceed 900 by the length of that note.
            if (historico.length() > 900) {
                historico.delete(900, historico.length());
                historico.append("...\nContinua no anexo...");
            }
            stmt.close();
        } catch (Exception e) {
            // Errors are rethrown unchecked; in liquidar they reach the catch, which rolls back
            // the current row.
            throw new RuntimeException(e);
        }

        System.out.println(historico.toString());
        return historico.toString();
    }

    /**
     * This sums liquidations over every EMO, EOA, SEO and SOA row of the empenho in the given
     * exercise, or over its EMR, ERA, SER and SRA rows when that exercise is an earlier one (restos).
     * SUM always returns exactly one row, so get(0) exists even when nothing matches.
     * The query runs through acesso, not the liquidation transaction.
     */
    public double getLiquidada(int idEmpenho, int exercicio) {
        // Only the type list changes with the exercise: restos types for an exercise earlier than
        // Global.exercicio, current-exercise types otherwise.
        String sql = "SELECT SUM(L.VALOR) \n"
                + "from CONTABIL_LIQUIDACAO L \n"
                + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO \n"
                + "where E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand E.ID_EXERCICIO = " + exercicio
                + "\nand E.ID_EMPENHO = " + idEmpenho
                + "\nand E.TIPO_DESPESA IN " + (exercicio < Global.exercicio ? "('EMR', 'ERA', 'SER', 'SRA') " : "('EMO', 'EOA', 'SEO', 'SOA') ");

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns the NUMERO for a new sub of empenho id through acesso.gerarChave, over the rows
     * chosen by tipo, which arrives quoted, as in 'SER' with its quotes.
     */
    private int nEmpenho(int id, String tipo, int exercicio) {
        String where_sql;
        String where_ano = "1 = 1";
        int chave = 0;

        // A non-SER tipo looks only at rows of that type in the current exercise. For SER,
        // Global.numSubResto widens the range to every exercise up to the empenho's and counts SEO
        // and SER together; otherwise only SER rows of the empenho's exercise count.
        if (!tipo.equals("'SER'")) {
            where_ano = "ID_EXERCICIO = " + Global.exercicio;
            where_sql = "\nAND TIPO_DESPESA = " + tipo;
        } else if (Global.numSubResto) {
            where_ano = "ID_EXERCICIO <= " + exercicio;
            where_sql = "\nAND TIPO_DESPESA IN ('SEO', 'SER') ";
        } else {
            where_ano = "ID_EXERCICIO = " + exercicio;
            where_sql = "\nAND TIPO_DESPESA IN ('SER') ";
        }

        // Runs through acesso, outside the liquidation transaction.
        chave = acesso.gerarChave("CONTABIL_EMPENHO", "NUMERO",
                where_ano + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + where_sql + "\nAND ID_EMPENHO = " + id);
        return chave;
    }

    /**
     * Tells whether the empenho has any numbered row (NUMERO other than 0) in the given exercise
     * whose DATA falls in the year of Global.exercicio.
     */
    private boolean existeSub(int id, int exercicio, EddyConnection c) throws SQLException {
        String sql = "select count(*) "
                + "\nfrom CONTABIL_EMPENHO E "
                + "\nwhere E.NUMERO <> 0 and E.ID_EMPENHO = " + id
                + "\nand E.ID_EXERCICIO = " + exercicio
                + "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand extract(year from E.DATA) = " + Global.exercicio;

        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        // COUNT returns exactly one row, so the result of next is not checked.
        rs.next();
        int qtde = rs.getInt(1);

        rs.getStatement().close();

        return (qtde != 0);
    }

    /**
     * True when the liquidations recorded against this ID_REGEMPENHO sum to more than zero,
     * counted only when that row is an original empenho with NUMERO 0.
     */
    private boolean possuiLiquidacao(int id, EddyConnection c) throws SQLException {
        String sql = "select sum(l.valor) "
                + "\nfrom CONTABIL_LIQUIDACAO L "
                + "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "\nwhere E.NUMERO = 0 and L.ID_REGEMPENHO = " + id;

        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        // JDBC getInt reads a null SUM as 0, so an empenho with no liquidations gives false.
        int qtde = rs.getInt(1);

        rs.getStatement().close();

        return (qtde > 0);
    }

    /**
     * Computes the vencimento from the row's prazo. With no prazo, a null or à vista interval, or
     * an interval text not handled below, it is the date in txtVenctoVista; otherwise
     * INTERVALO_QTD units are added to the entry date in txtData.
     */
    private java.sql.Date calcularVencimento(Integer id_prazo, EddyConnection c) throws SQLException {
        if (id_prazo == null) {
            return new Date(Util.parseBrStrToDate(txtVenctoVista.getText()).getTime());
        }

        // The prazo is read for the current órgão on the given connection.
        String sql = "select INTERVALO, INTERVALO_QTD from CONTABIL_CONTRATO_PRAZO where ID_PRAZO = " + id_prazo
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet rs = c.createEddyStatement().executeQuery(sql);

        try {
            rs.next();

            String intervalo = rs.getString(1);

            if (intervalo == null || intervalo.equals("À vista")) {
                return new Date(Util.parseBrStrToDate(txtVenctoVista.getText()).getTime());
            } else {
                int qtd = rs.getInt(2);

                GregorianCalendar gc = new GregorianCalendar();

                gc.setTime(Util.parseBrStrToDate(txtData.getText()));

                // Month addition clamps to the month's end, so an entry on the 31st of January
                // with a one-month prazo falls on the last day of February.
                if (intervalo.equals("Mês")) {
                    gc.add(GregorianCalendar.MONTH, qtd);
                    return new Date(gc.getTimeInMillis());
                } else if (intervalo.equals("Dia (corrido)")) {
                    gc.add(GregorianCalendar.DATE, qtd);
                    return new Date(gc.getTimeInMillis());
                } else if (intervalo.equals("Dia útil")) {
                    return new Date(addDiasUteis(gc.getTime(), qtd).getTime());
                }
            }
        } finally {
            // Closes the statement on every return path of the try.
            rs.getStatement().close();
        }

        // Reached only when the interval text matches none of the handled cases.
        return new Date(Util.parseBrStrToDate(txtVenctoVista.getText()).getTime());
    }

    /**
     * Steps one day at a time from base, counting only days that are not Saturday or Sunday; base
     * itself is never counted, holidays are not considered, and a zero or negative count returns
     * base unchanged.
     */
    private static java.util.Date addDiasUteis(java.util.Date base, int diasUteis) {

        GregorianCalendar gc1 = new GregorianCalendar();
        gc1.setTime(base);
        while (diasUteis > 0) {
            gc1.add(GregorianCalendar.DATE, 1);

            if (gc1.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY || gc1.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY) {
                continue;
            }
            diasUteis--;
        }
        return gc1.getTime();
    }

    /**
     * Marks the movement LIQUIDACAO = 'S' on the transaction, which drops it from the grid query
     * once committed. Errors are printed and not rethrown.
     */
    private void gravarComoLiquidado(int id, EddyConnection c) throws SQLException {
        try {
            String sql;
            sql = "update ESTOQUE_MOVIMENTO set LIQUIDACAO = 'S' "
                    + "\nwhere ID_MOVIMENTO = " + id;
            EddyStatement s = c.createEddyStatement();
            s.executeUpdate(sql);
            s.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks the subelement up by ID_REGDESPESA in the given exercise; a missing row or an SQL
     * error, which is printed, yields false, and liquidar then skips the patrimônio dialog.
     */
    private boolean isPatrimonio(EddyConnection c, int id, int exercicio) {
        boolean out = false;

        try {
            Statement stm = c.createEddyStatement();
            // material permanente: ID_DESPESA com "52" nas posições 5 e 6 (nível 6 a partir de 2013, nível 5 antes)
            String where_nivel = "NIVEL = 6";
            if (Global.exercicio < 2013) {
                where_nivel = "NIVEL = 5";
            }
            ResultSet rs = stm.executeQuery("select ID_DESPESA "
                    + "\nfrom CONTABIL_DESPESA"
                    + "\nwhere ID_EXERCICIO = " + exercicio + " and " + where_nivel + " and ID_REGDESPESA = " + Util.quotarStr(id));

            // For example, an ID_DESPESA of 44905200 has 52 as its fifth and sixth characters and
            // gives true.
            if (rs.next() && rs.getString(1).substring(4, 6).equals("52")) {
                out = true;
            }

            rs.close();
            stm.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return out;
    }

    /**
     * Maps the despesa code to a plan account code through a chain of prefix tests where the first
     * match wins, then returns that account's ID_REGPLANO at level 6 in the current exercise, or 0
     * with an alert when it is not found.
     */
    private int sugerirAplicacao(String id_subelemento, EddyConnection c) {
        String resultado = "";

        // Most tests use the first six characters, some the first eight. For example, 31901160
        // enters this group through 319011 and gets 212120101 from the first inner test, while
        // 31901199 in the same group falls to the final else and gets 212120102.
        if (id_subelemento.substring(0, 6).equals("319001")
                || id_subelemento.substring(0, 6).equals("319003")
                || id_subelemento.substring(0, 6).equals("319004")
                || id_subelemento.substring(0, 6).equals("319009")
                || id_subelemento.substring(0, 6).equals("319011")
                || id_subelemento.substring(0, 6).equals("319016")
                || id_subelemento.substring(0, 6).equals("319092")
                || id_subelemento.substring(0, 6).equals("319094")
                || id_subelemento.substring(0, 6).equals("319016")
                || id_subelemento.substring(0, 6).equals("449004")
                || id_subelemento.substring(0, 6).equals("449014")
                || id_subelemento.substring(0, 6).equals("319008")) {

            if (id_subelemento.substring(0, 8).equals("31901160")) {
                resultado = "212120101";
            } else if (id_subelemento.substring(0, 6).equals("319008")) {
                resultado = "212120102";
            } else if (id_subelemento.substring(0, 6).equals("333093")) {
                resultado = "212250000";
            } else if (id_subelemento.substring(0, 6).equals("334901")) {
                resultado = "212120102";
            } else {
                resultado = "212120102";
            }
        } else if (id_subelemento.substring(0, 6).equals("319034")) {
            resultado = "212110100";
        } else if (id_subelemento.substring(0, 8).equals("31909101")
                || id_subelemento.substring(0, 8).equals("31909106")) {
            resultado = "212170201";
        } else if (id_subelemento.substring(0, 8).equals("31909123")
                || id_subelemento.substring(0, 8).equals("31909136")) {
            resultado = "212170201";
        } else if (id_subelemento.substring(0, 8).equals("31901301")) {
            resultado = "212130300";
        } else if (id_subelemento.substring(0, 8).equals("31901302")) {
            resultado = "212130100";
        } else if (id_subelemento.substring(0, 8).equals("31901311")) {
            resultado = "212130300";
        } else if (id_subelemento.substring(0, 8).equals("33904712")) {
            resultado = "212150900";
        } else if (id_subelemento.substring(0, 8).equals("33904718")) {
            resultado = "212130200";
        } else if (id_subelemento.substring(0, 8).equals("33904799")) {
            resultado = "212159900";
        } else if (id_subelemento.substring(0, 8).equals("32902101")
                || id_subelemento.substring(0, 8).equals("32902103")
                || id_subelemento.substring(0, 8).equals("33909103")
                || id_subelemento.substring(0, 8).equals("33909104")
                || id_subelemento.substring(0, 8).equals("33909105")
                || id_subelemento.substring(0, 8).equals("33909199")
                || id_subelemento.substring(0, 8).equals("32902199")
                || id_subelemento.substring(0, 6).equals("329022")
                || id_subelemento.substring(0, 6).equals("329023")
                || id_subelemento.substring(0, 6).equals("329024")
                || id_subelemento.substring(0, 6).equals("329025")
                || id_subelemento.substring(0, 6).equals("339031")
                || id_subelemento.substring(0, 6).equals("339048")
                || id_subelemento.substring(0, 6).equals("339049")
                || id_subelemento.substring(0, 6).equals("339092")
                || id_subelemento.substring(0, 6).equals("339093")
                || id_subelemento.substring(0, 6).equals("449025")
                || id_subelemento.substring(0, 6).equals("449020")
                || id_subelemento.substring(0, 6).equals("449061")
                || id_subelemento.substring(0, 6).equals("449003")
                || id_subelemento.substring(0, 6).equals("319067")
                || id_subelemento.substring(0, 6).equals("459193")
                || id_subelemento.substring(0, 6).equals("469074")) {
            resultado = "212199900";
        } else if (id_subelemento.substring(0, 8).equals("32909204")
                || id_subelemento.substring(0, 6).equals("459067")) {
            resultado = "212210100";
        } else if (id_subelemento.substring(0, 6).equals("339014")
                || id_subelemento.substring(0, 6).equals("459066")) {
            resultado = "212199900";
        } else if (id_subelemento.substring(0, 6).equals("332041")
                || id_subelemento.substring(0, 6).equals("339041")
                || id_subelemento.substring(0, 6).equals("333041")
                || id_subelemento.substring(0, 6).equals("449041")
                || id_subelemento.substring(0, 6).equals("442041")
                || id_subelemento.substring(0, 6).equals("443041")) {
            resultado = "212199900";
        } else if (id_subelemento.substring(0, 8).equals("46907101")
                || id_subelemento.substring(0, 6).equals("469072")
                || id_subelemento.substring(0, 6).equals("469075")
                || id_subelemento.substring(0, 6).equals("339018")) {
            resultado = "212219900";
        } else if (id_subelemento.substring(0, 6).equals("339030")
                || id_subelemento.substring(0, 6).equals("339032")
                || id_subelemento.substring(0, 6).equals("339033")
                || id_subelemento.substring(0, 6).equals("339035")
                || id_subelemento.substring(0, 6).equals("339036")
                || id_subelemento.substring(0, 6).equals("339037")
                || id_subelemento.substring(0, 6).equals("339038")
                || id_subelemento.substring(0, 6).equals("339039")
                || id_subelemento.substring(0, 6).equals("449030")
                || id_subelemento.substring(0, 6).equals("449033")
                || id_subelemento.substring(0, 6).equals("449035")
                || id_subelemento.substring(0, 6).equals("449036")
                || id_subelemento.substring(0, 6).equals("449037")
                || id_subelemento.substring(0, 6).equals("449051")
                || id_subelemento.substring(0, 6).equals("449052")
                || id_subelemento.substring(0, 6).equals("459061")
                || id_subelemento.substring(0, 6).equals("459062")
                || id_subelemento.substring(0, 6).equals("459064")
                || id_subelemento.substring(0, 6).equals("459065")
                || id_subelemento.substring(0, 6).equals("339046")) {
            resultado = "212110100";

        } else if (id_subelemento.substring(0, 6).equals("339130")
                || id_subelemento.substring(0, 6).equals("339132")
                || id_subelemento.substring(0, 6).equals("339133")
                || id_subelemento.substring(0, 6).equals("339135")
                || id_subelemento.substring(0, 6).equals("339136")
                || id_subelemento.substring(0, 6).equals("339137")
                || id_subelemento.substring(0, 6).equals("339138")
                || id_subelemento.substring(0, 6).equals("339139")
                || id_subelemento.substring(0, 6).equals("449130")
                || id_subelemento.substring(0, 6).equals("449133")
                || id_subelemento.substring(0, 6).equals("449135")
                || id_subelemento.substring(0, 6).equals("449136")
                || id_subelemento.substring(0, 6).equals("449137")
                || id_subelemento.substring(0, 6).equals("449151")
                || id_subelemento.substring(0, 6).equals("449152")
                || id_subelemento.substring(0, 6).equals("459161")
                || id_subelemento.substring(0, 6).equals("459162")
                || id_subelemento.substring(0, 6).equals("459164")
                || id_subelemento.substring(0, 6).equals("459165")
                || id_subelemento.substring(0, 6).equals("339146")) {
            resultado = "212110100";
        } else if (id_subelemento.substring(0, 6).equals("335041")
                || id_subelemento.substring(0, 6).equals("339041")) {
            resultado = "212199900";
        } else if (id_subelemento.substring(0, 6).equals("445042")
                || id_subelemento.substring(0, 6).equals("335043")
                || id_subelemento.substring(0, 6).equals("339043")
                || id_subelemento.substring(0, 6).equals("335039")) {
            resultado = "212110300";
        } else if (id_subelemento.substring(0, 8).equals("31901341")) {
            resultado = "212131601";
        } else if (id_subelemento.substring(0, 8).equals("31901342")) {
            resultado = "212131602";
        } else if (id_subelemento.substring(0, 8).equals("31901343")) {
            resultado = "212131603";
        } else if (id_subelemento.substring(0, 8).equals("31901351")) {
            resultado = "212131611";
        } else if (id_subelemento.substring(0, 8).equals("31901352")) {
            resultado = "212131612";
        } else if (id_subelemento.substring(0, 8).equals("31901353")) {
            resultado = "212131613";
        } else if (id_subelemento.substring(0, 6).equals("339031")) {
            resultado = "212199900";
        } else if (id_subelemento.substring(0, 6).equals("339008")) {
            resultado = "212199900";
        } else if (id_subelemento.substring(0, 6).equals("445042")) {
            resultado = "212110300";
        }

        // Only the first result row is read; an SQL error is printed and leaves the result at 0.
        int out = 0;

        try {
            Statement stm = c.createEddyStatement();

            ResultSet rs = stm.executeQuery("select ID_REGPLANO "
                    + "\nfrom CONTABIL_PLANO_CONTA"
                    + "\nwhere ID_EXERCICIO = " + Global.exercicio + " and NIVEL = 6 and ID_PLANO = " + Util.quotarStr(resultado));

            if (rs.next()) {
                out = rs.getInt(1);
            } else {
                // The alert shows both the code looked up and the despesa, and 0 is returned.
                Util.mensagemAlerta("Plano de contas não localizado: " + resultado + " Conta de Despesa: " + id_subelemento);
            }

            rs.close();
            stm.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Returns true only when the empenho's contract, extended by its latest aditivo if any, ended
     * before the document date and the user answers no to going on; no contract, an unexpired one
     * or a yes gives false. For example, a contract ending on the 10th with a document dated the
     * 12th asks the question.
     */
    public boolean verificaDataContrato(int id_regempenho, java.util.Date data_documento) {

        String sql = "SELECT C.DT_TERMINO, C.ID_CONTRATO, E.ID_EXERCICIO, E.ID_EMPENHO, E.ID_ORGAO\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_CONTRATO C ON C.ID_CONTRATO = E.ID_CONTRATO AND C.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE E.ID_REGEMPENHO  = " + id_regempenho;

        Vector qry = acesso.getVector(sql);

        if (qry.size() > 0) {
            java.util.Date data = null;
            // The contract id goes through desmascarar with the ####/####-# mask before the
            // aditivo lookup and the message.
            String contrato = Util.desmascarar("####/####-#", Util.extrairStr(((Object[]) qry.get(0))[1]));

            // An aditivo end date, when found, replaces the contract's own DT_TERMINO.
            data = verificaAditivo(contrato, Util.extrairStr(((Object[]) qry.get(0))[4]));
            if (data == null) {
                data = Util.extrairDate(((Object[]) qry.get(0))[0], acesso.getSgbd());
            }

            // Strictly earlier: a contract ending at the document date's own instant is not
            // treated as expired.
            if (data.getTime() < data_documento.getTime()) {
                if (Util.confirmado("Empenho '" + Util.extrairStr(((Object[]) qry.get(0))[3]) + "/" + Util.extrairStr(((Object[]) qry.get(0))[2]) + "' de contrato '"
                        + contrato + "' Vencido  em '" + Util.parseSqlToBrDate(data) + "'\nQuer prosseguir com a liquidação? Se não contate a divisão de compras")) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the latest DT_TERMINO among the contracts of the órgão whose ID_PARENTE is this
     * contract, or null when there is none.
     */
    public java.util.Date verificaAditivo(String idContrato, String idOrgao) {
        String sql = "SELECT coalesce(MAX(A.DT_TERMINO), null)\n"
                + "FROM CONTABIL_CONTRATO A\n"
                + "WHERE A.ID_ORGAO = " + Util.quotarStr(idOrgao)
                + "\nAND A.ID_PARENTE = " + Util.quotarStr(idContrato);

        Vector qry = acesso.getVector(sql);

        if (qry.size() > 0) {

            // An aggregate returns one row even when nothing matches, so null is decided by the
            // value read, not by the row count.
            if (Util.extrairStr(((Object[]) qry.get(0))[0]) != null
                    && !Util.extrairStr(((Object[]) qry.get(0))[0]).equals("")) {
                return Util.extrairDate(((Object[]) qry.get(0))[0]);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Builds the filter bar (entry date, stock, Filtrar, à vista vencimento, help) above the grid
     * and the action bar (Liquidar, Fechar and four links) below it, and wires each control to its
     * handler.
     */
    private void initComponents() {
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        scrlPrincipal = new javax.swing.JScrollPane();
        tblPrincipal = new javax.swing.JTable();
        jLabel4 = new javax.swing.JLabel();
        txtEstoque = new javax.swing.JComboBox();
        btnCancelar1 = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        txtData = new componente.EddyFormattedTextField();
        jLabel6 = new javax.swing.JLabel();
        txtVenctoVista = new componente.EddyFormattedTextField();
        labAjuda1 = new componente.EddyLinkLabel();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnCancelar = new javax.swing.JButton();
        btnIncluir = new javax.swing.JButton();
        labListagem = new componente.EddyLinkLabel();
        labImprimir = new componente.EddyLinkLabel();
        labListagem1 = new componente.EddyLinkLabel();
        labCotacao = new componente.EddyLinkLabel();

        setLayout(new java.awt.BorderLayout());

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        // Placeholder model; iniciarTabelaPrincipal replaces it with eddyModel right after
        // construction.
        tblPrincipal.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                new Object [0],
                new Object [0],
                new Object [0],
                new Object [0]
            },
            new String [0]
        ));
        scrlPrincipal.setViewportView(tblPrincipal);

        jLabel4.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel4.setText("Almoxarifado:");

        txtEstoque.setBackground(new java.awt.Color(250, 250, 250));
        txtEstoque.setFont(new java.awt.Font("Dialog", 1, 11));
        txtEstoque.setName("ID_APLICACAO"); // NOI18N
        txtEstoque.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtEstoqueKeyPressed(evt);
            }
        });

        btnCancelar1.setBackground(new java.awt.Color(250, 250, 250));
        btnCancelar1.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/filtro_16.png"))); // NOI18N
        btnCancelar1.setMnemonic('i');
        btnCancelar1.setText("Filtrar");
        btnCancelar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelar1ActionPerformed(evt);
            }
        });

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel5.setText("Data Entrada:");

        txtData.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtData.setMask("##/##/####");
        txtData.setName("DATA"); // NOI18N
        txtData.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtDataFocusGained(evt);
            }
        });
        // Key releases on the date drive the day-only autofill in txtDataKeyReleased.
        txtData.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtDataKeyReleased(evt);
            }
        });

        jLabel6.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel6.setText("Vencto à vista:");

        txtVenctoVista.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtVenctoVista.setMask("##/##/####");
        txtVenctoVista.setName("DATA"); // NOI18N
        txtVenctoVista.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtVenctoVistaFocusGained(evt);
            }
        });
        txtVenctoVista.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtVenctoVistaKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtVenctoVistaKeyReleased(evt);
            }
        });

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11));
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(scrlPrincipal)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel5)
                        .add(29, 29, 29)
                        .add(jLabel4)
                        .add(389, 389, 389)
                        .add(jLabel6)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(txtEstoque, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 365, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(btnCancelar1)
                        .add(6, 6, 6)
                        .add(txtVenctoVista, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 156, Short.MAX_VALUE)
                        .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(10, 10, 10))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(11, 11, 11)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel5)
                    .add(jLabel4)
                    .add(jLabel6))
                .add(6, 6, 6)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtEstoque, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(txtVenctoVista, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlPrincipal, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        btnCancelar.setBackground(new java.awt.Color(250, 250, 250));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/door_out.png"))); // NOI18N
        btnCancelar.setMnemonic('F');
        btnCancelar.setText("Fechar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new java.awt.Color(250, 250, 250));
        btnIncluir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnIncluir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/registrar_16.png"))); // NOI18N
        btnIncluir.setMnemonic('E');
        btnIncluir.setText("Liquidar...");
        btnIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        labListagem.setBackground(new java.awt.Color(255, 255, 255));
        labListagem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/listagem_16.png"))); // NOI18N
        labListagem.setText("Listagem de liquidação");
        labListagem.setFont(new java.awt.Font("Dialog", 0, 9));
        labListagem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labListagemMouseClicked(evt);
            }
        });

        labImprimir.setBackground(new java.awt.Color(255, 255, 255));
        labImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_16.png"))); // NOI18N
        labImprimir.setText("Imprimir sub-empenho");
        labImprimir.setFont(new java.awt.Font("Dialog", 0, 9));
        labImprimir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labImprimirMouseClicked(evt);
            }
        });

        labListagem1.setBackground(new java.awt.Color(255, 255, 255));
        labListagem1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/listagem_16.png"))); // NOI18N
        labListagem1.setText("Listagem sub-empenho");
        labListagem1.setFont(new java.awt.Font("Dialog", 0, 9));
        labListagem1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labListagem1MouseClicked(evt);
            }
        });

        labCotacao.setBackground(new java.awt.Color(255, 255, 255));
        labCotacao.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/action_check.png"))); // NOI18N
        labCotacao.setText("Atualizar como impresso");
        labCotacao.setFont(new java.awt.Font("Dialog", 0, 9));
        labCotacao.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labCotacaoMouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator5)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(btnIncluir)
                .add(6, 6, 6)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(25, 25, 25)
                .add(labListagem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(labListagem1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(labImprimir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(labCotacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(42, 66, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(btnIncluir)
                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(pnlBaixoLayout.createSequentialGroup()
                        .add(5, 5, 5)
                        .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(labListagem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(labListagem1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(labImprimir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(labCotacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Filtrar: refuses while the blank stock is selected; an empty date still clears the grid
     * through preencherTabela's early return.
     */
    private void btnCancelar1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelar1ActionPerformed
        if (txtEstoque.getSelectedIndex() == 0) {
            Util.mensagemAlerta("Selecione o Almoxarifado!");
        } else {
            preencherTabela();
        }
    }//GEN-LAST:event_btnCancelar1ActionPerformed

    /**
     * Asks for confirmation before running liquidar over the ticked rows.
     */
    private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed

        if (Util.confirmado("Tem certeza que deseja LIQUIDAR as entradas marcadas na grade?")) {

            liquidar();
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    /**
     * Closes the panel through fechar, which also runs the callback.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void txtEstoqueKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtEstoqueKeyPressed
    }//GEN-LAST:event_txtEstoqueKeyPressed

    /**
     * Selecting all lets a newly typed date replace the old one.
     */
    private void txtDataFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDataFocusGained
        txtData.selectAll();
    }//GEN-LAST:event_txtDataFocusGained

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt) {
    }

    /**
     * When only the day has been typed, completes the date with the competência month as two
     * digits and the exercise year, then fills the à vista vencimento. For example, typing 15 with
     * competência month 3 gives 15, 03 and the exercise year.
     */
    private void txtDataKeyReleased(java.awt.event.KeyEvent evt) {
        if (Util.desmascarar("  /  /    ", txtData.getText()).length() == 2) {
            txtData.setText(txtData.getText().substring(0, 2)
                    + Util.formatar("00", Global.Competencia.mes) + Global.exercicio);

            // The completed text is parsed again, so the day typed must form a valid date with
            // that month and year.
            java.sql.Date data_ = new java.sql.Date(Util.parseBrStrToDate(txtData.getText()).getTime());
            // The à vista vencimento is set from Funcao.addDias applied to the completed entry
            // date with 1.
            txtVenctoVista.setText(Util.parseSqlToBrDate(Funcao.addDias(data_, 1)));
        }
    }

    private void txtVenctoVistaFocusGained(java.awt.event.FocusEvent evt) {
    }

    private void txtVenctoVistaKeyPressed(java.awt.event.KeyEvent evt) {

    }

    private void txtVenctoVistaKeyReleased(java.awt.event.KeyEvent evt) {

    }

    /**
     * Yes opens the orçamentária liquidation listing in mode 1; no opens mode 2 instead of
     * cancelling.
     */
    private void labListagemMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labListagemMouseClicked

        if (Util.confirmado("Imprimir liquidações orçamentarias?")) {
            DlgListaLiquidacao dlg = new DlgListaLiquidacao(acesso, 1);
            dlg.setLiquidacaoOrcamentaria(true);
            dlg.setVisible(true);
        } else {
            DlgListaLiquidacao dlg = new DlgListaLiquidacao(acesso, 2);
            dlg.setVisible(true);
        }
    }//GEN-LAST:event_labListagemMouseClicked

    /**
     * Yes prints orçamentário sub-empenhos, no prints restos ones, both in mode 1.
     */
    private void labImprimirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labImprimirMouseClicked

        if (Util.confirmado("Imprimir liquidações orçamentarias?")) {
            DlgEmissaoSubOrcamentario dlg = new DlgEmissaoSubOrcamentario(acesso, 1);
            dlg.setVisible(true);
        } else {
            DlgEmissaoSubResto dlg = new DlgEmissaoSubResto(acesso, 1);
            dlg.setVisible(true);
        }

    }//GEN-LAST:event_labImprimirMouseClicked

    /**
     * The same choice as the printout link, with mode 2 for both dialogs.
     */
    private void labListagem1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labListagem1MouseClicked

        if (Util.confirmado("Imprimir Empenhos orçamentarios?")) {
            DlgEmissaoSubOrcamentario dlg = new DlgEmissaoSubOrcamentario(acesso, 2);
            dlg.setVisible(true);
        } else {
            DlgEmissaoSubResto dlg = new DlgEmissaoSubResto(acesso, 2);
            dlg.setVisible(true);

        }
    }//GEN-LAST:event_labListagem1MouseClicked

    /**
     * On Sim marks as printed every liquidation of the logged operator still at N, with no órgão
     * filter, then the operator's SEO and SER sub-empenhos of the current órgão. Each update runs
     * through executarSQLDireto, and a false result throws a RuntimeException carrying acesso's
     * last message.
     */
    private void labCotacaoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labCotacaoMouseClicked
        String[] opcoes = new String[]{"Sim", "Não"};
        int escolha = JOptionPane.showOptionDialog(this, "Considerar liquidações e sub-empenhos como impressso ?",
                "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
        String sql;
        if (escolha == 0) {
            sql = "UPDATE CONTABIL_LIQUIDACAO SET IMPRESSO = 'S' WHERE OPERADOR = "
                    + Util.quotarStr(Global.Usuario.login) + " AND IMPRESSO = 'N' ";

            if (!acesso.executarSQLDireto(sql)) {
                throw new RuntimeException("Falha ao atualizar liquidacao. " + acesso.getUltimaMensagem());
            }

            sql = "UPDATE CONTABIL_EMPENHO SET IMPRESSO = 'S' WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND TIPO_DESPESA in ('SEO', 'SER') "
                    + " AND OPERADOR = " + Util.quotarStr(Global.Usuario.login)
                    + " AND IMPRESSO = 'N'";

            if (!acesso.executarSQLDireto(sql)) {
                throw new RuntimeException("Falha ao atualizar item sub-empenho. " + acesso.getUltimaMensagem());
            }
        }
    }//GEN-LAST:event_labCotacaoMouseClicked

    /**
     * Opens the help page for this screen.
     */
    private void labAjuda1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Liquidações pelos Estoques");
    }//GEN-LAST:event_labAjuda1MouseClicked

}
