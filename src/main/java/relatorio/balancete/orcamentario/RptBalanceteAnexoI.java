/*
 * Builds a report that sets revenue sums against expense sums for the chosen bodies and period,
 * fills a compiled JasperReports layout with them, and then shows the result in a viewer or sends
 * it to the printer. The constructor stores the settings and opens a progress dialog.
 * exibirRelatorio then calls getDetalhes, which moves that dialog while it runs one sum query per
 * revenue and expense heading through the Soma_* helpers. getDetalhes returns two-column Tabela
 * rows, plus a last Tabela whose subrpt list of SubRelatorio lines holds category totals and the
 * surplus or deficit line. SubRptDataSource hands those rows to the engine field by field; every
 * query shares the where, data1 and data2 fields and the global exercise.
 */
package relatorio.balancete.orcamentario;

import componente.Acesso;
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
import java.util.Vector;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalanceteAnexoI
{

  /**
   * Database access used by every query; the caller's connection is kept and passed through, not
   * opened here.
   */
  private Acesso acesso;
  /**
   * Created in the constructor, advanced inside getDetalhes, and disposed in the finally block of
   * exibirRelatorio.
   */
  private DlgProgresso progress;
  /**
   * Placed verbatim inside every "ID_ORGAO IN (...)" clause, so it must be a comma-separated list
   * of body ids that is valid as SQL.
   */
  private String where = "";
  /**
   * When true the filled report opens in a viewer; when false it goes straight to the printer.
   */
  private Boolean ver_tela = true;
  /**
   * Start and end of the period; each query converts them with Util.parseSqlDate for the current
   * database, while the report title shows them as given.
   */
  private String data1 = "";
  private String data2 = "";

  /**
   * Stores the settings and shows the progress dialog at once; no query runs until exibirRelatorio
   * is called.
   */
  public RptBalanceteAnexoI(Dialog dlg, Acesso acessoBanco, String condicao, Boolean visualizar, String data1, String data2)
  {
    acesso = acessoBanco;
    ver_tela = visualizar;
    where = condicao;
    this.data1 = data1;
    this.data2 = data2;

    progress = new DlgProgresso(dlg, 0, 0);
    progress.getLabel().setText("Preparando relatório...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    // Paints the dialog immediately so its label appears before the long queries block the calling
    // thread.
    progress.update(progress.getGraphics());
  }

  /**
   * Builds the rows first, then reads header data for the current body and the selected bodies,
   * sets the parameters, fills the layout and shows or prints it; the progress dialog is disposed
   * whether filling succeeds or fails.
   */
  public void exibirRelatorio()
  {
    InputStream gif_data = null;
    String cidade = "", estado = "", setor = "", strorg = "";
    String sql = null;
    // Runs every total query and moves the progress bar; the rest of this method only reads header
    // data.
    List lista = getDetalhes();
    SubRptDataSource ds = new SubRptDataSource(lista);

    // Header data comes from the logged-in body in Global.Orgao.id, not from the where list.
    sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    ResultSet qry = acesso.getQuery(sql);
    byte[] brasao_bytes = null;
    try
    {
      // If no row comes back, the getters throw and the catch keeps the empty defaults for name,
      // city and state.
      qry.next();

      strorg = Util.mascarar("##.##.##", qry.getString(1));
      strorg += " - " + qry.getString(2);

      brasao_bytes = qry.getBytes(3);
      cidade = qry.getString(4);
      estado = qry.getString(5);
      qry.getStatement().close();
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter orgao. " + e);
    }

    // An empty icon is used when the body has no stored crest; the logo parameter is set only when
    // crest bytes exist.
    ImageIcon brasao = new ImageIcon();
    if (brasao_bytes != null)
    {
      brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
    }

    // Footer text: the user name, a dash, and today's date as formatted by Util.parseSqlToBrDate.
    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new Date());

    // Lists every selected body, one per line and each line ending in a newline, for the report
    // header.
    sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + where + ")";
    qry = acesso.getQuery(sql);
    String nome_orgao = "";
    try
    {
      while (qry.next())
      {
        nome_orgao += Util.mascarar("##.##.##", qry.getString(1));
        nome_orgao += " - " + qry.getString(2) + "\n";
      }
      qry.getStatement().close();
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter orgao. " + e);
    }

    // Keys are matched by name against the parameters declared in balancete_anexoI.jasper.
    Map parametros = new HashMap();
    parametros.put("municipio", cidade);

    if (brasao_bytes != null)
    {
      parametros.put("logo", brasao.getImage());
    }
    parametros.put("empresa", Global.getRodape());
    parametros.put("nome_orgao", nome_orgao);
    parametros.put("usuario_data", usuario_data);
    parametros.put("estado", estado);
    parametros.put("setor", setor);
    parametros.put("exercicio", "PERÍODO: " + data1 + " À " +data2);
    if (brasao_bytes != null)
    {
      parametros.put("img", gif_data);
    }

    JasperPrint impressao = null;
    try
    {
      // The compiled layout is read from the classpath, and the data source yields the Tabela rows
      // built by getDetalhes.
      impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/balancete_anexoI.jasper"), parametros, ds);
      if (ver_tela)
      {
        // Passing false keeps the application running when the viewer window is closed.
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      }
      else
      {
        // The progress dialog is hidden before printing; passing false prints without showing a
        // print dialog.
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }
    }
    catch (Exception e)
    {
      Util.erro("Falha ao gerar relatorio.", e);
      return;
    }
    finally
    {
      // Runs on success, on failure, and after the early return in the catch.
      progress.dispose();
    }
  }

  /**
   * Returns the report rows: first the two-column listing of revenue and expense headings with
   * their sums, then one last Tabela that carries only the category summary list. One query runs
   * per heading, so run time grows with the number of headings.
   */
  public List getDetalhes()
  {
    List lista = new ArrayList();

    // Next free row index for the revenue column (pa) and the expense column (pb). Each column
    // fills rows from the top on its own, so both sides share the same Tabela objects; e.g. 3
    // shown revenue headings and 5 shown expense headings give 5 Tabela, of which the first 3
    // carry both sides.
    int pa = 0, pb = 0;

    // Revenue headings of the current exercise at levels 0 and 1, ordered by code.
    String sql = "SELECT ID_RECEITA, NOME, NIVEL"
      + "\nFROM CONTABIL_RECEITA"
      + "\nWHERE ID_EXERCICIO = " + Global.exercicio + " and ((NIVEL = '0') OR (NIVEL = '1'))"
      + "\nORDER BY ID_RECEITA";
    System.out.println(sql);
    Vector matriz = acesso.getVector(sql);

    sql = "SELECT ID_DESPESA, NOME, NIVEL"
      + "\nFROM CONTABIL_DESPESA"
      + "\nWHERE ID_EXERCICIO = " + Global.exercicio + " and ((NIVEL = '0') OR (NIVEL = '1'))"
      + "\nORDER BY ID_DESPESA";
    System.out.println(sql);
    Vector matriz_desp = acesso.getVector(sql);

    // percorre receitas e despesas ate o fim da maior das duas listas
    int maxLinhas = Math.max(matriz.size(), matriz_desp.size());
    // The loop index runs from 0 to maxLinhas - 1, so the bar ends full; e.g. 40 revenue and 55
    // expense headings give 55 passes and a maximum of 54.
    progress.setMaxProgress(maxLinhas - 1);

    double total1 = 0;
    double total2 = 0;
    double total3 = 0;
    double total4 = 0;

    for (int i = 0; i < maxLinhas; i++)
    {
      progress.setProgress(i);

      //RECEITA
      if (i < matriz.size())
      {
        // Each row is an Object[] holding code, name and level, in the order they were selected.
        Object[] itm = (Object[]) matriz.get(i);

        // Both sums are fetched for every heading, and the heading's level below decides which one
        // is shown.
        total1 = Soma_Categoria(((String) itm[0]));
        total2 = Soma_SubCategoria(((String) itm[0]));

        total3 = 0;
        total4 = 0;

        // Headings with no postings in either sum get no row, so zero lines are dropped and the
        // later rows move up.
        if (total1 != 0 || total2 != 0)
        {
          Tabela tab;
          // Reuses a row the expense side already created, or appends a new one when this column
          // has run past the end of the list.
          if (lista.size() <= pa)
          {
            tab = new Tabela();
            lista.add(tab);
          }
          else
          {
            tab = (Tabela) lista.get(pa);
          }
          pa++;

          // Level 0 is shown flush left with its category sum in valor2; level 1 is indented with
          // three spaces and its sum goes in valor1.
          if (itm[2].toString().equals("0"))
          {
            tab.setReceita(itm[0].toString() + " " + itm[1].toString());
            tab.setValor2(Util.extrairDouble(total1));
          }
          else
          {
            tab.setReceita("   " + itm[0].toString() + " " + itm[1].toString());
            tab.setValor1(Util.extrairDouble(total2));
          }
        }
      }

      //DESPESA
      if (i < matriz_desp.size())
      {
        Object[] itm_desp = (Object[]) matriz_desp.get(i);

        // Soma_Categ sums commitments whose top ancestor has this code; Soma_Natureza sums those
        // whose ancestor one level below the top has it.
        total3 = Soma_Categ(((String) itm_desp[0]));
        total4 = Soma_Natureza(((String) itm_desp[0]));

        // Uses the same zero filter and row sharing as the revenue side, but with pb.
        if (total3 != 0 || total4 != 0)
        {
          Tabela tab;
          if (lista.size() <= pb)
          {
            tab = new Tabela();
            lista.add(tab);
          }
          else
          {
            tab = (Tabela) lista.get(pb);
          }
          pb++;

          // Level 0 goes flush left with its sum in valor4; level 1 is indented, with its sum in
          // valor3.
          if (itm_desp[2].toString().equals("0"))
          {
            tab.setDespesa(itm_desp[0].toString() + " " + itm_desp[1].toString());
            tab.setValor4(Util.extrairDouble(total3));
          }
          else
          {
            tab.setDespesa("   " + itm_desp[0].toString() + " " + itm_desp[1].toString());
            tab.setValor3(Util.extrairDouble(total4));
          }
        }
      }
    }

    // Sums the period's revenue postings per top category C, six parent links above the ficha's
    // revenue, leaving out codes that start with 9. The inner joins drop fichas whose parent chain
    // is shorter.
    sql = "select C.ID_RECEITA AS ID_CATEGORIA, C.NOME AS CATEGORIA, SUM(LR.VALOR)"
      + "\nfrom CONTABIL_FICHA_RECEITA FH"
      + "\ninner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
      + "\ninner join CONTABIL_RECEITA S ON D.ID_PARENTE = S.ID_REGRECEITA"
      + "\ninner join CONTABIL_RECEITA A ON S.ID_PARENTE = A.ID_REGRECEITA"
      + "\ninner join CONTABIL_RECEITA R ON A.ID_PARENTE = R.ID_REGRECEITA"
      + "\ninner join CONTABIL_RECEITA F ON R.ID_PARENTE = F.ID_REGRECEITA"
      + "\ninner join CONTABIL_RECEITA U ON F.ID_PARENTE = U.ID_REGRECEITA"
      + "\ninner join CONTABIL_RECEITA C ON U.ID_PARENTE = C.ID_REGRECEITA"
      + "\ninner join CONTABIL_LANCTO_RECEITA LR ON LR.ID_FICHA = FH.ID_FICHA AND LR.ID_ORGAO = FH.ID_ORGAO AND LR.ID_EXERCICIO = FH.ID_EXERCICIO"
      + "\nwhere SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) <> '9' AND LR.TIPO IN ('REO', 'ROA')"
      + "\nand FH.ID_EXERCICIO = " + Global.exercicio
      + " AND FH.ID_ORGAO IN (" + where + ")"
      + "\nand lr.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\ngroup by C.ID_RECEITA, C.NOME ORDER BY C.ID_RECEITA"
      ;
    Vector matriz_sub = acesso.getVector(sql);

    //verifica o redutor de receita
    sql = "SELECT SUM(LR.VALOR)"
      + "\nFROM CONTABIL_FICHA_RECEITA FH"
      + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA S ON D.ID_PARENTE = S.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA A ON S.ID_PARENTE = A.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA R ON A.ID_PARENTE = R.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA F ON R.ID_PARENTE = F.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA U ON F.ID_PARENTE = U.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA C ON U.ID_PARENTE = C.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_LANCTO_RECEITA LR ON LR.ID_FICHA = FH.ID_FICHA AND LR.ID_ORGAO = FH.ID_ORGAO AND LR.ID_EXERCICIO = FH.ID_EXERCICIO"
      + "\nWHERE SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '9' AND LR.TIPO IN ('REO', 'ROA')"
      + "\nand lr.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\nand FH.ID_EXERCICIO = " + Global.exercicio
      + " AND FH.ID_ORGAO IN (" + where + ")"
      ;
    // Runs the same walk for categories that start with 9; the single aggregate row holds the
    // amount folded into the category that starts with 1 below.
    Vector qry_soma = acesso.getVector(sql);
    double vl_redutor = Util.extrairDouble(((Object[])qry_soma.get(0))[0]);

    // Sums the period's commitments per expense category C, four parent links above the ficha's
    // expense, keeping C only when it is level 0.
    sql = "SELECT C.ID_DESPESA, C.NOME, SUM(EM.VALOR)"
      + "\nFROM CONTABIL_FICHA_DESPESA FH "
      + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA E ON D.ID_PARENTE = E.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA G ON E.ID_PARENTE = G.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA N ON G.ID_PARENTE = N.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA C ON N.ID_PARENTE = C.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_FICHA = FH.ID_FICHA AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.ID_ORGAO = FH.ID_ORGAO"
      + "\nWHERE C.NIVEL = '0' AND FH.ID_EXERCICIO =" + Global.exercicio
      + "\nAND FH.ID_ORGAO IN (" + where + ") AND EM.TIPO_DESPESA IN ('EMO', 'EOA')"
      + "\nand em.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\nGROUP BY C.ID_DESPESA, C.NOME";
    Vector matriz_desp1 = acesso.getVector(sql);

    ArrayList arrsub = null;
    arrsub = new ArrayList();

    // The summary has as many lines as the longer category list; in the extra lines the shorter
    // side leaves its fields unset.
    int max = (matriz_sub.size() <= matriz_desp1.size())
      ? matriz_desp1.size() : matriz_sub.size();
    pa = pb = 0;

    // Running totals of the values the summary shows, used for the final balance line.
    double total_receita = 0, total_despesa = 0;

    Object[] itm_sub;
    Object[] itm_desp1;
    for (int j = 0; j < max; j++)
    {
      SubRelatorio sub = new SubRelatorio();

      if (j < matriz_sub.size())
      {
        itm_sub = (Object[]) matriz_sub.get(j);
        sub.setReceita(itm_sub[1].toString());
        // Category codes starting with 1 get vl_redutor added to both the shown value and the
        // total; e.g. a sum of 1000 with vl_redutor of -150 shows 850.
        if (Util.extrairStr(itm_sub[0]).substring(0, 1).equals("1")){
        sub.setValor1(Util.extrairDouble(itm_sub[2]) + vl_redutor);
        total_receita+=Util.extrairDouble(itm_sub[2]) + vl_redutor;
        }
        else{
          sub.setValor1(Util.extrairDouble(itm_sub[2]));
          total_receita+=Util.extrairDouble(itm_sub[2]);
        }
      }
      // Expense categories are paired with revenue categories by position, not by code.
      if (j < matriz_desp1.size())
      {
        itm_desp1 = (Object[]) matriz_desp1.get(j);
        sub.setDespesa(itm_desp1[1].toString());
        sub.setValor2(Util.extrairDouble(itm_desp1[2]));
        total_despesa+=Util.extrairDouble(itm_desp1[2]);
      }
      arrsub.add(sub);
    }
    SubRelatorio sub = new SubRelatorio();
    // When revenue exceeds expense, the difference goes in the expense column as surplus;
    // otherwise it goes in the revenue column as deficit. E.g. 5000 against 4200 gives a surplus
    // of 800, and equal totals give a deficit of 0.
    if (total_receita > total_despesa){
      sub.setDespesa("SUPERÁVIT NO EXERCÍCIO");
      sub.setValor2(total_receita - total_despesa);
    }
    else{
      sub.setReceita("DÉFICT NO EXERCÍCIO");
      sub.setValor1(total_despesa - total_receita);
    }
    arrsub.add(sub);

    // This last Tabela has no heading text and zero values, and the layout reads its subrpt list.
    Tabela tab = new Tabela();
    tab.setSubrpt(arrsub);
    lista.add(tab);

    return lista;
  }

  /**
   * One summary line holding a revenue category with valor1 and an expense category with valor2,
   * or the balance line; JRBeanCollectionDataSource reads it through these getters.
   */
  public class SubRelatorio
  {

    private String receita;
    private double valor1;
    private double valor2;
    private String despesa;

    public String getReceita()
    {
      return receita;
    }

    public void setReceita(String receita)
    {
      this.receita = receita;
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

    public String getDespesa()
    {
      return despesa;
    }

    public void setDespesa(String despesa)
    {
      this.despesa = despesa;
    }
  }

  /**
   * One row of the main report: a revenue heading with valor1 and valor2, an expense heading with
   * valor3 and valor4, and, for the last row, the summary list.
   */
  public class Tabela
  {

    private String receita;
    private double valor1;
    private double valor2;
    private String despesa;
    private double valor3;
    private double valor4;
    /**
     * Null on every row except the one appended at the end of getDetalhes.
     */
    private ArrayList subrpt;

    public void setReceita(String val)
    {
      receita = val;
    }

    public String getReceita()
    {
      return this.receita;
    }

    public void setValor1(double val)
    {
      valor1 = val;
    }

    public double getValor1()
    {
      return valor1;
    }

    public void setValor2(double val)
    {
      valor2 = val;
    }

    public double getValor2()
    {
      return valor2;
    }

    public void setDespesa(String val)
    {
      despesa = val;
    }

    public String getDespesa()
    {
      return despesa;
    }

    public void setValor3(double val)
    {
      valor3 = val;
    }

    public double getValor3()
    {
      return valor3;
    }

    public void setValor4(double val)
    {
      valor4 = val;
    }

    public double getValor4()
    {
      return valor4;
    }

    public void setSubrpt(ArrayList val)
    {
      subrpt = val;
    }

    public ArrayList getSubrpt()
    {
      return subrpt;
    }
  }

  /**
   * Feeds the Tabela list to JasperReports by position; the engine calls next before reading any
   * field of a row.
   */
  public class SubRptDataSource implements JRDataSource
  {

    private List itens;
    /**
     * The cursor starts before the first row, so the first next call moves to index 0.
     */
    private int i = -1;

    public SubRptDataSource(List arrayitens)
    {
      this.itens = arrayitens;
    }

    /**
     * Advances, then reports whether the new index is still inside the list; an empty list ends at
     * once.
     */
    public boolean next() throws JRException
    {
      i++;
      return (i < itens.size());
    }

    /**
     * Maps layout field names to the getters of the current Tabela, and numbers are returned boxed
     * as Double.
     */
    public Object getFieldValue(JRField campo) throws JRException
    {
      Tabela tb = (Tabela) itens.get(i);

      if ("receita".equals(campo.getName()))
      {
        return tb.getReceita();
      }
      else if ("valor1".equals(campo.getName()))
      {
        return tb.getValor1();
      }
      else if ("valor2".equals(campo.getName()))
      {
        return tb.getValor2();
      }
      else if ("despesa".equals(campo.getName()))
      {
        return tb.getDespesa();
      }
      else if ("valor3".equals(campo.getName()))
      {
        return tb.getValor3();
      }
      else if ("valor4".equals(campo.getName()))
      {
        return tb.getValor4();
      }
      else if ("subrpt".equals(campo.getName()))
      {
        // Wraps the summary list so a subreport can iterate over the SubRelatorio beans.
        return new JRBeanCollectionDataSource(tb.getSubrpt());
      }
      // Any field name not listed here is returned as null.
      return null;
    }
  }

  /**
   * Totals the period's revenue postings of the two listed types whose level-0 ancestor C, six
   * links above the ficha's revenue, has the given code. A SQL NULL sum, meaning no postings,
   * reads as 0 through getDouble, and any failure is printed and also gives 0.
   */
  private double Soma_Categoria(String codigo)
  {
    double out = 0;

    String sql = "SELECT SUM(LR.VALOR)"
      + "\nFROM CONTABIL_FICHA_RECEITA FH "
      + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA S ON D.ID_PARENTE = S.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA A ON S.ID_PARENTE = A.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA R ON A.ID_PARENTE = R.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA F ON R.ID_PARENTE = F.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA U ON F.ID_PARENTE = U.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA C ON U.ID_PARENTE = C.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_LANCTO_RECEITA LR ON LR.ID_FICHA = FH.ID_FICHA AND LR.ID_ORGAO = FH.ID_ORGAO AND LR.ID_EXERCICIO = FH.ID_EXERCICIO"
      + "\nWHERE FH.ID_EXERCICIO =" + Global.exercicio
      + "\nAND FH.ID_ORGAO IN (" + where + ")  AND LR.TIPO IN ('REO', 'ROA')"
      + "\nand lr.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\nAND C.NIVEL = '0' AND C.ID_RECEITA = " + Util.quotarStr(codigo)
      ;
    ResultSet qry = acesso.getQuery(sql);
    try
    {
      qry.next();
      out = qry.getDouble(1);
      qry.getStatement().close();
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter soma da categoria. " + e);
    }

    return out;
  }

  /**
   * Totals the period's commitments whose ancestor N, one level below the top category, has the
   * given code; a sum with no match reads as 0.
   */
  private double Soma_Natureza(String codigo)
  {
    double out = 0;

    String sql = "SELECT SUM(EM.VALOR)"
      + "\nFROM CONTABIL_FICHA_DESPESA FH "
      + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA E ON D.ID_PARENTE = E.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA G ON E.ID_PARENTE = G.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA N ON G.ID_PARENTE = N.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA C ON N.ID_PARENTE = C.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_FICHA = FH.ID_FICHA AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.ID_ORGAO = FH.ID_ORGAO"
      + "\nWHERE FH.ID_EXERCICIO =" + Global.exercicio
      + "\nAND FH.ID_ORGAO IN (" + where + ") AND EM.TIPO_DESPESA IN ('EMO', 'EOA')"
      + "\nand em.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\nAND N.ID_DESPESA = "
      + Util.quotarStr(codigo)
      ;

    ResultSet qry = acesso.getQuery(sql);
    try
    {
      qry.next();
      out = qry.getDouble(1);
      qry.getStatement().close();
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter soma da categoria. " + e);
    }
    return out;
  }

  /**
   * Works like Soma_Natureza but matches the top ancestor C, four links above the ficha's expense,
   * against the code, with no level filter.
   */
  private double Soma_Categ(String codigo)
  {
    double out = 0;

    String sql = "SELECT SUM(EM.VALOR)"
      + "\nFROM CONTABIL_FICHA_DESPESA FH "
      + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA E ON D.ID_PARENTE = E.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA G ON E.ID_PARENTE = G.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA N ON G.ID_PARENTE = N.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_DESPESA C ON N.ID_PARENTE = C.ID_REGDESPESA"
      + "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_FICHA = FH.ID_FICHA AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.ID_ORGAO = FH.ID_ORGAO"
      + "\nWHERE FH.ID_EXERCICIO =" + Global.exercicio
      + " AND FH.ID_ORGAO IN (" + where + ")"
      + "\nand em.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\nAND C.ID_DESPESA = "
      + Util.quotarStr(codigo) + " AND EM.TIPO_DESPESA IN ('EMO', 'EOA')";
    System.out.println(sql);

    ResultSet qry = acesso.getQuery(sql);
    try
    {
      qry.next();
      out = qry.getDouble(1);
      qry.getStatement().close();
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter soma da categoria. " + e);
    }
    return out;
  }

  /**
   * Totals revenue postings whose ancestor U, directly below the level-0 category C, has the given
   * code; when there are no postings the result is 0.
   */
  private double Soma_SubCategoria(String codigo)
  {
    double out = 0;

    String sql = "SELECT SUM(LR.VALOR)"
      + "\nFROM CONTABIL_FICHA_RECEITA FH "
      + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA S ON D.ID_PARENTE = S.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA A ON S.ID_PARENTE = A.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA R ON A.ID_PARENTE = R.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA F ON R.ID_PARENTE = F.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA U ON F.ID_PARENTE = U.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_RECEITA C ON U.ID_PARENTE = C.ID_REGRECEITA"
      + "\nINNER JOIN CONTABIL_LANCTO_RECEITA LR ON LR.ID_FICHA = FH.ID_FICHA AND LR.ID_ORGAO = FH.ID_ORGAO AND LR.ID_EXERCICIO = FH.ID_EXERCICIO"
      + "\nWHERE FH.ID_EXERCICIO =" + Global.exercicio
      + " AND FH.ID_ORGAO IN (" + where + ")"
      + "\nand lr.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
      + "\nAND C.NIVEL = '0' AND U.ID_RECEITA = "
      + Util.quotarStr(codigo) + " AND LR.TIPO IN ('REO', 'ROA')";

    ResultSet qry = acesso.getQuery(sql);
    try
    {
      qry.next();
      out = qry.getDouble(1);
      qry.getStatement().close();
    }
    catch (Exception e)
    {
      System.out.println("Falha ao obter soma da categoria. " + e);
    }
    return out;
  }
}
