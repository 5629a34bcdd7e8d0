/*
 * Builds a report of unpaid and processed prior-year expense balances, grouped by expense
 * category, and either shows it on screen or sends it to the printer. The flow is construction,
 * then exibirRelatorio. That method loads the organ header, the three signatures and the organ
 * list into a parameter map. It then calls preenchimento, which adds the C, D, F and G cell values
 * by summing CONTABIL_DIARIO debits and credits for account-plan and expense-code prefixes.
 * Finally it fills bal_anexo12_2_Despesas.jasper with an OrcamentarioDataSource. Every query
 * shares acesso, the raw orgao IN-list fragment, mes and the id_exercicio captured at
 * construction, and one progress dialog.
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
import java.util.Vector;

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
 * One instance serves one report run: exibirRelatorio does all the work and disposes the progress
 * dialog at its end, so the instance is not meant to be run again afterwards.
 */
public class RptDemonsRestosPagarAnexoXII_2_MCASP {

    /**
     * Database gateway behind every query in this class, both the ResultSet-style getQuery and the
     * EddyDataSource.Query-style newQuery.
     */
    private Acesso acesso;
    /**
     * Created by both constructors, but only the second one shows it. preenchimento advances it
     * from 21 to 31 in either case, and exibirRelatorio disposes it after viewing, printing or
     * failing.
     */
    private DlgProgresso progress;    
    
    private String cmd = "";
    private String ano;
    /**
     * Month bound for the non-opening queries (d.mes <= mes). It also selects the MENSAL or
     * ACUMULADO label and the month name shown on the report.
     */
    private int mes;
    /**
     * Pasted verbatim inside SQL IN (...) clauses, so it must already be a valid list such as
     * 'x','y'. exibirRelatorio strips its single quotes and compares the result with 010000 to
     * pick the power label: "'010000'" gives Legislativo, while "'010000','020000'" becomes
     * 010000,020000 and gives Executivo.
     */
    private String orgao;
    /**
     * True unless the second constructor passes false. It chooses between the on-screen viewer and
     * direct printing.
     */
    private Boolean ver_tela = true;
    
    /**
     * Copied from Global.exercicio when the object is created, so a later change to
     * Global.exercicio does not affect an instance that already exists.
     */
    private int id_exercicio = Global.exercicio;
    
    //Totais receita
    private double total_receita_c, total_receita_d, total_receita_e;
    //Totais despesa
    private double total_despesa_c, total_despesa_d, total_despesa_e;

    /**
     * Keeps the default on-screen mode and creates the progress dialog without showing it.
     * setProgress and dispose are still called on it later.
     */
    public RptDemonsRestosPagarAnexoXII_2_MCASP(Acesso acessoDados, int mes, String orgao){
      
        this.acesso = acessoDados;            
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
    }

    /**
     * Shows the progress dialog before any query runs, because the whole report is built
     * afterwards on the calling thread.
     */
    public RptDemonsRestosPagarAnexoXII_2_MCASP(Acesso acessoDados, boolean visualizar, int mes, String orgao){         
        this.acesso = acessoDados;  
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");  
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once through its own Graphics, so the label appears even though the
        // long queries that follow keep the event thread from repainting.
        progress.update(progress.getGraphics());         
        progress.setMaxProgress(34);          
    }

    /**
     * Collects every report parameter, fills the compiled report and then displays or prints it.
     * Failures while reading the organ header or the organ list are only printed to the console,
     * and the run goes on with null or empty values. Failures while filling or outputting the
     * report show an error dialog.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        // Only the first matching row is read. If there is no row or a read fails, the exception
        // is printed and name, city, state and logo bytes stay null, and the report is still
        // filled with those nulls.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
                
        ImageIcon brasao = new javax.swing.ImageIcon();
        // The logo image is built, and the logo parameter is added, only when the organ has
        // coat-of-arms bytes. Otherwise the report receives no logo key at all.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }        
        // The footer stamp is the user name, then " - ", then the current date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - " ;
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        if (brasao_bytes != null) parametros.put("logo", brasao.getImage()); 
        parametros.put("municipio", cidade);
        
        if (orgao.replace("'", "").equals("010000"))
            parametros.put("poder", "Legislativo");
        else
            parametros.put("poder", "Executivo");
        
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        
        parametros.put("exercicio", String.valueOf(id_exercicio));
        // The month is narrowed to byte for Util.getNomeMes. That cast is harmless for month
        // numbers in the 0 to 12 range.
        parametros.put("mes", Util.getNomeMes((byte)mes));
        
        // Any positive month is labelled MENSAL. Zero or a negative value is labelled ACUMULADO.
        if (mes > 0)
            parametros.put("referencia", "MENSAL");
        else
            parametros.put("referencia", "ACUMULADO");
                
        if (brasao_bytes != null) parametros.put("img", gif_data);   
        
        // Signature names and titles for the footer come from the row of the current exercise, one
        // name and title pair for each of the three assina slots.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, "
                + "ASSINATURA3, CARGO_ASSINA3 "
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
        
        // Builds one text line per selected organ, ordered by id: the id formatted with
        // Util.mascarar and the ##.##.## pattern, then " - ", then the name, then a newline. If no
        // organ matches, the parameter is an empty string.
        sql = "SELECT ID_ORGAO, NOME "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("+orgao+") order by 1";

        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while(qry.next()){
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1))+" - "+qry.getString(2)+"\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }   
        parametros.put("nome_orgao", nome_do_orgao);
        
        // Must run before fillReport, because it adds the C, D, F and G cell values to this same
        // map and the report reads them as parameters.
        preenchimento(parametros);
        
        // Only feeds the nested list. Each EXERCICIO row with this id becomes one map holding
        // exercicio, and all of them sit under the listar key of a single outer record.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+ id_exercicio;

        qry = acesso.getQuery(sql);

        try {
            HashMap fields = new HashMap();
            ArrayList<HashMap> lst_1 = new ArrayList<>();
            
            while (qry.next()) {
                HashMap fields_1 = new HashMap();
                fields_1.put("exercicio", qry.getString(1));

                lst_1.add(fields_1);
            }
            fields.put("listar", lst_1);            
            ArrayList <HashMap>lst = new ArrayList<>();
            lst.add(fields);
            
            // The outer list holds exactly one map, so the main report sees one record whose
            // listar field supplies the inner rows.
            OrcamentarioDataSource ds = new OrcamentarioDataSource(lst);
            // The compiled report is loaded from the classpath. If the resource is absent, the
            // stream is null, the fill throws, and the catch below shows the error dialog.
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_anexo12_2_Despesas.jasper"), parametros, ds);

            // The viewer is opened non-modal, with false so that closing it does not exit the
            // application. The print path hides the dialog first and prints without a
            // printer-selection dialog.
            if (ver_tela) {
               
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);                
               
            }
        } catch (Exception e) {
             JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
    // Runs after both output paths and after a caught failure, so the dialog is released on every
    // path that reaches the end of the method.
    progress.dispose();
   }

   /**
     * Preenche os parâmetros do relatório com os saldos das contas.
     *
     * @param param
     */
   public void preenchimento(Map param) {
       
       // Reset to zero before each query pair, so a query that returns no row yields 0 instead of
       // keeping the previous cell's value.
       double valor_devedor = 0; 
       double valor_credor = 0; 
       
       // Debit-side template: journal entries whose debit account matches the plan filter, limited
       // to the exercise, the orgao list and months up to mes. The left joins reach the expense
       // code, and the appended filter on de.ID_DESPESA keeps only entries that have a matching
       // expense.
       String sql_devedor = 
               "SELECT sum(d.VALOR) AS TOTAL\n" +
               "from CONTABIL_DIARIO d\n" +
               "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
               "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
               "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
               "where d.ID_EXERCICIO = "+id_exercicio+"\n" +
               "and d.ID_ORGAO in ("+orgao+")" +
               "\nand d.mes <= "+mes;       
       
       // Same as the debit template, but the plan account is joined on the credit account
       // (ID_CREDORA) instead.
       String sql_credor =
               "SELECT sum(d.VALOR) AS TOTAL\n" +
               "from CONTABIL_DIARIO d\n" +
               "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
               "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
               "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
               "where d.ID_EXERCICIO = "+id_exercicio+"\n" +
               "and d.ID_ORGAO in ("+orgao+")" +
               "\nand d.mes <= "+mes;          
       
       // Opening-entry variant: only entries with tipo ABE are summed, and there is no month
       // bound, so these cells do not change with mes.
       String sql_devedor_abe = 
               "SELECT sum(d.VALOR) AS TOTAL\n" +
               "from CONTABIL_DIARIO d\n" +
               "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
               "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
               "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
               "where d.ID_EXERCICIO = "+id_exercicio+"\n" +
               "and d.ID_ORGAO in ("+orgao+")" +         
               "\nand d.tipo = 'ABE'";               
       
       // Credit-side counterpart of the opening-entry template, also limited to tipo ABE with no
       // month bound.
       String sql_credor_abe =
               "SELECT sum(d.VALOR) AS TOTAL\n" +
               "from CONTABIL_DIARIO d\n" +
               "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
               "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
               "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
               "where d.ID_EXERCICIO = "+id_exercicio+"\n" +
               "and d.ID_ORGAO in ("+orgao+")" +
               "\nand d.tipo = 'ABE'";     
       
       // Each block below appends a plan-prefix filter and an expense-prefix filter to one
       // template pair. The cell rows map to expense prefixes as follows: 11 to 31, 12 to 32, 13
       // to 33, 16 to 44, 17 to 45 and 18 to 46.
       String where_sql = "";
       String cmd_sql = "";
       //c11 - atribuir 5312 ou 5322 de 31
       where_sql =
                "\nand (p.ID_PLANO like '5312%' OR p.ID_PLANO like '5322%')"+
                "\nand de.ID_DESPESA like '31%'";
        
       // The where fragment starts with a newline and AND, so it can be appended directly after
       // the template's last condition.
       cmd_sql = sql_devedor_abe + where_sql;        
       EddyDataSource.Query qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       // Column C is opening debit minus opening credit. For example, debit 1000 and credit 200
       // give C11 = 800, which also starts total_despesa_c.
       param.put("C11", (valor_devedor - valor_credor));
       // Plain assignment rather than +=, so the totals restart on each call. Rows 12 to 18 then
       // add to them.
       total_despesa_c = (valor_devedor - valor_credor);
       
       //d11 - atribuir 5317 ou 5327 de 31
       where_sql =
                "\nand (p.ID_PLANO like '5317%' OR p.ID_PLANO like '5327%')"+
                "\nand de.ID_DESPESA like '31%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       // Column D takes the opening debit sum alone. total_despesa_d, however, adds debit minus
       // credit: debit 500 and credit 100 give D11 = 500 but add 400 to the total.
       param.put("D11", (valor_devedor));
       
       total_despesa_d = (valor_devedor - valor_credor);
       
       // Progress values 21 to 31 are set as groups of cells finish, within the maximum of 34 set
       // in the second constructor.
       progress.setProgress(21);
       
       //f11 - atribuir 8912203 ou 8912102 de 31
       where_sql =
                "\nand (p.ID_PLANO like '8912203%' OR p.ID_PLANO like '8912102%')"+
                "\nand de.ID_DESPESA like '31%'";

       // Columns F and G use the month-bounded templates rather than the opening-entry ones, so
       // they grow with mes.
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
       // Column F is credit minus debit, the reverse of C. For example, credit 300 and debit 50
       // give F11 = 250.
       param.put("F11", (valor_credor - valor_devedor));
       
       //g11 - atribuir 8912204 ou 8912103 de 31
       where_sql =
                "\nand (p.ID_PLANO like '8912204%' OR p.ID_PLANO like '8912103%')"+
                "\nand de.ID_DESPESA like '31%'";
        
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
       // Column G uses the same credit-minus-debit rule as F, on the 8912204 and 8912103 plan
       // prefixes.
       param.put("G11", (valor_credor - valor_devedor));
       
       progress.setProgress(22);
       
       //c12 - atribuir 5312 ou 5322 de 32
       where_sql =
                "\nand (p.ID_PLANO like '5312%' OR p.ID_PLANO like '5322%')"+
                "\nand de.ID_DESPESA like '32%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       // From row 12 on, each C value is added to the total begun at row 11.
       param.put("C12", (valor_devedor - valor_credor));
       total_despesa_c += (valor_devedor - valor_credor);
       
       //d12 - atribuir 5317 ou 5327 de 32
       where_sql =
                "\nand (p.ID_PLANO like '5317%' OR p.ID_PLANO like '5327%')"+
                "\nand de.ID_DESPESA like '32%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("D12", (valor_devedor));
       // total_despesa_d keeps accumulating debit minus credit, even though the D12 cell shows
       // only the debit.
       total_despesa_d += (valor_devedor - valor_credor);
       
       progress.setProgress(23);
       
       //f12 - atribuir 8912203 ou 8912102 de 32
       where_sql =
                "\nand (p.ID_PLANO like '8912203%' OR p.ID_PLANO like '8912102%')"+
                "\nand de.ID_DESPESA like '32%'";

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
       param.put("F12", (valor_credor - valor_devedor));
       
       //g12 - atribuir 8912204 ou 8912103 de 32
       where_sql =
                "\nand (p.ID_PLANO like '8912204%' OR p.ID_PLANO like '8912103%')"+
                "\nand de.ID_DESPESA like '32%'";
        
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
       param.put("G12", (valor_credor - valor_devedor));
       
       progress.setProgress(24);
       
       //c13 - atribuir 5312 ou 5322 de 33
       where_sql =
                "\nand (p.ID_PLANO like '5312%' OR p.ID_PLANO like '5322%')"+
                "\nand de.ID_DESPESA like '33%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("C13", (valor_devedor - valor_credor));
       total_despesa_c += (valor_devedor - valor_credor);
       
       //d13 - atribuir 5317 ou 5327 de 33
       where_sql =
                "\nand (p.ID_PLANO like '5317%' OR p.ID_PLANO like '5327%')"+
                "\nand de.ID_DESPESA like '33%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("D13", (valor_devedor));
       total_despesa_d += (valor_devedor - valor_credor);
       
       //f13 - atribuir 8912203 ou 8912102 de 33
       where_sql =
                "\nand (p.ID_PLANO like '8912203%' OR p.ID_PLANO like '8912102%')"+
                "\nand de.ID_DESPESA like '33%'";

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
       param.put("F13", (valor_credor - valor_devedor));
       
       //g13 - atribuir 8912204 ou 8912103 de 33
       where_sql =
                "\nand (p.ID_PLANO like '8912204%' OR p.ID_PLANO like '8912103%')"+
                "\nand de.ID_DESPESA like '33%'";
        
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
       param.put("G13", (valor_credor - valor_devedor));
       
       progress.setProgress(25);
       
       //c16 - atribuir 5312 ou 5322 de 44
       where_sql =
                "\nand (p.ID_PLANO like '5312%' OR p.ID_PLANO like '5322%')"+
                "\nand de.ID_DESPESA like '44%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       // Rows 14 and 15 are not filled here, so the report gets no C14, C15 or similar parameters
       // from this method.
       param.put("C16", (valor_devedor - valor_credor));
       total_despesa_c += (valor_devedor - valor_credor);
       
       //d16 - atribuir 5317 ou 5327 de 44
       where_sql =
                "\nand (p.ID_PLANO like '5317%' OR p.ID_PLANO like '5327%')"+
                "\nand de.ID_DESPESA like '44%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("D16", (valor_devedor));
       total_despesa_d += (valor_devedor - valor_credor);
       
       //f16 - atribuir 8912203 ou 8912102 de 44
       where_sql =
                "\nand (p.ID_PLANO like '8912203%' OR p.ID_PLANO like '8912102%')"+
                "\nand de.ID_DESPESA like '44%'";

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
       param.put("F16", (valor_credor - valor_devedor));
       
       //g16 - atribuir 8912204 ou 8912103 de 44
       where_sql =
                "\nand (p.ID_PLANO like '8912204%' OR p.ID_PLANO like '8912103%')"+
                "\nand de.ID_DESPESA like '44%'";
        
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
       param.put("G16", (valor_credor - valor_devedor));
       
       progress.setProgress(28);
       
       //c17 - atribuir 5312 ou 5322 de 45
       where_sql =
                "\nand (p.ID_PLANO like '5312%' OR p.ID_PLANO like '5322%')"+
                "\nand de.ID_DESPESA like '45%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("C17", (valor_devedor - valor_credor));
       total_despesa_c += (valor_devedor - valor_credor);
       
       //d17 - atribuir 5317 ou 5327 de 45
       where_sql =
                "\nand (p.ID_PLANO like '5317%' OR p.ID_PLANO like '5327%')"+
                "\nand de.ID_DESPESA like '45%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("D17", (valor_devedor));
       total_despesa_d += (valor_devedor - valor_credor);
       
       //f17 - atribuir 8912203 ou 8912102 de 45
       where_sql =
                "\nand (p.ID_PLANO like '8912203%' OR p.ID_PLANO like '8912102%')"+
                "\nand de.ID_DESPESA like '45%'";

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
       param.put("F17", (valor_credor - valor_devedor));
       
       //g17 - atribuir 8912204 ou 8912103 de 45
       where_sql =
                "\nand (p.ID_PLANO like '8912204%' OR p.ID_PLANO like '8912103%')"+
                "\nand de.ID_DESPESA like '45%'";
        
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
       param.put("G17", (valor_credor - valor_devedor));
       
       progress.setProgress(30);
       
       //c18 - atribuir 5312 ou 5322 de 46
       where_sql =
                "\nand (p.ID_PLANO like '5312%' OR p.ID_PLANO like '5322%')"+
                "\nand de.ID_DESPESA like '46%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("C18", (valor_devedor - valor_credor));
       total_despesa_c += (valor_devedor - valor_credor);
       
       //d18 - atribuir 5317 ou 5327 de 46
       where_sql =
                "\nand (p.ID_PLANO like '5317%' OR p.ID_PLANO like '5327%')"+
                "\nand de.ID_DESPESA like '46%'";
        
       cmd_sql = sql_devedor_abe + where_sql;        
       qry = acesso.newQuery(cmd_sql);       
       valor_devedor = 0;
       if (qry.next()) {
            valor_devedor = qry.getDouble("TOTAL");
       }
       
       cmd_sql = sql_credor_abe + where_sql;
       qry = acesso.newQuery(cmd_sql);      
       valor_credor = 0;
       if (qry.next()) {
            valor_credor = qry.getDouble("TOTAL");
       }
       param.put("D18", (valor_devedor));
       total_despesa_d += (valor_devedor - valor_credor);
       
       //f18 - atribuir 8912203 ou 8912102 de 46
       where_sql =
                "\nand (p.ID_PLANO like '8912203%' OR p.ID_PLANO like '8912102%')"+
                "\nand de.ID_DESPESA like '46%'";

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
       param.put("F18", (valor_credor - valor_devedor));
       
       //g18 - atribuir 8912204 ou 8912103 de 46
       where_sql =
                "\nand (p.ID_PLANO like '8912204%' OR p.ID_PLANO like '8912103%')"+
                "\nand de.ID_DESPESA like '46%'";
        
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
       param.put("G18", (valor_credor - valor_devedor));
       
       // Leaves the C, D, F and G keys in param and the C and D totals in the instance fields.
       progress.setProgress(31);

   }
   
   /**
    * Minimal Jasper data source over a list of maps. Each map is one outer record, and only its
    * listar entry is exposed, as a nested data source.
    */
   public class OrcamentarioDataSource implements JRDataSource {
    private List itens;
    /**
     * Starts before the first item, so the first next() moves to index 0.
     */
    private int i = -1;

    /**
     * Construtor da classe.
     *
     * @param arrayitens
     */
    public OrcamentarioDataSource(List arrayitens) {
        this.itens = arrayitens;
    }

    /**
     * Método responsáve por mover um cursor para frente.
     *
     * @return true or false - Verdadeiro ou Falso.
     * @throws JRException
     */
    public boolean next() throws JRException {
        // Pre-increments, then checks. With one item, the first call gives i=0 and true, and the
        // second gives i=1 and false. An empty list gives false at once.
        return ++i < itens.size();
    }

    /**
     * Retorna, para o campo "listar", uma fonte de dados com os itens.
     *
     * @param jRField campo solicitado pelo relatório.
     * @return A fonte de dados dos itens, ou null para outros campos.
     * @throws JRException
     */
    public Object getFieldValue(JRField jRField) throws JRException {

        Object value = null;
        String fieldName = jRField.getName();

        if ("listar".equals(fieldName)) {
            // Valid only after next() has returned true. The current item must be a Map whose
            // listar value is a List, or the casts throw. Each call wraps the same list in a new
            // bean data source, one record per element.
            value = new JRBeanCollectionDataSource((List) ((Map) itens.get(i)).get("listar"));
        }

        return value;
    }
}
   
   /**
    * Sums CONTABIL_CREDITO values for fichas of types O, S, E and X in the exercise and the
    * selected organs, joined to CONTABIL_DESPESA so that where_sql can filter on D columns.
    * where_sql is inserted raw and must begin with a space or newline followed by AND. The first
    * column of the first row is converted by Util.extrairDouble.
    */
   public double getMovimento(String where_sql) {
        // Every month number from 1 to 12 passes this bound, so the sum covers the whole year of
        // credit dates rather than stopping at mes.
        String condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= 12";
        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + id_exercicio + "\n"
                + "AND CR.ID_ORGAO IN (" + orgao + ")" 
                + where_sql 
                + condicao;
        
        // SUM with no GROUP BY returns exactly one row, so reading index 0 is enough. A null sum
        // is passed as is to Util.extrairDouble.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }   
   
   /**
    * Same sum as getMovimento, but the join goes to CONTABIL_FUNCAO (alias sf), so where_sql
    * filters on function columns instead of expense columns.
    */
   public double getMovimento1(String where_sql) {
        // Applies the same 1 to 12 month bound as getMovimento, so this sum also covers the whole
        // year.
        String condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= 12";
        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO sf ON sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "WHERE fh.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + id_exercicio + "\n"
                + "AND CR.ID_ORGAO IN (" + orgao + ")" 
                + where_sql 
                + condicao;
        
        // As in getMovimento, the one aggregate row's first column is the result.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
}
