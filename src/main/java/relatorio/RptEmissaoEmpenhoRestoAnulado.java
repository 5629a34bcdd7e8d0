/*
 * Fills the restos-a-pagar annulment note from a caller-supplied SQL and shows or prints it. It
 * reuses RptEmissaoEmpenho.linhas for the row maps and RptEmissaoEmpenho.exibir for output. It
 * passes no rodape parameter and reports failures in a dialog without a parent window.
 */
package relatorio;

import componente.Acesso;

import contabil.Global;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Nota de anulação de restos a pagar (/rpt/emissaoempenhorestoanulado.jasper): os empenhos EMR
 * cancelados por variação, com o valor anulado e o histórico da variação.
 */
public class RptEmissaoEmpenhoRestoAnulado {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String subtitulo;

    public RptEmissaoEmpenhoRestoAnulado(Acesso acesso, boolean visualizar, String sql, String titulo, String subtitulo, String tipo_despesa) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        // A null or empty titulo falls back to the default, and subtitulo is kept as given.
        this.titulo = titulo == null || titulo.length() == 0 ? "ANULAÇÃO DE RESTOS A PAGAR" : titulo;
        this.subtitulo = subtitulo;
    }

    public JasperPrint getRelatorio() throws JRException {
        Map<String, Object> parametros = new HashMap<String, Object>();
        parametros.put(JRParameter.REPORT_LOCALE, new Locale("pt", "BR"));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("orgao", Global.Orgao.nome);
        // Row keys are the upper-cased column labels of sql, so its aliases have to match the
        // template's field names.
        return JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/emissaoempenhorestoanulado.jasper"), parametros,
                new JRMapCollectionDataSource((List) RptEmissaoEmpenho.linhas(acesso, sql)));
    }

    public void exibirRelatorio() {
        try {
            // Any failure while filling or output ends in the error dialog, including the
            // unchecked exception linhas throws.
            RptEmissaoEmpenho.exibir(getRelatorio(), visualizar);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }
}
