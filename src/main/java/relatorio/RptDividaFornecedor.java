/*
 * Prints a supplier's debt report from rows already loaded in a table model. getRelatorio copies
 * selected columns of each row into a Tabela bean. exibirRelatorio reads the organ's name, city,
 * state and crest through the supplied connection, builds the parameter map and fills
 * /rpt/dividafornecedor.jasper. It then either opens a viewer or prints directly. The constructor
 * opens a progress dialog that getRelatorio advances and exibirRelatorio disposes in its finally
 * block. Any failure is passed on to the caller.
 */
package relatorio;

import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDividaFornecedor
{    
    private DlgProgresso progress;    
    private Boolean visualizar =  true;
    private EddyTableModel dados;
    private String fornecedor;
    /**
     * Only used to create the statement for the organ query. That statement is closed after
     * reading, but the connection itself is left open for the caller.
     */
    private EddyConnection transacao;

    
    public RptDividaFornecedor(EddyConnection transacao, EddyTableModel dados, String fornecedor, boolean visualizar)
    {
        this.dados = dados;
        this.visualizar = visualizar;
        this.transacao = transacao;
        this.fornecedor = fornecedor;
        
        // Exibir progresso
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");        
        progress.setMinProgress(0);        
        progress.setVisible(true);
        // Forces an immediate paint so the dialog shows before the work that follows.
        progress.update(progress.getGraphics()); // Atualizar componente         
    }

    // Exibir relatório
    public void exibirRelatorio()throws Exception
    {
        try
        {
            String cidade = null;
            String secretaria = null;
            String setor = null;
            String estado = null;
            String orgao = null;


            // Copying the rows first lets the progress bar advance before the database query and
            // the fill.
            List lista = getRelatorio();
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
             String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO " 
                        + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;
            try
            {                
                ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                // If there is no organ row, getString throws, and the failure is wrapped and
                // rethrown, aborting the report.
                qry.next();
                orgao = qry.getString(1);
                cidade = qry.getString(3);
                estado = qry.getString(4);
                brasao_bytes = qry.getBytes(2);
                qry.getStatement().close();
            }
            catch( Exception e)
            {
                throw new RuntimeException(e);
            }
            ImageIcon brasao = new ImageIcon();
            if( brasao_bytes != null)
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new java.util.Date());
            
            Map parametros = new HashMap();       
            parametros.put("orgao", orgao);
            // Always set. When there are no crest bytes, the empty ImageIcon returns a null image.
            parametros.put("logo", brasao.getImage());
            parametros.put("empresa", Global.getRodape());
            parametros.put("usuario_data", usuario_data);        
            parametros.put("titulo", "DÍVIDA DO FORNECEDOR: "+fornecedor );
            parametros.put("setor", setor);
            parametros.put("estado", estado);        
            parametros.put("exercicio", String.valueOf(Global.exercicio));        
            parametros.put("data", "DATA: " + Util.hoje());
        
            progress.getLabel().setText("Construindo relatório...");
            // Filling the template reports no progress, so the bar is moved to its end beforehand.
            progress.setProgress(progress.getMaxProgress()); // Mover para o final a barra de progresso

            InputStream input = getClass().getResourceAsStream("/rpt/dividafornecedor.jasper" );
            // A missing template fails here with a clear message instead of inside the fill call.
            if( input == null)
                throw new RuntimeException("Relatório não encontrado internamente." );
            JasperPrint impressao = null;
        
            // Exibir relatório montado
            
            try
            {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
                if( visualizar)
                {
                    JasperViewer viewer = new JasperViewer( impressao, false);
                    viewer.setVisible(true);
                }
                else
                {
                    JasperPrintManager.printReport(impressao, false);
                }
            }
            catch (Exception e)                 
            {                   
                throw e;
            }
            finally
            {
                // The template stream is closed whether filling and output succeed or fail.
                input.close();
            }
        }
        catch( Exception e)
        {
            throw e;
        }
        finally
        {
            // The dialog is disposed on both success and failure, after which the exception
            // continues to the caller.
            if( progress != null )
                progress.dispose();
        }
    }
    
    /**
     * The maximum equals the row count, so the loop's last index stops one step short.
     * exibirRelatorio later moves the bar to the end. Columns 0 to 7, 9 and 10 are read, and
     * column 8 is skipped. Columns 7 and 10 are converted from the table's text with
     * Util.parseBrStrToDouble.
     */
    public List getRelatorio() 
    {
        List lista = new ArrayList();
        // Exibir progresso
        progress.setMaxProgress(dados.getRowCount());
        
        for (int i = 0; i < dados.getRowCount(); i++)// Executar laço de repetição até a última linha da tabela    
        {
            progress.setProgress(i);
            // Obter dados de cada linha
            Tabela tab = new Tabela();            
            tab.setData(Util.extrairStr(dados.getValueAt(i, 0)));
            tab.setTipo_despesa(Util.extrairStr(dados.getValueAt(i, 1)));
            tab.setEmpenho(Util.extrairStr(dados.getValueAt(i, 2)));
            tab.setNumero(Util.extrairStr(dados.getValueAt(i, 3)));
            tab.setVencimento(Util.extrairStr(dados.getValueAt(i, 4)));
            tab.setDocumento(Util.extrairStr(dados.getValueAt(i, 5)));
            tab.setDocpagto(Util.extrairStr(dados.getValueAt(i, 6)));
            tab.setValor(Util.parseBrStrToDouble(Util.extrairStr(dados.getValueAt(i, 7))));
            tab.setData_pagto(Util.extrairStr(dados.getValueAt(i, 9)));            
            tab.setPagamento(Util.parseBrStrToDouble(Util.extrairStr(dados.getValueAt(i, 10))));
            // Salva Lista na classe
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Bean for one debt line, read by the template through its getters.
     */
    public class Tabela 
    { 
        private String data;
        private String tipo_despesa;
        private String empenho;
        private String numero;
        private String vencimento;
        private double valor;
        private String data_pagto;
        private double pagamento;
        private String documento;
        private String docpagto;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getTipo_despesa() {
            return tipo_despesa;
        }

        /**
         * Replaces the five known descriptive labels with three-letter codes, so "Empenho
         * orçamentário" is stored as "EMO". Any other text is stored unchanged. A null argument
         * throws on the first equals call.
         */
        public void setTipo_despesa(String tipo_despesa) {
            if( tipo_despesa.equals("Sub-empenho de resto a pagar"))
                tipo_despesa="SER";
            else if( tipo_despesa.equals("Sub-empenho orçamentário"))
                tipo_despesa="SEO";
            else if( tipo_despesa.equals("Empenho orçamentário"))
                tipo_despesa="EMO";
            else if( tipo_despesa.equals("Empenho extra-orçamentário"))
                tipo_despesa="EME";
            else if( tipo_despesa.equals("Resto a pagar"))
                tipo_despesa="EMR";
            this.tipo_despesa = tipo_despesa;
        }

        public String getEmpenho() {
            return empenho;
        }

        public void setEmpenho(String empenho) {
            this.empenho = empenho;
        }

        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }

        public String getVencimento() {
            return vencimento;
        }

        public void setVencimento(String vencimento) {
            this.vencimento = vencimento;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

        public String getData_pagto() {
            return data_pagto;
        }

        public void setData_pagto(String data_pagto) {
            this.data_pagto = data_pagto;
        }

        public double getPagamento() {
            return pagamento;
        }

        public void setPagamento(double pagamento) {
            this.pagamento = pagamento;
        }

        public String getDocumento() {
            return documento;
        }

        public void setDocumento(String documento) {
            this.documento = documento;
        }

        public String getDocpagto() {
            return docpagto;
        }

        public void setDocpagto(String docpagto) {
            this.docpagto = docpagto;
        }

        
    }
}
