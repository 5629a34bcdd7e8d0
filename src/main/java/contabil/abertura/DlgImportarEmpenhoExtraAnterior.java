/*
 * Lets the user pick an earlier exercise, lists that exercise's extra commitments (EME and EEA)
 * that still have an unpaid balance, and copies them into the current exercise as new EME
 * commitments. Choosing an exercise in the combo box stops any load in progress and clears the
 * grid. It then asks for confirmation if the current exercise already has EME rows, and starts a
 * background thread that fills the grid. The Importar button walks the grid on the event thread
 * and, within one transaction, inserts each commitment, its SEE sub-commitments with a positive
 * balance, and the retentions of both. Balances come from the getPagamento, getPagtoSub and
 * getAnulaSub queries; the shared state is the grid model, the running-thread field,
 * Global.exercicio and Global.Orgao.id.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * Modal dialog; every query goes through the Acesso passed to the constructor, and the background
 * load and the import each open their own transaction from it.
 */
public class DlgImportarEmpenhoExtraAnterior extends JDialog {

    private Acesso acesso;
    /**
     * Model behind tblPrincipal: column 0 holds the prior exercise's ID_EMPENHO and column 3 the
     * balance as the string from Util.parseSqlToBrFloat, which importar turns back into a number
     * with Util.parseBrStrToDouble.
     */
    private EddyTableModel mdlPrincipal;   
    /**
     * Background loader started by preencherTabela. It is non-null while a load runs, and is reset
     * to null both when the run ends and when it is interrupted, which lets the next selection
     * start a new load.
     */
    private Thread threadExportar;
    
    /**
     * Fills the combo with every exercise below Global.exercicio, newest first, after a leading
     * null entry; selecting that null entry clears the grid and makes Importar only warn.
     */
    private void preencherExercicios() {       
        String sql = "select ID_EXERCICIO from EXERCICIO "
                   + "where ID_EXERCICIO < " + Global.exercicio + "\n"
                   + "order by 1 desc";
        Vector<Object[]> v = acesso.getVector(sql);
        txtExercicio.addItem(null);
        for(Object[] obj : v) {
            txtExercicio.addItem(obj[0]);
        }
    }

    public DlgImportarEmpenhoExtraAnterior(Acesso acesso, java.awt.Frame parent) {
        super(parent, true);
        this.acesso = acesso;
        // initComponents must come first: it creates txtExercicio, which preencherExercicios
        // fills, and installs the EddyTableModel that the cast below relies on.
        initComponents();
        setLocationRelativeTo(parent);
        preencherExercicios();
        mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
        inicializarTabela();
    }

    /**
     * Adds the four grid columns in the order preencherTabela writes cells (0 empenho, 1 extra
     * form, 2 supplier, 3 balance) and gives every column the same renderer.
     */
    private void inicializarTabela() {
        EddyTableModel.Column c = new EddyTableModel.Column();        
        c.setColumn("Empenho");        
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        
        c = new EddyTableModel.Column();        
        c.setColumn("Ficha N.");        
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);
        
        c = new EddyTableModel.Column();        
        c.setColumn("Fornecedor");        
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);
        
        c = new EddyTableModel.Column();        
        c.setColumn("Valor");        
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        
        EddyTableCellRenderer cr = new EddyTableCellRenderer();       
        // One preferred width per column, indexed like the columns; a fifth column without a fifth
        // entry here would raise ArrayIndexOutOfBoundsException in the loop.
        int[] t = {30, 15, 260, 45};
        for(int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
            tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
        }
    }
    
    /**
     * Sums the payments made in id_exercicio under empenho number id for the organ, across the
     * four types EME, SEE, EEA and SEA, so payments on sub-commitments also count against the
     * total shown for that empenho.
     */
    public double getPagamento(int id, String id_orgao, int id_exercicio) {
        String condicao = "";
        condicao = " AND EXTRACT(MONTH FROM P.DATA) <= 12";
        String sql = "SELECT SUM(P.VALOR) "
                   + "FROM CONTABIL_EMPENHO E "
                   + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                   + "WHERE E.TIPO_FICHA = 'E' "
                   + "AND P.ID_ORGAO = " + Util.quotarStr(id_orgao) + " "
                   + "AND P.ID_EXERCICIO = " + id_exercicio + " "
                   + "AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') "
                   + "AND E.ID_EMPENHO = " + id 
                   + condicao;
        
        // An aggregate without GROUP BY returns exactly one row, so get(0) is always present;
        // extrairDouble converts its single SUM cell.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);        
    }
    
    /**
     * Same payment sum as getPagamento, narrowed to one sub-commitment by its NUMERO; importar
     * uses it to find what is left of each SEE row.
     */
    public double getPagtoSub(int id, int numero, String id_orgao, int id_exercicio) {
        String condicao = "";
        condicao = " AND EXTRACT(MONTH FROM P.DATA) <= 12";
        String sql = "SELECT SUM(P.VALOR) "
                   + "FROM CONTABIL_EMPENHO E "
                   + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
                   + "WHERE E.TIPO_FICHA = 'E' "
                   + "AND P.ID_ORGAO = " + Util.quotarStr(id_orgao) + " "
                   + "AND P.ID_EXERCICIO = " + id_exercicio + "\n"
                   + "AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') \n"
                   + "and E.NUMERO = " + numero + " and E.ID_EMPENHO = " + id 
                   + condicao;
        
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);        
    }
    
    /**
     * Sums the SEA rows of one sub-commitment (same ID_EMPENHO and NUMERO) in the given exercise
     * and organ, and returns the total with its sign flipped.
     */
    public double getAnulaSub(int id, int numero, String id_orgao, int id_exercicio) {
        String condicao = "";
        condicao = " AND EXTRACT(MONTH FROM E.DATA) <= 12";
        String sql = "SELECT SUM(E.VALOR) "
                   + "FROM CONTABIL_EMPENHO E "
                   + "WHERE E.TIPO_FICHA = 'E' "
                   + "AND E.ID_ORGAO = " + Util.quotarStr(id_orgao) + " "
                   + "AND E.ID_EXERCICIO = " + id_exercicio + " "
                   + "AND E.TIPO_DESPESA IN ('SEA') "
                   + " and E.NUMERO = " + numero + " and E.ID_EMPENHO = " + id 
                   + condicao;
        
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        // Because of the sign flip, an SEA total stored as -50 gives 50, which importar then
        // subtracts from the sub-commitment's value.
        return Util.extrairDouble(lin[0])*-1;        
    }
    
    /**
     * Starts the loader only when none is running, so a call while a load is active does nothing;
     * txtExercicioActionPerformed therefore interrupts and joins the previous thread before
     * calling this.
     */
    private void preencherTabela(final int id_exercicio) {
        if(threadExportar == null) {        
            threadExportar = new Thread() {

                @Override
                public void start() {
                    btnImportar.setEnabled(false);
                    pbProgresso.setVisible(true);
                    super.start();
                }

                @Override
                public void run() {
                    try {
                        // Groups the prior exercise's EME and EEA rows per empenho, extra form and
                        // supplier, summing their values; an empenho whose rows differ in extra
                        // form or supplier yields more than one grid row.
                        String sql = "select E.ID_EMPENHO, FH.ID_EXTRA, F.NOME, SUM(E.VALOR) AS VALOR from CONTABIL_EMPENHO E\n"
                                   + "inner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                                   + "inner join CONTABIL_FICHA_EXTRA FH on FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.TIPO_FICHA = E.TIPO_FICHA\n"
                                   + "where E.TIPO_DESPESA IN ('EME', 'EEA') and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and "
                                   + "E.ID_EXERCICIO = " + id_exercicio + "\n"
                                   + "GROUP BY E.ID_EMPENHO, FH.ID_EXTRA, F.NOME ORDER BY 1";
                        
                        EddyConnection c = null;
                        try {                        
                            c = acesso.novaTransacao();                        
                            ResultSet rs = c.createEddyStatement().executeQuery(sql);
                            // An interrupt, sent when another exercise is chosen, ends the loop at
                            // the next row.
                            while(rs.next() && !isInterrupted()) {
                                int id_empenho = rs.getInt("ID_EMPENHO"); 
                                int id_extra = rs.getInt("ID_EXTRA");

                                double vl_pago = getPagamento(id_empenho, Global.Orgao.id, id_exercicio);
                                
                                // Example: rows summing 1000 with 400 paid give a balance of 600,
                                // which is added to the grid; a fully paid or overpaid empenho
                                // gives 0 or less and is left out.
                                double saldo = rs.getDouble("VALOR") - vl_pago;
    
                                if(saldo > 0) {
                                    EddyTableModel.Row r = mdlPrincipal.addRow();
                                    r.setCellData(0, id_empenho);
                                    r.setCellData(1, id_extra);          
                                    r.setCellData(2, rs.getString(3));
                                    r.setCellData(3, Util.parseSqlToBrFloat(saldo));

                                }
                            }
                            // After the loop, one fireTableDataChanged tells the table to refresh
                            // all added rows, including when an interrupt stopped the loop early.
                            mdlPrincipal.fireTableDataChanged();
                            rs.getStatement().close();
                            pbProgresso.setVisible(false);
                        }
                        catch(SQLException ex) {
                            // Wrapping the error lets it leave run() only after both finally
                            // blocks have closed the connection and restored the controls.
                            throw new RuntimeException(ex);
                        }
                        finally {
                            try { c.close(); } catch(SQLException ex) { ex.printStackTrace(); }
                        }
                    }
                    finally {
                        pbProgresso.setVisible(false);
                        btnImportar.setEnabled(true);
                        // Restores the controls whether the load finished, failed or was
                        // interrupted, and clears the field so a later selection can start a new
                        // load.
                        setVisible(true);
                        threadExportar = null;
                    }
                }

                @Override
                public void interrupt() {
                    super.interrupt();
                    threadExportar = null;
                    btnImportar.setEnabled(true);
                    pbProgresso.setVisible(false);
                }
                
            };
            threadExportar.start();
        }
    }
    
    /**
     * Tells whether the current exercise (Global.exercicio, not the selected one) already has EME
     * commitments for the organ; count(*) always yields one row, so rs.next() needs no check.
     */
    private boolean possuiEmpenhoExercicio(EddyConnection c) throws SQLException {
        String sql = "select count(*) from CONTABIL_EMPENHO where TIPO_DESPESA = 'EME' AND ID_EXERCICIO = "
                   + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int qtde = rs.getInt(1);
        rs.getStatement().close();
        return qtde != 0;
    }

    /**
     * Copies every grid row into the current exercise inside one transaction: all rows are
     * committed together at the end, and any exception rolls back all of them and is rethrown.
     */
    private void importar(int id_exercicio) {
        EddyConnection c = null;

        // Progress runs from 0 to the row count and advances once per grid row, before that row is
        // processed.
        DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
        dlg.getLabel().setText("Importando empenhos extras...");
        dlg.setVisible(true);

        // Columns 5 to 13 of this select (VENCIMENTO through DOCUMENTO) sit at the same positions
        // as in sql_insert, which lets the loops copy them by index; reordering either list breaks
        // that copy.
        String sql_select = "select E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, E.DATA, E.VENCIMENTO, E.ID_EXTRA, E.TIPO_FICHA, E.ID_ORGAO, E.ID_FORNECEDOR, E.HISTORICO, E.IMPRESSO, E.OPERADOR, E.DOCUMENTO, E.VALOR, E.VL_ORIGINAL, E.ID_REGEMPENHO, ID_CONTRATO from CONTABIL_EMPENHO E\n"
                          + "where E.TIPO_DESPESA = 'EME' and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and "
                          + "E.ID_EXERCICIO = " + id_exercicio;

        // Ends with the empenho number so each grid row's value can be appended; it selects the
        // prior exercise's SEE rows filed under that number.
        String sql_select_sub = "select E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, E.DATA, E.VENCIMENTO, E.ID_EXTRA, E.TIPO_FICHA, E.ID_ORGAO, \n"
                              + "E.ID_FORNECEDOR, E.HISTORICO, E.IMPRESSO, E.OPERADOR, E.DOCUMENTO, E.VALOR, E.VL_ORIGINAL, E.ID_REGEMPENHO, ID_CONTRATO \n"
                              + "from CONTABIL_EMPENHO E\n"
                              + "where E.TIPO_DESPESA = 'SEE' and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                              + "and E.ID_EXERCICIO = " + id_exercicio + "\n"
                              + "and E.ID_EMPENHO = ";

        // Parameters: 1 exercise, 2 new number, 3 NUMERO, 4 date, 5 to 13 copied, 14 and 15 value,
        // 16 COMP_CADASTRO, 17 new ID_REGEMPENHO, 18 type, 19 contract.
        String sql_insert = "insert into CONTABIL_EMPENHO (ID_EXERCICIO, ID_EMPENHO, NUMERO, DATA, VENCIMENTO, ID_EXTRA, TIPO_FICHA, ID_ORGAO, "
                          + "ID_FORNECEDOR, HISTORICO, IMPRESSO, OPERADOR, DOCUMENTO, VALOR, VL_ORIGINAL, COMP_CADASTRO, ID_REGEMPENHO, TIPO_DESPESA, "
                          + "ID_CONTRATO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        String sql_retencao = "select ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, ID_CONTRATO from CONTABIL_RETENCAO where ID_REGEMPENHO = ";
        
        // On sqlserver ID_RETENCAO is left out of the column list and gets no placeholder; on
        // other databases it is the eighth parameter, filled from a Firebird generator.
        String sql_retencao_insert = "insert into CONTABIL_RETENCAO (ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, "
                                   + "ID_REGEMPENHO, ID_EXERCICIO, ID_CONTRATO" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ID_RETENCAO") 
                                   + ") values (?, ?, ?, ?, ?, ?, ?" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";             
        
        try {
            c = acesso.novaTransacao();

            // Numbering starts one above the highest EME number already in the current exercise,
            // and each grid row takes the next number; with no EME rows yet it starts at 1.
            int num_empenho = gerarNumEmpenho(c);
            for(int i = 0; i < mdlPrincipal.getRowCount(); i++) {

                dlg.setProgress(i);

                System.out.println(sql_select + " and E.ID_EMPENHO = " + mdlPrincipal.getValueAt(i, 0));
                // Reads the prior EME row whose copied fields (due date, extra form, supplier,
                // history and the rest) seed the new commitment.
                ResultSet rs = c.createEddyStatement().executeQuery(sql_select + " and " + "E.ID_EMPENHO = " + mdlPrincipal.getValueAt(i, 0));
                rs.next();

                System.out.println(sql_insert);
                PreparedStatement ps = c.prepareStatement(sql_insert);
                for(int j = 5; j <= 13; j++) {
                    ps.setObject(j, rs.getObject(j));
                }

                ps.setInt(1, Global.exercicio);
                ps.setInt(2, num_empenho);
                // The main commitment takes NUMERO 0, while its sub-commitments keep their own
                // NUMERO under the same new empenho number.
                ps.setInt(3, 0);
                // Every imported commitment is dated by parsing 02/01/ followed by the current
                // exercise, whatever its original date was.
                ps.setDate(4, new java.sql.Date(Util.parseBrStrToDate("02/01/" + Global.exercicio).getTime()));
                // Both VALOR and VL_ORIGINAL take the balance shown in the grid, not the prior
                // value, so a row shown with balance 600 is inserted with 600.
                ps.setDouble(14, Util.parseBrStrToDouble((String) mdlPrincipal.getValueAt(i, 3)));
                ps.setDouble(15, Util.parseBrStrToDouble((String) mdlPrincipal.getValueAt(i, 3)));
                ps.setInt(16, 1);

                // The prior ID_REGEMPENHO is kept only to find the retentions to copy, while the
                // new row gets a fresh one.
                int id_regempenho_novo = gerarIdRegempenho(c);
                int id_regempenho = rs.getInt("ID_REGEMPENHO");
                ps.setInt(17, id_regempenho_novo);
                ps.setString(18, "EME");
                ps.setString(19, rs.getString("ID_CONTRATO"));
           
                ps.executeUpdate();
                
                System.out.println(sql_retencao + id_regempenho);
                // Each retention of the prior commitment is copied to the new one: organ, extra
                // form, value and TIPO_FICHA by position, then the new ID_REGEMPENHO, the current
                // exercise and the contract.
                ResultSet rs_retencao = c.createEddyStatement().executeQuery(sql_retencao + id_regempenho);
                
                while (rs_retencao.next()) {
                    System.out.println(sql_retencao_insert);
                    PreparedStatement ps_retencao = c.prepareStatement(sql_retencao_insert);
                    for(int j = 1; j <= 4; j++) {
                        ps_retencao.setObject(j, rs_retencao.getObject(j));
                    }
                    ps_retencao.setInt(5, id_regempenho_novo);
                    ps_retencao.setInt(6, Global.exercicio);
                    ps_retencao.setString(7, rs_retencao.getString("ID_CONTRATO"));
                    if(!acesso.getSgbd().equals("sqlserver"))
                        ps_retencao.setInt(8, Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"));   
                    ps_retencao.executeUpdate();
                    ps_retencao.close();
                }
                rs_retencao.close();    
                
                ResultSet rs_sub = c.createEddyStatement().executeQuery(sql_select_sub + mdlPrincipal.getValueAt(i, 0));
                System.out.println(sql_select_sub + mdlPrincipal.getValueAt(i, 0));
                
                while (rs_sub.next()) {
                    double vl_pago = getPagtoSub(rs_sub.getInt("ID_EMPENHO"), rs_sub.getInt("NUMERO"), Global.Orgao.id, id_exercicio);
                    double vl_anula = getAnulaSub(rs_sub.getInt("ID_EMPENHO"), rs_sub.getInt("NUMERO"), Global.Orgao.id, id_exercicio);
                    // Example: a sub-commitment of 300 with 50 annulled and 100 paid leaves 150
                    // and is copied; a result of 0 or less is skipped along with its retentions.
                    double saldo = rs_sub.getDouble("VALOR") - vl_anula - vl_pago;
                    if (saldo > 0) {
                        System.out.println(sql_insert);
                        PreparedStatement ps_sub = c.prepareStatement(sql_insert);
                        // Fields 5 to 13 here, and the contract below, come from the parent's row
                        // rs, so each sub-commitment gets the parent's due date, supplier, history
                        // and other copied fields.
                        for(int j = 5; j <= 13; j++) {
                            ps_sub.setObject(j, rs.getObject(j));
                        }

                        ps_sub.setInt(1, Global.exercicio);
                        ps_sub.setInt(2, num_empenho);
                        ps_sub.setInt(3, rs_sub.getInt("NUMERO"));
                        ps_sub.setDate(4, new java.sql.Date(Util.parseBrStrToDate("02/01/" + Global.exercicio).getTime()));
                        ps_sub.setDouble(14, saldo);
                        ps_sub.setDouble(15, saldo);
                        ps_sub.setInt(16, 1);

                        // Gets its own new ID_REGEMPENHO, while its retentions are looked up by
                        // the sub-commitment's prior ID_REGEMPENHO.
                        int id_regempenho_novo_sub = gerarIdRegempenho(c);
                        int id_regempenho_sub = rs_sub.getInt("ID_REGEMPENHO");
                        ps_sub.setInt(17, id_regempenho_novo_sub);
                        ps_sub.setString(18, "SEE");
                        ps_sub.setString(19, rs.getString("ID_CONTRATO"));

                        ps_sub.executeUpdate();
                        
                        System.out.println(sql_retencao + id_regempenho_sub);
                        ResultSet rs_retencao_sub = c.createEddyStatement().executeQuery(sql_retencao + id_regempenho_sub);

                        while (rs_retencao_sub.next()) {
                            System.out.println(sql_retencao_insert);
                            PreparedStatement ps_retencao_sub = c.prepareStatement(sql_retencao_insert);
                            for(int j = 1; j <= 4; j++) {
                                ps_retencao_sub.setObject(j, rs_retencao_sub.getObject(j));
                            }
                            ps_retencao_sub.setInt(5, id_regempenho_novo_sub);
                            ps_retencao_sub.setInt(6, Global.exercicio);
                            ps_retencao_sub.setString(7, rs_retencao_sub.getString("ID_CONTRATO"));
                            if(!acesso.getSgbd().equals("sqlserver"))
                                ps_retencao_sub.setInt(8, Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"));   
                            ps_retencao_sub.executeUpdate();
                            ps_retencao_sub.close();
                        }
                        rs_retencao_sub.close();                          
                    }
                }
                rs_sub.getStatement().close();

                // Advances once per grid row, after the main commitment and all its
                // sub-commitments have used the current number.
                num_empenho++;
            }
            c.commit();
            Util.mensagemInformacao("Importação concluída!");
            
        }
        catch(Exception ex) {
            try { c.rollback(); } catch (SQLException ex2) { ex2.printStackTrace(); }
            throw new RuntimeException(ex);
        }
        finally {

            try {
                c.close();
            }
            catch(SQLException ex) {
                ex.printStackTrace();
            }
            // The progress dialog is closed whether the import committed or failed.
            dlg.dispose();
        }
    }

    /**
     * On sqlserver this returns 0 instead of drawing from the GEN_ID_REGEMPENHO generator, and
     * that value is written to ID_REGEMPENHO as is.
     */
    private int gerarIdRegempenho(EddyConnection c) throws SQLException {
        return acesso.getSgbd().equals("sqlserver") ? 0 : Acesso.generatorFirebird(c, "GEN_ID_REGEMPENHO");
    }

    /**
     * coalesce makes an empty result give 0 + 1, so the first number in a fresh exercise is 1;
     * importar calls this once and then increments the number itself.
     */
    private int gerarNumEmpenho(EddyConnection c) throws SQLException {
        String sql = "select coalesce(max(ID_EMPENHO), 0) + 1 \n"
                   + "from CONTABIL_EMPENHO\n"
                   + "where TIPO_DESPESA = 'EME' and ID_EXERCICIO = " + Global.exercicio + "\n"
                   + "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int id_regempenho = rs.getInt(1);
        rs.getStatement().close();
        return id_regempenho;
    }

    /**
     * Builds the widgets and the GroupLayout; the table gets an empty EddyTableModel here, and
     * inicializarTabela adds its columns later.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        jLabel1 = new JLabel();
        txtExercicio = new JComboBox<>();
        btnImportar = new JButton();
        pbProgresso = new JProgressBar();
        labAjuda1 = new EddyLinkLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importação de empenhos extras do exercício anterior");
        setBackground(new java.awt.Color(255, 255, 255));

        tblPrincipal.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jLabel1.setText("Exercício:");

        txtExercicio.setBackground(new java.awt.Color(255, 255, 255));
        txtExercicio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtExercicioActionPerformed(evt);
            }
        });

        btnImportar.setBackground(new java.awt.Color(250, 250, 250));
        btnImportar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnImportar.setText("Importar");
        btnImportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImportarActionPerformed(evt);
            }
        });

        // Indeterminate and hidden until a load starts; the loader thread shows and hides it.
        pbProgresso.setIndeterminate(true);
        pbProgresso.setVisible(false);

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", Font.PLAIN, 11));
        labAjuda1.setName(""); 
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pbProgresso, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btnImportar)
                            .addGap(3, 3, 3)
                            .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(btnImportar)
                            .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(pbProgresso, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        pack();
    }

    /**
     * Imports from the selected exercise using the rows currently in the grid; with no exercise
     * selected it only shows a warning.
     */
    private void btnImportarActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if(exercicio != null) {
            importar(exercicio);
        }
        else {
            Util.mensagemAlerta("Não há nada para importar!");
        }
    }

    /**
     * Each change of selection, including to the blank entry, empties the grid. A non-null
     * exercise then triggers a load, after a confirmation when the current exercise already has
     * EME commitments; a refused confirmation leaves the grid empty.
     */
    private void txtExercicioActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        // A load still running for the exercise chosen before is stopped and waited for, so none
        // of its rows lands in the grid after it is cleared.
        Thread anterior = threadExportar;
        if(anterior != null) {
            anterior.interrupt();
            try {
                anterior.join();
            }
            catch(InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        mdlPrincipal.clearRows();
        if(exercicio != null) {
            try {
                // The check runs on acesso's own connection rather than on a new transaction.
                if(possuiEmpenhoExercicio(acesso.getEddyConexao())) {
                    if(Util.confirmado("Há empenhos cadastrados no exercício atual. Deseja Continuar?")) {
                        preencherTabela(exercicio);
                    }
                }
                else {
                    preencherTabela(exercicio);
                }
            }
            catch(SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    // Variables declaration - do not modify
    private JButton btnImportar;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JProgressBar pbProgresso;
    private JTable tblPrincipal;
    /**
     * Items are Integer values or null, since both handlers cast the selection to Integer.
     */
    private JComboBox txtExercicio;
    // End of variables declaration

    private void labAjuda1MouseClicked(MouseEvent evt) {
        // Opens the help page in the browser through Util.abrirURL.
        Util.abrirURL("http://wiki.ajuda.example/helpwiki/index.php/Contabilidade/Importação de Empenhos Extras dos Exercícios Anteriores");
    }
}
