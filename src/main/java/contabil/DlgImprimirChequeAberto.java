/*
 * Collects the filters for an open-cheques report on one bank account and hands the resulting SQL
 * to RptChequeAberto, which prints or previews it. The Acesso constructor builds the form, fills
 * the account list from the database and preselects the server's current month. The buttons and
 * the F5, F6 and F7 keys then go to fechar or ok. ok first calls validaConsulta, which demands an
 * account and exactly one of the month or period options. Only then does it build a four-branch
 * UNION ALL query from the filter fragments and the Global exercise and órgão, read at the moment
 * of the call.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.sql.Funcao;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptChequeAberto;

public class DlgImprimirChequeAberto extends HotkeyDialog{

    /**
     * Database handle set by the Acesso constructor: it loads accounts, reads the server clock,
     * supplies the SGBD for date checks and is passed on to the report.
     */
    private Acesso acesso;

    private ButtonGroup Group;
    private ButtonGroup Group_liquida;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JCheckBox ckData;
    private JCheckBox ckMes;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * Account selector whose index 0 is a blank string, followed by the CampoValor entries added
     * by buscaConta; ok casts the selection to CampoValor, so it relies on validaConsulta having
     * rejected index 0 first.
     */
    private JComboBox txtConta;
    private EddyFormattedTextField txtDataFim;
    private EddyFormattedTextField txtDataInicio;
    /**
     * Month selector; because its model puts a blank at index 0, index n is the nth month, and ok
     * embeds that index directly as the month number in the SQL.
     */
    private JComboBox txtMes;
    
    /**
     * F5, F6 and F7 from the HotkeyDialog base do the same as the Cancelar, Imprimir and
     * Visualizar buttons, so a key press and a click follow one path.
     */
    protected void eventoF5() {
        fechar();
    }

    protected void eventoF6() {
        ok(false);
    }

    protected void eventoF7() {
        ok(true);
    }

    /**
     * Builds three BorderLayout regions: a title header at the north, the filter body in the
     * center and the button bar at the south; the window is sized to 515 by 267 and centered on
     * screen.
     */
    private void initComponents() {
        Group = new ButtonGroup();
        Group_liquida = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        ckData = new JCheckBox();
        txtDataInicio = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtDataFim = new EddyFormattedTextField();
        ckMes = new JCheckBox();
        txtConta = new JComboBox<>();
        jLabel4 = new JLabel();
        txtMes = new JComboBox<>();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        
        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
        
        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        labTitulo.setText("Cheques em Aberto");
        
        jLabel2.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        jLabel2.setText("Selecione as opções para a impressão");
        
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N
        
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 214, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
        
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());
        
        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);
        
        btnCancelar.setBackground(new java.awt.Color(250, 250, 250));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        
        btnImprimir.setBackground(new java.awt.Color(250, 250, 250));
        btnImprimir.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        
        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
        
        btnVisualizar.setBackground(new java.awt.Color(250, 250, 250));
        btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });
        
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(36, Short.MAX_VALUE)
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(53, 53, 53)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .add(79, 79, 79))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(16, 16, 16)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(btnVisualizar)
                        .add(btnImprimir)
                        .add(btnCancelar))
                    .add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        
        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);
        
        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);
        
        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setPreferredSize(new java.awt.Dimension(495, 200));
        
        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
        
        ckData.setBackground(new java.awt.Color(255, 255, 255));
        ckData.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        ckData.setText("Por periodo:");
        ckData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckDataActionPerformed(evt);
            }
        });
        
        txtDataInicio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtDataInicio.setMask("##/##/####");
        txtDataInicio.setName("VENCIMENTO"); // NOI18N
        
        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel3.setText("Até");
        
        txtDataFim.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtDataFim.setMask("##/##/####");
        txtDataFim.setName("VENCIMENTO"); // NOI18N
        
        ckMes.setBackground(new java.awt.Color(255, 255, 255));
        ckMes.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Month mode starts checked, so the form opens ready for a month report using the month
        // preselected by the constructor.
        ckMes.setSelected(true);
        ckMes.setText("Por mês:");
        ckMes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckMesActionPerformed(evt);
            }
        });
        
        txtConta.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtConta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtContaActionPerformed(evt);
            }
        });
        
        jLabel4.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel4.setText("Conta:");
        
        txtMes.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // The blank first entry keeps each index equal to its month number: JANEIRO is 1 and
        // DEZEMBRO is 12.
        txtMes.setModel(new DefaultComboBoxModel<String>(new String[] { "", "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" }));
        
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator1)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(ckData)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(21, 21, 21)
                                .add(jLabel4)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtDataInicio, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel3)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtDataFim, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                .add(0, 225, Short.MAX_VALUE))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtConta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(ckMes)
                        .add(18, 18, 18)
                        .add(txtMes, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                )
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(ckMes)
                    .add(txtMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(ckData)
                    .add(txtDataInicio, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(txtDataFim, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtConta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .addContainerGap(13, Short.MAX_VALUE))
        );
        
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);
        
        setSize(new java.awt.Dimension(515, 267));
        setLocationRelativeTo(null);
    }

    /**
     * Preview path: passes true to ok, which forwards it as the report's visualizar flag; Imprimir
     * passes false.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        ok(false);
    }

    /**
     * Left empty, so ticking one checkbox does not clear the other; the two modes are kept apart
     * only by the final check in validaConsulta.
     */
    private void ckDataActionPerformed(ActionEvent evt) {}

    private void ckMesActionPerformed(ActionEvent evt) {}

    private void txtContaActionPerformed(ActionEvent evt) {}


    /**
     * Creates new form DlgImprimirChequeAberto
     */
    public DlgImprimirChequeAberto(java.awt.Frame parent, boolean modal) {

        // This constructor only passes parent and modality to the base dialog; it does not build
        // the form, load accounts or set acesso.
        super(parent, modal);

    }
    
    /**
     * Order matters: components must exist before buscaConta fills txtConta and before the month
     * is preselected from the server clock through Util.getMes; the window is then fixed in size.
     */
    public DlgImprimirChequeAberto(Acesso acesso) {

        this.acesso = acesso;

        initComponents();
        this.buscaConta();
        this.setResizable(false);
        this.txtMes.setSelectedIndex(Util.getMes(Funcao.getHorarioServidor(acesso)));

    }

    private void fechar() {

        this.dispose();

    }

    /**
     * Builds the query and opens the report only when validaConsulta passes; with visualizar true
     * the report is previewed, otherwise it is printed, as handled by RptChequeAberto.
     */
    private void ok(boolean visualizar) {

        if (validaConsulta()) {

            CampoValor objCV = (CampoValor) txtConta.getSelectedItem();

            // Filter fragments start empty so the mode that is not chosen adds nothing to the SQL;
            // since validation allows only one mode, either where9 and where10 or where2 to where8
            // are filled, never both.
            String where2 = "";
            String where3 = "";
            String where4 = "";
            String where5 = "";
            String where6 = "";
            String where7 = "";
            String where8 = "";
            String where9 = "";
            String where10 = "";
            // The prior-year branches take everything up to ano_anterior; with exercise E the
            // bound is E - 1.
            int ano_anterior = Global.exercicio -1;

            // Period mode: each typed date is converted from the dd/mm/yyyy mask with brToJavaDate
            // and quoted, then applied to cheque dates in where9 and to restitution dates in
            // where10. BETWEEN includes both ends. No regularization or cancellation filter is
            // added in this mode.
            if(ckData.isSelected()){
                where9 = "\n and C.DATA between " + Util.quotarStr(Util.brToJavaDate(txtDataInicio.getText())) + " and " + Util.quotarStr(Util.brToJavaDate(txtDataFim.getText()));
                where10 = "\n and R.DATA between " + Util.quotarStr(Util.brToJavaDate(txtDataInicio.getText())) + " and " + Util.quotarStr(Util.brToJavaDate(txtDataFim.getText()));
            }

            if (ckMes.isSelected()) {
                // Current-year cheques: a cheque counts as open at the end of month n when it was
                // issued in month n or earlier and not yet regularized. Example with n = 3: a
                // February cheque regularized in April gives 4 > 3 and is kept. One regularized in
                // March gives 3 > 3, which is false, and is dropped, since its year is not later
                // either.
                where2 ="\nand  extract(month from C.DATA) <= " + txtMes.getSelectedIndex()+" and  (C.DT_REGULARIZACAO is null "
                                              + "OR extract(month from C.DT_REGULARIZACAO) > " + txtMes.getSelectedIndex()+ " or extract(YEAR from C.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
                
                // Same rule as where2 for current-exercise restitution items, using the
                // restitution date R.DATA and the item's own regularization date.
                where3 ="\nand  extract(month from R.DATA) <= " + txtMes.getSelectedIndex()+" and  (I.DT_REGULARIZACAO is null "
                                              + "OR extract(month from I.DT_REGULARIZACAO) > " + txtMes.getSelectedIndex()+ " or extract(YEAR from I.DT_REGULARIZACAO) > " + Global.exercicio + ") ";
                
                // Prior-year cheques: the month test on C.DATA is always true, so every earlier
                // cheque qualifies by date. It stays open if never regularized, regularized after
                // month n of the current exercise, or regularized in a later year. A cheque
                // regularized in any earlier year matches none of these and is dropped.
                where4 = "\nand extract(month from C.DATA) <= 12 and (C.DT_REGULARIZACAO is null or ((extract(month from C.DT_REGULARIZACAO))> "+ txtMes.getSelectedIndex()+" AND (extract(YEAR from C.DT_REGULARIZACAO))= "+Global.exercicio+") or (extract(YEAR from C.DT_REGULARIZACAO))> " + Global.exercicio + ")";
                
                // Same prior-year rule as where4, applied to restitution items through
                // I.DT_REGULARIZACAO and R.DATA.
                where5 = "\nand  extract(month from R.DATA) <= 12 and (I.DT_REGULARIZACAO is null or ((extract(month from I.DT_REGULARIZACAO))> "+txtMes.getSelectedIndex()+" AND (extract(YEAR from I.DT_REGULARIZACAO))= "+Global.exercicio+") or (extract(YEAR from I.DT_REGULARIZACAO))> " + Global.exercicio + ")";
                
                // A current-year cheque still counts unless it was cancelled by the end of the
                // chosen month of this exercise.
                where6 = " and  (C.DATA_CANCELAMENTO is null  OR ( extract(month from C.DATA_CANCELAMENTO ) > " + txtMes.getSelectedIndex()+ " and (extract(YEAR from C.DATA_CANCELAMENTO))= " + Global.exercicio + ") or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";

                // The where6 cancellation rule applied to restitution items; ok appends it to both
                // restitution branches, for the current exercise and for earlier ones.
                where7 = " and  (I.DATA_CANCELAMENTO is null  OR ( extract(month from I.DATA_CANCELAMENTO ) > " + txtMes.getSelectedIndex()+ " and (extract(YEAR from I.DATA_CANCELAMENTO))= " + Global.exercicio + ") or (extract(YEAR from I.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
               
                // Cancellation rule for prior-year cheques, in the same form as where6: a cheque
                // is kept if never cancelled, cancelled after month n of this exercise, or
                // cancelled in a later year.
                where8 = " and (C.DATA_CANCELAMENTO is null or ((extract(month from C.DATA_CANCELAMENTO))> "+txtMes.getSelectedIndex()+" and (extract(YEAR from C.DATA_CANCELAMENTO)) = "+Global.exercicio+")"
                                                              + "or (extract(YEAR from C.DATA_CANCELAMENTO))> " + Global.exercicio + ")";
            }
            
            // All four UNION ALL branches return the same seven columns: date, cheque number
            // reduced to digits by DIGITSONLY, value, history, regularization date, retention and
            // cancellation date. The cheque branches group by date and number, so rows sharing
            // both are summed as one cheque, with MAX picking the text and the dates. The
            // restitution branches return each item with a built description and zero retention,
            // and only items flagged IS_CHEQUE = 'S'. ORDER BY 2 sorts the whole result by the
            // digit-only number. The account id goes in unquoted and the órgão id quoted.
            String sql
                    = "select C.DATA, (select RESULT from DIGITSONLY(C.NUMERO)), sum(C.VALOR), MAX(C.HISTORICO), MAX(C.DT_REGULARIZACAO), SUM(C.VL_RETENCAO), MAX(C.DATA_CANCELAMENTO) \n"
                    + "from CONTABIL_CHEQUE C\n"
                    + "where C.ID_CONTA = " + objCV.getId() + where9 +"\n"//insere periodo
                    + "and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and extract(YEAR from C.DATA) = " + Global.exercicio
                    + "\nAND c.NUMERO <> ' '" //Apenas cheques emitidos nesse caso
                    + where2
                    + where6
                    + "\ngroup by C.DATA, C.NUMERO"
                    + "\nunion all"
                    + "\nSELECT R.DATA, (select RESULT from DIGITSONLY(I.DOCUMENTO)), I.VALOR, 'Restituição de Receita ' || R.ID_RESTITUICAO ||' - ' || I.ID_ITEM, "
                    + "\nI.DT_REGULARIZACAO, 0, I.DATA_CANCELAMENTO"
                    + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                    + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                    + "\nWHERE I.IS_CHEQUE = 'S'"
                    + "\nand r.ID_CONTA = " + objCV.getId()
                    + where10 // insere periodo
                    + "\nand r.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand R.ID_EXERCICIO = " + Global.exercicio
                    + where3
                    + where7
                    
                    // Une os cheques de restituição de exercícios anteriores
                    + "\nunion all "
                    + "\nSELECT R.DATA, (select RESULT from DIGITSONLY(I.DOCUMENTO)), I.VALOR, 'Restituição de Receita ' || R.ID_RESTITUICAO ||' - ' || I.ID_ITEM, "
                    + "\nI.DT_REGULARIZACAO, 0, I.DATA_CANCELAMENTO"
                    + "\nFROM CONTABIL_RESTITUICAO_ITEM I"
                    + "\nINNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO"
                    + "\nwhere R.ID_CONTA = " + objCV.getId()
                    +where10
                    + "\nAND I.IS_CHEQUE = 'S'"
                    + "\nand R.ID_ORGAO =  " + Util.quotarStr(Global.Orgao.id)
                    + "\nand R.ID_EXERCICIO <= " + (ano_anterior)
                    + where5
                    + where7
                    + "\nunion all"
                    + "\nselect C.DATA, (select RESULT from DIGITSONLY(C.NUMERO)), sum(C.VALOR), MAX(C.HISTORICO), MAX(C.DT_REGULARIZACAO), SUM(C.VL_RETENCAO), MAX(C.DATA_CANCELAMENTO) "
                    + "\nfrom CONTABIL_CHEQUE C"
                    + "\nwhere C.ID_CONTA = " + objCV.getId() + where9 + "\n"
                    + "and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and extract(YEAR from C.DATA) <= " + (ano_anterior)
                    + "\nAND c.NUMERO <> ' '" //Apenas cheques emitidos nesse caso
                    + where4
                    + where8
                     + "\ngroup by C.DATA, C.NUMERO"
                    + "\norder by 2";

            // The report gets the finished SQL together with the month index, the unconverted date
            // texts, the period flag and the account id converted to an integer; exibirRelatorio
            // then shows or prints it.
            RptChequeAberto rpt = new RptChequeAberto(acesso, visualizar, sql, txtMes.getSelectedIndex(), txtDataInicio.getText(), txtDataFim.getText(), ckData.isSelected(),Util.extrairInteiro(objCV.getId()));

            rpt.exibirRelatorio();

        }

    }
    
    /**
     * Reloads the account list for the current órgão, ordered by id. Each row's descriptive column
     * (id, bank name, account name and number) and its ID_CONTA are passed to CampoValor, whose id
     * ok later reads back.
     */
    private void buscaConta() {

        this.txtConta.removeAllItems();

        String sql
                = "SELECT C.ID_CONTA, C.ID_CONTA || ' - Banco: ' || B.NOME  ||' ' ||C.NOME||' - Conta num.: ' || C.NUMERO "
                + "FROM CONTABIL_CONTA C "
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
                + "WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "ORDER BY C.ID_CONTA";

        Vector qry = acesso.getMatrizPura(sql);

        // The blank first item means no account is preselected, and validaConsulta rejects index
        // 0.
        this.txtConta.addItem("");
        for (int i = 0; i < qry.size(); i++) {
            // Each row from getMatrizPura is read as an Object array with ID_CONTA at position 0
            // and the label at 1, matching the SELECT order.
            Object item[] = (Object[]) qry.get(i);
            this.txtConta.addItem(new CampoValor(Util.extrairStr(item[1]), Util.extrairStr(item[0])));
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one alert at a
     * time. The order is: no mode chosen, no account, a bad or missing date in period mode, no
     * month in month mode, and last, both modes at once. Dates are checked with Util.isDate
     * against the SGBD reported by acesso.
     */
    private boolean validaConsulta() {

        boolean retorno = true;

        if ((ckData.isSelected() == false) && (ckMes.isSelected() == false)) {
            Util.mensagemAlerta("Selecione uma das opções: ");
            retorno = false;
        } else if (txtConta.getSelectedIndex() < 1) {
            Util.mensagemAlerta("Selecione uma conta.");
            retorno = false;
        } else if ((ckData.isSelected() && (!Util.isDate(txtDataInicio.getText(), acesso.getSgbd()) || !Util.isDate(txtDataFim.getText(), acesso.getSgbd())))) {
            Util.mensagemAlerta("Informe a data inicial e data final.");
            retorno = false;
        } else if ((ckMes.isSelected() && (txtMes.getSelectedIndex() < 1))) {
            Util.mensagemAlerta("Selecione um mês.");
            retorno = false;
        } else if (ckData.isSelected() && ckMes.isSelected()) {
            Util.mensagemAlerta("As duas opções estão selecionadas! Desmarque uma.");
            retorno = false;
        }

        return retorno;

    }

}
