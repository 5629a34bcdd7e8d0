/*
 * Builds a JasperReports report of health-linked revenues for the current organ and exercise, then
 * shows it in a viewer or sends it to the printer. The constructor stores the period and opens a
 * progress dialog. The period is either a date range (mensal) or a quarter picked by mes1.
 * exibirRelatorio reads the organ header and, when publica is set, the signatures. It then calls
 * getReport for the rows and fills the compiled template. getReport runs one union query for
 * revenue and resource pairs. For each row it issues SUM queries through getPrevisao,
 * getArrecadada or getArrecadadaAplicacao, and all of these filter on the period fields the
 * constructor stored.
 */
package relatorio.saude;

import componente.Acesso;
import componente.EddyConnection;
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

public class RptReceitaVinculadaSaude {

  /**
   * Separator placed between SQL fragments; to the database it is only whitespace.
   */
  private static final String crlf = "\n";

  private Acesso acesso;
  private DlgProgresso progress;
  /**
   * Quarter selector used when mensal is false: 1, 4, 7 or 10 pick the first to fourth quarter;
   * any other value adds no period filter and no header text.
   */
  private int mes1;
  /**
   * Only read by getPrevisao in mensal mode, where it caps the forecast month.
   */
  private int mes2;
  /**
   * SQL date literals, set only when mensal is true; every read of them is inside an if (mensal)
   * branch, so they stay null otherwise.
   */
  private String data2_sql;
  private String data1_sql;
  /**
   * Raw date strings used only for the header text "PERIODO: data1 A data2".
   */
  private String data2;
  private String data1;
  private boolean mensal;
  /**
   * True opens a JasperViewer; false prints directly.
   */
  private Boolean ver_tela = true;
  /**
   * Selects the publication template and triggers the signature lookup; vlPublica reaches the
   * template as the vlPublicacao parameter.
   */
  private boolean publica;
  private String vlPublica;

  /**
   * Dates are parsed with acesso's SGBD and rendered as literals for Global.gAcesso's SGBD. The
   * progress dialog is shown and painted here, so it is already visible when exibirRelatorio
   * starts its work on the same thread.
   */
  public RptReceitaVinculadaSaude(Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, String data1, String data2, boolean mensal, boolean publica, String vlPublica) {
    acesso = a;
    ver_tela = visualizar;
    this.mes1 = mes1;
    this.mes2 = mes2;
    this.mensal = mensal;
    this.mes1 = mes1;
    this.mes2 = mes2;
    if (mensal) {
      data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
      data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
    }
    this.data1 = data1;
    this.data2 = data2;
    this.publica = publica;
    this.vlPublica = vlPublica;
    // exibirRelatorio disposes this dialog once it finishes, whether or not the fill succeeded;
    // getReport sets its maximum and advances it.
    progress = new DlgProgresso(null);
    progress.getLabel().setText("Preparando relatório...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    progress.update(progress.getGraphics());
  }

  public void exibirRelatorio() {
    InputStream gif_data = null;
    String cidade = null;
    String estado = null;
    String nome_orgao = null;
    // The organ id is quoted by Util.quotarStr; the result row supplies the header name, city,
    // state and coat-of-arms bytes.
    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    ResultSet qry = acesso.getQuery(sql);
    byte[] brasao_bytes = null;
    // The result of next() is not checked. With no row, the first getString throws and the catch
    // below logs it, leaving the header values null while the report still proceeds.
    try {
      qry.next();
      nome_orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    } catch (Exception e) {
      System.out.println("Falha ao obter orgao. " + e);
    }
    // The icon stays empty when there are no bytes, and in that case the logo parameter is never
    // added.
    ImageIcon brasao = new ImageIcon();
    if (brasao_bytes != null) {
      brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
    }
    // Produces "<user name> - <today in Brazilian format>" for the footer.
    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new java.util.Date());
    Map parametros = new HashMap();
    // Header text per mode. For example, mensal=false with mes1=7 gives "3º TRIMESTRE - " followed
    // by Global.exercicio, while periodo is set to "TRIMESTRE".
    if (mensal) {
      parametros.put("exercicio", "PERIODO: " + data1 + " A " + data2);
      parametros.put("periodo", "PERIODO");
    } else {
      parametros.put("periodo", "TRIMESTRE");
      if (mes1 == 1) {
        parametros.put("exercicio", "1º TRIMESTRE - " + Global.exercicio);
      } else {
        if (mes1 == 4) {
          parametros.put("exercicio", "2º TRIMESTRE - " + Global.exercicio);
        } else {
          if (mes1 == 7) {
            parametros.put("exercicio", "3º TRIMESTRE - " + Global.exercicio);
          }
        }
      }
      // Tested outside the else chain, but since 10 matches none of the earlier values the result
      // is the same as a final else-if.
      if (mes1 == 10) {
        parametros.put("exercicio", "4º TRIMESTRE - " + Global.exercicio);
      }
    }
    parametros.put("municipio", nome_orgao);
    parametros.put("estado", estado);
    if (brasao_bytes != null) {
      parametros.put("logo", brasao.getImage());
    }
    parametros.put("orgao", nome_orgao);
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    if (brasao_bytes != null) {
      parametros.put("img", gif_data);
    }
    // Signatures come from the EXERCICIO row of the current exercise. If reading fails partway,
    // keys put before the failure stay in the map, including vlPublicacao, which is put first.
    if (publica) {
      sql = "SELECT ASSINATURA3, CONTADOR, CARGO_CONTADOR, SEC_EDUCACAO, CARGO_SEC_EDUCACAO, PRES_EDUCACAO, CARGO_PRES_EDUCACAO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
      qry = acesso.getQuery(sql);
      try {
        qry.next();
        parametros.put("vlPublicacao", vlPublica);
        parametros.put("prefeito", qry.getString(1));
        parametros.put("contador", qry.getString(2));
        parametros.put("cargoContador", qry.getString(3));
        parametros.put("secretarioE", qry.getString(4));
        parametros.put("cargoSecretarioE", qry.getString(5));
        parametros.put("presidenteE", qry.getString(6));
        parametros.put("cargoPresidenteE", qry.getString(7));
      } catch (Exception e) {
        System.out.println("Falha ao obter assinaturas. " + e);
      }
    }

    // Any exception from getReport, the template load or the fill ends in the error dialog below.
    // That includes the RuntimeException wrapping an SQLException and string index errors from row
    // formatting.
    JasperPrint impressao = null;
    try {
      List mainLst = getReport(parametros);
      JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(mainLst);
      InputStream input;
      // Both templates receive the same row list and parameter map; only the resource path
      // differs.
      if (publica) {
        input = this.getClass().getResourceAsStream("/rpt/receita_vinculada_saude_publica.jasper");
      } else {
        input = this.getClass().getResourceAsStream("/rpt/receita_vinculada_saude.jasper");
      }
      impressao = JasperFillManager.fillReport(input, parametros, ds);
      // The false argument keeps the application running when the viewer window closes. In print
      // mode the progress dialog is hidden first, and printReport(…, false) prints without showing
      // a print dialog.
      if (ver_tela) {
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      } else {
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e);
    }
    progress.dispose();
  }

  /**
   * Returns one map per query row, in query order. Each map carries the running totals up to and
   * including its row, so the last map holds the grand totals for the three value columns.
   */
  public List getReport(Map param) {
    int i = 0;
    Map tab = null;
    List<Map> lst = new ArrayList<Map>(50);
    progress.setMaxProgress(100);
    // Three SELECTs are combined with UNION, which also drops duplicate rows across the branches,
    // and column 7 (TIPO) tags each row '1' or '2'. The revenue shown (S) is the parent of the
    // revenue on the fiche (D). In the first and third branches the ID_APLICACAO column is
    // fh.ID_RECURSO; in the second it is the resource joined on fh.ID_APLICACAO, with
    // fh.ID_RECURSO in column 1. Column names come from the first SELECT. Rows are ordered by
    // type, resource, application and revenue.
    String sql = "select distinct r.ID_RECURSO, r.NOME as RECURSO, fh.ID_RECURSO as ID_APLICACAO, fr.NOME as NOME_APLICACAO, s.ID_RECEITA, s.NOME as RECEITA, '1' as TIPO" + crlf
            + "from CONTABIL_FICHA_RECEITA fh" + crlf
            + "inner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_RECURSO" + crlf
            + "inner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO" + crlf
            + "inner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" + crlf
            + "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" + crlf
            + "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + crlf
            + "and substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')" + crlf
            + "and (substring(s.ID_RECEITA from 1 for 6) = '160005' or " + crlf
            + " substring(s.ID_RECEITA from 1 for 8) in ('11211700', '17213300', '17230100', '17610100', '17620100', '17630100',"
            + "'19113500', '24210100', '24220100', '24230100', '24710100', '24720100', '24730100'))" + crlf
            + "union" + crlf
            + "select distinct fh.ID_RECURSO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as RECURSO, s.ID_RECEITA, s.NOME as RECEITA, '1' as TIPO" + crlf
            + "from CONTABIL_FICHA_RECEITA fh" + crlf
            + "inner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO" + crlf
            + "inner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO" + crlf
            + "inner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" + crlf
            + "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" + crlf
            + "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + crlf
            + "and substring(fh.ID_APLICACAO from 1 for 2) not in ('06', '07')" + crlf
            + "and substring(fh.ID_APLICACAO from 3 for 3) = '311' " + crlf
            + "union" + crlf
            + "select distinct r.ID_RECURSO, r.NOME as RECURSO, fh.ID_RECURSO as ID_APLICACAO, fr.NOME as NOME_APLICACAO, s.ID_RECEITA, s.NOME as RECEITA, '2' as TIPO" + crlf
            + "from CONTABIL_FICHA_RECEITA fh" + crlf
            + "inner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_RECURSO" + crlf
            + "inner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO" + crlf
            + "inner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" + crlf
            + "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" + crlf
            + "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + crlf
            + "and substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')" + crlf
            + "and s.ID_RECEITA in ('1325010300', '1325010600')" + crlf
            + "order by 7, 1, 3, 5";
    // A separate transaction connection is used and is closed in finally. An SQLException is
    // rethrown unchecked, and exibirRelatorio catches it.
    EddyConnection c = null;
    try {
      c = acesso.novaTransacao();
      ResultSet rs = c.createEddyStatement().executeQuery(sql);
      double total1 = 0;
      double total2 = 0;
      double total3 = 0;
      while (rs.next()) {
        tab = new HashMap(10);
        // The two row types are computed the same way; they differ only in the fundeb and
        // aplicacao labels that group rows in the template.
        if (rs.getString("TIPO").equals("1")) {
          tab.put("fundeb", "RECEITAS VINCULADAS");
          tab.put("aplicacao", "");
          // ID_RECEITA must have at least 8 characters and ID_RECURSO at least 2, otherwise
          // substring throws StringIndexOutOfBoundsException.
          tab.put("receita", rs.getString("ID_RECEITA").substring(0, 8) + " " + rs.getString("RECEITA"));
          tab.put("recurso", rs.getString("ID_RECURSO").substring(0, 2) + " " + rs.getString("RECURSO"));
          // titulo drops the first two characters of the application code; the same suffix decides
          // which lookup keys are used below.
          tab.put("titulo", rs.getString("ID_APLICACAO").substring(2) + " " + rs.getString("NOME_APLICACAO"));
          // A suffix that Util.extrairInteiro reads as zero means the values are keyed by
          // fh.ID_RECURSO: tipo 1 in getPrevisao, and getArrecadada. Any other suffix keys them by
          // fh.ID_APLICACAO: tipo 2, and getArrecadadaAplicacao. valor1 is the initial forecast
          // (ESPECIE 'I'), valor2 the forecast of every species, and valor3 the amount collected.
          if (Util.extrairInteiro(rs.getString("ID_APLICACAO").substring(2)) == 0) {
            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), true, 1);
            total1 += valor1;
            tab.put("valor1", valor1);
            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), false, 1);
            total2 += valor2;
            tab.put("valor2", valor2);
            double valor3 = getArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"));
            total3 += valor3;
            tab.put("valor3", valor3);
          } else {
            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), true, 2);
            total1 += valor1;
            tab.put("valor1", valor1);
            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), false, 2);
            total2 += valor2;
            tab.put("valor2", valor2);
            double valor3 = getArrecadadaAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"));
            total3 += valor3;
            tab.put("valor3", valor3);
          }
        } else {
          if (rs.getString("TIPO").equals("2")) {
            tab.put("fundeb", "APLICAÇÃO FINANCEIRA");
            tab.put("aplicacao", "APLICAÇÃO FINANCEIRA");
            tab.put("receita", rs.getString("ID_RECEITA").substring(0, 8) + " " + rs.getString("RECEITA"));
            tab.put("recurso", rs.getString("ID_RECURSO").substring(0, 2) + " " + rs.getString("RECURSO"));
            tab.put("titulo", rs.getString("ID_APLICACAO").substring(2) + " " + rs.getString("NOME_APLICACAO"));
            if (Util.extrairInteiro(rs.getString("ID_APLICACAO").substring(2)) == 0) {
              double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), true, 1);
              total1 += valor1;
              tab.put("valor1", valor1);
              double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), false, 1);
              total2 += valor2;
              tab.put("valor2", valor2);
              double valor3 = getArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"));
              total3 += valor3;
              tab.put("valor3", valor3);
            } else {
              double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), true, 2);
              total1 += valor1;
              tab.put("valor1", valor1);
              double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), false, 2);
              total2 += valor2;
              tab.put("valor2", valor2);
              double valor3 = getArrecadadaAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"));
              total3 += valor3;
              tab.put("valor3", valor3);
            }
          }
        }
        // Snapshots of the running sums are stored on every row rather than only at the end.
        tab.put("total1", total1);
        tab.put("total2", total2);
        tab.put("total3", total3);
        // Advances by one per row against a maximum of 100 set above.
        progress.setProgress(i++);
        lst.add(tab);
      }
      // Closes the statement before returning; the connection itself is closed in finally.
      rs.getStatement().close();
      return lst;
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }//FIM getReport

  /**
   * Sums CONTABIL_LANCTO_RECEITA.VALOR for entry types REO and ROA. It keeps only entries whose
   * fiche has this resource in fh.ID_RECURSO and whose parent revenue S equals id_receita, and
   * excludes grandparent revenues A whose code starts with 95 or 97. Quarter mode limits months
   * 1–3 for mes1=1. For mes1=4, 7 or 10 it takes every month up to 6, 9 or 12, so those values are
   * cumulative from the start of the exercise.
   */
  private double getArrecadada(String id_receita, String id_recurso) {
    String condicao = "";
    if (mensal) {
      condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
    } else {
      if (mes1 == 1) {
        condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
      } else {
        if (mes1 == 4) {
          condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
        } else {
          if (mes1 == 7) {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
          }
        }
      }
      if (mes1 == 10) {
        condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
      }
    }
    String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L" + crlf
            + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO " + crlf
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" + crlf
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" + crlf
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" + crlf
            + "WHERE l.TIPO in ('REO', 'ROA') and fh.ID_RECURSO = " + Util.quotarStr(id_recurso) + crlf
            + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + crlf
            + "AND L.ID_EXERCICIO = " + Global.exercicio + crlf
            + "AND S.ID_RECEITA IN (" + Util.quotarStr(id_receita) + ")" + crlf
            + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97') " + condicao;
    // SUM without GROUP BY always returns exactly one row, so index 0 exists even when nothing
    // matches; the single column is converted by Util.extrairDouble.
    Vector qry = acesso.getVector(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * Same sum, period rules and revenue filters as getArrecadada, but fiches are matched on
   * fh.ID_APLICACAO instead of fh.ID_RECURSO.
   */
  private double getArrecadadaAplicacao(String id_receita, String id_recurso) {
    String condicao = "";
    if (mensal) {
      condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
    } else {
      if (mes1 == 1) {
        condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
      } else {
        if (mes1 == 4) {
          condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
        } else {
          if (mes1 == 7) {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
          }
        }
      }
      if (mes1 == 10) {
        condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
      }
    }
    String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L" + crlf
            + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO " + crlf
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" + crlf
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" + crlf
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" + crlf
            + "WHERE l.TIPO in ('REO', 'ROA') and fh.ID_APLICACAO = " + Util.quotarStr(id_recurso) + crlf
            + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + crlf
            + "AND L.ID_EXERCICIO = " + Global.exercicio + crlf
            + "AND S.ID_RECEITA IN (" + id_receita + ")" + crlf
            + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97') " + condicao;
    Vector qry = acesso.getVector(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

  /**
   * Sums CONTABIL_PREVISAO_RECEITA.VALOR using its MES column rather than a date. In mensal mode
   * it takes every month up to mes2, whatever mes1 is. For example, mes1=4, inicial=false and
   * tipo=2 gives "fh.ID_APLICACAO = <quoted id> … and L.MES <= 6".
   */
  private double getPrevisao(String id_receita, String id_recurso, boolean inicial, int tipo) {
    String condicao = "";
    if (mensal) {
      condicao = " AND l.MES <= " + mes2;
    } else {
      if (mes1 == 1) {
        condicao = " and L.MES BETWEEN 1 AND 3";
      } else {
        if (mes1 == 4) {
          condicao = " and L.MES <= 6";
        } else {
          if (mes1 == 7) {
            condicao = " and L.MES <= 9";
          }
        }
      }
      if (mes1 == 10) {
        condicao = " and L.MES <= 12";
      }
    }
    // Appended after the period clause, so the initial-forecast filter and the month limit apply
    // together.
    if (inicial) {
      condicao += " and L.ESPECIE = 'I'";
    }
    String where_tipo = "";
    // tipo 1 matches the fiche's resource; any other value matches its application code, mirroring
    // the getArrecadada / getArrecadadaAplicacao split in getReport.
    if (tipo == 1) {
      where_tipo = "fh.ID_RECURSO = " + Util.quotarStr(id_recurso);
    } else {
      where_tipo = "fh.ID_APLICACAO = " + Util.quotarStr(id_recurso);
    }
    String sql = "select sum(L.VALOR) from CONTABIL_PREVISAO_RECEITA L" + crlf
            + "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO " + crlf
            + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA" + crlf
            + "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE" + crlf
            + "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE" + crlf
            + "where " + where_tipo + crlf
            + "and L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + crlf
            + "and L.ID_EXERCICIO = " + Global.exercicio + crlf
            + "and S.ID_RECEITA IN (" + id_receita + ")" + crlf
            + "and substring(A.ID_RECEITA from 1 for 2) not in ('95', '97') " + condicao;
    // As in the collection lookups, the aggregate query yields one row, and its possibly empty sum
    // goes through Util.extrairDouble.
    Vector qry = acesso.getVector(sql);
    Object[] lin = (Object[]) qry.get(0);
    return Util.extrairDouble(lin[0]);
  }

}//FIM CLASS
