/*
 * Shows a report-options dialog that collects a date period, an optional resource-code range and
 * one of three report layouts, then builds a SQL query and hands it to the matching report class.
 * The buttons and the F5/F6/F7 hooks all route to either fechar or visualizar. visualizar checks
 * both dates against the database dialect held by the Acesso object, builds an optional WHERE
 * filter and a fixed ORDER BY, and picks a base SELECT from the selected radio button. It then
 * calls exibirRelatorio on a report built from the access object, a preview flag, the full SQL and
 * both date texts. Typing in either resource field ticks the resource checkbox, so the range
 * filter is applied without a separate click. Only the Acesso constructor builds the components
 * and sets acesso, and visualizar needs both.
 */
package contabil;

import componente.Acesso;
import componente.Util;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptDisponibilidadeAplicacao;
import relatorio.RptDisponibilidadeAplicacaoDesdobrado;
import relatorio.RptDisponibilidadeAplicacaoSintetico;

/**
 * Non-modal options dialog whose function-key hooks eventoF5, eventoF6 and eventoF7 are overridden
 * below to match the labels on its three buttons.
 */
public class DlgDisponibilidadeRecurso extends componente.HotkeyDialog {

    /**
     * Makes the three report radio buttons mutually exclusive; since chkRelatorio1 starts
     * selected, visualizar always finds exactly one of them selected.
     */
    private javax.swing.ButtonGroup GroupOrdem;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.JRadioButton chkRelatorio1;
    private javax.swing.JRadioButton chkRelatorio2;
    private javax.swing.JRadioButton chkRelatorio3;
    /**
     * When ticked, visualizar adds the inclusive resource-range filter to the query; key presses
     * in either resource field tick it, and nothing in this class unticks it.
     */
    private javax.swing.JCheckBox ckRecurso;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JPanel pnlCorpo;
    /**
     * Period bounds under a ##/##/#### mask; their raw text is validated by Util.isDate and then
     * passed unchanged to the report constructors.
     */
    private componente.EddyFormattedTextField txtData1;
    private componente.EddyFormattedTextField txtData2;
    /**
     * Integer-only bounds of the resource range; their text goes through Util.parseSqlInt into the
     * SQL and is also copied raw into the subtitle text.
     */
    private componente.EddyNumericField txtRecurso1;
    private componente.EddyNumericField txtRecurso2;

    /**
     * Builds three regions on the content pane: the button bar (SOUTH), the options body (CENTER)
     * and the title header (NORTH), then packs the dialog. Every field used by the handlers and by
     * visualizar is created here, so this must run before the dialog is shown.
     */
    private void initComponents() {
        this.GroupOrdem = new javax.swing.ButtonGroup();
        this.jPanel2 = new javax.swing.JPanel();
        this.jPanel4 = new javax.swing.JPanel();
        this.btnCancelar = new javax.swing.JButton();
        this.btnImprimir = new javax.swing.JButton();
        this.jSeparator3 = new javax.swing.JSeparator();
        this.btnVisualizar = new javax.swing.JButton();
        this.pnlCorpo = new javax.swing.JPanel();
        this.jSeparator1 = new javax.swing.JSeparator();
        this.txtData1 = new componente.EddyFormattedTextField();
        this.txtData2 = new componente.EddyFormattedTextField();
        this.jLabel1 = new javax.swing.JLabel();
        this.jLabel3 = new javax.swing.JLabel();
        this.ckRecurso = new javax.swing.JCheckBox();
        this.txtRecurso1 = new componente.EddyNumericField();
        this.jLabel4 = new javax.swing.JLabel();
        this.txtRecurso2 = new componente.EddyNumericField();
        this.chkRelatorio1 = new javax.swing.JRadioButton();
        this.chkRelatorio2 = new javax.swing.JRadioButton();
        this.chkRelatorio3 = new javax.swing.JRadioButton();
        this.jPanel1 = new javax.swing.JPanel();
        this.labTitulo = new javax.swing.JLabel();
        this.jLabel2 = new javax.swing.JLabel();
        this.jLabel6 = new javax.swing.JLabel();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Imprimir");
        this.setResizable(false);
        // Delegates focus gains to formWindowGainedFocus, which has an empty body, so gaining
        // focus changes nothing.
        this.addWindowFocusListener(new java.awt.event.WindowFocusListener() {

            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }

            public void windowLostFocus(java.awt.event.WindowEvent evt) {
            }
        });

        this.jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        this.jPanel2.setLayout(new java.awt.BorderLayout());

        this.jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        this.jPanel4.setOpaque(false);

        this.btnCancelar.setBackground(new java.awt.Color(250, 250, 250));
        this.btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12));
        this.btnCancelar.setMnemonic('C');
        // The "F5", "F6" and "F7" prefixes on the button labels match the eventoF5, eventoF6 and
        // eventoF7 overrides, which call the same methods as the buttons.
        this.btnCancelar.setText("F5 - Cancelar");
        this.btnCancelar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        this.btnImprimir.setBackground(new java.awt.Color(250, 250, 250));
        this.btnImprimir.setFont(new java.awt.Font("Dialog", 0, 12));
        this.btnImprimir.setMnemonic('O');
        this.btnImprimir.setText("F6 - Imprimir");
        this.btnImprimir.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        this.jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        this.jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        this.btnVisualizar.setBackground(new java.awt.Color(250, 250, 250));
        this.btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 12));
        this.btnVisualizar.setMnemonic('O');
        this.btnVisualizar.setText("F7 - Visualizar");
        this.btnVisualizar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        // Right-aligns the buttons in the order Imprimir, Visualizar, Cancelar under a full-width
        // separator; the leading gap of at least 34 absorbs any extra width.
        GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
        this.jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(34, Short.MAX_VALUE)
                .add(this.btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.btnCancelar)
                .addContainerGap())
            .add(this.jSeparator3, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(this.jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(this.btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(this.btnImprimir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The button bar sits inside jPanel2, whose preferred height of 50 fixes the height of the
        // SOUTH region.
        this.jPanel2.add(this.jPanel4, java.awt.BorderLayout.CENTER);

        this.getContentPane().add(this.jPanel2, java.awt.BorderLayout.SOUTH);

        this.pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        this.jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        this.jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        this.txtData1.setFont(new java.awt.Font("Dialog", 0, 11));
        // The mask fixes the entered text to two digits, slash, two digits, slash, four digits;
        // that exact text is what Util.isDate checks.
        this.txtData1.setMask("##/##/####");
        this.txtData1.setName("VENCIMENTO");
        this.txtData1.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtData1KeyPressed(evt);
            }
        });

        this.txtData2.setFont(new java.awt.Font("Dialog", 0, 11));
        this.txtData2.setMask("##/##/####");
        this.txtData2.setName("VENCIMENTO");
        this.txtData2.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtData2KeyPressed(evt);
            }
        });

        this.jLabel1.setFont(new java.awt.Font("SansSerif", 0, 11));
        this.jLabel1.setText("à");

        this.jLabel3.setBackground(new java.awt.Color(254, 254, 254));
        this.jLabel3.setFont(new java.awt.Font("SansSerif", 0, 11));
        this.jLabel3.setText("Período:");

        this.ckRecurso.setBackground(new java.awt.Color(254, 254, 254));
        this.ckRecurso.setFont(new java.awt.Font("SansSerif", 0, 11));
        this.ckRecurso.setText("Recurso:");

        this.txtRecurso1.setForeground(new java.awt.Color(0, 0, 255));
        this.txtRecurso1.setDecimalFormat("");
        this.txtRecurso1.setFont(new java.awt.Font("Dialog", 1, 11));
        // Integer-only input with an empty decimal format keeps the text a whole number for
        // Util.parseSqlInt.
        this.txtRecurso1.setIntegerOnly(true);
        this.txtRecurso1.setName("");
        this.txtRecurso1.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtRecurso1KeyPressed(evt);
            }
        });

        this.jLabel4.setFont(new java.awt.Font("SansSerif", 0, 11));
        this.jLabel4.setText("à");

        this.txtRecurso2.setForeground(new java.awt.Color(0, 0, 255));
        this.txtRecurso2.setDecimalFormat("");
        this.txtRecurso2.setFont(new java.awt.Font("Dialog", 1, 11));
        this.txtRecurso2.setIntegerOnly(true);
        this.txtRecurso2.setName("");
        this.txtRecurso2.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtRecurso2KeyPressed(evt);
            }
        });

        this.chkRelatorio1.setBackground(new java.awt.Color(254, 254, 254));
        // Adding each radio button to GroupOrdem before it is shown is what makes selecting one
        // clear the others.
        this.GroupOrdem.add(this.chkRelatorio1);
        this.chkRelatorio1.setFont(new java.awt.Font("SansSerif", 0, 11));
        // Preselecting this option means visualizar never reaches its final else branch unless the
        // user picks chkRelatorio3.
        this.chkRelatorio1.setSelected(true);
        this.chkRelatorio1.setText("Pelo código de aplicação");

        this.chkRelatorio2.setBackground(new java.awt.Color(254, 254, 254));
        this.GroupOrdem.add(this.chkRelatorio2);
        this.chkRelatorio2.setFont(new java.awt.Font("SansSerif", 0, 11));
        this.chkRelatorio2.setText("Por desdobramento do código de aplicação");

        this.chkRelatorio3.setBackground(new java.awt.Color(254, 254, 254));
        this.GroupOrdem.add(this.chkRelatorio3);
        this.chkRelatorio3.setFont(new java.awt.Font("SansSerif", 0, 11));
        this.chkRelatorio3.setText("Por código de aplicação sintético");

        GroupLayout pnlCorpoLayout = new GroupLayout(this.pnlCorpo);
        this.pnlCorpo.setLayout(pnlCorpoLayout);
        // Lays out the body in columns: labels, first bounds, the "à" separators, then second
        // bounds. The two bound columns are non-resizable parallel groups, so each resource field
        // (minimum and preferred size 0) stretches to the 85-pixel width set by the date field
        // above it. Each radio button gets its own row.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, this.jSeparator1, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(this.jLabel3)
                    .add(this.ckRecurso))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(GroupLayout.TRAILING, this.txtRecurso1, 0, 0, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, this.txtData1, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(this.jLabel1)
                    .add(this.jLabel4))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(this.txtRecurso2, 0, 0, Short.MAX_VALUE)
                    .add(this.txtData2, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE))
                .addContainerGap(110, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(this.chkRelatorio2)
                .addContainerGap(136, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(this.chkRelatorio1)
                .addContainerGap(224, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(this.chkRelatorio3)
                .addContainerGap(186, Short.MAX_VALUE))
        );
        // Stacks the body top to bottom: separator, a fixed 24-pixel gap, the date row, the
        // resource row, then the three radio buttons, with a flexible gap of at least 26 at the
        // bottom.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(this.jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(24, 24, 24)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(this.txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(this.jLabel1)
                    .add(this.jLabel3))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.txtRecurso1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(this.jLabel4)
                    .add(this.txtRecurso2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(this.ckRecurso))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(this.chkRelatorio1, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.chkRelatorio2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.chkRelatorio3)
                .addContainerGap(26, Short.MAX_VALUE))
        );

        this.getContentPane().add(this.pnlCorpo, java.awt.BorderLayout.CENTER);

        this.jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        this.jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        this.labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        this.labTitulo.setText("DISPONIBILIDADES POR RECURSO");

        this.jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
        this.jLabel2.setText("Selecione as opções para a impressão");

        // Loads the header icon from the classpath path /img/imprimir_48.png through this class's
        // loader.
        this.jLabel6.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/img/imprimir_48.png")));

        // Places the title and subtitle on the left and the icon on the right; the gap between
        // them is at least 70 and grows with the dialog width.
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(this.labTitulo)
                    .add(this.jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 70, Short.MAX_VALUE)
                .add(this.jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(this.labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.jLabel2))
                    .add(GroupLayout.TRAILING, this.jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        this.getContentPane().add(this.jPanel1, java.awt.BorderLayout.NORTH);

        // Sizes the dialog to its preferred layout; with setResizable(false) above, that size
        // stays fixed.
        this.pack();
    }

    private void txtData2KeyPressed(java.awt.event.KeyEvent evt) {
    }

    private void txtData1KeyPressed(java.awt.event.KeyEvent evt) {
    }

    private void formWindowGainedFocus(java.awt.event.WindowEvent evt) {
    }

    /**
     * Preview path: ver = true skips the dispose in visualizar, so after the report is shown the
     * dialog stays open for another run.
     */
    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {
        this.visualizar(true);
    }

    /**
     * Cancel just disposes the dialog; no report is built.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        this.fechar();
    }

    /**
     * visualizar disposes the dialog once the dates are valid, before the report runs. dispose()
     * does not clear the Swing fields, so visualizar still reads the dates and ranges entered.
     */
    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {
        this.visualizar(false);
    }

    /**
     * Any key press ticks the checkbox, even one that leaves the value unchanged, such as an arrow
     * key; the range filter is then applied on the next run.
     */
    private void txtRecurso1KeyPressed(java.awt.event.KeyEvent evt) {
        this.ckRecurso.setSelected(true);
    }

    private void txtRecurso2KeyPressed(java.awt.event.KeyEvent evt) {
        this.ckRecurso.setSelected(true);
    }

    /**
     * F5 behaves like the Cancel button and closes the dialog.
     */
    protected void eventoF5() {
        this.fechar();
    }

    /**
     * Mirrors btnImprimir (F6): run the report with ver = false, closing once the dates are valid.
     */
    protected void eventoF6() {
        this.visualizar(false);
    }

    /**
     * F7 behaves like the Visualizar button and previews while keeping the dialog open.
     */
    @Override
    protected void eventoF7() {
        this.visualizar(true);
    }
    /**
     * Holds the base SELECT from the latest visualizar call, without the filter or ORDER BY; each
     * run overwrites it.
     */
    String sql = "";
    private int relatorio;
    /**
     * Set only by the Acesso constructor; supplies getSgbd for date validation and is passed to
     * each report.
     */
    private Acesso acesso;

    /**
     * Ignores both arguments and passes null and false to the superclass; unlike the Acesso
     * constructor, it neither calls initComponents nor sets acesso.
     */
    public DlgDisponibilidadeRecurso(java.awt.Frame parent, boolean modal) {
        super(null, false);
    }

    /**
     * Builds the components, centres the dialog on the screen and stores the access object. The
     * dialog is non-modal, so the caller continues as soon as it is shown.
     */
    public DlgDisponibilidadeRecurso(Acesso acesso) {
        super(null, false);
        this.initComponents();
        this.setLocationRelativeTo(null);
        this.acesso = acesso;
    }

    /**
     * Disposes the dialog; used by Cancel, by F5, and by visualizar before a print run.
     */
    public void fechar() {
        this.dispose();
    }

    /**
     * Validates the period, closes the dialog when printing (ver = false), then builds the query
     * and runs one report. The query is the base SELECT, then the optional range filter, then
     * ORDER BY. For example, with an invalid date the method shows the alert and returns, leaving
     * the dialog open even on the print path.
     */
    private void visualizar(boolean ver) {
        // Both dates are checked against the dialect returned by getSgbd; failing either one stops
        // the run before any dialog or query change.
        if (!Util.isDate(this.txtData1.getText(), this.acesso.getSgbd()) || !Util.isDate(this.txtData2.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Digite um intervalo de data válido!");
            return;
        }
        // The print path disposes here, before any SQL is built, so the dialog is already closed
        // while the report is generated.
        if (!ver) {
            this.fechar();
        }
        // Left empty when ckRecurso is unticked, so the query carries no resource filter; when
        // set, it starts with a newline and AND, which relies on every base SELECT already having
        // a WHERE clause.
        String where = "";
        String subtitulo = "";
        // Both bounds are inclusive. For example, txtRecurso1 = 100 and txtRecurso2 = 199 produce
        // a >= bound from 100 and a <= bound from 199 via Util.parseSqlInt, and a subtitle of "
        // RECURSO 100 AO 199".
        if (this.ckRecurso.isSelected()) {
            // Filter by the numeric part of the resource code
            where += "\nAND (select RESULT from DIGITSONLY(R.ID_RECURSO)) >= " + Util.parseSqlInt(this.txtRecurso1.getText()) + " AND " +
                    "(select RESULT from DIGITSONLY(R.ID_RECURSO)) <= " + Util.parseSqlInt(this.txtRecurso2.getText()) + '\n';
            subtitulo += " RECURSO " + this.txtRecurso1.getText() + " AO " + this.txtRecurso2.getText();
        }
        // Orders by the first selected column, which is R.ID_RECURSO in all three SELECTs; it is
        // appended after the filter so it stays last.
        String orderby = "\nORDER BY 1";
        // chkRelatorio2 is tested first, then chkRelatorio1; the else branch is therefore the
        // chkRelatorio3 layout.
        if (this.chkRelatorio2.isSelected()) {
            // Breakdown layout: takes rows of level 1 or 2 whose code does not start with '9'. It
            // computes a NIVEL column of 1 when characters 6 to 9 of the code are '0000' and 2
            // otherwise, so a code with non-zero digits in positions 6 to 9 is reported at level
            // 2.
            sql = "SELECT R.ID_RECURSO, R.NOME, case when SUBSTRING(ID_RECURSO FROM 6 FOR 4) = '0000' then 1 else 2 end as NIVEL \n"
                    + "FROM CONTABIL_RECURSO R\n"
                    + "WHERE R.NIVEL IN (1,2) AND SUBSTRING(ID_RECURSO FROM 1 FOR 1) <> '9'\n";
            // Prints only the base SELECT to standard output; the filter and ORDER BY are not
            // included in the printed text.
            System.out.println(sql);
            // The report gets the access object, the preview flag, the full SQL and the raw date
            // texts, and exibirRelatorio then shows or prints it according to ver.
            RptDisponibilidadeAplicacaoDesdobrado rpt = new RptDisponibilidadeAplicacaoDesdobrado(acesso, ver, sql + where + orderby, this.txtData1.getText(), this.txtData2.getText());
            rpt.exibirRelatorio();
        } else if (this.chkRelatorio1.isSelected()) {
            // By-application-code layout: level-1 codes not starting with '9' whose characters 6
            // to 9 are '0000'.
            sql = "SELECT R.ID_RECURSO, R.NOME \n"
                    + "FROM CONTABIL_RECURSO R\n"
                    + "WHERE R.NIVEL = 1 AND SUBSTRING(ID_RECURSO FROM 1 FOR 1) <> '9' AND SUBSTRING(ID_RECURSO FROM 6 FOR 4) = '0000'\n";
            System.out.println(sql);
            RptDisponibilidadeAplicacao rpt = new RptDisponibilidadeAplicacao(acesso, ver, sql + where + orderby, this.txtData1.getText(), this.txtData2.getText());
            rpt.exibirRelatorio();
        } else {
            // Synthetic layout: level-1 codes not starting with '9' whose characters 4 to 9 are
            // all zeros. This is stricter than the previous branch, so its rows are a subset of
            // that branch's rows.
            sql = "SELECT R.ID_RECURSO, R.NOME \n"
                    + "FROM CONTABIL_RECURSO R\n"
                    + "WHERE R.NIVEL = 1 AND SUBSTRING(ID_RECURSO FROM 1 FOR 1) <> '9'\n"
                    + "AND SUBSTRING(ID_RECURSO FROM 4 FOR 6) = '000000'\n";
            System.out.println(sql);
            // The report receives the same arguments as the other two branches; only the base
            // SELECT and the report class differ.
            RptDisponibilidadeAplicacaoSintetico rpt = new RptDisponibilidadeAplicacaoSintetico(acesso, ver, sql + where + orderby, this.txtData1.getText(), this.txtData2.getText());
            rpt.exibirRelatorio();
        }
    }
}
