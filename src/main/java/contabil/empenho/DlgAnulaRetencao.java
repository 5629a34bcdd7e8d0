/*
 * Lists the withholdings linked to one liquidation, each with its extra-sheet name and its value
 * shown as an absolute amount in the only editable column. Salvar first ends any cell edit in
 * progress, then adds up the typed amounts and refuses to save if they exceed the absolute total
 * withheld. Otherwise it deletes each row whose amount is zero and stores the rest negated. The
 * dialog closes only when salvar returns true; Cancelar discards the edits. The value parameter is
 * used only for the label.
 */
package contabil.empenho;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Retenções da liquidação de anulação: cada retenção, copiada negativa da liquidação anulada, tem
 * o valor a anular ajustado aqui (digitado positivo; zero a tira). A soma não passa do total retido.
 */
public class DlgAnulaRetencao extends HotkeyDialog {

    private final Acesso acesso;
    private final double totalRetencao;
    /**
     * Column 3 holds ID_RETENCAO, which salvar uses as the key for each row. Column 2 is the only
     * editable one.
     */
    final DefaultTableModel mdlRetencao = new DefaultTableModel(new Object[]{"Ficha", "Nome", "Valor a anular", "Id."}, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 2;
        }
    };
    private final JTable tblRetencao = new JTable(mdlRetencao);

    public DlgAnulaRetencao(Acesso acesso, int id_liquidacao, double valor, double totalRetencao) {
        // Modal and with no owner, so the caller waits until the dialog is closed.
        super(null, true);
        setTitle("Anulação de retenções");
        this.acesso = acesso;
        this.totalRetencao = totalRetencao;
        for (Object[] r : Funcao.consultar(acesso.getEddyConexao(), "SELECT R.ID_EXTRA, FE.NOME, R.VALOR, R.ID_RETENCAO FROM CONTABIL_RETENCAO R\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO\n"
                + "AND FE.TIPO_FICHA = R.TIPO_FICHA WHERE R.ID_LIQUIDACAO = ? ORDER BY R.ID_RETENCAO", id_liquidacao)) {
            // The stored copies are negative, so the absolute value is shown. It is displayed as
            // formatted text, which salvar parses back with parseBrStrToDouble.
            mdlRetencao.addRow(new Object[]{r[0], r[1], Util.parseSqlToBrFloat(Math.abs(Util.extrairDouble(r[2]))), r[3]});
        }
        JPanel pnlTopo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTopo.add(new JLabel("Valor anulado: " + Util.parseSqlToBrFloat(Math.abs(valor)) + "    Total retido: " + Util.parseSqlToBrFloat(totalRetencao)));
        JButton btnSalvar = new JButton("Salvar");
        JButton btnCancelar = new JButton("Cancelar");
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnSalvar);
        pnlBaixo.add(btnCancelar);
        getContentPane().add(pnlTopo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tblRetencao), BorderLayout.CENTER);
        getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (salvar()) {
                    dispose();
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setSize(550, 300);
        setLocationRelativeTo(null);
    }

    /** Grava os valores (negativos) da grade; false (com o aviso) se a soma passa do total retido. */
    boolean salvar() {
        // Without this, text still in the cell editor would not reach the model, and both the sum
        // and the update would miss it.
        if (tblRetencao.isEditing()) {
            tblRetencao.getCellEditor().stopCellEditing();
        }
        double soma = 0;
        for (int i = 0; i < mdlRetencao.getRowCount(); i++) {
            soma += Util.parseBrStrToDouble(Util.extrairStr(mdlRetencao.getValueAt(i, 2)));
        }
        // Only a positive result blocks saving. Example: total 100 and typed rows 60 and 50 give
        // 110, so the alert is shown and nothing is written.
        if (Util.truncarValor(soma - Math.abs(totalRetencao), 2) > 0) {
            Util.mensagemAlerta("A soma das retenções anuladas ultrapassa o total retido!");
            return false;
        }
        try {
            for (int i = 0; i < mdlRetencao.getRowCount(); i++) {
                double valor = Util.parseBrStrToDouble(Util.extrairStr(mdlRetencao.getValueAt(i, 2)));
                // A zero amount removes the withholding instead of storing zero.
                if (valor == 0) {
                    Funcao.executar(acesso.getEddyConexao(), "DELETE FROM CONTABIL_RETENCAO WHERE ID_RETENCAO = ?", mdlRetencao.getValueAt(i, 3));
                } else {
                    // The amount is stored negated, matching the sign of the copied rows; typing
                    // 12,50 writes -12.5.
                    Funcao.executar(acesso.getEddyConexao(), "UPDATE CONTABIL_RETENCAO SET VALOR = ? WHERE ID_RETENCAO = ?", -valor, mdlRetencao.getValueAt(i, 3));
                }
            }
        } catch (SQLException e) {
            Util.erro("Falha ao anular retenções.", e);
            return false;
        }
        return true;
    }
}
