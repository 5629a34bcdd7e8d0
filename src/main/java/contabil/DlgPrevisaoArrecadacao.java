package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.Util;

import relatorio.RptComparativo;

/**
 * Comparativo do período: receita arrecadada com a despesa empenhada e liquidada, recursos
 * próprios e vinculados, e as transferências financeiras (relatório "gerenciamento").
 */
public class DlgPrevisaoArrecadacao extends DlgFiltroRelatorio {

    private final EddyFormattedTextField txtData1;
    private final EddyFormattedTextField txtData2;

    public DlgPrevisaoArrecadacao(Acesso acesso, String titulo) {
        super(null, acesso, titulo);
        txtData1 = data("Data inicial:", "01/01/" + Global.exercicio);
        txtData2 = data("Data final:", ultimoDia());
        montar();
    }

    protected void imprimir(boolean visualizar) {
        if (!periodoValido(txtData1, txtData2)) {
            return;
        }
        new RptComparativo(this, acesso, visualizar, Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()),
                Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()), Global.exercicio, Util.quotarStr(Global.Orgao.id)).exibirRelatorio();
    }
}
