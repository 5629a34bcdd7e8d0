/*
 * Search screen over transfer authorizations, limited to the current organ, exercise and
 * competence month. The base search class builds the grid from the getters below: SQL, condition,
 * columns, widths, filters, sort order and key. Insert and edit hide the grid and menu and show a
 * TransferenciaAutorizaCad form in their place. The form's close callback restores the grid and
 * reloads it. A submenu asks for the selected authorization number through a callback, and closing
 * the screen runs the caller's callback.
 */
package contabil.transf;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import javax.swing.JOptionPane;

/**
 * Autorizações de transferência do órgão, exercício e mês de competência. Incluir e alterar abrem
 * TransferenciaAutorizaCad no lugar da grade; os atalhos (TransferenciaAutorizaMnu) imprimem a
 * autorização selecionada e geram as remessas FEBRABAN e OBN601.
 */
public class TransferenciaAutoriza extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;

    public TransferenciaAutoriza(Acesso acesso, Callback callback) {
        super(acesso, "Autorização de Transferência");
        this.acesso = acesso;
        this.callback = callback;
        // The submenu's callback turns the first key column, ID_TRANSFAUT, into an int and gives
        // -1 when no row is selected.
        addSubmenu(new TransferenciaAutorizaMnu(acesso, 1, new TransferenciaAutorizaMnu.Callback() {
            public int acao() {
                String[] c = getChaveSelecao();
                return c == null ? -1 : Integer.parseInt(c[0]);
            }
        }));
        preencherGrid();
    }

    /** Abre o formulário (chave nula = inclusão) no lugar da grade até ele fechar. */
    private void abrir(String[] chave) {
        // A null key means a new authorization; otherwise the form edits the selected one.
        final TransferenciaAutorizaCad cad = new TransferenciaAutorizaCad(acesso, chave);
        // Registered before the form is shown, so closing the form always undoes the swap below.
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                pnlMenuPrincipal.setVisible(true);
                // Reloading after the form closes makes inserted or changed rows appear in the
                // grid.
                preencherGrid();
            }
        });
        // The grid and main menu are hidden while the form is added and focused, so only one of
        // them is usable at a time.
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
        pnlMenuPrincipal.setVisible(false);
    }

    @Override
    protected void inserir() {
        abrir(null);
    }

    @Override
    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            abrir(chave);
        }
    }

    @Override
    protected String condicoesSqlGrid() {
        // The organ is quoted as text while exercise and month are numbers; the month test reads
        // only the month part of DATA.
        return "T.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND T.ID_EXERCICIO = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM T.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_TRANSF_AUTORIZA";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Nº", "Data", "Conta Origem", "Conta Destino", "Documento", "Valor", "Exp. FEBRABAN", "Exp. OBN 601(BB)"};
    }

    @Override
    protected String getGridSql() {
        // LEFT JOINs keep authorizations whose origin or destination account is not found. The
        // eight selected columns match the eight headers and eight widths by position.
        return "SELECT T.ID_TRANSFAUT, T.DATA, O.ID_CONTA || ' - ' || O.NOME || ' ' || COALESCE(O.NUMERO, ''), D.ID_CONTA || ' - ' || D.NOME || ' ' || COALESCE(D.NUMERO, ''),\n"
                + "T.DOCUMENTO, T.VALOR, T.EXPORTADO_FEBRABAN, T.EXPORTADO_OBN601\n"
                + "FROM CONTABIL_TRANSF_AUTORIZA T\n"
                + "LEFT JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"
                + "LEFT JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO";
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{60, 90, 250, 250, 120, 100, 90, 100};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Nº", "Data", "Documento"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"T.ID_TRANSFAUT", "T.DATA", "T.DOCUMENTO"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        // One type code per filter field, matched by position to Nº, Data and Documento.
        return new int[]{4, 91, 12};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[]{"Nº", "Data"};
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Sorting by number is descending, so the newest authorization comes first; sorting by
        // date is ascending.
        return new String[]{"T.ID_TRANSFAUT DESC", "T.DATA"};
    }

    @Override
    protected String[] getChavePrimaria() {
        // The selection key array holds this single column, which is why the submenu callback
        // reads its first element.
        return new String[]{"ID_TRANSFAUT"};
    }

    @Override
    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void aoFechar() {
        // The callback is optional; with none given, closing does nothing extra.
        if (callback != null) {
            callback.acao();
        }
    }
}
