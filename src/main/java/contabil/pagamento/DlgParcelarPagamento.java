/*
 * Splits an empenho's liquidated but unpaid balance into monthly installments and records them.
 * The constructor reads the balance once into saldo and builds the form. gerarParcelas fills the
 * table model from the installment count and first due date, and the user may then edit the rows.
 * salvar re-reads the table and checks that it sums to saldo. In one transaction it writes a
 * negative liquidation on the empenho, then for each row a copied SEO sub-empenho and that
 * sub-empenho's liquidation. linha and executar are the small JDBC helpers that every query goes
 * through.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Parcelamento do pagamento de um empenho orçamentário (com Global.parcelarPagto): o saldo
 * liquidado e não pago é dividido em parcelas, cada uma um sub-empenho (SEO) com sua liquidação e
 * seu vencimento, pagas depois uma a uma; a liquidação do empenho recebe a anulação do valor
 * parcelado, para que o total liquidado não se repita.
 */
public class DlgParcelarPagamento extends HotkeyDialog {

    private final Acesso acesso;
    private final int id_regempenho;
    /**
     * Set only in initComponents; it stays 0 when reading the empenho fails, which makes both
     * gerarParcelas and salvar refuse to proceed.
     */
    private double saldo;
    final EddyNumericField txtParcelas = new EddyNumericField();
    final EddyFormattedTextField txtVencimento = new EddyFormattedTextField();
    /**
     * Rows hold Brazilian-formatted text, not numbers or dates; salvar parses them back, so
     * whatever is typed into the table cells is what gets saved.
     */
    final DefaultTableModel parcelas = new DefaultTableModel(new Object[]{"Vencimento", "Valor"}, 0);
    private final JLabel labSaldo = new JLabel();

    public DlgParcelarPagamento(Acesso acesso, int id_regempenho) {
        super(Global.principal, true);
        this.acesso = acesso;
        this.id_regempenho = id_regempenho;
        setTitle("Parcelar pagamento");
        initComponents();
        setSize(420, 380);
        centralizar();
    }

    /**
     * Runs a query and returns only its first row, as an array sized to the column count; with no
     * rows every element is null, so callers get nulls rather than an exception. Closing the
     * statement in finally also releases its result set.
     */
    private Object[] linha(EddyConnection c, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ResultSet rs = ps.executeQuery();
            Object[] l = new Object[rs.getMetaData().getColumnCount()];
            if (rs.next()) {
                for (int i = 0; i < l.length; i++) {
                    l[i] = rs.getObject(i + 1);
                }
            }
            return l;
        } finally {
            ps.close();
        }
    }

    /**
     * Binds parameters by position (the first is 1) and runs an update; the statement is closed
     * even when execution fails.
     */
    private void executar(EddyConnection c, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** Divide o saldo em parcelas iguais (a última fica com a diferença dos centavos), uma por mês. */
    void gerarParcelas() {
        int n = Util.extrairInteiro(txtParcelas.getText());
        Date vencimento = Util.parseBrStrToSqlDate(txtVencimento.getText());
        if (saldo <= 0) {
            Util.mensagemAlerta("O empenho não tem saldo liquidado a pagar!");
            return;
        }
        if (n < 2 || vencimento == null) {
            Util.mensagemAlerta("Informe duas ou mais parcelas e o vencimento da primeira!");
            return;
        }
        parcelas.setRowCount(0);
        // Example: saldo 100.00 and n 3 give 33.33 for the first two rows; the last gets 100.00 -
        // 66.66 = 33.34, with the 0.005 absorbing floating-point error before cutting to cents.
        double parcela = Util.truncarValor(saldo / n, 2);
        Calendar cal = Calendar.getInstance();
        cal.setTime(vencimento);
        for (int i = 0; i < n; i++) {
            double valor = i < n - 1 ? parcela : Util.truncarValor(saldo - parcela * (n - 1) + 0.005, 2);
            parcelas.addRow(new Object[]{Util.parseSqlToBrDate(cal.getTime()), Util.parseSqlToBrFloat(valor)});
            // Calendar adds one month per row and clamps to the month's last day, so a first due
            // date of 31/01 gives 28/02 or 29/02 for the second row.
            cal.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Grava as parcelas numa transação: a anulação do saldo na liquidação do empenho e, para cada
     * parcela, o sub-empenho (cópia do empenho com o valor e o vencimento da parcela) e sua
     * liquidação. A soma das parcelas deve ser o saldo.
     */
    boolean salvar() {
        double soma = 0;
        for (int i = 0; i < parcelas.getRowCount(); i++) {
            // Validation runs before any connection is opened, so a bad row leaves the database
            // untouched.
            if (Util.parseBrStrToSqlDate(Util.extrairStr(parcelas.getValueAt(i, 0))) == null) {
                Util.mensagemAlerta("Vencimento inválido na parcela " + (i + 1) + "!");
                return false;
            }
            soma += Util.parseBrStrToDouble(Util.extrairStr(parcelas.getValueAt(i, 1)));
        }
        // Both sides are brought to cents before comparing, so 33.33 + 33.33 + 33.34 matches
        // 100.00 despite binary float error. Fewer than two rows is refused, as in gerarParcelas.
        if (saldo <= 0 || parcelas.getRowCount() < 2 || Util.truncarValor(soma + 0.005, 2) != Util.truncarValor(saldo + 0.005, 2)) {
            Util.mensagemAlerta("A soma das parcelas deve ser igual ao saldo a pagar (" + Util.parseSqlToBrFloat(saldo) + ")!");
            return false;
        }
        EddyConnection c = acesso.novaTransacao();
        try {
            // Takes the newest non-annulled liquidation of the empenho; its document, application
            // and detail codes and its date are reused for every row written below. If none
            // exists, those values are null.
            Object[] liq = linha(c, "SELECT FIRST 1 DOCUMENTO, ID_APLICACAO, ID_APLICACAO13, ID_DETALHE, DATA FROM CONTABIL_LIQUIDACAO\n"
                    + "WHERE ID_REGEMPENHO = ? AND ANULACAO = 'N' ORDER BY ID_LIQUIDACAO DESC", id_regempenho);
            // Sub-empenhos e liquidações ficam com a data da liquidação parcelada.
            Object data = liq[4];
            // One statement text serves both the annulment and each installment's liquidation;
            // only the bound values differ, and IMPRESSO is always 'N'.
            String liquidacao = "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, DATA, DOCUMENTO, HISTORICO, VALOR, VENCIMENTO,\n"
                    + "OPERADOR, ID_APLICACAO, ID_APLICACAO13, ID_DETALHE, IMPRESSO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N')";
            // The annulment is flagged 'S', with value -saldo and no due date, so the empenho's
            // liquidated total drops by exactly the amount moved to the sub-empenhos.
            executar(c, liquidacao, Acesso.generatorFirebird(c, "GEN_LIQUIDACAO"), id_regempenho, "S", data, liq[0],
                    "PARCELAMENTO DO PAGAMENTO EM " + parcelas.getRowCount() + " PARCELAS", -saldo, null, Global.Usuario.login, liq[1], liq[2], liq[3]);
            // Takes the highest SEO number among sub-empenhos sharing this empenho's number,
            // exercise and body; each installment then takes the next number through ++numero.
            int numero = Util.extrairInteiro(linha(c, "SELECT MAX(S.NUMERO) FROM CONTABIL_EMPENHO S INNER JOIN CONTABIL_EMPENHO E\n"
                    + "ON E.ID_EMPENHO = S.ID_EMPENHO AND E.ID_EXERCICIO = S.ID_EXERCICIO AND E.ID_ORGAO = S.ID_ORGAO\n"
                    + "WHERE E.ID_REGEMPENHO = ? AND S.TIPO_DESPESA = 'SEO'", id_regempenho)[0]);
            for (int i = 0; i < parcelas.getRowCount(); i++) {
                java.sql.Date vencimento = Util.parseBrStrToSqlDate(Util.extrairStr(parcelas.getValueAt(i, 0)));
                double valor = Util.parseBrStrToDouble(Util.extrairStr(parcelas.getValueAt(i, 1)));
                // The new key comes from the Firebird generator inside the same transaction; it is
                // used both for the sub-empenho and to link that sub-empenho's liquidation.
                int id_sub = Acesso.generatorFirebird(c, "GEN_ID_REGEMPENHO");
                // INSERT ... SELECT copies the source empenho's columns, overriding number, dates
                // and values, and stores the source key in ID_REGEMPENHO_ANULA.
                executar(c, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, TIPO_DESPESA, NUMERO, DATA, VENCIMENTO, VALOR, VL_ORIGINAL, ID_REGEMPENHO_ANULA,\n"
                        + "COMP_CADASTRO, OPERADOR, IMPRESSO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_MODALIDADE, ID_SUBELEMENTO, ID_FICHA, ID_COMPRA,\n"
                        + "ID_FORNECEDOR, ID_CONTRATO, ID_PROCESSO, TIPO_EMPENHO, HISTORICO, DOCUMENTO, ID_APLICACAO, ADIANTAMENTO, ID_CONVENIO)\n"
                        + "SELECT ?, 'SEO', ?, ?, ?, ?, ?, ID_REGEMPENHO, ?, ?, 'N', ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_MODALIDADE, ID_SUBELEMENTO,\n"
                        + "ID_FICHA, ID_COMPRA, ID_FORNECEDOR, ID_CONTRATO, ID_PROCESSO, TIPO_EMPENHO, HISTORICO, DOCUMENTO, ID_APLICACAO, ADIANTAMENTO,\n"
                        + "ID_CONVENIO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?",
                        id_sub, ++numero, data, vencimento, valor, valor, Global.Competencia.getValue(), Global.Usuario.login, id_regempenho);
                executar(c, liquidacao, Acesso.generatorFirebird(c, "GEN_LIQUIDACAO"), id_sub, "N", data, liq[0],
                        "PARCELA " + (i + 1) + "/" + parcelas.getRowCount(), valor, vencimento, Global.Usuario.login, liq[1], liq[2], liq[3]);
            }
            // Commit happens only after every insert has succeeded; any SQLException skips it.
            c.commit();
            Util.mensagemInformacao("Pagamento parcelado em " + parcelas.getRowCount() + " sub-empenhos.");
            dispose();
            return true;
        } catch (SQLException e) {
            Util.erro("Falha ao parcelar o pagamento.", e);
            return false;
        } finally {
            try {
                // In finally, rollback discards everything after a failure; after a successful
                // commit there is nothing left to undo.
                c.rollback();
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    @Override
    protected void eventoF6() {
        // The return value is ignored; on success salvar has already closed the dialog.
        salvar();
    }

    private JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    private void initComponents() {
        String empenho = "";
        try {
            // Read on the shared connection, not in a transaction. saldo is the liquidated sum
            // minus the paid sum, rounded to cents the same way as in gerarParcelas.
            Object[] e = linha(acesso.getEddyConexao(), "SELECT E.ID_EMPENHO, F.NOME,\n"
                    + "(SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO),\n"
                    + "(SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO)\n"
                    + "FROM CONTABIL_EMPENHO E LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_REGEMPENHO = ?", id_regempenho);
            empenho = Util.extrairStr(e[0]) + " - " + Util.extrairStr(e[1]);
            saldo = Util.truncarValor(Util.extrairDouble(e[2]) - Util.extrairDouble(e[3]) + 0.005, 2);
        } catch (SQLException ex) {
            Util.erro("Falha ao ler o empenho.", ex);
        }
        labSaldo.setText(Util.parseSqlToBrFloat(saldo));
        txtParcelas.setIntegerOnly(true);
        txtParcelas.setDecimalFormat("");
        // Defaults are two installments, with the first due today; the table stays empty until
        // "Gerar parcelas" is pressed.
        txtParcelas.setText("2");
        txtVencimento.setMask("##/##/####");
        txtVencimento.setText(Util.hoje());
        JPanel pnlDados = new JPanel(new GridLayout(0, 2, 5, 5));
        pnlDados.add(new JLabel("Empenho:"));
        pnlDados.add(new JLabel(empenho));
        pnlDados.add(new JLabel("Saldo a pagar:"));
        pnlDados.add(labSaldo);
        pnlDados.add(new JLabel("Parcelas:"));
        pnlDados.add(txtParcelas);
        pnlDados.add(new JLabel("Vencimento da 1ª:"));
        pnlDados.add(txtVencimento);
        pnlDados.add(new JLabel());
        pnlDados.add(botao("Gerar parcelas", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                gerarParcelas();
            }
        }));
        JPanel pnl = new JPanel(new BorderLayout(5, 5));
        pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnl.add(pnlDados, BorderLayout.NORTH);
        pnl.add(new JScrollPane(new JTable(parcelas)), BorderLayout.CENTER);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // These buttons call the same handlers as the F6 and F5 keys.
        pnlBaixo.add(botao("F6 - Salvar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventoF6();
            }
        }));
        pnlBaixo.add(botao("F5 - Cancelar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        }));
        pnl.add(pnlBaixo, BorderLayout.SOUTH);
        setContentPane(pnl);
    }
}
