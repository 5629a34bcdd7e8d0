/*
 * Builds a JasperReports budget-execution report that groups expense lines by the ancestor three
 * parent links above each budget record's own expense, and either shows it on screen or prints it.
 * The constructor stores the period, the organ filter and the output choice, and opens a progress
 * dialog. exibirRelatorio calls getRelatorio, which runs one grouping query and then, for each
 * group, eight sum queries through getMovimento, getEspecial, getEmpenhado, getLiquidado and
 * getPagamento, turning each group into a Tabela bean. The progress dialog is shared state: the
 * constructor shows it, getRelatorio advances it and exibirRelatorio disposes it in a finally
 * block, so one exibirRelatorio call per instance is the intended sequence.
 */
package relatorio.balancete;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalanceteGrupo
{
  private Acesso acesso;
  private DlgProgresso progress;
  private String cmd = "";
  /**
   * Month number compared against EXTRACT(MONTH ...) in every sum query, either as an exact month
   * or as an upper bound.
   */
  private int mes;
  /**
   * Concatenated unquoted into the SQL, so it must already be a valid numeric literal.
   */
  private String exercicio;
  private String titulo;
  private String orgao;
  /**
   * Inserted verbatim inside IN (...), so it must be a ready-made, comma-separated list of organ
   * ids in SQL form.
   */
  private String where;
  /**
   * True opens an on-screen viewer; false sends the report straight to the printer.
   */
  private Boolean ver_tela = true;
  
  /**
   * Opens the progress dialog with no maximum yet; getRelatorio sets the maximum once the row
   * count is known. The update(getGraphics()) call paints the dialog immediately instead of
   * waiting for the event queue, because the report work that follows runs on the same thread.
   */
  public RptBalanceteGrupo(Dialog dlg, Acesso a, Boolean visualizar, int mes, String exercicio, String titulo, String where)
  {
    acesso = a;
    ver_tela = visualizar;
    this.mes = mes;
    this.exercicio = exercicio;
    this.titulo = titulo;
    this.where = where;
    
    progress = new DlgProgresso(dlg, 0, 0);
    progress.getLabel().setText("Preparando relatório...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    progress.update(progress.getGraphics());
  }
  
  /**
   * Rows are collected first and header data second, so the progress bar moves during the longest
   * part. Anything thrown outside the inner try blocks, such as from the signature query, leaves
   * this method, but the dialog is still disposed.
   */
  public void exibirRelatorio()
  {
    InputStream gif_data = null;
    String cidade = null;
    String estado = null;
    String setor = null;
    String orgao = null;
    
    try
    {
    List lista = getRelatorio();
    
    JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
    
    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

    EddyDataSource.Query qry = acesso.newQuery(sql);
    
    byte[] brasao_bytes = null;
    try
    {
      // Any exception while reading the organ row is only printed, and the name, city, state and
      // crest stay null, so the report can still be filled with empty header fields.
      qry.next();
      orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter orgao. " + e);
    }
    
    // The logo parameter is only put when crest bytes exist, so otherwise the template receives no
    // value for it.
    ImageIcon brasao = new ImageIcon();
    if (brasao_bytes != null) {
      brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
    }
    // Footer text is the logged-in user's name, a dash, and the current date formatted by Util.
    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());
    
    Map parametros = new HashMap();
    // Produces "REFERÊNCIA: <titulo>/<exercicio>" from the constructor arguments.
    parametros.put("subtitulo", "REFERÊNCIA: " + titulo + "/" + exercicio);
    parametros.put("municipio", cidade);
    if (brasao_bytes != null) {
      parametros.put("logo", brasao.getImage());
    }
    parametros.put("orgao", orgao);
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    parametros.put("estado", estado);
    parametros.put("setor", setor);
    // Takes the exercise from Global, while the row queries use the exercicio passed to the
    // constructor.
    parametros.put("exercicio",String.valueOf(Global.exercicio));

    // Signatures are read for Global.exercicio, and next() is called once, so the first matching
    // row supplies all eight values.
    sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
    EddyDataSource.Query qry_as = acesso.newQuery(sql);
    qry_as.next();
    String assinal = qry_as.getString("ASSINATURA1");
    String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
    String assina2 = qry_as.getString("ASSINATURA2");
    String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
    String assina3 = qry_as.getString("ASSINATURA3");
    String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
    
    parametros.put("assinatura1", assinal);
    parametros.put("cargo_assina1", cargo_assinal);
    parametros.put("assinatura2", assina2);
    parametros.put("cargo_assina2", cargo_assina2);
    parametros.put("assinatura3", assina3);
    parametros.put("cargo_assina3", cargo_assina3);
    parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
    parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));
    
    if (brasao_bytes != null) {
      parametros.put("img", gif_data);
    }
    
    try
    {
      // The compiled template comes from the classpath, and the stream is closed in finally
      // whether or not filling succeeds.
      InputStream input = getClass().getResourceAsStream("/rpt/balancetegrupo.jasper");
      JasperPrint impressao;
      try
      {
        impressao = JasperFillManager.fillReport(input, parametros, ds);
      }
      finally
      {
        if (input != null) {
          input.close();
        }
      }
      if (ver_tela.booleanValue())
      {
        // The false argument keeps the application running when the viewer window is closed.
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      }
      else
      {
        // The progress dialog is hidden first so it does not sit over the printing, and
        // printReport is called with false to skip the print dialog.
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }
    }
    catch (Exception e)
    {
      // Covers template loading, filling and printing failures with a message box and a console
      // line.
      JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e);
    }
    }
    finally
    {
      // Runs on every path, including exceptions from getRelatorio or the signature query.
      progress.dispose();
    }
  }
  
  /**
   * Each grouping row gives the group id, its name and the sum of budgeted amounts for the
   * exercise and organs. The inner joins mean that only records with a full chain of five
   * ancestors through G and C are counted. The result is ordered by group id.
   */
  public List getRelatorio()
  {
    List lista = new ArrayList();
    
    String sql = "SELECT G.ID_DESPESA, G.NOME, SUM(FH.VL_ORCADA)\nFROM CONTABIL_FICHA_DESPESA FH\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" + "WHERE FH.ID_EXERCICIO = " + exercicio + " AND FH.ID_ORGAO IN (" + where + ")" + "\nGROUP BY G.ID_DESPESA, G.NOME" + "\nORDER BY G.ID_DESPESA";
    
    Vector qry = acesso.getMatrizPura(sql);
    // Maximum is size minus one so that the last index fills the bar. With no rows it becomes -1
    // and the loop body never runs.
    progress.setMaxProgress(qry.size() - 1);
    for (int i = 0; i < qry.size(); i++)
    {
      progress.setProgress(i);
      
      Object[] itm = (Object[])qry.get(i);
      Tabela tab = new Tabela();
      // The label is the group id masked with "#.#.##.##", followed by a space and the group name.
      tab.setDespesa(Util.mascarar("#.#.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
      tab.setOrcada(Util.extrairDouble(itm[2]));
      
      
      // Each helper runs its own query for this group, so every row costs eight further round
      // trips.
      double vl_movimento = getMovimento(Util.extrairStr(itm[0]));
      double vl_especial = getEspecial(Util.extrairStr(itm[0]));
      
      tab.setMovimento(vl_movimento);
      tab.setEspecial(vl_especial);
      // Available resources equal budget plus movement credits plus special credits. For example,
      // 1000 + 200 + 50 = 1250.
      tab.setRecurso(Util.extrairDouble(itm[2]) + vl_movimento + vl_especial);
      
      
      // The true call gives the value for the selected month only, and the false call gives the
      // total from the start of the year through that month.
      double vl_valor1 = getEmpenhado(Util.extrairStr(itm[0]), true);
      double vl_valor2 = getEmpenhado(Util.extrairStr(itm[0]), false);
      
      tab.setValor1(vl_valor1);
      tab.setValor2(vl_valor2);
      
      // The balance is resources minus the cumulative committed amount. Continuing the example,
      // 1250 − 900 = 350.
      double saldo = Util.extrairDouble(itm[2]) + vl_movimento + vl_especial - vl_valor2;
      tab.setSaldo(saldo);
      
      double vl_valor3 = getLiquidado(Util.extrairStr(itm[0]), true);
      double vl_valor4 = getLiquidado(Util.extrairStr(itm[0]), false);
      
      tab.setValor3(vl_valor3);
      tab.setValor4(vl_valor4);
      
      // Cumulative committed minus cumulative liquidated. For example, 900 − 600 = 300.
      double saldo1 = vl_valor2 - vl_valor4;
      tab.setSaldo1(saldo1);

      double vl_valor5 = getPagamento(Util.extrairStr(itm[0]), true);
      double vl_valor6 = getPagamento(Util.extrairStr(itm[0]), false);
      
      tab.setValor5(vl_valor5);
      tab.setValor6(vl_valor6);
      
      // Cumulative liquidated minus cumulative paid. For example, 600 − 450 = 150.
      tab.setDivida(vl_valor4 - vl_valor6);
      
      lista.add(tab);
    }
    
    return lista;
  }
  
  /**
   * Sums credits tied to budget records of type 'O' or 'S' for the group, the exercise and the
   * organs, through month mes. An aggregate with no GROUP BY always returns exactly one row, even
   * when nothing matches, which is what lets qry.get(0) be read without a size check.
   */
  public double getMovimento(String id_despesa)
  {
    String condicao = "";

    condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= " + mes;

    
    String sql = "SELECT SUM(CR.VALOR) \nFROM CONTABIL_CREDITO CR \nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\nWHERE FH.TIPO_FICHA IN ('O', 'S')\nAND CR.ID_EXERCICIO = " + exercicio + "\nAND CR.ID_ORGAO IN (" + where + ")" + "\nAND G.ID_DESPESA = " + Util.quotarStr(id_despesa) + condicao;
    
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[])qry.get(0);
    
    return Util.extrairDouble(lin[0]);
  }
  
  /**
   * Same shape as getMovimento, but counts only budget records of type 'E' or 'X'.
   */
  public double getEspecial(String id_despesa)
  {
    String condicao = "";
    condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= " + mes;
    
    
    String sql = "SELECT SUM(CR.VALOR) \nFROM CONTABIL_CREDITO CR \nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\nWHERE FH.TIPO_FICHA IN ('E', 'X')\nAND CR.ID_EXERCICIO = " + exercicio + "\nAND CR.ID_ORGAO IN (" + where + ")" + "\nAND G.ID_DESPESA = " + Util.quotarStr(id_despesa) + condicao;
    
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[])qry.get(0);
    
    return Util.extrairDouble(lin[0]);
  }
  
  /**
   * Sums commitments of types 'EMO' and 'EOA' for the group. With mensal set, only month mes is
   * counted; otherwise every month up to and including mes is counted.
   */
  public double getEmpenhado(String id_despesa, boolean mensal)
  {
    String condicao="";
    if (mensal) {
      condicao = " AND EXTRACT(MONTH FROM EM.DATA) = " + mes;
    } else {
      condicao = " AND EXTRACT(MONTH FROM EM.DATA) <= " + mes;
    }
    String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\nWHERE EM.ID_EXERCICIO = " + exercicio + "\nAND EM.ID_ORGAO IN (" + where + ")" + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA') AND G.ID_DESPESA = " + Util.quotarStr(id_despesa) + condicao;
    
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[])qry.get(0);
    
    return Util.extrairDouble(lin[0]);
  }
  
  /**
   * Sums liquidations for the group, filtering by the calendar year of the liquidation date
   * against exercicio rather than by an exercise column. The organ filter applies to the linked
   * commitment. Unlike getEmpenhado, types 'SEO' and 'SOA' are included as well.
   */
  public double getLiquidado(String id_despesa, boolean mensal)
  {
    String condicao="";
    if (mensal) {
      condicao = " AND EXTRACT(MONTH FROM L.DATA) = " + mes;
    } else {
      condicao = " AND EXTRACT(MONTH FROM L.DATA) <= " + mes;
    }

    
    String sql = "SELECT SUM(L.VALOR)\nFROM CONTABIL_LIQUIDACAO L \nINNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\nWHERE EXTRACT(YEAR FROM L.DATA) = " + exercicio + "\nAND EM.ID_ORGAO IN (" + where + ")" + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND G.ID_DESPESA = " + Util.quotarStr(id_despesa) + condicao;
    
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[])qry.get(0);
    
    return Util.extrairDouble(lin[0]);
  }
  
  /**
   * Sums payments for the group, filtering by the payment's own exercise and organ columns. It
   * uses the same four commitment types as getLiquidado and the same mensal rule as getEmpenhado.
   */
  public double getPagamento(String id_despesa, boolean mensal)
  {
    String condicao="";
    if (mensal) {
      condicao = " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
    } else {
      condicao = " AND EXTRACT(MONTH FROM P.DATA) <= " + mes;
    }


    
    String sql = "SELECT SUM(P.VALOR)\nFROM CONTABIL_PAGAMENTO P \nINNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\nWHERE P.ID_EXERCICIO = "+ exercicio + "\nAND P.ID_ORGAO IN (" + where + ")" + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND G.ID_DESPESA = " + Util.quotarStr(id_despesa) + condicao;
    
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[])qry.get(0);
    
    return Util.extrairDouble(lin[0]);
  }
  
  /**
   * Row bean for the report. JRBeanCollectionDataSource reads its values through getters, so the
   * template's field names must match these property names. getRelatorio never sets funcional,
   * unidade or ficha, so they keep their default values.
   */
  public class Tabela
  {

	private String funcional;
    private String unidade;
    private String despesa;
    /**
     * Sum of the budgeted amounts for the group.
     */
    private double orcada;
    
    private double movimento;
    private double especial;
    /**
     * Budget plus both kinds of credit.
     */
    private double recurso;
    
    /**
     * valor1 holds the month's committed amount, and valor2 holds the total through the month.
     */
    private double valor1;
    private double valor2;
    /**
     * Resources minus valor2.
     */
    private double saldo;
    
    /**
     * valor3 holds the month's liquidated amount, and valor4 holds the total through the month.
     */
    private double valor3;
    private double valor4;
    /**
     * valor2 minus valor4.
     */
    private double saldo1;
    
    /**
     * valor5 holds the month's paid amount, and valor6 holds the total through the month.
     */
    private double valor5;
    private double valor6;
    /**
     * valor4 minus valor6.
     */
    private double divida;

    public int getFicha()
    {
      return ficha;
    }
    
    public void setFicha(int ficha)
    {
      this.ficha = ficha;
    }
    
    public String getUnidade()
    {
      return unidade;
    }
    
    public void setUnidade(String unidade)
    {
      this.unidade = unidade;
    }
    
    public String getDespesa()
    {
      return despesa;
    }
    
    public void setDespesa(String despesa)
    {
      this.despesa = despesa;
    }
    
    public double getOrcada()
    {
      return orcada;
    }
    
    public void setOrcada(double orcada)
    {
      this.orcada = orcada;
    }
    
    public double getMovimento()
    {
      return movimento;
    }
    
    public void setMovimento(double movimento)
    {
      this.movimento = movimento;
    }
    
    public double getEspecial()
    {
      return especial;
    }
    
    public void setEspecial(double especial)
    {
      this.especial = especial;
    }
    
    public double getValor1()
    {
      return valor1;
    }
    
    public void setValor1(double valor1)
    {
      this.valor1 = valor1;
    }
    
    public double getValor2()
    {
      return valor2;
    }
    
    public void setValor2(double valor2)
    {
      this.valor2 = valor2;
    }
    
    public double getSaldo()
    {
      return saldo;
    }
    
    public void setSaldo(double saldo)
    {
      this.saldo = saldo;
    }
    
    public double getValor3()
    {
      return valor3;
    }
    
    public void setValor3(double valor3)
    {
      this.valor3 = valor3;
    }
    
    public double getValor4()
    {
      return valor4;
    }
    
    public void setValor4(double valor4)
    {
      this.valor4 = valor4;
    }
    
    public double getDivida()
    {
      return divida;
    }
    
    public void setDivida(double divida)
    {
      this.divida = divida;
    }

	/**
	 * @return the recurso
	 */
	public double getRecurso() {
		return recurso;
	}

	/**
	 * @param recurso the recurso to set
	 */
	public void setRecurso(double recurso) {
		this.recurso = recurso;
	}

	/**
	 * @return the funcional
	 */
	public String getFuncional() {
		return funcional;
	}

	/**
	 * @param funcional the funcional to set
	 */
	public void setFuncional(String funcional) {
		this.funcional = funcional;
	}
	public double getSaldo1()
    {
      return saldo1;
    }
    
    public void setSaldo1(double saldo1)
    {
      this.saldo1 = saldo1;
    }
    
    public double getValor5()
    {
      return valor5;
    }
    
    public void setValor5(double valor5)
    {
      this.valor5 = valor5;
    }
    
    public double getValor6()
    {
      return valor6;
    }
    
    public void setValor6(double valor6)
    {
      this.valor6 = valor6;
    }
    
    /**
     * Backs getFicha and setFicha above, even though it is declared after them.
     */
    private int ficha;
  }
}
