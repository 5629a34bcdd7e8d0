/*
 * Side menu for the annulment-of-liquidation screen, with two links. The owning screen supplies
 * the ID_LIQUIDACAO selected in its grid through Callback. Printing builds the emission report for
 * that id, and the listing opens DlgListaLiquidacao for the tipo given to the constructor.
 */
package contabil.liquidacao;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import contabil.empenho.DlgEmissaoEmpenho;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import relatorio.RptEmissaoEmpenho;

/**
 * Menu lateral das anulações de liquidação (tipo 2: restos a pagar): imprimir a anulação
 * selecionada e a listagem das liquidações.
 */
public class LiquidacaoAnulaMnu extends JPanel {

    /** Dá o ID_LIQUIDACAO selecionado na grade, ou -1 sem seleção. */
    public abstract static class Callback {

        public abstract int acao();
    }

    private final Acesso acesso;
    private final Callback callback;

    public LiquidacaoAnulaMnu(final Acesso acesso, final int tipo, Callback callback) {
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        this.callback = callback;
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        EddyLinkLabel labImprimir = link("Imprimir Anulação", "imprimir_16");
        labImprimir.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                imprimirSelecionada();
            }
        });
        add(labImprimir);
        EddyLinkLabel labListagem = link("Listagem", "listagem_16");
        labListagem.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Passes the constructor's tipo straight through, so the listing covers the same
                // kind of liquidation as this menu.
                new DlgListaLiquidacao(acesso, tipo).setVisible(true);
            }
        });
        add(labListagem);
    }

    /**
     * Builds a link with the icon /img/<icone>.png from the classpath and the menu's plain
     * 11-point font.
     */
    private EddyLinkLabel link(String texto, String icone) {
        EddyLinkLabel l = new EddyLinkLabel();
        l.setIcon(new ImageIcon(getClass().getResource("/img/" + icone + ".png")));
        l.setText(texto);
        l.setFont(new Font("Dialog", 0, 11));
        return l;
    }

    private void imprimirSelecionada() {
        int id_liquidacao = callback.acao();
        // -1 is the callback's signal for no selection; any other value goes into the WHERE clause
        // as the id.
        if (id_liquidacao == -1) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // Same emission SQL as the liquidation note, filtered to one ID_LIQUIDACAO and titled as
        // an annulment.
        new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, true, DlgEmissaoEmpenho.sql_emissao_liquidacao + "where ID_LIQUIDACAO = " + id_liquidacao,
                "ANULAÇÃO DE LIQUIDAÇÃO", "", "").exibirRelatorio();
    }
}
