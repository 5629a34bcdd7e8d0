/*
 * Shows a Swing search screen for liquidations of empenhos in the current exercise and órgão, with
 * per-row totals for liquidated, paid and retained amounts and their annulments. The constructor
 * builds the components, then swaps in a table backed by an EddyTableModel. Clicking the Filtrar
 * button or pressing Enter in the search field runs preencherGrid. That method turns the combo
 * index and the typed text into a WHERE condition, builds the query and loads it into the model
 * through ModeloAbstratoBusca.preencherGrid, then reformats the loaded cells. Fechar or F12
 * removes the panel from its parent and then notifies the callback.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyPanel;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PesquisarLiquidacaoSyriria extends HotkeyPanel {

    /**
     * F12 mirrors the Fechar button and closes only while that button is enabled.
     */
    @Override
    protected void eventoF12() {
        if (btnFechar.isEnabled()){
            fechar();
        }
    }
    /**
     * Base SELECT for the last search, rebuilt on every call to preencherGrid before the filter
     * and ORDER BY are appended.
     */
    private String grid_sql;
    /**
     * Key column list handed to ModeloAbstratoBusca.preencherGrid together with chaveValor.
     */
    private String[] chave = {"ID_EMPENHO"};
    private EddyTableModel eddyModel;
    /**
     * Created in iniciarTabela and set as the scroll pane's view in place of tblMain, so all
     * results appear here.
     */
    private JTable tblPrincipal;
    /**
     * Replaced with a new Vector before each search, so keys from an earlier result are not
     * carried over.
     */
    private Vector chaveValor = new Vector();
    private Acesso acesso;
    /**
     * May be null; fechar checks for that before calling it.
     */
    private Callback callback;
    /**
     * Button labelled "Fechar"; its enabled state also decides whether F12 closes the panel.
     */
    private JButton btnFechar;
    /**
     * Button labelled "Filtrar"; its action runs preencherGrid.
     */
    private JButton btnFechar1;
    private JLabel jLabel6;
    private JLabel jLabel9;
    private JPanel pnlCentro;
    private JPanel pnlTopo1;
    private JScrollPane scrlPlano;
    private JTabbedPane tblLiquidacao;
    private JTable tblMain;
    private JTextField txtBusca;
    /**
     * Combo of filter criteria. Its selected index, not its label, chooses the condition in
     * preencherGrid, so the label order and the index branches must stay aligned.
     */
    private JComboBox txtFiltrar;
    
    /**
     * initComponents must run before iniciarTabela, because iniciarTabela uses scrlPlano, which
     * initComponents creates.
     */
    public PesquisarLiquidacaoSyriria(Callback callback, Acesso a) {
        acesso = a;
        this.callback = callback;
        initComponents();
        
        iniciarTabela();
        // No query runs at construction; the grid stays empty until the first search.
        txtBusca.setText("");
    }

    /**
     * Builds one query row per liquidation that is not an annulment and fills the table. Columns 6
     * to 11 come from correlated subqueries, and only the liquidated sum (sqlLiq) also gets the
     * user's filter. The annulment sums match empenho records by ID_EMPENHO, órgão, exercise,
     * TIPO_DESPESA and NUMERO, so they can span more than one ID_REGEMPENHO. Column order in the
     * SELECT must match the thirteen model columns defined in iniciarTabela.
     */
    private void preencherGrid() {
                // Sums the row's ID_REGEMPENHO under the same fixed conditions as the outer query. The
                // closing parenthesis and GROUP BY are added only after the search filter is
                // reapplied below. SUM yields NULL, not zero, when nothing matches. Alias renaming
                // only touches an alias preceded by a space, so a filter clause must write its
                // alias after a space for this subquery to receive it.
                String sqlLiq = "(SELECT SUM(L_.VALOR) FROM CONTABIL_EMPENHO E_\n"
                + "INNER JOIN CONTABIL_LIQUIDACAO L_ ON E_.ID_REGEMPENHO = L_.ID_REGEMPENHO\n"
                + "LEFT JOIN FORNECEDOR F_ ON F_.ID_FORNECEDOR = E_.ID_FORNECEDOR AND F_.ID_ORGAO = E_.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA FH_ ON FH_.ID_FICHA = E_.ID_FICHA AND FH_.ID_EXERCICIO = E_.ID_EXERCICIO AND FH_.ID_ORGAO = E_.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_DESPESA D_ ON D_.ID_REGDESPESA = FH_.ID_REGDESPESA\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA PC_ ON PC_.ID_REGPLANO = L_.ID_APLICACAO13\n"
                + "LEFT JOIN CONTABIL_UNIDADE EX_ ON EX_.ID_UNIDADE = FH_.ID_UNIDADE AND EX_.ID_EXERCICIO = FH_.ID_EXERCICIO\n" 
                + "WHERE E_.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E_.ID_EXERCICIO = "
                + Global.exercicio + " AND E_.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                        
                        // Sums liquidations flagged ANULACAO = 'S' across the empenho records
                        // matched to the outer row. COALESCE turns "no annulments" into 0.00,
                        // unlike sqlLiq.
                        String sqlLiqAnula = "(SELECT COALESCE(SUM(LL.VALOR), 0.00) FROM CONTABIL_LIQUIDACAO LL \n"
                + "JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = LL.ID_REGEMPENHO \n"
                + "WHERE EM.ID_EMPENHO = E.ID_EMPENHO AND EM.ID_ORGAO = E.ID_ORGAO \n" 
                + "AND EM.ID_EXERCICIO = E.ID_EXERCICIO and EM.TIPO_DESPESA = E.TIPO_DESPESA\n"
                + "AND EM.NUMERO = E.NUMERO\n"
                + "AND LL.ANULACAO = 'S' )";
        
                // Same matching as sqlLiqAnula, applied to payments with ANULACAO = 'S'. The
                // leading space keeps it separate from the preceding comma when concatenated.
                String sqlPagAnula = " (SELECT COALESCE(SUM(P.VALOR), 0.00) FROM CONTABIL_PAGAMENTO P \n"
                + "JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = P.ID_REGEMPENHO \n"
                + "WHERE EM.ID_EMPENHO = E.ID_EMPENHO AND EM.ID_ORGAO = E.ID_ORGAO \n" 
                + "AND EM.ID_EXERCICIO = E.ID_EXERCICIO and EM.TIPO_DESPESA = E.TIPO_DESPESA\n"
                + "AND EM.NUMERO = E.NUMERO and p.ANULACAO = 'S')";
                
                 // The VALOR < 0 test applies to every retention. Inside the parentheses AND binds
                 // tighter than OR, so the null ID_LIQUIDACAO test applies only to retentions
                 // matched through the empenho record.
                 String sqlRetAnula = "(SELECT COALESCE(SUM(R.VALOR), 0.00) FROM CONTABIL_RETENCAO R \n"
                + "WHERE (R.ID_LIQUIDACAO = L.ID_LIQUIDACAO OR R.ID_REGEMPENHO = L.ID_REGEMPENHO \n"
                + "AND R.ID_LIQUIDACAO IS NULL) AND R.VALOR < 0)";
                 
                 
        
        // Each branch below sets at most one condition starting with " AND ", because it is
        // appended after the fixed WHERE of grid_sql. Indices 0, 1, 2 and 10 add a condition only
        // when text was typed; with empty text they leave where empty and the search lists every
        // row. Indices 3 to 9 and 11 always add their condition, even with empty text, and leave
        // it to the Util parser. For index 0, non-integer text such as "12a" makes the method
        // return before any query, so the grid keeps its previous rows. After the branches, the
        // exclusion of annulment liquidations is always appended, so outer rows and sqlLiq never
        // include them.
        String where = "";

        if (txtFiltrar.getSelectedIndex() == 0 && txtBusca.getText().length() > 0) {
            if (!Util.isInteger(txtBusca.getText())) {
                return;
            }
            where = " AND E.ID_EMPENHO = "
                    + Util.parseSqlInt(txtBusca.getText());
        }else if (txtFiltrar.getSelectedIndex() == 1 && txtBusca.getText().length() > 0) {
            where = " AND L.DATA = "
                    + Util.parseSqlDate(txtBusca.getText(), Global.gAcesso.getSgbd());
        } else if (txtFiltrar.getSelectedIndex() == 2 && txtBusca.getText().length() > 0) {
            where = " AND UPPER(F.NOME) LIKE "
                    + Util.quotarStr(txtBusca.getText().toUpperCase() + "%");
        } else if (txtFiltrar.getSelectedIndex() == 3) {
            where = " AND UPPER(F.FANTASIA) LIKE "
                    + Util.parseSqlStr(txtBusca.getText().toUpperCase() + "%");
        } else if (txtFiltrar.getSelectedIndex() == 4) {
            where = " AND L.VALOR = "
                    + Util.parseSqlFloat(txtBusca.getText());
        } else if (txtFiltrar.getSelectedIndex() == 5) {
            where = " AND E.ID_FICHA = " + Util.parseSqlInt(txtBusca.getText());
        }else if (txtFiltrar.getSelectedIndex() == 6) {
            where = " AND E.ID_COMPRA = "+ Util.parseSqlInt(txtBusca.getText());
        }
        else if (txtFiltrar.getSelectedIndex() == 7) {
            where = " AND UPPER(E.HISTORICO) LIKE "+ Util.quotarStr(txtBusca.getText().toUpperCase() + "%");
        }
        else if (txtFiltrar.getSelectedIndex() == 8) {
            where = " AND UPPER(D.ID_DESPESA) LIKE "+ Util.quotarStr(txtBusca.getText().toUpperCase() + "%");
        }
        else if (txtFiltrar.getSelectedIndex() == 9) {
            where = " AND UPPER(E.ID_CONVENIO) LIKE "+ Util.quotarStr(txtBusca.getText().toUpperCase() + "%");
        }
        else if (txtFiltrar.getSelectedIndex() == 10 && txtBusca.getText().length() > 0) {
            where = " AND UPPER(L.DOCUMENTO) LIKE "+ Util.quotarStr(txtBusca.getText().toUpperCase() + "%"); 
        }
        else if (txtFiltrar.getSelectedIndex() == 11) {
            where = " AND L.ID_LIQUIDACAO = "+ Util.parseSqlInt(txtBusca.getText());
        }
        
        
        where += "\nAND L.ANULACAO <> 'S'";
        
        // Reaplica o filtro na subconsulta, trocando os apelidos pelos sufixados com "_"
        sqlLiq = sqlLiq + where.replaceAll("( (?:E|L|F|FH|D|PC|EX))\\.(?=(?:[^']*'[^']*')*[^']*$)", "$1_.") + " AND E_.ID_REGEMPENHO = E.ID_REGEMPENHO GROUP BY E_.ID_REGEMPENHO)";
        
        // From exercise 2014 on, the query has no DISTINCT, so one row comes back per liquidation.
        // Its Pago column sums every payment of the matched empenho records, annulled ones
        // included. Its Retido column sums every matching retention, whatever its sign.
        if(Global.exercicio > 2013){
            grid_sql = "SELECT E.ID_EMPENHO, E.NUMERO, FH.ID_APLICACAO, F.CPF_CNPJ, F.NOME, L.DOCUMENTO, "
                + sqlLiq + ", " + sqlLiqAnula +
                ",\n (SELECT COALESCE(SUM(P.VALOR), 0.00) FROM CONTABIL_PAGAMENTO P " +
                "\nJOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = P.ID_REGEMPENHO " +
                "\nWHERE EM.ID_EMPENHO = E.ID_EMPENHO AND EM.ID_ORGAO = E.ID_ORGAO " +
                "\nAND EM.ID_EXERCICIO = E.ID_EXERCICIO and EM.TIPO_DESPESA = E.TIPO_DESPESA" +
                "\nAND EM.NUMERO = E.NUMERO), " + sqlPagAnula + ", " +
                "(SELECT COALESCE(SUM(R.VALOR), 0.00) FROM CONTABIL_RETENCAO R " +
                "\nWHERE R.ID_LIQUIDACAO = L.ID_LIQUIDACAO OR R.ID_REGEMPENHO = L.ID_REGEMPENHO " +
                "\nAND R.ID_LIQUIDACAO IS NULL), " + sqlRetAnula + "," +
                "\nPC.ID_PLANO" +
                "\nFROM CONTABIL_EMPENHO E" +
                "\nINNER JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
                "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                "\nLEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO" +
                "\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
                "\nLEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO13" +
                "\nLEFT JOIN CONTABIL_UNIDADE EX ON EX.ID_UNIDADE = FH.ID_UNIDADE AND EX.ID_EXERCICIO = FH.ID_EXERCICIO" +
                "\nWHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "+
                "AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        } else {
    // Up to exercise 2013, the query uses DISTINCT and leaves annulled payments out of Pago. In
    // the Retido subquery, AND binds tighter than OR, so the IS NULL and VALOR >= 0 tests apply
    // only to retentions matched by ID_REGEMPENHO, not to those matched by ID_LIQUIDACAO.
    grid_sql = "SELECT DISTINCT E.ID_EMPENHO, E.NUMERO, FH.ID_APLICACAO, F.CPF_CNPJ, F.NOME, L.DOCUMENTO, "
                + sqlLiq + ", " + sqlLiqAnula+ "," +
                "\n (SELECT COALESCE(SUM(P.VALOR), 0.00) FROM CONTABIL_PAGAMENTO P " +
                "\nJOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = P.ID_REGEMPENHO " +
                "\nWHERE EM.ID_EMPENHO = E.ID_EMPENHO AND EM.ID_ORGAO = E.ID_ORGAO " +
                "\nAND EM.ID_EXERCICIO = E.ID_EXERCICIO and EM.TIPO_DESPESA = E.TIPO_DESPESA" +
                "\nAND EM.NUMERO = E.NUMERO and p.ANULACAO <> 'S'), " + sqlPagAnula+ "," +
                "(SELECT COALESCE(SUM(R.VALOR), 0.00) FROM CONTABIL_RETENCAO R " +
                "\nWHERE R.ID_LIQUIDACAO = L.ID_LIQUIDACAO OR R.ID_REGEMPENHO = L.ID_REGEMPENHO " +
                "\nAND R.ID_LIQUIDACAO IS NULL AND R.VALOR >=0), " + sqlRetAnula+ ", " +
                "\nPC.ID_PLANO" +
                
                "\nFROM CONTABIL_EMPENHO E" +
                "\nINNER JOIN CONTABIL_LIQUIDACAO L ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
                "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                "\nLEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO" +
                "\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
                "\nLEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO13" +
                "\nLEFT JOIN CONTABIL_UNIDADE EX ON EX.ID_UNIDADE = FH.ID_UNIDADE AND EX.ID_EXERCICIO = FH.ID_EXERCICIO" +
                "\nWHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        }
        
        // The filter goes after the órgão condition, which is why every branch starts with AND.
        // Ordering by empenho groups the liquidations of one empenho together.
        String sql = grid_sql + where + " ORDER BY E.ID_EMPENHO";


        chaveValor = new Vector();
        // Runs the query against acesso and loads the rows into eddyModel, collecting the values
        // of the chave columns into chaveValor.
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave,
                chaveValor);

        // Rewrites the loaded cells in place by position. Columns 0 and 1 go through Util.formatar
        // with patterns "0000" and "000", and column 2 through the "##.###.####" mask. Columns 6
        // to 11 are converted with parseSqlToBrFloat, and column 12 (Conta) is left as returned.
        // Changing the SELECT column order requires changing these indices.
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            eddyModel.setValueAt(Util.formatar("0000", eddyModel.getRow(i).getCell(0).getData()), i, 0);
            eddyModel.setValueAt(Util.formatar("000", eddyModel.getRow(i).getCell(1).getData()), i, 1);
            eddyModel.setValueAt(Util.mascarar("##.###.####", eddyModel.getRow(i).getCell(2).getData().toString()), i, 2);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(6).getData()), i, 6);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(7).getData()), i, 7);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(8).getData()), i, 8);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(9).getData()), i, 9);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(10).getData()), i, 10);
            eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getRow(i).getCell(11).getData()), i, 11);
        }

    }

    /**
     * Defines the thirteen columns in the same order as the SELECT in preencherGrid, headers first
     * and then widths. Empenho and Núm. are VARCHAR, because they are replaced by formatted
     * strings after loading.
     */
    private void iniciarTabela() {
        tblPrincipal = new JTable();
        
        // Font style 0 is Font.PLAIN.
        tblPrincipal.setFont(new java.awt.Font("Dialog", 0, 11));

        // Replaces tblMain, which initComponents set as the view, so tblMain is no longer
        // displayed.
        scrlPlano.setViewportView(tblPrincipal);

        eddyModel = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Empenho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Núm.");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Recurso");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("CPF/CNPJ");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Documento");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Liquidado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Liq. Anulado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Pago");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        
         c = new EddyTableModel.Column();
        c.setColumn("Pago Anulado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Retido");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        
        
         c = new EddyTableModel.Column();
        c.setColumn("Retido Anulado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Conta");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        

        tblPrincipal.setModel(eddyModel);

        // Preferred widths by column position; the loop reads one entry per model column, so the
        // array needs at least as many entries as there are columns.
        int[] tamanhoColunas = {75, 55, 100, 105, 100, 380, 95, 95, 95, 95, 95, 95, 95, 100};

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            // Each column gets its own EddyTableCellRenderer, which applies the alignment
            // configured on the model columns.
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(
                    tamanhoColunas[i]);
        }

        // Must run after tblPrincipal exists, because the listeners are attached to it.
        instalarListenersEditores();
    }

    private void instalarListenersEditores() {
        tblPrincipal.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
            }
        });
        tblPrincipal.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
            }
        });
    }

    /**
     * Removes the panel from its parent before notifying the callback. The callback therefore runs
     * with the panel already detached, and a null callback just skips the notification.
     */
    private void fechar() {
        this.getParent().remove(this);
        if (callback != null) {
            callback.acao();
        }
    }
    
    private void exibirPrevisao(){
    }

    /**
     * Builds a blue title bar in the NORTH region and, in CENTER, a row with the label, combo,
     * search field, Filtrar and Fechar buttons above a single-tab pane. Sizes and gaps come from
     * the GroupLayout groups below.
     */
    private void initComponents() {

        pnlTopo1 = new JPanel();
        jLabel9 = new JLabel();
        pnlCentro = new JPanel();
        jLabel6 = new JLabel();
        btnFechar1 = new JButton();
        txtFiltrar = new JComboBox();
        txtBusca = new JTextField();
        tblLiquidacao = new JTabbedPane();
        scrlPlano = new JScrollPane();
        tblMain = new JTable();
        btnFechar = new JButton();

        setLayout(new BorderLayout());

        pnlTopo1.setBackground(new Color(0, 102, 204));
        pnlTopo1.setPreferredSize(new Dimension(100, 23));

        jLabel9.setFont(new Font("SansSerif", Font.BOLD, 12));
        jLabel9.setForeground(new Color(255, 255, 255));
        jLabel9.setText("CONSULTA DE LIQUIDAÇÃO DE EMPENHOS");

        GroupLayout pnlTopo1Layout = new GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(
            pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTopo1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel9)
                .addContainerGap(434, Short.MAX_VALUE))
        );
        pnlTopo1Layout.setVerticalGroup(
            pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel9, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
        );

        add(pnlTopo1, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        jLabel6.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jLabel6.setText("Filtrar:");

        btnFechar1.setBackground(new Color(218, 74, 56));
        btnFechar1.setFont(new Font("Dialog", 0, 11));
        btnFechar1.setForeground(new Color(255, 255, 255));
        btnFechar1.setMnemonic('F');
        btnFechar1.setText("Filtrar");
        btnFechar1.setMaximumSize(new Dimension(90, 25));
        btnFechar1.setMinimumSize(new Dimension(90, 25));
        btnFechar1.setPreferredSize(new Dimension(110, 25));
        btnFechar1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFechar1ActionPerformed(evt);
            }
        });

        txtFiltrar.setBackground(new Color(254, 254, 254));
        txtFiltrar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        // Index order drives preencherGrid. For example, index 1 "Data do Empenho" filters on
        // L.DATA, index 4 "Valor do Empenho" on L.VALOR, and index 11 "Id." on L.ID_LIQUIDACAO.
        txtFiltrar.setModel(new DefaultComboBoxModel(new String[] { "Nº de Empenho", "Data do Empenho", "Razão Social", "Nome Fantasia", "Valor do Empenho", "Nº da Ficha", "O.F.", "Histórico", "Sub-elemento", "Nº Convênio", "Documento", "Id." }));

        txtBusca.setFont(new Font("Dialog", 0, 11));
        // Enter in the search field runs the same search as the Filtrar button (see
        // txtBuscaKeyReleased).
        txtBusca.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtBuscaKeyReleased(evt);
            }
        });

        scrlPlano.setBorder(null);

        // Auto-resize is off so that the preferred widths set in iniciarTabela apply and the pane
        // scrolls horizontally, though this setting applies only to tblMain.
        tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrlPlano.setViewportView(tblMain);

        // The scroll pane is the tab's content, so replacing its view in iniciarTabela changes
        // what the tab shows.
        tblLiquidacao.addTab("Listagem Liquidação", scrlPlano);

        btnFechar.setBackground(new Color(204, 204, 204));
        btnFechar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnFechar.setMnemonic('F');
        btnFechar.setText("Fechar");
        btnFechar.setMaximumSize(new Dimension(90, 25));
        btnFechar.setMinimumSize(new Dimension(90, 25));
        btnFechar.setPreferredSize(new Dimension(110, 25));
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtFiltrar, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtBusca, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnFechar1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .add(22, 22, 22)
                        .add(btnFechar, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, tblLiquidacao, GroupLayout.DEFAULT_SIZE, 665, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(txtFiltrar, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(txtBusca, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(btnFechar1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(btnFechar, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tblLiquidacao, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
                .addContainerGap())
        );
        add(pnlCentro, BorderLayout.CENTER);
    }

    /**
     * Runs a new search with the current combo index and text.
     */
    private void btnFechar1ActionPerformed(ActionEvent evt) {
        preencherGrid();
    }

    /**
     * Same path as F12, but without the enabled check, since a disabled button fires no action.
     */
    private void btnFecharActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void txtBuscaKeyReleased(KeyEvent evt) {
        // Only Enter, whose key char is '\n', triggers a search; other keys do not query the
        // database.
        if (evt.getKeyChar() == '\n') {
            preencherGrid();
        }
    }
}
