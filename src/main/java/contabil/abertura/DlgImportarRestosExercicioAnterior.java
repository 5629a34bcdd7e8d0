/*
 * Lists the unpaid balances of ordinary empenhos (EMO) from an earlier exercise and copies them
 * into the current organ as restos a pagar (EMR, with SER subempenhos). Choosing an exercise in
 * the combo starts a background thread. For each EMO of that exercise, the thread computes
 * empenhado minus pago and adds a table row when the result is positive. Importar then walks those
 * rows inside one transaction, which is committed only after the last row. For each row it inserts
 * a new EMR carrying the row's balance, plus either its open subempenhos or its own liquidação,
 * with retenções repointed to the new keys. The table model is the shared state between the load
 * and the import, and every query is limited to Global.Orgao.id. Two other buttons delete the
 * imported restos of an exercise or mark earlier restos as paid (QUITADO).
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.EddyTableModel.Column;
import eddydata.modelo.tabela.EddyTableModel.Row;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Modal dialog whose only outside dependency is the Acesso handed to the constructor; every query
 * and transaction below goes through it.
 */
public class DlgImportarRestosExercicioAnterior extends JDialog
{

    /**
     * Source of every connection used here: getVector and getMatrizPura for one-off reads,
     * novaTransacao for the load, import, removal and quitação transactions, and getEddyConexao
     * for the existence check.
     */
    private Acesso acesso;
    /**
     * Model of tblPrincipal, cast in the constructor. The load thread writes cells 0 to 8, and
     * importar reads column 0 (an Empenho) and column 8 (the balance as text), so column order is
     * a contract between them.
     */
    private EddyTableModel mdlPrincipal;
    /**
     * Non-null while a load thread exists; preencherTabela starts a new one only when this is
     * null, and both run and interrupt set it back to null.
     */
    private Thread threadExportar;

    /**
     * Puts a leading null item and then every exercise strictly before Global.exercicio, newest
     * first, so nothing is selected at start; choosing the null item only clears the table.
     */
    private void preencherExercicios()
    {
        String sql = "select ID_EXERCICIO from EXERCICIO where ID_EXERCICIO < " + Global.exercicio + "\n" +
                     "order by 1 desc";
        
        Vector<Object[]> v = acesso.getVector(sql);
        txtExercicio.addItem(null);
        for(Object[] obj : v)
        {
            txtExercicio.addItem(obj[0]);
        }
    }

    /** Creates new form DlgImportarRestosExercicioAnterior */
    public DlgImportarRestosExercicioAnterior(Acesso acesso, Frame parent)
    {
        // Modal: input to the parent frame is blocked while this dialog is open.
        super(parent, true);
        this.acesso = acesso;

        // Must run first: it creates tblPrincipal with an EddyTableModel, which the cast below
        // relies on, and the combo that preencherExercicios fills.
        initComponents();
        setLocationRelativeTo(parent);

        preencherExercicios();
        mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
        inicializarTabela();        

        // The bar is shown only while a load thread runs; start and run toggle it.
        pbProgresso.setVisible(false);
        // Runs after the pack inside initComponents, so the fixed 750x480 size replaces the packed
        // one and the screen-centred position replaces setLocationRelativeTo above.
        centralizar_form();
    }

    /**
     * Sets a fixed size and centres it on the screen: on a 1366x768 screen x = (1366 - 750) / 2 =
     * 308 and y = (768 - 480) / 2 = 144.
     */
    public final void centralizar_form()
    {
        setSize(750, 480);
        Dimension dimension = getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }
    /**
     * Defines the nine columns whose indexes are used elsewhere: 0 holds the Empenho object, 8 the
     * saldo a pagar that importar parses back.
     */
    private void inicializarTabela()
    {
        Column c = new Column();
        c.setColumn("Empenho");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Exercício");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Data ");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        
        c = new Column();
        c.setColumn("Recurso");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);
        
        c = new Column();
        c.setColumn("Despesa");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Fornecedor");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Empenhado");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Anulado");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Saldo a Pagar");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        
        //Formatando as celulas de JTable
        EddyTableCellRenderer cr = new EddyTableCellRenderer();
        // One preferred width per column in column order; the loop indexes t by column, so a tenth
        // column without a tenth width would make t[i] throw ArrayIndexOutOfBoundsException.
        int[] t =
        {
            20, 20, 30, 30, 30, 130, 45, 45, 45
        };
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++)
        {
            // A single renderer instance is shared by all columns.
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
            tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
        }
    }

    /**
     * Classe responsavel por exibir o n do empenho nas colunas da tabela.
     */
    private class Empenho
    {

        /**
         * Key of the source CONTABIL_EMPENHO row; importar selects the row to copy by this value,
         * not by the number shown.
         */
        int id_regempenho;
        /**
         * Number the table displays, through toString.
         */
        int id_empenho;

        @Override
        public String toString()
        {
            // The cell shows only the empenho number while the object still carries id_regempenho
            // for the import.
            return String.valueOf(id_empenho);
        }

        public Empenho(int id_regempenho, int id_empenho)
        {
            this.id_regempenho = id_regempenho;
            this.id_empenho = id_empenho;
        }
    }

    
    /**
     * Returns the committed value of an empenho in id_exercicio, summing CONTABIL_EMPENHO rows of
     * the current organ. From preencherTabela only the EMO branch runs, because its query selects
     * EMO rows only.
     */
    public double getEmpenhado(int id_empenho, String tipo, int id_exercicio)
    {
        String sql;
        double vl_cancelado = 0;
        // EMO: one SUM over the empenho and its EOA rows with the same ID_EMPENHO and exercise.
        if (tipo.equals("EMO"))
        {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO "
                    + "WHERE ID_EMPENHO = " + id_empenho + " AND TIPO_DESPESA IN ('EMO', 'EOA') "
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + id_exercicio;
            
        }
        else
        {   
                 // Other types: variations recorded in exercise Global.exercicio - 1 that
                 // reference this empenho with ANO = id_exercicio, limited to the listed fichas or
                 // plan accounts, are treated as cancellations.
                 int ano = Global.exercicio - 1;
                 String where_sql = "\nand (v.ID_FICHA IN (8,50,53,54) or p.ID_PLANO IN ('891220100', '632910100', '631990000')) ";
                 sql = "SELECT SUM(V.VALOR) FROM CONTABIL_VARIACAO V\n" +
                         "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO" +
                         "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO" +
                         "\nWHERE V.ID_EMPENHO = " + id_empenho + " AND V.ID_EXERCICIO = " + ano + "\n" + "AND V.ID_ORGAO = "
                         + Util.quotarStr(Global.Orgao.id) + "\nAND V.ANO = " + id_exercicio + where_sql;
                 
                 Vector c = acesso.getVector(sql);	
                 Object[] lin_c = (Object[]) c.get(0);
                 // The variation sum is negated here and subtracted at the return, so a variation
                 // sum of -50 with an EMR sum of 300 gives 300 - 50 = 250.
                 vl_cancelado = Util.extrairDouble(lin_c[0]) * -1;
                 
            sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO "
                    + "WHERE ID_EMPENHO = " + id_empenho + " AND TIPO_DESPESA = 'EMR' "
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + id_exercicio;
        }
       
        // A SUM without GROUP BY yields exactly one row even when nothing matches, so get(0) is
        // always present.
        Vector v = acesso.getVector(sql);
        Object[] lin = (Object[]) v.get(0);
        
        // On the EMO path vl_cancelado stays 0 and the plain sum is returned.
        return Util.extrairDouble(lin[0]) - vl_cancelado; 
    }
    
    /**
     * Sums the liquidações of every empenho with this ID_EMPENHO whose type is in the EMO family
     * (EMO, EOA, SEO, SOA), or else the EMR family (EMR, ERA, SER, SRA); the year filter comes
     * from L.DATA, not from an exercise column.
     */
    public double getLiquidado(int id_empenho, String tipo, int exercicio)
    {
        String sql_tipo = "";
        if (tipo.equals("EMO"))
        {
            sql_tipo = "'EMO', 'EOA', 'SEO', 'SOA'";
        }
        else
        {
            sql_tipo = "'EMR', 'ERA', 'SER', 'SRA'";
        }
        
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L "
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE E.TIPO_DESPESA IN (" + sql_tipo + ") AND E.ID_EMPENHO = " + id_empenho + "\n"
                + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND EXTRACT(YEAR FROM L.DATA) = " + exercicio;
                
        Vector v = acesso.getVector(sql);
        Object[] lin = (Object[]) v.get(0);
        
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums the payments on every row with this ID_EMPENHO in the chosen type family, subempenhos
     * included. The exercise filter is on the payment's P.ID_EXERCICIO, not on the empenho row.
     */
    public double getPago(int id_empenho, String tipo, int exercicio)
    {
        String sql_tipo = "";
        if (tipo.equals("EMO"))
        {
            sql_tipo = "'EMO', 'EOA', 'SEO', 'SOA'";
        }
        else
        {
            sql_tipo = "'EMR', 'ERA', 'SER', 'SRA'";
        }

        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "WHERE E.TIPO_DESPESA IN (" + sql_tipo + ") AND E.ID_EMPENHO = " + id_empenho
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND P.ID_EXERCICIO = " + exercicio;

        Vector v = acesso.getVector(sql);
        Object[] lin = (Object[]) v.get(0);

        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums only the annulment rows (EOA for EMO, ERA otherwise) of the empenho in the exercise;
     * the load shows it in the Anulado column without subtracting it again.
     */
    public double getAnulado(int id_empenho, String tipo, int exercicio)
    {
        String sql_tipo = "";
        if (tipo.equals("EMO"))
        {
            sql_tipo = "'EOA'";
        }
        else
        {
            sql_tipo = "'ERA'";
        }

        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "WHERE E.TIPO_DESPESA IN (" + sql_tipo + ") AND E.ID_EMPENHO = " + id_empenho
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.ID_EXERCICIO = " + exercicio;

        Vector v = acesso.getVector(sql);
        Object[] lin = (Object[]) v.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Loads the table for id_exercicio on a background thread; a call made while threadExportar is
     * set does nothing.
     */
    private void preencherTabela(final int id_exercicio)
    {

        // Only one load runs at a time: the exercise combo stays disabled while a load runs, so no
        // other exercise can be chosen until it ends.
        if (threadExportar == null)
        {
            threadExportar = new Thread()
            {

                // start() runs on the calling thread, so the button and the combo are disabled and
                // the bar shown before the query begins. run() then works in the background.
                @Override
                public void start()
                {
                    btnImportar.setEnabled(false);
                    txtExercicio.setEnabled(false);
                    pbProgresso.setVisible(true);
                    super.start();
                }

                @Override
                public void run()
                {

                    try
                    {
                        String sql = "";
                        int ano = id_exercicio - 1;
                        EddyConnection c = null;
                        ResultSet rs = null;
                        try
                        {
                            // Every EMO empenho of the organ in id_exercicio, oldest date first.
                            // The left joins keep empenhos that lack a ficha, fornecedor or
                            // despesa, leaving those cells null.
                            sql = "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR, "
                                    + "FH.ID_APLICACAO, FH.ID_UNIDADE, E.ID_REGEMPENHO, E.VALOR, E.ID_EXERCICIO, E.TIPO_DESPESA, D.ID_DESPESA\n"
                                    + "FROM CONTABIL_EMPENHO E\n"
                                    + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA "
                                    + "AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                                    + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR "
                                    + "AND F.ID_ORGAO = E.ID_ORGAO\n"
                                    + "\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                                    + "\nWHERE E.TIPO_DESPESA = 'EMO' AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                    + "AND E.ID_EXERCICIO = " + id_exercicio + " ORDER BY 1";

                            // A separate transaction is opened just for this read and closed in
                            // the finally below; the per-row value lookups use acesso's own reads
                            // instead.
                            c = acesso.novaTransacao();
                            rs = c.createEddyStatement().executeQuery(sql);
                            while (rs.next())
                            {
                                // Each empenho costs three more queries, so load time grows with
                                // the number of EMO rows in the exercise.
                                double vl_empenhado = getEmpenhado(rs.getInt("ID_EMPENHO"), rs.getString("TIPO_DESPESA"), id_exercicio);

                                double vl_pago = getPago(rs.getInt("ID_EMPENHO"), rs.getString("TIPO_DESPESA"), id_exercicio);

                                double vl_anulado = getAnulado(rs.getInt("ID_EMPENHO"), rs.getString("TIPO_DESPESA"), id_exercicio);

                                
                                // Balance to carry over is empenhado minus pago: empenhado 1000
                                // and pago 400 give 600, written to column 8. Annulments are
                                // already inside empenhado, whose EMO branch sums EMO and EOA
                                // together.
                                double vl_divida = vl_empenhado - vl_pago;

                                // Empenhos with a balance of 0 or less get no row, so they can
                                // never be imported.
                                if (vl_divida > 0)
                                {
                                    Row r = mdlPrincipal.addRow();
                                    // Column 0 receives the Empenho object itself; importar casts
                                    // it back to read id_regempenho.
                                    r.setCellData(0, new Empenho(rs.getInt("ID_REGEMPENHO"), rs.getInt("ID_EMPENHO")));
                                    r.setCellData(1, rs.getInt("ID_EXERCICIO"));
                                    r.setCellData(2, Util.parseSqlToBrDate(rs.getDate("DATA")));
                                    r.setCellData(3, rs.getString("ID_APLICACAO"));
                                    r.setCellData(4, rs.getString("ID_DESPESA"));
                                    r.setCellData(5, rs.getString("FORNECEDOR"));
                                    // Money cells are stored as text produced by
                                    // parseSqlToBrFloat, and importar turns column 8 back into a
                                    // number with parseBrStrToDouble, so the two conversions must
                                    // stay matching.
                                    r.setCellData(6, Util.parseSqlToBrFloat(rs.getDouble("VALOR")));
                                    r.setCellData(7, Util.parseSqlToBrFloat(vl_anulado));
                                    r.setCellData(8, Util.parseSqlToBrFloat(vl_divida));
                                }
                            }

                            // The table is notified once, after all rows are in.
                            mdlPrincipal.fireTableDataChanged();
                        }
                        catch (Exception ex)
                        {
                            // Wrapped unchecked so the outer finally still restores the controls;
                            // the exception then ends the thread.
                            throw new RuntimeException(ex);
                        }
                        finally
                        {
                            try
                            {
                                // The statement that produced rs is closed before its connection.
                                if (rs != null)
                                    rs.getStatement().close();
                                if (c != null)
                                    c.close();
                            }
                            catch (SQLException ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                    finally
                    {
                        // Runs on success and on failure alike, hiding the bar and re-enabling
                        // Importar.
                        pbProgresso.setVisible(false);
                        btnImportar.setEnabled(true);
                        setVisible(true);
                        // Reset in finally, so the next selection can start a load even after a
                        // failed query. The combo is enabled only after the reset.
                        threadExportar = null;
                        txtExercicio.setEnabled(true);
                    }
                }

                @Override
                public void interrupt()
                {
                    // Releases the guard and restores the controls at once, without waiting for
                    // run to reach its finally.
                    super.interrupt();
                    threadExportar = null;
                    btnImportar.setEnabled(true);
                    txtExercicio.setEnabled(true);
                    pbProgresso.setVisible(false);
                }
            };
            
            // The overridden start disables the controls before the thread begins.
            threadExportar.start();
        }
    }
    
    /**
     * True when the organ has at least one CONTABIL_FICHA_EXTRA row in exercise ano; importar
     * stops before copying anything when there is none.
     */
    private boolean verificaFichaExtra(EddyConnection c, int ano) throws SQLException
    {
        String sql = "select count(*) \n" +
                     "from CONTABIL_FICHA_EXTRA fh \n" +
                     "where fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + 
                     " and fh.ID_EXERCICIO = " + ano;
        
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        // count(*) always yields one row, so the result of next() is not checked.
        rs.next();
        int qtde = rs.getInt(1);
        rs.getStatement().close();
        if (qtde == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
           
    }
    
    /**
     * Returns the lowest ID_EXTRA among the organ's fichas extra in ano with ID_TITULO '1'. min()
     * yields one row even with no match, and getInt maps its SQL NULL to 0, so 0 means no such
     * ficha.
     */
    private int getFichaResto(EddyConnection c, int ano) throws SQLException
    {
        String sql = "select min(ID_EXTRA) \n" +
                     "from CONTABIL_FICHA_EXTRA fh \n" +
                     "where fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + 
                     " and fh.ID_EXERCICIO = " + ano + "  and fh.ID_TITULO = '1'";
        
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        if (rs.next())
        {
            int id_extra = rs.getInt(1);
            rs.getStatement().close();
            return id_extra;
        }
        else
        {
            rs.getStatement().close();
            return 0;
        }
           
    }

    /**
     * Marks QUITADO = 'S' on each EMR empenho from exercises before Global.exercicio - 1, and on
     * its SER, ERA and SRA rows. A row is marked when its value plus its variations equals what
     * was paid on it, or when that total is zero.
     */
    private void quitarRestosPagos(EddyConnection c) throws SQLException
    {
        // With Global.exercicio = 10, ano_resto is 9 and only EMR rows of exercise 8 or earlier
        // are checked.
        int ano_resto = Global.exercicio - 1;
        
        String sql = "select id_regempenho, valor, id_empenho, id_exercicio from CONTABIL_EMPENHO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " and TIPO_DESPESA in ('EMR') AND ID_EXERCICIO < " + ano_resto;
		
		ResultSet rs = c.createEddyStatement().executeQuery(sql);
                while (rs.next())
                {
                    // Payments on the EMR and on its SER and SRA rows that share its ID_EMPENHO
                    // and ID_EXERCICIO.
                    String sql_pag = "select sum(PG.VALOR) from CONTABIL_PAGAMENTO PG " + 
                     " join contabil_empenho ee on ee.id_regempenho = pg.id_regempenho" +
                     " where EE.ID_EMPENHO = " + rs.getInt(3) +
                     " and EE.ID_EXERCICIO = " + rs.getInt(4) + 
                     " and ee.tipo_despesa in ('EMR', 'SER', 'SRA')" +
                     " and EE.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    
                    
                    ResultSet rs_pag = c.createEddyStatement().executeQuery(sql_pag);
                    rs_pag.next();
                    // getDouble returns 0 for a NULL sum, so an empenho without payments counts as
                    // paid 0.
                    double vl_pag = rs_pag.getDouble(1);
                    rs_pag.getStatement().close();
                    
                    //adicionar variacao
                    String sql_var = "select sum(V.VALOR) from CONTABIL_VARIACAO V where ID_EMPENHO = " + rs.getInt(3) + 
                                     " and ANO = " + rs.getInt(4) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    
                    // Variations are matched by ANO equal to the empenho's own exercise, with no
                    // filter on the variation's exercise.
                    ResultSet rs_var = c.createEddyStatement().executeQuery(sql_var);
                    rs_var.next();
                    // A NULL variation sum is likewise read as 0.
                    double vl_var = rs_var.getDouble(1);
                    rs_var.getStatement().close();
                    
                    // Both sides pass through Util.truncarValor to 2 decimals before an exact
                    // comparison. Value 1000 with variations -200 and payments 800 gives 800 =
                    // 800, so the row is marked. Value 500 with variations -500 gives 0, so it is
                    // marked whatever was paid.
                    if (Util.truncarValor(rs.getDouble(2) + vl_var, 2) == Util.truncarValor(vl_pag, 2) || Util.truncarValor(rs.getDouble(2) + vl_var, 2) == 0)
                    {
                        // First the EMR row itself, by its own key.
                        String sql_upd = "update CONTABIL_EMPENHO set QUITADO = 'S' where ID_REGEMPENHO = " + rs.getInt(1);
                        Statement s = c.createEddyStatement();
                        s.executeUpdate(sql_upd);
                        s.close();
                        // Then its subempenho and annulment rows that share ID_EMPENHO and
                        // exercise.
                        sql_upd = "update CONTABIL_EMPENHO set QUITADO = 'S' where ID_EMPENHO = " + rs.getInt(3) + 
                                  " and ID_EXERCICIO = " + rs.getInt(4) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + 
                                  " and TIPO_DESPESA IN ('SER', 'ERA', 'SRA')";
                        s = c.createEddyStatement();
                        s.executeUpdate(sql_upd);
                        s.close();
                    }
                }
                // Closed only after the loop, since rs is still being read while the inner
                // statements run on the same connection.
                rs.getStatement().close();
	}
        
    /**
     * Returns 0 when the DBMS is "sqlserver", otherwise the next value of GEN_ID_REGEMPENHO read
     * through Acesso.generatorFirebird on the same connection c.
     */
    private int gerarIdRegempenho(EddyConnection c) throws SQLException
    {
        return acesso.getSgbd().equals("sqlserver") ? 0 : Acesso.generatorFirebird(c, "GEN_ID_REGEMPENHO");
    }
    
    /**
     * Same pattern for GEN_LIQUIDACAO, but through Acesso.generator instead of generatorFirebird.
     */
    private int gerarIdLiquidacao(EddyConnection c) throws SQLException
    {
        int id_liquidacao = 0;
        if(acesso.getSgbd().equals("sqlserver"))
            id_liquidacao = 0;
        else
            id_liquidacao = Acesso.generator(c, "GEN_LIQUIDACAO");           
        return id_liquidacao;
    }

    /**
     * Loops until Funcao reports the supplier as authorised. Each time it is not, the user either
     * authorises it through alterarCadastroFornecedor, after which the check repeats, or declines
     * and gets false.
     */
    private boolean isFornecedorAutorizado(int id_fornecedor)
    {
        while (!Funcao.isFornecedorAutorizado(acesso, id_fornecedor, Global.Orgao.id))
        {
            if (!Util.confirmado("O fornecedor  não foi autorizado! Deseja autorizá-lo agora?"))
            {
                Util.mensagemAlerta("O fornecedor deve estar autorizado antes de importar a folha!");
                return false;
            }
            else
            {
                // The change is recorded with the current competência and the logged user's login.
                Funcao.alterarCadastroFornecedor(acesso, id_fornecedor, Global.Orgao.id, Global.Competencia.getValue(), Global.Usuario.login);
            }            
        }        
        return true;
    }
    
    /**
     * Deletes the organ's EMR and SER empenhos of id_exercicio together with their retenções and
     * liquidações, on the caller's transaction; committing or rolling back is left to the caller.
     */
    private void removerRestos(EddyConnection c, int id_exercicio) throws SQLException
    {
        String sql_retencao = "delete from CONTABIL_RETENCAO where ID_REGEMPENHO in (select ID_REGEMPENHO from CONTABIL_EMPENHO where TIPO_DESPESA in ('EMR', 'SER') and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + id_exercicio + ")";
        String sql_liquidacao = "delete from CONTABIL_LIQUIDACAO where ID_REGEMPENHO in (select ID_REGEMPENHO from CONTABIL_EMPENHO where TIPO_DESPESA in ('EMR', 'SER') and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + id_exercicio + ")";
        String sql_empenho = "delete from CONTABIL_EMPENHO where TIPO_DESPESA in ('EMR', 'SER') and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + id_exercicio;
        Statement s = c.createEddyStatement();
        
        // Child rows go first, because their deletes find the empenhos through a subquery on
        // CONTABIL_EMPENHO, which would match nothing once the empenhos were gone.
        s.executeUpdate(sql_retencao);
        s.executeUpdate(sql_liquidacao);
        s.executeUpdate(sql_empenho);
        
        s.close();
    }
    
    /**
     * Copies each table row into the current organ as restos inside one transaction c, committed
     * only after the last row. Any exception, including the RuntimeExceptions thrown when the user
     * refuses a step, rolls all of it back and shows its message.
     */
    private void importar()
    {
        EddyConnection c = null;
        // Progress goes from 0 to the row count, and setProgress receives the row index before
        // each row is copied.
        DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
        dlg.getLabel().setText("Importando restos a pagar...");
        dlg.setVisible(true);
        
        
        // Source empenho, read by ID_REGEMPENHO; its first 24 columns line up position by position
        // with the first 24 columns of the insert below.
        String sql_empenho = "select NUM_ACAO, NUM_PRECATORIO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_FICHA, HISTORICO, ID_LICITACAO, ID_MODALIDADE, DATA, " +
                "ID_CONTRATO, ID_COMPRA, ID_FORNECEDOR, ID_META, ID_OBRA, TIPO_EMPENHO, VENCIMENTO, CC, DOCUMENTO, COMP_CADASTRO, TIPO_FICHA, " + 
                "ID_CONVENIO, REFORCO, TIPO_DESPESA, ID_REGEMPENHO, VALOR, NUM_ACAO, NUM_PRECATORIO, ID_SUBELEMENTO, ID_SIOPS from CONTABIL_EMPENHO E where ID_REGEMPENHO = ";
                
        // 31 parameters: 1 to 24 are copied from the source and 24 is then overwritten. 25 to 31
        // are set explicitly: new key, organ, VL_ORIGINAL, VALOR, ID_EXTRA, ID_SUBELEMENTO and
        // ID_SIOPS.
        String sql_empenho_insert = "insert into CONTABIL_EMPENHO (NUM_ACAO, NUM_PRECATORIO, ID_EMPENHO, NUMERO, ID_EXERCICIO, ID_FICHA, HISTORICO, ID_LICITACAO, ID_MODALIDADE, DATA, " +
                "ID_CONTRATO, ID_COMPRA, ID_FORNECEDOR, ID_META, ID_OBRA, TIPO_EMPENHO, VENCIMENTO, CC, DOCUMENTO, COMP_CADASTRO, TIPO_FICHA, " +
                "ID_CONVENIO, REFORCO, TIPO_DESPESA, ID_REGEMPENHO, ID_ORGAO, VL_ORIGINAL, VALOR, ID_EXTRA, ID_SUBELEMENTO, ID_SIOPS) values (" + 
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        // Only liquidações with ANULACAO = 'N' are candidates; their 8 selected columns match
        // insert parameters 1 to 8.
        String sql_liquidacao = "select ANULACAO, DATA, DOCUMENTO, HISTORICO, VENCIMENTO, ID_PATRIMONIO, INCORPORAR, ID_DETALHE from " +
                                "CONTABIL_LIQUIDACAO where ANULACAO = 'N' and ID_REGEMPENHO = " ;
        
        // Parameters 9 to 13 are set per copy: new ID_REGEMPENHO, new ID_LIQUIDACAO, the two
        // plan-account ids and the value.
        String sql_liquidacao_insert = "insert into CONTABIL_LIQUIDACAO (ANULACAO, DATA, DOCUMENTO, HISTORICO, VENCIMENTO, ID_PATRIMONIO, INCORPORAR, " +
                                       "ID_DETALHE, ID_REGEMPENHO, ID_LIQUIDACAO, ID_APLICACAO, VALOR, ID_APLICACAO13) values (" + 
                                       "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        String sql_retencao = "select ID_ORGAO, VALOR, TIPO_FICHA, ID_EXTRA, ID_LIQUIDACAO, COD_GPS, VENCIMENTO, ID_CEI " +
                "from CONTABIL_RETENCAO where ID_REGEMPENHO = ";
        
        // On sqlserver ID_RETENCAO is left out of the column list and one placeholder is dropped,
        // giving 10 parameters instead of 11.
        String sql_retencao_insert = "insert into CONTABIL_RETENCAO (ID_ORGAO, VALOR, TIPO_FICHA, ID_EXTRA, ID_REGEMPENHO, ID_EXERCICIO, " 
                                            + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_RETENCAO, ") +"ID_LIQUIDACAO, COD_GPS, VENCIMENTO, ID_CEI) values (" +
                                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";
        // Position of ID_LIQUIDACAO: 7 when ID_RETENCAO is absent, 8 when ID_RETENCAO takes 7.
        // COD_GPS, VENCIMENTO and ID_CEI follow, so outside sqlserver they land at 9, 10 and 11.
        int pos_ret = acesso.getSgbd().equals("sqlserver") ? 7 : 8;
        
        // Subempenho read; columns 1 to 21 match insert parameters 1 to 21, with VALOR at position
        // 5.
        String sql_subempenho = "select ID_EMPENHO, ID_EXERCICIO, ID_FICHA, HISTORICO, VALOR, ID_LICITACAO, " + 
                                "ID_MODALIDADE, DATA, ID_CONTRATO, ID_COMPRA, ID_FORNECEDOR, ID_META, ID_OBRA, TIPO_EMPENHO, " + 
                                "VENCIMENTO, CC, DOCUMENTO, COMP_CADASTRO, TIPO_FICHA, ID_CONVENIO, REFORCO, TIPO_DESPESA, ID_REGEMPENHO, " + 
                                "NUMERO, ID_SUBELEMENTO from CONTABIL_EMPENHO E where E.ID_EMPENHO = ";
        
        // 28 parameters: 22 to 28 are TIPO_DESPESA, new key, organ, VL_ORIGINAL, NUMERO, ID_EXTRA
        // and ID_SUBELEMENTO.
        String sql_subempenho_insert = "insert into CONTABIL_EMPENHO (ID_EMPENHO, ID_EXERCICIO, ID_FICHA, HISTORICO, " +
                                       "VALOR, ID_LICITACAO, ID_MODALIDADE, DATA, ID_CONTRATO, ID_COMPRA, " + 
                                       "ID_FORNECEDOR, ID_META, ID_OBRA, TIPO_EMPENHO, VENCIMENTO, CC, DOCUMENTO, " + 
                                       "COMP_CADASTRO, TIPO_FICHA, ID_CONVENIO, REFORCO, TIPO_DESPESA, ID_REGEMPENHO, " +
                                       "ID_ORGAO, VL_ORIGINAL, NUMERO, ID_EXTRA, ID_SUBELEMENTO) values (" + 
                                       "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        try
        {
            // The transaction is opened before the checks, so each early return still passes
            // through the finally that closes it and disposes the progress dialog.
            c = acesso.novaTransacao();
            if (txtExercicio.getSelectedItem() == null)
            {
                Util.mensagemAlerta("Selecione um exercício!");
                return;
            }
            // The optional quitação runs inside the same transaction, so it is committed only if
            // the import reaches its commit.
            if(Util.confirmado("Deseja quitar os empenhos de restos pagos?\nIsso fará com que os restos pagos não sejam exibidos no exercício atual."))
            {
                quitarRestosPagos(c);
            }
            
            // The current exercise's fichas extra must exist before anything is copied.
            if(!verificaFichaExtra(c, Global.exercicio))
            {
                Util.mensagemAlerta("Primerio importe as fichas extra orçamentarias!");
                return;
            }
            
            // Plan-account ids of the current exercise, used as ID_APLICACAO and ID_APLICACAO13 on
            // copied liquidações; only the second is checked for -1.
            int id_aplicacao_liq = Funcao.getIdPlanoConta(c, "212160201", Global.exercicio);
            int id_aplicacao_13 = Funcao.getIdPlanoConta(c, "213110101", Global.exercicio);
                        
            if(id_aplicacao_13 == -1)
            {
                Util.mensagemAlerta("Primeiro importe o plano de contas.");
                return;
            }
            
            // The null item was rejected above, so the selection is one of the Integer exercises
            // from preencherExercicios.
            int id_exercicio = (Integer) txtExercicio.getSelectedItem();
            
            
            // Existing EMR and SER rows are counted on acesso.getEddyConexao(), not on c.
            // Declining their removal throws, which ends in the rollback below.
            if (existeEmpenhoExercicio(acesso.getEddyConexao(), id_exercicio))
            {
                if(!Util.confirmado("Deseja remover os restos do exercício de " + id_exercicio + "?"))
                {
                    throw new RuntimeException("Importação cancelada!");
                }
                // Existing restos of the exercise are deleted first, so the rows copied next do
                // not sit beside earlier copies.
                removerRestos(c, id_exercicio);
            }
            
            // Id of the liquidação copied for the current row; the retenções copied after it in
            // the same row point at it.
            int id_liquidacao_novo = 0;
            for (int i = 0; i < mdlPrincipal.getRowCount(); i++)
            {
                dlg.setProgress(i);
                // The Empenho object the load thread put in column 0.
                Empenho e = (Empenho)mdlPrincipal.getCellAt(i, 0).getData();
                ResultSet rs_empenho = c.createEddyStatement().executeQuery(sql_empenho + e.id_regempenho);
                // next() is called once without a check, so a row with this id_regempenho must
                // exist.
                rs_empenho.next();
                
                // A supplier left unauthorised aborts the whole import through the catch and
                // rollback.
                if(!isFornecedorAutorizado(rs_empenho.getInt("ID_FORNECEDOR")))
                    throw new RuntimeException ("Todos os fornecedores devem estar autorizados! Importação cancelada.");
                
                PreparedStatement ps_empenho = c.prepareStatement(sql_empenho_insert);
                // Copies the first 24 source columns by position; parameter 24, TIPO_DESPESA, is
                // then replaced with 'EMR'.
                for(int j = 1; j <= 24; j++)
                {
                    ps_empenho.setObject(j, rs_empenho.getObject(j));
                }
                ps_empenho.setString(24, "EMR");
                  
                int id_regempenho_novo = gerarIdRegempenho(c);
                int id_regempenho = rs_empenho.getInt("ID_REGEMPENHO");
                int id_empenho = rs_empenho.getInt("ID_EMPENHO");
                // The copy keeps the source ID_EXERCICIO, since parameter 5 is copied, while
                // ID_ORGAO becomes the current organ.
                int id_ano = rs_empenho.getInt("ID_EXERCICIO");
                String tipo_desp = rs_empenho.getString("TIPO_DESPESA");
                // The balance is parsed from the text in column 8 rather than recomputed, so it
                // reflects the values at load time.
                double vl_pagar = Util.parseBrStrToDouble((String)mdlPrincipal.getValueAt(i, 8));                
                ps_empenho.setInt(25, id_regempenho_novo);
                ps_empenho.setString(26, Global.Orgao.id);
                // VL_ORIGINAL and VALOR both get the balance, so the new EMR starts at what was
                // left unpaid.
                ps_empenho.setDouble(27, vl_pagar);
                ps_empenho.setDouble(28, vl_pagar);
                
              
                // The SIOPS lookup uses its own short transaction, closed in the finally whether
                // or not the lookup throws.
                EddyConnection c_siops = acesso.novaTransacao();
                int idSiops;
                try
                {
                    idSiops = Funcao.getIdSiopsExercicio(c_siops, Global.exercicio, rs_empenho.getInt("ID_SIOPS"));
                }
                finally
                {
                    c_siops.close();
                }
                // A -1 from the lookup stores NULL in ID_SIOPS.
                if(idSiops == -1)
                    ps_empenho.setNull(31, Types.INTEGER);
                else
                {
                    ps_empenho.setInt(31, idSiops);
                }
                
                // Looked up again for every row; 0 means no ficha extra with ID_TITULO '1' and is
                // stored as is.
                int id_extra = getFichaResto(c, Global.exercicio);
                ps_empenho.setInt(29, id_extra);
                if (id_extra > 0)
                {
                    // Parameter 21 is TIPO_FICHA, overwritten only when a ficha extra was found.
                    ps_empenho.setString(21, "E");
                }
                
                // ID_SUBELEMENTO is mapped through getDespesaAtual using the source row's
                // exercise; on a miss it alerts and stores 0.
                ps_empenho.setInt(30, getDespesaAtual(c, rs_empenho.getInt("ID_SUBELEMENTO"), rs_empenho.getInt("ID_EXERCICIO")));
                
                ps_empenho.executeUpdate();
                ps_empenho.close();
                rs_empenho.getStatement().close();
                
                // EMO pairs with SEO subempenhos and any other type with SER; rows loaded by
                // preencherTabela are all EMO.
                String tipo_sub = "";
                if (tipo_desp.equals("EMO"))
                {
                    tipo_sub = "SEO";                    
                }
                else
                {
                    tipo_sub = "SER";
                }
                
                //se tem subempenhos aberto
                ResultSet rs_sub = c.createEddyStatement().executeQuery("select NUMERO FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = " 
                                            + id_empenho + " and ID_EXERCICIO = " + id_ano + " and TIPO_DESPESA = "
                                            + Util.quotarStr(tipo_sub) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
                
                // Total over every subempenho of that type in the selected exercise. Rows from
                // preencherTabela carry that same exercise, so id_exercicio and id_ano agree for
                // them.
                double saldo_subempenho = getSaldoSubEmpenho(id_empenho, id_exercicio, tipo_sub);
                
                // The subempenho path runs only when such a subempenho exists and the total is
                // positive. Otherwise the else branch copies the empenho's own liquidação and
                // retenções.
                if(rs_sub.next() && saldo_subempenho > 0 )
                {
                    ResultSet rs_subemp = c.createEddyStatement().executeQuery(sql_subempenho + id_empenho +
                                            " and E.ID_EXERCICIO = " + id_ano + " and E.TIPO_DESPESA = " + Util.quotarStr(tipo_sub) +
                                            " and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
                
                    // Each source subempenho of that type is checked on its own through its
                    // NUMERO.
                    while(rs_subemp.next())
                    {
                        double vl_empenhado = getSubEmpenhado(id_empenho, id_ano, rs_subemp.getInt("NUMERO"), tipo_sub);
                        double vl_pago = getSubPago(id_empenho, id_ano, rs_subemp.getInt("NUMERO"), tipo_sub);

                        // Subempenho balance is its sum minus its payments, e.g. 300 - 100 = 200;
                        // only positive balances are copied.
                        double vl_divida = vl_empenhado - vl_pago;

                        if(vl_divida > 0)
                        {
                            PreparedStatement ps_subemp = c.prepareStatement(sql_subempenho_insert);
                            // Parameters 1 to 21 are copied by position, so VALOR (5) keeps the
                            // source value while VL_ORIGINAL (25) gets the balance.
                            for(int j = 1; j <= 21; j++)
                            {
                                ps_subemp.setObject(j, rs_subemp.getObject(j));
                            }    
                            // New key for the copy; id_regempenho now points at the source
                            // subempenho, so its retenções and liquidação are the ones read below.
                            id_regempenho_novo = gerarIdRegempenho(c);
                            id_regempenho = rs_subemp.getInt("ID_REGEMPENHO");
                            ps_subemp.setString(22, "SER");
                            ps_subemp.setInt(23, id_regempenho_novo);
                            ps_subemp.setString(24, Global.Orgao.id);
                            ps_subemp.setDouble(25, vl_divida);
                            ps_subemp.setDouble(26, rs_subemp.getInt("NUMERO"));
                            ps_subemp.setInt(27, id_extra);
                            if (id_extra > 0)
                            {
                                // In this insert TIPO_FICHA is parameter 19.
                                ps_subemp.setString(19, "E");
                            }
                            int id_subel = getDespesaAtual(c, rs_subemp.getInt("ID_SUBELEMENTO"), rs_subemp.getInt("ID_EXERCICIO"));
                            ps_subemp.setInt(28, id_subel);
                            ps_subemp.executeUpdate();
                            ps_subemp.close();
                            
                            // Retenções are copied before the liquidação and still carry the
                            // source ID_LIQUIDACAO; the update after the liquidação copy repoints
                            // them.
                            ResultSet rs_retencao = c.createEddyStatement().executeQuery(sql_retencao + id_regempenho);
                            while(rs_retencao.next())
                            {
                                PreparedStatement ps_retencao = c.prepareStatement(sql_retencao_insert);
                                // ID_ORGAO, VALOR and TIPO_FICHA are copied as they are.
                                for (int j = 1; j <= 3; j++)
                                {
                                    ps_retencao.setObject(j, rs_retencao.getObject(j));
                                }

                                int id_extra_new = 0;
                                id_extra_new = rs_retencao.getInt("ID_EXTRA");
                                
                                ps_retencao.setInt(4, id_extra_new);
                                ps_retencao.setInt(5, id_regempenho_novo);
                                // Copied retenções belong to the current exercise.
                                ps_retencao.setInt(6, Global.exercicio);
                                
                                // ID_RETENCAO exists only outside sqlserver, at position 7.
                                if(!acesso.getSgbd().equals("sqlserver"))
                                    ps_retencao.setInt(7, Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"));
                                ps_retencao.setInt(pos_ret, rs_retencao.getInt("ID_LIQUIDACAO"));
                                ps_retencao.setInt(pos_ret + 1, rs_retencao.getInt("COD_GPS"));
                                ps_retencao.setDate(pos_ret + 2, rs_retencao.getDate("VENCIMENTO"));
                                ps_retencao.setInt(pos_ret + 3, rs_retencao.getInt("ID_CEI"));

                                ps_retencao.executeUpdate();
                                ps_retencao.close();

                            }
                            rs_retencao.getStatement().close();
                            
                            ResultSet rs_liquidacao = c.createEddyStatement().executeQuery(sql_liquidacao + id_regempenho);
                            // Only the first non-annulled liquidação found is copied.
                            if(rs_liquidacao.next())
                            {
                                PreparedStatement ps_liquidacao = c.prepareStatement(sql_liquidacao_insert);
                                for (int j = 1; j <= 8; j++)
                                {
                                    ps_liquidacao.setObject(j, rs_liquidacao.getObject(j));
                                }
                                ps_liquidacao.setInt(9, id_regempenho_novo);
                                
                                int id_liquidacao = gerarIdLiquidacao(c);
                                              
                                ps_liquidacao.setInt(10, id_liquidacao);
                                ps_liquidacao.setInt(11, id_aplicacao_liq);
                                // The copied liquidação takes the source subempenho's VALOR, not
                                // its remaining balance.
                                ps_liquidacao.setDouble(12, rs_subemp.getDouble("VALOR"));
                                ps_liquidacao.setInt(13, id_aplicacao_13);
                                ps_liquidacao.executeUpdate();
                                ps_liquidacao.close();
                                
                                // Repoints every retenção of the new subempenho to the new
                                // liquidação id.
                                String sql = "update CONTABIL_RETENCAO set ID_LIQUIDACAO = " + id_liquidacao + " where ID_REGEMPENHO = " + id_regempenho_novo;

                                java.sql.Statement s = c.createEddyStatement();
                                s.executeUpdate(sql);
                                s.close();
                            }
                            rs_liquidacao.getStatement().close();
                        }
                    }
                    rs_subemp.getStatement().close();
                    // Both statements are closed here on this path; the else branch closes rs_sub
                    // on its own.
                    rs_sub.getStatement().close();
                }
                else
                {
                    // Without an open subempenho, the empenho's own liquidação and retenções go to
                    // the new EMR.
                    rs_sub.getStatement().close();
                    // liquidacao do empenho
                    ResultSet rs_liquidacao = c.createEddyStatement().executeQuery(sql_liquidacao + id_regempenho);
                    // Liquidated balance of the source key from Funcao.getSaldoLiquidado; a result
                    // of 0 or less skips the liquidação copy.
                    double saldo_liquidado = Funcao.getSaldoLiquidado(c, id_regempenho);
                    boolean liquidacao_copiada = false;
                    if(rs_liquidacao.next() && saldo_liquidado > 0)
                    {
                        PreparedStatement ps_liquidacao = c.prepareStatement(sql_liquidacao_insert);
                        for (int j = 1; j <= 8; j++)
                        {
                            ps_liquidacao.setObject(j, rs_liquidacao.getObject(j));
                        }
                        id_liquidacao_novo = gerarIdLiquidacao(c); 
                        
                        ps_liquidacao.setInt(9, id_regempenho_novo);
                        ps_liquidacao.setInt(10, id_liquidacao_novo);
                        liquidacao_copiada = true;
                        ps_liquidacao.setInt(11, id_aplicacao_liq);
                        // The copied liquidação carries the empenho's balance, vl_pagar, rather
                        // than the source value.
                        ps_liquidacao.setDouble(12, vl_pagar);
                        ps_liquidacao.setInt(13, id_aplicacao_13);
                        ps_liquidacao.executeUpdate();
                        ps_liquidacao.close();
                    }
                    rs_liquidacao.getStatement().close();

                    ResultSet rs_retencao = c.createEddyStatement().executeQuery(sql_retencao + id_regempenho);
                    // Every retenção of the source empenho is copied, whether or not a liquidação
                    // was copied.
                    while (rs_retencao.next())
                    {
                        PreparedStatement ps_retencao = c.prepareStatement(sql_retencao_insert);
                        for (int j = 1; j <= 3; j++)
                        {
                            ps_retencao.setObject(j, rs_retencao.getObject(j));
                        }

                        ps_retencao.setInt(4, rs_retencao.getInt("ID_EXTRA"));
                        ps_retencao.setInt(5, id_regempenho_novo);
                        ps_retencao.setInt(6, Global.exercicio);
                        
                        if(!acesso.getSgbd().equals("sqlserver"))
                            ps_retencao.setInt(7, Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"));
                        // Retenções point at the liquidação copied for this empenho, or keep the
                        // source ID_LIQUIDACAO when none was copied.
                        ps_retencao.setInt(pos_ret, liquidacao_copiada ? id_liquidacao_novo : rs_retencao.getInt("ID_LIQUIDACAO"));
                        ps_retencao.setInt(pos_ret + 1, rs_retencao.getInt("COD_GPS"));
                        ps_retencao.setDate(pos_ret + 2, rs_retencao.getDate("VENCIMENTO"));
                        ps_retencao.setInt(pos_ret + 3, rs_retencao.getInt("ID_CEI"));

                        ps_retencao.executeUpdate();
                        ps_retencao.close();
                    }
                    rs_retencao.getStatement().close();
                }                
            }
            // One commit for all rows, reached only when the loop finishes without an exception.
            c.commit();
            Util.mensagemInformacao("Importação concluída!");
            
        } catch (Exception ex)
        {
            try
            {
                // Undoes every row inserted so far, and also any quitação run at the start of this
                // method.
                c.rollback();
                ex.printStackTrace();
            }
            catch (SQLException ex2)
            {
                // Reached only when the rollback itself fails.
                Util.erro("Fallha ao importar!", ex);
                ex2.printStackTrace();
            }
            // Shown on every failure, including the cancellation messages thrown above.
            Util.mensagemErro(ex.getMessage());
        }
        finally
        {
            try
            {
                c.close();
            }
            catch (SQLException ex)
            {
                Util.erro("Fallha ao importar!", ex);
                ex.printStackTrace();
            }
            // The progress dialog is closed on every exit path, early returns included.
            dlg.dispose();
        }    
    }
    
    
    
    /**
     * Maps a CONTABIL_DESPESA key to the first level-6 despesa of exercise ano whose ID_DESPESA
     * starts with the old record's ID_DESPESA. Both misses show an alert and return 0.
     */
    private int getDespesaAtual(EddyConnection c, int id, int ano) throws SQLException
    {
        String id_despesa_anterior = "";
        int id_despesa_atual = 0;
        String sql = "select ID_DESPESA from CONTABIL_DESPESA where ID_REGDESPESA = " + id;
        
        ResultSet rs1 = c.createEddyStatement().executeQuery(sql);
        if(rs1.next())
        {
            id_despesa_anterior = rs1.getString(1);
        }
        else
        {
            Util.mensagemAlerta("DESPESA NÃO FOI ENCONTRADA " + id );
            rs1.getStatement().close();
            return 0;
        }
        rs1.getStatement().close();
        
        
        
        // A LIKE prefix match: an old code 1234 matches 123456 but not 124. With no ORDER BY, the
        // first row the database returns is the one taken.
        sql = "select ID_REGDESPESA from CONTABIL_DESPESA \n" +
                     "where nivel = 6 and ID_EXERCICIO = " + ano +
                     "\nand ID_DESPESA like " + Util.quotarStr(id_despesa_anterior + "%");
       
        ResultSet rs2 = c.createEddyStatement().executeQuery(sql);
        if(rs2.next())
        {
            id_despesa_atual = rs2.getInt(1);
        }
        else
        {
            Util.mensagemAlerta("DESPESA ATUAL NÃO FOI ENCONTRADA " + id_despesa_anterior );
        }
        
        rs2.getStatement().close();
        
        return id_despesa_atual;
    }
    
    /**
     * Sums one subempenho, picked by NUMERO, together with its annulments: SEO and SOA when tipo
     * is SEO, SER and SRA otherwise.
     */
    public double getSubEmpenhado(int id_empenho, int id_exercicio, int numero, String tipo)
    {
        String sql = "";
        if (tipo.equals("SEO"))
        {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO "
                    + "WHERE ID_EMPENHO = " + id_empenho + " AND TIPO_DESPESA IN ('SEO', 'SOA') "
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + id_exercicio
                    + " AND NUMERO = " + numero;
        }
        else
        {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO "
                    + "WHERE ID_EMPENHO = " + id_empenho + " AND TIPO_DESPESA IN ('SER', 'SRA') "
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + id_exercicio
                    + " AND NUMERO = " + numero;
        }

         // getMatrizPura fills v with the result rows; the SUM gives exactly one, read at index 0.
         Vector v = new Vector();
         acesso.getMatrizPura(sql, v);
         
         return Util.extrairDouble(((Object[])v.get(0))[0]); 
    }
    
    /**
     * Same sum as getSubEmpenhado but over every NUMERO of the empenho; importar uses it to test
     * whether any subempenho value remains.
     */
    public double getSaldoSubEmpenho(int id_empenho, int id_exercicio, String tipo)
    {
        String sql = "";
        if (tipo.equals("SEO"))
        {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO "
                    + "WHERE ID_EMPENHO = " + id_empenho + " AND TIPO_DESPESA IN ('SEO', 'SOA') "
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + id_exercicio;
        }
        else
        {
            sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO "
                    + "WHERE ID_EMPENHO = " + id_empenho + " AND TIPO_DESPESA IN ('SER', 'SRA') "
                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + id_exercicio;
        }

         Vector v = new Vector();
         acesso.getMatrizPura(sql, v);         
         return Util.extrairDouble(((Object[])v.get(0))[0]); 
    }
    
    /**
     * Payments on one subempenho NUMERO within the type family, filtered by the payment's exercise
     * and not the subempenho's.
     */
    public double getSubPago(int id_empenho, int id_exercicio, int numero, String tipo)
    {
        String sql_tipo = "";
        if (tipo.equals("SEO"))
        {
            sql_tipo = "'SEO', 'SOA'";
        }
        else
        {
            sql_tipo = "'SER', 'SRA'";
        }

        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                + "WHERE E.TIPO_DESPESA IN (" + sql_tipo + ") AND E.ID_EMPENHO = " + id_empenho
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND P.ID_EXERCICIO = " + id_exercicio 
                + " AND E.NUMERO = " + numero;

        Vector v = new Vector();
         acesso.getMatrizPura(sql, v);
         
         return Util.extrairDouble(((Object[])v.get(0))[0]); 
    }
    
    /**
     * True when the organ already has EMR or SER rows in id_exercicio, the same rows removerRestos
     * deletes.
     */
    private boolean existeEmpenhoExercicio(EddyConnection c, int id_exercicio) throws SQLException
    {
        String sql = "select count(*) from CONTABIL_EMPENHO where ID_EXERCICIO = " + id_exercicio
                + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and TIPO_DESPESA in "
                + "('EMR', 'SER')";
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int qtde = rs.getInt(1);
        rs.getStatement().close();
        
        return (qtde != 0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // SGU:<editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Generated layout: the progress panel on top, the table in the middle and the button
        // panel at the bottom.
        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        txtExercicio = new JComboBox();
        btnImportar = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        labAjuda1 = new EddyLinkLabel();
        jPanel2 = new JPanel();
        pbProgresso = new JProgressBar();

        // Closing the window disposes the dialog.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Importação de restos a pagar de exercícios anteriores");

        jScrollPane1.setPreferredSize(new Dimension(452, 402));

        // The constructor's cast of the model relies on this being an EddyTableModel.
        tblPrincipal.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jLabel1.setText("Exercício:");

        // Each selection change calls txtExercicioActionPerformed, which clears the table and
        // reloads it.
        txtExercicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtExercicioActionPerformed(evt);
            }
        });

        btnImportar.setBackground(new Color(249, 246, 229));
        btnImportar.setFont(new Font("Dialog", 0, 11));
        btnImportar.setText("Importar");
        // importar runs synchronously inside this listener, on the event dispatch thread.
        btnImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImportarActionPerformed(evt);
            }
        });

        jButton2.setBackground(new Color(249, 246, 229));
        jButton2.setFont(new Font("Dialog", 0, 11));
        jButton2.setText("Remover");
        // Remover deletes the restos of the selected exercise.
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setBackground(new Color(249, 246, 229));
        jButton3.setFont(new Font("Dialog", 0, 11));
        jButton3.setText("Quitar Empenhos");
        // Quitar Empenhos runs only the quitação, in its own transaction.
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setBackground(new Color(249, 246, 229));
        jButton4.setFont(new Font("Dialog", 0, 11));
        jButton4.setText("Fechar");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        // The icon is loaded from the classpath, so the resource must be packaged with the
        // application.
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnImportar, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton3)
                .addGap(56, 56, 56)
                .addComponent(jButton4)
                .addContainerGap(69, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addContainerGap(603, Short.MAX_VALUE)
                    .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton2)
                    .addComponent(btnImportar)
                    .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jButton3)
                    .addComponent(jButton4))
                .addContainerGap())
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(16, 16, 16)
                    .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(17, Short.MAX_VALUE)))
        );

        // Indeterminate, because the load has no known total.
        pbProgresso.setIndeterminate(true);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(pbProgresso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(518, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(pbProgresso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(3, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 666, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                .addGap(15, 15, 15)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // The packed size is replaced afterwards by centralizar_form in the constructor.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs quitarRestosPagos in its own transaction when confirmed. The commit also runs when the
     * user declines, with nothing to commit.
     */
    private void jButton3ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton3ActionPerformed
    {//GEN-HEADEREND:event_jButton3ActionPerformed
        EddyConnection c = null;
        try
        {
            c = acesso.novaTransacao();
            if (Util.confirmado("Deseja quitar os empenhos de restos pagos?\nIsso fará com que os restos pagos não sejam exibidos no exercício atual."))
            {
                quitarRestosPagos(c);
            }
            c.commit();
            Util.mensagemInformacao("Quitação do Empenhos concluída!");		
        }
        catch (Exception ex)
        {
            try
            {
                // Undoes any QUITADO updates already made.
                c.rollback();
            }
            catch (SQLException ex2)
            {
               ex2.printStackTrace();
            }
            ex.printStackTrace();
            Util.mensagemErro(ex.getMessage());
        }
        finally
        {
            try
            {
                c.close();
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
        }
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Removes the restos of the selected exercise after confirmation; only SQLException is caught
     * in this handler.
     */
    private void jButton2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if(exercicio == null)
        {
            Util.mensagemAlerta("Selecione um exercício!");
            return;
        }
        if (Util.confirmado("Deseja remover os restos do exercício de " + exercicio + "?"))
        {
            EddyConnection c = null;
            try
            {
                c = acesso.novaTransacao();
                removerRestos(c, exercicio);
                c.commit();
            } catch (SQLException ex)
            {
                try
                {
                    // Undoes any of the three deletes already run.
                    c.rollback();
                }
                catch (SQLException ex2)
                {
                    ex2.printStackTrace();
                }
                Util.mensagemErro(ex.getMessage());
            }
            finally
            {
                try
                {
                    c.close();
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }//GEN-LAST:event_jButton2ActionPerformed

    private void btnImportarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnImportarActionPerformed
    {//GEN-HEADEREND:event_btnImportarActionPerformed
        // The whole import, including its dialogs, runs here on the event thread.
        importar();
    }//GEN-LAST:event_btnImportarActionPerformed

    /**
     * Clears the table, warns when restos already exist for the chosen exercise, then starts the
     * background load; the warning does not stop the load.
     */
    private void txtExercicioActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtExercicioActionPerformed
    {//GEN-HEADEREND:event_txtExercicioActionPerformed
        try
        {            
            Integer exercicio = (Integer) txtExercicio.getSelectedItem();
            mdlPrincipal.clearRows();
            
            if(exercicio == null)
                return;
            // Checked on acesso.getEddyConexao() directly, not in a new transaction.
            if (existeEmpenhoExercicio(acesso.getEddyConexao(), exercicio))
            {
                Util.mensagemAlerta("Há restos a pagar cadastrados no exercício selecionado!");
            }
            
            mdlPrincipal.clearRows();
            if(exercicio == null)
            {
                return;
            }            
            preencherTabela(exercicio);
        }
        catch (SQLException ex)
        {
            // Rethrown unchecked out of the listener.
            throw new RuntimeException(ex);
        }        
    }//GEN-LAST:event_txtExercicioActionPerformed

    private void jButton4ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton4ActionPerformed
    {//GEN-HEADEREND:event_jButton4ActionPerformed
        // Closes the dialog without touching any running load thread.
        dispose();
    }//GEN-LAST:event_jButton4ActionPerformed

    private void labAjuda1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        // Opens the help page through Util.abrirURL.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Importação de Restos a Pagar dos Exercícios Anteriores");
    }//GEN-LAST:event_labAjuda1MouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnImportar;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JProgressBar pbProgresso;
    private JTable tblPrincipal;
    /**
     * Holds Integer exercises after a leading null; the handlers cast the selection to Integer.
     */
    private JComboBox txtExercicio;
    // End of variables declaration//GEN-END:variables

}
