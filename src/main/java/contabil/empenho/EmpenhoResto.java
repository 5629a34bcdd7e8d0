/*
 * Lists the EMR empenhos of earlier exercícios for the current órgão and lets the user settle
 * them. For each row the grid query adds the annulled, liquidated and paid totals and a balance,
 * and the filter, sort and column arrays line up with it by index. Alterar swaps the grid for a
 * LiquidacaoCad of type EMR and restores the grid through a callback. Removal is refused once an
 * annulment, a sub-empenho, a liquidation or a payment exists. The menu links open the related
 * sub-empenho, liquidation and annulment screens over the main frame.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;
import contabil.liquidacao.LiquidacaoCad;
import contabil.liquidacao.LiquidacaoResto;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Restos a pagar: os empenhos EMR de exercícios anteriores trazidos para o exercício, com o
 * anulado, o liquidado e o pago. Eles vêm da abertura do exercício, por isso não há inclusão;
 * "Liquidar" abre a liquidação de restos do empenho selecionado, e o menu leva aos sub-empenhos,
 * às liquidações e às anulações de restos.
 */
public class EmpenhoResto extends ModeloAbstratoBusca {

    private final Acesso acesso;
    private final Callback callback;

    public EmpenhoResto(final Acesso acesso, Callback callback, final FrmPrincipal principal) {
        super(acesso, "EMPENHOS DE RESTOS A PAGAR");
        this.acesso = acesso;
        this.callback = callback;
        lblIncluir.setVisible(false);
        lblAlterar.setText("Liquidar");
        // Only the three logins listed keep the delete link; it is hidden for every other login.
        if (!Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("ADMIN") && !Global.Usuario.login.equals("EDDYDATA")) {
            lblExcluir.setVisible(false);
        }
        JPanel mnu = new JPanel(new GridLayout(0, 1, 0, 4));
        mnu.setBackground(Color.WHITE);
        mnu.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each link builds a fresh screen and hands it to principal.sobreporPanel with its title,
        // passing along the frame's own callback.
        mnu.add(link("Sub-empenhos de Restos", new Runnable() {
            public void run() {
                principal.sobreporPanel(new SubEmpenhoResto(acesso, principal.callback, principal), "Sub-empenho de Restos a Pagar");
            }
        }));
        mnu.add(link("Liquidações de Restos", new Runnable() {
            public void run() {
                principal.sobreporPanel(new LiquidacaoResto(acesso, principal.callback, principal), "Liquidação\\Processamento de Restos a Pagar");
            }
        }));
        mnu.add(link("Anulações de Restos", new Runnable() {
            public void run() {
                principal.sobreporPanel(new EmpenhoRestoAnula(acesso, principal.callback, principal), "Anulação de Restos a Pagar");
            }
        }));
        addSubmenu(mnu);
        setExibirItensParcialmente(true);
        preencherGrid();
    }

    /**
     * Runs the action on every mouse click on the label; font style 0 is Font.PLAIN.
     */
    private static EddyLinkLabel link(String texto, final Runnable acao) {
        EddyLinkLabel l = new EddyLinkLabel();
        l.setText(texto);
        l.setFont(new Font("SansSerif", 0, 11));
        l.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                acao.run();
            }
        });
        return l;
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_EMPENHO";
    }

    @Override
    protected String condicoesSqlGrid() {
        // NUMERO = 0 keeps the empenho itself rather than its numbered parcels, and ID_EXERCICIO
        // below the current year keeps only balances from earlier years.
        return "E.TIPO_DESPESA = 'EMR' AND E.NUMERO = 0 AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.ID_EXERCICIO < " + Global.exercicio;
    }

    /** Anulado (ERA, negativo), liquidado e pago de cada empenho; o saldo a pagar é o que sobra. */
    @Override
    protected String getGridSql() {
        // Matches on empenho number, sub number, órgão and exercício, so it sums only the ERA rows
        // that share the empenho's own year.
        String anulado = "(SELECT COALESCE(SUM(A.VALOR), 0.00) FROM CONTABIL_EMPENHO A WHERE A.ID_EMPENHO = E.ID_EMPENHO AND A.NUMERO = E.NUMERO\n"
                + "AND A.ID_ORGAO = E.ID_ORGAO AND A.ID_EXERCICIO = E.ID_EXERCICIO AND A.TIPO_DESPESA = 'ERA')";
        String pago = "(SELECT COALESCE(SUM(P.VALOR), 0.00) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO = E.ID_REGEMPENHO)";
        // Example: valor 1000.00, annulled -200.00 and paid 300.00 give SALDO 1000 + (-200) - 300
        // = 500.00; the liquidated total is not part of the balance.
        return "SELECT E.ID_EXERCICIO, E.ID_EMPENHO, E.DATA, E.ID_FICHA, F.NOME, E.VALOR, " + anulado + " AS ANULADO,\n"
                + "(SELECT COALESCE(SUM(L.VALOR), 0.00) FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO) AS LIQUIDADO, " + pago + " AS PAGO,\n"
                + "E.VALOR + " + anulado + " - " + pago + " AS SALDO, E.ID_REGEMPENHO\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO";
    }

    @Override
    protected String[] getGridColunas() {
        // Eleven titles, one per selected column in order and ending with ID_REGEMPENHO as "Id.";
        // the widths below follow the same order.
        return new String[]{"Ano", "Empenho", "Data", "Ficha", "Fornecedor", "Valor", "Anulado", "Liquidado", "Pago", "Saldo", "Id."};
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{50, 80, 100, 60, 330, 110, 110, 110, 110, 110, 70};
    }

    @Override
    protected String[] getFiltrarNomes() {
        // Seven filter entries; getFiltrarCampos and getFiltrarTipo must keep the same order and
        // count.
        return new String[]{"Ano", "Empenho", "Data", "Ficha", "Fornecedor", "Valor", "Id."};
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"E.ID_EXERCICIO", "E.ID_EMPENHO", "E.DATA", "E.ID_FICHA", "F.NOME", "E.VALOR", "E.ID_REGEMPENHO"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{java.sql.Types.INTEGER, java.sql.Types.INTEGER, java.sql.Types.DATE, java.sql.Types.INTEGER, java.sql.Types.VARCHAR,
            java.sql.Types.NUMERIC, java.sql.Types.INTEGER};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The first entry sorts by the newest exercício, then by empenho number within it.
        return new String[]{"E.ID_EXERCICIO DESC, E.ID_EMPENHO", "E.ID_EMPENHO", "E.DATA", "E.ID_FICHA", "F.NOME", "E.VALOR", "E.ID_REGEMPENHO"};
    }

    @Override
    protected String[] getChavePrimaria() {
        // alterar and remover parse chave[0] as this integer id.
        return new String[]{"ID_REGEMPENHO"};
    }

    /**
     * Nothing to do here; the include link is hidden in the constructor.
     */
    @Override
    protected void inserir() {
    }

    /** Abre a liquidação de restos do empenho selecionado, já preenchida com ele. */
    @Override
    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Runs after the selection check, so a closed competence month stops the form from
        // opening.
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)) {
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A one-element array lets the callback, created inside the constructor call, refer to the
        // form being built; a local variable cannot be referenced in its own initializer.
        final LiquidacaoCad[] cad = new LiquidacaoCad[1];
        cad[0] = new LiquidacaoCad(acesso, Integer.parseInt(chave[0]), "EMR", new Callback() {
            // On close the form is removed, and the grid, the default menu and fresh data come
            // back, undoing the steps below.
            public void acao() {
                EmpenhoResto.this.remove(cad[0]);
                exibirGrid(true);
                exibirMenuPadrao(true);
                atualizarGrid();
            }
        });
        // Hands the menu area to the form before the default menu is hidden.
        cad[0].setMenuContainer(getMenu());
        exibirMenuPadrao(false);
        exibirGrid(false, false);
        add(cad[0]);
        cad[0].setVisible(true);
        cad[0].requestFocus();
    }

    /** Como nos empenhos orçamentários: não remove empenho anulado, sub-empenhado, liquidado ou pago. */
    @Override
    protected boolean remover(String[] chave) {
        int id = Integer.parseInt(chave[0]);
        // The checks run in order and the first match gives the message: annulment, then
        // sub-empenho, then liquidation, then a nonzero payment sum. A null result means nothing
        // blocks the removal.
        String motivo = Funcao.possuiAnulacaoDespesa(acesso.getEddyConexao(), id, "EMR") ? "Este empenho possui anulação!"
                : Funcao.possuiSubempenho(acesso.getEddyConexao(), id, "EMR") ? "Este empenho possui sub-empenho(s)!"
                : Funcao.possuiLiquidacao(acesso.getEddyConexao(), id) ? "Este empenho está liquidado!"
                : Util.extrairDouble(Funcao.valor(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = ?", id)) != 0
                ? "Este empenho possui pagamento!" : null;
        if (motivo != null) {
            JOptionPane.showMessageDialog(this, motivo, "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void aoFechar() {
        // The callback is optional; without one, closing does nothing more.
        if (callback != null) {
            callback.acao();
        }
    }
}
