/*
 * Modal dialog owned by Global.principal that hosts a ParcelarSubempenhoPanel, handing it the
 * access object, id_regempenho, value and empenho date together with a callback that disposes the
 * dialog.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyDialog;

import contabil.Global;

import java.awt.BorderLayout;
import java.util.Date;

public class DlgParcelarSubempenho extends HotkeyDialog {

    private final ParcelarSubempenhoPanel pnlParcelar;

    public DlgParcelarSubempenho(Acesso acesso, int id_regempenho, double valor, Date dataEmpenho) {
        super(Global.principal, true);
        initComponents();

        // The panel calls this callback to close the surrounding dialog when it is done.
        pnlParcelar = new ParcelarSubempenhoPanel(new Callback() {
            @Override
            public void acao() {
                dispose();
            }
        }, acesso, id_regempenho, valor, dataEmpenho);

        add(pnlParcelar, BorderLayout.CENTER);
        // This fixed size replaces the one pack gave in initComponents, and centralizar runs
        // afterwards with this final size.
        setSize(500, 500);
        centralizar();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Parcelar subempenho");

        pack();
    }// </editor-fold>//GEN-END:initComponents
}
