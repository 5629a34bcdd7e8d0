/*
 * Builds a report of education spending broken down by budget function and subfunction, with
 * committed, liquidated and paid totals, and renders it through JasperReports. The constructor
 * stores the filters, normalises the two dates into quoted SQL literals and shows a progress
 * dialog. exibirRelatorio then calls getRelatorio, which runs the caller's cmd query and, for each
 * function/subfunction row, calls the three summing queries. It then adds one closing row for
 * function 12 built from the three "Vinculado" queries. The fields set in the constructor are read
 * by every query method, and the progress dialog is disposed at the end of exibirRelatorio.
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

public class RptSIOPEFuncao {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * SQL supplied by the caller; getRelatorio reads each result row as function id, subfunction
     * id and description, in that order.
     */
    private String cmd = "";
    private String titulo = "";
    private String subtitulo = "";
    private String sql_tipo = "";
    private String sql_empe = "";
    
    /**
     * Chooses between opening a viewer window and sending the report straight to the printer.
     */
    private Boolean ver_tela = true;
    private Boolean aberto;
    /**
     * Both dates are stored already wrapped by Util.quotarStr, so the query methods concatenate
     * them directly into BETWEEN clauses and must strip the quotes before parsing a year out of
     * them.
     */
    private String data1;
    private String data2;
    private boolean comQuebra;
    /**
     * Optional list of application ids spliced verbatim into an IN (...) clause, so it must
     * already hold comma-separated SQL literals; an empty string disables that filter.
     */
    private String condicao;

    public RptSIOPEFuncao(java.awt.Dialog dlg, Acesso acesso, Boolean ver_tela, String cmd, String titulo, String subtitulo, Boolean aberto, String data1, String data2, boolean comQuebra, String condicao) {
        this.acesso = acesso;
        this.ver_tela = ver_tela;
        this.cmd = cmd;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.aberto = aberto;
        this.comQuebra = comQuebra;                
        
        // data vazia no campo com máscara: usa o exercício inteiro
        if (data1.trim().equals("-  -")) {
            // Without a date, the range falls back to the whole of Global.exercicio, from the
            // first day of January to the last day of December; the end date is written
            // month-first ("12/31").
            this.data1 = Util.quotarStr("01/01/"+Global.exercicio);
        } 
        else {
            this.data1 = Util.quotarStr(data1);
        }
        
        if (data2.trim().equals("-  -")) {
            this.data2 = Util.quotarStr("12/31/"+Global.exercicio);
        } else {
            this.data2 = Util.quotarStr(data2);
        }
        this.condicao = condicao;
        
      

        // The dialog is created and painted here, before any query runs, so the user sees it
        // during the blocking database work in getRelatorio.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label appears even though the event thread is about
        // to be kept busy.
        progress.update(progress.getGraphics());
        
        sql_tipo = "'EMR', 'ERA', 'SER', 'SRA'";
        sql_empe = "'EMR'";
    }  

    
 /**
  * Runs on the calling thread and blocks until the report is filled; synchronized, so two calls on
  * one instance cannot interleave their use of the shared progress dialog.
  */
 public synchronized void exibirRelatorio() {
        String orgao = null;
        String cidade = null;
        String estado = null;
        String secretaria = null;
        String setor = null;
        
        // All summing queries run here, before the organ header is read, so the progress bar
        // advances while the data is collected.
        List lista = getRelatorio();
        
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Reads only the first row for the current organ. If there is no row or the read
            // fails, the exception is printed and orgao, cidade and estado stay null, so the
            // report header prints empty.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. "+e);
        } finally {
            // The statement is closed together with the result set because the query helper only
            // hands back the ResultSet.
            try {
                Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
        }
        // With no stored crest image the icon stays empty, so the "logo" parameter gets whatever
        // image an empty ImageIcon holds.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);  
        // secretaria and setor are never assigned in this method, so these two parameters are
        // always null.
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);   
        // The year is taken from the start date: the quotes are removed, the text is converted to
        // the Brazilian format and parsed, and getAno reads the year. prox_ano below is that year
        // plus one, so a start date in year N gives exercicio N and prox_ano N+1.
        parametros.put("exercicio", String.valueOf(Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))))); //ano da data1
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);      
        parametros.put("prox_ano", String.valueOf(Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) + 1)); 
        
        
        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // The compiled template is loaded from the classpath. Its fields must match the getter
            // names of Tabela (recurso, empenhado, liquidado, pago).
            input = getClass().getResourceAsStream("/rpt/educacaoSIOPEEducacao.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // When printing, the progress dialog is hidden first and printReport is called
                // without a print dialog, so output goes to the default printer.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while loading, filling, showing or printing ends up here. The user gets
            // a generic error message and the cause is only printed to the console.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        // Runs on both the success and the failure path, so the progress dialog never outlives
        // this call.
        progress.dispose();
    }
 
    /**
     * Builds one Tabela per row returned by cmd and then one closing row. Each row costs three
     * database round trips, so a query returning n rows runs 3n+3 summing queries in total.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        
        Vector qry = acesso.getVector(cmd);
        // The progress value runs over row indexes 0 to size-1, so the last index fills the bar.
        progress.setMaxProgress(qry.size()-1);
        
        for(int i = 0 ; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[])qry.get(i);
            Tabela tab = new Tabela();
            // colunas: função, subfunção e descrição
            tab.setRecurso(Util.extrairStr(itm[0])+"."+itm[1]+" "+Util.extrairStr(itm[2]));
            double vl_empenhado = getEmpenhado(Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            double vl_liquidado = getLiquidado(Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            double vl_pago = getPagamento(Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            
            tab.setEmpenhado(vl_empenhado);
            tab.setLiquidado(vl_liquidado);
            tab.setPago(vl_pago);
            
            lista.add(tab);        
        }
        
        // The closing row is added after all cmd rows and uses function "12" across all of its
        // subfunctions. It counts only resources flagged as education-linked, which the per-row
        // queries exclude.
        Tabela tab = new Tabela();
        tab.setRecurso("Vinculadas a Contribuição Social do Salário-Educação".toUpperCase());
        double vl_empenhado = getEmpenhadoVinculado("12");
        double vl_liquidado = getLiquidadoVinculado("12");
        double vl_pago = getPagamentoVinculado("12");
        tab.setEmpenhado(vl_empenhado);
        tab.setLiquidado(vl_liquidado);
        tab.setPago(vl_pago);
        
        lista.add(tab);        
        return lista;
    }

    /**
     * Sums commitment values for one function/subfunction pair. The exercise column must fall
     * between the years of data1 and data2, and the commitment date must fall inside the exact
     * range. Only the types EMO and EOA are counted, and resources flagged VINCULO_EDUCACAO = 'S'
     * are left out.
     */
    public double getEmpenhado(String id_funcao, String sub_funcao) {
        // This local shadows the field of the same name, which is why the optional IN filter below
        // is read through this.condicao; the local holds only the date clause appended last.
        String condicao = "";
        
        condicao = " AND EM.DATA BETWEEN "+data1+" AND "+data2;
        
        // Every join is an INNER JOIN, so a commitment whose expense record lacks the full chain
        // of parents through the chained despesa aliases, or whose application has no
        // CONTABIL_RECURSO row, is left out of the sum.
        String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n" +
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
        "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
        "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +

        "\nWHERE EM.ID_EXERCICIO BETWEEN "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) )+" AND "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'","")))) )+"" +
        "\nAND EM.ID_ORGAO IN ("+Util.quotarStr(Global.Orgao.id)+")" +
        "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA')" +        
        "\nAND fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"" +
        "\nAND sf.ID_FUNCAO = "+Util.quotarStr(sub_funcao)+"" +
        "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)" +
        (this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN ("+this.condicao+")") + condicao;
        
        // SUM without GROUP BY always returns exactly one row, so index 0 exists. When nothing
        // matches, the sum is SQL NULL and is handed to Util.extrairDouble as is.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums liquidation values for one function/subfunction pair. The year filter uses EXTRACT on
     * the liquidation date rather than an exercise column, and the type list also admits SEO and
     * SOA.
     */
    public double getLiquidado(String id_funcao, String sub_funcao) {
        String condicao = "";
            condicao = " AND L.DATA BETWEEN "+data1+" AND "+data2;
        
        String sql = "SELECT SUM(L.VALOR)\n" +
        "FROM CONTABIL_LIQUIDACAO L \n" +
        "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" +
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
        "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
        "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
        
        "WHERE EXTRACT(YEAR FROM L.DATA) BETWEEN "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) )+" AND "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'","")))) )+"" +
        "\nAND EM.ID_ORGAO IN ("+Util.quotarStr(Global.Orgao.id)+")" +
        "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" +
        "\nAND fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"" +    
            "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)" +
        (this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN ("+this.condicao+")") + 
        "\nAND sf.ID_FUNCAO = "+Util.quotarStr(sub_funcao)+"" + condicao;
        
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums payment values for one function/subfunction pair. The exercise and organ filters here
     * read the payment's own columns rather than the commitment's, and the exact date range is
     * applied to the payment date.
     */
    public double getPagamento(String id_funcao, String sub_funcao) {
        String condicao = "";
        
        condicao= " AND P.DATA BETWEEN "+data1+" AND "+data2;
        String sql = "SELECT SUM(P.VALOR)\n" +
        "FROM CONTABIL_PAGAMENTO P \n" +
        "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" +
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
        "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
        "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" + 
        "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
        
        "WHERE P.ID_EXERCICIO BETWEEN "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) )+" AND "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'","")))) )+"" +
        "\nAND P.ID_ORGAO IN ("+Util.quotarStr(Global.Orgao.id)+")" +
        "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" +
        "\nAND fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"" +
            "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)" +
        (this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN ("+this.condicao+")") + 
        "\nAND sf.ID_FUNCAO = "+Util.quotarStr(sub_funcao)+"" + condicao;
        
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Bean for JRBeanCollectionDataSource: the report reads each property through its getter, so
     * renaming a getter breaks the template's field mapping. It is a non-static inner class, so
     * instances are created from within an RptSIOPEFuncao instance.
     */
    public class Tabela {

        private String recurso;
        private double empenhado;
        private double liquidado;
        private double pago;

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public double getEmpenhado() {
            return empenhado;
        }

        public void setEmpenhado(double empenhado) {
            this.empenhado = empenhado;
        }

        public double getLiquidado() {
            return liquidado;
        }

        public void setLiquidado(double liquidado) {
            this.liquidado = liquidado;
        }

        public double getPago() {
            return pago;
        }

        public void setPago(double pago) {
            this.pago = pago;
        }
    }
    
    
    /**
     * Commitment total for every subfunction under the given function, counting only applications
     * whose id starts with 012, 022 or 052 and whose resource is flagged VINCULO_EDUCACAO = 'S'.
     * The caller's condicao list is not applied here.
     */
    public double getEmpenhadoVinculado(String id_funcao) {
        String condicao = "";
        
        condicao = " AND EM.DATA BETWEEN "+data1+" AND "+data2;
        
        String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n" +
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
        "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
        "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
        
        "\nWHERE EM.ID_EXERCICIO BETWEEN "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) )+" AND "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'","")))) )+"" +
        "\nAND EM.ID_ORGAO IN ("+Util.quotarStr(Global.Orgao.id)+")" +
        "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA')" +
        "\nAND (FH.ID_APLICACAO LIKE '012%'" +
        " OR FH.ID_APLICACAO LIKE '022%'" +
        " OR FH.ID_APLICACAO LIKE '052%')" +
        
        "\nAND fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"" +
        "\nAND R.VINCULO_EDUCACAO = 'S'" +
        condicao;        

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }     
    
    
    /**
     * Liquidation counterpart of getEmpenhadoVinculado. It uses the same application prefixes and
     * education flag, filters years by the liquidation date and applies the exact date range to
     * L.DATA.
     */
    public double getLiquidadoVinculado(String id_funcao) {
        String condicao = "";
            condicao = " AND L.DATA BETWEEN "+data1+" AND "+data2;
        
        String sql = "SELECT SUM(L.VALOR)\n" +
        "FROM CONTABIL_LIQUIDACAO L \n" +
        "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" +
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
        "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
        "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
        
        "\nWHERE EXTRACT(YEAR FROM L.DATA) BETWEEN "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) )+" AND "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'","")))) )+"" +
        "\nAND EM.ID_ORGAO IN ("+Util.quotarStr(Global.Orgao.id)+")" +
        "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" +
        "\nAND fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"" +
        "\nAND (FH.ID_APLICACAO LIKE '012%'" +
        " OR FH.ID_APLICACAO LIKE '022%'" +
        " OR FH.ID_APLICACAO LIKE '052%')" +
        "\nAND R.VINCULO_EDUCACAO = 'S'" +
        condicao;
        
        // One row is always returned, as in the other summing methods, and a NULL sum goes through
        // Util.extrairDouble.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Payment counterpart of getEmpenhadoVinculado. The exercise and organ are taken from the
     * payment record and the exact date range is applied to P.DATA.
     */
    public double getPagamentoVinculado(String id_funcao) {
        String condicao = "";
        
        condicao= " AND P.DATA BETWEEN "+data1+" AND "+data2;
        
        String sql = "SELECT SUM(P.VALOR)\n" +
        "FROM CONTABIL_PAGAMENTO P \n" +
        "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" +
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
        "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
        "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" + 
        "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
        
        "\nWHERE P.ID_EXERCICIO BETWEEN "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'","")))) )+" AND "+String.valueOf( Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'","")))) )+"" +
        "\nAND P.ID_ORGAO IN ("+Util.quotarStr(Global.Orgao.id)+")" +
        "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" +
        "\nAND fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"" +
        "\nAND (FH.ID_APLICACAO LIKE '012%'" +
        " OR FH.ID_APLICACAO LIKE '022%'" +
        " OR FH.ID_APLICACAO LIKE '052%')" +
        "\nAND R.VINCULO_EDUCACAO = 'S'" +
        condicao;
        
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }    
}
