/*
 * Lets the user pick a login and a month, then lists by date the commitments, liquidations and
 * payment orders of the exercise whose OPERADOR column equals that login. The constructor fills
 * the login combo from USUARIO and the month combo. The Consultar button calls consultar, which
 * rebuilds the read-only grid from one UNION ALL query.
 */
package comum.consulta;

import componente.Acesso;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Auditoria: o que um usuário registrou no exercício, pelo operador que as rotinas gravam nos
 * empenhos, liquidações e ordens de pagamento (coluna OPERADOR = login), no mês escolhido ou
 * em todos. F5 fecha.
 */
public class DlgConsultaRotinaUsuario extends HotkeyDialog {

    private final Acesso acesso;
    private final int exercicio;
    /**
     * Filled once from USUARIO in login order.
     */
    final JComboBox txtUsuario = new JComboBox();
    final JComboBox txtMes = new JComboBox();
    /**
     * No cell can be edited; the grid is only for reading.
     */
    final DefaultTableModel modelo = new DefaultTableModel(new Object[]{"Data", "Órgão", "Rotina", "Documento", "Valor"}, 0) {

        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return false;
        }
    };

    public DlgConsultaRotinaUsuario(Frame owner, Acesso acesso, String aplicativo, int exercicio) {
        super(owner, true);
        this.acesso = acesso;
        this.exercicio = exercicio;
        setTitle("Auditoria - rotinas do usuário (" + aplicativo + " " + exercicio + ")");
        EddyDataSource.Query q = acesso.newQuery("SELECT LOGIN FROM USUARIO ORDER BY LOGIN");
        while (q.next()) {
            txtUsuario.addItem(q.getString("LOGIN"));
        }
        txtMes.addItem("Todos");
        for (byte m = 1; m <= 12; m++) {
            txtMes.addItem(Util.getNomeMes(m));
        }
        JButton btnConsultar = new JButton("Consultar");
        JButton btnFechar = new JButton("Fechar (F5)");
        btnConsultar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                consultar();
            }
        });
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        JPanel pnlFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlFiltro.add(new JLabel("Usuário:"));
        pnlFiltro.add(txtUsuario);
        pnlFiltro.add(new JLabel("Mês:"));
        pnlFiltro.add(txtMes);
        pnlFiltro.add(btnConsultar);
        JScrollPane scroll = new JScrollPane(new JTable(modelo));
        scroll.setPreferredSize(new Dimension(700, 380));
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnFechar);
        getContentPane().add(pnlFiltro, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Enche a grade com os registros do usuário e mês escolhidos, por data. */
    void consultar() {
        // Clears the grid first, so an empty user selection leaves it empty.
        modelo.setRowCount(0);
        if (txtUsuario.getSelectedItem() == null) {
            return;
        }
        int mes = txtMes.getSelectedIndex();
        // Each of the three branches binds the login and the exercise. For liquidations the
        // exercise and organ come from the linked commitment, and payment orders carry no value.
        // The month filter is appended only when a month is chosen; for example, index 3 filters
        // on month 3.
        String sql = "SELECT DATA, ID_ORGAO, ROTINA, DOCUMENTO, VALOR FROM (\n"
                + "SELECT E.DATA, E.ID_ORGAO, 'EMPENHO ' || E.TIPO_DESPESA AS ROTINA, E.ID_EMPENHO || '/' || E.NUMERO AS DOCUMENTO, E.VALOR\n"
                + "FROM CONTABIL_EMPENHO E WHERE E.OPERADOR = ? AND E.ID_EXERCICIO = ?\n"
                + "UNION ALL\n"
                + "SELECT L.DATA, E.ID_ORGAO, 'LIQUIDAÇÃO', L.ID_LIQUIDACAO || ' (EMP. ' || E.ID_EMPENHO || ')', L.VALOR\n"
                + "FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.OPERADOR = ? AND E.ID_EXERCICIO = ?\n"
                + "UNION ALL\n"
                + "SELECT O.DATA, O.ID_ORGAO, 'ORDEM DE PAGAMENTO', CAST(O.ID_ORDEM AS VARCHAR(20)), NULL\n"
                + "FROM CONTABIL_ORDEM_PAGTO O WHERE O.OPERADOR = ? AND O.ID_EXERCICIO = ?) X\n"
                + (mes == 0 ? "" : "WHERE EXTRACT(MONTH FROM X.DATA) = ?\n")
                + "ORDER BY X.DATA, X.ROTINA";
        // Try-with-resources closes the statement, and with it its ResultSet; a failure is
        // reported and keeps any rows already added.
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
            // Parameters pair up per branch: i = 0, 1, 2 binds the login at 1, 3 and 5 and the
            // exercise at 2, 4 and 6.
            for (int i = 0; i < 3; i++) {
                ps.setString(2 * i + 1, txtUsuario.getSelectedItem().toString());
                ps.setInt(2 * i + 2, exercicio);
            }
            if (mes > 0) {
                // The month is the seventh parameter, present only when the filter line was added.
                ps.setInt(7, mes);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // The organ is shown through the mask ##.##.##, and a null value becomes an empty
                // cell instead of a number.
                modelo.addRow(new Object[]{Util.parseSqlToBrDate(rs.getDate(1)), Util.mascarar("##.##.##", Util.extrairStr(rs.getString(2))),
                    rs.getString(3), rs.getString(4), rs.getObject(5) == null ? "" : Util.parseSqlToBrFloat(rs.getDouble(5))});
            }
        } catch (SQLException e) {
            Util.erro("Falha ao consultar as rotinas do usuário.", e);
        }
    }

    @Override
    protected void eventoF5() {
        dispose();
    }
}
