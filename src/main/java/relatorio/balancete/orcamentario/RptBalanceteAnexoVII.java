/*
 * Builds a budget balance report that sums the VALOR column of CONTABIL_EMPENHO rows by function,
 * subfunction and project, then fills a Jasper template and shows it on screen or sends it to the
 * printer. The constructor stores the organ filter and the date period and opens a progress
 * dialog. exibirRelatorio calls getRelatorio, which runs one grouping query and then seven sum
 * queries (Total, totalFun, totalSub) for each row it returns. Every query pastes the shared
 * where, data1 and data2 fields directly into its SQL. The progress dialog must exist before
 * getRelatorio runs, and it is disposed at the end of exibirRelatorio.
 */
package relatorio.balancete.orcamentario;

import componente.Acesso;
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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalanceteAnexoVII
{
    /**
     * Database access used by every query in this class, both through getQuery (ResultSet) and
     * getVector (rows as Object arrays).
     */
    private Acesso acesso;
    /**
     * Created and shown in the constructor, given its maximum in getRelatorio, advanced once per
     * row, and disposed at the end of exibirRelatorio.
     */
    private DlgProgresso progress;
    /**
     * Inserted verbatim between the parentheses of "IN (...)" in every query, so it must be a
     * non-empty, comma-separated list of organ ids already written as SQL literals.
     */
    private String where = "";
    /**
     * True opens the filled report in a viewer window; false prints it straight away.
     */
    private Boolean ver_tela = true;
    /**
     * Start and end of the period: each query converts them with Util.parseSqlDate for a BETWEEN,
     * which includes both ends, and the raw strings also appear in the report heading.
     */
    private String data1 = "";
    private String data2 = "";
    
    /**
     * The dialog starts with min and max both 0 because the row count is only known once
     * getRelatorio has run its grouping query; update(getGraphics()) paints it right away, so the
     * label shows before the long queries block the thread.
     */
    public RptBalanceteAnexoVII(Dialog dlg, Acesso a, String condicao, Boolean visualizar, String data1, String data2)
    {
        acesso = a;
        ver_tela = visualizar;
        where = condicao;
        this.data1 = data1;
        this.data2 = data2;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }
    
    /**
     * Report rows are built first, then header data is read from the database, and only after that
     * is the template filled.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";
        // This runs all the per-row sum queries while the progress dialog is visible, so this call
        // takes most of the time spent here.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Reads the logged-in organ from Global.Orgao.id to get the coat of arms bytes, the city
        // and the state used in the header.
        sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO"
            + " FROM CONTABIL_ORGAO"
            + " WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte brasao_bytes[] = null;
        try
        {
            // Only the first row is read; if none exists, the getters throw, the catch below logs
            // it, and cidade, estado and brasao_bytes keep their initial empty or null values.
            qry.next();
            strorg = Util.mascarar("##.##.##", qry.getString(1));
            strorg = strorg + " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            cidade = qry.getString(4);
            estado = qry.getString(5);
            qry.getStatement().close();
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        // The image is built only from real bytes, and the "logo" parameter below is set under the
        // same test, so the template receives no logo key when the column is null.
        if(brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Produces "user name - current date", with the date formatted by Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());
        // Lists every organ selected by the filter for the header, rather than only the logged-in
        // one read above.
        sql = "SELECT ID_ORGAO, NOME"
	   + " FROM CONTABIL_ORGAO"
	   + " WHERE ID_ORGAO IN (" + where + ")";
        qry = acesso.getQuery(sql);    
        String nome_orgao = "";        
        try
        {
            // Each row adds "masked id - name" and a newline, so two organs give two lines ending
            // in a newline; no rows leave the string empty.
            while(qry.next())
            {
                    nome_orgao = nome_orgao + Util.mascarar("##.##.##", qry.getString(1));
                    nome_orgao = nome_orgao + " - " + qry.getString(2) + "\n";
            }
            qry.getStatement().close();
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }  
        // The keys must match the parameter names declared in the template; "setor" is always
        // passed as an empty string.
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        parametros.put("nome_orgao", nome_orgao);
        if(brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        // Joins the two date strings exactly as the caller passed them, with no reformatting.
        parametros.put("exercicio", "PERÍODO: "+ data1 + " À "+ data2);
        JasperPrint impressao = null;
        try
        {
            // The compiled template is loaded from the classpath; any failure while filling,
            // viewing or printing lands in the catch below, which shows an error dialog.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/balancete_anexoVII.jasper"), parametros, ds);
            if(ver_tela)
            {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else
            {
                // The progress dialog is hidden before printing starts; the false argument prints
                // without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }

        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);            
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Reached both after success and after a failure caught above, so the dialog closes in
        // either case once the report step is over.
        progress.dispose();             
    }
    
    /**
     * Returns one Tabela per distinct function, subfunction and project in the current exercise
     * and the filtered organs, ordered by those three ids. The subfunction is found through the
     * expense record's ID_REGFUNCAO and its function through ID_PARENTE. Each row then gets one
     * project sum, three function sums and three subfunction sums.
     */
    public List getRelatorio()
    {
        List lista = new ArrayList(); 

            
        String sql = "select \n"
                       + "F.ID_FUNCAO, F.NOME AS FUNCAO, \n"
                       + "S.ID_FUNCAO AS ID_SUBFUNCAO, S.NOME AS SUB_FUNCAO, \n"
                       + "P.ID_PROJETO, P.NOME AS PROJETO \n"
                   + "FROM CONTABIL_FICHA_DESPESA FH \n"
                   + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO \n"
                   + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO \n"
                   + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE \n"
                   + "INNER JOIN CONTABIL_PROJETO P ON P.ID_PROJETO = FH.ID_PROJETO "
                              + "AND P.ID_EXERCICIO = FH.ID_EXERCICIO AND FH.ID_ORGAO = P.ID_ORGAO \n"
                   + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                   + " AND FH.ID_ORGAO IN (" + where + ")" 
                   + "\nGROUP BY F.ID_FUNCAO, F.NOME, S.ID_FUNCAO, S.NOME, P.ID_PROJETO, P.NOME "
                   + "\nORDER BY F.ID_FUNCAO, S.ID_FUNCAO, P.ID_PROJETO ";
        
            Vector matriz = acesso.getVector(sql); 
            
            // The maximum is size minus one so that the last index reaches it exactly; an empty
            // result gives -1, and the loop below never runs.
            progress.setMaxProgress(matriz.size() - 1);
        
            for(int i = 0; i < matriz.size(); i++)
            {         
                    // Reset on each iteration, so a row's values never carry over from the row
                    // before; only one of val1..val3 gets set per row.
                    double tot1 = 0.00d, tot2 = 0.00d, tot3 = 0.00d;    
                    double som1 = 0.00d, som2 = 0.00d, som3 = 0.00d;
                    double val1 = 0.00d, val2 = 0.00d, val3 = 0.00d;
                    
                    progress.setProgress(i);                    
                    Object itm[] = (Object[]) matriz.get(i);                    
                    Tabela tab = new Tabela();
                    tab.setId_funcao(Util.extrairStr(itm[0]));
                    tab.setFuncao(Util.extrairStr(itm[1]));
                    tab.setId_subfuncao(Util.extrairStr(itm[2]));
                    tab.setSubfuncao(Util.extrairStr(itm[3]));
                    tab.setId_projeto(Util.extrairStr(itm[4]));
                    tab.setProjeto(Util.extrairStr(itm[5]));
                    // The first character of the project id picks the column: 0 or 9 go to valor1,
                    // 1, 3, 5 or 7 to valor2, and 2, 4, 6 or 8 to valor3. For example, project
                    // "2015" starts with '2', so its sum goes to val3. An empty id or a first
                    // character that is not a digit throws here, and nothing in this method
                    // catches it.
                    switch (Integer.parseInt(Util.extrairStr(itm[4]).substring(0, 1))) 
                    {
                        case 0:
                        case 9:
                            val1 = Total(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]), Util.extrairStr(itm[4]));
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                            val2 = Total(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]), Util.extrairStr(itm[4]));
                            break;
                        case 2:
                        case 4:
                        case 6:
                        case 8:
                            val3 = Total(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]), Util.extrairStr(itm[4]));
                            break; 
                        default:
                            System.out.println("projeto invalido");
                            break;
                    }
                    //VALORES TOTAIS        
                    tot1 = totalFun(Util.extrairStr(itm[0]), "'0', '9'");            
                    som1 = totalSub(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]), "'0', '9'");      
                    tot2 = totalFun(Util.extrairStr(itm[0]), "'1', '3', '5', '7'");            
                    som2 = totalSub(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]), "'1', '3', '5', '7'");    
                    tot3 = totalFun(Util.extrairStr(itm[0]), "'2','4','6','8'");            
                    som3 = totalSub(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]), "'2','4','6','8'");   
                    // Each total is the sum for the whole function, each soma is the sum for the
                    // subfunction, and each valor is the sum for the row's own project.
                    tab.setTotal1(Util.extrairDouble(tot1));
                    tab.setTotal2(Util.extrairDouble(tot2));
                    tab.setTotal3(Util.extrairDouble(tot3));
                    // The fourth column adds the three groups; for example, tot1 100, tot2 50 and
                    // tot3 0 give total4 150.
                    tab.setTotal4(Util.extrairDouble(tot1+tot2+tot3));   
                    tab.setSoma1(Util.extrairDouble(som1));
                    tab.setSoma2(Util.extrairDouble(som2));
                    tab.setSoma3(Util.extrairDouble(som3));
                    tab.setSoma4(Util.extrairDouble(som1+som2+som3));  
                    tab.setValor1(Util.extrairDouble(val1));
                    tab.setValor2(Util.extrairDouble(val2));
                    tab.setValor3(Util.extrairDouble(val3));
                    tab.setValor4(Util.extrairDouble(val1+val2+val3));
                    lista.add(tab);
                }
        return lista;                 
    }
    
    /**
     * Sums VALOR for one function across all its subfunctions and projects in the current exercise
     * and the filtered organs. Only rows with TIPO_DESPESA EMO or EOA dated within data1..data2
     * count, and only when the first character of the project id is in the given list. The id
     * argument is pasted into the IN clause, so it must already be quoted literals such as "'0',
     * '9'".
     */
    private double totalFun(String funcao, String id)
    {
        double out = 0.00;
        
        String sql = "SELECT SUM(EM.VALOR) AS TOTAL \n"
                   + "FROM CONTABIL_FICHA_DESPESA FH \n"
                   + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO \n"
                   + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE \n"
                   + "INNER JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO "
                              + "AND PR.ID_EXERCICIO = FH.ID_EXERCICIO AND PR.ID_ORGAO = FH.ID_ORGAO \n"
                   + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_FICHA = FH.ID_FICHA "
                              + "AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.ID_ORGAO = FH.ID_ORGAO \n"
                   + "WHERE F.ID_FUNCAO = " + Util.quotarStr(funcao)
                   + "\nAND FH.ID_EXERCICIO = " + Global.exercicio
                   + " AND EM.TIPO_DESPESA IN ('EMO', 'EOA')"   
                   + "\nand em.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                   + " AND SUBSTRING(PR.ID_PROJETO FROM 1 FOR 1) IN ("+ id +") "
                   + " AND FH.ID_ORGAO IN (" + where + ")";
        
        ResultSet qry = acesso.getQuery(sql);

        try
        {
            qry.next();
            // With no matching rows SUM yields SQL NULL, and getDouble returns 0 for it; any
            // failure is logged, and the method still returns 0.
            out = qry.getDouble(1);
            qry.getStatement().close();
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter Total. " + e);
        }           
        
        return out;
    }

    /**
     * Same filters and joins as totalFun, with the subfunction id also matched, so the result is a
     * subfunction total within one digit group of projects.
     */
    private double totalSub(String funcao, String subfuncao, String id)
    {
        double out = 0.00;
        
        String sql = "SELECT SUM(EM.VALOR) AS TOTAL "
                   + "FROM CONTABIL_FICHA_DESPESA FH "
                   + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO "
                   + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE "
                   + "INNER JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO "
                              + "AND PR.ID_EXERCICIO = FH.ID_EXERCICIO AND PR.ID_ORGAO = FH.ID_ORGAO "
                   + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_FICHA = FH.ID_FICHA "
                              + "AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.ID_ORGAO = FH.ID_ORGAO "
                   + "WHERE F.ID_FUNCAO = " + Util.quotarStr(funcao)
                   + " AND S.ID_FUNCAO = " + Util.quotarStr(subfuncao)
                   + " AND FH.ID_EXERCICIO = " + Global.exercicio
                   + " AND EM.TIPO_DESPESA IN ('EMO', 'EOA')"  
                   + "\nand em.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) 
                   + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                   + " AND SUBSTRING(PR.ID_PROJETO FROM 1 FOR 1) IN ("+ id +")"
                   + " AND FH.ID_ORGAO IN (" + where + ")";
        ResultSet qry = acesso.getQuery(sql);

        try
        {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter Total. " + e);
        }           
        
        return out;
    }
    
    /**
     * Same filters and joins as totalSub, except that the project id must equal id_projeto exactly
     * instead of matching by its first character. The result is the sum for one report row, across
     * all organs in the filter.
     */
    private double Total(String funcao, String subfuncao, String id_projeto)
    {
        double out = 0.00;
        
        String sql = "SELECT SUM(EM.VALOR) AS TOTAL "
                   + "FROM CONTABIL_FICHA_DESPESA FH "
                   + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO "
                   + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE "
                   + "INNER JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO "
                              + "AND PR.ID_EXERCICIO = FH.ID_EXERCICIO AND PR.ID_ORGAO = FH.ID_ORGAO "
                   + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_FICHA = FH.ID_FICHA "
                              + "AND EM.ID_EXERCICIO = FH.ID_EXERCICIO AND EM.ID_ORGAO = FH.ID_ORGAO "
                   + "WHERE F.ID_FUNCAO = " + Util.quotarStr(funcao)
                   + " AND S.ID_FUNCAO = " + Util.quotarStr(subfuncao)
                   + " AND FH.ID_EXERCICIO = " + Global.exercicio
                   + " AND EM.TIPO_DESPESA IN ('EMO', 'EOA')"  
                   + "\nand em.DATA between " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) 
                   + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                   + " AND PR.ID_PROJETO = " + Util.quotarStr(id_projeto)
                   + " AND FH.ID_ORGAO IN (" + where + ")";
        ResultSet qry = acesso.getQuery(sql);

        try
        {
            qry.next();
            // A NULL sum reads as 0, the same as in totalFun and totalSub.
            out = qry.getDouble(1);
            qry.getStatement().close();
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter Total. " + e);
        }           
        
        return out;
    }
    
    /**
     * Bean handed to JRBeanCollectionDataSource, which reads each field through its public getter,
     * so getter names must match the field names in the template.
     */
    public class Tabela
    {
        private String funcao;
        private String subfuncao;     
        private String id_funcao;
        private String id_subfuncao;     
        private String id_projeto;
        private String projeto;      
        /**
         * valor1..valor3 hold the sum for this row's project in the column its first digit
         * selects, leaving the other two at 0; valor4 is their total.
         */
        private double valor1;
        private double valor2;  
        private double valor3;          
        private double valor4; 
        /**
         * soma1..soma3 hold the sums for the row's subfunction in each digit group, and soma4 is
         * their total.
         */
        private double soma1;
        private double soma2;  
        private double soma3;          
        private double soma4;   
        /**
         * total1..total3 hold the sums for the row's function in each digit group, and total4 is
         * their total.
         */
        private double total1;
        private double total2;  
        private double total3;          
        private double total4;           
        
        public String getFuncao()
        {
            return funcao;
        }
        
        public void setFuncao(String funcao)
        {
            this.funcao = funcao;
        }
        
        public String getSubfuncao()
        {
            return subfuncao;
        }
        
        public void setSubfuncao(String subfuncao)
        {
            this.subfuncao = subfuncao;
        }
        
        public String getId_funcao()
        {
            return id_funcao;
        }
        
        public void setId_funcao(String id_funcao)
        {
            this.id_funcao = id_funcao;
        }
        
        public String getId_subfuncao()
        {
            return id_subfuncao;
        }
        
        public void setId_subfuncao(String id_subfuncao)
        {
            this.id_subfuncao = id_subfuncao;
        }
        
        public double getValor1()
        {
            return valor1;
        }
        
        public void setValor1(double valor1)
        {
            this.valor1 = valor1;
        }
        
        public double getValor2()
        {
            return valor2;
        }
        
        public void setValor2(double valor2)
        {
            this.valor2 = valor2;
        }
        
        public double getValor3()
        {
            return valor3;
        }
        
        public void setValor3(double valor3)
        {
            this.valor3 = valor3;
        }
        
        public double getValor4()
        {
            return valor4;
        }
        
        public void setValor4(double valor4)
        {
            this.valor4 = valor4;
        }

        public String getId_projeto() {
            return id_projeto;
        }

        public void setId_projeto(String id_projeto) {
            this.id_projeto = id_projeto;
        }

        public String getProjeto() {
            return projeto;
        }

        public void setProjeto(String projeto) {
            this.projeto = projeto;
        }

        public double getSoma1() {
            return soma1;
        }

        public void setSoma1(double soma1) {
            this.soma1 = soma1;
        }

        public double getSoma2() {
            return soma2;
        }

        public void setSoma2(double soma2) {
            this.soma2 = soma2;
        }

        public double getSoma3() {
            return soma3;
        }

        public void setSoma3(double soma3) {
            this.soma3 = soma3;
        }

        public double getTotal1() {
            return total1;
        }

        public void setTotal1(double total1) {
            this.total1 = total1;
        }

        public double getTotal2() {
            return total2;
        }

        public void setTotal2(double total2) {
            this.total2 = total2;
        }

        public double getTotal3() {
            return total3;
        }

        public void setTotal3(double total3) {
            this.total3 = total3;
        }

        public double getSoma4() {
            return soma4;
        }

        public void setSoma4(double soma4) {
            this.soma4 = soma4;
        }

        public double getTotal4() {
            return total4;
        }

        public void setTotal4(double total4) {
            this.total4 = total4;
        }
        
    }        
}
