/*
 * Replaces the chart of accounts of the current exercise (Global.exercicio) with the rows of the
 * first sheet of a chosen .xls workbook. The dialog only collects a file path; the Importar button
 * starts a worker thread that opens one transaction, stores it in transacao and uses it for every
 * database helper, so those helpers only work while that thread runs. After the user confirms, the
 * year's accounts and previous-year links are deleted, then each sheet row is validated and
 * inserted with a new key and a parent found by code prefix. Rows marked "S" in column F also get
 * filler rows down to level 6 and links from column M. Everything is committed once at the end or
 * rolled back at the first error.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DlImportarPlanoContaXls extends HotkeyDialog {

    /**
     * Progress dialog owned by this window; the worker thread sets its maximum, label and value
     * per row and hides it on every exit path.
     */
    private final DlgProgresso dlgProgresso = new DlgProgresso(this, 0, 0);
    /**
     * Transaction of the running import, assigned by the worker thread and read by every SQL
     * helper below; it is closed in that thread's finally block.
     */
    private EddyConnection transacao;
    /**
     * A single chooser reused across clicks on Navegar, so it keeps its state between selections.
     */
    private final JFileChooser arquivo;
    private Acesso acesso;

    /**
     * The exercise year is appended to the header label, so the user sees which year's plan will
     * be replaced.
     */
    public DlImportarPlanoContaXls(Acesso acesso) {
        initComponents();
        this.acesso = acesso;
        arquivo = new JFileChooser();
        lblDescricao.setText(lblDescricao.getText() + Global.exercicio);
    }

    /**
     * Builds a white header at the north, the Importar and Cancelar buttons at the south, and in
     * the center the path field, the Navegar button and the model download link.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        GroupRpt = new javax.swing.ButtonGroup();
        GroupOpt = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        lblDescricao = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnExportar = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        txtCaminho = new javax.swing.JTextField();
        btnProcurar = new javax.swing.JButton();
        eddyLinkLabel1 = new componente.EddyLinkLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importar");

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("Importar Plano de contas xls");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/mail_48.png"))); // NOI18N

        lblDescricao.setText("Plano a ser importado:  ");

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(lblDescricao))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 188, Short.MAX_VALUE)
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
                        .add(lblDescricao)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnExportar.setBackground(new java.awt.Color(204, 204, 204));
        btnExportar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnExportar.setMnemonic('O');
        btnExportar.setText("F6 - Importar");
        btnExportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(147, 147, 147)
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 102, Short.MAX_VALUE)
                .add(btnExportar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(33, 33, 33))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnExportar)
                    .add(btnCancelar))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Caminho a importar:");

        txtCaminho.setFont(new java.awt.Font("Dialog", 0, 11));

        btnProcurar.setBackground(new java.awt.Color(204, 204, 204));
        btnProcurar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnProcurar.setText("Navegar");
        btnProcurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        eddyLinkLabel1.setBackground(new java.awt.Color(250, 250, 250));
        eddyLinkLabel1.setForeground(new java.awt.Color(51, 51, 255));
        eddyLinkLabel1.setText("Download Modelo");
        eddyLinkLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        eddyLinkLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 308, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnProcurar)))
                        .add(11, 11, 11))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(eddyLinkLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnProcurar))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 28, Short.MAX_VALUE)
                .add(eddyLinkLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        setSize(new java.awt.Dimension(471, 269));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills txtCaminho through the file chooser; the path can also be typed by hand.
     */
    private void btnProcurarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnProcurarActionPerformed
        selecionarDiretorio();
    }//GEN-LAST:event_btnProcurarActionPerformed

    /**
     * Starts the import; the call returns as soon as the worker thread is started.
     */
    private void btnExportarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExportarActionPerformed
        importarXls();
    }//GEN-LAST:event_btnExportarActionPerformed

    /**
     * Closes the window without touching the database.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Opens the model spreadsheet for download; its file name is built from the current exercise
     * followed by ".xls".
     */
    private void eddyLinkLabel1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel1MouseClicked
        Util.abrirURL("http://downloads.example/ArquivosExtrasSistemas/ModeloPlanoContas" + Global.exercicio + ".xls");
    }//GEN-LAST:event_eddyLinkLabel1MouseClicked

    /**
     * Disposing the dialog does not stop an import thread that is already running.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Writes the chosen absolute path into txtCaminho, or empties it when the dialog is cancelled.
     */
    private void selecionarDiretorio() {
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("xls", "xls", "xls");
        // Hides the "all files" option, so only the xls filter is offered.
        arquivo.setAcceptAllFileFilterUsed(false);
        arquivo.addChoosableFileFilter(fileNameExtensionFilter);

        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
            String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
            txtCaminho.setText(cam);
        } else {
            // Clearing the field on cancel means a later click on Importar stops at the empty-path
            // check.
            txtCaminho.setText("");
        }
    }

    /**
     * The emptiness check uses the text field, and the worker thread opens the path held in that
     * same field.
     */
    private void importarXls() {
        // A blank or whitespace-only path stops here, before the progress dialog, the thread or
        // any transaction exists.
        if (txtCaminho.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Selecione um arquivo!");
            return;
        }
        dlgProgresso.setTitle("Importando...");
        dlgProgresso.setVisible(true);
        new Thread() {
            @Override
            public void run() {
                // The path is read again and trimmed inside the thread, so leading or trailing
                // spaces typed by the user are ignored.
                String cam = txtCaminho.getText().trim();

                // Declared outside the try so the catch block can report which row failed.
                int i = 0;
                try {
                    // Every statement from the deletion to the last insert runs in this one
                    // transaction, so a failure anywhere restores the previous plan.
                    transacao = acesso.novaTransacao();

                    File f = new File(cam);
                    FileInputStream fis = new FileInputStream(f);
                    HSSFWorkbook workbook = new HSSFWorkbook(fis);

                    HSSFSheet sheet = workbook.getSheetAt(0);

                    // Counts only rows that exist in the sheet, header included; it bounds the
                    // loop together with the null-row and empty-row exits below.
                    int num_total_linha = sheet.getPhysicalNumberOfRows();
                    // The maximum is one above the row count because i can reach num_total_linha +
                    // 1 inside the loop.
                    dlgProgresso.setMaxProgress(num_total_linha + 1);

                    // The confirmation comes after the workbook is opened and read, so an
                    // unreadable file fails before anything is deleted; declining returns, and the
                    // finally block still closes the transaction.
                    if (!Util.confirmado("Atenção, esta operação é irreversível! Continuar assim mesmo?")) {
                        dlgProgresso.setVisible(false);
                        return;
                    }

                    // Runs inside the import transaction; if it throws, the RuntimeException
                    // reaches the catch below and the whole import is rolled back.
                    removerPlanoContas();

                    // i is incremented before use, so row index 0, the header, is skipped and the
                    // first data row read is index 1, which is the sheet's row 2.
                    while (i <= num_total_linha) {
                        i++;
                        dlgProgresso.getLabel().setText("Importando (" + i + "/" + num_total_linha + ")");
                        dlgProgresso.setProgress(i);

                        // getRow returns null for a row that was never created, so a gap in the
                        // sheet ends the import and later rows are ignored.
                        HSSFRow row = sheet.getRow(i);

                        // Linha inexistente encerra a leitura
                        if (row == null) {
                            break;
                        }

                        // Zero-based column indexes: 0 is column A, 12 is column M.
                        int posNivel = 0; // Coluna A
                        int posIdPlano = 1;
                        int posNome = 2;
                        int posDescricao = 3;
                        int posNaturezaSaldo = 4;
                        int posEscrituracao = 5;
                        int posNaturezaInfo = 6;
                        int posIndicadorSuperavit = 7;
                        int posVarNaturezaSaldo = 8;
                        int posTipoMov = 9;
                        int posEncerramento = 10;
                        int posContacorrente = 11; // Coluna L

                        int posMimeRix = 12; // Coluna M

                        //Quando as primeiras colunas da linha são nulas encerra
                        if (sheet.getRow(i).getCell(posNivel) == null
                                && sheet.getRow(i).getCell(posIdPlano) == null
                                && sheet.getRow(i).getCell(posNome) == null
                                && sheet.getRow(i).getCell(posDescricao) == null) {
                            i = num_total_linha + 1;
                            break;
                        }

                        // Each required cell must exist and have non-empty text; the exception
                        // carries a message for the user, and the catch block adds the row number
                        // and rolls back, deletion included.
                        if (sheet.getRow(i).getCell(posNivel) == null || sheet.getRow(i).getCell(posNivel).toString().equals("")) {
                            throw new RuntimeException("Nível não preenchido");
                        }

                        if (sheet.getRow(i).getCell(posIdPlano) == null || sheet.getRow(i).getCell(posIdPlano).toString().equals("")) {
                            throw new RuntimeException("Código syriria não preenchido");
                        }

                        if (sheet.getRow(i).getCell(posNome) == null || sheet.getRow(i).getCell(posNome).toString().equals("")) {
                            throw new RuntimeException("Nome não preenchido!");
                        }

                        if (sheet.getRow(i).getCell(posDescricao) == null || sheet.getRow(i).getCell(posDescricao).toString().equals("")) {
                            throw new RuntimeException("Descrição não preenchida!");
                        }

                        if (sheet.getRow(i).getCell(posEscrituracao) == null || sheet.getRow(i).getCell(posEscrituracao).toString().equals("")) {
                            throw new RuntimeException("Escrituração não preenchido!");
                        }

                        // The level in column A is stored zero-based; a numeric cell holding 3
                        // reads as "3.0", parses to 3.0 and becomes nivel 2.
                        int nivel = (int) Double.parseDouble(sheet.getRow(i).getCell(posNivel).toString().trim()) - 1; // - 1 porque começo no 0
                        String idPlano = sheet.getRow(i).getCell(posIdPlano).toString().trim().replace(".", "");
                        String nome = sheet.getRow(i).getCell(posNome).toString().trim();
                        // A name longer than 80 characters is cut to its first 79; descriptions
                        // longer than 500 are cut to their first 499 below.
                        if (nome.length() > 80) {
                            nome = nome.substring(0, 79);
                        }
                        String descricao = sheet.getRow(i).getCell(posDescricao).toString().trim();
                        if (descricao.length() > 500) {
                            descricao = descricao.substring(0, 499);
                        }
                        // Only "S", after trimming and upper-casing, selects the full account
                        // path; any other value, such as "N", takes the basic insert just below.
                        String escrituracao = sheet.getRow(i).getCell(posEscrituracao).toString().trim().toUpperCase();

                        // Caso não seja uma conta de escrituração, insere apenas os dados básicos e segue para a próxima linha
                        if (!escrituracao.equals("S")) {
                            // A row whose code already exists at the same level in this year is
                            // skipped without error.
                            if (jaExistePlanoConta(idPlano, nivel)) {
                                continue;
                            }
                            // Keys are the table-wide maximum plus one; since earlier inserts in
                            // this transaction are visible to the next MAX query, consecutive rows
                            // get consecutive keys.
                            int idRegPlano = getChave("CONTABIL_PLANO_CONTA", "ID_REGPLANO");
                            // COMPETENCIA and ID_EXERCICIO both receive the current exercise; the
                            // parent key from getParente is inserted unquoted, so its "null" text
                            // for level 0 becomes SQL NULL.
                            String sql = "insert into CONTABIL_PLANO_CONTA(\n"
                                    + "    ID_REGPLANO,\n"
                                    + "    ID_PLANO,\n"
                                    + "    ID_PARENTE,\n"
                                    + "    NOME,\n"
                                    + "    NIVEL,\n"
                                    + "    DISCRIMINACAO,\n"
                                    + "    COMPETENCIA,\n"
                                    + "    ID_EXERCICIO,\n"
                                    + "    ESCRITURACAO\n"
                                    + ") VALUES(\n\n"
                                    + " " + idRegPlano + "," + "\n"
                                    + " " + Util.quotarStr(idPlano) + "," + "\n"
                                    + " " + getParente(idPlano, nivel) + "," + "\n"
                                    + " " + Util.quotarStr(nome) + "," + "\n"
                                    + " " + Util.quotarStr(nivel) + "," + "\n"
                                    + " " + Util.quotarStr(descricao) + "," + "\n"
                                    + " " + Global.exercicio + "," + "\n"
                                    + " " + Global.exercicio + "," + "\n"
                                    + " " + Util.quotarStr(escrituracao) + "\n)" + "\n;";

                            Statement s = transacao.createEddyStatement();
                            s.executeUpdate(sql);
                            continue;
                        }

                        // Se é uma conta contabil
                        if (sheet.getRow(i).getCell(posNaturezaSaldo) == null || sheet.getRow(i).getCell(posNaturezaSaldo).toString().equals("")) {
                            throw new RuntimeException("Natureza Saldo não preenchida!");
                        }

                        if (sheet.getRow(i).getCell(posNaturezaInfo) == null || sheet.getRow(i).getCell(posNaturezaInfo).toString().equals("")) {
                            throw new RuntimeException("Natureza Info não preenchida!");
                        }

                        if (sheet.getRow(i).getCell(posVarNaturezaSaldo) == null || sheet.getRow(i).getCell(posVarNaturezaSaldo).toString().equals("")) {
                            throw new RuntimeException("Variação Natureza Saldo não preenchido!");
                        }

                        if (sheet.getRow(i).getCell(posTipoMov) == null || sheet.getRow(i).getCell(posTipoMov).toString().equals("")) {
                            throw new RuntimeException("Tipo Movimento não preenchido!");
                        }

                        if (sheet.getRow(i).getCell(posEncerramento) == null || sheet.getRow(i).getCell(posEncerramento).toString().equals("")) {
                            throw new RuntimeException("Encerramento não preenchido!");
                        }

                        // Unlike the level, code and name, these values are upper-cased but not
                        // trimmed before being stored.
                        String naturezaSaldo = sheet.getRow(i).getCell(posNaturezaSaldo).toString().toUpperCase();
                        String naturezaInfo = sheet.getRow(i).getCell(posNaturezaInfo).toString().toUpperCase();
                        String indicadorSuperavit = sheet.getRow(i).getCell(posIndicadorSuperavit) == null ? "" : sheet.getRow(i).getCell(posIndicadorSuperavit).toString().toUpperCase();
                        String varNaturezaSaldo = sheet.getRow(i).getCell(posVarNaturezaSaldo).toString().toUpperCase();
                        String tipoMov = sheet.getRow(i).getCell(posTipoMov).toString().toUpperCase();
                        String encerramento = sheet.getRow(i).getCell(posEncerramento).toString().toUpperCase();
                        Integer contacorrente = null;
                        // An absent or blank cell in column L leaves contacorrente null; a numeric
                        // cell such as 12 reads as "12.0" and is stored as 12.
                        if (sheet.getRow(i).getCell(posContacorrente) != null
                                && !sheet.getRow(i).getCell(posContacorrente).toString().trim().isEmpty()) {
                            contacorrente = (int) Double.parseDouble(sheet.getRow(i).getCell(posContacorrente).toString().trim());
                        }

                        // An "S" row below level 6 first gets one basic row per level from its own
                        // level up to 5, all with the same code; a row with level 4 in column A
                        // (nivel 3) yields basic rows at levels 3, 4 and 5 and the full row at 6.
                        if (nivel < 6) {
                            for (int ii = nivel; ii < 6; ii++) {
                                // Each level is inserted before the next one is looked up, so
                                // getParente for level ii + 1 finds the row just inserted at ii,
                                // whose code has the same prefix.
                                if (!jaExistePlanoConta(idPlano, ii)){
                                int idRegPlano = getChave("CONTABIL_PLANO_CONTA", "ID_REGPLANO");
                                String sql = "insert into CONTABIL_PLANO_CONTA(\n"
                                        + "    ID_REGPLANO,\n"
                                        + "    ID_PLANO,\n"
                                        + "    ID_PARENTE,\n"
                                        + "    NOME,\n"
                                        + "    NIVEL,\n"
                                        + "    DISCRIMINACAO,\n"
                                        + "    COMPETENCIA,\n"
                                        + "    ID_EXERCICIO,\n"
                                        + "    ESCRITURACAO\n"
                                        + ") VALUES(\n\n"
                                        + " " + idRegPlano + "," + "\n"
                                        + " " + Util.quotarStr(idPlano) + "," + "\n"
                                        + " " + getParente(idPlano, ii) + "," + "\n"
                                        + " " + Util.quotarStr(nome) + "," + "\n"
                                        + " " + Util.quotarStr(ii) + "," + "\n"
                                        + " " + Util.quotarStr(descricao) + "," + "\n"
                                        + " " + Global.exercicio + "," + "\n"
                                        + " " + Global.exercicio + "," + "\n"
                                        + " " + Util.quotarStr(escrituracao) + "\n)" + "\n;";

                                Statement s = transacao.createEddyStatement();
                                s.executeUpdate(sql);
                                }
                            }
                            // Forcing level 6 places the full account row below the chain of
                            // filler rows; a row already at level 6 or above keeps its own level.
                            nivel = 6;
                        }

                        // If this code already has a row at the final level, the row is skipped,
                        // including its column M links.
                        if (jaExistePlanoConta(idPlano, nivel)) {
                            continue;
                        }
                        int idRegPlano = getChave("CONTABIL_PLANO_CONTA", "ID_REGPLANO");
                        // SISTEMA receives the column G value and NATUREZA the column E value; the
                        // remaining columns follow the sheet in order.
                        String sql = "insert into CONTABIL_PLANO_CONTA(\n"
                                + "    ID_REGPLANO,\n"
                                + "    ID_PLANO,\n"
                                + "    ID_PARENTE,\n"
                                + "    NOME,\n"
                                + "    NIVEL,\n"
                                + "    SISTEMA,\n"
                                + "    DISCRIMINACAO,\n"
                                + "    NATUREZA,\n"
                                + "    COMPETENCIA,\n"
                                + "    ID_EXERCICIO,\n"
                                + "    ESCRITURACAO,\n"
                                + "    VAR_NAT_SALDO,\n"
                                + "    TIPO_MOVIMENTACAO,\n"
                                + "    ENCERRAMENTO,\n"
                                + "    CONTA_CORRENTE,\n"
                                + "    SUPERAVIT\n"
                                + ") VALUES(\n\n"
                                + " " + idRegPlano + "," + "\n"
                                + " " + Util.quotarStr(idPlano) + "," + "\n"
                                + " " + getParente(idPlano, nivel) + "," + "\n"
                                + " " + Util.quotarStr(nome) + "," + "\n"
                                + " " + Util.quotarStr(nivel) + "," + "\n"
                                + " " + Util.quotarStr(naturezaInfo) + "," + "\n"
                                + " " + Util.quotarStr(descricao) + "," + "\n"
                                + " " + Util.quotarStr(naturezaSaldo) + "," + "\n"
                                + " " + Global.exercicio + "," + "\n"
                                + " " + Global.exercicio + "," + "\n"
                                + " " + Util.quotarStr(escrituracao) + "," + "\n"
                                + " " + Util.quotarStr(varNaturezaSaldo) + "," + "\n"
                                + " " + Util.quotarStr(tipoMov) + "," + "\n"
                                + " " + Util.quotarStr(encerramento) + "," + "\n"
                                + " " + Util.quotarStr(contacorrente) + "," + "\n"
                                + " " + Util.quotarStr(indicadorSuperavit) + "\n)" + "\n;";

                        Statement s = transacao.createEddyStatement();
                        s.executeUpdate(sql);

                        // Plano Anterior
                        if (sheet.getRow(i).getCell(posMimeRix) != null) {
                            inserirPlanosAnterior(idRegPlano, sheet.getRow(i).getCell(posMimeRix).toString());
                        }
                    }
                    // The only commit: the deletion and every insert become visible together, and
                    // only after the loop has finished.
                    transacao.commit();
                    Util.mensagemInformacao("Importação finalizada!");
                    dlgProgresso.setVisible(false);
                } catch (Exception ex) {
                    try {
                        transacao.rollback();
                    } catch (SQLException ex1) {
                    }
                    dlgProgresso.setVisible(false);
                    // i is the zero-based row index, so i + 1 is the row number as the sheet shows
                    // it: index 4 is reported as row 5.
                    Util.erro("Falha ao importar. Linha:" + (i + 1), ex);
                } finally {
                    // Runs on every exit of the thread, including the return after the user
                    // declines the confirmation.
                    try {
                        transacao.close();
                    } catch (SQLException ex) {
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the ID_REGPLANO of the parent account as SQL text to be placed unquoted into an
     * insert, or "null" for level 0; the parent is the row of this year at the level above whose
     * code starts with the same prefix.
     */
    private String getParente(String idPlano, int nivelCorrente) throws Exception {
        String subString = "";
        switch (nivelCorrente) {
            // Level 0 has no parent, and the returned text is used as an SQL NULL literal.
            case 0:
                return "null";
            case 1:
                // For levels 1 to 5 the prefix length equals the level: for nivel 2 and code
                // "21100000", the parent is the nivel 1 row whose code starts with "21".
                subString = "substring (p.id_plano from 1 for  1) = " + Util.quotarStr(idPlano.subSequence(0, 1));
                break;
            case 2:
                subString = "substring (p.id_plano from 1 for  2) = " + Util.quotarStr(idPlano.subSequence(0, 2));
                break;
            case 3:
                subString = "substring (p.id_plano from 1 for  3) = " + Util.quotarStr(idPlano.subSequence(0, 3));
                break;
            case 4:
                subString = "substring (p.id_plano from 1 for  4) = " + Util.quotarStr(idPlano.subSequence(0, 4));
                break;
            case 5:
                subString = "substring (p.id_plano from 1 for  5) = " + Util.quotarStr(idPlano.subSequence(0, 5));
                break;
            case 6:
                // Level 6 compares the first 7 characters instead of 6; levels outside 0 to 6
                // leave subString empty and produce an incomplete WHERE clause.
                subString = "substring (p.id_plano from 1 for  7) = " + Util.quotarStr(idPlano.subSequence(0, 7));
                break;

        }

        // The level is compared through Util.quotarStr, the same way levels are written in the
        // inserts.
        String sql = "select count(1)\n"
                + "from contabil_plano_conta p\n"
                + "where " + subString + "\n"
                + "and p.id_exercicio = " + Global.exercicio + "\n"
                + "and p.nivel =  " + Util.quotarStr(nivelCorrente - 1);

        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);

        // Anything other than exactly one matching row aborts the import, so rows must be ordered
        // with each parent before its children and parent prefixes must be unique within a level.
        if (rs.next() && (rs.getInt(1) > 1 || rs.getInt(1) == 0)) {
            throw new RuntimeException("Falha ao encontrar parente!");
        }

        // The same filter again, now fetching the key of the single match the count confirmed.
        sql = "select p.id_regplano, p.id_plano\n"
                + "from contabil_plano_conta p\n"
                + "where " + subString + "\n"
                + "and p.id_exercicio = " + Global.exercicio + "\n"
                + "and p.nivel =  " + Util.quotarStr(nivelCorrente - 1);

        s = transacao.createEddyStatement();
        rs = s.executeQuery(sql);

        if (rs.next()) {
            return rs.getString(1);
        }

        // Reached only when the second query returns no row.
        return "";
    }

    /**
     * Clears the current year in dependency order. The previous-year links go first because they
     * hold ID_REGPLANO values. Parent links are nulled next, so no row of the year still points at
     * another when the rows are deleted. A failure here is shown to the user, and the import then
     * stops and is rolled back.
     */
    private void removerPlanoContas() {
        try {
            Statement s = transacao.createEddyStatement();
            String sql = "delete from  CONTABIL_PLANO_CONTA_ANTERIOR\n"
                    + "\n"
                    + "where id_exercicio = " + Global.exercicio;
            s.executeUpdate(sql);
            
            sql = "update contabil_plano_conta p set p.id_parente = null\n"
                + "where p.id_exercicio = " + Global.exercicio;

            s.executeUpdate(sql);   
            
            sql = "delete from CONTABIL_PLANO_CONTA "
                    + "where ID_EXERCICIO = " + Global.exercicio;
            s.executeUpdate(sql);
        } catch (SQLException ex) {
            dlgProgresso.setVisible(false);
            Util.erro("Falha ao remover plano de contas", ex);
            throw new RuntimeException("Falha ao remover plano de contas", ex);
        }
    }

    /**
     * Next key for the table: MAX of the column plus one. For an empty table MAX is SQL NULL,
     * getInt reads it as 0, and the first key is 1.
     */
    private Integer getChave(String tabela, String chave) throws SQLException {
        String sql = "SELECT MAX(" + chave + ") AS REG FROM " + tabela;
        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);

        if (rs.next()) {
            return rs.getInt(1) + 1;
        }
        return null;
    }

    /**
     * Tells whether this year already holds a row with the given dotless code at the given
     * zero-based level.
     */
    private boolean jaExistePlanoConta(String idPlano, int nivel) throws SQLException {
        String sql = "select count(1)\n"
                + "from contabil_plano_conta p\n"
                + "where p.id_plano = " + Util.quotarStr(idPlano) + "\n"
                + "and p.id_exercicio = " + Global.exercicio + "\n"
                + "and p.nivel =  " + Util.quotarStr(nivel);

        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);

        if (rs.next() && rs.getInt(1) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the link table by code and year only, regardless of which account row holds the link,
     * so a code can be linked to just one account per year.
     */
    private boolean jaExistePlanoContaAnterior(String idPlano) throws SQLException {
        String sql = "select count(1)\n"
                + "from contabil_plano_conta_anterior p\n"
                + "where p.id_plano = " + Util.quotarStr(idPlano) + "\n"
                + "and p.id_exercicio = " + Global.exercicio;

        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);

        if (rs.next() && rs.getInt(1) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits the column M text into codes and links each one to the account row idRegPlano.
     */
    private void inserirPlanosAnterior(int idRegPlano, String mimeRix) throws Exception {
        ArrayList<String> planos = new ArrayList<String>();

        // Asterisks, dots and apostrophes are removed before splitting, so "1.1.1*,2.2" becomes
        // "111,22".
        mimeRix = mimeRix.replace("*", "").replace(".", "").replace("'", "");
        String planoTmp = "";
        // Characters are collected until a comma or the last character; "111,22" yields "111" and
        // "22", a trailing comma adds nothing extra, and empty text yields no codes.
        for (int i = 0; i < mimeRix.length(); i++) {
            planoTmp += mimeRix.charAt(i);

            if (mimeRix.charAt(i) == ',' || i == mimeRix.length() - 1) {
                // The comma kept in planoTmp by the line above is removed here; spaces are kept,
                // so "111, 22" yields " 22".
                planos.add(planoTmp.replace(",", ""));
                planoTmp = "";
            }
        }

        // Links are inserted in the order the codes appear; the first duplicate stops the whole
        // import.
        for (String vl : planos) {
            inserirMimeRix(idRegPlano, vl);
        }
    }

    /**
     * Inserts one link between a new account row and a code of the previous chart, rejecting a
     * code already linked this year.
     */
    private void inserirMimeRix(int idRegplano, String idPlano) throws Exception {

        if (jaExistePlanoContaAnterior(idPlano)) {
            // The message prints the year before the current exercise followed directly by the
            // code.
            throw new RuntimeException("Conta contábil  " + (Global.exercicio - 1) + idPlano + " já relacionada em outro registro");
        }

        int idRegPlanoItem = 0;
        // Outside SQL Server the item key comes from the GEN_ID_REGPLANO_ITEM generator; on SQL
        // Server the key column is left out of the insert.
        if (!acesso.getSgbd().equals("sqlserver")) {
            idRegPlanoItem = Acesso.generator(transacao, "GEN_ID_REGPLANO_ITEM");
        }

        // The column list and the values list must stay aligned: the key column and its value are
        // added or omitted under the same SQL Server test.
        String sql = "insert into contabil_plano_conta_anterior(  "
                + (acesso.getSgbd().equals("sqlserver") ? "" : "id_regplano_item, ")
                + "id_regplano, "
                + "id_plano,"
                + "ID_EXERCICIO) "
                + "values ("
                + (acesso.getSgbd().equals("sqlserver") ? "" : idRegPlanoItem + ",")
                + idRegplano + ","
                + Util.quotarStr(idPlano) + ","
                + Global.exercicio + ")";

        Statement s = transacao.createEddyStatement();
        s.executeUpdate(sql);
    }

    private javax.swing.ButtonGroup GroupOpt;
    private javax.swing.ButtonGroup GroupRpt;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnProcurar;
    private javax.swing.ButtonGroup buttonGroup;
    private componente.EddyLinkLabel eddyLinkLabel1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JLabel lblDescricao;
    private javax.swing.JPanel pnlCorpo;
    /**
     * Holds the path that importarXls checks and the worker thread opens.
     */
    private javax.swing.JTextField txtCaminho;
    // End of variables declaration//GEN-END:variables
}
