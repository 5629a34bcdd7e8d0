/*
 * Builds current-account entries for three commitment due-date control accounts by querying
 * SYRIRIA_VENCIMENTO_EMPENHO for the chosen organs, year and month, and appends them to the
 * caller's list. exportar first renders the account set as an SQL list, runs one prepared
 * statement, and for every row whose debit or credit account is in the set fills a
 * VencimentoEmpenho_ with budget entity, commitment number and due date. Rows without a due date
 * are logged as critical and skipped. Entries sharing a getIdCorrente key are merged by
 * accumulating their movement.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.VencimentoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Vencimento de empenhos. Extrai as movimentações das contas de controle
 * de vencimento dos empenhos.
 */
public class VencimentoEmpenho {
    
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * When true the query spans every month up to mes, and rows from before mes become opening
     * balance.
     */
    private boolean calcularSaldoAnterior;

    public VencimentoEmpenho(EddyConnection transacao, int id_exercicio, 
                                    Conjunto orgaos, int mes, LogInterface log,
                                    boolean validar, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }
    
    public void exportar(List<ContaCorrente> entradas)
        throws SQLException
    {
        // Unquoted codes, used both to build the SQL list and to match the plan columns of each
        // row.
        Set<String> contasContabeis = new HashSet<String>();
        contasContabeis.add("631300000");
        contasContabeis.add("632100000");
        contasContabeis.add("891110000");
                
        StringBuffer contas = new StringBuffer();
        // Builds ('a', 'b', 'c'): the first code opens the parenthesis and each later one is
        // prefixed by a comma. HashSet order varies, which does not matter inside an in list.
        for (String conta : contasContabeis) {
            if (contas.length() == 0)
                contas.append("('").append(conta).append("'");
            else
                contas.append(", '").append(conta).append("'");
        }
        // The set always holds three codes here, so the list is never just a closing parenthesis.
        contas.append(")");
        
        Map<String, ContaCorrente> vencimento_empenho = new HashMap<String, ContaCorrente>();
        
        // Placeholders are year then month, even though the month filter comes before the account
        // filter in the text.
        String sql = new StringBuilder()
                .append("select\n")
                .append("NATUREZA_DEBITO,\n")
                .append("NATUREZA_CREDITO,\n")
                .append("ID_PLANO_DEBITO,\n")
                .append("ID_PLANO_CREDITO,\n")
                .append("ID_TRIBUNAL,\n")
                .append("ID_ORGAO,\n")
                .append("ID_EMPENHO,\n")
                .append("ID_EXERCICIO,\n")
                .append("VENCIMENTO,\n")
                .append("UE,\n")
                .append("UO,\n")
                .append("MES,\n")
                .append("VALOR,ID_EXERCICIO_EMPENHO\n")
                .append("from SYRIRIA_VENCIMENTO_EMPENHO\n")
                .append("where ID_ORGAO in ").append(orgaos)
                .append(" and ID_EXERCICIO = ?")
                .append(" and MES ").append((calcularSaldoAnterior)?"<=":"=").append(" ? and ")
                .append("(ID_PLANO_CREDITO in ").append(contas)
                .append(" or ")
                .append("ID_PLANO_DEBITO in ").append(contas).append(")")
                .toString();
        
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            
            // Debit and credit sides are tested independently for the same row.
            if (contasContabeis.contains(id_debito))
            {
                VencimentoEmpenho_ v = new VencimentoEmpenho_();
                v.setContaContabil(id_debito);
                // Organ comes from ID_TRIBUNAL, and the commitment year from ID_EXERCICIO_EMPENHO
                // rather than the exercise being filtered.
                v.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                v.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                v.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                v.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
                v.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                
                double vl = rs.getDouble("VALOR");
                
                /*
                Lançamentos de meses anteriores ao exportado compõem o saldo
                inicial; os do mês exportado compõem a movimentação.
                */
                double vl_inicial ;
                // With mes = 3 and VALOR 50, a month-1 row gives vl_inicial 50 and vl 0; a month-3
                // row gives vl_inicial 0 and vl 50.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                }
                else
                    vl_inicial = 0;
                
                try {
                    // getDate returns null for an SQL NULL, so getTime throws
                    // NullPointerException, which is how a missing due date is detected.
                    v.setDataVencimento(new Date(rs.getDate("VENCIMENTO").getTime()));
                }
                catch (NullPointerException ex) {
                    // Logs the commitment as number/year; continue then also skips the credit-side
                    // check for this row.
                    String id = "Empenho: " + rs.getInt("ID_EMPENHO") + "/" + rs.getInt("ID_EXERCICIO_EMPENHO");
                    log.addLogItem("Vencimento de empenho - Conta: " + id_debito,
                            "Empenho/Variação/Liquidação sem data de vencimento",
                            id, TipoItemLog.Critico);
                    continue;
                }
                // Debit values go in the second and fourth positions; the entry is kept only when
                // the call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(v.getMovimentoContabil(), 
                        0, vl_inicial, 0,vl, rs.getString("NATUREZA_DEBITO").equals("C")))
                {
                    // The first entry per key is stored; later ones accumulate their movement into
                    // it.
                    ContaCorrente cc = vencimento_empenho.get(v.getIdCorrente());
                    if (cc == null) {
                        vencimento_empenho.put(v.getIdCorrente(), v);
                    }
                    else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), v.getMovimentoContabil());
                    }
                }
            }
            if (contasContabeis.contains(id_credito))
            {
                VencimentoEmpenho_ v = new VencimentoEmpenho_();
                v.setContaContabil(id_credito);
                v.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                v.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                v.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                v.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMPENHO"));
                v.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                
                double vl = rs.getDouble("VALOR");
                /*
                Lançamentos de meses anteriores ao exportado compõem o saldo
                inicial; os do mês exportado compõem a movimentação.
                */
                double vl_inicial ;
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                }
                else
                    vl_inicial = 0;
                
                try {
                    v.setDataVencimento(new Date(rs.getDate("VENCIMENTO").getTime()));
                }
                catch (NullPointerException ex) {
                    String id = "Empenho: " + rs.getInt("ID_EMPENHO") + "/" + rs.getInt("ID_EXERCICIO_EMPENHO");
                    log.addLogItem("Vencimento de empenho - Conta: " + id_credito,
                            "Empenho/Variação/Liquidação sem data de vencimento",
                            id, TipoItemLog.Critico);
                    continue;
                }
                // As on the debit side, an exception on the credit side propagates out of exportar.
                try {
                    // Credit values go in the first and third positions; any exception from this
                    // block is wrapped in a RuntimeException.
                    if (MovimentoContabil_.fixarMovimentoContabil(v.getMovimentoContabil(), 
                            vl_inicial, 0, vl, 0,rs.getString("NATUREZA_CREDITO").equals("C")))
                    {
                        ContaCorrente cc = vencimento_empenho.get(v.getIdCorrente());
                        if (cc == null) {
                            vencimento_empenho.put(v.getIdCorrente(), v);
                        }
                        else {
                            MovimentoContabil_.acumular(cc.getMovimentoContabil(), v.getMovimentoContabil());
                        }
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

            }
        }
        // The result set is closed only on the normal path; the statement is closed in finally
        // either way.
        rs.close();
        }
        finally {
            ps.close();
        }
                
        // Entries are appended after all rows are read, in HashMap order.
        entradas.addAll(vencimento_empenho.values());
        
        vencimento_empenho = null;
        // Dropping the map reference and calling System.gc only asks the JVM to collect; the
        // entries stay reachable through entradas.
        System.gc();
    }
    
}
