/*
 * Shows a dialog for one purchase (id_compra) in which the user builds the negative item lines
 * that annul part of it, then writes them to COMPRA_ITEM and the linked RCMS item tables. On
 * opening, the table holds either the purchase's existing negative items or, if it has none,
 * negated copies of its positive items marked as unsaved. Rows are edited one at a time through
 * ModeloTeclas (alterar, salvar, cancelar, remover). The shared eddyModel, linhaEdicao and
 * linhaAntiga carry the edit state between those calls, and the iniciandoTabela flag turns off the
 * automatic quantity×unit recalculation while loading. An optional whole-number percentage can
 * reduce every row's total. Saving (salvarTodos) requires the table total to match vl_anulado at
 * two decimals. It then inserts or updates each row with its own commit, rewrites the negative
 * RCMS items and closes the dialog.
 */
package contabil.empenho;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * The table model has seven columns: 0 quantity, 1 material code, 2 unit, 3 description, 4 unit
 * price, 5 total, and 6 the COMPRA_ITEM key. Column 6 is removed from the view but kept in the
 * model, and holds -1 for a row not yet written to the database. Numeric cells hold text produced
 * by Util.parseSqlToBrFloat and are read back with Util.parseBrStrToDouble, so any code that
 * writes cells must keep that text form.
 */
public class DlgAnulaOF extends HotkeyDialog {

    private ButtonGroup GroupConta;
    private ButtonGroup GroupOpcao;
    private ButtonGroup GroupTipo;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnExecutar;
    private javax.swing.JButton btnImprimir;
    private ButtonGroup buttonGroup;
    private javax.swing.JCheckBox chkPercentual;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labTitulo;
    public componente.EddyLinkLabel lblAlterar;
    public componente.EddyLinkLabel lblCancelar;
    public componente.EddyLinkLabel lblRemover;
    public componente.EddyLinkLabel lblSalvar;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JScrollPane scrlItem;
    /**
     * Read-only display of the amount annulled on the empenho, which the table total must equal
     * before salvarTodos writes anything.
     */
    private componente.EddyNumericField txtAnulado;
    private componente.EddyNumericField txtOp;
    private componente.EddyNumericField txtPercentual;
    /**
     * Running total of column 5. It is written by somar, preencherAnulacao and executarPercentual
     * from the table, and by exibirTotal from the database.
     */
    private componente.EddyNumericField txtTotal;
    private Acesso acesso;
    /**
     * Base item query filtered by the current exercicio and orgao. Callers append " and ..."
     * conditions plus ORDER BY, so it must end inside the WHERE clause.
     */
    private String sql_tabela;

    /**
     * Builds the header (north), the button bar (south) and the body with the OF field, the
     * percentage controls, the item scroll pane, the link labels and the total (center). pack() at
     * the end sizes the dialog. The constructor calls this first because every later step uses
     * these components.
     */
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        GroupTipo = new javax.swing.ButtonGroup();
        GroupOpcao = new javax.swing.ButtonGroup();
        GroupConta = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        labSubTitulo = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        pnlCorpo = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        txtOp = new componente.EddyNumericField();
        jLabel17 = new javax.swing.JLabel();
        txtAnulado = new componente.EddyNumericField();
        chkPercentual = new javax.swing.JCheckBox();
        txtPercentual = new componente.EddyNumericField();
        btnExecutar = new javax.swing.JButton();
        scrlItem = new javax.swing.JScrollPane();
        lblAlterar = new componente.EddyLinkLabel();
        lblSalvar = new componente.EddyLinkLabel();
        lblCancelar = new componente.EddyLinkLabel();
        lblRemover = new componente.EddyLinkLabel();
        txtTotal = new componente.EddyNumericField();
        jLabel31 = new javax.swing.JLabel();

        // Closing the window disposes it, the same effect as fechar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The window title reads "Imprimir" even though the dialog saves; the header label carries
        // the real heading.
        setTitle("Imprimir");

        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("ANULAÇÃO DE OF/RCMS");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 11));
        labSubTitulo.setText("Selecione os itens a serem anulados");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/monitor_48.png"))); // NOI18N

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 471, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 716, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(6, 6, 6)
                        .add(labTitulo)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(labSubTitulo)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new java.awt.Color(250, 250, 250));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // The cancel button and the F5 handler both end in fechar, so they behave the same way.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setBackground(new java.awt.Color(250, 250, 250));
        btnImprimir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Salvar");
        // This button runs the full save of every row plus the RCMS rewrite, not just the row
        // being edited.
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnImprimir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 716, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        jLabel16.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel16.setText("OF N°:");

        txtOp.setBackground(new java.awt.Color(250, 250, 250));
        txtOp.setDecimalFormat("");
        txtOp.setFont(new java.awt.Font("Dialog", 1, 12));
        // Only whole numbers are accepted; the constructor fills this field with the purchase
        // number.
        txtOp.setIntegerOnly(true);
        txtOp.setName("ID_ORDEM");

        jLabel17.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel17.setText("EMPENHO ANULADO:");

        txtAnulado.setBackground(new java.awt.Color(250, 250, 250));
        // Filled once in the constructor from vl_anulado and never edited; it is only shown for
        // reference against the total.
        txtAnulado.setEditable(false);
        txtAnulado.setFont(new java.awt.Font("Dialog", 0, 11));
        txtAnulado.setName("ID_ORDEM");

        chkPercentual.setText("Percentual:");
        // The checkbox shows or hides the percentage field and its Executar button. Both start
        // hidden because the constructor hides them after building the table.
        chkPercentual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPercentualActionPerformed(evt);
            }
        });

        txtPercentual.setBackground(new java.awt.Color(250, 250, 250));
        txtPercentual.setDecimalFormat("");
        txtPercentual.setFont(new java.awt.Font("Dialog", 0, 11));
        // Integer-only, so executarPercentual reads a whole percentage through getLongValue.
        txtPercentual.setIntegerOnly(true);
        txtPercentual.setName("");

        btnExecutar.setBackground(new java.awt.Color(255, 255, 255));
        btnExecutar.setText("Executar");
        // Applies the percentage in txtPercentual to every row at once.
        btnExecutar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExecutarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel16)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtOp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 61, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chkPercentual)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtPercentual, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnExecutar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel17)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtAnulado, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 131, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(chkPercentual)
                        .add(txtPercentual, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(btnExecutar)
                        .add(txtOp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jLabel16))
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(txtAnulado, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jLabel17)))
                .add(14, 14, 14))
        );

        scrlItem.setBackground(new java.awt.Color(250, 250, 250));

        lblAlterar.setBackground(new java.awt.Color(255, 255, 255));
        lblAlterar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new java.awt.Font("Dialog", 0, 11));
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        // The four link labels forward to modeloTeclas. Their enabled states are switched by the
        // setStatusTabela override built in iniciarTabela.
        lblAlterar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new java.awt.Color(255, 255, 255));
        lblSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
        lblSalvar.setName("");
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new java.awt.Color(255, 255, 255));
        lblCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        lblCancelar.setName("");
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new java.awt.Color(255, 255, 255));
        lblRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
        lblRemover.setText("Remover");
        lblRemover.setFont(new java.awt.Font("Dialog", 0, 11));
        lblRemover.setName("");
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        txtTotal.setBackground(new java.awt.Color(250, 250, 250));
        // Not editable and not focusable, so the user can only change the total indirectly by
        // editing rows.
        txtTotal.setEditable(false);
        txtTotal.setForeground(new java.awt.Color(0, 0, 204));
        txtTotal.setFocusable(false);
        txtTotal.setFont(new java.awt.Font("Dialog", 1, 11));
        txtTotal.setName("");

        jLabel31.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel31.setForeground(new java.awt.Color(0, 0, 204));
        jLabel31.setText("Total:");

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, scrlItem)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblRemover, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(257, 257, 257)
                        .add(jLabel31)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 45, Short.MAX_VALUE)
                        .add(txtTotal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlItem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 350, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(14, 14, 14)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(lblRemover, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(lblSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(lblCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(txtTotal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jLabel31)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Must stay the last step, after all components are added, so the packed size includes
        // them.
        pack();
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        // Saves every table row and closes on success; see salvarTodos.
        salvarTodos();
    }//GEN-LAST:event_btnImprimirActionPerformed

    private void lblAlterarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblAlterarMouseClicked
        // modeloTeclas is created in iniciarTabela, which the constructor runs before the dialog
        // can be clicked, so these handlers never see it null.
        modeloTeclas.invocarAlterar();
    }//GEN-LAST:event_lblAlterarMouseClicked

    private void lblSalvarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
        modeloTeclas.invocarSalvar();
    }//GEN-LAST:event_lblSalvarMouseClicked

    private void lblCancelarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
        modeloTeclas.invocarCancelar();
    }//GEN-LAST:event_lblCancelarMouseClicked

    private void lblRemoverMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblRemoverMouseClicked
        modeloTeclas.invocarRemover();
    }//GEN-LAST:event_lblRemoverMouseClicked

    private void chkPercentualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkPercentualActionPerformed
        // Visibility follows the checkbox on each toggle; the percentage value itself is left as
        // typed.
        if (chkPercentual.isSelected()) {
            txtPercentual.setVisible(true);
            btnExecutar.setVisible(true);
        } else {
            txtPercentual.setVisible(false);
            btnExecutar.setVisible(false);
        }
    }//GEN-LAST:event_chkPercentualActionPerformed

    private void btnExecutarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExecutarActionPerformed
        // Runs only when the user presses the button; toggling the checkbox does not reapply the
        // percentage.
        executarPercentual();
    }//GEN-LAST:event_btnExecutarActionPerformed

    /**
     * Same action as the Cancelar button: the dialog is disposed without saving.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Left empty, so this hook triggers no action; saving goes through btnImprimir.
     */
    protected void eventoF6() {
    }

    /**
     * Left empty, so this hook triggers no action in this dialog.
     */
    @Override
    protected void eventoF7() {

    }
    private String[] chaveItem = {"ID_ITEMCOMPRA"};
    private EddyTableModel eddyModel;
    private JTable tblItem;
    private List<String[]> chaveValorItem = new ArrayList<>();
    /**
     * Cell editors shared by all rows, one per visible column. iniciarTabela configures their
     * fonts, borders and number formats once.
     */
    private final EddyNumericField edtQuant = new EddyNumericField();
    private final EddyFormattedTextField edtMaterial = new EddyFormattedTextField();
    private final JTextField edtUnidade = new JTextField();
    private final JTextField edtDescricao = new JTextField();
    private final EddyNumericField edtUnitario = new EddyNumericField();
    private final EddyNumericField edtValor = new EddyNumericField();
    /**
     * Only desfazerEdicaoLinha reads it, to copy the values back when an alteration is cancelled.
     */
    private EddyTableModel.Row linhaAntiga; // estado da linha antes da edicao
    private ModeloTeclas modeloTeclas;
    /**
     * The row currently being edited, or null in navigation mode. alterarItem sets it; salvarItem,
     * cancelarItem and salvarTodos clear it.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * While true, the model's setValueAt skips the recalculation between quantity, unit price and
     * total, so loading and reformatting cells does not overwrite stored values.
     */
    private boolean iniciandoTabela = false;
    /**
     * Connection from acesso used for all reads, updates and per-row commits in this dialog.
     */
    private EddyConnection transacao;
    private Integer id_compra;
    private Integer id_estoque;
    /**
     * Target amount for the annulment; salvarTodos refuses to save unless the table total matches
     * it at two decimals.
     */
    private double vl_anulado;

    /**
     * vl_anulado must not be null, because it is unboxed into the double field. The order of steps
     * matters: sql_tabela and the id fields must be set before preencherTabelaItem runs its
     * queries, and iniciarTabela must build the model and table before rows are added.
     */
    public DlgAnulaOF(Acesso acesso, Integer id_compra, Integer id_estoque, Double vl_anulado) {
        super(null, true);
        initComponents();
        centralizar();
        this.acesso = acesso;
        // Taken once and kept, so removals and saves made in this dialog all commit on the same
        // connection.
        transacao = acesso.getEddyConexao();
        this.id_compra = id_compra;
        this.id_estoque = id_estoque;
        this.vl_anulado = vl_anulado;
        // Material names come from ESTOQUE_MATERIAL when the item has a material; otherwise the
        // item's own DESCRICAO is used, via the case expression.
        sql_tabela = "select IC.QUANTIDADE, IC.ID_MATERIAL, IC.UNIDADE, case when M.NOME is null then IC.DESCRICAO else trim(M.NOME) end as DESCRICAO, IC.VL_UNITARIO, IC.VALOR, IC.ID_ITEMCOMPRA, IC.ID_COMPRA, IC.ID_EXERCICIO, IC.ID_ORGAO\n"
                + "from COMPRA_ITEM IC\n"
                + "left join ESTOQUE_MATERIAL M on M.ID_MATERIAL = IC.ID_MATERIAL\n"
                + "WHERE IC.ID_EXERCICIO = " + Global.exercicio + " and IC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // The purchase number is shown through Util.Texto.strZero with width 5.
        txtOp.setText(Util.Texto.strZero(id_compra, 5));
        txtAnulado.setValue(vl_anulado);
        // iniciarTabela creates its own model again and binds the table to that second one, which
        // is the model every later method uses.
        iniciarEddyModel();
        iniciarTabela();
        preencherTabelaItem();
        // linhaEdicao is still null here, so this call changes nothing at construction time.
        definirCamposEditaveisNaTabela();
        txtPercentual.setVisible(false);
        btnExecutar.setVisible(false);
    }

    private void fechar() {
        // Disposes the dialog without writing anything. Rows already committed by removerItem or
        // by a partly finished salvarTodos stay in the database.
        dispose();
    }

    /**
     * Builds the table, its columns, editors and the ModeloTeclas handler. It must run before
     * preencherTabelaItem, because rows are added to the model created here.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        tblItem.setFont(new Font("Dialog", Font.PLAIN, 11));
        scrlItem.setViewportView(tblItem);
        // Replaces eddyModel with a fresh instance before columns are added, so the table below is
        // bound to this one.
        iniciarEddyModel();
        LineBorder border = new LineBorder(java.awt.Color.black);
        edtQuant.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtQuant.setBorder(border);
        edtMaterial.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtMaterial.setBorder(border);
        edtUnidade.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtUnidade.setBorder(border);
        edtDescricao.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtDescricao.setBorder(border);
        edtUnitario.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtUnitario.setBorder(border);
        edtValor.setFont(new Font("Dialog", Font.PLAIN, 11));
        edtValor.setBorder(border);
        EddyTableModel.Column c;
        c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Unid.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Unitário");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Total");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        tblItem.setModel(eddyModel);
        // Seven widths for the seven model columns. The loop runs before column 6 is removed from
        // the view, so every index is valid and the key column gets width 0.
        int[] tamanhoColunas = {150, 80, 90, 500, 120, 120, 0};
        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        edtQuant.setSelectAllOnFocus(false);
        edtUnitario.setSelectAllOnFocus(false);
        edtValor.setSelectAllOnFocus(false);
        // Material codes are edited through the ###.#### mask. preencherTabelaItem applies the
        // same mask to loaded values, and salvarTodos removes it before writing.
        edtMaterial.setMask("###.####");
        // Quantity, unit price and total allow up to four decimals, matching the cell text
        // produced by Util.parseSqlToBrFloat.
        edtQuant.setDecimalFormat("#,##0.0000");
        edtQuant.setMaximumFractionDigits(4);
        edtUnitario.setMaximumFractionDigits(4);
        edtUnitario.setDecimalFormat("#,##0.0000");
        edtValor.setMaximumFractionDigits(4);
        edtValor.setDecimalFormat("#,##0.0000");
        // Editors are set per view column. They line up with model columns 0 to 5 because the
        // removed key column is the last one.
        tblItem.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtQuant));
        tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtMaterial));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtUnidade));
        tblItem.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtDescricao));
        tblItem.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtUnitario));
        tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtValor));
        // Only the view loses the key column; eddyModel.getValueAt(row, 6) still returns the
        // COMPRA_ITEM key or -1.
        tblItem.removeColumn(tblItem.getColumnModel().getColumn(6));
        modeloTeclas = new ModeloTeclas() {
            // Insertion is not offered here: this returns null instead of a status.
            public StatusTabela inserir() {
                return null;
            }

            public StatusTabela salvar() {
                return salvarItem();
            }

            public StatusTabela cancelar() {
                return cancelarItem();
            }

            public StatusTabela remover() {
                return removerItem();
            }

            public StatusTabela alterar() {
                return alterarItem();
            }

            // Any other key leaves the current status unchanged.
            public StatusTabela personalizado(KeyEvent e) {
                return getStatusTabela();
            }

            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                // Skipping an unchanged status avoids re-toggling the labels on repeated events.
                if (statusTabela == getStatusTabela()) {
                    return;
                }
                // In INSERCAO and ALTERACAO only Salvar and Cancelar are enabled; in NAVEGACAO
                // only Alterar and Remover are.
                switch (statusTabela) {
                    case INSERCAO:
                    case ALTERACAO:
                        lblAlterar.setEnabled(false);
                        lblRemover.setEnabled(false);
                        lblCancelar.setEnabled(true);
                        lblSalvar.setEnabled(true);
                        break;
                    case NAVEGACAO:
                        lblAlterar.setEnabled(true);
                        lblRemover.setEnabled(true);
                        lblCancelar.setEnabled(false);
                        lblSalvar.setEnabled(false);
                        break;
                }
                // The base class records the new status after the labels are updated.
                super.setStatusTabela(statusTabela);
            }
        };
        // Attaches the key and status handling to tblItem; this requires the model and editors to
        // be in place, which is why it comes last.
        modeloTeclas.instalar(tblItem);
    }

    /**
     * Overrides setValueAt so that editing the quantity or unit price recomputes the total, and
     * editing the total recomputes the unit price. Dependent cells are written through
     * getCellAt().setData rather than setValueAt, so one change never triggers a second
     * recalculation.
     */
    private void iniciarEddyModel() {
        eddyModel = new EddyTableModel() {
            @Override
            public void setValueAt(Object object, int linha, int coluna) {
                // During loading iniciandoTabela is true, so stored values are placed as they are,
                // without recalculation.
                if (!iniciandoTabela) {
                    switch (coluna) {
                        case 0:
                            double valor = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(linha, 4).getData()));
                            double quantidade = Util.parseBrStrToDouble(Util.extrairStr(object));
                            // Example: with quantity -2 and unit price 45, the total becomes -90.
                            final double vl_total = valor * quantidade;
                            getCellAt(linha, 5).setData(Util.parseSqlToBrFloat(vl_total));
                            eddyModel.fireTableCellUpdated(linha, 5);
                            break;
                        case 4:
                            valor = Util.parseBrStrToDouble(Util.extrairStr(object));
                            quantidade = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(linha, 0).getData()));
                            final double vl_total2 = valor * quantidade;
                            getCellAt(linha, 5).setData(Util.parseSqlToBrFloat(vl_total2));
                            eddyModel.fireTableCellUpdated(linha, 5);
                            break;
                        // The new total is divided by the current quantity. A total of -90 with
                        // quantity -2 gives a unit price of 45. A zero quantity gives 0 instead of
                        // a division by zero.
                        case 5:
                            valor = Util.parseBrStrToDouble(Util.extrairStr(object));
                            quantidade = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(linha, 0).getData()));
                            double vl_unitario = 0;
                            if (quantidade != 0) {
                                vl_unitario = valor / quantidade;
                            }
                            getCellAt(linha, 4).setData(Util.parseSqlToBrFloat(vl_unitario));
                            eddyModel.fireTableCellUpdated(linha, 4);
                            break;
                    }
                }
                // The edited cell itself is always stored, after any dependent cell has been
                // updated.
                super.setValueAt(object, linha, coluna);
            }

        };
    }

    /**
     * Define o status (insercao, alteracao, etc) atual da tabela
     */
    public void setStatusTabela(StatusTabela statusTabela) {
        // Goes through the ModeloTeclas override, so the link labels follow the new status.
        modeloTeclas.setStatusTabela(statusTabela);
    }

    /**
     * cmd_sql is the negative-items query from preencherTabelaItem and is used only to test
     * whether any row exists. If none exists, the positive items are loaded as unsaved negative
     * copies; otherwise the negative items are loaded with their keys. Query errors are reported
     * through Util.erro and leave the table as loaded so far.
     */
    private void preencherAnulacao(String cmd_sql) {
        try {
            // Positive-value items of this purchase, used only in the branch where no negative
            // item exists yet.
            String sql = sql_tabela + " and ic.VALOR > 0 AND IC.ID_COMPRA = " + id_compra + " AND IC.ID_EXERCICIO = " + Global.exercicio + " AND IC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY IC.ID_ITEMCOMPRA";
            java.sql.ResultSet rs = transacao.createEddyStatement().executeQuery(cmd_sql);
            if (!rs.next()) {
                rs.getStatement().close();
                rs = transacao.createEddyStatement().executeQuery(sql);
                int i = 0;
                double total = 0;
                while (rs.next()) {
                    final double vl_unitario = rs.getDouble("VL_UNITARIO");
                    // Each loaded amount is negated: a VALOR of 120 becomes -120.
                    final double valor = rs.getDouble("VALOR") * -1;
                    eddyModel.addRow();
                    // Quantities are forced negative: 3 becomes -3, and -3 stays -3.
                    eddyModel.setValueAt(rs.getDouble("QUANTIDADE") < 0 ? rs.getDouble("QUANTIDADE") : rs.getDouble("QUANTIDADE") * -1, i, 0);
                    eddyModel.setValueAt(rs.getString("UNIDADE"), i, 2);
                    eddyModel.setValueAt(rs.getString("ID_MATERIAL"), i, 1);
                    eddyModel.setValueAt(rs.getString("DESCRICAO"), i, 3);
                    eddyModel.setValueAt(vl_unitario, i, 4);
                    eddyModel.setValueAt(valor, i, 5);
                    // -1 marks the row as not yet in COMPRA_ITEM, so salvarTodos inserts it and
                    // removerItem only drops it from the table.
                    eddyModel.setValueAt(-1, i, 6);
                    i++;
                    total += valor;
                }
                txtTotal.setValue(total);
                rs.getStatement().close();
            } else {
                rs.getStatement().close();
                // The purchase already has negative items, so those are reloaded for editing
                // instead of being copied again.
                sql = sql_tabela + " and ic.VALOR < 0 AND IC.ID_COMPRA = " + id_compra + " AND IC.ID_EXERCICIO = " + Global.exercicio + " AND IC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY IC.ID_ITEMCOMPRA";
                rs = transacao.createEddyStatement().executeQuery(sql);
                int i = 0;
                double total = 0;
                while (rs.next()) {
                    eddyModel.addRow();
                    eddyModel.setValueAt(rs.getDouble("QUANTIDADE") < 0 ? rs.getDouble("QUANTIDADE") : rs.getDouble("QUANTIDADE") * -1, i, 0);
                    eddyModel.setValueAt(rs.getString("UNIDADE"), i, 2);
                    eddyModel.setValueAt(rs.getString("ID_MATERIAL"), i, 1);
                    eddyModel.setValueAt(rs.getString("DESCRICAO"), i, 3);
                    // Unit prices are shown as positive: -45 becomes 45, while the quantity and
                    // total stay negative.
                    eddyModel.setValueAt(rs.getDouble("VL_UNITARIO") < 0 ? rs.getDouble("VL_UNITARIO") * -1 : rs.getDouble("VL_UNITARIO"), i, 4);
                    eddyModel.setValueAt(rs.getDouble("VALOR"), i, 5);
                    // The stored key lets salvarTodos update this row and lets removerItem delete
                    // it.
                    eddyModel.setValueAt(rs.getString("ID_ITEMCOMPRA"), i, 6);
                    i++;
                    total += rs.getDouble("VALOR");
                }
                txtTotal.setValue(total);
                rs.getStatement().close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao carregar os itens.", ex);
        }
    }

    private void preencherTabelaItem() {
        String sql = sql_tabela + " and ic.VALOR < 0 AND IC.ID_COMPRA = " + id_compra + " AND IC.ID_EXERCICIO = " + Global.exercicio + " AND IC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY IC.ID_ITEMCOMPRA";
        chaveValorItem.clear();
        // Loading and reformatting must not trigger recalculation; the flag is cleared once all
        // cells are formatted.
        iniciandoTabela = true;

        preencherAnulacao(sql);

        // formata celulas
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            // Raw numbers from the query are rewritten as formatted text in columns 0, 4 and 5,
            // the form that the recalculation, somar and salvarTodos parse.
            Object oldValue = eddyModel.getCellAt(i, 0).getData();
            eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 0);
            String id_material = Util.extrairStr(eddyModel.getCellAt(i, 1).getData());
            // Material codes get the same ###.#### mask that the material editor uses.
            eddyModel.setValueAt(Util.mascarar("###.####", id_material), i, 1);
            oldValue = eddyModel.getCellAt(i, 4).getData();
            eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 4);
            oldValue = eddyModel.getCellAt(i, 5).getData();
            eddyModel.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 5);
        }
        // A single full refresh after all rows are formatted.
        eddyModel.fireTableDataChanged();
        iniciandoTabela = false;
    }

    /**
     * Rows with key -1 are only dropped from the table. Saved rows are deleted from COMPRA_ITEM
     * and committed at once, before the main save runs. The returned status is always the current
     * one.
     */
    private StatusTabela removerItem() {
        // With nothing selected, only a warning is shown.
        if (tblItem.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
        String[] opcoes = {"Sim", "Não"};
        if (JOptionPane.showOptionDialog(this,
                "Deseja remover o item selecionado?",
                "Confirmação",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                opcoes,
                opcoes[0]) == JOptionPane.YES_OPTION) {
            int posicaoEdicao = tblItem.getSelectedRow();
            // The key is read from hidden model column 6. The selected view row and model row
            // coincide because the table has no sorter.
            final int chave = Util.extrairInteiro(eddyModel.getValueAt(posicaoEdicao, 6));
            if (chave != -1) {
                final String sql = "DELETE FROM COMPRA_ITEM WHERE ID_ITEMCOMPRA = " + chave;
                // Exactly one deleted row is required. With zero or several, an error is shown and
                // the table row is kept; the delete is not committed here.
                final int itensAfetados = acesso.executarUpdate(transacao, sql);
                if (itensAfetados == 0) {
                    Util.mensagemErro("Nenhum item removido!");
                    return modeloTeclas.getStatusTabela();
                } else if (itensAfetados > 1) {
                    Util.mensagemErro("Múltiplos itens afetados!");
                    return modeloTeclas.getStatusTabela();
                }
                try {
                    transacao.commit();
                } catch (java.sql.SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
            // The row is removed from the table only after a successful delete, or at once for an
            // unsaved row.
            eddyModel.removeRow(posicaoEdicao);
            eddyModel.fireTableRowsDeleted(posicaoEdicao, posicaoEdicao);
            // The total is recomputed from the rows left in the table, unsaved rows included.
            somar();
        }
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Snapshots the selected row into linhaAntiga, colours its visible cells and makes quantity
     * and total editable. Returning ALTERACAO switches the link labels to Salvar/Cancelar.
     */
    private StatusTabela alterarItem() {
        if (tblItem.getSelectedRow() != -1) {
            // Marks the selected row as the editing row, so getEditingRow below returns it.
            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());
            // Guarda estado atual da linha
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }
            // Only the six visible columns are coloured; the hidden key column is left as it is.
            for (int i = 0; i <= 5; i++) {
                linhaEdicao.getCell(i).setForeground(CorTabela.CorInsercao);
            }
            int i = eddyModel.getRowIndex(linhaEdicao);
            eddyModel.fireTableRowsUpdated(i, i);
            // With linhaEdicao now set, this makes columns 0 and 5 editable on that row.
            definirCamposEditaveisNaTabela();
            return StatusTabela.ALTERACAO;
        } else {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return modeloTeclas.getStatusTabela();
        }
    }

    /**
     * On the editing row only quantity (0) and total (5) can be edited. The model's setValueAt
     * then keeps the unit price (4) consistent. Nothing happens when no row is being edited.
     */
    private void definirCamposEditaveisNaTabela() {
        if (linhaEdicao != null) {
            linhaEdicao.getCell(0).setEditable(true);
            linhaEdicao.getCell(1).setEditable(false);
            linhaEdicao.getCell(2).setEditable(false);
            linhaEdicao.getCell(3).setEditable(false);
            linhaEdicao.getCell(4).setEditable(false);
            linhaEdicao.getCell(5).setEditable(true);
            // The index is looked up again from the row object, so it stays correct even if rows
            // were removed earlier.
            int posicaoEdicao = eddyModel.getRowIndex(linhaEdicao);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
    }

    /**
     * Copies every snapshot value back, including the hidden key, with direct cell writes that
     * bypass the recalculation in setValueAt. It requires linhaAntiga to have been filled by
     * alterarItem.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Returns to navigation. In alteration mode the row's earlier values are restored; in any
     * other status the editing row is removed from the table. Nothing is written to the database.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            tblItem.editCellAt(-1, -1); // Encerra qualquer edição em andamento
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                int idx = eddyModel.getRowIndex(linhaEdicao);
                if (idx != -1) {
                    eddyModel.removeRow(idx);
                }

            } else {
                // The snapshot is restored before the row is locked and its colour reset, so the
                // table shows the original values again.
                desfazerEdicaoLinha();
                eddyModel.fireTableDataChanged();
                linhaEdicao.setRowEditable(false);
                for (int i = 0; i <= 5; i++) {
                    linhaEdicao.getCell(i).setForeground(null);
                }
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            }
            linhaEdicao = null;
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Ends the edit only in memory: the row is locked, its colour reset and the total recomputed.
     * Nothing reaches the database until salvarTodos. linhaEdicao must be set, as it is after
     * alterarItem.
     */
    private StatusTabela salvarItem() {
        int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
        EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
        linhaEdicao = null;
        // The total is recomputed from every row's column 5, so it reflects the saved edit.
        somar();
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Writes every table row to COMPRA_ITEM, then rewrites the RCMS items and closes the dialog.
     * Each row is committed by itself. If a row fails, rows saved before it stay committed, and
     * the method returns without touching RCMS or closing.
     */
    private void salvarTodos() {
        double total_anulado = 0;
        try {
            // The active cell edit is committed and the total recomputed from the table before it
            // is read.
            if (tblItem.getCellEditor() != null) {
                tblItem.getCellEditor().stopCellEditing();
            }
            somar();
            total_anulado = txtTotal.getDoubleValue();
        } catch (Exception e) {
            Util.erro("Falha ao ler o total anulado.", e);
            return;
        }

        // Both values are compared after Util.truncarValor to two places. Any difference stops the
        // save before any SQL runs.
        if (Util.truncarValor(vl_anulado, 2) != Util.truncarValor(total_anulado, 2)) {
            Util.mensagemAlerta("O total anulado esta diferente do total anulado no empenho!");
            return;
        }

        try {
            // Rows are processed in table order, and the same index i is used to write back the
            // new key.
            for (int i = 0; i < eddyModel.getRowCount(); i++) {
                double quantidade = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 0)));
                String material = Util.desmascarar("###.####", Util.extrairStr(eddyModel.getValueAt(i, 1)));
                String id_almox;
                // An item without a material code is written with NULL for both ID_MATERIAL and
                // ID_ESTOQUE; otherwise the quoted code is used with the stock id passed to the
                // constructor.
                if (material.length() == 0) {
                    material = "NULL";
                    id_almox = "NULL";
                } else {
                    material = Util.quotarStr(material);
                    id_almox = id_estoque + "";
                }
                String unidade = Util.extrairStr(eddyModel.getValueAt(i, 2));
                String descricao = Util.extrairStr(eddyModel.getValueAt(i, 3));
                double unitario = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 4)));
                double valor = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 5)));
                // -1 means the row is not yet in the database, so it is inserted; any other value
                // is the ID_ITEMCOMPRA to update.
                int chave = Util.extrairInteiro(eddyModel.getValueAt(i, 6));
                String sql;
                int id_itemcompra = 0;
                if (chave == -1) {
                    // Outside SQL Server the key comes from the GEN_ID_ITEMCOMPRA generator before
                    // the insert. On SQL Server the column is left out and read back after the
                    // commit.
                    if (!acesso.getSgbd().equals("sqlserver")) {
                        id_itemcompra = Acesso.generatorFirebird(transacao, "GEN_ID_ITEMCOMPRA");
                    }
                    // Quantity, unit price and value are written as Java double literals, with the
                    // sign they have in the table.
                    sql = "INSERT INTO COMPRA_ITEM ("
                            + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_ITEMCOMPRA, ")
                            + "QUANTIDADE, ID_MATERIAL, "
                            + "UNIDADE, DESCRICAO, VL_UNITARIO, VALOR, ID_COMPRA, ID_EXERCICIO, ID_ORGAO,"
                            + "ID_ESTOQUE) VALUES ("
                            + (acesso.getSgbd().equals("sqlserver") ? "" : (id_itemcompra + ", "))
                            + quantidade + ", "
                            + material + ", "
                            + Util.quotarStr(unidade) + ", "
                            + Util.quotarStr(descricao) + ", "
                            + unitario + ", "
                            + valor + ", "
                            + id_compra + ", "
                            + Global.exercicio + ", "
                            + Util.quotarStr(Global.Orgao.id) + ", "
                            + id_almox + ")";
                } else {
                    // The update rewrites every editable field of the item, but not the purchase,
                    // exercicio or orgao it belongs to.
                    sql = "UPDATE COMPRA_ITEM SET ID_MATERIAL = " + material
                            + ", QUANTIDADE = " + quantidade
                            + ", VALOR = " + valor
                            + ", VL_UNITARIO = " + unitario
                            + ", UNIDADE = " + Util.quotarStr(unidade)
                            + ", DESCRICAO = " + Util.quotarStr(descricao)
                            + ", ID_ESTOQUE = " + id_almox
                            + " WHERE ID_ITEMCOMPRA = " + chave;
                }
                // Exactly one affected row is required. With zero or several, an error is shown
                // and the method returns without committing this row.
                final int itensAfetados = acesso.executarUpdate(transacao, sql);
                if (itensAfetados == 0) {
                    Util.mensagemErro("Nenhum item inserido.");
                    return;
                } else if (itensAfetados > 1) {
                    Util.mensagemErro("Múltiplos itens afetados.");
                    return;
                }
                try {
                    transacao.commit();
                } catch (java.sql.SQLException ex) {
                    throw new RuntimeException(ex);
                }
                // A committed insert keeps its new key, so a later save updates that record.
                if (chave == -1) {
                    if (acesso.getSgbd().equals("sqlserver")) {
                        java.sql.ResultSet rsChave = transacao.createEddyStatement().executeQuery("SELECT @@IDENTITY");
                        rsChave.next();
                        id_itemcompra = rsChave.getInt(1);
                        rsChave.getStatement().close();
                    }
                    eddyModel.setValueAt(id_itemcompra, i, 6);
                }
                // After each row, the total field shows the database sum of the saved negative
                // items rather than the table sum.
                exibirTotal();
                EddyTableModel.Row row = eddyModel.getRow(i);
                row.setRowEditable(false);
                row.setRowForeground(null);
                eddyModel.fireTableRowsUpdated(i, i);
                // The row being edited, if any, is now saved, so edit mode is cleared.
                linhaEdicao = null;
            }
            // RCMS items are rewritten only after every row is saved. The dialog then closes unless
            // salvarRCMS throws; insert errors it reports itself do not keep it open.
            salvarRCMS();
            fechar();
        } catch (Exception ex) {
            Util.erro("Falha ao salvar item.", ex);
        }
    }

    /**
     * Runs only when the purchase has a positive ID_RCMS. It deletes that RCMS's negative
     * RCMS_FORNECE_ITEM rows with their RCMS_ITEM rows, then inserts one RCMS_ITEM and one
     * RCMS_FORNECE_ITEM per table row. The two inserts use the statement methods of acesso
     * (executarSQLDireto), and no commit is issued on transacao here.
     */
    private void salvarRCMS() {
        try {
            int id_rcms = 0;
            int id_forne = 0;
            // The purchase header supplies the RCMS id and the supplier used in the new
            // RCMS_FORNECE_ITEM rows.
            String sql = "select c.ID_RCMS, c.ID_FORNECEDOR from COMPRA c \n"
                    + "where c.ID_COMPRA = " + id_compra + " AND c.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

            java.sql.ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                // A purchase with no RCMS, or one whose ID_RCMS is 0, leaves the RCMS tables
                // untouched.
                if (rs.getInt("ID_RCMS") > 0) {
                    id_rcms = rs.getInt("ID_RCMS");
                    id_forne = rs.getInt("ID_FORNECEDOR");
                    rs.getStatement().close();

                    sql = "select ID_REGRCMS from RCMS_FORNECE_ITEM c \n"
                            + "where c.VALOR < 0 and c.ID_RCMS = " + id_rcms + " AND c.ID_EXERCICIO = " + Global.exercicio + "\n"
                            + "AND c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    rs = transacao.createEddyStatement().executeQuery(sql);
                    // Every negative RCMS_FORNECE_ITEM is removed, and its RCMS_ITEM only
                    // when that delete affected a row.
                    while (rs.next()) {
                        int id_regrcms = rs.getInt("ID_REGRCMS");
                        sql = "DELETE FROM RCMS_FORNECE_ITEM where ID_REGRCMS = " + rs.getInt("ID_REGRCMS");
                        int itensAfetados = acesso.executarUpdate(transacao, sql);
                        if (itensAfetados > 0) {
                            sql = "delete from RCMS_ITEM where ID_REGRCMS = " + id_regrcms;
                            acesso.executarUpdate(transacao, sql);
                        }
                    }
                    rs.getStatement().close();
                    // inseri o novo no lugar do anterior
                    for (int i = 0; i < eddyModel.getRowCount(); i++) {
                        int id_regrcms = 0;
                        // Outside SQL Server, one generated id from GEN_RCMS_ITEM is shared by the
                        // RCMS_ITEM and RCMS_FORNECE_ITEM pair. On SQL Server, id_regrcms stays 0
                        // and the column is left out of both inserts.
                        if (!acesso.getSgbd().equals("sqlserver")) {
                            id_regrcms = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_RCMS_ITEM");
                        }
                        final String unidade = Util.extrairStr(eddyModel.getValueAt(i, 2));
                        final String descricao = Util.extrairStr(eddyModel.getValueAt(i, 3));
                        // Quantity and material are read by casting the cells to String, which
                        // holds because preencherTabelaItem stores them as formatted text.
                        final double qtd = Util.parseBrStrToDouble((String) eddyModel.getValueAt(i, 0));
                        // The dots from the ###.#### mask are stripped. An empty code is written
                        // as null.
                        final String idMaterial = ((String) eddyModel.getValueAt(i, 1)).replace(".", "");
                        final double valor = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 5)));
                        // RCMS_ITEM receives description, unit, quantity and material, but no
                        // price; the amount goes into RCMS_FORNECE_ITEM below.
                        sql = "INSERT INTO RCMS_ITEM ("
                                + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_REGRCMS, ")
                                + "ID_RCMS, ID_EXERCICIO, ID_ORGAO, DESCRICAO, UNIDADE, QUANTIDADE, ID_MATERIAL) "
                                + "VALUES ("
                                + (acesso.getSgbd().equals("sqlserver") ? "" : (id_regrcms + ", "))
                                + id_rcms + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                + Util.quotarStr(descricao) + ", " + Util.quotarStr(unidade) + ", "
                                + qtd + ", "
                                + (idMaterial.isEmpty() ? "null" : Util.quotarStr(idMaterial)) + ")";
                        // A failed insert is reported and the loop goes on with the next statement
                        // and row.
                        if (!acesso.executarSQLDireto(sql)) {
                            Util.erro("Nao foi possivel anular a RCMS No." + id_rcms, acesso.getUltimaMensagem());
                        }
                        // Each new supplier line stores the row's total (column 5), is flagged
                        // with VENCEDOR 'S', and is tied to this purchase.
                        sql = "INSERT INTO RCMS_FORNECE_ITEM ("
                                + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_REGRCMS, ")
                                + "ID_RCMS, ID_EXERCICIO, ID_ORGAO, "
                                + "ID_FORNECEDOR, VALOR, VENCEDOR, ID_COMPRA) "
                                + "VALUES ("
                                + (acesso.getSgbd().equals("sqlserver") ? "" : (id_regrcms + ", "))
                                + id_rcms + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                + id_forne + ", " + valor + ", 'S', "
                                + id_compra + ")";
                        if (!acesso.executarSQLDireto(sql)) {
                            Util.erro("Nao foi possivel anular a RCMS No." + id_compra, acesso.getUltimaMensagem());
                        }
                    }
                } else {
                    rs.getStatement().close();
                }
            } else {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            // SQL errors are passed on to salvarTodos, which reports them and keeps the dialog open.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Faz um totalizador somando os valores da tabela
     */
    private void somar() {
        // Adds column 5 of every row, whether saved or not, and shows the sum. An empty table
        // gives 0.
        double valor = 0;
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            valor += Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 5)));
        }
        txtTotal.setValue(valor);
    }

    /**
     * Reduces each row's total by the whole-number percentage in txtPercentual and shows the new
     * sum. Each write to column 5 runs the model's recalculation, so column 4 becomes the new
     * total divided by the quantity.
     */
    private void executarPercentual() {
        try {
            double vl_unitario = 0;
            double quant;
            double valor_total;
            double total = 0;
            // A percentage of zero or less stops the method with a warning and leaves the rows
            // unchanged.
            final Long percentual = txtPercentual.getLongValue();
            if (percentual <= 0) {
                Util.mensagemAlerta("Informe o valor percentual!");
                return;
            }
            for (int i = 0; i < eddyModel.getRowCount(); i++) {
                // vl_unitario holds the row's total from column 5 here, not the unit price from
                // column 4.
                vl_unitario = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 5)));
                quant = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(i, 0)));
                // Example: a total of -100 at 10 percent gives -100 - (-10) = -90.
                vl_unitario = vl_unitario - ((vl_unitario * percentual) / 100);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(vl_unitario), i, 5);
                // Loaded quantities are negative, so the reduced figure is usually kept as the
                // total; a positive quantity would multiply it instead. With quantity -2, the
                // total stays -90 and the unit price becomes -90 / -2 = 45.
                if (quant > 0) {
                    valor_total = quant * vl_unitario;
                } else {
                    valor_total = vl_unitario;
                }
                eddyModel.setValueAt(Util.parseSqlToBrFloat(valor_total), i, 5);
                eddyModel.fireTableCellUpdated(i, 5);
                eddyModel.fireTableCellUpdated(i, 6);
                total += valor_total;
            }
            // The field shows the sum of the new totals; it is not compared with vl_anulado until
            // salvarTodos.
            txtTotal.setValue(total);
        } catch (ParseException ex) {
            // A parse failure in the percentage field only prints the stack trace; rows already
            // processed keep their new values.
            ex.printStackTrace();
        }
    }

    /**
     * Reads the total from the database rather than the table, so it counts only rows already
     * saved. Query errors only print the stack trace and leave the field unchanged.
     */
    private void exibirTotal() {
        try {
            // Only negative VALOR items of this purchase are summed, the same set that
            // preencherTabelaItem loads.
            String sql = "select sum(I.VALOR) from COMPRA_ITEM I where I.VALOR < 0 and I.ID_COMPRA = " + id_compra + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and I.ID_EXERCICIO = " + Global.exercicio;
            java.sql.ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            rs.next();
            // Sum of the saved negative VALOR items for this purchase. getDouble gives 0 when
            // there are none, since the SQL sum is NULL. The sum is rounded to two decimals.
            txtTotal.setValue(Math.round(rs.getDouble(1) * 100) / 100.0);
            rs.getStatement().close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
