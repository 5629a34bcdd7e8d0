/*
 * Fills and shows the commitment note template from a caller-supplied SQL. The constructor fixes
 * the title and footer defaults. getRelatorio turns the SQL result into row maps through the
 * static linhas and fills the template, and exibirRelatorio hands the result to exibir and reports
 * failures in a dialog over owner. linhas and exibir are package-level helpers that
 * RptEmissaoEmpenhoRestoAnulado also calls.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.awt.Container;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Emissão de empenhos, sub-empenhos, anulações e liquidações (/rpt/emissaoempenho.jasper): uma
 * linha por documento da consulta, com as colunas DATA, ID_EMPENHO, NUMERO, ID_FICHA, FORNECEDOR,
 * DESPESA, HISTORICO e VALOR. Visualizar abre o JasperViewer; senão vai para a impressora padrão.
 */
public class RptEmissaoEmpenho {

    private final Container owner;
    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String subtitulo;
    private final String rodape;

    public RptEmissaoEmpenho(Container owner, Acesso acesso, boolean visualizar, String sql, String titulo, String subtitulo, String rodape) {
        this.owner = owner;
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        // A null or empty titulo or rodape falls back to its default. subtitulo is passed on as
        // given, null included.
        this.titulo = titulo == null || titulo.length() == 0 ? "NOTA DE EMPENHO" : titulo;
        this.subtitulo = subtitulo;
        this.rodape = rodape == null || rodape.length() == 0 ? Global.getRodape() : rodape;
    }

    /** O relatório preenchido. */
    public JasperPrint getRelatorio() throws JRException {
        Map<String, Object> parametros = new HashMap<String, Object>();
        // The pt-BR locale governs the template's number and date formatting.
        parametros.put(JRParameter.REPORT_LOCALE, new Locale("pt", "BR"));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("orgao", Global.Orgao.nome);
        parametros.put("rodape", rodape);
        return JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/emissaoempenho.jasper"), parametros,
                new JRMapCollectionDataSource((List) linhas(acesso, sql)));
    }

    public void exibirRelatorio() {
        try {
            exibir(getRelatorio(), visualizar);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(owner, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Linhas da consulta como mapas coluna → valor: inteiros como Integer, demais números como
     * Double, textos sem os brancos do fim.
     */
    static List<Map<String, Object>> linhas(Acesso acesso, String sql) {
        List<Map<String, Object>> linhas = new ArrayList<Map<String, Object>>();
        try {
            // The inner try closes the statement even when reading rows fails. The SQLException is
            // then rethrown unchecked.
            Statement st = acesso.getEddyConexao().createEddyStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> linha = new HashMap<String, Object>();
                    // The column count comes from the metadata. Every row map gets one entry per
                    // column.
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        // Normalizes JDBC types for the template fields. Short and Long become
                        // Integer through intValue, BigDecimal and Float become Double, and
                        // Integer and Double pass unchanged. For example, a NUMERIC 1234.50
                        // arrives as BigDecimal and is stored as the Double 1234.5.
                        if (v instanceof Short || v instanceof Long) {
                            v = ((Number) v).intValue();
                        } else if (v instanceof BigDecimal || v instanceof Float) {
                            v = ((Number) v).doubleValue();
                        } else if (v instanceof String) {
                            // Trailing whitespace, such as the padding of fixed-width columns, is
                            // removed; leading spaces remain.
                            v = Util.extrairStr(v).replaceAll("\\s+$", "");
                        }
                        // Keys are the column labels, trimmed and upper-cased, so the template
                        // reads an alias written as valor as VALOR. Two columns with the same
                        // label leave only the later value.
                        linha.put(md.getColumnLabel(i).trim().toUpperCase(), v);
                    }
                    linhas.add(linha);
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            // Wrapped unchecked, so getRelatorio need not declare SQLException; exibirRelatorio's
            // catch still handles it.
            throw new RuntimeException(e.getMessage(), e);
        }
        return linhas;
    }

    /** Mostra no JasperViewer ou imprime direto na impressora padrão. */
    static void exibir(JasperPrint impressao, boolean visualizar) throws JRException {
        // The viewer opens with exit-on-close off, and printing passes false to skip the print
        // dialog.
        if (visualizar) {
            new JasperViewer(impressao, false).setVisible(true);
        } else {
            JasperPrintManager.printReport(impressao, false);
        }
    }
}
