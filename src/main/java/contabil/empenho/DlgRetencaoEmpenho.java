/*
 * Modal dialog for the withholdings of one empenho. preencher reloads the grid from
 * CONTABIL_RETENCAO joined to the extra-sheet name. incluir checks the typed sheet, value and
 * running total and then inserts a row; remover deletes the selected row. Both finish by calling
 * preencher, so the grid always reflects the table. The empenho value arrives as formatted text
 * and is parsed once. When liquidacao is true, new rows point to the highest non-annulled
 * liquidation of the empenho; otherwise ID_LIQUIDACAO is written as null.
 */
package contabil.empenho;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Retenções (CONTABIL_RETENCAO) de um empenho: inclui, pela ficha extra, valor e vencimento, e
 * remove. A soma não passa do valor do empenho. Com liquidacao, as novas ficam ligadas à última
 * liquidação do empenho; sem, ficam sem liquidação até a liquidação as ligar.
 */
public class DlgRetencaoEmpenho extends HotkeyDialog {

    private final Acesso acesso;
    private final int id_regempenho;
    private final double vl_empenho;
    private final boolean liquidacao;
    /**
     * The grid is read-only. Column 4 holds ID_RETENCAO, the key that remover deletes by.
     */
    private final DefaultTableModel mdlRetencao = new DefaultTableModel(new Object[]{"Ficha", "Nome", "Valor", "Vencimento", "Id."}, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tblRetencao = new JTable(mdlRetencao);
    /**
     * These entry fields are package-visible, so code in the same package can fill them before
     * calling incluir.
     */
    final EddyNumericField txtFicha = new EddyNumericField();
    final EddyNumericField txtValor = new EddyNumericField();
    final EddyFormattedTextField txtVencimento = new EddyFormattedTextField();

    public DlgRetencaoEmpenho(Acesso acesso, int id_regempenho, String valorBr, boolean liquidacao) {
        super(null, true);
        setTitle("Retenções do empenho");
        this.acesso = acesso;
        this.id_regempenho = id_regempenho;
        // Parsed once here; incluir compares every new total against this number.
        this.vl_empenho = Util.parseBrStrToDouble(valorBr);
        this.liquidacao = liquidacao;
        txtFicha.setIntegerOnly(true);
        txtFicha.setColumns(6);
        txtValor.setDecimalFormat("#,##0.00");
        txtValor.setColumns(10);
        txtVencimento.setMask("##/##/####");
        txtVencimento.setColumns(8);
        JPanel pnlNovo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlNovo.add(new JLabel("Ficha extra"));
        pnlNovo.add(txtFicha);
        pnlNovo.add(new JLabel("Valor"));
        pnlNovo.add(txtValor);
        pnlNovo.add(new JLabel("Vencimento"));
        pnlNovo.add(txtVencimento);
        JButton btnIncluir = new JButton("Incluir");
        pnlNovo.add(btnIncluir);
        JButton btnRemover = new JButton("Remover");
        JButton btnFechar = new JButton("Fechar");
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(new JLabel("Empenho: " + Util.parseSqlToBrFloat(vl_empenho)));
        pnlBaixo.add(btnRemover);
        pnlBaixo.add(btnFechar);
        getContentPane().add(pnlNovo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tblRetencao), BorderLayout.CENTER);
        getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                incluir();
            }
        });
        btnRemover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remover();
            }
        });
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setSize(650, 350);
        setLocationRelativeTo(null);
        // This runs after the layout is built, so the grid is filled when the dialog opens.
        preencher();
    }

    private void preencher() {
        // Clearing first keeps a reload from duplicating rows.
        mdlRetencao.setRowCount(0);
        for (Object[] r : Funcao.consultar(acesso.getEddyConexao(), "SELECT R.ID_EXTRA, FE.NOME, R.VALOR, R.VENCIMENTO, R.ID_RETENCAO FROM CONTABIL_RETENCAO R\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = R.ID_EXTRA AND FE.ID_ORGAO = R.ID_ORGAO AND FE.ID_EXERCICIO = R.ID_EXERCICIO\n"
                + "AND FE.TIPO_FICHA = R.TIPO_FICHA WHERE R.ID_REGEMPENHO = ? ORDER BY R.ID_RETENCAO", id_regempenho)) {
            // Value and due date are stored in the model as formatted text, for display only.
            mdlRetencao.addRow(new Object[]{r[0], r[1], Util.parseSqlToBrFloat(r[2]), Util.parseSqlToBrDate(r[3]), r[4]});
        }
    }

    /** Grava a retenção digitada; false (com o aviso) quando a ficha não existe ou a soma passa do empenho. */
    boolean incluir() {
        EddyConnection c = acesso.getEddyConexao();
        int id_extra = Util.extrairInteiro(txtFicha.getText());
        double valor = Util.parseBrStrToDouble(txtValor.getText());
        // The sheet is searched within the current órgão and exercise. Ordering by TIPO_FICHA
        // makes the insert use the first type when one id exists under more than one type.
        List<Object[]> ficha = Funcao.consultar(c, "SELECT TIPO_FICHA FROM CONTABIL_FICHA_EXTRA WHERE ID_EXTRA = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ?\n"
                + "ORDER BY TIPO_FICHA", id_extra, Global.Orgao.id, Global.exercicio);
        // The checks run in this order: sheet, then value, then the running total. Each failure
        // shows an alert and writes nothing.
        if (ficha.isEmpty()) {
            Util.mensagemAlerta("Ficha extra inexistente!");
            return false;
        }
        if (valor <= 0) {
            Util.mensagemAlerta("Digite o valor da retenção!");
            return false;
        }
        // The SUM covers every withholding of the empenho, whether or not it is linked to a
        // liquidation. With no rows, SQL returns NULL, which is passed to extrairDouble.
        double retido = Util.extrairDouble(Funcao.valor(c, "SELECT SUM(VALOR) FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = ?", id_regempenho));
        // Example: empenho 1000 and already withheld 800. A new 250 gives 50 and is refused; a new
        // 200 gives 0 and is accepted.
        if (Util.truncarValor(retido + valor - vl_empenho, 2) > 0) {
            Util.mensagemAlerta("A soma das retenções ultrapassa o valor do empenho!");
            return false;
        }
        // Only non-annulled liquidations count. If there is none, MAX yields null and the row is
        // inserted without a link.
        Object id_liquidacao = liquidacao ? Funcao.valor(c, "SELECT MAX(ID_LIQUIDACAO) FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = ? AND ANULACAO = 'N'",
                id_regempenho) : null;
        try {
            // The key comes from the GEN_CONTABIL_RETENCAO generator before the insert. TIPO_FICHA
            // comes from the sheet lookup, and the value is stored positive.
            Funcao.executar(c, "INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, VALOR, VENCIMENTO,\n"
                    + "USUARIO, ID_LIQUIDACAO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Acesso.generatorFirebird(c, "GEN_CONTABIL_RETENCAO"), id_regempenho,
                    Global.exercicio, Global.Orgao.id, id_extra, ficha.get(0)[0], valor, Util.extrairDate(Util.brToJavaDate(txtVencimento.getText())),
                    Global.Usuario.login, id_liquidacao);
        } catch (SQLException e) {
            Util.erro("Falha ao incluir retenção.", e);
            return false;
        }
        // The sheet and value are cleared after a successful insert, but the due date is kept for
        // the next entry.
        txtFicha.setText("");
        txtValor.setText("");
        preencher();
        return true;
    }

    private void remover() {
        int linha = tblRetencao.getSelectedRow();
        if (linha < 0) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        try {
            // No row sorter is set, so the selected view row is the same as the model row whose
            // Id. column is read.
            Funcao.executar(acesso.getEddyConexao(), "DELETE FROM CONTABIL_RETENCAO WHERE ID_RETENCAO = ?", mdlRetencao.getValueAt(linha, 4));
        } catch (SQLException e) {
            Util.erro("Falha ao remover retenção.", e);
        }
        // The grid is reloaded even after a failed delete.
        preencher();
    }
}
