package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 8 - despesa por funções, subfunções e programas conforme o vínculo com os recursos: the
 * despesa empenhada of the exercise split into recursos ordinários and vinculados by the
 * aplicação of the ficha (ordinária: 110 or 111 from its third digit, or 100 with no detail), as
 * RptBalancoFinanceiroDetalhadoPCASP reads it.
 */
public class RptAnexoVIII extends RptDemonstrativo {

    public RptAnexoVIII(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoVIII.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 8 - DESPESA POR FUNÇÕES, SUBFUNÇÕES E PROGRAMAS CONFORME O VÍNCULO COM OS RECURSOS";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double v = valor(f[14]);
            if (v != 0) {
                double ordinario = isOrdinario(f[11] == null ? "" : f[11].toString()) ? v : 0;
                somar(linhas, rotulo(f[3], f[4]), rotulo(f[5], f[6]), rotulo(f[9], f[10]), ordinario, v - ordinario, v);
            }
        }
        return new ArrayList<Linha>(linhas.values());
    }

    static boolean isOrdinario(String aplicacao) {
        if (aplicacao.length() < 5) {
            return false;
        }
        String fonte = aplicacao.substring(2, 5);
        if (fonte.equals("110") || fonte.equals("111")) {
            return true;
        }
        String detalhe = aplicacao.substring(3, Math.min(7, aplicacao.length()));
        return fonte.equals("100") && detalhe.matches("0+");
    }
}
