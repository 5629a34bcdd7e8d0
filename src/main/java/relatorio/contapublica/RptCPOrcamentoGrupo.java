/*
 * Builds a report of budgeted expense per group account. getDetalhes reads one row per pair of a
 * top account C and a group account G, where G sits three levels above each ficha's own account.
 * getOrcada supplies each group's budgeted sum. exibirRelatorio fills the compiled report
 * CPorcamentogrupo.jasper with those rows and with the header data of Global.Orgao.id: name, state
 * and crest. It then writes the result to outFileName as PDF or HTML. The constructor opens the
 * transaction and the progress dialog that exibirRelatorio releases at the end, on both the
 * failing and the normal path.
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

public class RptCPOrcamentoGrupo  {
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Pasted inside FH.ID_ORGAO in (...) in both queries, so it must hold a list that SQL accepts
     * there.
     */
    private String where_sql = "";
    private Boolean ver_tela =  true;
    private EddyConnection transacao;
    /**
     * A value of 1 selects PDF export; any other value selects HTML.
     */
    private int opcao;
    private Object outFileName;
    /**
     * Passed only to the report parameter nome_orgao; the queries filter by where_sql instead.
     */
    private String orgaos;

    /**
     * Opens a fresh transaction from acessoDados for getDetalhes and getOrcada and shows an
     * indeterminate progress dialog over dlg. update(getGraphics()) paints the dialog at once,
     * before the blocking report work that follows on the same thread.
     */
    public RptCPOrcamentoGrupo( JDialog dlg, Acesso acessoDados, Object outFileName, int opcao, String condicao, String orgaos ) {
        this.acesso = acessoDados;
        this.opcao = opcao;
        this.outFileName = outFileName;
        this.where_sql = condicao;
        this.transacao = acessoDados.novaTransacao();
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible( true );
        progress.setIndeterminado( true );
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
        // If getDetalhes fails, the dialog and the transaction are released here before the
        // exception goes on, because the release at the end of the method is then skipped.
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
            // The result of next is not checked: with no row the reads throw, the catch logs the
            // error, and the header keeps an empty municipio and estado and no logo.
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
        
        // Reads as the user name, then " - ", then today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate( new java.util.Date() );

        Map parametros = new HashMap();
        parametros.put( "municipio", nome_orgao );
        // The logo key is left out of the map when there is no crest, so the report sees no value
        // rather than an empty image.
        if ( brasao_bytes != null ) parametros.put("logo", brasao.getImage());
        parametros.put( "empresa", Global.getRodape() );
        parametros.put( "usuario_data", usuario_data );
        parametros.put( "estado", estado );
        parametros.put( "setor", setor);
        parametros.put( "exercicio", String.valueOf( Global.exercicio ) );
        parametros.put( "nome_orgao", this.orgaos );
      
        JasperPrint impressao = null;
        try {
            // JRBeanCollectionDataSource reads each Tabela through its getters, so the template's
            // field names must match titulo, grupo and valor1.
            impressao = JasperFillManager.fillReport( getClass().getResourceAsStream("/rpt/CPorcamentogrupo.jasper"), parametros, ds );
            JRExporter exportador;
            if ( opcao == 1 ) {
               exportador = new JRPdfExporter();
            } else {
                exportador = new JRHtmlExporter();
            }            
            exportador.setParameter( JRExporterParameter.JASPER_PRINT, impressao );
            exportador.setParameter( JRExporterParameter.OUTPUT_FILE_NAME, outFileName );
            // These two parameters affect only the HTML exporter; the PDF exporter ignores them.
            exportador.setParameter( JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE );
            exportador.setParameter( JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1" );
            exportador.exportReport();
            System.out.println( "Created file: " + outFileName );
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
     * Each result row becomes one Tabela, with grupo set to C's code and name and titulo set to
     * G's code and name, each joined by a space. The joins climb ID_PARENTE from the ficha's
     * account D through E and M to G and C, so a ficha whose account has fewer than four ancestors
     * drops out. Rows come ordered by C code, then G code, and any failure is wrapped in
     * RuntimeException.
     */
    public List getDetalhes() {
        List lista = new ArrayList();
        try {
            Statement stmt = transacao.createEddyStatement();

            String sql = "select C.ID_DESPESA, C.NOME, G.ID_DESPESA AS ID_GRUPO, G.NOME AS GRUPO, SUM(FH.VL_ORCADA) AS TOTAL\n" +
                "from CONTABIL_FICHA_DESPESA FH\n" +
                "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n" +
                "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n" +
                "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n" +
                "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n" +
                "where FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") " +
                "\ngroup by C.ID_DESPESA, C.NOME, G.ID_DESPESA, G.NOME order by 1, 3";

            ResultSet qry = stmt.executeQuery( sql );
            // getRow is read before the first next, where JDBC returns 0, so the maximum is set to
            // 0.
            progress.setMaxProgress( qry.getRow() );
            Tabela tab =null;
            while ( qry.next() ) {
               tab = new Tabela();
               tab.setGrupo(qry.getString("ID_DESPESA") + " " + qry.getString("NOME"));
               tab.setTitulo(qry.getString("ID_GRUPO") + " " + qry.getString("GRUPO"));
               // valor1 comes from getOrcada, not from this query's TOTAL column. getOrcada
               // filters only on G.ID_DESPESA, so when one group code appears under two C
               // accounts, both rows show the sum over both.
               tab.setValor1( getOrcada(qry.getString("ID_GRUPO")) );
               
               lista.add(tab);
            }
            stmt.close();
            return lista;
        } catch ( Exception e ) {
            throw new RuntimeException( e );
        }
    }
    
    /**
     * Runs one query per call with the same joins and filters as getDetalhes plus the group code.
     * SUM over no rows is SQL NULL, which getDouble reads as 0. An SQL error is printed and also
     * yields 0, so a failed lookup appears as a zero amount. The statement is closed in finally
     * either way.
     */
    private double getOrcada( String id ) {
        String sql = "select SUM(FH.VL_ORCADA) AS TOTAL\n" +
                "from CONTABIL_FICHA_DESPESA FH\n" +
                "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n" +
                "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n" +
                "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n" +
                "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n" +
                "where FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") " +
                "\nand G.ID_DESPESA = " + Util.quotarStr(id);

        ResultSet qry_tot;
        double total = 0;
        Statement stmt_tot = null;
        try {
            stmt_tot = transacao.createEddyStatement();
            qry_tot = stmt_tot.executeQuery(sql);
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (stmt_tot != null) {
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
    * Bean for one report line. As an inner class, each instance holds a reference to its enclosing
    * report object.
    */
   public class Tabela {
	private String titulo;
        private String grupo;
        private double valor1;

        public Tabela() {
        }

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
                this.titulo = titulo;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
                this.grupo = grupo;
	}
        
        public double getValor1() {
                return valor1;
        }
        
        public void setValor1(double valor1) {
                this.valor1 = valor1;
        }
    }

}
