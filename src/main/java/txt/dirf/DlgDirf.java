/*
 * Swing dialog that collects contact data for the person responsible, plus a month or a date
 * range, then writes a pipe-delimited DIRF text file for the organ in Global.Orgao and the year in
 * Global.exercicio. Pressing Exportar, F6 or F7 runs ok(), which builds a three-block UNION query
 * of paid suppliers, passes it to exportarDIRF, and then saves the form fields to acesso.ini
 * through salvarPropriedades. For each supplier row, exportarDIRF writes a beneficiary record and
 * monthly lines, with one query per month against getPagamento, getINSS and getRetencao. ok() also
 * sets the shared field mes_final, which caps the months that are really queried; later months are
 * requested as month -1. exportarDIRF_ANTIGO writes the same data in a fixed-width layout with
 * sequence numbers and a totals trailer.
 */
package txt.dirf;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Propriedades;
import componente.Util;

import contabil.Global;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Extends HotkeyDialog, whose eventoF5, eventoF6 and eventoF7 hooks are overridden below so the
 * function keys reach the same handlers as the buttons.
 */
public class DlgDirf extends HotkeyDialog {
  
  private javax.swing.ButtonGroup GroupConta;
  private javax.swing.ButtonGroup GroupFornecedor;
  /**
   * Holds rdPeriodo and rdMensal so that only one period mode is selected at a time; rdMensal
   * starts selected.
   */
  private javax.swing.ButtonGroup GroupOpcao;
  private javax.swing.ButtonGroup GroupTipo;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnProcurar;
  private javax.swing.JButton btnExportar;
  private javax.swing.ButtonGroup buttonGroup;
  /**
   * Item order matters: ok() turns the selected index into the month number by adding one.
   */
  private javax.swing.JComboBox comboMes;
  private javax.swing.JLabel jLabel19;
  private javax.swing.JLabel jLabel20;
  private javax.swing.JLabel jLabel23;
  private javax.swing.JLabel jLabel24;
  private javax.swing.JLabel jLabel25;
  private javax.swing.JLabel jLabel26;
  private javax.swing.JLabel jLabel27;
  private javax.swing.JLabel jLabel28;
  private javax.swing.JLabel jLabel29;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator3;
  private javax.swing.JSeparator jSeparator6;
  private javax.swing.JTabbedPane jTabbedPane1;
  private javax.swing.JLabel labSubTitulo;
  private javax.swing.JLabel labTitulo;
  private javax.swing.JLabel lblCaminho;
  private javax.swing.JLabel lblLog;
  private javax.swing.JPanel pnlCorpo;
  private javax.swing.JRadioButton rdMensal;
  private javax.swing.JRadioButton rdPeriodo;
  private javax.swing.JTextField txtCPF1;
  /**
   * Goes into the DECPJ record only; unlike most fields on the first tab, it has no key in
   * acesso.ini, so it is typed again on every opening.
   */
  private javax.swing.JTextField txtCPFPrefeito;
  /**
   * Holds a directory, not a file name: exportarDIRF appends "/DIRF", Global.exercicio and ".txt"
   * to it.
   */
  private javax.swing.JTextField txtCaminho;
  private javax.swing.JTextField txtCargo;
  /**
   * DDD and ramal reach only the RESPO record of exportarDIRF and are not persisted, so both start
   * empty each time the dialog opens.
   */
  private javax.swing.JTextField txtDDD;
  /**
   * Start of the period mode; ok() uses it only in the BETWEEN filter of the supplier query, not
   * in the per-month value queries.
   */
  private componente.EddyFormattedTextField txtData1;
  /**
   * End of the period mode; besides the BETWEEN filter, its month becomes mes_final, which limits
   * the months exportarDIRF queries.
   */
  private componente.EddyFormattedTextField txtData2;
  private javax.swing.JTextField txtEmail1;
  private javax.swing.JTextField txtFax1;
  private javax.swing.JTextField txtFone1;
  /**
   * Read-only log filled by code: exportarDIRF clears it, writes a row count, then one line per
   * rejected supplier.
   */
  private javax.swing.JTextArea txtLog;
  private javax.swing.JTextField txtRamal;
  private javax.swing.JTextField txtTecnico;
  
  /**
   * Builds three areas: a header banner (NORTH), a body with two tabs (CENTER) and a button bar
   * (SOUTH). Each panel uses org.jdesktop.layout.GroupLayout, so every component is listed twice,
   * once in the horizontal group and once in the vertical group. A new component must be added to
   * both groups or the layout cannot place it.
   */
  private void initComponents() {
    buttonGroup = new javax.swing.ButtonGroup();
    GroupTipo = new javax.swing.ButtonGroup();
    GroupOpcao = new javax.swing.ButtonGroup();
    GroupConta = new javax.swing.ButtonGroup();
    GroupFornecedor = new javax.swing.ButtonGroup();
    jPanel1 = new javax.swing.JPanel();
    labTitulo = new javax.swing.JLabel();
    labSubTitulo = new javax.swing.JLabel();
    jLabel6 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    btnCancelar = new javax.swing.JButton();
    jSeparator3 = new javax.swing.JSeparator();
    btnExportar = new javax.swing.JButton();
    pnlCorpo = new javax.swing.JPanel();
    jSeparator1 = new javax.swing.JSeparator();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jPanel5 = new javax.swing.JPanel();
    jLabel19 = new javax.swing.JLabel();
    txtTecnico = new javax.swing.JTextField();
    jLabel20 = new javax.swing.JLabel();
    txtCPF1 = new javax.swing.JTextField();
    jLabel23 = new javax.swing.JLabel();
    txtEmail1 = new javax.swing.JTextField();
    txtFone1 = new javax.swing.JTextField();
    jLabel24 = new javax.swing.JLabel();
    jLabel25 = new javax.swing.JLabel();
    txtFax1 = new javax.swing.JTextField();
    jLabel26 = new javax.swing.JLabel();
    txtCargo = new javax.swing.JTextField();
    jLabel27 = new javax.swing.JLabel();
    txtDDD = new javax.swing.JTextField();
    jLabel28 = new javax.swing.JLabel();
    txtRamal = new javax.swing.JTextField();
    jLabel29 = new javax.swing.JLabel();
    txtCPFPrefeito = new javax.swing.JTextField();
    jPanel3 = new javax.swing.JPanel();
    jSeparator6 = new javax.swing.JSeparator();
    rdPeriodo = new javax.swing.JRadioButton();
    txtData2 = new componente.EddyFormattedTextField();
    jLabel3 = new javax.swing.JLabel();
    rdMensal = new javax.swing.JRadioButton();
    comboMes = new javax.swing.JComboBox<>();
    lblLog = new javax.swing.JLabel();
    txtCaminho = new javax.swing.JTextField();
    lblCaminho = new javax.swing.JLabel();
    txtData1 = new componente.EddyFormattedTextField();
    btnProcurar = new javax.swing.JButton();
    jScrollPane1 = new javax.swing.JScrollPane();
    txtLog = new javax.swing.JTextArea();
    
    // Closing the window disposes it the same way fechar() does, so no export runs and no
    // properties are saved.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Imprimir");
    jPanel1.setBackground(new java.awt.Color(237, 237, 237));
    jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
    labTitulo.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
    labTitulo.setText("EXPORTA\u00c7\u00c3O - DIRF");
    
    labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
    labSubTitulo.setText("Selecione as op\u00e7\u00f5es para a impress\u00e3o");
    
    jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N
    
    org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(labTitulo)
                                    .add(labSubTitulo))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 148, Short.MAX_VALUE)
                            .add(jLabel6)
                            .addContainerGap()));
    jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jPanel1Layout.createSequentialGroup()
                                            .add(labTitulo)
                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                            .add(labSubTitulo))
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6,
                                         org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                         org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addContainerGap()));
    // The banner goes NORTH of the content pane's BorderLayout, the button bar SOUTH, and the
    // tabbed body CENTER, so the body takes any extra space on resize.
    getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
    
    jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
    jPanel2.setLayout(new java.awt.BorderLayout());
    
    jPanel4.setBackground(new java.awt.Color(237, 237, 237));
    // With opaque set to false, the background color set just above is not painted, and jPanel2
    // shows through behind the buttons.
    jPanel4.setOpaque(false);
    btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
    btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    btnCancelar.setMnemonic('C');
    btnCancelar.setText("F5 - Cancelar");
    // Button clicks and the F-key hooks share handlers, so the Cancelar button and F5 both end in
    // fechar().
    btnCancelar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {btnCancelarActionPerformed(evt);}});
    
    jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
    jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
    btnExportar.setBackground(new java.awt.Color(255, 255, 255));
    btnExportar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    btnExportar.setMnemonic('O');
    btnExportar.setText("F7 - Exportar");
    // Follows the same path as the F6 and F7 hooks: ok() builds the query, exports, then saves the
    // form.
    btnExportar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {btnExportarActionPerformed(evt);}});
    
    org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    // The leading gap of 367 can grow without limit, which keeps Exportar and Cancelar pinned to
    // the right edge when the dialog widens.
    jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                            .addContainerGap(367, Short.MAX_VALUE)
                            .add(btnExportar)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(btnCancelar)
                            .addContainerGap())
                    .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE));
    jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                            .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(btnExportar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addContainerGap()));
    
    jPanel2.add(jPanel4, java.awt.BorderLayout.LINE_END);
    
    getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);
    
    pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
    jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
    jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
    jPanel5.setBackground(new java.awt.Color(255, 255, 255));
    jLabel19.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel19.setText("Nome:");
    
    txtTecnico.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel20.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel20.setText("CPF:");
    
    txtCPF1.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel23.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel23.setText("E-mail:");
    
    txtEmail1.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    txtFone1.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel24.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel24.setText("Fone:");
    
    jLabel25.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel25.setText("Fax:");
    
    txtFax1.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel26.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel26.setText("Cargo:");
    
    txtCargo.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel27.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel27.setText("DDD:");
    
    txtDDD.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel28.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel28.setText("Ramal:");
    
    txtRamal.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel29.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    jLabel29.setText("CPF Respons\u00e1vel:");
    
    txtCPFPrefeito.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
    org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
    jPanel5.setLayout(jPanel5Layout);
    // Labels form one column and fields a second. The Ramal and CPF Responsável rows sit in
    // separate sequences outside that two-column block, so their fields start right after their
    // own labels.
    jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel5Layout.createSequentialGroup()
                            .addContainerGap()
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup()
                                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                    .add(jLabel24)
                                                    .add(jLabel27)
                                                    .add(jLabel19)
                                                    .add(jLabel20)
                                                    .add(jLabel26)
                                                    .add(jLabel23))
                                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                    .add(jPanel5Layout.createSequentialGroup()
                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 13, Short.MAX_VALUE)
                                                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                                    .add(jPanel5Layout.createSequentialGroup()
                                                                            .add(txtFone1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                                            .add(jLabel25)
                                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                                            .add(txtFax1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                                                    .add(txtCargo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 144, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                                    .add(txtCPF1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 144, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                                    .add(txtTecnico, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 255, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                                    .add(txtDDD, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 39, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                                            .add(98, 98, 98))
                                                    .add(jPanel5Layout.createSequentialGroup()
                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                            .add(txtEmail1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 254, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                            .addContainerGap())))
                                    .add(jPanel5Layout.createSequentialGroup()
                                            .add(jLabel28)
                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                            .add(txtRamal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .addContainerGap())
                                    .add(jPanel5Layout.createSequentialGroup()
                                            .add(jLabel29)
                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                            .add(txtCPFPrefeito, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 134, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .addContainerGap()))));
    jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel5Layout.createSequentialGroup()
                            .addContainerGap()
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(jLabel19)
                                    .add(txtTecnico, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(jLabel20)
                                    .add(txtCPF1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(jLabel26)
                                    .add(txtCargo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(jLabel27)
                                    .add(txtDDD, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(txtFone1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jLabel24)
                                    .add(jLabel25)
                                    .add(txtFax1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(jLabel28)
                                    .add(txtRamal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(txtEmail1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jLabel23))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                            .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(txtCPFPrefeito, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jLabel29))
                            .addContainerGap(69, Short.MAX_VALUE)));
    // First tab: data for the person responsible, used by the RESPO and DECPJ records of
    // exportarDIRF.
    jTabbedPane1.addTab("Dados do T\u00e9cnico", jPanel5);

    jPanel3.setBackground(new java.awt.Color(255, 255, 255));
    rdPeriodo.setBackground(new java.awt.Color(255, 255, 255));
    // ok() checks only rdMensal.isSelected(); any other state is treated as period mode and reads
    // both date fields.
    GroupOpcao.add(rdPeriodo);
    rdPeriodo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    rdPeriodo.setText("Per\u00edodo:");
    rdPeriodo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,
                        0, 0, 0));
    txtData2.setForeground(new java.awt.Color(0, 0, 255));
    txtData2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
    // Fixed ##/##/#### mask. The masked text is what ok() passes to Util.parseSqlDate and
    // Util.getMes, and what salvarPropriedades stores as data1 and data2.
    txtData2.setMask("##/##/####");
    txtData2.setName("");
    jLabel3.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    jLabel3.setText("\u00e0");
    rdMensal.setBackground(new java.awt.Color(255, 255, 255));
    GroupOpcao.add(rdMensal);
    rdMensal.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    // Monthly mode is the default, so a user who never touches the dates exports the month chosen
    // in comboMes.
    rdMensal.setSelected(true);
    rdMensal.setText("Mensal:");
    rdMensal.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,
                       0, 0, 0));
    // Twelve entries in calendar order; index 0 becomes month 1 and index 11 becomes month 12 in
    // ok().
    comboMes.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{
            "JANEIRO", "FEVEREIRO", "MAR\u00c7O", "ABRIL", "MAIO", "JUNHO",
            "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"}));

    lblLog.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    lblLog.setText("Log:");
    txtCaminho.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    lblCaminho.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
    lblCaminho.setText("Informe Caminho:");
    txtData1.setForeground(new java.awt.Color(0, 0, 255));
    txtData1.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
    txtData1.setMask("##/##/####");
    txtData1.setName("");
    btnProcurar.setBackground(new java.awt.Color(255, 255, 255));
    btnProcurar.setText("...");
    btnProcurar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnProcurarActionPerformed(evt);}});
    
    jScrollPane1.setEnabled(false);
    txtLog.setColumns(20);
    // Only addLogRow and clearLog change this text; users can read and copy it but not edit it.
    txtLog.setEditable(false);
    txtLog.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
    txtLog.setLineWrap(true);
    txtLog.setRows(5);
    txtLog.setWrapStyleWord(true);
    jScrollPane1.setViewportView(txtLog);
    org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    // The rdMensal/comboMes row is a separate parallel group laid over the main sequence instead
    // of part of it. The vertical group below places it at the top container gap, while the period
    // row begins 50 pixels down.
    jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                            .addContainerGap()
                                            .add(jSeparator6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE))
                                    .add(jPanel3Layout.createSequentialGroup()
                                            .addContainerGap()
                                            .add(lblCaminho))
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                            .addContainerGap()
                                            .add(txtCaminho, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                            .add(btnProcurar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(jPanel3Layout.createSequentialGroup()
                                            .addContainerGap()
                                            .add(lblLog))
                                    .add(jPanel3Layout.createSequentialGroup()
                                            .add(12, 12, 12)
                                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                                                    .add(jPanel3Layout.createSequentialGroup()
                                                            .add(rdPeriodo)
                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                            .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                            .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                            .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))))
                            .addContainerGap())
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .add(rdMensal)
                                    .add(10, 10, 10)
                                    .add(comboMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 127, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap(207, Short.MAX_VALUE))));
    // The leading 50-pixel gap leaves room for the monthly row, which the second parallel group
    // draws at the top of the same panel.
    jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                            .add(50, 50, 50)
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jLabel3)
                                    .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(rdPeriodo))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                            .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(lblCaminho)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(btnProcurar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(lblLog)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                            .addContainerGap())
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jPanel3Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                            .add(rdMensal)
                                            .add(comboMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .addContainerGap(280, Short.MAX_VALUE))));
    // Second tab: period choice, output directory and the log area.
    jTabbedPane1.addTab("Gerar DIRF", jPanel3);

    org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
    pnlCorpo.setLayout(pnlCorpoLayout);
    pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                          .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
                          .add(pnlCorpoLayout.createSequentialGroup().add(10, 10, 10).add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE).addContainerGap()));
    pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                          .add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE).addContainerGap()));
    getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

    // pack() sizes the dialog from the preferred sizes set above, so it has to stay after every
    // component has been added.
    pack();
  }
  
  private void btnExportarActionPerformed(java.awt.event.ActionEvent evt) {
    ok();
  }
  
  private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
    fechar();
  }
  
  private void btnProcurarActionPerformed(java.awt.event.ActionEvent evt) {
    selecionarArquivo();
  }
  
  protected void eventoF5() {
    fechar();
  }
  
  /**
   * F6 and F7 both export; only F7 appears on the button label.
   */
  protected void eventoF6() {
    ok();
  }
  
  @Override
  protected void eventoF7() {
    ok();
  }
  
  /**
   * Database access for every query in this dialog; the DBMS name ok() passes to the date helpers
   * comes from Global.gAcesso instead.
   */
  private Acesso acesso;
  /**
   * Set by getOrgao() at the start of each export and written in DECPJ; if the lookup finds no
   * row, the value from an earlier run stays.
   */
  private String cnpj;
  private String entidade;
  /**
   * Backed by acesso.ini: loaded once in the constructor and saved after each export that returns
   * normally.
   */
  private Propriedades prop;
  
  /**
   * Reassigned with plain "=" at the start of every ok() call before the filters are appended with
   * +=, so filters from an earlier export never pile up.
   */
  private String where = "";
  /**
   * Last month the per-month queries really ask for; ok() sets it before calling the export.
   * Calling an export method directly uses whatever the previous ok() left, and the initial 0
   * makes every month query as -1.
   */
  private int mes_final;
  
  /**
   * Modal dialog: builds the components, sets the default directory, then fills the form from
   * acesso.ini.
   */
  public DlgDirf(Acesso acesso,
                 Frame parent) {
    super(parent, true);
    initComponents();
    this.acesso = acesso;
    // Default output directory; setSelectionStart and requestFocus run here, before the dialog has
    // been shown.
    this.txtCaminho.setText("c:\\");
    this.txtCaminho.setSelectionStart(0);
    this.txtCaminho.requestFocus();
    // A failed load is only printed. carregarPropriedade still runs afterwards and reads whatever
    // the Propriedades object holds.
    prop = new Propriedades("acesso.ini");
    try {
      prop.carregar();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    carregarPropriedade();
  }
  
  /**
   * Copies eight keys from acesso.ini into the form. The key names must match those in
   * salvarPropriedades, or values saved by one run will not come back in the next.
   */
  private void carregarPropriedade() {
    txtTecnico.setText(prop.getProperty("tecnico"));
    txtCPF1.setText(prop.getProperty("cpf1"));
    txtCargo.setText(prop.getProperty("cargo"));
    txtFone1.setText(prop.getProperty("fone1"));
    txtFax1.setText(prop.getProperty("fax1"));
    txtEmail1.setText(prop.getProperty("email1"));
    txtData1.setText(prop.getProperty("data1"));
    txtData2.setText(prop.getProperty("data2"));
  }
  
  /**
   * Writes the same eight keys back. ok() calls it only after exportarDIRF returns normally,
   * because an exception from the export leaves ok() first. Save failures are printed and
   * swallowed, so the user gets no message.
   */
  public void salvarPropriedades() {
    prop.setProperty("tecnico", txtTecnico.getText());
    prop.setProperty("cpf1", txtCPF1.getText());
    prop.setProperty("cargo", txtCargo.getText());
    prop.setProperty("fone1", txtFone1.getText());
    prop.setProperty("fax1", txtFax1.getText());
    prop.setProperty("email1", txtEmail1.getText());
    prop.setProperty("data1", txtData1.getText());
    prop.setProperty("data2", txtData2.getText());
    try {
      prop.salvar();
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Disposes the dialog without saving the form values.
   */
  private void fechar() {
    dispose();
  }
  
  private void selecionarArquivo() {
    // The chooser always opens at c:\\, whatever txtCaminho holds at the time.
    JDirectoryChooser dlg = new JDirectoryChooser("c:\\");
    dlg.setVisible(true);
    // Only an approved choice replaces txtCaminho; cancelling keeps the current path.
    if (dlg.showOpenDialog(dlg) == JDirectoryChooser.APPROVE_OPTION) {
      String cam = dlg
                           .getSelectedFile()
                           .getAbsoluteFile()
                           .toString();
      // The absolute path of the chosen entry becomes the output directory that exportarDIRF
      // appends the file name to.
      txtCaminho.setText(cam);
    }
  }
  
  /**
   * Assembles the supplier query as three SELECT blocks joined by UNION, appends the month or
   * period filter, sets mes_final, exports, then saves the form. The first block (where) takes
   * suppliers whose ID_TIPO is not 1, paid on the listed six-digit expense prefixes, minus
   * subelement 33903607 and minus suppliers whose names match the listed exclusion patterns. Every
   * block limits rows to the current organ, to commitments from Global.exercicio or earlier, and
   * to payments dated in Global.exercicio.
   */
  private void ok() {
    
    where = "" +
                    "\nWHERE " +
                    "F.ID_TIPO <> 1 and substring(D.ID_DESPESA from 1 for 6) in ('339036', '339039', '449036', '449039', '449051', '339091') " +
                    "\nand substring(D.ID_DESPESA from 1 for 8) not in ('33903607')" +
                    "\nand F.NOME not like ('BANCO%') and F.NOME not like ('BRADESCO%') " +
                    "\nand F.NOME not like ('%INSS%') and F.NOME not like ('INSTITUTO NACIONAL%') " +
                    "\nand F.NOME not like ('%FGTS%') and F.NOME not like ('F.G.T.S%') " +
                    "\nand F.NOME not like ('%PREVIDENCIA%') and F.NOME not like ('FOLHA DE%') " +
                    "\nand E.TIPO_DESPESA IN ('EMO', 'SEO', 'EMR', 'SER') " +
                    "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                    "\nand E.ID_EXERCICIO <= " + Global.exercicio + " " +
                    "\nand EXTRACT(YEAR FROM P.DATA) = " + Global.exercicio;
    
    // Second block: ID_TIPO 1 suppliers on the same expense prefixes, with a shorter name
    // exclusion list. A commitment is kept only when it has at least one retention whose
    // extra-budget record maps to plan account 218810102 or 218810104. Inside the count subquery
    // the alias F is redefined as CONTABIL_FICHA_EXTRA, so F there does not refer to FORNECEDOR.
    String where_union = "" +
                                 "\nWHERE " +
                                 "F.ID_TIPO = 1 and substring(D.ID_DESPESA from 1 for 6) in ('339036', '339039', '449036', '449039', '449051', '339091') " +
                                 "\nand substring(D.ID_DESPESA from 1 for 8) not in ('33903607')" +
                                 "\nand F.NOME not like ('BANCO%') and F.NOME not like ('BRADESCO%') " +
                                 "\nand E.TIPO_DESPESA IN ('EMO', 'SEO', 'EMR', 'SER') AND " +
                                 "\nE.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                                 "\nAND E.ID_EXERCICIO <= " + Global.exercicio + " " +
                                 "\nAND EXTRACT(YEAR FROM P.DATA) = " + Global.exercicio +
                                 "\n and (select count(*) from CONTABIL_RETENCAO R " +
                                 "\ninner join CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND " +
                                 "F.TIPO_FICHA = R.TIPO_FICHA" +
                                 "\ninner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = F.ID_REGPLANO" +
                                 "\nwhere R.ID_REGEMPENHO = E.ID_REGEMPENHO and PC.ID_PLANO IN ('218810102', '218810104')) > 0";
    
    // Third block: commitments of type EME or SEE, with the same retention requirement as the
    // second block and no expense-prefix test. Its SELECT (sql_extra) has no join to
    // CONTABIL_DESPESA, so this clause cannot refer to D.
    String where_extra = "" +
                                 "\nWHERE " +
                                 "F.NOME not like ('BANCO%') and F.NOME not like ('BRADESCO%') " +
                                 "\nand E.TIPO_DESPESA IN ('EME', 'SEE') AND " +
                                 "\nE.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                                 "\nAND E.ID_EXERCICIO <= " + Global.exercicio + " " +
                                 "\nAND EXTRACT(YEAR FROM P.DATA) = " + Global.exercicio +
                                 "\n and (select count(*) from CONTABIL_RETENCAO R " +
                                 "\ninner join CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND " +
                                 "F.TIPO_FICHA = R.TIPO_FICHA" +
                                 "\ninner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = F.ID_REGPLANO" +
                                 "\nwhere R.ID_REGEMPENHO = E.ID_REGEMPENHO and PC.ID_PLANO IN ('218810102', '218810104')) > 0";
    
    // Read only in monthly mode; the period branch sets mes_final from the end date instead.
    int mes = 1;
    // All three SELECTs return the same four columns in the same order. UNION needs that, and
    // exportarDIRF reads them by position: 0 ID_TIPO, 1 CPF_CNPJ, 2 NOME, 3 ID_FORNECEDOR.
    String sql = "" +
                         "select distinct F.ID_TIPO, F.CPF_CNPJ, F.NOME, F.ID_FORNECEDOR\n" +
                         "from CONTABIL_PAGAMENTO P\n" +
                         "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                         "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
                         "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n";
    
    // Starts with UNION, so it has to follow the first block's WHERE directly. UNION also drops a
    // supplier row that more than one block returns.
    String sql_union = "" +
                               "\n union \n " +
                               "select distinct F.ID_TIPO, F.CPF_CNPJ, F.NOME, F.ID_FORNECEDOR\n" +
                               "from CONTABIL_PAGAMENTO P\n" +
                               "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                               "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
                               "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n";
    
    String sql_extra = "" +
                               "\n union \n " +
                               "select distinct F.ID_TIPO, F.CPF_CNPJ, F.NOME, F.ID_FORNECEDOR\n" +
                               "from CONTABIL_PAGAMENTO P\n" +
                               "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                               "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n";
    
    
    // The month or period filter is appended to where and where_union; where_extra keeps only its
    // year filter.
    if (this.rdMensal.isSelected()) {
      // Index 0 (JANEIRO) gives 1 and index 11 gives 12. For example, MARÇO gives mes 3 and
      // mes_final 3, so exportarDIRF queries January to March and sends -1 for April onwards.
      mes = this.comboMes.getSelectedIndex() + 1;
      where += " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
      where_union += " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
      mes_final = mes;
    } else {
      // Both dates become SQL literals for the DBMS reported by Global.gAcesso; BETWEEN includes
      // both end dates.
      String data1 = Util.parseSqlDate(this.txtData1.getText(), Global.gAcesso.getSgbd());
      String data2 = Util.parseSqlDate(this.txtData2.getText(), Global.gAcesso.getSgbd());
      where += " AND P.DATA BETWEEN " + data1 + " AND " + data2 + "\n";
      where_union += " AND P.DATA BETWEEN " + data1 + " AND " + data2 + "\n";
      // In period mode mes_final is the month of the end date. The monthly columns therefore run
      // from January to that month even when txtData1 starts later, because the value queries
      // filter only by year and month.
      mes_final = Util.getMes(txtData2.getText(),
                              Global.gAcesso.getSgbd());
    }
    
    // Sorts by ID_TIPO descending, then by CPF_CNPJ. exportarDIRF relies on the rows of one type
    // being contiguous so it writes one IDREC per type change; with types 2 and 1, the type 2 rows
    // come first.
    String ord = " ORDER BY 1 desc,2";
    
    // Prints the full SQL to standard output before it runs.
    System.out.println(sql + where + sql_union + where_union + sql_extra + where_extra + ord);
    
    // Exports first, saves second: if exportarDIRF throws, salvarPropriedades is skipped and
    // acesso.ini keeps its previous values.
    exportarDIRF(sql + where + sql_union + where_union + sql_extra + where_extra + ord);
    salvarPropriedades();
  }
  
  /**
   * Appends at the end of the document. The offset getLength() is always a valid position, so the
   * ignored BadLocationException is not expected from this call.
   */
  private void addLogRow(String row) {
    Document d = txtLog.getDocument();
    try {
      d.insertString(d.getLength(), row + "\n", null);
    } catch (BadLocationException ex) {
    }
  }
  
  private void clearLog() {
    txtLog.setText("");
  }
  
  /**
   * Reads the CNPJ and name of Global.Orgao from CONTABIL_ORGAO and uses the first row. With no
   * row, cnpj and entidade keep their earlier values, which are null before the first successful
   * lookup.
   */
  public void getOrgao() {
    String sql = "SELECT CNPJ, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    Vector qry = acesso.getVector(sql);
    if (qry.size() > 0) {
      Object lin[] = null;
      lin = (Object[]) qry.get(0);
      cnpj = Util.extrairStr(lin[0]);
      entidade = Util.extrairStr(lin[1]);
    }
  }
  
  /**
   * Sums one supplier's payments dated in the given month of Global.exercicio, across all six
   * commitment types, including commitments from earlier years (ID_EXERCICIO <=). Each payment
   * counts by its own date. Passing -1 as mes matches no payment; exportarDIRF uses this for
   * months after mes_final.
   */
  public double getPagamento(int mes, int id) {
    double vl = 0;
    String sql = "" +
                         "select sum(P.VALOR)\n" +
                         "from CONTABIL_PAGAMENTO P\n" +
                         "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                         "where E.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER', 'EME', 'SEE')\n" +
                         "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                         "and E.ID_EXERCICIO <= " + Global.exercicio + "\n" +
                         "and EXTRACT(YEAR FROM P.DATA) = " + Global.exercicio + "\n" +
                         "and extract(month from P.DATA) = " + mes + "\n" +
                         "and E.ID_FORNECEDOR = " + id;
    
    Vector qry = acesso.getVector(sql);
    if (qry.size() > 0) {
      Object lin[] = null;
      lin = (Object[]) qry.get(0);
      vl = Util.extrairDouble(lin[0]);
      // A net sum such as -50.0 is returned as 0, so a month's value is never negative.
      if (vl < 0) vl = 0;
    }
    return vl;
  }
  
  /**
   * Sums retentions posted to plan accounts '411210300' and '218810104' for one supplier. The
   * month comes from the commitment's first payment date, not from anything on the retention.
   * Negative sums become 0.
   */
  public double getRetencao(int mes, int id) {
    double vl = 0;
    // The derived table P keeps one row per commitment with its earliest payment date. Each
    // retention row therefore joins once, and the sum is not multiplied by the number of payments.
    // A commitment whose first payment fell in an earlier year is dropped by the year filter, even
    // if it was paid again this year.
    String sql = "" +
                         "select sum(R.VALOR)\n" +
                         "from CONTABIL_RETENCAO R\n" +
                         "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n" +
                         "inner join (select ID_REGEMPENHO, min(DATA) as DATA from CONTABIL_PAGAMENTO group by ID_REGEMPENHO) P ON P.ID_REGEMPENHO = R.ID_REGEMPENHO\n" +
                         "inner join CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n" +
                         "inner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = F.ID_REGPLANO\n" +
                         "where E.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER', 'EME', 'SEE')\n" +
                         "and PC.ID_PLANO IN ('411210300', '218810104')\n" +
                         "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                         "and E.ID_EXERCICIO <= " + Global.exercicio + "\n" +
                         "and EXTRACT(YEAR FROM P.DATA) = " + Global.exercicio + "\n" +
                         "and extract(month from P.DATA) = " + mes + "\n" +
                         "and E.ID_FORNECEDOR = " + id;
    
    Vector qry = acesso.getVector(sql);
    if (qry.size() > 0) {
      Object lin[] = null;
      lin = (Object[]) qry.get(0);
      vl = Util.extrairDouble(lin[0]);
      if (vl < 0) vl = 0;
    }
    return vl;
  }

  /**
   * Same query shape and first-payment-date rule as getRetencao, limited to plan account
   * 218810102. exportarDIRF uses it for the RTPO record, and exportarDIRF_ANTIGO for the middle
   * value of each monthly triple.
   */
  public double getINSS(int mes, int id) {
    double vl = 0;
    String sql = "" +
            "select sum(R.VALOR)\n" +
            "from CONTABIL_RETENCAO R\n" +
            "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO\n" +
            "inner join (select ID_REGEMPENHO, min(DATA) as DATA from CONTABIL_PAGAMENTO group by ID_REGEMPENHO) P ON P.ID_REGEMPENHO = R.ID_REGEMPENHO\n" +
            "inner join CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n" +
            "inner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = F.ID_REGPLANO\n" +
            "where E.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER', 'EME', 'SEE')\n" +
            "and PC.ID_PLANO IN ('218810102')\n" +
            "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
            "and E.ID_EXERCICIO <= " + Global.exercicio + "\n" +
            "and EXTRACT(YEAR FROM P.DATA) = " + Global.exercicio + "\n" +
            "and extract(month from P.DATA) = " + mes + "\n" +
            "and E.ID_FORNECEDOR = " + id;

    Vector qry = acesso.getVector(sql);
    if (qry.size() > 0) {
      Object lin[] = null;
      lin = (Object[]) qry.get(0);
      vl = Util.extrairDouble(lin[0]);
      if (vl < 0) vl = 0;
    }
    return vl;
  }

  /**
   * tipo here is the export's tp code, not ID_TIPO: 1 (from ID_TIPO 2) is checked with
   * Util.cpfValido and 2 (from ID_TIPO 1) with Util.cgcValido. Both checks first remove the
   * characters . - / and backslash. Any other code returns true, so a row with an unknown type
   * passes this check.
   */
  private boolean verificarCPFCNPJ(String val,
                                   int tipo) {
    if (tipo == 1) {
      return Util.cpfValido(Util.desmascarar(".-/\\",
                                             val));
    } else if (tipo == 2) {
      return Util.cgcValido(Util.desmascarar(".-/\\",
                                             val));
    } else {
      return true;
    }
  }
  
  /**
   * Writes a pipe-delimited file in this record order: DIRF header, RESPO, DECPJ, then per
   * supplier an IDREC when the type changes, a BPFDEC or BPJDEC record, RTRT, an optional RTPO,
   * RTIRF, and finally FIMDirf. A row that fails a check is logged to txtLog and gets no records.
   * Each accepted supplier costs 36 queries: 12 each to getPagamento, getINSS and getRetencao.
   */
  public void exportarDIRF(String sql) {
    clearLog();
    // Refreshes cnpj and entidade for the DECPJ record before anything is written.
    getOrgao();
    Vector qry = acesso.getVector(sql);
    // The logged count includes rows that are rejected later.
    addLogRow(">> Exportando DIRF - " + qry.size());
    
    PrintWriter p = null;
    try {
      // Opening a PrintWriter on a File creates the file or truncates an existing one, so a second
      // export to the same directory and year replaces the first.
      File file = new File(txtCaminho.getText() + "/DIRF" + Global.exercicio + ".txt");
      p = new PrintWriter(file);

      p.print("DIRF" + "|");
      // Header: the second field is the current calendar year taken from Util.hoje(), the third is
      // the fiscal year being declared, followed by fixed codes.
      p.print(Util.getAno(Util.extrairDate(Util.hoje(),
                                           acesso.getSgbd())) +
                      "|");
      p.println(Global.exercicio + "|" + "N||L35QJS2|");

      // responsável pelo preenchimento
      p.print("RESPO" + "|");
      // alinharEsquerda pads each value to the given width and trim() removes the spaces again, so
      // fields between the pipes carry no padding. Leading spaces typed by the user are also
      // removed.
      p.print(Util.Texto.alinharEsquerda(txtCPF1.getText(), 11).trim() + "|");
      p.print(Util.Texto.alinharEsquerda(txtTecnico.getText(), 60).trim() + "|");
      p.print(Util.Texto.alinharEsquerda(txtDDD.getText(), 2).trim() + "|");
      p.print(Util.Texto.alinharEsquerda(txtFone1.getText(), 8).trim() + "|");
      p.print(Util.Texto.alinharEsquerda(txtRamal.getText(), 6).trim() + "|");
      p.print(Util.Texto.alinharEsquerda(txtFax1.getText(), 8).trim() + "|");
      p.println(Util.Texto.alinharEsquerda(txtEmail1.getText(), 50).trim() + "|");

      // declarante pessoa jurídica
      p.print("DECPJ" + "|");
      // Declarant: organ CNPJ and name from getOrgao, a fixed 2, the CPF typed in CPF Responsável,
      // then eight fixed N flags and an empty last field.
      p.print(cnpj + "|");
      p.print(Util.Texto.alinharEsquerda(entidade, 60).trim() + "|");
      p.print("2|");
      p.print(Util.Texto.alinharEsquerda(txtCPFPrefeito.getText(), 11).trim() + "|");
      p.print("N|");
      p.print("N|");
      p.print("N|");
      p.print("N|");
      p.print("N|");
      p.print("N|");
      p.print("N|");
      p.println("N||");
      
      Object lin[] = null;
      // -1 means no IDREC has been written yet, so the first row with a valid type always opens
      // one.
      int tipo_pessoa = -1;
      int total_mes = 0;

      for (int i = 0; i < qry.size(); i++) {
        lin = (Object[]) qry.get(i);

        String tp = "0";

        // um registro IDREC a cada mudança de tipo de pessoa
        if (Util.extrairInteiro(lin[0]) != tipo_pessoa || tipo_pessoa == -1) {
          // An IDREC is written whenever the type differs from the previous row's, which with the
          // ORDER BY happens once per type. For example, rows typed 2, 2, 1 give IDREC|0588|
          // before the first row and IDREC|1708| before the third.
          tipo_pessoa = Util.extrairInteiro(lin[0]);
          if (Util.extrairInteiro(lin[0]) == 2) {
            p.println("IDREC|0588" + "|");
          } else if (Util.extrairInteiro(lin[0]) == 1) {
            p.println("IDREC|1708" + "|");
          } else {
            // A row with an unknown type is logged and skipped. Resetting tipo_pessoa to -1 makes
            // the next valid row write its IDREC again, even if that type was already open before
            // the bad row.
            addLogRow("   * Erro >> Tipo PJ/PF inv\u00e1lido - " +
                              Util.extrairStr(lin[3]) + " " +
                              Util.Texto.alinharEsquerda(Util.desmascarar(".-//\\", Util.extrairStr(lin[2])), 60).trim());
            tipo_pessoa = -1;
            continue;
          }
        }

        // tp is the code verificarCPFCNPJ expects: ID_TIPO 2 gives "1" and ID_TIPO 1 gives "2".
        // The IDREC is already written at this point, so it stays in the file even if every row of
        // that type then fails validation.
        tp = Util.extrairInteiro(lin[0]) == 2 ? "1" : (Util.extrairInteiro(lin[0]) == 1 ? "2" : "0");
        if (!verificarCPFCNPJ(Util.extrairStr(lin[1]),
                              Integer.valueOf(tp))) {
          // A row with an invalid CPF/CNPJ is logged with the supplier id and cleaned name; no
          // beneficiary or value records are written for it.
          addLogRow("   * Erro >> CPF/CNPJ invalido - " +
                            Util.extrairStr(lin[3]) + " " +
                            Util.Texto.alinharEsquerda(Util.desmascarar(".-//\\", Util.extrairStr(lin[2])), 60).trim());

        } else if (Util.extrairInteiro(lin[0]) > 2) {
          addLogRow("   * Erro >> Tipo PJ/PF inv\u00e1lido - " +
                            Util.extrairStr(lin[3]) + " " +
                            Util.Texto.alinharEsquerda(Util.desmascarar(".-//\\", Util.extrairStr(lin[2])), 60).trim());
        } else {
          // ID_TIPO 2: the CPF goes through strZero to 11 characters. The name has . - / and
          // backslash removed, is padded to 60 and is trimmed. The record ends with an empty extra
          // field.
          if (Util.extrairInteiro(lin[0]) == 2) {
            p.print("BPFDEC" + "|");
            p.print(Util.Texto.strZero(Util.extrairStr(lin[1]), 11) + "|");
            p.println(Util.Texto.alinharEsquerda(Util.desmascarar(".-//\\",
                                                                  Util.extrairStr(lin[2])), 60).trim() + "||");
            total_mes = 13;
          } else {
            // ID_TIPO 1 requires the raw CPF_CNPJ value to be exactly 14 characters. This test
            // sees the value before any unmasking, so a CNPJ stored with punctuation (18
            // characters) is rejected here even though verificarCPFCNPJ accepted it.
            if (Util.extrairStr(lin[1]).length() < 14 || Util.extrairStr(lin[1]).length() > 14) {
              addLogRow("   * Erro >> CNPJ invalido - " +
                                Util.extrairStr(lin[3]) + " " +
                                Util.Texto.alinharEsquerda(Util.desmascarar(".-//\\", Util.extrairStr(lin[2])), 60).trim());

              continue;
            }

            total_mes = 12;
            p.print("BPJDEC" + "|");
            // After the length check, substring(0, 14) is the whole value.
            p.print(Util.extrairStr(lin[1]).substring(0, 14) + "|");
            p.println(Util.Texto.alinharEsquerda(Util.desmascarar(".-//\\",
                                                                  Util.extrairStr(lin[2])), 60).trim() + "|");
          }
          // rendimentos pagos
          if (Util.extrairInteiro(lin[0]) > 2) {
            p.print("RTRT" + "|");
            for (int mes = 1; mes <= 13; mes++) {
              int mes_sql = mes;
              if (mes > mes_final)
                mes_sql = -1;
              double vl_pg = getPagamento(mes_sql,
                                          Util.extrairInteiro(lin[3]));
              p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                        vl_pg),
                                                                   13).replace(",",
                                                                               "").trim(),
                                         13) + "|");
            }
          } else {
            // Payment row: twelve monthly amounts followed by an extra "|" that leaves an empty
            // last field. With mes_final 3, January to March query their real month and April to
            // December query month -1.
            p.print("RTRT" + "|");
            for (int mes = 1; mes <= 12; mes++) {
              int mes_sql = mes;
              if (mes > mes_final)
                mes_sql = -1;
              double vl_pg = getPagamento(mes_sql,
                                          Util.extrairInteiro(lin[3]));
              // Amounts become whole cents. With a comma decimal separator, 1234.5 formats as
              // "1234,50", dropping the comma gives "123450", and strZero widens that to 13
              // characters. The alinharDireita padding is removed by trim() before strZero runs.
              p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                        vl_pg),
                                                                   13).replace(",",
                                                                               "").trim(),
                                         13) + "|");
            }
            p.print("|");
          }
          p.println();

          // retenções de INSS
          String rtpo = "";
          // rtpo is built before the decision to write it, so the whole RTPO record can be left
          // out when the twelve INSS months add up to zero.
          double total_inss = 0;
          // INSS months follow the same mes_final cut-off as the payment row.
          for (int mes = 1; mes <= 12; mes++) {
            int mes_sql = mes;
            if (mes > mes_final)
              mes_sql = -1;
            double vl_inss = getINSS(mes_sql,
                                     Util.extrairInteiro(lin[3]));
            rtpo += Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                      vl_inss),
                                                                 13).replace(",",
                                                                             "").trim(),
                                       13) + "|";
            total_inss += vl_inss;
          }
          // Written only for suppliers whose ID_TIPO is not 1 and whose INSS total is positive.
          // The extra "|" after the twelve values matches the ending of the RTRT record.
          if (total_inss > 0 && Util.extrairInteiro(lin[0]) != 1) {
            p.print("RTPO" + "|");
            p.print(rtpo);
            p.print("|");
            p.println();
          }

          // imposto de renda retido
          if (Util.extrairInteiro(lin[0]) > 2) {
            p.print("RTIRF" + "|");
            for (int mes = 1; mes <= total_mes; mes++) {
              int mes_sql = mes;
              if (mes > mes_final)
                mes_sql = -1;
              double vl_rt = getRetencao(mes_sql,
                                         Util.extrairInteiro(lin[3]));
              p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                        vl_rt),
                                                                   13).replace(",",
                                                                               "").trim(),
                                         13) + "|");
            }
          } else {
            // Withholding row in the same twelve-month layout as RTRT, filled by getRetencao. It
            // is written for every accepted supplier, even when all twelve values are zero.
            p.print("RTIRF" + "|");
            for (int mes = 1; mes <= 12; mes++) {
              int mes_sql = mes;
              if (mes > mes_final)
                mes_sql = -1;
              double vl_rt = getRetencao(mes_sql,
                                         Util.extrairInteiro(lin[3]));
              p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                        vl_rt),
                                                                   13).replace(",",
                                                                               "").trim(),
                                         13) + "|");
            }
            p.print("|");
          }
          p.println();
        }
      }
      // Trailer record.
      p.println("FIMDirf|");
      // Closing before the message flushes the file to disk. The finally block closes it again,
      // which PrintWriter allows.
      p.close();
      Util.mensagemInformacao("Pagamentos exportados com sucesso!");
    } catch (Exception e) {
      // Any failure, such as an output file that cannot be opened, is rethrown unchecked. Records
      // already written stay in the file without a FIMDirf line.
      throw new RuntimeException(e);
    } finally {
      if (p != null) p.close();
    }
  }
  
  /**
   * Writes the same supplier data as fixed-width lines instead of pipes: a type 1 header, one type
   * 2 detail line per row, and a type 3 totals trailer. Each line starts with an 8-digit sequence
   * number and ends with "9". Every row is written, even when its type or CPF/CNPJ is invalid;
   * those problems are only logged.
   */
  public void exportarDIRF_ANTIGO(String sql) {
    clearLog();
    getOrgao();
    Vector qry = acesso.getVector(sql);
    addLogRow(">> Exportando DIRF - " + qry.size());
    
    try {
      File file = new File(txtCaminho.getText() + "/DIRF" + Global.exercicio + ".txt");
      PrintWriter p = new PrintWriter(file);
      
      // registro de cabeçalho em layout de posições fixas
      int contador = 1;
      // contador numbers every line from 1: the header is 1, details are 2 to n+1, and the trailer
      // is n+2.
      p.print(Util.Texto.strZero(contador,
                                 8));
      p.print("1");
      p.print(cnpj);
      p.print("Dirf");
      p.print(Global.exercicio);
      p.print("O");
      p.print("1");
      p.print("2");
      p.print("20201000");
      // Fields are padded to fixed widths, and empty fields use alinharEsquerda on an empty
      // string, so every later field keeps its position on the line.
      p.print(Util.Texto.alinharEsquerda(entidade,
                                         60));
      p.print(Util.Texto.alinharEsquerda("",
                                         11));
      p.print(Util.Texto.alinharEsquerda("",
                                         8));
      p.print(Util.Texto.alinharEsquerda("",
                                         284));
      p.print(Util.Texto.alinharEsquerda(txtCPF1.getText(),
                                         11));
      p.print(Util.Texto.alinharEsquerda(txtTecnico.getText(),
                                         60));
      // The phone is right-aligned to 12 here, while the pipe layout pads it to 8 and trims it.
      p.print(Util.Texto.alinharDireita(txtFone1.getText(),
                                        12));
      p.print(Util.Texto.alinharEsquerda("",
                                         6));
      p.print(Util.Texto.alinharEsquerda(txtFax1.getText(),
                                         8));
      p.print(Util.Texto.alinharEsquerda(txtEmail1.getText(),
                                         50));
      p.print(Util.Texto.alinharEsquerda("",
                                         165));
      p.print(Util.Texto.alinharEsquerda("",
                                         12));
      p.println("9");

      // Running totals per month over all detail rows, written in the trailer. Month 13 values are
      // printed on each row but never added to these totals.
      contador++;
      double pg_jan = 0;
      double inss_jan = 0;
      double rt_jan = 0;
      double pg_fev = 0;
      double inss_fev = 0;
      double rt_fev = 0;
      double pg_mar = 0;
      double inss_mar = 0;
      double rt_mar = 0;
      double pg_abr = 0;
      double inss_abr = 0;
      double rt_abr = 0;
      double pg_mai = 0;
      double inss_mai = 0;
      double rt_mai = 0;
      double pg_jun = 0;
      double inss_jun = 0;
      double rt_jun = 0;
      double pg_jul = 0;
      double inss_jul = 0;
      double rt_jul = 0;
      double pg_ago = 0;
      double inss_ago = 0;
      double rt_ago = 0;
      double pg_set = 0;
      double inss_set = 0;
      double rt_set = 0;
      double pg_out = 0;
      double inss_out = 0;
      double rt_out = 0;
      double pg_nov = 0;
      double inss_nov = 0;
      double rt_nov = 0;
      double pg_dez = 0;
      double inss_dez = 0;
      double rt_dez = 0;

      Object lin[] = null;

      for (int i = 0; i < qry.size(); i++) {
        lin = (Object[]) qry.get(i);
        p.print(Util.Texto.strZero(Integer.valueOf(contador),
                                   8));
        p.print("2");
        String tp = "0";
        
        // The organ's CNPJ is repeated on every detail line, ahead of the same code (1708 or 0588)
        // that exportarDIRF writes in IDREC.
        p.print(Util.extrairStr(cnpj));
        if (Util.extrairInteiro(lin[0]) == 1) {
          tp = "2";
          p.print("1708");
        } else if (Util.extrairInteiro(lin[0]) == 2) {
          tp = "1";
          p.print("0588");
        } else {
          addLogRow("   * Erro >> Tipo de fornecedor inv\u00e1lido - " +
                            Util.extrairStr(lin[3]));
          // Unknown type: the row is logged, and XXXX fills the four-character code so the line
          // keeps its width. tp stays "0", so the CPF/CNPJ check below returns true.
          p.print("XXXX");
        }
        
        // A failed check is only logged; the detail line is still written with this value.
        if (!verificarCPFCNPJ(Util.extrairStr(lin[1]),
                              Integer.valueOf(tp))) {
          addLogRow("   * Erro >> CPF/CNPJ invalido favor corrigir - " +
                            Util.extrairStr(lin[3]));
        }
        
        p.print(tp);
        // CPF/CNPJ fixed at 14 characters: strZero fills shorter values, and longer ones are cut
        // to their first 14 characters.
        if (Util.extrairStr(lin[1]).length() <= 14) {
          p.print(Util.Texto.strZero(Util.extrairStr(lin[1]),
                                     14));
        } else {
          p.print(Util.extrairStr(lin[1]).substring(0,
                                                    14));
        }
        
        // The name is written as stored, without the punctuation removal that exportarDIRF
        // applies.
        p.print(Util.Texto.alinharEsquerda(lin[2],
                                           60));
        
        // Thirteen months, each with three 13-character amounts (payment, INSS, retention): 507
        // characters and 39 queries per row. When mes_final comes from comboMes it is at most 12,
        // so month 13 is queried as -1.
        for (int mes = 1; mes <= 13; mes++) {
          
          int mes_sql = mes;
          if (mes > mes_final)
            mes_sql = -1;
          
          double vl_pg = getPagamento(mes_sql,
                                      Util.extrairInteiro(lin[3]));
          double vl_rt = getRetencao(mes_sql,
                                     Util.extrairInteiro(lin[3]));
          double vl_inss = getINSS(mes_sql,
                                   Util.extrairInteiro(lin[3]));
          p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                    vl_pg),
                                                               13).replace(",",
                                                                           "").trim(),
                                     13));
          p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                    vl_inss),
                                                               13).replace(",",
                                                                           "").trim(),
                                     13));
          p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                    vl_rt),
                                                               13).replace(",",
                                                                           "").trim(),
                                     13));
          
          // Only months 1 to 12 feed the trailer totals; the month 13 triple matches no branch.
          if (mes == 1) {
            pg_jan += vl_pg;
            rt_jan += vl_rt;
            inss_jan += vl_inss;
          } else if (mes == 2) {
            pg_fev += vl_pg;
            rt_fev += vl_rt;
            inss_fev += vl_inss;
          } else if (mes == 3) {
            pg_mar += vl_pg;
            rt_mar += vl_rt;
            inss_mar += vl_inss;
          } else if (mes == 4) {
            pg_abr += vl_pg;
            rt_abr += vl_rt;
            inss_abr += vl_inss;
          } else if (mes == 5) {
            pg_mai += vl_pg;
            rt_mai += vl_rt;
            inss_mai += vl_inss;
          } else if (mes == 6) {
            pg_jun += vl_pg;
            rt_jun += vl_rt;
            inss_jun += vl_inss;
          } else if (mes == 7) {
            pg_jul += vl_pg;
            rt_jul += vl_rt;
            inss_jul += vl_inss;
          } else if (mes == 8) {
            pg_ago += vl_pg;
            rt_ago += vl_rt;
            inss_ago += vl_inss;
          } else if (mes == 9) {
            pg_set += vl_pg;
            rt_set += vl_rt;
            inss_set += vl_inss;
          } else if (mes == 10) {
            pg_out += vl_pg;
            rt_out += vl_rt;
            inss_out += vl_inss;
          } else if (mes == 11) {
            pg_nov += vl_pg;
            rt_nov += vl_rt;
            inss_nov += vl_inss;
          } else if (mes == 12) {
            pg_dez += vl_pg;
            rt_dez += vl_rt;
            inss_dez += vl_inss;
          }
        }
        // Fixed tail of the detail line after the 507 amount characters.
        p.print("00");
        p.print(Util.Texto.alinharEsquerda("",
                                           8));
        p.print(Util.Texto.alinharEsquerda("",
                                           32));
        p.println("9");
        contador++;
        
      }
      // registro de totais
      p.print(Util.Texto.strZero(Integer.valueOf(contador),
                                 8));
      
      // After the decrement, contador counts the header plus the details. For example, with 3
      // suppliers the trailer's sequence number is 5 and its count field is 4.
      contador--;
      p.print("3");
      p.print(cnpj);
      // The trailer carries 1708 whatever types the detail rows had.
      p.print("1708");
      p.print(Util.Texto.strZero(contador,
                                 8));
      //Brancos (67 posições)
      p.print(Util.Texto.alinharEsquerda("",
                                         67));
      // Totals follow the detail order: for each month from January to December, payment, then
      // INSS, then retention, each 13 characters in whole cents.
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_jan),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_jan),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_jan),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_fev),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_fev),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_fev),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_mar),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_mar),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_mar),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_abr),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_abr),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_abr),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_mai),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_mai),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_mai),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_jun),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_jun),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_jun),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_jul),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_jul),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_jul),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_ago),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_ago),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_ago),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_set),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_set),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_set),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_out),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_out),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_out),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_nov),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_nov),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_nov),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                pg_dez),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                inss_dez),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      p.print(Util.Texto.strZero(Util.Texto.alinharDireita(Util.formatarDecimal("###0.00",
                                                                                rt_dez),
                                                           13).replace(",",
                                                                       "").trim(),
                                 13));
      // Three zero-filled 15-character fields and blank fillers complete the trailer before its
      // closing "9".
      p.print(Util.Texto.strZero("0",
                                 15));
      p.print(Util.Texto.strZero("0",
                                 15));
      p.print(Util.Texto.strZero("0",
                                 15));
      p.print(Util.Texto.alinharEsquerda("",
                                         30));
      p.print(Util.Texto.alinharEsquerda("",
                                         12));
      p.println("9");
      
      // Closing flushes the file before the success message appears.
      p.close();
      Util.mensagemInformacao("Pagamentos exportados com sucesso!");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
