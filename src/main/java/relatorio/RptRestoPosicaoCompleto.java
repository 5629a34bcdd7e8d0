/*
 * Produces the restoposicao_completo Jasper report from a caller-supplied SQL. The constructor
 * opens a progress dialog at once, and exibirRelatorio calls getRelatorio to build the rows, then
 * fills the report and either shows or prints it before disposing the dialog. For each source row,
 * getRelatorio runs four queries: cancellations and payments, each for the current exercise and
 * for earlier ones. It sets these against the commitment value and keeps rows whose balance is
 * non-zero or, when incluirPagos is set, that had a payment. The Global órgão and exercise scope
 * every query, and data_resto also bounds the current-exercise ones.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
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

public class RptRestoPosicaoCompleto {
    /**
     * When true, a row whose remaining balance is zero is still listed if it had a payment in the
     * current exercise up to data_resto.
     */
    private boolean incluirPagos;
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * getRelatorio reads this query's columns by position: 0 function, 1 date, 2 commitment id, 3
     * ficha, 4 supplier, 5 expense, 6 resource, 7 unit, 8 commitment value, 10 commitment year.
     * The select list must keep that order.
     */
    private String cmd = "";
    private String titulo = "";
    /**
     * Cut-off date pasted unquoted into the current-exercise queries, so it must already be a
     * valid SQL date expression including its own quotes.
     */
    private String data_resto = "";
    /**
     * True opens the Jasper viewer; false sends the filled report straight to the printer.
     */
    private Boolean ver_tela = true;
    
    public RptRestoPosicaoCompleto(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String data, boolean incluirPagos) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.titulo = titulo;
        this.data_resto = data; 
        this.incluirPagos = incluirPagos;
        // The dialog is shown and repainted synchronously here, before any query runs, so it is
        // already painted while the calling thread is busy in getRelatorio.
        this.progress = new DlgProgresso(dlg, 0, 0);    
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        this.progress.update(this.progress.getGraphics());                
    }    
    
    /**
     * Rows are built first, so the progress bar covers the slow per-row queries; only then is the
     * órgão header read and the report filled. The progress dialog is disposed at the end whether
     * filling succeeded or failed.
     */
    public void exibirRelatorio() {  
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;       
        List lista = getRelatorio();

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + 
                Util.quotarStr(Global.Orgao.id);
        // Only the first row is read; if the query fails or returns no row, the header fields stay
        // null and the report is still generated.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;   
        try {
            qry.next(); 
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);  
        }
        catch (Exception e) {
           e.printStackTrace();
           System.out.println("Falha ao obter orgao. " + e);
        }
        finally {
           // Closes the ResultSet and then the Statement that produced it, so neither stays open
           // after the header is read; errors while closing are only logged.
           try {
              if (qry != null) {
                 Statement st = qry.getStatement();
                 qry.close();
                 if (st != null)
                    st.close();
              }
           }
           catch (Exception e) {
              e.printStackTrace();
           }
        }
      
        ImageIcon brasao = new ImageIcon();
        // With no stored coat of arms the icon stays empty, and the logo parameter receives its
        // null image.
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());        
        // Keys must match the parameter names declared in restoposicao_completo.jasper; secretaria
        // and setor are always passed as null.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao); 
        parametros.put("logo", brasao.getImage());        
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);        
        parametros.put("exercicio", String.valueOf(Global.exercicio));     
        parametros.put("titulo", titulo);                
        JasperPrint impressao = null;
        InputStream input = null;
        try {
           input = getClass().getResourceAsStream("/rpt/restoposicao_completo.jasper");          
           impressao = JasperFillManager.fillReport(input,parametros,ds);         
           // In print mode the progress dialog is hidden before printing, and printReport with
           // false prints to the default printer without showing a print dialog.
           if (ver_tela) {
              // The false argument keeps closing the viewer window from exiting the application.
              JasperViewer viewer = new JasperViewer(impressao,false);       
              viewer.setVisible(true);
           }
           else {
              progress.setVisible(false);
              JasperPrintManager.printReport(impressao, false);    
           }     
        }
        catch (Exception e) { 
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }  
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        progress.dispose();
    } 
    
    public List getRelatorio() { 
        List lista = new ArrayList();

        // Each element is an Object[] row of the caller's SQL. The maximum is size minus one
        // because progress is set to the zero-based row index; an empty result gives -1 and the
        // loop body never runs.
        Vector qry = acesso.getMatrizPura(cmd);        
        progress.setMaxProgress(qry.size() - 1);                
        double total = 0;
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object itm[] = (Object[]) qry.get(i);
            Tabela tab = new Tabela();          
            // Four separate queries per row, all keyed by the commitment id from column 2 and its
            // year from column 10.
            double vl_cancelado = getCancelamento(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));            
            double vl_canceladoAnterior = getCancelaAnterior(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));            
            double vl_pagamento = getPagamento(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));            
            double vl_pagto_anterior = getPagtoAnterior(Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[10]));
            // Balance is the commitment value minus what was paid or cancelled in earlier
            // exercises, minus what was paid or cancelled in this exercise up to data_resto.
            // Example: value 1000, earlier payments 200, earlier cancellations 100, payments now
            // 300, cancellations now 50 gives 1000 - 300 - 350 = 350.
            double vl_resto = (Util.extrairDouble(itm[8]) - (vl_pagto_anterior + vl_canceladoAnterior))-(vl_pagamento + vl_cancelado);  
            // mantém empenhos com saldo ou, se solicitado, os que tiveram pagamento
            if (Util.truncarValor(vl_resto + 0.005,2) != 0 || (incluirPagos && vl_pagamento!=0)) {
                tab.setFuncao(Util.extrairStr(itm[0]));
                tab.setData(Util.parseSqlToBrDate(itm[1]));
                tab.setId_empenho(Util.extrairInteiro(itm[2]));
                tab.setId_ficha(Util.extrairInteiro(itm[3]));
                tab.setFornecedor(Util.extrairStr(itm[4]));
                tab.setDespesa(Util.extrairStr(itm[5]));        
                tab.setId_recurso(Util.extrairStr(itm[6]));
                tab.setId_unidade(Util.mascarar("##.##.##", Util.extrairStr(itm[7])));
                tab.setEmpenho(Util.extrairDouble(itm[8]));
                // valor0 is the amount carried into this exercise (700 in the example above),
                // valor1 and valor2 the payments and cancellations of this exercise, and valor3
                // the remaining balance.
                double vl_inscrito = Util.extrairDouble(itm[8]) - (vl_pagto_anterior+vl_canceladoAnterior);
                tab.setValor0(vl_inscrito);
                tab.setValor1(vl_pagamento);
                tab.setValor2(vl_cancelado);
                tab.setValor3(vl_resto);
                lista.add(tab);
           }
        }
        return lista;
    }   
    
    /**
     * Sums variation entries of this commitment in the current exercise up to data_resto. An entry
     * counts if its VAR event links to one of the listed plan accounts or its ficha is in the
     * listed set; the left joins let entries matched only by ficha through. The sum is negated, so
     * cancellations come out with the opposite sign of the stored entries.
     */
    private double getCancelamento(int id_empenho, int ano) {
        String sql = "SELECT SUM(V.VALOR) * -1 "+
                "\nFROM CONTABIL_VARIACAO V"+
                "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.TIPO_EVENTO = 'VAR' and e.ID_EXERCICIO = v.ID_EXERCICIO"+
                "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO"+
                "\nWHERE (p.ID_PLANO IN ('631910000', '631990000', '632910100', '632910200') or V.ID_FICHA IN (8, 53, 50, 54))"+
                "\n AND V.ID_EMPENHO = " + id_empenho +
                "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                "\nAND V.DATA <= " + data_resto +
                " AND V.ANO = " + ano +
                "\nAND V.ID_EXERCICIO = " + Global.exercicio;
        Vector v = acesso.getVector(sql);     
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Same filter as getCancelamento, but over every earlier exercise with no date limit; negating
     * each value before summing gives the same total as negating the sum.
     */
    private double getCancelaAnterior(int id_empenho, int ano) {
        String sql = "SELECT SUM(V.VALOR * -1) "+
                "\nFROM CONTABIL_VARIACAO V"+
                "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.TIPO_EVENTO = 'VAR' and e.ID_EXERCICIO = v.ID_EXERCICIO"+
                "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO"+
                "\nWHERE (p.ID_PLANO IN ('631910000', '631990000', '632910100', '632910200') or V.ID_FICHA IN (8, 53, 50, 54))"+
                "\nAND V.ID_EMPENHO = " + id_empenho +
                "\nAND V.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                "\nAND V.ANO = " + ano+
                "\nAND V.ID_EXERCICIO < " + Global.exercicio;
        Vector v = acesso.getVector(sql);     
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }
    
    /**
     * Payments of the current exercise up to data_resto on this commitment, limited to expense
     * types EMR, SER and SRA. Here ano is matched against the commitment's own exercise, while the
     * payment's exercise must be the current one.
     */
    private double getPagamento(int id_empenho, int ano) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = " +
                "E.ID_REGEMPENHO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                 "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" +
                 "\nAND P.ID_EXERCICIO = " + Global.exercicio +
                "\nAND P.DATA <= " + data_resto +
                " AND E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano;   
        Vector v = acesso.getVector(sql);     
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    } 
    
    /**
     * Payments on the same commitment made in any earlier exercise, without a date limit; together
     * with getCancelaAnterior it forms the deduction that yields the carried-over amount.
     */
    private double getPagtoAnterior(int id_empenho, int ano) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = " +
                "E.ID_REGEMPENHO WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA')" +
                 "\nAND P.ID_EXERCICIO < " + Global.exercicio +
                "\nAND E.ID_EMPENHO = " + id_empenho + " AND E.ID_EXERCICIO = " + ano;   
        Vector v = acesso.getVector(sql);     
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    } 
    
   

    /**
     * Bean consumed by JRBeanCollectionDataSource, which reads each report field through the
     * getter of the same name, so getter names must match the field names in the template.
     */
    public class Tabela {
      private String funcao;
      private String data;
      private int id_empenho;
      private String fornecedor;
      private String despesa;
      private String id_recurso;
      private String id_unidade;      
      private int id_ficha;
      /**
       * valor0 to valor3 hold, in order, the carried-over amount, payments in the period,
       * cancellations in the period and the remaining balance, as set in getRelatorio.
       */
      private double valor0;
      private double valor1;
      private double valor2;
      private double valor3;
      /**
       * Commitment value taken from column 8 as is, before any payment or cancellation is
       * deducted.
       */
      private double empenho;

    public String getFuncao() {
        return funcao;
    }

    public void setFuncao(String funcao) {
        this.funcao = funcao;
    }
      
      
      
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }      
      
    public int getId_empenho() {
        return id_empenho;
    }

    public void setId_empenho(int id_empenho) {
        this.id_empenho = id_empenho;
    }

    public String getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(String fornecedor) {
        this.fornecedor = fornecedor;
    }

    public String getDespesa() {
        return despesa;
    }

    public void setDespesa(String despesa) {
        this.despesa = despesa;
    }

    public String getId_recurso() {
        return id_recurso;
    }

    public void setId_recurso(String id_recurso) {
        this.id_recurso = id_recurso;
    }

    public String getId_unidade() {
        return id_unidade;
    }

    public void setId_unidade(String id_unidade) {
        this.id_unidade = id_unidade;
    }

    public int getId_ficha() {
        return id_ficha;
    }

    public void setId_ficha(int id_ficha) {
        this.id_ficha = id_ficha;
    }

    public double getValor1() {
        return valor1;
    }

    public void setValor1(double valor1) {
        this.valor1 = valor1;
    }

    public double getValor2() {
        return valor2;
    }

    public void setValor2(double valor2) {
        this.valor2 = valor2;
    }

    public double getValor3() {
        return valor3;
    }

    public void setValor3(double valor3) {
        this.valor3 = valor3;
    }

    public double getEmpenho() {
        return empenho;
    }

    public void setEmpenho(double empenho) {
        this.empenho = empenho;
    }

    public double getValor0() {
        return valor0;
    }

    public void setValor0(double valor0) {
        this.valor0 = valor0;
    }
      
      
    }

}
