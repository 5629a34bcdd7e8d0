/*
 * Produces a retention report from a caller-supplied SQL, choosing the retencao or retencaogrupo
 * template by tipo. The constructor opens a progress dialog, and exibirRelatorio builds rows
 * through getRelatorio, reads the órgão header, then fills and shows or prints the report and
 * disposes the dialog. For each source row, getRelatorio sums that commitment's retentions through
 * getRetencao, narrowed by where_extra. It keeps only rows with a positive sum, adding the
 * liquidation document found by getDocumento.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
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

public class RptRetencao {
    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private Boolean ver_tela = true;
    private String titulo = "";
    private String subtitulo = "";   
    /**
     * Extra SQL condition appended right after the TIPO_FICHA test in getRetencao, so it must be
     * empty or start with a connective such as AND.
     */
    private String where_extra = "";
    /**
     * 0 selects retencao.jasper and leaves the retention label empty. Any other value selects
     * retencaogrupo.jasper and fills the label, and only 1 also fills the function/subactivity
     * column.
     */
    private int tipo;
            
    public RptRetencao(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String subtitulo,
           boolean mensal, String data1, String data2, int mes, String where_extra, int tipo) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.where_extra = where_extra;
        this.tipo = tipo;
        // Shown and repainted before any query runs, so the dialog is visible during getRelatorio.
        this.progress = new DlgProgresso(dlg, 0, 0);    
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);      
        this.progress.update(this.progress.getGraphics());                
    }    
    
    /**
     * synchronized serialises concurrent calls on the same instance. Rows are built before the
     * header is read, and the progress dialog is disposed at the end whether or not filling
     * succeeded.
     */
    public synchronized void exibirRelatorio() {
        String setor = null;
        String estado = null;
        String orgao = null;
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + 
                Util.quotarStr(Global.Orgao.id);
        // Only the first row is read; if the query fails or is empty, the header fields stay null
        // and the report is still produced.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;   
        try {
            qry.next(); 
            orgao = qry.getString(1);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);  
        }
        catch (Exception e) {
           System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());        
        Map parametros = new HashMap();
        parametros.put("orgao", orgao); 
        parametros.put("logo", brasao.getImage());        
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("titulo", titulo); 
        parametros.put("subtitulo", subtitulo); 
        parametros.put("setor", setor);
        parametros.put("estado", estado);        
        parametros.put("exercicio", String.valueOf(Global.exercicio));     
        InputStream input = null;
        try {
            if (tipo == 0)
               input = getClass().getResourceAsStream("/rpt/retencao.jasper");    
            else
               input = getClass().getResourceAsStream("/rpt/retencaogrupo.jasper");
            JasperPrint impressao = null;   
            impressao = JasperFillManager.fillReport(input,parametros,ds);
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao,false);       
                viewer.setVisible(true);             
            }
            else {
                // Prints to the default printer without a print dialog; the progress dialog stays
                // visible until the final dispose.
                JasperPrintManager.printReport(impressao, false);
            }  
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }  
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (Exception ex) {
                }
            }
        }
        progress.dispose();
    }     
    
    public List getRelatorio() { 
        List lista = new ArrayList();   
        // Rows are read by column name. The caller's SQL must return ID_REGEMPENHO, ID_EXTRA,
        // TIPO_FICHA, TIPO_DESPESA, DATA, NUMERO, ID_EMPENHO, ID_APLICACAO, CPF_CNPJ, PIS, NOME,
        // ID_UNIDADE and VALOR, plus RETENCAO and FUNCIONAL for the grouped layout.
        EddyDataSource.Query qry = acesso.newQuery(cmd);
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next()) {
            progress.setProgress(i);   
            // The retention total is queried for every source row, even rows later dropped,
            // because whether a row is kept depends on it.
            double vl_retencao = getRetencao(qry.getString("ID_REGEMPENHO"), qry.getString("ID_EXTRA"), qry.getString("TIPO_FICHA"), where_extra);
            Tabela tab = new Tabela();  
            String tipo_despesa = "";
            // Collapses the expense type to one letter: EMO or SEO to O, EME or SEE to E, EMR or
            // SER to R; any other type leaves the letter empty.
            if (qry.getString("TIPO_DESPESA").equals("EMO") || qry.getString("TIPO_DESPESA").equals("SEO"))
                tipo_despesa = "O";
            else if (qry.getString("TIPO_DESPESA").equals("EME") || qry.getString("TIPO_DESPESA").equals("SEE"))
                tipo_despesa = "E";
            else if (qry.getString("TIPO_DESPESA").equals("EMR") || qry.getString("TIPO_DESPESA").equals("SER"))
                tipo_despesa = "R";
            // Rows with no positive retention total are skipped, while i still advances so the
            // progress bar tracks every source row.
            if (vl_retencao > 0) {  
                tab.setData(Util.parseSqlToBrDate(qry.getString("DATA")));
                // The label is the commitment id padded to four digits, then a slash and the
                // number padded to three digits when NUMERO is positive, then the letter. For
                // example, id 25, number 3 and type SER give 0025/003 R; number 0 gives 0025 R.
                if (qry.getInt("NUMERO") > 0)
                    tab.setEmpenho(Util.formatar("0000", qry.getInt("ID_EMPENHO")) + "/" + Util.formatar("000", qry.getInt("NUMERO")) + " " + tipo_despesa);
                else
                    tab.setEmpenho(Util.formatar("0000", qry.getInt("ID_EMPENHO")) + " " + tipo_despesa);
                tab.setCod_aplicacao(qry.getString("ID_APLICACAO")); 
                tab.setDocumento(this.getDocumento(qry.getString("ID_REGEMPENHO")));
                tab.setCnpj(qry.getString("CPF_CNPJ"));
                tab.setPis(qry.getString("PIS"));
                tab.setFornecedor(qry.getString("NOME")); 
                tab.setUnidade(Util.mascarar("##.##.##", qry.getString("ID_UNIDADE")));
                
                if (tipo == 0)
                    tab.setRetencao("");
                else
                    tab.setRetencao(qry.getString("ID_EXTRA") + " - " + qry.getString("RETENCAO"));
                // vl_retencao is always positive at this point, so this gives the retention the
                // sign of the liquidation value: VALOR -500 with retentions of 50 yields -50.
                if (qry.getDouble("VALOR") > 0)
                    tab.setVl_retencao(vl_retencao);
                else
                    tab.setVl_retencao(vl_retencao * -1);  
                tab.setVl_liquidacao(qry.getDouble("VALOR"));
                if(tipo == 1)
                   tab.setFuncaoSubAtividade(qry.getString("FUNCIONAL"));
                lista.add(tab);
            }
            i++;
        }
        return lista;
    }      
    /**
     * Returns the DOCUMENTO of the first liquidation row the database returns for this commitment
     * record. It returns an empty string when the id is empty or no liquidation exists.
     */
    private String getDocumento(String id) {
        if (id.length() == 0) 
            return "";
        String sql = "SELECT DOCUMENTO FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + id;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) 
            return qry.getString("DOCUMENTO");
        else 
            return "";
        
    }
    /**
     * Returns 0 for an empty id without querying. When the commitment has no annulled liquidation,
     * coalesce falls back to the row's own ID_LIQUIDACAO, so the comparison holds for every row.
     * Retentions with no liquidation are always counted. Example: annulled liquidations 3 and 7
     * leave only retentions on liquidation 7 or later, plus those with none.
     */
    private double getRetencao(String id, String id_extra, String tipo, String where) {        
        if (id.length() == 0) 
            return 0;
       
        // considera apenas retenções posteriores à última anulação da liquidação
        String sql = "SELECT SUM(fe.VALOR) AS TOTAL FROM CONTABIL_RETENCAO fe \n" +
                "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = FE.ID_REGEMPENHO \n" +
                "WHERE fe.ID_REGEMPENHO = " + id + " AND fe.ID_EXTRA = " + id_extra + "\n" +
                "AND fe.TIPO_FICHA = " + Util.quotarStr(tipo) + where + "\n" +
                "and (fe.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from " +
                "\nCONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = fe.ID_REGEMPENHO and " +
                "\nLL.ANULACAO = 'S'), fe.ID_LIQUIDACAO) or fe.ID_LIQUIDACAO is null)";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) 
            return qry.getDouble("TOTAL");
        else 
            return 0;        
    }   

    /**
     * Bean read by JRBeanCollectionDataSource through its getters, so getter names must match the
     * field names in both templates.
     */
    public class Tabela {
      private String empenho;
      private String unidade;
      private String cod_aplicacao;
      private String fornecedor;
      private String documento;
      private String pis;
      private String cnpj;
      private String data;
      /**
       * Retention total carrying the sign of the liquidation, while vl_liquidacao holds the row's
       * VALOR unchanged.
       */
      private double vl_retencao;
      private double vl_liquidacao;
      /**
       * Holds ID_EXTRA - RETENCAO in the grouped layout and an empty string when tipo is 0.
       */
      private String retencao;
      private String funcaoSubAtividade;

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public String getFuncaoSubAtividade() {
            return funcaoSubAtividade;
        }

        public void setFuncaoSubAtividade(String funcaoSubAtividade) {
            this.funcaoSubAtividade = funcaoSubAtividade;
        }
      
      

    public String getEmpenho() {
        return empenho;
    }

    public void setEmpenho(String empenho) {
        this.empenho = empenho;
    }

    public String getCod_aplicacao() {
        return cod_aplicacao;
    }

    public void setCod_aplicacao(String cod_aplicacao) {
        this.cod_aplicacao = cod_aplicacao;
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

    public String getPis() {
        return pis;
    }

    public void setPis(String pis) {
        this.pis = pis;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getVl_retencao() {
        return vl_retencao;
    }

    public void setVl_retencao(double vl_retencao) {
        this.vl_retencao = vl_retencao;
    }

    public double getVl_liquidacao() {
        return vl_liquidacao;
    }

    public void setVl_liquidacao(double vl_liquidacao) {
        this.vl_liquidacao = vl_liquidacao;
    }

    public String getRetencao() {
        return retencao;
    }

    public void setRetencao(String retencao) {
        this.retencao = retencao;
    }
        
    } 
}
