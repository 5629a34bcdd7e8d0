package relatorio.reo;

import componente.Acesso;

import contabil.Global;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * RREO modelo federal, Anexo IV: Demonstrativo das Receitas e Despesas Previdenciárias dos órgãos
 * marcados: as contribuições (1210 e as intra-orçamentárias 7210) e as despesas da função 09
 * (previdência social), no bimestre (bim1 a bim2) e até o bimestre, e o resultado previdenciário.
 */
public class RptFED_AnexoIV extends RptDemonstrativo {

    /**
     * Six-digit element prefixes matched with IN for the benefits row and with NOT IN for the
     * other row, so no expense lands in both rows.
     */
    private static final List<String> BENEFICIOS = Arrays.asList("319001", "319003", "319005");
    private int bim1;
    private int bim2;
    private List<String> orgaos;

    public RptFED_AnexoIV(Dialog dlg, Acesso acesso, boolean visualizar, int bim, int bim1, int bim2, String condicao) {
        super(dlg, acesso, visualizar);
        this.bim1 = bim1;
        this.bim2 = bim2;
        // condicao is the quoted organ list from the dialog; the bim argument is not kept.
        this.orgaos = lista(condicao);
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho("DEMONSTRATIVO DAS RECEITAS E DESPESAS PREVIDENCIÁRIAS - "
                + periodo(bim1, bim2) + "/" + Global.exercicio);
        // The bimester column runs from the first day of bim1 and the year column from January;
        // both end on the last day of bim2.
        Date inicioAno = inicio(Global.exercicio, 1);
        Date inicioBim = inicio(Global.exercicio, bim1);
        Date fim = fim(Global.exercicio, bim2);

        List<Map> linhas = new ArrayList<Map>();
        double[] receitas = new double[3];
        String[][] contribuicoes = {{"CONTRIBUIÇÕES", "1210"}, {"CONTRIBUIÇÕES INTRA-ORÇAMENTÁRIAS", "7210"}};
        for (String[] c : contribuicoes) {
            // Compares the first four digits of the revenue code with the code bound from c[1].
            String filtro = "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = ?";
            double[] v = {receitaPrevista(orgaos, fim, filtro, c[1]), receitaArrecadada(orgaos, inicioBim, fim, filtro, c[1]),
                receitaArrecadada(orgaos, inicioAno, fim, filtro, c[1])};
            linhas.add(linha(c[0], v[0], v[1], v[2]));
            // Adds each column of the contribution row into the revenue total.
            for (int i = 0; i < 3; i++) {
                receitas[i] += v[i];
            }
        }
        linhas.add(linha("RECEITAS PREVIDENCIÁRIAS (I)", receitas[0], receitas[1], receitas[2]));
        // Marks the revenue block as done in the progress dialog.
        progress.setProgress(1);

        String previdencia = "AND SUBSTRING(F.ID_FUNCAO FROM 1 FOR 2) = '09' AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) ";
        // Both filters end in the single "??" that soma widens with BENEFICIOS.
        String[] filtros = {previdencia + "IN (??)", previdencia + "NOT IN (??)"};
        String[] nomes = {"BENEFÍCIOS (APOSENTADORIAS, PENSÕES E OUTROS)", "OUTRAS DESPESAS PREVIDENCIÁRIAS"};
        double[] despesas = new double[3];
        for (int k = 0; k < 2; k++) {
            // The first column is the appropriation, which ignores the start date; the other two
            // columns are liquidated expense for the bimester and for the year.
            double[] v = {despesa("DOTACAO", orgaos, inicioAno, fim, filtros[k], BENEFICIOS),
                despesa("LIQUIDADA", orgaos, inicioBim, fim, filtros[k], BENEFICIOS),
                despesa("LIQUIDADA", orgaos, inicioAno, fim, filtros[k], BENEFICIOS)};
            linhas.add(linha(nomes[k], v[0], v[1], v[2]));
            for (int i = 0; i < 3; i++) {
                despesas[i] += v[i];
            }
        }
        linhas.add(linha("DESPESAS PREVIDENCIÁRIAS (II)", despesas[0], despesas[1], despesas[2]));
        // Column by column; for example, revenue 500 and expense 650 give -150.
        linhas.add(linha("RESULTADO PREVIDENCIÁRIO (I - II)", receitas[0] - despesas[0], receitas[1] - despesas[1], receitas[2] - despesas[2]));
        return exibir("FED_anexoIV", parametros, linhas);
    }
}
