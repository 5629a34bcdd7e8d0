/*
 * Emission dialog for notes of type SOA, using the shared empenho query. Preview and print send
 * emitir the same SQL, rebuilt on each call from the dialog's current conditions and ordering.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

/**
 * Emissão das notas de anulação de sub-empenho orçamentário (SOA).
 */
public class DlgEmissaoSubOrcamentarioAnula extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private final String sql;
    private final String titulo;

    public DlgEmissaoSubOrcamentarioAnula(Acesso acesso, int modelo) {
        super("ANULAÇÃO DE SUB-EMPENHO");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.sql = DlgEmissaoEmpenho.sql_emissao_empenho;
        this.titulo = "NOTA DE ANULAÇÃO DE SUB-EMPENHO";
    }

    @Override
    protected void visualizar() {
        // The single type is passed as a varargs argument, which getSql turns into IN ('SOA').
        emitir(acesso, true, DlgEmissaoEmpenho.getSql(this, sql, "SOA"), titulo);
    }

    @Override
    protected void imprimir() {
        emitir(acesso, false, DlgEmissaoEmpenho.getSql(this, sql, "SOA"), titulo);
    }
}
