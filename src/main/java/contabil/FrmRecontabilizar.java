/*
 * Rebuilds the accounting of the current órgão and exercício for a chosen range of months, from a
 * Swing form, with the work done on a background thread. iniciarProcesso reads the month combos,
 * marks the job as running and starts a thread that calls recontabilizar; progress reaches the
 * label and bar through status, and the result is reported on the event thread, where the running
 * flag is cleared again. recontabilizar opens its own connection with autocommit off and deletes
 * the diary rows of the rebuilt types unless apenasPendentes. It then calls receitas, despesas,
 * pagamentos and transferencias in that order, rebuilds the ledger from the diary and, if asked,
 * the closing months, and either commits once or rolls back. Subclasses change the behaviour only
 * through the hooks apenasPendentes and contabilizarEncerramento. Rows that the posting routines
 * reject go into problemas, and the run continues.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import eddydata.Processo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Refaz a contabilização do órgão e exercício nos meses escolhidos: as partidas (diário e razão)
 * e o movimento bancário das receitas, empenhos, anulações de empenho, liquidações, pagamentos e
 * transferências bancárias, lançados de novo como as telas os lançam, e, pedido, o encerramento
 * do exercício (meses 13 e 14; aqui o de antes de 2013, ContabilizacaoEncerramento). Roda em
 * segundo plano como um Processo: fechar a janela durante a execução só a esconde, e o menu
 * Processos a mostra de novo.
 */
public class FrmRecontabilizar extends JFrame implements Processo {

    /** Tipos (CONTABIL_DIARIO.TIPO) dos lançamentos refeitos, por grupo. */
    static final String TIPOS_RECEITA = "'REO', 'ROA', 'REE', 'REA'";
    /**
     * Each payment kind is paired with its reversal for orçamentária, restos and
     * extra-orçamentária payments. These lists are pasted as they stand into SQL IN clauses, so
     * every item must keep its quotes.
     */
    static final String TIPOS_PAGAMENTO = "'PGO', 'POA', 'PGR', 'PRA', 'PGE', 'PEA'";
    static final String TIPOS_TRANSFERENCIA = "'TRB'";
    /**
     * The types rebuilt by despesas, which, unlike the other groups, removes no bank movement
     * before posting.
     */
    static final String TIPOS_DESPESA = "'EMO', 'EOA', 'LEO'";

    protected final Acesso acesso;
    private Callback callbackAoIniciarProcesso;
    private Callback callbackAoFinalizarProcesso;
    private Callback callbackAoFechar;
    /**
     * Volatile because it is set and cleared on the event thread and read by fechar. It is cleared
     * only in the completion block that runs after the worker thread ends, so while it is true,
     * closing the window only hides it.
     */
    private volatile boolean executando;
    /** Lançamentos que não puderam ser contabilizados (evento ou conta não cadastrados). */
    final List<String> problemas = new ArrayList<String>();
    /**
     * Indexes 0 to 11 stand for months 1 to 12; iniciarProcesso adds one to the selected index.
     */
    final JComboBox txtMesInicial = new JComboBox();
    final JComboBox txtMesFinal = new JComboBox();
    /**
     * Package-visible so that FrmRecontabilizarAjuste can hide it.
     */
    final JCheckBox chkEncerramento = new JCheckBox("Refazer também o encerramento (meses 13 e 14)");
    private final JProgressBar pbProgresso = new JProgressBar();
    private final JLabel lblStatus = new JLabel(" ");
    private final JButton btnIniciar = new JButton("Iniciar");

    /**
     * Both combos get the twelve month names. The window's close button is routed to fechar, so a
     * running job is hidden instead of disposed.
     */
    public FrmRecontabilizar(Acesso acesso) {
        super("Refazer contabilização - " + Global.exercicio);
        this.acesso = acesso;
        for (byte m = 1; m <= 12; m++) {
            txtMesInicial.addItem(Util.getNomeMes(m));
            txtMesFinal.addItem(Util.getNomeMes(m));
        }
        // The default range is the whole year, from index 0 (January) to index 11 (December).
        txtMesFinal.setSelectedIndex(11);
        JPanel pnlMeses = new JPanel(new GridLayout(0, 1, 4, 4));
        pnlMeses.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel pnlPeriodo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlPeriodo.add(new JLabel("Do mês:"));
        pnlPeriodo.add(txtMesInicial);
        pnlPeriodo.add(new JLabel("até o mês:"));
        pnlPeriodo.add(txtMesFinal);
        pnlMeses.add(pnlPeriodo);
        pnlMeses.add(chkEncerramento);
        pnlMeses.add(lblStatus);
        pnlMeses.add(pbProgresso);
        JButton btnFechar = new JButton("Fechar");
        btnIniciar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                iniciarProcesso();
            }
        });
        btnFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnIniciar);
        pnlBotoes.add(btnFechar);
        getContentPane().add(pnlMeses, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        // Closing is left entirely to fechar, through the listener below. With the frame's default
        // behaviour the window would hide even when idle, and the close callback would not run.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                fechar();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The title includes the exercício, so each running job is described by year.
     */
    public String getDescricao() {
        return getTitle();
    }

    public void exibirJanelaProcesso() {
        setVisible(true);
        toFront();
    }

    public void setCallbackAoIniciarProcesso(Callback callback) {
        this.callbackAoIniciarProcesso = callback;
    }

    public void setCallbackAoFinalizarProcesso(Callback callback) {
        this.callbackAoFinalizarProcesso = callback;
    }

    public void setCallbackAoFechar(Callback callback) {
        this.callbackAoFechar = callback;
    }

    /**
     * Any of the three callbacks may be left unset; a null one is skipped.
     */
    private static void chamar(Callback callback) {
        if (callback != null) {
            callback.acao();
        }
    }

    /** Durante a execução só esconde a janela; parada, fecha. */
    private void fechar() {
        if (executando) {
            setVisible(false);
            return;
        }
        // When a hidden job finishes, its completion block calls fechar again, so the window is
        // disposed and the close callback fires only after the work ends.
        dispose();
        chamar(callbackAoFechar);
    }

    /** Só os lançamentos ainda sem partidas no diário (FrmRecontabilizarAjuste). */
    protected boolean apenasPendentes() {
        return false;
    }

    /** Inicia em segundo plano a recontabilização dos meses escolhidos. */
    public void iniciarProcesso() {
        // The combo index is 0-based; for example, choosing March gives index 2, which becomes
        // month 3.
        final int mesInicial = txtMesInicial.getSelectedIndex() + 1;
        final int mesFinal = txtMesFinal.getSelectedIndex() + 1;
        final boolean encerramento = chkEncerramento.isSelected();
        // Equal months are accepted and give a one-month run. Only a reversed range is refused,
        // and it is refused before any state changes.
        if (mesInicial > mesFinal) {
            Util.mensagemAlerta("O mês inicial deve ser anterior ao mês final.");
            return;
        }
        // The flag and the button are set on the event thread before the thread starts, so a
        // second click cannot start a parallel run.
        executando = true;
        btnIniciar.setEnabled(false);
        chamar(callbackAoIniciarProcesso);
        new Thread() {

            @Override
            public void run() {
                // Any Exception, checked or not, is caught here so that the completion block below
                // always runs and the form is enabled again.
                Exception falha = null;
                try {
                    recontabilizar(mesInicial, mesFinal, encerramento);
                } catch (Exception e) {
                    falha = e;
                }
                // This is copied into an effectively final local so that the anonymous Runnable
                // can capture it.
                final Exception erro = falha;
                // Everything after the work runs on the event thread, so the Swing components and
                // the callbacks are only touched there.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        executando = false;
                        btnIniciar.setEnabled(true);
                        chamar(callbackAoFinalizarProcesso);
                        if (erro != null) {
                            Util.erro("Falha ao refazer a contabilização; nada foi alterado.", erro);
                        } else if (!problemas.isEmpty()) {
                            // At most the first 20 problems are listed; for example, 35 problems
                            // show the count 35 followed by 20 lines.
                            Util.erro("Contabilização refeita. " + problemas.size() + " lançamento(s) não contabilizado(s):",
                                    String.join("\n", problemas.subList(0, Math.min(problemas.size(), 20))));
                        } else {
                            Util.mensagemInformacao("Contabilização refeita.");
                        }
                        // A job whose window fechar hid is disposed here once it is done.
                        if (!isVisible()) {
                            fechar();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Hands the text and the bar values to the event thread. The worker calls it once per row,
     * with the index of the row being posted and the row count, so row 0 of 40 shows 0 of 40.
     */
    private void status(final String texto, final int valor, final int maximo) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                lblStatus.setText(texto);
                pbProgresso.setMaximum(maximo);
                pbProgresso.setValue(valor);
            }
        });
    }

    /**
     * O trabalho: numa conexão própria e numa só transação, apaga do diário as partidas dos
     * lançamentos refeitos nos meses (salvo em apenasPendentes), lança de novo cada receita,
     * empenho, anulação, liquidação, pagamento e transferência (trocando o seu movimento
     * bancário), refaz o razão dos meses pelo diário e, com encerramento, os meses 13 e 14.
     */
    public void recontabilizar(int mesInicial, int mesFinal, boolean encerramento) throws SQLException {
        // The list is cleared at the start of each run, so the report covers only this run.
        problemas.clear();
        // A separate Acesso built from the global properties gives the job its own connection,
        // apart from the interactive session.
        Acesso proprio = new Acesso(Global.propriedades);
        EddyConnection c = proprio.getEddyConexao();
        // With autocommit off, the deletions and all the reposting form one transaction, committed
        // only at the end.
        c.setAutoCommit(false);
        try {
            // In pending-only mode nothing is deleted; instead, condicao limits each query to
            // entries that have no diary rows.
            if (!apenasPendentes()) {
                // Removes the rebuilt types in the chosen months, by MES, so that the postings
                // below replace them instead of adding to them.
                Funcao.executar(c, "DELETE FROM CONTABIL_DIARIO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES BETWEEN ? AND ? AND TIPO IN ("
                        + TIPOS_RECEITA + ", " + TIPOS_PAGAMENTO + ", " + TIPOS_TRANSFERENCIA + ", " + TIPOS_DESPESA + ")",
                        Global.Orgao.id, Global.exercicio, mesInicial, mesFinal);
            }
            // Each group reads its rows and posts them one at a time. A row that the posting
            // routine rejects is recorded in problemas, and the run goes on.
            receitas(proprio, mesInicial, mesFinal);
            despesas(proprio, mesInicial, mesFinal);
            pagamentos(proprio, mesInicial, mesFinal);
            transferencias(proprio, mesInicial, mesFinal);
            status("Refazendo o razão", 0, 1);
            // The ledger is rebuilt only after every posting, so its sums include the new diary
            // rows.
            refazerRazao(c, mesInicial, mesFinal);
            if (encerramento) {
                status("Refazendo o encerramento", 0, 1);
                // Months 13 and 14 are wiped from both the diary and the ledger before the closing
                // is posted again, whatever month range was chosen, so a rerun does not duplicate
                // them.
                Funcao.executar(c, "DELETE FROM CONTABIL_DIARIO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES IN (13, 14)",
                        Global.Orgao.id, Global.exercicio);
                Funcao.executar(c, "DELETE FROM CONTABIL_RAZAO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES IN (13, 14)",
                        Global.Orgao.id, Global.exercicio);
                contabilizarEncerramento(c);
            }
            c.commit();
            status("Concluído", 1, 1);
        } catch (SQLException e) {
            c.rollback();
            throw e;
        } catch (RuntimeException e) {
            c.rollback();
            throw e;
        } finally {
            // The job's own connection is released whether the run committed or failed.
            proprio.desconectar();
        }
    }

    /** Os lançamentos de encerramento do exercício (meses 13 e 14). */
    protected void contabilizarEncerramento(EddyConnection c) throws SQLException {
        // This is the closing used for exercícios before 2013; FrmRecontabilizar2013 replaces this
        // pair of calls.
        ContabilizacaoEncerramento.contabilizarMesTreze(c);
        ContabilizacaoEncerramento.contabilizarMesQuatorze(c);
    }

    /** Filtro do órgão, exercício e meses (e, em apenasPendentes, dos lançamentos sem partidas). */
    private String condicao(String tabela, String id_lancto, String tipos) {
        // Builds the WHERE tail for a table alias: órgão, exercício and the month of its DATA. Its
        // four placeholders are bound by every caller as órgão, exercício, mesInicial and
        // mesFinal. In pending mode it adds a NOT EXISTS on the diary for the entry id and
        // exercício with the given types; despesas passes the column X.TIPO, so each row is
        // checked only against its own type. It ends with ORDER BY date and then id, so callers
        // cannot add conditions after it.
        return tabela + ".ID_ORGAO = ? AND " + tabela + ".ID_EXERCICIO = ? AND EXTRACT(MONTH FROM " + tabela + ".DATA) BETWEEN ? AND ?"
                + (apenasPendentes() ? "\nAND NOT EXISTS (SELECT 1 FROM CONTABIL_DIARIO D WHERE D.ID_LANCTO = " + id_lancto
                        + " AND D.ID_EXERCICIO = " + tabela + ".ID_EXERCICIO AND D.TIPO IN (" + tipos + "))" : "")
                + "\nORDER BY " + tabela + ".DATA, " + id_lancto;
    }

    /**
     * Fills the fields that every group shares: órgão and exercício from Global, the type, the id,
     * the value, the date converted to text, and the month of that same date. Callers then set
     * evento and their own fields.
     */
    private static Contabilizacao.LanctoEscriturar lancto(String tipo, Object id, Object data, Object valor) {
        Contabilizacao.LanctoEscriturar l = new Contabilizacao.LanctoEscriturar();
        l.id_orgao = Global.Orgao.id;
        l.id_exercicio = Global.exercicio;
        l.tipo_evento = tipo;
        l.id_lancto = Util.extrairInteiro(id);
        l.data = Util.parseSqlToBrDate(data);
        l.mes = Util.getMes(Util.extrairDate(data));
        l.valor = Util.extrairDouble(valor);
        return l;
    }

    /** Tira o movimento bancário do lançamento, que o lançamento refeito grava de novo. */
    private static void removerMovimento(EddyConnection c, Contabilizacao.LanctoEscriturar l) throws SQLException {
        // The key is the entry's type (for example ROA for a reversal), its id and its exercício.
        // It runs before the posting, so the reposted movement replaces the old one.
        Funcao.executar(c, "DELETE FROM CONTABIL_MOVIMENTO_BANCO WHERE TIPO = ? AND ID_LANCTO = ? AND ID_EXERCICIO = ?",
                l.tipo_evento, l.id_lancto, l.id_exercicio);
    }

    private void problema(Contabilizacao.LanctoEscriturar l, RuntimeException e) {
        // Each problem reads as type, id, "de", date and the exception message, for example "PGO
        // 123 de <date>: <message>".
        problemas.add(l.tipo_evento + " " + l.id_lancto + " de " + l.data + ": " + e.getMessage());
    }

    /** Receitas orçamentárias (evento REO) e extra-orçamentárias (evento REE) e suas anulações, como LanctoReceitaCad. */
    private void receitas(Acesso a, int mesInicial, int mesFinal) throws SQLException {
        EddyConnection c = a.getEddyConexao();
        // For REO and ROA rows, the ficha and plan come from the revenue ficha and its revenue.
        // For REE and REA rows, they come from the extra ficha with TIPO_FICHA 'E'. The left joins
        // keep rows whose ficha is missing, with those columns null.
        List<Object[]> v = Funcao.consultar(c, "SELECT L.TIPO, L.ID_LANCTO, L.DATA, L.VALOR, L.ID_CONTA, L.HISTORICO, L.NUM_GUIA,\n"
                + "CASE WHEN L.TIPO IN ('REO', 'ROA') THEN L.ID_FICHA ELSE L.ID_EXTRA END,\n"
                + "CASE WHEN L.TIPO IN ('REO', 'ROA') THEN R.ID_REGPLANO ELSE FE.ID_REGPLANO END, FR.ID_APLICACAO\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "LEFT JOIN CONTABIL_FICHA_RECEITA FR ON FR.ID_FICHA = L.ID_FICHA AND FR.ID_ORGAO = L.ID_ORGAO AND FR.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "LEFT JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FR.ID_REGRECEITA\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = L.ID_EXTRA AND FE.ID_EXERCICIO = L.ID_EXERCICIO AND FE.ID_ORGAO = L.ID_ORGAO"
                + " AND FE.TIPO_FICHA = 'E'\n"
                + "WHERE L.TIPO IN (" + TIPOS_RECEITA + ") AND " + condicao("L", "L.ID_LANCTO", TIPOS_RECEITA),
                Global.Orgao.id, Global.exercicio, mesInicial, mesFinal);
        for (int i = 0; i < v.size(); i++) {
            status("Refazendo as receitas", i, v.size());
            Object[] r = v.get(i);
            Contabilizacao.LanctoEscriturar l = lancto(Util.extrairStr(r[0]), r[1], r[2], r[3]);
            // A reversal posts under the event of what it reverses: REO and ROA use event REO,
            // while REE and REA use event REE.
            l.evento = l.tipo_evento.equals("REO") || l.tipo_evento.equals("ROA") ? "REO" : "REE";
            l.id_conta = Util.extrairInteiro(r[4]);
            l.historico = (String) r[5];
            // NUM_GUIA is turned into text whatever its column type, and null stays null.
            l.nguia = r[6] == null ? null : r[6].toString();
            l.id_ficha = Util.extrairInteiro(r[7]);
            l.id_regplano = Util.extrairInteiro(r[8]);
            l.id_aplicacao = (String) r[9];
            // The recurso is the first two characters of the aplicação padded with five zeros; for
            // example, "0110000" gives "0100000". A null or one-character aplicação leaves it
            // null.
            l.id_recurso = l.id_aplicacao == null || l.id_aplicacao.length() < 2 ? null : l.id_aplicacao.substring(0, 2) + "00000";
            removerMovimento(c, l);
            try {
                // Only ContabilizacaoException counts as a problem for a single row. Any other
                // exception aborts the whole run and rolls it back.
                Contabilizacao.escriturarReceita_inserir(c, l, a.getSgbd());
            } catch (Contabilizacao.ContabilizacaoException e) {
                problema(l, e);
            }
        }
    }

    /**
     * Empenhos (EMO), suas anulações (EOA, pelo ID_REGEMPENHO do empenho e as partidas do EMO
     * invertidas) e liquidações (LEO) da despesa orçamentária, sem movimento bancário, como
     * EmpenhoOrcamentarioCad, EmpenhoOrcamentarioAnulaCad e LiquidacaoCad.
     */
    private void despesas(Acesso a, int mesInicial, int mesFinal) throws SQLException {
        // Merges three sources into one list ordered by date. Empenhos EMO use their own id.
        // Anulações EOA use the id of the empenho they cancel, found through ID_EMPENHO with
        // NUMERO 0, and get ficha 0. Liquidações that are not reversals, of EMO or SEO empenhos,
        // use ID_LIQUIDACAO. The outer query on alias X filters and orders them through condicao.
        List<Object[]> v = Funcao.consultar(a.getEddyConexao(), "SELECT X.TIPO, X.ID_LANCTO, X.DATA, X.VALOR, X.ID_REGEMPENHO, X.ID_FICHA FROM (\n"
                + "SELECT 'EMO' AS TIPO, E.ID_REGEMPENHO AS ID_LANCTO, E.DATA, E.VALOR, E.ID_REGEMPENHO, E.ID_FICHA, E.ID_ORGAO, E.ID_EXERCICIO\n"
                + "FROM CONTABIL_EMPENHO E WHERE E.TIPO_DESPESA = 'EMO'\n"
                + "UNION ALL SELECT 'EOA', E.ID_REGEMPENHO, A.DATA, A.VALOR, E.ID_REGEMPENHO, 0, A.ID_ORGAO, A.ID_EXERCICIO FROM CONTABIL_EMPENHO A\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = 0 AND E.ID_ORGAO = A.ID_ORGAO"
                + " AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'EMO' WHERE A.TIPO_DESPESA = 'EOA'\n"
                + "UNION ALL SELECT 'LEO', L.ID_LIQUIDACAO, L.DATA, L.VALOR, L.ID_REGEMPENHO, E.ID_FICHA, E.ID_ORGAO, E.ID_EXERCICIO\n"
                + "FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE L.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMO', 'SEO')) X\n"
                + "WHERE " + condicao("X", "X.ID_LANCTO", "X.TIPO"),
                Global.Orgao.id, Global.exercicio, mesInicial, mesFinal);
        for (int i = 0; i < v.size(); i++) {
            status("Refazendo os empenhos e liquidações", i, v.size());
            Object[] d = v.get(i);
            Contabilizacao.LanctoEscriturar l = lancto(Util.extrairStr(d[0]), d[1], d[2], d[3]);
            // An anulação takes event EMO while keeping type EOA; empenhos and liquidações use
            // their own type as the event.
            l.evento = l.tipo_evento.equals("EOA") ? "EMO" : l.tipo_evento;
            l.id_regempenho = Util.extrairInteiro(d[4]);
            // This is 0 for anulações, as selected in the query.
            l.id_ficha = Util.extrairInteiro(d[5]);
            try {
                Contabilizacao.escriturarDespesa_inserir(a.getEddyConexao(), l, a.getSgbd());
            } catch (Contabilizacao.ContabilizacaoException e) {
                problema(l, e);
            }
        }
    }

    /**
     * Pagamentos e suas anulações, como as telas de pagamento: PGO/POA da despesa orçamentária,
     * PGR/PRA dos restos e PGE/PEA da extra-orçamentária, pelo valor bruto com a retenção.
     */
    private void pagamentos(Acesso a, int mesInicial, int mesFinal) throws SQLException {
        // Every payment in the range, with its empenho. D gives the plan of the sub-element for
        // orçamentária and restos payments, and FE gives the plan of the extra ficha matched on
        // the empenho's own TIPO_FICHA.
        List<Object[]> v = Funcao.consultar(a.getEddyConexao(), "SELECT P.ID_PAGTO, P.DATA, P.VALOR, P.VL_RETENCAO, P.ID_CONTA, P.DOCUMENTO,\n"
                + "P.HISTORICO, P.ANULACAO, P.ID_REGEMPENHO, P.ID_RECURSO, E.TIPO_DESPESA, E.ID_FICHA, E.ID_EXTRA, E.ID_FORNECEDOR,\n"
                + "D.ID_REGPLANO, FE.ID_REGPLANO\n"
                + "FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "LEFT JOIN CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.TIPO_FICHA = E.TIPO_FICHA AND FE.ID_EXERCICIO = E.ID_EXERCICIO"
                + " AND FE.ID_ORGAO = E.ID_ORGAO\n"
                + "WHERE " + condicao("P", "P.ID_PAGTO", TIPOS_PAGAMENTO),
                Global.Orgao.id, Global.exercicio, mesInicial, mesFinal);
        for (int i = 0; i < v.size(); i++) {
            status("Refazendo os pagamentos", i, v.size());
            Object[] p = v.get(i);
            // The empenho's TIPO_DESPESA chooses the group: EME or SEE is extra, EMR or SER is
            // restos, and anything else is orçamentária.
            String despesa = Util.extrairStr(p[10]);
            boolean anulacao = "S".equals(p[7]);
            boolean extra = despesa.equals("EME") || despesa.equals("SEE");
            boolean resto = despesa.equals("EMR") || despesa.equals("SER");
            String evento = extra ? "PGE" : resto ? "PGR" : "PGO";
            // The event names the kind of payment, and the type also marks a reversal. For
            // example, an anulação (ANULACAO 'S') of a restos payment gets type PRA and event PGR,
            // while a normal extra payment gets PGE for both.
            Contabilizacao.LanctoEscriturar l = lancto(!anulacao ? evento : extra ? "PEA" : resto ? "PRA" : "POA", p[0], p[1], p[2]);
            l.evento = evento;
            l.vl_retencao = Util.extrairDouble(p[3]);
            l.id_conta = Util.extrairInteiro(p[4]);
            l.documento = (String) p[5];
            l.historico = (String) p[6];
            l.id_regempenho = Util.extrairInteiro(p[8]);
            l.id_aplicacao = (String) p[9];
            l.id_recurso = l.id_aplicacao == null || l.id_aplicacao.length() < 2 ? null : l.id_aplicacao.substring(0, 2) + "00000";
            // Extra payments take their ficha and plan from ID_EXTRA and the extra ficha; all
            // others take them from ID_FICHA and the sub-element.
            l.id_ficha = Util.extrairInteiro(extra ? p[12] : p[11]);
            l.id_fornecedor = Util.extrairInteiro(p[13]);
            l.id_regplano = Util.extrairInteiro(extra ? p[15] : p[14]);
            removerMovimento(a.getEddyConexao(), l);
            try {
                Contabilizacao.escriturarPagto_inserir(a, l, a.getSgbd());
            } catch (Contabilizacao.ContabilizacaoException e) {
                problema(l, e);
            }
        }
    }

    /** Transferências bancárias (TRB), como TransferenciaBancariaCad. */
    private void transferencias(Acesso a, int mesInicial, int mesFinal) throws SQLException {
        // A scalar subquery template. %s becomes the origin or destination account column, giving
        // the first plan id of that bank account in the same órgão and exercício.
        String plano = "(SELECT FIRST 1 C.ID_REGPLANO FROM CONTABIL_CONTA_PLANO C WHERE C.ID_CONTA = T.%s AND C.ID_ORGAO = T.ID_ORGAO"
                + " AND C.ID_EXERCICIO = T.ID_EXERCICIO)";
        List<Object[]> v = Funcao.consultar(a.getEddyConexao(), "SELECT T.ID_TRANSFERE, T.DATA, T.VALOR, T.HISTORICO, T.DOCUMENTO,\n"
                + "T.ID_CONTA_ORIGEM, T.ID_CONTA_DESTINO, T.ID_ORIGEM, T.ID_DESTINO, T.ID_TIPO,\n"
                + String.format(plano, "ID_CONTA_ORIGEM") + ", " + String.format(plano, "ID_CONTA_DESTINO") + "\n"
                + "FROM CONTABIL_TRANSF_BANCARIA T\n"
                + "WHERE " + condicao("T", "T.ID_TRANSFERE", TIPOS_TRANSFERENCIA),
                Global.Orgao.id, Global.exercicio, mesInicial, mesFinal);
        for (int i = 0; i < v.size(); i++) {
            status("Refazendo as transferências", i, v.size());
            Object[] t = v.get(i);
            Contabilizacao.LanctoEscriturar l = lancto("TRB", t[0], t[1], t[2]);
            l.historico = (String) t[3];
            l.documento = (String) t[4];
            l.id_conta_origem = Util.extrairInteiro(t[5]);
            l.id_conta_destino = Util.extrairInteiro(t[6]);
            l.id_origem = (String) t[7];
            l.id_destino = (String) t[8];
            // The event is the transfer's own ID_TIPO, while the type stays TRB.
            l.evento = Util.extrairStr(t[9]);
            l.id_plano_origem = Util.extrairInteiro(t[10]);
            l.id_plano_destino = Util.extrairInteiro(t[11]);
            removerMovimento(a.getEddyConexao(), l);
            try {
                Contabilizacao.escriturarTransferencia_inserir(a, l, a.getSgbd());
            } catch (Contabilizacao.ContabilizacaoException e) {
                problema(l, e);
            }
        }
    }

    /** O razão dos meses, refeito pela soma das partidas do diário (débitos e créditos de cada conta). */
    private static void refazerRazao(EddyConnection c, int mesInicial, int mesFinal) throws SQLException {
        // The same four values bind the delete and, twice over, the two halves of the union below.
        Object[] p = {Global.Orgao.id, Global.exercicio, mesInicial, mesFinal};
        // The whole range is cleared and rebuilt from every diary row of those months, including
        // rows this job did not post.
        Funcao.executar(c, "DELETE FROM CONTABIL_RAZAO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES BETWEEN ? AND ?", p);
        String diario = " FROM CONTABIL_DIARIO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES BETWEEN ? AND ?";
        // Each diary row adds its value as a debit to ID_DEVEDORA and as a credit to ID_CREDORA,
        // and grouping sums both per account and month. For example, a row of 100 debiting A and
        // crediting B adds debit 100 to A and credit 100 to B.
        Funcao.executar(c, "INSERT INTO CONTABIL_RAZAO (ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, VL_DEBITO, VL_CREDITO)\n"
                + "SELECT ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO, SUM(DEBITO), SUM(CREDITO) FROM (\n"
                + "SELECT ID_ORGAO, ID_EXERCICIO, MES, ID_DEVEDORA AS ID_REGPLANO, VALOR AS DEBITO, CAST(0 AS DOUBLE PRECISION) AS CREDITO" + diario + "\n"
                + "UNION ALL\n"
                + "SELECT ID_ORGAO, ID_EXERCICIO, MES, ID_CREDORA, CAST(0 AS DOUBLE PRECISION), VALOR" + diario + ") X\n"
                + "GROUP BY ID_ORGAO, ID_EXERCICIO, MES, ID_REGPLANO",
                p[0], p[1], p[2], p[3], p[0], p[1], p[2], p[3]);
    }
}
