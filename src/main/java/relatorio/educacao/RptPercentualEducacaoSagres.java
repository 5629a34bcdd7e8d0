/*
 * Builds a Jasper report of revenue and payment totals for the current organ and exercise,
 * cumulative from January through a reference month, and either shows it in a viewer or sends it
 * to the printer. The constructor opens a database transaction and shows a progress dialog.
 * exibirRelatorio reads the organ's header data and calls getRelatorio, which runs six aggregate
 * queries on that transaction and stores their totals in the shared parameter map. It then fills
 * the compiled report with that map over a one-row data source. getRelatorio closes the
 * transaction, and exibirRelatorio disposes the progress dialog on both its normal and failure
 * paths.
 */
package relatorio.educacao;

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

public class RptPercentualEducacaoSagres {

    private Acesso acesso;
    private DlgProgresso progress;
    private int trimestre;
    private String exercicio;
    private String orgao;
    private EddyConnection transacao;
    /**
     * True opens a JasperViewer window; false hides the progress dialog and prints directly.
     */
    private Boolean ver_tela = true;
    /**
     * Month label used as the first half of the report title.
     */
    private String nome_mes = "";
    /**
     * Last month included in every total: each query keeps rows whose month is less than or equal
     * to it, so 3 covers January through March.
     */
    private int referencia;

    public RptPercentualEducacaoSagres(Dialog dlg, Acesso acessoEntrada, boolean visualizar, int referencia, String mes) {
        acesso = acessoEntrada;
        ver_tela = visualizar;
        exercicio = exercicio;
        this.referencia = referencia;
        this.nome_mes = mes;
        // The transaction used by getRelatorio; the constructor is the only place it is opened,
        // and getRelatorio closes it.
        transacao = acesso.novaTransacao();
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the dialog's label is drawn before the slow query work
        // starts.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {

        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        // Header lookup for the organ in Global.Orgao.id; the columns are read by position, so
        // their order in the SELECT matters.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;

        try {
            // If there is no row or the read fails, the header values stay null and the report is
            // still produced with blank fields; the error is only printed.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();

        // With no stored image the icon stays empty, so the "logo" parameter is null.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the user's name, a dash, then the current date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new java.util.Date());

        Map parametros = new HashMap();

        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // setor is never assigned, so this parameter is always null.
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", this.nome_mes + "/" + String.valueOf(Global.exercicio));

        // Must run before the fill, since it adds the computed sums to this same map. Exceptions
        // thrown there are rethrown here once the progress dialog is disposed.
        try {
            // Fills the a111, a17, a19, a91, a9 and aO* parameters, so it must run before
            // fillReport reads the map.
            getRelatorio(parametros);
        } catch (RuntimeException e) {
            progress.dispose();
            throw e;
        }

        // At most one row comes back. It only drives the report's detail band, and every figure
        // comes from the parameters.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;

        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        InputStream rpt = getClass().getResourceAsStream("/rpt/percentual_educacao_origem.jasper");

        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            impressao = JasperFillManager.fillReport(
                    rpt,
                    parametros,
                    jrRS);

            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden first; passing false to printReport sends the job
                // to the default printer without a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while filling, viewing or printing ends here with a generic message. The
            // stream is still closed in finally, and the progress dialog is disposed below.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            try {
                if (rpt != null) {
                    rpt.close();
                }
            } catch (Exception ex) {
            }
        }
        progress.dispose();
    }

    /**
     * Runs six queries, each filtered by Global.exercicio, Global.Orgao.id and months up to
     * referencia, and stores the results as Doubles under the keys a111, a17, a19, a91, a9 and one
     * aO key per payment origin. On any failure it closes the transaction and rethrows the cause
     * wrapped in a RuntimeException.
     */
    @SuppressWarnings("empty-statement")
    public void getRelatorio(Map parametros) {
        ResultSet qry = null;
        // One step for each of the six queries below.
        progress.setMaxProgress(6);
        double a111 = 0d;
        double a17 = 0d;
        double a19 = 0d;
        double a91 = 0d;
        double a9 = 0d;
        try {
            // The joins climb six levels of CONTABIL_RECEITA through ID_PARENTE, from the fiche's
            // own revenue D up to C. An entry counts only if the whole chain exists. Here the
            // filter is on the code of level R, whose first three characters must be '111'.
            String sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                    + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND SUBSTRING(R.ID_RECEITA FROM 1 FOR 3) = '111'"
                    + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia;
            qry = transacao.createEddyStatement().executeQuery(sql);
            // An aggregate without GROUP BY always returns exactly one row. SUM over no rows is
            // NULL, which getDouble reads as 0, so a month with no matching entries yields 0.0.
            qry.next();
            a111 = qry.getDouble(1);
            parametros.put("a111", a111);
            // Each statement is closed before the next query is created on the same transaction.
            qry.getStatement().close();

            
            // a17 selects entries whose level-S revenue code begins with one of the listed
            // eight-character prefixes.
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                    + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('17210102', '17210105', '17213600', '17213600', '17220102', '17220104', '17210901')"
                    + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia;
            System.out.println(sql);
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            a17 = qry.getDouble(1);
            parametros.put("a17", a17);
            qry.getStatement().close();

            
            // a19 uses six-character prefixes of the level-S code from the listed set.
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                    + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) IN ('191101', '191120', '191103', '191138', "
                    + "\n'191139', '191140', '193101', '193111', '193112', '193113', '193120')"
                    + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia;
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            a19 = qry.getDouble(1);
            parametros.put("a19", a19);
            qry.getStatement().close();

            
            // a91 matches a level-S code beginning with either the nine-character or the
            // eight-character prefix shown. a9 below excludes these same prefixes, so the two
            // totals share no entries.
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                    + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND (SUBSTRING(S.ID_RECEITA FROM 1 FOR 9) = '917210102' OR SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) = '97210102')"
                    + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia;
            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            a91 = qry.getDouble(1);
            parametros.put("a91", a91);
            qry.getStatement().close();

            
            // Payment totals on commitments of the four listed expense types, grouped by payment
            // origin. Each origin becomes its own parameter, so an origin with no payments up to
            // referencia gets no key at all.
            sql = "SELECT P.ID_ORIGEM, SUM(P.VALOR)\n"
                    + "FROM CONTABIL_PAGAMENTO P\n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'SEO', 'SOA', 'EOA') AND E.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND EXTRACT(MONTH FROM P.DATA) <= " + referencia
                    + "\nGROUP BY P.ID_ORIGEM";
            qry = transacao.createEddyStatement().executeQuery(sql);

            while (qry.next()) {
                // The key is "aO" followed by the origin id: origin 2 with payments of 1500.00
                // gives "aO2" mapped to 1500.0.
                parametros.put("aO" + qry.getString(1), qry.getDouble(2));
            }
            qry.getStatement().close();

            
            // a9 counts entries whose top level C starts with '9', minus the a91 prefixes. The
            // organ is still restricted through L.ID_ORGAO even without the CONTABIL_ORGAO join.
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LANCTO_RECEITA L\n"
                    + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.ID_ORGAO = L.ID_ORGAO\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '9'"
                    + "\nAND (SUBSTRING(S.ID_RECEITA FROM 1 FOR 9) <> '917210102' AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) <> '97210102')"
                    + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + referencia;

            qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            a9 = qry.getDouble(1);
            parametros.put("a9", a9);
            qry.getStatement().close();

            // Closed on success as well, so a second call on the same instance would reuse this
            // closed transaction.
            transacao.close();

        } catch (Exception e) {
            // A failure while closing is ignored, so the wrapped exception is always the original
            // query error.
            try {
                transacao.close();
            } catch (Exception ex) {
            }
            // Unchecked, so exibirRelatorio can catch it to dispose the progress dialog before
            // rethrowing.
            throw new RuntimeException(e);
        }
    }
}
