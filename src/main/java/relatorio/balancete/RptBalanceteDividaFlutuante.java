/*
 * Builds and shows or prints a Jasper report listing, per account whose plan id starts with 211 or
 * 112, an opening balance, variations, entries, payments and a closing balance, plus header,
 * signature and carry-over totals passed as parameters. The constructor opens a progress dialog,
 * and exibirRelatorio then drives everything: it fills the row list through getRelatorio, reads
 * organ and signature data, adds the restoPagar totals and fills the template. Every query shares
 * the organ-id list in where, the month limit in mes and the exercise in Global.exercicio.
 * exibirRelatorio disposes the progress dialog, so it must be called after construction.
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

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalanceteDividaFlutuante {
  private Acesso acesso;
  private DlgProgresso progress;
  /**
   * Text of a comma-separated organ-id list, spliced as-is into every IN (...) clause below, so it
   * must already be valid SQL list content.
   */
  private String where;
  private Boolean ver_tela = true;
  /**
   * Upper month limit, applied as extract(month from DATA) <= mes in the movement queries and used
   * for the period label.
   */
  private int mes;

  public RptBalanceteDividaFlutuante(Dialog dlg, Acesso a, Boolean visualizar, int mes,String where) {
    acesso = a;
    ver_tela = visualizar;
    this.where =where;
    this.mes = mes;
    //cria progresso
    progress = new DlgProgresso(dlg, 0, 0);
    progress.getLabel().setText("Preparando relatório...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    // Forces an immediate repaint so the dialog shows its text before the long query work starts
    // on this same thread.
    progress.update(progress.getGraphics());
  }

  public void exibirRelatorio() {
    InputStream gif_data = null;
    String cidade = null;
    String estado = null;
    String setor = null;
    String orgao = null;
    // Runs first so the progress bar advances while the detail rows are built; the list then
    // becomes the report's detail data source.
    List lista = getRelatorio();
    JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    EddyDataSource.Query qry = acesso.newQuery(sql);

    byte[] brasao_bytes = null;
    try {
      // Only the first row is read; any failure is just logged, leaving orgao, cidade, estado and
      // brasao_bytes null, and the report still fills without them.
      qry.next();
      orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    } catch (Exception e) {
      System.out.println("Falha ao obter orgao. " + e);
    }
    // adiciona imagem
    javax.swing.ImageIcon brasao = new javax.swing.ImageIcon();
    // The logo parameter is only set when image bytes exist, so the template receives no logo key
    // otherwise.
    if (brasao_bytes != null)
      brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

    // rodape
    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new Date());
    
    // Lists every organ in the where set, one per line, as the masked id, " - " and the name,
    // joined into one multi-line header string.
    sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("+where+")";
    qry = acesso.newQuery(sql);
    String nome_orgao = "";
    try {
      while(qry.next()){
        nome_orgao +=Util.mascarar("##.##.##", qry.getString(1));  
        nome_orgao +=" - "+qry.getString(2)+"\n";
      }
    }catch(Exception e){
      System.out.println("Falha ao obter orgao. " + e);
    }
    
    // conteudo
    Map parametros = new HashMap();
    parametros.put("municipio", cidade);
    parametros.put("nome_orgao", nome_orgao);
    if (brasao_bytes != null)
      parametros.put("logo", brasao.getImage());
    parametros.put("orgao", orgao);
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    parametros.put("estado", estado);
    parametros.put("setor", setor);
    // The Java literal "\\" is a single backslash, so the label reads as the month name, a
    // backslash and the exercise number.
    parametros.put("exercicio", Util.getNomeMes((byte)mes)+"\\"+String.valueOf(Global.exercicio));
    sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
    EddyDataSource.Query qry_as = acesso.newQuery(sql);
    // Signatures and titles come from the first EXERCICIO row of the current exercise; this block
    // is not inside a try, so a failure here leaves the method.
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
    
    //carregar a parte de restos a  pagar
    restoPagar(parametros);

    if (brasao_bytes != null)
      parametros.put("img", gif_data);

    //preview
    JasperPrint impressao = null;
    try {
      // The compiled template is loaded from the classpath; fillReport combines the parameter map
      // with the Tabela beans from ds.
      InputStream input = this.getClass().getResourceAsStream("/rpt/balancete_anexoXVII.jasper");
      impressao = JasperFillManager.fillReport(input, parametros, ds);
      if (ver_tela) {
        // The false flag keeps the JVM running when the viewer window is closed.
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      } else {
        // The dialog is hidden before printing because printReport with false sends the job
        // straight to the default printer without a print dialog.
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }
    } catch (Exception e) {
      javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro",
        javax.swing.JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e);
    }
    // Reached on success and after a caught failure alike, so the progress dialog is always closed
    // here.
    progress.dispose();
  }

  /**
   * Row bean read by JRBeanCollectionDataSource through its getters, so the template's field names
   * must match nome and val1 to val5: opening balance, variation, entries, payments and closing
   * balance.
   */
  public class Tabela {

    private String nome;
    private double val1 = 0;
    private double val2 = 0;
    private double val3 = 0;
    private double val4 = 0;
    private double val5 = 0;

    public String getNome() {
      return nome;
    }

    public void setNome(String nome) {
      this.nome = nome;
    }

    public double getVal1() {
      return val1;
    }

    public void setVal1(double val1) {
      this.val1 = val1;
    }

    public double getVal2() {
      return val2;
    }

    public void setVal2(double val2) {
      this.val2 = val2;
    }

    public double getVal3() {
      return val3;
    }

    public void setVal3(double val3) {
      this.val3 = val3;
    }

    public double getVal4() {
      return val4;
    }

    public void setVal4(double val4) {
      this.val4 = val4;
    }

    public double getVal5() {
      return val5;
    }

    public void setVal5(double val5) {
      this.val5 = val5;
    }
  }

  /**
   * Groups CONTABIL_FICHA_EXTRA by account for plan ids starting with 211 or 112, excluding title
   * 1, and sums VL_ANTERIOR; then it runs three more per-account lookups for each row, so the cost
   * grows with the number of accounts.
   */
  public List getRelatorio() {

    List lista = new ArrayList();
    Tabela tab = null;
    String sql = "SELECT P.ID_PLANO, P.NOME, P.ID_REGPLANO, SUM(FH.VL_ANTERIOR), P.NATUREZA \n" +
      "FROM CONTABIL_FICHA_EXTRA FH\n"+
      "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n"+
      "WHERE FH.ID_TITULO <> 1 AND FH.ID_EXERCICIO = " + Global.exercicio + "\n"+
      "AND FH.ID_ORGAO IN (" + where + ")"+
      "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '211' OR SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '112')"+
      "\nGROUP BY P.ID_PLANO, P.NOME, P.ID_REGPLANO, P.NATUREZA" +
      "\nORDER BY P.ID_PLANO";

      System.out.println(sql);
      Vector qry = acesso.getVector(sql);
      // Maximum is the last row index, so with one row it is 0, and each loop pass sets the
      // current index.
      progress.setMaxProgress(qry.size() - 1);
    for (int i = 0; i < qry.size(); i++) {
      progress.setProgress(i);
      tab = new Tabela();
      Object[] itm = (Object[]) qry.get(i);
      tab.setNome(Util.mascarar("###.##.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
      double vl_anterior = Util.extrairDouble(itm[3]);
      // Variation total for the account up to month mes, stored as val2 and subtracted from the
      // closing balance.
      double vl_cancelar = getVariacao(Util.extrairStr(itm[0]));
      // pega a inscrição
      double val[] = new double[2];
      val = getInscricao(Util.extrairStr(itm[0]));
      tab.setVal1(vl_anterior);
     
      tab.setVal2(vl_cancelar);
      double vl_inscricao = val[0];
      tab.setVal3(vl_inscricao);
      double vl_baixa = val[1];
      tab.setVal4(vl_baixa);
      // Closing balance = opening + entries - (payments + variations); for example 1000 + 300 -
      // (200 + 50) = 1050.
      tab.setVal5(vl_anterior + vl_inscricao - (vl_baixa + vl_cancelar));
      lista.add(tab);
    }
    return lista;
  }

  /**
   * Sums CONTABIL_VARIACAO values for one plan id across the organs in where, for the exercise and
   * months up to mes.
   */
  public double getVariacao(String id) {
    String sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO V\n"+
    "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO AND FH.TIPO_FICHA = V.TIPO_FICHA\n"+
    "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
    "where V.ID_ORGAO IN ("+where+")"+
      "\nand V.ID_EXERCICIO = " + Global.exercicio +
      "\nand extract(month from v.DATA) <= " + mes+
      "\nand P.ID_PLANO = " + Util.quotarStr(id);
      System.out.println(sql);
    Vector qry = acesso.getMatrizPura(sql);
    // An aggregate without GROUP BY returns exactly one row, so row 0 always exists; its value is
    // SQL NULL when nothing matches.
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * Returns the negated sum of variations on fichas with title 1, up to month mes; the argument
   * only picks which filter applies, 1 using Global.condVariacao and any other value the whereSql1
   * rule.
   */
  public double getCancelado(int id_titulo) {
    String whereSql1;
    // Before exercise 2013 only fichas 50 and 54 count; from 2013 on, variations whose VAR event
    // maps to plan 631990000 also count, through the left joins below.
    if(Global.exercicio < 2013){
      whereSql1 = "V.ID_FICHA IN (50, 54)";
    }else{
      whereSql1 = "(p.ID_PLANO IN ( '631990000') or V.ID_FICHA IN (50, 54))";
    }
    
    String whereSql2 = Global.condVariacao;
    String sql = "";
    if(id_titulo == 1){
      sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n"+
    "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.TIPO_FICHA = V.TIPO_FICHA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO\n"+
    "WHERE " + whereSql2 + " AND FH.ID_TITULO = 1"+
    "\nAND V.ID_ORGAO IN ("+where+")"+
    "\nAND V.ID_EXERCICIO = " + Global.exercicio+
    "\nand extract(month from v.DATA) <= " + mes;
    }else{
      sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n"+
    "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.TIPO_FICHA = V.TIPO_FICHA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO\n"+
    "left join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.TIPO_EVENTO = 'VAR' and e.ID_EXERCICIO = v.ID_EXERCICIO\n"+
    "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO\n"+
    "WHERE " + whereSql1 + "  AND FH.ID_TITULO = 1"+
    "\nAND V.ID_ORGAO IN ("+where+")"+
    "\nAND V.ID_EXERCICIO = " + Global.exercicio+
    "\nand extract(month from v.DATA) <= " + mes;
    }

    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * Returns two sums for one plan id up to month mes: index 0 totals CONTABIL_LANCTO_RECEITA
   * entries, and index 1 totals payments on commitments tied to that account's fichas.
   */
  public double[] getInscricao(String id_reg) {
    double[] out = new double[2];

    String sql = "SELECT SUM(R.VALOR)\n" +
      "FROM CONTABIL_LANCTO_RECEITA R\n" +
      "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA\n" +
      "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO\n" +
      "WHERE R.ID_EXERCICIO = " + Global.exercicio + 
      "\nAND R.ID_ORGAO IN (" + where + ")" +
      "\nand extract(month from r.DATA) <= " + mes +
      "\nAND P.ID_PLANO = " + Util.quotarStr(id_reg);
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[]) qry.get(0);
    out[0] = Util.extrairDouble(lin[0]);

    // The payment table uses alias P here, so the plan table is aliased PL to keep the two apart.
    sql = "SELECT SUM(P.VALOR)\n" +
        "FROM CONTABIL_PAGAMENTO P\n" +
        "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
        "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.TIPO_FICHA = E.TIPO_FICHA\n" +
        "INNER JOIN CONTABIL_PLANO_CONTA PL ON PL.ID_REGPLANO = FH.ID_REGPLANO\n" +
        "WHERE FH.ID_EXERCICIO = " + Global.exercicio + 
        "\nand extract(month from p.DATA) <= " + mes +
        "\nAND FH.ID_ORGAO IN (" + where + ")" +
        "\nAND PL.ID_PLANO = " + Util.quotarStr(id_reg);

    qry = acesso.getMatrizPura(sql);
    lin = (Object[]) qry.get(0);
    out[1] = Util.extrairDouble(lin[0]);


    return out;
  }

  /**
   * Sums payments in the exercise, up to month mes, on commitments of types EMR, ERA, SER or SRA
   * that have a liquidation on plan 212160201 (true) or on any other plan (false).
   */
  public double getPagtoResto(boolean processado) {
    String where_sql = "";
    if(processado) where_sql = "\nand PC.ID_PLANO = '212160201'";
    else           where_sql = "\nand PC.ID_PLANO <> '212160201'";

    String sql = "SELECT SUM(P.VALOR)\n"+
      "FROM CONTABIL_PAGAMENTO P\n"+
      "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
      "WHERE P.ID_EXERCICIO = " + Global.exercicio +
      "\nAND EXISTS (SELECT 1 FROM CONTABIL_LIQUIDACAO L\n"+
      "INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO\n"+
      "WHERE L.ID_REGEMPENHO = P.ID_REGEMPENHO" +
      where_sql + ")" +
      "\nand extract(month from p.DATA) <= " + mes+
      "\nAND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') AND E.ID_ORGAO IN ("+where+")";

    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * The same FROM/WHERE fragment de is used both by the outer sum of liquidations and by the
   * subquery picking the commitments whose payments are subtracted, so both sides see the same
   * EMR/SER liquidations up to month mes.
   */
  public double getInscricaoResto() {
    String de = "\nFROM CONTABIL_LIQUIDACAO L"+
    "\nJOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"+
    "\nWHERE E.TIPO_DESPESA IN ('EMR', 'SER') "+
    "\nAND E.ID_EXERCICIO = " + Global.exercicio + 
    "\nAND EXTRACT(YEAR FROM l.DATA) <= " + Global.exercicio + 
    "\nand extract(month from l.DATA) <= " + mes + 
    "\nAND E.ID_ORGAO IN ("+where+")";
    // Each side is wrapped in COALESCE to 0.00, so a missing side counts as zero; for example 500
    // liquidated and 120 paid gives 380.
    String sql = "SELECT \n"+
    "COALESCE( SUM(L.VALOR), 0.00) - COALESCE( (SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P WHERE P.ID_REGEMPENHO IN (SELECT L.ID_REGEMPENHO" + de + ") \n"+
    "AND P.ID_EXERCICIO <= " + Global.exercicio + "), 0.00)" + de;
    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * Takes EMR commitments of the exercise that have no EMR liquidation up to the exercise, sums
   * their values and subtracts, per commitment, the sum of SER liquidations on the same number
   * plus the sum of payments up to the exercise.
   */
  public double getInscri() {
    String sql = "\nSELECT \n" +
      "SUM(E.VALOR) - (COALESCE( SUM((SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"+
      "INNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO\n"+
      "WHERE EE.ID_EMPENHO = E.ID_EMPENHO AND EE.ID_EXERCICIO = E.ID_EXERCICIO AND EE.ID_ORGAO = E.ID_ORGAO \n"+ 
      "AND EE.TIPO_DESPESA IN ('SER') AND EE.ID_EXERCICIO <= " + Global.exercicio + 
      " AND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio +
      ")), 0.00) +" +
      "\nCOALESCE( ( SUM((SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P WHERE E.ID_REGEMPENHO = P.ID_REGEMPENHO "+
      "\nAND P.ID_EXERCICIO <= " + Global.exercicio + "))), 0.00))"+
      "\nFROM CONTABIL_EMPENHO E" +
      "\nWHERE E.ID_ORGAO IN (" + where + ") AND E.TIPO_DESPESA IN ('EMR')" +
      "\nAND E.ID_EXERCICIO = " + Global.exercicio + 
      "\nAND (SELECT count(EE.ID_EMPENHO)" +
      "\nFROM CONTABIL_LIQUIDACAO L" +
      "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO" +
      "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO" +
      "\nAND EE.ID_EXERCICIO = E.ID_EXERCICIO" +
      "\nAND EE.ID_ORGAO = E.ID_ORGAO" +
      " AND EE.TIPO_DESPESA IN ('EMR')" +
      "\nAND EE.ID_EXERCICIO <= " + Global.exercicio + " AND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio + ") = 0";

    Vector qry = acesso.getMatrizPura(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * Fills the carry-over parameters in param: r21 and r31 are opening balances, r22 and r32
   * variations, r23 and r33 entries, r24 and r34 payments, with the 2x keys for plan 212160201 and
   * the 3x keys for 212160202 or others.
   */
  public void restoPagar(Map param) {
    String where_sql = "";
    String sql_where = "";
    String sql = "";

    EddyDataSource.Query qry = null;
    // The argument 1 takes the title-1 condVariacao branch, and 2 takes the other branch of
    // getCancelado.
    double valor1 = getCancelado(1);
    double valor2 = getCancelado(2);

    param.put("r22", valor1);
    param.put("r32", valor2);
    //Restos a Pagar Processados---------------------------------------------------------------------------
    where_sql = "\nWHERE R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";
    sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\nFROM CONTABIL_RAZAO R\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

    // The same base query and filter are reused, changing only the nine-digit plan prefix between
    // the two balances.
    sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '212160201'";
    qry = acesso.newQuery(sql_where);
    qry.next();
    param.put("r21", qry.getDouble(1));
    //Restos a Pagar Não Processados-----------------------------------------------------------------------
    sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '212160202'";
    qry = acesso.newQuery(sql_where);
    qry.next();
    param.put("r31", qry.getDouble(1));
 
    param.put("r23", getInscricaoResto());
    param.put("r33", getInscri());
    param.put("r24", getPagtoResto(true));
    param.put("r34", getPagtoResto(false));
  }
  
}
