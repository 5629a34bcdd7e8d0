/*
 * Runs the opening of a new accounting exercise (Global.exercicio) from a modal dialog: the user
 * ticks steps and one background thread runs them in a fixed order. The steps rebuild the expense
 * and revenue trees, relink fichas, bank accounts and accounting events, and copy rows from the
 * previous exercise or from read-only databases opened by ConnectionModelo. Plan accounts are
 * carried between years by looking up each account's code first in contabil_plano_conta_anterior
 * for the new exercise and, where a fallback is coded, then among the new exercise's level-6
 * accounts. All deletes, inserts and updates except the revenue-desdobramento updates and the
 * Abertura Realizada flag go through the shared transaction transacao, committed once at the end
 * of run or rolled back on the first exception that reaches it. New keys are MAX+1 read on that
 * same transaction and parent lookups query rows inserted earlier in the run, so steps and inserts
 * must stay sequential and parents must precede children.
 */
package contabil.abertura;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.EddyStatement;
import componente.Util;

import contabil.Global;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Modal dialog holding the step check boxes and the connections of one run; the connection fields
 * are assigned inside run on each import, never in the constructor.
 */
public class DlgAbertura2015 extends JDialog {

    /**
     * Supplies new transactions (novaTransacao), single-value queries (getPrimeiroValorInt), the
     * generator helper and the SGBD type given to EddyConnection; set once in the constructor.
     */
    private final Acesso acesso;
    /**
     * Non-null while an import thread exists; importar starts a new thread only when it is null,
     * so a second click during a run does nothing. Cleared in run's finally block and in
     * interrupt.
     */
    private Thread threadExportar;
    /**
     * Opened by run for each import; the inserts, updates and deletes of nearly every step go
     * through it, so later steps see earlier uncommitted rows before the single commit. Closed in
     * run's finally block.
     */
    private EddyConnection transacao;
    /**
     * Read-only, non-autocommit connection to the MODELO2014 database built by ConnectionModelo.
     * It is the source of the expense and revenue rows up to level 5, of the previous year's
     * level-6 expenses and, on the CRE path, of the events. Closed in run's finally block.
     */
    private EddyConnection transacaoModelo;
    /**
     * Connection to the CLIENTE_MODELO database, opened in run only when chkTodosEventos is ticked
     * and read only by importarTodosEvento.
     */
    private EddyConnection transacaoFranca;
    private JButton btFechar;
    private JButton btnImportar;
    /**
     * Mirrors CONTABIL_PARAMETRO.REALIZADO_ABERTURA for the exercise; iniciarParametro loads it,
     * and its action handler writes the value back at once on its own transaction.
     */
    private JCheckBox chkAberturaRealizada;
    private JCheckBox chkAlteracaoCcDesdobramento;
    private JCheckBox chkAlteracaoCcDesdobramentoReceita;
    private JCheckBox chkAtualizarContaBancaria;
    private JCheckBox chkAtualizarFicha;
    private JCheckBox chkAtualizarFichaExtra;
    private JCheckBox chkAtualizarFichaReceita;
    private JCheckBox chkAtualizarFichaVar;
    /**
     * When ticked, importarFichaVar copies only events whose ficha has rows in contabil_variacao.
     */
    private JCheckBox chkAtualizarFichaVarMov;
    /**
     * When ticked, importarFichaVar gives the copied events new ficha numbers instead of keeping
     * the old ones.
     */
    private JCheckBox chkAtualizarFichaVarRenum;
    /**
     * When ticked, run takes the CRE-only event import path and skips every other step, the
     * exercise check and the already-done check.
     */
    private JCheckBox chkAtualizarFichaVarRenum1;
    private JCheckBox chkDespesa;
    private JCheckBox chkEvento;
    /**
     * Chooses which property (modelo_local or modelo_remoto) ConnectionModelo uses for the server
     * and folder part of the JDBC URL.
     */
    private JCheckBox chkLocal;
    private JCheckBox chkReceita;
    /**
     * Hidden by the constructor, so it cannot be ticked from this dialog; it gates
     * importarTodosEvento in run.
     */
    private JCheckBox chkTodosEventos;
    private EddyLinkLabel eddyLinkLabel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel lblLog;
    private JLabel lblTitulo;
    private JProgressBar pbProgresso;
    private JTextArea txtLog;

    /**
     * Builds the form, centres it on the parent, loads the Abertura Realizada flag of
     * Global.exercicio and hides chkTodosEventos; passing true to super makes the dialog modal.
     */
    public DlgAbertura2015(java.awt.Frame parent, Acesso acesso) {
        super(parent, true);
        this.acesso = acesso;
        initComponents();
        setLocationRelativeTo(parent);
        // initComponents already hides the bar; importar shows it when the thread starts.
        pbProgresso.setVisible(false);
        // Appends the exercise to the generated title, e.g. "Abertura " becomes "Abertura 2015".
        lblTitulo.setText(lblTitulo.getText() + Global.exercicio);
        // Must run after initComponents because it sets chkAberturaRealizada, which is created
        // there.
        iniciarParametro();
        chkTodosEventos.setVisible(false);
    }

    /**
     * Starts at most one import thread at a time; the threadExportar check makes repeated clicks
     * harmless until the running thread clears the field in its finally block.
     */
    private void importar() {
        if (threadExportar == null) {
            // Anonymous Thread subclass: start is overridden so the UI changes happen on the
            // caller's thread, the event dispatch thread when called from the button, before
            // super.start launches run.
            threadExportar = new Thread() {

                @Override
                public void start() {
                    //desabilita o botão
                    btnImportar.setEnabled(false);
                    // Shown here and not hidden again by run, so the bar stays visible after the
                    // import ends.
                    pbProgresso.setVisible(true);
                    super.start();
                }

                @Override
                public void run() {
                    try {
                        // Checked before the exercise and already-done guards, so this path runs
                        // for any exercise and even when the abertura is marked done. It deletes
                        // the current CRE events without asking (confirmar false) and reads the
                        // current exercise's events from MODELO2014 (tipoConexao 1).
                        if (chkAtualizarFichaVarRenum1.isSelected()) {
                            txtLog.setText("");
                            transacao = acesso.novaTransacao();
                            transacaoModelo = ConnectionModelo("MODELO2014");
                            importarEvento(" = 'CRE'", false, 1);
                            transacao.commit();
                            Util.mensagemInformacao("Importação Concluída!");
                        } else if (Global.exercicio < 2015) {
                            Util.mensagemAlerta("Verifique o exercicio logado!");
                        } else if (chkAberturaRealizada.isSelected()) {
                            Util.mensagemAlerta("Importação já realizada!");
                        } else {
                            // Each step appends to the log, so it is emptied once per run.
                            txtLog.setText("");
                            transacao = acesso.novaTransacao();
                            transacaoModelo = ConnectionModelo("MODELO2014");
                            // The expense import must come before atualizarFichasDespesa:
                            // prepararFichaDespesa saves each ficha's expense code in
                            // id_despesa_abertura before the rows are deleted, and
                            // atualizarFichasDespesa relinks the fichas by those saved codes.
                            if (chkDespesa.isSelected()) {
                                importarDespesa();
                            }
                            if (chkAtualizarFicha.isSelected()) {
                                atualizarFichasDespesa();
                            }
                            // Rewrites the accounts of this exercise's level-6 expense rows from
                            // the previous year's accounts. Its updates go through transacao, so
                            // they are committed or rolled back with the other steps.
                            if (chkAlteracaoCcDesdobramento.isSelected()) {
                                atualizarDesdobramentos();
                            }
                            // Same as the expense step, for level-6 revenue rows. Its updates are
                            // committed on their own transactions, so the rollback below does not
                            // undo them.
                            if (chkAlteracaoCcDesdobramentoReceita.isSelected()) {
                                atualizarDesdobramentosReceita();
                            }
                            // Same ordering as for expenses: importarReceita saves each revenue
                            // ficha's code in id_receita_abertura before atualizarFichasReceita
                            // relinks by it.
                            if (chkReceita.isSelected()) {
                                importarReceita();
                            }
                            if (chkAtualizarFichaReceita.isSelected()) {
                                atualizarFichasReceita();
                            }
                            if (chkAtualizarFichaExtra.isSelected()) {
                                atualizarFichasExtra();
                            }
                            // importarFichaVar returns early when the user declines deleting
                            // existing VAR events; the remaining steps still run and the commit
                            // still happens.
                            if (chkAtualizarFichaVar.isSelected()) {
                                importarFichaVar();
                            }
                            if (chkAtualizarContaBancaria.isSelected()) {
                                atualizarContasBancarias();
                            }
                            if (chkEvento.isSelected()) {
                                // The filter " <> 'VAR'" copies every previous-year event type
                                // except VAR from the client database (tipoConexao 0), asking
                                // before deleting existing ones.
                                importarEvento(" <> 'VAR'", true, 0);
                            }
                            if(chkTodosEventos.isSelected()){
                                // Opened only here, for the single step that reads from it.
                                transacaoFranca = ConnectionModelo("CLIENTE_MODELO");
                                importarTodosEvento();
                            }
                            // One commit for everything written through transacao; if any earlier
                            // step threw, this line is never reached and the catch rolls back.
                            transacao.commit();
                            Util.mensagemInformacao("Abertura Concluída!");
                            // setSelected fires no ActionEvent, so the handler is called by hand
                            // to write 'S' to CONTABIL_PARAMETRO and set Global.realizadoAbertura;
                            // it opens and commits its own transaction.
                            chkAberturaRealizada.setSelected(true);
                            chkAberturaRealizadaActionPerformed(null);
                        }

                    } catch (Exception ex) {
                        try {
                            // A failing rollback is ignored so the error message below is still
                            // shown.
                            transacao.rollback();
                        } catch (SQLException ex1) {
                        }
                        Util.erro("Falha ao realizar abertura", ex);
                        ex.printStackTrace();
                    } finally {
                        // Runs on every branch, including the guard alerts, so the button is
                        // always re-enabled and the next click can start a new thread.
                        btnImportar.setEnabled(true);
                        setVisible(true);
                        // Clearing the reference is what lets importar create a new thread on the
                        // next click.
                        threadExportar = null;
                        try {
                            // Both checks are needed because the guard branches finish without
                            // opening any connection; close errors are ignored.
                            if (transacao != null) {
                                transacao.close();
                            }
                            if (transacaoModelo != null) {
                                transacaoModelo.close();
                            }
                        } catch (SQLException ex) {
                        }
                    }
                }

                @Override
                public void interrupt() {
                    super.interrupt();
                    threadExportar = null;
                    btnImportar.setEnabled(true);
                    Util.mensagemInformacao("Importação interrompida!");
                }
            };
            threadExportar.start();
        }
    }

    /**
     * Rebuilds this exercise's expense tree only when the exercise already has expense rows: it
     * counts them on transacao, and when the count is above 0 it saves ficha codes and reimports.
     */
    private void importarDespesa() throws Exception {
        String sql = "select coalesce(count(ID_REGDESPESA), 0) \n"
                + "from CONTABIL_DESPESA \n"
                + "where ID_EXERCICIO = " + Global.exercicio;
        // count always returns exactly one row, so the unconditional rs.next() is safe; coalesce
        // turns a null count into 0.
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        rs.next();
        int contador = rs.getInt(1);
        // Closing the statement also closes its ResultSet under JDBC rules.
        rs.getStatement().close();

        // With contador 0, e.g. an exercise with no CONTABIL_DESPESA rows yet, neither the
        // preparation nor the import runs, and the step only leaves no log line.
        if (contador > 0) {
            addLog("Verificado que já possui despesas cadastradas", true);

            // Order matters: prepararFichaDespesa reads each ficha's current expense link, which
            // importarDespesas then nulls and deletes.
            prepararFichaDespesa();
            importarDespesas();
        }
    }

    /**
     * For one level-6 expense of this exercise, finds the same code in the previous exercise and
     * carries its four plan accounts (main, contrapartida, contrapartida resto, vpd adianta) into
     * the new plan, then writes them with updateDesdobramentos. Each account is resolved as a
     * code: mapping table first, then the current level-6 plan; unresolved ones stay 0.
     */
    private void atualizaDesdobramentos(String idDespesa, int idRegDespesa) {
        int idContraPartida = 0;
        int idVpdAdianta = 0;
        int idConta = 0;
        int idContraPartidaLiqRestos = 0;
        // Each of the four queries takes the previous-year expense row with this id_despesa,
        // follows one of its plan-account ids into the previous year's contabil_plano_conta and
        // returns that account's id_plano code; group by 1 collapses duplicate codes.
        String sqlContraPartidaLiqRestos = "select pc.id_plano from contabil_plano_conta pc where pc.id_regplano in\n"
                + "(select d.ID_CONTRAPARTIDA_RESTO from contabil_despesa d\n"
                + "where d.id_despesa = ?\n"
                + "and d.id_exercicio = " + (Global.exercicio - 1) + ")\n"
                + "and pc.id_exercicio = " + (Global.exercicio - 1) + "\n group by 1";

        String sqlContraPartida = "select pc.id_plano from contabil_plano_conta pc where pc.id_regplano in\n"
                + "(select d.ID_CONTRAPARTIDA from contabil_despesa d\n"
                + "where d.id_despesa = ?\n"
                + "and d.id_exercicio = " + (Global.exercicio - 1) + ")\n"
                + "and pc.id_exercicio = " + (Global.exercicio - 1) + "\n group by 1";

        String sqlVpdAdianta = "select pc.id_plano from contabil_plano_conta pc where pc.id_regplano in\n"
                + "(select d.ID_VPDADIANTA from contabil_despesa d\n"
                + "where d.id_despesa = ?\n"
                + "and d.id_exercicio = " + (Global.exercicio - 1) + ")\n"
                + "and pc.id_exercicio = " + (Global.exercicio - 1) + "\n group by 1";

        String sqlConta = "select pc.id_plano from contabil_plano_conta pc where pc.id_regplano in\n"
                + "(select d.id_regplano from contabil_despesa d\n"
                + "where d.id_despesa = ?\n"
                + "and d.id_exercicio = " + (Global.exercicio - 1) + ")\n"
                + "and pc.id_exercicio = " + (Global.exercicio - 1) + "\n group by 1";

        try {
            // All four result sets are open at once on transacao; each binds idDespesa as its
            // single parameter through consultar.
            ResultSet rsConta = consultar(sqlConta, idDespesa);
            ResultSet rsContraPartida = consultar(sqlContraPartida, idDespesa);
            ResultSet rsContraPartidaLiqRestos = consultar(sqlContraPartidaLiqRestos, idDespesa);
            ResultSet rsVpdAdianta = consultar(sqlVpdAdianta, idDespesa);

            // Only the first returned code is used. Example: a code that has a mapping row for
            // this exercise gives the mapped id_regplano; a code without one but present at level
            // 6 in this exercise's plan gives that id; otherwise idConta stays 0.
            if (rsConta.next()) {
                idConta = buscarMudancaConta(rsConta.getString(1));
                if (idConta == 0) {
                    idConta = buscarContaAtual(rsConta.getString(1));
                }
            }
            if (rsContraPartida.next()) {
                idContraPartida = buscarMudancaConta(rsContraPartida.getString(1));
                if (idContraPartida == 0) {
                    idContraPartida = buscarContaAtual(rsContraPartida.getString(1));
                }
            }
            if (rsVpdAdianta.next()) {
                idVpdAdianta = buscarMudancaConta(rsVpdAdianta.getString(1));
                if (idVpdAdianta == 0) {
                    idVpdAdianta = buscarContaAtual(rsVpdAdianta.getString(1));
                }
            }
            if (rsContraPartidaLiqRestos.next()) {
                idContraPartidaLiqRestos = buscarMudancaConta(rsContraPartidaLiqRestos.getString(1));
                if (idContraPartidaLiqRestos == 0) {
                    idContraPartidaLiqRestos = buscarContaAtual(rsContraPartidaLiqRestos.getString(1));
                }
            }
            // Statements are closed only on the success path; an exception jumps straight to the
            // catch below.
            rsConta.getStatement().close();
            rsContraPartida.getStatement().close();
            rsContraPartidaLiqRestos.getStatement().close();
            rsVpdAdianta.getStatement().close();
            // Reached only when all four lookups succeeded; the row is rewritten even when some
            // ids stayed 0.
            updateDesdobramentos(idConta, idRegDespesa, idContraPartida, idVpdAdianta, idContraPartidaLiqRestos);
        } catch (Exception e) {
            // Any failure is printed with the row's id and swallowed, so this row keeps its old
            // accounts and atualizarDesdobramentos moves on to the next one.
            System.out.println("Erro -> " + e + " \n idRegDespesa " + idRegDespesa);
        }
    }

    /**
     * Runs a query with one string parameter on transacao; callers close it through
     * rs.getStatement().close().
     */
    private ResultSet consultar(String sql, String valor) throws SQLException {
        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setString(1, valor);
        return ps.executeQuery();
    }

    /**
     * Writes through transacao, so this change sees the rows rebuilt earlier in the run and is
     * committed or rolled back with it. idVpdAdianta 0 is written as SQL null. The other ids are
     * written as given, 0 included.
     */
    private void updateDesdobramentos(int idRegPlano, int idRegDespesa, int idContraPartida, int idVpdAdianta, int idContraPartidaLiqRestos) {
        // The shared transaction is not closed here; run closes it.
        Connection c = transacao;
        String sql = "";
        // Two nearly identical statements differ only in how id_vpdadianta is written.
        if (idVpdAdianta == 0) {
            sql = "UPDATE CONTABIL_DESPESA D\n"
                    + "SET D.id_regplano = " + idRegPlano + "\n"
                    + ",D.id_contrapartida = " + idContraPartida + "\n"
                    + ",D.ID_CONTRAPARTIDA_RESTO = " + idContraPartidaLiqRestos + "\n"
                    + ",D.id_vpdadianta = " + "null" + "\n"
                    + "WHERE D.id_regdespesa = " + idRegDespesa;
        } else {
            sql = "UPDATE CONTABIL_DESPESA D\n"
                    + "SET D.id_regplano = " + idRegPlano + "\n"
                    + ",D.id_contrapartida = " + idContraPartida + "\n"
                    + ",D.ID_CONTRAPARTIDA_RESTO = " + idContraPartidaLiqRestos + "\n"
                    + ",D.id_vpdadianta = " + idVpdAdianta + "\n"
                    + "WHERE D.id_regdespesa = " + idRegDespesa;
        }
        try {
            Statement ss = c.createStatement();
            ss.executeUpdate(sql);
            ss.close();
        } catch (Exception e) {
            System.out.println("Erro ->" + e);
        }
    }

    /**
     * Walks every level-6 expense row of this exercise and rewrites its plan accounts from the
     * previous year's row with the same id_despesa, logging each code after it is processed.
     */
    private void atualizarDesdobramentos() {
        String sql = "select d.id_despesa, d.id_regdespesa from contabil_despesa d\n"
                + "where d.id_exercicio = " + Global.exercicio + "\n"
                + "and d.nivel = 6";
        try {
            // The outer ResultSet stays open while atualizaDesdobramentos runs other statements on
            // the same connection for each row.
            ResultSet rs = transacao.createStatement().executeQuery(sql);

            while (rs.next()) {
                atualizaDesdobramentos(rs.getString(1), rs.getInt(2));
                addLog("Atualizando Despesa - Cod: " + rs.getString(1), true);
            }
        } catch (Exception e) {
            // A failure while iterating is only printed; rows processed so far keep their updates
            // in transacao.
            System.out.println("Erro -> " + e);
        }

    }

    /**
     * Walks every level-6 revenue row of this exercise and rewrites its plan account from the
     * previous year's row with the same id_receita; competencia is read here and passed through.
     */
    private void atualizarDesdobramentosReceita() {
        String sql = "select r.id_receita, r.id_regreceita, r.competencia from contabil_receita r \n"
                + "where r.id_exercicio = " + Global.exercicio + "\n"
                + "and r.nivel = 6";
        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);

            while (rs.next()) {
                atualizaDesdobramentosReceita(rs.getString(1), rs.getInt(2), rs.getString(3));
                addLog("Atualizando Receita - Cod: " + rs.getString(1), true);
            }
        } catch (Exception e) {
            // Errors end the loop and are only printed; the revenue updates already made are
            // committed on their own transactions either way.
            System.out.println("Erro -> " + e);
        }
    }

    /**
     * Resolves one revenue row's account the same way atualizaDesdobramentos resolves the
     * expense's main account: previous-year code, then mapping table, then current level-6 plan,
     * else 0.
     */
    private void atualizaDesdobramentosReceita(String idReceita, int idRegReceita, String competencia) {
        int idConta = 0;
        String sqlConta = "select pc.id_plano from contabil_plano_conta pc where pc.id_regplano in\n"
                + "(select r.id_regplano from contabil_receita r\n"
                + "where r.id_receita = ? "
                + "and r.id_exercicio = " + (Global.exercicio - 1) + ")\n"
                + "and pc.id_exercicio = " + (Global.exercicio - 1) + "\n"
                + "group by 1";
        try {
            // competencia is not looked up; the row's own value goes back unchanged, so only
            // id_regplano actually changes.
            ResultSet rsConta = consultar(sqlConta, idReceita);

            if (rsConta.next()) {
                idConta = buscarMudancaConta(rsConta.getString(1));
                if (idConta == 0) {
                    idConta = buscarContaAtual(rsConta.getString(1));
                }
            }
            rsConta.getStatement().close();
            // Runs even when idConta stayed 0, so an unresolved revenue gets id_regplano 0.
            updateDesdobramentosReceita(idConta, idRegReceita, competencia);
        } catch (Exception e) {
            System.out.println("Erro -> " + e);
        }
    }

    /**
     * Own transaction and commit, closed after each update. competencia goes through a
     * parameter, while the ids are concatenated as numbers.
     */
    private void updateDesdobramentosReceita(int idRegPlano, int idRegReceita, String competencia) {
        // novaTransacao is called once per revenue row, so a run with many level-6 revenues opens
        // and closes that many connections.
        Connection c = acesso.novaTransacao();
        String sql = "UPDATE contabil_receita R\n"
                + "SET R.id_regplano = " + idRegPlano + ", \n"
                + "r.competencia = ?\n"
                + "WHERE R.id_regreceita = " + idRegReceita;
        try {
            PreparedStatement ss = c.prepareStatement(sql);
            ss.setString(1, competencia);
            ss.executeUpdate();
            // Each row is committed here on its own, so rows updated before a later failure stay
            // committed.
            c.commit();
        } catch (Exception e) {
            System.out.println("Erro -> " + e);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Returns the new exercise's id_regplano mapped for a plan code, or 0. The join requires the
     * code to be a level-6 account in the previous exercise; the mapping row must belong to the
     * current one. Example in exercise 2015: a code at level 6 in 2014 with a
     * contabil_plano_conta_anterior row for 2015 returns that row's id_regplano; a code not at
     * level 6 in 2014 returns 0 even if mapped.
     */
    private int buscarMudancaConta(String conta) {
        int idConta = 0;
        String sql = "select pa.id_regplano from contabil_plano_conta_anterior pa\n"
                + "inner join contabil_plano_conta pc on pc.id_plano = pa.id_plano\n"
                + "where pa.id_plano = ?\n"
                + "and pc.nivel = 6\n"
                + "and pc.id_exercicio = " + (Global.exercicio - 1) + "\n"
                + "and pa.id_exercicio = " + Global.exercicio;
        try {
            ResultSet rs = consultar(sql, conta);
            if (rs.next()) {
                idConta = rs.getInt(1);
            }
            rs.getStatement().close();
        } catch (Exception e) {
            // Errors are printed and turned into 0, the same as not found, so callers fall back to
            // buscarContaAtual.
            System.out.println("Erro -> " + e);
        }
        return idConta;
    }

    /**
     * Returns the id_regplano of the current exercise's level-6 account with the given code, or 0
     * when there is none or the query fails.
     */
    private int buscarContaAtual(String conta) {
        int idConta = 0;
        String sql = "select pc.id_regplano from contabil_plano_conta pc\n"
                + "where pc.id_plano = ?\n"
                + "and pc.nivel = 6\n"
                + "and pc.id_exercicio =  " + Global.exercicio;
        try {
            ResultSet rs = consultar(sql, conta);
            if (rs.next()) {
                idConta = rs.getInt(1);
            }
            rs.getStatement().close();
        } catch (Exception e) {
            System.out.println("Erro -> " + e);
        }
        return idConta;
    }

    /**
     * Same pattern as importarDespesa for revenues: only when this exercise already has revenue
     * rows are ficha codes saved and the tree reimported.
     */
    private void importarReceita() throws Exception {
        String sql = "select coalesce(count(ID_REGRECEITA), 0) \n"
                + "from CONTABIL_RECEITA \n"
                + "where ID_EXERCICIO = " + Global.exercicio;
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        rs.next();
        int contador = rs.getInt(1);
        rs.getStatement().close();

        // With no CONTABIL_RECEITA rows for the exercise, nothing happens and nothing is logged.
        if (contador > 0) {
            addLog("Verificado que já possui receitas cadastradas", true);

            prepararFichaReceita();
            importarReceitas();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code; every control is created first because the listeners and the layout
        // below refer to them.
        btnImportar = new JButton();
        chkAtualizarFicha = new JCheckBox();
        chkDespesa = new JCheckBox();
        pbProgresso = new JProgressBar();
        lblTitulo = new JLabel();
        btFechar = new JButton();
        lblLog = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtLog = new JTextArea();
        chkReceita = new JCheckBox();
        chkAtualizarFichaReceita = new JCheckBox();
        eddyLinkLabel1 = new EddyLinkLabel();
        chkAberturaRealizada = new JCheckBox();
        chkLocal = new JCheckBox();
        chkAtualizarFichaExtra = new JCheckBox();
        chkAtualizarFichaVar = new JCheckBox();
        jSeparator1 = new JSeparator();
        chkAtualizarFichaVarMov = new JCheckBox();
        chkAtualizarFichaVarRenum = new JCheckBox();
        jSeparator2 = new JSeparator();
        chkAtualizarContaBancaria = new JCheckBox();
        jSeparator3 = new JSeparator();
        chkEvento = new JCheckBox();
        chkTodosEventos = new JCheckBox();
        chkAtualizarFichaVarRenum1 = new JCheckBox();
        chkAlteracaoCcDesdobramento = new JCheckBox();
        chkAlteracaoCcDesdobramentoReceita = new JCheckBox();

        // Closing the window disposes the dialog; a running import thread is a separate thread and
        // keeps running.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Importação do Plano de Contas");

        btnImportar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btnImportar.setText("Importar");
        // The button only calls importar, which ignores the click while a thread is already
        // running.
        btnImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImportarActionPerformed(evt);
            }
        });

        chkAtualizarFicha.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFicha.setText("Atualizar Fichas de Despesa");

        chkDespesa.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkDespesa.setText("Importar Despesa Orçamentárias");

        // Hidden at build time; shown by the import thread's start.
        pbProgresso.setVisible(false);

        lblTitulo.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblTitulo.setText("Abertura ");

        btFechar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        btFechar.setText("Fechar");
        btFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });

        lblLog.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblLog.setText("Log:");

        txtLog.setColumns(20);
        txtLog.setFont(new Font("Dialog", 0, 13)); // NOI18N
        txtLog.setRows(5);
        jScrollPane1.setViewportView(txtLog);

        chkReceita.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkReceita.setText("Importar Receita Orçamentárias (Modelo)");

        chkAtualizarFichaReceita.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFichaReceita.setText("Atualizar Fichas de Receita");

        eddyLinkLabel1.setText("Limpar Seleção");
        eddyLinkLabel1.setFont(new Font("Dialog", 0, 11)); // NOI18N
        // Clicking the link unticks a subset of the step boxes (see eddyLinkLabel1MouseClicked).
        eddyLinkLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                eddyLinkLabel1MouseClicked(evt);
            }
        });

        chkAberturaRealizada.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAberturaRealizada.setText("Abertura Realizada");
        // Each click writes the flag to the database immediately, not at import time.
        chkAberturaRealizada.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkAberturaRealizadaActionPerformed(evt);
            }
        });

        chkLocal.setFont(new Font("Dialog", 0, 11)); // NOI18N
        // Read by ConnectionModelo when a run opens its model connections.
        chkLocal.setText("Network Local");

        chkAtualizarFichaExtra.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFichaExtra.setText("Atualizar Fichas Extra Orçamentária");

        chkAtualizarFichaVar.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFichaVar.setText("Importar Fichas Variação (Exercicio Anterior)");

        chkAtualizarFichaVarMov.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFichaVarMov.setText("Somente as com movimentações");

        chkAtualizarFichaVarRenum.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFichaVarRenum.setText("Renumerar");

        chkAtualizarContaBancaria.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarContaBancaria.setText("Atualizar conta bancária");

        chkEvento.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkEvento.setText("Importar Eventos Contábeis");

        chkTodosEventos.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkTodosEventos.setText("Importar Eventos Contábeis (Cliente)");

        chkAtualizarFichaVarRenum1.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAtualizarFichaVarRenum1.setText("Importar Eventos CRE Modelo");

        chkAlteracaoCcDesdobramento.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAlteracaoCcDesdobramento.setText("Atualizar Conta Cont Desdobramentos Sub");

        chkAlteracaoCcDesdobramentoReceita.setFont(new Font("Dialog", 0, 11)); // NOI18N
        chkAlteracaoCcDesdobramentoReceita.setText("Atualizar Conta Cont Sub-alinea Receita");

        // Horizontally, two columns of step boxes sit beside chkLocal and chkAberturaRealizada,
        // followed by the remaining options, log, progress bar and buttons; the vertical group
        // stacks the same rows in that order.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jSeparator1, Alignment.TRAILING)
                    .addComponent(pbProgresso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(eddyLinkLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnImportar, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(btFechar, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane1)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblTitulo)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(chkDespesa)
                                    .addComponent(chkReceita)
                                    .addComponent(chkAlteracaoCcDesdobramento))
                                .addGap(38, 38, 38)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(chkAtualizarFichaReceita)
                                    .addComponent(chkAtualizarFicha)
                                    .addComponent(chkAtualizarFichaExtra))))
                            .addPreferredGap(ComponentPlacement.RELATED, 51, Short.MAX_VALUE)
                
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(chkLocal)
                            .addComponent(chkAberturaRealizada))
                        )
                    .addComponent(jSeparator2)
                    .addComponent(jSeparator3)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(chkAlteracaoCcDesdobramentoReceita)
                            .addComponent(chkAtualizarFichaVarRenum1)
                            .addComponent(chkAtualizarContaBancaria)
                            .addComponent(lblLog)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(chkAtualizarFichaVar)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(chkAtualizarFichaVarRenum)
                                    .addComponent(chkAtualizarFichaVarMov)))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(chkEvento)
                                .addGap(106, 106, 106)
                                .addComponent(chkTodosEventos)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblTitulo)
                    .addComponent(chkAberturaRealizada))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(chkDespesa)
                    .addComponent(chkAtualizarFicha)
                    .addComponent(chkLocal))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(chkReceita)
                    .addComponent(chkAtualizarFichaReceita))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(chkAtualizarFichaExtra)
                    .addComponent(chkAlteracaoCcDesdobramento))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(chkAlteracaoCcDesdobramentoReceita)
                .addGap(19, 19, 19)                
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(chkAtualizarFichaVar)
                    .addComponent(chkAtualizarFichaVarMov))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(chkAtualizarFichaVarRenum)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(chkAtualizarContaBancaria)
                .addGap(18, 18, 18)
                .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(chkEvento)
                    .addComponent(chkTodosEventos))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(chkAtualizarFichaVarRenum1)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(lblLog)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(pbProgresso, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(btnImportar)
                    .addComponent(btFechar)
                    .addComponent(eddyLinkLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The fixed size is followed by centring on the screen; the constructor then re-centres on
        // the parent.
        setSize(new Dimension(674, 624));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void btnImportarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImportarActionPerformed
        // Delegates to importar, which starts the background thread.
        importar();
    }//GEN-LAST:event_btnImportarActionPerformed

    private void btFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btFecharActionPerformed
        // Disposes the dialog only; threadExportar and any open connections are left to the
        // running thread's finally block.
        dispose();
    }//GEN-LAST:event_btFecharActionPerformed

    private void eddyLinkLabel1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel1MouseClicked
        // Unticks eight step boxes; the desdobramento, bank account, event, CRE, network and
        // Abertura Realizada boxes are left as they are.
        chkDespesa.setSelected(false);
        chkReceita.setSelected(false);
        chkAtualizarFicha.setSelected(false);
        chkAtualizarFichaReceita.setSelected(false);
        chkAtualizarFichaExtra.setSelected(false);
        chkAtualizarFichaVar.setSelected(false);
        chkAtualizarFichaVarMov.setSelected(false);
        chkAtualizarFichaVarRenum.setSelected(false);
    }//GEN-LAST:event_eddyLinkLabel1MouseClicked

    private void chkAberturaRealizadaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkAberturaRealizadaActionPerformed
        // Uses its own transaction, committed at once and closed in finally, so the flag is saved
        // independently of transacao; run calls this with a null event after its commit.
        EddyConnection c = acesso.novaTransacao();
        try {
            String vl = "";
            // The flag in Global is set before the update runs, so it changes even if the database
            // write fails.
            if (chkAberturaRealizada.isSelected()) {
                vl = "'S'";
                Global.realizadoAbertura = true;
            } else {
                vl = "'N'";
                Global.realizadoAbertura = false;
            }
            // If CONTABIL_PARAMETRO has no row for the exercise, the update touches nothing and no
            // error is raised.
            String sql = "UPDATE CONTABIL_PARAMETRO SET REALIZADO_ABERTURA = " + vl + "\n"
                    + "where id_exercicio = " + Global.exercicio;

            Statement st = c.createEddyStatement();
            st.executeUpdate(sql);
            c.commit();
        } catch (SQLException ex) {
            Util.erro("Falha ao salvar parametro!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
    }//GEN-LAST:event_chkAberturaRealizadaActionPerformed
    /**
     * Next key for a table as MAX(chave)+1 read on transacao, so rows inserted earlier in the same
     * uncommitted run are counted. Example: MAX 41 gives 42; an empty table gives SQL NULL, which
     * getInt reads as 0, so 1. Each call must follow the previous insert, or two rows would get
     * the same key.
     */
    private Integer getChave(String tabela, String chave) throws SQLException {
        String sql = "SELECT MAX(" + chave + ") AS REG FROM " + tabela;
        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        // An aggregate without GROUP BY always returns one row, so the branch returning a value is
        // the one taken.
        if (rs.next()) {
            return rs.getInt(1) + 1;
        }
        return null;
    }

    /**
     * novaLinha true puts two line breaks before the text, so each step starts its own paragraph;
     * false appends on the same line, giving e.g. "Importando despesas...  ok".
     */
    private void addLog(String linha, boolean novaLinha) {
        if (novaLinha) {
            txtLog.setText(txtLog.getText() + "\n\n" + linha);
        } else {
            txtLog.setText(txtLog.getText() + linha);
        }
        // Moving the caret to the end makes the scroll pane follow the newest line.
        txtLog.setCaretPosition(txtLog.getDocument().getLength());
    }

    /**
     * Saves, for every ficha of this exercise, the id_despesa code of the expense it links to into
     * id_despesa_abertura, so the link can be rebuilt by code after importarDespesas deletes and
     * recreates the expense rows with new keys.
     */
    private void prepararFichaDespesa() throws Exception {
        addLog("Preparando fichas de despesa...", true);
        String sql;
        // The inner join skips fichas with no linked expense; their id_despesa_abertura keeps
        // whatever value it had.
        sql = "select F.id_ficha, F.id_exercicio, F.id_orgao, D.id_despesa\n\n"
                + "from contabil_ficha_despesa f\n\n"
                + "INNER JOIN contabil_despesa D ON D.id_regdespesa = F.id_regdespesa\n\n"
                + "where f.id_exercicio = " + Global.exercicio;

        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        // The outer ResultSet stays open while each update runs on the same transaction; each
        // update is keyed by ficha, exercise and orgao.
        while (rs.next()) {
            sql = "update contabil_ficha_despesa f set f.id_despesa_abertura = " + Util.quotarStr(rs.getString("id_despesa")) + "\n"
                    + "where  F.id_ficha = " + rs.getInt("id_ficha") + "\n"
                    + "and F.id_exercicio = " + rs.getString("id_exercicio") + "\n"
                    + "and F.id_orgao = " + Util.quotarStr(rs.getString("id_orgao"));


            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sql);
        }
        addLog("  ok", false);

    }

    /**
     * Same as prepararFichaDespesa for revenue fichas: stores each linked revenue's id_receita in
     * id_receita_abertura before importarReceitas deletes the revenue rows.
     */
    private void prepararFichaReceita() throws Exception {
        addLog("Preparando fichas de receita...", true);
        String sql;
        sql = "select F.id_ficha, F.id_exercicio, F.id_orgao, R.id_receita \n"
                + "from contabil_ficha_receita F \n"
                + "inner join contabil_receita R ON R.id_regreceita = F.id_regreceita \n"
                + "where F.id_exercicio = " + Global.exercicio;

        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        while (rs.next()) {
            sql = "update contabil_ficha_receita f set f.id_receita_abertura = " + Util.quotarStr(rs.getString("id_receita")) + "\n"
                    + "where  F.id_ficha = " + rs.getInt("id_ficha") + "\n"
                    + "and F.id_exercicio = " + rs.getString("id_exercicio") + "\n"
                    + "and F.id_orgao = " + Util.quotarStr(rs.getString("id_orgao"));


            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sql);
        }
        addLog("  ok", false);
    }

    /**
     * Opens a separate read-only connection to the named database for copying rows; failures
     * surface as RuntimeException, which run's catch turns into a rollback and an error message.
     */
    private EddyConnection ConnectionModelo(String nome_banco) {
        // Servidor e pasta dos bancos modelo (rede local ou internet) e a senha vêm do acesso.ini.
        String url = "jdbc:firebirdsql://" + Global.propriedades.getProperty(chkLocal.isSelected() ? "modelo_local" : "modelo_remoto")
                + nome_banco + ".fdb";
        String driver = "org.firebirdsql.jdbc.FBDriver";
        String usuario = "SYSDBA";
        String senha = Global.propriedades.getProperty("modelo_senha");

        try {
            // Loads the Firebird JDBC driver explicitly before DriverManager is asked for the URL.
            Class.forName(driver);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }

        try {
            Connection c = DriverManager.getConnection(url, usuario, senha);
            // No autocommit and read-only: this connection is only read, and run closes it without
            // committing.
            c.setAutoCommit(false);
            c.setReadOnly(true);
            return new EddyConnection(c, acesso.getSgbd());
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Replaces this exercise's expense rows up to level 5 with those of the same exercise in the
     * model database, then adds level 6 with desdobramentoDespesa. Fichas are unlinked and parent
     * links cleared before the delete, and rows are inserted parents first so each child's parent
     * lookup finds its parent.
     */
    private void importarDespesas() throws Exception {
        String sql = "";

        addLog("Apagando despesas...", true);
        // Fichas are unlinked first so the delete below does not leave them pointing at removed
        // rows; their codes were saved by prepararFichaDespesa.
        sql = "update contabil_ficha_despesa  f\n"
                + "set f.id_regdespesa = null\n"
                + "where f.id_exercicio = " + Global.exercicio;
        Statement s = transacao.createEddyStatement();
        s.executeUpdate(sql);
        
        // Clearing id_parente first means no expense row still refers to another while the whole
        // set is deleted.
        sql = "update contabil_despesa  d\n"
                + "set d.id_parente = null\n"
                + "where d.id_exercicio = " + Global.exercicio;
        s = transacao.createEddyStatement();
        s.executeUpdate(sql);

        sql = "delete from contabil_despesa d\n"
                + "where d.id_exercicio = " + Global.exercicio;
        s = transacao.createEddyStatement();
        s.executeUpdate(sql);

        addLog("  ok", false);
        addLog("Importando despesas...", true);

        sql = "select count(1) \n"
                + "from CONTABIL_DESPESA d \n"
                + "where d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and nivel <= 5";
        // The count comes from the model database and sets the bar's maximum for the loop below.
        int count = acesso.getPrimeiroValorInt(transacaoModelo, sql);
        pbProgresso.setMaximum(count);

        // Ordering by nivel puts every parent level before its children, which getParenteDespesa
        // relies on since it searches transacao for rows already inserted.
        sql = "SELECT *\n"
                + "FROM contabil_despesa D\n"
                + "WHERE D.id_exercicio = " + Global.exercicio + "\n"
                + "and nivel <= 5"
                + "\nORDER BY D.nivel,D.id_despesa ";

        ResultSet rs = transacaoModelo.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            int nivel = rs.getInt("NIVEL");
            // A fresh key per row from MAX+1 on transacao; the model's ID_REGDESPESA is not kept.
            int idReg = getChave("CONTABIL_DESPESA", "ID_REGDESPESA");
            String ativo = rs.getString("ATIVO");
            // Null or blank ATIVO becomes 'S'.
            if (ativo != null && !ativo.trim().isEmpty()) {
                ativo = Util.quotarStr(ativo);
            } else {
                ativo = "'S'";
            }
            // The parent is found in the rows already inserted: level n<5 uses
            // getParenteDespesa(id, n), level 5 uses getParenteDespesa(id, 4), so both levels 4
            // and 5 attach to the level-3 row sharing the first 6 characters. A null ternary
            // concatenates as the text null, which SQL reads as NULL. Numeric ids are copied
            // unchanged, with SQL NULL read as 0.
            sql = "INSERT INTO contabil_despesa\n"
                    + "(\n"
                    + "ID_REGDESPESA\n"
                    + ",ID_DESPESA\n"
                    + ",ID_PARENTE\n"
                    + ",ID_PORTARIA\n"
                    + ",NOME\n"
                    + ",NIVEL\n"
                    + ",DISCRIMINACAO\n"
                    + ",ATIVO\n"
                    + ",MATERIAL\n"
                    + ",ID_CONTRAPARTIDA\n"
                    + ",ID_VPDADIANTA\n"
                    + ",ID_FINALIDADE\n"
                    + ",ID_EXERCICIO\n"
                    + ",ID_CONTRAPARTIDA_RESTO\n"
                    + ")\n\n"
                    + "VALUES(\n "
                    + idReg
                    + ", " + Util.quotarStr(rs.getString("ID_DESPESA"))
                    + ", " + (nivel < 5 ? getParenteDespesa(rs.getString("ID_DESPESA"), nivel) : getParenteDespesa(rs.getString("ID_DESPESA"), nivel - 1))
                    + ", " + (rs.getString("ID_PORTARIA") != null ? Util.quotarStr(rs.getString("ID_PORTARIA")) : null)
                    + ", " + Util.quotarStr(rs.getString("NOME"))
                    + ", " + nivel
                    + ", " + Util.quotarStr(rs.getString("DISCRIMINACAO"))
                    + ", " + ativo
                    + ", " + Util.quotarStr(rs.getString("MATERIAL"))
                    + ", " + rs.getInt("ID_CONTRAPARTIDA")
                    + ", " + rs.getInt("ID_VPDADIANTA")
                    + ", " + (rs.getInt("ID_FINALIDADE") != 0 ? rs.getInt("ID_FINALIDADE") : null)
                    + ", " + rs.getInt("ID_EXERCICIO")
                    + ", " + rs.getInt("ID_CONTRAPARTIDA_RESTO")
                    + "\n)";
            // A new statement per row on the shared transaction.
            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sql);
        }
        addLog("  ok", false);
        // Must follow the level 0–5 inserts, since its parent lookups search levels 4 and 5 of
        // this exercise.
        desdobramentoDespesa();

    }

    /**
     * Replaces this exercise's revenue rows below level 6 with those of the same exercise in the
     * model database, then adds level 6 from the previous exercise via ultimoNivelReceita. A
     * missing or ambiguous parent below level 6 makes getParenteReceita throw, which aborts the
     * whole run.
     */
    private void importarReceitas() throws Exception {
        String sql = "";

        addLog("Apagando receitas...", true);
        // Fichas and parent links are cleared before the delete, for the same reasons as in
        // importarDespesas.
        sql = "update contabil_ficha_receita  f\n"
                + "set f.id_regreceita = null\n"
                + "where f.id_exercicio = " + Global.exercicio;
        Statement s = transacao.createEddyStatement();
        s.executeUpdate(sql);
        
        sql = "update contabil_receita r\n"
                + "set r.id_parente = null\n"
                + "where r.id_exercicio = " + Global.exercicio;
        s = transacao.createEddyStatement();
        s.executeUpdate(sql);
        
        sql = "delete from contabil_receita r\n"
                + "where r.id_exercicio = " + Global.exercicio;
        s = transacao.createEddyStatement();
        s.executeUpdate(sql);

        addLog("  ok", false);

        addLog("Importando receitas...", true);

        sql = "select count(1) \n"
                + "from CONTABIL_RECEITA r \n"
                + "where r.ID_EXERCICIO = " + Global.exercicio;
        // This count covers every level of the exercise, while the loop below reads only levels
        // under 6.
        int count = acesso.getPrimeiroValorInt(transacaoModelo, sql);
        pbProgresso.setMaximum(count);

        // Ordering by nivel inserts parents before children so getParenteReceita finds them.
        sql = "SELECT *\n"
                + "FROM contabil_receita R\n"
                + "WHERE R.id_exercicio = " + Global.exercicio + "\n"
                + "AND R.nivel < 6"
                + "\nORDER BY R.nivel, R.id_receita ";

        ResultSet rs = transacaoModelo.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        while (rs.next()) {
            String ativo = rs.getString("ATIVO");
            if (ativo != null && !ativo.trim().isEmpty()) {
                ativo = Util.quotarStr(ativo);
            } else {
                ativo = "'S'";
            }
            pbProgresso.setValue(++progresso);
            int nivel = rs.getInt("NIVEL");

            int idReg = getChave("CONTABIL_RECEITA", "ID_REGRECEITA");


            // ID_REGPLANO is copied as the model's number, with SQL NULL becoming 0;
            // ID_REGRECEITA14 0 becomes NULL; a null DEDUCAO becomes 'N'; null ATIVO or
            // ID_PORTARIA follow the same rules as for expenses.
            sql = "INSERT INTO contabil_receita\n"
                    + "(\n"
                    + "ID_REGRECEITA\n"
                    + ",ID_RECEITA\n"
                    + ",ID_PARENTE\n"
                    + ",ID_PORTARIA\n"
                    + ",NOME\n"
                    + ",NIVEL\n"
                    + ",DISCRIMINACAO\n"
                    + ",ATIVO\n"
                    + ",ID_REGPLANO\n"
                    + ",COMPETENCIA\n"
                    + ",ID_EXERCICIO\n"
                    + ",ID_REGRECEITA14\n"
                    + ",DEDUCAO\n"
                    + ")\n\n"
                    + "VALUES(\n "
                    + idReg
                    + ", " + Util.quotarStr(rs.getString("ID_RECEITA"))                    
                    + ", " + getParenteReceita(rs.getString("ID_RECEITA"), nivel)
                    + ", " + (rs.getString("ID_PORTARIA") != null ? Util.quotarStr(rs.getString("ID_PORTARIA")) : null)
                    + ", " + Util.quotarStr(rs.getString("NOME"))
                    + ", " + nivel
                    + ", " + Util.quotarStr(rs.getString("DISCRIMINACAO"))
                    + ", " + ativo
                    + ", " + rs.getInt("ID_REGPLANO")
                    + ", " + Util.quotarStr(rs.getString("COMPETENCIA"))
                    + ", " + rs.getInt("ID_EXERCICIO")
                    + ", " + (rs.getInt("ID_REGRECEITA14") != 0 ? rs.getInt("ID_REGRECEITA14") : null)
                    + ", " + (rs.getString("DEDUCAO") != null ? Util.quotarStr(rs.getString("DEDUCAO")): "'N'")
                    + "\n)";
            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sql);
        }
        // Level-6 rows need their level-5 parents, so they are added only after this loop.
        ultimoNivelReceita();
        addLog("  ok", false);
    }

    /**
     * Copies the previous exercise's active level-6 expenses from the model database into this
     * exercise, attaching each to its level-4 parent (first 6 characters) and level-5 parent_2
     * (first 8 characters) among the rows just imported. Plan accounts come back as codes through
     * the joins and are resolved with getRegplano; unresolved accounts become NULL.
     */
    private void desdobramentoDespesa() throws Exception {
        addLog("Atualizando desdobramento...", true);

        // Counts the same joined rows as the data query below, to size the progress bar.
        String sql = "SELECT count(1) \n"
                + "FROM contabil_despesa D\n"
                + "left join contabil_plano_conta P on P.id_regplano = D.id_regplano\n"
                + "left join contabil_despesa DE on DE.id_regdespesa = D.id_parente_2\n"
                + "left join contabil_plano_conta P3 on P3.id_regplano = D.id_contrapartida\n"
                + "left join contabil_plano_conta P4 on P4.id_regplano = D.id_vpdadianta\n"
                + "left join contabil_plano_conta P5 on P5.id_regplano = D.id_contrapartida_resto\n"
                + "WHERE D.id_exercicio = " + (Global.exercicio - 1) + "\n"
                + "and D.nivel = 6 and d.ativo = 'S'";
        ResultSet rs = transacaoModelo.createEddyStatement().executeQuery(sql);
        int count = acesso.getPrimeiroValorInt(transacaoModelo, sql);
        pbProgresso.setMaximum(count);

        int progresso = 0;

        // The joins replace the previous year's plan ids with their id_plano codes and the
        // id_parente_2 key with the parent's id_despesa, under the same column names; getRegplano
        // turns the codes into this exercise's ids.
        sql = "SELECT D.id_regdespesa, D.id_despesa, D.id_parente, \n"
                + "D.id_portaria, D.nome, D.nivel, D.discriminacao, D.ativo, \n"
                + "D.material, D.id_finalidade, D.id_exercicio, "
                + "P.id_plano as id_plano, \n"
                + "DE.id_despesa as id_parente_2, "
                + "P3.id_plano as id_contrapartida, \n"
                + "P4.id_plano as id_vpdadianta, "
                + "P5.id_plano as id_contrapartida_resto \n"
                + "FROM contabil_despesa D\n"
                + "left join contabil_plano_conta P on P.id_regplano = D.id_regplano\n"
                + "left join contabil_despesa DE on DE.id_regdespesa = D.id_parente_2\n"
                + "left join contabil_plano_conta P3 on P3.id_regplano = D.id_contrapartida\n"
                + "left join contabil_plano_conta P4 on P4.id_regplano = D.id_vpdadianta\n"
                + "left join contabil_plano_conta P5 on P5.id_regplano = D.id_contrapartida_resto\n"
                + "WHERE D.id_exercicio = " + (Global.exercicio - 1) + "\n"
                + "and D.nivel = 6 and d.ativo = 'S' "
                + "\nORDER BY D.nivel,D.id_despesa ";

        rs = transacaoModelo.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            String ativo = rs.getString("ATIVO");
            if (ativo != null && !ativo.trim().isEmpty()) {
                ativo = Util.quotarStr(ativo);
            } else {
                ativo = "'S'";
            }
            // Every row here is level 6, so the level is fixed rather than read.
            int nivel = 6;
            int idReg = getChave("CONTABIL_DESPESA", "ID_REGDESPESA");
            // getParenteDespesa(id, 5) looks for exactly one level-4 row with the same first 6
            // characters; when it returns "" the row is skipped without a log line.
            String idParente = getParenteDespesa(rs.getString("ID_DESPESA"), (nivel - 1));
            if (idParente != null && !idParente.equals("")) {
                int regplano = getRegplano(rs.getString("ID_PLANO"));
                // A row whose previous parent_2 is missing is logged and skipped.
                if (rs.getString("ID_PARENTE_2") == null) {
                    System.out.println("Verifique o desdobramento do subelemento:" + rs.getString("ID_DESPESA"));
                    addLog("Verifique o desdobramento do subelemento:" + rs.getString("ID_DESPESA"), true);
                } else {
                    // getParenteDespesa(id, 6) looks for exactly one level-5 row sharing the first
                    // 8 characters; "" is written as NULL below.
                    String id_parente_2 = getParenteDespesa(rs.getString("ID_DESPESA"), nivel);
                    int id_contrapartida = getRegplano(rs.getString("ID_CONTRAPARTIDA"));
                    int id_vpdadianta = getRegplano(rs.getString("ID_VPDADIANTA"));
                    int id_contrapartida_resto = getRegplano(rs.getString("ID_CONTRAPARTIDA_RESTO"));
                    // Plan ids that getRegplano left at 0 and a zero ID_FINALIDADE are written as
                    // NULL; ID_EXERCICIO is the new exercise, not the copied row's.
                    sql = "INSERT INTO contabil_despesa\n"
                            + "(\n"
                            + "ID_REGDESPESA\n"
                            + ",ID_DESPESA\n"
                            + ",ID_PARENTE\n"
                            + ",ID_PORTARIA\n"
                            + ",NOME\n"
                            + ",NIVEL\n"
                            + ",DISCRIMINACAO\n"
                            + ",ATIVO\n"
                            + ",MATERIAL\n"
                            + ",ID_REGPLANO\n"
                            + ",ID_CONTRAPARTIDA\n"
                            + ",ID_VPDADIANTA\n"
                            + ",ID_FINALIDADE\n"
                            + ",ID_EXERCICIO\n"
                            + ",ID_CONTRAPARTIDA_RESTO\n"
                            + ",ID_PARENTE_2\n"
                            + ")\n\n"
                            + "VALUES(\n "
                            + idReg
                            + ", " + Util.quotarStr(rs.getString("ID_DESPESA"))
                            + ", " + idParente
                            + ", " + (rs.getString("ID_PORTARIA") != null ? Util.quotarStr(rs.getString("ID_PORTARIA")) : null)
                            + ", " + Util.quotarStr(rs.getString("NOME"))
                            + ", " + nivel
                            + ", " + Util.quotarStr(rs.getString("DISCRIMINACAO"))
                            + ", " + ativo
                            + ", " + Util.quotarStr(rs.getString("MATERIAL"))
                            + ", " + (regplano != 0 ? regplano : null)
                            + ", " + (id_contrapartida != 0 ? id_contrapartida : null)
                            + ", " + (id_vpdadianta != 0 ? id_vpdadianta : null)
                            + ", " + (rs.getInt("ID_FINALIDADE") != 0 ? rs.getInt("ID_FINALIDADE") : null)
                            + ", " + Global.exercicio
                            + ", " + (id_contrapartida_resto != 0 ? id_contrapartida_resto : null)
                            + ", " + (!id_parente_2.equals("") ? id_parente_2 : null)
                            + "\n)";
                    Statement ss = transacao.createEddyStatement();
                    ss.executeUpdate(sql);
                }
            }
        }
        addLog(" ok", false);
    }

    /**
     * Copies the previous exercise's level-6 revenues into this exercise, taking them from
     * transacao (the working database), unlike the expense step, which reads the model database.
     * Each row needs exactly one level-5 parent among the rows just imported, otherwise it is
     * skipped, and its account is resolved with getRegplano.
     */
    private void ultimoNivelReceita() throws Exception {
        String sql = "SELECT R.*, P.id_plano\n"
                + "FROM contabil_receita R\n"
                + "LEFT JOIN contabil_plano_conta P on P.id_regplano = R.id_regplano\n"
                + "WHERE R.id_exercicio = " + (Global.exercicio - 1) + "\n"
                + "AND R.nivel = 6"
                + "\nORDER BY R.nivel, R.id_receita ";

        // The bar's maximum is left as importarReceitas set it; this loop only advances the value.
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        while (rs.next()) {
            String ativo = rs.getString("ATIVO");
            if (ativo != null && !ativo.trim().isEmpty()) {
                ativo = Util.quotarStr(ativo);
            } else {
                ativo = "'S'";
            }
            pbProgresso.setValue(++progresso);
            int nivel = rs.getInt("NIVEL");

            // getChave runs even for rows that end up skipped, but since nothing is inserted the
            // same key is returned next time.
            int idReg = getChave("CONTABIL_RECEITA", "ID_REGRECEITA");




            // Null or blank codes are logged at the else branch below and not copied.
            if (rs.getString("ID_RECEITA") != null && !rs.getString("ID_RECEITA").trim().isEmpty()) {


                String idParente = null;
                String receita = rs.getString("ID_RECEITA");
                try {
                    // Example: "1990990012" becomes "19909999" + "12" = "1990999912". Codes
                    // shorter than 10 characters make substring throw, which the catch logs and
                    // skips.
                    if(receita.startsWith("19909900")){
                        receita = "19909999" + receita.substring(8, 10);
                    }
                    // Level 6 searches level 5 by the first 8 characters, excluding deducao 'S',
                    // and returns "" instead of throwing when there is not exactly one match.
                    idParente = getParenteReceita(receita, nivel);
                } catch (Exception ex) {
                    System.out.println("Verifique a receita " + Util.quotarStr(rs.getString("nome")) + "  -   idRegreceita: " + rs.getString("id_regreceita"));
                    addLog("Verifique a receita " + rs.getString("ID_RECEITA")+ " - " + Util.quotarStr(rs.getString("nome")) + "  -   idRegreceita: " + rs.getString("id_regreceita"), true);
                    continue;
                }

                // Rows without a single parent are skipped without a log line.
                if (idParente != null && !idParente.equals("")) {


                    int regplano = getRegplano(rs.getString("ID_PLANO"));
                    // The possibly rewritten code is inserted, not the original, so fichas
                    // relinked by atualizarFichasReceita must apply the same rewrite.
                    sql = ""
                            + "INSERT INTO contabil_receita\n"
                            + "(\n"
                            + "ID_REGRECEITA\n"
                            + ",ID_RECEITA\n"
                            + ",ID_PARENTE\n"
                            + ",ID_PORTARIA\n"
                            + ",NOME\n"
                            + ",NIVEL\n"
                            + ",DISCRIMINACAO\n"
                            + ",ATIVO\n"
                            + ",ID_REGPLANO\n"
                            + ",COMPETENCIA\n"
                            + ",ID_EXERCICIO\n"
                            + ",ID_REGRECEITA14\n"
                            + ")\n\n"
                            + "VALUES(\n "
                            + idReg
                            + ", " + Util.quotarStr(receita)
                            + ", " + idParente
                            + ", " + (rs.getString("ID_PORTARIA") != null ? Util.quotarStr(rs.getString("ID_PORTARIA")) : null)
                            + ", " + Util.quotarStr(rs.getString("NOME"))
                            + ", " + nivel
                            + ", " + Util.quotarStr(rs.getString("DISCRIMINACAO"))
                            + ", " + ativo
                            + ", " + (regplano != 0 ? regplano : null)
                            + ", " + Util.quotarStr(rs.getString("COMPETENCIA"))
                            + ", " + Global.exercicio
                            + ", " + (rs.getInt("ID_REGRECEITA14") != 0 ? rs.getInt("ID_REGRECEITA14") : null)
                            + "\n)";
                    Statement ss = transacao.createEddyStatement();
                    ss.executeUpdate(sql);
                }
            } else {
                System.out.println("Verifique a receita " + Util.quotarStr(rs.getString("nome")) + "  -   idRegreceita: " + rs.getString("id_regreceita"));
                addLog("Verifique a receita " + Util.quotarStr(rs.getString("nome")) + "  -   idRegreceita: " + rs.getString("id_regreceita"), true);
            }
        }
    }

    /**
     * Returns the id_regdespesa, as text, of the single expense of this exercise at level
     * nivelCorrente-1 whose code shares the prefix for that level, or "" when none or several
     * match; level 0 returns the text null. Prefix lengths by nivelCorrente: 1→1, 2→2, 3→4, 4→6,
     * 5→6, 6→8. Example: "12345678" at 4 looks for one level-3 row starting "123456".
     */
    private String getParenteDespesa(String idDespesa, int nivelCorrente) throws Exception {
        String subString = "";
        String sql = "";
        Statement s;
        ResultSet rs;
        switch (nivelCorrente) {
            case 0: {
                return ("null");
            }
            case 1: {
                // subSequence throws when the code is shorter than the prefix; the exception
                // propagates to the caller.
                subString = "substring (d.id_despesa from 1 for 1) = " + Util.quotarStr(idDespesa.subSequence(0, 1));
                break;
            }
            case 2: {
                subString = "substring (d.id_despesa from 1 for 2) = " + Util.quotarStr(idDespesa.subSequence(0, 2));
                break;
            }
            case 3: {
                subString = "substring (d.id_despesa from 1 for 4) = " + Util.quotarStr(idDespesa.subSequence(0, 4));
                break;
            }
            case 4: {
                subString = "substring (d.id_despesa from 1 for 6) = " + Util.quotarStr(idDespesa.subSequence(0, 6));
                break;
            }
            case 5: {
                subString = "substring (d.id_despesa from 1 for 6) = " + Util.quotarStr(idDespesa.subSequence(0, 6));
                break;
            }
            case 6: {
                subString = "substring (d.id_despesa from 1 for 8) = " + Util.quotarStr(idDespesa.subSequence(0, 8));
                break;

            }
            default:
                break;
        }
        // Counting first lets 0 and more-than-one matches both return "" before the id is fetched.
        sql = "select count(1)\n"
                + "from contabil_despesa d\n"
                + "where " + subString + "\n"
                + "and d.id_exercicio = " + Global.exercicio + "\n"
                + "and d.nivel =  " + Util.quotarStr(nivelCorrente - 1);

        s = transacao.createEddyStatement();
        rs = s.executeQuery(sql);
        // Example: a count of 2 means an ambiguous prefix, so no parent is chosen; only a count of
        // exactly 1 goes on to the second query.
        if (rs.next() && (rs.getInt(1) > 1 || rs.getInt(1) == 0)) {
            return "";
        }


        // Same conditions as the count, so exactly one row is returned here.
        sql = "select d.id_regdespesa\n"
                + "from contabil_despesa d\n"
                + "where " + subString + "\n"
                + "and d.id_exercicio = " + Global.exercicio + "\n"
                + "and d.nivel =  " + Util.quotarStr(nivelCorrente - 1);

        s = transacao.createEddyStatement();
        rs = s.executeQuery(sql);
        if (rs.next()) {
            return rs.getString(1);
        }

        return "";
    }

    /**
     * Same search as getParenteDespesa for revenues, with prefix lengths 1→1, 2→2, 3→3, 4→4, 5→6,
     * 6→8. At level 6 deducao 'S' parents are ignored and a missing or ambiguous parent returns
     * ""; at levels 1–5 it throws a RuntimeException that, from importarReceitas, aborts and rolls
     * back the run.
     */
    private String getParenteReceita(String idReceita, int nivelCorrente) throws Exception {
        String subString = "";
        String sql = "";
        Statement s;
        ResultSet rs;
        switch (nivelCorrente) {
            case 0: {
                return ("null");
            }
            case 1: {
                subString = "substring (r.id_receita from 1 for 1) = " + Util.quotarStr(idReceita.subSequence(0, 1));
                break;
            }
            case 2: {
                subString = "substring (r.id_receita from 1 for 2) = " + Util.quotarStr(idReceita.subSequence(0, 2));
                break;
            }
            case 3: {
                subString = "substring (r.id_receita from 1 for 3) = " + Util.quotarStr(idReceita.subSequence(0, 3));
                break;
            }
            case 4: {
                subString = "substring (r.id_receita from 1 for 4) = " + Util.quotarStr(idReceita.subSequence(0, 4));
                break;
            }
            case 5: {
                subString = "substring (r.id_receita from 1 for 6) = " + Util.quotarStr(idReceita.subSequence(0, 6));
                break;
            }
            case 6: {
                subString = "substring (r.id_receita from 1 for 8) = " + Util.quotarStr(idReceita.subSequence(0, 8));
                break;

            }
            default:
                break;
        }
        sql = "select count(1)\n"
                + "from contabil_receita r\n"
                + "where " + subString + "\n"
                + "and r.id_exercicio = " + Global.exercicio + "\n"
                + "and r.nivel =  " + Util.quotarStr(nivelCorrente - 1);
               // Applied only to the level-6 search, so deduction rows at level 5 never become
               // parents of level-6 revenues.
               if(nivelCorrente == 6){
                    sql = sql + "\nand r.deducao <> 'S'";
                }
        s = transacao.createEddyStatement();
        rs = s.executeQuery(sql);
        // Example: nivelCorrente 3 with no level-2 row starting with the same 3 characters throws;
        // nivelCorrente 6 in the same situation returns "".
        if (rs.next() && (rs.getInt(1) > 1 || rs.getInt(1) == 0)) {
            if(nivelCorrente == 6){
                return "";
            }else{                
                throw new RuntimeException("Falha ao encontrar parente!");
            }
        }


        sql = "select r.id_regreceita\n"
                + "from contabil_receita r\n"
                + "where " + subString + "\n"
                + "and r.id_exercicio = " + Global.exercicio + "\n"
                + "and r.nivel =  " + Util.quotarStr(nivelCorrente - 1);
                // Repeats the level-6 filter so the fetched row matches the one counted.
                if(nivelCorrente == 6){
                    sql = sql + "\nand r.deducao <> 'S'";
                }


        s = transacao.createEddyStatement();
        rs = s.executeQuery(sql);
        if (rs.next()) {
            return rs.getString(1);
        }

        return "";

    }

    /**
     * Resolves a plan code to this exercise's id_regplano: mapping table first (getMimeRix without
     * fallback), then a level-6 account with the same code, else 0. Null and "" give 0.
     */
    private int getRegplano(String idPlano) throws Exception {
        // getMimeRix returns 0 for null or "0", so those inputs fall through to the checks below.
        Integer regplano = getMimeRix(idPlano);
        if (regplano != 0) {
            return regplano;
        }
        if (idPlano == null || idPlano.equals("")) {
            return 0;
        }
        String sql = "select p.id_regplano \n"
                + "from contabil_plano_conta p \n"
                + "where p.id_plano = " + Util.quotarStr(idPlano) + "\n"
                + "and p.id_exercicio = " + Global.exercicio + "\n"
                + "and p.nivel = 6";
        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        if (rs.next()) {
            return rs.getInt(1);
        }

        return 0;
    }

    /**
     * Relinks every ficha of this exercise to the new expense rows using the code saved in
     * id_despesa_abertura. The link goes to the level-4 expense sharing the code's first 6
     * characters; fichas whose code is null or finds no match keep their NULL link.
     */
    private void atualizarFichasDespesa() throws Exception {
        addLog("Atualizando fichas de despesas...", true);
        String sql = "select count(1) \n"
                + "from CONTABIL_FICHA_DESPESA fd \n"
                + "where FD.ID_EXERCICIO = " + Global.exercicio;
        int count = acesso.getPrimeiroValorInt(transacao, sql);
        pbProgresso.setMaximum(count);

        // Fichas sharing a code are updated together by the statement below, so the same update
        // can run several times with the same value.
        sql = "SELECT FD.ID_DESPESA_ABERTURA \n"
                + "FROM CONTABIL_FICHA_DESPESA FD \n"
                + "WHERE FD.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "ORDER BY FD.ID_FICHA ";
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            String id_despesa_abertura = rs.getString("ID_DESPESA_ABERTURA");
            // Example: "12345678" links to the level-4 row whose code starts "123456".
            int id_regdespesa = getRegdespesa(id_despesa_abertura);
            if (id_regdespesa != 0) {
                sql = "UPDATE CONTABIL_FICHA_DESPESA FD \n"
                        + "SET FD.ID_REGDESPESA = " + id_regdespesa + "\n"
                        + "WHERE FD.ID_DESPESA_ABERTURA = " + Util.quotarStr(id_despesa_abertura) + "\n"
                        + "AND FD.ID_EXERCICIO = " + Global.exercicio;
                Statement ss = transacao.createEddyStatement();
                ss.executeUpdate(sql);
            }
        }

        addLog("  ok", false);
    }

    /**
     * Relinks every revenue ficha of this exercise to the new revenue rows by the saved
     * id_receita_abertura, matching a level-6 revenue with exactly the first 10 characters; each
     * update targets one ficha by number, orgao and exercise.
     */
    private void atualizarFichasReceita() throws Exception {
        addLog("Atualizando fichas de receita...", true);
        String sql = "select count(1) \n"
                + "from CONTABIL_FICHA_RECEITA fr \n"
                + "where FR.ID_EXERCICIO = " + Global.exercicio;
        int count = acesso.getPrimeiroValorInt(transacao, sql);
        pbProgresso.setMaximum(count);

        sql = "SELECT FR.ID_RECEITA_ABERTURA, FR.ID_FICHA, FR.ID_ORGAO \n"
                + "FROM CONTABIL_FICHA_RECEITA FR \n"
                + "WHERE FR.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "ORDER BY FR.ID_FICHA ";
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            String idReceitaAbertura = rs.getString("ID_RECEITA_ABERTURA");
            // A ficha with no saved code is skipped and keeps its NULL link.
            if (idReceitaAbertura == null) {
                continue;
            }
            // Applies the same prefix rewrite as ultimoNivelReceita so the code matches the
            // inserted level-6 row; e.g. "1990990012" becomes "1990999912".
            if(idReceitaAbertura.startsWith("19909900")){
                idReceitaAbertura = "19909999" + idReceitaAbertura.substring(8, 10);
            }
            int idRegreceita = getRegreceita(idReceitaAbertura);
            // No matching revenue leaves the ficha unlinked.
            if (idRegreceita != 0) {
                sql = "UPDATE CONTABIL_FICHA_RECEITA FR \n"
                        + "SET FR.ID_REGRECEITA = " + idRegreceita + "\n"
                        + "WHERE FR.ID_FICHA = " + rs.getInt("ID_FICHA") + "\n"
                        + "and FR.ID_ORGAO = ?\n"
                        + "AND FR.ID_EXERCICIO = " + Global.exercicio;
                PreparedStatement ss = transacao.prepareStatement(sql);
                ss.setString(1, rs.getString("ID_ORGAO"));
                ss.executeUpdate();
            }
        }

        addLog("  ok", false);
    }

    /**
     * For each previous-year extra ficha of type 'E', maps its plan account's code through
     * contabil_plano_conta_anterior and writes the result into this exercise's ficha with the same
     * ID_EXTRA, orgao and type. There is no fallback to the current plan, and if no such
     * current-year ficha exists the update changes nothing.
     */
    private void atualizarFichasExtra() throws Exception {
        addLog("Atualizando fichas extra...", true);
        String sql = "select count(1) \n"
                + "from contabil_ficha_extra FE \n"
                + "where FE.ID_EXERCICIO = " + (Global.exercicio - 1) + ""
                + "\nand FE.TIPO_FICHA = 'E'";
        int count = acesso.getPrimeiroValorInt(transacao, sql);
        pbProgresso.setMaximum(count);

        sql = "SELECT FE.ID_EXERCICIO, FE.ID_ORGAO, FE.ID_EXTRA, FE.TIPO_FICHA, p.id_plano  \n"
                + "FROM contabil_ficha_extra FE \n"
                + "inner join contabil_plano_conta p on p.id_regplano = fe.id_regplano\n"
                + "where FE.ID_EXERCICIO = " + (Global.exercicio - 1) + "\n"
                + "and FE.TIPO_FICHA = 'E'"
                + "\nORDER BY FE.ID_EXTRA ";
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            String idPlano = rs.getString("id_plano");
            // Only the mapping table is consulted; unmapped accounts leave the current ficha's
            // account unchanged.
            int idRegplano = getMimeRix(idPlano);
            if (idRegplano != 0) {
                sql = "UPDATE contabil_ficha_extra FE \n"
                        + "SET FE.ID_REGPLANO = " + idRegplano + "\n"
                        + "WHERE FE.ID_EXTRA = " + rs.getInt("ID_EXTRA") + "\n"
                        + "and FE.ID_ORGAO = ?\n"
                        + "AND FE.ID_EXERCICIO = " + Global.exercicio + "\n"
                        + "AND FE.TIPO_FICHA = " + Util.quotarStr(rs.getString("TIPO_FICHA"));
                PreparedStatement ss = transacao.prepareStatement(sql);
                ss.setString(1, rs.getString("ID_ORGAO"));
                ss.executeUpdate();
            }
        }

        addLog("  ok", false);
    }

    /**
     * Returns the id_regdespesa of a level-4 expense of this exercise whose code starts with the
     * first 6 characters of the given code, 0 for null or no match. Codes shorter than 6
     * characters make subSequence throw, which aborts the run.
     */
    private int getRegdespesa(String id_despesa_abertura) throws Exception {
        if (id_despesa_abertura == null) {
            return 0;
        }
        String sql = "select d.id_regdespesa\n"
                + "from contabil_despesa d\n"
                + "where substring (d.id_despesa from 1 for 6) = " + Util.quotarStr(id_despesa_abertura.subSequence(0, 6)) + "\n"
                + "and d.id_exercicio = " + Global.exercicio + "\n"
                + "and d.nivel = 4";
        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        if (rs.next()) {
            return rs.getInt(1);
        }

        return 0;
    }
    /**
     * Returns the id_regreceita of the level-6 revenue of this exercise whose code equals the
     * first 10 characters of the given code, or 0. The caller filters out null codes; shorter
     * codes make substring throw, which aborts the run.
     */
    private int getRegreceita(String id_receita_abertura) throws Exception {
        String sql = "select r.id_regreceita\n"
                + "from contabil_receita r\n"
                + "where r.id_receita   = " + Util.quotarStr(id_receita_abertura.substring(0, 10)) + "\n"
                + "and r.id_exercicio = " + Global.exercicio + "\n"
                + "and r.nivel = 6";
        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        if (rs.next()) {
            return rs.getInt(1);
        }

        return 0;
    }

    /**
     * Loads the Abertura Realizada box from CONTABIL_PARAMETRO on its own short-lived transaction;
     * Global.realizadoAbertura is not touched here.
     */
    private void iniciarParametro() {
        EddyConnection c = acesso.novaTransacao();
        try {
            String sql = "select REALIZADO_ABERTURA \n"
                    + "from CONTABIL_PARAMETRO \n"
                    + "where ID_EXERCICIO = " + Global.exercicio;
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            // With no parameter row for the exercise the box keeps its default, unticked.
            if (rs.next()) {
                // Null or "N" unticks; any other stored value, e.g. "S", ticks the box.
                if (rs.getString(1) == null || rs.getString(1).equals("N")) {
                    chkAberturaRealizada.setSelected(false);
                } else {
                    chkAberturaRealizada.setSelected(true);
                }
            }

        } catch (SQLException ex) {
            Util.erro("Falha ao salvar parametro!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }

    }

    /**
     * Mapping-table lookup only, with no fallback to the current plan.
     */
    private int getMimeRix(String idPlano) throws SQLException {
        return getMimeRix(idPlano, false);
    }

    /**
     * Returns the id_regplano mapped for a plan code in contabil_plano_conta_anterior for this
     * exercise; with anterior true it then falls back to this exercise's level-6 account with the
     * same code. Null or "0" gives 0 without querying. Example: a code absent from the mapping but
     * present at level 6 in the current plan returns that account's id only when anterior is true.
     */
    private int getMimeRix(String idPlano, boolean anterior) throws SQLException {
        if (idPlano == null || idPlano.equals("0")) {
            return 0;
        }
        String sql = "select pa.id_regplano\n"
                + "from contabil_plano_conta_anterior pa\n"
                + "where pa.id_plano = " + Util.quotarStr(idPlano) + "\n"
                + "and pa.id_exercicio = " + Global.exercicio;
        Statement s = transacao.createEddyStatement();
        ResultSet rs = s.executeQuery(sql);
        if (rs.next()) {
            return rs.getInt(1);
        }
        // The flag enables the fallback only; the mapping table is always checked first.
        if (anterior) {
            sql = "select p.id_regplano\n"
                    + "from contabil_plano_conta p\n"
                    + "where p.id_plano = " + Util.quotarStr(idPlano) + "\n"
                    + "and p.id_exercicio = " + Global.exercicio + "\n"
                    + "and p.nivel = '6'";
            s = transacao.createEddyStatement();
            rs = s.executeQuery(sql);
            if (rs.next()) {
                return rs.getInt(1);
            }
        }

        return 0;
    }

    /**
     * Copies the previous exercise's VAR events and their items into this exercise on transacao,
     * mapping every account through getMimeRix with fallback. Existing VAR events of the exercise
     * are deleted only after the user confirms; declining returns without importing anything.
     */
    public void importarFichaVar() throws SQLException {
        int anoAnterior = Global.exercicio - 1;
        ArrayList<Integer> listaFichaMov = new ArrayList<>();
        String sql = "select coalesce(count(ID_EVENTO), 0) from CONTABIL_EVENTO \n"
                + "where ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and tipo_evento = 'VAR'";
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        rs.next();
        // count always returns one row, so rs.next() is not checked.
        int contador = rs.getInt(1);

        if (contador > 0) {
            if (Util.confirmado("Fichas cadastrados para este exercício. Deseja apagar todas as fichas de variação?")) {
                sql = "delete from contabil_evento e\n"
                        + "where e.tipo_evento = 'VAR'\n"
                        + "AND E.id_exercicio = " + Global.exercicio;
                Statement ss = transacao.createEddyStatement();
                ss.executeUpdate(sql);
            } else {
                // Existing VAR events stay and the step ends; run goes on to the next steps and
                // still commits.
                return;
            }
        }
        addLog("Importando fichas de variação", true);

        // Builds the list of previous-year VAR fichas that also appear in contabil_variacao; the
        // copy loop then keeps only events whose ficha is in it.
        if (chkAtualizarFichaVarMov.isSelected()) {
            sql = "select distinct v.id_ficha\n"
                    + "from contabil_variacao v\n"
                    + "inner join contabil_plano_conta pc on pc.id_regplano = v.id_regplano\n"
                    + "where v.id_exercicio = " + anoAnterior + "\n"
                    + "order by pc.id_plano";
            rs = transacao.createEddyStatement().executeQuery(sql);

            sql = "SELECT distinct E.id_ficha\n"
                    + "FROM CONTABIL_EVENTO E\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = E.ID_REGPLANO\n"
                    + "inner join contabil_plano_conta pc on pc.id_regplano = e.id_regplano\n"
                    + "inner join contabil_variacao v on v.id_ficha = e.id_ficha\n"
                    + "WHERE e.TIPO_EVENTO = 'VAR' and e.ID_EXERCICIO = " + (Global.exercicio - 1)
                    + " ORDER BY E.ID_FICHA";
            rs = transacao.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                listaFichaMov.add(rs.getInt("id_ficha"));
            }
        }

        // Counts every previous-year VAR event, including those the movement filter later skips,
        // so with that filter the bar may not reach its maximum.
        sql = "select count(1) \n"
                + "from CONTABIL_EVENTO e \n"
                + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO \n"
                + "where e.ID_EXERCICIO = " + anoAnterior + "\n"
                + "and e.tipo_evento = 'VAR'";
        int count = acesso.getPrimeiroValorInt(transacao, sql);
        pbProgresso.setMaximum(count);

        sql = "select e.*, p.ID_PLANO \n"
                + "from CONTABIL_EVENTO e \n"
                + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO \n"
                + "where e.ID_EXERCICIO = " + anoAnterior + "\n"
                + "and e.tipo_evento = 'VAR'"
                + "\norder by e.id_evento";
        rs = transacao.createEddyStatement().executeQuery(sql);
        int progresso = 0;
        int countFicha = 0;

        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            if (chkAtualizarFichaVarMov.isSelected()) {
                // ArrayList.contains compares boxed values with equals, so the ficha number from
                // getInt matches the stored Integer.
                if (!listaFichaMov.contains(rs.getInt("ID_FICHA"))) {
                    continue;
                }
            }
            // Taken only for rows that are copied, since the filter above continues before this
            // line.
            int idEvento = getChave("CONTABIL_EVENTO", "ID_EVENTO");

            StringBuilder builder = new StringBuilder();
            // With Renumerar ticked, fichas are numbered 1, 2, 3… in id_evento order over the rows
            // actually copied; otherwise the original number is kept. Account ids go through
            // getMimeRix with the current-plan fallback and are written as 0 when not found.
            String sqlInsert = builder
                    .append("insert into CONTABIL_EVENTO (\n")
                    .append("ID_EVENTO, \n")
                    .append("TIPO_EVENTO, \n")
                    .append("NOME, \n")
                    .append("ID_REGPLANO, \n")
                    .append("ID_CREDITO, \n")
                    .append("ID_OCORRENCIA, \n")
                    .append("ID_FICHA, \n")
                    .append("REQUER_CONTRATO_FORNECEDOR, \n")
                    .append("REQUER_FICHA_EXTRA, \n")
                    .append("REQUER_EMPENHO, \n")
                    .append("REQUER_CONTA_CONTABIL, \n")
                    .append("REQUER_RECEITA, \n")
                    .append("REQUER_APLICACAO,\n")
                    .append("TIPO_CONTA_CONTABIL, \n")
                    .append("REQUER_CONVENIO, \n")
                    .append("REQUER_FORNECEDOR, \n")
                    .append("ID_REGDESPESA, \n")
                    .append("ID_REGRECEITA, \n")
                    .append("REQUER_MES, \n")
                    .append("ID_EXERCICIO, \n")
                    .append("REQUER_DOMICILIO, \n")
                    .append("REQUER_REFERENCIA, \n")
                    .append("REQUER_DESPESA, \n")
                    .append("REQUER_CAD_CONTRATO,\n")
                    .append("ATIVO) \n")
                    .append("values (\n ")
                    .append(idEvento).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("TIPO_EVENTO"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("NOME"))).append("\n")
                    .append(", ").append(getMimeRix(rs.getString("ID_PLANO"), true)).append("\n")
                    .append(", ").append(rs.getInt("ID_CREDITO")).append("\n")
                    .append(", ").append(rs.getInt("ID_OCORRENCIA")).append("\n")
                    .append(", ").append((chkAtualizarFichaVarRenum.isSelected() ? ++countFicha : rs.getInt("ID_FICHA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_CONTRATO_FORNECEDOR"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_FICHA_EXTRA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_EMPENHO"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_CONTA_CONTABIL"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_RECEITA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_APLICACAO"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getInt("TIPO_CONTA_CONTABIL"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_CONVENIO"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_FORNECEDOR"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getInt("ID_REGDESPESA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getInt("ID_REGRECEITA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_MES"))).append("\n")
                    .append(", ").append(Global.exercicio).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_DOMICILIO"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_REFERENCIA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_DESPESA"))).append("\n")
                    .append(", ").append(Util.quotarStr(rs.getString("REQUER_CAD_CONTRATO"))).append("\n")
                    .append(", ").append(Util.quotarStr("S"))
                    .append(")").toString();

            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sqlInsert);

            // The inner joins copy only items whose debit and credit accounts both exist in
            // contabil_plano_conta.
            sql = "select i.*, pc.ID_PLANO as CREDITO, pd.ID_PLANO as DEBITO \n"
                    + "from CONTABIL_EVENTO_ITEM i \n"
                    + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = i.ID_DEBITO \n"
                    + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = i.ID_CREDITO \n"
                    + "where i.ID_EVENTO = " + rs.getInt("ID_EVENTO") + "\n"
                    + "and i.TIPO_EVENTO = " + Util.quotarStr(rs.getString("TIPO_EVENTO"))
                    + "\norder by i.ID_ITEM";
            ResultSet rs2 = transacao.createEddyStatement().executeQuery(sql);
            while (rs2.next()) {
                // Each item gets a new key from MAX+1, so items are inserted one at a time in
                // ID_ITEM order.
                int idEventoItem = getChave("CONTABIL_EVENTO_ITEM", "ID_ITEM");

                String sqlInsertItem = "insert into CONTABIL_EVENTO_ITEM "
                        + "(ID_ITEM,ID_EVENTO,TIPO_EVENTO,ID_DEBITO,ID_CREDITO)"
                        + "values ("
                        + idEventoItem + "\n"
                        + "," + idEvento + "\n"
                        + "," + Util.quotarStr(rs2.getString("TIPO_EVENTO")) + "\n"
                        + "," + getMimeRix(rs2.getString("DEBITO"), true) + "\n"
                        + "," + getMimeRix(rs2.getString("CREDITO"), true) + ")";

                ss = transacao.createEddyStatement();
                ss.executeUpdate(sqlInsertItem);
            }
        }

        addLog("  ok", false);
    }

    /**
     * Creates this exercise's CONTABIL_CONTA_PLANO links for the logged orgao from the previous
     * year's links, one insert per distinct previous link. The account is the mapped one when
     * buscarMudancaConta finds it; otherwise it depends on the exercise: before 2013 the old id,
     * 2015 getMimeRix with fallback, other years the current level-6 account. Unresolved accounts
     * are written as NULL.
     */
    private void atualizarContasBancarias() throws Exception {
        addLog("Atualizando contas bancarias...", true);
        String sql = "select count(1) \n"
                + "from contabil_conta ";
        // The count covers every contabil_conta row, not only the ones the loop below visits.
        int count = acesso.getPrimeiroValorInt(transacao, sql);
        pbProgresso.setMaximum(count);
        
        sql = "DELETE FROM CONTABIL_CONTA_PLANO";
        
        sql = "SELECT C.ID_CONTA, C.ID_REGPLANO, C.ID_REGPLANO13, C.ID_ORGAO, ID_PLANO\n"
                + "FROM contabil_conta C\n"
                + "LEFT JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO\n"
                + "where P.id_exercicio = " + Global.exercicio + "\n"
                + "ORDER BY C.ID_CONTA";
        
        // Only the last assignment is executed; it lists previous-year links of the logged orgao
        // with their plan code, and group by removes duplicate rows.
        sql = "select pc.id_plano, p.ID_CONTA, cc.id_orgao, pc.id_regplano from contabil_conta_plano p\n"
                + "inner join contabil_plano_conta pc on p.id_regplano = pc.id_regplano\n"
                + "inner join contabil_conta cc on cc.ID_CONTA = p.id_conta\n"
                + "where P.id_exercicio = " + (Global.exercicio - 1) + "\n"
                + "and p.id_regplano is not null and cc.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and p.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "group by 2,1,3,4" ;
        
        ResultSet rs = transacao.createStatement().executeQuery(sql);
        int progresso = 0;

        EddyStatement ss;
        while (rs.next()) {
            pbProgresso.setValue(++progresso);
            // buscarMudancaConta requires the code to have been a level-6 account last year with a
            // mapping row for this exercise; it runs twice per matching row, once to test and once
            // to read.
            if(buscarMudancaConta(rs.getString("ID_PLANO")) != 0){
                int idRegplanoAlterado = buscarMudancaConta(rs.getString("ID_PLANO"));

                sql = "SELECT E.ID_EXERCICIO \n"
                        + "FROM exercicio E\n"
                        + "ORDER BY E.ID_EXERCICIO DESC";
                transacao.createEddyStatement().executeQuery(sql);

                // Keys come from the named generator through acesso's connection, not from
                // getChave.
                int id_conta_plano = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_CONTA_PLANO");
                int id_conta = rs.getInt("ID_CONTA");
                int id_exercicio = Global.exercicio;
                String orgao = rs.getString("ID_ORGAO");
                int id_regplano = idRegplanoAlterado;

                sql = "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_REGPLANO, ID_EXERCICIO, ID_ORGAO) "
                        + "VALUES ("
                        + id_conta_plano + ", "
                        + id_conta + ", "
                        + (id_regplano != 0 ? id_regplano : null) + ", "
                        + id_exercicio + ", "
                        + Util.quotarStr(orgao) + ")";
                ss = transacao.createEddyStatement();
                ss.executeUpdate(sql);
            } else{
                int id_conta_plano = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_CONTA_PLANO");
                int id_conta = rs.getInt("ID_CONTA");
                String orgao = rs.getString("ID_ORGAO");
                int id_regplano = 0;
                // Chooses the resolution by exercise; e.g. in 2016 an unmapped code is looked up
                // with buscarContaAtual, in 2015 with getMimeRix(code, true).
                if (Global.exercicio < 2013) {
                    id_regplano = rs.getInt("ID_REGPLANO");
                } else if (Global.exercicio == 2015) {
                    id_regplano = getMimeRix(rs.getString("ID_PLANO"), true);
                } else {
                    id_regplano = buscarContaAtual(rs.getString("ID_PLANO"));
                }

                sql = "INSERT INTO CONTABIL_CONTA_PLANO (ID_CONTA_PLANO, ID_CONTA, ID_REGPLANO, ID_EXERCICIO, ID_ORGAO) "
                        + "VALUES ("
                        + id_conta_plano + ", "
                        + id_conta + ", "
                        + (id_regplano != 0 ? id_regplano : null) + ", "
                        + Global.exercicio + ", "
                        + Util.quotarStr(orgao) + ")";
                ss = transacao.createEddyStatement();
                ss.executeUpdate(sql);
            }
        }

        addLog("  ok", false);
    }

    /**
     * Copies events of the types matched by the SQL fragment tipo (e.g. " = 'CRE'" or " <> 'VAR'")
     * and their items into this exercise. tipoConexao 0 reads the previous exercise from
     * transacao; any other value reads the current exercise from transacaoModelo. Existing
     * matching events of this exercise are deleted first, after a confirmation when confirmar is
     * true.
     */
    public void importarEvento(String tipo, boolean confirmar, int tipoConexao) throws SQLException {
        int ano;
        // The source year follows the connection: the working database supplies last year's
        // events, the model database this year's.
        if (tipoConexao == 0) {
            ano = Global.exercicio - 1;
        } else {
            ano = Global.exercicio;
        }

        // tipo is concatenated straight after tipo_evento, so it must carry its own operator and
        // quoted value.
        String sql = "select coalesce(count(ID_EVENTO), 0) from CONTABIL_EVENTO \n"
                + "where ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and tipo_evento " + tipo;
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        rs.next();
        int contador = rs.getInt(1);

        if (contador > 0) {
            if (confirmar) {
                // The prompt text is the same as importarFichaVar's, whatever tipo is; declining
                // returns without deleting or importing.
                if (!Util.confirmado("Fichas cadastrados para este exercício. Deseja apagar todas as fichas de variação?")) {
                    return;
                }
            }
            // With confirmar false, as on the CRE path, existing events are deleted without
            // asking.
            sql = "delete from contabil_evento e\n"
                    + "where e.tipo_evento " + tipo + "\n"
                    + "AND E.id_exercicio = " + Global.exercicio;
            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sql);
        }
        addLog("Importando eventos...", true);

        sql = "select count(1) \n"
                + "from CONTABIL_EVENTO e \n"
                + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO \n"
                + "where e.ID_EXERCICIO = " + ano + "\n"
                + "and e.tipo_evento " + tipo;
        int count;
        if (tipoConexao == 0) {
            count = acesso.getPrimeiroValorInt(transacao, sql);
        } else {
            count = acesso.getPrimeiroValorInt(transacaoModelo, sql);
        }
        pbProgresso.setMaximum(count);


        sql = "select e.*, p.ID_PLANO \n"
                + "from CONTABIL_EVENTO e \n"
                + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO \n"
                + "where e.ID_EXERCICIO = " + ano + "\n"
                + "and e.tipo_evento " + tipo
                + "\norder by e.id_evento";
        if (tipoConexao == 0) {
            rs = transacao.createEddyStatement().executeQuery(sql);
        } else {
            rs = transacaoModelo.createEddyStatement().executeQuery(sql);
        }
        int progresso = 0;

        while (rs.next()) {
            pbProgresso.setValue(++progresso);

            // A new event key per row from MAX+1 on transacao; items below point at this new key,
            // not the source one.
            int idEvento = getChave("CONTABIL_EVENTO", "ID_EVENTO");
            int idRegPlano = getMimeRix(rs.getString("ID_PLANO"), true);
            // Code "0" stands for no account and is not logged; any other code that resolves to 0
            // is logged and still inserted with ID_REGPLANO 0.
            if (!rs.getString("ID_PLANO").equals("0") && idRegPlano == 0) {
                addLog("Plano de conta não encontrado: " + rs.getString("ID_PLANO") + " Evento: " + rs.getString("TIPO_EVENTO"), true);
            }
            // ID_CREDITO, ID_OCORRENCIA and ID_FICHA are copied as numbers, SQL NULL becoming 0;
            // ID_EXERCICIO is the new exercise and ATIVO is always 'S'.
            String sqlInsert = "insert into CONTABIL_EVENTO (\n"
                    + "ID_EVENTO, \n"
                    + "TIPO_EVENTO, \n"
                    + "NOME, \n"
                    + "ID_REGPLANO, \n"
                    + "ID_CREDITO, \n"
                    + "ID_OCORRENCIA, \n"
                    + "ID_FICHA, \n"
                    + "REQUER_CONTRATO_FORNECEDOR, \n"
                    + "REQUER_FICHA_EXTRA, \n"
                    + "REQUER_EMPENHO, \n"
                    + "REQUER_CONTA_CONTABIL, \n"
                    + "REQUER_RECEITA, \n"
                    + "REQUER_APLICACAO,\n"
                    + "TIPO_CONTA_CONTABIL, \n"
                    + "REQUER_CONVENIO, \n"
                    + "REQUER_FORNECEDOR, \n"
                    + "ID_REGDESPESA, \n"
                    + "ID_REGRECEITA, \n"
                    + "REQUER_MES, \n"
                    + "ID_EXERCICIO, \n"
                    + "REQUER_DOMICILIO, \n"
                    + "REQUER_REFERENCIA, \n"
                    + "REQUER_DESPESA, \n"
                    + "REQUER_CAD_CONTRATO,\n"
                    + "ATIVO) \n"
                    + "values (\n "
                    + idEvento
                    + "\n, " + Util.quotarStr(rs.getString("TIPO_EVENTO"))
                    + "\n, " + Util.quotarStr(rs.getString("NOME"))
                    + "\n, " + idRegPlano
                    + "\n, " + rs.getInt("ID_CREDITO")
                    + "\n, " + rs.getInt("ID_OCORRENCIA")
                    + "\n, " + rs.getInt("ID_FICHA")
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CONTRATO_FORNECEDOR"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_FICHA_EXTRA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_EMPENHO"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CONTA_CONTABIL"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_RECEITA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_APLICACAO"))
                    + "\n, " + Util.quotarStr(rs.getInt("TIPO_CONTA_CONTABIL"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CONVENIO"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_FORNECEDOR"))
                    + "\n, " + Util.quotarStr(rs.getInt("ID_REGDESPESA"))
                    + "\n, " + Util.quotarStr(rs.getInt("ID_REGRECEITA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_MES"))
                    + "\n, " + Global.exercicio
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_DOMICILIO"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_REFERENCIA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_DESPESA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CAD_CONTRATO"))
                    + "\n, " + Util.quotarStr("S")
                    + ")";

            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sqlInsert);

            sql = "select i.*, pc.ID_PLANO as CREDITO, pd.ID_PLANO as DEBITO \n"
                    + "from CONTABIL_EVENTO_ITEM i \n"
                    + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = i.ID_DEBITO \n"
                    + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = i.ID_CREDITO \n"
                    + "where i.ID_EVENTO = " + rs.getInt("ID_EVENTO") + "\n"
                    + "and i.TIPO_EVENTO = " + Util.quotarStr(rs.getString("TIPO_EVENTO"))
                    + "\norder by i.ID_ITEM";
            ResultSet rs2;
            // Items are read from the same database as their event, using the source event's
            // ID_EVENTO.
            if (tipoConexao == 0) {
                rs2 = transacao.createEddyStatement().executeQuery(sql);
            } else {
                rs2 = transacaoModelo.createEddyStatement().executeQuery(sql);
            }
            while (rs2.next()) {
                // Both accounts are resolved before logging so the insert below uses the same
                // values that were checked; unresolved ones are inserted as 0.
                int idRegPlanoDeb = getMimeRix(rs2.getString("DEBITO"), true);
                int idRegPlanoCred = getMimeRix(rs2.getString("CREDITO"), true);
                if (!rs2.getString("DEBITO").equals("0") && idRegPlanoDeb == 0) {
                    addLog("Plano de conta não encontrado: " + rs2.getString("DEBITO") + " Evento item debito: " + rs.getString("TIPO_EVENTO"), true);
                }
                if (!rs2.getString("CREDITO").equals("0") && idRegPlanoCred == 0) {
                    addLog("Plano de conta não encontrado: " + rs2.getString("CREDITO") + " Evento item credito: " + rs.getString("TIPO_EVENTO"), true);
                }
                int idEventoItem = getChave("CONTABIL_EVENTO_ITEM", "ID_ITEM");

                String sqlInsertItem = "insert into CONTABIL_EVENTO_ITEM "
                        + "(ID_ITEM,ID_EVENTO,TIPO_EVENTO,ID_DEBITO,ID_CREDITO)"
                        + "values ("
                        + idEventoItem + "\n"
                        + "," + idEvento + "\n"
                        + "," + Util.quotarStr(rs2.getString("TIPO_EVENTO")) + "\n"
                        + "," + idRegPlanoDeb + "\n"
                        + "," + idRegPlanoCred + ")";

                ss = transacao.createEddyStatement();
                ss.executeUpdate(sqlInsertItem);
            }
        }

        addLog("  ok", false);
    }
    
    
    /**
     * Copies every event of this exercise and its items from the CLIENTE_MODELO database into this
     * exercise on transacao, with accounts mapped through getMimeRix with fallback. Existing
     * events of the exercise, of every type, are deleted only after the user confirms; declining
     * returns without importing.
     */
    public void importarTodosEvento() throws SQLException {
        
        String sql = "select coalesce(count(ID_EVENTO), 0) \n"
                + "from CONTABIL_EVENTO \n"
                + "where ID_EXERCICIO = " + Global.exercicio;
        // The existing-event count is taken from the working database, not from transacaoFranca.
        ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
        rs.next();
        int contador = rs.getInt(1);

        if (contador > 0) {
            if (Util.confirmado("Eventos cadastrados para este exercício. Deseja apagar todos eventos contabeis?")) {
                sql = "delete from contabil_evento e\n"
                        + "where e.id_exercicio = " + Global.exercicio;
                Statement ss = transacao.createEddyStatement();
                ss.executeUpdate(sql);
            } else {
                return;
            }
        }
        addLog("Importando eventos...", true);

        sql = "select count(1) \n"
                + "from CONTABIL_EVENTO e \n"
                + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO \n"
                + "where e.ID_EXERCICIO = " + Global.exercicio;
        int count;
        // Count and rows are read from transacaoFranca, which run opens only for this step.
        count = acesso.getPrimeiroValorInt(transacaoFranca, sql);
        
        pbProgresso.setMaximum(count);


        sql = "select e.*, p.ID_PLANO \n"
                + "from CONTABIL_EVENTO e \n"
                + "join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO \n"
                + "where e.ID_EXERCICIO = " + Global.exercicio
                + "\norder by e.id_evento";
        
        rs = transacaoFranca.createEddyStatement().executeQuery(sql);
        
        int progresso = 0;

        while (rs.next()) {
            pbProgresso.setValue(++progresso);

            // As in importarEvento, each copied event gets a new MAX+1 key and its items are
            // attached to that key.
            int idEvento = getChave("CONTABIL_EVENTO", "ID_EVENTO");
            int idRegPlano = getMimeRix(rs.getString("ID_PLANO"), true);
            // Codes other than "0" that map to nothing are logged and inserted with ID_REGPLANO 0.
            if (!rs.getString("ID_PLANO").equals("0") && idRegPlano == 0) {
                addLog("Plano de conta não encontrado: " + rs.getString("ID_PLANO") + " Evento: " + rs.getString("TIPO_EVENTO"), true);
            }
            String sqlInsert = "insert into CONTABIL_EVENTO (\n"
                    + "ID_EVENTO, \n"
                    + "TIPO_EVENTO, \n"
                    + "NOME, \n"
                    + "ID_REGPLANO, \n"
                    + "ID_CREDITO, \n"
                    + "ID_OCORRENCIA, \n"
                    + "ID_FICHA, \n"
                    + "REQUER_CONTRATO_FORNECEDOR, \n"
                    + "REQUER_FICHA_EXTRA, \n"
                    + "REQUER_EMPENHO, \n"
                    + "REQUER_CONTA_CONTABIL, \n"
                    + "REQUER_RECEITA, \n"
                    + "REQUER_APLICACAO,\n"
                    + "TIPO_CONTA_CONTABIL, \n"
                    + "REQUER_CONVENIO, \n"
                    + "REQUER_FORNECEDOR, \n"
                    + "ID_REGDESPESA, \n"
                    + "ID_REGRECEITA, \n"
                    + "REQUER_MES, \n"
                    + "ID_EXERCICIO, \n"
                    + "REQUER_DOMICILIO, \n"
                    + "REQUER_REFERENCIA, \n"
                    + "REQUER_DESPESA, \n"
                    + "REQUER_CAD_CONTRATO,\n"
                    + "ATIVO) \n"
                    + "values (\n "
                    + idEvento
                    + "\n, " + Util.quotarStr(rs.getString("TIPO_EVENTO"))
                    + "\n, " + Util.quotarStr(rs.getString("NOME"))
                    + "\n, " + idRegPlano
                    + "\n, " + rs.getInt("ID_CREDITO")
                    + "\n, " + rs.getInt("ID_OCORRENCIA")
                    + "\n, " + rs.getInt("ID_FICHA")
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CONTRATO_FORNECEDOR"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_FICHA_EXTRA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_EMPENHO"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CONTA_CONTABIL"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_RECEITA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_APLICACAO"))
                    + "\n, " + Util.quotarStr(rs.getInt("TIPO_CONTA_CONTABIL"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CONVENIO"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_FORNECEDOR"))
                    + "\n, " + Util.quotarStr(rs.getInt("ID_REGDESPESA"))
                    + "\n, " + Util.quotarStr(rs.getInt("ID_REGRECEITA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_MES"))
                    + "\n, " + Global.exercicio
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_DOMICILIO"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_REFERENCIA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_DESPESA"))
                    + "\n, " + Util.quotarStr(rs.getString("REQUER_CAD_CONTRATO"))
                    + "\n, " + Util.quotarStr("S")
                    + ")";

            Statement ss = transacao.createEddyStatement();
            ss.executeUpdate(sqlInsert);

            sql = "select i.*, pc.ID_PLANO as CREDITO, pd.ID_PLANO as DEBITO \n"
                    + "from CONTABIL_EVENTO_ITEM i \n"
                    + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = i.ID_DEBITO \n"
                    + "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = i.ID_CREDITO \n"
                    + "where i.ID_EVENTO = " + rs.getInt("ID_EVENTO") + "\n"
                    + "and i.TIPO_EVENTO = " + Util.quotarStr(rs.getString("TIPO_EVENTO"))
                    + "\norder by i.ID_ITEM";
            ResultSet rs2;
            // Items come from the same source database as their event, selected by the source
            // event's ID_EVENTO and type.
            rs2 = transacaoFranca.createEddyStatement().executeQuery(sql);
            while (rs2.next()) {
                int idRegPlanoDeb = getMimeRix(rs2.getString("DEBITO"), true);
                int idRegPlanoCred = getMimeRix(rs2.getString("CREDITO"), true);
                // Unresolved debit or credit accounts are logged and still written as 0.
                if (!rs2.getString("DEBITO").equals("0") && idRegPlanoDeb == 0) {
                    addLog("Plano de conta não encontrado: " + rs2.getString("DEBITO") + " Evento item debito: " + rs.getString("TIPO_EVENTO"), true);
                }
                if (!rs2.getString("CREDITO").equals("0") && idRegPlanoCred == 0) {
                    addLog("Plano de conta não encontrado: " + rs2.getString("CREDITO") + " Evento item credito: " + rs.getString("TIPO_EVENTO"), true);
                }
                int idEventoItem = getChave("CONTABIL_EVENTO_ITEM", "ID_ITEM");

                String sqlInsertItem = "insert into CONTABIL_EVENTO_ITEM "
                        + "(ID_ITEM,ID_EVENTO,TIPO_EVENTO,ID_DEBITO,ID_CREDITO)"
                        + "values ("
                        + idEventoItem + "\n"
                        + "," + idEvento + "\n"
                        + "," + Util.quotarStr(rs2.getString("TIPO_EVENTO")) + "\n"
                        + "," + idRegPlanoDeb + "\n"
                        + "," + idRegPlanoCred + ")";

                ss = transacao.createEddyStatement();
                ss.executeUpdate(sqlInsertItem);
            }
        }

        addLog("  ok", false);
    }

}
