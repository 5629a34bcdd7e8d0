/*
 * Modal filter dialog that turns the user's choices into the WHERE text for a cheque query and
 * hands it to the callback on F6. The constructor fills the account list with the organ's non-cash
 * accounts and the bank list with all banks. Each list starts with an entry whose empty id means
 * no restriction. getCondicao reads every field at call time, and the public fields let the caller
 * set variosPorEmpenho, hide the bank row or preset the registered box before showing the dialog.
 */
package contabil.cheque;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Filtro dos cheques: período, conta, banco, fornecedor, faixa de números e se já registrados
 * como pagamento; monta a condição SQL (aliases C = CONTABIL_CHEQUE, E = CONTABIL_EMPENHO,
 * F = FORNECEDOR, CONTA = CONTABIL_CONTA) e a entrega ao callback. variosPorEmpenho escolhe os
 * cheques de grupos de empenhos ou os cheques simples.
 */
public class DlgFiltroCheque extends HotkeyDialog {

    /** Recebe a condição SQL montada. */
    public abstract static class Callback {

        public abstract void acao(String condicaoSql);
    }

    public JCheckBox chkRegistrado = new JCheckBox("Somente cheques já registrados como pagamento");
    public JComboBox txtBanco = new JComboBox();
    public JLabel labBanco = new JLabel("Banco:");
    public boolean variosPorEmpenho;
    private final Acesso acesso;
    private final Callback callback;
    private final JPanel pnlCorpo = new JPanel(new GridBagLayout());
    private final EddyFormattedTextField txtData1 = data();
    private final EddyFormattedTextField txtData2 = data();
    private final JComboBox txtConta = new JComboBox();
    private final JTextField txtFornecedor = new JTextField(25);
    private final JTextField txtNumero1 = new JTextField(8);
    private final JTextField txtNumero2 = new JTextField(8);

    public DlgFiltroCheque(Acesso acesso, Callback callback) {
        super(null, true);
        this.acesso = acesso;
        this.callback = callback;
        setTitle("Filtro de cheques");
        txtConta.addItem(new CampoValor("TODAS", ""));
        EddyDataSource.Query q = acesso.newQuery("SELECT ID_CONTA, NOME, NUMERO FROM CONTABIL_CONTA WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND CAIXA = 'N' ORDER BY ID_CONTA");
        while (q.next()) {
            txtConta.addItem(new CampoValor(q.getInt(1) + " - " + q.getString(2) + " " + Util.extrairStr(q.getString(3)), q.getString(1)));
        }
        txtBanco.addItem(new CampoValor("TODOS", ""));
        q = acesso.newQuery("SELECT ID_BANCO, NOME FROM CONTABIL_BANCO ORDER BY ID_BANCO");
        while (q.next()) {
            txtBanco.addItem(new CampoValor(q.getInt(1) + " - " + q.getString(2), q.getString(1)));
        }
        JPanel periodo = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        periodo.add(txtData1);
        periodo.add(new JLabel(" a "));
        periodo.add(txtData2);
        JPanel numeros = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        numeros.add(txtNumero1);
        numeros.add(new JLabel(" a "));
        numeros.add(txtNumero2);
        linha(new JLabel("Período:"), periodo);
        linha(new JLabel("Conta:"), txtConta);
        linha(labBanco, txtBanco);
        linha(new JLabel("Fornecedor:"), txtFornecedor);
        linha(new JLabel("Cheques nº:"), numeros);
        linha(new JLabel(""), chkRegistrado);
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        montar(null, pnlCorpo, "F6 - Filtrar", "F12 - Fechar");
        centralizar();
    }

    private static EddyFormattedTextField data() {
        EddyFormattedTextField t = new EddyFormattedTextField();
        t.setMask("##/##/####");
        t.setColumns(10);
        return t;
    }

    private void linha(JLabel rotulo, JComponent campo) {
        GridBagConstraints g = new GridBagConstraints();
        // Each call adds two components, so the row index follows from the count: after three rows
        // the panel holds six, and the next label and field go to row 3, with the field in column
        // 1.
        g.gridy = pnlCorpo.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 5, 3, 5);
        pnlCorpo.add(rotulo, g);
        g.gridx = 1;
        pnlCorpo.add(campo, g);
    }

    /** A condição SQL das escolhas (literais vêm de Util.quotarStr e números validados). */
    String getCondicao() {
        // In group mode only grouped cheques that already have a number are listed; otherwise a
        // null flag counts as 'N', so cheques with no flag are kept.
        StringBuilder sb = new StringBuilder(variosPorEmpenho ? "C.VARIOS_POR_EMPENHO = 'S' AND C.NUMERO <> ''" : "COALESCE(C.VARIOS_POR_EMPENHO, 'N') = 'N'");
        sb.append(" AND C.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id)).append(" AND C.DATA_CANCELAMENTO IS NULL");
        // A blank or invalid date leaves that end of the period open; both ends are inclusive.
        if (Util.isDate(txtData1.getText(), acesso.getSgbd())) {
            sb.append(" AND C.DATA >= ").append(Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()));
        }
        if (Util.isDate(txtData2.getText(), acesso.getSgbd())) {
            sb.append(" AND C.DATA <= ").append(Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()));
        }
        String conta = ((CampoValor) txtConta.getSelectedItem()).getId();
        // The first entry's empty id skips the account test; other ids come from the query and are
        // parsed as integers.
        if (conta.length() > 0) {
            sb.append(" AND C.ID_CONTA = ").append(Integer.parseInt(conta));
        }
        String banco = ((CampoValor) txtBanco.getSelectedItem()).getId();
        // The bank test is dropped whenever the combo is hidden, even if a bank is selected; it
        // refers to the CONTA alias, so the query using this condition must join the account table
        // under that name.
        if (txtBanco.isVisible() && banco.length() > 0) {
            sb.append(" AND CONTA.ID_BANCO = ").append(Integer.parseInt(banco));
        }
        if (txtFornecedor.getText().trim().length() > 0) {
            // Case-insensitive prefix match on the cheque's own name or, when that is null, the
            // supplier's: typing "silva " gives LIKE 'SILVA%'.
            sb.append(" AND UPPER(COALESCE(C.NOME, F.NOME)) LIKE ").append(Util.quotarStr(txtFornecedor.getText().trim().toUpperCase() + "%"));
        }
        // A bound that is not an integer is ignored; each valid one is compared with DIGITSONLY of
        // the cheque number.
        if (Util.isInteger(txtNumero1.getText().trim())) {
            sb.append(" AND (SELECT RESULT FROM DIGITSONLY(C.NUMERO)) >= ").append(Long.parseLong(txtNumero1.getText().trim()));
        }
        if (Util.isInteger(txtNumero2.getText().trim())) {
            sb.append(" AND (SELECT RESULT FROM DIGITSONLY(C.NUMERO)) <= ").append(Long.parseLong(txtNumero2.getText().trim()));
        }
        // registrado: o documento de um pagamento do empenho cita o número (inteiro) do cheque ou, no lote, o de um cheque do grupo (documento resumido)
        sb.append(chkRegistrado.isSelected() ? " AND " : " AND NOT ").append("EXISTS (SELECT 1 FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_CHEQUE G ON G.ID_CHEQUE = C.ID_CHEQUE"
                + " OR C.VARIOS_POR_EMPENHO = 'S' AND G.GRUPO_CHEQUE = C.GRUPO_CHEQUE AND G.NUMERO <> '' WHERE P.ID_REGEMPENHO = C.ID_REGEMPENHO"
                + " AND P.ANULACAO = 'N' AND C.NUMERO <> '' AND P.DOCUMENTO SIMILAR TO '(%[^0-9])?' || G.NUMERO || '([^0-9]%)?')");
        // The condition ends with the payment test: checked keeps cheques cited in a non-annulled
        // payment document of their empenho, cleared keeps the rest. SIMILAR TO only accepts the
        // number bounded by non-digits or the text's ends, so cheque 100 is not found in "CH 1001"
        // but is found in "CH 100 A 140".
        return sb.toString();
    }

    @Override
    protected void eventoF6() {
        // The callback receives the condition before the dialog is disposed; F12 closes without
        // calling it.
        callback.acao(getCondicao());
        dispose();
    }

    @Override
    protected void eventoF12() {
        dispose();
    }
}
