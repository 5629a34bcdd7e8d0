/*
 * Builds a revenue report for the current órgão and exercício and either shows it in a viewer or
 * sends it straight to the printer. The constructor stores the period settings, turns the dates
 * into SQL literals when the period is monthly, and opens a progress dialog. exibirRelatorio then
 * reads the órgão header data, fills a parameter map, and calls getReport. getReport runs one
 * UNION query that lists revenue rubricas tagged by TIPO_FUNDEB and SUB_TIPO. For each rubrica it
 * calls the private helpers for two forecast sums and one realized sum, and it keeps running
 * totals. The constructor must run before exibirRelatorio, because exibirRelatorio disposes the
 * dialog the constructor opened.
 */
package relatorio.educacao.syriria;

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

public class RptImposto 
{
    /**
     * Database access used for the header query, for the helper sums, and for opening the separate
     * transaction that getReport reads its main query through.
     */
    private Acesso acesso;
    /**
     * Progress dialog created and shown by the constructor. exibirRelatorio disposes it after
     * filling the report, and also before rethrowing when getReport fails.
     */
    private DlgProgresso progress;    
    /**
     * When mensal is false, mes1 picks the quarter, and only 1, 4, 7 and 10 are recognised. Any
     * other value puts no "exercicio" parameter in the map and adds no date filter to the realized
     * sums.
     */
    private int mes1, mes2;
    /**
     * Set only when mensal is true and stays null otherwise. It is read only inside the mensal
     * branches of getRedutor and getArrecadadaRubrica.
     */
    private String data2_sql;
    private String data1_sql;
    /**
     * The raw date strings are kept as given, because they are shown in the "PERIODO" label.
     */
    private String data2;
    private String data1;
    /**
     * True opens the report in a viewer. False hides the progress dialog and prints without
     * showing a print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * Selects between an explicit date range (data1 to data2) and a quarter chosen by mes1, both
     * for the header label and for the realized-value filters.
     */
    private boolean mensal;
    
    /**
     * Stores the period settings and then shows the progress dialog at once. The caller is
     * expected to call exibirRelatorio next, which is the method that closes the dialog.
     */
    public RptImposto(Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2)
    {
        acesso = a;    
        ver_tela = visualizar;
        this.mensal = mensal;
        this.mes1 = mes1;
        this.mes2 = mes2;
        
        if (mensal)
        {
            // The date is parsed with the SGBD setting of the given Acesso but formatted as an SQL
            // literal with the SGBD setting of Global.gAcesso. The resulting text is later pasted
            // directly into BETWEEN clauses.
            data1_sql = Util.parseSqlDate( Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
            data2_sql = Util.parseSqlDate( Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        this.data1 = data1;
        this.data2 = data2;
        
        progress = new DlgProgresso(null);
        progress.getLabel().setText( "Preparando relat\u00f3rio...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Painting the dialog right away makes the label visible before the long queries that
        // follow keep the calling thread busy.
        progress.update( progress.getGraphics() );        
    }    
    
    /**
     * Gathers the header data and the period label, builds the rows through getReport, and fills
     * the compiled template. It then shows or prints the result, depending on ver_tela.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;   
        String cidade = null;
        String estado = null;
        String nome_orgao = null;
        
        // Only the first row for the current órgão id is read. The id is quoted with
        // Util.quotarStr before it goes into the SQL text.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr( Global.Orgao.id );
        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;
        
        try
        {
            // The result of next() is not checked. If no row matches, the following getString call
            // throws, the exception is logged, and the name, city, state and brasão all stay null.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch ( Exception e )
        {
            System.out.println( "Falha ao obter orgao. " + e );
        }        
        
        // Starts as an empty icon. An image is decoded from the bytes only when the BRASAO column
        // held data.
        ImageIcon brasao = new ImageIcon();
        
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage( brasao_bytes ));
        }
                
        // Footer text made of the user name, " - ", and today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate( new Date() );
        
        Map parametros = new HashMap();
        
        // Period label. For example, mensal with "01/02" and "28/02" gives "PERIODO: 01/02 A
        // 28/02", while mes1 = 7 gives "3º TRIMESTRE - " followed by the exercício.
        if (mensal)
        {
            parametros.put("exercicio", "PERIODO: " + data1 + " A " + data2);
        }
        else if (mes1 == 1)
        {
            parametros.put("exercicio", "1\u00ba TRIMESTRE - " + Global.exercicio);
        }
        else if (mes1 == 4)
        {
            parametros.put("exercicio", "2\u00ba TRIMESTRE - " + Global.exercicio);
        }
        else if (mes1 == 7)
        {
            parametros.put("exercicio", "3\u00ba TRIMESTRE - " + Global.exercicio);
        }
        else if (mes1 == 10)
        {
            parametros.put("exercicio", "4\u00ba TRIMESTRE - " + Global.exercicio);
        }
        // The órgão name is passed under both "municipio" and "orgao". Any of these values may be
        // null if the header query failed.
        parametros.put("municipio", nome_orgao);
        parametros.put("estado", estado);        
        
        // "logo" is only set when a brasão exists, so the template has to cope with the key being
        // absent.
        if (brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }
        
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape() );
        parametros.put("usuario_data", usuario_data );
        if (brasao_bytes != null)
        {
            parametros.put("img", gif_data);
        }
        
        List mainLst;
        try
        {
            // getReport turns SQL failures into RuntimeException. Catching it here lets the
            // progress dialog close before the exception goes on to the caller.
            mainLst = getReport( parametros);
        }
        catch( RuntimeException e )
        {
            progress.dispose();
            throw e;
        }
        
        // Each Map in the list becomes one detail row of the report.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource( mainLst );
        JasperPrint impressao = null;
        
        try
        {             
            // The compiled template is loaded from the classpath. The parameter map built above
            // supplies the header fields.
            InputStream input = getClass().getResourceAsStream( "/rpt/imposto.jasper");
            impressao = JasperFillManager.fillReport( input, parametros, ds );
            
            if (ver_tela)
            {
                // Passing false means that closing the viewer window does not exit the
                // application.
                JasperViewer viewer = new JasperViewer( impressao, false);
                viewer.setVisible(true);                 
            }
            else
            {
                // The dialog is hidden before printing so it does not cover the printer output. It
                // is still disposed at the end of the method.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch( Exception e )
        {
            // A failure to fill, view or print is reported to the user and logged. Execution then
            // falls through, so the progress dialog is still disposed.
            JOptionPane.showMessageDialog( null, "Falha ao gerar relat\u00f3rio!", "Erro", JOptionPane.ERROR_MESSAGE );
            System.out.println( "Falha ao gerar relatorio. " + e );
        }
        
        progress.dispose();
    }    
    
    /**
     * Returns one Map per rubrica, in the order set by the query's ORDER BY. Each map holds
     * labels, the rubrica text, three amounts, and running totals. An SQLException is rethrown
     * wrapped in a RuntimeException.
     */
    public List getReport(Map param) 
    {
        int i = 0;
        Map tab = null;
        // Initial capacity only. The list grows to however many rows the query returns.
        List<Map> lst = new ArrayList(50);
        progress.setMaxProgress(100);

        String sql;
        
        // Each UNION branch starts from the receita d linked to a ficha and climbs five parent
        // levels (d, s, a, r, f). f supplies the fonte, and either a or s supplies the rubrica.
        // The literal TIPO_FUNDEB and SUB_TIPO values tag which prefix rule matched. Branches 4
        // and 5 repeat the filters of branches 2 and 3 but report s instead of a. UNION drops rows
        // that repeat exactly. Rows are ordered by tipo, sub-tipo, fonte id and rubrica id.
        sql = "select distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '1' as TIPO_FUNDEB, '1' as SUB_TIPO\n" +
              "from CONTABIL_FICHA_RECEITA fh\n" +
              "inner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA\n" +
              "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE\n" +
              "inner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE\n" +
              "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE\n" +
              "inner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE\n" +
              "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "\n" +
              " and (substring(s.ID_RECEITA from 1 for 4) in ('1112', '1113')\n" +
              " or substring(s.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113'))" +
              "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " +              
              "\nunion" + 
              "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '1' as TIPO_FUNDEB, '2' as SUB_TIPO" +
              "\nfrom CONTABIL_FICHA_RECEITA fh" +
              "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" +
              "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE" +              
              "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE" +              
              "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "" +
              "and ((substring(s.ID_RECEITA from 1 for 4) in ('1913', '1911')\n" +
              " and substring(s.ID_RECEITA from 5 for 2) not in ('35', '98', '99'))\n" +
              " or substring(s.ID_RECEITA from 1 for 6) in ('191140', '191138'))\n" +
              "and substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " +                     
              "\nunion" + 
              "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '2' as TIPO_FUNDEB, '1' as SUB_TIPO" +
              "\nfrom CONTABIL_FICHA_RECEITA fh" +
              "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" +
              "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE" +              
              "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE" +                           
              "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "\n and substring(s.ID_RECEITA from 1 for 4) = '1721'" +
              "\n and substring(s.ID_RECEITA from 5 for 2) in ('01', '36') " +
              "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " +
              "\nunion" +
              "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '3' as TIPO_FUNDEB, '1' as SUB_TIPO" +
              "\nfrom CONTABIL_FICHA_RECEITA fh" +
              "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" +
              "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE" +              
              "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE" +                           
              "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "" +
              "\n and substring(s.ID_RECEITA from 1 for 6) = '172201'" +
              "\n and substring(s.ID_RECEITA from 7 for 2) not in ('13', '99') " +
              "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " +              
              "\nunion" +
              "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, s.ID_RECEITA as ID_RUBRICA, s.NOME as RUBRICA, '4' as TIPO_FUNDEB, '1' as SUB_TIPO" +
              "\nfrom CONTABIL_FICHA_RECEITA fh" +
              "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" +
              "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE" +              
              "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE" +                           
              "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "\n and substring(s.ID_RECEITA from 1 for 4) = '1721'" +
              "\n and substring(s.ID_RECEITA from 5 for 2) in ('01', '36') " +
              "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " +
              "\nunion" +
              "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, s.ID_RECEITA as ID_RUBRICA, s.NOME as RUBRICA, '5' as TIPO_FUNDEB, '1' as SUB_TIPO" +
              "\nfrom CONTABIL_FICHA_RECEITA fh" +
              "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA" +
              "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE" +              
              "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE" +
              "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE" +                           
              "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "" +
              "\n and substring(s.ID_RECEITA from 1 for 6) = '172201'" +
              "\n and substring(s.ID_RECEITA from 7 for 2) not in ('13', '99') " +
              "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " +               
              
              // juros e multas lancados em 1990.99.51, .52, .53, .57, .58 e .59
              "union" + 
              "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, s.ID_RECEITA as ID_RUBRICA, s.NOME as RUBRICA, '1' as TIPO_FUNDEB, '3' as SUB_TIPO\n" +
              "from CONTABIL_FICHA_RECEITA fh\n" +
              "inner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA\n" +
              "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE\n" +
              "inner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE\n" +  
              "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE\n" +
              "inner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE\n" +
              "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "" +               
              "and substring(s.ID_RECEITA from 1 for 6) like '199099%'" +
              "and substring(s.ID_RECEITA from 7 for 2) in ('51', '52', '53', '57', '58', '59')" +
              "\n and substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('92')" +
              "\norder by 5,6, 1, 3";
                      
        // A separate transaction is used for the main query. The finally block closes it on both
        // success and failure, and only prints any error from closing it.
        EddyConnection c = null;
        
        try
        {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            // The totals accumulate over every row, whatever its tipo. For example, valor3 amounts
            // of 100 and then 50 give total3 = 150 on the second row, so the last row carries the
            // grand totals.
            double total1 = 0, total2 = 0, total3 = 0;
                
            while (rs.next()) 
            {
                // A fresh map is created for every row, so keys set for one rubrica never leak
                // into the next.
                tab = new HashMap(10);
                
                // Tipo 1 rows fall under "PRÓPRIOS". The prefix tests below run in sequence, and a
                // later match overwrites "recurso". If none matches, the row has no "recurso" key.
                if ( rs.getString("TIPO_FUNDEB").equals("1") )
                {    
                    tab.put("titulo", "A) RECEITAS TOTAIS DE IMPOSTOS E TRANSFER\u00caNCIAS");                     
                    tab.put("fundeb", "ARRECADA\u00c7\u00c3O AT\u00c9 O TRIMESTRE");                     
                    tab.put("aplicacao", "PR\u00d3PRIOS");

                    // ID_RUBRICA must have at least eight characters. A shorter value makes
                    // substring throw StringIndexOutOfBoundsException, which the SQLException
                    // handler does not catch, so it leaves the method after the finally block
                    // runs.
                    if (rs.getString("ID_RUBRICA").substring(0, 4).equals("1112") ||
                        rs.getString("ID_RUBRICA").substring(0, 4).equals("1113"))
                    {
                        tab.put("recurso", "Impostos");
                    }   

                    if (rs.getString("ID_RUBRICA").substring(0, 6).equals("193111") ||
                        rs.getString("ID_RUBRICA").substring(0, 6).equals("193112") ||
                        rs.getString("ID_RUBRICA").substring(0, 6).equals("193113"))
                    {
                        tab.put("recurso", "D\u00edvida Ativa de Impostos");
                    }     
                    
                    
                    // Because && binds tighter than ||, this test groups as (prefix 1911 or 1913
                    // and not the listed four-character values) or (prefix 199099 and characters
                    // 7–8 in 51, 52, 53, 57, 58, 59).
                    if ((rs.getString("ID_RUBRICA").substring(0, 4).equals("1911") || 
                         rs.getString("ID_RUBRICA").substring(0, 4).equals("1913"))  
                          && 
                        (!rs.getString("ID_RUBRICA").substring(0, 4).equals("35") && 
                         !rs.getString("ID_RUBRICA").substring(0, 4).equals("36") &&
                         !rs.getString("ID_RUBRICA").substring(0, 4).equals("98") &&
                         !rs.getString("ID_RUBRICA").substring(0, 4).equals("99")) ||
                         rs.getString("ID_RUBRICA").substring(0, 6).equals("199099") && 
                            (rs.getString("ID_RUBRICA").substring(6, 8).equals("51") ||
                            rs.getString("ID_RUBRICA").substring(6, 8).equals("52") ||
                            rs.getString("ID_RUBRICA").substring(6, 8).equals("53") ||
                            rs.getString("ID_RUBRICA").substring(6, 8).equals("57") ||
                            rs.getString("ID_RUBRICA").substring(6, 8).equals("58") ||
                            rs.getString("ID_RUBRICA").substring(6, 8).equals("59")) )
                    {                                            
                        tab.put("recurso", "Juros e Multas de Impostos e de D\u00edvida Ativa de Impostos");
                    }
                    
                    // The displayed text is the first eight characters of the id, a space, and
                    // then the rubrica name.
                    tab.put("receita", rs.getString("ID_RUBRICA").substring(0, 8) + " " + rs.getString("RUBRICA"));
                    
                    // Three helper calls produce the row's amounts. valor1 is the forecast of kind
                    // 'I', valor2 is the forecast of all kinds, and valor3 is the realized sum.
                    // Each call receives the six-character prefix and characters 7–8 separately.
                    double valor1 = getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), true, rs.getString("ID_RUBRICA").substring(6, 8));
                    total1 += valor1;
                    tab.put("valor1", valor1);
                    
                    double valor2 = getPrevisao( rs.getString("ID_RUBRICA").substring(0, 6), false, rs.getString("ID_RUBRICA").substring(6, 8));
                    total2 += valor2;
                    tab.put("valor2", valor2);
                                                             
                    double valor3;
                    valor3 = getArrecadadaRubrica(rs.getString("ID_RUBRICA").substring(0, 6), rs.getString("ID_RUBRICA").substring(6, 8));
                    total3 += valor3;                
                    tab.put("valor3", valor3);
                }
                
                else if ( rs.getString("TIPO_FUNDEB").equals("2") || rs.getString("TIPO_FUNDEB").equals("3"))
                {    
                    // Tipos 2 and 3 are shown as transfers. 172101 and 172136 map to FEDERAIS, and
                    // 172201 maps to ESTADUAIS unless characters 7–8 are 13 or 99.
                    tab.put("titulo", "A) RECEITAS TOTAIS DE IMPOSTOS E TRANSFER\u00caNCIAS");                     
                    tab.put("fundeb", "ARRECADA\u00c7\u00c3O AT\u00c9 O TRIMESTRE");                     
                    tab.put("aplicacao", "TRANSFER\u00caNCIAS");
                
                    if (rs.getString("ID_RUBRICA").substring(0, 6).equals("172101") ||
                        rs.getString("ID_RUBRICA").substring(0, 6).equals("172136")) 
                    {
                        tab.put("recurso", "FEDERAIS");
                    }       
                    
                    if (rs.getString("ID_RUBRICA").substring(0, 6).equals("172201") &&
                        !rs.getString("ID_RUBRICA").substring(6, 8).equals("13") &&
                        !rs.getString("ID_RUBRICA").substring(6, 8).equals("99"))
                    {
                        tab.put("recurso", "ESTADUAIS");
                    }          
                    
                    tab.put("receita", rs.getString("ID_RUBRICA").substring(0, 8) + " " + rs.getString("RUBRICA"));  

                    double valor1 = getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), true, rs.getString("ID_RUBRICA").substring(6, 8));
                    total1 += valor1;
                    tab.put("valor1", valor1);
                    
                    double valor2 = getPrevisao( rs.getString("ID_RUBRICA").substring(0, 6), false, rs.getString("ID_RUBRICA").substring(6, 8));
                    total2 += valor2;
                    tab.put("valor2", valor2);
                                                             
                    double valor3;
                    valor3 = getArrecadadaRubrica(rs.getString("ID_RUBRICA").substring(0, 6), rs.getString("ID_RUBRICA").substring(6, 8));
                    total3 += valor3;                
                    tab.put("valor3", valor3);
                } 
                
                else if ( rs.getString("TIPO_FUNDEB").equals("4") || rs.getString("TIPO_FUNDEB").equals("5")) 
                { 
                    // Tipos 4 and 5 form the deduction block. Their amounts come from the redutor
                    // helpers, which match the full eight-character id instead of the
                    // six-character prefix.
                    tab.put("titulo", "DEDU\u00c7\u00d5ES  PARA  FORMA\u00c7\u00c3O DO FUNDEB");                     
                    tab.put("fundeb", "DEDU\u00c7\u00c3O AT\u00c9 O TRIMESTRE"); 
                    tab.put("aplicacao", "REDU\u00c7\u00c3O DE TRANSFER\u00caNCIAS");
                    
                    if (rs.getString("ID_RUBRICA").substring(0, 6).equals("172101") ||
                        rs.getString("ID_RUBRICA").substring(0, 6).equals("172136"))
                    {
                        tab.put("recurso", "FEDERAIS");
                    }
   
                    if (rs.getString("ID_RUBRICA").substring(0, 6).equals("172201") &&
                        !rs.getString("ID_RUBRICA").substring(6, 8).equals("13") &&
                        !rs.getString("ID_RUBRICA").substring(6, 8).equals("99"))
                    {
                        tab.put("recurso", "ESTADUAIS");
                    }
                    
                    tab.put("receita", rs.getString("ID_RUBRICA").substring(0, 8) + " " + rs.getString("RUBRICA"));

                    // The full eight characters are passed, so only receitas whose first eight
                    // characters match exactly are summed.
                    double valor1 = getPrevisaoRedutor( rs.getString("ID_RUBRICA").substring(0, 8), true);
                    total1 += valor1;
                    tab.put("valor1", valor1);

                    double valor2 = getPrevisaoRedutor( rs.getString("ID_RUBRICA").substring(0, 8), false);
                    total2 += valor2;
                    tab.put("valor2", valor2);

                    double valor3 = getRedutor( rs.getString("ID_RUBRICA").substring(0, 8));
                    total3 += valor3;
                    tab.put("valor3", valor3);
                }
                
                // The totals so far are stored on every row, not only on the last one, so the
                // template can read them from whichever row it needs.
                tab.put("total1", total1);
                tab.put("total2", total2);
                tab.put("total3", total3);
                
                // The counter advances once per row, while the maximum was set to 100 at the start
                // of the method.
                progress.setProgress(i++);
                lst.add(tab);
                
            }
            
            // The statement is closed before returning. The connection itself is closed in the
            // finally block.
            rs.getStatement().close();
            return lst;
        }
        catch ( SQLException ex) 
        {
            // The wrapped exception reaches exibirRelatorio, which catches RuntimeException so it
            // can dispose the dialog before rethrowing.
            throw new RuntimeException( ex );
        }
        finally
        {
            try
            {
                if (c != null)
                    c.close();
            }
            catch( SQLException ex1)
            {
                ex1.printStackTrace();
            }
        }
        
    }//getReport
    

    
     /**
      * Sums the realized VALOR of TIPO 'REO' or 'ROA' entries for the current órgão and exercício.
      * It only counts receitas whose first eight characters equal id_receita and whose parent s
      * starts with 97, within the chosen period.
      */
     private double getRedutor(String id_receita)
    {
        String condicao = "";

        if (mensal)
        {
            condicao = "\nAND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        }
        else if (mes1 == 1)
        {
            // The quarterly filters are cumulative from January. For example, mes1 = 7 keeps
            // months 1 through 9, and only the first quarter is bounded as 1 to 3.
            condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
        }
        else if (mes1 == 4)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
        }
        else if (mes1 == 7)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
        }
        else if (mes1 == 10)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
        }
        
        String sql = "select sum(l.VALOR) \n" +
                     "from CONTABIL_LANCTO_RECEITA l\n" +
                     "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n" +
                     "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE\n" +
                     "where l.TIPO in ('REO', 'ROA')\n" +     
                     "and l.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and l.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and substring(d.ID_RECEITA from 1 for 8) = (" + id_receita + ")" +
                     "\nand substring(s.ID_RECEITA FROM 1 FOR 2) in ('97') " + condicao;
        
        // The aggregate query always returns one row. Its single column holds the sum, which may
        // be SQL NULL when nothing matches, and Util.extrairDouble converts it.
        Vector qry = acesso.getVector( sql );
        Object lin[] = (Object[])qry.get(0);
        return Util.extrairDouble( lin[0] );
    }
     
    /**
     * Sums the realized VALOR of 'REO' and 'ROA' entries whose receita d starts with the
     * six-character id_receita and whose ancestor a does not start with 95 or 97. It uses the same
     * period filter as getRedutor.
     */
    private double getArrecadadaRubrica(String id_receita, String id_receita_6a8)
    {
        String condicao = "";

        if (mensal)
        {
            condicao = "\nAND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        }
        else if (mes1 == 1)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
        }
        else if (mes1 == 4)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
        }
        else if (mes1 == 7)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
        }
        else if (mes1 == 10)
        {
            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
        }
        
        // The extra filter mirrors the one used in the main query, so the sum covers only the s
        // receitas that the report listed. For example, ("199099", "52") adds a test that s
        // characters 7–8 are in ('52').
        if (id_receita.substring(0, 6).equals("172201") )
        {
            condicao += "\n and substring(s.ID_RECEITA from 7 for 2) not in ('13', '99') ";
        }
        else if (id_receita.substring(0, 4).equals("1721")) 
        {
            condicao += "\n and substring(s.ID_RECEITA from 5 for 2) in ('01', '36') ";
        }
        else if (id_receita.substring(0, 6).equals("199099")) 
        {
            condicao += "\n and substring(s.ID_RECEITA from 7 for 2) in ('" + id_receita_6a8 + "') ";
        }
        
        String sql = "select sum(l.VALOR) \n" +
                     "from CONTABIL_LANCTO_RECEITA l\n" +
                     "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n" +
                     "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +                     
                     "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE\n" +
                     "where l.TIPO in ('REO', 'ROA')\n" + 
                     "and l.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and l.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and substring(d.ID_RECEITA from 1 for 6) in (" + id_receita + ")" +
                     "\nand substring(a.ID_RECEITA FROM 1 FOR 2) not in ('95', '97') " + condicao;
        
        Vector qry = acesso.getVector( sql );
        Object lin[] = (Object[])qry.get(0);
        return Util.extrairDouble( lin[0] );
    }
    
    
    /**
     * Sums forecast values for receitas whose first six characters equal id_receita, excluding
     * ancestors a that start with 95 or 97. With inicial set, only entries of ESPECIE 'I' are
     * counted.
     */
    private double getPrevisao(String id_receita, boolean inicial, String id_receita_6a8) {
        String condicao = "";
        // The forecast is not limited by the chosen period. Every month up to 12 is included,
        // whether the report is monthly or quarterly.
        condicao = " and L.MES <= 12";
        
        if (inicial) {
            condicao += "and L.ESPECIE = 'I'";
        }
  
        // Uses the same prefix-specific s filter as getArrecadadaRubrica, so the forecast and the
        // realized value of a row are restricted in the same way.
        if (id_receita.substring(0, 6).equals("172201"))
        {
            condicao += "\n and substring(s.ID_RECEITA from 7 for 2) not in ('13', '99') ";
        }
        else if (id_receita.substring(0, 4).equals("1721")) 
        {
            condicao += "\n and substring(s.ID_RECEITA from 5 for 2) in ('01', '36') ";
        }    
        else if (id_receita.substring(0, 6).equals("199099")) 
        {
            condicao += "\n and substring(s.ID_RECEITA from 7 for 2) in ('" + id_receita_6a8 + "') ";
        }

        String sql = "select sum(L.VALOR) from CONTABIL_PREVISAO_RECEITA L\n" +
                     "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO \n" +
                     "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
                     "where L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "and L.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and substring(d.ID_RECEITA from 1 for 6) IN (" + id_receita + ")" +
                     "\nand substring(A.ID_RECEITA from 1 for 2) not in ('95', '97') " +
                     condicao;
        
        Vector qry = acesso.getVector( sql );
        Object lin[] = (Object[])qry.get(0);
        return Util.extrairDouble( lin[0] );
    }
    
    /**
     * The deduction counterpart of getPrevisao. It matches the full eight-character id and keeps
     * only ancestors a that start with 95 or 97, which getPrevisao excludes.
     */
    private double getPrevisaoRedutor(String id_receita , boolean inicial) {
        String condicao = "";
        
        condicao = " and L.MES <= 12";
        
        if (inicial) {
            condicao += "and L.ESPECIE = 'I'";
        }
        
        String sql = "select sum(L.VALOR) from CONTABIL_PREVISAO_RECEITA L\n" +
                     "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO \n" +
                     "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
                     "where L.ID_ORGAO = " + Util.quotarStr( Global.Orgao.id) + "\n" +
                     "and L.ID_EXERCICIO = " + Global.exercicio + "\n" +
                     "and substring(d.ID_RECEITA from 1 for 8) IN (" + id_receita + ")" +
                     "\nand substring(a.ID_RECEITA from 1 for 2) in ('95', '97') " +
                     condicao;
        
        // As in the other helpers, the first column of the first returned row is the SQL sum,
        // converted by Util.extrairDouble.
        Vector qry = acesso.getVector( sql );
        Object lin[] = (Object[])qry.get(0);
        return Util.extrairDouble( lin[0] );
    }
}
