/*
 * Shows a modal form that filters empenho records by executing unit, date range and ficha range,
 * then prints or previews them through RptEmpenhoUnidade. The four-argument constructor builds the
 * widgets, stores the Acesso handle and tipo, and fills the unit combo from CONTABIL_UNIDADE for
 * Global.exercicio before clearing its selection. The Imprimir and Visualizar buttons and the F6
 * and F7 hooks all lead into ok, differing only in the preview flag, while Cancelar and F5 just
 * dispose. ok concatenates a fixed SELECT, a WHERE bound to Global.Orgao.id and the exercise, the
 * optional filter lines and an ORDER BY, then passes the text and titles to the report and closes
 * the dialog.
 */
package contabil.empenho;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptEmpenhoUnidade;

public class DlgEmpenhoUnidade extends HotkeyDialog {

    /**
     * Pairs rdTodos and rdSelecao; ok asks it whether rdSelecao's model is the selected one to
     * decide whether to add the unit filter.
     */
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    /**
     * Pairs rdDivididaUnidade and rdContinua1 so that at most one is on; only
     * rdDivididaUnidade.isSelected() is read, and it is passed to the report as its last argument.
     */
    private ButtonGroup buttonGroup1;
    private JCheckBox ckFicha;
    private JCheckBox ckPeriodo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JSeparator jSeparator5;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JRadioButton rdContinua;
    private JRadioButton rdContinua1;
    private JRadioButton rdDivididaRecurso;
    private JRadioButton rdDivididaUnidade;
    private JRadioButton rdSelecao;
    private JRadioButton rdTodos;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    private EddyNumericField txtFicha1;
    private EddyNumericField txtFicha2;
    /**
     * Holds CampoValor entries whose label is the masked unit id plus the name and whose id is the
     * raw ID_UNIDADE used in the SQL filter.
     */
    private JComboBox txtUnidade;
    /**
     * Report kind; ok treats "EMO" as the orçamentário listing and every other value as EMR, both
     * for the TIPO_DESPESA filter and for the title.
     */
    private String tipo;

    /**
     * Starts as the caller's header text shown in labTitulo; ok overwrites it with the report
     * title before passing it on, which does not change the label already shown.
     */
    private String titulo;

    /**
     * Database handle used by preencherUnidade and handed to the report; it must be assigned
     * before preencherUnidade runs.
     */
    private Acesso acesso;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        Group = new ButtonGroup();
        buttonGroup1 = new ButtonGroup();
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
        ckPeriodo = new JCheckBox();
        ckFicha = new JCheckBox();
        txtFicha1 = new EddyNumericField();
        txtFicha2 = new EddyNumericField();
        jLabel1 = new JLabel();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        rdTodos = new JRadioButton();
        rdSelecao = new JRadioButton();
        jSeparator5 = new JSeparator();
        txtUnidade = new JComboBox<>();
        jPanel6 = new JPanel();
        rdDivididaUnidade = new JRadioButton();
        rdContinua1 = new JRadioButton();

        // Closing the window from its frame disposes it just as fechar does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("IMPRIMIR");

        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 65, Short.MAX_VALUE)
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

        // The NORTH constraint places this header above the form body, which is added at CENTER,
        // with the button bar at SOUTH.
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new Color(250, 250, 250));
        btnCancelar.setFont(new Font("SansSerif", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button delegates to a handler that ends in ok or fechar, so mouse clicks and the
        // function-key hooks share one code path.
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setBackground(new Color(250, 250, 250));
        btnImprimir.setFont(new Font("SansSerif", 0, 11));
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
        btnVisualizar.setFont(new Font("SansSerif", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        ckPeriodo.setBackground(new Color(255, 255, 255));
        ckPeriodo.setFont(new Font("SansSerif", 0, 11));
        ckPeriodo.setText("Período:");
        ckPeriodo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        ckFicha.setBackground(new Color(255, 255, 255));
        ckFicha.setFont(new Font("SansSerif", 0, 11));
        ckFicha.setText("Ficha Nº:");
        ckFicha.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtFicha1.setForeground(new Color(0, 0, 255));
        txtFicha1.setDecimalFormat("");
        txtFicha1.setFont(new Font("SansSerif", 1, 11));
        // Integer-only input matters because ok inserts the raw text of both ficha fields straight
        // into the BETWEEN clause.
        txtFicha1.setIntegerOnly(true);
        txtFicha1.setName(""); // NOI18N

        txtFicha2.setForeground(new Color(0, 0, 255));
        txtFicha2.setDecimalFormat("");
        txtFicha2.setFont(new Font("SansSerif", 1, 11));
        txtFicha2.setIntegerOnly(true);
        txtFicha2.setName(""); // NOI18N

        jLabel1.setFont(new Font("SansSerif", 0, 11));
        jLabel1.setText(" à");

        txtData1.setForeground(new Color(0, 0, 255));
        txtData1.setFont(new Font("SansSerif", 1, 11));
        // The ##/##/#### mask fixes a two-two-four digit layout that ok converts with
        // Util.brToJavaDate before quoting it into the SQL.
        txtData1.setMask("##/##/####");
        txtData1.setName(""); // NOI18N

        jLabel3.setFont(new Font("SansSerif", 0, 11));
        jLabel3.setText("à");

        txtData2.setForeground(new Color(0, 0, 255));
        txtData2.setFont(new Font("SansSerif", 1, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName(""); // NOI18N

        rdTodos.setBackground(new Color(255, 255, 255));
        Group.add(rdTodos);
        rdTodos.setFont(new Font("SansSerif", 0, 11));
        // All units is the default, so no ID_UNIDADE filter is added unless the user switches to
        // rdSelecao.
        rdTodos.setSelected(true);
        rdTodos.setText("Todos as unidades:");
        rdTodos.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdSelecao.setBackground(new Color(255, 255, 255));
        Group.add(rdSelecao);
        rdSelecao.setFont(new Font("SansSerif", 0, 11));
        rdSelecao.setText("Somente a unidade selecionada:");
        rdSelecao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtUnidade.setBackground(new Color(255, 255, 255));
        txtUnidade.setFont(new Font("SansSerif", 0, 11));

        jPanel6.setBorder(BorderFactory.createTitledBorder(null, "Listagem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 11)));
        jPanel6.setOpaque(false);

        buttonGroup1.add(rdDivididaUnidade);
        rdDivididaUnidade.setFont(new Font("Dialog", 0, 11));
        // Default listing style; its selected state becomes the report's last constructor
        // argument.
        rdDivididaUnidade.setSelected(true);
        rdDivididaUnidade.setText("Dividida por unidade");
        rdDivididaUnidade.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        buttonGroup1.add(rdContinua1);
        rdContinua1.setFont(new Font("Dialog", 0, 11));
        rdContinua1.setText("Contínua");
        rdContinua1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .add(rdDivididaUnidade)
                .addPreferredGap(LayoutStyle.RELATED, 106, Short.MAX_VALUE)
                .add(rdContinua1)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdDivididaUnidade)
                    .add(rdContinua1))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(ckPeriodo)
                .add(9, 9, 9)
                .add(txtData1, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel3, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtData2, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(70, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdTodos)
                    .add(rdSelecao))
                .addContainerGap())
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(ckFicha)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFicha1, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                .add(3, 3, 3)
                .add(jLabel1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .add(4, 4, 4)
                .add(txtFicha2, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(151, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(29, 29, 29)
                .add(txtUnidade, 0, 317, Short.MAX_VALUE)
                .addContainerGap())
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertical order of the body: the two unit radios, the combo, a separator, the period row,
        // the ficha row, then the Listagem box.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdTodos)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdSelecao)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtUnidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(ckPeriodo))
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(ckFicha)
                    .add(txtFicha1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtFicha2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above, so no explicit setSize is needed
        // here.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Preview path: ok(true) asks the report to display rather than print.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {// GEN-FIRST:event_btnVisualizarActionPerformed
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {// GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }// GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Print path: the same query building as preview, with visualizar false.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {// GEN-FIRST:event_btnImprimirActionPerformed
        ok(false);
    }// GEN-LAST:event_btnImprimirActionPerformed

    /**
     * Keyboard twin of the F5 - Cancelar button.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Keyboard twin of F6 - Imprimir, building the same query for printing rather than preview.
     */
    protected void eventoF6() {
        ok(false);
    }

    /**
     * Keyboard twin of F7 - Visualizar.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Loads only units with TIPO_UNIDADE 'E' for the current Global.exercicio, in ID_UNIDADE
     * order, appending one combo item per row; each row from getMatrizPura is read as an Object[]
     * with the id at index 0 and the name at index 1. It only appends, so a second call would
     * duplicate the entries.
     */
    private void preencherUnidade() {
        String sql = "SELECT ID_UNIDADE, NOME FROM CONTABIL_UNIDADE WHERE TIPO_UNIDADE = 'E' AND ID_EXERCICIO = " + Global.exercicio + " ORDER BY ID_UNIDADE";
        Vector qry = acesso.getMatrizPura(sql);
        for (int i = 0; i < qry.size(); i++) {
            Object[] item = (Object[]) qry.get(i);
            // The label shows the id through the ##.##.## mask followed by " - " and the name,
            // while the stored id keeps the unmasked value for the query.
            txtUnidade.addItem(new CampoValor(Util.mascarar("##.##.##", Util.extrairStr(item[0])) + " - " + Util.extrairStr(item[1]), Util.extrairStr(item[0])));
        }
    }

    /**
     * Only creates the bare dialog and does not build the form, so the widgets stay null unless
     * initComponents follows, as the four-argument constructor does.
     */
    public DlgEmpenhoUnidade(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Order matters: initComponents must run before labTitulo is set, and acesso must be assigned
     * before preencherUnidade queries through it. Clearing the selection afterwards means that
     * choosing rdSelecao without picking a unit makes ok return without a report.
     */
    public DlgEmpenhoUnidade(Acesso acesso, String titulo, String tipo, String anula) {
        this(null, true);
        initComponents();
        this.acesso = acesso;
        this.tipo = tipo;
        this.titulo = titulo;
        this.labTitulo.setText(titulo);
        preencherUnidade();
        txtUnidade.setSelectedIndex(-1);
    }

    /**
     * Disposes the dialog; used by Cancelar, F5 and after a report has been produced.
     */
    private void fechar() {
        this.dispose();
    }

    /**
     * Builds the report query from four pieces joined in the order sql, where, cmd, ord, so every
     * filter added to cmd starts with AND and ends with a newline to follow the WHERE line.
     * Invalid choices (rdSelecao with no unit, a first ficha above the last, or unparsable ficha
     * text) return early with no message and leave the dialog open.
     */
    private void ok(Boolean visualizar) {
        // Base condition every listing shares: the organ in Global.Orgao.id, quoted through
        // Util.quotarStr, and the current exercise.
        String where = "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO = " + Global.exercicio + "\n";
        String cmd = "";
        String ord = "";
        String subtitulo = "";
        String sql = "";
        // Joins each empenho to its ficha, despesa, unit and fornecedor; the unit join goes
        // through the ficha's ID_UNIDADE, so the unit filter below tests FH rather than E.
        sql = "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR, D.ID_DESPESA AS DESPESA,\n"
                + "FH.ID_RECURSO, FH.ID_UNIDADE, U.NOME AS UNIDADE, E.ID_REGEMPENHO, E.ID_EXERCICIO, E.TIPO_DESPESA\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n";
        // cmd is assigned here, not appended, which starts the filter list; in the all-units case
        // both titles end with a trailing space.
        if (tipo.equals("EMO")) {
            cmd = "AND E.TIPO_DESPESA = 'EMO'\n";
            titulo = "LISTAGEM DE EMPENHOS ORÇAMENTARIOS - POR UNIDADE EXECUTORA ";
        } else {
            cmd = "AND E.TIPO_DESPESA = 'EMR'\n";
            titulo = "LISTAGEM GERAL DE RESTOS A PAGAR - POR UNIDADE EXECUTORA ";
        }

        // Unit filter applies only when rdSelecao is chosen; the EMO title then just loses its
        // trailing space, while the other kind switches to the EMPENHOS RESTOS A PAGAR wording.
        if (Group.isSelected(rdSelecao.getModel())) {
            if (txtUnidade.getSelectedIndex() == -1) {
                return;
            }
            // The selected item's raw id, not its masked label, goes into the query.
            cmd = cmd + "AND FH.ID_UNIDADE = " + Util.quotarStr(((CampoValor) txtUnidade.getSelectedItem()).getId()) + "\n";
            if (tipo.equals("EMO")) {
                titulo = "LISTAGEM DE EMPENHOS ORÇAMENTARIOS - POR UNIDADE EXECUTORA" ;
            } else {
                titulo = "LISTAGEM DE EMPENHOS RESTOS A PAGAR - POR UNIDADE EXECUTORA";
            }
        }
        // Both date fields are used as typed: subtitulo records the range in the entered format
        // while the SQL gets the converted and quoted form.
        if (ckPeriodo.isSelected()) {
            cmd = cmd + "AND E.DATA BETWEEN " + Util.quotarStr(Util.brToJavaDate(txtData1.getText())) + " AND " + Util.quotarStr(Util.brToJavaDate(txtData2.getText())) + "\n";
            subtitulo = "PERIODO " + txtData1.getText() + " A " + txtData2.getText();
        }
        // getDoubleValue can throw ParseException for text it cannot read; that case prints the
        // trace and abandons the run. Equal bounds pass, so 7 to 7 yields BETWEEN 7 AND 7 and
        // lists a single ficha, while 9 to 7 returns with no report.
        if (ckFicha.isSelected()) {
            try {
                if (txtFicha1.getDoubleValue() > txtFicha2.getDoubleValue()) {
                    return;
                }
                cmd = cmd + "AND E.ID_FICHA BETWEEN " + txtFicha1.getText() + " AND " + txtFicha2.getText() + "\n";
                // Appended with a leading space, so without a period filter the subtitle begins
                // with a space, e.g. " FICHA 7 A 9".
                subtitulo = subtitulo + " FICHA " + txtFicha1.getText() + " A " + txtFicha2.getText();
            } catch (ParseException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Sorting by unit name, then date, keeps each unit's rows together in date order.
        ord = "ORDER BY U.NOME, E.DATA";
        // Writes the full query to standard output before the report runs.
        System.out.println(sql+where+cmd+ord);
        // The dates are converted even when ckPeriodo is off and are passed to the report in
        // either case.
        String data1 = Util.brToJavaDate(txtData1.getText());
        String data2 = Util.brToJavaDate(txtData2.getText());
        // The report receives this dialog as owner, the assembled SQL, the chosen title and
        // subtitle, tipo, the converted dates and the listing-style flag.
        relatorio.RptEmpenhoUnidade rpt = new relatorio.RptEmpenhoUnidade(this, acesso, visualizar, sql+where+cmd+ord, titulo, subtitulo, tipo, data1, data2, rdDivididaUnidade.isSelected());
        rpt.exibirRelatorio();
        // Disposal happens after exibirRelatorio returns, so only a run that reaches the report
        // closes the dialog.
        fechar();

    }
}
