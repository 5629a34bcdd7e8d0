/*
 * Fills a Jasper report with budgeted, collected and spent amounts for one exercise and a set of
 * organs, then shows it in a viewer or sends it to the printer. The constructor picks the template
 * and opens a progress dialog. exibirRelatorio then loads the organ header and the exercise's
 * signatures, and calls six fillers in a fixed order; each one puts keyed numbers into a single
 * shared parameter map. The revenue fillers group budget rows by ancestor levels of the revenue
 * code tree and ask getArrecadada for period and year-to-date sums. The expense fillers do the
 * same over the expense tree with getMovimento, getDespesaEmpenhada and getDespesaLiquidada. Every
 * query reuses the exercise from Global, the organ list held in where, and the month bounds bim1
 * and bim2.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.EddyDataSource.Query;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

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

/**
 * One instance serves one report run: the constructor fixes the period, organs and template, and
 * the instance fields declared between the methods carry values from one filler method to the
 * next.
 */
public class RptREO_AnexoI_Intra {

    private Acesso acesso;
    private DlgProgresso progress;

    private String cmd = "";
    private String ano;
    private String mes;
    /**
     * When true the filled report opens in a viewer window; when false it is printed straight
     * away.
     */
    private Boolean ver_tela = true;
    /**
     * bim1 and bim2 are month numbers: period sums take months bim1 through bim2, and year-to-date
     * sums take every month up to bim2.
     */
    private int bim1;
    private int bim2;
    private String bimestre;
    /**
     * Placed unchanged inside FH.ID_ORGAO IN (...) in every query, so it must already be a
     * comma-separated list of SQL literals.
     */
    private String where;
    /**
     * Classpath path of the compiled template, chosen by the constructor's tipo argument.
     */
    private String relatorio;

    /**
     * Building an instance already puts the progress dialog on screen, and exibirRelatorio is the
     * method that disposes it, so a call to it is expected to follow.
     */
    public RptREO_AnexoI_Intra(Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao, int tipo) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        this.where = condicao;

        // tipo 0 selects the REO template and any other value selects the FED one; both are filled
        // from the same parameter map.
        if (tipo == 0) {
            relatorio = "/rpt/REO_anexoI_Intra.jasper";
        } else {
            relatorio = "/rpt/FED_anexoI_Intra.jasper";
        }

        // Calling update with the dialog's own Graphics paints it at once, so the label is visible
        // even though the calling thread then stays busy running the queries.
        this.progress = new DlgProgresso(null);
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        this.progress.update(this.progress.getGraphics());
    }

    /**
     * Gathers every report parameter, fills the template and either shows or prints the result;
     * failures during fill or output are reported in a dialog, and the progress dialog is disposed
     * afterwards on both the success and the caught-failure path.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        // Header data comes from the organ currently selected in Global, not from the organs
        // listed in where.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;

        // If the organ row is missing or a column read fails, the message is printed and the
        // header values not yet read stay null, so they go into the map as null.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The crest becomes an AWT Image only when bytes were read; otherwise the logo key is left
        // out and the template sees it as null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Footer text is the user name, a hyphen and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Raw Map as taken by JasperFillManager; keys must match the template's parameter names,
        // and the values are Strings, Doubles and an Image.
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("titulo", bimestre + " - " + Global.exercicio);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // Signature names and titles come from the exercise row: ASSINATURA3 fills nomePrefeito
        // and cargoPrefeito, ASSINATURA2 fills the nomeSecretarioFinanca pair, and CONTADOR and
        // CONTROLE fill their own pairs.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();

        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        parametros.put("nomePrefeito", assina3);
        parametros.put("cargoPrefeito", cargo_assina3);

        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);

        parametros.put("nomeContador", qry_as.getString("CONTADOR"));
        parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));

        parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
        parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));


        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        // Progress advances by one after each filler below.
        this.progress.setMaxProgress(9);

        // Revenue keys use letters b to h and expense keys use q and i to p, each followed by a
        // code whose length differs per level (1, 2, 3 and 6 for revenue, 1 and 2 for expense), so
        // the fillers do not overwrite each other's keys.
        getCategoria(parametros);
        this.progress.setProgress(1);

        getSubCategoria(parametros);
        this.progress.setProgress(2);

        getFonte(parametros);
        this.progress.setProgress(3);

        getAlinea(parametros);
        this.progress.setProgress(4);

        getCategoriaDespesa(parametros);
        this.progress.setProgress(5);

        getGrupoDespesa(parametros);
        this.progress.setProgress(6);

        // The data source is just the exercise's own row; the report's figures all come from the
        // parameter map, so this query only supplies the record the report iterates over.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;

        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // The template is read from the classpath by its absolute path, relative to this
            // class's loader.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream(this.relatorio), parametros, jrRS);
            if (ver_tela) {
                // The false argument stops the viewer from exiting the application when it is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Only the print path hides the dialog here; in view mode it stays up until the
                // dispose below. printReport with false sends the job to the default printer
                // without showing a print dialog.
                this.progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        this.progress.dispose();
    }
    /**
     * Budget, period and year-to-date collected amounts of a category "9" row, set by getCategoria
     * and added into the b1 to g1 keys; they stay 0 when no such row is read.
     */
    private double vl_redutor = 0,  vl_redutor_d = 0,  vl_redutor_f = 0;

    /**
     * Puts one set of revenue figures per top-level category, reached by walking six ID_PARENTE
     * links up from the ficha's revenue item, plus the overall reo1 to reo5 totals.
     */
    public void getCategoria(Map param) {
        // The alias chain D, S, A, R, F, U, C climbs one ID_PARENTE level per join; getArrecadada
        // rebuilds the same aliases at the same depths, so the alias and length passed to it
        // select the same level as here.
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) IN ('7', '8')"
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";
        Query qry = acesso.newQuery(sql);

        double total_b = 0;
        double total_d = 0;
        double total_f = 0;
        double valor_d = 0;
        double valor_f = 0;
        double vl1 = 0,  vl_d1 = 0,  vl_f1 = 0;

        while (qry.next()) {
            // A code "1" row only accumulates into vl1, vl_d1 and vl_f1, whose keys are written
            // after the loop, so it gets no per-row keys of its own.
            if (qry.getString(1).equals("1")) {
                vl1 += qry.getDouble(2);
                vl_d1 = getArrecadada("1", true, "C", 1);
                vl_f1 = getArrecadada("1", false, "C", 1);
                total_d += vl_d1;
                total_f += vl_f1;
            } else {
                // Period (bim true) and year-to-date (bim false) collections are looked up for
                // this category by its one-character code.
                valor_d = getArrecadada(qry.getString(1), true, "C", 1);
                valor_f = getArrecadada(qry.getString(1), false, "C", 1);
                if (qry.getString(1).equals("9")) {
                    vl_redutor = qry.getDouble(2);
                    vl_redutor_d = valor_d;
                    vl_redutor_f = valor_f;
                }
                // Keys are a letter plus the code: b and c hold the budget, d the period
                // collection, f the year-to-date collection, e and g those two as fractions of
                // budget, and h the budget minus year-to-date. For budget 1000, d 150 and f 400
                // this gives e7 0.15, g7 0.4 and h7 600. A zero budget gives NaN or Infinity in e
                // and g, because double division does not throw.
                param.put("b" + qry.getString(1), qry.getDouble(2));
                param.put("c" + qry.getString(1), qry.getDouble(2));
                param.put("d" + qry.getString(1), valor_d);
                param.put("e" + qry.getString(1), valor_d / qry.getDouble(2));
                param.put("f" + qry.getString(1), valor_f);
                param.put("g" + qry.getString(1), valor_f / qry.getDouble(2));
                param.put("h" + qry.getString(1), qry.getDouble(2) - valor_f);
            }
            // Totals take every row, including rows handled in the code "1" branch.
            total_b += qry.getDouble(2);
            total_d += valor_d;
            total_f += valor_f;
        }
        // b1 to g1 add the category "9" amounts to the category "1" amounts. They are written on
        // every call; when no "1" row was read, vl1 is 0, so e1 and g1 divide by zero.
        param.put("b1", vl1 + vl_redutor);
        param.put("c1", vl1 + vl_redutor);
        param.put("d1", vl_d1 + vl_redutor_d);
        param.put("e1", (vl_d1 + vl_redutor_d) / vl1);
        param.put("f1", vl_f1 + vl_redutor_f);
        param.put("g1", (vl_f1 + vl_redutor_f) / vl1);
        param.put("h1", vl1 - vl_f1);

        // reo1 and reo2 both get the budget total, and reo5 gets the budget left after
        // year-to-date collection. For example, rows with budget 1000 and f 400 plus budget 500
        // and f 200 give reo1 1500, reo4 600 and reo5 900.
        param.put("reo1", total_b);
        param.put("reo2", total_b);
        param.put("reo3", total_d);
        param.put("reo4", total_f);
        param.put("reo5", total_b - total_f);
    }

    /**
     * Same per-code figures one level below the category, keyed by the first two characters of the
     * U-level code, for rows whose U code begins with 7 or 8.
     */
    public void getSubCategoria(Map param) {
        String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 1) IN ('7', '8')"
                + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";
        System.out.println(sql);
        Query qry = acesso.newQuery(sql);

        double total_b = 0;
        double total_d = 0;
        double total_f = 0;
        double valor_d = 0;
        double valor_f = 0;
        double vl1 = 0,  vl_d1 = 0,  vl_f1 = 0;

        while (qry.next()) {
            // A "17" row is held back in vl1, vl_d1 and vl_f1 and written as b17 to h17 after the
            // loop instead of inside it.
            if (qry.getString(1).equals("17")) {
                vl1 += qry.getDouble(2);
                vl_d1 = getArrecadada("17", true, "U", 2);
                vl_f1 = getArrecadada("17", false, "U", 2);
            } else {
                valor_d = getArrecadada(qry.getString(1), true, "U", 2);
                valor_f = getArrecadada(qry.getString(1), false, "U", 2);
                param.put("b" + qry.getString(1), qry.getDouble(2));
                param.put("c" + qry.getString(1), qry.getDouble(2));
                param.put("d" + qry.getString(1), valor_d);
                param.put("e" + qry.getString(1), valor_d / qry.getDouble(2));
                param.put("f" + qry.getString(1), valor_f);
                param.put("g" + qry.getString(1), valor_f / qry.getDouble(2));
                param.put("h" + qry.getString(1), qry.getDouble(2) - valor_f);

                total_b += qry.getDouble(2);
                total_d += valor_d;
                total_f += valor_f;
            }
        }

        // The 17 keys are written on every call; without a "17" row they hold 0, and e17 and g17
        // are 0/0, which is NaN.
        param.put("b17", vl1);
        param.put("c17", vl1);
        param.put("d17", vl_d1);
        param.put("e17", vl_d1 / vl1);
        param.put("f17", vl_f1);
        param.put("g17", vl_f1 / vl1);
        param.put("h17", vl1 - vl_f1);
    }

    /**
     * Per-code figures at the F level, five joins above the item, keyed by the first three
     * characters of its code and limited to rows whose U-level code begins with 7 or 8.
     */
    public void getFonte(Map param) {
        String sql = "SELECT SUBSTRING(F.ID_RECEITA FROM 1 FOR 3), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 1) IN ('7', '8')"
                + "\nGROUP BY SUBSTRING(F.ID_RECEITA FROM 1 FOR 3)";
        Query qry = acesso.newQuery(sql);

        double total_b = 0;
        double total_d = 0;
        double total_f = 0;
        double valor_d = 0;
        double valor_f = 0;

        // Each row gets the same b to h keys as in getCategoria, but with a three-character code;
        // a zero budget again yields NaN or Infinity in e and g.
        while (qry.next()) {
            valor_d = getArrecadada(qry.getString(1), true, "F", 3);
            valor_f = getArrecadada(qry.getString(1), false, "F", 3);
            param.put("b" + qry.getString(1), qry.getDouble(2));
            param.put("c" + qry.getString(1), qry.getDouble(2));
            param.put("d" + qry.getString(1), valor_d);
            param.put("e" + qry.getString(1), valor_d / qry.getDouble(2));
            param.put("f" + qry.getString(1), valor_f);
            param.put("g" + qry.getString(1), valor_f / qry.getDouble(2));
            param.put("h" + qry.getString(1), qry.getDouble(2) - valor_f);

            total_b += qry.getDouble(2);
            total_d += valor_d;
            total_f += valor_f;
        }
    }

    /**
     * Per-code figures only for the four six-character A-level codes listed in the query, three
     * joins above the item; a listed code with no budget rows produces no keys at all.
     */
    public void getAlinea(Map param) {
        String sql = "SELECT SUBSTRING(A.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111204', '111208', '111305')\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 1) IN ('7', '8')"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
        Query qry = acesso.newQuery(sql);

        double total_b = 0;
        double total_d = 0;
        double total_f = 0;
        double valor_d = 0;
        double valor_f = 0;

        while (qry.next()) {
            valor_d = getArrecadada(qry.getString(1), true, "A", 6);
            valor_f = getArrecadada(qry.getString(1), false, "A", 6);
            param.put("b" + qry.getString(1), qry.getDouble(2));
            param.put("c" + qry.getString(1), qry.getDouble(2));
            param.put("d" + qry.getString(1), valor_d);
            param.put("e" + qry.getString(1), valor_d / qry.getDouble(2));
            param.put("f" + qry.getString(1), valor_f);
            param.put("g" + qry.getString(1), valor_f / qry.getDouble(2));
            param.put("h" + qry.getString(1), qry.getDouble(2) - valor_f);

            total_b += qry.getDouble(2);
            total_d += valor_d;
            total_f += valor_f;
        }
    }

    /**
     * Sums revenue entries of types REO and ROA for the exercise and organs, keeping only items
     * whose code at the alias level starts with id over quant characters. With bim true the sum
     * covers months bim1 to bim2; with bim false it covers every month up to bim2.
     */
    public double getArrecadada(String id, boolean bim, String alias, int quant) {

        String condicao = "";

        // alias must be one of the join aliases in the query below, and quant must be the code
        // length the caller groups by at that level, for example "U" with 2 or "A" with 6.
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        // With bim1 3 and bim2 4, the period sum takes March and April, and the year-to-date sum
        // takes January through April.
        if (bim == true) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        // The category 7 or 8 filter sits in the last join's ON clause; for an inner join this has
        // the same effect as placing it in WHERE.
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n" //INNER JOIN COM LANCAMENTO
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "AND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) IN ('7', '8')\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND FH.ID_ORGAO IN (" + where + ")";
        Query qry = acesso.newQuery(sql);

        // Returns 0 only when the query yields no row at all.
        if (qry.next() == false) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Sums liquidation values over commitments of types EMO, EOA, SEO and SOA for expense items
     * with '91' in positions 3 and 4 of the code. Rows are dated by the liquidation date and
     * filtered at the alias level in the same way as getArrecadada.
     */
    public double getDespesaLiquidada(String id, boolean bim, String alias, int quant) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim == true) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + this.bim2;
        }

        // Liquidations reach the ficha through their commitment, and the expense tree is climbed
        // D, E, M, G, C, the same chain the expense fillers use to group budget rows.
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \n"
                + "AND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'\n"
                + "AND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND FH.ID_ORGAO IN (" + where + ")";
        Query qry = acesso.newQuery(sql);

        if (qry.next() == false) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Sums committed values of types EMO and EOA only, dated by the commitment date, with the same
     * '91' and alias-level filters as getDespesaLiquidada.
     */
    public double getDespesaEmpenhada(String id, boolean bim, String alias, int quant) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim == true) {
            condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM EM.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(EM.VALOR)\n"
                + "FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA') AND EM.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        Query qry = acesso.newQuery(sql);

        if (qry.next() == false) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Sums credit movements on fichas of types O, S, E and X, dated by the credit date; both
     * expense fillers use only the year-to-date form and add it to the budget.
     */
    public double getMovimento(String id, boolean bim, String alias, int quant) {

        String condicao = "";

        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim == true) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + this.bim1 + " AND " + this.bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + this.bim2;
        }

        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE "
                + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio
                + condicao + "\nAND FH.ID_ORGAO IN (" + where + ")";
        Query qry = acesso.newQuery(sql);

        if (qry.next() == false) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }
    /**
     * Running totals added by getCategoriaDespesa; as instance fields they are never reset, so
     * they keep growing if the same instance fills the report twice.
     */
    private double total_q = 0;
    private double total_i = 0;
    private double total_j = 0;
    private double total_k = 0;
    private double total_l = 0;
    private double total_m = 0;
    private double total_n = 0;
    private double total_p = 0;

    /**
     * Puts expense figures per one-character category: q is the budget, i the credits to date, j
     * is q plus i, k and l are period and year-to-date commitments, m and n are period and
     * year-to-date liquidations, o is n over j, and p is j minus n.
     */
    public void getCategoriaDespesa(Map param) {
        // The '91' filter on D matches the filter inside the three lookup methods, so budgeted and
        // executed amounts cover the same items.
        String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";
        Query qry = acesso.newQuery(sql);

        double valor_k = 0,  valor_i = 0,  valor_l = 0,  valor_m = 0,  valor_n = 0;

        while (qry.next()) {
            valor_i = getMovimento(qry.getString(1), false, "C", 1);
            valor_k = getDespesaEmpenhada(qry.getString(1), true, "C", 1);
            valor_l = getDespesaEmpenhada(qry.getString(1), false, "C", 1);
            valor_m = getDespesaLiquidada(qry.getString(1), true, "C", 1);
            valor_n = getDespesaLiquidada(qry.getString(1), false, "C", 1);
            // For q 1000, i 200 and n 600, j7 is 1200, o7 is 0.5 and the balance is 600; a j of
            // zero makes o NaN or Infinity.
            param.put("q" + qry.getString(1), qry.getDouble(2));
            param.put("i" + qry.getString(1), valor_i);
            param.put("j" + qry.getString(1), qry.getDouble(2) + valor_i);
            param.put("k" + qry.getString(1), valor_k);
            param.put("l" + qry.getString(1), valor_l);
            param.put("m" + qry.getString(1), valor_m);
            param.put("n" + qry.getString(1), valor_n);
            param.put("o" + qry.getString(1), valor_n / (qry.getDouble(2) + valor_i));
            // Categories 7 and 8 share the key p78, so each row adds its balance to any value
            // already stored there, and p78 holds the sum of both rows.
            if (!qry.getString(1).equals("7") && !qry.getString(1).equals("8")) {
                param.put("p" + qry.getString(1), qry.getDouble(2) + valor_i - valor_n);
            } else {
                param.put("p78", (param.containsKey("p78") ? ((Double) param.get("p78")).doubleValue() : 0) + qry.getDouble(2) + valor_i - valor_n);
            }
            // Totals use the same per-row values, and p is summed for every row whether or not it
            // went into p78.
            total_q += qry.getDouble(2);
            total_i += valor_i;
            total_j += qry.getDouble(2) + valor_i;
            total_k += valor_k;
            total_l += valor_l;
            total_m += valor_m;
            total_n += valor_n;
            total_p += qry.getDouble(2) + valor_i - valor_n;
        }
    }

    /**
     * Same figures per two-character group code at the G level; here p is written under each
     * group's own key, and no running totals are kept.
     */
    public void getGrupoDespesa(Map param) {
        // Same joins and '91' filter as getCategoriaDespesa, but grouped one level lower, at G.
        String sql = "SELECT SUBSTRING(G.ID_DESPESA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91'"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(G.ID_DESPESA FROM 1 FOR 2)";
        System.out.println(sql);
        Query qry = acesso.newQuery(sql);

        double valor_k = 0,  valor_i = 0,  valor_l = 0,  valor_m = 0,  valor_n = 0;

        while (qry.next()) {
            valor_i = getMovimento(qry.getString(1), false, "G", 2);
            valor_k = getDespesaEmpenhada(qry.getString(1), true, "G", 2);
            valor_l = getDespesaEmpenhada(qry.getString(1), false, "G", 2);
            valor_m = getDespesaLiquidada(qry.getString(1), true, "G", 2);
            valor_n = getDespesaLiquidada(qry.getString(1), false, "G", 2);
            param.put("q" + qry.getString(1), qry.getDouble(2));
            param.put("i" + qry.getString(1), valor_i);
            param.put("j" + qry.getString(1), qry.getDouble(2) + valor_i);
            param.put("k" + qry.getString(1), valor_k);
            param.put("l" + qry.getString(1), valor_l);
            param.put("m" + qry.getString(1), valor_m);
            param.put("n" + qry.getString(1), valor_n);
            param.put("o" + qry.getString(1), valor_n / (qry.getDouble(2) + valor_i));
            param.put("p" + qry.getString(1), qry.getDouble(2) + valor_i - valor_n);
        }
    }
}
