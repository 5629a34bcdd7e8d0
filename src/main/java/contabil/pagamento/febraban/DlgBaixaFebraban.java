/*
 * Posts bank return files in the FEBRABAN layout against payment orders and resource transfers.
 * The user picks one or more fixed-width files, and carregarArquivo reads each one line by line.
 * It takes the paying bank account from each batch header. For each segment-A detail it queues a
 * resource transfer, queues a revenue restitution, or resolves the empenho through inserirEmpenho,
 * which adds a grid row and records colour flags in sets keyed by grid row index that the two
 * renderers built in the constructor read. F7 runs efetuarBaixa over the queued empenhos and then
 * efetuarBaixaRecurso over the queued transfers; Limpar empties all of this state so a new batch
 * starts from nothing.
 */
package contabil.pagamento.febraban;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;
import contabil.receita.RestituicaoReceitaMnu;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog whose F5 and F7 keys are routed through eventoF5 and eventoF7, with eventoF7
 * overriding a hook of the base dialog.
 */
public class DlgBaixaFebraban extends componente.HotkeyDialog {

    private javax.swing.ButtonGroup Group;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCancelar1;
    private javax.swing.JButton btnLimpar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    public componente.EddyLinkLabel labAjuda3;
    private javax.swing.JLabel labTitulo;
    public componente.EddyLinkLabel lblInserir;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JTable tblArquivo;
    private javax.swing.JTable tblPagto;
    /**
     * Data-access handle received in the constructor; every query, transaction, insert and key
     * generator call in this class goes through it, so it must be set before initComponents wires
     * any listener that could use it.
     */
    private Acesso acesso;

    /**
     * Builds the form: a header panel to the north, the button bar to the south, and a body in the
     * centre holding the file list, the payment grid beside it and a colour legend underneath.
     */
    private void initComponents()
    {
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

        // Disposing on close releases the dialog, so nothing loaded here survives closing it;
        // reopening means building a new instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Baixa de OP - FEBRABAN");

        jPanel1.setBackground(new java.awt.Color(237, 237, 237));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setText("BAIXA DE ORDEM DE PAGAMENTO - FEBRABAN");

        jLabel2.setText("Entre com os arquivos a baixar");

        // The icon is loaded from the classpath, so the image must be packaged under the img
        // folder or the ImageIcon constructor fails with a null URL.
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/financial_48.png"))); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(labTitulo)
                .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 555, Short.MAX_VALUE)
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
        btnLimpar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnLimpar.setMnemonic('C');
        btnLimpar.setText("Limpar");
        btnLimpar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnLimparActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnCancelar1.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnCancelar1.setMnemonic('C');
        // Despite its field name, this button performs the posting: its listener calls eventoF7,
        // the same path as the F7 key.
        btnCancelar1.setText("F7 -  Efetuar baixa");
        btnCancelar1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCancelar1ActionPerformed(evt);
            }
        });

        labAjuda3.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda3.setText("Ajuda");
        labAjuda3.setName(""); // NOI18N
        labAjuda3.setOpaque(false);
        labAjuda3.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                labAjuda3MouseClicked(evt);
            }
        });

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
                .add(0, 228, Short.MAX_VALUE))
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

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        tblPagto.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Payment grid model with seven read-only columns. A row's index here is the key stored in
        // the flag sets (jaPago, semSaldo and the rest), so rows must only ever be appended, never
        // inserted or removed one by one, or the colours would shift onto other rows.
        tblPagto.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]
                {
                },
                new String[]
                {
                    "Empenho", "Ficha", "Fornecedor", "Data", "Vl. emp", "Vl. pago", "Ocorrência"
                })
                {

                    // Column classes in the same order as the header; columns 4 and 5 are Double,
                    // and the payment renderer turns them into formatted text before painting.
                    @SuppressWarnings("unchecked")
                    Class[] types = new Class[]
                    {
                        java.lang.String.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.String.class
                    };
                    boolean[] canEdit = new boolean[]
                    {
                        false, false, false, false, false, false, false
                    };

                    @Override
                    public Class getColumnClass(int columnIndex)
                    {
                        return types[columnIndex];
                    }

                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex)
                    {
                        return canEdit[columnIndex];
                    }
                });
        jScrollPane1.setViewportView(tblPagto);
        // Preferred widths follow the header order: empenho, ficha, fornecedor, data, both values
        // and ocorrência.
        tblPagto.getColumnModel().getColumn(0).setPreferredWidth(100);
        tblPagto.getColumnModel().getColumn(1).setPreferredWidth(100);
        tblPagto.getColumnModel().getColumn(2).setPreferredWidth(200);
        tblPagto.getColumnModel().getColumn(3).setPreferredWidth(120);
        tblPagto.getColumnModel().getColumn(4).setPreferredWidth(100);
        tblPagto.getColumnModel().getColumn(5).setPreferredWidth(100);
        tblPagto.getColumnModel().getColumn(6).setPreferredWidth(100);

        tblArquivo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // File list model: one row per loaded file, appended in load order. The row index (idxArq)
        // is the key used in arqInvalido and arqContaInvalida.
        tblArquivo.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]
                {
                },
                new String[]
                {
                    "Arquivo"
                })
                {

                    @SuppressWarnings("unchecked")
                    Class[] types = new Class[]
                    {
                        java.lang.String.class
                    };
                    boolean[] canEdit = new boolean[]
                    {
                        false
                    };

                    @Override
                    public Class getColumnClass(int columnIndex)
                    {
                        return types[columnIndex];
                    }

                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex)
                    {
                        return canEdit[columnIndex];
                    }
                });
        jScrollPane2.setViewportView(tblArquivo);
        tblArquivo.getColumnModel().getColumn(0).setPreferredWidth(100);

        lblInserir.setBackground(new java.awt.Color(255, 255, 255));
        lblInserir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/clip.png"))); // NOI18N
        lblInserir.setText("Inserir arquivo(s)");
        lblInserir.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                lblInserirMouseClicked(evt);
            }
        });

        // Legend panel whose swatches use the same colours as the renderers: red for invalid file
        // or no balance, olive for account problems, blue for already paid, orange (255, 200, 0,
        // which equals Color.orange) for a value mismatch, and black for a bad occurrence code.
        jPanel3.setOpaque(false);

        jLabel1.setBackground(new java.awt.Color(255, 0, 0));
        jLabel1.setOpaque(true);

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel3.setText("Arquivo inválido ou conta sem saldo");

        jLabel4.setBackground(new java.awt.Color(153, 153, 0));
        jLabel4.setOpaque(true);

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel5.setText("Problema na conta do fornecedor");

        jLabel7.setBackground(java.awt.Color.blue);
        jLabel7.setOpaque(true);

        jLabel8.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel8.setText("Já foi pago");

        jLabel9.setBackground(new java.awt.Color(255, 200, 0));
        jLabel9.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel9.setOpaque(true);

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel10.setText("Inconsistência no valor");

        jLabel11.setBackground(new java.awt.Color(0, 0, 0));
        jLabel11.setOpaque(true);

        jLabel12.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel12.setText("Problem. (ver ocorrência)");

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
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
                .addContainerGap(70, Short.MAX_VALUE))
                );

        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jLabel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel8, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel9, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel10, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel11, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel12, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );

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
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1))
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

        pack();
    }

    /**
     * F5 button delegates to eventoF5 so the button and the hotkey share one path.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt)
    {
        eventoF5();
    }

    /**
     * Delegates to eventoF7 so the button and the F7 key run the same posting.
     */
    private void btnCancelar1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        eventoF7();
    }

    /**
     * Lets the user pick several files at once and loads each through carregarArquivo in the order
     * the chooser returns them; cancelling loads nothing. Rows and queued postings accumulate
     * across clicks until Limpar is pressed.
     */
    private void lblInserirMouseClicked(java.awt.event.MouseEvent evt)
    {

        JFileChooser arquivo = new JFileChooser();

        arquivo.setMultiSelectionEnabled(true);

        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION)
        {
            for (File f : arquivo.getSelectedFiles())
            {
                carregarArquivo(f);
            }
        }
    }

    private void labAjuda3MouseClicked(java.awt.event.MouseEvent evt)
    {
        // Opens the help page for this routine through Util.abrirURL.
        Util.abrirURL("http://www2.ajuda.example/helpwiki/index.php/Contabilidade/Baixas de Ordens de Pagamento (FEBRABAN)");
    }

    /**
     * Resets the dialog to its empty state: both grids and every set, list and map built while
     * loading files.
     */
    private void btnLimparActionPerformed(java.awt.event.ActionEvent evt) {
        ((DefaultTableModel) tblArquivo.getModel()).getDataVector().removeAllElements();
        ((DefaultTableModel) tblPagto.getModel()).getDataVector().removeAllElements();
        
        ((DefaultTableModel) tblArquivo.getModel()).fireTableDataChanged();
        ((DefaultTableModel) tblPagto.getModel()).fireTableDataChanged();
        
        // The flag sets are keyed by row index, so leaving them filled would paint rows of the
        // next batch with colours of the previous one.
        arqInvalido.clear();
        arqContaInvalida.clear();
        problemaConta.clear();
        jaPago.clear();
        semSaldo.clear();
        inconsistenciaValor.clear();
        probleOcorrencia.clear();
        // Emptying the posting queues and their date and value maps keeps F7 from posting anything
        // that belonged to files cleared from the grid.
        listaLancto.clear();
        mapIdRegIdxArq.clear();
        mapIdRegDtBr.clear();
        idTransferBaixar.clear();
        mapIdTransfDtBr.clear();
        mapIdTransfValor.clear();
    }
    
    /**
     * Parses the eight-digit payment date field of segment A, day then month then year; a
     * malformed field throws ParseException, which stops loading the rest of that file.
     */
    private SimpleDateFormat dt = new SimpleDateFormat("ddMMyyyy");
    private SimpleDateFormat hor = new SimpleDateFormat("hhmmss");
    
    /**
     * File rows whose file header carries a file code other than "2"; the file renderer paints
     * them red.
     */
    private HashSet<Integer> arqInvalido = new HashSet<Integer>();
    /**
     * File rows in which at least one empenho's payment order points to a bank account different
     * from the one found in the batch header; painted olive, which takes precedence over red.
     */
    private HashSet<Integer> arqContaInvalida = new HashSet<Integer>();
    /**
     * Payment rows painted olive; the payment renderer checks this set before every other flag.
     */
    private HashSet<Integer> problemaConta = new HashSet<Integer>();
    /**
     * Payment rows whose empenho already has CONTABIL_PAGAMENTO rows with a nonzero sum of
     * VL_LIQUIDO at load time; painted blue.
     */
    private HashSet<Integer> jaPago = new HashSet<Integer>();
    /**
     * Payment rows whose returned value exceeds the available balance of the payment order's
     * account; painted red.
     */
    private HashSet<Integer> semSaldo = new HashSet<Integer>();
    /**
     * Payment rows whose payment order item value differs from the value in the file once both are
     * truncated to two decimals; painted orange.
     */
    private HashSet<Integer> inconsistenciaValor = new HashSet<Integer>();
    /**
     * Payment rows whose ten-character occurrence field contains neither "BD" nor "00"; painted
     * black.
     */
    private HashSet<Integer> probleOcorrencia = new HashSet<Integer>();
    
    /**
     * Posting queue read by efetuarBaixa in load order. Each entry is an empenho id plus a flag
     * saying whether it is a revenue restitution; the same id may appear more than once if several
     * files or lines name it.
     */
    private ArrayList<Lancto> listaLancto = new ArrayList<Lancto>();
    
    /**
     * Empenho id to the file row it came from; if the same id is loaded again, the later file row
     * overwrites the earlier one.
     */
    private HashMap<Integer, Integer> mapIdRegIdxArq  = new HashMap<Integer, Integer>();
    /**
     * Empenho id to its payment date as Brazilian date text. efetuarBaixa uses it both for the
     * open-cash check and as the payment DATA, and a later line for the same id overwrites the
     * date.
     */
    private HashMap<Integer, String> mapIdRegDtBr     = new HashMap<Integer, String>();
    /**
     * Queued transfer ids in load order, duplicates included. Their dates and values come from the
     * two maps below, which keep only the last line read for each id.
     */
    private ArrayList<Integer> idTransferBaixar = new ArrayList<Integer>();
    private HashMap<Integer, String> mapIdTransfDtBr = new HashMap<Integer, String>();
    private HashMap<Integer, Double> mapIdTransfValor = new HashMap<Integer, Double>();

    /**
     * Closes the dialog without posting anything.
     */
    protected void eventoF5()
    {
        fechar();
    }

    @Override
    protected void eventoF7()
    {
        // The && makes efetuarBaixaRecurso run only when efetuarBaixa returned true, so a missing
        // cash day for an empenho also leaves every queued transfer untouched. On either failure
        // the dialog stays open with its queues intact.
        if(efetuarBaixa() && efetuarBaixaRecurso())
        {
            Util.mensagemInformacao("Baixa efetuada por sucesso!");
            fechar();
        }
    }

    /**
     * Loads one return file. The file row is added before reading, so even a file that fails to
     * parse stays listed. Each line is classified by record type: the file header validates the
     * file code, a batch header sets the current bank account, and segment-A details are
     * dispatched as transfers, restitutions or empenhos. Any exception abandons the rest of the
     * file but keeps whatever rows, flags and queued postings were already produced.
     */
    private void carregarArquivo(File f)
    {
        DefaultTableModel mdlArq = (DefaultTableModel) tblArquivo.getModel();
        DefaultTableModel mdlPag = (DefaultTableModel) tblPagto.getModel();
        
        mdlArq.addRow(new Object[] {f.getName()});
        // Index of the file row just appended, used as the key for file-level flags.
        int idxArq = mdlArq.getRowCount()-1;

        try
        {
            // The reader is closed in the inner finally; an error opening it goes straight to the
            // outer catch, before any connection is taken.
            BufferedReader fr = new BufferedReader(new FileReader(f));

            // Separate transaction used for the bank-account lookups of this file and closed in
            // the same finally as the reader.
            EddyConnection c = acesso.novaTransacao();

            try
            {
                String linha = null;

                int rowNum = 0;

                // Account of the current batch; it stays null until a batch header of operation
                // "C" is read and carries over to every detail record until the next such header
                // replaces it.
                Integer id_conta = null;

                while ((linha = fr.readLine()) != null)
                {
                    // The record type is the single character at index 7, for example '0' for the
                    // file header, '1' for a batch header and '3' for a detail. A line shorter
                    // than eight characters or a non-digit there throws, which abandons the rest
                    // of the file; types not listed in the switch (trailers, for instance) pass
                    // through untouched.
                    int tipoRegistro = Integer.parseInt(linha.substring(7, 8));
                    
                    switch(tipoRegistro)
                    {
                        case 0:
                            
                            // The file code sits at index 142; any value other than "2" marks the
                            // file row invalid, but reading continues so its details are still
                            // shown.
                            String tipoArquivo = linha.substring(142, 143);
                            
                            if(!tipoArquivo.equals("2"))
                                arqInvalido.add(idxArq);
                            
                            break;
                            
                        case 1:
                            
                            // Only batches whose operation character at index 8 is "C" trigger the
                            // account lookup; other batch headers leave id_conta as it was.
                            String tipoOperacao = linha.substring(8, 9);
                            
                            if(tipoOperacao.equals("C"))
                            {
                                // Fixed positions of the paying account in the batch header: a
                                // 5-character agency, a 1-character agency digit, a 12-character
                                // account number and a 1-character account digit.
                                String agenciaEmp = linha.substring(52, 57);
                                String dvAgenciaEmp = linha.substring(57, 58);
                                String ccEmp = linha.substring(58, 70);
                                String dvCcEmp = linha.substring(70, 71);

                                String sql = "";

                                // A numeric account digit is compared as an integer after
                                // trimming, so leading zeros on either side don't matter; a
                                // non-numeric digit such as a letter is compared as quoted text. A
                                // missing agency digit in the table is treated as 0 by coalesce.
                                if (Util.isInteger(dvCcEmp.trim()))
                                {
                                    // The SQL Server form trims with LTrim(RTrim(...)) where the
                                    // other dialect uses trim; otherwise the conditions are the
                                    // same.
                                    if (acesso.isSqlServer())
                                    {
                                        sql = "select ID_CONTA from CONTABIL_CONTA where cast(LTrim(RTrim(AGENCIA)) as INTEGER) = " + Util.parseSqlInt(agenciaEmp) + " and coalesce(cast(LTrim(RTrim(DIGITO_AGENCIA)) as INTEGER), 0) = " + Util.parseSqlInt(dvAgenciaEmp.trim()) + " and cast(LTrim(RTrim(NUMERO)) as INTEGER) = " + Util.parseSqlInt(ccEmp) + " and coalesce(cast(LTrim(RTrim(DIGITO_CONTA)) as INTEGER), 0) = " + Util.parseSqlInt(dvCcEmp.trim());
                                    }
                                    else
                                    {
                                        sql = "select ID_CONTA from CONTABIL_CONTA where cast(trim(AGENCIA) as INTEGER) = " + Util.parseSqlInt(agenciaEmp) + " and coalesce(cast(trim(DIGITO_AGENCIA) as INTEGER), 0) = " + Util.parseSqlInt(dvAgenciaEmp.trim()) + " and cast(trim(NUMERO) as INTEGER) = " + Util.parseSqlInt(ccEmp) + " and coalesce(cast(trim(DIGITO_CONTA) as INTEGER), 0) = " + Util.parseSqlInt(dvCcEmp.trim());
                                    }
                                }
                                else
                                {
                                    if (acesso.isSqlServer())
                                    {
                                        sql = "select ID_CONTA from CONTABIL_CONTA where cast(LTrim(RTrim(AGENCIA)) as INTEGER) = " + Util.parseSqlInt(agenciaEmp) + " and coalesce(cast(LTrim(RTrim(DIGITO_AGENCIA)) as INTEGER), 0) = " + Util.parseSqlInt(dvAgenciaEmp.trim()) + " and cast(LTrim(RTrim(NUMERO)) as INTEGER) = " + Util.parseSqlInt(ccEmp) + " and coalesce(cast(LTrim(RTrim(DIGITO_CONTA)) as VARCHAR) , 'O') = " + Util.quotarStr(dvCcEmp.trim());
                                    }
                                    else
                                    {
                                        sql = "select ID_CONTA from CONTABIL_CONTA where cast(trim(AGENCIA) as INTEGER) = " + Util.parseSqlInt(agenciaEmp) + " and coalesce(cast(trim(DIGITO_AGENCIA) as INTEGER), 0) = " + Util.parseSqlInt(dvAgenciaEmp.trim()) + " and cast(trim(NUMERO) as INTEGER) = " + Util.parseSqlInt(ccEmp) + " and coalesce(trim(DIGITO_CONTA), 0) = " + Util.quotarStr(dvCcEmp.trim());
                                    }
                                }

                                // Replaces the batch account with the first matching ID_CONTA,
                                // which later detail records compare against each payment order's
                                // own account.
                                id_conta = acesso.getPrimeiroValorInt(c, sql);
                            }
                            
                            break;
                            
                        case 3:
                            
                            // The segment code sits at index 13; only segment "A" is processed,
                            // and every other segment of a detail is skipped.
                            String codSegmento = linha.substring(13, 14);
                            
                            // Row count before any insertion, so it is the index the next row
                            // appended by inserirEmpenho will get and the key its flags must use.
                            int idxPagto = mdlPag.getRowCount();
                            
                            if(codSegmento.equals("A"))
                            {
                                // The 20-character reference field has this layout: six digits of
                                // ordem, one type digit, then the id. For example
                                // "00012300000000004567" gives ordem 123, type 0 and id 4567.
                                String seuNumero = linha.substring(73, 93);
                               
                                // The payment date sits at indexes 154 to 161.
                                Date dtPagto = dt.parse(linha.substring(154, 162));
                                
                                // The value is 15 digits in cents: "000000000012345" parses to
                                // 12345 and divides to 123.45.
                                double vlRetorno = (Double.parseDouble(linha.substring(162, 177)))/100D;
                                
                                // The seventh character of the reference decides how the line is
                                // treated; any digit other than 0 or 1 is skipped without notice.
                                int tipoTransf = Integer.parseInt(seuNumero.substring(6,7));
                                
                                // 1 = transferência de recurso, 0 = pagamento de empenho
                                if(tipoTransf == 1)
                                {
                                    // A transfer adds no grid row; only its id, payment date and
                                    // returned value are queued for efetuarBaixaRecurso.
                                    int id_transfere = Integer.parseInt(seuNumero.substring(7));
                                   
                                    idTransferBaixar.add(id_transfere);
                                    
                                    mapIdTransfDtBr.put(id_transfere, Util.parseSqlToBrDate(dtPagto));
                                    
                                    mapIdTransfValor.put(id_transfere, vlRetorno);
                                    
                                    continue;
                                }
                                else if(tipoTransf != 0)
                                {
                                    continue;
                                }
                                
                                int id_regempenho = Integer.parseInt(seuNumero.substring(7));
                                
                                // The ten-character occurrence code at indexes 230 to 239 is shown
                                // in the grid and drives the black flag.
                                String ocorrencia = linha.substring(230, 240);
                                
                                // An id of 0 means the line pays a whole payment order: each item
                                // of the ordem named by the first six digits is added through
                                // inserirEmpenho with the item's own value instead of the file's
                                // value. The row index is recomputed per item so each item gets
                                // its own flags.
                                if(id_regempenho == 0)
                                {
                                    String sql = "SELECT IO.ID_REGEMPENHO, IO.VALOR \n" +
                                                    " FROM CONTABIL_ORDEM_ITEM IO \n" +
                                                    " INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = IO.ID_REGEMPENHO\n" +
                                                    " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR\n" +
                                                    " AND F.ID_ORGAO = E.ID_ORGAO \n" +
                                                    " WHERE IO.ID_EXERCICIO = " + Global.exercicio + "\n" +
                                                    " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                                                    "AND IO.ID_ORDEM = " + Integer.parseInt(seuNumero.substring(0, 6)) + "\n" +
                                                    " AND IO.ID_EXERCICIO = " + Global.exercicio + "\n" +
                                                    " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                                                    "ORDER BY IO.ID_REGEMPENHO";

                                    EddyDataSource.Query qry = acesso.newQuery(sql);

                                    while(qry.next())
                                    {
                                        inserirEmpenho(ocorrencia, qry.getInt(1), id_conta, mdlPag.getRowCount(), idxArq, qry.getDouble(2), dtPagto, mdlArq, mdlPag);
                                    }
                                }
                                else
                                {
                                    // A reference starting with the first two characters of the
                                    // current orgao id followed by "9999" (for an orgao id
                                    // beginning "01", the prefix "019999") marks a revenue
                                    // restitution. It gets no grid row and no flags; only the
                                    // queue entry and its date are stored.
                                    if(seuNumero.substring(0, 6).equals(Global.Orgao.id.substring(0, 2) + "9999"))
                                    {
                                        //Verificando se este lançamento é de restituição de receita

                                        listaLancto.add(new Lancto(id_regempenho, true));
                                        
                                        mapIdRegDtBr.put(id_regempenho, Util.parseSqlToBrDate(dtPagto));
                                    }
                                    else
                                    {
                                        // Ordinary empenho payment: the file's value and the row
                                        // index taken before insertion are passed on.
                                        inserirEmpenho(ocorrencia, id_regempenho, id_conta, idxPagto, idxArq, vlRetorno, dtPagto, mdlArq, mdlPag);
                                    }
                                }
                            }

                            break;
                    }

                    rowNum++;
                }
            }
            finally
            {
                // Closes the reader and then the lookup transaction, whether reading ended
                // normally or by an exception.
                fr.close();

                c.close();
            }
            
        }
        catch (Exception ex)
        {
            // Reports which file failed; rows, flags and queued postings produced before the
            // failing line stay in place and will be posted by F7.
            Util.erro("Falha ao carregar arquivo: " + f.getName(), ex);
        }
    }

    /**
     * Resolves one empenho in its own transaction: it reads the empenho, its supplier and the
     * first joined payment order item, appends a grid row, sets every applicable flag for that row
     * index, and queues the empenho for posting. When the empenho id finds no row, nothing is
     * added, flagged or queued.
     */
    private void inserirEmpenho(String ocorrencia, Integer id_regempenho, Integer id_conta, int idxPagto, int idxArq, double vlRetorno, Date dtPagto, DefaultTableModel mdlArq, DefaultTableModel mdlPag) {
        try
        {
            EddyConnection c = acesso.novaTransacao();

            try
            {
            String sql = "";

            // Both queries return the same columns; they differ only in string concatenation,
            // using CONCAT on SQL Server and || elsewhere, to build the label
            // "empenho-numero/exercicio", with the "-numero" part left out when NUMERO is 0.
            if(acesso.isSqlServer())
            {
                sql = "select CONCAT (E.ID_EMPENHO , (case when E.NUMERO = 0 then '' else concat ('-' , E.NUMERO) end) , '/' , E.ID_EXERCICIO) as EMP\n" +
                        ", E.ID_FICHA, F.NOME as FORNECEDOR,\n" +
                        "I.VALOR,\n" +
                        "F.FEBRABAN as FAV_COD_BANCO, F.BANCO_AGENCIA as FAV_AGENCIA_COM_DV,\n" +
                        "    F.BANCO_CONTA as FAV_CC_COM_DV, OP.ID_CONTA\n" +
                        "from CONTABIL_EMPENHO E\n" +
                        "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and F.ID_ORGAO = E.ID_ORGAO\n" +
                        "left join CONTABIL_ORDEM_ITEM I on I.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
                        "left join CONTABIL_ORDEM_PAGTO OP on OP.ID_ORDEM = I.ID_ORDEM\n" +
                        "     and OP.ID_EXERCICIO = I.ID_EXERCICIO and OP.ID_ORGAO = I.ID_ORGAO\n" +
                        "where E.ID_REGEMPENHO = " + id_regempenho;
            }
            else
            {
                sql = "select E.ID_EMPENHO || (case when E.NUMERO = 0 then '' else '-' || E.NUMERO end) || '/' || E.ID_EXERCICIO as EMP, E.ID_FICHA, F.NOME as FORNECEDOR,\n" +
                            "I.VALOR,\n" +
                            "F.FEBRABAN as FAV_COD_BANCO, F.BANCO_AGENCIA as FAV_AGENCIA_COM_DV,\n" +
                            "    F.BANCO_CONTA as FAV_CC_COM_DV, OP.ID_CONTA\n" +
                            "from CONTABIL_EMPENHO E\n" +
                            "inner join FORNECEDOR F on F.ID_FORNECEDOR = E.ID_FORNECEDOR and F.ID_ORGAO = E.ID_ORGAO\n" +
                            "left join CONTABIL_ORDEM_ITEM I on I.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
                            "left join CONTABIL_ORDEM_PAGTO OP on OP.ID_ORDEM = I.ID_ORDEM\n" +
                            "     and OP.ID_EXERCICIO = I.ID_EXERCICIO and OP.ID_ORGAO = I.ID_ORGAO\n" +
                            "where E.ID_REGEMPENHO = " + id_regempenho;
            }

            // Because the order item and order are left-joined, an empenho without an item still
            // returns a row, with ID_CONTA and VALOR read as 0 by getInt and getDouble. When
            // several items exist, only the first row is used.
            ResultSet rs = c.createEddyStatement().executeQuery(sql);

            if(rs.next())
            {
                int id_conta_op = rs.getInt("ID_CONTA");
                
                // A mismatch between the batch-header account and the account on the empenho's
                // payment order flags the whole file row, and the event repaints just that row.
                if(id_conta != id_conta_op)
                {
                    arqContaInvalida.add(idxArq);
                    mdlArq.fireTableRowsUpdated(idxArq, idxArq);
                }

                // Values appear in column order: the label, ficha, supplier name, payment date as
                // text, the item value from the database, the value returned in the file and the
                // trimmed occurrence code.
                mdlPag.addRow(new Object[] {rs.getString("EMP"), rs.getInt("ID_FICHA"), rs.getString("FORNECEDOR"), Util.parseSqlToBrDate(dtPagto), rs.getDouble("VALOR"), vlRetorno, ocorrencia.trim()});

                //Verificando os itens desta linha, para criar as flags

                double vlOP = rs.getDouble("VALOR");

                // The balance is checked on the payment order's own account, not the batch
                // account, against the returned value truncated to two decimals.
                if(getVlContaDisponivel(id_conta_op) < Util.truncarValor(vlRetorno, 2))
                    semSaldo.add(idxPagto);
                
                // Both sides go through the same two-decimal truncation, so only differences that
                // survive it raise the orange flag.
                if(Util.truncarValor(vlOP, 2) != Util.truncarValor(vlRetorno, 2))
                    inconsistenciaValor.add(idxPagto);

                // Any nonzero sum of VL_LIQUIDO marks the row as already paid, whatever its sign.
                sql = "select sum(VL_LIQUIDO) from CONTABIL_PAGAMENTO where ID_REGEMPENHO = " + id_regempenho;

                double vlPago = acesso.getPrimeiroValorDbl(c, sql);

                if(vlPago != 0)
                    jaPago.add(idxPagto);

                // The code counts as fine if "BD" or "00" occurs anywhere in its ten characters;
                // for example "00" followed by spaces passes, while "AB" followed by spaces is
                // flagged.
                if(ocorrencia.indexOf("BD") == -1 && ocorrencia.indexOf("00") == -1)
                    probleOcorrencia.add(idxPagto);

                // The empenho is queued even when flags were raised; efetuarBaixa re-checks
                // payment and balance itself at posting time.
                listaLancto.add(new Lancto(id_regempenho, false));
                                
                mapIdRegIdxArq.put(id_regempenho, idxArq);
                
                mapIdRegDtBr.put(id_regempenho, Util.parseSqlToBrDate(dtPagto));
            }
            }
            finally
            {
                c.close();
            }
        } catch (SQLException ex) {
            // Only SQLException is caught and logged here; other exceptions reach
            // carregarArquivo's handler and stop the rest of that file.
            Logger.getLogger(DlgBaixaFebraban.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the liquidations of an empenho and passes the total through Util's Brazilian number
     * text and back, so the result carries the precision of that format.
     */
    private double getVlLiquidado(int id_regempenho)
    {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id_regempenho;

        double vl_liq = Util.extrairDouble(acesso.getVector(sql).get(0)[0]);
        
        String trunc = Util.parseSqlToBrFloat(vl_liq);
        
        vl_liq = Util.parseBrStrToDouble(trunc);
        
        return vl_liq;
    }

    /**
     * Decides whether an empenho counts as paid. When installment payment is enabled and the orgao
     * is in SP, it is paid only once payments reach the liquidated total: for example, 1000
     * liquidated and 400 paid leaves 600, so it is not paid. Otherwise any positive payment sum
     * counts as paid.
     */
    private boolean isPago(int id_regempenho)
    {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = " + id_regempenho;

        Vector v = acesso.getVector(sql);
        
        double vl_pago = Util.extrairDouble(((Object[]) v.get(0))[0]);

        boolean out;

        if(Global.parcelarPagto && Global.Orgao.uf.equals("SP"))
        {
            double vl_processado = getVlLiquidado(id_regempenho);

            out = vl_processado - vl_pago <= 0;
        }
        else
            out = Util.extrairDouble(((Object[]) v.get(0))[0]) > 0D;

        return out;
    }

    /**
     * Entry of the posting queue: an empenho id and whether it is a revenue restitution, which
     * efetuarBaixa hands to RestituicaoReceitaMnu instead of creating a payment.
     */
    private class Lancto
    {
        private Integer id;
        
        private Boolean restituicao;

        public Lancto(Integer id, Boolean restituicao) {
            this.id = id;
            
            this.restituicao = restituicao;
        }
        
        public Lancto(Integer id)
        {
            this.id = id;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Boolean isRestituicao() {
            return restituicao;
        }

        public void setRestituicao(Boolean restituicao) {
            this.restituicao = restituicao;
        }
    }

    /**
     * Posts every queued entry in order. A restitution is delegated to RestituicaoReceitaMnu; an
     * empenho has its payment order items in the current exercise and orgao read. For each item it
     * skips already-paid empenhos and accounts without balance, inserts the payment, writes the
     * accounting entry, updates any advance, and marks the order BAIXADO. A missing cash day or
     * any exception stops the whole run and returns false, leaving entries already processed as
     * they are.
     */
    private boolean efetuarBaixa()
    {
        try
        {
          
            for (Lancto lancto : listaLancto)
            {
                int id_regempenho = lancto.getId();

                if (lancto.isRestituicao())
                {
                    RestituicaoReceitaMnu.baixarSelecao(id_regempenho, false, acesso, null);
                    continue;
                }
                
                // Base query restricted to the current exercise and orgao; the payment order join
                // supplies the account the payment is drawn from.
                String grid_sql = "SELECT E.TIPO_DESPESA, E.ID_EXERCICIO, E.ID_EMPENHO, E.NUMERO, F.NOME,\n" +
                                    "IO.VL_RETENCAO, IO.VALOR, IO.ID_REGEMPENHO, IO.ID_EXERCICIO, IO.ID_ORGAO, IO.ID_ORDEM, IO.ID_RECURSO, O.ID_CONTA\n" +
                                    "FROM CONTABIL_ORDEM_ITEM IO\n" +
                                    "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = IO.ID_REGEMPENHO\n" +
                                    "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
                                    "INNER JOIN CONTABIL_ORDEM_PAGTO O on O.ID_ORDEM = IO.ID_ORDEM and O.ID_EXERCICIO = IO.ID_EXERCICIO\n" +
                                    "     and O.ID_ORGAO = IO.ID_ORGAO\n" +
                                    "WHERE IO.ID_EXERCICIO = " + Global.exercicio + " AND IO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                String sql = grid_sql + " AND IO.ID_REGEMPENHO = " + id_regempenho + "\n" +
                                        "ORDER BY IO.ID_REGEMPENHO";
                
                // The payment date read from the file doubles as the cash day that must be open.
                String data_cx = mapIdRegDtBr.get(id_regempenho);
                
                if(!existeCaixa(data_cx))
                {
                    Util.mensagemAlerta("Não existe caixa aberto nesta data (" + data_cx + ")!");
                    
                    // Returning here skips every remaining entry, and through eventoF7 all
                    // transfers too, while entries before this one stay posted.
                    return false;
                }

                EddyDataSource.Query qry = acesso.newQuery(sql);

                while (qry.next())
                {
                    String id_recurso = qry.getString("ID_RECURSO");
                    int id_ordem      = qry.getInt("ID_ORDEM");
                    int id_conta      = qry.getInt("ID_CONTA");
                    
                    String data = mapIdRegDtBr.get(id_regempenho);

                    EddyDataSource.Query qry_emp;

                    // Budget and carried-over expense types (EMO, SEO, EMR, SER) take their data
                    // from the budget ficha; other types take theirs from the extra ficha, which
                    // also supplies TRANSFERE and ID_REGPLANO for the accounting entry. The budget
                    // query returns null as TRANSFERE so both result sets expose that column.
                    if (qry.getString("TIPO_DESPESA").equals("EMO") || qry.getString("TIPO_DESPESA").equals("SEO") || qry.getString("TIPO_DESPESA").equals("EMR") || qry.getString("TIPO_DESPESA").equals("SER"))
                    {
                        sql = "SELECT E.ID_EMPENHO, F.NOME, E.ID_FICHA, E.ID_EXTRA, FH.ID_APLICACAO, E.ADIANTAMENTO,  null as TRANSFERE \n" +
                                "FROM CONTABIL_EMPENHO E \n" +
                                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO \n" +
                                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n" +
                                "WHERE ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO");                      
                        qry_emp = acesso.newQuery(sql);

                        qry_emp.next();
                    }
                    else
                    {
                        sql = "SELECT E.ID_EMPENHO, F.NOME, E.ID_FICHA, E.ID_EXTRA, FE.TRANSFERE, FE.ID_REGPLANO \n" +
                                "FROM CONTABIL_EMPENHO E \n" +
                                "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO \n" +
                                "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND \n" +
                                "\n     FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.TIPO_FICHA = E.TIPO_FICHA \n" +
                                "WHERE ID_REGEMPENHO = " + qry.getString("ID_REGEMPENHO");
                        qry_emp = acesso.newQuery(sql);

                        qry_emp.next();
                    }
                    
                    // Re-checked at posting time, so a payment inserted earlier in this same loop
                    // for a repeated empenho id is seen and that repeat is skipped with an alert.
                    sql = "select sum(P.VALOR) from CONTABIL_PAGAMENTO P where P.ID_REGEMPENHO = " + id_regempenho;
                    
                    if (acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), sql) != 0)
                    {
                        Util.mensagemAlerta("O empenho " + qry.getString("ID_EMPENHO") + " já foi pago!");
                        continue;
                    }

                    // The balance is compared with the net VALOR of the item on the payment
                    // order's account; on shortfall the item is skipped with a message, and its
                    // order is not marked BAIXADO.
                    if (getVlContaDisponivel(id_conta) < qry.getDouble("VALOR"))
                    {
                        Util.mensagemAlerta("Não há saldo na conta para efetuar o pagamento do empenho " + qry.getString("ID_EMPENHO"));
                        continue;
                    }

                    int id_pagto = 0;

                    // Outside SQL Server the payment key comes from the GEN_PAGAMENTO generator.
                    // On SQL Server the column is left out of the insert for the database to fill,
                    // and id_pagto stays 0, which is also the id_lancto the accounting entry
                    // receives.
                    if (!acesso.getSgbd().equals("sqlserver"))
                    {
                        id_pagto = Acesso.generator(acesso.getEddyConexao(), "GEN_PAGAMENTO");
                    }

                    // a retenção é a diferença entre VL_RETENCAO (total) e VALOR (líquido)
                    double vl_retencao = qry.getDouble("VL_RETENCAO") - qry.getDouble("VALOR");

                    // When isPago already reports the empenho as paid (under the SP installment
                    // rule, for example, when nothing has been liquidated), no payment or
                    // accounting entry is created, but the order is still marked BAIXADO below.
                    if(!isPago(qry.getInt("ID_REGEMPENHO")))
                    {
                        // Column mapping: VALOR receives the item's VL_RETENCAO (the gross
                        // amount), VL_LIQUIDO receives the item's VALOR, and VL_RETENCAO receives
                        // the difference; DATA is the file's date converted from Brazilian text
                        // and DOCUMENTO is "OP " followed by the ordem number formatted with the
                        // "000" pattern.
                        sql = "INSERT INTO CONTABIL_PAGAMENTO (" + (acesso.getSgbd().equals("sqlserver") ? "" : "ID_PAGTO, ") + "ANULACAO, ID_REGEMPENHO, ID_EXERCICIO,\n"
                                        + " ID_ORGAO, DATA, ID_CONTA, DOCUMENTO, HISTORICO, VALOR, VL_LIQUIDO, VL_RETENCAO,\n"
                                        + " ID_RECURSO, COMP_CADASTRO)\n"
                                        + " VALUES (" + (acesso.getSgbd().equals("sqlserver") ? "" : id_pagto + ", ")
                                        + "'N', " + qry.getString("ID_REGEMPENHO") + ", " + Global.exercicio + ", " + Util.quotarStr(qry.getString("ID_ORGAO")) + ", "
                                        + Util.quotarStr(Util.brToJavaDate(data)) + ", " + id_conta + ", " + Util.quotarStr("OP " + Util.formatar("000", id_ordem)) + ", " + Util.quotarStr("PAGTO EMP." + qry_emp.getString("ID_EMPENHO") + " " + qry_emp.getString("NOME")) + ", "
                                        + qry.getDouble("VL_RETENCAO") + ", " + qry.getDouble("VALOR") + ", " + vl_retencao + ", "
                                        + Util.quotarStr(id_recurso) + ", "
                                        + Global.Competencia.getValue() + ")";

                        // A failed insert is reported and the item is skipped, with no
                        // accounting entry and no BAIXADO update.
                        if (!acesso.executarSQLDireto(sql))
                        {
                            Util.erro("Falha ao efetuar baixa do empenho No. " + qry_emp.getString("ID_EMPENHO"), acesso.getUltimaMensagem());
                            continue;
                        }

                        // escriturar lanctos...
                        try
                        {
                            // Accounting entry for the payment just inserted, built from the same
                            // date, account, document and history so both records match.
                            Contabilizacao.LanctoEscriturar lancto1 = new Contabilizacao.LanctoEscriturar();
                            lancto1.data = data;
                            lancto1.id_exercicio = Global.exercicio;
                            lancto1.id_lancto = id_pagto;
                            lancto1.id_orgao = Global.Orgao.id;

                            // dependendo do tipo de pagto
                            if (qry.getString("TIPO_DESPESA").equals("EMO") || qry.getString("TIPO_DESPESA").equals("SEO"))
                            {
                                // empenho orcamentario
                                lancto1.tipo_evento = "PGO";
                                lancto1.evento = "PGO";
                                lancto1.id_ficha = qry_emp.getInt("ID_FICHA");
                                // pegar a conta contabil...
                                lancto1.id_regplano = getId_regplano(qry.getInt("ID_REGEMPENHO"));
                            }
                            else if (qry.getString("TIPO_DESPESA").equals("EMR") || qry.getString("TIPO_DESPESA").equals("SER"))
                            {
                                // empenho de restos
                                lancto1.tipo_evento = "PGR";
                                lancto1.evento = "PGR";
                                lancto1.id_ficha = qry_emp.getInt("ID_FICHA");
                                // pegar a conta contabil...
                                lancto1.id_regplano = getId_regplano(qry.getInt("ID_REGEMPENHO"));
                            }
                            else if (qry.getString("TIPO_DESPESA").equals("EME") || qry.getString("TIPO_DESPESA").equals("SEE"))
                            {
                                // empenho extra
                                lancto1.tipo_evento = "PGE";
                                lancto1.evento = "PGE";
                                // a ficha é a fonte extra
                                lancto1.id_ficha = qry_emp.getInt("ID_EXTRA");
                                // pegar a conta contabil...
                                lancto1.id_regplano = qry_emp.getInt("ID_REGPLANO");
                            }

                            // The entry carries the gross amount, with the retention passed
                            // separately in vl_retencao.
                            lancto1.valor = qry.getDouble("VL_RETENCAO");
                            lancto1.documento = "OP " + Util.formatar("000", id_ordem);
                            lancto1.historico = "PAGTO EMP." + qry_emp.getString("ID_EMPENHO") + " " + qry_emp.getString("NOME");
                            lancto1.historico_banco = "PAGTO EMP." + qry_emp.getString("ID_EMPENHO") + " " + qry_emp.getString("NOME");
                            lancto1.id_conta = id_conta;
                            lancto1.vl_retencao = vl_retencao;

                            // The TRANSFERE tag is null for budget and carried-over types, because
                            // their empenho query selects null for that column.
                            lancto1.tag = qry_emp.getString("TRANSFERE");

                            // Once the entry is written, any advance tied to the empenho is
                            // updated; if the entry throws, the advance update is skipped as well.
                            Contabilizacao.escriturarPagto_inserir(acesso, lancto1, Global.gAcesso.getSgbd());

                            // verificar se o adiantamento, se houver...
                            atualizarAdiantamento(qry.getInt("ID_REGEMPENHO"), data, id_conta);
                        }
                        catch (Exception e)
                        {
                            // The payment row already inserted remains, which is why the message
                            // asks the user to remove the entry and retry.
                            e.printStackTrace();
                            Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e.getMessage());
                        }
                    }
                    
                    // Runs for every item that was not skipped by the already-paid, balance or
                    // failed-insert checks; a failure here is only reported.
                    sql = "UPDATE CONTABIL_ORDEM_PAGTO SET BAIXADO = 'S' WHERE ID_ORDEM = " + id_ordem + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                    if (!acesso.executarSQLDireto(sql))
                    {
                        Util.erro("Falha ao atualizar ordem de pagamento como baixada ", acesso.getUltimaMensagem());
                    }
                }
            }
        }   
        
        catch (Exception ex)
        {
            // Any exception ends the loop; items already processed keep their inserts and updates.
            Util.erro("Falha ao efetuar baixa.", ex);
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Available balance of a bank account for the current orgao and exercise: the first value
     * returned by Funcao.getVlConta minus the second, for example 5000 minus 1200 gives 3800. It
     * is then round-tripped through Util's Brazilian number text to the precision of that format.
     */
    private double getVlContaDisponivel(int id_conta)
    {
        double[] vl = Funcao.getVlConta(acesso, id_conta, Global.Orgao.id, Global.exercicio);

        double vl_conta = vl[0] - vl[1];
        
        String trunc = Util.parseSqlToBrFloat(vl_conta);
        
        vl_conta = Util.parseBrStrToDouble(trunc);

        return vl_conta;
    }

    /**
     * Updates the first advance registered for the empenho in the current orgao and exercise. It
     * sets the release date to the payment date, the due date to 30 days later and the final date
     * to 60 days later, and copies the bank account (for example NUMERO 1234 with digit 5 becomes
     * "1234-5"), the agency and the bank's FEBRABAN code; empenhos without an advance are left
     * alone.
     */
    private void atualizarAdiantamento(int id_regempenho, String data, int id_conta)
    {
        String sql = "select A.ID_ADIANTAMENTO, A.ID_ORGAO, A.ID_REGEMPENHO FROM CONTABIL_ADIANTAMENTO A\n"
                + " WHERE A.ID_REGEMPENHO = " + id_regempenho + " AND A.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + "\n"
                + " AND A.ID_EXERCICIO=" + Global.exercicio;

        Vector v = acesso.getMatrizPura(sql);

        if (v.size() > 0)
        {
            // Dates are parsed from Brazilian text, and each 30-day step rolls over month and year
            // ends through the calendar.
            Date dtVcto = somarData(Util.parseBrStrToDate(data), 30);
            Date dtFinal = somarData(dtVcto, 30);

            Object[] l = (Object[]) v.get(0);

            sql = "UPDATE CONTABIL_ADIANTAMENTO SET DT_LIBERACAO=" + Util.parseSqlDate(data, Global.gAcesso.getSgbd()) + ", CONTA_NUMERO=(SELECT " + (acesso.isSqlServer() ? "CONCAT(NUMERO, '-', DIGITO_CONTA)" : "NUMERO || '-' || DIGITO_CONTA") + " FROM CONTABIL_CONTA WHERE ID_CONTA=" + id_conta + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")" + ", AGENCIA=(SELECT " + (acesso.isSqlServer() ? "CONCAT(AGENCIA, '-', DIGITO_AGENCIA)" : "AGENCIA || '-' || DIGITO_AGENCIA") + " FROM CONTABIL_CONTA WHERE ID_CONTA=" + id_conta + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + ", DT_VENCIMENTO=" + Util.parseSqlDate(dtVcto, Global.gAcesso.getSgbd())
                    + ", DT_FINAL=" + Util.parseSqlDate(dtFinal, Global.gAcesso.getSgbd())
                    + ", FEBRABAN=(SELECT CB.FEBRABAN FROM CONTABIL_BANCO CB INNER JOIN CONTABIL_CONTA CC ON CC.ID_BANCO=CB.ID_BANCO WHERE CC.ID_CONTA=" + id_conta + " AND CC.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + ")"
                    + " WHERE ID_ADIANTAMENTO = " + l[0] + " AND ID_ORGAO = " + Util.quotarStr(l[1]) + " AND ID_EXERCICIO = " + Global.exercicio;

            // Unlike the payment and order statements, this update goes through executarSQL; a
            // failure is reported without stopping the posting.
            if (!acesso.executarSQL(sql))
            {
                Util.erro("Falha ao salvar dados no adiantamento", "Falha");
            }
        }
    }
    
    /**
     * Posts every queued resource transfer that is still not BAIXADO. It inserts a bank transfer
     * with the file's value, marks the transfer BAIXADO and writes its accounting entry. A
     * transfer whose date has no open cash day or falls outside the current exercise is skipped
     * with a message; any exception stops the loop and returns false.
     */
    private boolean efetuarBaixaRecurso()
    {
        try
        {
            //Fazendo o logo para efetuar todas as transferências de recurso
            
            for(int id_transfere : idTransferBaixar)
            {
                String data = mapIdTransfDtBr.get(id_transfere);

                // The BAIXADO <> 'S' filter makes a transfer id that appears twice post only once,
                // because the first pass marks it.
                String sql = "select T.ID_ORIGEM, T.ID_CONTA_ORIGEM, T.ID_DESTINO, T.ID_CONTA_DESTINO, T.ID_ORDEM, T.ID_TRANSFERE\n" +
                                "from CONTABIL_TRANSF_RECURSO T\n" +
                                "where T.BAIXADO <> 'S' and T.ID_TRANSFERE = " + id_transfere + "\n" +
                                "and T.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY T.ID_TRANSFERE";

                EddyDataSource.Query qry = acesso.newQuery(sql);

                if(qry.next())
                {
                    // The key is generated before the checks and passed to aposInserir as the
                    // entry id even on SQL Server, where the insert leaves ID_TRANSFERE to the
                    // database.
                    int chave = acesso.gerarChave("CONTABIL_TRANSF_BANCARIA", "ID_TRANSFERE", "");
                    
                    // The value comes from the last file line read for this transfer id.
                    Double valor = mapIdTransfValor.get(id_transfere);
                    
                    // Unlike efetuarBaixa, a missing cash day here skips only this transfer and
                    // the loop moves on.
                    if(!existeCaixa(data))
                    {
                        Util.mensagemAlerta("Não exite caixa aberto na data " + Util.parseSqlToBrDate(data) + ", para a transferência de recursos " + Util.Texto.strZero(id_transfere, 5));
                        
                        continue;
                    }
                    
                    // Transfers dated in another year than the current exercise are skipped.
                    if(Util.getAno(Util.extrairDate(data, acesso.getSgbd())) != Global.exercicio)
                    {
                        Util.mensagemAlerta("Transferência de recursos " + Util.Texto.strZero(id_transfere, 5) + " não é do execício corrente!");
                        
                        continue;
                    }
                    
                    //Realizando a trasnferencia bancaria
                    
                    sql = "INSERT INTO CONTABIL_TRANSF_BANCARIA (" + (acesso.isSqlServer() ? "" : "ID_TRANSFERE, ") + "DATA, ID_EXERCICIO, ID_ORGAO,\n" +
                                " ID_ORIGEM, ID_CONTA_ORIGEM, ID_DESTINO, ID_CONTA_DESTINO, ID_TIPO, DOCUMENTO, HISTORICO,\n" +
                                " VALOR, COMP_CADASTRO, DUODECIMO, TRANSF_RECURSO)\n" +
                                " VALUES (" + (acesso.isSqlServer() ? "" : chave + ", ") + Util.quotarStr(Util.brToJavaDate(data)) + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                + Util.quotarStr(qry.getString("ID_ORIGEM")) + ", " + Util.quotarStr(qry.getString("ID_CONTA_ORIGEM")) + ", "
                                + Util.quotarStr(qry.getString("ID_DESTINO")) + ", " + Util.quotarStr(qry.getString("ID_CONTA_DESTINO")) + ", 1, 'TRANSF.AUTOMATICA', "
                                + "'TRANF. RECURSOS (ARQUIVO BANCO) ORDEM PAGTO " + qry.getString("ID_ORDEM") + "', " + valor + ","
                                + Global.Competencia.getValue() + ", 'OUTRAS', 'S')";

                    if (!acesso.executarSQLDireto(sql))
                    {
                        Util.erro("Falha ao efetuar baixa do transferencia No. " + qry.getString("ID_TRANSFERE"), acesso.getUltimaMensagem());
                    }

                    sql = "UPDATE CONTABIL_TRANSF_RECURSO SET BAIXADO = 'S' WHERE ID_TRANSFERE = " + id_transfere + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                    if (!acesso.executarSQLDireto(sql))
                    {
                        Util.erro("Falha ao atualizar transferencia como baixada ", acesso.getUltimaMensagem());
                    }
                    
                    //Depois de salvar o lançamento no banco, chamar o método abaixo para fazer o lançamento no movbancario
                    
                    aposInserir(qry.getInt("ID_CONTA_ORIGEM"), qry.getInt("ID_CONTA_DESTINO"), valor, chave, data);
                }
            }
        }
        
        catch (Exception ex)
        {
            Util.erro("Falha ao efetuar baixa.", ex);
            return false;
        }
        
        return true;
    }
    
    /**
     * Builds the accounting entry for one bank transfer under event type TRB, with the current
     * orgao as both origin and destination and with each account's ledger account found through
     * getId_regplanoConta (-1 when none exists). A failure is shown to the user as information and
     * does not undo the transfer rows.
     */
    private void aposInserir(int id_conta_origem, int id_conta_destino, double valor, int id_lancto, String data) {
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.id_conta_origem = id_conta_origem;
        lancto.id_conta_destino = id_conta_destino;
        lancto.data = data;
        lancto.historico = "TRANSF.AUTOMATICA - Banco origem: " + id_conta_origem + " Banco destino: " + id_conta_destino;
        lancto.tipo_evento = "TRB";
        lancto.evento = "1";
        lancto.valor = valor;
        lancto.id_origem = Global.Orgao.id;
        lancto.id_destino = Global.Orgao.id;
        lancto.id_plano_destino = getId_regplanoConta(lancto.id_conta_destino);
        lancto.id_plano_origem = getId_regplanoConta(lancto.id_conta_origem);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        lancto.id_lancto = id_lancto;
        lancto.documento = "TRANSF.AUTOMATICA";

        try {
            try {
                Contabilizacao.escriturarTransferencia_inserir(acesso, lancto, Global.gAcesso.getSgbd());
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.mensagemInformacao("Nao foi possível fazer os lançamentos no movimento bancário.\n\n" + "Motivo: " + ex.getMessage());
            }
        } catch (Contabilizacao.ContabilizacaoException e) {
            e.printStackTrace();
            Util.mensagemInformacao("Nao foi possível fazer os lançamentos no movimento bancário.\n\n" + "Motivo: " + e.getMessage());
        }
    }
    
    /**
     * True when CONTABIL_CAIXA has at least one row for the given Brazilian date and the current
     * orgao, which is how this class checks that a cash day is open.
     */
    private boolean existeCaixa(String data)
    {
        String sql = "SELECT DATA FROM CONTABIL_CAIXA \n" + "WHERE DATA = " + Util.parseSqlDate(data, Global.gAcesso.getSgbd()) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);

        if (matriz.size() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Adds the given number of days through GregorianCalendar, so month and year boundaries roll
     * over correctly; the Date passed in is not modified.
     */
    private Date somarData(Date dt, int quant)
    {
        GregorianCalendar dt_pagto = new GregorianCalendar();
        dt_pagto.setTime(dt);
        dt_pagto.add(Calendar.DAY_OF_MONTH, quant);
        return dt_pagto.getTime();
    }
    
    /**
     * Returns the ID_DESPESA of the empenho's subelement, or "0" when none is linked; database
     * errors are rethrown unchecked.
     */
    private String getSubelemento(int id_regempenho)
    {
        // colocar o SE aqui
        String sql = "SELECT D.ID_DESPESA FROM CONTABIL_DESPESA D\n" +
            "INNER JOIN CONTABIL_EMPENHO E ON E.ID_SUBELEMENTO = D.ID_REGDESPESA\n" +
            "WHERE E.ID_REGEMPENHO = " + id_regempenho;
        try
        {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            String out;

            if (qry.next())
            {
                out = qry.getString(1);
            }
            else
            {
                out = "0";
            }

            return out;
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }

    }
    
    /** Conta contábil (CONTABIL_CONTA_PLANO) da conta bancária no exercício; -1 quando não há. */
    private int getId_regplanoConta(int id_conta) {
        // Bound parameters for the account, orgao and exercise; the statement is closed in finally
        // whether or not a row was found.
        try {
            java.sql.PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT ID_REGPLANO FROM CONTABIL_CONTA_PLANO WHERE ID_CONTA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
            try {
                ps.setInt(1, id_conta);
                ps.setString(2, Global.Orgao.id);
                ps.setInt(3, Global.exercicio);
                ResultSet rs = ps.executeQuery();
                return rs.next() ? rs.getInt(1) : -1;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the ledger account used by a payment entry. Before exercise 2013 it maps the
     * subelement's expense code to a level-6 plan account whose ID_PLANO is "3" followed by the
     * first eight characters of the code, so "12345678..." maps to "312345678". From 2013 on it
     * reads ID_REGPLANO straight from the subelement expense. The result is -1 when nothing
     * matches.
     */
    private int getId_regplano(int id_regempenho)
    {
        String id_subelemento = getSubelemento(id_regempenho);
        String sql;
        if(Global.exercicio < 2013)
        {
            sql = "SELECT P.ID_REGPLANO FROM CONTABIL_DESPESA D\n" +
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_PLANO = '3' || SUBSTRING(D.ID_DESPESA FROM 1 FOR 8)\n" +
                "WHERE P.NIVEL = 6 AND D.ID_DESPESA = " + Util.quotarStr(id_subelemento);
        }
        else
        {
            sql = "select D.ID_REGPLANO from CONTABIL_EMPENHO E\n"
                    + "\n"
                    + "inner join CONTABIL_DESPESA D on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                    + "\n"
                    + "where e.ID_REGEMPENHO = " + id_regempenho;
        }
        
        try
        {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            int id_regplano;

            if (qry.next())
            {
                id_regplano = qry.getInt(1);
            }
            else
            {
                id_regplano = -1;
            }

            return id_regplano;
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }
    
    /**
     * Creates new form DlgBaixaFebraban
     *
     * @param parent
     * @param acesso
     */
    public DlgBaixaFebraban(java.awt.Window parent, Acesso acesso)
    {
        // Modal to its parent; acesso is stored before initComponents so that every handler built
        // there already has it.
        super(parent, true);
        this.acesso = acesso;
        initComponents();

        // File-list renderer: olive for a mismatched account takes precedence over red for an
        // invalid file. A single renderer instance paints every cell, so the branch without a flag
        // must reset the colours, or a flagged row's colour would carry over to the rows painted
        // after it.
        DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // The sets hold model row indexes, which match the row passed here as long as the
                // table is neither sorted nor filtered.
                if (arqContaInvalida.contains(row))
                {
                    comp.setBackground(new Color(153, 153, 0));
                }
                else if(arqInvalido.contains(row))
                {
                    comp.setBackground(Color.red);
                    comp.setForeground(Color.white);
                }
                else
                {
                    // A null background lets the table's own colour show again; selected cells
                    // keep the selection colour that the superclass has just applied.
                    if(!isSelected)
                        comp.setBackground(null);
                    
                    comp.setForeground(null);
                }
                
                return comp;
            }
        };

        for (int i = 0; i < tblArquivo.getColumnCount(); i++)
        {
            tblArquivo.getColumnModel().getColumn(i).setCellRenderer(dtcr);
        }
        
        dtcr = new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                // Both value columns are turned into Brazilian number text before the superclass
                // paints them, so the Double model values display in local format.
                if (column >= 4 && column <= 5)
                    value = Util.parseSqlToBrFloat(value);

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // Only one colour is shown per row, in this order: account problem, already paid,
                // no balance, value mismatch, then occurrence code. An already-paid row that also
                // lacks balance therefore shows blue.
                if (problemaConta.contains(row))
                {
                    comp.setBackground(new Color(153, 153, 0));
                }
                else if(jaPago.contains(row))
                {
                    comp.setBackground(Color.blue);
                    comp.setForeground(Color.white);
                }
                else if(semSaldo.contains(row))
                {
                    comp.setBackground(Color.red);
                    comp.setForeground(Color.white);
                }
                else if(inconsistenciaValor.contains(row))
                {
                    comp.setBackground(Color.orange);
                }
                else if(probleOcorrencia.contains(row))
                {
                    comp.setBackground(Color.black);
                    comp.setForeground(Color.white);
                }
                else
                {
                    if(!isSelected)
                        comp.setBackground(null);
                    
                    comp.setForeground(null);
                }

                // The alignment is set on the shared renderer for every cell, so each column must
                // set it explicitly: numbers (ficha and both values) are right-aligned and
                // everything else left-aligned.
                switch (column)
                {
                    case 4: //vl. emp
                    case 5: //vl pago                     
                    case 1: //id ficha
                        setHorizontalAlignment(JLabel.RIGHT);
                        break;
                    default:
                        setHorizontalAlignment(JLabel.LEFT);
                        break;
                }

                return comp;
            }
        };

        for (int i = 0; i < tblPagto.getColumnCount(); i++)
        {
            tblPagto.getColumnModel().getColumn(i).setCellRenderer(dtcr);
        }
        
        // Centres the dialog on its parent after the layout has been packed.
        setLocationRelativeTo(parent);
    }
    
    /**
     * Releases the dialog through dispose, discarding any queued postings that F7 did not process.
     */
    private void fechar()
    {
        dispose();
    }
}
