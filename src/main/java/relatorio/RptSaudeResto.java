/*
 * Builds and shows or prints a health report on leftover commitment payments for a date range and
 * a set of orgao ids. The constructor stores the dates and the id list, opens a transaction and
 * shows a progress dialog. exibirRelatorio then reads the current orgao's name, crest, city and
 * state into Jasper parameters and calls getQuadro1. getQuadro1 runs eight sum queries on that
 * transaction, stores the totals as parameters a1..a4 and b1..b4, and closes the transaction.
 * Finally the compiled sauderesto.jasper template is filled and either opened in a viewer or sent
 * straight to the printer.
 */
package relatorio;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptSaudeResto {

    private Acesso acesso;
    private DlgProgresso progress;
    private int trimestre;
    private String exercicio;
    private String orgao;
    private EddyConnection transacao;
    /**
     * When true the filled report opens in a JasperViewer window; when false it goes straight to
     * the printer without a print dialog.
     */
    private Boolean ver_tela = true;
    private String data1;
    private String data2;
    /**
     * Pasted verbatim inside "IN (...)" in every query, so it must be a comma-separated list that
     * is valid SQL there; an empty string makes each query invalid.
     */
    private String where = "";

    /**
     * data1 and data2 are only concatenated into the report title and converted with
     * Util.parseSqlDate, so they must be in the format that method accepts.
     */
    public RptSaudeResto(Dialog dlg, Acesso a, boolean visualizar, String data1, String data2, String condicao) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.exercicio = exercicio;
        this.data1 = data1;
        this.data2 = data2;
        where = condicao;

        // getQuery calls use the shared access object; only the eight totals in getQuadro1 run on
        // this transaction, which getQuadro1 closes.
        transacao = acesso.novaTransacao();

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once so the label shows before the long queries block the thread.
        progress.update(progress.getGraphics());
    }

    /**
     * Must run at most once per instance, because getQuadro1 closes the transaction opened in the
     * constructor and a second run would query a closed transaction.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;

        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        //OBTEM ORGAO
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no orgao row is found, the next getString throws; the catch only logs it, so
            // orgao, cidade and estado stay null and the report still runs.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        // Without a stored crest the parameter "logo" gets the image of an empty ImageIcon, which
        // is null.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // All figures in the report come from this map; the parameter names must match those
        // declared in sauderesto.jasper.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("titulo", "PERÍODO: " + data1 + " A " + data2);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        // On failure the progress dialog is disposed before rethrowing, so it does not stay on
        // screen after an error in the totals.
        try {
            getQuadro1(parametros);
        } catch (RuntimeException e) {
            progress.dispose();
            throw e;
        }

        // Serves only as the data source row set: one row when the current exercise exists, none
        // otherwise, while the values shown come from the parameters.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/sauderesto.jasper"), parametros, jrRS);
            // In print mode the progress dialog is hidden first so it does not cover the print
            // job.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Errors in filling, viewing or printing are only reported to the user and logged; the
            // method then continues and disposes the dialog normally.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Each query is followed by next() and getDouble(1). SUM over no rows returns SQL NULL, which
     * getDouble reads as 0, so an empty period yields 0.0 rather than an error. Any failure is
     * wrapped in a RuntimeException, and the transaction is closed in every case.
     */
    public void getQuadro1(Map param) {
        String whereSql1;
        // Chooses the filter for the variation queries by exercise year. For example, with
        // exercise 2012 whereSql1 is "V.ID_FICHA IN (50, 54)", and with 2013 it also accepts plan
        // account 631990000 through the left-joined CONTABIL_PLANO_CONTA.
        if (Global.exercicio < 2013) {
            whereSql1 = "V.ID_FICHA IN (50, 54)";
        } else {
            whereSql1 = "(p.ID_PLANO IN ('631990000') or V.ID_FICHA IN (50, 54))";
        }

        String whereSql2;
        if (Global.exercicio < 2013) {
            whereSql2 = "V.ID_FICHA IN (8, 53)";
        } else {
            whereSql2 = "(p.ID_PLANO IN ('632910100') or V.ID_FICHA IN (8, 53))";
        }

        int i = 0;

        String sql = "";

        progress.setMaxProgress(20);

        try {

            // a1 is the sum of payments in the period on commitments of the four listed types that
            // have a liquidation dated in a year before the current exercise, limited to resource
            // codes starting with 013 or 913.
            sql = "SELECT SUM(P.VALOR)\n"
                    + "FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA', 'ERA')\n"
                    + "AND E.ID_REGEMPENHO IN (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L\n"
                    + "WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ")"
                    + "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(P.ID_RECURSO FROM 1 FOR 3) IN ('013', '913') AND P.ID_ORGAO IN (" + where + ")";
            
            System.out.println(sql);

            // Each statement is closed right after its single value is read, so only one is open
            // on the transaction at a time.
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("a1", qry.getDouble(1));
            qry.getStatement().close();

            // a2 is the complement of a1: the same payments, but on commitments with no
            // liquidation in an earlier year. The extra joins to ficha and orgao require matching
            // rows, so they can narrow the set.
            sql = "SELECT SUM(P.VALOR)\n"
                    + "FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA', 'ERA')\n"
                    + "AND E.ID_REGEMPENHO NOT IN (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L\n"
                    + "WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ")"
                    + "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(P.ID_RECURSO FROM 1 FOR 3) IN ('013', '913') AND P.ID_ORGAO IN (" + where + ")";
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("a2", qry.getDouble(1));
            qry.getStatement().close();

            // a3 sums variations in the period on EMR commitments that have any liquidation, using
            // the whereSql2 filter and application codes starting with 013 or 913. The "* -1"
            // reverses the sign of the stored values, so a stored total of -500 is reported as
            // 500.
            sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                    + "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                    + "WHERE " + whereSql2 + "\nAND E.ID_REGEMPENHO in (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L"
                    + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO)" + " AND E.TIPO_DESPESA = 'EMR'"
                    + "\nAND V.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) IN ('013', '913') AND V.ID_ORGAO IN (" + where + ")";
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("a3", qry.getDouble(1));
            qry.getStatement().close();

            // a4 is the same as a3, but for EMR commitments with no liquidation at all, and it
            // uses the whereSql1 filter.
            sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                    + "WHERE  " + whereSql1 + "\nAND E.ID_REGEMPENHO not in (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L"
                    + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO)" + " AND E.TIPO_DESPESA = 'EMR'"
                    + "\nAND V.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 3) IN ('013', '913') AND V.ID_ORGAO IN (" + where + ")";
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("a4", qry.getDouble(1));
            qry.getStatement().close();

            // b1 to b4 repeat a1 to a4 in the same order, but match the first four characters of
            // the resource or application code against the four listed prefixes instead of three.
            sql = "SELECT SUM(P.VALOR)\n"
                    + "FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA', 'ERA')\n"
                    + "AND E.ID_REGEMPENHO IN (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L\n"
                    + "WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ")"
                    + "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(P.ID_RECURSO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND P.ID_ORGAO IN (" + where + ")";
            
            System.out.println(sql);
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("b1", qry.getDouble(1));
            qry.getStatement().close();

            sql = "SELECT SUM(P.VALOR)\n"
                    + "FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMR', 'SER', 'SRA', 'ERA')\n"
                    + "AND E.ID_REGEMPENHO NOT IN (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L\n"
                    + "WHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO AND EXTRACT(YEAR FROM L.DATA) < " + Global.exercicio + ")"
                    + "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(P.ID_RECURSO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND P.ID_ORGAO IN (" + where + ")";
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("b2", qry.getDouble(1));
            qry.getStatement().close();

            sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"
                    + "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                    + "WHERE " + whereSql2 + "\nAND E.ID_REGEMPENHO IN (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L"
                    + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO)" + " AND E.TIPO_DESPESA = 'EMR'"
                    + "\nAND V.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND V.ID_ORGAO IN (" + where + ")";
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            param.put("b3", qry.getDouble(1));
            qry.getStatement().close();

            sql = "SELECT SUM(V.VALOR) * -1 FROM CONTABIL_VARIACAO V \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                    + "left join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                    + "left join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO\n"
                    + "WHERE  " + whereSql1 + "\nAND E.ID_REGEMPENHO not in (SELECT L.ID_REGEMPENHO FROM CONTABIL_LIQUIDACAO L"
                    + "\nWHERE L.ID_REGEMPENHO = E.ID_REGEMPENHO)" + " AND E.TIPO_DESPESA = 'EMR'"
                    + "\nAND V.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 4) IN ('0530', '9530', '0230', '9230') AND V.ID_ORGAO IN (" + where + ")";
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            // b4 is the last total; after this the map holds all eight values that exibirRelatorio
            // passes to the template.
            param.put("b4", qry.getDouble(1));

            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // Runs on both success and failure, so this instance's transaction can't be reused
                // after the first call.
                transacao.close();
            } catch (Exception e) {
                System.out.println("Falha ao fechar transacao. " + e);
            }
        }

    }

}
