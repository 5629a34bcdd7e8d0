/*
 * Builds the side menu of links for the budget empenho screen (type "EMO"). Some links act on the
 * row selected in the EmpenhoOrcamentario grid: printing it, printing its sub-empenho control
 * sheet and, only when Global.preempenho is set, opening its pre-empenho form. Others open the
 * emission and listing dialogs, ask for a label model, or mark emitted empenhos as printed and
 * refresh the grid. The selection checks and the ids used in the queries all come from the
 * EmpenhoOrcamentario passed in, so the menu must be built with the same instance whose grid it
 * drives.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import relatorio.RptControleSubEmpenho;
import relatorio.RptEmissaoEmpenho;

/**
 * Menu lateral dos empenhos orçamentários: imprimir o empenho selecionado, emitir, listar e
 * etiquetar os empenhos, a ficha de controle dos sub-empenhos, marcá-los como impressos e alterar
 * o pré-empenho (quando o sistema empenha pela OF).
 */
public class EmpenhoOrcamentarioMnu extends JPanel {

    private final Acesso acesso;
    private final EmpenhoOrcamentario empenho;

    public EmpenhoOrcamentarioMnu(Acesso acesso, EmpenhoOrcamentario empenho, FrmPrincipal principal, Callback callback) {
        // One column of rows with 4 pixels between them; the column grows as links are added.
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        this.empenho = empenho;
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new EddyLinkLabel("Imprimir Empenho", "imprimir_16", new Runnable() {
            public void run() {
                imprimirSelecionado();
            }
        }));
        add(new EddyLinkLabel("Emitir Empenhos", "imprimir_16", new Runnable() {
            public void run() {
                new DlgEmissaoEmpenho(EmpenhoOrcamentarioMnu.this.acesso, "EMO").setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Listagem", "listagem_16", new Runnable() {
            public void run() {
                new DlgListaEmpenho(EmpenhoOrcamentarioMnu.this.acesso, "EMO", 0).setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Etiquetas", "imprimir_16", new Runnable() {
            public void run() {
                Object[] modelos = {"Modelo 1", "Modelo 2", "Modelo 3"};
                // showOptionDialog returns the index of the chosen model (0 to 2), or -1 when the
                // dialog is closed without a choice.
                int modelo = JOptionPane.showOptionDialog(null, "Modelo das etiquetas:", "Etiquetas", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, modelos, modelos[0]);
                if (modelo != -1) {
                    // The index is shifted by one, so labels pass 1 to 3 and stay apart from the 0
                    // that the Listagem link passes.
                    new DlgListaEmpenho(EmpenhoOrcamentarioMnu.this.acesso, "EMO", modelo + 1).setVisible(true);
                }
            }
        }));
        add(new EddyLinkLabel("Controle de Sub-empenhos", "listagem_16", new Runnable() {
            public void run() {
                imprimirControle();
            }
        }));
        add(new EddyLinkLabel("Atualizar para impresso", "registrar_16", new Runnable() {
            public void run() {
                DlgEmissaoEmpenho.marcarImpresso(EmpenhoOrcamentarioMnu.this.acesso, "EMO");
                // Reloads the grid after marcarImpresso so the rows reflect its changes.
                EmpenhoOrcamentarioMnu.this.empenho.atualizarGrid();
            }
        }));
        // The flag is read once, when the menu is built; changing it later neither adds nor
        // removes the link.
        if (Global.preempenho) {
            add(new EddyLinkLabel("Alterar Pré-Empenho", "registrar_16", new Runnable() {
                public void run() {
                    alterarPreempenho();
                }
            }));
        }
    }

    private void imprimirSelecionado() {
        if (empenho.getChaveSelecao() == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // Appends a filter on the selected row's ID_REGEMPENHO to the emission query kept in
        // DlgEmissaoEmpenho, so the report covers that one record.
        new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, true, DlgEmissaoEmpenho.sql_emissao_empenho + "where ID_REGEMPENHO = " + empenho.getEmpenho(),
                "", "", "").exibirRelatorio();
    }

    /** Ficha de controle do empenho selecionado: os sub-empenhos (SEO) e suas anulações (SOA), com o saldo. */
    private void imprimirControle() {
        if (empenho.getChaveSelecao() == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // Reads the selected record's ID_EMPENHO and supplier name, and takes the first returned
        // row.
        Object[] e = Funcao.consultar(acesso.getEddyConexao(), "SELECT E.ID_EMPENHO, F.NOME FROM CONTABIL_EMPENHO E LEFT JOIN FORNECEDOR F"
                + " ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO WHERE E.ID_REGEMPENHO = ?", empenho.getEmpenho()).get(0);
        // Lists the SEO and SOA rows that share that empenho number in the current órgão and
        // exercício, ordered by sub number and then date; the number and the supplier name are
        // also passed to the report.
        new RptControleSubEmpenho(null, acesso, true, "SELECT DATA, NUMERO, HISTORICO, DOCUMENTO, VALOR FROM CONTABIL_EMPENHO WHERE ID_EMPENHO = " + e[0]
                + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio
                + " AND TIPO_DESPESA IN ('SEO', 'SOA') ORDER BY NUMERO, DATA", String.valueOf(e[0]), Util.extrairStr(e[1]), true, false).exibirRelatorio();
    }

    /** Abre o pré-empenho (a OF) do empenho selecionado. */
    private void alterarPreempenho() {
        if (empenho.getChaveSelecao() == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // The form gets the selected ID_REGEMPENHO as a one-element key, and the empenho screen
        // decides where to show it.
        empenho.exibirPanelPreempenho(new PreempenhoCad(acesso, new String[]{String.valueOf(empenho.getEmpenho())}));
    }
}
