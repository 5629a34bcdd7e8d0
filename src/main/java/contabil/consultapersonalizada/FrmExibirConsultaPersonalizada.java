/*
 * Loads a saved custom SELECT by id and application and rewrites its session placeholders as JDBC
 * parameters. It runs the query on a new transaction set read-only, which is rolled back and
 * closed afterwards, and shows the rows in a sortable, non-editable table with a row count. The
 * public constructor gets {name, SELECT} from ler and hands it to the package constructor; that
 * constructor calls executar, which calls preparar. If the query fails, the error is reported and
 * the label shows the message instead of a count. Printing uses the name as header and the footer
 * text, login and page number as footer.
 */
package contabil.consultapersonalizada;

import componente.Acesso;
import componente.EddyConnection;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Executa uma consulta personalizada (o SELECT gravado em CONSULTA_PERSONALIZADA) e mostra o
 * resultado, que pode ser impresso. No texto, :EXERCICIO, :ORGAO, :MES e :LOGIN são trocados pelos
 * valores da sessão. A consulta roda numa transação só de leitura. F5 fecha.
 */
public class FrmExibirConsultaPersonalizada extends HotkeyDialog {

    /**
     * The match is case-insensitive, so ":mes" matches. The trailing \b stops ":MESES" from
     * matching ":MES", because a word character follows MES there.
     */
    private static final Pattern PARAMETRO = Pattern.compile(":(EXERCICIO|ORGAO|MES|LOGIN)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * This is package-visible, and its model is replaced only when executar succeeds.
     */
    final JTable tblResultado = new JTable();
    private final String nome;
    private final String rodape;
    private final String login;

    public FrmExibirConsultaPersonalizada(Frame owner, Acesso acesso, int idConsulta, int exercicio, String aplicativo, String login, int mes,
            String rodape, String orgao) {
        // ler runs before this(...) as a static call in the argument list. Its SQLException is
        // wrapped in a RuntimeException, so a failed lookup leaves the constructor as an
        // exception. A failed query run is handled inside the dialog instead.
        this(owner, acesso, ler(acesso, idConsulta, aplicativo), exercicio, login, mes, rodape, orgao);
    }

    /** consulta = {nome, SELECT}. */
    FrmExibirConsultaPersonalizada(Frame owner, Acesso acesso, String[] consulta, int exercicio, String login, int mes, String rodape,
            String orgao) {
        // The dialog is non-modal, so the owner stays usable while the result is open.
        super(owner, false);
        this.nome = consulta[0];
        this.rodape = rodape;
        this.login = login;
        setTitle("Consulta: " + nome);
        JLabel lblLinhas = new JLabel();
        try {
            tblResultado.setModel(executar(acesso, consulta[1], exercicio, login, mes, orgao));
            lblLinhas.setText(tblResultado.getRowCount() + " linha(s)");
        } catch (SQLException e) {
            Util.erro("Falha ao executar a consulta.", e);
            // On failure the model keeps its initial empty state, and the label carries the
            // driver's message.
            lblLinhas.setText("Falha: " + e.getMessage());
        }
        tblResultado.setAutoCreateRowSorter(true);
        JScrollPane scroll = new JScrollPane(tblResultado);
        scroll.setPreferredSize(new Dimension(760, 420));
        JButton btnImprimir = new JButton("Imprimir");
        JButton btnFechar = new JButton("Fechar (F5)");
        btnImprimir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                imprimir();
            }
        });
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        JPanel pnlSul = new JPanel(new BorderLayout());
        pnlSul.add(lblLinhas, BorderLayout.WEST);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnImprimir);
        pnlBotoes.add(btnFechar);
        pnlSul.add(pnlBotoes, BorderLayout.EAST);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(pnlSul, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Nome e SELECT da consulta gravada do aplicativo. */
    private static String[] ler(Acesso acesso, int idConsulta, String aplicativo) {
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT NOME, SQL_CONSULTA FROM CONSULTA_PERSONALIZADA WHERE ID_CONSULTA = ? AND ID_APLICATIVO = ?");
            ps.setInt(1, idConsulta);
            ps.setString(2, aplicativo);
            ResultSet rs = ps.executeQuery();
            // Only the first row is used. When no row matches, the result is {"", ""}.
            String[] consulta = rs.next() ? new String[]{rs.getString(1), rs.getString(2)} : new String[]{"", ""};
            ps.close();
            return consulta;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Prepara o SELECT com os parâmetros da sessão no lugar de :EXERCICIO, :ORGAO, :MES e :LOGIN. */
    static PreparedStatement preparar(EddyConnection c, String sql, int exercicio, String login, int mes, String orgao) throws SQLException {
        // Values are collected in order of appearance, so index i binds parameter i+1. A
        // placeholder that repeats adds its value again each time. Example: "WHERE ID_EXERCICIO =
        // :EXERCICIO AND MES <= :mes" becomes "WHERE ID_EXERCICIO = ? AND MES <= ?" with values
        // [exercicio, mes].
        List<Object> valores = new ArrayList<Object>();
        Matcher m = PARAMETRO.matcher(sql);
        StringBuffer texto = new StringBuffer();
        while (m.find()) {
            // The text is uppercased because the pattern also matches lowercase spellings.
            String p = m.group(1).toUpperCase();
            // LOGIN is the final fallback branch. The int values are boxed as Integer, so
            // setObject binds them as numbers.
            valores.add(p.equals("EXERCICIO") ? (Object) exercicio : p.equals("MES") ? (Object) mes : p.equals("ORGAO") ? orgao : login);
            // "?" contains no $ or \, so appendReplacement inserts it literally.
            m.appendReplacement(texto, "?");
        }
        // This copies the text after the last placeholder, or the whole SQL when there is none.
        m.appendTail(texto);
        PreparedStatement ps = c.prepareStatement(texto.toString());
        for (int i = 0; i < valores.size(); i++) {
            ps.setObject(i + 1, valores.get(i));
        }
        return ps;
    }

    /** Roda o SELECT numa transação só de leitura e devolve as linhas com os nomes das colunas. */
    static DefaultTableModel executar(Acesso acesso, String sql, int exercicio, String login, int mes, String orgao) throws SQLException {
        // The query gets its own transaction connection instead of the shared one, and the finally
        // block closes it.
        EddyConnection c = acesso.novaTransacao();
        try {
            c.setReadOnly(true);
            PreparedStatement ps = preparar(c, sql, exercicio, login, mes, orgao);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            Vector<String> colunas = new Vector<String>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                // getColumnLabel returns the AS alias when one is given, so the aliases become the
                // headers.
                colunas.add(md.getColumnLabel(i));
            }
            DefaultTableModel modelo = new DefaultTableModel(colunas, 0) {

                @Override
                public boolean isCellEditable(int linha, int coluna) {
                    return false;
                }
            };
            while (rs.next()) {
                Vector<Object> linha = new Vector<Object>();
                for (int i = 1; i <= colunas.size(); i++) {
                    Object v = rs.getObject(i);
                    // java.util.Date also covers its SQL date and timestamp subclasses. Those
                    // values and Doubles are shown through the Util Brazilian formatters;
                    // everything else is shown as is.
                    linha.add(v instanceof java.util.Date ? Util.parseSqlToBrDate(v) : v instanceof Double ? Util.parseSqlToBrFloat(v) : v);
                }
                modelo.addRow(linha);
            }
            ps.close();
            return modelo;
        } finally {
            // This runs on success and failure alike, so nothing the query did is kept. The
            // connection is then closed.
            c.rollback();
            c.close();
        }
    }

    private void imprimir() {
        try {
            // MessageFormat treats a single quote as an escape, so each one is doubled to print
            // literally; "Gasto d'água" becomes "Gasto d''água" and prints unchanged. JTable fills
            // {0} with the page number. FIT_WIDTH shrinks the columns to the page width.
            tblResultado.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(nome.replace("'", "''")),
                    new MessageFormat((rodape + " - " + login).replace("'", "''") + " - {0}"));
        } catch (PrinterException e) {
            Util.erro("Falha ao imprimir a consulta.", e);
        }
    }

    @Override
    protected void eventoF5() {
        // Both F5 and the Fechar button end here and dispose the dialog.
        dispose();
    }
}
