/*
 * Builds and shows or prints a Jasper report of expense totals from a caller-supplied SQL query
 * whose rows list function, subfunction, program and action keys. The constructor opens a progress
 * dialog, stores the query and a date range, and `exibirRelatorio` drives the rest. `getRelatorio`
 * turns each query row into a map and calls the seven per-measure query methods, which all share
 * the date range and the current `Global` organ and exercise. The per-measure methods run one
 * aggregate query each and are called up to four times per row, once for each grouping level.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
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

public class Rpt2nivelAcao {

 /**
  * Database access used for every query here; the same object runs the row query, the header query
  * and all totals queries.
  */
 private Acesso acesso;
 private DlgProgresso progress;
 /**
  * Row query run by `getRelatorio`; each row must supply at least eight columns, indexes 0 to 7.
  */
 private String cmd = "";
 private String subtitulo = "";
 private String titulo = "";
 /**
  * True opens a viewer window; false sends the report straight to the printer.
  */
 private Boolean ver_tela = true;

 /**
  * Range bounds kept as strings and converted by `Util.parseSqlDate` for the current SGBD each
  * time a query is built, so every date-filtered query uses the same range.
  */
 private String data1;
 private String data2;

 /**
  * The progress dialog is made visible here, before any query runs, and stays open until
  * `exibirRelatorio` disposes it; `update` forces a repaint so the label appears at once.
  */
 public Rpt2nivelAcao(Acesso a, Boolean visualizar, String sql, String subtitulo, String pData1, String pData2) {
  acesso = a;
  ver_tela = visualizar;
  cmd = sql;
  this.subtitulo = subtitulo;
  progress = new DlgProgresso(null);
  progress.getLabel().setText("Preparando relatório...");
  progress.setMinProgress(0);
  progress.setVisible(true);
  progress.update(progress.getGraphics());

  data1 = pData1;
  data2 = pData2;
 }

 /**
  * Rows are built first so the progress dialog tracks the slow part; the organ header is read
  * next, then the report is filled and shown or printed.
  */
 public void exibirRelatorio() {
  String setor = null;
  String estado = null;
  String orgao = null;

  List lista = getRelatorio();
  JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

  String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, CNPJ, ENDERECO, CEP "
          + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
  ResultSet qry = acesso.getQuery(sql);
  byte[] brasao_bytes = null;
  try {
   // The result of `next()` is not checked: with no matching organ row the following `getString`
   // throws, the catch logs it, and `orgao` and `estado` stay null.
   qry.next();
   orgao = qry.getString(1);
   estado = qry.getString(4);
   brasao_bytes = qry.getBytes(2);
  } catch (Exception e) {
   System.out.println("Falha ao obter orgao. " + e);
  } finally {
   try {
    // The statement is taken before closing the result set so both are released; errors while
    // closing are ignored.
    Statement st = qry.getStatement();
    qry.close();
    if (st != null) st.close();
   } catch (Exception ex) {
   }
  }
  // With no stored image bytes the icon has no image, so the `logo` parameter is null.
  ImageIcon brasao = new ImageIcon();
  if (brasao_bytes != null) {
   brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
  }

  String usuario_data = Global.Usuario.nome + " - ";
  usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());

  Map parametros = new HashMap();
  parametros.put("orgao", orgao);
  parametros.put("logo", brasao.getImage());
  parametros.put("empresa", Global.getRodape());
  parametros.put("usuario_data", usuario_data);
  parametros.put("setor", setor);
  parametros.put("subtitulo", subtitulo);
  // Putting the same keys again replaces the values set above, so the report receives the later
  // `usuario_data` text, with the date first.
  parametros.put("empresa", Global.getRodape());
  parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
  parametros.put("ano", String.valueOf(Global.exercicio));

  JasperPrint impressao = null;
  try {
   // If the resource is missing, `input` is null and `fillReport` fails; the catch below shows an
   // error dialog, and the progress dialog is still disposed afterwards.
   InputStream input = this.getClass().getResourceAsStream("/rpt/relatorioOCA2_acao.jasper");
   try {
    impressao = JasperFillManager.fillReport(input, parametros, ds);
   } finally {
    if (input != null) input.close();
   }
   if (ver_tela) {
    // The second argument false keeps the viewer from ending the application when its window
    // closes.
    JasperViewer viewer = new JasperViewer(impressao, false);
    viewer.setVisible(true);
   } else {
    // The dialog is hidden before printing; the false argument prints without a print dialog.
    progress.setVisible(false);
    JasperPrintManager.printReport(impressao, false);
   }
  } catch (Exception e) {
   JOptionPane.showMessageDialog(null, "Falha ao gerar relatório: " + e.getMessage(), "Erro",
           javax.swing.JOptionPane.ERROR_MESSAGE);
   System.out.println("Falha ao gerar relatorio. " + e.getMessage());
  }
  progress.dispose();
 }

 /**
  * Returns one map per query row. Group totals use only the previous row to detect a change, so
  * the SQL must order rows by function, subfunction and program; otherwise a group's totals appear
  * more than once.
  */
 public List getRelatorio() {
  List lista = new ArrayList();
  Vector qry = acesso.getMatrizPura(cmd);
  // With n rows the bar runs from 0 to n-1, matching the loop index set below.
  progress.setMaxProgress(qry.size() - 1);
  String vlAnteriorFun = "";
  String vlAnteriorSub = "";
  String vlAnteriorProg = "";

  for (int i = 0; i < qry.size(); i++) {
   progress.setProgress(i);
   Object itm[] = (Object[]) qry.get(i);
   Map tab = new HashMap();
   tab.put("funcao", Util.extrairStr(itm[0]));
   tab.put("subfuncao", Util.extrairStr(itm[1]));
   tab.put("programa", Util.extrairStr(itm[4]));
   tab.put("acao", Util.extrairStr(itm[6]));

   // group totals are only filled on the first row of each function, subfunction and program
   if (!Util.extrairStr(itm[0]).equals(vlAnteriorFun)) {
    tab.put("dotacao", getDotacao(Util.extrairStr(itm[3]), "F", 0, 0));
    tab.put("orcado", getOrcada(Util.extrairStr(itm[3]), "F", 0, 0));
    tab.put("empenhado", getEmpenhado(Util.extrairStr(itm[3]), "F", 0, 0));
    tab.put("processado", getLiquidacao(Util.extrairStr(itm[3]), "F", 0, 0));
    tab.put("pago", getPagamentoF(Util.extrairStr(itm[3]), "F", 0, 0));
    tab.put("ocaNaoEx", getNaoExclusivoF(Util.extrairStr(itm[3]), "F", 0, 0));
    tab.put("ocaEx", getExclusivoF(Util.extrairInteiro(itm[3]), "F", 0, 0));
   }

   // A new function also refreshes the subfunction totals, even when the subfunction key repeats
   // under a different function.
   if (!Util.extrairStr(itm[1]).equals(vlAnteriorSub) || !Util.extrairStr(itm[0]).equals(vlAnteriorFun)) {
    tab.put("SubDotacao", getDotacao(Util.extrairStr(itm[2]), "S", 0, 0));
    tab.put("SubOrcado", getOrcada(Util.extrairStr(itm[2]), "S", 0, 0));
    tab.put("SubEmpenhado", getEmpenhado(Util.extrairStr(itm[2]), "S", 0, 0));
    tab.put("SubProcessado", getLiquidacao(Util.extrairStr(itm[2]), "S", 0, 0));
    tab.put("SubPago", getPagamentoF(Util.extrairStr(itm[2]), "S", 0, 0));
    tab.put("SubOcaNaoEx", getNaoExclusivoF(Util.extrairStr(itm[2]), "S", 0, 0));
    tab.put("SubOcaEx", getExclusivoF(Util.extrairInteiro(itm[2]), "S", 0, 0));
   }

   // Example: rows (F1,S1,P1), (F1,S1,P2), (F1,S2,P2) get all three levels on the first row. The
   // second row gets only program totals, and the third gets subfunction and program totals. Rows
   // that start no group have no entry for those keys.
   if (!Util.extrairStr(itm[4]).equals(vlAnteriorProg) || !Util.extrairStr(itm[1]).equals(vlAnteriorSub) || !Util.extrairStr(itm[0]).equals(vlAnteriorFun)) {
    tab.put("ProgDotacao", getDotacao(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
    tab.put("ProgOrcado", getOrcada(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
    tab.put("ProgEmpenhado", getEmpenhado(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
    tab.put("ProgProcessado", getLiquidacao(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
    tab.put("ProgPago", getPagamentoF(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
    tab.put("ProgOcaNaoEx", getNaoExclusivoF(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
    tab.put("ProgOcaEx", getExclusivoF(Util.extrairInteiro(itm[2]), "S", Util.extrairInteiro(itm[5]), 0));
   }

   // Action totals are computed on every row, filtered by subfunction `itm[2]`, program `itm[5]`
   // and project `itm[7]`.
   tab.put("AcaoDotacao", getDotacao(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));
   tab.put("AcaoOrcado", getOrcada(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));
   tab.put("AcaoEmpenhado", getEmpenhado(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));
   tab.put("AcaoProcessado", getLiquidacao(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));
   tab.put("AcaoPago", getPagamentoF(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));
   tab.put("AcaoOcaNaoEx", getNaoExclusivoF(Util.extrairStr(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));
   tab.put("AcaoOcaEx", getExclusivoF(Util.extrairInteiro(itm[2]), "S", Util.extrairInteiro(itm[5]), Util.extrairInteiro(itm[7])));

   // These keys are updated only after the map is filled, so the comparisons above always see the
   // previous row.
   vlAnteriorFun = Util.extrairStr(itm[0]);
   vlAnteriorSub = Util.extrairStr(itm[1]);
   vlAnteriorProg = Util.extrairStr(itm[4]);

   lista.add(tab);
  }
  return lista;
 }

 /**
  * Sums VL_ORCADA with no date filter. Like the other measures, alias "F" matches the parent
  * function and "S" matches the subfunction. A program of 0 adds no program filter, and a project
  * is only applied when a program is given. Example: ("12","S",3,0) appends "AND S.ID_REGFUNCAO =
  * 12 AND FH.ID_PROGRAMA = 3".
  */
 public double getOrcada(String id_regfuncao, String alias,int id_programa, int id_projeto) {
  String condicao = ("\nAND "+alias+".ID_REGFUNCAO = "+ id_regfuncao);
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }
 }
  // The inner join to CONTABIL_DESPESA counts only fichas with a matching despesa row.
  String sql = "SELECT SUM(FH.VL_ORCADA)\n" +
"FROM CONTABIL_FICHA_DESPESA FH  \n" +
"INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
"INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n" +
"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
"WHERE FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
"AND FH.ID_EXERCICIO = " + Global.exercicio + condicao;
  Vector qry = acesso.getMatrizPura(sql);
  // A SUM without GROUP BY always returns one row, so index 0 exists even when nothing matches.
  Object lin[] = (Object[]) qry.get(0);
  return Util.extrairDouble(lin[0]);
 }

 /**
  * Returns credits dated inside the range plus the full VL_ORCADA, both limited to TIPO_FICHA O,
  * S, E or X. Example: credits of 500 in range plus 1000 in VL_ORCADA gives 1500.
  */
 public double getDotacao(String id_regfuncao, String alias, int id_programa, int id_projeto) {
  String condicao = "\nAND "+alias+".ID_REGFUNCAO = "+id_regfuncao;
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }

 }

  String sql = "SELECT SUM(C.VALOR) "
          + " FROM CONTABIL_CREDITO C "
          + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
          + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
          + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE "
          + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
          + "and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
          + " AND C.ID_EXERCICIO = " + Global.exercicio
          + " AND C.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
          + condicao;

  Vector qry = acesso.getMatrizPura(sql);
  Object lin[] = (Object[]) qry.get(0);
  double vl_atualizado = Util.extrairDouble(lin[0]);

  // The VL_ORCADA part has no date filter, so it is the same for any range.
  sql = "SELECT SUM(FH.VL_ORCADA)   " +
  "FROM CONTABIL_FICHA_DESPESA FH\n" +
  "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
  "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE "
        + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
        + "and FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
  " AND FH.ID_EXERCICIO = " + Global.exercicio
          + condicao;
  qry = acesso.getMatrizPura(sql);
  lin = (Object[]) qry.get(0);

  double vl_orcada = Util.extrairDouble(lin[0]);

  return vl_atualizado + vl_orcada;
 }

 /**
  * Sums payments whose P.DATA falls in the range, for empenhos of type EMO, EOA, SEO or SOA; the
  * empenho date itself is not checked.
  */
 public double getPagamentoF(String id_regfuncao, String alias,int id_programa, int id_projeto) {
  String condicao = "\nAND "+alias+".ID_REGFUNCAO = "+id_regfuncao;
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }
 }

  String sql = "SELECT SUM(P.VALOR) "
          + "FROM CONTABIL_EMPENHO E "
          + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n"
          + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
          + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
          + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
          + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
          + " AND E.ID_EXERCICIO = " + Global.exercicio
          + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
          + " AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
          + condicao;

  Vector qry = acesso.getMatrizPura(sql);
  Object lin[] = (Object[]) qry.get(0);
  return Util.extrairDouble(lin[0]);
 }

 /**
  * Selects one value per liquidacao row instead of an SQL SUM and adds them in Java. Only fichas
  * with CRIANCA = 'S' and EXCLUSIVO 'N' or null are included. Example: VL_EXCLUSIVO 40 and VALOR
  * 250 contribute 100. No matching rows gives 0.
  */
 public double getNaoExclusivoF(String id_regfuncao, String alias, int id_programa, int id_projeto) {
  String condicao = "";
  condicao = ("\nAND "+alias+".ID_REGFUNCAO = "+ id_regfuncao);
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }
 }
  String sql = "SELECT  (FH.VL_EXCLUSIVO * L.VALOR)/100 "
          + "FROM CONTABIL_LIQUIDACAO L "
          + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
          + "INNER JOIN CONTABIL_FICHA_DESPESA FH  ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
          + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
          + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n" +
                          "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
          + " AND FH.CRIANCA = 'S' AND (FH.EXCLUSIVO = 'N' OR FH.EXCLUSIVO IS NULL) "
          + " AND E.ID_EXERCICIO = " + Global.exercicio
          + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
          + "\nAND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;

  ResultSet rs = acesso.getQuery(sql);
  double soma = 0.00;
  // Any exception while reading is raised as a RuntimeException.
  try{
   while(rs.next()) {
          soma += rs.getDouble(1);
   }
  }catch(Exception e) {
   // Read errors are rethrown unchecked, so `getRelatorio` and `exibirRelatorio` stop; the finally
   // block still closes the result set and statement.
   throw new RuntimeException(e);
  } finally {
   try {
    Statement st = rs.getStatement();
    rs.close();
    if (st != null) st.close();
   } catch (Exception ex) {
   }
  }
  return soma;
 }

 /**
  * Sums liquidacao values in the range for fichas with CRIANCA = 'S' and EXCLUSIVO = 'S'. It takes
  * the function id as an int, which `getRelatorio` supplies through `Util.extrairInteiro`.
  */
 public double getExclusivoF(int id_regfuncao, String alias, int id_programa, int id_projeto) {
  String condicao = "";
  condicao = ("\nAND "+alias+".ID_REGFUNCAO = "+Util.quotarStr(Integer.valueOf(id_regfuncao)));
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }
 }
  String sql = "SELECT SUM(L.VALOR)"
          + "FROM CONTABIL_LIQUIDACAO L "
          + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
          + "INNER JOIN CONTABIL_FICHA_DESPESA FH  ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
          + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
          + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n" +
                          "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
          + " AND FH.CRIANCA = 'S' AND FH.EXCLUSIVO = 'S' "
          + " AND E.ID_EXERCICIO = " + Global.exercicio
          + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
          + " AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;

  Vector qry = acesso.getMatrizPura(sql);
  // With no row returned the result is 0.
  if (qry.size() > 0) {
   Object lin[] = (Object[]) qry.get(0);
   return Util.extrairDouble(lin[0]);
  }
  return 0.00;
 }

 /**
  * Filters by empenho date E.DATA and, unlike the other measures, accepts only types EMO and EOA.
  */
 public double getEmpenhado(String id_regfuncao, String alias, int id_programa, int id_projeto) {
  String condicao = "";
  condicao = ("\nAND "+alias+".ID_REGFUNCAO = "+id_regfuncao);
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }
 }
  String sql = "SELECT SUM(E.VALOR)\n"
          + "FROM CONTABIL_EMPENHO E\n"
          + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
          + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
          + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
          + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
          "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n" +
          "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
          "AND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n" +
          "AND E.TIPO_DESPESA IN ('EMO', 'EOA')" + condicao;

  Vector qry = acesso.getMatrizPura(sql);
  Object lin[] = (Object[]) qry.get(0);
  return Util.extrairDouble(lin[0]);
 }

 /**
  * Filters by the year of L.DATA against the current exercise as well as by the range, and not by
  * E.ID_EXERCICIO. Only liquidacoes dated inside the exercise year count, whatever the empenho's
  * exercise.
  */
 public double getLiquidacao(String id_regfuncao, String alias, int id_programa, int id_projeto) {
  String condicao = "";
  condicao = ("\nAND "+alias+".ID_REGFUNCAO = "+ id_regfuncao);
 if (id_programa != 0) {
  if (id_projeto != 0) {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa + " AND FH.ID_PROJETO = " + id_projeto;
  } else {
          condicao += " AND FH.ID_PROGRAMA = " + id_programa;
  }
 }
  String sql = "SELECT SUM(L.VALOR)\n"
          + "FROM CONTABIL_LIQUIDACAO L\n"
          + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
          + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
          + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
          + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
          + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
          + "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + "\n"
          + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
          + "AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n"
          + "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;

  // The aggregate again yields exactly one row, read at index 0.
  Vector qry = acesso.getMatrizPura(sql);
  Object lin[] = (Object[]) qry.get(0);
  return Util.extrairDouble(lin[0]);
 }

}
