/*
 * Builds a JasperReports report from revenue, expense and bank figures summed over the accounting
 * tables for the current exercise and for the orgão ids listed in `where`, then shows it or prints
 * it. The constructor stores the period bounds and opens a progress dialog. exibirRelatorio reads
 * the header and signature data, then calls the get* methods, which all write into one shared
 * parameter map under keys made of a letter and a code or index. Revenue groups use getArrecadada
 * and getArrecadadaAnterior, expense groups use getMovimento and the getDespesaLiquidada pair, and
 * getBancos uses getSaldoBanco. The map then fills the template over a one-row query.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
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
 * One instance serves one report run, because exibirRelatorio disposes the progress dialog the
 * constructor opens.
 */
public class RptFED_AnexoV{

    private Acesso acesso;
    private DlgProgresso progress;
    private int trimestre;
    private String exercicio;
    private String orgao;
    private EddyConnection transacao;
    /**
     * True opens the filled report in a viewer; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Month number that sets the "mes" label as bim-1 and serves as the column index read in
     * getExercicioAnterior.
     */
    private int bim;
    /**
     * First month of the period: "bimestral" figures are summed with months BETWEEN bim1 AND bim2,
     * and getBancos takes the month before it as the opening month.
     */
    private int bim1;
    /**
     * Last month of the period, also the upper limit (<= bim2) of every cumulative figure and of
     * the bank balances.
     */
    private int bim2;
    /**
     * Text placed before "/exercicio" in the "titulo" parameter.
     */
    private String nome_bim = "";
    /**
     * Pasted as-is inside "ID_ORGAO IN (...)" by every data query; an empty string makes
     * exibirRelatorio skip all data gathering.
     */
    private String where = "";
    

    /**
     * Stores the period and output choices and shows the progress dialog before any query runs, so
     * it is visible while exibirRelatorio works.
     */
    public RptFED_AnexoV(java.awt.Dialog dlg, Acesso acesso, boolean ver_tela,String nome_bim, int bim1, int bim2, String where, int bim){

        this.acesso = acesso;
        this.ver_tela = ver_tela;
        this.exercicio = exercicio;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.where = where;
        this.nome_bim = nome_bim;
        this.bim = bim;
        
        transacao = acesso.novaTransacao();
        
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once, so the label appears even though the queries that follow
        // block the calling thread.
        progress.update(progress.getGraphics());
    }
    
    /**
     * Collects header data, signatures and all figures into one parameter map, fills the report,
     * then shows or prints it; the progress dialog is disposed at the end on both the success and
     * the failure path.
     */
    public void exibirRelatorio(){
        String sql = null;
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String orgao = null;
        
        // The header uses only Global.Orgao.id, so a single orgão's name, city, state and coat of
        // arms appear even when `where` lists several orgãos.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        // Only the first row is read; if the query fails or gives no row, the error is printed and
        // orgao, cidade, estado and the image bytes stay null, and the report is still filled.
        try{
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
            qry.close();
        }catch(Exception e){System.out.println("Falha ao obter orgao. "+e);}

        // With no bytes the icon keeps no image, so the "logo" parameter is null.
        ImageIcon brasao = new ImageIcon();
        if(brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        String usuario_data = Global.Usuario.nome+" - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);  
        parametros.put("titulo", nome_bim+"/"+String.valueOf(Global.exercicio));
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // "ano" is the exercise before the current one, the year the previous-exercise figures are
        // taken from.
        parametros.put("ano", String.valueOf(Global.exercicio-1));

        String assina2;
        String cargo_assina2;
        String assina3;
        String cargo_assina3;

        // The result of next() is not checked before the columns are read, so this assumes a row
        // exists for the current exercise.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE "+
             " FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        assina2 = qry_as.getString("ASSINATURA2");
        cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        assina3 = qry_as.getString("ASSINATURA3");
        cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        // ASSINATURA3 goes to the mayor keys and ASSINATURA2 to the finance secretary keys.
        parametros.put("nomePrefeito", assina3);
        parametros.put("cargoPrefeito",cargo_assina3);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", qry_as.getString("CONTADOR"));
        parametros.put("cargoContador",qry_as.getString("CARGO_CONTADOR"));
        parametros.put("nomeControleInterno",qry_as.getString("CONTROLE"));
        parametros.put("cargoControleInterno",qry_as.getString("CARGO_CONTROLE"));

        int mes_ant = bim-1;

        // Uses the first three characters of the name Util.getNomeMes gives for bim-1, joined with
        // "/" and the exercise.
        parametros.put("mes", Util.getNomeMes((byte) mes_ant).substring(0,3)+"/"+String.valueOf(Global.exercicio));
        // With an empty `where` none of the figure parameters are put, and the report fills with
        // header and signature data only.
        if(!where.equals("")){
            // The calls run in a fixed order because they share one map: a later put with the same
            // key replaces an earlier one.
            progress.setMaxProgress(7);
            getPessoalCivil(parametros);
            progress.setProgress(1);
            getSubCategoria(parametros);
            progress.setProgress(2);
            getRubrica(parametros);
            progress.setProgress(3);
            getCategoriaDespesa(parametros);
            progress.setProgress(4);
            getCategoria(parametros);
            progress.setProgress(5);
            // Each call puts keys f, g, h, i and j followed by idx; "C" with 8 characters compares
            // liquidations at the top of the expense tree, "D" with 6 at the subelemento, while
            // budget and credits always use the first six digits.
            getElemento(parametros,9,"'33200101'","C",8);
            getElemento(parametros,10,"'33200301'","C",8);
            getElemento(parametros,1,"'339001'","D",6);
            getElemento(parametros,2,"'339003'","D",6);
            getElemento(parametros,5,"'339005'","D",6);
            getElemento(parametros,11,"'319113'","D",6);     
            progress.setProgress(6);
            getBancos(parametros);
            // Runs last, so its "e", "j" and "g" values replace any key of the same name already
            // put by the earlier methods.
            if(Global.lancto_reo)
                getExercicioAnterior(parametros);            
        }
        progress.setProgress(8);

        // The data source is this single-row query, since every figure reaches the report through
        // parameters.
        sql =  "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " +Global.exercicio;
        qry = acesso.getQuery(sql);

        JasperPrint impressao=null;
        try{
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // The compiled template is loaded from the classpath, so it must be packaged at
            // /rpt/FED_anexoV.jasper.
            impressao  = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/FED_anexoV.jasper"),parametros, jrRS);
            if(ver_tela){

                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setVisible(true);
            }else{
                // The dialog is hidden before printing; printReport with false prints on the
                // default printer without a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao,false);
            }
        }catch(Exception e){
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro",JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }
        try{ qry.close(); }catch(Exception e){}
        progress.dispose();
    }



    /**
     * For each of three five-digit plan prefixes, puts f (balance before the period), g
     * (prior-exercise transfers up to bim2) and h (balance at the end of bim2), each keyed by the
     * prefix followed by "0000".
     */
    public void getBancos(Map param){
    
    // Month before the period: bim1 = 3 gives 2, and bim1 = 1 gives 0, where the month filter
    // matches no movement and the "f" values are the transferred opening balances alone.
    int bim_ant = bim1 > 1 ? bim1-1 : 0;
    
        param.put("f111110000", getSaldoBanco("11111",bim_ant, Global.exercicio, true));
        param.put("g111110000", getSaldoBancoAnterior("11111",bim2));
        param.put("h111110000", getSaldoBanco("11111", bim2, Global.exercicio, false));

        param.put("f111120000", getSaldoBanco("11112",bim_ant, Global.exercicio, true));
        param.put("g111120000", getSaldoBancoAnterior("11112",bim2));
        param.put("h111120000", getSaldoBanco("11112", bim2, Global.exercicio, false));

        param.put("f111130000", getSaldoBanco("11113",bim_ant, Global.exercicio, true));
        param.put("g111130000", getSaldoBancoAnterior("11113",bim2));
        param.put("h111130000", getSaldoBanco("11113", bim2, Global.exercicio, false));
    }

    
    
    /**
     * Sums deposit movements (ESPECIE 'D') flagged TRANSF_ANTERIOR = 'S' in the current exercise
     * for plan accounts starting with id, up to month mes; unlike getSaldoBanco it puts no CAIXA
     * condition on the account.
     */
    public double getSaldoBancoAnterior(String id, int mes){
        
        String sql = "SELECT SUM(M.VALOR) "+
                    "\nFROM CONTABIL_MOVIMENTO_BANCO M "+
                    "\nINNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "+
                    "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO "+
                    "\nWHERE M.ID_ORGAO IN ("+where+") AND M.ID_EXERCICIO = "+Global.exercicio +
                    "\nAND M.ESPECIE = 'D' AND M.TRANSF_ANTERIOR = 'S'"+ // transferencia anterior
                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = "+Util.quotarStr(id)+
                    "\nAND EXTRACT(MONTH FROM M.DATA) <= "+mes;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // next() is not checked, and the value read is the single SUM row the aggregate returns.
        qry.next();
        return qry.getDouble(1);
    }
    
    
     /**
      * Budget totals are grouped by the first 8 characters of the ficha's receita parent (S), for
      * the listed codes; each group gets a and b = budgeted sum, c = collected in the period, d =
      * collected through bim2, e = collected in the previous exercise through bim2.
      */
     public void getPessoalCivil(Map param){
        // The inner joins from D up to C keep only fichas whose receita has six levels of parents;
        // shorter chains drop out of every sum.
        String sql = "SELECT SUBSTRING(S.ID_RECEITA FROM 1 FOR 8), SUM(FH.VL_ORCADA)"+
                    "\nFROM CONTABIL_FICHA_RECEITA FH"+
                    "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
                    "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
                    "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
                    "\nWHERE FH.ID_EXERCICIO = "+Global.exercicio +
                    "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('12102907', '12102909', '12102911', " +
                    "'12102908', '12102910', '12109900', '12104600')"+
                    "\nAND FH.ID_ORGAO IN ("+where+")"+
                    "\nGROUP BY SUBSTRING(S.ID_RECEITA FROM 1 FOR 8)";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while(qry.next()){
            param.put("a"+qry.getString(1), qry.getDouble(2));
            param.put("b"+qry.getString(1), qry.getDouble(2));
            // The collected amounts are matched on the ficha's own receita (alias D) with the same
            // 8-character code used for the group.
            param.put("c"+qry.getString(1), getArrecadada(qry.getString(1),"D",8,true));
            param.put("d"+qry.getString(1), getArrecadada(qry.getString(1),"D",8,false));
            param.put("e"+qry.getString(1), getArrecadadaAnterior(qry.getString(1),"D",8,false));
        }
    }
     
     /**
      * Same scheme as getPessoalCivil, keyed by the first 2 characters of the ficha's own receita,
      * for example a12, c12 and e12; the key lengths of the revenue methods differ, so their keys
      * do not collide with each other.
      */
     public void getSubCategoria(Map param){
        String sql = "SELECT SUBSTRING(d.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)"+
                    "\nFROM CONTABIL_FICHA_RECEITA FH"+
                    "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
                    "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
                    "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
                    "\nWHERE FH.ID_EXERCICIO = "+Global.exercicio +
                    "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 2) IN ('12', '13', '16', '19', " +
                    "'22', '25')"+
                    "\nAND FH.ID_ORGAO IN ("+where+")"+
                    "\nGROUP BY SUBSTRING(d.ID_RECEITA FROM 1 FOR 2)";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while(qry.next()){
            param.put("a"+qry.getString(1), qry.getDouble(2));
            param.put("b"+qry.getString(1), qry.getDouble(2));
            param.put("c"+qry.getString(1), getArrecadada(qry.getString(1),"D",2,true));
            param.put("d"+qry.getString(1), getArrecadada(qry.getString(1),"D",2,false));
            param.put("e"+qry.getString(1), getArrecadadaAnterior(qry.getString(1),"D",2,false));
        }
    }
     
     /**
      * Same scheme with a one-character code taken from S, limited to '7', producing keys such as
      * a7 and d7.
      */
     public void getCategoria(Map param){
        String sql = "SELECT SUBSTRING(S.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)"+
                    "\nFROM CONTABIL_FICHA_RECEITA FH"+
                    "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
                    "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
                    "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
                    "\nWHERE FH.ID_EXERCICIO = "+Global.exercicio +
                    "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 1) IN ('7')"+
                    "\nAND FH.ID_ORGAO IN ("+where+")"+
                    "\nGROUP BY SUBSTRING(S.ID_RECEITA FROM 1 FOR 1)";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while(qry.next()){
            param.put("a"+qry.getString(1), qry.getDouble(2));
            param.put("b"+qry.getString(1), qry.getDouble(2));
            param.put("c"+qry.getString(1), getArrecadada(qry.getString(1),"D",1,true));
            param.put("d"+qry.getString(1), getArrecadada(qry.getString(1),"D",1,false));
            param.put("e"+qry.getString(1), getArrecadadaAnterior(qry.getString(1),"D",1,false));
        }
    }
     
    
    /**
     * Same sum as getArrecadada but for fichas of the previous exercise; bim picks the period
     * (BETWEEN bim1 AND bim2) or cumulative (<= bim2) month filter, and every caller here passes
     * false.
     */
    public double getArrecadadaAnterior(String id, String alias, int quant, boolean bim){
        String condicao = "";
        int ano_anterior = Global.exercicio - 1;
        
        // For example, id "12", alias "D", quant 2 gives "AND SUBSTRING(D.ID_RECEITA FROM 1 FOR 2)
        // = " followed by "12" as quoted by Util.quotarStr.
        condicao = "\nAND SUBSTRING("+alias+".ID_RECEITA FROM 1 FOR "+quant+") = "+Util.quotarStr(id);

        if(bim){
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN "+bim1+" AND "+bim2;
        }else{
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= "+bim2;
        }
        
        String sql = "SELECT SUM(L.VALOR)"+
                "\nFROM CONTABIL_LANCTO_RECEITA L"+
                "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
                "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
                "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
                "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+ano_anterior + condicao+
                "\nAND FH.ID_ORGAO IN ("+where+")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Returns 0.00 only when the query gives no row at all.
        if(!qry.next()) return 0.00;
        return qry.getDouble(1);
    }
     
     
    /**
     * Folds code '133' into '139' in both the select and the group, so the budget keys a139 and
     * b139 hold the sum of both codes.
     */
    public void getRubrica(Map param){
        String sql = "SELECT case when SUBSTRING(S.ID_RECEITA FROM 1 FOR 3) = '133' then '139' else SUBSTRING(S.ID_RECEITA FROM 1 FOR 3) end,\n SUM(FH.VL_ORCADA)"+
                    "\nFROM CONTABIL_FICHA_RECEITA FH"+
                    "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
                    "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
                    "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
                    "\nWHERE FH.ID_EXERCICIO = "+Global.exercicio +
                    "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 3) IN ('131', '132', '133', '139')"+
                    "\nAND FH.ID_ORGAO IN ("+where+")"+
                    "\nGROUP BY case when SUBSTRING(S.ID_RECEITA FROM 1 FOR 3) = '133' then '139' else SUBSTRING(S.ID_RECEITA FROM 1 FOR 3) end";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while(qry.next()){
            param.put("a"+qry.getString(1), qry.getDouble(2));
            param.put("b"+qry.getString(1), qry.getDouble(2));
            // The collected amounts use the folded code, so for the 139 group they match only
            // receitas whose D code starts with 139.
            param.put("c"+qry.getString(1), getArrecadada(qry.getString(1),"D",3,true));
            param.put("d"+qry.getString(1), getArrecadada(qry.getString(1),"D",3,false));
            param.put("e"+qry.getString(1), getArrecadadaAnterior(qry.getString(1),"D",3,false));
        }
    }
    
    
    /**
     * Sums receita entries of type REO or ROA whose ficha belongs to the current exercise and to
     * an orgão in `where`, filtered by a code prefix on the chosen receita level and by the period
     * or cumulative month range, for example bim1 = 3 and bim2 = 4 giving months 3 to 4 or months
     * up to 4.
     */
    public double getArrecadada(String id, String alias, int quant, boolean bimestral){
        String condicao = "";
        condicao = "\nAND SUBSTRING("+alias+".ID_RECEITA FROM 1 FOR "+quant+") = "+Util.quotarStr(id);

        if(bimestral){
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN "+bim1+" AND "+bim2;
        }else{
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= "+bim2;
        }
        
        String sql = "SELECT SUM(L.VALOR)"+
                "\nFROM CONTABIL_LANCTO_RECEITA L"+
                "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"+
                "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"+
                "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"+
                "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"+
                "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+Global.exercicio + condicao+
                "\nAND FH.ID_ORGAO IN ("+where+")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) return 0.00;
        return qry.getDouble(1);
    }
    
    
    /**
     * Computes a bank balance as transferred opening balance plus deposits minus withdrawals up to
     * month mes, only for accounts with CAIXA 'N' whose plan code starts with id, as in 1000 + 300
     * - 200 = 1100. The month limit is the same for either value of anterior.
     */
    private double getSaldoBanco(String id, int mes, int ano, boolean anterior){
        
        String condicao = "";
        
        if(anterior){
            condicao = "AND EXTRACT(MONTH FROM M.DATA) <= "+mes;   
        }else{
            condicao = "AND EXTRACT(MONTH FROM M.DATA) <= "+mes;
        }
        
        // The opening part has no month or ESPECIE condition: it takes every movement flagged
        // TRANSF_ANTERIOR = 'S' in the year.
        String sql = "SELECT SUM(M.VALOR) "+
                    "\nFROM CONTABIL_MOVIMENTO_BANCO M "+
                    "\nINNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "+
                    "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO "+
                    "\nWHERE M.ID_ORGAO IN ("+where+") AND M.ID_EXERCICIO = "+ano+
                    "\nAND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR = 'S' "+ // TRANSFERENCIA ANTERIOR
                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5)  = "+Util.quotarStr(id);

        Vector qry = acesso.getMatrizPura(sql);
        // Reads column 0 of the first row of the result matrix, the single SUM value.
        Object[] lin = (Object[]) qry.get(0);
        double vl_ano_anterior = Util.extrairDouble(lin[0]);
        System.out.println(id+" Saldo exercicio anterior => "+Util.parseSqlToBrFloat(vl_ano_anterior));
 
        //saldo de ano anterior
        double vl_anterior = vl_ano_anterior;
        
        //saldo de exercicio atual
        sql =   "SELECT SUM(M.VALOR) "+
                "\nFROM CONTABIL_MOVIMENTO_BANCO M "+
                "\nINNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "+
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO "+
                "\nWHERE M.ID_ORGAO IN ("+where+") AND M.ID_EXERCICIO = "+ano +
                "\nAND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'D' "+
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5)  = "+Util.quotarStr(id)+" "+
                condicao;

        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double vl_deposito = Util.extrairDouble(lin[0]);
        System.out.println(id+" Deposito hoje => "+Util.parseSqlToBrFloat(vl_deposito));
        
        sql =   "SELECT SUM(M.VALOR) "+
                "\nFROM CONTABIL_MOVIMENTO_BANCO M "+
                "\nINNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "+
                "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = C.ID_REGPLANO "+
                "\nWHERE M.ID_ORGAO IN ("+where+") AND M.ID_EXERCICIO = "+ano +
                "\nAND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S' AND M.ESPECIE = 'R' "+
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5)  = "+Util.quotarStr(id)+" "+
                condicao;

        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double vl_retirada = Util.extrairDouble(lin[0]);
        System.out.println(id+" Retirada hoje => "+Util.parseSqlToBrFloat(vl_retirada));
        System.out.println(id+" Saldo hoje => "+Util.parseSqlToBrFloat(vl_anterior+vl_deposito-vl_retirada));
        
        return vl_anterior+vl_deposito-vl_retirada;
    }
    
    /**
     * Reads the stored rows of the previous exercise and puts the value for the column chosen by
     * bim under keys e, j and g followed by the row's ID, replacing keys of those names put
     * earlier.
     */
    public void getExercicioAnterior(Map param){
        int ano_anterior = Global.exercicio - 1;
        String condicao = "";
        
        String sql = "SELECT ID, L.VL_BIM1, L.VL_BIM2, L.VL_BIM3, L.VL_BIM4, L.VL_BIM5, L.VL_BIM6"+
                "\nFROM CONTABIL_DEMONSTRATIVO_RPPS L"+
                "\nWHERE L.ID_EXERCICIO = "+ano_anterior + condicao+
                "\nAND L.ID_ORGAO IN ("+where+")";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while(qry.next()){
            // The column index counts from 1 and column 1 is ID, so bim = 2 reads VL_BIM1 and bim
            // = 4 reads VL_BIM3.
            param.put("e"+qry.getString(1), qry.getDouble(bim));
            param.put("j"+qry.getString(1), qry.getDouble(bim));
            param.put("g"+qry.getString(1), qry.getDouble(bim));
            if(("g"+qry.getString(1)).equals("g111110000")) System.out.println("");
        }
    }
    
    

    /**
     * Sums liquidations of empenhos with the four listed expense types for the current exercise,
     * where the first quant characters of the chosen level of the expense tree (D as subelemento
     * up to C) are in the list id, with the period or cumulative month filter.
     */
    public double getDespesaLiquidada(String id, boolean bim, String alias, int quant){
        String condicao = "";
        // id is pasted into IN (...) as given, so callers must pass it already quoted, as
        // getElemento does with "'339001'".
        condicao = "\nAND SUBSTRING("+alias+".ID_DESPESA FROM 1 FOR "+quant+") IN ("+id+")";
        
        if(bim){
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN "+bim1+" AND "+bim2;
        }else{
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= "+bim2;
        }
        
        String sql = "SELECT SUM(L.VALOR)"+
                "\nFROM CONTABIL_LIQUIDACAO L"+
                "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO"+
                "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO"+
                "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO"+
                "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE"+
                "\nWHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
                "\nAND FH.ID_EXERCICIO = "+Global.exercicio + condicao+
                "\nAND FH.ID_ORGAO IN ("+where+")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) return 0.00;
        return qry.getDouble(1);
    }

    /**
     * Same sum as getDespesaLiquidada, for fichas of the previous exercise; its callers pass
     * false, giving the cumulative figure through bim2.
     */
    public double getDespesaLiquidadaAnterior(String id, boolean bim, String alias, int quant){
        String condicao = "";
        int ano_anterior = Global.exercicio - 1;
        condicao = "\nAND SUBSTRING("+alias+".ID_DESPESA FROM 1 FOR "+quant+") IN ("+id+")";
        
        if(bim){
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN "+bim1+" AND "+bim2;
        }else{
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= "+bim2;
        }
        
        String sql = "SELECT SUM(L.VALOR)"+
                "\nFROM CONTABIL_LIQUIDACAO L"+
                "\nINNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO"+
                "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO"+
                "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO"+
                "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE"+
                "\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE"+
                "\nWHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
                "\nAND FH.ID_EXERCICIO = "+ano_anterior + condicao+
                "\nAND FH.ID_ORGAO IN ("+where+")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) return 0.00;
        return qry.getDouble(1);
    }
    
    

    
    /**
     * Sums credit entries on fichas of the listed TIPO_FICHA values for the current exercise,
     * filtered by an expense code prefix on the ficha's despesa tree and by the credit date; the
     * SQL is printed before it runs.
     */
    public double getMovimento(String id, boolean bim, String alias, int quant){
        String condicao = "";
        condicao = "\nAND SUBSTRING("+alias+".ID_DESPESA FROM 1 FOR "+quant+") IN ("+id+")";
        
        if(bim){
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN "+bim1+" AND "+bim2;
        }else{
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= "+bim2;
        }
        
        String sql =     "SELECT SUM(CR.VALOR) "+
                        "\nFROM CONTABIL_CREDITO CR "+
                        "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO"+
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"+
                        "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE"+
                        "\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE"+
                        "\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE"+
                        "\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE "+
                        "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')" +
                        "\nAND CR.ID_EXERCICIO = "+Global.exercicio + condicao+
                "\nAND FH.ID_ORGAO IN ("+where+")";
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(!qry.next()) return 0.00;
        return qry.getDouble(1);
    }

    
    /**
     * Groups every expense ficha of the exercise by the first digit of the top tree level (C) and
     * puts f = budgeted sum, g = budget plus credits in the period, h = liquidated in the period,
     * i = liquidated through bim2, j = liquidated in the previous exercise through bim2.
     */
    public void getCategoriaDespesa(Map param){
        String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)"+
                    "\nFROM CONTABIL_FICHA_DESPESA FH"+
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"+
                    "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE"+
                    "\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE"+
                    "\nWHERE FH.ID_EXERCICIO = "+Global.exercicio+
                    "\nAND FH.ID_ORGAO IN ("+where+")"+
                    "\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);

        while(qry.next()){

            param.put("f"+qry.getString(1), qry.getDouble(2));
            param.put("g"+qry.getString(1), qry.getDouble(2)+getMovimento(qry.getString(1),true,"C",1));
            param.put("h"+qry.getString(1), getDespesaLiquidada(qry.getString(1),true,"C",1));
            param.put("i"+qry.getString(1), getDespesaLiquidada(qry.getString(1),false,"C",1));
            param.put("j"+qry.getString(1), getDespesaLiquidadaAnterior(qry.getString(1),false,"C",1));
        }
    }
    
    
    /**
     * Puts the same five figures as getCategoriaDespesa for one element, under the numeric index
     * idx instead of a code.
     */
    public void getElemento(Map param, int idx, String elemento, String alias, int quant){
        
        
        String sql = "SELECT SUM(FH.VL_ORCADA)"+
                    "\nFROM CONTABIL_FICHA_DESPESA FH"+
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"+
                    "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE"+
                    "\nWHERE FH.ID_EXERCICIO = "+Global.exercicio+
                    "\nAND FH.ID_ORGAO IN ("+where+") "+
                    "AND SUBSTRING(E.ID_DESPESA FROM 1 FOR 6) IN ("+elemento.substring(0,7)+"')";

        
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        param.put("f"+idx, qry.getDouble(1));
        // Credits use the six-digit form with the given alias, while the liquidation figures below
        // use the full element with alias and quant; for idx 9 that is '332001' on six digits of C
        // for credits and '33200101' on eight digits of C for liquidations.
        param.put("g"+idx, qry.getDouble(1) + getMovimento(elemento.substring(0,7)+"'",true,alias,6));
        param.put("h"+idx, getDespesaLiquidada(elemento,true,alias,quant));
        param.put("i"+idx, getDespesaLiquidada(elemento,false,alias,quant));
        param.put("j"+idx, getDespesaLiquidadaAnterior(elemento,false,alias,quant));
    }
    
}
