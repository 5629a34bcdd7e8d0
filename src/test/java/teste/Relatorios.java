package teste;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Scanner;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

/** Part-10 report helpers: the data set, the text of the reports the code opened, private members. */
public class Relatorios {

    /**
     * Loads src/test/resources/teste/parte10.sql (exercise 2026, órgãos 100000 and 010000, ids
     * 10000-10999; it deletes its own rows first) and logs in as órgão 100000, Brazilian format.
     */
    public static void dados() throws Exception {
        Banco.acesso();
        Locale.setDefault(new Locale("pt", "BR"));
        InputStream in = Relatorios.class.getResourceAsStream("/teste/parte10.sql");
        String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        for (String s : sql.split(";\n")) {
            if (s.trim().length() > 0) {
                Banco.executar(s);
            }
        }
        orgao("100000", "PREFEITURA DE TESTE");
    }

    public static void orgao(String id, String nome) throws Exception {
        Banco.acesso();
        contabil.Global.Orgao.id = id;
        contabil.Global.Orgao.nome = nome;
    }

    /** Banco.acesso() logged in as the part-10 órgão 100000. */
    public static componente.Acesso acesso() throws Exception {
        componente.Acesso a = Banco.acesso();
        orgao("100000", "PREFEITURA DE TESTE");
        return a;
    }

    /** Text of the reports now open in JasperViewer windows (closing them); "" when none is open. */
    public static String visor() throws Exception {
        StringBuilder texto = new StringBuilder();
        for (Window w : Window.getWindows()) {
            if (w instanceof JasperViewer && w.isDisplayable()) {
                Field f = JasperViewer.class.getDeclaredField("viewer");
                f.setAccessible(true);
                Field p = net.sf.jasperreports.view.JRViewer.class.getDeclaredField("jasperPrint");
                p.setAccessible(true);
                texto.append(texto((JasperPrint) p.get(f.get(w))));
                final Window janela = w;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        janela.dispose();
                    }
                });
            }
        }
        return texto.toString();
    }

    public static String texto(JasperPrint impressao) throws Exception {
        File pdf = File.createTempFile("rel", ".pdf");
        JasperExportManager.exportReportToPdfFile(impressao, pdf.getPath());
        return pdftotext(pdf);
    }

    public static String pdftotext(File pdf) throws Exception {
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").redirectErrorStream(true).start();
        String t = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        p.waitFor();
        return t;
    }

    public static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }

    /**
     * Calls the object's own (private) method by name on the event thread, as a button of the
     * screen would; the arguments' classes must match the parameters.
     */
    public static Object chamar(final Object alvo, String nome, final Object... args) throws Exception {
        for (final Method m : alvo.getClass().getDeclaredMethods()) {
            if (m.getName().equals(nome) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                final Object[] r = new Object[2];
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            r[0] = m.invoke(alvo, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            r[1] = e.getCause();
                        } catch (Exception e) {
                            r[1] = e;
                        }
                    }
                });
                if (r[1] != null) {
                    throw r[1] instanceof Exception ? (Exception) r[1] : new RuntimeException((Throwable) r[1]);
                }
                return r[0];
            }
        }
        throw new NoSuchMethodException(nome);
    }
}
