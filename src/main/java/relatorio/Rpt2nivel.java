/*
 * Builds a budget execution report grouped by function and subfunction, then either shows it in a
 * JasperReports viewer or sends it straight to the printer. The constructor stores the connection,
 * the row SQL, the subtitle and the date window, and shows a progress dialog right away.
 * exibirRelatorio calls getRelatorio, which runs the caller's SQL and, for each returned row, runs
 * several aggregate queries for that subfunction. These queries cover credits plus budget,
 * original budget, commitments, liquidations, payments and two child-flagged liquidation totals.
 * All helpers share data1, data2, Global.Orgao.id and Global.exercicio as filters, and
 * exibirRelatorio disposes the progress dialog at the end.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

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

public class Rpt2nivel {

    /**
     * Connection used by every query in the class, both through getMatrizPura and getQuery.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Row SQL for getRelatorio. Each result row must have the function label, the subfunction
     * label and the subfunction id in its first three columns.
     */
    private String cmd = "";
    private String subtitulo = "";
    private String titulo = "";
    /**
     * True opens a JasperViewer window; false prints directly with no print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * Date strings converted through Util.parseSqlDate for the current SGBD. Every aggregate
     * helper except getOrcada uses them as the BETWEEN bounds.
     */
    private String data1;
    private String data2;

    /**
     * The progress dialog is made visible here, before any data is read, so exibirRelatorio must
     * follow; otherwise nothing disposes it.
     */
    public Rpt2nivel(Acesso conexao, Boolean visualizar, String sql, String subtitulo, String pData1, String pData2) {
        acesso = conexao;
        ver_tela = visualizar;
        cmd = sql;
        this.subtitulo = subtitulo;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label shows while the calling thread keeps working.
        progress.update(progress.getGraphics());
        data1= pData1;
        data2=pData2;
    }

    public void exibirRelatorio() {
        String setor = null;
        String estado = null;
        String orgao = null;
        // Rows are built before the organ lookup, so the progress bar advances through all the
        // per-row queries first.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, CNPJ, ENDERECO, CEP FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Only the first row is read. If no organ matches, next() returns false and getString
            // throws; the catch then leaves orgao null and brasao_bytes null.
            qry.next();
            orgao = qry.getString(1);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                qry.close();
            } catch (Exception e) {
            }
        }
        // With no crest bytes the icon stays empty, so the "logo" parameter receives its image,
        // which may be null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new java.util.Date());
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("setor", setor);
        parametros.put("subtitulo", subtitulo);
        // Map.put replaces existing keys, so the second values for "empresa" and "usuario_data"
        // are the ones the report receives: usuario_data becomes today's date, a dash, then the
        // user name.
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", Util.hoje() + " - " + Global.Usuario.nome);
        parametros.put("ano", String.valueOf(Global.exercicio));
        JasperPrint impressao = null;
        try {
            // The compiled template is loaded from the classpath. If it is absent, a null stream
            // reaches fillReport and the failure lands in the catch below.
            InputStream input = this.getClass().getResourceAsStream("/rpt/relatorioOCA2.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // In print mode the dialog is hidden before printing; in view mode it stays until
                // the dispose after the try.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e.getMessage());
        }
        // Runs after both success and failure, because the catch does not rethrow.
        progress.dispose();

    }

    /**
     * Each map's keys must match the field names in the template. Every row triggers seven helper
     * queries, so the total query count is seven times the row count.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        Vector qry = acesso.getMatrizPura(cmd);
        // The maximum is size minus one so the last loop index reaches it exactly; with an empty
        // result the loop never runs.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Map tab = new HashMap();
            tab.put("funcao", Util.extrairStr(itm[0]));
            tab.put("subfuncao", Util.extrairStr(itm[1]));        
            // The id goes unquoted into most helper queries, so the third column must hold a
            // numeric id. Alias "S" applies the filter to the subfunction join.
            tab.put("dotacao", getDotacao(Util.extrairStr(itm[2]), "S"));
            tab.put("orcado", getOrcada(Util.extrairStr(itm[2])));
            tab.put("empenhado", getEmpenhado(Util.extrairStr(itm[2]), "S"));
            tab.put("processado", getLiquidacao(Util.extrairStr(itm[2]), "S"));
            tab.put("pago", getPagamentoF(Util.extrairStr(itm[2]), "S"));
            // Example: a ficha with VL_EXCLUSIVO 40 and one liquidation of 500 in the window
            // contributes 200 here.
            double valorNaoExclusivo=getNaoExclusivoF(Util.extrairStr(itm[2]), "S");
            tab.put("ocaNaoEx",valorNaoExclusivo);
            
            // This helper takes the id as an int via extrairInteiro and quotes it, unlike the
            // string-based helpers.
            double valorExclusivo= getExclusivoF(Util.extrairInteiro(itm[2]), "S");
            tab.put("ocaEx", valorExclusivo);
            
            lista.add(tab);
        }
        return lista;
    }

    //pegar valor orçado da função / subfunção
    public double getOrcada(String id_regfuncao) {
        // Unlike getDotacao's second query, this one has no date window and no TIPO_FICHA filter.
        // SUM without GROUP BY always returns exactly one row, so get(0) exists even when nothing
        // matches.
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH  \n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND FH.ID_EXERCICIO = " + Global.exercicio
                + " AND S.ID_REGFUNCAO = " + id_regfuncao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns credits dated inside the window plus the original budget, both limited to fichas of
     * type O, S, E or X. Example: VL_ORCADA 1000 and credits of 250 in the window give 1250.
     */
    public double getDotacao(String id_regfuncao, String alias) {

        // The alias picks which joined CONTABIL_FUNCAO copy is filtered: S is the subfunction and
        // F is its parent.
        String condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + id_regfuncao;

        String sql = "SELECT SUM(C.VALOR) "
                + " FROM CONTABIL_CREDITO C "
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE"
                + " WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "and C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND C.ID_EXERCICIO = " + Global.exercicio + " AND C.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;
        // The credit query joins fichas on ficha, organ and exercise, so each credit is matched to
        // the ficha of its own year.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        double vl_atualizado = Util.extrairDouble(lin[0]);
        sql = "SELECT SUM(FH.VL_ORCADA) "
                + "  FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE"
                + " WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "and FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND FH.ID_EXERCICIO = " + Global.exercicio + condicao;

        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double vl_orcada = Util.extrairDouble(lin[0]);
        // Each SUM can be NULL when no rows match; extrairDouble converts each value before the
        // two are added.
        return vl_atualizado + vl_orcada;
    }

    //pegar valor pago da função / subfunção
    public double getPagamentoF(String id_regfuncao, String alias) {
        String condicao = "";

        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + id_regfuncao;

        String sql = "SELECT SUM(P.VALOR) "
                + "FROM CONTABIL_EMPENHO E "
                + "INNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + " AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Restricted to fichas with CRIANCA = 'S' that are not exclusive, where a NULL EXCLUSIVO
     * counts as not exclusive. VL_EXCLUSIVO is applied as a percentage of each liquidation value.
     */
    public double getNaoExclusivoF(String id_regfuncao, String alias) {
        String condicao = "";
        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + id_regfuncao;
     
        // Returns one row per liquidation instead of a SUM; the loop below adds them up in Java.
        String sql = "SELECT  (FH.VL_EXCLUSIVO * L.VALOR)/100 "
                + "FROM CONTABIL_LIQUIDACAO L "
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH  "
                + "ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND FH.CRIANCA = 'S' AND (FH.EXCLUSIVO = 'N' OR FH.EXCLUSIVO IS NULL) "
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + "\nAND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;
        ResultSet rs = acesso.getQuery(sql);
        double soma = 0;
        try {
            // JDBC getDouble returns 0 for SQL NULL, so a NULL VL_EXCLUSIVO adds nothing. Any
            // exception ends the loop silently and returns the partial sum.
            while (rs.next()) {
                soma = soma +rs.getDouble(1);
            }
        } catch (Exception e) {
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return soma;
    }
    
    /**
     * Sums whole liquidation values, with no percentage applied, for fichas marked both CRIANCA
     * and EXCLUSIVO 'S', within the date window.
     */
    public double getExclusivoF(int id_regfuncao, String alias) {
        String condicao = "";  
        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(Integer.valueOf(id_regfuncao));
        String sql = "SELECT SUM(L.VALOR)"
                + "FROM CONTABIL_LIQUIDACAO L "
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH  "
                + "ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND FH.CRIANCA = 'S' AND FH.EXCLUSIVO = 'S' "
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + " AND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd())+ " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())  + condicao;
        Vector qry =acesso.getMatrizPura(sql);
        // Returns 0 when the query yields no rows. Otherwise the single SUM row is converted.
        if(qry.size()>0){
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
        }else{
        return 0;
      }
    }

    /**
     * Only expense types EMO and EOA are counted here, filtered by commitment date, while payments
     * and liquidations also include SEO and SOA.
     */
    public double getEmpenhado(String id_regfuncao, String alias) {
        String condicao = "";

        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + id_regfuncao;

        String sql = "SELECT SUM(E.VALOR)\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA')" + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
     //pegar valor liquidado função / subfuncao
    public double getLiquidacao(String id_regfuncao, String alias) {
        String condicao = "";
        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + id_regfuncao;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio
                + "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND L.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " and " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    
    
}
