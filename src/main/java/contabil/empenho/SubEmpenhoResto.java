/*
 * Lists sub-empenhos of restos a pagar in a searchable grid over CONTABIL_EMPENHO and routes
 * insert, edit and delete through it. Insert and edit swap the grid for a SubEmpenhoRestoCad form,
 * and the form's callback brings the grid back; both are refused in a closed month. remover blocks
 * removal for a closed month, a payment or an annulment, and antesRemover then deletes the
 * dependent retentions and liquidations. Grid, filters and ordering all use the organ, exercise
 * and competence month from Global, and each row is keyed by ID_REGEMPENHO.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Sub-empenhos de restos a pagar (TIPO_DESPESA 'SER', de empenhos EMR de exercícios anteriores)
 * lançados no mês de competência. O formulário cria a liquidação automática do sub-empenho;
 * remover um sub-empenho não pago nem anulado tira também suas liquidações e retenções.
 */
public class SubEmpenhoResto extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;

    public SubEmpenhoResto(Acesso acesso, Callback callback, FrmPrincipal principal) {
        super(acesso, "SUB-EMPENHO DE RESTOS A PAGAR");
        this.acesso = acesso;
        this.callback = callback;
        setExibirItensParcialmente(true);
        preencherGrid();
    }

    /**
     * Shows the warning itself and returns true when the organ's competence month is closed for
     * accounting in the current exercise, so callers only need to stop.
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * A null key opens an empty form for insertion; a key opens the record whose ID_REGEMPENHO is
     * chave[0].
     */
    private void abrir(String[] chave) {
        final SubEmpenhoRestoCad cad = new SubEmpenhoRestoCad(acesso, chave);
        // When the form finishes, it removes itself and brings back the grid and the default menu
        // with refreshed rows, undoing the steps that follow.
        cad.setCallback(new Callback() {
            public void acao() {
                SubEmpenhoResto.this.remove(cad);
                exibirGrid(true);
                exibirMenuPadrao(true);
                atualizarGrid();
            }
        });
        cad.setMenuContainer(getMenu());
        exibirMenuPadrao(false);
        exibirGrid(false, false);
        add(cad);
        cad.setVisible(true);
        if (chave != null) {
            // The form is told whether the existing sub-empenho has any liquidated balance: a
            // saldo of 150.00 gives true and 0 gives false.
            cad.setLiquidado(Funcao.getSaldoLiquidado(acesso, Integer.parseInt(chave[0])) != 0);
        }
        cad.requestFocus();
    }

    @Override
    protected void inserir() {
        if (!mesEncerrado()) {
            abrir(null);
        }
    }

    @Override
    protected void alterar() {
        // Selection is checked before the closed-month test, so with nothing selected only the
        // selection warning appears.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else if (!mesEncerrado()) {
            abrir(chave);
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_EMPENHO";
    }

    @Override
    protected String condicoesSqlGrid() {
        // Limits the grid to SER rows of the current organ dated in the exercise year and
        // competence month; the organ id is quoted, while the year and month go in as numbers.
        return "E.TIPO_DESPESA = 'SER' AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND EXTRACT(YEAR FROM E.DATA) = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM E.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String getGridSql() {
        // Ten columns in the order of getGridColunas. ANULADO sums the SRA rows with the same
        // empenho, number, organ and exercise, giving 0.00 when there are none. LIQUIDADO has no
        // COALESCE, so it comes back NULL for a sub-empenho without liquidations.
        return "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_EXERCICIO, E.ID_FICHA, F.NOME, E.VALOR,\n"
                + "(SELECT COALESCE(SUM(A.VALOR), 0.00) FROM CONTABIL_EMPENHO A WHERE A.ID_EMPENHO = E.ID_EMPENHO AND A.NUMERO = E.NUMERO\n"
                + "AND A.ID_ORGAO = E.ID_ORGAO AND A.ID_EXERCICIO = E.ID_EXERCICIO AND A.TIPO_DESPESA = 'SRA') AS ANULADO,\n"
                + "(SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO) AS LIQUIDADO, E.ID_REGEMPENHO\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Data", "Empenho", "Sub", "Ano", "Ficha", "Fornecedor", "Valor", "Anulação", "Liquidado", "Id."};
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{100, 80, 50, 50, 60, 350, 120, 120, 120, 70};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Data", "Empenho", "Sub", "Ficha", "Fornecedor", "Valor", "Id."};
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Parallel to getFiltrarNomes and getFiltrarTipo: entry i of each describes the same
        // filter, so the three arrays must keep the same length and order.
        return new String[]{"E.DATA", "E.ID_EMPENHO", "E.NUMERO", "E.ID_FICHA", "F.NOME", "E.VALOR", "E.ID_REGEMPENHO"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{java.sql.Types.DATE, java.sql.Types.INTEGER, java.sql.Types.INTEGER, java.sql.Types.INTEGER, java.sql.Types.VARCHAR,
            java.sql.Types.NUMERIC, java.sql.Types.INTEGER};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Same order as getFiltrarNomes, which getOrdenarNomes reuses; the first entry sorts
        // newest date first and breaks ties by empenho and sub number.
        return new String[]{"E.DATA DESC, E.ID_EMPENHO DESC, E.NUMERO DESC", "E.ID_EMPENHO, E.NUMERO", "E.NUMERO", "E.ID_FICHA", "F.NOME", "E.VALOR",
            "E.ID_REGEMPENHO"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_REGEMPENHO"};
    }

    /** Recusa no mês encerrado e quando o sub-empenho já tem pagamento ou anulação. */
    @Override
    protected boolean remover(String[] chave) {
        // chave[0] is the ID_REGEMPENHO named by getChavePrimaria.
        int id = Integer.parseInt(chave[0]);
        if (mesEncerrado()) {
            return false;
        }
        // Any non-zero total of payments for this sub-empenho blocks removal.
        if (Util.extrairDouble(Funcao.valor(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = ?", id)) != 0) {
            Util.mensagemAlerta("Este sub-empenho possui pagamento!");
            return false;
        }
        if (Funcao.possuiAnulacaoDespesa(acesso.getEddyConexao(), id, "SER")) {
            Util.mensagemAlerta("Este sub-empenho possui anulação!");
            return false;
        }
        return true;
    }

    /** Tira as liquidações e as retenções do sub-empenho. */
    @Override
    protected void antesRemover(String[] chave) {
        int id = Integer.parseInt(chave[0]);
        try {
            // Retentions are deleted before liquidations, both on the transaction from
            // getTransacao(). The SQLException is wrapped because this override declares no
            // checked exception.
            Funcao.executar(getTransacao(), "DELETE FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = ?", id);
            Funcao.executar(getTransacao(), "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = ?", id);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    protected void aoFechar() {
        // The callback is optional; when present it runs once the search screen closes.
        if (callback != null) {
            callback.acao();
        }
    }
}
