package relatorio.balancete;

import componente.Acesso;

import java.awt.Dialog;
import java.util.Map;

import relatorio.balancete.mcasp.RptBalancoVariacaoMCASP;

/**
 * Balancete das variações patrimoniais of the Lei 4.320 plan (exercises before 2013) for the chosen
 * month: every account of the variações ativas (receita 4 and aumentativas 6) and passivas (despesa 3
 * and diminutivas 5), for the month and from January to the month, and the resultado.
 */
public class RptBalanceteVariacao extends RptBalancoVariacaoMCASP {

    public RptBalanceteVariacao(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/balancete_variacao.jasper";
    }

    protected String getTitulo() {
        return "BALANCETE DAS VARIAÇÕES PATRIMONIAIS";
    }

    protected String getAumentativas() {
        return "46";
    }

    protected String getDiminutivas() {
        return "35";
    }

    protected String getDescricao(Map<String, String> nomes, Object[] razao) {
        return rotulo(razao[0], razao[1]);
    }
}
