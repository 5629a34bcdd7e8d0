/*
 * Builds a health-expenditure report for the current organ and fiscal year and shows it in a
 * viewer or sends it to the printer. The constructor stores the period choice and opens a progress
 * dialog, and exibirRelatorio then reads the organ header, fills the report parameters and calls
 * getReport. getReport runs one query that lists expense, function and resource combinations, and
 * for each row calls five single-value queries: initial allotment, credits, committed, settled and
 * paid amounts. The rows and running totals feed a JasperReports bean data source built from maps.
 * Every query filters on the shared Global organ id and Global.exercicio.
 */
package relatorio.saude;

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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDespesaSaudeSyriria
{
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Quarter start month (1, 4, 7 or 10) when mensal is false. It chooses both the quarter label
     * and the month filter in the amount queries.
     */
    private int mes1;
    private int mes2;
    /**
     * Date literals in SQL form. They are set only when mensal is true and are read only inside
     * the mensal branches of the amount queries.
     */
    private String data2_sql;
    private String data1_sql;
    /**
     * The dates as the caller passed them, used only to print the period heading.
     */
    private String data2;
    private String data1;
    /**
     * True selects an explicit date range between data1 and data2. False selects quarter mode
     * driven by mes1.
     */
    private boolean mensal;
    /**
     * True opens the filled report in a viewer; false prints it straight away.
     */
    private Boolean ver_tela = true;

    /**
     * Must be called before exibirRelatorio, because it creates the progress dialog that getReport
     * updates and exibirRelatorio disposes of.
     */
    public RptDespesaSaudeSyriria(Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, String data1, String data2, boolean mensal)
    {
        acesso = a;
        ver_tela = visualizar;
        this.mes1 = mes1;
        this.mes2 = mes2;
        this.mensal = mensal;
        // The text dates are parsed and turned into SQL date literals only in range mode. In
        // quarter mode data1_sql and data2_sql stay null.
        if (mensal)
        {
            data1_sql = Util.parseSqlDate(Util.extrairDate(data1,acesso.getSgbd()), Global.gAcesso.getSgbd());
            data2_sql = Util.parseSqlDate(Util.extrairDate(data2,acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        this.data1 = data1;
        this.data2 = data2;
        // The dialog is shown and repainted at once, so it is visible while the report is built on
        // the calling thread.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

     /**
      * Any failure while filling or showing the report ends in an error dialog plus a console
      * line. This includes the RuntimeException that getReport throws for SQL errors. The progress
      * dialog is disposed of in every case once the try block ends.
      */
     public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String nome_orgao = null;
        // Reads the organ's name, coat-of-arms image bytes, city and state for the report header.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte brasao_bytes[] = null;
        try
        {
            // Only the first row is read. If the read fails, the error is printed and the header
            // fields stay null, so the report still runs with blank header values.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch(Exception e)
        {
            System.out.println("Falha ao obter orgao. "+e);
        }
        // The icon gets an image only when bytes were found. It is used only to pass the image to
        // the report as "logo".
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        // Footer text: the user's name, a dash, then today's date in Brazilian format.
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        // In range mode the heading shows the two caller-supplied dates as given, for example
        // "PERIODO: 01/01 A 31/03".
        if (this.mensal)
        {
            parametros.put("exercicio", "PERIODO: "+ this.data1 +" A "+ this.data2);
            parametros.put("periodo", "PERIODO");
        }
        else
        {
            parametros.put("periodo", "TRIMESTRE");
            // Only the four quarter start months get a heading. Any other mes1 leaves "exercicio"
            // unset, and in the amount queries it adds no month filter at all.
            if (mes1 == 1)
                parametros.put("exercicio", "1º TRIMESTRE - "+Global.exercicio);
            else if (mes1 == 4)
                parametros.put("exercicio", "2º TRIMESTRE - "+Global.exercicio);
            else if (mes1 == 7)
                parametros.put("exercicio", "3º TRIMESTRE - "+Global.exercicio);
            else if (mes1 == 10)
                parametros.put("exercicio", "4º TRIMESTRE - "+Global.exercicio);
        }
        
        parametros.put("municipio", nome_orgao);
        parametros.put("estado", estado);
        if (brasao_bytes != null)
            parametros.put("logo", brasao.getImage());
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        if (brasao_bytes != null)
            parametros.put("img", gif_data);

        JasperPrint impressao = null;
        InputStream input = null;
        try
        {
            // Builds every row before the report is filled. The rows are maps, so the report
            // fields are read by map key ("funcao", "valor1" and so on).
            List mainLst = this.getReport(parametros);
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(mainLst);
            input = getClass().getResourceAsStream("/rpt/despesa_saude.jasper");
            // Fills the compiled report bundled at /rpt/despesa_saude.jasper with the parameters
            // and the row list.
            impressao = JasperFillManager.fillReport(input,parametros,ds);
            // The viewer is created with exit-on-close false, so closing it does not end the
            // application.
            if (ver_tela)
            {
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setVisible(true);
            }
            else
            {
                // Hides the progress dialog before printing. Passing false to printReport prints
                // without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao,false);
            }
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }
        finally
        {
            // Closes the report resource stream whether filling worked or not. A failed close is
            // only logged.
            try
            {
                if (input != null)
                    input.close();
            }
            catch(Exception ex)
            {
                System.out.println("Falha ao fechar relatorio. "+ex);
            }
        }
        progress.dispose();
    }

    
    /**
     * Returns one map per expense line, in query order, with valor1 to valor5 plus running totals.
     * param is not read here. It opens its own transaction, closes it before returning, and wraps
     * any SQLException in a RuntimeException.
     */
    public List getReport(Map param)
    {
        int i = 0;
        Map tab = null;
        List<Map> lst = new ArrayList<Map>(50);
        // The bar gets a fixed maximum of 100 while the loop below advances it by one per row.
        progress.setMaxProgress(100);

        // Unions two sets of allotment records in function '10'. The first set has subfunction
        // prefixes 301–306 and is tagged '1'. The second set excludes those prefixes and 361–367
        // and is tagged '2'. Both sets require a resource id that does not start with '06' or '07'
        // and has '3' as its third character. UNION drops duplicate rows. The sort puts tag 1 rows
        // before tag 2, then orders by function, subfunction, resource and expense id.
        String sql = new StringBuilder()                
                .append("select distinct f.ID_FUNCAO as ID_FUNCAO, f.NOME as FUNCAO, sf.ID_FUNCAO as ID_SUBFUNCAO, sf.NOME as SUBFUNCAO, \n R.ID_RECURSO, R.NOME AS RECURSO, d.ID_DESPESA, d.NOME as DESPESA, '1' as TIPICA, fh.ID_REGDESPESA, fh.ID_REGFUNCAO")
                .append("\nfrom CONTABIL_FICHA_DESPESA fh") 
                .append("\ninner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA") 
                .append("\ninner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO")             
                .append("\ninner join CONTABIL_FUNCAO f on f.ID_REGFUNCAO = sf.ID_PARENTE")
                .append("\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO")
                .append("\nwhere fh.ID_EXERCICIO = ").append(Global.exercicio) 
                .append(" and fh.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id))
                .append("\n and substring(sf.ID_FUNCAO from 1 for 3) in ('301', '302', '303', '304', '305', '306')") 
                .append("\n and substring(f.ID_FUNCAO from 1 for 2) = '10'")
                .append("\nand substring(fh.ID_APLICACAO FROM 1 FOR 2) not in ('06', '07') ")
                .append("\nand substring(fh.ID_APLICACAO FROM 3 FOR 1) = '3' ")
                .append("\nunion")
                .append("\nselect distinct f.ID_FUNCAO as ID_FUNCAO, f.NOME as FUNCAO, sf.ID_FUNCAO as ID_SUBFUNCAO, sf.NOME as SUBFUNCAO, ")
                .append("\n R.ID_RECURSO, R.NOME AS RECURSO, d.ID_DESPESA, d.NOME as DESPESA, '2' as ATIPICA, fh.ID_REGDESPESA, fh.ID_REGFUNCAO")
                .append("\nfrom CONTABIL_FICHA_DESPESA fh") 
                .append("\ninner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA")
                .append("\ninner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO")
                .append("\ninner join CONTABIL_FUNCAO f on f.ID_REGFUNCAO = sf.ID_PARENTE")
                .append("\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO")
                .append("\nwhere fh.ID_EXERCICIO = ").append(Global.exercicio).append(" and fh.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id))
                .append("\n and substring(sf.ID_FUNCAO from 1 for 3) not in ('301', '302', '303', '304', '305', '306', '361', '362', '363', '364', '365', '366', '367')") 
                .append("\n and substring(f.ID_FUNCAO from 1 for 2) = '10'")
                .append("\nand substring(fh.ID_APLICACAO FROM 1 FOR 2) not in ('06', '07') ")
                .append("\nand substring(fh.ID_APLICACAO FROM 3 FOR 1) = '3' ")
                .append("\norder by 9, 1, 3, 5, 7").toString();        
        EddyConnection c = null;
        try
        {
            // The listing runs on a fresh transaction connection, while the per-row amount queries
            // below go through acesso.getVector.
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            double total1 = 0;
            double total2 = 0;
            double total3 = 0;
            double total4 = 0;
            double total5 = 0;
            // Each row costs five more queries, one per amount column.
            while (rs.next())
            {
                tab = new HashMap(10);
                tab.put("funcao", rs.getString("FUNCAO"));
                tab.put("subfuncao", rs.getString("SUBFUNCAO"));
                tab.put("recurso", rs.getString("ID_RECURSO")+" "+rs.getString("RECURSO"));
                tab.put("titulo", rs.getString("ID_DESPESA")+" "+rs.getString("DESPESA"));

                // The initial allotment is matched by the expense code (ID_DESPESA). The three
                // execution amounts below are matched by the register id (ID_REGDESPESA).
                double valor1 = getDotacaoInicial(rs.getString("ID_DESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));
                total1 += valor1;
                tab.put("valor1", valor1);

                // valor2 holds the updated allotment: the initial amount plus credits in the
                // period. For example, 1000 initial and 200 in credits store 1200.
                double valor2 = getDotacaoAtualizada(rs.getString("ID_DESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));
                total2 += (valor1 + valor2);
                tab.put("valor2", (valor1 + valor2));

                // Committed, settled and paid amounts use the same expense, function and resource
                // keys as the allotment, plus that method's period filter.
                double valor3 = getEmpenhada(rs.getString("ID_REGDESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));
                total3 += valor3;
                tab.put("valor3", valor3);

                double valor4 = getLiquidada(rs.getString("ID_REGDESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));
                total4 += valor4;
                tab.put("valor4", valor4);

                double valor5 = getPaga(rs.getString("ID_REGDESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));
                total5 += valor5;
                tab.put("valor5", valor5);

                progress.setProgress(i++);

                // Each row stores the totals up to and including itself. With valor1 of 10 on the
                // first row and 5 on the second, total1 is 10 and then 15, so the last row holds
                // the grand totals.
                tab.put("total1", total1);
                tab.put("total2", total2);
                tab.put("total3", total3);
                tab.put("total4", total4);
                tab.put("total5", total5);

                lst.add(tab);
            }
            // Closes the listing statement before the connection is closed in finally.
            rs.getStatement().close();
                        
            return lst;
        }
        catch(SQLException ex)
        {
            // Turns the checked exception into an unchecked one, which exibirRelatorio's catch
            // block reports.
            throw new RuntimeException(ex);
        }
        finally
        {
            try
            {
                c.close();
            }
            catch(SQLException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sums commitments of types EMO and EOA for one expense, function and resource in the organ
     * and year. The period rule is shared with the other amount methods. Range mode uses BETWEEN
     * the two SQL dates. Quarter 1 covers months 1–3. Later quarters are cumulative from January,
     * so mes1 = 7 covers months 1–9.
     */
    private double getEmpenhada(String id_despesa, String id_funcao, String id_recurso)
    {
        String condicao = "";
        if (mensal)
            condicao = "\nAND e.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        else if (this.mes1 == 1)
            condicao = " AND EXTRACT(MONTH FROM e.DATA) BETWEEN 1 AND 3";
        else if (this.mes1 == 4)
            condicao = " AND EXTRACT(MONTH FROM e.DATA) <= 6";
        else if (this.mes1 == 7)
            condicao = " AND EXTRACT(MONTH FROM e.DATA) <= 9";
        else if (this.mes1 == 10)
            condicao = " AND EXTRACT(MONTH FROM e.DATA) <= 12";
        // Ids are concatenated into the SQL unquoted, except the organ id, which goes through
        // quotarStr.
        String sql =
            "select sum(E.VALOR) from CONTABIL_EMPENHO e"+
            "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"+
            "\ninner join CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO"+
            "\ninner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO"+
            "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA')"+
            "\nand E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
            "\nand E.ID_EXERCICIO = "+Global.exercicio+
            "\nand FH.ID_REGDESPESA = "+id_despesa+
            "\nand FH.ID_REGFUNCAO = "+id_funcao+
            "\nand FH.ID_APLICACAO = "+id_recurso+
            condicao;
        // The aggregate always returns one row, so element 0 holds the sum, which extrairDouble
        // converts.
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums settlements in the same way as getEmpenhada. The period filter applies to the
     * settlement date, and commitment types SEO and SOA are also included.
     */
    private double getLiquidada(String id_despesa, String id_funcao, String id_recurso)
    {
        String condicao = "";
        if (mensal)
            condicao = "\nAND l.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        else if (this.mes1 == 1)
            condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
        else if (this.mes1 == 4)
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
        else if (this.mes1 == 7)
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
        else if (this.mes1 == 10)
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
        // Settlements reach the allotment record through their commitment, so the commitment type
        // and the organ and year filters apply on the commitment.
        String sql =
            "select sum(l.VALOR) from CONTABIL_LIQUIDACAO l"+
            "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO"+
            "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"+
            "\ninner join CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO"+
            "\ninner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO"+
            "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"+
            "\nand E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
            "\nand E.ID_EXERCICIO = "+Global.exercicio+
            "\nand FH.ID_REGDESPESA = "+id_despesa+
            "\nand FH.ID_REGFUNCAO = "+id_funcao+
            "\nand FH.ID_APLICACAO = "+id_recurso+
            condicao;
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums payments through their commitment, with the same four commitment types as the settled
     * amount. The period filter applies to the payment date.
     */
    private double getPaga(String id_despesa, String id_funcao, String id_recurso)
    {
        String condicao = "";
        if (mensal)
            condicao = "\nAND p.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        else if (this.mes1 == 1)
            condicao = " AND EXTRACT(MONTH FROM p.DATA) BETWEEN 1 AND 3";
        else if (this.mes1 == 4)
            condicao = " AND EXTRACT(MONTH FROM p.DATA) <= 6";
        else if (this.mes1 == 7)
            condicao = " AND EXTRACT(MONTH FROM p.DATA) <= 9";
        else if (this.mes1 == 10)
            condicao = " AND EXTRACT(MONTH FROM p.DATA) <= 12";
        String sql =
            "select sum(p.VALOR) from CONTABIL_PAGAMENTO p"+
            "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO"+
            "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"+
            "\ninner join CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO"+
            "\ninner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO"+
            "\nwhere E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"+
            "\nand E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
            "\nand E.ID_EXERCICIO = "+Global.exercicio+
            "\nand FH.ID_REGDESPESA = "+id_despesa+
            "\nand FH.ID_REGFUNCAO = "+id_funcao+
            "\nand FH.ID_APLICACAO = "+id_recurso+
            condicao;
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums the budgeted amount (VL_ORCADA) of the matching allotment records. No date filter
     * applies, so the value covers the whole year in both modes.
     */
    private double getDotacaoInicial(String id_despesa, String id_funcao, String id_recurso)
    {
        // Stays empty, so nothing is appended after the resource filter.
        String condicao = "";
        String sql =
            new StringBuilder()
            .append("select sum(FH.VL_ORCADA) from CONTABIL_FICHA_DESPESA FH")
            .append("\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA")
            .append("\nwhere FH.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id))
            .append("\nand FH.ID_EXERCICIO = ").append(Global.exercicio)
            .append("\nand d.ID_DESPESA").append(" IN (").append(id_despesa).append(")")
            .append("\nand FH.ID_REGFUNCAO = ").append(id_funcao)
            .append("\nand FH.ID_APLICACAO = ").append(id_recurso)
            .append(condicao).toString();
        // The sum is printed to the console and then converted again to be returned.
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        System.out.println(Util.extrairDouble(lin[0]));
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums credits recorded against matching allotment records of types O, S, E or X in the year.
     * The same period rule as the commitment query applies to the credit date. The result is added
     * to the initial allotment in getReport.
     */
    private double getDotacaoAtualizada(String id_despesa, String id_funcao, String id_recurso)
    {
        String condicao = "";
        if (mensal)
            condicao = "\nAND cr.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        else if (this.mes1 == 1)
            condicao = " AND EXTRACT(MONTH FROM cr.DATA) BETWEEN 1 AND 3";
        else if (this.mes1 == 4)
            condicao = " AND EXTRACT(MONTH FROM cr.DATA) <= 6";
        else if (this.mes1 == 7)
            condicao = " AND EXTRACT(MONTH FROM cr.DATA) <= 9";
        else if (this.mes1 == 10)
            condicao = " AND EXTRACT(MONTH FROM cr.DATA) <= 12";
        // The expense match uses the expense code through IN (...), as in getDotacaoInicial. The
        // period condition is placed before the expense, function and resource filters.
        String sql =
            new StringBuilder()
            .append("SELECT SUM(CR.VALOR) ")
            .append("\nFROM CONTABIL_CREDITO CR ")
            .append("\nleft JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO")
            .append("\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA")
            .append(" WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')")
            .append("\nAND CR.ID_EXERCICIO = ").append(Global.exercicio)
            .append(condicao)
            .append("\nand d.ID_DESPESA IN (").append(id_despesa).append(")")
            .append("\nand FH.ID_REGFUNCAO = ").append(id_funcao)
            .append("\nand FH.ID_APLICACAO = ").append(id_recurso)
            .append("\nAND fh.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id)).toString();
        
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        System.out.println(Util.extrairDouble(lin[0]));
        return Util.extrairDouble(lin[0]);
    }
}
