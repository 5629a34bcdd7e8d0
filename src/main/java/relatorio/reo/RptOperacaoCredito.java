package relatorio.reo;

import componente.Acesso;

import contabil.Global;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * RREO: Demonstrativo das Receitas de Operações de Crédito e Despesas de Capital (art. 167, III, da
 * Constituição), para os órgãos marcados: as operações de crédito realizadas não podem passar das
 * despesas de capital executadas. Valores no bimestre (bim1 a bim2) e até o bimestre.
 */
public class RptOperacaoCredito extends RptDemonstrativo {

    private int bim1;
    private int bim2;
    private List<String> orgaos;

    public RptOperacaoCredito(Dialog dlg, Acesso acesso, boolean visualizar, int bim, int bim1, int bim2, String condicao) {
        super(dlg, acesso, visualizar);
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.orgaos = lista(condicao);
    }

    public JasperPrint exibirRelatorio() {
        Map parametros = cabecalho("DEMONSTRATIVO DAS RECEITAS DE OPERAÇÕES DE CRÉDITO E DESPESAS DE CAPITAL - "
                + periodo(bim1, bim2) + "/" + Global.exercicio);
        Date inicioAno = inicio(Global.exercicio, 1);
        Date inicioBim = inicio(Global.exercicio, bim1);
        Date fim = fim(Global.exercicio, bim2);
        String credito = "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 2) = '21'";
        String capital = "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 1) = '4'";

        List<Map> linhas = new ArrayList<Map>();
        double receita = receitaArrecadada(orgaos, inicioAno, fim, credito);
        linhas.add(linha("RECEITAS DE OPERAÇÕES DE CRÉDITO (I)", receitaPrevista(orgaos, fim, credito),
                receitaArrecadada(orgaos, inicioBim, fim, credito), receita));
        progress.setProgress(1);
        double despesa = despesa("EMPENHADA", orgaos, inicioAno, fim, capital);
        linhas.add(linha("DESPESAS DE CAPITAL (II)", despesa("DOTACAO", orgaos, inicioAno, fim, capital),
                despesa("EMPENHADA", orgaos, inicioBim, fim, capital), despesa));
        linhas.add(linha("RESULTADO PARA APURAÇÃO DA REGRA DE OURO (II - I)", null, null, despesa - receita));
        return exibir("operacao_credito", parametros, linhas);
    }
}
