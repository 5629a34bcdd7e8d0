/*
 * Reads daily revenue-collection postings for ledger account 894110100 from
 * SYRIRIA_ARRECADACAO_DIARIA. It turns them into ArrecadacaoDiaria_ current-account entries and
 * appends them to the caller's list. Before an entry is built, the row's revenue code must be
 * present and must pass ClassificacaoReceita.isReceitaValida for the exercise year and
 * sub-version. When either check fails, a critical log item is written and no entry is created. As
 * in the other exporters, rows before mes go into the opening balance and entries with the same
 * getIdCorrente key are merged.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.ArrecadacaoDiaria_;
import syriria.ppl.xml.MovimentoContabil_;
import syriria.validar.ClassificacaoReceita;

import componente.EddyConnection;
import componente.Util;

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

public class ArrecadacaoDiaria
 
{
  private EddyConnection transacao;
  private int id_exercicio;  
  private Conjunto orgaos;
  private int mes;
  private LogInterface log;
  private boolean validar;
  private boolean calcularSaldoAnterior;
  /**
   * Sub-version handed to the revenue-code check; exportar can replace it for individual rows.
   */
  private String subver;
  
  public ArrecadacaoDiaria(EddyConnection transacao,int id_exercicio,Conjunto orgaos,int mes,LogInterface log,boolean validar,boolean calcularSaldoAnterior,String subver)
   {
    this.transacao=transacao;
    this.id_exercicio=id_exercicio;
    this.orgaos=orgaos;
    this.mes=mes;
    this.log=log;
    this.validar=validar;
    this.calcularSaldoAnterior=calcularSaldoAnterior;
    this.subver=subver;
   }
  
  public void exportar(List<ContaCorrente> entradas) throws SQLException
   {   
    Conjunto contasContabeis=new Conjunto();
    contasContabeis.addElemento("'894110100'");

    Map<String,ContaCorrente> arrecadacao=new HashMap<String,ContaCorrente>();
    Set<String> contasset=new HashSet<String>();
    
    // Strips the surrounding quotes, so '894110100' becomes 894110100, to match the raw ID_PLANO
    // values from the result set.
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
                  "ID_TRIBUNAL,\n"+
                  "ID_RECEITA,\n"+
                  "ID_RECURSO,\n"+
                  "ID_APLICACAO,\n"+
                  "DATA,\n"+
                  "VALOR,\n"+                  
                  "MES\n"+
               "from SYRIRIA_ARRECADACAO_DIARIA\n"+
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
    // Parameter 1 is bound from Global.exercicio; the id_exercicio field is used only by the
    // sub-version override and the revenue check.
    ps.setInt(1,Global.exercicio);//para esse modulo sera sempre o ano corrente
    ps.setInt(2,mes);
    ResultSet rs=ps.executeQuery();
    while (rs.next())
     {  
      // subver_ is reset on every row, so the "A" override, which applies to exercise 2012 before
      // month 5, never carries over to later rows.
      int mes_lancto=rs.getInt("MES");
      String subver_=subver;
      if (this.id_exercicio==2012 && mes_lancto<5)
       subver_="A";
      
      String id_debito=rs.getString("ID_PLANO_DEBITO");    
      String id_credito=rs.getString("ID_PLANO_CREDITO");
      if (contasset.contains(id_debito))
       {
        // The revenue code is checked before any entry is built. Both failure paths log and then
        // continue, which also skips the credit branch for this row.
        String id_receita=rs.getString("ID_RECEITA");
        if (id_receita==null)
         {
          log.addLogItem("Receita arrecadar - Conta: "+id_debito,"Sem código de receita no lançamento.",TipoItemLog.Critico);
          continue;
         }
        else if (!ClassificacaoReceita.isReceitaValida(id_receita,this.id_exercicio,subver_))
         {
          log.addLogItem("Receita arrecadar - Conta: "+id_debito,"Receita inválida.","Receita: "+id_receita,TipoItemLog.Critico);
          continue;
         }
        else
         {
          ArrecadacaoDiaria_ c=new ArrecadacaoDiaria_();
          int id_tribunal=rs.getInt("ID_TRIBUNAL");
          c.setClassificacaoEconomicaReceita(id_receita);
          c.setContaContabil(id_debito);
          c.setEntidade(id_tribunal);
          c.setFonteRecursos(rs.getString("ID_RECURSO"));
          // The application code keeps its first three characters, parses the rest as an integer
          // and passes it to Util.Texto.strZero with width 4. A null value, a value shorter than
          // three characters or a non-numeric tail throws and stops the whole export.
          c.setCodigoAplicacao(rs.getString("ID_APLICACAO").substring(0,3)+Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)),4));  
          c.setMesDia(new Date(rs.getDate("DATA").getTime()));

          double vl=rs.getDouble("VALOR");
          double vl_inicial;
          // With mes=6, a row with MES=4 and VALOR=250 gives vl_inicial=250 and vl=0; a row with
          // MES=6 gives vl_inicial=0 and vl=250.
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
            // The first entry per key is stored; later entries only pass their movement to
            // acumular with the stored one's movement.
            ContaCorrente cc=arrecadacao.get(c.getIdCorrente());
            if (cc==null)
             arrecadacao.put(c.getIdCorrente(),c);
            else
             MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
           }
         }
       }
      if (contasset.contains(id_credito))
       {
        String id_receita=rs.getString("ID_RECEITA");
        // On this side a failed check only logs and has no continue; the loop then simply moves on
        // to the next row.
        if (id_receita==null)
         log.addLogItem("Receita arrecadar - Conta: "+id_credito,"Sem código de receita no lançamento.",TipoItemLog.Critico);
        else if (!ClassificacaoReceita.isReceitaValida(id_receita,this.id_exercicio,subver_))
         log.addLogItem("Receita arrecadar - Conta: "+id_credito,"Receita inválida.","Receita: "+id_receita,TipoItemLog.Critico);
        else
         {
          ArrecadacaoDiaria_ c=new ArrecadacaoDiaria_();
          int id_tribunal=rs.getInt("ID_TRIBUNAL");
          c.setClassificacaoEconomicaReceita(id_receita);
          c.setContaContabil(id_credito);
          c.setEntidade(id_tribunal);
          c.setFonteRecursos(rs.getString("ID_RECURSO"));
          c.setCodigoAplicacao(rs.getString("ID_APLICACAO").substring(0,3)+Util.Texto.strZero(Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)),4));  
          c.setMesDia(new Date(rs.getDate("DATA").getTime()));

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
            ContaCorrente cc=arrecadacao.get(c.getIdCorrente());
            if (cc==null)
             arrecadacao.put(c.getIdCorrente(),c);
            else
             MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
           }
         }
       }  
     } 
     }
    finally
     {
      // Runs even when a row throws, so the statement is always released before the exception
      // propagates.
      ps.close();
     }
    // Nothing is added for rows that were rejected by the revenue checks; their only trace is the
    // log.
    entradas.addAll(arrecadacao.values());
    return;
   }
  
}
