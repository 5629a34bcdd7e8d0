/*
 * Builds the annual detailed budget balance report for the exercise in Global.exercicio and the
 * organs listed in orgao, filling a compiled JasperReports template and then showing or printing
 * it. The constructor opens a three-step progress dialog. exibirRelatorio reads header and
 * signature data, then calls preenchimentoReceita to build the main data source, and
 * preenchimentoDespesa and preenchimentoDespesaFuncao to append to one expense list sent as the
 * "subreport" parameter. Each row method runs one grouped query per label in a LinkedHashMap of
 * SQL filter fragments, then calls small helpers for each returned account, and each helper runs
 * one SUM query. Every query is scoped by id_exercicio and by orgao, which is pasted unquoted
 * inside IN (...).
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

public class RptBalancoOrcamentarioDetalhadoPCASP {
    /**
     * Database access used by every query in this class; each ResultSet it returns is closed in a
     * finally block by the method that opened it.
     */
    private Acesso acesso;
    /**
     * Created in the constructor and advanced to 1, 2 and 3 by exibirRelatorio, which disposes it
     * at the end.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    private int mes;
    /**
     * Pasted verbatim into every IN (...) clause, so it must already be a comma-separated list of
     * SQL literals for organ ids; a blank value makes every query invalid SQL.
     */
    private String orgao;
    /**
     * True opens the result in a JasperViewer; false sends it straight to the default printer with
     * no print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * Copied from Global.exercicio when the object is created, so changing the global later does
     * not affect this instance's queries.
     */
    private int id_exercicio = Global.exercicio;
    private double total_receita_c;
    private double total_receita_d;
    private double total_receita_e ;
    private double total_despesa_c ;
    private double total_despesa_d ;
    private double total_despesa_e ;
    
    
    /**
     * Shows the progress dialog right away, so exibirRelatorio is expected to run soon after
     * construction. The maximum of 3 matches the three setProgress calls made there.
     */
    public RptBalancoOrcamentarioDetalhadoPCASP(Acesso acessoSistema, boolean visualizar, int mes, String orgao, Dialog dlg) {
        this.acesso = acessoSistema;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces a paint now so the "Preparando relatório..." label is visible before the long
        // synchronous queries start.
        progress.update(progress.getGraphics());
        progress.setMaxProgress(3);
    }
    
    /**
     * Runs in a fixed order: organ header, signatures, selected organ names, receipt rows
     * (progress 1), expense rows by category (progress 2), reserve rows by function (progress 3),
     * fill, then view or print. A failure in the header or organ-name lookup is only logged and
     * leaves those parameters null or empty. A failure while filling or printing shows an error
     * dialog.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        // The header comes from the logged-in organ Global.Orgao.id, not from the orgao list, and
        // only the first row is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO " +
            "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        java.sql.ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If the organ row is missing or unreadable, the exception is caught and logged, so
            // municipio, orgao and estado go out as null and the logo is skipped.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                qry.close();
            } catch (SQLException e) {}
        }
        
        // An empty icon is created either way, but its image and the "logo" parameter are only set
        // when the database returned crest bytes.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        // Produces, for example, "user name - <today in Brazilian date format>".
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null)
            parametros.put("logo", brasao.getImage());
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        // The period label is fixed to ANUAL. The queries below also cover the whole year: journal
        // entries use MES <= 13 and credits use months up to 12.
        parametros.put("mes", "ANUAL");
        if (brasao_bytes != null)
            parametros.put("img", gif_data);
        
        // PODER
        if (Global.Orgao.id.startsWith("01"))
            parametros.put("poder", "LEGISLATIVO");
        else
            parametros.put("poder", "EXECUTIVO");
        
        // Assinaturas
        
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
        // Reads the first row for the exercise and copies its three name/role pairs into
        // assinatura1..3 and cargo_assina1..3.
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
        
        // Builds one text line per selected organ, ordered by id, in the form masked id
        // ("##.##.##"), " - ", name, then a newline. The result goes to the nome_orgao parameter.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next())
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
        } catch (java.sql.SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                qry.close();
            } catch (SQLException e) {}
        }
        
        parametros.put("nome_orgao", nome_do_orgao);
        
        List listaReceita = new java.util.ArrayList();
        // Receipt rows become the main JRBeanCollectionDataSource built below.
        preenchimentoReceita(listaReceita);
        
        progress.setProgress(1);
        
        // Both expense methods append to this same list, so category rows come first and the
        // contingency and RPPS reserve rows follow.
        List listaDespesa = new ArrayList();
        preenchimentoDespesa(listaDespesa);
        progress.setProgress(2);
        preenchimentoDespesaFuncao(listaDespesa);
        progress.setProgress(3);
        // Passed as a parameter so the template can render the expense rows separately from the
        // receipt rows in ds.
        parametros.put("subreport", listaDespesa); 
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(listaReceita);
        
        try {
            // The compiled template is read from the classpath. Any exception from loading,
            // filling, viewing or printing is caught below, shown in an error dialog and logged.
            JasperPrint impressao =
                JasperFillManager.fillReport(
                getClass().getResourceAsStream("/rpt/bal_orcamento_detalhado.jasper"),
                parametros, ds);
            
            if (ver_tela) {    
                // Constructed with exitOnClose false, so closing the viewer window does not end
                // the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing so it does not sit over the print
                // job; in the viewer branch it stays until dispose below.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch(Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Reached after either branch and also after a fill failure, because the catch above does
        // not return.
        progress.dispose();
    }
    
   /**
    * For each label, runs the forecast query restricted by that label's fragment and adds one
    * Tabela per receipt account returned. The LinkedHashMap keeps insertion order, so the list is
    * ordered by label and then by ID_RECEITA. Each row then costs three more queries: getPrevisao,
    * getCredora and getDevedora.
    */
   public void preenchimentoReceita(List lista) {
       Map<String, String> mapa = new LinkedHashMap<>();
            

             // Each fragment matches a receipt code prefix together with the same prefix with its
             // first digit changed (1 to 7, 2 to 8), so both code families fall under one label.
             mapa.put("Impostos", "\nand (r.ID_RECEITA like '111%' or r.ID_RECEITA like '711%')");
             mapa.put("Taxas", "\nand (r.ID_RECEITA like '112%' or r.ID_RECEITA like '712%')");
             mapa.put("Contribuição de Melhoria", "\nand (r.ID_RECEITA like '113%' or r.ID_RECEITA like '713%')");
             mapa.put("Contribuições Sociais", "\nand (r.ID_RECEITA like '121%' or r.ID_RECEITA like '721%')");
             mapa.put("Contribuição de Intervenção no Dominio Econômico", "\nand (r.ID_RECEITA like '122%' or r.ID_RECEITA like '722%')");
             mapa.put("Contribuição de Iluminação Pública", "\nand (r.ID_RECEITA like '123%' or r.ID_RECEITA like '723%')");
             mapa.put("Receitas Imobiliária", "\nand (r.ID_RECEITA like '131%' or r.ID_RECEITA like '731%')");
             mapa.put("Receitas de Valores Mobiliários", "\nand (r.ID_RECEITA like '132%' or r.ID_RECEITA like '732%')");
             mapa.put("Receita de Concessões e Permissões", "\nand (r.ID_RECEITA like '133%' or r.ID_RECEITA like '733%')");
             mapa.put("Compensações Financeiras", "\nand (r.ID_RECEITA like '134%' or r.ID_RECEITA like '734%')");
             mapa.put("Receita Decorrentes do Direito de Exploração de Bens", "\nand (r.ID_RECEITA like '135%' or r.ID_RECEITA like '735%')");
             mapa.put("Públicos em Áreas de Dominio Público", "\nand (r.ID_RECEITA like '136%' or r.ID_RECEITA like '736%')");
             mapa.put("Outras Receitas Patrimoniais", "\nand (r.ID_RECEITA like '139%' or r.ID_RECEITA like '739%')");
             mapa.put("Receita de Produção Vegetal", "\nand (r.ID_RECEITA like '141%' or r.ID_RECEITA like '741%')");
             mapa.put("Receita de Produção Animal e Derivados", "\nand (r.ID_RECEITA like '142%' or r.ID_RECEITA like '742%')");
             mapa.put("Outras Receitas Agropecuárias", "\nand (r.ID_RECEITA like '149%' or r.ID_RECEITA like '749%')");
             mapa.put("Receita da Indústria Extrativa Mineral", "\nand (r.ID_RECEITA like '151%' or r.ID_RECEITA like '751%')");
             mapa.put("Receita da Indústria de Transformação", "\nand (r.ID_RECEITA like '152%' or r.ID_RECEITA like '752%')");
             mapa.put("Receita da Indústria de Construção", "\nand (r.ID_RECEITA like '153%' or r.ID_RECEITA like '753%')");
             mapa.put("Outras Receitas Industriais", "\nand (r.ID_RECEITA like '159%' or r.ID_RECEITA like '759%')");
             mapa.put("Receita de Serviços", "\nand (r.ID_RECEITA like '16%' or r.ID_RECEITA like '76%')");
             mapa.put("Transferências Intergovernamentais", "\nand (r.ID_RECEITA like '172%' or r.ID_RECEITA like '772%')");
             mapa.put("Transferências de Instituições Privadas", "\nand (r.ID_RECEITA like '173%' or r.ID_RECEITA like '773%')");
             mapa.put("Transferências do Exterior", "\nand (r.ID_RECEITA like '174%' or r.ID_RECEITA like '774%')");
             mapa.put("Transferências de Pessoas", "\nand (r.ID_RECEITA like '175%' or r.ID_RECEITA like '775%')");
             mapa.put("Transferências de Convênios", "\nand (r.ID_RECEITA like '176%' or r.ID_RECEITA like '776%')");
             mapa.put("Transferências para o Combate à Fome", "\nand (r.ID_RECEITA like '177%' or r.ID_RECEITA like '777%')");
             mapa.put("Multas de Juros e Mora", "\nand (r.ID_RECEITA like '191%' or r.ID_RECEITA like '791%')");
             mapa.put("Indenizações e Restituições", "\nand (r.ID_RECEITA like '192%' or r.ID_RECEITA like '792%')");
             mapa.put("Receita da Divida Ativa", "\nand (r.ID_RECEITA like '193%' or r.ID_RECEITA like '793%')");
             mapa.put("Receitas Decorrentes de Apostes Periódicos para Amortização de Deficit Atuarial do RPPS", "\nand (r.ID_RECEITA like '194%' or r.ID_RECEITA like '794%')");
             mapa.put("Receitas Correntes Diversas", "\nand (r.ID_RECEITA like '199%' or r.ID_RECEITA like '799%')");
             // Four-digit prefixes listed at the end under their own Mobiliária and Contratual
             // labels are excluded here, so those accounts appear under only one label.
             mapa.put("Operações de Crédito Internas", "\nand (r.ID_RECEITA like '211%' or r.ID_RECEITA like '811%') and substring(r.ID_RECEITA from 1 for 4) not in ('2111', '8111', '2114', '8114')");
             // Same exclusion for the external credit prefixes, which get their own Mobiliária and
             // Contratual labels at the end.
             mapa.put("Operações de Crédito Externas", "\nand (r.ID_RECEITA like '212%' or r.ID_RECEITA like '812%') and substring(r.ID_RECEITA from 1 for 4) not in ('2122', '8122', '2123', '8123')");
             mapa.put("Alienação de Bens Móveis", "\nand (r.ID_RECEITA like '221%' or r.ID_RECEITA like '821%')");
             mapa.put("Alienação de Bens Imóveis", "\nand (r.ID_RECEITA like '222%' or r.ID_RECEITA like '822%')");
             mapa.put("Amortização de Empréstimos", "\nand (r.ID_RECEITA like '23%' or r.ID_RECEITA like '83%')");
             mapa.put("Transferência Intergovernamentais", "\nand (r.ID_RECEITA like '242%' or r.ID_RECEITA like '842%')");
             mapa.put("Transferência de Instituições Privadas", "\nand (r.ID_RECEITA like '243%' or r.ID_RECEITA like '843%')");
             mapa.put("Transferência do Exterior", "\nand (r.ID_RECEITA like '244%' or r.ID_RECEITA like '844%')");
             mapa.put("Transferência de Pessoas", "\nand (r.ID_RECEITA like '245%' or r.ID_RECEITA like '845%')");
             mapa.put("Transferência de Outras Instit.Públicas", "\nand (r.ID_RECEITA like '246%' or r.ID_RECEITA like '846%')");
             mapa.put("Transferência de Convênios", "\nand (r.ID_RECEITA like '247%' or r.ID_RECEITA like '847%')");
             mapa.put("Transferência para o Combate à Fome", "\nand (r.ID_RECEITA like '248%' or r.ID_RECEITA like '848%')");
             mapa.put("Integralização de Capital Social", "\nand (r.ID_RECEITA like '252%' or r.ID_RECEITA like '852%')");
             mapa.put("Div. Ativa Prov. da Amortiz. Emp. e Financ.", "\nand (r.ID_RECEITA like '255%' or r.ID_RECEITA like '855%')");
             mapa.put("Receitas de Capital Diversas", "\nand (r.ID_RECEITA like '259%' or r.ID_RECEITA like '859%')");
             mapa.put("Mobiliária - INTERNAS", "\nand (r.ID_RECEITA like '2111%' or r.ID_RECEITA like '8111%')");
             mapa.put("Contratual - INTERNAS", "\nand (r.ID_RECEITA like '2114%' or r.ID_RECEITA like '8114%')");
             mapa.put("Mobiliária - EXTERNAS", "\nand (r.ID_RECEITA like '2122%' or r.ID_RECEITA like '8122%')");
             mapa.put("Contratual - EXTERNAS", "\nand (r.ID_RECEITA like '2123%' or r.ID_RECEITA like '8123%')");
       
       
       
       // Grouping by code and name yields one row per receipt account. The ORDER BY fixes the row
       // order within each label.
       String order = "" +
            "\nGROUP BY R.ID_RECEITA, R.NOME" +
            "\nORDER BY R.ID_RECEITA ";
       
        // Sums VL_ORCADA over the receipt sheets of the exercise and organs. That sum becomes the
        // row's initial forecast before any label filter narrows it.
        String sql_orcada = "" + 
            "select R.ID_RECEITA, R.NOME, sum(fh.VL_ORCADA) as ORCADA" +
            "\nfrom CONTABIL_FICHA_RECEITA fh " +
            "\ninner join CONTABIL_RECEITA r ON r.ID_REGRECEITA = fh.ID_REGRECEITA" +
            "\nwhere fh.ID_EXERCICIO = " + id_exercicio +
            "\nAND fh.ID_ORGAO in (" + orgao + ")";
       for (Map.Entry entry : mapa.entrySet()){
           String where_sql = entry.getValue().toString();
           String cmd_sql = (sql_orcada + where_sql + order);
           // A receipt account that matches no label's fragment produces no row at all.
           ResultSet qry = acesso.getQuery(cmd_sql);
           try {
               while (qry.next()) {
                   Tabela tab = new Tabela();
                   double orcada = qry.getDouble("ORCADA");

                   tab.setDescricao(entry.getKey().toString());
                   tab.setConta(qry.getString("ID_RECEITA") + " - " + qry.getString("NOME"));
                   tab.setPrevisao_inicial(orcada);
                   // Updated forecast is the initial forecast plus the additional forecasts; for
                   // example, 1000 orcada plus 200 from getPrevisao gives 1200.
                   tab.setPrevisao_atualizada(orcada + getPrevisao(qry.getString("ID_RECEITA")));
                   // Realized receipt is credit postings minus debit postings on the same plan
                   // prefixes; for example, 900 credited and 50 debited gives 850.
                   tab.setReceita_realizada(getCredora(qry.getString("ID_RECEITA")) - getDevedora(qry.getString("ID_RECEITA")));

                   lista.add(tab);
               }
           } catch (SQLException ex) {
               System.out.println("Falha ao obter receitas. " + ex);
               JOptionPane.showMessageDialog(null, "Falha ao obter receitas!", "Erro", JOptionPane.ERROR_MESSAGE);
           } finally{
               try{
                   qry.close();
               } catch (SQLException ex) {}
           }
       }
   }
   
   
   /**
    * Sums journal values for the given receipt where the debit side is a plan account starting
    * with 6212 or 6213. The sum covers the whole exercise and all listed organs. SUM over no rows
    * gives SQL NULL, which getDouble reads as 0, and a query error also returns 0.
    */
   public double getDevedora(String receita) {
       double result = 0.0d;
       
       String sql_devedor = "" + 
            "SELECT sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio +
            "\nand d.ID_ORGAO in (" + orgao + ")" +
            "\nand d.MES <= 13 " + 
            "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')" +
            "\nAND d.ID_RECEITA = " + Util.quotarStr(receita);
       
       ResultSet qry = acesso.getQuery(sql_devedor);
       try {
           if (qry.next())
               result = qry.getDouble(1);
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       
       return result;
   }
   
    /**
     * Credit-side counterpart of getDevedora, with the same filters but joining the plan on
     * ID_CREDORA. It returns 0 when nothing matches or the query fails.
     */
    public double getCredora(String receita) {
       double result = 0.0d;
       
       String sql_devedor = "" + 
            "SELECT sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio +
            "\nand d.ID_ORGAO in (" + orgao + ")" +
            "\nand d.MES <= 13 " +
            "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')" +
            "\nAND d.ID_RECEITA = " + Util.quotarStr(receita);
       
       ResultSet qry = acesso.getQuery(sql_devedor);
       try {
           if (qry.next())
               result = qry.getDouble(1);
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       
       return result;
   }

    /**
     * For each category label, sums debit postings on plan accounts starting with 52211 per
     * expense code, through the expense sheet. Each expense row then fetches its credits, credit
     * movements, and committed, liquidated and paid totals, which makes five more queries per row.
     */
    public void preenchimentoDespesa(List lista) {
        Map<String, String> mapa = new LinkedHashMap<>();
         
         mapa.put("Pessoal e Encargos Sociais", "\nand p.ID_PLANO like '52211%' \nand de.ID_DESPESA like '31%'\nand d.MES <= 13");
         mapa.put("Juros e Encargos da Dívida", "\nand p.ID_PLANO like '52211%' \nand de.ID_DESPESA like '32%'\nand d.MES <= 13");
         mapa.put("Outras Despesas Correntes", "\nand p.ID_PLANO like '52211%' \nand de.ID_DESPESA like '33%'\nand d.MES <= 13");
         mapa.put("Investimentos", "\nand p.ID_PLANO like '52211%' \nand de.ID_DESPESA like '44%'\nand d.MES <= 13");
         mapa.put("Inversões Financeiras", "\nand p.ID_PLANO like '52211%' \nand de.ID_DESPESA like '45%'\nand d.MES <= 13");
         // These nine element prefixes are the same ones "Outras Dívidas" excludes from '46%', so
         // every 46 account goes to exactly one of the two labels.
         mapa.put("Dívida Mobiliária", "\nand p.ID_PLANO like '52211%'\nand (de.ID_DESPESA like '469072%' or de.ID_DESPESA like '469074%' or de.ID_DESPESA like '469076%'"
                 + " or de.ID_DESPESA like '469572%' or de.ID_DESPESA like '469574%' or de.ID_DESPESA like '469576%'"
                 + " or de.ID_DESPESA like '469672%' or de.ID_DESPESA like '469674%'  or de.ID_DESPESA like '469676%')\nand d.MES <= 13");
         mapa.put("Outras Dívidas", "\nand p.ID_PLANO like '52211%' \nand de.ID_DESPESA like '46%' and (de.ID_DESPESA not like '469072%' and de.ID_DESPESA not like '469074%' and de.ID_DESPESA not like '469076%' and de.ID_DESPESA not like '469572%' and de.ID_DESPESA not like '469574%' and de.ID_DESPESA not like '469576%' and de.ID_DESPESA not like '469672%' and de.ID_DESPESA not like '469674%'  and de.ID_DESPESA not like '469676%')\nand d.MES <= 13");
       
       // Grouping by expense code and name yields one row per expense account within each label.
       String order = "" +
            "\nGROUP BY DE.ID_DESPESA, DE.NOME " +
            "\nORDER BY DE.ID_DESPESA";
       
       // The sheet and expense tables are left joined. Journal entries with no matching sheet get
       // NULL expense codes, and every label's LIKE on de.ID_DESPESA then drops them.
       String sql_devedor_ficha = "" +
            "SELECT DE.ID_DESPESA, DE.NOME, sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA" +
            "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA" +
            "\nleft join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio + 
            "\nand d.ID_ORGAO in (" + orgao + ")";
       for (Map.Entry entry : mapa.entrySet()){
           String where_sql = entry.getValue().toString();
           String cmd_sql = (sql_devedor_ficha + where_sql + order);

            ResultSet qry = acesso.getQuery(cmd_sql);
            try {
                while (qry.next()) {
                    TabelaDespesa tab = new TabelaDespesa();
                    
                    tab.setDescricao(entry.getKey().toString());
                    double debito = qry.getDouble("TOTAL");
                    // Uses the same plan and month filters as the main query but on the credit
                    // side, matched to the exact expense code.
                    double credito = getCredoraFicha(qry.getString("ID_DESPESA"));
                    double movimento = getMovimento(qry.getString("ID_DESPESA"));
                    
                    // Monta tabela de despesa
                    tab.setConta(qry.getString("ID_DESPESA") + " - " + qry.getString("NOME"));
                    // Initial appropriation is debit minus credit. With debit 5000, credit 300 and
                    // movement 700, inicial is 4700 and atualizada is 5400.
                    tab.setInicial(debito - credito);
                    tab.setAtualizada((debito + movimento) - credito);
                    // getValor filters by plan prefix. The liquidated filter includes the paid
                    // prefix 6221304, so paid entries are also counted as liquidated.
                    tab.setEmpenhada(getValor(qry.getString("ID_DESPESA"), "\nand p.ID_PLANO like '62213%'"));
                    tab.setLiquidada(getValor(qry.getString("ID_DESPESA"), "\nand (p.ID_PLANO like '6221303%' or p.ID_PLANO like '6221304%')"));
                    tab.setPaga(getValor(qry.getString("ID_DESPESA"), "\nand p.ID_PLANO like '6221304%'"));
                    lista.add(tab);
                }
            } catch (SQLException ex) {
                System.out.println("Falha ao obter despesas. " + ex);
                JOptionPane.showMessageDialog(null, "Falha ao obter despesas!", "Erro", JOptionPane.ERROR_MESSAGE);
            } finally{
                try{
                    qry.close();
                } catch (SQLException ex) {
                }
            }
        }
   }
   
    /**
     * Adds reserve rows selected by function code instead of by element: 999 is labelled
     * contingency reserve and 997 RPPS reserve. Columns are computed exactly as in
     * preenchimentoDespesa. A query error here is swallowed without a message, and that label adds
     * no rows.
     */
    public void preenchimentoDespesaFuncao(List lista) {
        
        Map<String, String> mapa = new LinkedHashMap<>();
         mapa.put("RESERVA DE CONTINGÊNCIA", "\nand p.ID_PLANO like '52211%' \nand sf.ID_FUNCAO = '999'\nand d.MES <= 13");
         mapa.put("RESERVA DO RPPS", "\nand p.ID_PLANO like '52211%' \nand sf.ID_FUNCAO = '997'\nand d.MES <= 13");

       String order = "" +
            "\nGROUP BY DE.ID_DESPESA, DE.NOME " +
            "\nORDER BY DE.ID_DESPESA";
       
       // Unlike the category query, the sheet and function are inner joins, so only journal
       // entries linked to a sheet that has a function are summed.
       String sql_devedor = "" +
            "SELECT DE.ID_DESPESA, DE.NOME, sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA" +
            "\njoin CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA" +
            "\nleft join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA" +
            "\njoin CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = f.ID_REGFUNCAO" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio + 
            "\nand d.ID_ORGAO in (" + orgao + ")";
       for (Map.Entry entry : mapa.entrySet()){
           String where_sql = entry.getValue().toString();
           String cmd_sql = (sql_devedor + where_sql + order);

            ResultSet qry = acesso.getQuery(cmd_sql);
            try {
                while (qry.next()) {
                    TabelaDespesa tab = new TabelaDespesa();
                    
                    tab.setDescricao(entry.getKey().toString());
                    double debito = qry.getDouble("TOTAL");
                    // The credit subtraction comes from getCredoraFuncao, which covers both
                    // functions 999 and 997, not just this row's function.
                    double credito = getCredoraFuncao(qry.getString("ID_DESPESA"));
                    double movimento = getMovimento(qry.getString("ID_DESPESA"));
                    
                    // Monta tabela de despesa
                    tab.setConta(qry.getString("ID_DESPESA") + " - " + qry.getString("NOME"));
                    tab.setInicial(debito - credito);
                    tab.setAtualizada((debito + movimento) - credito);
                    tab.setEmpenhada(getValor(qry.getString("ID_DESPESA"), "\nand p.ID_PLANO like '62213%'"));
                    tab.setLiquidada(getValor(qry.getString("ID_DESPESA"), "\nand (p.ID_PLANO like '6221303%' or p.ID_PLANO like '6221304%')"));
                    tab.setPaga(getValor(qry.getString("ID_DESPESA"), "\nand p.ID_PLANO like '6221304%'"));
                    lista.add(tab);
                }
            } catch (SQLException ex) {
            } finally{
                try{
                    qry.close();
                } catch (SQLException ex) {
                }
            }
        }
   }
    
    /**
     * Returns credit total minus debit total of journal entries reached through the commitment
     * record. Both sides use the plan filter in where and expense codes sharing the first six
     * characters of despesa. For example, 800 credited and 100 debited gives 700. despesa must
     * have at least six characters, otherwise substring throws. Rows whose codes share those six
     * characters get identical amounts.
     */
    public double getValor(String despesa, String where) {
        String sql_devedor = "" + 
            "SELECT sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA" +
            "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO" +
            "\nleft join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio +
            "\nand d.ID_ORGAO in (" + orgao + ")" + where +
            "\nand de.ID_DESPESA like " + Util.quotarStr(despesa.substring(0, 6) + "%") +
            "\nand d.MES <= 13";
        
        String sql_credor = "" + 
            "SELECT sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA" +
            "\nleft join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO" +
            "\nleft join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio +
            "\nand d.ID_ORGAO in (" + orgao + ")" + where +
            "\nand de.ID_DESPESA like " + Util.quotarStr(despesa.substring(0, 6) + "%") +
            "\nand d.MES <= 13";
       
       // Both totals start at 0, so when either query fails the method still returns a number from
       // whatever was read before the failure.
       double valor_devedor = 0d;
       double valor_credor = 0d;
       // One ResultSet variable serves both queries. The first is closed before the second is
       // opened, and the finally closes whichever one the variable holds last.
       ResultSet qry = acesso.getQuery(sql_devedor);
       try {
           if (qry.next())
               valor_devedor = qry.getDouble("TOTAL");
           
           qry.close();
           qry = acesso.getQuery(sql_credor);
           if (qry.next())
               valor_credor = qry.getDouble("TOTAL");
           
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       return valor_credor - valor_devedor;
    }

    /**
     * Credit-side total for the exact expense code on plan accounts starting with 52211, using the
     * same sheet joins as the category query. The result is subtracted from the debit total to
     * give the appropriation.
     */
    public double getCredoraFicha(String despesa) {
       double result = 0.0d;
       
       String sql_credor_ficha = "" + 
            "SELECT sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA" +
            "\nleft join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA" +
            "\nleft join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio +
            "\nand d.ID_ORGAO in (" + orgao + ")" +
            "\nand p.ID_PLANO like '52211%' " +
            "\nand d.MES <= 13" +
            "\nAND de.ID_DESPESA = " + Util.quotarStr(despesa);
       
       ResultSet qry = acesso.getQuery(sql_credor_ficha);
       try {
           if (qry.next())
               result = qry.getDouble(1);
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       
       return result;
   }
    
    /**
     * Credit-side total matching preenchimentoDespesaFuncao's inner joins, restricted to functions
     * 999 and 997 and the exact expense code.
     */
    public double getCredoraFuncao(String despesa) {
       double result = 0.0d;
       
       String sql_credor = "" + 
            "SELECT sum(d.VALOR) AS TOTAL" +
            "\nfrom CONTABIL_DIARIO d" +
            "\njoin CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA" +
            "\njoin CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA" +
            "\nleft join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA" +
            "\njoin CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = f.ID_REGFUNCAO" +
            "\nwhere d.ID_EXERCICIO = " + id_exercicio +
            "\nand d.ID_ORGAO in (" + orgao + ")" +
            "\nand p.ID_PLANO like '52211%' " +
            "\nand sf.ID_FUNCAO in ('999', '997')" +
            "\nand d.MES <= 13" +
            "\nAND de.ID_DESPESA = " + Util.quotarStr(despesa);
       
       ResultSet qry = acesso.getQuery(sql_credor);
       try {
           if (qry.next())
               result = qry.getDouble(1);
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       
       return result;
   }

    /**
     * Sums CONTABIL_CREDITO values for sheets of types O, S, E and X linked to the exact expense
     * code, dated in months 1 to 12 of the exercise. The result is added to the debit total to get
     * the updated appropriation, and it returns 0 when nothing matches.
     */
    public double getMovimento(String despesa) {
       double result = 0.0d;
       
       String sql = "" +
            "SELECT SUM(CR.VALOR) " +
            "\nFROM CONTABIL_CREDITO CR " +
            "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO" +
            "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
            "\nWHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')" +
            "\nAND CR.ID_EXERCICIO = " + id_exercicio +
            "\nAND CR.ID_ORGAO IN (" + orgao + ")" +
            "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + 12 +
            "\nand d.ID_DESPESA = " + Util.quotarStr(despesa);
       ResultSet qry = acesso.getQuery(sql);
       try {
           if (qry.next())
               result = qry.getDouble(1);
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       return result;
   }
   
   /**
    * Sums forecast entries of species 'A' for the exact receipt code across the exercise's sheets
    * in the listed organs. The result is added to VL_ORCADA for the updated forecast.
    */
   public double getPrevisao(String receita){
       double result = 0.0d;
       
       String sql = "" +
            "select sum(p.VALOR) " +
            "\nfrom CONTABIL_PREVISAO_RECEITA p " +
            "\ninner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = p.ID_FICHA AND FH.ID_ORGAO = p.ID_ORGAO AND FH.ID_EXERCICIO = p.ID_EXERCICIO" +
            "\ninner join CONTABIL_RECEITA r ON r.ID_REGRECEITA = fh.ID_REGRECEITA" +
            "\nwhere p.ESPECIE = 'A'" +
            "\nAND fh.ID_EXERCICIO = " + id_exercicio +
            "\nAND fh.ID_ORGAO in (" + orgao + ")" +
            "\nAND R.ID_RECEITA = " + Util.quotarStr(receita);
       
       ResultSet qry = acesso.getQuery(sql);
       try {
           if (qry.next())
               result = qry.getDouble(1);
       } catch (SQLException ex) {
       } finally {
           try {
               qry.close();
           } catch (SQLException ex) {}
       }
       return result;
   }
   
   /**
    * Bean for one receipt row. JRBeanCollectionDataSource reads it through its getters, so
    * template field names must match descricao, conta, previsao_inicial, previsao_atualizada and
    * receita_realizada.
    */
   public class Tabela{
       /**
        * Label key from the map, repeated on every row of that group so the template can group by
        * it.
        */
       private String descricao;
       /**
        * Text in the form "code - name" for the receipt account.
        */
       private String conta;
       private double previsao_inicial;
       private double previsao_atualizada;
       private double receita_realizada;
       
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

        public double getPrevisao_inicial() {
            return previsao_inicial;
        }

        public void setPrevisao_inicial(double previsao_inicial) {
            this.previsao_inicial = previsao_inicial;
        }

        public double getPrevisao_atualizada() {
            return previsao_atualizada;
        }

        public void setPrevisao_atualizada(double previsao_atualizada) {
            this.previsao_atualizada = previsao_atualizada;
        }

        public double getReceita_realizada() {
            return receita_realizada;
        }

        public void setReceita_realizada(double receita_realizada) {
            this.receita_realizada = receita_realizada;
        }
   }
  
    /**
     * Bean for one expense row in the list passed as "subreport". Template field names must match
     * descricao, conta, inicial, atualizada, empenhada, liquidada and paga.
     */
    public class TabelaDespesa{
       private String descricao;
       private String conta;
       /**
        * Debit minus credit on the 52211 accounts for this expense code.
        */
       private double inicial;
       /**
        * Same as inicial plus the getMovimento credit total.
        */
       private double atualizada;
       /**
        * Net value from getValor for plan accounts starting with 62213.
        */
       private double empenhada;
       private double liquidada;
       private double paga;
       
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

        public double getInicial() {
            return inicial;
        }

        public void setInicial(double inicial) {
            this.inicial = inicial;
        }

        public double getAtualizada() {
            return atualizada;
        }

        public void setAtualizada(double atualizada) {
            this.atualizada = atualizada;
        }

        public double getEmpenhada() {
            return empenhada;
        }

        public void setEmpenhada(double empenhada) {
            this.empenhada = empenhada;
        }

        public double getLiquidada() {
            return liquidada;
        }

        public void setLiquidada(double liquidada) {
            this.liquidada = liquidada;
        }

        public double getPaga() {
            return paga;
        }

        public void setPaga(double paga) {
            this.paga = paga;
        }
   }
}
