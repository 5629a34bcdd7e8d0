/*
 * Builds the yearly cash reconciliation report, filling the same Jasper template that the monthly
 * report uses. Unlike that report it writes its own SQL, summing every caixa movement of the given
 * year for the current organization, and it takes the opening balance from the year's first caixa
 * row by id. The header, signature and entry and exit steps and parameter keys match the monthly
 * report; the result is then shown or printed and the progress dialog is closed.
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
//  | Descricao: Relatório para caixa anual                        |
//  +--------------------------------------------------------------+

public class RptConciliacaoCaixaAnual
{
    private Acesso        acesso;
    private DlgProgresso  progress;                                        // Progresso
    /**
     * Starts empty and is replaced in exibirRelatorio by the yearly sum query.
     */
    private String        cmd = "";                                  // Comando sql de selecao
    private String        subtitulo = "";
    private Boolean       ver_tela = true;                                 // visualiza ou imprime
    /**
     * Year used for the sums, the balance lookup, the exercicio and data parameters and the fill's
     * data source; signatures still come from Global.exercicio.
     */
    private int           ano;

    public RptConciliacaoCaixaAnual(Acesso acesso, Boolean visualizar, String subtitulo, int ano)
    {
       this.acesso         = acesso;                                       // conexao
       this.ver_tela       = visualizar;                                   // visualizacao
       this.subtitulo      = subtitulo;
       this.ano            = ano;

       // Alertar usuario sobre o processamento
       progress = new DlgProgresso(null);
       progress.getLabel().setText("Preparando relatório...");
       progress.setMinProgress(0);
       progress.setVisible(true);
       // Painting at once shows the label while the calling thread runs the queries.
       progress.update(progress.getGraphics());
    }

    /**
     * Runs all queries on the calling thread, fills the template and disposes the dialog at the
     * end, whatever the outcome of the fill.
     */
    public void exibirRelatorio()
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
           // A missing organization row or read error is only logged; the finally block closes the
           // result set either way.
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
       finally
       {
           try { qry.close(); } catch (Exception e) {}
       }
       ImageIcon brasao = new ImageIcon();
       if (brasao_bytes != null)
           brasao.setImage( Toolkit.getDefaultToolkit().createImage( brasao_bytes ) );

       // Usuario e data
       String usuario_data = Global.Usuario.nome+" - ";
       usuario_data += Util.parseSqlToBrDate(new Date());



       // assinaturas
       sql =  "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
       EddyDataSource.Query qry_as = acesso.newQuery(sql);
       // Signatures come from the current exercise row, not from the ano given to this report.
       qry_as.next();
       String assinal       = qry_as.getString("ASSINATURA1");
       String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
       String assina2       = qry_as.getString("ASSINATURA2");
       String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
       String assina3       = qry_as.getString("ASSINATURA3");
       String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

       // Sql para obter os dados do caixa
       cmd = "SELECT SUM(C.VL_RECEITA) AS VL_RECEITA, SUM(C.VL_RECEITA_EXTRA) AS VL_RECEITA_EXTRA, SUM(C.VL_DEPOSITO) AS VL_DEPOSITO, "+
             "SUM(VL_RETIRADA) AS VL_RETIRADA, SUM(VL_ANULA_RECEITA) AS VL_ANULA_RECEITA," +
             " SUM(VL_ANULA_PAGTO) AS VL_ANULA_PAGTO, SUM(VL_PAGTO_EXTRA) AS VL_PAGTO_EXTRA, SUM(VL_PAGTO) AS VL_PAGTO, "+
             "SUM(VL_INTER_ATIVA) AS VL_INTER_ATIVA, SUM(VL_INTER_PASSIVA) AS VL_INTER_PASSIVA FROM CONTABIL_CAIXA C\n"+
             "WHERE C.ID_CAIXA > 0 AND C.ID_EXERCICIO = "+ano+" AND C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);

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
       parametros.put("exercicio",String.valueOf(ano));
       parametros.put("subtitulo", subtitulo);
       parametros.put("assinatura1", assinal);
       parametros.put("cargo_assina1",cargo_assinal);
       parametros.put("assinatura2", assina2);
       parametros.put("cargo_assina2",cargo_assina2);
       parametros.put("assinatura3", assina3);
       parametros.put("cargo_assina3",cargo_assina3);

       qry_cx.next();

       // For the yearly report the period shown is just the year.
       parametros.put("data",String.valueOf(ano));

       double vl_entrada, vl_saida;
       // Entries add receita, receita extra, active transfers, withdrawals and cancelled payments;
       // exits add cancelled revenue, payments, extra payments, passive transfers and deposits.
       // Example: 100 + 20 + 0 + 30 + 5 = 155 in and 10 + 80 + 0 + 0 + 40 = 130 out.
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
       vl_entrada+= qry_cx.getDouble("VL_ANULA_PAGTO");

       // Saldo de banco
       sql = "SELECT SALDO_ATUAL, SALDO_BANCO FROM CONTABIL_CAIXA WHERE ID_EXERCICIO = "+ano+" AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND ID_CAIXA = (select min(id_caixa) FROM CONTABIL_CAIXA "+
             " WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND ID_EXERCICIO = "+ano+")";

       EddyDataSource.Query qry_banco = acesso.newQuery(sql);
       double vl_saldo_banco, vl_saldo_caixa;

       // With no such row none of the saldo or total parameters are set.
       if (qry_banco.next())
       {
            // The bank balance moves by deposits minus withdrawals: 500 + (40 − 30) = 510.
            vl_saldo_banco = qry_banco.getDouble("SALDO_BANCO") +
                             (qry_cx.getDouble("VL_DEPOSITO") - qry_cx.getDouble("VL_RETIRADA"));

            // The cash balance is the opening SALDO_ATUAL plus entries minus exits, e.g. 1000 +
            // 155 − 130 = 1025, and saldo_total adds both to 1535.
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

       // This query only gives the fill a data source over the year's exercise row; the figures
       // travel in parametros.
       sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+ano;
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
               // The false flag prints without a print dialog, so the progress dialog is hidden
               // first.
               JasperPrintManager.printReport(impressao,false);
            }
       }
       catch (Exception e)
       {
          e.printStackTrace();
          JOptionPane.showMessageDialog(null,"Falha ao gerar relatório: "+e.getMessage(),"Erro",JOptionPane.ERROR_MESSAGE);
          System.out.println("Falha ao gerar relatorio. "+e);
       }
       finally
       {
          // Closes the data source result set whether or not the fill succeeded.
          try { qry.close(); } catch (Exception e) {}
       }

       progress.dispose();
    }
}
