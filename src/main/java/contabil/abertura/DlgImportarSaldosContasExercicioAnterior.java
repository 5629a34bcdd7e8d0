/*
 * Shows a modal dialog that copies each bank account's closing balance from a chosen earlier
 * exercise into the current one as opening movements. The exercise combo lists only exercises
 * before Global.exercicio. Picking one first checks whether transferred balances already exist for
 * the current exercise and organ; if none exist, it fills the table with every account of the
 * organ whose balance is not zero. The Importar button then inserts one CONTABIL_MOVIMENTO_BANCO
 * row per table row in a single transaction, dated 1 January of the current exercise. On success
 * it clears the table.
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

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class DlgImportarSaldosContasExercicioAnterior extends JDialog {
    private Acesso acesso;
    private EddyTableModel mdlPrincipal;
    private JButton jButton1;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    public EddyLinkLabel labAjuda1;
    private JTable tblPrincipal;
    private JComboBox txtExercicio;

    /**
     * Lists exercises strictly before Global.exercicio, newest first, after a leading null entry
     * that gives a blank choice. Both handlers treat a null selection as nothing chosen.
     */
    private void preencherExercicios() {
        String sql = "select ID_EXERCICIO from EXERCICIO where ID_EXERCICIO < "+Global.exercicio+"\n" +
                "order by 1 desc";
        Vector<Object[]> v = acesso.getVector(sql);
        txtExercicio.addItem(null);
        for (Object[] obj : v) {
            txtExercicio.addItem(obj[0]);
        }
    }

    /**
     * The order matters: initComponents must create the table and combo before the exercises are
     * loaded, the model is read, and the columns are defined.
     */
    public DlgImportarSaldosContasExercicioAnterior(Acesso acesso, Frame parent) {
        super(parent, true);
        this.acesso = acesso;
        initComponents();
        setLocationRelativeTo(parent);
        preencherExercicios();
        mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
        inicializarTabela();
    }

    /**
     * Defines the four columns that preencherTabela and importar address by index: 0 account id
     * (Integer), 1 bank name, 2 account number, 3 formatted balance (String). The width array is
     * indexed by column position, so it must have one entry per column.
     */
    private void inicializarTabela() {
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Id. conta");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Banco");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Número");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        EddyTableCellRenderer cr = new EddyTableCellRenderer();
        int[] t = new int[]{30, 130, 130, 45};
        for (int i=0; i<tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
            tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
        }
    }

    /**
     * Adds one row per account of Global.Orgao, with the balance of the given exercise computed
     * through Funcao.getVlConta. Rows are appended, so the caller is expected to clear the model
     * first, as txtExercicioActionPerformed does.
     */
    private void preencherTabela(int id_exercicio) {
        String sql = "select C.ID_CONTA, B.NOME, C.NUMERO from CONTABIL_CONTA C\n" +
                "inner join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n" +
                "where C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        EddyConnection c = null;
        try {
            // The statement is closed after the loop, and the connection is closed in the finally
            // block, whether the query succeeds or fails.
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                EddyTableModel.Row r = mdlPrincipal.addRow();
                r.setCellData(0, rs.getInt(1));
                r.setCellData(1, rs.getString(2));
                r.setCellData(2, rs.getString(3));
                double[] vlconta = Funcao.getVlConta(acesso, rs.getInt(1), Global.Orgao.id, id_exercicio);
                // The balance is the first returned value minus the second; for example, {1500.0,
                // 400.0} gives 1100.0, and {200.0, 350.0} gives -150.0.
                double saldo = vlconta[0]-vlconta[1];
                // The row is created before the balance is known, so a zero balance removes it
                // again; only accounts with a non-zero balance remain to be imported.
                if (saldo == 0)
                    mdlPrincipal.removeRow(r);
                else
                    r.setCellData(3, Util.parseSqlToBrFloat(saldo));
                // Negative balances stay in the table and are imported as they are, but are shown
                // white on red to draw attention.
                if (saldo < 0) {
                    r.setRowBackground(Color.RED);
                    r.setRowForeground(Color.WHITE);
                }
            }
            mdlPrincipal.fireTableDataChanged();
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Counts movements already marked TRANSF_ANTEROIR = 'S' for the current exercise and organ,
     * which are exactly the rows importar writes. Any count above zero means a transfer already
     * exists. The check uses Global.exercicio, not the selected exercise.
     */
    private boolean possuiSaldosContasExercicioAnterior(EddyConnection c, int id_exercicio) throws SQLException {
        String sql = "select count(*) from CONTABIL_MOVIMENTO_BANCO where ID_EXERCICIO = "+Global.exercicio+
                " and TRANSF_ANTERIOR = 'S' and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        rs.next();
        int qtde = rs.getInt(1);
        rs.getStatement().close();
        return qtde != 0;
    }

    /**
     * Writes every table row as a movement of the current exercise, citing the source exercise in
     * the history text. All inserts share one transaction, so either every row is stored or none
     * is.
     */
    private void importar(int id_exercicio) {
        // Called before the transaction opens, with the first day of the current exercise, the
        // same date the movements receive.
        Global.cadastrarCaixa(acesso, "01/01/" + Global.exercicio);
        EddyConnection c = null;
        // The progress dialog counts from 0 to the row count and is disposed in the finally block
        // on every path.
        DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
        dlg.getLabel().setText("Importando saldo de contas...");
        dlg.setVisible(true);
        // ID_REGBANCO and its placeholder are left out on sqlserver, giving 12 placeholders there
        // against 13 elsewhere.
        String sql_insert = "insert into CONTABIL_MOVIMENTO_BANCO (" +
                (acesso.getSgbd().equals("sqlserver") ? "" : "ID_REGBANCO, ") +
                "ID_EXERCICIO, " +
                "ID_ORGAO, DATA, TIPO, ID_LANCTO, ID_CONTA, ESPECIE, VALOR, " +
                "DOCUMENTO, HISTORICO, TRANSF_ANTERIOR, COMP_CADASTRO) values (?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";
        try {
            c = acesso.novaTransacao();
            for (int i=0; i<mdlPrincipal.getRowCount(); i++) {
                dlg.setProgress(i);
                PreparedStatement ps = c.prepareStatement(sql_insert);
                // On sqlserver there is no ID_REGBANCO placeholder, so every index moves back by one.
                int d = acesso.getSgbd().equals("sqlserver") ? 1 : 0;
                int id_conta = (Integer) mdlPrincipal.getCellAt(i, 0).getData();
                // Reads back the string written by preencherTabela; for example, a balance of
                // 1100.0 is stored as text and parsed back to 1100.0 here.
                double vl = Util.parseBrStrToDouble((String) mdlPrincipal.getCellAt(i, 3).getData());
                // Elsewhere, the key comes from the GEN_MOVIMENTO_BANCO generator on the same
                // connection and fills placeholder 1; on sqlserver, chave stays 0 and is not used.
                int chave = 0;
                if (!acesso.getSgbd().equals("sqlserver")) {
                    chave = Acesso.generator(c, "GEN_MOVIMENTO_BANCO");
                    ps.setInt(1, chave);
                }
                ps.setInt(2 - d, Global.exercicio);
                ps.setString(3 - d, Global.Orgao.id);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date dt;
                try {
                    // The date is always 1 January of the current exercise; it feeds both DATA and
                    // the competence in COMP_CADASTRO.
                    dt = sdf.parse("01/01/"+Global.exercicio);
                } catch (ParseException ex) {
                    throw new RuntimeException(ex);
                }
                ps.setDate(4 - d, new java.sql.Date(dt.getTime()));
                // Each row is recorded with TIPO "TRS", ESPECIE "D", no ID_LANCTO and no
                // DOCUMENTO. TRANSF_ANTERIOR is set to 'S', the marker that
                // possuiSaldosContasExercicioAnterior looks for, so a later selection is refused.
                ps.setString(5 - d, "TRS");
                ps.setObject(6 - d, null);
                ps.setInt(7 - d, id_conta);
                ps.setString(8 - d, "D");
                ps.setDouble(9 - d, vl);
                ps.setString(10 - d, null);
                ps.setString(11 - d, "Transferência de saldo do exercício anterior ("+id_exercicio+").");
                ps.setString(12 - d, "S");
                ps.setInt(13 - d, Global.Competencia.obterCompetencia(dt));
                ps.executeUpdate();
                ps.close();
            }
            // The commit comes only after every row has been inserted. Clearing the table
            // afterwards prevents the same balances from being imported twice in this dialog.
            c.commit();
            mdlPrincipal.clearRows();
            Util.mensagemInformacao("Importação concluída!");
        } catch (Exception ex) {
            // Any failure, including a cast or parse error in a cell, rolls back all rows inserted
            // so far and is then rethrown unchecked.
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

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        jLabel1 = new JLabel();
        txtExercicio = new JComboBox<>();
        jButton1 = new JButton();
        labAjuda1 = new EddyLinkLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importação de saldos de contas de exercícios anteriores");


        // The table model set here is the EddyTableModel that the constructor later casts and
        // stores in mdlPrincipal.
        tblPrincipal.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jLabel1.setText("Exercício:");

        txtExercicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtExercicioActionPerformed(evt);
            }
        });

        jButton1.setFont(new Font("Dialog", 0, 11));
        jButton1.setText("Importar");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11));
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
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, 56, Short.MAX_VALUE)
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Imports only when an exercise is selected. The rows imported are whatever the table
     * currently holds, as loaded by the last selection.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        if (exercicio != null)
            importar(exercicio);
        else
            Util.mensagemAlerta("Não há nada para importar!");
    }

    /**
     * Every selection clears the table first. A null selection leaves it empty, and a current
     * exercise that already has transferred balances gives a warning instead of loading rows.
     */
    private void txtExercicioActionPerformed(ActionEvent evt) {
        Integer exercicio = (Integer) txtExercicio.getSelectedItem();
        mdlPrincipal.clearRows();
        if (exercicio != null)
            try {
                if (possuiSaldosContasExercicioAnterior(acesso.getEddyConexao(), exercicio))
                    Util.mensagemAlerta("Há saldos de contas no exercício atual!");
                else
                    preencherTabela(exercicio);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
    }

    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Importação de Saldos de Contas Bancarias de Exercícios Anteriores");
    }
}
