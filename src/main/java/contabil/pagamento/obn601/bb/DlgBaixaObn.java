/*
 * Loads fixed-width return files for payment orders into a modal dialog, checks each detail record
 * against the database and, on F7, records the accepted payments and any pending resource
 * transfers. Clicking "Inserir arquivo(s)" passes each chosen file to carregarArquivo, which adds
 * one row per file to tblArquivo and one row per matched detail record to tblPagto. It also files
 * row indexes into the flag sets that the two cell renderers read to pick colors, and queues
 * records with no flag in listObObn with their payment date in mapIdRegDtBr. eventoF7 runs
 * efetuarBaixa, which inserts payments, books them through Contabilizacao and marks orders as
 * written off, and runs efetuarBaixaRecurso for transfers only after efetuarBaixa succeeds. Limpar
 * resets tables, flag sets and queues together, because row indexes restart from zero afterwards.
 */
package contabil.pagamento.obn601.bb;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog is modal, since the constructor passes true to HotkeyDialog, and it overrides
 * eventoF7. The buttons labelled F5 and F7 call eventoF5 and eventoF7 directly. All state lives in
 * instance fields that last as long as the dialog, so loading several files accumulates rows,
 * flags and queued ids until Limpar is pressed.
 */
public class DlgBaixaObn extends HotkeyDialog {
    /**
     * Created on the first click of lblInserir and kept afterwards, so later openings reuse the
     * same chooser instance and start in the directory it last showed.
     */
    JFileChooser arquivo;
    private Acesso acesso;
    /**
     * Parses the eight-digit payment date of type 2 records: two digits of day, two of month and
     * four of year, with no separators.
     */
    private SimpleDateFormat dt = new SimpleDateFormat("ddMMyyyy");
    /**
     * Row indexes of tblArquivo. arqInvalido marks files whose header does not begin with 35
     * zeros; arqRecusado marks files whose header status code is neither "00" nor "01". Both only
     * affect coloring, and the detail records of such files are still processed.
     */
    private HashSet<Integer> arqInvalido = new HashSet<Integer>(), arqRecusado = new HashSet<Integer>();
    /**
     * arqContaInvalida is a tblArquivo index set tested first by the file renderer; problemaConta
     * is the tblPagto set tested first by the payment renderer. Either one wins over every other
     * flag on its row.
     */
    private HashSet<Integer> arqContaInvalida = new HashSet<Integer>(), problemaConta = new HashSet<Integer>();
    /**
     * Row indexes of tblPagto. jaPago marks rows whose empenho already has a nonzero VL_LIQUIDO
     * sum in CONTABIL_PAGAMENTO; semSaldo marks rows whose order account holds less than the value
     * returned in the file.
     */
    private HashSet<Integer> jaPago = new HashSet<Integer>(), semSaldo = new HashSet<Integer>();
    /**
     * Row indexes of tblPagto. inconsistenciaValor marks rows where the order item value differs
     * from the file value; probleOcorrencia marks rows whose occurrence code is anything other
     * than "01".
     */
    private HashSet<Integer> inconsistenciaValor = new HashSet<Integer>(), probleOcorrencia = new HashSet<Integer>();
    /**
     * Despite its name, this list holds id_regempenho values, one for each detail record that
     * raised no flag, and efetuarBaixa walks it in insertion order. The same id can appear more
     * than once if a record is loaded twice; in that case the paid check in efetuarBaixa can skip
     * the repeat.
     */
    private ArrayList<Integer> listObObn = new ArrayList<>();
    /**
     * Maps each queued id_regempenho to the tblArquivo row of the file it came from. A later
     * record for the same id overwrites the entry.
     */
    private HashMap<Integer, Integer> mapIdRegIdxArq = new HashMap<Integer, Integer>();
    /**
     * Payment date for each queued id_regempenho, stored as the text produced by
     * Util.parseSqlToBrDate. efetuarBaixa uses it for the open-cash check and as the DATA of the
     * inserted payment.
     */
    private HashMap<Integer, String> mapIdRegDtBr = new HashMap<Integer, String>();
    /**
     * Transfer ids processed by efetuarBaixaRecurso. Each id is paired with its date in
     * mapIdTransfDtBr and its amount in mapIdTransfValor.
     */
    private ArrayList<Integer> idTransferBaixar = new ArrayList<Integer>();
    private HashMap<Integer, String> mapIdTransfDtBr = new HashMap<Integer, String>();
    /**
     * Amount for each transfer id. It is written as VALOR of the bank transfer row and as the
     * booked value in aposInserir.
     */
    private HashMap<Integer, Double> mapIdTransfValor = new HashMap<Integer, Double>();
    /**
     * Return-code text keyed by the integer value of the two-digit occurrence code in a detail
     * record, so "07" looks up key 7. It is filled once by setCodRetorno in the constructor and is
     * not cleared by Limpar.
     */
    private HashMap<Integer, String> mapCodRetorno = new HashMap<Integer, String>();
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnCancelar1;
    private JButton btnLimpar;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    /**
     * The background of jLabel13 also serves as the row color for refused files, because the file
     * renderer reads it. Changing this legend swatch therefore changes that row color too.
     */
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    public EddyLinkLabel labAjuda3;
    private JLabel labTitulo;
    public EddyLinkLabel lblInserir;
    private JPanel pnlCorpo;
    /**
     * One row per loaded file, in load order. Its row index is the key used in arqInvalido,
     * arqRecusado and arqContaInvalida.
     */
    private JTable tblArquivo;
    /**
     * One row per type 2 record whose order item was found. Its row index is the key used in the
     * five payment flag sets, which is why carregarArquivo reads the row count before adding the
     * row.
     */
    private JTable tblPagto;

    /**
     * The order of these calls matters. initComponents creates the tables the renderers are
     * installed on, and setCodRetorno has to fill the return-code map before any file can be
     * loaded.
     */
    public DlgBaixaObn(Window parent, Acesso acesso) {
        super(parent, true);
        this.acesso = acesso;
        initComponents();
        setCodRetorno();
        // Renderer for the file table. DefaultTableCellRenderer returns itself as the component,
        // and its setBackground and setForeground also store the colors it uses for later
        // unselected cells. The final branch therefore resets both to null, otherwise a flagged
        // row's color would carry into the rows painted after it. Flags are tested in priority
        // order, so a row in both arqContaInvalida and arqInvalido shows the olive color. Flagged
        // rows keep their color even when selected.
        DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer(){
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if(arqContaInvalida.contains(row)){
                    comp.setBackground(new Color(153,153,0));
                }else if(arqInvalido.contains(row)){
                    comp.setBackground(Color.red);
                    comp.setForeground(Color.white);
                }else if(arqRecusado.contains(row)){
                    comp.setBackground(jLabel13.getBackground());
                    comp.setForeground(Color.white);
                }else{
                    // A selected row without flags keeps the selection background that the
                    // superclass just set; only the unselected case is cleared.
                    if(!isSelected)
                        comp.setBackground(null);
                    comp.setForeground(null);
                }
                return comp;
            }
        };
        // One shared renderer instance is set on every column. A column renderer takes precedence
        // over the per-class renderers that JTable would otherwise choose.
        for(int i = 0; i < tblArquivo.getColumnCount(); i++) {
            tblArquivo.getColumnModel().getColumn(i).setCellRenderer(dtcr);
        }
        // Renderer for the payment table, with the same reset rules as the file renderer. Flags
        // are tested in this order: problemaConta, jaPago, semSaldo, inconsistenciaValor,
        // probleOcorrencia. A row that lacks balance and also has a value mismatch is therefore
        // painted red, not orange.
        dtcr = new DefaultTableCellRenderer(){
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
                // Columns 4 and 5 hold Double values ("Vl. emp" and "Vl. pago"). They are turned
                // into text by Util.parseSqlToBrFloat before the superclass paints them, because
                // this column renderer replaces JTable's numeric renderer.
                if(column >= 4 && column <= 5){
                    value = Util.parseSqlToBrFloat(value);
                }
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if(problemaConta.contains(row)){
                    comp.setBackground(new Color(153, 153, 0));
                }else if(jaPago.contains(row)){
                    comp.setBackground(Color.blue);
                    comp.setForeground(Color.white);
                }else if(semSaldo.contains(row)){
                    comp.setBackground(Color.red);
                    comp.setForeground(Color.white);
                }else if(inconsistenciaValor.contains(row)){
                    comp.setBackground(Color.orange);
                }else if(probleOcorrencia.contains(row)){
                    comp.setBackground(Color.black);
                    comp.setForeground(Color.white);
                }else{
                    if(!isSelected){
                        comp.setBackground(null);
                    }
                    comp.setForeground(null);
                }
                // Alignment is set on every call because the single shared instance keeps the last
                // value it was given. Ficha and the two value columns are right-aligned; the other
                // columns are left-aligned.
                switch(column){
                    case 1:
                    case 4:
                    case 5:
                        setHorizontalAlignment(RIGHT);
                        break;
                    default:
                        setHorizontalAlignment(LEFT);
                }
                return comp;
            }
        };
        for(int i = 0; i < tblPagto.getColumnCount(); i++) {
            tblPagto.getColumnModel().getColumn(i).setCellRenderer(dtcr);
        }
        // Runs after pack() in initComponents, so the dialog already has its final size when it is
        // centered on the parent.
        setLocationRelativeTo(parent);
    }

    /**
     * Disposes the dialog. It is used by the F5 button and after a write-off in which both steps
     * succeed.
     */
    private void fechar() {
        dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        Group = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnLimpar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnCancelar1 = new javax.swing.JButton();
        labAjuda3 = new componente.EddyLinkLabel();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblPagto = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        tblArquivo = new javax.swing.JTable();
        lblInserir = new componente.EddyLinkLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();

        // Closing the window disposes it, so the loaded rows and queued ids are discarded with it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Baixa de OP - OBN - 350/601");

        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setText("BAIXA DE ORDEM DE PAGAMENTO - OBN - 350/601");

        jLabel2.setText("Entre com os arquivos a baixar");

        // Icons are loaded from the classpath, so this resource must be present when the dialog is
        // built.
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/financial_48.png"))); // NOI18N

        // Header layout: the title and the instruction are stacked on the left, and the icon is
        // pushed to the right edge by a flexible gap of at least 539 pixels.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 539, Short.MAX_VALUE)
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
                        .add(jLabel2))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnLimpar.setBackground(new java.awt.Color(255, 255, 255));
        btnLimpar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnLimpar.setMnemonic('C');
        btnLimpar.setText("Limpar");
        // This button is also pressed programmatically through doClick in carregarArquivo when an
        // order number from a file is not found.
        btnLimpar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLimparActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Despite its label, this button only closes the dialog; nothing that was loaded is
        // written.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnCancelar1.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar1.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar1.setMnemonic('C');
        btnCancelar1.setText("F7 -  Efetuar baixa");
        // Despite its field name, this button starts the write-off through eventoF7.
        btnCancelar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelar1ActionPerformed(evt);
            }
        });

        labAjuda3.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda3.setText("Ajuda");
        labAjuda3.setName(""); // NOI18N
        labAjuda3.setOpaque(false);
        // Opens the help page through Util.abrirURL.
        labAjuda3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda3MouseClicked(evt);
            }
        });

        // Button bar layout: Limpar sits on the left, and the help link and the two action buttons
        // sit on the right.
        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(btnLimpar)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(310, 310, 310)
                        .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 231, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(labAjuda3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar1)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(16, 16, 16)
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(32, 32, 32))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(btnCancelar1)
                        .add(btnCancelar)
                        .add(labAjuda3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(btnLimpar))
                .addContainerGap())
        );

        // The button bar sits inside jPanel2, which is docked at the bottom of the content pane.
        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        // Other code depends on this column order. The payment renderer formats columns 4 and 5
        // and right-aligns columns 1, 4 and 5, and carregarArquivo adds rows in exactly this
        // order. Inserting or moving a column means updating all three places.
        tblPagto.setFont(new java.awt.Font("Dialog", 0, 11));
        tblPagto.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Empenho", "Ficha", "Fornecedor", "Data", "Vl. emp", "Vl. pago", "Ocorrência"
            }
        ) {
            // Column classes: Ficha is Integer and the two values are Double, matching the objects
            // carregarArquivo puts in each row.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.String.class
            };
            // Every cell is read-only; the table only reports results.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(tblPagto);
        // The width settings are guarded so that they are skipped when the model has no columns.
        if (tblPagto.getColumnModel().getColumnCount() > 0) {
            tblPagto.getColumnModel().getColumn(0).setPreferredWidth(100);
            tblPagto.getColumnModel().getColumn(1).setPreferredWidth(100);
            tblPagto.getColumnModel().getColumn(2).setPreferredWidth(200);
            tblPagto.getColumnModel().getColumn(3).setPreferredWidth(120);
            tblPagto.getColumnModel().getColumn(4).setPreferredWidth(100);
            tblPagto.getColumnModel().getColumn(5).setPreferredWidth(100);
            tblPagto.getColumnModel().getColumn(6).setPreferredWidth(100);
        }

        tblArquivo.setFont(new java.awt.Font("Dialog", 0, 11));
        // Single-column list of loaded file names. A file's row is added before the file is
        // parsed, so a file that fails to load is still listed.
        tblArquivo.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Arquivo"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane2.setViewportView(tblArquivo);
        if (tblArquivo.getColumnModel().getColumnCount() > 0) {
            tblArquivo.getColumnModel().getColumn(0).setPreferredWidth(100);
        }

        // Opens the file chooser, and each selected file is loaded in turn.
        lblInserir.setBackground(new java.awt.Color(255, 255, 255));
        lblInserir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/clip.png"))); // NOI18N
        lblInserir.setText("Inserir arquivo(s)");
        lblInserir.setFont(new java.awt.Font("Dialog", 0, 11));
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        // Legend panel: each colored swatch is followed by the text of the condition it marks, and
        // the swatch colors match those set by the renderers.
        jPanel3.setOpaque(false);

        // Red swatch, placed before the "Arquivo inválido" text in the layout.
        jLabel1.setBackground(new java.awt.Color(255, 0, 0));
        jLabel1.setOpaque(true);

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel3.setText("Remessa recusada");

        // The same (153,153,0) color the renderers use for account-problem rows.
        jLabel4.setBackground(new java.awt.Color(153, 153, 0));
        jLabel4.setOpaque(true);

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel5.setText("Problema na conta do fornecedor");

        // Blue, the color painted for jaPago rows.
        jLabel7.setBackground(java.awt.Color.blue);
        jLabel7.setOpaque(true);

        jLabel8.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel8.setText("Já foi pago");

        // (255,200,0) is the value of Color.orange, which the renderer uses for
        // inconsistenciaValor rows.
        jLabel9.setBackground(new java.awt.Color(255, 200, 0));
        jLabel9.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel9.setOpaque(true);

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel10.setText("Inconsistência no valor");

        // Black, the color painted for probleOcorrencia rows.
        jLabel11.setBackground(new java.awt.Color(0, 0, 0));
        jLabel11.setOpaque(true);

        jLabel12.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel12.setText("Problem. (ver ocorrência)");

        // Green swatch, placed before "Remessa recusada". The file renderer reads this background
        // for arqRecusado rows.
        jLabel13.setBackground(new java.awt.Color(0, 153, 0));
        jLabel13.setOpaque(true);

        jLabel14.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel14.setText("Arquivo inválido");

        // Swatches and texts are laid out in one row: invalid file, refused, account problem,
        // already paid, value mismatch and occurrence problem.
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel10)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel12)
                .add(34, 34, 34))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jLabel12, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel10, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel8, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel13, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel9, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel11, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel14, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Body layout: the file list has a fixed width of 188 pixels beside the payments table,
        // which takes the remaining width, and the legend sits underneath.
        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblInserir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 188, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane1)
                        )
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(lblInserir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes above before the constructor positions
        // it.
        pack();
    }//GEN-END:initComponents

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        eventoF5();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnCancelar1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelar1ActionPerformed
        eventoF7();
    }//GEN-LAST:event_btnCancelar1ActionPerformed

    /**
     * Multi-selection lets several return files be loaded at once. They are loaded in the order
     * getSelectedFiles returns and appended after any rows already present, and cancelling the
     * chooser loads nothing.
     */
    private void lblInserirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        if(arquivo == null){
            arquivo = new JFileChooser();
        }
        arquivo.setMultiSelectionEnabled(true);
        // The chooser itself is passed as the parent of its own dialog.
        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
            for(File f : arquivo.getSelectedFiles()){
                carregarArquivo(f);
            }
        }
}//GEN-LAST:event_lblInserirMouseClicked

    private void labAjuda3MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labAjuda3MouseClicked
        Util.abrirURL("http://wiki.example/helpwiki/index.php/Contabilidade/Baixas de Ordens de Pagamento (OBN - 350/601)");
}//GEN-LAST:event_labAjuda3MouseClicked

    /**
     * Rows are removed directly from the data vectors, and the models then notify their tables
     * with fireTableDataChanged. The flag sets must be cleared together with the rows because they
     * are keyed by row index; new rows restart at index 0 and would otherwise inherit stale
     * colors. The queued ids and their dates are also cleared, so a later F7 writes nothing from
     * the discarded files.
     */
    private void btnLimparActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLimparActionPerformed
        ((DefaultTableModel)tblArquivo.getModel()).getDataVector().removeAllElements();
        ((DefaultTableModel)tblPagto.getModel()).getDataVector().removeAllElements();
        ((DefaultTableModel)tblArquivo.getModel()).fireTableDataChanged();
        ((DefaultTableModel)tblPagto.getModel()).fireTableDataChanged();
        arqInvalido.clear();
        arqRecusado.clear();
        arqContaInvalida.clear();
        problemaConta.clear();
        jaPago.clear();
        semSaldo.clear();
        inconsistenciaValor.clear();
        probleOcorrencia.clear();
        listObObn.clear();
        mapIdRegIdxArq.clear();
        mapIdRegDtBr.clear();
    }//GEN-LAST:event_btnLimparActionPerformed

    /**
     * F5 closes the dialog without writing anything.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * The && short-circuits, so the transfer write-off runs only if efetuarBaixa returned true,
     * and the dialog closes only when both steps return true. efetuarBaixa returns false on an
     * exception or when no cash day is open on a payment date; in both cases the dialog stays open
     * with its rows.
     */
    @Override
    protected void eventoF7() {
        if(efetuarBaixa() && efetuarBaixaRecurso()){
            Util.mensagemInformacao("Baixa efetuada por sucesso!");
            fechar();
        }
    }

    /**
     * Parses one return file line by line, using a single connection from acesso.novaTransacao.
     * The first character of each line selects the record type: 0 is the file header, 2 is a
     * payment detail, and 1 and 3 are passed over. Each type 2 record is matched to an order item
     * through the number at substring 33–39, checked for balance, value, existing payments and
     * occurrence code, and then shown in tblPagto; unflagged records are queued for efetuarBaixa.
     * Any exception stops the file at that line and is reported through Util.erro, keeping
     * whatever was already added.
     */
    private void carregarArquivo(File f){
        DefaultTableModel mdlArq = (DefaultTableModel)tblArquivo.getModel();
        DefaultTableModel mdlPag = (DefaultTableModel)tblPagto.getModel();
        // The file name row is added first, so a file that fails to parse is still listed.
        mdlArq.addRow(new Object[]{f.getName()});
        // Index of the row just added, used as the key for the file flags.
        int idxArq = mdlArq.getRowCount() - 1;
        try {
            // The reader and the connection are both closed in the finally block, which also runs
            // on the early return when an order is not found.
            BufferedReader fr = new BufferedReader(new FileReader(f));
            EddyConnection c = null;
            try {
                // Every query for this file runs on this connection c.
                c = acesso.novaTransacao();
                int rowNum = 0;
                String linha;
                // A line that is shorter than a field read from it, or that has a non-numeric
                // record type, throws an exception and ends the whole file through the outer
                // catch.
                while((linha = fr.readLine()) != null) {

                    // Example: a line starting with "2" gives tipoRegistro 2.
                    int tipoRegistro = Integer.parseInt(linha.substring(0, 1));
                    switch(tipoRegistro){
                        case 0: // cabeçalho do arquivo
                            // A header has to begin with 35 zeros; otherwise the file is marked
                            // invalid and the status check is skipped. This break only leaves the
                            // switch, so the following lines are still read.
                            if(!linha.substring(0, 35).equals("00000000000000000000000000000000000")){
                                arqInvalido.add(idxArq);
                                break;
                            }
                            // Substring 72–74 of the header holds a status code. "00" or "01"
                            // accepts the file; anything else, such as "02", marks it refused.
                            if(!linha.substring(72,74).equals("00") && !linha.substring(72,74).equals("01")){
                                arqRecusado.add(idxArq);
                            }
                            break;
                        case 1: // detalhe sub header REGISTROS OPCIONAIS DE DETALHE POR TIPO OB
                            break;
                        case 2: // detalhe por item
                            // naoAdd becomes true when any check fails. The record is then shown
                            // but not queued.
                            boolean naoAdd = false;
                            // Read before addRow, so it equals the index the new row will receive.
                            int idxPagto = mdlPag.getRowCount();

                            // Six characters, such as "000123", which are parsed to the int 123
                            // and used as ID_OB_OBN.
                            String seuNumero = linha.substring(33, 39);
                            Date dtPagto = dt.parse(linha.substring(39, 47));
                            // Seventeen digits in cents: "00000000000012345" becomes 123.45.
                            double vlRetorno = Double.parseDouble(linha.substring(63, 80)) / 100;

                            int idObObn = Integer.parseInt(seuNumero);
                            // The first lookup maps the order number from the file to its empenho
                            // register. The number is concatenated into the SQL as an int.
                            String sql = "select id_regempenho \n" +
                                         "from CONTABIL_ORDEM_ITEM I \n" +
                                         "where i.ID_OB_OBN = "+idObObn;
                            int idRegempenho = 0;
                            ResultSet rs = c.createEddyStatement().executeQuery(sql);
                            if(rs.next()){
                                idRegempenho = rs.getInt("id_regempenho");

                                // Both dialects build the same label: ID_EMPENHO, then "-" and
                                // NUMERO unless NUMERO is 0, then "/" and ID_EXERCICIO. For
                                // example, empenho 45 with NUMERO 2 gives "45-2/" followed by the
                                // exercise, and with NUMERO 0 gives "45/" followed by the
                                // exercise.
                                if (acesso.isSqlServer()){
                                    sql = "select concat (e.id_empenho " +
                                    " , "+
                                    " (\n"+
                                    "	case when e.numero = 0 \n"+
                                    "		then '' else concat('-' " +
                                    " , " +
                                    " e.numero) end) " +
                                    " , '/' " +
                                    " , " +
                                    " e.id_exercicio) as emp, e.id_ficha\n"+
                                    "		, f.nome as fornecedor, i.valor, f.febraban as fav_cod_banco, f.banco_agencia as fav_agencia_com_dv, \n"+
                                    "		f.banco_conta as fav_cc_com_dv, op.id_conta\n"+
                                    " from contabil_ordem_item i\n"+
                                    " inner join contabil_ordem_pagto op on op.id_ordem = i.id_ordem and op.id_exercicio = i.id_exercicio and op.id_orgao = i.id_orgao\n"+
                                    " inner join contabil_empenho e on e.id_regempenho = i.id_regempenho\n"+
                                    " inner join fornecedor f on f.id_fornecedor = e.id_fornecedor and f.id_orgao = e.id_orgao\n"+
                                    " where i.id_ob_obn = "+ idObObn;

                                }else{
                                    sql = "SELECT E.ID_EMPENHO || (case when E.NUMERO = 0 then '' else '-' || E.NUMERO end) || '/' || E.ID_EXERCICIO as EMP, \n" +
                                        "E.ID_FICHA, F.NOME as FORNECEDOR, I.VALOR, F.FEBRABAN as FAV_COD_BANCO, F.BANCO_AGENCIA as FAV_AGENCIA_COM_DV,\n" +
                                        "F.BANCO_CONTA as FAV_CC_COM_DV, OP.ID_CONTA\n" +
                                        "FROM CONTABIL_ORDEM_ITEM I\n" +
                                        "INNER JOIN CONTABIL_ORDEM_PAGTO OP ON OP.ID_ORDEM = I.ID_ORDEM AND  OP.ID_EXERCICIO = I.ID_EXERCICIO AND OP.ID_ORGAO = I.ID_ORGAO \n" +
                                        "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO\n" +
                                        "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
                                        "WHERE I.ID_OB_OBN = "+ idObObn;
                                }
                                // If the joins find no row, for instance when the supplier is
                                // missing, no table row is added, nothing is queued, and the loop
                                // moves on to the next line.
                                rs = c.createEddyStatement().executeQuery(sql);
                                if(rs.next()){
                                    //pego o valor, e ja verifico o saldo da conta deste pagto
                                    int id_conta_op = rs.getInt("ID_CONTA");
                                    // VALOR of the order item, which is compared with the file
                                    // value and shown in column 4.
                                    double vlOP = rs.getDouble("VALOR");
                                    if(getVlContaDisponivel(id_conta_op) < Util.truncarValor(vlRetorno, 2)){
                                        semSaldo.add(idxPagto);
                                        naoAdd = true;
                                    }
                                    // Both values pass through Util.truncarValor with 2 decimals
                                    // before the exact comparison, and any remaining difference
                                    // flags inconsistenciaValor.
                                    if(Util.truncarValor(vlOP, 2) != Util.truncarValor(vlRetorno, 2)){
                                        inconsistenciaValor.add(idxPagto);
                                        naoAdd = true;
                                    }
                                    // A nonzero sum of VL_LIQUIDO already recorded for the empenho
                                    // flags the row as paid, so a file loaded after its payments
                                    // were written is not queued again.
                                    sql = "select sum(VL_LIQUIDO) from CONTABIL_PAGAMENTO where ID_REGEMPENHO = " + idRegempenho;
                                    double vlPago = acesso.getPrimeiroValorDbl(c, sql);
                                    if(vlPago != 0){
                                        jaPago.add(idxPagto);
                                        naoAdd = true;
                                    }
                                    // Busco se existe alguma ocorrencia desta OP - diferente 01 é porque deu algum problema...
                                    String msg = "";
                                    // "01" in substring 341–343 means no problem. Any other code,
                                    // such as "07", is parsed to 7, and its text from
                                    // mapCodRetorno goes into the Ocorrência column. Codes without
                                    // an entry get a fixed fallback text, and both cases flag
                                    // probleOcorrencia.
                                    if(!linha.substring(341, 343).equals("01")){
                                        if(mapCodRetorno.get(Integer.parseInt(linha.substring(341, 343))) == null){
                                            msg = "Mensagem do cod. retorno não encontrada";
                                        }else{
                                            msg = mapCodRetorno.get(Integer.parseInt(linha.substring(341, 343)));
                                        }
                                        probleOcorrencia.add(idxPagto);
                                        naoAdd = true;
                                    }
                                    // The row is added whatever the flags are, so idxPagto stays
                                    // in step with the table; the flags only change its color and
                                    // whether it is queued. Column 5 shows the value from the
                                    // file, and column 4 shows the order item value.
                                    mdlPag.addRow(new Object[]{
                                        rs.getString("EMP"), rs.getInt("ID_FICHA"), rs.getString("FORNECEDOR"),
                                        Util.parseSqlToBrDate(dtPagto), rs.getDouble("VALOR"),
                                        vlRetorno, msg
                                    });
                                    // Only records that passed every check are queued. The keys
                                    // are id_regempenho, so two records for the same empenho add
                                    // it twice to listObObn while the date and file maps keep the
                                    // later record's values.
                                    if(!naoAdd){
                                        listObObn.add(idRegempenho);
                                        mapIdRegIdxArq.put(idRegempenho, idxArq);
                                        mapIdRegDtBr.put(idRegempenho, Util.parseSqlToBrDate(dtPagto));
                                    }
                                }
                            }else{
                                // An unknown order number aborts the load. Limpar is clicked,
                                // which empties both tables and every set and queue, including
                                // rows from earlier files, and the method returns.
                                Util.mensagemAlerta("Ordem de pagamento não enctrada!\n(ID_OB_OBN = "+idObObn+")");
                                btnLimpar.doClick();
                                return;
                            }
                        // Type 2 falls through to this case and leaves the switch through this
                        // break.
                        case 3: // detalhe sub header REGISTROS OPCIONAIS DETALHE POR OP
                            break;
                    }
                    rowNum++;
                }
            } finally {
                fr.close();
                if(c != null){
                    c.close();
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao carregar arquivo: " + f.getName(), ex);
        }
    }

    /**
     * Sum of liquidations for the empenho. It is passed through Util.parseSqlToBrFloat and back
     * through Util.parseBrStrToDouble, so the value keeps only what that text form retains.
     */
    private double getVlLiquidado(int id_regempenho){
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = "+id_regempenho;
        double vl_liq = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);
        String trunc = Util.parseSqlToBrFloat(vl_liq);
        vl_liq = Util.parseBrStrToDouble(trunc);
        return vl_liq;
    }

    /**
     * Decides whether a payment insert is still needed. When Global.parcelarPagto is set and
     * Global.Orgao.uf is "SP", the empenho counts as paid only once the paid sum reaches the
     * liquidated sum; for example, liquidated 1000 and paid 400 leaves 600 open, so the result is
     * false. Otherwise any positive paid sum counts as paid.
     */
    private boolean isPago(int id_regempenho){
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = "+id_regempenho;
        Vector v = acesso.getVector(sql);
        double vl_pago = Util.extrairDouble(((Object[])v.get(0))[0]);
        boolean out = true;


        if(Global.parcelarPagto && Global.Orgao.uf.equals("SP")){
            double vl_processado = getVlLiquidado(id_regempenho);
            out = (vl_processado - vl_pago) <= 0;
        } else {
            // Reads the same first cell that vl_pago was taken from.
            out = Util.extrairDouble(((Object[])v.get(0))[0]) > 0;
        }

        return out;
    }

    /**
     * Processes listObObn in order. Each id first needs an open cash day in CONTABIL_CAIXA on its
     * payment date; a missing one stops the whole batch with false, and whatever earlier ids
     * already wrote stays. Each order item of the current exercise and organ for that id then gets
     * a payment insert, bookkeeping entries and an advance update, and its order is marked
     * BAIXADO. Items skipped along the way only raise alerts, and the method still returns true.
     */
    private boolean efetuarBaixa(){
        try {

            for(int idRegempenho : listObObn){

                // Base query for the order items of the current exercise and organ, joined to
                // empenho, supplier and order; the item filter is appended below.
                String gridSql = "SELECT E.TIPO_DESPESA, E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, F.NOME,\n" +
                    "IO.VL_RETENCAO, IO.VALOR, IO.ID_REGEMPENHO, IO.ID_EXERCICIO, IO.ID_ORGAO, IO.ID_ORDEM, IO.ID_RECURSO, O.ID_CONTA\n" +
                    "FROM CONTABIL_ORDEM_ITEM IO\n" +
                    "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = IO.ID_REGEMPENHO\n" +
                    "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
                    "INNER JOIN CONTABIL_ORDEM_PAGTO O on O.ID_ORDEM = IO.ID_ORDEM and O.ID_EXERCICIO = IO.ID_EXERCICIO\n" +
                    "     and O.ID_ORGAO = IO.ID_ORGAO\n" +
                    "WHERE IO.ID_EXERCICIO = "+ Global.exercicio +" AND IO.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id);

                String sql = gridSql + " AND IO.ID_REGEMPENHO = "+ idRegempenho +"\n" +
                             "ORDER BY IO.ID_REGEMPENHO";
                // Payment date of this empenho as read from the file.
                String dataCx = mapIdRegDtBr.get(idRegempenho);
                if(!existeCaixa(dataCx)){
                    Util.mensagemAlerta("Não exite caixa aberto nesta data ("+dataCx+")!");
                    return false;
                }
                EddyDataSource.Query qry = acesso.newQuery(sql);
                while(qry.next()){
                    String id_recurso = qry.getString("ID_RECURSO");
                    // Each item row carries its own order number and paying account.
                    int idOrdem = qry.getInt("ID_ORDEM");
                    int idConta = qry.getInt("ID_CONTA");
                    String data = mapIdRegDtBr.get(idRegempenho);

                    EddyDataSource.Query qryEmp;
                    // Types EMO, SEO, EMR and SER are read with the budget ficha. Every other type
                    // is read with the extra ficha and its plan register ID_REGPLANO, which the
                    // PGE booking below needs.
                    if( qry.getString("TIPO_DESPESA").equals("EMO") ||
                        qry.getString("TIPO_DESPESA").equals("SEO") ||
                        qry.getString("TIPO_DESPESA").equals("EMR") ||
                        qry.getString("TIPO_DESPESA").equals("SER")
                    ) {
                        sql = "SELECT E.ID_EMPENHO, F.NOME, E.ID_FICHA, E.ID_EXTRA, FH.ID_APLICACAO, E.ADIANTAMENTO FROM CONTABIL_EMPENHO E " +
                        "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO " +
                        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO " +
                        "WHERE ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO");
                        qryEmp = acesso.newQuery(sql);
                        qryEmp.next();
                    }else{
                        sql = "SELECT E.ID_EMPENHO, F.NOME, E.ID_FICHA, E.ID_EXTRA, FE.ID_REGPLANO FROM CONTABIL_EMPENHO E " +
                          "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO " +
                          "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND FE.ID_EXERCICIO = E.ID_EXERCICIO AND FE.TIPO_FICHA = E.TIPO_FICHA " +
                          "WHERE ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO");
                        qryEmp = acesso.newQuery(sql);
                        qryEmp.next();
                    }

                    // Verificar se esta empenho já foi pago, neste caso não vou efetuar o pagamento.
                    sql = "select sum(P.VALOR) from CONTABIL_PAGAMENTO P where P.ID_REGEMPENHO = "+idRegempenho;
                    if(acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql) != 0){
                        Util.mensagemAlerta("O empenho "+qry.getString("ID_EMPENHO")+" já foi pago!");
                        continue;
                    }

                    // The account must cover the item's VALOR against the balance read now.
                    // Otherwise the item is skipped with an alert and its order stays unmarked.
                    if(getVlContaDisponivel(idConta) < qry.getDouble("VALOR")){
                        Util.mensagemAlerta("Não há saldo na conta para efetuar o pagamento do empenho "+qry.getString("ID_EMPENHO"));
                        continue;
                    }else{
                        int id_pagto = 0;
                        // On databases other than SQL Server, the payment id comes from the
                        // GEN_PAGAMENTO generator. On SQL Server it stays 0, both in the insert
                        // and in the booking's id_lancto.
                        if (!acesso.getSgbd().equals("sqlserver")) {
                            id_pagto = Acesso.generator(acesso.getEddyConexao(), "GEN_PAGAMENTO");
                        }

                        // IO.VL_RETENCAO is stored as the gross VALOR and IO.VALOR as VL_LIQUIDO,
                        // and their difference becomes VL_RETENCAO. For example, 1000 and 850 give
                        // 150.
                        double vl_retencao = qry.getDouble("VL_RETENCAO") - qry.getDouble("VALOR");

                        // If isPago reports the empenho as paid, nothing is inserted or booked,
                        // but the order is still marked BAIXADO below.
                        if(!isPago(qry.getInt("ID_REGEMPENHO"))){
                            // The insert records the payment with ANULACAO 'N', the file date
                            // converted by Util.brToJavaDate, the order number as document, a
                            // history naming the empenho and supplier, and the current competence
                            // in COMP_CADASTRO.
                            sql =  "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ANULACAO, ID_REGEMPENHO, ID_EXERCICIO,\n" +
                                   " ID_ORGAO, DATA, ID_CONTA, DOCUMENTO, HISTORICO, VALOR, VL_LIQUIDO, VL_RETENCAO,\n" +
                                   " ID_RECURSO, COMP_CADASTRO)\n" +
                                   " VALUES (" + id_pagto + ", " +
                                   "'N', " +
                                   qry.getString("ID_REGEMPENHO") + ", " +
                                   Global.exercicio + ", " +
                                   Util.quotarStr(qry.getString("ID_ORGAO")) + ", " +
                                   Util.quotarStr(Util.brToJavaDate(data)) + ", " +
                                   idConta + ", " +
                                   Util.quotarStr("OP " + Util.formatar("000", idOrdem)) + ", " +
                                   Util.quotarStr("PAGTO EMP." + qryEmp.getString("ID_EMPENHO") + " " + qryEmp.getString("NOME")) + ", " +
                                   qry.getDouble("VL_RETENCAO") + ", " +
                                   qry.getDouble("VALOR") + ", " +
                                   vl_retencao + ", " +
                                   Util.quotarStr(id_recurso) + ", "+
                                   Global.Competencia.getValue() + ")";

                            // A failed insert skips the booking and the BAIXADO update for this
                            // item.
                            if(!acesso.executarSQLDireto(sql)){
                                Util.erro("Falha ao efetuar baixa do empenho No. " + qryEmp.getString("ID_EMPENHO"), acesso.getUltimaMensagem());
                                continue;
                            }

                            // Bookkeeping: PGO for EMO and SEO, and PGR for EMR and SER, use the
                            // budget ficha and the plan register from getId_regplano. PGE for EME
                            // and SEE uses the extra ficha and its ID_REGPLANO. Other types reach
                            // escriturarPagto_inserir without any of these fields being set here.
                            try {
                                Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
                                lancto.data = data;
                                lancto.id_exercicio = Global.exercicio;
                                lancto.id_lancto = id_pagto;
                                lancto.id_orgao = Global.Orgao.id;
                                if( qry.getString("TIPO_DESPESA").equals("EMO") ||
                                    qry.getString("TIPO_DESPESA").equals("SEO")
                                    ) {
                                    lancto.tipo_evento = "PGO";
                                    lancto.evento = "PGO";
                                    lancto.id_ficha = qryEmp.getInt("ID_FICHA");
                                    lancto.id_regplano = getId_regplano(qry.getInt("ID_REGEMPENHO"));
                                }else
                                if( qry.getString("TIPO_DESPESA").equals("EMR") ||
                                    qry.getString("TIPO_DESPESA").equals("SER")
                                    ) {
                                    lancto.tipo_evento = "PGR";
                                    lancto.evento = "PGR";
                                    lancto.id_ficha = qryEmp.getInt("ID_FICHA");
                                    lancto.id_regplano = getId_regplano(qry.getInt("ID_REGEMPENHO"));
                                }else
                                if( qry.getString("TIPO_DESPESA").equals("EME") ||
                                    qry.getString("TIPO_DESPESA").equals("SEE")
                                    ) {
                                    lancto.tipo_evento = "PGE";
                                    lancto.evento = "PGE";
                                    // For extra-budget payments, the id of the extra ficha fills
                                    // the ficha field.
                                    lancto.id_ficha = qryEmp.getInt("ID_EXTRA");
                                    lancto.id_regplano = qryEmp.getInt("ID_REGPLANO");
                                }
                                // The booked value is the gross amount, and the retention is
                                // passed separately in vl_retencao.
                                lancto.valor = qry.getDouble("VL_RETENCAO");
                                lancto.documento = "OP " + Util.formatar("000", idOrdem);
                                lancto.historico = "PAGTO EMP." + qryEmp.getString("ID_EMPENHO") + " " + qryEmp.getString("NOME");
                                lancto.historico_banco = "PAGTO EMP." + qryEmp.getString("ID_EMPENHO") + " " + qryEmp.getString("NOME");
                                lancto.id_conta = idConta;
                                lancto.vl_retencao = vl_retencao;
                                // The payment row is already inserted at this point, so a failure
                                // here leaves it without bookings, and the message asks the user
                                // to remove the entry and try again. The advance update runs only
                                // after the booking succeeds.
                                Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());
                                atualizarAdiantamento(qry.getInt("ID_REGEMPENHO"), data, idConta);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e.getMessage());
                            }
                        }
                    }
                    // Runs for every item not skipped by a continue, including when isPago
                    // reported paid, and marks the whole order as written off.
                    sql = "UPDATE CONTABIL_ORDEM_PAGTO SET BAIXADO = 'S' WHERE ID_ORDEM = " + idOrdem + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    if(!acesso.executarSQLDireto(sql)){
                        Util.erro("Falha ao atualizar ordem de pagamento como baixada ", acesso.getUltimaMensagem());
                    }
                }
            }
            // Returns true even when some items were skipped with alerts.
            return true;
        } catch (Exception ex) {
            Util.erro("Falha ao efetuar baixa.", ex);
            return false;
        }
    }

    /**
     * The available balance is the first figure returned by Funcao.getVlConta minus the second;
     * for example, 5000 and 1200 give 3800. It is then round-tripped through
     * Util.parseSqlToBrFloat and Util.parseBrStrToDouble, as in getVlLiquidado.
     */
    private double getVlContaDisponivel(int id_conta){
        double[] vl = Funcao.getVlConta(acesso, id_conta, Global.Orgao.id, Global.exercicio);
        double vl_conta = vl[0] - vl[1];
        String trunc = Util.parseSqlToBrFloat(vl_conta);
        vl_conta = Util.parseBrStrToDouble(trunc);
        return vl_conta;
    }

    /**
     * Updates the first CONTABIL_ADIANTAMENTO row found for the empenho in this organ and
     * exercise, and does nothing when there is none. The release date becomes the payment date,
     * the due date 30 days later and the final date 30 days after that; day 1 of a 31-day month
     * gives day 31, then day 30 of the next month. Account number, agency and FEBRABAN are copied
     * from the paying account, with the number-digit joins written for either database dialect.
     */
    private void atualizarAdiantamento(int id_regempenho, String data, int id_conta){
        String sql = "select A.ID_ADIANTAMENTO, A.ID_ORGAO, A.ID_REGEMPENHO FROM CONTABIL_ADIANTAMENTO A\n" +
                " WHERE A.ID_REGEMPENHO = "+id_regempenho+" AND A.ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+"\n" +
                " AND A.ID_EXERCICIO="+Global.exercicio;
        Vector v = acesso.getMatrizPura(sql);
        if(v.size() > 0){
            Date dtVcto = somarData(Util.parseBrStrToDate(data), 30);
            Date dtFinal = somarData(dtVcto, 30);
            Object[] l = (Object[])v.get(0);
            sql = "UPDATE CONTABIL_ADIANTAMENTO SET DT_LIBERACAO="+ Util.parseSqlDate(data, Global.gAcesso.getSgbd()) +
                    ", CONTA_NUMERO=(SELECT "+(acesso.isSqlServer() ? "CONCAT(NUMERO, '-', DIGITO_CONTA)" : "NUMERO || '-' || DIGITO_CONTA")+" FROM CONTABIL_CONTA WHERE ID_CONTA="+id_conta+" AND ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+")" +
                    ", AGENCIA=(SELECT "+(acesso.isSqlServer() ? "CONCAT(AGENCIA, '-', DIGITO_AGENCIA)" : "AGENCIA || '-' || DIGITO_AGENCIA")+" FROM CONTABIL_CONTA WHERE ID_CONTA="+id_conta+" AND ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+")"+
                    ", DT_VENCIMENTO=" + Util.parseSqlDate(dtVcto, Global.gAcesso.getSgbd()) +
                    ", DT_FINAL=" + Util.parseSqlDate(dtFinal, Global.gAcesso.getSgbd()) +
                    ", FEBRABAN=(SELECT CB.FEBRABAN FROM CONTABIL_BANCO CB INNER JOIN CONTABIL_CONTA CC ON CC.ID_BANCO=CB.ID_BANCO WHERE CC.ID_CONTA="+id_conta+" AND CC.ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+")"+
                    " WHERE ID_ADIANTAMENTO = "+ l[0] +" AND ID_ORGAO = "+Util.quotarStr(l[1])+" AND ID_EXERCICIO = "+Global.exercicio;
            // Uses executarSQL rather than executarSQLDireto, and reports a failure with a generic
            // message.
            if(!acesso.executarSQL(sql)) {
                Util.erro("Falha ao salvar dados no adiantamento", "Falha");
            }
        }
    }

    /**
     * For each id in idTransferBaixar, reads the pending row of CONTABIL_TRANSF_RECURSO (BAIXADO
     * not 'S') for this organ; an id already written off is skipped without a message. A transfer
     * needs an open cash day on its date and a date in the current exercise, otherwise it is
     * skipped with an alert. It then inserts a CONTABIL_TRANSF_BANCARIA row, marks the source
     * BAIXADO and books it through aposInserir. An exception ends the loop and returns false, and
     * transfers written before it stay.
     */
    private boolean efetuarBaixaRecurso(){
            try {

                for(int id_transfere : idTransferBaixar){
                    String data = mapIdTransfDtBr.get(id_transfere);
                    String sql = "select T.ID_ORIGEM, T.ID_CONTA_ORIGEM, T.ID_DESTINO, T.ID_CONTA_DESTINO, T.ID_ORDEM, T.ID_TRANSFERE\n" +
                                 "from CONTABIL_TRANSF_RECURSO T\n" +
                                 "where T.BAIXADO <> 'S' and T.ID_TRANSFERE = "+ id_transfere +"\n" +
                                 "and T.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id) +
                                 " ORDER BY T.ID_TRANSFERE";
                    EddyDataSource.Query qry = acesso.newQuery(sql);
                    if(qry.next()){

                        // The key is requested before the checks below, so it is requested even
                        // for transfers those checks skip.
                        int chave = acesso.gerarChave("CONTABIL_TRANSF_BANCARIA", "ID_TRANSFERE", "");
                        Double valor = mapIdTransfValor.get(id_transfere);

                        if(!existeCaixa(data)){
                            Util.mensagemAlerta("Não exite caixa aberto na data "+ Util.parseSqlToBrDate(data) +", para a transferência de recursos "+ Util.Texto.strZero(id_transfere, 5));
                            continue;
                        }

                        // The year of the transfer date has to equal Global.exercicio.
                        if(Util.getAno(Util.extrairDate(data, acesso.getSgbd())) != Global.exercicio){
                            Util.mensagemAlerta("Transferência de recursos "+ Util.Texto.strZero(id_transfere, 5) +" não é do execício corrente!");
                            continue;
                        }

                        // Fixed values are written: ID_TIPO 1, document 'TRANSF.AUTOMATICA' and
                        // DUODECIMO 'OUTRAS', with a history that names the source order.
                        sql = "INSERT INTO CONTABIL_TRANSF_BANCARIA (ID_TRANSFERE, DATA, ID_EXERCICIO, ID_ORGAO,\n" +
                              " ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO, ID_TIPO, DOCUMENTO, HISTORICO,\n" +
                              " VALOR, COMP_CADASTRO, DUODECIMO)\n" +
                              " VALUES ("+ chave +", "+ Util.quotarStr(Util.brToJavaDate(data)) +", "+ Global.exercicio +", "+ Util.quotarStr(Global.Orgao.id) +", " +
                              Util.quotarStr(qry.getString("ID_ORIGEM")) + ", " +
                              Util.quotarStr(qry.getString("ID_CONTA_ORIGEM")) + ", " +
                              Util.quotarStr(qry.getString("ID_DESTINO")) + ", " +
                              Util.quotarStr(qry.getString("ID_CONTA_DESTINO")) + ", " +
                              1 + ", " +
                              "\'TRANSF.AUTOMATICA\'"+", "+
                              "\'TRANF. RECURSOS (ARQUIVO BANCO) ORDEM PAGTO "+ qry.getString("ID_ORDEM") +"\'"+", "+
                              valor +","+
                              Global.Competencia.getValue()+", "+
                              "\'OUTRAS\'"+")";


                        // A failed insert is reported, but it does not stop the BAIXADO update or
                        // the booking that follow.
                        if(!acesso.executarSQLDireto(sql)){
                            Util.erro("Falha ao efetuar baixa do transferencia No. " + qry.getString("ID_TRANSFERE"), acesso.getUltimaMensagem());
                        }

                        sql = "UPDATE CONTABIL_TRANSF_RECURSO SET BAIXADO = 'S' WHERE ID_TRANSFERE = " + id_transfere;
                        if(!acesso.executarSQLDireto(sql)){
                            Util.erro("Falha ao atualizar transferencia como baixada ", acesso.getUltimaMensagem());
                        }

                        // The booking uses the same key as the inserted bank transfer row.
                        aposInserir(qry.getInt("ID_CONTA_ORIGEM"), qry.getInt("ID_CONTA_DESTINO"), valor, chave, data);
                    }
                }
                return true;
            } catch (Exception ex) {
                Util.erro("Falha ao efetuar baixa.", ex);
                return false;
            }
        }

    /**
     * Builds a transfer booking (tipo_evento "TRB", evento "1") between two accounts of the same
     * organ, reusing the CONTABIL_TRANSF_BANCARIA key as id_lancto, and passes it to
     * Contabilizacao.escriturarTransferencia_inserir. Failures are shown through Util.erro and not
     * propagated, so efetuarBaixaRecurso carries on with the next transfer.
     */
    private void aposInserir(int id_conta_origem, int id_conta_destino, double valor, int id_lancto, String data){
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.id_conta_origem = id_conta_origem;
        lancto.id_conta_destino = id_conta_destino;
        lancto.data = data;
        lancto.historico = "TRANSF.AUTOMATICA - Banco origem: "+id_conta_origem+" Banco destino: "+id_conta_destino;
        lancto.tipo_evento = "TRB";
        lancto.evento = "1";
        lancto.valor = valor;
        lancto.id_origem = Global.Orgao.id;
        lancto.id_destino = Global.Orgao.id;
        // The plan ids for both sides come from getId_regplano.
        lancto.id_plano_destino = getId_regplano(lancto.id_conta_destino);
        lancto.id_plano_origem = getId_regplano(lancto.id_conta_origem);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        lancto.id_lancto = id_lancto;
        lancto.documento = "TRANSF.AUTOMATICA";

        try {
            // The inner catch handles any Exception thrown by escriturarTransferencia_inserir and
            // reports it with an empty title.
            try {
                Contabilizacao.escriturarTransferencia_inserir(acesso, lancto,Global.gAcesso.getSgbd());
            } catch (Exception ex) {
                Util.erro("", ex);
            }
        } catch (Contabilizacao.ContabilizacaoException e){
            Util.erro("Nao foi possível fazer os lançamentos no movimento bancário.\n\nMotivo: ", e);
        }
    }

    /**
     * Returns true when CONTABIL_CAIXA has at least one row for this date in the current organ.
     * The text date is converted with Util.parseSqlDate for the active database.
     */
    private boolean existeCaixa(String data){
        String sql = "SELECT DATA FROM CONTABIL_CAIXA \nWHERE DATA = " +
                Util.parseSqlDate(data, Global.gAcesso.getSgbd()) +
                " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);

        if(matriz.size() > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Adds days with GregorianCalendar, which rolls over months and years: day 15 of a 31-day
     * month plus 30 gives day 14 of the next month. A negative amount subtracts days.
     */
    private Date somarData(Date dt, int quant){
        GregorianCalendar dt_pagto = new GregorianCalendar();
        dt_pagto.setTime(dt);
        dt_pagto.add(Calendar.DATE, quant);
        return dt_pagto.getTime();
    }

    /**
     * Returns the ID_DESPESA of the empenho's subelement, "0" when the empenho has none, and ""
     * after showing an error if the query fails.
     */
    private String getSubelemento(int id_regempenho){
        String sql =    "SELECT D.ID_DESPESA FROM CONTABIL_DESPESA D\n" +
                        "INNER JOIN CONTABIL_EMPENHO E ON E.ID_SUBELEMENTO = D.ID_REGDESPESA\n" +
                        "WHERE E.ID_REGEMPENHO = " + id_regempenho;
        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            String out;
            if (qry.next()){
                out = qry.getString(1);
            } else {
                out = "0";
            }
            return out;
        } catch (Exception exception) {
            Util.erro("Falha ao executar a baixa", exception);
        }
        return "";
    }

    /**
     * Finds the plan register used by the PGO and PGR bookings. For exercises before 2013, it
     * looks up the level-6 plan account whose ID_PLANO is '3' followed by the first eight
     * characters of the subelement's ID_DESPESA; for example, "12345678901" gives "312345678".
     * From 2013 on, it reads ID_REGPLANO from the subelement directly. Returns -1 when nothing
     * matches and 0 after a query error.
     */
    private int getId_regplano(int id_regempenho){
        // Runs in both branches, although only the pre-2013 query uses its result.
        String id_subelemento = getSubelemento(id_regempenho);
        String sql;
        if(Global.exercicio < 2013){
            sql =   "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n" +
                    "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n" +
                    "WHERE P.NIVEL = 6 AND D.ID_DESPESA = "+ Util.quotarStr(id_subelemento);
        } else {
            sql =   "select D.ID_REGPLANO from CONTABIL_EMPENHO E\n" +
                    "\n" +
                    "inner join CONTABIL_DESPESA D on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
                    "\n" +
                    "where e.ID_REGEMPENHO = " + id_regempenho;
        }
        try {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            int id_regplano;
            if (qry.next()){
                id_regplano = qry.getInt(1);
            } else {
                id_regplano = -1;
            }
            return id_regplano;
        } catch (Exception exception) {
            Util.erro("Falha ao executar a baixa", exception);
        }
        return 0;
    }

    /**
     * Fills mapCodRetorno with the message text for each return code; several codes join many
     * alternative causes, one per line. Code 1 has no entry because "01" is treated as success
     * before any lookup. Codes not listed here, such as 5, fall back to the fixed text in
     * carregarArquivo.
     */
    private void setCodRetorno(){

        // Keys are ints, so the code "02" from a file matches this entry.
        mapCodRetorno.put(2, "OB cancelada em razão do prazo de expurgo vencido.\n");

        mapCodRetorno.put(3, "O número do CPF/CNPJ não conferiu durante a validação da conta (OB crédito BB).\n" +
            "O código de UG/Gestão é inválido - validação do GRU (OB GRU).\n" +
            "O código do tipo de identificador é igual a 1, e o CNPJ é inválido (OB pagamento caixa).\n" +
            "O código do tipo de identificador é igual a 2, e o CPF é inválido (OB pagamento caixa).\n" +
            "O número do CPF/CNPJ não conferiu durante a validação da conta (OB crédito BB).\n" +
            "Destino - GRU inválida.\n");

        mapCodRetorno.put(4, "Relação já enviada anteriormente ao banco. Registros com mesmo número na relação foram cancelados.\n");

        mapCodRetorno.put(6, "OB cancelada através de comando.\n");

        mapCodRetorno.put(7, "Saldo insuficiente.\n");

        mapCodRetorno.put(8, "Destino - Conta Corrente inválida.\n"+
            "Destino - Poupança inválida.\n");


        mapCodRetorno.put(11, "O número da conta do beneficiário está zerado (OB crédito BB).\n" +
            "O número da conta do beneficiário não foi localizado (OB crédito BB).\n" +
            "O número da conta do beneficiário está zerado (OB crédito BB).\n" +
            "O número da conta do beneficiário não foi localizado (OB crédito BB).\n" +
            "O número da conta do beneficiário não foi localizado (OB crédito BB).\n");

        mapCodRetorno.put(15, "O código de banco beneficiário é igual a 0 ou 1 (OB crédito outros bancos).\n" +
            "O código de banco beneficiário é igual a 0 ou 1 (OB crédito outros bancos).\n");

        mapCodRetorno.put(16, "OB 12/32 - Indicador de pagamento pessoal diferente de 0 e 1.\n" +
            "O valor da 'OB Crédito outros bancos-DOC/TED' é menor que o valor da tarifa.\n" +
            "O código do tipo de identificador é diferente de 1 e 2 (OB pagamento caixa).\n");

        mapCodRetorno.put(17, "O código da agência é inexistente (OB crédito BB).\n" +
            "O código da agência é inexistente (OB crédito BB).\n");

        mapCodRetorno.put(18, "O contrato é inexistente no PGT (pagamento salário ou títulos).\n" +
            "Destino - Contrato inexistente no PGT (OB Pagamento Títulos).\n" +
            "Destino - Contrato inexistente no PAG (OB Pagamento Salário).\n");

        mapCodRetorno.put(19, "O valor é inválido (602E-2-VL).\n");

        mapCodRetorno.put(21, "O código do DV da agência do beneficiário é inválido (OB crédito BB).\n");

        mapCodRetorno.put(22, "O DV da conta do beneficiário é inválido (OB crédito BB).\n" +
            "O DV da conta do beneficiário é inválido (OB crédito BB).\n");

        mapCodRetorno.put(26, "A Unidade Gestora é inválida. Verifique se o código está zerado ou possui valor não numérico.\n" +
            "OB21 - A Unidade Gestora não foi cadastrada ou encontra-se inativa.\n" +
            "Conta Única - A Unidade Gestora não foi cadastrada ou encontra-se inativa.\n" +
            "Convênio - A Unidade Gestora não foi cadastrada ou encontra-se inativa.\n" +
            "A agência da UG/Gestão é igual a zero.\n" +
            "O DV da agência da UG/Gestão é inválido.\n" +
            "A agência da UG/Gestão é inexistente ou inválida.\n" +
            "Conta Única - A Unidade Gestora não foi cadastrada ou encontra-se inativa.\n");

        mapCodRetorno.put(27, "O tipo da OB informada é inválido.\n" +
            "Tipo de OB inválido para OB 17/37 (OB Lista).\n" +
            "Tipo de Pagamento inválido para OB 17/37 (OB Lista).\n" +
            "Tipo de OB inválido para OB 18/38 (Pagamento de OB Fatura com código de barra).\n" +
            "Tipo de Fatura inválida para OB 18/38 (Pagamento de OB Fatura com código de barra).\n" +
            "Tipo de Pagamento inválido para OB 19/39 (Pagamento de OB Fatura sem código de barra).\n" +
            "Tipo de Fatura inválida para OB 19/39 (Pagamento de OB Fatura sem código de barra).\n");

        mapCodRetorno.put(28, "O código de agência beneficiária é igual a 0 (OB crédito outros bancos).\n" +
            "O código de agência beneficiária é inexistente (OB crédito outros bancos).\n" +
            "O código de banco beneficiário é inválido (OB crédito outros bancos).\n" +
            "O código de conta beneficiária é igual a 0 (OB crédito outros bancos).\n" +
            "O banco do beneficiário está zerado (OB crédito outros bancos).\n" +
            "A conta de beneficiário está zerada (OB crédito outros bancos).\n" +
            "O código de agência beneficiária é igual a 0 (OB crédito outros bancos).\n" +
            "O código de agência beneficiária é inexistente (OB crédito outros bancos).\n" +
            "O código de banco beneficiário é inválido (OB crédito outros bancos).\n" +
            "O código de banco beneficiário é inválido (OB crédito outros bancos).\n" +
            "O código de conta beneficiária é igual a 0 (OB crédito outros bancos).\n");

        mapCodRetorno.put(29, "O código do tipo de identificador é diferente do CPF/CNPJ (OB crédito outros bancos).\n" +
            "O código do tipo de identificador é igual a 1, e o CNPJ é igual a 0 (OB crédito outros bancos).\n" +
            "O código do tipo de identificador é igual a 2, e o CPF é igual a 0 (OB crédito outros bancos).\n" +
            "O tipo identificador é igual a 1, e o CNPJ está zerado (OB crédito outros bancos).\n" +
            "O código do tipo de identificador é diferente do CPF/CNPJ (OB crédito outros bancos).\n" +
            "BB crd.outros bcos-Radical Inv.p/ IF.\n" +
            "O código do tipo de identificador é igual a 1, e o CNPJ é igual a 0 (OB crédito outros bancos).\n" +
            "O código do tipo de identificador é igual a 2, e o CPF é igual a 0 (OB crédito outros bancos).\n");

        mapCodRetorno.put(35, "Registro do tipo 2 com tipo de OB diferente de 17 e 37 - detalhe reg. 3.\n" +
            "Registro do tipo 2 com tipo de OB diferente de 18 e 38 - detalhe reg. 4.\n" +
            "Registro do tipo 2 com tipo de OB diferente de 19 e 39 - detalhe reg. 5.\n" +
            "Tipo de registro 3 sem tipo de registro 2.\n" +
            "Tipo de registro 4 sem tipo de registro 2.\n" +
            "Tipo de registro 5 sem tipo de registro 2.\n" +
            "Registro tipo 3 misturado com outros tipos de registro.\n" +
            "Registro tipo 3 com chaves OB diferentes - tipo 2 gerado.\n" +
            "Registro tipo 4 misturado com outros tipos de registro.\n" +
            "Registro tipo 4 com chaves OB diferentes - tipo 2 gerado.\n" +
            "Registro tipo 5 misturado com outros tipos de registro.\n" +
            "Registro tipo 5 com chaves OB diferentes - tipo 2 gerado.\n");

        mapCodRetorno.put(37, "O código de banco é diferente de 001 (OB crédito BB).\n");

        mapCodRetorno.put(41, "Remessa recusada - a qtde. de registros no arq. OBNF560 não confere. O prog. OBNP0106 cancelou reg.\n");

        mapCodRetorno.put(43, "O número de remessa não segue  a sequência ou está duplicado.\n");

        mapCodRetorno.put(52, "Débito agendado pelo cliente com data de referência igual a dia não útil.\n" +
            "Débito agendado pelo cliente com data de referência menor que data atual.\n" +
            "Débito agendado pelo cliente com data de referência maior que prazo de agendamento permitido.\n");

        mapCodRetorno.put(53, "O código de barras informado no título está em branco ou zerado (OB fatura com barra).\n" +
            "O código de barras informado no convênio é inválido (OB fatura com barra).\n" +
            "Destino - Convênio - o código de barras é inválido.\n");

        mapCodRetorno.put(54, "A data informada no título está zerada (OB fatura com barra).\n" +
            "A data informada no título é inválida (OB fatura com barra).\n" +
            "A data de pagamento informada no convênio é inválida (OB fatura com barra).\n" +
            "A data de pagamento informada na GPS está zerada (OB fatura com barra).\n" +
            "A data de pagamento informada na GPS é inválida (OB fatura com barra).\n" +
            "A data de pagamento informada na GPS é menor que a data de float (OB fatura com barra).\n" +
            "A data de pagamento constante na guia de DARF é inválida (OB fatura sem barra).\n" +
            "A data de pagamento constante na guia de DARF SIMPLES está zerada (OB fatura sem barra).\n" +
            "A data de pagamento constante na guia de DARF SIMPLES é inválida (OB fatura sem barra).\n" +
            "Destino - Convênio - a data de pagamento é inválida.\n");

        mapCodRetorno.put(55, "O valor informado no título é inválido (OB fatura com barra).\n" +
            "O valor de pagamento informado no convênio é inválido (OB fatura com barra).\n" +
            "O valor informado na GPS é inválido (OB fatura com barra).\n");

        mapCodRetorno.put(56, "O mês de competência informado para o pagamento da GPS está zerado (OB fatura com barra).\n" +
            "O mês de competência informado para o pagamento da GPS é inválido (OB fatura com barra).\n" +
            "O ano de competência informado para o pagamento da GPS está zerado (OB fatura com barra).\n" +
            "O ano de competência informado para o pagamento da GPS é inválido (OB fatura com barra).\n");

        mapCodRetorno.put(57, "O código de receita para o pagamento da GPS é inválido ou está em branco (OB fatura com barra).\n" +
            "O código de receita para pagamento DARF é inválido (OB fatura com barra).\n" +
            "O código da receita federal constante na guia de DARF SIMPLES é inválido (OB fatura sem barra).\n");

        mapCodRetorno.put(58, "O código identificador para o pagamento da GPS é inválido (OB fatura com barra).\n" +
            "O código de identificador para pagamento DARF é inválido (OB fatura com barra).\n" +
            "O código identificador constante na guia de DARF SIMPLES é inválido (OB fatura sem barra).\n");

        mapCodRetorno.put(59, "A data de vencimento informada no título é menor que a data de float (OB fatura com barra).\n" +
            "A data de vencimento constante na guia de DARF está zerada (OB fatura com barra).\n" +
            "A data de vencimento constante na guia de DARF é inválida (OB fatura com barra).\n" +
            "A data de pagamento constante na guia de DARF está zerada (OB fatura sem barra).\n" +
            "A data de vencimento constante na guia de DARF é menor que a data de float (OB fatura sem barra).\n" +
            "A data de vencimento constante na guia de DARF SIMPLES é menor que data float (OB fatura s/ barra).\n");

        mapCodRetorno.put(61, "O número de referência na guia de DARF é inválido (OB fatura com barra).\n");

        mapCodRetorno.put(62, "O período de apuração constante na guia de DARF é inválido (OB fatura com barra).\n" +
            "O período de apuração constante na guia de DARF SIMPLES está zerado (OB fatura sem barra).\n");

        mapCodRetorno.put(63, "O contrato é inexistente no IED (pagamento salário ou títulos).\n" +
            "Destino - Contrato inexistente no IED (OB Pagamento Títulos).\n" +
            "Destino - Contrato inexistente no IED (OB Pagamento Salário).\n");

        // Code 99 gathers many unrelated causes into one text.
        mapCodRetorno.put(99, "O Contrato é inexistente.\n" +
            "O Contrato é inativo.\n" +
            "Remessa recusada - somatório do arq OBNF560 não confere. O programa OBNP0106 cancelou registros.\n" +
            "A conta de débito não aceita lançamentos.\n" +
            "OB21 - A conta indicada para débito é diferente do cadastro BB.\n" +
            "Registros duplicados numa mesma relação no arquivo.\n" +
            "Foram encontradas contas de débito diferentes numa mesma relação, qdo. a relação admite apenas uma.\n" +
            "Déb. agendado p/ cliente onde há mesma relação (contrato, UG e RE iguais) c/ data de Ref. Diferente.\n" +
            "O somatório dos itens da OB (registro tipo 3) não confere.\n" +
            "Todos os itens da OB (registro tipo 3) foram cancelados.\n" +
            "O somatório dos itens da OB (registro tipo 4) não confere.\n" +
            "Todos os itens da OB (registro tipo 4) foram cancelados.\n" +
            "O somatório dos itens da OB (registro tipo 5) não confere.\n" +
            "Todos os itens da OB (registro tipo 5) foram cancelados.\n" +
            "O código do tipo de identificador é diferente de 1 e 2 (OB crédito BB).\n" +
            "O código do tipo de identificador é igual a 1, e o CNPJ é inválido (OB crédito BB).\n" +
            "O código do tipo de identificador é igual a 2, e o CPF é inválido (OB crédito BB).\n" +
            "O código do tipo de identificador é igual a 5, e o GRU é inválido (OB crédito BB).\n" +
            "Pgto de salario não pode ser CNPJ.\n" +
            "O tipo de identificador do beneficiário (CNPJ) possui DV inválido.\n" +
            "O tipo de identificador do beneficiário (CPF) possui DV inválido.\n" +
            "A agência da Conta para débito está zerada.\n" +
            "OB pagamento salário inválida.\n" +
            "O tipo de identificador é inválido (OB fatura sem barra).\n" +
            "A conta de débito não aceita lançamentos.\n" +
            "OB Lista ou OB Fatura sem itens.\n" +
            "O código do tipo de identificador é diferente de 1e 2 (OB crédito BB).\n" +
            "O código do tipo de identificador é igual a 1, e o CNPJ é inválido (OB crédito BB).\n" +
            "O código do tipo de identificador é igual a 2, e o CPF é inválido (OB crédito BB).\n" +
            "OB fatura (sem barra) inválida.\n" +
            "OB fatura (sem barra) inválida.\n" +
            "OB fatura (sem barra) inválida.\n" +
            "OB fatura (sem barra) inválida.\n" +
            "A OB foi recusada pelo sistema CARTÃO (OB cartão).\n" +
            "A OB foi recusada pelo sistema CARTÃO (OB cartão).\n" +
            "Não foi encontrado o benefício no cadastro BB (OB cartão).\n" +
            "OB foi enviada com prioridade somente no processamento noturno.\n" +
            "Destino - Contabilização recusada.\n" +
            "Destino - Convênio - o pagamento é inválido.\n" +
            "Destino - Contrato inexistente no PAG (OB Pagamento Tributo).\n" +
            "Destino - Contrato inexistente no IED (OB Pagamento Tributo).\n" +
            "Destino - TFI devolvida pela COMPE-BB.\n" +
            "Destino - TFI devolvida pela COMPE-Outros.\n" +
            "Destino - Pagamento de salário recusado pelo PGT.\n");
    }
}
