/*
 * Builds a printed or on-screen health-spending report with JasperReports from totals summed out
 * of accounting tables. The constructor stores the period and organ filter, opens a transaction
 * and shows a progress dialog. exibirRelatorio then reads the organ's header data and fills a
 * parameter map. It calls getQuadro1, which runs aggregate queries on that transaction and adds
 * each sum to the map. It then fills the compiled report from the map and a one-row dataset.
 * getQuadro1 closes the transaction when it finishes or fails, so each instance is built for one
 * report run.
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

public class RptSaudeDespesa {
    
    /**
     * Source of the header queries in exibirRelatorio and of the separate transaction used for the
     * totals.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Transaction opened in the constructor; every query in getQuadro1 runs on it, and getQuadro1
     * closes it on both its success and failure paths.
     */
    private EddyConnection transacao;
    
    /**
     * True shows the filled report in a viewer window; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    
    /**
     * Period bounds as strings that Util.parseSqlDate can convert; they are also copied unchanged
     * into the report title.
     */
    private String data1, data2;
    /**
     * Text placed inside every "ID_ORGAO in (...)" clause of getQuadro1, so it must be a non-empty
     * list of organ ids that is valid in SQL.
     */
    private String where = "";
       
    /**
     * Shows the progress dialog before any query runs, so the user sees activity while the totals
     * are computed.
     */
    public RptSaudeDespesa(Dialog dlg, Acesso acesso, boolean visualizar, String data1, String data2, String condicao) {
        
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.data1 = data1;
        this.data2 = data2;
        this.where = condicao;
        
        transacao = acesso.novaTransacao();
        
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);	
        // Paints the dialog right away through its own Graphics instead of waiting for a later
        // repaint.
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio() {
        
        InputStream gif_data = null;
        String cidade=null, estado=null, setor=null, orgao=null;
        ResultSet qry;
        JasperPrint impressao;
        // Header data comes from the organ in Global.Orgao, not from the organs in the where
        // filter; the id is quoted as a string literal.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        
        qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row is found, next() returns false and the getString call throws. The catch
            // only logs it, so orgao, cidade, estado and the logo stay null and the report is
            // still produced.
            qry.next();
            orgao = qry.getString(1); cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
            
        } catch(Exception e) {
            System.out.println("Falha ao obter orgao. "+e);
        }
        // With no stored image the icon stays empty, so the "logo" parameter is a null Image
        // rather than a failure.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes!=null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        // Footer text: the user name, a hyphen, then today's date as Util.parseSqlToBrDate formats
        // it.
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        // parameters cab
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data",usuario_data);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        // The report's "data1" parameter below differs from the field data1. The period start
        // appears only in this title, while "data1" is fixed to 31 December of the previous
        // exercise.
        parametros.put("titulo", "PERÍODO: " + data1 + " A " + data2);
        parametros.put("exercicio",String.valueOf(Global.exercicio));
        // For exercise N this yields "31/12/" followed by N-1, marking the end of the prior year.
        parametros.put("data1", "31/12/" + String.valueOf(Global.exercicio-1));
        parametros.put("data2", data2);
  
        // Any failure in the totals reaches here as a RuntimeException. The dialog is disposed
        // before rethrowing so it does not stay open, and the caller receives the exception.
        try {
            getQuadro1(parametros);
        } catch(RuntimeException e) {
            progress.dispose();
            throw e;
        }
        
        // The report takes every figure from parameters. This query only supplies a data source
        // limited to the current exercise, which gives the report rows to iterate.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        qry = acesso.getQuery(sql);
        
        impressao = null;
        try{
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
    
            // The compiled report is loaded from the classpath. A missing resource or a fill error
            // is caught below and shown as an error message.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/percentualsaude.jasper"), parametros, jrRS);
  
            if (ver_tela) {
                // Passing false keeps the application running when the viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden before printing. printReport with false prints without
                // asking the user for printer settings.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
            
        } catch(Exception e) {
            // Errors here are shown to the user and logged, not rethrown; the progress dialog is
            // disposed in every case after this block.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }    
        progress.dispose();
    }
    
    /**
     * Runs sixteen SUM queries, each on a new statement from transacao, and reads the first row of
     * each. It stores twelve results in param: t1, t2, s10, s11, s20, s21, t311 to t313 and t321
     * to t323. Callers must use this before the report is filled, because the template reads these
     * keys.
     */
    public void getQuadro1(Map param) {
     
        String sql;
        ResultSet qry;
           
        int i=0;

        sql = "";

        progress.setMaxProgress(20);
        
        try{

            // t1 is the total of revenue entries dated within the period whose ficha application
            // code starts with '013' or '913', limited to the organs in where.
            sql = "select sum(L.VALOR) from CONTABIL_LANCTO_RECEITA L\n" +
                  "inner join CONTABIL_FICHA_RECEITA FH on FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
                  "where substring(FH.ID_APLICACAO from 1 for 3) in ('013', '913') \n" +
                "and L.ID_ORGAO in ("+where+")" +
                "\nand L.DATA between "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

            qry = transacao.createEddyStatement().executeQuery(sql);
            // An aggregate with no GROUP BY always returns one row. When no rows match, SUM is
            // NULL and getDouble returns 0, so the parameter becomes 0.0 rather than null.
            qry.next();
            param.put("t1", qry.getDouble(1));
        
            // t2 is the same revenue total for application prefixes '023', '923', '053' and '953'.
            sql = "select sum(L.VALOR) from CONTABIL_LANCTO_RECEITA L\n" +
                  "inner join CONTABIL_FICHA_RECEITA FH on FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
                  "where substring(FH.ID_APLICACAO from 1 for 3) in ('023', '923', '053', '953') \n" +
                "and L.ID_ORGAO in ("+where+")" +
                "\nand L.DATA between "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());

            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t2", qry.getDouble(1));
            
            int exercicio_anterior = Global.exercicio-1;
            
            // s10 takes 'D' movements minus 'R' movements across the whole previous exercise, for
            // accounts whose resource starts with '013' or '913'. For example, deposits of 1000
            // and withdrawals of 300 give 700; with no movements both sums read as 0 and s10 is 0.
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('013', '913') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'D' " + 
            "\nand M.ID_EXERCICIO = " + exercicio_anterior;
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            double vl_deposito = qry.getDouble(1);
            
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('013', '913') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'R' " + 
            "\nand M.ID_EXERCICIO = " + exercicio_anterior;
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            double vl_retirada = qry.getDouble(1);
            
            param.put("s10", vl_deposito - vl_retirada);
            
            // s11 uses the same two-query difference, but filtered by movement date within the
            // period instead of by exercise. The deposit and withdrawal variables are reused from
            // the s10 step.
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('013', '913') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'D' " + 
            "\nand M.DATA between "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            vl_deposito = qry.getDouble(1);
                      
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('013', '913') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'R' " + 
            "\nand M.DATA between "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            vl_retirada = qry.getDouble(1);
            
            param.put("s11", vl_deposito - vl_retirada);
            
            // s20 mirrors s10, the previous-exercise difference, for resource prefixes '023',
            // '053', '923' and '953'.
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('023', '053', '923', '953') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'D' " + 
            "\nand M.ID_EXERCICIO = " + exercicio_anterior;
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            vl_deposito = qry.getDouble(1);
            
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('023', '053', '923', '953') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'R' " + 
            "\nand M.ID_EXERCICIO = " + exercicio_anterior;
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            vl_retirada = qry.getDouble(1);
            
            param.put("s20", vl_deposito - vl_retirada);
            
            // s21 mirrors s11, the in-period difference, for that same second group of resource
            // prefixes.
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('023', '053', '923', '953') \n" +
             "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'D' " + 
            "\nand M.DATA between "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            vl_deposito = qry.getDouble(1);
            
            sql = "select sum(M.VALOR) from CONTABIL_MOVIMENTO_BANCO M\n" +
            "inner join CONTABIL_CONTA C on C.ID_CONTA = M.ID_CONTA and C.ID_ORGAO = M.ID_ORGAO\n" +
             "where substring(C.ID_RECURSO from 1 for 3) in ('023', '053', '923', '953') \n" +
            "and M.ID_ORGAO in (" + where+")" +
            "\nand M.ESPECIE = 'R' " + 
            "\nand M.DATA between "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" and "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            vl_retirada = qry.getDouble(1);
            
            param.put("s21", vl_deposito - vl_retirada);
                                           
            // t311 sums commitments of types 'EMO' and 'EOA' dated within the period with
            // application prefix '013' or '913', filtered by the commitment's organ. The inner
            // join to CONTABIL_ORGAO leaves out commitments whose ficha organ has no row there.
            sql = "SELECT SUM(E.VALOR)\n" +
            "FROM CONTABIL_EMPENHO E\n" +
            "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
            "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n" +
            "AND E.DATA BETWEEN "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
            "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) IN ('013', '913') AND E.ID_ORGAO IN (" + where +")";
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t311", qry.getDouble(1));
            
            // t312 sums liquidations dated within the period, linked to their commitment through
            // ID_REGEMPENHO. It accepts four commitment types and filters the organ on the ficha,
            // not on the liquidation.
            sql = "SELECT SUM(L.VALOR)\n" +
            "FROM CONTABIL_LIQUIDACAO L\n" +
            "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
            "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
            "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'SOA', 'EOA')\n" +
            "AND L.DATA BETWEEN "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
            "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) IN ('013', '913') AND FH.ID_ORGAO IN (" + where +")";
    
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t312", qry.getDouble(1));
            
            // t313 sums payments dated within the period, over the same four types. The prefix
            // test uses the payment's own ID_RECURSO and the organ test uses P.ID_ORGAO, not the
            // ficha's columns.
            sql = "SELECT SUM(P.VALOR)\n" +
            "FROM CONTABIL_PAGAMENTO P\n" +
            "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
            "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
            "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'SOA', 'EOA')\n" +
            "AND P.DATA BETWEEN "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd())+
            "\nAND SUBSTRING(P.ID_RECURSO FROM 1 FOR 3) IN ('013', '913') AND P.ID_ORGAO IN (" + where +")";
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t313", qry.getDouble(1));
            
            // t321 to t323 repeat the t311 to t313 queries, but match the first four characters of
            // the code against '0530', '9530', '0230' and '9230'.
            sql = "SELECT SUM(E.VALOR)\n" +
            "FROM CONTABIL_EMPENHO E\n" +
            "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
            "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n" +
            "AND E.DATA BETWEEN "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
            "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND E.ID_ORGAO IN (" + where +")";
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t321", qry.getDouble(1));
            
            sql = "SELECT SUM(L.VALOR)\n" +
            "FROM CONTABIL_LIQUIDACAO L\n" +
            "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
            "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
            "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'SOA', 'EOA')\n" +
            "AND L.DATA BETWEEN "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
            "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND FH.ID_ORGAO IN (" + where +")";
    
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t322", qry.getDouble(1));
            
            sql = "SELECT SUM(P.VALOR)\n" +
            "FROM CONTABIL_PAGAMENTO P\n" +
            "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
            "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
            "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'SOA', 'EOA')\n" +
            "AND P.DATA BETWEEN "+Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+" AND "+Util.parseSqlDate(data2, Global.gAcesso.getSgbd())+
            "\nAND SUBSTRING(P.ID_RECURSO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND P.ID_ORGAO IN (" + where +")";
            
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("t323", qry.getDouble(1));
            
            // Closes the statement of the last query and then the transaction, ending this
            // object's use of it on success.
            qry.getStatement().close();         
            transacao.close();
 
        }catch(Exception e){
            // On any failure the transaction is still closed, and a failure to close is only
            // logged. The original exception is then wrapped unchecked, so exibirRelatorio can
            // dispose the dialog and rethrow it.
            try {
                transacao.close();
            } catch(Exception ex) {
                System.out.println("Falha ao fechar transacao. "+ex);
            }
            throw new RuntimeException(e);
        }
    }
}
