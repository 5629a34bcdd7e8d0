/*
 * Builds a report that, for each function and subfunction pair returned by the caller's SQL, sums
 * payments on commitments in the current exercicio and date range, split four ways: annulment or
 * not (ANULACAO 'S' or 'N'), and whether the commitment has a liquidation in account '212160201'
 * or in another account. The constructor stores the filters and opens a progress dialog.
 * exibirRelatorio calls getRelatorio, which runs cmd and the four summing queries per row and
 * wraps each row in a Tabela bean. It then adds the organ's header data and fills the compiled
 * Jasper report for viewing or printing.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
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

public class RptDespesasFuncaoRPSISTN {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * SQL run by getRelatorio; each result row must hold the function id at index 0, a function
     * label at 1, the subfunction id at 2 and a subfunction label at 3.
     */
    private String cmd = "";
    private String titulo = "";
    private String subtitulo = "";
    private String sql_tipo = "";
    private String sql_empe = "";
    private Boolean ver_tela = true;
    /**
     * data1 and data2 are pasted unquoted into "BETWEEN data1 AND data2", so each must already be
     * a complete SQL date literal, quotes included.
     */
    private String data1;
    private String data2;
    private boolean comQuebra;
    /**
     * Comma-separated list pasted into "fu.ID_FUNCAO IN (...)"; an empty string adds no filter,
     * while null makes condicao.equals throw in every summing query.
     */
    private String condicao;

    public RptDespesasFuncaoRPSISTN(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String subTitulo, String data1, String data2, boolean comQuebra, String condicao) {
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subTitulo;
        this.comQuebra = comQuebra;
        this.data1 = data1;
        this.data2 = data2;
        this.condicao = condicao;

        // The dialog is shown here, before any query runs, and stays open until exibirRelatorio
        // disposes it, so the constructor must always be followed by exibirRelatorio.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once, so its label is visible while the later queries keep the
        // calling thread busy.
        progress.update(progress.getGraphics());
        sql_tipo = "'EMR', 'ERA', 'SER', 'SRA'";
        sql_empe = "'EMR'";
    }

    /**
     * Runs every report query first through getRelatorio, then reads the organ header, fills the
     * report and finally closes the progress dialog; a fill or print failure is caught, so the
     * dialog is still disposed.
     */
    public synchronized void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Obtem os dados do orgao
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked: if no organ row exists, the getters throw, the
            // error is only logged, and orgao, cidade, estado and the logo stay null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                // The statement is taken from the result set so that both are closed, whether or
                // not the read succeeded.
                Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
        }

        // With no stored logo the icon has no image, so the "logo" parameter below is null.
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
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);

        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // If the compiled report is not on the classpath, input is null, fillReport fails, and
            // the user gets the error dialog.
            input = this.getClass().getResourceAsStream("/rpt/despesasfuncaoRPSISTN.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // The viewer is opened with exit-on-close off, so closing it does not end the
            // application; printing goes straight to the default printer with no print dialog.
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
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }


        progress.dispose();

    }

    /**
     * Issues one query for cmd plus four summing queries per row, so 3 rows cost 13 queries; the
     * list order follows the order of cmd's rows.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        Vector qry = acesso.getVector(cmd);
        // Steps run from 0 to size-1, so the last row fills the bar; for 5 rows the maximum is 4.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {

            progress.setProgress(i);

            Object itm[] = (Object[]) qry.get(i);

            Tabela tab=new Tabela();
            // For a row {"10", "Saude", "301", "Atencao Basica"} this gives funcao "10 - Saude"
            // and recurso "10.301 Atencao Basica".
            tab.setFuncao(Util.extrairStr(itm[0]) + " - " + Util.extrairStr(itm[1]));
            tab.setRecurso(Util.extrairStr(itm[0])+"."+itm[2]+" "+Util.extrairStr(itm[3]));            
            tab.setPagop(getPagoProcessado(Util.extrairStr(itm[0]), Util.extrairStr(itm[2])));
            tab.setPagonp(getPagoNaoProcessado(Util.extrairStr(itm[0]),Util.extrairStr(itm[2])));
            tab.setCanceladop(getCanceladoProcessado(Util.extrairStr(itm[0]),Util.extrairStr(itm[2])));
            tab.setCanceladonp(getCanceladoNaoProcessado(Util.extrairStr(itm[0]),Util.extrairStr(itm[2])));
            lista.add(tab);
        }
        return lista;
    }
    /**
     * Sums payments not flagged as annulments (ANULACAO 'N') whose commitment has at least one
     * liquidation whose application account ID_PLANO is '212160201'. The LEFT JOINs act like inner
     * joins here, because the WHERE clause tests fu and sf columns.
     */
    public double getPagoProcessado(String id_funcao, String sub_funcao) {
        // sf is the subfunction on the commitment's expense record and fu is its parent row
        // reached through ID_PARENTE, so both ids must match that parent-child pair.
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + "\nLEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA"
                 + " AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nLEFT join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\nLEFT join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE"
                + "\nWHERE fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                + "\nAND P.ID_EXERCICIO = " + Global.exercicio
                + (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")")
                + "\nAND P.DATA BETWEEN " + data1 + " AND " + data2
                + "\nAND EXISTS (SELECT 1 FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO"
                + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND PC.ID_PLANO = '212160201') AND P.ANULACAO = 'N'"
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA')";

        Vector v = acesso.getVector(sql);
        // An aggregate without GROUP BY always returns exactly one row, so index 0 exists; SUM
        // yields NULL when nothing matches, and Util.extrairDouble receives that value.
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Same filters as getPagoProcessado, except that the liquidation must use an account other
     * than '212160201'. A commitment with liquidations in both kinds of account meets both EXISTS
     * tests, so its payments are added to both columns.
     */
    public double getPagoNaoProcessado(String id_funcao, String sub_funcao) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA"
                + " AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\ninner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\ninner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE"
                + "\nWHERE fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                + "\nAND P.ID_EXERCICIO = " + Global.exercicio
                + (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")")
                + "\nAND P.DATA BETWEEN " + data1 + " AND " + data2
                + "\nAND EXISTS (SELECT 1 FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO"
                + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND PC.ID_PLANO <> '212160201') AND P.ANULACAO = 'N'"
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA')";

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }


     /**
      * Sums payment rows flagged as annulments (ANULACAO 'S') whose commitment has a liquidation
      * in an account other than '212160201'.
      */
     public double getCanceladoNaoProcessado(String id_funcao, String sub_funcao) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA"
                + " AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\ninner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\ninner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE"
                + "\nWHERE fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                + "\nAND P.ID_EXERCICIO = " + Global.exercicio
                + (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")")
                + "\nAND P.DATA BETWEEN " + data1 + " AND " + data2
                + "\nAND EXISTS (SELECT 1 FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO"
                + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND PC.ID_PLANO <> '212160201') AND (P.ANULACAO = 'S')"
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA')";

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Sums annulment rows (ANULACAO 'S') whose commitment has a liquidation in account
     * '212160201', the annulment counterpart of getPagoProcessado.
     */
    public double getCanceladoProcessado(String id_funcao, String sub_funcao) {
        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA"
                + " AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\ninner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO"
                + "\ninner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE"
                + "\nWHERE fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                + "\nAND P.ID_EXERCICIO = " + Global.exercicio
                + (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")")
                + "\nAND P.DATA BETWEEN " + data1 + " AND " + data2
                + "\nAND EXISTS (SELECT 1 FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO"
                + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND PC.ID_PLANO = '212160201') AND (P.ANULACAO = 'S')"
                + "\nAND E.TIPO_DESPESA IN ('EMR', 'SER', 'ERA', 'SRA')";

        Vector v = acesso.getVector(sql);
        return Util.extrairDouble(((Object[]) v.get(0))[0]);
    }

    /**
     * Row bean read by JRBeanCollectionDataSource through its getters, so the property names
     * funcao, recurso, pagop, pagonp, canceladop and canceladonp must match the field names in the
     * compiled report.
     */
    public class Tabela {
      private String recurso;
      private String funcao;
      private double pagonp;
      private double pagop;
      private double canceladonp;
      private double canceladop;

    

    public String getFuncao() {
        return funcao;
    }

    public void setFuncao(String funcao) {
        this.funcao = funcao;
    }

    public String getRecurso() {
        return recurso;
    }

    public void setRecurso(String recurso) {
        this.recurso = recurso;
    }

    /**
     * Holds the getCanceladoNaoProcessado sum for this row.
     */
    public double getCanceladonp() {
        return canceladonp;
    }

    public void setCanceladonp(double canceladonp) {
        this.canceladonp = canceladonp;
    }

    /**
     * Holds the getCanceladoProcessado sum for this row.
     */
    public double getCanceladop() {
        return canceladop;
    }

    public void setCanceladop(double canceladop) {
        this.canceladop = canceladop;
    }

    /**
     * Holds the getPagoNaoProcessado sum for this row.
     */
    public double getPagonp() {
        return pagonp;
    }

    public void setPagonp(double pagonp) {
        this.pagonp = pagonp;
    }

    /**
     * Holds the getPagoProcessado sum for this row.
     */
    public double getPagop() {
        return pagop;
    }

    public void setPagop(double pagop) {
        this.pagop = pagop;
    }
   
    }
}
