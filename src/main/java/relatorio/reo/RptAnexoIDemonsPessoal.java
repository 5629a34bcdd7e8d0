/*
 * Builds the semester personnel expense statement. The constructor keeps the organs from condicao,
 * the informed RCL, the semester and its last month bim2. exibirRelatorio picks the twelve-month
 * window ending at bim2 and sums liquidations for each expense category through liquidado. It
 * derives gross, excluded and net expense, then lists each amount with its percentage of the RCL,
 * followed by the maximum, prudential and alert limits. camara() decides whether the 6% or 54%
 * limit applies.
 */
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
 * RGF Anexo I por semestre (Rondônia): Demonstrativo da Despesa com Pessoal. Soma as liquidações
 * dos doze meses que terminam no fim do semestre (bim2), por subelemento como RptPessoalGestao1,
 * tira as despesas não computadas (art. 19, § 1º, da LRF) e compara a despesa líquida com a RCL
 * informada e com os limites do art. 20 (6% para a câmara, 54% para os demais) e do art. 22.
 */
public class RptAnexoIDemonsPessoal extends RptDemonstrativo {

    /**
     * Six-character prefixes of ID_DESPESA. NAO_ATIVO is INATIVOS plus 319034, so amounts counted
     * as inactive or outsourced are left out of active and not counted twice in the gross total.
     */
    private static final List<String> INATIVOS = Arrays.asList("319001", "319003", "319005");
    private static final List<String> TERCEIRIZACAO = Arrays.asList("319034", "339034");
    private static final List<String> NAO_ATIVO = Arrays.asList("319001", "319003", "319005", "319034");

    private List<String> orgaos;
    private double vl_rcl;
    private int semestre;
    private int bim2;

    public RptAnexoIDemonsPessoal(Dialog dlg, Acesso acesso, boolean visualizar, String mes, String condicao, String ref,
            double vl_rcl, int semestre, int bim1, int bim2) {
        super(dlg, acesso, visualizar);
        this.orgaos = lista(condicao);
        this.vl_rcl = vl_rcl;
        this.semestre = semestre;
        this.bim2 = bim2;
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho("DEMONSTRATIVO DA DESPESA COM PESSOAL - " + semestre + "º SEMESTRE/" + Global.exercicio);
        Date fim = fim(Global.exercicio, bim2);
        // With bim2 = 12 the window is the whole exercise. With bim2 = 6 it runs from month 7 of
        // the prior year to month 6 of this one, twelve months.
        Date inicio = bim2 == 12 ? inicio(Global.exercicio, 1) : inicio(Global.exercicio - 1, bim2 + 1);

        String grupo31 = "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 2) = '31' ";
        // Active staff: group 31 minus the inactive and 319034 prefixes.
        double ativo = liquidado(inicio, fim, grupo31 + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) NOT IN (??)", NAO_ATIVO);
        double inativo = liquidado(inicio, fim, "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) IN (??)", INATIVOS);
        // Outsourcing also takes 339034, which lies outside group 31.
        double terceiros = liquidado(inicio, fim, "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) IN (??)", TERCEIRIZACAO);
        double bruta = ativo + inativo + terceiros;
        double indenizacoes = liquidado(inicio, fim, "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = '319094'");
        double judicial = liquidado(inicio, fim, "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = '319091'");
        double anteriores = liquidado(inicio, fim, "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = '319092'");
        double naoComputadas = indenizacoes + judicial + anteriores;
        // Net expense is gross minus excluded: 1000 - 100 = 900.
        double liquida = bruta - naoComputadas;
        progress.setProgress(1);

        // Limits are percentages of the RCL. With 54 and an RCL of 1,000,000 the rows give 540,000
        // (54%), 513,000 (51.3%) and 486,000 (48.6%).
        double limite = camara() ? 6.0 : 54.0;
        List<Map> linhas = new ArrayList<Map>();
        linhas.add(linha("DESPESA BRUTA COM PESSOAL (I)", bruta, perc(bruta, vl_rcl)));
        linhas.add(linha("   Pessoal Ativo", ativo, perc(ativo, vl_rcl)));
        linhas.add(linha("   Pessoal Inativo e Pensionistas", inativo, perc(inativo, vl_rcl)));
        linhas.add(linha("   Outras despesas de pessoal decorrentes de contratos de terceirização", terceiros, perc(terceiros, vl_rcl)));
        linhas.add(linha("DESPESAS NÃO COMPUTADAS (II)", naoComputadas, perc(naoComputadas, vl_rcl)));
        linhas.add(linha("   Indenizações por Demissão e Incentivos à Demissão Voluntária", indenizacoes, perc(indenizacoes, vl_rcl)));
        linhas.add(linha("   Decorrentes de Decisão Judicial", judicial, perc(judicial, vl_rcl)));
        linhas.add(linha("   Despesas de Exercícios Anteriores", anteriores, perc(anteriores, vl_rcl)));
        linhas.add(linha("DESPESA LÍQUIDA COM PESSOAL (III) = (I - II)", liquida, perc(liquida, vl_rcl)));
        // The RCL row carries no percentage.
        linhas.add(linha("RECEITA CORRENTE LÍQUIDA - RCL (IV)", vl_rcl, null));
        linhas.add(linha("LIMITE MÁXIMO (art. 20 da LRF)", vl_rcl * limite / 100, limite));
        linhas.add(linha("LIMITE PRUDENCIAL (parágrafo único do art. 22 da LRF)", vl_rcl * limite * 0.95 / 100, limite * 0.95));
        linhas.add(linha("LIMITE DE ALERTA (inciso II do § 1º do art. 59 da LRF)", vl_rcl * limite * 0.90 / 100, limite * 0.90));
        return exibir("anexoI_pessoal", parametros, linhas);
    }

    /** Liquidações dos órgãos no período por subelemento do empenho, como RptPessoalGestao1. */
    private double liquidado(Date inicio, Date fim, String filtro, Object... valores) {
        // Only liquidations of empenhos of these four types count. Arguments are joined in the
        // order the placeholders appear: organ list, the two dates, then the filter's own values.
        return soma("SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nWHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_ORGAO IN (??) AND L.DATA BETWEEN ? AND ?\n" + filtro,
                juntar(orgaos, data(inicio), data(fim), valores));
    }

    /** Verdadeiro quando todos os órgãos do demonstrativo são da câmara (TIPO_ORGAO 'C'). */
    private boolean camara() {
        // Counts organs whose type is not 'C', with a null type counting as not 'C'; a count of
        // zero means every organ is a câmara.
        return soma("SELECT COUNT(*) FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (??) AND COALESCE(TIPO_ORGAO, '') <> 'C'", orgaos) == 0;
    }
}
