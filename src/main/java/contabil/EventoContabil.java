/*
 * Lists CONTABIL_EVENTO rows for the current exercise in one of two modes, chosen by whether the
 * title is exactly "Variacao Patrimonial". That mode shows variation events (TIPO_EVENTO 'VAR');
 * any other title shows every other event type, with extra filters on debit and credit accounts.
 * Insert and alter swap the grid for an EventoContabilCad form. When the form's callback fires, it
 * removes the form, restores and refreshes the grid and shows the main menu again. Closing fires
 * the optional caller callback.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.Types;
import java.util.Arrays;

public class EventoContabil extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;
    private boolean variacao;

    /**
     * Hides the main menu and fills the grid at once; the title passed to the superclass decides
     * the mode for every query method.
     */
    public EventoContabil(Acesso acesso, Callback callback, boolean variacao, String titulo) {
        super(acesso, titulo);
        this.variacao = variacao;
        this.callback = callback;
        this.acesso = acesso;
        super.pnlMenuPrincipal.setVisible(false);

        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // The match is exact and case-sensitive; any other title, including accented variants,
        // falls into the non-variation branch.
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return "e.TIPO_EVENTO = 'VAR'"
                    + " and e.ID_EXERCICIO = " + Global.exercicio;
        } else {
            return "e.TIPO_EVENTO <> 'VAR'"
                    + " and e.ID_EXERCICIO = " + Global.exercicio;
        }
    }

    @Override
    protected void inserir() {
        cadastro(ModeloCadastro.TipoOperacao.insercao, null);
    }

    @Override
    protected void alterar() {
        // A null key means no grid row is selected, so the user is told to pick one and no form
        // opens.
        final String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
        }
    }

    /**
     * Insertion always opens a blank form, even if a key was passed. The variacao flag, not the
     * title, is handed to the form.
     */
    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }
        final EventoContabil self = this;
        final EventoContabilCad cad = new EventoContabilCad(acesso, chave, this.variacao);
        // Reverses the setup below: removes the form, shows the grid, reloads it so edits appear
        // and brings back the main menu.
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                EventoContabil.this.remove(cad);
                EventoContabil.this.exibirGrid(true);
                EventoContabil.this.preencherGrid();
                self.pnlMenuPrincipal.setVisible(true);
            }
        });
        // Hides the grid before the form is added so the form takes its place; the menu is hidden
        // while editing.
        exibirGrid(false);
        this.add(cad);
        cad.setVisible(true);
        cad.requestFocus();
        super.pnlMenuPrincipal.setVisible(false);
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_EVENTO";
    }

    @Override
    protected String[] getGridColunas() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return new String[]{"Ficha", "Código", "Descrição", "Código"};
        } else {
            return new String[]{"Conta", "Descrição", "Tipo", "Código"};
        }
    }

    @Override
    protected String getGridSql() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return "SELECT E.ID_FICHA, P.ID_PLANO, E.NOME, E.ID_EVENTO, E.TIPO_EVENTO, E.ID_REGPLANO\n"
                    + "FROM CONTABIL_EVENTO E\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = E.ID_REGPLANO";
        } else {
            // The item and debit/credit plan joins exist for the Conta Débito and Conta Crédito
            // filters. DISTINCT collapses the extra rows an event with several items would
            // produce.
            return "SELECT DISTINCT P.ID_PLANO, E.NOME, E.TIPO_EVENTO, E.ID_EVENTO, E.ID_REGPLANO, E.ID_FICHA\n"
                    + "FROM CONTABIL_EVENTO E\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = E.ID_REGPLANO\n"
                    + "LEFT JOIN CONTABIL_EVENTO_ITEM I ON I.ID_EVENTO = E.ID_EVENTO\n"
                    + "LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = I.ID_DEBITO\n"
                    + "LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = I.ID_CREDITO";
        }
    }

    @Override
    protected int[] getGridColunasTamanho() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return new int[]{55, 75, 400};
        } else {
            return new int[]{75, 400, 80};
        }
    }

    @Override
    protected String[] getFiltrarNomes() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return new String[]{"Ficha", "Código", "Descrição", "Código"};
        } else {
            // Names, fields and types must line up index by index; here index 4 filters on
            // PD.ID_PLANO and index 5 on PC.ID_PLANO.
            return new String[]{"Conta", "Descrição", "Tipo", "Código", "Conta Débito", "Conta Crédito"};
        }
    }

    @Override
    protected String[] getFiltrarCampos() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return new String[]{"E.ID_FICHA", "P.ID_PLANO", "E.NOME", "E.ID_EVENTO"};
        } else {
            return new String[]{"P.ID_PLANO", "E.NOME", "E.TIPO_EVENTO", "E.ID_EVENTO", "PD.ID_PLANO", "PC.ID_PLANO"};
        }
    }

    @Override
    protected int[] getFiltrarTipo() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            // ID_EVENTO is filtered as an integer, and the other fields as text.
            return new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER};
        } else {
            return new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
        }
    }

    @Override
    protected String[] getOrdenarNomes() {
        // Sort labels are the first n filter names, where n is the number of sort fields (4), so
        // in event mode the debit and credit labels are dropped.
        return Arrays.copyOf(getFiltrarNomes(), getOrdenarCampos().length);
    }

    @Override
    protected String[] getOrdenarCampos() {
        if (this.getTitulo().equals("Variacao Patrimonial")) {
            return new String[]{"E.ID_FICHA", "P.ID_PLANO", "E.NOME", "E.ID_EVENTO"};
        } else {
            return new String[]{"P.ID_PLANO", "E.NOME", "E.TIPO_EVENTO", "E.ID_EVENTO"};
        }
    }

    @Override
    protected String[] getChavePrimaria() {
        // The key is built from ID_EVENTO and TIPO_EVENTO, and alterar() passes it on to the edit
        // form.
        return new String[]{"ID_EVENTO", "TIPO_EVENTO"};
    }

    @Override
    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void aoFechar() {
        // The callback is optional, so closing works even when no caller asked to be notified.
        if (callback != null) {
            callback.acao();
        }
    }

}
