/*
 * Builds a white side panel of clickable links stacked top to bottom under an "Atalhos" title
 * strip. Each link reacts to a mouse click. One opens the order write-off screen inside the main
 * window. The others open a dialog, mostly owned by the window holding this panel, and each gets
 * the Acesso that the constructor stores.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.EddyLinkLabel;

import contabil.Global;
import contabil.pagamento.febraban.DlgBaixaFebraban;
import contabil.pagamento.febraban.DlgFebrabanOP;
import contabil.pagamento.obn601.DlgOBN601OP;
import contabil.pagamento.obn601.bb.DlgBaixaObn;
import contabil.pagamento.obn601.bb.DlgObn601OpBb;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Atalhos ao lado da lista de ordens de pagamento: baixa de ordens, arquivos de remessa e de
 * retorno FEBRABAN e OBN601 e a relação de empenhos a pagar.
 */
public class OrdemPagtoMnu extends JPanel {

    /** getOrdemSelecionada devolve o número da ordem selecionada na lista, ou -1 sem seleção. */
    public abstract static class Callback {

        public abstract int getOrdemSelecionada();

        public abstract void acao();
    }

    private final Acesso acesso;

    public OrdemPagtoMnu(Acesso acesso, Callback callback, String idOrgao, int exercicio) {
        this.acesso = acesso;
        initComponents();
    }

    /**
     * Dialogs use the window that currently contains this panel as their owner. It is looked up at
     * click time because the panel only has an ancestor once it has been added to a window.
     */
    private Window janela() {
        return (Window) getTopLevelAncestor();
    }

    /**
     * Unlike the other shortcuts, the write-off opens as a panel inside Global.principal rather
     * than as a dialog.
     */
    private void baixarOrdem() {
        BaixaOP baixa = new BaixaOP(Global.principal, acesso);
        Global.principal.exibirPanel(baixa, "Baixa de Ordens de Pagamento");
    }

    /**
     * Loads the icon from /img/<icone>.png on the classpath and adds the label to this panel
     * straight away. The order of link calls in initComponents is therefore the order shown on
     * screen.
     */
    private EddyLinkLabel link(String texto, String icone) {
        EddyLinkLabel l = new EddyLinkLabel();
        l.setIcon(new ImageIcon(getClass().getResource("/img/" + icone + ".png")));
        l.setText(texto);
        l.setFont(new java.awt.Font("Dialog", 0, 9));
        l.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 10, 0, 0));
        add(l);
        return l;
    }

    private void initComponents() {
        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel pnlTitulo = new JPanel();
        pnlTitulo.setBackground(new java.awt.Color(230, 225, 216));
        JLabel lblTitulo = new JLabel("Atalhos");
        lblTitulo.setFont(new java.awt.Font("Dialog", 1, 11));
        pnlTitulo.add(lblTitulo);
        // The maximum height of 25 keeps the vertical BoxLayout from stretching the title strip
        // over the free space.
        pnlTitulo.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 25));
        pnlTitulo.setAlignmentX(LEFT_ALIGNMENT);
        add(pnlTitulo);
        link("Baixa de OP", "dinheiro_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                baixarOrdem();
            }
        });
        link("Arquivo FEBRABAN", "salvar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgFebrabanOP(janela(), acesso).setVisible(true);
            }
        });
        link("Arquivo FEBRABAN - Agrupar Fornecedor", "salvar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // This link differs from the plain FEBRABAN link above only by the extra true
                // argument.
                new DlgFebrabanOP(janela(), acesso, true).setVisible(true);
            }
        });
        link("Retorno FEBRABAN", "registrar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgBaixaFebraban(janela(), acesso).setVisible(true);
            }
        });
        link("Arquivo - OBN 601", "salvar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgOBN601OP(janela(), acesso).setVisible(true);
            }
        });
        link("Arquivo - OBN 601(BB)", "salvar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgObn601OpBb(janela(), acesso, 1).setVisible(true);
            }
        });
        link("Retorno - OBN 601(BB)", "registrar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgBaixaObn(janela(), acesso).setVisible(true);
            }
        });
        link("Empenhos a Relacionar", "listagem_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // This dialog is built from the Acesso alone, with no owner window.
                new DlgPagtoRelacionado(acesso).setVisible(true);
            }
        });
    }
}
