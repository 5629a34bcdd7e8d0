/*
 * Listing of empenho and sub-empenho annulments over the shared empenho query. Tipo 1 selects the
 * budget types EOA and SOA; any other value selects the restos types ERA and SRA. Both preview and
 * print go through emitir with the same title.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

/**
 * Listagem das anulações de empenho e sub-empenho: orçamentários (tipo 1: EOA, SOA) ou de restos (ERA, SRA).
 */
public class DlgListaEmpenhoAnulado extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private final String sql;
    private final String titulo;
    private final String[] tipos;

    public DlgListaEmpenhoAnulado(Acesso acesso, int tipo) {
        super("LISTAGEM DE ANULAÇÕES");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.sql = DlgEmissaoEmpenho.sql_emissao_empenho;
        this.titulo = "LISTAGEM DE ANULAÇÕES DE EMPENHO";
        // Only 1 is tested, so any other tipo lists the restos annulments.
        this.tipos = tipo == 1 ? new String[]{"EOA", "SOA"} : new String[]{"ERA", "SRA"};
    }

    @Override
    protected void visualizar() {
        emitir(acesso, true, DlgEmissaoEmpenho.getSql(this, sql, tipos), titulo);
    }

    @Override
    protected void imprimir() {
        emitir(acesso, false, DlgEmissaoEmpenho.getSql(this, sql, tipos), titulo);
    }
}
