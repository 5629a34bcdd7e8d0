/*
 * Lists one reinforcement-of-commitment entry per distinct diary posting on account 522920102,
 * carrying the commitment's number, date and budget entity taken from the organ and unit joins.
 * The main query picks the rows; unless validar is set, four more queries per row sum the credits
 * and debits on that account and commitment, split into opening balance and the month's movement.
 * fixarMovimentoContabil then fills the entry's movement. Unlike ReceitaArrecadar, entries are not
 * merged and go straight into the caller's list in posting-date order.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.ReforcoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ReforcoEmpenho {
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    /**
     * When true no sums are run, the four values stay zero, and entries are kept even when
     * fixarMovimentoContabil returns false.
     */
    private boolean validar;
    private boolean calcularSaldoAnterior;

    public ReforcoEmpenho(
        EddyConnection transacao,
        int id_exercicio,
        Conjunto orgaos,
        int mes,
        LogInterface log,
        boolean validar,
        boolean calcularSaldoAnterior) {
        super();
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }

    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'522920102'");
        
        // Nature falls back to 'D' when null or empty; the account is matched on either side of
        // the diary, and 'GEN' postings are left out. For month 1 the filter is MES <= 1,
        // otherwise only that month. orgaos and the account set go in as text; only the exercise
        // and month are bound.
        String sql =
                "select distinct\n" +
                "case coalesce(P.NATUREZA, '') when '' then 'D' else P.NATUREZA end as NATUREZA,\n" +
                "P.ID_REGPLANO,\n" +
                "P.ID_PLANO,\n" +
                "O.ID_TRIBUNAL,"+
                "E.ID_REGEMPENHO,\n" +
                "E.ID_EMPENHO,\n" +
                "D.ID_ORGAO,\n" +
                "E.DATA,\n" +
                "UE.ID_TRIBUNAL as UE,\n" +
                "UO.ID_TRIBUNAL as UO\n"+
                "from CONTABIL_DIARIO D\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n" +
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" +
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" +
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and D.ID_EXERCICIO_FICHA = FD.ID_EXERCICIO\n" +
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                "where D.TIPO <> 'GEN' and D.ID_ORGAO in " + orgaos + " and D.ID_EXERCICIO = ? and P.ID_PLANO in " + contasContabeis + " and D.MES " + (mes == 1 ? "<=" : "=") + " ?\n" +
                "order by D.DATA";
        System.out.println(sql);
        PreparedStatement st = transacao.prepareStatement(sql);
        // st is reassigned to each sum statement in the loop, so this keeps the main statement for
        // closing in finally.
        PreparedStatement principal = st;
        st.setInt(1, id_exercicio);
        st.setInt(2, mes);
        
        try {
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            boolean credito = Util.extrairStr(rs.getObject("NATUREZA")).equals("C");
            double deb = 0;
            double cred = 0;
            double deb_ini = 0;
            double cred_ini = 0;
            
            ReforcoEmpenho_ p = new ReforcoEmpenho_();
            p.setContaContabil(rs.getString("ID_PLANO"));
            p.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
            p.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
            p.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
            p.getNumeroEmpenho().setAno(id_exercicio);
            p.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
            // DATA comes from a left join on the commitment; a row with no matching commitment
            // gives null here and the call throws.
            p.setDataEmissaoReforco(new Date(rs.getDate("DATA").getTime()));
            
            if (!validar) {
                // Both fragments end with an open "(D.MES" that each use below completes and
                // closes; the credit sum matches the account as ID_CREDORA, the debit sum as
                // ID_DEVEDORA, both for the same commitment, organ and exercise.
                String sql_cred = "select sum(D.VALOR) from CONTABIL_DIARIO D\n" +
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" +
                "where D.ID_CREDORA = ? and E.ID_REGEMPENHO = ? and D.ID_ORGAO = ? and D.ID_EXERCICIO = ? and (D.MES";
                String sql_deb = "select sum(D.VALOR) from CONTABIL_DIARIO D\n" +
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" +
                "where D.ID_DEVEDORA = ? and E.ID_REGEMPENHO = ? and D.ID_ORGAO = ? and D.ID_EXERCICIO = ? and (D.MES";
                
                // Opening balance takes months before mes plus any 'ABE' posting; with mes 4,
                // credits of months 1 to 3 and of opening postings go into cred_ini.
                if (calcularSaldoAnterior) {
                    st = transacao.prepareStatement(sql_cred + " < ? or D.TIPO = 'ABE')");
                    st.setInt(1, rs.getInt("ID_REGPLANO"));
                    st.setInt(2, rs.getInt("ID_REGEMPENHO"));
                    st.setString(3, rs.getString("ID_ORGAO"));
                    st.setInt(4, id_exercicio);
                    st.setInt(5, mes);
                    ResultSet rs2 = st.executeQuery();
                    // A sum with no GROUP BY returns one row; with no matches it is SQL NULL,
                    // which getDouble reads as 0.
                    rs2.next();
                    cred_ini = rs2.getDouble(1);
                    st.close();
                    st = transacao.prepareStatement(sql_deb + " < ? or D.TIPO = 'ABE')");
                    st.setInt(1, rs.getInt("ID_REGPLANO"));
                    st.setInt(2, rs.getInt("ID_REGEMPENHO"));
                    st.setString(3, rs.getString("ID_ORGAO"));
                    st.setInt(4, id_exercicio);
                    st.setInt(5, mes);
                    rs2 = st.executeQuery();
                    rs2.next();
                    deb_ini = rs2.getDouble(1);
                    st.close();
                } else {
                    cred_ini = 0;
                    deb_ini = 0;
                }
                // Movement is the month itself without 'ABE' postings, so an opening posting is
                // not counted in both.
                st = transacao.prepareStatement(sql_cred + " = ?) and D.TIPO <> 'ABE'");
                st.setInt(1, rs.getInt("ID_REGPLANO"));
                st.setInt(2, rs.getInt("ID_REGEMPENHO"));
                st.setString(3, rs.getString("ID_ORGAO"));
                st.setInt(4, id_exercicio);
                st.setInt(5, mes);
                ResultSet rs2 = st.executeQuery();
                rs2.next();
                cred = rs2.getDouble(1);
                st.close();
                st = transacao.prepareStatement(sql_deb + " = ?) and D.TIPO <> 'ABE'");
                st.setInt(1, rs.getInt("ID_REGPLANO"));
                st.setInt(2, rs.getInt("ID_REGEMPENHO"));
                st.setString(3, rs.getString("ID_ORGAO"));
                st.setInt(4, id_exercicio);
                st.setInt(5, mes);
                rs2 = st.executeQuery();
                rs2.next();
                deb = rs2.getDouble(1);
                st.close();
            }
            
            // Arguments run credit opening, debit opening, credit movement, debit movement, then
            // whether the nature is credit.
            if (!MovimentoContabil_.fixarMovimentoContabil(p.getMovimentoContabil(),
                cred_ini, deb_ini, cred, deb, credito)) {
                if (!validar) {
                    continue;
                }
            }
            
            entradas.add(p);
        }
        // Closes the main statement after the loop; finally closes it again through principal,
        // along with the last st.
        rs.getStatement().close();
        } finally {
            st.close();
            principal.close();
        }
    }
}
