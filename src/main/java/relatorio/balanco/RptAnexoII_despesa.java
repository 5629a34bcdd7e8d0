package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Anexo 2 - natureza da despesa segundo as categorias econômicas, per unidade orçamentária: the
 * despesa empenhada of the exercise per elemento, under its categoria econômica and grupo.
 */
public class RptAnexoII_despesa extends RptDemonstrativo {

    public RptAnexoII_despesa(Dialog dlg, Acesso acesso, String condicao, Boolean visualizar) {
        super(acesso, visualizar, -1, condicao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoII_despesa.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 2 - NATUREZA DA DESPESA SEGUNDO AS CATEGORIAS ECONÔMICAS";
    }

    /** The heading of a ficha's lines: its unidade orçamentária. */
    protected String getUnidade(Object[] ficha) {
        return rotulo(ficha[1], ficha[2]);
    }

    protected List getRelatorio() {
        Map<Integer, Object[]> arvore = getArvore("CONTABIL_DESPESA");
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] f : getFichasDespesa()) {
            double empenhado = valor(f[14]);
            if (empenhado != 0) {
                Linha l = new Linha(getUnidade(f), getNivel(arvore, f[0], 0), getNivel(arvore, f[0], 99), empenhado);
                l.setGrupo3(getNivel(arvore, f[0], 1));
                String chave = l.getGrupo1() + "\t" + l.getGrupo2() + "\t" + l.getGrupo3() + "\t" + l.getDescricao();
                if (linhas.containsKey(chave)) {
                    linhas.get(chave).somar(empenhado);
                } else {
                    linhas.put(chave, l);
                }
            }
        }
        return new ArrayList<Linha>(linhas.values());
    }
}
