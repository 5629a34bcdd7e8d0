/*
 * Builds the bimonthly budget-execution report (Anexo I) by filling a JasperReports template, with
 * every figure passed in as a named parameter. exibirRelatorio picks the template, loads the órgão
 * header, signatories and period title, and then runs the revenue sections (getCategoria,
 * getSubCategoria, getFonte, getAlinea). It then runs the expense sections (getCategoriaDespesa,
 * getGrupoDespesa, getCategoriaIntra), and each section writes keys such as "c11" or "n3" into one
 * shared map. The sections call summing helpers, and each helper runs one SQL SUM over the revenue
 * or expense code hierarchy, filtered by code prefix, month and the órgão list. The vl_redutor and
 * total_ fields carry values from one section to the next, so the call order matters. setPublica
 * and setVlPublicacao only take effect when called before exibirRelatorio.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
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
 * Imprime relatório REO Anexo I.
 */
public class RptREO_AnexoI {

  /**
   * Database access that every query in this class goes through, both for result sets and for
   * EddyDataSource queries.
   */
  private Acesso acesso;
  /**
   * Progress dialog created and shown by the constructor, advanced through steps 1 to 7 by
   * exibirRelatorio and disposed at the end of it.
   */
  private DlgProgresso progress;
  /**
   * True opens the filled report in a viewer window; false sends it straight to the printer.
   */
  private Boolean ver_tela = true;
  /**
   * Lower month bound, used only when a helper is called with bim set to true, giving a BETWEEN
   * bim1 AND bim2 filter.
   */
  private int bim1;
  /**
   * Upper month bound. With bim false, the helpers keep months 1 through bim2, so bim2 = 4 sums
   * January to April.
   */
  private int bim2;
  /**
   * Period label compared word for word against "1º BIMESTRE" … "6º BIMESTRE" to build the report
   * title.
   */
  private String bimestre;
  /**
   * SQL text placed inside "ID_ORGAO IN (...)" in every query, so it must be a comma-separated
   * list of órgão ids that is valid SQL as written.
   */
  private String where;
  /**
   * Classpath path of the compiled template, chosen at the start of exibirRelatorio.
   */
  private String relatorio;
  /**
   * 0 selects the REO templates; any other value selects the FED template, and getSubCategoria
   * also uses it to choose how row 17 is built.
   */
  private int tipo;
  /**
   * Set through setPublica. It selects the publication template when tipo is 0, and it makes
   * getCategoriaIntra add the "vlPublicacao" text.
   */
  private boolean publica;
  /**
   * Cost text placed into the publication line. It is read only when publica is true.
   */
  private String vlPublicacao;

  /**
   * Copies the report settings and then opens the progress dialog at once, so it appears before
   * any query runs. The bim argument is not stored.
   */
  public RptREO_AnexoI(Component parent, Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao, int tipo) {
    acesso = a;
    ver_tela = visualizar;
    this.bim1 = bim1;
    this.bim2 = bim2;
    this.bimestre = bimestre;
    where = condicao;
    this.tipo = tipo;
    // DlgProgresso needs a Dialog or Frame owner. Any other component, including null, yields an
    // ownerless dialog.
    if (parent instanceof Dialog) {
      progress = new DlgProgresso((Dialog) parent, 0, 0);
    } else if (parent instanceof Frame) {
      progress = new DlgProgresso((Frame) parent);
    } else {
      progress = new DlgProgresso(null);
    }
    progress.getLabel().setText("Preparando relatório...");
    progress.setMinProgress(0);
    progress.setVisible(true);
    // Forces an immediate repaint so the label is drawn even though the long work that follows
    // keeps the calling thread busy.
    progress.update(progress.getGraphics());
  }

  /**
   * Runs the whole report: header data, the seven section builders in a fixed order, and then the
   * fill and the view or print. Any failure in the fill is reported in a dialog, not thrown.
   */
  public void exibirRelatorio() {
    // Template choice: tipo 0 with publica gives anexoI_publica, tipo 0 without publica gives
    // REO_anexoI, and any other tipo gives FED_anexoI whatever publica holds.
    if (tipo == 0) {
      if (publica) {
        relatorio = "/rpt/anexoI_publica.jasper";
      } else {
        relatorio = "/rpt/REO_anexoI.jasper";
      }
    } else {
      relatorio = "/rpt/FED_anexoI.jasper";
    }
    InputStream gif_data = null;

    String cidade = null;
    String estado = null;
    String setor = null;
    String orgao = null;
    String nome_bim = "";

    // Reads the name, coat-of-arms bytes, city and state of the current órgão; only the first row
    // is used.
    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

    ResultSet qry = acesso.getQuery(sql);
    byte brasao_bytes[] = null;
    // If the query fails or returns no row, the exception is only logged, and the header values
    // stay null and reach the template that way.
    try {
      qry.next();
      orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    } catch (Exception e) {
      System.out.println("Falha ao obter orgao. " + e);
    }

    // Builds the coat of arms from the raw image bytes with the AWT toolkit. The "logo" parameter
    // is only set when bytes were found.
    ImageIcon brasao = new ImageIcon();
    if (brasao_bytes != null) {
      brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
    }

    // Footer text: the user's name, a dash, and today's date formatted by Util.parseSqlToBrDate.
    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new Date());

    Map parametros = new HashMap();
    parametros.put("municipio", cidade);
    if (brasao_bytes != null) {
      parametros.put("logo", brasao.getImage());
    }
    parametros.put("orgao", cidade); // Órgão é o nome do Municipio
    // Maps the period label to the cumulative title, for example "3º BIMESTRE" with exercise 2024
    // gives "PERÍODO: JANEIRO A JUNHO 2024/BIMESTRE MAIO-JUNHO". Any other label leaves the title
    // empty.
    if (bimestre.equals("1º BIMESTRE")) {
      nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
    } else if (bimestre.equals("2º BIMESTRE")) {
      nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MARÇO-ABRIL";
    } else if (bimestre.equals("3º BIMESTRE")) {
      nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";
    } else if (bimestre.equals("4º BIMESTRE")) {
      nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";
    } else if (bimestre.equals("5º BIMESTRE")) {
      nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";
    } else if (bimestre.equals("6º BIMESTRE")) {
      nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";
    }
    parametros.put("titulo", nome_bim);
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    parametros.put("estado", estado);
    parametros.put("setor", setor);
    parametros.put("exercicio", String.valueOf(Global.exercicio));
    if (brasao_bytes != null) {
      parametros.put("img", gif_data);
    }

    // Loads the names and titles of the three signatories and the internal-control officer stored
    // for the current exercise.
    sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE "
            + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;

    EddyDataSource.Query qry_as = acesso.newQuery(sql);
    // The first row is read without checking the result of next(), so the exercise row is expected
    // to exist.
    qry_as.next();
    String assinal = qry_as.getString("ASSINATURA1");
    String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
    String assina2 = qry_as.getString("ASSINATURA2");
    String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
    String assina3 = qry_as.getString("ASSINATURA3");
    String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
    String conInterno = qry_as.getString("CONTROLE");
    String cargo_conInterno = qry_as.getString("CARGO_CONTROLE");

    parametros.put("nomePrefeito", assinal);
    parametros.put("cargoPrefeito", cargo_assinal);
    parametros.put("nomeSecretarioFinanca", assina2);
    parametros.put("cargoSecretarioFinanca", cargo_assina2);
    parametros.put("nomeContador", assina3);
    parametros.put("cargoContador", cargo_assina3);
    parametros.put("nomeControleInterno", conInterno);
    parametros.put("cargoControleInterno", cargo_conInterno);

    // Eight steps in total. The seven builders below each advance one step, and they must run in
    // this order because later ones read instance fields set by earlier ones.
    progress.setMaxProgress(8);
    getCategoria(parametros);

    progress.setProgress(1);
    // paint is called after the first step only; later steps rely on the dialog's own repainting.
    progress.paint(progress.getGraphics());

    getSubCategoria(parametros);

    progress.setProgress(2);

    getFonte(parametros);

    progress.setProgress(3);

    getAlinea(parametros);

    progress.setProgress(4);

    getCategoriaDespesa(parametros);

    progress.setProgress(5);

    getGrupoDespesa(parametros);

    progress.setProgress(6);

    getCategoriaIntra(parametros);

    progress.setProgress(7);

    // A one-row data source: the template body is printed once, and every figure comes from the
    // parameter map.
    sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;

    qry = acesso.getQuery(sql);

    JasperPrint impressao = null;

    try {
      JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

      // The template is loaded from the classpath path chosen above and filled with the map built
      // by all the section methods.
      impressao = JasperFillManager.fillReport(getClass().getResourceAsStream(relatorio), parametros, jrRS);

      if (ver_tela) {
        // The second argument false keeps the application running when the viewer window is
        // closed.
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      } else {
        // When printing, the progress dialog is hidden first, and printReport is called with false
        // so no print dialog appears.
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e);
    }
    // Runs after both success and a caught fill failure, so the progress dialog is always closed
    // once this point is reached.
    progress.dispose();
  }
  /**
   * Revenue totals of category 9 from getCategoria (orçada, prevista, arrecadada). getSubCategoria
   * and getFonte zero them before their own use.
   */
  private double vl_redutor = 0;
  private double vl_redutor_d = 0;
  private double vl_redutor_f = 0;

  /**
   * Fills the category rows of the revenue table, keyed by the first character of the top-level
   * code (alias C), together with the reo1–reo5 totals. Each category gets b (orçada), c (b plus
   * excess from getAtualizada), d (prevista), e = d/c, f (arrecadada), g = f/c and h = c − f.
   * Example: b = 1000, excess 200, f = 600 gives c = 1200, g = 0.5 and h = 600.
   */
  public void getCategoria(Map param) {
    // Walks each ficha up seven parent levels (D→S→A→R→F→U→C), sums VL_ORCADA per first character
    // of C, and leaves out codes whose U level starts with "92".
    String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_RECEITA FH\n"
            + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + " AND FH.ID_ORGAO IN (" + where + ")"
            + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
            + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

    EddyDataSource.Query qry = acesso.newQuery(sql);

    double total_b = 0;
    double total_c = 0;
    double total_d = 0;
    double total_f = 0;

    double valor_b = 0;
    double valor_c = 0;
    double valor_d = 0;
    double valor_f = 0;

    double vl_b1 = 0;
    double vl_c1 = 0;
    double vl_d1 = 0;
    double vl_f1 = 0;

    double vl_restituicao_b = 0;
    double vl_restituicao_c = 0;
    double vl_restituicao_d = 0;
    double vl_restituicao_f = 0;

    // Each row is one category code. Because b, c, d and f are local, only the last values reach
    // the code after the loop.
    while (qry.next()) {

      // Restitution amounts (U code "92") are added for every category row. getPrevisaoRedutora
      // takes no row argument, so it is assigned again, not summed.
      vl_restituicao_b += getOrcadaRestitucao(qry.getString(1), true, 1);
      vl_restituicao_c = getPrevisaoRedutora(false);
      vl_restituicao_d += getReceitaRestituicao(qry.getString(1), true, 1);
      vl_restituicao_f += getReceitaRestituicao(qry.getString(1), false, 1);

      // Category 1 is held apart and written after the loop. Its d and f are added to the totals
      // here, in addition to the shared additions at the end of the loop.
      if (qry.getString(1).equals("1")) {
        vl_b1 = qry.getDouble(2);
        vl_c1 = getAtualizada("1", false, "C", 1);
        vl_d1 = getPrevista("1", false, "C", 1);
        vl_f1 = getArrecadada("1", false, "C", 1);
        total_d += vl_d1;
        total_f += vl_f1;
      } else {
        // Category 9 is also saved in the vl_redutor fields, but the keys b9 to h9 are rewritten
        // after the loop below.
        if (qry.getString(1).equals("9")) {
          valor_b = qry.getDouble(2);
          valor_c = getAtualizada(qry.getString(1), false, "C", 1);
          valor_d = getPrevista(qry.getString(1), false, "C", 1);
          valor_f = getArrecadada(qry.getString(1), false, "C", 1);
          vl_redutor = qry.getDouble(2);
          vl_redutor_d = valor_d;
          vl_redutor_f = valor_f;
        } else {
          valor_b = qry.getDouble(2);
          valor_c = getAtualizada(qry.getString(1), false, "C", 1);
          valor_d = getPrevista(qry.getString(1), false, "C", 1);
          valor_f = getArrecadada(qry.getString(1), false, "C", 1);
        }

        param.put("b" + qry.getString(1), new Double(valor_b));
        param.put("c" + qry.getString(1), qry.getDouble(2) + valor_c);
        param.put("d" + qry.getString(1), new Double(valor_d));
        // Ratios are double divisions: when b plus the excess is 0, e and g become Infinity or NaN
        // and are passed through as such.
        param.put("e" + qry.getString(1), new Double(valor_d / (qry.getDouble(2) + valor_c)));
        param.put("f" + qry.getString(1), new Double(valor_f));
        param.put("g" + qry.getString(1), new Double(valor_f / (qry.getDouble(2) + valor_c)));
        param.put("h" + qry.getString(1), qry.getDouble(2) + valor_c - valor_f);
      }
      // Totals run over every category, including 1. total_c adds each row's orçada plus that
      // row's excess.
      total_b += qry.getDouble(2);
      total_c += qry.getDouble(2) + valor_c;
      total_d += valor_d;
      total_f += valor_f;
    }

    // Category 1 parameters, built with the same formulas as the other rows but from its own held
    // values.
    param.put("b1", new Double(vl_b1));
    param.put("c1", new Double(vl_b1 + vl_c1));
    param.put("d1", new Double(vl_d1));
    param.put("e1", new Double(vl_d1 / (vl_b1 + vl_c1)));
    param.put("f1", new Double(vl_f1));
    param.put("g1", new Double(vl_f1 / (vl_b1 + vl_c1)));
    param.put("h1", vl_b1 + vl_c1 - vl_f1);

    // Grand totals: orçada plus restitution orçada, the updated total, prevista plus
    // getPrevisaoRedutora, and arrecadada plus restitution collected. reo5 is reo1 minus reo4.
    param.put("reo1", new Double(total_b + vl_restituicao_b));
    param.put("reo2", new Double(total_c + vl_c1 + vl_restituicao_b));
    param.put("reo3", new Double(total_d + vl_restituicao_c));
    param.put("reo4", new Double(total_f + vl_restituicao_f));

    param.put("reo5", new Double(total_b + vl_restituicao_b - (total_f + vl_restituicao_f)));

    // Rewrites b9, c9, d9, e9, f9 and h9 with the restitution amounts plus the category 9 values
    // saved above. g9 keeps the value written inside the loop.
    param.put("b9", new Double(vl_restituicao_b + vl_redutor));
    param.put("c9", new Double(vl_restituicao_b + vl_redutor));
    param.put("d9", new Double(vl_restituicao_c));
    param.put("e9", vl_restituicao_d + vl_redutor_d);
    param.put("f9", vl_restituicao_f + vl_redutor_f);
    param.put("h9", new Double(vl_restituicao_b - vl_restituicao_f + (vl_redutor - vl_redutor_f)));
  }

  /**
   * Fills subcategory rows keyed by the first two characters of the U-level code, using the same b
   * to h formulas as getCategoria with alias "U" and length 2. Subcategory 17 is held apart and
   * written after the loop, in a form chosen by tipo.
   */
  public void getSubCategoria(Map param) {
    // The filter keeps a row unless both hold: its U code starts with "95" or "92", and its F code
    // starts with "917".
    String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_RECEITA FH\n"
            + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + " AND FH.ID_ORGAO IN (" + where + ")"
            + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95','92') "
            + "or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) <> '917')"
            + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";
    EddyDataSource.Query qry = acesso.newQuery(sql);

    double valor_b = 0;
    double valor_c = 0;
    double valor_d = 0;
    double valor_f = 0;

    double vl_b1 = 0;
    double vl_c1 = 0;
    double vl_d1 = 0;
    double vl_f1 = 0;
    // The shared redutor fields are zeroed here, so the tipo branch below adds whatever values
    // they hold at that point.
    vl_redutor = 0;
    vl_redutor_d = 0;
    vl_redutor_f = 0;

    while (qry.next()) {

      if (qry.getString(1).equals("17")) {

        vl_b1 = qry.getDouble(2);
        vl_c1 = getAtualizada("17", false, "U", 2);
        vl_d1 = getPrevista("17", false, "U", 2);
        vl_f1 = getArrecadada("17", false, "U", 2);

      } else {

        valor_b = qry.getDouble(2);
        valor_c = getAtualizada(qry.getString(1), false, "U", 2);
        valor_d = getPrevista(qry.getString(1), false, "U", 2);
        valor_f = getArrecadada(qry.getString(1), false, "U", 2);

        param.put("b" + qry.getString(1), new Double(valor_b));
        param.put("c" + qry.getString(1), valor_c + qry.getDouble(2));
        param.put("d" + qry.getString(1), new Double(valor_d));
        param.put("e" + qry.getString(1), new Double(valor_d / (valor_c + qry.getDouble(2))));
        param.put("f" + qry.getString(1), new Double(valor_f));
        param.put("g" + qry.getString(1), new Double(valor_f / (valor_c + qry.getDouble(2))));
        param.put("h" + qry.getString(1), valor_c + qry.getDouble(2) - valor_f);
      }
    }

    // When tipo is not 0, row 17 adds the redutor values to b, c, d and f, and its ratios divide
    // by b plus the excess plus the redutor orçada.
    if (tipo != 0) {

      param.put("b17", new Double(vl_b1 + vl_redutor));
      param.put("c17", new Double(vl_b1 + (vl_c1 + vl_redutor)));
      param.put("d17", new Double(vl_d1 + vl_redutor_d));
      param.put("e17", new Double((vl_d1 + vl_redutor_d) / (vl_b1 + vl_c1 + vl_redutor)));
      param.put("f17", new Double(vl_f1 + vl_redutor_f));
      param.put("g17", new Double((vl_f1 + vl_redutor_f) / (vl_b1 + vl_c1 + vl_redutor)));
      param.put("h17", new Double((vl_b1 + vl_c1 + vl_redutor) - (vl_f1 + vl_redutor_f)));

    } else {

      // When tipo is 0, row 17 uses the plain formulas. With no "17" row in the result, every
      // value is 0 and e17 and g17 become NaN.
      param.put("b17", new Double(vl_b1));
      param.put("c17", new Double(vl_b1 + vl_c1));
      param.put("d17", new Double(vl_d1));
      param.put("e17", new Double(vl_d1 / (vl_b1 + vl_c1)));
      param.put("f17", new Double(vl_f1));
      param.put("g17", new Double(vl_f1 / (vl_b1 + vl_c1)));
      param.put("h17", vl_b1 + vl_c1 - vl_f1);

    }
  }

  /**
   * Fills rows keyed by the first three characters of the F-level code, using the same filter and
   * formulas as getSubCategoria. Code 172 is held apart and written after the loop.
   */
  public void getFonte(Map param) {
    String sql = "SELECT SUBSTRING(F.ID_RECEITA FROM 1 FOR 3), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_RECEITA FH\n"
            + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + " AND FH.ID_ORGAO IN (" + where + ")"
            + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') "
            + "or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) <> '917')"
            + "\nGROUP BY SUBSTRING(F.ID_RECEITA FROM 1 FOR 3)";

    EddyDataSource.Query qry = acesso.newQuery(sql);
    double vl_b1 = 0;
    double vl_c1 = 0;
    double vl_d1 = 0;
    double vl_f1 = 0;

    double valor_b = 0;
    double valor_c = 0;
    double valor_d = 0;
    double valor_f = 0;
    // The redutor fields are zeroed before the loop. Nothing in this method sets them again, so
    // the 172 keys add zero to them.
    vl_redutor = 0;
    vl_redutor_d = 0;
    vl_redutor_f = 0;

    while (qry.next()) {

      if (qry.getString(1).equals("172")) {

        vl_b1 = qry.getDouble(2);
        vl_c1 = getAtualizada("172", false, "F", 3);
        vl_d1 = getPrevista("172", false, "F", 3);
        vl_f1 = getArrecadada("172", false, "F", 3);

      } else {

        valor_b = qry.getDouble(2);
        valor_c = getAtualizada(qry.getString(1), false, "F", 3);
        valor_d = getPrevista(qry.getString(1), false, "F", 3);
        valor_f = getArrecadada(qry.getString(1), false, "F", 3);
        // Writes each code's forecast to standard output, formatted by Util.parseSqlToBrFloat.
        System.out.println("3) d" + qry.getString(1) + " " + Util.parseSqlToBrFloat(Double.valueOf(valor_d)));

        param.put("b" + qry.getString(1), new Double(valor_b));
        param.put("c" + qry.getString(1), valor_c + qry.getDouble(2));
        param.put("d" + qry.getString(1), new Double(valor_d));
        param.put("e" + qry.getString(1), new Double(valor_d / (valor_c + qry.getDouble(2))));
        param.put("f" + qry.getString(1), new Double(valor_f));
        param.put("g" + qry.getString(1), new Double(valor_f / (valor_c + qry.getDouble(2))));
        param.put("h" + qry.getString(1), valor_c + qry.getDouble(2) - valor_f);
      }
    }

    // Row 172: c includes the excess, but e172, g172 and h172 are computed from b plus the redutor
    // orçada alone, without the excess.
    param.put("b172", new Double(vl_b1 + vl_redutor));
    param.put("c172", new Double(vl_b1 + (vl_c1 + vl_redutor)));
    param.put("d172", new Double(vl_d1 + vl_redutor_d));
    param.put("e172", new Double((vl_d1 + vl_redutor_d) / (vl_b1 + vl_redutor)));
    param.put("f172", new Double(vl_f1 + vl_redutor_f));
    param.put("g172", new Double((vl_f1 + vl_redutor_f) / (vl_b1 + vl_redutor)));
    param.put("h172", new Double((vl_b1 + vl_redutor) - (vl_f1 + vl_redutor_f)));

  }

  /**
   * Fills the rows for only four six-character A-level codes (111202, 111204, 111208, 111305),
   * using the same b to h formulas as the other revenue sections. Codes with no fichas write no
   * keys at all.
   */
  public void getAlinea(Map param) {
    String sql = "SELECT SUBSTRING(A.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_RECEITA FH\n"
            + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")"
            + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111204', '111208', '111305')"
            + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('95', '92') "
            + "or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) <> '917')"
            + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
    EddyDataSource.Query qry = acesso.newQuery(sql);

    double valor_b = 0;
    double valor_c = 0;
    double valor_d = 0;
    double valor_f = 0;

    while (qry.next()) {
      valor_c = getAtualizada(qry.getString(1), false, "A", 6);
      valor_b = qry.getDouble(2);
      valor_d = getPrevista(qry.getString(1), false, "A", 6);
      valor_f = getArrecadada(qry.getString(1), false, "A", 6);

      param.put("b" + qry.getString(1), new Double(valor_b));
      param.put("c" + qry.getString(1), valor_c + qry.getDouble(2));
      param.put("d" + qry.getString(1), new Double(valor_d));
      param.put("e" + qry.getString(1), new Double(valor_d / (valor_c + qry.getDouble(2))));
      param.put("f" + qry.getString(1), new Double(valor_f));
      param.put("g" + qry.getString(1), new Double(valor_f / (valor_c + qry.getDouble(2))));
      param.put("h" + qry.getString(1), valor_c + qry.getDouble(2) - valor_f);
    }
  }

  /**
   * Returns the revenue collected for one code prefix: the sum of 'REO' entries plus the sum of
   * 'ROA' entries, each read as its own scalar subquery over the one-row RDB$DATABASE table. Each
   * part is wrapped in coalesce, so a prefix with no entries returns 0, not null.
   */
  public double getArrecadada(String id, boolean bim, String alias, int quant) {
    String condicao = "";
    // alias and quant choose the hierarchy level and prefix length. For example, ("172", "F", 3)
    // keeps entries whose F-level code starts with "172".
    condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    // bim true limits the sum to months bim1 to bim2. false sums from January to bim2, and every
    // call shown passes false.
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
    }
    // For ids starting with "9", U codes starting with "92" are left out. An empty id would throw
    // StringIndexOutOfBoundsException here.
    if (id.substring(0, 1).equals("9")) {
      condicao += "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'";
    }
    String sql = "select (SELECT coalesce(SUM(L.VALOR), 0)\n"
            + "FROM CONTABIL_LANCTO_RECEITA L\n"
            + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE L.TIPO IN ('REO') AND L.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND l.ID_ORGAO IN (" + where + "))"
            + "\n+"
            + "\n(select coalesce(SUM(L.VALOR), 0)"
            + "\nFROM CONTABIL_LANCTO_RECEITA L"
            + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
            + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
            + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
            + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
            + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
            + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
            + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
            + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
            + "\nWHERE L.TIPO IN ('ROA') AND L.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND l.ID_ORGAO IN (" + where + "))"
            + "\nfrom RDB$DATABASE";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Returns the monthly forecast summed over months by L.MES, with the same prefix and month rules
   * as getArrecadada. U codes "97" and "95" are always left out, and "92" is also left out for ids
   * starting with "9".
   */
  public double getPrevista(String id, boolean bim, String alias, int quant) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND L.MES BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND L.MES <= " + bim2;
    }
    if (id.substring(0, 1).equals("9")) {
      condicao += "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'";
    }
    // This SUM has no coalesce. The else branch returning 0.0 covers only the case where no row
    // comes back.
    String sql = "select SUM(L.VALOR)\n"
            + "FROM CONTABIL_PREVISAO_RECEITA L\n"
            + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE L.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) not in ('97', '95')"
            + "\nAND l.ID_ORGAO IN (" + where + ")";
    // Prints the full SQL text to standard output on every call.
    System.out.println(sql);
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Returns the sum of CONTABIL_EXCESSO entries for a code prefix up to the chosen month. The
   * sections add this amount to the orçada to form column c.
   */
  public double getAtualizada(String id, boolean bim, String alias, int quant) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
    }
    String sql = "SELECT SUM(L.VALOR)\n"
            + "FROM CONTABIL_EXCESSO L\n"
            + "LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND FH.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Returns the liquidated expense for one expense code prefix, over commitments of types EMO,
   * EOA, SEO and SOA. The month filter applies to the liquidation date.
   */
  public double getDespesaLiquidada(String id, boolean bim, String alias, int quant, boolean intra) {
    String condicao = "";
    // The expense hierarchy has five levels (D→E→M→G→C). For example, ("3", "C", 1) matches every
    // expense whose top-level code starts with "3".
    condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
    }
    // intra true keeps only expense codes whose characters 3–4 are "91"; false excludes them. This
    // splits intra-budget spending from all other spending.
    if (intra) {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    } else {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    }
    String sql = "SELECT SUM(L.VALOR)\n"
            + "FROM CONTABIL_LIQUIDACAO L\n"
            + "left JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
            + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
            + "AND EM.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND EM.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Same filters as getDespesaLiquidada, but sums CONTABIL_PAGAMENTO payments by payment date.
   */
  public double getDespesaPaga(String id, boolean bim, String alias, int quant, boolean intra) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
    }
    if (intra) {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    } else {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    }
    String sql = "SELECT SUM(L.VALOR)\n"
            + "FROM CONTABIL_PAGAMENTO L\n"
            + "left JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
            + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
            + "AND EM.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND EM.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Sums 'REO' and 'ROA' revenue entries for a prefix, limited to codes whose U level starts with
   * "95" or whose F level starts with "917".
   */
  public double getReceitaRedutora(String id, boolean bim, String alias, int quant) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
    }
    String sql = "SELECT SUM(L.VALOR)\n"
            + "FROM CONTABIL_LANCTO_RECEITA L\n"
            + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95' "
            + "or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')"
            + "\nAND l.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Sums the monthly forecast of every code under top-level category "9" up to the chosen month,
   * with no prefix argument. getCategoria uses it as the restitution forecast.
   */
  public double getPrevisaoRedutora(boolean bim) {
    String condicao = "";
    if (bim) {
      condicao += "\nAND L.MES BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND L.MES <= " + bim2;
    }
    String sql = "SELECT SUM(L.VALOR)\n"
            + "FROM CONTABIL_PREVISAO_RECEITA L\n"
            + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE l.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) in ('9')"
            + "\nAND l.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }
  }

  /**
   * Sums 'REO' and 'ROA' entries whose U code starts with "92". The prefix is matched on the leaf
   * code D, so (id "1", quant 1) keeps leaf codes starting with "1".
   */
  public double getReceitaRestituicao(String id, boolean bim, int quant) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
    }
    String sql = "SELECT SUM(L.VALOR)\n"
            + "FROM CONTABIL_LANCTO_RECEITA L\n"
            + "left JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE L.TIPO IN ('REO', 'ROA') AND l.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
            + "\nAND l.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Sums the orçada of fichas whose U code starts with "92", matched on the leaf code prefix. The
   * bim argument is not used, since orçada has no month.
   */
  public double getOrcadaRestitucao(String id, boolean bim, int quant) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    String sql = "SELECT SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_RECEITA FH \n"
            + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
            + "\nAND FH.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Sums the orçada of fichas whose U code starts with "95" or whose F code starts with "917", for
   * a prefix at the chosen level.
   */
  public double getOrcadaRedutor(String id, String alias, int quant) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    String sql = "SELECT SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_RECEITA FH \n"
            + "left JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
            + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95' "
            + "or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')"
            + "\nAND FH.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Returns the committed expense for a prefix. Only types EMO and EOA are counted, filtered by
   * the commitment date and by the intra split.
   */
  public double getDespesaEmpenhada(String id, boolean bim, String alias, int quant, boolean intra) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) <= " + bim2;
    }
    if (intra) {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    } else {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    }
    String sql = "SELECT SUM(EM.VALOR)\n"
            + "FROM CONTABIL_EMPENHO EM\n"
            + "inner JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA') AND EM.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND EM.ID_ORGAO IN (" + where + ")";

    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }

  /**
   * Sums budget credits (CONTABIL_CREDITO) for a prefix, limited to fichas of types O, S, E and X.
   * The month filter uses the credit date. The sections use this as column i, the change to the
   * initial budget.
   */
  public double getMovimento(String id, boolean bim, String alias, int quant, boolean intra) {
    String condicao = "";
    condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
    if (bim) {
      condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
    } else {
      condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
    }
    if (intra) {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'";
    } else {
      condicao += "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'";
    }
    String sql = "SELECT SUM(CR.VALOR) \n"
            + "FROM CONTABIL_CREDITO CR \n"
            + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
            + "AND CR.ID_EXERCICIO = " + Global.exercicio
            + condicao
            + "\nAND FH.ID_ORGAO IN (" + where + ")";
    EddyDataSource.Query qry = acesso.newQuery(sql);
    if (qry.next()) {
      return qry.getDouble(1);
    } else {
      return 0.0;
    }

  }
  /**
   * Expense totals built up by getCategoriaDespesa over its rows. getCategoriaIntra adds the intra
   * amounts to them to form the "soma" keys, so getCategoriaDespesa must run first.
   */
  private double total_q = 0;
  private double total_i = 0;
  private double total_j = 0;
  private double total_k = 0;
  private double total_l = 0;
  private double total_m = 0;
  private double total_n = 0;
  private double total_p = 0;

  /**
   * Fills expense category rows for non-intra spending. q is the orçada, i the credits, j = q + i,
   * k is always 0, l committed, m paid, n liquidated, o = n/j and p = j − n. Example: q = 500, i =
   * 100, n = 450 gives j = 600, o = 0.75 and p = 150.
   */
  public void getCategoriaDespesa(Map param) {
    String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_DESPESA FH\n"
            + "left JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'"
            + "\nAND FH.ID_ORGAO IN (" + where + ")"
            + "\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";

    EddyDataSource.Query qry = acesso.newQuery(sql);

    double valor_k = 0;
    double valor_i = 0;
    double valor_l = 0;
    double valor_m = 0;
    double valor_n = 0;

    while (qry.next()) {

      valor_i = getMovimento(qry.getString(1), false, "C", 1, false);
      valor_l = getDespesaEmpenhada(qry.getString(1), false, "C", 1, false);
      valor_m = getDespesaPaga(qry.getString(1), false, "C", 1, false);
      valor_n = getDespesaLiquidada(qry.getString(1), false, "C", 1, false);

      param.put("q" + qry.getString(1), new Double(qry.getDouble(2)));
      param.put("i" + qry.getString(1), new Double(valor_i));
      param.put("j" + qry.getString(1), qry.getDouble(2) + valor_i);
      param.put("k" + qry.getString(1), new Double(valor_k));
      param.put("l" + qry.getString(1), new Double(valor_l));
      param.put("m" + qry.getString(1), new Double(valor_m));
      param.put("n" + qry.getString(1), new Double(valor_n));
      param.put("o" + qry.getString(1), new Double(valor_n / (qry.getDouble(2) + valor_i)));
      // Categories 7 and 8 share the key p78, so the later row overwrites the earlier one, and
      // getCategoriaIntra later writes p78 again.
      if (qry.getString(1).equals("7") || qry.getString(1).equals("8")) {
        param.put("p78", qry.getDouble(2) + valor_i - valor_n);
      } else {
        param.put("p" + qry.getString(1), qry.getDouble(2) + valor_i - valor_n);
      }
      // These running totals are instance fields, added to on each row. They are read later by
      // getCategoriaIntra.
      total_q = total_q + qry.getDouble(2);
      total_i = total_i + valor_i;
      total_j = total_j + qry.getDouble(2) + valor_i;
      total_k = total_k + valor_k;
      total_l = total_l + valor_l;
      total_m = total_m + valor_m;
      total_n = total_n + valor_n;
      total_p = total_p + (qry.getDouble(2) + valor_i - valor_n);
    }
  }

  /**
   * Same columns as getCategoriaDespesa, but for each two-character G-level group. No totals are
   * kept here.
   */
  public void getGrupoDespesa(Map param) {
    String sql = "SELECT SUBSTRING(G.ID_DESPESA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_DESPESA FH\n"
            + "left JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91'"
            + "\nAND FH.ID_ORGAO IN (" + where + ")"
            + "\nGROUP BY SUBSTRING(G.ID_DESPESA FROM 1 FOR 2)";

    EddyDataSource.Query qry = acesso.newQuery(sql);

    double valor_k = 0;
    double valor_i = 0;
    double valor_l = 0;
    double valor_m = 0;
    double valor_n = 0;

    while (qry.next()) {

      valor_i = getMovimento(qry.getString(1), false, "G", 2, false);
      valor_l = getDespesaEmpenhada(qry.getString(1), false, "G", 2, false);
      valor_m = getDespesaPaga(qry.getString(1), false, "G", 2, false);
      valor_n = getDespesaLiquidada(qry.getString(1), false, "G", 2, false);

      param.put("q" + qry.getString(1), new Double(qry.getDouble(2)));
      param.put("i" + qry.getString(1), new Double(valor_i));
      param.put("j" + qry.getString(1), qry.getDouble(2) + valor_i);
      param.put("k" + qry.getString(1), new Double(valor_k));
      param.put("l" + qry.getString(1), new Double(valor_l));
      param.put("m" + qry.getString(1), new Double(valor_m));
      param.put("n" + qry.getString(1), new Double(valor_n));
      param.put("o" + qry.getString(1), new Double(valor_n / (qry.getDouble(2) + valor_i)));
      param.put("p" + qry.getString(1), qry.getDouble(2) + valor_i - valor_n);
    }
  }

  /**
   * Adds up all intra-budget categories (characters 3–4 of the expense code are "91") into one row
   * with keys suffixed "78". It then writes the "soma" grand totals by adding these amounts to the
   * fields filled by getCategoriaDespesa.
   */
  public void getCategoriaIntra(Map param) {
    String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
            + "FROM CONTABIL_FICHA_DESPESA FH\n"
            + "left JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
            + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
            + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
            + "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'"
            + "\nAND FH.ID_ORGAO IN (" + where + ")"
            + "\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";
    EddyDataSource.Query qry = acesso.newQuery(sql);

    double total_orcada = 0;
    double valor_a = 0;
    double valor_k = 0;
    double valor_i = 0;
    double valor_l = 0;
    double valor_m = 0;
    double valor_n = 0;

    while (qry.next()) {
      // valor_a and total_orcada both add up the same orçada amount, and each feeds a different
      // set of keys.
      valor_a = valor_a + qry.getDouble(2);
      valor_i = valor_i + getMovimento(qry.getString(1), false, "C", 1, true);
      valor_l = valor_l + getDespesaEmpenhada(qry.getString(1), false, "C", 1, true);
      valor_m = valor_m + getDespesaPaga(qry.getString(1), false, "C", 1, true);
      valor_n = valor_n + getDespesaLiquidada(qry.getString(1), false, "C", 1, true);
      total_orcada += qry.getDouble(2);
    }
    // Writing p78 here replaces any value getCategoriaDespesa stored for categories 7 or 8.
    param.put("q78", new Double(valor_a));
    param.put("i78", new Double(valor_i));
    param.put("j78", new Double(valor_a + valor_i));
    param.put("k78", new Double(valor_k));
    param.put("l78", new Double(valor_l));
    param.put("m78", new Double(valor_m));
    param.put("n78", new Double(valor_n));
    param.put("o78", new Double(valor_n / (valor_a + valor_i)));
    param.put("p78", new Double(valor_a + valor_i - valor_n));
    param.put("somaq", new Double(total_q + total_orcada));
    param.put("somai", new Double(total_i + valor_i));
    param.put("somaj", new Double(total_j + total_orcada + valor_i));
    param.put("somak", new Double(total_k + valor_k));
    param.put("somal", new Double(total_l + valor_l));
    param.put("somam", new Double(total_m + valor_m));
    param.put("soman", new Double(total_n + valor_n));
    // Overall execution ratio: all liquidated spending divided by all updated budget (orçada plus
    // credits, both non-intra and intra).
    param.put("somao", new Double((total_n + valor_n) / (total_j + total_orcada + valor_i)));
    param.put("somap", new Double((total_j + total_orcada + valor_i) - (total_n + valor_n)));

    // Only for publication runs: the text joins the órgão name, the cost given through
    // setVlPublicacao and the description from getDescricaoCusto.
    if (publica) {
      param.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + getDescricaoCusto());
    }

  }

  /**
   * Must be called before exibirRelatorio, which reads this flag to choose the template and to
   * decide whether to add the publication line.
   */
  public void setPublica(boolean publica) {
    this.publica = publica;
  }

  public void setVlPublicacao(String vlPublicacao) {
    this.vlPublicacao = vlPublicacao;
  }

  /**
   * Reads the PUBLICA_REO text of the current exercise. The first row is read without checking the
   * result of next().
   */
  public String getDescricaoCusto() {
    String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n"
            + "FROM EXERCICIO E \n"
            + "WHERE E.ID_EXERCICIO = " + Global.exercicio;
    EddyDataSource.Query qry = acesso.newQuery(sql);

    qry.next();

    return qry.getString("DESCRICAO");
  }
}
