/*
 * Exports the updated planning pieces for a four-month closing, accepting mes 4, 8 or 12 only. It
 * runs the PPA, LDO and LOA exporters in updated mode, each writing its own file into the caminho
 * folder. Each of them is given this exporter's log, mes, relatorio, transacao and validar before
 * exportar is called. Their entries are gathered into one list that is passed to
 * ExportarCadastrosPlanejamento, so the cadastro file must be produced last.
 */
package syriria;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ExportarPecasPlanejamentoAtualizadoGeral extends ExportarSyririaAbstrato
{
  private Acesso acesso;
  private boolean declaracaoNegativa;
  
  public ExportarPecasPlanejamentoAtualizadoGeral(Acesso acesso,boolean declaracaoNegativa)
  {
    this.acesso=acesso;
    this.declaracaoNegativa=declaracaoNegativa;
  }
  
  public boolean suportaValidar(){return false;}
  public boolean suportaRelatorio(){return false;}
  public boolean suportaMes(){return true;}
  
  public void exportar()
  {
    // Any other month is reported through Util.erro and nothing is exported.
    if((mes!=4)&&(mes!=8)&&(mes!=12))
    {
      Util.erro("O mês deve ser 4, 8 ou 12!",(String)null);
      return;
    }
    
    String sql="select ID_SIAFI, ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
    Vector<Object[]> v=acesso.getVector(sql);
    String id_siafi=v.get(0)[0].toString();
    int id_tribunal=Util.extrairInteiro(v.get(0)[1]);
    // Common file prefix made of the SIAFI id, the tribunal id, the exercise and the month
    // formatted with pattern "00", e.g. mes 4 gives "_mes04".
    String nomeArquivo="/"+id_siafi+"_"+id_tribunal+"_ano"+Global.exercicio+"_mes"+Util.formatarDecimal("00",mes);
    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmm");
    // One timestamp, to the minute, is taken once so that all four file names of a run carry the
    // same value.
    String data=sdf.format(new Date());
    List entradas=new ArrayList();

    //PPA
    ExportarPPA ppa=new ExportarPPA(acesso,true,declaracaoNegativa);
    ppa.log=log;
    ppa.mes=mes;
    ppa.relatorio=relatorio;
    ppa.transacao=transacao;
    ppa.validar=validar;
    ppa.caminho=caminho+nomeArquivo+"_"+"ppa_"+data+"_atualizado.xml";
    ppa.exportar();
    // The null check covers exporters that leave their entries unset, as ExportarLDO does with a
    // negative declaration.
    if(ppa.getEntradas()!=null)
      entradas.addAll(ppa.getEntradas());
    
    //LDO
    ExportarLDO ldo=new ExportarLDO(acesso,true,declaracaoNegativa);
    ldo.log=log;
    ldo.mes=mes;
    ldo.relatorio=relatorio;
    ldo.transacao=transacao;
    ldo.validar=validar;
    ldo.caminho=caminho+nomeArquivo+"_"+"ldo_"+data+"_atualizado.xml";
    ldo.exportar();
    if(ldo.getEntradas()!=null)
      entradas.addAll(ldo.getEntradas());
    
    //LOA
    ExportarLOA loa=new ExportarLOA(acesso,true,declaracaoNegativa);
    loa.log=log;
    loa.mes=mes;
    loa.relatorio=relatorio;
    loa.transacao=transacao;
    loa.validar=validar;
    loa.caminho=caminho+nomeArquivo+"_"+"loa_"+data+"_atualizada.xml";
    loa.exportar();
    if(loa.getEntradas()!=null)
      entradas.addAll(loa.getEntradas());
    
    //CadastroUnificado
    ExportarCadastrosPlanejamento cad=new ExportarCadastrosPlanejamento(acesso,entradas,Global.Orgao.id,true);
    cad.log=log;
    cad.mes=mes;
    cad.relatorio=relatorio;
    cad.transacao=transacao;
    cad.validar=validar;
    cad.caminho=caminho+nomeArquivo+"_"+"cadastroplanejamento_"+data+"_atualizado.xml";
    cad.exportar();
  }

  /**
   * Tells the caller that caminho is a folder; each file name is built from it.
   */
  public boolean isCaminhoPasta(){return true;}
  
  public String getDescricao()
  {
    if(declaracaoNegativa)
      return "Peças Planejamento - Atualizada - Declaração Negativa (ver. "+Global.exercicio+"A)";
    else
      return "Peças Planejamento - Atualizada (ver. "+Global.exercicio+"A)";
  }
}
