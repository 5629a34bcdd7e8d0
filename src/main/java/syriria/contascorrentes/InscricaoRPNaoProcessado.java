/*
 * Collects current-account entries for two accounts from SYRIRIA_IRP_NAO_PROCESSADO and appends
 * them to the caller's list. The constructor fixes the scope: organs, exercise, month and log.
 * exportar does all the work in one query pass. Each row may give a debit-side entry, a
 * credit-side entry or both, depending on which of its plan ids is listed. Entries with equal
 * getIdCorrente are merged, so the caller gets one entry per key.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.InscricaoRPNaoProcessado_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds ContaCorrente entries for accounts 631100000 and 631200000 from SYRIRIA_IRP_NAO_PROCESSADO
 * rows. Each listed account on a row is handled on its own side.
 */
public class InscricaoRPNaoProcessado {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    /**
     * Target month; it is bound as the second query parameter and also decides which rows count as
     * opening amounts.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true the query takes every month up to mes instead of mes alone. This is the only way
     * rows with MES below mes reach the opening-amount split in exportar.
     */
    private boolean calcularSaldoAnterior;
    
    public InscricaoRPNaoProcessado(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao=transacao;
        this.id_exercicio=id_exercicio;
        this.orgaos=orgaos;
        this.mes=mes;
        this.log=log;
        this.validar=validar;
        this.calcularSaldoAnterior=calcularSaldoAnterior;
    }
    
    /**
     * Runs one query on the connection held in transacao and closes the statement in finally. The
     * merged entries are added to entradas only after the whole result set is read, so an
     * SQLException leaves the list untouched.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Set<String> contasListadas=new HashSet<String>();
        contasListadas.add("631100000");
        contasListadas.add("631200000");

        // Builds the SQL IN-list from the set, e.g. ('631100000', '631200000'). HashSet order may
        // swap the two codes, which does not change the IN test.
        StringBuffer contas=new StringBuffer();
        for (String s:contasListadas) {
            if (contas.length()==0) {
                contas.append("('").append(s).append("'");
            } else {
                contas.append(", '").append(s).append("'");
            }
        }
        contas.append(")");
        
        // Keyed by getIdCorrente. The first entry for a key is stored, and later ones only add
        // their movement into it.
        Map<String,ContaCorrente> inscricao_rp_nao_processado=new HashMap<String,ContaCorrente>();

        // The orgaos string and the account list are concatenated into the text, while exercise
        // and month are bound as parameters 1 and 2 in that order. With calcularSaldoAnterior the
        // month test becomes <=, so mes 5 selects every row with MES up to 5.
        String sql="select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "ID_TRIBUNAL,\n"
                + "ID_EMPENHO,\n"
                + "DATA,\n"
                + "ID_ORGAO,\n"
                + "ANO,\n"
                + "MES,\n"
                + "UE,\n"
                + "VALOR,\n"
                + "UO,\n"
                + "TIPO,\n"
                + "ID_LANCTO\n"
                + "from SYRIRIA_IRP_NAO_PROCESSADO\n"
                + "where ID_ORGAO in "+this.orgaos+" and ID_EXERCICIO = ? and (ID_PLANO_CREDITO in "+contas+" or ID_PLANO_DEBITO in "+contas+")"
                + " and MES " + (calcularSaldoAnterior?"<=":"=") + " ?";

        PreparedStatement ps=this.transacao.prepareStatement(sql);
        try {
        ps.setInt(1, this.id_exercicio);
        ps.setInt(2, this.mes);
        ResultSet rs=ps.executeQuery();
        while (rs.next()) {
            String id_debito=rs.getString("ID_PLANO_DEBITO");
            String id_credito=rs.getString("ID_PLANO_CREDITO");
            
            // Debit side: a row whose ID_PLANO_DEBITO is listed becomes an entry for that account,
            // identified by tribunal, UO, UE and empenho year and number.
            if (contasListadas.contains(id_debito)) {
                InscricaoRPNaoProcessado_ ir=new InscricaoRPNaoProcessado_();
                ir.setContaContabil(id_debito);
                ir.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                ir.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                ir.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                ir.getNumeroEmpenho().setAno(rs.getInt("ANO"));
                ir.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));

                Date dt=rs.getDate("DATA");
                // A missing date logs a critical item with the row's TIPO and ID_LANCTO. continue
                // then moves to the next row, so that row gives no credit-side entry either.
                if (dt==null) {
                    this.log.addLogItem("Inscrição de restos não processados - Conta: "+id_debito, "Data em branco; Tipo: "+rs.getString("TIPO")+"; Id.: "+rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                } else {
                    ir.setDataInscricao(new java.util.Date(dt.getTime()));
                }

                double vl=rs.getDouble("VALOR");
                double vl_inicial=0;
                // Only reachable with calcularSaldoAnterior: an earlier month's value moves to the
                // opening amount. For example, mes 5 with a row of MES 3 and VALOR 100 gives
                // vl_inicial 100 and vl 0.
                if (rs.getInt("MES")<this.mes) {
                    vl_inicial=vl;
                    vl=0;
                }

                // The debit side passes the amounts in the second and fourth positions and the
                // credit side in the first and third. The flag is whether NATUREZA_DEBITO is C.
                // The entry is kept or merged only when fixarMovimentoContabil returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(ir.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    ContaCorrente cc=inscricao_rp_nao_processado.get(ir.getIdCorrente());
                    if (cc==null) {
                        inscricao_rp_nao_processado.put(ir.getIdCorrente(), ir);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), ir.getMovimentoContabil());
                    }
                }
            }

            // Credit side, checked independently of the debit side. A row listing an account on
            // both plan ids yields two entries, which merge if their getIdCorrente matches.
            if (contasListadas.contains(id_credito)) {
                InscricaoRPNaoProcessado_ ir=new InscricaoRPNaoProcessado_();

                ir.setContaContabil(id_credito);
                ir.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                ir.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                ir.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                ir.getNumeroEmpenho().setAno(rs.getInt("ANO"));
                ir.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                
                Date dt=rs.getDate("DATA");
                if (dt==null) {
                    this.log.addLogItem("Inscrição de restos não processados - Conta: "+id_credito, "Data em branco; Tipo: "+rs.getString("TIPO")+"; Id.: "+rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                    continue;
                } else {
                    ir.setDataInscricao(new java.util.Date(dt.getTime()));
                }

                double vl=rs.getDouble("VALOR");
                double vl_inicial=0;
                if (rs.getInt("MES")<this.mes) {
                    vl_inicial=vl;
                    vl=0;
                }

                // Same as the debit side, but with the amounts in the credit positions and the
                // flag taken from NATUREZA_CREDITO.
                if (MovimentoContabil_.fixarMovimentoContabil(ir.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc=inscricao_rp_nao_processado.get(ir.getIdCorrente());
                    if (cc==null) {
                        inscricao_rp_nao_processado.put(ir.getIdCorrente(), ir);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), ir.getMovimentoContabil());
                    }
                }
            }
        }
        // Values come out in HashMap order, so entries are appended in no fixed order.
        entradas.addAll(inscricao_rp_nao_processado.values());
        } finally {
            ps.close();
        }
    }
}
