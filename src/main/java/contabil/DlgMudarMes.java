/*
 * Modal dialog that lists the twelve month names, preselects the current working month and, on
 * confirm, writes the chosen month and the exercise year into Global.Competencia before closing.
 * The buttons and the F5/F6 keys call the same handlers, so both paths behave the same.
 */
package contabil;

import componente.HotkeyDialog;
import componente.Util;

import comum.modelo.FrmPrincipal;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Troca o mês de trabalho (Global.Competencia) dentro do exercício. Confirmado, a tela principal
 * volta ao painel padrão, que mostra o novo mês na barra de situação. F5 fecha, F6 confirma.
 */
public class DlgMudarMes extends HotkeyDialog {

    /**
     * Kept so eventoF6 can refresh the owner window after the month changes.
     */
    private final Frame principal;
    final JComboBox txtMes = new JComboBox();

    public DlgMudarMes(Frame principal) {
        super(principal, true);
        this.principal = principal;
        setTitle("Alterar mês de trabalho");
        for (byte m = 1; m <= 12; m++) {
            txtMes.addItem(Util.getNomeMes(m));
        }
        // The index is the month minus one, so month 3 selects index 2 (March). A month of 0 or
        // less is clamped to January, so the index is never negative.
        txtMes.setSelectedIndex(Math.max(Global.Competencia.mes - 1, 0));
        JButton btnConfirmar = new JButton("Confirmar (F6)");
        JButton btnCancelar = new JButton("Cancelar (F5)");
        btnConfirmar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF6();
            }
        });
        btnCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("Mês de " + Global.exercicio + ":"));
        getContentPane().add(txtMes);
        getContentPane().add(btnConfirmar);
        getContentPane().add(btnCancelar);
        getRootPane().setDefaultButton(btnConfirmar);
        pack();
        setLocationRelativeTo(principal);
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    @Override
    protected void eventoF6() {
        // Converts back from the zero-based index, so index 11 stores 12. The year is forced to
        // the exercise, so the competence never leaves it.
        Global.Competencia.mes = (byte) (txtMes.getSelectedIndex() + 1);
        Global.Competencia.ano = Global.exercicio;
        dispose();
        // Only a FrmPrincipal owner is redrawn; any other frame just sees the dialog close.
        if (principal instanceof FrmPrincipal) {
            ((FrmPrincipal) principal).exibirCorpoPadrao();
        }
    }
}
