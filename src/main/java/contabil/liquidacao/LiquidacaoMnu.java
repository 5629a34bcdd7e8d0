/*
 * Builds the side menu of the liquidation screen as a column of links, each running one action.
 * tipo chooses between budget (1) and restos a pagar (2): it picks the emission dialog, the
 * EMO/SEO or EMR/SER pair used when marking records as printed, and whether the annulment link
 * appears. The printing actions ask the owning screen, through Callback, for the selected
 * ID_LIQUIDACAO and stop with a message when it returns -1. The second constructor sets no fields
 * and adds no links.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;
import contabil.empenho.DlgEmissaoEmpenho;
import contabil.empenho.DlgEmissaoSubOrcamentario;
import contabil.empenho.DlgEmissaoSubResto;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import relatorio.RptEmissaoEmpenho;
import relatorio.RptGrd;

/**
 * Menu lateral das liquidações, orçamentárias (tipo 1) ou de restos a pagar (tipo 2): imprimir a
 * liquidação selecionada e a sua GRD, emitir e listar as liquidações, marcá-las como impressas e, nos restos,
 * abrir as anulações de liquidação.
 */
public class LiquidacaoMnu extends JPanel {

    /** Dá o ID_LIQUIDACAO selecionado na grade, ou -1 sem seleção. */
    public abstract static class Callback {

        public abstract int acao();
    }

    private Acesso acesso;
    private int tipo;
    private Callback callback;
    private FrmPrincipal principal;

    public LiquidacaoMnu(Acesso acesso, int tipo, Callback callback, FrmPrincipal principal) {
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        this.tipo = tipo;
        this.callback = callback;
        this.principal = principal;
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new EddyLinkLabel("Imprimir Liquidação", "imprimir_16", new Runnable() {
            public void run() {
                imprimirSelecionada();
            }
        }));
        add(new EddyLinkLabel("Imprimir GRD", "imprimir_16", new Runnable() {
            public void run() {
                imprimirGrd();
            }
        }));
        add(new EddyLinkLabel("Emitir Liquidações", "imprimir_16", new Runnable() {
            public void run() {
                // The emission dialog follows tipo: the budget dialog for 1, the restos dialog for
                // any other value.
                exibir(tipo == 1 ? new DlgEmissaoSubOrcamentario(acesso, 1) : new DlgEmissaoSubResto(acesso, 1));
            }
        }));
        add(new EddyLinkLabel("Listagem", "listagem_16", new Runnable() {
            public void run() {
                exibir(new DlgListaLiquidacao(acesso, tipo));
            }
        }));
        add(new EddyLinkLabel("Atualizar para impresso", "registrar_16", new Runnable() {
            public void run() {
                atualizarImpresso();
            }
        }));
        // The annulment link appears only for restos a pagar, and only when a main frame is given,
        // since it opens over principal.
        if (tipo == 2 && principal != null) {
            add(new EddyLinkLabel("Anulação de Liquidações", "listagem_16", new Runnable() {
                public void run() {
                    principal.sobreporPanel(new LiquidacaoRestoAnula(acesso, principal.callback), "Anulação de Liquidações de Restos a Pagar");
                }
            }));
        }
    }

    /** O menu sem ações (só o painel, visível ou não). */
    public LiquidacaoMnu(boolean visivel) {
        setVisible(visivel);
    }

    /**
     * Only makes the dialog visible; whether the call waits depends on the dialog's own modality.
     */
    private static void exibir(JDialog dlg) {
        dlg.setVisible(true);
    }

    private void imprimirSelecionada() {
        int id_liquidacao = callback.acao();
        if (id_liquidacao == -1) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, true, DlgEmissaoEmpenho.sql_emissao_liquidacao + "where ID_LIQUIDACAO = " + id_liquidacao,
                "NOTA DE LIQUIDAÇÃO", "", "").exibirRelatorio();
    }

    /** GRD da liquidação selecionada (fornecedor, valor, retenções e líquido), em 2 ou 3 vias. */
    private void imprimirGrd() {
        int id_liquidacao = callback.acao();
        if (id_liquidacao == -1) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        Object[] vias = {"2 vias", "3 vias"};
        // Returns the chosen index, 0 or 1, or -1 when the dialog is closed without a choice.
        int via = JOptionPane.showOptionDialog(null, "Número de vias:", "GRD", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, vias, vias[0]);
        // via + 2 turns the index into the number of copies: index 0 prints 2 and index 1 prints
        // 3.
        if (via != -1) {
            new RptGrd(null, acesso, true, "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id), " AND L.ID_LIQUIDACAO = " + id_liquidacao, "GRD",
                    via + 2).exibirRelatorio();
        }
    }

    /** Marca como impressas as liquidações ainda não impressas que o usuário lançou. */
    private void atualizarImpresso() {
        if (!Util.confirmado("Confirma ?")) {
            return;
        }
        try {
            // Limited to rows still marked 'N', entered by the current user as OPERADOR, on
            // empenhos of the current organ. The type must be EMO or SEO for tipo 1 and EMR or SER
            // otherwise, so running the update twice changes nothing more.
            Funcao.executar(acesso.getEddyConexao(), "UPDATE CONTABIL_LIQUIDACAO L SET L.IMPRESSO = 'S' WHERE L.IMPRESSO = 'N' AND L.OPERADOR = ?\n"
                    + "AND EXISTS (SELECT 1 FROM CONTABIL_EMPENHO E WHERE E.ID_REGEMPENHO = L.ID_REGEMPENHO AND E.ID_ORGAO = ?\n"
                    + "AND E.TIPO_DESPESA IN (?, ?))", Global.Usuario.login, Global.Orgao.id, tipo == 1 ? "EMO" : "EMR", tipo == 1 ? "SEO" : "SER");
        } catch (SQLException e) {
            // The failure is reported to the user and not rethrown, so the menu stays usable.
            Util.erro("Falha ao atualizar liquidações.", e);
        }
    }
}
