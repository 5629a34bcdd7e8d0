/*
 * Builds a Jasper report that sets bank account opening balances against unpaid commitments from
 * earlier exercises, for each account and funding resource, and then shows or prints it. The
 * constructor stores the filters and shows a progress dialog at once, and exibirRelatorio must be
 * called next because it is the only place that disposes that dialog. exibirRelatorio reads the
 * organ header, builds the report parameters and calls getReport. getReport runs one query per
 * account–resource pair, gets the summary totals from the four aggregate helpers, and adds one map
 * per payment or cancellation row. All queries are scoped by Global.Orgao.id and Global.exercicio.
 */
package relatorio;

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

public class RptRestoDisponibilidade
{
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Date string that may arrive wrapped in single quotes; every use strips them with replace
     * before formatting it or passing it to Util.quotarStr.
     */
    private String data;
    /**
     * Account filter: a value above zero restricts both the count query and the main query to that
     * account, while zero or a negative value includes every account of the organ.
     */
    private int id_conta;
    
    /**
     * True opens the report in a viewer; false sends it straight to the printer without a print
     * dialog.
     */
    private Boolean ver_tela = true;
    
    /**
     * The progress dialog is shown and painted synchronously through update(getGraphics) so it is
     * visible before the long queries run on the same thread.
     */
    public RptRestoDisponibilidade(Dialog dlg, Acesso a, Boolean visualizar, String data, int id_conta)
    {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.id_conta = id_conta;
        this.data = data;
        this.progress = new DlgProgresso(null);
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        this.progress.update(this.progress.getGraphics());
    }
    
    public void exibirRelatorio() 
    {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String nome_orgao = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try 
        {
            // The result of next() is ignored, so if the organ row is missing the getString call
            // throws, the catch logs it, and the header fields stay null in the parameters.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = (byte[]) qry.getBytes(2);
        } 
        catch (Exception e) 
        {
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        // monta brasao
        ImageIcon brasao = new ImageIcon();
        // The coat-of-arms image is built only when bytes exist; the "logo" parameter below
        // follows the same check, so it is absent when there is no image.
        if (brasao_bytes != null) brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        // monta data e usuario
        String usuario_data = Global.Usuario.nome + " - ";
        // Produces the user's name, a dash and the current date, printed as the report's
        // generation stamp.
        usuario_data  += Util.parseSqlToBrDate(new Date());
        
        Map parametros = new HashMap();
        parametros.put("exercicio", "Período:" + Util.parseSqlToBrDate(data.replace("'", "")));
        parametros.put("municipio", nome_orgao);
        parametros.put("estado", estado);
        if (brasao_bytes != null) parametros.put("logo", brasao.getImage());
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("titulo", "RESTOS A PAGAR E DISPONIBILIDADES");
        parametros.put("subtitulo", "Posição de resto a pagar até:" + Util.parseSqlToBrDate(data.replace("'", "")));
        if(brasao_bytes != null) parametros.put("img", gif_data);
        
        // The previous exercise closes the carried-over period; with Global.exercicio = 2014 the
        // labels read "até 31/12/2013".
        int ano = Global.exercicio - 1;
        parametros.put("texto1", "até 31/12/" + ano);
        parametros.put("texto2", "até " + Util.parseSqlToBrDate(data.replace("'", "")));
        parametros.put("texto3", "Restos a Pagar em 31/12/" + ano + " e não pagos até " + Util.parseSqlToBrDate(data.replace("'", "")) + ": ");
        
        List mainLst;
        try
        {
            // getReport turns SQL failures into RuntimeException; the progress dialog is disposed
            // before rethrowing so it does not stay open after a failed query.
            mainLst = getReport(parametros);
        }
        catch (RuntimeException e)
        {
            this.progress.dispose();
            throw e;
        }
        
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(mainLst);
        
        JasperPrint impressao = null;
        
        try 
        {
            // The compiled template comes from the classpath; the stream is closed in finally even
            // when filling fails.
            InputStream input = this.getClass().getResourceAsStream("/rpt/pagto_recurso.jasper");
            try
            {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            }
            finally
            {
                if (input != null) input.close();
            }
            
            if (ver_tela) 
            {
                // The second argument false keeps the application running when the viewer window
                // is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } 
            else 
            {
                // The progress dialog is hidden before printing, and it is disposed after the try
                // in both branches.
                this.progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } 
        catch (Exception e) 
        {
            // Any failure while filling, viewing or printing ends here, and the dialog is still
            // disposed afterwards.
            JOptionPane.showMessageDialog(null,
                    "Falha ao gerar relatório!",
                    "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        this.progress.dispose();
    }
    
    /**
     * Returns one map per detail row, in outer-query order, with keys that match the template
     * fields; accounts or resources that have no payments or cancellations contribute nothing.
     */
    public List getReport(Map param)
    {
        int i = 0;
        Map tab = null;
        List<Map> lst = new ArrayList(50);
        
        String where_sql = "";
        if (this.id_conta > 0)
        {
            where_sql = "\nand c.ID_CONTA = "+ this.id_conta;
        }
        
        // Uses the same joins and filters as the main query, so the progress maximum equals the
        // number of account–resource rows processed below.
        String sql_count
                = "select count(c.ID_CONTA) "
                + "\nfrom CONTABIL_CONTA c"
                + "\ninner join CONTABIL_BANCO b on b.ID_BANCO = c.ID_BANCO"
                + "\ninner join CONTABIL_CONTA_RECURSO cr on cr.ID_CONTA = c.ID_CONTA and cr.ID_ORGAO = c.ID_ORGAO"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = cr.ID_RECURSO"
                + "\nwhere c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + '\n'
                + where_sql;
        
        // One row per account linked to a resource, ordered by account and then by resource, which
        // sets the grouping order of the list.
        String sql
                = "select C.ID_CONTA||'-'||C.NOME||' '||C.NUMERO AS CONTA, "
                + "\nR.ID_RECURSO || ' - ' || R.NOME AS RECURSO, b.NOME as BANCO, r.ID_RECURSO, c.ID_CONTA"
                + "\nfrom CONTABIL_CONTA c"
                + "\ninner join CONTABIL_BANCO b on b.ID_BANCO = c.ID_BANCO"
                + "\ninner join CONTABIL_CONTA_RECURSO cr on cr.ID_CONTA = c.ID_CONTA and cr.ID_ORGAO = c.ID_ORGAO"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = cr.ID_RECURSO"
                + "\nwhere c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + '\n' 
                + where_sql
                + "\norder by c.ID_CONTA, cr.ID_RECURSO";
        
        EddyConnection c = null;

        try
        {
            // The outer query, the count query and the detail queries share this connection, which
            // the finally block closes; the balance helpers run through acesso instead.
            c = this.acesso.novaTransacao();

            ResultSet rs = c.createEddyStatement().executeQuery(sql_count);
            rs.next();
            this.progress.setMaxProgress(rs.getInt(1));
            rs.getStatement().close();

            rs = c.createEddyStatement().executeQuery(sql);

            // The cancellation filter depends on the exercise: with exercicio 2012 only the listed
            // fichas count, while from 2013 on variations whose event maps to either plan account
            // are included too.
            String whereSql;
            if (Global.exercicio < 2013) {
                whereSql = "V.ID_FICHA IN (8, 50, 53, 54)";
            } else {
                whereSql = "(p.ID_PLANO IN ('632910100', '631990000') or V.ID_FICHA IN (8, 50, 53, 54))";
            }

            while(rs.next())
            {
                // Progress counts outer rows from 0, matching the maximum set from the count
                // query.
                this.progress.setProgress(i++);

                // valor0 depends only on the account, while the other totals depend only on the
                // resource. Example: valor0 = 1000, valor1 = 300, valor3 = 120 gives valor2 = 700,
                // valor4 = 180 and valor5 = 880.
                double valor0 = this.getSaldoInicial(rs.getInt("ID_CONTA"));
                double valor1 = this.getEmpenhada(rs.getString("ID_RECURSO"));
                double valor2 = valor0 - valor1;
                double valor3 = this.getPagtoResto(rs.getString("ID_RECURSO"));
                double valor4 = valor1 - valor3;
                double valor5 = valor0 - valor3;
                double valor6 = this.getPagtoRestoAnterior(rs.getString("ID_RECURSO"));

                // The union lists current-exercise payments on commitments of the listed types,
                // then cancellations recorded as variations, both up to the report date. Resources
                // are matched on characters 2 to 11 only, by comparing the SQL substring with
                // id.substring(1); for id "01005" the comparison is against "1005". The result is
                // ordered by resource text, resource id and date.
                String sql_recurso
                        = "select P.DATA, E.ID_EMPENHO||'-'||E.ID_EXERCICIO AS ID_EMPENHO, FO.NOME AS FORNECEDOR, "
                        + "\np.VALOR, (select first 1 L.DOCUMENTO from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = P.ID_REGEMPENHO and L.ANULACAO = 'N') as DOCUMENTO, "
                        + "\nR.ID_RECURSO || ' - ' || R.NOME AS RECURSO, r.ID_RECURSO, 'PAGAMENTOS' as TIPO"
                        + "\nfrom CONTABIL_PAGAMENTO p"
                        + "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO"
                        + "\ninner join FORNECEDOR fo on fo.ID_FORNECEDOR = e.ID_FORNECEDOR and fo.ID_ORGAO = p.ID_ORGAO"
                        + "\ninner join CONTABIL_FICHA_DESPESA f on F.ID_FICHA = e.ID_FICHA and f.ID_ORGAO = e.ID_ORGAO and f.ID_EXERCICIO = e.ID_EXERCICIO"
                        + "\ninner join CONTABIL_DESPESA d on D.ID_REGDESPESA = e.ID_SUBELEMENTO"
                        + "\ninner join CONTABIL_RECURSO r on R.ID_RECURSO = p.ID_RECURSO"
                        + "\nwhere e.TIPO_DESPESA in ('EMR', 'ERA', 'SER', 'SRA') "

                        + "\nand e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + "\nand p.ID_EXERCICIO = " + Global.exercicio

                        + "\nand substring(p.ID_RECURSO from 2 for 10) = " + Util.quotarStr(rs.getString("ID_RECURSO").substring(1))
                        + "\nand p.DATA <= " + Util.quotarStr(data.replace("'", ""))

                        + "\nunion"
                        + "\nselect v.DATA, E.ID_EMPENHO||'-'||E.ID_EXERCICIO AS ID_EMPENHO, FO.NOME AS FORNECEDOR, "
                        + "\nv.VALOR, (select first 1 L.DOCUMENTO from CONTABIL_LIQUIDACAO L "
                            + "where l.ID_REGEMPENHO = e.ID_REGEMPENHO and l.ANULACAO = 'N') as DOCUMENTO, "
                        + "\nR.ID_RECURSO || ' - ' || R.NOME AS RECURSO, r.ID_RECURSO, 'CANCELAMENTOS' as TIPO"
                        + "\nfrom CONTABIL_VARIACAO v"
                        + "\ninner join CONTABIL_EMPENHO e on e.ID_EMPENHO = v.ID_EMPENHO and e.ID_ORGAO = v.ID_ORGAO and e.ID_EXERCICIO = v.ID_EXERCICIO"
                        + "\ninner join FORNECEDOR fo on fo.ID_FORNECEDOR = e.ID_FORNECEDOR and fo.ID_ORGAO = e.ID_ORGAO"
                        + "\ninner join CONTABIL_FICHA_DESPESA f on F.ID_FICHA = e.ID_FICHA and f.ID_ORGAO = e.ID_ORGAO and f.ID_EXERCICIO = e.ID_EXERCICIO"
                        + "\ninner join CONTABIL_DESPESA d on D.ID_REGDESPESA = e.ID_SUBELEMENTO"
                        + "\ninner join CONTABIL_RECURSO r on R.ID_RECURSO = f.ID_APLICACAO"
                        + "\nleft join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO"
                        + "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO"
                        + "\nwhere e.TIPO_DESPESA = 'EMR' "
                        + "\nand " + whereSql
                        + "\nand v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                        + "\nand v.ID_EXERCICIO = " + Global.exercicio
                        + "\nand substring(f.ID_APLICACAO from 2 for 10) = " + Util.quotarStr(rs.getString("ID_RECURSO").substring(1))
                        + "\nand v.DATA <= " + Util.quotarStr(data.replace("'", ""))
                        + "\norder by 6, 7, 1";
                
                ResultSet rs1 = c.createEddyStatement().executeQuery(sql_recurso);

                // A new map is made for each detail row and repeats the account, resource and
                // seven summary values, so the template can group and total them.
                while(rs1.next())
                {
                    tab = new HashMap(10);
                    tab.put("banco", rs.getString("BANCO"));
                    tab.put("conta", rs.getString("CONTA"));
                    tab.put("recurso", rs.getString("RECURSO"));
                    tab.put("valor0", valor0);
                    tab.put("valor1", valor1);
                    tab.put("valor2", valor2);
                    tab.put("valor3", valor3);
                    tab.put("valor4", valor4);
                    tab.put("valor5", valor5);
                    tab.put("valor6", valor6);

                    tab.put("tipo", rs1.getString("TIPO"));
                    tab.put("data", Util.parseSqlToBrDate(rs1.getDate("DATA")));
                    tab.put("id_empenho", rs1.getString("ID_EMPENHO"));
                    tab.put("fornecedor", rs1.getString("FORNECEDOR"));
                    tab.put("documento", rs1.getString("DOCUMENTO"));
                    tab.put("valor", rs1.getDouble("VALOR"));

                    lst.add(tab);
                }
                // Each detail statement is closed inside the loop, so statements do not pile up on
                // the shared connection while the outer result set is still open.
                rs1.getStatement().close();
            }

            rs.getStatement().close();
        }
        catch (SQLException ex)
        {
            // Checked SQL errors are rethrown unchecked; exibirRelatorio disposes the progress
            // dialog and rethrows.
            throw new RuntimeException(ex);
        }
        finally
        {
            try
            {
                // A failure on close is only printed, so it neither hides an earlier exception nor
                // stops the list from being returned.
                if (c != null) c.close();
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
        }
        
        return lst;
    }

    /**
     * Unpaid balance of EMR commitments from earlier exercises for one resource: commitment value,
     * minus earlier-year payments on EMR or SER commitments, minus the negated sum of variations
     * on the listed fichas. Example: value 500, payments 200 and variations totalling -50 give 500
     * - 200 - 50 = 250. As an aggregate without GROUP BY, the query always returns one row, so
     * get(0) is always present.
     */
    private double getEmpenhada(String id_recurso)
    {
        String sql
                = "select sum(coalesce( E.VALOR, 0.00)) - "
                + "\nsum(coalesce( (select sum(p.VALOR) from CONTABIL_PAGAMENTO p "

                + "\ninner join CONTABIL_EMPENHO ee ON ee.ID_REGEMPENHO = p.ID_REGEMPENHO"
                + "\nwhere e.ID_EMPENHO = ee.ID_EMPENHO and e.ID_ORGAO = ee.ID_ORGAO AND e.ID_EXERCICIO = ee.ID_EXERCICIO"
                + "\nand ee.TIPO_DESPESA in ('EMR', 'SER') and p.ID_EXERCICIO < " + Global.exercicio + "), 0.00)) -"

                + "\nsum(coalesce( (select sum(V.VALOR) * -1 from CONTABIL_VARIACAO v where v.ID_FICHA IN (8,50,53,54) "
                + "\nand v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand v.ID_EXERCICIO < " + Global.exercicio
                + "\nand v.ID_EMPENHO = E.ID_EMPENHO"
                + "\nand v.ANO = E.ID_EXERCICIO), 0.00)) AS VALOR"

                + "\nfrom CONTABIL_EMPENHO E"
                + "\ninner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nwhere e.TIPO_DESPESA = 'EMR' and fh.ID_APLICACAO = " + Util.quotarStr(id_recurso)
                + "\nand e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand e.ID_EXERCICIO < " + Global.exercicio;

        // Runs on acesso rather than on getReport's transaction, so it reads through a separate
        // path.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Sum of current-exercise payments up to the report date on commitments of the three listed
     * types, matching the resource on characters 2 to 11 in the same way as the detail query.
     */
    private double getPagtoResto(String id_recurso)
    {
        String condicao = "";
        // The condition is always set, so the date limit applies on every call.
        condicao = " and p.DATA <= " + Util.quotarStr(data.replace("'", ""));

        String sql
                = "select sum(p.VALOR) "
                + "\nfrom CONTABIL_PAGAMENTO p"
                + "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO"
                + "\ninner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA AND fh.ID_ORGAO = e.ID_ORGAO AND fh.ID_EXERCICIO = e.ID_EXERCICIO"
                + "\nwhere e.TIPO_DESPESA in ('EMR', 'SER', 'SRA') "
                + "\nand substring(p.ID_RECURSO from 2 for 10) = " + Util.quotarStr(id_recurso.substring(1))
                + "\nand p.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand p.ID_EXERCICIO = " + Global.exercicio + condicao;
        
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same payment sum as getPagtoResto but over every earlier exercise and with no date limit;
     * with exercicio 2014 it covers payments whose exercise is 2013 or earlier.
     */
    private double getPagtoRestoAnterior(String id_recurso) 
    {
        int ano = Global.exercicio - 1;
        String sql
                = "select sum(p.VALOR) "
                + "\nfrom CONTABIL_PAGAMENTO p"
                + "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO"
                + "\ninner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA AND fh.ID_ORGAO = e.ID_ORGAO AND fh.ID_EXERCICIO = e.ID_EXERCICIO"
                + "\nwhere e.TIPO_DESPESA in ('EMR', 'SER', 'SRA') "
                + "\nand substring(p.ID_RECURSO from 2 for 10) = " + Util.quotarStr(id_recurso.substring(1))
                + "\nand p.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand p.ID_EXERCICIO <= " + ano ;
        
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Opening balance of one account: the sum of movements flagged TRANSF_ANTERIOR = 'S' with
     * ESPECIE 'D' in the current exercise. It is public and uses acesso, so it can be called on
     * its own.
     */
    public double getSaldoInicial(int id_conta) 
    {
        String sql = "select sum(VALOR) from CONTABIL_MOVIMENTO_BANCO " +
                     "\nwhere TRANSF_ANTERIOR = 'S' " +
                     "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     "\nand ID_EXERCICIO = " + Global.exercicio +
                     "\nand ESPECIE = 'D' and ID_CONTA = " + id_conta;
        
        Vector qry = acesso.getVector(sql);
        return Util.extrairDouble(((Object[])qry.get(0))[0]);
    }
}
