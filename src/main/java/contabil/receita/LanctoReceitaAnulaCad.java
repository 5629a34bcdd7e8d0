/*
 * Form that inserts or edits one CONTABIL_LANCTO_RECEITA row of TIPO 'ROA' or 'REE', chosen by the
 * tipo given to the constructor. salvar checks, in order, the date, the closed month, both
 * selections, the value, the history and, for ROA, the net amount collected on the ficha. It then
 * makes sure a caixa exists for the date, offering to open one. antesInserir and antesAlterar post
 * the accounting entry through Contabilizacao in the transaction from getTransacao, using
 * lancto(), whose value has the same sign as the VALOR column written by camposExtrasSalvar.
 * salvarRegistro runs aplicar, recalculates the day's caixa, then either resets the form for
 * another entry or closes it and fires the callback.
 */
package contabil.receita;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Anulação de receita orçamentária (CONTABIL_LANCTO_RECEITA com TIPO 'ROA', valor gravado
 * negativo, escriturado pelo evento REO invertido) e, com o tipo 'REE', a receita
 * extra-orçamentária de uma ficha extra (evento REE). A escrituração é feita na mesma transação
 * do lançamento; o caixa do dia é recalculado depois de salvar.
 */
public class LanctoReceitaAnulaCad extends ModeloCadastro {

    private final Acesso acesso;
    private final String tipo;
    /**
     * Fired by fechar after the form closes; LanctoReceitaExtra uses it to drop this panel and
     * refill its grid.
     */
    private Callback callback;
    /**
     * ID_LANCTO of the row: parsed from the key when editing, generated in antesInserir when
     * inserting; salvarRegistro does not reset it, so it keeps the last id until the next insert
     * replaces it.
     */
    private int id_lancto;
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final EddyFormattedTextField txtData = new EddyFormattedTextField();
    /**
     * Holds Valor items for receita fichas, or for extra fichas when tipo is 'REE'; starts with no
     * selection.
     */
    private final JComboBox txtFicha = new JComboBox();
    private final JComboBox txtConta = new JComboBox();
    /**
     * Always a positive amount as typed; the sign stored in VALOR is applied by camposExtrasSalvar
     * and lancto().
     */
    private final EddyNumericField txtValor = new EddyNumericField();
    private final JTextField txtGuia = new JTextField(12);
    private final JTextField txtFornecedor = new JTextField(8);
    private final JTextField txtHistorico = new JTextField(40);

    public LanctoReceitaAnulaCad(Acesso acesso, String[] chave) {
        this(acesso, chave, "ROA");
    }

    /** tipo 'ROA' (anulação de receita) ou 'REE' (receita extra-orçamentária). */
    LanctoReceitaAnulaCad(Acesso acesso, String[] chave, String tipo) {
        // Key columns are TIPO and ID_LANCTO; chave is null for a new row and otherwise holds the
        // TIPO literal and the id, which are read back below.
        super(acesso, "CONTABIL_LANCTO_RECEITA", new String[]{"TIPO", "ID_LANCTO"}, chave);
        this.acesso = acesso;
        this.tipo = tipo;
        boolean extra = isExtra();
        txtData.setMask("##/##/####");
        txtData.setColumns(10);
        // Names follow the table's column names; txtValor is left unnamed because VALOR is
        // written, with its sign, by camposExtrasSalvar.
        txtData.setName("DATA");
        txtFicha.setName(extra ? "ID_EXTRA" : "ID_FICHA");
        txtConta.setName("ID_CONTA");
        txtValor.setColumns(12);
        txtGuia.setName("NUM_GUIA");
        txtFornecedor.setName("ID_FORNECEDOR");
        txtHistorico.setName("HISTORICO");
        preencherCombos();
        setLayout(new BorderLayout());
        JLabel titulo = new JLabel(extra ? "Receita extra-orçamentária" : "Anulação de receita orçamentária");
        titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(titulo, BorderLayout.NORTH);
        linha("Data:", txtData);
        linha(extra ? "Ficha extra:" : "Ficha de receita:", txtFicha);
        linha("Banco / caixa:", txtConta);
        linha("Valor:", txtValor);
        linha("Guia:", txtGuia);
        // The credor row appears only for REE, the only case in which lancto() reads
        // txtFornecedor.
        if (extra) {
            linha("Credor (código):", txtFornecedor);
        }
        linha("Histórico:", txtHistorico);
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(pnlCorpo, BorderLayout.NORTH);
        add(pnl, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(botao("Salvar & Novo", 'O', true));
        pnlBaixo.add(botao("Salvar & Fechar", 'F', false));
        JButton btnCancelar = new JButton("Cancelar");
        btnCancelar.setMnemonic('C');
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        pnlBaixo.add(btnCancelar);
        add(pnlBaixo, BorderLayout.SOUTH);
        setRoot(pnlCorpo);
        // New rows start dated today with a default history; edits load the stored fields first,
        // then the id and the value.
        if (isInsercao()) {
            txtData.setText(Util.hoje());
            txtHistorico.setText(extra ? "RECEITA EXTRA-ORÇAMENTÁRIA" : "ANULAÇÃO DE RECEITA");
        } else {
            inserirValoresCampos();
            // chave[1] must be a numeric id; chave[0] is spliced into the SQL below as given, so
            // it must already be a quoted literal.
            id_lancto = Integer.parseInt(chave[1]);
            // ROA values are stored negative, so abs shows the amount as typed: a stored -150.00
            // appears as 150.00; REE values are positive and pass unchanged.
            txtValor.setValue(Math.abs(acesso.getPrimeiroValorDbl(acesso.getEddyConexao(),
                    "SELECT VALOR FROM CONTABIL_LANCTO_RECEITA WHERE TIPO = " + chave[0] + " AND ID_LANCTO = " + chave[1])));
        }
    }

    private boolean isExtra() {
        return "REE".equals(tipo);
    }

    /**
     * Adds the label and then the field in column 1 on the next row; each call adds two
     * components, so count / 2 is the row index, e.g. the fourth call sees 6 components and uses
     * row 3.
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
     * Save button; novo true keeps the form open for another entry, and false closes it after
     * saving.
     */
    private JButton botao(String texto, char atalho, final boolean novo) {
        JButton b = new JButton(texto);
        b.setMnemonic(atalho);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                salvarRegistro(novo);
            }
        });
        return b;
    }

    /**
     * The ficha combo lists extra fichas with TIPO_FICHA 'E' for REE, otherwise receita fichas
     * with their receita name; the conta combo lists the organ's active accounts. Each item is a
     * Valor holding the integer id and a label such as '0007 - NAME'. Both combos end with no
     * selection, so salvar forces the user to pick one.
     */
    private void preencherCombos() {
        String sql = isExtra()
                ? "SELECT F.ID_EXTRA, F.NOME FROM CONTABIL_FICHA_EXTRA F WHERE F.TIPO_FICHA = 'E' AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND F.ID_EXERCICIO = " + Global.exercicio + " ORDER BY F.ID_EXTRA"
                : "SELECT F.ID_FICHA, R.NOME FROM CONTABIL_FICHA_RECEITA F INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = F.ID_REGRECEITA"
                + " WHERE F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio + " ORDER BY F.ID_FICHA";
        EddyDataSource.Query q = acesso.newQuery(sql);
        while (q.next()) {
            txtFicha.addItem(new Valor(Integer.valueOf(q.getInt(1)), Util.formatar("0000", q.getInt(1)) + " - " + q.getString(2)));
        }
        txtFicha.setSelectedIndex(-1);
        q = acesso.newQuery("SELECT C.ID_CONTA, C.NOME, C.NUMERO FROM CONTABIL_CONTA C WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND C.ATIVO = 'S' ORDER BY C.ID_CONTA");
        while (q.next()) {
            txtConta.addItem(new Valor(Integer.valueOf(q.getInt(1)), Util.formatar("0000", q.getInt(1)) + " - " + q.getString(2) + " "
                    + Util.extrairStr(q.getString(3))));
        }
        txtConta.setSelectedIndex(-1);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reads the id of the selected Valor; it needs a selection, which salvar checks before any
     * call gets here.
     */
    private int idSelecionado(JComboBox combo) {
        return Util.extrairInteiro(((Valor) combo.getSelectedItem()).getValor());
    }

    private double valorDigitado() {
        return Util.parseBrStrToDouble(txtValor.getText());
    }

    /**
     * Returns false after showing an alert and leaves the form as it is; the checks stop at the
     * first failure.
     */
    @Override
    public boolean salvar() {
        java.util.Date data = Util.parseBrStrToSqlDate(txtData.getText());
        // The date must parse and must fall in the working exercicio year.
        if (data == null || Util.getAno(data) != Global.exercicio) {
            Util.mensagemAlerta("Digite uma data válida do exercício!");
            return false;
        }
        // The month of the typed date, not the competence month, decides whether the period is
        // closed.
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Util.getMes(data))) {
            Util.mensagemAlerta("Mês encerrado!");
            return false;
        }
        if (txtFicha.getSelectedIndex() == -1) {
            Util.mensagemAlerta(isExtra() ? "É necessário selecionar uma ficha extra!" : "É necessário selecionar uma ficha de receita!");
            return false;
        }
        if (txtConta.getSelectedIndex() == -1) {
            Util.mensagemAlerta("É necessário selecionar um banco ou caixa!");
            return false;
        }
        if (valorDigitado() <= 0) {
            Util.mensagemAlerta("Digite o valor!");
            return false;
        }
        if (txtHistorico.getText().trim().length() == 0) {
            Util.mensagemAlerta("É necessário digitar um histórico!");
            return false;
        }
        // ROA only: the annulment may not exceed what the ficha holds net. REO rows add and ROA
        // rows are negative, so the sum is what was collected minus what was already annulled;
        // when editing, this row's own ROA is left out so its old value does not lower the limit.
        if (!isExtra()) {
            double arrecadado = acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_LANCTO_RECEITA"
                    + " WHERE TIPO IN ('REO', 'ROA') AND ID_FICHA = " + idSelecionado(txtFicha) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND ID_EXERCICIO = " + Global.exercicio + (isInsercao() ? "" : " AND NOT (TIPO = 'ROA' AND ID_LANCTO = " + id_lancto + ")"));
            // The 0.005 margin absorbs rounding: with REO 1000.00 and an earlier ROA of -300.00
            // the limit is 700.00, so 700.00 passes and 700.01 fails.
            if (valorDigitado() > arrecadado + 0.005) {
                Util.mensagemAlerta("O valor excede o arrecadado na ficha (" + Util.parseSqlToBrFloat(arrecadado) + ")!");
                return false;
            }
        }
        // If no CONTABIL_CAIXA row exists for the date, the user may open one through
        // Global.cadastrarCaixa; declining aborts the save.
        if (acesso.nItens("CONTABIL_CAIXA", "ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND DATA = " + Util.parseSqlDate(txtData.getText(), acesso.getSgbd())) == 0) {
            if (!Util.confirmado("Data referente a um caixa não existente. Deseja abrir um novo caixa?")) {
                return false;
            }
            Global.cadastrarCaixa(acesso, txtData.getText());
        }
        return true;
    }

    /**
     * Columns set only on insert. ID_LANCTO takes id_lancto, which antesInserir sets from the
     * generator; the last entry is TIPO_FICHA 'E' for REE and null for ROA.
     */
    @Override
    protected CampoValor[] camposExtrasInserir() {
        return new CampoValor[]{
            new CampoValor(tipo, "TIPO"),
            new CampoValor(String.valueOf(id_lancto), "ID_LANCTO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor(String.valueOf(Global.Competencia.getValue()), "COMP_CADASTRO"),
            isExtra() ? new CampoValor("E", "TIPO_FICHA") : null};
    }

    /**
     * VALOR is written on every save: the typed amount is negative for ROA and positive for REE,
     * e.g. 250 typed is stored as -250 for ROA. COMP_ALTERACAO is added only when editing.
     */
    @Override
    protected CampoValor[] camposExtrasSalvar() {
        double valor = isExtra() ? valorDigitado() : -valorDigitado();
        return new CampoValor[]{new CampoValor(String.valueOf(valor), "VALOR"),
            isInsercao() ? null : new CampoValor(String.valueOf(Global.Competencia.getValue()), "COMP_ALTERACAO")};
    }

    /** Lançamento a escriturar com os dados da tela. */
    private Contabilizacao.LanctoEscriturar lancto() {
        Contabilizacao.LanctoEscriturar l = new Contabilizacao.LanctoEscriturar();
        l.id_orgao = Global.Orgao.id;
        l.id_exercicio = Global.exercicio;
        l.id_lancto = id_lancto;
        l.data = txtData.getText();
        l.historico = txtHistorico.getText();
        // A blank guia becomes null rather than an empty string.
        l.nguia = txtGuia.getText().trim().length() == 0 ? null : txtGuia.getText().trim();
        l.id_conta = idSelecionado(txtConta);
        l.tipo_evento = tipo;
        // The event and the signed value match the VALOR stored in the row, so the posting and the
        // row agree: ROA posts REO with a negative value.
        l.evento = isExtra() ? "REE" : "REO";
        l.valor = isExtra() ? valorDigitado() : -valorDigitado();
        l.mes = Util.getMes(Util.parseBrStrToDate(txtData.getText()));
        int ficha = idSelecionado(txtFicha);
        if (isExtra()) {
            // REE: the plan account is read from the extra ficha inside the form's transaction,
            // and the credor code is parsed from the text field.
            l.id_regplano = Util.extrairInteiro(acesso.getPrimeiroValorInt(getTransacao(), "SELECT ID_REGPLANO FROM CONTABIL_FICHA_EXTRA"
                    + " WHERE TIPO_FICHA = 'E' AND ID_EXTRA = " + ficha + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio));
            l.id_fornecedor = Util.extrairInteiro(txtFornecedor.getText());
        } else {
            l.id_ficha = ficha;
            // ROA: the plan account and aplicacao come from the receita joined to the ficha; if
            // there is no row, id_regplano, id_aplicacao and id_recurso keep their defaults.
            EddyDataSource.Query q = acesso.newQuery("SELECT R.ID_REGPLANO, FR.ID_APLICACAO FROM CONTABIL_FICHA_RECEITA FR"
                    + " INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA WHERE FR.ID_FICHA = " + ficha
                    + " AND FR.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FR.ID_EXERCICIO = " + Global.exercicio);
            if (q.next()) {
                l.id_regplano = q.getInt(1);
                l.id_aplicacao = q.getString(2);
                // Recurso is the first two characters of aplicacao followed by five zeros, e.g.
                // '0110000' gives '0100000'; a null or one-character aplicacao gives null.
                l.id_recurso = l.id_aplicacao == null || l.id_aplicacao.length() < 2 ? null : l.id_aplicacao.substring(0, 2) + "00000";
            }
        }
        return l;
    }

    /** Escritura a inclusão antes de gravar a linha, na mesma transação. */
    @Override
    protected void antesInserir() {
        // Generating the id first lets lancto() and the ID_LANCTO column carry the same value.
        id_lancto = Acesso.generatorFirebird(getTransacao(), "GEN_LANCTO_RECEITA");
        Contabilizacao.escriturarReceita_inserir(getTransacao(), lancto(), acesso.getSgbd());
    }

    @Override
    protected void antesAlterar() {
        // If the existing bank movement of this lancto is not found, the change is posted as a new
        // entry instead of failing.
        try {
            Contabilizacao.escriturarReceita_alterar(getTransacao(), lancto(), 0, acesso.getSgbd());
        } catch (Contabilizacao.MovimentoBancarioNaoEncontradoException e) {
            Contabilizacao.escriturarReceita_inserir(getTransacao(), lancto(), acesso.getSgbd());
        }
    }

    /** Grava; depois recalcula o caixa do dia e abre um novo registro ou fecha. */
    public void salvarRegistro(boolean inserirNovo) {
        // Only a stored error message opens the error dialog; rejections from salvar have already
        // shown their own alert.
        if (!aplicar()) {
            if (getUltimaMsgErro() != null) {
                Util.erro("Falha ao salvar o lançamento.", getUltimaMsgErro());
            }
            return;
        }
        // Runs after the write, so the day's caixa for this tipo includes the saved value.
        Contabilizacao.atualizarCaixa(acesso, txtData.getText(), tipo, Global.Orgao.id, Global.exercicio);
        // Keeps the typed date, clears the key and opens a fresh transaction; the combos go back
        // to no selection and the default history is restored.
        if (inserirNovo) {
            String data = txtData.getText();
            setChaveValor(null);
            novaTransacao();
            Util.limparCampos(pnlCorpo);
            txtFicha.setSelectedIndex(-1);
            txtConta.setSelectedIndex(-1);
            txtData.setText(data);
            txtHistorico.setText(isExtra() ? "RECEITA EXTRA-ORÇAMENTÁRIA" : "ANULAÇÃO DE RECEITA");
            txtData.requestFocus();
        } else {
            fechar();
        }
    }

    @Override
    public void fechar() {
        // The callback runs after the panel closes, which lets the owner restore its grid.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
