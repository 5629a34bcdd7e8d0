package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.Util;

import comum.modelo.FrmPrincipal;

import contabil.Global;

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
 * Menu lateral dos empenhos orçamentários: imprimir o empenho selecionado, emitir os empenhos,
 * marcá-los como impressos e alterar o pré-empenho (quando o sistema empenha pela OF).
 */
public class EmpenhoOrcamentarioMnu extends JPanel {

    private final Acesso acesso;
    private final EmpenhoOrcamentario empenho;

    public EmpenhoOrcamentarioMnu(Acesso acesso, EmpenhoOrcamentario empenho, FrmPrincipal principal, Callback callback) {
        super(new GridLayout(0, 1, 0, 4));
        this.acesso = acesso;
        this.empenho = empenho;
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel titulo = new JLabel("Opções");
        titulo.setFont(new Font("Dialog", Font.BOLD, 11));
        add(titulo);
        add(link("Imprimir Empenho", "imprimir_16", new Runnable() {
            public void run() {
                imprimirSelecionado();
            }
        }));
        add(link("Emitir Empenhos", "imprimir_16", new Runnable() {
            public void run() {
                new DlgEmissaoEmpenho(EmpenhoOrcamentarioMnu.this.acesso, "EMO").setVisible(true);
            }
        }));
        add(link("Atualizar para impresso", "registrar_16", new Runnable() {
            public void run() {
                DlgEmissaoEmpenho.marcarImpresso(EmpenhoOrcamentarioMnu.this.acesso, "EMO");
                EmpenhoOrcamentarioMnu.this.empenho.atualizarGrid();
            }
        }));
        if (Global.preempenho) {
            add(link("Alterar Pré-Empenho", "registrar_16", new Runnable() {
                public void run() {
                    alterarPreempenho();
                }
            }));
        }
    }

    private EddyLinkLabel link(String texto, String icone, final Runnable acao) {
        EddyLinkLabel l = new EddyLinkLabel();
        if (icone != null) {
            l.setIcon(new ImageIcon(getClass().getResource("/img/" + icone + ".png")));
        }
        l.setText(texto);
        l.setFont(new Font("Dialog", 0, 11));
        l.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                acao.run();
            }
        });
        return l;
    }

    private void imprimirSelecionado() {
        if (empenho.getChaveSelecao() == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        new RptEmissaoEmpenho(getTopLevelAncestor(), acesso, true, DlgEmissaoEmpenho.sql_emissao_empenho + "where ID_REGEMPENHO = " + empenho.getEmpenho(),
                "", "", "").exibirRelatorio();
    }

    /** Abre o pré-empenho (a OF) do empenho selecionado. */
    private void alterarPreempenho() {
        if (empenho.getChaveSelecao() == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        empenho.exibirPanelPreempenho(new PreempenhoCad(acesso, new String[]{String.valueOf(empenho.getEmpenho())}));
    }
}
