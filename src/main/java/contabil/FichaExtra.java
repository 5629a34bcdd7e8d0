/*
 * Search grid over the extra-budgetary fichas of the current órgão and exercise, built on
 * ModeloAbstratoBusca by supplying the table, SQL, columns and filters through its hook methods.
 * Inserting and editing swap the grid for an embedded FichaRetencaoCad, and the form's callback
 * swaps it back and refreshes. Removal is allowed only when no empenho, receita entry or retenção
 * uses the ficha. Closing notifies the caller's callback when one was given.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.Types;

/**
 * Fichas extra-orçamentárias (CONTABIL_FICHA_EXTRA) do exercício; o formulário é o FichaRetencaoCad.
 */
public class FichaExtra extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;

    public FichaExtra(Acesso acesso, Callback callback) {
        super(acesso, "Fichas Extra-Orçamentárias");
        this.acesso = acesso;
        this.callback = callback;
        preencherGrid();
    }

    protected String getTabela() {
        return "CONTABIL_FICHA_EXTRA";
    }

    protected String getGridSql() {
        // The LEFT JOIN keeps fichas that have no plan account, and they show a blank Conta.
        return "SELECT F.ID_EXTRA, F.TIPO_FICHA, F.NOME, P.ID_PLANO, F.ID_RECURSO, F.ID_EXERCICIO, F.ID_ORGAO\n"
                + "FROM CONTABIL_FICHA_EXTRA F\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO";
    }

    protected String condicoesSqlGrid() {
        return "F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio;
    }

    protected String[] getGridColunas() {
        return new String[]{"Ficha", "Tipo", "Nome", "Conta", "Recurso"};
    }

    protected int[] getGridColunasTamanho() {
        // The widths pair one-to-one with the five titles above.
        return new int[]{60, 40, 400, 110, 80};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Ficha", "Nome", "Conta"};
    }

    protected String[] getFiltrarCampos() {
        return new String[]{"F.ID_EXTRA", "F.NOME", "P.ID_PLANO"};
    }

    protected int[] getFiltrarTipo() {
        // The types pair with the filter names and fields: the ficha number filters as an integer,
        // and the name and account filter as text.
        return new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        return getFiltrarCampos();
    }

    protected String[] getChavePrimaria() {
        // Order matters: remover reads chave[0] as the exercise and chave[2] as the ficha number.
        return new String[]{"ID_EXERCICIO", "ID_ORGAO", "ID_EXTRA", "TIPO_FICHA"};
    }

    protected void inserir() {
        // A null key opens the form empty for a new ficha.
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

    private void cadastro(String[] chave) {
        final FichaRetencaoCad cad = new FichaRetencaoCad(acesso, chave);
        // When the form signals that it is done, it is removed and the grid is shown and refilled,
        // so the edits appear.
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            }
        });
        // The grid is hidden before the form is added, so only one of the two is visible at a
        // time.
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    /** Recusa a ficha que já tem empenho, receita ou retenção. */
    protected boolean remover(String[] chave) {
        Object extra = Integer.valueOf(chave[2]), exercicio = Integer.valueOf(chave[0]);
        // Adds three counts in one query over RDB$DATABASE, the single-row system table, so
        // Funcao.valor gets one number. The nine parameters repeat the ficha, exercise and órgão
        // for each subquery.
        Object n = Funcao.valor(acesso.getEddyConexao(),
                "SELECT (SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_EXTRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?)"
                + " + (SELECT COUNT(*) FROM CONTABIL_LANCTO_RECEITA WHERE ID_EXTRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?)"
                + " + (SELECT COUNT(*) FROM CONTABIL_RETENCAO WHERE ID_EXTRA = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?) FROM RDB$DATABASE",
                extra, exercicio, Global.Orgao.id, extra, exercicio, Global.Orgao.id, extra, exercicio, Global.Orgao.id);
        // Any use blocks removal, even a single retenção; returning true lets the removal go
        // ahead.
        if (Util.extrairInteiro(n) > 0) {
            Util.mensagemAlerta("A ficha tem movimento e não pode ser removida.");
            return false;
        }
        return true;
    }

    protected void aoFechar() {
        // The callback is optional; without one, closing does nothing extra.
        if (callback != null) {
            callback.acao();
        }
    }
}
