/*
 * Edits an accounting event: one header row in CONTABIL_EVENTO, keyed by ID_EVENTO and TIPO_EVENTO
 * and tied to a level-6 plan account of the exercise in Global.exercicio, plus a grid of
 * debit/credit rows in CONTABIL_EVENTO_ITEM. The constructor builds the Swing form and fills the
 * combos. It then registers the header columns with the ModeloCadastro base in iniciarCadastro,
 * creates the item table and, when given a key, loads the record through preencherCampos. Header
 * and items share one transaction: in insertion mode the first item action calls
 * permitirCadastroItem, which inserts the header and switches operacao to alteracao, and from then
 * on items are inserted, updated or deleted by direct SQL. salvarRegistro copies the checkboxes
 * into S/N fields, inserts or updates the header and commits or rolls back by affected row count,
 * while cancelar rolls everything back. In variation mode the event type is fixed to VAR and a
 * numeric ficha field is shown and required.
 */
package contabil;

import componente.Acesso;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;
import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class EventoContabilCad extends ModeloCadastro {

    /**
     * When true, salvarRegistro returns before doing anything, and each grid action in
     * modeloTeclas returns NAVEGACAO without touching rows or the database, so the form can be
     * browsed but not changed. Only setSomenteLeitura sets it.
     */
    private boolean somenteLeitura = false;
    /**
     * Called by fechar after the base class closes the form. salvarRegistro also calls it after a
     * successful save, but only when callbackNovoRegistro is non-null. A null value means nothing
     * is notified.
     */
    private componente.Callback callback;

    /**
     * Besides setting the flag, this hides the two save buttons and all five grid action labels,
     * while btnCancelar and the help label stay visible. The components are hidden whatever the
     * argument, so calling this with false clears the flag but leaves them hidden.
     */
    public void setSomenteLeitura(boolean leitura) {
        this.somenteLeitura = leitura;

        btnSalvarFechar.setVisible(false);
        btnSalvarNovo.setVisible(false);
        lblAlterar.setVisible(false);
        lblCancelar.setVisible(false);
        lblInserir.setVisible(false);
        lblRemover.setVisible(false);
        lblSalvar.setVisible(false);
    }

    /**
     * Keeps the credit section in step with txtEvento. The two labels and the txtTipo and
     * txtOcorrencia combos are shown only when the selected item's value is "CRE". They are hidden
     * for any other value, for a null value and when nothing is selected. iniciarCadastro calls
     * this once after loading, and the txtEvento listener calls it on later changes.
     */
    private void viewCredito() {
        if (txtEvento.getSelectedIndex() == -1) {
            labTipoCred.setVisible(false);
            labOcorrencia.setVisible(false);
            txtOcorrencia.setVisible(false);
            txtTipo.setVisible(false);
            return;

        }
        // Every item of txtEvento is a Valor built in preencherTipoEvento. getValor returns the
        // short code such as "CRE", while the alias is only display text, so the test compares
        // codes, not labels.
        Object tipoEvento = ((Valor) txtEvento.getSelectedItem()).getValor();
        if (tipoEvento != null && tipoEvento.toString().equals("CRE")) {
            labTipoCred.setVisible(true);
            labOcorrencia.setVisible(true);
            txtOcorrencia.setVisible(true);
            txtTipo.setVisible(true);
        } else {
            labTipoCred.setVisible(false);
            labOcorrencia.setVisible(false);
            txtOcorrencia.setVisible(false);
            txtTipo.setVisible(false);
        }
    }

    /**
     * Declares a one-argument hook. callbackNovoRegistro is of this type and is only tested for
     * null in salvarRegistro, while the notifications themselves go to the componente.Callback
     * held in callback.
     */
    public abstract static class Callback {

        public abstract void acao(String operacao);
    }
    /**
     * Database access handle from the constructor, kept here as well as passed to the base class.
     * It serves ad hoc queries, executarUpdate on the form's transaction, and the isSqlServer
     * checks that choose between generated and computed keys.
     */
    private Acesso acesso;
    /**
     * Holds insercao while no header row exists and alteracao once one is loaded or inserted.
     * permitirCadastroItem, preencherCampos and novoRegistro move it, and salvarRegistro switches
     * on it to choose INSERT or UPDATE.
     */
    private ModeloCadastro.TipoOperacao operacao;
    private Callback callbackNovoRegistro;

    /**
     * Creates every component and wires its listener to the handler methods below; no data is
     * loaded here. pnlCentro holds the header fields, the pnlGrid panel and pnlVariacao. pnlGrid
     * carries the credit combos, the account code and name and the item scroll pane, and
     * pnlVariacao carries the flag checkboxes. pnlBaixo holds the buttons. The JTable itself is
     * created later by iniciarTabela, which puts it into scrlItem.
     */
    private void initComponents() {

        pnlCentro = new javax.swing.JPanel();
        pnlGrid = new javax.swing.JPanel();
        scrlItem = new javax.swing.JScrollPane();
        lblInserir = new componente.EddyLinkLabel();
        lblAlterar = new componente.EddyLinkLabel();
        lblSalvar = new componente.EddyLinkLabel();
        lblCancelar = new componente.EddyLinkLabel();
        lblRemover = new componente.EddyLinkLabel();
        txtCodigo = new componente.EddyFormattedTextField();
        txtConta = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        txtTipo = new javax.swing.JComboBox();
        labTipoCred = new javax.swing.JLabel();
        txtOcorrencia = new javax.swing.JComboBox();
        labOcorrencia = new javax.swing.JLabel();
        pnlVariacao = new javax.swing.JPanel();
        chkContrato = new javax.swing.JCheckBox();
        chkFichaExtra = new javax.swing.JCheckBox();
        chkEmpenho = new javax.swing.JCheckBox();
        chkReceita = new javax.swing.JCheckBox();
        chkAplicacao = new javax.swing.JCheckBox();
        chkConvenio = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        chkContaContabil = new javax.swing.JCheckBox();
        txtTipoContaContabil = new javax.swing.JComboBox();
        chkFornecedor = new javax.swing.JCheckBox();
        chkDomicilio = new javax.swing.JCheckBox();
        chkReferencia = new javax.swing.JCheckBox();
        chkDespesa = new javax.swing.JCheckBox();
        chkCadContrato = new javax.swing.JCheckBox();
        chkFichaDespesa = new javax.swing.JCheckBox();
        chkProcesso = new javax.swing.JCheckBox();
        chkReferencia2 = new javax.swing.JCheckBox();
        chkEstorno = new javax.swing.JCheckBox();
        lblCodigo = new javax.swing.JLabel();
        txtIdEvento = new javax.swing.JTextField();
        lblEvento = new javax.swing.JLabel();
        txtEvento = new javax.swing.JComboBox();
        lblVariacao = new javax.swing.JLabel();
        txtFicha = new componente.EddyNumericField();
        chkAtivo = new javax.swing.JCheckBox();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnSalvarFechar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnSalvarNovo = new javax.swing.JButton();
        labAjuda1 = new componente.EddyLinkLabel();

        // Focus arriving on the form panel is passed on to the account code field, so typing
        // starts there.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        pnlCentro.setBackground(new java.awt.Color(255, 255, 255));
        pnlCentro.setName(""); // NOI18N

        pnlGrid.setBackground(new java.awt.Color(255, 255, 255));
        pnlGrid.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N

        scrlItem.setBackground(new java.awt.Color(250, 250, 250));

        lblInserir.setBackground(new java.awt.Color(255, 255, 255));
        lblInserir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
        lblInserir.setText("Inserir");
        lblInserir.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        // Each grid action label calls the matching invocar method of modeloTeclas rather than the
        // item method directly. A click therefore takes the same route, with its read-only check
        // and status change, as the actions installed on the table.
        lblInserir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new java.awt.Color(255, 255, 255));
        lblAlterar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblAlterar.setName(""); // NOI18N
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new java.awt.Color(255, 255, 255));
        lblSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblSalvar.setName(""); // NOI18N
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new java.awt.Color(255, 255, 255));
        lblCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblCancelar.setName(""); // NOI18N
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new java.awt.Color(255, 255, 255));
        lblRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
        lblRemover.setText("Remover");
        lblRemover.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblRemover.setName(""); // NOI18N
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        txtCodigo.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        // The mask has 11 digit slots and 6 dots, 17 characters in all. The same mask is set on
        // the two grid editors and used to unmask and re-mask codes throughout the class, so a new
        // code layout has to be applied to every copy.
        txtCodigo.setMask("#.#.#.#.#.##.####");
        txtCodigo.setName(""); // NOI18N
        txtCodigo.setPreferredSize(new java.awt.Dimension(153, 21));
        // Leaving the code field runs the plan account lookup that fills txtConta and presets the
        // flag checkboxes.
        txtCodigo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCodigoFocusLost(evt);
            }
        });
        txtCodigo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtCodigoKeyReleased(evt);
            }
        });

        txtConta.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        txtConta.setName("NOME"); // NOI18N

        jLabel5.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel5.setText("Conta Contábil");

        txtTipo.setBackground(new java.awt.Color(255, 255, 251));
        txtTipo.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        txtTipo.setName("ID_CREDITO"); // NOI18N

        labTipoCred.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labTipoCred.setText("Tipo crédito:");

        txtOcorrencia.setBackground(new java.awt.Color(255, 255, 251));
        txtOcorrencia.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        txtOcorrencia.setName("ID_OCORRENCIA"); // NOI18N
        txtOcorrencia.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtOcorrenciaActionPerformed(evt);
            }
        });

        labOcorrencia.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        labOcorrencia.setText("Recursos:");

        org.jdesktop.layout.GroupLayout pnlGridLayout = new org.jdesktop.layout.GroupLayout(pnlGrid);
        pnlGrid.setLayout(pnlGridLayout);
        // Horizontally the panel stacks, left-aligned, the row of action labels, the account label
        // and the two credit labels 88 px apart. Below them come the credit combos, with txtTipo
        // fixed at 151 and txtOcorrencia stretching. Then comes the code field at 110 beside the
        // stretching name field, and finally the table's scroll pane across the full width.
        pnlGridLayout.setHorizontalGroup(
            pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlGridLayout.createSequentialGroup()
                        .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlGridLayout.createSequentialGroup()
                                .add(lblInserir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(lblAlterar, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(lblSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(lblCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(lblRemover, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .add(jLabel5)
                            .add(pnlGridLayout.createSequentialGroup()
                                .add(labTipoCred)
                                .add(88, 88, 88)
                                .add(labOcorrencia)))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(pnlGridLayout.createSequentialGroup()
                        .add(txtTipo, javax.swing.GroupLayout.PREFERRED_SIZE, 151, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtOcorrencia, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlGridLayout.createSequentialGroup()
                        .add(txtCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtConta))
                    .add(scrlItem)))
        );
        // Vertically the order is credit labels, credit combos, account label, and code and name.
        // The scroll pane follows and takes the spare height from a preferred 227, with the action
        // labels at the bottom.
        pnlGridLayout.setVerticalGroup(
            pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(labTipoCred)
                    .add(labOcorrencia))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtTipo, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(txtOcorrencia, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(txtConta, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(scrlItem, javax.swing.GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblInserir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(lblAlterar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(lblSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(lblCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(lblRemover, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        pnlVariacao.setBackground(new java.awt.Color(255, 255, 255));
        // Once the row count is non-zero, GridLayout ignores the given column count and derives it
        // from the number of components. The 16 components added below (15 checkboxes plus
        // jPanel2) give (16 + 3 - 1) / 3 = 6 columns, so the flags appear as three rows of six.
        pnlVariacao.setLayout(new java.awt.GridLayout(3, 3));

        chkContrato.setBackground(new java.awt.Color(255, 255, 255));
        chkContrato.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkContrato.setText("Contrato");
        pnlVariacao.add(chkContrato);

        chkFichaExtra.setBackground(new java.awt.Color(255, 255, 255));
        chkFichaExtra.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkFichaExtra.setText("Ficha extra/Estorno");
        pnlVariacao.add(chkFichaExtra);

        chkEmpenho.setBackground(new java.awt.Color(255, 255, 255));
        chkEmpenho.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkEmpenho.setText("Empenho");
        pnlVariacao.add(chkEmpenho);

        chkReceita.setBackground(new java.awt.Color(255, 255, 255));
        chkReceita.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkReceita.setText("Identificador de Receita");
        pnlVariacao.add(chkReceita);

        chkAplicacao.setBackground(new java.awt.Color(255, 255, 255));
        chkAplicacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkAplicacao.setText("Aplicação");
        pnlVariacao.add(chkAplicacao);

        chkConvenio.setBackground(new java.awt.Color(255, 255, 255));
        chkConvenio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkConvenio.setText("Convênio");
        pnlVariacao.add(chkConvenio);

        jPanel2.setOpaque(false);

        chkContaContabil.setBackground(new java.awt.Color(255, 255, 255));
        chkContaContabil.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkContaContabil.setText("Conta Contábil:");

        txtTipoContaContabil.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // salvarRegistro stores the selected index of this combo, not its text, in
        // TIPO_CONTA_CONTABIL, and preencherCampos restores it by index. The order of these 16
        // entries is therefore part of the stored data. For example, "Receitas" saves as 8, and
        // inserting an entry before it would change the meaning of rows already saved.
        txtTipoContaContabil.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Imóveis", "Móveis", "Débitos parcelados", "Baixa de estoque", "Baixa de consórcio", "Consignação ativa", "Consignação passiva", "Dívida ativa tributária", "Receitas", "Caixa e Bancos", "Despesas", "Estoque - Almoxarifado", "Ativo", "Passivo", "Planejamento e Orçamento", "Atos Potenciais" }));

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(chkContaContabil)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtTipoContaContabil, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(chkContaContabil, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                .add(txtTipoContaContabil, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // jPanel2 pairs chkContaContabil with the type combo so the two share one cell of the flag
        // grid.
        pnlVariacao.add(jPanel2);

        chkFornecedor.setBackground(new java.awt.Color(255, 255, 255));
        chkFornecedor.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkFornecedor.setText("Fornecedor");
        pnlVariacao.add(chkFornecedor);

        chkDomicilio.setBackground(new java.awt.Color(255, 255, 255));
        chkDomicilio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkDomicilio.setText("Domicílio Bancário");
        pnlVariacao.add(chkDomicilio);

        chkReferencia.setBackground(new java.awt.Color(255, 255, 255));
        chkReferencia.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkReferencia.setText("Data de Referência");
        pnlVariacao.add(chkReferencia);

        chkDespesa.setBackground(new java.awt.Color(255, 255, 255));
        chkDespesa.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkDespesa.setText("Identificador Despesa");
        pnlVariacao.add(chkDespesa);

        chkCadContrato.setBackground(new java.awt.Color(255, 255, 255));
        chkCadContrato.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkCadContrato.setText("Cadastro de Contrato");
        pnlVariacao.add(chkCadContrato);

        chkFichaDespesa.setBackground(new java.awt.Color(255, 255, 255));
        chkFichaDespesa.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkFichaDespesa.setText("Ficha de Despesa");
        pnlVariacao.add(chkFichaDespesa);

        chkProcesso.setBackground(new java.awt.Color(255, 255, 255));
        chkProcesso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkProcesso.setText("Processo");
        pnlVariacao.add(chkProcesso);

        chkReferencia2.setBackground(new java.awt.Color(255, 255, 255));
        chkReferencia2.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkReferencia2.setText("Data de Referência 2/Conv.");
        pnlVariacao.add(chkReferencia2);

        chkEstorno.setBackground(new java.awt.Color(255, 255, 255));
        chkEstorno.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkEstorno.setText("Estorno");
        pnlVariacao.add(chkEstorno);

        lblCodigo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblCodigo.setText("Evento No.:");

        // Read only: it shows the event id of a loaded record and is hidden in variation mode.
        txtIdEvento.setEditable(false);
        txtIdEvento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtIdEvento.setName(""); // NOI18N

        lblEvento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblEvento.setText("Tipo Evento:");

        txtEvento.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        txtEvento.setName("TIPO_EVENTO"); // NOI18N
        // Selection changes re-run viewCredito only after construction. While iniciando is true,
        // combo events fired by filling or preselecting items are ignored, and viewCredito is
        // called directly instead.
        txtEvento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtEventoActionPerformed(evt);
            }
        });

        lblVariacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblVariacao.setText("Ficha de variação:");

        // Integer-only field whose text salvarRegistro turns into ID_FICHA with
        // Util.extrairInteiro. It is shown only in variation mode.
        txtFicha.setDecimalFormat("");
        txtFicha.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtFicha.setIntegerOnly(true);
        txtFicha.setName(""); // NOI18N

        chkAtivo.setBackground(new java.awt.Color(255, 255, 255));
        chkAtivo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Starts checked, so a new record saves ATIVO = "S" unless the user unchecks it.
        chkAtivo.setSelected(true);
        chkAtivo.setText("Ativo");

        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        // Horizontally pnlGrid spans the full width. Inside the container gap come the row with
        // event number, ficha and active flag, then pnlVariacao, then the event type label with
        // its stretching combo.
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(pnlGrid, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(lblCodigo)
                                .add(8, 8, 8)
                                .add(txtIdEvento, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(lblVariacao)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtFicha, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(chkAtivo)
                                .add(0, 0, Short.MAX_VALUE))
                            .add(pnlVariacao, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(lblEvento)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtEvento, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // Vertically the id/ficha/active row comes first, then the event type row, then pnlGrid,
        // which takes the spare height. pnlVariacao comes last at a fixed 91 px.
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .add(11, 11, 11)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtIdEvento, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(lblCodigo)
                    .add(lblVariacao)
                    .add(txtFicha, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .add(chkAtivo, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblEvento)
                    .add(txtEvento, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlGrid, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlVariacao, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));

        btnSalvarFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvarFechar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        // Mnemonics F, O and C let the three buttons be pressed from the keyboard with the look
        // and feel's mnemonic modifier.
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvarNovo.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvarNovo.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnSalvarNovo.setMnemonic('O');
        btnSalvarNovo.setText("Salvar & Novo");
        btnSalvarNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        labAjuda1.setName(""); // NOI18N
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        // The buttons sit at the left and the help link at the right, pushed apart by a gap that
        // prefers 418 px and can grow.
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarNovo)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 418, Short.MAX_VALUE)
                .add(labAjuda1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar)
                    .add(btnSalvarNovo)
                    .add(labAjuda1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The form stacks pnlCentro, which grows with the window, above pnlBaixo at its preferred
        // height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentro, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlBaixo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(pnlCentro, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }

    private void txtCodigoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodigoKeyReleased
    }//GEN-LAST:event_txtCodigoKeyReleased

    /**
     * Runs only while the account name field is empty. It clears every flag checkbox except
     * chkAtivo, presets them from the account's CONTA_CORRENTE through selecionaChecks, and shows
     * the account name. Once txtConta holds text, later focus losses do nothing, so editing the
     * code after a name has appeared refreshes neither the name nor the flags. When the account is
     * not found, nome[0] is null, setText(null) leaves the name empty, and the next focus loss
     * tries again.
     */
    private void txtCodigoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodigoFocusLost


        mudando_valor = true;
        if (txtConta.getText().length() == 0) {
            chkAplicacao.setSelected(false);
            chkCadContrato.setSelected(false);
            chkContaContabil.setSelected(false);
            chkContrato.setSelected(false);
            chkConvenio.setSelected(false);
            chkDespesa.setSelected(false);
            chkDomicilio.setSelected(false);
            chkEmpenho.setSelected(false);
            chkEstorno.setSelected(false);
            chkFichaDespesa.setSelected(false);
            chkFichaExtra.setSelected(false);
            chkFornecedor.setSelected(false);
            chkProcesso.setSelected(false);
            chkReceita.setSelected(false);
            chkReferencia.setSelected(false);
            chkReferencia2.setSelected(false);
            // Picks digits out of the masked text by position, so the text must be at least 17
            // characters long or substring throws. Example: "1.2.3.4.5.67.8901" gives
            // "12345678901".
            String cod = txtCodigo.getText().substring(0, 1) + txtCodigo.getText().substring(2, 3) + txtCodigo.getText().substring(4, 5) + txtCodigo.getText().substring(6, 7) + txtCodigo.getText().substring(8, 9) + txtCodigo.getText().substring(10, 12) + txtCodigo.getText().substring(13, 17);
            selecionaChecks(cod);
            // The unmasked code goes to buscaConta, which searches level 6 of the current
            // exercise. A database error there surfaces as a RuntimeException thrown out of this
            // focus handler.
            String codigo = Util.desmascarar("#.#.#.#.#.##.#### ", txtCodigo.getText());
            String[] nome = buscaConta(codigo);
            txtConta.setText(nome[0]);
        }
        mudando_valor = false;
    }//GEN-LAST:event_txtCodigoFocusLost

    /**
     * The five label handlers only delegate to modeloTeclas. The work happens in inserirItem,
     * alterarItem, salvarItem, cancelarItem and removerItem, reached through the anonymous
     * ModeloTeclas built in iniciarTabela.
     */
    private void lblRemoverMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblRemoverMouseClicked
        modeloTeclas.invocarRemover();
    }//GEN-LAST:event_lblRemoverMouseClicked

    private void lblCancelarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
        modeloTeclas.invocarCancelar();
    }//GEN-LAST:event_lblCancelarMouseClicked

    private void lblSalvarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
        modeloTeclas.invocarSalvar();
    }//GEN-LAST:event_lblSalvarMouseClicked

    private void lblAlterarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblAlterarMouseClicked
        modeloTeclas.invocarAlterar();
    }//GEN-LAST:event_lblAlterarMouseClicked

    private void lblInserirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        modeloTeclas.invocarInserir();
    }//GEN-LAST:event_lblInserirMouseClicked

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtCodigo.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Saves and, on success, clears the form for another record instead of closing it, unless
     * callbackNovoRegistro is set.
     */
    private void btnSalvarNovoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarNovoActionPerformed
        salvarRegistro(true);
    }//GEN-LAST:event_btnSalvarNovoActionPerformed

    /**
     * Rolls back the form's transaction, which discards every header and item statement run on it
     * since the last commit, such as a header inserted by permitirCadastroItem. The form then
     * closes.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        cancelar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Saves and, on success, closes the form, which also notifies callback through fechar.
     */
    private void btnSalvarFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarFecharActionPerformed
        salvarRegistro(false);
    }//GEN-LAST:event_btnSalvarFecharActionPerformed

    /**
     * Passes this screen's help page address to Util.abrirURL.
     */
    private void labAjuda1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labAjuda1MouseClicked
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Contabilidade/Cadastro de Eventos Contábeis");
    }//GEN-LAST:event_labAjuda1MouseClicked

    private void txtOcorrenciaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtOcorrenciaActionPerformed
    }//GEN-LAST:event_txtOcorrenciaActionPerformed

    /**
     * Guarded by iniciando so that viewCredito does not run for the items added and selected while
     * the form is being built or reset.
     */
    private void txtEventoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtEventoActionPerformed
        if (!iniciando) {
            viewCredito();
        }
    }//GEN-LAST:event_txtEventoActionPerformed

    /**
     * True only inside preencherTabelaItem, so the model's setValueAt override skips the account
     * lookups while loaded codes are re-masked.
     */
    private boolean iniciandoTabela = false;
    /**
     * True from construction until the end of the constructor, and again during novoRegistro.
     * While it is set, the txtEvento listener does not call viewCredito.
     */
    private boolean iniciando = true;
    /**
     * Event id of the header. It comes from the key passed in, from gerarChave, or from the value
     * generated on SQL Server. The grid query and every item INSERT use it.
     */
    private int id_evento;

//false na alteração e no primeiro registro da inserção
    private boolean inserindoPrimeiroItem;
    private boolean inserindo;
    private boolean mudando_valor = false;
    /**
     * Fixed at construction. It selects variation mode, which shows and requires the ficha, shows
     * pnlVariacao and forces the event type to VAR.
     */
    private boolean variacao;
    /**
     * The internal fields below are registered with the base class in iniciarCadastro.
     * preencherCampos reads their loaded values into the checkboxes, and salvarRegistro and
     * permitirCadastroItem set them just before asking the base class for the INSERT or UPDATE
     * text.
     */
    private CampoValor campoId_regplano;
    private CampoValor campoId_evento;
    private CampoValor campoId_ficha;
    private CampoValor campoExercicio;
    /**
     * The REQUER_ and ESTORNO fields are saved as "S" or "N". On load, only an exact "S" checks
     * the box.
     */
    private CampoValor campoRequer_contrato;
    private CampoValor campoRequer_referencia;
    private CampoValor campoRequer_referencia2;
    private CampoValor campoEstorno;
    private CampoValor campoRequer_ficha_despesa;
    private CampoValor campoRequer_fornecedor;
    private CampoValor campoRequer_ficha_extra;
    private CampoValor campoRequer_empenho;
    private CampoValor campoRequer_conta_contabil;
    private CampoValor campoRequer_receita;
    private CampoValor campoRequer_despesa;
    private CampoValor campoRequer_aplicacao;
    private CampoValor campoRequer_convenio;
    private CampoValor campoRequer_domicilio;
    /**
     * Holds the index of txtTipoContaContabil, or -1 when nothing is selected.
     */
    private CampoValor campoTipo_conta_contabil;
    private CampoValor cadastro_contrato;
    private CampoValor campoRequer_processo;
    private CampoValor campoAtivo;

    /**
     * A null valorChavePrimaria opens a new record. Otherwise element 0 is the event id, parsed as
     * an integer, and element 1 is the event type. The grid query uses the type as is, so it must
     * already be an SQL literal, as permitirCadastroItem builds it with Util.quotarStr.
     */
    public EventoContabilCad(Acesso acesso, String[] valorChavePrimaria, boolean variacao) {
        super(acesso);
        this.acesso = acesso;
        this.variacao = variacao;
        initComponents();
        // preencherCredito clears txtEvento and fills txtTipo, and preencherTipoCredito fills
        // txtOcorrencia from CONTABIL_TIPO_CREDITO. Both leave nothing selected.
        preencherCredito();
        preencherTipoCredito();
        // The ficha field shows only in variation mode, and the event number only outside it.
        txtFicha.setVisible(variacao);
        lblVariacao.setVisible(variacao);
        txtIdEvento.setVisible(!variacao);
        lblCodigo.setVisible(!variacao);

        // Needs the components built above. It registers pnlCentro, fills txtEvento and creates
        // the table, and for an existing key it loads the record and its items.
        iniciarCadastro(valorChavePrimaria);
        // pnlVariacao and its flag checkboxes are visible only in variation mode, but
        // salvarRegistro saves their current state in either mode.
        pnlVariacao.setVisible(false);
        if (variacao) {
            pnlVariacao.setVisible(true);

            // For a new variation record, the ficha is preset to the highest ID_FICHA of the
            // exercise plus one; a highest value of 41 gives 42. With no rows the field stays
            // empty and must be typed before saving.
            if (valorChavePrimaria == null) {
                try {
                    String sql = "select first 1 e.id_ficha from CONTABIL_EVENTO e\n"
                            + "where e.id_exercicio = " + Global.exercicio + "\n"
                            + "order by e.id_ficha  desc";
                    ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
                    if (rs.next()) {
                        txtFicha.setText((rs.getInt(1) + 1) + "");
                    }
                    // The statement is closed only when the query succeeds. A SQLException is just
                    // logged, and the ficha stays as it was.
                    rs.getStatement().close();
                } catch (SQLException ex) {
                    Logger.getLogger(EventoContabilCad.class
                            .getName()).log(Level.SEVERE, null, ex);
                }
            }
            // On a non-editable combo, JComboBox.setSelectedItem changes the selection only when a
            // listed item equals this new Valor, which depends on Valor's equality. Its alias
            // differs from the listed "VAR" entry. Disabling the combo afterwards keeps the type
            // from being changed.
            Valor valor = new Valor();
            valor = new Valor();
            valor.setAlias("VARIAÇÃO PATRIMONIAL");
            valor.setValor("VAR");
            txtEvento.setSelectedItem(valor);
            txtEvento.setEnabled(false);
        }

        // iniciando is cleared only after all programmatic combo changes, so later user choices
        // reach viewCredito.
        iniciando = false;
        inserindo = isInsercao();


        // Several rows can be selected, but alterarItem and removerItem act only on
        // getSelectedRow, which is the first selected row.
        tblItem.setRowSelectionAllowed(true);
        tblItem.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Presets flag checkboxes from the CONTA_CORRENTE value of the level-6 plan account whose
     * ID_PLANO is cod in the current exercise. It only ever checks boxes and never clears them, so
     * the caller decides whether to start clean. txtCodigoFocusLost clears first, but salvarItem
     * does not, so each saved item adds its debit account's flags to those already checked. A
     * missing account, or a value with no branch such as 13, 30, 32 or 36, leaves every box as it
     * was.
     */
    private void selecionaChecks(String cod) {
        int contaCorrente = 0;
        String aux = "";
        String sql = "select CONTA_CORRENTE from contabil_plano_conta cpc\n"
                + "where cpc.id_exercicio = " + Global.exercicio + "\n"
                + "and cpc.id_plano = " + Util.quotarStr(cod) + "\n"
                + "and cpc.nivel = 6";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            aux = qry.getString("CONTA_CORRENTE");
            contaCorrente = Util.extrairInteiro(aux);
            // Each value is tested by its own if, not else-if, and a value matches at most one
            // branch. For example, 6 checks Receita, Aplicacao and Referencia, and 35 checks
            // Aplicacao, Referencia, Fornecedor and Contrato.
            if (contaCorrente == 1) {
                chkAplicacao.setSelected(true);
            }
            if (contaCorrente == 2) {
                chkDomicilio.setSelected(true);
            }
            if (contaCorrente == 3) {
                chkFornecedor.setSelected(true);
            }
            if (contaCorrente == 4) {
                chkReceita.setSelected(true);
            }
            if (contaCorrente == 5) {
                chkReceita.setSelected(true);
                chkAplicacao.setSelected(true);
            }
            if (contaCorrente == 6) {
                chkReceita.setSelected(true);
                chkAplicacao.setSelected(true);
                chkReferencia.setSelected(true);
            }
            if (contaCorrente == 7) {
                chkFichaDespesa.setSelected(true);
            }
            if (contaCorrente == 8) {
                chkFichaDespesa.setSelected(true);
            }
            if (contaCorrente == 9) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 10) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 11) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 12) {
                chkReferencia.setSelected(true);
                chkAplicacao.setSelected(true);
            }
            if (contaCorrente == 14) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 15) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 16) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 17) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 18) {
                chkReceita.setSelected(true);
                chkReferencia.setSelected(true);
            }
            if (contaCorrente == 19) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 20) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 21) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 22) {
                chkConvenio.setSelected(true);
            }
            if (contaCorrente == 23) {
                chkConvenio.setSelected(true);
            }
            if (contaCorrente == 24) {
                chkConvenio.setSelected(true);
            }
            if (contaCorrente == 25) {
                chkContrato.setSelected(true);
            }
            if (contaCorrente == 26) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 27) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 28) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 29) {
                chkEmpenho.setSelected(true);
            }
            if (contaCorrente == 31) {
                chkFichaDespesa.setSelected(true);
            }
            if (contaCorrente == 33) {
                chkAplicacao.setSelected(true);
                chkReferencia.setSelected(true);
            }
            if (contaCorrente == 34) {
                chkAplicacao.setSelected(true);
                chkReferencia.setSelected(true);
            }
            if (contaCorrente == 35) {
                chkAplicacao.setSelected(true);
                chkReferencia.setSelected(true);
                chkFornecedor.setSelected(true);
                chkContrato.setSelected(true);
            }


        }
    }

    /**
     * Fills txtTipo with five fixed credit types whose codes run 1, 4, 2, 5, 3 in display order,
     * and ends with no selection. It also empties txtEvento, so it has to run before
     * iniciarCadastro fills that combo through preencherTipoEvento.
     */
    private void preencherCredito() {
        txtEvento.removeAllItems();
        Valor valor = new Valor();
        valor.setAlias("Q.D.D.");
        valor.setValor("1");
        txtTipo.addItem(valor);
        valor = new Valor();
        valor.setAlias("Q.D.D. Anulação");
        valor.setValor("4");
        txtTipo.addItem(valor);
        valor = new Valor();
        valor.setAlias("ESPECIAL");
        valor.setValor("2");
        txtTipo.addItem(valor);
        valor = new Valor();
        valor.setAlias("ESPECIAL Anulação");
        valor.setValor("5");
        txtTipo.addItem(valor);
        valor = new Valor();
        valor.setAlias("EXTRAORDINÁRIO");
        valor.setValor("3");
        txtTipo.addItem(valor);
        txtTipo.setSelectedIndex(-1);
    }

    /**
     * Adds one Valor per CONTABIL_TIPO_CREDITO row. The value is the id as text, and the alias is
     * the id formatted with the pattern "00", a dash and the name. The query has no ORDER BY, so
     * rows keep the order it returns them in, and the combo ends with no selection.
     */
    private void preencherTipoCredito() {
        String sql = "SELECT ID_TIPOCRED, NOME FROM CONTABIL_TIPO_CREDITO";
        Vector v = new Vector();
        acesso.getMatrizPura(sql, v);
        for (int i = 0; i < v.size(); i++) {
            Object[] l = (Object[]) v.get(i);
            Valor valor = new Valor();
            valor.setAlias(Util.formatar("00", l[0]) + " - " + l[1]);
            valor.setValor(Util.extrairStr(l[0]));
            txtOcorrencia.addItem(valor);
        }
        txtOcorrencia.setSelectedIndex(-1);
    }

    /**
     * Looks up the name and NATUREZA of the level-6 plan account with this ID_PLANO in the current
     * exercise and returns them as a two-element array. Both entries stay null when no row
     * matches, which is how callers detect an unknown code; callers read only element 0. Any
     * failure, including one while closing, is rethrown unchecked.
     */
    private String[] buscaConta(String id) {
        String[] out = new String[2];
        try {
            ResultSet qry = super.getTransacao().createEddyStatement().executeQuery("select P.NOME, P.NATUREZA from CONTABIL_PLANO_CONTA P where p.ID_EXERCICIO = " + Global.exercicio + " and NIVEL = 6 and P.ID_PLANO = " + Util.quotarStr(id));
            if (qry.next()) {
                out[0] = qry.getString(1);
                out[1] = qry.getString(2);
            }
            qry.getStatement().close();
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Refills txtEvento with the fixed list of event types. Each entry is a Valor whose value is
     * the three-letter code stored in TIPO_EVENTO, with display text followed by that code as its
     * alias. The list order is the display order. viewCredito tests for "CRE" and variation mode
     * selects "VAR", so those two codes must stay in the list.
     */
    private void preencherTipoEvento() {
        txtEvento.removeAllItems();
        Valor valor = new Valor();
        valor.setAlias("ABERTURA DE EXERCICIOS - ABE");
        valor.setValor("ABE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ALIENAÇÃO DE BENS - GANHO - ALG");
        valor.setValor("ALG");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ALIENAÇÃO DE BENS - PERDA - ALP");
        valor.setValor("ALP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("AJUSTE DE REC AUX/CONT/SUB - RECEBIDO ANT 2014 - ARA");
        valor.setValor("ARA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("AJUSTE DE REC DE CONVENIO ANT 2014 - ARC");
        valor.setValor("ARC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ANULAÇÃO DE EMPENHOS ORÇAMENTÁRIOS - EOA");
        valor.setValor("EOA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ADIANTAMENTOS - ADI");
        valor.setValor("ADI");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ADIANTAMENTOS DEVOLVIDOS - ADD");
        valor.setValor("ADD");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ADIANTAMENTOS APROPRIAÇÃO DE DESPESA - AAD");
        valor.setValor("AAD");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ADIANTAMENTOS UTILIZADOS - ADU");
        valor.setValor("ADU");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APLICAÇÃO EDUCAÇÃO - RPE");
        valor.setValor("RPE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO AUXÍLIO-RECEBIDO UNIÃO - UAA");
        valor.setValor("UAA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO SUBVENÇÃO-RECEBIDO UNIÃO - USA");
        valor.setValor("USA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO CONTRIBUIÇÃO-RECEBIDO UNIÃO - UCA");
        valor.setValor("UCA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO OUTROS - CONVENIOS RECEBIDOS UNIÃO - UOA");
        valor.setValor("UOA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("IMPUGNADO AUX/SUB/CONT/CONV RECEBIDO - CRI");
        valor.setValor("CRI");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("INADIMPLÊNCIA EFETIVA AUX/SUB/CONT/CONV RECEBIDO - CRN");
        valor.setValor("CRN");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("INADIMPLÊNCIA SUSPENSA AUX/SUB/CONT/CONV RECEBIDO - CRS");
        valor.setValor("CRS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("HOMOLOGADO AUX/SUB/CONT/CONV RECEBIDO - CRH");
        valor.setValor("CRH");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CANCELADO AUX/SUB/CONT/CONV RECEBIDO - CRC");
        valor.setValor("CRC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ARQUIVADO AUX/SUB/CONT/CONV RECEBIDO - CRA");
        valor.setValor("CRA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("NÃO RECEBIDO AUX/SUB/CONT/CONV RECEBIDO - CRR");
        valor.setValor("CRR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONCLUIDO AUX/SUB/CONT/CONV RECEBIDO - CRF");
        valor.setValor("CRF");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO AUXÍLIO-RECEBIDO ESTADO - EAA");
        valor.setValor("EAA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO SUBVENÇÃO-RECEBIDO ESTADO - ESA");
        valor.setValor("ESA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO CONTRIBUIÇÃO-RECEBIDO ESTADO - ECA");
        valor.setValor("ECA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO OUTROS - CONVENIOS RECEBIDOS ESTADO - CEA");
        valor.setValor("CEA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO AUXÍLIO-CONCEDIDO MUNICIPIO - MAA");
        valor.setValor("MAA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO SUBVENÇÃO-CONCEDIDO MUNICIPIO - MSA");
        valor.setValor("MSA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO CONTRIBUIÇÃO-CONCEDIDO MUNICIPIO - MCA");
        valor.setValor("MCA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("APROVAÇÃO OUTROS - CONVENIOS CONCEDIDO MUNICIPIO - MOA");
        valor.setValor("MOA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("IMPUGNADO AUX/SUB/CONT/CONV CONCEDIDO - CCI");
        valor.setValor("CCI");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("INADIMPLÊNCIA EFETIVA AUX/SUB/CONT/CONV CONCEDIDO - CCE");
        valor.setValor("CCE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("INADIMPLÊNCIA SUSPENSA AUX/SUB/CONT/CONV CONCEDIDO - CCS");
        valor.setValor("CCS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("HOMOLOGADO AUX/SUB/CONT/CONV CONCEDIDO - CCH");
        valor.setValor("CCH");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CANCELADO AUX/SUB/CONT/CONV CONCEDIDO - CCC");
        valor.setValor("CCC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ARQUIVADO AUX/SUB/CONT/CONV CONCEDIDO - CCA");
        valor.setValor("CCA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("NÃO PAGO AUX/SUB/CONT/CONV CONCEDIDO - CCR");
        valor.setValor("CCR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONCLUIDO AUX/SUB/CONT/CONV CONCEDIDO - CCF");
        valor.setValor("CCF");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ARRECADAÇÃO DIVIDA ATIVA TRIBUTARIAS - CONCOMITANTE - ADA");
        valor.setValor("ADA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ARRECADAÇÃO DIVIDA ATIVA NAO TRIBUTARIAS - CONCOMITANTE - ADN");
        valor.setValor("ADN");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA AUXÍLIO-CONCESSÃO - AAC");
        valor.setValor("AAC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA SUBVENÇÃO-CONCESSÃO - SAC");
        valor.setValor("SAC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA CONTRIBUIÇÃO-CONCESSÃO - CAC");
        valor.setValor("CAC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA OUTROS - CONVENIOS CONCEDIDOS - OCC");
        valor.setValor("OCC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA AUXÍLIO-RECEBIDO UNIÃO - AAU");
        valor.setValor("AAU");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA SUBVENÇÃO-RECEBIDO UNIÃO - SRU");
        valor.setValor("SRU");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA CONTRIBUIÇÃO-RECEBIDO UNIÃO - CAU");
        valor.setValor("CAU");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA OUTROS - CONVENIOS RECEBIDOS UNIÃO - OCR");
        valor.setValor("OCR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA SUBVENÇÃO-RECEBIDO ESTADO - AAE");
        valor.setValor("AAE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA CONTRIBUIÇÃO-RECEBIDO ESTADO - SRE");
        valor.setValor("SRE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA OUTROS - CONVENIOS RECEBIDOS ESTADO - ACE");
        valor.setValor("ACE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("ASSINATURA ASSINATURA AUXÍLIO-RECEBIDO ESTADO - ARE");
        valor.setValor("ARE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATO ASSINATURA ALUGUEL - CAA");
        valor.setValor("CAA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS DE ALUGUÉIS - CTA");
        valor.setValor("CTA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATO ASSINATURA EMPRESTIMOS CONCEDIDOS - CAE");
        valor.setValor("CAE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS EMPRESTIMOS CONCEDIDOS - CTE");
        valor.setValor("CTE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS DE CONVENIOS - CTV");
        valor.setValor("CTV");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATO ASSINATURA DE BENS - CAB");
        valor.setValor("CAB");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS DE FORNECIMENTO DE BENS - CTB");
        valor.setValor("CTB");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATO ASSINATURA SERVIÇO - CAS");
        valor.setValor("CAS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS DE FORNECIMENTO DE SERVIÇOS - CTS");
        valor.setValor("CTS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATO ASSINATURA PARCELAMENTO - CAP");
        valor.setValor("CAP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS DE PARCELAMENTOS - CTP");
        valor.setValor("CTP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS ASSINATURA DE SEGUROS - ACS");
        valor.setValor("ACS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATOS DE SEGUROS - CSS");
        valor.setValor("CSS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONSIGNAÇÃO RETENÇÃO - CONCOMITANTE PGTO EXTRA - COS");
        valor.setValor("COS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONVENIOS AUXILIOS E SUBVENCOES - COV");
        valor.setValor("COV");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CRÉDITOS ADICIONAIS - CRE");
        valor.setValor("CRE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("DEVOLUÇÃO DEPÓSITOS E CAUÇÕES - DDC");
        valor.setValor("DDC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("DEVOLUÇÃO DE RECURSOS PREFEITURA - DRP");
        valor.setValor("DRP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("DEVOLUÇÃO DE RECURSOS CAMARA - DRC");
        valor.setValor("DRC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EM LIQUIDAÇÃO ORÇAMENTÁRIA - ELO");
        valor.setValor("ELO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EM LIQUIDAÇÃO RESTOS - ELR");
        valor.setValor("ELR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EMPENHOS COM PRÉ-EMPENHO - EMP");
        valor.setValor("EMP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EMPENHOS COM PRÉ-EMPENHO - ANULAÇÃO - EPA");
        valor.setValor("EPA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EMPENHOS ORÇAMENTÁRIOS - EMO");
        valor.setValor("EMO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EMPENHOS REFORÇO - SEM PRÉ-EMPENHO - ESP");
        valor.setValor("ESP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EMPENHOS REFORÇO - COM PRÉ-EMPENHO - ECP");
        valor.setValor("ECP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EMPENHOS RESERVA DE DOTAÇÃO - ERD");
        valor.setValor("ERD");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("EXCESSO DE ARRECADAÇÃO - ANULAÇÃO - EXA");
        valor.setValor("EXA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("FIXAÇÃO ORÇAMENTARIA DA DESPESA - FOD");
        valor.setValor("FOD");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("INCORPORAÇÃO DE OBRAS E INSTALAÇÕES - INC");
        valor.setValor("INC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("LIQUIDAÇÃO ORÇAMENTÁRIAS - LEO");
        valor.setValor("LEO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("LIQUIDAÇÃO DE PRÉ LIQUIDAÇÃO - PLO");
        valor.setValor("PLO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("LIQUIDAÇÃO DE PRÉ LIQUIDAÇÃO DE RESTO - PLR");
        valor.setValor("PLR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("LIQUIDAÇÃO DE RESTOS A PAGAR - PROCESSADOS - LRP");
        valor.setValor("LRP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("LIQUIDAÇÃO DE RESTOS A PAGAR - NÃO PROCESSADOS - LRN");
        valor.setValor("LRN");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("CONTRATO ASSINATURA OUTRO TERCEIRO - CAO");
        valor.setValor("CAO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("OUTROS CONTRATOS COM TERCEIROS - CTO");
        valor.setValor("CTO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("OUTROS CONVENIOS RECEBIDOS - REMUNERAÇÃO DE APLICAÇÃO - COR");
        valor.setValor("COR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("OUTROS AUXILIOS, SUBVENÇÕES, CONTRIBUIÇÕES RECEBIDOS - REMUNERAÇÃO - SAR");
        valor.setValor("SAR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("OUTROS CONVÊNIOS CONCEDIDOS - COC");
        valor.setValor("COC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTOS ORÇAMENTÁRIOS - PGO");
        valor.setValor("PGO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTOS EXTRA ORÇAMENTÁRIOS - PEE");
        valor.setValor("PEE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTOS EXTRA ORÇAMENTÁRIOS - RETENÇÕES - PGE");
        valor.setValor("PGE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTOS EXTRA ORÇAMENTÁRIOS SEM ORIGEM TRANSF DISP. EXTRA - TDE");
        valor.setValor("TDE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTOS DE RESTOS A PAGAR - PGR");
        valor.setValor("PGR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTO DE RESTOS A PAGAR NÃO PROCESSADOS - CONCOMITANTE - PRN");
        valor.setValor("PRN");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PAGAMENTO DE RESTOS A PAGAR PROCESSADOS  - CONCOMITANTE - PRP");
        valor.setValor("PRP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PARCELAMENTO DE DIVIDA - BAIXA - PDL");
        valor.setValor("PDL");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO ADICIONAL DA DESPESA - PAD");
        valor.setValor("PAD");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO ADICIONAL DA RECEITA - PAR");
        valor.setValor("PAR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO INICIAL DA RECEITA - PIR");
        valor.setValor("PIR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO INICIAL REDUTORES DA RECEITA - PRR");
        valor.setValor("PRR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO INICIAL RENUNCIA DE RECEITA - RRP");
        valor.setValor("RRP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO INICIAL RESTITUIÇÃO DE RECEITA - PRS");
        valor.setValor("PRS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO TRANSFERENCIAS A CONCEDER - PTC");
        valor.setValor("PTC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO TRANSFERENCIAS A RECEBER - PTR");
        valor.setValor("PTR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO TRANSFERENCIAS CONCEDIDA ADICIONAL - PCA");
        valor.setValor("PCA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO TRANSFERENCIAS CONCEDIDA REDUÇÃO - PCE");
        valor.setValor("PCE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO TRANSFERENCIAS RECEBER ADICIONAL - PRA");
        valor.setValor("PRA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("PREVISÃO TRANSFERENCIAS RECEBER REDUÇÃO - PRE");
        valor.setValor("PRE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO AUXÍLIO - CONCEDIDO - QCA");
        valor.setValor("QCA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO SUBVENÇÃO - CONCEDIDO - QCS");
        valor.setValor("QCS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO CONTRIBUIÇÃO - CONCEDIDO - QCC");
        valor.setValor("QCC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO DE CONVENIO - CONCEDIDOS - QCO");
        valor.setValor("QCO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO AUXÍLIO - RECEBIMENTOS UNIÃO - QUA");
        valor.setValor("QUA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO SUBVENÇÕES - RECEBIMENTOS UNIÃO - QUS");
        valor.setValor("QUS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO CONTRIBUIÇÕES - RECEBIMENTOS UNIÃO - QUC");
        valor.setValor("QUC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO DE CONVENIO - RECEBIDOS UNIÃO - CRQ");
        valor.setValor("CRQ");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO AUXÍLIO - RECEBIMENTOS ESTADO - QEA");
        valor.setValor("QEA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO SUBVENÇÕES - RECEBIMENTOS ESTADO - QES");
        valor.setValor("QES");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO CONTRIBUIÇÕES - RECEBIMENTOS ESTADO - QEC");
        valor.setValor("QEC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUITAÇÃO DE CONVENIO - RECEBIDOS ESTADO - QCE");
        valor.setValor("QCE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS EXTRA ORÇAMENTÁRIAS - REE");
        valor.setValor("REE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS EXTRA ORÇAMENTÁRIAS ANULADAS DE RETENÇÕES - REA");
        valor.setValor("REA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS ORÇAMENTÁRIAS - REO");
        valor.setValor("REO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS ORÇAMENTÁRIAS - RECOLHIDA POR COMPETÊNCIA - ROC");
        valor.setValor("ROC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÃO ORÇAMENTÁRIAS - EMPENHO EXTRA COM ORIGEM - ERO");
        valor.setValor("ERO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS ORÇAMENTÁRIAS - REDUTORES - ROR");
        valor.setValor("ROR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS ORÇAMENTÁRIAS - RESTITUIÇÃO - RES");
        valor.setValor("RES");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS ORÇAMENTÁRIAS - VINCULADA - REV");
        valor.setValor("REV");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEITAS ORÇAMENTÁRIAS - RESTITUIÇÃO - CONVÊNIOS - RRV");
        valor.setValor("RRV");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEBIMENTO DE CONVENIOS - CON");
        valor.setValor("CON");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RECEBIMENTO DE AUXÍLIO SUBVENÇÃO CONTRIBUIÇÃO - ASR");
        valor.setValor("ASR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RESERVA DE DOTAÇÃO ORÇAMENTÁRIA - RDO");
        valor.setValor("RDO");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RESERVA DE DOTAÇÃO ORÇAMENTÁRIA ANULA- RDA");
        valor.setValor("RDA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RESERVA DE DOTAÇÃO ORÇAMENTÁRIA REFORÇO- RPP");
        valor.setValor("RPP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÕES - CONCOMITANTE AO PAGAMENTO - RED");
        valor.setValor("RED");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÕES - LIQUIDAÇÃO - RET");
        valor.setValor("RET");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÕES - CONCOMITANTE AO PAGAMENTO - RED");
        valor.setValor("RED");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÕES - LIQUIDAÇÃO RESTOS - RER");
        valor.setValor("RER");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÕES ORÇAMENTÁRIAS EM EMPENHOS EXTRA - ROE");
        valor.setValor("ROE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("RETENÇÕES - PAGAMENTO - REP");
        valor.setValor("REP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA DE SALDO BANCARIO - TRS");
        valor.setValor("TRS");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA DUODÉCIMO PREFEITURA - TDP");
        valor.setValor("TDP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA DUODÉCIMO CÂMARA - TDC");
        valor.setValor("TDC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA FINANCEIRA - TRF");
        valor.setValor("TRF");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA - INTERVENIÊNCIA PASSIVA - TIP");
        valor.setValor("TIP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA - INTERVENIÊNCIA ATIVA - TIA");
        valor.setValor("TIA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TPP");
        valor.setValor("TPP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TPI");
        valor.setValor("TPI");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRP");
        valor.setValor("TRP");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERENCIA DECENDIAL EDUCACAO - TRE");
        valor.setValor("TRE");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERÊNCIA BANCÁRIA - RECURSOS - TRR");
        valor.setValor("TRR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("VARIAÇÃO PATRIMONIAL - VAR");
        valor.setValor("VAR");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("QUADRO DETALHAMENTO DESPESA - DECRÉSCIMOS - QDD");
        valor.setValor("QDD");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("DEPRECIAÇÃO PATRIMONIAL AUTOMÁTICA - DPA");
        valor.setValor("DPA");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERÊNCIA RESULTADO EXERCICIO - CONSOLIDAÇÃO - TRC");
        valor.setValor("TRC");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERÊNCIA RESULTADO EXERCICIO - INTRA - TRI");
        valor.setValor("TRI");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERÊNCIA RESULTADO EXERCICIO - ESTADO - TER");
        valor.setValor("TER");
        txtEvento.addItem(valor);
        valor = new Valor();
        valor.setAlias("TRANSFERÊNCIA RESULTADO EXERCICIO - UNIÃO - TRU");
        valor.setValor("TRU");
        txtEvento.addItem(valor);
    }

    /**
     * Registers the header with the base class: table CONTABIL_EVENTO, a two-column key of
     * ID_EVENTO plus TIPO_EVENTO, the given key values, the components of pnlCentro, and then the
     * internal columns that have no bound component. It then fills the event list, creates the
     * grid, and either marks the form for insertion or loads the record. Any exception is only
     * logged, so a failed load still leaves the form open with whatever was filled so far.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        try {
            super.setTabela(" CONTABIL_EVENTO");
            // The key columns follow the order of valorChavePrimaria: id first, type second.
            super.getChavePrimaria().addCampo("ID_EVENTO", Types.INTEGER, null);
            super.getChavePrimaria().addCampo("TIPO_EVENTO", Types.CHAR, null);
            super.setValor(valorChavePrimaria);
            super.addContainer(pnlCentro);
            // The event id is an internal field outside SQL Server, where gerarChave supplies it
            // for new records. On SQL Server the insert generates it, campoId_evento stays null,
            // and txtIdEvento is not filled at 1650.
            if (!acesso.isSqlServer()) {
                campoId_evento = super.addCampoInterno("ID_EVENTO", Types.INTEGER, null);
            }

            // Registered after the key. salvarRegistro sets ID_REGPLANO from the account lookup,
            // ID_FICHA from txtFicha and ID_EXERCICIO from Global.exercicio just before the SQL is
            // generated.
            campoId_regplano = super.addCampoInterno("ID_REGPLANO", Types.INTEGER, null);
            campoId_ficha = super.addCampoInterno("ID_FICHA", Types.INTEGER, null);
            campoExercicio = super.addCampoInterno("ID_EXERCICIO", Types.INTEGER, null);
            campoRequer_aplicacao = addCampoInterno("REQUER_APLICACAO", Types.CHAR, null);
            campoRequer_conta_contabil = addCampoInterno("REQUER_CONTA_CONTABIL", Types.CHAR, null);
            campoRequer_contrato = addCampoInterno("REQUER_CONTRATO_FORNECEDOR", Types.CHAR, null);
            campoRequer_fornecedor = addCampoInterno("REQUER_FORNECEDOR", Types.CHAR, null);
            cadastro_contrato = addCampoInterno("REQUER_CAD_CONTRATO", Types.CHAR, null);
            campoRequer_domicilio = addCampoInterno("REQUER_DOMICILIO", Types.CHAR, null);
            campoRequer_empenho = addCampoInterno("REQUER_EMPENHO", Types.CHAR, null);
            campoRequer_ficha_extra = addCampoInterno("REQUER_FICHA_EXTRA", Types.CHAR, null);
            campoRequer_receita = addCampoInterno("REQUER_RECEITA", Types.CHAR, null);
            campoRequer_despesa = addCampoInterno("REQUER_DESPESA", Types.CHAR, null);
            campoRequer_convenio = addCampoInterno("REQUER_CONVENIO", Types.CHAR, null);
            campoTipo_conta_contabil = addCampoInterno("TIPO_CONTA_CONTABIL", Types.INTEGER, null);
            campoRequer_referencia = addCampoInterno("REQUER_REFERENCIA", Types.CHAR, null);
            campoRequer_referencia2 = addCampoInterno("REQUER_REFERENCIA2", Types.CHAR, null);
            campoEstorno = addCampoInterno("ESTORNO", Types.CHAR, null);
            campoRequer_ficha_despesa = addCampoInterno("REQUER_FICHA_DESPESA", Types.CHAR, null);
            campoRequer_processo = addCampoInterno("REQUER_PROCESSO", Types.CHAR, null);
            campoAtivo = addCampoInterno("ATIVO", Types.CHAR, null);

            // Filled before any record is loaded, so txtEvento already holds its items when
            // preencherCampos runs.
            preencherTipoEvento();

            // The grid model must exist before preencherCampos, which fills it through
            // preencherTabelaItem.
            iniciarTabela();

            if (valorChavePrimaria == null) {
                operacao = ModeloCadastro.TipoOperacao.insercao;
            } else {
                // Only element 0 is parsed. A non-numeric id throws NumberFormatException, which
                // is caught and logged below, and the record is not loaded.
                id_evento = Integer.parseInt(valorChavePrimaria[0].toString());
                preencherCampos(true);
            }
            // Sets the initial visibility of the credit section, since the txtEvento listener is
            // muted while iniciando is true.
            viewCredito();
        } catch (Exception ex) {
            Logger.getLogger(EventoContabilCad.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads an existing header: the base class fills the bound components and internal fields, and
     * the account code, ficha, event number, grid and checkboxes are derived from those values.
     * txtCodigo first gets the key's id and is then overwritten with the account's ID_PLANO, found
     * by ID_REGPLANO. If that lookup finds no row, reading the column fails, the SQLException is
     * printed, and txtCodigo keeps its earlier value.
     */
    @Override
    public void preencherCampos(boolean travarRegistro) {
        txtCodigo.setText(super.getValor()[0]);
        super.preencherCampos(travarRegistro);
        // A loaded record is always saved by UPDATE.
        operacao = ModeloCadastro.TipoOperacao.alteracao;
        String sql = "select ID_PLANO from CONTABIL_PLANO_CONTA where ID_EXERCICIO = " + Global.exercicio + " and ID_REGPLANO = " + campoId_regplano.getValor().toString();
        ResultSet rs = null;
        try {
            rs = getTransacao().createStatement().executeQuery(sql);
            rs.next();
            txtCodigo.setText(rs.getString(1));
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // In variation mode a stored ficha is shown. A missing one only triggers a warning, and
        // salvarRegistro refuses to save until one is typed.
        if (variacao) {
            if (campoId_ficha.getValor() != null) {
                txtFicha.setText(campoId_ficha.getValor().toString());
            } else {
                Util.mensagemAlerta("Digite uma ficha!");
            }
        }

        // Runs after the base class has loaded, since the grid query takes the event type from
        // getValor()[1].
        preencherTabelaItem();

        // Filled only outside SQL Server, where campoId_evento exists.
        if (campoId_evento != null) {
            txtIdEvento.setText(campoId_evento.getValor() + "");
        }
        // Each checkbox is checked only for an exact "S"; any other stored value leaves it
        // unchecked.
        chkAplicacao.setSelected(Util.extrairStr(campoRequer_aplicacao.getValor()).equals("S"));
        chkContaContabil.setSelected(Util.extrairStr(campoRequer_conta_contabil.getValor()).equals("S"));
        chkContrato.setSelected(Util.extrairStr(campoRequer_contrato.getValor()).equals("S"));
        chkFornecedor.setSelected(Util.extrairStr(campoRequer_fornecedor.getValor()).equals("S"));
        chkCadContrato.setSelected(Util.extrairStr(cadastro_contrato.getValor()).equals("S"));
        chkDomicilio.setSelected(Util.extrairStr(campoRequer_domicilio.getValor()).equals("S"));
        chkEmpenho.setSelected(Util.extrairStr(campoRequer_empenho.getValor()).equals("S"));
        chkFichaExtra.setSelected(Util.extrairStr(campoRequer_ficha_extra.getValor()).equals("S"));
        chkReceita.setSelected(Util.extrairStr(campoRequer_receita.getValor()).equals("S"));
        chkDespesa.setSelected(Util.extrairStr(campoRequer_despesa.getValor()).equals("S"));
        chkConvenio.setSelected(Util.extrairStr(campoRequer_convenio.getValor()).equals("S"));
        chkReferencia.setSelected(Util.extrairStr(campoRequer_referencia.getValor()).equals("S"));
        chkReferencia2.setSelected(Util.extrairStr(campoRequer_referencia2.getValor()).equals("S"));
        chkEstorno.setSelected(Util.extrairStr(campoEstorno.getValor()).equals("S"));
        // The stored integer is the combo index saved by salvarRegistro. -1, saved when nothing
        // was selected, restores no selection. A value of 16 or more makes setSelectedIndex throw
        // IllegalArgumentException.
        txtTipoContaContabil.setSelectedIndex((campoTipo_conta_contabil.getValor() == null) ? -1 : (Integer) campoTipo_conta_contabil.getValor());
        chkFichaDespesa.setSelected(Util.extrairStr(campoRequer_ficha_despesa.getValor()).equals("S"));
        chkProcesso.setSelected(Util.extrairStr(campoRequer_processo.getValor()).equals("S"));
        chkAtivo.setSelected(Util.extrairStr(campoAtivo.getValor()).equals("S"));
    }

    /**
     * Rolls back the shared transaction and closes the form. If the rollback fails, the exception
     * is rethrown unchecked and the form stays open.
     */
    private void cancelar() {
        try {
            getTransacao().rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        fechar();
    }

    /**
     * The next event id is the largest ID_EVENTO across the whole table plus one, whatever the
     * type or exercise. coalesce turns an empty table into 0, so the first id is 1, and a largest
     * id of 57 gives 58. It is used only when not on SQL Server.
     */
    private int gerarChave() throws SQLException {
        String sql = "select coalesce(max(ID_EVENTO), 0) + 1 from CONTABIL_EVENTO";
        ResultSet rs = getTransacao().createStatement().executeQuery(sql);
        rs.next();
        try {
            return rs.getInt(1);
        } finally {
            rs.getStatement().close();
        }
    }

    /**
     * Same scheme for ID_ITEM over all of CONTABIL_EVENTO_ITEM. salvarItem calls it on every save,
     * but the value is used only in the INSERT outside SQL Server.
     */
    private int gerarChaveItem() throws SQLException {
        String sql = "select coalesce(max(ID_ITEM), 0) + 1 from CONTABIL_EVENTO_ITEM";
        ResultSet rs = getTransacao().createStatement().executeQuery(sql);
        rs.next();
        try {
            return rs.getInt(1);
        } finally {
            rs.getStatement().close();
        }
    }

    /**
     * Validates and writes the header, then commits the shared transaction, which also makes
     * permanent any item rows written since the last commit. The checks run in order: read-only,
     * an event type selected, a ficha in variation mode, and a level-6 account for the typed code.
     * Apart from the silent read-only return, each failure shows a message and returns with
     * nothing rolled back.
     */
    public void salvarRegistro(boolean inserirNovo) {
        if (somenteLeitura) {
            return;
        }
        if (txtEvento.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione um tipo de evento!");
            return;
        }
        if (variacao) {
            if (txtFicha.getText().trim().isEmpty()) {
                Util.mensagemErro("Digite uma ficha!");
                return;
            }
        }
        int registrosAfetados = 0;
        try {

            // The plain code is looked up in the current exercise at level 6 only, and its
            // ID_REGPLANO becomes the header's account link.
            String id_plano = Util.desmascarar("#.#.#.#.#.##.####", txtCodigo.getText());
            String sql = "select id_regplano from CONTABIL_PLANO_CONTA where ID_EXERCICIO = " + Global.exercicio + " and NIVEL = 6 AND ID_PLANO = " + Util.quotarStr(id_plano);
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            if (!rs.next()) {
                Util.mensagemAlerta("Conta contábil não existe!");
                rs.getStatement().close();
                return;
            }
            campoId_regplano.setValor(rs.getInt(1));
            rs.getStatement().close();
            // Every flag is written on each save, "S" for checked and "N" otherwise, whatever its
            // previous stored value.
            campoRequer_aplicacao.setValor(chkAplicacao.isSelected() ? "S" : "N");
            campoRequer_conta_contabil.setValor(chkContaContabil.isSelected() ? "S" : "N");
            campoRequer_contrato.setValor(chkContrato.isSelected() ? "S" : "N");
            campoRequer_referencia.setValor(chkReferencia.isSelected() ? "S" : "N");
            campoRequer_referencia2.setValor(chkReferencia2.isSelected() ? "S" : "N");
            campoEstorno.setValor(chkEstorno.isSelected() ? "S" : "N");
            campoRequer_fornecedor.setValor(chkFornecedor.isSelected() ? "S" : "N");
            campoRequer_domicilio.setValor(chkDomicilio.isSelected() ? "S" : "N");
            campoRequer_empenho.setValor(chkEmpenho.isSelected() ? "S" : "N");
            campoRequer_ficha_extra.setValor(chkFichaExtra.isSelected() ? "S" : "N");
            campoRequer_receita.setValor(chkReceita.isSelected() ? "S" : "N");
            campoRequer_despesa.setValor(chkDespesa.isSelected() ? "S" : "N");
            campoRequer_convenio.setValor(chkConvenio.isSelected() ? "S" : "N");
            // Stored as the combo index, or -1 when nothing is selected.
            campoTipo_conta_contabil.setValor(txtTipoContaContabil.getSelectedIndex());
            cadastro_contrato.setValor(chkCadContrato.isSelected() ? "S" : "N");
            campoRequer_ficha_despesa.setValor(chkFichaDespesa.isSelected() ? "S" : "N");
            campoRequer_processo.setValor(chkProcesso.isSelected() ? "S" : "N");
            campoAtivo.setValor(chkAtivo.isSelected() ? "S" : "N");
            campoExercicio.setValor(Global.exercicio);

            // Once an item has been saved in a new record, permitirCadastroItem has already
            // inserted the header and switched operacao to alteracao. This save then becomes an
            // UPDATE of that row.
            switch (operacao) {
                case insercao:
                    if (acesso.isSqlServer()) {
                        campoId_ficha.setValor(Util.extrairInteiro(txtFicha.getText()));
                        sql = super.gerarSqlInsercao();
                        // On SQL Server the id comes back from the insert itself, and a non-null
                        // id counts as one affected row.
                        Integer idEvento = getTransacao().createEddyStatement().executeInsertGetValueAutoIncrement(sql);
                        this.id_evento = idEvento;
                        if (idEvento != null) {
                            registrosAfetados = 1;
                        } else {
                            registrosAfetados = idEvento;
                        }
                    } else {
                        // Elsewhere the id is computed first and put into campoId_evento before
                        // the INSERT text is generated, so that the new id is part of it.
                        this.id_evento = gerarChave();
                        campoId_evento.setValor(id_evento);
                        campoId_ficha.setValor(Util.extrairInteiro(txtFicha.getText()));
                        sql = super.gerarSqlInsercao();
                        registrosAfetados = acesso.executarUpdate(getTransacao(), sql);
                    }
                    break;
                case alteracao:
                    // An update that affects no row becomes an error below, which rolls back the
                    // transaction.
                    campoId_ficha.setValor(Util.extrairInteiro(txtFicha.getText()));
                    sql = super.gerarSqlAlteracao();
                    registrosAfetados = acesso.executarUpdate(getTransacao(), sql);
                    break;
            }
            // The outcome depends on the affected row count. 0 on an update throws, 0 on an insert
            // still commits, 1 commits, and more than 1 rolls back and throws. For example, an
            // UPDATE matching two header rows is undone and reported as a failure.
            if (registrosAfetados == 0) {
                if (this.operacao == ModeloCadastro.TipoOperacao.alteracao) {
                    throw new Exception("O registro não foi salvo.", null);
                }
                if (this.operacao == ModeloCadastro.TipoOperacao.insercao) {
                    getTransacao().commit();
                }
            } else if (registrosAfetados == 1) {
                getTransacao().commit();
            } else if (registrosAfetados > 1) {
                getTransacao().rollback();
                throw new Exception("Múltiplos registros afetados.");
            }

        } catch (Exception e) {
            // Any failure above, including a commit error, rolls back the whole transaction, items
            // included. The error is shown and the form stays open for another attempt.
            try {
                getTransacao().rollback();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao salvar registro.", e);
            return;
        }
        // After a successful save with callbackNovoRegistro set, only callback is notified and the
        // form stays as it is. Otherwise Salvar & Novo resets the form and Salvar & Fechar closes
        // it, and fechar notifies callback.
        if (this.callbackNovoRegistro != null) {
            if (callback != null) {
                callback.acao();
            }
        } else if (inserirNovo) {
            novoRegistro();
        } else {
            fechar();
        }
    }

    /**
     * Resets the form for another insertion after a commit. iniciando mutes the event combo
     * listener while fields are cleared, and novaTransacao gives the new record its own
     * transaction. The grid and its key list are cleared together so they stay aligned. A forced
     * blank row is added without calling permitirCadastroItem, so no header is written until the
     * user saves an item or the record.
     */
    private void novoRegistro() {
        this.iniciando = true;
        this.operacao = ModeloCadastro.TipoOperacao.insercao;
        super.setValor(null);
        Util.limparCampos(pnlCentro);
        novaTransacao();
        this.eddyModel.clearRows(true);
        this.chaveValorItem.removeAllElements();
        inserirItem(true);
        this.inserindoPrimeiroItem = true;
        this.inserindo = true;
        this.txtCodigo.requestFocus();
        this.iniciando = false;
    }

    @Override
    public void fechar() {
        // The base close runs first, then callback, so callback runs on every close path,
        // including cancel and Salvar & Fechar.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    public componente.Callback getCallback() {
        return callback;
    }

    public void setCallback(componente.Callback callback) {
        this.callback = callback;
    }
    private final String grid_sql = "SELECT PD.ID_PLANO AS DEVEDORA, PD.NOME AS NOME_DEVEDORA, PC.ID_PLANO AS CREDITO, PC.NOME AS CREDOR, E.ID_ITEM\n"
            + "FROM CONTABIL_EVENTO_ITEM E\n"
            + "inner join CONTABIL_EVENTO ev on ev.ID_EVENTO = e.ID_EVENTO and ev.TIPO_EVENTO = e.TIPO_EVENTO\n"
            + "LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = E.ID_DEBITO\n"
            + "LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = E.ID_CREDITO";

    /*---------------------- AS VARIAVEIS DO EDIDY -----------------------------*/
    private String[] chaveItem = {"ID_ITEM"};
    /**
     * Grid model created by iniciarEddyModel. Columns 0 to 3 hold debit code, debit name, credit
     * code and credit name.
     */
    private EddyTableModel eddyModel;
    private JTable tblItem;
    /**
     * Holds one String[] per grid row, with ID_ITEM at index 0, in row order. preencherGrid fills
     * it, and salvarItem, removerItem and novoRegistro keep it in step, so row i and entry i must
     * refer to the same item.
     */
    private Vector chaveValorItem = new Vector();
    /**
     * Masked cell editors for the debit and credit code columns.
     */
    private final EddyFormattedTextField edtDebito = new EddyFormattedTextField();
    private final EddyFormattedTextField edtCredito = new EddyFormattedTextField();

    /**
     * Copy of the edited row's data taken by alterarItem. desfazerEdicaoLinha restores it when an
     * alteration is cancelled.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * Grid action dispatcher built in iniciarTabela. It carries the current StatusTabela that the
     * item methods read.
     */
    private ModeloTeclas modeloTeclas;
    /**
     * The row being inserted or altered, or null while navigating.
     */
    private EddyTableModel.Row linhaEdicao;

    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnSalvarFechar;
    private javax.swing.JButton btnSalvarNovo;
    private javax.swing.JCheckBox chkAplicacao;
    private javax.swing.JCheckBox chkAtivo;
    private javax.swing.JCheckBox chkCadContrato;
    private javax.swing.JCheckBox chkContaContabil;
    private javax.swing.JCheckBox chkContrato;
    private javax.swing.JCheckBox chkConvenio;
    private javax.swing.JCheckBox chkDespesa;
    private javax.swing.JCheckBox chkDomicilio;
    private javax.swing.JCheckBox chkEmpenho;
    private javax.swing.JCheckBox chkEstorno;
    private javax.swing.JCheckBox chkFichaDespesa;
    private javax.swing.JCheckBox chkFichaExtra;
    private javax.swing.JCheckBox chkFornecedor;
    private javax.swing.JCheckBox chkProcesso;
    private javax.swing.JCheckBox chkReceita;
    private javax.swing.JCheckBox chkReferencia;
    private javax.swing.JCheckBox chkReferencia2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator5;
    public componente.EddyLinkLabel labAjuda1;
    private javax.swing.JLabel labOcorrencia;
    private javax.swing.JLabel labTipoCred;
    public componente.EddyLinkLabel lblAlterar;
    public componente.EddyLinkLabel lblCancelar;
    private javax.swing.JLabel lblCodigo;
    private javax.swing.JLabel lblEvento;
    public componente.EddyLinkLabel lblInserir;
    public componente.EddyLinkLabel lblRemover;
    public componente.EddyLinkLabel lblSalvar;
    private javax.swing.JLabel lblVariacao;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCentro;
    private javax.swing.JPanel pnlGrid;
    private javax.swing.JPanel pnlVariacao;
    private javax.swing.JScrollPane scrlItem;
    private componente.EddyFormattedTextField txtCodigo;
    private javax.swing.JTextField txtConta;
    private javax.swing.JComboBox txtEvento;
    private componente.EddyNumericField txtFicha;
    private javax.swing.JTextField txtIdEvento;
    private javax.swing.JComboBox txtOcorrencia;
    private javax.swing.JComboBox txtTipo;
    private javax.swing.JComboBox txtTipoContaContabil;

    /*---------------- AS FUNÇÕES DO EDIDY -----------------------------*/
    private void iniciarTabela() {
        // Creates the item table inside scrlItem with four columns and installs the action
        // handlers. Columns 0 and 2 get masked editors for the debit and credit codes. Columns 1
        // and 3 show the names that the model's setValueAt fills in, and
        // definirCamposEditaveisNaTabela makes them read-only on the edited row.
        tblItem = new javax.swing.JTable();
        tblItem.setFont(new java.awt.Font("Dialog", 0, 10));
        scrlItem.setViewportView(tblItem);
        iniciarEddyModel();
        int[] tamanhoColunas = null;
        edtDebito.setFont(new java.awt.Font("Dialog", 0, 10));
        edtCredito.setFont(new java.awt.Font("Dialog", 0, 10));

        EddyTableModel.Column c = new EddyTableModel.Column();

        c.setColumn("Debita");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Credita");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        tblItem.setModel(eddyModel);

        // One width per column, in column order. The loop below reads one entry per table column,
        // so the array length must match the column count.
        tamanhoColunas = new int[]{60, 300, 60, 300};

        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
        }

        edtDebito.setMask("#.#.#.#.#.##.####");
        edtCredito.setMask("#.#.#.#.#.##.####");
        tblItem.getColumnModel().getColumn(0).setCellEditor(new javax.swing.DefaultCellEditor(edtDebito));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new javax.swing.DefaultCellEditor(edtCredito));

        // Each action first honours somenteLeitura by returning NAVEGACAO with nothing changed.
        // Otherwise it hands off to the item method, whose returned status reports the state the
        // grid ends in.
        modeloTeclas = new ModeloTeclas() {
            public StatusTabela inserir() {
                if (somenteLeitura) {
                    return StatusTabela.NAVEGACAO;
                }
                return inserirItem();
            }

            public StatusTabela salvar() {
                if (somenteLeitura) {
                    return StatusTabela.NAVEGACAO;
                }
                return salvarItem();
            }

            public StatusTabela cancelar() {
                if (somenteLeitura) {
                    return StatusTabela.NAVEGACAO;
                }
                return cancelarItem();
            }

            public StatusTabela remover() {
                if (somenteLeitura) {
                    return StatusTabela.NAVEGACAO;
                }
                return removerItem();
            }

            public StatusTabela alterar() {
                if (somenteLeitura) {
                    return StatusTabela.NAVEGACAO;
                }
                return alterarItem();
            }

            // Enables the labels that fit the new state: only Salvar and Cancelar during insertion
            // or alteration, and only Inserir, Alterar and Remover while navigating. It acts only
            // on a real change, then stores the state through the superclass.
            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:
                            lblInserir.setEnabled(false);
                            lblAlterar.setEnabled(false);
                            lblRemover.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);
                            break;
                        case NAVEGACAO:
                            lblInserir.setEnabled(true);
                            lblAlterar.setEnabled(true);
                            lblRemover.setEnabled(true);
                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);
                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }
            }
        };
        modeloTeclas.instalar(tblItem);
    }

    /**
     * Wraps cell writes with account lookups. A non-empty code written to column 0 or 2 is
     * unmasked and looked up, and the name goes into column 1 or 3. An unknown code clears the
     * name and stores null in place of the typed code, so the row cannot keep a nonexistent
     * account. An empty code is stored as is and leaves the name untouched. Other columns, and
     * every write while iniciandoTabela is set, pass straight through.
     */
    private void iniciarEddyModel() {
        eddyModel = new EddyTableModel() {
            @Override
            public void setValueAt(Object object, int linha, int coluna) {
                if (!iniciandoTabela) {
                    switch (coluna) {
                        case 0: {
                            String id_debito = Util.desmascarar("#.#.#.#.#.##.####", Util.extrairStr(object)).trim();
                            if (id_debito.length() != 0) {
                                String[] nome_conta = buscaConta(id_debito);
                                if (nome_conta[0] != null) {
                                    getCellAt(linha, 1).setData(nome_conta[0]);
                                } else {
                                    getCellAt(linha, 1).setData(null);
                                    object = null;
                                }
                                eddyModel.fireTableCellUpdated(linha, 1);
                            }
                            break;
                        }
                        case 2: {
                            String id_credito = Util.desmascarar("#.#.#.#.#.##.####", Util.extrairStr(object)).trim();
                            if (id_credito.length() != 0) {
                                String[] nome_conta = buscaConta(id_credito);
                                if (nome_conta[0] != null) {
                                    getCellAt(linha, 3).setData(nome_conta[0]);
                                } else {
                                    getCellAt(linha, 3).setData(null);
                                    object = null;
                                }
                                eddyModel.fireTableCellUpdated(linha, 3);
                            }
                            break;
                        }
                    }
                }
                // The value, nulled above when its account was not found, is stored last, for
                // every column.
                super.setValueAt(object, linha, coluna);
            }
        };
    }

    /**
     * Loads this event's items for the current exercise, ordered by ID_ITEM, joining the plan
     * table twice to get the code and name of each debit and credit account. preencherGrid fills
     * both the model and chaveValorItem, one ID_ITEM per row as named in chaveItem. The raw codes
     * are then re-masked for display, so "31110010100" becomes "3.1.1.1.0.01.0100".
     * iniciandoTabela is set during this so those writes skip the lookups.
     */
    private void preencherTabelaItem() {
        String sql = "SELECT PD.ID_PLANO AS DEVEDORA, PD.NOME AS NOME_DEVEDORA, PC.ID_PLANO AS CREDITO, PC.NOME AS CREDOR, E.ID_ITEM\n"
                + "FROM CONTABIL_EVENTO_ITEM E\n"
                + "inner join CONTABIL_EVENTO ev on ev.ID_EVENTO = e.ID_EVENTO and ev.TIPO_EVENTO = e.TIPO_EVENTO\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = E.ID_DEBITO\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = E.ID_CREDITO WHERE ev.ID_EXERCICIO = " + Global.exercicio + " and e.ID_EVENTO = " + id_evento + " and e.TIPO_EVENTO = " + getValor()[1] + " ORDER BY e.ID_ITEM";
        // Cleared first so the key list holds only this load's rows.
        chaveValorItem.clear();
        iniciandoTabela = true;
        ModeloAbstratoBusca.preencherGrid(super.getTransacao(), eddyModel, sql, chaveItem, null, chaveValorItem, acesso.getSgbd());

        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            String id_conta = Util.extrairStr(eddyModel.getCellAt(i, 0).getData());
            eddyModel.setValueAt(Util.mascarar("#.#.#.#.#.##.####", id_conta), i, 0);
            id_conta = Util.extrairStr(eddyModel.getCellAt(i, 2).getData());
            eddyModel.setValueAt(Util.mascarar("#.#.#.#.#.##.####", id_conta), i, 2);
        }

        // One full refresh after the loop instead of events per cell.
        eddyModel.fireTableDataChanged();
        iniciandoTabela = false;
    }

    /**
     * Makes sure the header exists before an item is written; in alteration mode it simply returns
     * true. In insertion mode it requires an event type and resolves the typed code to
     * ID_REGPLANO. It then inserts the header on the form's transaction without committing,
     * records the key with the quoted type, and switches to alteracao. An unknown code resolves to
     * 0 through buscaPlanoConta and is inserted as such.
     */
    public boolean permitirCadastroItem() {
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            if (txtEvento.getSelectedItem() == null) {
                Util.mensagemAlerta("Selecione um tipo de evento!");
                return false;
            }
            String sql;

            String tipo_evento = (String) ((Valor) txtEvento.getSelectedItem()).getValor();
            if (tipo_evento == null) {
                Util.mensagemAlerta("Selecione um tipo de evento!");
                return false;
            }

            String id_conta = Util.desmascarar("#.#.#.#.#.##.####", Util.extrairStr(txtCodigo.getText()));
            int id_registro = buscaPlanoConta(id_conta);
            campoId_regplano.setValor(id_registro);
            // This first INSERT text is the one executed on SQL Server. Elsewhere it is generated
            // again after campoId_evento receives the computed id.
            sql = super.gerarSqlInsercao();

            /*---------------------- SQL SERVER -------------------------*/
            if (acesso.isSqlServer()) {
                try {
                    this.id_evento = getTransacao().createEddyStatement().executeInsertGetValueAutoIncrement(sql);
                } catch (SQLException ex) {
                    Logger.getLogger(EventoContabilCad.class
                            .getName()).log(Level.SEVERE, null, ex);
                    Util.erro("Falha ao salvar registro.", ex);
                    return false;
                }
            } else {
                try {
                    this.id_evento = gerarChave();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
                this.campoId_evento.setValor(id_evento);
                sql = super.gerarSqlInsercao();
                if (acesso.executarUpdate(getTransacao(), sql) != 1) {
                    Util.mensagemErro("Nenhum item inserido.");
                    return false;
                }

            }
            // The key is stored with the type already quoted, which is the form
            // preencherTabelaItem concatenates into its query.
            setValor(new String[]{id_evento + "", Util.quotarStr(tipo_evento)});
            inserindoPrimeiroItem = false;
            // Later item actions and salvarRegistro now UPDATE this header instead of inserting it
            // again.
            operacao = ModeloCadastro.TipoOperacao.alteracao;
            return true;
        } else {
            return true;
        }
    }

    /**
     * The user path: the header is written first if needed, and a refusal leaves the status
     * unchanged.
     */
    private StatusTabela inserirItem() {
        return inserirItem(false);
    }

    /**
     * forcado skips the header check. novoRegistro and cancelarItem use it to keep one blank row
     * in an otherwise empty grid without writing a header. The new row is appended, coloured,
     * selected and made editable, and the status becomes INSERCAO.
     */
    private StatusTabela inserirItem(boolean forcado) {
        if (!forcado && !permitirCadastroItem()) {
            return modeloTeclas.getStatusTabela();
        }

        linhaEdicao = eddyModel.addRow();
        int posicao = eddyModel.getRowIndex(linhaEdicao);

        linhaEdicao.setRowForeground(CorTabela.CorInsercao);

        eddyModel.fireTableRowsInserted(posicao, posicao);

        tblItem.setRowSelectionInterval(posicao, posicao);
        tblItem.setEditingRow(posicao);
        modeloTeclas.setStatusTabela(StatusTabela.INSERCAO);
        definirCamposEditaveisNaTabela();
        return StatusTabela.INSERCAO;
    }

    /**
     * Requires a selected row. It snapshots the row's cell data into linhaAntiga so cancelarItem
     * can restore it, then colours the row and opens it for editing. With no selection it warns
     * and leaves the status unchanged.
     */
    private StatusTabela alterarItem() {
        if (tblItem.getSelectedRow() != -1) {
            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }

            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModel.getRowIndex(linhaEdicao);
            eddyModel.fireTableRowsUpdated(i, i);
            definirCamposEditaveisNaTabela();
            return StatusTabela.ALTERACAO;
        } else {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return modeloTeclas.getStatusTabela();
        }
    }

    /**
     * The whole edited row becomes editable except the two name columns, which only the lookups in
     * setValueAt fill.
     */
    private void definirCamposEditaveisNaTabela() {
        if (linhaEdicao != null) {
            linhaEdicao.setRowEditable(true);
            linhaEdicao.getCell(1).setEditable(false);
            linhaEdicao.getCell(3).setEditable(false);
            int posicaoEdicao = eddyModel.getRowIndex(linhaEdicao);
            eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
    }

    /**
     * Copies the snapshot back cell by cell. It needs linhaAntiga from alterarItem, with the same
     * cell count as the edited row.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Ends the active cell edit, then drops an inserted row or restores an altered one from the
     * snapshot and clears its colours. If that leaves the grid empty, a forced blank row is added
     * and its INSERCAO status is returned, so the grid never sits empty. Otherwise the grid
     * returns to navigation.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            // editCellAt(-1, -1) first stops the current cell editor, which writes its value to
            // the model, and then returns false for the invalid cell.
            tblItem.editCellAt(-1, -1);
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                eddyModel.removeRow(eddyModel.getRowIndex(linhaEdicao));
            } else {
                desfazerEdicaoLinha();
                eddyModel.fireTableDataChanged();
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowBackground(null);
                linhaEdicao.setRowForeground(null);
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            }
            linhaEdicao = null;
            if (eddyModel.getRowCount() == 0) {
                inserirItem(true);
                return modeloTeclas.getStatusTabela();
            } else {
                return StatusTabela.NAVEGACAO;
            }
        } else {
            return StatusTabela.NAVEGACAO;
        }
    }

    /**
     * Asks for confirmation, then deletes the selected item by the ID_ITEM stored in
     * chaveValorItem at the same index. It removes both the key and the grid row. The DELETE runs
     * on the shared transaction and becomes permanent only with salvarRegistro's commit. If the
     * grid is empty afterwards, a new row is added through the normal inserirItem path.
     */
    private StatusTabela removerItem() {
        if (tblItem.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
        String[] opcoes = {"Sim", "Não"};
        // showOptionDialog returns the index of the chosen option, so 0 is "Sim". "Não" or closing
        // the dialog removes nothing.
        if (JOptionPane.showOptionDialog(this,
                "Deseja remover o item selecionado?",
                "Confirmação",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null,
                opcoes, opcoes[0]) == 0) {
            int posicaoEdicao = tblItem.getSelectedRow();
            String[] chave = (String[]) chaveValorItem.get(posicaoEdicao);
            String sql = "DELETE FROM CONTABIL_EVENTO_ITEM WHERE ID_ITEM = " + chave[0];
            acesso.executarUpdate(getTransacao(), sql);
            chaveValorItem.remove(posicaoEdicao);
            eddyModel.removeRow(posicaoEdicao);
            eddyModel.fireTableRowsDeleted(posicaoEdicao, posicaoEdicao);
            if (eddyModel.getRowCount() == 0) {
                inserirItem();
            }
        }
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Returns the ID_REGPLANO of the level-6 account with this ID_PLANO in the current exercise.
     * When no row matches, reading column 1 fails, the exception is printed and 0 is returned.
     * Callers therefore get 0 for an unknown code rather than an error.
     */
    private int buscaPlanoConta(String id_conta) {
        int out = 0;
        String sql = "select id_regplano from CONTABIL_PLANO_CONTA where ID_EXERCICIO = " + Global.exercicio + " and NIVEL = 6 AND ID_PLANO = " + Util.quotarStr(id_conta);
        try {
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            try {
                rs.next();
                out = rs.getInt(1);
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Returns the SISTEMA column of the plan row with this ID_REGPLANO in the current exercise. It
     * returns "" when the lookup fails, as for the id 0 that buscaPlanoConta gives for an unknown
     * code, and null when the column itself is null.
     */
    private String buscaSistema(int id_conta) {
        String out = "";
        String sql = "select sistema from CONTABIL_PLANO_CONTA where ID_EXERCICIO = " + Global.exercicio + " and ID_REGPLANO = " + id_conta;
        try {
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            try {
                rs.next();
                out = rs.getString(1);
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Writes the edited row to CONTABIL_EVENTO_ITEM on the shared transaction. In order, it
     * finishes the cell edit and ensures the header through permitirCadastroItem. It then resolves
     * the debit and credit codes to ID_REGPLANO, warns when the two accounts' SISTEMA differ, and
     * presets flags from the debit account. Last comes an INSERT or UPDATE chosen by the grid
     * status. Nothing is committed here: salvarRegistro commits and cancelar discards.
     */
    private StatusTabela salvarItem() {
        int id_debito = 0;
        int id_credito = 0;

        String sql = null;

        try {
            // Stops the cell editor so text still being typed reaches the model before it is read.
            // When no cell is being edited, getCellEditor returns null and the resulting exception
            // is ignored.
            this.tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }
        if (!permitirCadastroItem()) {
            return modeloTeclas.getStatusTabela();
        }


        int id_item;
        try {
            // Computed on every save, but used only in the INSERT outside SQL Server.
            id_item = gerarChaveItem();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        String id_conta = Util.desmascarar("#.#.#.#.#.##.####", Util.extrairStr(linhaEdicao.getCell(0).getData()));
        String cod;
        // cod feeds selecionaChecks. When the unmasked text still has a dot at position 1, digits
        // are picked from fixed positions; otherwise the unmasked text is used as is.
        if (id_conta.length() > 1 && id_conta.substring(1, 2).equals(".")) {
            cod = id_conta.substring(0, 1) + id_conta.substring(2, 3) + id_conta.substring(4, 5) + id_conta.substring(6, 7) + id_conta.substring(8, 9) + id_conta.substring(10, 12) + id_conta.substring(13, 15);
        } else {
            cod = id_conta;
        }

        // A blank debit code stops the save, and the row stays open for editing.
        if (id_conta.trim().equals("")) {
            Util.mensagemAlerta("É necessário digitar um plano de contas de débito!");
            return modeloTeclas.getStatusTabela();
        }
        // An unresolved code gives 0 here and is not checked again before the SQL is built.
        id_debito = buscaPlanoConta(id_conta);

        id_conta = Util.desmascarar("#.#.#.#.#.##.####", Util.extrairStr(linhaEdicao.getCell(2).getData()));
        if (id_conta.trim().equals("")) {
            Util.mensagemAlerta("É necessário digitar um plano de contas de crédito!");
            return modeloTeclas.getStatusTabela();
        }
        id_credito = buscaPlanoConta(id_conta);
        String sis_deb = buscaSistema(id_debito);
        String sis_cre = buscaSistema(id_credito);

        // This is only a warning, and the save goes on. A null SISTEMA on the debit side also
        // warns, while two failed lookups both give "" and pass silently.
        if (sis_deb == null || !sis_deb.equals(sis_cre)) {
            Util.mensagemAlerta("A conta de débito e de crédito não pertencem ao mesmo sistema.\n Essa situação pode ocasionar problemas no fechamento das contas.");
        }
        // The type code comes from the current combo selection, not from the stored key.
        String tipo_evento = ((Valor) txtEvento.getSelectedItem()).getValor().toString();
        int idx_edicao = eddyModel.getRowIndex(linhaEdicao);

        // Adds the debit account's flags to the checkboxes without clearing earlier ones. They
        // reach the database only when salvarRegistro runs.
        selecionaChecks(cod);
        if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) {
            if (acesso.isSqlServer()) {
                // On SQL Server the column list leaves out ID_ITEM. The key the insert generates
                // is what gets recorded in chaveValorItem.
                sql = "INSERT INTO CONTABIL_EVENTO_ITEM (ID_EVENTO, TIPO_EVENTO, ID_DEBITO, ID_CREDITO)"
                        + " VALUES (" + id_evento + ", " + Util.quotarStr(tipo_evento) + ", " + id_debito + ", "
                        + id_credito + ")";
            } else {
                // Outside SQL Server the precomputed id_item is written explicitly.
                sql = "INSERT INTO CONTABIL_EVENTO_ITEM (ID_ITEM, ID_EVENTO, TIPO_EVENTO, ID_DEBITO, ID_CREDITO)"
                        + " VALUES (" + id_item + ", " + id_evento + ", " + Util.quotarStr(tipo_evento) + ", " + id_debito + ", "
                        + id_credito + ")";
            }

        } else if (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) {

            // The row's ID_ITEM is taken from chaveValorItem at the same index, which relies on
            // the two lists being aligned.
            String[] chave = (String[]) chaveValorItem.get(idx_edicao);
            sql = "UPDATE CONTABIL_EVENTO_ITEM SET ID_DEBITO = " + id_debito + ", ID_CREDITO = " + id_credito
                    + " WHERE ID_ITEM = " + chave[0];
        }
        try {
            System.out.println(sql);
            // On SQL Server an INSERT returns its generated ID_ITEM, which replaces the
            // precomputed value; other statements are just executed. On failure the last message
            // from acesso is shown and the status is left as it was, so the row stays open for
            // correction.
            if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO && acesso.isSqlServer()) {
                id_item = getTransacao().createEddyStatement().executeInsertGetValueAutoIncrement(sql);
            } else {
                getTransacao().createEddyStatement().execute(sql);
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao salvar!", acesso.getUltimaMensagem());
            return modeloTeclas.getStatusTabela();
        }
        if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) {
            String[] chave = new String[chaveItem.length];
            chave[0] = id_item + "";
            // The new key is inserted at the edited row's index, so chaveValorItem stays aligned
            // with the table rows. removerItem and the ALTERACAO branch above depend on that.
            chaveValorItem.add(idx_edicao, chave);
        }

        // The saved row leaves edit mode and loses its insert or alter colour, and the grid
        // returns to navigation.
        EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
        linhaEdicao = null;
        return StatusTabela.NAVEGACAO;
    }
}
