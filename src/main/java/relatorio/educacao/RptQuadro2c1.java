/*
 * Builds an education spending table with JasperReports and either shows it in a viewer or sends
 * it straight to the printer. It covers the current body and year, for every budget allocation
 * whose parent function code starts with 12 and whose resource has QUADRO 23. The constructor
 * turns the two period dates into SQL literals and opens a progress dialog. exibirRelatorio then
 * calls getRelatorio, which runs one grouped query and, for each row, six aggregate queries
 * through getEmpenhado, getPago and getLiquidada, each filling a Tabela bean. exibirRelatorio then
 * adds header data from the body's record, fills the compiled template and disposes the dialog
 * when it ends.
 */
package relatorio.educacao;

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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptQuadro2c1
    {
    /**
     * Database access used for the header query and every query of getRelatorio and its helpers.
     */
    private Acesso acesso;
    /**
     * Shown by the constructor, advanced by getRelatorio and disposed only in the finally of
     * exibirRelatorio.
     */
    private DlgProgresso progress;
    private int trimestre;
    private String exercicio;
    private String orgao;
    /**
     * SQL literal of the period end; it is the upper date bound of the commitment, payment and
     * liquidation queries.
     */
    private String data2_sql;
    /**
     * SQL literal of the period start; only getEmpenhado uses it as a lower bound.
     */
    private String data1_sql;
    /**
     * Period end exactly as passed in; used only for the report title.
     */
    private String data2;
    private String data1;
    /**
     * True opens a JasperViewer window; false prints without a dialog.
     */
    private Boolean ver_tela = true;

    /**
     * The dates are parsed with the SQL dialect of the given Acesso but formatted with the one of
     * Global.gAcesso, so both sides are expected to match. The progress dialog appears as soon as
     * the object is built.
     */
    public RptQuadro2c1(Acesso a, Boolean visualizar, int trimestre, String exercicio, String data1, String data2)
        {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.trimestre = trimestre;
        this.exercicio = exercicio;
        this.data1_sql = Util.parseSqlDate(Util.extrairDate(data1, this.acesso.getSgbd()), Global.gAcesso.getSgbd());
        this.data2_sql = Util.parseSqlDate(Util.extrairDate(data2, this.acesso.getSgbd()), Global.gAcesso.getSgbd());
        this.data1 = data1;
        this.data2 = data2;

        this.progress = new DlgProgresso(null);
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        // Paints the dialog at once instead of waiting for a queued repaint, so the label is
        // visible before the long queries start.
        this.progress.update(this.progress.getGraphics());
        }

    /**
     * Fills and outputs the report. The outer finally disposes the progress dialog even when
     * getRelatorio throws, since that try has no catch and such an exception passes on to the
     * caller.
     */
    public void exibirRelatorio()
        {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        try
            {

        // Runs every data query first; the progress bar advances during this call.
        List lista = this.getRelatorio();


        // The bean data source reads each Tabela through its public getters, so report field names
        // must match the property names.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Header query for the current body: name, coat-of-arms bytes, city and state, read by
        // column position below.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = this.acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try
            {
            // Only the first row is read. Any failure is logged and leaves orgao, cidade, estado
            // and the logo bytes null, so the header fields are empty.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
            }
        catch (Exception e)
            {
            System.out.println("Falha ao obter orgao. " + e);
            }
        finally
            {
            try
                {
                // The Statement is taken before the ResultSet is closed, because JDBC forbids
                // getStatement on a closed result set; both are closed to release the query.
                Statement st = qry.getStatement();
                qry.close();
                if (st != null)
                    {
                    st.close();
                    }
                }
            catch (Exception ex)
                {
                System.out.println("Falha ao fechar consulta. " + ex);
                }
            }

        // Toolkit decodes the raw image bytes from the database; the icon stays empty when there
        // are none.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }

        // Footer text: user name, a dash, then today's date formatted by parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        // The title uses the date strings as the caller passed them, not the SQL literals.
        parametros.put("titulo", "PERIODO: " + this.data1 + " A " + this.data2);
        parametros.put("municipio", cidade);
        // The logo parameter is only set when image bytes exist, so the template then sees no logo
        // value at all.
        if (brasao_bytes != null)
            {
            parametros.put("logo", brasao.getImage());
            }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if (brasao_bytes != null)
            {
            parametros.put("img", gif_data);
            }

        JasperPrint impressao = null;
        try
            {
            // The compiled template is loaded from the classpath; the stream is closed in the
            // finally whether filling works or not, and the null check avoids a second error when
            // the resource is absent.
            InputStream input = getClass().getResourceAsStream("/rpt/quadro2c1.jasper");
            try
                {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
                }
            finally
                {
                if (input != null)
                    {
                    input.close();
                    }
                }

            if (this.ver_tela)
                {
                // false keeps the application running when the viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
                }
            else
                {
                // The progress dialog is hidden before printing; in the viewer branch it stays
                // until the outer finally.
                this.progress.setVisible(false);
                // false prints to the default printer without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
                }
            }
        catch (Exception e)
            {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
            }

            }
        finally
            {
            this.progress.dispose();
            }
        }

    /**
     * Returns one Tabela per allocation row, in the order of the main query. Each row costs six
     * further queries: four commitment quarters, payments and liquidations.
     */
    public List getRelatorio()
        {
        List lista = new ArrayList();

        // Groups allocations by resource, expense element and function, with the function code
        // made by joining the parent and child codes. It is limited to parent functions starting
        // with 12, resources with QUADRO 23, and the current body and year. It orders by resource
        // id, joined function code and expense id (columns 2, 8 and 5).
        String sql = "SELECT '1' AS TIPO, R.ID_RECURSO, R.NOME AS RECURSO, FH.ID_REGDESPESA, D.ID_DESPESA, D.NOME AS DESPESA, SUM(FH.VL_ORCADA) AS TOTAL, F.ID_FUNCAO||S.ID_FUNCAO AS ID_FUNCAO, S.NOME AS FUNCAO, FH.ID_REGFUNCAO" +
        "\nFROM CONTABIL_FICHA_DESPESA FH"+
        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"+
        "\nINNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO"+
        "\nINNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE"+
        "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO"+
        "\nWHERE SUBSTRING(F.ID_FUNCAO FROM 1 FOR 2) = '12'\n"+
        "AND R.QUADRO = 23\n"+
        "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FH.ID_EXERCICIO = " + Global.exercicio+
        "\nGROUP BY R.ID_RECURSO, R.NOME, FH.ID_REGDESPESA, D.ID_DESPESA, D.NOME, F.ID_FUNCAO, S.ID_FUNCAO, S.NOME, FH.ID_REGFUNCAO"+
        "\nORDER BY 2, 8, 5";

        EddyDataSource.Query qry = this.acesso.newQuery(sql);

        // The maximum is the number of result rows, so the bar reaches its end as the last row is
        // processed.
        this.progress.setMaxProgress(qry.getRowCount());
        int i = 0;

        // The total and soma accumulators are never reset in this method, so both sets hold
        // running sums over all rows read so far.
        double total1 = 0, total2 = 0, total3 = 0, total4 = 0, total6 = 0,
            total7 = 0, soma1 = 0, soma2 = 0, soma3 = 0, soma4 = 0,
            soma5 = 0, soma6 = 0, soma7 = 0;
        while (qry.next())
            {
            // Set before the increment, so the bar shows how many rows were done before this one.
            this.progress.setProgress(i);
            i++;

            Tabela tab = new Tabela();
            tab.setRecurso(qry.getString("ID_RECURSO")+" "+qry.getString("RECURSO"));
            tab.setFuncao(qry.getString("ID_FUNCAO")+" "+qry.getString("FUNCAO"));
            // Formats the expense id with the mask before display; the element name goes in a
            // separate field.
            tab.setId_elemento(Util.mascarar("#.#.##.##", qry.getString("ID_DESPESA")));
            tab.setElemento(qry.getString("DESPESA"));

            double vl_trim1 = 0, vl_trim2 = 0, vl_trim3 = 0, vl_trim4 = 0;

            // The same allocation keys are passed for each quarter number 1 to 4, and each
            // quarter's month filter is applied on top of the data1 to data2 range.
            vl_trim1 = this.getEmpenhado(qry.getInt("ID_REGDESPESA"), qry.getString("ID_RECURSO"), 1, qry.getString("ID_REGFUNCAO"));
            vl_trim2 = this.getEmpenhado(qry.getInt("ID_REGDESPESA"), qry.getString("ID_RECURSO"), 2, qry.getString("ID_REGFUNCAO"));
            vl_trim3 = this.getEmpenhado(qry.getInt("ID_REGDESPESA"), qry.getString("ID_RECURSO"), 3, qry.getString("ID_REGFUNCAO"));
            vl_trim4 = this.getEmpenhado(qry.getInt("ID_REGDESPESA"), qry.getString("ID_RECURSO"), 4, qry.getString("ID_REGFUNCAO"));
            total1 += vl_trim1;
            total2 += vl_trim2;
            total3 += vl_trim3;
            total4 += vl_trim4;
            soma1 += vl_trim1;
            soma2 += vl_trim2;
            soma3 += vl_trim3;
            soma4 += vl_trim4;
            // soma5 adds the row's four quarters together, so it always equals
            // total1+total2+total3+total4 as set in total5 below.
            soma5 += vl_trim1+vl_trim2+vl_trim3+vl_trim4;

            tab.setTrim1(vl_trim1);
            tab.setTrim2(vl_trim2);
            tab.setTrim3(vl_trim3);
            tab.setTrim4(vl_trim4);
            // Adds the four columns as returned by getEmpenhado; each quarter counts only its own
            // months, so every commitment is counted once.
            tab.setTotal(vl_trim1+vl_trim2+vl_trim3+vl_trim4);

            double vl_pago = 0, vl_liquidado = 0;

            // Paid amount up to data2 for the same despesa, resource and function keys as this
            // row.
            vl_pago = this.getPago(qry.getInt("ID_REGDESPESA"), qry.getString("ID_RECURSO"), qry.getString("ID_REGFUNCAO"));
            tab.setPago(vl_pago);
            total6 += vl_pago;
            soma6 += vl_pago;

            // Liquidated amount up to data2 for the same keys.
            vl_liquidado = this.getLiquidada(qry.getInt("ID_REGDESPESA"), qry.getString("ID_RECURSO"), qry.getString("ID_REGFUNCAO"));
            tab.setLiquidado(vl_liquidado);
            total7 += vl_liquidado;
            soma7 += vl_liquidado;

            // Each row carries the running totals up to and including itself, so the last row
            // holds the grand totals. Example: trim1 values 10 then 5 give total1 10 on the first
            // row and 15 on the second.
            tab.setTotal1(total1);
            tab.setTotal2(total2);
            tab.setTotal3(total3);
            tab.setTotal4(total4);
            // Derived on each row from the four running quarter totals rather than kept in a
            // separate accumulator.
            tab.setTotal5(total1+total2+total3+total4);
            tab.setTotal6(total6);
            tab.setTotal7(total7);

            tab.setSoma1(soma1);
            tab.setSoma2(soma2);
            tab.setSoma3(soma3);
            tab.setSoma4(soma4);
            tab.setSoma5(soma5);
            tab.setSoma6(soma6);
            tab.setSoma7(soma7);

            lista.add(tab);
            }

        return lista;
        }

    /**
     * Sums payments of commitments of type EMO, EOA, SEO or SOA for one allocation. Only dates up
     * to data2 limit them, so everything paid in the current year up to that date counts.
     */
    private double getPago(int id_despesa, String id_recurso, String id_funcao)
        {
        // Body and year are matched on the payment row, and the allocation is matched to the
        // commitment by record, body and year. id_despesa and id_funcao are written unquoted, so
        // id_funcao must be numeric text.
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n" +
                     "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
                     "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
                     "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"+
                     "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"+
                     "AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND P.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND FH.ID_REGDESPESA = " + id_despesa + "\n" +
                     "AND FH.ID_REGFUNCAO = " + id_funcao + "\n" +
                     "AND FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + "\n" +
                     "AND R.QUADRO = 23" +
                     "\nAND P.DATA <= " + data2_sql;

        // An aggregate without GROUP BY always yields exactly one row, so index 0 exists. A SUM
        // over no rows is NULL, and converting it is left to extrairDouble.
        Vector qry = this.acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
        }

    /**
     * Same as getPago but over liquidations. Here body and year are matched on the allocation
     * instead of on the liquidation row.
     */
    private double getLiquidada(int id_despesa, String id_recurso, String id_funcao)
        {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_LIQUIDACAO P\n" +
                     "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"+
                     "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
                     "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"+
                     "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"+
                     "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND FH.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND FH.ID_REGDESPESA = " + id_despesa + "\n" +
                     "AND FH.ID_REGFUNCAO = " + id_funcao + "\n" +
                     "AND FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + "\n" +
                     "AND R.QUADRO = 23" +
                     "\nAND P.DATA <= " + data2_sql;

        // One aggregate row, read the same way as in getPago.
        Vector qry = this.acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
        }

    /**
     * Sums commitments of type 'EMO' or 'EOA' dated between data1 and data2. The month filter
     * narrows this further. Quarters 1, 2, 3 and 4 cover months 1 to 3, 4 to 6, 7 to 9 and 10 to
     * 12. Any other value of trim leaves the filter empty and sums the whole period.
     */
    private double getEmpenhado(int id_despesa, String id_recurso, int trim, String id_funcao)
        {
        // Empty unless trim is 1 to 4; it is added to the end of the WHERE clause.
        String condicao = "";
        if (trim == 1)
            {condicao = " AND EXTRACT(MONTH FROM E.DATA) BETWEEN 1 AND 3";}
        else if  (trim == 2)
            {condicao = " AND EXTRACT(MONTH FROM E.DATA) BETWEEN 4 AND 6";}
        else if  (trim == 3)
            {condicao = " AND EXTRACT(MONTH FROM E.DATA) BETWEEN 7 AND 9";}
        else if  (trim == 4)
            {condicao = " AND EXTRACT(MONTH FROM E.DATA) BETWEEN 10 AND 12";}

        // Only commitment types EMO and EOA count here, with the date between both period bounds.
        // A commitment outside data1 to data2 is left out even if its month falls in the quarter.
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO E\n" +
                     "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
                     "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"+
                     "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"+
                     "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"+
                     "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "AND FH.ID_REGDESPESA = " + id_despesa + "\n" +
                     "AND FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + "\n" +
                     "AND FH.ID_REGFUNCAO = " + id_funcao +
                     "\nAND R.QUADRO = 23" +
                     "\nAND E.DATA BETWEEN " + data1_sql + " AND " + data2_sql + condicao;

        // One aggregate row; its single column is turned into a double.
        Vector qry = this.acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
        }

    /**
     * Bean for one report line: resource, function and element labels, four quarter commitments
     * with their row total, paid and liquidated amounts, plus the running totals copied from
     * getRelatorio's accumulators. Being a public class with public getters lets
     * JRBeanCollectionDataSource read it.
     */
    public class Tabela
        {
        private String recurso;
        private String id_funcao;
        private String funcao;
        private String id_elemento;
        private String elemento;
        private double trim1;
        private double trim2;
        private double trim3;
        private double trim4;
        private double total;
        private double total1;
        private double total2;
        private double total3;
        private double total4;
        private double total5;
        private double total6;
        private double pago;
        private double soma1;
        private double soma2;
        private double soma3;
        private double soma4;
        private double soma5;
        private double soma6;
        private double soma7;
        private double total7;
        private double liquidado;

        public String getRecurso()
            {
            return recurso;
            }

        public void setRecurso(String recurso)
            {
            this.recurso = recurso;
            }

        public String getId_elemento()
            {
            return id_elemento;
            }

        public void setId_elemento(String id_elemento)
            {
            this.id_elemento = id_elemento;
            }

        public String getElemento()
            {
            return elemento;
            }

        public void setElemento(String elemento)
            {
            this.elemento = elemento;
            }

        public double getTrim1()
            {
            return trim1;
            }

        public void setTrim1(double trim1)
            {
            this.trim1 = trim1;
            }

        public double getTrim2()
            {
            return trim2;
            }

        public void setTrim2(double trim2)
            {
            this.trim2 = trim2;
            }

        public double getTrim3()
            {
            return trim3;
            }

        public void setTrim3(double trim3)
            {
            this.trim3 = trim3;
            }

        public double getTrim4()
            {
            return trim4;
            }

        public void setTrim4(double trim4)
            {
            this.trim4 = trim4;
            }

        public double getTotal()
            {
            return total;
            }

        public void setTotal(double total)
            {
            this.total = total;
            }

        public double getPago()
            {
            return pago;
            }

        public void setPago(double pago)
            {
            this.pago = pago;
            }

        public double getTotal1()
            {
            return total1;
            }

        public void setTotal1(double total1)
            {
            this.total1 = total1;
            }

        public double getTotal2()
            {
            return total2;
            }

        public void setTotal2(double total2)
            {
            this.total2 = total2;
            }

        public double getTotal3()
            {
            return total3;
            }

        public void setTotal3(double total3)
            {
            this.total3 = total3;
            }

        public double getTotal4()
            {
            return total4;
            }

        public void setTotal4(double total4)
            {
            this.total4 = total4;
            }

        public double getTotal5()
            {
            return total5;
            }

        public void setTotal5(double total5)
            {
            this.total5 = total5;
            }

        public double getTotal6()
            {
            return total6;
            }

        public void setTotal6(double total6)
            {
            this.total6 = total6;
            }

        public double getSoma1()
            {
            return soma1;
            }

        public void setSoma1(double soma1)
            {
            this.soma1 = soma1;
            }

        public double getSoma2()
            {
            return soma2;
            }

        public void setSoma2(double soma2)
            {
            this.soma2 = soma2;
            }

        public double getSoma3()
            {
            return soma3;
            }

        public void setSoma3(double soma3)
            {
            this.soma3 = soma3;
            }

        public double getSoma4()
            {
            return soma4;
            }

        public void setSoma4(double soma4)
            {
            this.soma4 = soma4;
            }

        public double getSoma5()
            {
            return soma5;
            }

        public void setSoma5(double soma5)
            {
            this.soma5 = soma5;
            }

        public double getSoma6()
            {
            return soma6;
            }

        public void setSoma6(double soma6)
            {
            this.soma6 = soma6;
            }

        public double getSoma7()
            {
            return soma7;
            }

        public void setSoma7(double soma7)
            {
            this.soma7 = soma7;
            }

        public double getTotal7()
            {
            return total7;
            }

        public void setTotal7(double total7)
            {
            this.total7 = total7;
            }

        public double getLiquidado()
            {
            return liquidado;
            }

        public void setLiquidado(double liquidado)
            {
            this.liquidado = liquidado;
            }

        public String getId_funcao()
            {
            return id_funcao;
            }

        public void setId_funcao(String id_funcao)
            {
            this.id_funcao = id_funcao;
            }

        public String getFuncao()
            {
            return funcao;
            }

        public void setFuncao(String funcao)
            {
            this.funcao = funcao;
            }

        }

    }
