/*
 * Builds a dialog that exports payment orders to bank remittance text files. The user gives an
 * order-number range, optionally a date range and a bank account, and F7 or the export button runs
 * gerarArquivo. That method reads each matching, not-yet-exported order item in one transaction,
 * groups consecutive rows by ID_ORDEM into one ArquivoRemessa.Header holding one Remessa per item,
 * and totals each header's tail. salvarArquivos then writes one file per header into a folder the
 * user picks. Only if that returns true are the same filters used to flag orders
 * EXPORTADO_FEBRABAN = 'S' and commit.
 */
package contabil.pagamento.obn601;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The filter fields are read only when an export runs. Between exports no state is kept apart from
 * the last chosen folder, which is stored in Global.propriedades.
 */
public class DlgOBN601OP extends HotkeyDialog {

    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnVisualizar;
    private JCheckBox ckConta;
    private JCheckBox ckData;
    /**
     * Checked and disabled in initComponents, so the order range is never optional; gerarArquivo
     * does not read this box.
     */
    private JCheckBox ckOP;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * Holds the CampoValor items built by preencherBancoConta. When ckConta is checked, the
     * selected item's getId() becomes the OP.ID_CONTA condition.
     */
    private JComboBox txtConta;
    /**
     * Masked dd/mm/yyyy field that filters only while ckData is checked; pressing a key in it
     * checks that box.
     */
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    /**
     * Integer-only fields for the inclusive ID_ORDEM range. Both must be non-empty, and their text
     * goes through Util.parseSqlInt into a BETWEEN condition.
     */
    private EddyNumericField txtOPFim;
    private EddyNumericField txtOPIni;
    /**
     * Source of the export transaction, the database-type check for sequence numbers and the
     * account query; it is set in the constructor before preencherBancoConta uses it.
     */
    private Acesso acesso;

    /**
     * Lays out a title strip at NORTH, the export and cancel buttons at SOUTH and the filter body
     * at CENTER, then packs the dialog to its preferred size.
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
        ckOP = new JCheckBox();
        txtOPFim = new EddyNumericField();
        txtOPIni = new EddyNumericField();
        jLabel1 = new JLabel();
        txtConta = new JComboBox<>();
        ckConta = new JCheckBox();
        ckData = new JCheckBox();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();

        // Closing the window disposes the dialog, the same as fechar, so nothing is exported on
        // close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Arquivo OP - OBN601");

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("ORDEM DE PAGAMENTO - OBN601");

        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Selecione as opções para a exportação");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/financial_48.png")));  // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 130, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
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

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new Color(255, 255, 255));
        btnCancelar.setFont(new Font("SansSerif", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnVisualizar.setBackground(new Color(255, 255, 255));
        btnVisualizar.setFont(new Font("SansSerif", 0, 12));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Exportar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(211, Short.MAX_VALUE)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel2.add(jPanel4, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pnlCorpo.setBackground(new Color(255, 255, 255));
        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        ckOP.setBackground(new Color(255, 255, 255));
        ckOP.setFont(new Font("SansSerif", 0, 11));
        // Starts checked and is then disabled, so the user cannot turn off the order-range filter.
        ckOP.setSelected(true);
        ckOP.setText("OP nº:");
        ckOP.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ckOP.setEnabled(false);

        txtOPFim.setForeground(new Color(0, 0, 255));
        txtOPFim.setDecimalFormat("");
        txtOPFim.setFont(new Font("SansSerif", 1, 11));
        txtOPFim.setIntegerOnly(true);
        txtOPFim.setName("");

        txtOPIni.setForeground(new Color(0, 0, 255));
        txtOPIni.setDecimalFormat("");
        txtOPIni.setFont(new Font("SansSerif", 1, 11));
        txtOPIni.setIntegerOnly(true);
        txtOPIni.setName("");

        jLabel1.setFont(new Font("SansSerif", 0, 11));
        jLabel1.setText("à");

        txtConta.setFont(new Font("Dialog", 0, 11));
        txtConta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtContaActionPerformed(evt);
            }
        });

        ckConta.setBackground(new Color(255, 255, 255));
        ckConta.setFont(new Font("Dialog", 0, 11));
        // The account filter is on by default; with it on, gerarArquivo aborts when the combo has
        // no selection.
        ckConta.setSelected(true);
        ckConta.setText("Conta:");
        ckConta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ckContaActionPerformed(evt);
            }
        });

        ckData.setBackground(new Color(255, 255, 255));
        ckData.setFont(new Font("Dialog", 0, 11));
        ckData.setText("Data:");
        ckData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ckDataActionPerformed(evt);
            }
        });

        txtData1.setFont(new Font("Dialog", 1, 11));
        txtData1.setMask("##/##/####");
        txtData1.setName("");
        // Both date fields use the same listener to turn on the date filter as soon as the user
        // types.
        txtData1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtData1KeyPressed(evt);
            }
        });

        jLabel3.setFont(new Font("Dialog", 0, 11));
        jLabel3.setText("à");

        txtData2.setFont(new Font("Dialog", 1, 11));
        txtData2.setMask("##/##/####");
        txtData2.setName("");
        txtData2.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtData2KeyPressed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(ckOP)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtOPIni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtOPFim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(124, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(ckData)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(txtData1, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel3, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtData2, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(182, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(ckConta)
                .addContainerGap(372, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(txtConta, 0, 415, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(ckOP)
                    .add(txtOPIni, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(txtOPFim, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(ckData)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(ckConta)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtConta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(48, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        pack();
    }
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        eventoF7();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        eventoF5();
    }

    private void txtContaActionPerformed(ActionEvent evt) {
    }

    private void ckContaActionPerformed(ActionEvent evt) {
    }

    private void ckDataActionPerformed(ActionEvent evt) {
        
    }

    private void txtData1KeyPressed(KeyEvent evt) {
        // keyPressed fires for any key, including Tab or arrows, so merely touching the field
        // checks the filter; unchecking is left to the user.
        ckData.setSelected(true);
    }

    private void txtData2KeyPressed(KeyEvent evt) {
        ckData.setSelected(true);
    }

    /**
     * Formats the creation date as ddMMyyyy before it is parsed to an int. A day below 10
     * therefore loses its leading zero and becomes a seven-digit number.
     */
    private SimpleDateFormat dt = new SimpleDateFormat("ddMMyyyy");
    /**
     * HHmm text parsed to int: 09:07 formats as "0907" and is stored as 907.
     */
    private SimpleDateFormat hor = new SimpleDateFormat("HHmm");

    /**
     * Closes without exporting and without touching the database.
     */
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF7() {
        gerarArquivo();
    }

    /**
     * initComponents must run first because the later steps use its fields. acesso is assigned
     * before preencherBancoConta, which queries through it, and setLocationRelativeTo comes after
     * pack so the packed size is used for centring.
     */
    public DlgOBN601OP(Window parent, Acesso acesso) {
        super(parent, true);
        initComponents();

        this.acesso = acesso;
        setLocationRelativeTo(parent);
        txtOPIni.requestFocus();

        setResizable(false);
        preencherBancoConta();
    }

    private void fechar() {
        dispose();
    }

    /**
     * Keeps only ASCII digits and parses them: "12.345-6" gives "123456" and then 123456L. Text
     * with no digits gives an empty string, and parseLong throws NumberFormatException. A null
     * argument fails on texto.length(). More than 19 digits overflows long and also throws.
     */
    static Long num(String texto) {

        StringBuilder digitos = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); ++i) {
            char ch = texto.charAt(i);

            if (ch >= '0' && ch <= '9') {
                digitos.append(ch);
            }
        }
        return Long.parseLong(digitos.toString());
    }

    /**
     * Builds a file-name-friendly string. ASCII letters, digits, '-' and '.' are kept, each space
     * becomes '_', and everything else is dropped. "Banco do Brasil S/A" becomes
     * "Banco_do_Brasil_SA"; an accented letter is removed, not replaced.
     */
    static String fname(String texto) {

        StringBuilder nome = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); ++i) {
            char ch = texto.charAt(i);

            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch == '-' || ch == '.')) {
                nome.append(ch);
            } else if (ch == ' ') {
                nome.append('_');
            }

        }
        return nome.toString();
    }

    /**
     * With no separator in "231232132", separarDv returns {"231232132", ""}, so this prints the
     * digits and then an empty line.
     */
    public static void main(String[] args) {
        String cc = "231232132";

        
        System.out.println(separarDv(cc)[0]);
        System.out.println(separarDv(cc)[1]);
    }

    /**
     * Splits a bank code into number and check digit at the first of '-', '/', '\\', ' ' or '.'. A
     * null argument returns {"0", ""}. Trimming first stops leading or trailing spaces from acting
     * as the separator.
     */
    static String[] separarDv(String cc) {

        if (cc == null) {
            return new String[]{"0", ""};
        }

        cc = cc.trim();
        String numero = "";
        boolean antesDoSeparador = true;
        StringBuilder digitos = new StringBuilder(cc.length());
        for (int i = 0; i < cc.length(); ++i) {
            char ch = cc.charAt(i);

            // 'X' and 'x' are kept alongside digits so that a check digit written as X survives;
            // any other character that is not a separator is dropped.
            if ((ch >= '0' && ch <= '9') || ch == 'X' || ch == 'x') {
                digitos.append(ch);
            } else if ((ch == '-' || ch == '/' || ch == '\\' || ch == ' ' || ch == '.') && antesDoSeparador) {
                numero = digitos.toString();
                antesDoSeparador = false;
                digitos = new StringBuilder();
            }
        }
        // With no separator, the whole cleaned text is the number and the check digit is empty.
        if (antesDoSeparador) {
            return new String[]{digitos.toString(), ""};
        } else {
            return new String[]{numero, digitos.toString()};
        }
    }

    /**
     * Same as separarDv, except that only '-' splits, so dots and slashes are dropped from the
     * number. "12.345-6" gives {"12345", "6"}, "12345X" gives {"12345X", ""}, and null gives {"0",
     * ""}.
     */
    static String[] separarDv2(String cc) {

        if (cc == null) {
            return new String[]{"0", ""};
        }

        cc = cc.trim();
        String numero = "";
        boolean antesDoSeparador = true;
        StringBuilder digitos = new StringBuilder(cc.length());
        for (int i = 0; i < cc.length(); ++i) {
            char ch = cc.charAt(i);

            if ((ch >= '0' && ch <= '9') || ch == 'X' || ch == 'x') {
                digitos.append(ch);
            } else if (ch == '-' && antesDoSeparador) {
                numero = digitos.toString();
                antesDoSeparador = false;
                digitos = new StringBuilder();
            }
        }
        if (antesDoSeparador) {
            return new String[]{digitos.toString(), ""};
        } else {
            return new String[]{numero, digitos.toString()};
        }
    }

    /**
     * Unchecked, so it can be thrown from inside the result loop. It passes the finally that
     * closes the connection, without a commit, and reaches the catch in gerarArquivo, which shows
     * its message.
     */
    private class ErroValidacao extends RuntimeException {

        public ErroValidacao(String msg) {
            super(msg);

        }
    }

    /**
     * Validates the filters, asks for confirmation, then reads, groups, writes and flags inside
     * one transaction. Returns taken before the transaction or inside it leave the dialog open.
     * Any run that reaches the end closes the dialog, including after a caught ErroValidacao or
     * SQLException.
     */
    private void gerarArquivo() {

        // This text is reused unchanged by the final update. Every condition appended to it must
        // therefore name the orders table through the alias OP, which both the select's from
        // clause and "update CONTABIL_ORDEM_PAGTO OP" declare.
        String where = "where OP.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and OP.ID_EXERCICIO = " + Global.exercicio;

        // Both range ends are required. These checks return before any database work, so the user
        // can correct the field and try again.
        if (txtOPIni.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da OF");
            return;
        }

        if (txtOPFim.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da OF");
            return;
        }
        // Both dates must pass Util.isDate for the current database; they are then turned into SQL
        // literals by Util.parseSqlDate for the BETWEEN condition.
        if (ckData.isSelected()) {
            if (!Util.isDate(txtData1.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data inicial!");
                return;
            }
            if (!Util.isDate(txtData2.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data final!");
                return;
            }

            where += "\nand op.DATA"
                    + " BETWEEN " + Util.parseSqlDate(txtData1.getText(), Global.gAcesso.getSgbd()) + " and"
                    + Util.parseSqlDate(txtData2.getText(), Global.gAcesso.getSgbd());
        }

        // Converted before the confirmation prompt so that the range text is fixed by the time the
        // user agrees.
        String ini = Util.parseSqlInt(txtOPIni.getText());
        String fim = Util.parseSqlInt(txtOPFim.getText());

        // Declining here ends the method before any connection is opened.
        if (!Util.confirmado("Deseja exportar as Ordens de Pagamento? Não será mais possível alterar os registros exportados!")) {
            return;
        }

        try {

            // One transaction covers the file sequence numbers, the read and the exported flag.
            // The finally closes it on every path, and only the path that reaches commit commits
            // anything.
            EddyConnection c = acesso.novaTransacao();
            try {
                // Read whether or not ckConta is checked; it is only checked for null and used
                // when the account filter is on.
                CampoValor cv = (CampoValor) txtConta.getSelectedItem();

                where += "\n" + "and OP.ID_ORDEM between " + ini + " and " + fim + "\n"
                        + "and (OP.EXPORTADO_FEBRABAN is null or OP.EXPORTADO_FEBRABAN = 'N') ";

                // The range and the not-yet-exported test (flag null or 'N') were just appended,
                // so a repeated run skips orders already flagged. With ckConta checked and no
                // account selected, this returns with nothing written, and the finally closes the
                // connection.
                if (ckConta.isSelected()) {
                    if (cv == null) {
                        Util.mensagemAlerta("Selecione uma conta!");
                        return;
                    }
                    where += "\n" + "and OP.ID_CONTA = " + cv.getId();
                }

                // Returns one row per order item, carrying payer bank data, supplier data and the
                // item value. DT_VENCIMENTO is the due date of the latest non-annulled liquidation
                // of the commitment, or the commitment's own due date when there is none. Ordering
                // by OP.ID_ORDEM is required: the loop starts a new header whenever the order
                // number changes between consecutive rows.
                String sql = "select \n"
                        + "    B.COD_CONVENIO_FEBRABAN, B.COD_BANCO as EMP_COD_BANCO, C.AGENCIA as EMP_AGENCIA, C.DIGITO_AGENCIA as EMP_DV_AGENCIA, \n"
                        + "    C.NUMERO as EMP_CC, C.DIGITO_CONTA as EMP_DV_CC, O.NOME as EMP_NOME, B.NOME as EMP_NOME_BANCO,\n"
                        + "    O.ENDERECO as EMP_ENDERECO, O.NUMERO as EMP_NUMERO, O.CIDADE as EMP_CIDADE, OP.ID_CONTA,\n"
                        + "    O.CEP as EMP_CEP, O.ESTADO as EMP_ESTADO, F.FEBRABAN as FAV_COD_BANCO, F.BANCO_AGENCIA as FAV_AGENCIA_COM_DV,\n"
                        + "    F.BANCO_CONTA as FAV_CC_COM_DV, F.NOME as FAV_NOME, OI.ID_ORDEM, OI.ID_ORGAO, OI.ID_EXERCICIO, \n"
                        + "    OI.ID_REGEMPENHO, OP.\"DATA\" as DT_PAGTO, OI.VALOR as VL_PAGTO,\n"
                        + "    F.ENDERECO as FAV_ENDERECO, F.NUMERO as FAV_NUMERO, F.CIDADE as FAV_CIDADE,\n"
                        + "    F.CEP as FAV_CEP, F.ESTADO as FAV_ESTADO, F.ID_TIPO as FAV_TIPO_INSCRICAO,\n"
                        + "    F.CPF_CNPJ as FAV_INSCRICAO, F.BAIRRO as FAV_BAIRRO,\n"
                        + "    coalesce((select first 1 L.VENCIMENTO from CONTABIL_LIQUIDACAO L\n"
                        + "        where L.ID_REGEMPENHO = OI.ID_REGEMPENHO and L.ANULACAO = 'N'\n"
                        + "        order by L.ID_LIQUIDACAO desc), E.VENCIMENTO) as DT_VENCIMENTO,\n"
                        + "    E.TIPO_DESPESA, E.ID_EMPENHO, F.CONTA_POUPANCA as FAV_POUPANCA, OP.ID_ORDEM\n"
                        + "from CONTABIL_ORDEM_PAGTO OP\n"
                        + "inner join CONTABIL_CONTA C on C.ID_CONTA = OP.ID_CONTA and C.ID_ORGAO = OP.ID_ORGAO\n"
                        + "inner join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n"
                        + "inner join CONTABIL_ORGAO O on O.ID_ORGAO = OP.ID_ORGAO\n"
                        + "inner join CONTABIL_ORDEM_ITEM OI on OI.ID_ORDEM = OP.ID_ORDEM and\n"
                        + "	OI.ID_ORGAO = OP.ID_ORGAO and OI.ID_EXERCICIO = OP.ID_EXERCICIO\n"
                        + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = OI.ID_REGEMPENHO\n"
                        + "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and\n"
                        + "	F.ID_ORGAO = E.ID_ORGAO\n"
                        + where + "order by OP.ID_ORDEM";

                // The statement is closed through rs.getStatement() after the loop; closing it
                // also closes this ResultSet.
                ResultSet rs = c.createEddyStatement().executeQuery(sql);
                ArrayList<ArquivoRemessa.Header> arquivos = new ArrayList<>();

                // Um arquivo (header) por ordem de pagamento; as linhas seguintes da mesma ordem viram remessas dele
                Integer ult_id_ordem = null;
                // The header being filled. It is added to arquivos only when a row of another
                // order arrives or after the loop, once its tail totals are set.
                ArquivoRemessa.Header header = null;

                while (rs.next()) {
                    int id_ordem = rs.getInt("ID_ORDEM");
                    // ult_id_ordem is unboxed for the comparison; it is null only on the first
                    // row, which always opens a header.
                    if (ult_id_ordem == null || ult_id_ordem != id_ordem) {
                        if (header != null) {
                           // Tail totals of the finished header: nsa starts at 1 and adds each
                           // item's sequence number, and soma adds each item's value. Items
                           // numbered 2, 3 and 4 with 100.00, 50.50 and 25.00 give nsa 10 and soma
                           // 175.5.
                           int nsa = 1;
                           double soma = 0;
                                for (ArquivoRemessa.Remessa rem : header.getRemessas()) {
                                    nsa += rem.getNumSequencial();
                                    soma += rem.getVlLiquido();
                                }
                           header.getTail().setNsaAnterior(nsa);
                           header.getTail().setSomaOb(soma);
                           arquivos.add(header);
                        }
                        
                        header = new ArquivoRemessa.Header();
                        Date agora = new Date();
                        ult_id_ordem = id_ordem;
                        String empNomeBanco = rs.getString("EMP_NOME_BANCO");
                        header.setNomeBanco(empNomeBanco);

                        // Each header draws its own file number, from a Firebird generator or a
                        // SQL Server sequence depending on the database. That number later leads
                        // the file name.
                        if (acesso.isFirebird()) {
                            header.setNumeroSequencialArquivo(Acesso.generatorFirebird(c, "GEN_OP_FEBRABAN_ARQ"));
                        } else {
                            header.setNumeroSequencialArquivo(Acesso.sequenciadorSqlServer(c, "OP_FEBRABAN_ARQ"));
                        }

                        // Both values come from the same Date, so the date and time of one header
                        // always match.
                        header.setDataCriacaoArquivo(Integer.parseInt(dt.format(agora)));
                        header.setHoraCriacaoArquivo(Integer.parseInt(hor.format(agora)));
                        // Every header gets the same fixed remittance number.
                        header.setNumeroRemessa(90000);
                        
                        // A null COD_CONVENIO_FEBRABAN makes getInt return 0, so wasNull is
                        // checked. The SQLException thrown for it and any conversion failure both
                        // land in the catch, which names the bank code and aborts the whole
                        // export.
                        try {
                            header.setNumeroContratoCliente(rs.getInt("COD_CONVENIO_FEBRABAN"));
                            if (rs.wasNull()) {
                                throw new SQLException("COD_CONVENIO_FEBRABAN nulo");
                            }
                        } catch (Exception ex) {
                            throw new ErroValidacao("O banco cod.'" + rs.getString("EMP_COD_BANCO") + "' não possui o número do convênio em seu cadastro. ");
                        }
                        header.setOp(id_ordem);
                    }

                    // Each result row becomes one item of the current header, whether or not the
                    // header was just created.
                    ArquivoRemessa.Remessa remessa = new ArquivoRemessa.Remessa();

                    String favNome = rs.getString("FAV_NOME");

                    // Every item uses operation code 11.
                    remessa.setCodOperacao(11);
                    remessa.setVlLiquido(rs.getDouble("VL_PAGTO"));
                    int favCodBanco;
                    // Under JDBC a null bank code reads as 0 without an exception; only a value
                    // that cannot be read as int reaches the catch and aborts the export.
                    try {
                        favCodBanco = rs.getInt("FAV_COD_BANCO");
                    } catch (Exception ex) {
                        throw new ErroValidacao("Cód. do banco inválido  '" + rs.getString("FAV_COD_BANCO") + "'. Nome do favorecido:'" + favNome + "'");
                    }
                    remessa.setCodBancoFav(favCodBanco);
                    String favAgenciaComDv = rs.getString("FAV_AGENCIA_COM_DV");

                    // Dígito da agência separado por ponto passa a ser separado por hífen
                    if (favAgenciaComDv != null && favAgenciaComDv.length() >= 2 && favAgenciaComDv.substring(favAgenciaComDv.length() - 2, favAgenciaComDv.length() - 1).equals(".")) {
                        // Only a dot in the second-to-last position is changed: "1234.5" becomes
                        // "1234-5", while "12.345" is left as is. The length check before it keeps
                        // substring in range for one-character values.
                        favAgenciaComDv = favAgenciaComDv.substring(0, favAgenciaComDv.length() - 2) + "-" + favAgenciaComDv.substring(favAgenciaComDv.length() - 1, favAgenciaComDv.length());
                    }

                    String tmp[];
                    String favAgencia;
                    String favDvAgencia;
                    try {
                        // A null agency comes back as {"0", ""}, and text without a separator
                        // becomes all number with an empty check digit.
                        tmp = separarDv(favAgenciaComDv);
                        favAgencia = tmp[0];
                        favDvAgencia = tmp[1];
                    } catch (Exception ex) {
                        throw new ErroValidacao("Agência inválida do favorecido '" + favNome + "'");
                    }
                    // Util.erro reports a number longer than 4 characters, but the loop goes on
                    // and the long value is still stored.
                    if (favAgencia.length() > 4) {
                        Util.erro("Cod. da agencia do favorecido maior que 4 digitos '" + favAgencia + "'. Nome do favorecido: " + favNome, "ERRO");
                    }

                    remessa.setCodAgenciaFav(favAgencia);
                    remessa.setDvAgenciaFav(favDvAgencia);
                    String favCcComDv = rs.getString("FAV_CC_COM_DV");
                    // Dots, hyphens, X and spaces are removed before the numeric test, so
                    // "12.345-X" passes. A null or failing value is only reported, and processing
                    // continues with it.
                    if (favCcComDv == null || !Util.isNumeric(favCcComDv.toUpperCase().replace(".", "").replace("-", "").trim().replace("X", "").trim())) {
                        Util.erro("Cod. da conta do favorecido inválido '" + favCcComDv + "'. Nome do favorecido: " + favNome, "ERRO");

                    }
                    String favCC;
                    String favDvCC;
                    try {
                        // Splits only at a hyphen, so "12.345-6" gives account "12345" and check
                        // digit "6", while null gives {"0", ""}.
                        tmp = separarDv2(favCcComDv);
                        favCC = tmp[0];
                        favDvCC = tmp[1];
                    } catch (Exception ex) {
                        throw new ErroValidacao("Conta Corrente inválida do favorecido '" + favNome + "'");

                    }

                    remessa.setCcFav(favCC);
                    remessa.setDvCc(favDvCC);
                    rs.getString("ID_ORGAO");
                    rs.getInt("ID_EXERCICIO");
                    int id_regempenho = rs.getInt("ID_REGEMPENHO");

                    // A char plus a String concatenates, so this prefixes the text "0" to
                    // strZero's result; it is not numeric addition.
                    String seuNumero = '0' + Util.Texto.strZero(id_regempenho, 10); 
                    remessa.setNumRE(seuNumero);
                    remessa.setNomeFav(favNome);
                    remessa.setEnderecoFav(rs.getString("FAV_ENDERECO"));
                    remessa.setCidadeFav(rs.getString("FAV_CIDADE"));
                    remessa.setCepFav(rs.getString("FAV_CEP"));
                    remessa.setUfFav(rs.getString("FAV_ESTADO"));
                    // A null FAV_TIPO_INSCRICAO reads as 0 under JDBC.
                    remessa.setTipoFav(rs.getInt("FAV_TIPO_INSCRICAO"));
                    remessa.setCodFav(rs.getString("FAV_INSCRICAO"));
                    // Numbered from 2 within each header: the first item gets 2, the second 3, and
                    // so on.
                    remessa.setNumSequencial(header.getRemessas().size()+2);
                    
                    // Payer note in the form "#<order> B<bank>  A<agency> C<account>-<check
                    // digit>", with two spaces before A. A null column appears as the text "null".
                    String obsOb = "#" +rs.getString("ID_ORDEM")+" B"+rs.getString("EMP_COD_BANCO")
                            +"  A"+rs.getString("EMP_AGENCIA")+" C"+rs.getString("EMP_CC")+"-"+rs.getString("EMP_DV_CC");
                    remessa.setObsOb(obsOb);
                    
                    header.getRemessas().add(remessa);
                }

                // header is still null only when the query returned no rows. The return leaves the
                // dialog open, and the finally closes the connection without a commit.
                if (header == null) {
                    Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
                    return;
                }          
                // The last header never meets an order change in the loop, so its tail totals are
                // computed here the same way before it is added.
                int nsa = 1;
                double soma = 0;
                for (ArquivoRemessa.Remessa rem : header.getRemessas()) {
                    nsa += rem.getNumSequencial();
                    soma += rem.getVlLiquido();
                }

                   header.getTail().setNsaAnterior(nsa);
                   header.getTail().setSomaOb(soma);
                arquivos.add(header);  
                        
                rs.getStatement().close();

                if (arquivos.isEmpty()) {
                    Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
                    return;
                }
                // Files are written before the orders are flagged, and the flag update and commit
                // come after this call in the same transaction.
                // sem arquivos gravados, as OPs não são marcadas como exportadas
                if (!salvarArquivos(arquivos)) {
                    // Without written files the orders are neither flagged nor committed; the
                    // finally closes the connection and the dialog stays open.
                    return;
                }

                // Flags every order that matches the same conditions the select used, including
                // the range, date, account and not-yet-exported test.
                sql = "update CONTABIL_ORDEM_PAGTO OP set OP.EXPORTADO_FEBRABAN = 'S'\n"
                        + where;
                c.createEddyStatement().executeUpdate(sql);
                // The flag update and the sequence numbers drawn on this connection are committed
                // together here.
                c.commit();
            } finally {
                c.close();
            }
        } catch (ErroValidacao ex) {

            // A validation message is shown, and execution then falls through to fechar, so the
            // dialog closes.
            Util.mensagemErro(ex.getMessage());
        } catch (SQLException ex) {
            Util.erro("Falha ao gerar arquivo.", ex);
        }
        // Reached after a commit or after a caught error; the returns above skip it.
        fechar();

    }

    /**
     * Lets the user pick a folder, starting at the last one used, and writes one file per header.
     * Files are written only when the chooser returns 0. Any exception is reported here and not
     * rethrown. Returns true only when the files were written.
     */
    private boolean salvarArquivos(ArrayList<ArquivoRemessa.Header> arquivos) {
        try {
            // Key in Global.propriedades under which the last export folder is kept; it is read to
            // start the chooser and written only after the files are saved.
            String propkey = "ultimo_caminho_obn601_op";
            String ult_caminho = Global.propriedades.getProperty(propkey);
            JDirectoryChooser dlg = new JDirectoryChooser(ult_caminho);
            dlg.setVisible(true);
            // Files are written only when the user approves a folder; on cancel this returns
            // false.
            if (dlg.showOpenDialog(dlg) == JFileChooser.APPROVE_OPTION) {

                String dir = dlg.getSelectedFile().getAbsoluteFile().toString();

                for (ArquivoRemessa.Header arquivo : arquivos) {

                    // The order number is appended with a trailing "-", which is then deleted, so
                    // ops holds just the number: order 57 gives "57".
                    StringBuilder ops = new StringBuilder();
                    ops.append(arquivo.getOp()).append("-");
                    ops.delete(ops.length() - 1, ops.length());

                    // The name joins the file sequence number given to strZero with width 6,
                    // "_OP-", the order number, "_", the cleaned bank name and ".txt". For order
                    // 57 at bank "Caixa Federal" the name ends in "_OP-57_Caixa_Federal.txt".
                    String fname = Util.Texto.strZero(arquivo.getNumeroSequencialArquivo(), 6) + "_OP-" + ops + "_" + fname(arquivo.getNomeBanco()) + ".txt";

                    // Each file's content is the header's toString(). A failure here jumps to the
                    // outer catch, returns false and skips the flag update.
                    Util.criarArquivoTexto(dir + "/" + fname, arquivo.toString());
                }
                Util.mensagemInformacao("Arquivo(s) gerado(s) com sucesso em " + dir + ".");
                // The folder is remembered only after every file has been written.
                Global.propriedades.put(propkey, dir);
                try {
                    // A failure to persist the property is printed and ignored; the method still
                    // returns true, so the orders are flagged.
                    Global.propriedades.salvar();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        } catch (Exception ex) {
            Util.erro("Falha ao salvar arquivo(s).", ex);
        }
        return false;

    }

    /**
     * Preenche o combo de conta carregando a(s) conta(s) Bancária(s).
     */
    private void preencherBancoConta(){
        String where_sql="";
        // Only active accounts are offered, limited below to the current organ.
        where_sql="C.ATIVO = 'S' AND\n";
        
        // Clears the combo before loading, so the method can safely be called again without
        // duplicating entries.
        txtConta.removeAllItems();

        // The label reads "<id> - Banco: <bank> <account name> - Conta num.: <number>". The string
        // concatenation with || yields null in SQL when any part is null.
        String sql = "SELECT C.ID_CONTA, C.ID_CONTA || ' - Banco: ' || B.NOME  ||"
                + "' ' ||C.NOME||' - Conta num.: ' || C.NUMERO"
                + " FROM CONTABIL_CONTA C"
                + " INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO"
                + " WHERE " + where_sql
                + " C.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id)+ " ORDER BY C.ID_CONTA";

        // Each row comes back as an Object[] whose index 0 is C.ID_CONTA and whose index 1 is the
        // built label.
        Vector qry = acesso.getMatrizPura(sql);

        for (int i = 0; i < qry.size(); i++) {
            Object[] item = (Object[]) qry.get(i);
            // Each CampoValor pairs the label with the account id; gerarArquivo later reads the id
            // through getId().
            txtConta.addItem(new CampoValor(Util.extrairStr(item[1]), Util.extrairStr(item[0])));
        }
    }
    
}
