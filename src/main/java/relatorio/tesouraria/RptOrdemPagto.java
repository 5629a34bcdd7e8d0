/*
 * Turns each row of the caller's SQL into a map for ordem_pagto.jasper, one per empenho item, with
 * a text key for the order that the report groups on. ModeloAbstratoRelatorio drives emitir, which
 * calls parametrosRelatorio for the header and obterFonteDados for the rows. Errors from emitir
 * are shown through Util.erro.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Ordem de pagamento impressa (OrdemPagtoCad): um grupo por ordem, com a data e a conta pagadora,
 * e uma linha por empenho com o credor, o vencimento, o valor bruto (VL_RETENCAO do item) e o
 * líquido (VALOR). Com imprimirBanco cada linha mostra também banco, agência e conta do credor.
 */
public class RptOrdemPagto extends ModeloAbstratoRelatorio {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String titulo;
    private final String subtitulo;
    private final boolean imprimirBanco;

    public RptOrdemPagto(Component owner, Acesso acesso, boolean visualizar, String sql, String titulo, String subtitulo,
            boolean imprimirBanco) {
        super(0, "/rpt/ordem_pagto.jasper");
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.imprimirBanco = imprimirBanco;
    }

    public void exibirRelatorio() {
        try {
            emitir(visualizar);
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    @Override
    protected void parametrosRelatorio(Map parametros) {
        // An empty title falls back to ORDEM DE PAGAMENTO. Unlike RelatorioTesouraria, this header
        // takes the órgão name from Global and puts the date before the user name.
        parametros.put("titulo", titulo.length() == 0 ? "ORDEM DE PAGAMENTO" : titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("orgao", Global.Orgao.nome);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        parametros.put("empresa", Global.getRodape());
    }

    @Override
    protected JRDataSource obterFonteDados() {
        EddyDataSource.Query q = acesso.newQuery(sql);
        // The row count is given before the loop so that incrementarProgresso, called once per
        // row, advances progress against it.
        setQuantidadeRegistro(q.getRowCount());
        List<Map<String, ?>> lista = new ArrayList<Map<String, ?>>();
        while (q.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            // Every item of the same order repeats this same text (number, date, paying account,
            // agency, account number with digit, operator), which is what the report groups on.
            m.put("ordem", "OP Nº " + Util.formatar("000", q.getInt("ID_ORDEM")) + " DE " + Util.parseSqlToBrDate(q.getDate("DATA"))
                    + " - CONTA " + q.getInt("ID_CONTA") + " " + q.getString("BANCO") + " " + q.getString("CONTA") + " AG. "
                    + Util.extrairStr(q.getString("AG")) + " Nº " + Util.extrairStr(q.getString("NUMERO")) + "-"
                    + Util.extrairStr(q.getString("DIGITO_CONTA")) + " - OPERADOR " + Util.extrairStr(q.getString("OPERADOR")));
            // A positive SUB is appended after a slash, so empenho 12 with SUB 3 shows both
            // numbers while SUB 0 shows only 12. The exercício follows.
            int sub = q.getInt("SUB");
            m.put("empenho", q.getString("TIPO_DESPESA") + " " + Util.formatar("0000", q.getInt("ID_EMPENHO"))
                    + (sub > 0 ? "/" + Util.formatar("000", sub) : "") + " - " + q.getInt("ID_EXERCICIO"));
            m.put("credor", q.getString("FORNECEDOR") + " - " + Util.extrairStr(q.getString("CPF_CNPJ")));
            // Without imprimirBanco the key is null, leaving the creditor's bank line empty.
            m.put("banco_credor", imprimirBanco ? "BANCO " + Util.extrairStr(q.getString("FEBRABAN")) + " AG. "
                    + Util.extrairStr(q.getString("AGENCIA")) + " C/C " + Util.extrairStr(q.getString("CONTA_FORNECEDOR")) : null);
            m.put("vencimento", q.getDate("VENCIMENTO"));
            m.put("bruto", q.getDouble("VL_RETENCAO"));
            m.put("liquido", q.getDouble("VALOR"));
            lista.add(m);
            incrementarProgresso();
        }
        return new JRMapCollectionDataSource(lista);
    }
}
