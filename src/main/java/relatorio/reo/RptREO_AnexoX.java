package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;

import contabil.Global;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * RREO Anexo X: Demonstrativo das Receitas e Despesas com Manutenção e Desenvolvimento do Ensino
 * (MDE), de janeiro até o fim do bimestre, para os órgãos das entidades escolhidas. As receitas de
 * impostos e transferências dão o mínimo de 25%; as despesas da função 12 dão o percentual aplicado.
 */
public class RptREO_AnexoX extends RptDemonstrativo {

    /**
     * Four-digit revenue prefixes, matched through porReceita.
     */
    private static final List<String> IMPOSTOS = Arrays.asList("1112", "1113");
    private static final List<String> DIVIDA_ATIVA = Arrays.asList("1931");
    /**
     * Six-digit prefixes, matched through porTransf, which compares the first six digits instead
     * of four.
     */
    private static final List<String> TRANSFERENCIAS = Arrays.asList("172101", "172136", "172201");

    protected String nome_bim;
    /**
     * Last month included, 1 to 12; fim(exercicio, mesFinal) closes every date range.
     */
    protected int mesFinal;
    protected List<String> orgaos;
    /**
     * When set, an extra "vlPublicacao" parameter with the publication cost is added to the
     * header.
     */
    private boolean publica;
    private String vlPublicacao;

    /**
     * mes é o mês seguinte ao fim do período (1 quando o período acaba em dezembro); condicao são as
     * entidades ('C', 'P', 'A', 'F') cujos órgãos entram no demonstrativo.
     */
    public RptREO_AnexoX(Acesso acesso, boolean visualizar, String nome_bim, String mes, String condicao) {
        // The dialog sends the month after the period: "1" gives mesFinal 12 and "5" gives 4. The
        // organs are filled in after delegation, once the progress dialog is already showing.
        this(null, acesso, visualizar, nome_bim, Integer.parseInt(mes) == 1 ? 12 : Integer.parseInt(mes) - 1, null);
        this.orgaos = orgaosDasEntidades(condicao);
    }

    /**
     * For subclasses that already have the organ list and the final month.
     */
    protected RptREO_AnexoX(Window owner, Acesso acesso, boolean visualizar, String nome_bim, int mesFinal, List<String> orgaos) {
        super(owner, acesso, visualizar);
        this.nome_bim = nome_bim;
        this.mesFinal = mesFinal;
        this.orgaos = orgaos;
    }

    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho(nome_bim + "/" + Global.exercicio);
        if (publica) {
            // The exercise's publication text is appended after the cost string, which is used
            // exactly as it came from setVlPublicacao.
            EddyDataSource.Query qry = acesso.newQuery("SELECT PUBLICA_REO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio);
            qry.next();
            parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + qry.getString(1));
        }
        Date inicio = inicio(Global.exercicio, 1);
        // All revenue and expense columns span from January 1 to the end of mesFinal.
        Date fim = fim(Global.exercicio, mesFinal);
        String porReceita = "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) IN (??)";
        String porTransf = "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 6) IN (??)";

        List<Map> linhas = new ArrayList<Map>();
        double prev1 = receitaPrevista(orgaos, fim, porReceita, IMPOSTOS);
        double real1 = receitaArrecadada(orgaos, inicio, fim, porReceita, IMPOSTOS);
        double prev2 = receitaPrevista(orgaos, fim, porReceita, DIVIDA_ATIVA);
        double real2 = receitaArrecadada(orgaos, inicio, fim, porReceita, DIVIDA_ATIVA);
        double prev3 = receitaPrevista(orgaos, fim, porTransf, TRANSFERENCIAS);
        double real3 = receitaArrecadada(orgaos, inicio, fim, porTransf, TRANSFERENCIAS);
        // Only realised revenue forms the base I; the forecasts appear in the rows but are not
        // used in any percentage.
        double receita = real1 + real2 + real3;
        linhas.add(linha("RECEITAS DE IMPOSTOS", prev1, real1, null));
        linhas.add(linha("RECEITAS DE DÍVIDA ATIVA DE IMPOSTOS", prev2, real2, null));
        linhas.add(linha("RECEITAS DE TRANSFERÊNCIAS CONSTITUCIONAIS E LEGAIS", prev3, real3, null));
        linhas.add(linha("TOTAL DA RECEITA RESULTANTE DE IMPOSTOS (I)", prev1 + prev2 + prev3, receita, null));
        // For example, a realised total of 1,000,000 gives a minimum of 250,000.
        linhas.add(linha("MÍNIMO A APLICAR EM MDE (25% DE I)", null, receita * 0.25, null));
        progress.setProgress(1);

        String porSubfuncao = "AND SUBSTRING(F.ID_FUNCAO FROM 1 FOR 2) = '12' AND SUBSTRING(SF.ID_FUNCAO FROM 1 FOR 3) = ?";
        // The catch-all filter has no placeholder, so it excludes the two named subfunctions
        // directly instead of binding them.
        String outras = "AND SUBSTRING(F.ID_FUNCAO FROM 1 FOR 2) = '12' AND SUBSTRING(SF.ID_FUNCAO FROM 1 FOR 3) NOT IN ('365', '361')";
        double[] total = new double[3];
        String[][] grupos = {{"EDUCAÇÃO INFANTIL", "365"}, {"ENSINO FUNDAMENTAL", "361"}, {"OUTRAS DESPESAS COM ENSINO", null}};
        for (String[] g : grupos) {
            String filtro = g[1] == null ? outras : porSubfuncao;
            // The empty array flattens to no values in juntar, which matches the missing "?" in
            // outras; the named groups bind their three-digit subfunction code.
            Object[] v = g[1] == null ? new Object[0] : new Object[]{g[1]};
            double dotacao = despesa("DOTACAO", orgaos, inicio, fim, filtro, v);
            double empenhada = despesa("EMPENHADA", orgaos, inicio, fim, filtro, v);
            double liquidada = despesa("LIQUIDADA", orgaos, inicio, fim, filtro, v);
            linhas.add(linha("DESPESAS COM " + g[0], dotacao, empenhada, liquidada));
            total[0] += dotacao;
            total[1] += empenhada;
            total[2] += liquidada;
        }
        linhas.add(linha("TOTAL DAS DESPESAS COM MDE (II)", total[0], total[1], total[2]));
        // Liquidated total over realised revenue; zero revenue gives 0.0 through perc.
        linhas.add(linha("PERCENTUAL APLICADO EM MDE (II / I x 100)", null, null, perc(total[2], receita)));
        return exibir("REO_anexoX", parametros, linhas);
    }
}
