/*
 * Edits one row of CONTABIL_PAGAMENTO for an extra-budget empenho (types EME or SEE) by overriding
 * the hooks of ModeloCadastro. Typing an empenho number and sub runs selecionarEmpenho, which
 * fills the ids that camposExtrasInserir and lancto() later use and writes the committed and paid
 * totals into the side panel. salvar validates the form. After the row is inserted or changed,
 * aposInserir or aposAlterar posts a Contabilizacao entry built from the same form state. The
 * anulacao flag switches the sign rules for the value, the ANULACAO column, the event type and
 * some labels.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Cadastro de pagamento extra-orçamentário (empenhos EME e sub-empenhos SEE) em
 * CONTABIL_PAGAMENTO: o valor sai da conta bancária escolhida e é contabilizado pelo evento PGE da
 * conta da ficha extra. A anulação (PagtoExtraAnulaCad) usa o mesmo formulário com valor negativo,
 * ANULACAO = 'S' e tipo PEA, que devolve o valor à conta e estorna as partidas.
 */
public class PagtoExtraCad extends ModeloCadastro {

    private final Acesso acesso;
    private final boolean anulacao;
    private Callback callback;
    /**
     * Side panel shared with the budget payment screen; here its "liquidado" caption is relabelled
     * in the constructor.
     */
    private final PagtoOrcamentarioCadMnu menu = new PagtoOrcamentarioCadMnu();
    private int id_pagto;
    /**
     * Zero means no empenho is selected; salvar then retries the lookup before accepting the form.
     */
    private int id_regempenho;
    private int id_extra;
    private int id_fornecedor;
    private int id_regplano;
    /**
     * Transfer indicator of the extra ficha, passed to the accounting entry as its tag.
     */
    private String transfere;
    /** Valor gravado do pagamento em edição (0 na inclusão), fora dos totais do empenho. */
    private double vl_anterior;
    /**
     * Committed and already-paid totals of the selected empenho; vl_pago includes this row's own
     * value when editing.
     */
    private double vl_empenhado;
    private double vl_pago;
    /**
     * Static, so the last date saved by any instance becomes the starting date of the next new
     * form.
     */
    private static String ultima_data;

    private final EddyNumericField txtNumero = new EddyNumericField();
    private final EddyNumericField txtSub = new EddyNumericField();
    private final EddyFormattedTextField txtData = new EddyFormattedTextField();
    private final JComboBox txtConta = new JComboBox();
    private final JComboBox txtRecurso = new JComboBox();
    private final JTextField txtDocumento = new JTextField();
    private final JTextArea txtHistorico = new JTextArea(3, 40);
    private final EddyNumericField txtValor = new EddyNumericField();
    private final JLabel labFornecedor = new JLabel("Credor");
    private final JLabel labFicha = new JLabel("Ficha extra");
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());

    public PagtoExtraCad(Acesso acesso, String[] chave_valor) {
        this(acesso, chave_valor, false);
    }

    protected PagtoExtraCad(Acesso acesso, String[] chave_valor, boolean anulacao) {
        super(acesso, "CONTABIL_PAGAMENTO", new String[]{"ID_PAGTO"}, chave_valor);
        this.acesso = acesso;
        this.anulacao = anulacao;
        initComponents();
        setRoot(pnlCorpo);
        menu.labLiquidado.setText("Valor empenhado");
        preencherCombos();
        // On edit, vl_anterior is read only after inserirValoresCampos has filled txtValor, and
        // the empenho is reloaded from the row. The number and sub are then locked, so the row
        // cannot move to another empenho.
        if (isInsercao()) {
            txtSub.setText("0");
            txtData.setText(ultima_data);
        } else {
            inserirValoresCampos();
            vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
            preencherEmpenho();
            txtNumero.setEditable(false);
            txtSub.setEditable(false);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** O painel lateral (saldo da conta, empenhado e pago) vai para o menu da lista. */
    public void setMenuContainer(Container container) {
        // With a null container the side panel is never shown, but the screen still writes values
        // into it.
        if (container != null) {
            container.add(menu);
            menu.setVisible(true);
        }
    }

    /**
     * Binds the parameters in order to the 1-based placeholders and copies every column of every
     * row into an Object[]. No match gives an empty list. SQL errors are rethrown unchecked, and
     * the statement is closed in finally even then.
     */
    private List<Object[]> consultar(String sql, Object... parametros) {
        List<Object[]> linhas = new ArrayList<Object[]>();
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql);
            try {
                for (int i = 0; i < parametros.length; i++) {
                    ps.setObject(i + 1, parametros[i]);
                }
                ResultSet rs = ps.executeQuery();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] l = new Object[n];
                    for (int i = 0; i < n; i++) {
                        l[i] = rs.getObject(i + 1);
                    }
                    linhas.add(l);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return linhas;
    }

    private void preencherCombos() {
        // Only active accounts of the current órgão are listed. The combo keeps ID_CONTA as the
        // item id, which getSaldoConta and lancto() parse as an int.
        for (Object[] l : consultar("SELECT C.ID_CONTA, B.NOME, C.NOME, C.NUMERO FROM CONTABIL_CONTA C\n"
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = C.ID_BANCO WHERE C.ID_ORGAO = ? AND C.ATIVO = 'S' ORDER BY C.ID_CONTA", Global.Orgao.id)) {
            txtConta.addItem(new CampoValor(l[0] + " - " + l[1] + " " + l[2] + " " + l[3], Util.extrairStr(l[0])));
        }
        for (Object[] l : consultar("SELECT ID_RECURSO, NOME FROM CONTABIL_RECURSO WHERE NIVEL >= 1 ORDER BY ID_RECURSO")) {
            txtRecurso.addItem(new CampoValor(Util.extrairStr(l[0]) + " - " + Util.extrairStr(l[1]), Util.extrairStr(l[0])));
        }
        // Both combos start with no selection, so the user must choose one explicitly (salvar
        // rejects -1). The recurso may also be preselected from the extra ficha.
        txtConta.setSelectedIndex(-1);
        txtRecurso.setSelectedIndex(-1);
    }

    /** Na edição, o empenho vem do próprio pagamento. */
    private void preencherEmpenho() {
        // The query puts ID_EMPENHO into the number field and NUMERO into the sub field. That is
        // the same pairing selecionarEmpenho filters on.
        List<Object[]> v = consultar("SELECT E.ID_EMPENHO, E.NUMERO FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO WHERE P.ID_PAGTO = ?", Util.extrairInteiro(getChaveValor()[0]));
        if (!v.isEmpty()) {
            txtNumero.setText(Util.extrairStr(v.get(0)[0]));
            txtSub.setText(Util.extrairStr(v.get(0)[1]));
            selecionarEmpenho();
        }
    }

    /**
     * Procura o empenho extra (ou sub-empenho) do exercício pelo número e sub; guarda a ficha extra
     * (conta contábil e indicador de transferência) e mostra empenhado e pago. Na inclusão sugere o
     * saldo a pagar (ou, na anulação, o valor pago com sinal negativo) e o histórico.
     */
    private boolean selecionarEmpenho() {
        List<Object[]> v = consultar("SELECT E.ID_REGEMPENHO, F.NOME, E.ID_EXTRA, FE.NOME, FE.ID_REGPLANO, FE.TRANSFERE, FE.ID_RECURSO, E.ID_FORNECEDOR\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.TIPO_FICHA = E.TIPO_FICHA AND FE.ID_EXERCICIO = E.ID_EXERCICIO AND FE.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE E.ID_EMPENHO = ? AND E.NUMERO = ? AND E.ID_EXERCICIO = ? AND E.ID_ORGAO = ? AND E.TIPO_DESPESA IN ('EME', 'SEE')",
                Util.extrairInteiro(txtNumero.getText()), Util.extrairInteiro(txtSub.getText()), Global.exercicio, Global.Orgao.id);
        // When nothing matches, only the empenho id and the labels are reset. The other ids and
        // totals keep their previous values until a later lookup succeeds.
        if (v.isEmpty()) {
            id_regempenho = 0;
            labFornecedor.setText("Credor");
            labFicha.setText("Ficha extra");
            return false;
        }
        Object[] l = v.get(0);
        id_regempenho = Util.extrairInteiro(l[0]);
        id_extra = Util.extrairInteiro(l[2]);
        id_regplano = Util.extrairInteiro(l[4]);
        transfere = Util.extrairStr(l[5]);
        id_fornecedor = Util.extrairInteiro(l[7]);
        labFornecedor.setText(Util.extrairStr(l[1]));
        labFicha.setText(id_extra + " - " + Util.extrairStr(l[3]));
        vl_empenhado = Funcao.getSaldoEmpenhado(acesso, id_regempenho);
        vl_pago = Util.extrairDouble(consultar("SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = ?", id_regempenho).get(0)[0]);
        menu.txtLiquidado.setText(Util.parseSqlToBrFloat(vl_empenhado));
        menu.txtPagto.setText(Util.parseSqlToBrFloat(vl_pago));
        if (isInsercao()) {
            // Example: empenhado 1000 and already paid 600 suggests a payment of 400, while an
            // anulação suggests -600. On edit, the stored value is left as it is.
            txtValor.setValue(anulacao ? -vl_pago : vl_empenhado - vl_pago);
            txtHistorico.setText((anulacao ? "ANULAÇÃO PAGTO EMP. " : "PAGTO EMP. ") + txtNumero.getText() + " " + labFornecedor.getText());
            // A recurso the user already picked is not replaced by the ficha's recurso.
            if (txtRecurso.getSelectedIndex() == -1) {
                Util.selecionarItemCombo(Util.extrairStr(l[6]), txtRecurso);
            }
        }
        return true;
    }

    private void atualizarSaldoConta() {
        CampoValor cv = (CampoValor) txtConta.getSelectedItem();
        // Without a selected account, the balance field is cleared instead of queried.
        menu.txtConta.setText(cv == null ? "" : Util.parseSqlToBrFloat(getSaldoConta(Integer.parseInt(cv.getId()))));
    }

    private double getSaldoConta(int id_conta) {
        double[] vl = Funcao.getVlConta(acesso, id_conta, Global.Orgao.id, Global.exercicio);
        // Balance is the difference of the two values returned for the account. The 0.005 is added
        // before the two-decimal call to keep a result just below a cent boundary from dropping a
        // cent.
        return Util.truncarValor(vl[0] - vl[1] + 0.005, 2);
    }

    private double valorDigitado() {
        try {
            // Unparsable text counts as zero. That always fails the value checks in salvar, since
            // a payment must be above zero and an anulação below it.
            return txtValor.getDoubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Validações na ordem do formulário; a primeira que falha avisa e cancela a gravação. */
    @Override
    public boolean salvar() {
        java.util.Date data = Util.parseBrStrToSqlDate(txtData.getText());
        double valor = valorDigitado();
        // outros is what the empenho has paid apart from this row. Example: paid 600 including
        // this row's 200 gives outros 400, so an edited payment on an empenho of 1000 may go up to
        // 600.
        double outros = vl_pago - vl_anterior;
        // Validation stops at the first failed check, shows its alert and falls through to return
        // false.
        if (id_regempenho == 0 && !selecionarEmpenho()) {
            Util.mensagemAlerta("Empenho extra-orçamentário não encontrado!");
        } else if (data == null) {
            Util.mensagemAlerta("Data digitada inválida!");
        } else if (Util.getMes(data) != Global.Competencia.mes || Util.getAno(data) != Global.Competencia.ano) {
            Util.mensagemAlerta("O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + " de " + Global.Competencia.ano + "!");
        } else if (acesso.nItens("CONTABIL_CAIXA", "ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND DATA = " + Util.parseSqlDate(data, Global.gAcesso.getSgbd())) == 0) {
            Util.mensagemAlerta("Não existe caixa aberto nesta data!");
        } else if (txtConta.getSelectedIndex() == -1) {
            Util.mensagemAlerta("É necessário selecionar uma conta bancária!");
        } else if (txtRecurso.getSelectedIndex() == -1) {
            Util.mensagemAlerta("É necessário selecionar uma fonte de recurso!");
        } else if (txtHistorico.getText().trim().length() == 0) {
            Util.mensagemAlerta("É necessário digitar um histórico!");
        } else if (!anulacao && (valor <= 0 || valor > Util.truncarValor(vl_empenhado - outros + 0.005, 2))) {
            Util.mensagemAlerta("O valor do pagamento deve ser maior que zero e até o saldo a pagar do empenho ("
                    + Util.parseSqlToBrFloat(vl_empenhado - outros) + ")!");
        } else if (anulacao && (valor >= 0 || -valor > Util.truncarValor(outros + 0.005, 2))) {
            Util.mensagemAlerta("O valor da anulação deve ser negativo e até o valor pago do empenho (" + Util.parseSqlToBrFloat(outros) + ")!");
        } else if (!anulacao && getSaldoConta(Integer.parseInt(((CampoValor) txtConta.getSelectedItem()).getId())) < valor - vl_anterior) {
            Util.mensagemAlerta("Não há saldo na conta para efetuar pagamento!");
            // Global.pagarSemSaldo decides whether the row is saved anyway after the warning.
            return Global.pagarSemSaldo;
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        // The generated id is kept in id_pagto because aposInserir passes it to the accounting
        // entry as id_lancto.
        id_pagto = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_PAGAMENTO");
        return new CampoValor[]{
            new CampoValor(id_pagto + "", "ID_PAGTO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor(anulacao ? "S" : "N", "ANULACAO"),
            new CampoValor(id_regempenho + "", "ID_REGEMPENHO"),
            new CampoValor(Global.exercicio + "", "ID_EXERCICIO"),
            new CampoValor(Global.Competencia.getValue() + "", "COMP_CADASTRO"),
            new CampoValor("0", "VL_RETENCAO")};
    }

    /** Sem retenção, o líquido é o próprio valor. */
    @Override
    protected CampoValor[] camposExtrasSalvar() {
        return new CampoValor[]{
            new CampoValor(txtValor.getText(), "VL_LIQUIDO"),
            new CampoValor(Funcao.getCompetenciaHoje(acesso), "COMP_ALTERACAO")};
    }

    @Override
    protected void antesInserir() {
        // Runs only on insert, so the date remembered for the next new form is the last one
        // inserted.
        ultima_data = txtData.getText();
    }

    private Contabilizacao.LanctoEscriturar lancto() {
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.data = txtData.getText();
        lancto.id_exercicio = Global.exercicio;
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_lancto = id_pagto;
        lancto.id_ficha = id_extra;
        // An anulação is posted with type PEA, but its event stays PGE and its value is negative.
        lancto.tipo_evento = anulacao ? "PEA" : "PGE";
        lancto.evento = "PGE";
        lancto.valor = valorDigitado();
        lancto.documento = txtDocumento.getText();
        lancto.historico = txtHistorico.getText();
        lancto.historico_banco = txtHistorico.getText();
        // The combos are only dereferenced here after salvar has required a selection in both.
        lancto.id_conta = Integer.parseInt(((CampoValor) txtConta.getSelectedItem()).getId());
        lancto.id_regplano = id_regplano;
        lancto.id_regempenho = id_regempenho;
        lancto.id_fornecedor = id_fornecedor;
        lancto.id_recurso = ((CampoValor) txtRecurso.getSelectedItem()).getId();
        lancto.tag = transfere;
        return lancto;
    }

    /** Movimento bancário e partidas do pagamento gravado. */
    @Override
    protected void aposInserir() {
        try {
            Contabilizacao.escriturarPagto_inserir(acesso, lancto(), Global.gAcesso.getSgbd());
        } catch (Exception e) {
            // On failure the payment row already exists without its movement, and the message asks
            // the user to delete it and enter it again.
            Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e);
        }
    }

    /** Refaz o movimento e as partidas com os dados alterados. */
    @Override
    protected void aposAlterar() {
        // On update camposExtrasInserir does not run, so id_pagto must come from the record key
        // before lancto() uses it.
        id_pagto = Util.extrairInteiro(getChaveValor()[0]);
        Contabilizacao.LanctoEscriturar lancto = lancto();
        try {
            Contabilizacao.escriturarPagto_remover(acesso, lancto);
        } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException e) {
            e.printStackTrace();
        }
        try {
            Contabilizacao.escriturarPagto_inserir(acesso, lancto, Global.gAcesso.getSgbd());
        } catch (Exception e) {
            Util.erro("Falha ao gerar movimento bancário automático! Remova o lançamento e tente novamente.", e);
        }
    }

    @Override
    public void fechar() {
        // The side panel is removed from the list menu before closing, and the callback runs last
        // so the caller acts after the screen is gone.
        menu.fechar();
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /** Depois de gravar, limpa o formulário para outro lançamento (a data é mantida). */
    private void novoRegistro() {
        // Clearing the key puts the form back into insertion. The date, account and recurso are
        // kept for the next entry.
        setChaveValor(null);
        id_regempenho = 0;
        vl_anterior = 0;
        txtNumero.setText("");
        txtNumero.setEditable(true);
        txtSub.setText("0");
        txtSub.setEditable(true);
        txtDocumento.setText("");
        txtHistorico.setText("");
        txtValor.setText("");
        // The lookup with the cleared number resets the credor and ficha labels once no empenho
        // matches.
        selecionarEmpenho();
        txtNumero.requestFocus();
    }

    private void gravar(boolean fechar) {
        if (aplicar()) {
            if (fechar) {
                fechar();
            } else {
                novoRegistro();
            }
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    @Override
    protected void eventoF3() {
        gravar(false);
    }

    @Override
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF6() {
        gravar(true);
    }

    /**
     * Puts the caption in column 0 and the field in column 1, where the field takes all extra
     * width.
     */
    private void linha(int y, String rotulo, JComponent campo) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 4);
        pnlCorpo.add(new JLabel(rotulo), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        pnlCorpo.add(campo, c);
    }

    private JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        pnlCorpo.setBackground(Color.WHITE);
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        txtNumero.setIntegerOnly(true);
        txtNumero.setDecimalFormat("");
        txtSub.setIntegerOnly(true);
        txtSub.setDecimalFormat("");
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        txtConta.setName("ID_CONTA");
        txtRecurso.setName("ID_RECURSO");
        txtDocumento.setName("DOCUMENTO");
        txtHistorico.setName("HISTORICO");
        txtHistorico.setLineWrap(true);
        txtValor.setName("VALOR");
        labFornecedor.setFont(labFornecedor.getFont().deriveFont(java.awt.Font.BOLD));
        JPanel pnlEmpenho = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnlEmpenho.setOpaque(false);
        txtNumero.setColumns(8);
        txtSub.setColumns(4);
        pnlEmpenho.add(txtNumero);
        pnlEmpenho.add(new JLabel("  Sub: "));
        pnlEmpenho.add(txtSub);
        linha(0, "Empenho extra", pnlEmpenho);
        linha(1, "Credor", labFornecedor);
        linha(2, "Ficha", labFicha);
        linha(3, "Data", txtData);
        linha(4, "Conta bancária", txtConta);
        linha(5, "Recurso", txtRecurso);
        linha(6, "Documento", txtDocumento);
        linha(7, "Histórico", new JScrollPane(txtHistorico));
        linha(8, anulacao ? "Valor anulado" : "Valor", txtValor);
        // Both the number and the sub fields trigger the lookup when they lose focus, but only for
        // a new record with a number typed. On edit they are locked.
        FocusAdapter buscar = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (isInsercao() && txtNumero.getText().length() > 0 && !selecionarEmpenho()) {
                    Util.mensagemAlerta("Empenho extra-orçamentário não encontrado!");
                }
            }
        };
        txtNumero.addFocusListener(buscar);
        txtSub.addFocusListener(buscar);
        // Choosing an account refreshes its balance in the side panel.
        txtConta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                atualizarSaldoConta();
            }
        });
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.setBackground(new Color(237, 237, 237));
        pnlBaixo.add(botao("F3 - Salvar e incluir", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventoF3();
            }
        }));
        pnlBaixo.add(botao("F6 - Salvar e fechar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventoF6();
            }
        }));
        pnlBaixo.add(botao("F5 - Cancelar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        }));
        JPanel pnlTopo = new JPanel(new BorderLayout());
        pnlTopo.setOpaque(false);
        // Placed at NORTH so the rows keep their height instead of stretching over the screen.
        pnlTopo.add(pnlCorpo, BorderLayout.NORTH);
        add(pnlTopo, BorderLayout.CENTER);
        add(pnlBaixo, BorderLayout.SOUTH);
    }
}
