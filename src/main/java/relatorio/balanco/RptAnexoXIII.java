/*
 * Builds a financial statement with JasperReports for the chosen órgãos and the current
 * Global.exercicio, and either shows it in a viewer or sends it to the printer. The constructor
 * normalizes the órgão list and opens a progress dialog. exibirRelatorio then loads header data
 * and signatures and calls six filler methods. Each filler runs SQL and writes numbers into one
 * shared parameter Map under keys such as c11, f53 or g38. The report is filled from a one-row
 * query, so every figure reaches it through those parameters. The normalized órgão list is pasted
 * into the IN clause of most queries, and LanctoPagto reuses the progress maximum that
 * LanctoReceita sets, so LanctoReceita must run first.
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
 * Holds the query access, the output mode and the órgão filter for one run; the progress dialog
 * created in the constructor is disposed at the end of exibirRelatorio.
 */
public class RptAnexoXIII {

    /**
     * Used for every query: getQuery returns a ResultSet, newQuery a Query with named-column
     * getters, and getMatrizPura a Vector whose rows are cast to Object[].
     */
    private Acesso acesso;
    /**
     * Visible from the constructor until exibirRelatorio finishes; its maximum is set once, in
     * LanctoReceita.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    private int mes;
    /**
     * Comma-separated list of single-quoted ids built by listaOrgaos, concatenated verbatim into
     * the SQL IN (...) clauses.
     */
    private String orgao;
    /**
     * True opens the filled report in a JasperViewer; false sends it straight to the printer
     * without a print dialog.
     */
    private Boolean ver_tela = true;

    /**
     * Stores the settings, normalizes the órgão list and shows the progress dialog;
     * update(getGraphics()) paints the label immediately instead of waiting for a later repaint.
     */
    public RptAnexoXIII(Acesso a,Boolean visualizar,int mes,String orgao,Dialog dlg) {
        acesso = a;
        ver_tela = visualizar;
        
        this.mes = mes;
        // A null list stays null, and string concatenation then writes the text null into the IN
        // clauses.
        this.orgao = listaOrgaos(orgao);
        
        progress = new DlgProgresso(dlg,0,0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Turns a comma-separated id list into SQL literals: each item is trimmed, one pair of
     * surrounding single quotes is removed, empty items are skipped, inner quotes are doubled and
     * the item is wrapped again. For example " 01, '02',, a'b " becomes "'01', '02', 'a''b'". Null
     * returns null.
     */
    private static String listaOrgaos(String lista) {
        if (lista == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String item : lista.split(",")) {
            String id = item.trim();
            // Without the length check, a lone ' would pass both tests and substring(1, 0) would
            // throw.
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1);
            }
            if (id.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Doubling an inner quote keeps an id that contains ' inside a single SQL string
            // literal.
            sb.append('\'').append(id.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /**
     * Runs the whole report: header, signatures and names of the selected órgãos, then the six
     * fillers, then it fills /rpt/anexoXIII.jasper and shows or prints the result. A failed header
     * or name query is only printed to the console, which leaves those parameters null or empty. A
     * failure while filling or output shows an error dialog.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        // The header comes from the logged-in órgão Global.Orgao.id, not from the selected list.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO"
                + " WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Only the first row is used; an exception here is printed and leaves every header
            // value not yet assigned null.
            qry.next();

            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // An empty ImageIcon is built either way, but logo is put only when the database returned
        // image bytes.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Footer text is the user name, a dash and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        // Raw Map shared by all filler methods; the report reads each value by its key name.
        Map parametros = new HashMap();

        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }
        // Signer names and roles come from the current exercício row and are passed as
        // assinatura1..3 and cargo_assina1..3.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO"
                + " WHERE ID_EXERCICIO = " + Global.exercicio;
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

        // Names every selected órgão in id order, so the header can list all of them when more
        // than one is chosen.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("+orgao+") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                // Each line is the id formatted through the mask ##.##.##, a dash and the name,
                // followed by a newline.
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        parametros.put("nome_orgao", nome_do_orgao);
        // Order matters only for progress: LanctoReceita sets the maximum that LanctoPagto's
        // updates use. The six methods write disjoint keys, so their relative order does not
        // change any value.
        LanctoReceita(parametros);
        LanctoPagto(parametros);
        LanctoExtra(parametros);
        saldoAnterior(parametros);
        saldoBanco(parametros);
        restosPagar(parametros);
        
        // The data source is the single current EXERCICIO row, so the report is filled once and
        // draws all its figures from the parameters.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/anexoXIII.jasper"), parametros, jrRS);
            
            // JasperViewer(impressao, false) keeps the application running when the viewer closes.
            // In print mode the progress dialog is hidden first, and printReport(..., false) skips
            // the print dialog.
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
        
        // Runs after success and after a caught fill error, closing the dialog opened in the
        // constructor.
        progress.dispose();
        
    }
    
    /**
     * Sums revenue entries of types REO and ROA for the selected órgãos and the current exercício.
     * Each entry is grouped under the first two characters of the revenue code three parent links
     * above its ficha's account, and the sums go to c11, c30, d22 and c12 to c26.
     */
    public void LanctoReceita(Map param){
        String where = "";
        where = "WHERE L.TIPO IN ('REO', 'ROA') AND L.ID_ORGAO IN ("+ orgao +")" +
                " AND L.ID_EXERCICIO = " + Global.exercicio;
        
                // The INNER JOINs keep only entries whose ficha and whole parent chain exist,
                // despite the LEFT JOIN on the ficha; each row is [two-character code, sum].
                String sql = "SELECT SUBSTRING(RU.ID_RECEITA FROM 1 FOR 2), SUM(L.VALOR)\n" +
"FROM CONTABIL_LANCTO_RECEITA L\n" +
"LEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = R.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA RU ON RU.ID_REGRECEITA = A.ID_PARENTE\n" + where + " GROUP BY SUBSTRING(RU.ID_RECEITA FROM 1 FOR 2)\n"+
"ORDER BY 1";
                System.out.println(sql);
                Vector matriz = acesso.getMatrizPura(sql);
                
                // The maximum is the last row index, matching setProgress(i) below; LanctoPagto
                // later reuses this maximum for its own rows.
                progress.setMaxProgress(matriz.size() - 1);
                
                // c11 totals codes starting with 1, 7 or 9, c30 those starting with 2 or 8, and
                // d22 is c11 + c30; any other first digit counts in neither.
                double totalC11 = 0,totalC30 = 0,totalD22=0;
                
                for (int i = 0; i < matriz.size(); i++) {
                    Object[] itm = (Object[]) matriz.get(i);
                    
                        // Example: rows (11, 100), (71, 50) and (21, 30) give c11 = 150, c30 = 30
                        // and d22 = 180.
                        if (Util.extrairStr(itm[0]).substring(0, 1).equals("1") || (Util.extrairStr(itm[0]).substring(0, 1).equals("9")) || (Util.extrairStr(itm[0]).substring(0, 1).equals("7")))
                        totalC11 += Util.extrairDouble(itm[1]);
                        
                        else if (Util.extrairStr(itm[0]).substring(0, 1).equals("2") || (Util.extrairStr(itm[0]).substring(0, 1).equals("8")))
                         totalC30 += Util.extrairDouble(itm[1]);
                }
                 param.put("c11",totalC11);
                 param.put("c30",totalC30);
                 totalD22 = totalC11 + totalC30;
                 param.put("d22",totalD22);
                 // vl_N feeds key cN for N = 12 to 19 and 21 to 25; vl_9 feeds c20 and vl_92 feeds
                 // c26.
                 double vl_12 = 0.0,vl_13 = 0.0, vl_14 = 0.0, vl_15 = 0.0, vl_16 = 0.0, vl_17 = 0.0;
                 double vl_18 = 0.0, vl_19 = 0.0, vl_21 = 0.0, vl_22 = 0.0, vl_23 = 0.0, vl_24 = 0.0;
                 double vl_25 = 0.0, vl_9 = 0.0,vl_92 = 0.0;
                 
                for (int i = 0; i < matriz.size(); i++) {
                    progress.setProgress(i);
                    Object[] itm = (Object[]) matriz.get(i);
                    
                    // Codes 11 and 71 both go to c12, 12 and 72 to c13, and so on up to 17 and 77
                    // to c18; 19 and 79 go to c19. Codes 21 to 25 map one to one, 91, 95 and 97 go
                    // to c20, and 92 goes to c26. A code such as 18 or 93 counts in c11 above but
                    // in no detail key. With the rows in the example above, c12 = 150.
                    if (Util.extrairStr(itm[0]).equals("11") || Util.extrairStr(itm[0]).equals("71"))
                    vl_12 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("12") || Util.extrairStr(itm[0]).equals("72"))
                    vl_13 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("13") || Util.extrairStr(itm[0]).equals("73"))
                     vl_14 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("14") || Util.extrairStr(itm[0]).equals("74"))
                     vl_15 += Util.extrairDouble(itm[1]);
                     
                    else if (Util.extrairStr(itm[0]).equals("15") || Util.extrairStr(itm[0]).equals("75"))
                     vl_16 += Util.extrairDouble(itm[1]);
                     
                    else if (Util.extrairStr(itm[0]).equals("16") || Util.extrairStr(itm[0]).equals("76"))
                     vl_17 += Util.extrairDouble(itm[1]);
                     
                    else if (Util.extrairStr(itm[0]).equals("17") || Util.extrairStr(itm[0]).equals("77"))
                     vl_18 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("19") || Util.extrairStr(itm[0]).equals("79"))
                     vl_19 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("21"))
                     vl_21 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("22"))
                     vl_22 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("23"))
                     vl_23 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("24"))
                     vl_24 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).equals("25"))
                     vl_25 += Util.extrairDouble(itm[1]);
                    
                    else if (Util.extrairStr(itm[0]).substring(0,2).equals("95") || Util.extrairStr(itm[0]).substring(0,2).equals("97") || Util.extrairStr(itm[0]).substring(0,2).equals("91"))
                     vl_9 += Util.extrairDouble(itm[1]);
                    else if (Util.extrairStr(itm[0]).substring(0,2).equals("92") )
                     vl_92 += Util.extrairDouble(itm[1]);
                }
                // Every detail key is put, zero or not, so the report always receives c12 to c26.
                param.put("c12",vl_12);
                param.put("c13",vl_13);
                param.put("c14",vl_14);
                param.put("c15",vl_15);
                param.put("c16",vl_16);
                param.put("c17",vl_17);
                param.put("c18",vl_18);
                param.put("c19",vl_19);
                param.put("c20",vl_9);
                param.put("c26",vl_92);
                param.put("c21",vl_21);
                param.put("c22",vl_22);
                param.put("c23",vl_23);
                param.put("c24",vl_24);
                param.put("c25",vl_25);
    }
    
        /**
         * Fills extra-budget receipts and payments and the bank transfers between órgãos. All
         * eight keys are first set to 0.0, so each one has a value if a query yields no row. A SUM
         * without GROUP BY returns one row, and a NULL sum is stored as whatever Query.getDouble
         * returns for it.
         */
        public void LanctoExtra(Map param){
        param.put("c42",0.0);
        param.put("c44",0.0);
        param.put("c46",0.0);
        param.put("c48",0.0);
        param.put("f42",0.0);
        param.put("f44",0.0);
        param.put("f46",0.0);
        param.put("f48",0.0);
        // The WHERE is kept apart from the join so it can be appended after the join conditions
        // and then extended by the entry-type filter.
        String where = "";
        where = "\nWHERE R.ID_EXERCICIO = "+Global.exercicio+" AND R.ID_ORGAO IN ("+orgao+")";
        String sql = "SELECT SUM(R.VALOR) AS TOTAL\n"+
        "FROM CONTABIL_LANCTO_RECEITA R\n"+
     "INNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA \n"+
      "AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO\n"+
      "AND FH.TIPO_FICHA = R.TIPO_FICHA";

                // c42: entries of types REE and REA that match an extra ficha on id, órgão,
                // exercício and ficha type.
                String cmd_sql = sql + where + "\nAND R.TIPO IN ('REE', 'REA')";
                
             System.out.println(cmd_sql);
            EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
            if (qry.next())
                param.put("c42",qry.getDouble("TOTAL"));
            
            // c44: transfers arriving at a selected órgão from a different órgão. A transfer
            // between two different selected órgãos is counted here and again in f48.
            sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M\n"+
                                "WHERE M.ID_DESTINO IN ("+ orgao +") AND M.ID_ORIGEM <> M.ID_DESTINO"+
                                "\nAND M.ID_EXERCICIO = "+ Global.exercicio;
            
            qry = acesso.newQuery(sql);    
            if (qry.next())
               param.put("c44",qry.getDouble("TOTAL"));
            
         // f42: payments on empenhos of types EMR, SER, ERA and SRA, filtered by the payment's
         // órgão and exercício.
         sql = "SELECT SUM(P.VALOR) AS TOTAL FROM CONTABIL_EMPENHO E "
         +"INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
         +"WHERE P.ID_ORGAO IN ("+ orgao +") AND P.ID_EXERCICIO = "+ Global.exercicio
         +" AND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA') ";
            qry = acesso.newQuery(sql);
            if (qry.next())
               param.put("f42",qry.getDouble("TOTAL"));
            
            // f48 mirrors c44: transfers leaving a selected órgão for a different órgão.
            sql = "SELECT SUM(M.VALOR) AS TOTAL FROM CONTABIL_TRANSF_BANCARIA M"+
                                "\nWHERE M.ID_ORIGEM IN ("+ orgao +") AND M.ID_DESTINO <> M.ID_ORIGEM"+
                                "\nAND M.ID_EXERCICIO = "+ Global.exercicio;
            
            qry = acesso.newQuery(sql);    
            if (qry.next())
               param.put("f48",qry.getDouble("TOTAL"));
            
         // f46: the same payment sum as f42, for empenho types EME, SEE, EEA and SEA.
         sql = "SELECT SUM(P.VALOR) AS TOTAL FROM CONTABIL_EMPENHO E "
         +"INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO "
         +"WHERE P.ID_ORGAO IN ("+ orgao +") AND P.ID_EXERCICIO = "+ Global.exercicio
         +" AND E.TIPO_DESPESA IN ('EME', 'SEE', 'EEA', 'SEA') ";
            qry = acesso.newQuery(sql);
            if (qry.next())
            param.put("f46",qry.getDouble("TOTAL"));
            
    }
    
    /**
     * Opening balances: each query sums only the debits of ledger rows with MES = 0 for the
     * selected órgãos on one account or prefix group, into c53, c54, c55 and c56. A key keeps 0.0
     * unless its query returns a row. saldoBanco repeats these four opening sums as the base of
     * its closing figures.
     */
    public void saldoAnterior(Map param){
    param.put("c53",0.0);
    param.put("c54",0.0);
    param.put("c55",0.0);
    param.put("c56",0.0);
    // c53 matches account 111110000 exactly.
    String sql =  "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND P.ID_PLANO IN ('111110000')" ;
                        System.out.println(sql);
            EddyDataSource.Query qry = acesso.newQuery(sql);    
            if (qry.next()) {
                double saldo_cx_anterior = qry.getDouble("TOTAL");
                param.put("c53",saldo_cx_anterior);
            }
            
            // substring from 1 for 7 compares the first seven digits, so every sub-account under
            // 1111307, 1111308 or 1111399 counts toward c55.
            sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
            qry = acesso.newQuery(sql);    
            if (qry.next()) {
                double saldo_aplicacao = qry.getDouble("TOTAL");
                        param.put("c55",saldo_aplicacao);
            }
            
            // c54 covers sub-accounts under 1111201 and 1111299.
            sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
            qry = acesso.newQuery(sql);    
            if (qry.next()) {
            double saldo_anterior = qry.getDouble("TOTAL");
            param.put("c54",saldo_anterior);
            }
            
            // c56 covers sub-accounts under the six prefixes 1141109 to 1141114.
            sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')";
            
            qry = acesso.newQuery(sql);    
            if (qry.next()) {
            double saldo_anterior = qry.getDouble("TOTAL");
            param.put("c56",saldo_anterior);
            }
    }
    
    /**
     * Puts c45 as credits minus debits of ledger rows with MES = 13 on accounts 212160201,
     * 212160202 and 212160203. vl_inicial stays 0.0, so credits of 500 and debits of 200 give c45
     * = 300. With no row, both sums stay 0.0 and c45 is 0.0.
     */
    public void restosPagar(Map param){
        String where = "";
        double vl_inicial = 0.0,vl_debito = 0.0,vl_credito = 0.0;
        where = "\nWHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.Mes = 13 AND R.ID_ORGAO IN ("+ orgao +")";
        String sql = "SELECT SUM(R.VL_CREDITO) AS CREDITO, SUM(R.VL_DEBITO) AS DEBITO\n"+
"FROM CONTABIL_RAZAO R\n"+
"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
            String cmd = sql + where + "\nAND P.ID_PLANO IN ('212160201', '212160202', '212160203')";
            EddyDataSource.Query qry = acesso.newQuery(cmd);
            
            if (qry.next()) {
                vl_debito = qry.getDouble("DEBITO");
                vl_credito = qry.getDouble("CREDITO");
            }
            param.put("c45",vl_inicial + vl_credito - vl_debito);
            }
        
    /**
     * Closing balances for the same account groups as saldoAnterior. Each figure is the MES = 0
     * debit sum plus debits minus credits over months 1 to 12. For example, an opening 1000 with
     * 400 debited and 250 credited during the year gives f53 = 1150. f56 is the opening sum only,
     * with no movement added.
     */
    public void saldoBanco(Map param){
            param.put("f53",0.0);
            param.put("f54",0.0);
            param.put("f55",0.0);
            param.put("f56",0.0);
        // where selects months 1 to 12, which excludes the opening month 0 and the month 13 that
        // restosPagar reads.
        String where = "";
        double total_disponivel = 0.0;
        where = "\nWHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES <> 0 AND R.MES <= 12 AND R.ID_ORGAO IN ("+ orgao +")";
                String sql =  "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND P.ID_PLANO IN ('111110000')" ;
                        System.out.println(sql);
            EddyDataSource.Query qry = acesso.newQuery(sql);  
            // A SUM without GROUP BY returns exactly one row, so this next() lands on it without a
            // check.
            qry.next();
            double saldo_cx_anterior = qry.getDouble("TOTAL");
            // Movement query: total debits minus total credits; the difference is NULL when no
            // rows match.
            sql =    "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"+
"FROM CONTABIL_RAZAO R\n"+
"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
            
        String cmd = sql+where+"\nAND P.ID_PLANO = '111110000'";      
        System.out.println(cmd);
        qry = acesso.newQuery(cmd);
            // f53 is overwritten only when the movement row is returned; otherwise it keeps the
            // 0.0 put above.
            if(qry.next())
            {
                param.put("f53",qry.getDouble("TOTAL")+saldo_cx_anterior);
                total_disponivel += saldo_cx_anterior+qry.getDouble("TOTAL");
            }
            
             sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
            qry = acesso.newQuery(sql);  
            qry.next();
            double saldo_aplicacao = qry.getDouble("TOTAL");
            // This movement SELECT stays in sql and is reused with another account filter for f54
            // below, so sql must not be reassigned before that cmd is built.
            sql =    "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"+
"FROM CONTABIL_RAZAO R\n"+
"INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        cmd = sql+where+"\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        System.out.println(cmd);
        qry = acesso.newQuery(cmd);
            if(qry.next())
            {
                param.put("f55",qry.getDouble("TOTAL")+saldo_aplicacao);
                total_disponivel += qry.getDouble("TOTAL")+saldo_aplicacao;
            }
                
            
           double saldo_banco = 0;
            // Movement part of f54: the SELECT left in sql with the same where and the
            // 1111201/1111299 prefixes.
            cmd = sql+where+"\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
            qry = acesso.newQuery(cmd);
            qry.next();
            saldo_banco = qry.getDouble("TOTAL");
            
             // Opening part of f54; it is added to the movement just read.
             sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
            qry = acesso.newQuery(sql);  
            qry.next();
            double saldo_anterior = qry.getDouble("TOTAL");
            param.put("f54",saldo_anterior + saldo_banco );
            
             // f56 takes only this opening debit sum.
             sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"+
                        "FROM CONTABIL_RAZAO R\n"+
                        "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"+
                        "WHERE R.ID_EXERCICIO = "+ Global.exercicio +" AND R.MES = 0 AND R.ID_ORGAO IN ("+ orgao +")" +
                        "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1141109', '1141110', '1141111', '1141112', '1141113', '1141114')";
            qry = acesso.newQuery(sql);  
            qry.next();
            double saldo_final = qry.getDouble("TOTAL");
            param.put("f56",saldo_final);
    }
    

    /**
     * Totals empenhos of types EMO and EOA for the selected órgãos and exercício, grouped by the
     * function one parent link above the ficha's function. Code 01 goes to f11, 02 to f12 and so
     * on up to 28 in f38, so the key number is the code plus 10. No defaults are put here, so a
     * function without empenhos leaves its key absent from the map.
     */
    public void LanctoPagto(Map param){
        String where = "";
        where = "WHERE E.ID_ORGAO IN ("+orgao+")" +
                " AND E.ID_EXERCICIO = " + Global.exercicio;
        String tipo = " AND E.TIPO_DESPESA IN ('EMO', 'EOA')";
        String sql = "SELECT F.ID_FUNCAO, SUM(E.VALOR)\n"+
"FROM CONTABIL_EMPENHO E\n"+
"INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
"INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"+
"INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n" + where+tipo+
" GROUP BY F.ID_FUNCAO ORDER BY 1";
        System.out.println(sql);
                Vector matriz = acesso.getMatrizPura(sql);
                
                for (int i = 0; i < matriz.size(); i++) {
                    // Relies on the maximum LanctoReceita set from its own row count.
                    progress.setProgress(i);
                    Object[] itm = (Object[]) matriz.get(i);
                  
                    
                    
                     // GROUP BY returns each function code once, so each key is put at most once;
                     // a code outside 01 to 28 gets no key of its own.
                     if (Util.extrairStr(itm[0]).equals("01"))
                    param.put("f11",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("02"))
                    param.put("f12",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("03"))
                     param.put("f13",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("04"))
                     param.put("f14",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("05"))
                     param.put("f15",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("06"))
                     param.put("f16",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("07"))
                     param.put("f17",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("08"))
                     param.put("f18",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("09"))
                     param.put("f19",Util.extrairDouble(itm[1]));
                     
                    else if (Util.extrairStr(itm[0]).equals("10"))
                     param.put("f20",Util.extrairDouble(itm[1]));
                     
                    else if (Util.extrairStr(itm[0]).equals("11"))
                     param.put("f21",Util.extrairDouble(itm[1]));
                     
                    else if (Util.extrairStr(itm[0]).equals("12"))
                     param.put("f22",Util.extrairDouble(itm[1]));
                     
                    else if (Util.extrairStr(itm[0]).equals("13"))
                     param.put("f23",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("14"))
                     param.put("f24",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("15"))
                     param.put("f25",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("16"))
                     param.put("f26",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("17"))
                     param.put("f27",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("18"))
                     param.put("f28",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("19"))
                     param.put("f29",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("20"))
                     param.put("f30",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("21"))
                     param.put("f31",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("22"))
                     param.put("f32",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("23"))
                     param.put("f33",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("24"))
                     param.put("f34",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("25"))
                     param.put("f35",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("26"))
                     param.put("f36",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("27"))
                     param.put("f37",Util.extrairDouble(itm[1]));
                    
                    else if (Util.extrairStr(itm[0]).equals("28"))
                     param.put("f38",Util.extrairDouble(itm[1]));
                }
                
                
                // g38 adds every row, including any code outside 01 to 28, so it can exceed the
                // sum of f11 to f38. Example: rows (04, 200) and (10, 300) give f14 = 200, f20 =
                // 300 and g38 = 500.
                double totalF = 0.0;
                
                for (int i = 0; i < matriz.size(); i++) {
                    progress.setProgress(i);
                    Object[] itm = (Object[]) matriz.get(i);
                  
                    totalF += Util.extrairDouble(itm[1]);
                }
                param.put("g38",totalF);
            }
        }
