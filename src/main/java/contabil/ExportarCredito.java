/*
 * Shows a Swing panel where the user picks a date range and a file path, then exports the
 * additional credits of the current exercício and órgão to an .xls spreadsheet. The export button
 * passes the path text to exportar. That method builds a header row and runs one read-only SQL
 * query through a new transaction from acesso. It copies each result row into the sheet by column
 * position and writes the workbook to disk only after the query has finished. Closing, by button
 * or F12, removes the panel from its parent and then runs the optional callback.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyPanel;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Subclass of HotkeyPanel whose eventoF3 to eventoF12 hooks are overridden at the end; only the
 * F12 hook does anything here.
 */
public class ExportarCredito extends HotkeyPanel {

    /**
     * Gives the SGBD type, used for date formatting in the SQL and for choosing the order by
     * clause, and opens the transaction that each export uses.
     */
    private Acesso acesso;
    /**
     * May be null; when set, it runs each time the panel closes.
     */
    private Callback callback;

    private JButton btnExportar;
    private JButton btnFechar;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JSeparator jSeparator5;
    /**
     * Help link at the bottom of the panel; clicking it opens the help page for this screen.
     */
    public EddyLinkLabel labAjuda1;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo1;
    /**
     * Output path; its text goes to exportar exactly as typed.
     */
    private JTextField txtCaminho;
    /**
     * Start and end of the period as text under the ##/##/#### mask; both bounds are inclusive in
     * the SQL between.
     */
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;

    /**
     * Cria a tela de exportacao de créditos adicionais do decreto.
     */
    public ExportarCredito(Acesso acesso, Callback callback) {
        // initComponents must run before the date fields are filled, because it creates them; the
        // default period runs from the first to the last day of the Global.exercicio year.
        super();
        this.acesso = acesso;
        this.callback = callback;
        initComponents();
        txtData1.setText("01/01/" + Global.exercicio);
        txtData2.setText("31/12/" + Global.exercicio);
    }

    /**
     * Detaches the panel first and then notifies the caller, so the callback runs with the panel
     * already gone from its container.
     */
    private void fechar() {
        getParent().remove(this);

        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Public, so it can run with any path. It reports success or failure only through Util dialogs
     * and returns nothing. If the query fails it returns before the file is created, so nothing at
     * the path is touched.
     */
    public void exportar(String caminho) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        HSSFRow linha = null;
        // Row 0 holds the header, so data rows start at 1.
        int r = 0; // Linha atual do arquivo

        // Cria o cabecalho
        linha = sheet.createRow(r++);

        // Header cells 0 to 16 line up by position with the 17 columns of the select below,
        // because cell i gets result column i+1; reordering one list without the other puts
        // columns under the wrong heading.
        linha.createCell(0).setCellValue("Cód. ficha");
        linha.createCell(1).setCellValue("Sub-elemento");
        linha.createCell(2).setCellValue("Nome unidade administrativa");
        linha.createCell(3).setCellValue("Nome unidade executora");
        linha.createCell(4).setCellValue("Ocorrência");
        linha.createCell(5).setCellValue("Elemento");
        linha.createCell(6).setCellValue("Programa");
        linha.createCell(7).setCellValue("Projeto");
        linha.createCell(8).setCellValue("Aplicação");
        linha.createCell(9).setCellValue("Valor crédito");
        linha.createCell(10).setCellValue("Valor anulação");
        linha.createCell(11).setCellValue("Decreto");
        linha.createCell(12).setCellValue("Lei");
        linha.createCell(13).setCellValue("Data");
        linha.createCell(14).setCellValue("Tipo de crédito");
        linha.createCell(15).setCellValue("Modalidade");
        linha.createCell(16).setCellValue("Justificativa");

        // Consulta e exibe os creditos do decreto
        String sql_credito = "\n"
                + "(select sum(C2.VALOR) from CONTABIL_CREDITO C2 where C2.ID_EXERCICIO = FD.ID_EXERCICIO and C2.ID_ORGAO = FD.ID_ORGAO and C2.ID_FICHA = FD.ID_FICHA and C2.VALOR > 0 and C2.DATA = C.DATA and C2.ID_DECRETO = D.ID_DECRETO and C2.ID_TIPOCRED = D.ID_TIPOCRED and C2.CREDITO_ADICIONAL = D.CREDITO_ADICIONAL) as VL_CREDITO\n";

        // This subquery and the one above are correlated with the outer row. They add up the
        // CONTABIL_CREDITO values with the same exercício, órgão, ficha, date, decree, tipo de
        // crédito and CREDITO_ADICIONAL. This one takes only the negative values and the one above
        // only the positive ones. Either sum is SQL NULL when no value of that sign matches.
        String sql_anulacao = "\n"
                + "(select sum(C2.VALOR) from CONTABIL_CREDITO C2 where C2.ID_EXERCICIO = FD.ID_EXERCICIO and C2.ID_ORGAO = FD.ID_ORGAO and C2.ID_FICHA = FD.ID_FICHA and C2.VALOR < 0 and C2.DATA = C.DATA and C2.ID_DECRETO = D.ID_DECRETO and C2.ID_TIPOCRED = D.ID_TIPOCRED and C2.CREDITO_ADICIONAL = D.CREDITO_ADICIONAL) as VL_ANULACAO\n";

        // Maps CREDITO_ADICIONAL 1, 2 and 3 to the three kinds of additional credit; any other
        // value yields NULL, since the case has no else branch.
        String sql_tipo_credito = "case cast(D.CREDITO_ADICIONAL as INTEGER) when 1 then 'Suplementar' when 2 then 'Especial' when 3 then 'Extraordinário' end as ESPECIE";

        // Several CONTABIL_CREDITO records of the same ficha, decree and date give rows whose
        // columns, per-date sums included, are identical, and distinct merges them into one line.
        // The three CONTABIL_DESPESA joins climb the parent chain: sub-element, its parent
        // element, then that element's parent shown as modalidade. FU is likewise the parent of
        // the ficha's function SF, and UA the parent of the executing unit. The filter keeps
        // decrees of Global.exercicio and the current órgão whose credit date lies in the period.
        String sql = "select distinct "
                + "FD.ID_FICHA, "
                + "DE.ID_DESPESA||' '||DE.NOME as SUBELEMENTO, "
                + "UA.ID_UNIDADE||' '||UA.NOME as ADMINISTRATIVA, "
                + "UE.ID_UNIDADE||' '||UE.NOME as EXECUTORA, "
                + "TC.ID_TIPOCRED||' '||TC.NOME as TIPO_CREDITO, "
                + "E.ID_DESPESA||' '||E.NOME as ELEMENTO, "
                + "FU.ID_FUNCAO||SF.ID_FUNCAO||PR.ID_PROGRAMA||' '||PR.NOME as PROGRAMA, "
                + "PJ.ID_PROJETO||' '||PJ.NOME as PROJETO, "
                + "A.ID_RECURSO||' '||A.NOME as APLICACAO, "
                + sql_credito + ", "
                + sql_anulacao + ", "
                + "C.ID_DECRETO, "
                + "D.ID_LEI, "
                + "C.DATA, "
                + sql_tipo_credito + ", "
                + "M.ID_DESPESA||' '||M.NOME as MODALIDADE, "
                + "D.OBSERVACAO "
                + "\nfrom CONTABIL_DECRETO D\n"
                + "inner join CONTABIL_CREDITO C on C.ID_DECRETO = D.ID_DECRETO and C.ID_EXERCICIO = D.ID_EXERCICIO and C.ID_ORGAO = D.ID_ORGAO and C.ID_TIPOCRED = D.ID_TIPOCRED and C.CREDITO_ADICIONAL = D.CREDITO_ADICIONAL and C.ID_LEI = D.ID_LEI\n"
                + "inner join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = C.ID_FICHA and FD.ID_ORGAO = C.ID_ORGAO and FD.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "inner join CONTABIL_DESPESA DE on DE.ID_REGDESPESA = FD.ID_REGDESPESA\n"
                + "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = DE.ID_PARENTE\n"
                + "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "inner join CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n "
                + "inner join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n "
                + "inner join CONTABIL_UNIDADE UA on UA.ID_UNIDADE = UE.ID_PARENTE and UA.ID_EXERCICIO = UE.ID_EXERCICIO\n"
                + "inner join CONTABIL_TIPO_CREDITO TC on TC.ID_TIPOCRED = D.ID_TIPOCRED\n"
                + "inner join CONTABIL_PROGRAMA PR on PR.ID_PROGRAMA = FD.ID_PROGRAMA and PR.ID_EXERCICIO = FD.ID_EXERCICIO and PR.ID_REGFUNCAO = FD.ID_REGFUNCAO\n"
                + "inner join CONTABIL_PROJETO PJ on PJ.ID_PROJETO = FD.ID_PROJETO and PJ.ID_EXERCICIO = FD.ID_EXERCICIO and PJ.ID_ORGAO = FD.ID_ORGAO\n"
                + "inner join CONTABIL_RECURSO A on A.ID_RECURSO = FD.ID_APLICACAO\n"
                + "where "
                + "D.ID_EXERCICIO = " + Global.exercicio + " "
                + "and D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "and C.DATA between " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());

        // Both branches sort by decree, then ficha, then date. SQL Server gets the unqualified
        // ID_DECRETO, which names the selected C.ID_DECRETO column; the join makes it equal to
        // D's.
        if (acesso.isSqlServer()) {
            sql += "\norder by ID_DECRETO, C.ID_FICHA, C.DATA";
        } else {
            sql += "\norder by D.ID_DECRETO, C.ID_FICHA, C.DATA";
        }

        // Prints the full SQL to standard output before it runs.
        System.out.println(sql);

        // A new transaction for each export: it is set read-only before the query and closed in
        // the finally block, including after an error.
        EddyConnection transacao = acesso.novaTransacao();

        try {
            transacao.setReadOnly(true);
            ResultSet query = transacao.createEddyStatement().executeQuery(sql);

            // Each result row becomes one sheet row at index r. An empty result leaves only the
            // header, and the file is still written and success reported.
            while (query.next()) {
                linha = sheet.createRow(r++);

                // Insere uma linha; as colunas de valor (credito e anulacao) vao como numero
                for (short i = 0; i < query.getMetaData().getColumnCount(); i++) {
                    // j is the 1-based JDBC column index that matches the 0-based cell index i.
                    int j = i+1;

                    // Indexes 9 and 10 are VL_CREDITO and VL_ANULACAO. getDouble turns a NULL sum
                    // into 0, so a ficha with no annulment on that date shows 0, not an empty
                    // cell. Annulment sums appear as negative numbers.
                    if (i == 9 || i == 10) {
                        linha.createCell(i).setCellValue(query.getDouble(j));
                    } else {
                        // Every other column, ids and dates included, is written as the text
                        // Util.exibirValor builds from the JDBC column type and value.
                        linha.createCell(i).setCellValue(Util.exibirValor(query.getMetaData().getColumnType(j), query.getObject(j)));
                    }
                }

            }

        } catch (Exception e) {
            // A query failure is reported here and the export ends without writing the file.
            Util.erro("Falha ao exportar créditos.", e);
            // Returning from inside try still runs the finally below, so the transaction is closed
            // before the method exits.
            return;
        } finally {
            // An error while closing is only printed; it does not stop the file from being
            // written.
            try {
                transacao.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        try {
            Util.criarArquivoBranco(caminho);
            // The inner finally closes the stream whether write succeeds or throws, and a write or
            // close error then reaches the IOException handler.
            FileOutputStream saida = new FileOutputStream(caminho);
            try {
                workbook.write(saida);
            } finally {
                saida.close();
            }
        } catch (FileNotFoundException ex) {
            Util.erro("Falha ao criar arquivo.", ex);
            return;
        } catch (IOException ioEx) {
            Util.erro("Falha ao escrever no arquivo.", ioEx);
            return;
        }

        // Reached only when both the query and the file write have succeeded.
        Util.mensagemInformacao("Crédios exportados com sucesso!");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds three areas in a BorderLayout: a white title bar at the top, the period, path and
        // buttons in the centre, and a separator with the help link at the bottom.
        pnlTopo1 = new JPanel();
        jLabel9 = new JLabel();
        pnlCentro = new JPanel();
        jLabel6 = new JLabel();
        txtData1 = new EddyFormattedTextField();
        jLabel3 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        btnExportar = new JButton();
        jLabel7 = new JLabel();
        txtCaminho = new JTextField();
        btnFechar = new JButton();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        labAjuda1 = new EddyLinkLabel();

        setLayout(new BorderLayout());

        pnlTopo1.setBackground(new Color(255, 255, 255));
        pnlTopo1.setPreferredSize(new Dimension(100, 45));

        // In these Font constructors, style 0 is plain and 1 is bold.
        jLabel9.setFont(new Font("SansSerif", 0, 24)); // NOI18N
        jLabel9.setText("Exportar Créditos Adicionais para XLS");

        org.jdesktop.layout.GroupLayout pnlTopo1Layout = new org.jdesktop.layout.GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(
            pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlTopo1Layout.createSequentialGroup()
                .add(33, 33, 33)
                .add(jLabel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 415, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(124, Short.MAX_VALUE))
        );
        pnlTopo1Layout.setVerticalGroup(
            pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                .add(0, 13, Short.MAX_VALUE)
                .add(jLabel9))
        );

        add(pnlTopo1, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        jLabel6.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jLabel6.setText("Período:");

        txtData1.setForeground(new Color(0, 0, 255));
        txtData1.setFont(new Font("SansSerif", 1, 12)); // NOI18N
        // The mask limits input to two digits, two digits and four digits separated by slashes,
        // the same shape as the defaults set in the constructor.
        txtData1.setMask("##/##/####");
        txtData1.setName("");
        // Forwards key releases to txtData1KeyReleased, whose body is empty, so typing in the
        // start date triggers nothing else.
        txtData1.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtData1KeyReleased(evt);
            }
        });

        jLabel3.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jLabel3.setText("à");

        txtData2.setForeground(new Color(0, 0, 255));
        txtData2.setFont(new Font("SansSerif", 1, 12)); // NOI18N
        txtData2.setMask("##/##/####");
        txtData2.setName("");

        btnExportar.setBackground(new Color(218, 74, 56));
        btnExportar.setFont(new Font("Dialog", 1, 11)); // NOI18N
        btnExportar.setForeground(new Color(255, 255, 255));
        btnExportar.setMnemonic('F');
        btnExportar.setText("Exportar");
        btnExportar.setMaximumSize(new Dimension(90, 25));
        btnExportar.setMinimumSize(new Dimension(90, 25));
        btnExportar.setPreferredSize(new Dimension(110, 25));
        // Runs exportar from the action listener on the Swing event thread, so the screen waits
        // while the query runs and the file is written.
        btnExportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExportarActionPerformed(evt);
            }
        });

        jLabel7.setFont(new Font("Dialog", 0, 11)); // NOI18N
        jLabel7.setText("Caminho:");

        txtCaminho.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        txtCaminho.setText("C:\\Creditos.xls");

        btnFechar.setBackground(new Color(0, 153, 51));
        btnFechar.setFont(new Font("Dialog", 1, 11)); // NOI18N
        btnFechar.setForeground(new Color(255, 255, 255));
        btnFechar.setMnemonic('F');
        btnFechar.setText("F12 - Fechar");
        btnFechar.setMaximumSize(new Dimension(90, 25));
        btnFechar.setMinimumSize(new Dimension(90, 25));
        btnFechar.setPreferredSize(new Dimension(110, 25));
        // The close button and the F12 key both end in fechar.
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        // The centre content forms one left-aligned column 39 pixels from the edge: period label,
        // date fields, path label, path field, then the button row.
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .add(39, 39, 39)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(btnExportar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 96, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnFechar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jLabel6)
                    .add(jLabel7)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 508, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(25, Short.MAX_VALUE))
        );
        // Vertically, the date fields and path field are 28 pixels high, with 41 pixels above the
        // period label and 30 pixels above the buttons.
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .add(41, 41, 41)
                .add(jLabel6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtData1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(txtData2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jLabel7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(30, 30, 30)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnExportar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnFechar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(48, Short.MAX_VALUE))
        );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(204, 204, 204));

        labAjuda1.setBackground(new Color(255, 255, 255));
        labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new Font("Dialog", 0, 11)); // NOI18N
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        // The separator stretches across the full width, and the help link sits at the right edge
        // below it.
        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 572, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(16, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void btnExportarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnExportarActionPerformed
        // The path is passed exactly as typed.
        exportar(txtCaminho.getText());
    }//GEN-LAST:event_btnExportarActionPerformed

    private void txtData1KeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtData1KeyReleased
    }//GEN-LAST:event_txtData1KeyReleased

    private void btnFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        fechar();
    }//GEN-LAST:event_btnFecharActionPerformed

    private void labAjuda1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        // Opens the help page for this screen through Util.abrirURL.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Exportação de Crédito");
    }//GEN-LAST:event_labAjuda1MouseClicked

    @Override
    protected void eventoF12() {
        // F12 mirrors the close button and closes only while that button is enabled.
        if(btnFechar.isEnabled()) {
            fechar();
        }
    }

    /**
     * This and the following function-key hooks are empty, so those keys do nothing on this
     * screen.
     */
    @Override
    protected void eventoF7() {}

    @Override
    protected void eventoF8() {}

    @Override
    protected void eventoF5() {}

    @Override
    protected void eventoF4() {}

    @Override
    protected void eventoF3() {}
}
