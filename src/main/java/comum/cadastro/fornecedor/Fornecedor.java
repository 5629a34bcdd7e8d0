/*
 * Lists the suppliers of one órgão in a search grid filtered by that órgão. alterar opens
 * FornecedorCad for the selected supplier in place of the grid. The form's callback then removes
 * the form, shows the grid and refills it. Inserting does nothing here, and remover refuses a
 * supplier that has an empenho in the órgão.
 */
package comum.cadastro.fornecedor;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.Types;

/**
 * Busca de fornecedores (FORNECEDOR) do órgão.
 */
public class Fornecedor extends ModeloAbstratoBusca {

    private final Callback callback;
    private final Acesso acesso;
    private final String orgao;
    private final int competencia;

    public Fornecedor(Callback callback, Acesso acesso, String orgao, int competencia) {
        super(acesso, "Fornecedores");
        this.callback = callback;
        this.acesso = acesso;
        this.orgao = orgao;
        this.competencia = competencia;
        setExibirItensParcialmente(true);
        preencherGrid();
    }

    protected String getTabela() {
        return "FORNECEDOR";
    }

    protected String getGridSql() {
        // ID_ORGAO is selected but has no heading; it is the second key column.
        return "SELECT F.ID_FORNECEDOR, F.NOME, F.CPF_CNPJ, F.CIDADE, F.FONE, F.ID_ORGAO\nFROM FORNECEDOR F";
    }

    protected String condicoesSqlGrid() {
        // The órgão goes through Util.quotarStr before it is appended to the grid query.
        return "F.ID_ORGAO = " + Util.quotarStr(orgao);
    }

    protected String[] getGridColunas() {
        return new String[]{"Código", "Nome", "CPF/CNPJ", "Cidade", "Fone"};
    }

    protected int[] getGridColunasTamanho() {
        return new int[]{70, 350, 130, 150, 100};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Nome", "Código", "CPF/CNPJ"};
    }

    protected String[] getFiltrarCampos() {
        return new String[]{"F.NOME", "F.ID_FORNECEDOR", "F.CPF_CNPJ"};
    }

    protected int[] getFiltrarTipo() {
        // Parallel with the filter names and fields: Código filters as an INTEGER, and Nome and
        // CPF/CNPJ filter as text.
        return new int[]{Types.VARCHAR, Types.INTEGER, Types.VARCHAR};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        return getFiltrarCampos();
    }

    protected String[] getChavePrimaria() {
        return new String[]{"ID_FORNECEDOR", "ID_ORGAO"};
    }

    /** O formulário do fornecedor (FornecedorCad) só abre para alterar. */
    protected void inserir() {
    }

    /** Abre o formulário do fornecedor selecionado no lugar da grade. */
    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // The form key pairs the selected code with the screen's órgão, in the same order as
        // getChavePrimaria. The period and the logged-in user's login are passed along.
        final FornecedorCad cad = new FornecedorCad(acesso, new String[]{chave[0], orgao}, orgao, competencia, Global.Usuario.login);
        // Set before the form is shown. Closing the form removes it, shows the grid and refills it
        // so edits appear.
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
    }

    /** Recusa o fornecedor que já tem empenho. */
    protected boolean remover(String[] chave) {
        // chave[0] is the supplier code and must parse as an integer. One empenho in this órgão is
        // enough to refuse removal.
        Object n = Funcao.valor(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?",
                Integer.valueOf(chave[0]), orgao);
        if (Util.extrairInteiro(n) > 0) {
            Util.mensagemAlerta("O fornecedor tem empenhos e não pode ser removido.");
            return false;
        }
        return true;
    }

    protected void aoFechar() {
        // The caller's callback, if one was given, runs when the search screen closes.
        if (callback != null) {
            callback.acao();
        }
    }
}
