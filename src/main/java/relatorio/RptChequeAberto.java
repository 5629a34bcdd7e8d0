/*
 * Builds and shows the open-cheques report for one account. A header query names the account, the
 * caller's SQL supplies the rows, and RelatorioTesouraria supplies the common parameters, fills
 * the "chequeaberto" template and shows or prints it. exibirRelatorio is the entry point and
 * reports any failure through Util.erro instead of throwing.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import relatorio.tesouraria.RelatorioTesouraria;

/**
 * Cheques (e cheques de restituição) em aberto de uma conta no mês ou no período. O SQL dá, por
 * linha: data, número, valor, histórico, regularização, retenção e cancelamento.
 */
public class RptChequeAberto {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final int mes;
    private final String dtInicio;
    private final String dtFim;
    private final boolean porData;
    private final int idConta;

    public RptChequeAberto(Acesso acesso, boolean visualizar, String sql, int mes, String dtInicio, String dtFim, boolean porData, int idConta) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.mes = mes;
        this.dtInicio = dtInicio;
        this.dtFim = dtFim;
        this.porData = porData;
        this.idConta = idConta;
    }

    public void exibirRelatorio() {
        try {
            RelatorioTesouraria.exibir(preencher(), visualizar);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o relatório.", e);
        }
    }

    /**
     * The header account comes from idConta and Global.Orgao.id, independently of the rows the
     * caller's sql returns.
     */
    JasperPrint preencher() throws JRException, SQLException {
        String conta = acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT C.ID_CONTA || ' - ' || C.NOME || ' ' || COALESCE(C.NUMERO, '')"
                + " FROM CONTABIL_CONTA C WHERE C.ID_CONTA = " + idConta + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id));
        Map parametros = RelatorioTesouraria.parametros(acesso, "CHEQUES EM ABERTO");
        // With porData the subtitle shows dtInicio and dtFim exactly as passed. Otherwise it shows
        // the month name from Util.getNomeMes, with mes cast to byte, and Global.exercicio.
        parametros.put("subtitulo", "CONTA: " + Util.extrairStr(conta) + " - "
                + (porData ? "PERÍODO DE " + dtInicio + " A " + dtFim : "ATÉ " + Util.getNomeMes((byte) mes) + " DE " + Global.exercicio));
        List<Map<String, ?>> linhas = new ArrayList<Map<String, ?>>();
        ResultSet rs = acesso.getQuery(sql);
        while (rs.next()) {
            Map<String, Object> m = new HashMap<String, Object>();
            // Columns are read by position: 1 date, 2 number, 3 value, 4 history and 6 retention.
            // Only these five reach the row map.
            m.put("data", rs.getDate(1));
            m.put("numero", rs.getString(2));
            m.put("historico", rs.getString(4));
            m.put("valor", rs.getDouble(3));
            m.put("retencao", rs.getDouble(6));
            // The net value is gross minus retention. For example, 1000.00 with 150.00 retained
            // gives 850.00.
            m.put("liquido", rs.getDouble(3) - rs.getDouble(6));
            linhas.add(m);
        }
        // Closes the statement behind the result set once every row has been copied into the map
        // list that feeds JRMapCollectionDataSource.
        rs.getStatement().close();
        return RelatorioTesouraria.preencher("chequeaberto", parametros, new JRMapCollectionDataSource(linhas));
    }
}
