/*
 * Gathers current-account entries for account 622920103 from SYRIRIA_LIQUIDACAO_EMPENHO and
 * appends them to a caller-supplied list. The constructor only stores the scope: exercise, organs,
 * month, log and balance mode. exportar reads all matching rows in one query. For each side whose
 * plan id is the account, it builds an entry keyed by tribunal, UO, UE and empenho exercise and
 * number. It then merges equal keys before handing them over. On the credit side, a missing
 * liquidation date is tolerated only for month 13.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.LiquidacaoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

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
 * Builds ContaCorrente entries for account 622920103 from SYRIRIA_LIQUIDACAO_EMPENHO rows, one per
 * distinct getIdCorrente.
 */
public class LiquidacaoEmpenho {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true, earlier months are read too and their values go to the opening amount instead of
     * the month's movement.
     */
    private boolean calcularSaldoAnterior;
    
    public LiquidacaoEmpenho(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior) {
        this.transacao=transacao;
        this.id_exercicio=id_exercicio;
        this.orgaos=orgaos;
        this.mes=mes;
        this.log=log;
        this.validar=validar;
        this.calcularSaldoAnterior=calcularSaldoAnterior;
    }
    
    /**
     * The statement is closed in finally. entradas grows only after the result set is fully read,
     * and stays unchanged if the query throws.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Set<String> contasListadas=new HashSet<String>();
        contasListadas.add("622920103");

        // With a single code the IN-list is ('622920103'). The loop still builds the
        // comma-separated form if more codes are added to the set.
        StringBuffer contas=new StringBuffer();
        for (String s:contasListadas) {
            if (contas.length()==0) {
                contas.append("('"+s+"'");
            } else {
                contas.append(", '"+s+"'");
            }
        }
        contas.append(")");
        
        // One entry per getIdCorrente; later rows with the same key add their movement into the
        // stored entry.
        Map<String,ContaCorrente> liquidacao_empenho=new HashMap<String,ContaCorrente>();
        
        // orgaos and the account list go into the text directly; exercise and month are parameters
        // 1 and 2. calcularSaldoAnterior switches the month test from = to <=.
        String sql="select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "ID_TRIBUNAL,\n"
                + "ID_ORGAO,\n"
                + "ID_EMPENHO,\n"
                + "DATA,\n"
                + "UE,\n"
                + "UO,\n"
                + "ID_EXERCICIO_EMPENHO,\n"
                + "MES,\n"
                + "VALOR\n"
                + "from SYRIRIA_LIQUIDACAO_EMPENHO D\n"
                + "where\n"
                + "ID_ORGAO in "+this.orgaos+" and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in "+contas+" or ID_PLANO_CREDITO in "+contas+")"
                + " and MES " + (calcularSaldoAnterior?"<=":"=") + " ?";

        PreparedStatement ps=this.transacao.prepareStatement(sql);
        try {
        ps.setInt(1, this.id_exercicio);
        ps.setInt(2, this.mes);
        ResultSet rs=ps.executeQuery();
        while (rs.next()) {
            String id_debito=rs.getString("ID_PLANO_DEBITO");
            String id_credito=rs.getString("ID_PLANO_CREDITO");
            
            // Debit side: the empenho year comes from ID_EXERCICIO_EMPENHO, not from the query's
            // exercise.
            if (contasListadas.contains(id_debito)) {
                LiquidacaoEmpenho_ l=new LiquidacaoEmpenho_();
                l.setContaContabil(id_debito);
                l.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                l.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                l.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                int id_exercicio_emp=rs.getInt("ID_EXERCICIO_EMPENHO");
                l.getNumeroEmpenho().setAno(id_exercicio_emp);
                int id_empenho=rs.getInt("ID_EMPENHO");
                l.getNumeroEmpenho().setNumero(id_empenho);

                Date dt=rs.getDate("DATA");
                // Here any missing date logs a critical item naming the empenho as number/year.
                // continue then skips the rest of the row, including its credit side.
                if (dt==null) {
                    String id="Empenho: " + id_empenho + "/" + id_exercicio_emp;
                    this.log.addLogItem("Liquidação de empenho - Conta: "+id_debito, "Empenho sem liquidação ou data da liquidação inválida.", id, TipoItemLog.Critico);
                    continue;
                } else {
                    l.setDataLiquidacao(new java.util.Date(dt.getTime()));
                }

                double vl=rs.getDouble("VALOR");
                double vl_inicial=0;
                // Example: with mes 13 and a row of MES 12 and VALOR 50, vl_inicial becomes 50 and
                // vl becomes 0. A row whose MES equals mes keeps its value as the month's
                // movement.
                if (rs.getInt("MES")<this.mes) {
                    vl_inicial=vl;
                    vl=0;
                }

                // Amounts fill the debit positions, the flag is NATUREZA_DEBITO equal to C, and
                // only a true result keeps or merges the entry.
                if (MovimentoContabil_.fixarMovimentoContabil(l.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {
                    ContaCorrente cc=liquidacao_empenho.get(l.getIdCorrente());
                    if (cc==null) {
                        liquidacao_empenho.put(l.getIdCorrente(), l);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), l.getMovimentoContabil());
                    }
                }
            }

            // Credit side, evaluated independently of the debit side for the same row.
            if (contasListadas.contains(id_credito)) {
                LiquidacaoEmpenho_ l=new LiquidacaoEmpenho_();
                l.setContaContabil(id_credito);
                l.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                l.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                l.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                int id_exercicio_emp=rs.getInt("ID_EXERCICIO_EMPENHO");
                l.getNumeroEmpenho().setAno(id_exercicio_emp);
                int id_empenho=rs.getInt("ID_EMPENHO");
                l.getNumeroEmpenho().setNumero(id_empenho);

                Date dt=rs.getDate("DATA");
                // Unlike the debit side, a missing date is rejected only when mes is not 13. With
                // mes 13 the row goes on with a substitute date.
                if (dt==null && this.mes!=13) {
                    String id="Empenho: " + id_empenho + "/" + id_exercicio_emp;
                    this.log.addLogItem("Liquidação de empenho - Conta: "+id_credito, "Empenho sem liquidação ou data da liquidação inválida.", id, TipoItemLog.Critico);
                    continue;
                }
                // The substitute date is 31 December of the year in Global.exercicio, parsed from
                // a dd/MM/yyyy string.
                if (dt==null) {
                    dt=new Date(Util.parseBrStrToDate("31/12/"+Global.exercicio).getTime());
                }
                l.setDataLiquidacao(new java.util.Date(dt.getTime()));

                double vl=rs.getDouble("VALOR");
                vl=rs.getDouble("VALOR");
                
                double vl_inicial=0;
                if (rs.getInt("MES")<this.mes) {
                    vl_inicial=vl;
                    vl=0;
                }

                // Amounts go to the credit positions, and the flag comes from NATUREZA_CREDITO.
                if (MovimentoContabil_.fixarMovimentoContabil(l.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {
                    ContaCorrente cc=liquidacao_empenho.get(l.getIdCorrente());
                    if (cc==null) {
                        liquidacao_empenho.put(l.getIdCorrente(), l);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), l.getMovimentoContabil());
                    }
                }
            }
        }
        // Values follow HashMap order, which is not fixed.
        entradas.addAll(liquidacao_empenho.values());
        } finally {
            ps.close();
        }
    }
}
