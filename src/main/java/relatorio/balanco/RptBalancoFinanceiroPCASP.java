/*
 * Builds a financial balance report with JasperReports for one exercise, a month limit and a list
 * of organs, then shows it in a viewer or sends it to the printer. exibirRelatorio first puts
 * header data (organ, crest, signatures, month label) into one parameter map, then calls eight
 * calculation methods in a fixed order. Each method runs paired SUM queries over CONTABIL_DIARIO,
 * a debit side joined through ID_DEVEDORA and a credit side joined through ID_CREDORA, and stores
 * their difference under short keys such as d11, c28 or h12 that the compiled report reads. Every
 * key is written by only one method and no method reads the map, so the order changes only the
 * progress bar. After all values are in the map, the report is filled with a one-record
 * FinanceiroDataSource.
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
 * Holds the query scope (exercise, month limit, organ list) as instance state that every
 * calculation method reads. The methods write only into the Map they are given, so one instance
 * can be run again and will query the database afresh each time.
 */
public class RptBalancoFinanceiroPCASP{

    /**
     * Database access used for every query here, through both getQuery (plain ResultSet) and
     * newQuery (EddyDataSource.Query).
     */
    private Acesso acesso;
    /**
     * Progress dialog advanced from 1 to 8 by exibirRelatorio, one step per calculation method,
     * and disposed when that method ends.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Upper month bound, used as d.MES <= mes in most queries. The value 13 is treated as the
     * annual option: the header shows ANUAL, saldoDespesaDezembro and the 891 adjustments cap it
     * to 12, and movimentoMes14 widens it to 14.
     */
    private int mes;
    /**
     * Pasted unchanged between the parentheses of SQL IN lists in every query, so it must already
     * be valid SQL list text, for example several quoted organ ids joined by commas. An empty
     * string would produce IN (), which is not valid SQL.
     */
    private String orgao;
    /**
     * True opens a JasperViewer window and false prints straight to the default printer. The first
     * constructor leaves it true.
     */
    private Boolean ver_tela = true;
    
    private double total_ativo = 0;
    private double total_passivo = 0;

    /**
     * Copied from Global.exercicio when the object is created, so a later change to the global
     * does not affect this instance's queries. The transfer filter in saldoReceitaOrc still reads
     * Global.exercicio directly.
     */
    private int id_exercicio = Global.exercicio;

    /**
     * Creates the progress dialog without configuring or showing it. exibirRelatorio still calls
     * setProgress and dispose on it, so the dialog must exist even when nothing is shown.
     */
    public RptBalancoFinanceiroPCASP(Acesso ac, int mes, String orgao) {
        this.acesso = ac;
        this.mes = mes;
        this.orgao = orgao;
        this.progress = new DlgProgresso(null);
    }

    /**
     * Shows a progress dialog owned by dlg before any work starts. The range 0 to 8 matches the
     * eight setProgress calls that follow each calculation step in exibirRelatorio.
     */
    public RptBalancoFinanceiroPCASP(Acesso ac, boolean ver_tela, int mes, String orgao, Dialog dlg) {
        this.acesso = ac;
        this.ver_tela = ver_tela;
        this.mes = mes;
        this.orgao = orgao;
        this.progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relat\u00f3rio...");
        progress.setMinProgress(0);
        progress.setMaxProgress(8);
        progress.setVisible(true);
        // Forces the dialog to paint now, so its label is visible before the long sequence of
        // database queries begins.
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report in three phases: header parameters, then the calculation methods that
     * add the numeric keys, then filling and output. The fill must come last because
     * JasperFillManager reads the parameter map only at fill time. Any key missing from the map at
     * that point reaches the report as absent.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        // The header is read for the organ in Global.Orgao.id, which can differ from the organs
        // listed in orgao. The organ list is used only for the nome_orgao text and for the
        // figures.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Reads only the first row. If there is no row or a column read fails, the exception
            // is caught, the names stay null and brasao_bytes stays null, so the logo parameters
            // are skipped below.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // An empty ImageIcon is created either way. It only receives an image when crest bytes
        // exist, and Toolkit.createImage decodes those bytes in one of the formats the AWT toolkit
        // supports.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Produces "user name - date" for the footer. The date is today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        /* Informacoes sobre a prefeitura */
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        
        // Month 13 is labelled ANUAL. Any other month is named by Util.getNomeMes after a byte
        // cast, which keeps values 1 to 12 unchanged.
        if(mes == 13){
            parametros.put("mes", "ANUAL");
        } else {
            parametros.put("mes", Util.getNomeMes((byte)mes));
        }
        
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }
        // Picks the power label from the prefix of Global.Orgao.id. An id such as "010203" gives
        // LEGISLATIVO, and any id not starting with "01" gives EXECUTIVO.
        if(Global.Orgao.id.startsWith("01")){
            parametros.put("poder", "LEGISLATIVO");
        }else {
            parametros.put("poder", "EXECUTIVO");
        }

        // Signature names and their roles come from the exercise row. Only the first row returned
        // is read, and each value is passed to the report as it is, including null.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 "
                + "FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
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
        
        // Builds one text line per selected organ, ordered by id, in the form "masked id - name"
        // with a trailing newline. The id is shaped by the mask "##.##.##". Two organs give two
        // lines. On an SQLException the lines gathered so far are kept.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO IN (" + orgao + ") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                nome_do_orgao = nome_do_orgao + Util.mascarar("##.##.##",qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        parametros.put("nome_orgao", nome_do_orgao);
        // Each call adds its own group of keys. The progress step set after each call reaches 8
        // when resultadoExtra finishes, matching the maximum set in the second constructor.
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

        // This query exists only to feed the data source. Each EXERCICIO row returned becomes one
        // map with key "exercicio" in the inner list.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = " + id_exercicio;
        
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try {
        
            // Nested shape passed to the report: lst is a one-element list whose map holds
            // "listar", and "listar" holds the per-row maps from lst_1. FinanceiroDataSource
            // therefore yields one record, and its "listar" field wraps lst_1 in a
            // JRBeanCollectionDataSource.
            HashMap fields;
            ArrayList<HashMap> lst;
            HashMap fields_1;
            ArrayList<HashMap> lst_1;
            fields = new HashMap();
            lst_1 = new ArrayList<HashMap>();

            while(qry.next()){
                fields_1 = new HashMap();
                fields_1.put("exercicio", qry.getString(1));
                lst_1.add(fields_1);
            }
            fields.put("listar", lst_1 );
            lst = new ArrayList<HashMap>();
            lst.add(fields);

            FinanceiroDataSource ds = new FinanceiroDataSource(lst);

            // Loads the compiled template from the classpath and fills it with the finished
            // parameter map. Any exception from loading, filling, viewing or printing ends in the
            // catch below.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_financeiro.jasper"), parametros, ds);

            // The false argument makes closing the viewer dispose only that window instead of
            // exiting the application.
            if (ver_tela) {
                JasperViewer visualizador = new JasperViewer(impressao, false);
                visualizador.setVisible(true);
            } else {
                progress.setVisible(false);
                // The progress dialog is hidden first so it does not cover printing. The false
                // argument sends the job without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Failures are reported both to the user and on the console, with the exception text
            // only on the console.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relat\u00f3rio!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Runs after success and after a caught failure alike, because the catch above handles
        // every Exception.
        progress.dispose();
    }

    /**
     * Computes the keys built from accounts with prefixes 6212, 6213 and 62213, plus two transfer
     * totals. For the account keys, a debit SUM and a credit SUM run with the same extra filter
     * and the key receives credit minus debit, so credit 1500 and debit 200 give 1300. The 62213
     * series (g11, f13 to f20) repeats the 6212 series (d11, c13 to c19, c43) with the same
     * resource-code filters.
     */
    public void saldoReceitaOrc(Map param){
        // Base queries with no trailing filter. Each block below appends where_sql to both of
        // them, so the two sides of a key always share exactly the same conditions.
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + this.mes + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + this.mes + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";
        
        // Selects entries whose ID_APLICACAO has characters 3 to 5 equal to 110 or 111, or equal
        // to 100 with characters 4 to 7 read as the integer zero. If characters 3 to 7 are
        // "10000", then "100" matches and "0000" is 0, so the entry counts here. "10005" falls
        // instead into the c43 group.
        String where_sql = "\nand p.ID_PLANO like '6212%' and (substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') " +
                "or (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))";
        
        // The first filter is appended to the debit query, and the same filter is reused on the
        // credit query right after.
        String cmd_sql = sql_devedor + where_sql;
        
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        // The credit side comes first in this subtraction, so for every 6212 and 62213 key a
        // larger debit total gives a negative value.
        param.put("d11", valor_credor - valor_devedor);

        // The next groups split the same 6212 accounts by resource code. Characters 3 to 4 equal
        // to "12" give c13, and "13" gives c14. Character 3 alone equal to 2, 3, 4, 5 or 6 gives
        // c15 to c19.
        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 2) = '12'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c13", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 2) = '13'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c14", valor_credor - valor_devedor);   

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '2'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c15", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '3'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c16", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '4'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c17", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '5'";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c18", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '6'";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c19", valor_credor - valor_devedor);
       
        // Counterpart of the d11 "100" case: characters 3 to 5 are "100" but characters 4 to 7
        // give a number above zero. For example "10005" gives 5, so the entry lands in c43.
        where_sql = "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c43", valor_credor - valor_devedor);

        // Prefix 6213 compared through substring with no resource-code filter, so c20 takes every
        // such entry up to the month.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 4) = '6213'";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c20", valor_credor - valor_devedor);

        // Here the variable holds a whole transfer query rather than a filter. It sums bank
        // transfers arriving in the selected organs from a different organ, with the month taken
        // from the transfer date. With mes 13 every month passes, since months run from 1 to 12.
        where_sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M\n" +
            "WHERE M.ID_DESTINO IN (" + this.orgao + ") AND M.ID_ORIGEM <> M.ID_DESTINO" +
            "\nAND M.ID_EXERCICIO = " + this.id_exercicio +
            "\nAND EXTRACT(MONTH FROM M.DATA) <= " + this.mes;
        
        // The DUODECIMO exclusion is added only when the global exercise equals this one year, and
        // it is checked against Global.exercicio rather than id_exercicio.
        if(Global.exercicio == 2014){
                where_sql += "\nAND M.DUODECIMO <> 'ESTORNODUO'";    
            }
        
        // The transfer total is read into valor_credor and valor_devedor is set to zero, so d22
        // ends up as the incoming transfer sum.
        qry = acesso.newQuery(where_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("d22", valor_credor - valor_devedor);
        
        // For organs whose UF is RO, the 62213 group for g11 takes every resource code. Elsewhere
        // it uses the same resource-code restriction as d11.
        if(Global.Orgao.uf.equals("RO")){
            where_sql = "\nand p.ID_PLANO like '62213%'";
        }else{
            where_sql = "\nand p.ID_PLANO like '62213%' and (substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') " +
                "or (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))";
        }
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        // The 62213 blocks below each repeat the matching 6212 filter: f13 and f14 use characters
        // 3 to 4, f15 to f19 use character 3, and f20 uses the "100 with a non-zero tail" rule of
        // c43.
        param.put("g11", valor_credor - valor_devedor);
    
        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 2) = '12'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f13", valor_credor - valor_devedor);
    
        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 2) = '13'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f14", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '2'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f15", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '3'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f16", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '4'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f17", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '5'";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f18", valor_credor - valor_devedor);

        where_sql = "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '6'";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f19", valor_credor - valor_devedor);
       
        where_sql = "\nand p.ID_PLANO like '62213%' and (substring(d.ID_APLICACAO from 3 for 3) = '100' "
                + "and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0)";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f20", valor_credor - valor_devedor);

        // Both totals are reset so that g22 equals just the outgoing transfer sum read below.
        // Unlike the incoming query, this one has no DUODECIMO condition.
        valor_devedor = 0;
        valor_credor = 0;
        // Outgoing transfers: the origin is one of the selected organs and the destination is a
        // different organ, limited by exercise and transfer month.
        where_sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M\n" +
            "WHERE M.ID_ORIGEM IN (" + this.orgao + ") AND M.ID_DESTINO <> M.ID_ORIGEM" +
            "\nAND M.ID_EXERCICIO = " + this.id_exercicio +
            "\nAND EXTRACT(MONTH FROM M.DATA) <= " + this.mes;
        
       
        qry = acesso.newQuery(where_sql);
        
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        // The order of subtraction here is debit minus credit, where the debit side is the
        // transfer sum and the credit side is zero.
        param.put("g22", valor_devedor - valor_credor);
        
    }

    /**
     * Sums entries on accounts with prefixes 5317 or 5327 that are linked to a commitment. The
     * inner joins to CONTABIL_EMPENHO and CONTABIL_DESPESA drop diary rows without a matching
     * commitment and expense. The result is split by the second character of ID_DESPESA: anything
     * other than 2 goes to c28 and 2 goes to c30, each as debit minus credit.
     */
    public void saldoDespesa(Map param){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + this.mes + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + this.mes + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')";
        
        // The two filters here are complementary, so together c28 and c30 cover every joined row
        // with a non-null ID_DESPESA. A row with a null ID_DESPESA matches neither filter.
        String where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'";

        String cmd_sql = sql_devedor + where_sql;

        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;

        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        // Debit minus credit, the opposite order from saldoReceitaOrc. Debit 900 and credit 100
        // give c28 = 800.
        param.put("c28", valor_devedor - valor_credor);

        where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) = '2'";

        cmd_sql = sql_devedor + where_sql;

        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;

        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        param.put("c30", valor_devedor - valor_credor);

    }
    /**
     * Same split as saldoDespesa but over accounts with the seven-character prefixes 8912102 and
     * 8912203, and with credit minus debit. The month bound is capped at 12: mes 13 gives MES <=
     * 12, while mes 5 stays 5.
     */
    public void saldoDespesaDezembro(Map param){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";

        String where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'";

        String cmd_sql = sql_devedor + where_sql;

        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;

        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        // f28 is credit minus debit for the non-2 expense codes, and f30 is the same for code 2.
        param.put("f28", valor_credor - valor_devedor);

        where_sql = "\nand substring(de.ID_DESPESA from 2 for 1) = '2'";

        cmd_sql = sql_devedor + where_sql;

        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }

        cmd_sql = sql_credor + where_sql;

        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }

        param.put("f30", valor_credor - valor_devedor);

    }
    
    /**
     * Credit-side total for accounts with prefix 21881, leaving out entries of TIPO 'ABE'. No
     * debit side is subtracted, so c32 is the raw credit sum up to the month.
     */
    public void movimentoCredito(Map param){
        
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + this.mes + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";
        
        String where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881' \n" +
"and d.tipo <> 'ABE'";

        String cmd_sql = sql_credor + where_sql;
        
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("c32", valor_credor);
        
    }
    
    /**
     * Debit-side counterpart of movimentoCredito. Despite its local name, the query joins on
     * ID_DEVEDORA, and the result goes to f32 as a raw sum.
     */
    public void movimentoDebito(Map param){
        
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + this.mes + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";
        
        String where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881'\n" +
            "and d.tipo <> 'ABE'";

        String cmd_sql = sql_credor + where_sql;
        
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        param.put("f32", valor_credor);
        
    }
    
    /**
     * Uses only entries with TIPO 'ABE' in the exercise and no month condition, so c39 to c42 are
     * the same for every mes. Four account groups are read, each as debit minus credit: c39 is
     * accounts starting 1111101 or 11112, c40 is four seven-character codes, c41 is 1111104, and
     * c42 is six codes starting 11411.
     */
    public void movimentoJaneiro(Map param){
        
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + this.orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + this.orgao + ")";
                
        // The parentheses keep the OR inside this group. Without them the OR would escape the
        // organ and TIPO conditions of the base query.
        String where_sql = "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101' or " +
                "substring(p.ID_PLANO from 1 for 5) = '11112')";
        
        String cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        // Debit 5000 and credit 1200 give c39 = 3800.
        param.put("c39", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', '1111119', '1111150')";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("c40", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("c41", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in " +
                "('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("c42", valor_devedor - valor_credor);

    }
    
    /**
     * Same four account groups as movimentoJaneiro, but over every entry type up to the month,
     * written to f39 to f42 as debit minus credit. Month 13 is widened to 14, so the annual run
     * also includes entries stored with MES 13 or 14, while mes 6 stays 6.
     */
    public void movimentoMes14(Map param){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + (this.mes==13?14:this.mes) + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.MES <= " + (this.mes==13?14:this.mes) + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";
                
        // Parenthesised for the same reason as in movimentoJaneiro, so the OR stays inside the
        // account filter.
        String where_sql = "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101' or " +
                "substring(p.ID_PLANO from 1 for 5) = '11112')";
        
        String cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("f39", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', '1111119', '1111150')";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("f40", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("f41", valor_devedor - valor_credor);

        where_sql = "\nand substring(p.ID_PLANO from 1 for 7) in " +
                "('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if(qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if(qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("f42", valor_devedor - valor_credor);

    }
    
    /**
     * Fills four keys per account group: h is the debit total, i is the credit total, j is credit
     * minus debit when credit is larger, and l is debit minus credit otherwise. Only one of j and
     * l is written per group. The j values add up in resultado_c and the l values in resultado_d,
     * and these two sums become c34 and f34. Groups 211, 212, 213, 3 and 4 have their totals
     * adjusted by other accounts first.
     */
    private void resultadoExtra(Map param) {
        // Running totals of the j and l amounts across all groups, both starting at zero.
        double resultado_c = 0;
        double resultado_d = 0;
        // Left joins keep diary entries that have no commitment, unlike saldoDespesa. Where a
        // filter on de.ID_DESPESA is appended, rows with no expense have a null code, fail the
        // comparison and drop out.
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                            "from CONTABIL_DIARIO d\n" +
                            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                            "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
                            "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
                            "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                            "and d.ID_ORGAO in (" + this.orgao + ")";

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
                "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
                "where d.ID_EXERCICIO = " + this.id_exercicio + "\n" +
                "and d.ID_ORGAO in (" + this.orgao + ")";

        // The month and TIPO conditions sit in each filter instead of the base query, because some
        // filters below cap the month at 12 and some leave out the TIPO test.
        String where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '112'"+
            "\nand d.TIPO <> 'ABE'";
        String cmd_sql = sql_devedor + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        
        double valor_c12 = 0;
        if(qry.next()){
            valor_c12 = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d12 = 0;
        if(qry.next()) {
            valor_d12 = qry.getDouble("TOTAL");
        }
        
        // valor_c12 comes from the debit query and valor_d12 from the credit query, so h12 holds
        // the debit total and i12 the credit total.
        param.put("h12", valor_c12);
        param.put("i12", valor_d12);

        
        // Debit 500 and credit 800 give j12 = 300 and add 300 to resultado_c. Debit 800 and credit
        // 500 give l12 = 300. Equal totals take the else branch, so l12 = 0 is written and no j12
        // key exists.
        if(valor_d12 > valor_c12) {
            resultado_c = (valor_d12 - valor_c12);
            param.put("j12", (valor_d12 - valor_c12));
        }
        else {
            resultado_d = (valor_c12 - valor_d12);
            param.put("l12", (valor_c12 - valor_d12));
        }
        
        // Groups 113, 114, 115 and 119 repeat the 112 pattern unchanged, writing keys 13 to 16.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '113'"+
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c13 = 0;
        if(qry.next()){
            valor_c13 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d13 = 0;
        if(qry.next()) {
            valor_d13 = qry.getDouble("TOTAL");
        }
        
        param.put("h13", valor_c13);
        param.put("i13", valor_d13);

        if(valor_d13 > valor_c13) {
            resultado_c += (valor_d13 - valor_c13);
            param.put("j13", valor_d13 - valor_c13);
        }
        else {
            resultado_d += (valor_c13 - valor_d13);
            param.put("l13", (valor_c13 - valor_d13));
        }
        
         where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '114'"+
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c14 = 0;
        if(qry.next()){
            valor_c14 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d14 = 0;
        if(qry.next()) {
            valor_d14 = qry.getDouble("TOTAL");
        }
        
        param.put("h14", valor_c14);
        param.put("i14", valor_d14);

        if(valor_d14 > valor_c14) {
            resultado_c += (valor_d14 - valor_c14);
            param.put("j14", valor_d14 - valor_c14);
        }
        else {
            resultado_d += (valor_c14 - valor_d14);
            param.put("l14", valor_c14 - valor_d14);
        }

        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '115'"+
            "\nand d.TIPO <> 'ABE'";   
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c15 = 0;
        if(qry.next()){
            valor_c15 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d15 = 0;
        if(qry.next()) {
            valor_d15 = qry.getDouble("TOTAL");
        }
        
        param.put("h15", valor_c15);
        param.put("i15", valor_d15);

        if(valor_d15 > valor_c15) {
            resultado_c += (valor_d15 - valor_c15);
            param.put("j15", valor_d15 - valor_c15);
        }
        else {
            resultado_d +=(valor_c15 - valor_d15);
            param.put("l15", valor_c15 - valor_d15);
        }
      
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '119'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c16 = 0;
        if(qry.next()){
            valor_c16 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d16 = 0;
        if(qry.next()) {
            valor_d16 = qry.getDouble("TOTAL");
        }
        
        param.put("h16", valor_c16);
        param.put("i16", valor_d16);

        if(valor_d16 > valor_c16) {
            resultado_c += (valor_d16 - valor_c16);
            param.put("j16", valor_d16 - valor_c16);
        }
        else {
            resultado_d += (valor_c16 - valor_d16);
            param.put("l16", valor_c16 - valor_d16);
        }

        // The 121 group writes keys numbered 18 (h18, i18, j18 or l18), and the 122 group that
        // follows writes 19. No key numbered 17 is written in this method.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '121'"+
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c17 = 0;
        if(qry.next()){
            valor_c17 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d17 = 0;
        if(qry.next()) {
            valor_d17 = qry.getDouble("TOTAL");
        }
        
        param.put("h18", valor_c17);
        param.put("i18", valor_d17);

        if(valor_d17 > valor_c17) {
            resultado_c += (valor_d17 - valor_c17);
            param.put("j18", valor_d17 - valor_c17);
        }
        else {
            resultado_d += (valor_c17 - valor_d17);
            param.put("l18", valor_c17 - valor_d17);
        }

        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '122'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c19 = 0;
        if(qry.next()){
            valor_c19 = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d19 = 0;
        if(qry.next()) {
            valor_d19 = qry.getDouble("TOTAL");
        }
        
        param.put("h19", valor_c19);
        param.put("i19", valor_d19);

        if(valor_d19 > valor_c19) {
            resultado_c += (valor_d19 - valor_c19);
            param.put("j19", valor_d19 - valor_c19);
        }
        else {
            resultado_d += (valor_c19 - valor_d19);
            param.put("l19", valor_c19 - valor_d19);
        }
  
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '123'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c20 = 0;
        if(qry.next()){
            valor_c20 = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d20 = 0;
        if(qry.next()) {
            valor_d20 = qry.getDouble("TOTAL");
        }
        
        param.put("h20", valor_c20);
        param.put("i20", valor_d20);

        if(valor_d20 > valor_c20) {
            resultado_c += (valor_d20 - valor_c20);
            param.put("j20", valor_d20 - valor_c20);
        }
        else {
            resultado_d += (valor_c20 - valor_d20);
            param.put("l20", valor_c20 - valor_d20);
        }
    
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '124'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c21 = 0;
        if(qry.next()){
            valor_c21 = qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d21 = 0;
        if(qry.next()) {
            valor_d21 = qry.getDouble("TOTAL");
        }
        
        param.put("h21", valor_c21);
        param.put("i21", valor_d21);

        if(valor_d21 > valor_c21) {
            resultado_c += (valor_d21 - valor_c21);
            param.put("j21", valor_d21 - valor_c21);
        }
        else {
            resultado_d += (valor_c21 - valor_d21);
            param.put("l21", valor_c21 - valor_d21);
        }
        
        // Row 211 changes both totals. The debit total is reduced by the credit-minus-debit
        // balance of the 891 accounts, and the credit total by the debit-minus-credit balance of
        // the 531 accounts. Both adjustments are limited to expense codes whose second character
        // is 1.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '211'"+
             "\nand d.tipo <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c23 = 0;
        if(qry.next()){
            valor_c23 = qry.getDouble("TOTAL");
        }
        // The 891 adjustment uses the month capped at 12, the same window as saldoDespesaDezembro,
        // and for this row it has no TIPO condition.
        where_sql = "\nand d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
            "and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '1'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_891_d = 0;
        if(qry.next()){
            valor_891_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
            "and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '1'";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_891_c = 0;
        if(qry.next()){
            valor_891_c = qry.getDouble("TOTAL");
        }
        // Debit 1000 on 211 with 891 credit 300 and debit 100 gives h23 = 1000 - (300 - 100) =
        // 800.
        valor_c23 -= (valor_891_c - valor_891_d);
        
        param.put("h23", valor_c23);
        
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '211'"+
            "\nand d.tipo <> 'ABE'";
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d23 = 0;
        if(qry.next()) {
            valor_d23 = qry.getDouble("TOTAL");
        }
        
        // The 531 adjustment uses the uncapped month, the same window as saldoDespesa.
        where_sql = "\nand d.MES <= " + this.mes + "\n" +
            "and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '1'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_531_d = 0;
        if(qry.next()){
            valor_531_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes + "\n" +
            "and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '1'";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_531_c = 0;
        if(qry.next()){
            valor_531_c = qry.getDouble("TOTAL");
        }
        // Credit 2000 on 211 with 531 debit 700 and credit 200 gives i23 = 2000 - (700 - 200) =
        // 1500. With h23 = 800 that yields j23 = 700.
        valor_d23 -= (valor_531_d - valor_531_c);
        
        param.put("i23", valor_d23);
        
        // The comparison runs only after both adjustments, so the adjusted totals decide between
        // j23 and l23.
        if(valor_d23 > valor_c23) {
            resultado_c += (valor_d23 - valor_c23);
            param.put("j23", valor_d23 - valor_c23);
        }
        else {
            resultado_d += (valor_c23 - valor_d23);
            param.put("l23", valor_c23 - valor_d23);
        }
        
        // Row 212 has the same shape as 211 for expense codes with second character 2, and both
        // adjustments here also leave out TIPO 'ABE' entries.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '212'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c24 = 0;
        if(qry.next()){
            valor_c24 = qry.getDouble("TOTAL");
        }
        where_sql = "\nand d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
            "and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '2'" +
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_d = 0;
        if(qry.next()){
            valor_891_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
            "and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '2'" +
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_c = 0;
        if(qry.next()){
            valor_891_c = qry.getDouble("TOTAL");
        }
        
        valor_c24 -= (valor_891_c - valor_891_d);
        param.put("h24", valor_c24);
        
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '212'" +
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d24 = 0;
        if(qry.next()) {
            valor_d24 = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes + "\n" +
            "and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '2'" +
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_d = 0;
        if(qry.next()){
            valor_531_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes + "\n" +
            "and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) = '2'" +
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_c = 0;
        if(qry.next()){
            valor_531_c = qry.getDouble("TOTAL");
        }
        valor_d24 -= (valor_531_d - valor_531_c);
        
        param.put("i24", valor_d24);
        
        if(valor_d24 > valor_c24) {
            resultado_c += (valor_d24 - valor_c24);
            param.put("j24", valor_d24 - valor_c24);
        }
        else {
            resultado_d += (valor_c24 - valor_d24);
            param.put("l24", valor_c24 - valor_d24);
        }

        // Row 213 adjusts by expense codes whose second character is 3, 4, 5 or 6. Its 891
        // adjustment leaves out 'ABE' entries, but its 531 adjustment does not.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '213'"+
            "\nand d.tipo <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c25 = 0;
        if(qry.next()){
            valor_c25 = qry.getDouble("TOTAL");
        }
        where_sql = "\nand d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
            "and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')" +
            "\nand d.tipo <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_d = 0;
        if(qry.next()){
            valor_891_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + (this.mes==13?12:this.mes) + "\n" +
            "and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')" +
            "\nand d.tipo <> 'ABE'";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_891_c = 0;
        if(qry.next()){
            valor_891_c = qry.getDouble("TOTAL");
        }
        valor_c25 -= (valor_891_c - valor_891_d);
        
        param.put("h25", valor_c25);
        
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '213'"+
            "\nand d.tipo <> 'ABE'";
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d25 = 0;
        if(qry.next()) {
            valor_d25 = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes + "\n" +
            "and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')"; 
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_d = 0;
        if(qry.next()){
            valor_531_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes + "\n" +
            "and substring(p.ID_PLANO from 1 for 4) in ('5317', '5327') " +
            "\nand substring(de.ID_DESPESA from 2 for 1) in ('3', '4', '5', '6')";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_531_c = 0;
        if(qry.next()){
            valor_531_c = qry.getDouble("TOTAL");
        }
        // The 531 balance is taken as debit minus credit and subtracted from the credit total, the
        // same order as in rows 211 and 212.
        valor_d25 -= (valor_531_d - valor_531_c);
        
        param.put("i25", valor_d25);
        
        if(valor_d25 > valor_c25) {
            resultado_c += (valor_d25 - valor_c25);
            param.put("j25", valor_d25 - valor_c25);
        }
        else {
            resultado_d += (valor_c25 - valor_d25);
            param.put("l25", valor_c25 - valor_d25);
        }
    
        // Groups 214 and 217 follow the plain 112 pattern with no adjustment.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '214'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c26 = 0;
        if(qry.next()){
            valor_c26 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d26 = 0;
        if(qry.next()) {
            valor_d26 = qry.getDouble("TOTAL");
        }
        
        param.put("h26", valor_c26);
        param.put("i26", valor_d26);
        
        if(valor_d26 > valor_c26) {
            resultado_c += (valor_d26 - valor_c26);
            param.put("j26", valor_d26 - valor_c26);
        }
        else {
            resultado_d += (valor_c26 - valor_d26);
            param.put("l26", valor_c26 - valor_d26);
        }
  
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '217'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c27 = 0;
        if(qry.next()){
            valor_c27 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d27 = 0;
        if(qry.next()) {
            valor_d27 = qry.getDouble("TOTAL");
        }
        
        param.put("h27", valor_c27);
        param.put("i27", valor_d27);
        
        if(valor_d27 > valor_c27) {
            resultado_c += (valor_d27 - valor_c27);
            param.put("j27", valor_d27 - valor_c27);
        }
        else {
            resultado_d += (valor_c27 - valor_d27);
            param.put("l27", valor_c27 - valor_d27);
        }
        
        
        // Row 218 leaves out accounts with prefix 21881. Those accounts are reported on their own
        // as c32 and f32 by movimentoCredito and movimentoDebito.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '218' " +
            "\nand substring(p.ID_PLANO from 1 for 5) <> '21881'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c28 = 0;
        if(qry.next()){
            valor_c28 = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '218' " +
            "\nand substring(p.ID_PLANO from 1 for 5) <> '21881'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d28 = 0;
        if(qry.next()) {
            valor_d28 = qry.getDouble("TOTAL");
        }
        
        param.put("h28", valor_c28);
        param.put("i28", valor_d28);
        
        if(valor_d28 > valor_c28) {
            resultado_c += (valor_d28 - valor_c28);
            param.put("j28", valor_d28 - valor_c28);
        }
        else {
            resultado_d += (valor_c28 - valor_d28);
            param.put("l28", valor_c28 - valor_d28);
        }
     
        // Groups 221, 222, 223, 224, 227, 228 and 229 follow the plain pattern, writing keys 30 to
        // 36.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '221'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c30 = 0;
        if(qry.next()){
            valor_c30 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d30 = 0;
        if(qry.next()) {
            valor_d30 = qry.getDouble("TOTAL");
        }

        param.put("h30", valor_c30);
        param.put("i30", valor_d30);
        
        if(valor_d30 > valor_c30) {
            resultado_c += (valor_d30 - valor_c30);
            param.put("j30", valor_d30 - valor_c30);
        }
        else {
            resultado_d += (valor_c30 - valor_d30);
            param.put("l30", valor_c30 - valor_d30);
        }
         
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '222'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c31 = 0;
        if(qry.next()){
            valor_c31 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d31 = 0;
        if(qry.next()) {
            valor_d31 = qry.getDouble("TOTAL");
        }

        param.put("h31", valor_c31);
        param.put("i31", valor_d31);
        
        if(valor_d31 > valor_c31) {
            resultado_c += (valor_d31 - valor_c31);
            param.put("j31", valor_d31 - valor_c31);
        }
        else {
            resultado_d += (valor_c31 - valor_d31);
            param.put("l31", valor_c31 - valor_d31);
        }
    
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '223'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c32 = 0;
        if(qry.next()){
            valor_c32 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d32 = 0;
        if(qry.next()) {
            valor_d32 = qry.getDouble("TOTAL");
        }

        param.put("h32", valor_c32);
        param.put("i32", valor_d32);
        
        if(valor_d32 > valor_c32) {
            resultado_c += (valor_d32 - valor_c32);
            param.put("j32", valor_d32 - valor_c32);
        }
        else {
            resultado_d += (valor_c32 - valor_d32);
            param.put("l32", valor_c32 - valor_d32);
        }
       
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '224'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c33 = 0;
        if(qry.next()){
            valor_c33 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d33 = 0;
        if(qry.next()) {
            valor_d33 = qry.getDouble("TOTAL");
        }

        param.put("h33", valor_c33);
        param.put("i33", valor_d33);
        
        if(valor_d33 > valor_c33) {
            resultado_c += (valor_d33 - valor_c33);
            param.put("j33", valor_d33 - valor_c33);
        }
        else {
            resultado_d += (valor_c33 - valor_d33);
            param.put("l33", valor_c33 - valor_d33);
        }
     
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '227'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c34 = 0;
        if(qry.next()){
            valor_c34 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d34 = 0;
        if(qry.next()) {
            valor_d34 = qry.getDouble("TOTAL");
        }

        param.put("h34", valor_c34);
        param.put("i34", valor_d34);
        
        if(valor_d34 > valor_c34) {
            resultado_c += (valor_d34 - valor_c34);
            param.put("j34", valor_d34 - valor_c34);
        }
        else {
            resultado_d += (valor_c34 - valor_d34);
            param.put("l34", valor_c34 - valor_d34);
        }
     
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '228'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c35 = 0;
        if(qry.next()){
            valor_c35 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d35 = 0;
        if(qry.next()) {
            valor_d35 = qry.getDouble("TOTAL");
        }

        param.put("h35", valor_c35);
        param.put("i35", valor_d35);
        
        if(valor_d35 > valor_c35) {
            resultado_c += (valor_d35 - valor_c35);
            param.put("j35", valor_d35 - valor_c35);
        }
        else {
            resultado_d += (valor_c35 - valor_d35);
            param.put("l35", valor_c35 - valor_d35);
        }
       
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 3) = '229'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c36 = 0;
        if(qry.next()){
            valor_c36 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d36 = 0;
        if(qry.next()) {
            valor_d36 = qry.getDouble("TOTAL");
        }

        param.put("h36", valor_c36);
        param.put("i36", valor_d36);
        
        if(valor_d36 > valor_c36) {
            resultado_c += (valor_d36 - valor_c36);
            param.put("j36", valor_d36 - valor_c36);
        }
        else {
            resultado_d += (valor_c36 - valor_d36);
            param.put("l36", valor_c36 - valor_d36);
        }
        
        // This group matches on a two-character prefix, so every account starting 23 counts. It
        // writes key 37.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 2) = '23'"+
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_c37 = 0;
        if(qry.next()){
            valor_c37 = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_d37 = 0;
        if(qry.next()) {
            valor_d37 = qry.getDouble("TOTAL");
        }
        
        param.put("h37", valor_c37);
        param.put("i37", valor_d37);
        
        if(valor_d37 > valor_c37) {
            resultado_c += (valor_d37 - valor_c37);
            param.put("j37", valor_d37 - valor_c37);
        }
        else {
            resultado_d += (valor_c37 - valor_d37);
            param.put("l37", valor_c37 - valor_d37);
        }
        
        // Group 3 reads the plain debit and credit totals first. The debit side is then reduced by
        // two balances computed just below.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 1) = '3'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_3_d = 0;
        if(qry.next()){
            valor_3_d = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 1) = '3'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_3_c = 0;
        if(qry.next()) {
            valor_3_c = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes + "\n" + 
            "and substring(p.ID_PLANO FROM 1 FOR 7) in ('3511201', '3511202') " +
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_351_d = 0;
        if(qry.next()){
            valor_351_d = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_351_c = 0;
        if(qry.next()){
            valor_351_c = qry.getDouble("TOTAL");
        }
        // Debit minus credit over accounts 3511201 and 3511202.
        double saldo_351 = (valor_351_d - valor_351_c);
        
        // This block matches the five-character prefix 62213 even though its variables are named
        // 6213. The balance is credit minus debit.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 5) = '62213'"+
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_6213_d = 0;
        if(qry.next()){
            valor_6213_d = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_6213_c = 0;
        if(qry.next()) {
            valor_6213_c = qry.getDouble("TOTAL");
        }
        
        double saldo_6213 = valor_6213_c - valor_6213_d;
        
        // Debit total 10000, 62213 balance 1500 and 351 balance 500 give h38 = 10000 - (1500 +
        // 500) = 8000. i38 is the unadjusted credit total.
        double valor_c38 = valor_3_d - (saldo_6213 + saldo_351);
        double valor_d38 = valor_3_c;

        param.put("h38", valor_c38);
        param.put("i38", valor_d38);
        
        if(valor_d38 > valor_c38) {
            resultado_c += (valor_d38 - valor_c38);
            param.put("j38", valor_d38 - valor_c38);
        }
        else {
            resultado_d += (valor_c38 - valor_d38);
            param.put("l38", valor_c38 - valor_d38);
        }
       
        // Group 4 mirrors group 3: the credit total is reduced, while the debit total is used as
        // read.
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 1) = '4'"+
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_4_c = 0;
        if(qry.next()){
            valor_4_c = qry.getDouble("TOTAL");
        }
        
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 1) = '4'"+
            "\nand d.TIPO <> 'ABE'";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_4_d = 0;
        if(qry.next()) {
            valor_4_d = qry.getDouble("TOTAL");
        }
        
        // The parentheses keep the OR within the account test. saldo_451 is credit minus debit
        // over 4511201, 4511202 and every account with prefix 6212.
        where_sql = "\nand d.MES <= " + this.mes + "\n" + 
            "and (substring(p.ID_PLANO from 1 for 7) in ('4511201', '4511202') or substring(p.ID_PLANO from 1 for 4) = '6212')" +
            "\nand d.TIPO <> 'ABE'";
        
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        
        double valor_451_d = 0;
        if(qry.next()){
            valor_451_d = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        double valor_451_c = 0;
        if(qry.next()){
            valor_451_c = qry.getDouble("TOTAL");
        }
        double saldo_451 = (valor_451_c - valor_451_d);
        
        //Saldo 6.2.1.3
        where_sql = "\nand d.MES <= " + this.mes +
            "\nand substring(p.ID_PLANO from 1 for 4) = '6213'" +
            "\nand d.TIPO <> 'ABE'";
        
        // Reuses the variables from row 38, overwriting them with the balance for prefix 6213
        // (four characters) instead of 62213.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_6213_d = 0;
        if(qry.next()){
            valor_6213_d = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_6213_c = 0;
        if(qry.next()) {
            valor_6213_c = qry.getDouble("TOTAL");
        }
        
        saldo_6213 = valor_6213_c - valor_6213_d;
        
        double valor_c39 = valor_4_d;
        // Credit total 12000, 6213 balance 1000 and 451 balance 2000 give i39 = 12000 - (1000 +
        // 2000) = 9000. h39 is the plain debit total.
        double valor_d39 = valor_4_c - (saldo_6213 + saldo_451);
        
        param.put("h39", valor_c39);
        param.put("i39", valor_d39);
        
        if(valor_d39 > valor_c39) {
            resultado_c += (valor_d39 - valor_c39);
            param.put("j39", valor_d39 - valor_c39);
        }
        else {
            resultado_d += (valor_c39 - valor_d39);
            param.put("l39", valor_c39 - valor_d39);
        }
        
        // c34 is the sum of every j written above and f34 the sum of every l. For example, j12 =
        // 300 and j13 = 200 with l14 = 50 give c34 = 500 and f34 = 50.
        param.put("c34", resultado_c);
        param.put("f34", resultado_d);
        
    }

    /**
     * Minimal JasperReports data source that walks a list of maps with a cursor. It serves only
     * the "listar" field. As an inner class, each instance also keeps a reference to the report
     * object that created it.
     */
    public class FinanceiroDataSource implements JRDataSource{
        /**
         * Each element is expected to be a Map whose "listar" entry is a List, as built in
         * exibirRelatorio.
         */
        private List itens;
        /**
         * Cursor before the first element, so the first next() moves it to index 0.
         */
        private int i = -1;

        /**
         * Keeps the caller's list reference as given and iterates it in place.
         */
        public FinanceiroDataSource(List arrayitens){
            itens = arrayitens;
        }

        /**
         * Advances first and then tests, so a one-element list gives true once and then false, and
         * an empty list gives false straight away.
         */
        public boolean next() throws JRException {
            i++;
            return (i < itens.size());
        }

        /**
         * Must be called only after next() has returned true. Before that the cursor is -1, and
         * the list lookup fails.
         */
        public Object getFieldValue(JRField campo) throws JRException {
            // A new JRBeanCollectionDataSource is built on each call over the current map's
            // "listar" list. The report can therefore iterate the nested rows through this field.
            if("listar".equals(campo.getName())) {
                return new JRBeanCollectionDataSource((List) ((Map) itens.get(i)).get("listar"));
            }
            

            // Any field other than "listar" yields null, so the report can read nothing else from
            // this data source.
            return null;
        }
    }
}
