/*
 * Builds the payment-annulment note on top of ModeloAbstratoRelatorio. The constructor hands the
 * template path to the superclass, and two overridden hooks supply the header parameters from
 * Global and the row maps from the caller's SQL. exibirRelatorio calls the inherited emitir with
 * visualizar and reports any exception through Util.erro.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Nota de anulação de pagamento (PagtoOrcamentarioAnulaMnu, PagtoRestoAnulaMnu): empenho, credor,
 * dotação e os valores da anulação, lidos pelo nome das colunas do SQL (VALOR é o do empenho, a
 * primeira coluna com esse nome; VL_ANULADO, o valor líquido anulado). tipo é o tipo do empenho
 * (EMO, EMR), mostrado na nota.
 */
public class RptEmissaoPagtoAnula extends ModeloAbstratoRelatorio {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String tipo;

    public RptEmissaoPagtoAnula(Dialog dlg, Acesso acesso, boolean visualizar, String sql, String titulo, String tipo) {
        super(1, "/rpt/emissao_pagto_anula.jasper");
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.titulo = titulo;
        this.tipo = tipo;
    }

    public void exibirRelatorio() {
        try {
            emitir(visualizar);
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    /**
     * The header parameters come from Global only, not from the SQL or the constructor arguments,
     * except titulo.
     */
    @Override
    protected void parametrosRelatorio(Map parametros) {
        parametros.put("titulo", titulo);
        parametros.put("orgao", Global.Orgao.nome);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        parametros.put("empresa", Global.getRodape());
    }

    @Override
    protected JRDataSource obterFonteDados() {
        List<Map<String, ?>> lista = new ArrayList<Map<String, ?>>();
        // Columns are fetched by name, so the SQL has to expose NUMERO, ID_EMPENHO, DATA,
        // FORNECEDOR, CPF_CNPJ, ID_FICHA, ID_DESPESA, DESPESA, ID_EXECUTORA, EXECUTORA, HISTORICO,
        // VALOR, VL_RETENCAO and VL_ANULADO.
        EddyDataSource.Query q = acesso.newQuery(sql);
        while (q.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            int numero = q.getInt("NUMERO");
            // The label is tipo, a space, and ID_EMPENHO formatted with the pattern 0000. When
            // NUMERO is above 0, a slash and NUMERO formatted with 000 are appended; with NUMERO 0
            // or less there is no suffix.
            m.put("empenho", tipo + " " + Util.formatar("0000", q.getInt("ID_EMPENHO")) + (numero > 0 ? "/" + Util.formatar("000", numero) : ""));
            m.put("data", q.getDate("DATA"));
            // CPF_CNPJ, ID_EXECUTORA and EXECUTORA go through extrairStr. FORNECEDOR, ID_DESPESA,
            // DESPESA and HISTORICO are used as read.
            m.put("fornecedor", q.getString("FORNECEDOR") + " - " + Util.extrairStr(q.getString("CPF_CNPJ")));
            m.put("ficha", q.getInt("ID_FICHA"));
            m.put("despesa", q.getString("ID_DESPESA") + " - " + q.getString("DESPESA"));
            m.put("unidade", Util.extrairStr(q.getString("ID_EXECUTORA")) + " - " + Util.extrairStr(q.getString("EXECUTORA")));
            m.put("historico", q.getString("HISTORICO"));
            m.put("valor_empenho", q.getDouble("VALOR"));
            m.put("retencao", q.getDouble("VL_RETENCAO"));
            m.put("valor_anulado", q.getDouble("VL_ANULADO"));
            lista.add(m);
        }
        return new JRMapCollectionDataSource(lista);
    }
}
