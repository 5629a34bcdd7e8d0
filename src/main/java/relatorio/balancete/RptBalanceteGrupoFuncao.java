/*
 * Builds a balance report of expenditure for one budget function, one line per expense group, and
 * either shows it in a JasperReports viewer or sends it to the printer. The constructor stores the
 * filters and opens a progress dialog; exibirRelatorio calls getRelatorio, which runs one grouped
 * query for budgeted amounts and then, for each group, eight summing queries (getMovimento,
 * getEspecial and two calls each of getEmpenhado, getLiquidado and getPagamento). The results fill
 * Tabela beans, and organ and signature data become report parameters. The fields mes, where and
 * id_funcao are shared by every query, and the progress dialog is disposed when exibirRelatorio
 * ends, so each instance serves one report.
 */
package relatorio.balancete;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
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

public class RptBalanceteGrupoFuncao
{

    /**
     * Database access used by every query in this class, both the single-row queries and the
     * getMatrizPura calls.
     */
    private Acesso acesso;
    /**
     * Shown by the constructor, given its maximum in getRelatorio, hidden before printing and
     * disposed at the end of exibirRelatorio.
     */
    private DlgProgresso progress;
    private String cmd = "";
    /**
     * Reference month, compared with EXTRACT(MONTH ...) in every amount query: "= mes" for the
     * monthly columns and "<= mes" for the columns accumulated from the start of the year.
     */
    private int mes;
    private String titulo;
    /**
     * Display text only; it goes into the subtitle and the "titulo" parameter, while filtering
     * uses id_funcao.
     */
    private String funcao;
    /**
     * Function code matched against the parent function record (fu) of each ficha, quoted with
     * Util.quotarStr in every query.
     */
    private String id_funcao;
    /**
     * Text placed as is inside "IN (...)" on the organ column of every query, so it must already
     * be a comma-separated list of SQL values; no quoting is added here.
     */
    private String where;
    /**
     * True opens the viewer, false prints directly; the value is unboxed in an if, so it must not
     * be null.
     */
    private Boolean ver_tela = true;

    /**
     * Shows the progress dialog at once, before any query runs; update(getGraphics()) paints it
     * immediately because the report work that follows runs on the same thread.
     */
    public RptBalanceteGrupoFuncao(Dialog dlg, Acesso a, Boolean visualizar, int mes, String funcao, String titulo, String where, String id_funcao)
    {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.funcao = funcao;
        this.id_funcao = id_funcao;
        this.titulo = titulo;
        this.where = where;

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Fetches the rows first, then the header data, fills the compiled template and shows or
     * prints it; failures while filling or printing are reported in a dialog, not thrown.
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
        // Runs all amount queries and advances the progress bar; the bean list is then wrapped so
        // the template reads each Tabela through its getters.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Reads the header row of the current organ: column 1 is the name, 2 the coat-of-arms
        // bytes, 3 the city and 4 the state.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try
        {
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
        ImageIcon brasao = new ImageIcon();
        // The image is decoded only when bytes were read, and the "logo" parameter is set only in
        // that case, so without a logo the template sees the parameter as absent.
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        // Joins the function text, the reference text and the exercise year, as "FUNÇÃO: <funcao>
        // REFERÊNCIA: <titulo>/<exercicio>".
        parametros.put("subtitulo", "FUNÇÃO: " + funcao + "   " + "REFERÊNCIA: " + titulo + "/" + Global.exercicio);
        parametros.put("municipio", cidade);

        if (brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("titulo", funcao);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        // Unlike the organ query, this one has no local catch, so a failure here skips the report
        // and leaves the method with the exception.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);

        if (brasao_bytes != null) parametros.put("img", gif_data);

        JasperPrint impressao = null;
        InputStream input = null;
        try
        {
            // The template is loaded from the classpath; a failure while loading or filling it
            // falls into the catch below and shows the error dialog.
            input = this.getClass().getResourceAsStream("/rpt/balancetegrupo.jasper");

            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela)
            {
                // The viewer is created with exit-on-close set to false, so closing it leaves the
                // application running.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else
            {
                // The dialog is hidden first because printReport is called with no print dialog
                // and sends the job straight to the default printer.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        finally
        {
            // The stream is closed only if it was opened, and a close failure is only logged so it
            // cannot hide the report already shown.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    System.out.println("Falha ao fechar relatorio. " + e);
                }
            }
        }
        }
        finally
        {
            // This runs on every path, including an exception that escapes this method.
            progress.dispose();
        }
    }

    /**
     * Groups the budgeted amount (VL_ORCADA) of the fichas by expense group G, which sits three
     * levels above the ficha's expense element D (D, then E, then M, then G). The inner join to C
     * keeps only groups that have a parent of their own. Function filtering is done at the parent
     * (fu) of the ficha's function record (sf), and rows come out ordered by group id.
     */
    public List getRelatorio()
    {
        List lista = new ArrayList();

        String sql = "SELECT G.ID_DESPESA, G.NOME, SUM(FH.VL_ORCADA), fu.ID_FUNCAO\n" +
                "FROM CONTABIL_FICHA_DESPESA fh\n" +
                "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
                "where FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")" +
                "\nand fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) +
                "\nGROUP BY G.ID_DESPESA, G.NOME, fu.ID_FUNCAO" +
                "\nORDER BY G.ID_DESPESA";


        Vector qry = acesso.getMatrizPura(sql);
        // Maximum is the last index, so the bar reaches its end on the final row; with no rows it
        // is set to -1 and the loop never runs, returning an empty list.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++)
        {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            // The group id is shaped with the mask "#.#.##.##" and followed by a space and the
            // group name.
            tab.setDespesa(Util.mascarar("#.#.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
            tab.setOrcada(Util.extrairDouble(itm[2]));
            // Movement and special credits are summed up to mes for the same group and function;
            // recurso = orcada + movimento + especial, e.g. 1000 + 200 + 50 = 1250.
            double vl_movimento = getMovimento(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]));
            double vl_especial = getEspecial(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]));
            tab.setMovimento(vl_movimento);
            tab.setEspecial(vl_especial);
            tab.setRecurso(Util.extrairDouble(itm[2]) + vl_movimento + vl_especial);

            // valor1 is the amount committed in mes alone and valor2 the amount committed from
            // month 1 through mes; saldo is recurso minus valor2, e.g. 1250 - 900 = 350.
            double vl_valor1 = getEmpenhado(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), true);
            double vl_valor2 = getEmpenhado(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), false);
            tab.setValor1(vl_valor1);
            tab.setValor2(vl_valor2);
            double saldo = (Util.extrairDouble(itm[2]) + vl_movimento + vl_especial) - vl_valor2;
            tab.setSaldo(saldo);
            // valor3 and valor4 are the monthly and accumulated liquidations; saldo1 = valor2 -
            // valor4 is committed but not yet liquidated, e.g. 900 - 600 = 300.
            double vl_valor3 = getLiquidado(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), true);
            double vl_valor4 = getLiquidado(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), false);
            tab.setValor3(vl_valor3);
            tab.setValor4(vl_valor4);
            double saldo1 = vl_valor2 - vl_valor4;
            tab.setSaldo1(saldo1);
            // valor5 and valor6 are the monthly and accumulated payments; divida = valor4 - valor6
            // is liquidated but unpaid, e.g. 600 - 450 = 150.
            double vl_valor5 = getPagamento(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), true);
            double vl_valor6 = getPagamento(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), false);
            tab.setValor5(vl_valor5);
            tab.setValor6(vl_valor6);
            tab.setDivida(vl_valor4 - vl_valor6);

            lista.add(tab);
        }

        return lista;

    }

    /**
     * Sums credits on fichas of type 'O' or 'S' for one group and function, from month 1 through
     * mes, using the same join chain as getRelatorio.
     */
    public double getMovimento(String id_despesa, String id_funcao)
    {
        String condicao = "";
        // Always applied, so the month limit holds for every call; the year limit comes from
        // CR.ID_EXERCICIO.
        condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= " + mes;


            String sql = "SELECT SUM(CR.VALOR) \n" +
                    "FROM CONTABIL_CREDITO CR \n" +
                    "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n" +
                    "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                    "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                    "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
                    "WHERE FH.TIPO_FICHA IN ('O', 'S')\n" +
                    "AND CR.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND CR.ID_ORGAO IN (" + where + ")" +
                    "\nAND G.ID_DESPESA = " + Util.quotarStr(id_despesa) +
                    "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);
        // A SUM without GROUP BY always returns exactly one row, so get(0) is present; with no
        // matching credits that row holds SQL NULL, which goes to Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);

    }

    /**
     * Same query as getMovimento except for the ficha types, here 'E' or 'X'; the two totals are
     * added separately into recurso.
     */
    public double getEspecial(String id_despesa, String id_funcao)
    {
        String condicao = "";
        condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= " + mes;


            String sql = "SELECT SUM(CR.VALOR) \n" +
                    "FROM CONTABIL_CREDITO CR \n" +
                    "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n" +
                    "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                    "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                    "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
                    "WHERE FH.TIPO_FICHA IN ('E', 'X')\n" +
                    "AND CR.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND CR.ID_ORGAO IN (" + where + ")" +
                    "\nAND G.ID_DESPESA = " + Util.quotarStr(id_despesa) +
                    "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums commitments of types 'EMO' and 'EOA' for one group and function, limited by
     * EM.ID_EXERCICIO and EM.ID_ORGAO.
     */
    public double getEmpenhado(String id_despesa, String id_funcao, boolean mensal)
    {
        String condicao = "";
        // With mes = 3, mensal true counts only entries dated in month 3, while false counts
        // months 1 to 3.
        if (mensal)
        {
            condicao = " AND EXTRACT(MONTH FROM EM.DATA) = " + mes;
        }
        else
        {
            condicao = " AND EXTRACT(MONTH FROM EM.DATA) <= " + mes;
        }

            String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n" +
                    "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
                    "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                    "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                    "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
                    "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
                    "WHERE EM.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND EM.ID_ORGAO IN (" + where + ")" +
                    "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA') AND G.ID_DESPESA = " + Util.quotarStr(id_despesa) +
                    "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) +
                    condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums liquidations through their commitment: the year comes from the liquidation date, the
     * organ and the type from the joined commitment. Types 'SEO' and 'SOA' are counted here along
     * with 'EMO' and 'EOA'. The mensal flag works as in getEmpenhado.
     */
    public double getLiquidado(String id_despesa, String id_funcao, boolean mensal)
    {

        String condicao = "";
        if (mensal)
        {
            condicao = " AND EXTRACT(MONTH FROM L.DATA) = " + mes;
        }
        else
        {
            condicao = " AND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        }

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
                    "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio +
                    "\nAND EM.ID_ORGAO IN (" + where + ")" +
                    "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND G.ID_DESPESA = " + Util.quotarStr(id_despesa) +
                    "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) +
                    condicao;


        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums payments through their commitment, with the year and organ taken from the payment row
     * and the same four commitment types as getLiquidado; mensal again chooses between month mes
     * alone and months 1 through mes.
     */
    public double getPagamento(String id_despesa, String id_funcao, boolean mensal)
    {
        String condicao = "";
        if (mensal)
        {
            condicao = " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
        }
        else
        {
            condicao = " AND EXTRACT(MONTH FROM P.DATA) <= " + mes;
        }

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
                    "WHERE P.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND P.ID_ORGAO IN (" + where + ")" +
                    "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND G.ID_DESPESA = " + Util.quotarStr(id_despesa) +
                    "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) +
                    condicao;

        // One row is always returned for the aggregate, as in getMovimento, so reading index 0
        // holds even when no payment matches.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Row bean read by JRBeanCollectionDataSource through its getters, so each property name must
     * match a field name in the template. It is an inner class, so instances need an enclosing
     * report object and are created only in getRelatorio. ficha, funcional and unidade are never
     * set there and keep their defaults (0 or null).
     */
    public class Tabela
    {

        private int ficha;
        private String funcional;
        private String unidade;
        private String despesa;
        private double orcada;
        private double movimento;
        private double especial;
        private double recurso;
        /**
         * valor1 and valor2 hold commitments for the month alone and accumulated through mes.
         */
        private double valor1;
        private double valor2;
        /**
         * Resources left after accumulated commitments: recurso minus valor2.
         */
        private double saldo;
        private double valor3;
        private double valor4;
        /**
         * Accumulated commitments not yet liquidated: valor2 minus valor4.
         */
        private double saldo1;
        private double valor5;
        private double valor6;
        /**
         * Accumulated liquidations not yet paid: valor4 minus valor6.
         */
        private double divida;

        public int getFicha()
        {
            return ficha;
        }

        public void setFicha(int ficha)
        {
            this.ficha = ficha;
        }

        public String getUnidade()
        {
            return unidade;
        }

        public void setUnidade(String unidade)
        {
            this.unidade = unidade;
        }

        public String getDespesa()
        {
            return despesa;
        }

        public void setDespesa(String despesa)
        {
            this.despesa = despesa;
        }

        public double getOrcada()
        {
            return orcada;
        }

        public void setOrcada(double orcada)
        {
            this.orcada = orcada;
        }

        public double getMovimento()
        {
            return movimento;
        }

        public void setMovimento(double movimento)
        {
            this.movimento = movimento;
        }

        public double getEspecial()
        {
            return especial;
        }

        public void setEspecial(double especial)
        {
            this.especial = especial;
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

        public double getSaldo()
        {
            return saldo;
        }

        public void setSaldo(double saldo)
        {
            this.saldo = saldo;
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

        public double getDivida()
        {
            return divida;
        }

        public void setDivida(double divida)
        {
            this.divida = divida;
        }

        public double getRecurso()
        {
            return recurso;
        }

        public void setRecurso(double recurso)
        {
            this.recurso = recurso;
        }

        public String getFuncional()
        {
            return funcional;
        }

        public void setFuncional(String funcional)
        {
            this.funcional = funcional;
        }

        public double getSaldo1()
        {
            return saldo1;
        }

        public void setSaldo1(double saldo1)
        {
            this.saldo1 = saldo1;
        }

        public double getValor5()
        {
            return valor5;
        }

        public void setValor5(double valor5)
        {
            this.valor5 = valor5;
        }

        public double getValor6()
        {
            return valor6;
        }

        public void setValor6(double valor6)
        {
            this.valor6 = valor6;
        }
    }
}
