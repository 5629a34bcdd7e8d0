/*
 * Builds a report of budgeted revenue. getDetalhes lists each subalinea with its fonte and
 * categoria and, through getOrcada, adds the budgeted sum at each of the three levels. Along the
 * way it adds every subalinea sum into the field total. exibirRelatorio then fills
 * CPorcamentoreceita.jasper with those rows, the header data of Global.Orgao.id and that total,
 * and exports the result to outFileName as PDF or HTML. The constructor opens the transaction and
 * the progress dialog that exibirRelatorio releases on both the failing and the normal path.
 */
package relatorio.contapublica;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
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

public class RptCPOrcamentoReceita {
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Pasted inside an IN (...) list in every query, so it must hold a list that SQL accepts
     * there.
     */
    private String where_sql = "";
    private Boolean ver_tela =  true;
    private EddyConnection transacao;
    /**
     * A value of 1 gives PDF; any other value gives HTML.
     */
    private int opcao;
    private Object outFileName;
    /**
     * Holds the sum of every row's valor1. It is filled during getDetalhes and read afterwards as
     * the report parameter total. It is zero only right after construction, so it matches the list
     * from the first getDetalhes call.
     */
    private double total = 0;
    /**
     * Shown in the report as nome_orgao; the queries use where_sql, not this value.
     */
    private String orgaos;

    /**
     * Same setup as the group report: a fresh transaction for the queries and an indeterminate
     * progress dialog over dlg, painted at once.
     */
    public RptCPOrcamentoReceita( JDialog dlg, Acesso acessoDados, Object outFileName, int opcao, String condicao, String orgaos ) {
        this.acesso = acessoDados;
        this.opcao = opcao;
        this.outFileName = outFileName;
        this.where_sql = condicao;
        this.transacao = acessoDados.novaTransacao();
        progress = new DlgProgresso( dlg, 0, 0 );
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress( 0 );
        progress.setIndeterminado( true );
        progress.setVisible( true );
        progress.update( progress.getGraphics() );
        this.orgaos = orgaos;
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String nome_orgao = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";

        List lista;
        // When getDetalhes fails, the dialog and the transaction are released here and the
        // exception is rethrown to the caller.
        try {
            lista = getDetalhes();
        } catch (RuntimeException e) {
            progress.dispose();
            try {
                transacao.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            throw e;
        }
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource( lista );
        //Estado e nome do orgao
        sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery( sql );
        byte[] brasao_bytes = null;
        try {
            // next is not checked: with no orgao row the reads throw and are logged, municipio and
            // estado stay empty, and no logo is added.
            qry.next();
            strorg = Util.mascarar( "##.##.##", qry.getString( 1 ) );
            strorg +=  " - " + qry.getString( 2 );
            brasao_bytes = qry.getBytes( 3 );
            nome_orgao = qry.getString(2);
            estado = qry.getString( 5 );
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        
        ImageIcon brasao = new ImageIcon();
        if ( brasao_bytes != null ) {
            brasao.setImage( java.awt.Toolkit.getDefaultToolkit().createImage( brasao_bytes ) );
        }
        
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate( new java.util.Date() );


        Map parametros = new HashMap();
        parametros.put( "municipio", nome_orgao );
        if ( brasao_bytes != null ) parametros.put("logo", brasao.getImage());
        parametros.put( "empresa", Global.getRodape() );
        parametros.put( "usuario_data", usuario_data );
        parametros.put( "estado", estado );
        parametros.put( "setor", setor);
        parametros.put( "exercicio", String.valueOf( Global.exercicio ) );
        // total is complete here only because getDetalhes ran above. The double is boxed into a
        // Double for the map.
        parametros.put("total", this.total);
        parametros.put( "nome_orgao", this.orgaos );

        JasperPrint impressao = null;
        try {
            // Rows are read through the Tabela getters, so the template's field names must match
            // those properties.
            impressao = JasperFillManager.fillReport( getClass().getResourceAsStream("/rpt/CPorcamentoreceita.jasper"), parametros, ds );
            JRExporter exportador;
            if ( opcao == 1 ) {
               exportador = new JRPdfExporter();
            } else {
                exportador = new JRHtmlExporter();
            }            
            exportador.setParameter( JRExporterParameter.JASPER_PRINT, impressao );
            exportador.setParameter( JRExporterParameter.OUTPUT_FILE_NAME, outFileName );
            // The two HTML parameters set here have no effect when the PDF exporter was chosen.
            exportador.setParameter( JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE );
            exportador.setParameter( JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1" );
            exportador.exportReport();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE );
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
        try {
            transacao.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
  
    }
    
    /**
     * Rows come ordered by categoria, fonte and subalinea code. Grouping by code and name merges
     * accounts that share a code under different registros into one row, matching the per-code sums.
     */
    public List getDetalhes() {
        List lista = new ArrayList();
        try {
            // The inner finally closes stmt whether the loop ends or throws. The outer catch then
            // wraps any failure in RuntimeException.
            Statement stmt = transacao.createEddyStatement();
            try {

            // The joins climb ID_PARENTE from the ficha's account D: S is its parent, then A, R,
            // F, U and C. A ficha therefore needs six ancestors to appear. Fichas with a zero
            // budget are left out, and C is only joined, never selected.
            String sql = "select U.ID_RECEITA AS ID_CATEGORIA, U.NOME AS CATEGORIA, F.ID_RECEITA AS ID_FONTE,\n" +
                "F.NOME AS FONTE, S.ID_RECEITA, S.NOME AS SUBALINEA\n" +
                "from CONTABIL_FICHA_RECEITA FH\n" +
                "inner join CONTABIL_RECEITA D on D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = D.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA A on A.ID_REGRECEITA = S.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = A.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA F on F.ID_REGRECEITA = R.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA U on U.ID_REGRECEITA = F.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA C on C.ID_REGRECEITA = U.ID_PARENTE\n" +
                "where FH.VL_ORCADA <> 0 and FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where_sql + ") " + 
                "\ngroup by U.ID_RECEITA, U.NOME, F.ID_RECEITA, F.NOME, S.ID_RECEITA, S.NOME" +
                "\norder by U.ID_RECEITA, F.ID_RECEITA, S.ID_RECEITA";
            System.out.println(sql);
            ResultSet qry = stmt.executeQuery( sql );
            // Before the first next, JDBC's getRow returns 0, so the maximum is 0.
            progress.setMaxProgress( qry.getRow() );
            Tabela tab =null;
            double total3 = 0;
            while ( qry.next() ) {
               tab = new Tabela();
               tab.setCategoria( qry.getString("CATEGORIA") );
               tab.setGrupo( qry.getString("FONTE") );
               tab.setTitulo( qry.getString("SUBALINEA"));
               // Each row runs three more queries, for the subalinea, fonte and categoria sums.
               // Rows under the same fonte repeat the same level 2 and level 1 lookups. For
               // example, three subalineas under one fonte get three equal valor2 values, so each
               // line carries its parent sums.
               tab.setValor1( getOrcada(qry.getString("ID_CATEGORIA"), qry.getString("ID_RECEITA"), 3) );
               // Only the subalinea sums go into total, so fonte and categoria sums are not
               // counted twice.
               this.total +=  tab.getValor1();
               
               tab.setValor2( getOrcada(qry.getString("ID_CATEGORIA"),qry.getString("ID_FONTE"), 2) );
               tab.setValor3( getOrcada(qry.getString("ID_CATEGORIA"), qry.getString("ID_CATEGORIA"), 1) );
               
               lista.add(tab);
            }
            return lista;
            } finally {
                stmt.close();
            }
        } catch ( Exception e ) {
            throw new RuntimeException( e );
        }
    }
 
    /**
     * Sums VL_ORCADA over the fichas of the exercise and of the orgaos in where_sql. nivel
     * restricts the match to U's code (1), F's code (2) or S's code (3) equal to id; any other
     * nivel adds no code filter. The joins stop at U, without the C level that getDetalhes
     * requires. id_categoria must be non-null and at least two characters long, or substring
     * throws an exception that is not caught here.
     */
    private double getOrcada( String id_categoria, String id, int nivel ) {
        String where = "";
        if ( nivel == 1 ) {
            where = "\nand U.ID_RECEITA = " + Util.quotarStr(id);
        } else if ( nivel == 2 ) {
            where = "\nand F.ID_RECEITA = " + Util.quotarStr(id);
        } else if ( nivel == 3 ) {
            where = "\nand S.ID_RECEITA = " + Util.quotarStr(id);
        }
        // The first two characters of id_categoria choose an extra filter on U's code. Prefix 92
        // always keeps only U codes starting with 92, prefix 97 does so only from exercise 2015
        // on, and prefix 95 only up to 2016. Every other case, for example a categoria starting
        // with 11, keeps only U codes that do not start with 9.
        if ( id_categoria.substring(0, 2).equals("92") ) {
            where += "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'";
        } else if ( id_categoria.substring(0, 2).equals("97") && Global.exercicio >= 2015 ) {
            where += "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '97'";
        } else if ( id_categoria.substring(0, 2).equals("95") && Global.exercicio <= 2016 ) {
            where += "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95'";
        } else {
            where += "\nand SUBSTRING(U.ID_RECEITA FROM 1 FOR 1) <> '9'";
        }
        String sql = "select SUM(FH.VL_ORCADA) AS TOTAL\n" +
                "from CONTABIL_FICHA_RECEITA FH\n" +
                "inner join CONTABIL_RECEITA D on D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = D.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA A on A.ID_REGRECEITA = S.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = A.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA F on F.ID_REGRECEITA = R.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA U on U.ID_REGRECEITA = F.ID_PARENTE\n" +
                "where FH.ID_EXERCICIO = " + Global.exercicio + " AND " +
                "FH.ID_ORGAO IN (" + where_sql + ") " + where;

        ResultSet qry_tot;
        double total = 0;
        Statement stmt_tot = null;
        try {
            stmt_tot = transacao.createEddyStatement();
            qry_tot = stmt_tot.executeQuery(sql);
            // SUM over no rows is NULL, which getDouble reads as 0. An SQL error is printed and
            // also yields 0.
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if ( stmt_tot != null ) {
                try {
                    stmt_tot.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return total;
        
    }

    /**
     * Sums L.VALOR from CONTABIL_LANCTO_RECEITA, matching each entry to its ficha by ficha, orgao
     * and exercise. nivel filters on the numeric ID_REGRECEITA: 1 on U, 2 on F, and 3 on the
     * ficha's own account D, unlike getOrcada, which uses S and codes. The orgao must equal
     * Global.Orgao.id and also appear in where_sql, so only orgaos meeting both conditions count.
     */
    private double getArrecadada(int id, int nivel) {
        String where = "";
        if ( nivel == 1 ) {
            where = "\nand U.ID_REGRECEITA = " + id;
        } else if ( nivel == 2 ) {
            where = "\nand F.ID_REGRECEITA = " + id;
        } else if ( nivel == 3 ) {
            where = "\nand D.ID_REGRECEITA = " + id;
        } 
        String sql = "select SUM(L.VALOR) AS TOTAL\n" +
                "from CONTABIL_LANCTO_RECEITA L\n" +
                "inner join CONTABIL_FICHA_RECEITA FH on FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO\n" +
                "inner join CONTABIL_RECEITA D on D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                "inner join CONTABIL_RECEITA S on S.ID_REGRECEITA = D.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA A on A.ID_REGRECEITA = S.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA R on R.ID_REGRECEITA = A.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA F on F.ID_REGRECEITA = R.ID_PARENTE\n" +
                "inner join CONTABIL_RECEITA U on U.ID_REGRECEITA = F.ID_PARENTE\n" +
                "where FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                "and FH.ID_EXERCICIO = " + Global.exercicio + " AND " +
                "FH.ID_ORGAO IN (" + where_sql + ") " + where;
        
        ResultSet qry_tot;
        double total = 0;
        try {
            // SUM over no entries is NULL and reads as 0; an SQL error is printed and also returns
            // 0.
            qry_tot = transacao.createEddyStatement().executeQuery(sql);
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return total;
    }

   /**
    * One report line, read by the JasperReports data source through its getters. getDetalhes fills
    * categoria, grupo, titulo and valor1 to valor3. ficha and total1 to total3 keep their
    * defaults, null and 0.
    */
   public class Tabela {
	private String ficha;
	private String titulo;
        private String categoria;
        private String grupo;
        private double valor1;
        private double valor2;
        private double valor3;
        private double total1;
        private double total2;
        private double total3;

        public Tabela() {
        }

	public void setTitulo(String val) {
                this.titulo = val;
	}

	public String getTitulo() {
		return this.titulo;
	}

        public void setValor1(double val) {
                this.valor1 = val;
        }

        public double getValor1() {
                return this.valor1;
        }

        public void setValor2(double val) {
                this.valor2 = val;
        }

        public double getValor2() {
                return this.valor2;
        }

        public void setValor3(double val) {
                this.valor3 = val;
        }

        public double getValor3() {
                return this.valor3;
        }

        public double getTotal1() {
            return total1;
        }

        public void setTotal1(double total1) {
            this.total1 = total1;
        }

        public double getTotal2() {
            return total2;
        }

        public void setTotal2(double total2) {
            this.total2 = total2;
        }

        public double getTotal3() {
            return total3;
        }

        public void setTotal3(double total3) {
            this.total3 = total3;
        }

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }

        public String getGrupo() {
            return grupo;
        }

        public void setGrupo(String grupo) {
            this.grupo = grupo;
        }

        public String getFicha() {
            return ficha;
        }

        public void setFicha(String ficha) {
            this.ficha = ficha;
        }


    }
}
