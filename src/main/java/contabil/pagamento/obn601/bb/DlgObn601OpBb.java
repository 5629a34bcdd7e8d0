/*
 * Shows a modal dialog that exports payment orders, resource transfers or transfer authorizations
 * of the current organ and exercise as OBN601 remittance text files. The constructor fills the
 * account combo and draws the remittance number. F7 or the Exportar button dispatches on
 * tipoArquivo to one of three generators, and each one does the same work: it checks the number
 * range and optional date and account filters, builds a WHERE clause, and queries inside one
 * transaction. It then groups the rows into ArquivoRemessaObn601 headers, each with its remessa
 * records and tail totals. salvarArquivos writes them to a chosen directory, and only after that
 * succeeds is the same WHERE reused to flag the source rows EXPORTADO_OBN601 = 'S' and the
 * transaction committed; sequence numbers come from Firebird generators or SQL Server sequences
 * depending on the database in acesso.
 */
package contabil.pagamento.obn601.bb;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;

import comum.cadastro.Despesa;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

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
 * Extends HotkeyDialog, whose eventoF7 this class overrides. The two buttons call eventoF5 and
 * eventoF7 directly, matching their F5 and F7 captions. The fields below hold the date formats,
 * the remittance number and the export type, and all three generators share them.
 */
public class DlgObn601OpBb extends HotkeyDialog {

    /**
     * Source of every connection used here; its getSgbd() value "sqlserver" or isSqlServer()
     * decides between SQL Server sequences and Firebird generators for all numbers drawn.
     */
    private Acesso acesso;
    /**
     * Formats the file creation date before Integer.parseInt, so 5 March 2024 gives "05032024" and
     * the stored int 5032024, without the leading zero.
     */
    private SimpleDateFormat dt = new SimpleDateFormat("ddMMyyyy");
    /**
     * Formats the creation time the same way, so 09:07 becomes "0907" and then the int 907.
     */
    private SimpleDateFormat hor = new SimpleDateFormat("HHmm");
    /**
     * Drawn once in the constructor and written unchanged into every header this dialog builds. On
     * SQL Server no generator is called, so it keeps the field default 0.
     */
    private int nRemessa;
    /**
     * Chooses the export in eventoF7: 1 payment orders, 2 resource transfers, 3 transfer
     * authorizations; any other value only shows an error message.
     */
    private int tipoArquivo;
    /**
     * Set by eventoF7 just before a generator runs and read by salvarArquivos as the type part of
     * every file name, so it must be set before files are saved.
     */
    private String nomeArquivo;
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnVisualizar;
    private JCheckBox ckConta;
    private JCheckBox ckData;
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
    private JLabel lbNumero;
    private JPanel pnlCorpo;
    private JComboBox txtConta;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    private EddyNumericField txtOPFim;
    private EddyNumericField txtOPIni;

    /**
     * Builds the three areas of the form: the title banner, the button bar, and the body with the
     * number range, the optional date range and the optional account filter that the three
     * generators read.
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
        txtOPFim = new EddyNumericField();
        txtOPIni = new EddyNumericField();
        jLabel1 = new JLabel();
        txtConta = new JComboBox<>();
        ckConta = new JCheckBox();
        ckData = new JCheckBox();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        lbNumero = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Arquivo OBN601");
        setResizable(false);

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14)); // NOI18N
        labTitulo.setText("ORDEM DE PAGAMENTO - OBN601(BB)");

        jLabel2.setFont(new Font("Dialog", 0, 12)); // NOI18N
        jLabel2.setText("Selecione as opções para a exportação");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/financial_48.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(labTitulo)
                                        .add(jLabel2))
                                .addPreferredGap(LayoutStyle.RELATED, 100, Short.MAX_VALUE)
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

        // The banner goes NORTH, the button bar SOUTH and the form body CENTER of the content
        // pane.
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
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addContainerGap(211, Short.MAX_VALUE)
                                .add(btnVisualizar)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnCancelar)
                                .addContainerGap())
                        .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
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

        txtConta.setFont(new Font("Dialog", 0, 11));// NOI18N

        ckConta.setBackground(new Color(255, 255, 255));
        ckConta.setFont(new Font("Dialog", 0, 11));
        // The account filter starts ticked, so an export is limited to the selected account unless
        // the user clears it; the date filter starts unticked.
        ckConta.setSelected(true);
        ckConta.setText("Conta:");

        ckData.setBackground(new Color(255, 255, 255));
        ckData.setFont(new Font("Dialog", 0, 11));
        ckData.setText("Data:");

        txtData1.setFont(new Font("Dialog", 1, 11));// NOI18N
        txtData1.setMask("##/##/####");
        txtData1.setName("");
        // Any key press in either date field ticks ckData, so typed dates become part of the WHERE
        // clause without a separate click on the box.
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

        lbNumero.setFont(new Font("Dialog", 0, 11));
        lbNumero.setText("OP nº:");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(txtConta, 0, 415, Short.MAX_VALUE)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(ckConta)
                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(ckData)
                                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                                .add(3, 3, 3)
                                                                                .add(lbNumero)))
                                                                .add(13, 13, 13)
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                                                        .add(txtOPIni, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                                                        .add(txtData1, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE))
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                                                        .add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .add(jLabel1))
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                                                        .add(txtOPFim, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                                                        .add(txtData2, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))))
                                                .add(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(txtOPIni, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel1)
                                        .add(txtOPFim, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                        .add(lbNumero))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(ckData)
                                        .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                        .add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel3))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(ckConta)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(txtConta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(33, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }

    /**
     * The Exportar button follows the same path as the F7 key.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        eventoF7();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        eventoF5();
    }

    private void txtData1KeyPressed(KeyEvent evt) {
        ckData.setSelected(true);
    }

    private void txtData2KeyPressed(KeyEvent evt) {
        ckData.setSelected(true);
    }

    /**
     * Closes the dialog without exporting and without touching the database.
     */
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF7() {

        // nomeArquivo is set before each generator because salvarArquivos builds every file name
        // from it, e.g. "OP" for tipoArquivo 1 and "AUT_TRANF" for 3.
        switch (tipoArquivo) {
            case 1:
                nomeArquivo = "OP";
                gerarArquivoOp();
                break;
            case 2:
                nomeArquivo = "TRANF";
                gerarArquivoTranf();
                break;
            case 3:
                nomeArquivo = "AUT_TRANF";
                gerarArquivoAutTranf();
                break;
            default:
                Util.mensagemErro("Opção inválida!");
        }

    }

    /**
     * Order matters: initComponents must create txtConta before preencherBancoConta fills it. The
     * remittance number is drawn in a short transaction of its own and committed at once,
     * independent of any later export.
     */
    public DlgObn601OpBb(java.awt.Window parent, Acesso acesso, int tipoArquivo) {
        // The true argument makes the dialog modal to parent.
        super(parent, true);
        initComponents();
        this.acesso = acesso;
        setLocationRelativeTo(parent);
        txtOPIni.requestFocus();
        setResizable(false);
        this.tipoArquivo = tipoArquivo;
        preencherBancoConta();
        try {
            EddyConnection c = acesso.novaTransacao();
            try {
                // Only databases other than SQL Server draw a remittance number here, from
                // GEN_OP_OBN601_REM.
                if (!acesso.getSgbd().equals("sqlserver")) {
                    this.nRemessa = Acesso.generatorFirebird(c, "GEN_OP_OBN601_REM");
                }
                c.commit();
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            // A failure is only reported; the dialog still opens, with nRemessa left at 0.
            Util.erro("Falha ao gerar número da remessa", ex);
        }
    }

    /**
     * Disposes the dialog; DISPOSE_ON_CLOSE gives the window close box the same effect.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Keeps only the ASCII digits and parses them as a Long, so "12.345-6" gives 123456. Text
     * without any digit passes an empty string to Long.parseLong, which throws
     * NumberFormatException, and more than 19 digits overflow the same way.
     */
    static Long num(String text) {
        StringBuilder num = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                num.append(c);
            }
        }
        return Long.parseLong(num.toString());
    }

    /**
     * Turns a bank name into a file-name part: ASCII letters, digits, '-' and '.' are kept, spaces
     * become '_', everything else is dropped. "Banco do Brasil S.A." becomes
     * "Banco_do_Brasil_S.A." and an accented letter such as 'ô' disappears. A null name throws
     * NullPointerException, which salvarArquivos reports as a save failure.
     */
    static String fname(String text) {
        StringBuilder fname = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z')
                    || c == '-' || c == '.') {
                fname.append(c);
            } else if (c == ' ') {
                fname.append('_');
            }
        }
        return fname.toString();
    }

    /**
     * Prints both parts of separarDv for a sample without a separator: all the digits on the first
     * line and an empty check digit on the second.
     */
    public static void main(String[] args) {
        String cc = "231232132";
        System.out.println(separarDv(cc)[0]);
        System.out.println(separarDv(cc)[1]);
    }

    /**
     * Splits a number from its check digit at the first '-', '/', '\', space or '.', keeping only
     * digits and X/x on both sides; later separators are skipped. "1234-5" gives ["1234","5"],
     * "12.345-6" gives ["12","3456"], and ".5" gives ["","5"]. Text without a separator gives all
     * its digits and an empty digit, and null gives ["0",""].
     */
    static String[] separarDv(String text) {
        if (text == null) {
            return new String[]{"0", ""};
        }
        // Trimming first stops a leading or trailing space from being taken as the separator,
        // which would otherwise leave the number empty.
        text = text.trim();
        String n = "";
        boolean innum = true;
        StringBuilder num = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || c == 'X' || c == 'x') {
                num.append(c);
            } else if ((c == '-' || c == '/' || c == '\\' || c == ' ' || c == '.') && innum) {
                n = num.toString();
                innum = false;
                num = new StringBuilder();
            }

        }
        // No separator was met, so everything collected is the number and the check digit is
        // empty.
        if (innum) {
            return new String[]{num.toString(), ""};
        }
        return new String[]{n, num.toString()};
    }

    /**
     * Same split as separarDv, but only '-' separates, and dots, slashes and spaces are dropped.
     * "12.345-6" gives ["12345","6"], whereas separarDv gives ["12","3456"]; gerarArquivoOp uses
     * this one for the favoured account and separarDv for the agency.
     */
    static String[] separarDv2(String text) {
        if (text == null) {
            return new String[]{"0", ""};
        }
        text = text.trim();
        String n = "";
        boolean innum = true;
        StringBuilder num = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || c == 'X' || c == 'x') {
                num.append(c);
            } else if (c == '-' && innum) {
                n = num.toString();
                innum = false;
                num = new StringBuilder();
            }

        }
        if (innum) {
            return new String[]{num.toString(), ""};
        }
        return new String[]{n, num.toString()};
    }

    /**
     * Desloca a data para a segunda-feira seguinte quando cai em sábado ou domingo.
     */
    public static Date calculaDataVencimento(Date dataVencimento) {

        // The Calendar gets its own copy of the time, so the argument Date is left unchanged and
        // its time of day carries over into the returned Date.
        Calendar data = Calendar.getInstance();
        data.setTime(dataVencimento);

        int diaSemana = data.get(Calendar.DAY_OF_WEEK);

        if (diaSemana == Calendar.SATURDAY) {
            data.add(Calendar.DATE, 2);
        } else if (diaSemana == Calendar.SUNDAY) {
            data.add(Calendar.DATE, 1);
        }

        return data.getTime();
    }

    /**
     * Unchecked, so it can be thrown from inside the result-set loop without throws clauses. Each
     * generator catches it at its outer level, shows only its message and goes on to fechar
     * without reaching commit.
     */
    private class ErroValidacao extends RuntimeException {

        public ErroValidacao(String msg) {
            super(msg);
        }
    }

    /**
     * Exports the payment orders numbered txtOPIni to txtOPFim that are not yet flagged
     * EXPORTADO_OBN601. Each result row is one order item, and rows come ordered by ID_ORDEM, so
     * consecutive rows of one order become remessas under one header. Each item's OB number is
     * written back to CONTABIL_ORDEM_ITEM in the same transaction, which is committed only after
     * the files are saved and the orders flagged.
     */
    private void gerarArquivoOp() {

        // This WHERE grows through the method and is reused verbatim by the final UPDATE, so every
        // filter added to it also decides which orders get flagged as exported.
        String where = "where OP.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and OP.ID_EXERCICIO = " + Global.exercicio;

        // Validation failures before the transaction return early and leave the dialog open so the
        // user can correct the input.
        if (txtOPIni.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da OF");
            return;
        }

        if (txtOPFim.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da OF");
            return;
        }


        // The dates are checked and applied only when ckData is ticked; otherwise whatever is
        // typed in the date fields is ignored.
        if (ckData.isSelected()) {
            if (!Util.isDate(txtData1.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data inicial!");
                return;
            }
            if (!Util.isDate(txtData2.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data final!");
                return;
            }
            where += "\nand op.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), Global.gAcesso.getSgbd()) + " and" + Util.parseSqlDate(txtData2.getText(), Global.gAcesso.getSgbd());
        }

        // Util.parseSqlInt turns the typed numbers into the literals used in the BETWEEN on
        // ID_ORDEM.
        String ini = Util.parseSqlInt(txtOPIni.getText());
        String fim = Util.parseSqlInt(txtOPFim.getText());

        // A negative answer returns before any connection is opened, so nothing is drawn or
        // written.
        if (!Util.confirmado("Deseja exportar as Ordens de Pagamento? Não será mais possível alterar os registros exportados!")) {
            return;
        }

        try {
            EddyConnection c = acesso.novaTransacao();

            try {
                // The selected combo item carries the account id. It is read even when the account
                // filter is off, but used only when ckConta is ticked.
                CampoValor cv = (CampoValor) txtConta.getSelectedItem();
                where += "\nand OP.ID_ORDEM between " + ini + " and " + fim + "\n"
                        + "and (OP.EXPORTADO_OBN601 is null or OP.EXPORTADO_OBN601 = 'N') ";
                // A return here happens inside the try, so finally closes the connection without
                // commit and fechar is skipped, leaving the dialog open.
                if (ckConta.isSelected()) {
                    if (cv == null) {
                        Util.mensagemAlerta("Selecione uma conta!");
                        return;
                    }
                    where += "\nand OP.ID_CONTA = " + cv.getId();
                }
                // The favoured bank, agency and account come from an active FORNECEDOR_CONTA row
                // matching the item's resource when the supplier has MULTIPLAS_CONTAS = 'S';
                // otherwise they come from the supplier's own bank fields. DT_VENCIMENTO prefers
                // the latest non-annulled liquidation of the commitment over the commitment's own
                // due date. COD_APLICA is three characters of ID_APLICACAO starting at position 3.
                String sql = "select \n"
                        + "    C.CONTRATO_OBN, B.COD_BANCO as EMP_COD_BANCO, C.AGENCIA as EMP_AGENCIA, C.DIGITO_AGENCIA as EMP_DV_AGENCIA, \n"
                        + "    C.NUMERO as EMP_CC, C.DIGITO_CONTA as EMP_DV_CC, O.NOME as EMP_NOME, B.NOME as EMP_NOME_BANCO,\n"
                        + "    O.ENDERECO as EMP_ENDERECO, O.NUMERO as EMP_NUMERO, O.CIDADE as EMP_CIDADE, OP.ID_CONTA,\n"
                        + "    O.CEP as EMP_CEP, O.UF as EMP_ESTADO, C.CONVENIO_OBN, \n"
                        + "\n"
                        + "COALESCE ((SELECT first 1 FC.BANCO from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
                        + "and FC.ATIVO = 'S' and FC.ID_RECURSO = OI.ID_RECURSO AND F.MULTIPLAS_CONTAS = 'S'), F.FEBRABAN )as FAV_COD_BANCO, \n"
                        + "\n"
                        + "COALESCE ((SELECT first 1 FC.AGENCIA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
                        + "and FC.ATIVO = 'S' and FC.ID_RECURSO = OI.ID_RECURSO AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_AGENCIA ) as FAV_AGENCIA_COM_DV,\n"
                        + "\n"
                        + "COALESCE ((SELECT first 1 FC.CONTA from FORNECEDOR_CONTA FC where FC.ID_FORNECEDOR = F.ID_FORNECEDOR and FC.ID_ORGAO = f.ID_ORGAO\n"
                        + "and FC.ATIVO = 'S' and FC.ID_RECURSO = OI.ID_RECURSO AND F.MULTIPLAS_CONTAS = 'S'), F.BANCO_CONTA )as FAV_CC_COM_DV,\n"
                        + "\n"
                        + "F.NOME as FAV_NOME, OI.ID_ORDEM, OI.ID_ORGAO, OI.ID_EXERCICIO, \n"
                        + "    OI.ID_REGEMPENHO, OP.\"DATA\" as DT_PAGTO, OI.VALOR as VL_PAGTO,\n"
                        + "    F.ENDERECO as FAV_ENDERECO, F.NUMERO as FAV_NUMERO, F.CIDADE as FAV_CIDADE,\n"
                        + "    F.CEP as FAV_CEP, F.ESTADO as FAV_ESTADO, F.ID_TIPO as FAV_TIPO_INSCRICAO,\n"
                        + "    F.CPF_CNPJ as FAV_INSCRICAO, F.BAIRRO as FAV_BAIRRO,\n"
                        + "    coalesce((select first 1 L.VENCIMENTO from CONTABIL_LIQUIDACAO L\n"
                        + "        where L.ID_REGEMPENHO = OI.ID_REGEMPENHO and L.ANULACAO = 'N'\n"
                        + "        order by L.ID_LIQUIDACAO desc), E.VENCIMENTO) as DT_VENCIMENTO,\n"
                        + "    E.TIPO_DESPESA, E.ID_EMPENHO, F.CONTA_POUPANCA as FAV_POUPANCA, OP.ID_ORDEM, E.DATA as DT_EMPENHO, D.ID_DESPESA AS DESPESA, C.ID_CONTA\n"
                        + ",OI.ID_OB_OBN,  FI.CODIGO AS COD_FINALIDADE, SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3) AS COD_APLICA, R.ID_FINALIDADE \n"
                        + "from CONTABIL_ORDEM_PAGTO OP\n"
                        + "inner join CONTABIL_CONTA C on C.ID_CONTA = OP.ID_CONTA and C.ID_ORGAO = OP.ID_ORGAO\n"
                        + "inner join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n"
                        + "inner join CONTABIL_ORGAO O on O.ID_ORGAO = OP.ID_ORGAO\n"
                        + "inner join CONTABIL_ORDEM_ITEM OI on OI.ID_ORDEM = OP.ID_ORDEM and\n"
                        + "\tOI.ID_ORGAO = OP.ID_ORGAO and OI.ID_EXERCICIO = OP.ID_EXERCICIO\n"
                        + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = OI.ID_REGEMPENHO\n"
                        + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                        + "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                        + "LEFT JOIN CONTABIL_FINALIDADE_OBN FI ON FI.ID_FINALIDADE = D.ID_FINALIDADE\n"
                        + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO and FD.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "LEFT JOIN COMPRA CC ON CC.ID_COMPRA = E.ID_COMPRA AND CC.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "\t\t\t\t\t\tAND CC.ID_ORGAO = E.ID_ORGAO\n"
                        + "LEFT JOIN RCMS R ON R.ID_RCMS = CC.ID_RCMS AND R.ID_EXERCICIO = CC.ID_EXERCICIO \n"
                        + "\t\t\t\t\t\tAND R.ID_ORGAO = CC.ID_ORGAO\n"
                        + "                        \n"
                        + "LEFT JOIN CONTABIL_FINALIDADE_OBN FI2 ON FI2.ID_FINALIDADE = R.ID_FINALIDADE\n"
                        + where + "\n"
                        + "order by OP.ID_ORDEM";

                ResultSet rs = c.createStatement().executeQuery(sql);

                //preenche o listagem
                ArrayList<ArquivoRemessaObn601.Header> arquivos = new ArrayList<>();
                // Holds the previous row's ID_ORDEM; null marks the first row, so the first row
                // always opens a header.
                Integer ult_id_ordem = null;
                ArquivoRemessaObn601.Header header = null;
                while (rs.next()) {
                    int id_ordem = rs.getInt("ID_ORDEM");
                    // ult_id_ordem is unboxed for !=, so ids are compared by value; a changed id
                    // means all rows of the previous order have been read.
                    if (ult_id_ordem == null || ult_id_ordem != id_ordem) {
                        if (header != null) {
                            // Closes the previous header. nsa starts at 1 and adds each remessa's
                            // sequence number, and soma adds the net values. With remessas
                            // numbered 2 and 3 worth 100.0 and 50.5, the tail gets nsa 6 and soma
                            // 150.5.
                            int nsa = 1;
                            double soma = 0;
                            for (ArquivoRemessaObn601.Remessa rem : header.getRemessas()) {
                                nsa += rem.getNumSequencial();
                                soma += rem.getVlLiquido();
                            }
                            header.getTail().setNsaAnterior(nsa);
                            header.getTail().setSomaOb(soma);
                            arquivos.add(header);
                        }

                        // Each header draws its own file sequence number inside this transaction
                        // and takes the date and time of the moment its order is first read.
                        header = new ArquivoRemessaObn601.Header();
                        Date agora = new Date();
                        ult_id_ordem = id_ordem;
                        String empNomeBanco = rs.getString("EMP_NOME_BANCO");
                        header.setNomeBanco(empNomeBanco);
                        if (!acesso.getSgbd().equals("sqlserver")) {
                            //num seq do arquivo
                            header.setNumeroSequencialArquivo(Acesso.generatorFirebird(c, "GEN_OP_OBN601_ARQ"));
                        } else {
                            //num seq do arquivo
                            header.setNumeroSequencialArquivo(Acesso.sequenciadorSqlServer(c, "OP_OBN601_ARQ"));
                        }
                        header.setDataCriacaoArquivo(Integer.parseInt(dt.format(agora)));
                        header.setHoraCriacaoArquivo(Integer.parseInt(hor.format(agora)));
                        //num da remessa
                        header.setNumeroRemessa(nRemessa);
                        //codigo do contrato OBN
                        if (rs.getInt("CONTRATO_OBN") == 0) {
                            // A zero contract code, including SQL NULL, which getInt reads as 0,
                            // is reported through Util.erro with the account id.
                            Util.erro("Cód. contrato OBN da conta do favorecido inválido. Conta: " + rs.getString("ID_CONTA"), "ERRO");
                        }
                        // Any exception while setting the contract number becomes an ErroValidacao
                        // naming the paying bank's code, which ends the whole export.
                        try {
                            header.setNumeroContratoCliente(rs.getInt("CONTRATO_OBN"));
                        } catch (Exception ex) {
                            throw new ErroValidacao("O banco cod.'" + rs.getString("EMP_COD_BANCO")
                                    + "' não possui o número do convênio em seu cadastro. ");
                        }
                        // The order id stored here becomes the number part of this header's file
                        // name in salvarArquivos.
                        header.setOp(id_ordem);
                    }

                    // One remessa per result row, that is, per order item.
                    ArquivoRemessaObn601.Remessa remessa = new ArquivoRemessaObn601.Remessa();

                    //nome do favorecido
                    String favNome = rs.getString("FAV_NOME");
                    // The operation code depends on the favoured bank and the paying account's
                    // CONVENIO_OBN. Bank 1 gives 32 with convenio 'S' and 12 without it; any other
                    // bank gives 31 or 11. The code is parsed, so "001" counts as bank 1. A null
                    // or non-numeric bank code, or a null CONVENIO_OBN, throws inside this try and
                    // becomes ErroValidacao.
                    try {
                        //cod operação (31 ou 32 busca por convenio)
                        int codBanco = Integer.parseInt(rs.getString("FAV_COD_BANCO"));
                        if (codBanco != 1) {
                            if (!rs.getString("CONVENIO_OBN").equals("S")) {
                                remessa.setCodOperacao(11);
                            } else {
                                remessa.setCodOperacao(31);
                            }
                        } else {
                            if (!rs.getString("CONVENIO_OBN").equals("S")) {
                                remessa.setCodOperacao(12);
                            } else {
                                remessa.setCodOperacao(32);
                            }
                        }

                    } catch (java.lang.Exception ex) {
                        throw new ErroValidacao("O cod. do banco inválido '" + rs.getString("FAV_COD_BANCO") + "',  " + favNome);
                    }
                    //valor liquido 
                    remessa.setVlLiquido(rs.getDouble("VL_PAGTO"));
                    //cod OB
                    int idObItem = 0;
                    // Each item draws its own OB number and stores it in ID_OB_OBN of the matching
                    // commitment, order, organ and exercise; this write stays uncommitted until
                    // the export completes.
                    if (acesso.isSqlServer() == false) {
                        idObItem = Acesso.generatorFirebird(c, "GEN_OP_OBN601_OB");
                    } else {
                        idObItem = Acesso.sequenciadorSqlServer(c, "OP_OBN601_OB");
                    }
                    acesso.executarUpdate(c, "UPDATE CONTABIL_ORDEM_ITEM SET ID_OB_OBN = " + idObItem + " WHERE "
                            + "\nID_REGEMPENHO = " + rs.getInt("ID_REGEMPENHO") + "\n"
                            + "AND ID_ORDEM = " + rs.getInt("ID_ORDEM") + "\n"
                            + "AND ID_ORGAO = " + Util.quotarStr(rs.getString("ID_ORGAO")) + "\n"
                            + "AND ID_EXERCICIO = " + rs.getInt("ID_EXERCICIO"));
                    // The OB code is "OB", the last two digits of the exercise year and the OB
                    // number passed through strZero with width 7, so exercise 2024 gives codes
                    // starting "OB24". An exercise with fewer than four digits makes substring
                    // throw.
                    remessa.setCodigoOb("OB" + String.valueOf(Global.exercicio).substring(2, 4) + Util.Texto.strZero(idObItem, 7));
                    //cod banco do favorecido
                    int favCodBanco;
                    try {
                        favCodBanco = rs.getInt("FAV_COD_BANCO");
                    } catch (java.lang.Exception ex) {
                        throw new ErroValidacao("Cód. do banco inválido  '" + rs.getString("FAV_COD_BANCO") + "'. Nome do favorecido:'" + favNome + "'");
                    }

                    // A code that parses to 0, such as "000", passes the operation-code step and
                    // is reported here.
                    if (favCodBanco == 0) {
                        Util.erro("Cod. do banco do favorecido inválido '" + favCodBanco + "'. Nome do favorecido: " + favNome, "ERRO");
                    }
                    remessa.setCodBancoFav(favCodBanco);
                    //agencia do favorecido 
                    String favAgenciaComDv = rs.getString("FAV_AGENCIA_COM_DV");
                    String[] tmp;
                    if (favAgenciaComDv != null) {
                        // An agency stored with a dot before its last character is rewritten with
                        // a hyphen, e.g. "1234.5" becomes "1234-5". A value shorter than two
                        // characters is left as it is.
                        if (favAgenciaComDv.length() >= 2 && favAgenciaComDv.substring(favAgenciaComDv.length() - 2, favAgenciaComDv.length() - 1).equals(".")) {
                            favAgenciaComDv = favAgenciaComDv.substring(0, favAgenciaComDv.length() - 2) + "-" + favAgenciaComDv.substring(favAgenciaComDv.length() - 1, favAgenciaComDv.length());
                        }

                    } else {
                        Util.erro("Cod. da agencia do favorecido inválido '" + favAgenciaComDv + "'. Nome do favorecido: " + favNome, "ERRO");
                    }

                    // A null agency does not throw here: separarDv returns ["0",""] for it.
                    // "1234-5" gives agency "1234" and digit "5".
                    String favAgencia;
                    String favDvAgencia;
                    try {
                        tmp = separarDv(favAgenciaComDv);
                        favAgencia = tmp[0];
                        favDvAgencia = tmp[1];
                    } catch (Exception ex) {
                        throw new ErroValidacao("Agência inválida do favorecido '" + favNome + "'");
                    }

                    // The length is checked after the split, so an agency stored as "12345"
                    // without a separator is reported as longer than 4 digits.
                    if (favAgencia.length() > 4) {
                        Util.erro("Cod. da agencia do favorecido maior que 4 digitos '" + favAgencia + "'. Nome do favorecido: " + favNome, "ERRO");
                    }
                    remessa.setCodAgenciaFav(favAgencia);
                    remessa.setDvAgenciaFav(favDvAgencia);

                    //conta corrente do favorecido
                    String favCcComDv = rs.getString("FAV_CC_COM_DV");
                    String favCC;
                    String favDvCC;
                    // A null FAV_CC_COM_DV is reported like an empty one. The query's COALESCE falls
                    // back to F.BANCO_CONTA, which can itself be null.
                    if (favCcComDv == null || favCcComDv.trim().isEmpty()) {
                        Util.erro("Cod. da conta do favorecido inválido '" + favCcComDv + "'. Nome do favorecido: " + favNome, "ERRO");

                    } else if (!Util.isNumeric(favCcComDv.toUpperCase().replace(".", "").replace("-", "").trim().replace("X", "").trim())) {
                        Util.erro("Cod. da conta do favorecido inválido '" + favCcComDv + "'. Nome do favorecido: " + favNome, "ERRO");

                    }

                    // separarDv2 splits only at '-': "12.345-6" gives account "12345" and digit
                    // "6", and a value without a hyphen gives an empty digit.
                    try {
                        tmp = separarDv2(favCcComDv);
                        favCC = tmp[0];
                        favDvCC = tmp[1];
                    } catch (Exception ex) {
                        throw new ErroValidacao("Conta Corrente inválida do favorecido '" + favNome + "'");
                    }
                    remessa.setCcFav(favCC);
                    remessa.setDvCc(favDvCC);

                    //id da op
                    String id_orgao = rs.getString("ID_ORGAO");
                    int id_exercicio = rs.getInt("ID_EXERCICIO");
                    int id_regempenho = rs.getInt("ID_REGEMPENHO");
                    // seuNumero is "0" followed by the commitment register id through strZero with
                    // width 10, so it ties the record to the item's commitment.
                    String seuNumero = "0" + Util.Texto.strZero(id_regempenho, 10);
                    remessa.setNumRE(seuNumero);
                    // The UG field joins the paying account's agency, with hyphens removed, and
                    // its agency digit: agency "1234-5" with digit "X" gives "12345X".
                    remessa.setCodigoDvUG(rs.getString("EMP_AGENCIA").trim().replace("-", "") + rs.getString("EMP_DV_AGENCIA")); //UG       
                    //Num conta corrente 
                    remessa.setCcEmp(rs.getString("EMP_CC").trim().replace("-", ""));
                    //Num DV conta corrente 
                    remessa.setDvEmp(rs.getString("EMP_DV_CC").trim());
                    //cod UG
                    remessa.setCodigoUG("000001" + Util.Texto.strZero(rs.getString("ID_CONTA"), 5));

                    //data de referência (data do pagamento)
                    Date data = rs.getDate("DT_VENCIMENTO") == null ? null : calculaDataVencimento(rs.getDate("DT_VENCIMENTO"));
                    data = rs.getDate("DT_PAGTO");
                    // The reference date written is DT_PAGTO, converted by Util.parseSqlToBrDate
                    // with its '/' separators removed.
                    remessa.setDtReferencia(Util.parseSqlToBrDate(data).replace("/", ""));

                    remessa.setNomeFav(favNome);
                    remessa.setEnderecoFav(rs.getString("FAV_ENDERECO"));
                    remessa.setCidadeFav(rs.getString("FAV_CIDADE"));
                    remessa.setCepFav(rs.getString("FAV_CEP"));
                    remessa.setUfFav(rs.getString("FAV_ESTADO"));
                    remessa.setTipoFav(rs.getInt("FAV_TIPO_INSCRICAO"));
                    remessa.setCodFav(rs.getString("FAV_INSCRICAO"));

                    //Num sequencial
                    remessa.setNumSequencial(header.getRemessas().size() + 2);
                    //Obs Ob
                    String obsOb = "#" + rs.getString("ID_ORDEM") + " B" + rs.getString("EMP_COD_BANCO") + "  A" + rs.getString("EMP_AGENCIA") + " C" + rs.getString("EMP_CC") + "-" + rs.getString("EMP_DV_CC");
                    // The note joins order, paying bank, agency and account: order 15, bank 1,
                    // agency 1234 and account 5678 with digit 9 give "#15 B1  A1234 C5678-9".
                    remessa.setObsOb(obsOb);
                    // A purpose code is chosen only for application codes 261, 262, 264 and 265;
                    // for any other value this row gets no setCodFinalidade call.
                    if (rs.getInt("COD_APLICA") == 261 || rs.getInt("COD_APLICA") == 262
                            || rs.getInt("COD_APLICA") == 264 || rs.getInt("COD_APLICA") == 265) {

                        // For expenses starting "31": "900415" at positions 2-8 or "9013" at 2-6
                        // gives 2 under 261/264 and 4 under 262/265, while the listed 9011, 9016,
                        // 9005, 9004, 9003 and 9001 groups give 1 or 3. DESPESA 31901101 under 262
                        // reads "9011" at 2-6 and gets 3. A DESPESA shorter than 8 characters
                        // throws StringIndexOutOfBoundsException.
                        if (rs.getString("DESPESA").substring(0, 2).equals("31")) {
                            if (rs.getString("DESPESA").substring(2, 8).equals("900415")
                                    || rs.getString("DESPESA").substring(2, 6).equals("9013")) {

                                if (rs.getInt("COD_APLICA") == 261 || rs.getInt("COD_APLICA") == 264) {
                                    remessa.setCodFinalidade(2);
                                } else if (rs.getInt("COD_APLICA") == 262 || rs.getInt("COD_APLICA") == 265) {
                                    remessa.setCodFinalidade(4);
                                }
                            } else if (rs.getString("DESPESA").substring(2, 6).equals("9011")
                                    || rs.getString("DESPESA").substring(2, 6).equals("9016")
                                    || rs.getString("DESPESA").substring(2, 6).equals("9005")
                                    || rs.getString("DESPESA").substring(2, 6).equals("9004")
                                    || rs.getString("DESPESA").substring(2, 6).equals("9003")
                                    || rs.getString("DESPESA").substring(2, 6).equals("9001")
                                    && !rs.getString("DESPESA").substring(2, 8).equals("900415")) {

                                if (rs.getInt("COD_APLICA") == 261 || rs.getInt("COD_APLICA") == 264) {
                                    remessa.setCodFinalidade(1);
                                } else if (rs.getInt("COD_APLICA") == 262 || rs.getInt("COD_APLICA") == 265) {
                                    remessa.setCodFinalidade(3);
                                }
                            }
                        } else if (rs.getString("DESPESA").substring(0, 2).equals("33")) {
                            // For expenses starting "33", the codes 903001, 903002, 903399 and
                            // 903008 at positions 2-8 give 28 under 261/264 and 27 under 262/265.
                            if (rs.getInt("COD_APLICA") == 261 || rs.getInt("COD_APLICA") == 264) {
                                if (rs.getString("DESPESA").substring(2, 8).equals("903001") || rs.getString("DESPESA").substring(2, 8).equals("903002") || rs.getString("DESPESA").substring(2, 8).equals("903399") || rs.getString("DESPESA").substring(2, 8).equals("903008")) {
                                    remessa.setCodFinalidade(28);
                                }
                            } else if (rs.getInt("COD_APLICA") == 262 || rs.getInt("COD_APLICA") == 265) {
                                if (rs.getString("DESPESA").substring(2, 8).equals("903001") || rs.getString("DESPESA").substring(2, 8).equals("903002") || rs.getString("DESPESA").substring(2, 8).equals("903399") || rs.getString("DESPESA").substring(2, 8).equals("903008")) {
                                    remessa.setCodFinalidade(27);
                                }
                            }
                        }
                        // If nothing above set a code, the fallbacks come in order: first the
                        // purchase request's ID_FINALIDADE, then the purpose code joined from the
                        // expense. If both read 0, an error names the masked expense.
                        if (remessa.getCodFinalidade() == 0) {
                            remessa.setCodFinalidade(rs.getInt("ID_FINALIDADE"));
                        }
                        if (remessa.getCodFinalidade() == 0 && rs.getInt("COD_FINALIDADE") != 0) {
                            remessa.setCodFinalidade(rs.getInt("COD_FINALIDADE"));
                        } else if (remessa.getCodFinalidade() == 0) {
                            Util.erro("Finalidade OBN 601 não está preenchida na despesa ou na RCMS, por favor verificar."
                                    + "\nDespesa " + Util.mascarar(Despesa.mascara, rs.getString("DESPESA")), "ERRO");
                        }
                    }
                    // Each remessa is added after it is numbered, so the size()+2 rule numbers the
                    // first remessa of a header 2, the second 3, and so on.
                    header.getRemessas().add(remessa);
                }
                // With no rows at all header stays null. The return sits inside the try, so the
                // connection closes without commit and the dialog stays open.
                if (header == null) {
                    Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
                    return;
                }
                // The last header is closed here the same way as in the loop, because no later id
                // change triggers its closing.
                int nsa = 1;
                double soma = 0;
                for (ArquivoRemessaObn601.Remessa rem : header.getRemessas()) {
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
                //salva os arquivos
                if (!salvarArquivos(arquivos)) {
                    // A cancelled directory choice or a failed write returns before the UPDATE and
                    // commit, so the OB numbers written to the items are not committed and the
                    // orders stay unflagged.
                    return;
                }

                // Flags by the same WHERE filters (organ, exercise, range, dates, account, not yet
                // exported), not by the ids read from the result set.
                sql = "update CONTABIL_ORDEM_PAGTO OP set OP.EXPORTADO_OBN601 = 'S'\n" + where;

                c.createStatement().executeUpdate(sql);
                // One commit covers the item OB numbers and the export flags together.
                c.commit();
            } finally {
                c.close();
            }
        } catch (ErroValidacao ex) {
            // ErroValidacao shows just its message; an SQLException gets the error dialog with the
            // exception.
            Util.mensagemErro(ex.getMessage());
        } catch (SQLException ex) {
            Util.erro("Falha ao gerar arquivo.", ex);
        }
        // Reached after success and after either caught error, and closes the dialog; returns
        // inside the try skip it.
        fechar();
    }

    /**
     * Exports the resource transfers numbered txtOPIni to txtOPFim that are not yet flagged. The
     * query groups items by transfer and by application code, so one transfer can yield several
     * rows, each with summed item values and MAX of the other columns. The origin account pays and
     * the destination account receives; the favoured name and address are the organ's own, and the
     * organ's CNPJ is used when the destination account's CNPJ record holds none.
     */
    private void gerarArquivoTranf() {

        String where = "where TR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and TR.ID_EXERCICIO = " + Global.exercicio;

        if (txtOPIni.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da Tranf.");
            return;
        }

        if (txtOPFim.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da Tranf.");
            return;
        }

        if (ckData.isSelected()) {
            if (!Util.isDate(txtData1.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data inicial!");
                return;
            }
            if (!Util.isDate(txtData2.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data final!");
                return;
            }
            where += "\nand TR.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), Global.gAcesso.getSgbd());
        }

        String ini = Util.parseSqlInt(txtOPIni.getText());
        String fim = Util.parseSqlInt(txtOPFim.getText());

        if (!Util.confirmado("Deseja exportar as Transferências de recursos Não será mais possível alterar os registros exportados!")) {
            return;
        }

        try {
            EddyConnection c = acesso.novaTransacao();

            try {
                CampoValor cv = (CampoValor) txtConta.getSelectedItem();
                where += "\nand TR.ID_TRANSFERE between " + ini + " and " + fim + "\n"
                        + "and (TR.EXPORTADO_OBN601 is null or TR.EXPORTADO_OBN601 = 'N') ";
                // Here the account filter applies to the transfer's origin account.
                if (ckConta.isSelected()) {
                    if (cv == null) {
                        Util.mensagemAlerta("Selecione uma conta!");
                        return;
                    }
                    where += "\nand TR.ID_CONTA_ORIGEM = " + cv.getId();
                }
                String sql = "";
                // Both branches select the same columns; the SQL Server text casts to varchar
                // before substring, while the Firebird text uses SUBSTRING ... FROM ... FOR.
                if (acesso.isSqlServer()) {
                    // FINALIDADE is computed in SQL. Under application 261/264, the 319011,
                    // 319016, 319005, 319004, 319003 and 319001 groups give 1, and 31900415 or
                    // 319013 give 2; under 262/265 the same groups give 3 or 4. Any other
                    // application gives 0, and an unmatched expense under 261-265 gives NULL,
                    // because the inner CASE has no ELSE.
                    sql = "select max(co.contrato_obn) as contrato_obn, \n"
                            + "max(bo.cod_banco) as emp_cod_banco, \n"
                            + "max(co.agencia) as emp_agencia, \n"
                            + "max(co.digito_agencia) as emp_dv_agencia, \n"
                            + "max(co.numero) as emp_cc, \n"
                            + "max(co.digito_conta) as emp_dv_cc, \n"
                            + "max(o.nome) as emp_nome, \n"
                            + "max(bo.nome) as emp_nome_banco, \n"
                            + "max(o.endereco) as emp_endereco,\n"
                            + "max(o.numero) as emp_numero, \n"
                            + "max(o.cidade) as emp_cidade, \n"
                            + "max(tr.id_conta_origem), \n"
                            + "max(o.cep) as emp_cep, \n"
                            + "max(o.uf) as emp_estado, \n"
                            + "max(bd.cod_banco) as fav_cod_banco, \n"
                            + "max(cd.agencia) as fav_agencia, \n"
                            + "max(cd.digito_agencia) as fav_dv_agencia, \n"
                            + "max(cd.numero) as fav_cc, \n"
                            + "max(cd.digito_conta) as fav_dv_cc, \n"
                            + "max(o.nome) as fav_nome, tr.id_transfere, \n"
                            + "max(tr.id_orgao) as orgao, \n"
                            + "max(tr.id_exercicio) as exercicio, \n"
                            + "max(tr.\"data\") as dt_pagto, \n"
                            + "sum(tri.valor) as vl_pagto, max(o.endereco) as fav_endereco, \n"
                            + "max(o.numero) as fav_numero, max(o.cidade) as fav_cidade, \n"
                            + "max(o.cep) as fav_cep, max(o.uf) as fav_estado, max(1) as fav_tipo_inscricao, \n"
                            + "coalesce(max(pj.cnpj), cast( max(o.cnpj) as varchar))\n"
                            + " as fav_inscricao, max(o.bairro) as fav_bairro, \n"
                            + " max(tr.\"data\") as dt_vencimento, \n "
                            + "max('n') as fav_poupanca, \n "
                            + "max(co.id_conta) as emp_id_conta, \n "
                            + "max(substring(cast(d.id_despesa as varchar), 1, 6)) as despesa, \n "
                            + "max(co.convenio_obn) as convenio_obn, \n "
                            + "max(tri.id_regempenho) as id_regempenho, \n "
                            + "max(substring(cast(fd.id_aplicacao as varchar), 3, 3)) as cod_aplica, \n "
                            + "\n"
                            + " case \n"
                            + "\t when (max(substring(cast(fd.id_aplicacao as varchar), 3, 3)) = '261') \n"
                            + "\t or (max(substring(cast(fd.id_aplicacao as varchar), 3, 3)) = '264') \n"
                            + "\t then  \n"
                            + "\t cast( \n"
                            + "\t\t case when (max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319011' \n"
                            + "\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319016' \n"
                            + "\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319005' \n"
                            + "\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319004' \n"
                            + "\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319016' \n"
                            + "\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319003' \n"
                            + "\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319001' \n"
                            + "\t\t\t and max(substring(cast(d.id_despesa as varchar), 1, 8)) <> '31900415') \n"
                            + "\t\t then max(1) \n"
                            + "\t\t else \n"
                            + "\t\t\tcase when (max(substring(cast(d.id_despesa as varchar), 1, 8)) = '31900415' \n"
                            + "\t\t\tor max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319013') \n"
                            + "\t\t\t\tthen max(2) \n"
                            + "\t\t\tend \n"
                            + "\t\t\tend \n"
                            + "\tas varchar) \n"
                            + "\telse \n"
                            + "\t\tcase when (max(substring(cast(fd.id_aplicacao as varchar), 3, 3)) = '262') \n"
                            + "\t\t\tor (max(substring(cast(fd.id_aplicacao as varchar), 3, 3)) = '265') \n"
                            + "\t\t\tthen \n"
                            + "\t\t\tcase when (max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319011' \n"
                            + "\t\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319016' \n"
                            + "\t\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319005' \n"
                            + "\t\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319004' \n"
                            + "\t\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319016' \n"
                            + "\t\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319003' \n"
                            + "\t\t\t\t or max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319001' \n"
                            + "\t\t\t\t and max(substring(cast(d.id_despesa as varchar), 1, 8)) <> '31900415') \n"
                            + "\t\t\t\tthen max(3) \n"
                            + "\t\t\telse \n"
                            + "\t\t\t\tcase when (max(substring(cast(d.id_despesa as varchar), 1, 8)) = '31900415' \n"
                            + "\t\t\t\tor max(substring(cast(d.id_despesa as varchar), 1, 6)) = '319013') \n"
                            + "\t\t\t\t\tthen max(4) \n"
                            + "\t\t\tend \n"
                            + "\t\tend \n"
                            + "\t\t\telse max(0)\n"
                            + "\tend \n"
                            + " end as finalidade \n"
                            + " from contabil_transf_recurso_item tri\n"
                            + " inner join contabil_transf_recurso tr on tr.id_transfere = tri.id_transfere\n"
                            + " inner join contabil_conta co on co.id_conta = tr.id_conta_origem and co.id_orgao = tr.id_orgao\n"
                            + " inner join contabil_banco bo on bo.id_banco = co.id_banco\n"
                            + " inner join contabil_orgao o on o.id_orgao = tr.id_orgao\n"
                            + " inner join contabil_conta cd on cd.id_conta = tr.id_conta_destino and cd.id_orgao = tr.id_orgao\n"
                            + " inner join contabil_conta_cnpj pj on pj.id_conta_cnpj = cd.id_conta_cnpj and pj.id_orgao = cd.id_orgao\n"
                            + " inner join contabil_banco bd on bd.id_banco = cd.id_banco\n"
                            + " inner join contabil_empenho e on e.id_regempenho = tri.id_regempenho\n"
                            + " inner join contabil_despesa d on d.id_regdespesa = e.id_subelemento\n"
                            + " inner join contabil_ficha_despesa fd on fd.id_ficha = e.id_ficha and fd.id_orgao = e.id_orgao and fd.id_exercicio = e.id_exercicio\n"
                            + where
                            + " group by tr.id_transfere, substring(cast(fd.id_aplicacao as varchar), 3, 3)\n"
                            + " order by tr.id_transfere";

                } else {

                    // The Firebird form of the same grouping and FINALIDADE rules as the SQL
                    // Server query above.
                    sql = "select\n"
                            + "MAX(CO.CONTRATO_OBN) AS CONTRATO_OBN, MAX(BO.COD_BANCO) as EMP_COD_BANCO, MAX(CO.AGENCIA) as EMP_AGENCIA,\n"
                            + "MAX(CO.DIGITO_AGENCIA) as EMP_DV_AGENCIA, MAX(CO.NUMERO) as EMP_CC, MAX(CO.DIGITO_CONTA) as EMP_DV_CC,\n"
                            + "MAX(O.NOME) as EMP_NOME, MAX(BO.NOME) as EMP_NOME_BANCO, MAX(O.ENDERECO) as EMP_ENDERECO, MAX(O.NUMERO) as EMP_NUMERO,\n"
                            + "MAX(O.CIDADE) as EMP_CIDADE, MAX(TR.ID_CONTA_ORIGEM), MAX(O.CEP) as EMP_CEP, MAX(O.UF) as EMP_ESTADO,\n"
                            + "MAX(BD.COD_BANCO) as FAV_COD_BANCO, MAX(CD.AGENCIA) as FAV_AGENCIA, MAX(CD.DIGITO_AGENCIA) as FAV_DV_AGENCIA,\n"
                            + "MAX(CD.NUMERO) as FAV_CC, MAX(CD.DIGITO_CONTA) as FAV_DV_CC, MAX(O.NOME) as FAV_NOME, TR.ID_TRANSFERE,\n"
                            + "MAX(TR.ID_ORGAO) AS ORGAO, MAX(TR.ID_EXERCICIO) AS EXERCICIO, MAX(TR.\"DATA\") as DT_PAGTO, sum(TRI.VALOR) AS VL_PAGTO,\n"
                            + "MAX(O.ENDERECO) as FAV_ENDERECO, MAX(O.NUMERO) as FAV_NUMERO, MAX(O.CIDADE) as FAV_CIDADE,\n"
                            + "MAX(O.CEP) as FAV_CEP, MAX(O.UF) as FAV_ESTADO, MAX(1) /* PESSOA JURÍDICA */ as FAV_TIPO_INSCRICAO,\n"
                            + "coalesce(MAX(PJ.CNPJ), MAX(O.CNPJ)) as FAV_INSCRICAO, MAX(O.BAIRRO) as FAV_BAIRRO,\n"
                            + "MAX(TR.\"DATA\") as DT_VENCIMENTO, MAX('N') as FAV_POUPANCA, MAX(CO.ID_CONTA) AS EMP_ID_CONTA,\n"
                            + "MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) as DESPESA, MAX(CO.CONVENIO_OBN) as CONVENIO_OBN, \n"
                            + "MAX(SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3)) AS COD_APLICA,\n"
                            + "MAX(TRI.id_regempenho) as id_regempenho, \n"
                            + "case when (MAX(SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3)) = '261') or (MAX(SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3)) = '264')\n"
                            + "        then case when (MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319011'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319016'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319005'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319004'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319016'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319003'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319001'\n"
                            + "            AND MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 8)) <> '31900415')\n"
                            + "            THEN MAX(1)\n"
                            + "         ELSE CASE WHEN (MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 8)) = '31900415' or MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319013')\n"
                            + "            THEN MAX(2)\n"
                            + "            END\n"
                            + "        END\n"
                            + "        ELSE CASE WHEN (MAX(SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3)) = '262') or (MAX(SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3)) = '265')\n"
                            + "        then case when (MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319011'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319016'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319005'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319004'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319016'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319003'\n"
                            + "            OR MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319001'\n"
                            + "            AND MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 8)) <> '31900415')\n"
                            + "            THEN MAX(3)\n"
                            + "            ELSE CASE WHEN (MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 8)) = '31900415' or MAX(SUBSTRING (D.ID_DESPESA FROM 1 FOR 6)) = '319013')\n"
                            + "            THEN MAX(4)\n"
                            + "            END\n"
                            + "            END\n"
                            + "             else MAX(0)\n"
                            + "            END\n"
                            + "END as FINALIDADE\n"
                            + "from CONTABIL_TRANSF_RECURSO_ITEM TRI\n"
                            + "INNER JOIN CONTABIL_TRANSF_RECURSO TR ON TR.ID_TRANSFERE = TRI.ID_TRANSFERE\n"
                            + "INNER JOIN CONTABIL_CONTA CO on CO.ID_CONTA = TR.ID_CONTA_ORIGEM and CO.ID_ORGAO = TR.ID_ORGAO\n"
                            + "INNER JOIN CONTABIL_BANCO BO on BO.ID_BANCO = CO.ID_BANCO\n"
                            + "INNER JOIN CONTABIL_ORGAO O on O.ID_ORGAO = TR.ID_ORGAO    \n"
                            + "INNER JOIN CONTABIL_CONTA CD on CD.ID_CONTA = TR.ID_CONTA_DESTINO and CD.ID_ORGAO = TR.ID_ORGAO\n"
                            + "INNER JOIN CONTABIL_CONTA_CNPJ PJ on PJ.ID_CONTA_CNPJ = CD.ID_CONTA_CNPJ and PJ.ID_ORGAO = CD.ID_ORGAO\n"
                            + "INNER JOIN CONTABIL_BANCO BD on BD.ID_BANCO = CD.ID_BANCO\n"
                            + "inner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = TRI.ID_REGEMPENHO\n"
                            + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                            + "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO and FD.ID_EXERCICIO = E.ID_EXERCICIO\n"
                            + where
                            + "GROUP BY TR.ID_TRANSFERE, SUBSTRING (FD.ID_APLICACAO FROM 3 FOR 3)\n"
                            + "ORDER BY TR.ID_TRANSFERE";
                }
                ResultSet rs = c.createEddyStatement().executeQuery(sql, false);

                //preenche o listagem
                ArrayList<ArquivoRemessaObn601.Header> arquivos = new ArrayList<>();
                Integer ultIdTransf = null;
                ArquivoRemessaObn601.Header header = null;
                while (rs.next()) {
                    int idTranf = rs.getInt("ID_TRANSFERE");
                    // Same grouping on an id change as in gerarArquivoOp, keyed on ID_TRANSFERE,
                    // which orders the rows.
                    if (ultIdTransf == null || ultIdTransf != idTranf) {
                        if (header != null) {
                            int nsa = 1;
                            double soma = 0;
                            for (ArquivoRemessaObn601.Remessa rem : header.getRemessas()) {
                                nsa += rem.getNumSequencial();
                                soma += rem.getVlLiquido();
                            }
                            header.getTail().setNsaAnterior(nsa);
                            header.getTail().setSomaOb(soma);
                            arquivos.add(header);
                        }

                        header = new ArquivoRemessaObn601.Header();
                        Date agora = new Date();
                        ultIdTransf = idTranf;
                        String empNomeBanco = rs.getString("EMP_NOME_BANCO");
                        header.setNomeBanco(empNomeBanco);
                        if (acesso.getSgbd().equals("sqlserver") == false) {
                            //num seq do arquivo
                            header.setNumeroSequencialArquivo(Acesso.generatorFirebird(c, "GEN_OP_OBN601_ARQ"));
                        } else {
                            //num seq do arquivo
                            header.setNumeroSequencialArquivo(Acesso.sequenciadorSqlServer(c, "OP_OBN601_ARQ"));
                        }
                        header.setDataCriacaoArquivo(Integer.parseInt(dt.format(agora)));
                        header.setHoraCriacaoArquivo(Integer.parseInt(hor.format(agora)));
                        //num da remessa
                        header.setNumeroRemessa(nRemessa);
                        //codigo do contrato OBN
                        if (rs.getInt("CONTRATO_OBN") == 0) {
                            // The message names EMP_ID_CONTA, the paying origin account.
                            Util.erro("Cód. contrato OBN da conta: " + rs.getInt("EMP_ID_CONTA"), "ERRO");
                        }
                        // Unlike the other two exports, a failure here only shows a message naming
                        // the favoured bank, and the loop goes on.
                        try {
                            header.setNumeroContratoCliente(rs.getInt("CONTRATO_OBN"));
                        } catch (Exception ex) {
                            Util.mensagemErro("O banco cod.'" + rs.getString("FAV_COD_BANCO")
                                    + "' não possui o número do convênio em seu cadastro. ");
                        }
                        header.setOp(idTranf);
                    }

                    ArquivoRemessaObn601.Remessa remessa = new ArquivoRemessaObn601.Remessa();

                    //cod operação (31 ou 32 busca por convenio)
                    if (!rs.getString("FAV_COD_BANCO").equals("1")) {
                        // FAV_COD_BANCO is compared as text, so only exactly "1" selects codes 12
                        // or 32; "001" takes the 11/31 side.
                        if (!rs.getString("CONVENIO_OBN").equals("S")) {
                            remessa.setCodOperacao(11);
                        } else {
                            remessa.setCodOperacao(31);
                        }
                    } else {
                        if (!rs.getString("CONVENIO_OBN").equals("S")) {
                            remessa.setCodOperacao(12);
                        } else {
                            remessa.setCodOperacao(32);
                        }
                    }
                    //valor liquido 
                    remessa.setVlLiquido(rs.getDouble("VL_PAGTO"));

                    // Each failed check below reports through Util.erro and returns inside the
                    // try: the connection closes without commit, no file is written and the dialog
                    // stays open.
                    if (rs.getString("FAV_COD_BANCO").equals("0")) {
                        Util.erro("Cod. do banco do favorecido inválido '" + rs.getString("FAV_COD_BANCO") + "'. Nome do favorecido: " + rs.getString("FAV_NOME"), "ERRO");
                        return;
                    } else {
                        //cod banco do favorecido
                        remessa.setCodBancoFav(Util.extrairInteiro(rs.getString("FAV_COD_BANCO")));
                    }
                    if (rs.getString("FAV_AGENCIA") != null && !rs.getString("FAV_AGENCIA").trim().isEmpty()) {

                        if (rs.getString("FAV_DV_AGENCIA") != null && !rs.getString("FAV_DV_AGENCIA").trim().isEmpty()) {

                            // The agency and its digit come from separate columns, so the
                            // 4-character limit applies to the raw agency text with no splitting.
                            if (rs.getString("FAV_AGENCIA").length() > 4) {
                                Util.erro("Cod. da agencia do favorecido maior que 4 digitos '" + rs.getString("FAV_AGENCIA") + "'. Nome do favorecido: " + rs.getString("FAV_NOME"), "ERRO");
                                return;
                            }

                            remessa.setCodAgenciaFav(rs.getString("FAV_AGENCIA"));
                            remessa.setDvAgenciaFav(rs.getString("FAV_DV_AGENCIA"));

                        } else {
                            Util.erro("Digito da conta do favorecido inválido '" + rs.getString("FAV_DV_AGENCIA") + "'. Nome do favorecido: " + rs.getString("FAV_NOME"), "ERRO");
                            return;
                        }
                    } else {
                        Util.erro("Cod. da agencia do favorecido inválido '" + rs.getString("FAV_AGENCIA") + "'. Nome do favorecido: " + rs.getString("FAV_NOME"), "ERRO");
                        return;
                    }
                    if (rs.getString("FAV_CC") != null && !rs.getString("FAV_CC").trim().isEmpty()) {

                        if (rs.getString("FAV_DV_CC") != null && !rs.getString("FAV_DV_CC").trim().isEmpty()) {

                            remessa.setCodigoDvUG(rs.getString("EMP_AGENCIA").trim().replace("-", "") + rs.getString("EMP_DV_AGENCIA")); //UG
                            // The OB number is drawn only after the agency and account checks
                            // pass. Because rows are grouped, ID_REGEMPENHO here is the MAX over
                            // the group's items, and the UPDATE of NUMERO targets that item.
                            int idObItem = acesso.isSqlServer() ? Acesso.sequenciadorSqlServer(c, "OP_OBN601_OB") : Acesso.generatorFirebird(c, "GEN_OP_OBN601_OB");
                            acesso.executarUpdate(c, "UPDATE contabil_transf_recurso_item SET NUMERO = " + idObItem + " WHERE "
                                    + "\nID_REGEMPENHO = " + rs.getInt("ID_REGEMPENHO") + "\n"
                                    + "AND id_transfere = " + rs.getInt("ID_TRANSFERE") + "\n"
                                    + "AND ID_ORGAO = " + Util.quotarStr(rs.getString("ORGAO")) + "\n"
                                    + "AND ID_EXERCICIO = " + rs.getInt("EXERCICIO"));
                            // The OB code has the same layout as in gerarArquivoOp: "OB", two year
                            // digits and the 7-digit OB number.
                            remessa.setCodigoOb("OB" + String.valueOf(Global.exercicio).substring(2, 4) + Util.Texto.strZero(idObItem, 7));
                            //cod UG
                            remessa.setCodigoUG("000001" + Util.Texto.strZero(rs.getString("EMP_ID_CONTA"), 5));

                            //data de referência (data do pagamento)
                            Date data = rs.getDate("DT_PAGTO");
                            remessa.setDtReferencia(Util.parseSqlToBrDate(data).replace("/", ""));

                            //conta corrente do favorecido
                            remessa.setCcFav(rs.getString("FAV_CC"));
                            remessa.setDvCc(rs.getString("FAV_DV_CC"));

                            // Here seuNumero carries the transfer id: "0" followed by the id
                            // through strZero with width 10.
                            String seuNumero = "0" + Util.Texto.strZero(idTranf, 10);
                            remessa.setNumRE(seuNumero);

                            remessa.setNomeFav(rs.getString("FAV_NOME"));
                            remessa.setEnderecoFav(rs.getString("FAV_ENDERECO"));
                            remessa.setCidadeFav(rs.getString("FAV_CIDADE"));
                            remessa.setCepFav(rs.getString("FAV_CEP"));
                            remessa.setUfFav(rs.getString("FAV_ESTADO"));
                            remessa.setTipoFav(rs.getInt("FAV_TIPO_INSCRICAO"));
                            remessa.setCodFav(rs.getString("FAV_INSCRICAO"));

                            //Num sequencial
                            remessa.setNumSequencial(header.getRemessas().size() + 2);
                            //Obs Ob
                            String obsOb = "#" + rs.getInt("ID_TRANSFERE") + " B" + rs.getString("EMP_COD_BANCO") + "  A" + rs.getString("EMP_AGENCIA") + " C" + rs.getString("EMP_CC") + "-" + rs.getString("EMP_DV_CC");
                            remessa.setObsOb(obsOb);

                            //Num conta corrente 
                            remessa.setCcEmp(rs.getString("EMP_CC").trim().replace("-", ""));
                            //Num DV conta corrente 
                            remessa.setDvEmp(rs.getString("EMP_DV_CC").trim());

                            // A NULL FINALIDADE reads as 0 through getInt.
                            remessa.setCodFinalidade(Integer.parseInt(Util.Texto.strZero(rs.getInt("FINALIDADE"), 3)));

                            // Each time a row is added, the tail totals are recomputed over all
                            // remessas collected so far for this header.
                            header.getRemessas().add(remessa);
                            int nsa = 1;
                            double soma = 0;
                            for (ArquivoRemessaObn601.Remessa rem : header.getRemessas()) {
                                nsa += rem.getNumSequencial();
                                soma += rem.getVlLiquido();
                            }
                            header.getTail().setNsaAnterior(nsa);
                            header.getTail().setSomaOb(soma);
                            arquivos.add(header);

                        } else {
                            Util.erro("Cod. da conta do favorecido inválido '" + rs.getString("FAV_DV_CC") + "'. Nome do favorecido: " + rs.getString("FAV_NOME"), "ERRO");
                            return;
                        }
                    } else {
                        Util.erro("Cod. da conta do favorecido inválido '" + rs.getString("FAV_CC") + "'. Nome do favorecido: " + rs.getString("FAV_NOME"), "ERRO");
                        return;
                    }
                }

                rs.getStatement().close();
                if (arquivos.isEmpty()) {
                    Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
                    return;
                }
                //salva os arquivos
                if (!salvarArquivos(arquivos)) {
                    return;
                }

                // Flags transfers by the same WHERE; the flags are committed together with the
                // NUMERO updates.
                sql = "update CONTABIL_TRANSF_RECURSO TR set TR.EXPORTADO_OBN601 = 'S'\n" + where;

                c.createEddyStatement().executeUpdate(sql);
                c.commit();
            } finally {
                c.close();
            }
        } catch (ErroValidacao ex) {
            Util.mensagemErro(ex.getMessage());

        } catch (SQLException ex) {
            Util.erro("Falha ao gerar arquivo.", ex);
        }
        // Closes the dialog after success or a caught error, as in the other generators.
        fechar();
    }

    /**
     * Exports transfer authorizations that are not yet flagged, keyed by ID_TRANSFAUT, with one
     * row per authorization and its own VALOR. The paying side comes from the origin account and
     * organ. The favoured side comes from the destination account, registered under the
     * destination organ, and from that organ's name, address and CNPJ.
     */
    private void gerarArquivoAutTranf() {

        String where = "where TR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and TR.ID_EXERCICIO = " + Global.exercicio;

        if (txtOPIni.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da Aut. Tranf.");
            return;
        }

        if (txtOPFim.getText().isEmpty()) {
            Util.mensagemAlerta("Digite o número da Aut. Tranf.");
            return;
        }

        if (ckData.isSelected()) {
            if (!Util.isDate(txtData1.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data inicial!");
                return;
            }
            if (!Util.isDate(txtData2.getText(), Global.gAcesso.getSgbd())) {
                Util.mensagemAlerta("Digite uma data final!");
                return;
            }
            where += "\nand TR.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), Global.gAcesso.getSgbd());
        }

        String ini = Util.parseSqlInt(txtOPIni.getText());
        String fim = Util.parseSqlInt(txtOPFim.getText());

        if (!Util.confirmado("Deseja exportar as Autorizações de transferências? Não será mais possível alterar os registros exportados!")) {
            return;
        }

        try {
            EddyConnection c = acesso.novaTransacao();
            try {
                CampoValor cv = (CampoValor) txtConta.getSelectedItem();
                where += "\nand TR.ID_TRANSFAUT between " + ini + " and " + fim + "\n"
                        + "and (TR.EXPORTADO_OBN601 is null or TR.EXPORTADO_OBN601 = 'N') ";
                if (ckConta.isSelected()) {
                    if (cv == null) {
                        Util.mensagemAlerta("Selecione uma conta!");
                        return;
                    }
                    where += "\nand TR.ID_CONTA_ORIGEM = " + cv.getId();
                }
                String sql = "select \n"
                        + "    CO.CONTRATO_OBN, BO.COD_BANCO as EMP_COD_BANCO, CO.AGENCIA as EMP_AGENCIA, CO.DIGITO_AGENCIA as EMP_DV_AGENCIA, \n"
                        + "    CO.NUMERO as EMP_CC, CO.DIGITO_CONTA as EMP_DV_CC, OO.NOME as EMP_NOME, BO.NOME as EMP_NOME_BANCO,\n"
                        + "    OO.ENDERECO as EMP_ENDERECO, OO.NUMERO as EMP_NUMERO, OO.CIDADE as EMP_CIDADE, TR.ID_CONTA_ORIGEM,\n"
                        + "    OO.CEP as EMP_CEP, OO.UF as EMP_ESTADO, BD.COD_BANCO as FAV_COD_BANCO, CD.AGENCIA as FAV_AGENCIA,\n"
                        + "    CD.DIGITO_AGENCIA as FAV_DV_AGENCIA, CD.NUMERO as FAV_CC, CD.DIGITO_CONTA as FAV_DV_CC,\n"
                        + "    OD.NOME as FAV_NOME, TR.ID_TRANSFAUT, TR.ID_ORGAO, TR.ID_EXERCICIO, \n"
                        + "    TR.\"DATA\" as DT_PAGTO, TR.VALOR as VL_PAGTO,\n"
                        + "    OD.ENDERECO as FAV_ENDERECO, OD.NUMERO as FAV_NUMERO, OD.CIDADE as FAV_CIDADE,\n"
                        + "    OD.CEP as FAV_CEP, OD.UF as FAV_ESTADO, 1 /* PESSOA JURÍDICA */ as FAV_TIPO_INSCRICAO,\n"
                        + "    coalesce(CCD.CNPJ, OD.CNPJ) as FAV_INSCRICAO, OD.BAIRRO as FAV_BAIRRO,\n"
                        + "    TR.\"DATA\" as DT_VENCIMENTO, 'N' as FAV_POUPANCA\n"
                        + "from CONTABIL_TRANSF_AUTORIZA TR\n"
                        + "inner join CONTABIL_CONTA CO on CO.ID_CONTA = TR.ID_CONTA_ORIGEM and CO.ID_ORGAO = TR.ID_ORGAO\n"
                        + "inner join CONTABIL_CONTA_CNPJ CCO ON CCO.ID_CONTA_CNPJ = CO.ID_CONTA_CNPJ AND CCO.ID_ORGAO = CO.ID_ORGAO\n"
                        + "inner join CONTABIL_BANCO BO on BO.ID_BANCO = CO.ID_BANCO\n"
                        + "inner join CONTABIL_ORGAO OO on OO.ID_ORGAO = TR.ID_ORGAO\n"
                        + "inner join CONTABIL_CONTA CD on CD.ID_CONTA = TR.ID_CONTA_DESTINO and CD.ID_ORGAO = TR.ID_DESTINO\n"
                        + "inner join CONTABIL_CONTA_CNPJ CCD ON CCD.ID_CONTA_CNPJ = CD.ID_CONTA_CNPJ AND CCD.ID_ORGAO = CD.ID_ORGAO\n"
                        + "inner join CONTABIL_BANCO BD on BD.ID_BANCO = CD.ID_BANCO\n"
                        + "inner join CONTABIL_ORGAO OD on OD.ID_ORGAO = TR.ID_DESTINO\n"
                        + where
                        + "order by TR.ID_TRANSFAUT";

                // Rows are ordered by ID_TRANSFAUT, which the grouping loop below relies on.
                ResultSet rs = c.createEddyStatement().executeQuery(sql);

                //preenche o listagem
                ArrayList<ArquivoRemessaObn601.Header> arquivos = new ArrayList<>();
                Integer ultIdTransf = null;
                ArquivoRemessaObn601.Header header = null;
                while (rs.next()) {
                    int idTranf = rs.getInt("ID_TRANSFAUT");
                    // Same grouping on an id change as the other generators, keyed on
                    // ID_TRANSFAUT.
                    if (ultIdTransf == null || ultIdTransf != idTranf) {
                        if (header != null) {
                            int nsa = 1;
                            double soma = 0;
                            for (ArquivoRemessaObn601.Remessa rem : header.getRemessas()) {
                                nsa += rem.getNumSequencial();
                                soma += rem.getVlLiquido();
                            }
                            header.getTail().setNsaAnterior(nsa);
                            header.getTail().setSomaOb(soma);
                            arquivos.add(header);
                        }

                        header = new ArquivoRemessaObn601.Header();
                        Date agora = new Date();
                        ultIdTransf = idTranf;
                        String empNomeBanco = rs.getString("EMP_NOME_BANCO");
                        header.setNomeBanco(empNomeBanco);
                        if (acesso.getSgbd().equals("sqlserver") == false) {
                            //num seq do arquivo
                            header.setNumeroSequencialArquivo(Acesso.generatorFirebird(c, "GEN_OP_OBN601_ARQ"));
                        } else {
                            //num seq do arquivo
                            header.setNumeroSequencialArquivo(Acesso.sequenciadorSqlServer(c, "OP_OBN601_ARQ"));
                        }
                        header.setDataCriacaoArquivo(Integer.parseInt(dt.format(agora)));
                        header.setHoraCriacaoArquivo(Integer.parseInt(hor.format(agora)));
                        //num da remessa
                        header.setNumeroRemessa(nRemessa);
                        //codigo do contrato OBN
                        if (rs.getInt("CONTRATO_OBN") == 0) {
                            // The message names the origin account id.
                            Util.erro("Cód. contrato OBN da conta: " + rs.getInt("ID_CONTA_ORIGEM"), "ERRO");
                        }
                        try {
                            header.setNumeroContratoCliente(rs.getInt("CONTRATO_OBN"));
                        } catch (Exception ex) {
                            throw new ErroValidacao("O banco cod.'" + rs.getString("EMP_COD_BANCO")
                                    + "' não possui o número do convênio em seu cadastro. ");
                        }
                        header.setOp(idTranf);
                    }

                    ArquivoRemessaObn601.Remessa remessa = new ArquivoRemessaObn601.Remessa();

                    //nome do favorecido
                    String favNome = rs.getString("FAV_NOME");
                    //cod operação
                    if (!rs.getString("EMP_COD_BANCO").equals("1")) {
                        // Here the operation code depends only on the paying bank, EMP_COD_BANCO
                        // compared as text with "1", giving 12 or 11; CONVENIO_OBN is not read.
                        remessa.setCodOperacao(11);
                    } else {
                        remessa.setCodOperacao(12);
                    }
                    //valor liquido 
                    remessa.setVlLiquido(rs.getDouble("VL_PAGTO"));

                    //cod banco do favorecido
                    int favCodBanco;
                    // getInt turns a NULL bank code into 0, which is reported just below; a failed
                    // read becomes ErroValidacao.
                    try {
                        favCodBanco = rs.getInt("FAV_COD_BANCO");
                    } catch (java.lang.Exception ex) {
                        throw new ErroValidacao("Cód. do banco inválido  '" + rs.getString("FAV_COD_BANCO") + "'. Nome do favorecido:'" + favNome + "'");
                    }

                    if (favCodBanco == 0) {
                        Util.erro("Cod. do banco do favorecido inválido '" + favCodBanco + "'. Nome do favorecido: " + favNome, "ERRO");
                    }
                    remessa.setCodBancoFav(favCodBanco);

                    String favAgencia = rs.getString("FAV_AGENCIA");
                    String favDvAgencia = rs.getString("FAV_DV_AGENCIA");
                    String favCC;
                    String favDvCC;

                    // These checks call Util.erro with no return after them, and the values are
                    // then set on the remessa as read.
                    if (favAgencia == null || favAgencia.trim().isEmpty()) {
                        Util.erro("Cod. da agencia do favorecido inválido '" + favAgencia + "'. Nome do favorecido: " + favNome, "ERRO");
                    }
                    if (favDvAgencia == null || favDvAgencia.trim().isEmpty()) {
                        Util.erro("Digito da conta do favorecido inválido '" + favDvAgencia + "'. Nome do favorecido: " + favNome, "ERRO");
                    }

                    if (favAgencia != null && favAgencia.length() > 4) {
                        Util.erro("Cod. da agencia do favorecido maior que 4 digitos '" + favAgencia + "'. Nome do favorecido: " + favNome, "ERRO");
                    }
                    remessa.setCodAgenciaFav(favAgencia);
                    remessa.setDvAgenciaFav(favDvAgencia);

                    //conta corrente do favorecido
                    favCC = rs.getString("FAV_CC");
                    favDvCC = rs.getString("FAV_DV_CC");
                    if (favCC == null || favCC.trim().isEmpty()) {
                        Util.erro("Cod. da conta do favorecido inválido '" + favCC + "'. Nome do favorecido: " + favNome, "ERRO");
                    }
                    if (favDvCC == null || favDvCC.trim().isEmpty()) {
                        Util.erro("Cod. da conta do favorecido inválido '" + favDvCC + "'. Nome do favorecido: " + favNome, "ERRO");
                    }

                    remessa.setCcFav(favCC);
                    remessa.setDvCc(favDvCC);

                    String id_orgao = rs.getString("ID_ORGAO");
                    int id_exercicio = rs.getInt("ID_EXERCICIO");
                    int id_regempenho = 0;
                    // id_regempenho is fixed at 0, so every authorization gets the same seuNumero:
                    // "0" followed by 0 through strZero with width 10.
                    String seuNumero = "0" + Util.Texto.strZero(id_regempenho, 10);
                    remessa.setNumRE(seuNumero);

                    remessa.setNomeFav(favNome);
                    remessa.setEnderecoFav(rs.getString("FAV_ENDERECO"));
                    remessa.setCidadeFav(rs.getString("FAV_CIDADE"));
                    remessa.setCepFav(rs.getString("FAV_CEP"));
                    remessa.setUfFav(rs.getString("FAV_ESTADO"));
                    remessa.setTipoFav(rs.getInt("FAV_TIPO_INSCRICAO"));
                    remessa.setCodFav(rs.getString("FAV_INSCRICAO"));

                    //Num sequencial
                    remessa.setNumSequencial(header.getRemessas().size() + 2);
                    //Obs Ob
                    String obsOb = "#" + rs.getString("ID_TRANSFAUT") + " B" + rs.getString("EMP_COD_BANCO") + "  A" + rs.getString("EMP_AGENCIA") + " C" + rs.getString("EMP_CC") + "-" + rs.getString("EMP_DV_CC");
                    // The note has the same layout as for payment orders, with the authorization
                    // id after '#'.
                    remessa.setObsOb(obsOb);

                    header.getRemessas().add(remessa);
                }
                // Same end-of-data handling as gerarArquivoOp: with no rows it returns inside the
                // try, otherwise the last header is closed below.
                if (header == null) {
                    Util.mensagemInformacao("Não há arquivos de lote a serem gerados!");
                    return;
                }
                int nsa = 1;
                double soma = 0;
                for (ArquivoRemessaObn601.Remessa rem : header.getRemessas()) {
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
                //salva os arquivos
                if (!salvarArquivos(arquivos)) {
                    return;
                }

                // Flags the authorizations by the same WHERE. This export writes no item numbers,
                // so the commit records only the flags.
                sql = "update CONTABIL_TRANSF_AUTORIZA TR set TR.EXPORTADO_OBN601 = 'S'\n" + where;

                c.createEddyStatement().executeUpdate(sql);
                c.commit();
            } finally {
                c.close();
            }
        } catch (ErroValidacao ex) {
            Util.mensagemErro(ex.getMessage());
        } catch (SQLException ex) {
            Util.erro("Falha ao gerar arquivo.", ex);
        }
        // Closes the dialog after success or a caught error; returns inside the try skip it.
        fechar();
    }

    /**
     * Asks for a directory and writes one text file per header, with the header's toString() as
     * content. Cancelling the chooser writes nothing. Errors are reported here and not rethrown to
     * the caller. Returns true only when the files were written.
     */
    private boolean salvarArquivos(ArrayList<ArquivoRemessaObn601.Header> arquivos) {
        try {
            // The last chosen directory is kept under this key in Global.propriedades and offered
            // as the start directory next time, shared by all three export types.
            String propkey = "ultimo_caminho_obn601_op";
            String ult_caminho = Global.propriedades.getProperty(propkey);
            JDirectoryChooser dlg = new JDirectoryChooser(ult_caminho);
            dlg.setVisible(true);
            // Only APPROVE_OPTION writes files; any other result falls through to return false.
            if (dlg.showOpenDialog(dlg) == JFileChooser.APPROVE_OPTION) {
                String dir = dlg.getSelectedFile().getAbsoluteFile().toString();
                for (ArquivoRemessaObn601.Header arquivo : arquivos) {
                    // ops ends up as just the header's op id, because the '-' appended after it is
                    // removed again. For op 15, type "OP" and bank "Banco do Brasil", the name is
                    // strZero of the file sequence with width 6 followed by
                    // "_OP-15_Banco_do_Brasil.txt".
                    StringBuilder ops = new StringBuilder();
                    ops.append(arquivo.getOp()).append("-");
                    ops.delete(ops.length() - 1, ops.length());
                    String fname = Util.Texto.strZero(arquivo.getNumeroSequencialArquivo(), 6) + "_" + nomeArquivo + "-" + ops + "_" + fname(arquivo.getNomeBanco()) + ".txt";
                    // Files are written one by one; if a later one fails, earlier ones stay on
                    // disk while the method returns false and the caller does not commit.
                    Util.criarArquivoTexto(dir + "/" + fname, arquivo.toString());
                }
                Util.mensagemInformacao("Arquivo(s) gerado(s) com sucesso em " + dir + ".");
                // The directory is stored only after every file was written. A failure saving the
                // properties is printed and does not change the true result.
                Global.propriedades.put(propkey, dir);
                try {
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
     * Lists the organ's active accounts, in ID_CONTA order, as combo items labelled with the id,
     * bank name, account name and number and keyed by ID_CONTA; the generators take the id from
     * the selected item.
     */
    private void preencherBancoConta() {

        String where_sql = "";
        where_sql = "C.ATIVO = 'S' AND\n";

        txtConta.removeAllItems();
        String sql = "SELECT C.ID_CONTA, C.ID_CONTA || ' - Banco: ' || B.NOME  ||' ' ||C.NOME||' - Conta num.: ' || C.NUMERO FROM CONTABIL_CONTA C "
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO "
                + "WHERE " + where_sql + " C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY C.ID_CONTA";
        Vector qry = acesso.getMatrizPura(sql);

        // Each row is an Object[] with ID_CONTA at index 0 and the built label at index 1.
        for (int i = 0; i < qry.size(); i++) {
            Object item[] = (Object[]) qry.get(i);
            txtConta.addItem(new CampoValor(Util.extrairStr(item[1]), Util.extrairStr(item[0])));
        }
    }

    /**
     * Replaces the banner text set in initComponents.
     */
    public void setLabTitulo(String labTitulo) {
        this.labTitulo.setText(labTitulo);
    }

    /**
     * Replaces the "OP nº:" caption beside the number range.
     */
    public void setLbNumero(String lbNumero) {
        this.lbNumero.setText(lbNumero);
    }

}
