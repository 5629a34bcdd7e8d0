/*
 * Reads one exercise's ledger rows for the listed orgaos from SYRIRIA_DOTACAO_ORCAMENTARIA. Each
 * side of a row whose account is among nine fixed ledger accounts becomes a DotacaoOrcamentaria_
 * entry. The entry takes its expense classification, budget entity, application code, resource
 * source, function, subfunction, action and program from the row, and its amount is split into an
 * earlier-month value and a current-month value. Entries with equal getIdCorrente keys are merged
 * by accumulating each one's MovimentoContabil_ into the first entry stored, and the merged
 * entries are appended to the caller's list. The static omitirConta decides, by account prefix,
 * whether an entry carries an application code.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.DotacaoOrcamentaria_;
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
 * Builds the "dotação orçamentária" current-account entries for one month from
 * SYRIRIA_DOTACAO_ORCAMENTARIA. It keeps one entry per distinct getIdCorrente key and sums the
 * amounts of all ledger rows that share that key.
 */
public class DotacaoOrcamentaria {

  
    /**
     * Connection used only to prepare the single query that exportar runs.
     */
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Reporting month: it is bound as the query's month filter and is also the cut-off that
     * separates opening values from movement.
     */
    private int mes;
    /**
     * Receives a Critico item for each row that is skipped.
     */
    private LogInterface log;
    private boolean validar;
    /**
     * When true the query takes every month up to mes, so earlier months feed the opening value;
     * when false it takes mes alone and every amount counts as movement.
     */
    private boolean calcularSaldoAnterior;
    /**
     * Passed with the exercise to setClassificacaoEconomicaDespesa for each entry.
     */
    private String subver;

    public DotacaoOrcamentaria(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log,
            boolean validar, boolean calcularSaldoAnterior,String subver) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        this.subver=subver;
    }

    /**
     * Appends to entradas one entry per distinct key. Rows that fail validation are logged and
     * skipped, not thrown. If an SQLException occurs nothing is appended, because addAll is the
     * last step inside the try.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Set<String> contasContabeis = new HashSet<>();
        /**
         * Colocar apenas as contas que serão consideradas nesta conta corrente
         */

        contasContabeis.add("522110100");
        contasContabeis.add("522910100");
        contasContabeis.add("522910200");
        contasContabeis.add("522910300");
        contasContabeis.add("622110000");
        contasContabeis.add("622120100");
        contasContabeis.add("622129900");
        contasContabeis.add("622910100");
        contasContabeis.add("622910200");

        // Builds the SQL IN list from the set; for example, two accounts a and b give ('a', 'b').
        // Set iteration order is unspecified but does not matter for IN, and the set always has
        // nine members, so the list is never ().
        StringBuffer contas = new StringBuffer();
        for (String conta : contasContabeis) {
            if (contas.length() == 0) {
                contas.append("('").append(conta).append("'");
            } else {
                contas.append(", '").append(conta).append("'");
            }
        }
        contas.append(")");
        Map<String, ContaCorrente> dotacao_orcamentaria = new HashMap<>();
        // orgaos and the account list are spliced into the text, and only the exercise and the
        // month are bound as parameters. A row matches when either of its sides is listed, so each
        // side is checked again in Java below.
        String sql
                = "select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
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
                + "ID_PROJETO,\n"
                + "MES,\n"
                + "VALOR,TIPO,\n"
                + "ID_LANCTO\n"
                + "from SYRIRIA_DOTACAO_ORCAMENTARIA\n"
                + "where ID_ORGAO in " + this.orgaos + " and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in " + contas + " or ID_PLANO_CREDITO in " + contas + ") and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";
        System.out.println(sql);
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        ps.setInt(1, this.id_exercicio);
        ps.setInt(2, this.mes);
        ResultSet rs = ps.executeQuery();

        // Debit and credit are tested independently, so a row whose two accounts are both listed
        // can yield two entries, one per side.
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            if (contasContabeis.contains(id_debito)) {
                DotacaoOrcamentaria_ d = new DotacaoOrcamentaria_();
                int ue = rs.getInt("UE");
                int uo = rs.getInt("UO");
                int o = rs.getInt("ID_TRIBUNAL");
                String id_despesa = rs.getString("ID_DESPESA");
                // Without an expense code the classification cannot be set, so the ledger id and
                // type are logged and the loop moves to the next row.
                if (id_despesa == null) {
                    this.log.addLogItem("Dotação orçamentária - Conta: " + id_debito, "Sem código de despesa no lançamento.", "Id.: " + rs.getInt("ID_LANCTO") + " Tipo: " + rs.getString("TIPO"), TipoItemLog.Critico);
                    continue;
                }
                // A classification failure is logged with the exception message, and the loop
                // moves to the next row.
                try {
                    d.setClassificacaoEconomicaDespesa(id_despesa,this.id_exercicio,this.subver);
                } catch (Exception ex) {
                    this.log.addLogItem("Dotação orçamentária - Conta: " + id_debito, ex.getMessage(), TipoItemLog.Critico);
                    continue;
                }
                d.setContaContabil(id_debito);
                d.getEntidadeOrcamentaria().setOrgao(o);
                d.getEntidadeOrcamentaria().setUE(ue);
                d.getEntidadeOrcamentaria().setUO(uo);
                String id_aplica = "";
                // When the part after the first three characters is shorter than seven, the code
                // is rebuilt from that prefix plus Util.Texto.strZero of the suffix parsed as an
                // integer, with width 4. For example, 110007 has suffix 007, which parses to 7,
                // giving 110 plus strZero(7, 4). A suffix of seven or more characters is kept
                // whole. A short non-numeric suffix throws NumberFormatException out of exportar.
                if (rs.getString("ID_APLICACAO").substring(3).length() < 7) {
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                } else {
                    id_aplica = rs.getString("ID_APLICACAO");
                }

                // Of the nine queried accounts, 522110100, 622110000, 622120100 and 622129900
                // match omitirConta and get a null application code.
                if (DotacaoOrcamentaria.omitirConta(id_debito)) {
                    d.setCodigoAplicacao(null);
                } else {
                    d.setCodigoAplicacao(id_aplica);
                }
                d.setFonteRecursos(rs.getString("ID_RECURSO"));
                d.setFuncao(rs.getString("FUNCAO"));
                d.setSubFuncao(rs.getString("SUBFUNCAO"));
                d.setAcao(rs.getString("ID_PROJETO"));
                d.setPrograma(rs.getString("ID_PROGRAMA"));
                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                // Amounts from months before mes become the opening value and their movement is
                // zeroed. With mes 5, a row of MES 3 and VALOR 100 gives opening 100 and movement
                // 0, while a row of MES 5 gives opening 0 and movement 100.
                if (rs.getInt("MES") < this.mes) {
                    vl_inicial = vl;
                    vl = 0d;
                } else {
                    vl_inicial = 0d;
                }

                // The debit side passes opening and movement as the second and fourth values; the
                // flag is true when the debit nature is C. Only when the call returns true is the
                // entry kept: the first entry for a key is stored as it is, and later ones are
                // added into that entry's MovimentoContabil_.
                if (MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(), 0d, vl_inicial, 0d, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    ContaCorrente cc = dotacao_orcamentaria.get(d.getIdCorrente());
                    if (cc == null) {
                        dotacao_orcamentaria.put(d.getIdCorrente(), d);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), d.getMovimentoContabil());
                    }
                }
            }
            if (contasContabeis.contains(id_credito)) {
                DotacaoOrcamentaria_ d = new DotacaoOrcamentaria_();
                int ue = rs.getInt("UE");
                int uo = rs.getInt("UO");
                int o = rs.getInt("ID_TRIBUNAL");
                String id_despesa = rs.getString("ID_DESPESA");
                if (id_despesa == null) {
                    // Unlike the debit-side message, this one carries no ledger id or type.
                    this.log.addLogItem("Dotação orçamentária - Conta: " + id_credito, "Sem código de despesa no lançamento. É necessário refazer a contabilização dos lançamentos.", TipoItemLog.Critico);
                    continue;
                }
                try {
                    d.setClassificacaoEconomicaDespesa(id_despesa,this.id_exercicio,this.subver);
                } catch (Exception ex) {
                    this.log.addLogItem("Dotação orçamentária - Conta: " + id_credito, ex.getMessage(), TipoItemLog.Critico);
                    continue;
                }
                d.setContaContabil(id_credito);
                d.getEntidadeOrcamentaria().setOrgao(o);
                d.getEntidadeOrcamentaria().setUE(ue);
                d.getEntidadeOrcamentaria().setUO(uo);
                String id_aplica = "";
                if (rs.getString("ID_APLICACAO").substring(3).length() < 7) {
                    id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)), 4);
                } else {
                    id_aplica = rs.getString("ID_APLICACAO");
                }
                if (DotacaoOrcamentaria.omitirConta(id_credito)) {
                    d.setCodigoAplicacao(null);
                } else {
                    d.setCodigoAplicacao(id_aplica);
                }

                d.setFonteRecursos(rs.getString("ID_RECURSO"));
                d.setFuncao(rs.getString("FUNCAO"));
                d.setSubFuncao(rs.getString("SUBFUNCAO"));
                d.setAcao(rs.getString("ID_PROJETO"));
                d.setPrograma(rs.getString("ID_PROGRAMA"));
                double vl = rs.getDouble("VALOR");
                double vl_inicial;
                if (rs.getInt("MES") < this.mes) {
                    vl_inicial = vl;
                    vl = 0d;
                } else {
                    vl_inicial = 0d;
                }

                // Mirrors the debit side, but places opening and movement in the first and third
                // positions and uses the credit nature as the flag.
                if (MovimentoContabil_.fixarMovimentoContabil(d.getMovimentoContabil(), vl_inicial, 0d, vl, 0d, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc = dotacao_orcamentaria.get(d.getIdCorrente());
                    if (cc == null) {
                        dotacao_orcamentaria.put(d.getIdCorrente(), d);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), d.getMovimentoContabil());
                    }
                }
            }
        }
        entradas.addAll(dotacao_orcamentaria.values());

        } finally {
            // Closes the statement whether the loop finishes or throws.
            ps.close();
        }
    }

    /**
     * Returns true when conta starts with any listed code, and exportar then sets a null
     * application code. Because this is a prefix test, a longer account code that begins with a
     * listed one also matches.
     */
    public static boolean omitirConta(String conta) {
        if (conta.startsWith("521110000") || conta.startsWith("521120100") || conta.startsWith("521120200")
                || conta.startsWith("521210000") || conta.startsWith("521290000") || conta.startsWith("522110000")
                || conta.startsWith("522120100") || conta.startsWith("522120201") || conta.startsWith("522120202")
                || conta.startsWith("522120203") || conta.startsWith("522120301") || conta.startsWith("522120302")
                || conta.startsWith("522120303") || conta.startsWith("522130100") || conta.startsWith("522130200")
                || conta.startsWith("522130300") || conta.startsWith("522130400") || conta.startsWith("522130700")
                || conta.startsWith("522190101") || conta.startsWith("522190109") || conta.startsWith("522190201")
                || conta.startsWith("522190209") || conta.startsWith("522190301") || conta.startsWith("522190309")
                || conta.startsWith("522190400") || conta.startsWith("621120200") || conta.startsWith("622110000")
                || conta.startsWith("622120100") || conta.startsWith("622129900") || conta.startsWith("722110101")
                || conta.startsWith("722110102") || conta.startsWith("722110109") || conta.startsWith("722110201")
                || conta.startsWith("722110202") || conta.startsWith("722110209") || conta.startsWith("722110301")
                || conta.startsWith("722110302") || conta.startsWith("722110309") || conta.startsWith("722110401")
                || conta.startsWith("722110402") || conta.startsWith("722110409") || conta.startsWith("722110501")
                || conta.startsWith("722110502") || conta.startsWith("722110509") || conta.startsWith("822110101")
                || conta.startsWith("822110102") || conta.startsWith("822110103") || conta.startsWith("822110201")
                || conta.startsWith("822110301") || conta.startsWith("822110401") || conta.startsWith("822110501")
                || conta.startsWith("822120101") || conta.startsWith("822120102") || conta.startsWith("522110100"))
            return true;
        else
            return false;
    }

}
