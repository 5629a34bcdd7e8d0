/*
 * Builds a detailed balance-sheet report with JasperReports and either shows it in a viewer or
 * sends it to the printer. exibirRelatorio reads header data for the current organ, the exercise
 * signatures and the names of the selected organs into a parameter map. It then calls
 * getRelatorio, which runs one grouped ledger query for each labelled account filter from getMapa
 * and makes one Tabela row per account, with the current balance and an opening balance from
 * getValorAnterior. The rows are passed as a bean collection to a compiled template. The
 * constructors only store settings and set up the progress dialog, which exibirRelatorio disposes
 * when it finishes.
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
import java.util.Iterator;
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

public class RptBalancoPatrimonialDetalhadoPCASP {    
    
    /**
     * Database access object that every query in the class goes through.
     */
    private Acesso acesso;
    /**
     * Progress dialog owned by the instance and disposed at the end of exibirRelatorio, whichever
     * constructor created it.
     */
    private DlgProgresso progress;    
    private String cmd = "";
    private String ano;
    private int mes;
    private String orgao;
    /**
     * Chooses the output: true opens a JasperViewer, false prints straight away. The first
     * constructor keeps the default true.
     */
    private Boolean ver_tela = true;    
    private double total_ativo = 0.0;
    private double total_passivo = 0.0;
    /**
     * Taken from Global.exercicio when the object is built, so a later change to the global does
     * not affect this report. It filters every ledger query and fills the "exercicio" parameter.
     */
    private int id_exercicio = Global.exercicio;
    
    /**
     * Constructor for on-screen viewing. The progress dialog is created without a parent and is
     * not shown here, but exibirRelatorio still disposes it. The orgao argument is placed
     * unchanged inside SQL IN (...) clauses, so it must already be a comma-separated list of SQL
     * literals.
     */
    public RptBalancoPatrimonialDetalhadoPCASP(Acesso a, int mes, String orgao) {
        this.acesso = a;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
    } 
    
    /**
     * Constructor that also chooses between viewing and printing, and shows the progress dialog
     * over the given parent at once. update(getGraphics()) paints the dialog immediately, so the
     * label is visible before the long report work starts on the same thread.
     */
    public RptBalancoPatrimonialDetalhadoPCASP(Acesso a, boolean visualizar, int mes, String orgao, Dialog dlg) {
        
        this.acesso = a;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        
        progress = new DlgProgresso(dlg, 0, 0);            
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());  
    }
    
    /**
     * Collects the header parameters, builds the rows through getRelatorio, fills the template and
     * outputs it. Errors while filling or printing are reported in a message box, and the progress
     * dialog is disposed afterwards either way.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        
        // The header uses Global.Orgao.id, the organ currently in use, and not the orgao list.
        // With several organs selected, the header still names only that one organ.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO "
                   + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        
        ResultSet qry = acesso.getQuery(sql);                
        byte[] brasao_bytes = null;

        try {

            // Only the first row is read. If the organ row is missing, the getters fail and the
            // catch leaves name, city, state and crest as null, so the report still runs with
            // empty header fields.
            qry.next();

            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {

            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();

        // The crest image is built only when bytes were read, so a missing or null BRASAO column
        // leaves the icon empty.
        if (brasao_bytes != null) {

            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }        

        // Builds the "user - date" footer text from the logged-in user's name and the current
        // date.
        String usuario_data = Global.Usuario.nome + " - ";

        usuario_data += Util.parseSqlToBrDate(new Date());        
        
        Map parametros = new HashMap();        
        parametros.put("municipio", cidade);
        
        // "logo" is added only when a crest exists, so the template receives null for that
        // parameter otherwise.
        if (brasao_bytes != null) {
            
            parametros.put("logo", brasao.getImage());
        }

        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        parametros.put("exercicio", String.valueOf(id_exercicio));
        parametros.put("mes", "ANUAL");
        
        if (brasao_bytes != null) {
            
            parametros.put("img", gif_data);
        }                
        
        // Signature names and titles come from the EXERCICIO row of the same exercise used for the
        // ledger queries.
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
        
        // The branch of government is chosen from the prefix of the current organ id: an id such
        // as "010100" gives LEGISLATIVO, and "020100" gives EXECUTIVO.
        if (Global.Orgao.id.startsWith("01")) {
            
            parametros.put("poder", "LEGISLATIVO");
            
        } else {
            
            parametros.put("poder", "EXECUTIVO");
        }                 
                
        // Lists every selected organ in id order. Each line is the id formatted with the ##.##.##
        // mask, then " - " and the name, and ends with a newline, so the template gets a
        // multi-line block.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") "
            + "order by 1";
        
        qry = acesso.getQuery(sql);
        
        String nome_do_orgao = "";
        
        try {
                        
            // A failure partway through keeps the lines already added, because the catch only logs
            // the error.
            while(qry.next()) {
                
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
            
        } catch (SQLException e) {
            
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        parametros.put("nome_orgao", nome_do_orgao);
            
        // This call runs one query per account group plus one per account found, so its time grows
        // with the number of matching accounts.
        List lista = getRelatorio();
        // The bean data source reads each Tabela through its public getters, so template fields
        // must match property names such as descricao, conta, vl_atual and vl_anterior.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        JasperPrint impressao = null;                
        
        try {        
            
            // The compiled template is loaded from the classpath. If it is absent, the stream is
            // null, the fill fails and control reaches the catch below.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_patrimonial_detalhado.jasper"), parametros, ds);                        
            
            if (ver_tela) {                               

                // The false argument stops the viewer window from exiting the application when it
                // is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);                                              
            }else {
                
                // The progress dialog is hidden before printing. printReport with false sends the
                // report to the default printer without a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);                                                               
            }
                        
        }catch (Exception e) {            
                        
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        // Runs after both outputs and after a failure, so the dialog never stays open. Any use of
        // progress after this point would act on a disposed window.
        progress.dispose();
    }           
    
    /**
     * Maps each report line label to an SQL fragment that starts with a newline and AND and is
     * appended to the base WHERE clause in getRelatorio. LinkedHashMap keeps insertion order, so
     * the groups appear in the report in the order they are put here. Putting the same label twice
     * would replace the earlier filter but keep its first position. The label becomes the
     * descricao of every row the filter matches.
     */
    private Map<String, String> getMapa() {
        
        Map<String, String> mapa = new LinkedHashMap<>();
        
        // SUBSTRING(P.ID_PLANO FROM 1 FOR n) compares the first n characters of the account id
        // with a prefix. Here any account starting with 1111 matches, for example 111110100.
        mapa.put("Caixa e Equivalentes",                                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1111'");
        mapa.put("Clientes",                                                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1121'");
        mapa.put("Crédito Tributário a Receber",                            "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1122'");
        mapa.put("Dívida Ativa Tributária",                                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1123'");
        mapa.put("Dívida Ativa não Tributária - Clientes",                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1124'");
        mapa.put("Créditos de Transferência a Receber",                     "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1125'");
        mapa.put("Emprést.e Financiamentos Concecidos",                     "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1126'");
        mapa.put("(-)Ajustes p/Perdas de Créd. a Curto Prazo",              "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1129'");
        mapa.put("Adiant. Conced. a Pessoal e a Terceiros",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1131'");
        mapa.put("Tributos a Recuperar/Compensar",                          "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1132'");
        mapa.put("Outros Créditos e Valores a Curto Prazo",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('1133', '1134', '1135', '1136', '1138')");
        mapa.put("(-) Ajuste para Perdas",                                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1139'");
        // Longer prefixes (7 or 9 characters) select sub-accounts below a shorter group. The same
        // account can fall under several labels, and each matching label produces its own row.
        mapa.put("Títulos e Valores Mobiliários",                           "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1141101'");
        mapa.put("Ações",                                                   "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) ='1141102'");
        mapa.put("Bônus",                                                   "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) ='1141105'");
        mapa.put("Titulos e Valores  Mobiliários do RPPS",                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1141109', '1141110', '1141111', '1141112', '1141114')");
        mapa.put("Outros Títulos e Valores",                                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) ='1141108'");				
        mapa.put("(-) Ajuste para Perdas de Investimentos a Curto Prazo",   "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1149'");
        // A 3-character prefix takes every account below it. For example, 115 matches 115100000
        // and 115810100 alike.
        mapa.put("Estoques",                                                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) ='115'");											
        mapa.put("VPD Pagas Antecipadamente",                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) ='119'");						
        mapa.put("Clientes a Longo Prazo",                                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1211101'");
        mapa.put("Créditos Tributários a Receber",                          "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1211202', '1211302','1211402','1211502')");
        mapa.put("Dívida Ativa Tributária a Longo Prazo",                   "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1211104', '1211204')");
        mapa.put("Divida Ativa não Tributária - Clientes",                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1211105','1211205','1211305','1211405','1211505')");
        mapa.put("Empréstimos e Financiamentos Concecidos",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1211103', '1211203','1211303','1211403','1211503')");
        mapa.put("(-) Ajustes p/Perdas de Créd.a Longo Prazo",              "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1211199','1211299','1211399','1211499','1211599')");
        mapa.put("Adiant. Conc.a Pessoal e a Terceiros",                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1212101'");
        mapa.put("Tributos a Recuperar/Compensar a Longo Prazo",            "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1212102'");
        mapa.put("Outros Créditos e Valores a Longo Prazo",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1212103','1212104','1212105','1212106','1212107','1212198')");
        mapa.put("(-) Ajuste para Perdas a Longo Prazo",                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1212199'");
        mapa.put("Títulos e Valores Mobiliários a Longo Prazo",             "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('121310101', '121310102')");
        mapa.put("Ações a Longo Prazo",                                     "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '121310103'");
        mapa.put("Titulos e Valores  Mobiliários do RPPS a Longo Prazo",    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('121310104', '121310105')");
        mapa.put("Outros Títulos e Valores a Longo Prazo",                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('121310106', '121310199')");
        mapa.put("(-) Ajuste para Perdas de Investimentos a Longo Prazo",   "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1213199'"); 
        mapa.put("Estoques a Longo Prazo",                                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1214'");
        mapa.put("VPD Pagas Antecipadamente a Longo Prazo",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1219'");											
        mapa.put("Pessoal a Pagar",                                         "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21111','21112','21113','21114','21115')"); 
        mapa.put("Benefícios Previdênciários a Pagar",                      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21121','21122','21123','21124','21125')");
        mapa.put("Benefícios Assistênciais  a Pagar",                       "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '21131'");
        mapa.put("Encargos Sociais  a Pagar",                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21141','21142','21143','21144','21145')");
        mapa.put("Empréstimos",                                             "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2121','2122')");
        mapa.put("Financiamentos",                                          "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2123','2124')");
        mapa.put("Juros e Encargos",                                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2125','2126')");
        mapa.put("(-) Encargos Financeiros a Apropriar",                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2128','2129')");
        mapa.put("Fornecedores e Contas a Pagar a Curto Prazo",             "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '213'");
        mapa.put("Obrigações Fiscais a Curto Prazo",                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '214'");
        mapa.put("Provisões a Curto Prazo",                                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '217'");
        // The outer parentheses keep the OR inside this group's condition. Without them, the OR
        // would bind looser than the year and organ filters in the base WHERE, and the second
        // branch would match rows from any exercise or organ.
        mapa.put("Demais Obrigações a Curto Prazo",                         "\nand (SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2181','2182','2183','2184','2185') "
                                                                          + "or SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21881','21882','21891','21892','21893'))");
        mapa.put("Pessoal a Pagar a Longo Prazo",                           "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2211'");
        mapa.put("Benefícios Previdênciários a Pagar a Longo Prazo",        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2212'");
        mapa.put("Benefícios Assistênciais  a Pagar a Longo Prazo",         "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2213'");												
        mapa.put("Encargos Sociais  a Pagar a Longo Prazo",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('22141','22142','22143','22144','22145')");
        mapa.put("Empréstimos a Longo Prazo",                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2221','2222')");
        mapa.put("Financiamentos a Longo Prazo",                            "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2223','2224')");
        mapa.put("Juros e Encargos a Longo Prazo",                          "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2225','2226')");
        mapa.put("(-) Encargos Financeiros a Apropriar a Longo Prazo",      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2228','2229')");
        mapa.put("Fornecedores a Longo Prazo",                              "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '223'");
        mapa.put("Obrigações Fiscais a Longo Prazo",                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('22411','22412','22413','22414','22415','22421','22422','22431','22432')"); 
        mapa.put("Provisões a Longo Prazo",                                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '227'");
        mapa.put("Demais Obrigações a Longo Prazo",                         "\nand SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('22811','22821','22831','22841','22891','22892')"); 
        mapa.put("Resultado Diferido",                                      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '229'");
        mapa.put("Part.Avaliadas Método Equiv.Patrimonial",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1221101', '1221201', '1221301', '1221401', '1221501')");
        mapa.put("Participações Aval. pelo Método de Custo",                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1221102', '1221202', '1221302', '1221402', '1221502')");
        mapa.put("(-) Redução ao Valor Recuperável",                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1229101', '1229201', '1229301', '1229401', '1229501')");
        mapa.put("Terrenos e Imóveis para Futuras Instalações",             "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1222101'");    
        mapa.put("Bens Imóveis não Destinados a Uso",                       "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1222102'");    
        mapa.put("(-) Depreciação Acumulada",                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1228101'");    
        mapa.put("(-) Redução ao Valor Recuperável de Propriedades para Investimento", "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1229102'");    
        mapa.put("Títulos e Valores Mobiliários - Investimentos do RPPS",   "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1223101'");  
        mapa.put("Aplicação em Segmento de Imóveis",                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1223102'"); 
        mapa.put("(-) Redução a Valor Recuperável",                         "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1229103'");     
        // Parenthesized for the same reason as the other OR filters: the 1227 prefix and the
        // 7-character list must be combined before they join the base WHERE conditions.
        mapa.put("Demais Investimentos Permanentes",                        "\nAND (substring(P.ID_PLANO FROM 1 FOR 4) in ('1227') "
                                                                              + "or substring(P.ID_PLANO FROM 1 FOR 7) in ('1229104', '1229204', '1229304', '1229404', '1229504'))");
        mapa.put("Bens Móveis",                                             "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1231'");
        mapa.put("Bens Imóveis",                                            "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1232'");
        mapa.put("(-) Depreciação, Exaustão e Amortização Acumuladas",      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1238'");
        mapa.put("(-) Redução ao Valor Recuperável do Imobilizado",         "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1239'");
        mapa.put("Softwares",                                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1241'");
        mapa.put("Marcas, Direitos e Patentes Industriais",                 "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1242'");
        mapa.put("Direito de Uso de Imóveis",                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1243'");
        mapa.put("(-) Amortização Acumulada",                               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1248'");
        mapa.put("(-) Redução ao Valor Recuperável do Intangível",          "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1249'");
        // These summary groups filter on the SUPERAVIT flag as well as the prefix, so accounts
        // already listed under detailed labels appear again here as separate rows.
        mapa.put("ATIVO FINANCEIRO",                                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) IN ('11','12') AND P.SUPERAVIT = 'F'");
        mapa.put("ATIVO PERMANENTE",                                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) IN ('11','12') AND P.SUPERAVIT = 'P'");													
        // These groups match whole account ids exactly rather than prefixes, so only the listed
        // accounts are returned.
        mapa.put("Garantias e Contragarantias Recebidas",                   "\nAND P.ID_PLANO IN ('811100101', '811100201', '811100301', '811100401', '811100501', '811100601', '811100701', '811100801')");
        mapa.put("Direitos Conv. e Outros Inst. Congêneres",                "\nAND P.ID_PLANO IN ('811200101', '811200201')");
        mapa.put("Direitos Contratuais",                                    "\nAND P.ID_PLANO IN ('811300101', '811300201', '811300301', '811300401', '811300501', '811300601')");
        mapa.put("Outros Atos Potenciais do Ativo",                         "\nAND P.ID_PLANO IN ('811900100', '894420100')");
        mapa.put("Patrimônio Social e Capital Social",                      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('23111', '23121', '23122', '23123', '23124', '23125')");
        mapa.put("Adiantamento p/ Futuro Aumento de Capital",               "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('23201', '23202', '23203', '23204', '23205')");
        mapa.put("Reservas de Capital",                                     "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '233'");
        mapa.put("Ajustes de Avaliação Patrimonial",                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '234'");
        mapa.put("Reservas de Lucros",                                      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '235'");
        mapa.put("Demais Reservas",                                         "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '236'");
        // The result groups are told apart only by the last digits of 7-character prefixes, so
        // each prefix must appear in exactly one of these three lists to avoid double rows.
        mapa.put("Resultado do Exercício",                                  "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2371101', '2371104', '2371201', '2371204', '2371301', "
                                                                          + "'2371304', '2371401', '2371404', '2371501', '2371504', '2372101', '2372104', '2372106', '2372201', "    
                                                                          + "'2372204', '2372206', '2372301', '2372304', '2372306', '2372401', '2372404', '2372406', '2372501', "
                                                                          + "'2372504', '2372506')");    
        mapa.put("Resultado de Exercícios Anteriores",                      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2371102', '2371202', '2371302', '2371402', '2371502', "
                                                                          + "'2372102', '2372105', '2372202', '2372205', '2372302', '2372305', '2372402', '2372405', '2372502', "
                                                                          + "'2372505')");      
        mapa.put("Ajustes de Exercícios Anteriores",                        "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2371103', '2371203', '2371303', '2371403', '2371503', "
                                                                          + "'2372103', '2372203', '2372303', '2372403', '2372503')");
        mapa.put("(-) Ações / Cotas em Tesouraria",                         "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '239'");                                                                                                                                              
        // The inner parentheses keep the prefix-and-flag test and the single extra account
        // together as one OR, which is then ANDed with the base filters.
        mapa.put("PASSIVO FINANCEIRO",                                      "\nAND ((SUBSTRING(P.ID_PLANO FROM 1 FOR 2) IN ('21', '22') AND P.SUPERAVIT = 'F') OR P.ID_PLANO IN ('631100000'))");
        mapa.put("PASSIVO PERMANENTE",                                      "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) IN ('21', '22') AND P.SUPERAVIT = 'P'");													
        mapa.put("Garantias e Contragarantias Concedidas",                  "\nAND P.ID_PLANO IN ('812100101', '812100201', '812100301', '812100401', '812100501', '812100601')");
        mapa.put("Obrigações Conv. e Outros Inst. Congêneres",              "\nAND P.ID_PLANO IN ('812200101', '812200201')");	
        mapa.put("Obrigações Contratuais",                                  "\nAND P.ID_PLANO IN ('812300101', '812300201', '812300301', '812300401', '812300501', '812300601', '812300701', '812309901')");
        mapa.put("Outros Atos Potenciais do Passivo",                       "\nAND P.ID_PLANO = '812900100'");
        
        return mapa;
    }  
    
    /**
     * Builds the bean list for the template. For each filter from getMapa, in map order, it
     * appends the fragment and the GROUP BY/ORDER BY to the base query, giving one row per account
     * ordered by id. Labels that match no ledger entries add no rows.
     */
    private List getRelatorio() {
        
        List lista = new ArrayList();
        
        // Grouping by id and name gives one total per account. The clause has to come after the
        // group filter, which is why it is kept apart from the base SQL.
        String order  = "\nGROUP BY P.ID_PLANO,P.NOME"           
                      + "\nORDER BY P.ID_PLANO ";
                
        // The total is debits minus credits over the exercise and the selected organs. For
        // example, debits of 1500.00 and credits of 400.00 give 1100.00, and a credit balance
        // comes out negative. MES <= 13 includes month 0 as well.
        String sql =  "SELECT P.ID_PLANO, P.NOME, SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL "
                   + "\nFROM CONTABIL_RAZAO R"
                   + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                   + "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                   + "\nAND R.MES <= 13 "
                   + "AND R.ID_ORGAO IN (" + orgao + ")";                 
        
        Map contas = getMapa();
        Iterator it = contas.entrySet().iterator();
        
        while (it.hasNext()) {
            
            Map.Entry entry = (Map.Entry) it.next();            
            
            // Prints each group label to the console as a trace while the queries run.
            System.out.println(entry.getKey().toString());
            
            String where_sql = entry.getValue().toString(); 
            String cmd_sql = sql + where_sql + order;            
            
            EddyDataSource.Query qry = acesso.newQuery(cmd_sql);            
            
            while (qry.next()) {
                
                Tabela tab = new Tabela();                                                  
                
                tab.setDescricao(entry.getKey().toString());
                // The visible account text is the id and the name joined by " - ", for example
                // "111110100 - CAIXA".
                tab.setConta(qry.getString("ID_PLANO") + " - " + qry.getString("NOME"));
                tab.setVl_atual(qry.getDouble("TOTAL"));
                // Runs one more query per row to fetch the opening balance of the same account.
                tab.setVl_anterior(getValorAnterior(qry.getString("ID_PLANO")));
                
                lista.add(tab);      
            }
        }
        
        return lista;
    }   
    
    /**
     * Returns the month-0 balance of one account (debits minus credits) for the same exercise and
     * organs as the current total. It returns 0 when the query yields no row.
     */
    private double getValorAnterior(String conta) {
        
        // SUM(VL_DEBITO - VL_CREDITO) subtracts row by row, while the current total in
        // getRelatorio sums each column first. Both give the same figure when the values are not
        // null.
        String sql = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO) AS TOTAL "
                    + "\nFROM CONTABIL_RAZAO R"
                    + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                    + "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                    + "\nAND R.MES = 0 "
                    + "AND R.ID_ORGAO IN (" + orgao + ")"
                    + "\nAND P.ID_PLANO = " + Util.quotarStr(conta);
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        
        if (qry.next()) {
            
            return qry.getDouble("TOTAL");
        }
        
        return 0;
    }
    
    /**
     * Row bean for the template, made once per account per matching group. It is a public inner
     * class with public getters and setters because the bean data source reads the values by
     * reflection.
     */
    public class Tabela {

        /**
         * Label of the group from getMapa that produced the row. It repeats on every account of
         * that group.
         */
        private String descricao;        
        /**
         * Account id and name already joined for display.
         */
        private String conta;
        private String nome;
        /**
         * Balance over months 0 to 13 of the exercise.
         */
        private double vl_atual;
        /**
         * Month-0 balance of the same account and organs, filled by getValorAnterior.
         */
        private double vl_anterior;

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

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public double getVl_atual() {
            return vl_atual;
        }

        public void setVl_atual(double vl_atual) {
            this.vl_atual = vl_atual;
        }        

        public double getVl_anterior() {
            return vl_anterior;
        }

        public void setVl_anterior(double vl_anterior) {
            this.vl_anterior = vl_anterior;
        }               
    }
}
