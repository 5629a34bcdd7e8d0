package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Anexo 14 analítico: the balanço patrimonial with one line per account of classes 1 (ativo) and 2
 * (passivo), under financeiro or permanente (SUPERAVIT 'F' or 'P'; other accounts under their
 * group of the plan), with the balance at the end of the chosen month (the year when none) and at
 * the opening of the exercise. Passivo balances are credit minus debit.
 */
public class RptAnexoXIVAnalitico extends RptDemonstrativo {

    public RptAnexoXIVAnalitico(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoXIV_analitico.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 14 - BALANÇO PATRIMONIAL ANALÍTICO";
    }

    protected List getRelatorio() {
        List<Linha> lista = new ArrayList<Linha>();
        Map<String, String> grupos = new HashMap<String, String>();
        for (Object[] r : getRazao("12")) {
            String conta = r[0].toString();
            boolean ativo = conta.startsWith("1");
            double sinal = ativo ? 1 : -1;
            String grupo;
            if ("F".equals(r[2])) {
                grupo = ativo ? "ATIVO FINANCEIRO" : "PASSIVO FINANCEIRO";
            } else if ("P".equals(r[2])) {
                grupo = ativo ? "ATIVO PERMANENTE" : "PASSIVO PERMANENTE";
            } else {
                String prefixo = conta.substring(0, Math.min(2, conta.length()));
                if (!grupos.containsKey(prefixo)) {
                    grupos.put(prefixo, getNomeConta(prefixo));
                }
                grupo = grupos.get(prefixo);
            }
            lista.add(new Linha(ativo ? "ATIVO" : "PASSIVO", grupo, rotulo(r[0], r[1]), sinal * (valor(r[3]) + valor(r[4])), sinal * valor(r[3])));
        }
        return lista;
    }
}
