/*
 * Edits one bank account of CONTABIL_CONTA for the current organ, together with its link in
 * CONTABIL_CONTA_PLANO to a plan account of the current exercise. Fields carry their column names
 * through setName and sit in pnlCorpo, the panel handed to setRoot. The plan combo has no name, so
 * this class reads and writes it itself. The constructor fills the combos, lays out the rows and,
 * when editing, loads the stored values and the link. salvar validates the form and picks a code,
 * then aposInserir or aposAlterar rewrite the link in the base transaction, and closing runs the
 * optional callback.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Cadastro de uma conta bancária (CONTABIL_CONTA) do órgão atual: banco, agência, número,
 * tipo, situação, recurso e a conta contábil do exercício (CONTABIL_CONTA_PLANO).
 */
public class ContaBancariaCad extends ModeloCadastro {

    private final Acesso acesso;
    /**
     * Optional; fechar runs it after the form closes, when it is set.
     */
    private Callback callback;
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final JTextField txtId = campo("ID_CONTA", 8);
    private final JTextField txtNome = campo("NOME", 40);
    private final JComboBox txtBanco = combo("ID_BANCO");
    private final JTextField txtAgencia = campo("AGENCIA", 10);
    private final JTextField txtDigitoAgencia = campo("DIGITO_AGENCIA", 3);
    private final JTextField txtNumero = campo("NUMERO", 15);
    private final JTextField txtDigitoConta = campo("DIGITO_CONTA", 3);
    private final JComboBox txtTipo = combo("TIPO_CONTA");
    private final JComboBox txtAtivo = combo("ATIVO");
    private final JComboBox txtRecurso = combo("ID_RECURSO");
    /**
     * Left without a column name, so the constructor loads the plan link and gravarPlano stores
     * it.
     */
    private final JComboBox txtPlano = combo(null);

    public ContaBancariaCad(Acesso acesso) {
        // Opens the form with no key, for a new account.
        this(acesso, null);
    }

    public ContaBancariaCad(Acesso acesso, String[] chave) {
        // The key values are SQL literals and go as they are into the plan-link query below.
        super(acesso, "CONTABIL_CONTA", new String[]{"ID_CONTA", "ID_ORGAO"}, chave);
        this.acesso = acesso;
        // Combos are filled before the stored values are loaded, so those values find matching
        // items to select.
        preencherCombos();
        setLayout(new BorderLayout());
        JLabel titulo = new JLabel("Dados da conta bancária");
        titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(titulo, BorderLayout.NORTH);
        linha("Código:", txtId);
        linha("Discriminação:", txtNome);
        linha("Banco:", txtBanco);
        linha("Agência / dígito:", par(txtAgencia, txtDigitoAgencia));
        linha("Conta / dígito:", par(txtNumero, txtDigitoConta));
        linha("Tipo:", txtTipo);
        linha("Situação:", txtAtivo);
        linha("Recurso:", txtRecurso);
        linha("Conta contábil:", txtPlano);
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(pnlCorpo, BorderLayout.NORTH);
        add(pnl, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(botao("Salvar & Fechar", 'F', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                salvarFechar();
            }
        }));
        pnlBaixo.add(botao("Cancelar", 'C', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        }));
        add(pnlBaixo, BorderLayout.SOUTH);
        // Handed over only after every row has been added to pnlCorpo.
        setRoot(pnlCorpo);
        if (!isInsercao()) {
            inserirValoresCampos();
            // The code is part of the key, so it is locked while editing; salvar checks it only on
            // insertion.
            txtId.setEditable(false);
            // With no link for this exercise, the plan combo keeps the empty selection that
            // preencherCombos set.
            EddyDataSource.Query q = acesso.newQuery("SELECT ID_REGPLANO FROM CONTABIL_CONTA_PLANO WHERE ID_CONTA = " + chave[0]
                    + " AND ID_ORGAO = " + chave[1] + " AND ID_EXERCICIO = " + Global.exercicio);
            if (q.next()) {
                Util.selecionarItemCombo(q.getString(1), txtPlano);
            }
        } else {
            // New accounts start as ATIVA and MOVIMENTO, the first item of each combo.
            txtAtivo.setSelectedIndex(0);
            txtTipo.setSelectedIndex(0);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private static JTextField campo(String coluna, int tamanho) {
        JTextField t = new JTextField(tamanho);
        t.setName(coluna);
        return t;
    }

    private static JComboBox combo(String coluna) {
        JComboBox c = new JComboBox();
        c.setName(coluna);
        return c;
    }

    private static JPanel par(JComponent a, JComponent b) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.add(a);
        p.add(new JLabel(" - "));
        p.add(b);
        return p;
    }

    private static JButton botao(String texto, char atalho, ActionListener acao) {
        JButton b = new JButton(texto);
        b.setMnemonic(atalho);
        b.addActionListener(acao);
        return b;
    }

    private void linha(String rotulo, JComponent campo) {
        GridBagConstraints g = new GridBagConstraints();
        // Each row adds a label and a field, so half the component count is the next free row:
        // after three rows (six components) the fourth row goes at gridy 3.
        g.gridy = pnlCorpo.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 10, 3, 5);
        pnlCorpo.add(new JLabel(rotulo), g);
        g.gridx = 1;
        pnlCorpo.add(campo, g);
    }

    private void preencherCombos() {
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_BANCO, NOME FROM CONTABIL_BANCO ORDER BY ID_BANCO");
        while (q.next()) {
            txtBanco.addItem(new CampoValor(q.getString(1) + " - " + q.getString(2), q.getString(1)));
        }
        // The stored codes are the second arguments; code C also sets the CAIXA column in
        // camposExtrasSalvar.
        txtTipo.addItem(new CampoValor("MOVIMENTO", "M"));
        txtTipo.addItem(new CampoValor("APLICAÇÃO", "A"));
        txtTipo.addItem(new CampoValor("VINCULADA", "V"));
        txtTipo.addItem(new CampoValor("CAIXA", "C"));
        txtAtivo.addItem(new CampoValor("ATIVA", "S"));
        txtAtivo.addItem(new CampoValor("INATIVA", "N"));
        q = acesso.newQuery("SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO ORDER BY ID_RECURSO");
        while (q.next()) {
            txtRecurso.addItem(new CampoValor(q.getString(1) + " - " + q.getString(2), q.getString(1)));
        }
        // Resource starts unselected, as does the plan combo below.
        txtRecurso.setSelectedIndex(-1);
        // Only plan accounts of the current exercise whose code starts with 1 are listed; each
        // item shows code and name but keeps ID_REGPLANO as its value.
        q = acesso.newQuery("SELECT ID_REGPLANO, ID_PLANO, NOME FROM CONTABIL_PLANO_CONTA WHERE ID_EXERCICIO = " + Global.exercicio
                + " AND ID_PLANO LIKE '1%' ORDER BY ID_PLANO");
        while (q.next()) {
            txtPlano.addItem(new CampoValor(q.getString(2) + " " + q.getString(3), q.getString(1)));
        }
        txtPlano.setSelectedIndex(-1);
    }

    /** Conta caixa quando o tipo é CAIXA; na inclusão o código vazio recebe o seguinte ao maior do órgão. */
    @Override
    protected CampoValor[] camposExtrasSalvar() {
        // Type code C stores CAIXA = S and every other type stores N; ID_ORGAO comes from the
        // current organ.
        String caixa = "C".equals(((CampoValor) txtTipo.getSelectedItem()).getId()) ? "S" : "N";
        return new CampoValor[]{new CampoValor(Global.Orgao.id, "ID_ORGAO"), new CampoValor(caixa, "CAIXA")};
    }

    @Override
    public boolean salvar() {
        // Name and bank are required on insertion and on edit alike.
        if (txtNome.getText().trim().length() == 0) {
            Util.mensagemAlerta("Digite a discriminação da conta!");
            return false;
        }
        if (txtBanco.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione o banco!");
            return false;
        }
        if (isInsercao()) {
            if (txtId.getText().trim().length() == 0) {
                // A blank code becomes one above the organ's highest: with accounts up to 12 the
                // new one gets 13, and an organ with none gets 1 through COALESCE.
                txtId.setText(String.valueOf(acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                        "SELECT COALESCE(MAX(ID_CONTA), 0) + 1 FROM CONTABIL_CONTA WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id))));
            } else if (!Util.isInteger(txtId.getText().trim())) {
                Util.mensagemAlerta("O código da conta deve ser numérico!");
                return false;
            } else if (acesso.nItens("CONTABIL_CONTA", "ID_CONTA = " + txtId.getText().trim() + " AND ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id)) > 0) {
                Util.mensagemAlerta("Já existe uma conta com este código!");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void aposInserir() {
        gravarPlano();
    }

    @Override
    protected void aposAlterar() {
        gravarPlano();
    }

    /** Liga (ou desliga) a conta à conta contábil escolhida no exercício atual. */
    private void gravarPlano() {
        try {
            // Insertion has already ensured a numeric code; when editing, the locked field holds
            // the stored one.
            int id_conta = Integer.parseInt(txtId.getText().trim());
            // The link for this account, organ and exercise is always deleted first, so an empty
            // plan selection just removes it and a chosen one replaces it.
            PreparedStatement ps = getTransacao().prepareStatement(
                    "DELETE FROM CONTABIL_CONTA_PLANO WHERE ID_CONTA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
            ps.setInt(1, id_conta);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ps.executeUpdate();
            ps.close();
            if (txtPlano.getSelectedIndex() != -1) {
                ps = getTransacao().prepareStatement("INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO)"
                        + " VALUES (?, ?, ?, ?, ?)");
                // The new link id comes from the generator through the same transaction as the
                // insert.
                ps.setInt(1, Acesso.generatorFirebird(getTransacao(), "GEN_CONTABIL_CONTA_PLANO"));
                ps.setInt(2, id_conta);
                ps.setInt(3, Global.exercicio);
                ps.setString(4, Global.Orgao.id);
                // The selected item's value is the ID_REGPLANO loaded in preencherCombos.
                ps.setInt(5, Integer.parseInt(((CampoValor) txtPlano.getSelectedItem()).getId()));
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            // aposInserir and aposAlterar declare no checked exceptions, so the failure leaves as
            // a RuntimeException with the original as its cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void salvarFechar() {
        // When aplicar fails with no error message, nothing more is shown and the form stays open.
        if (aplicar()) {
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    @Override
    public void fechar() {
        // The callback runs only after the base has closed the form.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
