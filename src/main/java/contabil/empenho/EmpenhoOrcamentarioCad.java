/*
 * Edits one CONTABIL_EMPENHO row, keyed by ID_REGEMPENHO, for a budgetary commitment (TIPO_DESPESA
 * "EMO"), on top of ModeloCadastro. When focus leaves the account field, selecionarFicha shows the
 * expense, rebuilds the subelement combo and fills the balance labels. salvar then checks the
 * balance, crediting back the record's own stored value when the account is unchanged. After an
 * insert, escriturar posts the entry, and the Global flags decide whether retentions, printing and
 * automatic liquidation and payment follow. After an edit, it posts again and moves the stored
 * baseline. The balance panel lives in a container given by the caller and is removed by fechar.
 * The static builders numero, data and linha are shared with EmpenhoExtraCad.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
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
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import relatorio.RptEmissaoEmpenho;

/**
 * Formulário do empenho orçamentário (CONTABIL_EMPENHO, TIPO_DESPESA 'EMO'): ficha, subelemento,
 * fornecedor, valor e histórico, com o saldo da ficha ao lado. Gravar confere o saldo da ficha e
 * escritura o empenho (EMO); na inclusão seguem, conforme os parâmetros, as retenções, a impressão
 * da nota e a liquidação e o pagamento automáticos.
 */
public class EmpenhoOrcamentarioCad extends ModeloCadastro {

    private final Acesso acesso;
    private Callback callback;
    /**
     * Null while the form can be edited. Any text here makes salvar refuse and show that text.
     */
    private String somente_leitura;
    /**
     * Value and account as last stored, used in salvar to credit back the record's own amount.
     * novoRegistro resets only the value, and a value of 0 is enough to make the credit 0.
     */
    private double vl_anterior;
    private int ficha_anterior;
    final EddyNumericField txtNumero = numero("ID_EMPENHO");
    final EddyFormattedTextField txtData = data("DATA");
    final EddyFormattedTextField txtVencimento = data("VENCIMENTO");
    final EddyNumericField txtFicha = numero("ID_FICHA");
    private final JLabel labFicha = new JLabel();
    private final JComboBox txtSubelemento = new JComboBox();
    final EddyNumericField txtFornecedor = numero("ID_FORNECEDOR");
    private final JLabel labFornecedor = new JLabel();
    /**
     * Each item's first argument is the text shown and the second is the code stored in
     * TIPO_EMPENHO: "O", "E" or "G".
     */
    private final JComboBox txtTipo = new JComboBox(new Object[]{new CampoValor("ORDINÁRIO", "O"), new CampoValor("ESTIMATIVO", "E"),
        new CampoValor("GLOBAL", "G")});
    final EddyNumericField txtValor = new EddyNumericField();
    private final JTextField txtDocumento = new JTextField(15);
    final JTextArea txtHistorico = new JTextArea(4, 40);
    private final JLabel labMensagem = new JLabel();
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final JButton btnSalvar = new JButton("Salvar");
    private final JButton btnIncluir = new JButton("Salvar e Novo");
    private final JButton btnCancelar = new JButton("Cancelar");
    /**
     * Not added to this form. It appears only in a container passed to setMenuContainer.
     */
    private final JPanel pnlSaldo = new JPanel(new GridBagLayout());
    private final JLabel labDotacao = new JLabel();
    private final JLabel labEmpenhado = new JLabel();
    private final JLabel labSaldo = new JLabel();

    public EmpenhoOrcamentarioCad(Acesso acesso, String[] chave) {
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave);
        this.acesso = acesso;
        initComponents();
        setRoot(pnlCorpo);
        if (isInsercao()) {
            novoRegistro();
        } else {
            inserirValoresCampos();
            // The baseline is captured right after loading, before any lookup or user edit, so it
            // reflects the stored row.
            vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
            ficha_anterior = Util.extrairInteiro(txtFicha.getText());
            selecionarFicha();
            selecionarFornecedor();
            // O subelemento gravado é reposto depois que o combo é preenchido pela ficha.
            List<Object[]> v = Funcao.consultar(acesso.getEddyConexao(), "SELECT ID_SUBELEMENTO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?",
                    Util.extrairInteiro(chave[0]));
            Util.selecionarItemCombo(Util.extrairStr(v.get(0)[0]), txtSubelemento);
        }
    }

    /**
     * Integer-only, eight columns wide and named after its column, so the component name matches
     * the database column.
     */
    static EddyNumericField numero(String coluna) {
        EddyNumericField c = new EddyNumericField();
        c.setIntegerOnly(true);
        c.setColumns(8);
        c.setName(coluna);
        return c;
    }

    /**
     * The "##/##/####" mask fixes the shape of typed dates, which salvar then parses in the
     * Brazilian format.
     */
    static EddyFormattedTextField data(String coluna) {
        EddyFormattedTextField c = new EddyFormattedTextField();
        c.setMask("##/##/####");
        c.setColumns(8);
        c.setName(coluna);
        return c;
    }

    /**
     * Adds row y: the label first, then all the given components in one transparent panel that
     * flows left at column 1. Called with no components, it yields a heading row, as for "Saldo da
     * ficha".
     */
    static void linha(JPanel p, int y, String rotulo, JComponent... campos) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = y;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 5, 3, 5);
        p.add(new JLabel(rotulo), g);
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
        txtValor.setDecimalFormat("#,##0.00");
        txtValor.setColumns(12);
        txtValor.setName("VALOR");
        txtSubelemento.setName("ID_SUBELEMENTO");
        // Fixes the width at 380 pixels and keeps the default height, so the combo does not resize
        // with the length of the subelement names.
        txtSubelemento.setPreferredSize(new java.awt.Dimension(380, txtSubelemento.getPreferredSize().height));
        txtTipo.setName("TIPO_EMPENHO");
        txtDocumento.setName("DOCUMENTO");
        txtHistorico.setName("HISTORICO");
        txtHistorico.setLineWrap(true);
        txtNumero.setEditable(false);
        labMensagem.setForeground(Color.RED);
        // The red message label sits beside the number and shows the read-only reason set by
        // setSomenteLeitura.
        linha(pnlCorpo, 0, "Empenho Nº", txtNumero, labMensagem);
        linha(pnlCorpo, 1, "Data", txtData);
        linha(pnlCorpo, 2, "Vencimento", txtVencimento);
        linha(pnlCorpo, 3, "Ficha", txtFicha, labFicha);
        linha(pnlCorpo, 4, "Subelemento", txtSubelemento);
        linha(pnlCorpo, 5, "Fornecedor", txtFornecedor, labFornecedor);
        linha(pnlCorpo, 6, "Tipo", txtTipo);
        linha(pnlCorpo, 7, "Valor", txtValor);
        linha(pnlCorpo, 8, "Documento", txtDocumento);
        linha(pnlCorpo, 9, "Histórico", new JScrollPane(txtHistorico));
        add(pnlCorpo, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnIncluir);
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnCancelar);
        add(pnlBaixo, BorderLayout.SOUTH);

        pnlSaldo.setBackground(Color.WHITE);
        linha(pnlSaldo, 0, "Saldo da ficha");
        linha(pnlSaldo, 1, "Dotação", labDotacao);
        linha(pnlSaldo, 2, "Empenhado", labEmpenhado);
        linha(pnlSaldo, 3, "Saldo", labSaldo);

        txtFicha.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selecionarFicha();
            }
        });
        txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selecionarFornecedor();
            }
        });
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (gravar()) {
                    fechar();
                }
            }
        });
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (gravar()) {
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

    /** Grava; uma falha do banco é mostrada (as recusas de salvar já avisaram). */
    boolean gravar() {
        if (aplicar()) {
            return true;
        }
        if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
        return false;
    }

    private void novoRegistro() {
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        // The subelement items belong to the previous account, so the combo is emptied until a new
        // account is looked up.
        txtSubelemento.removeAllItems();
        labFicha.setText("");
        labFornecedor.setText("");
        txtNumero.setText("");
        txtTipo.setSelectedIndex(0);
        txtData.setText(Util.parseSqlToBrDate(new Date()));
        vl_anterior = 0;
    }

    /** Mostra a despesa da ficha, seus subelementos e o saldo; false se a ficha não existe. */
    private boolean selecionarFicha() {
        // The current choice is kept so it can be selected again once the combo is rebuilt for the
        // account.
        Object selecionado = txtSubelemento.getSelectedItem();
        txtSubelemento.removeAllItems();
        labFicha.setText("");
        List<Object[]> v = Funcao.consultar(acesso.getEddyConexao(), "SELECT D.ID_DESPESA, D.NOME, FD.ID_APLICACAO FROM CONTABIL_FICHA_DESPESA FD\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n"
                + "WHERE FD.ID_FICHA = ? AND FD.ID_ORGAO = ? AND FD.ID_EXERCICIO = ?", Util.extrairInteiro(txtFicha.getText()), Global.Orgao.id, Global.exercicio);
        if (v.isEmpty()) {
            return false;
        }
        // The label shows the trimmed expense code and name, then the resource (ID_APLICACAO) of
        // the first matching row.
        labFicha.setText(Util.extrairStr(v.get(0)[0]).trim() + " - " + Util.extrairStr(v.get(0)[1]) + "  Recurso: " + Util.extrairStr(v.get(0)[2]));
        // The subelements are the level-6 expenses of the exercise whose code starts with the
        // first six characters of the account's trimmed expense code. For example, "3390300000"
        // gives the pattern "339030%". A code shorter than six characters is used whole.
        for (Object[] s : Funcao.consultar(acesso.getEddyConexao(), "SELECT ID_REGDESPESA, ID_DESPESA, NOME FROM CONTABIL_DESPESA\n"
                + "WHERE ID_EXERCICIO = ? AND NIVEL = 6 AND ID_DESPESA LIKE ? ORDER BY ID_DESPESA", Global.exercicio,
                Util.extrairStr(v.get(0)[0]).trim().substring(0, Math.min(6, Util.extrairStr(v.get(0)[0]).trim().length())) + "%")) {
            // Each item shows "code - name" and carries ID_REGDESPESA as its id, which is the
            // value saved as ID_SUBELEMENTO.
            txtSubelemento.addItem(new CampoValor(Util.extrairStr(s[1]).trim() + " - " + Util.extrairStr(s[2]), Util.extrairStr(s[0])));
        }
        if (selecionado != null) {
            Util.selecionarItemCombo(((CampoValor) selecionado).getId(), txtSubelemento);
        }
        // The balance is dotação minus empenhado. For example, 10000 and 7500 show a balance of
        // 2500.
        double[] ficha = saldoFicha();
        labDotacao.setText(Util.parseSqlToBrFloat(ficha[0]));
        labEmpenhado.setText(Util.parseSqlToBrFloat(ficha[1]));
        labSaldo.setText(Util.parseSqlToBrFloat(ficha[0] - ficha[1]));
        return true;
    }

    /** {dotação, empenhado} da ficha até o fim do exercício. */
    private double[] saldoFicha() {
        // The end date is 31/12 of the exercise, parsed for the connection's database type, so the
        // whole year's commitments are counted.
        return Funcao.getOrcadaDespesaContabil(acesso.getEddyConexao(), Global.Orgao.id, Global.exercicio, Util.extrairInteiro(txtFicha.getText()),
                Util.parseSqlDate("31/12/" + Global.exercicio, acesso.getSgbd()));
    }

    private boolean selecionarFornecedor() {
        String nome = Funcao.buscarNomeFornecedor(acesso, Global.Orgao.id, Util.extrairInteiro(txtFornecedor.getText()));
        labFornecedor.setText(nome == null ? "" : nome);
        return nome != null;
    }

    @Override
    public boolean salvar() {
        // A read-only form refuses before any other check runs.
        if (somente_leitura != null) {
            Util.mensagemAlerta(somente_leitura);
            return false;
        }
        Date data;
        // A date that cannot be parsed is treated like a null date, so both cases give the same
        // "invalid date" alert.
        try {
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e) {
            data = null;
        }
        if (data == null) {
            Util.mensagemAlerta("Data digitada inválida!");
            return false;
        }
        // The SUPERVISOR login may save dates outside the competence month; every other login must
        // match both the month and the exercise.
        if (!Global.Usuario.login.equals("SUPERVISOR") && (Util.getMes(data) != Global.Competencia.mes || Util.getAno(data) != Global.exercicio)) {
            Util.mensagemAlerta("O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + " de " + Global.exercicio + "!");
            return false;
        }
        // Running the lookup again refreshes the combo, so the subelement check below reads the
        // list for the current account.
        if (!selecionarFicha()) {
            Util.mensagemAlerta("Ficha inexistente!");
            return false;
        }
        if (txtSubelemento.getSelectedItem() == null) {
            Util.mensagemAlerta("Selecione o subelemento!");
            return false;
        }
        if (!selecionarFornecedor()) {
            Util.mensagemAlerta("Fornecedor inexistente!");
            return false;
        }
        double valor = Util.parseBrStrToDouble(txtValor.getText());
        if (valor <= 0) {
            Util.mensagemAlerta("Digite o valor do empenho!");
            return false;
        }
        double[] ficha = saldoFicha();
        // Example: the record stored 1000 on account 5, dotação is 10000 and empenhado is 9500,
        // which includes that 1000. A new value of 1400 on account 5 gives 10000 − (9500 + 1400 −
        // 1000) = 100, which is accepted. Moving it to another account gives a credit of 0.
        double credito = Util.extrairInteiro(txtFicha.getText()) == ficha_anterior ? vl_anterior : 0;
        if (Util.truncarValor(ficha[0] - (ficha[1] + valor - credito), 2) < 0) {
            // The balance shown in the alert includes the credit: 10000 − 9500 + 1000 = 1500 in
            // the example above.
            Util.mensagemAlerta("Não há saldo na ficha " + txtFicha.getText() + "! Saldo: " + Util.parseSqlToBrFloat(ficha[0] - ficha[1] + credito));
            return false;
        }
        return true;
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        int id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
        // The number comes from gerarChave filtered by type "EMO", organ and exercise, so
        // commitments are numbered within each organ, exercise and type. The organ id is quoted
        // with quotarStr.
        int id_empenho = acesso.gerarChave("CONTABIL_EMPENHO", "ID_EMPENHO", "TIPO_DESPESA = 'EMO' AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND ID_EXERCICIO = " + Global.exercicio);
        txtNumero.setText(String.valueOf(id_empenho));
        // Setting the key here is what lets aposInserir read the new ID_REGEMPENHO from
        // getChaveValor.
        setChaveValor(new String[]{String.valueOf(id_regempenho)});
        return new CampoValor[]{
            new CampoValor(String.valueOf(id_regempenho), "ID_REGEMPENHO"),
            new CampoValor(String.valueOf(id_empenho), "ID_EMPENHO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor("EMO", "TIPO_DESPESA"),
            new CampoValor("0", "NUMERO"),
            new CampoValor(txtValor.getText(), "VL_ORIGINAL"),
            new CampoValor(String.valueOf(Global.Competencia.getValue()), "COMP_CADASTRO"),
            new CampoValor("N", "IMPRESSO")};
    }

    @Override
    protected CampoValor[] camposExtrasSalvar() {
        return new CampoValor[]{new CampoValor(Global.Usuario.login, "OPERADOR"), new CampoValor(Funcao.getCompetenciaHoje(acesso), "COMP_ALTERACAO")};
    }

    /**
     * Refaz a escrituração (EMO) do empenho: desfaz a anterior e lança a atual, pelo valor e na
     * data gravados.
     */
    static void escriturar(Acesso acesso, int id_regempenho) {
        // Reads the value, date and account from the stored row, not from the form, so the posting
        // matches what was saved.
        EddyConnection c = acesso.getEddyConexao();
        Object[] e = Funcao.consultar(c, "SELECT VALOR, DATA, ID_FICHA FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?", id_regempenho).get(0);
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        lancto.id_lancto = id_regempenho;
        lancto.id_regempenho = id_regempenho;
        lancto.tipo_evento = "EMO";
        lancto.evento = "EMO";
        // The previous EMO entry is removed before the new one is posted, so calling this again
        // after an edit replaces the entry rather than adding a second one.
        Contabilizacao.removerEscrituracao(acesso, lancto, "EMO");
        lancto.valor = Util.extrairDouble(e[0]);
        lancto.data = Util.parseSqlToBrDate(e[1]);
        lancto.id_ficha = Util.extrairInteiro(e[2]);
        Contabilizacao.escriturarDespesa_inserir(c, lancto, acesso.getSgbd());
    }

    @Override
    protected void aposInserir() {
        // The order is: post the entry, then the retention dialog, then the printed note for just
        // this ID_REGEMPENHO, then liquidation and payment. Each step after the posting runs only
        // when its Global flag is set.
        int id_regempenho = Util.extrairInteiro(getChaveValor()[0]);
        escriturar(acesso, id_regempenho);
        if (Global.imprimirRetencao) {
            new DlgRetencaoEmpenho(acesso, id_regempenho, txtValor.getText(), false).setVisible(true);
        }
        if (Global.imprimirEmpenhoAoSalvar) {
            new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, false, DlgEmissaoEmpenho.sql_emissao_empenho + "where ID_REGEMPENHO = " + id_regempenho,
                    "", "", "").exibirRelatorio();
        }
        if (Global.liquidarPagto) {
            Global.novaLiquidacao(acesso, id_regempenho, "EMO");
            Global.novoPagamento(acesso, id_regempenho, "EMO");
        }
    }

    @Override
    protected void aposAlterar() {
        // After posting again, the baseline moves to the saved value and account, so a second save
        // from the same form credits the right amount.
        escriturar(acesso, Util.extrairInteiro(getChaveValor()[0]));
        vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
        ficha_anterior = Util.extrairInteiro(txtFicha.getText());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Põe o saldo da ficha no menu da tela que abriu o formulário. */
    public void setMenuContainer(Container container) {
        // A null container is ignored, and fechar takes the panel out of the container again.
        if (container != null) {
            container.add(pnlSaldo);
            pnlSaldo.setVisible(true);
        }
    }

    /** Abre só para consulta: mostra o motivo e não grava. */
    public void setSomenteLeitura(String mensagem) {
        // A null message falls back to "Somente consulta.". Cancelar stays enabled so the form can
        // still be closed.
        somente_leitura = mensagem == null ? "Somente consulta." : mensagem;
        labMensagem.setText(somente_leitura);
        btnSalvar.setEnabled(false);
        btnIncluir.setEnabled(false);
    }

    @Override
    public void fechar() {
        // The balance panel is taken out of the container it was added to, and that container is
        // revalidated so it lays out again without it, before the base close and the callback.
        if (pnlSaldo.getParent() != null) {
            Container pai = pnlSaldo.getParent();
            pai.remove(pnlSaldo);
            pai.revalidate();
        }
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
