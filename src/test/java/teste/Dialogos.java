package teste;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's message and question dialogs while a test runs: each JOptionPane that
 * shows up gets the answer queued with {@link #responder} (an option index, or a text for
 * input dialogs; index 0 = Sim/OK when nothing is queued) and its message is kept for asserts.
 */
public class Dialogos {

    private static final List<String> mensagens = new ArrayList<String>();
    private static final List<Object> respostas = new ArrayList<Object>();
    private static Thread vigia;
    /** Dialogs seen in the previous scan: a dialog is answered only once it has been up a while,
     *  so the answer can't land before Dialog.show starts waiting for it. */
    private static final java.util.Set<Window> vistos = new java.util.HashSet<Window>();

    public static synchronized void iniciar() {
        mensagens.clear();
        respostas.clear();
        if (vigia != null) {
            return;
        }
        vigia = new Thread() {

            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable() {

                            @Override
                            public void run() {
                                java.util.Set<Window> agora = new java.util.HashSet<Window>();
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isVisible()) {
                                        JOptionPane p = procurar((JDialog) w);
                                        if (p != null && vistos.contains(w)) {
                                            responder(p, (JDialog) w);
                                        } else if (p != null) {
                                            agora.add(w);
                                        }
                                    }
                                }
                                vistos.clear();
                                vistos.addAll(agora);
                            }
                        });
                    } catch (Throwable e) {
                        // segue vigiando
                    }
                }
            }
        };
        vigia.setDaemon(true);
        vigia.start();
    }

    /** Queues the answer for the next dialog: an Integer option index or a String input. */
    public static synchronized void responder(Object resposta) {
        respostas.add(resposta);
    }

    /** Messages shown so far. */
    public static synchronized List<String> mensagens() {
        return new ArrayList<String>(mensagens);
    }

    private static JOptionPane procurar(Container c) {
        for (Component f : c.getComponents()) {
            if (f instanceof JOptionPane) {
                return (JOptionPane) f;
            }
            if (f instanceof Container) {
                JOptionPane p = procurar((Container) f);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private static synchronized void responder(JOptionPane p, JDialog d) {
        mensagens.add(String.valueOf(p.getMessage()));
        Object r = respostas.isEmpty() ? Integer.valueOf(0) : respostas.remove(0);
        if (r instanceof String) {
            p.setInputValue(r);
            p.setValue(JOptionPane.OK_OPTION);
        } else {
            int i = (Integer) r;
            Object[] opcoes = p.getOptions();
            p.setValue(opcoes != null && i < opcoes.length ? opcoes[i] : Integer.valueOf(i));
        }
        d.setVisible(false);
        d.dispose();
    }
}
