package teste;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Reads back what a report showed: takes the JasperPrint of the open JasperViewer, exports it to
 * PDF and returns pdftotext's text (the viewer is closed). Also runs the parte 8 data script.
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
     * Data and session of the parte 8 tests: runs src/test/resources/teste/parte8.sql (which
     * deletes and re-creates its rows) and leaves Global at exercise 2080, organ 080000, March.
     */
    public static componente.Acesso parte8() throws Exception {
        String script = new String(Files.readAllBytes(new File("src/test/resources/teste/parte8.sql").toPath()), "UTF-8")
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
}
