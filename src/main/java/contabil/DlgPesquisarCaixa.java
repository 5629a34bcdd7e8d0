/*
 * Shows, without editing, the CONTABIL_CAIXA record of the current exercise and organ for a date
 * the user picks, and prints the cash and revenue bulletins for that date. The Acesso constructor
 * builds the Swing form, centres it, loads the stored dates newest first into the txtData combo,
 * then sums the entry and exit fields. Each date selection rebuilds the three-part key in
 * chave_primaria_valor, checks that exactly one row matches, copies that row into the named fields
 * of pnlCorpo and recomputes the totals. Both print links, the close button and F12 end by
 * disposing the dialog.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.tesouraria.RptBoletimCaixa;
import relatorio.tesouraria.RptBoletimReceita;

/**
 * Read-only dialog for CONTABIL_CAIXA. It lists the dates stored for Global.exercicio and
 * Global.Orgao.id, shows the stored amounts for the chosen date, and can print the cash bulletin
 * and the revenue bulletin for that date.
 */
public class DlgPesquisarCaixa extends HotkeyDialog {
    /**
     * Database access used by every query here and handed to both reports; only the Acesso
     * constructor sets it.
     */
    private Acesso acesso;
    /**
     * Table read by exibirDadosItem; preencherCaixa and exibirBoletim name CONTABIL_CAIXA directly
     * in their SQL, so changing this field alone does not move them.
     */
    private String tabela = "CONTABIL_CAIXA";
    /**
     * Key columns in the order the WHERE clause is built; index i here pairs with index i in
     * chave_primaria_valor.
     */
    private String chave_primaria[] = {"ID_EXERCICIO", "ID_ORGAO", "DATA"};
    /**
     * Key values already written as SQL literals: the exercise bare, the organ and the date passed
     * through Util.quotarStr. txtDataActionPerformed fills all three slots just before
     * exibirDadosItem reads them, and preencherCaixa also fills them from the newest row.
     */
    private String chave_primaria_valor[] = new String[3];

    /**
     * Components created by initComponents; the amount fields get table column names there, and
     * only txtData, btnFechar and the two print labels get listeners.
     */
    private javax.swing.JButton btnFechar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSeparator jSeparator7;
    public componente.EddyLinkLabel lblUnidadeAdministrativa1;
    /**
     * Built at declaration rather than in initComponents; field initializers run before the
     * constructor body, so it already exists when initComponents adds its listener and places it
     * in pnlBaixo.
     */
    private componente.EddyLinkLabel lblBoletimReceita = new componente.EddyLinkLabel();
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlTopo1;
    private componente.EddyNumericField txtAnulaPagto;
    private componente.EddyNumericField txtAnulaRec;
    private componente.EddyNumericField txtAtiva;
    private componente.EddyNumericField txtBancoAnterior;
    private javax.swing.JComboBox txtData;
    private componente.EddyNumericField txtDeposito;
    private componente.EddyNumericField txtEntrada;
    private componente.EddyNumericField txtPagto;
    private componente.EddyNumericField txtPagtoExtra;
    private componente.EddyNumericField txtPassiva;
    private componente.EddyNumericField txtRecExtra;
    private componente.EddyNumericField txtReceita;
    private componente.EddyNumericField txtReceita1;
    private componente.EddyNumericField txtRetirada;
    private componente.EddyNumericField txtSaida;
    private componente.EddyNumericField txtSaldo;
    private componente.EddyNumericField txtSaldoAnterior;
    private componente.EddyNumericField txtSaldoBanco;

    /**
     * Closes the dialog by reusing the close-button handler; passing a null event works because
     * that handler does not read it.
     */
    protected void eventoF12(){
        btnFecharActionPerformed(null);
    }

    /**
     * Only passes parent and modality to HotkeyDialog; it builds no components and sets no acesso,
     * so the form and its data come only from the Acesso constructor.
     */
    public DlgPesquisarCaixa(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Order matters: initComponents must create txtData and the fields before preencherCaixa adds
     * dates, and calcularTotal runs last so the totals match whatever was loaded.
     */
    public DlgPesquisarCaixa(Acesso acesso) {
        this.acesso = acesso;
        initComponents();
        centralizar_form();
        // Adding the first date to the empty combo makes it the selection in Swing's default
        // model, which fires txtData's action listener, so the newest record is loaded during this
        // call.
        preencherCaixa();
        // txtDataActionPerformed already recomputes the totals for each selection; this call also
        // runs when no date was added at all.
        calcularTotal();
    }

    /**
     * Sets the dialog to 590 by 460 pixels and centres it on the screen. For a 1366 by 768 screen:
     * x = (1366 − 590) / 2 = 388 and y = (768 − 460) / 2 = 154. The cast to int happens before the
     * division, so an odd difference rounds down, e.g. 775 / 2 = 387.
     */
    public void centralizar_form(){
        // getSize below reads this size, so setSize has to come first or the offsets would be
        // computed from the earlier size.
        setSize(590,460);
        java.awt.Dimension dimension = getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Fills the date combo with every CONTABIL_CAIXA date of the current organ and exercise,
     * newest first because of ORDER BY DATA DESC. Each item pairs the Brazilian-format text from
     * Util.parseSqlToBrDate with the raw date string from the query. With no rows the combo stays
     * empty, which both print methods check for.
     */
    private void preencherCaixa(){
        // The organ id is quoted as a string literal while the exercise is appended bare, so it is
        // compared as a number.
        String sql = "SELECT DATA, ID_EXERCICIO, ID_ORGAO FROM CONTABIL_CAIXA WHERE ID_ORGAO = "
            + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio
            + " ORDER BY DATA DESC";
        // The query is read row by row with next(); the first call happens in the if below.
        EddyDataSource.Query qry = acesso.newQuery(sql);

        // o registro mais recente define a chave inicial
        if (qry.next()){
            // Same literal style as txtDataActionPerformed: exercise bare, organ and date quoted;
            // here the date is the column value exactly as the query returned it.
            chave_primaria_valor[0] = qry.getString("ID_EXERCICIO");
            chave_primaria_valor[1] = Util.quotarStr(qry.getString("ID_ORGAO"));
            chave_primaria_valor[2] = Util.quotarStr(qry.getString("DATA"));
            
            // Columns are read by position here; 1 is DATA, the first in the SELECT list.
            CampoValor cv = new CampoValor(Util.parseSqlToBrDate(qry.getString(1)),qry.getString(1));
            txtData.addItem(cv);
        }
        // The loop resumes from the second row, since the if above already consumed the first one
        // with next().
        while(qry.next()){
            CampoValor cv = new CampoValor(Util.parseSqlToBrDate(qry.getString(1)), qry.getString(1));
            txtData.addItem(cv);
        }
    }

    /**
     * Shared exit path: the close button, F12 and both print links end here.
     */
    private void fechar(){
        dispose();
    }
    
    /**
     * Loads the one CONTABIL_CAIXA row matching chave_primaria_valor into pnlCorpo's fields. It
     * builds the SELECT from the panel, the WHERE from the key pairs, counts matches with
     * acesso.nItens and reads the row only when the count is exactly 1. A key/value mismatch, any
     * other count or a read failure shows an error and disposes the dialog.
     */
    private void exibirDadosItem(){
        // Both arrays are declared with three entries, so this guard holds as long as the key
        // columns and the value slots are kept in step.
        if (chave_primaria_valor.length != chave_primaria.length){
            JOptionPane.showMessageDialog(this, "Falha ao alterar. Número de chaves e valores não conferem!", "Erro",
                        JOptionPane.ERROR_MESSAGE);
                    dispose();
        } else {
            // Util.obterCampos_nomes builds the column list from pnlCorpo; the names given with
            // setName in initComponents, such as VL_RECEITA, SALDO_ATUAL and ID_CAIXA, are
            // CONTABIL_CAIXA columns also listed in exibirBoletim's query.
            String select = Util.colocarVirgula(Util.obterCampos_nomes(pnlCorpo));
            select = "SELECT " + select;
            
            Vector itens = new Vector();
            // Pairs each key column with its literal, giving three pieces such as ID_EXERCICIO =
            // followed by the exercise number, which Util.colocarAnd joins into the WHERE clause.
            // The values go in as is, so they must already be valid SQL literals.
            for (int i=0; i<this.chave_primaria.length; i++){
                itens.add(chave_primaria[i] + " = " + chave_primaria_valor[i]);
            }
            String where = Util.colocarAnd(itens);
            
            String sql = select + " FROM " + tabela + " WHERE " + where;
            // Only written to standard output; the query itself runs below through
            // acesso.getQuery.
            System.out.println("SQL para buscar item: " + Util.quotarStr(sql));
            // Counting first with the same WHERE lets the method reject both a missing row (0) and
            // duplicates (2 or more) before any field is touched.
            int n = acesso.nItens(tabela, where);
            // On any count other than 1 the dialog is disposed and the fields are left as they
            // were; calcularTotal in txtDataActionPerformed still runs afterwards.
            if (n != 1){
                JOptionPane.showMessageDialog(this, "Itens encontrados: " + n + ". Um item único era esperado.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
                dispose();
            } else {
                ResultSet qry = acesso.getQuery(sql);
                try{
                    // The cursor is moved to the single row the count above found;
                    // Util.inserirCampos_valores then copies that row into the panel's fields.
                    qry.next();
                    Util.inserirCampos_valores(pnlCorpo, qry);
                } catch (Exception e){
                    JOptionPane.showMessageDialog(this, "Não foi possível extrair os valores da tabela. Detalhes: " + e, 
                            "Erro", JOptionPane.ERROR_MESSAGE);
                    dispose();
                }
            }
        }
    }
    
    /**
     * Sums the five entry amounts into txtEntrada and the five exit amounts into txtSaida, reading
     * each field's current text with Util.parseBrStrToDouble. Only the displayed totals change;
     * nothing is written back to the table. It has to run after the fields are filled, as
     * txtDataActionPerformed does.
     */
    private void calcularTotal(){
        double total_entrada = 0;
        double total_saida = 0;
        
        // Example with Brazilian-format text: receitas 1.000,00 and receitas extras 250,50, the
        // other three 0,00, give 1250.5 for Total Entradas.
        total_entrada = Util.parseBrStrToDouble(txtReceita.getText()) + 
                        Util.parseBrStrToDouble(txtRecExtra.getText()) +
                        Util.parseBrStrToDouble(txtAtiva.getText()) +
                        Util.parseBrStrToDouble(txtRetirada.getText()) +
                        Util.parseBrStrToDouble(txtAnulaPagto.getText());
        // Exits use their own five fields: pagamentos, pagtos extras, interveniências passivas,
        // depósitos and anulação de receitas; the cash and bank balance fields are in neither sum.
        total_saida =   Util.parseBrStrToDouble(txtPagto.getText()) + 
                        Util.parseBrStrToDouble(txtPagtoExtra.getText()) +
                        Util.parseBrStrToDouble(txtPassiva.getText()) +
                        Util.parseBrStrToDouble(txtDeposito.getText()) +
                        Util.parseBrStrToDouble(txtAnulaRec.getText()); 
        
        // setValue takes the double directly, so turning it back into display text is left to the
        // numeric field.
        txtEntrada.setValue(total_entrada);
        txtSaida.setValue(total_saida);
        
    }
    
    
    /**
     * Builds three stacked regions of the content pane: a title bar, the body with the date
     * picker, entry and exit panels and balances, and a bottom bar with the close button and print
     * links. Names set here with setName tie the numeric fields to table columns, and the
     * listeners registered here drive selection, closing and printing.
     */
    private void initComponents() {

        pnlTopo1 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        jSeparator7 = new javax.swing.JSeparator();
        pnlCorpo = new javax.swing.JPanel();
        // Holds the CampoValor date items that preencherCaixa adds.
        txtData = new javax.swing.JComboBox<>();
        jLabel6 = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jPanel3 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        txtReceita = new componente.EddyNumericField();
        txtRecExtra = new componente.EddyNumericField();
        txtAtiva = new componente.EddyNumericField();
        txtRetirada = new componente.EddyNumericField();
        txtAnulaPagto = new componente.EddyNumericField();
        jLabel23 = new javax.swing.JLabel();
        txtEntrada = new componente.EddyNumericField();
        jSeparator3 = new javax.swing.JSeparator();
        jLabel26 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel21 = new javax.swing.JLabel();
        jLabel22 = new javax.swing.JLabel();
        txtSaldo = new componente.EddyNumericField();
        txtSaldoAnterior = new componente.EddyNumericField();
        jPanel4 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        txtPagto = new componente.EddyNumericField();
        txtPagtoExtra = new componente.EddyNumericField();
        txtPassiva = new componente.EddyNumericField();
        txtDeposito = new componente.EddyNumericField();
        txtAnulaRec = new componente.EddyNumericField();
        jLabel24 = new javax.swing.JLabel();
        txtSaida = new componente.EddyNumericField();
        jLabel27 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel28 = new javax.swing.JLabel();
        jLabel25 = new javax.swing.JLabel();
        txtSaldoBanco = new componente.EddyNumericField();
        txtBancoAnterior = new componente.EddyNumericField();
        jSeparator6 = new javax.swing.JSeparator();
        jLabel11 = new javax.swing.JLabel();
        txtReceita1 = new componente.EddyNumericField();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnFechar = new javax.swing.JButton();
        lblUnidadeAdministrativa1 = new componente.EddyLinkLabel();
        jLabel3 = new javax.swing.JLabel();

        pnlTopo1.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo1.setPreferredSize(new java.awt.Dimension(100, 23));

        jLabel9.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel9.setForeground(new java.awt.Color(0, 102, 0));
        jLabel9.setText("Consulta do Caixa");

        jSeparator7.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator7.setForeground(new java.awt.Color(0, 102, 0));

        GroupLayout pnlTopo1Layout = new GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(
            pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator7, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
            .add(pnlTopo1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel9)
                .addContainerGap(452, Short.MAX_VALUE))
        );
        pnlTopo1Layout.setVerticalGroup(
            pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                .add(jLabel9)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The content pane is split with BorderLayout positions: this title bar north, pnlCorpo in
        // the centre and pnlBaixo south.
        getContentPane().add(pnlTopo1, java.awt.BorderLayout.NORTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        txtData.setFont(new java.awt.Font("Dialog", 1, 11));
        txtData.setForeground(new java.awt.Color(0, 0, 255));
        txtData.setName(""); // NOI18N
        // Fires on each selection change, including the automatic selection of the first item
        // added by preencherCaixa, and reloads the record for the chosen date.
        txtData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataActionPerformed(evt);
            }
        });

        jLabel6.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel6.setForeground(new java.awt.Color(0, 0, 255));
        jLabel6.setText("Selecione a data:");

        jPanel3.setOpaque(false);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Entradas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11), new java.awt.Color(0, 0, 153))); // NOI18N
        jPanel1.setOpaque(false);

        jLabel4.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel4.setText("Interveniências ativas:");

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel5.setText("Receitas.....................:");

        jLabel7.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel7.setText("Receitas extras..........:");

        jLabel8.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel8.setText("Retiradas do banco....:");

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel10.setText("Anulação de pagtos...:");

        txtReceita.setBorder(null);
        // Initial text shown until a record's value is copied into the field.
        txtReceita.setText("eddyNumericField1");
        txtReceita.setFont(new java.awt.Font("Dialog", 1, 11));
        // The component name is the CONTABIL_CAIXA column this field shows; the same holds for
        // each amount and balance field below.
        txtReceita.setName("VL_RECEITA"); // NOI18N

        txtRecExtra.setBorder(null);
        txtRecExtra.setText("eddyNumericField1");
        txtRecExtra.setFont(new java.awt.Font("Dialog", 1, 11));
        txtRecExtra.setName("VL_RECEITA_EXTRA"); // NOI18N

        txtAtiva.setBorder(null);
        txtAtiva.setText("eddyNumericField1");
        txtAtiva.setFont(new java.awt.Font("Dialog", 1, 11));
        txtAtiva.setName("VL_INTER_ATIVA"); // NOI18N

        txtRetirada.setBorder(null);
        txtRetirada.setText("eddyNumericField1");
        txtRetirada.setFont(new java.awt.Font("Dialog", 1, 11));
        txtRetirada.setName("VL_RETIRADA"); // NOI18N

        txtAnulaPagto.setBorder(null);
        txtAnulaPagto.setText("eddyNumericField1");
        txtAnulaPagto.setFont(new java.awt.Font("Dialog", 1, 11));
        txtAnulaPagto.setName("VL_ANULA_PAGTO"); // NOI18N

        jLabel23.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel23.setForeground(new java.awt.Color(0, 0, 153));
        jLabel23.setText("Total Entradas:");

        txtEntrada.setBorder(null);
        txtEntrada.setForeground(new java.awt.Color(0, 0, 153));
        txtEntrada.setFont(new java.awt.Font("Dialog", 1, 11));
        // Given no column name, unlike the amount fields; its value comes from calcularTotal, not
        // from the table.
        txtEntrada.setName(""); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Labels sit in one column, the entry labels indented 11 pixels and Total Entradas at the
        // container gap, with the fields in a second column that starts at 104 pixels and can
        // stretch.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(11, 11, 11)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel4)
                            .add(jLabel5)
                            .add(jLabel7)
                            .add(jLabel8)
                            .add(jLabel10)))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel23)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtRetirada, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                    .add(txtAtiva, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                    .add(txtRecExtra, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                    .add(txtEntrada, 0, 1, Short.MAX_VALUE)
                    .add(txtAnulaPagto, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                    .add(txtReceita, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE))
                .addContainerGap())
        );
        // One baseline-aligned row per label and field, in the order receitas, extras, ativas,
        // retiradas, anulação, then the total.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(txtReceita, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(txtRecExtra, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtAtiva, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(txtRetirada, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel10)
                    .add(txtAnulaPagto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel23)
                    .add(txtEntrada, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel26.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel26.setText("Saldo em caixa");

        // Loaded from the classpath; if /img/investimento_24.png is missing, getResource returns
        // null and building the ImageIcon throws, stopping the dialog's construction.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/investimento_24.png"))); // NOI18N

        jLabel21.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel21.setText("Anterior");

        jLabel22.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel22.setText("Atual");

        txtSaldo.setFont(new java.awt.Font("Dialog", 1, 11));
        // SALDO_ATUAL and SALDO_ANTERIOR are shown as loaded; calcularTotal does not read or
        // change them.
        txtSaldo.setName("SALDO_ATUAL"); // NOI18N

        txtSaldoAnterior.setFont(new java.awt.Font("Dialog", 1, 11));
        txtSaldoAnterior.setName("SALDO_ANTERIOR"); // NOI18N

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // jPanel3 stacks the entries panel on top and the cash-balance rows below it; jPanel4
        // mirrors this for exits and bank balances.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel26)
                        .add(0, 133, Short.MAX_VALUE))
                    .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                        .add(0, 75, Short.MAX_VALUE)
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel21)
                            .add(jLabel22))
                        .add(10, 10, 10)
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, txtSaldo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.LEADING, txtSaldoAnterior, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabel26, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtSaldoAnterior, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel21))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel22)
                    .add(txtSaldo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(17, Short.MAX_VALUE))
        );

        jPanel4.setOpaque(false);

        // Titled 'Saídas' in red, matching the Total Saídas label and field, while the entries
        // panel uses blue.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Saídas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11), new java.awt.Color(255, 0, 0))); // NOI18N
        jPanel2.setOpaque(false);

        jLabel14.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel14.setText("Pagamentos......................:");

        jLabel16.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel16.setText("Pagtos extras...................:");

        jLabel17.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel17.setText("Interveniências passivas..:");

        jLabel18.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel18.setText("Depósitos no banco.........:");

        jLabel19.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel19.setText("Anulação de receitas.......:");

        txtPagto.setBorder(null);
        txtPagto.setText("eddyNumericField1");
        txtPagto.setFont(new java.awt.Font("Dialog", 1, 11));
        txtPagto.setName("VL_PAGTO"); // NOI18N

        txtPagtoExtra.setBorder(null);
        txtPagtoExtra.setText("eddyNumericField1");
        txtPagtoExtra.setFont(new java.awt.Font("Dialog", 1, 11));
        txtPagtoExtra.setName("VL_PAGTO_EXTRA"); // NOI18N

        txtPassiva.setBorder(null);
        txtPassiva.setText("eddyNumericField1");
        txtPassiva.setFont(new java.awt.Font("Dialog", 1, 11));
        txtPassiva.setName("VL_INTER_PASSIVA"); // NOI18N

        txtDeposito.setBorder(null);
        txtDeposito.setText("eddyNumericField1");
        txtDeposito.setFont(new java.awt.Font("Dialog", 1, 11));
        txtDeposito.setName("VL_DEPOSITO"); // NOI18N

        txtAnulaRec.setBorder(null);
        txtAnulaRec.setText("eddyNumericField1");
        txtAnulaRec.setFont(new java.awt.Font("Dialog", 1, 11));
        txtAnulaRec.setName("VL_ANULA_RECEITA"); // NOI18N

        jLabel24.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel24.setForeground(new java.awt.Color(255, 0, 0));
        jLabel24.setText("Total Saídas:");

        txtSaida.setBorder(null);
        txtSaida.setForeground(new java.awt.Color(255, 0, 0));
        txtSaida.setFont(new java.awt.Font("Dialog", 1, 11));
        // Like txtEntrada, given no column name because calcularTotal fills it.
        txtSaida.setName(""); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel17)
                    .add(jLabel14)
                    .add(jLabel16)
                    .add(jLabel18)
                    .add(jLabel24)
                    .add(jLabel19))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtPagto, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .add(txtPagtoExtra, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .add(txtPassiva, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .add(txtDeposito, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .add(txtAnulaRec, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .add(txtSaida, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The anulação de receitas row sits in a branch parallel to the depósitos row and is
        // pushed down by a fixed 32-pixel gap instead of following it in sequence; the Total
        // Saídas row then follows whichever branch is taller.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel14)
                    .add(txtPagto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtPagtoExtra, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(txtPassiva, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(32, 32, 32)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel19)
                            .add(txtAnulaRec, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                    .add(jPanel2Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel18)
                            .add(txtDeposito, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel24)
                    .add(txtSaida, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel27.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel27.setText("Saldo em banco");

        // Same classpath image as the cash-balance header, with the same failure if it is absent.
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/investimento_24.png"))); // NOI18N

        jLabel28.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel28.setText("Anterior");

        jLabel25.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel25.setText("Atual");

        txtSaldoBanco.setFont(new java.awt.Font("Dialog", 1, 11));
        // SALDO_BANCO and SALDO_BANCO_ANTERIOR are filled from the loaded row like the other named
        // fields.
        txtSaldoBanco.setName("SALDO_BANCO"); // NOI18N

        txtBancoAnterior.setFont(new java.awt.Font("Dialog", 1, 11));
        txtBancoAnterior.setName("SALDO_BANCO_ANTERIOR"); // NOI18N

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel27)
                        .add(0, 127, Short.MAX_VALUE))
                    .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                        .add(0, 69, Short.MAX_VALUE)
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel28)
                            .add(jLabel25))
                        .add(14, 14, 14)
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtSaldoBanco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(txtBancoAnterior, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel2)
                    .add(jLabel27, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel28)
                    .add(txtBancoAnterior, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel25)
                    .add(txtSaldoBanco, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel11.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel11.setText("Caixa:");

        // Integer-only field with the 0000 format, named ID_CAIXA so the box number comes from the
        // loaded row.
        txtReceita1.setBorder(null);
        txtReceita1.setDecimalFormat("0000");
        txtReceita1.setFont(new java.awt.Font("Dialog", 1, 11));
        txtReceita1.setIntegerOnly(true);
        txtReceita1.setName("ID_CAIXA"); // NOI18N

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // The top row has the date picker at the left and the box number at the right, with a
        // stretchable gap between; below it jPanel3 and jPanel4 sit side by side.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtData, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 257, Short.MAX_VALUE)
                        .add(jLabel11)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtReceita1, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                        .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel6)
                            .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(txtReceita1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel11))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator4, GroupLayout.DEFAULT_SIZE, 7, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 0));

        btnFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnFechar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnFechar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnFechar.setPreferredSize(new java.awt.Dimension(110, 25));
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        lblUnidadeAdministrativa1.setBackground(new java.awt.Color(255, 255, 255));
        lblUnidadeAdministrativa1.setText("Imprimir Boletim de caixa");
        lblUnidadeAdministrativa1.setFont(new java.awt.Font("Dialog", 0, 11));
        lblUnidadeAdministrativa1.setName(""); // NOI18N
        // Clicks on this label print the cash bulletin through
        // lblUnidadeAdministrativa1MouseClicked.
        lblUnidadeAdministrativa1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblUnidadeAdministrativa1MouseClicked(evt);
            }
        });

        lblBoletimReceita.setText("Imprimir Boletim da receita");
        lblBoletimReceita.setFont(new java.awt.Font("Dialog", 0, 11));
        // Calls exibirBoletimReceita directly, without a separate handler method like the other
        // label.
        lblBoletimReceita.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                exibirBoletimReceita();
            }
        });

        // Printer icon loaded from the classpath; a missing /img/impressora_24.png makes the
        // ImageIcon construction throw.
        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/impressora_24.png"))); // NOI18N

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        // The close button sits at the left, then a stretchable gap, the printer icon and the two
        // print links at the right.
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 267, Short.MAX_VALUE)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblUnidadeAdministrativa1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblBoletimReceita)
                .addContainerGap())
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(lblUnidadeAdministrativa1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblBoletimReceita))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(pnlBaixo, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Forwards any click to exibirBoletim without checking the click count; the event itself is
     * not used.
     */
    private void lblUnidadeAdministrativa1MouseClicked(java.awt.event.MouseEvent evt) {
        exibirBoletim();
    }

    /**
     * Prints the revenue bulletin for the selected date (the fichas with revenue that day, the
     * running total and the balance), then closes this dialog like exibirBoletim.
     */
    private void exibirBoletimReceita() {
        // An empty combo, as left by preencherCaixa when no row exists, has no selection; the
        // method shows an error and returns without closing.
        if (txtData.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Nenhum caixa encontrado.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The report receives the selected item's toString text as its date and this dialog as
        // parent; the dialog is closed right after exibirRelatorio is called.
        new RptBoletimReceita(acesso, true, txtData.getSelectedItem().toString(), this).exibirRelatorio();
        fechar();
    }

    /**
     * Runs on each combo selection. The key is rebuilt from Global rather than from the listed
     * rows: the displayed date text is turned back with Util.brToJavaDate and quoted, so
     * exibirDadosItem can look the row up by exercise, organ and date. Loading must come before
     * calcularTotal, which reads the freshly filled fields.
     */
    private void txtDataActionPerformed(java.awt.event.ActionEvent evt) {
        chave_primaria_valor[0] = Global.exercicio+"";
        chave_primaria_valor[1] = Util.quotarStr(Global.Orgao.id);
        chave_primaria_valor[2] = Util.quotarStr(Util.brToJavaDate(txtData.getSelectedItem().toString()));
        exibirDadosItem();
        calcularTotal();
    }

    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {
        fechar();
    }

    /**
     * Prints the cash bulletin for the selected date and then closes the dialog; the query lists
     * the same amount and balance columns the form shows, filtered by exercise, organ and date.
     */
    private void exibirBoletim(){
        if (txtData.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Nenhum caixa encontrado.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Display text of the selected item, used both in the WHERE clause and as the report's
        // date.
        String data1 = txtData.getSelectedItem().toString();
        
        // The date goes through Util.parseSqlDate with acesso.getSgbd(), so the literal is written
        // for the connected database instead of being quoted like the key values.
        StringBuilder where = new StringBuilder();
        where.append("WHERE C.ID_EXERCICIO = ").append(Global.exercicio).append(" AND C.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id)).append('\n')
                .append(" AND C.DATA = ").append(Util.parseSqlDate(data1.toString(), acesso.getSgbd()));
        // Some columns carry the C alias and others do not; both resolve to CONTABIL_CAIXA C, the
        // only table in FROM. The trailing newline keeps FROM apart from the WHERE text appended
        // below.
        String sql = "SELECT C.ID_CAIXA, C.VL_RECEITA, C.VL_RECEITA_EXTRA, C.VL_DEPOSITO, VL_RETIRADA, VL_ANULA_RECEITA, "
                + "VL_ANULA_PAGTO, VL_PAGTO_EXTRA, VL_PAGTO, VL_INTER_ATIVA, VL_INTER_PASSIVA, SALDO_ANTERIOR, "
                + "SALDO_ATUAL, SALDO_BANCO, SALDO_BANCO_ANTERIOR FROM CONTABIL_CAIXA C\n";

        System.out.println(sql + where.toString());
        // The report receives the full SQL text, an empty string and the date text; the dialog is
        // closed right after exibirRelatorio is called.
        RptBoletimCaixa rpt = new RptBoletimCaixa(acesso, true, sql + where.toString(), "", data1.toString());
        rpt.exibirRelatorio();
        fechar();
    }
    
}
