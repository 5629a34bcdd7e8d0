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
 * Balanço patrimonial (MCASP) through the chosen month: ativo (class 1), passivo and patrimônio
 * líquido (class 2) per group of the plan (two digits) and subgroup (three digits), with the balance
 * at the end of the month and the balance at the opening of the exercise (MES 0), from
 * CONTABIL_RAZAO. Passivo balances are credit minus debit.
 */
public class RptBalancoPatrimonialMCASP extends RptDemonstrativo {

    public RptBalancoPatrimonialMCASP(Acesso acesso, Boolean visualizar, int mes, String orgao) {
        this(acesso, visualizar, mes, orgao, null);
    }

    protected RptBalancoPatrimonialMCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_patrimonial_mcasp.jasper";
    }

    protected String getTitulo() {
        return "BALANÇO PATRIMONIAL";
    }

    /** The plan classes shown, first digit of ID_PLANO. */
    protected String getClasses() {
        return "12";
    }

    protected String getSecao(String conta) {
        return conta.startsWith("1") ? "ATIVO" : conta.startsWith("2") ? "PASSIVO E PATRIMÔNIO LÍQUIDO" : "CONTAS DE COMPENSAÇÃO";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        Map<String, String> nomes = new HashMap<String, String>();
        for (Object[] r : getRazao(getClasses())) {
            String conta = r[0].toString();
            if (conta.length() < 3) {
                continue;
            }
            double sinal = conta.startsWith("1") ? 1 : -1;
            String grupo = nome(nomes, conta.substring(0, 2));
            String subgrupo = nome(nomes, conta.substring(0, 3));
            somar(linhas, (conta.startsWith("2") ? "2 " : conta.startsWith("1") ? "1 " : "3 ") + getSecao(conta), grupo, subgrupo,
                    sinal * (valor(r[3]) + valor(r[4])), sinal * valor(r[3]));
        }
        return new ArrayList<Linha>(linhas.values());
    }

    private String nome(Map<String, String> nomes, String prefixo) {
        if (!nomes.containsKey(prefixo)) {
            nomes.put(prefixo, getNomeConta(prefixo));
        }
        return nomes.get(prefixo);
    }
}
