package comum.modelo;

import componente.Callback;
import componente.Parceiro;

import eddydata.UsuarioPermissao;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTitledPanel;

/**
 * Janela principal: um corpo (setCorpo) onde aparece o painel padrão (setCorpoPadrao) ou a tela
 * aberta (exibirPanel); callback devolve o corpo ao painel padrão e é dado às telas abertas.
 */
public abstract class FrmPrincipal extends JFrame {

    /** Volta ao painel padrão; as telas abertas a chamam ao fechar. */
    public Callback callback = new Callback() {
        public void acao() {
            exibirCorpoPadrao();
        }
    };
    private JPanel corpo;
    private JPanel corpoPadrao;

    public FrmPrincipal(Parceiro parceiro, String titulo) {
        super(titulo);
    }

    /** Permissões do usuário logado. */
    public abstract UsuarioPermissao getPermissao();

    /** Caminho, na árvore de permissões, do item de sub-empenho. */
    public abstract String getPath_subempenho_permissao();

    public void setCorpo(JPanel corpo) {
        this.corpo = corpo;
    }

    public void setCorpoPadrao(JPanel corpoPadrao) {
        this.corpoPadrao = corpoPadrao;
    }

    public void exibirCorpoPadrao() {
        trocarCorpo(corpoPadrao);
    }

    /** Mostra a tela no corpo, sob uma barra com o título. */
    public void exibirPanel(JPanel painel, String titulo) {
        trocarCorpo(new JXTitledPanel(titulo, painel));
    }

    /** Mostra a tela no lugar da que está aberta (o callback dela volta ao painel padrão). */
    public void sobreporPanel(JPanel painel, String titulo) {
        exibirPanel(painel, titulo);
    }

    private void trocarCorpo(JPanel painel) {
        if (corpo != null && painel != null) {
            corpo.removeAll();
            corpo.add(painel);
            corpo.revalidate();
            corpo.repaint();
        }
    }

    public void centralizar() {
        setLocationRelativeTo(null);
    }
}
