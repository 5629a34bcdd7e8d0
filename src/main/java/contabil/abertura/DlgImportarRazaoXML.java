/*
 * Writes correcting entries into CONTABIL_VARIACAO, and in one case updates payment dates in
 * CONTABIL_ABERTURA, for the exercise and organ held in Global, from a modal Swing dialog. The
 * user picks an option in cbConta, fills the ficha fields and a posting date, and
 * btImportarActionPerformed sends the choice by combo index to one acerto method, importarXls or
 * acertoFichas. Most of these read CONTABIL_ABERTURA rows for one plan code and insert one
 * variação row each, all in one transaction that is committed at the end or rolled back on any
 * exception. Choosing a prior exercise loads an XML conta-corrente file into contasVariacao and
 * the table, which acerto632100000 then consumes. Every inserted row takes its key from gerarId.
 */
package contabil.abertura;

import syriria.FrmBalancetesExportados;
import syriria.contascontabeis.ExportarContasContabeis;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.VencimentoEmpenho_;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;
import com.thoughtworks.xstream.io.xml.XppDriver;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * State shared between methods: contasVariacao carries entries from the XML loaders to the methods
 * that write them, mdlPrincipal shows the same entries, and dlgProgresso is reused by each acerto
 * run, which sets it up and disposes it in its own finally block.
 */
public class DlgImportarRazaoXML extends JDialog {

    /**
     * Source of every transaction (novaTransacao) and of the direct queries (getVector); each
     * write method opens its own transaction through it and closes it before returning.
     */
    private final Acesso acesso;
    /**
     * Taken from tblPrincipal after initComponents has installed an EddyTableModel. The XML
     * loaders add rows to it, and both a change of exercise and a removal clear it.
     */
    private final EddyTableModel mdlPrincipal;
    private int mes;
    boolean cancelar;
    /**
     * Entries selected from a conta-corrente file, filled by
     * recuperarContaContabilAnteriorDoArquivo and conta532700000 and read by acerto632100000 and
     * corrigirVencimento532700000. Because it is a HashSet, duplicate detection follows
     * ContaCorrente's equals and hashCode, and the order in which the write methods visit entries
     * is not fixed.
     */
    private final HashSet<ContaCorrente> contasVariacao = new HashSet<ContaCorrente>();
    String observacao = null;
    BalanceteContabilGeral_[] balancetesAconsolidar = null;
    /**
     * The chooser behind the .xls path: selecionarDiretorio fills txtCaminho from it, and
     * importarXls reads the selected file from this chooser rather than from the text field.
     */
    private final JFileChooser arquivo;
    /**
     * Created with zero bounds. Each run sets its own label, maximum and progress, and disposes it
     * in finally so that the next run can show it again.
     */
    private final DlgProgresso dlgProgresso = new DlgProgresso(this, 0, 0);
    /**
     * Set as a side effect of getContasCorrentes14 and read by acerto53270000 right after that
     * call; the XML loader in recuperarContaContabilAnteriorDoArquivo uses a local variable of the
     * same name instead.
     */
    private Integer id_tribunal = null;

    /**
     * Fills the exercise combo with every exercise lower than the current one, newest first. For
     * example, a current exercise of 10 yields the items null, 9, 8 and so on.
     */
    private void preencherExercicios() {
        String sql = "select ID_EXERCICIO from EXERCICIO where ID_EXERCICIO < " + Global.exercicio + "\n"
                + "order by 1 desc";
        Vector<Object[]> v = acesso.getVector(sql);
        // The leading null item means "no exercise". txtExercicioActionPerformed checks for it and
        // then skips the file load, and option 0 of btImportarActionPerformed checks for it and
        // then refuses to run.
        txtExercicio.addItem(null);
        for (Object[] obj : v) {
            ((DefaultComboBoxModel) txtExercicio.getModel()).addElement(obj[0]);
        }
    }

    /**
     * Creates new form DlgImportarRazaoXML
     */
    public DlgImportarRazaoXML(Acesso acesso, Frame parent) {
        super(parent, true);
        this.acesso = acesso;
        // initComponents must run first, because preencherExercicios fills txtExercicio and the
        // model lookup and inicializarTabela below need tblPrincipal to exist with its model
        // already set.
        initComponents();
        setLocationRelativeTo(parent);
        // Assigned only here, after the components exist, as the final field requires.
        arquivo = new JFileChooser();
        preencherExercicios();
        mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
        inicializarTabela();
    }

    /**
     * Builds the four display columns that every loader writes by index: 0 plan code, 1
     * conta-corrente text, 2 formatted final balance, 3 final nature.
     */
    private void inicializarTabela() {
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Cód. Plano");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Nome");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("D/C");
        c.setAlign(SwingConstants.CENTER);
        mdlPrincipal.addColumn(c);

        EddyTableCellRenderer cr = new EddyTableCellRenderer();
        // Preferred widths, one per column in the order added above. The loop indexes this array
        // with the column count, so a new column needs a matching entry here or it throws
        // ArrayIndexOutOfBoundsException.
        int t[] = { 50, 180, 45, 4 };
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
            tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
        }

    }

    /**
     * Deletes every CONTABIL_VARIACAO row of the current organ and exercise whose ficha is one of
     * the three typed in txtFichaD, txtFichaC and txtFicha3, whatever its date or history. Rows
     * inserted by any acerto run under those fichas therefore go too. The caller owns the
     * transaction and commits it.
     */
    private void removerAbertura(EddyConnection c) throws SQLException {
        String sql = "delete from CONTABIL_VARIACAO\n"
                + "where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and   ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and   ID_FICHA in (?, ?, ?)";
        PreparedStatement s = c.prepareStatement(sql);
        s.setInt(1, Util.extrairInteiro(txtFichaD.getText()));
        s.setInt(2, Util.extrairInteiro(txtFichaC.getText()));
        s.setInt(3, Util.extrairInteiro(txtFicha3.getText()));
        s.executeUpdate();
        s.close();
    }

    /**
     * Writes one variação row for each VencimentoEmpenho_ entry in contasVariacao, so it depends
     * on a prior exercise selection having loaded the XML file. The posting date comes from
     * txtData1, and the due date goes both into the history text and into VENCIMENTO.
     */
    private void acerto632100000() {
        EddyConnection c = null;
        
        dlgProgresso.getLabel().setText("Importando abertura do razão...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_EMPENHO, HISTORICO, VALOR, ANO, VENCIMENTO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            // The transaction is already open when the user is asked. Answering no returns through
            // finally, which closes the connection without a commit and disposes the progress
            // dialog that is already showing.
            if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
                return;
            }
            int i = contasVariacao.size();
            for (Object o : contasVariacao) {
                dlgProgresso.setProgress(i);
                ContaCorrente cc = (ContaCorrente) o;
                if (o instanceof ContaCorrente) {
                    ps = c.prepareStatement(sql_insert);
                    ps.setInt(1, gerarId(c));
                    ps.setInt(2, Global.exercicio);
                    ps.setString(3, Global.Orgao.id);
                    // Only VencimentoEmpenho_ entries produce an insert; any other ContaCorrente
                    // in the set is passed over but still advances the counter.
                    if (cc instanceof VencimentoEmpenho_) {
                        VencimentoEmpenho_ ve = (VencimentoEmpenho_) cc;
                        java.sql.Date sqlDate = new java.sql.Date(ve.getDataVencimento().getTime());
                        java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                        ps.setDate(4, dataMovimento);
                        // An initial nature of exactly "D" sends the row to the ficha in
                        // txtFichaD; "C" or any other value sends it to txtFichaC.
                        if (cc.getMovimentoMensal().getMovimentoContabil().getNatInicial().equals("D")) {
                            ps.setInt(5, Util.extrairInteiro(txtFichaD.getText()));
                        } else {
                            ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));
                        }
                        // The empenho number and year are stored separately in ID_EMPENHO and ANO,
                        // and corrigirVencimento532700000 matches on the same two fields.
                        ps.setInt(6, ve.getNumeroEmpenho().getNumero());
                        ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIORES - " + Util.parseSqlToBrDate(ve.getDataVencimento()));
                        // The amount is the initial balance of the entry, while the table row
                        // shown for that entry displays its final balance.
                        ps.setDouble(8, ve.getMovimentoMensal().getMovimentoContabil().getSaldoInicialDbl());
                        ps.setInt(9, ve.getNumeroEmpenho().getAno());
                        ps.setDate(10, sqlDate);
                        ps.executeUpdate();
                        ps.close();
                    }
                }
                i++;
            }
            // One commit covers every insert of the run. Any exception rolls all of them back and
            // is rethrown as a RuntimeException to the Swing event thread that called this method.
            c.commit();
            Util.mensagemInformacao("Importação concluída!");
        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }

    /**
     * Reverses each negative opening balance of plan '213110111'. It inserts one variação row per
     * CONTABIL_ABERTURA row of that plan with VALOR below zero, under the ficha in txtFichaC,
     * keeping the supplier and copying the value with its sign.
     */
    private void acerto213110111() {
        EddyConnection c = null;
        
        // Unlike acerto632100000, confirmation comes before any connection is opened, so declining
        // leaves nothing to close.
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }
        dlgProgresso.getLabel().setText("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_FORNECEDOR, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            // The count query must keep the same filter as the row query below, so that the
            // progress maximum equals the number of rows inserted.
            String sql = "select count(a.ID_ABERTURA)\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '213110111'\n"
                    + "and valor < 0";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            // A count query always returns one row, so next() is not checked.
            rs.next();
            dlgProgresso.setMaxProgress(rs.getInt(1));
            rs.getStatement().close();
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_FORNECEDOR\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '213110111'\n"
                    + "and valor < 0";
            rs = c.createEddyStatement().executeQuery(sql);

            int i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                // Parsed again for every row; btImportarActionPerformed has already checked that
                // txtData1 holds a valid date.
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));
                // ID_FORNECEDOR is read as an int for the column and again as a string for the
                // history text, so both show the same supplier.
                ps.setInt(6, rs.getInt("ID_FORNECEDOR"));
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - FORNECEDOR "
                        + rs.getString("ID_FORNECEDOR"));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            rs.getStatement().close();
            c.commit();
            Util.mensagemInformacao("Acerto concluído!");

        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }

    /**
     * Runs two passes in one transaction. Rows of plan '821120000' go to the ficha in txtFichaD
     * with ID_APLICACAO as the recurso. Rows of any plan starting with '531' go to the ficha in
     * txtFichaC with the first character of ID_APLICACAO replaced by '0'.
     */
    private void acerto821120000() {
        EddyConnection c = null;
        
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }
        dlgProgresso.getLabel().setText("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_RECURSO, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            String sql = "select count(a.ID_ABERTURA)\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '821120000'\n";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            // The maximum counts only the first pass. The second pass restarts the counter at 1
            // without resetting the maximum.
            dlgProgresso.setMaxProgress(rs.getInt(1));
            rs.getStatement().close();
            // Ordered by value, so rows are inserted and their generator ids drawn from the
            // smallest amount upward.
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '821120000'\n"
                    + "order by a.VALOR";

            rs = c.createEddyStatement().executeQuery(sql);

            int i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaD.getText()));
                // ID_APLICACAO, not ID_RECURSO, fills the ID_RECURSO column, even though both are
                // selected.
                ps.setString(6, rs.getString("ID_APLICACAO"));
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO "
                        + rs.getString("ID_APLICACAO"));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            rs.getStatement().close();

            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO like '531%' \n"
                    + "order by a.VALOR";
            rs = c.createEddyStatement().executeQuery(sql);
            i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));                
                // Keeps every character after the first and prefixes '0': for example ID_APLICACAO
                // "510001" becomes "010001". A NULL ID_APLICACAO makes substring throw, which
                // rolls back both passes.
                ps.setString(6, "0" + rs.getString("ID_APLICACAO").substring(1));             
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO 0"
                        + rs.getString("ID_APLICACAO").substring(1));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            
            c.commit();
            Util.mensagemInformacao("Acerto concluído!");

        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }
    
    /**
     * Runs three passes in one transaction. Plan '821110000' rows go to txtFichaD with
     * ID_APLICACAO unchanged. Plan '892110000' rows go to txtFichaC with the leading character of
     * ID_APLICACAO replaced by '0'. Rows whose plan code starts with '53' go to txtFicha3 with
     * ID_APLICACAO unchanged.
     */
    private void acerto821110000() {
        EddyConnection c = null;
        
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }
        dlgProgresso.getLabel().setText("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_RECURSO, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            String sql = "select count(a.ID_ABERTURA)\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '821110000'\n";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            dlgProgresso.setMaxProgress(rs.getInt(1));
            rs.getStatement().close();
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '821110000'\n"
                    + "order by a.VALOR";
            rs = c.createEddyStatement().executeQuery(sql);

            int i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaD.getText()));
                ps.setString(6, rs.getString("ID_APLICACAO"));
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO "
                        + rs.getString("ID_APLICACAO"));
                ps.setDouble(8, rs.getDouble("VALOR"));                
                ps.executeUpdate();
                ps.close();
                i++;
            }            
            rs.getStatement().close();

            // The IN list holds one plan code, so this pass behaves like an equality filter.
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO in ('892110000') \n"
                    + "order by a.VALOR";
            rs = c.createEddyStatement().executeQuery(sql);
            i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));                
                ps.setString(6, "0" + rs.getString("ID_APLICACAO").substring(1));             
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO 0"
                        + rs.getString("ID_APLICACAO").substring(1));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            rs.getStatement().close();
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and substring(p.ID_PLANO from 1 for 2) in ('53') \n"
                    + "order by a.VALOR";
            rs = c.createEddyStatement().executeQuery(sql);
            i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFicha3.getText()));                
                ps.setString(6, rs.getString("ID_APLICACAO"));             
                // The history drops the first character of ID_APLICACAO while column 6 keeps it
                // whole: "510001" is stored as the recurso but shown as "10001" in the text.
                ps.setString(7, "ACERTO SALDO DE CONTAS " + rs.getString("ID_APLICACAO").substring(1));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            // All three passes commit together; a failure in the third pass also undoes the first
            // two.
            c.commit();
            Util.mensagemInformacao("Acerto concluído!");

        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }
    
    /**
     * Mirrors existing variação rows as reversals. It reads every row of the current exercise and
     * organ posted under the ficha in txtFichaD on the date in txtDataReferencia, and inserts a
     * copy under txtFichaC dated from txtData1 with the same recurso and value and an "estorno"
     * history.
     */
    private void acertoFichas() {
        EddyConnection c = null;
        
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }
        dlgProgresso.getLabel().setText("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_RECURSO, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();            
            // btImportarActionPerformed validates only txtData1, so the reference date is checked
            // only by this parse. java.sql.Date.toString gives the yyyy-mm-dd text that is
            // embedded in the query literal below.
            java.sql.Date dataReferencia = new java.sql.Date(Util.parseBrStrToDate(txtDataReferencia.getText()).getTime());
            String sql = "select count(v.id_variacao) from contabil_variacao v where v.id_ficha in ("+Util.extrairInteiro(txtFichaD.getText())+")\n" +
                                "and v.id_exercicio = "+Global.exercicio+"\n" +
                                "and v.data = '"+dataReferencia+"'\n" +
                                "and v.id_orgao = " + Util.quotarStr(Global.Orgao.id);
            
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            // The count is taken with the same filter as the row query, so the progress maximum
            // matches the rows copied.
            int numero = rs.getInt(1);
            sql = "select ID_EXERCICIO, ID_ORGAO, DATA,  ID_FICHA, ID_RECURSO, HISTORICO, VALOR  from contabil_variacao v\n" +
                                "where v.id_ficha in ("+Util.extrairInteiro(txtFichaD.getText())+")\n" +
                                "and v.id_exercicio = "+Global.exercicio+"\n" +
                                "and v.data = '"+dataReferencia+"'\n" +
                                "and v.id_orgao = " + Util.quotarStr(Global.Orgao.id);
            rs = c.createStatement().executeQuery(sql);            
            dlgProgresso.setMaxProgress(numero);
            int i = 1;
            while (rs.next()) {                
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));                
                // The recurso is copied from the source row's ID_RECURSO as is, with no '0' prefix
                // rewrite, unlike the plan-based passes.
                ps.setString(6, rs.getString("ID_RECURSO"));             
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO "
                        + rs.getString("ID_RECURSO")+" - "+"estorno");
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }            
            c.commit();
            Util.mensagemInformacao("Acerto concluído!");

        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }
    
    /**
     * Moves the opening balance of each plan '892120000' row to a ficha chosen by sign, with the
     * recurso taken from ID_APLICACAO.
     */
    private void acerto892120000() {
        EddyConnection c = null;
        
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }
        dlgProgresso.getLabel().setText("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_RECURSO, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            String sql = "select count(a.ID_ABERTURA)\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '892120000'\n";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            dlgProgresso.setMaxProgress(rs.getInt(1));
            rs.getStatement().close();
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '892120000'\n"                    
                    + "order by a.VALOR";

            rs = c.createEddyStatement().executeQuery(sql);

            int i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                // A negative value goes to txtFichaD with its sign flipped, and zero or a positive
                // value goes to txtFichaC unchanged. For example, -150.00 is written as 150.00
                // under ficha D, and 80.00 as 80.00 under ficha C. The parameters can be bound in
                // any order before executeUpdate.
                if(rs.getDouble("VALOR") < 0){    
                    ps.setInt(5, Util.extrairInteiro(txtFichaD.getText()));
                    ps.setDouble(8, rs.getDouble("VALOR")*-1);
                }else{
                    ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));
                    ps.setDouble(8, rs.getDouble("VALOR"));                    
                }                
                ps.setString(6, rs.getString("ID_APLICACAO"));                
                ps.setString(7, "CORREÇÃO DO SALDO DE ABERTURA DO ANO ANTERIROR POR RECURSO - RECURSO "
                        + rs.getString("ID_APLICACAO"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            rs.getStatement().close();
            c.commit();
            Util.mensagemInformacao("Acerto concluído!");

        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }    
    
    /**
     * Same two-pass shape as acerto821120000, but the first pass reads plan '821130100' into
     * txtFichaD and the second reads plans starting with '532' into txtFichaC with the '0' prefix
     * rewrite.
     */
    private void acerto821130100() {
        EddyConnection c = null;
        
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }
        dlgProgresso.getLabel().setText("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);

        String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                + " ID_FICHA, ID_RECURSO, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            String sql = "select count(a.ID_ABERTURA)\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '821130100'\n";

            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            dlgProgresso.setMaxProgress(rs.getInt(1));
            rs.getStatement().close();
            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO = '821130100'\n"
                    + "order by a.VALOR";
            rs = c.createEddyStatement().executeQuery(sql);

            int i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaD.getText()));
                ps.setString(6, rs.getString("ID_APLICACAO"));
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO "
                        + rs.getString("ID_APLICACAO"));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            rs.getStatement().close();

            sql = "select a.ID_ABERTURA, a.VALOR, a.ID_RECURSO, a.ID_APLICACAO\n"
                    + "from CONTABIL_ABERTURA a\n"
                    + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = a.ID_REGPLANO\n"
                    + "where a.ID_EXERCICIO = " + Global.exercicio + " and a.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and p.ID_PLANO like '532%' \n"
                    + "order by a.VALOR";
            rs = c.createEddyStatement().executeQuery(sql);
            i = 1;
            while (rs.next()) {
                dlgProgresso.setProgress(i);
                ps = c.prepareStatement(sql_insert);
                ps.setInt(1, gerarId(c));
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                ps.setDate(4, dataMovimento);
                ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));                
                // Example: ID_APLICACAO "720015" becomes "020015" both here and in the history
                // text below.
                ps.setString(6, "0" + rs.getString("ID_APLICACAO").substring(1));             
                ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO 0"
                        + rs.getString("ID_APLICACAO").substring(1));
                ps.setDouble(8, rs.getDouble("VALOR"));
                ps.executeUpdate();
                ps.close();
                i++;
            }
            rs.getStatement().close();
            c.commit();
            Util.mensagemInformacao("Acerto concluído!");

        } catch (Exception ex) {
            try {
                if (c != null) {
                    c.rollback();
                }
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlgProgresso.dispose();
        }
    }
    
    /**
     * Inserts a pair of variação rows for each data row of the first sheet of the chosen .xls
     * file. It first checks, on the event thread, that a path is shown and that the user confirms,
     * then does the reading and writing on a new thread so the dialog stays responsive.
     */
    private void importarXls() {
        if (txtCaminho.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Selecione um arquivo!");
            return;
        }
        if (!Util.confirmado("Confirma geração das variações patrimonais ?")) {
            return;
        }        

        dlgProgresso.setTitle("Inserindo acertos na variação patrimonial...");
        dlgProgresso.setVisible(true);
        
        Thread t = new Thread() {

            @Override
            public void run() {
                // The file comes from the shared chooser, which selecionarDiretorio filled;
                // txtCaminho was only checked for being non-empty.
                String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
                int i = 0;
                try {
                    File f = new File(cam);
                    FileInputStream fis = new FileInputStream(f);
                    HSSFWorkbook workbook = new HSSFWorkbook(fis);            
                    HSSFSheet sheet = workbook.getSheetAt(0);                    
                    // The maximum is one more than the physical row count because the loop index
                    // can reach that count plus one before it stops.
                    int num_total_linha = sheet.getPhysicalNumberOfRows();
                    dlgProgresso.setMaxProgress(num_total_linha+1);
                    EddyConnection c = acesso.novaTransacao();
                    try {
                        // The index is incremented before getRow, so row 0 is skipped as a header
                        // and the first data row read is row 1. With a header and three contiguous
                        // data rows the count is 4: rows 1 to 3 are inserted and getRow(4) returns
                        // null, which ends the loop.
                        while (i <= num_total_linha) {
                            i++;
                            dlgProgresso.getLabel().setText("Acertando (" + i + "/" + num_total_linha + ")");
                            dlgProgresso.setProgress(i);
                            HSSFRow row = sheet.getRow(i);
                            if (row == null) {
                                break;
                            } 
                            // Zero-based column indexes for recurso, aplicação and value.
                            int posRecurso = 3, posAplicacao = 4, posValor = 5;
                            // A row whose three columns are all absent also ends the import, so
                            // data after a blank row is ignored.
                            if (sheet.getRow(i).getCell(posRecurso) == null && sheet.getRow(i).getCell(posAplicacao) == null && sheet.getRow(i).getCell(posValor) == null) {
                                break;
                            }                            
                            // A row with some but not all of the three cells filled aborts the
                            // whole import with a message, and the inner catch rolls back every
                            // row already inserted.
                            if (sheet.getRow(i).getCell(posRecurso) == null || sheet.getRow(i).getCell(posRecurso).toString().equals("")) {                                
                                throw new RuntimeException("Recurso não preenchido");
                            }
                            if (sheet.getRow(i).getCell(posAplicacao) == null || sheet.getRow(i).getCell(posAplicacao).toString().equals("")) {
                                throw new RuntimeException("Código de aplicação não preenchido");
                            }
                            if (sheet.getRow(i).getCell(posValor) == null || sheet.getRow(i).getCell(posValor).toString().equals("")) {
                                throw new RuntimeException("Valor não preenchido!");
                            }
                            // Numeric cells print as decimals such as "12.0", so the text is
                            // parsed as a double and truncated to int before becoming a string. A
                            // cell whose text is not a number throws NumberFormatException and
                            // aborts the import.
                            String recurso = Util.extrairStr((int) Double.parseDouble(sheet.getRow(i).getCell(posRecurso).toString().trim()));
                            String aplicacao = Util.extrairStr((int) Double.parseDouble(sheet.getRow(i).getCell(posAplicacao).toString().trim()));
                            double valor = Double.parseDouble(sheet.getRow(i).getCell(posValor).toString().trim());  
                            java.sql.Date dataMovimento = new java.sql.Date(Util.parseBrStrToDate(txtData1.getText()).getTime());
                            String sql_insert = "insert into CONTABIL_VARIACAO (ID_VARIACAO, ID_EXERCICIO, ID_ORGAO, DATA, "
                                + " ID_FICHA, ID_RECURSO, HISTORICO, VALOR) values (?, ?, ?, ?, ?, ?, ?, ?)";
                            PreparedStatement ps = c.prepareStatement(sql_insert);
                            ps.setInt(1, gerarId(c));
                            ps.setInt(2, Global.exercicio);
                            ps.setString(3, Global.Orgao.id);                            
                            ps.setDate(4, dataMovimento);
                            ps.setInt(5, Util.extrairInteiro(txtFichaD.getText()));
                            // For recurso R and aplicação A, the first row stores R+A under
                            // txtFichaD and the second stores '0' + R without its first character
                            // + A under txtFichaC, both with the same value. For example, R "12"
                            // and A "345" give "12345" and "02345".
                            ps.setString(6, recurso+aplicacao);                    
                            ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO "
                                    + aplicacao);
                            ps.setDouble(8, valor);
                            ps.executeUpdate();
                            ps.close(); 
                            ps = c.prepareStatement(sql_insert);
                            ps.setInt(1, gerarId(c));
                            ps.setInt(2, Global.exercicio);
                            ps.setString(3, Global.Orgao.id);                            
                            ps.setDate(4, dataMovimento);
                            ps.setInt(5, Util.extrairInteiro(txtFichaC.getText()));                            
                            ps.setString(6, "0"+recurso.substring(1)+aplicacao);                    
                            ps.setString(7, "ACERTO INVERSÃO DE CONTAS DE ANOS ANTERIROES - RECURSO 0"
                                    + aplicacao);
                            ps.setDouble(8, valor);
                            ps.executeUpdate();
                            ps.close();
                        }
                        // The commit happens only after the loop ends normally, so a partial sheet
                        // never persists.
                        c.commit();                        
                        Util.mensagemInformacao("Acerto finalizado!");
                        dlgProgresso.setVisible(false);
                    } catch (Exception ex) {
                        try {
                            if (c != null) {
                                c.rollback();
                            }
                        } catch (SQLException ex2) {
                            ex2.printStackTrace();
                        }
                        // Rethrown so that the outer catch reports it; the connection is closed
                        // and the progress dialog disposed in the finally below either way.
                        throw new RuntimeException(ex);
                    } finally {
                        try {
                            if (c != null) {
                                c.close();
                            }
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        dlgProgresso.dispose();
                    }
                    
                } catch (Exception ex) {                      
                    dlgProgresso.setVisible(false);
                    // i is the zero-based sheet row index, so i+1 is the row number a spreadsheet
                    // program shows. A failure on row index 2 reports "Linha:3".
                    Util.erro("Falha ao importar. Linha:"+(i+1),ex);
                }
            }
        };
        t.start();
    }

    /**
     * Draws the next ID_VARIACAO from the database generator GEN_ID_VARIACAO in steps of 1. gen_id
     * is evaluated once per row the select returns, so the filter on exercise and organ is what
     * limits each call to one increment. Generator increments are not undone by a rollback, so
     * failed runs leave gaps in the ids.
     */
    private int gerarId(EddyConnection c) throws SQLException {
        String sql = "select gen_id(GEN_ID_VARIACAO, 1) from CONTABIL_PARAMETRO where ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int id = rs.getInt(1);
        rs.getStatement().close();
        return id;
    }

    /**
     * Reads the tribunal code of the current organ; a NULL column comes back as 0 from getInt.
     */
    private int getTribunal(EddyConnection c) throws SQLException {
        String sql = "select ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int id = rs.getInt(1);
        rs.getStatement().close();
        return id;
    }

    /**
     * Asks for a conta-corrente XML file on a background thread, parses it, and fills the table
     * and contasVariacao with the 632100000 entries of this organ: debit-nature entries first,
     * then credit-nature entries that pair with one of those debits. Import and removal stay
     * disabled while it runs.
     */
    private void recuperarContaContabilAnteriorDoArquivo() {
        final DlgProgresso dlg = new DlgProgresso(DlgImportarRazaoXML.this, 0, 0);
        // A local chooser that hides the arquivo field, so picking the XML file here does not
        // change the .xls selection used by importarXls.
        final JFileChooser arquivo = new JFileChooser();
        arquivo.setDialogTitle("Selecione o Conta Corrente");

        //cria uma thread para não bloquear a janela durante o processamento
        Thread thread = new Thread() {

            @Override
            public void run() {
                btImportar.setEnabled(false);
                btRemover.setEnabled(false);
                txtExercicio.setEnabled(false);
                try {
                    // Cancelling the chooser skips all loading and only runs the outer finally,
                    // which re-enables the controls.
                    if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
                        File f = new File(arquivo.getSelectedFile().getAbsoluteFile().toString());
                        FileInputStream fis = null;
                        Integer id_tribunal = null;
                        DetalheMovimentoMensal_ balancete = null;
                        Set<ContaCorrente> contasDebito = new HashSet<ContaCorrente>();
                        try {
                            dlg.setIndeterminado(true);
                            dlg.getLabel().setText("Aguarde...");
                            dlg.setVisible(true);
                            // The tribunal code is read in its own short transaction, closed at
                            // once, before the file is opened.
                            EddyConnection ct = acesso.novaTransacao();
                            try {
                                id_tribunal = getTribunal(ct);
                            } finally {
                                ct.close();
                            }
                            fis = new FileInputStream(f);
                            XStream xstream;
                            xstream = new XStream();
                            ExportarContasCorrentes.prepararXStream(xstream, null, 0);
                            // Must follow prepararXStream and come before fromXML, so that the
                            // type allow-list is in place when the file is read.
                            permitirTipos(xstream);
                            balancete = (DetalheMovimentoMensal_) xstream.fromXML(fis);
                        } catch (SQLException ex) {                            
                            Util.mensagemAlerta("Não foi possível importar do arquivo selecionado. Verifique se o formato do arquivo é válido!");
                            return;
                        } catch (FileNotFoundException ex) {                            
                            Util.mensagemAlerta("Não foi possível importar do arquivo selecionado. Verifique se o formato do arquivo é válido!");
                            return;
                        } finally {
                            dlg.dispose();
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }

                        dlg.setIndeterminado(true);
                        dlg.getLabel().setText("Verificando contas...");
                        dlg.setVisible(true);
                        try {
                            // The set is rebuilt on every load; the table itself was cleared by
                            // txtExercicioActionPerformed before this thread started.
                            contasVariacao.clear();
                            contasDebito.clear();
                            //preencher os débitos
                            for (ContaCorrente cc : balancete.getContasCorrentes()) {
                                // First pass: debit-nature entries of account 632100000 with a
                                // positive final balance that belong to this organ's tribunal are
                                // shown and kept, and are also recorded in contasDebito for
                                // pairing.
                                if (cc.getMovimentoContabil().getSaldoFinalDbl() > 0
                                        && cc.getMovimentoContabil().getNatInicial().equals("D")
                                        && cc.getContaContabil().equals("632100000")
                                        && cc.getCodTribunalOrgao() == id_tribunal) {                                    
                                    EddyTableModel.Row r = mdlPrincipal.addRow();
                                    r.setCellData(0, cc.getCodigoContabil().getContaContabil());
                                    r.setCellData(1, cc.getContaCorrente());
                                    r.setCellData(2, Util.parseSqlToBrFloat(cc.getMovimentoContabil().getSaldoFinal()));
                                    r.setCellData(3, cc.getMovimentoContabil().getNatFinal());
                                    contasDebito.add(cc);
                                    contasVariacao.add(cc);
                                }
                            }
                            
                            //juntar com os créditos
                            for (ContaCorrente cc : balancete.getContasCorrentes()) {
                                // Second pass: credit-nature entries with the same filters are
                                // kept only if some debit entry has the same empenho number and
                                // entidade orçamentária. For example, a credit for empenho 57 is
                                // added when a debit for empenho 57 of the same entity was found,
                                // and is left out otherwise.
                                if (cc.getMovimentoContabil().getSaldoFinalDbl() > 0
                                        && cc.getMovimentoContabil().getNatInicial().equals("C")
                                        && cc.getContaContabil().equals("632100000")
                                        && cc.getCodTribunalOrgao() == id_tribunal) {
                                    VencimentoEmpenho_ vencimentoCredito = (VencimentoEmpenho_) cc;
                                    for (ContaCorrente cc1 : contasDebito) {
                                        VencimentoEmpenho_ vencimentoDebito = (VencimentoEmpenho_) cc1;
                                        if (vencimentoDebito.getNumeroEmpenho().equals(vencimentoCredito.getNumeroEmpenho())
                                                && vencimentoDebito.getEntidadeOrcamentaria().equals(vencimentoCredito.getEntidadeOrcamentaria())
                                                && !contasVariacao.contains(cc)) {
                                            EddyTableModel.Row r = mdlPrincipal.addRow();
                                            r.setCellData(0, cc.getCodigoContabil().getContaContabil());
                                            r.setCellData(1, cc.getContaCorrente());
                                            r.setCellData(2, Util.parseSqlToBrFloat(cc.getMovimentoContabil().getSaldoFinal()));
                                            r.setCellData(3, cc.getMovimentoContabil().getNatFinal());
                                            contasVariacao.add(cc);
                                        }
                                    }
                                }
                            }                                                                                    
                        } finally {
                            dlg.dispose();
                        }
                    }
                } finally {
                    // Runs on every exit path, including a cancelled chooser and a failed parse.
                    btImportar.setEnabled(true);
                    btRemover.setEnabled(true);
                    txtExercicio.setEnabled(true);
                }
            }
        };
        //executa a thread
        thread.start();
    }    
    
    /**
     * Restricts the shared chooser to .xls files and copies the chosen absolute path into
     * txtCaminho; cancelling clears the field, which makes importarXls stop with an alert.
     */
    private void selecionarDiretorio() {
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("xls", "xls", "xls");
        arquivo.setAcceptAllFileFilterUsed(false);
        arquivo.addChoosableFileFilter(fileNameExtensionFilter);
        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
            String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
            txtCaminho.setText(cam);
        } else {
            txtCaminho.setText("");
        }
    }

    /**
     * Checks a contábil balancete against the current organ's row. ID_SIAFI must equal the
     * descriptor's Municipio and ID_TRIBUNAL must equal its Entidade. Each mismatch shows its own
     * alert and returns false. The organ row must exist, or v.get(0) throws.
     */
    private boolean isArquivoValidoContabil(BalanceteContabilGeral_ balancete) {
        String doc = null;
        String sql = "select ID_SIAFI, ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> v = acesso.getVector(sql);
        if (v.get(0)[0] == null || !v.get(0)[0].equals(balancete.getDescritor().Municipio)) {
            Util.mensagemAlerta("O documento selecionado não pertence ao município!");
            return false;
        }
        if ((Integer) v.get(0)[1] != balancete.getDescritor().Entidade) {
            Util.mensagemAlerta("A entidade do documento não é a mesma do sistema!");
            return false;
        }
        return true;
    }

    /**
     * Same organ checks as isArquivoValidoContabil for a conta-corrente file, preceded by a check
     * that the file's month is 14, which is tested first.
     */
    private boolean isArquivoValido(DetalheMovimentoMensal_ balancete) {
        String doc = null;
        String sql = "select ID_SIAFI, ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> v = acesso.getVector(sql);
        if (balancete.getDescritor().getMesExercicio() != 14) {
            Util.mensagemAlerta("O mês do arquivo não é mês 14");
            return false;
        }
        if (v.get(0)[0] == null || !v.get(0)[0].equals(balancete.getDescritor().Municipio)) {
            Util.mensagemAlerta("O documento selecionado não pertence ao município!");
            return false;
        }
        if ((Integer) v.get(0)[1] != balancete.getDescritor().Entidade) {
            Util.mensagemAlerta("A entidade do documento não é a mesma do sistema!");
            return false;
        }
        return true;
    }

    /**
     * Sets DATA_PAGTO of the opening rows of the current exercise and organ to each
     * VencimentoEmpenho_ entry's due date, matching on empenho number and year. When several
     * entries share an empenho, the last one visited wins, and HashSet order decides which that
     * is.
     */
    private void corrigirVencimento532700000() {
        EddyConnection c = null;
        // Sized by the table row count, which conta532700000 has just filled with the same entries
        // held in contasVariacao.
        DlgProgresso dlg = new DlgProgresso(DlgImportarRazaoXML.this, 0, mdlPrincipal.getRowCount());
        dlg.getLabel().setText("Importando abertura do razão...");
        dlg.setVisible(true);

        String sql_insert = "update CONTABIL_ABERTURA set DATA_PAGTO = ? "
                + "where ID_EMPENHO = ? and ANO = ? "
                + "AND ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        PreparedStatement ps;
        try {
            c = acesso.novaTransacao();
            // Asked after the transaction is open; declining returns through finally, which closes
            // the connection unused.
            if (!Util.confirmado("Confirma a atualização da data de vencimento ?")) {
                return;
            }
            int i = 1;
            for (Object o : contasVariacao) {
                dlg.setProgress(i);
                ContaCorrente cc = (ContaCorrente) o;
                if (o instanceof ContaCorrente) {
                    ps = c.prepareStatement(sql_insert);
                    if (cc instanceof VencimentoEmpenho_) {
                        VencimentoEmpenho_ ve = (VencimentoEmpenho_) cc;
                        java.sql.Date sqlDate = new java.sql.Date(ve.getDataVencimento().getTime());
                        ps.setDate(1, sqlDate);
                        ps.setInt(2, ve.getNumeroEmpenho().getNumero());
                        ps.setInt(3, ve.getNumeroEmpenho().getAno());
                        ps.executeUpdate();
                        ps.close();
                    }
                }
                i++;
            }
            c.commit();
            Util.mensagemInformacao("Importação concluída!");
        } catch (Exception ex) {
            try {
                c.rollback();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            dlg.dispose();
        }
    }

    /**
     * Adds to the table and to contasVariacao every entry of account 632100000 with a positive
     * final balance for the given tribunal, whatever its nature. Unlike the file loader, it does
     * not clear the set or pair debits with credits.
     */
    private void conta532700000(List<ContaCorrente> contasCorrentes, Integer id_tribunal) {
        for (ContaCorrente cc : contasCorrentes) {
            if (cc.getMovimentoContabil().getSaldoFinalDbl() > 0
                    && cc.getContaContabil().equals("632100000")
                    && cc.getCodTribunalOrgao() == id_tribunal) {
                EddyTableModel.Row r = mdlPrincipal.addRow();
                r.setCellData(0, cc.getCodigoContabil().getContaContabil());
                r.setCellData(1, cc.getContaCorrente());
                r.setCellData(2, Util.parseSqlToBrFloat(cc.getMovimentoContabil().getSaldoFinal()));
                r.setCellData(3, cc.getMovimentoContabil().getNatFinal());
                contasVariacao.add(cc);
            }
        }
    }

    /**
     * Loads, from the database, the conta-corrente document stored for the previous exercise and
     * month 14 under that description, and returns its entries. It also stores the organ's
     * tribunal code in the id_tribunal field. The COMPACTADO flag "S" means the stored bytes are
     * decompressed before they are read as text.
     */
    public List<ContaCorrente> getContasCorrentes14() {
        String sql = "select COMPACTADO, DOCUMENTO from CONTABIL_TRIBUNAL_ARQUIVO\n"
                + "where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and ID_EXERCICIO = " + (Global.exercicio - 1) + " and MES_REFERENCIA = 14" + "\n"
                + "and DESCRICAO = 'SYRIRIA - CONTA CORRENTE ISOL'";
        EddyConnection c = null;
        try {
            String xml = null;
            try {
                c = acesso.novaTransacao();
                id_tribunal = getTribunal(c);
                ResultSet rs = c.createEddyStatement().executeQuery(sql);
                rs.next();
                if (Util.extrairStr(rs.getString(1)).equals("S")) {
                    // new String(byte[]) decodes with the platform default charset.
                    xml = new String(FrmBalancetesExportados.descompactar(rs.getBytes(2)));
                } else {
                    xml = new String(rs.getBytes(2));
                }
                rs.getStatement().close();

                try {
                    XStream xstream;
                    // The first attempt uses an XmlFriendlyReplacer whose dollar replacement is
                    // "_-" and whose underscore replacement is "_", so names ending in an
                    // underscore, such as DetalheMovimentoMensal_, are read without the default
                    // doubling of the underscore.
                    xstream = new XStream(new XppDriver(new XmlFriendlyReplacer("_-", "_")));
                    ExportarContasCorrentes.prepararXStream(xstream, null, 0);
                    permitirTipos(xstream);
                    DetalheMovimentoMensal_ balancete_corrente = (DetalheMovimentoMensal_) xstream.fromXML(xml);
                    return balancete_corrente.getContasCorrentes();
                } catch (Exception ex) {
                    // Second attempt with default name escaping, for documents written that way.
                    XStream xstream;
                    xstream = new XStream();
                    ExportarContasCorrentes.prepararXStream(xstream, null, 0);
                    permitirTipos(xstream);
                    DetalheMovimentoMensal_ balancete_corrente = (DetalheMovimentoMensal_) xstream.fromXML(xml);
                    return balancete_corrente.getContasCorrentes();
                }
            } catch (Exception ex) {
                // Last attempt, reached on any failure above including the database read, with the
                // mapping from ExportarContasContabeis instead of ExportarContasCorrentes.
                XStream xstream;                
                xstream = new XStream(new XppDriver());
                ExportarContasContabeis.prepararXStream(xstream, null, 0);
                permitirTipos(xstream);
                DetalheMovimentoMensal_  balancete_corrente = (DetalheMovimentoMensal_) xstream.fromXML(xml);
                return balancete_corrente.getContasCorrentes();
            }            
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            System.gc();
        }
    }

    private void acerto53270000() {
        // Java evaluates arguments left to right, so getContasCorrentes14 runs and sets the
        // id_tribunal field before the field is read as the second argument.
        conta532700000(getContasCorrentes14(), id_tribunal);
        // No confirmation is asked before loading; the only prompt is the one inside
        // corrigirVencimento532700000, after the table is already filled.
        corrigirVencimento532700000();
    }

    private static void permitirTipos(XStream xstream) {
        // After default security every class is denied unless allowed. "syriria.**" admits the
        // syriria package and all of its subpackages. A type outside that tree in the XML makes
        // fromXML fail, so new model classes must live under syriria or be allowed here.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] { "syriria.**" });
    }

        
    @SuppressWarnings("unchecked")
    
    private void initComponents() {
        // Creates and wires the dialog's controls and lays them out; the constructor depends on
        // the EddyTableModel installed on tblPrincipal here.
        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        jLabel1 = new JLabel();
        txtExercicio = new JComboBox<Integer>();
        btImportar = new JButton();
        btRemover = new JButton();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        txtFichaD = new JTextField();
        txtFichaC = new JTextField();
        jLabel5 = new JLabel();
        txtData1 = new EddyFormattedTextField();
        jLabel6 = new JLabel();
        cbConta = new JComboBox();
        jLabel3 = new JLabel();
        txtCaminho = new JTextField();
        btnProcurar = new JButton();
        jLabel7 = new JLabel();
        txtFicha3 = new JTextField();
        txtDataReferencia = new EddyFormattedTextField();
        jLabel8 = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importação de razão de abertura");

        tblPrincipal.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jLabel1.setText("Exercício:");

        // Fires whenever the selection changes, including back to the null item, which only clears
        // the table.
        txtExercicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtExercicioActionPerformed(evt);
            }
        });

        btImportar.setText("Acertar");
        // Whatever the label says, this button runs the option chosen in cbConta.
        btImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btImportarActionPerformed(evt);
            }
        });

        btRemover.setText("Remover");
       
        btRemover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btRemoverActionPerformed(evt);
            }
        });

        jLabel2.setText("Acertar Conta Contábil:");

        jLabel4.setText("Ficha Variação Anulação:");

        txtFichaD.setToolTipText("");

        txtFichaC.setToolTipText("");

        // jLabel5 and jLabel7 carry the same text, so txtFichaC and txtFicha3 look alike on
        // screen. txtFicha3 is read only by the third pass of acerto821110000 and by
        // removerAbertura.
        jLabel5.setText("Ficha Variação Correção:");

        txtData1.setFont(new java.awt.Font("SansSerif", 0, 11)); // NOI18N
        // The mask fixes the ##/##/#### shape of the text that Util.isDate checks and
        // Util.parseBrStrToDate converts in the write methods.
        txtData1.setMask("##/##/####");
        txtData1.setName(""); // NOI18N

        jLabel6.setText("Data do lançamento: ");

        // Each item's position is the index btImportarActionPerformed tests, so reordering or
        // inserting items changes which method runs. For example, "Por Arquivo" at index 3 runs
        // importarXls, "532700000" at index 4 runs acerto53270000, and "fichas" at index 8 runs
        // acertoFichas.
        cbConta.setModel(new DefaultComboBoxModel(new String[] { "632100000", "821110000", "213110111", "Por Arquivo", "532700000", "821120000", "821130100", "892120000", "fichas" }));        

        jLabel3.setText("Caminho do arquivo:");

        btnProcurar.setText("Navegar");
        btnProcurar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        jLabel7.setText("Ficha Variação Correção:");

        txtFicha3.setToolTipText("");

        // Read only by acertoFichas, as the posting date of the rows it copies.
        txtDataReferencia.setFont(new java.awt.Font("SansSerif", 0, 11)); // NOI18N
        txtDataReferencia.setMask("##/##/####");
        txtDataReferencia.setName(""); // NOI18N

        jLabel8.setText("Data referência: ");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btImportar, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btRemover, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                .addGap(316, 316, 316)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12))
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jScrollPane1)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtFicha3))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(19, 19, 19)
                                .addComponent(jLabel5))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel4, GroupLayout.Alignment.TRAILING))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(txtFichaC)
                            .addComponent(txtFichaD, GroupLayout.Alignment.TRAILING)
                            .addComponent(cbConta, GroupLayout.Alignment.TRAILING, 0, 118, Short.MAX_VALUE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jLabel6)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(txtData1, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(txtCaminho, GroupLayout.PREFERRED_SIZE, 369, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnProcurar))
                        .addComponent(jLabel3))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtDataReferencia, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(cbConta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(txtFichaD, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(txtCaminho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .addComponent(btnProcurar))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtFichaC, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(txtData1, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel8)
                        .addComponent(txtDataReferencia, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(txtFicha3, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel7)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 378, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btImportar)
                    .addComponent(btRemover))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Deletes the rows under the three typed fichas through removerAbertura in a single
     * transaction and clears the table. Only SQLException is caught; it is rolled back and shown
     * as an error.
     */
    private void btRemoverActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if (Util.confirmado("Deseja remover as fichas extras do exercício de " + Global.exercicio + "?")) {
            EddyConnection c = null;
            try {
                c = acesso.novaTransacao();
                removerAbertura(c);
                c.commit();
                mdlPrincipal.clearRows();
                Util.mensagemInformacao("Removido com sucesso!");
            } catch (SQLException ex) {
                try {
                    c.rollback();
                } catch (SQLException ex2) {
                    ex2.printStackTrace();
                }
                Util.mensagemErro(ex.getMessage());
            } finally {
                try {
                    c.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the posting date against the database type from acesso.getSgbd, then runs the
     * method for the selected cbConta index. Only index 0 requires an exercise to be chosen,
     * because only acerto632100000 uses the entries loaded from the XML file; the other options
     * read their own data.
     */
    private void btImportarActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if (!Util.isDate(txtData1.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Informe uma data de lançamento válida");
            return;
        }
        if (cbConta.getSelectedIndex() == 0) {
            if (exercicio != null) {
                acerto632100000();
            } else {
                Util.mensagemAlerta("Não há nada para importar!");
            }
        }else if (cbConta.getSelectedIndex() == 1) {
            acerto821110000();
        }else if (cbConta.getSelectedIndex() == 2) {
            acerto213110111();
        } else if(cbConta.getSelectedIndex() == 3){
            importarXls();
        } else if (cbConta.getSelectedIndex() == 4) {
            acerto53270000();
        }else if (cbConta.getSelectedIndex() == 5) {
            acerto821120000();
        }else if (cbConta.getSelectedIndex() == 6) {
            acerto821130100();
        }else if (cbConta.getSelectedIndex() == 7) {
            acerto892120000();
        }else if (cbConta.getSelectedIndex() == 8) {
            acertoFichas();
        }
    }

    /**
     * Clears the table on every selection. A non-null exercise then starts the file loader, which
     * does not receive the selected year.
     */
    private void txtExercicioActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        mdlPrincipal.clearRows();
        if (exercicio != null) {
            recuperarContaContabilAnteriorDoArquivo();
        }
    }

    private void btnProcurarActionPerformed(ActionEvent evt) {
        selecionarDiretorio();
    }
    
    private JButton btImportar;
    private JButton btRemover;
    private JButton btnProcurar;
    private JComboBox cbConta;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JScrollPane jScrollPane1;
    private JTable tblPrincipal;
    private JTextField txtCaminho;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtDataReferencia;
    /**
     * Holds the exercise years or the leading null; its value only acts as an on/off switch for
     * loading and for option 0.
     */
    private JComboBox<Integer> txtExercicio;
    /**
     * Third ficha, used by removerAbertura and by the plan '53' pass of acerto821110000.
     */
    private JTextField txtFicha3;
    /**
     * Ficha for credit-nature entries, the second pass of the plan-based methods, the second row
     * of each .xls line and the target of acertoFichas.
     */
    private JTextField txtFichaC;
    /**
     * Ficha for debit-nature entries, the first pass of the plan-based methods, the first row of
     * each .xls line and the source filter of acertoFichas.
     */
    private JTextField txtFichaD;    
}
