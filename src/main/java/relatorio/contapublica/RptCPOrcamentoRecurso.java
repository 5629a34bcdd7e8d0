/*
 * Produces the budgeted-expense report grouped by funding resource and application. getDetalhes
 * sums VL_ORCADA from CONTABIL_FICHA_DESPESA for each resource/application pair, limited to
 * Global.exercicio and the organs in where_sql, and wraps each row in a Tabela bean.
 * exibirRelatorio then reads the current organ's header data, builds the template parameters,
 * fills /rpt/CPorcamentorecurso.jasper and exports the result to outFileName as PDF or HTML. The
 * constructor opens the transaction and shows the progress dialog, and exibirRelatorio closes
 * both, so each instance serves a single exibirRelatorio call.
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

public class RptCPOrcamentoRecurso {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Text placed inside an SQL in (...) list compared with FH.ID_ORGAO, so it must hold one or
     * more organ ids already written as SQL literals and separated by commas; getDetalhes and
     * getOrcada both use it.
     */
    private String where_sql = "";    
    private Boolean ver_tela = true;
    /**
     * Opened in the constructor and closed at the end of exibirRelatorio, on both the normal path
     * and the failure path.
     */
    private EddyConnection transacao;    
    /**
     * Export format: 1 selects PDF, and every other value selects HTML.
     */
    private int opcao;    
    /**
     * Handed to the exporter as OUTPUT_FILE_NAME, so it names the file that gets written.
     */
    private Object outFileName;
    /**
     * Only shown through the template's nome_orgao parameter; the organ filter itself comes from
     * where_sql.
     */
    private String orgaos;

    public RptCPOrcamentoRecurso(JDialog dlg, Acesso a, Object outFileName, int opcao, String condicao, String orgaos) {
        acesso = a;
        this.opcao = opcao;
        this.outFileName = outFileName;
        where_sql = condicao;
        transacao = a.novaTransacao();
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.setIndeterminado(true);
        progress.update(progress.getGraphics());
        this.orgaos = orgaos;
    }

    /**
     * Loads the detail rows first, then the organ header, the parameters, the fill and the export,
     * and finally disposes the progress dialog and closes the transaction.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        String nome_orgao = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";

        List lista;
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

        //Put the report into a data source
        JRBeanCollectionDataSource ds =
                new JRBeanCollectionDataSource(lista);

        //Pega o nome do orgao atual
        sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If the organ lookup fails, the error is only printed and the header values keep
            // their empty defaults, so the report is still produced.
            qry.next();

            strorg = Util.mascarar("##.##.##", qry.getString(1));
            strorg += " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            nome_orgao = qry.getString(2);
            estado = qry.getString(5);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        //Carregador o brasa do orgao
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        //Pega o nome do usuario logado, acrescenta a data/hora
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        //Montando parametros
        Map parametros = new HashMap();
        parametros.put("municipio", nome_orgao);
        // Without a stored crest, the logo key is left out of the map instead of being given an
        // empty image.
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("nome_orgao", orgaos);

        //Montando o relatorio
        JasperPrint impressao = null;
        try {
            // The compiled template is read from the classpath, and the bean data source fills its
            // fields recurso, titulo and valor1 from the Tabela getters.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/CPorcamentorecurso.jasper"), parametros, ds);
            JRExporter exportador;
            if (opcao == 1) {
                exportador = new JRPdfExporter();
            } else  {
                exportador = new JRHtmlExporter();
            }
            //Exportando o relatorio
            exportador.setParameter(JRExporterParameter.JASPER_PRINT, impressao);
            exportador.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, outFileName);
            exportador.setParameter( JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE );
            exportador.setParameter( JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1" );
            exportador.exportReport();
        } catch (Exception e) {
            // Fill or export errors are shown in a dialog and printed, and execution continues so
            // the dialog and the transaction are still released.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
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
     * Returns one Tabela per resource/application pair, ordered by resource id and then by
     * application id. For example, two fichas of the same pair with VL_ORCADA 100 and 250 give a
     * single row with valor1 350, and fichas with VL_ORCADA 0 are excluded. The left joins keep
     * fichas whose resource or application has no CONTABIL_RECURSO match; such a label reads "null
     * null".
     */
    public List getDetalhes() {
        List lista = new ArrayList();
        Statement stmt = null;
        try {
            stmt = transacao.createEddyStatement();
            String sql = "select R.ID_RECURSO, R.NOME, A.ID_RECURSO as ID_APLICACAO, A.NOME AS APLICACAO, SUM(FH.VL_ORCADA) AS TOTAL\n"
                    + "from CONTABIL_FICHA_DESPESA FH\n"
                    + "left join CONTABIL_RECURSO R on R.ID_RECURSO = FH.ID_RECURSO\n"
                    + "left join CONTABIL_RECURSO A on A.ID_RECURSO = FH.ID_APLICACAO\n"
                    + "where FH.ID_EXERCICIO = " + Global.exercicio
                    + " and FH.ID_ORGAO in (" + where_sql + ") "
                    + "\nand FH.VL_ORCADA <> 0"
                    + "\ngroup by R.ID_RECURSO, R.NOME, A.ID_RECURSO, A.NOME"
                    + "\norder by 1, 3";
            ResultSet qry = stmt.executeQuery(sql);

            progress.setMaxProgress(qry.getRow());

            Tabela tab =  null;
            while (qry.next()) {
                                   
                tab = new Tabela();                                                                                                   
                tab.setRecurso(qry.getString("ID_RECURSO") + " " + qry.getString("NOME"));                
                tab.setTitulo(qry.getString("ID_APLICACAO") + " " + qry.getString("APLICACAO"));                 
                tab.setValor1(qry.getDouble("TOTAL"));
                lista.add(tab);
            }
        } catch (Exception e) {
            // Any failure, checked or unchecked, is rethrown unchecked so exibirRelatorio can
            // clean up; the statement is closed in finally either way.
            throw new RuntimeException(e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return lista;
    }

    /**
     * Sums VL_ORCADA for one application id, quoted as a string literal, under the same exercise
     * and organ filter. With no matching fichas, SUM yields SQL NULL, which getDouble reads as 0,
     * and an SQL error is printed and also gives 0.
     */
    private double getOrcada (String id) {
        String sql = "select SUM(FH.VL_ORCADA) AS TOTAL\n"
                    + "from CONTABIL_FICHA_DESPESA FH\n"
                    + "where FH.ID_EXERCICIO = " + Global.exercicio
                    + " and FH.ID_ORGAO in (" + where_sql + ") "
                    + "\nand FH.ID_APLICACAO = " + Util.quotarStr(id);
                    
                    
        double total = 0;
        try{
            ResultSet qry_tot =  transacao.createEddyStatement().executeQuery(sql);
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return total;
    }  
    
    /**
     * JavaBean row of the report: recurso and titulo hold id-plus-name labels and valor1 holds the
     * budgeted sum. The getter names must match the template's field names.
     */
    public class Tabela {                                                                                              
        private String titulo;
        private String recurso;        
        private double valor1;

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
        
    }    
}
