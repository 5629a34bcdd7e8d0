/*
 * Collects the options for a patrimonial variation report and opens it through RptVariacao, as a
 * preview or as a print job. The user picks either every variation or one entry from a combo, and
 * either a month or a date range. The combo is filled from CONTABIL_EVENTO rows of type 'VAR'.
 * ok() turns these choices into one SQL string over CONTABIL_VARIACAO, filtered by organ and
 * exercise, and then disposes the dialog. The Acesso constructor must be used, because it builds
 * the components and stores acesso before the combo is first filled.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptVariacao;

public class DlgVariacao extends HotkeyDialog {

    /**
     * Makes rdGeral and rdIndividual mutually exclusive; ok() checks this group to decide whether
     * to add a single-ficha filter.
     */
    private ButtonGroup GroupConta;
    /**
     * Makes rdMensal and rdPeriodo mutually exclusive; ok() only tests rdMensal, so the date-range
     * branch runs whenever rdMensal is not selected.
     */
    private ButtonGroup GroupOpcao;
    private ButtonGroup GroupTipo;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private ButtonGroup buttonGroup;
    private JCheckBox chkInativo;
    /**
     * Holds the month names in calendar order, so ok() turns the selected index into a month
     * number by adding one.
     */
    private JComboBox comboMes;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JSeparator jSeparator7;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JRadioButton rdGeral;
    private JRadioButton rdIndividual;
    private JRadioButton rdMensal;
    private JRadioButton rdPeriodo;
    /**
     * Masked start date; its text is shown as typed in the subtitle and converted with
     * Util.parseSqlDate for the query.
     */
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    /**
     * Holds CampoValor items, each labelled with the ficha number and name and keyed by ID_FICHA;
     * preencherEspecie rebuilds the list.
     */
    private JComboBox txtEspecie;
    /**
     * Assigned only after initComponents in the Acesso constructor; preencherEspecie and ok() both
     * need it for connections and SQL dialect.
     */
    private Acesso acesso;

    /**
     * Builds three areas: a header in the north, the button bar in the south and the options body
     * in the center; pack() then sizes the dialog. It must run before preencherEspecie, which
     * fills txtEspecie.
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
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnVisualizar = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        txtData1 = new componente.EddyFormattedTextField();
        jLabel3 = new javax.swing.JLabel();
        txtData2 = new componente.EddyFormattedTextField();
        comboMes = new javax.swing.JComboBox<>();
        rdMensal = new javax.swing.JRadioButton();
        rdPeriodo = new javax.swing.JRadioButton();
        jSeparator7 = new javax.swing.JSeparator();
        rdGeral = new javax.swing.JRadioButton();
        rdIndividual = new javax.swing.JRadioButton();
        txtEspecie = new javax.swing.JComboBox<>();
        chkInativo = new javax.swing.JCheckBox();

        // Closing the window disposes it, the same as fechar(), so Cancel and the close box behave
        // alike.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("VARIAÇÃO PATRIMONIAL");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(LayoutStyle.RELATED, 206, Short.MAX_VALUE)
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
                        .add(labSubTitulo))
                    .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button only delegates; the F5, F6 and F7 keys in the labels reach the same actions
        // through the eventoF5 to eventoF7 overrides.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setBackground(new java.awt.Color(255, 255, 255));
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

        btnVisualizar.setBackground(new java.awt.Color(255, 255, 255));
        btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 11));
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
                .addContainerGap(172, Short.MAX_VALUE)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        txtData1.setForeground(new java.awt.Color(0, 0, 255));
        txtData1.setFont(new java.awt.Font("Dialog", 1, 11));
        txtData1.setMask("##/##/####");
        txtData1.setName(""); // NOI18N

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel3.setText("à");

        txtData2.setForeground(new java.awt.Color(0, 0, 255));
        txtData2.setFont(new java.awt.Font("Dialog", 1, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName(""); // NOI18N

        // The order of these names matters: index 0 is January, so ok() computes index + 1 as the
        // month used in EXTRACT(MONTH ...).
        comboMes.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO" }));

        rdMensal.setBackground(new java.awt.Color(255, 255, 255));
        GroupOpcao.add(rdMensal);
        rdMensal.setFont(new java.awt.Font("Dialog", 0, 11));
        // Monthly is the default, so without user changes the report filters on the month chosen
        // in comboMes.
        rdMensal.setSelected(true);
        rdMensal.setText("Mensal:");
        rdMensal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdPeriodo.setBackground(new java.awt.Color(255, 255, 255));
        GroupOpcao.add(rdPeriodo);
        rdPeriodo.setFont(new java.awt.Font("Dialog", 0, 11));
        rdPeriodo.setText("Período:");
        rdPeriodo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        jSeparator7.setForeground(new java.awt.Color(204, 204, 204));

        rdGeral.setBackground(new java.awt.Color(255, 255, 255));
        GroupConta.add(rdGeral);
        rdGeral.setFont(new java.awt.Font("Dialog", 0, 11));
        // All variations is the default, so no ID_FICHA filter is added unless the user picks the
        // individual option and an item.
        rdGeral.setSelected(true);
        rdGeral.setText("Todas as variações");
        rdGeral.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdIndividual.setBackground(new java.awt.Color(255, 255, 255));
        GroupConta.add(rdIndividual);
        rdIndividual.setFont(new java.awt.Font("Dialog", 0, 11));
        rdIndividual.setText("Somente a variação selecionada");
        rdIndividual.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        txtEspecie.setBackground(new java.awt.Color(254, 254, 254));
        txtEspecie.setFont(new java.awt.Font("Dialog", 0, 11));

        chkInativo.setBackground(new java.awt.Color(255, 255, 255));
        chkInativo.setFont(new java.awt.Font("Dialog", 0, 11));
        chkInativo.setText("Mostrar somente inativas");
        // Toggling the checkbox refills the combo with inactive or active variations and clears
        // the selection, so an earlier choice is dropped.
        chkInativo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkInativoActionPerformed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
            .add(jSeparator7, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(rdMensal)
                                    .add(rdPeriodo))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(txtData1, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jLabel3, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtData2, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                                    .add(comboMes, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)))
                            .add(rdGeral)
                            .add(rdIndividual))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(chkInativo))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(29, 29, 29)
                        .add(txtEspecie, 0, 450, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertical order: account options and combo first, then a separator, then the month row,
        // then the date-range row.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdGeral)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdIndividual)
                    .add(chkInativo))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtEspecie, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jSeparator7, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdMensal)
                    .add(comboMes, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .add(rdPeriodo)
                    .add(jLabel3)
                    .add(txtData2, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(18, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * true asks RptVariacao for a preview instead of sending the report straight to print.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
        ok(true);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * false sends the report to print instead of previewing it.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    private void chkInativoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkInativoActionPerformed
        preencherEspecie();
    }//GEN-LAST:event_chkInativoActionPerformed

    /**
     * Hotkey hooks mirror the button labels: F5 closes, F6 prints and F7 previews.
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
     * Rebuilds txtEspecie from CONTABIL_EVENTO rows of type 'VAR', ordered by name (column 2). The
     * exercise clause depends on Global.exercicio. From 2013 on, only that exercise is listed.
     * Before 2013, all exercises up to 2012 are listed together; for example, exercise 2010 yields
     * "F.ID_EXERCICIO <= 2012". chkInativo then chooses ATIVO 'N' or 'S'.
     */
    private void preencherEspecie() {
        @SuppressWarnings("UnusedAssignment")
        String where_sql = "F.ID_EXERCICIO = " + Global.exercicio;

        if (Global.exercicio < 2013) {
            // Replaces the per-year clause, which is why the first assignment can go unused.
            where_sql = "F.ID_EXERCICIO <= 2012";
        }

        if (chkInativo.isSelected()) {
            where_sql = where_sql + " AND F.ATIVO = 'N' ";
        } else {
            where_sql = where_sql + " AND F.ATIVO = 'S' ";
        }

        String sql = "SELECT F.ID_FICHA, F.NOME FROM CONTABIL_EVENTO F\n"
                + "WHERE F.TIPO_EVENTO = 'VAR' AND " + where_sql
                + " ORDER BY 2";
        // Clearing first keeps repeated refills, such as checkbox toggles, from piling duplicate
        // entries into the combo.
        txtEspecie.removeAllItems();
        // try-with-resources closes the connection. Any SQL failure is rethrown unchecked, which
        // can leave the combo empty or partly filled.
        try (EddyConnection c = acesso.novaTransacao()) {
            ResultSet qry = c.createEddyStatement().executeQuery(sql);
            while (qry.next()) {
                // The label is the ficha formatted with the pattern "000" plus the name; the id is
                // the raw ID_FICHA text, which ok() puts into the WHERE clause.
                txtEspecie.addItem(new CampoValor(
                        Util.formatar("000", qry.getInt(1)) + " " + qry.getString(2),
                        qry.getString(1)));
            }
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on success and failure alike, so no item appears chosen after a refill; ok()
            // then treats the state as "all variations".
            txtEspecie.setSelectedIndex(-1);
        }
    }

    private int n_tent = 0;

    /**
     * Only initialises the dialog itself; components, acesso and the combo contents are set up by
     * the Acesso constructor, which chains here.
     */
    public DlgVariacao(java.awt.Frame parent, boolean modal) {
        super(parent, modal);

    }

    /**
     * Creates a modal dialog with no parent frame. The order matters: components exist before
     * acesso is stored, and both exist before preencherEspecie queries and fills the combo.
     */
    public DlgVariacao(Acesso acesso) {
        this(null, true);

        initComponents();
        this.acesso = acesso;

        preencherEspecie();

        txtEspecie.setSelectedIndex(-1);

    }

    /**
     * Shared by Cancel, F5 and the end of ok(); it releases the dialog's window resources.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Builds the report query as sql + where + cmd + ord, along with the subtitle. It opens the
     * report, previewing when visualizar is true and printing otherwise, then closes the dialog.
     * The exercise clause follows the same 2013 split as preencherEspecie, but before 2013 it uses
     * "<= exercicio"; for example, exercise 2011 gives "V.ID_EXERCICIO <= 2011".
     */
    private void ok(Boolean visualizar) {

        // PARAMETROS PARA O RELATORIO
        String where_sql = "\nand V.ID_EXERCICIO = " + Global.exercicio;

        if (Global.exercicio < 2013) {
            where_sql = "\nand V.ID_EXERCICIO <= " + Global.exercicio;
        }

        // Util.quotarStr wraps the organ id as a string literal; every report row is limited to
        // the current organ.
        String where = "WHERE V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " + where_sql;
        String cmd = "";
        String ord = "";
        String titulo = "";
        String subtitulo = "";
        String sql = "";
        String data1 = "";
        String data2 = "";
        String tipo = "";

        @SuppressWarnings("UnusedAssignment")
        int mes = 1;

        // Both conditions are needed. If rdIndividual is chosen but no item is selected, the
        // report covers all variations and tipo stays empty.
        if (txtEspecie.getSelectedIndex() >= 0 && GroupConta.isSelected(rdIndividual.getModel())) {
            where = where + " AND V.ID_FICHA = " + ((CampoValor) txtEspecie.getSelectedItem()).getId();
            // The combo label, ficha plus name, is appended to the subtitle so the printout names
            // the selected variation.
            tipo = txtEspecie.getSelectedItem().toString();
        }

        // LEFT JOINs keep variations that lack an account, revenue or supplier. Revenue names come
        // only from level 6 rows, and suppliers must belong to the same organ as the variation.
        sql = "SELECT DISTINCT V.DATA, V.ID_EXTRA, V.ID_FICHA, V.VALOR, V.ID_EMPENHO, V.HISTORICO, V.ID_REGPLANO, P.NOME AS NOME_CONTA,\n"
                + "V.ID_FORNECEDOR||' '||F.NOME AS FORNECEDOR, V.ID_RECEITA||' '||R.NOME AS RECEITA, V.ANO, V.ID_CONTRATO, V.ID_CONVENIO\n"
                + "FROM CONTABIL_VARIACAO V\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = V.ID_REGPLANO\n"
                + "LEFT JOIN CONTABIL_RECEITA R ON R.ID_RECEITA = V.ID_RECEITA AND R.NIVEL = 6\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = V.ID_FORNECEDOR AND F.ID_ORGAO = V.ID_ORGAO\n";

        // For example, picking MARÇO in exercise 2015 gives the subtitle "REFERÊNCIA: MARÇO/2015",
        // mes 3 and "AND EXTRACT(MONTH FROM V.DATA) = 3". The year is bounded only by the exercise
        // clause.
        if (rdMensal.isSelected()) {
            subtitulo = "REFERÊNCIA: " + comboMes.getSelectedItem().toString()
                    + "/" + Global.exercicio + "    " + tipo;

            mes = comboMes.getSelectedIndex() + 1;

            boolean mensal = true;

            where = where + " AND EXTRACT(MONTH FROM V.DATA) = " + mes;

        } else {
            // Both dates are converted for the connection's database through acesso.getSgbd().
            // BETWEEN includes both ends, so entries on the start and end dates are reported.
            subtitulo = "PERIODO DE " + txtData1.getText() + " A "
                    + txtData2.getText() + "    " + tipo;

            data1 = Util.parseSqlDate(txtData1.getText(), acesso.getSgbd());
            data2 = Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

            boolean mensal = false;

            where = where + " AND V.DATA BETWEEN "
                    + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + '\n';

        }

        // Orders by ficha first and then by date, so each variation's entries come out together in
        // date order.
        ord = "\nORDER BY V.ID_FICHA, V.DATA";

        // ABRE O RELATORIO
        System.out.println(sql + where + cmd + ord);
        // Passes the finished query, subtitle and this dialog to the report; the report runs
        // before the dialog is disposed.
        RptVariacao rpt = new RptVariacao(acesso, visualizar, sql + where + cmd + ord, subtitulo, this);
        rpt.exibirRelatorio();
        // Disposes the dialog once the report call returns, for both preview and print.
        fechar();

    }

}
