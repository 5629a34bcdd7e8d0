/*
 * Shows one row of FORNECEDOR in tabs of text fields, each field named after its column. It also
 * shows CEI, penalty and extra bank-account tables, all read by preencher using the supplier id
 * and organ. The constructor builds the screen, fills the fields, locks them with editar(false)
 * and then loads the accounts; the Alterar link unlocks the fields. Saving goes through the base
 * class aplicar, whose aposAlterar override replaces the FORNECEDOR_CONTA rows in the form's
 * transaction. salvarFechar then records the change for the competence and login and closes, which
 * fires the callback.
 */
package comum.cadastro.fornecedor;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Cadastro do fornecedor (FORNECEDOR, chave ID_FORNECEDOR e órgão) em abas: dados, endereço,
 * contato, banco, tributos, CEI e penalidades (consulta) e, na aba 7, as outras contas bancárias
 * (FORNECEDOR_CONTA, por fonte de recurso), usadas nos pagamentos quando MULTIPLAS_CONTAS = 'S'.
 * Os dados cadastrais abrem só para leitura; o link Alterar os libera. Salvar grava os dados e as
 * contas e registra a competência e o operador da alteração.
 */
public class FornecedorCad extends ModeloCadastro {

    /**
     * Clicking it only enables the fields; nothing in this class locks them again.
     */
    public EddyLinkLabel lblAlterar = new EddyLinkLabel();
    private final Acesso acesso;
    private final int id_fornecedor;
    private final String id_orgao;
    private final int competencia;
    private final String login;
    private Callback callback;
    private final JTabbedPane abas = new JTabbedPane();
    private final JPanel pnlCorpo = new JPanel(new BorderLayout());
    /**
     * Every text field created by aba, in creation order; editar switches all of them at once.
     */
    private final Vector<JTextComponent> campos = new Vector<JTextComponent>();
    /**
     * Column order must match the SELECT in the constructor and the loop in aposAlterar: columns 0
     * to 4 become BANCO, AGENCIA, CONTA, ID_RECURSO and ATIVO.
     */
    private final DefaultTableModel contas = new DefaultTableModel(new Object[]{"Banco", "Agência", "Conta", "Recurso", "Ativo (S/N)"}, 0);

    /** chave = {ID_FORNECEDOR, ID_ORGAO}, sem aspas. */
    public FornecedorCad(Acesso acesso, String[] chave, String idOrgao, int competencia, String login) {
        // The key values handed to the base class are SQL literals: the supplier id goes in as
        // given and the organ is quoted, while the queries in this class bind the separate idOrgao
        // parameter.
        super(acesso, "FORNECEDOR", new String[]{"ID_FORNECEDOR", "ID_ORGAO"}, new String[]{chave[0], Util.quotarStr(chave[1])});
        this.acesso = acesso;
        this.id_fornecedor = Util.extrairInteiro(chave[0]);
        this.id_orgao = idOrgao;
        this.competencia = competencia;
        this.login = login;
        // id_fornecedor and id_orgao must be assigned before this, because initComponents already
        // reads the CEI and penalty tables through preencher.
        initComponents();
        setRoot(pnlCorpo);
        inserirValoresCampos();
        // The fields are filled before being locked, so the form opens read-only.
        editar(false);
        try {
            // Read after the fields; a failure is only reported and leaves the accounts grid
            // empty.
            preencher(contas, "SELECT BANCO, AGENCIA, CONTA, ID_RECURSO, ATIVO FROM FORNECEDOR_CONTA WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?");
        } catch (SQLException e) {
            Util.erro("Falha ao ler as contas do fornecedor.", e);
        }
    }

    public JTabbedPane getJTabbedPane() {
        return abas;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void editar(boolean editar) {
        for (JTextComponent c : campos) {
            c.setEditable(editar);
        }
    }

    /**
     * Binds the supplier id and organ as the two parameters and appends each row to the model
     * without clearing it first. Any java.util.Date value, which includes JDBC dates and
     * timestamps, becomes text through Util.parseSqlToBrDate; other values pass unchanged. The
     * statement is closed in finally and a SQLException goes to the caller.
     */
    private void preencher(DefaultTableModel modelo, String sql) throws SQLException {
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql);
        try {
            ps.setInt(1, id_fornecedor);
            ps.setString(2, id_orgao);
            ResultSet rs = ps.executeQuery();
            // Each row gets one cell per query column, so the SELECT must list its columns in the
            // model's order.
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] l = new Object[n];
                for (int i = 0; i < n; i++) {
                    Object v = rs.getObject(i + 1);
                    l[i] = v instanceof java.util.Date ? Util.parseSqlToBrDate(v) : v;
                }
                modelo.addRow(l);
            }
        } finally {
            ps.close();
        }
    }

    /** As contas da aba 7 substituem as gravadas. */
    @Override
    protected void aposAlterar() {
        PreparedStatement ps = null;
        try {
            // Delete and then insert, both in the form's transaction, so the stored accounts end
            // up exactly equal to the non-blank grid rows.
            ps = getTransacao().prepareStatement("DELETE FROM FORNECEDOR_CONTA WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?");
            ps.setInt(1, id_fornecedor);
            ps.setString(2, id_orgao);
            ps.executeUpdate();
            ps.close();
            ps = getTransacao().prepareStatement("INSERT INTO FORNECEDOR_CONTA (ID_FORNECEDOR, ID_ORGAO, BANCO, AGENCIA, CONTA, ID_RECURSO, ATIVO) VALUES (?, ?, ?, ?, ?, ?, ?)");
            for (int i = 0; i < contas.getRowCount(); i++) {
                // Rows with a blank bank cell are skipped, so rows added by Incluir conta and
                // never filled are not stored.
                if (Util.extrairStr(contas.getValueAt(i, 0)).trim().length() == 0) {
                    continue;
                }
                ps.setInt(1, id_fornecedor);
                ps.setString(2, id_orgao);
                // Grid columns 0 to 4 go to parameters 3 to 7, each trimmed and uppercased; for
                // example, a cell " s " is stored as "S".
                for (int c = 0; c < 5; c++) {
                    ps.setString(c + 3, Util.extrairStr(contas.getValueAt(i, c)).trim().toUpperCase());
                }
                ps.executeUpdate();
            }
            ps.close();
        } catch (SQLException e) {
            // Wrapped because the override cannot throw SQLException; the message is kept and the
            // original is attached as the cause.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    private void salvarFechar() {
        // aplicar reports success as a boolean; only then is the change logged with the competence
        // and operator login and the window closed.
        if (aplicar()) {
            Funcao.alterarCadastroFornecedor(acesso, id_fornecedor, id_orgao, competencia, login);
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    @Override
    public void fechar() {
        super.fechar();
        // Runs after the base close on every close, whether or not anything was saved.
        if (callback != null) {
            callback.acao();
        }
    }

    @Override
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF6() {
        salvarFechar();
    }

    /** Aba de campos: pares rótulo/coluna. */
    private void aba(String titulo, String... rotulosColunas) {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBackground(Color.WHITE);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < rotulosColunas.length; i += 2) {
            c.gridy = i / 2;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            p.add(new javax.swing.JLabel(rotulosColunas[i]), c);
            JTextField t = new JTextField(30);
            // The column name is kept as the component name.
            t.setName(rotulosColunas[i + 1]);
            // Registered so editar can lock and unlock it.
            campos.add(t);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            p.add(t, c);
        }
        // Placing the grid at NORTH keeps the fields at the top of the tab instead of centred in
        // the free space.
        JPanel topo = new JPanel(new BorderLayout());
        topo.add(p, BorderLayout.NORTH);
        abas.addTab(titulo, topo);
    }

    private void abaTabela(String titulo, DefaultTableModel modelo) {
        abas.addTab(titulo, new JScrollPane(new JTable(modelo)));
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        aba("Dados", "Nome", "NOME", "Tipo (1 jurídica, 2 física)", "ID_TIPO", "CPF/CNPJ", "CPF_CNPJ", "PIS", "PIS", "MEI (S/N)", "MEI",
                "Simples Nacional (S/N)", "SIMPLES_NACIONAL", "Servidor (S/N)", "SERVIDOR");
        aba("Endereço", "Endereço", "ENDERECO", "Número", "NUMERO", "Bairro", "BAIRRO", "Cidade", "CIDADE", "CEP", "CEP", "UF", "ESTADO");
        aba("Contato", "Telefone", "FONE", "E-mail", "E_MAIL", "Enviar e-mail (S/N)", "ENVIAR_EMAIL");
        aba("Banco", "Banco (FEBRABAN)", "FEBRABAN", "Agência", "BANCO_AGENCIA", "Conta", "BANCO_CONTA", "Conta poupança (S/N)", "CONTA_POUPANCA",
                "Múltiplas contas (S/N)", "MULTIPLAS_CONTAS");
        aba("Tributos", "INSS (S/N)", "INSS", "IRRF (S/N)", "IRRF", "Código GPS", "COD_GPS");
        // Filled once while the screen is built; these are local models, and aposAlterar writes
        // only contas.
        DefaultTableModel cei = new DefaultTableModel(new Object[]{"CEI", "Número", "Ativo"}, 0);
        DefaultTableModel penalidades = new DefaultTableModel(new Object[]{"Motivo", "Vencimento", "Bloqueia pagamento"}, 0);
        try {
            preencher(cei, "SELECT ID_CEI, CEI, ATIVO FROM FORNECEDOR_CEI WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?");
            preencher(penalidades, "SELECT MOTIVO, DT_VENCIMENTO, BLOQUEIO_PAGAMENTO FROM FORNECEDOR_PENALIDADE WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?");
        } catch (SQLException e) {
            Util.erro("Falha ao ler o fornecedor.", e);
        }
        abaTabela("CEI", cei);
        abaTabela("Penalidades", penalidades);
        JPanel pnlContas = new JPanel(new BorderLayout());
        pnlContas.add(new JScrollPane(new JTable(contas)), BorderLayout.CENTER);
        JButton btnConta = new JButton("Incluir conta");
        btnConta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new account starts with empty cells and ATIVO "S"; it is stored only once its
                // bank cell is filled.
                contas.addRow(new Object[]{"", "", "", "", "S"});
            }
        });
        pnlContas.add(btnConta, BorderLayout.SOUTH);
        abas.addTab("Outras contas", pnlContas);
        pnlCorpo.add(abas, BorderLayout.CENTER);
        lblAlterar.setText("Alterar dados cadastrais");
        lblAlterar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Unlocks every text field; the account grid is a plain JTable and is editable
                // regardless.
                editar(true);
            }
        });
        JPanel pnlTopo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTopo.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        pnlTopo.add(lblAlterar);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSalvar = new JButton("F6 - Salvar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                salvarFechar();
            }
        });
        JButton btnFechar = new JButton("F5 - Fechar");
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnFechar);
        add(pnlTopo, BorderLayout.NORTH);
        add(pnlCorpo, BorderLayout.CENTER);
        add(pnlBaixo, BorderLayout.SOUTH);
    }
}
