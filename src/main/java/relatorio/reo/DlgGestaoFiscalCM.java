/*
 * Computes a twelve-month revenue total for the quadrimester the user picks, shows it in txtValor,
 * and passes the choice and that value to RptPessoalGestaoCM for preview or printing. A combo
 * selection maps to an end month of 4, 8 or 12, held in mes. getCorrenteLiquida then runs four
 * gate queries: the first two blocks add monthly receipt sums and the last two subtract them, all
 * over the same rolling window ending at mes. Each monthly figure comes from one or two helper
 * calls, each issuing one SUM query on receipt launches, so one recompute can run dozens of
 * queries. The iniciando flag keeps combo events raised while the dialog is built from starting
 * that work, and ok disposes the dialog after handing off to the report.
 */
package relatorio.reo;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal dialog built on HotkeyDialog. Swing runs its handlers on the event thread, so queries
 * started from the combo or the buttons hold the dialog until they finish.
 */
public class DlgGestaoFiscalCM extends HotkeyDialog {

    private JButton btnImprimir;
    private JComboBox comboMes;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel19;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labMes;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * Receives the total computed by getCorrenteLiquida. ok reads it back with getDoubleValue, so
     * the report gets whatever the field holds when a button is pressed.
     */
    private EddyNumericField txtValor;
    /**
     * Source of every query through newQuery. Only the Acesso constructor assigns it, so with the
     * Frame constructor alone it stays null.
     */
    private Acesso acesso;
    
    /**
     * Lays out a header with title, subtitle and icon in North, the Imprimir, Visualizar and
     * Cancelar buttons in South, and the body with the combo and value field in Center, then packs
     * the dialog to its preferred size. It must run before any other method touches a component,
     * since every component field is null until here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        labSubTitulo = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jButton3 = new JButton();
        jButton2 = new JButton();
        jSeparator3 = new JSeparator();
        btnImprimir = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        labMes = new JLabel();
        comboMes = new JComboBox();
        txtValor = new EddyNumericField();
        jLabel19 = new JLabel();

        // Closing the window disposes the dialog just as the Cancelar button does, without
        // producing a report.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Balancetes");
        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("GESTÃO FISCAL - LEGISLATIVO");
        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 11));
        labSubTitulo.setText("Selecione o mês e ano");
        // The icon is loaded from the classpath; if the resource is absent, getResource returns
        // null and construction fails here.
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo).add(labSubTitulo)).addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(LayoutStyle.RELATED).add(labSubTitulo, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        getContentPane().add(jPanel1, "North");
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());
        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);
        jButton3.setBackground(new java.awt.Color(250, 250, 250));
        jButton3.setFont(new java.awt.Font("Dialog", 0, 11));
        jButton3.setMnemonic('C');
        jButton3.setText("F5 - Cancelar");
        jButton3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jButton2.setBackground(new java.awt.Color(250, 250, 250));
        jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
        jButton2.setMnemonic('O');
        jButton2.setText("F7 - Visualizar");
        jButton2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
        btnImprimir.setBackground(new java.awt.Color(250, 250, 250));
        btnImprimir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jSeparator3, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(btnImprimir).addPreferredGap(LayoutStyle.RELATED).add(jButton2).addPreferredGap(LayoutStyle.RELATED).add(jButton3).addContainerGap()));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).add(3, 3, 3).add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(jButton3, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(jButton2, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE).add(btnImprimir, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        jPanel2.add(jPanel4, "Center");
        getContentPane().add(jPanel2, "South");
        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));
        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
        labMes.setFont(new java.awt.Font("Dialog", 0, 11));
        labMes.setText("Selecione um mês:");
        comboMes.setBackground(new java.awt.Color(250, 250, 250));
        // Placeholder model with a blank fourth entry. preencherQuadrimestre replaces it with
        // three CampoValor items, so the index mappings in comboMesActionPerformed and ok cover
        // only 0 to 2.
        comboMes.setModel(new DefaultComboBoxModel(new String[] {"1° Quadrimestre", "2° Quadrimestre", "3° Quadrimestre", " "}));
        // Each selection change reaches comboMesActionPerformed, which recomputes the total unless
        // construction is still under way.
        comboMes.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                comboMesActionPerformed(evt);
            }
        });
        txtValor.setForeground(new java.awt.Color(255, 0, 0));
        txtValor.setFont(new java.awt.Font("Dialog", 1, 14));
        txtValor.setName("VALOR");
        jLabel19.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel19.setText("Receita Corrente Liquida:");
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(jLabel19).addPreferredGap(LayoutStyle.RELATED).add(txtValor, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE).addContainerGap(50, Short.MAX_VALUE)).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(labMes).addContainerGap(229, Short.MAX_VALUE)).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(comboMes, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE).addContainerGap(150, Short.MAX_VALUE)));
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(labMes).addPreferredGap(LayoutStyle.RELATED).add(comboMes, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(39, 39, 39).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel19).add(txtValor, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)).addContainerGap(58, Short.MAX_VALUE)));
        getContentPane().add(pnlCorpo, "Center");
        pack();
    }//GEN-END:initComponents

    /**
     * Print path: calls ok with visualizar false, which is handed to RptPessoalGestaoCM unchanged.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    /**
     * Disposes the dialog without running a report or returning anything to the caller.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        fechar();
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Preview path: the same ok routine with visualizar true.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        ok(true);
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Maps the selected index to the last month of the quadrimester: 0 to 4, 1 to 8 and 2 to 12.
     * With index -1 (nothing selected), mes keeps its previous value (4 at start) and the total is
     * still recomputed for that month.
     */
    private void comboMesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboMesActionPerformed
        if (iniciando == false) {
            if (comboMes.getSelectedIndex() == 0) {
                mes = 4;
            } else if (comboMes.getSelectedIndex() == 1) {
                mes = 8;
            } else if (comboMes.getSelectedIndex() == 2) {
                mes = 12;
            }
            // Prints the end month to standard output; the result does not depend on it.
            System.out.println(mes);
            // Replaces the value in txtValor with a fresh total for the new end month. With a slow
            // database the dialog stays unresponsive until this returns.
            getCorrenteLiquida();
        }
    }//GEN-LAST:event_comboMesActionPerformed
    /**
     * Last month of the chosen quadrimester, shared by comboMesActionPerformed, ok and
     * getCorrenteLiquida, which uses it to place the rolling window. Only 4, 8 and 12 are ever
     * assigned.
     */
    private int mes = 4;
    /**
     * True from field initialization until the Acesso constructor has filled the combo, so
     * selection events raised by that filling skip the recompute.
     */
    private boolean iniciando = true;

    /**
     * Only creates the dialog window and does not call initComponents. Used by itself, it leaves
     * every component and acesso null and the dialog empty.
     */
    public DlgGestaoFiscalCM(Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Runs in a fixed order: components first, then acesso, then the combo items, and only then is
     * iniciando cleared. Any recompute triggered afterwards therefore finds both the components
     * and the database access in place.
     */
    public DlgGestaoFiscalCM(Acesso acesso, String titulo) {
        // No owner frame and modal true, so showing the dialog blocks the caller until it is
        // disposed.
        this(null, true);
        initComponents();
        this.acesso = acesso;
        // Runs after acesso is set but while iniciando is still true, so selection events fired as
        // the items are replaced do not trigger getCorrenteLiquida.
        preencherQuadrimestre();
        iniciando = false;
        // The caller's title replaces the designer label text in the header.
        labTitulo.setText(titulo);
    }

    private void fechar() {
        dispose();
    }

    /**
     * Fills the combo with three CampoValor entries whose second argument runs from 1 to 3. The
     * handlers here go by index rather than that value, and the report receives the item's
     * toString text.
     */
    private void preencherQuadrimestre() {
        comboMes.removeAllItems();
        comboMes.addItem(new CampoValor("1º QUADRIMESTRE", "1"));
        comboMes.addItem(new CampoValor("2º QUADRIMESTRE", "2"));
        comboMes.addItem(new CampoValor("3º QUADRIMESTRE", "3"));

        // Index -1 leaves nothing selected, so no total is computed until the user picks a
        // quadrimester.
        comboMes.setSelectedIndex(-1);
    }

    /**
     * Builds the report arguments from the current selection, runs RptPessoalGestaoCM with
     * visualizar passed through unchanged, then disposes the dialog whether or not the report
     * succeeded.
     */
    private void ok(boolean visualizar) {
        String condicao = "";
        // The organ code goes to the report already wrapped in single quotes, ready to be placed
        // in SQL text.
        condicao = "'010000'";

        // SQL month range for the quadrimester, for example "between 5 and 8" for index 1. With no
        // selection it stays empty and mes keeps its last value.
        String quadrimestre = "";
        if (comboMes.getSelectedIndex() == 0) {
            quadrimestre = "between 1 and 4";
            mes = 4;
        } else if (comboMes.getSelectedIndex() == 1) {
            quadrimestre = "between 5 and 8";
            mes = 8;
        } else if (comboMes.getSelectedIndex() == 2) {
            quadrimestre = "between 9 and 12";
            mes = 12;
        }
        System.out.println(condicao);
        try {
            double valor = txtValor.getDoubleValue();
            // With nothing selected, getSelectedItem returns null, so the toString call throws
            // inside the try and the failure goes to Util.erro instead of a report.
            RptPessoalGestaoCM rpt = new RptPessoalGestaoCM(acesso, visualizar, mes, condicao, comboMes.getSelectedItem().toString(), quadrimestre, valor);
            rpt.exibirRelatorio();
        } catch (Exception ex) {
            Util.erro("Falha ao gerar relatorio.", ex);
        }

        // Runs after both success and failure, so the dialog never stays open after a report
        // attempt.
        fechar();
    }

    /**
     * Adds the twelve monthly sums of the first two blocks, subtracts those of the last two, and
     * writes the net to txtValor. Each block first runs a budget query on CONTABIL_FICHA_RECEITA
     * for Global.exercicio. The rows returned only decide whether, and how often, the block's
     * twelve monthly sums are taken; the monthly amounts themselves come from the helper methods.
     */
    public void getCorrenteLiquida() {

        double total_arrecada = 0.0;
        double valor = 0;
        int referencia = mes;
        int ano;
        if (referencia > 1) {
            ano = Global.exercicio - 1;
        } else {
            ano = Global.exercicio;
        }
        double total = 0.0;

        // Selects budget rows of the selected organ (Global.Orgao.id) in Global.exercicio whose
        // top-level code C starts with 1, excluding codes whose U level starts with 95 or 97. The
        // receita joins walk from D up six parent levels to C, so a ficha without the full chain
        // of parents drops out.
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";
                   
        EddyDataSource.Query qry = acesso.newQuery(sql);
        total = 0;
        // The WHERE clause fixes the grouped key to '1', so this loop runs at most once; with no
        // matching budget row the block adds nothing.
        while (qry.next()) {
            // Every block uses the same rolling window: it starts at the month after mes in the
            // year before Global.exercicio and rolls into the current year once month 12 is
            // passed. With mes 8 it covers months 9 to 12 of the prior year, then 1 to 8 of the
            // current one. With mes 4 it covers months 5 to 12, then 1 to 4. With mes 12 it
            // covers months 1 to 12 of the current year.
            referencia = mes % 12 + 1;
            // The window starts in January of Global.exercicio only when mes % 12 is 0, which
            // among the assigned values means mes 12; otherwise it starts in the prior year.
            if (referencia > 1) {
                ano = Global.exercicio - 1;
            } else {
                ano = Global.exercicio;
            }
            // Reset per row, so each row adds its own twelve-month sum to total_arrecada.
            total = 0.0;
            for (int i = 0; i <= 11; i++) {
                // The row's key is compared with the first character of S.ID_RECEITA, and the
                // monthly sum spans every organ except 010000, whichever organ the gate query
                // used.
                valor = getArrecadada(qry.getString(1), referencia, ano, "S",  1);
                total = total + valor;
                // Rollover: after month 12 is summed, ano moves to the next year and referencia
                // becomes 0, then 1 after the increment below, so the next call reads January.
                if (referencia > 11) {
                    ano = ano + 1;
                    referencia = 0;
                }
                referencia = referencia + 1;
            }
            total_arrecada = total_arrecada + total;
        }

        // Gate for the deductions: budget rows of every organ except 010000 in Global.exercicio,
        // grouped by the first two characters of U and restricted to 95 and 97, so at most two
        // rows come back.
        sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', 97) "
                + "\nAND fh.ID_ORGAO not in ('010000')"
                + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";        
        qry = acesso.newQuery(sql);
        valor = 0;
        referencia = mes;

        if (referencia > 1) {
            ano = Global.exercicio - 1;
        } else {
            ano = Global.exercicio;
        }
        // Runs once per returned prefix, and each pass adds its own twelve monthly figures.
        while (qry.next()) {
            referencia = mes % 12 + 1;
            if (referencia > 1) {
                ano = Global.exercicio - 1;
            } else {
                ano = Global.exercicio;
            }
            total = 0.0;
            for (int i = 0; i <= 11; i++) {
                // Monthly deduction launches for the row's U prefix. For years before 2008 the
                // helper matches 97 whatever prefix the row carries.
                valor = getArrecadadaDeducao(qry.getString(1), referencia, ano, "U", 2);
                // Launches under the six-character A code 172401 for the same month and year,
                // negated.
                double vl_trans = getArrecadada("172401", referencia, ano, "A", 6) * -1.0;
                // Keeps the larger of the two figures for the month. With valor -300 and vl_trans
                // -500 it adds -300; with valor 0 and vl_trans 200 it adds 200.
                if (valor > vl_trans) {
                    total = total + valor;
                } else {
                    total += vl_trans;
                }
                if (referencia > 11) {
                    ano = ano + 1;
                    referencia = 0;
                }
                referencia = referencia + 1;
            }
            total_arrecada += total;
        }

        // Gate for the first subtraction: budget under the six-character A code 192210 in organs
        // with FUNCAO 'F' other than 010000, grouped by that same code, so at most one row comes
        // back. With none, nothing is subtracted.
        sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) = '192210'"
                + "\nAND fh.ID_ORGAO not in ('010000') and O.FUNCAO = 'F'"                                
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
              
        qry = acesso.newQuery(sql);
        valor = 0;
        referencia = mes;

        if (referencia > 1) {
            ano = Global.exercicio - 1;
        } else {
            ano = Global.exercicio;
        }
        // The loop body does not read the row, so the row only decides whether the twelve-month
        // sum is taken.
        while (qry.next()) {
            referencia = mes % 12 + 1;
            if (referencia > 1) {
                ano = Global.exercicio - 1;
            } else {
                ano = Global.exercicio;
            }
            total = 0.0;
            for (int i = 0; i <= 11; i++) {
                // Monthly launches whose S code starts with 192210, for this month and year.
                valor = getSomaCompensacao(referencia, ano);
                total += valor;
                if (referencia > 11) {
                    ano = ano + 1;
                    referencia = 0;
                }
                referencia = referencia + 1;
                // Prints the running total for each month, formatted by Util.parseSqlToBrFloat; it
                // does not change the result.
                System.out.println("redutor: " + i + " => " + Util.parseSqlToBrFloat(total));
            }
            // Subtracted rather than added, so a positive sum lowers the total.
            total_arrecada -= total;
        }
        
        // Gate for the second subtraction: budget under the eight-character S codes 12102907,
        // 12102909 and 12102911 for organs with FUNCAO 'F' other than 010000, grouped by the first
        // four characters of A, so one row comes back per distinct A prefix.
        sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')"                                
                + "\nAND fh.ID_ORGAO not in ('010000') and O.FUNCAO = 'F'"                                
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 4)";
              
        qry = acesso.newQuery(sql);
        valor = 0;
        referencia = mes;

        if (referencia > 1) {
            ano = Global.exercicio - 1;
        } else {
            ano = Global.exercicio;
        }
        // getSomaContribuicao takes no value from the row, so every returned row subtracts the
        // same twelve-month sum again: two A prefixes mean it is subtracted twice.
        while (qry.next()) {
            referencia = mes % 12 + 1;
            if (referencia > 1) {
                ano = Global.exercicio - 1;
            } else {
                ano = Global.exercicio;
            }
            total = 0.0;
            for (int i = 0; i <= 11; i++) {
                valor = getSomaContribuicao(referencia, ano);
                total += valor;
                if (referencia > 11) {
                    ano = ano + 1;
                    referencia = 0;
                }
                referencia = referencia + 1;
                System.out.println("redutor: " + i + " => " + Util.parseSqlToBrFloat(total));
            }
            total_arrecada -= total;
        }
        
        // Overwrites the field with the net; if no gate query returns a row, this is 0.0.
        txtValor.setValue(total_arrecada);
    }
    
    /**
     * Sums, for one month of one exercise year, the REO and ROA launches whose S code starts with
     * 1210, in organs with FUNCAO 'F' other than 010000 and outside U prefixes 95 and 97. The mes
     * parameter shadows the field, so the month used is the one passed in.
     */
    private double getSomaContribuicao(int mes, int ano){
        String where_sql = "";
        where_sql = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 4) = '1210' ";
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND fh.ID_ORGAO not in ('010000')";
        
        
        EddyDataSource.Query qry = acesso.newQuery(sql);

        // A SUM without GROUP BY returns one row even when nothing matches. This 0.0 branch
        // therefore covers only a query that yields no row; an empty match reaches getDouble as a
        // SQL NULL.
        if (qry.next() == false) {
            return 0.0;
        } else {
            return qry.getDouble(1);
        }
    }
    
    /**
     * Same query as getSomaContribuicao with the S prefix 192210 instead of 1210. The month and
     * year come from the parameters, not from the field.
     */
    private double getSomaCompensacao(int mes, int ano){
        String where_sql = "";
        where_sql = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210' ";
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND fh.ID_ORGAO not in ('010000')";
        
        
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next() == false) {
            return 0.0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Sums one month's REO and ROA launches in exercise year ano whose code at the alias level
     * starts with id over quant characters, for organs other than 010000 and outside U prefix 92.
     * getCorrenteLiquida calls it with alias U and quant 2.
     */
    public double getArrecadadaDeducao(String id, int mes, int ano, String alias, int quant) {
        String where_sql = "";
        // Before 2008 the prefix is the literal 97 and id is ignored, so for ano 2007 a row keyed
        // 95 yields the 97 sum.
        if (ano < 2008) {
            where_sql = "\nAND " + "SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = '97'";
        } else {
            where_sql = "\nAND " + "SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        }

        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                + "\nAND fh.ID_ORGAO not in ('010000')";
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next() == false) {
            return 0.0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Sums one month's REO and ROA launches in exercise year ano whose code at the alias level
     * starts with id, for organs other than 010000 and outside U prefixes 95 and 97. Returns zero
     * when the query yields no row.
     */
    private double getArrecadada(String id, int mes, int ano, String alias, int quant) {
        String where_sql = "";
        // alias and quant go into the SQL text as they are, so alias must be one of the join
        // aliases D, S, A, R, F, U or C and quant the prefix length; only id is quoted. For
        // example, alias A with quant 6 and id 172401 compares SUBSTRING(A.ID_RECEITA FROM 1 FOR
        // 6) with the quoted 172401.
        where_sql = "\nAND " + "SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND fh.ID_ORGAO not in ('010000')";
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next() == false) {
            return 0.0;
        } else {
            return qry.getDouble(1);
        }
    }

}
