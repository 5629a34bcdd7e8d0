/*
 * Builds a liquidation listing grouped by subelement and either shows it in a viewer or sends it
 * straight to the printer. The constructor turns the date range into quoted SQL literals, opens a
 * progress dialog and derives the subempenho type code from tipo. exibirRelatorio calls
 * getRelatorio, which runs the caller's query and, for each row, asks getOF, getRcms and
 * getLiquidacao for extra columns before adding a Tabela bean to the list. Those helpers share
 * tipo, data1, data2 and the organ and year in Global. The organ header is then read and the
 * Jasper template filled. Call exibirRelatorio once per instance, because it disposes the dialog
 * the constructor opened.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import comum.cadastro.Despesa;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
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

public class RptLiquidacaoSubelemento {

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private String titulo = "";
    private String subtitulo = "";
    private String tipo = "";
    private String tipo_sub = "";
    private Boolean ver_tela = true;
    private String data1;
    private String data2;
    
    /**
     * Stores data1 and data2 already quoted so getLiquidacao can put them straight into its
     * BETWEEN clause; exibirRelatorio strips the quotes again to print the period.
     */
    public RptLiquidacaoSubelemento(Dialog dlg, Acesso acesso, Boolean visualizar, String sql, String titulo, String subtitulo, String tipo, String data1, String data2){
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.tipo = tipo;
        // An empty masked date field means the whole fiscal year
        if (data1.equals("    -  -  ")) {
            // For example, with Global.exercicio 2012 the range starts at "01/01/2012", converted
            // to the Java date form and quoted.
            this.data1 = Util.quotarStr(Util.brToJavaDate("01/01/" + Global.exercicio));
        } else {
            this.data1 = Util.quotarStr(data1);
        }
        if (data2.equals("    -  -  ")) {
            this.data2 = Util.quotarStr(Util.brToJavaDate("31/12/" + Global.exercicio));
        } else {
            this.data2 = Util.quotarStr(data2);
        }
        // The dialog is shown and repainted at once, before any query runs; it stays open until
        // exibirRelatorio disposes it.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        
        // tipo must match this exact literal, spacing included; any other value falls to "SER".
        // tipo_sub is taken for rows whose NUMERO is above zero.
        if(this.tipo.equals("'EMO', 'SEO'")){
            tipo_sub = "SEO";
        }else{
            tipo_sub = "SER";
        }
    }
    
    /**
     * cidade, secretaria and setor start as null; only cidade is read from the database, and
     * secretaria goes to the template still null.
     */
    public void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Any exception while reading the organ row is only printed, leaving orgao, estado and
            // the crest bytes null while the report still runs.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        
            // The stored quoted dates are passed through desmascarar with the quote character
            // before being shown in Brazilian date format.
            parametros.put("periodo", "PERÍODO: " + Util.parseSqlToBrDate(Util.desmascarar("'", data1)) + " À " + Util.parseSqlToBrDate(Util.desmascarar("'", data2)));
        
        
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        
        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // The template is loaded from the classpath. Any failure in filling, viewing or
            // printing shows an error dialog and is logged, and the stream is still closed in the
            // finally block.
            input = getClass().getResourceAsStream("/rpt/liquidacaosubelemento.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if(ver_tela){
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setVisible(true);
            }else{
                // The progress dialog is hidden only before printing; in viewer mode it stays up
                // until the dispose below.
                progress.setVisible(false);   
                JasperPrintManager.printReport(impressao,false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    System.out.println("Falha ao fechar modelo. " + ex);
                }
            }
        }
        // Runs whether the report was shown, printed or failed.
        progress.dispose();
    }
    
    /**
     * Column positions must match the caller's SELECT: 0 date, 1 empenho, 2 number, 3 ficha, 4 supplier, 5
     * expense, 7 unit, 8 subelement, 10 document, 11 liquidation id. Each row runs three further
     * queries.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        Vector qry = acesso.getMatrizPura(cmd);
        // Progress runs from 0 to size-1, so the maximum is size-1; with an empty result it is -1
        // and the loop body never runs.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            tab.setData(Util.parseSqlToBrDate(itm[0]));
            
            String tipo_emp = "";
            // A positive NUMERO marks a subempenho: ids 12 and 3 give "0012/003" and the code in
            // tipo_sub. Zero gives just "0012" and the main tipo.
            if(Util.extrairInteiro(itm[2]) > 0){
                tab.setId_empenho(Util.formatar("0000", itm[1]) + "/" + Util.formatar("000", itm[2]));
                tipo_emp = tipo_sub;
            }else{
                tab.setId_empenho(Util.formatar("0000", itm[1]));
                tipo_emp = tipo;
            }
            
            tab.setId_ficha(Util.extrairInteiro(itm[3]));
            tab.setDespesa(Util.mascarar(Despesa.mascara, Util.extrairStr(itm[5])));
            tab.setFornecedor(Util.extrairStr(itm[4]));
            
            // Years before 2013 use the shorter subelement mask; from 2013 on the mask has three
            // more digits.
            if (Global.exercicio < 2013) {
                tab.setSubelemento(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[8])));
            } else {
                tab.setSubelemento(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[8])));
            }
            
            
            // Both lookups use only the empenho id, so every row of that empenho, numbered or not,
            // shows the OF and RCMS of its NUMERO 0 record.
            tab.setOf(getOF(Util.extrairInteiro(itm[1])));
            tab.setRcms(getRcms(Util.extrairInteiro(itm[1])));
            
            tab.setUnidade(Util.mascarar("##.##.##", Util.extrairStr(itm[7])));
            tab.setDocumento(Util.extrairStr(itm[10]));
        
            
            // The sum for this empenho, NUMERO and liquidation id fills both liquidado and valor;
            // empenhado, pago and divida are never set and stay 0.0.
            double vl_liquidado = getLiquidacao(Util.extrairInteiro(itm[1]), Util.extrairInteiro(itm[2]), Util.extrairInteiro(itm[11]));
            tab.setLiquidado(vl_liquidado);
            tab.setValor(vl_liquidado);
            
            lista.add(tab);
        }
        return lista;
    }
    
    /**
     * Finds ID_COMPRA on the empenho's NUMERO 0 record of the main type for this tipo. The
     * equality test on TIPO_DESPESA is narrower than the IN list appended after it, so only that
     * single code can match. Returns "" when nothing matches, otherwise the first row's value; the
     * SQL is echoed to the console.
     */
    private String getOF(int id_empenho) {
        String where_sql = "";
        if (tipo.equals("'EMO', 'SEO'")) {
            where_sql = "\nAND P.TIPO_DESPESA IN ('EMO', 'EOA')";
        } else {
            where_sql = "\nAND P.TIPO_DESPESA IN ('EMR', 'ERA')";
        }
        String sql = "SELECT ID_COMPRA FROM CONTABIL_EMPENHO P\n" +
                     "WHERE P.ID_EMPENHO = " + id_empenho + " AND P.NUMERO = 0" +
                     " AND (P.TIPO_DESPESA = " + (tipo.equals("'EMO', 'SEO'") ? "'EMO'" : "'EMR'") + ")" +
                     " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                     " AND P.ID_EXERCICIO = " + Global.exercicio + where_sql;
        Vector v = acesso.getVector(sql);
        System.out.println(sql);
        if (v.isEmpty()) {
            return "";
        } else {
            return Util.extrairStr(((Object[]) v.get(0))[0]);
        }
    }
    
    /**
     * Same filters as getOF, but joins COMPRA on purchase, year and organ to return its ID_RCMS.
     * Returns "" when no row matches.
     */
    private String getRcms(int id_empenho) {
        String where_sql = "";
        if (tipo.equals("'EMO', 'SEO'")) {
            where_sql = "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA')";
        } else {
            where_sql = "\nAND E.TIPO_DESPESA IN ('EMR', 'ERA')";
        }
        String sql = "SELECT C.ID_RCMS\n" +
                     "FROM COMPRA C\n" +
                     "INNER JOIN CONTABIL_EMPENHO E ON C.ID_COMPRA = E.ID_COMPRA AND C.ID_EXERCICIO = E.ID_EXERCICIO AND C.ID_ORGAO = E.ID_ORGAO\n" +
                     "WHERE E.ID_EMPENHO = " + id_empenho + " AND E.NUMERO = 0 AND (E.TIPO_DESPESA = " + (tipo.equals("'EMO', 'SEO'") ? "'EMO'" : "'EMR'") + ")\n" +
                     "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND E.ID_EXERCICIO = " + Global.exercicio + where_sql;
        Vector v = acesso.getVector(sql);
        System.out.println(sql);
        if (v.isEmpty()) {
            return "";
        } else {
            return Util.extrairStr(((Object[]) v.get(0))[0]);
        }
    }
    
    
    /**
     * Sums liquidation values joined to the empenho record through ID_REGEMPENHO. The result is
     * limited to the current organ, liquidations dated in the current year and inside
     * data1..data2, and the type family chosen by tipo, which here includes the subempenho codes.
     * SUM always yields one row, so v.get(0) exists even when nothing matches; its value is then
     * SQL NULL, handed to extrairDouble.
     */
    public double getLiquidacao(int id_empenho, int numero, int id_liquidacao){
      
        String where_sql = "";
        if(tipo.equals("'EMO', 'SEO'")){
            where_sql = "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')";
        }else{
            where_sql = "\nAND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA')";
        }
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "WHERE E.ID_EMPENHO = " + id_empenho + " AND E.NUMERO = " + numero + " and l.id_liquidacao = '" + id_liquidacao + " '"
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio
                + " AND L.DATA BETWEEN " + data1 + " AND " + data2
                + where_sql;
        
        System.out.println(sql);
        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
        
    }
    
    
    /**
     * Row bean for the Jasper data source; the template reads these fields through the getters by
     * property name, so renaming a getter breaks the matching template field.
     */
    public class Tabela {

        private String data;
        private String id_empenho;
        private String fornecedor;
        private String despesa;
        private String subelemento;
        private String unidade;
        private int id_ficha;
        private double empenhado;
        private double liquidado;
        private double pago;
        private double divida;
        private double valor;
        private String documento;
        private String of;

        private String rcms;
        

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getId_empenho() {
            return id_empenho;
        }

        public void setId_empenho(String id_empenho) {
            this.id_empenho = id_empenho;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public double getEmpenhado() {
            return empenhado;
        }

        public void setEmpenhado(double empenhado) {
            this.empenhado = empenhado;
        }

        public double getLiquidado() {
            return liquidado;
        }

        public void setLiquidado(double liquidado) {
            this.liquidado = liquidado;
        }

        public double getPago() {
            return pago;
        }

        public void setPago(double pago) {
            this.pago = pago;
        }

        public double getDivida() {
            return divida;
        }

        public void setDivida(double divida) {
            this.divida = divida;
        }

        public int getId_ficha() {
            return id_ficha;
        }

        public void setId_ficha(int id_ficha) {
            this.id_ficha = id_ficha;
        }

        public String getSubelemento() {
            return subelemento;
        }

        public void setSubelemento(String subelemento) {
            this.subelemento = subelemento;
        }

        public String getDocumento() {
            return documento;
        }

        public void setDocumento(String documento) {
            this.documento = documento;
        }

        public String getOf() {
            return of;
        }

        public void setOf(String of) {
            this.of = of;
        }

        public String getRcms() {
            return rcms;
        }

        public void setRcms(String rcms) {
            this.rcms = rcms;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

    }

}
