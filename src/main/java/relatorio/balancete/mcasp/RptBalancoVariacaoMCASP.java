package relatorio.balancete.mcasp;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import relatorio.balanco.RptDemonstrativo;

/**
 * Demonstração das variações patrimoniais (MCASP) through the chosen month: the variações
 * aumentativas (class 4, credit minus debit) and diminutivas (class 3, debit minus credit) per
 * group (two digits) and subgroup (three digits) of the plan, for the month and from January to
 * the month, and the resultado patrimonial (aumentativas minus diminutivas), from CONTABIL_RAZAO.
 */
public class RptBalancoVariacaoMCASP extends RptDemonstrativo {

    public RptBalancoVariacaoMCASP(Acesso acesso, Boolean visualizar, int mes, String orgao) {
        this(acesso, visualizar, mes, orgao, null);
    }

    protected RptBalancoVariacaoMCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_variacao_mcasp.jasper";
    }

    protected String getTitulo() {
        return "DEMONSTRAÇÃO DAS VARIAÇÕES PATRIMONIAIS";
    }

    /** First digits of the aumentativas and of the diminutivas. */
    protected String getAumentativas() {
        return "4";
    }

    protected String getDiminutivas() {
        return "3";
    }

    /** The line of an account: its subgroup of three digits. */
    protected String getDescricao(Map<String, String> nomes, Object[] razao) {
        return nome(nomes, razao[0].toString().substring(0, 3));
    }

    /** The two figures of a line: the month and the year through the month. */
    protected double[] getValores(Object[] razao) {
        return new double[]{valor(razao[5]), valor(razao[4])};
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        Map<String, String> nomes = new HashMap<String, String>();
        double[] resultado = new double[2];
        for (Object[] r : getRazao(getAumentativas() + getDiminutivas())) {
            String conta = r[0].toString();
            if (conta.length() < 3) {
                continue;
            }
            boolean aumentativa = getAumentativas().indexOf(conta.charAt(0)) >= 0;
            double sinal = aumentativa ? -1 : 1;
            double[] v = getValores(r);
            somar(linhas, aumentativa ? "1 VARIAÇÕES PATRIMONIAIS AUMENTATIVAS" : "2 VARIAÇÕES PATRIMONIAIS DIMINUTIVAS",
                    nome(nomes, conta.substring(0, 2)), getDescricao(nomes, r), sinal * v[0], sinal * v[1]);
            resultado[0] -= v[0];
            resultado[1] -= v[1];
        }
        somar(linhas, "3 RESULTADO PATRIMONIAL", null, resultado[1] >= 0 ? "SUPERÁVIT" : "DÉFICIT", resultado[0], resultado[1]);
        return new ArrayList<Linha>(linhas.values());
    }

    protected String nome(Map<String, String> nomes, String prefixo) {
        if (!nomes.containsKey(prefixo)) {
            nomes.put(prefixo, getNomeConta(prefixo));
        }
        return nomes.get(prefixo);
    }
}
