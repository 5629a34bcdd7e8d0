/*
 * Reads one exercise's rows for the listed orgaos from SYRIRIA_DOTACAO_UTILIZADA. Each side of a
 * row whose account is among nine fixed ledger accounts becomes a DotacaoUtilizada_ entry. Before
 * the entry is kept, the row must pass the expense classification and have a function, an
 * application code and a programa in 0..32766; a row that fails is logged as Critico and skipped.
 * Amounts are split into earlier-month and current-month values, and entries with equal
 * getIdCorrente keys are merged into the first one stored. The results are appended to the
 * caller's list after the statement is closed.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.DotacaoUtilizada_;
import syriria.ppl.xml.MovimentoContabil_;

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
 * Builds the "dotação utilizada" current-account entries from SYRIRIA_DOTACAO_UTILIZADA, aggregated
 * by getIdCorrente. Unlike DotacaoOrcamentaria, each row must also have a function, an application
 * code and a programa within range.
 */
public class DotacaoUtilizada {

    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Bound as the query's month and used as the cut-off between opening values and movement.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Chooses MES <= ? or MES = ? in the query; with <=, rows from earlier months supply the
     * opening value.
     */
    private boolean calcularSaldoAnterior;
    /**
     * Passed with the exercise to setClassificacaoDespesa for each entry.
     */
    private String subver;

    public DotacaoUtilizada(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log,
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

    /**
     * Appends one entry per distinct key to entradas, and only when the loop completes, since
     * addAll follows the finally block. If the query or the loop throws, nothing is appended.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Set<String> contasContabeis = new HashSet<>();
        
        /**
         * Colocar apenas as contas que serão consideradas nesta conta corrente
         */
        contasContabeis.add("622130100");
        contasContabeis.add("622130200");
        contasContabeis.add("622130300");
        contasContabeis.add("622130400");
        contasContabeis.add("632700000");
        contasContabeis.add("791110000");
        contasContabeis.add("791190000");
        contasContabeis.add("894510000");
        contasContabeis.add("894520000");

        // Builds the IN list as ('a', 'b', ...) from the nine accounts. Set order is unspecified
        // and does not affect IN, and the list is never empty.
        StringBuffer contas = new StringBuffer();
        for (String conta : contasContabeis) {
            if (contas.length() == 0) {
                contas.append("('").append(conta).append("'");
            } else {
                contas.append(", '").append(conta).append("'");
            }
        }
        contas.append(")");
        Map<String, ContaCorrente> dotacaoUtilizada = new HashMap<>();
        // Only the exercise and the month are bound; orgaos and the account list are spliced into
        // the text. Rows match when either side is listed, so each side is checked again below.
        String sql
                = "select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "ID_TRIBUNAL,\n"
                + "ID_RECURSO,\n"
                + "ID_APLICACAO,\n"
                + "SUBFUNCAO,\n"
                + "FUNCAO,\n"
                + "UE,\n"
                + "UO,\n"
                + "ID_DESPESA,\n"
                + "ID_PROGRAMA,\n"
                + "ID_ORGAO,\n"
                + "ID_PROJETO,"
                + "MES,\n"
                + "VALOR,\n"
                + "TIPO,\n"
                + "ID_LANCTO\n"
                + "FROM SYRIRIA_DOTACAO_UTILIZADA\n"
                + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in " + contas + " or ID_PLANO_CREDITO in " + contas+")"+" and MES "+(calcularSaldoAnterior?"<=":"=") + " ?";
        System.out.println(sql);
        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, this.id_exercicio);
        ps.setInt(2, this.mes);
        ResultSet rs = ps.executeQuery();
        try {

        // Each side is handled on its own, so one row can produce both a debit entry and a credit
        // entry.
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            if (contasContabeis.contains(id_debito)) {
                DotacaoUtilizada_ d = new DotacaoUtilizada_();
                // The classification is tried first, with ID_DESPESA as read, which may be null.
                // Any exception is logged with its message, the type and the ledger id, and the
                // loop moves to the next row.
                try {
                    d.setClassificacaoDespesa(rs.getString("ID_DESPESA"),this.id_exercicio,subver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_debito, ex.getMessage() + "; Tipo: " + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                }
                // A null or blank function rejects the row before any other field is set.
                if (rs.getString("FUNCAO") == null || rs.getString("FUNCAO").trim().equals("")) {
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_debito, "Registro sem função; Tipo: " + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                }
                d.setContaContabil(id_debito);
                d.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                d.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                d.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                String id_aplica = "";
                // On the debit side a null or "0" application code counts as missing. The credit
                // side below also treats blank as missing.
                if (rs.getString("ID_APLICACAO") == null || rs.getString("ID_APLICACAO").equals("0")) {
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_debito, "Registro sem recurso; Tipo: " + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                }
                // A suffix after the first three characters that is shorter than seven is parsed
                // as an integer and passed to Util.Texto.strZero with width 4. For example, 110007
                // becomes 110 plus strZero(7, 4); a longer suffix is kept whole. The code is
                // always set here, with no omitirConta check.
                if (rs.getString("ID_APLICACAO").substring(3).length() < 7) {
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                } else {
                    id_aplica = rs.getString("ID_APLICACAO");
                }

                d.setCodigoAplicacao(id_aplica);

                d.setFonteRecursos(rs.getString("ID_RECURSO"));
                d.setFuncao(rs.getString("FUNCAO"));
                d.setSubFuncao(rs.getString("SUBFUNCAO"));
                d.setAcao(rs.getString("ID_PROJETO"));
                String id_programa = rs.getString("ID_PROGRAMA");
                // A null or non-numeric ID_PROGRAMA counts as out of range. Values outside
                // 0..32766 are logged and the entry is skipped.
                int prog;
                try {
                    prog = new Integer(id_programa);
                } catch (NumberFormatException ex) {
                    prog = -1;
                }
                if (prog < 0 || prog > 32766) {
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_debito, "Código do programa inválido.", "Programa: " + id_programa, TipoItemLog.Critico);
                    continue;
                }

                // Only a programa that passed the range check is stored.
                d.setPrograma(id_programa);

                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                // Earlier months become the opening value and the current month becomes movement.
                // With mes 5, a MES 2 row of 50 gives opening 50 and movement 0; a MES 5 row of 50
                // gives opening 0 and movement 50.
                if (rs.getInt("MES") < this.mes) {
                    vl_inicial = vl;
                    vl = 0d;
                } else {
                    vl_inicial = 0d;
                }

                // Debit values go in the second and fourth positions, with the flag true for a
                // debit nature of C. Only when the call returns true is the entry stored under its
                // key or accumulated into the entry already stored there.
                if (MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(), 0d, vl_inicial, 0d, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    ContaCorrente cc = dotacaoUtilizada.get(d.getIdCorrente());
                    if (cc == null) {
                        dotacaoUtilizada.put(d.getIdCorrente(), d);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), d.getMovimentoContabil());
                    }
                }
            }
            // The credit side repeats the debit checks. Here the application-code check comes
            // before the account and entity are set.
            if (contasContabeis.contains(id_credito)) {
                DotacaoUtilizada_ d = new DotacaoUtilizada_();
                try {
                    d.setClassificacaoDespesa(rs.getString("ID_DESPESA"),this.id_exercicio,subver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_credito, ex.getMessage() + "; Tipo: " + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                }
                if (rs.getString("FUNCAO") == null || rs.getString("FUNCAO").trim().equals("")) {
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_credito, "Registro sem função; Tipo: " + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                }
                // Credit-side check for a missing application code: null, blank or "0" is rejected
                // here.
                if (rs.getString("ID_APLICACAO") == null || rs.getString("ID_APLICACAO").trim().equals("") || rs.getString("ID_APLICACAO").equals("0")) {
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_credito, "Registro sem recurso; Tipo: " + rs.getString("TIPO") + "; Id.: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                }
                d.setContaContabil(id_credito);
                d.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                d.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                d.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));

                String id_aplica = "";
                // Same rebuilding of the application code as on the debit side.
                if (rs.getString("ID_APLICACAO").substring(3).length() < 7) {
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                } else {
                    id_aplica = rs.getString("ID_APLICACAO");
                }

                d.setCodigoAplicacao(id_aplica);
                d.setFonteRecursos(rs.getString("ID_RECURSO"));
                d.setFuncao(rs.getString("FUNCAO"));
                d.setSubFuncao(rs.getString("SUBFUNCAO"));
                d.setAcao(rs.getString("ID_PROJETO"));
                String id_programa = rs.getString("ID_PROGRAMA");
                int prog;
                try {
                    prog = new Integer(id_programa);
                } catch (NumberFormatException ex) {
                    prog = -1;
                }
                if (prog < 0 || prog > 32766) {
                    this.log.addLogItem("Dotação utilizada - Conta: " + id_credito, "Código do programa inválido.", "Programa: " + id_programa, TipoItemLog.Critico);
                    continue;
                }

                d.setPrograma(id_programa);

                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < this.mes) {
                    vl_inicial = vl;
                    vl = 0d;
                } else {
                    vl_inicial = 0d;
                }

                // Credit values go in the first and third positions, with the credit nature as the
                // flag, and the same store-or-accumulate step follows.
                if (MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(), vl_inicial, 0d, vl, 0d, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = dotacaoUtilizada.get(d.getIdCorrente());
                    if (cc == null) {
                        dotacaoUtilizada.put(d.getIdCorrente(), d);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), d.getMovimentoContabil());
                    }
                }
            }
        }
        } finally {
            // Closes the statement that produced rs, whether the loop completes or throws.
            rs.getStatement().close();
        }
        // Each distinct getIdCorrente key contributes exactly one merged entry.
        entradas.addAll(dotacaoUtilizada.values());
        dotacaoUtilizada = null;
        System.gc();
    }

}
