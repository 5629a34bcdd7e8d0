/*
 * A modal Swing dialog collects a report period, either a date range or a calendar quarter, plus
 * an optional newspaper publication value. It then builds and shows one of several education
 * reports, chosen by the type code given to the constructor. The (Acesso, String) constructor
 * creates the widgets, fills the quarter combo and hides the publication controls unless the code
 * is E2, E5, E51 or E6. The Imprimir and Visualizar buttons and the F6/F7 keys all lead into ok,
 * which validates the input, turns the selection into a month range and dispatches on the code.
 * Cancelar and F5 just dispose the dialog.
 */
package relatorio.educacao.syriria;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.sql.Valor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class DlgEducacao extends HotkeyDialog {

    /**
     * Holds rdMes and rdTrimestre, so selecting one clears the other; ok decides between date
     * range and quarter by reading rdMes and rdTrimestre.
     */
    private ButtonGroup GroupOpcao;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    /**
     * Holds publicaSim and publicaNao, so at most one publication answer is selected and ok can
     * rely on publicaSim alone.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Filled by preencherTrimestre with four quarter entries; ok reads only the selected index,
     * not the item itself.
     */
    private JComboBox comboTrimestre;
    private JLabel jLabel1;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labJornal;
    private JLabel labPubl;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JRadioButton publicaNao;
    private JRadioButton publicaSim;
    private JRadioButton rdMes;
    private JRadioButton rdTrimestre;
    /**
     * Masked date fields whose raw text, mask included, is passed to every report besides being
     * parsed for its month in period mode.
     */
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    /**
     * Publication value, editable only after Sim is clicked; its text is passed unparsed to the
     * reports that take a publication value.
     */
    private EddyNumericField txtValorPub;

    /**
     * Creates every widget and arranges them in three regions of the content pane: a grey header
     * at the top, the option body in the centre and the button bar at the bottom. The listeners
     * are wired here to the private handlers below.
     */
    private void initComponents() {

        GroupOpcao = new ButtonGroup();
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        labSubTitulo = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        rdMes = new JRadioButton();
        rdTrimestre = new JRadioButton();
        comboTrimestre = new JComboBox<>();
        txtData1 = new EddyFormattedTextField();
        jLabel1 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        txtValorPub = new EddyNumericField();
        labPubl = new JLabel();
        publicaSim = new JRadioButton();
        publicaNao = new JRadioButton();
        labJornal = new JLabel();

        // Closing the window with the frame control disposes it, the same outcome as fechar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("EDUCAÇÃO - SYRIRIA");
        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para a impressão");
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Titles sit left and the icon right, with a stretchable gap between them so the icon
        // stays at the right edge when the dialog widens.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(labTitulo)
                                        .add(labSubTitulo))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 70, Short.MAX_VALUE)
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
                                                .add(labSubTitulo))
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        // The header goes NORTH, the button bar SOUTH and pnlCorpo CENTER, so any spare height
        // goes to the option body.
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new java.awt.Color(250, 250, 250));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setBackground(new java.awt.Color(250, 250, 250));
        btnImprimir.setFont(new java.awt.Font("Dialog", 0, 12));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnVisualizar.setBackground(new java.awt.Color(250, 250, 250));
        btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 12));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                btnVisualizarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Buttons are packed to the right edge in the order Imprimir, Visualizar, Cancelar, with
        // the separator spanning the full width above them.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(btnImprimir)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnVisualizar)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnCancelar)
                                .addContainerGap())
                        .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                        .add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(btnImprimir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setFont(new java.awt.Font("Dialog", 0, 11));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        rdMes.setBackground(new java.awt.Color(255, 255, 255));
        // Period mode is the initial selection, matching the date fields being the first inputs
        // shown.
        GroupOpcao.add(rdMes);
        rdMes.setFont(new java.awt.Font("Dialog", 0, 11));
        rdMes.setSelected(true);
        rdMes.setText("Período");

        rdTrimestre.setBackground(new java.awt.Color(255, 255, 255));
        GroupOpcao.add(rdTrimestre);
        rdTrimestre.setFont(new java.awt.Font("Dialog", 0, 11));
        rdTrimestre.setText("Trimestral");

        // Choosing a quarter switches the mode to Trimestral, so the user need not click the radio
        // button first.
        comboTrimestre.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboTrimestreActionPerformed(evt);
            }
        });

        txtData1.setFont(new java.awt.Font("Dialog", 0, 11));
        // Each # slot takes one digit, giving eight digit positions, which is what the blank check
        // in ok relies on.
        txtData1.setMask("##/##/####");
        txtData1.setName("VENCIMENTO");
        // Typing in either date field switches the mode back to Período, so ok reads the dates
        // rather than the quarter.
        txtData1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtData1KeyPressed(evt);
            }
        });

        jLabel1.setText("a");

        txtData2.setFont(new java.awt.Font("Dialog", 0, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName("VENCIMENTO");
        txtData2.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtData2KeyPressed(evt);
            }
        });

        // Starts disabled because publicaNao starts selected; the two click handlers keep the
        // field's enabled state in step with the Sim/Não answer.
        txtValorPub.setEnabled(false);
        txtValorPub.setFont(new java.awt.Font("Dialog", 1, 11));
        txtValorPub.setName("SALDO_ANTERIOR");

        labPubl.setFont(new java.awt.Font("Dialog", 0, 11));
        labPubl.setText("Valor da Publicação:");

        publicaSim.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup1.add(publicaSim);
        publicaSim.setFont(new java.awt.Font("SansSerif", 0, 11));
        publicaSim.setText("Sim");
        publicaSim.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Clicking Sim enables the value field and clicking Não disables it; the text already
        // typed is kept either way.
        publicaSim.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                publicaSimMouseClicked(evt);
            }
        });

        publicaNao.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup1.add(publicaNao);
        publicaNao.setFont(new java.awt.Font("SansSerif", 0, 11));
        publicaNao.setSelected(true);
        publicaNao.setText("Não");
        publicaNao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        publicaNao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                publicaNaoMouseClicked(evt);
            }
        });

        labJornal.setFont(new java.awt.Font("Dialog", 0, 11));
        labJornal.setText("Publicação em Jornal:");

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // One left-aligned column; the date fields and the quarter combo are indented 21 px so
        // they sit under their radio buttons.
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(labJornal)
                                        .add(publicaNao)
                                        .add(publicaSim)
                                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                                .add(org.jdesktop.layout.GroupLayout.LEADING, txtValorPub, 0, 0, Short.MAX_VALUE)
                                                .add(org.jdesktop.layout.GroupLayout.LEADING, labPubl))
                                        .add(rdTrimestre)
                                        .add(rdMes)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(21, 21, 21)
                                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                        .add(comboTrimestre, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 180, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                                .add(jLabel1)
                                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                                .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))))
                                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical order: separator, Período with its date pair, Trimestral with its combo, a 27
        // px gap, then the publication question, the Sim/Não pair and the value field.
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(rdMes)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                        .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel1))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(rdTrimestre)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(comboTrimestre, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(27, 27, 27)
                                .add(labJornal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(publicaNao)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 21, Short.MAX_VALUE))
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 21, Short.MAX_VALUE)
                                                .add(publicaSim)))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(labPubl, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtValorPub, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(23, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes above; the constructor centers it only after
        // this call, once the size is known.
        pack();
    }

    /**
     * Preview path: visualizar is true, so the report is shown on screen rather than printed.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {

        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {

        fechar();
    }

    /**
     * Print path: the same checks and dispatch as preview, with visualizar false.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {

        ok(false);
    }

    /**
     * Any key pressed in the first date field, even Tab, selects Período.
     */
    private void txtData1KeyPressed(KeyEvent evt) {

        rdMes.setSelected(true);
    }

    private void txtData2KeyPressed(KeyEvent evt) {

        rdMes.setSelected(true);
    }

    /**
     * Fires on any selection change in the combo, so each new choice re-selects Trimestral.
     */
    private void comboTrimestreActionPerformed(ActionEvent evt) {

        rdTrimestre.setSelected(true);
    }

    private void publicaSimMouseClicked(MouseEvent evt) {

        txtValorPub.setEnabled(true);
    }

    private void publicaNaoMouseClicked(MouseEvent evt) {

        txtValorPub.setEnabled(false);
    }

    /**
     * F-key hooks that mirror the button labels: F5 closes, F6 prints and F7 previews, each
     * through the same methods the buttons call.
     */
    protected void eventoF5() {
        fechar();
    }

    protected void eventoF6() {
        ok(false);
    }

    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Passed to every report and used, through getSgbd, when parsing the typed dates into months.
     */
    private Acesso acesso;
    /**
     * Report code that picks the report in ok and the visible controls in atualizaBotoes; the
     * empty default matches no code.
     */
    private String tipo = "";

    /**
     * Only sets the owner and modality; it creates no widgets, so the other constructor must call
     * initComponents after it.
     */
    public DlgEducacao(java.awt.Frame parent,
            boolean modal) {

        super(parent, modal);
    }

    /**
     * Order matters: initComponents must run before centering, because pack fixes the size, and
     * before preencherTrimestre and atualizaBotoes, which use the widgets it creates. tipo must be
     * assigned before atualizaBotoes reads it. The owner frame is null and the dialog is modal.
     */
    public DlgEducacao(Acesso acesso, 
                String tipo) {
        this(null, true);
        initComponents();
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.tipo = tipo;
        preencherTrimestre();
        atualizaBotoes();
    }

    /**
     * Disposes the dialog; with a modal dialog this returns control to the code that opened it.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Validates, works out the month range, then constructs and shows the report for tipo.
     * visualizar is true from Visualizar/F7 and false from Imprimir/F6. It returns early and
     * leaves the dialog open on a validation alert; otherwise the dialog is disposed at the end.
     */
    private void ok(Boolean visualizar) {
        if (rdMes.isSelected()) {
            // After the mask is stripped, eight spaces means the field was left completely blank.
            // Only a fully blank field is rejected here; a partly typed date passes this check.
            if (
                Util.desmascarar("##/##/####", txtData1.getText()).equals("        ") ||
                Util.desmascarar("##/##/####", txtData2.getText()).equals("        ")
                ) {
                    Util.mensagemAlerta("Período incorreto!");
                    return;
            }
        }
        
        // The value is required only when Sim is selected, and only an exactly empty text is
        // rejected.
        if (publicaSim.isSelected() && txtValorPub.getText().equals("")) {
            Util.mensagemAlerta("Digite um valor!");
            return;
        }
        
        // Both months stay 0 if no branch below assigns them; mensal records whether the range
        // came from typed dates.
        int mes1 = 0;
        int mes2 = 0;
        int referencia = 0;
        boolean mensal = false;

        /* Trimestral */
        if (rdTrimestre.isSelected()) {
            // Combo index 0 to 3 becomes quarter 1 to 4, each covering three months. For example,
            // index 2 gives referencia 3 and months 7 to 9. With no selection the index is -1,
            // referencia is 0, no branch matches and both months stay 0.
            referencia = comboTrimestre.getSelectedIndex() + 1;
            if (referencia == 1) {
                mes1 = 1;
                mes2 = 3;
            } else if (referencia == 2) {
                mes1 = 4;
                mes2 = 6;
            } else if (referencia == 3) {
                mes1 = 7;
                mes2 = 9;
            } else if (referencia == 4) {
                mes1 = 10;
                mes2 = 12;
            }
        } else { /* Mensal */
            // Only the month of each date reaches mes1 and mes2; for example, a date whose month
            // part is 03 yields 3. Day and year reach the reports only through the raw texts
            // passed alongside.
            mensal = true;
            mes1 = Util.getMes(Util.extrairDate(txtData1.getText(), acesso.getSgbd()));
            mes2 = Util.getMes(Util.extrairDate(txtData2.getText(), acesso.getSgbd()));
        }
        
        // Every report gets the same leading arguments. E2, E5, E51 and E6 also get the Sim flag
        // and the value text, which are the same codes for which atualizaBotoes keeps those
        // controls visible. In quarter mode the date texts are still passed as typed, possibly
        // blank.
        if (tipo.equals("E1")) {
            RptImposto rpt = new RptImposto(this, acesso, 
                    visualizar, mes1, mes2, mensal, txtData1.getText(), txtData2.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E2")) {
            RptReceitaVinculada rpt = new RptReceitaVinculada(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText(), publicaSim.isSelected(), txtValorPub.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E3")) {
            RptDespesaEducacao rpt = new RptDespesaEducacao(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E4")) {
            RptMovimentoFinanceiro rpt = new RptMovimentoFinanceiro(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E5")) {
            RptFundeb rpt = new RptFundeb(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText(), publicaSim.isSelected(), txtValorPub.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E51")) {
            RptFundeb1 rpt = new RptFundeb1(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText(), publicaSim.isSelected(), txtValorPub.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E6")) {
            RptRecursoProprio rpt = new RptRecursoProprio(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText(), publicaSim.isSelected(), txtValorPub.getText());
            rpt.exibirRelatorio();
        } else if (tipo.equals("E8")) {
            RptEstimativaRepasse rpt = new RptEstimativaRepasse(this, acesso, visualizar,
                    mes1, mes2, mensal, txtData1.getText(), txtData2.getText());
            rpt.exibirRelatorio();
        }
        // Reached after any dispatch, and also when tipo matches none of the codes; in that case
        // the dialog just closes.
        fechar();
    }

    /**
     * Clears the combo first so that repeated calls do not duplicate the entries. The insertion
     * order must stay first to fourth quarter, because ok maps index + 1 straight to the quarter
     * number and ignores the stored value.
     */
    private void preencherTrimestre() {
        comboTrimestre.removeAllItems();
        Valor valor = new Valor();
        valor.setAlias("1º Trimestre");
        valor.setValor("1");
        comboTrimestre.addItem(valor);
        valor = new Valor();
        valor.setAlias("2º Trimestre");
        valor.setValor("2");
        comboTrimestre.addItem(valor);
        valor = new Valor();
        valor.setAlias("3º Trimestre");
        valor.setValor("3");
        comboTrimestre.addItem(valor);
        valor = new Valor();
        valor.setAlias("4º Trimestre");
        valor.setValor("4");
        comboTrimestre.addItem(valor);
    }

    /**
     * For codes outside E2, E5, E51 and E6, hides the whole publication block. publicaNao stays
     * selected, so ok's value check never fires for those reports.
     */
    private void atualizaBotoes() {
        if (!tipo.equals("E2") && !tipo.equals("E5") && !tipo.equals("E51") && !tipo.equals("E6") ) {
            labJornal.setVisible(false);
            publicaNao.setVisible(false);
            publicaSim.setVisible(false);
            labPubl.setVisible(false);
            txtValorPub.setVisible(false);
            
        }
    }
}
