/*
 * Edits a credit decree header through the base form, while its items live only in the table model
 * until saving. The constructor lays out the fields, fills the combos, and either clears the form
 * or loads the header and the stored items. adicionarItem looks up a ficha and appends it with a
 * signed value, and atualizarTotal keeps the totals label in step with each change. salvar
 * validates the header. antesInserir or antesAlterar then have gravarItens rewrite every item in
 * the base transaction; on edit it first removes the old items by the key the form was opened
 * with.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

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
import java.text.ParseException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Decreto de crédito adicional (CONTABIL_DECRETO) e seus itens (CONTABIL_CREDITO): cada item
 * suplementa (valor positivo) ou anula (valor negativo) a dotação de uma ficha de despesa.
 * A chave é a do Credito: ID_DECRETO, ID_EXERCICIO, ID_ORGAO, ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI.
 */
public class CreditoCad extends ModeloCadastro {

    /**
     * The order matters: preencherItens and the delete in gravarItens bind key values by this
     * position, and the chave argument is read in the same order.
     */
    private static final String[] CHAVE = {"ID_DECRETO", "ID_EXERCICIO", "ID_ORGAO", "ID_TIPOCRED", "CREDITO_ADICIONAL", "ID_LEI"};

    private final Acesso acesso;
    /**
     * The key as opened; it still finds the stored items after the decree, law, type or species
     * fields change.
     */
    private final String[] chave;
    private Callback callback;

    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    final EddyFormattedTextField txtDecreto = new EddyFormattedTextField();
    final EddyFormattedTextField txtData = new EddyFormattedTextField();
    final JComboBox txtLei = new JComboBox();
    final JComboBox txtTipo = new JComboBox();
    final JComboBox txtAdicional = new JComboBox();
    final JTextArea txtObservacao = new JTextArea(3, 40);
    final JTextField txtFicha = new JTextField(6);
    /**
     * Index 1, Anulação, makes adicionarItem store the typed value as negative.
     */
    final JComboBox txtOperacao = new JComboBox(new String[]{"Suplementação", "Anulação"});
    final EddyNumericField txtValor = new EddyNumericField();
    /**
     * Column 0 holds an Integer ficha and column 2 the signed Double value; cells are read-only,
     * so rows change only through the Adicionar and Remover buttons.
     */
    final DefaultTableModel itens = new DefaultTableModel(new String[]{"Ficha", "Despesa", "Valor"}, 0) {
        public boolean isCellEditable(int linha, int coluna) {
            return false;
        }
    };
    private final JTable tblItens = new JTable(itens);
    private final JLabel lblTotal = new JLabel();
    final JButton btnSalvarFechar = new JButton("Salvar e fechar");

    public CreditoCad(Acesso acesso, String[] chave) {
        super(acesso, "CONTABIL_DECRETO", CHAVE, chave);
        this.acesso = acesso;
        this.chave = chave;
        initComponents();
        setRoot(pnlCorpo);
        // Combos are filled after setRoot and before the stored values are loaded, so the loaded
        // ids find items to select.
        preencherCombos();
        if (isInsercao()) {
            Util.limparCampos(pnlCorpo);
        } else {
            inserirValoresCampos();
            // Items load only when editing; a new decree starts with an empty list.
            preencherItens();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        // The decree number is stored without the mask, as gravarItens strips it.
        txtDecreto.setMask("####/####");
        txtDecreto.setName("ID_DECRETO");
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        txtLei.setName("ID_LEI");
        txtTipo.setName("ID_TIPOCRED");
        txtAdicional.setName("CREDITO_ADICIONAL");
        txtObservacao.setName("OBSERVACAO");
        txtObservacao.setLineWrap(true);
        pnlCorpo.setBorder(BorderFactory.createTitledBorder("Decreto"));
        linha(0, "Decreto nº:", txtDecreto, "Data:", txtData);
        linha(1, "Lei nº:", txtLei, "Tipo de crédito:", txtTipo);
        linha(2, "Crédito adicional:", txtAdicional, null, null);
        linha(3, "Observação:", new JScrollPane(txtObservacao), null, null);

        JPanel pnlItem = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlItem.add(new JLabel("Ficha:"));
        pnlItem.add(txtFicha);
        pnlItem.add(txtOperacao);
        pnlItem.add(new JLabel("Valor:"));
        txtValor.setColumns(10);
        pnlItem.add(txtValor);
        JButton btnAdicionar = new JButton("Adicionar");
        JButton btnRemover = new JButton("Remover item");
        pnlItem.add(btnAdicionar);
        pnlItem.add(btnRemover);
        pnlItem.add(lblTotal);
        JPanel pnlItens = new JPanel(new BorderLayout());
        pnlItens.setBorder(BorderFactory.createTitledBorder("Fichas do decreto"));
        pnlItens.add(pnlItem, BorderLayout.NORTH);
        pnlItens.add(new JScrollPane(tblItens), BorderLayout.CENTER);
        tblItens.getColumnModel().getColumn(0).setPreferredWidth(60);
        tblItens.getColumnModel().getColumn(1).setPreferredWidth(400);
        tblItens.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
            protected void setValue(Object v) {
                setHorizontalAlignment(RIGHT);
                // Shows the value right-aligned in Brazilian number format; a null value shows
                // empty.
                super.setValue(v == null ? "" : Util.parseSqlToBrFloat(v));
            }
        });

        JButton btnCancelar = new JButton("Cancelar");
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnSalvarFechar);
        pnlBaixo.add(btnCancelar);

        add(pnlCorpo, BorderLayout.NORTH);
        add(pnlItens, BorderLayout.CENTER);
        add(pnlBaixo, BorderLayout.SOUTH);

        btnAdicionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adicionarItem();
            }
        });
        btnRemover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no row selected, getSelectedRow gives -1 and nothing is removed.
                int i = tblItens.getSelectedRow();
                if (i >= 0) {
                    itens.removeRow(i);
                    atualizarTotal();
                }
            }
        });
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (aplicar()) {
                    fechar();
                } else if (getUltimaMsgErro() != null) {
                    Util.erro("Falha ao salvar.", getUltimaMsgErro());
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private void linha(int y, String rotulo1, JComponent campo1, String rotulo2, JComponent campo2) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = y;
        g.insets = new Insets(2, 4, 2, 4);
        g.anchor = GridBagConstraints.WEST;
        g.fill = GridBagConstraints.HORIZONTAL;
        pnlCorpo.add(new JLabel(rotulo1), g);
        g.weightx = 1;
        // Without a second field the first one spans three columns and fills the row, so the
        // observation area sits under both field columns.
        g.gridwidth = campo2 == null ? 3 : 1;
        pnlCorpo.add(campo1, g);
        if (campo2 != null) {
            // The second label does not stretch; only the fields share the extra width.
            g.weightx = 0;
            g.gridwidth = 1;
            pnlCorpo.add(new JLabel(rotulo2), g);
            g.weightx = 1;
            pnlCorpo.add(campo2, g);
        }
    }

    /** Leis do órgão e exercício, tipos de crédito (menos a transferência interna, 99) e espécies. */
    void preencherCombos() {
        preencherLeis();
        txtTipo.removeAllItems();
        // Each item shows id and name and keeps the id as text.
        for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), "SELECT ID_TIPOCRED, NOME FROM CONTABIL_TIPO_CREDITO WHERE ID_TIPOCRED <> 99 ORDER BY 1")) {
            txtTipo.addItem(new CampoValor(l[0] + " - " + l[1], Util.extrairStr(l[0])));
        }
        txtAdicional.removeAllItems();
        // The species codes stored in CREDITO_ADICIONAL are 1, 2 and 3.
        txtAdicional.addItem(new CampoValor("1 - Suplementar", "1"));
        txtAdicional.addItem(new CampoValor("2 - Especial", "2"));
        txtAdicional.addItem(new CampoValor("3 - Extraordinário", "3"));
    }

    void preencherLeis() {
        txtLei.removeAllItems();
        // Newest law number first; each item shows the number masked as ####/#### and keeps it
        // unmasked as its value.
        for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), "SELECT ID_LEI FROM CONTABIL_LEI WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?"
                + " ORDER BY ID_LEI DESC", Global.Orgao.id, Global.exercicio)) {
            txtLei.addItem(new CampoValor(Util.mascarar("####/####", Util.extrairStr(l[0])), Util.extrairStr(l[0])));
        }
        // Starts unselected, so salvar demands an explicit choice.
        txtLei.setSelectedIndex(-1);
    }

    /** Seleciona a lei (número sem máscara), recarregando a lista. */
    public void selecionarLei(String numero) {
        // Reloads first, so a law added since the form opened can be selected.
        preencherLeis();
        Util.selecionarItemCombo(numero, txtLei);
    }

    private void preencherItens() {
        // Turns each key literal into a bound value, in CHAVE order to match the six placeholders.
        Object[] valores = new Object[CHAVE.length];
        for (int i = 0; i < CHAVE.length; i++) {
            valores[i] = valor(chave[i]);
        }
        // The left joins keep an item whose ficha or expense no longer matches, with an empty
        // name; ordering by ID_CREDITO keeps the order in which the items were saved.
        for (Object[] l : Funcao.consultar(acesso.getEddyConexao(), "SELECT C.ID_FICHA, D.NOME, C.VALOR FROM CONTABIL_CREDITO C\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = C.ID_FICHA AND F.ID_ORGAO = C.ID_ORGAO AND F.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                + "WHERE C.ID_DECRETO = ? AND C.ID_EXERCICIO = ? AND C.ID_ORGAO = ? AND C.ID_TIPOCRED = ? AND C.CREDITO_ADICIONAL = ? AND C.ID_LEI = ?\n"
                + "ORDER BY C.ID_CREDITO", valores)) {
            itens.addRow(new Object[]{Util.extrairInteiro(l[0]), l[1], Util.extrairDouble(l[2])});
        }
        atualizarTotal();
    }

    /** Põe na lista a ficha digitada, com o valor negativo na anulação. */
    void adicionarItem() {
        int ficha = Util.extrairInteiro(txtFicha.getText());
        double valor;
        try {
            // An unreadable value counts as 0 and is then rejected below.
            valor = txtValor.getDoubleValue();
        } catch (ParseException e) {
            valor = 0;
        }
        List<Object[]> despesa = Funcao.consultar(acesso.getEddyConexao(), "SELECT D.NOME FROM CONTABIL_FICHA_DESPESA F\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA\n"
                + "WHERE F.ID_FICHA = ? AND F.ID_ORGAO = ? AND F.ID_EXERCICIO = ?", ficha, Global.Orgao.id, Global.exercicio);
        // The ficha is checked before the value, so a bad ficha is reported first.
        if (despesa.isEmpty()) {
            Util.mensagemAlerta("Ficha de despesa não encontrada!");
            txtFicha.requestFocus();
            return;
        }
        // Only positive amounts are accepted; the sign comes from the operation alone.
        if (valor <= 0) {
            Util.mensagemAlerta("Digite o valor!");
            txtValor.requestFocus();
            return;
        }
        // Example: ficha 12 with Anulação and 500,00 adds the row 12, the expense name, -500.0.
        itens.addRow(new Object[]{ficha, despesa.get(0)[0], txtOperacao.getSelectedIndex() == 1 ? -valor : valor});
        // Clears both inputs for the next item, then the ficha field takes focus again.
        txtFicha.setText("");
        txtValor.setText("");
        atualizarTotal();
        txtFicha.requestFocus();
    }

    /**
     * Splits the signed values: positives add to the supplemented total, the rest to the annulled
     * one, which is shown as positive. Rows of 1000 and -300 display Suplementado 1000 and Anulado
     * 300.
     */
    private void atualizarTotal() {
        double credito = 0, anulacao = 0;
        for (int i = 0; i < itens.getRowCount(); i++) {
            double v = ((Number) itens.getValueAt(i, 2)).doubleValue();
            if (v > 0) {
                credito += v;
            } else {
                anulacao += v;
            }
        }
        lblTotal.setText("Suplementado: " + Util.parseSqlToBrFloat(credito) + "   Anulado: " + Util.parseSqlToBrFloat(-anulacao));
    }

    @Override
    public boolean salvar() {
        // Unmasking leaves only the typed characters, so an untouched mask counts as empty.
        if (Util.desmascarar(txtDecreto.getMask(), txtDecreto.getText()).trim().length() == 0) {
            Util.mensagemAlerta("Digite o número do decreto!");
            return false;
        }
        if (!Util.isDate(txtData.getText(), acesso.getSgbd())) {
            Util.mensagemAlerta("Digite a data do decreto!");
            return false;
        }
        if (txtLei.getSelectedIndex() < 0 || txtTipo.getSelectedIndex() < 0 || txtAdicional.getSelectedIndex() < 0) {
            Util.mensagemAlerta("Selecione a lei, o tipo de crédito e o crédito adicional!");
            return false;
        }
        // The month of the decree date must still be open.
        if (Credito.mesEncerrado(acesso.getEddyConexao(), Util.getMes(txtData.getText(), acesso.getSgbd()))) {
            Util.mensagemAlerta("O mês do decreto está encerrado!");
            return false;
        }
        return true;
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        // Exercise and organ are added only on insertion and come from the current session.
        return new CampoValor[]{new CampoValor(Global.exercicio + "", "ID_EXERCICIO"), new CampoValor(Global.Orgao.id, "ID_ORGAO")};
    }

    @Override
    protected void antesInserir() {
        // Items are written before the header row is inserted, within the same transaction.
        gravarItens(false);
    }

    @Override
    protected void antesAlterar() {
        gravarItens(true);
    }

    /** Regrava os itens do decreto com a chave nova (na alteração, apagando os da chave antiga). */
    private void gravarItens(boolean alteracao) {
        // The new key parts come from the fields, with the decree number unmasked.
        String decreto = Util.desmascarar(txtDecreto.getMask(), txtDecreto.getText());
        String lei = ((CampoValor) txtLei.getSelectedItem()).getId();
        int tipo = Integer.parseInt(((CampoValor) txtTipo.getSelectedItem()).getId());
        int adicional = Integer.parseInt(((CampoValor) txtAdicional.getSelectedItem()).getId());
        try {
            if (alteracao) {
                // On edit the old items are deleted by the key as opened, so changed key fields
                // still clear the earlier rows.
                Object[] valores = new Object[CHAVE.length];
                for (int i = 0; i < CHAVE.length; i++) {
                    valores[i] = valor(chave[i]);
                }
                Funcao.executar(getTransacao(), "DELETE FROM CONTABIL_CREDITO WHERE ID_DECRETO = ? AND ID_EXERCICIO = ?"
                        + " AND ID_ORGAO = ? AND ID_TIPOCRED = ? AND CREDITO_ADICIONAL = ? AND ID_LEI = ?", valores);
            }
            // Numbering continues from the highest ID_CREDITO in the whole table: with 40 stored,
            // two items get 41 and 42.
            int id = acesso.getPrimeiroValorInt(getTransacao(), "SELECT COALESCE(MAX(ID_CREDITO), 0) FROM CONTABIL_CREDITO");
            PreparedStatement ps = getTransacao().prepareStatement("INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_DECRETO, ID_EXERCICIO, ID_ORGAO,"
                    + " ID_TIPOCRED, CREDITO_ADICIONAL, ID_LEI, ID_FICHA, DATA, VALOR) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            try {
                for (int i = 0; i < itens.getRowCount(); i++) {
                    ps.setInt(1, ++id);
                    ps.setString(2, decreto);
                    ps.setInt(3, Global.exercicio);
                    ps.setString(4, Global.Orgao.id);
                    ps.setInt(5, tipo);
                    ps.setInt(6, adicional);
                    ps.setString(7, lei);
                    ps.setInt(8, ((Number) itens.getValueAt(i, 0)).intValue());
                    // Every item gets the decree date.
                    ps.setDate(9, new java.sql.Date(Util.extrairDate(txtData.getText(), acesso.getSgbd()).getTime()));
                    ps.setDouble(10, ((Number) itens.getValueAt(i, 2)).doubleValue());
                    ps.executeUpdate();
                }
            } finally {
                // Closes the statement even when an insert fails.
                ps.close();
            }
        } catch (SQLException e) {
            // The hooks declare no checked exceptions, so failures leave unchecked, with the
            // original as cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Valor de um literal SQL da chave ('texto' ou número). */
    private static Object valor(String literal) {
        // Quoted literals lose their outer quotes and doubled quotes collapse: '0012' gives the
        // text 0012, while 3 gives Integer 3.
        return literal.startsWith("'") ? literal.substring(1, literal.length() - 1).replace("''", "'") : (Object) Integer.valueOf(literal);
    }

    @Override
    public void fechar() {
        super.fechar();
        // Runs after the base has closed the form, when a callback was set.
        if (callback != null) {
            callback.acao();
        }
    }
}
