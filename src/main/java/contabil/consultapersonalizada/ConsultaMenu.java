/*
 * Maintains the menus under which custom queries are grouped, on top of the search-screen base
 * class. The grid query, columns, filter and sort fields and key are supplied here. Insert and
 * edit ask for a name in an input box and save it through salvar. Before a menu is removed its
 * queries are detached, and closing the screen runs the callback.
 */
package contabil.consultapersonalizada;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.JOptionPane;

/**
 * Menus das consultas personalizadas (CONSULTA_MENU): cada consulta do aplicativo pode ficar sob
 * um deles no menu Consultas personalizadas. Excluir um menu leva as consultas dele para a raiz.
 */
public class ConsultaMenu extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;
    private final String aplicativo;

    public ConsultaMenu(Acesso acesso, Callback callback, String aplicativo) {
        super(acesso, "Menus das consultas personalizadas");
        this.acesso = acesso;
        this.callback = callback;
        this.aplicativo = aplicativo;
        preencherGrid();
    }

    protected String getTabela() {
        return "CONSULTA_MENU";
    }

    protected String getGridSql() {
        // The third column counts only this application's queries in each menu, while every menu
        // in the table is listed, so a menu used only by another application shows 0.
        return "SELECT M.ID_CONSULTA_MENU, M.NOME, (SELECT COUNT(*) FROM CONSULTA_PERSONALIZADA C WHERE C.ID_CONSULTA_MENU = M.ID_CONSULTA_MENU"
                + " AND C.ID_APLICATIVO = " + Util.quotarStr(aplicativo) + ") FROM CONSULTA_MENU M";
    }

    protected String condicoesSqlGrid() {
        return null;
    }

    protected String[] getGridColunas() {
        return new String[]{"Código", "Nome", "Consultas"};
    }

    protected int[] getGridColunasTamanho() {
        return new int[]{70, 350, 80};
    }

    protected String[] getFiltrarNomes() {
        return new String[]{"Nome"};
    }

    protected String[] getFiltrarCampos() {
        return new String[]{"M.NOME"};
    }

    protected int[] getFiltrarTipo() {
        return new int[]{Types.VARCHAR};
    }

    protected String[] getOrdenarNomes() {
        return new String[]{"Nome", "Código"};
    }

    protected String[] getOrdenarCampos() {
        return new String[]{"M.NOME", "M.ID_CONSULTA_MENU"};
    }

    protected String[] getChavePrimaria() {
        return new String[]{"ID_CONSULTA_MENU"};
    }

    /** Grava o nome pedido no menu dado (null inclui um novo). */
    void salvar(Integer id, String nome) {
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "UPDATE OR INSERT INTO CONSULTA_MENU (ID_CONSULTA_MENU, NOME) VALUES (?, ?) MATCHING (ID_CONSULTA_MENU)");
            // A null id takes a new key from gerarChave; UPDATE OR INSERT with MATCHING then
            // updates the row with that key or inserts it.
            ps.setInt(1, id == null ? acesso.gerarChave("CONSULTA_MENU", "ID_CONSULTA_MENU", null) : id);
            // The name is stored trimmed and upper-case: " receitas " becomes "RECEITAS".
            ps.setString(2, nome.trim().toUpperCase());
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            Util.erro("Falha ao salvar o menu.", e);
        }
        // The grid is refilled even after a failure.
        preencherGrid();
    }

    protected void inserir() {
        String nome = JOptionPane.showInputDialog(this, "Nome do menu:");
        // Cancel returns null and a blank name is ignored, so neither saves anything.
        if (nome != null && !nome.trim().isEmpty()) {
            salvar(null, nome);
        }
    }

    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemAlerta("Selecione um item!");
            return;
        }
        // The input box opens with the menu's current name as its initial value.
        String nome = (String) JOptionPane.showInputDialog(this, "Nome do menu:", "Alterar", JOptionPane.QUESTION_MESSAGE, null, null,
                acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT NOME FROM CONSULTA_MENU WHERE ID_CONSULTA_MENU = " + chave[0]));
        if (nome != null && !nome.trim().isEmpty()) {
            salvar(Integer.valueOf(chave[0]), nome);
        }
    }

    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void antesRemover(String[] chave) {
        try {
            // Moves the menu's queries to the root by clearing their menu, on the transaction from
            // getTransacao(); an SQLException is rethrown unchecked so it reaches the caller of
            // antesRemover.
            PreparedStatement ps = getTransacao().prepareStatement("UPDATE CONSULTA_PERSONALIZADA SET ID_CONSULTA_MENU = NULL WHERE ID_CONSULTA_MENU = ?");
            ps.setInt(1, Integer.parseInt(chave[0]));
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    protected void aoFechar() {
        callback.acao();
    }
}
