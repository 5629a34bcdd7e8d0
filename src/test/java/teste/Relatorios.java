package teste;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Scanner;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Reads back what a report showed: takes the JasperPrint of the open JasperViewer, exports it to
 * PDF and returns pdftotext's text (the viewer is closed). Also runs the 2080 report data script,
 * and the 2026 fiscal report data set and helpers.
 */
public class Relatorios {

    /** Text of the report in the last JasperViewer opened, or null when none is open. */
    public static String texto() throws Exception {
        JasperPrint print = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof JasperViewer && w.isDisplayable()) {
                Field f = JasperViewer.class.getDeclaredField("viewer");
                f.setAccessible(true);
                Field c = JRViewer.class.getDeclaredField("jasperPrint");
                c.setAccessible(true);
                print = (JasperPrint) c.get(f.get(w));
                w.dispose();
            }
        }
        if (print == null) {
            return null;
        }
        File pdf = File.createTempFile("rpt", ".pdf");
        File txt = new File(pdf.getPath() + ".txt");
        JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
        new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), txt.getPath()).start().waitFor();
        String texto = new String(Files.readAllBytes(txt.toPath()), "UTF-8");
        pdf.delete();
        txt.delete();
        return texto;
    }

    /**
     * Data and session of the 2080 report tests: runs src/test/resources/teste/movimento2080.sql (which
     * deletes and re-creates its rows) and leaves Global at exercise 2080, organ 080000, March.
     */
    public static componente.Acesso movimento2080() throws Exception {
        String script = new String(Files.readAllBytes(new File("src/test/resources/teste/movimento2080.sql").toPath()), "UTF-8")
                .replaceAll("(?m)^--.*$", "");
        for (String sql : script.split(";\\s*\\n")) {
            if (sql.trim().length() > 0) {
                Banco.executar(sql.trim());
            }
        }
        componente.Acesso acesso = Banco.acesso();
        contabil.Global.exercicio = 2080;
        contabil.Global.Competencia.ano = 2080;
        contabil.Global.Competencia.mes = 3;
        contabil.Global.Orgao.id = "080000";
        contabil.Global.Orgao.nome = "PREFEITURA DE OITO RIOS";
        return acesso;
    }

    // Fiscal reports of 2026 ---------------------------------------------------------------


    /**
     * Loads src/test/resources/teste/fiscal2026.sql (exercise 2026, órgãos 100000 and 010000, ids
     * 10000-10999; it deletes its own rows first) and logs in as órgão 100000, Brazilian number
     * format until fimFiscal2026.
     */
    public static void fiscal2026() throws Exception {
        Banco.acesso();
        if (localeAnterior == null) {
            localeAnterior = Locale.getDefault();
        }
        Locale.setDefault(new Locale("pt", "BR"));
        InputStream in = Relatorios.class.getResourceAsStream("/teste/fiscal2026.sql");
        String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        for (String s : sql.split(";\n")) {
            if (s.trim().length() > 0) {
                Banco.executar(s);
            }
        }
        orgao("100000", "PREFEITURA DE TESTE");
    }

    private static Locale localeAnterior;

    /** Puts back the number format the other tests read (call from @AfterClass after fiscal2026). */
    public static void fimFiscal2026() {
        if (localeAnterior != null) {
            Locale.setDefault(localeAnterior);
            localeAnterior = null;
        }
    }

    public static void orgao(String id, String nome) throws Exception {
        Banco.acesso();
        contabil.Global.Orgao.id = id;
        contabil.Global.Orgao.nome = nome;
    }

    /** Banco.acesso() logged in as the fiscal2026 órgão 100000. */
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
        for (Class<?> c = alvo.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f.get(alvo);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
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
