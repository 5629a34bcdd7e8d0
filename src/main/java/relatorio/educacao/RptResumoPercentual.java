/*
 * Builds a Jasper summary report of revenue and spending totals, percentages and balances from the
 * accounting tables for the current organ and exercise, over the date range given at construction.
 * The constructor stores the options, converts both dates to SQL literals, opens a transaction and
 * shows a progress dialog. exibirRelatorio then reads the organ header data and calls getQuadro1,
 * which runs the private SUM queries, combines their results and puts each as a valorNN entry in
 * the parameter map. It then fills one of two templates, shows or prints the result, and disposes
 * the dialog. Every query helper shares the organ, exercise and the data1_sql/data2_sql bounds,
 * and each returns the first column of the first row.
 */
package relatorio.educacao;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Intended use is one instance per report run: construct it, then call exibirRelatorio once, since
 * getQuadro1 closes the transaction opened by the constructor.
 */
public class RptResumoPercentual
{
    /**
     * Database access used for every query here and for opening the transaction.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    private int trimestre;
    /**
     * data1/data2 keep the user's original text for the printed period label, while
     * data1_sql/data2_sql hold the SQL literals pasted into every BETWEEN clause.
     */
    private String exercicio, orgao, data2_sql, data1_sql, data2, data1;
    /**
     * When true the filled report opens in a viewer; when false it goes straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Opened in the constructor and closed in getQuadro1, on success or failure; no query in this
     * class runs through it.
     */
    private EddyConnection transacao;
    /**
     * deduzir_rendimento switches the resource groups used for valor12 and enables valor16;
     * deduzir_qse enables valor17; qseTransporte enables valor33 and selects the second template.
     */
    private boolean deduzir_rendimento, deduzir_qse, qseTransporte;


    /**
     * Must run before exibirRelatorio, because it fixes the date bounds and flags that every query
     * and branch in getQuadro1 reads.
     */
    public RptResumoPercentual(Acesso a, Boolean visualizar, int trimestre, String exercicio, String data1, String data2, boolean deduzir, boolean qse, boolean qseTransporte)       
    {
        acesso = a;
        // This transaction is only closed by getQuadro1, so an instance that never reaches
        // exibirRelatorio leaves it open.
        transacao = acesso.novaTransacao();

        ver_tela = visualizar;
        this.trimestre = trimestre;
        this.exercicio = exercicio;

        // The text date is parsed with acesso's database dialect and then formatted as a literal
        // for Global.gAcesso's dialect; the resulting string is concatenated unquoted into SQL, so
        // it must already be a complete literal.
        data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
        data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
        this.data1 = data1;
        this.data2 = data2;
      
        deduzir_rendimento = deduzir;
        deduzir_qse = qse;
        this.qseTransporte = qseTransporte;
        
        // The dialog is shown from the constructor, so it is already visible while the queries
        // run; every exit from exibirRelatorio disposes it.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label appears before the slow work starts on the same
        // thread.
        progress.update(progress.getGraphics());        
    }

    /**
     * Control runs in three stages: header lookup, value computation in getQuadro1, then fill and
     * output. A failure in the first stage is only logged and leaves the header fields null; a
     * failure in getQuadro1 aborts with an error dialog; a failure while filling shows the same
     * dialog but still closes the query and disposes the progress.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade=null, estado=null, setor=null;
        String orgao_nome=null;
        // Reads one organ row whose name, city, state and crest image become report header
        // parameters.
        String sql="SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO "+
                   "WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte brasao_bytes[] = null;
        try
        {
            // If no row matches, the next getString throws, the catch only logs it, and the header
            // values stay null.
            qry.next();
            orgao_nome = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
            // The statement is closed right after reading, so the query is executed again below to
            // obtain the report data source.
            qry.getStatement().close();
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. "+e);
        }
        
        ImageIcon brasao = new ImageIcon();
        // The crest image is built only when bytes exist, and the logo parameter is added only in
        // that case, so the template sees a missing logo rather than an empty image.
        if(brasao_bytes!=null) brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        // The footer text joins the user name and today's date, formatted by
        // Util.parseSqlToBrDate, as "name - date".
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Raw Map because it is handed directly to JasperFillManager.fillReport; getQuadro1 adds
        // the computed values to this same map.
        Map parametros = new HashMap();
        
        if(brasao_bytes!=null) parametros.put("logo", brasao.getImage());
        parametros.put("orgao", cidade);
        parametros.put("empresa", Global.getRodape());      
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        // The period label uses the raw input strings, not the SQL literals, so it shows dates
        // exactly as the user typed them.
        parametros.put("periodo",data1+" À "+ data2);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if(brasao_bytes!=null) parametros.put("img", gif_data);

        // This must run before the fill, because every valorNN parameter comes from it. A
        // RuntimeException thrown inside it is reported here and ends this method.
        try
        {
            getQuadro1(parametros);
        }
        catch(RuntimeException e)
        {
            progress.dispose();
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
            return;
        }

        // The organ lookup SQL is run again and its ResultSet becomes the report's data source, so
        // the report has one detail row per matching organ row, while all figures come from
        // parameters.
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        
        try
        {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            // The _2 template is used exactly when qseTransporte is set, which is also the only
            // case in which getQuadro1 puts the valor33_* parameters.
            if(qseTransporte) impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/percentualeducacao_2.jasper"), parametros, jrRS);
            else impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/percentualeducacao.jasper"), parametros, jrRS);

            // The viewer is created with exitOnClose false, so closing it does not end the
            // application.
            if(ver_tela)
            {
                JasperViewer viewer = new JasperViewer(impressao, false );
                viewer.setVisible(true);
            }
            else
            {
                // The progress dialog is hidden before printing; the false argument prints without
                // showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }
        
        // Runs after either outcome of the fill; by then the data source has been read, so the
        // statement behind it can be closed.
        try
        {
            if(qry != null) qry.getStatement().close();
        }
        catch(Exception e)
        {
            System.out.println("Falha ao fechar consulta. "+e);
        }
        
        progress.dispose();
    }
    
    /**
     * Every value is placed in param under keys valor01 through valor33_3. Suffixes _1, _2 and _3
     * hold the same quantity measured on commitments (empenho), liquidations and payments
     * respectively. Any exception, including from a query helper, is wrapped in a RuntimeException
     * after closing the transaction, which exibirRelatorio turns into an error dialog.
     */
    public void getQuadro1(Map param)
    {
        // Two steps: 1 when computation starts, 2 after all parameters are placed.
        progress.setMaxProgress(2);
        try
        {
            progress.setProgress(1);          
            // All accumulators start at zero so that sections skipped by a flag, such as valor16,
            // valor17 and valor33, add nothing to the valor31 totals computed further down.
            double valor1= 0, valor2 =0, valor3=0, valor4=0, valor7=0, valor8=0, valor9=0, valor11_1=0, valor11_2=0, valor11_3=0, 
                   valor12_1=0, valor12_2=0, valor12_3=0, valor13_1=0, valor13_2=0, valor13_3=0, valor14_1=0, valor14_2=0, valor14_3=0, valor15_1=0,
                   valor15_2=0, valor15_3=0, valor16_1=0, valor16_2=0, valor16_3=0, valor17_1=0, valor17_2=0, valor17_3=0, valor18_1=0, valor18_2=0,
                   valor18_3=0, valor19=0, valor20=0, valor21=0, valor22_1=0, valor22_2=0, valor22_3=0, valor23_1=0, valor23_2=0, valor23_3=0, 
                   valor24_1=0, valor24_2=0, valor24_3=0, valor25_1=0, valor25_2=0, valor25_3=0,
                   valor28_1=0, valor28_2=0, valor28_3=0, valor29_1=0, valor29_2=0, valor29_3=0, valor31_1=0, valor31_2=0, valor31_3=0, 
                   valor32_1=0, valor32_2=0, valor32_3=0, valor33_1=0, valor33_2=0, valor33_3=0;

            // getArrecadada compares the first 6 characters of each receipt's parent code with
            // this list; the next two calls compare 8 characters, matching the length of their
            // codes.
            valor1 = getArrecadada("'111202', '111208', '111305', '111204', '193111', '193112', '193113', '191311', '191313', '191312', '191138', '191139', '191140'", 6);
            valor2 = getArrecadada("'17210102', '17210105', '17213600'", 8);
            valor3 = getArrecadada("'17220101', '17220102', '17220104'", 8);

            param.put("valor01", valor1);
            param.put("valor02", valor2);
            param.put("valor03", valor3);
            
            // 25 percent of the three receipt totals; for example 600 + 300 + 100 = 1000 gives
            // valor04 = 250.
            valor4 = (valor1 + valor2 + valor3)*25.0/100.0;

            param.put("valor04", valor4);
            // getRedutor's sum is negated before use; if it returns -40, vl_redutor is 40, and
            // valor06 below becomes 250 - 40 = 210 with the figures above.
            double vl_redutor = getRedutor()*-1;
          
            param.put("valor05", vl_redutor);
            
            param.put("valor06", (valor4 - vl_redutor));
            
            // valor7 sums receipt entries whose application code starts with one of these four
            // five-character prefixes; it is later the base for valor19, valor20 and the
            // percentages.
            valor7 = getRecurso("'02261', '02262', '05261', '05262'");
            
            param.put("valor07", valor7);

            // getAplicacao(2) keeps only receipt codes starting with '1325' and getAplicacao(1)
            // excludes them, so valor08 and valor09 split the same set of entries without overlap.
            valor8 = getAplicacao(2);
            param.put("valor08", valor8);
            
            valor9 = getAplicacao(1);
            param.put("valor09", valor9);
                                          
            // Each expense row repeats three calls that differ only in the stage summed:
            // commitments, liquidations and payments, each filtered by function, subfunction and
            // resource group.
            valor11_1 = getEmpenhado("12", "122", "'21'");
            valor11_2 = getLiquidado("12", "122", "'21'");
            valor11_3 = getPago("12", "122", "'21'");
         
            param.put("valor11_1", valor11_1);
            param.put("valor11_2", valor11_2);
            param.put("valor11_3", valor11_3);

             
            // With the flag on, only group '21' is counted here and valor16 below is filled; with
            // it off, group '24' is added to this row instead and valor16 stays zero.
            if(deduzir_rendimento)
            {
                valor12_1 = getEmpenhado("12", "361", "'21'");
                valor12_2 = getLiquidado("12", "361", "'21'");
                valor12_3 = getPago("12", "361", "'21'");
            }
            else
            {
                valor12_1 = getEmpenhado("12", "361", "'21', '24'");
                valor12_2 = getLiquidado("12", "361", "'21', '24'");
                valor12_3 = getPago("12", "361", "'21', '24'");
            }
            
            param.put("valor12_1", valor12_1);
            param.put("valor12_2", valor12_2);
            param.put("valor12_3", valor12_3);

            valor13_1 = getEmpenhado("12", "365", "'22'");
            valor13_2 = getLiquidado("12", "365", "'22'");
            valor13_3 = getPago("12", "365", "'22'");

            param.put("valor13_1", valor13_1);
            param.put("valor13_2", valor13_2);
            param.put("valor13_3", valor13_3);
            
            // Only in this mode are the valor33 parameters put; otherwise valor33_* stay zero and
            // still take part in the valor31 sums.
            if(qseTransporte)
            {
                valor33_1 = getEmpenhadoQSE("12", "362", "'022200004'");
                valor33_2 = getLiquidadoQSE("12", "362", "'022200004'");
                valor33_3 = getPagoQSE("12", "362", "'022200004'");
                
                param.put("valor33_1", valor33_1);
                param.put("valor33_2", valor33_2);
                param.put("valor33_3", valor33_3);
            }

            valor14_1 = getEmpenhado("12", "366", "'21'");
            valor14_2 = getLiquidado("12", "366", "'21'");
            valor14_3 = getPago("12", "366", "'21'");
            
            param.put("valor14_1", valor14_1);
            param.put("valor14_2", valor14_2);
            param.put("valor14_3", valor14_3);
           
            valor15_1 = getEmpenhado("12", "367", "'22'");
            valor15_2 = getLiquidado("12", "367", "'22'");
            valor15_3 = getPago("12", "367", "'22'");
            
            param.put("valor15_1", valor15_1);
            param.put("valor15_2", valor15_2);
            param.put("valor15_3", valor15_3);
            
            
            // valor19 reads the same kind of receipt as valor7 with other prefixes; the sum valor7
            // + valor19 is the base used for valor20 and for every percentage from valor23 to
            // valor27.
            valor19= getRecurso("'02263', '05263'");
            
            param.put("valor19", (valor7+valor19));
                       
            // 95 percent of that base; for example 1000 + 20 = 1020 gives valor20 = 969.
            valor20= ((valor7+valor19)*95.0/100.0);
            param.put("valor20", valor20);
            

            // A single receipt total is copied into all three columns, since it does not depend on
            // the expense stage.
            if(deduzir_rendimento)
            {
                double vl_rendimento = getDeducaoRendimento("'01211', '01221', '01231', '01241'");
                valor16_1 = vl_rendimento;
                valor16_2 = vl_rendimento;
                valor16_3 = vl_rendimento;
            }
            
            param.put("valor16_1", valor16_1);
            param.put("valor16_2", valor16_2);
            param.put("valor16_3", valor16_3);
            
            // getQSE(1), (2) and (3) sum commitments, liquidations and payments respectively for
            // group 24.
            if(deduzir_qse)
            {
                valor17_1 = getQSE(1);
                valor17_2 = getQSE(2);
                valor17_3 = getQSE(3);
            }
            
            param.put("valor17_1", valor17_1);
            param.put("valor17_2", valor17_2);
            param.put("valor17_3", valor17_3);
            
            // Matches characters 3 to 5 of the application code; tipo 1, 2 and 3 again select
            // commitments, liquidations and payments.
            valor22_1 = getAplicacaoMinima("'261', '264'", 1);
            valor22_2 = getAplicacaoMinima("'261', '264'", 2);
            valor22_3 = getAplicacaoMinima("'261', '264'", 3);
   
            param.put("valor22_1", valor22_1);
            param.put("valor22_2", valor22_2);
            param.put("valor22_3", valor22_3);
      
            // Share of the valor7 + valor19 base as a percentage; for example 510 over 1020 gives
            // 50. When the base is zero, double division yields NaN or Infinity rather than
            // throwing.
            valor23_1 = (valor22_1 /(valor7+valor19))*100;
            valor23_2 = (valor22_2 /(valor7+valor19))*100;
            valor23_3 = (valor22_3 /(valor7+valor19))*100;

            param.put("valor23_1", valor23_1);
            param.put("valor23_2", valor23_2);
            param.put("valor23_3", valor23_3);
           
            // Same measure as valor22 for another set of application codes; the sum of both pairs
            // feeds valor26, valor27, valor21 and the valor29 and valor31 formulas.
            valor24_1 = getAplicacaoMinima("'262', '263', '265'", 1);
            valor24_2 = getAplicacaoMinima("'262', '263', '265'", 2);
            valor24_3 = getAplicacaoMinima("'262', '263', '265'", 3);
   
            param.put("valor24_1", valor24_1);
            param.put("valor24_2", valor24_2);
            param.put("valor24_3", valor24_3);
            
            valor25_1 = (valor24_1 / (valor7+valor19))*100;
            valor25_2 = (valor24_2 / (valor7+valor19))*100;
            valor25_3 = (valor24_3 / (valor7+valor19))*100;
            
            param.put("valor25_1", valor25_1);
            param.put("valor25_2", valor25_2);
            param.put("valor25_3", valor25_3);
            
            
            param.put("valor26_1", (valor22_1 + valor24_1));
            param.put("valor26_2", (valor22_2 + valor24_2));
            param.put("valor26_3", (valor22_3 + valor24_3));
            

            // The combined percentage of both groups over the same base; with 510 and 204 over
            // 1020 the result is 70.
            param.put("valor27_1", ((valor22_1 + valor24_1)/(valor7+valor19)*100));
            param.put("valor27_2", ((valor22_2 + valor24_2)/(valor7+valor19)*100));
            param.put("valor27_3", ((valor22_3 + valor24_3)/(valor7+valor19)*100));
            
 
            // This receipt total applies equally to all three columns and is subtracted from each
            // valor31 below.
            double valor_28 = getRecursoRendimento("'02263', '05263'");
            valor28_1 = valor_28;
            valor28_2 = valor_28;
            valor28_3 = valor_28;
             
            param.put("valor28_1", valor28_1);
            param.put("valor28_2", valor28_2);
            param.put("valor28_3", valor28_3);
            
            
            // Uses only the commitment column; for example (510 + 204) - 969 = -255.
            valor21 =(valor22_1 + valor24_1)- valor20;
         
            param.put("valor21", valor21);
            // Chooses how the difference valor7 - vl_redutor enters the final totals. When it is
            // negative, that negative value is added as-is to every valor31 and also published as
            // valor29_*. Otherwise it acts as a ceiling on the amount deducted, and valor30_*
            // report what was deducted; valor29_* are then not put and valor30_* are not put in
            // this first branch.
            if(valor7 < vl_redutor) 
            {                               
                  param.put("valor29_1", (valor7 - vl_redutor));
                  param.put("valor29_2", (valor7 - vl_redutor));
                  param.put("valor29_3", (valor7 - vl_redutor));
                  // Base total for a column: the expense rows, minus the deductions valor16,
                  // valor17 and valor18, plus both application groups, minus the valor28 receipt.
                  valor31_1 = valor11_1 + valor12_1 + valor13_1 + valor33_1 + valor14_1 + valor15_1 - (valor16_1 + valor17_1 + valor18_1) + (valor22_1 + valor24_1) - valor28_1;
               
                  param.put("valor31_1", (valor31_1 + (valor7 - vl_redutor)));                

                  valor31_2 =  valor11_2 + valor12_2 + valor13_2 + valor33_2 + valor14_2 + valor15_2 - (valor16_2 + valor17_2 + valor18_2) + (valor22_2 + valor24_2) - valor28_2;
                  
                  param.put("valor31_2", (valor31_2 + (valor7 - vl_redutor)));

                  valor31_3 = valor11_3 + valor12_3 + valor13_3 + valor33_3 + valor14_3 + valor15_3 - (valor16_3 + valor17_3 + valor18_3) + (valor22_3 + valor24_3) - valor28_3;
                    
                  param.put("valor31_3", (valor31_3 + (valor7 - vl_redutor)));                 
                  
                  // Each adjusted total divided by the three receipt totals of valor01 to valor03,
                  // as a percentage; with 1000 as the receipt sum, an adjusted total of 300 gives
                  // 30.
                  valor32_1 = ( valor31_1 + (valor7 - vl_redutor)) / (valor1 + valor2 + valor3)* 100;
                  valor32_2 = ( valor31_2 + (valor7 - vl_redutor)) / (valor1 + valor2 + valor3)* 100;
                  valor32_3 = ( valor31_3 + (valor7 - vl_redutor)) / (valor1 + valor2 + valor3)* 100;
            }
            else
            {
                // Non-negative in this branch, since valor7 >= vl_redutor; it is the most that may
                // be deducted from each column.
                double vl_ganholiquido = valor7 - vl_redutor;
                
                // The excess of both application groups over the valor7 + valor19 base, plus the
                // difference; for example with valor7 = 500, vl_redutor = 100 (difference 400),
                // base 520 and groups summing 450, this gives 450 - 520 + 400 = 330.
                valor29_1 =(valor22_1 + valor24_1)-(valor7+valor19) + (valor7 - vl_redutor);
                valor31_1 = valor11_1 + valor12_1 + valor13_1 + valor33_1 + valor14_1 + valor15_1 - (valor16_1 + valor17_1 + valor18_1) + (valor22_1 + valor24_1) - valor28_1;
                
                // Writes the column-1 excess and the difference to standard output; nothing reads
                // these lines.
                System.out.println( Util.parseSqlToBrFloat(valor29_1));
                System.out.println(Util.parseSqlToBrFloat(vl_ganholiquido));
                
                // The deduction is the excess clamped to the range from zero to the difference.
                // With the numbers above, 330 < 400 and 330 >= 0, so 330 is subtracted and
                // valor30_1 = 330. Groups summing 600 give 480, which is not below 400, so 400 is
                // subtracted. Groups summing 100 give -20, clamped to 0, so nothing is subtracted.
                if(valor29_1 < vl_ganholiquido)
                {
                    // A negative excess is reset to zero before valor30_1 is put, so the report
                    // shows 0 and valor31_1 is left undeducted.
                    if(valor29_1 < 0){ valor29_1 = 0.00; param.put("valor31_1", (valor31_1)); valor32_1 = valor31_1/(valor1 + valor2 + valor3)* 100;}
                    else { param.put("valor31_1", (valor31_1 - valor29_1)); valor32_1 = (valor31_1 - valor29_1)/(valor1 + valor2 + valor3)* 100;}
                    param.put("valor30_1", (valor29_1));
                }
                else
                {
                    // The excess reached the difference, so exactly the difference is deducted and
                    // reported.
                    param.put("valor30_1", (vl_ganholiquido)); param.put("valor31_1", (valor31_1 - vl_ganholiquido)); valor32_1 = (valor31_1 - vl_ganholiquido)/(valor1 + valor2 + valor3)* 100;
                }
                    
                    
               // The liquidation column repeats the same clamp on its own excess and base total.
               valor29_2 =(valor22_2 + valor24_2)-(valor7+valor19) + (valor7 - vl_redutor);
               valor31_2 = valor11_2 + valor12_2 + valor13_2 + valor33_2 + valor14_2 + valor15_2 - (valor16_2 + valor17_2 + valor18_2) + (valor22_2 + valor24_2) - valor28_2;
               

               if(valor29_2 < vl_ganholiquido)
               {
                    if(valor29_2 < 0){ valor29_2 = 0.00; param.put("valor31_2", (valor31_2)); valor32_2 = valor31_2/(valor1 + valor2 + valor3)* 100;}
                    else { param.put("valor31_2", (valor31_2 - valor29_2)); valor32_2 = (valor31_2 - valor29_2)/(valor1 + valor2 + valor3)* 100;}
                    param.put("valor30_2", (valor29_2 ));
               }
               else
               {
                   param.put("valor30_2", (vl_ganholiquido));
                   param.put("valor31_2", (valor31_2 - vl_ganholiquido));
                   valor32_2 = (valor31_2 - vl_ganholiquido)/(valor1 + valor2 + valor3)* 100;
               }
                 
              // The payment column repeats it once more; all three columns share vl_ganholiquido.
              valor29_3 =(valor22_3 + valor24_3)-(valor7+valor19) + (valor7 - vl_redutor);
              valor31_3 = valor11_3 + valor12_3 + valor13_3 + valor33_3 + valor14_3 + valor15_3 - (valor16_3 + valor17_3 + valor18_3) + (valor22_3 + valor24_3) - valor28_3;
              
              
              if(valor29_3 < vl_ganholiquido)
              {
                    if(valor29_3 < 0){ valor29_3 = 0.00; param.put("valor31_3", (valor31_3)); valor32_3 = valor31_3/(valor1 + valor2 + valor3)* 100;}
                    else { param.put("valor31_3", (valor31_3 - valor29_3)); valor32_3 = (valor31_3 - valor29_3)/(valor1 + valor2 + valor3)* 100;}
                    param.put("valor30_3", (valor29_3));
              }
              else
              {
                  param.put("valor30_3", (vl_ganholiquido));
                  param.put("valor31_3", (valor31_3 - (vl_ganholiquido)));
                  valor32_3 = (valor31_3 - (vl_ganholiquido))/(valor1 + valor2 + valor3)* 100;

              }
            }
            
           // Put after the branch because both branches fill valor32_* locally; in the first
           // branch they are computed but put only here.
           param.put("valor32_1", valor32_1);
           param.put("valor32_2", valor32_2);
           param.put("valor32_3", valor32_3);
            
              
           // Reached only when every query and calculation succeeded.
           progress.setProgress(2);
           // The transaction opened in the constructor is closed here after all values succeed,
           // or in the catch below on failure. Any exception is rethrown unchecked out of this
           // method.
           transacao.close();
           
        }
        catch(Exception e)
        {
            // The close is attempted on failure too, and its own error is only logged so that the
            // original exception is the one rethrown.
            try
            {
                transacao.close();
            }
            catch(Exception ex)
            {
                System.out.println("Falha ao fechar transacao. "+ex);
            }
            // Wrapping keeps the method free of a throws clause; exibirRelatorio catches
            // RuntimeException for exactly this case.
            throw new RuntimeException(e);
        }   
    }
    
    /**
     * Sums liquidation values of commitments whose expense record belongs to the given subfunction
     * and parent function, with a resource in the given groups, dated by the liquidation date.
     */
    private double getLiquidado(String funcao, String subfuncao, String recurso)
    {
        // The recurso argument goes unquoted inside IN (...), so callers must pass an already
        // quoted, comma-separated list such as "'21', '24'". Funcao and subfuncao are quoted here.
        // Liquidations are included for the commitment types 'SEO' and 'SOA' as well, unlike
        // getEmpenhado.
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND F.ID_FUNCAO = "+Util.quotarStr(funcao)+"\n"
                + "AND S.ID_FUNCAO = "+Util.quotarStr(subfuncao)+"\n"
                + "AND R.QUADRO IN ("+recurso+")"
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;

        // SUM returns a single row, so index 0 always exists; when no row matches, that value is
        // SQL NULL, and its conversion is left to Util.extrairDouble.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

 /**
  * Same as getLiquidado but matches one resource by its ID_RECURSO instead of a list of groups.
  */
 private double getLiquidadoQSE(String funcao, String subfuncao, String recurso)
    {
        // The recurso argument is compared with = and inserted raw, so it must be a single quoted
        // literal such as "'022200004'".
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND F.ID_FUNCAO = "+Util.quotarStr(funcao)+"\n"
                + "AND S.ID_FUNCAO = "+Util.quotarStr(subfuncao)+"\n"
                + "AND R.ID_RECURSO = "+recurso+"\n"
                + "AND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums the commitment values themselves, filtered like getLiquidado but dated by the
     * commitment date.
     */
    private double getEmpenhado(String funcao, String subfuncao, String recurso)
    {
        // Only commitment types 'EMO' and 'EOA' are counted here, while the liquidation and
        // payment helpers also accept 'SEO' and 'SOA'.
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND F.ID_FUNCAO = "+Util.quotarStr(funcao)+"\n"
                + "AND S.ID_FUNCAO = "+Util.quotarStr(subfuncao)+"\n"
                + "AND R.QUADRO IN ("+recurso+")"
                + "\nAND E.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
                          
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    /**
     * Commitment counterpart of getLiquidadoQSE: a single resource ID, quoted by the caller,
     * instead of groups.
     */
    private double getEmpenhadoQSE(String funcao, String subfuncao, String recurso)
    {
        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                +"INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                +"INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                +"INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                +"INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                +"WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                +"AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                +"AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                +"AND F.ID_FUNCAO = "+Util.quotarStr(funcao)+"\n"
                +"AND S.ID_FUNCAO = "+Util.quotarStr(subfuncao)+"\n"
                +"AND R.ID_RECURSO = "+recurso+"\n"
                +"AND E.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
                          
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums by characters 3 to 5 of the expense application code with no function filter. Tipo 1
     * gives commitments by commitment date, 2 liquidations by liquidation date, 3 payments by
     * payment date.
     */
    private double getAplicacaoMinima(String recurso, int tipo)
    {
        String sql = "";
        
        // Any other tipo leaves sql empty and the empty string is still passed to getVector.
        if(tipo == 1)
        {
            sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 3) IN ("+recurso+")"
                + "\nAND E.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        }
        else if(tipo == 2)
        {
            sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                    + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                    + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                    + "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 3) IN ("+recurso+")"
                    + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        }
        else if (tipo == 3)
        {
            // For payments the organ and exercise filters are applied to the payment row rather
            // than to the commitment.
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "AND P.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND P.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(FH.ID_APLICACAO FROM 3 FOR 3) IN ("+recurso+")"
                + "\nAND P.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        }
                    
            
        // Shared tail of all three cases: the first column of the single SUM row.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }


    /**
     * Same structure and tipo meaning as getAplicacaoMinima, but selects resources whose group
     * (QUADRO) is 24 instead of matching application code characters.
     */
    private double getQSE(int tipo)
    {
        String sql = "";
        if(tipo == 1)
        {
            sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND R.QUADRO = 24"
                + "\nAND E.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        }
        else if (tipo == 2)
        {       
            sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                    + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                    + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                    + "AND R.QUADRO = 24"
                    + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;

        }
        else if (tipo == 3)
        {
            sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "AND P.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND P.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND R.QUADRO = 24"
                + "\nAND P.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
        }
                    
            
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Payment counterpart of getLiquidado, dated by the payment date; recurso follows the same
     * unquoted IN-list rule.
     */
    private double getPago(String funcao, String subfuncao, String recurso)
    {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND F.ID_FUNCAO = "+Util.quotarStr(funcao)+"\n"
                + "AND S.ID_FUNCAO = "+Util.quotarStr(subfuncao)+"\n"
                + "AND R.QUADRO IN ("+recurso+")"
                + "\nAND P.DATA BETWEEN "+data1_sql+" AND "+data2_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Payment counterpart of getLiquidadoQSE; recurso is a single quoted literal compared with =.
     */
    private double getPagoQSE(String funcao, String subfuncao, String recurso)
    {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "AND E.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND E.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND F.ID_FUNCAO = "+Util.quotarStr(funcao)+"\n"
                + "AND S.ID_FUNCAO = "+Util.quotarStr(subfuncao)+"\n"
                + "AND R.ID_RECURSO = "+recurso+"\n"
                + "AND P.DATA BETWEEN "+data1_sql+" AND "+data2_sql;         

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums receipt entries whose fiscal record has ENSINO = 100, joined up two parent levels (D,
     * then S, then A) so that entries whose top-level code starts with '95' or '97' are excluded.
     */
    private double getAplicacao(int tipo)
    {   
        String where ="";
        
        // Tipo 1 excludes receipt codes starting with '1325'; any other value, including the 2
        // used by getQuadro1, keeps only those codes.
        if(tipo==1)
            where = "\nAND FH.ENSINO = 100 AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) <> '1325'";
        else 
            where = "\nAND FH.ENSINO = 100 AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = '1325'";
        
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND L.ID_EXERCICIO = "+Global.exercicio+where
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
                    
        Vector qry = acesso.getVector(sql);                
                   
        Object[] lin = (Object[])qry.get(0);
               
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums receipt entries by the first five characters of the application code, excluding
     * top-level codes starting with '95' or '97'; id_recurso must be a quoted, comma-separated
     * list.
     */
    private double getRecurso(String id_recurso)
    {
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')\n"
                + "AND L.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND L.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN ("+id_recurso+")"
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;       
            
        // This helper uses getMatrizPura where every other helper uses getVector; the result is
        // still read as a list of Object[] rows.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Like getRecurso but with no join to the receipt hierarchy, so entries under '95' or '97'
     * top-level codes are not excluded.
     */
    private double getRecursoRendimento(String id_recurso)
    {
        String condicao = "";
        
        // condicao is empty, so nothing is appended after the date range.
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND L.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN ("+id_recurso+")"
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql+condicao;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Receipt entries whose application code has one of the given five-character prefixes and
     * whose own receipt code starts with '1325'; getQuadro1 copies the result into all three
     * valor16 columns.
     */
    private double getDeducaoRendimento(String id_recurso)
    {
        String condicao = "";
        
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND L.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) IN ("+id_recurso+")"
                + "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 4) = '1325'"
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql+condicao;
        
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums receipt entries whose parent code (S) starts with one of the given codes, comparing its
     * first quant characters. For example quant 6 compares the first six characters of each parent
     * code with the six-character codes passed in, so the lengths in the list must equal quant.
     */
    public double getArrecadada(String id_receita, int quant)
    {
        // The top-level (A) filter excludes codes starting with '95' or '97', exactly the set
        // getRedutor keeps, so the two totals never share an entry.
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND L.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR "+quant+") IN ("+id_receita+")"
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;
                       
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums only receipt entries whose top-level code starts with '95' or '97'; getQuadro1 negates
     * the result before using it.
     */
    public double getRedutor()
    {
        // Uses the same three-level join as getArrecadada so the top-level code is reachable; the
        // entry type, organ, exercise and date filters match the other receipt helpers.
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"
                + "AND L.ID_EXERCICIO = "+Global.exercicio+"\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')"
                + "\nAND L.DATA BETWEEN "+data1_sql+" AND "+data2_sql;

        
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
}
