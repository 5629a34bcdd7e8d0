package relatorio.reo;

import componente.Acesso;

import java.awt.Dialog;

/**
 * RREO modelo federal, Anexo XI: Demonstrativo das Receitas de Operações de Crédito e Despesas de
 * Capital, o mesmo de RptOperacaoCredito.
 */
public class RptFED_AnexoXI extends RptOperacaoCredito {

    public RptFED_AnexoXI(Dialog dlg, Acesso acesso, boolean visualizar, int bim, int bim1, int bim2, String condicao) {
        super(dlg, acesso, visualizar, bim, bim1, bim2, condicao);
    }
}
