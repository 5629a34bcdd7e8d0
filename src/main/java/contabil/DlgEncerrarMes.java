/*
 * Modal dialog with twelve checkboxes, each initialised from Funcao.mesEncerradoContabil for the
 * given organ and exercise. Saving rewrites every month row of that organ and exercise in one
 * transaction: a single delete, then one insert per checked month. After a successful save the
 * table mirrors the checkboxes exactly. The buttons route to the same handlers as the F5 and F6
 * keys.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Encerramento mensal da contabilidade: cada mês marcado fica encerrado para o órgão e exercício
 * (uma linha em CONTABIL_ENCERRAMENTO, lida por Funcao.mesEncerradoContabil); desmarcar reabre.
 * F5 fecha, F6 salva.
 */
public class DlgEncerrarMes extends HotkeyDialog {

    private final Acesso acesso;
    private final String orgao;
    private final int exercicio;
    /**
     * Index m - 1 holds month m. The constructor and salvar both rely on this mapping.
     */
    final JCheckBox[] chkMes = new JCheckBox[12];

    public DlgEncerrarMes(Acesso acesso, String orgao, int exercicio) {
        super(null, true);
        this.acesso = acesso;
        this.orgao = orgao;
        this.exercicio = exercicio;
        setTitle("Encerramento mensal - " + exercicio);
        // Zero rows with three columns lets the grid add rows as needed, so twelve boxes give four
        // rows of three.
        JPanel pnlMeses = new JPanel(new GridLayout(0, 3, 8, 4));
        pnlMeses.setBorder(BorderFactory.createTitledBorder("Meses encerrados"));
        for (int m = 1; m <= 12; m++) {
            // Each month asks mesEncerradoContabil separately, so opening the dialog makes twelve
            // lookups.
            chkMes[m - 1] = new JCheckBox(Util.getNomeMes((byte) m), Funcao.mesEncerradoContabil(acesso, orgao, exercicio, m));
            pnlMeses.add(chkMes[m - 1]);
        }
        JButton btnSalvar = new JButton("Salvar (F6)");
        JButton btnFechar = new JButton("Fechar (F5)");
        btnSalvar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF6();
            }
        });
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnSalvar);
        pnlBotoes.add(btnFechar);
        getContentPane().add(pnlMeses, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        pack();
        centralizar();
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    @Override
    protected void eventoF6() {
        // The dialog closes only after a successful save. After a failure it stays open with the
        // user's marks, so saving can be retried.
        if (salvar()) {
            Util.mensagemInformacao("Encerramento salvo.");
            dispose();
        }
    }

    /** Grava os meses marcados como encerrados (e reabre os desmarcados) numa transação. */
    boolean salvar() {
        EddyConnection c = acesso.novaTransacao();
        try {
            // Deleting all twelve months first is what reopens unchecked months: they simply get
            // no new row, so they need no statement of their own.
            PreparedStatement ps = c.prepareStatement("DELETE FROM CONTABIL_ENCERRAMENTO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES BETWEEN 1 AND 12");
            ps.setString(1, orgao);
            ps.setInt(2, exercicio);
            ps.executeUpdate();
            ps.close();
            // One prepared insert is reused, with fresh parameters for each checked month. No
            // checked months means the organ ends with no closed month in this exercise.
            ps = c.prepareStatement("INSERT INTO CONTABIL_ENCERRAMENTO (ID_ORGAO, ID_EXERCICIO, MES) VALUES (?, ?, ?)");
            for (int m = 1; m <= 12; m++) {
                if (chkMes[m - 1].isSelected()) {
                    ps.setString(1, orgao);
                    ps.setInt(2, exercicio);
                    ps.setInt(3, m);
                    ps.executeUpdate();
                }
            }
            ps.close();
            // Commit is reached only after every insert succeeds. A SQLException jumps to the
            // catch, which reports the error and returns false.
            c.commit();
            return true;
        } catch (SQLException e) {
            Util.erro("Falha ao salvar o encerramento.", e);
            return false;
        } finally {
            // The connection is closed on both paths. An error while closing is only printed and
            // does not change the result.
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
