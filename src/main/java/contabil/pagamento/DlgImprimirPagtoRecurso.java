/*
 * Lets the user choose filters and a sort order for a payments-by-resource report, then builds and
 * runs that report. The four-argument constructor stores the access object and the pagto and anula
 * selector strings, then calls initComponents to build the form. F5 and Cancelar dispose the
 * dialog; F6/Imprimir and F7/Visualizar both call ok, passing false or true. ok chooses joins and
 * a WHERE clause by matching pagto against three literal strings, appends conditions from the
 * ticked options, counts the matching rows in its own transaction, passes everything to
 * RptLanctoPagtoRecurso and closes the dialog. The two supplier lookups share the
 * fornecedor_encontrado flag, which the focus-lost handler on the code field reads.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

import javax.swing.ButtonGroup;

import relatorio.RptLanctoPagtoRecurso;

/**
 * The eventoF5, eventoF6 and eventoF7 overrides give the function keys the same actions as the
 * three buttons, whose captions name those keys. To change a behaviour, edit fechar or ok, because
 * both the keys and the buttons call them.
 */
public class DlgImprimirPagtoRecurso extends HotkeyDialog {

    /**
     * Same action as the Cancelar button. The dialog closes without building or running any query.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Same action as the Imprimir button: ok receives false and passes it on to the report as
     * visualizar.
     */
    protected void eventoF6() {
        ok(false);
    }

    /**
     * Same action as the Visualizar button. This takes exactly the same path as F6 and differs
     * only in the flag given to the report.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Creates every widget and wires its listeners. It places the header panel at NORTH, the
     * button strip at SOUTH and the filter body at CENTER, each laid out with org.jdesktop
     * GroupLayout, then calls pack. Only the four-argument constructor calls this method. It must
     * run before any handler or ok, because all of them read these fields.
     */
    private void initComponents() {

        // There are three independent groups: buttonGroup holds the payment/annulment choice,
        // GroupOrdem holds the sort order, and buttonGroup1 holds the choice between resource
        // sources. Only one radio can be selected within each group.
        buttonGroup = new ButtonGroup();
        GroupOrdem = new ButtonGroup();
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnVisualizar = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        // Each filter checkbox only switches its own block in ok on or off. The text fields next
        // to a checkbox are read only while it is ticked, and they are never cleared when it is
        // unticked.
        ckPeriodo = new javax.swing.JCheckBox();
        ckFicha = new javax.swing.JCheckBox();
        txtFicha1 = new EddyNumericField();
        txtFicha2 = new EddyNumericField();
        jLabel1 = new javax.swing.JLabel();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new javax.swing.JLabel();
        txtData2 = new EddyFormattedTextField();
        rdTodos = new javax.swing.JRadioButton();
        rdReceita = new javax.swing.JRadioButton();
        rdAnulada = new javax.swing.JRadioButton();
        jSeparator4 = new javax.swing.JSeparator();
        ckFornecedor = new javax.swing.JCheckBox();
        txtCodFornecedor = new EddyNumericField();
        txtFornecedor = new javax.swing.JTextField();
        ckRecurso = new javax.swing.JCheckBox();
        txtRecurso1 = new EddyNumericField();
        txtRecurso2 = new EddyNumericField();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel4 = new javax.swing.JLabel();
        jSeparator5 = new javax.swing.JSeparator();
        rdValor = new javax.swing.JRadioButton();
        rdFicha = new javax.swing.JRadioButton();
        rdData = new javax.swing.JRadioButton();
        ckCodAplicacao = new javax.swing.JCheckBox();
        txtFonteRec = new EddyNumericField();
        jLabel5 = new javax.swing.JLabel();
        txtCodAplicacao = new EddyNumericField();
        jRadioButton1 = new javax.swing.JRadioButton();
        rdDespesa = new javax.swing.JRadioButton();

        // DISPOSE_ON_CLOSE makes the window's close box do the same as fechar, so no report is
        // produced.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        // This is placeholder text. The four-argument constructor replaces it with its titulo
        // argument right after initComponents returns.
        labTitulo.setText("IMPRIMIR");

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel2.setText("Selecione as opções para a impressão");

        // The icon must be on the classpath at /img/imprimir_48.png. If getResource returns null,
        // the ImageIcon constructor throws while the dialog is being built.
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
           jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
           .add(jPanel1Layout.createSequentialGroup()
              .addContainerGap()
              .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                 .add(labTitulo)
                 .add(jLabel2))
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 138, Short.MAX_VALUE)
              .add(jLabel6)
              .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
           jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
           .add(jPanel1Layout.createSequentialGroup()
              .addContainerGap()
              .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                 .add(jPanel1Layout.createSequentialGroup()
                    .add(labTitulo)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jLabel2))
                 .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addContainerGap())
        );
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        // The button strip gets a preferred height of 50 and uses BorderLayout, so jPanel4 fills
        // it.
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setBackground(new java.awt.Color(250, 250, 250));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // The three button listeners only forward to their handlers, which in turn call fechar or
        // ok, just as the F-key overrides do.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setBackground(new java.awt.Color(250, 250, 250));
        btnImprimir.setFont(new java.awt.Font("Dialog", 0, 11));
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
        btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // A stretchable leading gap of at least 110 pushes Imprimir, Visualizar and Cancelar to
        // the right edge. The separator is laid out in parallel with them so it spans the full
        // width, and it sits above the buttons vertically.
        jPanel4Layout.setHorizontalGroup(
           jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
           .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
              .addContainerGap(110, Short.MAX_VALUE)
              .add(btnImprimir)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(btnVisualizar)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(btnCancelar)
              .addContainerGap())
           .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
           jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
           .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
              .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .add(3, 3, 3)
              .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                 .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                 .add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                 .add(btnImprimir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addContainerGap())
        );
        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        // The body is white, and each checkbox and radio below sets the same white background so
        // it blends into the panel.
        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        ckPeriodo.setBackground(new java.awt.Color(255, 255, 255));
        ckPeriodo.setFont(new java.awt.Font("Dialog", 0, 11));
        ckPeriodo.setText("Período:");
        ckPeriodo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ckFicha.setBackground(new java.awt.Color(255, 255, 255));
        ckFicha.setText("Ficha:");
        ckFicha.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        txtFicha1.setForeground(new java.awt.Color(0, 0, 255));
        // The ficha bounds are set to integer-only, as are the recurso, supplier code and
        // resource-code fields. ok still compares the two ficha bounds with getDoubleValue before
        // using their text in SQL.
        txtFicha1.setDecimalFormat("");
        txtFicha1.setFont(new java.awt.Font("Dialog", 1, 11));
        txtFicha1.setIntegerOnly(true);
        txtFicha1.setName("");
        txtFicha2.setForeground(new java.awt.Color(0, 0, 255));
        txtFicha2.setDecimalFormat("");
        txtFicha2.setFont(new java.awt.Font("Dialog", 1, 11));
        txtFicha2.setIntegerOnly(true);
        txtFicha2.setName("");
        jLabel1.setText("à");
        txtData1.setForeground(new java.awt.Color(0, 0, 255));
        txtData1.setFont(new java.awt.Font("Dialog", 1, 11));
        // Both dates use the ##/##/#### mask. ok passes the masked text through Util.brToJavaDate
        // for the SQL and copies it unchanged into the subtitle.
        txtData1.setMask("##/##/####");
        txtData1.setName("");
        // Typing in the start date ticks ckPeriodo. The end date has no listener, so editing only
        // txtData2 does not switch the period filter on.
        txtData1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtData1KeyReleased(evt);
            }
        });
        jLabel3.setText("à");
        txtData2.setForeground(new java.awt.Color(0, 0, 255));
        txtData2.setFont(new java.awt.Font("Dialog", 1, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName("");
        rdTodos.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup.add(rdTodos);
        rdTodos.setFont(new java.awt.Font("Dialog", 0, 11));
        // rdTodos starts selected, so by default ok adds no ANULACAO condition and lists both
        // payments and annulments.
        rdTodos.setSelected(true);
        rdTodos.setText("Pagamentos e anulações");
        rdTodos.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdReceita.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup.add(rdReceita);
        rdReceita.setFont(new java.awt.Font("Dialog", 0, 11));
        rdReceita.setText("Somente pagamentos");
        rdReceita.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdAnulada.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup.add(rdAnulada);
        rdAnulada.setFont(new java.awt.Font("Dialog", 0, 11));
        rdAnulada.setText("Somente pagamentos anulados");
        rdAnulada.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ckFornecedor.setBackground(new java.awt.Color(255, 255, 255));
        ckFornecedor.setFont(new java.awt.Font("Dialog", 0, 11));
        ckFornecedor.setText("Fornecedor:");
        ckFornecedor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        txtCodFornecedor.setDecimalFormat("");
        txtCodFornecedor.setFont(new java.awt.Font("Dialog", 1, 11));
        txtCodFornecedor.setIntegerOnly(true);
        txtCodFornecedor.setName("ID_FORNECEDOR");
        // When the code field loses focus, both supplier fields are cleared if the last lookup
        // failed. The keyReleased listener below runs a lookup on each key release, so the flag
        // normally reflects the current text when focus leaves.
        txtCodFornecedor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCodFornecedorFocusLost(evt);
            }
        });
        txtCodFornecedor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtCodFornecedorKeyReleased(evt);
            }
        });
        txtFornecedor.setFont(new java.awt.Font("Dialog", 1, 11));
        // When the name field loses focus, a search by name runs. Its result fills or clears both
        // the code and the name fields.
        txtFornecedor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtFornecedorFocusLost(evt);
            }
        });
        ckRecurso.setBackground(new java.awt.Color(255, 255, 255));
        ckRecurso.setFont(new java.awt.Font("Dialog", 0, 11));
        ckRecurso.setText("Recurso:");
        ckRecurso.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        txtRecurso1.setForeground(new java.awt.Color(0, 0, 255));
        txtRecurso1.setDecimalFormat("");
        txtRecurso1.setFont(new java.awt.Font("Dialog", 1, 11));
        txtRecurso1.setIntegerOnly(true);
        txtRecurso1.setName("");
        txtRecurso2.setForeground(new java.awt.Color(0, 0, 255));
        txtRecurso2.setDecimalFormat("");
        txtRecurso2.setFont(new java.awt.Font("Dialog", 1, 11));
        txtRecurso2.setIntegerOnly(true);
        txtRecurso2.setName("");
        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
        jLabel4.setText("à");
        rdValor.setBackground(new java.awt.Color(255, 255, 255));
        GroupOrdem.add(rdValor);
        rdValor.setFont(new java.awt.Font("Dialog", 0, 11));
        rdValor.setText("Odem de Valor");
        rdValor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdFicha.setBackground(new java.awt.Color(255, 255, 255));
        GroupOrdem.add(rdFicha);
        rdFicha.setFont(new java.awt.Font("Dialog", 0, 11));
        rdFicha.setText("Ordem de ficha");
        rdFicha.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdData.setBackground(new java.awt.Color(255, 255, 255));
        GroupOrdem.add(rdData);
        rdData.setFont(new java.awt.Font("Dialog", 0, 11));
        // rdData starts selected. The sort logic in ok also handles the case where no sort radio
        // is selected.
        rdData.setSelected(true);
        rdData.setText("Ordem de data");
        rdData.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ckCodAplicacao.setBackground(new java.awt.Color(255, 255, 255));
        ckCodAplicacao.setFont(new java.awt.Font("Dialog", 0, 11));
        ckCodAplicacao.setText("Fonte de recurso:");
        ckCodAplicacao.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Ticking or unticking Fonte de recurso switches the two resource-code fields between
        // editable and read-only. Both are created read-only below, to match the unticked box.
        ckCodAplicacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckCodAplicacaoActionPerformed(evt);
            }
        });
        // This field stays read-only until ckCodAplicacao is ticked. ok rejects text longer than
        // two characters here.
        txtFonteRec.setEditable(false);
        txtFonteRec.setForeground(new java.awt.Color(0, 0, 255));
        txtFonteRec.setDecimalFormat("");
        txtFonteRec.setFont(new java.awt.Font("Dialog", 1, 11));
        txtFonteRec.setIntegerOnly(true);
        txtFonteRec.setName("");
        // This listener calls an empty handler, so pressing Enter in the field does nothing.
        txtFonteRec.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtFonteRecActionPerformed(evt);
            }
        });
        jLabel5.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel5.setText("Código Aplicação:");
        // This field stays read-only until ckCodAplicacao is ticked. ok rejects text longer than
        // one character here.
        txtCodAplicacao.setEditable(false);
        txtCodAplicacao.setForeground(new java.awt.Color(0, 0, 255));
        txtCodAplicacao.setDecimalFormat("");
        txtCodAplicacao.setFont(new java.awt.Font("Dialog", 1, 11));
        txtCodAplicacao.setIntegerOnly(true);
        txtCodAplicacao.setName("");
        jRadioButton1.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setFont(new java.awt.Font("Dialog", 0, 11));
        // jRadioButton1 starts selected. ok tests only rdDespesa, so by default the resource comes
        // from the payment's own P.ID_RECURSO.
        jRadioButton1.setSelected(true);
        jRadioButton1.setText("Recursos dos Pagamentos");
        rdDespesa.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup1.add(rdDespesa);
        rdDespesa.setFont(new java.awt.Font("Dialog", 0, 11));
        rdDespesa.setText("Recursos da Despesa");
        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // In the horizontal layout, the period, ficha and recurso rows share columns, so their
        // first bounds line up, followed by the 'à' labels and the second bounds. The supplier
        // code and name sit 17 pixels in from the checkbox column. The resource-code row and the
        // sort radios are separate sequential groups below.
        pnlCorpoLayout.setHorizontalGroup(
           pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
           .add(jSeparator4)
           .add(jSeparator1)
           .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator5)
           .add(pnlCorpoLayout.createSequentialGroup()
              .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                 .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                       .add(pnlCorpoLayout.createSequentialGroup()
                          .add(17, 17, 17)
                          .add(txtCodFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                          .add(txtFornecedor))
                       .add(pnlCorpoLayout.createSequentialGroup()
                          .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                             .add(rdTodos)
                             .add(rdReceita)
                             .add(rdAnulada)
                             .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                   .add(ckPeriodo)
                                   .add(ckFicha)
                                   .add(ckRecurso))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                   .add(txtRecurso1, 0, 1, Short.MAX_VALUE)
                                   .add(txtFicha1, 0, 1, Short.MAX_VALUE)
                                   .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                   .add(org.jdesktop.layout.GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                      .add(jLabel3)
                                      .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                      .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                   .add(org.jdesktop.layout.GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                      .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                         .add(jLabel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                         .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                      .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                      .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                         .add(txtFicha2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                         .add(txtRecurso2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)))))
                             .add(ckFornecedor))
                          .add(0, 0, Short.MAX_VALUE))))
                 .add(pnlCorpoLayout.createSequentialGroup()
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                       .add(pnlCorpoLayout.createSequentialGroup()
                          .add(12, 12, 12)
                          .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                             .add(rdData)
                             .add(rdFicha)
                             .add(rdValor)))
                       .add(pnlCorpoLayout.createSequentialGroup()
                          .addContainerGap()
                          .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                             .add(jRadioButton1)
                             .add(pnlCorpoLayout.createSequentialGroup()
                                .add(ckCodAplicacao)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtFonteRec, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 99, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabel5)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtCodAplicacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 99, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                             .add(rdDespesa))))
                    .add(0, 1, Short.MAX_VALUE)))
              .addContainerGap())
        );
        // The vertical order from top to bottom is: payment/annulment radios, period, ficha,
        // recurso and fornecedor checkboxes, supplier fields, resource-code row, resource-source
        // radios, then the sort radios. txtData2 and its label sit in a baseline group beside the
        // left column, so they align with the period row.
        pnlCorpoLayout.setVerticalGroup(
           pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
           .add(pnlCorpoLayout.createSequentialGroup()
              .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .add(12, 12, 12)
              .add(rdTodos)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(rdReceita)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(rdAnulada)
              .add(8, 8, 8)
              .add(jSeparator4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                 .add(pnlCorpoLayout.createSequentialGroup()
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                       .add(ckPeriodo)
                       .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                       .add(ckFicha)
                       .add(txtFicha1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                       .add(jLabel1)
                       .add(txtFicha2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                       .add(ckRecurso)
                       .add(txtRecurso1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                       .add(jLabel4)
                       .add(txtRecurso2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(ckFornecedor))
                 .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                 .add(txtCodFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                 .add(txtFornecedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
              .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                 .add(ckCodAplicacao)
                 .add(txtFonteRec, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                 .add(txtCodAplicacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                 .add(jLabel5))
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
              .add(jRadioButton1)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
              .add(rdDespesa)
              .add(20, 20, 20)
              .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(rdData)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(rdFicha)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
              .add(rdValor)
              .addContainerGap())
        );
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes declared above; nothing in this class
        // sets an explicit size.
        pack();
    }

    /**
     * Runs a name search every time the field loses focus, even if the text has not changed.
     * buscarFornecedor(String) then overwrites the code field as well as this one.
     */
    private void txtFornecedorFocusLost(java.awt.event.FocusEvent evt) {
        buscarFornecedor(txtFornecedor.getText());
    }

    /**
     * Looks up the supplier on each key release while the code text is an integer, so
     * fornecedor_encontrado follows what is typed. Non-integer text blanks the name but leaves the
     * flag as the last lookup set it.
     */
    private void txtCodFornecedorKeyReleased(java.awt.event.KeyEvent evt) {
        if (Util.isInteger(txtCodFornecedor.getText())) {
            // For example, typing 1, 2 and 3 runs three lookups, for ids 1, 12 and 123, and only
            // the result for 123 remains in the name field.
            txtFornecedor.setText(buscarFornecedor(Integer.parseInt(txtCodFornecedor.getText())));
        } else {
            txtFornecedor.setText("");
        }
    }

    /**
     * A code whose last lookup found nothing is removed from both fields. This way ok does not
     * combine an unmatched code with a stale name.
     */
    private void txtCodFornecedorFocusLost(java.awt.event.FocusEvent evt) {
        if (!fornecedor_encontrado) {
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }
    }

    /**
     * Only ticks the period filter and never unticks it. The user has to clear ckPeriodo by hand
     * to drop the date condition.
     */
    private void txtData1KeyReleased(java.awt.event.KeyEvent evt) {
        if (!ckPeriodo.isSelected()) {
            ckPeriodo.setSelected(true);
        }
    }

    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {
       ok(true);
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {
        ok(false);
    }

    /**
     * The fields stay editable only while the box is ticked. Unticking keeps their text, but ok
     * reads them only when the box is ticked.
     */
    private void ckCodAplicacaoActionPerformed(java.awt.event.ActionEvent evt) {
        if (ckCodAplicacao.isSelected()) {
            txtFonteRec.setEditable(true);
            txtCodAplicacao.setEditable(true);
        } else {
            txtFonteRec.setEditable(false);
            txtCodAplicacao.setEditable(false);
        }
    }

    private void txtFonteRecActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private javax.swing.ButtonGroup GroupOrdem;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JCheckBox ckCodAplicacao;
    private javax.swing.JCheckBox ckFicha;
    private javax.swing.JCheckBox ckFornecedor;
    private javax.swing.JCheckBox ckPeriodo;
    private javax.swing.JCheckBox ckRecurso;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdAnulada;
    private javax.swing.JRadioButton rdData;
    private javax.swing.JRadioButton rdDespesa;
    private javax.swing.JRadioButton rdFicha;
    private javax.swing.JRadioButton rdReceita;
    private javax.swing.JRadioButton rdTodos;
    private javax.swing.JRadioButton rdValor;
    private EddyNumericField txtCodAplicacao;
    private EddyNumericField txtCodFornecedor;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    private EddyNumericField txtFicha1;
    private EddyNumericField txtFicha2;
    private EddyNumericField txtFonteRec;
    private javax.swing.JTextField txtFornecedor;
    private EddyNumericField txtRecurso1;
    private EddyNumericField txtRecurso2;

    /**
     * ok compares this against three literal strings: "'EMR', 'SER'", "'EMO', 'SEO'" and "'EME',
     * 'SEE'". It must be non-null because ok calls pagto.equals first. Any other value leaves
     * sql_select, the joins and where empty.
     */
    private String pagto;
    /**
     * Read only when rdAnulada is selected, to pick the annulled-payments title from three literal
     * pairs. It must be non-null in that case because ok calls anula.equals.
     */
    private String anula;
    /**
     * Starts as the constructor's title. ok overwrites it for recognised pagto and anula values,
     * and the report receives it with POR RECURSO appended.
     */
    private String titulo;
    /**
     * Supplies the transaction used for the row count. It is also passed to both supplier lookups
     * and to the report.
     */
    private Acesso acesso;

    /**
     * Only the two buscarFornecedor methods write this flag, and only txtCodFornecedorFocusLost
     * reads it. It starts false, so leaving the code field before any lookup clears both supplier
     * fields.
     */
    private boolean fornecedor_encontrado = false;

    /**
     * Creates no components. The four-argument constructor calls initComponents after this, and
     * every handler and ok depend on the widgets it creates.
     */
    public DlgImprimirPagtoRecurso(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * The owner is null and the dialog is not modal, so showing it does not block the caller.
     * initComponents has to run before labTitulo.setText, because labTitulo is created there.
     */
    public DlgImprimirPagtoRecurso(Acesso acesso, String titulo, String pagto, String anula) {
        this(null, false);
        initComponents();
        this.acesso = acesso;
        this.pagto = pagto;
        this.anula = anula;
        this.titulo = titulo;
        // The header shows the caller's title. Later changes to the titulo field inside ok do not
        // update this label.
        labTitulo.setText(titulo);
    }

    /**
     * ok also calls this after every report attempt, including one that failed inside
     * emitirRelatorio.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Builds the report SQL in five pieces: sql_select holds the columns, sql the FROM and joins,
     * where the type, órgão and exercício filters, cmd the optional conditions (each starting with
     * AND), and ord the ORDER BY. The count query reuses sql + where + cmd. An inverted ficha
     * range or over-long resource codes make it return early with the dialog still open. Otherwise
     * it passes visualizar to the report unchanged and disposes the dialog.
     */
    private void ok(Boolean visualizar) {
        String where = "";
        // Each recognised pagto extends its two payment types with two annulment types and
        // restricts rows to Global.Orgao.id. EMR takes every exercício before Global.exercicio,
        // while EMO and EME take only Global.exercicio itself. Each clause ends with a newline, so
        // the AND lines in cmd start on a line of their own.
        if (pagto.equals("'EMR', 'SER'")) {
            where = "WHERE E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO < " + Global.exercicio + '\n';
        } else if (pagto.equals("'EMO', 'SEO'")) {
            where = "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio + '\n';
        } else if (pagto.equals("'EME', 'SEE'")) {
            where = "WHERE E.TIPO_DESPESA IN ('EME', 'EEA', 'SEE', 'SEA') AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio + '\n';
        }

        // subtitulo collects a short text for each active filter and goes to the report beside the
        // title.
        String cmd = "", ord = "", subtitulo = "";

        String sql_select = "", sql = "";

        // EMO and EMR share the same joins through CONTABIL_FICHA_DESPESA. The only difference is
        // how ID_EMPENHO is displayed.
        if (pagto.equals("'EMO', 'SEO'") || pagto.equals("'EMR', 'SER'")) {
            
            if (pagto.equals("'EMO', 'SEO'")) {
                // DOCUMENTO comes from a FIRST 1 subquery that picks a non-annulled
                // CONTABIL_LIQUIDACAO row of the same ID_REGEMPENHO. OI.ID_ORDEM comes from the
                // LEFT JOIN, so a payment without an ordem item still appears, with that column
                // empty.
                sql_select = "SELECT P.DATA, E.ID_EMPENHO, FO.NOME AS FORNECEDOR, C.NOME||' '||C.NUMERO AS CONTA, P.VALOR, (select first 1 L.DOCUMENTO from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = P.ID_REGEMPENHO and L.ANULACAO = 'N') as DOCUMENTO, R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, OI.ID_ORDEM ";
            } else {
                // Appends the exercício to the empenho number, so empenho 15 of exercício 3 shows
                // as 15-3. where admits every exercício before the current one, so the suffix
                // shows which one each row comes from.
                sql_select = "SELECT P.DATA, E.ID_EMPENHO||'-'||E.ID_EXERCICIO AS ID_EMPENHO, FO.NOME AS FORNECEDOR, C.NOME||' '||C.NUMERO AS CONTA, P.VALOR, (select first 1 L.DOCUMENTO from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = P.ID_REGEMPENHO and L.ANULACAO = 'N') as DOCUMENTO, R.ID_RECURSO || ' - ' || R.NOME AS RECURSO, OI.ID_ORDEM ";
            }

            String where_recurso;
            // "Recursos da Despesa" takes the resource from the ficha's ID_APLICACAO. Otherwise it
            // is the resource recorded on the payment itself. The ORDER BY below always sorts on
            // the joined R.ID_RECURSO either way.
            if (rdDespesa.isSelected()) {
                where_recurso = "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_APLICACAO";
            } else {
                where_recurso = "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = P.ID_RECURSO";
            }

            // All joins except CONTABIL_ORDEM_ITEM are INNER. A payment with no matching
            // FORNECEDOR, ficha, CONTABIL_DESPESA, CONTABIL_RECURSO or CONTABIL_CONTA row is
            // therefore left out of both the count and the report. No column of D
            // (CONTABIL_DESPESA) is selected, so that join only filters rows. The leading newlines
            // keep each clause apart when the pieces are concatenated.
            sql = new StringBuilder()
                .append("\nFROM CONTABIL_PAGAMENTO P")
                .append("\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO")
                .append("\nINNER JOIN FORNECEDOR FO ON FO.ID_FORNECEDOR = E.ID_FORNECEDOR AND FO.ID_ORGAO = P.ID_ORGAO")
                .append("\nINNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = E.ID_FICHA AND F.ID_ORGAO = E.ID_ORGAO AND F.ID_EXERCICIO = E.ID_EXERCICIO")
                .append("\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA")
                .append(where_recurso)
                .append('\n')
                .append("INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO")
                .append('\n')
                .append("\n LEFT JOIN CONTABIL_ORDEM_ITEM OI ON OI.ID_REGEMPENHO = E.ID_REGEMPENHO\n")
                .toString();
            
        } else if (pagto.equals("'EME', 'SEE'")) {

            // EME payments go through CONTABIL_FICHA_EXTRA, matched on E.ID_EXTRA and TIPO_FICHA.
            // Here rdDespesa takes the resource from F.ID_RECURSO rather than F.ID_APLICACAO.
            String where_recurso;
            if (rdDespesa.isSelected()) {
                where_recurso = "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = F.ID_RECURSO";
            } else {
                where_recurso = "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = P.ID_RECURSO";
            }

            // This select has no ID_ORDEM column and takes DOCUMENTO straight from E, but the
            // ORDEM_ITEM LEFT JOIN below still appears in sql. There is no trailing space; the
            // newline at the start of sql separates the column list from FROM.
            sql_select = "SELECT P.DATA, E.ID_EMPENHO, FO.NOME AS FORNECEDOR, C.NOME||' '||C.NUMERO AS CONTA, P.VALOR, E.DOCUMENTO, R.ID_RECURSO || ' - ' || R.NOME AS RECURSO";

            // Here the supplier join matches FO.ID_ORGAO with E.ID_ORGAO, whereas the branch above
            // matches it with P.ID_ORGAO.
            sql = new StringBuilder()
                .append("\nFROM CONTABIL_PAGAMENTO P")
                .append("\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO")
                .append("\nINNER JOIN FORNECEDOR FO ON FO.ID_FORNECEDOR = E.ID_FORNECEDOR AND FO.ID_ORGAO = E.ID_ORGAO")
                .append("\nINNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = E.ID_EXTRA AND F.ID_ORGAO = E.ID_ORGAO AND F.ID_EXERCICIO = E.ID_EXERCICIO AND E.TIPO_FICHA = F.TIPO_FICHA")
                .append(where_recurso)
                .append('\n')
                .append("INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO")
                .append('\n')
                .append("\n LEFT JOIN CONTABIL_ORDEM_ITEM OI ON OI.ID_REGEMPENHO = E.ID_REGEMPENHO\n")
                .toString();
        }

        // Monta o título do relatório
        if (buttonGroup.isSelected(rdTodos.getModel())) {
            // With rdTodos or rdReceita selected, the title depends on pagto. Under rdReceita, the
            // EME and EMR titles are the same as under rdTodos; only the EMO title drops GERAL.
            if (pagto.equals("'EMO', 'SEO'")) {
                titulo = "LISTAGEM GERAL DE PAGAMENTOS ORÇAMENTARIOS ";
            } else if (pagto.equals("'EME', 'SEE'")) {
                titulo = "LISTAGEM GERAL DE PAGAMENTOS EXTRA-ORÇAMENTARIOS ";
            } else if (pagto.equals("'EMR', 'SER'")) {
                titulo = "LISTAGEM GERAL DE PAGAMENTOS DE RESTOS A PAGAR ";
            }
        } else if (buttonGroup.isSelected(rdReceita.getModel())) {
            if (pagto.equals("'EMO', 'SEO'")) {
                titulo = "LISTAGEM DE PAGAMENTOS ORÇAMENTARIOS ";
            } else if (pagto.equals("'EME', 'SEE'")) {
                titulo = "LISTAGEM GERAL DE PAGAMENTOS EXTRA-ORÇAMENTARIOS ";
            } else if (pagto.equals("'EMR', 'SER'")) {
                titulo = "LISTAGEM GERAL DE PAGAMENTOS DE RESTOS A PAGAR ";
            }
        }

        // Opções para pagamento/anulação
        if (rdAnulada.isSelected()) {
            // With rdAnulada selected, the title block above did not run, so the title comes from
            // anula alone. If anula matches none of the three pairs, titulo keeps the value it had
            // when ok started.
            cmd = "AND P.ANULACAO = 'S'\n";
            if (anula.equals("'EOA', 'SOA'")) {
                titulo = "LISTAGEM DE PAGAMENTOS ORÇAMENTARIOS ANULADOS ";
            } else if (anula.equals("'EEA', 'SEA'")) {
                titulo = "LISTAGEM DE PAGAMENTOS EXTRA-ORÇAMENTARIOS ANULADOS ";
            } else if (anula.equals("'ERA', 'SRA'")) {
                titulo = "LISTAGEM DE PAGAMENTOS DE RESTOS A PAGAR ANULADOS ";
            }
        } else if (rdReceita.isSelected()) {
            // rdReceita keeps only rows with ANULACAO 'N'. rdTodos falls through both branches and
            // adds no condition, so both kinds appear.
            cmd = "AND P.ANULACAO = 'N'\n";
        }

        // Período
        if (ckPeriodo.isSelected()) {
            // The BETWEEN bounds are inclusive and are built from the masked text exactly as
            // typed. This block assigns subtitulo instead of appending, because it is the first
            // block that writes it.
            cmd += "\nAND P.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText())) + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
            subtitulo = "PERIODO " + txtData1.getText() + " A " + txtData2.getText();
        }

        // Ficha
        if (ckFicha.isSelected()) {
            try {
                // The comparison is numeric. An inverted range, such as 9 to 3, returns from ok
                // without a message; nothing runs and the dialog stays open.
                if (txtFicha1.getDoubleValue() > txtFicha2.getDoubleValue()) {
                    return;
                }
                // For EMO and EMR, the ficha bounds filter E.ID_FICHA; for any other pagto value
                // they filter E.ID_EXTRA.
                if (pagto.equals("'EMO', 'SEO'") || pagto.equals("'EMR', 'SER'")) {
                    cmd += "AND E.ID_FICHA BETWEEN " + Util.parseSqlInt(txtFicha1.getText()) + " AND " + Util.parseSqlInt(txtFicha2.getText()) + '\n';
                } else {
                    cmd += "AND E.ID_EXTRA BETWEEN " + Util.parseSqlInt(txtFicha1.getText()) + " AND " + Util.parseSqlInt(txtFicha2.getText()) + '\n';
                }
                subtitulo += "FICHA " + txtFicha1.getText() + " À " + txtFicha2.getText();
            } catch (ParseException ex) {
                // If a ParseException is thrown inside this block, the ficha condition and
                // subtitle are skipped and ok continues without that filter.
                ex.printStackTrace();
            }
        }

        // Fornecedor
        if (ckFornecedor.isSelected()) {
            // The condition uses the code field text only and has no trailing newline; the next
            // fragment starts with one. The subtitle shows the code and the name side by side.
            cmd += "\nAND FO.ID_FORNECEDOR = " + Util.parseSqlInt(txtCodFornecedor.getText());
            subtitulo += " FORNECEDOR: " + txtCodFornecedor.getText() + " " + txtFornecedor.getText();
        }

        // Recurso
        if (ckRecurso.isSelected()) {

            // The cast makes the bounds compare as numbers. As text, '10' would not fall between
            // '2' and '15'; as a number it does. The R here is whichever resource join the source
            // radio selected.
            cmd += "\nAND CAST(R.ID_RECURSO AS INTEGER) BETWEEN " + Util.parseSqlInt(txtRecurso1.getText()) + " AND " + Util.parseSqlInt(txtRecurso2.getText()) + '\n';
            subtitulo += " RECURSO " + txtRecurso1.getText() + " AO " + txtRecurso2.getText();
        }

        //Fonte de Recurso e Grupo de Aplicação-----------------------------------------------------------------------
        if (ckCodAplicacao.isSelected()) {

            // The length checks run before the empty checks. The fonte allows up to two characters
            // and the aplicação one; if either is too long, an alert is shown and ok returns with
            // the dialog open.
            if (txtFonteRec.getText().length() > 2) {
                Util.mensagemAlerta("Fonte de recurso inválido");
                return;
            }
            if (txtCodAplicacao.getText().length() > 1) {
                Util.mensagemAlerta("Código de aplicação inválido");
                return;
            }

            if (!txtFonteRec.getText().trim().isEmpty()) {
                // Matches the fonte as a prefix of the resource code, using the fonte's own
                // length. For example, fonte 1 compares character 1 only, and fonte 12 compares
                // characters 1 and 2.
                cmd += "\nAND SUBSTRING (R.ID_RECURSO FROM 1 FOR " + txtFonteRec.getText().length() + ") = " + Util.quotarStr(txtFonteRec.getText()) + " ";
            }
            if (!txtCodAplicacao.getText().trim().isEmpty()) {
                // Matches the aplicação against the third character of the resource code, whether
                // or not a fonte was given. For example, fonte 12 with aplicação 5 keeps codes
                // that begin with 125.
                cmd += "\nAND SUBSTRING (R.ID_RECURSO FROM 3 FOR 1) = " + Util.quotarStr(txtCodAplicacao.getText()) + " ";
            }
            // The subtitle shows the typed parts followed by '*'; fonte 12 with aplicação 5 gives
            // 'Recurso: 125*'. With both fields empty, no condition is added, but ' Recurso: *' is
            // still appended.
            subtitulo += " Recurso: " + txtFonteRec.getText() + txtCodAplicacao.getText() + "*";

        }

        // Ordem
        if (!pagto.equals("'EMO', 'SEO'") && !pagto.equals("'EMR', 'SER'")) {
            // Extra payments sort by E.ID_EXTRA for the ficha option, and the other kinds use
            // E.ID_FICHA. Every order starts with R.ID_RECURSO, so rows come grouped by the
            // displayed resource.
            if (GroupOrdem.isSelected(rdData.getModel())) {
                ord = "ORDER BY R.ID_RECURSO, P.DATA\n";
            } else if (GroupOrdem.isSelected(rdFicha.getModel())) {
                ord = "ORDER BY R.ID_RECURSO, E.ID_EXTRA\n";
            } else if (GroupOrdem.isSelected(rdValor.getModel())) {
                ord = "ORDER BY R.ID_RECURSO, P.VALOR\n";
            } else {
                // When no sort radio is selected, rows are ordered by resource only.
                ord = "ORDER BY R.ID_RECURSO\n";
            }

        } else {
            // When none of the three sort radios is selected, this branch leaves ord empty, so the
            // report query has no ORDER BY.
            if (GroupOrdem.isSelected(rdData.getModel())) {
                ord = "ORDER BY R.ID_RECURSO, P.DATA\n";
            } else if (GroupOrdem.isSelected(rdFicha.getModel())) {
                ord = "ORDER BY R.ID_RECURSO, E.ID_FICHA\n";
            } else if (GroupOrdem.isSelected(rdValor.getModel())) {
                ord = "ORDER BY R.ID_RECURSO, P.VALOR\n";
            }

        }

        // Writes the assembled report query to standard output. The same string is printed again
        // after the count.
        System.out.println(sql_select + sql + where + cmd + ord);
        // Conta os registros; em caso de falha a quantidade fica zero
        String sql_ = "select count(*)" + sql + where + cmd;

        int qtde = 0;
        // The count gets a new transaction of its own, which the finally block closes whether or
        // not the query succeeded.
        EddyConnection trans = acesso.novaTransacao();

        try {
            // count(*) runs over the same FROM, joins, WHERE and filters as the report, without
            // the ORDER BY. Any exception here, including one from an empty FROM when pagto is
            // unrecognised, leaves qtde at 0 and the report still runs.
            ResultSet qry = trans.createEddyStatement().executeQuery(sql_);
            // An aggregate without GROUP BY always returns exactly one row, so the result of
            // next() is not checked.
            qry.next();
            qtde = qry.getInt(1);
        } catch (Exception e) {
            qtde = 0;
        } finally {
            try {
                // A failure while closing is only printed; the report still runs.
                trans.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        
        System.out.println(sql_select + sql + where + cmd + ord);
        //Imprime o Relatório
        RptLanctoPagtoRecurso rpt = new RptLanctoPagtoRecurso(acesso, visualizar, sql_select + sql + where + cmd + ord, titulo + "POR RECURSO", subtitulo, qtde);
        
        // The report receives the full query, the title with POR RECURSO appended, the subtitle
        // and the count. Any exception while emitting is reported through Util.erro, and the
        // dialog then closes.
        try {
            rpt.emitirRelatorio();
        } catch (Exception ex) {
            Util.erro("Falha ao gerar relatório.", ex);
        }

        // Reached after the report attempt, whether or not it succeeded; the early returns above
        // are the paths that leave the dialog open instead.
        fechar();
    }

    /**
     * Looks up the name for a numeric code within Global.Orgao.id. A null result is turned into an
     * empty string, so the caller can put the return value straight into the name field; the flag
     * records which case happened.
     */
    private String buscarFornecedor(int id_fornecedor) {
        String saida = Funcao.buscarNomeFornecedor(acesso, Global.Orgao.id, id_fornecedor);

        if (saida != null) {
            fornecedor_encontrado = true;
            return saida;
        } else {
            fornecedor_encontrado = false;
            return "";
        }
    }

    /**
     * Busca fornecedor pelo nome
     */
    private void buscarFornecedor(String nome) {
        // Passes the typed name and the caption Fornecedores similares to Funcao.buscarFornecedor.
        // A non-null result is read as a pair of code and name.
        String[] fornecedor = Funcao.buscarFornecedor(acesso, Global.Orgao.id, nome, "Fornecedores similares");

        if (fornecedor != null) {
            fornecedor_encontrado = true;
            // Both fields are overwritten, so any code typed earlier is replaced by the code from
            // the search result.
            txtCodFornecedor.setText(fornecedor[0]);
            txtFornecedor.setText(fornecedor[1]);
        } else { //nenhum fornecedor encontrado, logo o fornecedor é inválido
            fornecedor_encontrado = false;
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }

    }

}
