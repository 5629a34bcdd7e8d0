/*
 * Builds a listing of extra empenhos from a caller-supplied query and either shows it in a viewer
 * or prints it. The constructor opens a progress dialog. exibirRelatorio runs getRelatorio, which
 * maps each result row to a Tabela bean and looks up the row's value through getValor. It then
 * reads the organ header, fills the listagem template and disposes the dialog. Call
 * exibirRelatorio once per instance.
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
import java.sql.Statement;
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

public class RptListaEmpenhoExtra {

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private Boolean ver_tela = true;
    
    /**
     * The query in sql must expose the columns DATA, ID_EMPENHO, NUMERO, ID_EXTRA, DOCUMENTO and
     * FORNECEDOR, which getRelatorio reads by name.
     */
    public RptListaEmpenhoExtra(Acesso acesso, Boolean visualizar, String sql){
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.cmd = sql;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            // The ResultSet and its Statement are closed whether or not the read succeeded; errors
            // while closing are ignored.
            try {
                Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
        }
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("titulo", "DOCUMENTO: LISTAGEM DE EMPENHOS EXTRA");
        parametros.put("setor",setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // The header shows today's date rather than a period.
        parametros.put("data", "DATA: " + Util.hoje());
        
        JasperPrint impressao = null;
        InputStream input = null;
        try {
            input = getClass().getResourceAsStream("/rpt/listagem.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if(ver_tela){
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setVisible(true);
            }else{
                // Unlike the viewer path, the progress dialog is not hidden before printing; it
                // closes only at the dispose below.
                JasperPrintManager.printReport(impressao,false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        progress.dispose();
    }
    
    public List getRelatorio(){
        List lista = new ArrayList();
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        // Progress advances from 0 to count-1, so the bar stops one step short of the maximum.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while(qry.next()){
            progress.setProgress(i);
            Tabela tab = new Tabela();
            // An empty DATA stays empty instead of being parsed; ID_EMPENHO 45 with NUMERO 2 gives
            // "0045/002", and ID_EXTRA 7 gives ficha "007".
            tab.setData((qry.getString("DATA").equals("") ? "" : Util.parseSqlToBrDate(qry.getString("DATA"))));
            tab.setEmpenho(Util.formatar("0000", qry.getInt("ID_EMPENHO")) + "/" + Util.formatar("000", qry.getInt("NUMERO")) );
            tab.setFicha(Util.formatar("000", qry.getInt("ID_EXTRA")));
            tab.setDocumento(qry.getString("DOCUMENTO"));
            tab.setFornecedor(qry.getString("FORNECEDOR"));
            // The value comes from getValor on the empenho id alone, so rows sharing an ID_EMPENHO
            // but with different NUMERO show the same total.
            tab.setValor(getValor(qry.getInt("ID_EMPENHO")));
            lista.add(tab);
            i++;
        }
        return lista;
    }
    
    /**
     * Sums VALOR over every record of the empenho in the current year and organ with type EME or
     * EEA. SUM returns one row even without matches, so next() finds a row and the first column is
     * read.
     */
    private double getValor(int id_empenho){
        String sql = "select sum(VALOR) from CONTABIL_EMPENHO" +
                     " where ID_EMPENHO = " + id_empenho +
                     " and ID_EXERCICIO = " + Global.exercicio +
                     " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     " and TIPO_DESPESA in (" + "'EME', 'EEA')";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getDouble(1);
    }
    
    /**
     * Row bean for listagem.jasper; field values are read through these getters by property name.
     */
    public class Tabela{
        private String empenho;
        private String ficha;
        private String fornecedor;
        private String documento;
        private String data;
        private double valor;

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
