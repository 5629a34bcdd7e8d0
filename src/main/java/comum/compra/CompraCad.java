/*
 * Edits one purchase order: header fields named after COMPRA columns, a subelement combo rebuilt
 * from the chosen budget card, and an item grid. The constructor either clears the form for a new
 * order or loads an existing order's header, card description, supplier name, chosen subelement
 * and items. salvarRegistro validates through salvar. Then, in one transaction, it generates the
 * key for a new order, writes the header, replaces every COMPRA_ITEM row, runs the pre-commit hook
 * and commits, with the post-commit hook running afterwards. During that save getOperacao returns
 * the operation captured at its start, and closing always fires the callback.
 */
package comum.compra;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.List;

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
 * Ordem de fornecimento (OF): o cabeçalho em COMPRA (ficha, subelemento, fornecedor, tipo,
 * desconto, IPI ...) e os itens em COMPRA_ITEM (descrição, unidade, quantidade e valor unitário),
 * gravados numa só transação. Quem estende recebe, antes e depois da confirmação, os ganchos
 * aposSalvarRegistroAntesCommit e aposSalvarRegistroDepoisCommit.
 */
public class CompraCad extends ModeloCadastro {

    private final Acesso acesso;
    private final String id_orgao;
    private final int id_exercicio;
    private final int id_estoque;
    private final int prazoPgto;
    private Callback callback;
    /**
     * Non-null means read-only and holds the message shown when a save is attempted.
     */
    private String somente_leitura;
    /**
     * Set only inside salvarRegistro, so getOperacao keeps reporting an insertion after the new
     * key has been stored in id_compra.
     */
    private ModeloCadastro.TipoOperacao operacao;
    /**
     * Zero marks a new order until salvarRegistro generates the key.
     */
    private int id_compra;
    private final JLabel labTitulo = new JLabel("Ordem de Fornecimento");
    private final JLabel lblOF = new JLabel("OF Nº:");
    private final JTextField txtNumero = new JTextField(8);
    private final EddyFormattedTextField txtData = data("DATA");
    private final EddyFormattedTextField txtVencimento = data("VENCIMENTO");
    private final EddyNumericField txtFicha = numero("ID_FICHA");
    private final JLabel labFicha = new JLabel();
    private final JComboBox txtSubelemento = new JComboBox();
    private final EddyNumericField txtFornecedor = numero("ID_FORNECEDOR");
    private final JLabel labFornecedor = new JLabel();
    /**
     * Each option shows a label and carries the code stored in its CampoValor: O, E or G.
     */
    private final JComboBox txtTipo = new JComboBox(new Object[]{new CampoValor("ORDINÁRIO", "O"), new CampoValor("ESTIMATIVO", "E"),
        new CampoValor("GLOBAL", "G")});
    private final JComboBox txtAdiantamento = new JComboBox(new Object[]{new CampoValor("NÃO", "N"), new CampoValor("SIM", "S")});
    private final JTextField txtDocumento = new JTextField(15);
    private final JTextField txtProcesso = new JTextField(10);
    private final JTextField txtContrato = new JTextField(10);
    private final EddyNumericField txtDesconto = valor("VL_DESCONTO");
    private final EddyNumericField txtIpi = valor("VL_IPI");
    /**
     * Quantity and unit value are kept as cell text and parsed only when validating and saving.
     */
    private final DefaultTableModel mdlItens = new DefaultTableModel(new Object[]{"Descrição", "Unidade", "Quantidade", "Valor unitário"}, 0);
    private final JTable tblItens = new JTable(mdlItens);
    private final JLabel labMensagem = new JLabel();
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final JButton btnSalvar = new JButton("Salvar");
    private final JButton btnSalvarNovo = new JButton("Salvar e Novo");
    private final JButton btnCancelar = new JButton("Cancelar");

    public CompraCad(Acesso acesso, String[] chave, boolean rcms, int mes, String id_orgao, int id_exercicio, Callback callback, boolean estoque,
            String login, boolean licitacao, boolean almoxarifado, int competencia, boolean consulta, boolean importar, int id_estoque,
            String id_material, boolean material, Double vl_limite, boolean limite, boolean utilizarCondPgto, boolean modelo2OF, int prazoPgto,
            boolean copiar) {
        super(acesso, "COMPRA", new String[]{"ID_COMPRA", "ID_EXERCICIO", "ID_ORGAO"}, chave);
        this.acesso = acesso;
        this.id_orgao = id_orgao;
        this.id_exercicio = id_exercicio;
        this.callback = callback;
        this.id_estoque = id_estoque;
        this.prazoPgto = prazoPgto;
        initComponents();
        setRoot(pnlCorpo);
        // For a new order the key is not read; the form starts blank with today's date.
        if (isInsercao()) {
            novoRegistro();
        } else {
            // The first key element is the order number; the exercise and organ come from the
            // separate constructor parameters.
            id_compra = Util.extrairInteiro(chave[0]);
            inserirValoresCampos();
            txtNumero.setText(String.valueOf(id_compra));
            // Rebuilds the subelement combo from the card just loaded. It must run before the
            // stored subelement is selected below, because rebuilding empties the combo.
            selecionarFicha();
            labFornecedor.setText(Util.extrairStr(Funcao.buscarNomeFornecedor(acesso, id_orgao, Util.extrairInteiro(txtFornecedor.getText()))));
            EddyConnection c = acesso.getEddyConexao();
            // The stored subelement is read straight from COMPRA and matched against the ids in
            // the rebuilt combo.
            Util.selecionarItemCombo(Util.extrairStr(Funcao.valor(c, "SELECT ID_SUBELEMENTO FROM COMPRA WHERE ID_COMPRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?",
                    id_compra, id_exercicio, id_orgao)), txtSubelemento);
            // Items are read in ID_ITEMCOMPRA order, so the grid keeps the order in which they
            // were inserted; quantities and values are shown through Util.parseSqlToBrFloat.
            for (Object[] i : Funcao.consultar(c, "SELECT DESCRICAO, UNIDADE, QUANTIDADE, VL_UNITARIO FROM COMPRA_ITEM\n"
                    + "WHERE ID_COMPRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? ORDER BY ID_ITEMCOMPRA", id_compra, id_exercicio, id_orgao)) {
                mdlItens.addRow(new Object[]{i[0], i[1], Util.parseSqlToBrFloat(i[2]), Util.parseSqlToBrFloat(i[3])});
            }
        }
    }

    /**
     * Integer-only field for an id column; the component name is the column it maps to.
     */
    private static EddyNumericField numero(String coluna) {
        EddyNumericField c = new EddyNumericField();
        c.setIntegerOnly(true);
        c.setColumns(8);
        c.setName(coluna);
        return c;
    }

    /**
     * Value field using the pattern #,##0.00, named after its column.
     */
    private static EddyNumericField valor(String coluna) {
        EddyNumericField c = new EddyNumericField();
        c.setDecimalFormat("#,##0.00");
        c.setColumns(10);
        c.setName(coluna);
        return c;
    }

    /**
     * Date field with the mask ##/##/####, named after its column.
     */
    private static EddyFormattedTextField data(String coluna) {
        EddyFormattedTextField c = new EddyFormattedTextField();
        c.setMask("##/##/####");
        c.setColumns(8);
        c.setName(coluna);
        return c;
    }

    /**
     * Adds grid row y: the label goes in the first column, and all given components sit side by
     * side in a left-aligned flow panel in the second column. This lets one row carry several
     * labelled fields.
     */
    private static void linha(JPanel p, int y, JComponent rotulo, JComponent... campos) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = y;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 5, 3, 5);
        p.add(rotulo, g);
        JPanel campo = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        campo.setOpaque(false);
        for (JComponent c : campos) {
            campo.add(c);
        }
        g.gridx = 1;
        p.add(campo, g);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        pnlCorpo.setBackground(Color.WHITE);
        // These names tie the combos and text fields to their COMPRA columns, like the names set
        // by numero, valor and data.
        txtSubelemento.setName("ID_SUBELEMENTO");
        txtSubelemento.setPreferredSize(new java.awt.Dimension(380, txtSubelemento.getPreferredSize().height));
        txtTipo.setName("TIPO_COMPRA");
        txtAdiantamento.setName("ADIANTAMENTO");
        txtDocumento.setName("DOCUMENTO");
        txtProcesso.setName("ID_PROCESSO");
        txtContrato.setName("ID_CONTRATO");
        // The number is never typed; it is shown after loading or after a new order is saved.
        txtNumero.setEditable(false);
        labMensagem.setForeground(Color.RED);
        labTitulo.setFont(labTitulo.getFont().deriveFont(14f));
        linha(pnlCorpo, 0, lblOF, txtNumero, labMensagem);
        linha(pnlCorpo, 1, new JLabel("Data"), txtData, new JLabel("Vencimento"), txtVencimento);
        linha(pnlCorpo, 2, new JLabel("Ficha"), txtFicha, labFicha);
        linha(pnlCorpo, 3, new JLabel("Subelemento"), txtSubelemento);
        linha(pnlCorpo, 4, new JLabel("Fornecedor"), txtFornecedor, labFornecedor);
        linha(pnlCorpo, 5, new JLabel("Tipo"), txtTipo, new JLabel("Adiantamento"), txtAdiantamento);
        linha(pnlCorpo, 6, new JLabel("Documento"), txtDocumento, new JLabel("Processo"), txtProcesso, new JLabel("Contrato"), txtContrato);
        linha(pnlCorpo, 7, new JLabel("Desconto"), txtDesconto, new JLabel("IPI"), txtIpi);
        JPanel pnlItens = new JPanel(new BorderLayout());
        JScrollPane scrl = new JScrollPane(tblItens);
        scrl.setPreferredSize(new java.awt.Dimension(600, 150));
        pnlItens.add(scrl, BorderLayout.CENTER);
        JButton btnIncluirItem = new JButton("Incluir item");
        JButton btnRemoverItem = new JButton("Remover item");
        JPanel pnlBotoesItem = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBotoesItem.add(btnIncluirItem);
        pnlBotoesItem.add(btnRemoverItem);
        pnlItens.add(pnlBotoesItem, BorderLayout.SOUTH);
        linha(pnlCorpo, 8, new JLabel("Itens"), pnlItens);
        add(labTitulo, BorderLayout.NORTH);
        add(pnlCorpo, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnSalvarNovo);
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnCancelar);
        add(pnlBaixo, BorderLayout.SOUTH);

        // Leaving the card field reloads the card description and subelements, keeping the chosen
        // subelement when it is still listed.
        txtFicha.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selecionarFicha();
            }
        });
        // Refreshes the supplier name label for the typed id each time the field loses focus.
        txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                labFornecedor.setText(Util.extrairStr(Funcao.buscarNomeFornecedor(acesso, id_orgao, Util.extrairInteiro(txtFornecedor.getText()))));
            }
        });
        btnIncluirItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // New rows start with quantity "1" and unit value "0,00", which salvar rejects
                // until a positive unit value is typed.
                mdlItens.addRow(new Object[]{"", "UN", "1", "0,00"});
            }
        });
        btnRemoverItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing happens when no row is selected.
                if (tblItens.getSelectedRow() >= 0) {
                    mdlItens.removeRow(tblItens.getSelectedRow());
                }
            }
        });
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (salvarRegistro()) {
                    fechar();
                }
            }
        });
        btnSalvarNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // After a successful save the form is cleared for another order and stays open.
                if (salvarRegistro()) {
                    novoRegistro();
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private void novoRegistro() {
        // Drops the key of any order just saved and zeroes the number, so the next save is handled
        // as a new order.
        setChaveValor(null);
        id_compra = 0;
        Util.limparCampos(pnlCorpo);
        // Subelements depend on the card, which has just been cleared.
        txtSubelemento.removeAllItems();
        labFicha.setText("");
        labFornecedor.setText("");
        txtTipo.setSelectedIndex(0);
        txtAdiantamento.setSelectedIndex(0);
        mdlItens.setRowCount(0);
        Date hoje = new Date();
        txtData.setText(Util.parseSqlToBrDate(hoje));
        // The due date is filled only when a payment term is set; for example, a term of 30 puts
        // it 30 days after today. Otherwise it is left empty.
        if (prazoPgto > 0) {
            txtVencimento.setText(Util.parseSqlToBrDate(Funcao.addDias(hoje, prazoPgto)));
        }
    }

    /** Despesa da ficha e seus subelementos; false se a ficha não existe no exercício. */
    private boolean selecionarFicha() {
        // Remembered so the same subelement can be selected again after the combo is rebuilt.
        Object selecionado = txtSubelemento.getSelectedItem();
        txtSubelemento.removeAllItems();
        labFicha.setText("");
        List<Object[]> v = Funcao.consultar(acesso.getEddyConexao(), "SELECT D.ID_DESPESA, D.NOME FROM CONTABIL_FICHA_DESPESA FD\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n"
                + "WHERE FD.ID_FICHA = ? AND FD.ID_ORGAO = ? AND FD.ID_EXERCICIO = ?", Util.extrairInteiro(txtFicha.getText()), id_orgao, id_exercicio);
        // An unknown card leaves the combo empty and the description blank.
        if (v.isEmpty()) {
            return false;
        }
        // Only the first matching row is used.
        String despesa = Util.extrairStr(v.get(0)[0]).trim();
        labFicha.setText(despesa + " - " + Util.extrairStr(v.get(0)[1]));
        // Subelements are the level-6 expense rows of the exercise whose id starts with the first
        // six characters of the card's expense id. For example, "ABCDEFGH" gives the pattern
        // "ABCDEF%", and an id shorter than six characters is used whole.
        for (Object[] s : Funcao.consultar(acesso.getEddyConexao(), "SELECT ID_REGDESPESA, ID_DESPESA, NOME FROM CONTABIL_DESPESA\n"
                + "WHERE ID_EXERCICIO = ? AND NIVEL = 6 AND ID_DESPESA LIKE ? ORDER BY ID_DESPESA", id_exercicio,
                despesa.substring(0, Math.min(6, despesa.length())) + "%")) {
            txtSubelemento.addItem(new CampoValor(Util.extrairStr(s[1]).trim() + " - " + Util.extrairStr(s[2]), Util.extrairStr(s[0])));
        }
        if (selecionado != null) {
            // Casts to CampoValor because every item added above is one; the previous choice is
            // matched by its id.
            Util.selecionarItemCombo(((CampoValor) selecionado).getId(), txtSubelemento);
        }
        return true;
    }

    @Override
    public boolean salvar() {
        // Checks run in this order and stop at the first failure, which shows an alert and returns
        // false; nothing is written here.
        if (somente_leitura != null) {
            Util.mensagemAlerta(somente_leitura);
            return false;
        }
        if (tblItens.isEditing()) {
            // Commits a cell still being typed into the model; otherwise the item checks below
            // would read its old value.
            tblItens.getCellEditor().stopCellEditing();
        }
        if (Util.extrairDate(Util.brToJavaDate(txtData.getText())) == null) {
            Util.mensagemAlerta("Data digitada inválida!");
            return false;
        }
        // Reloads the card so the subelement list matches the card number currently typed.
        if (!selecionarFicha()) {
            Util.mensagemAlerta("Ficha inexistente!");
            return false;
        }
        if (txtSubelemento.getSelectedItem() == null) {
            Util.mensagemAlerta("Selecione o subelemento!");
            return false;
        }
        if (Funcao.buscarNomeFornecedor(acesso, id_orgao, Util.extrairInteiro(txtFornecedor.getText())) == null) {
            Util.mensagemAlerta("Fornecedor inexistente!");
            return false;
        }
        if (mdlItens.getRowCount() == 0) {
            Util.mensagemAlerta("Inclua os itens da OF!");
            return false;
        }
        for (int i = 0; i < mdlItens.getRowCount(); i++) {
            // Every row needs a non-blank description and a quantity and unit value above zero.
            // Messages count rows from 1, so the third row is reported as Item 3.
            if (Util.extrairStr(mdlItens.getValueAt(i, 0)).trim().length() == 0 || quantidade(i) <= 0 || unitario(i) <= 0) {
                Util.mensagemAlerta("Item " + (i + 1) + ": informe a descrição, a quantidade e o valor unitário!");
                return false;
            }
        }
        return true;
    }

    private double quantidade(int linha) {
        return Util.parseBrStrToDouble(Util.extrairStr(mdlItens.getValueAt(linha, 2)));
    }

    private double unitario(int linha) {
        return Util.parseBrStrToDouble(Util.extrairStr(mdlItens.getValueAt(linha, 3)));
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        // Adds the key columns and the EXCLUIDA flag "N" to the insert; id_compra must already
        // hold the generated key when gerarSqlInsercao builds the statement.
        return new CampoValor[]{new CampoValor(String.valueOf(id_compra), "ID_COMPRA"), new CampoValor(String.valueOf(id_exercicio), "ID_EXERCICIO"),
            new CampoValor(id_orgao, "ID_ORGAO"), new CampoValor("N", "EXCLUIDA")};
    }

    /**
     * Grava a OF e seus itens na transação do formulário, chama aposSalvarRegistroAntesCommit,
     * confirma e chama aposSalvarRegistroDepoisCommit. Uma falha desfaz tudo e é mostrada.
     */
    public boolean salvarRegistro() {
        // salvar only validates; all writing happens below.
        if (!salvar()) {
            return false;
        }
        // Captured before writing so getOperacao keeps returning it during the save.
        operacao = super.getOperacao();
        boolean insercao = operacao == ModeloCadastro.TipoOperacao.insercao;
        EddyConnection c = getTransacao();
        try {
            if (insercao) {
                // The key is generated within the organ and exercise and stored before
                // gerarSqlInsercao runs, which reads it through camposExtrasInserir.
                id_compra = acesso.gerarChave("COMPRA", "ID_COMPRA", "ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND ID_EXERCICIO = " + id_exercicio);
                c.createEddyStatement().executeUpdate(gerarSqlInsercao());
            } else {
                c.createEddyStatement().executeUpdate(gerarSqlAlteracao());
            }
            // Items are always replaced: every stored item of the order is deleted and each grid
            // row is inserted again with a new ID_ITEMCOMPRA from the GEN_ID_ITEMCOMPRA generator.
            Funcao.executar(c, "DELETE FROM COMPRA_ITEM WHERE ID_COMPRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?", id_compra, id_exercicio, id_orgao);
            for (int i = 0; i < mdlItens.getRowCount(); i++) {
                // The line value is quantity times unit value, cut to two decimals by
                // Util.truncarValor.
                double valor = Util.truncarValor(quantidade(i) * unitario(i), 2);
                // ID_ESTOQUE is written only when id_estoque is positive, and NULL otherwise.
                Funcao.executar(c, "INSERT INTO COMPRA_ITEM (ID_ITEMCOMPRA, ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DESCRICAO, UNIDADE, QUANTIDADE, VL_UNITARIO,\n"
                        + "VALOR, ID_ESTOQUE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Acesso.generatorFirebird(c, "GEN_ID_ITEMCOMPRA"), id_compra, id_exercicio,
                        id_orgao, Util.extrairStr(mdlItens.getValueAt(i, 0)).trim(), Util.extrairStr(mdlItens.getValueAt(i, 1)), quantidade(i), unitario(i),
                        valor, id_estoque > 0 ? Integer.valueOf(id_estoque) : null);
            }
            // Subclasses can write more rows in the same transaction here; an exception from the
            // hook rolls back the order as well.
            aposSalvarRegistroAntesCommit();
            c.commit();
        } catch (Exception e) {
            // Any failure, including one from the hook, rolls back the transaction. A failed
            // rollback is only printed, and the error shown is the original one.
            try {
                c.rollback();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Cleared so getOperacao falls back to the base class again.
            operacao = null;
            Util.erro("Falha ao salvar a OF.", e);
            return false;
        }
        try {
            // Runs after the commit, so an exception here cannot undo the saved order. The finally
            // still clears the operation and, for an insertion, stores the new key and shows the
            // number before the exception propagates.
            aposSalvarRegistroDepoisCommit();
        } finally {
            operacao = null;
            if (insercao) {
                setChaveValor(new String[]{String.valueOf(id_compra), String.valueOf(id_exercicio), Util.quotarStr(id_orgao)});
                txtNumero.setText(String.valueOf(id_compra));
            }
        }
        return true;
    }

    /** Executado na transação da gravação, antes da confirmação. */
    protected void aposSalvarRegistroAntesCommit() {
    }

    /** Executado depois da confirmação da gravação. */
    protected void aposSalvarRegistroDepoisCommit() {
    }

    /** Durante a gravação, a operação que está sendo gravada (a chave da inclusão já existe). */
    @Override
    public ModeloCadastro.TipoOperacao getOperacao() {
        // Outside salvarRegistro operacao is null and the base class answers.
        return operacao != null ? operacao : super.getOperacao();
    }

    public int getId_compra() {
        return id_compra;
    }

    public JButton getBtnSalvarNovo() {
        return btnSalvarNovo;
    }

    public JLabel getLblOF() {
        return lblOF;
    }

    /** Nome do documento no título da tela ("Ordem de Fornecimento", "Pré-Empenho" ...). */
    public void setOfLabel(String texto) {
        labTitulo.setText(texto);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSomenteLeitura(String mensagem) {
        // A null message falls back to a default text, which is also shown in red beside the
        // number.
        somente_leitura = mensagem == null ? "Mês encerrado: somente consulta." : mensagem;
        labMensagem.setText(somente_leitura);
        // Disabling the buttons and the check at the start of salvar both prevent saving.
        btnSalvar.setEnabled(false);
        btnSalvarNovo.setEnabled(false);
    }

    @Override
    public void fechar() {
        super.fechar();
        // Runs on every close, including Cancelar and after Salvar.
        if (callback != null) {
            callback.acao();
        }
    }
}
