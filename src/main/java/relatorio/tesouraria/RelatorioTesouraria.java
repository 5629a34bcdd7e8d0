/*
 * Builds the shared report header parameters, fills a compiled report from the classpath, and then
 * shows or prints it. The Rpt classes call parametros first, add their own keys, pass the map to
 * preencher, and hand the result to exibir.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Partes comuns dos relatórios da tesouraria: o cabeçalho (órgão, brasão, rodapé, usuário e
 * data, estado, exercício, título) e o preenchimento do .jasper, mostrado ou impresso.
 */
public class RelatorioTesouraria {

    /** Parâmetros do cabeçalho (orgao, logo, empresa, usuario_data, setor, estado, exercicio, titulo), números em pt-BR. */
    public static Map parametros(Acesso acesso, String titulo) {
        // The map is raw because JasperFillManager takes a plain Map. Callers add or overwrite
        // keys such as subtitulo and estado after this returns.
        Map parametros = new HashMap();
        byte[] brasao_bytes = null;
        try {
            // Reads the órgão selected by Global.Orgao.id. When no row matches, orgao and estado
            // are never put and brasao_bytes stays null. Any SQL failure is rethrown unchecked,
            // with the original exception as cause.
            ResultSet qry = acesso.getQuery("SELECT NOME, BRASAO, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
            if (qry.next()) {
                parametros.put("orgao", qry.getString(1));
                brasao_bytes = qry.getBytes(2);
                parametros.put("estado", qry.getString(3));
            }
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        ImageIcon brasao = new ImageIcon();
        // Without a stored brasão the icon holds no image, so the logo parameter carries no
        // picture instead of failing.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", Global.Usuario.nome + " - " + Util.parseSqlToBrDate(new Date()));
        parametros.put("setor", null);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        // The pt-BR locale makes the report format numbers and dates the Brazilian way, e.g.
        // 1.234,56.
        parametros.put(JRParameter.REPORT_LOCALE, new Locale("pt", "BR"));
        return parametros;
    }

    /** Preenche /rpt/NOME.jasper com os parâmetros e os dados. */
    public static JasperPrint preencher(String nome, Map parametros, JRDataSource dados) throws JRException {
        InputStream input = RelatorioTesouraria.class.getResourceAsStream("/rpt/" + nome + ".jasper");
        // getResourceAsStream returns null for an unknown name, so this raises a JRException
        // naming the report instead of a failure inside fillReport.
        if (input == null) {
            throw new JRException("Relatório não encontrado internamente: " + nome);
        }
        return JasperFillManager.fillReport(input, parametros, dados);
    }

    /** Mostra (visualizar) ou imprime o relatório preenchido. */
    public static void exibir(JasperPrint impressao, boolean visualizar) throws JRException {
        // The viewer opens with exit-on-close off, so closing it leaves the application running.
        // Otherwise the report is sent to the printer without a print dialog.
        if (visualizar) {
            new JasperViewer(impressao, false).setVisible(true);
        } else {
            JasperPrintManager.printReport(impressao, false);
        }
    }
}
