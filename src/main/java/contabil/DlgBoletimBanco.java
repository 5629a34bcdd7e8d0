/*
 * Collects options for a bank bulletin report, turns them into one SQL query string plus flags,
 * and hands them to one of two report classes. The constructor that takes Acesso and estado builds
 * the widgets and then stores both values. The Imprimir and Visualizar buttons and the F6 and F7
 * keys call ok with false or true, and Cancelar and F5 close the dialog. ok reads every radio
 * group and checkbox, joins SELECT, WHERE, the extra filter and ORDER BY in that order, and picks
 * RptBoletimBanco or RptBoletimBancoTipo from chkTipo. It then shows the report and disposes the
 * dialog.
 */
package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.tesouraria.RptBoletimBanco;
import relatorio.tesouraria.RptBoletimBancoTipo;

public class DlgBoletimBanco extends HotkeyDialog {

    /**
     * Holds rdMensal and rdPeriodo. ok tests only rdMensal, so period mode is simply its else
     * branch.
     */
    private ButtonGroup GroupOpcao;
    /**
     * Holds rdFicha and rdNumero, which choose the ORDER BY column that ok appends last.
     */
    private ButtonGroup GroupOrdem;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    /**
     * Holds rdContabil and rdConciliado. ok checks only rdConciliado to choose the query, the
     * title and the extra type filter.
     */
    private ButtonGroup buttonGroup;
    /**
     * Holds rdNormal, rdSaldo and rdMovimento. Only the saldo and movimento states reach the
     * report, so Normal is the case where both flags are false, and at most one of them is ever
     * true.
     */
    private ButtonGroup buttonGroup1;
    /**
     * When checked, selects RptBoletimBancoTipo instead of RptBoletimBanco and puts C.TIPO_CONTA
     * first in the ORDER BY.
     */
    private JCheckBox chkTipo;
    /**
     * When checked, ok adds C.ATIVO = 'S', so only rows marked active remain.
     */
    private JCheckBox ckContaInativa;
    /**
     * Its items run in calendar order because ok takes the month number as selected index plus
     * one.
     */
    private JComboBox comboMes;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator3;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JRadioButton rdConciliado;
    private JRadioButton rdContabil;
    private JRadioButton rdFicha;
    private JRadioButton rdMensal;
    private JRadioButton rdMovimento;
    private JRadioButton rdNormal;
    private JRadioButton rdNumero;
    private JRadioButton rdPeriodo;
    private JRadioButton rdSaldo;
    /**
     * Period start date. Read only when rdPeriodo is selected, then converted with
     * Util.parseSqlDate; txtData2 is the end date.
     */
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;

    /**
     * Passed through unchanged to the report constructor and not used anywhere else in this
     * dialog.
     */
    private Acesso acesso;
    /**
     * Passed only to RptBoletimBanco; the grouped RptBoletimBancoTipo is built without it.
     */
    private String estado;

    /**
     * Only sets the owner and modality and does not call initComponents, so every widget field
     * stays null. ok would then fail, so a usable dialog comes from the other constructor.
     */
    public DlgBoletimBanco(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public DlgBoletimBanco(Acesso acesso, String estado) {
        // Creates a modal dialog with no owner frame. initComponents has to run here because ok
        // and the layout rely on every widget field being set.
        this(null, true);
        initComponents();
        this.estado = estado;
        this.acesso = acesso;

    }

    /**
     * Shared close path for Cancelar, F5 and the end of ok, so the dialog is gone once a report
     * has been shown or printed.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Builds the query from the current widget state and opens the report. visualizar is passed
     * unchanged to the report constructor; the Visualizar paths pass true and the Imprimir paths
     * pass false.
     */
    private void ok(Boolean visualizar) {
        String sql;
        // Every query starts with CAIXA = 'N' and the current organ id from Global.Orgao, quoted
        // by Util.quotarStr. The inactive-account filter is appended with AND, so this base
        // condition must come first.
        String where = "WHERE C.CAIXA = 'N' AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n";
        String titulo;
        String subtitulo;
        // cmd is filled only in conciliated mode, and the empty string adds nothing otherwise. ord
        // stays empty if neither order button is selected, which leaves the query unsorted.
        String cmd = "";
        String ord = "";
        // In monthly mode data1 and data2 stay empty, and in period mode mes keeps 1. The report
        // receives all of them together with the mensal flag.
        String data1 = "";
        String data2 = "";
        boolean mensal;
        int mes = 1;

        // Conciliated mode limits accounts to TIPO_CONTA M or C and uses SELECT distinct with
        // C.NUMERO as the first column. Both queries return eight columns in the same order, and
        // only that first column differs from the contábil query.
        if (rdConciliado.isSelected()) {
            cmd += " and C.TIPO_CONTA in ('M', 'C')\n";
            sql = "SELECT distinct C.NUMERO, "
                    + "C.NOME, "
                    + "C.ID_BANCO, B.NOME, "
                    + "C.ID_RECURSO, R.NOME, "
                    + "C.NUMERO||' '||C.DIGITO_CONTA AS NUMERO, "
                    + "C.TIPO_CONTA\n"
                    + "FROM CONTABIL_CONTA C\n"
                    + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON  R.ID_RECURSO = C.ID_RECURSO\n";
            titulo = "BOLETIM DE BANCOS CONCILIADO";
        } else {
            // Contábil mode starts the row with C.ID_CONTA and applies no account-type filter.
            sql = "SELECT C.ID_CONTA, "
                    + "C.NOME, "
                    + "C.ID_BANCO, B.NOME, "
                    + "C.ID_RECURSO, R.NOME, "
                    + "C.NUMERO||' '||C.DIGITO_CONTA AS NUMERO, "
                    + "C.TIPO_CONTA\n"
                    + "FROM CONTABIL_CONTA C\n"
                    + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON  R.ID_RECURSO = C.ID_RECURSO\n";
            titulo = "BOLETIM DE BANCOS CONTÁBIL";

        }

        // Example: with MARÇO selected, the index is 2, so mes becomes 3 and the subtitle reads
        // REFERÊNCIA: MARÇO/ followed by Global.exercicio.
        if (rdMensal.isSelected()) {
            subtitulo = "REFERÊNCIA: " + comboMes.getSelectedItem().toString() + "/" + Global.exercicio;
            mes = comboMes.getSelectedIndex() + 1;
            mensal = true;
        } else {
            // The subtitle shows the dates exactly as typed. The query values are converted for
            // the database type reported by Global.gAcesso.getSgbd(), not by the acesso field.
            subtitulo = "PERIODO DE " + txtData1.getText() + " A " + txtData2.getText();
            data1 = Util.parseSqlDate(txtData1.getText(), Global.gAcesso.getSgbd());
            data2 = Util.parseSqlDate(txtData2.getText(), Global.gAcesso.getSgbd());
            mensal = false;
        }

        // Without grouping, the order is by account id or number. With grouping, TIPO_CONTA comes
        // first, so rdNumero with chkTipo checked gives ORDER BY C.TIPO_CONTA, C.NUMERO.
        if (!chkTipo.isSelected()) {
            if (GroupOrdem.isSelected(rdFicha.getModel())) {
                ord = "ORDER BY C.ID_CONTA";
            } else if (GroupOrdem.isSelected(rdNumero.getModel())) {
                ord = "ORDER BY C.NUMERO";
            }
        } else {
            if (GroupOrdem.isSelected(rdFicha.getModel())) {
                ord = "ORDER BY C.TIPO_CONTA, C.ID_CONTA";
            } else if (GroupOrdem.isSelected(rdNumero.getModel())) {
                ord = "ORDER BY C.TIPO_CONTA, C.NUMERO";
            }
        }

        // Appended straight after the base WHERE text and before cmd, so both extra conditions sit
        // inside the WHERE clause ahead of ORDER BY.
        if (ckContaInativa.isSelected()) {
            where += " AND C.ATIVO = 'S'";
        }
        // Writes the full assembled query to standard output on every run.
        System.out.println(sql + where + cmd + ord);

        // The same query, subtitle, dates, month and flags go to both reports, in the order saldo,
        // conciliado, title, movimento. Only RptBoletimBanco also receives estado.
        if (!chkTipo.isSelected()) {
            RptBoletimBanco rpt = new RptBoletimBanco(this, acesso, visualizar, sql + where + cmd + ord, subtitulo, mensal, data1, data2, mes, rdSaldo.isSelected(), rdConciliado.isSelected(), titulo, rdMovimento.isSelected(), estado);
            rpt.exibirRelatorio();
        } else {
            RptBoletimBancoTipo rpt = new RptBoletimBancoTipo(this, acesso, visualizar, sql + where + cmd + ord, subtitulo, mensal, data1, data2, mes, rdSaldo.isSelected(), rdConciliado.isSelected(), titulo, rdMovimento.isSelected());
            rpt.exibirRelatorio();
        }
        // Runs after exibirRelatorio returns, in both preview and print mode.
        fechar();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Four independent groups, so one choice in each of kind, order, date mode and account
        // filter stays exclusive.
        buttonGroup = new ButtonGroup();
        GroupOrdem = new ButtonGroup();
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
        rdContabil = new JRadioButton();
        rdConciliado = new JRadioButton();
        rdFicha = new JRadioButton();
        rdNumero = new JRadioButton();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        comboMes = new JComboBox();
        rdMensal = new JRadioButton();
        rdPeriodo = new JRadioButton();
        chkTipo = new JCheckBox();
        rdNormal = new JRadioButton();
        rdSaldo = new JRadioButton();
        rdMovimento = new JRadioButton();
        ckContaInativa = new JCheckBox();

        // Closing the window from its frame disposes it, the same as fechar.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("BOLETIM DE BANCOS");

        labSubTitulo.setFont(new Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para a impressão");

        // The icon is loaded from the classpath at /img/imprimir_48.png, so that resource must be
        // packaged with the classes.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(LayoutStyle.RELATED, 92, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(labSubTitulo)
                        .add(12, 12, 12)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Header panel goes NORTH, the buttons SOUTH and the options body CENTER of the content
        // pane.
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new Color(250, 250, 250));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Cancelar, Imprimir and Visualizar route to the same actions as the F5, F6 and F7 hotkeys
        // named in their labels.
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
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(55, Short.MAX_VALUE)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        rdContabil.setBackground(new Color(255, 255, 255));
        buttonGroup.add(rdContabil);
        rdContabil.setFont(new Font("Dialog", 0, 11));
        // Contábil is the default, so without user changes ok builds the ID_CONTA query with no
        // type filter.
        rdContabil.setSelected(true);
        rdContabil.setText("Boletim contábil");
        rdContabil.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdConciliado.setBackground(new Color(255, 255, 255));
        buttonGroup.add(rdConciliado);
        rdConciliado.setFont(new Font("Dialog", 0, 11));
        rdConciliado.setText("Boletim conciliado");
        rdConciliado.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdFicha.setBackground(new Color(255, 255, 255));
        GroupOrdem.add(rdFicha);
        rdFicha.setFont(new Font("Dialog", 0, 11));
        // Ficha order is the default, so an untouched dialog yields ORDER BY C.ID_CONTA, or
        // C.TIPO_CONTA, C.ID_CONTA when grouped.
        rdFicha.setSelected(true);
        rdFicha.setText("Ordem de ficha");
        rdFicha.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdNumero.setBackground(new Color(255, 255, 255));
        GroupOrdem.add(rdNumero);
        rdNumero.setFont(new Font("Dialog", 0, 11));
        rdNumero.setText("Ordem de Número");
        rdNumero.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        txtData1.setForeground(new Color(0, 0, 255));
        txtData1.setFont(new Font("Dialog", 0, 11));
        // Both date fields use a two, two, four digit mask. Their text is converted only in period
        // mode.
        txtData1.setMask("##/##/####");
        txtData1.setName(""); // NOI18N

        jLabel3.setFont(new Font("Dialog", 0, 11));
        jLabel3.setText("à");

        txtData2.setForeground(new Color(0, 0, 255));
        txtData2.setFont(new Font("Dialog", 0, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName(""); // NOI18N

        comboMes.setBackground(new Color(250, 250, 250));
        comboMes.setFont(new Font("Dialog", 0, 11));
        // Twelve entries. Reordering or adding items would shift the month number that ok derives
        // from the index.
        comboMes.setModel(new DefaultComboBoxModel(new String[] { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" }));

        rdMensal.setBackground(new Color(255, 255, 255));
        GroupOpcao.add(rdMensal);
        rdMensal.setFont(new Font("Dialog", 0, 11));
        // Monthly mode is the default, so the date fields are ignored until rdPeriodo is chosen.
        rdMensal.setSelected(true);
        rdMensal.setText("Mensal:");
        rdMensal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdPeriodo.setBackground(new Color(255, 255, 255));
        GroupOpcao.add(rdPeriodo);
        rdPeriodo.setFont(new Font("Dialog", 0, 11));
        rdPeriodo.setForeground(new Color(0, 0, 255));
        rdPeriodo.setText("Período:");
        rdPeriodo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        chkTipo.setBackground(new Color(255, 255, 255));
        chkTipo.setFont(new Font("Dialog", 0, 11));
        chkTipo.setText("Agrupar por conta movimento e vinculada");

        rdNormal.setBackground(new Color(255, 255, 255));
        buttonGroup1.add(rdNormal);
        rdNormal.setFont(new Font("Dialog", 0, 11));
        // Normal is the default, so both the saldo and movimento flags start as false.
        rdNormal.setSelected(true);
        rdNormal.setText("Normal");
        rdNormal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdSaldo.setBackground(new Color(255, 255, 255));
        buttonGroup1.add(rdSaldo);
        rdSaldo.setFont(new Font("Dialog", 0, 11));
        rdSaldo.setText("Imprimir somente contas com saldo");
        rdSaldo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // The listeners on rdSaldo and rdMovimento reach handlers with empty bodies. ok reads
        // isSelected directly when the report is built.
        rdSaldo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdSaldoActionPerformed(evt);
            }
        });

        rdMovimento.setBackground(new Color(255, 255, 255));
        buttonGroup1.add(rdMovimento);
        rdMovimento.setFont(new Font("Dialog", 0, 11));
        rdMovimento.setText("Imprimir somente contas com movimento");
        rdMovimento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMovimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdMovimentoActionPerformed(evt);
            }
        });

        ckContaInativa.setBackground(new Color(255, 255, 255));
        ckContaInativa.setFont(new Font("Dialog", 0, 11));
        // Unchecked by default, so inactive accounts are included unless the user opts out.
        ckContaInativa.setText("Não Utilizar Contas Inativas");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Body layout stacks the kind, date mode, filter, grouping and order options vertically,
        // with the date fields placed beside the month combo column.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(rdContabil)
                            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, comboMes, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(rdConciliado)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtData1, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jLabel3)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtData2, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))))
                            .add(rdSaldo)
                            .add(rdMovimento)
                            .add(rdNormal)
                            .add(rdFicha)
                            .add(rdNumero))
                        .addContainerGap(140, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(ckContaInativa, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
                            .add(chkTipo, GroupLayout.PREFERRED_SIZE, 267, GroupLayout.PREFERRED_SIZE)
                            .add(rdPeriodo)
                            .add(rdMensal))
                        .add(0, 0, Short.MAX_VALUE))))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(11, 11, 11)
                .add(rdContabil)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(rdConciliado)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(rdMensal)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(comboMes, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(rdPeriodo)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(txtData2, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .add(12, 12, 12)
                .add(rdNormal)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(rdSaldo)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(rdMovimento)
                .add(12, 12, 12)
                .add(ckContaInativa, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(chkTipo, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(rdFicha)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdNumero)
                .addContainerGap(18, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Sizes the dialog to the preferred sizes of the three panels before it is shown.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
        // Preview path: ok receives true.
        ok(true);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Closes without building any query.
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        // Print path: ok receives false.
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    /**
     * Has no body. The selection only matters when ok reads it.
     */
    private void rdSaldoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rdSaldoActionPerformed
    }//GEN-LAST:event_rdSaldoActionPerformed

    private void rdMovimentoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rdMovimentoActionPerformed
    }//GEN-LAST:event_rdMovimentoActionPerformed
    /**
     * Fecha a janela atual
     */
    protected void eventoF5() {
        // Same action as the Cancelar button labeled F5.
        fechar();
    }

    /**
     * Gera e imprime o relatorio
     */
    protected void eventoF6() {
        // Same action as the Imprimir button labeled F6.
        ok(false);
    }

    /**
     * Gera e visualiza o relatorio
     */
    @Override
    protected void eventoF7() {
        // Same action as the Visualizar button labeled F7, so the report is built with the preview
        // flag set.
        ok(true);
    }
}
