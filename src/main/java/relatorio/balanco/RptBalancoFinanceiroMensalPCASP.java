/*
 * Builds and shows or prints a monthly financial balance report for one or more organs. The
 * constructors turn the organ selection into a quoted SQL list. exibirRelatorio reads header data
 * and signatures, then calls eight calculation methods in a fixed order. Each of those methods
 * runs SUM queries over CONTABIL_DIARIO joined to CONTABIL_PLANO_CONTA, filtered by the shared
 * fields id_exercicio, mes and orgao, and stores debit/credit differences in one shared parameter
 * map under cell-style keys such as "c13" or "j23". The filled map, with a one-row data source,
 * goes to JasperReports to fill /rpt/bal_financeiro3.jasper, and a progress dialog is advanced
 * from 1 to 8 as each step ends.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Each instance is fixed to one month, one organ selection and the exercise current when it was
 * created. exibirRelatorio disposes the progress dialog at its end, so an instance serves one
 * report run.
 */
public class RptBalancoFinanceiroMensalPCASP {

    /**
     * Database access used by every query. getQuery gives a JDBC ResultSet (header and organ
     * lists) and newQuery gives an EddyDataSource.Query (all the sums).
     */
    private Acesso acesso;
    /**
     * Created by both constructors. Only the four-argument one sets its range to 0..8 and makes it
     * visible, matching the setProgress(1..8) calls in exibirRelatorio.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Upper month bound. Most sums filter d.MES <= mes, so they accumulate from month 1 through
     * this month inclusive. movimentoJaneiro is the one calculation that ignores it. It also gives
     * the month name for the "mes" parameter.
     */
    private int mes;
    /**
     * Comma-separated list of quoted organ ids built by listarOrgaos. It is spliced as is into
     * every "IN (...)" clause, so it must already be valid SQL list syntax.
     */
    private String orgao;
    /**
     * The organ text exactly as the caller passed it. It is kept only for the exact comparison
     * with "010000" that picks the "poder" parameter.
     */
    private String orgao_informado;
    /**
     * true opens a JasperViewer window; false hides the progress dialog and sends the report
     * straight to the printer. The three-argument constructor leaves it true.
     */
    private Boolean ver_tela = true;
    private double total_ativo = 0;
    private double total_passivo = 0;
    /**
     * Copied from Global.exercicio when the instance is built, as a primitive int, so later
     * changes to the global do not reach this report. Every query and the "exercicio" parameter
     * use this copy.
     */
    private int id_exercicio = Global.exercicio;

    /**
     * Leaves ver_tela at true and builds the progress dialog without showing it. The later
     * setProgress calls still run against the hidden dialog.
     */
    public RptBalancoFinanceiroMensalPCASP(Acesso acesso, int mes, String orgao) {
        this.acesso = acesso;
        this.mes = mes;
        this.orgao_informado = orgao;
        // orgao_informado is saved first so the raw value survives for the Legislativo check,
        // while orgao gets the normalized list used in SQL.
        this.orgao = listarOrgaos(orgao);
        progress = new DlgProgresso(null);
    }

    /**
     * Same setup as the three-argument constructor, plus the output choice and a visible progress
     * dialog.
     */
    public RptBalancoFinanceiroMensalPCASP(Acesso acesso, boolean visualizar, int mes, String orgao) {
        this.acesso = acesso;
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao_informado = orgao;
        this.orgao = listarOrgaos(orgao);
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        // 8 matches the eight calculation steps. exibirRelatorio sets the progress to 8 after
        // resultadoExtra, the last one.
        progress.setMaxProgress(8);
        progress.setVisible(true);
        // Paints the dialog right away, so it shows before the long series of queries starts.
        progress.update(progress.getGraphics());
    }

    /**
     * Splits the input on commas, trims each piece, removes one pair of surrounding single quotes
     * if present, re-quotes it with Util.quotarStr and joins the pieces with ", ". Both quoted and
     * unquoted ids therefore end up quoted once. For example, "'010000', 020000" gives the pieces
     * 010000 and 020000, each passed through quotarStr. A null argument throws
     * NullPointerException from split.
     */
    private static String listarOrgaos(String orgao) {
        StringBuilder lista = new StringBuilder();
        for (String id : orgao.split(",")) {
            id = id.trim();
            // The length check keeps a lone "'" from being stripped: it both starts and ends with
            // a quote, and substring(1, 0) would throw. "'abc'" becomes "abc".
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
                id = id.substring(1, id.length() - 1);
            // The separator goes only between items, so the result has no leading or trailing
            // comma.
            if (lista.length() > 0)
                lista.append(", ");
            lista.append(Util.quotarStr(id));
        }
        return lista.toString();
    }

    /**
     * Monta os parâmetros do Balanço Financeiro mensal e exibe ou imprime o relatório.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        String sql;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        // The header (name, coat of arms, city, state) comes from the global current organ, not
        // from the selected list in orgao.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery( sql );
        byte[] brasao_bytes = null;
        try {
            // The return value of next() is not used. If no row matches, the getString call
            // throws, the catch prints the error, and nome_orgao, cidade, estado and brasao_bytes
            // stay null while the report still goes on.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);

        } catch (Exception e) {
            System.out.println( "Falha ao obter orgao. " + e );
        }
        // The icon stays empty unless image bytes were read. The "logo" parameter is added only in
        // that case, so the template gets no "logo" key without a coat of arms.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        // Footer text: user name, " - ", then the current date formatted by Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null)
            parametros.put("logo", brasao.getImage());

        // Exact string comparison on the raw input. Any other text, including "'010000'" with
        // quotes or a list of several ids, selects "Executivo".
        if (orgao_informado.equals("010000")) {
            parametros.put("poder", "Legislativo");
        } else {
            parametros.put("poder", "Executivo");
        }
        parametros.put("orgao", nome_orgao);

        parametros.put("empresa" , Global.getRodape() );
        parametros.put("usuario_data", usuario_data);

        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        parametros.put("exercicio", String.valueOf(id_exercicio));
        // The month number is cast to byte for Util.getNomeMes. It is only valid for months that
        // fit that helper.
        parametros.put("mes", Util.getNomeMes((byte) mes));
        parametros.put("referencia", "MENSAL");

        if (brasao_bytes != null)
            parametros.put("img", gif_data);

        // Reads the three signature names and positions for the exercise of this instance. They
        // are passed through to the template unchanged.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Integer.toString(id_exercicio);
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

        // Lists every selected organ, ordered by id, one line each: masked id, " - ", name and a
        // newline. With no matching rows, nome_orgao stays the empty string.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("+orgao+") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1) ) + " - " + qry.getString(2) + "\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        parametros.put("nome_orgao", nome_do_orgao);

        // None of the eight calculation methods reads from the map; each only writes its own keys,
        // and no key is written by two of them. Their order therefore affects only what the
        // progress bar shows.
        saldoReceitaOrc( parametros );

        progress.setProgress(1);

        saldoDespesa( parametros );

        progress.setProgress(2);

        saldoDespesaDezembro( parametros );

        progress.setProgress(3);

        movimentoCredito( parametros );

        progress.setProgress(4);

        movimentoDebito( parametros );

        progress.setProgress(5);

        movimentoJaneiro( parametros );

        progress.setProgress(6);

        movimentoMes14( parametros );

        progress.setProgress(7);

        resultadoExtra( parametros );

        progress.setProgress(8);
        
        // This query only feeds the detail data source. Each EXERCICIO row with the current id
        // becomes one map holding "exercicio".
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {
            HashMap fields = new HashMap();
            ArrayList<HashMap> lst_1 = new ArrayList<HashMap>();
            while (qry.next()) {
                HashMap fields_1 = new HashMap();
                fields_1.put("exercicio", qry.getString(1));
                lst_1.add(fields_1);
            }
            // The rows go under "listar" in a single outer map, so the main report sees one
            // record. FinanceiroDataSource then hands "listar" to the template as a nested data
            // source.
            fields.put("listar", lst_1);

            ArrayList<HashMap> lst = new ArrayList<HashMap>();
            lst.add(fields);
            // One-element list: FinanceiroDataSource.next returns true once, so the main band is
            // filled once.
            FinanceiroDataSource ds = new FinanceiroDataSource(lst);

            // Loads the compiled template from the classpath. All report values come from
            // parametros; ds supplies only the "listar" collection. A missing resource or a fill
            // error lands in the catch below.
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/bal_financeiro3.jasper"), parametros, ds);
            if (ver_tela == true) {
                // The false argument keeps the JVM running when the viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {

                // Hidden before printing so the dialog does not stay on screen during the print
                // job.
                progress.setVisible(false);

                // false sends the job to the default printer without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure in building the data source, filling, viewing or printing ends here. The
            // user sees a generic error dialog and the details go to standard output.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Reached after both the view and the print paths and after a caught failure, so the
        // dialog is closed in each of those cases.
        progress.dispose();

    }

    /**
     * Computes the revenue-side keys. Two base statements differ only in the plan account joined:
     * the debit side (ID_DEVEDORA) or the credit side (ID_CREDORA). For each filter, both sums run
     * and credit minus debit is stored. For example, credit 1500 and debit 200 give 1300. If
     * next() returns false, the value stays 0. g22 comes from a separate transfer query.
     */
    public void saldoReceitaOrc(Map param) {

        String cmd_sql;
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                             "from CONTABIL_DIARIO d\n" +
                             "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                             "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                             "and d.MES <= " + mes + " and d.ID_ORGAO in ("+ orgao +")";
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.MES <= " + mes + " and d.ID_ORGAO in ("+ orgao +")";

        // Rows with prefix 6212 whose application code has characters 3-5 equal to 110 or 111, or
        // equal to 100 with characters 4-7 casting to 0. For example, characters 3-7 of 10000 give
        // the sub-string 0000, which casts to 0, so the row goes to d11. With 10005, the cast
        // gives 5 and the row goes to c43 instead.
        String where_sql = "\nand p.ID_PLANO like '6212%' and (substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') or (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))";

        double valor_devedor;
        double valor_credor;

        cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("d11", valor_credor - valor_devedor);

        // c13 and c14 select application characters 3-4 equal to 12 and 13. They do not overlap
        // the 110/111/100 codes used for d11 and c43.
        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 2) = '12'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c13", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 2) = '13'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c14", valor_credor - valor_devedor);

        // c15 through c19 pick a single application character at position 3, from 2 through 6, one
        // key per digit. All of them stay within prefix 6212.
        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '2'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c15", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '3'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c16", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '4'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c17", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '5'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c18", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '6'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c19", valor_credor - valor_devedor);

        // The complement of the 100 branch of the d11 filter: the same characters 3-5 but a
        // positive value in characters 4-7. Every 6212 row with 100 therefore lands in exactly one
        // of d11 or c43.
        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("c43", valor_credor - valor_devedor);

        // c20 takes every row with plan prefix 6213, with no application filter.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 4) = '6213'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c20", valor_credor - valor_devedor);

        // d22 sums the listed 5-character and 7-character plan prefixes (45112, 45132 and 4512201
        // to 4512207) with no application filter. It still stores credit minus debit.
        where_sql = "\nand d.MES <= " + mes + " and (substring(p.ID_PLANO from 1 for 5) in ('45112', '45132') " +
                    "or substring(p.ID_PLANO from 1 for 7) in ('4512201', '4512202', '4512203', '4512204', '4512205', '4512206', '4512207')) ";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("d22", valor_credor - valor_devedor);

        // Para RO não se filtra pela aplicação
        if (Global.Orgao.uf.equals("RO"))
        {
            where_sql = "\nand p.ID_PLANO like '62213%'";
        }
        else
        {
            // Outside RO, g11 applies to prefix 62213 the same application rule that d11 applies
            // to 6212.
            where_sql = "\nand p.ID_PLANO like '62213%' and (substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') or " +
                        "(substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))";
        }
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("g11", valor_credor - valor_devedor);

        // f13 through f19 repeat the c13 to c19 application splits, but on plan prefix 62213.
        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 2) = '12'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f13", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 2) = '13'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f14", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '2'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f15", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '3'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f16", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '4'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f17", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '5'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f18", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '6'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f19", valor_credor - valor_devedor);

        // f20 uses the 100-with-positive-suffix rule that c43 uses for 6212. It does not use the
        // plan-prefix rule of c20.
        where_sql = "\nand p.ID_PLANO like '62213%' and (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0)";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("f20", valor_credor - valor_devedor);

        // Transferências bancárias dos órgãos selecionados para outros órgãos
        valor_devedor = 0;
        valor_credor = 0;
        // where_sql is reused to hold a whole statement on CONTABIL_TRANSF_BANCARIA. The origin
        // must be in the selected organs and differ from the destination. The destination is not
        // checked against the selection, so a transfer from one selected organ to another also
        // counts. The month comes from the transfer date, up to and including mes.
        where_sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M\n" +
                "WHERE M.ID_ORIGEM IN (" + orgao + ") AND M.ID_DESTINO <> M.ID_ORIGEM" +
                "\nAND M.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and extract(month from m.DATA)  <= "+ mes +"";

        EddyDataSource.Query qry2 = acesso.newQuery(where_sql);
        if (qry2.next()) {
            valor_devedor = qry2.getDouble("TOTAL");
        }

        // valor_credor stays 0, so g22 equals the transfer total. For example, transfers of 100,
        // 200 and 50 give 350.
        param.put("g22", valor_devedor - valor_credor);
    }

    /**
     * Expense-side keys. The inner joins to CONTABIL_EMPENHO and CONTABIL_DESPESA keep only diary
     * rows whose commitment and sub-element are found. Plan prefixes 5317 and 5327. Unlike the
     * revenue methods, the result is debit minus credit: debit 900 and credit 100 give 800.
     */
    public void saldoDespesa(Map param) {

        String cmd_sql;
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                             "from CONTABIL_DIARIO d\n" +
                             "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                             "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                             "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                             "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                             "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")" +
                             "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')";
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                            "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")" +
                            "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')";
        // Splits on the second character of ID_DESPESA: anything but 2 goes to c28, and 2 goes to
        // c30. A row whose ID_DESPESA is null satisfies neither comparison in SQL and is counted
        // in neither key.
        String where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'";

        double valor_devedor;
        double valor_credor;

        //ORCAMENTARIA MENSAL (CORRENTE)
        cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c28", valor_devedor - valor_credor);

        where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) = '2'";

        //ORCAMENTARIA MENSAL (CAPITAL)
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c30", valor_devedor - valor_credor);

    }

    /**
     * Same joins and the same current/capital split as saldoDespesa, but on the 7-character plan
     * prefixes 8912102 and 8912203, and storing credit minus debit in f28 and f30. It also filters
     * d.MES <= mes, so it covers months 1 through mes, like the others.
     */
    public void saldoDespesaDezembro(Map param) {

        String cmd_sql;
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                             "from CONTABIL_DIARIO d\n" +
                             "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                             "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                             "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                             "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                             "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")" +
                             "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                            "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")" +
                            "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";
        String where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'";

        double valor_devedor;
        double valor_credor;

        //ORCAMENTARIA MENSAL (CORRENTE)
        cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        // For example, credit 400 and debit 150 put 250 in f28.
        param.put("f28", valor_credor - valor_devedor);

        where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) = '2'";

        //ORCAMENTARIA MENSAL (CAPITAL)
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f30", valor_credor - valor_devedor);

    }

    /**
     * Only the credit side of plan prefix 21881, skipping opening entries (TIPO 'ABE'). c32 is the
     * gross credit movement, not a balance.
     */
    public void movimentoCredito(Map param) {

        String cmd_sql;

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")";

        double valor_credor;

        String where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881' \n" +
                           "and d.tipo <> 'ABE'";

        cmd_sql = sql_credor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c32", valor_credor);

    }

    /**
     * The statement is named sql_credor but joins on ID_DEVEDORA, so f32 holds the gross debit
     * movement of prefix 21881, excluding opening entries.
     */
    public void movimentoDebito(Map param) {

        String cmd_sql;

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")";

        double valor_credor;

        String where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881'\n" +
                           "and d.tipo <> 'ABE'";

        cmd_sql = sql_credor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f32", valor_credor);

    }
    
    /**
     * Reads only opening entries (TIPO 'ABE'), with no month filter. It stores debit minus credit
     * for four account groups in c39 to c42. For example, opening debits 8000 and credits 500 give
     * c39 = 7500.
     */
    public void movimentoJaneiro(Map param) {

        String cmd_sql;
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                             "from CONTABIL_DIARIO d\n" +
                             "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                             "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                             "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + orgao + ")";
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + orgao + ")";
        // First group: the 7-character code 1111101 or the 5-character prefix 11112.
        // movimentoMes14 uses the same group for f39.
        String where_sql = "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101' or substring(p.ID_PLANO from 1 for 5) = '11112')";

        double valor_devedor;
        double valor_credor;

        // Saldos de abertura (TIPO = 'ABE')
        cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c39", valor_devedor - valor_credor);

        // Second group: the three 7-character codes 1111102, 1111106 and 1111119, stored in c40.
        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', '1111119')";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c40", valor_devedor - valor_credor);

        // Third group: code 1111104 alone, stored in c41.
        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c41", valor_devedor - valor_credor);

        // Fourth group: codes 1141109 through 1141114, stored in c42.
        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in ('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("c42", valor_devedor - valor_credor);


    }


    /**
     * Same four account groups as movimentoJaneiro, but with a month filter up to mes and no TIPO
     * filter. Opening rows within the month range are summed along with the movement, and the
     * debit minus credit results go to f39 to f42.
     */
    public void movimentoMes14(Map param) {

        String cmd_sql;
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                             "from CONTABIL_DIARIO d\n" +
                             "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                             "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                             "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")";
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.MES <= " + mes + " AND d.ID_ORGAO IN (" + orgao + ")";
        String where_sql = "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101' or substring(p.ID_PLANO from 1 for 5) = '11112')";

        double valor_devedor;
        double valor_credor;

        // Saldos acumulados até o mês informado
        cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        // For example, debits 12000 and credits 4500 up to mes give f39 = 7500.
        param.put("f39", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', '1111119')";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f40", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f41", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in ('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        param.put("f42", valor_devedor - valor_credor);


    }

    /**
     * Builds the result table. For each account group it stores the debit sum under hNN and the
     * credit sum under iNN (held in valor_cNN and valor_dNN). If credit is greater, credit minus
     * debit goes to jNN and is added to resultado_c; otherwise debit minus credit goes to lNN and
     * is added to resultado_d. Only one of jNN and lNN is set per row, and equal sums put 0 in
     * lNN. The left joins keep diary rows without a commitment unless a filter tests
     * de.ID_DESPESA.
     */
    private void resultadoExtra(Map param) {

        double valor_c12, valor_d12, valor_c13, valor_d13, valor_c14, valor_d14, valor_c15, valor_d15, valor_c16, valor_d16,
               valor_c17, valor_d17, valor_c19, valor_d19, valor_c20, valor_d20, valor_c21, valor_d21,
               valor_c23, valor_d23, valor_c24, valor_d24, valor_c25, valor_d25, valor_c26, valor_d26,
               valor_c27, valor_d27, valor_c28, valor_d28, valor_c30, valor_d30, valor_c31, valor_d31,
               valor_c32, valor_d32, valor_c33, valor_d33, valor_c34, valor_d34, valor_c35, valor_d35, valor_c36, valor_d36,
               valor_c37, valor_d37, valor_c38, valor_d38, valor_c39, valor_d39, valor_622_d, valor_622_c,
               resultado_c = 0, resultado_d = 0;

        String cmd_sql;
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                             "from CONTABIL_DIARIO d\n" +
                             "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                             "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
                             "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
                             "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                             "and d.ID_ORGAO in (" + orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                            "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
                            "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
                            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                            "and d.ID_ORGAO in (" + orgao + ")";

        // Each group filter repeats the month bound and excludes opening entries (TIPO 'ABE'), so
        // these are movements within months 1 to mes. Example for prefix 112: debit 1000 and
        // credit 1200 give h12 = 1000, i12 = 1200, j12 = 200 and resultado_c = 200; l12 is not
        // set.
        String where_sql = new StringBuilder().append("\nand d.mes <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '112'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        valor_c12 = 0;
        if (qry.next())
            valor_c12 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d12 = 0;
        if (qry.next())
            valor_d12 = qry.getDouble("TOTAL");

        param.put("h12", valor_c12);
        param.put("i12", valor_d12);

        // A diferença vai para a coluna j (acumulada em resultado_c) ou para a l (acumulada em resultado_d)
        if (valor_d12 > valor_c12) {
            // The first group assigns with = instead of +=. Both totals start at 0, so this is the
            // same as adding, as long as this block stays first.
            resultado_c = valor_d12 - valor_c12;
            param.put("j12", valor_d12-valor_c12 );
        } else {
            resultado_d = valor_c12 - valor_d12;
            param.put("l12", valor_c12 - valor_d12);
        }

        // Groups 113, 114, 115 and 119 follow the same pattern and write rows 13 to 16.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '113'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c13 = 0;
        if (qry.next())
            valor_c13 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d13 = 0;
        if (qry.next())
            valor_d13 = qry.getDouble("TOTAL");

        param.put("h13", valor_c13);
        param.put("i13", valor_d13);

        if (valor_d13 > valor_c13) {
            resultado_c += valor_d13 - valor_c13;
            param.put("j13", valor_d13-valor_c13 );
        } else {
            resultado_d += valor_c13 - valor_d13;
            param.put("l13", valor_c13 - valor_d13);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '114'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c14 = 0;
        if (qry.next())
            valor_c14 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d14 = 0;
        if (qry.next())
            valor_d14 = qry.getDouble("TOTAL");

        param.put("h14", valor_c14);
        param.put("i14", valor_d14);

        if (valor_d14 > valor_c14) {
            resultado_c += valor_d14 - valor_c14;
            param.put("j14", valor_d14-valor_c14 );
        } else {
            resultado_d += valor_c14 - valor_d14;
            param.put("l14", valor_c14 - valor_d14);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '115'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c15 = 0;
        if (qry.next())
            valor_c15 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d15 = 0;
        if (qry.next())
            valor_d15 = qry.getDouble("TOTAL");

        param.put("h15", valor_c15);
        param.put("i15", valor_d15);

        if (valor_d15 > valor_c15) {
            resultado_c += valor_d15 - valor_c15;
            param.put("j15", valor_d15-valor_c15 );
        } else {
            resultado_d += valor_c15 - valor_d15;
            param.put("l15", valor_c15 - valor_d15);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '119'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c16 = 0;
        if (qry.next())
            valor_c16 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d16 = 0;
        if (qry.next())
            valor_d16 = qry.getDouble("TOTAL");

        param.put("h16", valor_c16);
        param.put("i16", valor_d16);

        if (valor_d16 > valor_c16) {
            resultado_c += valor_d16 - valor_c16;
            param.put("j16", valor_d16-valor_c16 );
        } else {
            resultado_d += valor_c16 - valor_d16;
            param.put("l16", valor_c16 - valor_d16);
        }

        // Prefix 121 writes the row 18 keys (h18, i18, j18, l18). Row 17 gets no key from this
        // method.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '121'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c17 = 0;
        if (qry.next())
            valor_c17 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d17 = 0;
        if (qry.next())
            valor_d17 = qry.getDouble("TOTAL");

        param.put("h18", valor_c17);
        param.put("i18", valor_d17);

        if (valor_d17 > valor_c17) {
            resultado_c += valor_d17 - valor_c17;
            param.put("j18", valor_d17-valor_c17 );
        } else {
            resultado_d += valor_c17 - valor_d17;
            param.put("l18", valor_c17 - valor_d17);
        }

        // Prefixes 122, 123 and 124 write rows 19, 20 and 21.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '122'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c19 = 0;
        if (qry.next())
            valor_c19 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d19 = 0;
        if (qry.next())
            valor_d19 = qry.getDouble("TOTAL");

        param.put("h19", valor_c19);
        param.put("i19", valor_d19);

        if (valor_d19 > valor_c19) {
            resultado_c += valor_d19 - valor_c19;
            param.put("j19", valor_d19-valor_c19 );
        } else {
            resultado_d += valor_c19 - valor_d19;
            param.put("l19", valor_c19 - valor_d19);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '123'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c20 = 0;
        if (qry.next())
            valor_c20 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d20 = 0;
        if (qry.next())
            valor_d20 = qry.getDouble("TOTAL");

        param.put("h20", valor_c20);
        param.put("i20", valor_d20);

        if (valor_d20 > valor_c20) {
            resultado_c += valor_d20 - valor_c20;
            param.put("j20", valor_d20-valor_c20 );
        } else {
            resultado_d += valor_c20 - valor_d20;
            param.put("l20", valor_c20 - valor_d20);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '124'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c21 = 0;
        if (qry.next())
            valor_c21 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d21 = 0;
        if (qry.next())
            valor_d21 = qry.getDouble("TOTAL");

        param.put("h21", valor_c21);
        param.put("i21", valor_d21);

        if (valor_d21 > valor_c21) {
            resultado_c += valor_d21 - valor_c21;
            param.put("j21", valor_d21-valor_c21 );
        } else {
            resultado_d += valor_c21 - valor_d21;
            param.put("l21", valor_c21 - valor_d21);
        }

        // Contas 211, ajustadas pelos saldos de 8912102/8912203 e 5317/5327
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '211'").append("\nand d.TIPO <> 'ABE'").toString();

        // First the raw debit sum of prefix 211. It is adjusted below before being stored as h23.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c23 = 0;
        if (qry.next())
            valor_c23 = qry.getDouble("TOTAL");

        // The filter on de.ID_DESPESA drops rows without a matching expense, so in practice only
        // rows with a commitment count here. Second character 1 selects the expense group that
        // goes with 211.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') ").append("and substring(de.ID_DESPESA from 2 for 1) = '1'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_891_d = 0;
        if (qry.next())
            valor_891_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') ").append("and substring(de.ID_DESPESA from 2 for 1) = '1'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_891_c = 0;
        if (qry.next())
            valor_891_c = qry.getDouble("TOTAL");

        // h23 = debit of 211 minus the credit-minus-debit balance of 8912102/8912203. For example,
        // 5000 - (800 - 300) = 4500.
        valor_c23 = valor_c23 - (valor_891_c - valor_891_d);

        param.put("h23", valor_c23);

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '211'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d23 = 0;
        if (qry.next())
            valor_d23 = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') ").append("and substring(de.ID_DESPESA from 2 for 1) = '1'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_531_d = 0;
        if (qry.next())
            valor_531_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') ").append("and substring(de.ID_DESPESA from 2 for 1) = '1'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_531_c = 0;
        if (qry.next())
            valor_531_c = qry.getDouble("TOTAL");

        // i23 = credit of 211 minus the debit-minus-credit balance of 5317/5327. For example, 6000
        // - (700 - 100) = 5400. Against h23 = 4500 this gives j23 = 900.
        valor_d23 = valor_d23 - (valor_531_d - valor_531_c);

        param.put("i23", valor_d23);

        if (valor_d23 > valor_c23) {
            resultado_c += valor_d23 - valor_c23;
            param.put("j23", valor_d23-valor_c23 );
        } else {
            resultado_d += valor_c23 - valor_d23;
            param.put("l23", valor_c23 - valor_d23);
        }

        // Prefix 212 repeats the 211 adjustment with expense second character 2. Here all four
        // adjustment queries also exclude opening entries.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '212'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c24 = 0;
        if (qry.next())
            valor_c24 = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') ").append("and substring(de.ID_DESPESA from 2 for 1) = '2'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_d = 0;
        if (qry.next())
            valor_891_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') ").append("and substring(de.ID_DESPESA from 2 for 1) = '2'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_c = 0;
        if (qry.next())
            valor_891_c = qry.getDouble("TOTAL");

        valor_c24 = valor_c24 - (valor_891_c - valor_891_d);

        param.put("h24", valor_c24);

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '212'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d24 = 0;
        if (qry.next())
            valor_d24 = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') ").append("and substring(de.ID_DESPESA from 2 for 1) = '2'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_d = 0;
        if (qry.next())
            valor_531_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') ").append("and substring(de.ID_DESPESA from 2 for 1) = '2'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_c = 0;
        if (qry.next())
            valor_531_c = qry.getDouble("TOTAL");

        valor_d24 = valor_d24 - (valor_531_d - valor_531_c);

        param.put("i24", valor_d24);

        if (valor_d24 > valor_c24) {
            resultado_c += valor_d24 - valor_c24;
            param.put("j24", valor_d24-valor_c24 );
        } else {
            resultado_d += valor_c24 - valor_d24;
            param.put("l24", valor_c24 - valor_d24);
        }

        // Prefix 213 is adjusted using expense second characters 3 through 6. The 5317/5327 pair
        // for this row has no TIPO filter.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '213'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c25 = 0;
        if (qry.next())
            valor_c25 = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append("  and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') ").append("\nand substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_d = 0;
        if (qry.next())
            valor_891_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') ").append("\nand substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_c = 0;
        if (qry.next())
            valor_891_c = qry.getDouble("TOTAL");

        valor_c25 = valor_c25 - (valor_891_c - valor_891_d);

        param.put("h25", valor_c25);

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '213'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d25 = 0;
        if (qry.next())
            valor_d25 = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') ").append("and substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_d = 0;
        if (qry.next())
            valor_531_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') ").append("and substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_c = 0;
        if (qry.next())
            valor_531_c = qry.getDouble("TOTAL");

        valor_d25 = valor_d25 - (valor_531_d - valor_531_c);

        param.put("i25", valor_d25);

        if (valor_d25 > valor_c25) {
            resultado_c += valor_d25 - valor_c25;
            param.put("j25", valor_d25-valor_c25 );
        } else {
            resultado_d += valor_c25 - valor_d25;
            param.put("l25", valor_c25 - valor_d25);
        }

        // From prefix 214 onward the groups go back to the plain pattern with no adjustment.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '214'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c26 = 0;
        if (qry.next())
            valor_c26 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d26 = 0;
        if (qry.next())
            valor_d26 = qry.getDouble("TOTAL");

        param.put("h26", valor_c26);
        param.put("i26", valor_d26);

        if (valor_d26 > valor_c26) {
            resultado_c += valor_d26 - valor_c26;
            param.put("j26", valor_d26-valor_c26 );
        } else {
            resultado_d += valor_c26 - valor_d26;
            param.put("l26", valor_c26 - valor_d26);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '217'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c27 = 0;
        if (qry.next())
            valor_c27 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d27 = 0;
        if (qry.next())
            valor_d27 = qry.getDouble("TOTAL");

        param.put("h27", valor_c27);
        param.put("i27", valor_d27);

        if (valor_d27 > valor_c27) {
            resultado_c += valor_d27 - valor_c27;
            param.put("j27", valor_d27-valor_c27 );
        } else {
            resultado_d += valor_c27 - valor_d27;
            param.put("l27", valor_c27 - valor_d27);
        }

        // Prefix 218 without its 21881 branch. That branch is reported separately as c32/f32 by
        // movimentoCredito and movimentoDebito.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '218' ").append("\nand substring(p.ID_PLANO from 1 for 5) <> '21881'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c28 = 0;
        if (qry.next())
            valor_c28 = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '218' ").append("\nand substring(p.ID_PLANO from 1 for 5) <> '21881'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d28 = 0;
        if (qry.next())
            valor_d28 = qry.getDouble("TOTAL");

        param.put("h28", valor_c28);
        param.put("i28", valor_d28);

        if (valor_d28 > valor_c28) {
            resultado_c += valor_d28 - valor_c28;
            param.put("j28", valor_d28-valor_c28 );
        } else {
            resultado_d += valor_c28 - valor_d28;
            param.put("l28", valor_c28 - valor_d28);
        }

        // The 22x prefixes 221, 222, 223, 224, 227, 228 and 229 write rows 30 to 36 in the same
        // plain pattern.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '221'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c30 = 0;
        if (qry.next())
            valor_c30 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d30 = 0;
        if (qry.next())
            valor_d30 = qry.getDouble("TOTAL");

        param.put("h30", valor_c30);
        param.put("i30", valor_d30);

        if (valor_d30 > valor_c30) {
            resultado_c += valor_d30 - valor_c30;
            param.put("j30", valor_d30-valor_c30 );
        } else {
            resultado_d += valor_c30 - valor_d30;
            param.put("l30", valor_c30 - valor_d30);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '222'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c31 = 0;
        if (qry.next())
            valor_c31 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d31 = 0;
        if (qry.next())
            valor_d31 = qry.getDouble("TOTAL");

        param.put("h31", valor_c31);
        param.put("i31", valor_d31);

        if (valor_d31 > valor_c31) {
            resultado_c += valor_d31 - valor_c31;
            param.put("j31", valor_d31-valor_c31 );
        } else {
            resultado_d += valor_c31 - valor_d31;
            param.put("l31", valor_c31 - valor_d31);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '223'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c32 = 0;
        if (qry.next())
            valor_c32 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d32 = 0;
        if (qry.next())
            valor_d32 = qry.getDouble("TOTAL");

        param.put("h32", valor_c32);
        param.put("i32", valor_d32);

        if (valor_d32 > valor_c32) {
            resultado_c += valor_d32 - valor_c32;
            param.put("j32", valor_d32-valor_c32 );
        } else {
            resultado_d += valor_c32 - valor_d32;
            param.put("l32", valor_c32 - valor_d32);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '224'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c33 = 0;
        if (qry.next())
            valor_c33 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d33 = 0;
        if (qry.next())
            valor_d33 = qry.getDouble("TOTAL");

        param.put("h33", valor_c33);
        param.put("i33", valor_d33);

        if (valor_d33 > valor_c33) {
            resultado_c += valor_d33 - valor_c33;
            param.put("j33", valor_d33-valor_c33 );
        } else {
            resultado_d += valor_c33 - valor_d33;
            param.put("l33", valor_c33 - valor_d33);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '227'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c34 = 0;
        if (qry.next())
            valor_c34 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d34 = 0;
        if (qry.next())
            valor_d34 = qry.getDouble("TOTAL");

        param.put("h34", valor_c34);
        param.put("i34", valor_d34);

        if (valor_d34 > valor_c34) {
            resultado_c += valor_d34 - valor_c34;
            param.put("j34", valor_d34-valor_c34 );
        } else {
            resultado_d += valor_c34 - valor_d34;
            param.put("l34", valor_c34 - valor_d34);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '228'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c35 = 0;
        if (qry.next())
            valor_c35 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d35 = 0;
        if (qry.next())
            valor_d35 = qry.getDouble("TOTAL");

        param.put("h35", valor_c35);
        param.put("i35", valor_d35);

        if (valor_d35 > valor_c35) {
            resultado_c += valor_d35 - valor_c35;
            param.put("j35", valor_d35-valor_c35 );
        } else {
            resultado_d += valor_c35 - valor_d35;
            param.put("l35", valor_c35 - valor_d35);
        }

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 3) = '229'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c36 = 0;
        if (qry.next())
            valor_c36 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d36 = 0;
        if (qry.next())
            valor_d36 = qry.getDouble("TOTAL");

        param.put("h36", valor_c36);
        param.put("i36", valor_d36);

        if (valor_d36 > valor_c36) {
            resultado_c += valor_d36 - valor_c36;
            param.put("j36", valor_d36-valor_c36 );
        } else {
            resultado_d += valor_c36 - valor_d36;
            param.put("l36", valor_c36 - valor_d36);
        }

        // The filter narrows to two characters here, so every account under 23 goes to row 37.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 2) = '23'").append("\nand d.tipo <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_c37 = 0;
        if (qry.next())
            valor_c37 = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_d37 = 0;
        if (qry.next())
            valor_d37 = qry.getDouble("TOTAL");

        param.put("h37", valor_c37);
        param.put("i37", valor_d37);

        if (valor_d37 > valor_c37) {
            resultado_c += valor_d37 - valor_c37;
            param.put("j37", valor_d37-valor_c37 );
        } else {
            resultado_d += valor_c37 - valor_d37;
            param.put("l37", valor_c37 - valor_d37);
        }

        // Row 38 uses the whole of class 3. The debit side is reduced by two balances computed
        // below; the credit side is stored unchanged.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 1) = '3'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_3_d = 0;
        if (qry.next())
            valor_3_d = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 1) = '3'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_3_c = 0;
        if (qry.next())
            valor_3_c = qry.getDouble("TOTAL");

        // saldo_351 is the debit-minus-credit balance of 35112, 35132 and codes 3512201 to
        // 3512207, excluding opening entries.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and (substring(p.ID_PLANO FROM 1 FOR 7) ").append("in ('3512201', '3512202', '3512203', '3512204', '3512205', '3512206', '3512207') ").append("OR substring(p.ID_PLANO FROM 1 FOR 5) in ('35112', '35132'))").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_351_d = 0;
        if (qry.next())
            valor_351_d = qry.getDouble("TOTAL");

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_351_c = 0;
        if (qry.next())
            valor_351_c = qry.getDouble("TOTAL");

        double saldo_351 = valor_351_d - valor_351_c;

        // valor_622_d/c hold prefix 62213 here. The same variables are reused for 6213 in row 39,
        // so saldo_622 must be used before that query runs.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 5) = '62213'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_622_d = 0;
        if (qry.next())
            valor_622_d = qry.getDouble("TOTAL");

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_622_c = 0;
        if (qry.next())
            valor_622_c = qry.getDouble("TOTAL");

        double saldo_622 = valor_622_c - valor_622_d;

        // For example, a class 3 debit of 10000, saldo_622 = 1000 and saldo_351 = 500 give h38 =
        // 8500.
        valor_c38 = valor_3_d - (saldo_622 + saldo_351);
        valor_d38 = valor_3_c;

        param.put("h38", valor_c38);
        param.put("i38", valor_d38);

        if (valor_d38 > valor_c38) {
            resultado_c += valor_d38 - valor_c38;
            param.put("j38", valor_d38-valor_c38 );
        } else {
            resultado_d += valor_c38 - valor_d38;
            param.put("l38", valor_c38 - valor_d38);
        }

        // Row 39 uses the whole of class 4. Here the debit side is stored unchanged and the credit
        // side is adjusted.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 1) = '4'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_4_c = 0;
        if (qry.next())
            valor_4_c = qry.getDouble("TOTAL");

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 1) = '4'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_4_d = 0;
        if (qry.next())
            valor_4_d = qry.getDouble("TOTAL");

        // saldo_451 is credit minus debit over 45112, 45132, 4512201 to 4512207 and the whole of
        // prefix 6212, in one pair of queries.
        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and (substring(p.ID_PLANO from 1 for 5) in ('45112', '45132') ").append("or substring(p.ID_PLANO from 1 for 7) in ('4512201', '4512202', '4512203', '4512204', '4512205', '4512206', '4512207') ").append("or substring(p.ID_PLANO from 1 for 4) = '6212')").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_451_d = 0;
        if (qry.next())
            valor_451_d = qry.getDouble("TOTAL");

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_451_c = 0;
        if (qry.next())
            valor_451_c = qry.getDouble("TOTAL");

        double saldo_451 = valor_451_c - valor_451_d;

        where_sql = new StringBuilder().append("\nand d.MES <= ").append(mes).append(" and substring(p.ID_PLANO from 1 for 4) = '6213'").append("\nand d.TIPO <> 'ABE'").toString();

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_622_d = 0;
        if (qry.next())
            valor_622_d = qry.getDouble("TOTAL");

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_622_c = 0;
        if (qry.next())
            valor_622_c = qry.getDouble("TOTAL");

        // saldo_622 now holds the credit-minus-debit balance of prefix 6213, replacing the 62213
        // value used for row 38.
        saldo_622 = valor_622_c - valor_622_d;

        valor_c39 = valor_4_d;
        // Subtracting saldo_622 * -1 adds it back, so i39 = credit - (saldo_451 + saldo_622). For
        // example, 20000 - (3000 + 2000) = 15000.
        valor_d39 = valor_4_c - (saldo_451 - saldo_622 * -1);

        param.put("h39", valor_c39);
        param.put("i39", valor_d39);

        if (valor_d39 > valor_c39) {
            resultado_c += valor_d39 - valor_c39;
            param.put("j39", valor_d39-valor_c39 );
        } else {
            resultado_d += valor_c39 - valor_d39;
            param.put("l39", valor_c39 - valor_d39);
        }

        // c34 is the sum of all jNN values written above and f34 the sum of all lNN values. For
        // example, j12 = 200 and j23 = 900 with nothing else give c34 = 1100.
        param.put("c34", resultado_c);
        param.put("f34", resultado_d);
    }

    /**
     * Inner (non-static) class that serves a list of maps to JasperReports one row per next()
     * call. Only the "listar" field is resolved.
     */
    public class FinanceiroDataSource implements JRDataSource {

        /**
         * The caller's list, kept without copying. exibirRelatorio passes a one-element list whose
         * map holds "listar".
         */
        private List itens;
        /**
         * Cursor into itens. It starts at -1 so that the first next() moves to index 0.
         */
        private int i = -1;

        public FinanceiroDataSource(List arrayitens) {
            itens = arrayitens;
        }

        /**
         * Advances before testing. With one item it returns true once, then false on every later
         * call.
         */
        public boolean next() throws JRException {
            i++;
            return (i < itens.size());
        }

        /**
         * Only the 'listar' field has a value, and every other field reads as null. Each call
         * wraps the current item's 'listar' list in a new JRBeanCollectionDataSource.
         */
        public Object getFieldValue(JRField campo) throws JRException {
            if ("listar".equals(campo.getName())) {
                // Assumes the current item is a Map whose "listar" entry is a List; anything else
                // throws ClassCastException.
                return (new JRBeanCollectionDataSource((List) ((Map) itens.get(i)).get("listar")));
            }
            return null;
        }

    }
}
