/*
 * Builds a patrimonial trial balance report with JasperReports. It first reads the header data and
 * signatures for the organ. Then it runs many aggregate queries on CONTABIL_RAZAO joined to
 * CONTABIL_PLANO_CONTA, and stores each figure in one parameter map under a cell-style key such as
 * c12 or g19. Asset-side methods sum debits minus credits and add their result into total_ativo;
 * liability-side methods sum credits minus debits and add into total_passivo. Every method filters
 * by exercise, month range and organ list, and picks one set of account codes for exercises before
 * 2013 and another from 2013 on. finalizar reads both running totals to place the balancing
 * difference, so it runs after all the others, and the filled report is then shown in a viewer or
 * sent straight to the printer.
 */
package relatorio.balancete;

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

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptBalancetePatrimonial
{
    /**
     * Database access used by every query. exibirRelatorio uses both its ResultSet form, getQuery,
     * and its Query form, newQuery; the total methods use only newQuery.
     */
    private Acesso acesso;
    /**
     * Progress dialog created by either constructor and disposed at the end of exibirRelatorio,
     * whether the report fill succeeded or failed.
     */
    private DlgProgresso progress;
    /**
     * Scratch SQL text. Only totalFlutuante writes it, storing its opening-balance query here
     * instead of in a local.
     */
    private String cmd = "";
    private String ano;
    /**
     * Last month to include. Month 0 holds the opening-balance rows, so the filter R.MES <= mes
     * covers the opening rows plus months 1 to mes. With mes 0, only the opening rows match.
     */
    private int mes;
    /**
     * Organ ids pasted verbatim into every IN (...) clause in this class. It must already be a
     * comma-separated list of SQL literals, and an empty string would leave an empty IN list.
     */
    private String orgao;
    /**
     * True opens the filled report in a viewer, false prints it directly. Only the second
     * constructor can change the default.
     */
    private Boolean ver_tela = true;
    /**
     * Running asset-side sum, built up by the asset total methods and read by finalizar. It is
     * never reset, so a second exibirRelatorio on the same instance would add the new figures on
     * top of the first run's.
     */
    private double total_ativo = 0;
    /**
     * Liability-side counterpart of total_ativo, fed by the credit-minus-debit methods and by
     * finalizar itself. It follows the same single-run rule.
     */
    private double total_passivo = 0;
    /**
     * Exercise used as a filter by every query, copied from Global.exercicio when the object is
     * built. The before/after 2013 choice of account codes in each method tests Global.exercicio
     * instead, so changing this field changes which rows are read but not which codes are used.
     */
    private int id_exercicio = Global.exercicio;

    /**
     * Builds a report meant for the screen. The progress dialog is created here but not made
     * visible.
     */
    public RptBalancetePatrimonial(Acesso a, int mes, String orgao)
    {
        acesso = a;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(null);
    }

    /**
     * Shows the progress dialog at once, owned by dlg. The explicit update call paints its label
     * before the long series of blocking queries starts on the same thread.
     */
    public RptBalancetePatrimonial(Acesso a, boolean visualizar, int mes, String orgao, Dialog dlg)
    {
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
     * Gathers header data, signatures and all balance figures into one parameter map, fills the
     * compiled template, then shows or prints the result. Any failure in the fill step is reported
     * in an error dialog, and the progress dialog is disposed afterwards.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        JasperViewer viewer;
        JasperPrint impressao;
        JRResultSetDataSource jrRS;
        ResultSet qry;
        EddyDataSource.Query qry_as;
        // The header comes from the organ in Global.Orgao.id. That can differ from the orgao list
        // that the totals and the organ label below are filtered by.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try
        {
            // If there is no row or a column read fails, the catch below only prints. The header
            // values stay null and the report is still filled, with those fields empty.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            // recuperar a imagem do brasao
            brasao_bytes = qry.getBytes(2);
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // An empty icon is built in every case. The logo key is added only when image bytes came
        // back, so without a stored image the template gets no logo parameter at all.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the user's name, a dash, then today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(id_exercicio));
        parametros.put("exercicio", String.valueOf(id_exercicio));
        parametros.put("mes", Util.getNomeMes((byte) mes));

        // Any positive month is labelled MENSAL. Month 0, which selects only the opening rows, is
        // labelled ACUMULADO.
        if (mes > 0)
        {
            parametros.put("referencia", "MENSAL");
        }
        else
        {
            parametros.put("referencia", "ACUMULADO");
        }

        if (brasao_bytes != null)
        {
            parametros.put("img", gif_data);
        }

        // Signature names and roles come from the exercise row. The result of next() is not
        // checked before the reads, so this step relies on that row existing.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = " + id_exercicio;

        qry_as = acesso.newQuery(sql);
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
        // Builds a multi-line organ label from the same orgao list the totals use: one line per
        // organ in id order, each holding the id passed through Util.mascarar with the ##.##.##
        // pattern, a dash and the name. If a read fails midway, the lines already appended are
        // kept.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try
        {
            while (qry.next())
            {
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }
        parametros.put("nome_orgao", nome_do_orgao);

        // Each call sets its cells' zero defaults, then writes its figures and adds its signed
        // total into total_ativo or total_passivo. totalResponsabilidade must stay ahead of
        // totalGarantia, totalConveniado, totalContratual and totalOutraCompensacao, because it
        // resets d24 to d27 to zero and those four methods write them. finalizar must come last
        // because it balances the two running totals.
        saldoBanco(parametros); // buscar informacao para o campo c12
        totalRealizavel(parametros); // buscar informacao para o campo c15
        totalBensMoveis(parametros); // buscar informacao para o campo c19
        // Writes c25 and c26 and adds both to total_ativo.
        totalBensImoveis(parametros);
        totalCredito(parametros); // buscar informacao para ao campo c21
        totalValores(parametros); // buscar informacao para o campo d19
        totalDepreciado(parametros); // buscar informacao para o campo c27
        totalDiferido(parametros); // buscar informacao para o campo d20
        totalResponsabilidade(parametros); // buscar informacao para o campo d23
        totalGarantia(parametros); //buscar informacao para o campo d24
        // These three calls write d25, d26 and d27 in turn, each also adding to total_ativo.
        totalConveniado(parametros);
        totalContratual(parametros);
        totalOutraCompensacao(parametros);
        // The liability-side methods start here: g11 and then g12, both added to total_passivo.
        totalFlutuante(parametros);
        totalServicoDivida(parametros);
        totalDepositos(parametros); // buscar informacao para o campo g13
        totalExigivel(parametros); // buscar informacao para o campo h14
        totalPassivoDiverso(parametros); // buscar informacao para o campo h15
        totalTitulos(parametros); // buscar informacao para o campo g19
        totalDividaExterna(parametros); // buscar informacao para o campo g23
        totalDiverso2(parametros); // buscar informacao para o campo g25
        totalPassivoResponsa(parametros); // buscar informacao para o campo h39
        finalizar(parametros);

        // The row source is just this exercise row. Every figure reaches the template through
        // parametros, so this query only drives the fill.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio;
        qry = acesso.getQuery(sql);

        impressao = null;
        try
        {
            jrRS = new JRResultSetDataSource(qry);
            // Loads the compiled template from the classpath. If the resource or any map key the
            // template needs is missing, the fill throws, and the catch shows the error dialog.
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/balancetepatrimonial.jasper"), parametros, jrRS);
            if (ver_tela)
            {
                // The false flag keeps the application running when the viewer window is closed.
                viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else
            {
                // The progress dialog is hidden before printing. The false flag makes
                // JasperReports print at once, without opening a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }

        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Reached after both a successful and a failed fill, so the progress dialog is released
        // either way.
        progress.dispose();
    }

    /**
     * Places the balancing figures. It reads the opening rows (R.MES = 0) of one fixed account,
     * whose code depends on the exercise, and takes credits minus debits. A positive result goes
     * to h33; otherwise its absolute value goes to d36. Only when mes is not 0 is that result also
     * added to total_passivo and compared with total_ativo. The comparison puts the difference in
     * h34 or d37 and sets the ativo and passivo keys.
     */
    public void finalizar(Map parametros)
    {
        EddyDataSource.Query qry_ab;
        String sql;
        double vl_variacao;
        // Zero defaults so these keys exist even when no row returns. d21 is never changed after
        // this point.
        parametros.put("h33", 0.0);
        parametros.put("h34", 0.0);
        parametros.put("d36", 0.0);
        parametros.put("d21", 0.0);
        parametros.put("d37", 0.0);
        String where_sql;

        // Both branches restrict to R.MES = 0 and differ only in the account code, picked by the
        // exercise.
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND P.ID_PLANO = '241100000' "
                    + "AND R.MES = 0";
        }
        else
        {
            where_sql = "\nAND P.ID_PLANO = '231110000' "
                    + "AND R.MES = 0";
        }

        // Both branches run the same query. They differ only in whether the balancing step below
        // runs.
        if (mes == 0)
        {
            sql = "SELECT SUM(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO FROM CONTABIL_RAZAO R \n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO \n"
                    + "WHERE R.ID_EXERCICIO = " + id_exercicio
                    + " AND R.ID_ORGAO IN (" + orgao + ")"
                    + where_sql;
            qry_ab = acesso.newQuery(sql);
            if (qry_ab.next())
            {
                vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");
                // Worked example: credits 1500 and debits 1200 give h33 = 300. Credits 1000 and
                // debits 1400 give -400, stored as d36 = 400.
                if (vl_variacao > 0)
                {
                    parametros.put("h33", vl_variacao);
                }
                else
                {
                    parametros.put("d36", (vl_variacao * -1));
                }
            }
        }
        else
        {
            sql = "SELECT sum(R.VL_DEBITO) AS VL_DEBITO, sum(R.VL_CREDITO) AS VL_CREDITO FROM CONTABIL_RAZAO R \n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO \n"
                    + "WHERE R.ID_EXERCICIO = " + id_exercicio
                    + " AND R.ID_ORGAO IN (" + orgao + ")"
                    + where_sql;
            qry_ab = acesso.newQuery(sql);
            if (qry_ab.next())
            {
                vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");
                if (vl_variacao > 0)
                {
                    parametros.put("h33", vl_variacao);
                }
                else
                {
                    parametros.put("d36", (vl_variacao * -1));
                }

                // The signed result is added before the comparison, so a debit-heavy opening
                // lowers total_passivo.
                total_passivo += vl_variacao;
                // Worked example: total_ativo 10000 against total_passivo 9200 gives h34 = 800,
                // ativo 0.0 and passivo 9200. With total_passivo at 10500 instead, it gives d37 =
                // 500, ativo 10000 and passivo 0.0. Equal totals take the else branch and give d37
                // = 0.
                if (total_ativo > total_passivo)
                {
                    parametros.put("h34", total_ativo - total_passivo);
                    parametros.put("ativo", 0.0);
                    parametros.put("passivo", total_passivo);
                }
                else
                {
                    parametros.put("d37", total_passivo - total_ativo);
                    parametros.put("ativo", total_ativo);
                    parametros.put("passivo", 0.0);
                }

            }
        }
    }

    /**
     * Sums credit-type asset balances (debits minus credits). The broad result goes to c24, and
     * three detail groups go to c21, c22 and c23. The broad figure and the three details together
     * are added to total_ativo.
     */
    public void totalCredito(Map param)
    {
        param.put("c21", 0.0);
        param.put("c22", 0.0);
        param.put("c23", 0.0);
        param.put("c24", 0.0);
        double total_credito = 0;
        String where_sql;

        // From 2013, the broad 121 prefix excludes the six codes that the later queries read into
        // c21, c22 and c23. Those balances are therefore not counted twice in total_credito.
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '121'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '121' "
                    + "AND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) NOT IN ('121130501', '121110301', '121110302', '121110400', '121119903', '121119904') ";
        }
        // Shared filter: the exercise, months 0 through mes and the organ list. Each query appends
        // its own account condition after it.
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        // Debits minus credits, the sign used by every asset-side method in this class.
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String cmd_where = sql + where + where_sql;
        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_where);
        System.out.println(cmd_where);
        if (qry.next())
        {
            total_credito += qry.getDouble("TOTAL");
        }

        // Before 2013, three more prefixes are added to the broad figure, and they also end up in
        // c24.
        if (Global.exercicio < 2013)
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1225'";
            qry = acesso.newQuery(cmd_where);
            if (qry.next())
            {
                total_credito += qry.getDouble("TOTAL");
            }

            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1222'";
            qry = acesso.newQuery(cmd_where);
            if (qry.next())
            {
                total_credito += qry.getDouble("TOTAL");
            }

            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1224'";
            qry = acesso.newQuery(cmd_where);
            if (qry.next())
            {
                total_credito += qry.getDouble("TOTAL");
            }
        }

        // c24 takes the running total at this point. The three detail cells read next are added to
        // total_credito and to the asset total, but not to c24.
        param.put("c24", total_credito);
        if (Global.exercicio < 2013)
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1221101', '1221102')";
        }
        else
        {
            // Exactly three of the six codes excluded above, read here into c21.
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('121110301', '121110302', '121110400')";
        }
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total_credito += qry.getDouble("TOTAL");
            param.put("c21", qry.getDouble("TOTAL"));
        }
        if (Global.exercicio < 2013)
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1223'";
        }
        else
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '121130501'";
        }
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total_credito += qry.getDouble("TOTAL");
            param.put("c23", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1221190'";
        }
        else
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('121119903', '121119904')";
        }
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total_credito += qry.getDouble("TOTAL");
            param.put("c22", qry.getDouble("TOTAL"));
        }

        // Worked example: broad 1000, c21 200, c23 50 and c22 30 give c24 = 1000 and add 1280 to
        // total_ativo.
        total_ativo += total_credito;
    }

    /**
     * One debit-minus-credit query on a five-digit prefix chosen by the exercise. The result goes
     * to d19 and is added to total_ativo. d19 is zeroed first so the key exists when no row comes
     * back.
     */
    public void totalValores(Map param)
    {
        param.put("d19", 0.0);
        double total_valores = 0;
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String cmd_where;
        if (Global.exercicio < 2013)
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('14111')";
        }
        else
        {
            cmd_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('12211')";
        }

        EddyDataSource.Query qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total_valores += qry.getDouble("TOTAL");
        }

        param.put("d19", total_valores);
        total_ativo += total_valores;
    }

    /**
     * Reads one four-digit prefix into c27 and adds it to total_ativo unchanged. A balance with
     * more credits than debits therefore lowers the asset total.
     */
    private void totalDepreciado(Map param)
    {
        param.put("c27", 0.0);
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1429')";
        }
        else
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('1238')";
        }
        EddyDataSource.Query qry = acesso.newQuery(where_sql);
        if (qry.next())
        {
            total_ativo += qry.getDouble("TOTAL");
            param.put("c27", qry.getDouble("TOTAL"));
        }
    }

    /**
     * Two debit-minus-credit queries on different five-digit prefixes, chosen by the exercise. The
     * first goes to c25, the second to c26, and both are added to total_ativo.
     */
    public void totalBensImoveis(Map param)
    {
        param.put("c25", 0.0);
        param.put("c26", 0.0);
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '14211'";
        }
        else
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '12321'";
        }
        EddyDataSource.Query qry = acesso.newQuery(where_sql);
        if (qry.next())
        {
            total_ativo += qry.getDouble("TOTAL");
            param.put("c25", qry.getDouble("TOTAL"));
        }
        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '14212'";
        }
        else
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '12311'";
        }

        qry = acesso.newQuery(where_sql);
        if (qry.next())
        {
            total_ativo += qry.getDouble("TOTAL");
            param.put("c26", qry.getDouble("TOTAL"));
        }
    }

    /**
     * The broad query goes to c20 and a single prefix goes to c19, both added to total_ativo.
     * Before 2013, the broad query excludes prefix 11318, which the second query then reads on its
     * own, so it is not counted twice.
     */
    public void totalBensMoveis(Map param)
    {
        param.put("c19", 0.0);
        param.put("c20", 0.0);
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nand substring(P.ID_PLANO FROM 1 FOR 3) IN ('113', '115', '116') "
                    + "and substring(P.ID_PLANO FROM 1 FOR 5) <> '11318'";
        }
        else
        {
            where_sql = sql + where + "\nand substring(P.ID_PLANO FROM 1 FOR 3) IN ('114', '112') "
                    + "and substring(P.ID_PLANO FROM 1 FOR 5) <> '11561'";
        }
        EddyDataSource.Query qry = acesso.newQuery(where_sql);
        if (qry.next())
        {
            total_ativo += qry.getDouble("TOTAL");
            param.put("c20", qry.getDouble("TOTAL"));
        }
        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('11318') ";
        }
        else
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('11561') ";
        }
        qry = acesso.newQuery(where_sql);
        if (qry.next())
        {
            total_ativo += qry.getDouble("TOTAL");
            param.put("c19", qry.getDouble("TOTAL"));
        }
    }

    /**
     * Sums four prefixes before 2013 and one prefix from 2013 on, into d20. The total is not added
     * to total_ativo, so it takes no part in finalizar's comparison.
     */
    public void totalDiferido(Map param)
    {
        param.put("d20", 0.0);
        double total_diferido = 0;
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        String where_sql;
        EddyDataSource.Query qry;

        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1431'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diferido += qry.getDouble("TOTAL");
            }

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1432'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diferido += qry.getDouble("TOTAL");
            }

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1433'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diferido += qry.getDouble("TOTAL");
            }

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1438'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diferido += qry.getDouble("TOTAL");
            }
        }
        else
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '11321'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diferido += qry.getDouble("TOTAL");
            }
        }

        param.put("d20", total_diferido);
    }

    /**
     * Queries only for exercises before 2013. From 2013 on, c15 to c18 stay 0.0 and nothing is
     * added to total_ativo.
     */
    public void totalRealizavel(Map param)
    {
        param.put("c15", 0.0);
        param.put("c16", 0.0);
        param.put("c17", 0.0);
        param.put("c18", 0.0);
        double total_realizavel = 0;
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        String where_sql;
        EddyDataSource.Query qry;

        if (Global.exercicio < 2013)
        {
            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121901'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_realizavel += qry.getDouble("TOTAL");
                // At this point total_realizavel holds only the first query's result, so c15
                // equals that single figure.
                param.put("c15", total_realizavel);
            }

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121902'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_realizavel += qry.getDouble("TOTAL");
                param.put("c16", qry.getDouble("TOTAL"));
            }

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121903'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_realizavel += qry.getDouble("TOTAL");
                param.put("c17", qry.getDouble("TOTAL"));
            }

            double total_diversos = 0;
            where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                    + " AND R.MES <= " + mes
                    + " AND R.ID_ORGAO IN (" + orgao + ")";
            sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                    + "FROM CONTABIL_RAZAO R\n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1141'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diversos += qry.getDouble("TOTAL");
            }

            where_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1149'";
            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_diversos += qry.getDouble("TOTAL");
            }

            // Everything under prefix 112 except the three codes read above goes to c18. The four
            // cells thus cover the 112 prefix without overlap, and each is added to
            // total_realizavel.
            where_sql = sql + where
                    + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '112' "
                    + "\nand SUBSTRING(P.ID_PLANO FROM 1 FOR 7) not in ('1121901', '1121902', '1121903')";

            qry = acesso.newQuery(where_sql);
            if (qry.next())
            {
                total_realizavel += qry.getDouble("TOTAL");
                param.put("c18", qry.getDouble("TOTAL"));
            }
        }

        total_ativo += total_realizavel;
    }

    /**
     * Computes the available-funds cells. For three account groups it reads an opening figure from
     * month-0 rows and a movement figure from months 1 through mes, and combines the two: the
     * first account goes to c12, the second code group to c14 and the third to c13. Their sum goes
     * to d14 and is added to total_ativo.
     */
    public void saldoBanco(Map param)
    {
        param.put("c12", 0.0);
        param.put("c13", 0.0);
        param.put("c14", 0.0);
        param.put("d14", 0.0);
        double total_disponivel = 0;
        // Leaves out month 0 because the opening rows are read by separate queries below. When mes
        // is 0, this filter matches no rows.
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <> 0 "
                + "AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";

        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND P.ID_PLANO IN ('111110000')";
        }
        else
        {
            where_sql = "\nAND P.ID_PLANO IN ('111110100')";
        }

        // The opening query reads both the debit-minus-credit net and the plain credit sum. Both
        // values are used for c12 below.
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL, SUM(R.VL_CREDITO) AS TOTAL1\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + id_exercicio
                + "\nAND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + where_sql;
        System.out.println(sql);

        EddyDataSource.Query qry;

        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_cx_anterior_deb = qry.getDouble("TOTAL");
        double saldo_cx_anterior_cred = qry.getDouble("TOTAL1");
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND P.ID_PLANO IN ('111110000')";
        }
        else
        {
            where_sql = "\nAND P.ID_PLANO IN ('111110100')";
        }
        String cmd_sql = sql + where + where_sql;
        System.out.println(cmd_sql);
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            // c12 is the movement total plus saldo_cx_anterior_deb minus saldo_cx_anterior_cred,
            // the two opening figures read above. The same amount goes into total_disponivel.
            param.put("c12", qry.getDouble("TOTAL") + (saldo_cx_anterior_deb - saldo_cx_anterior_cred));
            total_disponivel += (saldo_cx_anterior_deb - saldo_cx_anterior_cred) + qry.getDouble("TOTAL");
        }


        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        }
        else
        {
            where_sql = "\nAND substring(P.ID_PLANO from 1 for 9) IN ('111110401', '111110402', '111110409')";
        }
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + where_sql;
        qry = acesso.newQuery(sql);
        qry.next();
        // Opening figure for the second code group, read from month-0 rows only.
        double saldo_aplicacao = qry.getDouble("TOTAL");

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        }
        else
        {
            where_sql = "\nAND substring(P.ID_PLANO from 1 for 9) IN ('111110401', '111110402', '111110409')";
        }
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        cmd_sql = sql + where + where_sql;
        System.out.println(cmd_sql);
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            // Worked example: opening 300 and movement 120 give c14 = 420, which is also added to
            // total_disponivel.
            param.put("c14", qry.getDouble("TOTAL") + saldo_aplicacao);
            total_disponivel += qry.getDouble("TOTAL") + saldo_aplicacao;
        }

        double saldo_banco = 0;
        // With mes 0 the movement query is skipped and saldo_banco stays 0. This matches the
        // movement filter, which selects no months in that case.
        if (mes != 0)
        {
            if (Global.exercicio < 2013)
            {
                where_sql = "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
            }
            else
            {
                where_sql = "\nAND substring(P.ID_PLANO from 1 for 9) IN ('111110200')";
            }
            cmd_sql = sql + where + where_sql;
            qry = acesso.newQuery(cmd_sql);
            qry.next();
            saldo_banco = qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
        }
        else
        {
            where_sql = "\nAND substring(P.ID_PLANO from 1 for 9) IN ('111110200')";
        }
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + where_sql;
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_anterior = qry.getDouble("TOTAL");
        // c13 is the opening plus the movement. For example, 5000 opening and -800 movement give
        // 4200.
        param.put("c13", saldo_anterior + saldo_banco);
        total_disponivel += saldo_anterior + saldo_banco;

        // d14 holds the three group amounts as accumulated above. The same figure goes into the
        // asset total that finalizar compares.
        param.put("d14", total_disponivel);
        total_ativo += total_disponivel;
    }

    /**
     * Sums three debit-minus-credit prefixes into d23. Before 2013 it also reads prefix 114 into
     * d17. Whatever was accumulated is added to total_ativo. The zero defaults for d24 to d27 here
     * are later overwritten by the methods that own those cells.
     */
    public void totalResponsabilidade(Map param)
    {
        param.put("d23", 0.0);
        param.put("d24", 0.0);
        param.put("d25", 0.0);
        param.put("d26", 0.0);
        param.put("d27", 0.0);
        param.put("d17", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19911'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='81210'";
        }
        // Each prefix runs as its own query over the same filter, and the results are summed in
        // total.
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19912'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='89481'";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19913'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='00000'";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        // d23 is written before the d17 step. d17 therefore counts toward total_ativo but not
        // toward d23.
        param.put("d23", total);

        if (Global.exercicio < 2013)
        {
            cmd_sql = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '114'";
            qry = acesso.newQuery(cmd_sql);
            if (qry.next())
            {
                total += qry.getDouble("TOTAL");
                param.put("d17", qry.getDouble("TOTAL"));
            }
        }

        total_ativo += total;
    }

    /**
     * Adds five account groups, each queried separately with a prefix or list chosen by the
     * exercise. The sum goes to d24 and is added to total_ativo.
     */
    public void totalGarantia(Map param)
    {
        param.put("d24", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19951'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('8111001','8111002') ";
        }
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19953'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('8111003') ";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19954'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('8111004') ";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19957'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('8111005', '8111006') ";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19959'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('811100800') ";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        param.put("d24", total);

        total_ativo += total;
    }

    /**
     * Adds two account groups, each chosen by the exercise, into d25, and adds the sum to
     * total_ativo.
     */
    public void totalConveniado(Map param)
    {
        param.put("d25", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19961'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('894610100', '894610200', '894610300', '894610400') ";
        }
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19962'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('894620100', '894620200', '894620300', '894620400') ";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        param.put("d25", total);

        total_ativo += total;
    }

    /**
     * Adds two lists of seven-digit prefixes (from 2013) or two single prefixes (before 2013) into
     * d26, and adds the sum to total_ativo.
     */
    public void totalContratual(Map param)
    {
        param.put("d26", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19971'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('8113001', '8113002', '8113003', '8113004', '8113005') ";
        }
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) ='19972'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('8123001', '8123002', '8123003', '8123004', '8123005', '8123007', '8123099') ";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        param.put("d26", total);

        total_ativo += total;
    }

    /**
     * One account group into d27, also added to total_ativo.
     */
    public void totalOutraCompensacao(Map param)
    {
        param.put("d27", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) ='1999'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('89441', '89442') ";
        }
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        param.put("d27", total);

        total_ativo += total;
    }

    /**
     * Liability-side figure: g11 = opening credits + period credits − period debits. The opening
     * part takes only the credit sum of the month-0 rows, not a net. Worked example: opening
     * credits 500, credits 200 and debits 50 give g11 = 650, which is added to total_passivo.
     */
    public void totalFlutuante(Map param)
    {
        param.put("g11", 0.0);
        double vl_inicial = 0;
        double vl_debito = 0;
        double vl_credito = 0;

        // R.Mes > 0 keeps the month-0 rows out of the movement sums, because they are read
        // separately into vl_inicial.
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.Mes > 0 "
                + "AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";

        String sql = "SELECT SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND P.ID_PLANO IN ('212160201', '212160202', '212160203')";
        }
        else
        {
            where_sql = "\nAND P.ID_PLANO IN ('213110200', '218919903')";
        }

        cmd = sql + "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + where_sql;
        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd);
        if (qry.next())
        {
            vl_inicial += qry.getDouble("TOTAL");
        }

        // Credits and debits come back in one row here, unlike in totalServicoDivida and
        // totalDepositos, which read them with two queries.
        sql = "SELECT SUM(R.VL_CREDITO) AS CREDITO, SUM(R.VL_DEBITO) AS DEBITO\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        String cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_debito = qry.getDouble("DEBITO");
            vl_credito = qry.getDouble("CREDITO");
        }

        param.put("g11", vl_inicial + vl_credito - vl_debito);
        total_passivo += (vl_inicial + vl_credito - vl_debito);
    }

    /**
     * g12 = the opening net (credits minus debits of the month-0 rows) + period credits − period
     * debits, for two fixed codes chosen by the exercise. Worked example: opening 1000, credits
     * 300 and debits 100 give g12 = 1200, which is added to total_passivo.
     */
    public void totalServicoDivida(Map param)
    {
        param.put("g12", 0.0);
        double vl_inicial = 0;
        double vl_debito = 0;
        double vl_credito = 0;

        // Leaves out month 0 so the opening net is not counted again in the credit and debit sums.
        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <> 0 "
                + "AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";

        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND P.ID_PLANO IN ('212220205', '212220206')";
        }
        else
        {
            where_sql = "\nAND P.ID_PLANO IN ('212510100', '212610300')";
        }

        String cmd_sql = sql + "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + where_sql;
        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_inicial += qry.getDouble("TOTAL");
        }

        sql = "SELECT SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_credito += qry.getDouble("TOTAL");
        }
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_debito += qry.getDouble("TOTAL");
        }

        param.put("g12", vl_inicial + vl_credito - vl_debito);

        total_passivo += (vl_inicial + vl_credito - vl_debito);
    }

    /**
     * Same shape as totalServicoDivida, over prefix lists instead of fixed codes. The opening net
     * plus the period credits minus the period debits goes to g13 and total_passivo.
     */
    public void totalDepositos(Map param)
    {
        param.put("g13", 0.0);
        double vl_inicial = 0;
        double vl_debito = 0;
        double vl_credito = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <> 0 "
                + "AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";

        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('2111', '2112', '2113', '2114', '2116')";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('21881')";
        }
        String cmd_sql = sql + "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + where_sql;
        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_inicial += qry.getDouble("TOTAL");
        }

        sql = "SELECT SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_credito += qry.getDouble("TOTAL");
        }
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            vl_debito += qry.getDouble("TOTAL");
        }

        param.put("g13", vl_inicial + vl_credito - vl_debito);
        total_passivo += (vl_inicial + vl_credito - vl_debito);
    }

    /**
     * h14 is credits minus debits over months 0 through mes for the listed prefixes. It is also
     * added to total_passivo.
     */
    public void totalExigivel(Map param)
    {
        param.put("h14", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('21211', '21212', '21213', '21214', '21215', '21217', '21218', '21219', '21290')";
        }
        else
        {
            // The OR is in brackets so it stays inside the preceding AND filters. Without them,
            // rows matching the nine-digit codes would escape the exercise, month and organ
            // conditions.
            where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) IN ('21311', '21111', '21141') or SUBSTRING(P.ID_PLANO FROM 1 FOR 9) IN ('218910501', '218910501', '218919902'))";
        }
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }

        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total = qry.getDouble("TOTAL");
        }

        param.put("h14", total);
        total_passivo += total;
    }

    /**
     * Credits minus debits over months 0 through mes for two prefixes or two codes, stored in h15
     * and added to total_passivo.
     */
    public void totalPassivoDiverso(Map param)
    {
        param.put("h15", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) IN ('2141', '2142')";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) IN ('218919904', '218919906')";
        }
        String cmd_where = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
        }
        param.put("h15", total);
        total_passivo += total;
    }

    /**
     * Three credit-minus-debit groups go to g19, g20 and g21. Their sum goes to h21 and is added
     * to total_passivo.
     */
    public void totalTitulos(Map param)
    {
        param.put("g19", 0.0);
        param.put("g20", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '22211'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2221101')";
        }
        String cmd_where = sql + where + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g19", qry.getDouble("TOTAL"));
        }
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '22212'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2221102')";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g20", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '22219'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('222310300')";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g21", qry.getDouble("TOTAL"));
        }

        param.put("h21", total);
        total_passivo += total;
    }

    /**
     * Two credit-minus-debit groups go to g23 and g24. Their sum goes to h24 and is added to
     * total_passivo.
     */
    public void totalDividaExterna(Map param)
    {
        param.put("g23", 0.0);
        param.put("g24", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '22221'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('222210100')";
        }

        String cmd_where = sql + where + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g23", qry.getDouble("TOTAL"));
        }
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '22222'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('222210200')";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g24", qry.getDouble("TOTAL"));
        }
        param.put("h24", total);
        total_passivo += total;
    }

    /**
     * Five groups fill g25 to g29, and their sum goes to h29. A separate reserve group goes to
     * h32, and one more goes to h30. total_passivo receives h29 plus h32. Worked example: g cells
     * totalling 900 with h32 = 100 give h29 = 900 and add 1000 to total_passivo.
     */
    public void totalDiverso2(Map param)
    {
        param.put("g25", 0.0);
        param.put("g26", 0.0);
        param.put("g27", 0.0);
        param.put("g28", 0.0);
        param.put("g29", 0.0);
        param.put("h29", 0.0);
        param.put("h30", 0.0);
        param.put("h32", 0.0);

        double total = 0;
        double total_reserva = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '221'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2289199'";
        }
        String cmd_where = sql + where + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g25", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '242'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('233410000', '233910200', '233910300', '233919800', '235110000', '235210000', "
                    + "'235310000', '235420000', '235510000', '235610000', '235919800',"
                    + "'236110100', '236110200', '236110300', '236110400', '236119800', '236119900')";
        }
        // The reserve group is kept in total_reserva rather than total. It is therefore left out
        // of h29 but still counted in total_passivo.
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total_reserva += qry.getDouble("TOTAL");
            param.put("h32", qry.getDouble("TOTAL"));
        }


        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2223'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('224110600', '224119900', '224130600', '227110100', '227310000',"
                    + "'227410000', '227910000', '228910101', '228910102', '228919904')";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g26", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2224'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('228910300', '228910402', '228910403', '228919905')";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g27", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '224'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '228919906'";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g28", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2225'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('22721', '22730')";
        }
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("g29", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 2) = '23'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '229'";
        }
        // h30 is only displayed. It is added to neither h29 nor total_passivo.
        cmd_where = sql + where + where_sql;
        qry = acesso.newQuery(cmd_where);
        if (qry.next())
        {
            param.put("h30", qry.getDouble("TOTAL"));
        }

        param.put("h29", total);
        total_passivo += total + total_reserva;
    }

    /**
     * Five credit-minus-debit groups, chosen by the exercise, are written to h38 through h42.
     * Their sum goes to i42 and is added to total_passivo.
     */
    public void totalPassivoResponsa(Map param)
    {
        param.put("g38", 0.0);
        param.put("g39", 0.0);
        param.put("g40", 0.0);
        param.put("g41", 0.0);
        param.put("g42", 0.0);
        double total = 0;

        String where = "\nWHERE R.ID_EXERCICIO = " + id_exercicio
                + " AND R.MES <= " + mes
                + " AND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO)  AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String where_sql;
        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2991'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '711100700'";
        }
        String cmd_sql = sql + where + where_sql;

        EddyDataSource.Query qry;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("h38", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2995'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '711100800'";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("h39", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2996'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '794600000'";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("h40", qry.getDouble("TOTAL"));
        }

        if (Global.exercicio < 2013)
        {

            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2997'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 6) = '711300'";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("h41", qry.getDouble("TOTAL"));
        }


        if (Global.exercicio < 2013)
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2999'";
        }
        else
        {
            where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '711900000'";
        }
        cmd_sql = sql + where + where_sql;
        qry = acesso.newQuery(cmd_sql);
        if (qry.next())
        {
            total += qry.getDouble("TOTAL");
            param.put("h42", qry.getDouble("TOTAL"));
        }
        param.put("i42", total);
        total_passivo += total;
    }

    public int getId_exercicio()
    {
        return id_exercicio;
    }

    /**
     * To change the rows every query reads, call this before exibirRelatorio. The before/after
     * 2013 choice of account codes still follows Global.exercicio.
     */
    public void setId_exercicio(int id_exercicio)
    {
        this.id_exercicio = id_exercicio;
    }
}
