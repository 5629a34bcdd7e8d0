/*
 * Livro Diário filter. The two dates default to the first and last days of the working month.
 * imprimir validates them with periodoValido and builds a WHERE over alias D for the working
 * organ, exercise and period. RptDiario receives that WHERE together with a heading.
 */
package contabil;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.Util;

import relatorio.RptDiario;

/**
 * Livro Diário: as partidas de CONTABIL_DIARIO do órgão e exercício no período digitado.
 */
public class DlgDiario extends DlgFiltroRelatorio {

    private final EddyFormattedTextField txtData1;
    private final EddyFormattedTextField txtData2;

    public DlgDiario(Acesso acesso) {
        super(null, acesso, "Livro Diário");
        txtData1 = data("Data inicial:", primeiroDia());
        txtData2 = data("Data final:", ultimoDia());
        montar();
    }

    protected void imprimir(boolean visualizar) {
        if (!periodoValido(txtData1, txtData2)) {
            return;
        }
        // BETWEEN includes both ends, so entries dated on the final day are included.
        String where = "\nWHERE D.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND D.ID_EXERCICIO = " + Global.exercicio
                + "\nAND D.DATA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())
                + " AND " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd()) + "\n";
        new RptDiario(acesso, visualizar, where, "LIVRO DIÁRIO - PERÍODO: " + txtData1.getText() + " A " + txtData2.getText()).exibirRelatorio();
    }
}
