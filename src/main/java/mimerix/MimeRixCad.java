/*
 * A Swing form built on ModeloCadastro that creates or edits rows of
 * CONTABIL_PLANO_CONTA_ANTERIOR, linking a previous-plan account number (id_plano) to a
 * current-plan entry (ID_REGPLANO) picked from a combo box. The constructor builds the widgets,
 * fills the combo from CONTABIL_PLANO_CONTA for the global exercício, and hands pnlCorpo to the
 * base class. The base class then reads or writes fields whose component names match column names.
 * Both save buttons go through the base class's aplicar. The overridden hooks validate input in
 * salvar, fill the key from a generator outside SQL Server, add ID_EXERCICIO to inserts, and
 * notify the registered callbacks after an insert or on close.
 */
package mimerix;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.Util;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class MimeRixCad extends ModeloCadastro {

    private final Acesso acesso;
    /**
     * Key values passed to the constructor; when editing, element 0 is shown in txtId.
     */
    private final String[] chaveValor;
    /**
     * Runs with no arguments each time fechar is called, after the base class has closed.
     */
    private componente.Callback callback;
    /**
     * Receives the unmasked id_plano after each successful insert; stays null unless
     * setCallbackNovoRegistro is called.
     */
    private Callback callbackNovoRegistro;
    private JButton btnCancelar;
    private JButton btnIncluir;
    private JButton btnSalvarFechar;
    private JComboBox combodRegPlano;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JPanel pnlTopo;
    private EddyFormattedTextField txtId;
    private EddyFormattedTextField txtIdPlano;

    /**
     * Listener for new records, where acao gets the unmasked previous-plan number of the row just
     * inserted.
     */
    public static abstract class Callback {

        public abstract void acao(String campoPrincipal);
    }

    public void setCallbackNovoRegistro(final Callback callback) {
        this.callbackNovoRegistro = callback;
    }

    /**
     * The base class gets the table and its single key column ID_REGPLANO_ITEM, and decides insert
     * versus edit mode from chave_valor.
     */
    public MimeRixCad(Acesso acesso, String[] chave_valor) {

        super(acesso, "CONTABIL_PLANO_CONTA_ANTERIOR", new String[]{"ID_REGPLANO_ITEM"}, chave_valor);

        this.acesso = acesso;
        this.chaveValor = chave_valor;

        initComponents();
        // Filling the combo before the branch below means it already holds its items when stored
        // values are loaded into the fields.
        preencherPlano();

        // The components inside this panel are named id_plano, ID_REGPLANO_ITEM and ID_REGPLANO,
        // matching the table's columns.
        super.setRoot(pnlCorpo);

        if (super.isInsercao()) {
            Util.limparCampos(pnlCorpo);
        } else {
            super.inserirValoresCampos();
            // In edit mode id_plano is locked, so the uniqueness check in salvar is only needed
            // for inserts.
            txtIdPlano.setEnabled(false);
            txtId.setText(chave_valor[0]);
        }
    }

    public void setCallback(final componente.Callback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the key value puts the base class back into insert mode, so the next save adds a
     * new row instead of updating the last one. Re-enabling id_plano undoes the lock applied when
     * the form opened in edit mode.
     */
    private void novoRegistro() {
        super.setChaveValor(null);
        Util.limparCampos(pnlCorpo);

        txtIdPlano.setEnabled(true);
        txtIdPlano.setEditable(true);
        txtIdPlano.setFocusable(true);
        txtIdPlano.requestFocus();
    }

    /**
     * Returns false for any input that is not all digits, so only digit strings are placed into
     * the query text. Otherwise it counts rows that already use the number and is true only when
     * the count is zero. For example, unmasked "123456789" with one existing row gives qtd 1 and
     * returns false.
     */
    private boolean unico() {
        final String idPlano = Util.desmascarar(txtIdPlano.getMask(), txtIdPlano.getText());
        if (!idPlanoNumerico(idPlano)) {
            return false;
        }
        final String sql = "SELECT COUNT(*) \nFROM CONTABIL_PLANO_CONTA_ANTERIOR \nWHERE id_plano = " + idPlano;
        final int qtd = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
        if (qtd > 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean salvar() {
        if (txtIdPlano.getText().trim().length() < 9
                || !idPlanoNumerico(Util.desmascarar(txtIdPlano.getMask(), txtIdPlano.getText()))) {
            Util.mensagemAlerta("Digite um plano de contas válido!");
            return false;
        }
        if (combodRegPlano.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione um plano de contas atual!");
            return false;
        }
        if (super.isInsercao() && !unico()) {
            Util.mensagemAlerta("Plano de contas anterior já utilizado!");
            return false;
        }
        return true;
    }

    /**
     * A null or empty string is false, since \d+ needs at least one digit.
     */
    private static boolean idPlanoNumerico(final String idPlano) {
        return idPlano != null && idPlano.matches("\\d+");
    }

    @Override
    public void antesInserir() {
        if (!acesso.getSgbd().equals("sqlserver")) {
            txtId.setText(Acesso.generatorFirebird(acesso.novaTransacao(), "GEN_ID_REGPLANO_ITEM") + "");
        }
    }

    @Override
    public CampoValor[] camposExtrasSalvar() {
        return null;
    }

    @Override
    public void fechar() {
        super.fechar();
        if (callback != null) callback.acao();
    }

    /**
     * Builds three stacked panels: a title bar, the body with the three labelled fields, and a
     * button bar. Each field's setName call is what ties it to its table column.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jLabel15 = new JLabel();
        txtIdPlano = new EddyFormattedTextField();
        jLabel16 = new JLabel();
        txtId = new EddyFormattedTextField();
        jLabel17 = new JLabel();
        combodRegPlano = new JComboBox<>();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();

        // Any focus given to the form is passed on to the id_plano field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(250, 250, 250));

        jLabel8.setFont(new Font("Dialog", 1, 11));
        jLabel8.setText("Dados do Plano Anterior");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
                pnlTopoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlTopoLayout.createSequentialGroup().addContainerGap().add(jLabel8).addContainerGap(344, Short.MAX_VALUE)).add(jSeparator6, GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE));
        pnlTopoLayout.setVerticalGroup(
                pnlTopoLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jLabel8).addPreferredGap(LayoutStyle.UNRELATED).add(jSeparator6, GroupLayout.PREFERRED_SIZE, 5,
                GroupLayout.PREFERRED_SIZE)));

        jPanel1.add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(250, 250, 250));
        pnlCorpo.setFont(new Font("Dialog", 1, 11));

        jLabel15.setFont(new Font("Dialog", 1, 11));
        jLabel15.setText("ID Plano Anterior:");

        txtIdPlano.setFont(new Font("Dialog", 0, 11));
        txtIdPlano.setName("id_plano");

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setText("Número");

        // Read-only, because its value comes either from the generator or from the key passed in.
        txtId.setEditable(false);
        txtId.setFont(new Font("Dialog", 0, 11));
        txtId.setName("ID_REGPLANO_ITEM");
        txtId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtIdActionPerformed(evt);
            }
        });
        txtId.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtIdFocusGained(evt);
            }
        });

        jLabel17.setFont(new Font("Dialog", 1, 11));
        jLabel17.setText("ID Plano Atual:");

        combodRegPlano.setBackground(new Color(254, 254, 254));
        combodRegPlano.setFont(new Font("Dialog", 0, 11));
        combodRegPlano.setForeground(new Color(0, 0, 255));
        // Each item is a CampoValor whose shown text is "ID_PLANO - NOME" and whose value is
        // ID_REGPLANO, filled by preencherPlano.
        combodRegPlano.setName("ID_REGPLANO");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jLabel15).add(jLabel17).add(jLabel16)).addPreferredGap(LayoutStyle.UNRELATED).add(pnlCorpoLayout.createParallelGroup(
                GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false).add(txtIdPlano, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE).add(txtId, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(0, 261, Short.MAX_VALUE)).add(combodRegPlano, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel16).add(txtId, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(pnlCorpoLayout.createParallelGroup(
                GroupLayout.BASELINE).add(jLabel15).add(txtIdPlano, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel17).add(combodRegPlano, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addContainerGap(80,
                Short.MAX_VALUE)));

        pnlCentro.add(pnlCorpo, BorderLayout.CENTER);

        jPanel1.add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Dialog", 0, 11));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setLabel("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(jSeparator5, GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE).add(pnlBaixoLayout.createSequentialGroup().addContainerGap().add(btnIncluir).addPreferredGap(LayoutStyle.RELATED).add(btnSalvarFechar).addPreferredGap(
                LayoutStyle.RELATED).add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE).addContainerGap(158, Short.MAX_VALUE)));
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlBaixoLayout.createSequentialGroup().add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE).add(btnSalvarFechar).add(
                btnCancelar).add(btnIncluir)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jPanel1.add(pnlBaixo, BorderLayout.SOUTH);

        add(jPanel1, BorderLayout.CENTER);
    }

    private void formFocusGained(FocusEvent evt) {
        txtIdPlano.requestFocus();
    }

    /**
     * Salvar & Novo: on success, the key and fields are cleared for the next entry. On failure, an
     * error dialog appears only when the base class left a message, so validation alerts from
     * salvar are not followed by a second dialog.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {
        if (super.aplicar()) {
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * Salvar & Fechar: novoRegistro runs before fechar, so the form is reset to insert mode before
     * the close callback fires.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        if (super.aplicar()) {
            novoRegistro();
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void txtIdFocusGained(FocusEvent evt) {

    }

    private void txtIdActionPerformed(ActionEvent evt) {
    }

    @Override
    protected void antesAlterar() {
    }

    @Override
    protected void aposAlterar() {
    }

    @Override
    protected void aposInserir() {
        if (callbackNovoRegistro != null) {
            callbackNovoRegistro.acao(Util.desmascarar(txtIdPlano.getMask(), txtIdPlano.getText()));
        }
    }

    /**
     * Loads the current-year accounts at levels 5 and 6, sorted by ID_PLANO. For a row 111110100 /
     * Caixa / 42, the item shows "111110100 - Caixa" and carries 42. The selection is then cleared
     * to -1, so the user must pick an item, and salvar rejects an empty choice. A failure while
     * reading shows an error dialog and leaves whatever items were already added.
     */
    private void preencherPlano() {

        final ResultSet qry = acesso.getQuery("SELECT ID_PLANO, NOME, ID_REGPLANO \nFROM CONTABIL_PLANO_CONTA \nWHERE ID_EXERCICIO = " + Global.exercicio + "\nand NIVEL in (5,6) " + "\nORDER BY ID_PLANO");
        try {
            while (qry.next()) {
                combodRegPlano.addItem(new CampoValor(qry.getString(1)
                        + " - " + qry.getString(2), qry.getString(3)));
            }
            combodRegPlano.setSelectedIndex(-1);
        } catch (Exception e) {
            Util.erro("Falha ao preencher plano de conta. ", e);
        } finally {
            // The result set and its statement are closed whether or not reading succeeded. Errors
            // while closing are ignored.
            try {
                final Statement stm = qry.getStatement();
                qry.close();
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        final CampoValor[] out = new CampoValor[1];
        out[0] = new CampoValor(Util.extrairStr(Integer.valueOf(Global.exercicio)), "ID_EXERCICIO");
        return out;
    }
}
