/*
 * Writes the LDO (inicial or atualizada) XML file for the current exercise. exportar fills the
 * descriptor from the organ row. It then either marks the document as a negative declaration or
 * loads the PPA's legislation, fiscal targets and prioritized programs. The content entries are
 * sorted by ordem, the transaction is committed and the XStream output is written to caminho. The
 * fields id_ppa and quantidadeProgramas are shared between the helpers, so exportar must set
 * id_ppa first and run exportarProgramasPriorizados before exportarSumarioLDO. prepararXStream
 * sets up the aliases and converters, and is called when the stream is created and again just
 * before serialization.
 */
package syriria;

import syriria.ppl.xml.AcaoGoverno_;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.Entidade_;
import syriria.ppl.xml.LegislacaoMunicipal_;
import syriria.ppl.xml.ProgramaContinuadoAnual_;
import syriria.ppl.xml.ProgramaNaoContinuado_;
import syriria.ppl.xml.ldo.Acao_;
import syriria.ppl.xml.ldo.CodigoPrograma_;
import syriria.ppl.xml.ldo.ExecucaoAcaoLDO_;
import syriria.ppl.xml.ldo.LDO_;
import syriria.ppl.xml.ldo.ListaProgramasPriorizados_;
import syriria.ppl.xml.ldo.MetasFiscais_;
import syriria.ppl.xml.ldo.SumarioLDO_;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ExportarLDO extends ExportarSyririaAbstrato
{
  /**
   * PPA whose ANO1..ANO4 includes Global.exercicio; set in exportar and then used by every PPA
   * query in the helpers.
   */
  private int id_ppa;
  private Acesso acesso;
  private XStream xstream;
  /**
   * Sorted LDO content list, exposed through getEntradas so a caller can merge it with other
   * exporters' entries; it is not assigned in the negative-declaration branch.
   */
  private List entradas;
  /**
   * Selects updated mode, which changes the root element name, the TipoDocumento and whether
   * MesExercicio is written.
   */
  private boolean atualizado;
  private boolean declaracaoNegativa;
  /**
   * Count of prioritized programs; incremented by exportarProgramasPriorizados and read by
   * exportarSumarioLDO.
   */
  private int quantidadeProgramas;
  
  public ExportarLDO(Acesso acesso,boolean atualizado,boolean declaracaoNegativa)
  {
    this.acesso=acesso;
    this.atualizado=atualizado;
    this.declaracaoNegativa=declaracaoNegativa;
  }
  
  /**
   * Runs six SUM(VALOR1) queries on PPA_DEMONSTRATIVO for id_ppa and the exercise and stores each
   * total in one MetasFiscais_. A zero total logs an Atencao item but does not stop the export,
   * and SQL errors are rethrown unchecked.
   */
  private void exportarMetasFiscais(List<CadastroSyriria> entradas)
  {
    try
    {
      MetasFiscais_ mf=new MetasFiscais_();
      String sql;

      // SUM always yields one row; when nothing matches the value is SQL NULL, which getDouble
      // reads as 0, so the zero check covers both missing and zero-valued lines.
      sql= "select sum(VALOR1) from PPA_DEMONSTRATIVO where upper(DESCRICAO) like '%DESPESA TOTAL%' and TIPO = 'D01' and ID_PPA = "+id_ppa+" and EXERCICIO = "+Global.exercicio;
      ResultSet rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
      rs.next();
      mf.setMetasDespesasAnuais(rs.getDouble(1));
      if(rs.getDouble(1) == 0)
        log.addLogItem("Mestas Fiscais","Metas Previstas: 'Despesa Total' não preenchido.","Demonstrativo I - PPA",TipoItemLog.Atencao);
      // Each statement is closed before the next query reuses rs.
      rs.getStatement().close();

      sql= "select sum(VALOR1) from PPA_DEMONSTRATIVO where upper(DESCRICAO) like '%RECEITA TOTAL%' and TIPO = 'D01' and ID_PPA = "+id_ppa+" and EXERCICIO = "+Global.exercicio;
      rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
      rs.next();
      mf.setMetasReceitasAnuais(rs.getDouble(1));
      if(rs.getDouble(1) == 0)
        log.addLogItem("Mestas Fiscais","Metas Previstas: 'Receita Total' não preenchido.","Demonstrativo I - PPA",TipoItemLog.Atencao);
      rs.getStatement().close();

      // The two debt queries have no TIPO = 'D01' filter and match any row whose description
      // contains all three fragments.
      sql= "select sum(VALOR1) from PPA_DEMONSTRATIVO where upper(descricao) like '%VIDA%' and upper(descricao) like '%MONTANTE%' and upper(descricao) like '%FLUTUANTE%' and ID_PPA = "+id_ppa+" and EXERCICIO = "+Global.exercicio;
      rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
      rs.next();
      mf.setMontanteDaDividaFlutuante(rs.getDouble(1));
      if(rs.getDouble(1) == 0)
        log.addLogItem("Mestas Fiscais","Metas Previstas: 'Montante da Dívida Flutuante' não preenchido.","Demonstrativo I - PPA",TipoItemLog.Atencao);
      rs.getStatement().close();

      sql= "select sum(VALOR1) from PPA_DEMONSTRATIVO where upper(descricao) like '%VIDA%' and upper(descricao) like '%MONTANTE%' and upper(descricao) like '%FUNDADA%' and ID_PPA = "+id_ppa+" and EXERCICIO = "+Global.exercicio;
      rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
      rs.next();
      mf.setMontanteDaDividaFundada(rs.getDouble(1));
      if(rs.getDouble(1) == 0)
        log.addLogItem("Mestas Fiscais","Metas Previstas: 'Montante da Dívida Fundada' não preenchido.","Demonstrativo I - PPA",TipoItemLog.Atencao);
      rs.getStatement().close();

      sql= "select sum(VALOR1) from PPA_DEMONSTRATIVO where upper(DESCRICAO) like '%RESULTADO NOMINAL%' and TIPO = 'D01' and ID_PPA = "+id_ppa+" and EXERCICIO = "+Global.exercicio;
      rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
      rs.next();
      mf.setResultadoNominal(rs.getDouble(1));
      if(rs.getDouble(1) == 0)
        log.addLogItem("Mestas Fiscais","Metas Previstas: 'Resultado Nominal' não preenchido.","Demonstrativo I - PPA",TipoItemLog.Atencao);     
      rs.getStatement().close();

      sql= "select sum(VALOR1) from PPA_DEMONSTRATIVO where upper(DESCRICAO) like '%RESULTADO PRIM%' and TIPO = 'D01' and ID_PPA = "+id_ppa+" and EXERCICIO = "+Global.exercicio;
      rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
      rs.next();      
      if(rs.getDouble(1)==0)
        log.addLogItem("Mestas Fiscais","Metas Previstas: 'Resultado Primário' não preenchido.","Demonstrativo I - PPA",TipoItemLog.Atencao);
      mf.setResultadoPrimario(rs.getDouble(1));
      rs.getStatement().close();
      
      // Appended in query order; its final position is set by the sort in exportar.
      entradas.add(mf);
    }
    catch(SQLException ex){throw new RuntimeException(ex);}
  }

  private void exportarSumarioLDO(SumarioLDO_ sumario)
  {
    // Must run after exportarProgramasPriorizados, otherwise the count is still 0.
    sumario.setQuantidadeProgramas(quantidadeProgramas);
  }
  
  public void exportar()
  {
    // Reset so that a second exportar call does not add to the previous count.
    quantidadeProgramas=0;
    xstream=new XStream();
    prepararXStream(xstream,false,atualizado);
    LDO_ ldo=new LDO_(Global.exercicio,atualizado);
    
    //Descritor
    ldo.getDescritor().AnoExercicio=Global.exercicio;
    ldo.getDescritor().DataCriacaoXML=Util.parseDateToXML(new Date());
    if(atualizado)
      ldo.getDescritor().MesExercicio=mes;
    // Expects at least one organ row: ID_TRIBUNAL goes to Entidade and ID_SIAFI to Municipio.
    String sql="SELECT ID_TRIBUNAL, ID_SIAFI FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
    Vector v=acesso.getMatrizPura(sql);
    Object l[]=(Object[])v.get(0);
    ldo.getDescritor().Entidade=Util.extrairInteiro(l[0]);
    ldo.getDescritor().Municipio=Util.extrairInteiro(l[1]);

    if(!atualizado) //LDO inicial
      ldo.getDescritor().TipoDocumento="PLAN-LDO-INICIAL";
    else
      ldo.getDescritor().TipoDocumento="PLAN-LDO-ATUALIZADA"; //LDO atualizada

    //LDO
    List entradas;
    v=null;
    try
    {
      if(declaracaoNegativa)
      {
        // With a negative declaration the legislation, summary and content are nulled. No PPA
        // query, sort or commit runs, and entradas is left as it was.
        ldo.setDeclaracaoNegativa("Nenhum dado a declarar");
        ldo.setLegislacao(null);
        ldo.setSumarioLDO(null);
        ldo.setLDOConteudo(null);
      }
      else
      {
        // Takes the first PPA row whose four-year range contains the exercise.
        sql="SELECT ID_PPA FROM PPA WHERE ANO1 = "+Global.exercicio+" OR ANO2 = "+Global.exercicio+" OR ANO3 = "+Global.exercicio+" OR ANO4 = "+Global.exercicio;
        try
        {
          // If no PPA matches, Util.erro reports it and the method continues with the id_ppa
          // already held.
          id_ppa=Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]);
        }
        catch(Exception e){Util.erro("Verifique o cadastro do PPA relativo ao exercício atual.",e.getMessage());}
        sql="SELECT NUMERO_LEGISLACAO, DATA_PUBLICACAO, DATA_VIGENCIA, MODALIDADE,  TIPO_LEGISLACAO FROM PPA WHERE ID_PPA = "+id_ppa;
        v=acesso.getMatrizPura(sql);
        l=(Object[])v.get(0);
        ldo.getLegislacao().Numero=Util.extrairStr(l[0]);
        // Accepts 1 to 20 letters or digits, a slash and four digits, e.g. "123/2011"; "123-2011"
        // logs a Critico item but the export goes on.
        if(!Util.gramaticaConfere("[A-Za-z0-9]{1,20}/[0-9]{4}",ldo.getLegislacao().Numero))
          log.addLogItem("LDO","Número da legislação inválido.","Legislação: "+ldo.getLegislacao().Numero,TipoItemLog.Critico);
        if(Util.extrairStr(l[4]).equals(""))
          log.addLogItem("LDO","Nenhum tipo de legislação foi selecionado no LDO.",TipoItemLog.Critico);
        else
          ldo.getLegislacao().setTipo(Util.extrairStr(l[4]).charAt(0));

        // Alias of the document's own content list, so the additions below land in the XML.
        entradas=ldo.getLDOConteudo();
        List<CodigoPrograma_> programas=new ArrayList<CodigoPrograma_>();
        // Order matters: the programs must be collected before exportarSumarioLDO reads
        // quantidadeProgramas.
        exportarMetasFiscais(entradas);
        exportarProgramasPriorizados(programas);
        ListaProgramasPriorizados_ lpp=new ListaProgramasPriorizados_();
        lpp.addAll(programas);
        entradas.add(lpp);
        exportarSumarioLDO(ldo.getSumarioLDO());

        // Every entry must implement CadastroSyririaOrdenado or the cast fails. Entries are output
        // in ascending getOrdem order.
        Collections.sort(entradas,new Comparator()
        {
          // Difference of ordem values, e.g. 3 and 1 give 2, which puts the second entry first.
          public int compare(Object arg0,Object arg1){return ((CadastroSyririaOrdenado)arg0).getOrdem()-((CadastroSyririaOrdenado)arg1).getOrdem();}
        });

        // transacao is inherited from the base class and is committed after all content is
        // gathered.
        transacao.commit();

        setEntradas(entradas);
      }

      String xml=null;
      log.setAndamento("Salvando XML...");
      // Aliases are applied again immediately before serialization.
      prepararXStream(xstream,true,atualizado);
      xml=xstream.toXML(ldo);
      // Removes every \x81 character from the serialized text before the header is added.
      xml=xml.replaceAll("\\x81","");
      // Prepends the XML declaration, because XStream's toXML output has none.
      xml="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"+xml;
      Util.criarArquivoTexto(caminho,xml);
    }
    catch(Exception ex)
    {throw new RuntimeException(ex);}
  }

  /**
   * Configures XStream names for both LDO forms. The root element and the content field are
   * renamed by atualizado. The gen: and aux: aliases give prefixed element names, the Attribute
   * fields become XML attributes, and a custom converter flattens ListaProgramasPriorizados_.
   */
  static void prepararXStream(XStream xstream,boolean prepararParaExportar,boolean atualizado)
  {
      if(atualizado)
      {
        xstream.alias("LDOAtualizada",LDO_.class);
        xstream.aliasField("LDOConteudoAtualizado",LDO_.class,"LDOConteudo");
      }
      else
        xstream.alias("LDOInicial",LDO_.class);
      xstream.alias("MetasFiscais",MetasFiscais_.class);  
      xstream.alias("Acao",Acao_.class); 
      xstream.alias("SumarioLDO",SumarioLDO_.class); 
      xstream.alias("Descritor", Descritor_.class);
      xstream.aliasField("gen:AnoExercicio",Descritor_.class,"AnoExercicio");
      xstream.aliasField("gen:TipoDocumento",Descritor_.class,"TipoDocumento");
      xstream.aliasField("gen:Entidade",Descritor_.class,"Entidade");
      xstream.aliasField("gen:Municipio",Descritor_.class,"Municipio");
      xstream.aliasField("gen:DataCriacaoXML",Descritor_.class,"DataCriacaoXML");
      xstream.aliasField("gen:MesExercicio",Descritor_.class,"MesExercicio");
      xstream.alias("Legislacao",LegislacaoMunicipal_.class);
      xstream.aliasField("aux:Numero",LegislacaoMunicipal_.class,"Numero");
      xstream.aliasField("gen:NumeroAcao",AcaoGoverno_.class,"NumeroAcao");
      xstream.aliasField("gen:TipoAcao",AcaoGoverno_.class,"TipoAcao");
      xstream.aliasField("gen:NumeroAcao",AcaoGoverno_.class,"NumeroAcao");  
      xstream.aliasField("gen:TipoAcao",AcaoGoverno_.class,"TipoAcao");
      xstream.alias("ExecucaoAcaoLDO",ExecucaoAcaoLDO_.class);
      xstream.aliasField("ParQuantidadeMetaFisicaValorCustoFinanceiroExercicio",ExecucaoAcaoLDO_.class,"ParQuantidadeMetaFisicaValorCustoFinanceiroExercicio");  
      xstream.alias("EntidadeOrcamentaria", Entidade_.class);
      xstream.alias("ListaProgramasPriorizados", ListaProgramasPriorizados_.class);
      xstream.aliasField("gen:Orgao",Entidade_.class,"Orgao");
      xstream.aliasField("gen:UO",Entidade_.class,"UO");
      xstream.aliasField("gen:UE",Entidade_.class,"UE");
      // Implicit collections write each IndicadorAnual item directly under the program element,
      // without a wrapper element.
      xstream.addImplicitCollection(ProgramaContinuadoAnual_.class,"IndicadorAnual");
      xstream.addImplicitCollection(ProgramaNaoContinuado_.class,"IndicadorAnual");
      //atributos
      xstream.useAttributeFor("xmlns",Attribute.class);
      xstream.useAttributeFor("xmlns_aux",Attribute.class);
      xstream.useAttributeFor("xmlns_gen",Attribute.class);
      xstream.useAttributeFor("xmlns_xsi",Attribute.class);
      xstream.useAttributeFor("xsi_schemaLocation",Attribute.class);
      xstream.useAttributeFor("Modalidade",Attribute.class);
      xstream.useAttributeFor("Tipo",Attribute.class);
  
      // Maps the underscore field names to colon-qualified attributes, e.g. xmlns_aux is written
      // as xmlns:aux.
      xstream.aliasAttribute("xmlns:aux","xmlns_aux");
      xstream.aliasAttribute("xmlns:gen","xmlns_gen");
      xstream.aliasAttribute("xmlns:xsi","xmlns_xsi");
      xstream.aliasAttribute("xsi:schemaLocation","xsi_schemaLocation");
      xstream.registerConverter(new AttributeConverter());

      xstream.registerConverter(new Converter()
      {
        // Writes one <CodigoPrograma> element per program, holding its code as text, directly
        // inside the list element.
        public void marshal(Object o,HierarchicalStreamWriter writer,MarshallingContext mc)
        {
          ListaProgramasPriorizados_ lpp=(ListaProgramasPriorizados_)o;
          for(CodigoPrograma_ cp:lpp)
          {
            writer.startNode("CodigoPrograma");
            writer.setValue(cp.getCodigoPrograma());
            writer.endNode();
          }
        }

        // Reverses marshal, reading each child's text into cod whatever the child element is
        // named.
        public Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext uc)
        {
          ListaProgramasPriorizados_ lpp=new ListaProgramasPriorizados_();
          while(reader.hasMoreChildren())
          {
            reader.moveDown();
            CodigoPrograma_ cp=new CodigoPrograma_();
            cp.cod=reader.getValue();
            lpp.add(cp);
            reader.moveUp();
          }
          return lpp;
        }

        public boolean canConvert(Class type)
        {
            // Exact class match, so subclasses are not handled by this converter.
            return type.equals(ListaProgramasPriorizados_.class);
        }
      });
  }
  
  public boolean suportaValidar()
  {
    return false;
  }
  
  public boolean suportaRelatorio()
  {
    return false;
  }

  public boolean suportaMes()
  {
    return false;
  }

  public String getDescricao()
  {
    return "LDO inicial (ver. 2012A)";
  }
  
  public List getEntradas(){return entradas;}
  public void setEntradas(List entradas){this.entradas=entradas;}
  
  /**
   * Finds which PPA year equals the exercise and uses it to choose the PRIORIZADO column: ANO1
   * maps to PRIORIZADO, ANO3 to PRIORIZADO3. It then adds each distinct program flagged 'S',
   * ordered by ID_PROGRAMA.
   */
  private void exportarProgramasPriorizados(List<CodigoPrograma_> programas)
  {
    String ano,anoidx=null;
    String sql="select ANO1, ANO2, ANO3, ANO4 from PPA where ID_PPA = "+id_ppa;
    EddyDataSource.Query qry=acesso.newQuery(sql);
    qry.next();
    ano=String.valueOf(Global.exercicio);
    if((ano).equals(qry.getString(1)))anoidx="";
    else if((ano).equals(qry.getString(2)))anoidx="2";
    else if((ano).equals(qry.getString(3)))anoidx="3";
    else if((ano).equals(qry.getString(4)))anoidx="4";
    else Util.erro("Exercicio não encontrado no PPA.","");

    sql=  "SELECT distinct P.ID_PROGRAMA FROM PPA_PROGRAMA P"+
          "\nWHERE P.ID_PPA = "+id_ppa+
          " AND P.PRIORIZADO"+anoidx+" = 'S'"+
          " ORDER BY 1";
    qry=acesso.newQuery(sql);
    // Each program row adds one CodigoPrograma_ and one to the count that SumarioLDO reports.
    while(qry.next())
    {
      CodigoPrograma_ cp=new CodigoPrograma_();
      cp.cod=qry.getString(1);
      programas.add(cp);
      quantidadeProgramas++;
    }
    // An empty list is logged as Critico, and the list is still exported.
    if(quantidadeProgramas==0)
      log.addLogItem("LDO","Nenhum programa priorizado foi encontrado.",TipoItemLog.Critico);
  }
}
