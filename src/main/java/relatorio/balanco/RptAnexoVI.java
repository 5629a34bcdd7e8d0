package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 6 - programa de trabalho: per unidade orçamentária, the despesa empenhada of the exercise
 * per projeto/atividade, in the columns projetos (odd first digit), atividades (even) and operações
 * especiais (0 or 9), as RptAnexoVII splits them.
 */
public class RptAnexoVI extends RptDemonstrativo {

    public RptAnexoVI(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoVI.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 6 - PROGRAMA DE TRABALHO POR ÓRGÃO E UNIDADE ORÇAMENTÁRIA";
    }

    protected List getRelatorio() {
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double v = valor(f[14]);
            String projeto = f[7] == null ? "" : f[7].toString();
            if (v != 0 && projeto.length() > 0) {
                char tipo = projeto.charAt(0);
                double op = (tipo == '0' || tipo == '9') ? v : 0;
                double pr = (op == 0 && (tipo - '0') % 2 == 1) ? v : 0;
                somar(linhas, rotulo(f[1], f[2]), null, rotulo(f[7], f[8]), pr, v - pr - op, op, v);
            }
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
