/*
 * Emission dialog for restos a pagar documents. With tipo 1 it uses the liquidation query over
 * types EMR and SER; any other tipo uses the empenho query over SER. Titles follow the same
 * choice, and the query is rebuilt from the dialog's choices on each preview or print.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

/**
 * Emissão de documentos de restos a pagar: as liquidações (tipo 1) ou os sub-empenhos (tipo 2).
 */
public class DlgEmissaoSubResto extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private final String sql;
    private final String titulo;
    private final String[] tipos;

    public DlgEmissaoSubResto(Acesso acesso, int tipo) {
        super("EMISSÃO DE DOCUMENTOS DE RESTOS");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        // Only 1 is tested, so any other value selects the sub-empenho documents.
        this.sql = tipo == 1 ? DlgEmissaoEmpenho.sql_emissao_liquidacao : DlgEmissaoEmpenho.sql_emissao_empenho;
        this.titulo = tipo == 1 ? "NOTA DE LIQUIDAÇÃO DE RESTOS A PAGAR" : "NOTA DE SUB-EMPENHO DE RESTOS A PAGAR";
        // Liquidations carry the TIPO_DESPESA of their empenho, so EMR and SER cover both kinds of
        // restos liquidation.
        this.tipos = tipo == 1 ? new String[]{"EMR", "SER"} : new String[]{"SER"};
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
