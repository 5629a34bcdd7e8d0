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
 * This file is one part of a larger class that builds the MCASP annex XII
 * report for outstanding payables. This part holds the report data source,
 * the constructors and the method that gathers parameters and shows or prints
 * the report. The members listed below are declared in the other parts.
 *
 * Used here, declared in other parts:
 *   public void preenchimento1(Map param)
 */
public class RptDemonsRestosPagarAnexoXII_1_MCASP {
    /**
     * Data source for the report's single detail row. Its only field, "listar", is a nested data
     * source over the same list, and any other field reads as null.
     */
    public class OrcamentarioDataSource 
    implements JRDataSource {        
        
        private List itens;
        /**
         * This starts at -1 so that the first next() call moves to item 0. An empty list makes the
         * first next() return false.
         */
        private int i=-1;
        
        public OrcamentarioDataSource(List arrayitens){
            this.itens = arrayitens;
        }        
        
        public boolean next() throws JRException {
            i++;
            return( i < itens.size() );
        }
        
        public Object getFieldValue( JRField campo ) throws JRException {
            
            if ( "listar".equals( campo.getName() ) ) {
                // This builds a new data source over the whole list on each call, not over the
                // current item.
                return new JRBeanCollectionDataSource(itens);
            }                
            
            return null;
        }
        
    }    
    
    private Acesso acesso;
    private DlgProgresso progress;    
    private String cmd = "";  
    private String ano;
    private int mes;
    private String orgao;
    private Boolean ver_tela = true;  
    
    private int id_exercicio = Global.exercicio;
    
    private double total_receita_c;
    private double total_receita_d;
    private double total_receita_e;
    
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

        progress = new DlgProgresso(null);
    }
    
    public RptDemonsRestosPagarAnexoXII_1_MCASP(Acesso conexao, boolean visualizar, int mes, String orgao_) {
        acesso = conexao;
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao_;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        progress.setMaxProgress(34);
    }
    
    /**
     * Exibe o relatório na tela ou o envia para a impressora.
     */
    public void exibirRelatorio() {
        String sql;

        InputStream gif_data;
        gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        // The header reads the organ from Global.Orgao.id, not from the orgao field.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;

        // If there is no row or the read fails, name, city, state and crest stay null and the
        // report is still built.
        try {
            qry.next();
            nome_orgao = qry.getString(1);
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

        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }

        parametros.put("municipio", cidade);

        // Only the exact code "010000" gives "Legislativo". Every other value, including a list of
        // codes, gives "Executivo".
        if (orgao.equals("010000")) {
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
        parametros.put("mes", Util.getNomeMes((byte)mes));
        
        // A month of 0 or less marks the report as accumulated rather than monthly.
        if ( mes > 0 ) {
            parametros.put("referencia", "MENSAL");
        } else {
            parametros.put("referencia", "ACUMULADO");
        }        

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }
        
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
        
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + listaOrgaos(orgao) + ") order by 1";

        qry = acesso.getQuery(sql);

        String nome_do_orgao = "";

        try {
            while (qry.next()) {
                // Each organ becomes one masked line, ordered by ID, and the lines are joined with
                // newlines.
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - "
                        + qry.getString(2) + "\n";
            }
        } catch (SQLException e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        parametros.put("nome_orgao", nome_do_orgao);
        
        // This runs after every header parameter is in the map and before the report is filled.
        preenchimento1(parametros);        
    
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = "+id_exercicio;           
        qry = acesso.getQuery( sql );
       
        try {

            HashMap fields = new HashMap();
            ArrayList<HashMap> lst_1 = new ArrayList<HashMap>();

           
            while (qry.next()) {

                HashMap fields_1 = new HashMap();

                fields_1.put("exercicio", qry.getString( 1 ) );                              

                lst_1.add(fields_1);
            }

            fields.put("listar", lst_1);

            ArrayList<HashMap> lst = new ArrayList<HashMap>();

            // The outer list holds one map, so the report gets exactly one row.
            lst.add(fields);

            OrcamentarioDataSource ds = new OrcamentarioDataSource(lst);                      
                        
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/bal_anexo12_1_Despesas.jasper"),parametros,ds);
            
            if ( ver_tela ) {
                // Passing false means closing the viewer does not exit the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing. In the viewer path it stays up
                // until dispose below.
                progress.setVisible( false );
                // Passing false means the report prints without a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
            
        } catch (Exception e) {
            // Any failure while filling, showing or printing ends here, and the progress dialog is
            // still disposed afterwards.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        
        progress.dispose();            
    }

    /**
     * Turns a comma-separated list of organ codes into an IN list. Each item is trimmed, one pair
     * of surrounding single quotes is removed, and the code is re-quoted with quotarStr. For
     * example, "'010000', 020000" becomes quotarStr("010000") + ", " + quotarStr("020000").
     */
    private static String listaOrgaos(String lista) {
        StringBuilder sb = new StringBuilder();
        for (String item : lista.split(",")) {
            String codigo = item.trim();
            // The length check keeps a lone "'" from being stripped to nothing.
            if (codigo.length() >= 2 && codigo.startsWith("'") && codigo.endsWith("'")) {
                codigo = codigo.substring(1, codigo.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(Util.quotarStr(codigo));
        }
        return sb.toString();
    }
}
