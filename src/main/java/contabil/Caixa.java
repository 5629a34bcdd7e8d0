/*
 * Lists the cash days of the current organ and exercise from CONTABIL_CAIXA through the search
 * base, which the get* overrides feed with the query, heading, filter, ordering and key arrays.
 * Insertion opens a new day from a typed date. The relabelled Alterar action recalculates the
 * selected day for six movement codes. Side links open the query, bulk recalculation and term
 * dialogs, and closing hands control back to the main window through its callback.
 */
package contabil;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Contabilizacao;
import comum.DlgData;
import comum.modelo.FrmPrincipal;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.awt.Color;
import java.awt.GridLayout;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Caixa diário: os dias de caixa (CONTABIL_CAIXA) do órgão e exercício. Incluir abre o caixa de
 * uma data, Alterar recalcula o dia selecionado; os atalhos consultam, recalculam e imprimem o
 * termo de caixa.
 */
public class Caixa extends ModeloAbstratoBusca {

    /**
     * Main window whose callback aoFechar runs, which returns its body to the default panel.
     */
    private final FrmPrincipal principal;
    private final Acesso acesso;

    public Caixa(FrmPrincipal principal, final Acesso acesso) {
        super(acesso, "Caixa diário");
        this.principal = principal;
        this.acesso = acesso;
        // The inherited edit action runs alterar, which recalculates rather than edits, so its
        // label says so.
        lblAlterar.setText("Recalcular");
        // Zero rows with one column stacks any number of links vertically, 4 pixels apart.
        JPanel atalhos = new JPanel(new GridLayout(0, 1, 0, 4));
        atalhos.setOpaque(false);
        atalhos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        atalhos.add(link("Consultar caixa", new Runnable() {
            public void run() {
                new DlgPesquisarCaixa(acesso).setVisible(true);
            }
        }));
        atalhos.add(link("Recalcular caixas", new Runnable() {
            public void run() {
                new DlgRecalcularCaixa(acesso).setVisible(true);
                // Reloads the grid once setVisible returns, so recalculated days show in the list.
                preencherGrid();
            }
        }));
        atalhos.add(link("Termo de caixa", new Runnable() {
            public void run() {
                new DlgTermoCaixa(acesso).setVisible(true);
            }
        }));
        addSubmenu(atalhos);
        preencherGrid();
    }

    private static EddyLinkLabel link(String texto, Runnable acao) {
        EddyLinkLabel l = new EddyLinkLabel(texto, null, acao);
        l.setForeground(new Color(0, 51, 153));
        return l;
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_CAIXA";
    }

    @Override
    protected String getGridSql() {
        // COALESCE makes a null part count as zero, so receipts of 100 with a null extra show 100
        // rather than null; payments add up the same way. The nine columns are two more than the
        // seven headings; the last two, with DATA, are the getChavePrimaria columns.
        return "SELECT C.ID_CAIXA, C.DATA, C.SALDO_ANTERIOR, COALESCE(C.VL_RECEITA, 0) + COALESCE(C.VL_RECEITA_EXTRA, 0),\n"
                + "COALESCE(C.VL_PAGTO, 0) + COALESCE(C.VL_PAGTO_EXTRA, 0), C.SALDO_ATUAL, C.SALDO_BANCO, C.ID_EXERCICIO, C.ID_ORGAO\n"
                + "FROM CONTABIL_CAIXA C";
    }

    @Override
    protected String condicoesSqlGrid() {
        // The organ id is quoted as text, while the exercise goes in as a bare number.
        return "C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio;
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Nº", "Data", "Saldo anterior", "Receitas", "Pagamentos", "Saldo atual", "Saldo bancos"};
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{60, 100, 120, 120, 120, 120, 120};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Data", "Nº"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Names, fields and SQL types pair by index: "Data" filters C.DATA as DATE, and "Nº"
        // filters C.ID_CAIXA as INTEGER.
        return new String[]{"C.DATA", "C.ID_CAIXA"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.DATE, Types.INTEGER};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[]{"Data", "Nº"};
    }

    @Override
    protected String[] getOrdenarCampos() {
        // Descending, so the newest day or number comes first.
        return new String[]{"C.DATA DESC", "C.ID_CAIXA DESC"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"DATA", "ID_EXERCICIO", "ID_ORGAO"};
    }

    /** Abre o caixa da data pedida. */
    @Override
    protected void inserir() {
        String data = DlgData.lerData(this, "Data do caixa a abrir:", Global.exercicio, acesso.getSgbd());
        // A null answer opens nothing and leaves the grid as it was.
        if (data != null) {
            Global.cadastrarCaixa(acesso, data);
            preencherGrid();
        }
    }

    /** Recalcula os totais e os saldos do dia selecionado. */
    @Override
    protected void alterar() {
        // The first key value is DATA, following the order of getChavePrimaria.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
            return;
        }
        // Strips the quotes of the key literal, parses the date and turns it into the Brazilian
        // date text that atualizarCaixa receives.
        String data = Util.parseSqlToBrDate(Util.extrairDate(chave[0].replace("'", "")));
        // Each of the six type codes is recalculated in turn for the same day, organ and exercise.
        for (String tipo : new String[]{"REO", "REE", "ROA", "PGO", "PGE", "POA"}) {
            Contabilizacao.atualizarCaixa(acesso, data, tipo, Global.Orgao.id, Global.exercicio);
        }
        atualizarGrid();
    }

    @Override
    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void aoFechar() {
        principal.callback.acao();
    }
}
