/*
 * Builds a report of tax retentions per commitment from a caller-supplied SQL query: for each row
 * it sums the IRRF and INSS retentions and looks up the liquidation document through separate
 * queries, collecting the results as row beans. exibirRelatorio loads the body's name, state and
 * crest, fills the compiled Jasper template with those beans and parameters, then either opens a
 * viewer or prints directly. The progress dialog opened by the constructor is sized and advanced
 * by getRelatorio and disposed at the end of exibirRelatorio, so the expected use is to construct
 * and then call exibirRelatorio once.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptRetencaoIRRF
{
  private Acesso acesso;
  private DlgProgresso progress;
  private String cmd = "";
  /**
   * When true the filled report opens in a viewer window; when false it goes straight to the
   * printer without a print dialog.
   */
  private Boolean ver_tela = true;
  private String titulo = "";
  private String subtitulo = "";
  private String where_extra = "";
  private boolean imprimirIRRF;
  private boolean imprimirINSS;
  /**
   * When true every query row is kept; when false only rows with a non-zero INSS or IRRF retention
   * reach the report.
   */
  private boolean todos;

  /**
   * The dialog is made visible here and repainted at once, so it stays on screen until
   * exibirRelatorio disposes of it.
   */
  public RptRetencaoIRRF( Acesso a, Boolean visualizar, String sql, String titulo, String subtitulo, boolean mensal, String data1, String data2, int mes, String where_extra, boolean imprimirIRRF, boolean imprimirINSS, Dialog parent, boolean todos )
  {
    acesso = a;
    ver_tela = visualizar;
    this.todos = todos;
    cmd = sql;
    this.titulo = titulo;
    this.subtitulo = subtitulo;
    this.where_extra = where_extra;
    this.imprimirIRRF = imprimirIRRF;
    this.imprimirINSS = imprimirINSS;

    progress = new DlgProgresso( parent, 0, 0 );
    progress.getLabel().setText( "Preparando relatório..." );
    progress.setMinProgress( 0 );
    progress.setVisible( true );
    progress.update( progress.getGraphics() );
  }

  /**
   * One report row; JRBeanCollectionDataSource reads these values through the getters, so renaming
   * a property changes the field name the template must use.
   */
  public class Tabela
  {
    private String empenho;
    private String unidade;
    private String fornecedor;
    private String documento;
    private String pis;
    private String cnpj;
    private String data;
    private String aplicacao;
    private String funcional;
    private double vl_inss;
    private double vl_irrf;
    private double vl_liquidacao;

    public String getEmpenho()
    {
      return empenho;
    }

    public void setEmpenho( String empenho )
    {
      this.empenho = empenho;
    }

    public String getUnidade()
    {
      return unidade;
    }

    public void setUnidade( String unidade )
    {
      this.unidade = unidade;
    }

    public String getFornecedor()
    {
      return fornecedor;
    }

    public void setFornecedor( String fornecedor )
    {
      this.fornecedor = fornecedor;
    }

    public String getDocumento()
    {
      return documento;
    }

    public void setDocumento( String documento )
    {
      this.documento = documento;
    }

    public String getPis()
    {
      return pis;
    }

    public void setPis( String pis )
    {
      this.pis = pis;
    }

    public String getCnpj()
    {
      return cnpj;
    }

    public void setCnpj( String cnpj )
    {
      this.cnpj = cnpj;
    }

    public String getData()
    {
      return data;
    }

    public void setData( String data )
    {
      this.data = data;
    }

    public double getVl_inss()
    {
      return vl_inss;
    }

    public void setVl_inss( double vl_inss )
    {
      this.vl_inss = vl_inss;
    }

    public double getVl_irrf()
    {
      return vl_irrf;
    }

    public void setVl_irrf( double vl_irrf )
    {
      this.vl_irrf = vl_irrf;
    }

    public double getVl_liquidacao()
    {
      return vl_liquidacao;
    }

    public void setVl_liquidacao( double vl_liquidacao )
    {
      this.vl_liquidacao = vl_liquidacao;
    }

    public String getAplicacao()
    {
      return aplicacao;
    }

    public void setAplicacao( String aplicacao )
    {
      this.aplicacao = aplicacao;
    }

    public String getFuncional()
    {
      return funcional;
    }

    public void setFuncional( String funcional )
    {
      this.funcional = funcional;
    }
  }

  public void exibirRelatorio()
  {
    // setor is never assigned, so the template always receives null for it.
    String setor = null;
    String estado = null;
    String orgao = null;

    List lista = getRelatorio();
    JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource( lista );

    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr( Global.Orgao.id );
    ResultSet qry = acesso.getQuery( sql );
    byte[] brasao_bytes = null;

    try
    {
      // The result of next() is not checked; with no matching row the reads throw, the message is
      // printed, and the report is still filled with null name and state and an empty crest.
      qry.next();

      orgao = qry.getString( 1 );
      estado = qry.getString( 4 );
      brasao_bytes = qry.getBytes( 2 );
    }
    catch ( Exception e )
    {
      System.out.println( "Falha ao obter orgao. " + e );
    }
    finally
    {
      try
      {
        // Closing the statement in finally releases the cursor whether or not the reads succeeded.
        qry.getStatement().close();
      }
      catch ( Exception e )
      {
      }
    }

    ImageIcon brasao = new ImageIcon();
    // Without crest bytes the ImageIcon stays empty and the logo parameter is null.
    if ( brasao_bytes != null )
      brasao.setImage( Toolkit.getDefaultToolkit().createImage( brasao_bytes ) );

    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data = usuario_data + Util.parseSqlToBrDate( new Date() );

    Map parametros = new HashMap();

    parametros.put( "orgao", orgao );
    parametros.put( "logo", brasao.getImage() );
    parametros.put( "empresa", Global.getRodape() );
    parametros.put( "usuario_data", usuario_data );
    parametros.put( "titulo", titulo );
    parametros.put( "subtitulo", subtitulo );
    parametros.put( "setor", setor );
    parametros.put( "estado", estado );
    parametros.put( "exercicio", String.valueOf( Global.exercicio ) );

    JasperPrint impressao = null;
    try
    {
      // input is null when the resource is absent, which is why the finally block checks it before
      // closing.
      InputStream input = getClass().getResourceAsStream( "/rpt/retencaoirrf.jasper" );

      try
      {
        impressao = JasperFillManager.fillReport( input, parametros, ds );
      }
      finally
      {
        if ( input != null )
          input.close();
      }

      if ( ver_tela )
      {
        JasperViewer viewer = new JasperViewer( impressao, false );

        viewer.setVisible( true );
      }
      else
      {
        JasperPrintManager.printReport( impressao, false );
      }
    }
    catch ( Exception e )
    {
      // Any failure while filling, viewing or printing is reported here and not rethrown, so the
      // progress dialog below is still disposed.
      JOptionPane.showMessageDialog( null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE );

      e.printStackTrace();
    }

    progress.dispose();
  }

  public List getRelatorio()
  {
    List lista = new ArrayList();

    EddyDataSource.Query qry = acesso.newQuery( cmd );
    // The maximum is the full row count, while setProgress receives i before it is incremented, so
    // the bar reaches at most one less than the count.
    progress.setMaxProgress( qry.getRowCount() );

    int i = 0;
    while ( qry.next() )
    {
      progress.setProgress( i );

      // Each row triggers three more queries (IRRF, INSS and document), so report time grows with
      // the row count times those lookups.
      double vl_irrf = getRetencaoIRRF( qry.getString( "ID_REGEMPENHO" ) );
      double vl_inss = getRetencaoINSS( qry.getString( "ID_REGEMPENHO" ) );

      Tabela tab = new Tabela();
      tab.setData( Util.parseSqlToBrDate( qry.getDate( "DATA" ) ) );
      // A sub-number is appended after a slash only when NUMERO is positive; otherwise the
      // commitment shows the formatted ID_EMPENHO alone, and either way TIPO_DESPESA follows after
      // a space.
      if ( qry.getInt( "NUMERO" ) > 0 )
        tab.setEmpenho( Util.formatar( "0000", qry.getInt( "ID_EMPENHO" ) ) + "/" + Util.formatar( "000", qry.getInt( "NUMERO" ) ) );
      else
        tab.setEmpenho( Util.formatar( "0000", qry.getInt( "ID_EMPENHO" ) ) );

      tab.setEmpenho( tab.getEmpenho() + " " + qry.getString( "TIPO_DESPESA" ) );
      tab.setUnidade( Util.mascarar( "##.##.##", qry.getString( "ID_UNIDADE" ) ) );
      tab.setDocumento( getDocumento( qry.getString( "ID_REGEMPENHO" ) ) );
      tab.setCnpj( qry.getString( "CPF_CNPJ" ) );
      tab.setPis( qry.getString( "PIS" ) );
      tab.setFornecedor( qry.getString( "NOME" ) );
      tab.setAplicacao( qry.getString( "ID_APLICACAO" ) );
      tab.setFuncional( qry.getString( "FUNCIONAL" ) );
      tab.setVl_irrf( vl_irrf );
      tab.setVl_inss( vl_inss );
      tab.setVl_liquidacao( qry.getDouble( "VALOR" ) );

      if ( todos )
        lista.add( tab );
      else
        if ( ( tab.getVl_inss() != 0 ) || ( tab.getVl_irrf() != 0 ) )
          lista.add( tab );
      i++;
    }
    return lista;
  }

  private String getDocumento( String id )
  {
    // An empty id returns an empty document without querying; the id is concatenated unquoted into
    // the SQL, so it must be plain numeric text.
    if ( id.length() == 0 )
      return "";

    String sql = "SELECT DOCUMENTO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id;
    EddyDataSource.Query qry = acesso.newQuery( sql );

    // When several liquidations share the commitment, only the first returned row's document is
    // used.
    if ( qry.next() )
      return qry.getString( "DOCUMENTO" );
    return "";
  }

  /**
   * Sums retentions on 'O' type extra sheets whose plan account matches the codes chosen for the
   * current exercise year.
   */
  private double getRetencaoIRRF( String id )
  {
    if ( id.length() == 0 )
      return 0;

    String where_sql;

    // Years before 2013 use one pair of accounts, exactly 2015 uses another pair, and every other
    // year from 2013 on, including 2014 and 2016 onward, uses the single code in the else branch.
    if ( Global.exercicio < 2013 )
      where_sql = "\nAND P.ID_PLANO IN ('411120431', '411120434')";
    else if ( Global.exercicio == 2015 )
      where_sql = "\nAND P.ID_PLANO IN ('411210301', '411210302')";
    else
      where_sql = "\nAND P.ID_PLANO = '411210300'";

    String sql = "SELECT SUM(R.VALOR) AS TOTAL\n" +
      "FROM CONTABIL_RETENCAO R\n" +
      "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n" +
      "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n" +
      "WHERE F.TIPO_FICHA = 'O' " + where_sql +
      "\nAND ID_REGEMPENHO = " + id;
    EddyDataSource.Query qry = acesso.newQuery( sql );

    // An aggregate SUM returns one row, so the fallback 0 is reached only if the query yields no
    // row at all.
    if ( qry.next() )
      return qry.getDouble( "TOTAL" );
    return 0;
  }

  /**
   * Sums retentions on 'E' type extra sheets for the year-dependent plan accounts: one pair before
   * 2013, a single code from 2013 on.
   */
  private double getRetencaoINSS( String id )
  {
    if ( id.length() == 0 )
      return 0;

    String where_sql;
    if ( Global.exercicio < 2013 )
      where_sql = "\nAND P.ID_PLANO IN ('211110100', '211110200')";
    else
      where_sql = "\nAND P.ID_PLANO = '218810102'";

    // only retentions from liquidations at or after the latest annulled one (or without liquidation)
    String sql = "SELECT SUM(R.VALOR) AS TOTAL\n" +
      "FROM CONTABIL_RETENCAO R\n" +
      "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n" +
      "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n" +
      "WHERE F.TIPO_FICHA = 'E' " + where_sql +
      "\nAND ID_REGEMPENHO = " + id +
      " and (R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from " + 
      "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and " +
      "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";
    // When the commitment has no annulled liquidation, coalesce falls back to the retention's own
    // ID_LIQUIDACAO, making the comparison true so every retention is counted.
    EddyDataSource.Query qry = acesso.newQuery( sql );

    if ( qry.next() )
      return qry.getDouble( "TOTAL" );
    return 0;
  }
}
