/*
 * Reads cancellations of restos a pagar posted to five ledger accounts from
 * SYRIRIA_CANCELAMENTO_RP. It turns them into CancelamentoRP_ current-account entries and appends
 * them to the caller's list. Each row can feed one entry for its debit side and one for its credit
 * side. Earlier months go into the opening balance, and entries with the same getIdCorrente key
 * are merged. The commitment year comes from the row itself, and rows without a DATA are logged as
 * critical and skipped.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.CancelamentoRP_;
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

public class CancelamentoRP
 
{
  private EddyConnection transacao;
  private int id_exercicio;  
  private Conjunto orgaos;
  private int mes;
  private LogInterface log;
  private boolean validar;
  private boolean calcularSaldoAnterior;
  
  public CancelamentoRP(EddyConnection transacao,int id_exercicio,Conjunto orgaos,int mes,LogInterface log,boolean validar,boolean calcularSaldoAnterior)
   {
    this.transacao=transacao;
    this.id_exercicio=id_exercicio;
    this.orgaos=orgaos;
    this.mes=mes;
    this.log=log;
    this.validar=validar;
    this.calcularSaldoAnterior=calcularSaldoAnterior;
   }
  
  public void exportar(List<ContaCorrente> entradas) throws SQLException
   {   
    // These quoted literals feed both the SQL IN clauses and, once unquoted, the set used to
    // decide which side of each row to keep.
    Conjunto contasContabeis=new Conjunto();
    contasContabeis.addElemento("'631910000'");
    contasContabeis.addElemento("'631990000'");
    contasContabeis.addElemento("'632910100'");
    contasContabeis.addElemento("'632910200'");
    contasContabeis.addElemento("'632990000'");

    Map<String,ContaCorrente> cancelamentorp=new HashMap<String,ContaCorrente>();
    Set<String> contasset=new HashSet<String>();
    
    // Dropping the quotes, so '631910000' becomes 631910000, lets contasset match the raw account
    // codes read from each row.
    for (int i=0;i<contasContabeis.size();i++)
     {
      String s=contasContabeis.getElementoAt(i);
      contasset.add(s.substring(1,s.length()-1));
     }
    
    String sql="select\n"+
                  "NATUREZA_DEBITO,\n"+
                  "NATUREZA_CREDITO,\n"+
                  "ID_REGPLANO_DEBITO,\n"+
                  "ID_REGPLANO_CREDITO,\n"+
                  "ID_PLANO_DEBITO,\n"+
                  "ID_PLANO_CREDITO,\n"+
                  "ID_ORGAO,\n"+
                  "ID_TRIBUNAL,\n"+
                  "ID_REGEMPENHO,\n"+
                  "ID_EMPENHO,\n"+
                  "ID_EXERCICIO_EMP,\n"+                 
                  "DATA,\n"+  
                  "UE,\n"+
                  "UO,\n"+
                  "VALOR,\n"+                  
                  "MES\n"+
               "from SYRIRIA_CANCELAMENTO_RP\n"+
               "where ID_ORGAO in "+orgaos+
               " and ID_EXERCICIO = ?"+    
               " and (ID_PLANO_DEBITO in "+contasContabeis+" or ID_PLANO_CREDITO in "+contasContabeis+")"+
               " and MES "+(calcularSaldoAnterior ? "<=" : "=")+" ?";//entra com mes "<=" ? para calcularSaldoAnterior==true, "=" ? caso contrario
    //esse sql retorna tanto os lancamentos da conta de debito como da conta de credito
    //e em seguida vamos separar (lancamentos na conta de debito e lancamentos na conta de credito)
    System.out.println(sql);
    PreparedStatement ps=transacao.prepareStatement(sql);
    try
     {
    // Parameter 1 is bound from Global.exercicio and parameter 2 from mes; their order must match
    // the two placeholders in the SQL.
    ps.setInt(1,Global.exercicio);//para esse modulo sera sempre o ano corrente
    ps.setInt(2,mes);
    ResultSet rs=ps.executeQuery();
    while (rs.next())
     {
      String id_debito=rs.getString("ID_PLANO_DEBITO");    
      String id_credito=rs.getString("ID_PLANO_CREDITO");
      
      if (contasset.contains(id_debito))
       {
        CancelamentoRP_ c=new CancelamentoRP_();
        c.setContaContabil(id_debito);
        c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
        c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
        c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
        // The commitment year is read per row from ID_EXERCICIO_EMP rather than set from
        // Global.exercicio.
        c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
        c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
        // The null check comes before getTime, which would throw on a null date. The continue also
        // skips this row's credit branch, so a row with no date produces no entries at all.
        if (rs.getDate("DATA")==null)
         { 
          this.log.addLogItem("Cancelamento de Restos a Pagar","Problema na data do registro. Talvez seja necessário recontabilizar. ","ID_PLANO_DEBITO:"+id_debito,TipoItemLog.Critico);
          continue;
         }
        else
          c.setDataCancelamento(new Date(rs.getDate("DATA").getTime()));
        double vl=rs.getDouble("VALOR");
        double vl_inicial;
        // With mes=5, a row with MES=2 and VALOR=80 gives vl_inicial=80 and vl=0; a row with MES=5
        // gives vl_inicial=0 and vl=80.
        if (rs.getInt("MES")<mes)
         {
          vl_inicial=vl;
          vl=0.0;
         }
        else
          vl_inicial=0;
        // The debit side fills the second and fourth positions and takes its flag from
        // NATUREZA_DEBITO; the entry is kept only when the call returns true.
        if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),0.0,vl_inicial,0.0,vl,rs.getString("NATUREZA_DEBITO").equals("C")))
         {
          // The first entry per key is stored; any later match only passes its movement to
          // acumular with the stored one's movement.
          ContaCorrente cc=cancelamentorp.get(c.getIdCorrente());
          if (cc==null)
           cancelamentorp.put(c.getIdCorrente(),c);
          else
           MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
         }
       }
      if (contasset.contains(id_credito))
       {
        CancelamentoRP_ c=new CancelamentoRP_();
        c.setContaContabil(id_credito);
        c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
        c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
        c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
        c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
        c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));   
        // Only reached when the debit side is not a target or had a date; this log item carries no
        // account detail.
        if (rs.getDate("DATA")==null)
         {
          this.log.addLogItem("Cancelamento de Restos a Pagar","Problema na data do registro. Talvez seja necessário recontabilizar.",TipoItemLog.Critico);
          continue;
         }
        else
          c.setDataCancelamento(new Date(rs.getDate("DATA").getTime()));
        double vl=rs.getDouble("VALOR");
        double vl_inicial;
        if (rs.getInt("MES")<mes)
         {
          vl_inicial=vl;
          vl=0.0;
         }
        else
          vl_inicial=0;
        // The credit side fills the first and third positions and takes its flag from
        // NATUREZA_CREDITO.
        if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),vl_inicial,0.0,vl,0.0,rs.getString("NATUREZA_CREDITO").equals("C")))  
         {
          ContaCorrente cc=cancelamentorp.get(c.getIdCorrente());
          if (cc==null)
           cancelamentorp.put(c.getIdCorrente(),c);
          else
           MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
         }
       }  
     } 
    // Closes the statement through the ResultSet, and the finally block then closes ps as well.
    rs.getStatement().close();       
     }
    finally
     {
      ps.close();
     }
    // Only merged entries reach the caller, one per getIdCorrente key, in HashMap order.
    entradas.addAll(cancelamentorp.values());
    return;
   }
  
}
