/*
 * Starts, at most once per JVM, a daemon thread that every 100 ms moves to the Swing event thread
 * and calls confirmar on each showing DlgConferencia, so exports that ask for a conference do not
 * stop the tests.
 */
package syriria;

import java.awt.Window;
import javax.swing.SwingUtilities;

/**
 * Confirms every conference dialog (DlgConferencia) that opens while a test runs, as the user
 * would after checking the items.
 */
public class Conferencia {

    private static Thread vigia;

    public static synchronized void confirmarTodas() {
        // Later calls return here, so only one watcher runs however many tests call this.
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
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof DlgConferencia && w.isShowing()) {
                                        ((DlgConferencia) w).confirmar();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // segue vigiando
                    }
                }
            }
        };
        // Daemon, so the endless loop does not keep the JVM alive after the tests end.
        vigia.setDaemon(true);
        vigia.start();
    }
}
