/*
 * Modal dialog that asks for a backup file path, pre-filled with a timestamped .fbk name under the
 * user's home folder, and runs a Firebird backup to it. eventoF6, reached from the button or the
 * F6 key, disables the button, runs the static fazerBackup on a new thread and then, back on the
 * Swing event thread, re-enables the button and reports the outcome. fazerBackup takes server,
 * port, user, password and database from the properties it receives, so it can also run without
 * the dialog.
 */
package contabil.backup;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Propriedades;
import componente.Util;

import contabil.Global;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.firebirdsql.management.FBBackupManager;

/**
 * Cópia de segurança do banco do sistema (gbak pelo serviço do Firebird, FBBackupManager) para o
 * arquivo escolhido; o servidor grava o arquivo, então o caminho é o da máquina do servidor.
 * F5 fecha, F6 inicia.
 */
public class FBBackup extends HotkeyDialog {

    final JTextField txtArquivo = new JTextField(35);
    private final JLabel lblStatus = new JLabel(" ");
    private final JButton btnIniciar = new JButton("Iniciar backup (F6)");

    public FBBackup(Frame owner, Acesso acesso) {
        super(owner, true);
        setTitle("Backup do banco de dados");
        // The pattern has minute resolution, so two dialogs opened in the same minute suggest the
        // same file name.
        txtArquivo.setText(new File(System.getProperty("user.home"), "contabil_"
                + new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date()) + ".fbk").getPath());
        JButton btnEscolher = new JButton("...");
        btnEscolher.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                // The chooser starts on whatever path is currently typed.
                fc.setSelectedFile(new File(txtArquivo.getText()));
                if (fc.showSaveDialog(FBBackup.this) == JFileChooser.APPROVE_OPTION) {
                    txtArquivo.setText(fc.getSelectedFile().getPath());
                }
            }
        });
        btnIniciar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                eventoF6();
            }
        });
        JPanel pnlArquivo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlArquivo.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        pnlArquivo.add(new JLabel("Arquivo:"));
        pnlArquivo.add(txtArquivo);
        pnlArquivo.add(btnEscolher);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnIniciar);
        lblStatus.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        getContentPane().add(pnlArquivo, BorderLayout.NORTH);
        getContentPane().add(lblStatus, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    /** Faz o backup em segundo plano e avisa ao terminar. */
    @Override
    protected void eventoF6() {
        // The disabled button doubles as the running flag, so pressing F6 during a backup does
        // nothing.
        if (!btnIniciar.isEnabled()) {
            return;
        }
        final String arquivo = txtArquivo.getText().trim();
        // Only the trimmed path is used; a blank one is rejected before the button is disabled.
        if (arquivo.isEmpty()) {
            Util.mensagemAlerta("Informe o arquivo do backup.");
            return;
        }
        btnIniciar.setEnabled(false);
        lblStatus.setText("Fazendo o backup...");
        new Thread() {

            @Override
            public void run() {
                // Any exception, including a NumberFormatException from a non-numeric port, is
                // caught and kept so the outcome can be reported on the event thread.
                Exception falha = null;
                try {
                    fazerBackup(Global.propriedades, arquivo);
                } catch (Exception e) {
                    falha = e;
                }
                // The failure is copied to a final variable because the anonymous Runnable below
                // can only read final locals.
                final Exception erro = falha;
                // Button and label are Swing components, so their update is posted to the event
                // thread instead of being done on this work thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        btnIniciar.setEnabled(true);
                        lblStatus.setText(erro == null ? "Backup concluído: " + arquivo : "Falha no backup.");
                        if (erro != null) {
                            Util.erro("Falha ao fazer o backup.", erro);
                        }
                    }
                });
            }
        }.start();
    }

    /** Backup do banco do acesso.ini (servidor, porta, banco, usuário e senha) no arquivo dado. */
    public static void fazerBackup(Propriedades propriedades, String arquivo) throws SQLException {
        FBBackupManager backup = new FBBackupManager();
        // Server and port fall back to localhost and 3050; user, password and database have no
        // default and are passed as read.
        backup.setHost(propriedades.getProperty("servidor", "localhost"));
        backup.setPort(Integer.parseInt(propriedades.getProperty("porta", "3050")));
        backup.setUser(propriedades.getProperty("usuario"));
        backup.setPassword(propriedades.getProperty("senha"));
        backup.setDatabase(propriedades.getProperty("banco"));
        backup.setBackupPath(arquivo);
        // Blocks until the server finishes the backup or fails, reporting failure as SQLException.
        backup.backupDatabase();
    }
}
