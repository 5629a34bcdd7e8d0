/*
 * Builds the education financial movement report. The constructor fixes the period, either from
 * two typed dates or from months of Global.exercicio, along with its label. exibirRelatorio then
 * takes each application with '2' as its third character that appears in the organ's revenue or
 * expense records for the exercise. For each one it works out an opening balance: the stored
 * recurso balance plus revenue minus paid expense from the start of the year to the day before the
 * period. It then adds the period's revenue and paid expense and the closing balance, and sends
 * the rows to the "movimento_financeiro" template.
 */
package relatorio.educacao.syriria;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.awt.Dialog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import relatorio.reo.RptDemonstrativo;

/**
 * Movimento financeiro dos recursos da educação (aplicações cujo terceiro dígito é 2) do órgão no
 * período ou trimestre: saldo anterior (saldo inicial do recurso mais o movimento antes do
 * período), receitas arrecadadas, despesas pagas e o saldo final, por aplicação.
 */
public class RptMovimentoFinanceiro extends RptDemonstrativo {

    /**
     * Period bounds used by exibirRelatorio; periodo is the label added to the report title.
     */
    private Date inicio;
    private Date fim;
    private String periodo;

    public RptMovimentoFinanceiro(Dialog dlg, Acesso acesso, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2) {
        super(dlg, acesso, visualizar);
        if (mensal) {
            inicio = Util.extrairDate(data1, acesso.getSgbd());
            fim = Util.extrairDate(data2, acesso.getSgbd());
            periodo = "PERIODO: " + data1 + " A " + data2;
        } else {
            inicio = inicio(Global.exercicio, mes1);
            fim = fim(Global.exercicio, mes2);
            // Integer division maps a month to its quarter: mes1 = 4 gives (4 + 2) / 3 = 2, and
            // mes1 = 10 gives 12 / 3 = 4.
            periodo = ((mes1 + 2) / 3) + "º TRIMESTRE - " + Global.exercicio;
        }
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho("MOVIMENTO FINANCEIRO DA EDUCAÇÃO - " + periodo);
        List<String> orgao = lista(Global.Orgao.id);
        Date inicioAno = inicio(Global.exercicio, 1);
        // The last instant before the period, found by subtracting one day in milliseconds; it
        // closes the window for prior movement.
        Date antes = new Date(inicio.getTime() - 24L * 60 * 60 * 1000);
        List<Map> linhas = new ArrayList<Map>();
        try {
            // The UNION removes duplicates between revenue and expense applications. The LEFT JOIN
            // keeps applications with no CONTABIL_RECURSO row, and their name column then comes
            // back null.
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT DISTINCT A.ID_APLICACAO, R.NOME FROM ("
                    + "SELECT ID_APLICACAO FROM CONTABIL_FICHA_RECEITA WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?"
                    + " UNION SELECT ID_APLICACAO FROM CONTABIL_FICHA_DESPESA WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?) A"
                    + "\nLEFT JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = A.ID_APLICACAO"
                    + "\nWHERE SUBSTRING(A.ID_APLICACAO FROM 3 FOR 1) = '2' ORDER BY 1");
            try {
            ps.setInt(1, Global.exercicio);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ps.setString(4, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            // Filter fragment handed to receitaArrecadada and despesa; the application code is
            // bound to its placeholder.
            String receita = "AND FH.ID_APLICACAO = ?";
            while (rs.next()) {
                String aplicacao = rs.getString(1);
                double saldo = soma("SELECT SUM(VALOR) FROM CONTABIL_RECURSO_SALDO WHERE ID_EXERCICIO = ? AND ID_ORGAO = ? AND ID_RECURSO = ?",
                        Global.exercicio, Global.Orgao.id, aplicacao);
                // When the period starts on the first day of the year, antes falls before
                // inicioAno and no prior movement is added, so the opening balance is just the
                // stored saldo.
                if (antes.after(inicioAno) || antes.equals(inicioAno)) {
                    saldo += receitaArrecadada(orgao, inicioAno, antes, receita, aplicacao)
                            - despesa("PAGA", orgao, inicioAno, antes, receita, aplicacao);
                }
                double entradas = receitaArrecadada(orgao, inicio, fim, receita, aplicacao);
                double saidas = despesa("PAGA", orgao, inicio, fim, receita, aplicacao);
                // Closing balance is opening plus inflow minus outflow: 100 + 50 - 30 = 120.
                linhas.add(linha(aplicacao + " " + Util.extrairStr(rs.getString(2)), saldo, entradas, saidas, saldo + entradas - saidas));
            }
            } finally {
                // Closing the statement also closes its ResultSet under JDBC, so this covers the
                // loop's query even when a row fails.
                ps.close();
            }
        } catch (Exception e) {
            // Checked SQL errors are rethrown unchecked, so no partial report is produced.
            throw new RuntimeException(e);
        }
        return exibir("movimento_financeiro", parametros, linhas);
    }
}
