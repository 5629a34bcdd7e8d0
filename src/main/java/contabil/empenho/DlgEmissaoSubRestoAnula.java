/*
 * Emission dialog for notes of type SRA, using the shared empenho query. Preview and print send
 * emitir the same SQL, rebuilt from the dialog's current conditions and ordering on each call.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

/**
 * Emissão das notas de anulação de sub-empenho de restos a pagar (SRA).
 */
public class DlgEmissaoSubRestoAnula extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private final String sql;
    private final String titulo;

    public DlgEmissaoSubRestoAnula(Acesso acesso, int modelo) {
        super("ANULAÇÃO DE SUB-EMPENHO DE RESTOS");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.sql = DlgEmissaoEmpenho.sql_emissao_empenho;
        this.titulo = "NOTA DE ANULAÇÃO DE SUB-EMPENHO DE RESTOS A PAGAR";
    }

    @Override
    protected void visualizar() {
        // getSql also keeps only documents dated in Global.exercicio, based on their DATA column.
        emitir(acesso, true, DlgEmissaoEmpenho.getSql(this, sql, "SRA"), titulo);
    }

    @Override
    protected void imprimir() {
        emitir(acesso, false, DlgEmissaoEmpenho.getSql(this, sql, "SRA"), titulo);
    }
}
