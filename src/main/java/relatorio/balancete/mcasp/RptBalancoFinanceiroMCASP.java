/*
 * Builds the financial balance report by collecting ledger totals into one parameter map and
 * filling a compiled JasperReports template with it. exibirRelatorio first reads header data for
 * the logged-in body, the fiscal year's signatures and the names of the selected bodies. It then
 * calls eight query helpers in a fixed order. Each helper sums CONTABIL_DIARIO entries (one also
 * sums CONTABIL_TRANSF_BANCARIA) for the year in id_exercicio and the orgao list, and stores the
 * results under cell-like keys such as "d11" or "j23". The filled map, with a one-row
 * FinanceiroDataSource, goes to /rpt/bal_financeiro.jasper, and the result is either shown in a
 * viewer or printed.
 */
package relatorio.balancete.mcasp;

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
 * Each instance holds one report request. Every helper reads mes, orgao and id_exercicio from the
 * fields rather than from arguments, so a constructor must set them before exibirRelatorio is
 * called. The progress dialog is shared between exibirRelatorio and the constructors.
 */
public class RptBalancoFinanceiroMCASP {
    
    private Acesso acesso;
    /**
     * Created by both constructors, but only the second makes it visible. exibirRelatorio advances
     * it and disposes it in either case.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    private int mes;
    /**
     * Spliced as-is inside SQL "IN (...)" clauses, so it must already be a comma-separated list of
     * SQL literals, for example "'010000','020000'". Quotes are removed only for the Legislativo
     * check in exibirRelatorio.
     */
    private String orgao;
    /**
     * true opens a JasperViewer window; false sends the filled report straight to the printer. The
     * first constructor leaves it at true.
     */
    private Boolean ver_tela = true;
    private double total_ativo = 0;
    private double total_passivo = 0;

    /**
     * Copied from Global.exercicio when the object is built. A later change to the global does not
     * affect an instance that already exists.
     */
    private int id_exercicio = Global.exercicio;

    /**
     * Keeps ver_tela at its default of true, so the report opens in the viewer. The progress
     * dialog is built but not shown, although exibirRelatorio still calls setProgress on it.
     */
    public RptBalancoFinanceiroMCASP(Acesso acesso, int mes, String orgao) {
        this.acesso = acesso;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
    }

    /**
     * The progress range 0 to 8 matches the eight setProgress calls that exibirRelatorio makes,
     * one after each helper. The dialog is shown here, before any query runs.
     */
    public RptBalancoFinanceiroMCASP(Acesso acesso, boolean visualizar, int mes, String orgao) {
        this.acesso = acesso;
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setMaxProgress(8);
        progress.setVisible(true);
        // Forces the dialog to paint at once, so its label is drawn now rather than waiting for a
        // later repaint.
        progress.update(progress.getGraphics());
    }

    /**
     * Runs in this order: header data, year signatures, names of the selected bodies, the eight
     * total helpers, report fill, then view or print. None of the helpers reads from parametros;
     * each only adds its own keys. The call order therefore matters only for the progress steps.
     */
    public void exibirRelatorio() {
        String sql = "";
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        // Uses Global.Orgao.id, not the orgao field. City, state, name and coat-of-arms image
        // always describe the logged-in body, even when orgao lists several bodies.
        sql
                = "SELECT NOME, BRASAO, CIDADE, ESTADO "
                + "FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked. If no row exists, the getters throw, the catch
            // only logs, and nome_orgao, cidade, estado and brasao_bytes stay null for the
            // parameters below.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // An empty icon is always created. An image is decoded only when the query returned bytes,
        // and "logo" is put into the map only in that case.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data;
        usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();

        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        // Quotes are stripped before comparing. "'010000'" becomes "010000" and yields
        // "Legislativo". A list such as "'010000','020000'" becomes "010000,020000" and falls to
        // "Executivo", as does any other single code.
        if (orgao.replace("'", "").equals("010000")) {
            parametros.put("poder", "Legislativo");
        } else {
            parametros.put("poder", "Executivo");
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        // The month is narrowed to a byte for Util.getNomeMes. Months 1 to 12 fit without loss.
        parametros.put("mes", Util.getNomeMes((byte) mes));
        // A positive mes selects the monthly title; zero or a negative value selects the
        // accumulated title. The helpers still filter with "MES <= mes" in both cases, so the
        // figures up to mes are the same whichever title appears.
        if (mes > 0) {
            parametros.put("referencia", "MENSAL");
            parametros.put("titulo", "ANEXO 13 - BALANCETE FINANCEIRO");
        } else {
            parametros.put("referencia", "ACUMULADO");
            parametros.put("titulo", "ANEXO 13 - BALANÇO FINANCEIRO");
        }
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        sql
                = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = "
                    + id_exercicio;

            // Signatures come from the EXERCICIO row of the fiscal year. next() is called without
            // a check, and the six columns are read by name into parameters of matching names.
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

        // ORDER BY 1 sorts by ID_ORGAO. Each row adds the code formatted with the "##.##.##" mask,
        // a dash, the name and a newline, so the text ends with a newline. If the query returns no
        // rows, "nome_orgao" is the empty string.
        sql
                = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("
                + orgao +") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - "
                        + qry.getString(2) + "\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        parametros.put("nome_orgao", nome_do_orgao);

        // Each helper writes a disjoint set of keys and reads none, so swapping calls would change
        // only which progress step follows which query group. The setProgress values 1 to 8 match
        // the maximum set in the second constructor.
        saldoReceitaOrc(parametros);
        progress.setProgress(1);
        saldoDespesa(parametros);
        progress.setProgress(2);
        saldoDespesaDezembro(parametros);
        progress.setProgress(3);
        movimentoCredito(parametros);
        progress.setProgress(4);
        movimentoDebito(parametros);
        progress.setProgress(5);
        movimentoJaneiro(parametros);
        progress.setProgress(6);
        movimentoMes14(parametros);
        progress.setProgress(7);
        resultadoExtra(parametros);
        progress.setProgress(8);

        // This query only produces the rows for the "listar" collection handed to the template.
        // Each row becomes a map with a single "exercicio" entry.
        sql = "SELECT ID_EXERCICIO "
                + "FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = " + id_exercicio;

        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {

            HashMap fields;
            ArrayList<HashMap> lst_1;

            // The outer list holds exactly one map, so the main data source yields one record. The
            // template's "listar" field on that record returns the list of exercise rows built
            // above.
            fields = new HashMap();
            lst_1 = new ArrayList();
            HashMap fields_1;
            while (qry.next()) {
                fields_1 = new HashMap();
                fields_1.put("exercicio", qry.getString(1));
                lst_1.add(fields_1);
            }

            fields.put("listar", lst_1);
            ArrayList<HashMap> lst = new ArrayList();
            lst.add(fields);
            JRDataSource ds = new FinanceiroDataSource(lst);

            // The compiled template is read from the classpath. If the resource is missing, the
            // stream is null and fillReport throws, which lands in the catch below. Header values
            // and the totals all reach the template through parametros.
            impressao = JasperFillManager.fillReport(this.getClass().
                    getResourceAsStream("/rpt/bal_financeiro.jasper"),
                    parametros, ds);

            // The viewer is opened with exit-on-close false, so closing it leaves the application
            // running. The print path hides the progress dialog first, then prints to the default
            // printer without a print dialog.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while filling, viewing or printing is reported to the user in a modal
            // error box. The exception text goes only to standard output.
            JOptionPane.showMessageDialog(null,
                    "Falha ao gerar relatório!", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Reached after either the view or the print path, and also after a caught failure.
        progress.dispose();
    } // fim do metodo

    /**
     * Computes receipt balances under account prefix 6212 by application class, the 6213 balance,
     * the d22 group, the same classes under prefix 62213, and the bank-transfer total. Each
     * category runs two aggregate queries: one over entries where the plan account is the debit
     * side, one where it is the credit side. The stored value is credit minus debit. Output keys:
     * d11, c13 to c20, c43, d22, g11, f13 to f20 and g22.
     */
    public void saldoReceitaOrc(Map param) {

        //Receita Orçamentária
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")";

        // Same as sql_devedor except that the plan account is joined through ID_CREDORA, so one
        // where_sql appended to both gives matching debit and credit sums. Both base strings end
        // without a newline, and every where_sql starts with "\nand", so the concatenation forms
        // valid SQL.
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")";

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_devedor;
        double valor_credor;

        //ORÇAMENTO CORRENTE
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "(substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') "
                + "or (substring(d.ID_APLICACAO from 3 for 3) = '100' "
                + "and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))";

        // The filter for d11 takes accounts starting with 6212 whose ID_APLICACAO characters 3 to
        // 5 are "110" or "111". It also takes those where characters 3 to 5 are "100" and
        // characters 4 to 7 cast to zero. A code whose characters 3 to 5 are "100" and whose
        // characters 4 to 7 are non-zero goes instead to c43 below.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        // SUM without GROUP BY returns one row even when nothing matches, so this branch runs. The
        // zero set just above is kept only when the query yields no row at all.
        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        // Credit minus debit: with 1,500.00 credited and 200.00 debited on matching entries, d11
        // is 1,300.00. Every key in this method except g22 uses the same sign.
        param.put("d11", valor_credor - valor_devedor);

        //ORÇAMENTO SMADM 12
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 2) = '12'";

        // c13 and c14 select by ID_APLICACAO characters 3 and 4 being "12" or "13". Those codes
        // have "1" at character 3 with "2" or "3" at character 4, so they never overlap the "110",
        // "111" or "100" codes of d11 and c43.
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

        param.put("c13", valor_credor - valor_devedor);

        //ORÇAMENTO SMAS 13
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 2) = '13'";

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

        param.put("c14", valor_credor - valor_devedor);

        //ORÇAMENTO CAPITAL
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '2'";

        // c15 to c19 select by the single character 3 of ID_APLICACAO, "2" to "6" in turn.
        // Together with the "1" groups above, each 6212 entry falls into at most one of d11, c13
        // to c19 and c43.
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

        param.put("c15", valor_credor - valor_devedor);

        //ORÇAMENTO DIVIDA PÚBLICA
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '3'";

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

        param.put("c16", valor_credor - valor_devedor);

        //ORÇAMENTO APLICAÇÃO
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '4'";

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

        param.put("c17", valor_credor - valor_devedor);

        //ORÇAMENTO  CONTRIBUIÇÃO CUSTEIO E PREVIDÊNCIA
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '5'";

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

        param.put("c18", valor_credor - valor_devedor);

        //ORÇAMENTO COSIP
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '6'";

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

        param.put("c19", valor_credor - valor_devedor);

        //ORÇAMENTO RESERVA DE CONTINGÊNCIA
        where_sql
                = "\nand p.ID_PLANO like '6212%' and "
                + "substring(d.ID_APLICACAO from 3 for 3) = '100' and "
                + "cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0";

        // This filter is the complement of the "100" branch in d11: the same characters 3 to 5,
        // but characters 4 to 7 must cast to a value above zero. An entry with characters 3 to 7
        // equal to "10000" counts in d11, not here.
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

        //PASSIVO - 6213
        where_sql
                = "\nand substring(p.ID_PLANO FROM 1 FOR 4) = '6213'";

        // No ID_APLICACAO filter applies here. Every entry on an account whose first four
        // characters are "6213" counts toward c20.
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

        param.put("c20", valor_credor - valor_devedor);

        //Despesa orçamentária
        //ORÇAMENTO(DESPESA INTRA)
        where_sql
                = "\nand (substring(p.ID_PLANO from 1 for 5) in ('45112', '45132') or "
                + "substring(p.ID_PLANO from 1 for 7) "
                + "in ('4512201', '4512202', '4512203', '4512204', '4512205', '4512206', "
                + "'4512207')) ";

        // The prefix list has two five-character prefixes and seven seven-character prefixes, with
        // no application filter. d22 also uses credit minus debit.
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

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        param.put("d22", valor_credor - valor_devedor);

        //RPPS
        //ORÇAMENTO CORRENTE
        if (Global.Orgao.uf.equals("RO")) {
            // For bodies whose Global.Orgao.uf is "RO", g11 takes every 62213 entry regardless of
            // ID_APLICACAO. It may then include amounts that the f13 to f20 filters below also
            // pick up.
            where_sql
                    = "\nand p.ID_PLANO like '62213%'";
        } else {
            // For every other state, g11 uses the same application filter as d11, applied to
            // prefix 62213 instead of 6212.
            where_sql
                    = "\nand p.ID_PLANO like '62213%' and "
                    + "(substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') "
                    + "or (substring(d.ID_APLICACAO from 3 for 3) = '100' "
                    + "and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))";
        }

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

        param.put("g11", valor_credor - valor_devedor);

        //ORÇAMENTO SMADM 12
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 2) = '12'";

        // f13 to f20 repeat the c13 to c19 and c43 application filters on accounts starting with
        // 62213, again storing credit minus debit.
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

        param.put("f13", valor_credor - valor_devedor);

        //ORÇAMENTO SMAS 13
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 2) = '13'";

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

        param.put("f14", valor_credor - valor_devedor);

        //ORÇAMENTO CAPITAL
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '2'";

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

        param.put("f15", valor_credor - valor_devedor);

        //ORÇAMENTO DIVIDA PÚBLICA
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '3'";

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

        param.put("f16", valor_credor - valor_devedor);

        //ORÇAMENTO APLICAÇÃO
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '4'";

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

        param.put("f17", valor_credor - valor_devedor);

        //ORÇAMENTO  CONTRIBUIÇÃO CUSTEIO E PREVIDÊNCIA
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '5'";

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

        param.put("f18", valor_credor - valor_devedor);

        //ORÇAMENTO COSIP
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "substring(d.ID_APLICACAO from 3 for 1) = '6'";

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

        param.put("f19", valor_credor - valor_devedor);

        //ORÇAMENTO RESERVA DE CONTINGÊNCIA
        where_sql
                = "\nand p.ID_PLANO like '62213%' and "
                + "(substring(d.ID_APLICACAO from 3 for 3) = '100' and "
                + "cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0)";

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

        //CONTROLES EXTRAORÇAMENTÁRIOS
        valor_devedor = 0;
        // Both values are reset because the single transfer query below sets only valor_devedor.
        valor_credor = 0;

        //APLICAÇÃO FINANCEIRA
        cmd_sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M\n"
                + "WHERE M.ID_ORIGEM IN (" + orgao + ") AND M.ID_DESTINO <> M.ID_ORIGEM"
                + "\nAND M.ID_EXERCICIO = " + id_exercicio + "\n"
                + "AND EXTRACT(MONTH FROM M.DATA) <= " + mes;

        // Sums transfers whose origin is among the selected bodies and whose destination is a
        // different body, for the fiscal year and for months up to mes taken from the transfer
        // date. Transfers within one body are left out by the ID_DESTINO <> ID_ORIGEM test.
        qry = acesso.newQuery(cmd_sql);
        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        // valor_credor is still zero here, so g22 is simply the transfer total. For example,
        // 3,000.00 in qualifying transfers gives g22 = 3,000.00.
        param.put("g22", valor_devedor - valor_credor);
    }

    /**
     * Sums entries on accounts starting with 5317 or 5327 that link to a commitment and, through
     * its sub-element, to a CONTABIL_DESPESA row. The inner joins drop ledger entries without that
     * link. It splits them by the second character of ID_DESPESA and stores debit minus credit in
     * c28 and c30.
     */
    public void saldoDespesa(Map param) {

        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n"
                + "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")"
                + "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')"; //REF. pagto. amortização dívidas

        // Identical to sql_devedor apart from joining the plan account through ID_CREDORA.
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n"
                + "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")"
                + "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')"; //REF. pagto. amortização dívidas

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_devedor;
        double valor_credor;

        //ORÇAMENTO CORRENTE
        where_sql
                = "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'";

        // c28 takes every expense whose second ID_DESPESA character is anything other than "2", so
        // c28 and c30 together cover all linked entries.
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

        // Debit minus credit, the opposite sign to saldoReceitaOrc: with 900.00 debited and 100.00
        // credited, c28 is 800.00.
        param.put("c28", valor_devedor - valor_credor);

        //ORÇAMENTO CAPITAL
        where_sql
                = "\nand substring(de.ID_DESPESA from 2 for 1) = '2'";

        // Only expenses with "2" as the second ID_DESPESA character reach c30.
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

        param.put("c30", valor_devedor - valor_credor);
    }

    /**
     * Uses the same commitment and expense joins and the same second-character split as
     * saldoDespesa, but on accounts whose first seven characters are 8912102 or 8912203. It stores
     * credit minus debit in f28 and f30.
     */
    public void saldoDespesaDezembro(Map param) {

        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n"
                + "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")"
                + "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n"
                + "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")"
                + "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_devedor;
        double valor_credor;

        //ORÇAMENTO CORRENTE
        where_sql
                = "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'";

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

        // Credit minus debit: with 500.00 credited and 120.00 debited, f28 is 380.00.
        param.put("f28", valor_credor - valor_devedor);

        //ORÇAMENTO CAPITAL
        where_sql
                = "\nand substring(de.ID_DESPESA from 2 for 1) = '2'";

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

        param.put("f30", valor_credor - valor_devedor);
    }

    /**
     * Stores in c32 the raw credit-side total on accounts starting with 21881, up to mes,
     * excluding entries of type "ABE". No debit amount is subtracted.
     */
    public void movimentoCredito(Map param) {

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")";

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_credor;

        where_sql
                = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881' \n"
                + "and d.tipo <> 'ABE'"; //REF. pagto. obrigação inscrita

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        param.put("c32", valor_credor);

    }

    /**
     * The string named sql_credor joins the plan account through ID_DEVEDORA, so f32 is the
     * debit-side total for the same 21881 filter used in movimentoCredito.
     */
    public void movimentoDebito(Map param) {

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")";

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_credor;

        where_sql
                = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881'\n"
                + "and d.tipo <> 'ABE'"; //REF. pagto. obrigação inscrita

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        param.put("f32", valor_credor);
    }

    /**
     * Only entries of type "ABE" for the fiscal year are summed, with no month filter, so c39 to
     * c42 do not change with mes. Each value is debit minus credit.
     */
    public void movimentoJaneiro(Map param) {

        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + orgao + ")";

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_devedor;
        double valor_credor;

        //CAIXA
        where_sql
                = "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101' or "
                + "substring(p.ID_PLANO from 1 for 5) = '11112')";

        // c39 covers accounts whose first seven characters are 1111101 or whose first five are
        // 11112.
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

        param.put("c39", valor_devedor - valor_credor);

        //INSTITUIÇÃO FINANCEIRA DESIGNADA
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', "
                + "'1111119', '1111104', '1111150' )";

        // The five seven-character prefixes for c40 include 1111104, which is also the sole prefix
        // of c41.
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

        param.put("c40", valor_devedor - valor_credor);

        //FUNDO FIXO
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'";

        // Because 1111104 is also in the c40 list, an amount on that account shows in both c40 and
        // c41.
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

        param.put("c41", valor_devedor - valor_credor);

        //INDÚSTRIA

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) in ('1141109', '1141110', "
                + "'1141111', '1141112', '1141113', '1141114')";

        // c42 sums the six listed seven-character prefixes, debit minus credit.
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

        param.put("c42", valor_devedor - valor_credor);
    }

    /**
     * Repeats the four account groups of movimentoJaneiro. It limits entries by month up to mes
     * instead of by type, so "ABE" entries within those months are included. Results go to f39 to
     * f42 as debit minus credit.
     */
    public void movimentoMes14(Map param) {

        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.MES <= " + mes + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")";

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        double valor_devedor;
        double valor_credor;

        //CAIXA
        where_sql
                = "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101' or "
                + "substring(p.ID_PLANO from 1 for 5) = '11112')";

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

        // For example, 2,000.00 debited and 1,400.00 credited on the cash prefixes give f39 =
        // 600.00.
        param.put("f39", valor_devedor - valor_credor);

        //INSTITUIÇÃO FINANCEIRA DESIGNADA
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', "
                + "'1111119', '1111104', '1111150')";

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

        param.put("f40", valor_devedor - valor_credor);

        //FUNDO FIXO
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'";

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

        param.put("f41", valor_devedor - valor_credor);

        //INDÚSTRIA

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) in ('1141109', '1141110', "
                + "'1141111', '1141112', '1141113', '1141114')";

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

        param.put("f42", valor_devedor - valor_credor);

    }

    /**
     * Builds the extra-budget table rows 12 to 39, except 17, 22 and 29. Each row stores a debit
     * total under "h", a credit total under "i", and exactly one of "j" or "l" for the difference.
     * It accumulates those differences into c34 and f34. The commitment and expense tables are
     * left-joined, so entries without a commitment still count unless a where_sql tests
     * de.ID_DESPESA.
     */
    private void resultadoExtra(Map param) {

        // resultado_c collects every positive credit-minus-debit difference and resultado_d every
        // non-negative debit-minus-credit difference. They are stored at the end as c34 and f34.
        double resultado_c = 0;
        double resultado_d = 0;

        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n"
                + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")"
                + "\nand d.mes <= " + mes;

        // Matches sql_devedor except that the plan account is joined on the credit side.
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n"
                + "from CONTABIL_DIARIO d\n"
                + "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n"
                + "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n"
                + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where d.ID_EXERCICIO = " + id_exercicio + "\n"
                + "and d.ID_ORGAO in (" + orgao + ")"
                + "\nand d.mes <= " + mes;

        String where_sql;
        String cmd_sql;
        EddyDataSource.Query qry;
        // valor_credor guarda o total a débito (coluna h) e valor_devedor o total a crédito (coluna i)
        double valor_credor;
        double valor_devedor;

        //BANCOS CONTA CAPITAL- 112
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '112'\n"
                + "and d.tipo <> 'ABE'";

        // Rows 12, 13, 15, 16 and 18 to 21 follow the same three-digit-prefix pattern and exclude
        // entries of type "ABE" on both sides.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h12", valor_credor);
        param.put("i12", valor_devedor);

        // When credit exceeds debit, the row gets "j". Otherwise, including equal totals, it gets
        // "l" (zero when equal). With h12 = 500.00 and i12 = 800.00, j12 = 300.00 is added to
        // resultado_c and l12 is never set.
        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j12", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l12", valor_credor - valor_devedor);
        }

        //BANCOS CONTA SUPRIMENTO- 113
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '113'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h13", valor_credor);
        param.put("i13", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j13", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l13", valor_credor - valor_devedor);
        }

        //BANCOS INDISPONÍVEIS- 114
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '114'";

        // Row 14 has no type filter, so entries of type "ABE" on accounts starting with 114 are
        // included on both sides.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h14", valor_credor);
        param.put("i14", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j14", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l14", valor_credor - valor_devedor);
        }

        //BANCOS VINCULADOS- 115
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '115'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h15", valor_credor);
        param.put("i15", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j15", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l15", valor_credor - valor_devedor);
        }

        //BANCOS CONTA CENTRALIZADORA- 119
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '119'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h16", valor_credor);
        param.put("i16", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j16", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l16", valor_credor - valor_devedor);
        }

        //CUSTOS
        //BANCOS CONTA CAPITAL- 121
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '121'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h18", valor_credor);
        param.put("i18", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j18", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l18", valor_credor - valor_devedor);
        }

        //BANCOS CONTA SUPRIMENTO- 122
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '122'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h19", valor_credor);
        param.put("i19", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j19", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l19", valor_credor - valor_devedor);
        }

        //BANCOS INDISPONÍVEIS- 123
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '123'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h20", valor_credor);
        param.put("i20", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j20", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l20", valor_credor - valor_devedor);
        }

        //BANCOS VINCULADOS- 124
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '124'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {

            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {

            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h21", valor_credor);
        param.put("i21", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j21", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l21", valor_credor - valor_devedor);
        }

        //CONTAS A PAGAR- 211
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '211'";

        // The row 23 debit total uses accounts starting with 211 and has no type filter, while the
        // credit query further down does exclude "ABE".
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        // This pair sums entries on 8912102 or 8912203 whose expense code has "1" as its second
        // character. A NULL ID_DESPESA from the left join fails this test, so only linked entries
        // count.
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) "
                + "in ('8912102', '8912203') and substring(de.ID_DESPESA from 2 for 1) = '1'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_891_d = 0;

        if (qry.next()) {
            valor_891_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) "
                + "in ('8912102', '8912203') and substring(de.ID_DESPESA from 2 for 1) = '1'";


        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_891_c = 0;

        if (qry.next()) {

            valor_891_c = qry.getDouble("TOTAL");
        }

        // The debit total is lowered by the credit-minus-debit balance just read. With 1,000.00
        // debited on 211, and 300.00 credited and 50.00 debited on the 891 accounts, h23 =
        // 1,000.00 − 250.00 = 750.00.
        valor_credor -= (valor_891_c - valor_891_d);

        param.put("h23", valor_credor);

        // The credit side of row 23 excludes type "ABE", unlike the debit side above.
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '211'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        // The 5317/5327 entries for expense codes with "1" as the second character are read
        // without a type filter. Their debit-minus-credit balance is subtracted from the credit
        // total.
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') and "
                + "substring(de.ID_DESPESA from 2 for 1) = '1'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_531_d = 0;

        if (qry.next()) {
            valor_531_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') and "
                + "substring(de.ID_DESPESA from 2 for 1) = '1'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_531_c = 0;

        if (qry.next()) {

            valor_531_c = qry.getDouble("TOTAL");
        }

        // With 2,000.00 credited on 211, and 400.00 debited and 100.00 credited on 5317/5327, i23
        // = 2,000.00 − 300.00 = 1,700.00. Against h23 = 750.00 this gives j23 = 950.00.
        valor_devedor -= (valor_531_d - valor_531_c);

        param.put("i23", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j23", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l23", valor_credor - valor_devedor);
        }

        //CONTAS A PAGAR- 212
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '212'"
                + "and d.tipo <> 'ABE'";

        // Row 24 repeats the row 23 scheme on accounts starting with 212, with "2" as the expense
        // code's second character, and excludes "ABE" on both 212 queries.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) "
                + "in ('8912102', '8912203') and substring(de.ID_DESPESA from 2 for 1) = '2'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_891_d = 0;

        if (qry.next()) {
            valor_891_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) "
                + "in ('8912102', '8912203') and substring(de.ID_DESPESA from 2 for 1) = '2'";


        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_891_c = 0;

        if (qry.next()) {

            valor_891_c = qry.getDouble("TOTAL");
        }

        valor_credor -= (valor_891_c - valor_891_d);

        param.put("h24", valor_credor);

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '212'"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') and "
                + "substring(de.ID_DESPESA from 2 for 1) = '2'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_531_d = 0;

        if (qry.next()) {
            valor_531_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') and "
                + "substring(de.ID_DESPESA from 2 for 1) = '2'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_531_c = 0;

        if (qry.next()) {

            valor_531_c = qry.getDouble("TOTAL");
        }

        valor_devedor -= (valor_531_d - valor_531_c);

        param.put("i24", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j24", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l24", valor_credor - valor_devedor);
        }

        //CONTAS A PAGAR- 213
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '213'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        // Row 25 uses second characters "3" to "6". Unlike rows 23 and 24, its 891 adjustment
        // excludes entries of type "ABE" as well.
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) "
                + "in ('8912102', '8912203') \n"
                + "and substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_891_d = 0;

        if (qry.next()) {
            valor_891_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 7) "
                + "in ('8912102', '8912203') \n"
                + "and substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')\n"
                + "and d.tipo <> 'ABE'";


        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_891_c = 0;

        if (qry.next()) {

            valor_891_c = qry.getDouble("TOTAL");
        }

        valor_credor -= (valor_891_c - valor_891_d);

        param.put("h25", valor_credor);

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '213'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        // The 5317/5327 adjustment for row 25 has no type filter, so it may include entries that
        // the 891 adjustment above leaves out.
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') and "
                + "substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_531_d = 0;

        if (qry.next()) {
            valor_531_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') and "
                + "substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_531_c = 0;

        if (qry.next()) {

            valor_531_c = qry.getDouble("TOTAL");
        }

        valor_devedor -= (valor_531_d - valor_531_c);

        param.put("i25", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j25", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l25", valor_credor - valor_devedor);
        }

        //RESTOS A PAGAR NÃO PROCESSADOS- 214
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '214'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h26", valor_credor);
        param.put("i26", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j26", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l26", valor_credor - valor_devedor);
        }

        //RESTOS A PAGAR NÃO PROCESSADOS- 217
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '217'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h27", valor_credor);
        param.put("i27", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j27", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l27", valor_credor - valor_devedor);
        }

        //RESTOS A PAGAR NÃO PROCESSADOS- 218
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '218' "
                + "\nand substring(p.ID_PLANO from 1 for 5) <> '21881'\n"
                + "and d.tipo <> 'ABE'";

        // Row 28 takes accounts starting with 218 but leaves out those starting with 21881, which
        // feed c32 and f32 instead.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        where_sql =
                "\nand substring(p.ID_PLANO from 1 for 3) = '218' "
                + "\nand substring(p.ID_PLANO from 1 for 5) <> '21881'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h28", valor_credor);
        param.put("i28", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j28", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l28", valor_credor - valor_devedor);
        }

        //DEPOSITOS RETIDOS- 221

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '221'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h30", valor_credor);
        param.put("i30", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j30", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);

            param.put("l30", valor_credor - valor_devedor);
        }

        //RESTOS A PAGAR NÃO PROCESSADOS- 222

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '222'";

        // Rows 31, 32 and 33 (prefixes 222, 223 and 224) and row 35 (228) have no type filter, so
        // "ABE" entries count on both sides.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h31", valor_credor);
        param.put("i31", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j31", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l31", valor_credor - valor_devedor);
        }

        //VALORES EM COBRANÇA, REAL. DEP. FIANÇA- 223

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '223'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        where_sql =
                "\nand substring(p.ID_PLANO from 1 for 3) = '223'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h32", valor_credor);
        param.put("i32", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j32", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l32", valor_credor - valor_devedor);
        }

        //INSCRITOS EM RESTOS A PAGAR PROCESSADOS- 224

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '224'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        where_sql =
                "\nand substring(p.ID_PLANO from 1 for 3) = '224'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h33", valor_credor);
        param.put("i33", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j33", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l33", valor_credor - valor_devedor);
        }

        //Saldos de Exercícios Anteriores- 227

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '227'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h34", valor_credor);
        param.put("i34", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j34", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l34", valor_credor - valor_devedor);
        }

        //Institutos e Contribuições- 228

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '228'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h35", valor_credor);
        param.put("i35", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j35", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l35", valor_credor - valor_devedor);
        }

        //Consignações- 229

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 3) = '229'\n"
                + "and d.tipo <> 'ABE'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h36", valor_credor);
        param.put("i36", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j36", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l36", valor_credor - valor_devedor);
        }

        //CONTAS A PAGAR- 23

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 2) = '23'\n"
                + "and d.tipo <> 'ABE'";

        // Row 37 matches on a two-character prefix, so every account starting with 23 counts,
        // excluding type "ABE".
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_credor = 0;

        if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_devedor = 0;

        if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        param.put("h37", valor_credor);
        param.put("i37", valor_devedor);

        if (valor_devedor > valor_credor) {
            resultado_c += (valor_devedor - valor_credor);
            param.put("j37", valor_devedor - valor_credor);
        } else {
            resultado_d += (valor_credor - valor_devedor);
            param.put("l37", valor_credor - valor_devedor);
        }


        //SALDOS FINANCEIRO EXERCÍCIO- 3

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 1) = '3'";

        // Row 38 uses the whole account group starting with 3, up to mes and with no type filter.
        // It reads the debit total here and the credit total next.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_3_d = 0;

        if (qry.next()) {
            valor_3_d = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 1) = '3'";

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_3_c = 0;

        if (qry.next()) {
            valor_3_c = qry.getDouble("TOTAL");
        }

        //GESTÃO PATRIMONIAL
        where_sql
                = "\nand (substring(p.ID_PLANO FROM 1 FOR 7) in ('3511201', '3511202'))";

        // saldo_351 is debit minus credit on accounts 3511201 and 3511202. It is subtracted from
        // the group 3 debit total below.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_351_d = 0;

        if (qry.next()) {
            valor_351_d = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_351_c = 0;

        if (qry.next()) {
            valor_351_c = qry.getDouble("TOTAL");
        }
        double saldo_351 = valor_351_d - valor_351_c;

        //PASSIVO
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 5) = '62213'";

        // saldo_622 is credit minus debit on accounts starting with 62213. These variables are
        // reused for the 6213 balance in row 39.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_622_d = 0;

        if (qry.next()) {
            valor_622_d = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_622_c = 0;

        if (qry.next()) {
            valor_622_c = qry.getDouble("TOTAL");
        }
        double saldo_622 = valor_622_c - valor_622_d;

        //COLUNA A
        double valor_c38 = valor_3_d - (saldo_622 + saldo_351);

        //COLUNA B
        double valor_d38 = valor_3_c;

        // A negative column A is moved to the credit side. With a group 3 debit of 100.00,
        // saldo_622 of 150.00 and saldo_351 of 0, valor_c38 is −50.00. With a credit of 400.00,
        // this gives h38 = 0.00 and i38 = 450.00.
        if (valor_c38 < 0) {
            param.put("i38", valor_d38 + (valor_c38 * -1));
            param.put("h38", 0.00);
        } else {
            param.put("i38", valor_d38);
            param.put("h38", valor_c38);
        }



        // Uses the unadjusted values, so the difference always equals i38 minus h38. In the
        // example above j38 = 400.00 − (−50.00) = 450.00.
        if (valor_d38 > valor_c38) {
            resultado_c += (valor_d38 - valor_c38);
            param.put("j38", valor_d38 - valor_c38);
        } else {
            resultado_d += (valor_c38 - valor_d38);

            param.put("l38", valor_c38 - valor_d38);
        }

        //SALDOS FINANCEIRO EXERCÍCIO- 4

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 1) = '4'";

        // Row 39 takes the credit and debit totals of the account group starting with 4, up to
        // mes, with no type filter.
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_4_c = 0;

        if (qry.next()) {
            valor_4_c = qry.getDouble("TOTAL");
        }

        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 1) = '4'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_4_d = 0;

        if (qry.next()) {
            valor_4_d = qry.getDouble("TOTAL");
        }

        //RPPS
        where_sql
                = "\nand (substring(p.ID_PLANO from 1 for 5) in ('45112', '45132') or "
                + "substring(p.ID_PLANO from 1 for 7) "
                + "in ('4512201', '4512202', '4512203', '4512204', '4512205', '4512206', "
                + "'4512207') or substring(p.ID_PLANO from 1 for 4) = '6212')"; //REF. OUTROS RECURSOS VINCULADOS

        // saldo_451 is credit minus debit over the same prefixes as d22 plus every account
        // starting with 6212.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_451_d = 0;

        if (qry.next()) {
            valor_451_d = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        double valor_451_c = 0;

        if (qry.next()) {
            valor_451_c = qry.getDouble("TOTAL");
        }

        double saldo_451 = valor_451_c - valor_451_d;

        //PASSIVO
        where_sql
                = "\nand substring(p.ID_PLANO from 1 for 4) = '6213'";

        // The row 38 variables are reused here for accounts starting with 6213. saldo_622 now
        // holds that balance, credit minus debit.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_622_d = 0;

        if (qry.next()) {
            valor_622_d = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);

        valor_622_c = 0;

        if (qry.next()) {
            valor_622_c = qry.getDouble("TOTAL");
        }
        saldo_622 = valor_622_c - valor_622_d;

        //COLUNA C
        double valor_c39 = valor_4_d;

        //COLUNA D
        double valor_d39 = valor_4_c - (saldo_451 - (saldo_622 * - 1));

        // valor_d39 equals the group 4 credit minus saldo_451 minus the 6213 balance, because
        // subtracting "saldo_622 * -1" adds it back. With 1,000.00 credited, saldo_451 of 300.00
        // and a 6213 balance of 200.00, i39 = 500.00. h39 is the plain group 4 debit total.
        param.put("h39", valor_c39);
        param.put("i39", valor_d39);




        // Same rule as the other rows: j39 only when the credit side is larger, otherwise l39, and
        // the difference goes into the matching accumulator.
        if (valor_d39 > valor_c39) {
            resultado_c += (valor_d39 - valor_c39);
            param.put("j39", valor_d39 - valor_c39);
        } else {
            resultado_d += (valor_c39 - valor_d39);

            param.put("l39", valor_c39 - valor_d39);
        }

        // c34 and f34 are the sums of every "j" and every "l" value set in this method, over rows
        // 12 to 16, 18 to 21, 23 to 28 and 30 to 39.
        param.put("c34", resultado_c);
        param.put("f34", resultado_d);
    }

    /**
     * A minimal data source over a list of maps. It is an inner class, so it is created from a
     * RptBalancoFinanceiroMCASP instance. exibirRelatorio passes a list with one map, so the
     * report receives one record.
     */
    public class FinanceiroDataSource implements JRDataSource {

        private List itens;
        /**
         * Cursor into itens. It starts before the first element, so next() must return true before
         * getFieldValue is called.
         */
        private int i = -1;

        public FinanceiroDataSource(List arrayitens) {
            this.itens = arrayitens;
        }

        @Override
        public boolean next() throws JRException {
            i++;
            return (i < itens.size());
        }

        @Override
        public Object getFieldValue(JRField campo) throws JRException {
            Object valor = null;

            // Only "listar" is answered. Its list from the current map is wrapped in a
            // JRBeanCollectionDataSource, so the template can iterate the exercise rows. Every
            // other field name gets null.
            if ("listar".equals(campo.getName())) {
                return new JRBeanCollectionDataSource((List) ((Map) itens.get(i)).get("listar"));
            }

            return valor;
        }
    }
}
