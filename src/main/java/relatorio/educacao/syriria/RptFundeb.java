/*
 * Builds the FUNDEB statement rows: the constructor fixes the period and whether the publication
 * layout is wanted, and exibirRelatorio reads the signatures for that layout, sums the fund's
 * receipts, splits the spending of the FUNDEB fichas into the magistério group and the rest, adds
 * the totals and the magistério share, and passes the rows to exibir with the layout name.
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
 * Demonstrativo do FUNDEB em linhas: as receitas do fundo (transferências 1724 e os rendimentos
 * das aplicações do FUNDEB), as despesas das fichas do FUNDEB (aplicação 26x) com a remuneração dos
 * profissionais do magistério (grupo 31) e as demais, e o percentual do magistério (mínimo de
 * 60%). O trimestre soma de janeiro ao seu fim, como RptFundeb1; na publicação vão as assinaturas.
 */
public class RptFundeb extends RptDemonstrativo {

    private Date inicio;
    private Date fim;
    private String periodo;
    private boolean publica;
    private String vlPublica;

    public RptFundeb(Dialog dlg, Acesso acesso, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2,
            boolean publica, String vlPublica) {
        super(dlg, acesso, visualizar);
        if (mensal) {
            inicio = Util.extrairDate(data1, acesso.getSgbd());
            fim = Util.extrairDate(data2, acesso.getSgbd());
            periodo = "PERIODO: " + data1 + " A " + data2;
        } else {
            // In quarter mode the range always opens in January of the exercise, so mes1 only sets
            // the label and the figures run cumulatively up to the end of mes2.
            inicio = inicio(Global.exercicio, 1);
            fim = fim(Global.exercicio, mes2);
            periodo = ((mes1 + 2) / 3) + "º TRIMESTRE - " + Global.exercicio;
        }
        this.publica = publica;
        this.vlPublica = vlPublica;
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho("DEMONSTRATIVO DO FUNDEB - " + periodo);
        if (publica) {
            // A failed read is only printed and the report goes on without signatures, while
            // vlPublicacao is still set below.
            try {
                PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT ASSINATURA3, CONTADOR, CARGO_CONTADOR, SEC_EDUCACAO,"
                        + " CARGO_SEC_EDUCACAO, PRES_EDUCACAO, CARGO_PRES_EDUCACAO FROM EXERCICIO WHERE ID_EXERCICIO = ?");
                ps.setInt(1, Global.exercicio);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Column i + 1 of the SELECT feeds chaves[i], so the key order must follow the
                    // column order.
                    String[] chaves = {"prefeito", "contador", "cargoContador", "secretarioE", "cargoSecretarioE", "presidenteE", "cargoPresidenteE"};
                    for (int i = 0; i < chaves.length; i++) {
                        parametros.put(chaves[i], rs.getString(i + 1));
                    }
                }
                ps.close();
            } catch (Exception e) {
                System.out.println("Falha ao obter assinaturas. " + e);
            }
            parametros.put("vlPublicacao", vlPublica);
        }
        List<String> orgao = lista(Global.Orgao.id);
        // Fichas count as FUNDEB when characters 3 and 4 of the aplicação code are 26; the
        // rendimentos filter and both spending filters reuse this text.
        String fundeb = "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 2) = '26'";
        List<Map> linhas = new ArrayList<Map>();
        String transferencias = "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = '1724'";
        String rendimentos = "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = '1325' " + fundeb;
        double r1 = receitaArrecadada(orgao, inicio, fim, transferencias);
        double r2 = receitaArrecadada(orgao, inicio, fim, rendimentos);
        // The forecast call gets only fim, while collected receipts cover inicio to fim; the third
        // column stays null on receipt rows.
        linhas.add(linha("TRANSFERÊNCIAS RECEBIDAS DO FUNDEB", receitaPrevista(orgao, fim, transferencias), r1, null));
        linhas.add(linha("RENDIMENTOS DE APLICAÇÃO FINANCEIRA DO FUNDEB", receitaPrevista(orgao, fim, rendimentos), r2, null));
        linhas.add(linha("TOTAL DAS RECEITAS DO FUNDEB (I)", null, r1 + r2, null));
        progress.setProgress(1);

        String magisterio = fundeb + " AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 2) = '31'";
        String outras = fundeb + " AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 2) <> '31'";
        // Each group gets dotação, empenhada and liquidada over the same range, feeding the three
        // columns; the filters split on whether the despesa code starts with 31, so a FUNDEB ficha
        // with a despesa code lands in one group only.
        double[] m = {despesa("DOTACAO", orgao, inicio, fim, magisterio), despesa("EMPENHADA", orgao, inicio, fim, magisterio),
            despesa("LIQUIDADA", orgao, inicio, fim, magisterio)};
        double[] o = {despesa("DOTACAO", orgao, inicio, fim, outras), despesa("EMPENHADA", orgao, inicio, fim, outras),
            despesa("LIQUIDADA", orgao, inicio, fim, outras)};
        linhas.add(linha("PAGAMENTO DOS PROFISSIONAIS DO MAGISTÉRIO", m[0], m[1], m[2]));
        linhas.add(linha("OUTRAS DESPESAS DO FUNDEB", o[0], o[1], o[2]));
        // Totals add the two groups column by column, e.g. dotação 600000 + 400000 gives 1000000.
        linhas.add(linha("TOTAL DAS DESPESAS DO FUNDEB (II)", m[0] + o[0], m[1] + o[1], m[2] + o[2]));
        // perc gets the liquidated magistério figure and the total receipts (I), the two values
        // the 60% minimum compares.
        linhas.add(linha("PERCENTUAL DO MAGISTÉRIO SOBRE AS RECEITAS (MÍNIMO 60%)", null, null, perc(m[2], r1 + r2)));
        // The publication layout is chosen only when publica is set, matching the signature
        // parameters filled above.
        return exibir(publica ? "fundeb_publica" : "fundeb", parametros, linhas);
    }
}
