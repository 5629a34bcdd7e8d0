/*
 * Builds a budget report by função and subfunção and exports it to PDF or HTML with JasperReports.
 * The constructor opens a transaction and shows a progress dialog. exibirRelatorio calls
 * getDetalhes, reads the heading órgão and fills /rpt/CPorcamentofuncao.jasper. getDetalhes groups
 * budgeted ficha values by parent função and child subfunção, and for each pair getOrcada sums the
 * budgeted value again with its own query. There is no month period; everything covers the whole
 * Global.exercicio.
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

public class RptCPOrcamentoFuncao {
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Inserted verbatim inside "in (...)" in both queries, so it must be a comma-separated list of
     * órgão ids as SQL literals.
     */
    private String where_sql = "";
    private Boolean ver_tela = true;
    private EddyConnection transacao;
    /**
     * The value 1 selects PDF, and any other value selects HTML.
     */
    private int opcao;
    private Object outFileName;
    private String orgaos;

    /**
     * Opens the transaction shared by all queries of this instance, and paints the progress dialog
     * immediately through the update call.
     */
    public RptCPOrcamentoFuncao(JDialog dlg, Acesso acesso, Object outFileName, int opcao, String condicao, String orgaos) {
        this.acesso = acesso;
        this.opcao = opcao;
        this.outFileName = outFileName;
        this.where_sql = condicao;
        transacao = acesso.novaTransacao();
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setIndeterminado(true);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        this.orgaos = orgaos;
    }
    
    /**
     * Same sequence as the unit report: rows, heading órgão, fill, export, then release of the
     * dialog and the transaction.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String nome_orgao = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";        
                
        List lista;
        // A failure in getDetalhes releases the dialog and the transaction before the exception is
        // rethrown to the caller.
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
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        // Missing órgão data is only logged, and the heading fields stay empty.
        try {
            qry.next();
            strorg = Util.mascarar("##.##.##", qry.getString(1));
            strorg += " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            nome_orgao = qry.getString(2);
            estado = qry.getString(5);
        } catch(Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        Map parametros = new HashMap();

        parametros.put("municipio", nome_orgao);
        if (brasao_bytes != null) parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        // Only the exercise goes here, with no period label in front.
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("nome_orgao", this.orgaos);
        
        JasperPrint impressao = null;
        try {
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/CPorcamentofuncao.jasper"), parametros, ds);
            JRExporter exportador;
            if (opcao == 1) exportador = new JRPdfExporter();
            else exportador = new JRHtmlExporter();

            exportador.setParameter(JRExporterParameter.JASPER_PRINT, impressao);
            exportador.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, outFileName);
            exportador.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
            exportador.setParameter(JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1");

            exportador.exportReport();
        } catch(Exception e) {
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
     * Returns one Tabela per função/subfunção pair, ordered by função id and then subfunção id.
     * Unlike the unit report, the ids are printed without a mask.
     */
    public List getDetalhes() {
        List lista = new ArrayList();
        try {
            Statement stmt = transacao.createEddyStatement();
            // S is the função row linked from the ficha by ID_REGFUNCAO, and F is its parent
            // through ID_PARENTE. Fichas whose função has no parent are excluded by the inner
            // join.
            String sql = "select F.ID_FUNCAO, F.NOME, S.ID_FUNCAO AS ID_SUB, S.NOME AS SUB, SUM(FH.VL_ORCADA) AS TOTAL" +
                        "\nfrom CONTABIL_FICHA_DESPESA FH" +
                        "\ninner join CONTABIL_FUNCAO S on S.ID_REGFUNCAO = FH.ID_REGFUNCAO" +
                        "\ninner join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = S.ID_PARENTE" +
                        "\nwhere FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") " +
                        "\ngroup by F.ID_FUNCAO, F.NOME, S.ID_FUNCAO, S.NOME" +
                        "\norder by 1, 3";

            ResultSet qry = stmt.executeQuery(sql);
            progress.setMaxProgress(qry.getRow());
            Tabela tab = null;
            while (qry.next()) {
                tab = new Tabela();
                tab.setFuncao(qry.getString("ID_FUNCAO") + " " + qry.getString("NOME"));
                tab.setTitulo(qry.getString("ID_SUB") + " " + qry.getString("SUB"));
                // valor1 comes from getOrcada, which matches by the ID_FUNCAO codes, instead of
                // from the grouped TOTAL column.
                tab.setValor1(getOrcada(qry.getString("ID_FUNCAO"), qry.getString("ID_SUB")));
                lista.add(tab);
            }
            stmt.close();
            return lista;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    } 
    
    /**
     * Sums VL_ORCADA for one subfunção code under one função code. A sum over no fichas is NULL,
     * which getDouble reads as 0. Unlike the unit report's total helper, an SQLException here is
     * rethrown and aborts getDetalhes, and with it the whole report.
     */
    private double getOrcada(String id_funcao, String id_sub) {
        String sql = "select SUM(FH.VL_ORCADA) AS TOTAL" +
            "\nfrom CONTABIL_FICHA_DESPESA FH" +
            "\ninner join CONTABIL_FUNCAO S on S.ID_REGFUNCAO = FH.ID_REGFUNCAO" +
            "\ninner join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = S.ID_PARENTE" +
            "\nwhere FH.ID_EXERCICIO = " + Global.exercicio + " and FH.ID_ORGAO in (" + where_sql + ") " +
            "\nand S.ID_FUNCAO = " + Util.quotarStr(id_sub) +
            "\nand F.ID_FUNCAO = " + Util.quotarStr(id_funcao);
        
        double total = 0;
        try {
            Statement stmt_tot = transacao.createEddyStatement();
            try {
                ResultSet qry_tot = stmt_tot.executeQuery(sql);
                qry_tot.next();
                total = qry_tot.getDouble("TOTAL");
            } finally {
                stmt_tot.close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return total;
    }
    /**
     * Row bean read by JRBeanCollectionDataSource through its getters, so titulo, funcao and
     * valor1 must match the template's field names.
     */
    public class Tabela {
        private String titulo;
        private String funcao;
        private double valor1;

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getFuncao() {
            return funcao;
        }

        public void setFuncao(String funcao) {
            this.funcao = funcao;
        }

        public double getValor1() {
            return valor1;
        }

        public void setValor1(double valor1) {
            this.valor1 = valor1;
        }
    }     
}
