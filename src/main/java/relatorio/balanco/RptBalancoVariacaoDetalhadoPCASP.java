/*
 * Builds the detailed patrimonial-variation report. It then either shows it in a viewer or sends
 * it straight to the printer. The constructor stores the period, the organ list and the output
 * mode, and opens a progress dialog. exibirRelatorio reads header and signature data and fills the
 * parameter map. It then collects Tabela rows in three passes: increasing variations, decreasing
 * variations, then asset and liability incorporations. Each pass runs one grouped query per
 * category and one or more follow-up queries per account for its MES = 0 amount. All queries share
 * the same acesso, mes, orgao and id_exercicio, and exibirRelatorio closes the dialog that the
 * constructor opened.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalancoVariacaoDetalhadoPCASP {
  private Acesso acesso;
  private DlgProgresso progress;
  private String cmd = "";
  private String ano;
  /**
   * Selected month; 0 is the accumulated case, which widens every "MES <=" filter to 13 and sets
   * referencia to "ACUMULADO".
   */
  private int mes;
  /**
   * Spliced verbatim into every "IN (...)" clause, so it must already be a comma-separated list of
   * values valid inside SQL IN.
   */
  private String orgao;
  /**
   * True opens the JasperViewer; false prints directly without a dialog.
   */
  private Boolean ver_tela = true;
  private double total_ativo = 0;
  private double total_passivo = 0;
  /**
   * Captured once when the object is built, so later changes to Global.exercicio do not affect the
   * queries this instance runs.
   */
  private int id_exercicio = Global.exercicio;
  
  /**
   * Stores the report options and shows a progress dialog owned by dlg. update(getGraphics())
   * paints the "Preparando relatório..." label at once instead of waiting for a later repaint. The
   * caller must then call exibirRelatorio, which is the only place the dialog is disposed.
   */
  public RptBalancoVariacaoDetalhadoPCASP(Acesso acesso, 
      boolean visualizar, int mes, String orgao, 
      Dialog dlg) {
    this.acesso = acesso;
    ver_tela = visualizar;
    this.mes = mes;
    this.orgao = orgao;
    progress = new DlgProgresso(dlg, 0,0);
    progress.getLabel().setText("Preparando relatório...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    progress.update(progress.getGraphics());
  }
  
  /**
   * Gathers header parameters, builds the row list, fills the compiled Jasper template and shows
   * or prints the result. Missing header data is tolerated: a failed organ lookup only logs and
   * leaves those parameters null.
   */
  public void exibirRelatorio() {
    InputStream gif_data = null;
    String cidade = null;
    String estado = null; 
    String setor = null;
    String nome_orgao = null;
    
    // Header data comes from the session organ in Global.Orgao.id, not from the orgao list used
    // for the figures.
    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
        + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    ResultSet qry = acesso.getQuery(sql);
    byte[] brasao_bytes = null;
    
    try {
      // Only the first row is read; if the lookup throws, nome_orgao, cidade, estado and the crest
      // all stay null.
      qry.next();
      nome_orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    }
    catch (Exception e) {
      System.out.println("Falha ao obter orgao. " + e);
    }

    // The crest image and the logo parameter are only set when the row actually held bytes, so a
    // null BLOB leaves the logo parameter absent.
    ImageIcon brasao = new ImageIcon();
    if (brasao_bytes != null)
      brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

    // Footer text is the user name, " - ", and today's date as formatted by Util.parseSqlToBrDate.
    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new Date());

    Map parametros = new HashMap();
    parametros.put("municipio", cidade);
    if (brasao_bytes != null)
      parametros.put("logo", brasao.getImage());
    parametros.put("orgao", nome_orgao);
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    parametros.put("estado", estado);
    parametros.put("setor", setor);
    parametros.put("exercicio", String.valueOf(id_exercicio));
    parametros.put("exercicio", String.valueOf(id_exercicio));
    // The month number is narrowed to a byte for Util.getNomeMes.
    parametros.put("mes", Util.getNomeMes((byte)mes));
    
    // Any positive month is reported as MENSAL and 0 as ACUMULADO, matching the 13-month limit the
    // row queries use for 0.
    if(mes > 0)
      parametros.put("referencia", "MENSAL");
    else
      parametros.put("referencia", "ACUMULADO");

    if (brasao_bytes != null)
      parametros.put("img", gif_data);
    
    // The three signature names and positions come from the first EXERCICIO row for the current
    // exercise.
    sql = "SELECT ASSINATURA1, CARGO_ASSINA1, "
        + "ASSINATURA2, CARGO_ASSINA2, "
        + "ASSINATURA3, CARGO_ASSINA3 "
        + "FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
    EddyDataSource.Query qry_as = acesso.newQuery(sql);
    qry_as.next();
    
    String assinal = qry_as.getString("ASSINATURA1"),
    cargo_assinal = qry_as.getString("CARGO_ASSINA1"),
    assina2 = qry_as.getString("ASSINATURA2"),
    cargo_assina2 = qry_as.getString("CARGO_ASSINA2"),
    assina3 = qry_as.getString("ASSINATURA3"),
    cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
    parametros.put("assinatura1", assinal);
    parametros.put("cargo_assina1", cargo_assinal);
    parametros.put("assinatura2", assina2);
    parametros.put("cargo_assina2", cargo_assina2);
    parametros.put("assinatura3", assina3);
    parametros.put("cargo_assina3", cargo_assina3);
    
    // Builds the multi-line organ caption: each selected organ id is masked as ##.##.##, followed
    // by " - " and its name, one per line, ordered by id. A failure keeps whatever lines were
    // already appended.
    sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
    qry = acesso.getQuery(sql);
    String nome_do_orgao = "";
    try {
      while (qry.next())
        nome_do_orgao += 
        Util.mascarar("##.##.##", qry.getString(1)) + " - " +
        qry.getString(2) + "\n";
    }
    catch (SQLException e) {
      System.out.println("Falha ao obter orgao. " + e);
    }
    parametros.put("nome_orgao", nome_do_orgao);
    
    // Rows are appended in this order and the bean data source hands them to the report in list
    // order, so increasing variations come before decreasing ones, then incorporations.
    List lista = new ArrayList();
    variacaoAumentativa(lista);
    variacaoDiminutiva(lista);
    variacoesPatrimoniais(lista);
        
    JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
    
    JasperPrint impressao = null;
    
    try {
      // The compiled template is loaded from the classpath. Any failure to find or fill it lands
      // in the catch below.
      impressao = JasperFillManager.fillReport(
          getClass().getResourceAsStream("/rpt/bal_variacao_detalhado.jasper"),
          parametros,
          ds);
      if (ver_tela) {
        // The second argument false keeps closing the viewer from exiting the application.
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      }
      else {
        // The progress dialog is hidden before printing, since printReport(impressao, false) sends
        // the job without showing a print dialog.
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(null, 
          "Falha ao gerar relatório!", "Erro", 
          JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e);
    }
    // Runs after both the success and the failure paths, closing the dialog opened in the
    // constructor.
    progress.dispose();
  }
  
  /**
   * Adds one Tabela row per ledger account in each increasing-variation category, with the current
   * total and the MES = 0 total. Each map value is a SQL fragment that starts with a newline and
   * AND, so it can be appended directly after the base WHERE clause.
   */
  private void variacaoAumentativa(List lista) {
    // LinkedHashMap keeps insertion order, so categories are queried and listed in exactly the
    // order written here.
    Map<String, String> mapa = new LinkedHashMap<String, String>();
    // Accounts whose first three digits are 411 count as Impostos except those starting 41192; for
    // example, 411120000 is included but 411920000 is not.
    mapa.put("Impostos", "\nand substring(P.ID_PLANO FROM 1 FOR 3) = '411' "
      + "and substring(P.ID_PLANO FROM 1 FOR 5) <> '41192'");
    mapa.put("Taxas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '412'");
    mapa.put("Contribuições de Melhoria", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '413'");
    mapa.put("Contribuições Sociais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) ='421' "
      + "and substring(P.ID_PLANO FROM 1 FOR 5) <> '42112'");
    mapa.put("Contrib.de Interv. no Domínio Econômico", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '422'");
    mapa.put("Contribuição de Iluminação Pública", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '423'");
    mapa.put("Contrib.de Interesse Categ. Profissionais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '424'");
    mapa.put("Venda de Mercadorias", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '431'");
    mapa.put("Venda de Produtos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '432'");
    mapa.put("Explor.de Bens e Direitos e Prest.de Serv.", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '433'");
    mapa.put("Juros Encargos de Empr.e Finan.Conced.", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '441'");
    mapa.put("Juros e Encargos de Mora", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '442'");
    mapa.put("Descontos Financeiros Obtidos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '444'");
    mapa.put("Remun.Dep.Bancários Aplic. Financeiras", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '445'");
    // Two three-digit prefixes feed one category, so accounts under 443 and 449 share the same
    // description.
    mapa.put("Outras Variações Patrimoniais Aumentativas - Finaceiras", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('443', '449')");
    mapa.put("Transferências Intra Govermamentais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '451'");
    mapa.put("Transferências Inter Govermamentais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '452'");
    mapa.put("Transferências das Instutuições Privadas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '453'");
    mapa.put("Transf. Instituições Multigovernamentais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '454'");
    mapa.put("Transferências de Consórcios Públicos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '455'");
    mapa.put("Transferências do Exterior", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '456'");
    mapa.put("Execução Orçamentária Delegada", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '457'");
    mapa.put("Transferências de Pessoas Físicas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '458'");
    mapa.put("Reavaliação de Ativos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '461'");
    mapa.put("Ganhos com Alienação", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '462'");
    // This category filters on four-digit prefixes, so only 4631 and 4632 are taken, not every
    // account under 463.
    mapa.put("Ganhos com Incorporação de Ativos por Descobertas e Nascimentos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('4631', '4632')");
    mapa.put("Variação Patrimonial Aument.Classificar", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '491'");
    mapa.put("Resultado Positivo de Participações", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '492'");
    mapa.put("Reversão de Provisões e Ajustes de Perdas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '497'");
    mapa.put("Diversas Variações Patrimon.Aumentativas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '499'");

    // Grouping by account yields one row per account per category; ORDER BY sorts accounts within
    // a category but not across categories.
    String order = "\nGROUP BY P.ID_PLANO,P.NOME\nORDER BY P.ID_PLANO";
    // The total is the negated debit-minus-credit balance, i.e. credits minus debits. With debits
    // 100 and credits 250 it gives (100 - 250) * -1 = 150. For mes = 3 the filter reads "R.MES <=
    // 3"; for mes = 0 it reads "R.MES <= 13".
    String sql = "SELECT P.ID_PLANO, P.NOME, "
      + "(SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO)) * -1 AS TOTAL\n"
      + "FROM CONTABIL_RAZAO R\n"
      + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
      + "WHERE R.ID_EXERCICIO = " + id_exercicio 
      + "\nAND R.MES <= " + (mes > 0 ? mes : 13) + " AND R.ID_ORGAO IN (" + orgao + ")";
    
    // One grouped query runs per category, then one more query per returned account, so the query
    // count grows with the number of accounts.
    for (Map.Entry entry: mapa.entrySet()) {
      String where_sql = entry.getValue().toString();
      String cmd_sql = sql + where_sql + order;
      EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
      while(qry.next()) {
        Tabela tab = new Tabela();
        tab.setDescricao((entry.getKey()).toString());
        tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
        tab.setAtual(qry.getDouble("TOTAL"));
        // The category fragment is passed along so the MES = 0 lookup applies the same filter as
        // the current total.
        tab.setAnterior(getAnteriorAumentativa(qry.getString("ID_PLANO"), where_sql));
        lista.add(tab);
      }
    }
  }
  
  /**
   * Returns credits minus debits for one account in ledger rows with MES = 0, using the same sign
   * rule as the current total. The where argument is the category fragment and is appended after
   * the account filter.
   */
  private double getAnteriorAumentativa(String conta, String where) {
    String sql_anterior =
      "SELECT (SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO)) * -1 AS TOTAL\n"
      + "FROM CONTABIL_RAZAO R\n"
      + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
      + "WHERE R.ID_EXERCICIO = " + id_exercicio 
      + "\nAND R.MES = 0 "
      + "\nAND R.ID_ORGAO IN (" + orgao + ")"
      + "\nAND P.ID_PLANO = " + Util.quotarStr(conta)
      + where;
    EddyDataSource.Query qry = acesso.newQuery(sql_anterior);
    if (qry.next())
      return qry.getDouble("TOTAL");
    return 0;
  }
  
  /**
   * Adds rows for asset and liability incorporations and disincorporations from journal entries.
   * Rows are driven by the credit-side query, so an account with only debit entries in a category
   * produces no row.
   */
  public void variacoesPatrimoniais(List lista) {
    Map<String, String> mapa = new LinkedHashMap<String, String>();
    // Only journal entries whose linked expense code starts with 4 or 5 qualify. Entries with no
    // matching expense record have a null de.ID_DESPESA, so the LIKE tests exclude them.
    mapa.put("Incorporação de Ativo", "\nand p.ID_PLANO in ('622130200', '622130300', '622130400', '631200000', '631300000', '631400000') "
        + "and (de.ID_DESPESA like '4%' or de.ID_DESPESA like '5%')");
    mapa.put("Desincorporação de Passivo", "\nand p.ID_PLANO in ('622130200', '622130300', '622130400')\n"
        + "and de.ID_DESPESA like '6%'");
    // These two categories filter on d.ID_RECEITA instead: prefix 21 for liability incorporation,
    // 22 or 23 for asset disincorporation.
    mapa.put("Incorporação de Passivo", "\nand substring(p.ID_PLANO from 1 for 4) in ('6212')\n"
        + "and d.ID_RECEITA like '21%'");
    mapa.put("Desincorporação de Ativo", "\nand substring(p.ID_PLANO from 1 for 4) in ('6212')\n"
        + "and (d.ID_RECEITA like '22%' or d.ID_RECEITA like '23%')");
    
    String order = "\nGROUP BY P.ID_PLANO,P.NOME\nORDER BY P.ID_PLANO";
    // Sums journal values where the account is the credited one. The left joins reach the expense
    // record through the expense card matched on card, organ and card exercise.
    String sql_credor = "SELECT P.ID_PLANO,P.NOME, sum(d.VALOR) AS TOTAL\n"    
      + "from CONTABIL_DIARIO d\n"
      + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
      + "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n"
      + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n"
      + "where d.ID_EXERCICIO = " + id_exercicio
      + "\nand d.ID_ORGAO in (" + orgao + ")"
      + "\nand d.MES <= " + (mes > 0 ? mes : 13);
    
    for (Map.Entry entry: mapa.entrySet()) {
      String where_sql = entry.getValue().toString();
      String cmd_sql = sql_credor + where_sql + order;
      EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
      while(qry.next()) {
        Tabela tab = new Tabela();
        tab.setDescricao((entry.getKey()).toString());
        tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
        // saldo = lancamentos a credito menos lancamentos a debito da conta
        tab.setAtual(qry.getDouble("TOTAL") - getValorDevedorAtual(qry.getString("ID_PLANO"), where_sql));
        // The previous amount is computed the same way but only over MES = 0 entries. For example,
        // credits 500 and debits 120 give 380.
        tab.setAnterior(getValorCredorAnterior(qry.getString("ID_PLANO"), where_sql) - getValorDevedorAnterior(qry.getString("ID_PLANO"), where_sql));
        lista.add(tab);
      }
    }
  }
  
  /**
   * Sums journal values where the account is the debited one, over the same month limit, organs
   * and category fragment as the credit-side query. This keeps both sides of the subtraction
   * comparable.
   */
  private double getValorDevedorAtual(String conta, String where) {
    String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"    
      + "from CONTABIL_DIARIO d\n" 
      + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" 
      + "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n"
      + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n"
      + "where d.ID_EXERCICIO = " + id_exercicio
      + "\nand d.ID_ORGAO in (" + orgao + ")" 
      + "\nAND P.ID_PLANO = " + Util.quotarStr(conta)
      + "\nand d.MES <= " + (mes > 0 ? mes : 13) 
      + where;  
    EddyDataSource.Query qry = acesso.newQuery(sql_devedor);
    if (qry.next())
      return qry.getDouble("TOTAL");
    return 0;    
  }
  
  /**
   * Credit-side total for one account over entries with MES = 0, with the category fragment
   * appended.
   */
  private double getValorCredorAnterior(String conta, String where) {
    String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"    
      + "from CONTABIL_DIARIO d\n" 
      + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" 
      + "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n"
      + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n"
      + "where d.ID_EXERCICIO = " + id_exercicio
      + "\nand d.ID_ORGAO in (" + orgao + ")" 
      + "\nand d.MES = 0"
      + "\nAND P.ID_PLANO = " + Util.quotarStr(conta)
      + where;  
    EddyDataSource.Query qry = acesso.newQuery(sql_credor);
    if (qry.next())
      return qry.getDouble("TOTAL");
    return 0;  
  }
  
  /**
   * Debit-side counterpart of getValorCredorAnterior: same MES = 0 filter and category fragment,
   * but joined through ID_DEVEDORA.
   */
  private double getValorDevedorAnterior(String conta, String where) {
    String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"    
      + "from CONTABIL_DIARIO d\n" 
      + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" 
      + "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n"
      + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n"
      + "where d.ID_EXERCICIO = " + id_exercicio
      + "\nand d.ID_ORGAO in (" + orgao + ")" 
      + "\nand d.MES = 0"
      + "\nAND P.ID_PLANO = " + Util.quotarStr(conta)
      + where;  
    EddyDataSource.Query qry = acesso.newQuery(sql_devedor);
    if (qry.next())
      return qry.getDouble("TOTAL");
    return 0;  
  }

  /**
   * Same pattern as variacaoAumentativa for the 3xx decreasing-variation accounts. The difference
   * is the sign: totals here are debits minus credits with no negation.
   */
  private void variacaoDiminutiva(List lista) {
    Map<String, String> mapa = new LinkedHashMap<String, String>();
    mapa.put("Remumeração de Pessoal", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '311'");
    mapa.put("Encargos Patronais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '312'");
    mapa.put("Benefícios a Pessoal", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '313'");
    mapa.put("Custo de Pessoa e Encargos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '318'");
    mapa.put("Outras Var.Patrim.Dimin-Pessoal Encargos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '319'");
    mapa.put("Aposentadorias e Reformas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '321'");
    mapa.put("Pensões", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '322'");
    mapa.put("Benefícios de Prestação Continuada", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '323'");
    mapa.put("Benefícios Eventuais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '324'");
    mapa.put("Políticas Públicas de Transf.de Renda", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '325'");
    mapa.put("Outros Benefícios Previdênc.e Assistenciais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '329'");
    mapa.put("Uso de Material de Consumo", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '331'");
    mapa.put("Serviços", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '332'");
    // Prefixes 333 and 338 are reported together under the depreciation description.
    mapa.put("Depreciação, Amortização e Exaustação", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('333', '338')");
    mapa.put("Juros e Encargos de Empr.Financ. Obtidos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '341'");
    mapa.put("Juros e Encargos de Mora", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '342'");
    mapa.put("Variações Monetárias e Cambiais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '343'");
    mapa.put("Descontos Financeiros Concedidos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '344'");
    mapa.put("Outras Variações Patr.Diminutivas - Finan.", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '349'");
    mapa.put("Transferências Intra Governamentais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '351'");
    mapa.put("Transferências Inter Governamentais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '352'");
    mapa.put("Transferências a Instituições Privadas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '353'");
    mapa.put("Transf. a Instituições Multigovernamentais", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '354'");
    mapa.put("Transferências a Consórcios Públicos ", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '355'");
    mapa.put("Transferências ao Exterior", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '356'");
    mapa.put("Execução Orçamentária Delegada", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '357'");
    mapa.put("Red. a Valor Recuperável e Prov.p/Perdas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '361'");
    mapa.put("Perdas com Alienação", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '362'");
    mapa.put("Perdas Involuntárias", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '363'");
    mapa.put("Impostos, Taxas e Contribuições de Melhoria", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '371'");
    mapa.put("Contribuições", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '372'");
    mapa.put("Custo com Tributos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '378'");
    mapa.put("Premiações", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '391'");
    mapa.put("Resultado Negativo de Participações", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '392'");
    mapa.put("Incentivos", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '394'");
    mapa.put("Subvenções Econômicas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '395'");
    mapa.put("Participações e Contribuições", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '396'");
    mapa.put("Custo de Outras VPD", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '398'");
    mapa.put("Diversas Variações Patrimoniais Diminutivas", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '399'");
    
    String order = "\nGROUP BY P.ID_PLANO,P.NOME\nORDER BY P.ID_PLANO";
    // With debits 400 and credits 50, TOTAL is 350; the aumentativa query would report the same
    // data as -350.
    String sql = "SELECT P.ID_PLANO,P.NOME, SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
      + "FROM CONTABIL_RAZAO R\n"
      + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
      + "WHERE R.ID_EXERCICIO = " + id_exercicio
      + "\nAND R.MES <= " + (mes > 0 ? mes : 13) + " AND R.ID_ORGAO IN (" + orgao + ")";
    
    for (Map.Entry entry: mapa.entrySet()) {
      String where_sql = entry.getValue().toString();
      String cmd_sql = sql + where_sql + order;
      EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
      while(qry.next()) {
        Tabela tab = new Tabela();
        
        tab.setDescricao((entry.getKey()).toString());
        tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
        tab.setAtual(qry.getDouble("TOTAL"));
        tab.setAnterior(getAnteriorDiminutiva(qry.getString("ID_PLANO"), where_sql));
        lista.add(tab);
      }
    }
  }
  
  /**
   * Returns debits minus credits for one account over ledger rows with MES = 0, matching the sign
   * of the decreasing-variation current total.
   */
  private double getAnteriorDiminutiva(String conta, String where) {
    String sql_anterior =
      "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
      + "FROM CONTABIL_RAZAO R\n"
      + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
      + "WHERE R.ID_EXERCICIO = " + id_exercicio 
      + "\nAND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
      + "\nAND P.ID_PLANO = " + Util.quotarStr(conta)
      + where;
    EddyDataSource.Query qry = acesso.newQuery(sql_anterior);
    if (qry.next())
      return qry.getDouble("TOTAL");
    return 0;
  }
  
  /**
   * Row bean read by JRBeanCollectionDataSource through its getters, so the template's fields must
   * be named descricao, conta, anterior and atual. It is a non-static inner class, so instances
   * can only be created from an enclosing report object, as the filling methods do.
   */
  public class Tabela {
    private String descricao;
    private String conta;
    private double anterior;
    private double atual;
    
    public String getDescricao() {
      return descricao;
    }
      
    public void setDescricao(String descricao) {
      this.descricao = descricao;
    }      

    public String getConta() {
      return conta;
    }

    public void setConta(String conta) {
      this.conta = conta;
    }
      
    public double getAnterior() {
      return anterior;
    }

    public void setAnterior(double anterior) {
      this.anterior = anterior;
    }
    
    public double getAtual() {
      return atual;
    }

    public void setAtual(double atual) {
      this.atual = atual;
    }
  }
}
