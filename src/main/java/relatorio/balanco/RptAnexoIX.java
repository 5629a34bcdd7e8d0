/*
 * Sums the despesa empenhada of the fichas into one line per pair of rótulos, with rotulo(f[1],
 * f[2]) as the heading and rotulo(f[3], f[4]) as the line.
 */
package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 9 - demonstrativo da despesa por órgãos e funções: the despesa empenhada of the exercise
 * per unidade orçamentária and função.
 */
public class RptAnexoIX extends RptDemonstrativo {

    public RptAnexoIX(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoIX.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 9 - DESPESA POR ÓRGÃOS E FUNÇÕES";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double v = valor(f[14]);
            if (v != 0) {
                // Fichas with nothing empenhado are skipped, so no zero lines appear; fichas that
                // share a pair add up through somar.
                somar(linhas, rotulo(f[1], f[2]), null, rotulo(f[3], f[4]), v);
            }
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
