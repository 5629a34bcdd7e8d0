/*
 * Builds a balance-sheet report for one fiscal year. It reads header data, the selected
 * organizations and three signatures, then sums ledger rows of CONTABIL_RAZAO joined to
 * CONTABIL_PLANO_CONTA by account-code prefix into numbered parameters named c.. and d.. in one
 * shared map. exibirRelatorio is the entry point: it calls the section methods in a fixed order,
 * then fills a compiled Jasper template whose data source is only the fiscal-year row. Asset
 * sections take debit minus credit and liability sections credit minus debit.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptAnexoXIV4320
{

    /**
     * Database access used by every query; getQuery returns a plain ResultSet, while newQuery
     * returns the query wrapper that is read by column name.
     */
    private Acesso acesso;
    /**
     * Created by each constructor but shown only by the first one; exibirRelatorio disposes it
     * after the fill attempt, whether that attempt succeeded or not.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Month number chosen by the caller; it only feeds the month-name parameter, since no query
     * here filters by it.
     */
    private int mes;
    /**
     * Comma-separated list of quoted codes produced by listaOrgaos and pasted directly into each
     * IN (...) clause, so every section sums the same set of organizations.
     */
    private String orgao;
    /**
     * True opens the report in a viewer window, false sends it straight to the printer; the
     * two-argument constructor leaves it true.
     */
    private Boolean ver_tela = true;
    private double total_ativo = 0d;
    private double total_passivo = 0d;
    /**
     * Template selector: 1 picks bal_anexoXIV4320.jasper, and any other value picks
     * bal_anexoXIVsemcompensado.jasper.
     */
    private int modelo;
    /**
     * Fiscal year used by all queries, copied from Global.exercicio when the object is created;
     * setId_exercicio can replace it before exibirRelatorio runs.
     */
    private int id_exercicio = Global.exercicio;

    /**
     * Seta o modelo.
     */
    public RptAnexoXIV4320(Acesso a, boolean visualizar, int mes, String orgao, int modelo, Dialog dlg)
    {
        acesso = a;
        ver_tela = visualizar;
        this.mes = mes;
        // Stores the normalized IN list rather than the raw text, so codes given with or without
        // quotes end up quoted the same way.
        this.orgao = listaOrgaos(orgao);
        this.modelo = modelo;

        // The dialog is shown and then painted at once through update(getGraphics()), so its label
        // is drawn right away instead of waiting for a later repaint.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Usa o modelo 1.
     */
    public RptAnexoXIV4320(Acesso a, String orgao)
    {
        // Leaves mes at 0 and ver_tela at true, so the report opens in a viewer and the month
        // parameter comes from Util.getNomeMes with 0.
        acesso = a;
        this.orgao = listaOrgaos(orgao);
        this.modelo = 1;

        // This dialog has no owner and is never made visible here, but exibirRelatorio still
        // disposes it at the end.
        progress = new DlgProgresso(null);
    }

    /**
     * Monta a lista de orgaos para a clausula IN, com cada codigo entre aspas.
     */
    private static String listaOrgaos(String orgao)
    {
        // A null list stays null and is then used as it is in the IN clauses.
        if (orgao == null)
        {
            return null;
        }
        StringBuilder lista = new StringBuilder();
        // Each comma-separated item is trimmed, stripped of one pair of surrounding single quotes
        // and quoted again; for example "01, '0203'" yields Util.quotarStr("01") + ", " +
        // Util.quotarStr("0203").
        for (String item : orgao.split(","))
        {
            String id = item.trim();
            // The length check keeps a lone quote character from being treated as a quoted pair,
            // where substring(1, 0) would throw.
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
            {
                id = id.substring(1, id.length() - 1);
            }
            if (lista.length() > 0)
            {
                lista.append(", ");
            }
            lista.append(Util.quotarStr(id));
        }
        return lista.toString();
    }

    /**
     * Exibe o relatório.
     */
    public void exibirRelatorio()
    {
        //Obtendo cabecalho.
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        String sql = "";
        // The header comes from the organization in Global.Orgao.id, not from the selected list
        // held in orgao.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;
        try
        {
            // The result of next() is not tested: with no row the getters throw, the catch prints
            // the error, and the header values stay null while the method goes on.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // An empty icon is built first; the logo parameter is added only when the row held image
        // bytes.
        ImageIcon brasao = new ImageIcon();
        //Tratando a imagem do brasao.
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        //Colocando o rodape.
        String usuario_data = Global.Usuario.nome + " - ";
        // Footer text is the user name, a dash and the current date as formatted by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        //Setando os parametros para o relatório.
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);

        if (brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }

        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(this.id_exercicio));
        parametros.put("exercicio", String.valueOf(this.id_exercicio));
        // The month number is cast to byte and turned into its name by Util.getNomeMes.
        parametros.put("mes", Util.getNomeMes((byte) mes));

        // Lists every selected organization, ordered by id, one per line as masked code, dash and
        // name; an error while reading is printed and the text built so far is kept.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + this.orgao + ") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try
        {
            while (qry.next())
            {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }

        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }

        parametros.put("nome_orgao", nome_do_orgao);
        if (brasao_bytes != null)
        {
            parametros.put("img", gif_data);
        }

        // Three signer names and titles are read from the fiscal-year row; next() is not checked,
        // so these values depend on that row existing.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + this.id_exercicio;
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

        // Order matters here. banco zeroes d14 and d30, passivoFinanceiro later writes d14, and
        // finalizar may write d30, so each later call replaces the earlier zero. Each section
        // first puts 0.0 under its own keys so the template finds a number when no value is
        // written.
        banco(parametros);
        realizavel(parametros);
        permanente(parametros);
        ativoCompensado(parametros);
        passivoFinanceiro(parametros);
        passivoPermanente(parametros);
        passivoCompensado(parametros);
        finalizar(parametros);

        // The fill data source is only the fiscal-year row, so the template gets at most one
        // detail row and all figures come from parametros.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + this.id_exercicio;
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try
        {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            String relatorio1;

            if (modelo == 1)
            {
                relatorio1 = "/rpt/bal_anexoXIV4320.jasper";
            }
            else
            {
                relatorio1 = "/rpt/bal_anexoXIVsemcompensado.jasper";
            }

            // The template is loaded from the classpath; any error while filling lands in the
            // catch below.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream(relatorio1), parametros, jrRS);

            if (ver_tela)
            {
                //Exibe o relatorio.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);

            }
            else
            {
                // The progress dialog is hidden before printing, and printReport with false prints
                // without asking for a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch (Exception e)
        {
            // Any exception from filling, viewing or printing shows an error box and is logged;
            // the code then still reaches the dispose of the progress dialog.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        progress.dispose();
    }

    /**
     * Fills c12 (prefix 1111100), c13 (prefixes 1111201, 1111299) and c14 (prefixes 1111307,
     * 1111308, 1111399). Each is debit minus credit of the opening entries (MES = 0) plus that of
     * every other month of the year.
     */
    public void banco(Map param)
    {
        param.put("c12", 0.0);
        param.put("c13", 0.0);
        param.put("c14", 0.0);
        param.put("d14", 0.0);
        param.put("d30", 0.0);

        // This filter excludes MES 0, so the opening balance, fetched by its own query, is not
        // counted twice. For example, opening 1000.00 with later debits 500.00 and credits 200.00
        // gives 1000.00 + 300.00 = 1300.00.
        String where = "";
        
        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio + " AND R.MES <> 0 AND R.ID_ORGAO IN (" + this.orgao + ")"; 
  
        // Saldo de abertura (MES = 0) somado ao movimento dos demais meses.
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                "\nFROM CONTABIL_RAZAO R" +
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO" +
                "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + this.orgao + ")" +
                "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111100')";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // An aggregate without GROUP BY returns one row even when no ledger row matches, so next()
        // finds a row here and in the if tests below.
        qry.next();
        double saldo_cx_anterior = qry.getDouble("TOTAL");
        
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                "\nFROM CONTABIL_RAZAO R" +
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        String sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111100')";

        System.out.println(sql_where);
        qry = acesso.newQuery(sql_where);

        if (qry.next())
        {
            param.put("c12", qry.getDouble("TOTAL") + saldo_cx_anterior);
        }

        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                "\nFROM CONTABIL_RAZAO R" +
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO" +
                "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + this.orgao + ")" +
                "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        
        // Opening balance of the c14 accounts, which is added below to their movement in the other
        // months.
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_aplicacao = qry.getDouble("TOTAL");
        
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                "\nFROM CONTABIL_RAZAO R" +
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";

        System.out.println(sql_where);
        qry = acesso.newQuery(sql_where);

        if (qry.next())
        {
            param.put("c14", qry.getDouble("TOTAL") + saldo_aplicacao);
        }
        
        
        // For c13 the movement is read before the opening balance; the sum at the end does not
        // depend on that order.
        double saldo_banco = 0.0d;
        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
        
        qry = acesso.newQuery(sql_where);
        qry.next();
        saldo_banco = qry.getDouble("TOTAL");
        
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
              "\nFROM CONTABIL_RAZAO R" +
              "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO" +
              "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + this.orgao + ")" +
              "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
        
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_anterior = qry.getDouble("TOTAL");
        
        param.put("c13", saldo_anterior + saldo_banco);
    }

    /**
     * Fills c15 to c18 from accounts starting with 112. Three keys take single 7-digit prefixes,
     * and c18 takes the rest of group 112 with those three removed, so no account counts twice.
     */
    public void realizavel(Map param)
    {
        param.put("c15", 0.0);
        param.put("c16", 0.0);
        param.put("c17", 0.0);
        param.put("c18", 0.0);

        String where = "";
        double soma_ativo = 0d;

        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                "\nAND R.ID_ORGAO IN (" + this.orgao + ")";
        
        // Unlike banco, the filter has no MES condition, so each sum here already includes the
        // opening entries together with every month.
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                     "\nFROM CONTABIL_RAZAO R" +
                     "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121901'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1121902')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
          sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121903'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // The remainder query needs both prefix tests; for example a code starting 1121904 passes
        // the 3-digit test, is not in the list, and so counts in c18 only.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) = '112' " +
                                 "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('1121901', '1121902', '1121903')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

    }

    /**
     * Fills c19 to c28 from groups 142, 113, 114, 115, 116, 121, 122 and 141, mostly by 5-digit
     * prefixes. c22 is computed last, but only the key name ties it to its place in the report, so
     * the order of the queries does not change the results.
     */
    public void permanente(Map param)
    {
        param.put("c19", 0.0);
        param.put("c20", 0.0);
        param.put("c21", 0.0);
        param.put("c22", 0.0);
        param.put("c23", 0.0);
        param.put("c24", 0.0);
        param.put("c25", 0.0);
        param.put("c26", 0.0);
        param.put("c27", 0.0);
        param.put("c28", 0.0);

        String where = "";
        double soma_ativo = 0d;

        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                "\nAND R.ID_ORGAO IN (" + this.orgao + ")";
        
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                     "\nFROM CONTABIL_RAZAO R" +
                     "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        
        // SUBSTRING FROM 1 FOR 5 on a code such as 142110000 yields 14211, so every account under
        // that prefix is summed into c19.
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '14211'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14212')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // c21 takes the rest of group 142 after the 14211 and 14212 prefixes used for c19 and c20.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) = '142' " +
                                  "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('14211', '14212')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // c23 joins two 5-digit prefixes of group 113 into one figure.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('11318', '11314')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12211')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c24", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // c25 mixes a prefix of group 122 with one of group 113.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12250', '11320')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // c26 and c27 below take whole groups 115 and 116 by their 3-digit prefix.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('115')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('116')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14111')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // c28 is the remainder of groups 113, 114, 121 and 122 after the prefixes used for c23 to
        // c25; for example a code starting 11318 counts in c23 and is dropped here by the 5-digit
        // exclusion.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('113','114','121','122') " +
                                  "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('11314', '11318', '11320', '12211', '12250', '14111')" +
                                  "\nand substring(P.ID_PLANO from 1 FOR 3) not in ('115', '116')";
        
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c28", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Fills c30 to c34 from 4-digit prefixes 1991, 1995, 1996, 1997 and 1999, as debit minus
     * credit over the whole year; codes starting 199 with any other fourth digit fall under none
     * of these keys.
     */
    public void ativoCompensado(Map param)
    {
        param.put("c30", 0.0);
        param.put("c31", 0.0);
        param.put("c32", 0.0);
        param.put("c33", 0.0);
        param.put("c34", 0.0);

        String where = "";
        double soma_ativo = 0d;

        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                "\nAND R.ID_ORGAO IN (" + this.orgao + ")";
        
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL" +
                     "\nFROM CONTABIL_RAZAO R" +
                     "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1991'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c30", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('1995')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1996'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c32", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1997'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c33", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1999'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("c34", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Fills the d keys for groups 211 and 212 as credit minus debit over the whole year, with
     * specific accounts first and a remainder key for group 211.
     */
    public void passivoFinanceiro(Map param)
    {
        param.put("d12", 0.0);
        param.put("d13", 0.0);
        param.put("d14", 0.0);
        param.put("d15", 0.0);
        param.put("d16", 0.0);
        param.put("d17", 0.0);
        param.put("d18", 0.0);
        
        String where = "";
        double soma_ativo = 0d;

        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                "\nAND R.ID_ORGAO IN (" + this.orgao + ")";
        
        // Credit minus debit makes a credit balance show as a positive amount; for example credits
        // 800.00 and debits 300.00 give 500.00.
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL" +
                     "\nFROM CONTABIL_RAZAO R" +
                     "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        
        // d12 combines two 9-digit accounts, and d13 below takes a third account of the same
        // family.
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160201', '212160203')";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d12", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160202')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d13", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // This total goes to key d38. None of these 5-digit prefixes is 21216, so no account
        // counted in d12 or d13 is counted again here.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21221', '21490', '21215', '21217', '21218', '21219', '21290')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d38", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // d14 is also zeroed by banco; the value put here replaces that zero because this method
        // runs later.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111101'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d14", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111102'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111115'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111116'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111117'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111118'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // d20 takes the rest of group 211 after the six 7-digit accounts used for d14 to d19.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('211') " +
                                  "\nand substring(P.ID_PLANO from 1 FOR 7) not in " +
                                        "('2111101','2111102','2111115','2111116', '2111117', '2111118')";
        
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
    }

    /**
     * Fills d21 to d28 from single 7-digit accounts of group 222, and d29 from the rest of that
     * group, all as credit minus debit over the whole year.
     */
    public void passivoPermanente(Map param)
    {
        param.put("d21", 0.0);
        param.put("d22", 0.0);
        param.put("d23", 0.0);
        param.put("d24", 0.0);
        param.put("d25", 0.0);
        param.put("d26", 0.0);
        param.put("d27", 0.0);
        param.put("d28", 0.0);
        param.put("d29", 0.0);
        
        String where = "";
        double soma_ativo = 0d;

        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                "\nAND R.ID_ORGAO IN (" + this.orgao + ")";
        
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL" +
                     "\nFROM CONTABIL_RAZAO R" +
                     "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2222100'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2222200')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224401'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224403'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d24", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
         sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224404'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224405'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224701'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224702'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d28", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // The exclusion list matches the eight accounts queried above, so each account of group
        // 222 lands in exactly one key.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('222') " +
                                  "\nand substring(P.ID_PLANO from 1 FOR 7) not in " +
                                        "('2222100','2222200','2224401','2224403', '2224404', '2224405', '2224701', '2224702')";
        
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d29", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

    }

    /**
     * Mirrors ativoCompensado on the liability side: d31 to d35 come from 4-digit prefixes 2991,
     * 2995, 2996, 2997 and 2999, as credit minus debit.
     */
    public void passivoCompensado(Map param)
    {
        param.put("d31", 0.0);
        param.put("d32", 0.0);
        param.put("d33", 0.0);
        param.put("d34", 0.0);
        param.put("d35", 0.0);
        
        String where = "";
        double soma_ativo = 0d;

        where = "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                "\nAND R.ID_ORGAO IN (" + this.orgao + ")";
        
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL" +
                     "\nFROM CONTABIL_RAZAO R" +
                     "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2991'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2995')";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d32", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2996'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d33", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
     
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2997'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d34", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2999'";
        qry = acesso.newQuery(sql_where);
        if (qry.next())
        {
            param.put("d35", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    public int getId_exercicio()
    {
        return id_exercicio;
    }

    /**
     * Takes effect only if called before exibirRelatorio, since each query and the exercicio
     * parameter read the field when they are built.
     */
    public void setId_exercicio(int id_exercicio)
    {
        this.id_exercicio = id_exercicio;
    }

    /**
     * Runs last and reads the result of the year from account 241100000, as credit minus debit;
     * h33, d36 and d37 are set to zero and not written again in this class.
     */
    public void finalizar(Map parametros)
    {
        double vl_variacao = 0d;
        parametros.put("h33", 0d);
        parametros.put("c29", 0d);
        parametros.put("d36", 0d);
        parametros.put("d37", 0d);
        
        // Resultado do exercicio: positivo vai para d30, negativo para c29.
        String sql = "SELECT SUM(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO FROM CONTABIL_RAZAO R " +
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO " +
                "\nWHERE R.ID_EXERCICIO = " + this.id_exercicio +
                " AND R.ID_ORGAO IN (" + this.orgao + ")" +
                "\nAND P.ID_PLANO = '241100000' ";
    
        EddyDataSource.Query qry_ab = acesso.newQuery(sql);
        
        if (qry_ab.next())
        {
            // Only the exact code 241100000 counts here, not a prefix, unlike the section methods.
            vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");

            if (vl_variacao > 0d)
            {
                // 0.005 is added before Util.truncarValor(..., 2); if that call cuts to two
                // decimals, 1234.567 becomes 1234.572 and then 1234.57, which rounds half up.
                parametros.put("d30", Util.truncarValor(vl_variacao + 0.005, 2));
            } 
            else
            {
                // A zero or negative result is stored unrounded as its magnitude, for example
                // -250.40 gives c29 = 250.40, and d30 keeps the zero set by banco.
                parametros.put("c29", (vl_variacao*-1));
            }
        }
    }

    
}
