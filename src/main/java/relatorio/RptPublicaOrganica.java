/*
 * Produces the monthly publication report for the current organ and exercise. getRelatorio builds
 * the main rows from the caller's sql1, each with the revenue collected in the month at two levels
 * of the revenue tree. It also builds one shared sub-report list from sql2, holding liquidated and
 * paid expense per group, then a restos a pagar row and a net transfers row. exibirRelatorio calls
 * getRelatorio first, because the sumValor it accumulates is passed as a report parameter. It then
 * adds the organ header and the signature names from EXERCICIO and fills organica_publica.jasper.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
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

public class RptPublicaOrganica {
    private Acesso acesso;
    private DlgProgresso progress;
    private String sql1 = "";
    private String sql2 = "";
    private String titulo = "";
    private Boolean ver_tela = true;
    /**
     * One-based month, used by every EXTRACT(MONTH ...) filter below.
     */
    private int mes;
    private double valorPub;
    /**
     * A single list shared by every main row: each row wraps this same list in its own
     * JRBeanCollectionDataSource.
     */
    private List listaSub;
    /**
     * Accumulated by getRelatorio and never reset, so calling getRelatorio again on the same
     * instance adds onto the previous total.
     */
    double sumValor = 0d;

    /**
     * sql1 rows are read as columns 0 to 3, with column 2 as the revenue code; sql2 rows as an
     * expense code of at least two characters in column 0 and a description in column 1.
     */
    public RptPublicaOrganica(Acesso a, Boolean visualizar, String sql1, String sql2, String titulo, int mes, double valor){
        acesso = a;
        ver_tela = visualizar;
        this.sql1 = sql1;
        this.sql2 = sql2;
        this.titulo = titulo;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        valorPub = valor;
        // The month arrives zero-based; for example, 0 becomes 1 (January) for the SQL filters.
        this.mes = mes +1;
    }

    public void exibirRelatorio(){
        String setor = null;
        String estado = null;
        String orgao = null;
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, CNPJ, ENDERECO, CEP FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        
        byte[] brasao_bytes = null;
        try{
            // Only the first row is used. On failure the name, state and coat-of-arms bytes stay
            // null.
            qry.next();
            orgao = qry.getString(1);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch(Exception e){
            System.out.println("Falha ao obter orgao. " + e);
        }
        finally{
            // Closes both the result set and its statement so the header query does not leave them
            // open.
            try{
                Statement st = qry.getStatement();
                qry.close();
                if (st != null)
                    st.close();
            }
            catch(Exception e){
                System.out.println("Falha ao fechar consulta. " + e);
            }
        }
        
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        //assinaturas
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, " +
                "ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR FROM EXERCICIO WHERE ID_EXERCICIO = "+ Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        // Only the first EXERCICIO row is read. ASSINATURA3 is passed as nomePrefeito, ASSINATURA2
        // as nomeSecretarioFinanca and CONTADOR as nomeContador.
        qry_as.next();
        
        String nomePrefeito = qry_as.getString("ASSINATURA3");
        String nomeSecretarioFinanca  = qry_as.getString("ASSINATURA2");
        String nomeContador  = qry_as.getString("CONTADOR");
        String cargoContador  = qry_as.getString("CARGO_CONTADOR");
        String cargoSecretario  = qry_as.getString("CARGO_ASSINA2");
        
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        // Unlike the precatório report, the logo is always put; with no coat-of-arms bytes, the
        // empty icon yields a null image.
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("setor", setor);
        parametros.put("titulo", titulo);
        // Passed as text through string concatenation; for example, 1500.0 becomes "1500.0".
        parametros.put("vlPublicacao", valorPub+"");
        parametros.put("nomePrefeito", nomePrefeito);
        parametros.put("nomeSecretarioFinanca", nomeSecretarioFinanca);
        parametros.put("cargoSecretario", cargoSecretario);
        parametros.put("nomeContador", nomeContador);
        parametros.put("cargoContador", cargoContador);
        // The sub-report template is handed over as an open classpath stream for the main template
        // to load.
        parametros.put("nomeDoSubRelatorio",  getClass().getResourceAsStream("/rpt/organica_publica_sub.jasper"));
        parametros.put("sumValor", sumValor);
        
        JasperPrint impressao = null;
        try{
            InputStream input = this.getClass().getResourceAsStream("/rpt/organica_publica.jasper");
            
            try{
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            }
            finally{
                if (input != null)
                    input.close();
            }
            if (ver_tela){
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch(Exception e){
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e.getMessage());
        }
        progress.dispose();
    }
    
    
    public List getRelatorio(){
        List lista = new ArrayList();
        listaSub = new ArrayList();
        Vector qrySub = acesso.getMatrizPura(sql2);
        Vector qry = acesso.getMatrizPura(sql1);
        // Progress runs from 0 to size-1, matching the loop index below.
        progress.setMaxProgress(qry.size() - 1);
        Map tab = null;
        
        // For each sql2 row, the first two characters of its code select the expense group. After
        // the last row, a restos a pagar row with processada 0 is appended, so that row is missing
        // when sql2 returns nothing.
        for (int i = 0; i < qrySub.size(); i++) {
        Object[] itm = (Object[]) qrySub.get(i);
        Map tab2 = new HashMap();
        tab2.put("especificacao", Util.extrairStr(itm[1]));
        tab2.put("processada", getliquidado(Util.extrairStr(itm[0])));
        tab2.put("paga", getPago(Util.extrairStr(itm[0])));
        listaSub.add(tab2);
        if(i == qrySub.size() - 1){
        Map tabF = new HashMap();
        tabF.put("especificacao", "RESTOS A PAGAR ");
        tabF.put("processada",0d);
        tabF.put("paga", getResto());
        listaSub.add(tabF);
        }  
        }
        
        //transferencias financeiras
        Map tabF = new HashMap();
        // The transfers row is appended whatever sql2 returned, so it is always the last
        // sub-report row.
        tabF.put("especificacao", "TRANSFERÊNCIAS FINANCEIRAS ");
        tabF.put("processada",0d);
        tabF.put("paga", getTransferencias());
        listaSub.add(tabF);
        
        // A category value is added to sumValor only when it differs from the previous row's
        // value. For rows of 100, 100, 250 and 100, the total is 100 + 250 + 100 = 450.
        double ultimoValor = 0;
        for(int i = 0; i < qry.size(); i++){
            progress.setProgress(i);
            Object[] itm = (Object[])qry.get(i);
            tab = new HashMap();
            tab.put("descriminacao", Util.extrairStr(itm[0])+" "+Util.extrairStr(itm[1]));
            tab.put("subcateg", Util.extrairStr(itm[2])+" "+Util.extrairStr(itm[3]));
            double valor = getArrecadada(Util.extrairStr(itm[2]), mes, 1);
            tab.put("valor", valor);
            if(valor != ultimoValor){
                sumValor += valor;
               ultimoValor = valor; 
            }
            
            // valor_sub is the same month's total at the two-digit subcategory level of the same
            // code.
            tab.put("valor_sub",  getArrecadada(Util.extrairStr(itm[2]), mes, 2));
            tab.put("subRelatorioDS", new JRBeanCollectionDataSource(listaSub));
            lista.add(tab);
        }
        System.out.println(sumValor);
        
        return lista;
    }
    
    /**
     * Sums REO/ROA revenue postings for the month. The chain of seven CONTABIL_RECEITA joins
     * climbs from the posting's revenue D through its parents up to C. Level 1 matches the first
     * character of C's code to id, and any other level matches the first two characters of U's
     * code. For example, id "1112" gives '1' or '11'. id must be long enough for the substring,
     * and the method returns 0 when no row comes back.
     */
    public double getArrecadada(String id, int mes, int nivel) {
        String condicao = "";
        if(nivel == 1)
            condicao = "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = " + Util.quotarStr(id.substring(0,1));
        else
            condicao = "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0,2));
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)\n" +
"FROM CONTABIL_LANCTO_RECEITA L\n" +
"INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
"INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n" +
"INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
"INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n" +
"INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n" +
"WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = "+Global.exercicio+ condicao
+"\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
                return 0;
        return qry.getDouble(1);
    }
    
    /**
     * Payments in the month on commitments whose expense code starts with the first two characters
     * of idDespesa, for this organ and exercise.
     */
    private double getPago(String idDespesa) {
        String sql = "SELECT SUM(P.VALOR )\n" +
"FROM CONTABIL_DESPESA D\n" +
"INNER JOIN CONTABIL_FICHA_DESPESA DF ON DF.ID_REGDESPESA = D.ID_REGDESPESA\n" +
"INNER JOIN CONTABIL_EMPENHO E ON E.ID_FICHA = DF.ID_FICHA AND E.ID_EXERCICIO = DF.ID_EXERCICIO AND E.ID_ORGAO = DF.ID_ORGAO\n" +
"INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
"WHERE D.ID_DESPESA  LIKE  "+ Util.quotarStr(idDespesa.subSequence(0,2)+"%") +"\n" +
"AND DF.ID_ORGAO  =   " + Util.quotarStr(Global.Orgao.id) + "\n" +
"AND DF.ID_EXERCICIO = "+Global.exercicio+"\n" +
"AND EXTRACT (MONTH FROM P.DATA) = "+ mes;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0;
        return qry.getDouble(1);
    }
    
    /**
     * Same grouping as getPago but sums liquidations, limited to commitments of types EMO, EOA,
     * SEO and SOA.
     */
    private double getliquidado(String idDespesa) {
        String sql = "SELECT SUM(L.VALOR )\n" +
"FROM CONTABIL_DESPESA D\n" +
"INNER JOIN CONTABIL_FICHA_DESPESA DF ON DF.ID_REGDESPESA = D.ID_REGDESPESA\n" +
"INNER JOIN CONTABIL_EMPENHO E ON E.ID_FICHA = DF.ID_FICHA AND E.ID_EXERCICIO = DF.ID_EXERCICIO AND E.ID_ORGAO = DF.ID_ORGAO\n" +
"INNER JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
"WHERE D.ID_DESPESA  LIKE  "+ Util.quotarStr(idDespesa.subSequence(0,2)+"%") +"\n" +
"AND DF.ID_ORGAO  =   " + Util.quotarStr(Global.Orgao.id) + "\n" +
"AND DF.ID_EXERCICIO = "+Global.exercicio+"\n" +
"AND EXTRACT (MONTH FROM L.DATA) = "+ mes +"\n"+ "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0;
        return qry.getDouble(1);
    }
    
    /**
     * Feeds the restos a pagar row: payments in this exercise and month on commitments of types
     * EMR and SER.
     */
    private double getResto() {
        String sql = "SELECT sum(P.valor)\n" +
        "FROM CONTABIL_EMPENHO E\n" +
        "INNER JOIN CONTABIL_PAGAMENTO P  ON P.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
        "WHERE P.ID_EXERCICIO = "+Global.exercicio+"\n" +
        "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
        "AND E.TIPO_DESPESA IN ('EMR', 'SER')" + "\n" +
        "AND  EXTRACT (MONTH FROM P.DATA) = "+mes; 
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next())
            return 0;
        return qry.getDouble(1);
    }
    
    /**
     * Net transfers between this organ and other organs in the month; transfers inside one organ
     * are excluded by ID_ORIGEM <> ID_DESTINO. Amounts sent by this organ add and amounts received
     * subtract, so 500 out and 200 in give 300.
     */
    private double getTransferencias(){
        double valor = 0;
        String sql = "SELECT T.VALOR, T.ID_ORIGEM\n" +
        "FROM CONTABIL_TRANSF_BANCARIA T\n" +
        "INNER JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n" +
        "INNER JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n" +
        "WHERE T.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
        "AND T.ID_EXERCICIO = "+ Global.exercicio + "\n" +
        "AND EXTRACT (MONTH FROM T.DATA) = "+ mes +"\n" +
        "AND (T.ID_DESTINO IN ("+ Util.quotarStr(Global.Orgao.id)+")"+"\n" +
        "OR T.ID_ORIGEM IN ("+Util.quotarStr(Global.Orgao.id)+"))"+"\n" +
        "AND T.ID_ORIGEM <> T.ID_DESTINO";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while(qry.next()){
            if(qry.getString("ID_ORIGEM").equals(Global.Orgao.id)){
                valor += qry.getDouble("VALOR");
            }else{
                valor += qry.getDouble("VALOR")*-1;
            }
        }
        return valor;
    }
}
