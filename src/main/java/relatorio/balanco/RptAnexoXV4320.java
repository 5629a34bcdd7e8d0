/*
 * Builds a Jasper report for one exercise and either shows it in a viewer or prints it. It first
 * reads header data, signatures and the organ list. Ledger and commitment sums then fill numbered
 * parameters: c-prefixed keys from the ativo methods and d-prefixed keys from the passivo methods.
 * exibirRelatorio drives the run, calling ativoResultante, ativoIdependente, passivoResultante and
 * passivoIdependente, each of which adds its totals to the shared soma_ativo or soma_passivo
 * field. Only then does it call resultado, which turns the difference between those sums into one
 * balancing figure. The progress dialog created by the constructor is disposed once the report has
 * been handled.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Holds the run's settings and two running sums; the sums start at zero only when an instance is
 * built, so every section method called on the same instance keeps adding to them.
 */
public class RptAnexoXV4320 {

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Month whose name is passed to the report as "mes"; only the second constructor sets it, the
     * first leaves it at 0, and the ledger filters always use months up to 12 rather than this
     * value.
     */
    private int mes;
    /**
     * Comma-separated organ ids pasted verbatim inside every IN (...) clause, so it must already
     * be valid SQL list text; an empty value leaves IN (), which is not valid SQL.
     */
    private String orgao;
    /**
     * True opens the filled report in a viewer, false sends it straight to the printer; the first
     * constructor keeps true.
     */
    private Boolean ver_tela = true;
    /**
     * Running total of every c-value found by the ativo methods, read by resultado.
     */
    private double soma_ativo = 0;
    /**
     * Running total of every d-value found by the passivo methods, read by resultado.
     */
    private double soma_passivo = 0;
    /**
     * Copied from Global.exercicio when the instance is created, so later changes to the global
     * are not seen; setId_exercicio overrides it and must be called before exibirRelatorio to
     * affect the queries.
     */
    private int id_exercicio = Global.exercicio;

    /**
     * Creates the progress dialog without the label, minimum and visibility steps the other
     * constructor performs, and leaves mes at 0 and the viewer mode on.
     */
    public RptAnexoXV4320(Acesso a, String orgao) {
        acesso = a;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
    }

    /**
     * Shows the progress dialog before any query runs; calling update with its own Graphics paints
     * it immediately.
     */
    public RptAnexoXV4320(Acesso a, boolean visualizar, int mes, String orgao, Dialog dlg) {
        acesso = a;
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report: header, signatures, organ list, the four section methods and
     * resultado, then fills the compiled template and shows or prints it, disposing the progress
     * dialog at the end.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;

        // Header data comes from Global.Orgao.id, not from this instance's orgao list, so a report
        // over several organs still shows one organ's name, city and state.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Only the first row is read; if there is none or a column read fails, the exception
            // is printed and the header fields keep whatever was read so far, null for the rest.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {

            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();

        // The image is built and passed as "logo" only when the row carries BRASAO bytes;
        // otherwise that key is absent from the map.
        if (brasao_bytes != null) {

            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {

            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(getId_exercicio()));
        parametros.put("exercicio", String.valueOf(getId_exercicio()));
        // The month is cast to byte for Util.getNomeMes; values 0 to 12 fit, since a byte holds up
        // to 127.
        parametros.put("mes", Util.getNomeMes((byte) mes));
        if (brasao_bytes != null) {

            parametros.put("img", gif_data);
        }

        // Reads the three signature and title pairs of the selected exercise and passes each as
        // its own parameter.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + getId_exercicio();
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();

        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);

        // Lists every organ of this instance ordered by id, one per line as the id masked with
        // ##.##.## followed by a dash and the name; a failure mid-loop keeps the lines already
        // built.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
        } catch (Exception e) {

            System.out.println("Falha ao obter orgao. " + e);
        }
        parametros.put("orgaos", nome_do_orgao);

        // Order matters: the four section methods each add to soma_ativo or soma_passivo, and
        // resultado reads both sums, so it must run after them.
        ativoResultante(parametros);
        ativoIdependente(parametros);
        passivoResultante(parametros);
        passivoIdependente(parametros);
        resultado(parametros);


        // The data source is at most one EXERCICIO row; the figures themselves travel to the
        // template as parameters.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + getId_exercicio();
        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // The compiled template is loaded from the classpath; if it is missing or filling
            // fails, the catch shows an error dialog and execution still reaches the dispose
            // below.
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/bal_anexoXV4320.jasper"), parametros, jrRS);

            if (ver_tela) {

                // The false argument keeps the closing of the viewer from exiting the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {

                // The progress dialog is hidden before printing; false skips the print dialog and
                // sends the job to the default printer.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {

            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        progress.dispose();
    }

    /**
     * Fills c12 to c23 with credit-minus-debit sums from CONTABIL_RAZAO for months up to 12 of the
     * chosen exercise and organs, each group picked by a prefix of ID_PLANO. Every key is preset
     * to zero so the template gets a number when a query returns no row, and each found total is
     * also added to soma_ativo. Example: credits 500 and debits 200 under prefix 42 give c13 = 300
     * and raise soma_ativo by 300.
     */
    public void ativoResultante(Map param) {
        param.put("c12", 0D);
        param.put("c13", 0D);
        param.put("c14", 0D);
        param.put("c15", 0D);
        param.put("c16", 0D);
        param.put("c17", 0D);
        param.put("c18", 0D);
        param.put("c19", 0D);
        param.put("c20", 0D);
        param.put("c21", 0D);
        param.put("c22", 0D);
        param.put("c23", 0D);

        String where = "";
        where = "\nwhere R.MES <= 12 AND R.ID_EXERCICIO = " + getId_exercicio() +
                "\nand R.ID_ORGAO IN (" + orgao +")";
        // The SELECT and WHERE built here are shared by every group; only the trailing prefix
        // condition changes between queries.
        String sql = "select SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n" +
                "from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO";

        // The OR is wrapped in parentheses so the exercise, month and organ conditions apply to
        // both the 41 and the 492 prefixes.
        String sql_where = sql + where +
                "\nand (substring(P.ID_PLANO FROM 1 FOR 2) = '41' " +
                "or substring(P.ID_PLANO FROM 1 FOR 3) = '492') and MES <= 12";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        // SUM without GROUP BY returns one row, so next() normally succeeds even when no entry
        // matches, and the zero default is replaced by whatever getDouble gives for that row.
        if (qry.next()) {

            param.put("c12", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) = '42'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c13", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) = '47'";
        qry = acesso.newQuery(sql_where);
        // This group's total is stored under c31, a key not preset above, and is still counted in
        // soma_ativo.
        if (qry.next()) {

            param.put("c31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 3) in ('495', '497', '491')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c14", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // Parenthesized like the first group, matching either the five-digit 61212 prefix or the
        // seven-digit 6222102 prefix.
        sql_where = sql + where +
                "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '61212'" +
                "\nOR SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '6222102')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '61217'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '61220'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '6131102'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('6131101', '6131199')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('6131103')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nand substring(P.ID_PLANO FROM 1 FOR 5) in ('61312')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('61331', '61332', '61333')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 5) in ('61339', '61313')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Uses the same ledger sum pattern for c24 to c30 over accounts starting with 623; c24 keeps
     * its zero, and c30 is written later by resultado.
     */
    public void ativoIdependente(Map param) {
        param.put("c24", 0D);
        param.put("c25", 0D);
        param.put("c26", 0D);
        param.put("c27", 0D);
        param.put("c28", 0D);
        param.put("c29", 0D);
        param.put("c30", 0D);

        String where = "";
        where = "\nWHERE R.MES <= 12 AND R.ID_EXERCICIO = " + getId_exercicio() + "\nAND R.ID_ORGAO IN (" + orgao +")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n" +
                "FROM CONTABIL_RAZAO R\n" +
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '623171001'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // Subgroups are kept disjoint: c26 takes 62317 minus 623171001, which c25 already holds,
        // and c29 later takes what is left of 623 after removing 62311, 62312, 62317 and 62331, so
        // no entry counts twice in soma_ativo.
        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 5) = '62317' " +
                "\nand substring(P.ID_PLANO from 1 FOR 9) not in ('623171001')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 5) in ('62311', '62312')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '62331'";
        // c28 is held in a local so the entity-specific adjustment below can change it before it
        // is stored.
        double vl_28 = 0D;
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            vl_28 = qry.getDouble("TOTAL");
            soma_ativo += qry.getDouble("TOTAL");
        }

        // Ajuste específico desta entidade no exercício de 2008
        if (Global.entidade.equals("PREFEITURA MUNICIPAL DE TAPIRATIBA") && getId_exercicio() == 2008) {

            // The adjustment filters months differently from the main query: it drops months 0, 13
            // and 14 instead of keeping months up to 12.
            String where_ajuste = "\nWHERE R.ID_EXERCICIO = " + getId_exercicio() + " AND R.MES NOT IN (0,13,14) AND R.ID_ORGAO IN (" + orgao + ")";
            sql_where = sql + where_ajuste +
                    "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) IN ('212210100', '212219900')";
            qry = acesso.newQuery(sql_where);
            if (qry.next()) {

                // The adjustment total is negated before it is added; for example, a c28 of 800
                // with an adjustment total of 300 becomes 500, and soma_ativo drops by the same
                // 300.
                vl_28 += qry.getDouble("TOTAL") * -1D;
                soma_ativo += qry.getDouble("TOTAL") * -1D;
            }

        }

        param.put("c28", vl_28);

        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 3) = '623' " +
                "\nand substring(P.ID_PLANO FROM 1 FOR 5) not in ('62331', '62311', '62312', '62317')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("c29", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Builds d12, d13 and d31 from commitments and d14 to d23 from ledger debit-minus-credit sums,
     * adding every found value to soma_passivo. The sign is the reverse of the ativo methods, so a
     * positive figure here means debits exceed credits.
     */
    public void passivoResultante(Map param) {
        param.put("d12", 0D);
        param.put("d13", 0D);
        param.put("d14", 0D);
        param.put("d15", 0D);
        param.put("d16", 0D);
        param.put("d17", 0D);
        param.put("d18", 0D);
        param.put("d19", 0D);
        param.put("d20", 0D);
        param.put("d21", 0D);
        param.put("d29", 0D);

        // Commitments are filtered by organ, exercise, month of C.DATA up to 12 and type EMO or
        // EOA, then summed per first character of ID_DESPESA.
        String where = "WHERE C.ID_ORGAO IN (" + orgao + ")" +
                " AND C.ID_EXERCICIO = " + getId_exercicio() +
                " AND EXTRACT(MONTH FROM C.DATA) <= 12";

        String tipo = " AND C.TIPO_DESPESA IN ('EMO', 'EOA') ";
        String sql = "SELECT SUBSTRING(D.ID_DESPESA FROM 1 FOR 1), SUM(C.VALOR)\n" +
                "FROM CONTABIL_EMPENHO C\n" +
                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                where + tipo + " GROUP BY SUBSTRING(D.ID_DESPESA FROM 1 FOR 1)\n";

        System.out.println(sql);
        double total3 = 0;
        double total4 = 0;
        double total5 = 0;

        // Totaliza os empenhos pelo primeiro dígito da despesa
        Vector matriz = acesso.getVector(sql);
        // Each group is routed by its first character: 3 to d12, 4 to d13, 8 to d31, and any other
        // character is ignored. Example: groups 3 = 1000, 4 = 250 and 9 = 40 give d12 = 1000, d13
        // = 250 and d31 = 0, and the 40 is not counted.
        for (int i = 0; i < matriz.size(); i++) {

            Object[] item = (Object[]) matriz.get(i);

            if (Util.extrairStr(item[0]).substring(0, 1).equals("3")) {

                total3 += Util.extrairDouble(item[1]);
            } else if (Util.extrairStr(item[0]).substring(0, 1).equals("4")) {

                total4 += Util.extrairDouble(item[1]);
            } else if (Util.extrairStr(item[0]).substring(0, 1).equals("8")) {

                total5 += Util.extrairDouble(item[1]);
            }
        }

        // All three totals go into soma_passivo even when they are zero.
        param.put("d12", total3);
        soma_passivo += total3;
        param.put("d13", total4);
        soma_passivo += total4;
        param.put("d31", total5);
        soma_passivo += total5;

        where = "\nWHERE R.MES <= 12 AND R.ID_EXERCICIO = " + getId_exercicio() + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        // The ledger part reuses the RAZAO sum but subtracts credits from debits.
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n" +
                "FROM CONTABIL_RAZAO R\n" +
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        String sql_where = sql + where +
                "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('51212')" +
                "\nOR SUBSTRING(P.ID_PLANO FROM 1 FOR 7) IN ('5222102'))";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d14", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('51217')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d15", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('51220')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d16", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('5131202')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d17", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('5131102')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d18", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('5131101')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d19", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('5131103')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d20", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('5131201')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d21", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('5131203')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d22", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        // d23 collects the rest of prefix 513 after removing the six seven-digit codes stored in
        // d17 to d22, so those entries are not counted twice.
        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 3) in ('513') " +
                "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('5131202', '5131101', '5131102', '5131103', '5131201', '5131203')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d23", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Fills d25 to d27 from ledger debit-minus-credit sums under prefix 523 and adds them to
     * soma_passivo; d24 keeps its zero, and d28 is written by resultado.
     */
    public void passivoIdependente(Map param) {
        param.put("d24", 0D);
        param.put("d25", 0D);
        param.put("d26", 0D);
        param.put("d27", 0D);
        param.put("d28", 0D);

        String where = "";
        where = "\nWHERE R.MES <= 12 AND R.ID_EXERCICIO = " + getId_exercicio() + "\nAND R.ID_ORGAO IN (" + orgao +")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n" +
                "FROM CONTABIL_RAZAO R\n" +
                "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('523171030', '523171031', '523171032', '523171033')";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d25", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where +
                "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '52331'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d26", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }

        // d27 takes what remains of 523 after removing 52331, which is in d26, and the four
        // nine-digit codes in d25, keeping the three groups disjoint.
        sql_where = sql + where +
                "\nand substring(P.ID_PLANO from 1 FOR 3) in ('523') " +
                "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('52331')" +
                "\nand substring(P.ID_PLANO from 1 FOR 9) not in ('523171030', '523171031', '523171032', '523171033')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {

            param.put("d27", qry.getDouble("TOTAL"));
            soma_passivo += qry.getDouble("TOTAL");
        }
    }

    public int getId_exercicio() {
        return id_exercicio;
    }

    public void setId_exercicio(int id_exercicio) {
        this.id_exercicio = id_exercicio;
    }

    /**
     * Balances the two sums: a positive soma_ativo minus soma_passivo goes to d28, otherwise its
     * absolute value goes to c30, and the other key stays zero. Example: 1500 and 1200 give d28 =
     * 300, while 1000 and 1200 give c30 = 200. Equal sums take the else branch and write zero
     * times minus one to c30.
     */
    public void resultado(Map parametros) {
        double vl_variacao = 0D;
        parametros.put("c30", 0D);
        parametros.put("d28", 0D);

        vl_variacao = soma_ativo - soma_passivo;
        if (vl_variacao > 0) {

            parametros.put("d28", vl_variacao);
        } else {

            vl_variacao = vl_variacao * -1D;
            parametros.put("c30", vl_variacao);
        }
    }

}
