/*
 * Shows a dialog of options for the GPS retention report and turns them into SQL. ok picks
 * okSqlServer or okFirebird from the database name reported by acesso. Both methods build three
 * SELECT branches with their own WHERE texts: one for liquidations of commitments typed EMO/SEO,
 * one for liquidations of commitments from earlier exercises (EMR/SER), and one for commitments
 * typed EME/SEE. They append the same user filters to all three, then join the branches with UNION
 * or pick one of them. The SQL goes to RptGPS, or to RptGPSAgrupado when grouping is checked. The
 * supplier and commitment lookups fill the name fields and set the found flags that the focus-lost
 * handlers read afterwards.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptGPS;
import relatorio.RptGPSAgrupado;

/**
 * Swing dialog whose state lives entirely in its widgets plus the fields ano, acesso, sql_tipo and
 * the two found flags; every report run reads the widgets afresh, so the dialog can be used for
 * several prints before it is closed.
 */
public class DlgGPS extends HotkeyDialog {

    /**
     * Year used by the query texts in the branches where Global.exercicio is 2012 or less, and as
     * the exercise year in commitment lookups. It is set by the constructor and overwritten by
     * buscarEmpenho(String), so a lookup with a different year in txtAno changes what later report
     * runs filter on.
     */
    private int ano;

    /**
     * Same action as the button labelled "F5 - Cancelar": closes and disposes the dialog.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Same action as the button labelled "F6 - Imprimir": builds the report with visualizar false,
     * the print path rather than the preview.
     */
    protected void eventoF6() {
        ok(false);
    }

    /**
     * Same action as the button labelled "F7 - Visualizar": builds the report with visualizar
     * true, which both report classes receive as their third constructor argument.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Creates new form DlgGPS
     */
    public DlgGPS(Acesso acesso, String sql_tipo, int ano) {
        // Passes no owner frame, so setLocationRelativeTo(null) below centres the dialog on the
        // screen rather than on a parent window.
        super((Frame) null, false);


        // Must run before the lines below, because txtAno and comboTipoEmpenho are only created
        // inside initComponents and would be null here otherwise.
        initComponents();
        setLocationRelativeTo(null);
        // acesso is kept for the database-name check in ok and for opening transactions in
        // buscarEmpenho; it is assigned after the widgets exist, and no listener uses it until the
        // user interacts.
        this.acesso = acesso;
        // sql_tipo is appended verbatim to the commitment lookup query, so callers must pass
        // either an empty string or text that starts with a space and a complete SQL condition.
        this.sql_tipo = sql_tipo;
        this.ano = ano;
        // Seeds the year field with the constructor argument; buscarEmpenho(String) later reads it
        // back, and the grouped report reads it when Global.exercicio is above 2012.
        txtAno.setText(String.valueOf(ano));
        // For a year before the current exercise, for example ano 2011 with Global.exercicio 2012,
        // the commitment type combo is preset to index 2, "Resto a pagar", which makes ok use only
        // the prior-exercise branch when a single commitment is selected.
        if (ano < Global.exercicio) {
            comboTipoEmpenho.setSelectedIndex(2);
        }


    }

    /**
     * Creates every widget, sets the initial selections (rdLista, rdMensal, rdTodos, chkAgrupar
     * and chkAnulacoes start selected), wires the listeners to the handler methods further down
     * and lays out three areas: header at the top, buttons at the bottom and options in the
     * centre. The defaults mean a fresh dialog produces a grouped, monthly listing of all
     * retentions for all suppliers.
     */
    private void initComponents() {
        // buttonGroup holds the six mutually exclusive filter choices (rdLista, rdFisica,
        // rdJuridica, rdEmpenho, rdDocumento, rdCEI); ok tests them in that order with isSelected
        // on each button model, so at most one filter from this group is applied.
        buttonGroup = new ButtonGroup();
        GroupTipo = new ButtonGroup();
        // GroupOpcao pairs rdMensal and rdPeriodo, and GroupFornecedor pairs rdFornecedorINSS and
        // rdTodos; those two groups decide the date condition and the base WHERE form in ok.
        GroupOpcao = new ButtonGroup();
        GroupConta = new ButtonGroup();
        GroupFornecedor = new ButtonGroup();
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
        rdLista = new JRadioButton();
        rdFisica = new JRadioButton();
        jSeparator5 = new JSeparator();
        rdJuridica = new JRadioButton();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        comboMes = new JComboBox();
        rdMensal = new JRadioButton();
        rdPeriodo = new JRadioButton();
        txtCodFornecedor = new EddyNumericField();
        txtFornecedor = new JTextField();
        jSeparator8 = new JSeparator();
        rdFornecedorINSS = new JRadioButton();
        rdTodos = new JRadioButton();
        rdEmpenho = new JRadioButton();
        txtCodEmpenho = new EddyNumericField();
        txtEmpenho = new JTextField();
        rdDocumento = new JRadioButton();
        txtDocumento = new JTextField();
        chkAgrupar = new JCheckBox();
        rdCEI = new JRadioButton();
        txtCEI = new JTextField();
        txtCodAplica = new JTextField();
        ckFornecedor = new JCheckBox();
        ckAplica = new JCheckBox();
        comboTipoEmpenho = new JComboBox();
        txtAno = new EddyNumericField();
        chkAnulacoes = new JCheckBox();

        // Disposing on close releases the window, so the same instance is not meant to be shown
        // again after it is closed by the title bar or by fechar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("GUIA PREVIDÊNCIA SOCIAL - GPS");

        labSubTitulo.setFont(new Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para a impressão");

        // The icon is loaded from the classpath; if the resource were absent, getResource would
        // return null and creating the ImageIcon would fail while the dialog is being built.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        // Header layout: title and subtitle stacked on the left, with a stretchable gap pushing
        // the icon to the right edge.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo).add(labSubTitulo))
                        .addPreferredGap(LayoutStyle.RELATED, 185, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(LayoutStyle.RELATED).add(labSubTitulo))
                                .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new Color(250, 250, 250));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button delegates to a private handler so that the F-key methods and the buttons end
        // in the same fechar or ok calls.
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setBackground(new Color(250, 250, 250));
        btnImprimir.setFont(new Font("Dialog", 0, 12));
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
        btnVisualizar.setFont(new Font("Dialog", 0, 12));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        // Button bar layout: a stretchable leading gap right-aligns Imprimir, Visualizar and
        // Cancelar, with a thin separator above them spanning the full width.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(246, Short.MAX_VALUE).add(btnImprimir).addPreferredGap(LayoutStyle.RELATED)
                        .add(btnVisualizar).addPreferredGap(LayoutStyle.RELATED).add(btnCancelar).addContainerGap())
                .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnImprimir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        jPanel2.add(jPanel4, BorderLayout.LINE_END);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        // The white backgrounds on the radio buttons and check boxes match pnlCorpo, whose
        // background is set to white above.
        rdLista.setBackground(new Color(255, 255, 255));
        buttonGroup.add(rdLista);
        rdLista.setFont(new Font("Dialog", 0, 11));
        rdLista.setSelected(true);
        rdLista.setText("Listagem geral");
        rdLista.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdFisica.setBackground(new Color(255, 255, 255));
        buttonGroup.add(rdFisica);
        rdFisica.setFont(new Font("Dialog", 0, 11));
        rdFisica.setText("Somente pessoa física");
        rdFisica.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdJuridica.setBackground(new Color(255, 255, 255));
        buttonGroup.add(rdJuridica);
        rdJuridica.setFont(new Font("Dialog", 0, 11));
        rdJuridica.setText("Somente pessoa jurídica");
        rdJuridica.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtData1.setForeground(new Color(0, 0, 255));
        txtData1.setFont(new Font("Dialog", 1, 11));
        // Both date fields use a dd/mm/yyyy style mask; ok passes their raw text to
        // Util.brToJavaDate and Util.parseSqlDate only when rdPeriodo is selected, so their
        // content is ignored in monthly mode.
        txtData1.setMask("##/##/####");
        txtData1.setName("");

        jLabel3.setFont(new Font("Dialog", 0, 11));
        jLabel3.setText("à");

        txtData2.setForeground(new Color(0, 0, 255));
        txtData2.setFont(new Font("Dialog", 1, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName("");

        comboMes.setBackground(new Color(250, 250, 250));
        // Months are listed January to December, so ok can derive the month number as
        // selectedIndex + 1; reordering or adding entries would shift every month filter.
        comboMes.setModel(new DefaultComboBoxModel(new String[]{"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO",
            "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"}));

        rdMensal.setBackground(new Color(255, 255, 255));
        // rdMensal starts selected, so a dialog opened and printed at once filters by the month
        // shown in comboMes (January, index 0, unless changed).
        GroupOpcao.add(rdMensal);
        rdMensal.setFont(new Font("Dialog", 0, 11));
        rdMensal.setSelected(true);
        rdMensal.setText("Mensal:");
        rdMensal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdPeriodo.setBackground(new Color(255, 255, 255));
        GroupOpcao.add(rdPeriodo);
        rdPeriodo.setFont(new Font("Dialog", 0, 11));
        rdPeriodo.setText("Período:");
        rdPeriodo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Supplier code field: every key release looks the code up and shows the name, and losing
        // focus clears both fields when the last lookup found nothing, per fornecedor_encontrado.
        txtCodFornecedor.setDecimalFormat("");
        txtCodFornecedor.setFont(new Font("Dialog", 1, 11));
        txtCodFornecedor.setIntegerOnly(true);
        txtCodFornecedor.setName("ID_FORNECEDOR");
        txtCodFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodFornecedorFocusLost(evt);
            }
        });
        txtCodFornecedor.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtCodFornecedorKeyReleased(evt);
            }
        });

        txtFornecedor.setFont(new Font("Dialog", 1, 11));
        // Supplier name field: typing ticks ckFornecedor, and leaving the field runs a search by
        // name that replaces both the code and the name, or clears both when nothing is chosen.
        txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtFornecedorFocusLost(evt);
            }
        });
        txtFornecedor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtFornecedorKeyPressed(evt);
            }
        });

        rdFornecedorINSS.setBackground(new Color(255, 255, 255));
        // The choice here selects which of the two base WHERE forms ok starts from: rdTodos gives
        // the form with the D.ID_DESPESA prefix exclusions, while rdFornecedorINSS gives the form
        // that starts with F.INSS = 'S' and adds one more INSS condition later.
        GroupFornecedor.add(rdFornecedorINSS);
        rdFornecedorINSS.setFont(new Font("Dialog", 0, 11));
        rdFornecedorINSS.setText("Somente os fornecedores marcados para recolhimento de INSS");
        rdFornecedorINSS.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdTodos.setBackground(new Color(255, 255, 255));
        GroupFornecedor.add(rdTodos);
        rdTodos.setFont(new Font("Dialog", 0, 11));
        rdTodos.setSelected(true);
        rdTodos.setText("Todos os fornecedores");
        rdTodos.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdEmpenho.setBackground(new Color(255, 255, 255));
        // Choosing rdEmpenho makes ok run only the one branch picked by comboTipoEmpenho instead
        // of the UNION of all three.
        buttonGroup.add(rdEmpenho);
        rdEmpenho.setFont(new Font("Dialog", 0, 11));
        rdEmpenho.setText("Somente o empenho selecionado");
        rdEmpenho.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtCodEmpenho.setDecimalFormat("");
        txtCodEmpenho.setFont(new Font("Dialog", 1, 11));
        txtCodEmpenho.setIntegerOnly(true);
        txtCodEmpenho.setName("ID_FORNECEDOR");
        // Commitment code field: on focus loss a non-empty code triggers buscarEmpenho(sql_tipo),
        // and the code and name are cleared when no commitment was found.
        txtCodEmpenho.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodEmpenhoFocusLost(evt);
            }
        });
        txtCodEmpenho.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtCodEmpenhoKeyReleased(evt);
            }
        });

        txtEmpenho.setFont(new Font("Dialog", 1, 11));
        // The white disabled text colour applies only while the field is disabled; nothing in this
        // class disables it.
        txtEmpenho.setDisabledTextColor(new Color(255, 255, 255));
        txtEmpenho.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtEmpenhoFocusLost(evt);
            }
        });

        rdDocumento.setBackground(new Color(255, 255, 255));
        buttonGroup.add(rdDocumento);
        rdDocumento.setFont(new Font("Dialog", 0, 11));
        rdDocumento.setText("Somente o documento selecionado");
        rdDocumento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtDocumento.setFont(new Font("Dialog", 1, 11));
        txtDocumento.setDisabledTextColor(new Color(255, 255, 255));
        txtDocumento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDocumentoFocusLost(evt);
            }
        });

        chkAgrupar.setBackground(new Color(255, 255, 255));
        chkAgrupar.setFont(new Font("Dialog", 0, 11));
        // Grouping starts on, so the default run uses the grouped SQL and RptGPSAgrupado;
        // unticking it hides chkAnulacoes through chkAgruparActionPerformed.
        chkAgrupar.setSelected(true);
        chkAgrupar.setText("Imprimir GPS Agrupadas");
        chkAgrupar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkAgruparActionPerformed(evt);
            }
        });

        rdCEI.setBackground(new Color(255, 255, 255));
        // With rdCEI, ok filters on fc.CEI, which comes from a LEFT JOIN; rows without a CEI have
        // null there and so never match this filter.
        buttonGroup.add(rdCEI);
        rdCEI.setFont(new Font("Dialog", 0, 11));
        rdCEI.setText("Somente a CEI selecionada");
        rdCEI.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtCEI.setFont(new Font("Dialog", 1, 11));
        txtCEI.setDisabledTextColor(new Color(255, 255, 255));
        txtCEI.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCEIFocusLost(evt);
            }
        });

        // Application code text is used only when ckAplica is ticked; otherwise ok blanks it
        // before passing it to RptGPSAgrupado.
        txtCodAplica.setFont(new Font("Dialog", 1, 11));
        txtCodAplica.setDisabledTextColor(new Color(255, 255, 255));
        txtCodAplica.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodAplicaFocusLost(evt);
            }
        });

        // ckFornecedor and ckAplica are independent of buttonGroup, so ok can combine one radio
        // filter with a supplier and an application code filter in the same run.
        ckFornecedor.setFont(new Font("Dialog", 0, 11));
        ckFornecedor.setText("Somente o fornecedor selecionado");
        ckFornecedor.setOpaque(false);

        ckAplica.setFont(new Font("Dialog", 0, 11));
        ckAplica.setText("Somente do Código Aplicação");
        ckAplica.setOpaque(false);

        comboTipoEmpenho.setBackground(new Color(250, 250, 250));
        // The index order is relied on by the switch in ok: 0 runs the EMO/SEO branch, 1 the
        // EME/SEE branch, 2 the prior-exercise branch.
        comboTipoEmpenho.setModel(new DefaultComboBoxModel(new String[]{"Orçamentário", "Extra-Orçamentário", "Resto a pagar"}));

        txtAno.setDecimalFormat("");
        txtAno.setFont(new Font("Dialog", 1, 11));
        txtAno.setIntegerOnly(true);
        txtAno.setName("ID_FORNECEDOR");
        // The year field's focus-lost handler refreshes the supplier name from the supplier code;
        // it does not repeat the commitment lookup.
        txtAno.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtAnoFocusLost(evt);
            }
        });
        txtAno.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtAnoKeyReleased(evt);
            }
        });

        chkAnulacoes.setBackground(new Color(255, 255, 255));
        chkAnulacoes.setFont(new Font("Dialog", 0, 11));
        // Only the grouped report reads this box, through setAnulacao, and
        // chkAgruparActionPerformed hides it while grouping is off.
        chkAnulacoes.setSelected(true);
        chkAnulacoes.setText("Considerar anulações");

        // Centre panel layout: filter radios on the left with the grouping boxes opposite them,
        // then the supplier, commitment, document, CEI and application code rows, a separator, the
        // month and period rows, another separator and the two supplier-scope radios at the
        // bottom.
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jSeparator1)
                .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jSeparator5).add(jSeparator8)).addContainerGap())
                .add(pnlCorpoLayout.createSequentialGroup().addContainerGap()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(pnlCorpoLayout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED, 4, GroupLayout.PREFERRED_SIZE)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                .add(pnlCorpoLayout.createSequentialGroup().add(17, 17, 17).add(txtDocumento, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                                                                .add(rdDocumento)))
                                                .add(pnlCorpoLayout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED, 4, GroupLayout.PREFERRED_SIZE)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                .add(pnlCorpoLayout.createSequentialGroup().add(17, 17, 17).add(txtCEI, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)).add(rdCEI)))
                                                .add(pnlCorpoLayout.createSequentialGroup().add(21, 21, 21).add(txtCodAplica, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                                                .add(ckAplica)).add(51, 51, 51))
                                .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(pnlCorpoLayout.createSequentialGroup()
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(rdLista).add(rdFisica).add(rdJuridica).add(ckFornecedor)
                                                                .add(rdEmpenho)).addPreferredGap(LayoutStyle.RELATED, 122, Short.MAX_VALUE)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, chkAgrupar, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
                                                                .add(GroupLayout.TRAILING, chkAnulacoes, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)))
                                                .add(pnlCorpoLayout.createSequentialGroup().add(17, 17, 17)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                .add(pnlCorpoLayout.createSequentialGroup().add(txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(txtFornecedor)).add(comboTipoEmpenho, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .add(pnlCorpoLayout.createSequentialGroup().add(txtAno, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED)
                                                                        .add(txtCodEmpenho, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).add(9, 9, 9).add(txtEmpenho))))).addContainerGap())
                                .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(pnlCorpoLayout.createSequentialGroup()
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(rdPeriodo).add(rdMensal)).addPreferredGap(LayoutStyle.RELATED)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                .add(pnlCorpoLayout.createSequentialGroup().add(txtData1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(jLabel3, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtData2, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)).add(comboMes, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)))
                                                .add(rdTodos).add(rdFornecedorINSS)).add(0, 0, Short.MAX_VALUE)))));
        // The vertical order mirrors the horizontal groups above; the stretchable gap before
        // jSeparator5 absorbs extra height so the month and period rows stay at the bottom.
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlCorpoLayout.createSequentialGroup().add(rdLista).addPreferredGap(LayoutStyle.RELATED).add(rdFisica)
                                        .addPreferredGap(LayoutStyle.RELATED).add(rdJuridica))
                                .add(pnlCorpoLayout.createSequentialGroup().add(chkAgrupar).addPreferredGap(LayoutStyle.RELATED).add(chkAnulacoes)))
                        .addPreferredGap(LayoutStyle.RELATED).add(ckFornecedor).addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .add(txtFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(rdEmpenho).addPreferredGap(LayoutStyle.RELATED)
                        .add(comboTipoEmpenho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(txtEmpenho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(txtAno, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .add(txtCodEmpenho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(rdDocumento).addPreferredGap(LayoutStyle.RELATED)
                        .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(rdCEI).addPreferredGap(LayoutStyle.RELATED).add(txtCEI, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED).add(ckAplica).addPreferredGap(LayoutStyle.RELATED).add(txtCodAplica, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 21, Short.MAX_VALUE).add(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(rdMensal).add(comboMes, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(rdPeriodo).add(jLabel3).add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(jSeparator8, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                        .add(rdFornecedorINSS).addPreferredGap(LayoutStyle.RELATED).add(rdTodos).add(20, 20, 20)));

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes given in the layouts, so there is no
        // fixed window size to keep in step with them.
        pack();
    }

    /**
     * Closing only disposes the window; nothing is saved, and the report objects created by ok are
     * not touched here.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Picks the SQL dialect by an exact, case-sensitive match of acesso.getSgbd() against
     * "sqlserver"; any other value, including null-free variants in other letter cases, takes the
     * Firebird path. Both paths read the same widgets and call the reports the same way.
     */
    private void ok(Boolean visualizar) {
        if (acesso.getSgbd().equals("sqlserver")) {
            okSqlServer(visualizar);
        } else {
            okFirebird(visualizar);
        }
    }

    /**
     * Builds the report SQL in SQL Server syntax (substring with commas, YEAR and MONTH functions)
     * and runs the report. The order is: base WHERE texts from the supplier-scope choice, the
     * SELECT texts from the grouping choice, user filters appended to each WHERE, then grouping
     * and ordering, and finally the choice between one branch and the UNION.
     */
    private void okSqlServer(Boolean visualizar) {
        // where, where_resto and where_extra belong to the three SELECTs sql, sql_resto and
        // sql_extra; each filter below must be appended to all three where applicable, because
        // they are joined by UNION and would otherwise return rows outside the requested filter.
        String where_extra = "";
        String where = "";
        String where_resto = "";
        String sql_resto = "";
        String sql_extra = "";
        // With rdTodos, the first branch drops despesa codes starting with '31' or '339036' and
        // requires FE.TIPO_FICHA = 'E' and one of two P.ID_PLANO pairs, the pair chosen by
        // Global.exercicio <= 2012. It also requires E.ID_EXERCICIO = Global.exercicio, commitment
        // type EMO or SEO, and the current órgão. The liquidation year must equal ano up to 2012
        // and Global.exercicio after that.
        if (rdTodos.isSelected()) {
            where = "WHERE substring(D.ID_DESPESA , 1 , 2) not in ('31') and substring(D.ID_DESPESA , 1 , 6) not in ('339036') " + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + Global.exercicio + " " + "AND YEAR( L.DATA) = " + ano : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio + " " + "AND YEAR(L.DATA) = " + Global.exercicio) + "\nand E.TIPO_DESPESA IN ('EMO', 'SEO') AND " + " E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            // The prior-exercise branch keeps the same despesa and plan conditions but takes
            // commitments typed EMR or SER with E.ID_EXERCICIO below ano (up to 2012) or below
            // Global.exercicio (after), and liquidated in the year Global.exercicio.
            where_resto = "WHERE  substring(D.ID_DESPESA , 1 , 2) not in ('31') and substring(D.ID_DESPESA , 1 , 6) not in ('339036') " + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO < " + ano + " " + "AND YEAR( L.DATA) = " + Global.exercicio : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO < " + Global.exercicio + " " + "AND YEAR(L.DATA) = " + Global.exercicio) + "\nand E.TIPO_DESPESA IN ('EMR', 'SER') AND " + " E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            // The third branch filters commitments typed EME or SEE of the year ano (up to 2012)
            // or Global.exercicio (after), with no despesa or liquidation-date condition here. Its
            // FH alias is the extra sheet joined through CONTABIL_RETENCAO in sql_extra, and the
            // subquery keeps only commitments that have at least one retention row.
            where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE') " + (Global.exercicio <= 2012 ? "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + ano + " " : "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio + " ") + "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " + "\nAND (select count(*) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO) > 0\n";

        } else {
            where = "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO') AND (F.INSS = 'S')" + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + ano + " " + "AND YEAR(L.DATA) = " + Global.exercicio : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio + " ") + "AND YEAR(L.DATA) = " + Global.exercicio + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            // In the INSS-only form all three texts start with the commitment type and F.INSS =
            // 'S' and leave out the D.ID_DESPESA prefix exclusions; the prior-exercise text
            // applies the same year rules as in the rdTodos form.
            where_resto = "WHERE E.TIPO_DESPESA IN ('EMR', 'SER') AND (F.INSS = 'S')" + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO < " + ano + " " + "AND YEAR(L.DATA) = " + Global.exercicio : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO < " + Global.exercicio + " " + "AND YEAR( L.DATA) = " + Global.exercicio) + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE') AND (F.INSS = 'S')" + (Global.exercicio <= 2012 ? "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + ano : "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio) + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                    "\nAND (select count(*) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO) > 0\n";

        }
        // descricao is never assigned in this method, so both subtitle forms end with the
        // separator "  -  " followed by nothing; mensal is definitely assigned by the if/else
        // further down.
        String sql, ord = "", titulo = "", subtitulo = "", sqlFinal1, sqlFinal2, data1 = "", data2 = "", descricao = "";
        int mes = 1;
        boolean mensal;
        // Ungrouped mode lists one row per retention line, and all three SELECTs return 24 columns
        // in matching positions so UNION can combine them. Any column added to one branch must be
        // added at the same position in the other two.
        if (!chkAgrupar.isSelected()) {
            // COD_GPS falls back to the supplier's code when the retention has none: r.COD_GPS
            // null or 0 gives f.COD_GPS, while r.COD_GPS 7 gives 7. MES and ANO come from the
            // retention's VENCIMENTO, not from the liquidation date used by the filters.
            sql = "select month(r.VENCIMENTO) as MES, year(r.VENCIMENTO) as ANO,\n"
                    + "E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, f.CIDADE,  \n" + "L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, \n"
                    + "r.VENCIMENTO, l.DOCUMENTO, case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, l.VALOR as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO l\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            // Same columns and joins as sql; it differs only in the WHERE text appended later, so
            // the two can be kept as copies.
            sql_resto = "\nSELECT month(r.VENCIMENTO) as MES, year(r.VENCIMENTO) as ANO, \n"
                    + "E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, f.CIDADE,  \n" + "L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI,  \n"
                    + "r.VENCIMENTO, l.DOCUMENTO, case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, l.VALOR as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO L\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            // Reads commitments directly rather than liquidations: cast(0 as VARCHAR(8)) stands in
            // the fifth position where the other branches have FH.ID_UNIDADE, and MES and ANO come
            // from e.DATA. Value, document and retained value come from the commitment row.
            sql_extra = "\nSELECT month(e.DATA) as MES, year( e.DATA) as ANO, \n"
                    + "E.ID_EMPENHO, E.NUMERO, cast(0 as VARCHAR(8)), E.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, f.CIDADE,  \n" + "E.VALOR, E.ID_REGEMPENHO, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, e.VENCIMENTO, \n"
                    + "e.DOCUMENTO, case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end, e.VALOR\n" + "FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
        } else {

            // Grouped mode opens a derived table with "from (" that stays unclosed here; the
            // grouped ord text built later closes it as z. Everything between, including the UNION
            // of all three branches, becomes the inner query whose VL_RETIDO the outer SELECT sums
            // per supplier, CEI, due date and GPS code.
            sql = "select Z.MES, Z.ANO, Z.PIS, Z.CPF_CNPJ, Z.NOME, Z.ID_FORNECEDOR, \n"
                    + "Z.ID_ORGAO, Z.ENDERECO, Z.FONE, Z.NUMERO, Z.BAIRRO, Z.CEP, Z.ID_CEI, Z.CEI, Z.VENCIMENTO, Z.CIDADE,\n"
                    + "Z.COD_GPS, sum(Z.VL_RETIDO) as VL_RETIDO \n" + "from (select month(r.VENCIMENTO) as MES, year(r.VENCIMENTO) as ANO,\n"
                    + "F.PIS, F.CPF_CNPJ, F.NOME, f.ID_FORNECEDOR,\n"
                    + "F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, f.CIDADE,  \n"
                    + "case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, sum(l.VALOR) as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO l\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            // The inner branches return 18 columns each, ending with COD_GPS and the summed
            // retained value, and keep the same positions so the UNION inside the derived table
            // lines up.
            sql_resto = "\nSELECT month(r.VENCIMENTO) as MES, year(r.VENCIMENTO) as ANO, \n"
                    + "F.PIS, F.CPF_CNPJ, F.NOME, f.ID_FORNECEDOR, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, \n"
                    + "f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, f.CIDADE, \n"
                    + "case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, sum(l.VALOR) as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO L\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            // The commitment branch sums e.VALOR and leaves its last two columns unaliased; within
            // a UNION the column names come from the first branch, so the outer query still sees
            // COD_GPS and VL_RETIDO.
            sql_extra = "\nSELECT month(e.DATA) as MES, year(e.DATA) as ANO, \n"
                    + "F.PIS, F.CPF_CNPJ, F.NOME, f.ID_FORNECEDOR,\n" + "F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, e.VENCIMENTO, f.CIDADE, \n"
                    + "case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end, sum(e.VALOR)\n" + "FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                    + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
        }

        // Each radio sets the title; the supplier-type radios add F.ID_TIPO = 2 for the one titled
        // pessoa física and F.ID_TIPO = 1 for the one titled pessoa jurídica, to all three WHERE
        // texts.
        if (buttonGroup.isSelected(rdLista.getModel())) {
            titulo = "LISTAGEM GERAL DE RETENÇÕES";
        } else if (buttonGroup.isSelected(rdFisica.getModel())) {
            titulo = "LISTAGEM GERAL DE RETENÇÕES: PESSOA FISICA";
            where += " AND F.ID_TIPO = 2";
            where_resto += " AND F.ID_TIPO = 2";
            where_extra += " AND F.ID_TIPO = 2";

        } else if (buttonGroup.isSelected(rdJuridica.getModel())) {
            titulo = "LISTAGEM GERAL DE RETENÇÕES: PESSOA JURIDICA";
            where += " AND F.ID_TIPO = 1";
            where_resto += " AND F.ID_TIPO = 1";
            where_extra += " AND F.ID_TIPO = 1";
        } else if (buttonGroup.isSelected(rdDocumento.getModel())) {
            // The title takes the document text before the empty check, so an empty field gives a
            // title ending in ": " while the query searches for document "0".
            titulo = "LISTAGEM RETENÇÕES: " + txtDocumento.getText();
            // An empty field is written back as "0" in the visible widget, so after a run the user
            // sees 0 there; the branch on commitments filters e.DOCUMENTO instead of l.DOCUMENTO.
            if (txtDocumento.getText().length() == 0) {
                txtDocumento.setText("0");
            }
            where += " AND l.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText());
            where_resto += " AND l.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText());
            where_extra += " AND e.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText());
        } else if (buttonGroup.isSelected(rdCEI.getModel())) {
            // Same empty-to-"0" rule as the document filter; fc.CEI exists in all three branches
            // through the left join on r.ID_CEI.
            titulo = "LISTAGEM RETENÇÕES: " + txtCEI.getText();
            if (txtCEI.getText().length() == 0) {
                txtCEI.setText("0");
            }
            where += " AND fc.CEI = " + Util.quotarStr(txtCEI.getText());
            where_resto += " AND fc.CEI = " + Util.quotarStr(txtCEI.getText());
            where_extra += " AND fc.CEI = " + Util.quotarStr(txtCEI.getText());

        } else if (buttonGroup.isSelected(rdEmpenho.getModel())) {
            // The title shows the supplier name held in txtEmpenho, while the filter uses the
            // numeric code from txtCodEmpenho.
            titulo = "LISTAGEM RETENÇÕES: " + txtEmpenho.getText();
            if (txtCodEmpenho.getText().length() == 0) {
                txtCodEmpenho.setText("0");
            }
            // parseInt throws NumberFormatException for text that is not a plain integer; the
            // empty case was turned into "0" just above, which matches no E.ID_EMPENHO value that
            // is not 0.
            int id_empenho = Integer.parseInt(txtCodEmpenho.getText().trim());
            where += " AND E.ID_EMPENHO = " + id_empenho;
            where_resto += " AND E.ID_EMPENHO = " + id_empenho;
            where_extra += " AND E.ID_EMPENHO = " + id_empenho;
        }

        // The application code filter is added only to where and where_resto, whose FH is the
        // despesa sheet; the commitment branch does not get it. Its title replaces any title set
        // by the radio filters.
        if (ckAplica.isSelected()) {
            titulo = "LISTAGEM RETENÇÕES: " + txtCodAplica.getText();
            if (txtCodAplica.getText().length() == 0) {
                txtCodAplica.setText("0");
            }
            where += " and FH.ID_APLICACAO = " + Util.quotarStr(txtCodAplica.getText());
            where_resto += " and FH.ID_APLICACAO = " + Util.quotarStr(txtCodAplica.getText());
        } else {
            // Blanking the field when the box is unticked matters because its text is passed to
            // RptGPSAgrupado at the end of this method.
            txtCodAplica.setText("");
        }
        // Runs after the application code check, so with both boxes ticked the supplier name wins
        // the title. An empty code becomes "0" and is parsed as supplier 0.
        if (ckFornecedor.isSelected()) {
            titulo = "LISTAGEM RETENÇÕES: " + txtFornecedor.getText();
            if (txtCodFornecedor.getText().length() == 0) {
                txtCodFornecedor.setText("0");
            }
            int id_fornecedor = Integer.parseInt(txtCodFornecedor.getText().trim());
            where += " AND F.ID_FORNECEDOR = " + id_fornecedor;
            where_resto += " AND F.ID_FORNECEDOR = " + id_fornecedor;
            where_extra += " AND F.ID_FORNECEDOR = " + id_fornecedor;
        }

        // Monthly mode filters on the month of the liquidation date (commitment date in the extra
        // branch) but not on its year, which the base WHERE texts already fix for the first two
        // branches.
        if (rdMensal.isSelected()) {

            // The subtitle always shows Global.exercicio as the year, whatever year the query
            // texts use.
            subtitulo = "REFERÊNCIA: " + comboMes.getSelectedItem().toString() + "/" + Global.exercicio + "  -  " + descricao;

            // The month number is the combo index plus one: selecting "MARÇO" (index 2) gives mes
            // 3 and appends " AND MONTH(l.DATA) = 3".
            mes = comboMes.getSelectedIndex() + 1;
            mensal = true;
            where += " AND MONTH(l.DATA) = " + mes;
            // Retenções de anos anteriores
            where_resto += " AND MONTH(l.DATA) = " + mes + '\n';
            // The extra branch has no liquidation alias, so its month test reads the commitment
            // date e.DATA.
            where_extra += " AND MONTH(e.DATA) = " + mes + '\n';


        } else {
            // Period mode uses the same two texts three ways: raw for the subtitle, through
            // Util.parseSqlDate for the values handed to the report, and through Util.brToJavaDate
            // plus Util.quotarStr for the BETWEEN conditions.
            subtitulo = "PERÍODO DE " + txtData1.getText() + " À " + txtData2.getText() + "  -  " + descricao;
            // data1 and data2 stay "" in monthly mode; the report classes receive them either way.
            data1 = Util.parseSqlDate(txtData1.getText(), acesso.getSgbd());
            data2 = Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
            mensal = false;
            where += " AND l.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText()))
                    + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
            where_resto += " AND l.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText()))
                    + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
            where_extra += " AND e.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText()))
                    + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
        }

        // Adds the INSS condition to all three texts and marks the title with " - INSS"; it runs
        // after the title was last replaced, so the suffix always survives.
        if (rdFornecedorINSS.isSelected()) {
            where += " AND f.INSS = 'S'";
            where_resto += " AND f.INSS = 'S'";
            where_extra += " AND f.INSS = 'S'";
            titulo += " - INSS";
        }

        String group = "";
        String group_resto = "";
        String group_extra = "";

        // ORDER BY uses column positions, so its meaning depends on the select list: in ungrouped
        // SQL, 11, 8, 1 are VALOR, CPF_CNPJ and MES. Changing column order in the SELECTs changes
        // the sort.
        ord = " ORDER BY 11, 8, 1";

        // Grouping clauses repeat the non-aggregated columns of the inner SELECTs. Adding a column
        // to the inner select lists requires adding it here too, or the database will reject the
        // statement.
        if (chkAgrupar.isSelected()) {
            group = "\ngroup by MONTH(l.DATA), year(l.DATA) ,F.PIS, F.CPF_CNPJ, F.NOME, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO,f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, r.COD_GPS, f.COD_GPS, f.ID_FORNECEDOR, f.CIDADE";
            group_resto = "\ngroup by MONTH(l.DATA), year(l.DATA) ,F.PIS, F.CPF_CNPJ, F.NOME, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO,f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, r.COD_GPS, f.COD_GPS, f.ID_FORNECEDOR, f.CIDADE";
            group_extra = "\ngroup by MONTH(e.DATA), year(e.DATA) ,F.PIS, F.CPF_CNPJ, F.NOME, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO,f.CEP, fc.ID_CEI, fc.CEI, e.VENCIMENTO, r.COD_GPS, f.COD_GPS, f.ID_FORNECEDOR, f.CIDADE";
            // Closes the derived table opened in the grouped sql as z, regroups the UNIONed rows,
            // and sorts the outer result. There, positions 11, 8 and 1 are BAIRRO, ENDERECO and
            // MES of the outer list.
            ord = " )as z \ngroup by  z.MES, z.ANO, z.PIS, z.CPF_CNPJ, z.NOME, z.ID_FORNECEDOR,  z.ID_ORGAO, z.ENDERECO,\n z.FONE, z.NUMERO, z.BAIRRO, z.CEP, z.ID_CEI, z.CEI, z.VENCIMENTO\n, z.CIDADE, z.COD_GPS ORDER BY 11, 8, 1 ";
        }

        sqlFinal1 = "";
        sqlFinal2 = "";

        // With a single commitment chosen, the combo index picks one branch. Each branch has a
        // plain form for the list report and a grouped form for the grouped report; only the one
        // matching chkAgrupar is used later.
        if (rdEmpenho.isSelected()) {
            switch (comboTipoEmpenho.getSelectedIndex()) {
                case 0:
                    sqlFinal1 = sql + where + ord;
                    sqlFinal2 = sql + where + group + ord;
                    break;
                case 1:
                    sqlFinal1 = sql_extra + where_extra + ord;
                    sqlFinal2 = sql_extra + where_extra + group_extra + ord;
                    break;
                case 2:
                    sqlFinal1 = sql_resto + where_resto + ord;
                    sqlFinal2 = sql_resto + where_resto + group_resto + ord;
                    break;
            }
        } else {
            // UNION, unlike UNION ALL, removes rows identical in every column, so two retention
            // lines with the same values in all selected columns appear once in the list.
            sqlFinal1 = sql + where + "\nUNION\n" + sql_resto + where_resto + "\nUNION\n" + sql_extra + where_extra + ord;
            // Each branch carries its own GROUP BY before the UNION keyword, and ord is appended
            // once at the end so it applies to the combined result.
            sqlFinal2 = sql + where + group + "\nUNION\n" + sql_resto + where_resto + group_resto + "\nUNION\n" + sql_extra + where_extra + group_extra + ord;
        }
        boolean todos = false;
        todos = true;

        // The ungrouped list goes to RptGPS with sqlFinal1; only the grouped report also gets the
        // application code, the document text, the annulment flag and a year.
        if (!chkAgrupar.isSelected()) {
            // Prints the pieces to standard output without the UNION keywords; the statement
            // actually executed is sqlFinal1.
            System.out.println(sql + where + sql_resto + where_resto + sql_extra + where_extra + ord);
            RptGPS rpt = new RptGPS(this, acesso, visualizar, sqlFinal1, titulo, subtitulo, mensal, data1, data2, mes, where_extra, todos);
            rpt.exibirRelatorio();
        } else {
            System.out.println(sql + where + group + sql_resto + where_resto + group_resto + sql_extra + where_extra + group_extra + ord);
            // Receives sqlFinal2 plus where_extra on its own, the application code text (blank
            // when ckAplica is off) and the document text (possibly "0" after the empty check).
            RptGPSAgrupado rpt = new RptGPSAgrupado(this, acesso, visualizar, sqlFinal2, titulo, subtitulo, mensal, data1, data2, mes, where_extra, todos, txtCodAplica.getText(), txtDocumento.getText());
            // Up to 2012 the report year is Global.exercicio; after that it is parsed from txtAno,
            // so for exercicio 2013 and txtAno "2012" it is 2012. A non-numeric year field makes
            // parseInt throw here.
            int year = Global.exercicio <= 2012 ? Global.exercicio : Integer.parseInt(txtAno.getText());
            // The annulment flag is set before exibirRelatorio so the report sees it when it runs.
            rpt.setAnulacao(chkAnulacoes.isSelected());
            rpt.exibirRelatorio(year);
        }
    }

    /**
     * Same flow and filters as okSqlServer, written for Firebird: substring uses FROM/FOR, and
     * dates use EXTRACT(YEAR/MONTH FROM ...). A change to one of the two methods normally has to
     * be repeated in the other to keep both databases producing the same report.
     */
    private void okFirebird(Boolean visualizar) {
        String where_extra = "";
        String where = "";
        String where_resto = "";
        String sql_resto = "";
        String sql_extra = "";
        // Same conditions as the rdTodos form in okSqlServer: despesa prefix exclusions, plan pair
        // chosen by Global.exercicio <= 2012, commitment types EMO/SEO, EMR/SER or EME/SEE, and
        // the current órgão.
        if (rdTodos.isSelected()) {
            where = "WHERE substring(D.ID_DESPESA from 1 for 2) not in ('31') and substring(D.ID_DESPESA from 1 for 6) not in ('339036') " + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + Global.exercicio + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + ano : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio) + "\nand E.TIPO_DESPESA IN ('EMO', 'SEO') AND " + " E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            where_resto = "WHERE  substring(D.ID_DESPESA from 1 for 2) not in ('31') and substring(D.ID_DESPESA from 1 for 6) not in ('339036') " + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO < " + ano + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO < " + Global.exercicio + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio) + "\nand E.TIPO_DESPESA IN ('EMR', 'SER') AND " + " E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE') " + (Global.exercicio <= 2012 ? "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + ano + " " : "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio + " ") + "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " + "\nAND (select count(*) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO) > 0\n";

        } else {
            where = "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO') AND (F.INSS = 'S')" + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + ano + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio + " ") + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            // The INSS-only form again leaves out the despesa prefix exclusions and starts each
            // text with the commitment type and F.INSS = 'S'.
            where_resto = "WHERE E.TIPO_DESPESA IN ('EMR', 'SER') AND (F.INSS = 'S')" + (Global.exercicio <= 2012 ? "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO < " + ano + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio : "\nand FE.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO < " + Global.exercicio + " " + "AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio) + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ";
            where_extra = "WHERE E.TIPO_DESPESA IN ('EME', 'SEE') AND (F.INSS = 'S')" + (Global.exercicio <= 2012 ? "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\nAND E.ID_EXERCICIO = " + ano : "\nand FH.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '218810102')\nAND E.ID_EXERCICIO = " + Global.exercicio) + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                    "\nAND (select count(*) from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = E.ID_REGEMPENHO) > 0\n";

        }
        String sql, ord = "", titulo = "", subtitulo = "", sqlFinal1, sqlFinal2, data1 = "", data2 = "", descricao = "";
        int mes = 1;
        boolean mensal;
        // The ungrouped SELECTs match the SQL Server ones column for column, so the ordinal ORDER
        // BY and the report columns behave the same on both databases.
        if (!chkAgrupar.isSelected()) {
            sql = "select extract(month from r.VENCIMENTO) as MES, extract(year from r.VENCIMENTO) as ANO,\n"
                    + "E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, f.CIDADE,  \n" + "L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, \n"
                    + "r.VENCIMENTO, l.DOCUMENTO, case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, l.VALOR as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO l\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            sql_resto = "\nSELECT extract(month from r.VENCIMENTO) as MES, extract(year from r.VENCIMENTO) as ANO, \n"
                    + "E.ID_EMPENHO, E.NUMERO, FH.ID_UNIDADE, L.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, f.CIDADE,  \n" + "L.VALOR, L.ID_REGEMPENHO, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI,  \n"
                    + "r.VENCIMENTO, l.DOCUMENTO, case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, l.VALOR as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO L\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            // The commitment branch again fills the unit column with cast(0 as VARCHAR(8)) to keep
            // the UNION aligned, and takes MES and ANO from e.DATA.
            sql_extra = "\nSELECT extract(month from e.DATA) as MES, extract(year from e.DATA) as ANO, \n"
                    + "E.ID_EMPENHO, E.NUMERO, cast(0 as VARCHAR(8)), E.DOCUMENTO, F.PIS, F.CPF_CNPJ, F.NOME, f.CIDADE,  \n" + "E.VALOR, E.ID_REGEMPENHO, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, e.VENCIMENTO, \n"
                    + "e.DOCUMENTO, case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end, e.VALOR\n" + "FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
        } else {
            // The outer grouped SELECT names columns without an alias prefix, because the derived
            // table opened here is closed by ord without an alias.
            sql = "select MES, ANO, PIS, CPF_CNPJ, NOME, ID_FORNECEDOR, \n"
                    + "ID_ORGAO, ENDERECO, FONE, NUMERO, BAIRRO, CEP, ID_CEI, CEI, VENCIMENTO, CIDADE,\n"
                    + "COD_GPS,sum(VL_RETIDO) as VL_RETIDO \n" + "from (select extract(month from r.VENCIMENTO) as MES, extract(year from r.VENCIMENTO) as ANO,\n"
                    + "F.PIS, F.CPF_CNPJ, F.NOME, f.ID_FORNECEDOR,\n"
                    + "F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, f.CIDADE,  \n"
                    + "case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, sum(l.VALOR) as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO l\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            sql_resto = "\nSELECT extract(month from r.VENCIMENTO) as MES,extract(year from r.VENCIMENTO) as ANO, \n"
                    + "F.PIS, F.CPF_CNPJ, F.NOME, f.ID_FORNECEDOR, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, \n"
                    + "f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, f.CIDADE, \n"
                    + "case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end as COD_GPS, sum(l.VALOR) as VL_RETIDO\n"
                    + "FROM CONTABIL_LIQUIDACAO L\n" + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO AND FE.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FE.ID_REGPLANO\n" + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
            sql_extra = "\nSELECT extract(month from e.DATA) as MES, extract(year from e.DATA) as ANO, \n"
                    + "F.PIS, F.CPF_CNPJ, F.NOME, f.ID_FORNECEDOR,\n" + "F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO, f.CEP, fc.ID_CEI, fc.CEI, e.VENCIMENTO, f.CIDADE, \n"
                    + "case when r.COD_GPS is null or r.COD_GPS = 0 then f.COD_GPS else r.COD_GPS end, sum(e.VALOR)\n" + "FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN CONTABIL_RETENCAO R on R.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"
                    + "left join FORNECEDOR_CEI fc on fc.ID_CEI = r.ID_CEI\n";
        }

        // Filter choices, empty-to-"0" rules and title order are the same as in okSqlServer.
        if (buttonGroup.isSelected(rdLista.getModel())) {
            titulo = "LISTAGEM GERAL DE RETENÇÕES";
        } else if (buttonGroup.isSelected(rdFisica.getModel())) {
            titulo = "LISTAGEM GERAL DE RETENÇÕES: PESSOA FISICA";
            where += " AND F.ID_TIPO = 2";
            where_resto += " AND F.ID_TIPO = 2";
            where_extra += " AND F.ID_TIPO = 2";

        } else if (buttonGroup.isSelected(rdJuridica.getModel())) {
            titulo = "LISTAGEM GERAL DE RETENÇÕES: PESSOA JURIDICA";
            where += " AND F.ID_TIPO = 1";
            where_resto += " AND F.ID_TIPO = 1";
            where_extra += " AND F.ID_TIPO = 1";
        } else if (buttonGroup.isSelected(rdDocumento.getModel())) {
            titulo = "LISTAGEM RETENÇÕES: " + txtDocumento.getText();
            if (txtDocumento.getText().length() == 0) {
                txtDocumento.setText("0");
            }
            where += " AND l.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText());
            where_resto += " AND l.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText());
            where_extra += " AND e.DOCUMENTO = " + Util.quotarStr(txtDocumento.getText());
        } else if (buttonGroup.isSelected(rdCEI.getModel())) {
            titulo = "LISTAGEM RETENÇÕES: " + txtCEI.getText();
            if (txtCEI.getText().length() == 0) {
                txtCEI.setText("0");
            }
            where += " AND fc.CEI = " + Util.quotarStr(txtCEI.getText());
            where_resto += " AND fc.CEI = " + Util.quotarStr(txtCEI.getText());
            where_extra += " AND fc.CEI = " + Util.quotarStr(txtCEI.getText());

        } else if (buttonGroup.isSelected(rdEmpenho.getModel())) {
            titulo = "LISTAGEM RETENÇÕES: " + txtEmpenho.getText();
            if (txtCodEmpenho.getText().length() == 0) {
                txtCodEmpenho.setText("0");
            }
            // As in okSqlServer, a non-integer commitment code makes parseInt throw before any
            // report is created.
            int id_empenho = Integer.parseInt(txtCodEmpenho.getText().trim());
            where += " AND E.ID_EMPENHO = " + id_empenho;
            where_resto += " AND E.ID_EMPENHO = " + id_empenho;
            where_extra += " AND E.ID_EMPENHO = " + id_empenho;
        }

        // The application code filter is again added to the first two branches only.
        if (ckAplica.isSelected()) {
            titulo = "LISTAGEM RETENÇÕES: " + txtCodAplica.getText();
            if (txtCodAplica.getText().length() == 0) {
                txtCodAplica.setText("0");
            }
            where += " and FH.ID_APLICACAO = " + Util.quotarStr(txtCodAplica.getText());
            where_resto += " and FH.ID_APLICACAO = " + Util.quotarStr(txtCodAplica.getText());
        } else {
            txtCodAplica.setText("");
        }
        if (ckFornecedor.isSelected()) {
            titulo = "LISTAGEM RETENÇÕES: " + txtFornecedor.getText();
            if (txtCodFornecedor.getText().length() == 0) {
                txtCodFornecedor.setText("0");
            }
            int id_fornecedor = Integer.parseInt(txtCodFornecedor.getText().trim());
            where += " AND F.ID_FORNECEDOR = " + id_fornecedor;
            where_resto += " AND F.ID_FORNECEDOR = " + id_fornecedor;
            where_extra += " AND F.ID_FORNECEDOR = " + id_fornecedor;
        }

        // The month comes from comboMes the same way, but is compared with EXTRACT(MONTH FROM
        // ...).
        if (rdMensal.isSelected()) {

            subtitulo = "REFERÊNCIA: " + comboMes.getSelectedItem().toString() + "/" + Global.exercicio + "  -  " + descricao;

            mes = comboMes.getSelectedIndex() + 1;
            mensal = true;
            where += " AND EXTRACT(MONTH FROM l.DATA) = " + mes;
            // Retenções de anos anteriores
            where_resto += " AND EXTRACT(MONTH FROM l.DATA) = " + mes + '\n';
            where_extra += " AND EXTRACT(MONTH FROM e.DATA) = " + mes + '\n';


        } else {
            // The period conditions and report dates are built exactly as in okSqlServer, passing
            // acesso.getSgbd() to Util.parseSqlDate so it can format for this database.
            subtitulo = "PERÍODO DE " + txtData1.getText() + " À " + txtData2.getText() + "  -  " + descricao;
            data1 = Util.parseSqlDate(txtData1.getText(), acesso.getSgbd());
            data2 = Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
            mensal = false;
            where += " AND l.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText()))
                    + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
            where_resto += " AND l.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText()))
                    + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
            where_extra += " AND e.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText()))
                    + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + '\n';
        }

        if (rdFornecedorINSS.isSelected()) {
            where += " AND f.INSS = 'S'";
            where_resto += " AND f.INSS = 'S'";
            where_extra += " AND f.INSS = 'S'";
            titulo += " - INSS";
        }

        String group = "";
        String group_resto = "";
        String group_extra = "";

        // Same ordinal sort as in okSqlServer; in the ungrouped form 11, 8, 1 are VALOR, CPF_CNPJ
        // and MES.
        ord = " ORDER BY 11, 8, 1";

        // The GROUP BY texts use EXTRACT instead of MONTH and YEAR but list the same columns as in
        // okSqlServer.
        if (chkAgrupar.isSelected()) {
            group = "\ngroup by extract(month from l.DATA), extract(year from l.DATA) ,F.PIS, F.CPF_CNPJ, F.NOME, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO,f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, r.COD_GPS, f.COD_GPS, f.ID_FORNECEDOR, f.CIDADE";
            group_resto = "\ngroup by extract(month from l.DATA), extract(year from l.DATA) ,F.PIS, F.CPF_CNPJ, F.NOME, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO,f.CEP, fc.ID_CEI, fc.CEI, r.VENCIMENTO, r.COD_GPS, f.COD_GPS, f.ID_FORNECEDOR, f.CIDADE";
            group_extra = "\ngroup by extract(month from e.DATA), extract(year from e.DATA) ,F.PIS, F.CPF_CNPJ, F.NOME, F.ID_ORGAO, F.ENDERECO, F.FONE, f.NUMERO, f.BAIRRO,f.CEP, fc.ID_CEI, fc.CEI, e.VENCIMENTO, r.COD_GPS, f.COD_GPS, f.ID_FORNECEDOR, f.CIDADE";
            // Unlike the SQL Server form, the ORDER BY sits inside the parentheses, applying to
            // the inner UNION, and the outer query is grouped but has no ORDER BY of its own.
            ord = " ORDER BY 11, 8, 1 ) group by  MES, ANO, PIS, CPF_CNPJ, NOME, ID_FORNECEDOR,  ID_ORGAO, ENDERECO, FONE, NUMERO, BAIRRO, CEP, ID_CEI, CEI, VENCIMENTO, CIDADE, COD_GPS";
        }

        sqlFinal1 = "";
        sqlFinal2 = "";

        // Branch choice from comboTipoEmpenho works as in okSqlServer.
        if (rdEmpenho.isSelected()) {
            switch (comboTipoEmpenho.getSelectedIndex()) {
                case 0:
                    sqlFinal1 = sql + where + ord;
                    sqlFinal2 = sql + where + group + ord;
                    break;
                case 1:
                    sqlFinal1 = sql_extra + where_extra + ord;
                    sqlFinal2 = sql_extra + where_extra + group_extra + ord;
                    break;
                case 2:
                    sqlFinal1 = sql_resto + where_resto + ord;
                    sqlFinal2 = sql_resto + where_resto + group_resto + ord;
                    break;
            }
        } else {
            sqlFinal1 = sql + where + "\nUNION\n" + sql_resto + where_resto + "\nUNION\n" + sql_extra + where_extra + ord;
            sqlFinal2 = sql + where + group + "\nUNION\n" + sql_resto + where_resto + group_resto + "\nUNION\n" + sql_extra + where_extra + group_extra + ord;
        }
        boolean todos = false;
        todos = true;

        // Report choice and arguments are the same as in okSqlServer, including the year rule at
        // 2012.
        if (!chkAgrupar.isSelected()) {
            System.out.println(sql + where + sql_resto + where_resto + sql_extra + where_extra + ord);
            RptGPS rpt = new RptGPS(this, acesso, visualizar, sqlFinal1, titulo, subtitulo, mensal, data1, data2, mes, where_extra, todos);
            rpt.exibirRelatorio();
        } else {
            System.out.println(sql + where + group + sql_resto + where_resto + group_resto + sql_extra + where_extra + group_extra + ord);
            RptGPSAgrupado rpt = new RptGPSAgrupado(this, acesso, visualizar, sqlFinal2, titulo, subtitulo, mensal, data1, data2, mes, where_extra, todos, txtCodAplica.getText(), txtDocumento.getText());
            int year = Global.exercicio <= 2012 ? Global.exercicio : Integer.parseInt(txtAno.getText());
            rpt.setAnulacao(chkAnulacoes.isSelected());
            rpt.exibirRelatorio(year);
        }
    }
    /**
     * Set by both supplier lookups and read by txtCodFornecedorFocusLost; it holds the outcome of
     * the last lookup only.
     */
    private boolean fornecedor_encontrado = false;
    /**
     * Set only by buscarEmpenho(int, String, int); txtCodEmpenhoFocusLost clears the fields when
     * it is false, including when no lookup ran because the code was empty.
     */
    private boolean empenho_encontrado = false;

    /**
     * Looks up the name for a supplier code in the current órgão; a null result from Funcao means
     * not found, and then the flag is cleared and "" returned so the caller can show an empty
     * name.
     */
    private String buscarFornecedor(int id_fornecedor) {
        String saida = Funcao.buscarNomeFornecedor(acesso, Global.Orgao.id, id_fornecedor);
        if (saida != null) {
            this.fornecedor_encontrado = true;
            return saida;
        }
        this.fornecedor_encontrado = false;
        return "";
    }

    /**
     * Reads the year for the lookup from txtAno, or falls back to Global.exercicio when that text
     * is not an integer, and stores it in the field ano that the report queries also use. It then
     * shows the supplier name of the commitment found for that code and year; a non-integer code
     * just blanks the name.
     */
    public void buscarEmpenho(String sql_tipo) {
        if (Util.isInteger(txtCodEmpenho.getText())) {
            if (!Util.isInteger(txtAno.getText())) {
                ano = Global.exercicio;
            } else {
                ano = Integer.parseInt(txtAno.getText());
            }
            txtEmpenho.setText(buscarEmpenho(Integer.parseInt(
                    txtCodEmpenho.getText()), sql_tipo, ano));
        } else {
            txtEmpenho.setText("");
        }
    }

    /**
     * Searches suppliers by name through Funcao.buscarFornecedor; on a result, element 0 goes to
     * the code field and element 1 to the name field. A null result clears both fields and the
     * flag.
     */
    private void buscarFornecedor(String nome) {
        String[] fornecedor = Funcao.buscarFornecedor(acesso, Global.Orgao.id, nome, "Fornecedores similares");
        if (fornecedor != null) {
            this.fornecedor_encontrado = true;
            txtCodFornecedor.setText(fornecedor[0]);
            txtFornecedor.setText(fornecedor[1]);
        } else {
            this.fornecedor_encontrado = false;
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }
    }

    /**
     * Returns the supplier name for commitment id in exercise ano of the current órgão, or null
     * when no row matches, and sets empenho_encontrado to match. sql_tipo is concatenated right
     * after the id, so it must be empty or start with a space and a condition such as an extra AND
     * clause.
     */
    public String buscarEmpenho(int id, String sql_tipo, int ano) {
        // A new transaction is opened for each lookup and closed in the finally block.
        EddyConnection transacao = acesso.novaTransacao();
        String sql = "SELECT NOME FROM CONTABIL_EMPENHO E JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO WHERE E.ID_EMPENHO = "
                + id + sql_tipo + " AND E.ID_EXERCICIO = " + ano + " AND E.ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id);
        System.out.println(sql);
        ResultSet qry = null;
        try {
            qry = transacao.createEddyStatement().executeQuery(sql);
            // Only the first row is read; when several rows match, the name of whichever row comes
            // first is returned.
            if (qry.next()) {
                empenho_encontrado = true;
                return qry.getString(1);
            }
            empenho_encontrado = false;
            return null;
        } catch (Exception e) {
            // Any failure, SQL or otherwise, is rethrown unchecked, so it propagates to the Swing
            // listener that started the lookup.
            throw new RuntimeException(e);
        } finally {
            // Closes the statement through the result set and then the transaction, on success and
            // on failure alike.
            try {
                qry.getStatement().close();
                transacao.close();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Leaving the name field always runs a name search, which replaces the code and name or blanks
     * both when nothing is chosen.
     */
    private void txtFornecedorFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtFornecedorFocusLost
        buscarFornecedor(txtFornecedor.getText());
    }//GEN-LAST:event_txtFornecedorFocusLost

    /**
     * Runs on every key release, so typing "123" triggers lookups for 1, 12 and 123; a non-integer
     * text blanks the name without touching the found flag.
     */
    private void txtCodFornecedorKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodFornecedorKeyReleased
        if (Util.isInteger(txtCodFornecedor.getText())) {
            txtFornecedor.setText(buscarFornecedor(
                    Integer.parseInt(txtCodFornecedor.getText())));
        } else {
            txtFornecedor.setText("");
        }

        // Typing in the code field ticks the supplier filter, so the next report run is limited to
        // this supplier until the box is unticked.
        ckFornecedor.setSelected(true);

    }//GEN-LAST:event_txtCodFornecedorKeyReleased

    /**
     * Relies on the flag from the latest lookup: a code whose last lookup found nothing is cleared
     * together with its name when the field loses focus.
     */
    private void txtCodFornecedorFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodFornecedorFocusLost
        if (!fornecedor_encontrado) {
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }
    }//GEN-LAST:event_txtCodFornecedorFocusLost

    /**
     * Preview run: ok(TRUE) builds the SQL and hands visualizar true to the report.
     */
    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
        ok(Boolean.TRUE);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Print run: ok(FALSE) builds the same SQL as the preview and hands visualizar false to the
     * report.
     */
    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        ok(Boolean.FALSE);
    }//GEN-LAST:event_btnImprimirActionPerformed

    /**
     * An empty code skips the lookup; the found flag then still holds the result of the previous
     * lookup and decides whether the fields are cleared.
     */
    private void txtCodEmpenhoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodEmpenhoFocusLost
        if (!txtCodEmpenho.getText().equals("")) {
            buscarEmpenho(sql_tipo);
        }
        // Clearing here means a code that was not found is removed, so ok turns the empty field
        // into "0" if rdEmpenho is chosen.
        if (!empenho_encontrado) {
            txtCodEmpenho.setText("");
            txtEmpenho.setText("");
        }
    }//GEN-LAST:event_txtCodEmpenhoFocusLost

    /**
     * Does nothing; the commitment lookup runs only when the code field loses focus.
     */
    private void txtCodEmpenhoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodEmpenhoKeyReleased
    }//GEN-LAST:event_txtCodEmpenhoKeyReleased

    private void txtEmpenhoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtEmpenhoFocusLost
    }//GEN-LAST:event_txtEmpenhoFocusLost

    private void txtDocumentoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDocumentoFocusLost

    }//GEN-LAST:event_txtDocumentoFocusLost

    private void txtCEIFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCEIFocusLost
    }//GEN-LAST:event_txtCEIFocusLost

    private void txtCodAplicaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodAplicaFocusLost
    }//GEN-LAST:event_txtCodAplicaFocusLost

    /**
     * Typing in the supplier name field ticks the supplier filter, as typing in the code field
     * does.
     */
    private void txtFornecedorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtFornecedorKeyPressed
        ckFornecedor.setSelected(true);
    }//GEN-LAST:event_txtFornecedorKeyPressed

    /**
     * Refreshes the supplier name from the supplier code when the year field loses focus; a
     * non-integer supplier code blanks the name.
     */
    private void txtAnoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtAnoFocusLost
        if (Util.isInteger(txtCodFornecedor.getText())) {
            txtFornecedor.setText(buscarFornecedor(
                    Integer.parseInt(txtCodFornecedor.getText())));
        } else {
            txtFornecedor.setText("");
        }
    }//GEN-LAST:event_txtAnoFocusLost

    private void txtAnoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtAnoKeyReleased
    }//GEN-LAST:event_txtAnoKeyReleased

    /**
     * Keeps chkAnulacoes visible only while grouping is on, since only the grouped report reads
     * it.
     */
    private void chkAgruparActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkAgruparActionPerformed
        if (chkAgrupar.isSelected()) {
            chkAnulacoes.setVisible(true);
        } else {
            chkAnulacoes.setVisible(false);
        }

    }//GEN-LAST:event_chkAgruparActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.ButtonGroup GroupTipo;
    private javax.swing.ButtonGroup GroupOpcao;
    private javax.swing.ButtonGroup GroupConta;
    private javax.swing.ButtonGroup GroupFornecedor;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.JCheckBox chkAgrupar;
    private javax.swing.JCheckBox chkAnulacoes;
    private javax.swing.JCheckBox ckAplica;
    private javax.swing.JCheckBox ckFornecedor;
    /**
     * comboMes, comboTipoEmpenho, rdEmpenho, txtAno and txtCodEmpenho are public, so code outside
     * this class can read or preset them before ok runs.
     */
    public javax.swing.JComboBox comboMes;
    public javax.swing.JComboBox comboTipoEmpenho;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator8;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdCEI;
    private javax.swing.JRadioButton rdDocumento;
    public javax.swing.JRadioButton rdEmpenho;
    private javax.swing.JRadioButton rdFisica;
    private javax.swing.JRadioButton rdFornecedorINSS;
    private javax.swing.JRadioButton rdJuridica;
    private javax.swing.JRadioButton rdLista;
    private javax.swing.JRadioButton rdMensal;
    private javax.swing.JRadioButton rdPeriodo;
    private javax.swing.JRadioButton rdTodos;
    public componente.EddyNumericField txtAno;
    private javax.swing.JTextField txtCEI;
    private javax.swing.JTextField txtCodAplica;
    public componente.EddyNumericField txtCodEmpenho;
    private componente.EddyNumericField txtCodFornecedor;
    private componente.EddyFormattedTextField txtData1;
    private componente.EddyFormattedTextField txtData2;
    private javax.swing.JTextField txtDocumento;
    private javax.swing.JTextField txtEmpenho;
    private javax.swing.JTextField txtFornecedor;
    /**
     * Supplies the database name used by ok to choose the dialect and the transactions used by
     * buscarEmpenho; it is assigned in the constructor after initComponents.
     */
    private Acesso acesso;
    /**
     * Extra condition text appended to the commitment lookup query; the "" initial value is
     * replaced by the constructor argument.
     */
    private String sql_tipo = "";
    // End of variables declaration//GEN-END:variables
}
