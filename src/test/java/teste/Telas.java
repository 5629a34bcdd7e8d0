package teste;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** Acha componentes numa tela aberta e clica nos links, como o usuário. */
public class Telas {

    /** O primeiro componente da classe dada dentro do contêiner (busca em profundidade). */
    public static <T> T achar(Container c, Class<T> classe) {
        for (Component f : c.getComponents()) {
            if (classe.isInstance(f)) {
                return classe.cast(f);
            }
            if (f instanceof Container) {
                T t = achar((Container) f, classe);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** O campo (coluna) de nome dado dentro do contêiner. */
    public static javax.swing.text.JTextComponent campo(Container c, String nome) {
        for (Component f : c.getComponents()) {
            if (f instanceof javax.swing.text.JTextComponent && nome.equals(f.getName())) {
                return (javax.swing.text.JTextComponent) f;
            }
            if (f instanceof Container) {
                javax.swing.text.JTextComponent t = campo((Container) f, nome);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Campo (atributo) do objeto ou de suas superclasses, mesmo privado. */
    public static <T> T atributo(Object o, String nome) throws Exception {
        return (T) campoHerdado(o, nome);
    }

    /** Tira o foco do campo, como quem passa para o próximo (os formulários buscam aí). */
    public static void sair(Component campo) {
        java.awt.event.FocusEvent e = new java.awt.event.FocusEvent(campo, java.awt.event.FocusEvent.FOCUS_LOST);
        for (java.awt.event.FocusListener l : campo.getFocusListeners()) {
            l.focusLost(e);
        }
    }

    public static void clicar(Component link) {
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    /** Seleciona na grade da tela a linha cuja coluna tem o valor dado; false se não há. */
    public static boolean selecionar(Container tela, int coluna, Object valor) {
        JTable t = achar(tela, JTable.class);
        for (int i = 0; i < t.getRowCount(); i++) {
            if (String.valueOf(t.getValueAt(i, coluna)).equals(String.valueOf(valor))) {
                t.setRowSelectionInterval(i, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Texto (pdftotext) do relatório que a tela abriu no JasperViewer; fecha o visualizador.
     * Sem relatório aberto devolve null.
     */
    public static String relatorioAberto() throws Exception {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof net.sf.jasperreports.view.JasperViewer && w.isDisplayable()) {
                Object viewer = campoHerdado(w, "viewer");
                net.sf.jasperreports.engine.JasperPrint impressao = (net.sf.jasperreports.engine.JasperPrint) campoHerdado(viewer, "jasperPrint");
                w.dispose();
                java.io.File pdf = java.io.File.createTempFile("relatorio", ".pdf");
                net.sf.jasperreports.engine.JasperExportManager.exportReportToPdfFile(impressao, pdf.getPath());
                Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").redirectErrorStream(true).start();
                String texto = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                p.waitFor();
                pdf.delete();
                return texto;
            }
        }
        return null;
    }

    private static Object campoHerdado(Object o, String nome) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // segue na superclasse
            }
        }
        throw new NoSuchFieldException(nome);
    }
}
