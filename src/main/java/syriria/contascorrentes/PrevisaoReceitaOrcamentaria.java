/*
 * Turns the ledger rows in SYRIRIA_PREVISAO_REC_ORC into budget-revenue-forecast current-account
 * entries for ten fixed accounting accounts, for the given organs, exercise and month. Each row is
 * checked on its debit side and then its credit side. A side whose account is in the list becomes
 * one PrevisaoReceitaOrcamentaria_ once its revenue code passes ClassificacaoReceita. Entries that
 * share a getIdCorrente key are folded into one through MovimentoContabil_.acumular. The merged
 * entries are added to the caller's list only after the whole result set has been read.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.PrevisaoReceitaOrcamentaria_;
import syriria.ppl.xml.MovimentoContabil_;
import syriria.validar.ClassificacaoReceita;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the budget-revenue-forecast current-account entries from SYRIRIA_PREVISAO_REC_ORC. It
 * yields one entry per distinct getIdCorrente, summing every matching debit and credit side.
 */
public class PrevisaoReceitaOrcamentaria {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Target month: rows from earlier months count as initial balance, and rows of this month
     * count as period movement.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true, the query takes every month up to mes instead of mes alone, and only then can
     * rows reach the initial-balance branch.
     */
    private boolean calcularSaldoAnterior;
    /**
     * Default subversion for revenue validation, replaced per row for the early months of 2012.
     */
    private String subver;

    public PrevisaoReceitaOrcamentaria(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log,
            boolean validar, boolean calcularSaldoAnterior, String subver) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        this.subver = subver;
    }

    public void exportar(List<ContaCorrente> entradas) throws
            SQLException {
        // Kept as quoted literals so the Conjunto can be spliced straight into the SQL IN lists
        // below.
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'521110000'");
        contasContabeis.addElemento("'521120101'");
        contasContabeis.addElemento("'521120200'");
        contasContabeis.addElemento("'521210100'");
        contasContabeis.addElemento("'521210200'");
        contasContabeis.addElemento("'521290000'");
        contasContabeis.addElemento("'621200000'");
        contasContabeis.addElemento("'621310100'");
        contasContabeis.addElemento("'621320000'");
        contasContabeis.addElemento("'621390000'");

        // Keyed by getIdCorrente. The first entry for a key is stored as is, and later ones with
        // the same key are summed into it.
        Map<String, ContaCorrente> contratos = new HashMap<String, ContaCorrente> ();
        Set<String> contasset = new HashSet<String> ();

        // Strips the quotes, e.g. "'521110000'" becomes "521110000", so contains can match the raw
        // values read from ID_PLANO_DEBITO and ID_PLANO_CREDITO.
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        String sql = "select\n" +
                "NATUREZA_DEBITO,\n" +
                "NATUREZA_CREDITO,\n" +
                "ID_PLANO_DEBITO,\n" +
                "ID_PLANO_CREDITO,\n" +
                "ID_TRIBUNAL,\n" +
                "ID_RECEITA,\n" +
                "ID_RECURSO,\n" +
                "ID_APLICACAO,\n" +
                "DATA,VALOR,\n" +
                "MES,\n" +
                "ID_LANCTO,\n" +
                "TIPO\n" +
                "from SYRIRIA_PREVISAO_REC_ORC\n" +
                "where ID_ORGAO in " + orgaos +
                " and ID_EXERCICIO = ?" +
                " and (ID_PLANO_CREDITO in " + contasContabeis +
                " or ID_PLANO_DEBITO in " + contasContabeis + ")" +
                " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";
        System.out.println(sql);
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        // Placeholder order is exercise first, then month, matching the two question marks in the
        // SQL above.
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {

            int mes_lancto = rs.getInt("MES");
            String subver_ = subver;
            // Em 2012, os lançamentos até abril são validados com a subversão "A".
            if (id_exercicio == 2012 && mes_lancto < 5) {
                subver_ = "A";
            }

            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            // A row whose debit and credit accounts are both listed yields two separate entries,
            // one per side, which merge only if their keys match.
            if (contasset.contains(id_debito)) {
                String id_receita = rs.getString("ID_RECEITA");

                int mes_movimento = rs.getInt("MES");

                // continue moves to the next row, so on this path the credit side of the same row
                // is not examined either.
                if (id_receita == null) {
                    log.addLogItem("Previs\u00e3o receita or\u00e7ament\u00e1ria - Conta: " + id_debito,
                                   "Sem c\u00f3digo de receita no lan\u00e7amento. \u00c9 necess\u00e1rio " +
                                   "refazer a contabiliza\u00e7\u00e3o dos lan\u00e7amentos. " +
                                   "id:" + rs.getString("ID_LANCTO") +
                                   " tipo:" + rs.getString("TIPO"), TipoItemLog.Critico);
                    continue;
                } else if (!ClassificacaoReceita.isReceitaValida(id_receita, id_exercicio, subver_)) {
                    log.addLogItem("Previs\u00e3o receita or\u00e7ament\u00e1ria - Conta: " + id_debito,
                                   "Receita inv\u00e1lida. id:" + rs.getString("ID_LANCTO") +
                                   " tipo:" + rs.getString("TIPO"),
                                   "Receita: " + id_receita,
                                   TipoItemLog.Critico);
                    continue;
                }

                int id_tribunal = rs.getInt("ID_TRIBUNAL");

                PrevisaoReceitaOrcamentaria_ c = new PrevisaoReceitaOrcamentaria_();
                c.setClassificacaoEconomicaReceita(id_receita);
                c.setContaContabil(id_debito);
                c.setEntidade(id_tribunal);
                // Expects ID_APLICACAO to be non-null, with at least three characters and a
                // numeric tail. E.g. "1100042" splits into "110" and the integer 42, which goes to
                // strZero with width 4; leading zeros in the tail are dropped by parseInt first.
                String id_aplica = "";
                id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) +
                            Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                // The code is built before this check, so a malformed ID_APLICACAO still throws
                // even when the account omits it.
                if (DotacaoOrcamentaria.omitirConta(rs.getString("ID_PLANO_DEBITO"))) {
                    c.setCodigoAplicacao(null);
                } else {
                    c.setCodigoAplicacao(id_aplica);
                }

                c.setFonteRecursos(rs.getString("ID_RECURSO"));
                c.setMes(mes_movimento);
                // saldo inicial complementar.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                // Example: with mes 6, a row with MES 3 and VALOR 100 gives vl_inicial 100 and vl
                // 0, while a row with MES 6 keeps vl 100 and vl_inicial 0.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // The debit side fills the second and fourth value slots. The flag is whether
                // NATUREZA_DEBITO equals "C", so that column must not be null. The entry is kept
                // only when this call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 0, vl_inicial,
                        0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    // When the key already exists, only the movement of the new entry is added to
                    // the stored one. The new object's other fields are dropped.
                    ContaCorrente cc = contratos.get(c.getIdCorrente());
                    if (cc == null) {
                        contratos.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),
                                                    c.getMovimentoContabil());
                    }
                }
            }
            // Mirrors the debit branch, using the credit account, NATUREZA_CREDITO, and the first
            // and third value slots.
            if (contasset.contains(id_credito)) {
                String id_receita = rs.getString("ID_RECEITA");

                int mes_movimento = rs.getInt("MES");

                if (id_receita == null) {
                    log.addLogItem("Previs\u00e3o receita or\u00e7ament\u00e1ria - Conta: " + id_credito,
                                   "Sem c\u00f3digo de receita no lan\u00e7amento. \u00c9 necess\u00e1rio " +
                                   "refazer a contabiliza\u00e7\u00e3o dos lan\u00e7amentos. " +
                                   "id:" + rs.getString("ID_LANCTO") +
                                   " tipo:" + rs.getString("TIPO"), TipoItemLog.Critico);
                    continue;
                } else if (!ClassificacaoReceita.isReceitaValida(id_receita, id_exercicio, subver_)) {
                    log.addLogItem("Previs\u00e3o receita or\u00e7ament\u00e1ria - Conta: " + id_credito,
                                   "Receita inv\u00e1lida. id:" + rs.getString("ID_LANCTO") +
                                   " tipo:" + rs.getString("TIPO"),
                                   "Receita: " + id_receita,
                                   TipoItemLog.Critico);
                    continue;
                }

                int id_tribunal = rs.getInt("ID_TRIBUNAL");

                PrevisaoReceitaOrcamentaria_ c = new PrevisaoReceitaOrcamentaria_();
                c.setClassificacaoEconomicaReceita(id_receita);
                c.setContaContabil(id_credito);
                c.setEntidade(id_tribunal);
                String id_aplica = "";
                id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) +
                            Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                if (DotacaoOrcamentaria.omitirConta(rs.getString("ID_PLANO_CREDITO"))) {
                    c.setCodigoAplicacao(null);
                } else {
                    c.setCodigoAplicacao(id_aplica);
                }

                c.setFonteRecursos(rs.getString("ID_RECURSO"));
                c.setMes(mes_movimento);
                // saldo inicial complementar.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), vl_inicial, 0,
                        vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = contratos.get(c.getIdCorrente());
                    if (cc == null) {
                        contratos.put(c.getIdCorrente(), c);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(),
                                                    c.getMovimentoContabil());
                    }
                }
            }
        }
        } finally {
            ps.close();
        }
        // Runs only after the loop ends normally; any exception leaves the list untouched, and
        // finally still closes the statement.
        entradas.addAll(contratos.values());
    }

}
