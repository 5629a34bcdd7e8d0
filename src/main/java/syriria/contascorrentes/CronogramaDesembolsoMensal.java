/*
 * Reads the schedule view for nine fixed plan accounts and turns each debit or credit side that
 * hits one of them into a schedule entry. Each entry carries the entity, funding source,
 * application code, entry month and expense group. Amounts from months before mes become opening
 * values and the rest become period movement. Entries that share a current-account id are summed,
 * and the merged set is appended to the caller's list once the whole result set has been read.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.CronogramaDesembolsoMensal_;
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
 * Builds the monthly disbursement schedule current accounts for the listed 722 and 822 plan
 * accounts from SYRIRIA_CRONOGRAMA_DESEN. Rows are merged per current-account id, and validar is
 * not consulted.
 */
public class CronogramaDesembolsoMensal {

    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true the query covers all months up to mes, which is the only way rows reach the
     * opening-value branch.
     */
    private boolean calcularSaldoAnterior;

    public CronogramaDesembolsoMensal(EddyConnection transacao, int id_exercicio,
            Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }

    public void exportar(List<ContaCorrente> entradas) throws SQLException {

        // Quoted so the set's string form can go straight into the SQL IN lists; contasset holds
        // the same codes without quotes for comparing with column values.
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'722110101'");
        contasContabeis.addElemento("'722110102'");
        contasContabeis.addElemento("'722110109'");
        contasContabeis.addElemento("'822110101'");
        contasContabeis.addElemento("'822110102'");
        contasContabeis.addElemento("'822110103'");
        contasContabeis.addElemento("'822110104'");
        contasContabeis.addElemento("'822120101'");
        contasContabeis.addElemento("'822120102'");

        Set<String> contasset = new HashSet<>();

        // account codes without the surrounding quotes
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            contasset.add(s.substring(1, s.length() - 1));
        }

        Map<String, ContaCorrente> cronogramaDesembolsoMensal = new HashMap<>();

        // Placeholders are bound as exercise, then month. MES drives the opening/period split,
        // while MES_LANCTO is the month stored on the entry.
        String sql = "select NATUREZA_DEBITO,NATUREZA_CREDITO, ID_PLANO_DEBITO, ID_PLANO_CREDITO, "
                + "ID_TRIBUNAL, ID_EXERCICIO, VALOR, MES_LANCTO, MES,ID_RECURSO, ID_APLICACAO, GRUPO, "
                + "GRUPODESPESA from SYRIRIA_CRONOGRAMA_DESEN\n"
                + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ? and "
                + "(ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ") "
                + "and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";

        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();

        // Each row is checked on both sides, and a continue in the debit branch also skips the
        // credit branch of the same row.
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            if (contasset.contains(id_debito)) {
                int mes_movimento = rs.getInt("MES_LANCTO");
                CronogramaDesembolsoMensal_ cf = new CronogramaDesembolsoMensal_();
                cf.setContaContabil(id_debito);
                cf.setEntidade(rs.getInt("ID_TRIBUNAL"));
                cf.setFonteRecursos(rs.getString("ID_RECURSO"));
                String id_aplica;

                // A missing application code logs a request to re-post and drops this side's
                // amount.
                if (rs.getString("ID_APLICACAO") == null) {
                    log.addLogItem("Cronograma de Desembolso Mensal - Conta: " + id_debito, "Recontabilize",
                            "Conta Corrente sem aplica\u00e7\u00e3o", TipoItemLog.Critico);
                    continue;
                }

                // first 3 characters kept, the rest zero-padded to 4 digits
                id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(
                        Integer.valueOf(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3))), 4);

                // For example, an ID_APLICACAO of "11005" gives "110" plus 5 padded to "0005",
                // i.e. "1100005". A code of three characters or fewer, or one with a non-numeric
                // tail, throws and aborts the export. Account 722110101 still goes through this
                // parse but never gets the code set.
                if (!id_debito.equals("722110101")) {
                    cf.setCodigoAplicacao(id_aplica);
                }

                cf.setMes(mes_movimento);
                cf.setGrupoDespesa(rs.getString("GRUPODESPESA"));
                // For example, with mes 4 and calcularSaldoAnterior true, a MES 2 row of 50
                // becomes opening 50 with movement 0, while a MES 4 row stays movement.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                // entries from earlier months count as opening balance
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // Debit amounts go to the second and fourth slots and credit amounts to the first
                // and third; the flag is whether that side's nature is 'C'. A false return drops
                // the entry; otherwise later entries with the same current-account id are
                // accumulated into the first one.
                if (MovimentoContabil_.fixarMovimentoContabil(cf.getMovimentoContabil(),
                        0, vl_inicial, 0, vl,
                        rs.getString("NATUREZA_DEBITO").equals("C"))) {

                    ContaCorrente cc = cronogramaDesembolsoMensal.get(cf.getIdCorrente());

                    if (cc == null) {
                        cronogramaDesembolsoMensal.put(cf.getIdCorrente(), cf);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), cf.getMovimentoContabil());
                    }
                }
            }

            if (contasset.contains(id_credito)) {
                int mes_movimento = rs.getInt("MES_LANCTO");
                CronogramaDesembolsoMensal_ cf = new CronogramaDesembolsoMensal_();
                cf.setContaContabil(id_credito);
                cf.setEntidade(rs.getInt("ID_TRIBUNAL"));
                cf.setFonteRecursos(rs.getString("ID_RECURSO"));
                String id_aplica = "";

                if (rs.getString("ID_APLICACAO") == null) {
                    log.addLogItem("Cronograma de Desembolso Mensal - Conta: " + id_credito, "Recontabilize",
                            "Conta Corrente sem aplica\u00e7\u00e3o", TipoItemLog.Critico);
                    continue;
                }

                // Same padding and the same failure cases as the debit side.
                id_aplica = rs.getString("ID_APLICACAO").substring(0, 3) + Util.Texto.strZero(
                        Integer.valueOf(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3))), 4);

                if (!id_credito.equals("722110101")) {
                    cf.setCodigoAplicacao(id_aplica);
                }

                cf.setMes(mes_movimento);
                cf.setGrupoDespesa(rs.getString("GRUPODESPESA"));
                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                if (MovimentoContabil_.fixarMovimentoContabil(cf.getMovimentoContabil(),
                        vl_inicial, 0, vl, 0,
                        rs.getString("NATUREZA_CREDITO").equals("C"))) {

                    ContaCorrente cc = cronogramaDesembolsoMensal.get(cf.getIdCorrente());

                    if (cc == null) {
                        cronogramaDesembolsoMensal.put(cf.getIdCorrente(), cf);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), cf.getMovimentoContabil());
                    }
                }
            }
        }

        // Reached only if no row threw, so a failure partway through leaves entradas unchanged;
        // the order follows the HashMap.
        entradas.addAll(cronogramaDesembolsoMensal.values());
        rs.getStatement().close();
        } finally {
            // Also runs on the failure paths that skip the statement close above.
            ps.close();
        }
    }
}
