/*
 * Builds a monthly cash reconciliation report and either shows it in a viewer or sends it straight
 * to the printer. The constructor stores the connection, the caller's caixa SQL, the subtitle and
 * the month, then opens a progress dialog. exibirRelatorio reads the organization header, the
 * exercise signatures, one row of movement values from that SQL and the previous closing balances,
 * and puts them all as formatted strings into the parameter map of the compiled Jasper template.
 * The dialog stays open from construction until exibirRelatorio ends, so each instance serves one
 * report.
 */
package relatorio.tesouraria;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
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

//  +--------------------------------------------------------------+
//  | Descricao: Relatório para caixa                              |
//  +--------------------------------------------------------------+

public class RptConciliacaoCaixa
{
    private Acesso        acesso;
    private DlgProgresso  progress;                                        // Progresso
    /**
     * The caller's query must return the VL_* columns read in exibirRelatorio, and only its first
     * row is used.
     */
    private String        cmd = "";                                  // Comando sql de entrada
    private String        subtitulo = "";
    private Boolean       ver_tela = true;                                 // visualiza ou imprime
    private boolean       mensal;
    /**
     * Month of the report, used for the month name in the "data" parameter and to pick the
     * previous month's closing balance.
     */
    private int           referencia;

    /**
     * visualizar true opens a viewer window and false prints directly; the dialog is shown here,
     * before any query runs.
     */
    public RptConciliacaoCaixa(Acesso acesso, Boolean visualizar, String sql,String subtitulo, int  referencia)
    {
       this.acesso         = acesso;                                       // conexao
       this.ver_tela       = visualizar;                                   // visualizacao
       this.cmd            = sql;                                          // sql de selecao
       this.subtitulo      = subtitulo;
       this.mensal         = mensal;                                       // anual ou mensal
       this.referencia     = referencia;

       // Alertar usuario sobre o processamento
       progress = new DlgProgresso(null);
       progress.getLabel().setText("Preparando relatório...");
       progress.setMinProgress(0);
       progress.setVisible(true);
       // Painting at once makes the label appear even while the calling thread stays busy with the
       // queries that follow.
       progress.update(progress.getGraphics());
    }

    /**
     * Runs every query on the calling thread, fills the template and then disposes the dialog;
     * synchronized keeps two calls on one instance from interleaving.
     */
    public synchronized void exibirRelatorio()
    {
       // orgao
       String cidade=null;
       String secretaria = null;
       String setor = null;
       String estado = null;
       String orgao = null;

       // Logo submarca
       String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
       ResultSet qry = null;
       qry = acesso.getQuery(sql);
       byte[] brasao_bytes = null;
       try
       {
           // One organization row is expected; a missing row or read failure is only logged,
           // leaving orgao, cidade, estado and the crest bytes null.
           qry.next();
           orgao = qry.getString(1);
           cidade = qry.getString(3);
           estado = qry.getString(4);
           brasao_bytes = qry.getBytes(2);
       }
       catch (Exception e)
       {
           System.out.println("Falha ao obter orgao. "+e);
       }
       // fechar closes the statement behind the result set, not just the set.
       fechar(qry);
       ImageIcon brasao = new ImageIcon();
       // Without crest bytes the icon stays empty and the logo parameter receives its null image.
       if (brasao_bytes != null)
           brasao.setImage( Toolkit.getDefaultToolkit().createImage( brasao_bytes ) );

       // Usuario e data
       String usuario_data = Global.Usuario.nome+" - ";
       usuario_data += Util.parseSqlToBrDate(new Date());



       // assinaturas
       sql =  "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
       // Names and titles come from the current exercise row and go to the report as read, null
       // where a column is empty.
       EddyDataSource.Query qry_as = acesso.newQuery(sql);
       qry_as.next();
       String assinal       = qry_as.getString("ASSINATURA1");
       String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
       String assina2       = qry_as.getString("ASSINATURA2");
       String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
       String assina3       = qry_as.getString("ASSINATURA3");
       String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");


       // Executar comando de selecao do caixa
       EddyDataSource.Query qry_cx = acesso.newQuery(cmd);
       progress.setMaxProgress(qry_cx.getRowCount());

       // Criar mapa de parametros
       Map parametros = new HashMap();
       parametros.put("orgao", orgao);
       parametros.put("logo", brasao.getImage());
       parametros.put("empresa", Global.getRodape());
       parametros.put("usuario_data", usuario_data);
       parametros.put("secretaria",secretaria);
       parametros.put("setor",setor);
       parametros.put("estado",estado);
       parametros.put("exercicio",String.valueOf(Global.exercicio));
       parametros.put("subtitulo", subtitulo);
       parametros.put("assinatura1", assinal);
       parametros.put("cargo_assina1",cargo_assinal);
       parametros.put("assinatura2", assina2);
       parametros.put("cargo_assina2",cargo_assina2);
       parametros.put("assinatura3", assina3);
       parametros.put("cargo_assina3",cargo_assina3);

       // Only the first row of the caixa query is read, and its values feed both the itemised
       // parameters and the totals.
       qry_cx.next();

       // With referencia 3 this gives the third month's name, a slash and the exercise number.
       parametros.put("data",Util.getNomeMes((byte)referencia)+"/"+Global.exercicio);

       // Entries add receita, receita extra, active transfers, withdrawals and cancelled payments;
       // exits add cancelled revenue, payments, extra payments, passive transfers and deposits.
       // Each value is also stored formatted under its own key.
       double vl_entrada, vl_saida;
       parametros.put("receita", Util.parseSqlToBrFloat(vl_entrada = qry_cx.getDouble("VL_RECEITA")));
       parametros.put("receita_extra", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_RECEITA_EXTRA")));
       vl_entrada+= qry_cx.getDouble("VL_RECEITA_EXTRA");
       parametros.put("inter_ativa", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_INTER_ATIVA")));
       vl_entrada+= qry_cx.getDouble("VL_INTER_ATIVA");
       parametros.put("retirada", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_RETIRADA")));
       vl_entrada+=qry_cx.getDouble("VL_RETIRADA");
       parametros.put("cancelamento2", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_ANULA_RECEITA")));
       vl_saida= qry_cx.getDouble("VL_ANULA_RECEITA");

       parametros.put("pagto", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_PAGTO")));
       vl_saida+=qry_cx.getDouble("VL_PAGTO");
       parametros.put("pagto_extra", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_PAGTO_EXTRA")));
       vl_saida+=qry_cx.getDouble("VL_PAGTO_EXTRA");
       parametros.put("inter_passiva", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_INTER_PASSIVA")));
       vl_saida+=qry_cx.getDouble("VL_INTER_PASSIVA");
       parametros.put("deposito", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_DEPOSITO")));
       vl_saida+=qry_cx.getDouble("VL_DEPOSITO");
       parametros.put("cancelamento1", Util.parseSqlToBrFloat(qry_cx.getDouble("VL_ANULA_PAGTO")));
       // Example: receita 100, extra 20, withdrawals 30 and cancelled payments 5 give entries of
       // 155; cancelled revenue 10, payments 80 and deposits 40 give exits of 130.
       vl_entrada+= qry_cx.getDouble("VL_ANULA_PAGTO");
       int ref_anterior = referencia - 1;

       // January has no earlier month in the exercise, so this branch takes the balances on the
       // earliest cash date of the exercise instead.
       if (referencia == 1)
           sql = "SELECT SALDO_ATUAL, SALDO_BANCO FROM CONTABIL_CAIXA WHERE DATA = (SELECT MIN(DATA) FROM CONTABIL_CAIXA \n"+
                     "where ID_EXERCICIO = "+Global.exercicio+"\n" +
                     "AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+")" +
                     "\nAND ID_EXERCICIO = "+Global.exercicio+ " AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
       else
           sql = "SELECT MAX(DATA), SALDO_ATUAL, SALDO_BANCO FROM CONTABIL_CAIXA WHERE EXTRACT(MONTH FROM DATA) = "+ref_anterior+" "+
                 "AND ID_EXERCICIO = "+Global.exercicio+" AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" GROUP BY SALDO_ATUAL, SALDO_BANCO "+
                 "ORDER BY 1 DESC";

       // Saldo de banco
       EddyDataSource.Query qry_banco = acesso.newQuery(sql);
       double vl_saldo_banco, vl_saldo_caixa;

       // With no balance row none of the saldo or total parameters are set, and the template
       // receives nothing for them.
       if (qry_banco.next())
       {
            // The bank balance moves by deposits minus withdrawals: 500 + (40 − 30) gives 510.
            vl_saldo_banco = qry_banco.getDouble("SALDO_BANCO") +
                             (qry_cx.getDouble("VL_DEPOSITO") - qry_cx.getDouble("VL_RETIRADA"));

            // The cash balance is the previous SALDO_ATUAL plus entries minus exits, e.g. 1000 +
            // 155 − 130 = 1025; saldo_total then adds both, 1535.
            vl_saldo_caixa = qry_banco.getDouble("SALDO_ATUAL") +
                             (vl_entrada - vl_saida);

            parametros.put("saldo_anterior", Util.parseSqlToBrFloat(qry_banco.getDouble("SALDO_ATUAL")));
            parametros.put("saldo_atual", Util.parseSqlToBrFloat(vl_saldo_caixa));
            parametros.put("saldo_banco", Util.parseSqlToBrFloat(vl_saldo_banco));
            parametros.put("total3", Util.parseSqlToBrFloat(qry_banco.getDouble("SALDO_BANCO")));
            parametros.put("total1", Util.parseSqlToBrFloat(vl_entrada));
            parametros.put("total2", Util.parseSqlToBrFloat(vl_saida));
            parametros.put("saldo_total", Util.parseSqlToBrFloat(vl_saldo_banco+vl_saldo_caixa));
          }

       // This query only gives the fill a data source over the exercise row; the figures travel in
       // parametros.
       sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
       qry = acesso.getQuery(sql);

       try
       {
            // Criar source do JasperReports
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            JasperPrint impressao;

            // Carregar o arquivo jasper compilado
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/conciliacaocaixa.jasper"),
                                                     parametros,
                                                     jrRS);

            // Visualizar ou imprimir
            if (ver_tela)
            {
               // The false flag keeps closing the viewer from ending the application.
               JasperViewer viewer = new JasperViewer(impressao, false);
               viewer.setVisible(true);
            }
            else
            {
               progress.setVisible(false);
               // The false flag prints without showing a print dialog, so the progress dialog is
               // hidden first.
               JasperPrintManager.printReport(impressao,false);
            }
       }
       catch (Exception e)
       {
          e.printStackTrace();
          JOptionPane.showMessageDialog(null,"Falha ao gerar relatório: "+e.getMessage(),"Erro",JOptionPane.ERROR_MESSAGE);
          System.out.println("Falha ao gerar relatorio. "+e);
       }

       // Reached after both success and failure, because the catch above handles the exception.
       progress.dispose();
       fechar(qry);
    }

    /**
     * Closes the Statement that produced qry; a null qry or close failure is only logged.
     */
    private void fechar(ResultSet qry)
    {
       try
       {
          qry.getStatement().close();
       }
       catch (Exception e)
       {
          System.out.println("Falha ao fechar consulta. "+e);
       }
    }
}
