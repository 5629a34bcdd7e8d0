/*
 * Edits one parcel (TIPO_DESPESA 'SEE') of an EME empenho of the current exercício.
 * selecionarEmpenho finds the empenho by its typed number, shows the supplier, loads the empenhado
 * and already-parcelled totals into the side menu and, on insert, the next parcel number. It runs
 * on focus loss, when an existing parcel is opened and again in salvar. salvar checks the date
 * against the competence month and the value against the menu's available balance, and
 * camposExtrasInserir copies the extra ficha, ficha type and supplier from the loaded empenho row.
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
import java.awt.Container;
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
 * Formulário da parcela (sub-empenho extra-orçamentário, TIPO_DESPESA 'SEE') de um empenho EME do
 * exercício: a parcela leva a ficha extra e o credor do empenho, o número seguinte e um valor
 * dentro do saldo ainda não parcelado, mostrado no menu da tela.
 */
public class SubEmpenhoExtraCad extends ModeloCadastro {

    private final Acesso acesso;
    private Callback callback;
    /**
     * Reuses the budget sub-empenho side menu; the constructor hides its liquidated field.
     */
    private final SubEmpenhoOrcamentarioCadMnu menu = new SubEmpenhoOrcamentarioCadMnu();
    /**
     * Row from selecionarEmpenho: ID_REGEMPENHO, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR and supplier
     * name, or null when the number matches no EME.
     */
    private Object[] empenho;
    /**
     * The parcel's value when it was opened for editing (0 on insert); salvar adds it back to the
     * available balance.
     */
    private double vl_anterior;
    final EddyNumericField txtNumero = EmpenhoOrcamentarioCad.numero("ID_EMPENHO");
    final EddyNumericField txtParcela = EmpenhoOrcamentarioCad.numero("NUMERO");
    private final JLabel labEmpenho = new JLabel();
    final EddyFormattedTextField txtData = EmpenhoOrcamentarioCad.data("DATA");
    final EddyFormattedTextField txtVencimento = EmpenhoOrcamentarioCad.data("VENCIMENTO");
    final EddyNumericField txtValor = EmpenhoOrcamentarioCad.numero("VALOR");
    final JTextField txtDocumento = new JTextField(15);
    final JTextArea txtHistorico = new JTextArea(4, 40);
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());

    public SubEmpenhoExtraCad(Acesso acesso, String[] chave) {
        super(acesso, "CONTABIL_EMPENHO", new String[]{"ID_REGEMPENHO"}, chave);
        this.acesso = acesso;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        pnlCorpo.setBackground(Color.WHITE);
        menu.setLiquidadoVisivel(false);
        txtValor.setIntegerOnly(false);
        txtValor.setDecimalFormat("#,##0.00");
        txtDocumento.setName("DOCUMENTO");
        txtHistorico.setName("HISTORICO");
        txtHistorico.setLineWrap(true);
        txtParcela.setEditable(false);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 0, "Empenho extra Nº", txtNumero, new JLabel("Parcela"), txtParcela, labEmpenho);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 1, "Data", txtData);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 2, "Vencimento", txtVencimento);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 3, "Valor", txtValor);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 4, "Documento", txtDocumento);
        EmpenhoOrcamentarioCad.linha(pnlCorpo, 5, "Histórico", new JScrollPane(txtHistorico));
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
        txtNumero.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selecionarEmpenho();
            }
        });
        // A new parcel starts dated today. An existing one loads its stored fields, locks the
        // empenho number and records its value before the saldos are computed.
        if (isInsercao()) {
            txtData.setText(Util.parseSqlToBrDate(new Date()));
        } else {
            inserirValoresCampos();
            txtNumero.setEditable(false);
            vl_anterior = Util.parseBrStrToDouble(txtValor.getText());
            selecionarEmpenho();
        }
    }

    /** O empenho EME do número digitado, o credor e os saldos; false se não existe. */
    private boolean selecionarEmpenho() {
        // Limited to the current órgão and exercício, so an EME from another year is not found.
        List<Object[]> v = Funcao.consultar(acesso.getEddyConexao(), "SELECT E.ID_REGEMPENHO, E.ID_EXTRA, E.TIPO_FICHA, E.ID_FORNECEDOR, F.NOME\n"
                + "FROM CONTABIL_EMPENHO E LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE E.ID_EMPENHO = ? AND E.NUMERO = 0 AND E.TIPO_DESPESA = 'EME' AND E.ID_ORGAO = ? AND E.ID_EXERCICIO = ?",
                Util.extrairInteiro(txtNumero.getText()), Global.Orgao.id, Global.exercicio);
        empenho = v.isEmpty() ? null : v.get(0);
        // Clears the name label when nothing matches, so an old supplier does not stay on screen.
        labEmpenho.setText(empenho == null ? "" : Util.extrairStr(empenho[4]));
        if (empenho == null) {
            return false;
        }
        int id = Util.extrairInteiro(empenho[0]);
        double empenhado = Funcao.getSaldoEmpenhado(acesso, id);
        double parcelado = Funcao.getSaldoSubempenhos(acesso, id);
        menu.txtEmpenhada.setText(Util.parseSqlToBrFloat(empenhado));
        menu.txtSubEmpenho.setText(Util.parseSqlToBrFloat(parcelado));
        // Example: empenhado 1000.00 and parcelled 600.00 show 400.00 available.
        menu.txtDisponivel.setText(Util.parseSqlToBrFloat(empenhado - parcelado));
        if (isInsercao()) {
            // Only on insert: the parcel number comes from acesso.gerarChave over NUMERO of the
            // SEE rows for this empenho number, órgão and exercício. An edited parcel keeps its
            // number.
            txtParcela.setText(String.valueOf(acesso.gerarChave("CONTABIL_EMPENHO", "NUMERO", "TIPO_DESPESA = 'SEE' AND ID_EMPENHO = "
                    + Util.extrairInteiro(txtNumero.getText()) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio)));
        }
        return true;
    }

    @Override
    public boolean salvar() {
        // Reloads the empenho so the saldos and the row used by camposExtrasInserir match the
        // current number field.
        if (!selecionarEmpenho()) {
            Util.mensagemAlerta("Empenho extra-orçamentário não encontrado!");
            return false;
        }
        Date data = Util.extrairDate(Util.brToJavaDate(txtData.getText()));
        // The date must fall in the competence month of the exercício year. With competence month
        // 3, a date in month 4 or in another year is refused, and so is an unreadable date.
        if (data == null || Util.getMes(data) != Global.Competencia.mes || Util.getAno(data) != Global.exercicio) {
            Util.mensagemAlerta("A data deve ser do mês de " + Util.getNomeMes(Global.Competencia.mes) + " de " + Global.exercicio + "!");
            return false;
        }
        double valor = Util.parseBrStrToDouble(txtValor.getText());
        // The available balance already counts this parcel's stored value, so that value is added
        // back: with 400.00 available and a 200.00 parcel being edited, up to 600.00 is accepted.
        double disponivel = Util.parseBrStrToDouble(menu.txtDisponivel.getText()) + vl_anterior;
        if (valor <= 0) {
            Util.mensagemAlerta("Digite o valor da parcela!");
            return false;
        }
        // Refuses only a negative remainder after truncarValor to two decimals, so a value equal
        // to the balance passes.
        if (Util.truncarValor(disponivel - valor, 2) < 0) {
            Util.mensagemAlerta("Valor maior que o saldo do empenho: " + Util.parseSqlToBrFloat(disponivel));
            return false;
        }
        return true;
    }

    @Override
    protected CampoValor[] camposExtrasInserir() {
        // The key comes from the GEN_ID_REGEMPENHO generator and is set as the form's key before
        // the values are returned, so the record and the form share it.
        int id_regempenho = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_ID_REGEMPENHO");
        setChaveValor(new String[]{String.valueOf(id_regempenho)});
        // empenho must hold the row loaded by selecionarEmpenho, since the extra ficha, ficha type
        // and supplier are copied from its indexes 1 to 3. The new parcel starts with IMPRESSO 'N'
        // and with VL_ORIGINAL equal to the typed value.
        return new CampoValor[]{
            new CampoValor(String.valueOf(id_regempenho), "ID_REGEMPENHO"),
            new CampoValor(Global.Orgao.id, "ID_ORGAO"),
            new CampoValor(String.valueOf(Global.exercicio), "ID_EXERCICIO"),
            new CampoValor("SEE", "TIPO_DESPESA"),
            new CampoValor(Util.extrairStr(empenho[1]), "ID_EXTRA"),
            new CampoValor(Util.extrairStr(empenho[2]), "TIPO_FICHA"),
            new CampoValor(Util.extrairStr(empenho[3]), "ID_FORNECEDOR"),
            new CampoValor(txtValor.getText(), "VL_ORIGINAL"),
            new CampoValor(String.valueOf(Global.Competencia.getValue()), "COMP_CADASTRO"),
            new CampoValor("N", "IMPRESSO")};
    }

    @Override
    protected CampoValor[] camposExtrasSalvar() {
        // The operator login and the current competence are sent along with the saved fields.
        return new CampoValor[]{new CampoValor(Global.Usuario.login, "OPERADOR"), new CampoValor(Funcao.getCompetenciaHoje(acesso), "COMP_ALTERACAO")};
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Mostra os saldos do empenho no menu da tela. */
    public void setMenuContainer(Container container) {
        // With a null container the menu is not shown.
        if (container != null) {
            container.add(menu);
            menu.setVisible(true);
        }
    }

    @Override
    public void fechar() {
        // The side menu closes before the form, and the callback runs last so the caller can
        // restore its own screen.
        menu.fechar();
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
}
