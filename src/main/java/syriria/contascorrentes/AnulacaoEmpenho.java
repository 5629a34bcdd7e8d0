/*
 * Reads cancellations of budget commitments posted to ledger account 522920103 from
 * SYRIRIA_ANULACAO_EMPENHO. It turns them into AnulacaoEmpenho_ current-account entries and
 * appends them to the caller's list. The constructor only stores its arguments, and exportar does
 * all the work in a single pass over the query result. A row can produce two entries, one for its
 * debit account and one for its credit account, when that account is in the target set. Entries
 * with the same getIdCorrente key are merged before the list is filled.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.AnulacaoEmpenho_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;

import contabil.Global;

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

public class AnulacaoEmpenho
 
{
  private EddyConnection transacao;
  private int id_exercicio;  
  private Conjunto orgaos;
  private int mes;
  private LogInterface log;
  private boolean validar;
  /**
   * When true, the query reads every month up to mes so that earlier months can go into the
   * opening balance; when false, it reads only mes itself.
   */
  private boolean calcularSaldoAnterior;
  
  public AnulacaoEmpenho(EddyConnection transacao,int id_exercicio,Conjunto orgaos,int mes,LogInterface log,boolean validar,boolean calcularSaldoAnterior)
   {
    this.transacao=transacao;
    this.id_exercicio=id_exercicio;
    this.orgaos=orgaos;
    this.mes=mes;
    this.log=log;
    this.validar=validar;
    this.calcularSaldoAnterior=calcularSaldoAnterior;
   }
  
  /**
   * Appends to entradas and keeps what is already in it; the order comes from the HashMap's
   * values, not from the order of the rows.
   */
  public void exportar(List<ContaCorrente> entradas) throws SQLException
   {   
    Conjunto contasContabeis=new Conjunto();
    contasContabeis.addElemento("'522920103'");

    Map<String,ContaCorrente> anulacoes=new HashMap<String,ContaCorrente>();
    Set<String> contasset=new HashSet<String>();
    
    // The Conjunto holds quoted literals for the SQL IN clause. Dropping the first and last
    // character, so '522920103' becomes 522920103, gives the bare codes that the ID_PLANO columns
    // are compared against.
    for (int i=0;i<contasContabeis.size();i++)
     {
      String s=contasContabeis.getElementoAt(i);
      contasset.add(s.substring(1,s.length()-1));
     }
    
    // orgaos and contasContabeis are pasted into the SQL text, so only the year and the month are
    // bound parameters; a row matches when either side of the posting is a target account.
    String sql="select\n"+
                  "NATUREZA_DEBITO,\n"+
                  "NATUREZA_CREDITO,\n"+
                  "ID_REGPLANO_DEBITO,\n"+
                  "ID_REGPLANO_CREDITO,\n"+
                  "ID_PLANO_DEBITO,\n"+
                  "ID_PLANO_CREDITO,\n"+
                  "ID_TRIBUNAL,"+
                  "ID_ORGAO,\n"+
                  "ID_EMPENHO,\n"+
                  "DATA,\n"+
                  "UE,\n"+
                  "UO,\n"+
                  "VALOR,\n"+                  
                  "MES\n"+
               "from SYRIRIA_ANULACAO_EMPENHO\n"+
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
    // Parameter 1 is bound from Global.exercicio, not from the id_exercicio field.
    ps.setInt(1,Global.exercicio);//para esse modulo sera sempre o ano corrente
    ps.setInt(2,mes);
    ResultSet rs=ps.executeQuery();
    while (rs.next())
     {
      String id_debito=rs.getString("ID_PLANO_DEBITO");    
      String id_credito=rs.getString("ID_PLANO_CREDITO");
      
      // When both the debit and the credit account of a row are targets, the row yields two
      // entries, one from each branch.
      if (contasset.contains(id_debito))
       {
        AnulacaoEmpenho_ c=new AnulacaoEmpenho_();
        c.setContaContabil(id_debito);
        c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
        c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
        c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
        c.getNumeroEmpenho().setAno(Global.exercicio);
        c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
        c.setDataEmissaoAnulacao(new Date(rs.getDate("DATA").getTime()));
        double vl=rs.getDouble("VALOR");
        double vl_inicial;
        // Months before mes count as opening balance and the rest as movement. With mes=3, a row
        // with MES=1 and VALOR=100 gives vl_inicial=100 and vl=0, while MES=3 gives vl_inicial=0
        // and vl=100. When calcularSaldoAnterior is false every row has MES=mes, so vl_inicial
        // stays 0.
        if (rs.getInt("MES")<mes)
         {
          vl_inicial=vl;
          vl=0.0;
         }
        else
          vl_inicial=0;
        // The debit side passes its amounts in the second and fourth positions. The entry is kept
        // only when fixarMovimentoContabil returns true.
        if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),0.0,vl_inicial,0.0,vl,rs.getString("NATUREZA_DEBITO").equals("C")))
         {
          // The first entry for a key is stored in the map. Later entries with that key only hand
          // their movement to acumular together with the stored entry's movement, and are then
          // discarded.
          ContaCorrente cc=anulacoes.get(c.getIdCorrente());
          if (cc==null)
           anulacoes.put(c.getIdCorrente(),c);
          else
           MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
         }
       }
      if (contasset.contains(id_credito))
       {
        AnulacaoEmpenho_ c=new AnulacaoEmpenho_();
        c.setContaContabil(id_credito);
        c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
        c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
        c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
        c.getNumeroEmpenho().setAno(Global.exercicio);
        c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
        c.setDataEmissaoAnulacao(new Date(rs.getDate("DATA").getTime()));
        double vl=rs.getDouble("VALOR");
        double vl_inicial;
        if (rs.getInt("MES")<mes)
         {
          vl_inicial=vl;
          vl=0.0;
         }
        else
          vl_inicial=0;
        // Same as the debit branch, except that the amounts go in the first and third positions
        // and the flag comes from NATUREZA_CREDITO.
        if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),vl_inicial,0.0,vl,0.0,rs.getString("NATUREZA_CREDITO").equals("C")))  
         {
          ContaCorrente cc=anulacoes.get(c.getIdCorrente());
          if (cc==null)
           anulacoes.put(c.getIdCorrente(),c);
          else
           MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
         }
       }  
     } 
    rs.getStatement().close();       
     }
    finally
     {
      ps.close();
     }
    entradas.addAll(anulacoes.values());
    return;
   }
  
}
