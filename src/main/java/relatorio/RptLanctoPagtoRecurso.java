/*
 * Turns the per-resource payment query into one map per row for /rpt/lancto_pagto_recurso.jasper,
 * through the ModeloAbstratoRelatorio hooks for header parameters and data source. Grouping by
 * resource relies on the query's ordering; the rows are not sorted here.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Listagem de pagamentos por recurso (DlgImprimirPagtoRecurso). O SQL traz DATA, ID_EMPENHO,
 * FORNECEDOR, CONTA, VALOR, DOCUMENTO, RECURSO e, fora do extra-orçamentário, ID_ORDEM, já ordenado
 * pelo recurso; qtde é o número de linhas, para a barra de progresso.
 */
public class RptLanctoPagtoRecurso extends ModeloAbstratoRelatorio {

    private final Acesso acesso;
    private final Boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String subtitulo;

    public RptLanctoPagtoRecurso(Acesso acesso, Boolean visualizar, String sql, String titulo, String subtitulo, int qtde) {
        // The row count comes from the caller, not from the rows loaded in obterFonteDados.
        super(qtde, "/rpt/lancto_pagto_recurso.jasper");
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
    }

    /**
     * Unlike the sibling reports, this lets failures reach the caller, which must handle them.
     */
    public void emitirRelatorio() throws Exception {
        emitir(visualizar);
    }

    @Override
    protected void parametrosRelatorio(Map parametros) {
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("orgao", Global.Orgao.nome);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        parametros.put("empresa", Global.getRodape());
    }

    @Override
    protected JRDataSource obterFonteDados() {
        Vector linhas = acesso.getVector(sql);
        List<Map<String, ?>> lista = new ArrayList<Map<String, ?>>();
        for (Object o : linhas) {
            Object[] l = (Object[]) o;
            Map<String, Object> m = new HashMap<String, Object>();
            // Column 7 is the resource the template groups on.
            m.put("recurso", Util.extrairStr(l[6]));
            m.put("data", Util.extrairDate(l[0]));
            // Only the commitment id, with pattern 0000 and no number suffix.
            m.put("empenho", Util.formatar("0000", l[1]));
            m.put("fornecedor", Util.extrairStr(l[2]));
            m.put("conta", Util.extrairStr(l[3]));
            m.put("documento", Util.extrairStr(l[5]));
            // Seven-column rows, where ID_ORDEM is absent, get an empty payment order.
            m.put("op", l.length > 7 ? Util.extrairStr(l[7]) : "");
            m.put("valor", Util.extrairDouble(l[4]));
            lista.add(m);
            incrementarProgresso();
        }
        return new JRMapCollectionDataSource(lista);
    }
}
