/*
 * Builds an annual financial balance report in JasperReports for one or more selected organs,
 * using ledger entries from CONTABIL_DIARIO for the exercise in Global.exercicio. A constructor
 * normalizes the organ list and sets up a progress dialog. exibirRelatorio then gathers header
 * parameters: organ name, crest, poder and the exercise signatures. It next runs seven collector
 * methods in a fixed order, each appending Tabela rows to one shared list, and fills
 * /rpt/bal_financeiro_detalhado.jasper from that list. Every query shares the quoted orgao list
 * and id_exercicio, so exibirRelatorio must only be called on an instance built by one of the
 * constructors.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.EddyDataSource.Query;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalancoFinanceiroDetalhadoPCASP {
    private Acesso acesso = null;
    private DlgProgresso progress;
    
    private String cmd = "";
    
    private String ano;
    private int mes;
    private String orgao;
    
    /**
     * Controls the output path in exibirRelatorio: true opens a JasperViewer, false sends the
     * report straight to the printer. The first constructor leaves it true.
     */
    private Boolean ver_tela = true;

    private double total_ativo = 0;
    private double total_passivo = 0;
    
    /**
     * Copied from Global.exercicio when the object is created, so a later change to
     * Global.exercicio does not affect an instance already built.
     */
    private int id_exercicio = Global.exercicio;
    
    /**
     * Creates the progress dialog with no owner and leaves it hidden; exibirRelatorio still
     * updates and disposes it.
     */
    public RptBalancoFinanceiroDetalhadoPCASP(Acesso acesso, int mes, String orgao){
        this.acesso = acesso;
        this.mes = mes;
        // The normalized list is concatenated directly into every IN (...) clause below, so it
        // must already be a comma-separated list of quoted values.
        this.orgao = quotarListaOrgaos(orgao);
        
        progress = new DlgProgresso(null);
    }

    /**
     * Shows the progress dialog immediately with range 0..8 so the user sees activity during the
     * long run of queries. exibirRelatorio later narrows the maximum to 7.
     */
    public RptBalancoFinanceiroDetalhadoPCASP(Acesso acesso, boolean visualizar, int mes, String orgao, Dialog dlg){
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.orgao = quotarListaOrgaos(orgao);
        
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setMaxProgress(8);
        progress.setVisible(true);
        // Paints the dialog at once so the label is visible before the queries start.
        progress.update(progress.getGraphics());
    }

    /**
     * Turns a comma-separated organ list into a list ready for an SQL IN clause. Returns null for
     * null input. Input may be bare or already quoted: " '01', 02 " splits into "'01'" and " 02".
     * The first loses its outer quotes, giving 01, and the second is trimmed to 02. The result is
     * Util.quotarStr("01") + ", " + Util.quotarStr("02").
     */
    private static String quotarListaOrgaos(String lista){
        if (lista == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (String item : lista.split(",")) {
            String valor = item.trim();
            // The length check of at least 2 keeps a lone "'" from being treated as a quoted
            // value. Doubled quotes inside are collapsed back to one, so the value reaches
            // Util.quotarStr in its bare form.
            if (valor.length() >= 2 && valor.startsWith("'") && valor.endsWith("'"))
                valor = valor.substring(1, valor.length() - 1).replace("''", "'");
            // The separator is added only between items, never before the first one.
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(Util.quotarStr(valor));
        }
        return sb.toString();
    }
    
    /**
     * Runs the whole report. It builds the parameter map from the organ and exercise tables, then
     * calls the seven collectors in order while advancing the progress bar one step after each. It
     * fills the compiled report from the resulting list and either shows or prints it. The
     * progress dialog is disposed at the end whether the fill succeeded or not.
     */
    public void exibirRelatorio(){
        InputStream gif_data = null;
        String cidade = null, UF = null, setor = null, nome_orgao = null;
       
        //obter nome e brasão do órgão
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // Reads only the first row for the logged-in organ (Global.Orgao.id), not for the selected
        // list. If there is no row or the read fails, the exception is printed and nome_orgao,
        // cidade and UF stay null, yet the report is still produced.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try{
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            UF     = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }catch (Exception e){
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        //converte o brasão
        ImageIcon brasao = new ImageIcon();
        // The icon gets an image only when crest bytes exist. The logo and img parameters below
        // use the same check, so they are simply absent from the map for an organ without a crest.
        if(brasao_bytes != null) //caso o orgão não tenha brasão, deixar em branco
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        //setar usuário/data
        String usuario_data = Global.Usuario.nome + " - ";
        // Footer text is the user name, " - ", then today's date formatted by
        // Util.parseSqlToBrDate.
        usuario_data = usuario_data + Util.parseSqlToBrDate(new java.util.Date());
        
        Map parametros = new HashMap();
        parametros.put("municipio",cidade);
        
        if(brasao_bytes != null) //caso o orgão não tenha brasão, deixar em branco  
            parametros.put("logo", brasao.getImage());
        
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data",usuario_data);
        parametros.put("estado", UF);
        // setor is not assigned anywhere above, so the report receives null for it.
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        
        // The period label is fixed to ANUAL. The collectors filter by month ceilings of 12, 13 or
        // 14 or by opening entries, not by the mes field.
        parametros.put("mes", "ANUAL");
        
        if(brasao_bytes != null)//caso o orgão não tenha brasão, deixar em branco
            parametros.put("img", gif_data);
        
        // The choice follows the logged-in organ id: an id beginning with "01", such as "0101",
        // gives LEGISLATIVO, and any other, such as "0201", gives EXECUTIVO.
        if(Global.Orgao.id.startsWith("01"))
            parametros.put("poder", "LEGISLATIVO");
        else
            parametros.put("poder", "EXECUTIVO");
        
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
        // Signature names and titles come from the exercise row for id_exercicio. The result of
        // next() is not checked before the six reads.
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        //assinaturas cadastradas no exercício
        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);        

        // exibe informações do(s) orgão(s)
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        parametros.put("nome_orgao",nome_do_orgao);
         
        //colocar os dados no relatorio
        List lista = new ArrayList();
        
        // Seven steps, one for each collector call below, so the bar reaches its maximum exactly
        // when the data is complete.
        progress.setMaxProgress(7);

        // The call order fixes the row order: each method appends to the same list, and the bean
        // data source hands rows to the report in list order. The sequence is revenue/expense by
        // source, then registered payables, then settled payables, then deposits in, deposits out,
        // and finally the opening and closing cash balances.
        saldoReceitaOrc(lista);
        progress.setProgress(1);
        saldoDespesa(lista);
        progress.setProgress(2);
        saldoDespesaDezembro(lista);
        progress.setProgress(3);
        movimentoCredito(lista);
        progress.setProgress(4);
        movimentoDebito(lista);
        progress.setProgress(5);
        movimentoJaneiro(lista);
        progress.setProgress(6);
        movimentoMes14(lista);
        progress.setProgress(7);
        

        
        // Each Tabela is read as a bean through getDescricao, getConta and getValor.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        JasperPrint impressao = null;
        try {
            // The compiled report is loaded from the classpath. A missing resource or a fill error
            // lands in the catch below, which shows an error dialog instead of output.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_financeiro_detalhado.jasper"),parametros, ds);

            if(ver_tela){
	           // The false argument keeps closing the viewer from exiting the application.
	           JasperViewer viewer = new JasperViewer(impressao, false);
	           viewer.setVisible(true);
            }
            else{
	           // Hidden before printing. printReport with false prints without opening a print
	           // dialog.
	           progress.setVisible(false);
	           JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,"Falha ao gerar relatório!","Erro",JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        progress.dispose();
    }
  
    /**
     * Adds one row per plan account and revenue/expense source category. For each category it sums
     * credits per account with the category filter, then subtracts that account's debits under the
     * same filter from getValorDebitoReceita. For example, credits 1000 and debits 150 give 850.
     * Accounts whose net is zero are skipped. It ends with a single row for financial transfers
     * granted.
     */
    public void saldoReceitaOrc(List lista){

        // LinkedHashMap keeps insertion order, so categories are queried and their rows appended
        // in the order written here. Each value is an SQL fragment starting with a newline and
        // "and", appended after the base WHERE clause.
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        // Source codes are sliced by 1-based SQL positions. With ID_APLICACAO "01100000",
        // positions 3-5 give "100" and positions 4-7 give "0000", which is 0, so the row is
        // Ordinária. With "01100005", positions 4-7 give 5, which is above 0, so the row falls
        // under Convênio on the line with that label instead.
        mapa.put("Ordinária - RECEITA",                             "\nand p.ID_PLANO like '6212%' and (substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') or (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))");
        // Two-character test at position 3: "0112xxxx" gives "12". Its three-character slice is
        // "120", so it never matches the Ordinária list.
        mapa.put("Alienaçao de Bens - RECEITA",                     "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 2) = '12'");
        mapa.put("Contribuição de Intervenção no Dominio Econômico - CIDE - RECEITA",   "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 2) = '13'");
        // From here on, single-character tests at position 3 separate the remaining source groups:
        // 2, 3, 4, 5 and 6.
        mapa.put("Educação - RECEITA",                              "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '2'");
        mapa.put("Saúde - RECEITA",                                 "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '3'");
        mapa.put("Trânsito - RECEITA",                              "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '4'");
        mapa.put("Assistência Social - RECEITA",                    "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '5'");
        mapa.put("Regime Próprio de Providência - RECEITA",         "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 1) = '6'");
        mapa.put("Convênio com Recursos Ordinários - RECEITA",      "\nand p.ID_PLANO like '6212%' and substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0");
        // Deductions are picked by the first four characters of the plan code alone, with no
        // source filter, so all deduction accounts fall into one category.
        mapa.put("(-) Deduções da Receita Orçamentária - RECEITA",  "\nand substring(p.ID_PLANO FROM 1 FOR 4) = '6213'");
        
        // Transfers received match either of two five-character plan prefixes or any of seven
        // seven-character prefixes. The month ceiling repeats the one already in the base query.
        mapa.put("Transferências Financeiras Recebidas - RECEITA",  "\nand d.MES <= 13 " +
                                                                    "and (substring(p.ID_PLANO from 1 for 5) in ('45112', '45132') " +
                                                                    "or substring(p.ID_PLANO from 1 for 7) in ('4512201', '4512202', '4512203', '4512204', '4512205', '4512206', '4512207')) ");
        
        // The expense categories reuse the same source-code slicing as the revenue ones, but
        // select accounts under prefix 62213 instead of 6212.
        mapa.put("Ordinária - DESPESA",                             "\nand p.ID_PLANO like '62213%' and (substring(d.ID_APLICACAO from 3 for 3) in ('110', '111') or (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) = 0))");
        mapa.put("Alienaçao de Bens - DESPESA",                     "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 2) = '12'");
        mapa.put("Contribuição de Intervenção no Dominio Econômico - CIDE - DESPESA",   "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 2) = '13'");
        mapa.put("Educação - DESPESA",                              "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '2'");
        mapa.put("Saúde - DESPESA",                                 "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '3'");
        mapa.put("Trânsito - DESPESA",                              "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '4'");
        mapa.put("Assistência Social - DESPESA",                    "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '5'");
        mapa.put("Regime Próprio de Providência - DESPESA",         "\nand p.ID_PLANO like '62213%' and substring(d.ID_APLICACAO from 3 for 1) = '6'");
        mapa.put("Convênio com Recursos Ordinários - DESPESA",      "\nand p.ID_PLANO like '62213%' and (substring(d.ID_APLICACAO from 3 for 3) = '100' and cast(substring(d.ID_APLICACAO from 4 for 4) as integer) > 0)");

        String order = "\nGROUP BY P.ID_PLANO,P.NOME" +
                       "\nORDER BY P.ID_PLANO";

        // The base query joins the plan account on the credit side (ID_CREDORA), limits to the
        // exercise, months up to 13 and the selected organs. The category fragment and then GROUP
        // BY/ORDER BY are appended to it.
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.MES <= 13 " +
                "\nand d.ID_ORGAO in (" + orgao + ")" ;
        
        for (Map.Entry entry : mapa.entrySet()) {
            
            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_credor + where_sql + order;
            
            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                // The same where_sql is passed on, so the debit query applies exactly the same
                // account and source filter as this credit total.
                double valor = qry.getDouble("TOTAL") - getValorDebitoReceita(qry.getString("ID_PLANO"), where_sql);

                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        }
        
        // Sums bank transfers whose origin is one of the selected organs. The destination only has
        // to differ from the origin, so it may itself be another selected organ.
        String where_sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M\n" + 
                "WHERE M.ID_ORIGEM IN (" + orgao + ") AND M.ID_DESTINO <> M.ID_ORIGEM" +
                "\nAND M.ID_EXERCICIO = " + id_exercicio;
        
        Query qry = acesso.newQuery(where_sql);
        // An aggregate-only query returns at most one row. That row is added only when its total
        // is non-zero.
        if(qry.next()){
            Tabela tab = new Tabela();
            tab.setDescricao("Transferências Financeiras Concedidas - DESPESA");
            tab.setConta("Transferencias");                            
            double valor = qry.getDouble("TOTAL");
            tab.setValor(valor);
            if(valor!=0) lista.add(tab);
        }
        
    }
    
    /**
     * Returns the debit total of one plan account for the exercise, months up to 13 and the
     * selected organs, with the caller's category fragment appended. Here p is joined on
     * ID_DEVEDORA, so p.ID_PLANO in the fragment refers to the debit-side account. Returns 0 when
     * no row comes back.
     */
    private double getValorDebitoReceita(String conta, String where){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
        		"from CONTABIL_DIARIO d\n" +
			            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
			            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
			            "and d.MES <= 13 " + 
			            "\nand d.ID_ORGAO in (" + orgao + ")" + 
			            "\nand p.ID_PLANO = " + Util.quotarStr(conta) + where;
        
        Query qry = acesso.newQuery(sql_devedor);
        
        if(qry.next()){
            return qry.getDouble("TOTAL");
        }
        
        return 0;
    }
    
    /**
     * Adds rows for payables registered in the period, per account under plan prefixes 5317 or
     * 5327. Entries are joined through the commitment (CONTABIL_EMPENHO) to its expense element.
     * The second character of ID_DESPESA decides the category: '2' goes to debt service and
     * anything else to restos a pagar. Unlike revenue, the value is debits minus credits: debit
     * 500 and credit 200 give 300.
     */
    public void saldoDespesa(List lista){
    	
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        mapa.put("Restos a Pagar Inscritos no período", "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'");
        mapa.put("Serviço da Dívida a Pagar Inscritos no período", "\nand substring(de.ID_DESPESA from 2 for 1) = '2'");
               
        String order = "\nGROUP BY P.ID_PLANO,P.NOME" +
                       "\nORDER BY P.ID_PLANO";
        
        // Inner joins mean only ledger entries linked to a commitment with a matching expense
        // record are counted.
        String sql_credor = "SELECT P.ID_PLANO,P.NOME, sum(d.VALOR) AS TOTAL\n" +
                        "from CONTABIL_DIARIO d\n" +
                        "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                        "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
                        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                        "and d.MES <= 13 and d.ID_ORGAO in (" + orgao + ")" +
                        "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')";
        
        for (Map.Entry entry : mapa.entrySet()) {

            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_credor + where_sql + order;
            
            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                // The debit helper receives the same category fragment, so both sides use the same
                // ID_DESPESA split.
                double valor = getValorDebitoDespesa(qry.getString("ID_PLANO"), where_sql) - qry.getDouble("TOTAL");

                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        }

    }
    
    /**
     * Debit-side mirror of the saldoDespesa base query for one account, keeping the same
     * commitment joins and 5317/5327 restriction. Returns 0 when there is no row.
     */
    private double getValorDebitoDespesa(String conta, String where){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
                "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" + 
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.MES <= 13 and d.ID_ORGAO in (" + orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 4) IN ('5317', '5327')" +
                "\nand p.ID_PLANO = " + Util.quotarStr(conta) + where;
        
        Query qry = acesso.newQuery(sql_devedor);
        
        if(qry.next()){
            return qry.getDouble("TOTAL");
        }
        
        return 0;
    }
    
    /**
     * Adds rows for payables settled in the period, per account under the two seven-character
     * prefixes 8912102 and 8912203. The same ID_DESPESA split applies, but months are capped at
     * 12, so month 13 entries are left out. The value is credits minus debits: credit 800 and
     * debit 100 give 700.
     */
    public void saldoDespesaDezembro(List lista){
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        mapa.put("Restos a Pagar Liquidados no Período", "\nand substring(de.ID_DESPESA from 2 for 1) <> '2'");
        mapa.put("Serviço da Dívida a Pagar Liquidados no Período", "\nand substring(de.ID_DESPESA from 2 for 1) = '2'");
            
        String order = "\nGROUP BY P.ID_PLANO,P.NOME" +
                       "\nORDER BY P.ID_PLANO";
        
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(d.VALOR) AS TOTAL\n" +
            		"from CONTABIL_DIARIO d\n" +
            		"join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
            		"join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
            		"join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
            		"where d.ID_EXERCICIO = " + id_exercicio + "\n" +
            		"and d.MES <= 12 and d.ID_ORGAO in (" + orgao + ")" +
                        "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')";
        
        for (Map.Entry entry : mapa.entrySet()) {
            
            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_credor + where_sql + order;
            
            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                double valor = qry.getDouble("TOTAL") - getValorDebitoDezembro(qry.getString("ID_PLANO"), where_sql);

                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        }
    }
    
    /**
     * Debit total for one account with the same month ceiling of 12, commitment joins and prefixes
     * as saldoDespesaDezembro. Returns 0 when there is no row.
     */
    private double getValorDebitoDezembro(String conta, String where){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
            "from CONTABIL_DIARIO d\n" +
            "join CONTABIL_EMPENHO e on e.id_regempenho = d.id_regempenho\n" +
            "join CONTABIL_DESPESA de on de.id_regdespesa = e.id_subelemento\n" +
            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
            "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
            "and d.MES <= 12 and d.ID_ORGAO in (" + orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 7) IN ('8912102', '8912203')" +
                "\nand p.ID_PLANO = " + Util.quotarStr(conta) + where;
        
        Query qry = acesso.newQuery(sql_devedor);
        
        if(qry.next()){
            return qry.getDouble("TOTAL");
        }
        
        return 0;
    }
    
    /**
     * Adds the gross credit total per account under prefix 21881, excluding entries of type 'ABE',
     * labeled as deposits received. No debit is subtracted; the matching debits are reported
     * separately by movimentoDebito.
     */
    public void movimentoCredito(List lista){
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(d.VALOR) AS TOTAL\n" +
            		"from CONTABIL_DIARIO d\n" +
            		"join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
            		"where d.ID_EXERCICIO = " + id_exercicio + "\n" +
            		"and d.MES <= 13 and d.ID_ORGAO in (" + orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881' " +
                "\nand d.tipo <> 'ABE'" +
                "\nGROUP BY P.ID_PLANO,P.NOME" +
                "\nORDER BY P.ID_PLANO";
        
        Query qry = acesso.newQuery(sql_credor);
        
        while(qry.next()){
            Tabela tab = new Tabela();
            tab.setDescricao("Depósitos Recebidos no Período");
            
            tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
            double valor = qry.getDouble("TOTAL");
            tab.setValor(valor);
            if(valor!=0) lista.add(tab);
            
        }
    }
    
    /**
     * Same account set and filters as movimentoCredito, but joined on the debit side, so it gives
     * the gross debit total per account as deposit restitutions.
     */
    public void movimentoDebito(List lista){
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.MES <= 13 and d.ID_ORGAO in (" + orgao + ")" +
                "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '21881'" +
                "\nand d.tipo <> 'ABE'" +
                "\nGROUP BY P.ID_PLANO,P.NOME" +
                "\nORDER BY P.ID_PLANO";
        
        Query qry = acesso.newQuery(sql_credor);
        
        while(qry.next()){
            Tabela tab = new Tabela();
            tab.setDescricao("Depósitos Restituições no Período");
            
            tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
            double valor = qry.getDouble("TOTAL");
            tab.setValor(valor);
            if(valor!=0) lista.add(tab);
            
        }
    }
    
    /**
     * Adds opening balances per cash-type account group, using only entries of type 'ABE' with no
     * month filter. The value is the debit total from getValorDebitoJaneiro minus the credit total
     * from this query. For example, opening debit 1200 and credit 200 give 1000.
     */
    public void movimentoJaneiro(List lista){
        
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        // Caixa takes the seven-character prefix 1111101 or any account under 11112. The other
        // groups use lists of seven-character prefixes.
        mapa.put("Caixa - JANEIRO", "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101'" +
        		" or substring(p.ID_PLANO from 1 for 5) = '11112')");
        mapa.put("Banco c/Movimento - JANEIRO", "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', '1111119')");
        mapa.put("Aplicações Financeiras - JANEIRO", "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'");
        mapa.put("Aplicações Financeiras - RPPS - JANEIRO", "\nand substring(p.ID_PLANO from 1 for 7) in ('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')");

        String order = "\nGROUP BY P.ID_PLANO, P.NOME" +
                       "\nORDER BY P.ID_PLANO";

        // The join accepts the account on either side of an entry, but the CASE sums only the
        // credit side. An account that appears only as a debit still yields a row with TOTAL 0, so
        // its debit balance is still reported.
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(case when P.ID_REGPLANO = d.ID_CREDORA then d.VALOR else 0 end) AS TOTAL\n" +
            		"from CONTABIL_DIARIO d\n" +
            		"join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO in (d.ID_CREDORA, d.ID_DEVEDORA)\n" +
            		"where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                        "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + orgao + ")";
        
        for (Map.Entry entry : mapa.entrySet()) {
            
            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_credor + where_sql + order;

            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                double valor = getValorDebitoJaneiro(qry.getString("ID_PLANO"), where_sql) - qry.getDouble("TOTAL");

                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        } 
    }
    
    /**
     * Debit total of one account from opening ('ABE') entries only, with the caller's group
     * fragment appended. Returns 0 when there is no row.
     */
    private double getValorDebitoJaneiro(String conta, String where){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" + 
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.TIPO = 'ABE' and d.ID_ORGAO in (" + orgao + ")" +
                "\nand p.ID_PLANO = " + Util.quotarStr(conta) + where;
        
        Query qry = acesso.newQuery(sql_devedor);
        
        if(qry.next()){
            return qry.getDouble("TOTAL");
        }
        
        return 0;
    }
    
    /**
     * Same account groups and arithmetic as movimentoJaneiro, but over every entry type with month
     * up to 14. This gives the closing balance including opening entries: for example, debits 5000
     * and credits 3200 give 1800.
     */
    public void movimentoMes14(List lista){
        
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        mapa.put("Caixa - MES 14", "\nand (substring(p.ID_PLANO from 1 for 7) = '1111101'" +
        		" or substring(p.ID_PLANO from 1 for 5) = '11112')");
        mapa.put("Banco c/Movimento - MES 14", "\nand substring(p.ID_PLANO from 1 for 7) in ('1111102', '1111106', '1111119')");
        mapa.put("Aplicações Financeiras - MES 14", "\nand substring(p.ID_PLANO from 1 for 7) = '1111104'");
        mapa.put("Aplicações Financeiras - RPPS - MES 14", "\nand substring(p.ID_PLANO from 1 for 7) in ('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')");

        String order = "\nGROUP BY P.ID_PLANO, P.NOME" +
                       "\nORDER BY P.ID_PLANO";

        // As in movimentoJaneiro, the either-side join plus the credit-only CASE keeps accounts
        // that have only debits in the result.
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(case when P.ID_REGPLANO = d.ID_CREDORA then d.VALOR else 0 end) AS TOTAL\n" +
            		"from CONTABIL_DIARIO d\n" +
            		"join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO in (d.ID_CREDORA, d.ID_DEVEDORA)\n" +
            		"where d.ID_EXERCICIO = " + id_exercicio + "\n" +
            		"and d.MES <= 14 and d.ID_ORGAO in (" + orgao + ")";
        
        for (Map.Entry entry : mapa.entrySet()) {
            
            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_credor + where_sql + order;

            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                double valor = getValorDebitoMes14(qry.getString("ID_PLANO"), where_sql) - qry.getDouble("TOTAL");

                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        }
    }
    
    /**
     * Debit total of one account over months up to 14, all entry types, with the caller's group
     * fragment appended. Returns 0 when there is no row.
     */
    private double getValorDebitoMes14(String conta, String where){
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.MES <= 14 and d.ID_ORGAO in (" + orgao + ")" +
                "\nand p.ID_PLANO = " + Util.quotarStr(conta) + where;
        
        Query qry = acesso.newQuery(sql_devedor);
        
        if(qry.next()){
            return qry.getDouble("TOTAL");
        }
        
        return 0;
    }
    
    /**
     * Collects gross debit totals per account, grouped by balance-sheet prefixes of one to three
     * characters. Every fragment excludes 'ABE' entries and caps months at 13. No credit side is
     * subtracted, and zero totals are skipped.
     */
    private void resultadoExtraDebito(List lista){
        Map<String, String> mapa = new LinkedHashMap<String, String>();

        //desconsidera os lançamentos de abertura
        mapa.put("Créditos a Curto Prazo - DÉBITO",                     "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '112' and d.TIPO <> 'ABE'");
        mapa.put("Demais  Créditos e Valores a Curto Prazo - DÉBITO",   "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '113' and d.TIPO <> 'ABE'");
        mapa.put("Investimentos  e Aplicações Temporárias a Curto Prazo - DÉBITO",  "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '114' and d.TIPO <> 'ABE'");
        mapa.put("Estoques - DÉBITO",                                   "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '115' and d.TIPO <> 'ABE'");
        mapa.put("Variações Patrimoniais Diminutivas Pagas Antecipadamente - DÉBITO",    "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '119' and d.TIPO <> 'ABE'");
        mapa.put("Créditos a Longo Prazo - DÉBITO",                     "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '121' and d.TIPO <> 'ABE'");
        mapa.put("Investimentos - DÉBITO",                              "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '122' and d.TIPO <> 'ABE'");
        mapa.put("Imobilizado - DÉBITO",                                "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '123' and d.TIPO <> 'ABE'");
        mapa.put("Intangível - DÉBITO",                                 "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '124' and d.TIPO <> 'ABE'");
        
        mapa.put("Obrigações Trabalhistas, Previdenciárias e Assistenciais - DÉBITO",    "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '211' and d.TIPO <> 'ABE'");
        mapa.put("Empréstimos e Financiamentos a Curto Prazo - DÉBITO", "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '212' and d.TIPO <> 'ABE'");
        mapa.put("Fornecedores e Contas a Pagar - DÉBITO",              "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '213' and d.TIPO <> 'ABE'");
        mapa.put("Obrigações Fiscais de Curto Prazo - DÉBITO",          "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '214' and d.TIPO <> 'ABE'");
        mapa.put("Provisões de curto Prazo - DÉBITO",                   "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '217' and d.TIPO <> 'ABE'");
        // Accounts under 21881 are excluded here, so deposits reported by movimentoCredito and
        // movimentoDebito are not counted again in this category.
        mapa.put("Demais Obrigações a Curto Prazo - DÉBITO",            "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '218' " +
                                                                        "\nand substring(p.ID_PLANO from 1 for 5) <> '21881' and d.TIPO <> 'ABE'");
        
        mapa.put("Obrigações Trabalhistas, Previdenciárias e Assistenciais - DÉBITO",    "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '221' and d.TIPO <> 'ABE'");
        mapa.put("Empréstimos e Financiamentos a Longo Prazo - DÉBITO", "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '222' and d.TIPO <> 'ABE'");
        mapa.put("Fornecedores a Longo Prazo - DÉBITO",                 "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '223' and d.TIPO <> 'ABE'");
        mapa.put("Obrigações Fiscais a Longo Prazo - DÉBITO",           "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '224' and d.TIPO <> 'ABE'");
        mapa.put("Provisões - DÉBITO",                                  "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '227' and d.TIPO <> 'ABE'");
        mapa.put("Demais Obrigações a Longo Prazo - DÉBITO",            "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '228' and d.TIPO <> 'ABE'");

        mapa.put("Variação Patrimonial Aumentativa Diferida - DÉBITO",  "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '229' and d.TIPO <> 'ABE'");

        // Net assets use a two-character prefix. The two variation groups below use only the first
        // character.
        mapa.put("PATRIMÔNIO LÍQUIDO - DÉBITO",                          "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 2) = '23' and d.TIPO <> 'ABE'");

        mapa.put("VARIAÇÃO PATRIMONIAL DIMINUTIVA - DÉBITO",          "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 1) = '3' and d.TIPO <> 'ABE'");
        mapa.put("VARIAÇÃO PATRIMONIAL AUMENTATIVA",          "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 1) = '4' and d.TIPO <> 'ABE'");
        
        String order = "\nGROUP BY P.ID_PLANO, P.NOME" +
                       "\nORDER BY P.ID_PLANO";

        // The left joins to commitment and expense do not drop entries without a commitment, and
        // none of the fragments filter on e or de.
        String sql_devedor = "SELECT P.ID_PLANO, P.NOME, sum(d.VALOR) AS TOTAL\n" +
            		"from CONTABIL_DIARIO d\n" +
            		"join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
            		"left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
            		"left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
            		"where d.ID_EXERCICIO = " + id_exercicio + "\n" +
            		"and d.ID_ORGAO in (" + orgao + ")";
            		                       
        for (Map.Entry entry : mapa.entrySet()) {
            
            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_devedor + where_sql + order;

            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                double valor = qry.getDouble("TOTAL");

                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        }
    }
    
    /**
     * Credit-side mirror of resultadoExtraDebito: the same prefixes, exclusion of 'ABE' and month
     * ceiling of 13, but summing entries where the account is ID_CREDORA. Each non-zero total
     * becomes its own row.
     */
    private void resultadoExtraCredito(List lista){
        Map<String, String> mapa = new LinkedHashMap<String, String>();
        mapa.put("Créditos a Curto Prazo - CRÉDITO",                    "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '112' and d.TIPO <> 'ABE'");
        mapa.put("Demais  Créditos e Valores a Curto Prazo - CRÉDITO",  "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '113' and d.TIPO <> 'ABE'");
        mapa.put("Investimentos  e Aplicações Temporárias a Curto Prazo - CRÉDITO", "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '114' and d.TIPO <> 'ABE'");
        mapa.put("Estoques - CRÉDITO",                                  "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '115' and d.TIPO <> 'ABE'");
        mapa.put("Variações Patrimoniais Diminutivas Pagas Antecipadamente - CRÉDITO",   "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '119' and d.TIPO <> 'ABE'");
        mapa.put("Créditos a Longo Prazo - CRÉDITO",                    "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '121' and d.TIPO <> 'ABE'");
        mapa.put("Investimentos - CRÉDITO",                             "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '122' and d.TIPO <> 'ABE'");
        mapa.put("Imobilizado - CRÉDITO",                               "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '123' and d.TIPO <> 'ABE'");
        mapa.put("Intangível - CRÉDITO",                                "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '124' and d.TIPO <> 'ABE'");

        mapa.put("Obrigações Trabalhistas, Previdenciárias e Assistenciais - CRÉDITO",   "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '211' and d.TIPO <> 'ABE'");
        mapa.put("Empréstimos e Financiamentos a Curto Prazo - CRÉDITO","\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '212' and d.TIPO <> 'ABE'");
        mapa.put("Fornecedores e Contas a Pagar - CRÉDITO",             "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '213' and d.TIPO <> 'ABE'");
        mapa.put("Obrigações Fiscais de Curto Prazo - CRÉDITO",         "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '214' and d.TIPO <> 'ABE'");
        mapa.put("Provisões de curto Prazo - CRÉDITO",                  "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '217' and d.TIPO <> 'ABE'");
        // The 21881 exclusion keeps deposit accounts out of this category, matching the debit-side
        // list.
        mapa.put("Demais Obrigações a Curto Prazo - CRÉDITO",           "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '218' " +
                                                                        "\nand substring(p.ID_PLANO from 1 for 5) <> '21881' and d.TIPO <> 'ABE'");
        mapa.put("Obrigações Trabalhistas, Previdenciárias e Assistenciais - CRÉDITO",   "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '221' and d.TIPO <> 'ABE'");
        mapa.put("Empréstimos e Financiamentos a Longo Prazo - CRÉDITO","\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '222' and d.TIPO <> 'ABE'");
        mapa.put("Fornecedores a Longo Prazo - CRÉDITO",                "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '223' and d.TIPO <> 'ABE'");
        
        mapa.put("Obrigações Fiscais a Longo Prazo - CRÉDITO",          "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '224' and d.TIPO <> 'ABE'");
        mapa.put("Provisões - CRÉDITO",                                 "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '227' and d.TIPO <> 'ABE'");
        mapa.put("Demais Obrigações a Longo Prazo - CRÉDITO",           "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '228' and d.TIPO <> 'ABE'");
        
        mapa.put("Variação Patrimonial Aumentativa Diferida - CRÉDITO", "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 3) = '229' and d.TIPO <> 'ABE'");
        mapa.put("PATRIMÔNIO LÍQUIDO - CRÉDITO",                         "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 2) = '23' and d.TIPO <> 'ABE'");
		
        mapa.put("VARIAÇÃO PATRIMONIAL DIMINUTIVA - CRÉDITO",         "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 1) = '3' and d.TIPO <> 'ABE'");
        mapa.put("VARIAÇÃO PATRIMONIAL AUMENTATIVA - CRÉDITO",        "\nand d.MES <= 13 and substring(p.ID_PLANO from 1 for 1) = '4' and d.TIPO <> 'ABE'");

        String order = "\nGROUP BY P.ID_PLANO, P.NOME" +
                       "\nORDER BY P.ID_PLANO";

        // Built the same way as sql_devedor in resultadoExtraDebito, joined on ID_CREDORA instead
        // of ID_DEVEDORA.
        String sql_credor = "SELECT P.ID_PLANO, P.NOME, sum(d.VALOR) AS TOTAL\n" +
            		"from CONTABIL_DIARIO d\n" +
            		"join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
            		"left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
            		"left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
            		"where d.ID_EXERCICIO = " + id_exercicio + "\n" +
            		"and d.ID_ORGAO in (" + orgao + ")";
            		                       
        for (Map.Entry entry : mapa.entrySet()) {
            
            String where_sql = entry.getValue().toString();
            
            String cmd_sql = sql_credor + where_sql + order;

            Query qry = acesso.newQuery(cmd_sql);
            
            while(qry.next()){
                Tabela tab = new Tabela();
                tab.setDescricao(entry.getKey().toString());
                
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                double valor = qry.getDouble("TOTAL");

                tab.setValor(valor);
                if(valor!=0) lista.add(tab);
            }
        }
    }
 
 /**
  * Row bean for the report. descricao is the category label, conta is "plan id - name" or the
  * fixed text "Transferencias", and valor is the computed amount. It is an inner class, so
  * instances are created from the report object's own methods with new Tabela().
  */
 public class Tabela {
        private String descricao;
        private String conta;
        private double valor;

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getConta() {
            return conta;
        }

        public void setConta(String conta) {
            this.conta = conta;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }        
    }

}
