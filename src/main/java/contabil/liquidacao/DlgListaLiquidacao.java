package contabil.liquidacao;

import componente.Acesso;
import componente.Util;

import contabil.ModeloEmissaoEmpenho;
import contabil.empenho.DlgEmissaoEmpenho;

import relatorio.RptLiquidacaoSubelemento;

/**
 * Listagem das liquidações por subelemento: orçamentárias (tipo 1, empenhos EMO e SEO) ou de
 * restos a pagar (tipo 2, EMR e SER).
 */
public class DlgListaLiquidacao extends ModeloEmissaoEmpenho {

    /** Colunas na ordem que RptLiquidacaoSubelemento lê (3 a ficha, 5 a despesa da ficha, 8 o subelemento). */
    private static final String sql_lista = "SELECT * FROM (SELECT L.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR, DF.ID_DESPESA,\n"
            + "L.VALOR, FH.ID_UNIDADE, D.ID_DESPESA AS SUBELEMENTO, E.ID_REGEMPENHO, L.DOCUMENTO, L.ID_LIQUIDACAO, E.TIPO_DESPESA, L.IMPRESSO,\n"
            + "L.OPERADOR, E.ID_ORGAO\nFROM CONTABIL_LIQUIDACAO L\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
            + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
            + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
            + "LEFT JOIN CONTABIL_DESPESA DF ON DF.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO) LIQ\n";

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

    /** A data do período escolhido (yyyy-MM-dd); sem período, a máscara vazia que o relatório lê como o exercício todo. */
    private String data(String data) {
        String d = getEmissaoData() ? Util.brToJavaDate(data) : null;
        return d == null ? "    -  -  " : d;
    }

    private void listar(boolean visualizar) {
        new RptLiquidacaoSubelemento(this, acesso, visualizar, orcamentaria ? DlgEmissaoEmpenho.getSql(this, sql_lista, "EMO", "SEO")
                : DlgEmissaoEmpenho.getSql(this, sql_lista, "EMR", "SER"), orcamentaria ? "LISTAGEM DE LIQUIDAÇÕES" : "LISTAGEM DE LIQUIDAÇÕES DE RESTOS A PAGAR",
                "", orcamentaria ? "'EMO', 'SEO'" : "'EMR', 'SER'", data(getData1()), data(getData2())).exibirRelatorio();
        fechar();
    }

    @Override
    protected void visualizar() {
        listar(true);
    }

    @Override
    protected void imprimir() {
        listar(false);
    }
}
