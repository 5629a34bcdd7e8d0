/*
 * Builds a budget execution report grouped by resource and application, then fills a Jasper
 * template and exports it as PDF or HTML. The constructor opens a transaction and shows an
 * indeterminate progress dialog; exibirRelatorio must be called afterwards, because it is what
 * disposes that dialog and closes the transaction. getDetalhes runs one grouping query over
 * budgeted expense records. For each resulting row it calls the four sum helpers, which share the
 * same transaction, the where_sql organ list and the month bounds bim1 and bim2. Each row becomes
 * a Tabela bean that the template reads through its getters.
 */
package relatorio.contapublica;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;

public class RptCPExecucaoRecurso {

    private Acesso acesso;
    
    private DlgProgresso progress;
    /**
     * SQL text pasted inside "in (...)" in every query, so it must be a comma-separated list of
     * organ ids valid in SQL; it comes from the constructor's condicao argument.
     */
    private String where_sql = "";
    private Boolean ver_tela = true;
    private EddyConnection transacao;
    
    /**
     * Export format switch: 1 selects the PDF exporter, any other value the HTML exporter.
     */
    private int opcao;
    /**
     * Month bounds used in the sum queries: the period covers months bim1 through bim2, and the
     * accumulated totals take every month up to bim2.
     */
    private int bim1;
    private int bim2;
    /**
     * Handed unchanged to the exporter as its OUTPUT_FILE_NAME parameter.
     */
    private Object outFileName;
    /**
     * Label shown before the exercise in the "exercicio" report parameter.
     */
    private String bimestre;
    /**
     * Assigned from the exercicio argument, while the queries and report parameters read
     * Global.exercicio instead.
     */
    private int ano;
    /**
     * Text passed to the template as the "nome_orgao" parameter; it is separate from the organ
     * list in where_sql.
     */
    private String orgaos;

    public RptCPExecucaoRecurso(JDialog dlg, Acesso a, Object outFileName, int opcao, int bim1, int bim2, String bimestre, int exercicio, String condicao, String orgaos){
        this.acesso = a;
        this.opcao = opcao;
        this.outFileName = outFileName;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        this.ano = exercicio;
        this.where_sql = condicao;
        this.orgaos = orgaos;
        
        transacao = acesso.novaTransacao();

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setIndeterminado(true);
        progress.setVisible(true);
        // Paints the dialog immediately so the label is visible before the long database work
        // starts on this same thread.
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String nome_orgao = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";
        
        List lista;
        // On failure the dialog and transaction are released here before rethrowing, because the
        // cleanup at the end of the method would otherwise be skipped.
        try {
            lista = this.getDetalhes();
        } catch (RuntimeException e) {
            this.progress.dispose();
            try {
                this.transacao.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            throw e;
        }
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        
        // traz os dados do orgao
        sql =   "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO" +
                " WHERE ID_ORGAO = " + Util.quotarStr(contabil.Global.Orgao.id);

        // Runs through acesso rather than the report transaction; only the first row is read.
        ResultSet qry = this.acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row exists or a column read fails, the exception is only printed and the
            // report still runs, with municipio and estado empty and no logo.
            qry.next();
            strorg =  Util.mascarar("##.##.##", qry.getString(1));
            strorg += " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            nome_orgao = qry.getString(2);
            estado = qry.getString(5);
        }
        catch(Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate((new Date()));

        Map parametros = new HashMap();
        parametros.put("municipio", nome_orgao);
        // The logo key is set only when brasao bytes exist, so the template sees no logo value for
        // an organ without one.
        if (brasao_bytes != null)
            parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        // Built from the bimestre label, a hyphen, and Global.exercicio.
        parametros.put("exercicio", bimestre + " - " + String.valueOf(Global.exercicio));
        parametros.put("nome_orgao", orgaos);

        JasperPrint impressao = null;

        try
        {

            // The compiled template is loaded from the classpath root folder rpt.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/CPexecucaorecurso.jasper"), parametros, ds);

            JRExporter exportador;
            if(opcao == 1)
                exportador = new JRPdfExporter();
            else
                exportador = new JRHtmlExporter();

            exportador.setParameter(JRExporterParameter.JASPER_PRINT, impressao);
            exportador.setParameter(JRExporterParameter.OUTPUT_FILE_NAME ,outFileName);
            // These HTML-specific parameters are set whichever exporter was chosen.
            exportador.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
            exportador.setParameter(JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1");

            exportador.exportReport();
        }
        catch (Exception e)
        {
            // Fill or export errors are shown in a dialog and logged, then execution falls through
            // to the cleanup below.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        this.progress.dispose();
        try {
            this.transacao.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Runs the grouped query, ordered by resource id and then application id, and builds one
     * Tabela per row. Any exception is wrapped in a RuntimeException, which exibirRelatorio
     * catches so it can clean up.
     */
    public List getDetalhes(){
        List lista = new ArrayList();
        Statement stmt = null;
        try{
            stmt = this.transacao.createEddyStatement();
            String sql = "select R.ID_RECURSO, R.NOME, A.ID_RECURSO AS ID_APLICACAO, A.NOME AS APLICACAO, SUM(FH.VL_ORCADA) AS TOTAL"
                + "\nfrom CONTABIL_FICHA_DESPESA FH"
                + "\ninner join CONTABIL_RECURSO A on A.ID_RECURSO = FH.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO R on R.ID_RECURSO = FH.ID_RECURSO"
                + "\nwhere FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") "
                + "\ngroup by R.ID_RECURSO, R.NOME, A.ID_RECURSO, A.NOME"
                + "\norder by 1,3";
            ResultSet qry = stmt.executeQuery(sql);
            this.progress.setMaxProgress(qry.getRow());
            Tabela tab = null;
            while(qry.next()){
                tab = new Tabela();
                tab.setRecurso(qry.getString("ID_RECURSO") + " " + qry.getString("NOME"));
                tab.setTitulo(qry.getString("ID_APLICACAO") + " " + qry.getString("APLICACAO"));
                // Example: budgeted total 1000 plus ordinary and supplementary credits of 200
                // gives 1200; adding special credits of 50 makes valor1 1250.
                double vl_credito = qry.getDouble("TOTAL") + this.getMovimento(qry.getString("ID_APLICACAO"));
                double vl_especial = this.getEspecial(qry.getString("ID_APLICACAO"));
                // Each row triggers six further queries, each filtered by the application id
                // alone.
                double vl_empenhada = this.getEmpenhada(qry.getString("ID_APLICACAO"), false);
                double vl_empenhada_total = this.getEmpenhada(qry.getString("ID_APLICACAO"), true);
                double vl_liquidada = this.getLiquidada(qry.getString("ID_APLICACAO"), false);
                double vl_liquidada_total = this.getLiquidada(qry.getString("ID_APLICACAO"), true);

                tab.setValor1( vl_credito + vl_especial );
                tab.setValor2( vl_empenhada );
                tab.setValor3( vl_empenhada_total );
                tab.setValor4( vl_liquidada);
                tab.setValor5( vl_liquidada_total );

                lista.add(tab);
            }
            stmt.close();
            return lista;
        }catch (Exception e){
            throw new RuntimeException(e);
        } finally {
            // Runs even when an exception was thrown, so the statement is always closed.
            fecharStatement(stmt);
        }
    }
    
    /**
     * Sums commitments of types EMO and EOA for one application. Take bim1 = 3 and bim2 = 4:
     * acumulado false counts months 3 to 4, and acumulado true counts months 1 to 4. The month is
     * taken from the commitment date.
     */
    private double getEmpenhada(String id_aplicacao, boolean acumulado){
        String condicao = "";
        if (acumulado)
            condicao = "\nand extract(month from EM.DATA) <= " + this.bim2;
        else
            condicao = "\nand extract(month from EM.DATA) BETWEEN " + this.bim1 + " and " + this.bim2;
        String sql = "select SUM(EM.VALOR) AS TOTAL"
                + "\nfrom CONTABIL_EMPENHO EM"
                + "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = EM.ID_FICHA and FH.ID_ORGAO = EM.ID_ORGAO and FH.ID_EXERCICIO = EM.ID_EXERCICIO"
                + "\nwhere EM.TIPO_DESPESA in ('EMO', 'EOA') "
                + "\nand FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") "
                + "\nand FH.ID_APLICACAO = " + Util.quotarStr(id_aplicacao)
                + condicao;
        double total = 0;
        Statement st = null;
        try {
            st = this.transacao.createEddyStatement();
            ResultSet qry_tot = st.executeQuery(sql);
            // SUM over no matching rows still returns one row holding NULL, and getDouble reads
            // SQL NULL as 0. If the query fails, the error is only printed and 0 is returned, so
            // the report shows zero instead of aborting.
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            fecharStatement(st);
        }
        return total;
    }
    
    /**
     * Sums settlements for one application, linked to their commitment through ID_REGEMPENHO. It
     * accepts the wider type set EMO, EOA, SEO and SOA, and filters the month on the settlement's
     * own date rather than the commitment's.
     */
    private double getLiquidada(String id_aplicacao, boolean acumulado){
        String condicao = "";
        if (acumulado)
            condicao = "\nand extract(month from L.DATA) <= " + this.bim2;
        else
            condicao = "\nand extract(month from L.DATA) BETWEEN " + this.bim1 + " and " + this.bim2;
        String sql = "select SUM(L.VALOR) AS TOTAL"
                + "\nfrom CONTABIL_LIQUIDACAO L"
                + "\ninner join CONTABIL_EMPENHO EM on EM.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\ninner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = EM.ID_FICHA and FH.ID_ORGAO = EM.ID_ORGAO and FH.ID_EXERCICIO = EM.ID_EXERCICIO"
                + "\nwhere EM.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nand FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") "
                + "\nand FH.ID_APLICACAO = " + Util.quotarStr(id_aplicacao)
                + condicao;
        double total = 0;
        Statement st = null;
        try {
            st = this.transacao.createEddyStatement();
            ResultSet qry_tot = st.executeQuery(sql);
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            fecharStatement(st);
        }
        return total;
    }
        
    /**
     * Sums credits on expense records of TIPO_FICHA O or S, always accumulated from the start of
     * the year through month bim2. Exercise and organ are filtered on the credit row itself. The
     * result is added to the budgeted total in getDetalhes.
     */
    public double getMovimento(String id_aplicacao){
        String sql = "select SUM(C.VALOR) AS TOTAL\n from CONTABIL_CREDITO C\n"
                + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "where FH.TIPO_FICHA IN ('O', 'S')\n"
                + "and C.ID_EXERCICIO = " + Global.exercicio + " and C.ID_ORGAO in (" + where_sql + ") "
                + "\nand FH.ID_APLICACAO = " + Util.quotarStr(id_aplicacao)
                + "\nand extract(month from C.DATA) <= " + this.bim2;
        double total = 0;
        Statement st = null;
        try {
            st = this.transacao.createEddyStatement();
            ResultSet qry_tot = st.executeQuery(sql);
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            fecharStatement(st);
        }
        return total;
    }
    
    /**
     * Same shape as getMovimento but for TIPO_FICHA E or X; the result is added on top of valor1.
     */
    public double getEspecial(String id_aplicacao){
        String sql = "select SUM(C.VALOR) AS TOTAL\nfrom CONTABIL_CREDITO C\n"
                + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "where FH.TIPO_FICHA IN ('E', 'X')\n"
                + "and C.ID_EXERCICIO = " + Global.exercicio + " and C.ID_ORGAO in (" + where_sql + ") "
                + "\nand FH.ID_APLICACAO = " + Util.quotarStr(id_aplicacao)
                + "\nand extract(month from C.DATA) <= " + this.bim2;
        double total = 0;
        Statement st = null;
        try {
            st = this.transacao.createEddyStatement();
            ResultSet qry_tot = st.executeQuery(sql);
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            fecharStatement(st);
        }
        return total;
    }

    /**
     * Closes the statement without throwing: a null statement is ignored and close errors are only
     * printed. This keeps a finally block from replacing an exception already in flight.
     */
    private void fecharStatement(Statement st) {
        if (st == null)
            return;
        try {
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Bean read by JRBeanCollectionDataSource through its getters. recurso and titulo hold "id
     * name" text. valor1 is the budget plus credits. valor2 and valor3 are commitments for the
     * period and accumulated. valor4 and valor5 are settlements for the period and accumulated. It
     * is an inner non-static class, so instances are tied to a report object.
     */
    public class Tabela{
        private String titulo;
        private String recurso;
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        private double valor5;

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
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

        public double getValor5() {
            return valor5;
        }

        public void setValor5(double valor5) {
            this.valor5 = valor5;
        }

    }
    
}
