/*
 * Builds the filled JasperReports print for the commitment listing by executing unit. getRelatorio
 * loads the dialog's query rows through RptEmissaoEmpenho.linhas, adds a VALOR to each row from
 * Funcao.getSaldoEmpenhado, and fills one of two compiled templates. exibirRelatorio runs
 * getRelatorio and passes the print to RptEmissaoEmpenho.exibir, turning any failure into a
 * message box over dlg.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.awt.Dialog;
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
 * Listagem de empenhos por unidade executora: as linhas da consulta do diálogo com o saldo
 * empenhado de cada empenho (VALOR), agrupadas por unidade (/rpt/empenhounidade.jasper) quando
 * dividida, ou numa lista só com a unidade em coluna (/rpt/empenhounidade_lista.jasper).
 */
public class RptEmpenhoUnidade {

    private final Dialog dlg;
    private final Acesso acesso;
    private final Boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String subtitulo;
    /**
     * Chooses the template: true groups rows by unit, false gives one flat list with the unit as a
     * column.
     */
    private final boolean dividida;

    public RptEmpenhoUnidade(Dialog dlg, Acesso acesso, Boolean visualizar, String sql, String titulo, String subtitulo, String tipo,
            String data1, String data2, boolean dividida) {
        this.dlg = dlg;
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.dividida = dividida;
    }

    public JasperPrint getRelatorio() throws JRException {
        List<Map<String, Object>> linhas = RptEmissaoEmpenho.linhas(acesso, sql);
        for (Map<String, Object> l : linhas) {
            // One balance lookup per row, keyed by the row's ID_REGEMPENHO; put replaces any VALOR
            // the query itself already returned.
            l.put("VALOR", Funcao.getSaldoEmpenhado(acesso, Util.extrairInteiro(l.get("ID_REGEMPENHO"))));
        }
        Map<String, Object> parametros = new HashMap<String, Object>();
        // The pt-BR locale drives how the template formats numbers and dates.
        parametros.put(JRParameter.REPORT_LOCALE, new Locale("pt", "BR"));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("orgao", Global.Orgao.nome);
        String rpt = dividida ? "/rpt/empenhounidade.jasper" : "/rpt/empenhounidade_lista.jasper";
        // The raw List cast lets the List<Map<String, Object>> pass where the data source expects
        // a collection of Map<String, ?>.
        return JasperFillManager.fillReport(getClass().getResourceAsStream(rpt), parametros, new JRMapCollectionDataSource((List) linhas));
    }

    public void exibirRelatorio() {
        try {
            RptEmissaoEmpenho.exibir(getRelatorio(), visualizar);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(dlg, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }
}
