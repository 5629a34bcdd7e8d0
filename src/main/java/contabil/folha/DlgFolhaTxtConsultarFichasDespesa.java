/*
 * Builds a read-only table that checks each budget ficha against what the payroll import will
 * commit. Payroll despesas are first summed per ficha. For each ficha, the despesa name and the
 * dotação and empenhado up to today are then read from the database, and the balance before and
 * after the payroll amount is derived. Rows come out ordered by ficha because the totals are kept
 * in a TreeMap.
 */
package contabil.folha;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Fichas das despesas lidas do arquivo da folha: dotação e empenhado até hoje, o saldo, o valor
 * que a folha empenha em cada uma e o saldo que sobra depois da importação.
 */
public class DlgFolhaTxtConsultarFichasDespesa extends HotkeyDialog {

    /**
     * No cell is ever editable; the dialog only shows figures.
     */
    final DefaultTableModel modelo = new DefaultTableModel(
            new String[]{"Ficha", "Despesa", "Dotação", "Empenhado", "Saldo", "Folha", "Saldo após"}, 0) {
        public boolean isCellEditable(int linha, int coluna) {
            return false;
        }
    };

    public DlgFolhaTxtConsultarFichasDespesa(DlgImportarFolhaTxt owner, Acesso acesso, List<Despesa> despesas) {
        super(owner, true);
        setTitle("Fichas de despesa da folha");
        Map<Integer, Double> folha = new TreeMap<Integer, Double>();
        for (Despesa d : despesas) {
            // Only entries marked as empenho with a positive ficha count: two entries for ficha
            // 12, of 100.00 and 50.00, give one row with Folha 150.00.
            if (d.isEmpenho() && d.getId_ficha() > 0) {
                Double v = folha.get(d.getId_ficha());
                folha.put(d.getId_ficha(), (v == null ? 0 : v) + d.getVl());
            }
        }
        // Today's date in the SQL form of the connected database, used as the cut-off for the
        // empenhado total.
        String hoje = Util.parseSqlDate(new Date(), acesso.getSgbd());
        for (Map.Entry<Integer, Double> f : folha.entrySet()) {
            Object despesa = Funcao.valor(acesso.getEddyConexao(), "SELECT D.ID_DESPESA || ' ' || D.NOME FROM CONTABIL_FICHA_DESPESA FH\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                    + "WHERE FH.ID_FICHA = ? AND FH.ID_ORGAO = ? AND FH.ID_EXERCICIO = ?", f.getKey(), Global.Orgao.id, Global.exercicio);
            double[] v = Funcao.getOrcadaDespesaContabil(acesso.getEddyConexao(), Global.Orgao.id, Global.exercicio, f.getKey(), hoje);
            // Index 0 is the dotação and index 1 the empenhado. Dotação 1000.00 and empenhado
            // 400.00 give a saldo of 600.00, and a payroll of 150.00 leaves 450.00 in the last
            // column.
            double saldo = v[0] - v[1];
            modelo.addRow(new Object[]{f.getKey(), despesa, Util.parseSqlToBrFloat(v[0]), Util.parseSqlToBrFloat(v[1]),
                Util.parseSqlToBrFloat(saldo), Util.parseSqlToBrFloat(f.getValue()), Util.parseSqlToBrFloat(saldo - f.getValue())});
        }
        JTable tabela = new JTable(modelo);
        tabela.getColumnModel().getColumn(1).setPreferredWidth(300);
        JButton btnFechar = new JButton("Fechar");
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnFechar);
        getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
        getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
        setSize(850, 350);
        setLocationRelativeTo(owner);
    }
}
