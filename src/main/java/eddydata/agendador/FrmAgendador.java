/*
 * Non-modal dialog that schedules one long task, either the year's recontabilization or a database
 * backup, at a typed date and time on a timer shared by every opening of the dialog. Pending
 * schedules live in a static list model, so they survive closing and reopening. Each entry removes
 * itself from the list when it fires, and the cancel button cancels the selected task and removes
 * it. The timer's thread is a daemon, so pending tasks do not run once the application exits.
 */
package eddydata.agendador;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import contabil.FrmRecontabilizar;
import contabil.FrmRecontabilizar2013;
import contabil.FrmRecontabilizar2014;
import contabil.Global;
import contabil.backup.FBBackup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Agendador de processos: roda, na data e hora dadas e enquanto o sistema estiver aberto, um dos
 * processos longos do sistema (refazer a contabilização do exercício, o backup do banco). A lista
 * mostra os agendamentos pendentes, que podem ser cancelados. F5 fecha.
 */
public class FrmAgendador extends HotkeyDialog {

    static final String RECONTABILIZAR = "Refazer contabilização do exercício";
    static final String BACKUP = "Backup do banco de dados";
    /**
     * A single daemon thread runs every task in turn, so a long backup delays any task due after
     * it.
     */
    private static final Timer relogio = new Timer("agendador", true);
    /** Agendamentos pendentes, de todas as aberturas do agendador. */
    static final DefaultListModel agendados = new DefaultListModel();

    /** Um processo agendado; o texto é o que a lista mostra. */
    static class Agendamento extends TimerTask {

        private final String texto;
        private final Runnable processo;

        Agendamento(String texto, Runnable processo) {
            this.texto = texto;
            this.processo = processo;
        }

        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    agendados.removeElement(Agendamento.this);
                }
            });
            // The backup runs right here on the timer thread, while the recontabilization runnable
            // only posts its work to the event thread.
            processo.run();
        }

        @Override
        public String toString() {
            return texto;
        }
    }

    private final Acesso acesso;
    /**
     * agendar compares the selection with BACKUP only, so any other item means recontabilization.
     */
    final JComboBox txtProcesso = new JComboBox(new String[]{RECONTABILIZAR, BACKUP});
    /**
     * Defaults: today's date, 22:00, and a backup file in the user's home directory.
     */
    final JTextField txtData = new JTextField(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), 10);
    final JTextField txtHora = new JTextField("22:00", 5);
    final JTextField txtArquivo = new JTextField(System.getProperty("user.home") + "/contabil.fbk", 30);
    private final JList lstAgendados = new JList(agendados);

    public FrmAgendador(Frame owner, Acesso acesso) {
        super(owner, false);
        this.acesso = acesso;
        setTitle("Agendador de processos");
        JPanel pnlCampos = new JPanel(new GridLayout(0, 2, 4, 4));
        pnlCampos.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pnlCampos.add(new JLabel("Processo:"));
        pnlCampos.add(txtProcesso);
        pnlCampos.add(new JLabel("Data (dd/mm/aaaa):"));
        pnlCampos.add(txtData);
        pnlCampos.add(new JLabel("Hora (hh:mm):"));
        pnlCampos.add(txtHora);
        pnlCampos.add(new JLabel("Arquivo do backup:"));
        pnlCampos.add(txtArquivo);
        JButton btnAgendar = new JButton("Agendar");
        JButton btnCancelar = new JButton("Cancelar agendamento");
        JButton btnFechar = new JButton("Fechar (F5)");
        btnAgendar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                agendar();
            }
        });
        btnCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancelling prevents a run that has not started yet; a task that is already
                // running is not stopped.
                Agendamento a = (Agendamento) lstAgendados.getSelectedValue();
                if (a != null) {
                    a.cancel();
                    agendados.removeElement(a);
                }
            }
        });
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF5();
            }
        });
        JPanel pnlLista = new JPanel(new BorderLayout());
        pnlLista.setBorder(BorderFactory.createTitledBorder("Agendados"));
        pnlLista.add(new JScrollPane(lstAgendados), BorderLayout.CENTER);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnAgendar);
        pnlBotoes.add(btnCancelar);
        pnlBotoes.add(btnFechar);
        getContentPane().add(pnlCampos, BorderLayout.NORTH);
        getContentPane().add(pnlLista, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Agenda o processo escolhido para a data e hora dadas, que devem estar no futuro. */
    Agendamento agendar() {
        Date quando;
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // Strict parsing rejects input such as day 31 of February or hour 25 instead of
            // rolling it over into a later date.
            f.setLenient(false);
            quando = f.parse(txtData.getText().trim() + " " + txtHora.getText().trim());
        } catch (ParseException e) {
            Util.mensagemAlerta("Data ou hora inválida.");
            return null;
        }
        // Only a strictly future moment is accepted, since the timer would run a past date
        // immediately.
        if (!quando.after(new Date())) {
            Util.mensagemAlerta("Informe uma data e hora futuras.");
            return null;
        }
        String processo = txtProcesso.getSelectedItem().toString();
        Agendamento a = new Agendamento(processo + " em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(quando),
                processo.equals(BACKUP) ? backup(txtArquivo.getText().trim()) : recontabilizar());
        agendados.addElement(a);
        relogio.schedule(a, quando);
        // Returns the scheduled task, or null when the input was rejected.
        return a;
    }

    /** Abre a recontabilização do exercício (a do plano do ano, como o menu) e a inicia para o ano todo. */
    private Runnable recontabilizar() {
        return new Runnable() {

            public void run() {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // The form is chosen when the task fires, not when it is scheduled: before
                        // 2013, exactly 2013, or later, by the current Global.exercicio.
                        FrmRecontabilizar f = Global.exercicio < 2013 ? new FrmRecontabilizar(acesso)
                                : Global.exercicio == 2013 ? new FrmRecontabilizar2013(acesso) : new FrmRecontabilizar2014(acesso);
                        f.setVisible(true);
                        f.iniciarProcesso();
                    }
                });
            }
        };
    }

    private static Runnable backup(final String arquivo) {
        return new Runnable() {

            public void run() {
                Exception falha = null;
                try {
                    FBBackup.fazerBackup(Global.propriedades, arquivo);
                } catch (Exception e) {
                    falha = e;
                }
                // The failure is copied into a final variable so the event-thread runnable can
                // report it; any Exception counts as a failed backup.
                final Exception erro = falha;
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (erro == null) {
                            Util.mensagemInformacao("Backup agendado concluído: " + arquivo);
                        } else {
                            Util.erro("Falha no backup agendado.", erro);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void eventoF5() {
        // Closing leaves scheduled tasks pending, because the timer and the list model are static.
        dispose();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Reattaches the shared model each time the dialog is displayed again.
        lstAgendados.setModel(agendados);
    }

    @Override
    public void removeNotify() {
        // Swapping in an empty model detaches the list from the shared static model, so the closed
        // dialog stays off that model's listener list.
        lstAgendados.setModel(new DefaultListModel());
        super.removeNotify();
    }
}
