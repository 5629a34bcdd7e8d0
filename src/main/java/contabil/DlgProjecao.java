/*
 * Print dialog that collects a reference month and a whole-number percentage, emits one of two
 * projection reports, and closes. initComponents builds a header, a form body holding the month
 * combo and the percentage field, and a button bar. The buttons and the F5/F6/F7 hooks all lead to
 * fechar or ok: F6 calls ok with visualizar false and F7 with true. The isFundeb flag given to the
 * two-argument constructor picks RptProjecaoFundeb or RptProjecao inside ok, and the Acesso
 * supplies the report's connection. ok reads txtMes and txtPercentual, so it needs the components
 * that the two-argument constructor builds.
 */
package contabil;

import componente.Acesso;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;

import relatorio.RptProjecao;
import relatorio.RptProjecaoFundeb;

/**
 * Overrides the eventoF5/F6/F7 hooks of HotkeyDialog so that each one does what the button with
 * the same key in its caption does.
 */
public class DlgProjecao extends HotkeyDialog {

    private ButtonGroup Group;
    private ButtonGroup Group_liquida;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JLabel lblMes;
    private JLabel lblMes1;
    private JPanel pnlCorpo;
    private JComboBox txtMes;
    private EddyNumericField txtPercentual;
    /**
     * Set by the two-argument constructor and read only in ok, which takes the report's connection
     * from it through getEddyConexao.
     */
    private Acesso acesso;
    /**
     * Chooses the report class in ok: true selects RptProjecaoFundeb and false selects
     * RptProjecao. Only the constructor assigns it, so it cannot change once the dialog is built.
     */
    private boolean isFundeb;

    /**
     * Closes the dialog without emitting anything, the same as the Cancelar button.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Mirrors the Imprimir button by calling ok with visualizar false.
     */
    protected void eventoF6() {
        ok(false);
    }

    /**
     * Mirrors the Visualizar button by calling ok with visualizar true.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Creates and styles every widget, then fills three regions of the content pane: the header
     * panel at NORTH, the button bar at SOUTH and the form body at CENTER. It ends by packing the
     * dialog, and it must run before ok, which reads txtMes and txtPercentual.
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
        lblMes = new JLabel();
        txtMes = new JComboBox<>();
        txtPercentual = new EddyNumericField();
        lblMes1 = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));
        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("PROJEÇÃO DA RECEITA E DESPESA");
        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Selecione as opções para a impressão");
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Title and subtitle stack on the left. A gap that prefers 49 pixels but can grow pushes
        // the printer icon against the right edge.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(labTitulo).add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 49, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jLabel2)).add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());
        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setBackground(new Color(250, 250, 250));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        btnImprimir.setBackground(new Color(250, 250, 250));
        btnImprimir.setFont(new Font("Dialog", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));
        btnVisualizar.setBackground(new Color(250, 250, 250));
        btnVisualizar.setFont(new Font("Dialog", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // A leading gap that can grow from 46 pixels right-aligns the buttons in the order
        // Imprimir, Visualizar, Cancelar. The separator spans the full width above them.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(46, Short.MAX_VALUE).add(btnImprimir).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(btnVisualizar).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(btnCancelar).addContainerGap()).add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(btnImprimir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);
        pnlCorpo.setBackground(new Color(255, 255, 255));
        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));
        lblMes.setText("Mês de Referência:");
        txtMes.setBackground(new Color(255, 255, 255));
        // Month names are in calendar order, and ok depends on that order because it turns the
        // selected index into the month number by adding one.
        txtMes.setModel(new DefaultComboBoxModel<>(new String[]{"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"}));
        // The default text is 80, and ok parses whatever text is here into the percentual it
        // passes to the report.
        txtPercentual.setText("80"); // NOI18N
        txtPercentual.setDecimalFormat("");
        txtPercentual.setFont(new Font("Dialog", 1, 11)); // NOI18N
        txtPercentual.setIntegerOnly(true);
        txtPercentual.setName("ID_FORNECEDOR"); // NOI18N

        lblMes1.setFont(new Font("Dialog", 1, 11));
        lblMes1.setText("Percentual 13° Salário:");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // The month label, the 146-pixel month combo and the percentage row share one left edge
        // indented 26 pixels. The separator stretches across the top.
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                .add(pnlCorpoLayout.createSequentialGroup()
                        .add(26, 26, 26)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(txtMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 146, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(lblMes)
                                .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(lblMes1)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtPercentual, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(154, Short.MAX_VALUE))
        );
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(26, 26, 26)
                        .add(lblMes)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                .add(lblMes1)
                                .add(txtPercentual, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(22, Short.MAX_VALUE))
        );
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Sizes the window from the layouts above, so it has to come after every panel has been
        // added to the content pane.
        pack();
    }

    /**
     * The three button handlers make the same ok and fechar calls as the hotkeys, so a click and a
     * key press always behave alike.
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
     * Creates the dialog without building its components.
     */
    public DlgProjecao(java.awt.Frame parent, boolean modal) {
        super(parent, modal);

    }

    /**
     * Builds and packs the components first, then calls centralizar, and only then stores the flag
     * and the access object. ok can only run later from a button or key, so both fields are set by
     * the time it reads them.
     */
    public DlgProjecao(Acesso acesso, boolean isFundeb) {
        initComponents();
        centralizar();
        this.isFundeb = isFundeb;
        this.acesso = acesso;

    }

    private void fechar() {
        this.dispose();
    }

    /**
     * Gathers the inputs, emits the chosen report and disposes the dialog. For example, choosing
     * MARÇO (index 2) with the default text 80 gives mes 3, titulo "REFERENCIA - MARÇO" and a
     * percentual of 80. visualizar goes both to the report constructor and to emitir.
     */
    private void ok(boolean visualizar) {
        String titulo = "";
        int mes = txtMes.getSelectedIndex() + 1;
        titulo = "REFERENCIA - " + txtMes.getSelectedItem().toString();

        // Converts the field text with Util.parseBrStrToDouble, and the result is the percentage
        // argument of both report constructors.
        double percentual = Util.parseBrStrToDouble(txtPercentual.getText());

        // Both branches pass identical arguments, and only the report class differs.
        if (isFundeb) {

            RptProjecaoFundeb rpt = new RptProjecaoFundeb(acesso.getEddyConexao(), visualizar,
                    mes,
                    titulo,
                    percentual
            );
             // A failure in emitir is reported through Util.erro instead of being thrown, so
             // execution still reaches dispose below.
             try {
                rpt.emitir(visualizar);
            } catch (Exception ex) {
                Util.erro("Falha ao gerar relatorio.", ex);
            }

        } else {

            RptProjecao rpt = new RptProjecao(acesso.getEddyConexao(), visualizar,
                    mes,
                    titulo,
                    percentual
            );
              try {
                rpt.emitir(visualizar);
            } catch (Exception ex) {
                Util.erro("Falha ao gerar relatorio.", ex);
            }

        }

        // Runs after either branch, whether emitir succeeded or its exception was caught, so every
        // attempt that gets this far closes the dialog.
        dispose();
    }
}
