/*
 * Form for one resource transfer and its committed-expense items, built on ModeloCadastro, with
 * header fields named DATA, ID_CONTA_ORIGEM, ID_CONTA_DESTINO and ID_ORDEM. The constructor fills
 * both account combos and lays out the fields and the item table. For an existing key it also
 * reads the items into the table model and the parallel empenhos list of ID_REGEMPENHO values. The
 * save button calls aplicar. The overrides salvar, antesInserir and antesAlterar check the input,
 * resolve typed expense numbers into ids and rewrite the item rows through getTransacao(). The
 * itens model and the empenhos list must keep the same length and order.
 */
package contabil.transf;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.Util;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Transferência de recursos (CONTABIL_TRANSF_RECURSO): data, conta de origem, conta de destino e
 * O.P., com os empenhos e valores transferidos (CONTABIL_TRANSF_RECURSO_ITEM). Aberta também
 * sobre uma transferência já gerada (pela O.P. ou pelos cheques), com a conta de origem restrita
 * às contas do recurso; isInsercao marca essa transferência nova, que Cancelar descarta.
 */
public class TransferenciaRecursoCad extends ModeloCadastro {

    /** Transferência recém-gerada por quem abriu o formulário: Cancelar a descarta. */
    public boolean isInsercao;
    private final Acesso acesso;
    private Callback callback;
    /**
     * Transfer number: read from key index 0 when editing, generated in antesInserir for a new
     * record, and used by gravarItens and cancelar.
     */
    private int id_transfere;
    /**
     * ID_REGEMPENHO for each table row, at the same index; null for a row added by Novo item until
     * salvar resolves its typed number.
     */
    private final List<Integer> empenhos = new ArrayList<Integer>();
    private final JLabel lblSomenteLeitura = new JLabel();
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final JTextField txtNumero = new JTextField(6);
    private final EddyFormattedTextField txtData = new EddyFormattedTextField();
    private final JComboBox txtOrigem = new JComboBox();
    private final JComboBox txtDestino = new JComboBox();
    private final JTextField txtOrdem = new JTextField(6);
    private final JButton btnSalvar = new JButton("Salvar & Fechar");
    private final DefaultTableModel itens = new DefaultTableModel(new Object[]{"Empenho", "Fornecedor", "Valor", "Retenção"}, 0) {
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            // Fornecedor (column 1) is never editable, and no cell is editable once
            // setSomenteLeitura disables btnSalvar. The Empenho column is editable only while the
            // row's id is unresolved: a loaded row with id 123 keeps its number, while a new row
            // with null accepts typing.
            return coluna != 1 && btnSalvar.isEnabled() && (coluna != 0 || linha >= empenhos.size() || empenhos.get(linha) == null);
        }
    };

    /**
     * Opens with no close callback and no origin-account filter.
     */
    public TransferenciaRecursoCad(Acesso acesso, String[] chave) {
        this(null, acesso, null, chave);
    }

    /** contasOrigem: ids das contas que podem ser a origem, separados por vírgula (ou vazio). */
    public TransferenciaRecursoCad(Callback aoFechar, Acesso acesso, String contasOrigem, String[] chave) {
        super(acesso, "CONTABIL_TRANSF_RECURSO", new String[]{"ID_TRANSFERE", "ID_EXERCICIO", "ID_ORGAO"}, literais(chave));
        this.acesso = acesso;
        this.callback = aoFechar;
        txtNumero.setEditable(false);
        txtData.setMask("##/##/####");
        txtData.setColumns(10);
        txtData.setName("DATA");
        txtOrigem.setName("ID_CONTA_ORIGEM");
        txtDestino.setName("ID_CONTA_DESTINO");
        txtOrdem.setName("ID_ORDEM");
        // An empty list means no filter; otherwise the ids go into an IN clause, so "3,7" gives
        // AND C.ID_CONTA IN (3,7).
        String origem = Util.extrairStr(contasOrigem).trim();
        preencherContas(txtOrigem, origem.length() == 0 ? "" : " AND C.ID_CONTA IN (" + origem + ")");
        preencherContas(txtDestino, "");
        setLayout(new BorderLayout());
        JPanel topo = new JPanel(new BorderLayout());
        JLabel titulo = new JLabel("Transferência de recursos");
        titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        topo.add(titulo, BorderLayout.NORTH);
        lblSomenteLeitura.setForeground(Color.RED);
        lblSomenteLeitura.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        topo.add(lblSomenteLeitura, BorderLayout.SOUTH);
        add(topo, BorderLayout.NORTH);
        // Each linha call adds a label and a field, so the order of these calls sets the row order
        // on screen.
        linha("Número:", txtNumero);
        linha("Data:", txtData);
        linha("Conta origem:", txtOrigem);
        linha("Conta destino:", txtDestino);
        linha("O.P.:", txtOrdem);
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(pnlCorpo, BorderLayout.NORTH);
        JTable tabela = new JTable(itens);
        // Makes the table stop cell editing when focus leaves it, so a value typed just before
        // clicking Salvar reaches the model.
        tabela.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JScrollPane rolagem = new JScrollPane(tabela);
        rolagem.setBorder(BorderFactory.createTitledBorder("Empenhos"));
        pnl.add(rolagem, BorderLayout.CENTER);
        JPanel pnlItens = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlItens.add(botao(new JButton("Novo item"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds to both lists together; the null id marks the row as new, so its Empenho
                // cell accepts typing.
                empenhos.add(null);
                itens.addRow(new Object[]{"", "", "", ""});
            }
        }));
        pnlItens.add(botao(new JButton("Remover item"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (itens.getRowCount() > 0) {
                    // Removes the same last index from both lists, keeping them aligned; it always
                    // removes the last row, whatever row is selected.
                    empenhos.remove(itens.getRowCount() - 1);
                    itens.removeRow(itens.getRowCount() - 1);
                }
            }
        }));
        pnl.add(pnlItens, BorderLayout.SOUTH);
        add(pnl, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(botao(btnSalvar, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The transfer is now saved, so isInsercao is cleared and the transfer is no
                // longer treated as one that Cancelar may discard.
                if (aplicar()) {
                    isInsercao = false;
                    fechar();
                } else if (getUltimaMsgErro() != null) {
                    Util.erro("Falha ao salvar a transferência.", getUltimaMsgErro());
                }
            }
        }));
        pnlBaixo.add(botao(new JButton("Cancelar"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelar();
            }
        }));
        add(pnlBaixo, BorderLayout.SOUTH);
        setRoot(pnlCorpo);
        // A new record only gets today's date. An existing one takes its number from key index 0,
        // fills the fields, then loads its items.
        if (isInsercao()) {
            txtData.setText(Util.hoje());
        } else {
            id_transfere = Integer.parseInt(getChaveValor()[0]);
            txtNumero.setText(String.valueOf(id_transfere));
            inserirValoresCampos();
            // Shows each expense as number/year with its supplier name. The LEFT JOINs keep an
            // item even when its expense or supplier row is missing, leaving those columns null.
            EddyDataSource.Query q = acesso.newQuery("SELECT I.ID_REGEMPENHO, E.ID_EMPENHO || '/' || E.ID_EXERCICIO, F.NOME, I.VALOR, I.VL_RETENCAO"
                    + " FROM CONTABIL_TRANSF_RECURSO_ITEM I LEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = I.ID_REGEMPENHO"
                    + " LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
                    + " WHERE I.ID_TRANSFERE = " + getChaveValor()[0] + " AND I.ID_EXERCICIO = " + getChaveValor()[1] + " AND I.ID_ORGAO = " + getChaveValor()[2]);
            while (q.next()) {
                // Loaded rows get a non-null id, which locks their Empenho cell through
                // isCellEditable.
                empenhos.add(Integer.valueOf(q.getInt(1)));
                itens.addRow(new Object[]{q.getString(2), q.getString(3), Util.parseSqlToBrFloat(q.getDouble(4)), Util.parseSqlToBrFloat(q.getDouble(5))});
            }
        }
    }

    /** A chave vem como literais SQL (grade) ou como valores (quem gerou a transferência). */
    private static String[] literais(String[] chave) {
        if (chave == null) {
            return null;
        }
        String orgao = chave[2].startsWith("'") ? chave[2] : Util.quotarStr(chave[2]);
        return new String[]{chave[0], chave[1], orgao};
    }

    private static JButton botao(JButton b, ActionListener acao) {
        b.addActionListener(acao);
        return b;
    }

    /**
     * Each row adds two components, so the row index is half the count: the fifth call sees 8
     * components and goes to row 4.
     */
    private void linha(String rotulo, JComponent campo) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = pnlCorpo.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 10, 3, 5);
        pnlCorpo.add(new JLabel(rotulo), g);
        g.gridx = 1;
        pnlCorpo.add(campo, g);
    }

    /**
     * Lists the accounts of the current organ by id, each as a Valor holding the id and a label of
     * id, bank name, account name and number. The selection is then set to -1, so salvar can tell
     * that no account was chosen.
     */
    private void preencherContas(JComboBox combo, String filtro) {
        EddyDataSource.Query q = acesso.newQuery("SELECT C.ID_CONTA, B.NOME, C.NOME, C.NUMERO FROM CONTABIL_CONTA C"
                + " LEFT JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + filtro
                + " ORDER BY C.ID_CONTA");
        while (q.next()) {
            combo.addItem(new Valor(Integer.valueOf(q.getInt(1)), q.getInt(1) + " - " + Util.extrairStr(q.getString(2)) + " " + q.getString(3)
                    + " " + Util.extrairStr(q.getString(4))));
        }
        combo.setSelectedIndex(-1);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Só consulta (transferência baixada): a mensagem aparece e nada é gravado. */
    public void setSomenteLeitura(String mensagem) {
        lblSomenteLeitura.setText(mensagem);
        btnSalvar.setEnabled(false);
        txtData.setEditable(false);
        txtOrigem.setEnabled(false);
        txtDestino.setEnabled(false);
        txtOrdem.setEditable(false);
    }

    /** Empenho do exercício pelo número digitado ("nº" ou "nº/ano"); 0 se não há. */
    private int empenho(String texto) {
        String[] partes = Util.extrairStr(texto).trim().split("/");
        if (!Util.isInteger(partes[0])) {
            return 0;
        }
        int ano = partes.length > 1 && Util.isInteger(partes[1]) ? Integer.parseInt(partes[1]) : Global.exercicio;
        return Util.extrairInteiro(acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT FIRST 1 ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = "
                + Integer.parseInt(partes[0]) + " AND ID_EXERCICIO = " + ano + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY NUMERO"));
    }

    @Override
    public boolean salvar() {
        java.util.Date data = Util.parseBrStrToSqlDate(txtData.getText());
        if (data == null || Util.getAno(data) != Global.exercicio) {
            Util.mensagemAlerta("Digite uma data válida do exercício!");
            return false;
        }
        if (txtOrigem.getSelectedIndex() == -1 || txtDestino.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione as contas de origem e de destino!");
            return false;
        }
        for (int i = 0; i < itens.getRowCount(); i++) {
            // Only unresolved rows are looked up, and the id is written back, so a retry skips
            // them and gravarItens gets non-null ids.
            if (empenhos.get(i) == null) {
                int id = empenho(Util.extrairStr(itens.getValueAt(i, 0)));
                if (id == 0) {
                    Util.mensagemAlerta("Empenho " + itens.getValueAt(i, 0) + " não encontrado!");
                    return false;
                }
                empenhos.set(i, id);
            }
            // The value column must parse to more than zero; the retention column is not checked
            // here.
            if (Util.parseBrStrToDouble(Util.extrairStr(itens.getValueAt(i, 2))) <= 0) {
                Util.mensagemAlerta("Digite o valor do item " + (i + 1) + "!");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void antesInserir() {
        id_transfere = acesso.gerarChave("CONTABIL_TRANSF_RECURSO", "ID_TRANSFERE", "ID_EXERCICIO = " + Global.exercicio
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
        txtNumero.setText(String.valueOf(id_transfere));
        gravarItens();
    }

    @Override
    protected void antesAlterar() {
        gravarItens();
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        return new CampoValor[]{new CampoValor(String.valueOf(id_transfere), "ID_TRANSFERE"), new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"), new CampoValor("N", "BAIXADO")};
    }

    @Override
    protected CampoValor[] camposExtrasSalvar() {
        return new CampoValor[]{new CampoValor(Global.Orgao.id, "ID_ORIGEM"), new CampoValor(Global.Orgao.id, "ID_DESTINO")};
    }

    /**
     * Replaces the whole item set: it deletes every item of this transfer, then inserts one row
     * per table row with the parsed value and retention. It needs every empenhos entry to be
     * non-null, which salvar ensures. An SQLException is rethrown unchecked.
     */
    private void gravarItens() {
        try {
            PreparedStatement ps = getTransacao().prepareStatement("DELETE FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_TRANSFERE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?");
            ps.setInt(1, id_transfere);
            ps.setInt(2, Global.exercicio);
            ps.setString(3, Global.Orgao.id);
            ps.executeUpdate();
            ps.close();
            ps = getTransacao().prepareStatement("INSERT INTO CONTABIL_TRANSF_RECURSO_ITEM (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_REGEMPENHO, VALOR, VL_RETENCAO)"
                    + " VALUES (?, ?, ?, ?, ?, ?)");
            for (int i = 0; i < itens.getRowCount(); i++) {
                ps.setInt(1, id_transfere);
                ps.setInt(2, Global.exercicio);
                ps.setString(3, Global.Orgao.id);
                ps.setInt(4, empenhos.get(i));
                ps.setDouble(5, Util.parseBrStrToDouble(Util.extrairStr(itens.getValueAt(i, 2))));
                ps.setDouble(6, Util.parseBrStrToDouble(Util.extrairStr(itens.getValueAt(i, 3))));
                ps.executeUpdate();
            }
            ps.close();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Fecha; a transferência recém-gerada (isInsercao) é descartada se o usuário confirmar. */
    private void cancelar() {
        // Discards only when the opener set isInsercao, the form holds an existing key and the
        // user confirms. Items are deleted before the header. The form closes in every case.
        if (isInsercao && !isInsercao() && Util.confirmado("Descartar a transferência " + id_transfere + " gerada?")) {
            acesso.executarSQL("DELETE FROM CONTABIL_TRANSF_RECURSO_ITEM WHERE ID_TRANSFERE = " + id_transfere + " AND ID_EXERCICIO = "
                    + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
            acesso.executarSQL("DELETE FROM CONTABIL_TRANSF_RECURSO WHERE ID_TRANSFERE = " + id_transfere + " AND ID_EXERCICIO = "
                    + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
        }
        fechar();
    }

    @Override
    public void fechar() {
        // After the base close, runs the callback whether the form was saved or cancelled.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
