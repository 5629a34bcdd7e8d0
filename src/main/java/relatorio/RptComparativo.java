/*
 * Builds a comparative report of revenue, committed expense and settled expense, split between
 * resources whose application code starts with '01' and all others, plus a net transfer total,
 * over a date range. The constructor opens a separate transaction and a progress dialog.
 * exibirRelatorio reads the organ data, then calls getQuadro1, which runs the four summing methods
 * on that shared transaction, stores their totals as report parameters and closes the transaction.
 * It then reads signatures from EXERCICIO and reruns that query as the data source for
 * /rpt/gerenciamento.jasper. Because getQuadro1 closes the transaction, the summing methods only
 * work before it.
 */
package relatorio;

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

public class RptComparativo {

  private Acesso acesso;
  private DlgProgresso progress;
  private EddyConnection transacao;
  private Boolean ver_tela = true;
  private String data1;
  private String data2;
  private String id_orgao;
  private int id_exercicio;

  /**
   * data1 and data2 go verbatim after BETWEEN, so they must already be quoted SQL date literals.
   * id_orgao goes inside IN (...), so it may be a comma-separated list.
   */
  public RptComparativo(Dialog dlg, Acesso acesso, boolean visualizar, String data1, String data2, int id_exercicio, String id_orgao) {

    this.acesso = acesso;
    ver_tela = visualizar;
    this.data1 = data1;
    this.data2 = data2;
    this.id_exercicio = id_exercicio;
    this.id_orgao = id_orgao;
    // Every summing method queries through this transaction. It is closed by getQuadro1 on
    // success, or by the failure branch in exibirRelatorio.
    this.transacao = acesso.novaTransacao();
    //Cria uma tela de aguarde
    this.progress = new DlgProgresso(dlg, 0, 0);
    this.progress.getLabel().setText("Preparando relatório...");
    this.progress.setMinProgress(0);
    this.progress.setVisible(true);
    this.progress.update(this.progress.getGraphics());
  }

  @SuppressWarnings("static-access")
  public void exibirRelatorio() {

    InputStream gif_data = null;
    String cidade = null;
    String estado = null;
    String setor = null;

    String orgao = null;
    // This query uses acesso, not the transaction. If no row is found, the catch leaves the organ
    // fields null.
    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    ResultSet qry = this.acesso.getQuery(sql);
    byte[] brasao_bytes = null;
    try {
      qry.next();
      orgao = qry.getString(1);
      cidade = qry.getString(3);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
      qry.close();
    } catch (Exception e) {
      System.out.println("Falha ao obter orgao. " + e);
    }

    ImageIcon brasao = new ImageIcon();
    if(brasao_bytes != null)
        brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));



    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new Date()) + " ";
    usuario_data += Util.parseSqlToBrTime(new Date());


    Map parametros = new HashMap();
    parametros.put("nome", orgao);
    // desmascarar strips the quotes that data1 and data2 carry for SQL so they can be formatted
    // for display.
    parametros.put("referencia", "PERÍODO: " + Util.parseSqlToBrDate(Util.desmascarar("'", data1)) + " À " + Util.parseSqlToBrDate(Util.desmascarar("'", data2)));
    parametros.put("logo", brasao.getImage());
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    parametros.put("setor", setor);
    parametros.put("estado", estado);
    parametros.put("exercicio", String.valueOf(Global.exercicio));

    // If any total fails, the transaction is closed, an error is shown, the dialog is disposed and
    // the method returns without filling the report.
    try {
      this.getQuadro1(parametros);//Dados comparativos de receita e despesa
    } catch (RuntimeException e) {
      try {
        transacao.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e);
      progress.dispose();
      return;
    }


    // This filters on Global.exercicio, not on the id_exercicio field passed to the constructor.
    sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
    qry = this.acesso.getQuery(sql);
    try {
      if (qry.next()) {
        String assinal = qry.getString("ASSINATURA1");
        String cargo_assinal = qry.getString("CARGO_ASSINA1");
        String assina2 = qry.getString("ASSINATURA2");
        String cargo_assina2 = qry.getString("CARGO_ASSINA2");
        String assina3 = qry.getString("ASSINATURA3");
        String cargo_assina3 = qry.getString("CARGO_ASSINA3");

        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
      }
      qry.close();
      // The signature query is run again because the first cursor was consumed and closed. The
      // fresh result set starts before its first row, ready for the data source.
      qry = this.acesso.getQuery(sql);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }


    JasperPrint impressao = null;
    try {

      // The report iterates the rows of that signature query; the finally block closes it
      // afterwards.
      JRResultSetDataSource jrRS = new JRResultSetDataSource ( qry );
      impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/gerenciamento.jasper"), parametros, jrRS);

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
    } finally {
      try {
        qry.close();
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }

    progress.dispose();
  }

  public void getQuadro1(Map param) {

    // Two steps: the first is set before the queries run and the second after all totals are
    // stored.
    progress.setMaxProgress(2);

    try {


      this.progress.setProgress(1);

      // true selects codes starting '01' and false all others. a1/a3 and b1/b3 both receive these
      // revenue totals; t1 gets the transfer, a2/a4 the committed totals and b2/b4 the settled
      // totals. The transfer uses Global.Orgao.id, not id_orgao.
      double vl_receita1 = this.getReceita(true, this.id_orgao);
      double vl_receita2 = this.getReceita(false, this.id_orgao);
      double vl_transferencia = this.getTransferencia(Global.Orgao.id);

      param.put("a1", vl_receita1);
      param.put("a3", vl_receita2);

      param.put("b1", vl_receita1);
      param.put("b3", vl_receita2);

      param.put("t1", vl_transferencia);

      double vl_empenhado1 = this.getEmpenhado(true, this.id_orgao);
      double vl_empenhado2 = this.getEmpenhado(false, this.id_orgao);

      param.put("a2", vl_empenhado1);
      param.put("a4", vl_empenhado2);

      double vl_liquidado1 = this.getLiquidado(true, this.id_orgao);
      double vl_liquidado2 = this.getLiquidado(false, this.id_orgao);

      param.put("b2", vl_liquidado1);
      param.put("b4", vl_liquidado2);

      this.progress.setProgress(2);
      transacao.close();
    } catch (Exception e) {
      // Checked exceptions from closing the transaction are wrapped so the caller's
      // RuntimeException catch handles every failure.
      throw new RuntimeException(e);
    }

  }

  /**
   * Sums the committed values of types EMO and EOA whose expense card matches on organ and year,
   * within the year and dates. SUM over no rows is SQL NULL and getDouble returns 0 for it, so an
   * empty period gives 0.
   */
  public double getEmpenhado(boolean proprio, String orgao) {

    String where = "";
    double out = 0;

    if(proprio)
      where = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = '01'";
    else
      where = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) <> '01'";

    String sql = "SELECT SUM(E.VALOR) "
            + "FROM CONTABIL_EMPENHO E "
            + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
            + "WHERE E.ID_ORGAO in (" + orgao + ")" + " AND E.ID_EXERCICIO = " + this.id_exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
            + where + " AND E.DATA BETWEEN " + data1 + " AND " + data2;

    try {
      System.out.println(sql);
      ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
      qry.next();
      out = qry.getDouble(1);
      // Closing the statement also closes its result set, so nothing stays open on the shared
      // transaction.
      qry.getStatement().close();
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }

    return (out);
  }

  /**
   * Settlements are linked to their commitment by ID_REGEMPENHO. Here the year comes from the
   * settlement date rather than a year column, and the types also include SEO and SOA.
   */
  public double getLiquidado(boolean proprio, String orgao) {

    String where = "";
    double out = 0;

    if(proprio)
      where = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = '01'";
    else
      where = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) <> '01'";

    String sql = "SELECT SUM(L.VALOR) "
            + "FROM CONTABIL_LIQUIDACAO L "
            + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
            + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
            + "WHERE E.ID_ORGAO in (" + orgao + ")" + " AND EXTRACT(YEAR FROM L.DATA) = " + this.id_exercicio + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
            + where + " AND L.DATA BETWEEN " + data1 + " AND " + data2;

    try {
      System.out.println(sql);
      ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
      qry.next();
      out = qry.getDouble(1);
      qry.getStatement().close();
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }

    return (out);
  }

  /**
   * The conditions on FH in the WHERE clause drop entries with no matching revenue card, so only
   * REO/ROA entries tied to a card of the given organs and year are summed.
   */
  public double getReceita(boolean proprio, String orgao) {

    String where = "";
    double out = 0;

    if(proprio)
      where = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = '01'";
    else
      where = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) <> '01'";

    String sql = "SELECT SUM(L.VALOR) "
            + "FROM CONTABIL_LANCTO_RECEITA L "
            + "LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO "
            + "WHERE FH.ID_ORGAO in (" + orgao + ")" + " AND FH.ID_EXERCICIO = " + this.id_exercicio + " AND L.TIPO IN ('REO', 'ROA') "
            + where + " AND L.DATA BETWEEN " + data1 + " AND " + data2;

    try {
      ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
      qry.next();
      out = qry.getDouble(1);
      System.out.println(out);
      qry.getStatement().close();
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }

    return (out);
  }

  /**
   * Net result = transfers out (destination is another organ) − transfers in (origin is another
   * organ) + extra commitments under title 6 − extra revenue entries under title 6. For example,
   * 1000 − 100 + 50 − 20 = 930. where is empty, so it adds no condition. Unlike the other sums,
   * orgao is quoted here as one value.
   */
  public double getTransferencia(String orgao) {

    String where = "";
    double out = 0;

    //AQUI É VALOR DE DUODÉCIMO
    String sql_duodecimo = "SELECT SUM(L.VALOR) "
            + "FROM CONTABIL_TRANSF_BANCARIA L "
            + "WHERE L.ID_ORGAO = " + Util.quotarStr(orgao) + where + " AND L.ID_DESTINO <> " + Util.quotarStr(orgao) + " AND L.DATA BETWEEN " + data1 + " AND " + data2;

    //AQUI É VALOR DE DEVOLUÇÃO(SUBTRAIR DO DUODÉCIMO QUE JÁ FOI ACRESCIDO)
    String sql_devolucao = "SELECT SUM(L.VALOR) "
            + "FROM CONTABIL_TRANSF_BANCARIA L "
            + "WHERE L.ID_ORGAO = " + Util.quotarStr(orgao) + where + " AND L.ID_ORIGEM <> " + Util.quotarStr(orgao) + " AND L.DATA BETWEEN " + data1 + " AND " + data2;

    try {
      //AQUI ELE APROVEITA O SQL_DUODECIMO PARA FAZER A SOMA
      ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql_duodecimo);
      qry.next();
      double vl_duodecimo = qry.getDouble(1);
      qry.getStatement().close();
      qry = this.transacao.createEddyStatement().executeQuery(sql_devolucao);
      qry.next();
      double vl_devolucao = qry.getDouble(1);
      out = (vl_duodecimo - vl_devolucao);
      qry.getStatement().close();

      // This adds the commitments posted on extra cards of title 6 in the period to the bank
      // transfer balance.
      String sql_duodecimo_extra = "SELECT SUM(E.VALOR) "
              + "FROM CONTABIL_FICHA_EXTRA FH\n"
              + "JOIN CONTABIL_EMPENHO E ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.TIPO_FICHA = E.TIPO_FICHA "
              + "WHERE E.ID_ORGAO = " + Util.quotarStr(orgao) + where
              + " AND FH.ID_TITULO = 6"
              + " AND E.DATA BETWEEN " + data1 + " AND " + data2;

      qry = this.transacao.createEddyStatement().executeQuery(sql_duodecimo_extra);
      qry.next();
      double vl_duodecimo_extra = qry.getDouble(1);
      qry.getStatement().close();
      out += vl_duodecimo_extra;

      // This subtracts the revenue entries on extra cards of title 6 in the period, completing the
      // net total.
      String sql_devolucao_extra = "SELECT SUM(E.VALOR) "
              + "FROM CONTABIL_FICHA_EXTRA FH\n"
              + "JOIN CONTABIL_LANCTO_RECEITA E ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.TIPO_FICHA = E.TIPO_FICHA "
              + "WHERE E.ID_ORGAO = " + Util.quotarStr(orgao) + where
              + " AND FH.ID_TITULO = 6"
              + " AND E.DATA BETWEEN " + data1 + " AND " + data2;

      qry = this.transacao.createEddyStatement().executeQuery(sql_devolucao_extra);
      qry.next();
      double vl_devolucao_extra = qry.getDouble(1);
      qry.getStatement().close();
      out -= vl_devolucao_extra;

    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }

    return (out);
  }
}
