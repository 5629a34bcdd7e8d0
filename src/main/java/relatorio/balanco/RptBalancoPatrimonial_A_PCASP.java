package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

/**
 * Anexo 14 A - ativo e passivo financeiro: every account of classes 1 and 2 marked SUPERAVIT = 'F',
 * with its balance at the end of the chosen month and at the opening of the exercise, and the
 * superávit (or déficit) financeiro, ativo minus passivo financeiro. The counterpart of
 * RptAnexoXIV_b, which shows the permanent ones.
 */
public class RptBalancoPatrimonial_A_PCASP extends RptDemonstrativo {

    public RptBalancoPatrimonial_A_PCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_patrimonial_a.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 14 A - ATIVO E PASSIVO FINANCEIRO";
    }

    protected List getRelatorio() {
        List<Linha> lista = new ArrayList<Linha>();
        double atual = 0, anterior = 0;
        for (Object[] r : getRazao("12")) {
            if (!"F".equals(r[2])) {
                continue;
            }
            boolean ativo = r[0].toString().startsWith("1");
            double sinal = ativo ? 1 : -1;
            double saldo = sinal * (valor(r[3]) + valor(r[4]));
            double abertura = sinal * valor(r[3]);
            lista.add(new Linha(ativo ? "ATIVO FINANCEIRO" : "PASSIVO FINANCEIRO", null, rotulo(r[0], r[1]), saldo, abertura));
            atual += sinal * saldo;
            anterior += sinal * abertura;
        }
        lista.add(new Linha(atual >= 0 ? "SUPERÁVIT FINANCEIRO" : "DÉFICIT FINANCEIRO", null, "ATIVO FINANCEIRO - PASSIVO FINANCEIRO", atual, anterior));
        return lista;
    }
}
