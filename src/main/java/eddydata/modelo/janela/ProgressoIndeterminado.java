package eddydata.modelo.janela;

import java.awt.Frame;

/** Aviso de espera com barra indeterminada, para trabalhos sem contagem. */
public class ProgressoIndeterminado {

    private final DlgProgresso dlg;

    public ProgressoIndeterminado(Frame owner, String mensagem) {
        dlg = new DlgProgresso(owner);
        dlg.setIndeterminado(true);
        dlg.getLabel().setText(mensagem);
    }

    /** Mostra o aviso sem bloquear quem chama. */
    public void exibir() {
        dlg.setVisible(true);
        dlg.update(dlg.getGraphics());
    }

    public void fechar() {
        dlg.dispose();
    }
}
