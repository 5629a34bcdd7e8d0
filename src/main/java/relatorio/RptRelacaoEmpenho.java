/*
 * Builds a list-style report of commitment records (empenhos) from a caller-supplied SQL query and
 * shows it in a JasperReports viewer or sends it straight to the printer. The constructor stores
 * the connection, the query and the output mode, and opens a progress dialog at once.
 * exibirRelatorio then calls getRelatorio, which walks the query rows into Tabela beans and
 * advances that same dialog. It then reads the organ's name, crest and state as report parameters,
 * fills /rpt/listagem.jasper and disposes the dialog.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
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

public class RptRelacaoEmpenho {
    
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * SQL run as-is by getRelatorio; its rows must have the columns DATA, ID_EMPENHO, NUMERO,
     * ID_FICHA, DOCUMENTO, FORNECEDOR and VALOR.
     */
    private String cmd = "";    
    /**
     * True opens the filled report in a viewer window; false prints it directly with no print
     * dialog.
     */
    private Boolean ver_tela = true;

    /**
     * Opens the progress dialog as a side effect, so each instance is meant for one
     * exibirRelatorio call, which is what disposes the dialog.
     */
    public RptRelacaoEmpenho(Acesso a, Boolean visualizar, String sql){
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        
        // progress bar
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the dialog's text shows before the long, blocking work of
        // the query and fill runs.
        progress.update(progress.getGraphics());
    }
    
    /**
     * Runs all the work on the calling thread: rows first, so the progress bar moves, then organ
     * data and parameters, then the fill and output; the dialog is closed at the end whether or
     * not the fill failed.
     */
    public void exibirRelatorio() {
        String cidade = null;        
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        
        // obter datasource
        List lista;
        // A runtime failure while reading rows closes the progress dialog before rethrowing, so
        // the modal-looking window does not stay open.
        try {
            lista = getRelatorio();
        } catch (RuntimeException e) {
            progress.dispose();
            throw e;
        }
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        
        // obter orgao        
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked; if the organ has no row the getters throw, the
            // error is only printed, and the organ, state and crest parameters stay null while the
            // report is still produced.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e){
            System.out.println("Falha ao obter orgao. "+ e);
        }
        // imagem do orgao
        ImageIcon brasao = new ImageIcon();
        // Without crest bytes the icon keeps no image, so the "logo" parameter is null.
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        // rodape
        String usuario_data = Global.Usuario.nome + " - ";
        // Footer text is the user name, a dash and today's date as produced by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        // parametros
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data",usuario_data);
        parametros.put("titulo","Relação de Empenhos");
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));        
        // The "data" parameter already carries its "DATA: " label, so the template prints it as
        // given.
        parametros.put("data", "DATA: "+Util.hoje());
        
        // gerar relatório
        JasperPrint impressao = null;
        try {
            InputStream input = this.getClass().getResourceAsStream("/rpt/listagem.jasper");
            // The inner finally closes the template stream even when filling throws; a missing
            // resource leaves input null, which skips the close and lets the fill fail into the
            // outer catch.
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null)
                    input.close();
            }
            if (ver_tela) {
                // The false flag keeps closing the viewer window from exiting the whole
                // application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else
                JasperPrintManager.printReport(impressao, false);
            
        } catch (Exception e) {
            // Any fill, view or print error is shown to the user and swallowed, so control still
            // reaches the dialog disposal below.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }

        // progress bar
        progress.dispose();
    }
    
    /**
     * Reads every row of cmd into Tabela beans in query order; the progress maximum is the row
     * count and the position is set to the zero-based row index before each row is handled.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
                
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i);
            // salvar dados
            RptRelacaoEmpenho.Tabela tab = new RptRelacaoEmpenho.Tabela();
            
                    
            // setar valores            
            tab.setData(Util.parseSqlToBrDate(qry.getDate("DATA")));
            // The commitment label joins ID_EMPENHO and NUMERO, each formatted with its own zero
            // pattern, around a slash.
            tab.setEmpenho(Util.formatar("0000", Integer.valueOf(qry.getInt("ID_EMPENHO")))+"/"+Util.formatar("000", Integer.valueOf(qry.getInt("NUMERO"))));            
            tab.setFicha(Util.formatar("000", qry.getInt("ID_FICHA")));            
            tab.setDocumento(qry.getString("DOCUMENTO"));
            tab.setFornecedor(qry.getString("FORNECEDOR"));
            tab.setValor(qry.getDouble("VALOR"));
            
            // setar tabela
            lista.add(tab);
            ++i;
        }
        return lista;
    }
    
    private double getValor(int id_empenho){
        String sql = "select sum(VALOR) from CONTABIL_EMPENHO where ID_EMPENHO = "+id_empenho+" and "+
                     "ID_EXERCICIO = "+Global.exercicio+" and ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                     " and TIPO_DESPESA in ('EME', 'EEA')";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getDouble(1);
    }
    
    /**
     * Bean read by JRBeanCollectionDataSource through its getters, so each property name must
     * match a field name in the template; renaming a getter breaks that mapping.
     */
    public class Tabela {
       //campos tabela
       private String empenho;
       private String ficha;
       private String fornecedor;
       private String documento;
       private String data;
       private double  valor;

        public String getEmpenho() {
            return empenho;
        }

        public void setEmpenho(String empenho) {
            this.empenho = empenho;
        }

        public String getFicha() {
            return ficha;
        }

        public void setFicha(String ficha) {
            this.ficha = ficha;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getDocumento() {
            return documento;
        }

        public void setDocumento(String documento) {
            this.documento = documento;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }
}
}
