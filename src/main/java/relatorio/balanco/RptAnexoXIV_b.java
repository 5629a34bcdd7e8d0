/*
 * Builds a balance-sheet style report that sets account balances of the current exercise beside
 * those of the previous one, then hands everything to a compiled JasperReports template to view or
 * print. exibirRelatorio first loads header data (organ name, coat of arms, city, state, signers)
 * into a parameter map. It then calls ativoPermanente and passivoPermanente, which add one numeric
 * entry per report line by summing ledger rows whose plan-account codes match given prefixes or
 * exact ids. The constructor fixes the exercise, month cutoff and organ list used by every query;
 * the five-argument constructor also shows a progress dialog that exibirRelatorio disposes at the
 * end.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * One instance serves one report run: the fields below are set once by a constructor and read by
 * every query built afterwards.
 */
public class RptAnexoXIV_b {
  private Acesso acesso;
  private DlgProgresso progress;
  private String cmd = "";
  /**
   * Comma-separated list of quoted organ ids, spliced verbatim into each IN (...) clause, for
   * example "'010000'" or "'010000','020000'"; exibirRelatorio also strips its quotes to choose
   * the "poder" label.
   */
  private String orgao;
  /**
   * True opens the filled report in a viewer window; false sends it straight to the default
   * printer. The two-argument constructor leaves it true.
   */
  private Boolean ver_tela = true;
  /**
   * Captured from Global.exercicio when the object is created, so every balance query uses the
   * exercise current at construction; the previous-year queries use this value minus one.
   */
  private int id_exercicio = Global.exercicio;
  /**
   * Upper bound for the ledger month filter R.MES <= mes; stays 0 with the two-argument
   * constructor, and a request for 13 is stored as 14.
   */
  private int mes;

  /**
   * Sets only the connection and the organ list: mes stays 0, so balance queries take only rows
   * with MES <= 0, and the progress dialog is created with no parent and never shown.
   */
  public RptAnexoXIV_b(Acesso conexao, String orgao) {
    this.acesso = conexao;
    this.orgao = orgao;
    progress = new DlgProgresso(null);
  }

  /**
   * Full constructor used to run the report: it stores the view/print choice, organ list and month
   * cutoff, then opens a progress dialog over dlg that exibirRelatorio later hides or disposes.
   */
  public RptAnexoXIV_b(Acesso conexao, boolean visualizar, String orgao, int mes, Dialog dlg) {
    this.acesso = conexao;
    this.ver_tela = visualizar;
    this.orgao = orgao;
    this.mes = mes;

    // A request for 13 is widened to 14, so the ledger filter R.MES <= mes also takes rows stored
    // with month 14; exibirRelatorio labels any value of 13 or more as "Anual". Example: mes 13
    // becomes 14, the queries read R.MES <= 14 and the header says "Anual".
    if(mes == 13) {
      this.mes = 14;
    }

    progress = new DlgProgresso(dlg, 0, 0);
    progress.getLabel().setText("Preparando relat\u00f3rio...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    // Paints the dialog at once through its own graphics, so the "Preparando relatório..." label
    // shows before the blocking queries below start.
    progress.update(progress.getGraphics());
  }

  /**
   * Runs the whole report. Header data goes into the map, the two balance methods add their
   * figures, and the template is filled last; the fill must come after ativoPermanente and
   * passivoPermanente, because the template gets its numbers only through this map.
   */
  public void exibirRelatorio() {
    InputStream gif_data = null;
    String cidade = null;
    String estado = null;
    String setor = null;
    String nome_orgao = null;
    String sql;
    ResultSet qry;
    // Header data comes from the organ in Global.Orgao.id, not from the orgao list; that list
    // drives only the organ names and the balance filters further down.
    sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    qry = acesso.getQuery(sql);
    byte[] brasao_bytes = null;
    try { // Dados do orgao
      // Reads the first row only. If there is no row or a column read fails, the exception is
      // printed and the header fields stay null; brasao_bytes then stays null too and no logo is
      // passed.
      qry.next();
      nome_orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    } catch (Exception e) { System.out.println("Falha ao obter orgao. " + e);}
      // The coat of arms is stored as raw image bytes, so Toolkit.createImage turns them into an
      // image that the template can draw.
      ImageIcon brasao = new ImageIcon();
      if (brasao_bytes != null)
        brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
      // Footer text is the user name followed by " - " and today's date, formatted by
      // Util.parseSqlToBrDate.
      String usuario_data = Global.Usuario.nome + " - ";
      usuario_data += Util.parseSqlToBrDate(new Date());
      Map parametros = new HashMap();
      parametros.put("municipio", cidade);
      // "logo" is put only when image bytes exist, so with no coat of arms the map has no "logo"
      // entry at all.
      if (brasao_bytes != null) {
        parametros.put("logo", brasao.getImage());
      }

      // Single quotes are removed before comparing, so only a list that is exactly the one organ
      // 010000 counts as Legislativo. Example: "'010000'" becomes "010000" and gives
      // "Legislativo", while "'010000','020000'" becomes "010000,020000" and gives "Executivo".
      if(orgao.replace("'", "").equals("010000"))
        parametros.put("poder", "Legislativo");
      else
        parametros.put("poder", "Executivo");

      // Months 1 to 12 are shown by name through Util.getNomeMes; any cutoff of 13 or more,
      // including the 14 stored for a yearly request, is shown as "Anual".
      if(mes < 13) {
        parametros.put("mes", Util.getNomeMes((byte) mes));
      } else {
        parametros.put("mes", "Anual");
      }

      parametros.put("orgao", nome_orgao);
      parametros.put("empresa", Global.getRodape());
      parametros.put("usuario_data", usuario_data);
      parametros.put("estado", estado);
      parametros.put("setor", setor);
      // The template receives the exercise as text, not as a number.
      parametros.put("exercicio", String.valueOf(this.id_exercicio));
      if (brasao_bytes != null)
        parametros.put("img", gif_data);
      // The three signers and their titles are read from the current exercise row; next() is
      // called once and its row is read straight away.
      sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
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

    // Lists every selected organ, ordered by ID_ORGAO, for the "nome_orgao" header.
    sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
    qry = acesso.getQuery(sql);
    String nome_do_orgao = "";
    try {
      while (qry.next()) {
        // Each organ adds one line: its id formatted by Util.mascarar with the pattern ##.##.##,
        // then " - ", the name and a newline, so the text ends with a newline.
        nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
      }
    } catch (SQLException e) { System.out.println("Falha ao obter orgao. " + e);}

    //Ativo Permanente
    parametros.put("nome_orgao", nome_do_orgao);
    // Both calls write their results into the same parametros map, asset lines under c/d keys and
    // liability lines under f/g keys, so their order does not matter, but both must run before
    // fillReport.
    ativoPermanente(parametros);
    passivoPermanente(parametros);

    
      // The data source is only the exercise row read with Global.exercicio at call time; the
      // report figures themselves all come from parametros.
      sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
      qry = acesso.getQuery(sql);

      
      JasperPrint impressao = null;
      try {
        // Wraps the open ResultSet so that JasperFillManager iterates its rows while filling.
        JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
        // The compiled template is loaded from the classpath at /rpt/bal_anexoXIVb.jasper; any
        // failure while loading, filling, viewing or printing goes to the catch below.
        impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_anexoXIVb.jasper"), parametros, jrRS);
        if (ver_tela) {
          // The false argument keeps the application running when the viewer window is closed.
          JasperViewer viewer = new JasperViewer(impressao, false);
          viewer.setVisible(true);
        }
        else {
          // The progress dialog is hidden before printing; printReport with false prints at once,
          // with no printer dialog.
          progress.setVisible(false);
          JasperPrintManager.printReport(impressao, false);
        }
      }
      catch (Exception e) {
          // Every failure shows one generic error dialog, and the exception is printed to standard
          // output.
          JOptionPane.showMessageDialog(null,"Falha ao gerar relatório!","Erro",JOptionPane.ERROR_MESSAGE);
          System.out.println("Falha ao gerar relatorio. " + e);
      }
      // Placed after the try/catch so that the progress dialog is disposed on every path, success
      // or failure.
      progress.dispose();
  }

  /**
   * Fills asset entries c11 to c38 with current-exercise balances and d11 to d38 with
   * previous-exercise balances. Each block appends one account filter to the two base queries
   * below and stores the single SUM row. Callers must set id_exercicio, mes and orgao first,
   * because they are spliced into the SQL text.
   */
  public void ativoPermanente(Map param){
      // Assets are summed as debits minus credits, over ledger rows of the chosen exercise, months
      // up to the cutoff, the selected organs, and only plan accounts flagged SUPERAVIT = 'P'.
      String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n" +
                    "FROM CONTABIL_RAZAO R\n" +
                    "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
                    "WHERE R.ID_EXERCICIO = " + id_exercicio + "\n" +
                    "AND R.MES <= " + mes + "\n" +
                    "AND R.ID_ORGAO IN (" + orgao + ")" + "\n" +
                    "AND P.SUPERAVIT = 'P' ";

      // Same sum for exercise id_exercicio - 1 with the same month cutoff. The "--AND R.MES = 0"
      // line is an SQL line comment, and the "\n" after it ends that comment, so the following AND
      // filters still apply.
      String sql_anterior = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n" +
                    "FROM CONTABIL_RAZAO R\n" +
                    "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
                    "WHERE R.ID_EXERCICIO = " + (id_exercicio - 1) + "\n" +
                    "AND R.MES <= " + mes + "\n" +
                    "--AND R.MES = 0 " + "\n" +
                    "AND R.ID_ORGAO IN (" + orgao + ")" + "\n" +
                    "AND P.SUPERAVIT = 'P' ";
      // SUBSTRING(... FROM 1 FOR 4) compares the first four characters of the plan code. Example:
      // a nine-digit code such as 112110000 has prefix 1121 and is summed here, while 112210000 is
      // not.
      String where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1121')";
      // where_sql starts with a newline, so the extra AND follows the base filters as one more
      // condition in the same WHERE clause.
      String cmd_sql = sql + where_sql;
      EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
      // The entry is set only when the query returns a row; with no row the key stays out of the
      // map.
      if (qry.next()) {
           param.put("c11",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          // d keys hold the previous-exercise value for the same line as the matching c key, so
          // c11 and d11 are the two columns of one row.
          param.put("d11",qry.getDouble("TOTAL"));
      }
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1122')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c12",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d12",qry.getDouble("TOTAL"));
      }
      // Two prefixes are added into one line: codes starting with 1123 or with 1124 both count
      // toward c13/d13.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1123', '1124'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c13",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d13",qry.getDouble("TOTAL"));
      }
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1125'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c14",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d14",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1126')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c15",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d15",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1129'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c16",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d16",qry.getDouble("TOTAL"));
      }

      // The whole OR condition is wrapped in parentheses. Since AND binds tighter than OR, without
      // them the extra OR branches would match rows from any exercise, month or organ.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('11311', '11341', '11361') \n" +
                  "OR SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ( '1135', '1138', '1139 ') OR P.ID_PLANO IN ('113310000'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c17",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d17",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('11411','11491'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c18",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d18",qry.getDouble("TOTAL"));
      }

      // A three-character prefix takes the whole 115 group, every code starting with 115, at once.
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('115') ";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c19",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d19",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('119')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c20",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d20",qry.getDouble("TOTAL"));
      }

      // The same account can feed more than one key: prefix 1211104 is summed here and again in
      // c26, and account 121210700 is summed here and again in c27.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211104', '1211204') OR P.ID_PLANO = '121210700')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c21",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d21",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211105', '1211205', '1211305', '1211405', '1211505'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c22",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d22",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211101', '1211201', '1211301', '1211401', '1211501'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c23",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d23",qry.getDouble("TOTAL"));
      }

      // Combines two seven-character prefixes with three exact nine-digit accounts; the exact ids
      // match only those accounts, not longer or shorter codes.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211102','1211202') OR P.ID_PLANO IN ('121130200', '121140200', '121150200')) ";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c24",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d24",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211103','1211203','1211303','1211403','1211503')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c25",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d25",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211104','1211204','1211304','1211404','1211504')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c26",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d26",qry.getDouble("TOTAL"));
      }

      // Extends the c22 prefixes with the single account 121210700, the account that c29 leaves
      // out.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211105','1211205','1211305','1211405','1211505') OR P.ID_PLANO IN ('121210700'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c27",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d27",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1211599','1211199','1211299','1211399','1211499')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c28",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d28",qry.getDouble("TOTAL"));
      }

      // Takes the 12121 group minus its 1212107 branch. Example: 121210100 is summed here, while
      // 121210700 is skipped and counted instead in c21 and c27.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '12121' AND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) <> '1212107'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c29",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d29",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('12131')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c30",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d30",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('12141')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c31",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d31",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('12191')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c32",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d32",qry.getDouble("TOTAL"));
      }

      // Mixes five- and four-character prefixes inside one parenthesized OR, so codes starting
      // with 1221 or 1229 and the four listed five-digit groups all add into c33/d33.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ( '12221', '12231','12271','12281' )"+
                  "or SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1221', '1229') )";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c33",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d33",qry.getDouble("TOTAL"));
      }

      // Takes group 12311 plus the seven-digit branches 1238101, 1238103, 1238105 and 1239101; the
      // next block takes the matching 12321 group and the 1238102, 1238104, 1238106 and 1239102
      // branches.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('12311') " +
                  "OR SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('1238101', '1238103', '1238105', '1239101'))";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c35",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d35",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('12321') OR SUBSTRING(P.ID_PLANO FROM 1 FOR 7) "+
                  "IN ('1238102', '1238104', '1238106', '1239102')) ";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c36",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d36",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('124')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c37",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d37",qry.getDouble("TOTAL"));
      }

      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('125')";
      cmd_sql = sql + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("c38",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
      qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
          param.put("d38",qry.getDouble("TOTAL"));
      }
      
   }

  /**
   * Fills liability entries f11 to f36 (current exercise) and g11 to g36 (previous exercise),
   * building and storing the sums the same way as ativoPermanente.
   */
  private void passivoPermanente(Map param){
      // Liabilities are summed as credits minus debits, the reverse of the asset queries, so
      // balances on the credit side come out positive.
      String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n" +
                    "FROM CONTABIL_RAZAO R\n" +
                    "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
                    "WHERE R.ID_EXERCICIO = " + id_exercicio + "\n" +
                    "AND R.MES <= " + mes + "\n" +
                    "AND R.ID_ORGAO IN (" + orgao + ")" + "\n" +
                    "AND P.SUPERAVIT = 'P' ";

      // Previous-exercise version with the same month cutoff; as in the asset queries, the newline
      // ends the "--" SQL comment line so the organ and SUPERAVIT filters still apply.
      String sql_anterior = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n" +
                    "FROM CONTABIL_RAZAO R\n" +
                    "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n" +
                    "WHERE R.ID_EXERCICIO = " + (id_exercicio - 1) + "\n" +
                    "AND R.MES <= " + mes + "\n" +
                    "--AND R.MES = 0 " + "\n" +
                    "AND R.ID_ORGAO IN (" + orgao + ")" + "\n" +
                    "AND P.SUPERAVIT = 'P' ";
      // Parentheses keep the OR inside the added condition, so the four exact 2111x0000 accounts
      // are still limited by exercise, month, organ and flag.
      String where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2111101','2111102' ) OR P.ID_PLANO IN ('211120000', '211130000', '211140000', '211150000'))";
      String cmd_sql = sql + where_sql;
      EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
      if (qry.next()) {
           param.put("f11",qry.getDouble("TOTAL"));
         }

      cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g11",qry.getDouble("TOTAL"));
        }

     
      // Uses exact account ids only, with no prefix match, so sub-accounts below these nine-digit
      // codes are not summed.
      where_sql = "\nAND P.ID_PLANO  IN ('211250200','211250100', '211210100' , '211210200', '211210500' , '211220100' ,'211220200' , '211230100', '211230200' , '211240100' , '211240200' )";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f12",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g12",qry.getDouble("TOTAL"));
        }
     
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ( '2114' )";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f13",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g13",qry.getDouble("TOTAL"));
        }

     
      where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('212')";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f14",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g14",qry.getDouble("TOTAL"));
        }

     
      // Takes accounts with prefixes 2131101 or 2131103, plus the whole 21321 group.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2131101', '2131103')"+
                 "  OR SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('21321'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f15",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g15",qry.getDouble("TOTAL"));
        }

     
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2111104'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f17",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g17",qry.getDouble("TOTAL"));
        }

     
      // Five seven-digit prefixes that share the ending 04, one for each 2112x branch, add into
      // f18/g18.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2112104', '2112204', '2112304', '2112404',"+
                  "'2112504'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f18",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g18",qry.getDouble("TOTAL"));
        }

     
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2131104'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f19",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g19",qry.getDouble("TOTAL"));
        }

     
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('214')) ";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f20",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g20",qry.getDouble("TOTAL"));
        }

     
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('217')) ";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f21",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g21",qry.getDouble("TOTAL"));
        }

     
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('218')) ";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f22",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g22",qry.getDouble("TOTAL"));
        }

      // A single exact account, 221110100, forms this line.
      where_sql = "\nAND (P.ID_PLANO  IN ('221110100'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f24",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g24",qry.getDouble("TOTAL"));
        }

      // Two five-digit groups, 22121 and 22131, add into one line.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5)  IN ('22121', '22131'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f25",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g25",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('2214'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f26",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g26",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('222'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f27",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g27",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('223'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f28",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g28",qry.getDouble("TOTAL"));
        }

      // Seven-digit prefix 2211102 matches every code in that branch, for example 221110200.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2211102'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f30",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g30",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2212101'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f31",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g31",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('2231103'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f32",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g32",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('224'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f33",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g33",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('227'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f34",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g34",qry.getDouble("TOTAL"));
        }

      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('228'))";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f35",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g35",qry.getDouble("TOTAL"));
        }

      // Last liability line; after it the map holds every f/g entry that found a row, and
      // exibirRelatorio goes on to fill the template.
      where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) IN ('229')) ";
      cmd_sql = sql + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("f36",qry.getDouble("TOTAL"));
        }

        cmd_sql = sql_anterior + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {
            param.put("g36",qry.getDouble("TOTAL"));
        }
      
   }
}
