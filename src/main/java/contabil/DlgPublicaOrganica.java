/*
 * Dialog that asks for a period month and a publication value, then opens RptPublicaOrganica with
 * them and with two SQL queries built from the exercise and organ held in Global. The constructor
 * builds the widgets, and preencherMes then replaces the combo's placeholder with the twelve
 * months. F7 and Visualizar call ok with visualizar true, F6 calls it with false, and F5 and
 * Cancelar close the dialog. Every path into ok first refuses to go on while the value field is
 * empty. ok puts together the queries, reads the value and the month, hands everything to the
 * report and closes.
 */
package contabil;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;

import relatorio.RptPublicaOrganica;

/**
 * Only the F7 path has a button: no button calls ok(false), so that path is reached only through
 * eventoF6.
 */
public class DlgPublicaOrganica extends HotkeyDialog {

    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnVisualizar;
    private JComboBox comboMes;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labPubl;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * Holds the publication value. ok reads it with getDoubleValue, and eventoF6, eventoF7 and
     * btnVisualizarActionPerformed each check beforehand that its text is not exactly empty.
     */
    private EddyNumericField txtValorPub;
    /**
     * Passed whole to RptPublicaOrganica instead of being narrowed to a connection.
     */
    private Acesso acesso;

    @Override
    protected void eventoF7() {
        // Only an exactly empty string is rejected. Text that is not empty but fails to parse
        // still reaches ok, where the value falls back to 0.
        if (txtValorPub.getText().equals("")) {
            Util.mensagemAlerta("Digite o valor da publicação!");
        } else {
            ok(true);
        }

    }

    /**
     * Builds the header at NORTH, the button bar with Visualizar and Cancelar at SOUTH, and the
     * body with the period combo and value field at CENTER, then packs. The combo gets only a
     * placeholder here, so preencherMes has to run afterwards.
     */
    private void initComponents() {
        Group = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        comboMes = new JComboBox<>();
        labPubl = new JLabel();
        txtValorPub = new EddyNumericField();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));
        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("IMPRIMIR");
        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Selecione as opções para a impressão");
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(labTitulo).add(jLabel2)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 49, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jLabel2)).add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        getContentPane().add(jPanel1, BorderLayout.NORTH);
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
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(117, Short.MAX_VALUE).add(btnVisualizar).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(btnCancelar).addContainerGap()).add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        jPanel2.add(jPanel4, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pnlCorpo.setBackground(new Color(255, 255, 255));
        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));
        jLabel1.setFont(new Font("Dialog", 0, 11));
        jLabel1.setText("Período:");
        comboMes.setBackground(new Color(250, 250, 250));
        // This single blank entry is a placeholder that preencherMes, called straight after
        // initComponents, removes before adding the real months.
        comboMes.setModel(new DefaultComboBoxModel<>(new String[]{" "}));
        labPubl.setFont(new Font("Dialog", 0, 11));
        labPubl.setText("Valor da Publicação:");
        txtValorPub.setFont(new Font("Dialog", 1, 11));
        txtValorPub.setName("SALDO_ANTERIOR");
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(jLabel1).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(comboMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(162, Short.MAX_VALUE)).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(labPubl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(txtValorPub, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(140, 140, 140)));
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel1).add(comboMes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(labPubl).add(txtValorPub, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap(22, Short.MAX_VALUE)));
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        pack();
    }

    /**
     * Applies the same empty-text check as eventoF7, so the button and the key behave alike.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        if (txtValorPub.getText().equals("")) {
            Util.mensagemAlerta("Digite o valor da publicação!");
        } else {
            ok(true);
        }

    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    protected void eventoF5() {
        fechar();
    }

    /**
     * Applies the same empty-value check as eventoF7, then calls ok with visualizar false.
     */
    protected void eventoF6() {
        if (txtValorPub.getText().equals("")) {
            Util.mensagemAlerta("Digite o valor da publicação!");
        } else {
            ok(false);
        }
    }

    /**
     * super(null, true) creates a modal dialog with no owner window. acesso is stored before
     * initComponents, and preencherMes must come after it because comboMes exists only once
     * initComponents has run.
     */
    public DlgPublicaOrganica(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        initComponents();
        preencherMes();
    }

    private void fechar() {
        dispose();
    }

    /**
     * Builds two queries, reads the inputs, opens the report and closes the dialog. Nothing here
     * catches exceptions from the report, so fechar is not reached if the constructor or
     * exibirRelatorio throws.
     */
    private void ok(Boolean visualizar) {
        // Joins CONTABIL_RECEITA seven times: D is the ficha's revenue item and each later alias
        // is the ID_PARENTE of the one before, so U is its fifth ancestor and C its sixth. Ficha
        // rows lacking a full chain drop out of the inner joins, and DISTINCT leaves one row per
        // (C, U) pair, ordered by their codes. The exercise is appended as a bare number, while
        // the organ id goes through Util.quotarStr.
        String sql = "SELECT distinct C.ID_RECEITA, C.NOME, U.ID_RECEITA, U.NOME \n"
                + "FROM CONTABIL_FICHA_RECEITA FH \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "ORDER BY C.ID_RECEITA, U.ID_RECEITA";

        // Fetches the names of six fixed ID_DESPESA codes for the current exercise, with no organ
        // filter.
        String sql2 = "select d.ID_DESPESA, d.NOME \n"
                + "from CONTABIL_DESPESA d \n"
                + "where d.ID_EXERCICIO = " + Global.exercicio
                + " and d.ID_DESPESA in ('31000000', '32000000', '33000000', '44000000'"
                + ", '45000000', '46000000' ) ";
        // Writes the revenue query to standard output on every call.
        System.out.println(sql);
        // Stays 0 if getDoubleValue throws ParseException. The exception is only logged, and the
        // report still runs with that zero.
        double valor=0d;
        try {
            valor = txtValorPub.getDoubleValue();
        } catch (ParseException ex) {
            Logger.getLogger(DlgPublicaOrganica.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Made from the selected item's toString, then "/", then the exercise. The items are the
        // CampoValor objects added by preencherMes.
        String subtitulo = comboMes.getSelectedItem().toString() + "/" + Global.exercicio;
        // The month goes in as the zero-based combo index, so JANEIRO is 0 and DEZEMBRO is 11. The
        // "1" to "12" stored in each CampoValor is not read here.
        RptPublicaOrganica rpt = new RptPublicaOrganica(acesso, visualizar, sql, sql2, subtitulo, comboMes.getSelectedIndex(), valor);
        rpt.exibirRelatorio();
        fechar();
    }

    /**
     * Clears the combo first, which also removes the blank placeholder, then adds the months in
     * calendar order. ok relies on that order because it passes the index and not the stored
     * value.
     */
    private void preencherMes() {
        comboMes.removeAllItems();
        comboMes.addItem(new CampoValor("JANEIRO", "1"));
        comboMes.addItem(new CampoValor("FEVEREIRO", "2"));
        comboMes.addItem(new CampoValor("MARÇO", "3"));
        comboMes.addItem(new CampoValor("ABRIL", "4"));
        comboMes.addItem(new CampoValor("MAIO", "5"));
        comboMes.addItem(new CampoValor("JUNHO", "6"));
        comboMes.addItem(new CampoValor("JULHO", "7"));
        comboMes.addItem(new CampoValor("AGOSTO", "8"));
        comboMes.addItem(new CampoValor("SETEMBRO", "9"));
        comboMes.addItem(new CampoValor("OUTUBRO", "10"));
        comboMes.addItem(new CampoValor("NOVEMBRO", "11"));
        comboMes.addItem(new CampoValor("DEZEMBRO", "12"));

    }
}
