package contabil.empenho;

import componente.Acesso;
import componente.Util;

import comum.Funcao;

import contabil.Global;
import contabil.ModeloEmissaoEmpenho;

import java.sql.SQLException;

/**
 * Emissão das notas de empenho orçamentário (EMO) do órgão e exercício. sql_emissao_empenho é a
 * consulta comum das notas: as colunas do relatório mais ID_REGEMPENHO, TIPO_DESPESA, IMPRESSO,
 * OPERADOR, ID_ORGAO e ID_EXERCICIO, a que se acrescenta o "where ...".
 */
public class DlgEmissaoEmpenho extends ModeloEmissaoEmpenho {

    public static final String sql_emissao_empenho = "SELECT * FROM (SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR,\n"
            + "D.NOME AS DESPESA, E.HISTORICO, E.VALOR, E.ID_REGEMPENHO, E.TIPO_DESPESA, E.IMPRESSO, E.OPERADOR, E.ID_ORGAO, E.ID_EXERCICIO\n"
            + "FROM CONTABIL_EMPENHO E\n"
            + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
            + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO) EMP\n";

    /** As liquidações, com as mesmas colunas (TIPO_DESPESA é o do empenho liquidado). */
    public static final String sql_emissao_liquidacao = "SELECT * FROM (SELECT L.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR,\n"
            + "D.NOME AS DESPESA, L.HISTORICO, L.VALOR, L.ID_LIQUIDACAO, E.TIPO_DESPESA, L.IMPRESSO, L.OPERADOR, E.ID_ORGAO, L.ANULACAO\n"
            + "FROM CONTABIL_LIQUIDACAO L\n"
            + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
            + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
            + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO) LIQ\n";

    private final Acesso acesso;
    private final String tipo_despesa;

    /** tipo_despesa: os documentos emitidos (EMO, EOA, SEO ...). */
    public DlgEmissaoEmpenho(Acesso acesso, String tipo_despesa) {
        super("EMISSÃO DE EMPENHOS");
        setLocationRelativeTo(null);
        this.acesso = acesso;
        this.tipo_despesa = tipo_despesa;
    }

    /**
     * A consulta (sql_emissao_empenho ou sql_emissao_liquidacao) dos documentos dos tipos dados,
     * do órgão e datados no exercício (os restos são de exercícios anteriores), com os filtros e a
     * ordem escolhidos no diálogo.
     */
    public static String getSql(ModeloEmissaoEmpenho dlg, String sql, String... tipos_despesa) {
        String tipos = "";
        for (String t : tipos_despesa) {
            tipos += (tipos.length() == 0 ? "" : ", ") + Util.quotarStr(t);
        }
        return sql + "where TIPO_DESPESA IN (" + tipos + ") AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND EXTRACT(YEAR FROM DATA) = " + Global.exercicio + dlg.getCondicoes() + dlg.getOrdem();
    }

    /**
     * "Atualizar para impresso": marca como impressos os documentos dos tipos dados, do órgão,
     * ainda não impressos, que o usuário lançou.
     */
    static void marcarImpresso(Acesso acesso, String... tipos_despesa) {
        if (!Util.confirmado("Confirma ?")) {
            return;
        }
        try {
            for (String tipo : tipos_despesa) {
                Funcao.executar(acesso.getEddyConexao(), "UPDATE CONTABIL_EMPENHO SET IMPRESSO = 'S' WHERE ID_ORGAO = ? AND TIPO_DESPESA = ?\n"
                        + "AND OPERADOR = ? AND IMPRESSO = 'N'", Global.Orgao.id, tipo, Global.Usuario.login);
            }
        } catch (SQLException e) {
            Util.erro("Falha ao atualizar empenhos.", e);
        }
    }

    @Override
    protected void visualizar() {
        emitir(acesso, true, getSql(this, sql_emissao_empenho, tipo_despesa), "NOTA DE EMPENHO");
    }

    @Override
    protected void imprimir() {
        emitir(acesso, false, getSql(this, sql_emissao_empenho, tipo_despesa), "NOTA DE EMPENHO");
    }
}
