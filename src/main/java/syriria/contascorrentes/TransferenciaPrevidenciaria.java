/*
 * Builds movement entries for one month from diary entries posted to ten fixed accounts. One query
 * finds each distinct combination of account, entity, resource, application code, function,
 * subfunction, program and action, and each combination becomes a TransferenciaPrevidenciaria_
 * appended to the caller's list. Unless validar is set, up to four summing queries per combination
 * fetch the month's credits and debits and, when calcularSaldoAnterior is set, the prior balance.
 * MovimentoContabil_.fixarMovimentoContabil then takes those sums and decides whether the entry is
 * kept. All statements run on the caller's connection and are closed here.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.TransferenciaPrevidenciaria_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TransferenciaPrevidenciaria
{
    private EddyConnection transacao;
    private int id_exercicio;
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    /**
     * validar skips every sum and keeps every row, while calcularSaldoAnterior adds the two
     * prior-balance sums.
     */
    private boolean validar,calcularSaldoAnterior;

    public TransferenciaPrevidenciaria(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, boolean calcularSaldoAnterior)
    {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }

    /**
     * Adds to entradas without clearing it, and never commits or rolls back the given connection.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException
    {
        // The quotes make each code a SQL string literal inside the main query's IN list.
        Conjunto contasContabeis = new Conjunto();
        contasContabeis.addElemento("'722110401'");
        contasContabeis.addElemento("'722110402'");
        contasContabeis.addElemento("'722110409'");
        contasContabeis.addElemento("'722110501'");
        contasContabeis.addElemento("'722110502'");
        contasContabeis.addElemento("'722110509'");
        contasContabeis.addElemento("'822110401'");
        contasContabeis.addElemento("'822110402'");
        contasContabeis.addElemento("'822110501'");
        contasContabeis.addElemento("'822110502'");

        // NATUREZA becomes 'D' when it is null or empty. ID_APLICACAO joins characters 3-5 with
        // characters 6-9 cast to an integer, which drops leading zeros: "110" and "0012" give
        // "11012". GEN entries are excluded. In month 1 the filter is D.MES <= 1, so rows with
        // lower month values are included too; every other month uses equality.
        String sql = "select distinct\n" +
                     "case coalesce(P.NATUREZA, '') when '' then 'D' else P.NATUREZA end as NATUREZA,\n" +
                     "P.ID_REGPLANO,\n" +
                     "P.ID_PLANO,\n" +
                     "O.ID_TRIBUNAL,\n" +
                     "substring(D.ID_RECURSO from 1 for 2) as ID_RECURSO,\n" +
                     "substring(D.ID_APLICACAO from 3 for 3) || cast(substring(D.ID_APLICACAO from 6 for 4) as INTEGER) as ID_APLICACAO,\n" +
                     "SF.ID_FUNCAO as SUBFUNCAO,\n" +
                     "F.ID_FUNCAO as FUNCAO,\n" +
                     "UE.ID_TRIBUNAL as UE,\n" +
                     "UO.ID_TRIBUNAL as UO,\n" +
                     "FD.ID_REGFUNCAO as ID_REGSUBFUNC,\n" +
                     "F.ID_REGFUNCAO,\n" +
                     "FD.ID_PROGRAMA,FD.ID_PROJETO\n" +
                     "from CONTABIL_DIARIO D\n" +
                     "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n"+
                     "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n" +
                     "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n" +
                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n" +
                     "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" +
                     "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
                     "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                     "where D.TIPO <> 'GEN' and D.ID_ORGAO in "+orgaos+" and D.ID_EXERCICIO = ? and P.ID_PLANO in "+contasContabeis+" and D.MES "+ (mes == 1 ? "<=" : "=")+" ?";

        System.out.println(sql);

        PreparedStatement ps = transacao.prepareStatement(sql);
        // principal keeps the main statement because ps is reassigned for every summing query, and
        // the finally block closes both.
        final PreparedStatement principal = ps;
        try
        {
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);

        ResultSet rs = ps.executeQuery();

        while(rs.next())
        {
            // Only an exact "C" counts as credit; thanks to the SQL default, a missing nature
            // counts as debit.
            boolean credito = Util.extrairStr(rs.getObject("NATUREZA")).equals("C");
            double deb = 0;
            double cred = 0;

            // All four sums stay zero in validation mode, and the two prior-balance sums also stay
            // zero when no prior balance is requested.
            double deb_ini = 0;
            double cred_ini = 0;

            TransferenciaPrevidenciaria_ t = new TransferenciaPrevidenciaria_();
            t.setContaContabil(rs.getString("ID_PLANO"));

            int id_tribunal = rs.getInt("ID_TRIBUNAL");
            t.setEntidade(id_tribunal);

            String id_aplica = "";
            // Restores the zeros the SQL cast removed. For "11012", "110" is kept and 12 is passed
            // with 4 to Util.Texto.strZero, and the result is appended. A null ID_APLICACAO or a
            // non-numeric tail throws an unchecked exception out of exportar.
            id_aplica = rs.getString("ID_APLICACAO").substring(0, 3)+
            Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)),4);
            
            t.setCodigoAplicacao(id_aplica);
            t.setFonteRecursos(rs.getString("ID_RECURSO"));
            t.setFuncao(rs.getString("FUNCAO"));
            t.setSubFuncao(rs.getString("SUBFUNCAO"));
            t.setAcao(rs.getString("ID_PROJETO"));
            t.setPrograma(rs.getString("ID_PROGRAMA"));

            if(!validar)
            {
                // Each summing query narrows to one combination. Parameter 1 is the account
                // register. Parameters 2 and 3 take recurso and aplicacao exactly as the main
                // query returned them, so they equal the same SQL expressions here. Parameter 4 is
                // the function register and 5 the subfunction register. The entity id is
                // concatenated, and the MES clause is left open so each use appends its own
                // comparison.
                String sql_cred = "select sum(D.VALOR) from CONTABIL_DIARIO D\n"+
                                 "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n"+
                                 "left join CONTABIL_DESPESA DP on DP.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                                 "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n" +
                                 "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n"+
                                 "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n"+
                                 "where D.ID_CREDORA = ? and substring(D.ID_RECURSO from 1 for 2) = ? and substring(D.ID_APLICACAO from 3 for 3) || cast(substring(D.ID_APLICACAO from 6 for 4) as INTEGER) = ? and F.ID_REGFUNCAO = ? and FD.ID_REGFUNCAO = ? and FD.ID_PROGRAMA = ? and FD.ID_PROJETO = ? and O.ID_TRIBUNAL =  "+id_tribunal+" and "+
                                 "D.ID_EXERCICIO = ? and (D.MES";

                String sql_deb = "select sum(D.VALOR) from CONTABIL_DIARIO D\n"+
                                 "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n"+
                                 "left join CONTABIL_DESPESA DP on DP.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                                 "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n" +
                                 "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n"+
                                 "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n"+
                                 "where D.ID_DEVEDORA = ? and substring(D.ID_RECURSO from 1 for 2) = ? and substring(D.ID_APLICACAO from 3 for 3) || cast(substring(D.ID_APLICACAO from 6 for 4) as INTEGER) = ? and F.ID_REGFUNCAO = ? and FD.ID_REGFUNCAO = ? and FD.ID_PROGRAMA = ? and FD.ID_PROJETO = ? and O.ID_TRIBUNAL = "+id_tribunal+" and "+
                                 "D.ID_EXERCICIO = ? and (D.MES";

                // The prior balance sums entries before the month, plus every ABE entry whatever
                // its month, through the appended "< ? or D.TIPO = 'ABE')".
                if(calcularSaldoAnterior)
                {
                    ps = transacao.prepareStatement(sql_cred+" < ? or D.TIPO = 'ABE')");
                    ps.setInt(1, rs.getInt("ID_REGPLANO"));
                    ps.setString(2, rs.getString("ID_RECURSO"));
                    ps.setString(3, rs.getString("ID_APLICACAO"));
                    ps.setInt(4, rs.getInt("ID_REGFUNCAO"));
                    ps.setInt(5, rs.getInt("ID_REGSUBFUNC"));
                    ps.setString(6, rs.getString("ID_PROGRAMA"));
                    ps.setString(7, rs.getString("ID_PROJETO"));
                    ps.setInt(8, id_exercicio);
                    ps.setInt(9, mes);

                    // A sum over no rows is NULL, and getDouble returns 0 for it. The same happens
                    // when a null column from the left joins is bound as 0 or makes an equality
                    // fail.
                    ResultSet rs2 = ps.executeQuery();
                    rs2.next();
                    cred_ini = rs2.getDouble(1);
                    ps.close();

                    ps = transacao.prepareStatement(sql_deb+" < ? or D.TIPO = 'ABE')");
                    ps.setInt(1, rs.getInt("ID_REGPLANO"));
                    ps.setString(2, rs.getString("ID_RECURSO"));
                    ps.setString(3, rs.getString("ID_APLICACAO"));
                    ps.setInt(4, rs.getInt("ID_REGFUNCAO"));
                    ps.setInt(5, rs.getInt("ID_REGSUBFUNC"));
                    ps.setString(6, rs.getString("ID_PROGRAMA"));
                    ps.setString(7, rs.getString("ID_PROJETO"));
                    ps.setInt(8, id_exercicio);
                    ps.setInt(9, mes);

                    rs2 = ps.executeQuery();
                    rs2.next();
                    deb_ini = rs2.getDouble(1);
                    ps.close();
                }
                else
                {
                    cred_ini = 0;
                    deb_ini = 0;
                }

                // The month's own movement excludes ABE entries, so an opening entry already
                // counted in the prior balance is not counted twice. Without a prior balance, ABE
                // entries are left out entirely.
                ps = transacao.prepareStatement(sql_cred+" = ?) and D.TIPO <> 'ABE'");
                ps.setInt(1, rs.getInt("ID_REGPLANO"));
                ps.setString(2, rs.getString("ID_RECURSO")); 
                ps.setString(3, rs.getString("ID_APLICACAO")); 
                ps.setInt(4, rs.getInt("ID_REGFUNCAO"));
                ps.setInt(5, rs.getInt("ID_REGSUBFUNC"));
                ps.setString(6, rs.getString("ID_PROGRAMA"));
                ps.setString(7, rs.getString("ID_PROJETO"));
                ps.setInt(8, id_exercicio);
                ps.setInt(9, mes);

                ResultSet rs2 = ps.executeQuery();
                rs2.next();
                cred = rs2.getDouble(1);
                ps.close();

                ps = transacao.prepareStatement(sql_deb+" = ?) and D.TIPO <> 'ABE'");
                ps.setInt(1, rs.getInt("ID_REGPLANO"));
                ps.setString(2, rs.getString("ID_RECURSO")); 
                ps.setString(3, rs.getString("ID_APLICACAO")); 
                ps.setInt(4, rs.getInt("ID_REGFUNCAO"));
                ps.setInt(5, rs.getInt("ID_REGSUBFUNC"));
                ps.setString(6, rs.getString("ID_PROGRAMA"));
                ps.setString(7, rs.getString("ID_PROJETO"));
                ps.setInt(8, id_exercicio);
                ps.setInt(9, mes);

                rs2 = ps.executeQuery();
                rs2.next();
                deb = rs2.getDouble(1);
                ps.close();
            }


            // fixarMovimentoContabil is evaluated first, so it runs even in validation mode. In
            // that mode its result is ignored and the entry is added with all sums at zero;
            // otherwise its result alone decides whether the combination is exported.
            if(MovimentoContabil_.fixarMovimentoContabil(t.getMovimentoContabil(), cred_ini, deb_ini, cred, deb, credito) || validar)
            {
                entradas.add(t);
            }
        }

        // Closing the main statement here also closes rs. The later close through principal then
        // has no effect, since closing a closed JDBC statement does nothing.
        rs.getStatement().close();
        }
        finally
        {
            // Closes the last statement held in ps, which was already closed on the normal path,
            // and then closes the main statement even if that close throws.
            try
            {
                ps.close();
            }
            finally
            {
                principal.close();
            }
        }
    }
}
