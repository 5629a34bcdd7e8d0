/*
 * Builds a listing of the current organ's precatório records for the current exercise and either
 * shows it in a JasperReports viewer or sends it straight to the printer. The constructor opens
 * the progress dialog at once, so it must run before exibirRelatorio. exibirRelatorio then reads
 * the organ's header data and fills the parameter map. It calls getReport, which turns each
 * CONTABIL_PRECATORIO row into a map keyed by template field names, and feeds that list to
 * /rpt/precatorio.jasper. The type filter held in tipo is fixed at construction and applied inside
 * getReport.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptPrecatorio {
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Type filter: an empty string lists every type; otherwise it is trimmed and parsed as an int,
     * so a non-numeric value throws NumberFormatException out of getReport.
     */
    private String tipo;
    /**
     * True opens the viewer window; false prints without showing the report.
     */
    private Boolean ver_tela = true;

    /**
     * The progress dialog is owned by dlg and painted right away through update, so its label is
     * visible before the slow query work that follows.
     */
    public RptPrecatorio(Dialog dlg, Acesso a, Boolean visualizar, String tipo){
        acesso = a;
        ver_tela = visualizar;
        this.tipo = tipo;
        progress = new DlgProgresso(dlg);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }
    
     public void exibirRelatorio(){
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String nome_orgao = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try{
            // Only the first row is read. If there is no row or the read fails, the name, city,
            // state and coat-of-arms bytes stay null and the report is still filled with those
            // nulls.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch(Exception e){
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        // The image parameters are added only when coat-of-arms bytes exist, so a template without
        // them receives no logo.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        // Footer text is the user name, a dash and today's date as formatted by parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        Map parametros = new HashMap();
        parametros.put("exercicio", "EXERCÍCIO - " + Global.exercicio);
        parametros.put("municipio", nome_orgao);
        parametros.put("estado", estado);
        if (brasao_bytes != null)
            parametros.put("logo", brasao.getImage());
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        if (brasao_bytes != null)
            parametros.put("img", gif_data);

        List mainLst;
        try{
            // getReport reports failures as RuntimeException (a wrapped SQLException, or a bad
            // tipo). The dialog is disposed before rethrowing so it does not stay on screen.
            mainLst = getReport(parametros);
        }
        catch(RuntimeException e){
            progress.dispose();
            throw e;
        }
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(mainLst);
        JasperPrint impressao = null;
        try{
            // The compiled template comes from the classpath and is closed in the finally block
            // even when filling fails. A missing resource gives a null stream, which fails the
            // fill and lands in the catch below.
            InputStream input = this.getClass().getResourceAsStream("/rpt/precatorio.jasper");
            
            try{
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            }
            finally{
                if (input != null)
                    input.close();
            }
            if (ver_tela){
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else {
                // Hides the progress dialog before printing, since printReport with false prints
                // without its own dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch(Exception e){
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Returns one map per precatório, ordered by type, action number and precatório number. The
     * keys must match the field names in precatorio.jasper.
     */
    public List getReport(Map param){
        int i = 0;
        Map tab = null;
        List<Map> lst = new ArrayList(50);
        progress.setMaxProgress(100);
        String where_sql = "";
        // For example, tipo " 4" becomes the clause restricting TIPO_PRECATORIO to 4; an empty
        // tipo adds nothing.
        if (tipo.length() > 0)
            where_sql = "and p.TIPO_PRECATORIO = " + Integer.parseInt(tipo.trim());
        String sql = "select p.TIPO_PRECATORIO, p.NUM_ACAO, p.NUM_PRECATORIO, p.DT_APRESENTACAO, p.DT_AJUIZAMENTO, BENEFICIARIO, p.HISTORICO,\n" +
        "p.VL_ORIGINAL, p.VL_ATUAL_ANT, p.VL_VENCIDO, p.VL_ATUALIZACAO, p.VL_CANCELADO, p.VL_PAGO, p.VL_ATUAL_EXERC\n" +
        "from CONTABIL_PRECATORIO p\n" +
        "left join FORNECEDOR f on f.ID_FORNECEDOR = p.ID_FORNECEDOR and f.ID_ORGAO = p.ID_ORGAO\n" +
        "where p.ID_EXERCICIO = " + Global.exercicio + " and p.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + where_sql + "\n" +
        "order by 1, 2, 3";
        EddyConnection c = null;
        try{
            // Runs on its own transaction connection, which the finally block closes. A close
            // error is only printed so it cannot hide the list already built.
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            while(rs.next()){
               tab = new HashMap(14);
               tab.put("tipo", tipoPrecatorio(rs.getInt("TIPO_PRECATORIO")));
               tab.put("acao", rs.getString("NUM_ACAO"));
               tab.put("precatorio", rs.getString("NUM_PRECATORIO"));
               // Both dates are turned into display text before reaching the template.
               tab.put("data1",  Util.parseSqlToBrDate(rs.getDate("DT_APRESENTACAO")));
               tab.put("data2",  Util.parseSqlToBrDate(rs.getDate("DT_AJUIZAMENTO")));
               tab.put("beneficiario",  rs.getString("BENEFICIARIO"));
               tab.put("historico",  rs.getString("HISTORICO"));
               // valor1 to valor7 do not follow the SELECT column order; for example, valor2 is
               // VL_ATUAL_EXERC. The template reads them by these keys.
               tab.put("valor1",  rs.getDouble("VL_ORIGINAL"));
               tab.put("valor2",  rs.getDouble("VL_ATUAL_EXERC"));
               tab.put("valor3",  rs.getDouble("VL_ATUALIZACAO"));
               tab.put("valor4",  rs.getDouble("VL_ATUAL_ANT"));
               tab.put("valor5",  rs.getDouble("VL_VENCIDO"));
               tab.put("valor6",  rs.getDouble("VL_CANCELADO"));
               tab.put("valor7",  rs.getDouble("VL_PAGO"));
               progress.setProgress(i++);
               lst.add(tab);
            }
            rs.getStatement().close();
        }
        catch(SQLException ex){
            // Wrapped as unchecked so exibirRelatorio can catch it, dispose the progress dialog
            // and rethrow.
            throw new RuntimeException(ex);
        }
        finally{
            try {
                if (c != null)
                    c.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return lst;
    }

    /**
     * Maps type codes 1 to 6 to their labels. Any other code falls to the unclassified label,
     * including 0, which JDBC getInt returns for a NULL TIPO_PRECATORIO.
     */
    private String tipoPrecatorio(int id){
        if (id == 1)
            return "Ordinário - Ações Iniciadas até 31.12.1999 (Art. 78, caput, ADCT, CF)";
        else if (id == 2)
            return "Ordinário - Pendente em 05.10.1988 (Arts. 33 e 78, ADCT, CF)";
        else if (id == 3)
            return "Ordinário - Demais Casos (art. 100, caput, e 1º, CF)";
        else if (id == 4)
            return "Alimentício (art. 100, § 1º-A, CF)";
        else if (id == 5)
            return "De Pequeno Valor (§ 3º, art. 100, CF)";
        else if (id == 6)
            return "Decorrente de Desapropriação de Imóvel Residencial (§ 3º, art. 78, ADCT, CF)";
        else
            return "*** Sem Classficação ***";
    }
    
}
