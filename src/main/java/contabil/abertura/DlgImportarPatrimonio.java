/*
 * A modal Swing dialog that lists, for a month of the current exercise, the depreciation of asset
 * tombamentos summed per level-6 chart account, and then writes one CONTABIL_VARIACAO record per
 * listed row. Picking a month in the combo clears the table model and refills it from the
 * database. The Importar button then reads that same model, so the table rows are the only data
 * passed from the query step to the insert step. The import runs in one transaction: it checks
 * that the month is not closed, looks up the variation ficha, asks for confirmation if that ficha
 * already has entries, requires a date, inserts the rows and commits once.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DlgImportarPatrimonio extends JDialog {
    /**
     * Supplies new transactions, the shared connection and the SGBD name, which decides the shape
     * of the insert statement in importar.
     */
    private Acesso acesso;
    /**
     * The model behind tblPrincipal, holding four columns per row (account, name, value,
     * depreciated value) as display strings; filled by preencherTabela and read by importar.
     */
    private EddyTableModel mdlPrincipal;

    /**
     * The order of steps matters: initComponents creates tblPrincipal with an EddyTableModel, so
     * the cast that sets mdlPrincipal must follow it, and inicializarTabela needs mdlPrincipal to
     * add its columns. The table stays empty until a month is chosen in the combo.
     */
    public DlgImportarPatrimonio(Acesso acesso, java.awt.Frame parent) {
        super(parent, true);
        this.acesso = acesso;
        initComponents();
        setLocationRelativeTo(parent);
        mdlPrincipal = (EddyTableModel) tblPrincipal.getModel();
        inicializarTabela();
    }

    /**
     * Declares the four columns in the order the rest of the class indexes them: 0 account, 1
     * description, 2 value, 3 depreciated value.
     */
    private void inicializarTabela(){
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Patrimônio");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        mdlPrincipal.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Valor Depreciado");
        c.setAlign(SwingConstants.RIGHT);
        mdlPrincipal.addColumn(c);
        
        EddyTableCellRenderer cr = new EddyTableCellRenderer();
        // Preferred widths, one per column in the order added above; the loop indexes this array
        // by column position, so adding a column without adding a width here would run past its
        // end.
        int t[] = { 30, 180, 45, 45};
        
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(cr);
            tblPrincipal.getColumn(tblPrincipal.getColumnName(i)).setPreferredWidth(t[i]);
        }
    }
    
    /**
     * Queries the depreciation entries dated in the given month of Global.exercicio for the
     * current órgão, sums the asset value and the new depreciated value per plan account, and
     * appends one table row per account. mes is 1 to 12, coming from the combo's selected index
     * plus one.
     */
    private void preencherTabela(int mes){
        // The exercise and the quoted órgão id are concatenated into the text, and the joins keep
        // only accounts at level 6 of the current exercise. Results are grouped by account id and
        // name.
        String sql = "select p.ID_PLANO, p.NOME, sum(t.VALOR) as VALOR, sum(d.VALOR_NOVO_DEPRECIADO) as DEPRECIADO \n"
                   + "from PATRIMONIO_TOMBAMENTO t\n"
                   + "inner join PATRIMONIO_GRUPO_SYRIRIA g on g.ID_GRUPO_SYRIRIA = t.ID_GRUPO_SYRIRIA\n"
                   + "inner join CONTABIL_PLANO_CONTA p on p.ID_PLANO = g.ID_SYRIRIA and p.nivel = 6 and p.ID_EXERCICIO = " + Global.exercicio
                   + "\ninner join PATRIMONIO_DEPRECIACAO d on d.ID_TOMBAMENTO = t.ID_TOMBAMENTO"
                   + "\nwhere t.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) 
                   + "\nand extract(month from d.DATA)= " + mes
                   + "\nand extract(year from d.DATA) = " + Global.exercicio
                   + "\ngroup by 1, 2";
        
        EddyConnection c = null;
        try {
            // The transaction is used only for reading and is closed in finally without a commit.
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            
            while (rs.next()) {
                EddyTableModel.Row r = mdlPrincipal.addRow();
                r.setCellData(0, rs.getString("ID_PLANO"));
                r.setCellData(1, rs.getString("NOME"));
                // Values are stored as Brazilian-formatted strings; importar parses column 3 back
                // into a double with Util.parseBrStrToDouble, so the two conversions must stay
                // compatible.
                r.setCellData(2, Util.parseSqlToBrFloat(rs.getDouble("VALOR")));
                r.setCellData(3, Util.parseSqlToBrFloat(rs.getDouble("DEPRECIADO")));
            }
            // Notifies the JTable once after all rows are added, rather than per row.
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
     * Returns true when CONTABIL_VARIACAO already holds at least one row for the current exercise,
     * the current órgão and the given ficha id. It runs on the caller's transaction, so it sees
     * rows that transaction has written.
     */
    private boolean possuiFichaExercicio(EddyConnection c, int id) throws SQLException{
        String sql = "select count(*) \nfrom CONTABIL_VARIACAO "
                   + "\nwhere ID_EXERCICIO = " + Global.exercicio
                   + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                   + "\nand ID_FICHA = " + id;
    
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        // count(*) always yields exactly one row, so next() is called without checking its result.
        rs.next();
        int qtde = rs.getInt(1);
        rs.getStatement().close();
        
        return (qtde != 0);
    }
    
    /**
     * Inserts one variation entry per table row, using the date typed in txtData. Early returns
     * leave without a commit, and the finally block still closes the transaction and disposes the
     * progress dialog. Any exception rolls back every insert made so far and is rethrown
     * unchecked.
     */
    private void importar(){
        EddyConnection c = null;
        int id_ficha_variacao = 0; 
        // The progress range runs from 0 to the row count; the loop reports the index before each
        // row, so the last value shown is rowCount - 1 before the dialog is disposed.
        DlgProgresso dlg = new DlgProgresso(this, 0, mdlPrincipal.getRowCount());
        
        dlg.getLabel().setText("Importando Patrimônio...");
        dlg.setVisible(true);
        
        // Finds the ficha of the VAR event linked to account 523280200 in the current exercise;
        // only the first returned row is used.
        String sql_select = "select ID_FICHA\n" 
                          + "from CONTABIL_EVENTO e\n"
                          + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"
                          + "where e.TIPO_EVENTO = 'VAR' and p.ID_PLANO = '523280200' \n"
                          + "and e.ID_EXERCICIO = " + Global.exercicio;
        
        // no SQL Server o ID_VARIACAO é gerado pelo banco
        String sql_insert = "insert into CONTABIL_VARIACAO (" 
                          + ((acesso.getSgbd().equals("sqlserver")?"":"ID_VARIACAO, ")) 
                          + "ID_EXERCICIO, ID_ORGAO, " 
                          + "DATA, ID_FICHA, HISTORICO, VALOR, ID_REGPLANO) "        
                          + "values (?, ?, ?, ?, ?, ?, ?" + ((acesso.getSgbd().equals("sqlserver")?"":", ?")) + ")";
                
                
        try {
            c = acesso.novaTransacao();
            
            // Runs before any other check, so a closed month stops the import before the ficha
            // lookup or the date check.
            if (mesEncerrado(c))
                return;
            
            // This lookup runs through a separate statement on acesso's connection, not on
            // transaction c.
            EddyStatement stm = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
            ResultSet rs = stm.executeQuery(sql_select); 
            // Without a ficha no insert can be built, so the method warns and returns.
            if (!rs.next()){
                Util.mensagemAlerta("Não há ficha de vari\u00e7\u00e3o conta 523280200 cadastrada!\n" 
                                   +"Para fazer importação é necessário cadastrar a ficha.");
                rs.getStatement().close();
                return;
            }
            
            id_ficha_variacao = rs.getInt(1);
            rs.getStatement().close();
                    
            // Answering yes to the question aborts; answering no continues and adds new rows next
            // to the existing ones.
            if (possuiFichaExercicio(c, id_ficha_variacao)){
                if (Util.confirmado("Já existe lançamentos de depreciação no mês, Deseja cancelar?"))
                    return;
            }
                
            // Trimming and removing the slashes of the ##/##/#### mask reduces a blank field to an
            // empty string, which stops the import.
            if (txtData.getText().trim().replaceAll("/", "").length() == 0){
                Util.mensagemAlerta("Digite a data para a variação patrimonial!");
                return;
            }
            
            for (int i = 0; i < mdlPrincipal.getRowCount(); i++) {
                dlg.setProgress(i);
                
                // Resolves the table row's account id to its ID_REGPLANO among the level-6
                // accounts of the current exercise.
                String sql_plano = "select p.ID_REGPLANO \n"
                                 + "from CONTABIL_PLANO_CONTA p \n"
                                 + "where p.ID_EXERCICIO = " + Global.exercicio + " and p.nivel = 6 and p.ID_PLANO = " + Util.quotarStr(mdlPrincipal.getValueAt(i, 0));
                
                rs = c.createEddyStatement().executeQuery(sql_plano);
                if (rs.next()){
                    // A statement is prepared and closed for each row, so each insert has its own
                    // parameter set.
                    PreparedStatement ps  = c.prepareStatement(sql_insert);
                    
                    int id_variacao = 0;
                    int posicao = 0;
                    
                    // posicao tracks the placeholder index because the column list changes with
                    // the SGBD. Traced: outside SQL Server the id takes 1, the exercise 2, órgão
                    // 3, date 4, ficha 5, historico 6, value 7 and ID_REGPLANO 8; on SQL Server
                    // the id is skipped, so the exercise is 1 and ID_REGPLANO is 7.
                    if (!acesso.getSgbd().equals("sqlserver")) {
                        // The id comes from the GEN_ID_VARIACAO generator, read through acesso's
                        // connection rather than through c.
                        id_variacao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_VARIACAO");
                        posicao++;
                        ps.setInt(posicao, id_variacao);
                    } 
                    
                    posicao++;
                    ps.setInt(posicao, Global.exercicio);
                    posicao++;
                    ps.setString(posicao, Global.Orgao.id);
                    
                    posicao++;
                    // The same txtData text is used as the date of every inserted row.
                    ps.setDate(posicao, Util.parseBrStrToSqlDate(txtData.getText()));
                    posicao++;
                    ps.setInt(posicao, id_ficha_variacao);  
                    
                    posicao++;
                    // HISTORICO is always written as SQL null.
                    ps.setString(posicao, null);
                    posicao++;
                    // The amount is the depreciated value in column 3, not the asset value in
                    // column 2.
                    ps.setDouble(posicao, Util.parseBrStrToDouble((String)mdlPrincipal.getValueAt(i, 3)));
                    posicao++;
                    // rs still points at the row found by sql_plano, so this is that account's
                    // ID_REGPLANO.
                    ps.setInt(posicao, rs.getInt(1));
                    
                    ps.executeUpdate();
                    ps.close();
                } else {
                    // A missing account only triggers a warning; the loop continues, and the
                    // remaining rows are still committed at the end.
                    Util.mensagemAlerta("Não foi encontrado a conta " + mdlPrincipal.getValueAt(i, 0) + " no plano de contas!");
                }
                rs.getStatement().close();
            }
            // One commit covers every row, so either all inserts made in the loop persist or, on
            // an exception, none do.
            c.commit();
            Util.mensagemInformacao("Importação concluída!");
            
        } catch (Exception ex) {
            try {
                // Rollback errors are printed rather than thrown, so the original exception is the
                // one rethrown.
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
            // Runs on every exit path, including the early returns, so the progress dialog never
            // stays open.
            dlg.dispose();
        }
    }

    /**
     * Takes the month and year from the date typed in txtData, parsed for the current SGBD, and
     * asks Funcao.mesEncerradoContabil whether that month is closed for the current órgão. It
     * shows a warning and returns true when the month is closed.
     */
    private boolean mesEncerrado(EddyConnection c) {
        int mes = Util.getMes(Util.extrairDate(txtData.getText(), acesso.getSgbd()));
        int ano = Util.getAno(Util.extrairDate(txtData.getText(), acesso.getSgbd()));
        
        if (Funcao.mesEncerradoContabil(c, Global.Orgao.id, ano, mes)){
            Util.mensagemAlerta("Mês encerrado!");
            return true;
        }
        
        return false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jButton4 = new JButton();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        txtMes = new JComboBox<>();
        jLabel3 = new JLabel();
        txtData = new EddyFormattedTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();

        // Closing through the window frame disposes the dialog, which is the same effect as the
        // Fechar button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importação da depreciação do patrimônio");

        // The table model is created here, and the constructor casts it to EddyTableModel
        // afterwards.
        tblPrincipal.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tblPrincipal);

        jButton1.setBackground(new java.awt.Color(249, 246, 229));
        jButton1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jButton1.setText("Importar");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton4.setBackground(new java.awt.Color(249, 246, 229));
        jButton4.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jButton4.setText("Fechar");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 401, Short.MAX_VALUE)
                .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButton1)
                .addComponent(jButton4))
        );

        jLabel1.setText("Mês :");

        // The order of the names matters: the selected index plus one is the month number passed
        // to preencherTabela.
        txtMes.setModel(new DefaultComboBoxModel<>(new String[] { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" }));
        txtMes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtMesActionPerformed(evt);
            }
        });

        jLabel3.setText("Data :");

        txtData.setForeground(new java.awt.Color(204, 0, 0));
        txtData.setFont(new java.awt.Font("Dialog", 1, 11));
        // The mask fixes the layout of the text that importar checks and that mesEncerrado and
        // parseBrStrToSqlDate parse.
        txtData.setMask("##/##/####");
        txtData.setName(""); // NOI18N
        txtData.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtMes, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtData, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(316, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(txtMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1)
                .addComponent(jLabel3)
                .addComponent(txtData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel3.setBackground(new java.awt.Color(255, 255, 255));

        jLabel2.setText("TOTAL:");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addContainerGap(121, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel2)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Guards the import: with no rows loaded, the user gets a warning and nothing is opened or
     * written.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {

        if (mdlPrincipal.getRowCount() > 0)
            importar();
        else
            Util.mensagemAlerta("Não há nada para importar!");
        
    }

    private void txtMesActionPerformed(ActionEvent evt) {
       // Index 0 (JANEIRO) gives 1 and index 11 (DEZEMBRO) gives 12, matching SQL extract(month).
       Integer mes = txtMes.getSelectedIndex() + 1;
       // The table is cleared first because preencherTabela only appends; without this, choosing
       // another month would add its rows to the previous ones.
       mdlPrincipal.clearRows();
       preencherTabela(mes);
    }

    /**
     * Closes only this dialog; nothing has to be committed or rolled back here because importar
     * finishes its own transaction.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void txtDataFocusLost(FocusEvent evt) {
    }


    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton4;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JTable tblPrincipal;
    private EddyFormattedTextField txtData;
    private JComboBox txtMes;
    // End of variables declaration
}
