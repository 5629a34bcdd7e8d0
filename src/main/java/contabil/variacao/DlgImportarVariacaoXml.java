/*
 * Loads a user-chosen XML file of patrimonial variations, checks each one against the accounting
 * database, shows them in a table and, on request, inserts them into CONTABIL_VARIACAO. Navegar
 * leads to selecionarDiretorio, then carregar, which parses the file with XStream into a Variacoes
 * object, then preencherTabela, which fills one table row per Variacao and runs verificaVariacao
 * on it. Importar leads to importar, which refuses to run while possuiErro is set and otherwise
 * calls inserirItem for each variation. Lookups during validation run on transacao, opened once in
 * the constructor, while inserts run on connection, opened anew on each load and then committed or
 * rolled back as one unit. A file must be loaded before importing, and the insert column order,
 * the table column order and the cell indexes in preencherTabela each have to stay in step with
 * the Variacao fields.
 */
package contabil.variacao;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.folha.xml.Cabecalho;
import contabil.folha.xml.Despesa;
import contabil.folha.xml.Retencao;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.EddyTableModel.Column;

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
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A single window that holds the parsed file, the validation result and the insert connection as
 * fields, so the load step and the import step share state through them.
 */
public class DlgImportarVariacaoXml extends JFrame {

    /**
     * Its progress is reset to zero on each load, and its label is set to "Importando..." before
     * the insert loop runs.
     */
    private final DlgProgresso dlg = new DlgProgresso(null, 0, 0);
    /**
     * Opened once in the constructor and reused for every lookup query made during validation and
     * for resolving the plan id while inserting.
     */
    private final EddyConnection transacao;
    /**
     * The constructor restricts which types this instance may build, and carregar adds the element
     * and field aliases before each parse.
     */
    private final XStream xstream = new XStream();
    private final Acesso acesso;
    /**
     * Replaced by a fresh transaction on each carregar; importar commits or rolls back on it and
     * then closes it.
     */
    private EddyConnection connection;
    /**
     * Holds the result of the last successful parse and is null until a file has been loaded.
     */
    private Variacoes variacoes;
    private EddyTableModel tableModel;
    /**
     * Set by preencherTabela when any row gets an inconsistency message; importar stops while it
     * is true.
     */
    private boolean possuiErro;
    private final JFileChooser arquivo;
    private JButton btnCancelar;
    private JButton btnExportar;
    private JButton btnProcurar;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JLabel lblInconsistencia;
    private JPanel pnlCorpo;
    private JScrollPane scrlPlano;
    private JTable tblMain;
    private JTextField txtCaminho;

    /**
     * initComponents has to run first, because iniciarTabela works on tblMain and scrlPlano, which
     * it creates. The chooser is final, so it must be assigned here.
     */
    public DlgImportarVariacaoXml(Acesso acesso) {
        initComponents();
        this.transacao = acesso.novaTransacao();
        this.acesso = acesso;
        prepararXStream();
        iniciarTabela();
        this.arquivo = new JFileChooser();
    }

    /**
     * Builds the frame as a title strip on top, the file path, browse button and table in the
     * middle, and the inconsistency legend with the Importar and Cancelar buttons at the bottom.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        jSeparator3 = new JSeparator();
        btnExportar = new JButton();
        lblInconsistencia = new JLabel();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        txtCaminho = new JTextField();
        btnProcurar = new JButton();
        scrlPlano = new JScrollPane();
        tblMain = new JTable();

        // Closing the window only disposes this frame, the same effect fechar has.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importar");

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("Importar Variação Patrimonial");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel1Layout.createSequentialGroup().addContainerGap().
                add(labTitulo).addContainerGap(601, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel1Layout.createSequentialGroup().
                add(20, 20, 20).add(labTitulo).addContainerGap(26, Short.MAX_VALUE)));

        // The content pane of a JFrame uses BorderLayout by default, so NORTH, SOUTH and CENTER
        // place the header, the button bar and the body.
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
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnExportar.setBackground(new Color(204, 204, 204));
        btnExportar.setFont(new Font("Dialog", 0, 11));
        btnExportar.setMnemonic('O');
        // Despite the field name, this button starts the import through
        // btnExportarActionPerformed.
        btnExportar.setText("F6 - Importar");
        btnExportar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnExportarActionPerformed(evt);
            }
        });

        lblInconsistencia.setFont(new Font("Dialog", 0, 11));
        lblInconsistencia.setForeground(new Color(255, 0, 0));
        // The red legend label tells the user what the red rows in the table mean; preencherTabela
        // paints rows with inconsistencies in Color.RED.
        lblInconsistencia.setIcon(new ImageIcon(getClass().getResource("/img/leg_1.png")));
        lblInconsistencia.setText("Inconsistências");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel4Layout.createSequentialGroup().addContainerGap().
                add(lblInconsistencia).add(42, 42, 42).
                add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                addPreferredGap(LayoutStyle.RELATED, 459, Short.MAX_VALUE).
                add(btnExportar).
                addPreferredGap(LayoutStyle.UNRELATED).
                add(btnCancelar).addContainerGap()));
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel4Layout.createSequentialGroup().
                add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel4Layout.createSequentialGroup().
                add(15, 15, 15).
                add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).
                add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).
                add(btnExportar).add(btnCancelar)).
                add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .add(jPanel4Layout.createSequentialGroup().
                addContainerGap().add(lblInconsistencia))).add(12, 12, 12)));

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel1.setFont(new Font("Dialog", 0, 11));
        jLabel1.setText("Selecione o xml:");

        txtCaminho.setFont(new Font("Dialog", 0, 11));

        btnProcurar.setBackground(new Color(204, 204, 204));
        btnProcurar.setFont(new Font("Dialog", 0, 11));
        btnProcurar.setText("Navegar");
        // Browsing also loads the file right away, so choosing a file is enough to refill the
        // table.
        btnProcurar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        tblMain.setModel(new DefaultTableModel(
                new Object[][]{
                    {new Integer(1), null, null, null, null},
                    {new Integer(2), null, null, null, null},
                    {new Integer(3), null, null, null, null},
                    {new Integer(4), null, null, null, null},
                    {new Integer(5), null, null, null, null},
                    {new Integer(6), null, null, null, null},
                    {new Integer(7), null, null, null, null},
                    {new Integer(8), null, null, null, null},
                    {new Integer(9), null, null, null, null},
                    {new Integer(10), null, null, null, null},
                    {new Integer(11), null, null, null, null}
                },
                new String[]{
                    "Prest. Contas", "Dt. Efetiva Prest. Conta", "Prest. Contas Final", "Mês encerrado", "Valor Prest.Conta", "Parcela", "Dt. Recebimento", "Vl. Recebido", "t1", "t2", "Empenho"
                }) {
                    Class[] types = new Class[]{
                        Integer.class, String.class, Boolean.class, Boolean.class, Double.class, Integer.class, String.class, String.class, String.class, Integer.class, String.class
                    };
                    boolean[] canEdit = new boolean[]{
                        false, true, true, false, true, true, false, false, false, false, false
                    };

                    @Override
                    public Class getColumnClass(int columnIndex) {
                        return types[columnIndex];
                    }

                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        Boolean encerrado = (Boolean) getValueAt(rowIndex, 3);
                        if (encerrado == null) {
                            encerrado = false;
                        }
                        return (!encerrado && canEdit[columnIndex]);
                    }
                });
        scrlPlano.setViewportView(tblMain);

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).
                add(GroupLayout.TRAILING, jSeparator1).
                add(pnlCorpoLayout.createSequentialGroup().addContainerGap().
                add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).
                add(pnlCorpoLayout.createSequentialGroup().
                add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).
                add(pnlCorpoLayout.createSequentialGroup().
                add(jLabel1).addPreferredGap(LayoutStyle.RELATED, 308, GroupLayout.PREFERRED_SIZE)).
                add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup().
                add(txtCaminho, GroupLayout.DEFAULT_SIZE, 716, Short.MAX_VALUE).
                addPreferredGap(LayoutStyle.RELATED).add(btnProcurar))).add(11, 11, 11)).
                add(pnlCorpoLayout.createSequentialGroup().
                add(scrlPlano).addContainerGap()))));
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).
                add(pnlCorpoLayout.createSequentialGroup().
                add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE).
                addPreferredGap(LayoutStyle.RELATED).
                add(jLabel1).addPreferredGap(LayoutStyle.RELATED).
                add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).
                add(txtCaminho, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(btnProcurar)).
                addPreferredGap(LayoutStyle.UNRELATED).
                add(scrlPlano, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)));

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }

    /**
     * Opens the chooser; on approval it loads and validates the selected file.
     */
    private void btnProcurarActionPerformed(ActionEvent evt) {
        selecionarDiretorio();
    }

    /**
     * Runs the import of the variations already loaded and validated.
     */
    private void btnExportarActionPerformed(ActionEvent evt) {
        importar();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * Starts from NoTypePermission.NONE, so XStream denies every type unless a later permission
     * allows it. Nulls, primitives, String, the listed classes and any Collection subtype are then
     * allowed. The aliases map the elements FolhaPagamento, Retencao and Empenho onto the folha
     * classes.
     */
    private void prepararXStream() {
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{
            String.class, Variacoes.class, Variacao.class,
            Cabecalho.class, Retencao.class, Despesa.class
        });
        xstream.allowTypeHierarchy(java.util.Collection.class);
        xstream.alias("FolhaPagamento", Cabecalho.class);
        xstream.alias("Retencao", Retencao.class);
        xstream.alias("Empenho", Despesa.class);
    }

    /**
     * The filter limits the chooser to files ending in .xml. On approval the absolute path goes
     * into txtCaminho and carregar reads from that text field. On cancel the path is cleared, but
     * the previously loaded list and table stay as they were.
     */
    private void selecionarDiretorio() {
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("xml", "xml", "xml");
        this.arquivo.setAcceptAllFileFilterUsed(false);
        this.arquivo.addChoosableFileFilter(fileNameExtensionFilter);
        if (this.arquivo.showOpenDialog(this.arquivo) == JFileChooser.APPROVE_OPTION) {
            String cam = this.arquivo.getSelectedFile().getAbsoluteFile().toString();
            this.txtCaminho.setText(cam);
            carregar();
        } else {
            this.txtCaminho.setText("");
        }
    }

    /**
     * Opens a new insert transaction before reading, so the next importar writes through the
     * connection that belongs to this load. A missing file shows a message and returns before any
     * parse, leaving variacoes and the table unchanged.
     */
    private void carregar() {
        this.connection = this.acesso.novaTransacao();
        this.dlg.setProgress(0);
        String caminho = this.txtCaminho.getText();
        //PEGA ARQUIVO XML
        FileInputStream input;
        try {
            input = new FileInputStream(caminho);
        } catch (FileNotFoundException ex) {
            Util.mensagemErro("Arquivo não encontrado.");
            return;
        }
        try {
            //PREPARA XSTREAM
            xstream.alias("Variacoes", Variacoes.class);
            xstream.alias("Variacao", Variacao.class);

            xstream.aliasField("Variacoes", Variacoes.class, "variacoes");
            // With variacoes as an implicit collection, the Variacao elements sit directly under
            // the root Variacoes element with no wrapping list element.
            xstream.addImplicitCollection(Variacoes.class, "variacoes");
            // Each child element of a Variacao fills the field of the same meaning; for example,
            // an IdFicha element fills idFicha and a DtReferencia2 element fills dtReferencia2.
            xstream.aliasField("Data", Variacao.class, "data");
            xstream.aliasField("IdFicha", Variacao.class, "idFicha");
            xstream.aliasField("IdReceita", Variacao.class, "idReceita");
            xstream.aliasField("Valor", Variacao.class, "valor");
            xstream.aliasField("Historico", Variacao.class, "historico");
            xstream.aliasField("IdPlano", Variacao.class, "idPlano");
            xstream.aliasField("IdFornecedor", Variacao.class, "idFornecedor");
            xstream.aliasField("IdContrato", Variacao.class, "idContrato");
            xstream.aliasField("IdRecurso", Variacao.class, "idRecurso");
            xstream.aliasField("IdConvenio", Variacao.class, "idConvenio");
            xstream.aliasField("IdEmpenho", Variacao.class, "idEmpenho");
            xstream.aliasField("IdConta", Variacao.class, "idConta");
            xstream.aliasField("IdFichaDespesa", Variacao.class, "idFichaDespesa");
            xstream.aliasField("IdProcesso", Variacao.class, "idProcesso");
            xstream.aliasField("IdExtra", Variacao.class, "idExtra");
            xstream.aliasField("TipoFicha", Variacao.class, "tipoFicha");
            xstream.aliasField("Ano", Variacao.class, "ano");
            xstream.aliasField("Vencimento", Variacao.class, "vencimento");
            xstream.aliasField("Numero", Variacao.class, "numero");
            xstream.aliasField("DtReferencia", Variacao.class, "dtReferencia");
            xstream.aliasField("Regdespesa", Variacao.class, "regdespesa");
            xstream.aliasField("DtReferencia2", Variacao.class, "dtReferencia2");

            // Any failure in the parse or while filling the table ends up in the single catch
            // below. If the table step fails, variacoes already holds the new list.
            this.variacoes = ((Variacoes) xstream.fromXML(input));
            preencherTabela();
        } catch (Exception ex) {
            Util.erro("Falha ao carregar arquivo.", ex);
        } finally {
            try {
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Inserts every loaded variation in file order on connection. The first failure rolls back all
     * rows inserted in this run and closes the connection. If every insert succeeds, the whole
     * batch is committed at once, so an import either saves all rows or none.
     */
    private void importar() {
        // Covers both cases: no file loaded yet (variacoes is null) and a file whose root held no
        // Variacao elements.
        if (this.variacoes == null || this.variacoes.getVariacoes().isEmpty()) {
            Util.mensagemAlerta("Arquivo não contém variações a serem importadas!");
            return;
        }
        // Reflects the validation of the last loaded file, so the user has to load a file without
        // inconsistencies before anything is written.
        if (possuiErro) {
            Util.mensagemAlerta("Arquivo possui Inconsistência!");
            return;
        }
        try {
            this.dlg.getLabel().setText("Importando...");
            for (Variacao v : this.variacoes.getVariacoes()) {
                inserirItem(v);
            }
        } catch (Exception ex) {
            // The rollback also undoes rows inserted earlier in the loop, not only the one that
            // failed.
            try {
                Util.erro("Falha ao importar arquivo!", ex);
                this.connection.rollback();
                this.connection.close();
            } catch (SQLException ex1) {
                Logger.getLogger(DlgImportarVariacaoXml.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return;
        }
        // The commit runs only after the loop has finished without exceptions; a commit failure is
        // logged, and the success message is still shown.
        try {
            this.connection.commit();
            this.connection.close();
        } catch (SQLException ex) {
            Logger.getLogger(DlgImportarVariacaoXml.class.getName()).log(Level.SEVERE, null, ex);
        }
        Util.mensagemInformacao("Importado com sucesso!");
    }

    /**
     * Builds one INSERT for a Variacao and runs it on connection. Outside SQL Server, the
     * ID_VARIACAO value comes from the GEN_ID_VARIACAO generator, fetched once per row and written
     * into the SQL text. On SQL Server the column and its value are left out of the statement. The
     * organ id and the exercise year come from Global and are also written as literals, while the
     * 22 file values are bound as parameters.
     */
    private void inserirItem(Variacao v) throws SQLException {
        int idVariacao = 0;
        //FORA DO SQLSERVER O ID DA VARIAÇÃO VEM DO GENERATOR
        if (!acesso.getSgbd().equals("sqlserver")) {
            idVariacao = Acesso.generatorFirebird(this.acesso.getEddyConexao(), "GEN_ID_VARIACAO");
        }
        // The column order here must match the order of the valores array. The first 21
        // placeholders take DATA through ID_PROCESSO, and the last placeholder, after the literal
        // values, takes DT_REFERENCIA2 from the 22nd array element.
        String sql = "INSERT INTO CONTABIL_VARIACAO \n"
                + "(DATA, \n"
                + "ID_FICHA, \n"
                + "ID_EMPENHO, \n"
                + "HISTORICO, \n"
                + "VALOR, \n"
                + "ID_EXTRA, \n"
                + "TIPO_FICHA, \n"
                + "ANO, \n"
                + "ID_REGPLANO, \n"
                + "ID_FORNECEDOR, \n"
                + "ID_CONTRATO, \n"
                + "ID_RECEITA, \n"
                + "ID_RECURSO, \n"
                + "ID_CONVENIO, \n"
                + "VENCIMENTO, \n"
                + "NUMERO, \n"
                + "DT_REFERENCIA, \n"
                + "ID_CONTA, \n"
                + "ID_REGDESPESA, \n"
                + "ID_FICHA_DESPESA, \n"
                + "ID_PROCESSO,"
                + (this.acesso.getSgbd().equals("sqlserver") ? "" : "\nID_VARIACAO,")
                + "\nID_ORGAO,"
                + "\nID_EXERCICIO,"
                + "\nDT_REFERENCIA2)"
                + "\nVALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + (this.acesso.getSgbd().equals("sqlserver") ? "" : "\n" + idVariacao + ",")
                + "\n" + Util.quotarStr(Global.Orgao.id) + ","
                + "\n" + Global.exercicio + ","
                + "\n?)";
        // IdPlano is not stored as given: getIdRegPlano translates it into the id_regplano of the
        // level 6 plan entry. A blank IdPlano stays "" and becomes NULL when bound.
        String[] valores = {v.getData(), v.getIdFicha(), v.getIdEmpenho(), v.getHistorico(), v.getValor(), v.getIdExtra(), v.getTipoFicha(), v.getAno(),
            !v.getIdPlano().trim().isEmpty() ? getIdRegPlano(v.getIdPlano(), this.transacao) : "", v.getIdFornecedor(), v.getIdContrato(),
            v.getIdReceita(), v.getIdRecurso(), v.getIdConvenio(), v.getVencimento(), v.getNumero(), v.getDtReferencia(), v.getIdConta(),
            v.getRegdespesa(), v.getIdFichaDespesa(), v.getIdProcesso(), v.getDtReferencia2()};
        System.out.println(sql);
        PreparedStatement s = this.connection.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            // Every value is bound as a string, and blank or whitespace-only text becomes SQL
            // NULL. For example, a Vencimento of "" or "  " is stored as NULL, while "2" for
            // IdFicha is bound as the string "2".
            s.setString(i + 1, valores[i] == null || valores[i].trim().isEmpty() ? null : valores[i]);
        }
        s.executeUpdate();
    }

    /**
     * Same effect as closing the window, since the frame is set to DISPOSE_ON_CLOSE.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Replaces the designer model with an EddyTableModel of 23 columns. Column 0 holds the
     * inconsistency text and columns 1 to 22 hold the Variacao fields, in the order
     * preencherTabela writes them with setCellData.
     */
    private void iniciarTabela() {
        this.scrlPlano.setViewportView(this.tblMain);
        this.tableModel = new EddyTableModel();
        this.tblMain.setModel(this.tableModel);

        Column c = new Column();
        c.setColumn("Inconsistência");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Data");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.DATE);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdFicha");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdReceita");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Historico");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdPlano");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdFornecedor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdContrato");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdRecurso");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdConvenio");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdEmpenho");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdConta");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdFichaDespesa");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdProcesso");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("IdExtra");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("TipoFicha");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Ano");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Vencimento");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Numero");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("DtReferencia");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("Regdespesa");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        c = new Column();
        c.setColumn("DtReferencia 2");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        this.tableModel.addColumn(c);

        this.tblMain.setModel(this.tableModel);
        // One width per column, 23 entries in the same order as the columns added above. The loop
        // indexes this array by column number, so a new column also needs a new entry here.
        int[] tamanhoColunas = new int[]{150, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
        for (int i = 0; i < this.tblMain.getColumnModel().getColumnCount(); i++) {
            this.tblMain.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            this.tblMain.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    /**
     * Rebuilds the table from variacoes and recomputes possuiErro from scratch, so loading a new
     * file clears the state of the previous one. Each row gets its inconsistency text in column 0
     * and is painted red when that text is not empty.
     */
    private void preencherTabela() throws Exception {
        this.possuiErro = false;
        this.tableModel.clearRows();
        for (Variacao v : this.variacoes.getVariacoes()) {
            EddyTableModel.Row row = this.tableModel.addRow();
            String txtInconsistencia = verificaVariacao(v);
            if (!txtInconsistencia.isEmpty()) {
                // verificaVariacao joins its messages with a leading ", ", and substring(2)
                // removes the first two characters. For example, ", Ficha não está ativa!,
                // Fornecedor não encontrado!" becomes "Ficha não está ativa!, Fornecedor não
                // encontrado!".
                txtInconsistencia = txtInconsistencia.substring(2);
                row.setCellData(0, txtInconsistencia);
                row.setRowForeground(Color.RED);
                possuiErro = true;
            }
            // Data and Valor are shown converted through the Util parse helpers rather than as raw
            // file text.
            row.setCellData(1, Util.parseSqlToBrDate(v.getData()));
            row.setCellData(2, v.getIdFicha());
            row.setCellData(3, v.getIdReceita());
            row.setCellData(4, Util.parseSqlToBrFloat(v.getValor()));
            row.setCellData(5, v.getHistorico());
            // Shows the resolved id_regplano rather than the file's IdPlano, which costs one query
            // per row; "" appears when no level 6 entry matches.
            row.setCellData(6, getIdRegPlano(v.getIdPlano(), this.transacao));
            row.setCellData(7, v.getIdFornecedor());
            row.setCellData(8, v.getIdContrato());
            row.setCellData(9, v.getIdRecurso());
            row.setCellData(10, v.getIdConvenio());
            row.setCellData(11, v.getIdEmpenho());
            row.setCellData(12, v.getIdConta());
            row.setCellData(13, v.getIdFichaDespesa());
            row.setCellData(14, v.getIdProcesso());
            row.setCellData(15, v.getIdExtra());
            row.setCellData(16, v.getTipoFicha());
            row.setCellData(17, v.getAno());
            // The optional dates are converted only when present; an empty value leaves the cell
            // null.
            row.setCellData(18, !v.getVencimento().isEmpty() ? Util.parseSqlToBrDate(v.getVencimento()) : null);
            row.setCellData(19, v.getNumero());
            row.setCellData(20, !v.getDtReferencia().isEmpty() ? Util.parseSqlToBrDate(v.getDtReferencia()) : null);
            row.setCellData(21, v.getRegdespesa());
            row.setCellData(22, !v.getDtReferencia2().isEmpty() ? Util.parseSqlToBrDate(v.getDtReferencia2()) : null);
        }
        // Notifies the view once, after all rows have been added.
        this.tableModel.fireTableDataChanged();
    }

    /**
     * Runs every check in turn and appends one message per failed rule, so a single row can
     * collect several messages. All lookups use transacao together with Global.exercicio or
     * Global.Orgao.id. An exception stops the remaining checks and appends a generic failure
     * message, which still marks the row as inconsistent.
     */
    private String verificaVariacao(Variacao v) {
        String txtInconsistencia = "";
        try {
            // A Valor that Util.extrairDouble reads as exactly zero is rejected.
            if (Util.extrairDouble(v.getValor()) == 0.0D) {
                txtInconsistencia = txtInconsistencia + "Valor não pode ser zero!";
            }
            //CONTROLA O A FICHA ESTÁ ATIVA OU NÃO
            int resultFicha = getStatusFicha(v.getIdFicha(), this.transacao);
            if (resultFicha == 0) {
                txtInconsistencia = txtInconsistencia + ", Ficha não encontrada!";
            } else if (resultFicha == 1) {
                txtInconsistencia = txtInconsistencia + ", Ficha não está ativa!";
            }
            //CONTROLA PLANO DE CONTAS
            if (!v.getIdPlano().trim().isEmpty() && getIdRegPlano(v.getIdPlano(), this.transacao).isEmpty()) {
                txtInconsistencia = txtInconsistencia + ", Plano de contas não encontrado!";
            }
            //CONTROLA FORNCEDOR CASO O EVENTO EXIJA
            if (v.getIdFornecedor().trim().isEmpty() && getRequerFornecedor(v.getIdFicha(), this.transacao)) {
                txtInconsistencia = txtInconsistencia + ", Ficha de variação exige fornecedor!";
            }
            if (!v.getIdFornecedor().trim().isEmpty() && !fornecedorExiste(v.getIdFornecedor(), this.transacao)) {
                txtInconsistencia = txtInconsistencia + ", Fornecedor não encontrado!";
            }
            //CONTROLA CONTRATO
            if (!v.getIdContrato().trim().isEmpty() && !contratoExiste(v.getIdContrato(), this.transacao)) {
                txtInconsistencia = txtInconsistencia + ", Contrato não encontrado!";
            }
            //CONTROLA CONVÊNIO
            if (!v.getIdConvenio().trim().isEmpty() && !convenioExiste(v.getIdConvenio(), this.transacao)) {
                txtInconsistencia = txtInconsistencia + ", Convênio não encontrado!";
            }
            //CONTROLA DATA REFERÊNCIA
            if (v.getDtReferencia().trim().isEmpty() && getRequerDataReferencia(v.getIdFicha(), this.transacao, 1)) {
                txtInconsistencia = txtInconsistencia + ", Ficha exige data de referência!";
            }
            //CONTROLA DATA REFERÊNCIA 2
            if (v.getDtReferencia2().trim().isEmpty() && getRequerDataReferencia(v.getIdFicha(), this.transacao, 2)) {
                txtInconsistencia = txtInconsistencia + ", Ficha exige data de referência 2!";
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar item!", ex);
            txtInconsistencia = txtInconsistencia + ", Falha ao validar item!";
        }
        return txtInconsistencia;
    }

    /**
     * Reads the first event row for the ficha in the current exercise, without filtering on
     * tipo_evento. Returns true only when REQUER_FORNECEDOR is exactly "S". No row, or an SQL
     * error after its message, gives false, so the supplier is then treated as optional.
     */
    private boolean getRequerFornecedor(String ficha, EddyConnection c) {
        try {
            String sql = "SELECT E.REQUER_FORNECEDOR FROM CONTABIL_EVENTO E\n"
                    + " WHERE E.ID_FICHA = ?"
                    + "\n AND E.ID_EXERCICIO = " + Global.exercicio;
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, ficha);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return "S".equals(rs.getString("REQUER_FORNECEDOR"));
            } else {
                return false;
            }
        } catch (SQLException ex) {
            Util.erro("Erro ao buscar fornecedor", ex);
            return false;
        }
    }

    /**
     * 1 reads REQUER_REFERENCIA and 2 reads REQUER_REFERENCIA2 from the first event row for the
     * ficha in the current exercise. The result is true only for "S", and false when there is no
     * row or the query fails.
     */
    private boolean getRequerDataReferencia(String ficha, EddyConnection c, Integer ref1Ouref2) {
        try {
            String campo = "";
            if (ref1Ouref2.intValue() == 1) {
                campo = "E.REQUER_REFERENCIA";
            } else if (ref1Ouref2.intValue() == 2) {
                campo = "E.REQUER_REFERENCIA2";
            }
            String sql = "SELECT " + campo + " FROM CONTABIL_EVENTO E"
                    + "\n WHERE E.ID_FICHA = ?"
                    + "\n AND E.ID_EXERCICIO = " + Global.exercicio;
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, ficha);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return "S".equals(rs.getString(1));
            } else {
                return false;
            }
        } catch (SQLException ex) {
            Util.erro("Erro ao buscar fornecedor", ex);
            return false;
        }
    }

    /**
     * Limited to events of type VAR in the current exercise. When there is no row, result stays 0.
     * ATIVO equal to "S" gives 2 and any other value gives 1. An error shows a message and returns
     * whatever result held at that point. The finally block closes the statement through the
     * result set.
     */
    private int getStatusFicha(String idFicha, EddyConnection c) {
        int result = 0;
        String sql = "select e.ATIVO\n"
                + "from contabil_evento e \n"
                + "where e.id_ficha = ?\n"
                + "and e.tipo_evento = 'VAR'"
                + "\nand e.ID_EXERCICIO = " + Global.exercicio;
        ResultSet rs = null;
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, idFicha);
            rs = ps.executeQuery();
            if (rs.next()) {
                if (rs.getString("ATIVO").equals("S")) {
                    result = 2;
                } else {
                    result = 1;
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar ficha!", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    /**
     * Counts suppliers with this id in the current organ, and any count other than zero means the
     * supplier exists. An error shows a message and returns false.
     */
    private boolean fornecedorExiste(String idFornecedor, EddyConnection c) {
        String sql = "select count(1) \n"
                + "from fornecedor f \n"
                + "where f.id_fornecedor = ?\n"
                + "and f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = null;
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, idFornecedor);
            rs = ps.executeQuery();
            if (rs.next() && rs.getInt(1) != 0) {
                return true;
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar fornecedor!", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return false;
    }

    /**
     * A contract counts as found when the id matches either id_contrato or id_parente in the
     * current organ. The id is quoted into the SQL text with Util.quotarStr rather than bound as a
     * parameter.
     */
    private boolean contratoExiste(String idContrato, EddyConnection c) {
        String sql = "select count(1)\n"
                + "from contabil_contrato c\n"
                + "where (c.id_contrato =  " + Util.quotarStr(idContrato) + "or c.id_parente =  " + Util.quotarStr(idContrato) + ")"
                + "\nand c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = null;
        try {
            rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next() && rs.getInt(1) != 0) {
                return true;
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar ficha!", ex);
        } finally {
            try {
                rs.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return false;
    }

    /**
     * Two scalar subqueries count the convênio rows and the contabil_convenio_adit rows for the id
     * in the current organ, and either count above zero means found. Firebird needs a FROM clause,
     * so the query selects from its one-row rdb$database table; on SQL Server the FROM clause is
     * dropped.
     */
    private boolean convenioExiste(String idConvenio, EddyConnection c) {
        String fromDb = "from rdb$database";
        if (acesso.getSgbd().equals("sqlserver")) {
            fromDb = "";
        }
        String sql = "select (select count(1)\n"
                + "from contabil_convenio c\n"
                + "where  c.id_convenio = " + Util.quotarStr(idConvenio) + "\n"
                + "and c.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n),("
                + "\nselect count(1)"
                + "\nfrom contabil_convenio_adit a"
                + "\nwhere a.id_convenio = " + Util.quotarStr(idConvenio) + "\n"
                + "and a.id_orgao =   " + Util.quotarStr(Global.Orgao.id) + ")"
                + "\n" + fromDb;
        ResultSet rs = null;
        try {
            rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next() && (rs.getInt(1) != 0 || rs.getInt(2) != 0)) {
                return true;
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar ficha!", ex);
        } finally {
            try {
                rs.getStatement().close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return false;
    }

    /**
     * Looks up only plan entries of level 6 in the current exercise and returns the first
     * id_regplano found. It returns "" when nothing matches or after an error message.
     * verificaVariacao treats "" as not found, and inserirItem turns it into NULL.
     */
    private String getIdRegPlano(String idPlano, EddyConnection c) {
        String sql = "SELECT P.id_regplano\n"
                + "FROM contabil_plano_conta P\n"
                + "WHERE P.id_plano = " + Util.quotarStr(idPlano) + "\n"
                + "AND P.id_exercicio = " + Global.exercicio + "\n"
                + "and p.nivel = 6";
        ResultSet rs = null;
        String idRegPlano;
        try {
            rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                idRegPlano = rs.getString(1);
                return idRegPlano;
            } else {
                return "";
            }
        } catch (Exception ex) {
            Util.erro("Falha ao verificar plano de contas!", ex);
        } finally {
            try {
                rs.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return "";
    }
}
