/*
 * Builds a Jasper balance report of spending per budget unit, element and sub-element for one
 * month of a year, and shows it or prints it. A constructor stores the filters in fields and opens
 * a progress dialog. exibirRelatorio calls getRelatorio, which runs one grouped query for the row
 * keys and then, for each row, calls getCredito, getExercicio, getEmpenhado, getLiquidado and
 * getPagamento. All of these read the shared fields mes, exercicio, where and individual. The rows
 * become Tabela beans, which are filled into the compiled template together with header and
 * signature parameters, and the progress dialog is disposed at the end.
 */
package relatorio.balancete;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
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

public class RptBalanceteSubUnidade {
    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private int mes;
    private String exercicio;
    private String titulo;
    private String orgao;
    /**
     * SQL list text placed inside IN (...). In getRelatorio it holds unit ids when individual is
     * true and organ ids otherwise. The value queries use it as the organ list only when
     * individual is false.
     */
    private String where;
    /**
     * True opens the filled report in a viewer window. False sends it straight to the printer
     * without a print dialog.
     */
    private Boolean ver_tela = true;  
    /**
     * When true, rows are filtered by the unit ids in where, and the value queries filter by the
     * current Global.Orgao.id instead.
     */
    private Boolean individual = false;
      
    /**
     * Leaves individual false, so where is read as organ ids. The update(getGraphics()) call
     * paints the dialog text at once instead of waiting for a later repaint.
     */
    public RptBalanceteSubUnidade(Dialog dlg, Acesso a, Boolean visualizar, int mes, String exercicio, String titulo, String where) {
        acesso = a;
        ver_tela = visualizar;
        this.mes=mes;
        this.exercicio=exercicio;
        this.titulo=titulo;
        this.where=where;        
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);        
        progress.setVisible(true);
        progress.update(progress.getGraphics()); 
    }
    
    /**
     * Same setup as the other constructor, but the caller chooses whether where holds unit ids
     * (true) or organ ids (false).
     */
    public RptBalanceteSubUnidade(Dialog dlg, Acesso a, Boolean visualizar, int mes, String exercicio, String titulo, String where, boolean individual) {
        acesso = a;
        ver_tela = visualizar;
        this.mes=mes;
        this.exercicio=exercicio;
        this.titulo=titulo;
        this.where=where;      
        this.individual=individual;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);        
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        
    }
    
    /**
     * Fills and presents the report. Only the two SELECT on CONTABIL_ORGAO lines and the report
     * fill and display lines sit inside try blocks. If the organ query fails, the organ, city,
     * state and crest stay null and the report is still filled.
     */
    public void exibirRelatorio(){
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        // Runs first, so the progress bar advances over the data rows before the header queries
        // start.
        List lista =  getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try {           
            // Only the first row of the organ query is read.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
           System.out.println("Falha ao obter orgao. " + e) ;
        }
        // The crest bytes become an image only when present; otherwise no logo parameter is put
        // into the map.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
           brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();  
        
        // For example, titulo "JANEIRO" and exercicio "2014" give "REFERÊNCIA: JANEIRO/2014".
        parametros.put("subtitulo", "REFERÊNCIA: " + titulo +"/"+exercicio);
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);  
   
        // The printed year comes from Global.exercicio, while the data queries use the exercicio
        // field passed to the constructor.
        parametros.put("exercicio", String.valueOf(Global.exercicio));  
        
        //assinaturas
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        // Names and roles of three signers come from the EXERCICIO row for Global.exercicio and
        // are passed under matching parameter names.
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
        
        if (brasao_bytes != null) {
           parametros.put("img", gif_data);
        }
        
        JasperPrint impressao = null;
        InputStream input = null;
        try {
           // The compiled template is loaded from the classpath. A failure while filling or
           // displaying shows an error dialog and logs the exception, and the stream is closed in
           // finally either way.
           input = getClass().getResourceAsStream("/rpt/balancetesubunidade.jasper");
           impressao = JasperFillManager.fillReport(input, parametros, ds);
           
           if (ver_tela) {
               // The false argument keeps the application running when the viewer window is
               // closed.
               JasperViewer viewer = new JasperViewer(impressao, false); 
               viewer.setVisible(true);
           } else {
               // The printing path hides the progress dialog before printing. The viewer path
               // leaves it up until the dispose below.
               progress.setVisible(false);
               JasperPrintManager.printReport(impressao, false);
           }
        } catch(Exception e) {
           javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
           System.out.println("Falha ao gerar relatorio. " + e) ;
        } finally {
           if (input != null) {
               try {
                   input.close();
               } catch (Exception e) {
                   System.out.println("Falha ao fechar relatorio. " + e) ;
               }
           }
        }
        progress.dispose();
    }
    
    /**
     * Returns one Tabela per sub-element and unit pair, with its amounts filled from separate
     * aggregate queries. Each row therefore costs eight more database round trips.
     */
    public List getRelatorio(){
        
        List lista = new ArrayList();
        String orgaoTipo = "";
        
        // The filter column depends on what where holds: unit ids in individual mode, organ ids
        // otherwise.
        if (individual){
            orgaoTipo = " AND U.ID_UNIDADE IN ("+where+")";;
        } else {
            orgaoTipo = " AND E.ID_ORGAO IN ("+where+")";;
        }
        // Only CONTABIL_EMPENHO rows of type 'EMO' in the year decide which sub-element and unit
        // pairs appear. EL is joined through D.ID_PARENTE to supply the parent element for
        // grouping.
        String sql = "SELECT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, U.ID_UNIDADE, U.NOME, sum(F.VL_ORCADA), EL.ID_DESPESA, EL.NOME"
                + " \nFROM CONTABIL_EMPENHO E"
                 + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nINNER JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = E.ID_FICHA AND F.ID_ORGAO = E.ID_ORGAO AND F.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO"
                + "\nWHERE E.ID_EXERCICIO = "+exercicio+orgaoTipo
                + "\nAND E.TIPO_DESPESA = 'EMO' ";
                // Grouping yields one row per sub-element and unit. The ordering by unit, then
                // element, then sub-element gives the sequence the report lists them in.
                sql += "\ngroup by D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, U.ID_UNIDADE, U.NOME, EL.ID_DESPESA, EL.NOME";
                sql +=  "\nORDER BY U.ID_UNIDADE, EL.ID_DESPESA, D.ID_DESPESA";
        Vector qry = acesso.getVector(sql);
        // The bar's maximum is the last index, because progress starts at 0.
        progress.setMaxProgress(qry.size()-1);
        for (int i=0; i<qry.size(); i++){
            progress.setProgress(i);
            // Column positions follow the SELECT list: 0 D.ID_DESPESA, 1 D.NOME, 2
            // D.ID_REGDESPESA, 3 U.ID_UNIDADE, 4 U.NOME, 6 EL.ID_DESPESA, 7 EL.NOME.
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            tab.setUnidade(Util.mascarar("##.##.##", Util.extrairStr(itm[3]))+ " "+ Util.extrairStr(itm[4]));
            // Before 2013 the codes get an eight-digit mask. From 2013 on the mask has eleven
            // digits, three more places at the end.
            if (Global.exercicio < 2013){
                tab.setDespesa(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[0]))+ " "+ Util.extrairStr(itm[1]));
                tab.setElemento(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[6]))+ " "+ Util.extrairStr(itm[7]));
            } else {
                tab.setDespesa(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[0]))+ " "+ Util.extrairStr(itm[1]));
                tab.setElemento(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[6]))+ " "+ Util.extrairStr(itm[7]));
            }
            // valor0 adds the element's budget for Global.exercicio to the credits through mes for
            // the sub-element's code. Both queries match only the first six characters of
            // ID_DESPESA, so for example a budget of 1000 plus credits of 200 gives 1200.
            double vl_valor0 = getCredito(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]));
            tab.setValor0(getExercicio(Util.extrairStr(itm[6]), Util.extrairStr(itm[3]), Global.exercicio)+vl_valor0);
            // Amounts from CONTABIL_EMPENHO are keyed by register id (ID_REGDESPESA), not by code.
            // valor1 covers only month mes, while valor2 covers months 1 through mes.
            double vl_valor1 = getEmpenhado(Util.extrairStr(itm[2]),true,Util.extrairStr(itm[3]));
            double vl_valor2 = getEmpenhado(Util.extrairStr(itm[2]),false,Util.extrairStr(itm[3]));
            tab.setValor1(vl_valor1);
            tab.setValor2(vl_valor2);
            // Amounts from CONTABIL_LIQUIDACAO follow the same split: valor3 is the month only and
            // valor4 is cumulative.
            double vl_valor3 = getLiquidado(Util.extrairStr(itm[2]),true,Util.extrairStr(itm[3]));
            double vl_valor4 = getLiquidado(Util.extrairStr(itm[2]),false,Util.extrairStr(itm[3]));
            tab.setValor3(vl_valor3);
            tab.setValor4(vl_valor4);
            // Cumulative CONTABIL_EMPENHO total minus cumulative CONTABIL_LIQUIDACAO total, for
            // example 500 - 300 = 200.
            double saldo1 = vl_valor2 - vl_valor4;
            tab.setSaldo1(saldo1);
            double vl_valor5 = getPagamento(Util.extrairStr(itm[2]),true,Util.extrairStr(itm[3]));
            double vl_valor6 = getPagamento(Util.extrairStr(itm[2]),false,Util.extrairStr(itm[3]));
            // Budget for the next year for the sub-element's six-character code prefix.
            double vl_valor7 = getExercicio(Util.extrairStr(itm[0]), Util.extrairStr(itm[3]), Global.exercicio+1);
            tab.setValor5(vl_valor5);
            tab.setValor6(vl_valor6);
            // Cumulative CONTABIL_LIQUIDACAO total minus cumulative CONTABIL_PAGAMENTO total, for
            // example 300 - 250 = 50.
            tab.setDivida(vl_valor4 - vl_valor6);
            tab.setValor7(vl_valor7);
            lista.add(tab);
        }
        return lista;
    }
    
    /**
     * Sums E.VALOR of types 'EMO' and 'EOA' for one sub-element register id and one unit in the
     * year. mensal picks month mes alone, or months up to mes.
     */
    public double getEmpenhado(String id_despesa, boolean mensal, String id_executora){
        String condicao = "";
        // Only the month is filtered on E.DATA; the year comes from E.ID_EXERCICIO.
        if (mensal){
          condicao = " AND EXTRACT(MONTH FROM E.DATA) = "+mes; 
        } else {
          condicao = " AND EXTRACT(MONTH FROM E.DATA) <= "+mes;  
        }
         String orgaoTipo = "";
        // In individual mode where holds unit ids, so the organ filter switches to the current
        // organ.
        if (individual){
            orgaoTipo = Util.quotarStr(Global.Orgao.id);;
        } else {
            orgaoTipo = where;
        }
        String sql  = "SELECT SUM(E.VALOR)"
                + "\nFROM CONTABIL_EMPENHO E"
                 + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = E.ID_FICHA AND F.ID_ORGAO = E.ID_ORGAO AND F.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO"
                + "\nWHERE E.ID_EXERCICIO = "+exercicio
                + "\nAND E.ID_ORGAO IN ("+orgaoTipo+")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                +"\nAND U.ID_UNIDADE =  "+Util.quotarStr(id_executora)
                + "\nAND D.ID_REGDESPESA = "+Util.quotarStr(id_despesa)+condicao;        
        // An aggregate without GROUP BY always returns one row, so get(0) exists. Its value is
        // NULL when nothing matches and is passed to Util.extrairDouble.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        if (Util.extrairDouble(lin[0]) == 0){
            System.out.println("");
        }
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums L.VALOR for one sub-element register id and one unit, with the same month split as
     * getEmpenhado. It also accepts types 'SEO' and 'SOA' from CONTABIL_EMPENHO.
     */
    public double getLiquidado(String id_despesa, boolean mensal, String id_executora){
        String condicao = "";
        if (mensal){
          condicao = " AND EXTRACT(MONTH FROM L.DATA) = "+mes; 
        } else {
          condicao = " AND EXTRACT(MONTH FROM L.DATA) <= "+mes;  
        }
        
        String orgaoTipo = "";
        if (individual){
            orgaoTipo = Util.quotarStr(Global.Orgao.id);;
        } else {
            orgaoTipo = where;
        }
        
        // The year is taken from the date of each CONTABIL_LIQUIDACAO row rather than from an
        // exercise column. The sub-element and unit are reached through the joined
        // CONTABIL_EMPENHO row.
        String sql = "SELECT SUM(L.VALOR)"
                + "\nFROM CONTABIL_LIQUIDACAO L "
                + "\nINNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO "
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = EM.ID_FICHA AND F.ID_ORGAO = EM.ID_ORGAO AND F.ID_EXERCICIO = EM.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO"
                + "\nWHERE EXTRACT(YEAR FROM L.DATA) = "+exercicio+ "\nAND EM.ID_ORGAO IN ("+orgaoTipo+")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                +"\nAND U.ID_UNIDADE =  "+Util.quotarStr(id_executora)
                + "\nAND D.ID_REGDESPESA = "+Util.quotarStr(id_despesa)+condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums P.VALOR with the same type list and month split as getLiquidado. The year here comes
     * from P.ID_EXERCICIO, and the month from P.DATA.
     */
    public double getPagamento(String id_despesa, boolean mensal, String id_executora){
        String condicao = "";
        if (mensal){
          condicao = " AND EXTRACT(MONTH FROM P.DATA) = "+mes; 
        } else {
          condicao = " AND EXTRACT(MONTH FROM P.DATA) <= "+mes;  
        }
        
        String orgaoTipo = "";
        if (individual){
            orgaoTipo = Util.quotarStr(Global.Orgao.id);;
        } else {
            orgaoTipo = where;
        }
        
        String sql = "SELECT SUM(P.VALOR)"
                + "\nFROM CONTABIL_PAGAMENTO P "
                + "\nINNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO "
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = EM.ID_FICHA AND F.ID_ORGAO = EM.ID_ORGAO AND F.ID_EXERCICIO = EM.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = F.ID_UNIDADE AND U.ID_EXERCICIO = F.ID_EXERCICIO"
                + "\nWHERE P.ID_EXERCICIO = "+exercicio+ "\nAND EM.ID_ORGAO IN ("+orgaoTipo+")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                +"\nAND U.ID_UNIDADE =  "+Util.quotarStr(id_executora)
                + "\nAND D.ID_REGDESPESA = "+Util.quotarStr(id_despesa)+condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    /**
     * Sums C.VALOR through month mes, always cumulative, for fichas of types 'O', 'S', 'E' and
     * 'X'. It matches any ID_DESPESA sharing the first six characters of id_despesa, and an id
     * shorter than six characters makes substring throw StringIndexOutOfBoundsException.
     */
    public double getCredito(String id_despesa, String id_executora){
         String condicao = "";
         condicao = " AND EXTRACT(MONTH FROM C.DATA) <= "+mes;
         
         String orgaoTipo = "";
        if (individual){
            orgaoTipo = Util.quotarStr(Global.Orgao.id);;
        } else {
            orgaoTipo = where;
        }
        String sql = "SELECT SUM(C.VALOR) FROM CONTABIL_CREDITO C "
                + "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO"
                + "\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO"
                + "\nwhere FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
                + "\nand C.ID_EXERCICIO = "+exercicio
                   + "\nAND C.ID_ORGAO IN ("+orgaoTipo+")"
                   +"\nAND U.ID_UNIDADE =  "+Util.quotarStr(id_executora)
                   + "\nAND substring(D.ID_DESPESA from 1 for 6) = "+
                                                Util.quotarStr(id_despesa.substring(0, 6))+condicao;
        Vector qry = acesso.getVector(sql);
        Object [] lin = (Object[]) qry.get(0);
        return(Util.extrairDouble(lin[0]));
    }
    
    /**
     * Sums FH.VL_ORCADA for year ano, with no month filter, using the same ficha types and
     * six-character code match as getCredito. getRelatorio calls it with Global.exercicio for
     * valor0 and with the following year for valor7.
     */
    public double getExercicio(String id_despesa, String id_executora, int ano){
        String orgaoTipo = "";
        if (individual){
            orgaoTipo = Util.quotarStr(Global.Orgao.id);;
        } else {
            orgaoTipo = where;
        }
        // The organ filter uses FH.ID_ORGAO, and the unit join is tied to the same year as the
        // ficha.
        String sql = "SELECT SUM(FH.VL_ORCADA) "
                + " FROM CONTABIL_FICHA_DESPESA FH "                 
                + "\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
                + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO"
                + "\nwhere FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
                + "\nand FH.ID_EXERCICIO = "+ano
                   + "\nAND FH.ID_ORGAO IN ("+orgaoTipo+")"
                   +"\nAND U.ID_UNIDADE =  "+Util.quotarStr(id_executora)
                   + "\nAND substring(D.ID_DESPESA from 1 for 6) = "+ Util.quotarStr(id_despesa.substring(0, 6));        
        Vector qry = acesso.getVector(sql);
        Object [] lin = (Object[]) qry.get(0);
        return(Util.extrairDouble(lin[0]));
    }
    
   /**
    * Row bean handed to JRBeanCollectionDataSource, which reads each report field through the
    * getter of the same name. Renaming a getter therefore breaks the matching field in the
    * template.
    */
   public class Tabela{
        private int ficha;
        private String elemento;
        private String unidade;
        private String despesa;
        private double orcada;
        private double movimento;
        private double especial;
        private double recurso;
        /**
         * valor1 to valor6 hold, in pairs, the month and cumulative totals from CONTABIL_EMPENHO,
         * CONTABIL_LIQUIDACAO and CONTABIL_PAGAMENTO.
         */
        private double valor1;
        private double valor2;
        private double saldo;
        private double valor3;
        private double valor4;
        /**
         * Cumulative CONTABIL_EMPENHO total minus cumulative CONTABIL_LIQUIDACAO total.
         */
        private double saldo1;
        private double valor5;
        private double valor6;
        /**
         * Cumulative CONTABIL_LIQUIDACAO total minus cumulative CONTABIL_PAGAMENTO total.
         */
        private double divida;
        /**
         * Current-year budget of the element plus credits through mes.
         */
        private double valor0;
        /**
         * Next-year budget for the sub-element's code prefix.
         */
        private double valor7;

    public int getFicha() {
        return ficha;
    }

    public void setFicha(int ficha) {
        this.ficha = ficha;
    }

    /**
     * Masked unit code followed by the unit name.
     */
    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getDespesa() {
        return despesa;
    }

    public void setDespesa(String despesa) {
        this.despesa = despesa;
    }

    public double getOrcada() {
        return orcada;
    }

    public void setOrcada(double orcada) {
        this.orcada = orcada;
    }

    public double getMovimento() {
        return movimento;
    }

    public void setMovimento(double movimento) {
        this.movimento = movimento;
    }

    public double getEspecial() {
        return especial;
    }

    public void setEspecial(double especial) {
        this.especial = especial;
    }

    public double getValor1() {
        return valor1;
    }

    public void setValor1(double valor1) {
        this.valor1 = valor1;
    }

    public double getValor2() {
        return valor2;
    }

    public void setValor2(double valor2) {
        this.valor2 = valor2;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public double getValor3() {
        return valor3;
    }

    public void setValor3(double valor3) {
        this.valor3 = valor3;
    }

    public double getValor4() {
        return valor4;
    }

    public void setValor4(double valor4) {
        this.valor4 = valor4;
    }

    public double getDivida() {
        return divida;
    }

    public void setDivida(double divida) {
        this.divida = divida;
    }

    public double getRecurso() {
        return recurso;
    }

    public void setRecurso(double recurso) {
        this.recurso = recurso;
    }

    /**
     * Masked parent element code followed by its name; the mask width depends on Global.exercicio.
     */
    public String getElemento() {
        return elemento;
    }

    public void setElemento(String elemento) {
        this.elemento = elemento;
    }

    public double getSaldo1() {
        return saldo1;
    }

    public void setSaldo1(double saldo1) {
        this.saldo1 = saldo1;
    }

    public double getValor5() {
        return valor5;
    }

    public void setValor5(double valor5) {
        this.valor5 = valor5;
    }

    public double getValor6() {
        return valor6;
    }

    public void setValor6(double valor6) {
        this.valor6 = valor6;
    }

    /**
     * The report reads this as field valor0.
     */
    public double getValor0() {
        return valor0;
    }

    public void setValor0(double valor0) {
        this.valor0 = valor0;
    }

    public double getValor7() {
        return valor7;
    }

    public void setValor7(double valor7) {
        this.valor7 = valor7;
    }
    }   
}
