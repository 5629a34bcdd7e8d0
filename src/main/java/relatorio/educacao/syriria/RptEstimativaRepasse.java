/*
 * Builds one row per calendar month touched by the chosen period: the constructor fixes inicio and
 * fim, from the typed dates or from the quarter's months of the exercise, and exibirRelatorio
 * walks a Calendar cursor from inicio to fim, clamps each month to that range, sums tax and
 * transfer receipts, takes 25% of them, subtracts what was paid in função 12 and hands the rows to
 * exibir.
 */
package relatorio.educacao.syriria;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import relatorio.reo.RptDemonstrativo;

/**
 * Estimativa do repasse à educação: mês a mês no período, a receita de impostos e transferências
 * arrecadada, os 25% que devem ir para a manutenção e desenvolvimento do ensino, o que foi pago na
 * função 12 e a diferença a repassar.
 */
public class RptEstimativaRepasse extends RptDemonstrativo {

    private static final List<String> IMPOSTOS = Arrays.asList("1112", "1113", "1931");
    private static final List<String> TRANSFERENCIAS = Arrays.asList("172101", "172136", "172201");

    private Date inicio;
    private Date fim;
    private String periodo;

    public RptEstimativaRepasse(Dialog dlg, Acesso acesso, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2) {
        super(dlg, acesso, visualizar);
        if (mensal) {
            inicio = Util.extrairDate(data1, acesso.getSgbd());
            fim = Util.extrairDate(data2, acesso.getSgbd());
            periodo = "PERIODO: " + data1 + " A " + data2;
        } else {
            inicio = inicio(Global.exercicio, mes1);
            fim = fim(Global.exercicio, mes2);
            // The quarter number comes from the first month: mes1 4 gives (4 + 2) / 3 = 2, mes1 12
            // gives 14 / 3 = 4.
            periodo = ((mes1 + 2) / 3) + "º TRIMESTRE - " + Global.exercicio;
        }
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho("ESTIMATIVA DE REPASSE À EDUCAÇÃO - " + periodo);
        List<String> orgao = lista(Global.Orgao.id);
        List<Map> linhas = new ArrayList<Map>();
        Calendar c = Calendar.getInstance();
        c.setTime(inicio);
        while (!c.getTime().after(fim)) {
            int mes = c.get(Calendar.MONTH) + 1;
            // Each month's range starts at the later of the cursor and inicio of that month, and
            // ends at the earlier of that month's fim and the period's fim.
            Date de = c.getTime().after(inicio(c.get(Calendar.YEAR), mes)) ? c.getTime() : inicio(c.get(Calendar.YEAR), mes);
            Date ate = fim(c.get(Calendar.YEAR), mes).after(fim) ? fim : fim(c.get(Calendar.YEAR), mes);
            double receita = receitaArrecadada(orgao, de, ate, "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) IN (??)", IMPOSTOS)
                    + receitaArrecadada(orgao, de, ate, "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 6) IN (??)", TRANSFERENCIAS);
            double pago = despesa("PAGA", orgao, de, ate, "AND SUBSTRING(F.ID_FUNCAO FROM 1 FOR 2) = '12'");
            // With receita 100000 the row shows 25000 due and, if 18000 was paid in função 12,
            // 7000 still to pass.
            linhas.add(linha(MESES[mes - 1], receita, receita * 0.25, pago, receita * 0.25 - pago));
            // Going back to the month's inicio before adding one month makes the next pass begin
            // at the start of the next month, not mid-month.
            c.setTime(inicio(c.get(Calendar.YEAR), mes));
            c.add(Calendar.MONTH, 1);
        }
        return exibir("estimativa_repasse", parametros, linhas);
    }
}
