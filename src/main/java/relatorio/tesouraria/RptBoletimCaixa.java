/*
 * Fills the boletimcaixa report straight from the caller's SQL result, with the fixed title
 * BOLETIM DE CAIXA and with the subtitle and day in the header. It then shows or prints the
 * report, and failures go to Util.erro.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.Util;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Boletim do caixa de um dia: a linha de CONTABIL_CAIXA que o SQL seleciona (entradas, saídas e
 * saldos do caixa e dos bancos).
 */
public class RptBoletimCaixa {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final String subtitulo;
    private final String data;

    public RptBoletimCaixa(Acesso acesso, boolean visualizar, String sql, String subtitulo, String data) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.subtitulo = subtitulo;
        this.data = data;
    }

    public void exibirRelatorio() {
        try {
            RelatorioTesouraria.exibir(preencher(), visualizar);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    JasperPrint preencher() throws Exception {
        Map parametros = RelatorioTesouraria.parametros(acesso, "BOLETIM DE CAIXA");
        parametros.put("subtitulo", subtitulo);
        parametros.put("data", data);
        Statement st = acesso.getEddyConexao().createEddyStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            // The data source reads the still-open result set, so filling must finish here, before
            // the finally closes the statement.
            return RelatorioTesouraria.preencher("boletimcaixa", parametros, new JRResultSetDataSource(rs));
        } finally {
            st.close();
        }
    }
}
