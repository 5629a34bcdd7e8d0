/*
 * Compares a conta corrente XML export with a bank conciliação XML export and lists the matching
 * bank accounts with their balances side by side in a table. The user fills in or browses for both
 * paths, then presses "Verificar diferenças", which runs verificar. That method checks both
 * fields, clears the table and starts a worker thread while a progress dialog is shown. The thread
 * reads both files with XStream and sorts both lists. For each current-account entry that is a
 * DomicilioBancario_ and matches a conciliação by bank key, it adds one row with saldos A, B and C
 * and the difference B minus C.
 */
package contabil.consulta;

import syriria.contasanuais.conciliacoes.ExportarConciliacoes;
import syriria.contasanuais.conciliacoes.xml.Conciliacao_;
import syriria.contasanuais.conciliacoes.xml.ConciliacoesBancarias_;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.contascorrentes.xml.DetalheMovimentoMensal_;
import syriria.contascorrentes.xml.DomicilioBancario_;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * Window whose only shared state is the table model, the two path fields and the two choosers;
 * results exist only as table rows and are replaced on each verification.
 */
public class ConsultaDivergenciaConciliacaoSyriria extends javax.swing.JFrame {

    /**
     * Model of jTable1, taken after initComponents has installed the six-column read-only model;
     * the worker thread appends result rows here and verificar clears it first.
     */
    private final DefaultTableModel mdl;
    private final Acesso acesso;
    /**
     * Kept as a field rather than created per click, so the chooser for the conciliação file keeps
     * the directory last browsed between clicks.
     */
    private final JFileChooser fileChooser1;
    /**
     * Separate chooser for the conta corrente file, so each path field remembers its own last
     * directory independently.
     */
    private final JFileChooser fileChooser2;

    /**
     * initComponents must run before the model is read, because jTable1 is created there;
     * reversing the order would make getModel fail on a null table.
     */
    public ConsultaDivergenciaConciliacaoSyriria(Acesso acesso, String title) {
        initComponents();
        this.acesso = acesso;
        mdl = (DefaultTableModel) jTable1.getModel();
        setTitle(title);
        fileChooser1 = new JFileChooser();
        fileChooser2 = new JFileChooser();
    }

    /**
     * Validates inputs on the calling thread, then does all file reading on a background thread so
     * the window stays responsive; returns early with an alert if either path is blank or only
     * spaces.
     */
    private void verificar() {
        if (txtCaminhoCorrente.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Digite o caminho do arquivo xml conta corrente!");
            return;
        }
        if (txtCaminhoConciliacao.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Digite o caminho do arquivo xml conciliação bancária!");
            return;
        }

        // Clears rows from any previous run, so results of two verifications are never mixed.
        mdl.setRowCount(0);
        DlgProgresso dlg = new DlgProgresso(this);
        dlg.setIndeterminado(true);
        dlg.getLabel().setText("Aguarde...");
        // Worker that owns the file streams; every exit path, normal or exceptional, disposes the
        // progress dialog in the inner finally before the outer catch reports any error.
        final Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    try {
                        File f = new File(txtCaminhoCorrente.getText());
                        // Opened before the inner try, so if this open fails nothing else has been
                        // opened and the exception goes straight to the outer catch after the
                        // dialog is disposed.
                        FileInputStream fis = new FileInputStream(f);

                        EddyConnection c = null;
                        FileInputStream fis2 = null;

                        try {
                            c = acesso.novaTransacao();
                            File f2 = new File(txtCaminhoConciliacao.getText());
                            fis2 = new FileInputStream(f2);
                            //Lê arquivo
                            XStream x2 = new XStream();
                            ExportarConciliacoes.prepararXStream(x2);
                            // Any XML, parse or cast failure here propagates to the catch below
                            // and is shown through Util.erro; the finally still closes both
                            // streams.
                            ConciliacoesBancarias_ bal2 = (ConciliacoesBancarias_) x2.fromXML(fis2);

                            // The label shows the month and year from the conciliação descriptor
                            // while that file is being analysed, and is then overwritten by the
                            // conta corrente descriptor.
                            dlg.getLabel().setText("Analisando Conciliação dados do mês " + bal2.getDescritor().MesExercicio + " (" + bal2.getDescritor().AnoExercicio + ")");

                            //Lê arquivo
                            XStream x = new XStream();
                            ExportarContasCorrentes.prepararXStream(x, null, 0);
                            DetalheMovimentoMensal_ bal = (DetalheMovimentoMensal_) x.fromXML(fis);

                            dlg.getLabel().setText("Analisando dados do mês " + bal.getDescritor().getMesExercicio() + " (" + bal.getDescritor().AnoExercicio + ")");

                            List<Conciliacao_> conciliacoes = bal2.getEntradas();
                            // Sorting does not change which pairs match, since every pair is
                            // compared below; it fixes the order of rows within the same current
                            // account, ascending by the concatenated bank key.
                            Collections.sort(conciliacoes, new Comparator<Conciliacao_>() {

                                @Override
                                public int compare(Conciliacao_ o1, Conciliacao_ o2) {
                                    // Key is the plain concatenation of bank, agency, agency check
                                    // digit, account and account check digit; for string parts
                                    // "001", "1234", "5", "67890", "1" it is "00112345678901",
                                    // with no separators.
                                    String aux = o1.getDomicilioBancario().getBanco() + o1.getDomicilioBancario().getAgencia() + o1.getDomicilioBancario().getDVAgencia() + o1.getDomicilioBancario().getNumeroContaCorrente() + o1.getDomicilioBancario().getDVContaCorrente();
                                    String aux2 = o2.getDomicilioBancario().getBanco() + o2.getDomicilioBancario().getAgencia() + o2.getDomicilioBancario().getDVAgencia() + o2.getDomicilioBancario().getNumeroContaCorrente() + o2.getDomicilioBancario().getDVContaCorrente();
                                    return aux.compareTo(aux2);
                                }
                            });

                            List<syriria.contascorrentes.ContaCorrente> contaCorrentes = bal.getContasCorrentes();
                            // Sorting by the conta corrente string sets the outer order, and
                            // therefore the main order of rows added to the table.
                            Collections.sort(contaCorrentes, new Comparator<syriria.contascorrentes.ContaCorrente>() {
                                @Override
                                public int compare(syriria.contascorrentes.ContaCorrente o1, syriria.contascorrentes.ContaCorrente o2) {
                                    return o1.getContaCorrente().compareTo(o2.getContaCorrente());
                                }
                            });

                            int i = 0;
                            for (syriria.contascorrentes.ContaCorrente cc : contaCorrentes) {
                                // Only entries of the DomicilioBancario_ type can match a
                                // conciliação; all other current-account kinds are passed over.
                                if (cc instanceof DomicilioBancario_) {
                                    for (Conciliacao_ con : conciliacoes) {
                                        String auxConciliacao = con.getDomicilioBancario().getBanco() + con.getDomicilioBancario().getAgencia() + con.getDomicilioBancario().getDVAgencia() + con.getDomicilioBancario().getNumeroContaCorrente() + con.getDomicilioBancario().getDVContaCorrente();
                                        // Normalises the current-account string to the same form
                                        // as the conciliação key: drops the first two characters,
                                        // then every hyphen and every space. For example "BB001
                                        // 1234-5 67890-1" becomes "00112345678901". A string
                                        // shorter than two characters throws here.
                                        String auxContaCorrente = cc.getContaCorrente().substring(2).replaceAll("[-]", "").replaceAll(" ", "").trim();

                                        // A row needs both an exact key match and an accounting
                                        // code starting with "11111"; a code shorter than five
                                        // characters throws, ending the run through the catch
                                        // below.
                                        if ((auxConciliacao.equals(auxContaCorrente)) && (cc.getCodigoContabil().getContaContabil().substring(0, 5).equals("11111"))) {
                                            // Difference is column B minus column C; for a saldo
                                            // contábil of 1500.00 and a saldo final of 1200.00 it
                                            // is 300.00.
                                            Double diferenca = con.getSaldoContabil() - cc.getMovimentoContabil().getSaldoFinalDbl();
                                            // Values are added in the same order as the six table
                                            // columns, so this order must follow any change to the
                                            // column list in initComponents.
                                            Vector row = new Vector();
                                            row.add(cc.getCodigoContabil().getContaContabil());
                                            // Shows the account with only the first two characters
                                            // removed, so hyphens and spaces stay visible in the
                                            // table, unlike in the matching key.
                                            row.add(cc.getContaCorrente().substring(2));
                                            row.add(con.getSaldoBanco());
                                            row.add(con.getSaldoContabil());
                                            row.add(cc.getMovimentoContabil().getSaldoFinalDbl());
                                            row.add(diferenca == null ? 0 : diferenca);
                                            mdl.addRow(row);
                                        }
                                    }
                                }
                                i++;
                            }

                        } finally {
                            // The first stream is always open at this point, so it needs no null
                            // check; the second stream and the connection may not have been opened
                            // if an earlier step threw.
                            fis.close();
                            if (fis2 != null) {
                                fis2.close();
                            }
                            if (c != null) {
                                c.close();
                            }
                        }
                    } finally {
                        // Disposing the dialog here, inside a finally, closes the progress window
                        // whether the analysis succeeded or failed.
                        dlg.dispose();
                    }
                } catch (Exception ex) {
                    // Catches failures from opening, parsing, matching and closing alike, so none
                    // of them leaves the thread without a message to the user.
                    Util.erro("Falha ao analisar informações.", ex);
                }
            }
        };
        // Closing the progress dialog by its window control calls stop on the worker; the worker's
        // own finally blocks then decide which streams get closed.
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thread.stop();
            }
        });
        // The worker is started before the dialog is shown, so it is already running when
        // setVisible is called; the worker itself disposes the dialog when it ends.
        thread.start();
        dlg.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        btProcurarConciliacao = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        txtCaminhoConciliacao = new javax.swing.JTextField();
        btFechar = new javax.swing.JButton();
        txtCaminhoCorrente = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        btProcurarCorrente = new javax.swing.JButton();
        btVerificar = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        // The window ignores its own close control; it closes only through the Fechar button,
        // which calls dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        btProcurarConciliacao.setFont(new java.awt.Font("Dialog", 0, 11));
        btProcurarConciliacao.setText("Procurar");
        btProcurarConciliacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btProcurarConciliacaoActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel2.setText("Caminho Arquivo xml conciliação bancária:");

        txtCaminhoConciliacao.setFont(new java.awt.Font("Dialog", 0, 11));

        btFechar.setFont(new java.awt.Font("Dialog", 0, 11));
        btFechar.setText("Fechar");
        btFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });

        txtCaminhoCorrente.setFont(new java.awt.Font("Dialog", 0, 11));

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Caminho Arquivo xml conta corrente:");

        btProcurarCorrente.setFont(new java.awt.Font("Dialog", 0, 11));
        btProcurarCorrente.setText("Procurar");
        btProcurarCorrente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btProcurarCorrenteActionPerformed(evt);
            }
        });

        btVerificar.setFont(new java.awt.Font("Dialog", 0, 11));
        btVerificar.setText("Verificar diferenças");
        btVerificar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btVerificarActionPerformed(evt);
            }
        });

        // Auto row sorting lets the user reorder results by any column; because the balance
        // columns report Double as their class, they sort as numbers rather than as text.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setFont(new java.awt.Font("Dialog", 0, 11));
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código Banco Sistema Contábil", "Conta bancária", "Saldo Banco\\Conciliação (A)", "Saldo Contabil\\Conciliação (B)", "Saldo Final\\Conta Corrente (C)", "Diferença = (B) - (C)"
            }
        ) {
            // Column classes, read by getColumnClass below; the two leading columns are text and
            // the four balance columns are Double, matching the values put in each row.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class
            };
            // Every cell is read-only, so the table only displays results and the user cannot edit
            // the balances.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Column reordering is disabled so the headers stay in the fixed order that the row
        // vectors are built in.
        jTable1.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jTable1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(txtCaminhoCorrente, javax.swing.GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btProcurarCorrente))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btVerificar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btFechar))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(txtCaminhoConciliacao, javax.swing.GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btProcurarConciliacao))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtCaminhoCorrente, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btProcurarCorrente))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtCaminhoConciliacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btProcurarConciliacao))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btVerificar)
                    .addComponent(btFechar))
                .addContainerGap())
        );

        // Sets the initial window size, then centres the window on screen.
        setSize(new java.awt.Dimension(671, 422));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void btProcurarConciliacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btProcurarConciliacaoActionPerformed
        // Restricts the chooser to files with the xml extension; the accept-all filter is turned
        // off on the next line, so only this filter is offered.
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("xml", "xml", "xml");
        fileChooser1.setAcceptAllFileFilterUsed(false);
        fileChooser1.addChoosableFileFilter(fileNameExtensionFilter);

        if (fileChooser1.showSaveDialog(fileChooser1) == JFileChooser.APPROVE_OPTION) {
            // The absolute path goes into the text field, which verificar reads, so browsing and
            // typing a path by hand lead to the same result.
            String cam = fileChooser1.getSelectedFile().getAbsoluteFile().toString();
            txtCaminhoConciliacao.setText(cam);
        }
    }//GEN-LAST:event_btProcurarConciliacaoActionPerformed

    /**
     * Only way to close this window, since the frame's close operation is set to do nothing.
     */
    private void btFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btFecharActionPerformed
        dispose();
    }//GEN-LAST:event_btFecharActionPerformed

    private void btProcurarCorrenteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btProcurarCorrenteActionPerformed
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("xml", "xml", "xml");
        fileChooser2.setAcceptAllFileFilterUsed(false);
        fileChooser2.addChoosableFileFilter(fileNameExtensionFilter);

        // Same flow as the conciliação chooser, but fills the conta corrente path field using its
        // own chooser.
        if (fileChooser2.showSaveDialog(fileChooser2) == JFileChooser.APPROVE_OPTION) {
            String cam = fileChooser2.getSelectedFile().getAbsoluteFile().toString();
            txtCaminhoCorrente.setText(cam);
        }
    }//GEN-LAST:event_btProcurarCorrenteActionPerformed

    /**
     * Starts the comparison; all validation and background work happens in verificar.
     */
    private void btVerificarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btVerificarActionPerformed
        verificar();
    }//GEN-LAST:event_btVerificarActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btFechar;
    private javax.swing.JButton btProcurarConciliacao;
    private javax.swing.JButton btProcurarCorrente;
    private javax.swing.JButton btVerificar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JTextField txtCaminhoConciliacao;
    private javax.swing.JTextField txtCaminhoCorrente;
    // End of variables declaration//GEN-END:variables
}
