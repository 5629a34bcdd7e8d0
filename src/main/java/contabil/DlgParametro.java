/*
 * Modal editor for one row of system settings, keyed by exercise and órgão. The constructor
 * queries the row and fills one checkbox for each entry of OPCOES plus two numeric fields. salvar
 * writes every column back in a single upsert and then calls carregarParametros, which copies the
 * same row into Global flags. carregarParametros is static and public, so it runs without a dialog
 * instance. When the row is absent it leaves every flag false and both numbers at 0.
 */
package contabil;

import componente.Acesso;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Parâmetros do sistema (CONTABIL_PARAMETRO do exercício e órgão): as opções 'S'/'N', o prazo de
 * pagamento e o estoque. Salvar grava e recarrega o Global. F5 fecha, F6 salva.
 */
public class DlgParametro extends HotkeyDialog {

    /** Coluna e texto de cada opção. */
    private static final String[][] OPCOES = {
        {"LANCTO_REO", "REO pelos lançamentos contábeis"},
        {"LANCTO_RECEITA", "Lançamento de receita"},
        {"EMISSAO_NOTA", "Emissão de nota na liquidação"},
        {"PARCELAR_PAGTO", "Parcelar pagamentos"},
        {"PREEMPENHO", "Pré-empenho (estoque, material e grupos)"},
        {"IMPRIMIR_RETENCAO", "Imprimir retenções"},
        {"EMP_EXTRA", "Não oferecer empenho extra das retenções"},
        {"ADIANTAMENTO", "Adiantamentos"},
        {"REALIZADO_ABERTURA", "Abertura do exercício realizada"},
        {"ANULAR_OF", "Anular ordem de fornecimento"},
        {"NUM_SUB_RESTO", "Numerar sub-empenhos de restos"},
        {"PAGAR_SEM_SALDO", "Pagar sem saldo bancário"},
        {"MODELO_SIOPS", "Modelo SIOPS"},
        {"ALTERAR_EMPENHO", "Alteração de empenho só pelo suporte"},
        {"IMPRIMIR_EMPENHO", "Imprimir empenho ao salvar"},
        {"LIQUIDAR_PAGTO", "Liquidar no pagamento"},
        {"CHECAR_ESTOQUE", "Checar estoque"},
        {"SOMAR_BAR", "Somar no balancete da receita (BAR)"},
        {"UTILIZAR_COND_PGTO", "Utilizar condição de pagamento"},
        {"MODELO2_OF", "Modelo 2 da ordem de fornecimento"}};

    /**
     * Supplies the connection for both the initial query and the save.
     */
    private final Acesso acesso;
    /**
     * Runs parallel to OPCOES: checkbox i edits column OPCOES[i][0], and salvar binds it to
     * parameter 5 + i.
     */
    final JCheckBox[] chkOpcoes = new JCheckBox[OPCOES.length];
    /**
     * Blank text is saved as NULL; anything else must parse as an int.
     */
    final JTextField txtPrazoPgto = new JTextField(5);
    final JTextField txtEstoque = new JTextField(5);

    public DlgParametro(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Parâmetros do sistema - " + Global.exercicio);
        // Uses two columns and as many rows as needed, so the 20 options fill 10 rows.
        JPanel pnlOpcoes = new JPanel(new GridLayout(0, 2, 4, 2));
        pnlOpcoes.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        EddyDataSource.Query q = consultar(acesso);
        // With no row for this exercise and órgão, every box starts unchecked and both fields
        // start blank, and saving inserts the row.
        boolean tem = q.next();
        for (int i = 0; i < OPCOES.length; i++) {
            // Only the exact value 'S' checks a box; 'N', NULL or any other text leaves it
            // unchecked.
            chkOpcoes[i] = new JCheckBox(OPCOES[i][1], tem && "S".equals(q.getString(OPCOES[i][0])));
            pnlOpcoes.add(chkOpcoes[i]);
        }
        txtPrazoPgto.setText(tem ? Util.extrairStr(q.getObject("PRAZO_PGTO")) : "");
        txtEstoque.setText(tem ? Util.extrairStr(q.getObject("ID_ESTOQUE")) : "");
        JPanel pnlNumeros = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlNumeros.add(new JLabel("Prazo de pagamento (dias):"));
        pnlNumeros.add(txtPrazoPgto);
        pnlNumeros.add(new JLabel("Estoque:"));
        pnlNumeros.add(txtEstoque);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSalvar = new JButton("Salvar (F6)");
        JButton btnFechar = new JButton("Fechar (F5)");
        pnlBotoes.add(btnSalvar);
        pnlBotoes.add(btnFechar);
        btnSalvar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF6();
            }
        });
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        JPanel pnlSul = new JPanel(new BorderLayout());
        pnlSul.add(pnlNumeros, BorderLayout.NORTH);
        pnlSul.add(pnlBotoes, BorderLayout.SOUTH);
        getContentPane().add(pnlOpcoes, BorderLayout.CENTER);
        getContentPane().add(pnlSul, BorderLayout.SOUTH);
        pack();
        centralizar();
    }

    /**
     * Shared by the constructor and carregarParametros, so both read the same exercise and órgão
     * row.
     */
    private static EddyDataSource.Query consultar(Acesso acesso) {
        return acesso.newQuery("SELECT * FROM CONTABIL_PARAMETRO WHERE ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id));
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    @Override
    protected void eventoF6() {
        if (salvar()) {
            Util.mensagemInformacao("Parâmetros salvos.");
            dispose();
        }
    }

    /** Grava os parâmetros do exercício e órgão e os recarrega no Global. */
    boolean salvar() {
        // The four fixed columns come first and the option columns follow in OPCOES order. This
        // keeps the placeholder positions matched to the binding loop below, giving 4 + 20 = 24
        // placeholders.
        StringBuilder colunas = new StringBuilder("ID_EXERCICIO, ID_ORGAO, PRAZO_PGTO, ID_ESTOQUE");
        StringBuilder valores = new StringBuilder("?, ?, ?, ?");
        for (String[] opcao : OPCOES) {
            colunas.append(", ").append(opcao[0]);
            valores.append(", ?");
        }
        // UPDATE OR INSERT ... MATCHING updates the row with the same exercise and órgão, or
        // inserts one when none exists, so saving twice never duplicates it.
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement("UPDATE OR INSERT INTO CONTABIL_PARAMETRO (" + colunas
                    + ") VALUES (" + valores + ") MATCHING (ID_EXERCICIO, ID_ORGAO)")) {
            ps.setInt(1, Global.exercicio);
            ps.setString(2, Global.Orgao.id);
            // Integer.valueOf throws NumberFormatException on text such as "30d". That exception
            // is caught below before executeUpdate runs, so nothing is written.
            ps.setObject(3, txtPrazoPgto.getText().trim().isEmpty() ? null : Integer.valueOf(txtPrazoPgto.getText().trim()));
            ps.setObject(4, txtEstoque.getText().trim().isEmpty() ? null : Integer.valueOf(txtEstoque.getText().trim()));
            for (int i = 0; i < OPCOES.length; i++) {
                // Every option is written, 'S' when checked and 'N' when unchecked, and never
                // NULL.
                ps.setString(5 + i, chkOpcoes[i].isSelected() ? "S" : "N");
            }
            ps.executeUpdate();
        } catch (NumberFormatException e) {
            Util.mensagemAlerta("O prazo de pagamento e o estoque devem ser números.");
            return false;
        } catch (SQLException e) {
            Util.erro("Falha ao salvar os parâmetros.", e);
            return false;
        }
        // Reads the stored row back into Global, so Global matches what was saved.
        carregarParametros(acesso);
        return true;
    }

    /** Lê os parâmetros do sistema (CONTABIL_PARAMETRO do exercício e órgão) para o Global. */
    public static void carregarParametros(Acesso acesso) {
        // The column names here are listed separately from OPCOES. Adding an option therefore
        // means adding an entry there, a line here and a Global field.
        EddyDataSource.Query q = consultar(acesso);
        boolean tem = q.next();
        Global.lancto_reo = tem && "S".equals(q.getString("LANCTO_REO"));
        Global.lancto_receita = tem && "S".equals(q.getString("LANCTO_RECEITA"));
        Global.emissaoNota = tem && "S".equals(q.getString("EMISSAO_NOTA"));
        Global.parcelarPagto = tem && "S".equals(q.getString("PARCELAR_PAGTO"));
        Global.preempenho = tem && "S".equals(q.getString("PREEMPENHO"));
        Global.imprimirRetencao = tem && "S".equals(q.getString("IMPRIMIR_RETENCAO"));
        Global.emp_extra = tem && "S".equals(q.getString("EMP_EXTRA"));
        Global.adiantamento = tem && "S".equals(q.getString("ADIANTAMENTO"));
        Global.realizadoAbertura = tem && "S".equals(q.getString("REALIZADO_ABERTURA"));
        Global.anularOF = tem && "S".equals(q.getString("ANULAR_OF"));
        Global.numSubResto = tem && "S".equals(q.getString("NUM_SUB_RESTO"));
        Global.pagarSemSaldo = tem && "S".equals(q.getString("PAGAR_SEM_SALDO"));
        Global.modeloSiops = tem && "S".equals(q.getString("MODELO_SIOPS"));
        Global.alterarEmpenho = tem && "S".equals(q.getString("ALTERAR_EMPENHO"));
        Global.imprimirEmpenhoAoSalvar = tem && "S".equals(q.getString("IMPRIMIR_EMPENHO"));
        Global.liquidarPagto = tem && "S".equals(q.getString("LIQUIDAR_PAGTO"));
        Global.checarEstoque = tem && "S".equals(q.getString("CHECAR_ESTOQUE"));
        Global.somarBAR = tem && "S".equals(q.getString("SOMAR_BAR"));
        Global.utilizarCondPgto = tem && "S".equals(q.getString("UTILIZAR_COND_PGTO"));
        Global.modelo2OF = tem && "S".equals(q.getString("MODELO2_OF"));
        // Without a row, both numbers fall back to 0.
        Global.prazoPgto = tem ? q.getInt("PRAZO_PGTO") : 0;
        Global.id_estoque = tem ? q.getInt("ID_ESTOQUE") : 0;
    }
}
