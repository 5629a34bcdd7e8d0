/*
 * Produces a bimonthly budget report through JasperReports. exibirRelatorio reads the organ's
 * name, coat of arms, city and state. It then calls six section fillers that write many SQL totals
 * as doubles into one shared parameter map, under keys such as a1, b1112, j4 or m2, and fills
 * either the published or the standard template. The fillers rely on small query helpers. Each
 * helper filters by a code prefix, by a month window (bim1 to bim2, or January to bim2), by
 * Global.exercicio or the year before it, and by the organ list in where. Each returns one summed
 * value. setPublica and setVlPublicacao must be called before exibirRelatorio to change the
 * template and add the signature block. The constructor opens a progress dialog that only
 * exibirRelatorio closes.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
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
 * Holds the filters for one report run. Because the constructor opens the progress dialog and
 * exibirRelatorio disposes of it, one instance serves one run.
 */
public class RptREO_AnexoV {

    /**
     * Every query in this class goes through this object, either by getQuery, which returns a
     * ResultSet, or by newQuery, which returns an EddyDataSource.Query.
     */
    private Acesso acesso; //DATASOURCE
    /**
     * Shown in the constructor and disposed at the end of exibirRelatorio. Its steps advance after
     * each section filler.
     */
    private DlgProgresso progress;
    private String cmd = "";//comando
    private String ano;
    private String mes;
    /**
     * When true the filled report opens in a viewer window. When false it goes to the printer
     * without a dialog.
     */
    private Boolean ver_tela = true;
    /**
     * Inclusive month numbers for the period. With bim set to true, a helper uses BETWEEN bim1 AND
     * bim2; otherwise it uses months up to bim2. For example, bim1=3 and bim2=4 give March–April
     * for the period figures and January–April for the cumulative figures.
     */
    private int bim1, bim2;
    /**
     * bimestre is sent to the template as "titulo". where is pasted unchanged inside "IN (...)" in
     * every query, so it must already be a valid SQL list of organ ids.
     */
    private String bimestre, where;
    /**
     * Chooses between the anexoV_publica and REO_anexoV templates and decides whether the
     * signature and vlPublicacao parameters are added. It defaults to false.
     */
    private boolean publica;
    /**
     * Passed to the template as "vlPublicacao" only when publica is true.
     */
    private String vlPublicacao;

    /**
     * Stores the period and organ filters, then shows the progress dialog at once, so constructing
     * an object already puts a window on screen.
     */
    public RptREO_AnexoV(Acesso acesso, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao) {

        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        this.where = condicao;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label shows before the slow queries in
        // exibirRelatorio tie up the calling thread.
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report in this order: read the header data, build the parameters, run the six
     * section fillers, add optional signatures, fill the template, show or print the result, and
     * dispose of the progress dialog. The dialog is disposed even after a fill or print failure,
     * because dispose sits outside the try.
     */
    public void exibirRelatorio() {
        //abaixo os parametros para o relatorio
        InputStream gif_data = null; //variavel que guardara a imagem
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        // Looks up the current organ from Global.Orgao.id, which is passed through Util.quotarStr
        // before it is concatenated.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        // Only the first row is read. If the query returns no row or a read fails, the message is
        // printed and orgao, cidade, estado and brasao_bytes keep their null values, yet the
        // report is still produced.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The coat-of-arms bytes are decoded by the AWT Toolkit. The "logo" key is set only when
        // bytes came back, so otherwise the template receives no logo parameter at all.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Builds the footer text as the user name, a " - " separator, and the current date as
        // formatted by Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("titulo", bimestre);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        // Sets the scale for the progress bar, which the calls below then advance after each
        // section filler.
        progress.setMaxProgress(6);

        // Each filler writes its own keys into parametros. Map.put replaces existing keys, so if
        // two fillers produce the same key, the one called later decides the value.
        getCategoria(parametros);
        progress.setProgress(1);
        getRubrica(parametros);
        progress.setProgress(2);
        getCategoriaDespesa(parametros);
        progress.setProgress(4);
        getJurosDivida(parametros);
        progress.setProgress(5);
        getAmortizacaoDivida(parametros);
        progress.setProgress(6);
        getEmprestimos(parametros);
        progress.setProgress(7);

        // This one-row query on the current year becomes the report's data source, so the detail
        // band has at most one record. Every figure reaches the template through parametros, not
        // through this data source.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        // Reads the signatory names and titles of the current year. Its first row is taken
        // unconditionally, but the values are used only in published mode.
        String sql_as = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql_as);
        qry_as.next();

        // In published mode the template gets ASSINATURA3 as nomePrefeito and ASSINATURA2 as
        // nomeSecretarioFinanca, along with the accountant and internal-control names and titles.
        if (publica) {
            parametros.put("vlPublicacao", vlPublicacao);
            parametros.put("nomePrefeito", qry_as.getString("ASSINATURA3"));
            parametros.put("nomeSecretarioFinanca", qry_as.getString("ASSINATURA2"));
            parametros.put("nomeContador", qry_as.getString("CONTADOR"));
            parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
            parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
            parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));
        }

        // Templates are loaded from the classpath under /rpt. Any exception from filling, viewing
        // or printing is caught below and reported through a dialog and standard output.
        JasperPrint impressao = null; //imprime o relatorio
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            if (publica) {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/anexoV_publica.jasper"), parametros, jrRS);
            } else {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/REO_anexoV.jasper"), parametros, jrRS);
            }
            if (ver_tela) {
                // The false argument makes closing the viewer window close only the viewer, not
                // the JVM.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden first because printReport with false prints
                // straight to the default printer, with no dialog to wait behind.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    private double vl_redutor = 0;
    private double vl_redutor_d = 0;
    private double vl_redutor_f = 0;

    /**
     * Sums budgeted revenue (VL_ORCADA) grouped by the first character of the top ancestor C. C is
     * reached through seven inner joins, D→S→A→R→F→U→C, so fichas with a shorter ancestor chain
     * are left out. Categories "1" and "9" add into the line with suffix 1 and every other
     * category adds into the line with suffix 2. For example, category rows "1"=100, "2"=50 and
     * "9"=-10 give a1=90 and a2=50. For each category row this runs four extra queries on each
     * branch.
     */
    public void getCategoria(Map param) {
        String sql = "select SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "from CONTABIL_FICHA_RECEITA FH\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "where FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FH.ID_ORGAO IN (" + where + ")"
                + "\ngroup by substring(C.ID_RECEITA FROM 1 FOR 1)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor_a = 0;
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double valor_e = 0;
        double valor_f = 0;
        double valor_x = 0;
        double valor_y = 0;
        double valor_p1 = 0;
        double valor_p2 = 0;
        double valor_p3 = 0;
        double valor_p4 = 0;

        // Each category row adds to one line's running totals. Updated values are the budget plus
        // the excess from getAtualizada for the period (p1, p3) or cumulatively (p2, p4).
        // Collected values come from getArrecadada for the period (b, e) or cumulatively (c, f).
        // Prior-year cumulative values come from getArrecadadaAnterior (x, y).
        while (qry.next()) {
            if (!qry.getString(1).equals("1") && !qry.getString(1).equals("9")) {
                valor_p3 += qry.getDouble(2) + getAtualizada(qry.getString(1), true, "C", 1);
                valor_p4 += qry.getDouble(2) + getAtualizada(qry.getString(1), false, "C", 1);
                valor_d += qry.getDouble(2);
                valor_e += getArrecadada(qry.getString(1), true, "C", 1);
                valor_f += getArrecadada(qry.getString(1), false, "C", 1);
                valor_y += getArrecadadaAnterior(qry.getString(1), false, "C", 1);
            } else {
                valor_a += qry.getDouble(2);
                valor_p1 += qry.getDouble(2) + getAtualizada(qry.getString(1), true, "C", 1);
                valor_p2 += qry.getDouble(2) + getAtualizada(qry.getString(1), false, "C", 1);
                valor_b += getArrecadada(qry.getString(1), true, "C", 1);
                valor_c += getArrecadada(qry.getString(1), false, "C", 1);
                valor_x += getArrecadadaAnterior(qry.getString(1), false, "C", 1);
            }
        }

        // The map keys do not follow the local variable letters. Column a is the budget, b is the
        // period-updated value, c is the cumulative updated value, d is the period collected
        // value, e is the cumulative collected value, and f is the prior-year cumulative collected
        // value. For example, b1 takes valor_p1 and d1 takes valor_b.
        param.put("a1", valor_a);
        param.put("b1", valor_p1);
        param.put("c1", valor_p2);
        param.put("d1", valor_b);
        param.put("e1", valor_c);
        param.put("f1", valor_x);

        param.put("a2", valor_d);
        param.put("b2", valor_p3);
        param.put("c2", valor_p4);
        param.put("d2", valor_e);
        param.put("e2", valor_f);
        param.put("f2", valor_y);

    }

    /**
     * Sums CONTABIL_EXCESSO.VALOR for the current year and organs, limited to fichas whose
     * ancestor at alias has a code that starts with id. alias must be one of the join aliases D,
     * S, A, R, F, U or C, and quant gives the number of leading characters compared. The return 0
     * covers a query that gives back no row.
     */
    public double getAtualizada(String id, boolean bim, String alias, int quant) {

        String condicao = "";
        // For example, alias "R" with quant 4 compares the first four characters of R's code with
        // id. id goes through Util.quotarStr, while alias and quant are pasted in as they are.
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        // With bim set to true the period window bim1..bim2 applies. Otherwise all months up to
        // bim2 count, which gives the year-to-date figure.
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_EXCESSO L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);

    }

    /**
     * Sums budgeted revenue grouped by the first four characters of ancestor R's code. The join
     * stops at U, so only six ancestor levels are needed here. Each group writes six keys made of
     * a column letter plus the code, for example code "1112" gives a1112 through f1112. That takes
     * five more queries per group row.
     */
    public void getRubrica(Map param) {
        String sql = "SELECT SUBSTRING(R.ID_RECEITA FROM 1 FOR 4), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + " AND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(R.ID_RECEITA FROM 1 FOR 4)";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        double valor_d = 0;
        double valor_e = 0;
        double valor_f = 0;

        while (qry.next()) {
            // These helpers join up to ancestor C, so each collected figure counts only fichas
            // that have a C ancestor as well.
            valor_d = getArrecadada(qry.getString(1), true, "R", 4);
            valor_e = getArrecadada(qry.getString(1), false, "R", 4);
            valor_f = getArrecadadaAnterior(qry.getString(1), false, "R", 4);
            param.put("a" + qry.getString(1), qry.getDouble(2));
            param.put("b" + qry.getString(1), qry.getDouble(2) + getAtualizada(qry.getString(1), true, "R", 4));
            param.put("c" + qry.getString(1), qry.getDouble(2) + getAtualizada(qry.getString(1), false, "R", 4));
            param.put("d" + qry.getString(1), valor_d);
            param.put("e" + qry.getString(1), valor_e);
            param.put("f" + qry.getString(1), valor_f);
        }
    }

    /**
     * Sums revenue postings from CONTABIL_LANCTO_RECEITA whose TIPO is 'REO' or 'ROA'. The filters
     * are the current year, the organ list, the month window by posting date, and the code prefix
     * at alias. Prefix and window work as in getAtualizada.
     */
    public double getArrecadada(String id, boolean bim, String alias, int quant) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') "
                + "AND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Same sum as getArrecadada, but over fichas of the year exercicio minus one. The month window
     * still comes from bim1 and bim2, so the prior-year figure covers the same months as the
     * current one.
     */
    public double getArrecadadaAnterior(String id, boolean bim, String alias, int quant) {
        String condicao = "";
        int ano_anterior = Global.exercicio - 1;
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') "
                + "AND FH.ID_EXERCICIO = " + ano_anterior
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    //Redutor
    public void getRedutor(Map param) {
        String sql = "SELECT SUBSTRING(R.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95' or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')"
                + "\nGROUP BY SUBSTRING(R.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        while (qry.next()) {
            param.put("a9", qry.getDouble(2));
            param.put("c9", (qry.getDouble(2) + getAtualizada(qry.getString(1), false, "U", 2)));
            param.put("b9", (qry.getDouble(2) + getAtualizada(qry.getString(1), true, "U", 2)));
            param.put("d9", (getReceitaRedutora(qry.getString(1), false, "U", 2)));
            param.put("e9", (getReceitaRedutora(qry.getString(1), true, "U", 2)));
            param.put("f9", getReceitaRedutoraAnterior(qry.getString(1), true, "U", 2));
        }
    }

    /**
     * Same posting sum as getArrecadada for the current year, limited by the same "95"/"917"
     * ancestor filter that getRedutor uses.
     */
    public double getReceitaRedutora(String id, boolean bim, String alias, int quant) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95' or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Prior-year counterpart of getReceitaRedutora. It filters on exercicio minus one and uses the
     * same month window and ancestor filter.
     */
    public double getReceitaRedutoraAnterior(String id, boolean bim, String alias, int quant) {
        String condicao = "";
        int ano_anterior = Global.exercicio - 1;

        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano_anterior
                + condicao
                + "\nAND (SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '95' or SUBSTRING(F.ID_RECEITA FROM 1 FOR 3) = '917')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Sums liquidations from CONTABIL_LIQUIDACAO, reaching the expense ficha through the
     * commitment in CONTABIL_EMPENHO. Only commitments whose TIPO_DESPESA is one of the four
     * listed codes count. The expense ancestry runs D→E→M→G→C, so alias must be one of those, and
     * the month window uses the liquidation date.
     */
    public double getDespesaLiquidada(String id, boolean bim, String alias, int quant) {

        String condicao = "";
        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \nAND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Same liquidation sum for fichas of the year exercicio minus one, with the same bim1/bim2
     * month window.
     */
    public double getDespesaLiquidadaAnterior(String id, boolean bim, String alias, int quant) {

        String condicao = "";
        int ano_anterior = Global.exercicio - 1;
        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') \nAND FH.ID_EXERCICIO = " + ano_anterior
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * id is a complete parenthesised SQL list pasted in as given, for example "('21', '22')". It
     * is compared with characters 5 and 6 of ancestor E's code. The finished SQL is printed to
     * standard output before it runs.
     */
    public double getDespesaElemento(String id, boolean bim) {

        String condicao = "";
        condicao = "\nAND SUBSTRING(E.ID_DESPESA FROM 5 FOR 2) IN " + id;

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_ORGAO IN (" + where + ") AND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nAND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao;
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Same liquidation sum as getDespesaElemento, except that id is matched against the first six
     * characters of E's code, for example "('469071', ...)".
     */
    public double getDespesaAmortizacao(String id, boolean bim) {

        String condicao = "";
        condicao = "\nAND SUBSTRING(E.ID_DESPESA FROM 1 FOR 6) IN " + id;

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_ORGAO IN (" + where + ") AND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nAND FH.ID_EXERCICIO = " + Global.exercicio
                + condicao;

        System.out.println(sql);

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Sums CONTABIL_CREDITO.VALOR for fichas whose TIPO_FICHA is O, S, E or X. It filters by the
     * credit's year and by the credit date's month window. id is a literal SQL list compared with
     * characters 5 and 6 of E's code.
     */
    public double getMovimentoElemento(String id, boolean bim) {

        String condicao = "";
        condicao = "\nAND SUBSTRING(E.ID_DESPESA FROM 5 FOR 2) IN " + id;

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Same credit sum as getMovimentoElemento, with id matched against the first six characters of
     * E's code.
     */
    public double getCreditoAmortizacao(String id, boolean bim) {

        String condicao = "";
        condicao = "\nAND SUBSTRING(E.ID_DESPESA FROM 1 FOR 6) IN " + id;

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Credit sum filtered by a prefix. The first quant characters of alias.ID_DESPESA must equal
     * id, which is quoted through Util.quotarStr. alias must be one of the expense join aliases D,
     * E, M, G or C.
     */
    public double getMovimento(String id, boolean bim, String alias, int quant) {

        String condicao = "";
        condicao = "\nAND SUBSTRING(" + alias + ".ID_DESPESA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        }
        return qry.getDouble(1);
    }

    /**
     * Sums budgeted expense grouped by the first character of ancestor C, and writes a, b, c, d, e
     * and f plus the category digit. Here b and c are the credit movements alone for the period
     * and cumulatively, not budget plus movement as on the revenue side. d and e are the
     * liquidations for the period and cumulatively, and f is the prior-year cumulative
     * liquidation.
     */
    public void getCategoriaDespesa(Map param) {
        String sql = "SELECT SUBSTRING(C.ID_DESPESA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(C.ID_DESPESA FROM 1 FOR 1)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double valor_e = 0;
        double valor_f = 0;

        while (qry.next()) {
            valor_b = getMovimento(qry.getString(1), true, "C", 1);

            valor_c = getMovimento(qry.getString(1), false, "C", 1);

            valor_d = getDespesaLiquidada(qry.getString(1), true, "C", 1);
            valor_e = getDespesaLiquidada(qry.getString(1), false, "C", 1);
            valor_f = getDespesaLiquidadaAnterior(qry.getString(1), false, "C", 1);
            param.put("a" + qry.getString(1), qry.getDouble(2));
            param.put("b" + qry.getString(1), valor_b);
            param.put("c" + qry.getString(1), valor_c);
            param.put("d" + qry.getString(1), valor_d);
            param.put("e" + qry.getString(1), valor_e);
            param.put("f" + qry.getString(1), valor_f);
        }
    }

    /**
     * Works on expense elements '21' and '22', meaning characters 5 and 6 of E's code. j1 is the
     * budget for those elements. j2 gets the cumulative credit total and j3 the period credit
     * total. j4 and j5 get the period and cumulative liquidations, and j6 is always 0.0.
     */
    public void getJurosDivida(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + " AND SUBSTRING(E.ID_DESPESA FROM 5 FOR 2) IN ('21', '22')";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double valor_e = 0;

        valor_c = getMovimentoElemento("('21', '22')", true);

        valor_b = getMovimentoElemento("('21', '22')", false);

        valor_d = getDespesaElemento("('21', '22')", true);
        valor_e = getDespesaElemento("('21', '22')", false);

        // A SUM without GROUP BY returns exactly one row, so a single next() before reading is
        // enough.
        qry.next();
        param.put("j1", qry.getDouble(1));
        param.put("j2", valor_b);
        param.put("j3", valor_c);
        param.put("j4", valor_d);
        param.put("j5", valor_e);
        param.put("j6", 0.0);

    }

    /**
     * Same layout as getJurosDivida but for the seven listed six-character prefixes of E's code,
     * written to m1 to m6. m2 is the cumulative credit total, m3 the period credit total, m4 and
     * m5 the period and cumulative liquidations, and m6 is always 0.0.
     */
    public void getAmortizacaoDivida(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND FH.ID_ORGAO IN (" + where + ") AND "
                + "SUBSTRING(E.ID_DESPESA FROM 1 FOR 6) IN ('469071', '469072', '469073', '469074', '469075', '469076', '469091')";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double valor_e = 0;

        valor_c = getCreditoAmortizacao("('469071', '469072', '469073', '469074', '469075', '469076', '469091')", true);

        valor_b = getCreditoAmortizacao("('469071', '469072', '469073', '469074', '469075', '469076', '469091')", false);

        valor_d = getDespesaAmortizacao("('469071', '469072', '469073', '469074', '469075', '469076', '469091')", true);
        valor_e = getDespesaAmortizacao("('469071', '469072', '469073', '469074', '469075', '469076', '469091')", false);

        qry.next();
        param.put("m1", qry.getDouble(1));
        param.put("m2", valor_b);
        param.put("m3", valor_c);
        param.put("m4", valor_d);
        param.put("m5", valor_e);
        param.put("m6", 0.0);

    }

    /**
     * Same layout as getJurosDivida for element '66', written to o1 to o6. o2 is the cumulative
     * credit total, o3 the period one, o4 and o5 the period and cumulative liquidations, and o6 is
     * always 0.0.
     */
    public void getEmprestimos(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + " AND SUBSTRING(E.ID_DESPESA FROM 5 FOR 2) IN ('66')";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor_b = 0;
        double valor_c = 0;
        double valor_d = 0;
        double valor_e = 0;

        valor_c = getMovimentoElemento("('66')", true);

        valor_b = getMovimentoElemento("('66')", false);

        valor_d = getDespesaElemento("('66')", true);
        valor_e = getDespesaElemento("('66')", false);

        qry.next();
        param.put("o1", qry.getDouble(1));
        param.put("o2", valor_b);
        param.put("o3", valor_c);
        param.put("o4", valor_d);
        param.put("o5", valor_e);
        param.put("o6", 0.0);

    }

    /**
     * Must be set before exibirRelatorio, which reads the flag twice: once to add the signature
     * parameters and once to pick the template.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * Must be set before exibirRelatorio. It is sent to the template only when publica is true.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

}
