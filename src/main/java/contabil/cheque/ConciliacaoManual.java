/*
 * Swing panel for the manual bank reconciliation of one account in one month of the global fiscal
 * year. The constructor fills the account combo with the organ's non-cash accounts and selects the
 * current competence month. preencher then rebuilds the table and the parallel chaves list in the
 * same row order, so every later action finds a row's source table and key by its index.
 * compensar, incluirAjuste and gravarExtrato write to the database and then call preencher to
 * refresh the screen. imprimirConferencia reports the selected month, and fechar detaches the
 * panel and fires the callback.
 */
package contabil.cheque;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyConnection;
import componente.Util;

import comum.DlgData;
import comum.Funcao;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import relatorio.RptConferenciaExtrato;

/**
 * Conciliação bancária manual de uma conta no mês: os cheques emitidos, os cheques de restituição
 * e os ajustes da conciliação ainda pendentes (ou compensados no mês) são marcados como
 * compensados na data do extrato, ou desmarcados; novos ajustes (créditos e débitos só do livro ou
 * só do banco) e o saldo do extrato do mês são lançados aqui, e a conferência de fechamento do
 * mês é impressa.
 */
public class ConciliacaoManual extends JPanel {

    /**
     * The leading digit of each entry is parsed by novoAjuste as the TIPO_AJUSTE code, so every
     * entry must keep its "n - " prefix.
     */
    private static final String[] TIPOS = {"0 - Créditos contábeis não lançados no banco", "1 - Débitos contábeis não lançados no banco",
        "2 - Créditos bancários não contabilizados", "3 - Débitos bancários não contabilizados"};
    /**
     * Each name is used directly as a column name in CONTABIL_CONCIL_AJUSTE_EXTRATO, indexed by
     * month minus one; for example, month 3 selects column MARCO.
     */
    private static final String[] MESES = {"JANEIRO", "FEVEREIRO", "MARCO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO",
        "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};
    private final Acesso acesso;
    private final Callback callback;
    private final JComboBox txtConta = new JComboBox();
    private final JComboBox txtMes = new JComboBox();
    private final JLabel lblExtrato = new JLabel();
    /** Tabela e chave de cada linha: CH (ID_CHEQUE), RE (ID_ITEM da restituição), AJ (ID_CONCILIACAO). */
    private final List<String[]> chaves = new ArrayList<String[]>();
    /**
     * Only column 0, the Boolean selection checkbox, is editable. The other columns hold
     * preformatted text and are typed as String.
     */
    private final DefaultTableModel itens = new DefaultTableModel(new Object[]{"Sel.", "Item", "Data", "Histórico", "Valor", "Compensado em"}, 0) {
        @Override
        public Class<?> getColumnClass(int coluna) {
            return coluna == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna == 0;
        }
    };

    public ConciliacaoManual(Acesso acesso, Callback callback) {
        super(new BorderLayout());
        this.acesso = acesso;
        this.callback = callback;
        List<Object[]> contas = acesso.getVector("SELECT ID_CONTA, NOME, NUMERO FROM CONTABIL_CONTA WHERE CAIXA = 'N' AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id) + " ORDER BY ID_CONTA");
        for (Object[] c : contas) {
            txtConta.addItem(new CampoValor(c[0] + " - " + c[1] + " " + Util.extrairStr(c[2]), Util.extrairStr(c[0])));
        }
        for (byte m = 1; m <= 12; m++) {
            txtMes.addItem(Util.getNomeMes(m));
        }
        // Clamps to January when the competence month is below 1. This runs before the listeners
        // are attached, so it does not trigger a reload.
        txtMes.setSelectedIndex(Math.max(0, Global.Competencia.mes - 1));
        // One shared listener reloads the table whenever either the account or the month changes.
        ActionListener recarregar = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preencher();
            }
        };
        txtConta.addActionListener(recarregar);
        txtMes.addActionListener(recarregar);
        JPanel topo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topo.add(new JLabel("Conta:"));
        topo.add(txtConta);
        topo.add(new JLabel("Mês:"));
        topo.add(txtMes);
        topo.add(lblExtrato);
        JTable tabela = new JTable(itens);
        tabela.getColumnModel().getColumn(0).setPreferredWidth(40);
        tabela.getColumnModel().getColumn(3).setPreferredWidth(350);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(botao("Compensar selecionados", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // DlgData returns null on cancel, and in that case nothing is written.
                String data = DlgData.lerData(ConciliacaoManual.this, "Data da compensação no extrato:", Global.exercicio, ConciliacaoManual.this.acesso.getSgbd());
                if (data != null) {
                    compensar(data);
                }
            }
        }));
        botoes.add(botao("Desfazer compensação", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing null clears DT_REGULARIZACAO on the selected rows, which makes them
                // pending again.
                compensar(null);
            }
        }));
        botoes.add(botao("Novo ajuste", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                novoAjuste();
            }
        }));
        botoes.add(botao("Saldo do extrato", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String valor = JOptionPane.showInputDialog(ConciliacaoManual.this, "Saldo do extrato no fim do mês:");
                // A cancelled or blank input is ignored.
                if (valor != null && valor.trim().length() > 0) {
                    gravarExtrato(Util.parseBrStrToDouble(valor));
                }
            }
        }));
        botoes.add(botao("Conferência", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                imprimirConferencia();
            }
        }));
        botoes.add(botao("Fechar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        }));
        JLabel titulo = new JLabel("CONCILIAÇÃO BANCÁRIA MANUAL");
        titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        JPanel norte = new JPanel(new BorderLayout());
        norte.add(titulo, BorderLayout.NORTH);
        norte.add(topo, BorderLayout.CENTER);
        add(norte, BorderLayout.NORTH);
        add(new JScrollPane(tabela), BorderLayout.CENTER);
        add(botoes, BorderLayout.SOUTH);
        // An explicit initial load is needed because the month was selected before the listeners
        // existed.
        preencher();
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    private int getConta() {
        // Returns 0 when no account is selected, and preencher treats 0 as "show nothing".
        // Otherwise it returns the ID_CONTA kept as the CampoValor id.
        return txtConta.getSelectedIndex() == -1 ? 0 : Integer.parseInt(((CampoValor) txtConta.getSelectedItem()).getId());
    }

    private int getMes() {
        // Converts the zero-based combo index into a one-based month.
        return txtMes.getSelectedIndex() + 1;
    }

    private java.sql.Date dia(int d, int mes) {
        // Builds dd/MM text in the global fiscal year; for example, dia(5, 3) parses "05/03/"
        // followed by the year.
        return Util.parseBrStrToSqlDate(Util.Texto.strZero(d, 2) + "/" + Util.Texto.strZero(mes, 2) + "/" + Global.exercicio);
    }

    /** Itens da conta emitidos até o fim do mês e não compensados antes do início dele. */
    void preencher() {
        // Both lists are cleared together so that table row i always matches chaves entry i.
        itens.setRowCount(0);
        chaves.clear();
        int conta = getConta();
        if (conta == 0) {
            return;
        }
        java.sql.Date inicio = dia(1, getMes());
        java.sql.Date fim = dia(Funcao.getUltimoDiaMes(Global.exercicio, getMes()), getMes());
        // %1$s is replaced by the table alias. An item qualifies when its date is on or before the
        // month's last day and it is either uncompensated or compensated on or after the month's
        // first day. Items compensated within the month therefore still appear and can be undone.
        String pendente = " <= ? AND (%1$s.DT_REGULARIZACAO IS NULL OR %1$s.DT_REGULARIZACAO >= ?)";
        try {
            // Three UNION branches each take four parameters. Cheques must be numbered and not
            // cancelled, and their value is net of retention. Restitutions take only cheque items
            // that are not cancelled, using the header date. Rows are ordered by date, then by
            // type code.
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT 'CH', C.ID_CHEQUE, C.DATA, 'Cheque nº ' || C.NUMERO || ' - ' || COALESCE(C.HISTORICO, ''), C.VALOR - COALESCE(C.VL_RETENCAO, 0),"
                    + " C.DT_REGULARIZACAO FROM CONTABIL_CHEQUE C WHERE C.ID_CONTA = ? AND C.ID_ORGAO = ? AND C.NUMERO <> '' AND C.DATA_CANCELAMENTO IS NULL"
                    + " AND C.DATA" + String.format(pendente, "C")
                    + "\nUNION ALL SELECT 'RE', I.ID_ITEM, R.DATA, 'Restituição de receita ' || R.ID_RESTITUICAO || ' - ' || I.ID_ITEM, I.VALOR, I.DT_REGULARIZACAO"
                    + " FROM CONTABIL_RESTITUICAO_ITEM I INNER JOIN CONTABIL_RESTITUICAO R ON R.ID_RESTITUICAO = I.ID_RESTITUICAO AND R.ID_ORGAO = I.ID_ORGAO"
                    + " WHERE R.ID_CONTA = ? AND R.ID_ORGAO = ? AND I.IS_CHEQUE = 'S' AND I.DATA_CANCELAMENTO IS NULL AND R.DATA" + String.format(pendente, "I")
                    + "\nUNION ALL SELECT 'AJ', A.ID_CONCILIACAO, A.DATA, A.TIPO_AJUSTE || ' - ' || COALESCE(A.HISTORICO, ''), A.VALOR, A.DT_REGULARIZACAO"
                    + " FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE A WHERE A.ID_CONTA = ? AND A.ID_ORGAO = ? AND A.DATA" + String.format(pendente, "A")
                    + "\nORDER BY 3, 1");
            // Parameters are bound per branch in the order account, organ, end, start; for
            // example, i = 2 binds positions 9 to 12 for the adjustments branch.
            for (int i = 0; i < 3; i++) {
                ps.setInt(i * 4 + 1, conta);
                ps.setString(i * 4 + 2, Global.Orgao.id);
                ps.setDate(i * 4 + 3, fim);
                ps.setDate(i * 4 + 4, inicio);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // chaves stores the type code and the key as text, and compensar later parses the
                // key as an int.
                chaves.add(new String[]{rs.getString(1), rs.getString(2)});
                itens.addRow(new Object[]{Boolean.FALSE, rs.getString(1).equals("CH") ? "Cheque" : rs.getString(1).equals("RE") ? "Restituição" : "Ajuste",
                    Util.parseSqlToBrDate(rs.getDate(3)), rs.getString(4), Util.parseSqlToBrFloat(rs.getDouble(5)), Util.parseSqlToBrDate(rs.getDate(6))});
            }
            ps.close();
            // Reads only the selected month's column from the account's statement-balance row for
            // this organ and year.
            ps = acesso.getEddyConexao().prepareStatement("SELECT " + MESES[getMes() - 1] + " FROM CONTABIL_CONCIL_AJUSTE_EXTRATO WHERE ID_CONTA = ?"
                    + " AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
            ps.setInt(1, conta);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            rs = ps.executeQuery();
            // Shows "não informado" both when no row exists and when that month's column is null.
            lblExtrato.setText("   Saldo do extrato: " + (rs.next() && rs.getObject(1) != null ? Util.parseSqlToBrFloat(rs.getDouble(1)) : "não informado"));
            ps.close();
        } catch (SQLException e) {
            Util.erro("Falha ao ler os itens da conciliação.", e);
        }
    }

    /** Marca (data) ou desmarca (null) a compensação dos itens selecionados. */
    void compensar(String data) {
        // All updates run in one transaction, so a failure on any row rolls back the rows already
        // updated in this call.
        EddyConnection c = acesso.novaTransacao();
        try {
            int n = 0;
            for (int i = 0; i < itens.getRowCount(); i++) {
                // Unchecked rows are skipped, and their indices still match chaves.
                if (!Boolean.TRUE.equals(itens.getValueAt(i, 0))) {
                    continue;
                }
                String[] chave = chaves.get(i);
                // A cheque or adjustment is matched by its key alone. A restitution item is also
                // restricted to the current organ and to restitutions of the selected account.
                String sql = chave[0].equals("CH") ? "UPDATE CONTABIL_CHEQUE SET DT_REGULARIZACAO = ? WHERE ID_CHEQUE = ?"
                        : chave[0].equals("RE") ? "UPDATE CONTABIL_RESTITUICAO_ITEM SET DT_REGULARIZACAO = ? WHERE ID_ITEM = ? AND ID_ORGAO = ?"
                        + " AND ID_RESTITUICAO IN (SELECT ID_RESTITUICAO FROM CONTABIL_RESTITUICAO WHERE ID_CONTA = ?)"
                        : "UPDATE CONTABIL_SYRIRIA_CONCIL_AJUSTE SET DT_REGULARIZACAO = ? WHERE ID_CONCILIACAO = ?";
                PreparedStatement ps = c.prepareStatement(sql);
                ps.setDate(1, data == null ? null : Util.parseBrStrToSqlDate(data));
                ps.setInt(2, Integer.parseInt(chave[1]));
                if (chave[0].equals("RE")) {
                    ps.setString(3, Global.Orgao.id);
                    ps.setInt(4, getConta());
                }
                ps.executeUpdate();
                ps.close();
                n++;
            }
            // Commits even when nothing was selected; in that case no update ran and the user is
            // only told to select items.
            c.commit();
            if (n == 0) {
                Util.mensagemInformacao("Selecione os itens!");
            }
        } catch (SQLException e) {
            try {
                c.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao gravar a compensação.", e);
        } finally {
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs after success or failure, and the reload also clears every checkbox.
        preencher();
    }

    private void novoAjuste() {
        // Each prompt appears only if the previous one was answered, so cancelling at any step
        // stops the chain before any insert.
        Object tipo = JOptionPane.showInputDialog(this, "Tipo do ajuste:", "Novo ajuste", JOptionPane.QUESTION_MESSAGE, null, TIPOS, TIPOS[0]);
        if (tipo == null) {
            return;
        }
        String data = DlgData.lerData(this, "Data do ajuste:", Global.exercicio, acesso.getSgbd());
        String historico = data == null ? null : JOptionPane.showInputDialog(this, "Histórico:");
        String valor = historico == null ? null : JOptionPane.showInputDialog(this, "Valor:");
        if (valor != null) {
            // The type code is the first character of the chosen entry; for example, "2 - Créditos
            // bancários..." gives 2.
            incluirAjuste(Integer.parseInt(tipo.toString().substring(0, 1)), data, historico, Util.parseBrStrToDouble(valor));
        }
    }

    /** Grava um ajuste da conciliação da conta (tipo 0 a 3) e recarrega os itens. */
    void incluirAjuste(int tipo, String data, String historico, double valor) {
        // A zero or negative value, or a blank history, is rejected with a message and nothing is
        // inserted.
        if (valor <= 0 || historico.trim().length() == 0) {
            Util.mensagemAlerta("Digite o histórico e o valor do ajuste!");
            return;
        }
        try {
            // The new ID_CONCILIACAO is the table-wide maximum plus one, computed inside the
            // insert. It is 1 when the table is empty.
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("INSERT INTO CONTABIL_SYRIRIA_CONCIL_AJUSTE (ID_CONCILIACAO, ID_CONTA, ID_ORGAO,"
                    + " ID_EXERCICIO, TIPO_AJUSTE, DATA, HISTORICO, VALOR) VALUES ((SELECT COALESCE(MAX(ID_CONCILIACAO), 0) + 1 FROM CONTABIL_SYRIRIA_CONCIL_AJUSTE),"
                    + " ?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, getConta());
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ps.setInt(4, tipo);
            ps.setDate(5, Util.parseBrStrToSqlDate(data));
            ps.setString(6, historico.trim());
            ps.setDouble(7, valor);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            Util.erro("Falha ao gravar o ajuste.", e);
        }
        // The table is reloaded whether or not the insert succeeded.
        preencher();
    }

    /** Saldo do extrato da conta no mês escolhido. */
    void gravarExtrato(double saldo) {
        // Column of the selected month; the same row holds all twelve monthly balances.
        String coluna = MESES[getMes() - 1];
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("UPDATE CONTABIL_CONCIL_AJUSTE_EXTRATO SET " + coluna + " = ?"
                    + " WHERE ID_CONTA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?");
            ps.setDouble(1, saldo);
            ps.setInt(2, getConta());
            ps.setString(3, Global.Orgao.id);
            ps.setInt(4, Global.exercicio);
            // Update first. When no row exists for account, organ and year, a new row is inserted
            // with only this month's column set.
            if (ps.executeUpdate() == 0) {
                ps.close();
                ps = acesso.getEddyConexao().prepareStatement("INSERT INTO CONTABIL_CONCIL_AJUSTE_EXTRATO (" + coluna + ", ID_CONTA, ID_ORGAO, ID_EXERCICIO)"
                        + " VALUES (?, ?, ?, ?)");
                ps.setDouble(1, saldo);
                ps.setInt(2, getConta());
                ps.setString(3, Global.Orgao.id);
                ps.setInt(4, Global.exercicio);
                ps.executeUpdate();
            }
            ps.close();
        } catch (SQLException e) {
            Util.erro("Falha ao gravar o saldo do extrato.", e);
        }
        preencher();
    }

    /** Conferência de fechamento do mês: o saldo conciliado de cada conta contra o saldo do extrato. */
    void imprimirConferencia() {
        try {
            // Lists every non-cash account of the organ with the selected month's statement
            // balance. The LEFT JOIN keeps accounts that have no balance row, which get null. The
            // user's answer chooses whether only accounts with differences are listed.
            new RptConferenciaExtrato(null, acesso, "SELECT C.ID_CONTA, C.NOME, X." + MESES[getMes() - 1] + " FROM CONTABIL_CONTA C\n"
                    + "LEFT JOIN CONTABIL_CONCIL_AJUSTE_EXTRATO X ON X.ID_CONTA = C.ID_CONTA AND X.ID_ORGAO = C.ID_ORGAO AND X.ID_EXERCICIO = " + Global.exercicio
                    + "\nWHERE C.CAIXA = 'N' AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " ORDER BY C.ID_CONTA", true, getMes(),
                    Util.confirmado("Somente as contas com diferença?")).exibirRelatorio();
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório!", e);
        }
    }

    private void fechar() {
        // Removes the panel only if it is attached, and notifies the callback afterwards when one
        // was given.
        if (getParent() != null) {
            getParent().remove(this);
        }
        if (callback != null) {
            callback.acao();
        }
    }
}
