/*
 * Swing modal dialog that copies the year-end balances of an earlier exercise into the opening
 * entries (CONTABIL_ABERTURA) of the current exercise. Picking an exercise in the combo clears the
 * table and refills it through preencherTabela, which lists positive balances of accounts starting
 * with 1911 (per revenue and application) and 199 (per convênio). The Importar button runs
 * importar, which writes one opening row per table row in a single transaction, after optionally
 * deleting the existing opening. Global.exercicio and Global.Orgao.id scope every query, and
 * mdlPrincipal carries the rows from display to import.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.EddyTableModel.Column;
import eddydata.modelo.tabela.EddyTableModel.Row;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialog built once per use; the constructor fixes the order of UI creation, combo filling and
 * column setup.
 */
public class DlgImportarPrevisaoAnterior extends JDialog {

    /**
     * Data access used for plain queries (getVector, getEddyConexao) and for opening transactions
     * with novaTransacao.
     */
    private Acesso acesso;
    /**
     * Model behind tblPrincipal; importar reads column 0 as the plan code and column 3 as the
     * formatted value string.
     */
    private EddyTableModel mdlPrincipal;

    /**
     * Offers only exercises lower than the current one, newest first, so an import always looks
     * backwards.
     */
    private void preencherExercicios() {
        String sql =
                "select ID_EXERCICIO from EXERCICIO " +
                "where ID_EXERCICIO < " + Global.exercicio + "\n" +

                "order by 1 desc";

        Vector<Object[]> v = acesso.getVector(sql);
        // Leading null entry lets the combo start with no exercise; the action handlers treat null
        // as nothing selected.
        txtExercicio.addItem(null);
        for (Object[] obj : v)
            txtExercicio.addItem(obj[0]);
    }

    /**
     * Order matters: initComponents creates txtExercicio and tblPrincipal before they are filled
     * or read, and mdlPrincipal must be set before inicializarTabela adds columns to it.
     */
    public DlgImportarPrevisaoAnterior(Acesso acesso, Frame parent) {
        super(parent, true);
        this.acesso = acesso;
        initComponents();
        setLocationRelativeTo(parent);
        preencherExercicios();
        mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
        inicializarTabela();
    }

    /**
     * Adds four columns, then gives each the shared renderer and a width taken from t by index, so
     * t must have one entry per column.
     */
    private void inicializarTabela() {
        Column c = new Column();
        c.setColumn("Cód. Plano");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Receita");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Aplicação");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);

        c = new Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);

        EddyTableCellRenderer cr = new EddyTableCellRenderer();
        int[] t = new int[] {50, 80, 95, 50};

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
            tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
        }
    }

    /**
     * Two passes over the ledger of the given exercise and the current organ, months up to 12.
     * Each grouped row is summed again by SaldoReceita or SaldoConvenio, and only balances above
     * zero become table rows. The value is stored as text through Util.parseSqlToBrFloat, which
     * importar parses back.
     */
    private void preencherTabela(int exercicio) {
        String sql =
            "select P.ID_PLANO, DI.ID_RECEITA, DI.ID_APLICACAO, SUM(DI.VALOR)\n" +
            "from CONTABIL_DIARIO DI\n" +
            "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = DI.ID_DEVEDORA\n" +
            "where DI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
            "and DI.ID_EXERCICIO = " + exercicio + "\n" +
            "and DI.MES <= 12" +
            "\nand substring(P.ID_PLANO from 1 for 4) in ('1911')" +
            "\ngroup by 1,2,3";

            System.out.println(sql);

        EddyConnection c = null;
        try {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                // The balance comes from a separate query rather than from column 4; a group whose
                // balance is 0 or negative, e.g. -150.00, is skipped.
                double vl_saldo = SaldoReceita(rs.getString(1),rs.getString(2),rs.getString(3),exercicio);
                if(vl_saldo > 0){   
                    Row r = mdlPrincipal.addRow();
                    r.setCellData(0, rs.getString(1));
                    r.setCellData(1, rs.getString(2));
                    r.setCellData(2, rs.getString(3));
                    r.setCellData(3, Util.parseSqlToBrFloat(vl_saldo));
                }
            }
            // Notifies the table once, after all rows of this pass are added.
            mdlPrincipal.fireTableDataChanged();
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            // The connection is closed whether the loop ends normally or with an exception.
            try { c.close(); } catch (SQLException ex) {ex.printStackTrace();}
        }
        
        // saldos por convênio (contas 199)
        sql =
            "select P.ID_PLANO, DI.ID_CONVENIO, DI.ID_EXERCICIO, SUM(DI.VALOR)\n" +
            "from CONTABIL_DIARIO DI\n" +
            "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = DI.ID_DEVEDORA\n" +
            "where DI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
            "and DI.ID_EXERCICIO = " + exercicio + "\n" +
            "and DI.MES <= 12" +
            "\nand substring(P.ID_PLANO from 1 for 3) in ('199')" +
            "\ngroup by 1,2,3";

            System.out.println(sql);

        // A fresh transaction is opened for the convênio pass, since the first one was closed
        // above.
        c = null;
        try {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                // The grouped exercise column is not passed on, because the where clause already
                // fixes it to exercicio.
                double vl_saldo = SaldoConvenio(rs.getString(1),rs.getString(2),exercicio);
                if(vl_saldo > 0){   
                    Row r = mdlPrincipal.addRow();
                    r.setCellData(0, rs.getString(1));
                    // For convênio rows the columns headed Receita and Aplicação hold the convênio
                    // id and the exercise.
                    r.setCellData(1, rs.getString(2));
                    r.setCellData(2, rs.getString(3));
                    r.setCellData(3, Util.parseSqlToBrFloat(vl_saldo));
                }
            }
            mdlPrincipal.fireTableDataChanged();
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try { c.close(); } catch (SQLException ex) {ex.printStackTrace();}
        }
    }

    /**
     * Deletes every opening row of the current exercise and organ on the caller's connection
     * without committing, so the caller decides between commit and rollback.
     */
    private void removerAbertura(EddyConnection c) throws SQLException {
        String sql =
                "delete from CONTABIL_ABERTURA " +
                "where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                "and ID_EXERCICIO = " + Global.exercicio;

        Statement s = c.createEddyStatement();
        s.executeUpdate(sql);
        s.close();
    }

    /**
     * count(*) always yields exactly one row, so the single next() before reading is enough.
     */
    private boolean possuiAberturaExercicio(EddyConnection c) throws SQLException {
        String sql =
                "select count(*) from CONTABIL_ABERTURA " +
                "where ID_EXERCICIO = " + Global.exercicio + " " +
                "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int qtde = rs.getInt(1);
        rs.getStatement().close();
        return qtde != 0;
    }

    /**
     * Runs the whole import in one transaction. If an opening already exists and the user declines
     * removal, the thrown exception rolls everything back. Each table row is mapped to an account
     * of the current exercise and inserted with type ABE.
     */
    private void importar(int id_exercicio) {
        EddyConnection c = null;
        // The progress bar ranges from 0 to the row count, advanced once per row in the loop.
        DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
        dlg.getLabel().setText("Importando abertura do razão...");
        dlg.setVisible(true);

        String sql_select =
                "select ID_REGPLANO, NATUREZA from CONTABIL_PLANO_CONTA ";
        String sql_insert =
                "insert into CONTABIL_ABERTURA (ID_EXERCICIO, ID_ABERTURA, ID_ORGAO, TIPO_ABERTURA, ESPECIE, ID_REGPLANO, VALOR) values (?, ?, ?, ?, ?, ?, ?)";

        try {
            c = acesso.novaTransacao();
            // The check and the removal use the same transaction as the inserts, so deletion and
            // new rows are committed together.
            if (possuiAberturaExercicio(c)) {
                if (Util.confirmado("Deseja remover a abertura do exercício de " + Global.exercicio + "?"))
                    removerAbertura(c);
                else
                    throw new RuntimeException("Importação cancelada!");
            }
            for (int i = 0; i < mdlPrincipal.getRowCount(); i++) {
                dlg.setProgress(i);
                // Maps the plan code in column 0 to its level-6 account of the current exercise.
                // ID_REGPLANO is the key that is stored, and NATUREZA is stored as ESPECIE. The
                // code is concatenated without quotes.
                ResultSet rs =
                        c.createEddyStatement().executeQuery(sql_select + " where " +
                        "ID_PLANO = " + mdlPrincipal.getValueAt(i, 0) + " and NIVEL = 6 and ID_EXERCICIO = " + Global.exercicio);
                rs.next();

                PreparedStatement ps = c.prepareStatement(sql_insert);
                ps.setInt(1, Global.exercicio);
                // gerarId runs on the same connection and sees the rows already inserted here, so
                // ids rise by one per row; with a current maximum of 40 the rows get 41, 42 and so
                // on.
                ps.setInt(2, gerarId(c));
                ps.setString(3, Global.Orgao.id);
                ps.setString(4,"ABE");
                ps.setString(5, rs.getString(2));
                ps.setString(6, rs.getString(1));
                // Column 3 holds the string written by preencherTabela, hence the cast to String
                // before parsing.
                ps.setDouble(7, Util.parseBrStrToDouble((String) mdlPrincipal.getValueAt(i, 3)));

                ps.executeUpdate();
                ps.close();
                rs.getStatement().close();
            }
            // Commits only after every row is inserted, so any failure leaves no partial opening.
            c.commit();
            Util.mensagemInformacao("Importação concluída!");
        } catch (Exception ex) {
            try {
                if (c != null) c.rollback();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            throw new RuntimeException(ex);
        } finally {
            try { if (c != null) c.close(); } catch (SQLException ex) {ex.printStackTrace();}
            // The progress dialog is disposed on success, cancellation and failure alike.
            dlg.dispose();
        }
    }

    /**
     * Next id is the table-wide maximum plus one, regardless of exercise or organ; an empty table
     * gives 1 through coalesce.
     */
    private int gerarId(EddyConnection c) throws SQLException {
        String sql = "select coalesce(max(ID_ABERTURA), 0) + 1 from CONTABIL_ABERTURA";
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int id = rs.getInt(1);
        rs.getStatement().close();
        return id;
    }
        /**
         * Sums the ledger values for one plan code, revenue and application in the given exercise
         * and current organ. An aggregate without group by returns one row, so get(0) is always
         * present; with no matching entries that row holds SQL null, which goes to
         * Util.extrairDouble.
         */
        public double SaldoReceita(String id_plano, String id_receita, String id_aplicacao, int id_exercicio) {
        String sql = "select SUM(DI.VALOR)\n" +
            "from CONTABIL_DIARIO DI\n" +
            "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = DI.ID_DEVEDORA\n" +
            "where DI.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id)+"\n" +
            "and DI.ID_EXERCICIO = "+id_exercicio + "\n" +            
            "and DI.MES <= 12" +
            "\nand P.ID_PLANO = " + Util.quotarStr(id_plano) +
            "\nand DI.ID_RECEITA = " + Util.quotarStr(id_receita) +
            "\nand DI.ID_APLICACAO = " + Util.quotarStr(id_aplicacao);
            
            Vector qry = acesso.getVector(sql);
            Object[] lin = (Object[]) qry.get(0);
            return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Same single-row sum as SaldoReceita, filtered by plan code and convênio instead of revenue
     * and application.
     */
    public double SaldoConvenio(String id_plano, String id_convenio, int id_exercicio) {
        String sql = "select SUM(DI.VALOR)\n" +
            "from CONTABIL_DIARIO DI\n" +
            "join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = DI.ID_DEVEDORA\n" +
            "where DI.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id)+"\n" +
            "and DI.ID_EXERCICIO = "+id_exercicio + "\n" +            
            "and DI.MES <= 12" +
            "\nand P.ID_PLANO = " + Util.quotarStr(id_plano) +
            "\nand DI.ID_CONVENIO = " + Util.quotarStr(id_convenio);
            
            Vector qry = acesso.getVector(sql);
            Object[] lin = (Object[]) qry.get(0);
            return Util.extrairDouble(lin[0]);
    }

    /**
     * Builds the widgets and their GroupLayout; the table gets a new EddyTableModel that the
     * constructor later casts back.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        jLabel1 = new JLabel();
        txtExercicio = new JComboBox<Integer>();
        jButton1 = new JButton();
        jButton2 = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importação de razão de abertura");

        tblPrincipal.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jLabel1.setText("Exercício:");

        // Every selection change in the combo reloads the table through
        // txtExercicioActionPerformed.
        txtExercicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtExercicioActionPerformed(evt);
            }
        });

        jButton1.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jButton1.setText("Importar");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jButton2.setText("Remover");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        // The table stretches with the dialog, while both buttons are held at 97 pixels and the
        // combo at 155.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 184, Short.MAX_VALUE)
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Deletes the current exercise's opening in its own transaction, then reloads the table for
     * the selected exercise. The selection is read before the confirmation dialog.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if (!Util.confirmado("Deseja remover as fichas extras do exercício de "+Global.exercicio+"?"))
            return;

        EddyConnection c = null;
        try {
            c = acesso.novaTransacao();
            removerAbertura(c);
            c.commit();
            // Rows are cleared only after the commit succeeds.
            mdlPrincipal.clearRows();
            if (exercicio != null)
                preencherTabela(exercicio);
        } catch (SQLException ex) {
            try {
                c.rollback();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            Util.mensagemErro(ex.getMessage());
        } finally {
            try { c.close(); } catch (SQLException ex) {ex.printStackTrace();}
        }
    }

    /**
     * Import needs a selected exercise; the leading null entry only produces a warning.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if (exercicio != null)
            importar(exercicio);
        else
            Util.mensagemAlerta("Não há nada para importar!");
    }

    /**
     * Warns when the current exercise already has opening rows, but still loads the table; the
     * check uses acesso.getEddyConexao rather than a new transaction.
     */
    private void txtExercicioActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        mdlPrincipal.clearRows();
        if (exercicio != null)
            try {
                if (possuiAberturaExercicio(acesso.getEddyConexao()))
                    Util.mensagemAlerta("Há fichas cadastradas no exercício atual!");
                preencherTabela(exercicio);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
    }

    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable tblPrincipal;
    /**
     * Raw combo holding the leading null and the exercise ids; the handlers cast the selection to
     * Integer.
     */
    private JComboBox txtExercicio;
}
