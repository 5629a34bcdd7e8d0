/*
 * Shows a dialog where the user picks a decree for the current exercise and organ, then prints or
 * previews a report of the budget credits under that decree. The Acesso constructor builds the
 * Swing layout, gives the window a fixed size and centres it, stores the data access and fills the
 * combo with every distinct decree ID, masked for display. Imprimir, Visualizar and F6 all lead to
 * ok. It first sums the positive credit values for the chosen decree, then builds a query that
 * lists additions and reductions separately, and passes both to RptMinuta before disposing the
 * dialog. Cancelar and F5 dispose it without a report.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import relatorio.RptMinuta;

public class DlgMinuta extends HotkeyDialog {

    private ButtonGroup buttonGroup;
    private ButtonGroup GroupOrdem;
    private ButtonGroup GroupOpcao;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JPanel pnlCorpo;
    /**
     * Holds CampoValor items whose shown text is the masked decree and whose id is the raw decree
     * ID; ok reads the id back from the selected item.
     */
    private javax.swing.JComboBox txtDecreto;

    /**
     * Builds three regions: a grey header in NORTH, the button row in SOUTH and the white body
     * with the decree combo in CENTER. pack at the end sizes the window to its preferred size, but
     * centralizar_form later replaces that size.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        GroupOrdem = new ButtonGroup();
        GroupOpcao = new ButtonGroup();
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
        txtDecreto = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();

        // Closing from the title bar disposes the window, the same result as fechar, so no report
        // is made.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("MINUTA");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        // The title and subtitle stack on the left, and a gap that can grow pushes the printer
        // icon to the right edge.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 38, Short.MAX_VALUE)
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

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button listener only forwards to its handler method, so the button behaviour lives
        // in those methods.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });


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

        btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });


        // The leading container gap can grow without limit, which keeps the three buttons
        // right-aligned while the separator spans the full width above them.
        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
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
            .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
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

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel1.setText("Nº do decreto");

        // The body stacks a 2-pixel separator, the label and the combo, with the combo held at a
        // fixed width of 127.
        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addContainerGap(246, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(txtDecreto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 127, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(186, Short.MAX_VALUE))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtDecreto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(21, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    /**
     * Passes true, which ok forwards to RptMinuta as its preview flag.
     */
    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
        ok(true);
    }//GEN-LAST:event_btnVisualizarActionPerformed
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed
    /**
     * Passes false, so the report gets the print flag instead of the preview flag.
     */
    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    /**
     * Overrides the F5 hook from HotkeyDialog with the same effect as the Cancelar button.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    /**
     * Overrides the F6 hook from HotkeyDialog with the same effect as the Imprimir button.
     */
    @Override
    protected void eventoF6() {
        ok(false);
    }

    private class EventoF3 extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
        }
    }

    private class EventoF4 extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
        }
    }

    private class EventoF5 extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            fechar();
        }
    }

    private class EventoF6 extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            ok(false);
        }
    }

    private class EventoF12 extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Moves keyboard focus to the next component unless the focus owner is exactly a JButton. The
     * check compares exact classes, so a JButton subclass would still pass focus on.
     */
    private class EventoENTER extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            Component c = getFocusOwner();
            if (c.getClass() != javax.swing.JButton.class) {
                c.transferFocus();
            }
        }
    }
    private EventoF3 evF3 = new EventoF3();
    private EventoF4 evF4 = new EventoF4();
    private EventoF5 evF5 = new EventoF5();
    private EventoF6 evF6 = new EventoF6();
    private EventoF12 evF12 = new EventoF12();
    private EventoENTER evENTER = new EventoENTER();
    /**
     * Source of every query made in preencherDecreto and ok, and also handed to the report. It is
     * set only by the Acesso constructor.
     */
    private Acesso acesso;

    /**
     * evento que o teclado aguarda para disparar funções
     */
    private void configurarAtalhos() {
        // WHEN_IN_FOCUSED_WINDOW makes each key fire while any child of the dialog has focus, not
        // only pnlCorpo. Each key maps to a string name in the InputMap, and that name maps to the
        // action in the ActionMap.
        pnlCorpo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        pnlCorpo.getActionMap().put("F3", evF3);
        pnlCorpo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "F4");
        pnlCorpo.getActionMap().put("F4", evF4);
        pnlCorpo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "F5");
        pnlCorpo.getActionMap().put("F5", evF5);
        pnlCorpo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "F6");
        pnlCorpo.getActionMap().put("F6", evF6);
        pnlCorpo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
        pnlCorpo.getActionMap().put("F12", evF12);
        pnlCorpo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
        pnlCorpo.getActionMap().put("ENTER", evENTER);
    }

    private int n_tent = 0;

    /**
     * Only calls the superclass, so it builds no components and leaves acesso null. Calling ok or
     * preencherDecreto on a dialog made this way would fail.
     */
    public DlgMinuta(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * The order matters: initComponents must create txtDecreto before preencherDecreto fills it,
     * and acesso must be set before preencherDecreto runs its query. The dialog is modal with no
     * parent frame.
     */
    public DlgMinuta(Acesso acesso) {
        this(null, true);
        initComponents();
        centralizar_form();
        this.acesso = acesso;
        preencherDecreto();
    }

    /**
     * Disposing releases the window. It is reached from Cancelar, F5 and the end of ok.
     */
    private void fechar() {
        dispose();
    }

    /**
     * chama o metodo centralizar form para form atual
     */
    public void centralizar_form() {
        // A fixed 385 by 230 size replaces the size chosen by pack in initComponents.
        setSize(385, 230);

        //alternativa para centralizar o form para multiresoluções
        Dimension dimension = getToolkit().getScreenSize();
        // The cast applies to the difference, and integer division follows. On a 1366 by 768
        // screen: x = 981 / 2 = 490 and y = 538 / 2 = 269.
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        setLocation(x, y);
    }

    /**
     * The flag, true for Visualizar and false for Imprimir, is passed to RptMinuta unchanged. Both
     * queries share the same filter on exercise, organ and decree.
     */
    private void ok(Boolean visualizar) {
        String cmd = "";
        String ord = "";
        String subtitulo = "";
        String sql = "";
        // Needs a selected decree. With an empty combo getSelectedItem returns null and no report
        // is made.
        if (txtDecreto.getSelectedItem() == null) {
            Util.mensagemAlerta("Selecione um decreto!");
            return;
        }
        String id_decreto = ((CampoValor) txtDecreto.getSelectedItem()).getId();
        // The clause begins with AND because it is appended after each WHERE C.VALOR condition.
        // The exercise is inserted without quotes, while the organ and decree IDs go through
        // Util.quotarStr.
        String where = "AND C.ID_EXERCICIO = " + Global.exercicio + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + '\n'
                + "AND C.ID_DECRETO = " + Util.quotarStr(id_decreto);

        // Only positive values enter this total, so reductions do not lower it. An aggregate with
        // no GROUP BY yields one row, which is why a single next is enough.
        sql = "SELECT SUM(C.VALOR) AS VALOR FROM CONTABIL_CREDITO C\n"
                + "WHERE C.VALOR > 0 " + where;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        double valor_total = qry.getDouble("VALOR");

        // The first branch, TIPO '1', groups positive credits by unit, program, expense, project
        // and decree. The second branch, TIPO '2', groups negative credits and multiplies them by
        // -1 so they read as positive amounts. For example, +500 and -200 on the same ficha give a
        // TIPO 1 row of 500 and a TIPO 2 row of 200. The program code joins function, subfunction
        // and program with dots. The joins to U and R add no columns, but as inner joins they drop
        // fichas without a parent unit or a matching resource. Column names come from the first
        // branch. ORDER BY 1,2,4,11,6,8 sorts by type, unit, program code, project, expense and
        // decree.
        sql = "SELECT '1' AS TIPO, E.ID_UNIDADE, E.NOME AS UNIDADE, \n"
                + "F.ID_FUNCAO||'.'||S.ID_FUNCAO||'.'||PR.ID_PROGRAMA AS ID_PROGRAMA, PR.NOME AS PROGRAMA, \n"
                + "D.ID_DESPESA, D.NOME AS DESPESA, C.ID_DECRETO, DE.DATA, DE.ID_LEI,\n"
                + "P.ID_PROJETO, P.NOME AS PROJETO, SUM(C.VALOR) AS VALOR, C.CREDITO_ADICIONAL, C.ID_TIPOCRED \n"
                + "FROM CONTABIL_CREDITO C\n"
                + "INNER JOIN CONTABIL_DECRETO DE ON DE.ID_DECRETO = C.ID_DECRETO AND DE.ID_ORGAO = C.ID_ORGAO AND DE.ID_EXERCICIO = C.ID_EXERCICIO AND DE.ID_TIPOCRED = C.ID_TIPOCRED AND DE.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL AND DE.ID_LEI = C.ID_LEI\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_PROJETO P ON P.ID_PROJETO = FH.ID_PROJETO AND P.ID_ORGAO = FH.ID_ORGAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_EXERCICIO = FH.ID_EXERCICIO AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_UNIDADE E ON E.ID_UNIDADE = FH.ID_UNIDADE AND E.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = E.ID_PARENTE AND U.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE C.VALOR > 0 " + where + "\n"
                + "GROUP BY E.ID_UNIDADE, E.NOME, F.ID_FUNCAO, S.ID_FUNCAO, PR.ID_PROGRAMA, PR.NOME, D.ID_DESPESA, "
                + "D.NOME, P.ID_PROJETO, P.NOME, C.ID_DECRETO, DE.DATA, DE.ID_LEI,  C.CREDITO_ADICIONAL, C.ID_TIPOCRED  "
                + "\nUNION"
                + "\nSELECT '2' AS TIPO, E.ID_UNIDADE, E.NOME AS UNIDADE, "
                + "\nF.ID_FUNCAO||'.'||S.ID_FUNCAO||'.'||PR.ID_PROGRAMA, PR.NOME AS PROJETO, "
                + "\nD.ID_DESPESA, D.NOME AS DESPESA, C.ID_DECRETO, DE.DATA, DE.ID_LEI,  "
                + "\nP.ID_PROJETO, P.NOME AS PROJETO, SUM(C.VALOR * -1), C.CREDITO_ADICIONAL, C.ID_TIPOCRED "
                + "\nFROM CONTABIL_CREDITO C"
                + "\nINNER JOIN CONTABIL_DECRETO DE ON DE.ID_DECRETO = C.ID_DECRETO AND DE.ID_ORGAO = C.ID_ORGAO AND DE.ID_EXERCICIO = C.ID_EXERCICIO AND DE.ID_TIPOCRED = C.ID_TIPOCRED AND DE.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL AND DE.ID_LEI = C.ID_LEI"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
                + "\nINNER JOIN CONTABIL_PROJETO P ON P.ID_PROJETO = FH.ID_PROJETO AND P.ID_ORGAO = FH.ID_ORGAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_EXERCICIO = FH.ID_EXERCICIO AND PR.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\nINNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\nINNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_UNIDADE E ON E.ID_UNIDADE = FH.ID_UNIDADE AND E.ID_EXERCICIO = FH.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = E.ID_PARENTE AND U.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO"
                + "\nWHERE C.VALOR < 0 " + where
                + "\nGROUP BY E.ID_UNIDADE, E.NOME, F.ID_FUNCAO, S.ID_FUNCAO, PR.ID_PROGRAMA, PR.NOME, D.ID_DESPESA, "
                + "\nD.NOME, P.ID_PROJETO, P.NOME, C.ID_DECRETO, DE.DATA, DE.ID_LEI, C.CREDITO_ADICIONAL, C.ID_TIPOCRED "
                + "\nORDER BY 1,2,4,11,6,8 ";
        // Writes the full query text to standard output each time a report is requested.
        System.out.println(sql);
        // The report gets this dialog as its owner, the shared data access, the preview flag, the
        // detail query text and the positive total. The dialog is disposed once exibirRelatorio
        // returns.
        RptMinuta rpt = new RptMinuta(this, acesso, visualizar, sql, valor_total);
        rpt.exibirRelatorio();
        fechar();
    }

    /**
     * Lists the distinct decree IDs for the current organ and exercise, highest first. If there
     * are none, the combo stays empty, and ok then shows a warning instead of a report.
     */
    private void preencherDecreto() {
        String sql = "SELECT distinct ID_DECRETO FROM CONTABIL_DECRETO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio + " ORDER BY ID_DECRETO DESC";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while (qry.next()) {
            String maskDecreto = "";
            String decreto = qry.getString(1);
            // Builds one '#' for each character beyond the last four. A 6-character decree gets
            // the mask "##/####", while a decree of 4 characters or fewer gets only "/####".
            for (int x = 0; x < decreto.length() - 4; x++) {
                maskDecreto += "#";
            }
            // The masked text is only for display; the unmasked ID is stored as the id, so ok
            // filters the query on the exact stored value.
            CampoValor cv = new CampoValor(Util.mascarar(maskDecreto + "/####", decreto), qry.getString(1));
            txtDecreto.addItem(cv);
        }
    }
}
