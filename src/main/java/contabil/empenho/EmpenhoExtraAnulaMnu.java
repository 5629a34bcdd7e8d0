/*
 * Builds the side menu for the extra-budgetary annulment screen as a one-column grid of link
 * labels. One link goes back to the extra-budgetary commitment screen. Two links open
 * DlgEmissaoEmpenhoAnulado, for code "EEA" or "SEA". The last link marks both codes as printed and
 * then reloads the annulment screen's grid. The constructor's arguments are captured by the link
 * actions and used only when a link is clicked.
 */
package contabil.empenho;

import componente.Acesso;
import componente.EddyLinkLabel;

import comum.modelo.FrmPrincipal;

import contabil.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Menu lateral das anulações extra-orçamentárias: emitir as anulações de empenho (EEA) e de
 * sub-empenho (SEA), marcá-las como impressas e voltar aos empenhos extra-orçamentários.
 */
public class EmpenhoExtraAnulaMnu extends JPanel {

    public EmpenhoExtraAnulaMnu(final Acesso acesso, final EmpenhoExtraAnula anulacao, final FrmPrincipal principal) {
        // Zero rows means the grid gets one row per added component, in a single column, with 4
        // pixels between rows.
        super(new GridLayout(0, 1, 0, 4));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new EddyLinkLabel("Empenhos Extra-Orçamentários", null, new Runnable() {
            public void run() {
                // Each click builds a new EmpenhoExtra panel and passes it the main frame's
                // callback.
                principal.sobreporPanel(new EmpenhoExtra(acesso, principal.callback, principal), "Empenho Extra-Orçamentário");
            }
        }));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(new EddyLinkLabel("Imprimir Anulação", "imprimir_16", new Runnable() {
            public void run() {
                // Both print links build the same dialog and differ only in the last argument,
                // "EEA" here and "SEA" in the next link.
                new DlgEmissaoEmpenhoAnulado(acesso, Global.Orgao.id, Global.exercicio, Global.Usuario.login, Global.getRodape(),
                        Global.administrador, "", "EEA").setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Imp. Anulação Sub-empenho", "imprimir_16", new Runnable() {
            public void run() {
                new DlgEmissaoEmpenhoAnulado(acesso, Global.Orgao.id, Global.exercicio, Global.Usuario.login, Global.getRodape(),
                        Global.administrador, "", "SEA").setVisible(true);
            }
        }));
        add(new EddyLinkLabel("Atualizar para impresso", "registrar_16", new Runnable() {
            public void run() {
                // Both codes are marked in a single call, and the grid is refilled afterwards so
                // it reads the rows again after the update.
                DlgEmissaoEmpenho.marcarImpresso(acesso, "EEA", "SEA");
                anulacao.preencherGrid();
            }
        }));
    }
}
