package contabil.liquidacao;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;
import contabil.empenho.DlgEmissaoEmpenho;

/**
 * Listagem das liquidações: orçamentárias (tipo 1, empenhos EMO e SEO) ou de restos a pagar
 * (tipo 2, EMR e SER).
 */
public class DlgListaLiquidacao extends ModeloEmissaoEmpenho {

    private final Acesso acesso;
    private boolean orcamentaria;

    public DlgListaLiquidacao(Acesso acesso, int tipo) {
        super("LISTAGEM DE LIQUIDAÇÕES");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.orcamentaria = tipo == 1;
    }

    public void setLiquidacaoOrcamentaria(boolean orcamentaria) {
        this.orcamentaria = orcamentaria;
    }

    private String getSql() {
        return orcamentaria ? DlgEmissaoEmpenho.getSql(this, DlgEmissaoEmpenho.sql_emissao_liquidacao, "EMO", "SEO")
                : DlgEmissaoEmpenho.getSql(this, DlgEmissaoEmpenho.sql_emissao_liquidacao, "EMR", "SER");
    }

    @Override
    protected void visualizar() {
        emitir(acesso, true, getSql(), orcamentaria ? "LISTAGEM DE LIQUIDAÇÕES" : "LISTAGEM DE LIQUIDAÇÕES DE RESTOS A PAGAR");
    }

    @Override
    protected void imprimir() {
        emitir(acesso, false, getSql(), orcamentaria ? "LISTAGEM DE LIQUIDAÇÕES" : "LISTAGEM DE LIQUIDAÇÕES DE RESTOS A PAGAR");
    }
}
