/*
 * Swing form that records or edits one row of CONTABIL_LANCTO_RECEITA and posts it to the ledger
 * through Contabilizacao. The constructor fills the ficha, bank/cash, property-account and SIOPS
 * combos, then iniciarCadastro binds the table columns and, when given a key, loads the stored
 * row. Handlers on the ficha fields query the ficha and share what they find through fields such
 * as fornecedor_encontrado, convenio_encontrado, isImovelObrigatorio, isRedutor and id_receita,
 * which also decide which optional panels show. Saving runs permitirSalvar, then salvarRegistro
 * writes the row and aposSalvarRegistro posts the ledger entry on the same transaction, which is
 * committed only when exactly one row changed.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Parceiro;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;
import contabil.PlanoConta;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Extends ModeloCadastro, which supplies the primary key, the internal column fields, the insert
 * and update SQL and the transaction returned by getTransacao; this class adds aposSalvarRegistro,
 * which salvarRegistro calls, and the F3, F5 and F6 hooks.
 */
public class LanctoReceitaCad extends ModeloCadastro {
    /**
     * Optional hook run by fechar after the form closes; it is set through setCallback and stays
     * null when no caller sets it.
     */
    private Callback callback;
    private Acesso acesso;
    /**
     * True only after a supplier lookup matched; every lookup path (code typed, name typed,
     * contract, convenio) rewrites it. salvarRegistro copies txtCodFornecedor into
     * campoId_fornecedor only while this is true, and permitirSalvar blocks a save when a credor
     * is required and this is false.
     */
    private boolean fornecedor_encontrado;
    /**
     * Set by buscarConvenio and by isConvenioObrigatorio from the ficha's ID_CONVENIO;
     * iniciarCadastro starts it at true for a loaded entry, so the convenio checks in
     * permitirSalvar do not block an edit on that flag alone.
     */
    private boolean convenio_encontrado;
    /**
     * Chooses the save path: insercao when the form opens without a key or after novoRegistro,
     * alteracao when a key was given, consulta after somenteConsulta, in which case salvarRegistro
     * throws. It also decides whether leaving the date field fetches a guia number and whether
     * aposSalvarRegistro inserts or alters the ledger entry.
     */
    private ModeloCadastro.TipoOperacao operacao;
    /**
     * Internal column fields registered in iniciarCadastro; their values are set in code, not
     * typed. campoId_lancto stays null when the backend string is "sqlserver", and each place that
     * uses it sits behind the same backend check.
     */
    private CampoValor campoTipo;
    private CampoValor campoTransfere;
    private CampoValor campoId_lancto;
    private CampoValor campoId_orgao;
    private CampoValor campoId_exercicio;
    private CampoValor campoComp_cadastro;
    private CampoValor campoComp_alteracao;
    private CampoValor campoId_fornecedor;
    private static final String strHistoricoPadrao = "RECEITA DO DIA";
    /**
     * Revenue code of the selected ficha. isConvenioObrigatorio sets it to the grandparent code
     * when that starts with 9, otherwise to the first eight characters of the ficha's own code;
     * getId_regplano later overwrites it with the grandparent code, or "0" when nothing matches.
     * txtValorFocusLost, aposSalvarRegistro and salvarRegistro test its prefix.
     */
    private String id_receita;

    /**
     * Builds the widgets, wires each listener to a private handler named after the widget, and
     * lays everything out with GroupLayout inside pnlCentro. Names given by setName (DATA,
     * NUM_GUIA, VALOR, HISTORICO, ID_CONVENIO and others) match column names used in this class's
     * SQL; the supplier code is left unnamed and reaches the row through campoId_fornecedor
     * instead.
     */
    private void initComponents() {
        this.pnlCentro = new JPanel();
        this.jLabel15 = new JLabel();
        this.txtData = new EddyFormattedTextField();
        this.jLabel16 = new JLabel();
        this.txtGuia = new EddyNumericField();
        this.jLabel17 = new JLabel();
        this.txtCodReceita = new JTextField();
        this.txtReceita = new JComboBox();
        this.jLabel18 = new JLabel();
        this.txtCodConta = new JTextField();
        this.txtConta = new JComboBox();
        this.jLabel19 = new JLabel();
        this.txtValor = new EddyNumericField();
        this.jLabel22 = new JLabel();
        this.scrlHistorico = new JScrollPane();
        this.txtHistorico = new JTextArea();
        this.pnlFornecedor = new JPanel();
        this.txtFornecedor = new JTextField();
        this.txtCodFornecedor = new EddyNumericField();
        this.jLabel30 = new JLabel();
        this.pnlConvenio = new JPanel();
        this.jLabel31 = new JLabel();
        this.txtConvenio = new EddyFormattedTextField();
        this.pnlImovel = new JPanel();
        this.jLabel20 = new JLabel();
        this.txtImovel = new JComboBox();
        this.txtCodigo = new EddyFormattedTextField();
        this.pnlContrato = new JPanel();
        this.jLabel32 = new JLabel();
        this.txtContrato = new EddyFormattedTextField();
        this.lblCodigo = new JLabel();
        this.pnlBaixo = new JPanel();
        this.btnSalvarNovo = new JButton();
        this.btnSalvarFechar = new JButton();
        this.btnCancelar = new JButton();
        this.labAjuda1 = new EddyLinkLabel();
        this.jPanel2 = new JPanel();
        this.pnlAlienacao = new JPanel();
        this.txtValor1 = new EddyNumericField();
        this.jLabel21 = new JLabel();
        this.chkTransfere = new JCheckBox();
        this.comboSiops = new JComboBox();
        this.lblSiops = new JLabel();
        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());
        this.pnlCentro.setBackground(new Color(255, 255, 255));
        this.pnlCentro.setAutoscrolls(true);
        this.pnlCentro.setFont(new Font("Tahoma", 0, 12));
        this.jLabel15.setFont(new Font("SansSerif", 0, 12));
        this.jLabel15.setForeground(new Color(255, 0, 0));
        this.jLabel15.setText("Data:");
        this.txtData.setForeground(new Color(255, 0, 0));
        this.txtData.setFont(new Font("Dialog", 1, 12));
        this.txtData.setMask("##/##/####");
        this.txtData.setName("DATA");
        // Selecting all on focus lets the user overtype the date; on focus loss a new entry
        // refreshes the guia number, because in one mode that number is the id of the cash
        // register for this date.
        this.txtData.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                LanctoReceitaCad.this.txtDataFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtDataFocusLost(evt);
            }
        });
        // keyReleased completes the date once only the day has been typed; see txtDataKeyReleased.
        this.txtData.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtDataKeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtDataKeyReleased(evt);
            }
        });
        this.jLabel16.setFont(new Font("Dialog", 0, 11));
        this.jLabel16.setText("Nº da guia/BAR:");
        // Integer-only with an empty decimal format, so the guia holds a plain whole number,
        // matching the String.valueOf of an int that obterNumeroGuia writes here.
        this.txtGuia.setDecimalFormat("");
        this.txtGuia.setIntegerOnly(true);
        this.txtGuia.setName("NUM_GUIA");
        this.txtGuia.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtGuiaKeyPressed(evt);
            }
        });
        this.jLabel17.setFont(new Font("Dialog", 1, 11));
        this.jLabel17.setForeground(new Color(51, 51, 255));
        this.jLabel17.setText("Ficha N°:");
        this.txtCodReceita.setForeground(new Color(51, 51, 255));
        this.txtCodReceita.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtCodReceitaFocusLost(evt);
            }
        });
        this.txtCodReceita.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodReceitaKeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodReceitaKeyReleased(evt);
            }
        });
        this.txtReceita.setBackground(new Color(254, 254, 254));
        this.txtReceita.setFont(new Font("Dialog", 0, 12));
        this.txtReceita.setForeground(new Color(51, 51, 255));
        this.txtReceita.setName("ID_FICHA");
        // Selecting a ficha syncs the code fields and recomputes which optional panels and SIOPS
        // models apply; see txtReceitaActionPerformed.
        this.txtReceita.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LanctoReceitaCad.this.txtReceitaActionPerformed(evt);
            }
        });
        this.txtReceita.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtReceitaKeyPressed(evt);
            }
        });
        this.jLabel18.setFont(new Font("Dialog", 0, 11));
        this.jLabel18.setText("Banco/Caixa:");
        this.txtCodConta.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtCodContaFocusLost(evt);
            }
        });
        this.txtCodConta.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodContaKeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodContaKeyReleased(evt);
            }
        });
        this.txtConta.setBackground(new Color(254, 254, 254));
        this.txtConta.setFont(new Font("Dialog", 0, 12));
        this.txtConta.setName("ID_CONTA");
        this.txtConta.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LanctoReceitaCad.this.txtContaActionPerformed(evt);
            }
        });
        this.txtConta.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtContaKeyPressed(evt);
            }
        });
        this.jLabel19.setFont(new Font("Dialog", 1, 11));
        this.jLabel19.setForeground(Color.red);
        this.jLabel19.setText("Valor Receita:");
        this.txtValor.setForeground(new Color(255, 0, 0));
        this.txtValor.setFont(new Font("Dialog", 1, 12));
        this.txtValor.setName("VALOR");
        // On focus loss the sign of the value may be flipped according to the revenue code; see
        // txtValorFocusLost.
        this.txtValor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtValorFocusLost(evt);
            }
        });
        this.txtValor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtValorKeyPressed(evt);
            }
        });
        this.jLabel22.setFont(new Font("Dialog", 0, 11));
        this.jLabel22.setText("Histórico:");
        this.scrlHistorico.setName("");
        this.txtHistorico.setColumns(20);
        this.txtHistorico.setFont(new Font("Monospaced", 0, 12));
        this.txtHistorico.setRows(5);
        this.txtHistorico.setName("HISTORICO");
        this.txtHistorico.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                LanctoReceitaCad.this.txtHistoricoFocusGained(evt);
            }
        });
        this.scrlHistorico.setViewportView(this.txtHistorico);
        this.pnlFornecedor.setBackground(new Color(250, 250, 250));
        this.pnlFornecedor.setOpaque(false);
        this.txtFornecedor.setFont(new Font("Dialog", 1, 12));
        this.txtFornecedor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtFornecedorFocusLost(evt);
            }
        });
        this.txtFornecedor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtFornecedorKeyPressed(evt);
            }
        });
        // No setName here: the supplier code is written to the row through campoId_fornecedor in
        // salvarRegistro and read back from it in iniciarCadastro.
        this.txtCodFornecedor.setDecimalFormat("");
        this.txtCodFornecedor.setFont(new Font("Dialog", 1, 12));
        this.txtCodFornecedor.setIntegerOnly(true);
        this.txtCodFornecedor.setName("");
        this.txtCodFornecedor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodFornecedorKeyReleased(evt);
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodFornecedorKeyPressed(evt);
            }
        });
        this.jLabel30.setFont(new Font("Dialog", 1, 11));
        this.jLabel30.setText("Credor:");
        GroupLayout pnlFornecedorLayout = new GroupLayout(this.pnlFornecedor);
        this.pnlFornecedor.setLayout(pnlFornecedorLayout);
        pnlFornecedorLayout.setHorizontalGroup(pnlFornecedorLayout.createParallelGroup(GroupLayout.LEADING).add(pnlFornecedorLayout.createSequentialGroup().add(this.jLabel30).add(53, 53, 53).add(this.txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.txtFornecedor)));
        pnlFornecedorLayout.setVerticalGroup(pnlFornecedorLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, pnlFornecedorLayout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(pnlFornecedorLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtFornecedor, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel30))));
        this.pnlConvenio.setBackground(Color.white);
        this.pnlConvenio.setOpaque(false);
        this.jLabel31.setFont(new Font("Dialog", 0, 11));
        this.jLabel31.setText("Convênio:");
        // The same ####/#### pattern is passed literally to Util.desmascarar by
        // txtConvenioFocusLost and isAtivo, so changing the mask means changing those calls too.
        this.txtConvenio.setMask("####/####");
        this.txtConvenio.setName("ID_CONVENIO");
        this.txtConvenio.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtConvenioFocusLost(evt);
            }
        });
        this.txtConvenio.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtConvenioKeyReleased(evt);
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtConvenioKeyPressed(evt);
            }
        });
        GroupLayout pnlConvenioLayout = new GroupLayout(this.pnlConvenio);
        this.pnlConvenio.setLayout(pnlConvenioLayout);
        pnlConvenioLayout.setHorizontalGroup(pnlConvenioLayout.createParallelGroup(GroupLayout.LEADING).add(pnlConvenioLayout.createSequentialGroup().add(this.jLabel31).addPreferredGap(LayoutStyle.RELATED, 45, Short.MAX_VALUE).add(this.txtConvenio, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        pnlConvenioLayout.setVerticalGroup(pnlConvenioLayout.createParallelGroup(GroupLayout.LEADING).add(pnlConvenioLayout.createParallelGroup(GroupLayout.BASELINE).add(this.jLabel31, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE).add(this.txtConvenio, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)));
        this.pnlImovel.setBackground(new Color(255, 255, 255));
        this.jLabel20.setFont(new Font("Dialog", 0, 11));
        this.jLabel20.setText("Detalhamento:");
        this.txtImovel.setBackground(new Color(251, 251, 251));
        this.txtImovel.setFont(new Font("Dialog", 0, 12));
        this.txtImovel.setName("ID_APLICACAO");
        this.txtImovel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtImovelKeyPressed(evt);
            }
        });
        GroupLayout pnlImovelLayout = new GroupLayout(this.pnlImovel);
        this.pnlImovel.setLayout(pnlImovelLayout);
        pnlImovelLayout.setHorizontalGroup(pnlImovelLayout.createParallelGroup(GroupLayout.LEADING).add(pnlImovelLayout.createSequentialGroup().add(this.jLabel20, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(this.txtImovel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pnlImovelLayout.setVerticalGroup(pnlImovelLayout.createParallelGroup(GroupLayout.LEADING).add(pnlImovelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtImovel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel20)));
        this.txtCodigo.setForeground(new Color(51, 51, 255));
        // This mask matches the one preencherReceitas uses for the combo alias when
        // Global.lancto_receita is set, so txtReceitaActionPerformed can copy the leading
        // characters of the alias into this field and txtCodigoFocusLost can search the combo by
        // the typed text.
        this.txtCodigo.setMask("####.##.##.###");
        this.txtCodigo.setName("");
        this.txtCodigo.setPreferredSize(new Dimension(153, 21));
        this.txtCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtCodigoFocusLost(evt);
            }
        });
        this.txtCodigo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodigoKeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtCodigoKeyReleased(evt);
            }
        });
        this.pnlContrato.setBackground(new Color(255, 255, 255));
        this.jLabel32.setFont(new Font("Dialog", 0, 11));
        this.jLabel32.setText("Contrato:");
        // Contract ids are unmasked with getMask and trimmed before lookup in contratoExiste and
        // buscarContrato.
        this.txtContrato.setMask("####/####-########");
        this.txtContrato.setName("ID_CONTRATO");
        this.txtContrato.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtContratoFocusLost(evt);
            }
        });
        this.txtContrato.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                LanctoReceitaCad.this.txtContratoKeyReleased(evt);
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtContratoKeyPressed(evt);
            }
        });
        GroupLayout pnlContratoLayout = new GroupLayout(this.pnlContrato);
        this.pnlContrato.setLayout(pnlContratoLayout);
        pnlContratoLayout.setHorizontalGroup(pnlContratoLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, pnlContratoLayout.createSequentialGroup().add(this.jLabel32).add(47, 47, 47).add(this.txtContrato, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)));
        pnlContratoLayout.setVerticalGroup(pnlContratoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlContratoLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtContrato, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel32, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)));
        this.lblCodigo.setFont(new Font("Dialog", 1, 11));
        this.lblCodigo.setForeground(new Color(51, 51, 255));
        this.lblCodigo.setText("Receita:");
        this.pnlBaixo.setBackground(new Color(255, 255, 255));
        this.btnSalvarNovo.setBackground(new Color(0, 102, 0));
        this.btnSalvarNovo.setForeground(new Color(255, 255, 255));
        // The mnemonics give Alt shortcuts; the F3, F6 and F5 keys named in the tooltips reach
        // these buttons through eventoF3, eventoF6 and eventoF5, which fire only while the button
        // is visible and enabled.
        this.btnSalvarNovo.setMnemonic('O');
        this.btnSalvarNovo.setText("Salvar & Novo");
        this.btnSalvarNovo.setToolTipText("Salvar & Novo - F3");
        this.btnSalvarNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LanctoReceitaCad.this.btnSalvarNovoActionPerformed(evt);
            }
        });
        this.btnSalvarNovo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.btnSalvarNovoKeyPressed(evt);
            }
        });
        this.btnSalvarFechar.setBackground(new Color(250, 250, 250));
        this.btnSalvarFechar.setFont(new Font("Dialog", 0, 12));
        this.btnSalvarFechar.setMnemonic('F');
        this.btnSalvarFechar.setText("Salvar & Fechar");
        this.btnSalvarFechar.setToolTipText("Salvar & Fechar - F6");
        this.btnSalvarFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LanctoReceitaCad.this.btnSalvarFecharActionPerformed(evt);
            }
        });
        this.btnCancelar.setBackground(new Color(250, 250, 250));
        this.btnCancelar.setFont(new Font("Dialog", 0, 12));
        this.btnCancelar.setMnemonic('C');
        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.setToolTipText("Cancelar - F5");
        this.btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                LanctoReceitaCad.this.btnCancelarActionPerformed(evt);
            }
        });
        this.labAjuda1.setBackground(new Color(255, 255, 255));
        this.labAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        this.labAjuda1.setText("Ajuda");
        this.labAjuda1.setFont(new Font("Dialog", 0, 11));
        this.labAjuda1.setName("");
        this.labAjuda1.setOpaque(false);
        // A click opens the help page for this screen through labAjuda1MouseClicked.
        this.labAjuda1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                LanctoReceitaCad.this.labAjuda1MouseClicked(evt);
            }
        });
        GroupLayout pnlBaixoLayout = new GroupLayout(this.pnlBaixo);
        this.pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlBaixoLayout.createSequentialGroup().add(this.btnSalvarNovo).addPreferredGap(LayoutStyle.RELATED).add(this.btnSalvarFechar).addPreferredGap(LayoutStyle.RELATED).add(this.btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        pnlBaixoLayout.setVerticalGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlBaixoLayout.createSequentialGroup().add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE).add(this.btnSalvarFechar).add(this.btnSalvarNovo).add(this.btnCancelar).add(this.labAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(0, 11, Short.MAX_VALUE)));
        this.jPanel2.setBackground(new Color(250, 249, 249));
        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        // jPanel2 has no children; it is a blank column on the right of the form with a preferred
        // size of 119 by 646 that can stretch in both directions.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(0, 119, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(0, 646, Short.MAX_VALUE));
        this.pnlAlienacao.setBackground(new Color(255, 255, 255));
        this.txtValor1.setFont(new Font("Dialog", 1, 12));
        // Named VL_ALIENACAO and shown together with pnlImovel, only while isImovelObrigatorio is
        // true.
        this.txtValor1.setName("VL_ALIENACAO");
        this.txtValor1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                LanctoReceitaCad.this.txtValor1FocusLost(evt);
            }
        });
        this.txtValor1.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                LanctoReceitaCad.this.txtValor1KeyPressed(evt);
            }
        });
        this.jLabel21.setFont(new Font("Dialog", 1, 11));
        this.jLabel21.setText("Valor Contábil:");
        GroupLayout pnlAlienacaoLayout = new GroupLayout(this.pnlAlienacao);
        this.pnlAlienacao.setLayout(pnlAlienacaoLayout);
        pnlAlienacaoLayout.setHorizontalGroup(pnlAlienacaoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlAlienacaoLayout.createSequentialGroup().add(0, 0, 0).add(this.jLabel21).addPreferredGap(LayoutStyle.RELATED).add(this.txtValor1, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE).addContainerGap(29, Short.MAX_VALUE)));
        pnlAlienacaoLayout.setVerticalGroup(pnlAlienacaoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlAlienacaoLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtValor1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel21)));
        // chkTransfere is stored as S or N in TRANSFERE by salvarRegistro; the constructor shows
        // it only for two login names, and somenteConsulta hides it.
        this.chkTransfere.setBackground(new Color(254, 254, 254));
        this.chkTransfere.setFont(new Font("Dialog", 0, 11));
        this.chkTransfere.setText("Fazer Transferência de Disponibilidade Extra para Orçamentária");
        this.comboSiops.setBackground(new Color(254, 254, 254));
        this.comboSiops.setFont(new Font("Dialog", 0, 12));
        this.comboSiops.setForeground(new Color(51, 51, 255));
        // Its items are Valor objects, with id -1 as the blank choice when filled by
        // preencherSiopsDinamico; the save handlers read the selected id with Util.extrairInteiro.
        this.comboSiops.setName("ID_SIOPS");
        this.lblSiops.setFont(new Font("Dialog", 1, 11));
        this.lblSiops.setText("Modelo SIOPS:");
        GroupLayout pnlCentroLayout = new GroupLayout(this.pnlCentro);
        this.pnlCentro.setLayout(pnlCentroLayout);
        // Horizontal layout: labels in one column, inputs in the next, the optional panels
        // spanning the full width, the transfer box right-aligned, and jPanel2 at the right edge.
        pnlCentroLayout.setHorizontalGroup(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCentroLayout.createSequentialGroup().add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCentroLayout.createSequentialGroup().add(16, 16, 16).add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(this.pnlFornecedor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.pnlImovel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(pnlCentroLayout.createSequentialGroup().add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(this.jLabel15).add(this.jLabel18).add(this.jLabel19).add(this.lblCodigo).add(this.jLabel17).add(this.jLabel16)).addPreferredGap(LayoutStyle.RELATED).add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCentroLayout.createSequentialGroup().add(this.txtCodConta, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).add(6, 6, 6).add(this.txtConta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(pnlCentroLayout.createSequentialGroup().add(this.txtCodReceita, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.txtReceita, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(pnlCentroLayout.createSequentialGroup().add(this.txtValor, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE).add(62, 62, 62).add(this.pnlAlienacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(0, 198, Short.MAX_VALUE)).add(pnlCentroLayout.createSequentialGroup().add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, this.txtCodigo, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE).add(GroupLayout.LEADING, this.txtData, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE).add(GroupLayout.LEADING, this.txtGuia, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.lblSiops).addPreferredGap(LayoutStyle.RELATED).add(this.comboSiops, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)))).add(this.pnlBaixo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.scrlHistorico).add(pnlCentroLayout.createSequentialGroup().add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(this.jLabel22).add(this.pnlContrato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.pnlConvenio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(0, 0, Short.MAX_VALUE)))).add(pnlCentroLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.chkTransfere))).addPreferredGap(LayoutStyle.RELATED).add(this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // Vertical order: date, guia beside SIOPS, revenue code, ficha, bank/cash, value beside
        // pnlAlienacao, then the property, convenio, contract and supplier panels, the history,
        // the transfer box and the buttons.
        pnlCentroLayout.setVerticalGroup(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCentroLayout.createSequentialGroup().add(21, 21, 21).add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtData, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel15)).add(9, 9, 9).add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtGuia, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel16).add(this.comboSiops, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.lblSiops)).addPreferredGap(LayoutStyle.RELATED).add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtCodigo, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.lblCodigo)).addPreferredGap(LayoutStyle.RELATED).add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING).add(pnlCentroLayout.createSequentialGroup().add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(this.txtCodReceita, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.txtReceita, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.jLabel17)).add(8, 8, 8).add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(this.jLabel18).add(this.txtCodConta, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(this.txtConta, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE).add(this.jLabel19).add(this.txtValor, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))).add(this.pnlAlienacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(this.pnlImovel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(this.pnlConvenio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(this.pnlContrato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(this.pnlFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(20, 20, 20).add(this.jLabel22).addPreferredGap(LayoutStyle.RELATED).add(this.scrlHistorico, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.chkTransfere).add(18, 18, 18).add(this.pnlBaixo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(13, Short.MAX_VALUE)).add(pnlCentroLayout.createSequentialGroup().addContainerGap().add(this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        add(this.pnlCentro, "Center");
    }

    private void txtConvenioKeyReleased(KeyEvent evt) {
    }

    /**
     * Strips the mask and looks the convenio up; when it is not found the field is cleared and
     * convenio_encontrado becomes false, which later blocks saving when a convenio is required.
     */
    private void txtConvenioFocusLost(FocusEvent evt) {
        buscarConvenio(Util.desmascarar("####/####", this.txtConvenio.getText()));
    }

    /**
     * Enter moves focus to the next component; every other key is left to the field. The other
     * key-pressed handlers that call proximoFoco work the same way.
     */
    private void txtConvenioKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    /**
     * Searches suppliers by the typed name; a match fills both code and name, no match clears
     * both.
     */
    private void txtFornecedorFocusLost(FocusEvent evt) {
        buscarFornecedor(this.txtFornecedor.getText());
    }

    /**
     * Runs on every key release, so the name follows the code as it is typed: "12" looks up
     * supplier 12, while an empty or non-numeric text clears the name and marks the supplier as
     * not found. iniciarCadastro calls this with a null event to resolve a loaded code.
     */
    private void txtCodFornecedorKeyReleased(KeyEvent evt) {
        if (Util.isInteger(this.txtCodFornecedor.getText())) {
            this.txtFornecedor.setText(buscarFornecedor(Integer.parseInt(this.txtCodFornecedor.getText())));
        } else {
            this.txtFornecedor.setText("");
            this.fornecedor_encontrado = false;
        }
    }

    private void txtCodFornecedorFocusLost(FocusEvent evt) {
        if (!this.fornecedor_encontrado) {
            this.txtCodFornecedor.setText("");
            this.txtFornecedor.setText("");
        }
    }

    private void txtContaKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtCodContaKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtReceitaKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtCodReceitaKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtHistoricoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtValorKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtGuiaKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtDataKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    /**
     * Runs whenever the ficha combo changes. With a selection it copies the ficha id into
     * txtCodReceita and the leading alias text into txtCodigo, rebuilds the SIOPS combo for that
     * ficha and recomputes the supplier, convenio and contract panels; when a credor is required
     * it tries to derive the supplier from the convenio. With no selection, as after
     * setSelectedIndex(-1) in preencherReceitas, it hides SIOPS and clears both code fields.
     */
    private void txtReceitaActionPerformed(ActionEvent evt) {
        if (this.txtReceita.getSelectedItem() != null) {
            this.txtCodReceita.setText(ModeloCadastro.extrairValorItemSelecionadoCombo(this.txtReceita).getValor().toString());
            this.txtCodigo.setText(this.txtReceita.getSelectedItem().toString().substring(0, 13));
            boolean exibirFornecedor = isFornecedorObrigatorio();
            this.pnlFornecedor.setVisible(exibirFornecedor);
            String ficha = this.txtCodReceita.getText();
            // getSiopsFicha reads the ficha id that was just written into txtCodReceita above, so
            // these steps must stay in this order.
            preencherSiopsDinamico(getSiopsFicha(ficha));
            // isConvenioObrigatorio runs before preencheFornecedor because it may write the
            // ficha's convenio into txtConvenio, which preencheFornecedor reads; it also sets
            // convenio_encontrado, id_receita and isRedutor.
            boolean exibirConvenio = isConvenioObrigatorio();
            boolean exibirContrato = isFichaContrato();
            this.pnlConvenio.setVisible((exibirConvenio) || (isFichaConvenio()));
            if ((exibirFornecedor) && (exibirFornecedor)) {
                preencheFornecedor();
            }
            this.pnlContrato.setVisible(exibirContrato);
        } else {
            this.comboSiops.setVisible(false);
            this.lblSiops.setVisible(false);
            this.txtCodReceita.setText("");
            this.txtCodigo.setText("");
        }
    }

    private void txtCodContaKeyReleased(KeyEvent evt) {
    }

    private void txtCodReceitaKeyReleased(KeyEvent evt) {
    }

    /**
     * Only a new entry refreshes the guia, so editing a stored entry keeps its number when the
     * date changes.
     */
    private void txtDataFocusLost(FocusEvent evt) {
        if (this.operacao == TipoOperacao.insercao) {
            obterNumeroGuia();
        }
    }

    private void txtHistoricoFocusGained(FocusEvent evt) {
        this.txtHistorico.selectAll();
    }

    private void txtDataFocusGained(FocusEvent evt) {
        this.txtData.selectAll();
    }

    /**
     * Mirrors the selected account id into txtCodConta; txtCodContaFocusLost does the reverse.
     */
    private void txtContaActionPerformed(ActionEvent evt) {
        if (this.txtConta.getSelectedItem() != null) {
            this.txtCodConta.setText(ModeloCadastro.extrairValorItemSelecionadoCombo(this.txtConta).getValor().toString());
        } else {
            this.txtCodConta.setText("");
        }
    }

    /**
     * Blocks the save only when all three hold: a SIOPS item is selected and its id is -1 (the
     * blank choice), Global.modeloSiops is on, and the ficha has SIOPS models. With no item
     * selected at all, as right after preencherSiops, the save goes ahead unchecked. Example: a
     * ficha with models 4 and 9 and the blank entry chosen shows the warning and nothing is saved.
     */
    private void btnSalvarNovoActionPerformed(ActionEvent evt) {
        String idFicha = this.txtCodReceita.getText();
        Valor cv = (Valor) this.comboSiops.getSelectedItem();
        if (cv != null) {
            int idSiops = Util.extrairInteiro(cv.getValor());
            if ((idSiops == -1) && (Global.modeloSiops) && (getSiopsFicha(idFicha).length != 0)) {
                JOptionPane.showMessageDialog(this, "Por Favor selecione algum modelo SIOPS!", "Atenção", JOptionPane.WARNING_MESSAGE);
            } else {
                salvarRegistro(true);
            }
        } else {
            salvarRegistro(true);
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        cancelar();
    }

    /**
     * Same SIOPS check as btnSalvarNovoActionPerformed, but a successful save closes the form
     * instead of clearing it for the next entry.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        String idFicha = this.txtCodReceita.getText();
        Valor cv = (Valor) this.comboSiops.getSelectedItem();
        if (cv != null) {
            int idSiops = Util.extrairInteiro(cv.getValor());
            if ((idSiops == -1) && (Global.modeloSiops) && (getSiopsFicha(idFicha).length != 0)) {
                JOptionPane.showMessageDialog(this, "Por Favor selecione algum modelo SIOPS!", "Atenção", JOptionPane.WARNING_MESSAGE);
            } else {
                salvarRegistro(false);
            }
        } else {
            salvarRegistro(false);
        }
    }

    /**
     * Makes the value negative when id_receita starts with 9: typing 150,00 becomes -150,00 on
     * focus loss, while values already negative or zero are kept. An empty field returns at once.
     * id_receita comes from the last ficha lookup.
     */
    private void txtValorFocusLost(FocusEvent evt) {
        if (this.txtValor.getText().length() == 0) {
            return;
        }
        try {
            if ((this.txtValor.getDoubleValue() > 0.0D) && (this.id_receita.substring(0, 1).equals("9"))) {
                this.txtValor.setValue(this.txtValor.getDoubleValue() * -1.0D);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selects the combo item whose value is the typed ficha id, then recomputes the supplier,
     * SIOPS, contract, convenio and property panels from that selection.
     */
    private void txtCodReceitaFocusLost(FocusEvent evt) {
        ModeloCadastro.selecionarItemCombo(this.txtReceita, Util.parseSqlInt(this.txtCodReceita.getText()));
        boolean exibirFornecedor = isFornecedorObrigatorio();
        this.pnlFornecedor.setVisible(exibirFornecedor);
        if (isFornecedorObrigatorio()) {
            preencheFornecedor();
        }
        // The SIOPS combo is rebuilt only when a code was typed; a blank code keeps its previous
        // contents.
        if ((this.txtCodReceita.getText() != null) && (!this.txtCodReceita.getText().equals(""))) {
            preencherSiopsDinamico(getSiopsFicha(this.txtCodReceita.getText()));
        }
        boolean exibirContrato = isFichaContrato();
        this.pnlContrato.setVisible(exibirContrato);
        boolean exibirConvenio = isConvenioObrigatorio();
        this.pnlConvenio.setVisible((exibirConvenio) || (isFichaConvenio()));
        // isImovelObrigatorio was just recomputed by the isConvenioObrigatorio call above, so
        // these lines must come after it; that call only shows the panels, while these also hide
        // them.
        this.pnlImovel.setVisible(this.isImovelObrigatorio);
        this.pnlAlienacao.setVisible(this.isImovelObrigatorio);
    }

    /**
     * Rebuilds the SIOPS combo from the ids linked to the ficha. An empty array hides label and
     * combo; otherwise a blank Valor with id -1 comes first, then each id is queried separately
     * and the matching rows of the current exercise with nivel above 0 are appended. Example: {4,
     * 9} gives the blank entry followed by the rows for 4 and 9. Query errors are ignored, so a
     * failed id simply adds nothing.
     */
    private void preencherSiopsDinamico(int[] blocos) {
        this.comboSiops.removeAllItems();
        int i = 0;
        if (blocos.length == 0) {
            this.lblSiops.setVisible(false);
            this.comboSiops.setVisible(false);
        } else {
            this.comboSiops.addItem(new Valor(Integer.valueOf(-1), ""));
            while (i < blocos.length) {
                String sql = "select ID_SIOPS, DESCRICAO from CONTABIL_SIOPS where nivel > 0 \nand ID_EXERCICIO =  " + Global.exercicio + "\nand ID_SIOPS = " + blocos[i];

                Connection c = null;
                try {
                    // Each id opens and closes its own connection from acesso.novaTransacao,
                    // separate from the form's transaction.
                    c = this.acesso.novaTransacao();
                    ResultSet rs = c.createStatement().executeQuery(sql);
                    while (rs.next()) {
                        this.comboSiops.addItem(new Valor(rs.getString("ID_SIOPS"), rs.getString("DESCRICAO")));
                    }
                } catch (SQLException ex) {
                } finally {
                    try {
                        c.close();
                    } catch (SQLException ex) {
                    }
                }
                i++;
                this.lblSiops.setVisible(true);
                this.comboSiops.setVisible(true);
            }
        }
    }

    /**
     * When only the day has been typed, fills in the competence month with two digits and the
     * exercise year: typing 15 in competence month 3 sets 15, then 03, then the year. The length-2
     * test makes this happen right after the second digit of the day.
     */
    private void txtDataKeyReleased(KeyEvent evt) {
        if (Util.desmascarar("  /  /    ", this.txtData.getText()).length() == 2) {
            this.txtData.setText(this.txtData.getText().substring(0, 2) + Util.formatar("00", Byte.valueOf(Global.Competencia.mes)) + Global.exercicio);
        }
    }

    private void txtImovelKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    /**
     * Finds the ficha whose alias matches the typed revenue code, then recomputes the convenio and
     * property panels; isConvenioObrigatorio must run before isImovelObrigatorio is read because
     * it sets that flag.
     */
    private void txtCodigoFocusLost(FocusEvent evt) {
        Util.buscarItemCombo(this.txtCodigo.getText(), this.txtReceita);
        boolean exibirConvenio = isConvenioObrigatorio();
        this.pnlConvenio.setVisible((exibirConvenio) || (isFichaConvenio()));
        this.pnlImovel.setVisible(this.isImovelObrigatorio);
        this.pnlAlienacao.setVisible(this.isImovelObrigatorio);
    }

    private void txtCodigoKeyReleased(KeyEvent evt) {
    }

    private void txtCodigoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    /**
     * Fills the supplier from the contract's fornecedor when the contract is registered; otherwise
     * an alert is shown.
     */
    private void txtContratoFocusLost(FocusEvent evt) {
        if (contratoExiste()) {
            buscarContrato(Util.desmascarar(this.txtContrato.getMask(), this.txtContrato.getText()));
        } else {
            Util.mensagemAlerta("Contrato não esta cadastrado!");
        }
    }

    private void txtContratoKeyPressed(KeyEvent evt) {
    }

    private void txtContratoKeyReleased(KeyEvent evt) {
    }

    /**
     * Enter on the focused button saves and then clears the form for a new entry by calling
     * salvarRegistro(true) directly.
     */
    private void btnSalvarNovoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            salvarRegistro(true);
        }
    }

    private void txtCodFornecedorKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtFornecedorKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    /**
     * Selects the account whose id equals the typed code, parsed with Util.parseSqlInt.
     */
    private void txtCodContaFocusLost(FocusEvent evt) {
        ModeloCadastro.selecionarItemCombo(this.txtConta, Util.parseSqlInt(this.txtCodConta.getText()));
    }

    /**
     * Opens the help page for this screen through Util.abrirURL.
     */
    private void labAjuda1MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://www2.exemplo.example/helpwiki/index.php/Contabilidade/Lançamentos de Receitas Orçamentárias");
    }

    private void txtValor1FocusLost(FocusEvent evt) {
    }

    private void txtValor1KeyPressed(KeyEvent evt) {
    }
    /**
     * Set by isConvenioObrigatorio when the ficha's grandparent revenue code starts with 9;
     * aposSalvarRegistro then builds its warning code from alias A instead of S.
     */
    private boolean isRedutor = false;
    /**
     * Set by isConvenioObrigatorio for four fixed ficha codes; when true, pnlImovel and
     * pnlAlienacao show and permitirSalvar requires an item in txtImovel.
     */
    private boolean isImovelObrigatorio = false;
    /**
     * Primary key passed to the constructor; null means a new entry, which also limits
     * preencherReceitas to active fichas and recursos.
     */
    private String[] vlChavePrimaria;
    /**
     * VALOR of the stored row, read once in iniciarCadastro so escriturarReceita_alterar receives
     * the old value next to the new one.
     */
    private double vl_anterior;
    /**
     * ID_APLICACAO of the ficha, set by getId_regplano; null when the ficha query finds nothing,
     * which also makes lancto.id_recurso null.
     */
    private String id_recurso;
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JButton btnSalvarNovo;
    private JCheckBox chkTransfere;
    private JComboBox comboSiops;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JPanel jPanel2;
    public EddyLinkLabel labAjuda1;
    private JLabel lblCodigo;
    private JLabel lblSiops;
    private JPanel pnlAlienacao;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlContrato;
    private JPanel pnlConvenio;
    private JPanel pnlFornecedor;
    private JPanel pnlImovel;
    private JScrollPane scrlHistorico;
    private JTextField txtCodConta;
    private EddyNumericField txtCodFornecedor;
    private JTextField txtCodReceita;
    private EddyFormattedTextField txtCodigo;
    private JComboBox txtConta;
    private EddyFormattedTextField txtContrato;
    private EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JTextField txtFornecedor;
    private EddyNumericField txtGuia;
    private JTextArea txtHistorico;
    public JComboBox txtImovel;
    private JComboBox txtReceita;
    private EddyNumericField txtValor;
    private EddyNumericField txtValor1;

    /**
     * Looks a supplier up by code within the current Orgao; Funcao.buscarNomeFornecedor returns
     * null when none exists, which here becomes an empty name with fornecedor_encontrado false.
     */
    private String buscarFornecedor(int id_fornecedor) {
        String saida = Funcao.buscarNomeFornecedor(this.acesso, Global.Orgao.id, id_fornecedor);
        if (saida != null) {
            this.fornecedor_encontrado = true;
            return saida;
        }
        this.fornecedor_encontrado = false;
        return "";
    }

    /**
     * Loops until the supplier is authorized or the user declines: while it is not authorized the
     * user is asked, a yes updates the supplier's registration with the current competence and
     * login and the check repeats, a no shows an alert and returns false. permitirSalvar calls it
     * only after a supplier was found, so the code text is numeric.
     */
    private boolean isFornecedorAutorizado() {
        int id_fornecedor = Integer.parseInt(this.txtCodFornecedor.getText());
        while (!Funcao.isFornecedorAutorizado(this.acesso, id_fornecedor, Global.Orgao.id)) {
            if (!Util.confirmado("O fornecedor  não foi autorizado! Deseja autorizá-lo agora?")) {
                Util.mensagemAlerta("O fornecedor deve estar autorizado antes de salvar a receita!");
                return false;
            }
            Funcao.alterarCadastroFornecedor(this.acesso, id_fornecedor, Global.Orgao.id, Global.Competencia.getValue(), Global.Usuario.login);
        }
        return true;
    }

    /**
     * Reads the CONVENIO flag of the selected ficha and returns true only when it equals S; unlike
     * isConvenioObrigatorio it sets no fields and ignores the partnership setting.
     */
    private boolean isFichaConvenio() {
        int id_ficha = 0;
        if (this.txtReceita.getSelectedItem() == null) {
            return false;
        }
        id_ficha = ((Integer) ((Valor) this.txtReceita.getSelectedItem()).getValor()).intValue();
        String sql = "select CONVENIO from CONTABIL_FICHA_RECEITA where ID_FICHA = " + id_ficha + " and ID_EXERCICIO = " + Global.exercicio + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        return Util.extrairStr(this.acesso.getVector(sql).get(0)[0]).equals("S");
    }

    /**
     * Loads every SIOPS model of the exercise with nivel above 0, with Integer ids, then clears
     * the selection. With nothing selected the save handlers skip the SIOPS check until
     * preencherSiopsDinamico replaces these items. Query errors are ignored.
     */
    private void preencherSiops() {
        String sql = "select ID_SIOPS, DESCRICAO from CONTABIL_SIOPS where nivel > 0 and ID_EXERCICIO =  " + Global.exercicio;
        Connection c = null;
        try {
            c = this.acesso.novaTransacao();
            ResultSet rs = c.createStatement().executeQuery(sql);
            while (rs.next()) {
                Valor valor = new Valor();
                valor.setAlias(rs.getString("DESCRICAO"));
                valor.setValor(Integer.valueOf(rs.getInt("ID_SIOPS")));

                this.comboSiops.addItem(valor);
            }
            this.comboSiops.setSelectedIndex(-1);
        } catch (SQLException ex) {
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Tells whether the selected ficha needs a contract. It returns false with no selection or
     * when the partnership is inSystem; otherwise it takes the first eight characters of the
     * ficha's revenue code and matches two fixed codes or one fixed six-character prefix. No ficha
     * row, or a revenue without parent and grandparent, gives false because the inner joins return
     * nothing.
     */
    private boolean isFichaContrato() {
        String id_conta = "";
        int id_ficha = 0;
        if ((this.txtReceita.getSelectedItem() == null) || (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem)) {
            return false;
        }
        id_ficha = ((Integer) ((Valor) this.txtReceita.getSelectedItem()).getValor()).intValue();
        String sql = "SELECT substring(R.ID_RECEITA from 1 for 8), A.ID_RECEITA, S.ID_RECEITA\nFROM CONTABIL_FICHA_RECEITA FH JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FH.ID_FICHA = " + id_ficha;
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            if (!qry.next()) {
                qry.getStatement().close();
                return false;
            }
            id_conta = qry.getString(1);

            qry.getStatement().close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return (id_conta.equals("23009900")) || (id_conta.equals("19972050")) || (id_conta.substring(0, 6).equals("230070"));
    }

    /**
     * Returns whether the ficha's CONVENIO flag is S, but its side effects matter to callers: it
     * copies a non-blank FH.ID_CONVENIO into txtConvenio and sets convenio_encontrado, sets
     * id_receita and isRedutor from the grandparent code (when it starts with 9) or the ficha's
     * first eight characters, and sets isImovelObrigatorio for four fixed codes. All of this
     * happens before the inSystem check, which then forces false. No row returns false without
     * touching any of these.
     */
    public boolean isConvenioObrigatorio() {
        String id_conta = "";
        int id_ficha = 0;
        if (this.txtReceita.getSelectedItem() == null) {
            return false;
        }
        id_ficha = ((Integer) ((Valor) this.txtReceita.getSelectedItem()).getValor()).intValue();
        String sql = "SELECT substring(R.ID_RECEITA from 1 for 8), A.ID_RECEITA, S.ID_RECEITA, FH.ID_CONVENIO, FH.CONVENIO\nFROM CONTABIL_FICHA_RECEITA FH JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FH.ID_FICHA = " + id_ficha;
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            // The inner try closes the statement on every return path; any failure reaches the
            // caller as a RuntimeException.
            try {
                if (!qry.next()) {
                    return false;
                }
                if ((qry.getString(4) == null) || (qry.getString(4).trim().length() == 0)) {
                    this.convenio_encontrado = false;
                } else {
                    this.txtConvenio.setText(qry.getString(4));
                    this.convenio_encontrado = true;
                }
                id_conta = qry.getString(1);
                if (qry.getString(2).substring(0, 1).equals("9")) {
                    this.id_receita = qry.getString(2);
                    this.isRedutor = true;
                } else {
                    this.id_receita = qry.getString(1);
                    this.isRedutor = false;
                }
                // The flag is reset on each call, but the panels are only shown here, never
                // hidden; callers hide them afterwards with setVisible(isImovelObrigatorio).
                this.isImovelObrigatorio = false;
                if ((id_conta.equals("x22250000")) || (id_conta.equals("x22240000")) || (id_conta.equals("x22190000")) || (id_conta.equals("x22110000"))) {
                    this.isImovelObrigatorio = true;
                    this.pnlImovel.setVisible(this.isImovelObrigatorio);
                    this.pnlAlienacao.setVisible(this.isImovelObrigatorio);
                }
                if (Global.getParceiro().getParceiria() == Parceiro.Parceiria.inSystem) {
                    return false;
                }
                String convenio = Util.extrairStr(qry.getString(5));
                return convenio.equals("S");
            } finally {
                qry.getStatement().close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A credor is required when the ficha's EXIGE_CREDOR is S; otherwise
     * Funcao.receitaPossuiContaCorrente decides from the first eight characters of the revenue
     * code. No selection or no ficha row gives false.
     */
    private boolean isFornecedorObrigatorio() {
        if (this.txtReceita.getSelectedItem() == null) {
            return false;
        }
        int id_ficha = ((Integer) ((Valor) this.txtReceita.getSelectedItem()).getValor()).intValue();
        String sql = "SELECT SUBSTRING(R.ID_RECEITA FROM 1 FOR 8), EXIGE_CREDOR FROM CONTABIL_FICHA_RECEITA FH JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FH.ID_FICHA = " + id_ficha;
        String id_conta;
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            if (!qry.next()) {
                qry.getStatement().close();
                return false;
            }
            id_conta = qry.getString(1);
            if ((qry.getString(2) != null) && (qry.getString(2).equals("S"))) {
                qry.getStatement().close();
                return true;
            }
            qry.getStatement().close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return Funcao.receitaPossuiContaCorrente(id_conta);
    }

    /**
     * Funcao.buscarFornecedor returns {code, name} or null and is given the label Fornecedores
     * similares; either outcome rewrites both fields and fornecedor_encontrado.
     */
    private void buscarFornecedor(String nome) {
        String[] fornecedor = Funcao.buscarFornecedor(getTransacao(), Global.Orgao.id, nome, "Fornecedores similares");
        if (fornecedor != null) {
            this.fornecedor_encontrado = true;
            this.txtCodFornecedor.setText(fornecedor[0]);
            this.txtFornecedor.setText(fornecedor[1]);
        } else {
            this.fornecedor_encontrado = false;
            this.txtCodFornecedor.setText("");
            this.txtFornecedor.setText("");
        }
    }

    /**
     * Checks that the unmasked id exists for the current Orgao. A hit writes the stored id back to
     * the field, a miss clears it, and convenio_encontrado follows the result.
     */
    private void buscarConvenio(String id) {
        String sql = "SELECT ID_CONVENIO FROM CONTABIL_CONVENIO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_CONVENIO = " + Util.quotarStr(id);
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            if (qry.next()) {
                this.convenio_encontrado = true;
                this.txtConvenio.setText(qry.getString(1));
            } else {
                this.convenio_encontrado = false;
                this.txtConvenio.setText("");
            }
            qry.getStatement().close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Fills the supplier with the fornecedor linked to the contract in the same Orgao; when the
     * contract or its supplier row is missing, both fields are cleared and fornecedor_encontrado
     * becomes false.
     */
    private void buscarContrato(String id) {
        String sql = "SELECT F.ID_FORNECEDOR, F.NOME FROM CONTABIL_CONTRATO C\njoin FORNECEDOR F on F.ID_FORNECEDOR = C.ID_FORNECEDOR and F.ID_ORGAO = C.ID_ORGAO WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_CONTRATO = " + Util.quotarStr(id.trim());
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            if (qry.next()) {
                this.txtCodFornecedor.setText(qry.getString(1));
                this.txtFornecedor.setText(qry.getString(2));
                this.fornecedor_encontrado = true;
            } else {
                this.txtCodFornecedor.setText("");
                this.txtFornecedor.setText("");
                this.fornecedor_encontrado = false;
            }
            qry.getStatement().close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the SIOPS ids linked to a ficha of the current Orgao and exercise. A non-integer id,
     * including an empty one, returns an empty array without querying. The array is sized from the
     * row count before reading: ficha "12" with rows 4 and 9 gives {4, 9}.
     */
    private int[] getSiopsFicha(String id_ficha) {
        if (!Util.isInteger(id_ficha)) {
            return new int[0];
        }
        int ficha = Integer.parseInt(id_ficha);
        String sql = "select cfs.id_siops from contabil_ficha_receita_siops cfs\ninner join contabil_ficha_receita cfd on cfd.id_ficha = cfs.id_ficha_receita \nwhere cfd.id_ficha = " + ficha + "\nand cfd.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\nand cfd.id_exercicio = " + Global.exercicio;
        EddyDataSource.Query qry = this.acesso.newQuery(sql);
        int tam = qry.getRowCount();
        int i = 0;
        int[] blocos = new int[tam];
        while (qry.next()) {
            blocos[i] = qry.getInt("id_siops");
            i++;
        }
        return blocos;
    }

    /**
     * Order matters: initComponents builds the combos the preencher methods fill, vlChavePrimaria
     * must be set before preencherReceitas because it decides whether inactive fichas are listed,
     * and iniciarCadastro runs after the combos are filled so a loaded row can select existing
     * items. Global.lancto_receita then chooses between typing the ficha number and typing the
     * masked revenue code.
     */
    public LanctoReceitaCad(Acesso acesso, String[] valorChavePrimaria) {
        super(acesso);
        this.acesso = acesso;
        initComponents();
        this.pnlFornecedor.setVisible(false);
        this.pnlImovel.setVisible(false);
        this.pnlAlienacao.setVisible(false);
        this.vlChavePrimaria = valorChavePrimaria;
        preencherReceitas();
        preencherContas();
        preencherImoveis();
        preencherSiops();
        iniciarCadastro(valorChavePrimaria);
        if (Global.lancto_receita) {
            this.txtCodReceita.setVisible(false);
            this.txtCodigo.setVisible(true);
            this.lblCodigo.setVisible(true);
        } else {
            this.txtCodReceita.setVisible(true);
            this.txtCodigo.setVisible(false);
            this.lblCodigo.setVisible(false);
        }
        // Only two fixed login names see the transfer option; for anyone else it stays hidden, but
        // salvarRegistro still writes its S or N value.
        if ((Global.Usuario.login.equals("SUPERVISOR")) || (Global.Usuario.login.equals("EXEMPLO"))) {
            this.chkTransfere.setVisible(true);
        } else {
            this.chkTransfere.setVisible(false);
        }
    }

    /**
     * Read-only mode: salvarRegistro throws for consulta, and the button panel and transfer box
     * are hidden.
     */
    public void somenteConsulta() {
        this.operacao = TipoOperacao.consulta;
        this.pnlBaixo.setVisible(false);
        this.chkTransfere.setVisible(false);
    }

    /**
     * Only Enter moves focus: the focus owner of the enclosing window passes focus to the next
     * component. The form must already sit inside a Window for the cast to hold.
     */
    private void proximoFoco(char tecla) {
        if (tecla == '\n') {
            Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * F3 hook: acts like a click on Salvar & Novo only while that button is visible and enabled;
     * the click handlers never read the null event.
     */
    protected void eventoF3() {
        if ((this.btnSalvarNovo.isVisible()) && (this.btnSalvarNovo.isEnabled())) {
            btnSalvarNovoActionPerformed(null);
        }
    }

    /**
     * F5 hook for Cancelar, with the same visible and enabled guard.
     */
    protected void eventoF5() {
        if ((this.btnCancelar.isVisible()) && (this.btnCancelar.isEnabled())) {
            btnCancelarActionPerformed(null);
        }
    }

    /**
     * F6 hook for Salvar & Fechar, with the same guard.
     */
    protected void eventoF6() {
        if ((this.btnSalvarFechar.isVisible()) && (this.btnSalvarFechar.isEnabled())) {
            btnSalvarFecharActionPerformed(null);
        }
    }

    /**
     * Lists plan accounts at nivel 6 whose ID_PLANO starts with 123, shown as masked code and name
     * with ID_REGPLANO as value. If that pass adds nothing, for example after a query error
     * reported by Util.erro, the same SQL is run through acesso.getVector and added as
     * componente.CampoValor items carrying the id as text.
     */
    private void preencherImoveis() {
        this.txtImovel.removeAllItems();
        String sql = "SELECT ID_PLANO, NOME, ID_REGPLANO FROM CONTABIL_PLANO_CONTA WHERE (SUBSTRING(ID_PLANO FROM 1 FOR 3) = '123') AND NIVEL = 6 ORDER BY ID_PLANO";
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            while (qry.next()) {
                Valor valor = new Valor();
                valor.setAlias(Util.mascarar(PlanoConta.mascara, qry.getString(1)) + " - " + qry.getString(2));
                valor.setValor(Integer.valueOf(qry.getInt(3)));

                this.txtImovel.addItem(valor);
            }
            qry.getStatement().close();
        } catch (Exception exception) {
            Util.erro("Falha realizar consulta!", exception);
        } finally {
            this.txtImovel.setSelectedIndex(-1);
        }
        if (this.txtImovel.getItemCount() == 0) {
            Vector v = this.acesso.getVector(sql);
            for (int i = 0; i < v.size(); i++) {
                Object[] tb = (Object[]) v.get(i);
                componente.CampoValor cv = new componente.CampoValor(Util.mascarar(PlanoConta.mascara, tb[0].toString()) + " - " + tb[1], tb[2].toString());
                this.txtImovel.addItem(cv);
            }
        }
    }

    /**
     * Loads the fichas of the current Orgao and exercise in ficha order. For a new entry only
     * active fichas with active recursos are listed, a null IS_ATIVO counting as active; when
     * editing, inactive ones stay so the stored ficha can still be selected. Each Valor holds the
     * ficha id as an Integer, which the casts of getSelectedItem elsewhere rely on.
     */
    private void preencherReceitas() {
        String sql = "SELECT F.ID_FICHA, R.NOME, R.ID_RECEITA \nFROM CONTABIL_FICHA_RECEITA F\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = F.ID_REGRECEITA\nINNER JOIN CONTABIL_RECURSO RE ON F.ID_APLICACAO = RE.ID_RECURSO\nWHERE F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio;
        if (this.vlChavePrimaria == null) {
            sql = sql + "\nAND (F.IS_ATIVO = 'S' or F.IS_ATIVO is null)\nAND (RE.IS_ATIVO = 'S' or RE.IS_ATIVO is null)";
        }
        sql = sql + "\nORDER BY F.ID_FICHA";
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            while (qry.next()) {
                Valor valor = new Valor();
                // The alias is the four-digit ficha id and name, such as "0012 - NAME", or the
                // masked revenue code and name when Global.lancto_receita is set, matching the
                // code field the constructor shows.
                if (!Global.lancto_receita) {
                    valor.setAlias(Util.formatarDecimal("0000", Integer.valueOf(qry.getInt(1))) + " - " + qry.getString(2));
                } else {
                    valor.setAlias(Util.mascarar("####.##.##.###", qry.getString(3)) + " - " + qry.getString(2));
                }

                valor.setValor(Integer.valueOf(qry.getInt(1)));
                this.txtReceita.addItem(valor);
            }
            qry.getStatement().close();
        } catch (Exception exception) {
            Util.erro("Falha realizar consulta!", exception);
        } finally {
            this.txtReceita.setSelectedIndex(-1);
        }
    }

    /**
     * Fills txtGuia in one of two ways. With Global.somarBAR it takes the highest NUM_GUIA of the
     * Orgao and exercise plus one: a highest 41 gives 42, and no rows give 1 because MAX yields
     * NULL and getInt reads it as 0. Otherwise it uses ID_CAIXA of the cash register for the typed
     * date, or for the first day of the exercise when the date is blank, adding nothing. With no
     * matching register the field is left unchanged.
     */
    private void obterNumeroGuia() {
        String sql = "";
        int somar = 0;
        if (Global.somarBAR) {
            sql = "select MAX(NUM_GUIA) from CONTABIL_LANCTO_RECEITA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio;
            somar = 1;
        } else {
            String data;
            if (Util.desmascarar("/", this.txtData.getText()).length() == 0) {
                data = Util.parseSqlDate("01/01/" + Global.exercicio, Global.gAcesso.getSgbd());
            } else {
                data = Util.parseSqlDate(this.txtData.getText(), Global.gAcesso.getSgbd());
            }
            sql = "select ID_CAIXA from CONTABIL_CAIXA where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio + " and DATA = " + data;
        }
        try {
            ResultSet qry = getTransacao().createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                int num = qry.getInt(1) + somar;
                this.txtGuia.setText(String.valueOf(num));
            }
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the active accounts of the Orgao as the four-digit id followed by bank name, account
     * name and recurso name, with ID_CONTA as value; accounts without a bank or recurso row are
     * left out by the inner joins.
     */
    private void preencherContas() {
        String sql = "SELECT C.ID_CONTA, C.NOME, R.NOME, B.NOME FROM CONTABIL_CONTA C\nINNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO\n INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO\nWHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ATIVO = 'S'\n" + "ORDER BY ID_CONTA";
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            while (qry.next()) {
                Valor valor = new Valor();

                valor.setAlias(Util.formatarDecimal("0000", Integer.valueOf(qry.getInt(1))) + " - " + qry.getString(4) + " " + qry.getString(2) + " " + qry.getString(3));

                valor.setValor(Integer.valueOf(qry.getInt(1)));
                this.txtConta.addItem(valor);
            }
            qry.getStatement().close();
        } catch (Exception exception) {
            Util.erro("Falha realizar consulta!", exception);
        } finally {
            this.txtConta.setSelectedIndex(-1);
        }
    }

    /**
     * Initial focus goes to the date field, the first input of the form.
     */
    public void obterFocoPadrao() {
        this.txtData.requestFocus(true);
    }

    /**
     * Sets up the ModeloCadastro binding: key TIPO plus ID_LANCTO on CONTABIL_LANCTO_RECEITA,
     * internal columns whose values come from code, and the widgets inside pnlCentro. TIPO is
     * always REO. ID_LANCTO is an internal column only when the backend is not "sqlserver".
     * Without a key the form starts a new entry with the default history text; with one it loads
     * the stored row.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        // The default date is the latest REO date already recorded in the competence month; see
        // getData.
        this.txtData.setText(getData());
        super.getChavePrimaria().addCampo("TIPO", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("ID_LANCTO", Types.INTEGER, null);

        super.setTabela("CONTABIL_LANCTO_RECEITA");
        super.setValor(valorChavePrimaria);
        this.campoId_orgao = super.addCampoInterno("ID_ORGAO", Types.VARCHAR, null);
        this.campoId_exercicio = super.addCampoInterno("ID_EXERCICIO", Types.INTEGER, null);
        this.campoTipo = super.addCampoInterno("TIPO", Types.VARCHAR, null);
        this.campoTransfere = super.addCampoInterno("TRANSFERE", Types.VARCHAR, null);
        if (!this.acesso.getSgbd().equals("sqlserver")) {
            this.campoId_lancto = super.addCampoInterno("ID_LANCTO", Types.INTEGER, null);
        }
        this.campoComp_cadastro = super.addCampoInterno("COMP_CADASTRO", Types.INTEGER, null);
        this.campoComp_alteracao = super.addCampoInterno("COMP_ALTERACAO", Types.INTEGER, null);

        this.campoId_fornecedor = super.addCampoInterno("ID_FORNECEDOR", Types.INTEGER, null);
        this.campoId_orgao.setValor(Global.Orgao.id);
        this.campoId_exercicio.setValor(Global.exercicio);

        this.campoTipo.setValor("REO");

        super.addContainer(this.pnlCentro);
        if (valorChavePrimaria == null) {
            this.operacao = TipoOperacao.insercao;
            this.txtHistorico.setText("RECEITA DO DIA");
        } else {
            // VALOR is registered only for this read, to capture the stored value in vl_anterior,
            // and is removed again right after.
            CampoValor campoValor = super.addCampoInterno("VALOR", Types.NUMERIC, null);
            this.operacao = TipoOperacao.alteracao;
            super.preencherCampos(true);
            this.vl_anterior = Double.parseDouble(campoValor.getValor().toString());
            super.removerCampoInterno(campoValor);
            // The supplier code comes from the ID_FORNECEDOR column; calling the key handler
            // resolves its name and sets fornecedor_encontrado.
            this.txtCodFornecedor.setText(Util.extrairStr(this.campoId_fornecedor.getValor()));
            txtCodFornecedorKeyReleased(null);

            // A stored entry starts as having a valid convenio, so permitirSalvar does not block
            // the edit on that flag alone.
            this.convenio_encontrado = true;
            // TRANSFERE is read back with key part 0 as TIPO and part 1 as ID_LANCTO; a missing
            // row or null column reads as N.
            this.chkTransfere.setSelected(getTransfere(Util.extrairStr(valorChavePrimaria[0]), Util.extrairInteiro(valorChavePrimaria[1])).equals("S"));
        }
    }

    private void cancelar() {
        fechar();
    }

    /**
     * Next ID_LANCTO. On "sqlserver" it is the table-wide maximum plus one; elsewhere it comes
     * from the GEN_LANCTO_RECEITA generator on a separate connection closed in finally.
     * salvarRegistro calls it only on the non-"sqlserver" path.
     */
    private int gerarId_lancto() throws SQLException {
        int idLancto = 0;

        if (this.acesso.getSgbd().equals("sqlserver")) {
            String sqlMax = "SELECT coalesce(max([ID_LANCTO]), 0) + 1 AS ID_LANCTO FROM CONTABIL_LANCTO_RECEITA";
            ResultSet rs = this.acesso.getEddyConexao().createEddyStatement().executeQuery(sqlMax);
            if (rs.next()) {
                idLancto = Integer.parseInt(rs.getString("ID_LANCTO"));
            }
        } else {
            EddyConnection c = this.acesso.novaTransacao();
            try {
                idLancto = Acesso.generator(c, "GEN_LANCTO_RECEITA");
            } finally {
                c.close();
            }
        }

        return idLancto;

    }

    /**
     * On "sqlserver" the id is not set before the insert, so afterwards the highest ID_LANCTO,
     * read on the same transaction, is taken as the new entry's id. Errors are swallowed and yield
     * 0, as does an empty table through COALESCE.
     */
    private int getIdLanctoSqlServer() {
        int result = 0;
        String sql = "SELECT COALESCE(MAX(ID_LANCTO), 0) FROM CONTABIL_LANCTO_RECEITA";
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            if (qry.next()) {
                result = qry.getInt(1);
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Returns the ID_REGPLANO of the ficha's revenue and, as side effects, stores the ficha's
     * ID_APLICACAO in id_recurso and the grandparent revenue code in id_receita. Exercises below
     * the year threshold go through the plan account at nivel 6; later ones read R.ID_REGPLANO
     * directly. No row gives -1, a null id_recurso and id_receita "0".
     */
    private int getId_regplano() {
        String id_ficha = ModeloCadastro.extrairValorItemSelecionadoCombo(this.txtReceita).getValor().toString();
        String sql;
        if (Global.exercicio < 2013) {
            sql = "SELECT P.ID_REGPLANO, FR.ID_APLICACAO, A.ID_RECEITA FROM CONTABIL_FICHA_RECEITA FR\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\nWHERE P.NIVEL = 6 AND FR.ID_FICHA = " + id_ficha + " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FR.ID_EXERCICIO = " + Global.exercicio;
        } else {
            sql = "SELECT R.ID_REGPLANO, FR.ID_APLICACAO, A.ID_RECEITA FROM CONTABIL_FICHA_RECEITA FR\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\nWHERE FR.ID_FICHA = " + id_ficha + " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FR.ID_EXERCICIO = " + Global.exercicio;
        }
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            int id_regplano;
            if (qry.next()) {
                id_regplano = qry.getInt(1);
                this.id_recurso = qry.getString(2);
                this.id_receita = qry.getString(3);
            } else {
                id_regplano = -1;
                this.id_recurso = null;
                this.id_receita = "0";
            }
            qry.getStatement().close();
            return id_regplano;
        } catch (SQLException exception) {
            Util.erro("Falha realizar consulta!", exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Reads TRANSFERE for one stored entry; it starts at N and keeps N when no row is found or the
     * column is null. The tipo text is placed into the SQL as given.
     */
    private String getTransfere(String tipo, int id) {
        String out = "N";
        try {
            String sql = "select lr.TRANSFERE \nfrom CONTABIL_LANCTO_RECEITA lr where lr.TIPO = " + tipo + " and lr.ID_LANCTO = " + id;
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            if (rs.next()) {
                out = rs.getString(1) == null ? "N" : rs.getString(1);
            }
            rs.getStatement().close();
        } catch (SQLException exception) {
            Util.erro("Falha realizar consulta!", exception);
        }
        return out;
    }

    /**
     * Called by salvarRegistro after the row is written and before commit, on the same
     * transaction, so an exception here rolls the row back. It warns when the revenue has no plan
     * account, records a convenio parcel for certain revenues on new entries, and then posts the
     * ledger entry through Contabilizacao.
     */
    protected void aposSalvarRegistro() throws Exception {
        int id_regplano = getId_regplano();
        // -1 means getId_regplano found no row. The code below only builds a warning text: when
        // isRedutor is set it reads the grandparent A, otherwise the parent S, and older exercises
        // prefix the code with 4. The save continues after the alert; if even that code is
        // missing, an error is shown and the method returns before the steps below.
        if (id_regplano == -1) {
            String id_ficha = ModeloCadastro.extrairValorItemSelecionadoCombo(this.txtReceita).getValor().toString();
            String alias;
            if (this.isRedutor) {
                alias = "A";
            } else {
                alias = "S";
            }
            String sql;
            if (Global.exercicio < 2013) {
                sql = "SELECT '4' || SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR 8) FROM CONTABIL_FICHA_RECEITA FR\n" + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n" + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" + "WHERE FR.ID_FICHA = " + id_ficha + " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FR.ID_EXERCICIO = " + Global.exercicio;
            } else {
                sql = "SELECT SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR 8) FROM CONTABIL_FICHA_RECEITA FR\n" + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n" + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" + "WHERE FR.ID_FICHA = " + id_ficha + " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FR.ID_EXERCICIO = " + Global.exercicio;
            }
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            if (!rs.next()) {
                rs.getStatement().close();
                Util.mensagemErro("Sub-alínea da receita não encontrado. Verifique a classificação!");
                return;
            }

            String id_plano = rs.getString(1);

            rs.getStatement().close();

            Util.mensagemAlerta("O plano de contas '" + id_plano + "' não foi encontrado para a receita!");
        }
        if (this.operacao.equals(ModeloCadastro.TipoOperacao.insercao)) {
            String convenio = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText());
            // id_receita here is the grandparent code set by getId_regplano at the top of this
            // method; a typed convenio together with one of the two listed prefixes records a
            // parcel.
            if ((!convenio.trim().isEmpty()) && ((this.id_receita.substring(0, 3).equals("176")) || (this.id_receita.substring(0, 3).equals("247")))) {
                //inserir um no controle das parcelas

                String sql = "INSERT INTO CONTABIL_CONVENIO_TRANSF (\nID_PARCELA, ID_CONVENIO, ID_ORGAO, DT_RECEBIMENTO, VL_RECEBIDO)\nvalues((SELECT coalesce(MAX(ct.ID_PARCELA), 0) + 1 from CONTABIL_CONVENIO_TRANSF ct WHERE ID_CONVENIO = ? and ID_ORGAO = ?), " + "\n?, ?, ?, ?)";
                // The parcel number is computed inside the INSERT as the highest ID_PARCELA for
                // this convenio and Orgao plus one: parcels 1 to 3 give 4, none gives 1.
                // Parameters 1 and 2 feed that subquery; 3 to 6 fill the row.
                PreparedStatement ps = getTransacao().prepareStatement(sql);
                ps.setString(1, convenio);
                ps.setString(2, Global.Orgao.id);
                ps.setString(3, convenio);
                ps.setString(4, Global.Orgao.id);
                ps.setString(5, String.valueOf(Util.brToJavaDate(this.txtData.getText())));
                ps.setDouble(6, Util.parseBrStrToDouble(this.txtValor.getText()));


                ps.executeUpdate();
                ps.close();
            }

        }
        // Builds the ledger entry from the form: account and ficha ids from the combos, date and
        // history as typed, the value parsed with Util.parseBrStrToDouble, REO as event and the
        // current competence month.
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        lancto.id_conta = Integer.parseInt(ModeloCadastro.extrairValorItemSelecionadoCombo(this.txtConta).getValor().toString());
        lancto.data = this.txtData.getText();
        lancto.historico = this.txtHistorico.getText();
        lancto.id_ficha = Integer.parseInt(ModeloCadastro.extrairValorItemSelecionadoCombo(this.txtReceita).getValor().toString());
        // On "sqlserver" the id is the table maximum read after the insert; elsewhere it comes
        // from campoId_lancto, which salvarRegistro filled through gerarId_lancto.
        if (!this.acesso.getSgbd().equals("sqlserver")) {
            lancto.id_lancto = Integer.parseInt(this.campoId_lancto.getValor().toString());
        } else {
            lancto.id_lancto = getIdLanctoSqlServer();
        }
        lancto.tipo_evento = this.campoTipo.getValor().toString();
        lancto.evento = "REO";
        lancto.nguia = this.txtGuia.getText();
        lancto.valor = Util.parseBrStrToDouble(this.txtValor.getText());
        // Calling getId_regplano again refreshes id_recurso just before it is read below.
        lancto.id_regplano = getId_regplano();
        lancto.mes = Global.Competencia.mes;
        lancto.id_aplicacao = this.id_recurso;
        // id_recurso keeps the first two characters of ID_APLICACAO and pads with five zeros: an
        // ID_APLICACAO starting with 05 gives 0500000.
        lancto.id_recurso = ((this.id_recurso == null) ? null : this.id_recurso.substring(0, 2) + "00000");

        try {
            // A new entry is posted with escriturarReceita_inserir; an edit passes vl_anterior to
            // the alter routine. If the linked bank movement is gone, the user may post the entry
            // as new instead; declining leaves the ledger as it is while the row update still goes
            // on to commit.
            if (this.operacao == TipoOperacao.insercao) {
                Contabilizacao.escriturarReceita_inserir(getTransacao(), lancto, Global.gAcesso.getSgbd());
            } else {
                try {
                    Contabilizacao.escriturarReceita_alterar(getTransacao(), lancto, this.vl_anterior, Global.gAcesso.getSgbd());
                } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException ex) {
                    if (Util.confirmado("O movimento bancário vinculado não foi encontrado. Deseja incluir um novo movimento?")) {
                        Contabilizacao.escriturarReceita_inserir(getTransacao(), lancto, Global.gAcesso.getSgbd());
                    }
                }
            }
        } catch (Contabilizacao.ContabilizacaoException e) {
            // Shows the error and rethrows so salvarRegistro rolls the whole transaction back.
            Util.erro("Falha ao salvar receita. Erro: " + e.getMessage(), "Erro ao salvar receita!");
            throw e;
        }
    }

    /**
     * Saves the form: validates, writes the row with SQL generated by ModeloCadastro, runs
     * aposSalvarRegistro on the same transaction, and commits only when exactly one row changed.
     * Any exception rolls back and shows an error, leaving the form open with its data. On success
     * it either clears for a new entry or closes.
     */
    public void salvarRegistro(boolean inserirNovo) {
        if (!permitirSalvar()) {
            return;
        }
        int registrosAfetados = 0;
        try {
            // Only a found supplier is written; otherwise campoId_fornecedor keeps whatever value
            // it already had.
            if (this.fornecedor_encontrado) {
                this.campoId_fornecedor.setValor(Integer.parseInt(this.txtCodFornecedor.getText()));
            }
            String sql;
            switch (this.operacao) {
                case consulta:
                    throw new RuntimeException("Somente consulta.");
                case insercao:
                    // The id is generated before the insert except on "sqlserver", where
                    // campoId_lancto is not registered.
                    if (!this.acesso.getSgbd().equals("sqlserver")) {
                        this.campoId_lancto.setValor(gerarId_lancto());

                    }

                    // An insert stamps the registering competence and clears the altering one; an
                    // update stamps only the altering competence.
                    this.campoComp_cadastro.setValor(Global.Competencia.getValue());
                    this.campoComp_alteracao.setValor(null);
                    this.campoTransfere.setValor(this.chkTransfere.isSelected() ? "S" : "N");
                    sql = super.gerarSqlInsercao();
                    registrosAfetados = this.acesso.executarUpdate(getTransacao(), sql);
                    break;
                case alteracao:
                    this.campoComp_alteracao.setValor(Global.Competencia.getValue());
                    this.campoTransfere.setValor(this.chkTransfere.isSelected() ? "S" : "N");
                    sql = super.gerarSqlAlteracao();
                    registrosAfetados = this.acesso.executarUpdate(getTransacao(), sql);
            }

            // Ledger posting runs before the row count check, so a failure in it rolls back the
            // written row as well.
            try {
                aposSalvarRegistro();
            } catch (Exception e) {
                Util.erro("Falha ao salvar receita. Erro: " + e.getMessage(), "Erro ao salvar receita!");
                throw e;
            }
            // Row counts are handled apart: 0 raises an error that leads to rollback, exactly 1
            // commits, and more than 1 rolls back and raises an error.
            if (registrosAfetados == 0) {
                throw new Exception("O registro não foi salvo.");
            }
            if (registrosAfetados == 1) {
                getTransacao().commit();
                if (this.operacao.equals(ModeloCadastro.TipoOperacao.insercao)) {
                    String convenio = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText());
                    // After commit, a new entry with a typed convenio queues notification e-mails
                    // unless id_receita starts with 132; e-mail failures cannot undo the committed
                    // entry.
                    if ((!convenio.trim().isEmpty()) && (!this.id_receita.startsWith("132"))) {
                        //inserir o e-mail

                        enviarEmail(convenio);
                    }

                }
            } else if (registrosAfetados > 1) {
                getTransacao().rollback();
                throw new Exception("Múltiplos registros afetados.");
            }
        } catch (Exception e) {
            // A failed rollback is only reported; the original error is still shown below and the
            // method returns without clearing or closing the form.
            try {
                getTransacao().rollback();
            } catch (Exception ex) {
                Util.erro("Falha ao salvar receita. Erro: " + e.getMessage(), "Erro ao salvar receita!");
                ex.printStackTrace();
            }
            Util.erro("Falha ao salvar registro.", e);
            return;
        }
        if (inserirNovo) {
            novoRegistro();
        } else {
            fechar();
        }
    }

    /**
     * Default date: the latest REO date of the competence month for the Orgao and exercise,
     * converted to the form's date text by Util.parseSqlToBrDate.
     */
    private String getData() {
        String sql = "SELECT MAX(DATA) FROM CONTABIL_LANCTO_RECEITA\nWHERE TIPO = 'REO' AND EXTRACT(MONTH FROM DATA) = " + Global.Competencia.mes + "\nAND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;
        ResultSet qry = null;
        try {
            qry = getTransacao().createStatement().executeQuery(sql);
            qry.next();
            return Util.parseSqlToBrDate(qry.getDate(1));
        } catch (SQLException exception) {
            Util.erro("Falha realizar consulta!", exception);
            throw new RuntimeException(exception);
        } finally {
            try {
                qry.getStatement().close();
            } catch (SQLException exception) {
                Util.erro("Falha ao salvar receita. Erro: " + exception.getMessage(), "Erro ao salvar receita!");
                throw new RuntimeException(exception);
            }

        }
    }

    /**
     * Prepares the next entry after a committed save: clears every field in pnlCentro, calls
     * novaTransacao, and restores the typed date so consecutive entries of the same day need no
     * retyping.
     */
    private void novoRegistro() {
        this.operacao = TipoOperacao.insercao;
        super.setValor(null);
        String dt_movimento = this.txtData.getText();
        Util.limparCampos(this.pnlCentro);
        novaTransacao();
        this.txtData.setText(dt_movimento);
        this.txtData.requestFocus();
        this.txtHistorico.setText("RECEITA DO DIA");
        this.fornecedor_encontrado = false;
    }

    /**
     * Closes through ModeloCadastro and then runs the callback, if one was set, so the caller can
     * react after the form is gone.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (this.callback != null) {
            this.callback.acao();
        }
    }

    /**
     * Accepts the date only if it parses and falls in the competence month and year; for example,
     * with competence month 3 a date in month 4 is rejected with the month message.
     */
    private boolean isDataValida() {
        Date data;
        try {
            data = Util.parseBrStrToDate(this.txtData.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.getMes(data) != Global.Competencia.mes) {
            JOptionPane.showMessageDialog(null, "O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (Util.getAno(data) != Global.Competencia.ano) {
            JOptionPane.showMessageDialog(null, "O ano da data deve ser obrigatoriamente " + Global.Competencia.ano + "!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Counts cash registers for the typed date. With none, the user may open one through
     * Global.cadastrarCaixa and the check repeats; refusing blocks the save. With one it also
     * refreshes txtGuia through obterNumeroGuia, so validation can replace a typed guia number.
     */
    private boolean isCaixaAberto() {
        String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_CAIXA WHERE ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND DATA = " + Util.parseSqlDate(this.txtData.getText(), Global.gAcesso.getSgbd());
        int qtde;
        try {
            ResultSet qry = getTransacao().createEddyStatement().executeQuery(sql);
            qry.next();
            qtde = qry.getInt(1);
            qry.getStatement().close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        if (qtde == 0) {
            String[] opcoes = {"Sim", "Não"};

            if (JOptionPane.showOptionDialog(this, "Data referente a um caixa não existente. Deseja abrir um novo caixa?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == 0) {
                Global.cadastrarCaixa(this.acesso, this.txtData.getText());
                return isCaixaAberto();
            }
            return false;
        }
        obterNumeroGuia();
        return true;
    }

    private boolean convenioDoRecurso() {
        try {
            Connection c = getTransacao();
            Valor valor = (Valor) this.txtReceita.getSelectedItem();

            String sql = "select ID_APLICACAO from CONTABIL_FICHA_RECEITA where ID_FICHA = " + valor.getValor() + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio;
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            String id_aplicacao_ficha = rs.getString(1);
            rs.getStatement().close();

            sql = "select ID_APLICACAO, ID_RECURSO from CONTABIL_CONVENIO where ID_CONVENIO = " + Util.quotarStr(Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText())) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            rs = c.createStatement().executeQuery(sql);
            rs.next();
            String id_aplicacao_conv = rs.getString(1);
            if ((id_aplicacao_conv == null) || (id_aplicacao_conv.trim().length() == 0)) {
                id_aplicacao_conv = rs.getString(2);
            }
            rs.getStatement().close();
            if (id_aplicacao_conv == null) {
                return false;
            }

            return id_aplicacao_conv.substring(0, 2).equals(id_aplicacao_ficha.substring(0, 2));
        } catch (Exception ex) {
            Util.erro("Falha ao verificar recurso do convênio.", ex);
        }
        return false;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its message. Some
     * have side effects: isCaixaAberto may open a register and rewrite the guia,
     * isConvenioObrigatorio may fill txtConvenio, and isFornecedorAutorizado may update the
     * supplier. The last check asks the user whether to go on when the convenio panel is visible
     * but no convenio was typed. The ficha and recurso status checks run only if everything before
     * passed.
     */
    private boolean permitirSalvar() {
        boolean out = true;
        boolean contratoDigitado = Util.desmascarar(this.txtContrato.getMask(), this.txtContrato.getText()).trim().length() != 0;
        boolean convenioDigitado = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText()).trim().length() != 0;
        if (!isDataValida()) {
            out = false;
        } else if (!isCaixaAberto()) {
            out = false;
        } else if (this.txtReceita.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar uma ficha de receita!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (this.txtConta.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar um banco ou caixa!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (this.txtHistorico.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar um histórico!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else {
            boolean fornecedorObrigatorio;
            // The result of isFornecedorObrigatorio is kept so the authorization check further
            // down reuses it without another query.
            if (((fornecedorObrigatorio = isFornecedorObrigatorio())) && (!this.fornecedor_encontrado)) {
                Util.mensagemAlerta("É necessário selecionar um credor para a receita orçamentária!");
                out = false;
            } else {
                boolean convenioObrigatorio;
                if (((convenioObrigatorio = isConvenioObrigatorio())) && (!this.convenio_encontrado)) {
                    Util.mensagemAlerta("É necessário selecionar um convênio para a receita orçamentária!");
                    out = false;
                } else if ((this.isImovelObrigatorio) && (this.txtImovel.getSelectedIndex() == -1)) {
                    Util.mensagemAlerta("É necessário selecionar uma conta!");
                    out = false;
                } else if ((!this.convenio_encontrado) && (isFichaConvenio())) {
                    Util.mensagemAlerta("Recurso da ficha exige cadastro de convênio. Contate a divisão de orçamento.");
                    out = false;
                } else if ((fornecedorObrigatorio) && (!isFornecedorAutorizado())) {
                    out = false;
                } else if ((contratoDigitado) && (!contratoExiste())) {
                    Util.mensagemAlerta("O contrato digitado não está cadastrado!");
                    out = false;
                } else if ((convenioDigitado) && (!isAtivo())) {
                    Util.mensagemAlerta("O convênio digitado não está ativo!");
                    out = false;
                } else if ((this.pnlConvenio.isVisible()) && (!convenioDigitado)) {
                    out = Util.confirmado("A receita não está vinculada ao cadastro de convênios. Deseja continuar?");
                }
            }
        }
        // These run only when all earlier checks passed, so a ficha is selected; a true result
        // blocks the save after the alert.
        if ((out) && (isFichaAtiva())) {
            Util.mensagemAlerta("A ficha não está ativa, deseja continuar?");
            out = false;
        }

        if ((out) && (isRecursoAtivo())) {
            Util.mensagemAlerta("O Recurso da ficha não está ativo, deseja continuar?");
            out = false;
        }
        return out;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A blank contract field counts as not registered; otherwise the contract must exist in the
     * current Orgao.
     */
    private boolean contratoExiste() {
        String id = Util.desmascarar(this.txtContrato.getMask(), this.txtContrato.getText()).trim();
        if (id.length() == 0) {
            return false;
        }
        return this.acesso.nItens("CONTABIL_CONTRATO", "ID_CONTRATO = " + Util.quotarStr(id) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)) != 0;
    }

    /**
     * True when the typed convenio's ativo column is S; a stored value other than S returns false.
     */
    private boolean isAtivo() {
        String sql = "select ativo\nfrom contabil_convenio\nwhere id_convenio = " + Util.quotarStr(Util.desmascarar("####/####", this.txtConvenio.getText())) + "\nAND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        try {
            qry = getTransacao().createStatement().executeQuery(sql);
            if (qry.next()) {
                if (qry.getString(1).equals("S")) {
                    return true;
                }
                return false;
            }

            // sem cadastro do convênio não há o que bloquear
            return true;
        } catch (SQLException exception) {
            Util.erro("Falha realizar consulta!", exception);
            throw new RuntimeException(exception);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // retorna true quando o recurso da ficha está inativo ('N') ou a ficha não foi encontrada
    private boolean isRecursoAtivo() {
        // permitirSalvar reaches this only after a ficha selection was checked, so the cast has an
        // item to read. A null IS_ATIVO counts as active and returns false.
        int idFicha = ((Integer) ((Valor) this.txtReceita.getSelectedItem()).getValor()).intValue();

        String sql = "SELECT R.IS_ATIVO \nfrom CONTABIL_FICHA_RECEITA FR\nINNER JOIN CONTABIL_RECURSO R ON FR.ID_APLICACAO = R.ID_RECURSO \nwhere FR.ID_FICHA = " + idFicha + "\nand FR.ID_EXERCICIO = " + Global.exercicio + "\nand FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        try {
            qry = getTransacao().createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                if ((qry.getString(1) == null) || (!qry.getString(1).equals("N"))) {
                    return false;
                }
                return true;
            }

            return true;
        } catch (SQLException exception) {
            Util.erro("Falha realizar consulta!", exception);
            throw new RuntimeException(exception);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // retorna true quando a ficha está inativa ('N') ou não foi encontrada
    private boolean isFichaAtiva() {
        // Same rule as isRecursoAtivo, read from the ficha row itself; a null IS_ATIVO counts as
        // active.
        int idFicha = ((Integer) ((Valor) this.txtReceita.getSelectedItem()).getValor()).intValue();
        String sql = "SELECT FR.IS_ATIVO \nfrom CONTABIL_FICHA_RECEITA FR\nwhere FR.ID_FICHA = " + idFicha + "\nand FR.ID_EXERCICIO = " + Global.exercicio + "\nand FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        try {
            qry = getTransacao().createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                if ((qry.getString(1) == null) || (!qry.getString(1).equals("N"))) {
                    return false;
                }
                return true;
            }

            return true;
        } catch (SQLException exception) {
            Util.erro("Falha realizar consulta!", exception);
            throw new RuntimeException(exception);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Derives the supplier from the typed convenio: the first supplier whose CPF_CNPJ and type
     * match the convenio's. The code field is then resolved to a name as in the key handler; when
     * nothing matches, the code already in the field is kept and resolved instead.
     */
    private void preencheFornecedor() {
        String sql = "SELECT FIRST 1 f.ID_FORNECEDOR\nFROM CONTABIL_CONVENIO C\nINNER JOIN FORNECEDOR F ON F.CPF_CNPJ = C.CPF_CNPJ and F.ID_TIPO = C.ID_TIPO_FORNECEDOR \nWHERE C.ID_CONVENIO = " + Util.quotarStr(Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText())) + " and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        try {
            qry = getTransacao().createStatement().executeQuery(sql);
            if (qry.next()) {
                this.txtCodFornecedor.setText(qry.getString(1));
            }
        } catch (Exception exception) {
            Util.erro("Falha realizar consulta!", exception);
        } finally {
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        if (Util.isInteger(this.txtCodFornecedor.getText())) {
            this.txtFornecedor.setText(buscarFornecedor(Integer.parseInt(this.txtCodFornecedor.getText())));
        } else {
            this.txtFornecedor.setText("");
            this.fornecedor_encontrado = false;
        }
    }

    /**
     * Queues one notification per e-mail address registered for the convenio, on a separate
     * connection closed in finally. A value starting with a minus sign gets the restitution
     * wording and subject, any other value the receipt wording. Errors are shown, not thrown,
     * since the entry is already committed.
     */
    private void enviarEmail(String convenio) {
        try {
            Connection c = this.acesso.novaTransacao();
            try {
                String message;
                String sql = "select C.FINALIDADE, C.CONVENENTE,\nC.OBJETO, CE.EMAIL, C.ID_CONVENIO, C.ID_CODIGO FROM CONTABIL_CONVENIO C\n\nINNER JOIN CONTABIL_CONVENIO_EMAIL CE on C.ID_CONVENIO = CE.ID_CONVENIO AND C.ID_ORGAO = CE.ID_ORGAO\nWHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_CONVENIO = " + Util.quotarStr(convenio);
                ResultSet rs = c.createStatement().executeQuery(sql);
                while (rs.next()) {
                    if (this.txtValor.getText().startsWith("-")) {
                        message = "<p><i>Esse e-mail foi gerado automaticamente. Por favor, não responda.</i></p><br>\n<p><b>Convênio: </b>" + rs.getString(1) + "\n<br><b>Celebrado com: </b>" + rs.getString(2) + "\n<br><b>Objeto: </b>" + rs.getString(3) + "\n<br><b>Nº do Convênio: </b>" + rs.getString(6) + "\n<br><b>Nº Exemplo: </b>" + Util.mascarar("####/####", rs.getString(5)) + "\n</p><br><p><b>At. Gestores, responsáveis e demais relacionados</b></p>" + "\n<br><p>Comunicamos o lançamento de <b>Restituição</b> de Receita, no valor de R$ " + this.txtValor.getText() + ". A Restituição de Receita foi registrada na " + "Contabilidade na data de " + this.txtData.getText() + ".</p>" + "\n<br><p><b>Cadastro de Convênios<br>Secretaria de Finanças</b></p>";
                        salvarEmail(message, "Devolução Recursos de Convênio", rs.getString(4));
                    } else {
                        message = "<p><i>Esse e-mail foi gerado automaticamente. Por favor, não responda.</i></p><br>\n<p><b>Convênio: </b>" + rs.getString(1) + "\n<br><b>Celebrado com: </b>" + rs.getString(2) + "\n<br><b>Objeto: </b>" + rs.getString(3) + "\n<br><b>Nº do Convênio: </b>" + rs.getString(6) + "\n<br><b>Nº Exemplo: </b>" + Util.mascarar("####/####", rs.getString(5)) + "\n</p><br><p><b>At. Gestores, responsáveis e demais relacionados</b></p>" + "\n<br><p>Comunicamos o lançamento de <b>recebimento</b> de receita, no valor de R$ " + this.txtValor.getText() + ". A receita foi registrada na " + "Contabilidade na data de " + this.txtData.getText() + ".</p>" + "\n<br><p><b>Cadastro de Convênios<br>Secretaria de Finanças</b></p>";
                        salvarEmail(message, "Recebimento Receita de Convênio", rs.getString(4));
                    }
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao efetuar consulta.", ex);
        }
    }

    //salvar para o e-mail
    private void salvarEmail(String mensagem, String assunto, String dest) {
        // REGEMAIL comes from a generator except on "sqlserver", where the column is left out of
        // the INSERT. The insert runs on its own connection, which is committed and closed in
        // finally.
        try {
            EddyConnection c = this.acesso.novaTransacao();
            try {
                int id_email = 0;
                if (!this.acesso.getSgbd().equals("sqlserver")) {
                    id_email = Acesso.generatorFirebird(this.acesso.getEddyConexao(), "GEN_CONTABIL_EMAIL");
                }
                String sql = "INSERT INTO CONTABIL_EMAIL (" + (this.acesso.getSgbd().equals("sqlserver") ? "" : "REGEMAIL, ") + "DESTINATARIO, ASSUNTO, " + "MENSAGEM) VALUES (" + (this.acesso.getSgbd().equals("sqlserver") ? "" : new StringBuilder().append(id_email).append(", ").toString()) + "\n" + Util.quotarStr(dest) + ", " + Util.quotarStr(assunto) + "," + "\n" + Util.quotarStr(mensagem) + ")";
                c.createEddyStatement().executeUpdate(sql);
            } finally {
                c.commit();
                c.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao inserir e-mail.", ex);
        }
    }
}
