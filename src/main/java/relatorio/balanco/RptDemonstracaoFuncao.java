package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Demonstração da despesa por função: per função and subfunção of the fichas, the despesa
 * autorizada (orçada plus créditos), empenhada, liquidada and paga in the exercise, and the saldo
 * (autorizada minus empenhada).
 */
public class RptDemonstracaoFuncao extends RptDemonstrativo {

    public RptDemonstracaoFuncao(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_demonstracao_funcao.jasper";
    }

    protected String getTitulo() {
        return "DEMONSTRAÇÃO DA DESPESA POR FUNÇÃO";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double autorizada = valor(f[12]) + valor(f[13]);
            somar(linhas, rotulo(f[3], f[4]), null, rotulo(f[5], f[6]),
                    autorizada, valor(f[14]), valor(f[15]), valor(f[16]), autorizada - valor(f[14]));
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
