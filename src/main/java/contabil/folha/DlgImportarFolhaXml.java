/*
 * Reads a payroll XML file with XStream and either posts its contents as empenhos, liquidations
 * and withholdings in the accounting tables, or removes an earlier posting of the same file.
 * Import and removal run on one database transaction opened in the constructor; each run ends in a
 * commit or a rollback, and the connection is closed by fechar, which only the Cancel button
 * calls. After a successful import the same XML file is rewritten with an imported flag and the
 * ID_ORIGEM number given to the rows. Removal reads that number back to find the rows to delete.
 * An import is rolled back as a whole when any budget ficha ends with a negative balance.
 */
package contabil.folha;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddydataRuntimeException;
import componente.EddyListModel;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import contabil.Global;
import contabil.folha.xml.Cabecalho;
import contabil.folha.xml.Retencao;

import eddydata.modelo.janela.DlgLista;
import eddydata.modelo.janela.DlgProgresso;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.firebirdsql.jdbc.FBSQLException;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Every statement in this class is prepared on the transacao field. Commit and rollback happen
 * only in remover, importar and importarDespesas, so the helper methods never end the transaction
 * themselves and the caller decides the outcome.
 */
public class DlgImportarFolhaXml extends HotkeyDialog {

    private ButtonGroup GroupOpt;
    private ButtonGroup GroupRpt;
    private JButton btnCancelar;
    private JButton btnExportar;
    private JButton btnExportar1;
    private JButton btnProcurar;
    private ButtonGroup buttonGroup;
    private JCheckBox chkImportar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JTextField txtCaminho;

    /**
     * Builds the window: a header panel on top, the path field, Navegar button and extras checkbox
     * in the centre, and the Cancel, Import and Remove buttons at the bottom, each wired to its
     * handler. It must run before anything reads txtCaminho or chkImportar, which is why the
     * constructor calls it first.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        GroupRpt = new ButtonGroup();
        GroupOpt = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        jSeparator3 = new JSeparator();
        btnExportar = new JButton();
        btnExportar1 = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        txtCaminho = new JTextField();
        btnProcurar = new JButton();
        chkImportar = new JCheckBox();

        // Closing through the window frame only disposes the dialog. The transaction is closed in
        // fechar, which is reached through the Cancel button.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Importar");

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("Importar Acme Folha de Pagamento");

        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Digite o caminho do arquivo da folha de pagamento");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/mail_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED, 229, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(LayoutStyle.RELATED).add(jLabel2)).add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setBackground(new Color(204, 204, 204));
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

        btnExportar.setBackground(new Color(204, 204, 204));
        btnExportar.setFont(new Font("Dialog", 0, 11));
        btnExportar.setMnemonic('O');
        btnExportar.setText("F6 - Importar");
        // Despite the field name, this button starts an import through importar.
        btnExportar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnExportarActionPerformed(evt);
            }
        });

        btnExportar1.setBackground(new Color(204, 204, 204));
        btnExportar1.setFont(new Font("Dialog", 0, 11));
        btnExportar1.setMnemonic('O');
        btnExportar1.setText("Remover importação");
        // This button undoes an earlier import of the selected file through remover, inside a
        // catch-all handler.
        btnExportar1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnExportar1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().add(147, 147, 147).add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 75, Short.MAX_VALUE).add(btnCancelar).addPreferredGap(LayoutStyle.UNRELATED).add(btnExportar).addPreferredGap(LayoutStyle.UNRELATED).add(btnExportar1).addContainerGap()));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().add(15, 15, 15).add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(33, 33, 33)).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(btnExportar1).add(btnExportar).add(btnCancelar)).addContainerGap()));

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel1.setFont(new Font("Dialog", 0, 11));
        jLabel1.setText("Caminho a importar:");

        txtCaminho.setFont(new Font("Dialog", 0, 11));

        btnProcurar.setBackground(new Color(204, 204, 204));
        btnProcurar.setFont(new Font("Dialog", 0, 11));
        btnProcurar.setText("Navegar");
        btnProcurar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        chkImportar.setBackground(new Color(250, 250, 250));
        chkImportar.setFont(new Font("Dialog", 1, 11));
        // Checked by default. importarDespesas reads it to decide whether the file's
        // extra-budgetary entries are posted.
        chkImportar.setSelected(true);
        chkImportar.setText("Importar empenhos extras");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 627, Short.MAX_VALUE).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(chkImportar, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE).addContainerGap()).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jLabel1).addPreferredGap(LayoutStyle.RELATED, 308, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup().add(txtCaminho, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(btnProcurar))).add(11, 11, 11)))));
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(txtCaminho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(btnProcurar)).addPreferredGap(LayoutStyle.RELATED).add(chkImportar).addContainerGap(16, Short.MAX_VALUE)));

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }//end initComponents

    /**
     * Catches whatever remover lets through, since remover handles only SQLException. For example,
     * a file whose XML fails to parse ends up here with its message.
     */
    private void btnExportar1ActionPerformed(ActionEvent evt) {

        try {

            remover();

        } catch (Exception e) {

            Util.mensagemErro("Falha ao remover lançamentos.\n\nDetalhes:\n" + e.getMessage());
        }
    }

    private void btnProcurarActionPerformed(ActionEvent evt) {

        selecionarDiretorio();
    }

    private void btnExportarActionPerformed(ActionEvent evt) {

        importar();
    }

    /**
     * Closes the shared transaction before disposing the window.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {

        fechar();
    }

    //Variaveis utilizadas manualmente
    private DlgProgresso dlg = new DlgProgresso(this, 0, 0);
    /**
     * The single transaction created in the constructor and reused by every import and removal. It
     * stays open between operations until fechar closes it.
     */
    private EddyConnection transacao;
    /**
     * Configured once in prepararXStream. It reads the file and also writes it back when the file
     * is marked or unmarked as imported, so the rewritten file keeps the same element names.
     */
    private XStream xstream = new XStream();
    private Acesso acesso;

    /**
     * Fichas whose balance went negative during the current import, keyed by ficha number. It is a
     * TreeMap, so the list shown to the user is in ascending ficha order. Cleared at the start of
     * each import.
     */
    private Map<Integer, FichaSemSaldo> fichasSemSaldo;

    /**
     * initComponents comes first so the fields exist. The transaction is opened here, before any
     * button can be pressed.
     */
    public DlgImportarFolhaXml(Acesso acesso) {
        initComponents();
        transacao = acesso.novaTransacao();
        this.acesso = acesso;
        prepararXStream();
        
        fichasSemSaldo = new TreeMap<Integer, FichaSemSaldo>();
    }

    /**
     * Maps the root element FolhaPagamento to Cabecalho, and the Retencao and Empenho elements to
     * their classes. setupDefaultSecurity turns on XStream's type allow-list, and the wildcard
     * then permits every class under contabil.folha.xml and its subpackages. A file naming any
     * other type is rejected when it is read.
     */
    private void prepararXStream() {
        xstream.alias("FolhaPagamento", Cabecalho.class);
        xstream.alias("Retencao", Retencao.class);
        xstream.alias("Empenho", contabil.folha.xml.Despesa.class);
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[]{"contabil.folha.xml.**"});
    }

    /**
     * Shows an open dialog and writes the chosen file's absolute path into txtCaminho only when
     * the user approves. Cancelling leaves the field as it was.
     */
    private void selecionarDiretorio() {

        JFileChooser arquivo = new JFileChooser();

        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {

            String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
            txtCaminho.setText(cam);
        }
    }

    /**
     * Decides whether the rows of import idOrigem may be deleted: the highest empenho number from
     * that import must still be the highest of its type for the current órgão and exercício.
     * Example: the import's highest EMO number is 120 and the órgão's highest is 125, so later
     * empenhos exist and the method warns and returns false. When no row of the import is found,
     * max yields SQL null, getInt gives 0 and the check passes.
     */
    private boolean podeRemoverEmpenho(int idOrigem, boolean verificarExtra) throws SQLException {

        String origem = "FOLHA";

        //Primeiro verificar se há algum empenho orçamentário lançado depois da importação
        String sqlEmpenho = "select max(ID_EMPENHO) from CONTABIL_EMPENHO where ID_ORIGEM = ? and TIPO_DESPESA = ? and ORIGEM = ?";

        PreparedStatement ps = transacao.prepareStatement(sqlEmpenho);
        ps.setInt(1, idOrigem);
        ps.setString(2, "EMO");
        ps.setString(3, origem);

        ResultSet rs = ps.executeQuery();

        // An aggregate without GROUP BY returns exactly one row, so the result of next() is not
        // tested.
        rs.next();
        int id_empenho_maior_importado = rs.getInt(1);
        ps.close();

        String sql = "select max(ID_EMPENHO) from CONTABIL_EMPENHO where TIPO_DESPESA = 'EMO' and ID_ORGAO = ? and ID_EXERCICIO = ?";

        ps = transacao.prepareStatement(sql);
        ps.setString(1, Global.Orgao.id);
        ps.setInt(2, Global.exercicio);

        rs = ps.executeQuery();

        rs.next();
        int id_empenho_maior = rs.getInt(1);
        ps.close();

        if ((id_empenho_maior_importado != 0) && (id_empenho_maior > id_empenho_maior_importado)) {
            Util.mensagemAlerta("Há empenho orçamentário lançado após a importação. Remoção cancelada.");
            return false;
        }

        // When the file has no extra list, only the EMO series is compared and the EME check is
        // skipped.
        if (!verificarExtra) {
            return true;
        }

        ps = transacao.prepareStatement(sqlEmpenho);
        ps.setInt(1, idOrigem);
        ps.setString(2, "EME");
        ps.setString(3, origem);

        rs = ps.executeQuery();

        rs.next();
        id_empenho_maior_importado = rs.getInt(1);
        ps.close();

        sql = "select max(ID_EMPENHO) from CONTABIL_EMPENHO where TIPO_DESPESA = 'EME' and ID_ORGAO = ? and ID_EXERCICIO = ?";

        ps = transacao.prepareStatement(sql);
        ps.setString(1, Global.Orgao.id);
        ps.setInt(2, Global.exercicio);

        rs = ps.executeQuery();

        rs.next();
        id_empenho_maior = rs.getInt(1);
        ps.close();

        if ((id_empenho_maior_importado != 0) && (id_empenho_maior > id_empenho_maior_importado)) {
            Util.mensagemAlerta("Há empenho extra-orçamentário lançado após a importação. Remoção cancelada.");
            return false;
        }

        return true;
    }

    /**
     * Reads the file to recover the origin number stored by a previous import and checks that
     * nothing newer was posted. It then deletes the withholdings, liquidations and empenhos with
     * ORIGEM FOLHA and that ID_ORIGEM, commits, and clears the flag in the file. Any SQLException
     * rolls back all three deletes; other exceptions propagate to btnExportar1ActionPerformed.
     */
    private void remover() {
        try {

            String caminho = txtCaminho.getText();

            FileInputStream input = null;
            Cabecalho c;

            try {

                input = new FileInputStream(caminho);
                c = null;

            } catch (FileNotFoundException ex) {
                Util.mensagemErro("Arquivo não encontrado.");
                return;
            }

            try {

                // Parsing happens before the user is asked to confirm, so a missing or malformed
                // file fails without a prompt.
                c = (Cabecalho) xstream.fromXML(input);

            } finally {
                try {

                    input.close();

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (!Util.confirmado("Tem certeza que deseja remover os lançamentos do arquivo apontado?")) {
                return;
            }

            // A file that was never imported carries either no flag or N. Only past this check
            // does the identification number matter.
            if ((c.getImportado() == null) || c.getImportado().equals("N")) {
                Util.mensagemErro("O arquivo apontado não foi importado.");
                return;
            }

            // The identification is the ID_ORIGEM written by marcarArquivoComoImportado. Without a
            // numeric value the rows cannot be located.
            if ((c.getIdentificacao() == null) || (!Util.isInteger(c.getIdentificacao()))) {
                Util.mensagemErro("O arquivo apontado não possui identificador de importação. Lançamentos não podem ser removidos automaticamente.");
                return;
            }
            
            int idOrigem = Integer.parseInt(c.getIdentificacao());
            
            // The EME check runs only when the file carries an extra-budgetary list, matching what
            // an import of that file could have posted.
            if (!podeRemoverEmpenho(idOrigem, c.getDespesaExtraOrcamentaria() != null)) {
                return;
            }
            
            // Dependent rows go first. Withholdings and liquidations are tied to an empenho
            // through ID_REGEMPENHO, so each one is deleted when its own ID_REGEMPENHO matches a
            // FOLHA empenho of this import. The empenhos themselves are deleted last.
            String sql = "delete from CONTABIL_RETENCAO R where R.ID_REGEMPENHO = (select E.ID_REGEMPENHO from CONTABIL_EMPENHO E where E.ID_REGEMPENHO = R.ID_REGEMPENHO and E.ORIGEM = 'FOLHA' and E.ID_ORIGEM = ?)";
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setInt(1, idOrigem);
            ps.executeUpdate();
            ps.close();

            sql = "delete from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = (select E.ID_REGEMPENHO from CONTABIL_EMPENHO E where E.ID_REGEMPENHO = L.ID_REGEMPENHO and E.ORIGEM = 'FOLHA' and E.ID_ORIGEM = ?)";
            ps = transacao.prepareStatement(sql);
            ps.setInt(1, idOrigem);
            ps.executeUpdate();
            ps.close();

            sql = "delete from CONTABIL_EMPENHO where ORIGEM = 'FOLHA' and ID_ORIGEM = ?";
            ps = transacao.prepareStatement(sql);
            ps.setInt(1, idOrigem);
            ps.executeUpdate();
            ps.close();

            // The file is unmarked only after the commit, so a failed delete leaves the file
            // flagged as imported and the removal can be retried.
            transacao.commit();
            Util.mensagemInformacao("Lançamentos removidos com sucesso!");

            desmarcarArquivoComoImportado(c);

        } catch (SQLException ex) {

            // A failed rollback is only printed; the original error is still reported to the user.
            try {
                transacao.rollback();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }

            Util.erro("Falha ao remover lançamentos.", ex);
        }
    }

    /**
     * Loads the selected file, refuses it when its flag is already S, and otherwise passes it to
     * importarDespesas. Any exception from the import is shown to the user and the whole
     * transaction is rolled back, including unchecked ones raised for unauthorized suppliers or
     * unknown subelements. If the rollback itself fails, that failure is rethrown unchecked.
     */
    private void importar() {

        // Resets the shared progress dialog, which may still hold the count from a previous run.
        dlg.setProgress(0);

        String caminho = txtCaminho.getText();

        FileInputStream input = null;
        Cabecalho c;

        try {

            input = new FileInputStream(caminho);
            c = null;

        } catch (FileNotFoundException ex) {

            Util.mensagemErro("Arquivo não encontrado.");
            return;
        }

        try {

            try {

                // A parse error is reported and the method returns. Nothing has touched the
                // database yet, so no rollback is needed.
                c = (Cabecalho) xstream.fromXML(input);

            } catch (Exception ex) {

                Util.erro("Falha ao carregar arquivo.", ex);
                return;

            } finally {
                try {

                    input.close();

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // trim tolerates whitespace around the flag. Any value other than S, including null,
            // lets the import proceed.
            if ((c.getImportado() != null) && c.getImportado().trim().equals("S")) {
                Util.mensagemAlerta("Esse arquivo de folha de pagamento já foi importado!");

            } else {

                dlg.getLabel().setText("Importando folha de pagamento...");
                importarDespesas(c);
            }

        } catch (Exception ex) {
            try {

                Util.mensagemErro("Falha ao importar folha de pagamento.\n\nCausa: '" + ex.getMessage() + "'");
                ex.printStackTrace();

                transacao.rollback();

            } catch (SQLException ex2) {
                throw new RuntimeException(ex2);
            }
        }
    }

    /**
     * On the sqlserver back end no generator is read and 0 is returned. Otherwise the Firebird
     * generator GEN_ID_REGEMPENHO supplies the key, which the liquidation and withholdings of the
     * same entry reuse.
     */
    private int gerarIdRegempenho() throws SQLException {
        return acesso.getSgbd().equals("sqlserver") ? 0 : Acesso.generatorFirebird(transacao, "GEN_ID_REGEMPENHO");
    }

    /**
     * Same pattern for liquidation keys, using Acesso.generator with GEN_LIQUIDACAO.
     */
    private int gerarIdLiquidacao() throws SQLException {
        return acesso.getSgbd().equals("sqlserver") ? 0 : Acesso.generator(transacao, "GEN_LIQUIDACAO");
    }

    /**
     * Computes the next empenho number per type, órgão and exercício as max plus one inside the
     * open transaction, so a row inserted earlier in the same import is counted. Example: the
     * highest EMO is 41, so 42 is returned; with no rows, coalesce gives 0 and the result is 1.
     */
    private int gerarIdEmpenho(String tipoDespesa) throws SQLException {

        String sql = "select coalesce(max(ID_EMPENHO), 0) + 1 from CONTABIL_EMPENHO\n" + "where TIPO_DESPESA = ? and ID_ORGAO = ? and ID_EXERCICIO = ?";

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setString(1, tipoDespesa);
        ps.setString(2, Global.Orgao.id);
        ps.setInt(3, Global.exercicio);

        ResultSet rs = ps.executeQuery();

        rs.next();

        try {
            return rs.getInt(1);

        } finally {
            // Closes the statement through the result set after the value has been read.
            rs.getStatement().close();
        }
    }

    /**
     * Resolves an expense code to the ID_REGDESPESA of the active level-6 entry of the current
     * exercício. A null code returns null, which the caller passes to setObject for column 8. An
     * unknown code raises IllegalArgumentException, which ends the import through importar's
     * catch.
     */
    private Object getIdSubelemento(String idDespesa) throws SQLException {

        if (idDespesa == null) {
            return null;
        }

        String sql = "select ID_REGDESPESA from CONTABIL_DESPESA where ID_EXERCICIO = " + Global.exercicio + " and ID_DESPESA = ? and NIVEL = 6 and ATIVO <> 'N' ";

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setString(1, idDespesa);

        ResultSet rs = ps.executeQuery();

        try {

            if (!rs.next()) {
                throw new IllegalArgumentException("Sub-elemento não encontrado: " + idDespesa);
            }

            return rs.getInt(1);

        } finally {
            ps.close();
        }
    }

    /**
     * Gives the next origin number for the given ORIGEM across the whole table, not per órgão or
     * exercício. Example: the highest FOLHA ID_ORIGEM is 7, so this import gets 8. All rows of one
     * import share this value, which is how remover finds them.
     */
    public static int gerarIdOrigem(EddyConnection transacao, String origem) throws SQLException {

        String sql = "select coalesce(max(ID_ORIGEM), 0) + 1 from CONTABIL_EMPENHO where ORIGEM = ?";

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setString(1, origem);

        ResultSet rs = ps.executeQuery();

        rs.next();

        try {
            return rs.getInt(1);

        } finally {
            ps.close();
        }
    }

    /**
     * Returns the supplier of an extra ficha with TIPO_FICHA E for the current exercício and
     * órgão. When the ficha has no supplier set, getContaExtra derives one from the ficha's plan
     * account. The caller treats 0 or null as no supplier found.
     */
    public static Integer getFornecedor(EddyConnection transacao, int id_extra) throws SQLException {

        String sql = "select ID_FORNECEDOR from CONTABIL_FICHA_EXTRA where ID_EXTRA = ? and ID_EXERCICIO = ? and ID_ORGAO = ? and TIPO_FICHA = 'E'";

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, id_extra);
        ps.setInt(2, Global.exercicio);
        ps.setString(3, Global.Orgao.id);

        ResultSet rs = ps.executeQuery();
        rs.next();

        if (rs.getObject(1) == null) {
            System.out.println(id_extra);
            ps.close();
            
            return getContaExtra(transacao, id_extra);
        }
        else
            
            try {
                return rs.getInt(1);

            } finally {
                ps.close();
            }
    }

    /**
     * Shorthand for tipo 0.
     */
    public static Integer getIRRF(EddyConnection transacao) throws SQLException {
        return getIRRF(transacao, 0);
    }

    /**
     * @param tipo IRRF = 0, INSS = 1
     */
    public static Integer getIRRF(EddyConnection transacao, int tipo) throws SQLException {

        // tipo selects one of two fixed CNPJ values, and the supplier with that CNPJ in the
        // current órgão is returned. When no supplier matches, the result is 0.
        String cnpj = "";
        
        if (tipo == 0)
            cnpj = "02444258000102";
        else if (tipo == 1) 
            cnpj = "29979036000140";
                
        String sql = "select ID_FORNECEDOR from FORNECEDOR where CPF_CNPJ = ? and ID_ORGAO = ?";

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setString(1, cnpj);
        ps.setString(2, Global.Orgao.id);

        ResultSet rs = ps.executeQuery();

        try {

            if (rs.next()) {
                return rs.getInt(1);
            }

            return 0;

        } finally {
            ps.close();
        }
    }

    /**
     * Maps an extra ficha to a fixed supplier through its plan account. Two account codes select
     * the tipo 0 supplier of getIRRF and a third selects tipo 1. Any other account, or a ficha
     * with no row, gives 0.
     */
    public static int getContaExtra(EddyConnection transacao, int id_extra) throws SQLException {

        String sql = "select substring(p.ID_PLANO from 1 for 3), p.ID_PLANO \n"
                + "from CONTABIL_FICHA_EXTRA fh\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = fh.ID_REGPLANO\n"
                + "where fh.ID_EXTRA = ? and fh.ID_EXERCICIO = ? and fh.ID_ORGAO = ?";

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, id_extra);
        ps.setInt(2, Global.exercicio);
        ps.setString(3, Global.Orgao.id);

        ResultSet rs = ps.executeQuery();
        
        try {

            if (rs.next()) {

                if ((rs.getString(2).equals("211130100")) || (rs.getString(2).equals("218810104"))) {
                    return getIRRF(transacao, 0);
                
                } else if (rs.getString(2).equals("218810102")) {
                    return getIRRF(transacao, 1);
                }
            }

            return 0;

        } finally {
            ps.close();
        }
    }
    
    /**
     * Loops until the supplier is authorized. Each time the user agrees, the supplier register is
     * altered and the check runs again; declining shows a warning and returns false.
     */
    private boolean isFornecedorAutorizado(int id_fornecedor) {
        
        while(!Funcao.isFornecedorAutorizado(acesso, id_fornecedor, Global.Orgao.id)) {
                   
            if (Util.confirmado("O fornecedor  não foi autorizado! Deseja autorizá-lo agora?")) {
                Funcao.alterarCadastroFornecedor(acesso, id_fornecedor, Global.Orgao.id, Global.Competencia.getValue(), Global.Usuario.login);
            } else {
                Util.mensagemAlerta("O fornecedor deve estar autorizado antes de importar a folha!");
                return false;
            }                
        }
        
        return true;
    }
    
    /**
     * Records a ficha found with a negative balance. saldoNecessario holds the negative figure,
     * which the final report turns positive.
     */
    private class FichaSemSaldo {

        int ficha;
        double saldoNecessario;

        public FichaSemSaldo(int ficha, double saldoNecessario) {
            this.ficha = ficha;
            this.saldoNecessario = saldoNecessario;
        }

    }

    /**
     * Posts each budget entry as an EMO empenho with one liquidation and its withholdings. If
     * chkImportar is checked, each extra entry is then posted as an EME empenho, and all rows get
     * one new ID_ORIGEM. Nothing is committed until the end: if any ficha ended with a negative
     * balance, the list is shown and everything is rolled back; otherwise the transaction is
     * committed and the file is marked. Exceptions leave the rollback to importar, and the
     * progress dialog is disposed in every case.
     */
    private void importarDespesas(Cabecalho c) throws SQLException {

        // Generated before any insert, so every row of this import carries the same value.
        final int idOrigem = gerarIdOrigem(transacao, "FOLHA");

        fichasSemSaldo.clear();

        try {

            List<contabil.folha.xml.Despesa> despesas = new LinkedList<contabil.folha.xml.Despesa>();
            // The employer FGTS, employer INSS and municipal pension lists are processed exactly
            // like budget entries and are added only when present.
            despesas.addAll(c.getDespesaOrcamentaria());

            if (c.getObrigacoesPatronaisFGTS() != null) {
                despesas.addAll(c.getObrigacoesPatronaisFGTS());
            }

            if (c.getObrigacoesPatronaisINSS() != null) {
                despesas.addAll(c.getObrigacoesPatronaisINSS());
            }

            if (c.getPrevidenciaMunicipal() != null) {
                despesas.addAll(c.getPrevidenciaMunicipal());
            }

            // The progress total counts the budget entries plus the file's extra entries.
            dlg.setMaxProgress(0);

            if (despesas != null) {
                dlg.setMaxProgress(dlg.getMaxProgress() + despesas.size());
            }

            if (c.getDespesaExtraOrcamentaria() != null) {
                dlg.setMaxProgress(dlg.getMaxProgress() + c.getDespesaExtraOrcamentaria().size());
            }
            
            dlg.setVisible(true);
            
            Date dataLiq = null;

            for (contabil.folha.xml.Despesa d : despesas) {

                // Entries that isNull reports as empty are skipped and do not advance the progress
                // bar.
                if (d.isNull()) {
                    continue;
                }

                if (d.getValorEmpenho() < 0) {
                    throw new RuntimeException("Valor do empenho negativo! Dados do empenho:\n" + d.toString());
                }

                // Only the first liquidation date found is kept, and every liquidation of this
                // import uses it. For example, if the first dated entry has date D1 and a later
                // one has D2, both liquidations are posted on D1.
                if ((dataLiq == null) && (d.getDataLiquidacao() != null)) {
                    dataLiq = d.getDataLiquidacao();
                }
                
                String sql = "insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, TIPO_DESPESA, NUMERO, "
                        + "ID_EXERCICIO, ID_ORGAO, ID_MODALIDADE, ID_SUBELEMENTO, ID_FICHA, ID_FORNECEDOR, HISTORICO, "
                        + "VALOR, ORIGEM, VENCIMENTO, DATA, VL_ORIGINAL, COMP_CADASTRO, ID_APLICACAO, ID_ORIGEM, TIPO_EMPENHO, "
                        + "DOCUMENTO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                 // Runs before the insert so an unauthorized supplier stops the import. The
                 // exception is wrapped unchecked and reaches importar, which rolls back.
                 try {
                    if (!isFornecedorAutorizado(d.getFornecedor())) {
                        throw new IllegalArgumentException("Fornecedor não autorizado. Importação cancelada!");
                    }

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                PreparedStatement ps = transacao.prepareStatement(sql);
                int idRegempenho;
                // The key is kept in idRegempenho because the liquidation and withholdings below
                // attach to this empenho.
                ps.setInt(1, idRegempenho = gerarIdRegempenho());
                ps.setInt(2, gerarIdEmpenho("EMO"));
                ps.setString(3, "EMO");
                // NUMERO is 0 for every row inserted here.
                ps.setInt(4, 0);
                ps.setInt(5, Global.exercicio);
                ps.setString(6, Global.Orgao.id);
                ps.setInt(7, d.getModalidade());
                ps.setObject(8, getIdSubelemento(d.getCodigoDespesa()));
                ps.setInt(9, d.getFichaDespesa());
                ps.setInt(10, d.getFornecedor());
                ps.setString(11, d.getDescricao());

                double vlOriginal;
                ps.setDouble(12, vlOriginal = d.getValorEmpenho());

                ps.setString(13, "FOLHA");

                java.sql.Date vencimento = null;
                try {
                    // A missing or malformed payment forecast date is reported as a SQLException
                    // that carries the entry's data.
                    vencimento = new java.sql.Date(d.getPrevisaoPagamento().getTime());
                    ps.setDate(14, vencimento);
                
                } catch (Exception ex) {
                    throw new SQLException("Dados do registro inválido. Corrija os dados e importe novamente. Dados do empenho:\n" + d.toString());
                }
                                
                java.sql.Date data = new java.sql.Date(d.getData().getTime());
                ps.setDate(15, data);

                ps.setDouble(16, vlOriginal);
                ps.setInt(17, Global.Competencia.getValue());

                ps.setString(18, d.getAplicacao());

                ps.setInt(19, idOrigem);
                // Only the first character of the type is stored; for example, a type starting
                // with O stores O.
                ps.setString(20, d.getTipoEmpenho().substring(0, 1));
                
                String doc = "";
                
                // DOCUMENTO is cut to 25 characters, so a 30-character document keeps its first
                // 25.
                if (d.getDocumento().length() > 25) {
                    doc = d.getDocumento().substring(0, 25);
                
                } else {
                    doc = d.getDocumento();
                }
                
                ps.setString(21, doc);

                try {

                    if (ps.executeUpdate() != 1) {
                        throw new SQLException("Registro não inserido.");
                    }
                
                } catch (FBSQLException e) {
                    e.printStackTrace();
                
                    // This Firebird error code becomes a message carrying the entry's data. Any
                    // other driver error is rethrown unchanged.
                    if (e.getErrorCode() == 335544466) {
                        throw new SQLException("Dados do registro inválido. Corrija os dados e importe novamente. Dados do empenho:\n" + d.toString());
                    }
                    throw e;

                } finally {
                    ps.close();
                }

                //Lançar liquidação
                sql = "insert into CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, DOCUMENTO, "
                        + "HISTORICO, VALOR, VENCIMENTO, IMPRESSO, ID_APLICACAO13) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                ps = transacao.prepareStatement(sql);
                int idLiquidacao = gerarIdLiquidacao();
                ps.setInt(1, idLiquidacao);
                ps.setInt(2, idRegempenho);
                ps.setString(3, "N");
                // dataLiq is the date taken from the first entry that had one, shared by all
                // liquidations.
                ps.setDate(4, new java.sql.Date(dataLiq.getTime()));
                
                String documento = "";
                
                // Same 25-character cut as for the empenho.
                if (d.getDocumento().length() > 25) {
                    documento = d.getDocumento().substring(0, 25);
                
                } else {
                    documento = d.getDocumento();
                }
                
                ps.setString(5, documento);

                ps.setString(6, d.getDescricao());
                ps.setDouble(7, d.getValorEmpenho());
                ps.setDate(8, vencimento);
                ps.setString(9, "N");

                String subelemento = d.getCodigoDespesa();
                int id_aplicacao;

                // One specific subelement code selects a different plan account for
                // ID_APLICACAO13; every other code uses the default account.
                if (subelemento.equals("31901160")) {
                    id_aplicacao = Funcao.getIdPlanoConta(transacao, "211110106", Global.exercicio);

                } else {
                    id_aplicacao = Funcao.getIdPlanoConta(transacao, "211110101", Global.exercicio);
                }
                ps.setInt(10, id_aplicacao);

                try {

                    if (ps.executeUpdate() != 1) {
                        throw new SQLException("Registro não inserido.");
                    }

                } finally {
                    ps.close();
                }

                //Lançar retenção
                List<Retencao> retencoes = new ArrayList<Retencao>();

                // Withholdings come from both revenue lists of the entry, and all of them attach
                // to this empenho and its liquidation.
                if (d.getReceitaOrcamentaria() != null) {
                    retencoes.addAll(d.getReceitaOrcamentaria());
                }

                if (d.getReceitaExtraOrcamentaria() != null) {
                    retencoes.addAll(d.getReceitaExtraOrcamentaria());
                }

                for (Retencao r : retencoes) {

                    // On sqlserver, ID_RETENCAO is left out of both the column list and the
                    // placeholders. Otherwise it is the eighth parameter, filled from the Firebird
                    // generator.
                    sql = "insert into CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, "
                            + "ID_LIQUIDACAO" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ID_RETENCAO") + ") values (?, ?, ?, ?, ?, ?, ?" + (acesso.getSgbd().equals("sqlserver") ? "" : ", ?") + ")";

                    ps = transacao.prepareStatement(sql);
                    ps.setInt(1, idRegempenho);
                    ps.setInt(2, Global.exercicio);
                    ps.setString(3, Global.Orgao.id);
                    ps.setInt(4, r.getFicha());
                    ps.setDouble(5, r.getValorEmpenho());
                    ps.setString(6, r.getTipo());
                    ps.setInt(7, idLiquidacao);

                    if (!acesso.getSgbd().equals("sqlserver")) {
                        ps.setInt(8, Acesso.generatorFirebird(transacao, "GEN_CONTABIL_RETENCAO"));
                    }

                    try {

                        if (ps.executeUpdate() != 1) {
                            throw new SQLException("Registro não inserido.");
                        }
                    
                    } catch (FBSQLException e) {
                        e.printStackTrace();
                        
                        // Two Firebird error codes map to an invalid-data message and a
                        // duplicate-withholding message, each carrying the entry and the
                        // withholding. Other driver errors are wrapped unchecked.
                        if (e.getErrorCode() == 335544466) {
                            throw new SQLException("Dados do registro inválido. Corrija os dados e importe novamente.\n\nDados do empenho:\n" + d.toString() + "\n\nDados da retenção:\n" + r.toString());
                        
                        } else if (e.getErrorCode() == 335544665) {
                            throw new SQLException("Retenção duplicada. Corrija os dados e importe novamente.\n\nDados do empenho:\n" + d.toString() + "\n\nDados da retenção:\n" + r.toString());
                        
                        } else {
                            throw new RuntimeException(e);
                        }
                    
                    } finally {
                        ps.close();
                    }
                }

                //Verificar se a ficha tem saldo....
                double[] vlOrcada = Funcao.getOrcadaDespesaContabil(transacao, Global.Orgao.id, Global.exercicio, d.getFichaDespesa(), Util.parseSqlDate(d.getData(), Global.gAcesso.getSgbd()));
                // The balance is the first returned value minus the second, truncated to two
                // decimals. Example: 5000.00 and 5200.50 give -200.50, so the ficha is recorded as
                // needing 200.50.
                double saldo = Util.truncarValor(vlOrcada[0] - vlOrcada[1], 2);

                if (saldo < 0) {

                    FichaSemSaldo f = fichasSemSaldo.get(d.getFichaDespesa());

                    if (f == null) {
                        f = new FichaSemSaldo(d.getFichaDespesa(), saldo);
                        fichasSemSaldo.put(d.getFichaDespesa(), f);
                    
                    } else {
                        // A later entry for the same ficha replaces the stored figure, so the
                        // report shows the balance after the last entry that left the ficha
                        // negative.
                        f.saldoNecessario = saldo;
                    }
                }
                
                dlg.setProgress(dlg.getProgress() + 1);
            }

            //===========================================
            //Importar extras
            if (chkImportar.isSelected()) {

                despesas = c.getDespesaExtraOrcamentaria();

                if (despesas != null) {
                    for (contabil.folha.xml.Despesa de : despesas) {

                        String sql = "insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, TIPO_DESPESA, NUMERO, ID_EXERCICIO, "
                                + "ID_ORGAO, ID_EXTRA, ID_FORNECEDOR, HISTORICO, VALOR, ORIGEM, VENCIMENTO, DATA, VL_ORIGINAL, "
                                + "COMP_CADASTRO, DOCUMENTO, ID_ORIGEM, TIPO_FICHA) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'E')";

                        PreparedStatement ps = transacao.prepareStatement(sql);
                        ps.setInt(1, gerarIdRegempenho());
                        ps.setInt(2, gerarIdEmpenho("EME"));
                        ps.setString(3, "EME");
                        ps.setInt(4, 0);
                        ps.setInt(5, Global.exercicio);
                        ps.setString(6, Global.Orgao.id);
                        ps.setInt(7, de.getFichaDespesa());
                        
                        // A supplier of 0 in the file means the supplier is derived from the extra
                        // ficha through getFornecedor. If that returns null or 0, the import stops
                        // with a SQLException naming the ficha.
                        if (de.getFornecedor() == 0) {
                            Integer id_fornecedor = getFornecedor(transacao, de.getFichaDespesa());
                            
                            if (id_fornecedor != null && id_fornecedor.intValue() != 0)
                                ps.setInt(8, id_fornecedor);
                            else
                                throw new SQLException("A ficha extra não possui fornecedor: " + de.getFichaDespesa());
                            
                        } else
                            ps.setInt(8, de.getFornecedor());
                        
                        ps.setString(9, de.getDescricao());

                        double vlOriginal;
                        ps.setDouble(10, vlOriginal = de.getValorEmpenho());

                        ps.setString(11, "FOLHA");

                        java.sql.Date vencimento = new java.sql.Date(de.getPrevisaoPagamento().getTime());
                        ps.setDate(12, vencimento);

                        java.sql.Date data = new java.sql.Date(de.getData().getTime());
                        ps.setDate(13, data);

                        ps.setDouble(14, vlOriginal);
                        ps.setInt(15, Global.Competencia.getValue());
                        ps.setString(16, de.getDocumento());

                        ps.setInt(17, idOrigem);

                        try {

                            if (ps.executeUpdate() != 1) {
                                throw new SQLException("Registro não inserido.");
                            }
                            
                        } catch (FBSQLException e) {
                            e.printStackTrace();
                            
                            if (e.getErrorCode() == 335544466) {
                                throw new SQLException("Dados do registro inválido. Corrija os dados e importe novamente. Dados do empenho extra:\n" + de.toString());
                            }
                            throw e;

                        } finally {
                            ps.close();
                        }
                        
                        dlg.setProgress(dlg.getProgress() + 1);
                    }
                }
            }

            // If any ficha lacks balance, the fichas are listed and then every insert of this
            // import, budget and extra alike, is rolled back.
            if (fichasSemSaldo.size() != 0) {

                EddyListModel mdl = new EddyListModel();

                for (FichaSemSaldo f : fichasSemSaldo.values()) {
                    mdl.addElement("Ficha " + f.ficha + " - Saldo necessário: " + Util.parseSqlToBrFloat(f.saldoNecessario * -1d));
                }

                // This local list dialog is separate from the progress dialog field of the same
                // name, which the finally block disposes.
                DlgLista dlg = new DlgLista(Global.principal, true, mdl, null, "Fichas sem saldo");
                dlg.setVisible(true);

                transacao.rollback();

            } else {

                // The commit comes before the file is marked, so a failed file write leaves the
                // rows posted. In that case marcarArquivoComoImportado tells the user the origin
                // number.
                transacao.commit();
                marcarArquivoComoImportado(c, idOrigem);

                Util.mensagemInformacao("Folha de pagamento importada com sucesso!");
            }
            
        } finally {
            dlg.dispose();
        }
    }
    
    /**
     * Rewrites the selected file in place with the flag S and the origin number, using the same
     * XStream aliases. A later import then refuses the file, and remover can locate its rows.
     */
    private void marcarArquivoComoImportado(Cabecalho c, int idOrigem) {
        c.setImportado("S");
        c.setIdentificacao(idOrigem + "");

        try {
            Util.criarArquivoTexto(txtCaminho.getText(), xstream.toXML(c));

        } catch (EddydataRuntimeException ex) {
            ex.printStackTrace();
            Util.mensagemErro("Os lançamentos foram gravados, mas o arquivo não pôde ser marcado como importado (identificação " + idOrigem + ").\nNão importe este arquivo novamente.");
        }
    }

    /**
     * Clears both fields and rewrites the file so it can be imported again. A write failure is
     * only printed.
     */
    private void desmarcarArquivoComoImportado(Cabecalho c) {
        c.setImportado(null);
        c.setIdentificacao(null);

        try {
            Util.criarArquivoTexto(txtCaminho.getText(), xstream.toXML(c));

        } catch (EddydataRuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Errors while closing are swallowed.
     */
    private void finalizarTransacao() {
        try {
            transacao.close();

        } catch (SQLException ex) {
        }
    }

    /**
     * Cancel path: closes the shared transaction first, then disposes the window.
     */
    private void fechar() {
        finalizarTransacao();
        dispose();
    }
}
