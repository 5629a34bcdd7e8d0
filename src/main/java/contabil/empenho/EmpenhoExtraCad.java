/*
 * Edits one CONTABIL_EMPENHO row, keyed by ID_REGEMPENHO, for an extra-budgetary commitment
 * (TIPO_DESPESA "EME"), on top of ModeloCadastro. Each input component is named after its column.
 * salvar validates the form, and camposExtrasInserir and camposExtrasSalvar add the columns that
 * are not on screen. When focus leaves the extra-account field, selecionarFicha fills the name
 * label, tipo_ficha and fornecedorFicha; the focus listener uses fornecedorFicha and the save uses
 * tipo_ficha. Closing the form runs an optional callback after the base close.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Formulário do empenho extra-orçamentário (TIPO_DESPESA 'EME'): ficha extra, credor, valor e
 * histórico. O credor sugerido é o da ficha extra. Na alteração o valor não fica abaixo do que já
 * foi parcelado e pago.
 */
public class EmpenhoExtraCad extends ModeloCadastro {

    private final Acesso acesso;
    private Callback callback;
    /**
     * Account type from the last selecionarFicha call, or null when the account was not found; it
     * is written as TIPO_FICHA on every save.
     */
    private String tipo_ficha;
    /**
     * The field builders come from EmpenhoOrcamentarioCad and set each component's name to its
     * column name.
     */
    final EddyNumericField txtNumero = EmpenhoOrcamentarioCad.numero("ID_EMPENHO");
    final EddyFormattedTextField txtData = EmpenhoOrcamentarioCad.data("DATA");
    final EddyFormattedTextField txtVencimento = EmpenhoOrcamentarioCad.data("VENCIMENTO");
    final EddyNumericField txtFicha = EmpenhoOrcamentarioCad.numero("ID_EXTRA");
    private final JLabel labFicha = new JLabel();
    final EddyNumericField txtFornecedor = EmpenhoOrcamentarioCad.numero("ID_FORNECEDOR");
    private final JLabel labFornecedor = new JLabel();
    /**
     * numero builds this field as integer-only, and the constructor later switches it to decimals.
     */
    final EddyNumericField txtValor = EmpenhoOrcamentarioCad.numero("VALOR");
    final JTextField txtDocumento = new JTextField(15);
    final JTextArea txtHistorico = new JTextArea(4, 40);
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());

    public EmpenhoExtraCad(Acesso acesso, String[] chave) {
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave);
        this.acesso = acesso;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        pnlCorpo.setBackground(Color.WHITE);
        // This undoes numero's integer-only setting so cents can be typed, shown with the pattern
        // "#,##0.00".
        txtValor.setIntegerOnly(false);
        txtValor.setDecimalFormat("#,##0.00");
        txtDocumento.setName("DOCUMENTO");
        txtHistorico.setName("HISTORICO");
        txtHistorico.setLineWrap(true);
        // The number is not typed: camposExtrasInserir generates it and writes it into this field.
        txtNumero.setEditable(false);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 0, "Empenho Nº", txtNumero);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 1, "Data", txtData);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 2, "Vencimento", txtVencimento);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 3, "Ficha extra", txtFicha, labFicha);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 4, "Credor", txtFornecedor, labFornecedor);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 5, "Valor", txtValor);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 6, "Documento", txtDocumento);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 7, "Histórico", new JScrollPane(txtHistorico));
        add(pnlCorpo, BorderLayout.CENTER);
        add(botoes(), BorderLayout.SOUTH);
        setRoot(pnlCorpo);
        txtFicha.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // The account's creditor is copied only when the account exists, the creditor
                // field is empty and the account has an ID_FORNECEDOR. For example, leaving
                // account 12 whose creditor is 345 with the creditor field blank puts 345 there,
                // while a field that already holds 77 keeps 77.
                if (selecionarFicha() && txtFornecedor.getText().length() == 0 && fornecedorFicha != null) {
                    txtFornecedor.setText(fornecedorFicha);
                }
                // Runs whether or not a creditor was copied, so the creditor label always matches
                // the creditor field.
                selecionarFornecedor();
            }
        });
        txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selecionarFornecedor();
            }
        });
        // A new record starts blank and dated today. An existing record is loaded, and its two
        // lookup labels are filled from the loaded codes.
        if (isInsercao()) {
            novoRegistro();
        } else {
            inserirValoresCampos();
            selecionarFicha();
            selecionarFornecedor();
        }
    }

    /**
     * "Salvar e Novo" resets the form only after a successful save, "Salvar" closes only after
     * one, and "Cancelar" closes without saving. Every close also goes through fechar, which runs
     * the callback.
     */
    private JPanel botoes() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnIncluir = new JButton("Salvar e Novo");
        JButton btnSalvar = new JButton("Salvar");
        JButton btnCancelar = new JButton("Cancelar");
        p.add(btnIncluir);
        p.add(btnSalvar);
        p.add(btnCancelar);
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (gravar()) {
                    novoRegistro();
                }
            }
        });
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (gravar()) {
                    fechar();
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        return p;
    }

    /**
     * aplicar also returns false when salvar refuses, and salvar has already shown its own alert
     * then. Only a non-null getUltimaMsgErro is reported as a save failure.
     */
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
        // Clears the key, wipes the panel's fields, blanks both lookup labels and puts today's
        // date in the date field.
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        labFicha.setText("");
        labFornecedor.setText("");
        txtData.setText(Util.parseSqlToBrDate(new Date()));
    }

    /**
     * Creditor code of the last looked-up account. It is null when the account is missing or has
     * no ID_FORNECEDOR, so the focus listener then leaves the creditor field alone.
     */
    private String fornecedorFicha;

    /** Nome, tipo e credor da ficha extra do exercício; false se não existe. */
    private boolean selecionarFicha() {
        // The lookup is limited to the current organ and exercise. When several rows match, the
        // ORDER BY TIPO_FICHA decides which one is first, and only that first row is used.
        List<Object[]> v = Funcao.consultar(acesso.getEddyConexao(), "SELECT NOME, TIPO_FICHA, ID_FORNECEDOR FROM CONTABIL_FICHA_EXTRA\n"
                + "WHERE ID_EXTRA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? ORDER BY TIPO_FICHA", Util.extrairInteiro(txtFicha.getText()),
                Global.Orgao.id, Global.exercicio);
        // With no match, the label, tipo_ficha and fornecedorFicha are all reset and the method
        // returns false.
        labFicha.setText(v.isEmpty() ? "" : Util.extrairStr(v.get(0)[0]));
        tipo_ficha = v.isEmpty() ? null : Util.extrairStr(v.get(0)[1]);
        fornecedorFicha = v.isEmpty() || v.get(0)[2] == null ? null : Util.extrairStr(v.get(0)[2]);
        return !v.isEmpty();
    }

    private boolean selecionarFornecedor() {
        // The name is looked up by the organ and the number parsed from the field; an unknown code
        // blanks the label and returns false.
        String nome = Funcao.buscarNomeFornecedor(acesso, Global.Orgao.id, Util.extrairInteiro(txtFornecedor.getText()));
        labFornecedor.setText(nome == null ? "" : nome);
        return nome != null;
    }

    @Override
    public boolean salvar() {
        // The checks run in order, and the first one that fails shows its alert and returns false.
        Date data = Util.extrairDate(Util.brToJavaDate(txtData.getText()));
        if (data == null) {
            Util.mensagemAlerta("Data digitada inválida!");
            return false;
        }
        // Both month and year must match the current competence. For example, with competence
        // month 3, a date in month 4, or in month 3 of a different year, is refused.
        if (Util.getMes(data) != Global.Competencia.mes || Util.getAno(data) != Global.exercicio) {
            Util.mensagemAlerta("O mês da data deve ser obrigatoriamente " + Util.getNomeMes(Global.Competencia.mes) + " de " + Global.exercicio + "!");
            return false;
        }
        // Both lookups are run again here, so a code typed without leaving its field is still
        // checked and tipo_ficha matches the account that passed.
        if (!selecionarFicha()) {
            Util.mensagemAlerta("Ficha extra inexistente!");
            return false;
        }
        if (!selecionarFornecedor()) {
            Util.mensagemAlerta("Credor inexistente!");
            return false;
        }
        double valor = Util.parseBrStrToDouble(txtValor.getText());
        // Zero and negative values are both refused.
        if (valor <= 0) {
            Util.mensagemAlerta("Digite o valor do empenho!");
            return false;
        }
        // Only on edit: the new value must cover the amount already used, which is
        // getSaldoSubempenhos plus the sum of this commitment's payments. For example, 300 plus
        // 200 paid gives 500, so 450 is refused and 500 is accepted.
        if (!isInsercao()) {
            int id = Util.extrairInteiro(getChaveValor()[0]);
            double usado = Funcao.getSaldoSubempenhos(acesso, id)
                    + Util.extrairDouble(Funcao.valor(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = ?", id));
            // The difference is truncated to two decimals before its sign is tested.
            if (Util.truncarValor(valor - usado, 2) < 0) {
                Util.mensagemAlerta("O valor não pode ser menor que o parcelado e pago: " + Util.parseSqlToBrFloat(usado));
                return false;
            }
        }
        return true;
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        // Both numbers are drawn when the insert is built. ID_REGEMPENHO comes from the
        // GEN_ID_REGEMPENHO generator and ID_EMPENHO from gerarIdEmpenho with argument 1 for the
        // organ and exercise.
        int id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
        int id_empenho = Funcao.gerarIdEmpenho(acesso.getEddyConexao(), 1, Global.exercicio, Global.Orgao.id);
        // Shows the new number on screen and sets the key so code that runs after the insert sees
        // the new row.
        txtNumero.setText(String.valueOf(id_empenho));
        setChaveValor(new String[]{String.valueOf(id_regempenho)});
        // VL_ORIGINAL takes the value text as typed, and the record starts with IMPRESSO "N" and
        // NUMERO "0".
        return new CampoValor[]{
            new CampoValor(String.valueOf(id_regempenho), "ID_REGEMPENHO"),
            new CampoValor(String.valueOf(id_empenho), "ID_EMPENHO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor("EME", "TIPO_DESPESA"),
            new CampoValor("0", "NUMERO"),
            new CampoValor(txtValor.getText(), "VL_ORIGINAL"),
            new CampoValor(String.valueOf(Global.Competencia.getValue()), "COMP_CADASTRO"),
            new CampoValor("N", "IMPRESSO")};
    }

    @Override
    protected CampoValor[] camposExtrasSalvar() {
        // These columns go with every save, insert or edit. TIPO_FICHA is whatever the last
        // selecionarFicha call left.
        return new CampoValor[]{new CampoValor(tipo_ficha, "TIPO_FICHA"), new CampoValor(Global.Usuario.login, "OPERADOR"),
            new CampoValor(Funcao.getCompetenciaHoje(acesso), "COMP_ALTERACAO")};
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void fechar() {
        // The callback, if one was set, runs after the base close, whichever button led here.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
