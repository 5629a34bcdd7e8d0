/*
 * Builds a read-only table of the previous exercise's ledger balances per old-plan account, each
 * paired with the current-plan account mapped to it for this exercise, and on Importar writes them
 * as 'ABE' opening rows. preencherTabela fills the table model and the parallel contas array
 * together, so model row i and contas[i] describe the same account; importar reads species and
 * value back from the model and the target account from contas. Import is blocked while any
 * account lacks a mapping, and an existing opening is replaced only after confirmation, all in one
 * transaction.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Abertura do exercício da troca de plano de contas (2013): os saldos finais do razão do
 * exercício anterior, conta a conta do plano antigo, passam à abertura (CONTABIL_ABERTURA, 'ABE')
 * na conta do plano atual que a correspondência (CONTABIL_PLANO_CONTA_ANTERIOR, MimeRixCad) indica.
 */
public class Abertura2013 extends JFrame {

    private final Acesso acesso;
    /**
     * Cells cannot be edited, so the species and formatted balance that importar reads back are
     * exactly what preencherTabela computed.
     */
    final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Conta anterior", "Conta atual", "Espécie", "Saldo"}, 0) {
        public boolean isCellEditable(int linha, int coluna) {
            return false;
        }
    };
    /** ID_REGPLANO da conta atual de cada linha (0 sem correspondência). */
    private int[] contas = new int[0];
    private final JLabel lblSituacao = new JLabel();
    final JButton btnImportar = new JButton("Importar");

    public Abertura2013(Acesso acesso) {
        super("Abertura " + Global.exercicio + " - saldos do plano anterior");
        this.acesso = acesso;
        JButton btnFechar = new JButton("Fechar");
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(lblSituacao);
        pnlBaixo.add(btnImportar);
        pnlBaixo.add(btnFechar);
        getContentPane().add(new JScrollPane(new JTable(modelo)), BorderLayout.CENTER);
        getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
        btnImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importar();
            }
        });
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setSize(700, 450);
        setLocationRelativeTo(null);
        preencherTabela();
    }

    /** Saldo (débito menos crédito, meses 0 a 14) de cada conta do plano anterior com movimento. */
    void preencherTabela() {
        modelo.setRowCount(0);
        // Balances come from the previous exercise's ledger, while both mapping subqueries look up
        // the current exercise; FIRST 1 keeps one mapping if an old account has several. HAVING
        // drops balances smaller than half a cent, so no row has a zero balance.
        List<Object[]> saldos = Funcao.consultar(acesso.getEddyConexao(),
                "SELECT P.ID_PLANO, SUM(COALESCE(R.VL_DEBITO, 0) - COALESCE(R.VL_CREDITO, 0)),\n"
                + " (SELECT FIRST 1 A.ID_REGPLANO FROM CONTABIL_PLANO_CONTA_ANTERIOR A WHERE A.ID_PLANO = P.ID_PLANO AND A.ID_EXERCICIO = ?),\n"
                + " (SELECT FIRST 1 N.ID_PLANO FROM CONTABIL_PLANO_CONTA_ANTERIOR A INNER JOIN CONTABIL_PLANO_CONTA N ON N.ID_REGPLANO = A.ID_REGPLANO"
                + " WHERE A.ID_PLANO = P.ID_PLANO AND A.ID_EXERCICIO = ?)\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_ORGAO = ? AND R.ID_EXERCICIO = ?\n"
                + "GROUP BY P.ID_PLANO\n"
                + "HAVING ABS(SUM(COALESCE(R.VL_DEBITO, 0) - COALESCE(R.VL_CREDITO, 0))) >= 0.005\n"
                + "ORDER BY P.ID_PLANO", Global.exercicio, Global.exercicio, Global.Orgao.id, Global.exercicio - 1);
        // contas is rebuilt to the new row count together with the model, keeping their indexes
        // aligned.
        contas = new int[saldos.size()];
        int semConta = 0;
        for (int i = 0; i < saldos.size(); i++) {
            Object[] l = saldos.get(i);
            double saldo = Util.extrairDouble(l[1]);
            contas[i] = Util.extrairInteiro(l[2]);
            if (contas[i] == 0) {
                semConta++;
            }
            // The sign sets the species and only the absolute value is shown: debits 1,500.00 and
            // credits 2,000.00 give -500.00, shown as "C" and 500,00. Since zero balances are
            // filtered out, "C" means a negative balance.
            modelo.addRow(new Object[]{l[0], contas[i] == 0 ? "sem correspondência" : l[3], saldo > 0 ? "D" : "C",
                Util.parseSqlToBrFloat(Math.abs(saldo))});
        }
        lblSituacao.setText(saldos.size() + " conta(s), " + semConta + " sem correspondência");
    }

    /** Grava a abertura do exercício (trocando a que houver) numa só transação. */
    void importar() {
        // An empty table means the previous exercise had no balances to carry over.
        if (modelo.getRowCount() == 0) {
            Util.mensagemAlerta("O exercício " + (Global.exercicio - 1) + " não tem saldos no razão!");
            return;
        }
        // One unmapped account is enough to stop the whole import before any database work.
        for (int conta : contas) {
            if (conta == 0) {
                Util.mensagemAlerta("Há contas do plano anterior sem correspondência no plano atual. Cadastre-as antes de importar.");
                return;
            }
        }
        EddyConnection c = acesso.novaTransacao();
        try {
            Object n = Funcao.valor(c, "SELECT COUNT(*) FROM CONTABIL_ABERTURA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND TIPO_ABERTURA = 'ABE'",
                    Global.Orgao.id, Global.exercicio);
            // Declining the replacement returns with nothing written; the finally block still
            // closes the connection.
            if (Util.extrairInteiro(n) > 0) {
                if (!Util.confirmado("Deseja substituir a abertura do exercício de " + Global.exercicio + "?")) {
                    return;
                }
                Funcao.executar(c, "DELETE FROM CONTABIL_ABERTURA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND TIPO_ABERTURA = 'ABE'",
                        Global.Orgao.id, Global.exercicio);
            }
            // Ids continue from the highest ID_ABERTURA in the whole table, read after the delete:
            // with a maximum of 40 and three rows, the new ids are 41, 42 and 43.
            int id = Util.extrairInteiro(Funcao.valor(c, "SELECT COALESCE(MAX(ID_ABERTURA), 0) FROM CONTABIL_ABERTURA"));
            for (int i = 0; i < modelo.getRowCount(); i++) {
                // The value is parsed back from the Brazilian-formatted text shown in column 3,
                // and the account comes from contas at the same index.
                Funcao.executar(c, "INSERT INTO CONTABIL_ABERTURA (ID_ABERTURA, TIPO_ABERTURA, ESPECIE, ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, VALOR)"
                        + " VALUES (?, 'ABE', ?, ?, ?, ?, ?)", ++id, modelo.getValueAt(i, 2), Global.exercicio, Global.Orgao.id, contas[i],
                        Util.parseBrStrToDouble((String) modelo.getValueAt(i, 3)));
            }
            // Commit happens only after every insert succeeded, so the delete and inserts take
            // effect together.
            c.commit();
            Util.mensagemInformacao("Abertura concluída!");
        } catch (SQLException e) {
            try {
                // Rollback also undoes the delete of the previous opening, leaving it as it was.
                c.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao realizar abertura", e);
        } finally {
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
