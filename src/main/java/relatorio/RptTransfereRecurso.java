/*
 * Builds the resource-transfer receipt: each row of the caller's query becomes a map with the id,
 * date, origin and destination account descriptions and the value. The rows are then filled into
 * the tesouraria template transfererecurso with the standard tesouraria parameters.
 * exibirRelatorio hands the print to RelatorioTesouraria.exibir and reports failures through
 * Util.erro.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import relatorio.tesouraria.RelatorioTesouraria;

/**
 * Comprovante de transferência de recursos: por transferência do SQL, a data, as contas de origem
 * e de destino (banco, agência, conta e dígito, titular e CNPJ) e o valor.
 */
public class RptTransfereRecurso {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String subtitulo;

    public RptTransfereRecurso(Acesso acesso, boolean visualizar, String sql, String subtitulo) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.subtitulo = subtitulo;
    }

    public void exibirRelatorio() {
        try {
            RelatorioTesouraria.exibir(preencher(), visualizar);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    /**
     * The suffix selects a column set: "" reads BANCO, AGENCIA, CONTA and the rest for the origin,
     * and "1" reads BANCO1, AGENCIA1, CONTA1 and so on for the destination.
     */
    private static String conta(ResultSet rs, String s) throws Exception {
        return rs.getString("BANCO" + s) + " AG. " + Util.extrairStr(rs.getString("AGENCIA" + s)) + " C/C " + Util.extrairStr(rs.getString("CONTA" + s))
                + "-" + Util.extrairStr(rs.getString("DIGITO_CONTA" + s)) + " - " + Util.extrairStr(rs.getString("CREDOR" + s)) + " CNPJ "
                + Util.extrairStr(rs.getString("CNPJ" + s));
    }

    /**
     * Columns are read by name, so the query must alias both account sets with exactly these
     * names.
     */
    JasperPrint preencher() throws Exception {
        // The title is fixed; only the subtitle comes from the caller.
        Map parametros = RelatorioTesouraria.parametros(acesso, "TRANSFERÊNCIA DE RECURSOS");
        parametros.put("subtitulo", subtitulo);
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        ResultSet rs = acesso.getQuery(sql);
        while (rs.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id_transfere", rs.getInt("ID_TRANSFERE"));
            m.put("data", rs.getDate("DATA"));
            m.put("origem", conta(rs, ""));
            m.put("destino", conta(rs, "1"));
            m.put("valor", rs.getDouble("VALOR"));
            linhas.add(m);
        }
        // The statement is closed once every row has been read, before the fill.
        rs.getStatement().close();
        return RelatorioTesouraria.preencher("transfererecurso", parametros, new JRMapCollectionDataSource(linhas));
    }
}
