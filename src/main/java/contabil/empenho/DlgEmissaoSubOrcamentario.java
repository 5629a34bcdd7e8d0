/*
 * Emission dialog for budget documents. With tipo 1 it uses the liquidation query over types EMO
 * and SEO; with any other tipo it uses the empenho query over SEO only. The query is rebuilt from
 * the dialog's choices each time emitir previews or prints.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

/**
 * Emissão de documentos da despesa orçamentária: as liquidações (tipo 1) ou os sub-empenhos (tipo 2).
 */
public class DlgEmissaoSubOrcamentario extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private final String sql;
    private final String titulo;
    private final String[] tipos;

    public DlgEmissaoSubOrcamentario(Acesso acesso, int tipo) {
        super("EMISSÃO DE DOCUMENTOS");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        // Only 1 is tested, so any other value behaves like 2.
        this.sql = tipo == 1 ? DlgEmissaoEmpenho.sql_emissao_liquidacao : DlgEmissaoEmpenho.sql_emissao_empenho;
        this.titulo = tipo == 1 ? "NOTA DE LIQUIDAÇÃO" : "NOTA DE SUB-EMPENHO";
        // Liquidations carry the TIPO_DESPESA of the empenho they liquidate, so both direct (EMO)
        // and sub-empenho (SEO) liquidations are included.
        this.tipos = tipo == 1 ? new String[]{"EMO", "SEO"} : new String[]{"SEO"};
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
