/*
 * Builds advance-grant current-account entries for one fiscal year and month from the
 * SYRIRIA_CONCESSAO_ADIANTAMENTO view, for the given organs and the configured ledger account. The
 * constructor stores the connection, filters and log, and exportar queries the rows and turns each
 * debit or credit side that hits the account into a ConcessaoAdiantamentos_ entry. Each entry
 * carries its budget entity, commitment number, payment date, creditor identification and movement
 * values. Rows with a missing or unreadable creditor ID are logged as critical and skipped.
 * Entries that share a current-account key are merged into one before they are appended to the
 * caller's list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.ConcessaoAdiantamentos_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.Acesso;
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

public class ConcessaoAdiantamentos
{
  private EddyConnection transacao;
  private int id_exercicio;
  private Conjunto orgaos;
  private int mes;
  private LogInterface log;
  private boolean validar;
  /**
   * Holds the ledger account codes wrapped in single quotes, so toString can be placed directly in
   * the SQL IN lists; exportar strips the quotes for matching in Java.
   */
  private Conjunto contasContabeis;
  /**
   * When true, the query also takes earlier months, and those rows feed the opening balance
   * instead of the month's movement.
   */
  private boolean calcularSaldoAnterior;
  
  public ConcessaoAdiantamentos(EddyConnection transacao,int id_exercicio,Conjunto orgaos,int mes,LogInterface log,boolean validar,Acesso acesso,boolean calcularSaldoAnterior)
  {
    this.transacao=transacao;
    this.id_exercicio=id_exercicio;
    this.orgaos=orgaos;
    this.mes=mes;
    this.log=log;
    this.validar=validar;
    this.calcularSaldoAnterior=calcularSaldoAnterior;
    contasContabeis=new Conjunto();
    // This is the only account in the set, so every debit or credit match below is against this
    // code.
    contasContabeis.addElemento("'894310000'");
  }
  
  public void exportar(List<ContaCorrente> entradas) throws SQLException
  {
    Map<String,ContaCorrente> adiantamentos=new HashMap<String,ContaCorrente>();
    Set<String> contasset=new HashSet<String>();
    for (int i=0;i<contasContabeis.size();i++)
    {
      // remove as aspas usadas no SQL
      String s=contasContabeis.getElementoAt(i);
      // Drops the first and last character, e.g. 'x' becomes x, so the set can be compared with
      // the plain strings that getString returns for the plan columns.
      contasset.add(s.substring(1,s.length()-1));
    }
    // Organs and accounts are concatenated into IN lists, while exercise and month are bound as
    // parameters 1 and 2; the month filter becomes MES <= ? or MES = ? depending on
    // calcularSaldoAnterior.
    String sql="select\n"+
"NATUREZA_DEBITO,\n"+
"NATUREZA_CREDITO,\n"+
"ID_REGPLANO_DEBITO,\n"+
"ID_REGPLANO_CREDITO,\n"+
"ID_PLANO_DEBITO,\n"+
"ID_PLANO_CREDITO,\n"+
"ID_TRIBUNAL,ID_EMPENHO,\n"+
"DATA,\n"+
"UE,\n"+
"UO,\n"+
"ID_TIPO,\n"+
"CPF_CNPJ,\n"+
"ID_ORGAO,\n"+
"DT_PAGTO,\n"+
"ID_EXERCICIO,\n"+
"VALOR,\n"+
"MES,\n"+
"TIPO,\n"+
"ID_LANCTO,\n"+
"ID_EXERCICIO_EMP\n"+
"from SYRIRIA_CONCESSAO_ADIANTAMENTO\n"+
"where ID_ORGAO in "+orgaos+" and ID_EXERCICIO = ? and (ID_PLANO_DEBITO in "+contasContabeis.toString()+" or ID_PLANO_CREDITO in "+contasContabeis.toString()+")"+" and MES "+(calcularSaldoAnterior?"<=":"=")+" ?";
    System.out.println(sql);
    PreparedStatement ps=transacao.prepareStatement(sql);
    try
    {
    ps.setInt(1,id_exercicio);
    ps.setInt(2,mes);
    ResultSet rs=ps.executeQuery();
    while (rs.next())
    {
      String id_debito=rs.getString("ID_PLANO_DEBITO");
      String id_credito=rs.getString("ID_PLANO_CREDITO");
      // A row is matched on each side separately, so a row whose debit and credit accounts are
      // both in the set yields two entries.
      if (contasset.contains(id_debito))
      {
        ConcessaoAdiantamentos_ c=new ConcessaoAdiantamentos_();
        c.setContaContabil(id_debito);
        c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
        c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
        c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
        c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
        c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
        c.setDataPagamento(new Date(rs.getDate("DT_PAGTO").getTime()));
        c.setPeriodoAplicacao(30);
        int id_tipo=rs.getInt("ID_TIPO");
        String cpf_cnpj=rs.getString("CPF_CNPJ");
        // Types 1 to 3 have dedicated identifiers and 4 to 9 go to the generic inscription; a null
        // document or a type outside 1 to 9 cannot be identified.
        if (cpf_cnpj==null || id_tipo==0 || id_tipo>9)
        {
          log.addLogItem("Concessão adiantamentos - Conta: 894310000", "Problema na identificação do fornecedor.","CPF/CNPJ: "+cpf_cnpj+"; Tipo:"+rs.getString("TIPO")+"; Id.: "+rs.getString("ID_LANCTO"), TipoItemLog.Critico);
          // continue leaves the whole row, so the credit-side check below is skipped for this row
          // as well.
          continue;
        }
        boolean problemaId=false;
        try
        {
          switch (id_tipo)
          {
            case 1:
            {
              c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
              break;
            }
            case 2:
            {
              c.getCredor().setCPF(new CPF_(cpf_cnpj));
              break;
            }
            case 3:
            {
              c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
              break;
            }
            default:
            {
              c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo,cpf_cnpj));
            }
          }
        }
        catch (CPF_.CPFInvalidoException e)
        {
          problemaId=true;
        }
        catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException e)
        {
          problemaId=true;
        }
        catch (CNPJ_.CNPJInvalidoException e)
        {
          problemaId=true;
        }
        if (problemaId)
        {
          log.addLogItem("Concessão adiantamentos - Conta: 894310000", "Problema na identificação do fornecedor.","CPF/CNPJ: "+cpf_cnpj+" Tipo pessoa: "+id_tipo, TipoItemLog.Critico);
          continue;
        }
        
        double vl=rs.getDouble("VALOR");
        double vl_inicial=0.0;
        // Splits the value by month: with mes 5, a row from month 3 with 100 gives opening 100 and
        // movement 0. A row from month 5 keeps 100 as movement. Without calcularSaldoAnterior only
        // month 5 rows arrive, so the opening value stays 0.
        if (rs.getInt("MES")<mes)
        {
          vl_inicial=vl;
          vl=0.0;
        }


        // The debit side passes the opening and month values in the second and fourth slots, while
        // the credit side passes them in the first and third. The last argument is true when the
        // debit nature is "C". The entry is kept only when this call returns true.
        if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),0,vl_inicial, 0,vl, rs.getString("NATUREZA_DEBITO").equals("C")))
        {
          ContaCorrente cc=adiantamentos.get(c.getIdCorrente());
          if (cc==null)
          {
            // The first entry for a key is stored as is; later entries with the same key are added
            // into its movement by acumular.
            adiantamentos.put(c.getIdCorrente(), c);
          }
          else
          {
            MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
          }
        }
      }
      // Mirrors the debit branch for the credit side, with the credit account, the credit nature
      // and the swapped argument slots.
      if (contasset.contains(id_credito))
      {
        ConcessaoAdiantamentos_ c=new ConcessaoAdiantamentos_();
        c.setContaContabil(id_credito);
        c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
        c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
        c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
        c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
        c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
        c.setDataPagamento(new Date(rs.getDate("DT_PAGTO").getTime()));
        c.setPeriodoAplicacao(30);
        int id_tipo=rs.getInt("ID_TIPO");
        String cpf_cnpj=rs.getString("CPF_CNPJ");
        if (cpf_cnpj==null || id_tipo==0 || id_tipo>9)
        {
          // The message also prints the commitment number, which was already set on the entry
          // above.
          log.addLogItem("Concessão adiantamentos - Conta: 894310000", "Problema na identificação do fornecedor.","CPF/CNPJ: "+cpf_cnpj+"Emp.: "+c.getNumeroEmpenho()+" Veja se o problema é abertura de exercício ou lancto por variação", TipoItemLog.Critico);
          continue;
        }
        boolean problemaId=false;
        try
        {
          switch (id_tipo)
          {
            case 1:
            {
              c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
              break;
            }
            case 2:
            {
              c.getCredor().setCPF(new CPF_(cpf_cnpj));
              break;
            }
            case 3:
            {
              c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
              break;
            }
            default:
            {
              c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo,cpf_cnpj));
            }
          }
        }
        catch (CPF_.CPFInvalidoException e)
        {
          problemaId=true;
        }
        catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException e)
        {
          problemaId=true;
        }
        catch (CNPJ_.CNPJInvalidoException e)
        {
          problemaId=true;
        }
        if (problemaId)
        {
          log.addLogItem("Concessão adiantamentos - Conta: 894310000", "Problema na identificação do fornecedor.","CPF/CNPJ: "+cpf_cnpj+" Tipo pessoa: "+id_tipo, TipoItemLog.Critico);          
          continue;
        }
        double vl=rs.getDouble("VALOR");
        double vl_inicial=0.0;
        if (rs.getInt("MES")<mes)
        {
          vl_inicial=vl;
          vl=0.0;
        }
        
        // Same split as the debit side, but the values fill the first and third slots and the
        // nature tested is NATUREZA_CREDITO.
        if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(),vl_inicial, 0,vl, 0, rs.getString("NATUREZA_CREDITO").equals("C")))
        {
          ContaCorrente cc=adiantamentos.get(c.getIdCorrente());
          if (cc==null)
          {
            adiantamentos.put(c.getIdCorrente(), c);
          }
          else
          {
            MovimentoContabil_.acumular(cc.getMovimentoContabil(),c.getMovimentoContabil());
          }
        }
      }
    }
    }
    finally
    {
      // Closes the statement, which also releases the result set.
      ps.close();
    }
    // Appends one entry per current-account key, after the statement is closed; entries come in
    // HashMap order, not query order.
    entradas.addAll(adiantamentos.values());
  }
}
