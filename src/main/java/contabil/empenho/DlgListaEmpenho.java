/*
 * Builds a listing query from sql_lista, filtered through DlgEmissaoEmpenho.getSql by the given
 * type, órgão, exercise year and the dialog's conditions and ordering. sql_lista exposes the DATA,
 * TIPO_DESPESA and ID_ORGAO columns that this filter uses. A report is then chosen: the label
 * report when etiqueta is positive, the extra-budget listing for type EME, and the empenho
 * relation otherwise. After the report is shown, the dialog closes itself.
 */
package contabil.empenho;

import componente.Acesso;

import contabil.ModeloEmissaoEmpenho;

import relatorio.RptEmpenhoEtiqueta;
import relatorio.RptListaEmpenhoExtra;
import relatorio.RptRelacaoEmpenho;

/**
 * Listagem dos empenhos do tipo dado (EMO: Relação de Empenhos; EME: listagem dos empenhos
 * extra-orçamentários) ou, com etiqueta 1 a 3, as etiquetas desse modelo.
 */
public class DlgListaEmpenho extends ModeloEmissaoEmpenho {

    /** Colunas na ordem que RptEmpenhoEtiqueta lê, com os nomes que as listagens leem. */
    private static final String sql_lista = "SELECT * FROM (SELECT E.DATA, E.ID_EMPENHO, F.NOME AS FORNECEDOR, E.ID_FICHA, D.ID_DESPESA, E.VALOR, FH.ID_UNIDADE,\n"
            + "E.VENCIMENTO, E.DOCUMENTO, E.ID_EMPENHO AS EMPENHO, E.NUMERO, FH.ID_APLICACAO, E.ID_REGEMPENHO, E.ID_COMPRA, E.ID_EXTRA,\n"
            + "E.TIPO_DESPESA, E.IMPRESSO, E.OPERADOR, E.ID_ORGAO\nFROM CONTABIL_EMPENHO E\n"
            + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
            + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
            + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO) EMP\n";

    private final Acesso acesso;
    private final String tipo_despesa;
    private final int etiqueta;

    public DlgListaEmpenho(Acesso acesso, String tipo_despesa, int etiqueta) {
        // Zero means a listing. Any nonzero value changes only the title; it selects labels in
        // listar only when it is positive.
        super(etiqueta == 0 ? "LISTAGEM DE EMPENHOS" : "ETIQUETAS DE EMPENHO");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.tipo_despesa = tipo_despesa;
        this.etiqueta = etiqueta;
    }

    private void listar(boolean visualizar) {
        String sql = DlgEmissaoEmpenho.getSql(this, sql_lista, tipo_despesa);
        // Labels take priority over the type, so EME with etiqueta 2 produces labels. A negative
        // etiqueta falls through to the listings.
        if (etiqueta > 0) {
            // Of the three reports, only the label report receives this dialog as an argument.
            new RptEmpenhoEtiqueta(this, acesso, visualizar, sql, etiqueta).exibirRelatorio();
        } else if (tipo_despesa.equals("EME")) {
            new RptListaEmpenhoExtra(acesso, visualizar, sql).exibirRelatorio();
        } else {
            new RptRelacaoEmpenho(acesso, visualizar, sql).exibirRelatorio();
        }
        // This runs for both preview and print once exibirRelatorio returns.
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
