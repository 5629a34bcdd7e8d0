/*
 * Lists the patrimonial variations of the current órgão, exercise and competence month in the
 * search grid inherited from ModeloAbstratoBusca, which calls the getters below for its SQL,
 * columns, filters, ordering and key. Inserting or editing swaps the grid for a VariacaoCad form
 * whose callback removes the form and refreshes the grid. Removal is refused for a closed month,
 * and antesRemover deletes the matching 'ERA' empenho row through the inherited transaction. The
 * callback given to the constructor runs when the screen closes.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Variações patrimoniais (CONTABIL_VARIACAO) do mês; o formulário é o VariacaoCad.
 */
public class Variacao extends ModeloAbstratoBusca {

    private final Callback callback;
    private final Acesso acesso;

    public Variacao(Acesso acesso, Callback callback) {
        super(acesso, "Variações Patrimoniais");
        this.acesso = acesso;
        this.callback = callback;
        setExibirItensParcialmente(true);
        preencherGrid();
    }

    protected String getTabela() {
        return "CONTABIL_VARIACAO";
    }

    protected String getGridSql() {
        // Both joins are LEFT so a variation with no 'VAR' event of its ficha in the same
        // exercise, or no supplier, still appears, with an empty species or supplier name.
        return "SELECT V.DATA, V.ID_VARIACAO, V.ID_FICHA, E.NOME, V.ID_EMPENHO, V.ANO, F.NOME, V.VALOR, V.HISTORICO\n"
                + "FROM CONTABIL_VARIACAO V\n"
                + "LEFT JOIN CONTABIL_EVENTO E ON E.ID_FICHA = V.ID_FICHA AND E.TIPO_EVENTO = 'VAR' AND E.ID_EXERCICIO = V.ID_EXERCICIO\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = V.ID_FORNECEDOR AND F.ID_ORGAO = V.ID_ORGAO";
    }

    /**
     * Exercise and month come from separate conditions, so the month test alone picks the
     * competence month inside the exercise column's year.
     */
    protected String condicoesSqlGrid() {
        return "V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND V.ID_EXERCICIO = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM V.DATA) = " + Global.Competencia.mes;
    }

    protected String[] getGridColunas() {
        return new String[]{"Data", "Número", "Ficha", "Espécie", "Empenho", "Ano", "Fornecedor", "Valor", "Histórico"};
    }

    protected int[] getGridColunasTamanho() {
        return new int[]{80, 60, 50, 250, 65, 45, 220, 100, 300};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Número", "Data", "Ficha", "Empenho", "Fornecedor", "Histórico"};
    }

    protected String[] getFiltrarCampos() {
        return new String[]{"V.ID_VARIACAO", "V.DATA", "V.ID_FICHA", "V.ID_EMPENHO", "F.NOME", "V.HISTORICO"};
    }

    protected int[] getFiltrarTipo() {
        return new int[]{Types.INTEGER, Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
    }

    /**
     * Ordering reuses the filter arrays, so names and SQL fields stay paired by index.
     */
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        return getFiltrarCampos();
    }

    protected String[] getChavePrimaria() {
        return new String[]{"ID_VARIACAO"};
    }

    protected void inserir() {
        cadastro(null);
    }

    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(chave);
        }
    }

    /**
     * A null key opens VariacaoCad for a new record; otherwise it edits the selected one. The
     * callback undoes what the last four lines do: it removes the form, shows the grid again and
     * reloads it.
     */
    private void cadastro(String[] chave) {
        final VariacaoCad cad = new VariacaoCad(acesso, chave);
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    /** Recusa a variação de mês encerrado. */
    protected boolean remover(String[] chave) {
        // When no row has this id the date is null and removal is allowed.
        Object data = Funcao.valor(acesso.getEddyConexao(), "SELECT DATA FROM CONTABIL_VARIACAO WHERE ID_VARIACAO = ?", Integer.valueOf(chave[0]));
        if (data != null && Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Util.getMes((java.util.Date) data))) {
            Util.mensagemInformacao("O mês da variação está encerrado!");
            return false;
        }
        return true;
    }

    /** Remove junto a anulação do resto ('ERA') que o VariacaoCad gravou para a variação. */
    protected void antesRemover(String[] chave) {
        try {
            // The subquery joins CONTABIL_VARIACAO by ID_VARIACAO, so it must run while the
            // variation row still exists. It matches the 'ERA' empenho by number, órgão, the
            // variation's ANO as exercise and an equal value, and FIRST 1 keeps a single
            // ID_REGEMPENHO when several match.
            Funcao.executar(getTransacao(), "DELETE FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'ERA' AND ID_REGEMPENHO = "
                    + "(SELECT FIRST 1 E.ID_REGEMPENHO FROM CONTABIL_VARIACAO V INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO"
                    + " AND E.ID_ORGAO = V.ID_ORGAO AND E.ID_EXERCICIO = V.ANO AND E.TIPO_DESPESA = 'ERA' AND V.VALOR = E.VALOR"
                    + " WHERE V.ID_VARIACAO = ?)", Integer.valueOf(chave[0]));
        } catch (SQLException e) {
            // A database failure is rethrown unchecked, so the removal does not go on silently.
            throw new RuntimeException(e);
        }
    }

    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
}
