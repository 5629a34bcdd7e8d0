/*
 * Builds an MCASP annex XII report by summing journal entries from CONTABIL_DIARIO into named
 * cells, adding header data, and handing it all to a compiled JasperReports layout. That layout is
 * either shown in a viewer or sent straight to the printer. A constructor fixes the connection,
 * month, organ list and display mode. exibirRelatorio then loads organ, signature and organ-name
 * data, calls preenchimento1 to add the upper-case expense cells to the same parameter map, and
 * fills the layout through a one-row data source. preenchimento computes a separate set of
 * lower-case cells filtered by ID_RECEITA, and both fillers keep running column totals in instance
 * fields. All queries run one after another on the calling thread while a progress dialog is
 * advanced.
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

/*
 * Builds the MCASP annex XII report for outstanding payables: the report data
 * source, the constructors, the method that gathers parameters and shows or
 * prints the report, and the cell fillers preenchimento1 (restos a pagar) and
 * preenchimento (receita cells of the balanço orçamentário).
 */
public class RptDemonsRestosPagarAnexoXII_1_MCASP {
    /**
     * Data source for the report's single detail row. Its only field, "listar", is a nested data
     * source over the current row's "listar" list, and any other field reads as null.
     */
    public class OrcamentarioDataSource 
    implements JRDataSource {        
        
        /**
         * List of row maps walked by next(). getFieldValue casts each element to a Map and its
         * "listar" entry to a List, so an element of any other shape fails with a
         * ClassCastException during filling. exibirRelatorio passes a list holding exactly one
         * map.
         */
        private List itens;
        /**
         * Cursor into itens. It starts at -1 so the first next() lands on index 0. Reading a field
         * before any successful next() would call itens.get(-1) and throw.
         */
        private int i=-1;
        
        /**
         * Keeps the caller's list object rather than a copy, so entries added to it before filling
         * are still seen by next().
         */
        public OrcamentarioDataSource(List arrayitens){
            this.itens = arrayitens;
        }        
        
        /**
         * Advances first and tests afterwards, so a list of n items yields exactly n true results
         * and then false. An empty list returns false on the first call and the report gets no
         * detail row. With the one-map list from exibirRelatorio the sequence is true, then false.
         */
        public boolean next() throws JRException {
            i++;
            return( i < itens.size() );
        }
        
        /**
         * Each call wraps the current row's list in a new JRBeanCollectionDataSource, so two reads
         * of the field for one row give two independent cursors, each starting at the first
         * element. In exibirRelatorio that list is an ArrayList of HashMaps, each holding one
         * "exercicio" string.
         */
        public Object getFieldValue( JRField campo ) throws JRException {
            
            if ( "listar".equals( campo.getName() ) ) {
                return new JRBeanCollectionDataSource((List) ((Map) itens.get(i)).get("listar"));
            }                
            
            return null;
        }
        
    }    
    
    /**
     * Database access object used by every query in this class. It is supplied by the constructor
     * and never replaced.
     */
    private Acesso acesso;
    /**
     * Progress dialog built by both constructors. Only the second constructor makes it visible and
     * sets its range. exibirRelatorio disposes it at the end, whichever output branch ran.
     */
    private DlgProgresso progress;    
    private String cmd = "";  
    private String ano;
    /**
     * Month limit. preenchimento1 adds d.mes <= mes to its non-ABE queries. exibirRelatorio turns
     * it into the "mes" name and picks MENSAL for any positive value, ACUMULADO otherwise.
     * preenchimento does not read it; its bounds of 13 and 1 are fixed.
     */
    private int mes;
    /**
     * Organ filter pasted verbatim between IN ( and ) in preenchimento, preenchimento1 and both
     * getMovimento methods. It must therefore already be a valid SQL list of literals such as
     * '010000','020000'. Only the organ-name query in exibirRelatorio normalises it again through
     * listaOrgaos.
     */
    private String orgao;
    /**
     * Chooses the output path in exibirRelatorio: true opens a JasperViewer, false prints without
     * a dialog. The first constructor leaves it at true.
     */
    private Boolean ver_tela = true;  
    
    /**
     * Exercise year, read from Global.exercicio once when the instance is created. Every query
     * filters on this copy, so a later change to the global does not affect a report already
     * constructed.
     */
    private int id_exercicio = Global.exercicio;
    
    /**
     * Receita column totals written by preenchimento. Cells c13, d13 and e13 assign them rather
     * than adding, so each call to preenchimento restarts them before the later rows accumulate.
     */
    private double total_receita_c;
    private double total_receita_d;
    private double total_receita_e;
    
    /**
     * Despesa column totals written by preenchimento1. The row 11 steps assign them and the later
     * rows add to them, so a repeated call starts over instead of doubling.
     */
    private double total_despesa_c;
    private double total_despesa_d;
    private double total_despesa_e;
    
    /**
     * Construtor padrão
     */
    public RptDemonsRestosPagarAnexoXII_1_MCASP(Acesso conexao, int mes, String orgao ) {
        this.acesso = conexao;
        this.mes = mes;
        this.orgao = orgao;

        // The dialog is created here but never shown. The setProgress calls made while filling
        // therefore update an invisible window, and exibirRelatorio still disposes it at the end.
        progress = new DlgProgresso(null);
    }
    
    /**
     * Lets the caller choose viewer or printer and shows a progress dialog at once. The orgao_
     * argument is stored as given, so it must already be in SQL list form.
     */
    public RptDemonsRestosPagarAnexoXII_1_MCASP(Acesso conexao, boolean visualizar, int mes, String orgao_) {
        acesso = conexao;
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao_;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once through its own Graphics, so the label is visible before the
        // long run of blocking queries starts on this same thread.
        progress.update(progress.getGraphics());
        // Upper bound for the bar. preenchimento1 reports steps 21 to 31 and preenchimento reports
        // 1 to 20, all below this bound.
        progress.setMaxProgress(34);
    }
    
    /**
     * Exibe o relatório na tela ou o envia para a impressora.
     */
    public void exibirRelatorio() {
        // Runs in a fixed order: organ header, signature names, organ-name list, expense cells
        // through preenchimento1, then the one-row data source, the fill and the output. Every
        // parameter must be in parametros before fillReport, because the layout reads them only
        // while filling.
        String sql;

        InputStream gif_data;
        gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        // Header data comes from the logged-in organ, Global.Orgao.id, and not from the orgao
        // list. A report over several organs therefore still shows one organ's name, city, state
        // and crest.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;

        try {
            // The result of next() is not checked. With no matching row the JDBC getters throw
            // SQLException, the catch below logs it, and the report is filled with null name, city
            // and state and no crest.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // An empty ImageIcon is created either way. It receives an image only when crest bytes
        // were read, and only then is it passed as "logo".
        ImageIcon brasao = new ImageIcon();

        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the user name, a hyphen, and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Parameter map shared with preenchimento1, which adds the expense cell values under keys
        // such as C11 and G18 before the map reaches fillReport.
        Map parametros = new HashMap();

        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }

        parametros.put("municipio", cidade);

        // Only the code 010000 alone (quoted or not) gives "Legislativo". Every other value,
        // including a list of codes, gives "Executivo".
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
        // The byte cast keeps the low eight bits of mes, so any month value from 0 to 127 passes
        // through unchanged.
        parametros.put("mes", Util.getNomeMes((byte)mes));
        
        // Any month above zero gives MENSAL; zero or a negative value gives ACUMULADO.
        if ( mes > 0 ) {
            parametros.put("referencia", "MENSAL");
        } else {
            parametros.put("referencia", "ACUMULADO");
        }        

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }
        
        // Signature names and titles come from the current exercise row. The six columns map
        // one-to-one onto the assinatura and cargo_assina parameters set below.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 "
                + "FROM EXERCICIO WHERE ID_EXERCICIO = "+ id_exercicio;
        
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();  
        String assinal = qry_as.getString( "ASSINATURA1" );
        String cargo_assinal = qry_as.getString( "CARGO_ASSINA1" );
        String assina2 = qry_as.getString( "ASSINATURA2" );
        String cargo_assina2 = qry_as.getString( "CARGO_ASSINA2" );
        String assina3 = qry_as.getString( "ASSINATURA3" );
        String cargo_assina3 = qry_as.getString( "CARGO_ASSINA3" );
        
        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
        
        // The organ list goes through listaOrgaos first, so "010000, '020000'" and
        // "'010000','020000'" build the same IN list. Rows are ordered by the first selected
        // column, ID_ORGAO.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + listaOrgaos(orgao) + ") order by 1";

        qry = acesso.getQuery(sql);

        String nome_do_orgao = "";

        try {
            // Each organ adds one line: its code under the ##.##.## mask from Util.mascarar, a
            // hyphen, the name and a newline. With two organs the text has two lines and ends in a
            // newline.
            while (qry.next()) {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - "
                        + qry.getString(2) + "\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        parametros.put("nome_orgao", nome_do_orgao);
        
        // Must run before fillReport because it adds the expense cells to parametros. It runs 72
        // sum queries and moves the progress bar through steps 21 to 31.
        preenchimento1(parametros);        
    
        // Selects the exercise id itself. lst_1 therefore gets one entry when the exercise exists
        // and none otherwise, and that list becomes the nested "listar" source.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+id_exercicio;           
        qry = acesso.getQuery( sql );
       
        try {

            // fields is the single detail row for OrcamentarioDataSource. Its only entry,
            // "listar", holds the list of exercise maps that the nested source iterates.
            HashMap fields = new HashMap();
            ArrayList<HashMap> lst_1 = new ArrayList<HashMap>();

           
            while (qry.next()) {

                HashMap fields_1 = new HashMap();

                fields_1.put("exercicio", qry.getString( 1 ) );                              

                lst_1.add(fields_1);
            }

            fields.put("listar", lst_1);

            // A one-element list, so the main report has exactly one detail row and reads "listar"
            // once for it.
            ArrayList<HashMap> lst = new ArrayList<HashMap>();

            lst.add(fields);

            OrcamentarioDataSource ds = new OrcamentarioDataSource(lst);                      
                        
            // Loads the compiled layout from the classpath. Any exception while loading, filling
            // or printing falls to the catch below, which shows an error dialog instead of the
            // report.
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_anexo12_1_Despesas.jasper"),parametros,ds);
            
            if ( ver_tela ) {
                // The false argument means closing the viewer window does not exit the
                // application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Hides the progress dialog before printing. printReport gets false, so no print
                // dialog appears and the job goes to the default printer.
                progress.setVisible( false );
                JasperPrintManager.printReport(impressao, false);
            }
            
        } catch (Exception e) {
            // Any failure in the query loop, the fill or the output lands here. The user sees a
            // generic message, and the details go only to standard output.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        // Runs after success and after a caught failure alike, so the dialog from the second
        // constructor is closed whenever this method returns normally.
        progress.dispose();            
    }

    /**
     * Rebuilds a comma-separated organ list as Util.quotarStr values joined by a comma and a
     * space. Each item is trimmed and, if wrapped in single quotes, unwrapped first, so quoted and
     * bare codes give the same result. Example: " '010000' ,020000" splits into two items that
     * trim to '010000' and 020000. They become 010000 and 020000, and each is passed to quotarStr.
     */
    private static String listaOrgaos(String lista) {
        StringBuilder sb = new StringBuilder();
        for (String item : lista.split(",")) {
            String codigo = item.trim();
            // The length check stops a lone quote from counting as both the opening and the
            // closing quote; without it substring(1, 0) would throw. A lone quote is passed to
            // quotarStr as it is.
            if (codigo.length() >= 2 && codigo.startsWith("'") && codigo.endsWith("'")) {
                codigo = codigo.substring(1, codigo.length() - 1);
            }
            // The separator goes before every item except the first, so the result has no leading
            // or trailing comma.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(Util.quotarStr(codigo));
        }
        return sb.toString();
    }

    /**
     * Fills lower-case cells named c, d or e plus a row number, each a difference of two journal
     * sums, and adds each to the matching total_receita field. For most rows, c is 52111 debits
     * minus credits up to MES 13, plus the same on 52112 up to MES 1. d is debits minus credits on
     * accounts starting 521, and e is credits minus debits on accounts starting 6212 or 6213.
     * Every sum is also limited by ID_RECEITA prefixes. Over four hundred queries run in sequence.
     */
    public void preenchimento(Map param)
    {
        // Sums VALOR of the entries whose debit side, ID_DEVEDORA, is a plan account. The
        // where_sql pieces appended below filter that joined account. The exercise and the organ
        // list stay fixed for the whole method.
        String sql_devedor = 
                "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.ID_ORGAO in (" + orgao + ")";
        // Same sum for the credit side, joined on ID_CREDORA. Every cell pairs one query of each
        // kind under the same where_sql, so the two strings must differ only in the join column.
        String sql_credor = 
                "SELECT sum(d.VALOR) AS TOTAL\n" +
                "from CONTABIL_DIARIO d\n" +
                "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
                "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
                "and d.ID_ORGAO in (" + orgao + ")";
            
        // Row 13, first part of c: accounts starting 52111 and receita codes starting 111 or 711.
        // The bound is on the MES column, not on the mes field, so the month chosen by the caller
        // has no effect in this method.
        String where_sql =
                "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '111%' or d.ID_RECEITA like '711%')\n" +
                "and d.MES <= 13";
        
        // Plain concatenation works because each where_sql piece begins with a newline and "and",
        // continuing the WHERE clause of the base query.
        String cmd_sql = sql_devedor + where_sql;
        
        // The guard leaves the value at 0 when next() reports no row. valor_devedor and
        // valor_credor are reused by every later step, so each step either sets them fresh or adds
        // to them on purpose.
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        // Valor em devedor
        double valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        // Valor em credor
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        
        // Second part of c13: accounts starting 52112, but only MES up to 1. No reset comes before
        // these two queries, so their sums stack on the 52111 values read just above.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '111%' or d.ID_RECEITA like '711%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        }
        
        // Worked example: 52111 debits 1000 and credits 200, and 52112 debits 50 and credits 0.
        // That gives c13 = (1000 + 50) - (200 + 0) = 850.
        param.put("c13", valor_devedor - valor_credor);
        // Assignment rather than +=, so total_receita_c starts from this row on each call; later
        // rows add to it.
        total_receita_c = valor_devedor - valor_credor;
        
        // Progress steps in this method run from 1 to 20, roughly one every few rows.
        progress.setProgress(1);
        
        // d13 uses the three-digit prefix 521, which also covers the 52111 and 52112 accounts used
        // for c13. It applies MES up to 13 to all of them, with no separate bound for 52112.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '111%' or d.ID_RECEITA like '711%')\n" +
                "and d.MES <= 13 ";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        // Reset because the c13 sums are still in these variables; without it a missing row would
        // carry them into d13.
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");
        
        // d is debit minus credit: debits 300 and credits 120 give d13 = 180, which also becomes
        // the opening total_receita_d.
        param.put("d13", valor_devedor - valor_credor);
        total_receita_d = valor_devedor - valor_credor;
        
        //---------------------------------------------------
        
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '111%' or d.ID_RECEITA like '711%')\n" +
                "and d.MES <= 13 ";
        
        // e13 reads accounts starting 6212 or 6213 with the same receita prefixes and the same MES
        // bound.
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
        
        // The sign is reversed compared with c and d: credits 500 and debits 80 give e13 = 420.
        // total_receita_e is assigned here and grows with every later row.
        param.put("e13", valor_credor - valor_devedor);
        total_receita_e = valor_credor - valor_devedor;
        
        //---------------------------------------------------
        
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '112%' or d.ID_RECEITA like '712%')\n" +
                "and d.MES <= 13";
        
        // Row 14 repeats the three-cell pattern for receita prefixes 112 and 712. From here on
        // each total is increased, never set. The c pair resets its variables first so nothing
        // from e13 carries in.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        
        // The 52112 part of c14 adds onto the 52111 sums just read, exactly as in row 13.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '112%' or d.ID_RECEITA like '712%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        }
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        }
        // With debits 400 + 0 and credits 150 + 25, c14 = 400 - 175 = 225, and total_receita_c
        // grows by 225.
        param.put("c14", valor_devedor - valor_credor);
        total_receita_c = total_receita_c + (valor_devedor - valor_credor);
        //---------------------------------------------------
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '112%' or d.ID_RECEITA like '712%')\n" +
                "and d.MES <= 13 ";
        
        // d14 sums every account starting 521 for receita prefixes 112 and 712, reset first.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("d14", valor_devedor - valor_credor);
        total_receita_d = total_receita_d + (valor_devedor - valor_credor);
        
        // Step 2 is reported after d14 but before e14 is computed.
        progress.setProgress(2);
        
        //---------------------------------------------------
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '112%' or d.ID_RECEITA like '712%')\n" +
                "and d.MES <= 13 ";
        
        // e14 reads the 6212 and 6213 accounts for the same receita prefixes.
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        // Credits 90 and debits 10 give e14 = 80, and total_receita_e grows by 80.
        param.put("e14", valor_credor - valor_devedor);
        total_receita_e = total_receita_e + (valor_credor - valor_devedor);
        
        //---------------------------------------------------
        // c15
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '113%' or d.ID_RECEITA like '713%')\n" +
                "and d.MES <= 13";
        // Row 15, receita prefixes 113 and 713. The c cell keeps its four-query shape: the first
        // pair resets, the 52112 pair adds.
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
        
        // Only MES up to 1 counts for 52112 here as well. An entry on a 52112 account dated MES 2
        // is left out of c15, although d15 below still counts it.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '113%' or d.ID_RECEITA like '713%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        // The compound assignment below adds the same difference that was just stored as c15,
        // keeping total_receita_c equal to the sum of all c cells so far.
        param.put("c15", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d15 has no 52112 special case, so its figure can differ from c15 by 52112 entries in MES
        // 2 to 13.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '113%' or d.ID_RECEITA like '713%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d15", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        //-------------
        
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '113%' or d.ID_RECEITA like '713%')\n" +
                "and d.MES <= 13 ";
        // e15 reads credits minus debits on 6212 and 6213 for the 113 and 713 codes.
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e15", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c17
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '121%' or d.ID_RECEITA like '721%')\n" +
                "and d.MES <= 13";
        // Row 17, receita prefixes 121 and 721. Rows 16 and 20 get no lower-case keys from this
        // method.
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
        
        // 52112 part of c17, months up to 1, stacked on the 52111 sums.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '121%' or d.ID_RECEITA like '721%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        // Example: 52111 debit 2000 and credit 500, plus 52112 debit 100 and credit 0, give c17 =
        // 1600.
        param.put("c17", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        
        // d17: all 521 accounts, receita 121 or 721, MES up to 13.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '121%' or d.ID_RECEITA like '721%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d17", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e17 applies the 6212 and 6213 filter with the 121 and 721 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '121%' or d.ID_RECEITA like '721%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e17", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c18
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '122%' or d.ID_RECEITA like '722%')\n" +
                "and d.MES <= 13";
        // Row 18, receita prefixes 122 and 722, built with the same reset-then-stack sequence for
        // c.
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
        
        // Adds the 52112 sums up to MES 1 to the 52111 figures already held.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '122%' or d.ID_RECEITA like '722%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c18", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d18 sums accounts starting 521 for the 122 and 722 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '122%' or d.ID_RECEITA like '722%')\n" +
                "and d.MES <= 13 ";
        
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
        
        // Step 3 is reported between computing d18 and storing it; the order does not affect the
        // values.
        progress.setProgress(3);
        
        param.put("d18", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e18, credit minus debit, on 6212 and 6213 with the 122 and 722 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '122%' or d.ID_RECEITA like '722%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e18", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        //--------------------
        
        // c19
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '123%' or d.ID_RECEITA like '723%')\n" +
                "and d.MES <= 13";
        // Row 19, receita prefixes 123 and 723. Because each receita prefix appears in one row
        // only, an entry adds to at most one c, one d and one e cell.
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
        
        // 52112 part of c19, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '123%' or d.ID_RECEITA like '723%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c19", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d19 over every account starting 521 for the 123 and 723 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '123%' or d.ID_RECEITA like '723%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d19", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e19 for the 123 and 723 codes; credits 40 and debits 60 would give e19 = -20, lowering
        // total_receita_e.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '123%' or d.ID_RECEITA like '723%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e19", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        //----------------------------
        
        // c21
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '131%' or d.ID_RECEITA like '731%')\n" +
                "and d.MES <= 13";
        // Row 21, receita prefixes 131 and 731, first pair of the c cell.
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
        
        // Step 4 is reported between the two halves of c21; the sums already held are not
        // affected.
        progress.setProgress(4);
        
        // 52112 half of c21, MES up to 1, added to the 52111 half.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '131%' or d.ID_RECEITA like '731%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c21", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d21 for the 131 and 731 codes, all 521 accounts.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '131%' or d.ID_RECEITA like '731%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d21", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e21 for the 131 and 731 codes on 6212 and 6213.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '131%' or d.ID_RECEITA like '731%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e21", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c22
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '132%' or d.ID_RECEITA like '732%')\n" +
                "and d.MES <= 13";
        // Row 22, receita prefixes 132 and 732, with the usual 52111 pair reset to 0 before
        // reading.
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
        
        // 52112 half of c22, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '132%' or d.ID_RECEITA like '732%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c22", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d22 for the 132 and 732 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '132%' or d.ID_RECEITA like '732%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d22", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e22 for the 132 and 732 codes, credit minus debit.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '132%' or d.ID_RECEITA like '732%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e22", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // Step 5.
        progress.setProgress(5);
        
        // c23
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '133%' or d.ID_RECEITA like '733%')\n" +
                "and d.MES <= 13";
        // Row 23, receita prefixes 133 and 733.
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
        
        // 52112 half of c23, stacked on the 52111 sums.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '133%' or d.ID_RECEITA like '733%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c23", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d23 for the 133 and 733 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '133%' or d.ID_RECEITA like '733%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d23", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e23 for the 133 and 733 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '133%' or d.ID_RECEITA like '733%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e23", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c24
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '134%' or d.ID_RECEITA like '734%')\n" +
                "and d.MES <= 13";
        // Row 24, receita prefixes 134 and 734.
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
        
        // 52112 half of c24, MES up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '134%' or d.ID_RECEITA like '734%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c24", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d24 for the 134 and 734 codes; debits 900 and credits 900 would give 0.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '134%' or d.ID_RECEITA like '734%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d24", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e24 for the 134 and 734 codes on 6212 and 6213.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '134%' or d.ID_RECEITA like '734%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e24", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // Step 6.
        progress.setProgress(6);
        
        // c25
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '135%' or d.ID_RECEITA like '735%')\n" +
                "and d.MES <= 13";
        // Row 25, receita prefixes 135 and 735.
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
        
        // 52112 half of c25, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '135%' or d.ID_RECEITA like '735%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c25", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d25 for the 135 and 735 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '135%' or d.ID_RECEITA like '735%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d25", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e25 for the 135 and 735 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '135%' or d.ID_RECEITA like '735%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e25", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c26
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '136%' or d.ID_RECEITA like '736%')\n" +
                "and d.MES <= 13";
        // Row 26, receita prefixes 136 and 736.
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
        
        // 52112 half of c26, added to the values above.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '136%' or d.ID_RECEITA like '736%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c26", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d26 for the 136 and 736 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '136%' or d.ID_RECEITA like '736%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d26", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e26 for the 136 and 736 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '136%' or d.ID_RECEITA like '736%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e26", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c27
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '139%' or d.ID_RECEITA like '739%')\n" +
                "and d.MES <= 13";
        // Row 27, receita prefixes 139 and 739, which close the 13 group; row 28 gets no cells.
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
        
        // 52112 half of c27, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '139%' or d.ID_RECEITA like '739%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c27", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // Step 7.
        progress.setProgress(7);
        
        // d27 for the 139 and 739 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '139%' or d.ID_RECEITA like '739%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d27", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e27 for the 139 and 739 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '139%' or d.ID_RECEITA like '739%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e27", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c29
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '141%' or d.ID_RECEITA like '741%')\n" +
                "and d.MES <= 13";
        // Row 29, receita prefixes 141 and 741.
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
        
        // 52112 half of c29, months up to 1, stacked on the 52111 sums.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '141%' or d.ID_RECEITA like '741%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c29", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
       
        // d29 for the 141 and 741 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '141%' or d.ID_RECEITA like '741%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d29", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e29 for the 141 and 741 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '141%' or d.ID_RECEITA like '741%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e29", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c30
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '142%' or d.ID_RECEITA like '742%')\n" +
                "and d.MES <= 13";
        // Row 30, receita prefixes 142 and 742.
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
        
        // 52112 half of c30.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '142%' or d.ID_RECEITA like '742%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c30", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // Step 8.
        progress.setProgress(8);
        
        // d30 for the 142 and 742 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '142%' or d.ID_RECEITA like '742%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d30", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e30 for the 142 and 742 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '142%' or d.ID_RECEITA like '742%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e30", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c31
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '149%' or d.ID_RECEITA like '749%')\n" +
                "and d.MES <= 13";
        // Row 31, receita prefixes 149 and 749.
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
        
        // 52112 half of c31, MES up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '149%' or d.ID_RECEITA like '749%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c31", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d31 for the 149 and 749 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '149%' or d.ID_RECEITA like '749%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d31", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e31 for the 149 and 749 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '149%' or d.ID_RECEITA like '749%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e31", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
       
        
    // c33
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '151%' or d.ID_RECEITA like '751%')\n" +
                "and d.MES <= 13";
        // Row 33, receita prefixes 151 and 751; row 32 gets no cells.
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
        
        // 52112 half of c33.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '151%' or d.ID_RECEITA like '751%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c33", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d33 for the 151 and 751 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '151%' or d.ID_RECEITA like '751%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d33", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e33 for the 151 and 751 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '151%' or d.ID_RECEITA like '751%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e33", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c34
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '152%' or d.ID_RECEITA like '752%')\n" +
                "and d.MES <= 13";
        // Row 34, receita prefixes 152 and 752.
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
        
        // 52112 half of c34, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '152%' or d.ID_RECEITA like '752%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c34", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // Step 9.
        progress.setProgress(9);
        
        // d34 for the 152 and 752 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '152%' or d.ID_RECEITA like '752%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d34", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e34 for the 152 and 752 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '152%' or d.ID_RECEITA like '752%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e34", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c35
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '153%' or d.ID_RECEITA like '753%')\n" +
                "and d.MES <= 13";
        // Row 35, receita prefixes 153 and 753.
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
        
        // 52112 half of c35.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '153%' or d.ID_RECEITA like '753%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c35", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d35 for the 153 and 753 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '153%' or d.ID_RECEITA like '753%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d35", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e35 for the 153 and 753 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '153%' or d.ID_RECEITA like '753%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e35", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c36
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '159%' or d.ID_RECEITA like '759%')\n" +
                "and d.MES <= 13";
        // Row 36, receita prefixes 159 and 759.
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
        
        // 52112 half of c36, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '159%' or d.ID_RECEITA like '759%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c36", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d36 for the 159 and 759 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '159%' or d.ID_RECEITA like '759%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d36", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e36 for the 159 and 759 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '159%' or d.ID_RECEITA like '759%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e36", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c37
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '16%' or d.ID_RECEITA like '76%')\n" +
                "and d.MES <= 13";
        // Row 37 matches the two-digit prefixes 16 and 76, so every receita code starting with
        // those digits falls here, whatever its third digit. No other row uses a 16 or 76 code, so
        // nothing is counted twice.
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
        
        // 52112 half of c37, with the same two-digit prefixes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '16%' or d.ID_RECEITA like '76%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c37", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d37 over all 521 accounts for codes starting 16 or 76.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '16%' or d.ID_RECEITA like '76%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d37", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e37 for codes starting 16 or 76.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '16%' or d.ID_RECEITA like '76%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e37", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c39
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '172%' or d.ID_RECEITA like '772%')\n" +
                "and d.MES <= 13";
        // Row 39, receita prefixes 172 and 772; row 38 gets no cells.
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
        
        // 52112 half of c39.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '172%' or d.ID_RECEITA like '772%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c39", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d39 for the 172 and 772 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '172%' or d.ID_RECEITA like '772%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d39", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e39 for the 172 and 772 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '172%' or d.ID_RECEITA like '772%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e39", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c40
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '173%' or d.ID_RECEITA like '773%')\n" +
                "and d.MES <= 13";
        // Row 40, receita prefixes 173 and 773.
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
        
        // 52112 half of c40, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '173%' or d.ID_RECEITA like '773%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c40", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d40 for the 173 and 773 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '173%' or d.ID_RECEITA like '773%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d40", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e40 for the 173 and 773 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '173%' or d.ID_RECEITA like '773%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e40", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c41
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '174%' or d.ID_RECEITA like '774%')\n" +
                "and d.MES <= 13";
        // Row 41, receita prefixes 174 and 774.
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
        
        // 52112 half of c41.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '174%' or d.ID_RECEITA like '774%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c41", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d41 for the 174 and 774 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '174%' or d.ID_RECEITA like '774%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d41", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e41 for the 174 and 774 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '174%' or d.ID_RECEITA like '774%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e41", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c42
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '175%' or d.ID_RECEITA like '775%')\n" +
                "and d.MES <= 13";
        // Row 42, receita prefixes 175 and 775.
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
        
        // 52112 half of c42, MES up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '175%' or d.ID_RECEITA like '775%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c42", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d42 for the 175 and 775 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '175%' or d.ID_RECEITA like '775%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d42", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e42 for the 175 and 775 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '175%' or d.ID_RECEITA like '775%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e42", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c43
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '176%' or d.ID_RECEITA like '776%')\n" +
                "and d.MES <= 13";
        // Row 43, receita prefixes 176 and 776.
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
        
        // 52112 half of c43.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '176%' or d.ID_RECEITA like '776%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c43", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // Step 11; no step 10 is reported in this method.
        progress.setProgress(11);
        
        // d43 for the 176 and 776 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '176%' or d.ID_RECEITA like '776%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d43", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e43 for the 176 and 776 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '176%' or d.ID_RECEITA like '776%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e43", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
       
        // c44
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '177%' or d.ID_RECEITA like '777%')\n" +
                "and d.MES <= 13";
        // Row 44, receita prefixes 177 and 777.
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
        
        // 52112 half of c44, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '177%' or d.ID_RECEITA like '777%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c44", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d44 for the 177 and 777 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '177%' or d.ID_RECEITA like '777%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d44", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e44 for the 177 and 777 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '177%' or d.ID_RECEITA like '777%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e44", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c46
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '191%' or d.ID_RECEITA like '791%')\n" +
                "and d.MES <= 13";
        // Row 46, receita prefixes 191 and 791; row 45 gets no cells.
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
        
        // 52112 half of c46.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '191%' or d.ID_RECEITA like '791%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c46", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // Step 12.
        progress.setProgress(12);
        
        // d46 for the 191 and 791 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '191%' or d.ID_RECEITA like '791%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d46", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e46 for the 191 and 791 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '191%' or d.ID_RECEITA like '791%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e46", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c47
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '192%' or d.ID_RECEITA like '792%')\n" +
                "and d.MES <= 13";
        // Row 47, receita prefixes 192 and 792.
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
        
        // 52112 half of c47, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '192%' or d.ID_RECEITA like '792%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c47", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d47 for the 192 and 792 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '192%' or d.ID_RECEITA like '792%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d47", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e47 for the 192 and 792 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '192%' or d.ID_RECEITA like '792%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e47", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c48
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '193%' or d.ID_RECEITA like '793%')\n" +
                "and d.MES <= 13";
        // Row 48, receita prefixes 193 and 793.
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
        
        // 52112 half of c48.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '193%' or d.ID_RECEITA like '793%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c48", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d48 for the 193 and 793 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '193%' or d.ID_RECEITA like '793%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d48", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e48 for the 193 and 793 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '193%' or d.ID_RECEITA like '793%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e48", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c49
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '194%' or d.ID_RECEITA like '794%')\n" +
                "and d.MES <= 13";
        // Row 49, receita prefixes 194 and 794.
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
        
        // 52112 half of c49, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '194%' or d.ID_RECEITA like '794%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c49", valor_devedor - valor_credor);
        
        total_receita_c += valor_devedor - valor_credor;
        
        // d49 for the 194 and 794 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '194%' or d.ID_RECEITA like '794%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d49", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // Step 13.
        progress.setProgress(13);
        
        // e49 for the 194 and 794 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '194%' or d.ID_RECEITA like '794%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e49", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c50
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '199%' or d.ID_RECEITA like '799%')\n" +
                "and d.MES <= 13";
        // Row 50, receita prefixes 199 and 799, the last row whose codes begin with 1 or 7.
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
        
        // 52112 half of c50.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '199%' or d.ID_RECEITA like '799%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c50", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d50 for the 199 and 799 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '199%' or d.ID_RECEITA like '799%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d50", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e50 for the 199 and 799 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '199%' or d.ID_RECEITA like '799%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e50", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c53
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '211%' or d.ID_RECEITA like '811%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2111', '8111', '2114', '8114')\n" +
                "and d.MES <= 13";
        // Row 53 takes receita codes starting 211 or 811 but drops four-digit codes 2111, 8111,
        // 2114 and 8114, which rows 74 and 75 sum on their own. A 2111 entry of 70 therefore
        // appears once, in c74, and not also in c53.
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
        
        // 52112 half of c53 keeps the same exclusion, so the two halves cover the same receita
        // codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '211%' or d.ID_RECEITA like '811%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2111', '8111', '2114', '8114')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c53", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d53 repeats the exclusion so that d53 and d74 or d75 do not overlap either.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '211%' or d.ID_RECEITA like '811%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2111', '8111', '2114', '8114')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d53", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        //---------------------------------------------------
        
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '211%' or d.ID_RECEITA like '811%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2111', '8111', '2114', '8114')\n" +
                "and d.MES <= 13 ";
        // e53 with the same exclusion on the 6212 and 6213 accounts.
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e53", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        //---------------------------------------------------
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '212%' or d.ID_RECEITA like '812%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2122', '8122', '2123', '8123')\n" +
                "and d.MES <= 13";
        // Row 54 (keys c54, d54, e54) takes codes starting 212 or 812 except 2122, 8122, 2123 and
        // 8123, which rows 77 and 78 cover on their own.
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
        
        // 52112 half of c54, with the same four-digit exclusions and MES up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '212%' or d.ID_RECEITA like '812%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2122', '8122', '2123', '8123')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c54", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // Step 14.
        progress.setProgress(14);
        
        // d54, same prefixes and exclusions over all 521 accounts.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '212%' or d.ID_RECEITA like '812%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2122', '8122', '2123', '8123')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d54", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e54, same prefixes and exclusions on 6212 and 6213.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '212%' or d.ID_RECEITA like '812%')\n" +
                "and substring(d.ID_RECEITA from 1 for 4) not in ('2122', '8122', '2123', '8123')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e54", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c56
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '221%' or d.ID_RECEITA like '821%')\n" +
                "and d.MES <= 13";
        // Row 56, receita prefixes 221 and 821; row 55 gets no cells.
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
        
        // 52112 half of c56, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '221%' or d.ID_RECEITA like '821%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c56", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d56 for the 221 and 821 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '221%' or d.ID_RECEITA like '821%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d56", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e56 for the 221 and 821 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '221%' or d.ID_RECEITA like '821%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e56", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c57
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '222%' or d.ID_RECEITA like '822%')\n" +
                "and d.MES <= 13";
        // Row 57, receita prefixes 222 and 822.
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
        
        // 52112 half of c57.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '222%' or d.ID_RECEITA like '822%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c57", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d57 for the 222 and 822 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '222%' or d.ID_RECEITA like '822%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d57", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        
        // Step 15.
        progress.setProgress(15);
        
        // e57 for the 222 and 822 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '222%' or d.ID_RECEITA like '822%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e57", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c58
        
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '23%' or d.ID_RECEITA like '83%')\n" +
                "and d.MES <= 13";
        // Row 58 uses the two-digit prefixes 23 and 83, so any code starting with those digits
        // lands here. No other row uses a 23 or 83 code.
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
        
        // 52112 half of c58, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '23%' or d.ID_RECEITA like '83%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c58", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d58 for codes starting 23 or 83.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '23%' or d.ID_RECEITA like '83%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d58", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e58 for codes starting 23 or 83.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '23%' or d.ID_RECEITA like '83%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e58", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c60
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '242%' or d.ID_RECEITA like '842%')\n" +
                "and d.MES <= 13";
        // Row 60, receita prefixes 242 and 842; row 59 gets no cells.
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
        
        // 52112 half of c60.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '242%' or d.ID_RECEITA like '842%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c60", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // The three-character substring test selects the same rows as LIKE '242%' or LIKE '842%'
        // used by c60 and e60, so the three cells of this row still share one receita filter.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and substring(d.ID_RECEITA from 1 for 3) in ('242', '842')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d60", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e60 for the 242 and 842 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '242%' or d.ID_RECEITA like '842%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e60", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c61
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '243%' or d.ID_RECEITA like '843%')\n" +
                "and d.MES <= 13";
        // Row 61, receita prefixes 243 and 843.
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
        
        // 52112 half of c61, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '243%' or d.ID_RECEITA like '843%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c61", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d61 for the 243 and 843 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '243%' or d.ID_RECEITA like '843%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d61", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // Step 16.
        progress.setProgress(16);
        
        // e61 for the 243 and 843 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '243%' or d.ID_RECEITA like '843%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e61", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c62
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '244%' or d.ID_RECEITA like '844%')\n" +
                "and d.MES <= 13";
        // Row 62, receita prefixes 244 and 844.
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
        
        // 52112 half of c62.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '244%' or d.ID_RECEITA like '844%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c62", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d62 for the 244 and 844 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '244%' or d.ID_RECEITA like '844%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d62", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e62 for the 244 and 844 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '244%' or d.ID_RECEITA like '844%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e62", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c63
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '245%' or d.ID_RECEITA like '845%')\n" +
                "and d.MES <= 13";
        // Row 63, receita prefixes 245 and 845.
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
        
        // 52112 half of c63, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '245%' or d.ID_RECEITA like '845%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c63", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d63 for the 245 and 845 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '245%' or d.ID_RECEITA like '845%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d63", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // Step 17.
        progress.setProgress(17);
        
        // e63 for the 245 and 845 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '245%' or d.ID_RECEITA like '845%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e63", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c64
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '246%' or d.ID_RECEITA like '846%')\n" +
                "and d.MES <= 13";
        // Row 64, receita prefixes 246 and 846.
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
        
        // 52112 half of c64.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '246%' or d.ID_RECEITA like '846%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c64", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d64 for the 246 and 846 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '246%' or d.ID_RECEITA like '846%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d64", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '246%' or d.ID_RECEITA like '846%')\n" +
                "and d.MES <= 13 ";
        
        // e64 for the 246 and 846 codes, written without braces but with the same reset-then-read
        // order.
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
        param.put("e64", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c65
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '247%' or d.ID_RECEITA like '847%')\n" +
                "and d.MES <= 13";
        // Row 65, receita prefixes 247 and 847.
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
        
        // 52112 half of c65, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '247%' or d.ID_RECEITA like '847%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c65", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d65 for the 247 and 847 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '247%' or d.ID_RECEITA like '847%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d65", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e65 for the 247 and 847 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '247%' or d.ID_RECEITA like '847%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e65", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c66
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '248%' or d.ID_RECEITA like '848%')\n" +
                "and d.MES <= 13";
        // Row 66, receita prefixes 248 and 848.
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
        
        // 52112 half of c66.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '248%' or d.ID_RECEITA like '848%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c66", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d66 for the 248 and 848 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '248%' or d.ID_RECEITA like '848%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d66", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // Step 18.
        progress.setProgress(18);
        
        // e66 for the 248 and 848 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '248%' or d.ID_RECEITA like '848%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e66", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c68
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '252%' or d.ID_RECEITA like '852%')\n" +
                "and d.MES <= 13";
        // Row 68, receita prefixes 252 and 852; row 67 gets no cells.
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
        
        // 52112 half of c68, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '252%' or d.ID_RECEITA like '852%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c68", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d68 for the 252 and 852 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '252%' or d.ID_RECEITA like '852%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d68", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e68 for the 252 and 852 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '252%' or d.ID_RECEITA like '852%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e68", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c69
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '255%' or d.ID_RECEITA like '855%')\n" +
                "and d.MES <= 13";
        // Row 69, receita prefixes 255 and 855.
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
        
        // 52112 half of c69.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '255%' or d.ID_RECEITA like '855%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c69", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d69 for the 255 and 855 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '255%' or d.ID_RECEITA like '855%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d69", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // Step 19.
        progress.setProgress(19);
        
        // e69 for the 255 and 855 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '255%' or d.ID_RECEITA like '855%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e69", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c70
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '259%' or d.ID_RECEITA like '859%')\n" +
                "and d.MES <= 13";
        // Row 70, receita prefixes 259 and 859.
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
        
        // 52112 half of c70, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '259%' or d.ID_RECEITA like '859%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c70", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d70 for the 259 and 859 codes.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '259%' or d.ID_RECEITA like '859%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d70", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e70 for the 259 and 859 codes.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '259%' or d.ID_RECEITA like '859%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e70", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c74
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '2111%' or d.ID_RECEITA like '8111%')\n" +
                "and d.MES <= 13";
        // Row 74 takes the four-digit prefixes 2111 and 8111 that row 53 excludes, so these
        // entries still reach the totals, but only once.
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
        
        // 52112 half of c74, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '2111%' or d.ID_RECEITA like '8111%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c74", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d74 for codes starting 2111 or 8111.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '2111%' or d.ID_RECEITA like '8111%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d74", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e74 for codes starting 2111 or 8111.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '2111%' or d.ID_RECEITA like '8111%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e74", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c75
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '2114%' or d.ID_RECEITA like '8114%')\n" +
                "and d.MES <= 13";
        // Row 75 takes 2114 and 8114, the other pair excluded from row 53.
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
        
        // 52112 half of c75.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '2114%' or d.ID_RECEITA like '8114%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c75", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d75 for codes starting 2114 or 8114.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '2114%' or d.ID_RECEITA like '8114%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d75", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e75 for codes starting 2114 or 8114.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '2114%' or d.ID_RECEITA like '8114%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e75", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c77
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '2122%' or d.ID_RECEITA like '8122%')\n" +
                "and d.MES <= 13";
        // Row 77 takes 2122 and 8122, excluded from row 54.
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
        
        // 52112 half of c77, months up to 1.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '2122%' or d.ID_RECEITA like '8122%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c77", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d77 for codes starting 2122 or 8122.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '2122%' or d.ID_RECEITA like '8122%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d77", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        // e77 for codes starting 2122 or 8122.
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '2122%' or d.ID_RECEITA like '8122%')\n" +
                "and d.MES <= 13 ";
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        param.put("e77", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // c78
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52111' \n" +
                "and (d.ID_RECEITA like '2123%' or d.ID_RECEITA like '8123%')\n" +
                "and d.MES <= 13";
        // Row 78 takes 2123 and 8123, the last pair excluded from row 54.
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
        
        // 52112 half of c78.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 5) = '52112' \n" +
                "and (d.ID_RECEITA like '2123%' or d.ID_RECEITA like '8123%')\n" +
                "and d.MES <= 1";
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        if (qry.next())
            valor_devedor = valor_devedor +
                    qry.getDouble("TOTAL");
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
            valor_credor = valor_credor +
                    qry.getDouble("TOTAL");
        
        param.put("c78", valor_devedor - valor_credor);
        total_receita_c += valor_devedor - valor_credor;
        
        // d78 for codes starting 2123 or 8123.
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 3) = '521'\n" +
                "and (d.ID_RECEITA like '2123%' or d.ID_RECEITA like '8123%')\n" +
                "and d.MES <= 13 ";
        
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
        param.put("d78", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        where_sql = "\nand (p.ID_PLANO like '6212%' or p.ID_PLANO like '6213%')\n" +
                "and (d.ID_RECEITA like '2123%' or d.ID_RECEITA like '8123%')\n" +
                "and d.MES <= 13 ";
        
        // e78 for codes starting 2123 or 8123, without braces but with the same reset-then-read
        // order.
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
        param.put("e78", valor_credor - valor_devedor);
        total_receita_e += valor_credor - valor_devedor;
        
        // d83
        where_sql = "\nand substring(p.ID_PLANO FROM 1 FOR 7) = '5221301'\n" +
                "and d.MES <= 13 ";
        // d83 stands alone: debits minus credits on accounts starting 5221301, with no receita
        // filter and MES up to 13. There is no c83 or e83, and the value is added to
        // total_receita_d.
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
        // With debits 5000 and credits 1200, d83 = 3800.
        param.put("d83", valor_devedor - valor_credor);
        total_receita_d += valor_devedor - valor_credor;
        
        //---------------------------------------------------
        
        where_sql = "\nand p.ID_PLANO  in ('522120202', '522120203', '522120302', '522120303')\n" +
                "and d.MES <= 13 ";
        // e84 matches four exact account codes rather than a prefix and has no receita filter.
        cmd_sql = sql_devedor + where_sql;
        
        qry = acesso.newQuery(cmd_sql);
        valor_devedor = 0;
        if (qry.next())
        {
            valor_devedor = qry.getDouble("TOTAL");
        }
        
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
        {
            valor_credor = qry.getDouble("TOTAL");
        }
        // e84 is computed as debit minus credit and is stored only in param, not in any
        // total_receita field.
        param.put("e84", valor_devedor - valor_credor);
        
        // Last step of this method; the bar stays at 20 until another step is reported.
        progress.setProgress(20);
    }

    /**
     * Fills upper-case cells C, D, E, F and G for rows 11, 12, 13, 16, 17 and 18, selected by the
     * despesa prefixes 31, 32, 33, 44, 45 and 46. C and D sum only ABE entries on accounts
     * starting 5312 and 5317, as debit minus credit, with no month limit. E, F and G cover every
     * entry type up to month mes on accounts starting 8912202, 8912203 and 8912204, as credit
     * minus debit, with E adding the first two. Runs 72 queries.
     */
    public void preenchimento1(Map param) {
        // Debit-side base query. The two left joins reach CONTABIL_DESPESA through
        // CONTABIL_FICHA_DESPESA, matched on ficha, organ and ficha exercise. Every appended
        // filter tests de.ID_DESPESA with LIKE, and a NULL from a failed join never matches, so
        // entries with no expense record are always left out.
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.mes <= " + mes;

        // Credit-side twin, joined on ID_CREDORA. Both carry d.mes <= mes, so with mes = 3 only
        // entries of months 1 to 3 count.
        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.mes <= " + mes;
        
        //apenas os ABE
        String sql_devedor_abe = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.tipo = 'ABE'";

        // ABE variants of the two base queries: the month filter is replaced by d.tipo = 'ABE', so
        // C and D include every ABE entry of the exercise whatever mes is.
        String sql_credor_abe = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.tipo = 'ABE'";
        
        
        //Contas 5312 e 5317
        String where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '31%'";
        
        // C11: ABE debits minus credits on accounts starting 5312 with despesa codes starting 31.
        // Debits 10000 and credits 0 give C11 = 10000.
        String cmd_sql = sql_devedor_abe + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        
        double valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C11", valor_devedor - valor_credor); 
        
        total_despesa_c = valor_devedor - valor_credor;
        
        // D11 switches the account prefix to 5317, with the same ABE-only source and despesa
        // filter.
        where_sql = "\nand p.ID_PLANO like '5317%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        // Debits 8000 and credits 500 give D11 = 7500, which also becomes the opening
        // total_despesa_d.
        param.put("D11", valor_devedor - valor_credor);
        
        total_despesa_d = valor_devedor - valor_credor;
        
        // Progress steps in this method continue from 21.
        progress.setProgress(21);

        // Holds the 8912202 part of E for the current row. It is reassigned in each row before
        // use, so E12 cannot pick up the E11 figure.
        double vl_8912202 = 0;
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        // E11's first half uses the month-limited base query, unlike C11 and D11.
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
        
        // Credit minus debit: credits 600 and debits 100 give vl_8912202 = 500.
        vl_8912202 = valor_credor - valor_devedor;
        
        double vl_8912203 = 0;
        // Second half of E11, on accounts starting 8912203 with the same despesa filter.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '31%'";
        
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
        
        // Credits 300 and debits 50 would give vl_8912203 = 250.
        vl_8912203 = valor_credor - valor_devedor;

        // With the figures above, E11 = 500 + 250 = 750.
        param.put("E11", vl_8912202 + vl_8912203);
        
        total_despesa_e = valor_credor - valor_devedor;


        // F11 runs the 8912203 query again with the same base and filter, so it equals the
        // vl_8912203 just used in E11, 250 in the example.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '31%'";
        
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

        param.put("F11", valor_credor - valor_devedor);


        // G11 sums accounts starting 8912204, credit minus debit, up to month mes.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '31%'";
        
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

        param.put("G11", valor_credor - valor_devedor);


        // Step 22.
        progress.setProgress(22);
        
        
        //Contas 5312 e 5317, despesas correntes 
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '32%'";
        
        // Row 12 repeats the five cells for despesa codes starting 32. Its C, D and E figures are
        // added to the running totals.
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C12", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        // D12 covers ABE entries on 5317 accounts for despesa codes starting 32.
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '32%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D12", valor_devedor - valor_credor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        
        // Step 23.
        progress.setProgress(23);
        
        // vl_8912202 is overwritten here with the row 12 figure.
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '32%'";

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
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        // Second half of E12, on 8912203 accounts for despesa codes starting 32.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '32%'";
        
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
        
        vl_8912203 = valor_credor - valor_devedor;

        // For example, 120 + 80 gives E12 = 200.
        param.put("E12", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);         
                        
        // F12 reads the 8912203 sums again with the 32 filter.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '32%'";
        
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

        param.put("F12", valor_credor - valor_devedor);
                
        // G12 covers 8912204 accounts for despesa codes starting 32.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '32%'";
                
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

        param.put("G12", valor_credor - valor_devedor);        

        // Step 24.
        progress.setProgress(24);                        
                        
                        
        //Contas 5312 e 5317, despesas correntes 
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '33%'";
        
        // Row 13 runs the same five-cell sequence for despesa codes starting 33.
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C13", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        // D13 covers ABE entries on 5317 accounts for codes starting 33.
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '33%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D13", valor_devedor - valor_credor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        
        // First half of E13, on 8912202 accounts.
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '33%'";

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
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        // Second half of E13, on 8912203 accounts.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '33%'";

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
        
        vl_8912203 = valor_credor - valor_devedor;

        // E13 adds the two halves, in the same way as E11.
        param.put("E13", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);
        
        // Step 25.
        progress.setProgress(25);

        // F13 covers 8912203 alone for codes starting 33.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '33%'";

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

        param.put("F13", valor_credor - valor_devedor);
        
        // G13 covers 8912204 for codes starting 33.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '33%'";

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

        param.put("G13", valor_credor - valor_devedor);

        progress.setProgress(25);
        
        //Contas 5312 e 5317, despesas 44
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '44%'";
        
        // Row 16 moves to despesa codes starting 44. Rows 14 and 15 get no cells from this method.
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C16", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        // D16 covers ABE entries on 5317 accounts for codes starting 44.
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '44%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D16", valor_devedor - valor_credor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        // First half of E16, on 8912202 accounts, up to month mes.
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '44%'";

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
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        // Second half of E16, on 8912203 accounts.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '44%'";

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
        
        vl_8912203 = valor_credor - valor_devedor;

        // E16 = vl_8912202 + vl_8912203 for the 44 codes.
        param.put("E16", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);

        // Step 27.
        progress.setProgress(27);
                        
        // F16 covers 8912203 alone for codes starting 44.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '44%'";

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

        param.put("F16", valor_credor - valor_devedor);
        
        
        // G16 covers 8912204 for codes starting 44.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '44%'";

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

        param.put("G16", valor_credor - valor_devedor);
        
        // Step 28.
        progress.setProgress(28);
        
        //Contas 5312 e 5317, despesas 45
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '45%'";
        
        // Row 17 covers despesa codes starting 45.
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C17", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        // D17 covers ABE entries on 5317 accounts for codes starting 45.
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '45%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D17", valor_devedor - valor_credor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        // First half of E17, on 8912202 accounts.
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '45%'";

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
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        // Second half of E17, on 8912203 accounts.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '45%'";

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
        
        vl_8912203 = valor_credor - valor_devedor;

        // E17 is the sum of both halves for the 45 codes.
        param.put("E17", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);

        progress.setProgress(29);
                        
        // F17 covers 8912203 alone for codes starting 45.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '45%'";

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

        param.put("F17", valor_credor - valor_devedor);
        
        
        // G17 covers 8912204 for codes starting 45.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '45%'";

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

        param.put("G17", valor_credor - valor_devedor);
        
        // Step 30.
        progress.setProgress(30);
        
        //Contas 5312 e 5317, despesas 46
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '46%'";
        
        // Row 18 covers despesa codes starting 46, the last row this method fills.
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C18", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        // D18 covers ABE entries on 5317 accounts for codes starting 46.
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '46%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D18", valor_devedor - valor_credor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        // First half of E18, on 8912202 accounts.
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '46%'";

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
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        // Second half of E18, on 8912203 accounts.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '46%'";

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
        
        vl_8912203 = valor_credor - valor_devedor;

        // E18 is the sum of both halves for the 46 codes.
        param.put("E18", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);

        progress.setProgress(29);
                        
        // F18 covers 8912203 alone for codes starting 46.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '46%'";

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

        param.put("F18", valor_credor - valor_devedor);
        
        
        // G18 covers 8912204 for codes starting 46.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '46%'";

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

        param.put("G18", valor_credor - valor_devedor);
        
        // Final step 31 of this method.
        progress.setProgress(31);
        
    }

	/**
	 * Sums CONTABIL_CREDITO values for the exercise and organ list, joined to
	 * CONTABIL_FICHA_DESPESA and CONTABIL_DESPESA, limited to slip types O, S, E and X. The
	 * caller's where_sql is appended right after the organ filter, so it must start with AND and
	 * may refer to the aliases CR, FH and D.
	 */
	public double getMovimento(String where_sql) {
		// Every calendar month is at most 12, so this condition only drops rows whose DATA is
		// null.
		String condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= 12";

		String sql = "SELECT SUM(CR.VALOR) "
			+ "\nFROM CONTABIL_CREDITO CR "
			+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO"
			+ "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
			+ "\nWHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
			+ "\nAND CR.ID_EXERCICIO = " + id_exercicio
			+ "\nAND CR.ID_ORGAO IN (" + orgao + ")" + where_sql + condicao;

		// A SUM with no GROUP BY returns exactly one row, so get(0) has a row to read even when no
		// credit matches.
		Vector qry = acesso.getMatrizPura(sql);

		Object[] lin = (Object[]) qry.get(0);
		// The single column holds the sum, which SQL returns as NULL when nothing matched;
		// Util.extrairDouble turns whatever object is there into the double returned.
		return Util.extrairDouble(lin[0]);
	}

	/**
	 * Same sum as getMovimento, but the join goes to CONTABIL_FUNCAO through FH.ID_REGFUNCAO
	 * instead of to CONTABIL_DESPESA. where_sql therefore filters on alias sf rather than D.
	 * Credits whose slip has no matching function row are dropped by the inner join.
	 */
	public double getMovimento1(String where_sql) {
		String condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= 12";

		String sql = "SELECT SUM(CR.VALOR) "
			+ "\nFROM CONTABIL_CREDITO CR "
			+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO"
			+ "\nINNER JOIN CONTABIL_FUNCAO sf ON sf.ID_REGFUNCAO = FH.ID_REGFUNCAO"
			+ "\nWHERE fh.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
			+ "\nAND CR.ID_EXERCICIO = " + id_exercicio
			+ "\nAND CR.ID_ORGAO IN (" + orgao + ")" + where_sql + condicao;

		// Relies on the same single-row result of an ungrouped SUM as getMovimento.
		Vector qry = acesso.getMatrizPura(sql);

		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}
}
