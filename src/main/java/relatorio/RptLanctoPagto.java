/*
 * Turns a payment query into one map per row for a JasperReports template chosen in the
 * constructor. The two overridden hooks give ModeloAbstratoRelatorio the header parameters and the
 * data source, and exibirRelatorio starts the run through emitir. The subelemento flag decides
 * which column positions are read for the trailing fields.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Listagem de pagamentos (DlgImprimirPagto). O SQL traz DATA, ID_EMPENHO, FORNECEDOR, CONTA, VALOR,
 * DOCUMENTO e NUMERO nas sete primeiras colunas; com subelemento, também SUBELEMENTO, RECURSO1,
 * RECURSO2, ID_PAGTO, ID_ORDEM e UNIDADE; sem ele (extra-orçamentário), ID_ORDEM é a oitava. Com
 * agruparUnidade as linhas saem agrupadas por unidade.
 */
public class RptLanctoPagto extends ModeloAbstratoRelatorio {

    private final Acesso acesso;
    private final Boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String subtitulo;
    private final boolean subelemento;

    public RptLanctoPagto(Dialog dlg, Acesso acesso, Boolean visualizar, String sql, String titulo, String subtitulo,
            boolean subelemento, boolean agruparUnidade) {
        // Starts with a count of 0; obterFonteDados sets the real count once the rows are loaded.
        super(0, agruparUnidade ? "/rpt/lancto_pagto_unidade.jasper" : "/rpt/lancto_pagto.jasper");
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.subelemento = subelemento;
    }

    public void exibirRelatorio() {
        try {
            emitir(visualizar);
        } catch (Exception e) {
            // Any failure from emitir is reported through Util.erro instead of propagating.
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    @Override
    protected void parametrosRelatorio(Map parametros) {
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("orgao", Global.Orgao.nome);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // Here the date comes first and the user name second.
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        parametros.put("empresa", Global.getRodape());
    }

    @Override
    protected JRDataSource obterFonteDados() {
        Vector linhas = acesso.getVector(sql);
        // The count is set before the loop so that each incrementarProgresso call is measured
        // against it.
        setQuantidadeRegistro(linhas.size());
        List<Map<String, ?>> lista = new ArrayList<Map<String, ?>>();
        for (Object o : linhas) {
            Object[] l = (Object[]) o;
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("data", Util.extrairDate(l[0]));
            int numero = Util.extrairInteiro(l[6]);
            // The number from column 7 is appended only when positive, so a zero number gives just
            // the formatted id.
            m.put("empenho", Util.formatar("0000", l[1]) + (numero > 0 ? "/" + Util.formatar("000", numero) : ""));
            m.put("fornecedor", Util.extrairStr(l[2]));
            m.put("conta", Util.extrairStr(l[3]));
            m.put("valor", Util.extrairDouble(l[4]));
            m.put("documento", Util.extrairStr(l[5]));
            // Subelement layout: column 8 is the subelement, RECURSO2 (column 10) is used when
            // non-empty and otherwise RECURSO1 (column 9), column 12 is the payment order and
            // column 13 the unit.
            if (subelemento) {
                m.put("subelemento", Util.extrairStr(l[7]));
                m.put("recurso", Util.extrairStr(l[9]).length() > 0 ? Util.extrairStr(l[9]) : Util.extrairStr(l[8]));
                m.put("op", Util.extrairStr(l[11]));
                m.put("unidade", Util.extrairStr(l[12]));
            } else {
                // Without subelement the payment order is column 8.
                m.put("op", Util.extrairStr(l[7]));
            }
            lista.add(m);
            incrementarProgresso();
        }
        return new JRMapCollectionDataSource(lista);
    }
}
