/*
 * Builds the "Atalhos" side panel for the budget payment list. The first link swaps the main
 * window body for the cancellation list through the overridable abrirAnulacao. The other two links
 * open print dialogs with the title and the two empenho type lists stored in the fields.
 * Subclasses pass their own values through the protected constructor and can append more links
 * with link(...).
 */
package contabil.pagamento;

import componente.Acesso;
import componente.EddyLinkLabel;

import contabil.Global;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Atalhos ao lado da lista de pagamentos orçamentários: anulações de pagamento e as listagens de
 * pagamentos (geral e por recurso).
 */
public class PagtoOrcamentarioMnu extends JPanel {

    protected final Acesso acesso;
    private final String titulo;
    private final String pagto;
    private final String anula;

    public PagtoOrcamentarioMnu(Acesso acesso, PagtoOrcamentario pagto) {
        // The public constructor fixes the title and the quoted, comma-separated empenho type
        // lists. The print links later pass these to the dialogs unchanged.
        this(acesso, "PAGAMENTOS ORÇAMENTÁRIOS", "'EMO', 'SEO'", "'EOA', 'SOA'");
    }

    /** pagto e anula são os tipos de empenho das listagens, como DlgImprimirPagto os espera. */
    protected PagtoOrcamentarioMnu(Acesso acesso, String titulo, String pagto, String anula) {
        this.acesso = acesso;
        this.titulo = titulo;
        this.pagto = pagto;
        this.anula = anula;
        // Runs inside the constructor, so links that a subclass adds in its own constructor appear
        // below the three added here.
        initComponents();
    }

    /** Abre a lista de anulações no corpo da janela principal. */
    protected void abrirAnulacao() {
        // The first link calls this method, so a subclass changes the link's target by overriding
        // it, as PagtoRestoMnu does.
        Global.principal.exibirPanel(new PagtoOrcamentarioAnula(acesso, Global.principal.callback), "Anulação de Pagamento Orçamentário");
    }

    protected EddyLinkLabel link(String texto, String icone) {
        EddyLinkLabel l = new EddyLinkLabel();
        // The icon name must match a PNG under /img on the classpath; for example, "cancelar_16"
        // loads /img/cancelar_16.png.
        l.setIcon(new ImageIcon(getClass().getResource("/img/" + icone + ".png")));
        l.setText(texto);
        l.setFont(new java.awt.Font("Dialog", 0, 9));
        l.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 10, 0, 0));
        // Labels stack in call order in the vertical BoxLayout. The label is returned so the
        // caller can attach its click listener.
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
        // A width of Short.MAX_VALUE lets the BoxLayout stretch the title bar across the panel,
        // while the height stays capped at 25.
        pnlTitulo.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 25));
        pnlTitulo.setAlignmentX(LEFT_ALIGNMENT);
        add(pnlTitulo);
        link("Anulação de Pagamentos", "cancelar_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                abrirAnulacao();
            }
        });
        link("Imprimir Pagamentos", "imprimir_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Each click builds a new dialog.
                new DlgImprimirPagto(acesso, titulo, pagto, anula).setVisible(true);
            }
        });
        link("Imprimir Pagamentos por Recurso", "listagem_16").addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                new DlgImprimirPagtoRecurso(acesso, titulo, pagto, anula).setVisible(true);
            }
        });
    }
}
