/*
 * Emission dialog for annulment notes of the single type given. It runs the shared empenho query
 * through DlgEmissaoEmpenho.getSql, filtered by that type and the dialog's choices, under the
 * annulment-note title.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

/**
 * Emissão das notas de anulação de empenho do tipo dado (EOA orçamentário, ERA restos).
 */
public class DlgEmissaoEmpenhoAnulado extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private final String sql;
    private final String titulo;
    private final String tipo_despesa;

    public DlgEmissaoEmpenhoAnulado(Acesso acesso, String id_orgao, int id_exercicio, String usuario, String rodape, boolean admin, String id_unidade,
            String tipo_despesa) {
        super("ANULAÇÃO DE EMPENHO");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.sql = DlgEmissaoEmpenho.sql_emissao_empenho;
        this.titulo = "NOTA DE ANULAÇÃO DE EMPENHO";
        this.tipo_despesa = tipo_despesa;
    }

    @Override
    protected void visualizar() {
        // The SQL is rebuilt on each call, so the current conditions and ordering apply. Preview
        // and print differ only in the flag passed to emitir.
        emitir(acesso, true, DlgEmissaoEmpenho.getSql(this, sql, tipo_despesa), titulo);
    }

    @Override
    protected void imprimir() {
        emitir(acesso, false, DlgEmissaoEmpenho.getSql(this, sql, tipo_despesa), titulo);
    }
}
