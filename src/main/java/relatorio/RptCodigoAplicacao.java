/*
 * Builds a report of application codes with a value and two balances each, and either shows it on
 * screen or prints it. The constructor stores the caller's SQL, subtitle and year, and opens a
 * progress dialog straight away. exibirRelatorio calls getRelatorio, which runs that SQL and turns
 * each row into a map. It then reads the organ's name and crest, fills /rpt/codigoAplicacao.jasper
 * from those maps and opens a viewer or prints. The progress dialog is shared: getRelatorio sets
 * its range and steps it, and exibirRelatorio disposes it at the end.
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

public class RptCodigoAplicacao {

  private Acesso acesso;
  private DlgProgresso progress;
  private String cmd = "";
  private String subtitulo = "";
  private String titulo = "";
  private Boolean ver_tela = true;
  private String exercicio;

  /**
   * The sql must return at least four columns in this order: code, value, rest balance and free
   * balance. visualizar picks the viewer (true) or direct printing (false). The dialog is painted
   * here via update(getGraphics()) so it appears before the slow query runs.
   */
  public RptCodigoAplicacao(Acesso acesso, Boolean visualizar, String sql, String subtitulo, String exercicio) {
    this.acesso = acesso;
    ver_tela = visualizar;
    cmd = sql;
    this.subtitulo = subtitulo;

    this.progress = new DlgProgresso(null);
    this.progress.getLabel().setText("Preparando relatório...");
    this.progress.setMinProgress(0);
    this.progress.setVisible(true);
    this.progress.update(this.progress.getGraphics());
    this.exercicio = exercicio;
  }

  public void exibirRelatorio() {

    String setor = null;
    String estado = null;
    String orgao = null;

    List lista = getRelatorio();
    JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

    // Only the first row is read. If there is none, the getString call throws, the catch logs it,
    // orgao stays null and the report is still filled.
    String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, CNPJ, ENDERECO, CEP FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
    ResultSet qry = this.acesso.getQuery(sql);
    byte[] brasao_bytes = null;
    
    try {
      qry.next();
      orgao = qry.getString(1);
      estado = qry.getString(4);
      brasao_bytes = qry.getBytes(2);
    } catch (Exception e) {
      System.out.println("Falha ao obter orgao. " + e);
    } finally {
      try {
        Statement st = qry.getStatement();
        qry.close();
        if (st != null) st.close();
      } catch (Exception e) {
        System.out.println("Falha ao fechar consulta. " + e);
      }
    }
    ImageIcon brasao = new ImageIcon();
    // With no crest bytes the icon holds no image, so the logo parameter ends up null.
    if(brasao_bytes != null) brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

    String usuario_data = Global.Usuario.nome + " - ";
    usuario_data += Util.parseSqlToBrDate(new Date());

    Map parametros = new HashMap();
    parametros.put("orgao", orgao);
    parametros.put("logo", brasao.getImage());
    parametros.put("empresa", Global.getRodape());
    parametros.put("usuario_data", usuario_data);
    parametros.put("setor", setor);
    parametros.put("subtitulo", subtitulo);
    parametros.put("empresa", Global.getRodape());
    // This put replaces the usuario_data set above, so the report receives today's date followed
    // by the user name rather than the name-then-date string.
    parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
    parametros.put("exercicio", exercicio);

    JasperPrint impressao = null;
    try {
      // The stream is closed in the inner finally whether the fill succeeds or fails; any fill
      // error reaches the outer catch and a message dialog.
      InputStream input = this.getClass().getResourceAsStream("/rpt/codigoAplicacao.jasper");
      try {
        impressao = JasperFillManager.fillReport(input, parametros, ds);
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (Exception ex) {
          }
        }
      }

      if (ver_tela) {
        JasperViewer viewer = new JasperViewer(impressao, false);
        viewer.setVisible(true);
      } else {
        // The dialog is hidden before printing because printReport with false sends the job
        // without showing a print dialog.
        progress.setVisible(false);
        JasperPrintManager.printReport(impressao, false);
      }

    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Falha ao gerar relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
      System.out.println("Falha ao gerar relatorio. " + e.getMessage());
    }

    // This runs after both success and failure, since the catch above does not return.
    this.progress.dispose();

  }

  public List getRelatorio() {

    List lista = new ArrayList();

    Vector qry = this.acesso.getMatrizPura(cmd);

    // The maximum is size-1 so that the last index reaches it: 5 rows give a range of 0..4. An
    // empty result sets -1 and the loop is skipped.
    this.progress.setMaxProgress(qry.size() - 1);

    for (int i = 0; i < qry.size(); i++) {

      this.progress.setProgress(i);

      Object[] itm = (Object[]) qry.get(i);

      Map tab = new HashMap();

      // The bean data source looks each key up as a property of the map, so these keys must match
      // the field names the report uses.
      tab.put("codigoAplicacao",        Util.extrairStr(itm[0]));
      tab.put("valor",                  Util.extrairDouble(itm[1]));
      tab.put("saldoResto",             Util.extrairDouble(itm[2]));
      tab.put("saldoLivre",             Util.extrairDouble(itm[3]));

      lista.add(tab);

    }

    return lista;

  }
}
