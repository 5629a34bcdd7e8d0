/*
 * Cadastro form over CONTABIL_EMPENHO, keyed by ID_REGEMPENHO, that records the annulment of an
 * extra-budget empenho or of one of its parcels. Leaving the number or parcel field runs
 * selecionarEmpenho. It finds the target (EME for parcel 0, SEE otherwise) in the current órgão
 * and exercise, keeps that row in anulado, and shows the supplier and saldo. salvar repeats the
 * lookup and checks the date, value and saldo. camposExtrasInserir and camposExtrasSalvar supply
 * the new id, the type, the links copied from anulado and the negated value. When editing, the
 * stored amount goes into vl_anterior, so the annulment does not count against its own saldo.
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

/**
 * Anulação de empenho extra-orçamentário (EEA, parcela 0) ou de parcela (SEA): o valor, digitado
 * positivo e gravado negativo, não passa do saldo do empenho ou da parcela (o valor com as
 * anulações, menos as parcelas do empenho e o que já foi pago).
 */
public class EmpenhoExtraAnulaCad extends ModeloCadastro {

    private final Acesso acesso;
    private Callback callback;
    /**
     * The row {ID_REGEMPENHO, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR, NOME, ID_FICHA} of the annulled
     * empenho or parcel. It is null when the lookup finds nothing.
     */
    private Object[] anulado;
    /**
     * This stays 0 on insertion. When editing, it holds the absolute stored amount and is added
     * back in getSaldo.
     */
    private double vl_anterior;
    final EddyNumericField txtNumero = EmpenhoOrcamentarioCad.numero("ID_EMPENHO");
    final EddyNumericField txtParcela = EmpenhoOrcamentarioCad.numero("NUMERO");
    private final JLabel labEmpenho = new JLabel();
    private final JLabel labSaldo = new JLabel();
    final EddyFormattedTextField txtData = EmpenhoOrcamentarioCad.data("DATA");
    /**
     * Created with null where the other fields pass a column name. The stored amount comes from
     * the negated VALOR and VL_ORIGINAL entries built from its text.
     */
    final EddyNumericField txtValor = EmpenhoOrcamentarioCad.numero(null);
    final JTextArea txtHistorico = new JTextArea(4, 40);
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());

    public EmpenhoExtraAnulaCad(Acesso acesso, String[] chave) {
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave);
        this.acesso = acesso;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        pnlCorpo.setBackground(Color.WHITE);
        txtValor.setIntegerOnly(false);
        txtValor.setDecimalFormat("#,##0.00");
        txtHistorico.setName("HISTORICO");
        txtHistorico.setLineWrap(true);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 0, "Empenho extra Nº", txtNumero, new JLabel("Parcela"), txtParcela, labEmpenho);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 1, "Data", txtData);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 2, "Valor anulado", txtValor, labSaldo);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 3, "Histórico", new JScrollPane(txtHistorico));
        add(pnlCorpo, BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSalvar = new JButton("Salvar");
        JButton btnCancelar = new JButton("Cancelar");
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnCancelar);
        add(pnlBaixo, BorderLayout.SOUTH);
        setRoot(pnlCorpo);
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A false result with no error message means a validation alert has already been
                // shown, so the form stays open silently.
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
        // One listener serves both fields, so changing either the number or the parcel repeats the
        // lookup and refreshes the labels.
        FocusAdapter selecionar = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selecionarEmpenho();
            }
        };
        txtNumero.addFocusListener(selecionar);
        txtParcela.addFocusListener(selecionar);
        if (isInsercao()) {
            // New annulments default to parcel 0, meaning the empenho itself, and to today's date.
            txtParcela.setText("0");
            txtData.setText(Util.parseSqlToBrDate(new Date()));
        } else {
            inserirValoresCampos();
            txtNumero.setEditable(false);
            txtParcela.setEditable(false);
            // The stored VALOR is negative, so its absolute value is kept. Number and parcel are
            // locked afterwards, so the target cannot change while editing.
            vl_anterior = Math.abs(Util.extrairDouble(Funcao.valor(acesso.getEddyConexao(), "SELECT VALOR FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?",
                    Util.extrairInteiro(chave[0]))));
            txtValor.setValue(vl_anterior);
            selecionarEmpenho();
        }
    }

    /** O empenho (EME, parcela 0) ou a parcela (SEE) anulada e seu saldo; false se não existe. */
    private boolean selecionarEmpenho() {
        int parcela = Util.extrairInteiro(txtParcela.getText());
        List<Object[]> v = Funcao.consultar(acesso.getEddyConexao(), "SELECT E.ID_REGEMPENHO, E.ID_EXTRA, E.TIPO_FICHA, E.ID_FORNECEDOR, F.NOME, E.ID_FICHA\n"
                + "FROM CONTABIL_EMPENHO E LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE E.ID_EMPENHO = ? AND E.NUMERO = ? AND E.TIPO_DESPESA = ? AND E.ID_ORGAO = ? AND E.ID_EXERCICIO = ?",
                Util.extrairInteiro(txtNumero.getText()), parcela, parcela == 0 ? "EME" : "SEE", Global.Orgao.id, Global.exercicio);
        anulado = v.isEmpty() ? null : v.get(0);
        labEmpenho.setText(anulado == null ? "" : Util.extrairStr(anulado[4]));
        labSaldo.setText(anulado == null ? "" : "Saldo: " + Util.parseSqlToBrFloat(getSaldo()));
        return anulado != null;
    }

    /** Valor com as anulações, menos as parcelas (do empenho) e o pago; a anulação em edição conta como livre. */
    private double getSaldo() {
        int id = Util.extrairInteiro(anulado[0]);
        double pago = Util.extrairDouble(Funcao.valor(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = ?", id));
        // Only an annulment of the whole empenho subtracts what its parcels still hold; a parcel
        // annulment subtracts nothing for parcels.
        double parcelas = Util.extrairInteiro(txtParcela.getText()) == 0 ? Funcao.getSaldoSubempenhos(acesso, id) : 0;
        // Example: empenhado 1000, parcels 300 and paid 200. Editing an annulment of 100 gives
        // 1000 - 300 - 200 + 100 = 600. On insertion vl_anterior is 0, which would give 500.
        return Funcao.getSaldoEmpenhado(acesso, id) - parcelas - pago + vl_anterior;
    }

    @Override
    public boolean salvar() {
        // The lookup runs again so that anulado matches the fields even if focus never left them.
        if (!selecionarEmpenho()) {
            Util.mensagemAlerta("Empenho ou parcela não encontrado!");
            return false;
        }
        Date data = Util.extrairDate(Util.brToJavaDate(txtData.getText()));
        // The date must fall in the competência month of the exercise; with competência month 3, a
        // date in month 4 is refused.
        if (data == null || Util.getMes(data) != Global.Competencia.mes || Util.getAno(data) != Global.exercicio) {
            Util.mensagemAlerta("A data deve ser do mês de " + Util.getNomeMes(Global.Competencia.mes) + " de " + Global.exercicio + "!");
            return false;
        }
        double valor = Util.parseBrStrToDouble(txtValor.getText());
        if (valor <= 0) {
            Util.mensagemAlerta("Digite o valor da anulação!");
            return false;
        }
        // getSaldo queries again here. With saldo 600, a value of 600,00 gives 0 and passes;
        // 600,01 is negative and is refused.
        if (Util.truncarValor(getSaldo() - valor, 2) < 0) {
            Util.mensagemAlerta("Valor maior que o saldo: " + Util.parseSqlToBrFloat(getSaldo()));
            return false;
        }
        return true;
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        // A new id is drawn and set as the form key, so the inserted row can be found through it.
        int id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
        setChaveValor(new String[]{String.valueOf(id_regempenho)});
        return new CampoValor[]{
            new CampoValor(String.valueOf(id_regempenho), "ID_REGEMPENHO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor(Util.extrairInteiro(txtParcela.getText()) == 0 ? "EEA" : "SEA", "TIPO_DESPESA"),
            new CampoValor(Util.extrairStr(anulado[0]), "ID_REGEMPENHO_ANULA"),
            new CampoValor(Util.extrairStr(anulado[1]), "ID_EXTRA"),
            new CampoValor(Util.extrairStr(anulado[2]), "TIPO_FICHA"),
            new CampoValor(Util.extrairStr(anulado[3]), "ID_FORNECEDOR"),
            new CampoValor("-" + txtValor.getText(), "VL_ORIGINAL"),
            new CampoValor(String.valueOf(Global.Competencia.getValue()), "COMP_CADASTRO"),
            new CampoValor("N", "IMPRESSO")};
    }

    @Override
    protected CampoValor[] camposExtrasSalvar() {
        // Every save writes the negated value again, together with the operator and the current
        // competência.
        return new CampoValor[]{new CampoValor("-" + txtValor.getText(), "VALOR"), new CampoValor(Global.Usuario.login, "OPERADOR"),
            new CampoValor(Funcao.getCompetenciaHoje(acesso), "COMP_ALTERACAO")};
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void fechar() {
        super.fechar();
        // The optional callback runs after the form closes, whether by save or by cancel.
        if (callback != null) {
            callback.acao();
        }
    }
}
